package com.melrovo.driver;

import com.fenreren.graphics.indirection.ExternalLoader;

import runtime.core.Registry;
import selroTra.selroTra.selroTra.DataTools;

/**
 * Stand-in for the front panel's display initialisation hook, called once at start-up before the
 * display system is built. The stand-in front panel (ej.duik) needs no initialisation; the hook
 * registers the board support's loader of external fonts.
 */
public class DisplayInitializer {

	public static void init() {
		Registry.register(DataTools.fromString("IExternalLoaderIndirection"), new ExternalLoader());
	}
}
