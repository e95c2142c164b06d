/*
 * Subclass of e that adds five int constants and four constructors, each passing its char or int,
 * with or without a Context, unchanged to e's matching constructor.
 */
package com.fenreren.simulator.image;

import runtime.memory.Context;

public class f extends e {
	
	public static final int d = -1;

    public static final int e = 0x08;

    public static final int f = 0x0C;

    public static final int g = 0x10;

    public static final int h = 0x11;
    
    public f(Context nativePixel, char width) {
    	super(nativePixel, width);
    }

    public f(char width) {
    	super(width);
    }

    public f(Context nativePixel, int rgbColor) {
    	super(nativePixel, rgbColor);
    }

    public f(int rgbColor) {
    	super(rgbColor);
    }

}
