/*
 * Thin forwarders to the ImageUtils software fill and region draw, which take raw handles and
 * sizes, so drawRegion unpacks each Surface's handle, width and height, and the destination
 * colour.
 */
package com.pelreRix.selroTra.selroTra;

import com.pelreRix.selroTra.Surface;
import com.pelreRix.selroTra.bosStackF.ImageUtils;

public class SoftDrawUtils {
	public static void fillRect( ImageUtils utils, int image, int x1, int y1, int width, int height, int flags ) {
		utils.softFillRect( image, x1, y1, width, height, flags );
	}

	public static void drawRegion( ImageUtils utils, Surface source, int sx, int sy, int sw, int sh, Surface dest, int dx, int dy, int manip, int color ) {
		utils.softDrawRegion( source.handle, sx, sy, sw, sh, source.width, source.height, dest.handle, dx, dy, dest.width, dest.height, dest.color, manip, color );
	}
}
