/*
 * Exercises the image natives against the simulated display. Images are loaded from PNG, BMP and
 * raw generator files by path, from byte arrays and from streams, and checked pixel by pixel with
 * readPixel. They are then drawn into context 0 by region, transform, scale, rotation and
 * deformation. Results are read back with readPixel or getARGB, or from the PNG that flushScreen
 * writes to the file named by frontpanel.display.png. The setup points hil.resources at a
 * temporary folder where tests write the files they load, lists the raw images allowed as static,
 * and builds the decoders again. Error cases expect -1 when no decoder applies, -3 for bad data,
 * -4 for an unknown or unlisted path and -5 when no offscreen slot is free.
 */
package com.fenreren.microbsp.microui.natives;

import static com.fenreren.microbsp.microui.natives.NSystemDisplay.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.pelreRix.selroTra.bosStackC.ImageDecoders;

/**
 * Images, offscreens and flying images through the display natives, in the application side's
 * forms: loaded from a resource path, from bytes and from a stream, drawn, read and converted.
 */
class NSystemDisplayImagesTest {

	static final int WHITE = 0xFFFFFFFF;
	/**
	 * Context 0 is the one initAndGetNextGraphicsContextId(0) started.
	 */
	static final int gc = 0;
	static Path resources;
	static File screen;

	@BeforeAll
	static void start() throws IOException {
		System.setProperty("arch.endianness", "little");
		System.setProperty("com.fenreren.microbsp.microui.image.decoder.png", "true");
		System.setProperty("com.fenreren.microbsp.microui.image.decoder.bmpm", "true");
		System.setProperty("com.fenreren.microbsp.microui.io.display.layout", "true");
		resources = Files.createTempDirectory("images");
		System.setProperty("hil.resources", resources.toString());
		// Only these raw files may be loaded as static images; the unlisted one gives -4.
		System.setProperty("frontpanel.images.static.list", "/rgb565.png_raw;/argb.png_raw;/a4.png_raw");
		screen = File.createTempFile("screen", ".png");
		System.setProperty("frontpanel.display.png", screen.getPath());
		initAndGetNextGraphicsContextId(0);
		// The decoders are chosen on the first start; another test class may have started first.
		ImageDecoders.decoders = null;
		ImageDecoders.initDecoders();
	}

	@BeforeEach
	void clear() {
		// The clip is reset too, because some tests narrow it.
		setClipRect(gc, 0, 0, getWidth(gc), getHeight(gc));
		setAvailableColor(gc, WHITE);
		drawRect(gc, 0, 0, getWidth(gc), getHeight(gc), 1);
	}

	/** A 6x4 image: opaque on the left half, alpha 0x80 on the right. */
	static BufferedImage argbImage() {
		BufferedImage image = new BufferedImage(6, 4, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 4; y++) {
			for (int x = 0; x < 6; x++) {
				// For example, x 4 and y 2 give 0x80 << 24 | 160 << 16 | 120 << 8 | 0x30 =
				// 0x80A07830.
				image.setRGB(x, y, (x < 3 ? 0xFF : 0x80) << 24 | (x * 40) << 16 | (y * 60) << 8 | 0x30);
			}
		}
		return image;
	}

	static byte[] encode(BufferedImage image, String type) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, type, out);
		return out.toByteArray();
	}

	static int load(byte[] bytes, int[] format) {
		return loadImageFromBytes(bytes, 0, bytes.length, format);
	}

	static int load(String path, boolean dynamic, int[] format) {
		byte[] name = path.getBytes();
		return loadImageFromPath(name, name.length, dynamic, false, format);
	}

	/** A raw image as the image generator writes it, little-endian: the 8-byte header, then data. */
	static byte[] raw(int width, int height, int format, int... data) {
		byte[] raw = new byte[8 + data.length];
		// Width and height are written low byte first, as 16-bit values.
		raw[0] = (byte) width;
		raw[1] = (byte) (width >> 8);
		raw[2] = (byte) height;
		raw[3] = (byte) (height >> 8);
		raw[4] = (byte) format;
		// Byte 5 holds the flags, set to 1 here; the A4 case overwrites it.
		raw[5] = 1;
		for (int i = 0; i < data.length; i++) {
			raw[8 + i] = (byte) data[i];
		}
		return raw;
	}

	static void assertPixels(BufferedImage expected, int image) {
		assertEquals(expected.getWidth(), getWidth(image));
		assertEquals(expected.getHeight(), getHeight(image));
		for (int y = 0; y < expected.getHeight(); y++) {
			for (int x = 0; x < expected.getWidth(); x++) {
				// The comparison is exact, so the loaded image must keep every channel of the
				// source.
				assertEquals(expected.getRGB(x, y), readPixel(image, x, y), x + "," + y);
			}
		}
	}

	@Test
	void loadsPngBmpAndRawImagesFromPathsBytesAndStreams() throws IOException {
		BufferedImage argb = argbImage();
		int[] format = { -1 };
		int png = load(encode(argb, "png"), format);
		// The load writes the decoded format into format[0]: 2 for the ARGB PNG.
		assertEquals(2, format[0]);
		assertPixels(argb, png);

		// A palette with transparency (tRNS), from a resource path.
		java.awt.image.IndexColorModel palette = new java.awt.image.IndexColorModel(2, 3, new byte[] { 0, (byte) 255, 0 },
				new byte[] { 0, 0, (byte) 255 }, new byte[] { (byte) 255, 0, 0 }, new byte[] { (byte) 255, (byte) 255, 0 });
		// Two bits per pixel: index 0 is opaque blue, 1 is opaque red and 2 is green with alpha 0,
		// so exact comparison also checks the transparency.
		BufferedImage indexed = new BufferedImage(5, 3, BufferedImage.TYPE_BYTE_BINARY, palette);
		for (int i = 0; i < 15; i++) {
			indexed.getRaster().setSample(i % 5, i / 5, 0, i % 3);
		}
		Files.write(resources.resolve("palette.png"), encode(indexed, "png"));
		assertPixels(indexed, load("/palette.png", true, new int[] { -1 }));

		// A 1-bit BMP is decoded in RGB565 (format 4): white is 0xF8FCF8 there.
		BufferedImage bits = new BufferedImage(37, 3, BufferedImage.TYPE_BYTE_BINARY);
		// Column 36 is the 37th bit, in the second word of the row, so it checks the row padding.
		bits.getRaster().setSample(36, 0, 0, 1);
		bits.getRaster().setSample(0, 2, 0, 1);
		format[0] = -1;
		int bmp = load(encode(bits, "bmp"), format);
		assertEquals(4, format[0]);
		assertEquals(37, getWidth(bmp));
		assertEquals(0xFFF8FCF8, readPixel(bmp, 36, 0));
		assertEquals(0xFFF8FCF8, readPixel(bmp, 0, 2));
		assertEquals(0xFF000000, readPixel(bmp, 1, 2));

		// Static raw images of the generator, listed in frontpanel.images.static.list.
		Files.write(resources.resolve("rgb565.png_raw"), raw(2, 1, 4, 0x00, 0xF8, 0xE0, 0x07));
		// Format 2 stores each pixel as bytes B, G, R, A: 0x30, 0x20, 0x10, 0x80 reads as
		// 0x80102030.
		Files.write(resources.resolve("argb.png_raw"), raw(1, 2, 2, 0x30, 0x20, 0x10, 0x80, 1, 2, 3, 0xFF));
		format[0] = -1;
		int rgb565 = load("/rgb565.png_raw", false, format);
		assertEquals(4, format[0]);
		assertEquals(2, getWidth(rgb565));
		assertEquals(0xFFF80000, readPixel(rgb565, 0, 0));
		assertEquals(0xFF00FC00, readPixel(rgb565, 1, 0));
		format[0] = -1;
		int raw = load("/argb.png_raw", false, format);
		assertEquals(2, format[0]);
		assertEquals(2, getHeight(raw));
		assertEquals(0x80102030, readPixel(raw, 0, 0));
		assertEquals(0xFF030201, readPixel(raw, 0, 1));
		// A4 lines padded to 4 pixels, the header recording one pixel of padding (flags bits 5-7):
		// alphas 1, 2, 0 and 0, 15, 0, low nibble first.
		byte[] a4 = raw(4, 2, 7, 0x21, 0x00, 0xF0, 0x00);
		// 0x21 keeps flag 1 and sets bits 5 to 7 to 1, the one pixel of padding.
		a4[5] = 0x21;
		Files.write(resources.resolve("a4.png_raw"), a4);
		int alpha = load("/a4.png_raw", false, new int[] { -1 });
		// The stored width of 4 less one padding pixel gives 3.
		assertEquals(3, getWidth(alpha));
		assertEquals(2, getHeight(alpha));
		// An alpha-only image is drawn in the current colour.
		setAvailableColor(gc, 0xFF0000FF);
		drawRegion(alpha, 0, 0, 3, 2, gc, 0, 0, 255, true);
		// Alpha 1 of 15 in blue over white leaves red and green at 255 × 14 / 15 = 238 = 0xEE.
		assertEquals(0xFFEEEEFF, readPixel(gc, 0, 0));
		assertEquals(0xFF0000FF, readPixel(gc, 1, 1));
		assertEquals(WHITE, readPixel(gc, 0, 1));

		byte[] bytes = encode(argb, "png");
		// The stream is read for the given length and decodes to the same pixels as the bytes.
		assertPixels(argb, loadImageFromMIS(new ByteArrayInputStream(bytes), bytes.length, format));
	}

	@Test
	void aReusedArrayIsReadAnew() throws IOException {
		// Both loads use the same array; the second must read the new content and report the
		// height of 9.
		byte[] first = encode(new BufferedImage(7, 5, BufferedImage.TYPE_INT_ARGB), "png");
		byte[] second = encode(new BufferedImage(3, 9, BufferedImage.TYPE_INT_ARGB), "png");
		byte[] bytes = new byte[first.length + second.length];
		System.arraycopy(first, 0, bytes, 0, first.length);
		assertEquals(7, getWidth(loadImageFromBytes(bytes, 0, first.length, new int[] { -1 })));
		System.arraycopy(second, 0, bytes, 0, second.length);
		assertEquals(9, getHeight(loadImageFromBytes(bytes, 0, second.length, new int[] { -1 })));
	}

	@Test
	void unknownUnlistedCorruptAndTooManyImagesGiveTheirCodes() throws IOException {
		assertEquals(-4, load("/no/such.png", true, new int[] { -1 }));
		Files.write(resources.resolve("unlisted.png_raw"), raw(1, 1, 4, 0, 0));
		assertEquals(-4, load("/unlisted.png_raw", false, new int[] { -1 }));
		byte[] png = encode(argbImage(), "png");
		assertEquals(-1, load(new byte[40], new int[] { -1 }), "no decoder takes the data");
		byte[] corrupt = png.clone();
		corrupt[40] ^= 0x55;
		assertEquals(-3, load(corrupt, new int[] { -1 }), "a chunk's CRC fails");
		// The stream holds only 10 of the PNG's bytes, so decoding fails with -3.
		assertEquals(-3, loadImageFromMIS(new ByteArrayInputStream(png, 0, 10), png.length, new int[] { -1 }));
		// With a limit of offscreens, opening fails once every slot is taken.
		System.setProperty("com.fenreren.microbsp.microui.io.display.nbOffscreens.0", "1");
		java.util.List<Integer> opened = new java.util.ArrayList<>();
		try {
			int id;
			// The 100-id bound stops the loop even if opening never fails.
			while ((id = openOffScreen(2, 2, 2)) >= 0 && opened.size() < 100) {
				opened.add(id);
			}
			assertEquals(-5, id);
			// Loading a PNG also needs a free offscreen slot, so it fails with -5 too.
			assertEquals(-5, load(png, new int[] { -1 }));
		} finally {
			System.clearProperty("com.fenreren.microbsp.microui.io.display.nbOffscreens.0");
			// Closing every opened id frees the slots for the other tests.
			opened.forEach(NSystemDisplay::closeOffScreen);
		}
	}

	@Test
	void drawsImagesScaledRotatedAndBlended() {
		int image = load(encodeQuietly(argbImage()), new int[] { -1 });
		drawRegion(image, 0, 0, 6, 4, gc, 10, 20, 255, true);
		// Drawn at (10, 20), source (2, 3) lands on (12, 23).
		assertEquals(readPixel(image, 2, 3), readPixel(gc, 12, 23));
		// The half-transparent right half is blended over white.
		assertEquals(0xFFE37F97, readPixel(gc, 15, 20));
		// Only a 2x2 region is drawn, so (32, 20) is just past it and stays white.
		drawRegion(image, 1, 1, 2, 2, gc, 30, 20, 255, true);
		assertEquals(readPixel(image, 1, 1), readPixel(gc, 30, 20));
		assertEquals(WHITE, readPixel(gc, 32, 20));
		// Mirrored (transform 3), scaled by 2, rotated by 90 degrees about the top-left corner.
		drawImageWithTransformation(image, gc, 0, 0, 3, 4, 40, 20, 3, 255, true);
		assertEquals(readPixel(image, 0, 1), readPixel(gc, 42, 21));
		// At a scale of 2, source (1, 2) covers x 12..13 and y 44..45, and source (2, 3) covers x
		// 14..15 and y 46..47.
		drawScaledImage(image, gc, 10, 40, 2.0F, 255, false);
		assertEquals(readPixel(image, 1, 2), readPixel(gc, 13, 45));
		assertEquals(readPixel(image, 2, 3), readPixel(gc, 14, 46));
		drawImageWithRotation(image, 50, 40, gc, 50, 40, 90, 255, true, false, false);
		assertEquals(readPixel(image, 2, 0), readPixel(gc, 50, 38));
		// This draw differs from the one above only in its first boolean, and is compared within a
		// few levels per channel.
		drawImageWithRotation(image, 70, 40, gc, 70, 40, 90, 255, false, false, false);
		assertNear(readPixel(image, 1, 1), readPixel(gc, 71, 39));
		// The quad's corners are given clockwise from the top left, so (80, 40) shows source (0,
		// 0).
		drawDeformedImage(image, gc, new int[] { 80, 40, 91, 40, 91, 47, 80, 47 });
		assertEquals(readPixel(image, 0, 0), readPixel(gc, 80, 40));

		// drawARGB keeps the pixels' alpha; getARGB reads what is drawn.
		int[] argb = { 0x80FF0000, 0xFF0000FF, 0, 0 };
		// The 2x2 block is drawn at (10, 60) with a stride of 2. The third pixel has alpha 0, so
		// it leaves white.
		drawARGB(gc, argb, 0, 2, 10, 60, 2, 2);
		int[] back = new int[4];
		getARGB(gc, back, 0, 2, 10, 60, 2, 2);
		// Red at alpha 0x80 over white keeps red at 255 and brings green and blue to 127 (0x7F).
		assertEquals(0xFFFF7F7F, back[0], Integer.toHexString(back[0]));
		assertEquals(0xFF0000FF, back[1]);
		assertEquals(WHITE, back[2]);

		// Converts the 3x2 region at (1, 1) to format 4. Copy pixel (1, 1) is source (2, 2), which
		// is opaque, and the mask keeps only the bits RGB565 holds.
		int copy = convertImage(image, 1, 1, 3, 2, 4);
		assertEquals(3, getWidth(copy));
		assertEquals(readPixel(image, 2, 2) & 0xFFF8FCF8, readPixel(copy, 1, 1));
		assertTrue(isTransparent(image));
		assertFalse(isTransparent(copy));

		// Placed at (5, 3), the copy overlaps the last pixel of the 6x4 image; at (6, 0) it lies
		// just past the image's right edge.
		assertTrue(collidesWith(image, 0, 0, 6, 4, copy, 5, 3, 0, 0, 3, 2, 0));
		assertFalse(collidesWith(image, 0, 0, 6, 4, copy, 6, 0, 0, 0, 3, 2, 0));
	}

	@Test
	void clippedAndMirroredDrawsTakeTheRightSourcePixels() {
		// ARGB pixels starting left of and above the clip: the pixel at (11, 61) is the last one
		setClipRect(gc, 11, 61, 50, 30);
		// With a stride of 2 at (10, 60) and the clip from (11, 61), only the fourth pixel, black,
		// falls inside.
		drawARGB(gc, new int[] { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFF000000 }, 0, 2, 10, 60, 2, 2);
		assertEquals(0xFF000000, readPixel(gc, 11, 61));
		clear();
		// mirrored by 3: the right source pixel covers x 10..12, the left one 13..15
		BufferedImage two = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
		two.setRGB(0, 0, 0xFF0000);
		two.setRGB(1, 0, 0x0000FF);
		int image = load(encodeQuietly(two), new int[] { -1 });
		// At a scale of 3 each source pixel covers three columns, and the last argument mirrors
		// the image.
		drawScaledImage(image, gc, 10, 40, 3.0F, 255, true);
		assertEquals(readPixel(image, 1, 0), readPixel(gc, 10, 40));
		assertEquals(readPixel(image, 0, 0), readPixel(gc, 15, 40));
		assertEquals(WHITE, readPixel(gc, 9, 40));
	}

	/** Bilinear sampling may move each channel by a few levels. */
	static void assertNear(int expected, int actual) {
		for (int shift = 0; shift < 32; shift += 8) {
			assertEquals(expected >> shift & 0xFF, actual >> shift & 0xFF, 4, Integer.toHexString(actual));
		}
	}

	static byte[] encodeQuietly(BufferedImage image) {
		try {
			return encode(image, "png");
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	void offscreensAreDrawnIntoAndFlyingImagesMoveOverTheScreen() throws IOException {
		// Context 0 is the display, so an offscreen id is expected above 0.
		int offscreen = openOffScreen(8, 6, 2);
		assertTrue(offscreen > 0);
		setAvailableColor(offscreen, 0xFF0000FF);
		drawRect(offscreen, 0, 0, 8, 6, 1);
		setAvailableColor(offscreen, 0xFFFF0000);
		drawRect(offscreen, 2, 2, 2, 2, 1);
		drawRegion(offscreen, 0, 0, 8, 6, gc, 20, 10, 255, true);
		flushScreen(gc);
		// flushScreen writes the screen to the PNG file named in the setup, which is read back
		// here.
		BufferedImage shown = ImageIO.read(screen);
		assertEquals(0xFF0000FF, shown.getRGB(20, 10));
		// The red 2x2 square at (2, 2) of the offscreen lands on 22..23, 12..13.
		assertEquals(0xFFFF0000, shown.getRGB(23, 13));
		// A link is a second context on the same image; closing it leaves the image.
		int link = linkOffscreen(offscreen, true);
		setAvailableColor(link, 0xFF00FF00);
		drawRect(link, 0, 0, 1, 1, 1);
		closeOffScreen(link);
		assertEquals(0xFF00FF00, readPixel(offscreen, 0, 0));
		closeOffScreen(offscreen);

		int image = load(encodeQuietly(argbImage()), new int[] { -1 });
		int buffer = openOffScreen(6, 4, 2);
		// A non-negative result means the flying image opened, with the offscreen as its buffer.
		assertTrue(openFlyingImage(buffer, image, 0) >= 0);
		// Moving or showing the flying image is done between changeBackground(gc, true) and
		// changeBackground(gc, false).
		changeBackground(gc, true);
		setFlyingImagePosition(buffer, 40, 30);
		showFlyingImage(buffer, true);
		changeBackground(gc, false);
		assertTrue(isShownFlyingImage(buffer));
		// It lies above the drawings, on the screen only; drawing under it keeps it above, and
		// moving it gives back what it covered.
		setAvailableColor(gc, 0xFF00FF00);
		drawRect(gc, 38, 28, 4, 4, 1);
		flushScreen(gc);
		shown = ImageIO.read(screen);
		// At (40, 30), screen pixel (41, 31) shows image pixel (1, 1), while context 0 itself
		// still holds the green drawn there.
		assertEquals(readPixel(image, 1, 1), shown.getRGB(41, 31));
		// (39, 29) is outside the flying image, so the green drawing shows.
		assertEquals(0xFF00FF00, shown.getRGB(39, 29));
		assertEquals(0xFF00FF00, readPixel(gc, 41, 31));
		changeBackground(gc, true);
		setFlyingImagePosition(buffer, 60, 30);
		changeBackground(gc, false);
		flushScreen(gc);
		shown = ImageIO.read(screen);
		// After the move to (60, 30), the green it covered at (41, 31) shows again.
		assertEquals(0xFF00FF00, shown.getRGB(41, 31));
		assertEquals(readPixel(image, 0, 0), shown.getRGB(60, 30));
		changeBackground(gc, true);
		showFlyingImage(buffer, false);
		changeBackground(gc, false);
		assertFalse(isShownFlyingImage(buffer));
		flushScreen(gc);
		// Once hidden, the flying image leaves the white background at (60, 30).
		assertEquals(WHITE, ImageIO.read(screen).getRGB(60, 30));
		closeFlyingImage(buffer);
	}
}
