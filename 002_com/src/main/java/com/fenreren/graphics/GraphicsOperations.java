/*
 * Declares the contract of a graphics backend: a lifecycle pair (initialize taking a version,
 * dispose), loading of image data from DataSource or char input, per-image queries and setters
 * keyed by an int index, and drawing primitives. Single-image draw calls take the index of the
 * image they act on as their first argument. drawRegion, drawRotated, drawMapped, drawScaled and
 * copyRegion instead name a source index first and a destination index later in the list.
 */
package com.fenreren.graphics;

import selroTra.selroTra.DataSource;
import selroTra.bosStackC.IntHolder;

/**
 * Images, regions and colours are passed as int values; only fonts and drawn objects use
 * GraphicsContext, and image load and save use ImageBuffer.
 */
public interface GraphicsOperations {
	/**
	 * A zero value that callers can pass for an int flags argument, such as the one taken by
	 * loadImageSource or loadImageFlagged.
	 */
	public static final int NO_FLAGS = 0;

	public boolean initialize(int version);

	public void dispose();

	/**
	 * readHeader and readData take the same ImageBuffer and DataSource pair, and each returns an
	 * int.
	 */
	public int readHeader(ImageBuffer image, DataSource file);

	public int readData(ImageBuffer image, DataSource file);

	/**
	 * addSource returns an int and removeSource takes an int index, so a source is referred to by
	 * index once it has been added.
	 */
	public int addSource(DataSource file);

	public void removeSource(int index);

	/**
	 * Two load overloads: this one takes a size and a char array, the next a size, a DataSource
	 * and an int buffer value.
	 */
	public int load(int size, char[] buffer);

	public int load(int size, DataSource file, int buffer);

	public int release(int index);

	/**
	 * loadEntry, readEntry, writeEntry, openEntry and closeEntry all address an entry by int
	 * index; readEntry and writeEntry also take an IntHolder.
	 */
	public int loadEntry(int index, int value);

	public int readEntry(IntHolder holder, int index);

	public int writeEntry(IntHolder holder, int index);

	public int openEntry(int index);

	public int closeEntry(int index);

	public boolean isOffscreenValid(int heapAllocation);

	public GraphicsContext getFontFile(int index);

	public void flushAll();

	public int getCurrentImage();

	public int getLength(int index);

	public int getAddress(int index);

	public boolean isLocked(int index);

	public boolean isVisible(int index);

	public void setCurrentImage(int index);

	public int getPixelAt(int index, boolean flag);

	public int computeIndex(int width, int height, int depth);

	public int getWidthOf(int index);

	public void resetState();

	public void setOrigin(int origin_x, int origin_y);

	public int getFlags(int index);

	public void setSize(int width, int height);

	public int getPitch(int index);

	public void setSmooth(int index, boolean enable);

	public int getDepth(int index);

	public boolean hasAlpha(int index);

	public int getHeightOf(int index);

	public int getStride(int index);

	public void setPixelColorIndex(int index, int color);

	public void setFlag(int index, int backgroundColor, boolean enable);

	public void drawImageRegion(int index, int x, int y, int width, int height);

	public void setVisible(int index, boolean enable);

	public int getPixelIndex(int index, int x, int y);

	/**
	 * The pixel source is given by address, offset and scan length, and the block placed is width
	 * by height at x, y; blendRegion takes the same arguments plus an alpha.
	 */
	public void blitRegion(int index, int address, int offset, int scanLength, int x, int y, int width, int height);

	public void drawPixel(int index, int x, int y);

	public void drawThickPoint(int index, int x, int y, int thickness, int style);

	public void drawSegment(int index, int x1, int y1, int x2, int y2, int style);

	public void drawThickLine(int index, int x1, int y1, int x2, int y2, int thickness, int style, int flags);

	/**
	 * Shorter overload that has no style or flags argument, unlike the one above.
	 */
	public void drawThickLine(int index, int x1, int y1, int x2, int y2, int thickness);

	public void drawThickCircle(int index, int x, int y, int diameter, int thickness);

	public void drawThickCircleArc(int index, int x, int y, int diameter, int startAngle, int arcAngle, int thickness);

	/**
	 * Unlike drawSegment, this takes two x values and a single y.
	 */
	public void drawLine(int index, int x1, int x2, int y, int style);

	public void drawRectFill(int index, int x1, int y1, int width, int height);

	public void drawRoundRect(int index, int x1, int y1, int width, int height, int params);

	public void drawTiled(int index, int x, int y, int xb, int yb, int xe, int ye, int color);

	public void drawCurve(int index, int rx, int ry, int rw, int rh, int pixelIndex, int ax, int ay, int by);

	public void drawRoundRectOutline(int index, int x, int y, int w, int h, int a, int b);

	public void drawArc(int index, int x, int y, int diameter, int style);

	public void drawEllipse(int index, int x, int y, int xb, int yb, int ang);

	public void drawPixelBlock(int index, int x, int y, int diameter);

	public void drawStretch(int index, int x, int y, int width, int height, int color);

	public void drawGlyph(int index, int thickness, int style, int x, int y, int width, int height);

	public void drawOval(int index, int x, int y, int width, int height);

	public void drawTriangle(int index, int x, int y, int width, int height, int arcWidth, int arcHeight, int style);

	public void drawRegion(int sourceIndex, int sx, int sy, int width, int height, int destIndex, int dx, int dy, int alpha, int transform, boolean clip);

	public void drawRotated(int sourceIndex, int x, int y, int destIndex, int centerX, int centerY, int angle, int alpha, boolean nearest, boolean flip, boolean flag);

	public void drawMapped(int sourceIndex, int destIndex, DataSource points);

	/**
	 * One float factor covers both axes here, while readBlockScaled takes separate x and y scale
	 * values.
	 */
	public void drawScaled(int sourceIndex, int destIndex, int x, int y, float factor, int alpha, boolean mirror);

	public void blendRegion(int index, int address, int offset, int scanLength, int x, int y, int width, int height, int alpha);

	public void setFlyingVisible(int index, boolean visible);

	public int getStatus();

	public void drawPolygon(int index, DataSource data, int count, int style);

	public boolean fillPolygon(int index, DataSource data, int count);

	/**
	 * Same arguments as drawRegion except that there is no transform.
	 */
	public void copyRegion(int sourceIndex, int sx, int sy, int width, int height, int destIndex, int dx, int dy, int alpha, boolean clip);

	public int readBlock(int index, int w0, int h0, int w, DataSource data, int blabX, int bLabY, boolean flag);

	public int readBlockScaled(int index, int h, int h0, int k0, DataSource data, int grapblX, int grabY, float scaleX, float scaleY, boolean transparent);

	public int getDisplayColorAt(int index, int color);

	public boolean isReady(int index);

	public int loadImageSource(DataSource source, int flags, IntHolder holder);

	/**
	 * Same arguments as loadImageSource, with one extra boolean before the holder.
	 */
	public int loadImageFlagged(DataSource source, int flags, boolean flag, IntHolder holder);

	public int getMode(int xb, int yb, int zb);

	public void setTile(int index, int origin_x, int origin_y);

	public void setAntialias(int index, boolean dirty);

	public void setClip(int index);

	/**
	 * Each image is given by its own index and rectangle, and the second also carries an offset
	 * pair before its size; mode is a single int for the whole check.
	 */
	public boolean checkOverlap(int index1, int x1, int y1, int width1, int height1, int index2, int x2, int y2, int offsetX, int offsetY, int width2, int height2, int mode);

	/**
	 * getWord returns an int and getChar a char for the same kind of offset argument.
	 */
	public int getWord(int offset);

	public char getChar(int offset);

	public int readPixel(int offscreenId, int x, int y);

	public void drawGlyphCopy(int a, int b, int c, int d, int e, int f, int g, int h);

	/**
	 * drawObjectRect and expandDirty take a GraphicsContext target rather than an int image index.
	 */
	public void drawObjectRect(GraphicsContext target, int index, int x, int y, int color, boolean clip);

	public void expandDirty(GraphicsContext target, int a, int B);
}
