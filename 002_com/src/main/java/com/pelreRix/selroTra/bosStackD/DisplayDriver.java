package com.pelreRix.selroTra.bosStackD;

import selroTra.selroTra.DataSource;
import selroTra.selroTra.RasterBuffer;

import com.pelreRix.selroTra.OffsetBuffer;

public interface DisplayDriver
{

    /**
     * Get Initialization.
     * 
     * @return initialization succeeded or not.
     */
    public abstract boolean initialize();

    /**
     * Retrieve the maximum number of off screen (aka. buffered screen) supported by the driver.
     * 
     * @return maximum number of off screen.
     */
    public abstract int getMaxOffscreens();

    /**
     * Retrieve the maximum number of flying images supported by the driver.
     * 
     * @return maximum number of flying images.
     */
    public abstract int getMaxFlyingImages();

    /**
     * Retrieve the maximum number of font files supported by the driver.
     * 
     * @return maximum number of font files.
     */
    public abstract int getMaxFontFiles();

    /**
     * Retrieve the maximum polygon edges supported by the driver.
     * @return maximum number of edges.
     */
    public abstract int getMaxFillPolygonEdges();

    /**
     * Flush directly the pixels within an array of pixels
     * @param pixsAddr the pixels address
     * @param nbRows the number of rows
     * @param nbCols the number of columns
     */
    public abstract void flushScreen(int pixsAddr, int nbRows, int nbCols);

    /**
     * Open an offscreen area, return its ID
     * @param nbCols
     * @param nbRows
     * @param bitsPerPixel
     * @return the offscreen area ID
     */
    public abstract int openOffScreen(int nbCols, int nbRows, int bitsPerPixel);

    /**
     * Returns the format 
     * @param osBufferAddress the address of the offscreen buffer
     * @return the format of the offscreen buffer.
     */
    public abstract int getFormat(int osBufferAddress);
    
    /**
     * Close an offscreen area
     * @param offscreenId the offscreen area ID
     */
    public abstract void closeOffScreen(int offscreenId);

    /**
     * Close the driver.
     */
    public abstract void close();

    /**
     * Read a pixel in the LCD Screen
     * or an offscreen area
     * @param x abscissa in pixel
     * @param y ordinate in pixel
     * @param id offscreen ID
     * @return the color at the given location on screen or offscreen
     */
    public abstract int readLCDPixel(int x, int y, int id);

    /**
     * @return offscreen ID
     */
    public abstract int getOffscreenId();

    /**
     * Number of bit per pixel.
     * @return number of bit per pixel.
     */
    public abstract int getNbBitsPerPixel();

    /**
     *  Return true if the driver is in color mode.
     * @return true if it is in color mode, false otherwise.
     */
    public abstract boolean isColor();

    /**
     * Load an immutable image in memory and return a handle on it.
     * @return an immutable image handle.
     */
    public abstract int loadImmutableImage(DataSource source, int index, OffsetBuffer offsetBuffer);

    /**
     * Retrieve the buffer address of the contents of the image
     * represented by the provided handle.
     * @param handle the provided handle
     * @return the address of the contents of the image.
     */
    public int getImmutableImageContentAddress(int handle);
    
    /**
     * Convert the content of a source image to a target image.
     * @param imageSource
     * @param sx
     * @param sy
     * @param width
     * @param height
     * @param imageDest
     * @param dx
     * @param dy
     */
    public abstract void convertImage(int imageSource, int sx, int sy, int width, int height, int imageDest, int dx, int dy);

    /**
     * Get the image data from an image handle.
     * @return image data from the immutable image
     */
    public abstract int getImageDataAddress(int handle);
    
    /**
     * Set the contrast.
     * @param value the value of the contrast
     */
    public abstract void setContrast(int value);
    
    /**
     * Get the contrast.
     * @return the contrast
     */
    public abstract int getContrast();
    
    /**
     * Set the backlight.
     * @param level the level of backlight
     */
    public abstract void setBacklight(int level);
    
    
    /**
     * Whether the display has a backlight.
     * @return whether the display has a backlight
     */
    public abstract boolean hasBacklight();
    
    /**
     * Get the backlight.
     * @return the level of backlight
     */
    public abstract int getBacklight();

    /**
     *  Turn the backlight on. If <tt>on</tt> is false, turn off the backlight.
     * @param on true to turn on the backlight, false otherwise.
     */
    public abstract void backlightOn(boolean on);
    
    /**
     *  Copy the pixels defined by the rectangle given in parameters to a new location.
     *  
     * @param secondX
     * @param secondY
     * @param firstX
     * @param firstY
     * @param width   number of columns in the rectangle
     * @param height  number of rows in the rectangle
     */
    public abstract void copyPixelNative(int secondX, int secondY, int firstX, int firstY, int width, int height);
    
    /**
     * Draw a rectangle with the given parameters.
     * 
     * @param x abscissa of the upper left corner of the rectangle
     * @param y ordinate of the upper left corner of the rectangle
     * @param width the width of the rectangle
     * @param height the height of the rectangle
     * @param color the color of the rectangle
     * @param pixelFormat pixel format
     */
    public abstract void drawRectNative(int x, int y, int width, int height, int color, int pixelFormat);

    /** 
     * Draw the given pixel at the given location with an opacity factor defined by alpha.
     * 
     * @param x abscissa of the pixel
     * @param y ordinate of the pixel
     * @param argb the color of the pixel
     * @param alpha opacity of the pixel
     */
    public abstract void drawLCDPixel(int x, int y, int argb, int alpha);

    /**
     * Get a RasterBuffer to access a rectangle in the display.
     * 
     * @param isRead true if a reading is performed, false otherwise.
     * @param x abscissa of the first pixel of the rectangle
     * @param y ordinate of the first pixel of the rectangle
     * @param w width of the rectangle
     * @param h height of the rectangle
     * @param scanline 
     * @param step 
     * @param rop 
     * @return a RasterBuffer to access the rectangle.
     */
    public abstract RasterBuffer prepareLinearAccess(boolean isRead, int x, int y, int w, int h, int scanline, int step, int rop);

    /**
     * Get a RasterBuffer to access the pixel specified at
     * the location defined by x and y parameters.
     * 
     * @param isRead 
     * @param x abscissa of the pixel
     * @param y ordinate of the pixel
     * @return a RasterBuffer to access the pixel.
     */
    public abstract RasterBuffer prepareRandomAccess(boolean isRead, int x, int y);
    
    /**
     * Draw a pixel at current linear cursor position.
     * 
     * @param linearBuffer the rectangle of the pixels
     * @param pixel the pixel to draw
     * @param eachPixelFlush
     */
    public abstract void linearDrawPixel(RasterBuffer linearBuffer, int pixel, boolean eachPixelFlush);

    /**
     * Read a pixel at current linear cursor position.
     * @param buffer the rectangle of the pixels
     * @param eachPixelFlush
     */
    public abstract int linearReadPixel(RasterBuffer buffer, boolean eachPixelFlush);

    /**
     * Blend a pixel at current linear cursor position.
     * 
     * @param buffer the rectangle of the pixels
     * @param pixel the pixel to draw
     * @param alpha the alpha value to apply to the pixel
     * @param eachPixelFlush
     */
    public abstract void linearBlendPixel(RasterBuffer buffer, int pixel, int alpha, boolean eachPixelFlush);

    /**
     * Full random access draw a pixel.
     * 
     * @param buffer the rectangle of the pixels
     * @param x the abscissa of the pixel in the rectangle
     * @param y the ordinate of the pixel in the rectangle
     * @param pixel the pixel to draw
     */
    public abstract void randomDrawPixel(RasterBuffer buffer, int x, int y, int pixel);

    /**
     * Full random read a pixel.
     *  
     * @param buffer a rectangle of the pixels.
     * @param x the abscissa of the pixel in the rectangle.
     * @param y the ordinate of the pixel in the rectangle.
     * @return the wanted pixel.
     */
    public abstract int randomReadPixel(RasterBuffer buffer, int x, int y);

    /**
     * Fill the rectangle.
     * 
     * @param offscreenId identifier of the offscreen
     * @param x1 left of the rectangle
     * @param y1 top of the rectangle
     * @param x2 right of the rectangle, included
     * @param y2 bottom of the rectangle, included
     * @param offscreenWidth width of the offscreen
     * @param offscreenHeight height of the offscreen
     * @param color the fill color
     */
    public abstract int fillRect(int offscreenId, int x1, int y1, int x2, int y2, int offscreenWidth, int offscreenHeight, int color);

    /**
     * Draw a region in a direct way.
     * 
     * @param sourceId identifier of the source offscreen
     * @param sx left of the source rectangle
     * @param sy top of the source rectangle
     * @param width width of the rectangle
     * @param height height of the rectangle
     * @param sourceWidth width of the source offscreen
     * @param sourceHeight height of the source offscreen
     * @param destId identifier of the destination offscreen
     * @param dx left of the destination rectangle
     * @param dy top of the destination rectangle
     * @param destWidth width of the destination offscreen
     * @param destHeight height of the destination offscreen
     * @param color the drawing color of the destination
     * @param alpha the opacity (0..255)
     * @param transform how the source region is modified before compositing
     */
    public abstract int drawRegion(int sourceId, int sx, int sy, int width, int height, int sourceWidth, int sourceHeight, int destId, int dx, int dy, int destWidth, int destHeight, int color, int alpha, int transform);

    /**
     * Retrieve the color encoding of the color.
     *
     * @param argbColor the argb color that must be translated.
     * @return the color in the display specific format.
     */
    public int getDisplayColor(int argbColor);

    /**
     * Retrieve the number of colors of the display device.
     * @return the number of colors;
     */
    public int getNumberOfColors();

    /**
     * True if the display buffer is double buffered.
     * 
     * @return whether the display device buffer is double buffered
     */
    public boolean isDoubleBuffered();

    /**
     * Dispose previously allocated ressources.
     */
    public void dispose();

    /**
     * To wait for flush.
     */
    public void waitFlush();

    /**
     * Wait for redraw.
     */
    public void waitDrawing();

    /**
     * Retrieve an integer parameter of the display device.
     * 
     * @param feature the feature number whose parameter value
     * is to retrieved.
     * @return the value of the specified feature.
     */
    public int getInt(int feature);

    /**
     * Retrieve a char parameter of the display device.
     * 
     * @param feature the feature number whose parameter value
     * is to retrieved.
     * @return the value of the specified feature.
     */
    public char getChar(int feature);

    /**
     * Provide the width of the LCD display, in pixels.
     */
    public int getLcdWidth(boolean useLandscapeMode);

    /**
     * Provide the height of the LCD display, in pixels.
     */
    public int getLcdHeight(boolean useLandscapeMode);
    
    /**
     * Notify that the screen has been resized.
     */
    public void resize();

	public void finalizeOffscreen();
	public boolean isFullyOpaque(int imageHandle);

}
