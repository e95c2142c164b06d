package ej.microui.event;

/**
 * An event is an int: its type in the top byte, its data in the 24 bits below.
 */
public class Event {

	/**
	 * @return the type of the event
	 */
	public static int getType(int event) {
		return event >>> 24;
	}

	/**
	 * @return the data of the event
	 */
	public static int getData(int event) {
		return event & 0xFFFFFF;
	}
}
