package com.fenreren.graphics;

import memory.access.DataSource;
import selroTra.bosStackC.IntHolder;

/**
 * Images, regions and colours are passed as int values; only fonts and drawn objects use Surface,
 * and image load and save use ImageBuffer.
 */
public interface GraphicsOperations {
	/**
	 * Constant 0, for flag arguments where no flag is set.
	 */
	public static final int NO_FLAGS = 0;

	public boolean isOffscreenValid(int i);

	public Surface getFontFile(int i);

	public void flushAll();

	public int getCurrentImage();

	public void setCurrentImage(int i);

	public int getPixelAt(int i, boolean b);

	public int computeIndex(int i, int j, int k);

	public int getWidthOf(int i);

	public void resetState();

	public int getHeightOf(int i);

	public int getStride(int i);

	public int getDepth(int i);

	public boolean hasAlpha(int i);

	public void setFontSize(int i, int j);

	public void setFlag(int i, int j, boolean b);

	public void setVisible(int i, boolean b);

	public void drawImageRegion(int i, int j, int k, int l, int m);

	public int getPixelIndex(int i, int j, int k);

	public void blitRegion(int sourceImage, int sourceX, int sourceY, int l, int m, int targetImage, int n, int o);

	public void blitRegionAlpha(int i, int j, int k, int l, int m, int sourceImage, int targetImage, int blueOffset, int alphaMask);

	public void fillSpan(int i, int j, int k);

	public void copyRegion(int sourceImage, int sourceX, int sourceY,
			int targetImage, int targetX, int targetY);

	public void drawLine(int i, int j, int k, int l, int ARGB_MASK);

	public void drawRect(int i, int j, int k, int l, int ARGB_MASK);

	public void drawRectFill(int i, int j, int k, int l, int m, int ARGB_MASK);

	public void drawPolygon(int i, int j, int k, int l, int m, int n, int o, int p);

	public void drawTiled(int i, int j, int k, int l, int m, int n, int o);

	public void drawCurve(int i, int j, int k, int l, int m);

	public void drawRoundRect(int i, int j, int k, int l);

	public void drawTransformed(int sourceImage, int sourceX, int sourceY, int l, int m, int targetImage);

	public void drawStretch(int sourceImage, int sourceX, int sourceY, int l, int m);

	public void drawCircle(int i, int j, int k, int l, int m, int n, int o, int p);

	public void drawPoint(int i, int j, int k, int l, int m);

	public void drawTriangle(int i, int j, int k, int l, int m, int ARGB_MASK,
			int n, int red_offset);

	public void drawEllipse(int i, int j, int k, int l, int m, int n, int o, int p, int q);

	public void drawPixelBlock(int i, int j, int k, int l, int m, int n, int o);

	public void drawGlyph(int i, int j, int k, int l, int m, int n);

	public int readData(DataSource ds, int index, IntHolder holder);

	/**
	 * Takes the same inputs as readData plus an explicit byte order; readData leaves the order to
	 * the implementation.
	 */
	public int readDataOrdered(DataSource ds, int index, boolean bigEndian, IntHolder holder);

	public void drawSprite(int i, int j, int k, int l, int m, int n, int o, int p, int q, boolean clockwise);

	public void drawArea(int i, int j, int k, int l, int m, int n, int o, int p);

	public void drawText(int i, int j, int k, int l, int m, int ARGB_MASK,
			int n, int length, int offset, int o, boolean end);

	public void drawComposite(int i, int j, int k, int l, int m, int red_offset, int n, int length, boolean monochrome, boolean colors, boolean index);

	public void loadData(int i, int j, DataSource ds);

	public void setTransform(int i, int j, int k, int l, float f, int ARGB_MASK, boolean end);

	public int readBlock(int i, int j, int k, int l, DataSource ds, int index, int b, boolean bigEndian);

	/**
	 * Differs from readBlock only by the two float scale factors placed before the byte order
	 * flag.
	 */
	public int readBlockScaled(int i, int j, int k, int l, DataSource ds, int index, int b, float scaleX, float scaleY, boolean bigEndian);

	public int getAlpha(int i);

	public int getRed(int ARGB_MASK);

	public int getGreen(int ARGB_MASK);

	public int getPixelAtIndex(int sourceImage, int i);

	public int getBitmapInfo(IntHolder holder, int index);

	public int getBitmapSize(IntHolder holder, int index);

	public int readString(int i, char[] ca);

	public int readBytes(int i, DataSource ds, int index);

	public int readHeader(DataSource ds);

	public void setBorder(int i);

	public int getMode(int MidpInternalWidth, int codeToClassName, int MidpSystemHeight);

	public void setClip(int i);

	public void setAntialias(int i, boolean full);

	public void setDither(int i, boolean level);

	public void setTile(int i, int j, int k);

	public boolean isReady(int sourceImage);

	public void setOrigin(int i, int j);

	public int getFlags(int i);

	public void setSize(int i, int j);

	public int getPitch(int i);

	public void setSmooth(int i, boolean full);

	public int getStatus();

	public void writeBytes(int i, DataSource ds, int index, int b);

	public boolean compareBytes(int i, DataSource ds, int index);

	public int getIndex(int i, int j);

	public int getAddress(int sourceImage);

	public int getLength(int sourceImage);

	public boolean isLocked(int sourceImage);

	public boolean isVisible(int sourceImage);

	public boolean checkArea(int i, int j, int targetImage, int n, int o, int sourceImage, int offset, int length, int k, int l, int m, int ARGB_MASK, int p);

	public int getWord(int address);

	public char getChar(int address);

	public void drawObject(Surface o, int offset, int length);

	public void drawObjectRect(Surface o, int offset, int length, int n, int o2, boolean end);

	public int getOffset(int MidpInternalHeight, int MidpInternalWidth, int MidpSystemHeight);

  /**
   * loadImage and saveImage take the same pair of argument types, an ImageBuffer and a DataSource.
   */
  public int loadImage(ImageBuffer bufferA, DataSource bufferB);

  public int saveImage(ImageBuffer bufferA, DataSource bufferB);
}
