/*
 * Routes image decoding between decoders. The main path tries a BMP file decoder and then a PNG
 * decoder on the data at the offset. The alternate path uses a single BMP decoder from another
 * package. initialize must run before decode or getDataSize, and initAlternate before the
 * alternate methods, because those calls use the decoders that these methods create.
 * lastDecodedPng records which main decoder handled the last decode, so getDataSize can ask the
 * same one.
 */
package com.fenreren.simulator.image;

import common.core.Context;

public class DisplayEngineImpl implements DisplayEngine {

	public byte tag;
	com.fenreren.simulator.image.codec.PngDecoder pngDecoder;
	com.fenreren.simulator.image.codec.BmpFileDecoder bmpDecoder;
	com.fenreren.ui.image.bmp.BmpDecoder rleDecoder;
	private boolean lastDecodedPng;
	static DisplayEngineImpl instance;

	@Override
	public boolean initialize() {
		bmpDecoder = new com.fenreren.simulator.image.codec.BmpFileDecoder();
		pngDecoder = new com.fenreren.simulator.image.codec.PngDecoder();

		return true;
	}

	@Override
	public int decode(Context context, int offset, int size) {
		if (bmpDecoder.supports(context, offset)) {
			lastDecodedPng = false;
			return bmpDecoder.decode(context, offset, size);
		} else if (pngDecoder.supports(context, offset)) {
			lastDecodedPng = true;
			return pngDecoder.decode(context, offset, size);
		} else {
			// Neither decoder recognises the data, so -1 is returned and lastDecodedPng keeps its
			// previous value.
			return -1;
		}
	}

	@Override
	public int getDataSize() {
		// Reports the size from the decoder that took the last decode (the BMP decoder before any
		// decode).
		return lastDecodedPng ? pngDecoder.getDataSize() : bmpDecoder.getDataSize();
	}

	@Override
	public boolean initAlternate(){
		rleDecoder = new com.fenreren.ui.image.bmp.BmpDecoder();
		return true;
	}

	@Override
	public int decodeAlternate(Context context, int offset, int size){
		// Data the decoder does not support gives -1, matching the main path.
		if (!rleDecoder.supports(context, offset)){
			return -1;
		}
		return rleDecoder.decode(context, offset, size);
	}

	@Override
	public int getAlternateSize() {
		return rleDecoder.getDataSize();
	}
	
	public static DisplayEngineImpl getInstance() {
		if (instance == null){
			instance = new DisplayEngineImpl();
		}
		return instance;
	}

}
