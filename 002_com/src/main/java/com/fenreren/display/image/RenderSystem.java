/*
 * Serves the Pipeline calls from two indexed-image renderers and one BmpDecoder. initRenderers and
 * openDecoder create those objects, and selectRenderer stores the accepting renderer in current.
 * The renderer queries then go to current, and the decoder queries go to the BmpDecoder. Every
 * caller of one instance shares this state.
 */
package com.fenreren.display.image;

import com.fenreren.image.render.bmp.BmpDecoder;
import com.fenreren.ui.image.png.InterlacedIndexedImage;
import com.fenreren.ui.image.png.LinearIndexedImage;

import selroTra.selroTra.DataSource;

/**
 * Shared pipeline holding the renderers and the decoder.
 */
public class RenderSystem implements Pipeline {
	public byte flags;

	static RenderSystem instance;

	/**
	 * Renderer selected by {@link #selectRenderer(DataSource, int)}.
	 */
	AbstractRenderer current;
	LinearIndexedImage firstRenderer;
	InterlacedIndexedImage secondRenderer;
	BmpDecoder pipeline;

	@Override
	public boolean initRenderers() {
		// Each call replaces both renderers, but current is left unchanged and may still refer to
		// an older renderer.
		firstRenderer = new LinearIndexedImage();
		secondRenderer = new InterlacedIndexedImage();
		return true;
	}

	/**
	 * Picks the first renderer accepting the source. Returns false
	 * when none has been found.
	 */
	@Override
	public boolean selectRenderer(DataSource in, int contextFlags) {
		// The linear renderer is tried first, so when both accept a source the interlaced one is
		// not chosen. On false, current keeps its earlier value.
		if(firstRenderer.matchesHeader(in, contextFlags)) {
			current = firstRenderer;
			return true;
		}
		if(secondRenderer.matchesHeader(in, contextFlags)) {
			current = secondRenderer;
			return true;
		}
		return false;
	}

	@Override
	public int getRendererDepth() {
		// Reads current, so selectRenderer must have returned true first; current is null until
		// then.
		return this.current.getDepth();
	}

	@Override
	public int getRendererWidth(DataSource in, int contextFlags) {
		return this.current.getWidth(in, contextFlags);
	}

	@Override
	public int getRendererHeight(DataSource in, int contextFlags) {
		return this.current.getHeight(in, contextFlags);
	}

	@Override
	public boolean isRendererCompressed(DataSource in, int contextFlags) {
		return this.current.isCompressed(in, contextFlags);
	}

	@Override
	public int decodeWithRenderer(DataSource in, int contextFlags, int target) {
		return this.current.decode(in, contextFlags, target);
	}

	@Override
	public boolean openDecoder() {
		// Each call replaces the decoder. The decoder methods below need this to have run, because
		// pipeline is null until then.
		pipeline = new BmpDecoder();
		return pipeline.open();
	}

	@Override
	public boolean decoderMatches(DataSource in, int contextFlags) {
		return pipeline.matchesHeader(in, contextFlags);
	}

	@Override
	public int getDecoderDepth() {
		return pipeline.getDepth();
	}

	@Override
	public int getDecoderWidth(DataSource in, int contextFlags) {
		return pipeline.getWidth(in, contextFlags);
	}

	@Override
	public int getDecoderHeight(DataSource in, int contextFlags) {
		return pipeline.getHeight(in, contextFlags);
	}

	@Override
	public boolean isDecoderCompressed(DataSource in, int contextFlags) {
		return pipeline.isCompressed(in, contextFlags);
	}

	@Override
	public int decodeWithDecoder(DataSource in, int contextFlags, int offset) {
		return pipeline.decode(in, contextFlags, offset);
	}
	
	/**
	 * Returns the shared instance, creating it on first use.
	 */
	public static RenderSystem getInstance() {
		// Created on the first call, then the same instance is returned every time.
		if (instance == null) {
			instance = new RenderSystem();
		}
		return instance;
	}
}
