/*
 * Checks that a RenderableString measures its text in the default font, places its drawn ink by
 * its anchor, and refuses empty or null arguments.
 */
package ej.microui.display;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A string with its font, measured once and drawn (shipped font: 'A' 6, 'B' 5, '1' 4 columns,
 * space 3; 9 rows, ink on rows 0 to 6).
 */
class RenderableStringTest {

	static Display display;

	@BeforeAll
	static void start() throws Exception {
		display = UiStart.start();
	}

	@Test
	void measuresAndDrawsItsString() {
		RenderableString string = new RenderableString("AB 1", Font.getDefaultFont());
		// The space counts its 3 columns, so the width is 18.
		assertEquals(6 + 5 + 3 + 4, string.getWidth());
		assertEquals(9, string.getHeight());
		GraphicsContext g = UiStart.clear(display);
		string.draw(g, 20, 30, GraphicsContext.LEFT | GraphicsContext.TOP);
		int[] box = UiStart.ink(g);
		assertEquals(20, box[0]);
		assertEquals(30, box[1]);
		// The right edge is exclusive and may stop short of 38 where the last glyph ends in blank
		// columns; bottom 37 is 30 plus ink rows 0 to 6.
		assertTrue(box[2] <= 20 + 18 && box[2] > 20 + 14 && box[3] == 37, java.util.Arrays.toString(box));
		g = UiStart.clear(display);
		string.draw(g, 60, 30, GraphicsContext.RIGHT | GraphicsContext.TOP);
		// RIGHT puts the string's end at 60, so its ink starts at 60 - 18 = 42.
		assertEquals(42, UiStart.ink(g)[0]);
	}

	@Test
	void refusesEmptyAndMissingStrings() {
		Font font = Font.getDefaultFont();
		assertThrows(IllegalArgumentException.class, () -> new RenderableString("", font));
		assertThrows(NullPointerException.class, () -> new RenderableString(null, font));
		assertThrows(NullPointerException.class, () -> new RenderableString("A", null));
	}
}
