package com.melrovo.driver;

/**
 * Stand-in for the front panel's display initialisation hook, called once at start-up before the
 * display system is built. The stand-in front panel (ej.duik) needs no initialisation.
 */
public class DisplayInitializer {

	public static void init() {
	}
}
