/*
 * Exposes the alternate path of a shared DisplayEngine as a DisplayDevice. isReady calls the
 * engine's initAlternate, and decode and getDataSize forward to the alternate methods. The size
 * limit comes from a registry entry.
 */
package com.fenreren.simulator.image;

import common.core.Context;

public class BmpDisplayDevice implements DisplayDevice {

	public byte tag;

	@Override
	public int decode(Context context, int offset, int size) {
		return getEngine().decodeAlternate(context, offset, size);
	}

	@Override
	public int getDataSize() {
		return getEngine().getAlternateSize();
	}

	@Override
	public boolean isReady() {
		return getEngine().initAlternate();
	}

	@Override
	public int getSizeLimit() {
		return common.core.Registry.getInt(common.core.text.CharTable.lookup("DISPLAY_SIZE_BMPM"));
	}

	private DisplayEngine getEngine() {
		return getSharedEngine();
	}

	public static DisplayEngine getSharedEngine() {
		return BmpmEngineHolder.getEngine();
	}

	
}
