package com.fenreren.microui.io;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fenreren.microbsp.microui.geg.SystemPointer;
import com.fenreren.microbsp.microui.natives.NSystemDisplay;

import ej.kf.Feature;
import ej.kf.Kernel;
import ej.microui.MicroUIFactory;
import ej.microui.display.Display;
import ej.microui.display.ExplicitFlush;
import ej.microui.display.Image;
import ej.microui.display.OffscreenWeakRefPool;
import ej.microui.event.EventGenerator;
import ej.microui.util.EventHandler;

/**
 * One kernel and its features, booted as the VM does (see KernelFeatureExample). The features'
 * code is the nested classes, loaded by each feature's own class loader: they reach this class's
 * public statics only.
 */
public class KernelFeatureTest {

	public static Display kernelDisplay;
	public static EventGenerator pointer;
	public static EventGenerator keys;
	public static Display featureDisplay;
	public static final List<Integer> featureEvents = new CopyOnWriteArrayList<>();
	public static final List<Object> kept = new ArrayList<>();
	public static volatile boolean sweepOnStop;
	static final List<Integer> taken = new ArrayList<>();

	@BeforeAll
	static void boot() {
		System.setProperty("arch.endianness", "little");
		System.setProperty("com.fenreren.microbsp.microui.io.display.pumpSize", "20");
		Kernel.addContextLocal(Display.class, "Displays", MicroUIFactoryKF::createDisplays);
		Kernel.addContextLocal(OffscreenWeakRefPool.class, "Singleton", OffscreenWeakRefPoolKernel::newOffscreenWeakRefPool);
		MicroUIFactoryKF.createFactory();
		OffscreenWeakRefPool.Singleton = OffscreenWeakRefPoolKernel.newOffscreenWeakRefPool();
		kernelDisplay = Display.getDefaultDisplay();
		pointer = new SystemPointer(1, 240, 320);
		pointer.addToSystemPool();
		keys = new SystemPointer(1, 240, 320);
		keys.addToSystemPool();
		// a sweep of the pools while a feature stops, before the kernel's pool hears of it
		Kernel.addFeatureStateListener((feature, previous) -> {
			if (sweepOnStop) {
				OffscreenWeakRefPool.Singleton.removeOffscreens();
			}
		});
	}

	@AfterEach
	void giveBack() {
		System.clearProperty("com.fenreren.microbsp.microui.io.display.nbOffscreens.0");
		taken.forEach(NSystemDisplay::closeOffScreen);
		taken.clear();
		featureEvents.clear();
		kept.clear();
		sweepOnStop = false;
		kernelDisplay.requestPhysicalDisplayAccess();
	}

	/** Opens offscreens until the natives have no room (their table may no longer grow). */
	static void takeEverySlot() {
		System.setProperty("com.fenreren.microbsp.microui.io.display.nbOffscreens.0", "1");
		for (int sd; (sd = NSystemDisplay.openOffScreen(1, 1, 0)) >= 0;) {
			taken.add(sd);
		}
	}

	static int freeSlots() {
		int n = taken.size();
		takeEverySlot();
		return taken.size() - n;
	}

	/** Waits until the pump has run what was queued before (the kernel's runnable). */
	static void sync() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		kernelDisplay.callSerially(done::countDown);
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	static int pixel(int x, int y) {
		int[] argb = new int[1];
		kernelDisplay.graphics.getARGB(argb, 0, 1, x, y, 1, 1);
		return argb[0];
	}

	public static class Drawing implements Runnable {
		@Override
		public void run() {
			Display display = featureDisplay = Display.getDefaultDisplay();
			ExplicitFlush g = display.getNewExplicitFlush();
			g.setColor(0xFF0000);
			g.fillRect(10, 10, 20, 20);
			g.flush();
			kept.add(Image.createImage(4, 4));
			kept.add(Image.createImage(4, 4));
			EventHandler handler = event -> featureEvents.add(event);
			display.shown = handler;
			display.requestPhysicalDisplayAccess();
			keys.setEventHandler(handler);
		}
	}

	@Test
	void aFeatureDrawsOnTheKernelsDisplayGetsItsEventsAndIsCleanedUpWhenItStops() throws Exception {
		Feature feature = new Feature(Drawing.class.getName());
		feature.start();
		assertSame(kernelDisplay, ((DisplayFeature) featureDisplay).getKernelDisplay());
		assertSame(feature, Kernel.getOwner(featureDisplay));
		assertEquals(0xFFFF0000, pixel(15, 15));
		pointer.eventHandler.handleEvent(0x01000001);
		keys.eventHandler.handleEvent(0x01000002);
		for (int i = 0; featureEvents.size() < 2 && i < 100; i++) {
			Thread.sleep(10);
		}
		assertEquals(List.of(0x01000001, 0x01000002), featureEvents.stream().sorted().toList());

		takeEverySlot();
		feature.stop();
		// closeOffScreen was called for each of its two offscreens
		assertEquals(2, freeSlots());
		assertTrue(kernelDisplay.pump.isCurrentDisplay(kernelDisplay));
		assertSame(keys.defaultEventHandler, keys.eventHandler);
		pointer.eventHandler.handleEvent(0x01000003);
		keys.eventHandler.handleEvent(0x01000004);
		sync();
		assertEquals(2, featureEvents.size());
	}

	@Test
	void displaySwitchRequestsAreMergedWhileThePumpIsBusy() throws Exception {
		Display a = new Display();
		Display b = new Display();
		CountDownLatch release = new CountDownLatch(1);
		boolean[] droppedRan = new boolean[1];
		kernelDisplay.callSerially(() -> {
			try {
				release.await();
			} catch (InterruptedException e) {
				// end
			}
		});
		Thread.sleep(100);
		kernelDisplay.callSerially(() -> droppedRan[0] = true);
		Thread first = new Thread(() -> kernelDisplay.pump.switchDisplay(a));
		first.start();
		Thread.sleep(100);
		Thread second = new Thread(() -> kernelDisplay.pump.switchDisplay(b));
		second.start();
		Thread.sleep(100);
		release.countDown();
		// one switch, to the last display asked for: both callers waited for it
		first.join(2000);
		second.join(2000);
		assertFalse(first.isAlive() || second.isAlive());
		assertTrue(kernelDisplay.pump.isCurrentDisplay(b));
		// a new switch drops the events queued before it
		assertFalse(droppedRan[0]);
	}

	@Test
	void droppedEventsGiveBackTheirDataSlots() throws Exception {
		// 20 data slots: each round drops two events
		for (int i = 0; i < 15; i++) {
			CountDownLatch release = new CountDownLatch(1);
			kernelDisplay.callSerially(() -> {
				try {
					release.await();
				} catch (InterruptedException e) {
					// end
				}
			});
			Thread.sleep(20);
			kernelDisplay.callSerially(() -> {});
			kernelDisplay.callSerially(() -> {});
			Thread switcher = new Thread(() -> kernelDisplay.pump.switchDisplay(new Display()));
			switcher.start();
			Thread.sleep(20);
			release.countDown();
			switcher.join(2000);
			assertFalse(switcher.isAlive());
		}
	}

	public static class Sending implements Runnable {
		@Override
		public void run() {
			featureDisplay = Display.getDefaultDisplay();
			featureDisplay.callSerially(() -> {});
			kept.add((EventHandler) event -> true);
		}
	}

	@Test
	void theOwnerOfAnEventsDataGetsThePhysicalDisplayAndHandlersAreResetByOwner() throws Exception {
		Feature feature = new Feature(Sending.class.getName());
		feature.start();
		// the feature's runnable made its display current
		assertTrue(kernelDisplay.pump.isCurrentDisplay(featureDisplay));
		sync();
		assertTrue(kernelDisplay.pump.isCurrentDisplay(kernelDisplay));

		// a handler owned by the display's owner stays, another module's is given back
		EventHandler kernelHandler = event -> true;
		pointer.setEventHandler(kernelHandler);
		keys.setEventHandler((EventHandler) kept.get(0));
		MicroUIFactory.getInstance().resetEventHandlers(kernelDisplay);
		assertSame(kernelHandler, pointer.eventHandler);
		assertSame(keys.defaultEventHandler, keys.eventHandler);
		pointer.setEventHandler(pointer.defaultEventHandler);
		feature.stop();
	}

	public static class Pools implements Runnable {
		@Override
		public void run() {
			// an image of its own that it drops
			kept.add(new WeakReference<>(Image.createImage(4, 4)));
		}
	}

	public static class NoImages implements Runnable {
		@Override
		public void run() {
		}
	}

	@Test
	void aStoppedFeaturesPoolIsSkippedWhenThePoolsAreSwept() throws Exception {
		Feature dying = new Feature(NoImages.class.getName());
		dying.start();
		Feature other = new Feature(Pools.class.getName());
		other.start();
		WeakReference<?> image = (WeakReference<?>) kept.get(0);
		for (int i = 0; (image.get() != null) && (i < 50); i++) {
			System.gc();
			Thread.sleep(10);
		}
		assertNull(image.get());
		takeEverySlot();
		sweepOnStop = true;
		// the sweep meets the stopped feature's pool, skips it, and closes the other's image
		dying.stop();
		assertEquals(1, freeSlots());
		other.stop();
	}
}
