/*
 * Builds PNG files byte by byte (chunks with CRCs, lines run through each PNG line filter,
 * zlib-compressed image data) and checks that NSystemDisplay.loadImageFromBytes decodes them to
 * the expected ARGB pixels. png assembles the header, any extra chunks and the filtered IDAT. pack
 * turns samples into byte-aligned lines, and decode loads an image, checks its size, reads every
 * pixel and closes it. Interlaced files come from the ImageIO PNG writer instead, and each
 * malformed file must give the code -3. start must have run before any image is loaded.
 */
package com.fenreren.ui.image.png;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;
import com.pelreRix.selroTra.bosStackC.ImageDecoders;

/**
 * PNG decoding through the display natives: line filters, Adam7 passes, every colour type and
 * depth with their transparency, and data the decoder refuses. The PNG files are written here.
 */
class PngDecoderTest {

	@BeforeAll
	static void start() {
		// The properties are set first; then the natives are initialised and the decoder list is
		// cleared and built again, so the list is made while the PNG property is set.
		System.setProperty("arch.endianness", "little");
		System.setProperty("com.fenreren.microbsp.microui.image.decoder.png", "true");
		NSystemDisplay.initAndGetNextGraphicsContextId(0);
		ImageDecoders.decoders = null;
		ImageDecoders.initDecoders();
	}

	/**
	 * Frames data as a PNG chunk: the big-endian length of the data alone, the type, the data,
	 * then a CRC-32 over type and data, so 13 data bytes make a 25-byte chunk.
	 */
	static byte[] chunk(String type, byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		CRC32 crc = new CRC32();
		byte[] name = type.getBytes();
		crc.update(name);
		crc.update(data);
		writeInt(out, data.length);
		out.writeBytes(name);
		out.writeBytes(data);
		writeInt(out, (int) crc.getValue());
		return out.toByteArray();
	}

	/**
	 * Big-endian; ByteArrayOutputStream.write keeps only the low 8 bits of each shifted value, so
	 * no masking is needed.
	 */
	static void writeInt(ByteArrayOutputStream out, int value) {
		out.write(value >>> 24);
		out.write(value >>> 16);
		out.write(value >>> 8);
		out.write(value);
	}

	/**
	 * A non-interlaced PNG of the given lines (unfiltered, concatenated), each filtered with the
	 * given type, or with types 0 to 4 in turn when filter is 5 (a type above 5 is written as is).
	 */
	static byte[] png(int width, int height, int colorType, int depth, int filter, byte[] lines, byte[]... chunks) throws IOException {
		// Samples per pixel, indexed by colour type: gray 1, RGB 3, palette 1, gray with alpha 2,
		// RGBA 4; the zeros sit at 1 and 5, which are not PNG colour types.
		int channels = new int[] { 1, 0, 3, 1, 2, 0, 4 }[colorType];
		// Bytes per line, rounded up to a whole byte: 7 pixels of 2-bit gray give (14 + 7) / 8 = 2
		// bytes, the last 2 bits being padding.
		int lineLength = (width * channels * depth + 7) / 8;
		// Byte distance to the left neighbour used by the filters, at least 1: 16-bit RGBA gives 4
		// * 16 / 8 = 8, while 2-bit gray gives 0 and so 1.
		int bpp = Math.max(1, channels * depth / 8);
		ByteArrayOutputStream filtered = new ByteArrayOutputStream();
		byte[] prior = new byte[lineLength];
		for (int y = 0; y < height; y++) {
			// With filter 5, line y gets type y % 5, so a 4-line image uses types 0, 1, 2 and 3.
			int type = filter == 5 ? y % 5 : filter;
			filtered.write(type);
			byte[] line = java.util.Arrays.copyOfRange(lines, y * lineLength, (y + 1) * lineLength);
			for (int i = 0; i < lineLength; i++) {
				// a is the byte bpp to the left, b the byte above and c the one above-left; a and
				// c are 0 within the first pixel of a line.
				int a = i >= bpp ? line[i - bpp] & 255 : 0, b = prior[i] & 255, c = i >= bpp ? prior[i - bpp] & 255 : 0;
				int p = a + b - c, pa = Math.abs(p - a), pb = Math.abs(p - b), pc = Math.abs(p - c);
				// Predictors for types 0 to 4 are none, left, up, the floor average of left and
				// up, and Paeth, which picks whichever of a, b, c is nearest to a + b - c,
				// preferring a then b on ties; with a = 10, b = 20, c = 15, p is 15 and c wins.
				// Any other type predicts 0, so its bytes go out unfiltered.
				int predictor = type > 4 ? 0 : new int[] { 0, a, b, (a + b) / 2, pa <= pb && pa <= pc ? a : pb <= pc ? b : c }[type];
				// The difference wraps modulo 256 because write keeps the low byte, so decoding
				// must add the predictor back modulo 256.
				filtered.write(line[i] - predictor);
			}
			// Predictions use the unfiltered bytes of the line above, so the raw line is kept, not
			// the filtered one.
			prior = line;
		}
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		// DeflaterOutputStream writes a zlib stream, header and checksum included, as IDAT holds;
		// closing it writes the last block.
		try (DeflaterOutputStream zip = new DeflaterOutputStream(idat)) {
			zip.write(filtered.toByteArray());
		}
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		writeInt(header, width);
		writeInt(header, height);
		// Bit depth and colour type, then compression, filter method and interlace all 0, so every
		// file png builds is non-interlaced.
		header.writeBytes(new byte[] { (byte) depth, (byte) colorType, 0, 0, 0 });
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		file.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		file.writeBytes(chunk("IHDR", header.toByteArray()));
		// Extra chunks such as PLTE and tRNS go between IHDR and IDAT in the order given, which
		// lets a test put tRNS ahead of PLTE.
		for (byte[] extra : chunks) {
			file.writeBytes(extra);
		}
		file.writeBytes(chunk("IDAT", idat.toByteArray()));
		file.writeBytes(chunk("IEND", new byte[0]));
		return file.toByteArray();
	}

	/** Samples of depth bits packed into lines of width samples, each line ending on a byte. */
	static byte[] pack(int width, int depth, int... samples) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int bits = 0, count = 0;
		for (int i = 0; i < samples.length; i++) {
			// 16-bit samples are written whole, high byte first, and never share a byte.
			if (depth == 16) {
				out.write(samples[i] >> 8);
				out.write(samples[i]);
				continue;
			}
			bits = bits << depth | samples[i];
			count += depth;
			// A byte goes out when full or at the end of a line of width samples, and the shift
			// left-aligns a partial byte: 2-bit samples 3, 2, 0 closing a line give 0b111000
			// shifted by 2, 0b11100000.
			if (count == 8 || (i + 1) % width == 0) {
				out.write(bits << (8 - count));
				bits = count = 0;
			}
		}
		return out.toByteArray();
	}

	/**
	 * Fails with the returned code when loading gives a negative handle, reads pixels in row-major
	 * order and closes the image before returning.
	 */
	static int[] decode(byte[] png, int width, int height) {
		int image = NSystemDisplay.loadImageFromBytes(png, 0, png.length, new int[] { -1 });
		assertTrue(image >= 0, "code " + image);
		assertEquals(width, NSystemDisplay.getWidth(image));
		assertEquals(height, NSystemDisplay.getHeight(image));
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = NSystemDisplay.readPixel(image, i % width, i / width);
		}
		NSystemDisplay.closeOffScreen(image);
		return pixels;
	}

	/**
	 * Eight-digit hex words let one assertion compare, and show on failure, all pixels at once.
	 */
	static String hex(int... pixels) {
		StringBuilder text = new StringBuilder();
		for (int pixel : pixels) {
			text.append(String.format("%08X ", pixel));
		}
		return text.toString().trim();
	}

	/**
	 * Runs once per filter type and once with all five mixed over the lines; the raw lines are
	 * known, so any slip in undoing a filter changes the pixels.
	 */
	@ParameterizedTest(name = "filter {0}")
	@ValueSource(ints = { 0, 1, 2, 3, 4, 5 })
	void everyLineFilterIsUndone(int filter) throws IOException {
		// 8-bit RGB (3 bytes a pixel), 16-bit RGBA (8 bytes a pixel) and 2-bit gray (1 byte).
		byte[] rgb = new byte[5 * 4 * 3];
		int[] expected = new int[5 * 4];
		for (int i = 0; i < expected.length; i++) {
			for (int c = 0; c < 3; c++) {
				// i * 37 + c * 90, wrapped to a byte, makes neighbouring bytes differ, so every
				// filter leaves non-zero differences to undo.
				rgb[3 * i + c] = (byte) (i * 37 + c * 90);
				// The three samples are shifted into 0xRRGGBB; the & 255 stops a negative byte
				// from setting the upper bits.
				expected[i] = expected[i] << 8 | rgb[3 * i + c] & 255;
			}
			expected[i] |= 0xFF000000;
		}
		assertEquals(hex(expected), hex(decode(png(5, 4, 2, 8, filter, rgb), 5, 4)));
		byte[] rgba = pack(12, 16, 0xFFFF, 0x8000, 0x0101, 0xFFFF, 0, 0x1234, 0xFF00, 0x8080, 0x4000, 0x0100, 0xFFFF, 0, 0xFFFF, 0xFFFF,
				0xFFFF, 0xFFFF, 0, 0, 0, 0, 0x2000, 0xC000, 0x8000, 0xFFFF);
		// 16-bit samples are scaled to 8 bits, not cut to their high byte: 0x8000 becomes 0x7F and
		// 0xFF00 becomes 65280 * 255 / 65535 = 254 = 0xFE; a pixel with alpha 0 keeps its colour.
		assertEquals("FFFF7F01 800012FE 003F00FF FFFFFFFF 00000000 FF1FBF7F", hex(decode(png(3, 2, 6, 16, filter, rgba), 3, 2)));
		// Seven 2-bit samples take 2 bytes a line with 2 padding bits; gray levels 0 to 3 read as
		// 00, 55, AA and FF.
		byte[] gray = pack(7, 2, 0, 1, 2, 3, 3, 2, 1, 1, 1, 1, 0, 0, 3, 3, 2, 0, 2, 0, 2, 0, 2);
		assertEquals("FF000000 FF555555 FFAAAAAA FFFFFFFF FFFFFFFF FFAAAAAA FF555555 FF555555 FF555555 FF555555 FF000000 FF000000 FFFFFFFF FFFFFFFF "
				+ "FFAAAAAA FF000000 FFAAAAAA FF000000 FFAAAAAA FF000000 FFAAAAAA", hex(decode(png(7, 3, 0, 2, filter, gray), 7, 3)));
	}

	/**
	 * Writes one 32-bit image with alpha and one of single bits through ImageIO and compares every
	 * pixel with the source; the sizes include ones smaller than an Adam7 block, where some passes
	 * are empty, and widths that are not multiples of 8.
	 */
	@ParameterizedTest(name = "{0}x{1}")
	@CsvSource({ "1,1", "3,2", "5,5", "9,7", "10,3", "2,9", "1,6", "17,11" })
	void interlacedPassesPlaceEveryPixel(int width, int height) throws IOException {
		BufferedImage argb = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		BufferedImage bits = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY);
		for (int i = 0; i < width * height; i++) {
			// The int product wraps, so colour and alpha vary across all four bytes.
			argb.setRGB(i % width, i / width, i * 0x0F1E2D3C + 0x40000000);
			bits.getRaster().setSample(i % width, i / width, 0, i * 7 % 3 & 1);
		}
		for (BufferedImage image : new BufferedImage[] { argb, bits }) {
			ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
			ImageWriteParam param = writer.getDefaultWriteParam();
			param.setProgressiveMode(ImageWriteParam.MODE_DEFAULT);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (MemoryCacheImageOutputStream stream = new MemoryCacheImageOutputStream(out)) {
				writer.setOutput(stream);
				writer.write(null, new IIOImage(image, null, null), param);
			}
			byte[] png = out.toByteArray();
			// Offset 28 is the IHDR interlace byte: 8 signature bytes, 8 of chunk length and type,
			// 8 of width and height, then depth, colour type, compression and filter; 1 means
			// Adam7.
			assertEquals(1, png[28], "interlaced");
			assertEquals(hex(image.getRGB(0, 0, width, height, null, 0, width)), hex(decode(png, width, height)));
		}
	}

	@Test
	void everyColourTypeAndDepthWithItsTransparency() throws IOException {
		assertEquals("FF000000 FFFFFFFF FFFFFFFF FF000000", hex(decode(png(4, 1, 0, 1, 0, pack(4, 1, 0, 1, 1, 0)), 4, 1)));
		// 4-bit gray is scaled by 17: 4 becomes 0x44 and 8 becomes 0x88.
		assertEquals("FF000000 FF444444 FF888888 FFFFFFFF", hex(decode(png(4, 1, 0, 4, 0, pack(4, 4, 0, 4, 8, 15)), 4, 1)));
		// For gray, tRNS holds one 16-bit key, so only the sample 0x33 turns transparent, with
		// alpha 0 and its colour kept.
		assertEquals("FF323232 00333333 FFFFFFFF", hex(decode(png(3, 1, 0, 8, 0, new byte[] { 0x32, 0x33, -1 }, chunk("tRNS", new byte[] { 0, 0x33 })), 3, 1)));
		assertEquals("FF7F7F7F 00FFFFFF", hex(decode(png(2, 1, 0, 16, 0, pack(2, 16, 0x8000, 0xFFFF), chunk("tRNS", new byte[] { -1, -1 })), 2, 1)));
		// An RGB key is three 16-bit values; the pixels differ only in blue, 0x33 against 0x34,
		// and only the matching one loses its alpha.
		assertEquals("FF112233 00112234", hex(decode(png(2, 1, 2, 8, 0, new byte[] { 0x11, 0x22, 0x33, 0x11, 0x22, 0x34 },
				chunk("tRNS", new byte[] { 0, 0x11, 0, 0x22, 0, 0x34 })), 2, 1)));
		// Gray with alpha is read as gray then alpha, so 0x40, 0x80 gives 80404040.
		assertEquals("80404040 FF000000", hex(decode(png(2, 1, 4, 8, 0, new byte[] { 0x40, (byte) 0x80, 0, -1 }), 2, 1)));
		assertEquals("7F404040 FFFFFFFF", hex(decode(png(2, 1, 4, 16, 0, pack(4, 16, 0x4040, 0x8000, 0xFFFF, 0xFFFF)), 2, 1)));
		byte[] palette = chunk("PLTE", new byte[] { -1, 0, 0, 0, -1, 0, 0, 0, -1 });
		// Alphas for indexes 0 and 1 only; index 2 has no entry and stays opaque.
		byte[] alphas = chunk("tRNS", new byte[] { 0, (byte) 0x80 });
		// 2-bit indexes 1, 1, 2, 0 give half-transparent green twice, opaque blue and transparent
		// red.
		assertEquals("8000FF00 8000FF00 FF0000FF 00FF0000", hex(decode(png(4, 1, 3, 2, 0, pack(4, 2, 1, 1, 2, 0), palette, alphas), 4, 1)));
		assertEquals("FF0000FF 8000FF00 00FF0000", hex(decode(png(3, 1, 3, 8, 0, new byte[] { 2, 1, 0 }, palette, alphas), 3, 1)));
		byte[] twoColours = chunk("PLTE", new byte[] { -1, 0, 0, 0, -1, 0 });
		assertEquals("8000FF00 00FF0000", hex(decode(png(2, 1, 3, 1, 0, pack(2, 1, 1, 0), twoColours, alphas), 2, 1)));
		assertEquals("80102030 FF405060", hex(decode(png(2, 1, 6, 8, 0, new byte[] { 0x10, 0x20, 0x30, (byte) 0x80, 0x40, 0x50, 0x60, -1 }), 2, 1)));
	}

	@Test
	void refusedDataGivesTheCodesError() throws IOException {
		// One column of two RGB pixels, one line each.
		byte[] lines = { 1, 2, 3, 4, 5, 6 };
		byte[] good = png(1, 2, 2, 8, 0, lines);
		assertTrue(NSystemDisplay.loadImageFromBytes(good, 0, good.length, new int[] { -1 }) >= 0);
		// A taller header than the data holds: the IHDR chunk is written again for 3 lines.
		byte[] shortData = good.clone();
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		// Bytes 16 to 28 of the file are the 13 IHDR data bytes; byte 7 of them is the low byte of
		// the height.
		header.writeBytes(java.util.Arrays.copyOfRange(good, 16, 29));
		byte[] ihdr = header.toByteArray();
		ihdr[7] = 3;
		// The rebuilt 25-byte chunk, whose CRC matches the new height, overwrites the old one
		// after the signature, so only the height disagrees with the data.
		System.arraycopy(chunk("IHDR", ihdr), 0, shortData, 8, 25);
		// Filter type 9 is written as is; PNG defines types 0 to 4 only.
		byte[] unknownFilter = png(1, 2, 2, 8, 9, lines);
		// Colour type 2 with depth 4 is not a combination PNG allows; RGB takes 8 or 16.
		byte[] badDepth = png(1, 2, 2, 4, 0, lines);
		// Drops the last 12 bytes, which are the whole empty IEND chunk.
		byte[] noEnd = java.util.Arrays.copyOf(good, good.length - 12);
		// a palette after its transparency, read after another palette image
		byte[] twoColours = chunk("PLTE", new byte[] { -1, 0, 0, 0, -1, 0 });
		byte[] alphas = chunk("tRNS", new byte[] { 0, (byte) 0x80 });
		// A palette image is decoded first, so the image with tRNS ahead of PLTE comes after
		// palette data was already read and must still be refused.
		decode(png(2, 1, 3, 1, 0, pack(2, 1, 1, 0), twoColours, alphas), 2, 1);
		byte[] alphasFirst = png(2, 1, 3, 1, 0, pack(2, 1, 1, 0), alphas, twoColours);
		// image data that asks for a preset dictionary
		java.util.zip.Deflater deflater = new java.util.zip.Deflater();
		// A dictionary makes the zlib header ask for a preset dictionary, which PNG image data
		// must not use.
		deflater.setDictionary(new byte[] { 1, 2, 3 });
		deflater.setInput(new byte[] { 0, 1, 2, 3, 0, 4, 5, 6 });
		deflater.finish();
		// deflate returns how many of the 64 bytes it filled, and only those go into IDAT.
		byte[] zlib = new byte[64];
		ByteArrayOutputStream withDictionary = new ByteArrayOutputStream();
		// The first 33 bytes are the signature and the IHDR chunk of the good file.
		withDictionary.writeBytes(java.util.Arrays.copyOf(good, 33));
		withDictionary.writeBytes(chunk("IDAT", java.util.Arrays.copyOf(zlib, deflater.deflate(zlib))));
		withDictionary.writeBytes(chunk("IEND", new byte[0]));
		for (byte[] png : new byte[][] { shortData, unknownFilter, badDepth, noEnd, alphasFirst, withDictionary.toByteArray() }) {
			// Each case runs under a 10-second limit, so a decoder that loops on bad data fails
			// the test instead of hanging it.
			assertEquals(-3, assertTimeoutPreemptively(java.time.Duration.ofSeconds(10),
					() -> NSystemDisplay.loadImageFromBytes(png, 0, png.length, new int[] { -1 })));
		}
	}
}
