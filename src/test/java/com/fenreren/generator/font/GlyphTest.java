/*
 * Writes an 8 x 3 PNG with three ink pixels and builds a glyph from it at 1, 2, 4 and 8 bpp. Each
 * time it checks the kept width, the ink bounding box and the packed bits, then checks that glyphs
 * order by character code.
 */
package com.fenreren.generator.font;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HexFormat;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.stream.MemoryCacheImageInputStream;

import org.junit.jupiter.api.Test;

class GlyphTest {

	@Test
	void packsTheInkBoxAt1To8Bpp() throws Exception {
		// 8x3 white image, ink at (2,1) black, (3,1) grey 0x80, (5,2) grey 0xC0
		BufferedImage image = new BufferedImage(8, 3, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 24; i++) {
			image.setRGB(i % 8, i / 8, 0xFFFFFF);
		}
		image.setRGB(2, 1, 0);
		image.setRGB(3, 1, 0x808080);
		image.setRGB(5, 2, 0xC0C0C0);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);

		// The array is indexed by bpp - 1. At 8 bpp each of the 4 x 2 box pixels is one byte, 0xFF
		// minus its grey: black gives ff, 0x80 gives 7f, and 0xC0 in the box's last cell gives 3f.
		String[] expected = { "0100", "0740", null, "7f000040", null, null, null, "ff7f00000000003f" };
		for (int bpp : new int[] { 1, 2, 4, 8 }) {
			Glyph glyph = new Glyph('A', new MemoryCacheImageInputStream(new ByteArrayInputStream(png.toByteArray())), bpp);
			assertEquals(8, glyph.width);
			assertEquals(new Rectangle(2, 1, 4, 2), glyph.bounds);
			assertEquals(expected[bpp - 1], HexFormat.of().formatHex(glyph.getBits()), "bpp " + bpp);
		}
		// glyphs are ordered by code, a glyph and one of the same code being equal
		Glyph a = new Glyph('A', new MemoryCacheImageInputStream(new ByteArrayInputStream(png.toByteArray())), 1);
		Glyph b = new Glyph('B', new MemoryCacheImageInputStream(new ByteArrayInputStream(png.toByteArray())), 1);
		// compareTo gives exactly 0, -1 and 1 here, not merely their signs.
		assertEquals(List.of(0, -1, 1), List.of(a.compareTo(a), a.compareTo(b), b.compareTo(a)));
	}
}
