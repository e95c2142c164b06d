/*
 * Adapts an abstract display driver to a Display object and a native bridge. Most queries and
 * plain drawing calls forward straight to the display, while region copies, image conversion and
 * alpha blending are done one pixel at a time here. The imageUtils methods share state through
 * fields: a prepare call binds a source buffer and records a destination and blend mode, and later
 * read, draw and copy calls use them. initRuntimeOffScreen opens the write target that
 * convertImage and imageUtilsSet use, and finalizeOffscreen releases it. Image decoding needs
 * setDisplaySystem to have been called first, because it allocates offscreens from that system.
 */
package com.pelreRix.bosStackC;

import platform.memory.ByteSource;
import platform.memory.ImageStruct;
import platform.memory.MemoryOwner;

import com.pelreRix.selroTra.OffscreenDisplay;
import com.pelreRix.selroTra.PixelUtils;
import com.graphics.core.blend.ColorBlender;
import com.fenreren.runtime.Heap;
import com.fenreren.graphics.offscreen.ColorConverter;
import com.fenreren.runtime.image.DecodedImage;
import com.fenreren.runtime.image.ImageCodec;
import com.fenreren.runtime.image.NativeBridge;
import com.fenreren.graphics.image.header.FieldBase;
import com.fenreren.graphics.image.header.ItemRef;

import ej.duik.Display;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class DisplayGraphics
extends com.graphics.core.driver.DisplayDriver {
    /**
     * Target of every forwarded call and the display handle given to each NativeBridge pixel call.
     */
    public Display display;
    /**
     * Stays null until setDisplaySystem runs; backendDecodeImage dereferences it.
     */
    private OffscreenDisplay displaySystem;
    /**
     * Buffer id that imageUtilsRead reads from; set by imageUtilsPrepareCopy and
     * imageUtilsPrepareRead.
     */
    private int sourceBuffer;
    /**
     * Buffer id that imageUtilsDraw reads and writes; set by each prepare call except
     * imageUtilsPrepareRead.
     */
    private int destBuffer;
    /**
     * Holds the destination-format argument of imageUtilsPrepareCopy or imageUtilsPrepareDraw;
     * imageUtilsDraw tests its low byte for opacity and passes it to ColorBlender.
     */
    private int blendMode;
    /**
     * Write target for convertImage and imageUtilsSet, replaced on each initRuntimeOffScreen and
     * released by finalizeOffscreen.
     */
    public ColorConverter imageToDecode;

    /**
     * Initialises the image codec before anything else and stores the endianness and layout flags
     * in inherited fields; loadRAWImage later passes EmbIsBigEndian to the native loader.
     */
    public DisplayGraphics(Display display, boolean EmbIsBigEndian, boolean EmbIsMemoryXYLayout, boolean EmbIsByteXYLayout) {
        ImageCodec.init();
        this.display = display;
        this.EmbIsBigEndian = EmbIsBigEndian;
        this.EmbIsMemoryXYLayout = EmbIsMemoryXYLayout;
        this.EmbIsByteXYLayout = EmbIsByteXYLayout;
    }

    @Override
    public int getMemWH(int n) {
        return 0;
    }

    @Override
    public void backlightOn(boolean turnOn) {
        this.display.backlightOn(turnOn);
    }

    @Override
    public boolean hasBacklight() {
        return this.display.hasBacklight();
    }

    @Override
    public void close() {
        this.display.close();
    }

    @Override
    public void closeOffScreen(int identifier) {
        NativeBridge.closeOffscreen(this.display, identifier);
    }

    @Override
    public void softDrawRegion(int srcBufId, int srcX, int srcY, int width, int height, int format, int isRowMajor, int dstBufId, int x, int y, int format2, int isRowMajor2, int isSrcLittleEndian, int isDstLittleEndian, int transform) {
        int curX = 0;
        int curY = 0;
        int stepPixel = 0;
        int stepRow = 0;
        int isRowMajorTransform = 1;
        // Destination start point and steps per transform; column-major transforms swap the axes
        switch (transform) {
            case 0x0: {
                curX = x;
                curY = y;
                stepPixel = 1;
                stepRow = 1;
                isRowMajorTransform = 1;
                break;
            }
            case 0x1: {
                curX = x;
                curY = y;
                stepPixel = 1;
                stepRow = 1;
                isRowMajorTransform = 0;
                break;
            }
            case 0x3: {
                curX = x + width - 1;
                curY = y;
                stepPixel = -1;
                stepRow = 1;
                isRowMajorTransform = 1;
                break;
            }
            case 0x2: {
                curX = x + height - 1;
                curY = y;
                stepPixel = -1;
                stepRow = 1;
                isRowMajorTransform = 0;
                break;
            }
            case 0x6: {
                curX = x;
                curY = y + height - 1;
                stepPixel = 1;
                stepRow = -1;
                isRowMajorTransform = 1;
                break;
            }
            case 0x7: {
                curX = x;
                curY = y + width - 1;
                stepPixel = 1;
                stepRow = -1;
                isRowMajorTransform = 0;
                break;
            }
            case 0x5: {
                curX = x + height - 1;
                curY = y + width - 1;
                stepPixel = -1;
                stepRow = -1;
                isRowMajorTransform = 0;
                break;
            }
            // Codes 4 and 8 share one setup that starts at the far corner with negative steps;
            // this is the last case, so the missing break has no effect.
            case 0x4: 
            case 0x8: {
                curX = x + width - 1;
                curY = y + height - 1;
                stepPixel = -1;
                stepRow = -1;
                isRowMajorTransform = 1;
            }
        }
        // The struct is null here, and none of the imageUtils methods read it; the copy state
        // lives in this object's fields instead.
        ImageStruct buffers = this.imageUtilsGetStruct();
        // Binds the source buffer with the source endianness flag and records the destination. The
        // destination flag becomes blendMode, which drives the opacity test in imageUtilsDraw.
        this.imageUtilsPrepareCopy(buffers, srcBufId, dstBufId, isSrcLittleEndian, isDstLittleEndian);
        // Bounds are inclusive; a width or height of 0 puts the maximum below the start, so no
        // pixel is copied.
        int srcMaxX = srcX + width - 1;
        int srcMaxY = srcY + height - 1;
        if (isRowMajorTransform != 0) {
            // Code 4 walks the source forward, which turns the rectangle half a turn around.
            if (transform != 8) {
                for (int srcCurY = srcY; srcCurY <= srcMaxY; ++srcCurY) {
                    int curRow = curX;
                    for (int srcCurX = srcX; srcCurX <= srcMaxX; ++srcCurX) {
                        this.imageUtilsCopy(buffers, srcCurX, srcCurY, curRow, curY);
                        curRow += stepPixel;
                    }
                    curY += stepRow;
                }
            } else {
                // Code 8 walks the source backward from its far corner while the destination also
                // moves backward. Pixels land where code 0 would put them, but the last one is
                // copied first. This keeps unread source pixels intact when an overlapping
                // destination lies below or to the right of the source in the same buffer.
                for (int srcCurY = srcMaxY; srcCurY >= srcY; --srcCurY) {
                    int curRow = curX;
                    for (int srcCurX = srcMaxX; srcCurX >= srcX; --srcCurX) {
                        this.imageUtilsCopy(buffers, srcCurX, srcCurY, curRow, curY);
                        curRow += stepPixel;
                    }
                    curY += stepRow;
                }
            }
        } else {
            // In this branch curRow tracks a destination y, and curX moves to the next column
            // after each source row.
            for (int srcCurY = srcY; srcCurY <= srcMaxY; ++srcCurY) {
                int curRow = curY;
                for (int srcCurX = srcX; srcCurX <= srcMaxX; ++srcCurX) {
                    this.imageUtilsCopy(buffers, srcCurX, srcCurY, curX, curRow);
                    curRow += stepRow;
                }
                curX += stepPixel;
            }
        }
    }

    @Override
    public void waitDrawing() {
    }

    @Override
    public void dispose() {
    }

    @Override
    public void drawARGBPixel(int memOff, int x, int y, int argb32) {
        this.display.drawARGBPixel(memOff, x, y, argb32);
    }

    @Override
    public void drawLCDPixel(int memOff, int x, int y, int codedColor) {
        this.display.drawLCDPixel(memOff, x, y, codedColor);
    }

    @Override
    public boolean prepareBlending(platform.color.IndexedColor sourceColor, platform.color.IndexedColor destinationColor) {
        AtomicInteger sourceColorIndex = new AtomicInteger(sourceColor.get(0));
        AtomicInteger destinationColorIndex = new AtomicInteger(destinationColor.get(0));
        if (!this.display.prepareBlendingOfIndexedColors(sourceColorIndex, destinationColorIndex)) {
            return false;
        }
        sourceColor.set(0, sourceColorIndex.get());
        destinationColor.set(0, destinationColorIndex.get());
        return true;
    }

    @Override
    public void drawRectNative(int offscreenId, int x, int y, int width, int height, int color) {
        this.display.drawRectNative(offscreenId, x, y, width, height, color);
    }

    @Override
    public void softFillRect(int offscreenId, int x, int y, int width, int height, int color) {
        this.display.fillRectNative(offscreenId, x, y, width, height, color);
    }

    @Override
    public void flushScreen(int x, int y, int width) {
        this.display.flushScreen(x, y, width);
    }

    @Override
    public int getBacklight() {
        return this.display.getBacklight();
    }

    @Override
    public int getContrast() {
        return this.display.getContrast();
    }

    @Override
    public int getDisplayColor(int paletteIndex) {
        return this.display.getDisplayColor(paletteIndex);
    }

    @Override
    public int getNbBitsPerPixel() {
        return this.display.getNbBitsPerPixel();
    }

    @Override
    public int getNumberOfColors() {
        return this.display.getNumberOfColors();
    }

    @Override
    public int getOffscreenId() {
        return this.display.getOffscreenId();
    }

    @Override
    public boolean initialize() {
        return true;
    }

    @Override
    public boolean isColor() {
        return this.display.isColor();
    }

    @Override
    public boolean isDoubleBuffered() {
        return this.display.isDoubleBuffered();
    }

    @Override
    public int loadRAWImage(ByteSource imgArray, int imgLength, boolean tmpLoad, ItemRef imgCharacteristics) {
        byte[] data = new byte[imgLength];
        int varOffset = imgArray.getAddress();
        int cnt = imgLength;
        while (--cnt >= 0) {
            data[cnt] = imgArray.readByte(varOffset + cnt);
        }
        int offscreenId = NativeBridge.loadRawImage(this.display, data, this.EmbIsBigEndian);
        // Each header field is read through a new FieldBase at the image's start address, not from
        // the copied array.
        imgCharacteristics.set(0, PixelUtils.toUnsignedByte(new FieldBase(imgArray.getAddress()).readByte(0)));
        imgCharacteristics.set(2, PixelUtils.toUnsignedByte(new FieldBase(imgArray.getAddress()).readByte(2)));
        imgCharacteristics.set(4, new FieldBase(imgArray.getAddress()).readInt(4));
        return offscreenId;
    }

    @Override
    public int getImageDataAddress(int offscreenId) {
        return 0;
    }

    @Override
    public int readLCDPixel(int memOff, int x, int y) {
        return this.display.readPixel(memOff, x, y);
    }

    @Override
    public void setBacklight(int backlight) {
        this.display.setBacklight(backlight);
    }

    @Override
    public void setContrast(int contrast) {
        this.display.setContrast(contrast);
    }

    @Override
    public void waitFlush() {
    }

    @Override
    public int getLCDHeight() {
        return this.display.getHeight(0);
    }

    @Override
    public int getLCDWidth() {
        return this.display.getWidth(0);
    }

    @Override
    public int getGraphicsBufferMemoryHeight() {
        return this.getLCDHeight();
    }

    @Override
    public int getGraphicsBufferMemoryWidth() {
        return this.getLCDWidth();
    }

    @Override
    public int getFormat(int nbBitsPerPixel) {
        return NativeBridge.formatOf(nbBitsPerPixel);
    }

    @Override
    public void resize() {
    }

    @Override
    protected int newRuntimeOffscreen(int width, int height, int format, int isLittleEndian) {
        return NativeBridge.newOffscreen(this.display, width, height, isLittleEndian);
    }

    @Override
    protected void initRuntimeOffScreen(int memOff, int offscreenId, int alt, int fontNumber, int len, byte type, ByteSource array, int offset) {
        this.imageToDecode = NativeBridge.openDecodeTarget(this.display, memOff, type, array.getAddress());
    }

    @Override
    public void finalizeOffscreen() {
        // The null check and the reset make repeated calls harmless: the target is released at
        // most once.
        if (this.imageToDecode != null) {
            this.imageToDecode.release();
            this.imageToDecode = null;
        }
    }

    @Override
    public boolean isFullyOpaque(int memOff) {
        return NativeBridge.isFullyOpaque(memOff);
    }

    @Override
    public void setFullyOpaque(int memOff) {
        NativeBridge.setFullyOpaque(memOff);
    }

    @Override
    public void convertImage(int srcMemOff, int dstMemOff, int srcX0, int srcY0, int width, int height, int dstX0, int dstY0) {
        NativeBridge.bindBuffer(this.display, dstMemOff, 0);
        int dstX = dstX0;
        for (int srcY = srcY0 - 1; ++srcY < srcY0 + height; ++dstY0) {
            int dstXB = dstX;
            for (int srcX = srcX0 - 1; ++srcX < srcX0 + width; ++dstXB) {
                int color = NativeBridge.readPixel(this.display, srcMemOff, srcX, srcY);
                NativeBridge.writePixel(this.imageToDecode, dstXB, dstY0, color);
            }
        }
        if (this.isFullyOpaque(srcMemOff)) {
            this.setFullyOpaque(dstMemOff);
        }
    }

    @Override
    public ImageStruct imageUtilsGetStruct() {
        return null;
    }

    @Override
    public void imageUtilsPrepareCopy(ImageStruct s, int bufIdSrc, int bufIdDst, int bufIdSrcFmt, int bufIdDstFmt) {
        NativeBridge.bindBuffer(this.display, bufIdSrc, bufIdSrcFmt);
        this.sourceBuffer = bufIdSrc;
        this.destBuffer = bufIdDst;
        this.blendMode = bufIdDstFmt;
    }

    @Override
    public void imageUtilsPrepareDraw(ImageStruct s, int bufferId, int bufIdDstFmt) {
        this.destBuffer = bufferId;
        this.blendMode = bufIdDstFmt;
    }

    @Override
    public void imageUtilsPrepareSet(ImageStruct s, int bufferId) {
        this.destBuffer = bufferId;
    }

    @Override
    public void imageUtilsPrepareRead(ImageStruct s, int bufferId, int bufIdFmt) {
        NativeBridge.bindBuffer(this.display, bufferId, bufIdFmt);
        this.sourceBuffer = bufferId;
    }

    @Override
    public void imageUtilsCopy(ImageStruct s, int srcX, int srcY, int dstX, int dstY) {
        int color = this.imageUtilsRead(s, srcX, srcY);
        this.imageUtilsDraw(s, color, dstX, dstY);
    }

    @Override
    public void imageUtilsDraw(ImageStruct s, int color, int x, int y) {
        int newColor = PixelUtils.alphaOf(color);
        if (!PixelUtils.isZeroByte((byte)newColor)) {
            if (PixelUtils.isOpaqueByte((byte)newColor) && PixelUtils.isOpaqueByte((byte)this.blendMode)) {
                newColor = color;
            } else {
                int prevColor = NativeBridge.readPixel(this.display, this.destBuffer, x, y);
                newColor = ColorBlender.blend(this.blendMode, color, prevColor);
            }
            this.drawARGBPixel(this.destBuffer, x, y, newColor);
        }
    }

    @Override
    public void imageUtilsSet(ImageStruct s, int color, int x, int y) {
        NativeBridge.writePixel(this.imageToDecode, x, y, color);
    }

    @Override
    public int imageUtilsRead(ImageStruct s, int x, int y) {
        return NativeBridge.readPixel(this.display, this.sourceBuffer, x, y);
    }

    @Override
    public void error(int errorID) {
    }

    @Override
    public int backendFillRect(int offscreenId, int x, int y, int width, int height, int color, int alpha, int operation) {
        return -9;
    }

    @Override
    public int backendDrawRegion(int srcBufId, int srcX, int srcY, int width, int height, int format, int isRowMajor, int dstBufId, int x, int y, int format2, int isRowMajor2, int isSrcLittleEndian, int isDstLittleEndian, int transform) {
        return -9;
    }

    @Override
    public int backendScaleRegion(int srcBufId, int srcX, int srcY, int width, int height, int format, int isRowMajor, int dstBufId, int x, int y, int format2, int isRowMajor2, int isSrcLittleEndian, int isDstLittleEndian, int hScale, int vScale) {
        return -9;
    }

    @Override
    public int backendRotateImage(int srcBufId, int srcX, int srcY, int width, int height, int format, int isRowMajor, int dstBufId, int x, int y, int format2, int isRowMajor2, int transform) {
        return -9;
    }

    @Override
    public int backendDecodeImage(ByteSource src, int length, int format, com.graphics.core.image.decode.target.ImageTarget imageTarget) {
        if (format == -1) {
            format = 2;
        }
        DecodedImage image = ImageCodec.decode(src, length);
        if (image == null) {
            return -1;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int newId = this.displaySystem.allocateOffscreen(width, height, 1, format);
        if (newId < 0) {
            return newId;
        }
        ImageCodec.drawInto(this.display, image, this.displaySystem.offscreens[newId].getAddress());
        imageTarget.set(16, newId);
        return 0;
    }

    @Override
    public ByteSource malloc(int length) {
        int address = Heap.allocate(length);
        if (address == -1) {
            return null;
        }
        return new ByteSource(address, address + 1, MemoryOwner.getDefault());
    }

    @Override
    public void free(int address) {
        Heap.free(address);
    }

    /**
     * Must run before backendDecodeImage, which allocates from and draws into this system's
     * offscreens.
     */
    public void setDisplaySystem(OffscreenDisplay DisplaySystem) {
        this.displaySystem = DisplaySystem;
    }
}
