/*
 * Builds the image decoder array from configuration flags and creates one shared render pipeline
 * on first request. A decoder is added only when its property is set, and each property defaults
 * to false.
 */
package com.pelreRix.selroTra.bosStackC;

import com.fenreren.display.image.FallbackDelegate;
import com.fenreren.display.image.Handle;
import com.fenreren.display.image.Pipeline;
import com.fenreren.display.image.RenderSystem;
import com.fenreren.microbsp.microui.Properties;

import java.util.ArrayList;

public class DecoderFactory {
	/**
	 * Null until the first getDriver call, which stores one RenderSystem that every later call
	 * returns.
	 */
	static Pipeline driver;
	
	/**
	 * Build the collection of decoders.
	 */
	public static Handle[] buildDecoderList() {
		ArrayList decList = new ArrayList();
		// first add png decoder
		if (Properties.get("com.fenreren.microbsp.microui.image.decoder.png", false)) {
			Handle dec = new FallbackDelegate();
			decList.add(dec);
		}
		
		if (Properties.get("com.fenreren.microbsp.microui.image.decoder.bmpm", false)) {
			Handle dec = new com.fenreren.display.image.DisplayDelegate();
			decList.add(dec);
		}
		
		// The array keeps insertion order, FallbackDelegate before DisplayDelegate, and has length
		// zero rather than being null when neither flag is set.
		Handle[] decTab = new Handle[decList.size()];
		decList.toArray(decTab);
		return decTab;
	}

	public static Pipeline getDriver () {
		if (driver == null)
		{
			driver = new RenderSystem();
		}
		return driver;
	}

}
