/*
 * Collects thirteen int constants: a is 1 and b_2 is 0, then negatives run from -1 to -6 and from
 * -9 to -13, with -7 and -8 skipped.
 */
package com.fenreren.simulator.image;

/**
 * All constants values.
 */
public interface b {

	public static final int a = 1;

	public static final int b_2 = 0;

	public static final int c_2 = -1;

	public static final int d = -2;

	public static final int e = -3;

	public static final int f = -4;

	public static final int g = -5;

	public static final int h = -6;
	
	public static final int i = -9;

	public static final int j = -10;

	public static final int k = -11;
	
	public static final int l = -12;
	
	public static final int m = -13;
}
