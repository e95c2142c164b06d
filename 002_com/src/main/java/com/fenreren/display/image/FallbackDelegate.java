/*
 * Adapts the Filter calls to the renderer side of a Pipeline, fetching the pipeline through
 * getShared on every call. Arguments and results pass through unchanged.
 */
package com.fenreren.display.image;

import selroTra.selroTra.DataSource;

/**
 * {@link Filter} backed by the renderers of the shared pipeline.
 */
public class FallbackDelegate implements Filter {
	public byte flags;
	
	@Override
	public boolean matches(DataSource in, int flags) {
		// The pipeline picks the renderer that later calls use, so this must succeed before
		// getDepth, getWidth, getHeight, isCompressed or decode are called.
		return getCore().selectRenderer(in, flags);
	}

	@Override
	public int getDepth() {
		return getCore().getRendererDepth();
	}

	@Override
	public int decode(DataSource in, int flags, int target) {
		return getCore().decodeWithRenderer(in, flags, target);
	}

	@Override
	public int getHeight(DataSource in, int flags) {
		return getCore().getRendererHeight(in, flags);
	}

	@Override
	public int getWidth(DataSource in, int flags) {
		return getCore().getRendererWidth(in, flags);
	}

	@Override
	public boolean open() {
		return getCore().initRenderers();
	}

	@Override
	public boolean isCompressed(DataSource in, int flags) {
		return getCore().isRendererCompressed(in, flags);
	}

	/**
	 * Not cached, so each call reaches whatever FallbackProvider.getShared() returns at that
	 * moment.
	 */
	private Pipeline getCore() {
		return getShared();
	}

	/**
	 * Gets the shared pipeline.
	 */
	public static Pipeline getShared() {
		return FallbackProvider.getShared();
	}
}
