package com.fenreren.graphics.indirection;

import com.fenreren.graphics.BufferReference;
import com.fenreren.graphics.ImageBuffer;

import selroTra.selroTra.DataSource;

/**
 * Stand-in for the board support's loader of external resources (images and fonts kept outside
 * the simulated memory). The host registers an implementation in the {@code runtime.core.Registry}
 * under "IExternalLoaderIndirection"; the front panel's start registers {@link ExternalLoader}.
 */
public interface ExternalLoaderIndirection {

	int readHeader(ImageBuffer image, DataSource source);

	int readData(ImageBuffer image, DataSource source);

	void removeData(DataSource source);

	int openSection(BufferReference reference, DataSource source, int request, boolean flag);

	int openRange(BufferReference reference, DataSource source, int offset, int size);

	void closeSection(BufferReference reference);
}
