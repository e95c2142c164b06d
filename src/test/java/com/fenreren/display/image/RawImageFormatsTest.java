/*
 * Builds each raw image from a hex header and pixel data behind a fixed size prefix for the 3x2
 * image, and decodes it into an offscreen of a 4 x 4 test display. It then prints the six decoded
 * ARGB pixels row by row for comparison. The layout property is set before each test and cleared
 * after, so only the test that clears it itself reads lines as columns. Alpha-only images are read
 * through RenderUtils.skinImages, and the last tests check cleanup after a failed decode and the
 * rounding of row strides.
 */
package com.fenreren.display.image;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.pelreRix.selroTra.bosStackF.PixelFormats;

import ej.duik.Display;
import ej.duik.platform.MutableImage;

/**
 * The raw image formats of the image generator, decoded into offscreens: a 3x2 image a format,
 * its lines being rows (layout property set), data little-endian unless said.
 */
class RawImageFormatsTest {

	static final String LAYOUT = "com.fenreren.microbsp.microui.io.display.layout";
	Display display = new Display(4, 4);

	@BeforeEach
	void rows() {
		System.setProperty(LAYOUT, "true");
	}

	@AfterEach
	void clear() {
		System.clearProperty(LAYOUT);
	}

	static byte[] hex(String text) {
		// Spaces are dropped first and pairs of digits parsed; with an odd digit count the last
		// digit is ignored.
		String digits = text.replace(" ", "");
		byte[] bytes = new byte[digits.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/** The six pixels, row by row; alpha-only images keep their pixels beside their blank skin. */
	String decode(String header, String data, boolean bigEndian) {
		int id = RenderUtils.decodeImage(display, hex("0003 0002 " + header + data), bigEndian);
		MutableImage skin = (MutableImage) display.getOffscreen(id).getSkin();
		// A decoded alpha-only image maps its skin to a separate image holding the pixels; other
		// formats are read from the skin directly.
		MutableImage image = RenderUtils.skinImages.containsKey(skin) ? (MutableImage) RenderUtils.skinImages.get(skin) : skin;
		StringBuilder pixels = new StringBuilder();
		for (int y = 0; y < 2; y++) {
			for (int x = 0; x < 3; x++) {
				pixels.append(String.format("%08X ", image.getPixel(x, y)));
			}
		}
		return pixels.toString().trim();
	}

	/**
	 * Worked examples: in format 04 the data 00F8 is read as 0xF800, all red bits, giving
	 * FFF80000. In 4-bit format 07 the low nibble comes first, so 0F 00 gives FF, 00, 00 and the
	 * row's last nibble is padding. In format 0A the index bytes 00 01 02 pick red, green and blue
	 * from the palette.
	 */
	@ParameterizedTest(name = "format {0}")
	@CsvSource(delimiter = '|', value = {
			// display format (24 bpp): opaque
			"00 01 0000 | 332211 665544 998877 CCBBAA FFEEDD 000000 | FF112233 FF445566 FF778899 FFAABBCC FFDDEEFF FF000000",
			// RLE: a run of 4 red over the line end, one literal blue, one skipped pixel
			"01 01 0000 | 0400 00F8 0140 1F00 01C0 | FFF80000 FFF80000 FFF80000 FFF80000 FF0000F8 00000000",
			"02 01 0000 | 44332211 00000000 FFFFFFFF 80FF0000 0000FF00 01020304 | 11223344 00000000 FFFFFFFF 0000FF80 00FF0000 04030201",
			"03 01 0000 | 332211 000000 FFFFFF 0000FF 00FF00 FF0000 | FF112233 FF000000 FFFFFFFF FFFF0000 FF00FF00 FF0000FF",
			"04 01 0000 | 00F8 E007 1F00 FFFF 0000 0008 | FFF80000 FF00FC00 FF0000F8 FFF8FCF8 FF000000 FF080000",
			"05 01 0000 | 00FC 1F00 E083 FFFF 0000 0080 | FFF80000 000000F8 FF00F800 FFF8F8F8 00000000 FF000000",
			"06 01 0000 | A3F8 0F00 F000 00F0 FFFF 0000 | FF88AA33 000000FF 0000FF00 FF000000 FFFFFFFF 00000000",
			// alpha only: 4, 8, 2 and 1 bits, a line's last byte padded
			"07 01 0000 | 0F 00 3A 05 | FF000000 00000000 00000000 AA000000 33000000 55000000",
			"08 01 0000 | 00 80 FF 01 02 03 | 00000000 80000000 FF000000 01000000 02000000 03000000",
			"0B 01 0000 | 39 1B | 55000000 AA000000 FF000000 FF000000 AA000000 55000000",
			"0C 01 0000 | 05 02 | FF000000 00000000 FF000000 00000000 FF000000 00000000",
			// palettes: 2 entries of 32 bits with 4-bit indexes, 3 entries of 24 bits with 8-bit ones
			"09 01 0201 | 00000000 FF0000FF 01 01 10 00 | FF0000FF 00000000 FF0000FF 00000000 FF0000FF 00000000",
			"0A 01 0002 | 0000FF 00FF00 FF0000 00 01 02 02 01 00 | FFFF0000 FF00FF00 FF0000FF FF0000FF FF00FF00 FFFF0000",
	})
	void eachFormatGivesItsPixels(String header, String data, String pixels) {
		assertEquals(pixels, decode(header, data, false));
	}

	/**
	 * The same pixels with each 16-bit value or nibble pair swapped: F800 and F0 00 A3 50 decode
	 * as 00F8 and 0F 00 3A 05 do when little-endian.
	 */
	@ParameterizedTest(name = "format {0}")
	@CsvSource(delimiter = '|', value = {
			"04 01 0000 | F800 07E0 001F FFFF 0000 0800 | FFF80000 FF00FC00 FF0000F8 FFF8FCF8 FF000000 FF080000",
			"07 01 0000 | F0 00 A3 50 | FF000000 00000000 00000000 AA000000 33000000 55000000",
	})
	void bigEndianDataReadsTheOtherByteOrder(String header, String data, String pixels) {
		assertEquals(pixels, decode(header, data, true));
	}

	@Test
	void anUnknownFormatLeavesNoOffscreenAndAClosedImageLeavesItsSkin() {
		// Opening a 1 x 1 offscreen gives the current id; one more is the id a failed decode would
		// have left behind.
		int next = display.openOffscreen(1, 1) + 1;
		assertThrows(RuntimeException.class, () -> RenderUtils.decodeImage(display, hex("0003 0002 0D 01 0000 000000"), false));
		assertNull(display.getOffscreen(next));
		int id = RenderUtils.decodeImage(display, hex("0003 0002 08 01 0000 00 80 FF 01 02 03"), false);
		Object skin = display.getOffscreen(id).getSkin();
		// Closing the alpha-only image also drops its entry from skinImages.
		RenderUtils.closeOffscreen(display, id);
		assertFalse(RenderUtils.skinImages.containsKey(skin));
	}

	@Test
	void subBytePixelRowsRoundUpToWholeBytes() {
		// 3 pixels of 4 bits take 2 bytes a row, 100 pixels of 1 bit 13
		assertEquals(2, PixelFormats.getPlaneStride(null, (byte) 7, 3, 2));
		// Two rows of two bytes make four bytes; 100 one-bit pixels need 13 bytes, since 100 / 8 =
		// 12.5 rounds up.
		assertEquals(2 * 2, PixelFormats.computeBufferSize(null, (byte) 7, 3, 2, 0));
		assertEquals(13, PixelFormats.getPlaneStride(null, (byte) 12, 100, 10));
	}

	@ParameterizedTest(name = "format {0}")
	@CsvSource(delimiter = '|', value = {
			// columns: (0,0) (0,1), (1,0) (1,1), (2,0) (2,1)
			"04 01 0000 | 00F8 0000 E007 0000 1F00 0000 | FFF80000 FF00FC00 FF0000F8 FF000000 FF000000 FF000000",
	})
	void withoutTheLayoutPropertyLinesAreColumns(String header, String data, String pixels) {
		// Column-major here: the data gives (0,0) red and (0,1) black, then (1,0) green and (2,0)
		// blue, with the rest of row 1 black.
		System.clearProperty(LAYOUT);
		assertEquals(pixels, decode(header, data, false));
	}
}
