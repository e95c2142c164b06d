/*
 * Creates the display system from the arch.endianness property, which must read "big" or "little"
 * in any letter case. An LcdDisplayExtended is built for the first Display of Startup.device with
 * that byte order, and is then given a back-reference to the StandardDisplaySystem that wraps it.
 */
package com.fenreren.microbsp.microui;

import com.ui.system.StandardDisplaySystem;
import com.fenreren.platform.DisplaySystemFactory;
import com.fenreren.platform.DisplaySystem;

import ej.duik.Display;

public class LCDSystem extends DisplaySystemFactory {

	@Override
	public DisplaySystem newDisplaySystem() {
    	boolean bigEndian = true;
    	String endiannessCheck = System.getProperty("arch.endianness");
    	boolean validValue = false;
    	// A missing property makes toLowerCase throw; the empty catch turns that into the
    	// invalid-value exception below.
    	try {
        	String value = endiannessCheck.toLowerCase();
        	if(value.equals("big")) {
        		bigEndian = true;
        		validValue = true;
        	} else if(value.equals("little")) {
        		bigEndian = false;
        		validValue = true;
        	}
    	} catch(Throwable e) {
    	}
    	if(!validValue) {
			throw new RuntimeException("Invalid architecture endianness: ${arch.endianness} = '"+endiannessCheck+"'");
    	}
		
		Display display = (Display) Startup.device.getVisualObjects(Display.class)[0];
		LcdDisplayExtended extendedLCD = new LcdDisplayExtended(display, bigEndian);
		StandardDisplaySystem ds = new StandardDisplaySystem(0, extendedLCD);
		extendedLCD.setDisplaySystem(ds);
        return ds;
	}


}
