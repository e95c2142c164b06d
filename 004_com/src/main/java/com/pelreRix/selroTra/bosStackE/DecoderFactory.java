/*
 * Builds the array of image decoders from property checks and lazily creates one shared default
 * handler. DecoderRegistry obtains its decoder array from buildDecoders.
 */
package com.pelreRix.selroTra.bosStackE;

import com.fenreren.bosStackC.selroTra.k;
import com.fenreren.bosStackC.selroTra.m;
import com.fenreren.bosStackC.selroTra.p;
import com.fenreren.bosStackC.selroTra.q;
import com.fenreren.microbsp.microui.Properties;

import java.util.ArrayList;
import java.util.List;

public class DecoderFactory {

	static m defaultHandler;

	public static k[] buildDecoders() {

		final List dec = new ArrayList();

		if (Properties.get("com.fenreren.microbsp.microui.image.decoder.png", false)) {

			dec.add(new q());
		}

		if (Properties.get("com.fenreren.microbsp.microui.image.decoder.bmpm", false)) {

			dec.add(new com.fenreren.bosStackC.selroTra.b());
		}

		// Added unconditionally and last, so the array always holds at least one decoder.
		// DecoderRegistry.decodeImage tries this one first because it scans from the end.
		dec.add(new com.pelreRix.selroTra.bosStackC.selroTra.pelreRix.a());

		k[] decs = new k[dec.size()];

		// toArray fills and returns the given array when it is exactly the list's size, so the
		// cast is applied to a k array.
		decs = (k[]) dec.toArray(decs);

		return decs;
	}

	public static m getDefaultHandler() {

		// Created on the first call and returned on every later one; nothing here resets the
		// field.
		if (defaultHandler == null) {

			defaultHandler = new p();
		}

		return defaultHandler;
	}
}
