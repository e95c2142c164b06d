/*
 * Creates and reads images from resource paths, streams, byte arrays, new mutable images, crops,
 * format conversions and ARGB arrays. For paths, a raw image comes before a PNG of the same name,
 * and a cache keyed by path and format returns the same image when a path is asked for again.
 * start writes the files through UiStart before any test loads them. The pixel values checked come
 * from decoded.png, a 5 x 3 PNG, and from the colours drawn here.
 */
package ej.microui.display;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fenreren.vm.support.io.MemoryInputStream;

import ej.microui.display.Image.OutputFormat;

/**
 * Images: from paths, streams and bytes; kept by path; mutable; cropped and converted; read.
 */
class ImageTest {

	@BeforeAll
	static void start() throws Exception {
		UiStart.start();
		UiStart.write("img/decoded.png", UiStart.png(5, 3));
		// the generator's raw image (RGB565, 2 x 1) beside a PNG of the same path
		UiStart.write("img/raw.png_raw", new byte[] { 2, 0, 1, 0, 4, 1, 0, 0, 0, (byte) 0xF8, (byte) 0xE0, 0x07 });
		UiStart.write("img/raw.png", UiStart.png(5, 3));
	}

	@Test
	void pathsGiveTheRawImageFirstThenTheDecodedFileElseIOException() throws IOException {
		Image raw = Image.createImage("/img/raw.png");
		assertEquals(2, raw.getWidth());
		assertEquals(0xFFF80000, raw.readPixel(0, 0));
		// Format 4 is also what the RGB565 conversion below gives.
		assertEquals(4, raw.format);
		// Spaces around a path are ignored.
		Image decoded = Image.createImage(" /img/decoded.png ");
		assertEquals(5, decoded.getWidth());
		assertEquals(3, decoded.getHeight());
		assertFalse(decoded.isMutable());
		assertThrows(IOException.class, () -> Image.createImage("/img/none.png"));
		// A path must start with a slash, and a blank one is refused.
		assertThrows(IOException.class, () -> Image.createImage("img/decoded.png"));
		assertThrows(IOException.class, () -> Image.createImage(" "));
		// A 301-character path gives ImageCreationException rather than IOException.
		assertThrows(ImageCreationException.class, () -> Image.createImage("/" + "a".repeat(300)));
	}

	@Test
	void imagesOnlyInTheExternalResourcesAreLoaded() throws IOException {
		UiStart.write("external/img/external.png_raw", new byte[] { 1, 0, 1, 0, 4, 1, 0, 0, 0, (byte) 0xF8 });
		UiStart.write("external/img/external2.png", UiStart.png(5, 3));
		// Files under external are found by the same /img path, both raw and PNG.
		assertEquals(0xFFF80000, Image.createImage("/img/external.png").readPixel(0, 0));
		assertEquals(0x80A05030, Image.createImage("/img/external2.png").readPixel(4, 2));
	}

	@Test
	void aPathLoadedTwiceGivesTheCachedImageOfItsFormat() throws IOException {
		Image image = Image.createImage("/img/decoded.png");
		assertSame(image, Image.createImage("/img/decoded.png"));
		// the default format of a PNG is ARGB8888: asking for it, or for the default, is one entry
		assertSame(image, Image.createImage("/img/decoded.png", OutputFormat.ARGB8888));
		assertSame(image, Image.createImage("/img/decoded.png", null));
		// Another format is a separate cache entry, and asking for it again returns that entry.
		Image other = Image.createImage("/img/decoded.png", OutputFormat.RGB565);
		assertNotSame(image, other);
		assertSame(other, Image.createImage("/img/decoded.png", OutputFormat.RGB565));
		assertSame(image, Image.createImage("/img/decoded.png"));
		// the key matches a default request from either side
		ImagePathIdentifier stored = new ImagePathIdentifier("/a", 2);
		// Equality holds in both directions only while the stored key is marked as the default
		// format; a different path never matches.
		stored.isDefaultFormat = true;
		ImagePathIdentifier request = new ImagePathIdentifier("/a", Image.DEFAULT_FORMAT);
		assertTrue(request.equals(stored) && stored.equals(request));
		stored.isDefaultFormat = false;
		assertFalse(request.equals(stored) || stored.equals(request));
		assertFalse(new ImagePathIdentifier("/b", 2).equals(new ImagePathIdentifier("/a", 2)));
	}

	@Test
	void streamsAndBytesAreDecoded() throws IOException {
		byte[] png = UiStart.png(5, 3);
		// a byte array stream is decoded from its position and skipped past the image
		byte[] bytes = new byte[png.length + 7];
		System.arraycopy(png, 0, bytes, 3, png.length);
		ByteArrayInputStream in = new ByteArrayInputStream(bytes);
		in.skip(3);
		assertEquals(5, Image.createImage(in, png.length).getWidth());
		// Reading png.length bytes from offset 3 of png.length + 7 bytes leaves 4.
		assertEquals(4, in.available());
		assertEquals(3, Image.createImage(new MemoryInputStream(png), png.length).getHeight());
		// another stream is read fully, then closed
		boolean[] closed = { false };
		FilterInputStream other = new FilterInputStream(new ByteArrayInputStream(png)) {
			@Override
			public void close() throws IOException {
				closed[0] = true;
			}
		};
		// A stream of another kind is closed after reading, as the overridden close records.
		assertEquals(5, Image.createImage(other, png.length, OutputFormat.ARGB8888).getWidth());
		assertTrue(closed[0]);
		// data no decoder takes, and corrupt data
		assertThrows(ImageCreationException.class, () -> Image.createImage(new ByteArrayInputStream(new byte[40]), 40));
		byte[] corrupt = png.clone();
		// Offset 40 lies past the 33 bytes of signature and IHDR that open any PNG, so the data is
		// still taken as PNG but fails to decode.
		corrupt[40] ^= 0x55;
		assertThrows(IllegalArgumentException.class, () -> Image.createImage(new ByteArrayInputStream(corrupt), corrupt.length));
	}

	@Test
	void aMutableImageIsWhiteAndDrawnIntoThroughItsContext() throws IOException {
		Image image = Image.createImage(8, 6);
		assertTrue(image.isMutable());
		// A new mutable image starts white.
		assertEquals(0xFFFFFFFF, image.readPixel(7, 5));
		GraphicsContext g = image.getGraphicsContext();
		g.setColor(0x00FF00);
		g.translate(2, 2);
		// After translate 2, 2 the fill covers rows 2 and 3 from column 2 to the image's right
		// edge, so 7, 3 turns green and 1, 2 stays white.
		g.fillRect(0, 0, 20, 2);
		assertEquals(0xFF00FF00, image.readPixel(7, 3));
		assertEquals(0xFFFFFFFF, image.readPixel(1, 2));
		// each context starts afresh
		assertEquals(0, image.getGraphicsContext().getClipX());
		// Only mutable images give a graphics context, and a zero width is refused.
		assertThrows(IllegalArgumentException.class, () -> Image.createImage("/img/decoded.png").getGraphicsContext());
		assertThrows(IllegalArgumentException.class, () -> Image.createImage(0, 6));
	}

	@Test
	void imagesAreCroppedAndConverted() throws IOException {
		Image mutable = Image.createImage(8, 6);
		GraphicsContext g = mutable.getGraphicsContext();
		g.setColor(0x0000FF);
		g.fillRect(3, 2, 2, 2);
		// The crop's 1, 1 is the source's 4, 3 inside the blue square; its 2, 2 is 5, 4 outside
		// it.
		Image crop = Image.createImage(mutable, 3, 2, 3, 3);
		assertFalse(crop.isMutable());
		assertEquals(3, crop.getWidth());
		assertEquals(0xFF0000FF, crop.readPixel(1, 1));
		assertEquals(0xFFFFFFFF, crop.readPixel(2, 2));
		// a mutable image is always copied; an unchanged immutable one is itself
		assertNotSame(mutable, Image.createImage(mutable, 0, 0, 8, 6));
		assertSame(crop, Image.createImage(crop, 0, 0, 3, 3));
		assertSame(crop, Image.createImage(crop, null));
		Image decoded = Image.createImage("/img/decoded.png");
		assertTrue(decoded.isTransparent());
		Image converted = Image.createImage(decoded, OutputFormat.RGB565);
		assertEquals(4, converted.format);
		assertFalse(converted.isTransparent());
		// RGB565 keeps 5, 6 and 5 bits of red, green and blue, hence the mask 0xFFF8FCF8 on the
		// opaque pixel.
		assertEquals(decoded.readPixel(2, 1) & 0xFFF8FCF8, converted.readPixel(2, 1));
		// regions outside the source
		assertThrows(IllegalArgumentException.class, () -> Image.createImage(crop, 1, 0, 3, 3));
		assertThrows(IllegalArgumentException.class, () -> Image.createImage(crop, -1, 0, 2, 2));
		assertThrows(IllegalArgumentException.class, () -> Image.createImage(crop, 0, 0, 0, 2));
	}

	@Test
	void anImageIsMadeFromArgbPixelsOpaqueUnlessAlphaIsProcessed() {
		int[] argb = { 7, 0xFF123456, 0x00FF0000, 0x40000000 };
		// Offset 1 and scan length 2 take argb[1] and argb[3] as a 1 x 2 column; without alpha
		// processing 0x40000000 reads back as opaque black, and the source array is left
		// unchanged.
		Image opaque = Image.createImage(argb, 1, 2, 1, 2, false);
		int[] read = new int[2];
		opaque.getARGB(read, 0, 1, 0, 0, 1, 2);
		assertArrayEquals(new int[] { 0xFF123456, 0xFF000000 }, read);
		assertEquals(0x00FF0000, argb[2]);
		// with alpha, the pixels are drawn with it on the new image's white
		Image drawn = Image.createImage(argb, 1, 2, 2, 1, OutputFormat.RGB565, true);
		assertEquals(4, drawn.format);
		drawn.getARGB(read, 0, 2, 0, 0, 2, 1);
		assertArrayEquals(new int[] { 0xFF103450, 0xFFF8FCF8 }, read);
	}

	@Test
	void pixelsAreReadOneByOneOrByArea() throws IOException {
		Image image = Image.createImage("/img/decoded.png");
		// column x: red 40 x, row y: green 40 y; the last column has alpha 0x80
		assertEquals(0xFF502830, image.readPixel(2, 1));
		assertEquals(0x80A05030, image.readPixel(4, 2));
		int[] argb = new int[7];
		// Offset 1 and scan length 3 put the 2 x 2 area from 3, 1 into entries 1, 2 and 4, 5,
		// leaving 0, 3 and 6 at 0; pixel 3, 1 has red 40 * 3 = 0x78 and green 0x28.
		image.getARGB(argb, 1, 3, 3, 1, 2, 2);
		assertArrayEquals(new int[] { 0, 0xFF782830, 0x80A02830, 0, 0xFF785030, 0x80A05030, 0 }, argb);
	}
}
