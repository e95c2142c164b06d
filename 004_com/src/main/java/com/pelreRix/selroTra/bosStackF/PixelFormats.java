/*
 * Computes strides and byte sizes for off-screen images from a format byte, and reads or writes an
 * image header at a raw address through Struct. getPlaneStride and computeBufferSize both pass the
 * format through resolveFormat, which replaces 0 by a format picked from the driver's bits per
 * pixel. writeHeader stores width, height, row size and header size as chars at offsets 0, 2, 6
 * and 8, the format byte at 4 and flags in byte 5. getFormatOf, getHeaderBits and the flag helpers
 * read those same offsets back.
 */
package com.pelreRix.selroTra.bosStackF;

import selroTra.selroTra.Struct;

import com.fenreren.display.image.RenderUtils;
import com.pelreRix.selroTra.ColorUtils;
import com.pelreRix.selroTra.bosStackD.DisplayDriver;

public class PixelFormats {

	public static int getPlaneStride(DisplayDriver driver, byte format,
			int width, int height) {

		int shiftWidth;

		switch (resolveFormat(driver, format)) {

		// Formats 4, 5 and 6 are the 16-bit ones in getFormatBitsPerPixel; their stride goes
		// through ColorUtils.alignUpMask with 1.
		case 4:
		case 5:
		case 6:
			return ColorUtils.alignUpMask(RenderUtils.byLayout(width, height), 1);
		case 7:
		case 13:
		case 17:
			// Sub-byte formats shift one dimension, rounded up, by 1, 2 or 3 for 4-, 2- and 1-bit
			// pixels. E.g. width 100 shifted by 3 gives 13.
			shiftWidth = 1;
			break;
		// 2-bit formats use shift 2, so a width of 100 gives (100 + 3) >> 2 = 25.
		case 11:
		case 14:
		case 18:
			shiftWidth = 2;
			break;
		case 12:
		case 15:
			shiftWidth = 3;
			break;
		default:
			// Every other format, including the 8-, 24- and 32-bit ones and format 1, returns the
			// dimension chosen by byLayout unchanged.
			return RenderUtils.byLayout(width, height);
		}

		// Adding bitMask(shiftWidth) before the shift makes the division round up. Both dimensions
		// get the same shift, and byLayout picks between the two combined results.
		return RenderUtils.byLayout(RenderUtils.byLayout((width + bitMask(shiftWidth)) >> shiftWidth, height), RenderUtils.byLayout(
				width, (height + bitMask(shiftWidth)) >> shiftWidth));
	}

	public static int computeBufferSize(DisplayDriver driver, byte format,
			int width, int height, int stride) {

		// The byte count is stride * rows * bits / 8, with rows = byLayout(height, width), and the
		// multiplication comes first. For example, format 2 with stride 10 and 20 rows gives 10 *
		// 20 * 32 / 8 = 800.
		switch (resolveFormat(driver, format)) {

		case 2:
			return stride * RenderUtils.byLayout(height, width) * 32 / 8;
		case 3:
			return stride * RenderUtils.byLayout(height, width) * 24 / 8;
		case 4:
		case 5:
		case 6:
			return stride * RenderUtils.byLayout(height, width) * 16 / 8;
		// Sub-byte formats ignore the stride argument and recompute it through alignUpMask with 1,
		// 3 or 7 for 4-, 2- and 1-bit pixels.
		case 7:
		case 13:
		case 17:
			stride = ColorUtils.alignUpMask(
					RenderUtils.byLayout(width, height), 1);
			return stride * RenderUtils.byLayout(height, width) * 4 / 8;
		case 8:
		case 9:
		case 10:
		case 16:
			return stride * RenderUtils.byLayout(height, width) * 8 / 8;
		case 11:
		case 14:
		case 18:
			stride = ColorUtils.alignUpMask(
					RenderUtils.byLayout(width, height), 3);
			return stride * RenderUtils.byLayout(height, width) * 2 / 8;
		case 12:
		case 15:
			stride = ColorUtils.alignUpMask(
					RenderUtils.byLayout(width, height), 7);
			return stride * RenderUtils.byLayout(height, width) / 8;
		// Formats without a case, such as 1 or a 0 whose depth resolveFormat does not map, give a
		// size of 0.
		default:
			return 0;
		}
	}

	/**
	 * Every format from 0 to 18 gives 12 and any other byte gives 0. OffScreenBase uses the result
	 * as the header size, and getSizeWithPalette uses it as the palette size.
	 */
	public static int getFormatBits(final byte format) {

		switch (format) {

		case 0:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
			return 12;

		case 1:
			return 12;

		case 9:
		case 10:
			return 12;
		default:
			return 0;
		}
	}

	public static int getHeaderBits(final int address) {

		final Struct img = new Struct(address);

		// Offset 8 is where writeHeader stores the header size.
		return img.getChar(8);
	}

	public static int getFormatBitsPerPixel(final DisplayDriver driver,
			final byte format) {
		switch (format) {

		case 0:
			// Format 0 uses the driver's own bits per pixel directly instead of going through
			// resolveFormat.
			return driver.getNbBitsPerPixel();
		case 1:
		case 4:
		case 5:
		case 6:
			return 16;
		case 2:
			return 32;
		case 3:
			return 24;
		case 7:
		case 13:
		case 17:
			return 4;
		case 8:
		case 9:
		case 10:
		case 16:
			return 8;
		case 11:
		case 14:
		case 18:
			return 2;
		case 12:
		case 15:
			return 1;
		default:
			return 0;
		}
	}

	public static byte getFormatOf(final int address) {

		final Struct img = new Struct(address);

		// Offset 4 holds the format byte written by writeHeader.
		return img.getByte(4);
	}

	public static int getSizeWithPalette(final int address) {

		final byte format = getFormatOf(address);
		final int headerSize = getHeaderBits(address);
		final int paletteSize = getFormatBits(format);

		// For example, address 1000 with 12 stored at offset 8 and a format from 0 to 18 gives
		// 1000 + 12 + 12 = 1024.
		return address + headerSize + paletteSize;
	}

	public static void writeHeader(final int header, final int width,
			final int height, final int rowSize, final byte format,
			final int headerSize, final byte lcdFormat) {

		final Struct img = new Struct(header);
		// Width, height and row size are cast to char, which keeps their low 16 bits, so a width
		// of 70000 is stored as 4464.
		img.putChar(0, (char) width);
		img.putChar(2, (char) height);
		img.putChar(6, (char) rowSize);
		img.putByte(4, format);
		// Byte 5 is read again before each update, so the second call builds on what the first one
		// wrote. Flag 2 is updated with whether the format is 0 or equals lcdFormat, and flag 4
		// with isIndexedFormat.
		img.putByte(5, ColorUtils.updateFlag(img.getByte(5), 2,
				format == 0
						|| format == lcdFormat));
		img.putByte(5, ColorUtils.updateFlag(img.getByte(5), 4, isIndexedFormat(format)));
		img.putChar(8, (char) headerSize);
	}

	public static boolean isFlag2(final int img) {

		return ColorUtils.hasFlag(new Struct(img).getByte(5), 2);
	}

	public static boolean isFlag4(final int img) {

		return ColorUtils.hasFlag(new Struct(img).getByte(5), 4);
	}

	public static void clearFlag4(final int img) {

		// Reads and writes byte 5 through two separate Struct instances at the same address.
		new Struct(img).putByte(5, ColorUtils.clearFlag(
				new Struct(img).getByte(5), 4));
	}

	public static boolean isIndexedFormat(final byte format) {

		switch (format) {

		// Exactly formats 3, 4, 13, 14 and 15 count as indexed; writeHeader stores this result in
		// flag 4 of byte 5.
		case 3:
		case 4:
		case 13:
		case 14:
		case 15:
			return true;
		default:
			return false;
		}
	}

	public static int calcOffset(final int x, final int y, final int rowSize) {

		// The mask comes from ColorUtils.shiftedMask(rowSize), so the coordinate picked by
		// byLayout is masked before it is multiplied by rowSize.
		return maskedProduct(x, y, rowSize, ColorUtils.shiftedMask(rowSize));
	}

	public static int maskedProduct(final int ratio, final int n,
			final int rowSize, final int bitMask) {

		return (RenderUtils.byLayout(ratio, n) & bitMask)
				* rowSize;
	}

	public static int bitMask(final int u) {

		// Returns a mask of the u low bits: 3 gives 7 and 0 gives 0.
		return (1 << u) - 1;
	}

	// Maps the default format (0) to the format matching the display's bit depth.
	private static byte resolveFormat(DisplayDriver driver, byte format) {
		byte resolvedFormat = format;

		if (format == 0) {
			// Depths without a case leave format 0 unchanged. It then falls into the default
			// branches.
			switch (driver.getNbBitsPerPixel()) {
			case 1:
				resolvedFormat = 15;
				break;
			case 2:
				resolvedFormat = 14;
				break;
			case 4:
				resolvedFormat = 13;
				break;
			case 8:
				resolvedFormat = 8;
				break;
			case 16:
				resolvedFormat = 4;
				break;
			case 24:
				resolvedFormat = 3;
				break;
			case 32:
				resolvedFormat = 2;
				break;
			}
		}

		return resolvedFormat;
	}
}
