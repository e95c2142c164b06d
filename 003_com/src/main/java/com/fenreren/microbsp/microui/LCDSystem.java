/*
 * Builds the display system from the arch.endianness property and the first Display of the
 * front-panel device, which Startup.initialize must have set.
 */
package com.fenreren.microbsp.microui;

import com.frontpanel.display.LcdDisplaySystem;
import com.fenreren.lcd.AbstractLcdSystem;
import com.fenreren.lcd.DisplaySystem;

import ej.duik.Display;

public class LCDSystem extends AbstractLcdSystem {
	
	@Override
	public DisplaySystem newDisplaySystem() {
		// Get the target architecture byte ordering
		boolean bigEndian = true;
		boolean found = false;
		String endianness = System.getProperty("arch.endianness");
		// The property is matched case-insensitively; a missing property makes toLowerCase throw,
		// which is caught, so it and any other value reach the exception below.
		try {
			String value = endianness.toLowerCase();
			if (value.equals("big")) {
				found = true;
				bigEndian = true;
			} else if (value.equals("little")) {
				found = true;
				bigEndian = false;
			}
		} catch (Throwable e) {}
		if (found == false) {
			throw new RuntimeException("Invalid architecture endianness: ${arch.endianness} = '" + endianness + "'");
		}

		// Get the Front Panel Display
		Display disp = (Display) Startup.device.getVisualObjects(Display.class) [ 0 ];
		
		// Create Micro UI Display Driver
		LcdDisplayExtended lcdDisp = new LcdDisplayExtended(disp, bigEndian);
		
		// Create the Micro UI Display
		LcdDisplaySystem dispSystem = new LcdDisplaySystem(0, lcdDisp);
		// Links the driver back to the system that wraps it.
		lcdDisp.setDisplaySystem(dispSystem);
		
		return dispSystem;
	}
}
