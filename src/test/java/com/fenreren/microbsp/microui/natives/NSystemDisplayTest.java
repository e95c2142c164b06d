/*
 * Tests drive the display natives statically on graphics context 0 and check the results by
 * reading pixels back, either straight from the buffer with readPixel or from the PNG that a flush
 * writes. start() sets the screen size, the endianness and the PNG path as system properties
 * before the first native call builds the display. That display is shared by every test, so each
 * test begins from clear(), which widens the clip to the full screen and paints it white. Every
 * later check compares against that white background.
 */
package com.fenreren.microbsp.microui.natives;

import static com.fenreren.microbsp.microui.natives.NSystemDisplay.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.IntConsumer;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.MethodSource;

import com.fenreren.graphics.DisplaySystemHolder;
import com.fenreren.microbsp.microui.LCDSystem;
import com.pelreRix.selroTra.OffscreenDisplay;
import com.pelreRix.selroTra.Surface;

/**
 * The display natives as the application side calls them, from the first native to the screen
 * PNG of the stand-in front panel.
 */
class NSystemDisplayTest {

	/**
	 * Opaque ARGB values, so they compare directly with readPixel and BufferedImage.getRGB, which
	 * both return ARGB ints.
	 */
	static final int WHITE = 0xFFFFFFFF, RED = 0xFFFF0000, BLUE = 0xFF0000FF, BLACK = 0xFF000000;
	/**
	 * True only when no display system existed before this class ran, so the startup checks use
	 * this class's own properties.
	 */
	static boolean freshStart;
	static int firstId;
	static File screen;
	/**
	 * The context every call uses; on a fresh start it equals firstId, which is asserted to be 0.
	 */
	static int gc = 0;

	@BeforeAll
	static void start() throws IOException {
		// Sizes given on the command line are kept; otherwise 120 by 100, which the coordinates in
		// the tests fit, such as the pixel at (110, 90).
		if (System.getProperty("frontpanel.display.width") == null) {
			System.setProperty("frontpanel.display.width", "120");
			System.setProperty("frontpanel.display.height", "100");
		}
		// Must be set before the display system is built; missingEndiannessGivesTheCodesError
		// shows the error when it is absent.
		System.setProperty("arch.endianness", "little");
		screen = File.createTempFile("screen", ".png");
		screen.deleteOnExit();
		// flushed() reads this file back after each flush.
		System.setProperty("frontpanel.display.png", screen.getPath());
		freshStart = DisplaySystemHolder.getDisplaySystem() == null;
		// Only the first call initialises the display; startAndDisplayQueries shows that later
		// calls return -1.
		firstId = initAndGetNextGraphicsContextId(0);
	}

	@BeforeEach
	void clear() {
		// The clip is reset first so that the white fill reaches the whole screen, even after a
		// test has narrowed the clip.
		setClipRect(gc, 0, 0, getWidth(gc), getHeight(gc));
		setAvailableColor(gc, WHITE);
		// A final 1 fills the rectangle, while 0 draws only its outline, as the red checks in
		// shapesReachTheScreenPng and outlinesLinesAndRoundRects show.
		drawRect(gc, 0, 0, getWidth(gc), getHeight(gc), 1);
	}

	static int pixel(int x, int y) {
		return readPixel(gc, x, y);
	}

	static BufferedImage flushed() throws IOException {
		flushScreen(gc);
		return ImageIO.read(screen);
	}

	@Test
	void startAndDisplayQueries() {
		// Skips the test rather than failing it when another class built the display first.
		assumeTrue(freshStart);
		assertEquals(0, firstId);
		// The second call returns -1 whatever argument it gets.
		assertEquals(-1, initAndGetNextGraphicsContextId(0));
		assertEquals(-1, initAndGetNextGraphicsContextId(1));
		assertEquals(Integer.getInteger("frontpanel.display.width").intValue(), getWidth(gc));
		assertEquals(Integer.getInteger("frontpanel.display.height").intValue(), getHeight(gc));
		int bpp = Integer.getInteger("com.fenreren.microbsp.microui.io.display.bpp", 24);
		assertEquals(bpp, getNbBitsPerPixel(gc));
		assertEquals(bpp >= 12, isColor(gc));
		// The colour count is 2 to the bpp, capped at 2 to the 24: 16777216 for 24 bpp, 65536 for
		// 16 bpp.
		assertEquals(1 << Math.min(bpp, 24), getNumberOfColors(gc));
		assertEquals(0, getNumberOfAlphaLevels(gc));
		assertTrue(isDoubleBuffered(gc));
		assertTrue(hasBacklight(gc));
		setContrast(gc, 42);
		setBacklight(gc, 77);
		assertEquals(42, getContrast(gc));
		assertEquals(77, getBacklight(gc));
		// A backlight that is off reads back as level 0.
		backlightOn(gc, false);
		assertEquals(0, getBacklight(gc));
		assertEquals(0, getDisplayPumpSize(gc));
	}

	@Test
	void missingEndiannessGivesTheCodesError() {
		// The finally block restores the property, because the later tests and the shared display
		// depend on it.
		System.clearProperty("arch.endianness");
		try {
			RuntimeException e = assertThrows(RuntimeException.class, () -> new LCDSystem().newDisplaySystem());
			assertTrue(e.getMessage().startsWith("Invalid architecture endianness"));
		} finally {
			System.setProperty("arch.endianness", "little");
		}
	}

	@Test
	void shapesReachTheScreenPng() throws IOException {
		// The filled rectangle covers x 10 to 39 and y 10 to 29. The circle's box of 60 at (60,
		// 10) centres it at (75, 25) with (60, 25) on its edge. The quarter arc of the box at (60,
		// 50) covers the upper right of its centre (80, 70), so (90, 60) is blue and (70, 80) is
		// white.
		setAvailableColor(gc, RED);
		drawRect(gc, 10, 10, 30, 20, 1);
		setAvailableColor(gc, BLUE);
		drawLine(gc, 0, 60, 40, 60, 0);
		drawCircle(gc, 60, 10, 30, 0);
		fillArc(gc, 60, 50, 40, 40, 0, 90);
		fillPolygon(gc, new int[] { 5, 70, 35, 70, 20, 95 }, 6);
		drawPixel(gc, 110, 90);
		BufferedImage png = flushed();
		assertEquals(getWidth(gc), png.getWidth());
		assertEquals(getHeight(gc), png.getHeight());
		assertEquals(RED, png.getRGB(10, 10));
		assertEquals(RED, png.getRGB(39, 29));
		assertEquals(WHITE, png.getRGB(41, 31));
		assertEquals(BLUE, png.getRGB(20, 60));
		assertEquals(BLUE, png.getRGB(60, 25));
		assertEquals(WHITE, png.getRGB(75, 25));
		assertEquals(BLUE, png.getRGB(90, 60));
		assertEquals(WHITE, png.getRGB(70, 80));
		assertEquals(BLUE, png.getRGB(20, 75));
		assertEquals(BLUE, png.getRGB(110, 90));
	}

	@Test
	void circleOutlinesKeepToTheirRadius() {
		setAvailableColor(gc, BLACK);
		// A box of 60 at (10, 10) gives centre (40, 40) and radius 30. For column j = 21, sqrt(900
		// - 441) is 21.42, which rounds to 21, so the pixel checked is (61, 61).
		drawCircle(gc, 10, 10, 60, 0);
		// radius 30 about (40, 40): each column of the first octant lies on the nearest row
		for (int j = 0; j <= 21; j++) {
			assertEquals(BLACK, pixel(40 + j, 40 + (int) Math.round(Math.sqrt(900 - j * j))), "column " + j);
		}
	}

	@Test
	void outlinesLinesAndRoundRects() {
		setAvailableColor(gc, RED);
		// The outline passes through its corner at (30, 20) while the inside at (20, 15) stays
		// white. The two line calls take their span first and the fixed coordinate last, which is
		// why (50, 5) and (70, 15) are red.
		drawRect(gc, 10, 10, 20, 10, 0);
		drawHLine(gc, 40, 60, 5, 0);
		drawVLine(gc, 5, 25, 70, 0);
		// The round corners leave (10, 40) white. The outlined ellipse has its left tip at (60,
		// 50) and a white centre at (80, 50).
		drawRoundRect(gc, 10, 40, 40, 20, 10, 10, 1);
		drawEllipse(gc, 60, 40, 40, 20, 0);
		fillEllipse(gc, 60, 70, 40, 20);
		fillCircle(gc, 10, 70, 20);
		assertEquals(RED, pixel(30, 20));
		assertEquals(WHITE, pixel(20, 15));
		assertEquals(RED, pixel(50, 5));
		assertEquals(RED, pixel(70, 15));
		assertEquals(RED, pixel(30, 50));
		assertEquals(WHITE, pixel(10, 40));
		assertEquals(RED, pixel(60, 50));
		assertEquals(WHITE, pixel(80, 50));
		assertEquals(RED, pixel(80, 80));
		assertEquals(RED, pixel(20, 80));
	}

	@Test
	void antialiasedShapesBlendTheirEdges() {
		// Each box must hold a pure black pixel and a blended one whose red channel lies between 0
		// and 255. The red channel alone is enough to measure this because black is drawn on
		// white.
		setAvailableColor(gc, BLACK);
		drawAALine(gc, 5, 5, 50, 25, 3, 2, 0);
		drawAAPoint(gc, 70, 10, 5, 2);
		drawAACircle(gc, 5, 40, 30, 2, 2);
		drawAAEllipse(gc, 45, 40, 40, 20, 2, 2);
		drawAACircleArc(gc, 5, 70, 28, 0, 180, 2, 2, 0);
		int[][] boxes = { { 0, 0, 55, 30 }, { 62, 2, 16, 16 }, { 0, 35, 40, 40 }, { 40, 35, 50, 30 }, { 0, 65, 40, 20 } };
		for (int[] box : boxes) {
			boolean full = false, grey = false;
			for (int y = box[1]; y < box[1] + box[3]; y++) {
				for (int x = box[0]; x < box[0] + box[2]; x++) {
					int red = pixel(x, y) >> 16 & 0xFF;
					full |= red == 0;
					grey |= red > 0 && red < 255;
				}
			}
			assertTrue(full && grey, "box at " + box[0] + "," + box[1]);
		}
		// The lower half of the circle of the arc is not drawn.
		assertEquals(WHITE, pixel(19, 98));
	}

	@Test
	void antialiasedEdgesFadeToTheBackgroundColourWhileItIsSet() {
		// While the red background is on, edge pixels blend black toward red, so green and blue
		// stay 0. Once it is off, the edges blend with the white already in the buffer, which
		// gives greys whose red equals their blue.
		setBackgroundColor(gc, RED, true);
		setAvailableColor(gc, BLACK);
		drawAALine(gc, 10, 10, 100, 10, 3, 4, 0);
		setBackgroundColor(gc, RED, false);
		drawAALine(gc, 10, 30, 100, 30, 3, 4, 0);
		int faded = pixel(50, 6), read = pixel(50, 26);
		assertTrue((faded >> 16 & 0xFF) > 0 && (faded & 0xFFFF) == 0, Integer.toHexString(faded));
		assertTrue((read & 0xFF) > 0 && (read & 0xFF) < 255 && (read >> 16 & 0xFF) == (read & 0xFF), Integer.toHexString(read));
	}

	/**
	 * Each shape reaches well past the 10 by 10 clip at (20, 20) on every side, so the clip has
	 * something to cut.
	 */
	static Stream<Arguments> shapes() {
		return Stream.<IntConsumer>of(
				g -> fillCircle(g, 0, 0, 80),
				g -> drawLine(g, 0, 0, 60, 60, 0),
				g -> drawRect(g, 0, 0, 60, 60, 1),
				g -> fillPolygon(g, new int[] { 0, 0, 60, 10, 10, 60 }, 6),
				g -> fillArc(g, 0, 0, 80, 80, 0, 360),
				g -> drawAALine(g, 0, 0, 60, 60, 5, 2, 0),
				g -> drawAACircle(g, 18, 18, 14, 6, 2)).map(Arguments::of);
	}

	@ParameterizedTest
	@MethodSource("shapes")
	void clipKeepsShapesInside(IntConsumer shape) {
		setClipRect(gc, 20, 20, 10, 10);
		setAvailableColor(gc, RED);
		shape.accept(gc);
		int inside = 0;
		for (int y = 0; y < 70; y++) {
			for (int x = 0; x < 70; x++) {
				boolean inClip = x >= 20 && x < 30 && y >= 20 && y < 30;
				if (pixel(x, y) != WHITE) {
					assertTrue(inClip, x + "," + y);
					inside++;
				}
			}
		}
		// Requiring at least one drawn pixel stops a shape that draws nothing from passing.
		assertTrue(inside > 0);
	}

	/** Points at 2/3 of the radius, at angle degrees counter-clockwise from 3 o'clock. */
	static boolean drawnAt(int cx, int cy, int r, int angle, boolean outline) {
		// Outlines are probed on the radius itself. Screen y grows downward, hence the minus. For
		// example, (25, 25), r 20 and 45 degrees give x = 25 + 14.14 → 39 and y = 25 - 14.14 → 11.
		double rad = Math.toRadians(angle), d = outline ? r : r * 2 / 3.0;
		int x = (int) Math.round(cx + d * Math.cos(rad)), y = (int) Math.round(cy - d * Math.sin(rad));
		// The 3 by 3 neighbourhood absorbs rounding of the probe point.
		for (int dx = -1; dx <= 1; dx++) {
			for (int dy = -1; dy <= 1; dy++) {
				if (pixel(x + dx, y + dy) != WHITE) {
					return true;
				}
			}
		}
		return false;
	}

	@ParameterizedTest
	@CsvSource({ "0,90,45,200", "90,-180,0,135", "-45,90,20,90", "30,300,180,10", "200,100,250,190" })
	void arcNativesCoverTheSectorFromStartOverArcAngle(int start, int arc, int inside, int outside) {
		setAvailableColor(gc, BLACK);
		// All three shapes use a 40 by 40 box, centred at (25, 25), (75, 25) and (25, 75) with
		// radius 20.
		drawArc(gc, 5, 5, 40, 40, start, arc, 0);
		fillArc(gc, 55, 5, 40, 40, start, arc);
		drawAACircleArc(gc, 5, 55, 40, start, arc, 2, 1, 0);
		assertTrue(drawnAt(25, 25, 20, inside, true));
		assertFalse(drawnAt(25, 25, 20, outside, true));
		assertTrue(drawnAt(75, 25, 20, inside, false));
		assertFalse(drawnAt(75, 25, 20, outside, false));
		assertTrue(drawnAt(25, 75, 20, inside, true));
		assertFalse(drawnAt(25, 75, 20, outside, true));
	}

	@Test
	void thickShapesAreDrawnAsParallelLinesAndRings() {
		setAvailableColor(gc, BLACK);
		// Thickness 4 at y 10 covers rows 10 and 11 but not row 14. The 6 thick stub reaches rows
		// 8 and 12.
		drawThickLine(gc, 10, 10, 50, 10, 4);
		// A line shorter than its thickness keeps the thickness.
		drawThickLine(gc, 60, 10, 62, 10, 6);
		// The box of 30 at (5, 30) centres the ring at (20, 45) with radius 15. It is probed at
		// radii 14, 15 and 16, and its centre stays white.
		drawThickCircle(gc, 5, 30, 30, 3);
		drawThickCircleArc(gc, 60, 30, 30, 30, 120, 3);
		assertEquals(BLACK, pixel(30, 10));
		assertEquals(BLACK, pixel(30, 11));
		assertEquals(WHITE, pixel(30, 14));
		assertEquals(BLACK, pixel(61, 8));
		assertEquals(BLACK, pixel(61, 12));
		for (int angle = 0; angle < 360; angle += 45) {
			assertTrue(drawnAt(20, 45, 15, angle, true));
			assertTrue(drawnAt(20, 45, 14, angle, true) && drawnAt(20, 45, 16, angle, true));
		}
		assertEquals(WHITE, pixel(20, 45));
		// The arc runs from 30 to 150 degrees, in its start and end octants too.
		assertTrue(drawnAt(75, 45, 15, 40, true));
		assertTrue(drawnAt(75, 45, 15, 90, true));
		assertTrue(drawnAt(75, 45, 15, 140, true));
		assertFalse(drawnAt(75, 45, 15, 10, true));
		assertFalse(drawnAt(75, 45, 15, 170, true));
		assertFalse(drawnAt(75, 45, 15, 270, true));
	}

	@Test
	void arcsWithinOneOctantOrOfNearlyAFullTurnKeepToTheirAngles() {
		setAvailableColor(gc, BLACK);
		// 100 over 10 stays inside one octant, 90 to 135. 100 over 360 is a full turn, so 270 is
		// drawn too.
		drawAACircleArc(gc, 5, 5, 40, 100, 10, 2, 1, 0);
		drawAACircleArc(gc, 55, 5, 40, 100, 360, 2, 1, 0);
		assertTrue(drawnAt(25, 25, 20, 105, true));
		assertFalse(drawnAt(25, 25, 20, 270, true));
		assertTrue(drawnAt(75, 25, 20, 270, true));
		// from 35 over 340 degrees: the gap is 15 to 35
		drawThickCircleArc(gc, 20, 50, 40, 35, 340, 3);
		assertTrue(drawnAt(40, 70, 20, 8, true));
		assertTrue(drawnAt(40, 70, 20, 40, true));
		assertFalse(drawnAt(40, 70, 20, 25, true));
	}

	@Test
	void linesAndEllipsesDrawnAtTheirEdgesOrSizesStillShow() throws IOException {
		setAvailableColor(gc, BLACK);
		// a thick line from one point to itself
		drawThickLine(gc, 100, 80, 100, 80, 4);
		assertEquals(BLACK, pixel(100, 80));
		// an ellipse two pixels wide gets its tips, one 1000 pixels wide shows its top
		drawEllipse(gc, 50, 10, 2, 60, 0);
		assertEquals(BLACK, pixel(51, 12));
		drawEllipse(gc, -440, 10, 1000, 1000, 0);
		assertEquals(BLACK, pixel(60, 10));
		// an anti-aliased line whose centre runs above the clip reaches into it
		setClipRect(gc, 0, 20, getWidth(gc), getHeight(gc) - 20);
		// The clip starts at row 20, and the 8 thick line centred on row 17 reaches past it.
		drawAALine(gc, 10, 17, 100, 17, 8, 2, 0);
		assertEquals(BLACK, pixel(50, 20));
		// an arc alone is sent to the screen by the next flush
		flushScreen(gc);
		drawArc(gc, 5, 25, 40, 40, 0, 90, 0);
		assertEquals(BLACK, flushed().getRGB(25, 25));
	}

	@Test
	void polygonFillFollowsTheOutlineAndItsEdgeLimit() {
		setAvailableColor(gc, RED);
		// A "V": the notch between the arms stays empty.
		assertTrue(fillPolygon(gc, new int[] { 10, 10, 30, 10, 40, 30, 50, 10, 70, 10, 40, 60 }, 12));
		assertEquals(RED, pixel(20, 12));
		assertEquals(RED, pixel(60, 12));
		assertEquals(RED, pixel(40, 45));
		assertEquals(WHITE, pixel(40, 15));
		int max = getFillPolygonMaxEdges();
		// The polygon has one vertex more than the edge limit, so fillPolygon refuses it and draws
		// nothing, and its centre (90, 70) stays white.
		int[] star = new int[2 * (max + 1)];
		for (int i = 0; i <= max; i++) {
			star[2 * i] = 90 + (int) (20 * Math.cos(2 * Math.PI * i / (max + 1)));
			star[2 * i + 1] = 70 + (int) (20 * Math.sin(2 * Math.PI * i / (max + 1)));
		}
		assertFalse(fillPolygon(gc, star, star.length));
		assertEquals(WHITE, pixel(90, 70));
		setAvailableColor(gc, BLUE);
		// This is an outline only: its top edge at (95, 5) is blue and its inside at (95, 12)
		// stays white.
		drawPolygon(gc, new int[] { 80, 5, 110, 5, 95, 30 }, 6, 0);
		assertEquals(BLUE, pixel(95, 5));
		assertEquals(WHITE, pixel(95, 12));
	}

	@Test
	void flushSendsTheDirtyRowsOnly() throws IOException {
		// After this flush lastIndex is -1, so nothing is pending, and the next flush writes no
		// PNG.
		flushScreen(gc);
		Surface display = ((OffscreenDisplay) DisplaySystemHolder.getDisplaySystem()).offscreens[0];
		assertEquals(-1, display.lastIndex);
		assertTrue(screen.delete());
		flushScreen(gc);
		assertFalse(screen.exists());

		setAvailableColor(gc, RED);
		drawPixel(gc, 5, 40);
		drawPixel(gc, 5, 12);
		// The pixels on rows 40 and 12 make the dirty range 12 to 40. Rows 80 and 90 fall outside
		// the clip, which spans y 20 to 69, so they do not widen the range.
		setClipRect(gc, 0, 20, 50, 50);
		drawPixel(gc, 5, 80);
		drawHLine(gc, 0, 50, 90, 0);
		assertEquals(12, display.lastLine);
		assertEquals(40, display.lastIndex);
		assertEquals(RED, flushed().getRGB(5, 40));
		// The flush resets the range to empty: lastLine becomes the height and lastIndex becomes
		// -1.
		assertEquals(display.height, display.lastLine);
		assertEquals(-1, display.lastIndex);
	}
}
