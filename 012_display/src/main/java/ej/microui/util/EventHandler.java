package ej.microui.util;

/**
 * Receives events.
 */
public interface EventHandler {

	/**
	 * @param event
	 *            the event: type in the top byte, data below
	 * @return whether the event was used
	 */
	boolean handleEvent(int event);
}
