package com.fenreren.microbsp.microui;

import com.ui.lcd.LcdDisplay;

import ej.duik.Display;

public class LcdDisplayExtended extends LcdDisplay {
	/**
	 * Create an <code>LcdDisplayExtended</code>.
	 * @param display the LCD EInductor box
	 * @param bigEndian endianness true=bigEndian
	 */
	public LcdDisplayExtended(Display display, boolean bigEndian) {
		 super(display, bigEndian, Properties.get(Properties.DISPLAY_MEM_LAYOUT_PROPERTY, true),
				 Properties.get(Properties.DISPLAY_BYTE_LAYOUT_PROPERTY, true));
	}

	@Override
	public byte getLCDFormat() {
		// Values above 127 wrap in the cast, for example 200 becomes -56.
		return (byte) Properties.get(Properties.DISPLAY_FORMAT, 0);
	}

	@Override
	public int getMaxOffscreens() {
		// The key is per display: display id 1 reads the key ending in ".1".
		return Properties.get(Properties.DISPLAY_NBOFF_PROPERTY_HEADER + display.id, 100);
	}

	@Override
	public int getMaxFlyingImages() {
		return Properties.get(Properties.DISPLAY_NBFIS_PROPERTY_HEADER + display.id, 10);
	}

	@Override
	public int getMaxFillPolygonEdges() {
		// Capped at 127, then masked: 130 becomes 127 and -1 becomes 127.
		return Math.min(Properties.get(Properties.DISPLAY_NBEDGES_PROPERTY, 16), 127) & 0x7F; // keeps the value between 0 
															// and 127 included.
	}
	
	public int getDisplayPumpSize() {
		return Properties.get(Properties.DISPLAY_PUMPSIZE_PROPERTY,0);
	}
}
