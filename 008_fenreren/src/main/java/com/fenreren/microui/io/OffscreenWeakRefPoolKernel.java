package com.fenreren.microui.io;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;
import com.fenreren.tools.ArrayTools;

import ej.kf.DeadFeatureException;
import ej.kf.Feature;
import ej.kf.FeatureStateListener;
import ej.kf.Kernel;
import ej.microui.display.OffscreenWeakRefPool;
import ej.microui.display.OffscreenWeakReference;

/**
 * OS specific OffscreenWeakRefPool.
 * <p>
 * Allows the creation of a OffscreenWeakRefPool only for Kernels and thread
 * safe removal of Offscreens images.
 * <p>
 * There are different pool, one per feature and the OS one.
 */
public class OffscreenWeakRefPoolKernel extends OffscreenWeakRefPool
		implements FeatureStateListener {

	/**
	 * Pools of each feature.
	 */
	private OffscreenWeakRefPoolFeature[] children = new OffscreenWeakRefPoolFeature[0];

	/**
	 * Add the given feature pool into the pool registered to manage the offscreens.
	 * @param featurePool pool being instantiated for the current feature.
	 */
	public synchronized void addFeaturePool(
			OffscreenWeakRefPoolFeature featurePool) {
		int j;

		// get the kernel context
		Kernel.enter();

		// The listener is registered only while the array is empty, i.e. on the first add; freed
		// slots keep the length, so it is never registered twice.
		int nbFeatures = children.length;

		// no feature pool registered yet
		if (nbFeatures == 0) {
			// register this as a state listener
			Kernel.addFeatureStateListener(this);
		}

		// Slots freed by stopped features are reused before the array grows.
		for (j = nbFeatures; --j >= 0;) {
			if (children[j] == null) {
				// one place is free
				children[j] = featurePool;
				return;
			}
		}

		// Appends only when no free slot was found.
		children = (OffscreenWeakRefPoolFeature[]) ArrayTools.add(children,
				featurePool);
	}

	/**
	 * Deletes the offscreen images of this pool and of all the feature pools.
	 */
	@Override
	public synchronized void removeOffscreens() {
		// The kernel's own offscreens are removed first, then each feature pool's.
		super.removeOffscreens();

		// remove the offscreens in all the feature pools
		for (OffscreenWeakRefPoolFeature ref : children) {
			if (ref != null) {
				try {
					// A dead feature's pool is skipped and the remaining pools are still
					// processed.
					ref.removeOffscreensLocal();
				} catch (DeadFeatureException de) {
					// feature is dead: ignore
				}
			}
		}
	}

	/**
	 * Removes a feature pool when it is terminated. Closes the remaining
	 * offscreen of this feature.
	 */
	@Override
	public synchronized void stateChanged(Feature feature,
			Feature.State previousState) {
		if (feature.getState() == Feature.State.STOPPED) {
			// Only one pool per feature is handled: the first match when searching from the end.
			int index = getFeaturePoolIndex(feature);
			if (index == -1) {
				// no pool registered for this feature
				return;
			}
			OffscreenWeakRefPool pool = children[index];
			// The slot is freed before the images are closed, so addFeaturePool can reuse it.
			children[index] = null;

			// close all the offscreen images of this feature pool
			OffscreenWeakReference offscreen = pool.offscreensRefs;
			while (offscreen != null) {
				// Each offscreen in the pool's linked list is closed by its sd; the list itself is
				// left as it is.
				NSystemDisplay.closeOffScreen(offscreen.sd);
				offscreen = offscreen.next;
			}
		}
	}

	/**
	 * Get the index of the pool registered for the given feature.
	 * 
	 * @param feature
	 *            feature pending dead.
	 * @return the index of the feature pool, or -1 if none matches.
	 */
	private int getFeaturePoolIndex(Feature feature) {
		for (int j = children.length; --j >= 0;) {
			OffscreenWeakRefPoolFeature pool = children[j];
			// Null slots are skipped; a pool matches when its owner is the given feature.
			if (pool != null && Kernel.getOwner(pool) == feature) {
				return j;
			}
		}
		return -1;
	}

	/**
	 * Creates OffscreenWeakRefPool in the right mode: Kernel/OffscreenWeakRefPoolKernel and Feature/OffscreenWeakRefPoolFeature.
	 *
	 * @return The created pool.
	 */
	public static OffscreenWeakRefPool newOffscreenWeakRefPool() {
		// The pool type follows the calling context: kernel mode gets the kernel pool, features
		// get a feature pool.
		if (Kernel.isInKernelMode()) {
			// OS context -> create an OffscreenWeakRefPoolKernel
			return new OffscreenWeakRefPoolKernel();
		} else {
			// Features context -> create an OffscreenWeakRefPoolFeature
			return new OffscreenWeakRefPoolFeature();
		}
	}

}
