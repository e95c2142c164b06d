package ej.microui.display;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

/**
 * The native offscreens of collected images are closed when the pool is swept, and an image
 * creation that finds no room is retried once after a sweep. Each test takes every slot the
 * natives have left (a limit of 1 stops them from growing their table) and gives them back after.
 */
class OffscreenPoolTest {

	static final String LIMIT_PROPERTY = "com.fenreren.microbsp.microui.io.display.nbOffscreens.0";
	static final List<Integer> taken = new ArrayList<>();

	@BeforeAll
	static void start() throws Exception {
		UiStart.start();
		UiStart.write("img/p.png", UiStart.png(2, 2));
	}

	@BeforeEach
	void sweep() {
		System.gc();
		OffscreenWeakRefPool.Singleton.removeOffscreens();
	}

	@AfterEach
	void giveBack() {
		System.clearProperty(LIMIT_PROPERTY);
		taken.forEach(NSystemDisplay::closeOffScreen);
		taken.clear();
	}

	/** Opens offscreens until the natives have no room. */
	static void takeEverySlot() {
		System.setProperty(LIMIT_PROPERTY, "1");
		int sd;
		while ((sd = NSystemDisplay.openOffScreen(4, 4, 0)) >= 0) {
			taken.add(sd);
		}
		assertEquals(-5, sd);
	}

	static void collect(WeakReference<?> ref) throws InterruptedException {
		for (int i = 0; (ref.get() != null) && (i < 50); i++) {
			System.gc();
			Thread.sleep(10);
		}
		assertNull(ref.get());
	}

	static boolean pooled(int sd) {
		for (OffscreenWeakReference ref = OffscreenWeakRefPool.Singleton.offscreensRefs; ref != null; ref = ref.next) {
			if (ref.sd == sd) {
				return true;
			}
		}
		return false;
	}

	@Test
	void offscreensOfCollectedImagesAreClosedOnSweep() throws Exception {
		Image kept = Image.createImage(4, 4);
		Image lost = Image.createImage(4, 4);
		Image fromPath = Image.createImage("/img/p.png");
		int lostSd = lost.sd;
		int pathSd = fromPath.sd;
		WeakReference<Image> lostRef = new WeakReference<>(lost);
		WeakReference<Image> pathRef = new WeakReference<>(fromPath);
		lost = fromPath = null;
		collect(lostRef);
		collect(pathRef);
		takeEverySlot();
		OffscreenWeakRefPool.Singleton.removeOffscreens();
		assertTrue(pooled(kept.sd));
		assertFalse(pooled(lostSd) || pooled(pathSd));
		assertFalse(ImageFromPathWeakReference.PathToWeakOffscreen.containsKey(new ImagePathIdentifier("/img/p.png", 2)));
		// their two slots are free again, no more
		taken.add(NSystemDisplay.openOffScreen(4, 4, 0));
		taken.add(NSystemDisplay.openOffScreen(4, 4, 0));
		assertTrue(taken.get(taken.size() - 1) > 0 && taken.get(taken.size() - 2) > 0);
		assertEquals(-5, NSystemDisplay.openOffScreen(4, 4, 0));
	}

	@Test
	void aCreationWithoutRoomIsRetriedAfterASweepThenFails() throws Exception {
		Image lost = Image.createImage(4, 4);
		WeakReference<Image> ref = new WeakReference<>(lost);
		lost = null;
		collect(ref);
		takeEverySlot();
		Image created = Image.createImage(4, 4);
		assertTrue(created.sd > 0);
		assertThrows(OutOfMemoryError.class, () -> Image.createImage(4, 4));
	}
}
