/*
 * Declares, on top of Indexed, calls that turn x, y and scale into an index for a Context, fetch
 * surfaces by type, and look up entries and offsets in image buffers.
 */
package com.fenreren.bosStackC.resolver;

import render.context.Context;
import render.context.Indexed;

import com.fenreren.bosStackC.ImageBuffer;

public interface Resolver extends Indexed {
	
	int computeIndex(final int indexX, final int indexY, final int scale, Context target);
	
	Context getSurface(final int type, boolean useCache);
	
	int lookupEntry(final ImageBuffer buffer, Context context);
	
	int lookupOffset(final ImageBuffer buffer, Context context);
	
	void setMode(int mode);
	
}
