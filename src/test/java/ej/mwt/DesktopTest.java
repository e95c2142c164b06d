package ej.mwt;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ej.microui.MicroUI;
import ej.microui.display.Display;
import ej.microui.display.ExplicitFlush;
import ej.microui.display.GraphicsContext;

/**
 * A desktop shown on the default display with panels holding widgets: layout, painting on the
 * screen, focus, events, hit testing, hiding.
 */
class DesktopTest {

	static final int RED = 0xFF0000, BLUE = 0x0000FF, GREEN = 0x00FF00, WHITE = 0xFFFFFF;
	/** Command events: an arrow key (data 2), and two other events. */
	static final int ARROW = 2, E1 = 1 << 24 | 1, E2 = 1 << 24 | 2;

	static Display display;
	static File screen;

	/** A widget that prefers 50 x 20, fills itself with its colour and logs what it is told. */
	static class Box extends Widget {
		volatile int color = RED;
		int preferredWidth = 50;
		final List<String> log = new CopyOnWriteArrayList<>();

		@Override
		public void validate(int widthHint, int heightHint) {
			log.add("validate " + widthHint + "x" + heightHint);
			setPreferredSize(preferredWidth, 20);
		}

		@Override
		public void render(GraphicsContext g) {
			log.add("render");
			g.setColor(color);
			g.fillRect(0, 0, getWidth(), getHeight());
		}

		@Override
		public void showNotify() {
			log.add("show");
		}

		@Override
		public void hideNotify() {
			log.add("hide");
		}

		@Override
		public void gainFocus() {
			log.add("gain");
		}

		@Override
		public void lostFocus() {
			log.add("lost");
		}
	}

	@BeforeAll
	static void start() throws Exception {
		screen = File.createTempFile("screen", ".png");
		System.setProperty("arch.endianness", "little");
		System.setProperty("frontpanel.display.png", screen.getPath());
		System.setProperty("com.fenreren.microbsp.microui.io.display.pumpSize", "20");
		display = Display.getDefaultDisplay();
	}

	/** Waits until the display's thread has run a validation, the repaint it queues and the flush. */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 3; i++) {
			CountDownLatch done = new CountDownLatch(1);
			display.callSerially(done::countDown);
			assertTrue(done.await(5, TimeUnit.SECONDS));
		}
	}

	/** Shows a new desktop with a packed panel at (30, 40) holding box. */
	static Panel show(Box box) throws InterruptedException {
		Desktop desktop = new Desktop(display);
		Panel panel = new Panel();
		panel.setWidget(box);
		panel.setLocation(30, 40);
		panel.show(desktop);
		desktop.show();
		settle();
		return panel;
	}

	static int pixel(int x, int y) throws Exception {
		return ImageIO.read(screen).getRGB(x, y) & 0xFFFFFF;
	}

	/** The colours of the screen at the given points (x, y, x, y...). */
	static int[] pixels(int... points) throws Exception {
		int[] colors = new int[points.length / 2];
		for (int i = 0; i < colors.length; i++) {
			colors[i] = pixel(points[2 * i], points[2 * i + 1]);
		}
		return colors;
	}

	static void send(int event) throws InterruptedException {
		display.getEventSerializer().handleEvent(event);
		settle();
	}

	@Test
	void showsThePackedPanelWithItsWidgetAtItsLaidOutBounds() throws Exception {
		Box box = new Box();
		Panel panel = show(box);
		assertArrayEquals(new int[] { 30, 40, 50, 20 }, new int[] { panel.getX(), panel.getY(), panel.getWidth(), panel.getHeight() });
		assertArrayEquals(new int[] { 0, 0, 50, 20 }, new int[] { box.getX(), box.getY(), box.getWidth(), box.getHeight() });
		// inside the corners red, outside them white
		assertArrayEquals(new int[] { RED, RED, WHITE, WHITE, WHITE, WHITE },
				pixels(30, 40, 79, 59, 29, 40, 80, 59, 30, 39, 79, 60));
	}

	@Test
	void validationComesAfterShowNotifyAndBeforeASinglePaint() throws Exception {
		Box box = new Box();
		Panel panel = show(box);
		assertEquals(Arrays.asList("show", "validate 0x0", "render"), box.log);
		// absolute positions are computed once the panel is laid out
		assertEquals(30, box.getAbsoluteX());
		// a revalidated widget lays the panel out again
		box.log.clear();
		box.preferredWidth = 70;
		box.invalidate();
		box.revalidate();
		settle();
		assertEquals(70, panel.getWidth());
		assertEquals(Arrays.asList("validate 0x0", "render"), box.log);
		assertEquals(RED, pixel(99, 40));
		// a panel that fills the desktop offers its size and keeps it; the widget takes its own
		Box filling = new Box();
		Panel full = new Panel();
		full.setWidget(filling);
		full.show(panel.getDesktop(), true);
		settle();
		assertEquals(Arrays.asList("show", "validate 240x320", "render"), filling.log);
		assertArrayEquals(new int[] { 240, 320, 50, 20 }, new int[] { full.getWidth(), full.getHeight(), filling.getWidth(), filling.getHeight() });
	}

	@Test
	void repaintOfTheWidgetRedrawsOnlyItsArea() throws Exception {
		Box box = new Box();
		show(box);
		// black marks just outside the widget, drawn on the screen by hand
		ExplicitFlush g = display.getNewExplicitFlush();
		g.fillRect(29, 40, 1, 1);
		g.fillRect(30, 60, 1, 1);
		g.flush();
		box.color = BLUE;
		box.repaint();
		settle();
		assertArrayEquals(new int[] { BLUE, BLUE, 0, 0 }, pixels(30, 40, 79, 59, 29, 40, 30, 60));
		// a part of the widget, cut to its bounds
		box.color = GREEN;
		box.repaint(10, 5, 100, 100);
		settle();
		assertArrayEquals(new int[] { GREEN, GREEN, BLUE, BLUE, 0 }, pixels(40, 45, 79, 59, 39, 45, 40, 44, 30, 60));
	}

	@Test
	void anOpaqueWidgetRepaintsFromItselfUp() throws Exception {
		Box under = new Box();
		Panel bottom = show(under);
		Box opaque = new Box() {
			@Override
			public boolean isTransparent() {
				return false;
			}
		};
		Box over = new Box();
		Panel middle = new Panel();
		middle.setWidget(opaque);
		middle.setLocation(30, 40);
		middle.show(bottom.getDesktop());
		Panel top = new Panel();
		top.setWidget(over);
		top.setLocation(60, 50);
		top.show(bottom.getDesktop());
		settle();
		under.log.clear();
		opaque.log.clear();
		over.log.clear();
		// below the active panel: what lies under the widget is not painted, what lies over it is
		opaque.repaint();
		settle();
		assertEquals(Arrays.asList(), under.log);
		assertEquals(Arrays.asList("render"), opaque.log);
		assertEquals(Arrays.asList("render"), over.log);
		// in the active panel: the widget alone
		top.hide();
		settle();
		under.log.clear();
		opaque.log.clear();
		opaque.repaint();
		settle();
		assertEquals(Arrays.asList(), under.log);
		assertEquals(Arrays.asList("render"), opaque.log);
	}

	@Test
	void arrowKeyMovesTheFocusToAnEnabledWidget() throws Exception {
		Box box = new Box();
		Panel panel = show(box);
		box.setEnabled(false);
		send(ARROW);
		assertNull(panel.getFocus());
		box.setEnabled(true);
		send(E1);
		assertNull(panel.getFocus());
		send(ARROW);
		assertTrue(box.hasFocus());
		assertEquals("gain", box.log.get(box.log.size() - 1));
	}

	@Test
	void focusRules() throws Exception {
		List<Throwable> errors = new ArrayList<>();
		MicroUI.EXCEPTION_HANDLER = errors::add;
		try {
			Box first = new Box();
			Panel bottom = show(first);
			Box second = new Box() {
				@Override
				public void gainFocus() {
					throw new IllegalStateException();
				}
			};
			Panel top = new Panel();
			top.setWidget(second);
			top.show(bottom.getDesktop());
			settle();
			// only a widget of the panel
			assertThrows(IllegalArgumentException.class, () -> bottom.setFocus(second));
			// the focus counts in the active panel only
			first.requestFocus();
			assertSame(first, bottom.getFocus());
			assertFalse(first.hasFocus());
			// a failing callback is logged, the focus is given all the same
			second.requestFocus();
			assertTrue(second.hasFocus());
			assertEquals(1, errors.size());
			top.hide();
			settle();
			assertTrue(first.hasFocus());
			// the old owner is told it lost the focus; a disabled widget is ignored
			bottom.setFocus(null);
			assertEquals("lost", first.log.get(first.log.size() - 1));
			assertTrue(first.log.contains("gain"));
			first.setEnabled(false);
			first.requestFocus();
			assertNull(bottom.getFocus());
		} finally {
			MicroUI.EXCEPTION_HANDLER = null;
		}
	}

	@Test
	void eventsGoToTheFocusedWidgetsHandlerThenToThePanels() throws Exception {
		List<String> got = new CopyOnWriteArrayList<>();
		MicroUI.EXCEPTION_HANDLER = e -> got.add("error");
		try {
			Box box = new Box();
			Panel panel = show(box);
			box.setEventHandler(e -> got.add("box " + (e & 0xFF)) && e == E1);
			panel.setEventHandler(e -> got.add("panel " + (e & 0xFF)));
			send(E1);
			box.requestFocus();
			send(E1);
			send(E2);
			box.setEventHandler(e -> {
				throw new IllegalStateException();
			});
			send(E1);
			assertEquals(Arrays.asList("panel 1", "box 1", "box 2", "panel 2", "error", "panel 1"), got);
		} finally {
			MicroUI.EXCEPTION_HANDLER = null;
		}
	}

	@Test
	void hitTestingInDesktopCoordinates() throws Exception {
		Box box = new Box();
		Panel panel = show(box);
		assertSame(box, panel.getWidgetAt(30, 40));
		assertSame(box, panel.getWidgetAt(79, 59));
		assertNull(panel.getWidgetAt(80, 40));
		assertNull(panel.getWidgetAt(30, 60));
		assertNull(panel.getWidgetAt(29, 40));
		assertEquals(5, box.getRelativeX(35));
	}

	@Test
	void hidingThePanelThenTheDesktop() throws Exception {
		Box box = new Box();
		Panel panel = show(box);
		Desktop desktop = panel.getDesktop();
		panel.hide();
		settle();
		assertFalse(panel.isShown());
		assertNull(desktop.getActivePanel());
		assertEquals("hide", box.log.get(box.log.size() - 1));
		assertArrayEquals(new int[] { WHITE, WHITE }, pixels(30, 40, 79, 59));
		// shown again, already laid out: painted again
		panel.show(desktop);
		settle();
		assertEquals(RED, pixel(30, 40));
		desktop.hide();
		assertFalse(panel.isShown());
		assertNull(display.shown);
		assertEquals("hide", box.log.get(box.log.size() - 1));
		// no longer painted, nor given events
		box.log.clear();
		box.repaint();
		send(ARROW);
		assertEquals(Arrays.asList(), box.log);
	}

	@Test
	void aWidgetAlreadyInAPanelIsRefused() throws Exception {
		Box box = new Box();
		Panel panel = show(box);
		box.log.clear();
		Panel other = new Panel();
		other.show(panel.getDesktop());
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> other.setWidget(box));
		assertEquals("MWT:E=1", e.getMessage());
		assertSame(panel, box.getPanel());
		assertNull(other.getWidget());
		// the refused widget is not told it is shown
		assertEquals(Arrays.asList(), box.log);
	}
}
