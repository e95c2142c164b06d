package com.fenreren.microbsp.microui.natives;

/**
 * Stub class.
 *
 */
public class NSystemStates {
	
	/**
	 * Get the initial value of a state.
	 * @return zero value
	 */ 
	public static int getInitialStateValue(int valueInt, int currentFlag) {
		// Both arguments are ignored, and the result is always 0.
		return 0;
	}
}
