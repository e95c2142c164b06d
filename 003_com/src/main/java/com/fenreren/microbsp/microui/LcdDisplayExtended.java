package com.fenreren.microbsp.microui;

import com.melrovo.impl.DisplayDriver;

import ej.duik.Display;

/**
 * Extended version with a configurable number of images and fonts. 
 */
public class LcdDisplayExtended extends DisplayDriver {
	public LcdDisplayExtended(Display display, boolean bigEndian) {
		super(display, bigEndian);
	}

	@Override
	public int getMaxOffscreens() {
		// The key ends with the display id, so each display has its own limit, with a default of
		// 100.
		return Properties.get(Properties.DISPLAY_NBOFF_PROPERTY_HEADER + display.id, 100);
	}

	@Override
	public int getMaxFlyingImages() {
		return Properties.get(Properties.DISPLAY_NBFIS_PROPERTY_HEADER + display.id, 10);
	}
	
	@Override
	public int getMaxFontFiles() {
		// Capping at 127 and then masking with 127 keeps the result in 0 to 127: 200 gives 127, and
		// -1 gives 127.
		return Math.min(Properties.get(Properties.DISPLAY_NBFONTS_PROPERTY, 10), 127) & 127;
	}
	
	@Override
	public int getMaxFillPolygonEdges() {
		return Math.min(Properties.get(Properties.DISPLAY_NBEDGES_PROPERTY, super.getMaxFillPolygonEdges()), 127) & 127;
	}
		
	/**
	 * @return the Display pump size, 0 if the property is not set
	 */
	public int getDisplayPumpSize() {
		return Properties.get(Properties.DISPLAY_PUMPSIZE_PROPERTY, 0);
	}
	
}
