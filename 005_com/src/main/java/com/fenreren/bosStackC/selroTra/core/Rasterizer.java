package com.fenreren.bosStackC.selroTra.core;

import com.fenreren.simulator.image.OffscreenManager;

import ej.duik.Offscreen;

/**
 * Decodes byte-packed pixel data into an offscreen buffer using a
 * {@link PixelReader} strategy.
 *
 * <p>
 * The order of the pixels depends on the current {@link OffscreenManager}
 * layout:
 * <ul>
 *   <li>Memory layout: X is fast dimension.</li>
 *   <li>Other layout: Y is fast dimension.</li>
 * </ul>
 * In both cases the decoder iterates over the visible size of the offscreen
 * and consumes the extra entries of each line to keep alignment.</p>
 */
public class Rasterizer {

	public static void decodeInto(byte[] pixels, boolean bigEndian,
			final PixelReader reader, final Offscreen offscreen,
			int nbElementPerLine) {
		PixelBuffer pixelBuffer = new PixelBuffer(pixels, bigEndian);
		pixelBuffer.setLength(OffscreenManager.getImageSize(pixels));

		reader.start(pixelBuffer);

		boolean memoryMode = OffscreenManager.isMemoryLayout();
		int niceWidth = offscreen.getWidth();
		int niceHeight = offscreen.getHeight();

		if (memoryMode) {
			for (int y = 0; y < niceHeight; y++) {
				for (int x = 0; x < niceWidth; x++) {
					offscreen.drawPixel(x, y, reader.readColor(pixelBuffer));
				}
				for (int x = niceWidth; x < nbElementPerLine; x++) {
					reader.readPixel(pixelBuffer);
				}
			}
		} else {
			for (int x = 0; x < niceWidth; x++) {
				for (int y = 0; y < niceHeight; y++) {
					offscreen.drawPixel(x, y, reader.readColor(pixelBuffer));
				}
				for (int y = niceHeight; y < nbElementPerLine; y++) {
					reader.readPixel(pixelBuffer);
				}
			}
		}
	}

}
