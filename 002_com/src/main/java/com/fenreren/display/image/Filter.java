/*
 * Image-reader contract forwarded by DisplayDelegate and FallbackDelegate to a Pipeline; open runs
 * first, then matches, then the other queries.
 */
package com.fenreren.display.image;

import selroTra.selroTra.DataSource;

/**
 * Image reader created by the component factories.
 */
public interface Filter extends Handle {
	boolean open();

	boolean matches(DataSource bmpInput, int flags);

	int getDepth();

	int getWidth(DataSource bmpInput, int flags);

	int getHeight(DataSource bmpInput, int flags);

	boolean isCompressed(DataSource bmpInput, int flags);

	int decode(DataSource bmpInput, int flags, int offset);
}
