/*
 * Declares the operations a display driver offers: screen flushing and pixel access, off-screen
 * buffers, image decoding and conversion, contrast and backlight, software and backend drawing,
 * and memory allocation. OffScreenBase supplies a final openOffScreen built from getLCDFormat,
 * malloc and closeOffScreen plus its own two hooks, and leaves the other members to its
 * subclasses.
 */
package com.pelreRix.selroTra.bosStackF;

import selroTra.selroTra.s;
import selroTra.selroTra.z;

import com.fenreren.bosStackC.selroTra.bosStackE.d;

public interface ScreenDriver {

	public abstract boolean initialize();

	public abstract int getMaxOffscreens();

	public abstract int getMaxFlyingImages();

	public abstract int getMaxFillPolygonEdges();

	public abstract void flushScreen(int x, int y, int z);

	/**
	 * OffScreenBase's implementation returns the new id, -5 passed through from its runtime hook,
	 * or -2 when malloc returns null.
	 */
	public abstract int openOffScreen(int width, int height, int angle, int fmt);

	public abstract int getFormat(int z);

	/**
	 * OffScreenBase calls this to replace format 0 when opening an off-screen buffer and passes
	 * the returned byte on as that buffer's format.
	 */
	byte getLCDFormat();

	/**
	 * OffScreenBase calls this with an id whose initRuntimeOffScreen step never ran, when
	 * allocating the buffer fails.
	 */
	public abstract void closeOffScreen(int z);

	public abstract void close();

	public abstract int readLCDPixel(int x, int y, int z);

	public abstract int getOffscreenId();

	public abstract int getNbBitsPerPixel();

	public abstract boolean isColor();

	public abstract int loadRAWImage(s buffer, int z, boolean b, d img);

	public abstract void convertImage(int simgAddr, int sWidth, int sHeight,
			int dimgAddr, int dWidth, int dHeight, int centerX, int centerY);

	public abstract int getImageDataAddress(int z);

	public abstract int getMemWH(int z);

	public abstract void setContrast(int sw);

	public abstract int getContrast();

	public abstract void setBacklight(int sw);

	public abstract boolean hasBacklight();

	public abstract int getBacklight();

	public abstract void backlightOn(boolean b);

	public abstract void drawRectNative(int x, int y, int width, int height,
			int color, int z);

	public abstract void drawARGBPixel(int x, int y, int color, int z);

	public abstract void drawLCDPixel(int x, int y, int color, int z);

	public abstract z imageUtilsGetStruct();

	public abstract void imageUtilsPrepareCopy(z utils, int format, int usage,
			int x, int y);

	public abstract void imageUtilsPrepareDraw(z utils, int pixel, int x);

	public abstract void imageUtilsPrepareSet(z utils, int x);

	public abstract void imageUtilsPrepareRead(z utils, int x, int y);

	public abstract void imageUtilsCopy(z utils, int x, int y, int z, int b);

	public abstract void imageUtilsDraw(z utils, int x, int y, int width);

	public abstract void imageUtilsSet(z utils, int x, int y, int width);

	public abstract int imageUtilsRead(z utils, int x, int y);

	public abstract void softFillRect(int left, int top, int width, int height,
			int value, int anchor);

	public abstract void softDrawRegion(int xSrc, int ySrc, int width,
			int height, int width2, int height2, int toSrc, int mapping, int x,
			int y, int x2, int y2, int i, int j, int z);

	public abstract int getDisplayColor(int rgbColor);

	public abstract int getNumberOfColors();

	public abstract boolean isDoubleBuffered();

	public abstract void dispose();

	public abstract void waitFlush();

	public abstract void waitDrawing();

	public abstract int getLcdWidth(boolean portrait);

	public abstract int getLcdHeight(boolean portrait);

	public abstract void resize();

	public abstract void finalizeOffscreen();

	void setFullyOpaque(int id);

	boolean isFullyOpaque(int id);

	boolean prepareBlending(selroTra.bosStackC.a top, selroTra.bosStackC.a bottom);

	/**
	 * OffScreenBase requests the header size plus the plane size as one block and treats a null
	 * result as an allocation failure.
	 */
	public abstract s malloc(int len);

	public abstract void free(int image);

	public abstract void error(int i);

	public abstract int backendFillRect(int left, int top, int width,
			int height, int color, int memWH, int fromMem, int fType);

	public abstract int backendDrawRegion(int avatarWidth, int avatarHeight,
			int avatarEncodingNid, int avatarMemWH, int ptr, int memWH,
			int avatarPaletteId, int points, int memY, int mTransform,
			int start, int length, int font, int memMem, int id);

	public abstract int backendScaleRegion(int avatarWidth, int avatarHeight,
			int avatarEncodingNid, int avatarMemWH, int ptr, int memSrc,
			int avatarPaletteId, int srcX, int srcY, int dstWidth,
			int dstHeight, int smooth, int alpha, int old_alpha, int newMemWH,
			int width);

	public abstract int backendRotateImage(int avatarWidth, int avatarHeight,
			int avatarEncodingNid, int avatarMemWH, int ptr, int memWH, int bg,
			int memSrc, int memDst, int r, int g, int b, int a);

	public abstract int backendDecodeImage(s imageBuffer, int bufferSize,
			int imageIndex, com.pelreRix.selroTra.bosStackC.selroTra.pelreRix.b imageDescr);
}
