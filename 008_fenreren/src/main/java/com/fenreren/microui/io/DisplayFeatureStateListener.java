package com.fenreren.microui.io;

import ej.kf.Feature;
import ej.kf.FeatureStateListener;
import ej.kf.Kernel;
import ej.microui.display.Display;
import ej.microui.event.EventGenerator;

/**
 * Resets displays and event generators when their owning feature is stopped.
 */
class DisplayFeatureStateListener implements FeatureStateListener {

	/**
	 * Since the state changes occur in the kernel context,
	 * get the kernel monitor to make them thread-safe
	 */
	@Override
	public synchronized void stateChanged(Feature feature, Feature.State previousState) {
		// When feature is stopped, reset the GC and the pump of owned displays and
		// reset event generators

		if (feature.getState() == Feature.State.STOPPED) {
			// Only the STOPPED state triggers a reset; all other transitions are ignored.
			resetDisplaysOwnedBy(feature);
			resetEventGeneratorsOwnedBy(feature);
		}
	}

	/**
	 * Reset event generators owned by specified feature.
	 *
	 * @param feature the feature
	 */
	private void resetEventGeneratorsOwnedBy(Feature feature) {
		// get kernel context to get backdoor access to EventGenerator.SystemPool.generators
		Kernel.enter();
		EventGenerator[] generators = EventGenerator.SystemPool.generators;
		for (EventGenerator generator : generators) {
			// Only handlers owned by the stopped feature are replaced by the default handler;
			// others stay.
			if (Kernel.getOwner(generator.eventHandler) == feature)
				generator.eventHandler = generator.defaultEventHandler;
		}
	}

	/**
	 * Reset GC, pump and reference to display of displays owned by specified feature.
	 * 
	 * @param feature the feature
	 */
	private void resetDisplaysOwnedBy(Feature feature) {
		// get kernel context to get backdoor access to the displays
		Kernel.enter();
		Display[] displays = Display.getAllDisplays();
		// Every display is reset; the casts rely on MicroUIFactoryKF having created all graphics
		// contexts and pumps.
		for (Display d : displays) {
			((GraphicsContextKernel) d.graphics).resetReferences(feature);
			((DisplayPumpKF) d.pump).resetDisplayIfOwnedBy(feature, d);
		}
	}
}
