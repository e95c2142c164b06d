/*
 * Routes display requests to the display system installed in DisplaySystemHolder, under a lock on
 * that display object. Most methods forward their arguments unchanged. Methods that take Java
 * arrays follow one pattern: HIL.refreshContent copies the current array content in, BitUtils.wrap
 * gives a memory view, the display call runs, and BitUtils.release frees the view. Methods that
 * write output also call HIL.flushContent before the release. Two static maps hold shared state:
 * loaded fonts keyed by a locally issued id, and image resource buffers keyed by image handle.
 * Both maps are created only in initAndGetNextGraphicsContextId, and only when no display system
 * is installed yet, so the font and image methods need that call to have run first.
 */
package com.fenreren.microbsp.microui.natives;

import simulator.memory.arrays.BitUtils;
import simulator.memory.Memory;
import simulator.memory.ByteSource;

import com.melrovo.core.DisplayConstants;
import com.pelreRix.selroTra.OffscreenDisplay;
import com.pelreRix.selroTra.PixelUtils;
import com.fenreren.displaysystem.DisplaySystemHolder;
import com.fenreren.bosStackC.Display2;
import com.fenreren.hil.HIL;
import com.fenreren.microbsp.microui.LCDSystem;
import com.fenreren.microbsp.microui.LcdDisplayExtended;
import com.fenreren.microbsp.microui.Properties;
import com.fenreren.microbsp.microui.Startup;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Every member is static and the class keeps no instance state, so callers reach the display only
 * through these static methods.
 */
public class NSystemDisplay implements DisplayConstants {
    public static final int IMAGE_INTERNAL = -1;
    static final int DEFAULT_FLAGS = 0x0;
    /**
     * Sentinel for "no font". nextFontId starts here, so the pre-increment in loadFontFromList
     * gives the first loaded font id 0. The text methods return -6 when given this id and do not
     * touch the display.
     */
    private static final int NO_FONT_ID = -1;

    /**
     * Maps an autoboxed font id to the ByteSource wrapping that font's resource bytes.
     * loadFontFromList fills it. closeFont stores null under the id rather than removing the key,
     * so a later lookup yields null.
     */
    private static HashMap fonts;
    /**
     * Maps an autoboxed image handle, as returned by a successful load in loadImageFromPath, to
     * the byte array backing that image. closeOffScreen uses it to release the array when it is
     * given the same id.
     */
    private static HashMap imageResources;
    /**
     * Last font id handed out. It increases by one for each font loaded and is reset to NO_FONT_ID
     * only when initialization runs.
     */
    private static int nextFontId;

    /**
     * Returns the next identifiant for graphics context
     * 
     * @param graphicsContext
     *            the current graphics context id
     * @return the next graphics context id
     */
    public static int initAndGetNextGraphicsContextId(int graphicsContext) {
        // The whole block runs only while no display system is installed. Repeat calls skip it
        // because the holder then returns the LCDSystem singleton set at the end. The maps and the
        // font counter are reset before Startup and the emulation initializer run, and the
        // singleton is installed last.
        if (getDisplaySystem() == null) {
            fonts = new HashMap(10);
            imageResources = new HashMap(10);
            nextFontId = NO_FONT_ID;

            Startup.initialize();
            // Initialize the emulation
            initDisplay();
            // make sure the display system holder is correctly initialized
            DisplaySystemHolder.setSingleton(new LCDSystem());
        }

        // only one context
        if (graphicsContext != 0) {
            // Only context 0 is accepted, so any other value returns -1 even after a successful
            // initialization.
            return -1;
        }
        // A context that exists but is not visible also yields -1.
        if (!getDisplaySystem().isVisible(graphicsContext)) {
            return -1;
        }
        // The context is shifted left by 28 bits. Context 0 is the only value that reaches here,
        // so a successful call always returns 0 << 28 = 0.
        return graphicsContext << 28;
    }

    /**
     * The graphicsContext argument is ignored. The display system is cast to OffscreenDisplay and
     * its driver field to LcdDisplayExtended, so any other implementation makes these casts throw
     * ClassCastException.
     */
    public static int getDisplayPumpSize(int graphicsContext) {
        return ((LcdDisplayExtended) ((OffscreenDisplay) getDisplaySystem()).driver).getDisplayPumpSize();
    }

    /**
     * Returns the visible height of the display in pixels
     * 
     * @param graphicsContext
     *            the current graphics context id
     * @return the visible height of this display
     */
    public static int getHeight(int graphicsContext) {

        // The lock is the display system object itself, so all calls in this class on the same
        // display run one at a time. getDisplaySystem is called twice, but both calls read the
        // same holder singleton.
        synchronized (getDisplaySystem()) {
            return getDisplaySystem().getHeight(graphicsContext);
        }
    }

    /**
     * Returns the visible width of the display in pixels
     * 
     * @param graphicsContext
     *            the current graphics context id
     * @return the visible width of this display
     */
    public static int getWidth(int graphicsContext) {
        synchronized (getDisplaySystem()) {
            return getDisplaySystem().getWidth(graphicsContext);
        }
    }

    /**
     * Returns the Display's screen number of bits per pixels
     * 
     * @param graphicsContext
     *            the current graphics context id
     * @return the Pixel coding
     */
    public static int getNbBitsPerPixel(int graphicsContext) {
        synchronized (getDisplaySystem()) {
            return getDisplaySystem().getNbBitsPerPixel(graphicsContext);
        }
    }

    /**
     * Returns whether the display has the ability to display in color or only grey scale
     * 
     * @param graphicsContext
     *            the current graphics context id
     * @return true if the display supports color and false otherwise
     */
    public static boolean isColor(int graphicsContext) {
        synchronized (getDisplaySystem()) {
            return getDisplaySystem().isColor(graphicsContext);
        }
    }

    /**
     * Returns the total number of colors (different RGB triplets) which are available for display
     * 
     * @param graphicsContext
     *            the current graphics context id
     * @return number of colors (different RGB triplets)
     */
    public static int getNumberOfColors(int graphicsContext) {
        synchronized (getDisplaySystem()) {
            return getDisplaySystem().getNumberOfColors(graphicsContext);
        }
    }

    /**
     * Returns the number of levels of alpha transparency is possible with this device
     * 
     * @param graphicsContext
     *            the current graphics context id
     * @return the number of alpha levels
     */
    public static int getNumberOfAlphaLevels(int graphicsContext) {
        synchronized (getDisplaySystem()) {
            return getDisplaySystem().getNumberOfAlphaLevels(graphicsContext);
        }
    }

    /**
     * Returns whether the display supports double buffering or not
     * 
     * @param graphicsContext
     *            the current graphics context id
     * @return true if double buffering is supported and false if otherwise
     */
    public static boolean isDoubleBuffered(int graphicsContext) {
        synchronized (getDisplaySystem()) {
            return getDisplaySystem().isDoubleBuffered(graphicsContext);
        }
    }

    /**
     * Test is the current display has the ability to control the LCD's backlight
     * 
     * @param graphicsContext
     *            the current graphics context id
     * @return True if a backlight is found, false otherwise
     */
    public static boolean hasBacklight(int graphicsContext) {
        synchronized (getDisplaySystem()) {
            return getDisplaySystem().hasBacklight(graphicsContext);
        }
    }

    /**
     * Set the Display contrast;
     * 
     * @param graphicsContext
     *            the current graphics context id
     * 
     * @param value
     *            the new contrast value
     */
    public static void setContrast(int graphicsContext, int value) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().setContrast(graphicsContext, value);
        }
    }

    /**
     * Get the Display contrast;
     * 
     * @param graphicsContext
     *            the current graphics context id
     * 
     * @return the current contrast value
     */
    public static int getContrast(int graphicsContext) {
        synchronized (getDisplaySystem()) {
            return getDisplaySystem().getContrast(graphicsContext);
        }
    }

    /**
     * Set the Display's backlight intensitty; note that backlight must be switched on first
     * 
     * @see #backlightOn
     * @param graphicsContext
     *            the current graphics context id
     * @param backlight
     *            the new backlight value
     */
    public static void setBacklight(int graphicsContext, int backlight) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().setBacklight(graphicsContext, backlight);
        }
    }

    /**
     * Get the Display's backlight intensitty; note that backlight must be switched on first
     * 
     * @see #backlightOn
     * @param graphicsContext
     *            the current graphics context id
     * @return the current backlight value
     */

    public static int getBacklight(int graphicsContext) {
        synchronized (getDisplaySystem()) {
            return getDisplaySystem().getBacklight(graphicsContext);
        }
    }

    /**
     * Switch on backlight with intensity corresponding to the previous call to "setBacklight()"
     * 
     * @see #setBacklight
     * @param graphicsContext
     *            the current graphics context id
     * @param on
     *            true if backlight must be switched on
     */
    public static void backlightOn(int graphicsContext, boolean on) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().backlightOn(graphicsContext, on);
        }

    }

    /**
     * Choose the current drawing device.
     * 
     * @param graphicsContext
     *            the current graphics context id
     * 
     * @param on
     *            if true the offscreen buffer becomes available for drawing methods
     * 
     * @return the new graphics context to use for next calls to graphic context
     */
    public static int linkOffscreen(int graphicsContext, boolean on) {
        synchronized (getDisplaySystem()) {
            return getDisplaySystem().linkOffscreen(graphicsContext, on);
        }
    }

    /**
     * Create an offscreen buffer of a given dimension.
     * 
     * @param graphicsContext
     *            the current graphics context id
     * 
     * @param width
     *            offscreen width
     * @param height
     *            offscreen height
     * @return the offscreen identifier
     */
    public static int openOffScreen(int graphicsContext, int width, int height) {
        synchronized (getDisplaySystem()) {
            // A constant 1 is passed between width and height. The callee's argument list
            // therefore has one more slot than this method's.
            return getDisplaySystem().openOffScreen(graphicsContext, width, 1, height);
        }
    }

    public static void closeOffScreen(int graphicsContext) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().closeOffScreen(graphicsContext);
            // The id is boxed to an Integer to match the keys stored by loadImageFromPath. Only a
            // buffer registered under exactly this id is released; ids with no entry give null and
            // skip the release.
            byte[] resourceBuffer = (byte[]) (imageResources.remove(new Integer(graphicsContext)));
            if (resourceBuffer != null) {
                  BitUtils.release(resourceBuffer);
            }
        }
    }

    public static void flushScreen(int graphicsContext) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().flushScreen(graphicsContext);
        }
    }

    /**
     * This and the following drawing primitives pass coordinates, sizes and colors straight
     * through under the display lock and do no range checks. The fill variants take no color
     * argument.
     */
    public static void drawPixel(int graphicsContext, int color, int vmaColor) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().drawPixel(graphicsContext, color, vmaColor);
        }
    }

    public static void drawHLine(int graphicsContext, int x, int y, int length, int vmaColor) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().drawHLine(graphicsContext, x, y, length, vmaColor);
        }
    }

    public static void drawVLine(int graphicsContext, int x, int y, int length, int vmaColor) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().drawVLine(graphicsContext, x, y, length, vmaColor);
        }

    }

    public static void drawLine(int graphicsContext, int x1, int y1, int x2, int y2, int vmaColor) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().drawLine(graphicsContext, x1, y1, x2, y2, vmaColor);
        }
    }

    public static void drawRect(int graphicsContext, int x, int y, int width, int height, int vmaColor) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().drawRect(graphicsContext, x, y, width, height, vmaColor);
        }
    }

    public static void drawArc(int graphicsContext, int x, int y, int width, int height, int startAngle, int arcAngle,
            int vmaColor) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().drawArc(graphicsContext, x, y, width, height, startAngle, arcAngle, vmaColor);
        }
    }

    public static void fillArc(int graphicsContext, int x, int y, int width, int height, int startAngle, int arcAngle) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().fillArc(graphicsContext, x, y, width, height, startAngle, arcAngle);
        }
    }

    public static void drawEllipse(int graphicsContext, int x, int y, int width, int height, int vmaColor) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().drawEllipse(graphicsContext, x, y, width, height, vmaColor);
        }
    }

    public static void fillEllipse(int graphicsContext, int x, int y, int width, int height) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().fillEllipse(graphicsContext, x, y, width, height);
        }
    }

    public static void drawCircle(int graphicsContext, int x, int y, int radius, int vmaColor) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().drawCircle(graphicsContext, x, y, radius, vmaColor);
        }
    }

    public static void fillCircle(int graphicsContext, int x, int y, int radius) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().fillCircle(graphicsContext, x, y, radius);
        }
    }

    public static void drawRoundRect(int graphicsContext, int x, int y, int width, int height, int arcWidth,
            int arcHeight, int vmaColor) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().drawRoundRect(graphicsContext, x, y, width, height, arcWidth, arcHeight, vmaColor);
        }
    }

    public static void drawAAPoint(int graphicsContext, int x, int y, int pointSize, int vmaColor) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().drawAAPoint(graphicsContext, x, y, pointSize, vmaColor);
        }
    }

    public static void drawAALine(int graphicsContext, int x1, int y1, int x2, int y2, int size, int cap, int color,
            int mode) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().drawAALine(graphicsContext, x1, y1, x2, y2, size, cap, color, mode);
        }
    }

    public static void drawAACircleArc(int graphicsContext, int centerX, int centerY, int radius, int angleStart,
            int angleStop, int lineSize, int cap, int vmaColor, int flags) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().drawAACircleArc(graphicsContext, centerX, centerY, radius, angleStart, angleStop,
                    lineSize, cap, vmaColor, flags);
        }
    }

    public static void drawAAEllipse(int graphicsContext, int centerX, int centerY, int radiusX, int radiusY,
            int lineWidth, int vmaColor) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().drawAAEllipse(graphicsContext, centerX, centerY, radiusX, radiusY, lineWidth, vmaColor);
        }
    }

    public static void drawAACircle(int graphicsContext, int centerX, int centerY, int radius, int lineWidth,
            int vmaColor) {

        synchronized (getDisplaySystem()) {
            getDisplaySystem().drawAACircle(graphicsContext, centerX, centerY, radius, lineWidth, vmaColor);
        }
    }

    public static void drawThickLine(int graphicsContext, int x1, int y1, int x2, int y2, int size) {

        synchronized (getDisplaySystem()) {
            getDisplaySystem().drawThickLine(graphicsContext, x1, y1, x2, y2, size);
        }
    }

    public static void drawThickCircleArc(int graphicsContext, int centerX, int centerY, int radius, int angleStart,
            int angleStop, int lineWidth) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().drawThickCircleArc(graphicsContext, centerX, centerY, radius, angleStart, angleStop,
                    lineWidth);
        }
    }

    public static void drawThickCircle(int graphicsContext, int centerX, int centerY, int radius, int lineWidth) {
        synchronized (getDisplaySystem()) {

            getDisplaySystem().drawThickCircle(graphicsContext, centerX, centerY, radius, lineWidth);
        }
    }

    /**
     * bElement and bRenderParam are not used; null goes to the display in their place. An id that
     * was never loaded, or was closed, is not checked here, so a null font source is passed on.
     */
    public static int drawChars(int graphicsContext, int fontId, byte renderphases, int x, int y, char[] chars,
            int start, int length, int baseHandle, int[] bElement, byte[] bRenderParam) {
        ByteSource baseStation = null;
        int retVal;
        if (fontId == NO_FONT_ID) {
            return -6;
        } else {
            baseStation = (ByteSource) fonts.get(fontId);
        }

        // The char range is refreshed before wrapping, so the memory view holds the current text.
        HIL.getInstance().refreshContent(chars, start, length);
        ByteSource tmpChars = BitUtils.wrap(chars);
        // Each char takes 2 bytes. With the array at address A, start 3 and length 4, the view
        // spans A+6 to A+13, computed as A+6+4*2-1.
        int sourceAddress = tmpChars.getAddress() + start * 2;
        synchronized (getDisplaySystem()) {
            retVal = getDisplaySystem().drawChars(graphicsContext, baseStation, renderphases, x, y,
                    new ByteSource(sourceAddress, sourceAddress + length * 2 - 1, tmpChars), length, baseHandle,
                    null, null);
        }
        // The wrapped chars are released only after the lock is left and the display call has
        // returned. If the call throws, the release is skipped.
        BitUtils.release(chars);
        return retVal;
    }

    /**
     * Follows drawChars: -6 for NO_FONT_ID, a 2-bytes-per-char view over the refreshed range,
     * nulls in place of the two trailing arrays, and a release after the call.
     */
    public static int drawDeformedChars(int graphicsContext, int fontIdentifier, byte renderParameters, int x0, int y0,
            char[] text, int start, int length, int renderParameters2, float scaleX, float scaleY, int[] bElement,
            byte[] bRenderParam) {
        ByteSource baseStation = null;
        int retval;
        if (fontIdentifier == NO_FONT_ID) {
            return -6;
        } else {
            baseStation = (ByteSource) fonts.get(fontIdentifier);
        }
        HIL.getInstance().refreshContent(text, start, length);
        ByteSource tmpText = BitUtils.wrap(text);
        int sourceAddress = tmpText.getAddress() + start * 2;
        synchronized (getDisplaySystem()) {
            retval = getDisplaySystem().drawDeformedChars(graphicsContext, baseStation, renderParameters, x0, y0,
                    new ByteSource(sourceAddress, sourceAddress + length * 2 - 1, tmpText), length, renderParameters2,
                    scaleX, scaleY, null, null);
        }
        BitUtils.release(text);
        return retval;
    }

    public static void drawRegion(int graphicsContext, int x_src, int y_src, int width, int height, int transform,
            int x_dest, int y_dest, int handle, boolean buffered) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem()
                    .drawRegion(graphicsContext, x_src, y_src, width, height, transform, x_dest, y_dest, handle,
                            buffered);
        }
    }

    /**
     * The callee receives imageHandle after height, and anchor before transform. This differs from
     * the parameter order of this method.
     */
    public static void drawImageWithTransformation(int graphicsContext, int imageHandle, int x, int y, int width,
            int height, int newWidth, int newHeight, int transform, int anchor, boolean buffered) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().drawImageWithTransformation(graphicsContext, x, y, width, height, imageHandle,
                    newWidth, newHeight, anchor, transform, buffered);
        }
    }

    public static void drawImageWithRotation(int graphicsContext, int imageHandle, int x, int y, int width, int height,
            int rotAnchorX, int rotAnchorY, boolean isScale, boolean mirrorX, boolean mirrorY) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem()
                    .drawImageWithRotation(graphicsContext, imageHandle, x, y, width, height, rotAnchorX, rotAnchorY,
                            isScale, mirrorX, mirrorY);
        }
    }

    /**
     * No graphics context is taken; the value comes from the display system as a whole.
     */
    public static int getFillPolygonMaxEdges() {
        synchronized (getDisplaySystem()) {
            return getDisplaySystem().getFillPolygonMaxEdges();
        }
    }

    /**
     * Only the first iPolySize ints are refreshed, but the view wraps the whole array. Entries
     * past iPolySize may therefore hold stale content.
     */
    public static void drawPolygon(int graphicsContext, int[] gPolygon, int iPolySize, int vmaColor) {
        HIL.getInstance().refreshContent(gPolygon, 0, iPolySize);
        ByteSource internalPoly = BitUtils.wrap(gPolygon);
        synchronized (getDisplaySystem()) {
            getDisplaySystem().drawPolygon(graphicsContext, internalPoly, iPolySize, vmaColor);
        }
        BitUtils.release(gPolygon);
    }

    /**
     * Uses the same refresh, wrap and release steps as drawPolygon, and returns the display's
     * result unchanged.
     */
    public static boolean fillPolygon(int graphicsContext, int[] gPolygon, int iPolySize) {
        boolean retVal;
        HIL.getInstance().refreshContent(gPolygon, 0, iPolySize);
        ByteSource internalPoly = BitUtils.wrap(gPolygon);
        synchronized (getDisplaySystem()) {
            retVal = getDisplaySystem().fillPolygon(graphicsContext, internalPoly, iPolySize);
        }
        BitUtils.release(gPolygon);
        return retVal;
    }

    public static void drawDeformedImage(int graphicsContext, int gImage, int[] gImagePoint) {
        // The whole point array is refreshed, because no length is given.
        HIL.getInstance().refreshContent(gImagePoint);
        ByteSource internalPS = BitUtils.wrap(gImagePoint);
        synchronized (getDisplaySystem()) {
            getDisplaySystem().drawDeformedImage(graphicsContext, gImage, internalPS);
        }
        BitUtils.release(gImagePoint);
    }

    public static void drawScaledImage(int graphicsContext, int handle, int x, int y, float scale_factor_x,
            float scale_factor_y, int anchor, boolean recursive, boolean mirror) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().drawScaledImage(graphicsContext, handle, x, y, scale_factor_x, scale_factor_y, anchor,
                    recursive, mirror);
        }
    }

    /**
     * The display receives the raw address of the wrapped pixel array rather than the ByteSource,
     * plus a trailing 0 argument.
     */
    public static void drawARGB(int graphicsContext, int[] handle, int x, int y, int width, int height, int cpuColor,
            int vmaColor) {
        HIL.getInstance().refreshContent(handle);
        ByteSource getBuffer = BitUtils.wrap(handle);
        synchronized (getDisplaySystem()) {
            getDisplaySystem().drawARGB(graphicsContext, getBuffer.getAddress(), x, y, width, height, cpuColor,
                    vmaColor, 0);
        }
        BitUtils.release(handle);
    }

    public static int readPixel(int graphicsContext, int x, int y) {
        synchronized (getDisplaySystem()) {
            return getDisplaySystem().readPixel(graphicsContext, x, y);
        }
    }

    public static void getARGB(int graphicsContext, int[] result, int x, int y, int width, int height, int cpuColor,
            int vmaColor) {
        // This is an output buffer, so nothing is refreshed first. The display writes into the
        // wrapped memory, and flushContent then copies the result back into the Java array before
        // the release.
        ByteSource getMem = BitUtils.wrap(result);
        synchronized (getDisplaySystem()) {
            getDisplaySystem().getARGB(graphicsContext, getMem.getAddress(), x, y, width, height, cpuColor, vmaColor);
        }
        HIL.getInstance().flushContent(result);
        BitUtils.release(result);
    }

    public static boolean collidesWith(int graphicsContext, int image1, int x1, int y1, int transform1, int image2,
            int x2, int y2, int transform2, int ox1, int oy1, int ox2, int oy2) {
        System.out.println("NSystemDisplay.collidesWith() not ready yet");
        return false;
    }

    public static int getDisplayColor(int graphicsContext, int clut) {
        synchronized (getDisplaySystem()) {
            return getDisplaySystem().getDisplayColor(graphicsContext, clut);
        }
    }

    public static void setEllipsis(int graphicsContext, boolean useEllipsis) {

        synchronized (getDisplaySystem()) {
            getDisplaySystem().setEllipsis(graphicsContext, useEllipsis);
        }
    }

    public static void setClipRect(int graphicsContext, int x, int y, int width, int height) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().setClipRect(graphicsContext, x, y, width, height);
        }
    }

    public static void setAvailableColor(int graphicsContext, int color) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().setAvailableColor(graphicsContext, color);
        }
    }

    public static void setBackgroundColor(int graphicsContext, int color, boolean useAligned) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().setBackgroundColor(graphicsContext, color, useAligned);
        }
    }

    public static int loadImageFromBytes(byte[] imageData, int offset, int length, int[] imageHandle) {
        // Only slot 0 of imageHandle is read and written, and only the given range of imageData is
        // refreshed.
        HIL.getInstance().refreshContent(imageHandle, 0, 1);
        HIL.getInstance().refreshContent(imageData, offset, length);

        simulator.handles.ReferenceHandle wrappedHandle = wrapHandle(imageHandle);

        int base = 0;

        ByteSource tmp = BitUtils.wrap(imageData);
        base = tmp.getAddress();
        // This view is built on root memory rather than on the wrapped array. With offset 10 and
        // length 100 over an array at address B, it spans B+10 to B+109.
        ByteSource bufStart = new ByteSource(base + offset, base + offset + length - 1, Memory.getRoot());

        int retVal;

        synchronized (getDisplaySystem()) {
            retVal = getDisplaySystem().loadImage(bufStart, length, false, false, wrappedHandle);
            // Only -3 triggers the retry, which uses the same view and handle. Any other result
            // from loadImage, including other negatives, is returned as is.
            if (retVal == -3) {// retry with the in-memory loader
                retVal = getDisplaySystem().loadImageInMemory(bufStart, length, wrappedHandle);
            }
            // The handle is written back while still under the lock, so the caller's array sees
            // whichever loader ran last. Nothing is recorded in imageResources on this path.
            writeBackHandle(wrappedHandle, imageHandle);
        }
        return retVal;
    }

    public static int loadImageFromPath(byte[] path, int length, boolean isLoadedInMemory, boolean transparent,
            int[] handleHolder) {

        
        // Stays -1 only if neither branch assigns it. In practice every branch does, so -1 is
        // never returned from here.
        int retVal = -1;
        // The path bytes are turned into a String with the platform default charset, over the
        // first length bytes only.
        HIL.getInstance().refreshContent(path, 0, length);
        HIL.getInstance().refreshContent(handleHolder, 0, 1);
        String strPath = new String(path, 0, length);
        simulator.handles.ReferenceHandle handleBuffer = wrapHandle(handleHolder);
        // -4 is returned before any display work when HIL finds no resource for the path.
        byte[] resourceImage = HIL.getInstance().getResourceContent(strPath);
        if (resourceImage == null) {
            return -4;
        }

        // The in-memory path releases the resource array on failure and otherwise records it in
        // imageResources, so closeOffScreen releases it.
        if (isLoadedInMemory == true) {
            // On failure the resource array is released at once. On success it is kept in
            // imageResources under the returned handle until closeOffScreen is called with that
            // handle.
            synchronized (getDisplaySystem()) {
                retVal = getDisplaySystem().loadImageInMemory(BitUtils.wrap(resourceImage), resourceImage.length,
                        handleBuffer);
                if (retVal < 0)
                    BitUtils.release(resourceImage);
                else
                    imageResources.put(new Integer(retVal), resourceImage);
                writeBackHandle(handleBuffer, handleHolder);
            }
        }
        else {
            // check to see if we can display it.
            String availParts = Properties.get("frontpanel.images.static.list", "");
            // The first character of the path is dropped before the lookup, so "/img/a.png" is
            // searched as "img/a.png". String.contains matches any substring of the property
            // value, so "a.png" also matches an entry "ba.png". With an empty path this substring
            // call would throw if a resource had been found.
            if (availParts.contains(strPath.substring(1))) {
                ByteSource handleData;
                handleData = BitUtils.wrap(resourceImage);
                int resourceLen = resourceImage.length;

                synchronized (getDisplaySystem()) {
                    // Uses the same success and failure handling as the in-memory branch, but
                    // calls loadImage with both flags false. The method's own transparent argument
                    // is not passed on.
                    retVal = getDisplaySystem().loadImage(handleData, resourceLen, false, false, handleBuffer);
                    if (retVal < 0)
                        BitUtils.release(resourceImage);
                    else
                        imageResources.put(new Integer(retVal), resourceImage);
                    writeBackHandle(handleBuffer, handleHolder);
                }

            }
            else {
                // A path missing from the static image list gives -4, the same code as a missing
                // resource.
                retVal = -4;
            }

        }
        return retVal;

    }

    public static int loadImageFromMIS(InputStream input, int size, int[] outArray) {
        // not implemented
        throw new RuntimeException();
    }

    // copies the first element of the h array into a ReferenceHandle object
    private static simulator.handles.ReferenceHandle wrapHandle(int[] h) {
        // Only h[0] is copied, so an empty array throws ArrayIndexOutOfBoundsException here.
        simulator.handles.ReferenceHandle ret = new simulator.handles.ReferenceHandle();
        ret.value = h[0];
        return ret;
    }

    // copies the object's handle value back into the h array
    // calls HIL to update array data
    private static void writeBackHandle(simulator.handles.ReferenceHandle h, int[] harray) {
        // The value is stored into slot 0 first, and then the whole array is flushed back through
        // HIL.
        harray[0] = h.value;
        HIL.getInstance().flushContent(harray);
    }

    public static int convertImage(int graphicsContext, int vmaImage, int conversion, int src_x, int src_y, int goal) {
        synchronized (getDisplaySystem()) {
            return getDisplaySystem().convertImage(graphicsContext, vmaImage, conversion, src_x, src_y, goal);
        }
    }

    public static boolean isTransparent(int graphicsContext) {
        synchronized (getDisplaySystem()) {
            return getDisplaySystem().isTransparent(graphicsContext);
        }
    }

    // add a font and load it from previous possible sources
    public static int addInternalFont(byte[] charSet, int fontLength, int[] identifier) {

        // Only the first fontLength bytes of charSet are refreshed.
        HIL.getInstance().refreshContent(charSet, 0, fontLength);

        // first get a Java string
        String fontName = new String(charSet, 1, fontLength - 2);
        // then search in internal list
        int ret = loadFontFromList(fontName, "frontpanel.fonts.internal.list", identifier);
        // Any nonzero result, which in practice is -4, falls through to the external list. The
        // identifier array is the same one for both lookups.
        if (ret != 0) {
            // then search in external list
            ret = loadFontFromList(fontName, "frontpanel.fonts.external.list", identifier);
        }

        // loadFontFromList already flushed the array on success, so this repeats the flush. It is
        // skipped when both lists fail.
        if (ret == 0) HIL.getInstance().flushContent(identifier);

        return ret;
    }

    /**
     * Returns 0 or -4. -4 means the name is not a substring of the property list, or HIL has no
     * resource under that name.
     */
    private static int loadFontFromList(String fontName, String propertyName, int[] handle) {
        String availParts = Properties.get(propertyName, "");
        // A substring match, so a short font name can match inside a longer list entry.
        if (availParts.contains(fontName)) {
            byte[] resourceFont = HIL.getInstance().getResourceContent(fontName);
            if (resourceFont == null) {
                return -4;
            }
            ByteSource fontData;
            fontData = BitUtils.wrap(resourceFont);
            synchronized (getDisplaySystem()) {
                // The display is given a view of the identifier array as well as the font data.
                // Whatever it writes there is then replaced by the locally issued id below.
                getDisplaySystem().addFont(fontData, BitUtils.wrap(handle));
            }
            // Pre-increment: with the counter at -1 the first font is stored under 0, the next
            // under 1. The counter is read and written outside the display lock.
            fonts.put(++nextFontId, fontData);
            handle[0] = nextFontId;
        }
        else {
            return -4;
        }

        HIL.getInstance().flushContent(handle);
        // The handle array is flushed before its wrapper is released, so the issued id reaches the
        // Java side.
        BitUtils.release(handle);
        return 0;
    }

    /**
     * The flying-image methods below forward their arguments unchanged under the display lock.
     */
    public static int openFlyingImage(int graphicsContext, int width, int height) {
        synchronized (getDisplaySystem()) {
            return getDisplaySystem().openFlyingImage(graphicsContext, width, height);
        }
    }

    public static void closeFlyingImage(int flyingImage) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().closeFlyingImage(flyingImage);
        }
    }

    public static void showFlyingImage(int flyingImage, boolean show) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().showFlyingImage(flyingImage, show);
        }
    }

    public static void changeBackground(int flyingImage, boolean transparent) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().changeBackground(flyingImage, transparent);
        }
    }

    public static void setFlyingImagePosition(int flyingImage, int x, int y) {
        synchronized (getDisplaySystem()) {
            getDisplaySystem().setFlyingImagePosition(flyingImage, x, y);
        }
    }

    public static boolean isShownFlyingImage(int flyingImage) {
        synchronized (getDisplaySystem()) {
            return getDisplaySystem().isShownFlyingImage(flyingImage);
        }
    }

    /**
     * The empty synchronized block still takes and releases the display lock, and fails if no
     * display system is installed. The result is always 0.
     */
    public static int getExternalFontHeaderSize() {
        synchronized (getDisplaySystem()) {
        }
        return 0;
    }

    public static void closeFont(int fontId, boolean inRam) {
        synchronized (getDisplaySystem()) {
            // inRam is ignored. The key stays in the map with a null value, so later text calls
            // with this id pass a null font source to the display.
            fonts.put(fontId, null); // remove reference but let GC collect buffers
        }
    }

    public static int getFontDescriptor(int fontId, byte[] fontDescriptorResult, boolean inRam) {
        // The font is looked up before the lock is taken. An unknown or closed id gives null,
        // which is passed on.
        ByteSource baseStation = (ByteSource) fonts.get(fontId);
        synchronized (getDisplaySystem()) {
            // The display fills the wrapped descriptor array. It is flushed back to Java and then
            // released, all under the lock.
            int ret = getDisplaySystem().getFontDescriptor(baseStation, BitUtils.wrap(fontDescriptorResult));
            HIL.getInstance().flushContent(fontDescriptorResult);
            BitUtils.release(fontDescriptorResult);
            return ret;
        }
    }

    public static int getFontIdentifiers(int fontId, int[] result, boolean inRam) {
        ByteSource baseStation;
        baseStation = (ByteSource) fonts.get(fontId);
        synchronized (getDisplaySystem()) {
            int ret = getDisplaySystem().getFontIdentifiers(baseStation, BitUtils.wrap(result));

            // The loop walks the whole result array from the last index down to 0. Every element,
            // not only those the display wrote, goes through PixelUtils.swapInt before the flush.
            int idx = result.length;
            while (--idx >= 0) {
                result[idx] = PixelUtils.swapInt(result[idx]);
            }
            HIL.getInstance().flushContent(result);
            BitUtils.release(result);
            return ret;
        }
    }

    /**
     * dummyFields and replaceRgbValuesCount are not used; nulls go to the display. The -6 check
     * and the 2-bytes-per-char view follow drawChars.
     */
    public static int charsWidth(int fontId, byte renderPhases, char[] dummyText, int offset, int length,
            int[] dummyFields, byte[] replaceRgbValuesCount) {
        ByteSource baseStation = null;
        int start = 0;

        if (fontId == NO_FONT_ID) {
            return -6;
        }
        else {
            baseStation = (ByteSource) fonts.get(fontId);

        }

        HIL.getInstance().refreshContent(dummyText, offset, length);
        ByteSource tmpDummyText = BitUtils.wrap(dummyText);
        // The view starts offset chars into the array. With offset 2 at address A and length 5, it
        // spans A+4 to A+13.
        start = tmpDummyText.getAddress() + offset * 2;
        int retVal;
        synchronized (getDisplaySystem()) {
            retVal = getDisplaySystem().charsWidth(baseStation, renderPhases,
                    new ByteSource(start, start + length * 2 - 1, tmpDummyText), length, null, null);
        }
        BitUtils.release(dummyText);
        return retVal;
    }

    /**
     * Every call reads the holder again, so it returns whatever display system is installed at
     * that moment. Before initialization that can be null, and the synchronized statements then
     * throw NullPointerException.
     */
    private static Display2 getDisplaySystem() {
        return DisplaySystemHolder.getDisplaySystem();
    }

    /**
     * Called from initAndGetNextGraphicsContextId after Startup.initialize and before the
     * LCDSystem singleton is installed.
     */
    private static void initDisplay() {
        com.melrovo.init.EmulationInitializer.initialize();
    }

}
