/*
 * Forwards software fill and region-copy requests to the display backend. drawRegion unpacks each
 * sprite's image handle and size, and the target's buffer offset, into the backend call.
 */
package com.pelreRix.selroTra.selroTra;

import com.pelreRix.selroTra.Sprite;
import com.pelreRix.selroTra.bosStackF.DisplayBackend;

public class SoftDrawing {

  public static void fillRect(DisplayBackend device, int x1, int y1, int w, int h, int startColor, int op) {
    device.softFillRect(x1, y1, w, h, startColor, op);
  }

  public static void drawRegion(DisplayBackend device, Sprite source, int x_source, int y_source, int width, int height, Sprite target, int x_target, int y_target, int direction, int op) {
	  device.softDrawRegion(
			  source.imageHandle  ,x_source, y_source, width, height, source.width,  source.height,
			  target.imageHandle ,x_target,  y_target, target.width,    target.height, target.bufferOffset,
			  direction, op);
  }
}
