/*
 * Blocks the pump with a call that waits on a latch nobody counts down, queues a
 * WaitForEventRunnable behind it and waits on that from another thread. It then checks that
 * MicroUI.stop wakes the waiter and that image creation afterwards throws IllegalStateException.
 */
package ej.microui.display;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import ej.microui.MicroUI;

/**
 * Stopping the runtime wakes the threads that wait for a queued runnable; images are refused
 * after.
 */
class MicroUIStopTest {

	@Test
	void stopWakesTheWaitersAndRefusesImages() throws Exception {
		Display display = UiStart.start();
		CountDownLatch blocked = new CountDownLatch(1);
		display.callSerially(() -> {
			blocked.countDown();
			try {
				new CountDownLatch(1).await();
			} catch (InterruptedException e) {
				// end
			}
		});
		assertTrue(blocked.await(5, TimeUnit.SECONDS));
		WaitForEventRunnable queued = new WaitForEventRunnable();
		display.callSerially(queued);
		Thread waiter = new Thread(queued::waitForExecution);
		waiter.start();
		// The pause lets the waiter start waiting; the blocked pump never runs the queued
		// runnable, so only stop can release it.
		Thread.sleep(100);
		assertTrue(waiter.isAlive());
		MicroUI.stop();
		waiter.join(5000);
		assertFalse(waiter.isAlive());
		assertThrows(IllegalStateException.class, () -> Image.createImage("/img/any.png"));
	}
}
