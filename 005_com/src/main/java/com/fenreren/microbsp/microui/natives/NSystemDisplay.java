/*
 * Exposes static display, drawing, image and font entry points that forward to the display system
 * registered in DisplayRegistry. The first call to initAndGetNextGraphicsContextId creates the
 * font table, runs startup and graphics initialization and registers an LCDSystem. Every other
 * method relies on that having happened, because getDisplaySystem would return null and the
 * synchronized blocks would throw NullPointerException. Most methods lock the display system
 * object and pass their arguments to one of its methods. Array arguments are first refreshed
 * through HIL, wrapped by CharTable into a Context whose getLength serves as an address, then
 * recycled, and are flushed back through HIL when the callee writes into them.
 */
package com.fenreren.microbsp.microui.natives;

import selroTra.selroTra.Context;
import selroTra.selroTra.Decoder;
import selroTra.selroTra.selroTra.CharTable;
import selroTra.bosStackC.BlendState;

import com.pelreRix.selroTra.Bitmap;
import com.pelreRix.selroTra.PixelConstants;
import com.pelreRix.selroTra.bosStackD.ArabicTextRenderer;
import com.fenreren.bosStackC.DisplayRegistry;
import com.fenreren.bosStackC.DisplaySystem;
import com.fenreren.graphics.engine.opcode.ExtendedRecord;
import com.fenreren.hil.HIL;
import com.fenreren.microbsp.microui.LCDSystem;
import com.fenreren.microbsp.microui.LcdDisplayExtended;
import com.fenreren.microbsp.microui.Properties;
import com.fenreren.microbsp.microui.Startup;

import java.io.InputStream;
import java.util.HashMap;

public class NSystemDisplay implements PixelConstants {
    public static final int IMAGE_INTERNAL = -1;
    private static final int INVALID_ID = -1;
    /**
     * Counter for font ids: set to -1 on first initialization and pre-incremented in
     * addFontFromList, so the first loaded font gets id 0 and ids are never reused.
     */
    private static int lastFontId;
    /**
     * Maps boxed font ids to the Context wrapping each font resource; closeFont stores null under
     * the key instead of removing it, so later lookups of a closed id yield null.
     */
    private static HashMap fontTable;
    /**
     * Used as the literal 0 in several roles: flags passed to findRegion and drawScaledRegion, the
     * start index for refreshContent and String decoding, the slot of one-element handle arrays
     * and the success code of addFontFromList.
     */
    static final int DEFAULT_FLAGS = 0;

    /**
     * The null registry check makes initialization run once, and the singleton is set last, so the
     * check keeps seeing null until startup and graphics initialization have finished.
     */
    public static int initAndGetNextGraphicsContextId(int displayId) {
        if (getDisplaySystem() == null) {
            fontTable = new HashMap(10);
            lastFontId = -1;
            Startup.initialize();
            initializeGraphics();
            DisplayRegistry.setSingleton(new LCDSystem());
        }
        // only the first display is supported
        if (displayId != 0) {
            return -1;
        }
        // This check runs on every call, so a display that is later disabled makes this method
        // return -1 even after initialization.
        if (!getDisplaySystem().isEnabled(displayId)) {
            return -1;
        }
        // Only displayId 0 reaches this line, and 0 shifted left by 28 is 0, so the returned
        // context id is 0.
        return displayId << 28;
    }

    public static int getDisplayPumpSize(int displayId) {
        // Ignores displayId and casts the registered system to Bitmap and its display field to
        // LcdDisplayExtended; a registry holding another type throws ClassCastException here. No
        // lock is taken, unlike the other queries.
        return ((LcdDisplayExtended) ((Bitmap) getDisplaySystem()).display).getDisplayPumpSize();
    }

    /**
     * Like most methods below, this reuses its parameter to hold the result and does the call
     * inside a lock on the display system object, so queries cannot interleave with drawing calls
     * from other threads.
     */
    public static int getHeight(int displayId) {
        synchronized (getDisplaySystem()) {
            displayId = getDisplaySystem().getWidthOf(displayId);
        }
        return displayId;
    }

    public static int getWidth(int displayId) {
        synchronized (getDisplaySystem()) {
            displayId = getDisplaySystem().getHeightOf(displayId);
        }
        return displayId;
    }

    public static int getNbBitsPerPixel(int displayId) {
        synchronized (getDisplaySystem()) {
            displayId = getDisplaySystem().getStride(displayId);
        }
        return displayId;
    }

    public static boolean isColor(int displayId) {
        boolean isLocked;
        synchronized (getDisplaySystem()) {
            isLocked = getDisplaySystem().isLocked(displayId);
        }
        return isLocked;
    }

    public static int getNumberOfColors(int displayId) {
        synchronized (getDisplaySystem()) {
            displayId = getDisplaySystem().getMode(displayId);
        }
        return displayId;
    }

    public static int getNumberOfAlphaLevels(int displayId) {
        synchronized (getDisplaySystem()) {
            displayId = getDisplaySystem().getOrientation(displayId);
        }
        return displayId;
    }

    public static boolean isDoubleBuffered(int displayId) {
        boolean isSupported;
        synchronized (getDisplaySystem()) {
            isSupported = getDisplaySystem().isSupported(displayId);
        }
        return isSupported;
    }

    public static boolean hasBacklight(int displayId) {
        boolean isValid;
        synchronized (getDisplaySystem()) {
            isValid = getDisplaySystem().isValid(displayId);
        }
        return isValid;
    }

    public static void setContrast(int displayId, int contrast) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().setOffset(displayId, contrast);
        }
    }

    public static int getContrast(int displayId) {
        synchronized (getDisplaySystem()) {
            displayId = getDisplaySystem().getDepth(displayId);
        }
        return displayId;
    }

    public static void setBacklight(int displayId, int backlight) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().setColor(displayId, backlight);
        }
    }

    public static int getBacklight(int displayId) {
        synchronized (getDisplaySystem()) {
            displayId = getDisplaySystem().getAlignment(displayId);
        }
        return displayId;
    }

    public static void backlightOn(int displayId, boolean on) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().setEnabled(displayId, on);
        }
    }

    /**
     * Returns the value produced by allocate for the given image id and link flag.
     */
    public static int linkOffscreen(int imageId, boolean link) {
        synchronized (getDisplaySystem()) {
            imageId = getDisplaySystem().allocate(imageId, link);
        }
        return imageId;
    }

    /**
     * The width parameter is reused to carry the id returned by findRegion, which receives
     * DEFAULT_FLAGS as its third argument.
     */
    public static int openOffScreen(int width, int height, int format) {
        synchronized (getDisplaySystem()) {
            width = getDisplaySystem().findRegion(width, height, DEFAULT_FLAGS, format);
        }
        return width;
    }

    public static void closeOffScreen(int imageId) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().setPriority(imageId);
        }
    }

    public static void flushScreen(int displayId) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().setMode(displayId);
        }
    }

    /**
     * This method and the drawing methods after it return nothing and pass each coordinate and
     * style argument through unchanged in the order of the callee's parameter list.
     */
    public static void drawPixel(int gc, int x, int y) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().putPixelRow(gc, x, y);
        }
    }

    public static void drawHLine(int gc, int x1, int x2, int y, int strokeStyle) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().drawRect(gc, x1, x2, y, strokeStyle);
        }
    }

    public static void drawVLine(int gc, int x, int y1, int y2, int strokeStyle) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().fillPolygon(gc, x, y1, y2, strokeStyle);
        }
    }

    public static void drawLine(int gc, int x1, int y1, int x2, int y2, int strokeStyle) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().drawLine(gc, x1, y1, x2, y2, strokeStyle);
        }
    }

    public static void drawRect(int gc, int x, int y, int width, int height, int strokeStyle) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().drawArc(gc, x, y, width, height, strokeStyle);
        }
    }

    public static void drawArc(int gc, int x, int y, int width, int height, int startAngle, int arcAngle, int strokeStyle) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().drawRotatedRegion(gc, x, y, width, height, startAngle, arcAngle, strokeStyle);
        }
    }

    public static void fillArc(int gc, int x, int y, int width, int height, int startAngle, int arcAngle) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().copyRegion(gc, x, y, width, height, startAngle, arcAngle);
        }
    }

    public static void drawEllipse(int gc, int x, int y, int width, int height, int strokeStyle) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().blitRegion(gc, x, y, width, height, strokeStyle);
        }
    }

    public static void fillEllipse(int gc, int x, int y, int width, int height) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().drawRoundRect(gc, x, y, width, height);
        }
    }

    public static void drawCircle(int gc, int x, int y, int diameter, int strokeStyle) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().fillEllipse(gc, x, y, diameter, strokeStyle);
        }
    }

    public static void fillCircle(int gc, int x, int y, int diameter) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().drawPixel(gc, x, y, diameter);
        }
    }

    public static void drawRoundRect(int gc, int x, int y, int width, int height, int arcWidth, int arcHeight, int strokeStyle) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().drawImageRotated(gc, x, y, width, height, arcWidth, arcHeight, strokeStyle);
        }
    }

    public static void drawAAPoint(int gc, int x, int y, int thickness, int fade) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().fillRoundRect(gc, x, y, thickness, fade);
        }
    }

    public static void drawAALine(int gc, int x1, int y1, int x2, int y2, int thickness, int fade, int capStart, int capEnd) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().drawTexturedRegion(gc, x1, y1, x2, y2, thickness, fade, capStart, capEnd);
        }
    }

    public static void drawAACircleArc(int gc, int x, int y, int diameter, int startAngle, int arcAngle, int thickness, int fade, int capStart, int capEnd) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().drawDecodedRegion(gc, x, y, diameter, startAngle, arcAngle, thickness, fade, capStart, capEnd);
        }
    }

    public static void drawAAEllipse(int gc, int x, int y, int width, int height, int thickness, int fade) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().drawMask(gc, x, y, width, height, thickness, fade);
        }
    }

    public static void drawAACircle(int gc, int x, int y, int diameter, int thickness, int fade) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().drawEdges(gc, x, y, diameter, thickness, fade);
        }
    }

    /**
     * Returns -6 for font id -1 before any lookup or HIL call. Any other id is looked up by
     * autoboxing, so an unknown or closed id passes a null font Context on to blendSurfaces.
     */
    public static int drawChars(int gc, int fontId, byte style, int x, int y, char[] chars, int offset, int length, int anchor, int[] extraInts, byte[] extraBytes) {
        if (fontId == -1) {
            return -6;
        }
        Context context = (Context) fontTable.get(fontId);
        // Only the chars from offset to offset + length are refreshed, and the wrapped array is
        // recycled after the lock is released, whatever blendSurfaces returns.
        HIL.getInstance().refreshContent(chars, offset, length);
        Context wrap = CharTable.wrap(chars);
        // address of the first char: two bytes per char
        offset = wrap.getLength() + (offset * 2);
        // The Context covers exactly length chars: with base address 1000, offset 3 and length 4,
        // the start is 1006 and the end is 1006 + 8 - 1 = 1013. A length of 0 gives an end one
        // below the start.
        Context context2 = new Context(offset, (length * 2) + offset - 1, wrap);
        int n;
        synchronized (getDisplaySystem()) {
            n = getDisplaySystem().blendSurfaces(gc, context, style, x, y, context2, length, anchor, null, null);
        }
        CharTable.recycle(chars);
        return n;
    }

    /**
     * Same steps and address range as drawChars, but passes ratioX and ratioY to
     * blendSurfacesScaled; extraInts and extraBytes are not forwarded, and null is passed in their
     * place.
     */
    public static int drawDeformedChars(int gc, int fontId, byte style, int x, int y, char[] chars, int offset, int length, int anchor, float ratioX, float ratioY, int[] extraInts, byte[] extraBytes) {
        if (fontId == -1) {
            return -6;
        }
        Context context = (Context) fontTable.get(fontId);
        HIL.getInstance().refreshContent(chars, offset, length);
        Context wrap = CharTable.wrap(chars);
        offset = wrap.getLength() + (offset * 2);
        Context context2 = new Context(offset, (length * 2) + offset - 1, wrap);
        int n;
        synchronized (getDisplaySystem()) {
            n = getDisplaySystem().blendSurfacesScaled(gc, context, style, x, y, context2, length, anchor, ratioX, ratioY, null, null);
        }
        CharTable.recycle(chars);
        return n;
    }

    public static void drawRegion(int gc, int image, int srcX, int srcY, int width, int height, int destX, int destY, int anchor, boolean opaque) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().drawAlphaRegion(gc, image, srcX, srcY, width, height, destX, destY, anchor, opaque);
        }
    }

    public static void drawImageWithTransformation(int gc, int image, int srcX, int srcY, int width, int height, int destX, int destY, int anchor, int transformation, boolean opaque) {
        synchronized (getDisplaySystem()) {
            // The argument order differs from this method's own list: srcX and srcY come before
            // image, and transformation comes before anchor.
            getDisplaySystem().drawMaskedRegion(gc, srcX, srcY, width, height, image, destX, destY, transformation, anchor, opaque);
        }
    }

    public static void drawImageWithRotation(int gc, int image, int x, int y, int rotationX, int rotationY, int angle, int alpha, boolean bilinear, boolean mirrorX, boolean mirrorY) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().setClipRegion(gc, image, x, y, rotationX, rotationY, angle, alpha, bilinear, mirrorX, mirrorY);
        }
    }

    public static int getFillPolygonMaxEdges() {
        int maxPointCount;
        synchronized (getDisplaySystem()) {
            maxPointCount = getDisplaySystem().getCount();
        }
        return maxPointCount;
    }

    /**
     * Refreshes the first length ints of points from index 0, hands the wrapped array to
     * readPixels and recycles it afterwards; points are only read, so nothing is flushed back.
     */
    public static void drawPolygon(int gc, int[] points, int length, int strokeStyle) {
        HIL.getInstance().refreshContent(points, DEFAULT_FLAGS, length);
        Context wrap = CharTable.wrap(points);
        synchronized (getDisplaySystem()) {
            getDisplaySystem().readPixels(gc, wrap, length, strokeStyle);
        }
        CharTable.recycle(points);
    }

    /**
     * Same wrapping pattern as drawPolygon; the boolean result of writePixels is captured inside
     * the lock and returned after the array is recycled.
     */
    public static boolean fillPolygon(int gc, int[] points, int length) {
        HIL.getInstance().refreshContent(points, DEFAULT_FLAGS, length);
        Context wrap = CharTable.wrap(points);
        boolean writePixels;
        synchronized (getDisplaySystem()) {
            writePixels = getDisplaySystem().writePixels(gc, wrap, length);
        }
        CharTable.recycle(points);
        return writePixels;
    }

    /**
     * Refreshes the whole points array rather than a range, since no length is passed.
     */
    public static void drawDeformedImage(int gc, int image, int[] points) {
        HIL.getInstance().refreshContent(points);
        Context wrap = CharTable.wrap(points);
        synchronized (getDisplaySystem()) {
            getDisplaySystem().readBuffer(gc, image, wrap);
        }
        CharTable.recycle(points);
    }

    public static void drawScaledImage(int gc, int image, int x, int y, float scaleX, float scaleY, int alpha, boolean bilinear, boolean opaque) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().drawScaledText(gc, image, x, y, scaleX, scaleY, alpha, bilinear, opaque);
        }
    }

    /**
     * The ARGB array is passed as its base address from wrap.getLength(), with offset given
     * separately rather than added to it, unlike drawChars. The data is only read, so it is not
     * flushed.
     */
    public static void drawARGB(int gc, int[] argbData, int offset, int scanLength, int x, int y, int width, int height) {
        HIL.getInstance().refreshContent(argbData);
        Context wrap = CharTable.wrap(argbData);
        synchronized (getDisplaySystem()) {
            getDisplaySystem().drawScaledRegion(gc, wrap.getLength(), offset, scanLength, x, y, width, height, DEFAULT_FLAGS);
        }
        CharTable.recycle(argbData);
    }

    public static int readPixel(int gc, int x, int y) {
        synchronized (getDisplaySystem()) {
            x = getDisplaySystem().getColorAt(gc, x, y);
        }
        return x;
    }

    /**
     * The order is reversed relative to drawing: no refresh before the call, since the callee
     * fills argbData, and a flush through HIL after it so the written pixels become visible, done
     * before the array is recycled.
     */
    public static void getARGB(int gc, int[] argbData, int offset, int scanLength, int x, int y, int width, int height) {
        Context wrap = CharTable.wrap(argbData);
        synchronized (getDisplaySystem()) {
            getDisplaySystem().drawGlyph(gc, wrap.getLength(), offset, scanLength, x, y, width, height);
        }
        HIL.getInstance().flushContent(argbData);
        CharTable.recycle(argbData);
    }

    public static boolean collidesWith(int image1, int x1, int y1, int width1, int height1, int transform1, int image2, int x2, int y2, int width2, int height2, int transform2, int pixelLevel) {
        System.out.println("NSystemDisplay.collidesWith() not ready yet");
        return false;
    }

    /**
     * Returns the result of getIndexOf for the display id and color.
     */
    public static int getDisplayColor(int displayId, int color) {
        synchronized (getDisplaySystem()) {
            displayId = getDisplaySystem().getIndexOf(displayId, color);
        }
        return displayId;
    }

    public static void setEllipsis(int gc, boolean enable) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().setVisible(gc, enable);
        }
    }

    public static void setClipRect(int gc, int x, int y, int width, int height) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().fillRegion(gc, x, y, width, height);
        }
    }

    public static void setAvailableColor(int gc, int color) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().setPixelFormat(gc, color);
        }
    }

    public static void setBackgroundColor(int gc, int color, boolean enable) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().setAlpha(gc, color, enable);
        }
    }

    /**
     * Loading uses a two-step attempt: loadBuffer on the raw data first, and only when it returns
     * -1 a retry through loadBufferOptions with both options false after adjustEndianness accepts
     * the data. The handle slot is refreshed before and stored back after.
     */
    public static int loadImageFromBytes(byte[] data, int offset, int length, int[] imageHandle) {
        HIL.getInstance().refreshContent(imageHandle, DEFAULT_FLAGS, 1);
        HIL.getInstance().refreshContent(data, offset, length);
        BlendState createImageHandle = createImageHandle(imageHandle);
        synchronized (getDisplaySystem()) {
            // The data range runs from address + offset to address + offset + length - 1. For
            // example, base 2000, offset 16 and length 100 give 2016..2115.
            int address = CharTable.wrap(data).getLength();
            // Each attempt builds its own Context over the same address range, backed by a fresh
            // Decoder.
            Context context = new Context(address + offset, address + offset + length - 1, Decoder.create());
            int result = getDisplaySystem().loadBuffer(context, length, createImageHandle);
            if (result == -1) {
                if (adjustEndianness(data, offset) == null) {
                    // Leaving here skips storeImageHandle, so imageHandle[0] keeps the value it
                    // had on entry.
                    return -1;
                }
                Context context2 = new Context(address + offset, address + offset + length - 1, Decoder.create());
                result = getDisplaySystem().loadBufferOptions(context2, length, false, false, createImageHandle);
            }
            // The handle is written back and flushed for both the first and the retried load,
            // whatever result code is returned.
            storeImageHandle(createImageHandle, imageHandle);
            return result;
        }
    }

    /**
     * Resolves a path to resource bytes and loads them one of two ways. With runtimeDecode the raw
     * bytes go to loadBuffer. Otherwise the path must be listed in the static images property, and
     * the bytes go through adjustEndianness before loadBufferOptions.
     */
    public static int loadImageFromPath(byte[] path, int pathLength, boolean runtimeDecode, boolean external, int[] imageHandle) {
        HIL.getInstance().refreshContent(path, DEFAULT_FLAGS, pathLength);
        HIL.getInstance().refreshContent(imageHandle, DEFAULT_FLAGS, 1);
        // String(byte[], int, int) decodes with the platform default charset; the first pathLength
        // bytes form the path.
        String str = new String(path, DEFAULT_FLAGS, pathLength);
        BlendState createImageHandle = createImageHandle(imageHandle);
        byte[] resourceContent = HIL.getInstance().getResourceContent(str);
        if (resourceContent == null) {
            // A missing resource returns -4 before any display call, so imageHandle is left
            // unchanged.
            return -4;
        }
        int loadBufferOptions;
        byte[] adjustEndianness;
        if (runtimeDecode) {
            synchronized (getDisplaySystem()) {
                loadBufferOptions = getDisplaySystem().loadBuffer(CharTable.wrap(resourceContent), resourceContent.length, createImageHandle);
                storeImageHandle(createImageHandle, imageHandle);
            }
            return loadBufferOptions;
        } else if (!Properties.get("frontpanel.images.static.list", "").contains(str.substring(1))) {
            return -4;
        } else {
            adjustEndianness = adjustEndianness(resourceContent, DEFAULT_FLAGS);
            if (adjustEndianness == null) {
                // -3 is returned when adjustEndianness rejects the data, separately from the -4
                // used for missing or unlisted resources.
                return -3;
            }
            int length = adjustEndianness.length;
            // Wraps the array returned by adjustEndianness, which is a different array from the
            // resource content when the display is little endian.
            Context wrap = CharTable.wrap(adjustEndianness);
            synchronized (getDisplaySystem()) {
                loadBufferOptions = getDisplaySystem().loadBufferOptions(wrap, length, false, false, createImageHandle);
                storeImageHandle(createImageHandle, imageHandle);
            }
            return loadBufferOptions;
        }
    }

    public static int loadImageFromMIS(InputStream stream, int length, int[] imageHandle) {
        throw new RuntimeException();
    }

    /**
     * Returns null when SizeValidator rejects the array length. Otherwise it returns the data as
     * is for a big-endian display, or the data array of a converted ExtendedRecord for a
     * little-endian one. Callers treat null as failure.
     */
    private static byte[] adjustEndianness(byte[] data, int offset) {
        if (!com.fenreren.graphics.engine.opcode.SizeValidator.checkLength(data.length)) {
            return null;
        }
        // image data is converted when the display is little endian
        if (!((com.pelreRix.bosStackC.BaseDisplay) ((Bitmap) getDisplaySystem()).display).isBigEndian) {
            // Two records are built over the same input with opposite boolean flags, both
            // positioned 8 bytes past offset. copyExtended then copies from the first record into
            // the second, whose data array is returned.
            ExtendedRecord extendedRecord = new ExtendedRecord(data, false);
            ExtendedRecord extendedRecord2 = new ExtendedRecord(data, true);
            extendedRecord.setOffset(offset + 8);
            extendedRecord2.setOffset(offset + 8);
            extendedRecord2.copyExtended(extendedRecord);
            return extendedRecord2.data;
        }
        return data;
    }

    /**
     * Copies imageHandle[0] into a new BlendState so the display system can read and update the
     * handle. Callers must call storeImageHandle after the load call to copy any update back.
     */
    private static BlendState createImageHandle(int[] imageHandle) {
        BlendState blendState = new BlendState();
        blendState.value = imageHandle[DEFAULT_FLAGS];
        return blendState;
    }

    /**
     * Writes the BlendState value into slot 0 and flushes the array through HIL so the caller sees
     * the new handle.
     */
    private static void storeImageHandle(BlendState blendState, int[] imageHandle) {
        imageHandle[DEFAULT_FLAGS] = blendState.value;
        HIL.getInstance().flushContent(imageHandle);
    }

    /**
     * The image parameter is reused to carry the code returned by computeRegionCode.
     */
    public static int convertImage(int image, int x, int y, int width, int height, int format) {
        synchronized (getDisplaySystem()) {
            image = getDisplaySystem().computeRegionCode(image, x, y, width, height, format);
        }
        return image;
    }

    public static boolean isTransparent(int image) {
        boolean isAvailable;
        synchronized (getDisplaySystem()) {
            isAvailable = getDisplaySystem().isAvailable(image);
        }
        return isAvailable;
    }

    /**
     * The name is taken without its first and last bytes: for length 10, the string covers bytes 1
     * to 8. A length below 2 gives a negative count and makes the String constructor throw.
     */
    public static int addInternalFont(byte[] name, int length, int[] fontId) {
        HIL.getInstance().refreshContent(name, DEFAULT_FLAGS, length);
        String str = new String(name, 1, length - 2);
        // The external list is tried only when the internal list attempt fails. The result is 0
        // when either attempt succeeds and -4 otherwise, and fontId is flushed again only on
        // success.
        length = addFontFromList(str, "frontpanel.fonts.internal.list", fontId);
        if (length != 0) {
            length = addFontFromList(str, "frontpanel.fonts.external.list", fontId);
        }
        if (length == 0) {
            HIL.getInstance().flushContent(fontId);
        }
        return length;
    }

    /**
     * Loads a font only when the property value contains the name as a substring and the resource
     * exists; both failures return -4. On success the font gets the next id and 0 is returned.
     */
    private static int addFontFromList(String fontName, String listProperty, int[] fontId) {
        if (!Properties.get(listProperty, "").contains(fontName)) {
            return -4;
        }
        byte[] resourceContent = HIL.getInstance().getResourceContent(fontName);
        if (resourceContent == null) {
            return -4;
        }
        Context wrap = CharTable.wrap(resourceContent);
        synchronized (getDisplaySystem()) {
            // mergeBuffers receives both the font data and the wrapped fontId array; slot 0 of
            // that array is then overwritten with the table id below.
            getDisplaySystem().mergeBuffers(wrap, CharTable.wrap(fontId));
        }
        // The wrapped resource Context is kept in the table for later drawing and measuring calls
        // and is never recycled here. Unlike the other table accesses, this put happens outside
        // the display system lock.
        fontTable.put(new Integer(++lastFontId), wrap);
        fontId[DEFAULT_FLAGS] = lastFontId;
        HIL.getInstance().flushContent(fontId);
        // The fontId array is recycled after its flush, so the id written into slot 0 is visible
        // to the caller first.
        CharTable.recycle(fontId);
        return DEFAULT_FLAGS;
    }

    /**
     * The displayId parameter is reused to carry the flying image id returned by encodeColor.
     */
    public static int openFlyingImage(int displayId, int width, int height) {
        synchronized (getDisplaySystem()) {
            displayId = getDisplaySystem().encodeColor(displayId, width, height);
        }
        return displayId;
    }

    public static void closeFlyingImage(int flyingImage) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().setCursor(flyingImage);
        }
    }

    public static void showFlyingImage(int flyingImage, boolean show) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().setTransparent(flyingImage, show);
        }
    }

    public static void changeBackground(int gc, boolean enable) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().setDirty(gc, enable);
        }
    }

    public static void setFlyingImagePosition(int flyingImage, int x, int y) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().setPaletteEntry(flyingImage, x, y);
        }
    }

    public static boolean isShownFlyingImage(int flyingImage) {
        boolean isReady;
        synchronized (getDisplaySystem()) {
            isReady = getDisplaySystem().isReady(flyingImage);
        }
        return isReady;
    }

    /**
     * Takes and releases the display system lock without doing anything else, and returns 0.
     */
    public static int getExternalFontHeaderSize() {
        synchronized (getDisplaySystem()) {
        }
        return DEFAULT_FLAGS;
    }

    /**
     * The external flag is ignored. Closing keeps the key with a null value, so a later lookup
     * passes null to the display system, and the id is not handed out again.
     */
    public static void closeFont(int fontId, boolean external) {
        synchronized (getDisplaySystem()) {
            fontTable.put(new Integer(fontId), null);
        }
    }

    /**
     * The font Context is looked up without a null check. compareBuffers writes into descriptor,
     * which is flushed inside the lock and recycled after it; the callee's result is returned.
     */
    public static int getFontDescriptor(int fontId, byte[] descriptor, boolean external) {
        Context context = (Context) fontTable.get(new Integer(fontId));
        synchronized (getDisplaySystem()) {
            fontId = getDisplaySystem().compareBuffers(context, CharTable.wrap(descriptor));
            HIL.getInstance().flushContent(descriptor);
        }
        CharTable.recycle(descriptor);
        return fontId;
    }

    /**
     * After copyBuffer fills identifiers, each entry is replaced in place by
     * ArabicTextRenderer.shapeCode. The array is then flushed while the lock is still held.
     */
    public static int getFontIdentifiers(int fontId, int[] identifiers, boolean external) {
        Context context = (Context) fontTable.get(new Integer(fontId));
        synchronized (getDisplaySystem()) {
            fontId = getDisplaySystem().copyBuffer(context, CharTable.wrap(identifiers));
            int length = identifiers.length;
            // The count is decremented before the test, so the loop visits indices length - 1 down
            // to 0 and does nothing for an empty array.
            while (true) {
                length--;
                if (length < 0) {
                    break;
                }
                identifiers[length] = ArabicTextRenderer.shapeCode(identifiers[length]);
            }
            HIL.getInstance().flushContent(identifiers);
        }
        CharTable.recycle(identifiers);
        return fontId;
    }

    /**
     * Builds the same char address range as drawChars, for example start 1006 and end 1013 for
     * base 1000, offset 3 and length 4, but only asks transformImage for a result and draws
     * nothing. Font id -1 returns -6.
     */
    public static int charsWidth(int fontId, byte style, char[] chars, int offset, int length, int[] extraInts, byte[] extraBytes) {
        if (fontId == -1) {
            return -6;
        }
        Context context = (Context) fontTable.get(new Integer(fontId));
        HIL.getInstance().refreshContent(chars, offset, length);
        Context wrap = CharTable.wrap(chars);
        offset = wrap.getLength() + (offset * 2);
        Context context2 = new Context(offset, (length * 2) + offset - 1, wrap);
        synchronized (getDisplaySystem()) {
            fontId = getDisplaySystem().transformImage(context, style, context2, length, null, null);
        }
        CharTable.recycle(chars);
        return fontId;
    }

    /**
     * Returns whatever DisplayRegistry currently holds; this is null before the first
     * initAndGetNextGraphicsContextId call, which uses that null to trigger initialization.
     */
    private static DisplaySystem getDisplaySystem() {
        return DisplayRegistry.getDisplaySystem();
    }

    /**
     * Called once by initAndGetNextGraphicsContextId, after Startup.initialize and before the
     * LCDSystem is registered.
     */
    private static void initializeGraphics() {
        com.pelreRix.bosStackC.DisplayInitializer.initialize();
    }
}
