/*
 * Encodes 1-bit images as BMP with ImageIO, loads the bytes through the display natives and
 * compares each decoded pixel with its source. White reads back as 0xFFF8FCF8 and black as
 * 0xFF000000. The static setup must run before any load: it sets the endianness and the bmpm
 * decoder property, starts display context 0 and builds the decoder list again. Each load passes a
 * format array that starts at -1.
 */
package com.fenreren.image.render.bmp;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;
import com.pelreRix.selroTra.bosStackC.ImageDecoders;

/**
 * 1-bit BMP decoding through the display natives: rows stored bottom-up in 32-bit words, the
 * image in RGB565 (format 4), where white is 0xF8FCF8.
 */
class BmpDecoderTest {

	@BeforeAll
	static void start() {
		System.setProperty("arch.endianness", "little");
		System.setProperty("com.fenreren.microbsp.microui.image.decoder.bmpm", "true");
		NSystemDisplay.initAndGetNextGraphicsContextId(0);
		// Clearing the field makes initDecoders choose the decoders again with the properties set
		// above, even when another class started them first.
		ImageDecoders.decoders = null;
		ImageDecoders.initDecoders();
	}

	static int load(BufferedImage image) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "bmp", out);
		byte[] bytes = out.toByteArray();
		// Returns the image id, or a negative code when no decoder takes the bytes; the last test
		// expects -1.
		return NSystemDisplay.loadImageFromBytes(bytes, 0, bytes.length, new int[] { -1 });
	}

	/**
	 * Rows of 1-bit pixels are padded to 32-bit words, so widths 31, 32 and 33 leave 1, 0 and 31
	 * padding bits.
	 */
	@ParameterizedTest(name = "{0}x{1}")
	@CsvSource({ "31,2", "32,3", "33,2" })
	void rowsAreReadBottomUpWordByWord(int width, int height) throws IOException {
		BufferedImage bits = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY);
		for (int i = 0; i < width * height; i++) {
			// The pattern shifts by one with each row, so a decoder that swapped the rows would
			// fail. For example, width 32 and i = 33 give x 1, y 1 and (0 + 1) & 1 = 1.
			bits.getRaster().setSample(i % width, i / width, 0, (i % 3 + i / width) & 1);
		}
		int image = load(bits);
		assertEquals(width, NSystemDisplay.getWidth(image));
		assertEquals(height, NSystemDisplay.getHeight(image));
		for (int i = 0; i < width * height; i++) {
			int x = i % width, y = i / width;
			// getRGB returns -1 for a white sample of the binary image.
			assertEquals(bits.getRGB(x, y) == -1 ? 0xFFF8FCF8 : 0xFF000000, NSystemDisplay.readPixel(image, x, y), x + "," + y);
		}
	}

	@Test
	void pixelsStartAtTheHeadersDataOffset() throws IOException {
		BufferedImage bits = new BufferedImage(3, 2, BufferedImage.TYPE_BYTE_BINARY);
		bits.getRaster().setSample(0, 0, 0, 1);
		bits.getRaster().setSample(2, 1, 0, 1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(bits, "bmp", out);
		byte[] plain = out.toByteArray();
		// Reads only the low byte of the data offset, so this relies on the offset being below
		// 256.
		int offset = plain[10] & 255;
		// four more bytes between the palette and the pixels, the data offset (bytes 10-13) moved
		byte[] gap = new byte[plain.length + 4];
		// Copies the headers and palette unchanged, then moves the pixels four bytes on, leaving
		// zero bytes in the gap.
		System.arraycopy(plain, 0, gap, 0, offset);
		System.arraycopy(plain, offset, gap, offset + 4, plain.length - offset);
		gap[10] = (byte) (offset + 4);
		int image = NSystemDisplay.loadImageFromBytes(gap, 0, gap.length, new int[] { -1 });
		// Only (0, 0) and (2, 1) were set to 1, so white there and black at (0, 1) show that
		// reading began at the moved offset.
		assertEquals(0xFFF8FCF8, NSystemDisplay.readPixel(image, 0, 0));
		assertEquals(0xFF000000, NSystemDisplay.readPixel(image, 0, 1));
		assertEquals(0xFFF8FCF8, NSystemDisplay.readPixel(image, 2, 1));
	}

	@Test
	void otherDepthsAreNotTaken() throws IOException {
		// An RGB image is not written as a 1-bit BMP, and -1 means no decoder took it.
		assertEquals(-1, load(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB)));
	}
}
