/*
 * Drives the default display started by UiStart: drawing into graphics contexts and flushing them
 * to the screen, clipping, translation and anchors, and the pump thread that runs serial calls,
 * flushes and generator events in order. All tests share the one static display, so each clears
 * its context or reads only what it just drew. sync queues a latch on the pump and waits on it to
 * know earlier work has run. Tests that swap in handlers or build their own pumps undo this in
 * finally blocks, so later tests see the defaults.
 */
package ej.microui.display;

import static ej.microui.display.GraphicsContext.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fenreren.microbsp.microui.geg.SystemPointer;

import ej.microui.MicroUI;
import ej.microui.MicroUIFactory;
import ej.microui.event.EventGenerator;
import ej.microui.util.EventHandler;

/**
 * The default display: drawing through a graphics context and flushing to the screen; its pump.
 */
class DisplayTest {

	static Display display;

	@BeforeAll
	static void start() throws Exception {
		display = UiStart.start();
	}

	/** Waits until the pump has run what was queued before. */
	static void sync(Display d) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		d.callSerially(done::countDown);
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	@Test
	void drawsRectangleStringAndImageAndFlushesThemToTheScreen() throws Exception {
		assertEquals(240, display.getWidth());
		assertEquals(320, display.getHeight());
		ExplicitFlush g = display.getNewExplicitFlush();
		g.setColor(0xFFFFFF);
		// A white background lets the red, blue and image pixels read back be told apart.
		g.fillRect(0, 0, 240, 320);
		g.setColor(0xFF0000);
		g.fillRect(10, 10, 20, 10);
		g.setColor(0x0000FF);
		g.drawString("AB", 50, 10, LEFT | TOP);
		byte[] bytes = UiStart.png(4, 3);
		Image image = Image.createImage(new java.io.ByteArrayInputStream(bytes), bytes.length);
		g.drawImage(image, 80, 10, LEFT | TOP);
		g.flush();
		BufferedImage screen = UiStart.screen();
		// The 20 x 10 rectangle at 10, 10 covers x 10 to 29 and y 10 to 19, so both corners are
		// red and x 30, just past it, is white.
		assertEquals(0xFFFF0000, screen.getRGB(10, 10));
		assertEquals(0xFFFF0000, screen.getRGB(29, 19));
		assertEquals(0xFFFFFFFF, screen.getRGB(30, 15));
		// 'A' has ink in its first column on row 6
		int blue = 0;
		// Scans an 11 x 9 box from the string's top-left anchor; more than 10 blue pixels shows
		// the glyphs were drawn.
		for (int x = 50; x < 61; x++) {
			for (int y = 10; y < 19; y++) {
				blue += screen.getRGB(x, y) == 0xFF0000FF ? 1 : 0;
			}
		}
		assertTrue(blue > 10, "text pixels " + blue);
		// Pixel 2, 1 of the image drawn at 80, 10 lands on screen at 82, 11.
		assertEquals(image.readPixel(2, 1), screen.getRGB(82, 11));
	}

	@Test
	void clipAndTranslationBoundTheDrawings() {
		GraphicsContext g = UiStart.clear(display);
		// The clip reads back in translated coordinates: the system clip at 10, 10 less the
		// translation 5, 5 reads as 5, 5.
		g.setSystemClip(10, 10, 20, 20);
		g.translate(5, 5);
		assertArrayEquals(new int[] { 5, 5, 20, 20 }, new int[] { g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight() });
		// a clip is narrowed to the system clip, which it then narrows in turn
		g.setClipAndUpdateSystemClip(0, 0, 100, 100);
		assertArrayEquals(new int[] { 5, 5, 20, 20 }, new int[] { g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight() });
		// This clip starts at 10 + 5 = 15 on screen and the system clip ends at 10 + 20 = 30, so a
		// fill far larger than both inks only 15 to 30 on each axis.
		g.setClipAndUpdateSystemClip(10, 10, 100, 100);
		g.fillRect(-50, -50, 200, 200);
		assertArrayEquals(new int[] { 15, 15, 30, 30 }, UiStart.ink(g));
		// a system clip stays within the context
		g.reset();
		// Bounded by the 240 x 320 context: x starts at 0 with width 240, and from y 90 only 320 -
		// 90 = 230 rows remain; reset then drops the system clip.
		g.setSystemClip(-10, 90, 500, 500);
		assertArrayEquals(new int[] { 0, 90, 240, 230 }, new int[] { g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight() });
		g.reset();
		assertEquals(320, g.getClipHeight());
	}

	@Test
	void anchorsPlaceImagesAndText() throws Exception {
		byte[] bytes = UiStart.png(4, 6);
		Image image = Image.createImage(new java.io.ByteArrayInputStream(bytes), bytes.length);
		GraphicsContext g = UiStart.clear(display);
		// The 4 x 6 image centred on 50, 50 starts at 50 - 2 = 48 and 50 - 3 = 47; anchored right
		// and bottom it ends at 50, 50.
		g.drawImage(image, 50, 50, HCENTER | VCENTER);
		assertArrayEquals(new int[] { 48, 47, 52, 53 }, UiStart.ink(g));
		g = UiStart.clear(display);
		g.drawImage(image, 50, 50, RIGHT | BOTTOM);
		assertArrayEquals(new int[] { 46, 44, 50, 50 }, UiStart.ink(g));
		// "AB": ink rows 0..6 of 9, baseline 7; 11 columns wide (each glyph ends with a spacing column)
		g = UiStart.clear(display);
		// Right-anchored, the 11-column string starts at 50 - 11 = 39; with baseline 7 its top is
		// at 43; its ink ends at 49 because the last column is spacing.
		g.drawString("AB", 50, 50, RIGHT | BASELINE);
		assertArrayEquals(new int[] { 39, 43, 49, 50 }, UiStart.ink(g));
		g = UiStart.clear(display);
		// Centred, it starts at 50 - 11 / 2 = 45; bottom-anchored, its 9 rows start at 41, and
		// only rows 0 to 6 carry ink.
		g.drawString("AB", 50, 50, HCENTER | BOTTOM);
		assertArrayEquals(new int[] { 45, 41, 55, 48 }, UiStart.ink(g));
	}

	@Test
	void pumpRunsSerialCallsInOrderAndPendingFlushes() throws Exception {
		List<String> runs = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			int n = i;
			// Each run records its index and the thread that ran it, showing the calls run in
			// order on the pump thread.
			display.callSerially(() -> runs.add(n + Thread.currentThread().getName()));
		}
		display.graphics.reset();
		display.graphics.setColor(0x00FF00);
		display.graphics.fillRect(200, 300, 5, 5);
		// The flush is queued after the three calls, so after sync the green square drawn into
		// display.graphics is on the screen.
		display.addPendingFlush();
		sync(display);
		assertEquals(List.of("0DisplayPump", "1DisplayPump", "2DisplayPump"), runs);
		assertEquals(0xFF00FF00, UiStart.screen().getRGB(202, 302));
	}

	@Test
	void errorsOfEventsGoToTheHandlerAndThePumpGoesOn() throws Exception {
		List<Throwable> errors = new ArrayList<>();
		MicroUIFactory.getInstance().setUncaughtExceptionHandler(errors::add);
		try {
			RuntimeException failure = new RuntimeException();
			display.callSerially(() -> {
				throw failure;
			});
			// The pump passes the thrown error to the handler; the later latch still counting down
			// shows the pump went on.
			sync(display);
			assertEquals(List.of(failure), errors);
		} finally {
			// Clearing the handler stops later tests from reporting into this test's list.
			MicroUI.EXCEPTION_HANDLER = null;
		}
	}

	@Test
	void aFullPumpDropsOrRefusesEvents() throws Exception {
		CountDownLatch running = new CountDownLatch(2);
		CountDownLatch release = new CountDownLatch(1);
		// Both pumps have room for one event; the extra arguments of the second make it drop
		// events where the first refuses them.
		DisplayPump refusing = new DisplayPump(display, 1);
		DisplayPump dropping = new DisplayPump(display, 1, 10, true);
		try {
			for (DisplayPump pump : new DisplayPump[] { refusing, dropping }) {
				// Each call blocks on release, keeping the pump thread busy so later events stay
				// queued.
				pump.sendDisplayEventWithEventData(DisplayPump.CALL_SERIALLY, (Runnable) () -> {
					running.countDown();
					try {
						release.await();
					} catch (InterruptedException e) {
						// end
					}
				});
			}
			// both pumps run their blocking call: each has room for one event
			assertTrue(running.await(5, TimeUnit.SECONDS));
			assertTrue(refusing.handleEvent(0x01000000));
			assertTrue(dropping.handleEvent(0x01000000));
			// With the one slot taken, the refusing pump throws OutOfEventsException while the
			// dropping one returns false.
			assertThrows(OutOfEventsException.class, () -> refusing.handleEvent(0x01000000));
			assertFalse(dropping.handleEvent(0x01000000));
			// a display switch that finds no room is refused, not waited for
			assertTimeoutPreemptively(java.time.Duration.ofSeconds(5),
					() -> assertThrows(OutOfEventsException.class, () -> dropping.switchDisplay(display)));
		} finally {
			// Releasing before stop lets both pump threads leave their blocked calls.
			release.countDown();
			refusing.stop();
			dropping.stop();
		}
	}

	@Test
	void generatorsEventsReachTheShownHandlerThroughThePump() throws Exception {
		List<String> received = new ArrayList<>();
		// shown records each event with its thread's name, showing that it came through the pump.
		display.shown = e -> received.add(Integer.toHexString(e) + Thread.currentThread().getName());
		try {
			EventGenerator first = new SystemPointer(1, 240, 320);
			// Each generator added to the system pool gets the next index, 0 then 1.
			assertEquals(0, first.addToSystemPool());
			EventGenerator second = new SystemPointer(1, 240, 320);
			assertEquals(1, second.addToSystemPool());
			assertSame(display.getEventSerializer(), first.eventHandler);
			first.eventHandler.handleEvent(0x01000005);
			sync(display);
			assertEquals(List.of("1000005DisplayPump"), received);
			// another handler, then the default one back
			EventHandler other = e -> received.add("other") || true;
			first.setEventHandler(other);
			first.eventHandler.handleEvent(0x01000006);
			MicroUIFactory.getInstance().resetEventHandlers(display);
			assertSame(display.getEventSerializer(), first.eventHandler);
			assertEquals("other", received.get(1));
		} finally {
			display.shown = null;
		}
	}

	@Test
	void switchingDisplaysWaitsForThePumpAndWakesEveryWaiter() throws Exception {
		Display other = new Display();
		// requestPhysicalDisplayAccess makes this display the pump's current one again after
		// another was switched in.
		display.requestPhysicalDisplayAccess();
		assertTrue(display.pump.isCurrentDisplay(display));
		display.pump.switchDisplay(other);
		assertTrue(display.pump.isCurrentDisplay(other));
		display.requestPhysicalDisplayAccess();
		assertTrue(display.pump.isCurrentDisplay(display));

		// several threads may wait on one runnable: all of them are woken
		WaitForEventRunnable runnable = new WaitForEventRunnable();
		List<Thread> waiters = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			Thread waiter = new Thread(runnable::waitForExecution);
			waiter.start();
			waiters.add(waiter);
		}
		// The pause lets the three threads reach waitForExecution before the runnable is queued,
		// so all are waiting when it runs.
		Thread.sleep(100);
		display.callSerially(runnable);
		for (Thread waiter : waiters) {
			// Each waiter gets up to 5 seconds; one still alive was not woken.
			waiter.join(5000);
			assertFalse(waiter.isAlive());
		}
	}
}
