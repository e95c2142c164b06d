/*
 * Adapts the Filter calls to the decoder side of a Pipeline. Each method fetches the pipeline
 * through getShared and passes its arguments and result through unchanged, keeping no state of its
 * own.
 */
package com.fenreren.display.image;

import selroTra.selroTra.DataSource;

/**
 * {@link Filter} backed by the decoder of the shared pipeline.
 */
public class DisplayDelegate implements Filter {
	public byte flags;
	
	@Override
	public boolean matches(DataSource in, int flags) {
		return getCore().decoderMatches(in, flags);
	}

	@Override
	public int getDepth() {
		return getCore().getDecoderDepth();
	}

	@Override
	public int decode(DataSource in, int flags, int target) {
		return getCore().decodeWithDecoder(in, flags, target);
	}

	@Override
	public int getHeight(DataSource in, int flags) {
		return getCore().getDecoderHeight(in, flags);
	}

	@Override
	public int getWidth(DataSource in, int flags) {
		return getCore().getDecoderWidth(in, flags);
	}

	@Override
	public boolean open() {
		return getCore().openDecoder();
	}

	@Override
	public boolean isCompressed(DataSource in, int flags) {
		return getCore().isDecoderCompressed(in, flags);
	}

	/**
	 * Looks the pipeline up again on every call instead of caching it, so each forwarded call
	 * reaches whatever DisplayProvider.getShared() returns at that moment.
	 */
	private Pipeline getCore() {
		return getShared();
	}

	/**
	 * Gets the shared pipeline.
	 */
	public static Pipeline getShared() {
		return DisplayProvider.getShared();
	}
}
