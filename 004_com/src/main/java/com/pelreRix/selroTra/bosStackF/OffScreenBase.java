/*
 * Implements opening an off-screen buffer for driver subclasses, which supply the runtime id and
 * the final setup through two abstract hooks. openOffScreen gets an id first, then resolves the
 * format and sizes a header plus pixel plane with PixelFormats. It allocates that block with
 * malloc and only then calls initRuntimeOffScreen, closing the id again if allocation fails.
 */
package com.pelreRix.selroTra.bosStackF;

import selroTra.selroTra.s;

import com.pelreRix.selroTra.o;

public abstract class OffScreenBase implements ScreenDriver {

	public static boolean EmbIsBigEndian = false;

	public static boolean EmbIsMemoryXYLayout = false;

	public static boolean EmbIsByteXYLayout = false;

	protected abstract int newRuntimeOffscreen(final int width,
			final int height, final int rotateAngle, int format);

	protected abstract void initRuntimeOffScreen(final int id,
			final int width, final int height, final int rowSize,
			final int rotateAngle, byte format, s back, int headerSize);

	@Override
	public final int openOffScreen(final int width, final int height,
			final int rotateAngle, final int format) {

		int id = newRuntimeOffscreen(width, height, rotateAngle, format);
		// -5 from newRuntimeOffscreen is passed straight back, before any sizing or allocation.
		if (id == -5) {

			return id;
		}

		byte actualFormat;
		// The format is narrowed to a byte, so an int of 256 becomes 0 and takes the LCD format
		// below.
		byte bFormat = ((byte) format);
		actualFormat = bFormat;

		// Format 0 is replaced here so that the sizing calls and initRuntimeOffScreen receive the
		// LCD format instead of 0.
		if (actualFormat == 0) {

			actualFormat = getLCDFormat();
		}

		final int headerSize = PixelFormats.getFormatBits(actualFormat);

		final int rowSize = o.b(
				PixelFormats.getPlaneStride(this, actualFormat, width, height),
				rotateAngle);

		int planeSize = PixelFormats.computeBufferSize(this, actualFormat,
				width, height, rowSize);

		// The header size is added before o.b is applied with the rotation angle, so the whole
		// block, not just the plane, goes through it.
		planeSize = o.b(headerSize + planeSize, rotateAngle);

		s back = malloc(planeSize);

		// The id already exists at this point, so it is closed before -2 is returned.
		if (back == null) {

			closeOffScreen(id);

			return -2;

		}

		initRuntimeOffScreen(id, width, height, rowSize, rotateAngle,
				actualFormat, back, headerSize);

		return id;
	}
}
