/*
 * Exposes the main path of a shared DisplayEngine as a DisplayDevice. isReady calls the engine's
 * initialize, and decode and getDataSize forward to the main decode methods. The size limit comes
 * from a registry entry.
 */
package com.fenreren.simulator.image;

import common.core.Context;

public class PngDisplayDevice implements DisplayDevice {

	public byte tag;

	@Override
	public int decode(Context context, int offset, int size) {
		return getEngine().decode(context, offset, size);
	}

	@Override
	public int getDataSize() {
		return getEngine().getDataSize();
	}

	@Override
	public boolean isReady() {
		return getEngine().initialize();
	}

	@Override
	public int getSizeLimit() {
		return common.core.Registry.getInt(common.core.text.CharTable.lookup("DISPLAY_SIZE_PNG"));
	}

	private DisplayEngine getEngine() {
		return getSharedEngine();
	}

	public static DisplayEngine getSharedEngine() {
		return PngEngineHolder.getEngine();
	}

	
}
