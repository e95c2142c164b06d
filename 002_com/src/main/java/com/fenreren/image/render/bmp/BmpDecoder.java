/*
 * Decodes uncompressed one-bit BMP data into an offscreen buffer, drawing set bits white and clear
 * bits black. Width, height and the pixel-data offset are read from fixed header positions. The
 * decode method walks the rows from the last down to the first, reading one 32-bit word for every
 * 32 pixels.
 */
package com.fenreren.image.render.bmp;

import selroTra.selroTra.selroTra.DataTools;
import selroTra.selroTra.DataSource;
import selroTra.selroTra.RasterBuffer;

import com.pelreRix.selroTra.ColorUtils;
import com.pelreRix.selroTra.bosStackD.DisplayDriver;
import com.fenreren.display.image.AbstractRenderer;

public class BmpDecoder extends AbstractRenderer {
	@Override
	public boolean open() {
		return true;
	}

	@Override
	public boolean matchesHeader(DataSource source, int count) {
		// "BM" signature, 1 bit per pixel and no compression.
		if ((DataTools.readByte(source, 0) == 'B') && (DataTools.readByte(source, 1) == 'M')
				&& (DataTools.readByte(source, 28) == 1) && (DataTools.readByte(source, 29) == 0)
				&& (DataTools.readByte(source, 30) == 0) && (DataTools.readByte(source, 31) == 0)
				&& (DataTools.readByte(source, 32) == 0) && (DataTools.readByte(source, 33) == 0))
			return true;
		return false;
	}

	@Override
	public int getDepth() {
		return 4;
	}

	@Override
	public int getWidth(DataSource source, int count) {
		return ColorUtils.readInt(source, 18, true);
	}

	@Override
	public int getHeight(DataSource source, int count) {
		return ColorUtils.readInt(source, 22, true);
	}

	@Override
	public boolean isCompressed(DataSource source,int count) {
		return false;
	}

	@Override
	public int decode(DataSource source, int idx, int i) {
		int w = getWidth(source, idx);
		int h = getHeight(source, idx);
		// Offset of the pixel data.
		int off = ColorUtils.readInt(source, 10, true);

		int maxx = w - 1;
		int maxy = h - 1;
		int val;
		int n;
		int xy;
		
		DisplayDriver state = getState();
		RasterBuffer buffer = state.prepareRandomAccess(true, getBuffer(i).offscreenId, 0);

		// Rows are stored bottom-up, 32 pixels per word.
		for (int y = maxy; y >= 0; y--) {
			// x starts at -1 because it is incremented before each draw, so the first pixel lands
			// on 0.
			for (int x = -1, width = w; x < maxx;) {
				val = ColorUtils.readInt(source, off, false);
				width -= 32;

				xy = 32;
				// Bits beyond the end of the row are skipped.
				n = (width >= 0) ? 0 : -width;
				// For example, w 40 gives 32 pixels from the first word; then width -24 makes n
				// 24, so only bits 31 to 24 are drawn and x ends at 39.
				while (--xy >= n) {
					if (((val >>> xy) & 1) != 0) {
						x++;
						state.randomDrawPixel(buffer, x, y, 0xFFFFFFFF);
					} else {
						x++;
						state.randomDrawPixel(buffer, x, y, 0xFF000000);
					}
				}
				// Rows advance only in whole words, so each row starts a multiple of 4 bytes after
				// the pixel-data offset.
				off += 4;
			}
		}
		return 0;
	}
}
