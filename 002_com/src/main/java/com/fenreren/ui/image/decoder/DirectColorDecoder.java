package com.fenreren.ui.image.decoder;

import com.fenreren.display.image.PixelRenderer;

import ej.duik.Display;

/**
 * Image decoder that also converts pixel values to and from ARGB.
 */
public abstract class DirectColorDecoder extends AbstractImageDecoder implements PixelRenderer{
	
	/**
	 * Adds no state; subclasses supply readSample and the two conversions.
	 */
	public DirectColorDecoder(Display output, int formatId) {
		super(output, formatId);
	}

}
