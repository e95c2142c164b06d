package com.fenreren.display.image;

import selroTra.selroTra.DataSource;
import selroTra.selroTra.BaseInterface;

/**
 * Gives access to the renderers and the decoder of the image runtime.
 */
public interface Pipeline extends BaseInterface {
	
	/**
	 * Prepares the renderers.
	 * 
	 * @return true iff ready to process images per {@link #selectRenderer(DataSource, int)}.
	 */
	boolean initRenderers();

	/**
	 * Selects the renderer able to handle the specified data source.
	 * 
	 * @param in  data source for the image resource
	 * @param flags  used to determine encoding details
	 * @return true iff a renderer has been found.
	 */
	boolean selectRenderer(DataSource in, int flags);

	/**
	 * Renderer queries act on the renderer chosen by the last successful selectRenderer call, so
	 * one must have returned true first.
	 */
	int getRendererDepth();

	int getRendererWidth(DataSource in, int flags);

	int getRendererHeight(DataSource in, int flags);

	boolean isRendererCompressed(DataSource in, int flags);

	int decodeWithRenderer(DataSource in, int flags, int target);

	/**
	 * Prepares the decoder.
	 */
	boolean openDecoder();

	/**
	 * Decoder methods rely on the decoder prepared by openDecoder, which must run first.
	 */
	boolean decoderMatches(DataSource in, int flags);

	int getDecoderDepth();

	int getDecoderWidth(DataSource in, int flags);

	int getDecoderHeight(DataSource in, int flags);

	boolean isDecoderCompressed(DataSource in, int flags);

	int decodeWithDecoder(DataSource in, int flags, int target);
}
