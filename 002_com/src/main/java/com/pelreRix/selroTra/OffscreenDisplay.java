/*
 * Draws into driver-backed offscreens kept in numbered slots, where slot 0 is the display. Each
 * public draw call takes the slot's Surface and runs beginDraw, which waits for a pending screen
 * flush when the surface asks, restores saved backgrounds over flying images on a surface that
 * carries them, and waits for any background driver draw. It then draws against the surface clip
 * while widening the surface's dirty row range, and runs endDraw to save backgrounds, draw the
 * flying images again and optionally flush. Fills end in the driver's fillRect, whose result can
 * set the background-draw bit. isOffscreenValid must run first, because it creates both slot
 * arrays and slot 0.
 */
package com.pelreRix.selroTra;

import com.pelreRix.selroTra.MathUtil;
import selroTra.selroTra.DataSource;
import selroTra.selroTra.Memory;
import selroTra.selroTra.RasterBuffer;
import selroTra.selroTra.selroTra.DataTools;
import selroTra.bosStackC.IntHolder;
import com.pelreRix.selroTra.pelreRix.ColorMapper;
import com.pelreRix.selroTra.selroTra.EntryTable;
import com.pelreRix.selroTra.bosStackC.ImageDecoders;
import com.pelreRix.selroTra.bosStackD.DisplayDriver;
import com.fenreren.graphics.GraphicsContext;
import com.fenreren.graphics.drawing.Bounds;
import com.fenreren.graphics.drawing.Brush;
import com.fenreren.graphics.drawing.Primitives;
import com.fenreren.drawing.shapes.ThickShapeRenderer;
import com.fenreren.graphics.shapes.ShapeRenderer;

/**
 * Drawing layer over a DisplayDriver. offscreens holds one Surface per slot, and slot 0 is the
 * display created by isOffscreenValid; a free slot is null. flags2 bits: 1 initialised, 2 screen
 * flush in progress, 4 flying images shown, 8 background draw in progress. Surface state bits used
 * here: 1 leaves the driver offscreen open on close and makes drawing wait for flushes, 2 surface
 * carries flying images, 4 flush after each draw, 8 close returns the image content address; 16
 * and 32 are set by setVisible and setFlagValue. A surface's color is its current drawing
 * colour.
 */
public class OffscreenDisplay extends AbstractExternalLoader {
    public static final int FLAG_OPEN = 1;
    public static final int FLAG_INIT = 1;
    public static final int FLAG_FLUSH_PENDING = 2;
    public static final int FLAG_FLIP = 4;
    /**
     * The methods below test flags2 and surface state with literal bit values rather than these
     * names, and FLAG_OPEN and FLAG_INIT share bit 1.
     */
    public static final int FLAG_DRAW_PENDING = 8;
    public DisplayDriver display;
    public Surface[] offscreens;
    private int pixelColor;
    public byte flags2;
    /**
     * Holds one entry per flying image. getMode fills the first null cell and setClip shifts later
     * entries down, so live entries sit before any nulls. flushImage relies on this when it stops
     * at the first null, or skips trailing nulls and treats everything before them as live.
     */
    private DrawState[] flyingImages;
    /**
     * Nesting depth of setFlyingVisible calls. Only a move from 0 to 1 or from 1 to 0 changes
     * anything, so two shows followed by one hide still leave the effect of the first show in
     * place.
     */
    public int lockCount;

    /**
     * The heap size is not stored here; isOffscreenValid receives it again and hands it to the
     * superclass.
     */
    public OffscreenDisplay(int heapAllocation, DisplayDriver display) {
        this.display = display;
    }

    public DisplayDriver getDisplay() {
        return this.display;
    }

    @Override
    public boolean isOffscreenValid(int heapAllocation) {
        // Returns false without touching anything once flags2 bit 1 is set, so a second call keeps
        // the existing slots and flying entries.
        if (ColorUtils.hasFlag(this.flags2, 1)) {
            return false;
        }
        // The superclass is set up before the driver. If the driver fails, false is returned
        // before either slot array exists, and later slot lookups depend on those arrays.
        super.initialize(heapAllocation);
        if (!this.display.initialize()) {
            return false;
        }

        int offscreenId = this.display.getOffscreenId();
        int lcdWidth = this.display.getLcdWidth(false);
        int lcdHeight = this.display.getLcdHeight(false);
        EntryTable.getShared().setSize(this.display.getMaxFontFiles());
        int maxOffscreens = this.display.getMaxOffscreens();
        int maxFlyingImages = this.display.getMaxFlyingImages();
        // A driver limit of -1 starts the array with only the display slot and leaves growth to
        // allocateOffscreenSlot. A limit of 3 gives four slots, the display plus three. With no
        // flying-image limit the array starts empty and getMode grows it one entry at a time.
        int offscreenCount = maxOffscreens == -1 ? 1 : 1 + maxOffscreens;
        int flyingCount = maxFlyingImages == -1 ? 0 : maxFlyingImages;

        this.offscreens = new Surface[offscreenCount];
        this.flyingImages = new DrawState[flyingCount];
        Surface surface0 = this.createOffscreen();

        this.offscreens[0] = surface0;
        // Slot 0 wraps the driver's own offscreen id at the LCD size read above.
        surface0.initResizable(offscreenId, lcdWidth, lcdHeight);
        // The display is the surface that carries the flying images.
        surface0.state = ColorUtils.setFlag(surface0.state, 2);
        // Marks initialisation done and clears the shown and background-draw bits. The
        // flush-in-progress bit 2 is left as it was.
        this.flags2 = ColorUtils.setFlag(this.flags2, 1);
        this.flags2 = ColorUtils.clearFlag(this.flags2, 4);
        this.flags2 = ColorUtils.clearFlag(this.flags2, 8);
        return true;
    }

    @Override
    public GraphicsContext getFontFile(int index) {
        // Returns the Surface held in the slot itself, which is null for a free slot.
        return this.offscreens[index];
    }

    public void resize() {
        // Every occupied slot is resized to the new LCD size, offscreens as well as the display,
        // before the driver is told.
        int lcdWidth = this.display.getLcdWidth(false);
        int lcdHeight = this.display.getLcdHeight(false);
        Surface[] surfaces = this.offscreens;
        int i = surfaces.length;

        while (--i >= 0) {
            if (surfaces[i] != null) {
                surfaces[i].resize(lcdWidth, lcdHeight);
            }
        }

        this.display.resize();
    }

    @Override
    public void flushAll() {
        // The superclass is disposed first. Each surface is released and each flying entry reset,
        // but they stay in their cells and the arrays stay in place, so those slot numbers remain
        // taken.
        super.dispose();
        Surface[] surfaces = this.offscreens;
        if (surfaces != null) {
            int i = surfaces.length;

            while (--i >= 0) {
                Surface surface = surfaces[i];
                if (surface != null) {
                    surface.release();
                }
            }
        }

        DrawState[] states = this.flyingImages;
        if (states != null) {
            int i = states.length;

            while (--i >= 0) {
                DrawState state = states[i];
                if (state != null) {
                    state.reset();
                }
            }
        }

    }

    @Override
    public int getCurrentImage() {
        return 1;
    }

    @Override
    public int getLength(int index) {
        return 0;
    }

    @Override
    public int getAddress(int index) {
        int numberOfColors = this.display.getNumberOfColors();
        // Colour counts above 2^24 (16777216) are reported as 2^24, and smaller counts pass
        // through unchanged.
        int maxColor = 16777216;
        return numberOfColors < maxColor ? numberOfColors : maxColor;
    }

    @Override
    public boolean isLocked(int index) {
        return this.display.isDoubleBuffered();
    }

    @Override
    public boolean isVisible(int index) {
        return this.display.hasBacklight();
    }

    @Override
    public void setCurrentImage(int index) {
        // Any background draw is waited for first. A surface carrying flying images goes through
        // flushImage(index, true), which with flags2 bit 4 set draws the images, flushes and
        // restores the backgrounds again. Any other surface flushes its dirty rows directly.
        this.waitForDrawing();
        if (ColorUtils.hasFlag(this.offscreens[index].state, 2)) {
            this.flushImage(index, true);
        } else {
            this.flushSurface(index);
        }
    }

    @Override
    public int getPixelAt(int index, boolean flag) {
        // Returns a new slot that shares the same driver offscreen, or -5 when no slot can be had.
        return this.copySurface(index, flag);
    }

    @Override
    public int computeIndex(int width, int height, int depth) {
        int slot = this.openOffscreen(width, height, depth);
        // finalizeOffscreen is called even when openOffscreen returned a negative error or -5.
        this.display.finalizeOffscreen();
        return slot;
    }

    @Override
    public int getWidthOf(int index) {
        // Returns 0 for a free slot or when state bit 8 is clear. Otherwise it returns the
        // driver's content address, read before the offscreen is closed.
        return this.closeOffscreen(index);
    }

    @Override
    public void resetState() {
        this.display.close();
    }

    @Override
    public void setOrigin(int origin_x, int origin_y) {
        // Only the second argument reaches the driver, as the contrast value.
        this.display.setContrast(origin_y);
    }

    @Override
    public int getFlags(int index) {
        return this.display.getContrast();
    }

    @Override
    public void setSize(int width, int height) {
        // Only the height argument reaches the driver, as the backlight level.
        this.display.setBacklight(height);
    }

    @Override
    public int getPitch(int index) {
        return this.display.getBacklight();
    }

    @Override
    public void setSmooth(int index, boolean enable) {
        this.display.backlightOn(enable);
    }

    @Override
    public int getDepth(int index) {
        return this.display.getNbBitsPerPixel();
    }

    @Override
    public boolean hasAlpha(int index) {
        return this.display.isColor();
    }

    @Override
    public int getHeightOf(int index) {
        // Slot 0 asks the driver for the current LCD height (argument true). Any other slot
        // returns the height stored in its Surface, which resize keeps in step with the LCD.
        return index == 0 ? this.display.getLcdHeight(true) : this.getOffscreenHeight(index);
    }

    @Override
    public int getStride(int index) {
        return index == 0 ? this.display.getLcdWidth(true) : this.getOffscreenWidth(index);
    }

    public int getImageFormat(int index) {
        // The slot number is mapped to its driver offscreen id before the driver is asked.
        return this.display.getFormat(this.offscreens[index].offscreenId);
    }

    public int getImageDataAddress(int index) {
        return this.display.getImageDataAddress(this.offscreens[index].offscreenId);
    }

    @Override
    public void setPixelColorIndex(int index, int color) {
        this.setPixelColor(index, color);
    }

    @Override
    public void setFlag(int index, int backgroundColor, boolean enable) {
        this.setFlagValue(index, backgroundColor, enable);
    }

    @Override
    public void drawImageRegion(int index, int x, int y, int width, int height) {
        this.clipRegion(index, x, y, width, height);
    }

    @Override
    public void setVisible(int index, boolean enable) {
        // Sets or clears bit 16 of the slot's state byte, leaving the other state bits as they
        // were.
        this.offscreens[index].state = ColorUtils.updateFlag(this.offscreens[index].state, 16, enable);
    }

    public void redrawCurrent() {
        // Pairs with redrawAll. This runs beginDraw on the display, which restores backgrounds
        // over the flying images when flags2 bit 4 is clear and waits for pending work. redrawAll
        // runs endDraw, which draws the images again and flushes if state bit 4 is set.
        this.beginDraw(0, this.offscreens[0].state);
    }

    public void redrawAll() {
        this.endDraw(0, this.offscreens[0].state);
    }

    @Override
    public int getPixelIndex(int index, int x, int y) {
        Surface surface = this.offscreens[index];
        byte state = surface.state;
        this.beginDraw(index, state);
        // Reading uses random access at (x, y). endDraw is called with flush false, so a read does
        // not flush the screen even when state bit 4 is set.
        RasterBuffer raster = this.display.prepareRandomAccess(false, surface.offscreenId, 0);
        int pixel = this.display.randomReadPixel(raster, x, y);
        this.endDraw(index, state, false);
        return pixel;
    }

    @Override
    public void blitRegion(int index, int address, int offset, int scanLength, int x, int y, int width, int height) {
        Surface surface = this.offscreens[index];
        int offscreenId = surface.offscreenId;
        byte state = surface.state;
        DisplayDriver driver = this.display;
        this.beginDraw(index, state);
        RasterBuffer raster = driver.prepareLinearAccess(false, offscreenId, x, y, width, height, 0, 0);
        // offset counts 32-bit words, so it is shifted left by 2 to give bytes. lineSkip is
        // (scanLength - width) words in bytes: with scanLength 100 and width 40, each row of 160
        // bytes written is followed by a 240-byte skip.
        int pointer = address + (offset << 2);
        int lineSkip = scanLength - width << 2;
        int startX = x;
        int endX = width + x;
        int endY = height + y;
        // newLine is false for the first pixel because the raster already starts at (x, y). It is
        // set true after each row so the driver moves to the next line on the following read.
        boolean newLine = false;
        while (y < endY) {
            for (; x < endX; x++) {
                Memory.getInstance().writeInt(pointer, driver.linearReadPixel(raster, newLine));
                newLine = false;
                pointer += 4;
            }
            pointer += lineSkip;
            x = startX;
            y++;
            newLine = true;
        }

        this.endDraw(index, surface.state, false);
    }

    @Override
    public void drawPixel(int index, int x, int y) {
        Surface surface = this.offscreens[index];
        byte state = surface.state;
        this.beginDraw(index, state);
        // The pixel is clipped against the surface clip, and drawPixelIfInside widens the dirty
        // row only when the pixel is actually drawn.
        this.drawPixelIfInside(index, x, y, surface.color, true);
        this.endDraw(index, state);
    }

    @Override
    public void drawThickPoint(int index, int x, int y, int thickness, int style) {
        byte state = this.offscreens[index].state;
        this.beginDraw(index, state);
        ThickShapeRenderer.fillCircle(this, index, thickness, style, x, y);
        this.endDraw(index, state);
    }

    @Override
    public void drawSegment(int index, int x1, int y1, int x2, int y2, int style) {
        byte state = this.offscreens[index].state;
        this.beginDraw(index, state);
        Primitives.drawLine(this, index, x1, y1, x2, y2, style);
        this.endDraw(index, state);
    }

    @Override
    public void drawThickLine(int index, int x1, int y1, int x2, int y2, int thickness, int style, int flags) {
        byte state = this.offscreens[index].state;
        this.beginDraw(index, state);
        ThickShapeRenderer.drawThickLine(this, index, thickness, style, x1, y1, x2, y2);
        this.endDraw(index, state);
    }

    @Override
    public void drawThickLine(int index, int x1, int y1, int x2, int y2, int thickness) {
        byte state = this.offscreens[index].state;
        this.beginDraw(index, state);
        ShapeRenderer.drawThickLine(this, index, thickness, x1, y1, x2, y2);
        this.endDraw(index, state);
    }

    @Override
    public void drawThickCircle(int index, int x, int y, int diameter, int thickness) {
        byte state = this.offscreens[index].state;
        this.beginDraw(index, state);
        ShapeRenderer.drawThickCircle(this, index, thickness, x, y, diameter);
        this.endDraw(index, state);
    }

    @Override
    public void drawThickCircleArc(int index, int x, int y, int diameter, int startAngle, int arcAngle, int thickness) {
        byte state = this.offscreens[index].state;
        this.beginDraw(index, state);
        ShapeRenderer.drawThickArc(this, index, thickness, x, y, diameter, startAngle, arcAngle);
        this.endDraw(index, state);
    }

    @Override
    public void drawLine(int index, int x1, int x2, int y, int style) {
        byte state = this.offscreens[index].state;
        this.beginDraw(index, state);
        // Draws a horizontal run from x1 to x2, given in either order, on row y. It is clipped and
        // widens the dirty row. Style bit 2 turns it into a pattern of two pixels on and two off.
        this.drawSpan(index, x1, x2, y, style, true, true);
        this.endDraw(index, state);
    }

    @Override
    public void drawRectFill(int index, int x1, int y1, int width, int height) {
        byte state = this.offscreens[index].state;
        this.beginDraw(index, state);
        // The arguments reach drawRectPoints as column, first row, last row and style. This draws
        // a vertical run at column x1 from row y1 to row width, using height as the style bits.
        this.drawRectPoints(index, x1, y1, width, height, true, true);
        this.endDraw(index, state);
    }

    @Override
    public void drawRoundRect(int index, int x1, int y1, int width, int height, int params) {
        Surface surface = this.offscreens[index];
        byte state = surface.state;
        this.beginDraw(index, state);
        // Params bit 1 fills the rectangle with clipping through fillRectClip.
        if ((params & 1) == 1) {
            this.fillRectClip(index, x1, y1, width, height, true);
        } else {
            int right = x1 + width;
            int bottom = y1 + height;
            // With params bit 2 clear and the whole rectangle inside the clip, the rows are
            // widened and the driver draws it natively. Otherwise the outline is drawn point by
            // point with clipping, and only when some row of it lies inside the clip. That outline
            // ends at x1 + width and y1 + height, so it covers width + 1 columns.
            if ((params & 2) != 2 && x1 >= surface.clipLeft && y1 >= surface.clipTop && right <= surface.clipRight && bottom <= surface.clipBottom) {
                this.expandDirty(surface, y1, bottom);
                this.display.drawRectNative(surface.offscreenId, x1, y1, right, bottom, surface.color);
            } else if (this.clipDirtyRows(surface, y1, bottom)) {
                this.drawRectOutline(index, x1, y1, width, height, params, true);
            }
        }

        this.endDraw(index, state);
    }

    @Override
    public void drawTiled(int index, int x, int y, int xb, int yb, int xe, int ye, int color) {
        byte state = this.offscreens[index].state;
        this.beginDraw(index, state);
        // Bounds.set fills four ints, read back at byte offsets 0, 4, 8 and 12. The first two are
        // added to x and y and are also passed as the next two arguments. This is the
        // centre-then-radius order that drawRoundRectFill uses with Primitives.drawArc.
        Bounds bounds = new Bounds(0);
        Bounds.set(bounds, xb, yb, xe, ye);
        Primitives.drawArc(this, index, x + bounds.get(0), y + bounds.get(4), bounds.get(0), bounds.get(4), bounds.get(8), bounds.get(12), color);
        this.endDraw(index, state);
    }

    @Override
    public void drawCurve(int index, int rx, int ry, int rw, int rh, int pixelIndex, int ax, int ay, int by) {
        byte state = this.offscreens[index].state;
        this.beginDraw(index, state);
        Bounds bounds = new Bounds(0);
        // Same Bounds pattern, with pixelIndex given twice. The values at offsets 0 and 4 are
        // added to rw and rh.
        Bounds.set(bounds, pixelIndex, pixelIndex, ax, ay);
        ThickShapeRenderer.drawArc(this, index, rx, ry, rw + bounds.get(0), rh + bounds.get(4), bounds.get(0), bounds.get(8), bounds.get(12));
        this.endDraw(index, state);
    }

    @Override
    public void drawRoundRectOutline(int index, int x, int y, int w, int h, int a, int b) {
        byte state = this.offscreens[index].state;
        this.beginDraw(index, state);
        Bounds bounds = new Bounds(0);
        // Same Bounds pattern. Offsets 0 and 4 give the radii and also the offset from (x, y) to
        // the centre, and 8 and 12 give the start and end angles in degrees for
        // plotEllipseQuarter.
        Bounds.set(bounds, w, h, a, b);
        this.plotEllipseQuarter(index, x + bounds.get(0), y + bounds.get(4), bounds.get(0), bounds.get(4), bounds.get(8), bounds.get(12));
        this.endDraw(index, state);
    }

    @Override
    public void drawArc(int index, int x, int y, int diameter, int style) {
        byte state = this.offscreens[index].state;
        this.beginDraw(index, state);
        // An odd diameter loses its last pixel: diameter 9 gives radius 4 and centre x + 4.
        int radius = diameter >> 1;
        Primitives.drawCircle(this, index, x + radius, y + radius, radius, style);
        this.endDraw(index, state);
    }

    @Override
    public void drawEllipse(int index, int x, int y, int xb, int yb, int ang) {
        byte state = this.offscreens[index].state;
        this.beginDraw(index, state);
        int radius = ang >> 1;
        ThickShapeRenderer.drawRing(this, index, x, y, xb + radius, yb + radius, radius);
        this.endDraw(index, state);
    }

    @Override
    public void drawPixelBlock(int index, int x, int y, int diameter) {
        byte state = this.offscreens[index].state;
        this.beginDraw(index, state);
        int radius = diameter >> 1;
        // Fills a circle centred half the diameter right and down from (x, y). fillCircle clips
        // each span because enable is true.
        this.fillCircle(index, x + radius, y + radius, radius, true);
        this.endDraw(index, state);
    }

    @Override
    public void drawStretch(int index, int x, int y, int width, int height, int color) {
        Surface surface = this.offscreens[index];
        byte state = surface.state;
        Brush brush = new Brush(0);
        // When Brush.centerAt returns false, nothing is drawn and beginDraw is not called.
        // Otherwise the brush ints at byte offsets 0 and 4 act as radii and as the offset from (x,
        // y) to the centre.
        if (Brush.centerAt(this, surface, brush, x, y, width, height)) {
            this.beginDraw(index, state);
            Primitives.drawEllipse(this, index, x + brush.get(0), y + brush.get(4), brush.get(0), brush.get(4), color);
            this.endDraw(index, state);
        }
    }

    @Override
    public void drawGlyph(int index, int thickness, int style, int x, int y, int width, int height) {
        Surface surface = this.offscreens[index];
        byte state = surface.state;
        Brush brush = new Brush(0);
        if (Brush.centerAt(this, surface, brush, x, y, width, height)) {
            this.beginDraw(index, state);
            ThickShapeRenderer.drawRoundRect(this, index, thickness, style, x + brush.get(0), y + brush.get(4), brush.get(0), brush.get(4));
            this.endDraw(index, state);
        }
    }

    @Override
    public void drawOval(int index, int x, int y, int width, int height) {
        Surface surface = this.offscreens[index];
        byte state = surface.state;
        Brush brush = new Brush(0);
        if (Brush.centerAt(this, surface, brush, x, y, width, height)) {
            this.beginDraw(index, state);
            int radiusX = brush.get(0);
            int radiusY = brush.get(4);
            int centerX = x + radiusX;
            int centerY = y + radiusY;
            // Each call walks one quadrant, chosen by the signs of the two radii, so the four
            // calls with every sign pair cover the whole ellipse.
            this.plotEllipsePoints(index, centerX, centerY, radiusX, radiusY, 1, true);
            this.plotEllipsePoints(index, centerX, centerY, radiusX, -radiusY, 1, true);
            this.plotEllipsePoints(index, centerX, centerY, -radiusX, radiusY, 1, true);
            this.plotEllipsePoints(index, centerX, centerY, -radiusX, -radiusY, 1, true);
            this.endDraw(index, state);
        }
    }

    @Override
    public void drawTriangle(int index, int x, int y, int width, int height, int arcWidth, int arcHeight, int style) {
        byte state = this.offscreens[index].state;
        this.beginDraw(index, state);
        // Draws a rounded rectangle with clipping on. Style bit 1 fills it; otherwise it is drawn
        // as an outline.
        this.drawRoundRectFill(index, x, y, width, height, arcWidth, arcHeight, style, true);
        this.endDraw(index, state);
    }

    @Override
    public void drawRegion(int sourceIndex, int sx, int sy, int width, int height, int destIndex, int dx, int dy,
            int alpha, int transform, boolean clip) {
        byte state = this.offscreens[destIndex].state;
        this.beginDraw(destIndex, state);
        // Copies from the source slot's Surface into destIndex with transform and clip passed
        // through. Only the destination's state drives beginDraw and endDraw.
        this.copyRegionTo(this.offscreens[sourceIndex], sx, sy, width, height, destIndex, dx, dy, alpha, transform, clip);
        this.endDraw(destIndex, state);
    }

    @Override
    public void drawRotated(int sourceIndex, int x, int y, int destIndex, int centerX, int centerY, int angle, int alpha,
            boolean nearest, boolean flip, boolean flag) {
        byte state = this.offscreens[destIndex].state;
        this.beginDraw(destIndex, state);
        this.drawRotatedImage(sourceIndex, destIndex, x, y, centerX, centerY, angle, nearest, alpha, flip, flag);
        this.endDraw(destIndex, state);
    }

    @Override
    public void drawMapped(int sourceIndex, int destIndex, DataSource points) {
        Surface surface = this.offscreens[destIndex];
        byte state = surface.state;
        this.beginDraw(destIndex, state);
        this.drawGradient(sourceIndex, destIndex, points);
        // Rows are widened from the smallest to the largest y of the four corners, which sit at
        // int indices 1, 3, 5 and 7.
        this.setBoundsFrom(surface, points, 7);
        this.endDraw(destIndex, state);
    }

    @Override
    public void drawScaled(int sourceIndex, int destIndex, int x, int y, float factor, int alpha, boolean mirror) {
        Surface source = this.offscreens[sourceIndex];
        Surface dest = this.offscreens[destIndex];
        byte state = dest.state;
        this.beginDraw(destIndex, state);
        short clipLeft = dest.clipLeft;
        short clipTop = dest.clipTop;
        short clipRight = dest.clipRight;
        short clipBottom = dest.clipBottom;
        int sourceWidth = this.getStride(sourceIndex);
        int sourceHeight = this.getHeightOf(sourceIndex);
        // The destination box is the source size times factor, truncated. A 10-pixel-wide source
        // at factor 2.5 gives destRight = x + 24.
        int destLeft = x;
        int destRight = x + (int) (sourceWidth * factor) - 1;
        int destTop = y;
        int destBottom = y + (int) (sourceHeight * factor) - 1;
        int srcLeft = 0;
        int srcTop = 0;
        int srcRight = sourceWidth - 1;
        int srcBottom = sourceHeight - 1;
        // Each edge that crosses the clip is cut back by overflow / factor source pixels, and the
        // destination edge moves by that amount times factor. With destLeft -5, clipLeft 0 and
        // factor 2.5, skipped is -2, so srcLeft becomes 2 and destLeft becomes 0.
        int overflow = destLeft - clipLeft;
        if (overflow < 0) {
            float skipped = overflow / factor;
            srcLeft = (int) (srcLeft - skipped);
            destLeft = (int) (destLeft - skipped * factor);
        }
        overflow = destTop - clipTop;
        if (overflow < 0) {
            float skipped = overflow / factor;
            srcTop = (int) (srcTop - skipped);
            destTop = (int) (destTop - skipped * factor);
        }
        // On the right, destRight 24 against clipRight 19 gives overflow 5 and skipped 2. srcRight
        // drops from 9 to 7 and destRight becomes 19.
        overflow = destRight - clipRight;
        if (overflow > 0) {
            float skipped = overflow / factor;
            srcRight = (int) (srcRight - skipped);
            destRight = (int) (destRight - skipped * factor);
        }
        overflow = destBottom - clipBottom;
        if (overflow > 0) {
            float skipped = overflow / factor;
            srcBottom = (int) (srcBottom - skipped);
            destBottom = (int) (destBottom - skipped * factor);
        }
        // The opaque path below overwrites dest.color with each source pixel. The caller's
        // colour is restored before endDraw.
        int savedColor = dest.color;
        boolean fullAlpha = ColorUtils.isMax((byte) alpha);
        int sourceId = source.offscreenId;
        DisplayDriver driver = this.display;
        // Pixels can be written without any blending only when alpha is full and the driver
        // reports the whole source as fully opaque.
        boolean opaque = fullAlpha && driver.isFullyOpaque(sourceId);
        int color = dest.color;
        // Above factor 2, each source pixel covers more than two destination pixels on each axis.
        // It is drawn as a filled rectangle when opaque, or mapped through drawGradient otherwise.
        // At factor 2 or below, each destination pixel is sampled from the source instead.
        if (factor > 2.0F) {
            if (opaque) {
                // each source pixel becomes a filled rectangle
                int rows = srcBottom - srcTop + 1;
                // The read covers only the clipped source range. The loops below read down each
                // column, and newLine is set before each new column starts.
                RasterBuffer raster = driver.prepareLinearAccess(false, sourceId, srcLeft, srcTop, srcRight - srcLeft + 1, rows, 1, color);
                float position;
                float step;
                if (mirror) {
                    position = destRight + 1;
                    step = -factor;
                } else {
                    position = destLeft;
                    step = factor;
                }
                boolean newLine = false;
                // Rectangle edges come from a running float position truncated to int, so widths
                // alternate. At factor 2.5 columns start at 0, 2, 5, 7, 10, giving widths 2, 3, 2,
                // 3. With mirror the walk starts just right of destRight with a negative step, and
                // the rectangle's ends are swapped.
                int columnStart = (int) position;
                for (int column = srcLeft; column <= srcRight; column++) {
                    float rowPosition = destTop;
                    float nextPosition = position + step;
                    int columnEnd = (int) nextPosition;
                    int remaining = rows;
                    // Only cells in the first or last column, or in the first or last row, go
                    // through RectClipper. Interior cells take the unclipped path of fillRectClip,
                    // which widens their rows itself.
                    boolean edgeColumn = column == srcLeft || column == srcRight;
                    int rowStart = (int) rowPosition;
                    while (--remaining >= 0) {
                        int pixel = driver.linearReadPixel(raster, newLine);
                        newLine = false;
                        float nextRowPosition = rowPosition + factor;
                        int rowEnd = (int) nextRowPosition;
                        dest.color = pixel;
                        if (mirror) {
                            this.fillRectClip(destIndex, columnEnd, rowStart, columnStart - columnEnd, rowEnd - rowStart, edgeColumn || remaining == rows - 1 || remaining == 0);
                        } else {
                            this.fillRectClip(destIndex, columnStart, rowStart, columnEnd - columnStart, rowEnd - rowStart, edgeColumn || remaining == rows - 1 || remaining == 0);
                        }
                        rowPosition = nextRowPosition;
                        rowStart = rowEnd;
                    }
                    newLine = true;
                    position = nextPosition;
                    columnStart = columnEnd;
                }
            } else {
                // Corners are taken from the full source size, not the clipped range, so clipping
                // happens per cell inside drawQuad.
                int width = this.getStride(sourceIndex);
                int height = this.getHeightOf(sourceIndex);
                int[] corners = new int[8];
                int right = x + (int) (width * factor) - 1;
                int bottom = y + (int) (height * factor) - 1;
                if (!mirror) {
                    corners[0] = x;
                    corners[1] = y;
                    corners[2] = right;
                    corners[3] = y;
                    corners[4] = right;
                    corners[5] = bottom;
                    corners[6] = x;
                    corners[7] = bottom;
                } else {
                    // With mirror, the left and right corners swap, so the source's first column
                    // lands on the right.
                    corners[2] = x;
                    corners[3] = y;
                    corners[0] = right;
                    corners[1] = y;
                    corners[6] = right;
                    corners[7] = bottom;
                    corners[4] = x;
                    corners[5] = bottom;
                }
                DataSource points = DataTools.fromInts(corners);
                this.drawGradient(sourceIndex, destIndex, points);
                this.setBoundsFrom(dest, points, 7);
                DataTools.release(corners);
            }
        } else {
            // rows comes from the clipped destination box. The destination is walked linearly, one
            // column after another, while the source is read at computed positions.
            int rows = destBottom - destTop + 1;
            RasterBuffer target = driver.prepareLinearAccess(true, dest.offscreenId, destLeft, destTop, destRight - destLeft + 1, rows, 1, 0);
            RasterBuffer sourceRaster = driver.prepareRandomAccess(false, sourceId, color);
            // Source coordinates advance by 1/factor for each destination pixel. At factor 2 the
            // step is 0.5, so source columns are read as 0, 0, 1, 1, 2 and so on. With mirror the
            // walk starts at srcRight and steps back.
            float inverse = 1.0F / factor;
            float sourceX;
            float stepX;
            if (mirror) {
                sourceX = srcRight;
                stepX = -inverse;
            } else {
                sourceX = srcLeft;
                stepX = inverse;
            }
            boolean newLine = false;
            // These pixels go straight to the driver rather than through fillRect, so the
            // destination rows are widened here.
            this.expandDirty(dest, destTop, destBottom);
            for (int column = destLeft; column <= destRight; column++) {
                int readX = (int) sourceX;
                float sourceY = srcTop;
                int remaining = rows;
                while (--remaining >= 0) {
                    int pixel = driver.randomReadPixel(sourceRaster, readX, (int) sourceY);
                    // A pixel is blended with alpha unless the source is known to be opaque, or
                    // alpha is full and this particular pixel is opaque; in those cases it is
                    // drawn directly.
                    if (!opaque && (!fullAlpha || !ColorUtils.isOpaque(pixel))) {
                        driver.linearBlendPixel(target, pixel, alpha, newLine);
                    } else {
                        driver.linearDrawPixel(target, pixel, newLine);
                    }
                    newLine = false;
                    sourceY += inverse;
                }
                newLine = true;
                sourceX += stepX;
            }
        }
        // Restores the colour saved before the opaque path changed dest.color to each source
        // pixel.
        this.setPixelColor(destIndex, savedColor);
        this.endDraw(destIndex, state);
    }

    @Override
    public void blendRegion(int index, int address, int offset, int scanLength, int x, int y, int width, int height,
            int alpha) {
        Surface surface = this.offscreens[index];
        int offscreenId = surface.offscreenId;
        byte state = surface.state;
        DisplayDriver driver = this.display;
        RectClipper processor = new RectClipper(0);
        // When the clip leaves no area, nothing is drawn and beginDraw is not called.
        // RectClipper holds the clipped destination x/y at 8/10 and the clipped width/height at
        // 4/6.
        if (!RectClipper.clip(processor, this, surface, 0, 0, width, height, x, y)) {
            return;
        }
        int column = processor.getChar(8);
        int row = processor.getChar(10);
        char clippedWidth = processor.getChar(4);
        char clippedHeight = processor.getChar(6);
        this.beginDraw(index, state);
        RasterBuffer raster = driver.prepareLinearAccess(true, offscreenId, column, row, clippedWidth, clippedHeight, 0, 0);
        // The pointer starts at offset plus the clipped-away leading rows (times scanLength) and
        // columns, all counted in 32-bit words and shifted to bytes. If clipping drops 3 leading
        // columns, the first int read is 3 words further along.
        int pointer = address + (offset + processor.getChar(2) * scanLength + processor.getChar(0) << 2);
        // After each clipped row, the pointer skips (scanLength - clippedWidth) words to reach the
        // start of the next row in memory.
        int lineSkip = scanLength - clippedWidth << 2;
        int startX = column;
        int endX = clippedWidth + column;
        int endY = clippedHeight + row;
        boolean newLine = false;
        while (row < endY) {
            for (; column < endX; column++) {
                // Each int is blended into the surface with the given alpha rather than copied
                // over it.
                driver.linearBlendPixel(raster, Memory.getInstance().readInt(pointer), alpha, newLine);
                newLine = false;
                pointer += 4;
            }
            pointer += lineSkip;
            column = startX;
            row++;
            newLine = true;
        }
        this.endDraw(index, state);
    }

    @Override
    public void setFlyingVisible(int index, boolean visible) {
        boolean changed;
        if (visible) {
            changed = ++this.lockCount == 1;
        } else {
            changed = --this.lockCount == 0;
        }
        // Any screen flush in progress is finished before the images are touched. Showing calls
        // flushImage with all true, which draws saved backgrounds back at the last positions.
        // Hiding calls it with all false, which saves backgrounds and draws the images. flags2 bit
        // 4 then records the new state.
        if (changed) {
            this.waitForFlush();
            this.flushImage(index, visible, false);
            this.flags2 = ColorUtils.updateFlag(this.flags2, 4, visible);
        }
    }

    @Override
    public int getStatus() {
        // Reports at least 4. drawShape refuses polygons with more points than this.
        return MathUtil.max(this.display.getMaxFillPolygonEdges(), 4);
    }

    @Override
    public void drawPolygon(int index, DataSource data, int count, int style) {
        byte state = this.offscreens[index].state;
        this.beginDraw(index, state);
        this.drawPolyline(index, data, count, style);
        this.endDraw(index, state);
    }

    @Override
    public boolean fillPolygon(int index, DataSource data, int count) {
        Surface surface = this.offscreens[index];
        byte state = surface.state;
        boolean drawn = true;
        this.beginDraw(index, state);
        // count is the number of ints, so count - 1 is the index of the last y. When no row lies
        // inside the clip, nothing is drawn but true is still returned. false comes only from
        // drawShape refusing too many points.
        if (this.setBoundsFrom(surface, data, count - 1)) {
            drawn = this.drawShape(index, data, count);
        }
        this.endDraw(index, state);
        return drawn;
    }

    @Override
    public void copyRegion(int sourceIndex, int sx, int sy, int width, int height, int destIndex, int dx, int dy,
            int alpha, boolean clip) {
        byte state = this.offscreens[destIndex].state;
        this.beginDraw(destIndex, state);
        this.copyRegionTo(this.offscreens[sourceIndex], sx, sy, width, height, destIndex, dx, dy, alpha, clip);
        this.endDraw(destIndex, state);
    }

    @Override
    public int readBlock(int index, int w0, int h0, int w, DataSource data
            , int blabX, int bLabY, boolean flag) {
        byte state = this.offscreens[index].state;
        this.beginDraw(index, state);
        // Text drawing goes through the shared EntryTable, which is given this object and the slot
        // to draw into. The boolean argument is not passed on.
        int result = EntryTable.getShared().drawText(this, index, w0, h0, w, data, blabX, bLabY);
        this.endDraw(index, state);
        return result;
    }

    @Override
    public int readBlockScaled(int index, int h, int h0, int k0
            , DataSource data, int grapblX, int grabY, float scaleX, float scaleY, boolean transparent) {
        byte state = this.offscreens[index].state;
        this.beginDraw(index, state);
        int result = EntryTable.getShared().drawScaledText(this, index, h, h0, k0
                , data, grapblX, grabY, scaleX, scaleY);
        this.endDraw(index, state);
        return result;
    }

    @Override
    public int getDisplayColorAt(int index, int color) {
        return this.display.getDisplayColor(color);
    }

    @Override
    public boolean isReady(int index) {
        int slot = this.findEntryIndex(index);
        // Finds the flying entry whose left field equals index and returns its dirty flag.
        return this.flyingImages[slot].dirty;
    }

    @Override
    public int loadImageSource(DataSource source, int flags, IntHolder holder) {
        return ImageDecoders.drawImage(this, source, flags, holder);
    }

    @Override
    public int loadImageFlagged(DataSource source, int flags, boolean flag, IntHolder holder) {
        int slot = this.loadImmutable(source, flags, holder);
        // Bit 8 makes closeOffscreen return the image's content address. Error results from
        // loadImmutable are returned unchanged.
        if (flag && slot >= 0) {
            this.offscreens[slot].state = ColorUtils.setFlag(this.offscreens[slot].state, 8);
        }

        return slot;
    }

    @Override
    public int getMode(int xb, int yb, int zb) {
        DrawState[] states = this.flyingImages;
        int length = states.length;
        // Reuses the first null cell. The fresh DrawState is initialised with xb and yb.
        for (int slot = -1; ++slot < length; ) {
            if (states[slot] == null) {
                DrawState created = new DrawState();
                created.init(xb, yb);
                states[slot] = created;
                return slot;
            }
        }
        int max = this.display.getMaxFlyingImages();
        // At the driver's limit, -5 is returned. Otherwise the array grows by exactly one cell and
        // the new entry takes the last index.
        if (max != -1 && length >= max) {
            return -5;
        } else {
            DrawState[] grown;
            System.arraycopy(states, 0, grown = new DrawState[length + 1], 0, length);
            this.flyingImages = grown;
            DrawState created = new DrawState();
            created.init(xb, yb);
            grown[length] = created;
            return length;
        }
    }

    @Override
    public void setTile(int index, int origin_x, int origin_y) {
        // Sets the position that the next save-and-draw pass of flushImage uses. The previously
        // drawn position stays in right and bottom until that pass overwrites it.
        int slot = this.findEntryIndex(index);
        DrawState state = this.flyingImages[slot];
        state.x = (short) origin_x;
        state.y = (short) origin_y;
    }

    @Override
    public void setAntialias(int index, boolean dirty) {
        int slot = this.findEntryIndex(index);
        this.flyingImages[slot].dirty = dirty;
    }

    @Override
    public void setClip(int index) {
        // Removes the flying entry for index. Later entries shift down one place, the entry is
        // reset and the last cell is nulled, which keeps live entries contiguous.
        int slotPos = this.findEntryIndex(index);
        DrawState lastEntry = this.flyingImages[slotPos];
        int fLen = this.flyingImages.length;
        if (slotPos != fLen - 1) {
            System.arraycopy(this.flyingImages, slotPos + 1, this.flyingImages, slotPos, fLen - slotPos - 1);
        }
        lastEntry.reset();
        this.flyingImages[fLen - 1] = null;
    }

    @Override
    public boolean checkOverlap(int index1, int x1, int y1, int width1, int height1, int index2, int x2, int y2,
            int offsetX, int offsetY, int width2, int height2, int mode) {
        // Box one starts at (x1, y1). Box two starts at (x2 + offsetX, y2 + offsetY). A gap
        // between the boxes on either axis returns false at once.
        int right1 = x1 + width1 - 1;
        int bottom1 = y1 + height1 - 1;
        int left2 = x2 + offsetX;
        int top2 = y2 + offsetY;
        int right2 = left2 + width2 - 1;
        int bottom2 = top2 + height2 - 1;
        if (x1 > right2) {
            return false;
        }
        if (y1 > bottom2) {
            return false;
        }
        if (right1 < left2) {
            return false;
        }
        if (bottom1 < top2) {
            return false;
        }
        // The top byte of mode picks the test. 0 keeps the box result, 1 tests pixels through
        // isPixelAllowed, and any other value compares colours, using the low 24 bits of mode as
        // the transparent key.
        int kind = mode >>> 24;
        if (kind == 0) {
            return true;
        }
        int startX = MathUtil.max(x1, left2);
        int startY = MathUtil.max(y1, top2);
        int endX = MathUtil.min(right1, right2);
        int endY = MathUtil.min(bottom1, bottom2);
        // Image two is read relative to x2 and y2, while image one is read at absolute positions.
        // With x1 0, x2 5 and offsetX 2, the overlap starts at column 7: image one is read at
        // column 7 and image two at column 2.
        int startX2 = startX - x2;
        int startY2 = startY - y2;
        boolean pixelTest = kind == 1;
        int transparentColor = mode & 0xffffff;
        Surface[] surfaces = this.offscreens;
        Surface surface1 = surfaces[index1];
        Surface surface2 = surfaces[index2];
        int offscreenId1 = surface1.offscreenId;
        int offscreenId2 = surface2.offscreenId;
        // In this class canCopySurface is false, so mode 1 returns true as soon as the boxes
        // overlap. Subclasses can override both hooks to get a real pixel test.
        if (pixelTest && !this.canCopySurface(surface1, surface2)) {
            return true;
        }
        int row2 = startY2;
        for (int row = startY; row <= endY; row++) {
            int column2 = startX2;
            for (int column = startX; column <= endX; column++) {
                int pixel1 = this.readPixel(offscreenId1, column, row);
                int pixel2 = this.readPixel(offscreenId2, column2, row2);
                if (pixelTest) {
                    if (this.isPixelAllowed(pixel1, pixel2, surface1, surface2)) {
                        return true;
                    }
                } else if ((pixel1 & 0xffffff) != transparentColor && (pixel2 & 0xffffff) != transparentColor) {
                    return true;
                }
                column2++;
            }
            row2++;
        }
        return false;
    }

    @Override
    public int getWord(int offset) {
        return this.display.getInt(offset);
    }

    @Override
    public char getChar(int offset) {
        return this.display.getChar(offset);
    }

    public void finalizeOffscreenDisplay() {
        this.display.finalizeOffscreen();
    }

    public int openOffscreen(int w, int h, int stride) {
        // Negative driver results are errors and are returned unchanged.
        int openOffScreen = this.display.openOffScreen(w, h, stride);
        if (openOffScreen < 0) {
            return openOffScreen;
        } else {
            int slot = this.allocateOffscreenSlot();
            // When no slot is free, the driver offscreen just opened is closed again and -5 is
            // returned.
            if (slot == -5) {
                this.display.closeOffScreen(openOffScreen);
                return slot;
            } else if (!this.offscreens[slot].initImage(openOffScreen, w, h)) {
                this.closeOffscreen(slot);
                return -2;
            } else {
                return slot;
            }
        }
    }

    public void drawLcdPixel(int offscreenId, int x, int y, int color) {
        this.display.drawLCDPixel(offscreenId, x, y, color);
    }

    @Override
    public int readPixel(int offscreenId, int x, int y) {
        return this.display.readLCDPixel(offscreenId, x, y);
    }

    @Override
    public void drawGlyphCopy(int a, int b, int c, int d, int e, int f, int g, int h) {
        Surface[] surfaces = this.offscreens;
        // Arguments a and f are slots, mapped to driver ids for convertImage. The other six
        // arguments pass through unchanged, and the driver's offscreen work is then finalised.
        this.display.convertImage(surfaces[a].offscreenId, surfaces[f].offscreenId, b, c, d, e
                , g, h);
        this.display.finalizeOffscreen();
    }

    /**
     * Factory for slot surfaces. isOffscreenValid and allocateOffscreenSlot get their Surfaces
     * from here, so a subclass can supply its own kind.
     */
    protected Surface createOffscreen() {
        return new Surface();
    }

    public int closeOffscreen(int index) {
        Surface surface = this.offscreens[index];
        if (surface == null) {
            return 0;
        } else {
            // A linked surface (state bit 1) shares its driver offscreen, so for it only the slot
            // is freed.
            boolean external = ColorUtils.hasFlag(surface.state, 1);
            int offscreenId = surface.offscreenId;
            int address = 0;
            // The address is read while the driver offscreen is still open, since it may be closed
            // below.
            if (ColorUtils.hasFlag(surface.state, 8)) {
                address = this.display.getImmutableImageContentAddress(offscreenId);
            }
            this.releaseOffscreen(index);
            if (!external) {
                this.display.closeOffScreen(offscreenId);
            }

            return address;
        }
    }

    protected boolean canCopySurface(Surface sourceSurface, Surface destSurface) {
        return false;
    }

    protected boolean isPixelAllowed(int sourcePixel, int destPixel, Surface sourceSurface, Surface destSurface) {
        return true;
    }

    protected int loadImmutable(DataSource source, int flags, IntHolder holder) {
        OffsetBuffer info = new OffsetBuffer(0);
        // The decoded image's width and height come back in info at byte offsets 0 and 4, which
        // are passed as openOffScreen's size, and its format at offset 8.
        int imageId = this.display.loadImmutableImage(source, flags, info);
        // Zero or negative image ids are returned as errors before any slot is taken.
        if (imageId <= 0) {
            return imageId;
        }
        int slot = this.allocateOffscreenSlot();
        if (slot == -5) {
            this.display.closeOffScreen(imageId);
            return slot;
        }
        int requestedFormat = holder.getValue(0);
        int format = info.readInt(8);
        // A requested format of -1 in the holder keeps the decoded format.
        int targetFormat = requestedFormat == -1 ? format : requestedFormat;
        int offscreenId;
        // To change format, the image is converted into a new offscreen and the decoded one is
        // closed in any case. If the new open failed, the slot is freed and the driver's result
        // returned.
        if (targetFormat != format) {
            offscreenId = this.display.openOffScreen(info.readInt(0), info.readInt(4), targetFormat);
            if (offscreenId > 0) {
                this.display.convertImage(imageId, offscreenId, 0, 0, info.readInt(0), info.readInt(4), 0, 0);
            }

            this.display.finalizeOffscreen();
            this.display.closeOffScreen(imageId);
            if (offscreenId <= 0) {
                this.offscreens[slot] = null;
                return offscreenId;
            }
        } else {
            offscreenId = imageId;
        }

        // If the Surface rejects the image, the slot and its offscreen are closed and -2 is
        // returned.
        if (!this.offscreens[slot].init(offscreenId, info.readInt(0), info.readInt(4), false, false, true)) {
            this.closeOffscreen(slot);
            return -2;
        }
        // The holder receives the decoded format, even when the image was converted to a different
        // one.
        holder.setValue(0, format);
        return slot;
    }

    protected void copyPixel(RasterBuffer sourceSurface, int offscreenId, int x, int y, int destSurface, int[] temp) {
        // Transparent source pixels are skipped. Any other pixel fills the destination quad held
        // in temp in that pixel's colour.
        int pixel = this.display.randomReadPixel(sourceSurface, x, y);
        if (!ColorUtils.isTransparent(pixel)) {
            this.setPixelFromArray(destSurface, temp, pixel);
        }

    }

    protected void setPixelFromArray(int index, int[] array, int color) {
        // Changes the slot's drawing colour as a side effect. drawGradient saves and restores the
        // colour around its loop.
        this.setPixelColor(index, color);
        this.drawQuad(index, DataTools.fromInts(array));
    }

    protected void copyPixelNative(int index, int port, int z0, int z1, int type, int depth) {
        this.display.copyPixelNative(index, port, z0, z1, type, depth);
    }

    @Override
    public final void drawObjectRect(GraphicsContext target, int index, int x, int y, int color, boolean clip) {
        Surface surface = (Surface) target;
        // Here index is a driver offscreen id, not a slot, and no dirty rows are widened.
        // drawRotatedImage widens its rows before calling this.
        if (!clip || x >= surface.clipLeft && y >= surface.clipTop && x <= surface.clipRight && y <= surface.clipBottom) {
            this.drawLcdPixel(index, x, y, color);
        }
    }

    protected final void drawPixelIfInside(int index, int x, int y, int color, boolean clip) {
        Surface surface = this.offscreens[index];
        // Unlike drawObjectRect, index here is a slot, and the row is widened only when the pixel
        // is drawn.
        if (!clip || x >= surface.clipLeft && y >= surface.clipTop && x <= surface.clipRight && y <= surface.clipBottom) {
            this.drawLcdPixel(surface.offscreenId, x, y, color);
            this.expandDirty(surface, y, y);
        }

    }

    protected final boolean setBoundsFrom(Surface surface, DataSource data, int value) {
        int maxY;
        // value is the index of the last int to include, and y values sit at odd indices. With
        // value 7 it reads indices 1, 3, 5 and 7, the four y values of a quad. Returns false when
        // the whole y range lies outside the clip rows.
        int minY = maxY = data.readInt(data.getOffset() + 4);
        int first = 3;
        int position = data.getOffset() + (first << 2);

        for (int i = first; i <= value; i += 2) {
            int coordinate = data.readInt(position);
            minY = MathUtil.min(coordinate, minY);
            maxY = MathUtil.max(coordinate, maxY);
            position += 8;
        }

        return this.clipDirtyRows(surface, minY, maxY);
    }

    public final boolean clipDirtyRows(Surface surface, int minY, int maxY) {
        // Clamps the range to the clip rows. When nothing is left (bottom < top), the dirty range
        // is not touched and false is returned.
        int top = MathUtil.max(minY, surface.clipTop);
        int bottom = MathUtil.min(maxY, surface.clipBottom);
        if (bottom < top) {
            return false;
        }
        this.expandDirty(surface, top, bottom);
        return true;
    }

    @Override
    public final void expandDirty(GraphicsContext target, int a, int B) {
        Surface surface = (Surface) target;
        // lastLine holds the lowest dirty row and lastIndex the highest. Calls here can only widen
        // that range, not shrink it.
        surface.lastLine = (short) MathUtil.min(surface.lastLine, a);
        surface.lastIndex = (short) MathUtil.max(surface.lastIndex, B);
    }

    protected final void flushSurface(int index) {
        Surface surface = this.offscreens[index];
        // A lastLine at or past the height, or a lastIndex below 0, means there is nothing to
        // flush. Otherwise the row range is sent and flags2 bit 2 marks a flush for waitForFlush.
        if (surface.lastLine < surface.height && surface.lastIndex > -1) {
            this.display.flushScreen(surface.offscreenId, surface.lastLine, surface.lastIndex);
            this.flags2 = ColorUtils.setFlag(this.flags2, 2);
        }

        // resetClip runs whether or not anything was flushed.
        surface.resetClip();
    }

    protected final int copySurface(int index, boolean flag) {
        int slot = this.allocateOffscreenSlot();
        if (slot == -5) {
            return slot;
        }
        Surface[] surfaces = this.offscreens;
        surfaces[index].copyTo(surfaces[slot], flag);
        // The link draws into the same driver offscreen, so closing it leaves that one open.
        surfaces[slot].state = ColorUtils.setFlag(surfaces[slot].state, 1);
        return slot;
    }

    protected final int getOffscreenHeight(int index) {
        return this.offscreens[index].height;
    }

    protected final int getOffscreenWidth(int index) {
        return this.offscreens[index].width;
    }

    protected final void setPixelColor(int index, int value) {
        this.offscreens[index].color = value;
    }

    protected final void setFlagValue(int imageIndex, int backgroundColor, boolean flagValue) {
        this.offscreens[imageIndex].attributes = ColorUtils.updateFlag(this.offscreens[imageIndex].attributes, Surface.FLAG_CLIPPED, flagValue);
        this.offscreens[imageIndex].backgroundColor = backgroundColor;
    }

    protected final void clipRegion(int index, int x, int y, int width, int height) {
        // Each edge is clamped into 0..width-1 and 0..height-1. On a surface 240 wide, x -10 with
        // width 300 gives left 0 and right 239. A zero width leaves right below left, except at x
        // 0, where clamping makes the clip one column wide.
        int maxWidth = this.getOffscreenWidth(index);
        int maxHeight = this.getOffscreenHeight(index);
        int left = x;
        int top = y;
        int right = x + width - 1;
        int bottom = y + height - 1;
        if (left >= maxWidth) {
            left = maxWidth - 1;
        }

        if (top >= maxHeight) {
            top = maxHeight - 1;
        }

        if (right >= maxWidth) {
            right = maxWidth - 1;
        }

        if (bottom >= maxHeight) {
            bottom = maxHeight - 1;
        }

        if (left < 0) {
            left = 0;
        }

        if (top < 0) {
            top = 0;
        }

        if (right < 0) {
            right = 0;
        }

        if (bottom < 0) {
            bottom = 0;
        }

        Surface surface = this.offscreens[index];
        surface.clipLeft = (short) left;
        surface.clipRight = (short) right;
        surface.clipTop = (short) top;
        surface.clipBottom = (short) bottom;
    }

    protected final void beginDraw(int index, byte state) {
        // Surfaces with state bit 1 wait for the pending screen flush before drawing.
        if (ColorUtils.hasFlag(state, 1)) {
            this.waitForFlush();
        }

        // On a surface carrying flying images, saved backgrounds are drawn back over the images
        // first, unless flags2 bit 4 is set.
        if (ColorUtils.hasFlag(state, 2) && !ColorUtils.hasFlag(this.flags2, 4)) {
            this.flushImage(index, true, true);
        }

        // Any background driver draw is finished last, so the drawing that follows starts on
        // settled pixels.
        this.waitForDrawing();
    }

    private final void endDraw(int index, byte state) {
        // Flushes after the draw only when state bit 4 is set.
        this.endDraw(index, state, ColorUtils.hasFlag(state, 4));
    }

    private final void endDraw(int index, byte state, boolean flush) {
        // Only surfaces carrying flying images act here. With flush, flushImage(index, false)
        // draws the images and flushes, then restores backgrounds when flags2 bit 4 is set.
        // Without flush, the images are drawn again unless flags2 bit 4 is set.
        if (ColorUtils.hasFlag(state, 2)) {
            if (flush) {
                this.flushImage(index, false);
            } else if (!ColorUtils.hasFlag(this.flags2, 4)) {
                this.flushImage(index, false, true);
            }
        }

    }

    protected void flushImage(int index, boolean all) {
        // With flags2 bit 4 clear, all true gives just the flush, and all false draws the images
        // and then flushes. With bit 4 set, the images are drawn, the surface flushed and
        // backgrounds restored afterwards, whatever all is.
        if (!all || ColorUtils.hasFlag(this.flags2, 4)) {
            this.flushImage(index, false, true);
        }

        this.flushSurface(index);
        if (ColorUtils.hasFlag(this.flags2, 4)) {
            this.flushImage(index, true, true);
        }
    }

    protected final void flushImage(int index, boolean all, boolean setClip) {
        DrawState[] flyingImages = this.flyingImages;
        int imageOffscreenWidth = this.getOffscreenWidth(index);
        int imageOffScreenHeight = this.getOffscreenHeight(index);
        Surface surface = this.offscreens[index];
        short clipBottom = 0;
        short clipRight = 0;
        short clipTop = 0;
        short clipLeft = 0;
        // With setClip, the caller's clip is saved and put back at the end. Without it, the clip
        // is left open to the whole surface.
        if (setClip) {
            clipLeft = surface.clipLeft;
            clipTop = surface.clipTop;
            clipRight = surface.clipRight;
            clipBottom = surface.clipBottom;
        }
        // The clip is opened to the whole surface so that the background copies and image draws
        // are not cut by the caller's clip.
        this.clipRegion(index, 0, 0, imageOffscreenWidth, imageOffScreenHeight);
        // This pass goes first to last and draws each dirty entry's left image back at its last
        // position (right, bottom), stopping at the first null.
        if (all) {
            int flyingLen = flyingImages.length;
            int i = -1;
            while (++i < flyingLen) {
                DrawState state = flyingImages[i];
                if (state == null) {
                    break;
                }
                if (state.dirty) {
                    this.drawDirtyState(state.left, index, state.right, state.bottom, true);
                }
            }
        } else {
            // This pass skips trailing nulls, then goes last to first, the reverse order of the
            // restore pass, so overlapping images unwind in the order they were stacked.
            int i = flyingImages.length;
            while (--i >= 0 && flyingImages[i] == null) {
            }
            i++;
            while (--i >= 0) {
                DrawState state = flyingImages[i];
                if (state.dirty) {
                    // The area at the new (x, y) is trimmed to the surface and copied into the
                    // left image at the matching offset. The top image is then drawn at (x, y).
                    int imageIndex = state.left;
                    short x = (short) state.x;
                    short y = (short) state.y;
                    int imageWidth = this.getOffscreenWidth(imageIndex);
                    int imageHeight = this.getOffscreenHeight(imageIndex);
                    int offsetX = 0;
                    int offsetY = 0;
                    // With x -4 and a left image 16 wide, 12 columns are saved: from surface
                    // column 0 into image column 4.
                    if (x < 0) {
                        imageWidth += x;
                        offsetX -= x;
                        x = 0;
                    }

                    if (y < 0) {
                        imageHeight += y;
                        offsetY -= y;
                        y = 0;
                    }

                    if (x + imageWidth > imageOffscreenWidth) {
                        imageWidth = imageOffscreenWidth - x;
                    }

                    if (y + imageHeight > imageOffScreenHeight) {
                        imageHeight = imageOffScreenHeight - y;
                    }

                    if (imageWidth > 0 && imageHeight > 0) {
                        this.copyRegionTo(surface, x, y, imageWidth, imageHeight, imageIndex
                                , offsetX, offsetY, 255, true);
                        this.drawDirtyState(state.top, index, state.x, state.y, true);
                    }

                    // The drawn position is kept in right and bottom for the next restore pass.
                    state.right = (short) state.x;
                    state.bottom = (short) state.y;
                }
            }
        }
        if (setClip) {
            surface.clipLeft = clipLeft;
            surface.clipTop = clipTop;
            surface.clipRight = clipRight;
            surface.clipBottom = clipBottom;
        }

    }

    protected final void fillCircle(int index, int x, int y, int radius, boolean enable) {
        Surface surface = this.offscreens[index];
        int pixelColor = surface.color;
        int offscreenId = surface.offscreenId;
        // The dirty range reaches twice the radius above and below the centre, wider than the
        // circle itself. Spans are clipped by fillSpan when enable is true. Nothing is drawn when
        // no row of that range is inside the clip.
        if (!this.clipDirtyRows(surface, y - (radius << 1), y + (radius << 1))) {
            return;
        }

        // midpoint circle, one horizontal span per scanline
        int dx = 0;
        int dy = radius;
        // The decision value is scaled by 4. For radius 2 it starts at -3, so rows y±2 get
        // half-width 0 and row y gets half-width 2. Then dx becomes 1 and decision 9. The next
        // pass draws rows y±2 with half-width 1 and y±1 with half-width 2, dy drops to 1, and the
        // loop ends at dx 2.
        int decision = 5 - (radius << 2);
        while (dx < dy) {
            this.fillSpan(surface, offscreenId, -dx + x, dx + x, dy + y, pixelColor, enable);
            this.fillSpan(surface, offscreenId, -dx + x, dx + x, -dy + y, pixelColor, enable);
            this.fillSpan(surface, offscreenId, -dy + x, dy + x, dx + y, pixelColor, enable);
            this.fillSpan(surface, offscreenId, -dy + x, dy + x, -dx + y, pixelColor, enable);
            if (decision > 0) {
                dy--;
                decision -= dy << 3;
            }
            dx++;
            decision += (dx << 3) + 4;
        }

        // These spans draw the rows at the final dx and dy, which the loop exits before drawing.
        this.fillSpan(surface, offscreenId, x - dx, x + dx, y + dy, pixelColor, enable);
        this.fillSpan(surface, offscreenId, x - dx, x + dx, y - dy, pixelColor, enable);
    }

    public final void drawSpan(int index, int x1, int x2, int y, int thickness
            , boolean clip, boolean boundSet) {
        Surface surface = this.offscreens[index];
        // The endpoints may come in either order.
        if (x1 > x2) {
            int swap = x2;
            x2 = x1;
            x1 = swap;
        }

        // With clip on, a row outside the clip, or a span wholly left or right of it, draws
        // nothing. Otherwise the ends are trimmed to the clip.
        if (clip) {
            if (y < surface.clipTop || y > surface.clipBottom) {
                return;
            }

            short leftEdge = surface.clipLeft;
            short rightEdge = surface.clipRight;
            if (x1 < leftEdge) {
                if (x2 < leftEdge) {
                    return;
                }

                x1 = leftEdge;
            }

            if (x2 > rightEdge) {
                if (x1 > rightEdge) {
                    return;
                }

                x2 = rightEdge;
            }
        }

        // boundSet false leaves dirty rows to the caller, as drawRectOutline and drawRoundRectFill
        // do.
        if (boundSet) {
            this.expandDirty(surface, y, y);
        }

        int pixelColor = surface.color;
        int offscreenId = surface.offscreenId;
        // Style bit 2 draws a dash: 3 >>> step & 1 is 1 for steps 0 and 1 and 0 for steps 2 and 3,
        // so two pixels on and two off. Dashed pixels go to the driver one at a time, while a
        // solid span goes as a single one-row fillRect.
        if ((thickness & 2) == 2) {
            int lineStep = 0;

            for (; x1 <= x2; ++x1) {
                if ((3 >>> lineStep & 1) == 1) {
                    this.drawLcdPixel(offscreenId, x1, y, pixelColor);
                }

                lineStep = (lineStep + 1) % 4;
            }
        } else {
            this.fillRectFast(offscreenId, x1, y, x2, y, surface.width, surface.height, pixelColor);
        }

    }

    public final void drawRectPoints(int index, int x, int y1, int y2, int style, boolean enable, boolean flush) {
        Surface surface = this.offscreens[index];
        // Vertical counterpart of drawSpan: column x, rows y1 to y2 in either order, with the same
        // clip rules and dash pattern. Here the solid case also writes pixel by pixel rather than
        // through fillRect.
        if (y1 > y2) {
            int swap = y2;
            y2 = y1;
            y1 = swap;
        }

        if (enable) {
            if (x < surface.clipLeft || x > surface.clipRight) {
                return;
            }

            short topEdge = surface.clipTop;
            short bottomEdge = surface.clipBottom;
            if (y1 < topEdge) {
                if (y2 < topEdge) {
                    return;
                }

                y1 = topEdge;
            }

            if (y2 > bottomEdge) {
                if (y1 > bottomEdge) {
                    return;
                }

                y2 = bottomEdge;
            }
        }

        if (flush) {
            this.expandDirty(surface, y1, y2);
        }

        int pixelColor = surface.color;
        int offscreenId = surface.offscreenId;
        if ((style & 2) == 2) {
            int rowStep = 0;
            for (; y1 <= y2; ++y1) {
                if ((3 >>> rowStep & 1) == 1) {
                    this.drawLcdPixel(offscreenId, x, y1, pixelColor);
                }

                rowStep = (rowStep + 1) % 4;
            }
        } else {
            for (; y1 <= y2; ++y1) {
                this.drawLcdPixel(offscreenId, x, y1, pixelColor);
            }
        }

    }

    public final void drawRectOutline(int index, int x, int y, int width, int height, int thickness, boolean cliped) {
        // The right and bottom edges sit at x + width and y + height, so the outline spans width +
        // 1 columns and height + 1 rows. Dirty rows are left to the caller.
        int right = x + width;
        int bottom = y + height;
        this.drawSpan(index, x, right, y, thickness, cliped, false);
        this.drawRectPoints(index, right, y, bottom, thickness, cliped, false);
        this.drawRectPoints(index, x, y, bottom, thickness, cliped, false);
        this.drawSpan(index, x, right, bottom, thickness, cliped, false);
    }

    /**
     * The clipped path takes the position and size from RectClipper. The unclipped path widens
     * rows y..y + height - 1 itself.
     */
    protected final void fillRectClip(int index, int x, int y, int width, int height, boolean cliped) {
        Surface surface = this.offscreens[index];
        int rectBottom;
        int rectRight;
        if (cliped) {
            RectClipper processor = new RectClipper(0);
            if (!RectClipper.clip(processor, this, surface, 0, 0, width, height, x, y)) {
                return;
            }

            x = processor.getChar(8);
            y = processor.getChar(10);
            rectBottom = y + processor.getChar(6) - 1;
            rectRight = x + processor.getChar(4) - 1;
        } else {
            rectBottom = y + height - 1;
            rectRight = x + width - 1;
            this.expandDirty(surface, y, rectBottom);
        }

        this.fillRectFast(surface.offscreenId, x, y, rectRight, rectBottom, surface.width, surface.height, surface.color);
    }

    public final void fillRectFast(int offscreenId, int x1, int y1, int x2, int y2, int offscreenWidth, int offscreenHeight, int color) {
        // Waits for the previous background draw, then records whether the driver left this one
        // running.
        this.waitForDrawing();
        this.checkDrawResult(this.display.fillRect(offscreenId, x1, y1, x2, y2, offscreenWidth, offscreenHeight, color));
    }

    protected final void drawRoundRectFill(int index, int x, int y, int width, int height, int arcWidth
            , int arcHeight, int style, boolean disabledDirty) {
        // Each corner radius is half the arc size but no more than half the box. Width 20 with
        // arcWidth 8 gives radiusX 4, and right = x + 12 puts the right corner centres at x + 16.
        int radiusX = MathUtil.min(arcWidth >> 1, width >> 1);
        int radiusY = MathUtil.min(arcHeight >> 1, height >> 1);
        // Radii of 1 or less fall through to a plain outline or filled rectangle below.
        if (radiusX > 1 && radiusY > 1) {
            int left = x;
            int right = x + width - (radiusX << 1);
            int top = y;
            int bottom = y + height - (radiusY << 1);
            // With style bit 1 clear, corner arcs are drawn and the four straight edges between
            // them. With it set, four filled quarter ellipses are plotted, and then a top strip, a
            // middle band and a bottom strip are filled.
            if ((style & 1) == 0) {
                Primitives.drawArc(this, index, left + radiusX, top + radiusY, radiusX, radiusY, 180, 90, style);
                Primitives.drawArc(this, index, left + radiusX, top + radiusY, radiusX, radiusY, 180, 90, style);
                Primitives.drawArc(this, index, right + radiusX, top + radiusY, radiusX, radiusY, 90, 0, style);
                Primitives.drawArc(this, index, left + radiusX, bottom + radiusY, radiusX, radiusY, 270, 180, style);
                Primitives.drawArc(this, index, right + radiusX, bottom + radiusY, radiusX, radiusY, 0, 270, style);
                this.drawSpan(index, x + radiusX + 1, x + width - radiusX - 1, top, style, disabledDirty, false);
                this.drawSpan(index, x + radiusX + 1, x + width - radiusX - 1, y + height, style, disabledDirty, false);
                this.drawRectPoints(index, x, y + radiusY + 1, y + height - radiusY - 1, style, disabledDirty, false);
                this.drawRectPoints(index, x + width, y + radiusY + 1, y + height - radiusY - 1, style, disabledDirty, false);
            } else {
                --right;
                --bottom;
                this.plotEllipsePoints(index, left + radiusX, top + radiusY, -radiusX, -radiusY, style, disabledDirty);
                this.plotEllipsePoints(index, right + radiusX, top + radiusY, radiusX, -radiusY, style, disabledDirty);
                this.plotEllipsePoints(index, left + radiusX, bottom + radiusY, -radiusX, radiusY, style, disabledDirty);
                this.plotEllipsePoints(index, right + radiusX, bottom + radiusY, radiusX, radiusY, style, disabledDirty);
                this.fillRectClip(index, x + radiusX + 1, y, width - arcWidth - 1, radiusY + 1, disabledDirty);
                this.fillRectClip(index, x, y + radiusY + 1, width, height - arcHeight, disabledDirty);
                this.fillRectClip(index, x + radiusX + 1, y + height - radiusY - 1, width - arcWidth - 1, radiusY + 1, disabledDirty);
            }

            // The parts above other than the arcs were drawn without widening dirty rows, so rows
            // y..y + height are widened here in one step.
            this.clipDirtyRows(this.offscreens[index], y, y + height);
            return;
        }
        if ((style & 1) == 0) {
            this.drawRectOutline(index, x, y, width, height, style, disabledDirty);
        } else {
            this.fillRectClip(index, x, y, width, height, disabledDirty);
        }
    }

    protected final void drawDirtyState(int index, int destIndex, int x, int y, boolean cliped) {
        Surface surface = this.offscreens[index];
        // Copies the whole source slot with alpha 255 onto destIndex at (x, y).
        this.copyRegionTo(surface, 0, 0, surface.width, surface.height, destIndex, x, y, 255, cliped);
    }

    protected final boolean copyRegionTo(Surface surface, int x1, int y1, int width, int height, int x2, int y2
            , int width2, int alpha2, boolean cliped) {
        // Passes transform 0, so the region is copied untransformed.
        return this.copyRegionTo(surface, x1, y1, width, height, x2, y2, width2, alpha2, 0, cliped);
    }

    /**
     * Returns true when clipping leaves nothing, and false only when the driver reports failure.
     * RectClipper holds source x/y at 0/2, size at 4/6 and destination x/y at 8/10. The
     * unclipped path widens the destination rows itself.
     */
    protected final boolean copyRegionTo(Surface source, int sx, int sy, int width, int height
            , int destIndex, int dx, int dy, int alpha, int transform, boolean cliped) {
        Surface dest = this.offscreens[destIndex];
        if (cliped) {
            RectClipper processor = new RectClipper(0);
            if (!RectClipper.clip(processor, this, dest, sx, sy, width, height, dx, dy)) {
                return true;
            }

            sx = processor.getChar(0);
            sy = processor.getChar(2);
            dx = processor.getChar(8);
            dy = processor.getChar(10);
            width = processor.getChar(4);
            height = processor.getChar(6);
        } else {
            this.expandDirty(dest, dy, dy + height - 1);
        }

        // Any earlier background draw is finished before the driver starts this one, and the
        // result may set the background-draw bit again.
        this.waitForDrawing();
        return this.checkDrawResult(this.display.drawRegion(source.offscreenId, sx, sy, width, height, source.width
                , source.height, dest.offscreenId, dx, dy, dest.width, dest.height, dest.color, alpha, transform));
    }

    protected final void drawGradient(int sourceIndex, int destIndex, DataSource points) {
        Surface dest = this.offscreens[destIndex];
        Surface source = this.offscreens[sourceIndex];
        // Source row 0 maps toward corners 0 and 1, and the last row toward corners 3 and 2.
        // Column 0 maps toward corners 0 and 3. Each source pixel becomes a small quad filled in
        // its own colour by copyPixel.
        RasterBuffer raster = this.display.prepareRandomAccess(false, source.offscreenId, dest.color);
        int savedColor = dest.color;
        // 20-bit fixed-point interpolation along the quad edges
        int shift = 20;
        char sourceWidth = source.width;
        char sourceHeight = source.height;
        int sourceId = source.offscreenId;
        int x0 = points.readInt(points.getOffset() + 0);
        int y0 = points.readInt(points.getOffset() + 4);
        int x1 = points.readInt(points.getOffset() + 8);
        int y1 = points.readInt(points.getOffset() + 12);
        int x2 = points.readInt(points.getOffset() + 16);
        int y2 = points.readInt(points.getOffset() + 20);
        int x3 = points.readInt(points.getOffset() + 24);
        int y3 = points.readInt(points.getOffset() + 28);
        // Steps per source row along the left edge (3 to 0) and the right edge (2 to 1), in units
        // of 1/2^20 pixel. An edge from y 10 to y 0 over 2 rows steps by -5 << 20 each row.
        // Coordinates of magnitude 2048 or more overflow the shift.
        int stepY0 = (y0 - y3 << shift) / sourceHeight;
        int stepY1 = (y1 - y2 << shift) / sourceHeight;
        int stepX0 = (x0 - x3 << shift) / sourceHeight;
        int stepX1 = (x1 - x2 << shift) / sourceHeight;
        int[] corners = new int[8];
        int edgeY0 = y3 << shift;
        int edgeY1 = y2 << shift;
        int rowStepY = (edgeY1 - edgeY0) / sourceWidth;
        int edgeX0 = x3 << shift;
        int edgeX1 = x2 << shift;
        int rowStepX = (edgeX1 - edgeX0) / sourceWidth;

        // Rows run from last to first and columns from right to left, so each cell takes its
        // right-hand corners from the left-hand corners of the previous cell.
        int row = sourceHeight;
        while (--row >= 0) {
            int nextX0 = edgeX0 + stepX0;
            int nextX1 = edgeX1 + stepX1;
            int nextY0 = edgeY0 + stepY0;
            int nextY1 = edgeY1 + stepY1;
            int nextStepX = (nextX1 - nextX0) / sourceWidth;
            int nextStepY = (nextY1 - nextY0) / sourceWidth;
            int currentY = edgeY1;
            int nextRowY = nextY1;
            int currentX = edgeX1;
            int nextRowX = nextX1;
            corners[0] = nextRowX >> shift;
            corners[1] = nextRowY >> shift;
            corners[6] = currentX >> shift;
            corners[7] = currentY >> shift;
            int column = sourceWidth;
            while (--column >= 0) {
                int newCurrentX = currentX - rowStepX;
                int newNextX = nextRowX - nextStepX;
                int newCurrentY = currentY - rowStepY;
                int newNextY = nextRowY - nextStepY;
                corners[2] = corners[0];
                corners[3] = corners[1];
                corners[4] = corners[6];
                corners[5] = corners[7];
                corners[0] = newNextX >> shift;
                corners[1] = newNextY >> shift;
                corners[6] = newCurrentX >> shift;
                corners[7] = newCurrentY >> shift;
                // copyPixel skips transparent pixels and changes the destination colour for the
                // others. That colour is put back after the loop.
                this.copyPixel(raster, sourceId, column, row, destIndex, corners);
                currentX = newCurrentX;
                nextRowX = newNextX;
                currentY = newCurrentY;
                nextRowY = newNextY;
            }

            edgeY0 = nextY0;
            edgeY1 = nextY1;
            rowStepY = nextStepY;
            edgeX0 = nextX0;
            edgeX1 = nextX1;
            rowStepX = nextStepX;
        }

        this.setPixelColor(destIndex, savedColor);
        DataTools.release(corners);
    }

    protected final void drawQuad(int index, DataSource data) {
        int x0 = data.readInt(data.getOffset() + 0);
        int y0 = data.readInt(data.getOffset() + 4);
        int x1 = data.readInt(data.getOffset() + 8);
        int y1 = data.readInt(data.getOffset() + 12);
        int x2 = data.readInt(data.getOffset() + 16);
        int y2 = data.readInt(data.getOffset() + 20);
        int x3 = data.readInt(data.getOffset() + 24);
        int y3 = data.readInt(data.getOffset() + 28);
        // When all four x are equal, a vertical run is drawn between the smallest and largest y,
        // or a single pixel when they match.
        if (x0 == x1 && x2 == x3 && x1 == x2) {
            int minY = MathUtil.min(MathUtil.min(MathUtil.min(y0, y1), y2), y3);
            int maxY = MathUtil.max(MathUtil.max(MathUtil.max(y0, y1), y2), y3);
            if (maxY == minY) {
                this.drawPixelIfInside(index, x0, y0, this.offscreens[index].color, true);
            } else {
                this.drawRectPoints(index, x0, minY, maxY, 0, true, false);
            }
            return;
        }
        // When all four y are equal, a horizontal run is drawn between the smallest and largest x,
        // or a single pixel.
        if (y0 == y1 && y2 == y3 && y1 == y2) {
            int minX = MathUtil.min(MathUtil.min(MathUtil.min(x0, x1), x2), x3);
            int maxX = MathUtil.max(MathUtil.max(MathUtil.max(x0, x1), x2), x3);
            if (maxX == minX) {
                this.drawPixelIfInside(index, x0, y0, this.offscreens[index].color, true);
            } else {
                this.drawSpan(index, minX, maxX, y0, 0, true, false);
            }
            return;
        }
        // An axis-aligned rectangle in corner order 0-1-2-3 is filled including both ends. For
        // example (10,5), (13,5), (13,7), (10,7) fills 4 by 3 pixels, and reversed corners are
        // swapped first.
        if (x0 == x3 && x1 == x2 && y0 == y1 && y2 == y3) {
            int width = x1 - x0;
            int height = y2 - y0;
            int left = x0;
            int top = y0;
            if (width < 0) {
                width = -width;
                left = x1;
            }

            if (height < 0) {
                height = -height;
                top = y2;
            }

            this.fillRectClip(index, left, top, width + 1, height + 1, true);
            return;
        }
        // Any other quad is filled as a four-point polygon.
        DrawHelper.fillPolygon(this, index, data, 8, true);
    }

    protected final boolean drawShape(int index, DataSource data, int num_points) {
        // Six ints are a triangle and eight a quad, each taking its own shortcut. Longer lists are
        // refused above twice getStatus ints, that is getStatus points.
        if (num_points == 6) {
            this.drawShapeSimple(index, data, true);
        } else if (num_points == 8) {
            this.drawQuad(index, data);
        } else {
            if (num_points > this.getStatus() * 2) {
                return false;
            }

            DrawHelper.fillPolygon(this, index, data, num_points, true);
        }

        return true;
    }

    protected final void drawShapeSimple(int index, DataSource source, boolean dirty) {
        int v0x = source.readInt(source.getOffset() + 0);
        int v0y = source.readInt(source.getOffset() + 4);
        int v1x = source.readInt(source.getOffset() + 8);
        int v1y = source.readInt(source.getOffset() + 12);
        int v2x = source.readInt(source.getOffset() + 16);
        int v2y = source.readInt(source.getOffset() + 20);
        // Same collapse checks as drawQuad for three points. dirty is passed where the callees
        // take their clip flag, and no dirty rows are widened here.
        if (v0x == v1x && v1x == v2x) {
            int minY = MathUtil.min(MathUtil.min(v0y, v1y), v2y);
            int maxY = MathUtil.max(MathUtil.max(v0y, v1y), v2y);
            if (maxY == minY) {
                this.drawPixelIfInside(index, v0x, v0y, this.offscreens[index].color, dirty);
            } else {
                this.drawRectPoints(index, v0x, minY, maxY, 0, dirty, false);
            }
            return;
        }
        if (v0y == v1y && v1y == v2y) {
            int minX = MathUtil.min(MathUtil.min(v0x, v1x), v2x);
            int maxX = MathUtil.max(MathUtil.max(v0x, v1x), v2x);
            if (maxX == minX) {
                this.drawPixelIfInside(index, v0x, v0y, this.offscreens[index].color, dirty);
            } else {
                this.drawSpan(index, minX, maxX, v0y, 0, dirty, false);
            }
            return;
        }
        DrawHelper.fillPolygon(this, index, source, 6, dirty);
    }

    protected final void drawPolyline(int index, DataSource data, int num_points, int dirty) {
        // Walks back in steps of 8 bytes, drawing from each point to the one before it. For 6 ints
        // (3 points) it draws p2 to p1 and p1 to p0, and the closing segment below joins p0 to p2.
        for (int i = data.getOffset() + (num_points - 4 << 2); i >= data.getOffset(); i -= 8) {
            this.drawLineSorted(index, data.readInt(i + 8), data.readInt(i + 12)
                    , data.readInt(i), data.readInt(i + 4), dirty);
        }

        int start = data.getOffset();
        int startX = data.readInt(start);
        int startY = data.readInt(start + 4);
        int endIdx = data.getOffset() + (num_points - 2 << 2);
        this.drawLineSorted(index, startX, startY, data.readInt(endIdx), data.readInt(endIdx + 4), dirty);
    }

    public static void drawArcSegment(OffscreenDisplay display, Surface surface, int centerX, int startOffset, int endOffset
            , int edgeX, int y, boolean endInside, boolean startInside, boolean reversed, int style, boolean clip, int step) {
        int color = surface.color;
        int offscreenId = surface.offscreenId;
        // The span runs from edgeX to the end ray's crossing when the end ray is inside and the
        // quadrant is not reversed, to the start ray's crossing when the start ray is inside and
        // the quadrant is reversed, and otherwise to the centre column.
        if (endInside && !reversed) {
            display.fillSpan(surface, offscreenId, edgeX, centerX + endOffset, y, color, clip);
        } else if (startInside && reversed) {
            display.fillSpan(surface, offscreenId, edgeX, centerX + startOffset, y, color, clip);
        } else {
            display.fillSpan(surface, offscreenId, edgeX, centerX, y, color, clip);
        }

    }

    private void plotArcPoints(int index, int centerX, int centerY, int radiusX, int radiusY, int startX, int startY,
            int endX, int endY, boolean clockwise, int style, boolean clip) {
        // Runs a midpoint ellipse over the quadrant picked by the radius signs, like
        // plotEllipsePoints, but cuts each row at the start ray (startX, startY) and the end ray
        // (endX, endY).
        int signX = radiusX >= 0 ? 1 : -1;
        int signY = radiusY > 0 ? 1 : -1;
        Surface surface = this.offscreens[index];
        int color = surface.color;
        int offscreenId = surface.offscreenId;
        int x = 0;
        int y = radiusY * signY;
        long radiusX2 = radiusX * radiusX;
        long twoRadiusX2 = 2L * radiusX2;
        long radiusY2 = radiusY * radiusY;
        long twoRadiusY2 = 2L * radiusY2;
        long decision = radiusY2 - radiusX2 * radiusY * signY + (radiusX2 >> 2);
        long deltaX = 0L;
        long deltaY = twoRadiusX2 * radiusY * signY;
        int step = 0;
        // A ray belongs to this quadrant only when both its coordinates have the quadrant's signs.
        // single is true when exactly one ray does.
        boolean hasStart = startY * signY > 0 && startX * signX > 0;
        boolean hasEnd = endY * signY > 0 && endX * signX > 0;
        boolean single = hasStart ^ hasEnd;
        AbstractFillDrawer drawer = new FillAdapter(this);
        int quadrantSign = signX * signY;
        while (deltaX < deltaY) {
            int lineY = centerY + signY * y;
            int startProduct = signY * y * startX;
            int endProduct = signY * y * endX;
            boolean startInside = hasStart && x * quadrantSign <= y * startX / startY;
            boolean endInside = hasEnd && x * quadrantSign >= y * endX / endY;
            // startOffset and endOffset are where each ray crosses this row, x = y * rayX / rayY,
            // or 0 for a horizontal ray.
            int startOffset = startY == 0 ? 0 : startProduct / startY;
            int endOffset = endY == 0 ? 0 : endProduct / endY;
            // With clockwise or single set, a span is drawn when exactly one ray has been passed
            // on this row. Otherwise a span is drawn when both or neither have been passed.
            if ((startInside != endInside) == (clockwise || single)) {
                drawer.fill(this, surface, centerX, startOffset, endOffset, centerX + x * signX, lineY
                        , endInside, startInside, quadrantSign < 0, style, clip, step);
            }
            // Style bit 1 also fills between the two ray crossings, or between one crossing and
            // the centre column when only one ray is in play, as long as both crossings lie within
            // the current x.
            if ((style & 1) != 0) {
                boolean fill = false;
                if (hasStart && hasEnd && !clockwise) {
                    fill = true;
                } else {
                    if (hasEnd && quadrantSign < 0) {
                        fill = true;
                        startOffset = 0;
                    }
                    if (hasStart && quadrantSign > 0) {
                        fill = true;
                        endOffset = 0;
                    }
                }
                if (fill && signX * endOffset <= x && signX * startOffset < x) {
                    this.fillSpan(surface, offscreenId, centerX + endOffset, centerX + startOffset, lineY, color, clip);
                }
            }
            // Region 1 steps x on every pass and y only when the decision turns positive.
            if (decision > 0L) {
                y--;
                deltaY -= twoRadiusX2;
                decision -= deltaY;
            }
            x++;
            deltaX += twoRadiusY2;
            decision += radiusY2 + deltaX;
        }

        // Region 2 starts from a decision recomputed for stepping y on every pass and x only when
        // the decision goes negative, until y passes 0.
        long decision2 = decision + (3L * (radiusX2 - radiusY2) / 2L - (deltaX + deltaY) >> 1);
        while (y >= 0) {
            int lineY = centerY + signY * y;
            int startProduct = signY * y * startX;
            int endProduct = signY * y * endX;
            boolean startInside = hasStart && y * quadrantSign > startY * signX;
            boolean endInside = hasEnd && y * quadrantSign < endY * signX;
            int startOffset = startY == 0 ? 0 : startProduct / startY;
            int endOffset = endY == 0 ? 0 : endProduct / endY;
            if ((startInside != endInside) == (clockwise || single)) {
                drawer.fill(this, surface, centerX, startOffset, endOffset, centerX + x * signX, lineY
                        , endInside, startInside, quadrantSign < 0, style, clip, step);
            }
            if ((style & 1) != 0) {
                boolean fill = false;
                if (hasStart && hasEnd && !clockwise) {
                    fill = true;
                } else {
                    if (hasEnd && quadrantSign < 0) {
                        fill = true;
                        startOffset = 0;
                    }
                    if (hasStart && quadrantSign > 0) {
                        fill = true;
                        endOffset = 0;
                    }
                }
                if (fill && signX * endOffset <= x && signX * startOffset <= x) {
                    this.fillSpan(surface, offscreenId, centerX + endOffset, centerX + startOffset, lineY, color, clip);
                }
            }
            if (decision2 < 0L) {
                x++;
                deltaX += twoRadiusY2;
                decision2 += deltaX;
            }
            y--;
            deltaY -= twoRadiusX2;
            decision2 += radiusX2 - deltaY;
        }

    }

    private void plotEllipsePoints(int index, int centerX, int centerY, int radiusX, int radiusY, int style, boolean clip) {
        int x = 0;
        int y = radiusY;
        long radiusX2 = radiusX * radiusX;
        long twoRadiusX2 = 2L * radiusX2;
        long radiusY2 = radiusY * radiusY;
        long twoRadiusY2 = 2L * radiusY2;
        int signX = radiusX > 0 ? 1 : -1;
        int signY = radiusY > 0 ? 1 : -1;
        // Decision and deltas are held in long because the squared radii multiplied by a radius
        // quickly exceed int range.
        long decision = radiusY2 - radiusX2 * radiusY * signY + (radiusX2 >> 2);
        long deltaX = 0L;
        long deltaY = twoRadiusX2 * radiusY * signY;
        Surface surface = this.offscreens[index];
        int patternStep = 0;
        AbstractRectDrawer drawer = new DrawAdapter(this);

        // Region 1 runs while the slope is shallower than 1 (deltaX < deltaY). Each step hands the
        // drawer the row centerY + y with x running from centerX + x to the centre column. Region
        // 2 then steps y until it passes 0.
        while (deltaX < deltaY) {
            drawer.drawRect(this, surface, centerX + x, centerX, centerY + y, style, clip, patternStep);
            if (decision > 0L) {
                y -= signY;
                deltaY -= twoRadiusX2;
                decision -= deltaY;
            }

            x += signX;
            deltaX += twoRadiusY2;
            decision += radiusY2 + deltaX;
        }

        long decision2 = decision + (3L * (radiusX2 - radiusY2) / 2L - (deltaX + deltaY) >> 1);
        while (signY * y >= 0) {
            drawer.drawRect(this, surface, centerX + x, centerX, centerY + y, style, clip, patternStep);
            if (decision2 < 0L) {
                x += signX;
                deltaX += twoRadiusY2;
                decision2 += deltaX;
            }

            y -= signY;
            deltaY -= twoRadiusX2;
            decision2 += radiusX2 - deltaY;
        }

    }

    public static void drawPixelPoint(OffscreenDisplay display, Surface surface, int x1, int x2, int y, int style, boolean clip, int step) {
        int color = surface.color;
        // Fills the whole span from x1 to x2 on row y in the surface colour, clipped when clip is
        // true.
        display.fillSpan(surface, surface.offscreenId, x1, x2, y, color, clip);
    }

    public static void drawRectPoint(OffscreenDisplay display, Surface surface, int x1, int x2, int y, int style, boolean clip, int step) {
        int color = surface.color;
        int offscreenId = surface.offscreenId;
        int visible;
        // Only the pixel at x1 is drawn. With style bit 2, step picks the same two-on, two-off
        // dash as drawSpan; without it, the pixel is always drawn.
        if ((style & 2) != 0) {
            visible = 3 >>> step & 1;
        } else {
            visible = 1;
        }

        if (visible != 0) {
            display.drawObjectRect(surface, offscreenId, x1, y, color, clip);
        }

    }

    public void fillSpan(Surface surface, int offscreenId, int x1, int x2, int y, int color, boolean clip) {
        // Uses the same clipping as drawSpan, but takes the colour from the caller and widens no
        // dirty rows; callers widen rows themselves.
        if (x1 > x2) {
            int swap = x2;
            x2 = x1;
            x1 = swap;
        }

        if (clip) {
            if (y < surface.clipTop || y > surface.clipBottom) {
                return;
            }

            short leftEdge = surface.clipLeft;
            short rightEdge = surface.clipRight;
            if (x1 < leftEdge) {
                if (x2 < leftEdge) {
                    return;
                }

                x1 = leftEdge;
            }

            if (x2 > rightEdge) {
                if (x1 > rightEdge) {
                    return;
                }

                x2 = rightEdge;
            }
        }

        this.fillRectFast(offscreenId, x1, y, x2, y, surface.width, surface.height, color);
    }

    private void plotEllipseQuarter(int index, int centerX, int centerY, int radiusX, int radiusY, int startAngle, int endAngle) {
        // Angles are in degrees, with 0 at 3 o'clock, increasing counter-clockwise (y down), as in
        // Primitives.drawArc. For example, 90° gives startX = 0 and startY = -radiusY.
        double startRadians = startAngle * 3.141592653589793 / 180.0;
        double endRadians = endAngle * 3.141592653589793 / 180.0;
        int startX = (int) (MathUtil.cos(startRadians) * radiusX);
        int endX = (int) (MathUtil.cos(endRadians) * radiusX);
        int startY = (int) (-MathUtil.sin(startRadians) * radiusY);
        int endY = (int) (-MathUtil.sin(endRadians) * radiusY);
        boolean checkClip = true;
        Surface surface = this.offscreens[index];
        // clip is set only when this quadrant's box reaches past the surface clip, so a fully
        // visible quadrant skips the per-pixel tests.
        boolean clip = checkClip && (surface.clipLeft > centerX || surface.clipRight <= centerX + radiusX || surface.clipTop > centerY || surface.clipBottom <= centerY + radiusY);
        short top = (short) MathUtil.max(centerY, surface.clipTop);
        short bottom = (short) MathUtil.min(centerY + radiusY, surface.clipBottom);
        // Quadrants are taken in order lower-right, lower-left, upper-right, upper-left. A
        // quadrant holding the start or end point gets a partial arc from plotArcPoints. Otherwise
        // the angle tests decide whether the range covers it, and if so it is filled whole.
        if (startX > 0 && startY > 0 || endX > 0 && endY > 0) {
            // clockwise is passed as startAngle < endAngle, and style 1 makes every arc filled.
            this.plotArcPoints(index, centerX, centerY, radiusX, radiusY, startX, startY, endX, endY, startAngle - endAngle < 0, 1, clip);
            this.expandDirty(surface, top, bottom);
        } else if (endAngle <= 315 && startAngle <= endAngle) {
            this.plotEllipsePoints(index, centerX, centerY, radiusX, radiusY, 1, clip);
            this.expandDirty(surface, top, bottom);
        }

        clip = checkClip && (surface.clipLeft > centerX - radiusX || surface.clipRight <= centerX || surface.clipTop > centerY || surface.clipBottom <= centerY + radiusY);
        if (startX < 0 && startY > 0 || endX < 0 && endY > 0) {
            this.plotArcPoints(index, centerX, centerY, -radiusX, radiusY, startX, startY, endX, endY, startAngle - endAngle < 0, 1, clip);
            this.expandDirty(surface, top, bottom);
        } else if (endAngle < 225 && startAngle <= endAngle || startAngle > 225 && (endAngle < 225 || endAngle >= startAngle)) {
            this.plotEllipsePoints(index, centerX, centerY, -radiusX, radiusY, 1, clip);
            this.expandDirty(surface, top, bottom);
        }

        clip = checkClip && (surface.clipLeft > centerX || surface.clipRight <= centerX + radiusX || surface.clipTop > centerY - radiusY || surface.clipBottom <= centerY);
        // Upper quadrants widen rows centerY - radiusY..centerY, and lower ones centerY..centerY +
        // radiusY, both clamped to the clip.
        short upperTop = (short) MathUtil.max(centerY - radiusY, surface.clipTop);
        short upperBottom = (short) MathUtil.min(centerY, surface.clipBottom);
        if (startX > 0 && startY < 0 || endX > 0 && endY < 0) {
            this.plotArcPoints(index, centerX, centerY, radiusX, -radiusY, startX, startY, endX, endY, startAngle - endAngle < 0, 1, clip);
            this.expandDirty(surface, upperTop, upperBottom);
        } else if (startAngle >= 45 && (endAngle >= startAngle || endAngle <= 45) || startAngle == endAngle && startAngle == 0) {
            this.plotEllipsePoints(index, centerX, centerY, radiusX, -radiusY, 1, clip);
            this.expandDirty(surface, upperTop, upperBottom);
        }

        clip = checkClip && (surface.clipLeft > centerX - radiusX || surface.clipRight <= centerX || surface.clipTop > centerY - radiusY || surface.clipBottom <= centerY);
        if (startX < 0 && startY < 0 || endX < 0 && endY < 0) {
            this.plotArcPoints(index, centerX, centerY, -radiusX, -radiusY, startX, startY, endX, endY, startAngle - endAngle < 0, 1, clip);
            this.expandDirty(surface, upperTop, upperBottom);
        } else if (endAngle < 135 && startAngle <= endAngle || startAngle > 135 && (endAngle < 135 || endAngle >= startAngle)) {
            this.plotEllipsePoints(index, centerX, centerY, -radiusX, -radiusY, 1, clip);
            this.expandDirty(surface, upperTop, upperBottom);
        }

    }

    protected final int wrapDelta(int value, int reference, int wrapWidth) {
        // Adds 2^wrapWidth to a positive difference and subtracts it from a negative one, while
        // zero stays 0. With value 5, reference 3 and width 8, the result is 258.
        int delta = value - reference;
        int offset = 0;
        if (delta < 0) {
            offset = -1 << wrapWidth;
        } else if (delta > 0) {
            offset = 1 << wrapWidth;
        }

        return delta + offset;
    }

    private int findEntryIndex(int imageIndex) {
        DrawState[] states = this.flyingImages;
        // Searches from the end for an entry whose left field matches, and returns -1 when there
        // is none.
        int i = states.length;

        while (--i >= 0) {
            DrawState state = states[i];
            if (state != null && state.left == imageIndex) {
                return i;
            }
        }
        return -1;
    }

    private void drawLineSorted(int index, int sx0, int sy0, int sz0, int sw0, int shape) {
        // Orders the endpoints so the first has the smaller y: (0,10) to (5,2) is drawn as (5,2)
        // to (0,10).
        if (sy0 > sw0) {
            int swapX = sx0;
            int swapY = sy0;
            sx0 = sz0;
            sy0 = sw0;
            sz0 = swapX;
            sw0 = swapY;
        }

        Primitives.drawLine(this, index, sx0, sy0, sz0, sw0, shape);
    }

    private int allocateOffscreenSlot() {
        // The new Surface is created before the search and dropped when -5 is returned.
        Surface created = this.createOffscreen();
        Surface[] surfaces = this.offscreens;
        int length = surfaces.length;

        for (int slot = -1; ++slot < length; ) {
            if (surfaces[slot] == null) {
                surfaces[slot] = created;
                return slot;
            }
        }

        int maxOffscreens = this.display.getMaxOffscreens();
        // With a driver limit, the array was sized to it at start, so a full array is refused.
        // With no limit (-1) the array doubles, going from 1 to 2 to 4 slots as offscreens open.
        if (maxOffscreens != -1 && length + 1 >= maxOffscreens) {
            return -5;
        } else {
            System.arraycopy(surfaces, 0, this.offscreens = new Surface[length << 1], 0, length);
            this.offscreens[length] = created;
            return length;
        }
    }

    private void releaseOffscreen(int imageIndex) {
        // The Surface is released before its slot is cleared, so the slot number becomes free for
        // the next allocation.
        this.offscreens[imageIndex].release();
        this.offscreens[imageIndex] = null;
    }

    private void waitForFlush() {
        // The bit is cleared after waiting, so later calls return at once until another flush is
        // started.
        if (ColorUtils.hasFlag(this.flags2, 2)) {
            this.display.waitFlush();
            this.flags2 = ColorUtils.clearFlag(this.flags2, 2);
        }

    }

    private void waitForDrawing() {
        // Same pattern for background draws: the driver wait happens once and the bit is cleared.
        if (ColorUtils.hasFlag(this.flags2, 8)) {
            this.display.waitDrawing();
            this.flags2 = ColorUtils.clearFlag(this.flags2, 8);
        }

    }

    private boolean checkDrawResult(int result) {
        // 0 means the driver finished. 1 means it is still drawing, so bit 8 makes the next draw
        // wait first. Any other value is a failure and returns false.
        switch (result) {
            case 0:
                return true;
            case 1:
                this.flags2 = ColorUtils.setFlag(this.flags2, 8);
                return true;
            default:
                return false;
        }
    }

    private void blendPixel(Surface surface, int x, int y, int color, int alpha, boolean clip) {
        if (!clip || x >= surface.clipLeft && y >= surface.clipTop && x <= surface.clipRight && y <= surface.clipBottom) {
            // Read-modify-write: the current pixel is read back, mixed with color at alpha through
            // ColorMapper.mapIndex, and written. No dirty rows are widened here.
            int blended = ColorMapper.mapIndex(alpha, color, this.readPixel(surface.offscreenId, x, y));
            this.drawLcdPixel(surface.offscreenId, x, y, blended);
        }
    }

    private void drawRotatedImage(int sourceIndex, int destIndex, int x, int y, int centerX, int centerY, int angle,
            boolean nearest, int alpha, boolean flip, boolean flag) {
        int sourceWidth = this.getOffscreenWidth(sourceIndex);
        int sourceHeight = this.getOffscreenHeight(sourceIndex);
        Surface source = this.offscreens[sourceIndex];
        Surface dest = this.offscreens[destIndex];
        RasterBuffer raster = this.display.prepareRandomAccess(true, source.offscreenId, dest.color);
        // The sine is negated for y-down coordinates, so angle 90 gives cos close to 0 and sin -1.
        float radians = 1.0F * angle * 3.1415927F / 180.0F;
        float cos = MathUtil.cos(radians);
        float sin = -MathUtil.sin(radians);
        // The corners of the unrotated image, placed at (x, y), are taken relative to the pivot
        // (centerX, centerY), then rotated and rounded. Their bounding box, moved back by the
        // pivot, is the destination range.
        int left = x - centerX;
        int top = y - centerY;
        int right = left + sourceWidth - 1;
        int topRightY = top;
        int bottomRightX = right;
        int bottom = top + sourceHeight - 1;
        int bottomLeftX = left;
        int bottomLeftY = bottom;
        int offsetX = MathUtil.negate(left);
        int offsetY = MathUtil.negate(top);
        int cornerX0 = MathUtil.round(cos * left - sin * top);
        int cornerY0 = MathUtil.round(sin * left + cos * top);
        int cornerX1 = MathUtil.round(cos * right - sin * topRightY);
        int cornerY1 = MathUtil.round(sin * right + cos * topRightY);
        int cornerX2 = MathUtil.round(cos * bottomRightX - sin * bottom);
        int cornerY2 = MathUtil.round(sin * bottomRightX + cos * bottom);
        int cornerX3 = MathUtil.round(cos * bottomLeftX - sin * bottomLeftY);
        int cornerY3 = MathUtil.round(sin * bottomLeftX + cos * bottomLeftY);
        int minX = min4(cornerX0, cornerX1, cornerX2, cornerX3);
        int maxX = max4(cornerX0, cornerX1, cornerX2, cornerX3);
        int minY = min4(cornerY0, cornerY1, cornerY2, cornerY3);
        int maxY = max4(cornerY0, cornerY1, cornerY2, cornerY3);
        int destMinX = minX + centerX;
        int destMaxX = maxX + centerX;
        int destMinY = minY + centerY;
        int destMaxY = maxY + centerY;
        // Nothing is drawn when no destination row is inside the clip. Otherwise the rows are
        // widened once here, since the pixel writes below do not widen them.
        if (!this.clipDirtyRows(dest, destMinY, destMaxY)) {
            return;
        }
        short clipLeft = dest.clipLeft;
        short clipRight = dest.clipRight;
        short clipTop = dest.clipTop;
        short clipBottom = dest.clipBottom;
        int destId = dest.getOffscreenId();
        // clip is set only when the bounding box crosses the destination clip, so the per-pixel
        // tests in drawObjectRect and blendPixel run only then.
        boolean clip = destMinX < clipLeft || destMaxX > clipRight || destMinY < clipTop || destMaxY > clipBottom;
        // The source bounds are the source clip widened by one pixel on each side, so the bilinear
        // path can sample a one-pixel border just outside it.
        int sourceLeft = source.clipLeft - 1;
        int sourceRight = source.clipRight + 1;
        int sourceTop = source.clipTop - 1;
        int sourceBottom = source.clipBottom + 1;
        char width = source.width;
        char height = source.height;
        boolean fullAlpha = ColorUtils.isMax((byte) alpha);
        boolean opaque = fullAlpha && this.display.isFullyOpaque(source.getOffscreenId());
        DisplayDriver driver = this.display;
        if (nearest) {
            for (int dx = minX; dx <= maxX; dx++) {
                for (int dy = minY; dy <= maxY; dy++) {
                    int destX = dx + centerX;
                    int destY = dy + centerY;
                    if (destX >= clipLeft && destX <= clipRight && destY >= clipTop && destY <= clipBottom) {
                        // Each destination pixel is rotated back into source space and rounded;
                        // offsetX and offsetY undo the earlier shift to pivot-relative
                        // coordinates.
                        int sourceX = MathUtil.round(dx * cos + dy * sin) + offsetX;
                        int sourceY = MathUtil.round(-dx * sin + dy * cos) + offsetY;
                        if (flip) {
                            // flip mirrors the source column: sourceX becomes width - sourceX - 1.
                            sourceX = width - sourceX - 1;
                        }
                        if (sourceX >= sourceLeft && sourceX <= sourceRight && sourceY >= sourceTop && sourceY <= sourceBottom && sourceX >= 0 && sourceY >= 0 && sourceX < width
                                && sourceY < height) {
                            int pixel = driver.randomReadPixel(raster, sourceX, sourceY);
                            if (!opaque && (!fullAlpha || !ColorUtils.isOpaque(pixel))) {
                                this.blendPixel(dest, destX, destY, pixel, alpha, clip);
                            } else {
                                this.drawObjectRect(dest, destId, destX, destY, pixel, clip);
                            }
                        }
                    }
                }
            }
        } else {
            for (int dx = minX; dx <= maxX; dx++) {
                for (int dy = minY; dy <= maxY; dy++) {
                    int destX = dx + centerX;
                    int destY = dy + centerY;
                    if (destX >= clipLeft && destX <= clipRight && destY >= clipTop && destY <= clipBottom) {
                        float sourceXf = dx * cos + dy * sin + offsetX;
                        float sourceYf = -dx * sin + dy * cos + offsetY;
                        if (flip) {
                            sourceXf = width - sourceXf - 1.0F;
                        }
                        // The bilinear path takes the four neighbours around the floored position.
                        // Neighbours outside the image read as 0, and a pixel whose four
                        // neighbours are all 0 is skipped.
                        int sourceX = MathUtil.floor(sourceXf);
                        int sourceY = MathUtil.floor(sourceYf);
                        int nextX = sourceX + 1;
                        int nextY = sourceY + 1;
                        if (sourceX >= sourceLeft && sourceX <= sourceRight && sourceY >= sourceTop && sourceY <= sourceBottom && nextX >= sourceLeft && nextX <= sourceRight
                                && nextY >= sourceTop && nextY <= sourceBottom) {
                            int topLeftPixel = sourceX >= 0 && sourceY >= 0 && sourceX < sourceWidth && sourceY < sourceHeight ? driver.randomReadPixel(raster, sourceX, sourceY)
                                    : 0;
                            int topRightPixel = nextX >= 0 && sourceY >= 0 && nextX < sourceWidth && sourceY < sourceHeight ? driver.randomReadPixel(raster, nextX, sourceY)
                                    : 0;
                            int bottomLeftPixel = sourceX >= 0 && nextY >= 0 && sourceX < sourceWidth && nextY < sourceHeight ? driver.randomReadPixel(raster, sourceX, nextY)
                                    : 0;
                            int bottomRightPixel = nextX >= 0 && nextY >= 0 && nextX < sourceWidth && nextY < sourceHeight ? driver.randomReadPixel(raster, nextX, nextY)
                                    : 0;
                            if (topLeftPixel != 0 || topRightPixel != 0 || bottomLeftPixel != 0 || bottomRightPixel != 0) {
                                int pixel = interpolatePixel(topLeftPixel, topRightPixel, bottomLeftPixel, bottomRightPixel, sourceXf, sourceYf, sourceX, sourceY);
                                if (!opaque && (!fullAlpha || !ColorUtils.isOpaque(pixel))) {
                                    this.blendPixel(dest, destX, destY, pixel, alpha, clip);
                                } else {
                                    this.drawObjectRect(dest, destId, destX, destY, pixel, clip);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // bilinear interpolation of four premultiplied neighbours
    private static final int interpolatePixel(int topLeft, int topRight, int bottomLeft, int bottomRight, float x, float y,
            int baseX, int baseY) {
        // Fractions run from 0 to 255. With all four alphas 255 and both fractions 0,
        // weightTopLeft is 65025, weightTop is 65025, alpha is 65025 and the packed alpha is 65025
        // / 255 = 255, with the colour of topLeft unchanged.
        int fractionX = (int) ((x - baseX) * 255.0F);
        int fractionY = (int) ((y - baseY) * 255.0F);
        int weightTopLeft = ColorUtils.getAlpha(topLeft) * (255 - fractionX);
        int weightTopRight = ColorUtils.getAlpha(topRight) * fractionX;
        int weightBottomLeft = ColorUtils.getAlpha(bottomLeft) * (255 - fractionX);
        int weightBottomRight = ColorUtils.getAlpha(bottomRight) * fractionX;
        int weightTop = (weightTopLeft + weightTopRight) * (255 - fractionY) / 255;
        int weightBottom = (weightBottomLeft + weightBottomRight) * fractionY / 255;
        int alpha = weightTop + weightBottom;
        if (alpha == 0) {
            return 0;
        }
        // Each overlap term divides a product of two weights by 65025 (255 * 255). The totals
        // subtract it so the two weights are combined like coverage rather than simply added.
        int overlapTop = weightTopLeft * weightTopRight / 65025;
        int overlapBottom = weightBottomLeft * weightBottomRight / 65025;
        int overlap = weightTop * weightBottom / 65025;
        int totalTop = weightTopLeft + weightTopRight - overlapTop;
        int totalBottom = weightBottomLeft + weightBottomRight - overlapBottom;
        int total = weightTop + weightBottom - overlap;
        int redTop;
        int greenTop;
        int blueTop;
        if (totalTop > 0) {
            redTop = mixChannel(ColorUtils.getRed(topLeft), ColorUtils.getRed(topRight), weightTopLeft, weightTopRight, overlapTop, totalTop);
            greenTop = mixChannel(ColorUtils.getGreen(topLeft), ColorUtils.getGreen(topRight), weightTopLeft, weightTopRight, overlapTop, totalTop);
            blueTop = mixChannel(ColorUtils.getBlue(topLeft), ColorUtils.getBlue(topRight), weightTopLeft, weightTopRight, overlapTop, totalTop);
        } else {
            redTop = 0;
            greenTop = 0;
            blueTop = 0;
        }
        int redBottom;
        int greenBottom;
        int blueBottom;
        if (totalBottom > 0) {
            redBottom = mixChannel(ColorUtils.getRed(bottomLeft), ColorUtils.getRed(bottomRight), weightBottomLeft, weightBottomRight, overlapBottom, totalBottom);
            greenBottom = mixChannel(ColorUtils.getGreen(bottomLeft), ColorUtils.getGreen(bottomRight), weightBottomLeft, weightBottomRight, overlapBottom, totalBottom);
            blueBottom = mixChannel(ColorUtils.getBlue(bottomLeft), ColorUtils.getBlue(bottomRight), weightBottomLeft, weightBottomRight, overlapBottom, totalBottom);
        } else {
            redBottom = 0;
            greenBottom = 0;
            blueBottom = 0;
        }
        int red = mixChannel(redTop, redBottom, weightTop, weightBottom, overlap, total);
        int green = mixChannel(greenTop, greenBottom, weightTop, weightBottom, overlap, total);
        int blue = mixChannel(blueTop, blueBottom, weightTop, weightBottom, overlap, total);
        return ColorUtils.packArgb(alpha / 255, red, green, blue);
    }

    private static int mixChannel(int first, int second, int firstWeight, int secondWeight, int overlap, int total) {
        // Weights the first channel by firstWeight and the second by secondWeight less overlap,
        // then divides by total.
        return (first * firstWeight + second * secondWeight - second * overlap) / total;
    }

    private static final int min4(int a, int b, int c, int d) {
        return MathUtil.min(MathUtil.min(MathUtil.min(a, b), c), d);
    }

    private static final int max4(int a, int b, int c, int d) {
        return MathUtil.max(MathUtil.max(MathUtil.max(a, b), c), d);
    }
}
