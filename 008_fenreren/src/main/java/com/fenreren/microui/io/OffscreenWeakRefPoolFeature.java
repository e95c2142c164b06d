package com.fenreren.microui.io;

import ej.kf.Kernel;
import ej.microui.display.OffscreenWeakRefPool;

/**
 * The offscreen pool of a feature: it is registered with the kernel's pool, which sweeps it and
 * closes its offscreens when the feature stops.
 */
public class OffscreenWeakRefPoolFeature extends OffscreenWeakRefPool {

	/**
	 * Builds the pool of the calling feature and registers it with the kernel's pool.
	 */
	public OffscreenWeakRefPoolFeature() {
		// get kernel context to reach the kernel's pool
		Kernel.enter();
		((OffscreenWeakRefPoolKernel) OffscreenWeakRefPool.Singleton).addFeaturePool(this);
	}

	/**
	 * Closes the offscreens of this pool whose images were collected, in the feature's context.
	 * 
	 * @throws ej.kf.DeadFeatureException
	 *             when the feature is stopped
	 */
	public void removeOffscreensLocal() {
		Kernel.runUnderContext(Kernel.getOwner(this), new Runnable() {
			@Override
			public void run() {
				OffscreenWeakRefPoolFeature.super.removeOffscreens();
			}
		});
	}
}
