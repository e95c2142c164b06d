/*
 * Declares the operations an image drawing layer must supply to the code above it: images named by
 * int values such as openOffScreen returns and the imageId parameters take, pixel and rectangle
 * drawing, ImageStruct helpers, contrast and backlight control, image memory, and backend draw,
 * scale, rotate and decode calls that return int. No behaviour is fixed here; each implementation
 * defines it.
 */
package com.pelreRix.selroTra.bosStackF;

import selroTra.selroTra.Context;
import selroTra.selroTra.ImageStruct;
import selroTra.bosStackC.BlendState;

import com.pelreRix.selroTra.bosStackC.selroTra.pelreRix.DecodedImage;
import com.fenreren.graphics.engine.opcode.ImageDescriptor;

/**
 * Screen abstraction layer for image drawing
 */
public interface DisplayBackend
{
    public boolean initialize();
    public int getMaxOffscreens();
    public int getMaxFlyingImages();
    /**
     * PolygonRenderer and PolygonScanner call getMaxFillPolygonEdges on a Bitmap's display and
     * size their edge tables from the larger of 4 and the result, so a smaller value here still
     * leaves room for four edges.
     */
    public int getMaxFillPolygonEdges();
    public void flushScreen(int y0, int y1, int mode);
    public int openOffScreen(int width, int height, int format, int flags);
    public int getFormat(int imageId);
    public void closeOffScreen(int imageId);
    public void close();
    public int readLCDPixel(int x, int y, int imageId);
    public int getOffscreenId();
    public int getNbBitsPerPixel();
    public boolean isColor();
    public int loadRAWImage(Context buf, int size, boolean dualCode, ImageDescriptor image);
    public void convertImage(int type, int color1, int width, int height, int i, int j, int k, int l);
    public int getImageDataAddress(int imageId);
    public int getMemWH(int imageId);
    public void setContrast(int c);
    public int getContrast();
    public void setBacklight(int s);
    public boolean hasBacklight();
    public int getBacklight();
    public void backlightOn(boolean flag);
    public void drawRectNative(int x, int y, int width, int height, int color, int mode);
    public void drawARGBPixel(int x, int y, int color, int imageId);
    public void drawLCDPixel(int x, int y, int l, int imageId);
    /**
     * Nine methods return or take an ImageStruct: this one supplies it, the four named Prepare
     * take setup arguments such as a region, colour, mode or value, and the four after them take
     * coordinates.
     */
    public ImageStruct imageUtilsGetStruct();
    public void imageUtilsPrepareCopy(ImageStruct imageStruct, int x, int y, int width, int height);
    public void imageUtilsPrepareDraw(ImageStruct imageStruct, int color, int mode);
    public void imageUtilsPrepareSet(ImageStruct imageStruct, int value);
    public void imageUtilsPrepareRead(ImageStruct imageStruct, int color, int mode);
    public void imageUtilsCopy(ImageStruct imageStruct, int i, int j, int k, int l);
    public void imageUtilsDraw(ImageStruct imageStruct, int i, int j, int k);
    public void imageUtilsSet(ImageStruct imageStruct, int i, int j, int k);
    public int imageUtilsRead(ImageStruct imageStruct, int x, int y);

    public void softFillRect(int x, int y, int width, int height, int color, int mode);
    public void softDrawRegion(int image, int i, int j, int k, int l, int i1, int j1, int k1, int l1, int i2, int j2, int k2, int l2, int i3, int j3);
    public int getDisplayColor(int rgb);
    public int getNumberOfColors();
    public boolean isDoubleBuffered();
    public void dispose();
    public void waitFlush();
    public void waitDrawing();
    public boolean simIsEmbBigEndian();
    public int getLcdWidth(boolean portraitMode);
    public int getLcdHeight(boolean portraitMode);
    public void resize();
    public void finalizeOffscreen();
    public void setFullyOpaque(int imageId);
    public boolean isFullyOpaque(int imageId);
    public boolean prepareBlending(BlendState blendState, BlendState blendState2);
    /**
     * malloc hands back a Context while free takes an int address, the form Context.getAddress
     * yields elsewhere in this code.
     */
    public Context malloc(int imageDataSize);
    public void free(int address);
    public void error(int id);
    public int backendFillRect(int clipX1, int clipY1, int blendY1, int blendY2, int clipX2, int clipY2, int blendY3, int result);
    /**
     * backendDrawRegion and backendScaleRegion share the same first fifteen parameters, with scale
     * adding map; backendRotateImage keeps the first ten plus refX and refY but takes angle in
     * place of anchor, flip and colorFilter.
     */
    public int backendDrawRegion(int image, int left, int top, int right, int clipX1, int clipY1, int clipX2, int clipY2, int bottom, int clipY4, int anchor, int refX, int refY, int flip, int colorFilter);
    public int backendScaleRegion(int image, int left, int top, int right, int clipX1, int clipY1, int clipX2, int clipY2, int bottom, int clipY4, int anchor, int refX, int refY, int flip, int colorFilter, int map);
    public int backendRotateImage(int image, int left, int top, int right, int clipX1, int clipY1, int clipX2, int clipY2, int bottom, int clipY4, int angle, int refX, int refY);
    public int backendDecodeImage(Context buf, int foreignId, int extension, DecodedImage profile);
}
