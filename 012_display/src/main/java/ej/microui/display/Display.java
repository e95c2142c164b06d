package ej.microui.display;

import java.util.ArrayList;
import java.util.List;

import com.fenreren.microbsp.microui.io.SystemDisplay;
import com.fenreren.microbsp.microui.natives.NSystemDisplay;

import ej.microui.MicroUI;
import ej.microui.MicroUIFactory;
import ej.microui.util.EventHandler;

/**
 * A display: its graphics context on the native display, and its pump, the thread that runs its
 * events (flushes, serial calls, display switches) and gives the generators' events to the
 * handler shown on it.
 */
public class Display {

	/**
	 * The displays of the runtime, created when it starts.
	 */
	public static Display[] Displays = new Display[0];

	/**
	 * The graphics context on the native display.
	 */
	public GraphicsContext graphics;

	/**
	 * The pump that runs the display's events.
	 */
	public DisplayPump pump;

	/**
	 * Index of this display in {@link #Displays}.
	 */
	public int arrayIndex;

	/**
	 * The handler shown on the display: the pump gives it the generators' events (none: they are
	 * dropped).
	 */
	public volatile EventHandler shown;

	/**
	 * Builds a display; its subclass sets its graphics context and pump.
	 */
	public Display() {
	}

	/**
	 * @return the first display (the runtime is started if it was not)
	 */
	public static Display getDefaultDisplay() {
		MicroUI.start();
		return Displays[0];
	}

	/**
	 * @return the displays of the runtime
	 */
	public static Display[] getAllDisplays() {
		return Displays.clone();
	}

	/**
	 * Creates a display for each native display the natives give a context for.
	 * 
	 * @return the displays, in the order of their native index
	 */
	public static Display[] createDefaultDisplays() {
		List<Display> displays = new ArrayList<>();
		int sd;
		for (int i = 0; (sd = NSystemDisplay.initAndGetNextGraphicsContextId(i)) >= 0; i++) {
			displays.add(new SystemDisplay(i, sd));
		}
		return displays.toArray(new Display[0]);
	}

	/**
	 * @return the width of the display in pixels
	 */
	public int getWidth() {
		return NSystemDisplay.getWidth(this.graphics.sd);
	}

	/**
	 * @return the height of the display in pixels
	 */
	public int getHeight() {
		return NSystemDisplay.getHeight(this.graphics.sd);
	}

	/**
	 * @return a new graphics context on the display whose drawings are shown on flush
	 */
	public ExplicitFlush getNewExplicitFlush() {
		return new ExplicitFlush(this);
	}

	/**
	 * @return a graphics context of this display on the native context sd (made by the factory)
	 */
	public GraphicsContext newGraphicsContext(int sd) {
		return MicroUIFactory.getInstance().newGraphicsContext(this, sd);
	}

	/**
	 * Sets the pump that runs the display's events.
	 */
	public void initializePump(DisplayPump pump) {
		this.pump = pump;
	}

	/**
	 * @return the handler that queues events in the display's pump
	 */
	public EventHandler getEventSerializer() {
		return this.pump;
	}

	/**
	 * Makes this display the current one of its pump.
	 */
	public void requestPhysicalDisplayAccess() {
		if (!this.pump.isCurrentDisplay(this)) {
			this.pump.switchDisplay(this);
		}
	}

	/**
	 * Asks the pump to flush the display.
	 */
	public void addPendingFlush() {
		this.pump.sendDisplayEventWithEventData(DisplayPump.FLUSH, this);
	}

	/**
	 * Runs r on the pump's thread, after the events queued before it.
	 */
	public void callSerially(Runnable r) {
		this.pump.sendDisplayEventWithEventData(DisplayPump.CALL_SERIALLY, r);
	}
}
