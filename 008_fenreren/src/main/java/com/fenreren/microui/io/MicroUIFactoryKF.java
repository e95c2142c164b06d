package com.fenreren.microui.io;

import com.fenreren.microbsp.microui.io.SystemDisplay;

import ej.kf.Kernel;
import ej.kf.Module;
import ej.microui.MicroUI;
import ej.microui.MicroUIFactory;
import ej.microui.display.Display;
import ej.microui.display.DisplayPump;
import ej.microui.display.GraphicsContext;
import ej.microui.event.EventGenerator;
import ej.microui.util.EventHandler;

/**
 * Specific KF implementation of a {@link MicroUIFactory}.
 */
public class MicroUIFactoryKF extends MicroUIFactory {

	static {
		// reset displays and event generators of stopped features
		Kernel.addFeatureStateListener(new DisplayFeatureStateListener());
	}

	/**
	 * Creates the required displays for this factory.
	 * 
	 * @return the required displays for this factory.
	 */
	public static Display[] createDisplays() {
		if (Kernel.isInKernelMode())
			// OS context -> create and return all displays
			return Display.createDefaultDisplays();
		else {
			// Features context -> create display features from kernel displays
			Display[] kernelDisplays = getKernelDisplays();
			final int nbDisplays = kernelDisplays.length;
			Display[] featureDisplays = new Display[nbDisplays];
			// Index i of the result wraps kernel display i, keeping the same order.
			for (int i = nbDisplays; --i >= 0;)
				featureDisplays[i] = new DisplayFeature((SystemDisplay) kernelDisplays[i]);
			return featureDisplays;
		}
	}

	/**
	 * Creates the microui factory.
	 * 
	 * @return the microui factory.
	 */
	public static MicroUIFactory createFactory() {
		if (Kernel.isInKernelMode())
			return new MicroUIFactoryKF();
		else {
			Kernel.enter();
			// Outside kernel mode no new factory is built; the existing instance is returned after
			// entering the kernel context.
			return MicroUIFactory.getInstance();
		}
	}

	/**
	 * Gets the Displays of the Kernel.
	 * <p>
	 * Enters in the kernel context to get direct reference to the Display.Displays table.
	 *
	 * @return the kernel displays.
	 */
	private static Display[] getKernelDisplays() {
		Kernel.enter();
		// The kernel's own array is returned, not a copy, so callers must not modify it.
		return Display.Displays;
	}

	@Override
	public DisplayPump newDisplayPump(Display d, int maxSize) {
		return new DisplayPumpKF(d, maxSize);
	}

	@Override
	public GraphicsContext newGraphicsContext(Display d, int sd) {
		return new GraphicsContextKernel(d, sd);
	}

	@Override
	public void setEventHandler(EventGenerator gen, EventHandler handler) {
		// Kernel-owned generators need a permission check before kernel rights are taken;
		// feature-owned ones are set in the caller's context.
		if (Kernel.getOwner(gen) == Kernel.getInstance()) {
			// generator owned by the kernel -> check permission
			gen.checkEventHandlerPermission();
			// get backdoor access
			Kernel.enter();
		}
		gen.setEventHandler0(handler);
	}

	@Override
	public void resetEventHandlers(final Display display) {
		Kernel.enter();
		EventHandler displayEventSerializer = display.getEventSerializer();
		final Module displayOwner = Kernel.getOwner(display);
		for (final EventGenerator gen : EventGenerator.SystemPool.generators) {
			EventHandler defaultEventHandler = gen.defaultEventHandler;
			EventHandler currentEventHandler = gen.eventHandler;
			// A handler is restored only if the default is this display's serializer, it was
			// replaced, and the replacement is not owned by the display owner.
			if (defaultEventHandler == displayEventSerializer && currentEventHandler != defaultEventHandler
					&& Kernel.getOwner(currentEventHandler) != displayOwner) {
				// set back the event handler in the display owner context.
				Kernel.runUnderContext(displayOwner, new Runnable() {
					@Override
					public void run() {
						try {
							// Runs with the display owner's permissions; a refused change leaves
							// the handler as it was.
							gen.setEventHandler(defaultEventHandler);
						} catch (SecurityException e) {
							// silent exception
						}

					}
				});
			}
		}
	}

	@Override
	public void start(MicroUI microUI) {
		Kernel.enter();
		super.start(microUI);
	}

	@Override
	public void stop(MicroUI microUI) {
		Kernel.enter();
		super.stop(microUI);
	}

	@Override
	public void setUncaughtExceptionHandler(ej.microui.UncaughtExceptionHandler exceptionHandler) {
		// The handler is stored in one static field, shared by every context.
		MicroUI.EXCEPTION_HANDLER = exceptionHandler;
	}
}
