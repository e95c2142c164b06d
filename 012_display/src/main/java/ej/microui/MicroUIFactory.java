package ej.microui;

import ej.microui.display.Display;
import ej.microui.display.DisplayPump;
import ej.microui.display.GraphicsContext;
import ej.microui.event.EventGenerator;
import ej.microui.util.EventHandler;

/**
 * Creates the runtime's pieces: its displays' pumps and graphics contexts; sets event handlers;
 * starts and stops the runtime. A platform replaces it by a subclass: the last factory built is
 * the one used.
 */
public class MicroUIFactory {

	private static MicroUIFactory Instance;

	/**
	 * Builds a factory; it becomes the one {@link #getInstance()} gives.
	 */
	public MicroUIFactory() {
		Instance = this;
	}

	/**
	 * @return the factory in use; a default one when none was built
	 */
	public static synchronized MicroUIFactory getInstance() {
		if (Instance == null) {
			new MicroUIFactory();
		}
		return Instance;
	}

	/**
	 * @return a new pump that runs the events of the display
	 */
	public DisplayPump newDisplayPump(Display d, int maxSize) {
		return new DisplayPump(d, maxSize);
	}

	/**
	 * @return a new graphics context drawing on the native context sd of the display
	 */
	public GraphicsContext newGraphicsContext(Display d, int sd) {
		return new GraphicsContext(d, sd);
	}

	/**
	 * Sets the handler of a generator, when the caller is allowed to.
	 */
	public void setEventHandler(EventGenerator gen, EventHandler handler) {
		gen.checkEventHandlerPermission();
		gen.setEventHandler0(handler);
	}

	/**
	 * Gives back their default handler (the display's event serializer) to the generators whose
	 * handler was replaced.
	 */
	public void resetEventHandlers(Display display) {
		EventHandler displayEventSerializer = display.getEventSerializer();
		for (EventGenerator gen : EventGenerator.SystemPool.generators) {
			if (gen.defaultEventHandler == displayEventSerializer) {
				gen.setEventHandler(displayEventSerializer);
			}
		}
	}

	/**
	 * Creates the displays (each starts its pump) and marks the runtime running.
	 */
	public void start(MicroUI microUI) {
		Display.Displays = Display.createDefaultDisplays();
		microUI.isRunning = true;
	}

	/**
	 * Marks the runtime stopped and ends the displays' pumps.
	 */
	public void stop(MicroUI microUI) {
		microUI.isRunning = false;
		for (Display d : Display.getAllDisplays()) {
			d.pump.stop();
		}
	}

	/**
	 * Sets the handler of the errors that the runtime's threads catch.
	 */
	public void setUncaughtExceptionHandler(UncaughtExceptionHandler exceptionHandler) {
		MicroUI.EXCEPTION_HANDLER = exceptionHandler;
	}
}
