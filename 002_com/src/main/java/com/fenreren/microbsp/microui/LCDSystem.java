/*
 * Builds the display back end. It reads the arch.endianness property to pick the byte order, then
 * wraps each Display of Startup.device in an LcdDisplayExtended inside an OffscreenDisplay, and
 * returns the single result.
 */
package com.fenreren.microbsp.microui;

import com.pelreRix.selroTra.OffscreenDisplay;
import com.fenreren.display.DisplaySystem;
import com.fenreren.graphics.GraphicsOperations;

import ej.duik.Display;
import ej.duik.VisualObject;

public class LCDSystem extends DisplaySystem {

	/**
	 * Construct the display object
	 */
	@Override
	public GraphicsOperations newDisplaySystem() {
	    //--- System.properties("arch.endianness") contains either "big" or "little" ---
	    boolean bigEndian = true;
	    {
	        String endness = System.getProperty("arch.endianness");
	        boolean found = false;
            try {
                // A missing property makes toLowerCase throw. The catch swallows that, so found
                // stays false and the exception below reports the value as 'null'. Matching
                // ignores case, so "BIG" passes.
                String lowerEndness = endness.toLowerCase();
                if (lowerEndness.equals("big")) {
                    bigEndian = true;
                    found = true;
                } else if (lowerEndness.equals("little")) {
                    bigEndian = false;
                    found = true;
                }
            } catch (Throwable e) {}
            if (!found) {
                throw new RuntimeException("Invalid architecture endianness: ${arch.endianness} = '" + endness + "'");
            }
	    }

	    VisualObject[] displays = Startup.device.getVisualObjects(Display.class);
		OffscreenDisplay[]  od = new OffscreenDisplay[displays.length];
		int si = displays.length;
		// Walks from the last index down to 0, and each OffscreenDisplay gets its array index.
		while (--si >= 0) {
			od[si] = new OffscreenDisplay(si,new LcdDisplayExtended((Display) displays[si], bigEndian));
		}
		// Zero displays returns null; more than one throws.
		OffscreenDisplay res = null;
		if (od.length == 1)
			res = od[0];
		else if (od.length > 1)
			throw new RuntimeException();
        return res;
	}

}
