package com.fenreren.microbsp.microui.natives;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenreren.microbsp.microui.LcdDisplayExtended;
import com.pelreRix.selroTra.selroTra.EntryTable;

import ej.duik.DeviceInstance;
import ej.duik.Display;
import selroTra.selroTra.Memory;

/**
 * Fonts and text through the natives, with the font shipped in fonts/small.fnt (rows 9, baseline
 * 7; widths: digits 6 but '1' 4, 'A' 6, 'B' 5, 'C' 5; space 3).
 */
class FontNativesTest {

	static final String FONT = "fonts/small.fnt";
	static final int GC = 0;
	static final int WHITE = 0xFFFFFFFF;
	static final char[] ABC = "ABC".toCharArray();
	static int font;
	/** The number of pixels that are not white, counted by the last {@link #ink()}. */
	static int lit;

	@BeforeAll
	static void start() {
		System.setProperty("arch.endianness", "little");
		System.setProperty("frontpanel.fonts.internal.list", FONT);
		System.setProperty("frontpanel.fonts.external.list", FONT);
		NSystemDisplay.initAndGetNextGraphicsContextId(0);
		font = open(FONT, false) << 24;
	}

	static int open(String name, boolean external) {
		byte[] path = ("/" + name + (external ? "\0" : "")).getBytes();
		return NSystemDisplay.addInternalFont(path, 0, path.length, external);
	}

	/** Clears the top left 100 x 100 pixels, which become the clip; the pen is black afterwards. */
	static void clear() {
		NSystemDisplay.setClipRect(GC, 0, 0, 100, 100);
		NSystemDisplay.setAvailableColor(GC, WHITE);
		NSystemDisplay.drawRect(GC, 0, 0, 100, 100, 1);
		NSystemDisplay.setAvailableColor(GC, 0xFF000000);
	}

	/** The box of the pixels that are not white in the cleared area of the flushed screen, or null. */
	static Rectangle ink() {
		NSystemDisplay.flushScreen(GC);
		Display display = (Display) DeviceInstance.getDevice().getVisualObjects(Display.class)[0];
		Rectangle box = null;
		lit = 0;
		for (int y = 0; y < 100; y++) {
			for (int x = 0; x < 100; x++) {
				if (display.getScreen().getPixel(x, y) != WHITE) {
					Rectangle pixel = new Rectangle(x, y, 1, 1);
					lit++;
					box = box == null ? pixel : box.union(pixel);
				}
			}
		}
		return box;
	}

	/** The cleared area of the flushed screen, row by row. */
	static int[] pixels() {
		NSystemDisplay.flushScreen(GC);
		Display display = (Display) DeviceInstance.getDevice().getVisualObjects(Display.class)[0];
		int[] pixels = new int[100 * 100];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = display.getScreen().getPixel(i % 100, i / 100);
		}
		return pixels;
	}

	static int width(String text, int handle) {
		return NSystemDisplay.charsWidth(handle, text.toCharArray(), 0, text.length());
	}

	@Test
	void fontListsAdmitOnlyListedFonts() {
		int external = open(FONT, true);
		assertTrue(external >= 0);
		NSystemDisplay.closeFont(external);
		assertEquals(-4, open("fonts/none.fnt", false));
		System.setProperty("frontpanel.fonts.internal.list", "other.fnt");
		try {
			assertEquals(-4, open(FONT, false));
		} finally {
			System.setProperty("frontpanel.fonts.internal.list", FONT);
		}
	}

	@Test
	void metricsComeFromTheFontHeader() {
		assertEquals(9, NSystemDisplay.getFontHeight(font));
		assertEquals(7, NSystemDisplay.getFontBaseline(font));
		assertEquals(0, NSystemDisplay.getFontStylesAndFilters(font >>> 24));
		byte[] descriptor = new byte[NSystemDisplay.getArraySize(font, 0)];
		int[] identifiers = new int[NSystemDisplay.getArraySize(font, 1)];
		assertEquals(0, NSystemDisplay.getFontDescriptor(font, descriptor));
		assertEquals(0, NSystemDisplay.getFontIdentifiers(font, identifiers));
		assertEquals("Small", new String(descriptor));
		assertArrayEquals(new int[] { 1 }, identifiers);
	}

	@Test
	void widthIsTheSumOfTheGlyphWidths() {
		assertEquals(6 + 5 + 5, NSystemDisplay.charsWidth(font, ABC, 0, 3));
		assertEquals(5, NSystemDisplay.charsWidth(font, ABC, 1, 1));
		assertEquals(6 + 3 + 4 + 6, width("A 19", font));
	}

	@Test
	void drawnTextStaysInItsBox() {
		clear();
		assertEquals(20 + 16, NSystemDisplay.drawChars(GC, font, 20, 30, ABC, 0, 3, 16, false));
		// ink of A, B and C: rows 0..6, columns 0..14 (each glyph's last column is spacing)
		assertEquals(new Rectangle(20, 30, 15, 7), ink());
	}

	@Test
	void scaledTextGrowsByTheRatios() {
		clear();
		NSystemDisplay.drawDeformedChars(GC, font, 20, 30, ABC, 0, 3, 16, 2f, 3f, false);
		// glyphs of 6, 5 and 5 columns by 9 rows: 12 + 10 + 10 columns by 27 rows; about six
		// times the 44 pixels of the plain glyphs
		Rectangle box = ink();
		assertTrue(new Rectangle(20, 30, 32, 27).contains(box) && box.width > 28 && box.height > 18, box.toString());
		assertTrue(lit > 4 * 44 && lit < 8 * 44, "pixels " + lit);
	}

	@Test
	void closedFontLeavesTheTable() {
		int id = open(FONT, false);
		NSystemDisplay.closeFont(id);
		assertNull(EntryTable.getShared().getEntry(id));
		assertEquals(id, open(FONT, false));
		NSystemDisplay.closeFont(id);
	}

	@Test
	void charsOutsideTheFontCountAsMissingGlyphs() {
		// below the first code, between two codes, above the last code
		assertEquals(3 * 7, width("!?Z", font));
		clear();
		assertEquals(20 + 7, NSystemDisplay.drawChars(GC, font, 20, 30, "?".toCharArray(), 0, 1, 7, false));
		// the outline of a box of 5 + 1 columns by baseline + 1 rows
		assertEquals(new Rectangle(20, 30, 6, 8), ink());
		assertEquals(2 * 6 + 2 * 6, lit);
	}

	@Test
	void textIsClipped() {
		clear();
		NSystemDisplay.setClipRect(GC, 22, 32, 6, 3);
		assertEquals(-7, NSystemDisplay.drawChars(GC, font, 20, 30, ABC, 0, 3, 16, false));
		assertEquals(new Rectangle(22, 32, 6, 3), ink());
		// starting right of the clip, below it, or ending left of it returns at once
		assertEquals(-7, NSystemDisplay.drawChars(GC, font, 28, 30, ABC, 0, 3, 16, false));
		assertEquals(-8, NSystemDisplay.drawChars(GC, font, 20, 35, ABC, 0, 3, 16, false));
		assertEquals(-6, NSystemDisplay.drawChars(GC, font, 0, 30, ABC, 0, 3, 16, false));
		clear();
		NSystemDisplay.setClipRect(GC, 22, 32, 6, 3);
		NSystemDisplay.drawDeformedChars(GC, font, 20, 30, ABC, 0, 3, 16, 2f, 2f, false);
		assertTrue(new Rectangle(22, 32, 6, 3).contains(ink()));
	}

	/** The addresses that eight blocks of 32 bytes would take now (first fit). */
	static int[] freeBlocks() {
		int[] blocks = new int[8];
		for (int i = 0; i < blocks.length; i++) {
			blocks[i] = Memory.getInstance().allocate(32);
		}
		for (int block : blocks) {
			Memory.getInstance().free(block);
		}
		return blocks;
	}

	@Test
	void drawsWithNewArraysLeaveTheMemoryAsItWas() {
		int image = NSystemDisplay.openOffScreen(2, 2, 2);
		NSystemDisplay.setAvailableColor(image, 0xFF0000FF);
		NSystemDisplay.drawRect(image, 0, 0, 2, 2, 1);
		int[] before = freeBlocks();
		// arrays of 32 bytes, the size of the blocks above, as are the corners the image draws map
		NSystemDisplay.drawChars(GC, font, 20, 30, "ABC1ABC1ABC1ABC1".toCharArray(), 0, 16, 16, false);
		NSystemDisplay.drawDeformedChars(GC, font, 20, 30, "ABC1ABC1ABC1ABC1".toCharArray(), 0, 16, 16, 2f, 2f, false);
		width("ABC1ABC1ABC1ABC1", font);
		NSystemDisplay.drawDeformedImage(image, GC, new int[] { 10, 10, 20, 10, 20, 20, 10, 20 });
		NSystemDisplay.drawScaledImage(image, GC, 10, 10, 3f, 128, false);
		NSystemDisplay.loadImageFromBytes(new byte[32], 0, 32, new int[8]);
		assertArrayEquals(before, freeBlocks());
		NSystemDisplay.closeOffScreen(image);
	}

	@Test
	void styleBitsWidenTheText() {
		// bold: one pixel more per char; italic: the lean of height / 3
		assertEquals(16 + 3, width("ABC", font | 1));
		assertEquals(16 + 3, width("ABC", font | 2));
		clear();
		// underline: two rows below the baseline, under the whole text
		NSystemDisplay.drawChars(GC, font | 4, 20, 30, ABC, 0, 3, 16, false);
		assertEquals(new Rectangle(20, 30, 16, 10), ink());
	}

	@Test
	void boldTextMeasuresAsItIsDrawn() {
		clear();
		assertEquals(NSystemDisplay.drawChars(GC, font | 1, 20, 30, "A B".toCharArray(), 0, 3, 16, false) - 20,
				width("A B", font | 1));
	}

	@Test
	void scaledGlyphThatWouldPassTheClipWrapsWithTheMarker() {
		clear();
		NSystemDisplay.setClipRect(GC, 0, 0, 36, 100);
		NSystemDisplay.setEllipsis(GC, true);
		try {
			// 'A' scaled by 2 is 12 wide: 20 + 12 + 7 - 1 > 35, so only the three dots are drawn
			NSystemDisplay.drawDeformedChars(GC, font, 20, 30, ABC, 0, 3, 16, 2f, 2f, false);
		} finally {
			NSystemDisplay.setEllipsis(GC, false);
		}
		ink();
		assertEquals(3, lit);
	}

	@Test
	void fontSlotsAndPolygonEdgesStopAt127() {
		try {
			for (String count : new String[] { "128", "200" }) {
				System.setProperty("com.fenreren.microbsp.microui.io.display.nbFonts", count);
				System.setProperty("com.fenreren.microbsp.microui.io.display.nbEdges", count);
				LcdDisplayExtended display = new LcdDisplayExtended(null, false);
				assertEquals(127, display.getMaxFontFiles());
				assertEquals(127, display.getMaxFillPolygonEdges());
			}
		} finally {
			System.clearProperty("com.fenreren.microbsp.microui.io.display.nbFonts");
			System.clearProperty("com.fenreren.microbsp.microui.io.display.nbEdges");
		}
	}

	@Test
	void fontWithExternalDataMeasuresAndDrawsLikeTheFont(@TempDir Path folder) throws Exception {
		// the shipped font with the external-data flag (byte 4, 0x10), found first under its name
		byte[] data = getClass().getClassLoader().getResourceAsStream(FONT).readAllBytes();
		data[4] |= 0x10;
		Files.createDirectories(folder.resolve("fonts"));
		Files.write(folder.resolve(FONT), data);
		System.setProperty("hil.resources", folder.toString());
		int[] handles = { font, open(FONT, false) << 24 };
		System.clearProperty("hil.resources");
		byte[] descriptor = new byte[5];
		assertEquals(0, NSystemDisplay.getFontDescriptor(handles[1], descriptor));
		assertEquals("Small", new String(descriptor));
		int[][] drawn = new int[2][];
		for (int i = 0; i < 2; i++) {
			assertEquals(6 + 3 + 4 + 6, width("A 19", handles[i]));
			clear();
			assertEquals(20 + 16, NSystemDisplay.drawChars(GC, handles[i], 20, 30, ABC, 0, 3, 16, false));
			NSystemDisplay.drawDeformedChars(GC, handles[i], 20, 45, ABC, 0, 3, 16, 2f, 3f, false);
			drawn[i] = pixels();
		}
		assertArrayEquals(drawn[0], drawn[1]);
		NSystemDisplay.closeFont(handles[1] >>> 24);
	}
}
