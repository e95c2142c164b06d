/*
 * Contract for a device that reports readiness and a size limit, and decodes image data.
 */
package com.fenreren.simulator.image;

import common.core.Context;

public interface DisplayDevice extends Device{


	boolean isReady();
	
	int getSizeLimit();

	int decode(Context context, int offset, int size);

	int getDataSize();



}
