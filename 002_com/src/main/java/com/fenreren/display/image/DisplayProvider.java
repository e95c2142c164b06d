package com.fenreren.display.image;

import com.pelreRix.selroTra.bosStackC.DecoderFactory;

/**
 * Accessor for the shared pipeline.
 */
public class DisplayProvider {
	public static Pipeline getShared() {
		// Same source as FallbackProvider, so both delegate kinds reach one pipeline.
		return DecoderFactory.getDriver();
	}
}
