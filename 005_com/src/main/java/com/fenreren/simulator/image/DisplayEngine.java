/*
 * Contract for an engine with two decode paths, each with its own setup, decode and size query.
 */
package com.fenreren.simulator.image;

import common.core.Context;
import common.core.Indexed;

public interface DisplayEngine extends Indexed{

	boolean initialize();

	int decode(Context context, int offset, int size);

	int getDataSize();

	boolean initAlternate();

	int decodeAlternate(Context context, int offset, int size);

	int getAlternateSize();
	
	
}
