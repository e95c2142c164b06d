/*
 * Declares the operations that a graphics backend provides to the engine. These cover lifecycle,
 * offscreen creation and lookup, LCD geometry and pixel access, contrast and backlight control,
 * image loading and conversion, drawing primitives, and buffer allocation. Offscreen calls take an
 * id returned by openOffScreen, while the backend* calls work on raw buffer addresses with
 * explicit width, height and format. FormatUtils uses getNbBitsPerPixel to resolve format 0.
 */
package com.pelreRix.selroTra.bosStackF;

import selroTra.selroTra.ByteSource;
import selroTra.selroTra.ImageStruct;
import selroTra.bosStackC.ValueArray;

import com.pelreRix.selroTra.bosStackC.selroTra.pelreRix.DecodedImage;
import com.fenreren.graphics.image.header.ItemRef;

public interface GraphicsBackend {
    boolean initialize();

    int getMaxOffscreens();

    int getMaxFlyingImages();

    int getMaxFillPolygonEdges();

    void flushScreen(int bufferAddress, int width, int height);

    /**
     * Returns the int id that closeOffScreen, getFormat and the offscreen drawing calls take.
     */
    int openOffScreen(int width, int height, int format, int options);

    int getFormat(int offscreenId);

    byte getLCDFormat();

    void closeOffScreen(int offscreenId);

    void close();

    int readLCDPixel(int offscreenId, int x, int y);

    int getOffscreenId();

    int getNbBitsPerPixel();

    boolean isColor();

    int loadRAWImage(ByteSource byteSource, int offset, boolean inPlace, ItemRef itemRef);

    void convertImage(int srcAddress, int srcWidth, int srcHeight, int srcFormat, int destAddress, int destWidth, int destHeight, int destFormat);

    int getImageDataAddress(int imageId);

    int getMemWH(int imageId);

    void setContrast(int contrast);

    int getContrast();

    void setBacklight(int backlight);

    boolean hasBacklight();

    int getBacklight();

    void backlightOn(boolean on);

    void drawRectNative(int offscreenId, int x, int y, int width, int height, int color);

    void drawARGBPixel(int offscreenId, int x, int y, int argb);

    void drawLCDPixel(int offscreenId, int x, int y, int lcdColor);

    /**
     * Yields the ImageStruct type that the imageUtilsPrepare methods and the per-pixel copy, draw,
     * set and read methods all take.
     */
    ImageStruct imageUtilsGetStruct();

    void imageUtilsPrepareCopy(ImageStruct imageStruct, int srcImage, int destImage, int x, int y);

    void imageUtilsPrepareDraw(ImageStruct imageStruct, int image, int alpha);

    void imageUtilsPrepareSet(ImageStruct imageStruct, int image);

    void imageUtilsPrepareRead(ImageStruct imageStruct, int image, int mode);

    void imageUtilsCopy(ImageStruct imageStruct, int srcX, int srcY, int destX, int destY);

    void imageUtilsDraw(ImageStruct imageStruct, int x, int y, int color);

    void imageUtilsSet(ImageStruct imageStruct, int x, int y, int color);

    int imageUtilsRead(ImageStruct imageStruct, int x, int y);

    void softFillRect(int offscreenId, int x, int y, int width, int height, int color);

    void softDrawRegion(int srcId, int destId, int srcX, int srcY, int width, int height, int destX, int destY, int anchor, int transform, int alpha, int clipX1, int clipY1, int clipX2, int clipY2);

    int getDisplayColor(int color);

    int getNumberOfColors();

    boolean isDoubleBuffered();

    void dispose();

    void waitFlush();

    void waitDrawing();

    int getLCDWidth();

    int getLCDHeight();

    int getGraphicsBufferMemoryWidth();

    int getGraphicsBufferMemoryHeight();

    void resize();

    void finalizeOffscreen();

    void setFullyOpaque(int imageId);

    boolean isFullyOpaque(int imageId);

    boolean prepareBlending(ValueArray foreground, ValueArray background);

    ByteSource malloc(int size);

    void free(int address);

    void error(int code);

    /**
     * These take each buffer as an address, width, height and format, like convertImage, rather
     * than an offscreen id, and return an int status.
     */
    int backendFillRect(int destAddress, int destWidth, int destHeight, int destFormat, int x, int y, int width, int height);

    int backendDrawRegion(int destAddress, int destWidth, int destHeight, int destFormat, int srcAddress, int srcWidth, int srcHeight, int srcFormat, int srcX, int srcY, int width, int height, int destX, int destY, int alpha);

    int backendScaleRegion(int destAddress, int destWidth, int destHeight, int destFormat, int srcAddress, int srcWidth, int srcHeight, int srcFormat, int srcX, int srcY, int width, int height, int destX, int destY, int factorX, int factorY);

    int backendRotateImage(int destAddress, int destWidth, int destHeight, int destFormat, int srcAddress, int srcWidth, int srcHeight, int srcFormat, int x, int y, int rotationX, int rotationY, int angle);

    /**
     * Fills the given DecodedImage from length bytes of byteSource starting at offset.
     */
    int backendDecodeImage(ByteSource byteSource, int offset, int length, DecodedImage decodedImage);
}
