/*
 * Gives image handlers shared access to the platform display system. Each helper fetches it
 * through Platform.getDisplaySystem and casts it to Bitmap, then reaches its backend, its sprites
 * array, or its copy and release operations. Subclasses supply decode, getDataSize and supports.
 */
package com.fenreren.simulator.image;

import com.pelreRix.selroTra.Bitmap;
import com.graphics.engine.ImageHandler;
import com.pelreRix.selroTra.Sprite;
import com.pelreRix.selroTra.bosStackF.DisplayBackend;
import com.fenreren.simulator.Platform;

import common.core.Context;

/**
 * Base for handlers that decode image data into the display system.
 */
public abstract class AbstractDisplay implements ImageHandler{
	
	public byte tag;
	
	protected Bitmap getDisplaySystem(){
		return (Bitmap) Platform.getDisplaySystem();
	}

	protected DisplayBackend getRenderer(){
		return getDisplaySystem().backend;
	}
	
	protected Sprite getEntry(int index){
		return getEntry(index, getDisplaySystem());
	}

	protected Sprite getEntry(int index, Bitmap displaySystem){
		return displaySystem.sprites[index];
	}
	
	protected int copyRegion(int destFrame, int srcFrame, int count){
		int srcFrameStep;
		// A count of -1 means use the subclass's getDataSize. For example, if getDataSize returns
		// 40, copyRegion(a, b, -1) passes 40 as the last argument.
		if (count == -1){
			srcFrameStep = getDataSize();
		} else {
			srcFrameStep = count;
		}
		return getDisplaySystem().copyRegion(destFrame, srcFrame, 1, srcFrameStep);
	}
	
	protected void releaseOffscreen(int entry){
		getDisplaySystem().release(entry);
	}
	
	
	public abstract int decode(Context context, int offset, int size);
	
	public abstract int getDataSize();
	
	public abstract boolean supports(Context context, int value);
}
