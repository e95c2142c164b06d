package com.fenreren.tools;

/**
 * Boolean properties kept as bits of an int field.
 */
public class BitFieldHelper {

	private BitFieldHelper() {
	}

	/**
	 * @return whether the bits of mask are set in field
	 */
	public static boolean getBooleanProperty(int field, int mask) {
		return (field & mask) == mask;
	}

	/**
	 * @return field with the bits of mask set (value true) or cleared (value false)
	 */
	public static int setBooleanProperty(int field, boolean value, int mask) {
		return value ? field | mask : field & ~mask;
	}
}
