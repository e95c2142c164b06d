/*
 * Implements a Display on top of a GraphicsBackend, keeping a table of Offscreen buffers and a
 * small pool of flying images that are composited over a layer. Slot 0 is the LCD screen set up in
 * open; the other slots hold images and layers, and callers address them by slot index. Most
 * drawing entry points share one shape: read the target offscreen's flags, call prepare to wait on
 * the driver and run redrawFirst over the flying images, draw through the rasterizers here or the
 * shape helpers, then call finish, which may flush or run redrawFirst again. Drawing clips against
 * each offscreen's minX..maxY rectangle and records touched rows in one display-wide dirty row
 * range, which flushOffscreen sends to the driver and then resets. Display-level bits in flags
 * track initialization, a flush in progress, batch mode and a pending draw, and batch mode is
 * entered and left through the drawDepth counter.
 */
package com.pelreRix.selroTra;

import selroTra.selroTra.ByteSource;
import selroTra.selroTra.ImageStruct;
import selroTra.selroTra.MathLib;
import selroTra.selroTra.Memory;
import selroTra.selroTra.selroTra.ByteUtils;
import selroTra.bosStackC.Attributes;
import com.pelreRix.selroTra.pelreRix.GraphicsSetup;
import com.pelreRix.selroTra.selroTra.FastImageTransform;
import com.pelreRix.selroTra.selroTra.ImageRegionDrawer;
import com.pelreRix.selroTra.selroTra.ImageTransform;
import com.pelreRix.selroTra.selroTra.PixelBlitter;
import com.pelreRix.selroTra.selroTra.ScaledImageDrawer;
import com.pelreRix.selroTra.bosStackC.selroTra.pelreRix.RawImageInfo;
import com.pelreRix.selroTra.bosStackD.TextDecoder;
import com.pelreRix.selroTra.bosStackE.ImageDecoder;
import com.pelreRix.selroTra.bosStackF.GraphicsBackend;
import com.fenreren.bosStackC.Element;
import com.fenreren.graphics.shapes.ClipGeometry;
import com.fenreren.graphics.shapes.Geometry;
import com.fenreren.graphics.shapes.ShapeDrawer;
import com.fenreren.graphics.shapes.ShapeRenderer;
import com.fenreren.graphics.shapes.Shapes;
import com.fenreren.graphics.image.header.ItemRef;
import com.fenreren.graphics.image.header.RawImageFormat;

/**
 * Subclasses can replace createOffscreen, releaseImage, isOpaqueOverlap, matchOpaque and
 * refreshFirstAndFlush; the rasterizers and the prepare and finish bracketing are final or
 * private.
 */
public class OffscreenDisplay extends Display {

    /**
     * Bit values for the display-level flags byte; prepare and finish test the same values against
     * an offscreen's own flags byte as well. FLAG_INITIALIZED and FLAG_ACTIVE are both bit 1.
     */
    public static final int FLAG_INITIALIZED = 1;
    public static final int FLAG_ACTIVE = 1;
    public static final int FLAG_PENDING_FLUSH = 2;
    public static final int FLAG_BATCH = 4;
    public static final int FLAG_PENDING_DRAW = 8;

    /**
     * Backend that owns the real buffers; offscreens refer to them by Offscreen.id, which is
     * distinct from the slot index callers pass as layer.
     */
    public GraphicsBackend driver;
    /**
     * Slot table indexed by the layer and image numbers exchanged with callers; open sizes it to
     * getMaxOffscreens() + 1 and fills every slot, so entries are non-null after open and a slot
     * counts as taken or free through Offscreen.isFree.
     */
    public Offscreen[] offscreens;

    private int dirtyMaxY;
    /**
     * Display-level state bits, separate from each Offscreen's own flags byte.
     */
    public byte flags;
    /**
     * Pool sized by getMaxFlyingImages; releaseFlyingImage keeps allocated entries ahead of free
     * ones, which redrawFirst relies on when it stops at the first free entry.
     */
    private FlyingImage[] flyingImages;
    /**
     * Nesting count of setBatchMode calls; only the transitions from 0 to 1 and from 1 to 0 act.
     */
    public int drawDepth;

    /**
     * Holds the lowest row of the shared dirty range; setDirtyRegion lowers it and
     * resetDirtyRegion sets it to the width of slot 0.
     */
    private short dirtyMinX;

    /**
     * Holds the highest row of the shared dirty range; -1 means nothing has been marked.
     */
    private short dirtyMinY;

    /**
     * The device id is not stored; only the backend is kept.
     */
    public OffscreenDisplay(int deviceId, GraphicsBackend backend) {
        driver = backend;
    }

    public GraphicsBackend getDriver() {
        return driver;
    }

    @Override
    public boolean open(int deviceId) {
        if (PixelUtils.hasFlags(flags, FLAG_INITIALIZED)) {
            return false;
        }

        super.open(deviceId);

        if (!driver.initialize()) {
            return false;
        }

        // Screen id and size are read here but applied to slot 0 only after every slot exists.
        int screenId = driver.getOffscreenId();
        int width = driver.getLCDWidth();
        int height = driver.getLCDHeight();

        ShapeDrawer.init();
        PolygonFiller.init(this);
        GraphicsSetup.init();
        int maxOffscreens = driver.getMaxOffscreens();
        int maxFlyingImages = driver.getMaxFlyingImages();

        // One slot more than the backend's limit, for the base screen at index 0.
        offscreens = new Offscreen[maxOffscreens + 1];
        flyingImages = new FlyingImage[maxFlyingImages];

        // Slots are filled through the overridable createOffscreen, so a subclass can supply its
        // own Offscreen type.
        for (int i = offscreens.length; --i >= 0;) {
            offscreens[i] = createOffscreen();
        }

        Offscreen base = offscreens[0];

        for (int i = flyingImages.length; --i >= 0;) {
            flyingImages[i] = new FlyingImage();
        }

        base.setup(screenId, width, height);

        // The empty dirty range is encoded from slot 0's width, so this must follow base.setup.
        resetDirtyRegion();

        // Marks the display ready and clears the batch and pending-draw bits.
        flags = PixelUtils.setFlags(flags, FLAG_INITIALIZED);
        flags = PixelUtils.clearFlags(flags, FLAG_BATCH);
        flags = PixelUtils.clearFlags(flags, FLAG_PENDING_DRAW);
        return true;
    }

    @Override
    public Element getElement(int id) {
        // Layer ids are slot indexes, so the slot is returned directly.
        return offscreens[id];
    }

    /**
     * Applies the current LCD size to every non-null slot, not only slot 0, then clears the dirty
     * range before the driver resizes.
     */
    public void resizeOffscreens() {
        int width = driver.getLCDWidth();
        int height = driver.getLCDHeight();

        for (int i = offscreens.length; --i >= 0;) {
            Offscreen offscreen = offscreens[i];
            if (offscreen != null) {
                offscreen.resize(width, height);
            }
        }

        resetDirtyRegion();
        driver.resize();
    }

    @Override
    public void releaseAll() {
        // Frees backend resources of each offscreen and resets each flying image; the null checks
        // allow the call before open has allocated the arrays.
        super.releaseAll();
        Offscreen[] osArray = offscreens;
        if (osArray != null) {
            for (int i = osArray.length; --i >= 0;) {
                Offscreen os = osArray[i];
                if (os != null) {
                    os.releaseResources();
                }
            }
        }
        FlyingImage[] fiArray = flyingImages;
        if (fiArray != null) {
            for (int i = fiArray.length; --i >= 0;) {
                FlyingImage fi = fiArray[i];
                if (fi != null) {
                    fi.reset();
                }
            }
        }
    }

    @Override
    public int getNumLayers() {
        return 1;
    }

    @Override
    public int getLayerBits(int layer) {
        return 0;
    }

    @Override
    public int getMaxColors(int layer) {
        int numberOfColors = driver.getNumberOfColors();
        // Caps the reported count at 2^24 = 16777216; a backend reporting 2^30 colours yields
        // 16777216.
        return numberOfColors < 1 << 24 ? numberOfColors : 1 << 24;
    }

    @Override
    public boolean hasDoubleBuffer(int layer) {
        return driver.isDoubleBuffered();
    }

    @Override
    public boolean hasBacklight(int layer) {
        return driver.hasBacklight();
    }

    @Override
    public void refreshLayer(int layer) {
        // Waits for drawing first so the rows being flushed are complete. When the layer's own
        // flags carry bit 2, the flush goes through refreshFirstAndFlush, which also runs
        // redrawFirst around it; otherwise the dirty rows are flushed directly.
        waitForDrawing();
        if (PixelUtils.hasFlags(offscreens[layer].flags,
                FLAG_PENDING_FLUSH)) {
            refreshFirstAndFlush(layer, true);
        } else {
            flushOffscreen(layer);
        }
    }

    @Override
    public int createLayer(int parentId, boolean copyContent) {
        // Returns the new slot index, or -5 when no slot is free.
        return duplicateOffscreen(parentId, copyContent);
    }

    @Override
    public int openImage(int width, int height, int depth, int mode) {
        // finalizeOffscreen is called even when createOffscreenImage returned a negative error
        // code.
        int imageId = createOffscreenImage(width, height, depth, mode);
        driver.finalizeOffscreen();
        return imageId;
    }

    public int decodeFrom(ImageStruct image) {
        // Reads a packed header: width short at byte 0, height short at byte 2, format byte 4,
        // depth byte 5 and an opacity marker at byte 6. Only an id above 0 with byte 6 equal to 1
        // is marked fully opaque, so errors and slot 0 are left alone.
        RawImageInfo raw = (RawImageInfo) image;

        int id = openImage(raw.readShort(0), raw.readShort(2), raw.readByte(5),
                ByteUtils.toChar(raw.readByte(4)));

        if ((id > 0) && (raw.readByte(6) == 1)) {
            setFullyOpaque(id);
        }

        return id;
    }

    @Override
    public void releaseLayer(int layer) {
        releaseImage(layer);
    }

    @Override
    public void close() {
        driver.close();
    }

    @Override
    public void setContrastLevel(int level, int contrast) {
        driver.setContrast(contrast);
    }

    @Override
    public int getContrast(int level) {
        return driver.getContrast();
    }

    @Override
    public void setBacklight(int level, int brightness) {
        driver.setBacklight(brightness);
    }

    @Override
    public int getBacklight(int level) {
        return driver.getBacklight();
    }

    @Override
    public void backlightOn(int layer, boolean state) {
        driver.backlightOn(state);
    }

    @Override
    public int getBitsPerPixel(int layer) {
        return driver.getNbBitsPerPixel();
    }

    @Override
    public boolean isColor(int layer) {
        return driver.isColor();
    }

    @Override
    public int getHeight(int layer) {
        return offscreens[layer].height;
    }

    @Override
    public int getWidth(int layer) {
        return offscreens[layer].width;
    }

    /**
     * The slot index is turned into the driver id before asking the backend; getImageDataAddress
     * and getMemWH do the same.
     */
    public int getFormatOfOffscreen(int offscreenIndex) {
        return getFormat(offscreens[offscreenIndex]);
    }

    public int getFormat(Offscreen offscreen) {
        return driver.getFormat(offscreen.id);
    }

    public int getImageDataAddress(int offscreenIndex) {
        return driver.getImageDataAddress(offscreens[offscreenIndex].id);
    }

    public int getMemWH(int offscreenIndex) {
        return driver.getMemWH(offscreens[offscreenIndex].id);
    }

    @Override
    public void setPixelColor(int layer, int value) {
        // Sets the colour later drawing on this layer uses; nothing is drawn.
        setColorValue(layer, value);
    }

    @Override
    public void setPixelColor(int layer, int value, boolean cacheExpensive) {
        // Stores value in the offscreen's drawDepth and sets or clears its flag bit 32 from
        // cacheExpensive.
        setFlagsValue(layer, value, cacheExpensive);
    }

    @Override
    public void drawRect(int layer, int x, int y, int width, int height) {
        // Draws nothing: it sets the layer's clip rectangle from x, y, width and height through
        // setDirtyRegionRect.
        setDirtyRegionRect(layer, x, y, width, height);
    }

    @Override
    public void setOffscreenFlag(int layer, boolean isBuffered) {
        // Bit 16 of the offscreen flags follows isBuffered; the other bits are kept.
        offscreens[layer].flags =
                PixelUtils.withFlags(offscreens[layer].flags,
                        16,
                        isBuffered);
    }

    public void redrawFirst() {
        // Runs prepare for slot 0 with its own flags, as a drawing call on the screen would before
        // drawing.
        prepare(0, offscreens[0].flags);
    }

    public void refreshFirst() {
        // Counterpart of redrawFirst(): runs finish for slot 0.
        finish(0, offscreens[0].flags);
    }

    @Override
    public int readPixel(int layer, int x, int y) {
        // Reads through the backend's shared ImageStruct after prepare; finish gets false for its
        // batch argument, so a read never triggers refreshFirstAndFlush.
        Offscreen offscreen = offscreens[layer];
        byte flags = offscreen.flags;
        prepare(layer, flags);
        GraphicsBackend s = driver;
        ImageStruct struct = s.imageUtilsGetStruct();
        s.imageUtilsPrepareRead(struct, offscreen.id, 0);
        int color = s.imageUtilsRead(struct, x, y);
        finish(layer, flags, false);
        return color;
    }

    @Override
    public void copyPixels(int layer, int address, int offset, int scanLength,
                           int x, int y, int width, int height) {
        Offscreen offscreen = offscreens[layer];
        int offscreenId = offscreen.id;
        byte flags = offscreen.flags;
        GraphicsBackend s = driver;
        prepare(layer, flags);
        ImageStruct struct = s.imageUtilsGetStruct();
        s.imageUtilsPrepareRead(struct, offscreenId, 0);
        // The destination holds one 32-bit word per pixel, so offset, a pixel count, is scaled by
        // 4. After each row the pointer skips (scanLength - width) * 4 bytes; scanLength 100 and
        // width 40 give 240 bytes, landing on the next row's start.
        int addr = address + (offset << 2);
        int lineSkip = scanLength - width << 2;
        // x doubles as the column cursor and is put back to startX after every row.
        int startX = x;
        int endX = width + x;
        int endY = height + y;
        for (; y < endY; y++) {
            for (; x < endX; x++) {
                Memory.instance().writeMemory24(addr, s.imageUtilsRead(struct, x, y));
                addr += 4;
            }

            addr += lineSkip;
            x = startX;
        }

        // finish reads the offscreen's current flags rather than the copy taken before prepare.
        finish(layer, offscreen.flags, false);
    }

    @Override
    public void drawFilledRect(int layer, int x, int y) {
        Offscreen offscreen = offscreens[layer];
        byte flags = offscreen.flags;
        prepare(layer, flags);
        // Plots the single point (x, y) in the layer colour, clipped, and marks its row dirty.
        drawLineOnLayer(layer, x, y, offscreen.color, true);
        finish(layer, flags);
    }

    @Override
    public void drawEllipseShape(int layer, int x, int y, int width, int height) {
        // As in the other shape methods below, finish gets the flags read before prepare, so both
        // sides act on the same state.
        byte flags = offscreens[layer].flags;
        prepare(layer, flags);
        ShapeDrawer.drawEllipseShape(this, layer, x, y, width, height);
        finish(layer, flags);
    }

    @Override
    public void drawCircleShape(int layer, int x, int y, int radius, int color, int clip) {
        byte flags = offscreens[layer].flags;
        prepare(layer, flags);
        Shapes.drawLine(this, layer, x, y, radius, color, clip);
        finish(layer, flags);
    }

    @Override
    public void drawRoundShape(int layer, int x, int y, int width, int height, int radius, int cornerWidth, int cornerHeight, int color) {
        byte flags = offscreens[layer].flags;
        prepare(layer, flags);
        // Only radius and cornerWidth are forwarded; cornerHeight and color are not used here.
        ShapeDrawer.drawRoundShape(this, layer, x, y, width, height, radius, cornerWidth);
        finish(layer, flags);
    }

    @Override
    public void drawArcShape(int layer, int i1, int i2, int i3, int i4, int i5) {
        byte flags = offscreens[layer].flags;
        prepare(layer, flags);
        ShapeRenderer.drawArcShape(this, layer, i1, i2, i3, i4, i5);
        finish(layer, flags);
    }

    @Override
    public void drawHLine(int layer, int x1, int x2, int y, int style) {
        byte flags = offscreens[layer].flags;
        prepare(layer, flags);
        // Both trailing flags are set: the line is clipped and its row marked dirty.
        drawLineH(layer, x1, x2, y, style, true, true);
        finish(layer, flags);
    }

    @Override
    public void drawVLine(int layer, int x, int y1, int y2, int style) {
        byte flags = offscreens[layer].flags;
        prepare(layer, flags);
        drawLineV(layer, x, y1, y2, style, true, true);
        finish(layer, flags);
    }

    @Override
    public void drawRoundRect(int layer, int x, int y, int width, int height, int cornerWidth) {
        Offscreen offscreen = offscreens[layer];
        byte flags = offscreen.flags;
        prepare(layer, flags);

        // cornerWidth serves as a style word: bit 0 selects a filled rectangle, bit 1 a dotted
        // frame.
        if ((cornerWidth & 0x1) == 1) {
            drawRectSimple(layer, x, y, width, height, true);
        } else {
            // The frame reaches column x + width and row y + height, so it spans width + 1 pixels,
            // one more than the filled branch.
            int xB = x + width;
            int yB = y + height;
            // The native path is taken only for a solid frame lying wholly inside the clip;
            // otherwise the frame is drawn line by line with clipping, and only when some of its
            // rows fall inside the clip.
            if (((cornerWidth & 2) != 2) &&
                    (x >= offscreen.minX) &&
                    (y >= offscreen.minY) &&
                    (xB <= offscreen.maxX) &&
                    (yB <= offscreen.maxY)) {
                // fully inside the clip: let the driver draw it
                setDirtyRegion((Element) offscreen, y, yB);
                driver.drawRectNative(offscreen.id, x, y,
                        xB, yB,
                        offscreen.color);
            } else if (setDirtyRegion(offscreen, y, yB)) {
                drawRectFrame(layer, x, y, width, height, cornerWidth, true);
            }
        }
        finish(layer, flags);
    }

    @Override
    public void drawEllipseRect(int layer, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
        byte flags = offscreens[layer].flags;
        prepare(layer, flags);

        // Geometry.set derives four values from i3..i6, read by valueAt at 0, 4, 8 and 12; the
        // first two are added to the origin and also passed on as extents.
        Geometry geo = new Geometry(0);
        Geometry.set(geo, i3, i4, i5, i6, 0, 0);

        Shapes.drawArc(this, layer, i1 + geo.valueAt(0), i2 + geo.valueAt(4), geo.valueAt(0), geo.valueAt(4), geo.valueAt(8), geo.valueAt(12), i7);
        finish(layer, flags);
    }

    @Override
    public void drawDiscShape(int layer, int i1, int i2, int i3, int i4, int i5, int i6, int i7, int i8, int i9) {
        byte flags = offscreens[layer].flags;
        prepare(layer, flags);
        Geometry geo = new Geometry(0);
        Geometry.set(geo, i5, i5, i6, i7, i8, i9);

        // Halving as a float keeps odd sizes centred: i5 = 9 gives r = 4.5, so the centre sits at
        // i3 + 4.5, i4 + 4.5.
        float r = i5 / 2.0F;
        ShapeDrawer.drawDiscShape(this, layer, i1, i2, i3 + r, i4 + r, r, geo.valueAt(8), geo.valueAt(12), geo.valueAt(16), geo.valueAt(20));
        finish(layer, flags);
    }

    @Override
    public void drawCircleOutline(int layer, int i1, int i2, int i3, int i4, int i5, int i6) {
        byte flags = offscreens[layer].flags;
        prepare(layer, flags);
        ShapeRenderer.drawCircleOutline(this, layer, i1, i2, i3, i4, i5, i6);
        finish(layer, flags);
    }

    @Override
    public void drawSpan(int layer, int i1, int i2, int i3, int i4, int i5, int i6) {
        byte flags = offscreens[layer].flags;
        prepare(layer, flags);

        Geometry geometry = new Geometry(0);

        Geometry.set(geometry, i3, i4, i5, i6, 0, 0);
        drawArc(layer, i1 + geometry.valueAt(0), i2 + geometry.valueAt(4), geometry.valueAt(0), geometry.valueAt(4), geometry.valueAt(8), geometry.valueAt(12));
        finish(layer, flags);
    }

    @Override
    public void drawBox(int layer, int i1, int i2, int i3, int i4) {
        byte flags = offscreens[layer].flags;
        prepare(layer, flags);

        // Integer halving: i3 = 21 gives r = 10, so the circle is centred at i1 + 10, i2 + 10.
        int r = i3 >> 1;
        Shapes.drawCircle(this, layer, i1 + r, i2 + r, r, i4);
        finish(layer, flags);
    }

    @Override
    public void drawThickCircle(int layer, int i1, int i2, int i3, int i4, int i5) {
        byte flags = offscreens[layer].flags;
        prepare(layer, flags);

        int r = i5 >> 1;
        ShapeDrawer.drawThickCircle(this, layer, i1, i2, i3 + r, i4 + r, r);
        finish(layer, flags);
    }

    @Override
    public void drawOvalShape(int layer, int i1, int i2, int i3, int i4) {
        byte flags = offscreens[layer].flags;
        prepare(layer, flags);
        ShapeRenderer.drawOvalShape(this, layer, i1, i2, i3, i4);
        finish(layer, flags);
    }

    @Override
    public void drawSquare(int layer, int i1, int i2, int i3) {
        byte flags = offscreens[layer].flags;
        prepare(layer, flags);

        int r = i3 >> 1;
        // Fills a circle of radius i3 / 2 centred in the square with the midpoint routine
        // drawBorderLines, clipped.
        drawBorderLines(layer, i1 + r, i2 + r, r, true);
        finish(layer, flags);
    }

    @Override
    public void drawFilledRoundRect(int layer, int i1, int i2, int i3, int i4, int i5) {
        Offscreen offscreen = offscreens[layer];
        byte flags = offscreen.flags;
        ClipGeometry geo = new ClipGeometry(0);
        // ClipGeometry.compute rejects shapes outside the clip before prepare, so a culled call
        // neither waits on the driver nor runs redrawFirst.
        if (ClipGeometry.compute(this, offscreen, geo, i1, i2, i3, i4)) {
            prepare(layer, flags);
            Shapes.drawOval(this, layer, i1 + geo.valueAt(0), i2 + geo.valueAt(4), geo.valueAt(0), geo.valueAt(4), i5);
            finish(layer, flags);
        }
    }

    @Override
    public void drawFilledCircle(int layer, int i1, int i2, int i3, int i4, int i5, int i6) {
        Offscreen offscreen = offscreens[layer];
        byte flags = offscreen.flags;
        ClipGeometry geo = new ClipGeometry(0);
        if (ClipGeometry.compute(this, offscreen, geo, i3, i4, i5, i6)) {
            prepare(layer, flags);
            ShapeDrawer.drawFilledCircle(this, layer, i1, i2, i3 + geo.valueAt(0), i4 + geo.valueAt(4), geo.valueAt(0), geo.valueAt(4));
            finish(layer, flags);
        }
    }

    @Override
    public void drawFilledDisc(int layer, int i1, int i2, int i3, int i4) {
        Offscreen offscreen = offscreens[layer];
        byte flags = offscreen.flags;
        ClipGeometry geo = new ClipGeometry(0);
        if (ClipGeometry.compute(this, offscreen, geo, i1, i2, i3, i4)) {
            prepare(layer, flags);
            // Four calls with sign-flipped extents cover the four quadrants around the same
            // centre, each with style 1.
            int i7 = geo.valueAt(0);
            int i8 = geo.valueAt(4);
            int i9 = i1 + i7;
            int i10 = i2 + i8;
            drawBorder(layer, i9, i10, i7, i8, 1, true);
            drawBorder(layer, i9, i10, i7, -i8, 1, true);
            drawBorder(layer, i9, i10, -i7, i8, 1, true);
            drawBorder(layer, i9, i10, -i7, -i8, 1, true);
            finish(layer, flags);
        }
    }

    @Override
    public void drawDisc(int layer, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
        byte flags = offscreens[layer].flags;
        prepare(layer, flags);
        // drawRoundedBox takes i5 and i6 as arc sizes and i7 as the style, clipped.
        drawRoundedBox(layer, i1, i2, i3, i4, i5, i6, i7, true);
        finish(layer, flags);
    }

    @Override
    public void copyImageArea(int layer, int srcX, int srcY, int width, int height,
                              int targetLayer, int x, int y, int alpha, int mode, boolean clip) {
        // prepare and finish bracket the target layer only; the source slot is read as it is.
        byte flags = offscreens[targetLayer].flags;
        prepare(targetLayer, flags);
        drawPixelBlock(offscreens[layer], srcX, srcY, width, height, targetLayer, x, y, alpha, mode, clip);
        finish(targetLayer, flags);
    }

    @Override
    public void drawImageRegion(int layer, int srcX, int srcY, int targetLayer, int width, int height,
                                int x, int alpha, boolean first, boolean second, boolean third) {
        byte flags = offscreens[targetLayer].flags;
        // An alpha of 0 returns before prepare, so nothing waits or changes.
        if (alpha == 0) {
            return;
        }
        prepare(targetLayer, flags);
        ImageRegionDrawer.draw(this, offscreens[layer], offscreens[targetLayer], srcX, srcY, width, height, x, first, alpha, second, third);
        finish(targetLayer, flags);
    }

    @Override
    public void drawTransformedImage(int layer, int targetLayer, ByteSource points) {
        Offscreen target = offscreens[targetLayer];
        byte flags = target.flags;
        prepare(targetLayer, flags);
        // After the transform the dirty range is widened from the y words of the point list; 7
        // makes drawPrefixOf read words 3, 5 and 7.
        drawBitmapFrame(layer, targetLayer, points);
        drawPrefixOf(target, points, 7);
        finish(targetLayer, flags);
    }

    @Override
    public void drawRangeLine(int layer, int targetLayer, int x, int y, float scaleX, float scaleY, int alpha, boolean max, boolean flipAxes) {
        if (alpha == 0) {
            return;
        }
        Offscreen source = offscreens[layer];
        Offscreen target = offscreens[targetLayer];

        final short MinX = target.minX;
        final short MinY = target.minY;
        final short MaxX = target.maxX;
        final short MaxY = target.maxY;

        int srcWidth = getWidth(layer);
        int srcHeight = getHeight(layer);
        int dstWidth = MathUtils.round(srcWidth * scaleX);
        int dstHeight = MathUtils.round(srcHeight * scaleY);

        int dstX1 = x;
        int dstX2 = x + dstWidth - 1;
        int dstY1 = y;
        int dstY2 = y + dstHeight - 1;

        int srcX1 = 0;
        int srcY1 = 0;
        int srcX2 = srcWidth - 1;
        int srcY2 = srcHeight - 1;

        float mulX = (float) (srcWidth - 1) / (dstWidth - 1);
        float mulY = (float) (srcHeight - 1) / (dstHeight - 1);

        int delta;
        // Each edge past the target clip is cut off and the matching amount of source dropped,
        // converted by mulX or mulY. Example: a source 100 wide at scale 2 gives dstWidth 200 and
        // mulX 99/199, about 0.497; with x = -10 and clip minX 0, delta is -10, srcX1 becomes
        // (int) 4.97 = 4 and dstX1 becomes 0.
        if ((delta = dstX1 - MinX) < 0) {
            float shift = delta * mulX;
            // With flipAxes the left cut is taken from srcX2, and below the right cut from srcX1.
            if (flipAxes) {
                srcX2 = (int) (srcX2 + shift);
            } else {
                srcX1 = (int) (srcX1 - shift);
            }
            dstX1 -= delta;
        }

        // Vertical cuts ignore flipAxes; srcY1 and srcY2 move the plain way.
        if ((delta = dstY1 - MinY) < 0) {
            srcY1 = (int) (srcY1 - delta * mulY);
            dstY1 -= delta;
        }

        if ((delta = dstX2 - MaxX) > 0) {
            float shift = delta * mulX;
            if (flipAxes) {
                srcX1 = (int) (srcX1 + shift);
            } else {
                srcX2 = (int) (srcX2 - shift);
            }
            dstX2 -= delta;
        }

        if ((delta = dstY2 - MaxY) > 0) {
            srcY2 = (int) (srcY2 - delta * mulY);
            dstY2 -= delta;
        }

        byte flags = target.flags;
        prepare(targetLayer, flags);
        // The dirty rows are the clipped destination rows, marked after prepare.
        setDirtyRegion((Element) target, dstY1, dstY2);

        ScaledImageDrawer.draw(this,
                source,
                srcX1, srcY1, srcX2, srcY2,
                target,
                dstX1, dstY1, dstX2, dstY2,
                mulX, mulY,
                alpha, max, flipAxes);

        finish(targetLayer, flags);
    }

    @Override
    public void drawThickShape(int layer, int address, int offset, int scanLength, int x, int y, int width, int height, int mode) {
        Offscreen offscreen = offscreens[layer];
        int id = offscreen.id;
        byte flags = offscreen.flags;
        GraphicsBackend s = driver;
        ImageInfoHolder info = new ImageInfoHolder(0);
        // Clips the block placed at x, y against the layer; as in drawPixelBlock, the holder then
        // gives source x and y at readBits(0) and readBits(2), clipped width and height at 4 and
        // 6, and destination x and y at 8 and 10. A block wholly outside returns before prepare.
        if (!ImageInfoHolder.check(info, this, offscreen, 0, 0, width, height, x, y)) {
            return;
        }

        int dstX = info.readBits(8);
        int dstY = info.readBits(10);
        int clippedWidth = info.readBits(4);
        int clippedHeight = info.readBits(6);
        prepare(layer, flags);
        ImageStruct struct = s.imageUtilsGetStruct();
        s.imageUtilsPrepareDraw(struct, id, mode);
        // The source start in words is offset + srcY * scanLength + srcX, then scaled to bytes;
        // offset 0, scanLength 100 and a clipped start of (5, 3) give address + 1220.
        int addr = address + (offset + info.readBits(2) * scanLength + info.readBits(0) << 2);
        // Bytes skipped from the end of one clipped row to the start of the next.
        int lineSkip = scanLength - clippedWidth << 2;
        int startX = dstX;
        int endX = clippedWidth + dstX;
        int endY = clippedHeight + dstY;
        for (; dstY < endY; dstY++) {
            for (; dstX < endX; dstX++) {
                s.imageUtilsDraw(struct, Memory.instance().readMemory24(addr), dstX, dstY);
                addr += 4;
            }

            addr += lineSkip;
            dstX = startX;
        }

        finish(layer, flags);
    }

    @Override
    public void setBatchMode(int layer, boolean enabled) {
        // Calls nest: enable, enable, disable takes drawDepth to 1, 2, 1, and only the first call
        // acts.
        boolean transitionZero;
        if (enabled) {
            transitionZero = ++drawDepth == 1;
        } else {
            transitionZero = --drawDepth == 0;
        }

        if (transitionZero) {
            // The flush is awaited before redrawFirst runs and before FLAG_BATCH changes;
            // redrawFirst gets false as its last argument, so the layer clip is left opened to the
            // full layer.
            waitForFlush();
            redrawFirst(layer, enabled, false);
            flags = PixelUtils.withFlags(flags, FLAG_BATCH, enabled);
        }
    }

    @Override
    public int getMaxFillEdges() {
        // Capped at 4 even when the backend allows more; drawPolyPath compares twice this value
        // with its coordinate count.
        return MathLib.min(driver.getMaxFillPolygonEdges(), 4);
    }

    @Override
    public void drawBitmap(int layer, ByteSource source, int x, int y) {
        byte flags = offscreens[layer].flags;
        prepare(layer, flags);
        // x and y reach copyBitmap as its count and color parameters, so this draws the closed
        // polyline held in source.
        copyBitmap(layer, source, x, y);
        finish(layer, flags);
    }

    @Override
    public boolean drawPath(int layer, ByteSource source, int edgeCount) {
        Offscreen offscreen = offscreens[layer];
        byte flags = offscreen.flags;
        // Starts true, so a path whose rows all miss the clip reports success without drawing;
        // false comes only from drawPolyPath when there are too many coordinates.
        boolean result = true;
        prepare(layer, flags);
        // edgeCount - 1 is the last word index scanned for y values.
        if (drawPrefixOf(offscreen, source, edgeCount - 1)) {
            result = drawPolyPath(offscreen, source, edgeCount);
        }
        finish(layer, flags);
        return result;
    }

    @Override
    public void drawPathMode(int layer, int srcX, int srcY, int width, int height,
                             int targetLayer, int x, int y, int alpha,
                             boolean clip) {
        byte flags = offscreens[targetLayer].flags;
        prepare(targetLayer, flags);
        drawPixelBlock(offscreens[layer], srcX, srcY, width, height, targetLayer, x, y, alpha, clip);
        finish(targetLayer, flags);
    }

    @Override
    public int blitColor(int layer, ByteSource struct, byte b1, int color, int x, ByteSource b2, int x2, int y, ByteSource b3, ByteSource b4) {
        byte flags = offscreens[layer].flags;
        prepare(layer, flags);
        // The decoder draws through this display between prepare and finish, and its return value
        // is passed on.
        int result = TextDecoder.instance().decode(this, layer, struct, b1, color, x, b2, x2, y, b3, b4);
        finish(layer, flags);
        return result;
    }

    @Override
    public int blitColorScaled(int layer, ByteSource b1, byte b1a, int color, int x, ByteSource b2, int x2, int y, float regionWidth, float regionHeight, ByteSource b3, ByteSource b4) {
        byte flags = offscreens[layer].flags;
        prepare(layer, flags);
        int result = TextDecoder.instance().decodeScaled(this, layer, b1, b1a, color, x, b2, x2, y, regionWidth, regionHeight, b3, b4);
        finish(layer, flags);
        return result;
    }

    @Override
    public int getDisplayColor(int layer, int color) {
        return driver.getDisplayColor(color);
    }

    @Override
    public boolean isVisible(int layer) {
        // layer is matched against FlyingImage.index, not against the pool position returned by
        // allocateFlyingImage.
        int index = findFlyingImageIndex(layer);
        return flyingImages[index].visible;
    }

    @Override
    public int loadImage(ByteSource cache, int cacheOffset, Attributes attributes) {
        // Attribute 0 is the requested format; -1 accepts whatever the decoder produced.
        int formatRequested = attributes.get(0);
        int id = ImageDecoder.tryDecode(this, cache, cacheOffset, attributes);
        if (id < 0) {
            return id;
        }
        Offscreen offscreen = offscreens[id];
        // On a mismatch the whole image is converted into a new slot and the decoded slot
        // released, even when the conversion returned an error code, which is then returned.
        if ((formatRequested != -1) && (formatRequested != getFormatOfOffscreen(id))) {
            int converted = convertFormat(id, 0, 0, offscreen.width, offscreen.height, formatRequested);
            releaseLayer(id);
            return converted;
        }

        return id;
    }

    @Override
    public int allocateFlyingImage(int image, int buffer, int mode) {
        FlyingImage[] flyingImages = this.flyingImages;
        int count = flyingImages.length;
        int i = -1;
        while (++i < count) {
            FlyingImage flyingImage = flyingImages[i];
            if (flyingImage.isFree()) {
                flyingImage.set(image, buffer);
                return i;
            }
        }

        return -5;
    }

    @Override
    public void setFlyingOffset(int image, int x, int y) {
        // Offsets are cut to short; they take effect at the next redrawFirst with mative false,
        // which then copies them into lastX and lastY.
        int index = findFlyingImageIndex(image);
        FlyingImage flyingImage = flyingImages[index];
        flyingImage.offsetX = (short) x;
        flyingImage.offsetY = (short) y;
    }

    @Override
    public void setFlyingVisible(int index, boolean mode) {
        int flyingIndex = findFlyingImageIndex(index);
        flyingImages[flyingIndex].visible = mode;
    }

    @Override
    public void releaseFlyingImage(int index) {
        // Shifts later entries down one place and moves the cleared entry to the end, keeping
        // allocated entries packed at the front; releasing entry 1 of [A, B, C, free] leaves [A,
        // C, free, B cleared].
        int flyingIndex = findFlyingImageIndex(index);
        FlyingImage flyingImage = flyingImages[flyingIndex];
        int count = flyingImages.length;
        if (flyingIndex != count - 1) {
            System.arraycopy(flyingImages, flyingIndex + 1, flyingImages, flyingIndex, count - flyingIndex - 1);
        }
        flyingImage.clear();
        flyingImages[count - 1] = flyingImage;
    }

    @Override
    public boolean checkCollision(int layer, int x, int y, int width, int height,
                                  int otherLayer, int otherX, int otherY, int offsetX, int offsetY,
                                  int otherWidth, int otherHeight, int transparentColor) {
        // Boxes use inclusive maximum edges; the other box sits at otherX + offsetX, otherY +
        // offsetY.
        int xMax0 = x + width - 1;
        int yMax0 = y + height - 1;
        int x1 = otherX + offsetX;
        int y1 = otherY + offsetY;
        int xMax1 = x1 + otherWidth - 1;
        int yMax1 = y1 + otherHeight - 1;

        if (x > xMax1) {
            return false;
        }
        if (y > yMax1) {
            return false;
        }
        if (xMax0 < x1) {
            return false;
        }
        if (yMax0 < y1) {
            return false;
        }

        // The top byte of transparentColor chooses the test: 0 reports a hit on box overlap alone,
        // 1 defers to the isOpaqueOverlap and matchOpaque hooks, and any other value compares
        // pixels with the low 24 bits as the transparent colour.
        int alphaVal = transparentColor >>> 24;
        if (alphaVal == 0) {
            return true;
        }
        int xMin = MathUtils.max(x, x1);
        int yMin = MathUtils.max(y, y1);
        int xMax = MathUtils.min(xMax0, xMax1);
        int yMax = MathUtils.min(yMax0, yMax1);
        // The other layer is sampled at the overlap minus otherX and otherY only, without the
        // offset. Example: x 0 and width 10 against otherX 5, offsetX 2 and otherWidth 10 give x1
        // = 7 and overlap columns 7..9, read from the other layer starting at column 2.
        int xStart1 = xMin - otherX;
        int yStart1 = yMin - otherY;

        boolean checkOpaque = alphaVal == 1;
        int wOpaque = transparentColor & 0x00FFFFFF;
        Offscreen[] oss = offscreens;
        Offscreen os0 = oss[layer];
        Offscreen os1 = oss[otherLayer];
        int id0 = os0.id;
        int id1 = os1.id;

        // With the base isOpaqueOverlap returning false, mode 1 reports a hit at once; a subclass
        // overriding both hooks gets the pixel loop.
        if (checkOpaque && !isOpaqueOverlap(os0, os1)) {
            return true;
        }

        int y1idx = yStart1;
        for (int row = yMin; row <= yMax; row++) {
            int x1idx = xStart1;
            for (int col = xMin; col <= xMax; col++) {
                int color0 = readLCDPixelValue(id0, col, row);
                int color1 = readLCDPixelValue(id1, x1idx, y1idx);
                if (checkOpaque) {
                    if (matchOpaque(color0, color1, os0, os1)) {
                        return true;
                    }
                } else if (color0 != wOpaque && color1 != wOpaque) {
                    return true;
                }
                x1idx++;
            }
            y1idx++;
        }

        return false;
    }

    public void finalizeDriverOffscreen() {
        driver.finalizeOffscreen();
    }

    public int createOffscreenImage(int width, int height, int depth, int format) {
        // The backend buffer is opened first and negative codes are returned unchanged; if no slot
        // is free the buffer is closed again and -5 returned, so no backend buffer is left without
        // a slot.
        int screenId = driver.openOffScreen(width, height, depth, format);
        if (screenId < 0) {
            return screenId;
        }
        int index = findFreeOffscreen();
        if (index == -5) {
            driver.closeOffScreen(screenId);
            return index;
        }
        offscreens[index].assign(screenId, width, height);
        return index;
    }

    public void drawARGBPixelAt(int x, int y, int color, int alpha) {
        driver.drawARGBPixel(x, y, color, alpha);
    }

    @Override
    public int readLCDPixelValue(int layer, int x, int y) {
        return driver.readLCDPixel(layer, x, y);
    }

    @Override
    public int convertFormat(int layer, int x, int y, int width, int height, int format) {
        Offscreen[] offscreens = this.offscreens;
        // Always creates a depth-1 image in the requested format and copies the region x, y,
        // width, height of layer to 0, 0 in it.
        int index = createOffscreenImage(width, height, 1, format);
        if (index < 0) {
            return index;
        }
        driver.convertImage(offscreens[layer].id, offscreens[index].id, x, y, width, height, 0, 0);
        driver.finalizeOffscreen();
        return index;
    }

    @Override
    public boolean isNotFullyOpaque(int layer) {
        return !driver.isFullyOpaque(offscreens[layer].id);
    }

    /**
     * Factory hook used by open for every slot.
     */
    protected Offscreen createOffscreen() {
        return new Offscreen();
    }

    public void setFullyOpaque(int offscreenIndex) {
        driver.setFullyOpaque(offscreens[offscreenIndex].getId());
    }

    protected void releaseImage(int index) {
        Offscreen offscreen = offscreens[index];
        if (offscreen.isFree()) {
            return;
        }

        // Bit 1 of the offscreen flags marks a buffer whose backend id is not closed here; the
        // slot is freed either way.
        boolean displayBuffer = PixelUtils.hasFlags(offscreen.flags, 1);
        int offscreenId = offscreen.id;
        releaseOffscreen(index);
        if (!displayBuffer) {
            driver.closeOffScreen(offscreenId);
        }
    }

    /**
     * Base hooks for collision mode 1; see checkCollision.
     */
    protected boolean isOpaqueOverlap(Offscreen target, Offscreen aligned) {
        return false;
    }

    protected boolean matchOpaque(int firstPixel, int targetPixel, Offscreen target, Offscreen aligned) {
        return true;
    }

    @Override
    public int loadRawImage(ByteSource cache, int recordLength, boolean moveToSrc, boolean owned, Attributes attributes) {
        // Returns -3 for a record that fails validation and -2 when the copy buffer cannot be
        // allocated.
        if (!RawImageFormat.isValid(cache, recordLength)) {
            return -3;
        }

        ByteSource source = cache;
        // The copy lives in a buffer from driver.malloc, so owned is forced true for it.
        if (moveToSrc) {
            ByteSource src = driver.malloc(recordLength);
            if (src == null) {
                return -2;
            }
            Memory.instance().copy(cache.address(), src.address(), recordLength);
            source = src;
            owned = true;
        }

        // skip the 8-byte header
        ByteSource srcStart = new ByteSource(source.address() + 8, source.address() + recordLength, Memory.instance());

        // The length now counts only the payload after the header.
        recordLength -= 8;

        ItemRef info = new ItemRef(0);
        int id = driver.loadRAWImage(srcStart, recordLength, owned, info);

        // Backend results of 0 or below are returned unchanged, before any slot is taken.
        if (id <= 0) {
            return id;
        }

        int index = findFreeOffscreen();
        // With no free slot the backend image is closed so it is not left open.
        if (index == -5) {
            driver.closeOffScreen(id);
            return index;
        }

        int formatRequested = attributes.get(0);
        char formatReal = ByteUtils.toChar(info.readByte(4));
        if (formatRequested == -1) {
            formatRequested = formatReal;
        }

        int finalId = id;
        // On a format mismatch a backend buffer of the size in info is opened and filled by
        // convertImage; the unconverted image is closed whether or not that worked, and a failed
        // open returns its code without taking the slot.
        if (formatRequested != formatReal) {
            int convertedId = finalId;
            finalId = driver.openOffScreen(info.readShort(0), info.readShort(2), 1, formatRequested);
            if (finalId > 0) {
                driver.convertImage(convertedId, finalId, 0, 0, info.readShort(0), info.readShort(2), 0, 0);
            }
            driver.finalizeOffscreen();
            driver.closeOffScreen(convertedId);
            if (finalId <= 0) {
                return finalId;
            }
        }

        Offscreen offscreen = offscreens[index];
        offscreen.assignLoaded(finalId, info.readShort(0), info.readShort(2));
        // Attribute 0 reports the format the data was decoded in, even when a converted copy is
        // stored.
        attributes.set(0, formatReal);
        return index;
    }

    @Override
    public final void drawClippedPixel(Element element, int offscreenId, int x, int y, int color, boolean clip) {
        // The clip test is inclusive on all four edges; with clip false the pixel is drawn
        // unchecked. No row is marked dirty here.
        Offscreen offscreen = (Offscreen) element;
        if (!clip || x >= offscreen.minX && y >= offscreen.minY && x <= offscreen.maxX && y <= offscreen.maxY) {
            drawARGBPixelAt(offscreenId, x, y, color);
        }
    }

    protected final void drawLineOnLayer(int layer, int x, int y, int color, boolean clip) {
        drawLine(offscreens[layer], x, y, color, clip);
    }

    /**
     * Plots one pixel: rejected when outside the inclusive clip, otherwise drawn and its row
     * marked dirty.
     */
    protected final void drawLine(Offscreen offscreen, int x, int y, int color, boolean clip) {
        if (clip) {
            if ((x < offscreen.minX)
                    || (y < offscreen.minY)
                    || (x > offscreen.maxX)
                    || (y > offscreen.maxY)) {
                return;
            }
        }

        drawARGBPixelAt(offscreen.id, x, y, color);
        setDirtyRegion((Element) offscreen, y, y);
    }

    // marks the vertical extent of a point list as dirty
    protected final boolean drawPrefixOf(Offscreen offscreen, ByteSource source, int edgeCount) {
        // Seeds min and max from PixelUtils.readUnsignedByte(source, 1), then reads the words at
        // byte offsets 12, 20, 28 and on, word indexes 3, 5, ... up to edgeCount. Returns false
        // when the range misses the clip rows.
        final int first = 3;
        int maxY;
        int minY = maxY = PixelUtils.readUnsignedByte(source, 1);
        int base = source.address() + (first << 2);
        for (int i = first; i <= edgeCount; i += 2) {
            int v = source.readWord(base);
            minY = MathUtils.min(v, minY);
            maxY = MathUtils.max(v, maxY);
            base += 8;
        }

        return setDirtyRegion(offscreen, minY, maxY);
    }

    public final boolean setDirtyRegion(Offscreen offscreen, int minY, int maxY) {
        // Clamps to the offscreen's clip rows before marking. With clip rows 0..319, 300..400
        // becomes 300..319 and returns true; 400..410 becomes 400..319, which is empty, so nothing
        // is marked and false is returned.
        minY = MathUtils.max(minY, offscreen.minY);
        maxY = MathUtils.min(maxY, offscreen.maxY);
        if (maxY < minY) {
            return false;
        }
        setDirtyRegion((Element) offscreen, minY, maxY);
        return true;
    }

    @Override
    public final void setDirtyRegion(Element element, int minY, int maxY) {
        Offscreen offscreen = (Offscreen) element;
        // Free slots are ignored. The range is shared by all offscreens, so marks on any layer
        // widen the rows flushOffscreen sends next.
        if (offscreen.isNotFree()) {
            dirtyMinX = (short) MathUtils.min(dirtyMinX, minY);
            dirtyMinY = (short) MathUtils.max(dirtyMinY, maxY);
        }
    }

    protected final void flushOffscreen(int offscreenIndex) {
        Offscreen offscreen = offscreens[offscreenIndex];
        // Sends only when something was marked, using the driver id and the first and last dirty
        // row, then records a pending flush so later drawing waits for it. The range is reset in
        // both cases.
        if ((dirtyMinX < offscreen.height) && (dirtyMinY > -1)) {
            driver.flushScreen(offscreen.id, dirtyMinX, dirtyMinY);
            flags = PixelUtils.setFlags(flags, FLAG_PENDING_FLUSH);
        }

        resetDirtyRegion();
    }

    protected final int duplicateOffscreen(int sourceIndex, boolean useBlending) {
        // Returns -5 when no slot is free; otherwise the source copies itself into the new slot,
        // with useBlending forwarded as given.
        int index = findFreeOffscreen();
        if (index == -5) {
            return index;
        }
        Offscreen[] targets = offscreens;
        targets[sourceIndex].duplicateTo(targets[index], useBlending);
        return index;
    }

    protected final void setColorValue(int layer, int value) {
        setColor(offscreens[layer], value);
    }

    public final void setColor(Offscreen offscreen, int value) {
        offscreen.color = value;
    }

    protected final void setFlagsValue(int layer, int value, boolean isBuffered) {
        offscreens[layer].flags = PixelUtils.withFlags(offscreens[layer].flags,
                32,
                isBuffered);
        offscreens[layer].drawDepth = value;
    }

    /**
     * Sets the offscreen's clip, not the dirty range: x1, y1 are the origin and x2, y2 the width
     * and height, turned into inclusive edges and clamped to 0 .. size - 1. On a 240 by 320 layer,
     * (10, 300, 100, 50) gives columns 10..109 and rows 300..319.
     */
    protected final void setDirtyRegionRect(int layer, int x1, int y1, int x2, int y2) {
        int maxX = getWidth(layer);
        int maxY = getHeight(layer);

        int minX = x1;
        int minY = y1;
        x1 += x2 - 1;
        y2 = y1 + y2 - 1;

        // x2 and y1 are reused to hold the layer width and height.
        x2 = maxX;
        y1 = maxY;

        if (minX >= x2) {
            minX = x2 - 1;
        }
        if (minY >= y1) {
            minY = y1 - 1;
        }
        if (x1 >= x2) {
            x1 = x2 - 1;
        }
        if (y2 >= y1) {
            y2 = y1 - 1;
        }
        if (minX < 0) {
            minX = 0;
        }
        if (minY < 0) {
            minY = 0;
        }
        if (x1 < 0) {
            x1 = 0;
        }
        if (y2 < 0) {
            y2 = 0;
        }

        Offscreen offscreen = offscreens[layer];

        offscreen.minX = (short) minX;
        offscreen.maxX = (short) x1;
        offscreen.minY = (short) minY;
        offscreen.maxY = (short) y2;
    }

    protected final void prepare(int layer, byte flags) {
        // Runs before drawing. Bit 1 on the offscreen waits for a pending flush; bit 2 runs
        // redrawFirst with mative true unless the display is in batch mode; last, any pending draw
        // is awaited.
        if (PixelUtils.hasFlags(flags, FLAG_ACTIVE)) {
            waitForFlush();
        }
        if (PixelUtils.hasFlags(flags, FLAG_PENDING_FLUSH)) {
            if (!PixelUtils.hasFlags(this.flags, FLAG_BATCH)) {
                redrawFirst(layer, true, true);
            }
        }

        waitForDrawing();
    }

    private void finish(int layer, byte flags) {
        // The offscreen's FLAG_BATCH bit chooses between flushing and redrawing.
        boolean b = PixelUtils.hasFlags(flags, FLAG_BATCH);
        finish(layer, flags, b);
    }

    private void finish(int layer, byte flags, boolean b) {
        // Only offscreens with bit 2 act: with b set, drawing is awaited and the rows flushed
        // through refreshFirstAndFlush; otherwise, outside batch mode, redrawFirst runs with
        // mative false.
        if (PixelUtils.hasFlags(flags, FLAG_PENDING_FLUSH)) {
            if (b) {
                waitForDrawing();
                refreshFirstAndFlush(layer, false);
            } else if (!PixelUtils.hasFlags(this.flags, FLAG_BATCH)) {
                redrawFirst(layer, false, true);
            }
        }
    }

    protected void refreshFirstAndFlush(int secondLayer, boolean batched) {
        // A batched refresh outside batch mode skips the first redrawFirst; flushOffscreen is
        // called in every case. In batch mode redrawFirst runs with mative false before the flush
        // and with true after it.
        if (!batched || PixelUtils.hasFlags(flags, FLAG_BATCH)) {
            redrawFirst(secondLayer, false, true);
        }

        flushOffscreen(secondLayer);

        if (PixelUtils.hasFlags(flags, FLAG_BATCH)) {
            redrawFirst(secondLayer, true, true);
        }
    }

    // shows (true) or hides (false) the flying images on the given layer
    protected final void redrawFirst(int layer, boolean mative, boolean b) {
        // The clip is opened to the full layer while flying images are copied so they are not cut;
        // when b is true the caller's clip is saved first and put back at the end, otherwise the
        // full-layer clip remains.
        FlyingImage[] flyings = flyingImages;
        int x = getWidth(layer);
        int y = getHeight(layer);
        Offscreen offscreen = offscreens[layer];
        short maxY = 0;
        short maxX = 0;
        short minY = 0;
        short minX = 0;
        if (b) {
            minX = offscreen.minX;
            minY = offscreen.minY;
            maxX = offscreen.maxX;
            maxY = offscreen.maxY;
        }

        setDirtyRegionRect(layer, 0, 0, x, y);
        // With mative true each visible entry draws the image in slot flying.index back at lastX,
        // lastY; the walk stops at the first free entry, since allocated entries are packed first.
        if (mative) {
            int count = flyings.length;
            int i = -1;
            while (++i < count) {
                FlyingImage flying = flyings[i];
                if (flying.isFree()) {
                    break;
                }
                if (flying.visible) {
                    drawFlyingImage(flying.index, layer, flying.lastX, flying.lastY, true);
                }
            }
        } else {
            // With mative false the walk goes from the last allocated entry down to entry 0, the
            // reverse order of the other branch.
            int count = flyings.length;
            while (--count >= 0 && flyings[count].isFree()) {
            }

            count++;
            while (--count >= 0) {
                FlyingImage flying = flyings[count];
                if (!flying.visible) {
                    continue;
                }
                int flyingIndex = flying.index;
                int offsetX = flying.offsetX;
                int offsetY = flying.offsetY;
                int flyWidth = getWidth(flyingIndex);
                int flyHeight = getHeight(flyingIndex);
                int xFly = 0;
                int yFly = 0;
                // Negative offsets shrink the area and move its start inside the flying image;
                // offsetX -5 with width 20 copies 15 columns from layer column 0 into image column
                // 5.
                if (offsetX < 0) {
                    flyWidth += offsetX;
                    xFly -= offsetX;
                    offsetX = 0;
                }

                if (offsetY < 0) {
                    flyHeight += offsetY;
                    yFly -= offsetY;
                    offsetY = 0;
                }

                // Right and bottom edges are cut to the layer size x by y.
                if (offsetX + flyWidth > x) {
                    flyWidth = x - offsetX;
                }
                if (offsetY + flyHeight > y) {
                    flyHeight = y - offsetY;
                }

                if ((flyWidth > 0) &&
                        (flyHeight > 0)) {
                    // The layer area under the entry is copied into slot flying.index, then the
                    // image in slot flying.lastIndex is drawn at the unclipped offset; an entry
                    // wholly off the layer draws nothing but still has its position recorded.
                    drawPixelBlock(offscreen, offsetX, offsetY, flyWidth, flyHeight, flyingIndex, xFly, yFly, 255, true);
                    drawFlyingImage(flying.lastIndex, layer, flying.offsetX,
                            flying.offsetY, true);
                }
                flying.lastX = flying.offsetX;
                flying.lastY = flying.offsetY;
            }
        }

        if (b) {
            offscreen.minX = (short) minX;
            offscreen.minY = (short) minY;
            offscreen.maxX = (short) maxX;
            offscreen.maxY = (short) maxY;
        }
    }

    // midpoint circle, filled with horizontal rows
    protected final void drawBorderLines(int layer, int cx, int cy, int radius, boolean clip) {
        Offscreen os = offscreens[layer];
        int rgb = os.color;
        int id = os.id;
        // Marks rows cy - 2r .. cy + 2r, wider than the circle itself; when none are in the clip
        // nothing is drawn.
        if (!setDirtyRegion(os, cy - (radius << 1), cy + (radius << 1))) {
            return;
        }

        int dx = 0;
        int dy = radius;
        // The decision value is scaled by 4 to stay integral. For r = 3 it starts at -7 and
        // becomes 5 after the first step; then dy drops to 2 with d = -11, dx becomes 2 with d =
        // 9, the loop ends at dx = dy = 2, and the closing rows span cx ± 2 at cy ± 2.
        int d = 5 - (radius << 2);
        while (dx < dy) {
            // Each step fills four rows: the pair at cy ± dy with half-width dx and the pair at cy
            // ± dx with half-width dy.
            drawPixelRow(os, id, -dx + cx, dx + cx, dy + cy, rgb, clip);
            drawPixelRow(os, id, -dx + cx, dx + cx, -dy + cy, rgb, clip);
            drawPixelRow(os, id, -dy + cx, dy + cx, dx + cy, rgb, clip);
            drawPixelRow(os, id, -dy + cx, dy + cx, -dx + cy, rgb, clip);

            if (d > 0) {
                dy--;
                d -= dy << 3;
            }

            dx++;
            d += (dx << 3) + 4;
        }
        drawPixelRow(os, id, cx - dx, cx + dx, cy + dy, rgb, clip);
        drawPixelRow(os, id, cx - dx, cx + dx, cy - dy, rgb, clip);
    }

    public final void drawLineH(int layer, int minX, int minY, int pointMode, int height, boolean maxX, boolean maxY) {
        drawLineH(offscreens[layer], minX, minY, pointMode, height,
                maxX, maxY);
    }

    /**
     * minX and minY are the two end columns, pointMode the row and height the style word; maxX
     * turns clipping on and maxY marks the row dirty. The ends are put in order first.
     */
    public final void drawLineH(Offscreen offscreen, int minX, int minY, int pointMode, int height, boolean maxX, boolean maxY) {
        if (minX > minY) {
            int tempX = minY;
            minY = minX;
            minX = tempX;
        }

        if (maxX) {
            if ((pointMode < offscreen.minY) ||
                    (pointMode > offscreen.maxY)) {
                return;
            }

            short offscreenMinX = offscreen.minX;
            short offscreenMaxX = offscreen.maxX;
            // An end outside the clip is pulled in only when the other end reaches the clip; a
            // line wholly left or right of it is dropped.
            if (minX < offscreenMinX) {
                if (minY < offscreenMinX) {
                    return;
                } else {
                    minX = offscreenMinX;
                }
            }

            if (minY > offscreenMaxX) {
                if (minX > offscreenMaxX) {
                    return;
                } else {
                    minY = offscreenMaxX;
                }
            }
        }

        if (maxY) {
            setDirtyRegion((Element) offscreen, pointMode, pointMode);
        }

        int rgb = offscreen.color;
        int id = offscreen.id;
        // Bit 1 of the style selects the dotted pattern, whose phase starts at the clipped first
        // column.
        if ((height & 2) == 2) {
            // dotted: two pixels on, two off
            int flag = 0;
            for (int i = minX; i <= minY; i++) {
                // 3 >>> flag & 1 is 1 for flag 0 and 1 and 0 for flag 2 and 3.
                if ((3 >>> flag & 1) == 1) {
                    drawARGBPixelAt(id, i, pointMode, rgb);
                }

                flag = (flag + 1) % 4;
            }

        } else {
            // A solid line is a one-row PixelBlitter fill.
            drawRectRaw(offscreen, minX, pointMode, minY, pointMode, rgb);
        }
    }

    public final void drawLineV(int layer, int minY, int minX, int maxX, int pointMode, boolean y, boolean useBlending) {
        drawLineV(offscreens[layer], minY, minX, maxX, pointMode, y, useBlending);
    }

    /**
     * minY is the column, minX and maxX the row range and pointMode the style; y turns clipping on
     * and maxY marks the rows dirty.
     */
    public final void drawLineV(Offscreen offscreen, int minY, int minX, int maxX, int pointMode, boolean y, boolean maxY) {
        if (minX > maxX) {
            int tempX = maxX;
            maxX = minX;
            minX = tempX;
        }

        if (y) {
            if ((minY < offscreen.minX) ||
                    (minY > offscreen.maxX)) {
                return;
            }

            short minOffscreenY = offscreen.minY;
            short maxOffscreenY = offscreen.maxY;
            if (minX < minOffscreenY) {
                if (maxX < minOffscreenY) {
                    return;
                } else {
                    minX = minOffscreenY;
                }
            }

            if (maxX > maxOffscreenY) {
                if (minX > maxOffscreenY) {
                    return;
                } else {
                    maxX = maxOffscreenY;
                }
            }
        }

        if (maxY) {
            setDirtyRegion((Element) offscreen, minX, maxX);
        }

        int rgb = offscreen.color;
        int id = offscreen.id;
        // Same on-on-off-off pattern as drawLineH, counted from the clipped first row.
        if ((pointMode & 2) == 2) {
            int flag = 0;
            for (int i = minX; i <= maxX; i++) {
                if ((3 >>> flag & 1) == 1) {
                    drawARGBPixelAt(id, minY, i, rgb);
                }

                flag = (flag + 1) % 4;
            }

        } else {
            // Unlike drawLineH, a solid vertical line is plotted pixel by pixel.
            for (int i = minX; i <= maxX; i++) {
                drawARGBPixelAt(id, minY, i, rgb);
            }
        }
    }

    /**
     * Four edges through the line helpers with dirty marking off, so callers mark rows themselves;
     * edges reach minX + width and minY + height, so x 10 with width 20 covers columns 10..30.
     */
    public final void drawRectFrame(int layer, int minX, int minY, int width, int height, int pointMode, boolean maxX) {
        int maxXVal = minX + width;
        int maxYVal = minY + height;
        drawLineH(layer, minX, maxXVal, minY, pointMode, maxX, false);
        drawLineV(layer, maxXVal, minY, maxYVal, pointMode, maxX, false);
        drawLineV(layer, minX, minY, maxYVal, pointMode, maxX, false);
        drawLineH(layer, minX, maxXVal, maxYVal, pointMode, maxX, false);
    }

    public final void drawRectSimple(int layer, int x, int y, int width, int height, boolean useBlending) {
        drawRect(offscreens[layer], x, y, width, height, useBlending);
    }

    /**
     * maxX and maxY carry width and height; maxYVal chooses clipping through
     * ImageInfoHolder.check, whose clipped origin and size become inclusive corners. Unclipped, x
     * 10 with width 5 covers columns 10..14 and the rows are marked dirty here.
     */
    public final void drawRect(Offscreen offscreen, int minX, int minY, int maxX, int maxY, boolean maxYVal) {
        if (maxYVal) {
            ImageInfoHolder geoInfo = new ImageInfoHolder(0);
            if (!ImageInfoHolder.check(geoInfo, this, offscreen, 0, 0, maxX, maxY, minX, minY)) {
                return;
            }

            minX = geoInfo.readBits(8);
            minY = geoInfo.readBits(10);
            maxY = minY + geoInfo.readBits(6) - 1;
            maxX = minX + geoInfo.readBits(4) - 1;
        } else {
            maxY = minY + maxY - 1;
            maxX = minX + maxX - 1;
            setDirtyRegion((Element) offscreen, minY, maxY);
        }

        drawRectRaw(offscreen, minX, minY, maxX, maxY, offscreen.color);
    }

    public final void drawRectRaw(Offscreen offscreen, int x, int y, int x2, int y2, int color) {
        PixelBlitter.blit(driver, offscreen.id, x, y, x2, y2, color);
    }

    protected final void drawRoundedBox(int layer, int x, int y, int width, int height,
                                        int arcWidth, int arcHeight, int style, boolean clip) {
        // Corner size is half the arc, limited to half the box: width 40 with arcWidth 10 gives 5.
        // Corners of 1 or less fall back to a plain frame or fill at the end.
        int cornerWidth = MathUtils.min(arcWidth >> 1, width >> 1);
        int cornerHeight = MathUtils.min(arcHeight >> 1, height >> 1);

        if (cornerWidth > 1 && cornerHeight > 1) {
            int x0 = x;
            // x1 and y1 are the origins of the right and bottom corner boxes.
            int x1 = x + width - (cornerWidth << 1);
            int y0 = y;
            int y1 = y + height - (cornerHeight << 1);

            // Style bit 0 clear: arcs at the corners and straight edges between them, the edges
            // clipped but not marked dirty.
            if ((style & 0x1) == 0) {
                Shapes.drawArc(this, layer, x0 + cornerWidth, y0 + cornerHeight,
                        cornerWidth,
                        cornerHeight, 180,
                        90,
                        style);

                Shapes.drawArc(this, layer, x0 + cornerWidth, y0 + cornerHeight,
                        cornerWidth,
                        cornerHeight, 180,
                        90,
                        style);

                Shapes.drawArc(this, layer, x1 + cornerWidth, y0 + cornerHeight,
                        cornerWidth,
                        cornerHeight, 90,
                        0,
                        style);

                Shapes.drawArc(this, layer, x0 + cornerWidth, y1 + cornerHeight,
                        cornerWidth,
                        cornerHeight, 270,
                        180,
                        style);

                Shapes.drawArc(this, layer, x1 + cornerWidth, y1 + cornerHeight,
                        cornerWidth,
                        cornerHeight, 0,
                        270,
                        style);
                drawLineH(layer, x + cornerWidth + 1, x + width - cornerWidth - 1, y0, style, clip, false);
                drawLineH(layer, x + cornerWidth + 1, x + width - cornerWidth - 1, y + height, style, clip, false);
                drawLineV(layer, x, y + cornerHeight + 1, y + height - cornerHeight - 1, style, clip, false);
                drawLineV(layer, x + width, y + cornerHeight + 1, y + height - cornerHeight - 1, style, clip, false);
            } else {
                // Filled: the far corners move in one pixel, four filled quadrants are drawn, and
                // three rectangles cover the top band, the full-width middle and the bottom band.
                x1--;
                y1--;
                drawBorder(layer, x0 + cornerWidth, y0 + cornerHeight,
                        -cornerWidth,
                        -cornerHeight,
                        style, clip);

                drawBorder(layer, x1 + cornerWidth, y0 + cornerHeight,
                        cornerWidth,
                        -cornerHeight,
                        style, clip);

                drawBorder(layer, x0 + cornerWidth, y1 + cornerHeight,
                        -cornerWidth,
                        cornerHeight,
                        style, clip);

                drawBorder(layer, x1 + cornerWidth, y1 + cornerHeight,
                        cornerWidth,
                        cornerHeight,
                        style, clip);
                drawRectSimple(layer, x + cornerWidth + 1, y,
                        width - arcWidth - 1,
                        cornerHeight + 1, clip);

                drawRectSimple(layer, x, y + cornerHeight + 1, width, height - arcHeight, clip);

                drawRectSimple(layer, x + cornerWidth + 1, y + height - cornerHeight - 1, width - arcWidth - 1, cornerHeight + 1, clip);
            }

            // Rows y .. y + height are marked once for all the pieces.
            setDirtyRegion(offscreens[layer], y, y + height);
            return;
        }

        if ((style & 0x1) == 0) {
            drawRectFrame(layer, x, y, width, height, style, clip);
        } else {
            drawRectSimple(layer, x, y, width, height, clip);
        }
    }

    protected final void drawFlyingImage(int index, int layer,
                                         int x, int y, boolean clip) {
        // Copies the whole of slot index onto layer at x, y, opaque and in mode 0.
        Offscreen source = offscreens[index];
        drawPixelBlock(source, 0, 0, source.width, source.height, layer, x, y, 255, clip);
    }

    protected final void drawPixelBlock(
            Offscreen dOffscreen, int dx, int dy,
            int width, int height,
            int sIndex, int sx, int sy,
            int mask, boolean isScaled) {
        // Forwards with mode 0; the first offscreen is the source and sIndex the target slot.
        drawPixelBlock(dOffscreen, dx, dy,
                width, height,
                sIndex, sx, sy,
                mask, 0,
                isScaled);
    }

    protected final void drawPixelBlock(
            Offscreen source, int srcX, int srcY,
            int width, int height,
            int targetIndex, int x, int y,
            int alpha, int mode, boolean clip) {
        // Copies width by height from source at srcX, srcY into slot targetIndex at x, y; alpha 0
        // draws nothing.
        if (alpha == 0) {
            return;
        }

        Offscreen target = offscreens[targetIndex];
        // With clip on, checkWithMode clips both rectangles and supplies the new values; without
        // it the destination rows are marked here.
        if (clip) {
            ImageInfoHolder info = new ImageInfoHolder(0);
            if (!ImageInfoHolder.checkWithMode(info, this, target,
                    srcX, srcY, width, height, x, y, mode)) {
                return;
            }

            srcX = info.readBits(0);
            srcY = info.readBits(2);
            x = info.readBits(8);
            y = info.readBits(10);
            width = info.readBits(4);
            height = info.readBits(6);
        } else {
            setDirtyRegion((Element) target, y, y + height - 1);
        }

        // overlapping copy inside the same buffer
        if (source.id == target.id
                && ((y > srcY && y < srcY + height)
                || (y == srcY && x > srcX && x < srcX + width))) {
            mode = 8;
        }

        PixelBlitter.copyArea(driver, source, srcX, srcY, width, height,
                target, x, y, alpha, mode);
    }

    public final void drawBitmapFrame(int layer, int targetLayer, ByteSource points) {
        Offscreen target = offscreens[targetLayer];
        drawBitmapFrame(offscreens[layer], target, points);
    }

    public final void drawBitmapFrame(Offscreen offscreen, Offscreen target, ByteSource points) {
        drawBitmapFrame(offscreen, target, points, 255);
    }

    public final void drawBitmapFrame(Offscreen offscreen, Offscreen target, ByteSource points, int alpha) {
        // FastImageTransform handles the cases it accepts; otherwise ImageTransform draws, without
        // the alpha argument.
        if (!FastImageTransform.tryDraw(this, offscreen, target, points, alpha)) {
            ImageTransform.draw(this, offscreen, target, points);
        }
    }

    protected final void drawQuad(int layer, ByteSource points) {
        drawQuad(offscreens[layer], points);
    }

    public final void drawQuad(Offscreen offscreen, ByteSource points) {
        // Reads four points as coordinates 0..7 and handles degenerate shapes before filling.
        int x0 = PixelUtils.readUnsignedByte(points, 0);
        int y0 = PixelUtils.readUnsignedByte(points, 1);
        int x1 = PixelUtils.readUnsignedByte(points, 2);
        int y1 = PixelUtils.readUnsignedByte(points, 3);
        int x2 = PixelUtils.readUnsignedByte(points, 4);
        int y2 = PixelUtils.readUnsignedByte(points, 5);
        int x3 = PixelUtils.readUnsignedByte(points, 6);
        int y3 = PixelUtils.readUnsignedByte(points, 7);
        // All x equal: a single column, drawn as one pixel when all y are equal too.
        if (x0 == x1 && x2 == x3 && x1 == x2) {
            int min = MathUtils.min(MathUtils.min(MathUtils.min(y0, y1), y2), y3);
            int max = MathUtils.max(MathUtils.max(MathUtils.max(y0, y1), y2), y3);
            if (max == min) {
                drawLine(offscreen, x0, y0, offscreen.color, true);
            } else {
                drawLineV(offscreen, x0, min, max, 0, true, false);
            }
            return;
        }
        // All y equal: a single row, or one pixel when all x are equal too.
        if (y0 == y1 && y2 == y3 && y1 == y2) {
            int min = MathUtils.min(MathUtils.min(MathUtils.min(x0, x1), x2), x3);
            int max = MathUtils.max(MathUtils.max(MathUtils.max(x0, x1), x2), x3);
            if (max == min) {
                drawLine(offscreen, x0, y0, offscreen.color, true);
            } else {
                drawLineH(offscreen, min, max, y0, 0, true, false);
            }
            return;
        }
        // Axis-aligned rectangle with p0, p1 on one row and p3, p2 on the other; negative extents
        // are flipped. For (10,5), (4,5), (4,9), (10,9) the width -6 becomes 6 at x 4 and height
        // is 4, giving a 7 by 5 fill at (4, 5) since corners are inclusive.
        if (x0 == x3 && x1 == x2 && y0 == y1 && y2 == y3) {
            // axis-aligned rectangle
            int width = x1 - x0;
            int height = y2 - y0;
            int x = x0;
            int y = y0;
            if (width < 0) {
                width = -width;
                x = x1;
            }
            if (height < 0) {
                height = -height;
                y = y2;
            }
            drawRect(offscreen, x, y, width + 1, height + 1, true);
            return;
        }
        // Any other quadrilateral goes to the polygon filler with 8 coordinates, clipped.
        PolygonFiller.fill(this, offscreen, points, 8, true);
    }

    protected final boolean drawPolyPath(Offscreen offscreen, ByteSource points, int count) {
        // count is the number of coordinates, two per vertex: 6 is a triangle and 8 a quad, both
        // taken whatever the edge limit. Other counts above twice getMaxFillEdges, above 8 with
        // the cap of 4, return false unfilled.
        if (count == 6) {
            drawTriangle(offscreen, points, true);
        } else if (count == 8) {
            drawQuad(offscreen, points);
        } else {
            if (count > getMaxFillEdges() * 2) {
                return false;
            }
            PolygonFiller.fill(this, offscreen, points, count, true);
        }
        return true;
    }

    protected final void drawTriangle(Offscreen offscreen, ByteSource points, boolean clip) {
        // Same degenerate checks as drawQuad for three points, with the caller's clip flag.
        int x0 = PixelUtils.readUnsignedByte(points, 0);
        int y0 = PixelUtils.readUnsignedByte(points, 1);
        int x1 = PixelUtils.readUnsignedByte(points, 2);
        int y1 = PixelUtils.readUnsignedByte(points, 3);
        int x2 = PixelUtils.readUnsignedByte(points, 4);
        int y2 = PixelUtils.readUnsignedByte(points, 5);
        if (x0 == x1 && x1 == x2) {
            int min = MathUtils.min(MathUtils.min(y0, y1), y2);
            int max = MathUtils.max(MathUtils.max(y0, y1), y2);
            if (max == min) {
                drawLine(offscreen, x0, y0, offscreen.color, clip);
            } else {
                drawLineV(offscreen, x0, min, max, 0, clip, false);
            }
            return;
        }
        if (y0 == y1 && y1 == y2) {
            int min = MathUtils.min(MathUtils.min(x0, x1), x2);
            int max = MathUtils.max(MathUtils.max(x0, x1), x2);
            if (max == min) {
                drawLine(offscreen, x0, y0, offscreen.color, clip);
            } else {
                drawLineH(offscreen, min, max, y0, 0, clip, false);
            }
            return;
        }
        PolygonFiller.fill(this, offscreen, points, 6, clip);
    }

    // draws the closed polyline given by the point list
    protected final void copyBitmap(int layer, ByteSource points, int count, int color) {
        // count is in words, two per point. The loop walks back from the second-last point,
        // joining each point to the next, then the first point is joined to the last. For count 6
        // the segments are p2-p1, p1-p0, then p0-p2.
        for (int i = points.address() + (count - 4 << 2); i >= points.address(); i -= 8) {
            drawSegment(layer, points.readWord(i + 8), points.readWord(i + 12), points.readWord(i), points.readWord(i + 4), color);
        }
        int base = points.address();
        int firstX = points.readWord(base);
        int firstY = points.readWord(base + 4);
        int last = points.address() + (count - 2 << 2);
        drawSegment(layer, firstX, firstY, points.readWord(last), points.readWord(last + 4), color);
    }

    public static void drawArcSpan(OffscreenDisplay display, Offscreen offscreen, int centerX, int startOffset, int endOffset,
                                   int x, int y, boolean beforeEnd, boolean afterStart, boolean swapped, int style,
                                   boolean clip, int phase) {
        // Draws one row from x to the start or end ray offset, or to the centre column when
        // neither bound applies; swapped is true when the caller's rx and ry have opposite signs.
        int color = offscreen.color;
        int id = offscreen.id;
        if (beforeEnd && !swapped) {
            display.drawPixelRow(offscreen, id, x, centerX + endOffset, y, color, clip);
        } else if (afterStart && swapped) {
            display.drawPixelRow(offscreen, id, x, centerX + startOffset, y, color, clip);
        } else {
            display.drawPixelRow(offscreen, id, x, centerX, y, color, clip);
        }
    }

    // midpoint ellipse quadrant limited to the angular range given by the start and end vectors
    private void drawArcSegment(int layer, int cx, int cy, int rx, int ry, int startX, int startY, int endX, int endY,
                                boolean wrap, int style, boolean clip) {
        // The signs of rx and ry pick the quadrant; dx counts away from the centre and dy starts
        // at the absolute value of ry.
        int signX = rx >= 0 ? 1 : -1;
        int signY = ry > 0 ? 1 : -1;
        Offscreen offscreen = this.offscreens[layer];
        int color = offscreen.color;
        int id = offscreen.id;
        int dx = 0;
        int dy = ry * signY;
        long rx2 = rx * rx;
        long twoRx2 = 2L * rx2;
        long ry2 = ry * ry;
        long twoRy2 = 2L * ry2;
        // Two-region midpoint: the first loop steps dx every pass while px < py, the second steps
        // dy down to 0.
        long error = ry2 - rx2 * ry * signY + (rx2 >> 2);
        long px = 0L;
        long py = twoRx2 * ry * signY;
        int phase = 0;
        // hasStart and hasEnd tell whether the start or end vector points into this quadrant, that
        // is, both of its components carry the quadrant's signs.
        int hasStart = startY * signY > 0 && startX * signX > 0 ? 1 : 0;
        int hasEnd = endY * signY > 0 && endX * signX > 0 ? 1 : 0;
        int onlyOne = hasStart ^ hasEnd;
        ArcSpanPainter painter = new DefaultArcSpanPainter(this);
        int orientation = signX * signY;
        while (px < py) {
            int y = cy + signY * dy;
            int startNum = signY * dy * startX;
            int endNum = signY * dy * endX;
            // afterStart and beforeEnd place the current point on either side of the start and end
            // rays by comparing dx with the ray's x at this row.
            boolean afterStart = hasStart != 0 && dx * orientation <= dy * startX / startY;
            boolean beforeEnd = hasEnd != 0 && dx * orientation >= dy * endX / endY;
            // Offsets are each ray's x at this row relative to cx, dy * x / y; a ray with y 0
            // gives 0.
            int startOffset = startY == 0 ? 0 : startNum / startY;
            int endOffset = endY == 0 ? 0 : endNum / endY;
            // A row is painted when "inside exactly one bound" matches "the range wraps or only
            // one bound is in this quadrant".
            if ((afterStart != beforeEnd ? 1 : 0) == (!wrap && onlyOne == 0 ? 0 : 1)) {
                painter.paint(this, offscreen, cx, startOffset, endOffset, cx + dx * signX, y, beforeEnd, afterStart,
                        orientation < 0, style, clip, phase);
            }
            // Style bit 0 also fills between the two ray offsets, or between one ray and the
            // centre when only one bound is here, as orientation decides.
            if ((style & 1) != 0) {
                int fill = 0;
                if (hasStart != 0 && hasEnd != 0 && !wrap) {
                    fill = 1;
                } else {
                    if (hasEnd != 0 && orientation < 0) {
                        fill = 1;
                        startOffset = 0;
                    }
                    if (hasStart != 0 && orientation > 0) {
                        fill = 1;
                        endOffset = 0;
                    }
                }
                if (fill != 0 && signX * endOffset <= dx && signX * startOffset < dx) {
                    drawPixelRow(offscreen, id, cx + endOffset, cx + startOffset, y, color, clip);
                }
            }
            if (error > 0L) {
                dy--;
                py -= twoRx2;
                error -= py;
            }
            dx++;
            px += twoRy2;
            error += ry2 + px;
        }
        // Starting error for the second region, derived from the first region's final state.
        long error2 = error + (3L * (rx2 - ry2) / 2L - (px + py) >> 1);
        while (dy >= 0) {
            int y = cy + signY * dy;
            int startNum = signY * dy * startX;
            int endNum = signY * dy * endX;
            // In the second region the side tests compare dy with the bound's y instead.
            boolean afterStart = hasStart != 0 && dy * orientation > startY * signX;
            boolean beforeEnd = hasEnd != 0 && dy * orientation < endY * signX;
            int startOffset = startY == 0 ? 0 : startNum / startY;
            int endOffset = endY == 0 ? 0 : endNum / endY;
            if ((afterStart != beforeEnd ? 1 : 0) == (!wrap && onlyOne == 0 ? 0 : 1)) {
                painter.paint(this, offscreen, cx, startOffset, endOffset, cx + dx * signX, y, beforeEnd, afterStart,
                        orientation < 0, style, clip, phase);
            }
            if ((style & 1) != 0) {
                int fill = 0;
                if (hasStart != 0 && hasEnd != 0 && !wrap) {
                    fill = 1;
                } else {
                    if (hasEnd != 0 && orientation < 0) {
                        fill = 1;
                        startOffset = 0;
                    }
                    if (hasStart != 0 && orientation > 0) {
                        fill = 1;
                        endOffset = 0;
                    }
                }
                if (fill != 0 && signX * endOffset <= dx && signX * startOffset <= dx) {
                    drawPixelRow(offscreen, id, cx + endOffset, cx + startOffset, y, color, clip);
                }
            }
            if (error2 < 0L) {
                dx++;
                px += twoRy2;
                error2 += px;
            }
            dy--;
            py -= twoRx2;
            error2 += rx2 - py;
        }
    }

    // midpoint ellipse quadrant; the signs of rx and ry select the quadrant
    private void drawBorder(int layer, int cx, int cy, int rx, int ry, int style, boolean clip) {
        // Each row hands the painter the current edge x and the centre column. stepX and stepY,
        // from the signs of rx and ry, move dx and dy away from the centre, so the signs choose
        // the quadrant.
        int dx = 0;
        int dy = ry;
        long rx2 = rx * rx;
        long twoRx2 = 2L * rx2;
        long ry2 = ry * ry;
        long twoRy2 = 2L * ry2;
        int stepX = rx > 0 ? 1 : -1;
        int stepY = ry > 0 ? 1 : -1;
        long error = ry2 - rx2 * ry * stepY + (rx2 >> 2);
        long px = 0L;
        long py = twoRx2 * ry * stepY;
        Offscreen offscreen = offscreens[layer];
        int phase = 0;
        EllipseSpanPainter painter = new DefaultEllipseSpanPainter(this);
        while (px < py) {
            painter.paint(this, offscreen, cx + dx, cx, cy + dy, style, clip, phase);
            if (error > 0L) {
                dy -= stepY;
                py -= twoRx2;
                error -= py;
            }
            dx += stepX;
            px += twoRy2;
            error += ry2 + px;
        }
        long error2 = error + (3L * (rx2 - ry2) / 2L - (px + py) >> 1);
        // Runs until dy passes the centre row, the centre row included.
        while (stepY * dy >= 0) {
            painter.paint(this, offscreen, cx + dx, cx, cy + dy, style, clip, phase);
            if (error2 < 0L) {
                dx += stepX;
                px += twoRy2;
                error2 += px;
            }
            dy -= stepY;
            py -= twoRx2;
            error2 += rx2 - py;
        }
    }

    public static void drawEllipseSpan(OffscreenDisplay display, Offscreen offscreen, int x1, int x2, int y, int style,
                                       boolean clip, int phase) {
        // Paints the row between x1 and x2; style and phase are not used.
        int color = offscreen.color;
        display.drawPixelRow(offscreen, offscreen.id, x1, x2, y, color, clip);
    }

    public static void drawEllipsePixel(OffscreenDisplay display, Offscreen offscreen, int x, int centerX, int y, int style,
                                        boolean clip, int phase) {
        int color = offscreen.color;
        int id = offscreen.id;
        int step = 1;
        int visible;
        // Style bit 1 shows the pixel for phase 0 or 1 and hides it for phase 2 or 3.
        if ((style & 2) != 0) {
            visible = 3 >>> phase & 1;
            int nextPhase = (phase + 1) % 4;
        } else {
            visible = 1;
        }
        if (visible != 0) {
            display.drawClippedPixel((Element) offscreen, id, x, y, color, clip);
        }
    }

    public void drawPixelRow(Offscreen offscreen, int dstId, int x1, int x2, int y, int color, boolean clip) {
        // Orders the ends, clips against the inclusive rectangle when asked and fills one row;
        // dstId is not used, the offscreen's own id is. No row is marked dirty here.
        if (x1 > x2) {
            int tempX = x2;
            x2 = x1;
            x1 = tempX;
        }
        if (clip) {
            if (y < offscreen.minY || y > offscreen.maxY) {
                return;
            }
            short minX = offscreen.minX;
            short maxX = offscreen.maxX;
            if (x1 < minX) {
                if (x2 < minX) {
                    return;
                }
                x1 = minX;
            }
            if (x2 > maxX) {
                if (x1 > maxX) {
                    return;
                }
                x2 = maxX;
            }
        }
        drawRectRaw(offscreen, x1, y, x2, y, color);
    }

    // arc by quadrants; angles are in degrees
    private void drawArc(int layer, int cx, int cy, int rx, int ry, int startAngle, int endAngle) {
        // Turns the angles into ray end points on the ellipse, with y negated so positive angles
        // point up on screen: 90 degrees gives (0, -ry).
        double start = startAngle * 3.141592653589793 / 180.0;
        double end = endAngle * 3.141592653589793 / 180.0;
        int startX = (int) (MathLib.cos(start) * rx);
        int endX = (int) (MathLib.cos(end) * rx);
        int startY = (int) (-MathLib.sin(start) * ry);
        int endY = (int) (-MathLib.sin(end) * ry);
        int clipEnabled = 1;
        int clipDefault = clipEnabled;
        Offscreen offscreen = offscreens[layer];
        // Per quadrant, clipping is turned on only when its bounding box crosses a clip edge.
        boolean clip1 = clipEnabled != 0 && (offscreen.minX > cx || offscreen.maxX <= cx + rx || offscreen.minY > cy || offscreen.maxY <= cy + ry);
        short lowMinY = (short) MathUtils.max(cy, offscreen.minY);
        short lowMaxY = (short) MathUtils.min(cy + ry, offscreen.maxY);
        // Quadrant below right of the centre: a bound inside it gives a partial segment, otherwise
        // the angle test decides whether the whole quadrant lies in the range. wrap is passed as
        // startAngle < endAngle.
        if (startX > 0 && startY > 0 || endX > 0 && endY > 0) {
            drawArcSegment(layer, cx, cy, rx, ry, startX, startY, endX, endY, startAngle - endAngle < 0, 1, clip1);
            setDirtyRegion((Element) offscreen, (int) lowMinY, (int) lowMaxY);
        } else if (endAngle <= 315 && startAngle <= endAngle) {
            drawBorder(layer, cx, cy, rx, ry, 1, clip1);
            setDirtyRegion((Element) offscreen, (int) lowMinY, (int) lowMaxY);
        }
        boolean clip2 = clipEnabled != 0 && (offscreen.minX > cx - rx || offscreen.maxX <= cx || offscreen.minY > cy || offscreen.maxY <= cy + ry);
        // The quadrant below left, drawn with rx negated and marking rows cy .. cy + ry.
        if (startX < 0 && startY > 0 || endX < 0 && endY > 0) {
            drawArcSegment(layer, cx, cy, -rx, ry, startX, startY, endX, endY, startAngle - endAngle < 0, 1, clip2);
            setDirtyRegion((Element) offscreen, (int) lowMinY, (int) lowMaxY);
        } else if (endAngle < 225 && startAngle <= endAngle || startAngle > 225 && (endAngle < 225 || endAngle >= startAngle)) {
            drawBorder(layer, cx, cy, -rx, ry, 1, clip2);
            setDirtyRegion((Element) offscreen, (int) lowMinY, (int) lowMaxY);
        }
        boolean clip3 = clipEnabled != 0 && (offscreen.minX > cx || offscreen.maxX <= cx + rx || offscreen.minY > cy - ry || offscreen.maxY <= cy);
        short highMinY = (short) MathUtils.max(cy - ry, offscreen.minY);
        short highMaxY = (short) MathUtils.min(cy, offscreen.maxY);
        // The quadrant above right, with ry negated, marking rows cy - ry .. cy.
        if (startX > 0 && startY < 0 || endX > 0 && endY < 0) {
            drawArcSegment(layer, cx, cy, rx, -ry, startX, startY, endX, endY, startAngle - endAngle < 0, 1, clip3);
            setDirtyRegion((Element) offscreen, (int) highMinY, (int) highMaxY);
        } else if (startAngle >= 45 && (endAngle >= startAngle || endAngle <= 45) || startAngle == endAngle && startAngle == 0) {
            drawBorder(layer, cx, cy, rx, -ry, 1, clip3);
            setDirtyRegion((Element) offscreen, (int) highMinY, (int) highMaxY);
        }
        boolean clip4 = clipEnabled != 0 && (offscreen.minX > cx - rx || offscreen.maxX <= cx || offscreen.minY > cy - ry || offscreen.maxY <= cy);
        // The quadrant above left, with both radii negated.
        if (startX < 0 && startY < 0 || endX < 0 && endY < 0) {
            drawArcSegment(layer, cx, cy, -rx, -ry, startX, startY, endX, endY, startAngle - endAngle < 0, 1, clip4);
            setDirtyRegion((Element) offscreen, (int) highMinY, (int) highMaxY);
        } else if (endAngle < 135 && startAngle <= endAngle || startAngle > 135 && (endAngle < 135 || endAngle >= startAngle)) {
            drawBorder(layer, cx, cy, -rx, -ry, 1, clip4);
            setDirtyRegion((Element) offscreen, (int) highMinY, (int) highMaxY);
        }
    }

    protected final int offsetDelta(int value, int reference, int shift) {
        // Adds 2^shift away from zero: value 10, reference 7, shift 4 gives 3 + 16 = 19; a
        // difference of -3 gives -19, and 0 stays 0.
        int delta = value - reference;
        int bias = 0;
        if (delta < 0) {
            bias = -1 << shift;
        } else if (delta > 0) {
            bias = 1 << shift;
        }
        return delta + bias;
    }

    private int findFlyingImageIndex(int image) {
        // Searches from the end for an allocated entry whose index matches; -1 when none does.
        FlyingImage[] flyingImages = this.flyingImages;
        int count = flyingImages.length;
        while (--count >= 0) {
            FlyingImage flyingImage = flyingImages[count];
            if (!flyingImage.isFree() && flyingImage.index == image) {
                return count;
            }
        }
        return -1;
    }

    private void drawSegment(int layer, int x1, int y1, int x2, int y2, int color) {
        // Orders the ends by y so Shapes.drawLine always receives the upper point first.
        if (y1 > y2) {
            int tempX = x1;
            int tempY = y1;
            x1 = x2;
            y1 = y2;
            x2 = tempX;
            y2 = tempY;
        }
        Shapes.drawLine(this, layer, x1, y1, x2, y2, color);
    }

    private int findFreeOffscreen() {
        // Scans from the highest slot down, so new images take the top slots first and slot 0
        // last; -5 when all are taken, the code callers test for.
        Offscreen[] offscreens = this.offscreens;
        int count = offscreens.length;
        while (--count >= 0) {
            if (offscreens[count].isFree()) {
                return count;
            }
        }
        return -5;
    }

    private void releaseOffscreen(int index) {
        offscreens[index].markFree();
    }

    private void waitForFlush() {
        // Blocks on the backend only while a flush is recorded as pending, then clears the mark;
        // waitForDrawing does the same for a pending draw.
        if (PixelUtils.hasFlags(flags, FLAG_PENDING_FLUSH)) {
            driver.waitFlush();
            flags = PixelUtils.clearFlags(flags, FLAG_PENDING_FLUSH);
        }
    }

    public void waitForDrawing() {
        if (PixelUtils.hasFlags(flags, FLAG_PENDING_DRAW)) {
            driver.waitDrawing();
            flags = PixelUtils.clearFlags(flags, FLAG_PENDING_DRAW);
        }
    }

    private void resetDirtyRegion() {
        // Empty range: lowest row at slot 0's width and highest at -1, which flushOffscreen reads
        // as nothing to send.
        dirtyMinX = (short) getWidth(0);
        dirtyMinY = -1;
    }
}
