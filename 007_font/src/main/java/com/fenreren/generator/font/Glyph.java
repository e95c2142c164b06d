/*
 * Turns one glyph image into a packed bitmap: the image is decoded, the box around every non-white
 * pixel is found, and each pixel in that box is reduced to pixelBitDepth bits, darker giving
 * larger values. Rows are padded to whole bytes and stored with the box in bounds.
 */
package com.fenreren.generator.font;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.stream.MemoryCacheImageInputStream;

public final class Glyph implements Comparable {

	public final int code, width;
	public Rectangle bounds;
	private final byte bits[];

	public Glyph(int code, MemoryCacheImageInputStream data, int pixelBitDepth) throws IOException {
		this.code = code;
		BufferedImage img = ImageIO.read(data);
		width = img.getWidth();

		final int iHeight = img.getHeight();
		// These starting extremes make dX and dY non-positive when no pixel is non-white, which
		// selects the empty branch.
		int x1 = Integer.MAX_VALUE, y1 = Integer.MAX_VALUE, x2 = -1, y2 = -1;

		for (int y = 0; y < iHeight; y++)
			for (int x = 0;; x++) {
				if (x >= width)
					break;
				else if (img.getRGB(x, y) != Color.white.getRGB()) {
					x1 = Math.min(x, x1);
					y1 = Math.min(y, y1);
					x2 = Math.max(x, x2);
					y2 = Math.max(y, y2);
				}
			}
		final int dX = x2 - x1 + 1, dY = y2 - y1 + 1;
		if (dX > 0 && dY > 0) {
			final int xMin = x1, yMin = y1;
			final int depth = 1 << pixelBitDepth;
			final int step2 = pixelBitDepth == 1 ? 128 : 256 / (depth << 1);		// 1bpp uses 0x80 as the white/black threshold
			// At 2 bits, step2 is 32 and step3 is 96, so grey 100 maps to 2 and grey 200 maps to
			// 1.
			final int step3 = pixelBitDepth == 1 ? 0 : (256 - 2 * step2) / (depth - 2);
			final int maxValue = (1 << pixelBitDepth) - 1;
			final int pLineWidth = 8 / pixelBitDepth, stride = dX * pixelBitDepth;
			// Each row is rounded up to whole bytes, so 5 pixels at 2 bits (10 bits) take 2 bytes.
			byte bits[] = new byte [((((stride + 7) & ~7) / 8) * dY)];
			for (int y = yMin; y < yMin + dY; y++) {
				for (int x = xMin; x < xMin + dX; x++) {
					// This reduces to the pixel's slot within its byte times the depth, so the
					// leftmost pixel lands in the lowest bits.
					int shift = 8 - (((pLineWidth - (x - xMin) % pLineWidth - 1) * pixelBitDepth) + pixelBitDepth);
					// grey level is taken from the low byte; darker pixels give higher values
					int color = img.getRGB(x, y) & 0xff;
					int pixelValue;
					if (pixelBitDepth == 1) {
						pixelValue = color < step2 ? maxValue : 0;
					} else {
						pixelValue = pixelBitDepth == 8 ? 255 - color
								: color < step2 ? maxValue
								: color >= 256 - step2 ? 0
								: maxValue - (color - step2) / step3 - 1;
					}
					int pindex = (y - yMin) * (((stride + 7) & ~7) / 8) + (x - xMin) * pixelBitDepth / 8;
					bits [pindex] |= pixelValue << shift;
				}
			}
			this.bits = bits;
			bounds = new Rectangle(xMin, yMin, dX, dY);
		} else {
			bits = new byte [0];
			bounds = new Rectangle(0, 0, 0, 0);
		}
	}

	/**
	 * Callers receive the stored array itself.
	 */
	public final synchronized byte[] getBits() {
		return bits;
	}

	@Override
	public final int compareTo(Object o) {
		Glyph another = (Glyph) o;
		return Integer.compare(code, another.code);
	}

}
