/*
 * Declares the native entry points of the system display driver: every member is a static native
 * method, so the class holds no Java state and only routes calls to the native side. Most methods
 * take as first argument an integer identifier of a native display, graphics context, image or
 * font, such as the graphics context identifier returned by initAndGetNextGraphicsContextId.
 * Off-screen images are opened and closed through this class, and the kernel offscreen pool calls
 * closeOffScreen for each offscreen left by a stopped feature.
 */
package com.fenreren.microbsp.microui.natives;

/**
 * Java system display driver API.
 * <p>
 * The functions names explicit their behavior. Most of them take the native
 * identifier of the display or graphics context as first parameter.
 */
@SuppressWarnings("javadoc")
abstract public class NSystemDisplay {

	/**
	 * Initializes the given display and gets the identifier of its graphics
	 * context.
	 * 
	 * @param disp [INPUT] display identifier.
	 * @return the graphics context identifier.
	 */
	public static native int initAndGetNextGraphicsContextId(
			int disp);

	public static native int getDisplayPumpSize(
			int sd);

	public static native int getHeight(
			int sd);

	public static native int getWidth(
			int sd);

	public static native int getNbBitsPerPixel(
			int sd);

	public static native boolean isColor(
			int sd);

	public static native int getNumberOfColors(
			int sd);

	public static native int getNumberOfAlphaLevels(
			int sd);

	public static native boolean isDoubleBuffered(
			int sd);

	public static native boolean hasBacklight(
			int sd);

	/**
	 * Contrast and backlight come as setter and getter pairs on the same display identifier, and
	 * backlightOn switches the backlight with a boolean rather than a level.
	 */
	public static native void setContrast(
			int sd, int level);

	public static native int getContrast(
			int sd);

	public static native void setBacklight(
			int sd, int level);

	public static native int getBacklight(
			int sd);

	public static native void backlightOn(
			int sd, boolean on);

	public static native int linkOffscreen(
			int mutableImageSd, boolean on);

	/**
	 * Returns an int, the identifier form the other calls take as sd; withAlpha and forFlyingImage
	 * are passed as ints, not booleans.
	 */
	public static native int openOffScreen(
			int sd, int withAlpha, int forFlyingImage);

	/**
	 * OffscreenWeakRefPoolKernel.stateChanged calls this once per offscreen sd while it walks the
	 * offscreensRefs list of a stopped feature's pool.
	 */
	public static native void closeOffScreen(
			int sd);

	public static native void flushScreen(
			int sd);

	public static native void drawPixel(
			int sd, int x, int y);

	/**
	 * The horizontal line spans x1 to x2 on row y, and drawVLine below spans y1 to y2 on column x;
	 * withAlpha is an int flag here.
	 */
	public static native void drawHLine(
			int sd, int x1, int x2, int y, int withAlpha);

	public static native void drawVLine(
			int sd, int y1, int y2, int x, int withAlpha);

	public static native void drawLine(
			int sd, int x1, int y1, int x2, int y2, int withAlpha);

	public static native void drawRect(
			int sd, int x, int y, int w, int h, int withAlpha);

	public static native void drawArc(
			int sd, int x, int y, int w, int h, int start, int extent,
			int withAlpha);

	public static native void fillArc(
			int sd, int x, int y, int w, int h, int start, int extent);

	public static native void drawEllipse(
			int sd, int x, int y, int w, int h, int withAlpha);

	public static native void fillEllipse(
			int sd, int x, int y, int w, int h);

	public static native void drawCircle(
			int sd, int x, int y, int r, int withAlpha);

	public static native void fillCircle(
			int sd, int x, int y, int r);

	public static native void drawRoundRect(
			int sd, int x, int y, int w, int h, int arcW, int arcH,
			int withAlpha);

	/**
	 * Takes the points in a single int array plus a length, unlike fillPolygon, which gets a
	 * dimensions count and returns a boolean.
	 */
	public static native void drawPolygon(
			int sd, int[] xyPoints, int length, int withAlpha);

	public static native boolean fillPolygon(
			int sd, int[] xPointsArray, int dimensions);

	public static native int getFillPolygonMaxEdges();

	public static native void drawAAPoint(
			int sd, int x, int y, int a00, int a07);

	public static native void drawAALine(
			int sd, int x0, int y0, int x1, int y1, int a00, int color,
			int a07);

	public static native void drawAACircleArc(
			int sd, int x, int y, int r, int octant, int gap, int a00, int color,
			int a07);

	public static native void drawAAEllipse(
			int sd, int x, int y, int width, int height, int a00, int color);

	public static native void drawAACircle(
			int sd, int x, int y, int r, int a00, int color);

	/**
	 * Text is passed as a char array, with start and length selecting the characters to draw, so
	 * part of a buffer can be drawn without copying; the result is an int.
	 */
	public static native int drawChars(
			int sd, int font, int x, int y, char[] str, int start, int length,
			int anchor, boolean flag);

	/**
	 * Takes the same arguments as drawChars plus two float scale factors, one for X and one for Y.
	 */
	public static native int drawDeformedChars(
			int sd, int font, int x, int y, char[] str, int start, int length,
			int anchor, float scaleX, float scaleY, boolean flag);

	public static native void drawRegion(
			int sdDest, int sdSrc, int xSrc, int ySrc, int width, int height,
			int xDest, int yDest, int anchor, boolean withAlpha);

	public static native void drawDeformedImage(
			int sdDest, int sdSrc, int[] mat);

	public static native void drawScaledImage(
			int sdDest, int sdSrc, int x, int y, float ratio, int anchor,
			boolean withAlpha);

	/**
	 * ofs and scanlength place the w by h pixel block inside argb, scanlength being the step
	 * between rows; getARGB takes the same layout.
	 */
	public static native void drawARGB(
			int sdDest, int[] argb, int ofs, int scanlength, int x, int y, int w, int h);

	public static native int readPixel(
			int sd, int x, int y);

	public static native void getARGB(
			int sdSrc, int[] argb, int ofs, int scanlength, int x, int y, int w,
			int h);

	public static native boolean collidesWith(
			int sdSrc, int kss, int x, int y, int xb, int yb, int sdDest,
			int sdDestSrc, int xDest, int yDest, int xbDest, int ybDest,
			int transformDest);

	public static native int getDisplayColor(
			int sd, int argb);

	public static native void setEllipsis(
			int sd, boolean on);

	public static native void setClipRect(
			int sd, int x, int y, int w, int h);

	public static native void setAvailableColor(
			int sd, int color);

	public static native void setBackgroundColor(
			int sd, int bgColor, boolean fmt);

	/**
	 * The path is passed as bytes with an explicit length, not as a String, together with an int
	 * array for metadata, and the image comes back as an int.
	 */
	public static native int loadImageFromPath(
			byte[] path, int length, boolean flag1, boolean flag2, int[] metadata);

	public static native int loadImageFromBytes(
			byte[] bytes, int offset, int length, int[] metadata);

	public static native void convertImage(
			int image, int fmt, int originalWidth, int workingWidth,
			int workingHeight, int newWidth, int newHeight, int hasAlpha);

	/**
	 * Fonts, like images loaded from bytes, are passed as a byte range given by bytes, offset and
	 * length, and come back as an int.
	 */
	public static native int addInternalFont(
			byte[] bytes, int offset, int length, boolean flag);

	/**
	 * Flying images have their own open, close, show and position calls, and isShownFlyingImage
	 * reads back the show state.
	 */
	public static native int openFlyingImage(
			int sd, int w, int h);

	public static native void closeFlyingImage(
			int sd);

	public static native void showFlyingImage(
			int sd, boolean show);

	public static native void changeBackground(
			int sd, boolean menu);

	public static native void setFlyingImagePosition(
			int sd, int x, int y);

	public static native boolean isShownFlyingImage(
			int sd);

	public static native int getFontStylesAndFilters(
			int fontNid);

	public static native int getFontHeight(
			int fontSd);

	public static native int getFontBaseline(
			int fontSd);

	public static native int getArraySize(
			int arraySd, int notNeed);

	public static native int getFontDescriptor(
			int sdJO, byte[] bytes);

	public static native int getFontIdentifiers(
			int sdRootFont, int[] bytes);

	public static native int charsWidth(
			int sd, char[] str, int start, int length);

	public static native void closeFont(
			int fontSd);

	/**
	 * Takes a gcId and an imageId rather than sd, plus a clip rectangle given as x, y, width and
	 * height.
	 */
	public static native void drawImageWithTransformation(
			int gcId, int imageId, int width, int height, int clipX, int clipY,
			int clipWidth, int clipHeight, int value0, int value1,
			boolean processAlpha);

	public static native void drawImageWithRotation(
			int gcId, int imageId, int x, int y, int rx, int ry,
			int angle, int alpha, boolean flag0, boolean flag1, boolean flag2);
}
