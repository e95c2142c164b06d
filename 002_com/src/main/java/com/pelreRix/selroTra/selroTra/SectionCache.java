package com.pelreRix.selroTra.selroTra;

import selroTra.selroTra.Memory;
import selroTra.selroTra.DataSource;
import selroTra.selroTra.selroTra.DataTools;
import selroTra.bosStackC.IntHolder;

import com.pelreRix.selroTra.AbstractExternalLoader;
import com.pelreRix.selroTra.OffscreenDisplay;
import com.pelreRix.selroTra.Surface;
import com.pelreRix.selroTra.ColorUtils;
import com.fenreren.graphics.BufferReference;
import com.fenreren.graphics.GraphicsOperations;

/**
 * Header values read here with getChar: +6 baseline, +8 default advance, +10 glyph advance, +12
 * ascent, +14 space advance. The words at +20, +24 and +28 are array offsets, and +32 is a length.
 * Entries flagged external keep their bulk data with the external loader, so every read of that
 * data opens it through the loader.
 */
public class SectionCache extends GlyphRenderer {

    public static final int FLAG_TOP = 1 << 7;
    public static final int FLAG_COMPRESSED = 1 << 6;
    /**
     * Mode flags live in header field 3: top, compressed, double spacing, wide index and tiled.
     * When double spacing is set, getLineSpacing returns 2 instead of 1.
     */
    public static final int FLAG_DOUBLE_SPACING = 1 << 5;
    public static final int FLAG_WIDE_INDEX = 1 << 4;
    public static final int FLAG_TILED = 1 << 3;
    /**
     * The low two mode bits give the depth as 1 << (mode & 3), which is 1, 2, 4 or 8 bits per
     * pixel.
     */
    public static final int MODE_MASK = (1 << 2) - 1;
    /**
     * This has the same value, 16, as FLAG_WIDE_INDEX, but it is tested in header field 4. The low
     * four bits of that field (DEPTH_MASK) hold the tab multiplier.
     */
    public static final int FLAG_EXTERNAL = 1 << 4;
    public static final int DEPTH_MASK = (1 << 4) - 1;

    /**
     * Add the given image data object to the graphics objects entry table.
     * 
     * @param object Object to add to the table.
     * @return Handle to the specified entry.
     */
    @Override
    public int add(DataSource object) {

        /* Add object to table. */
        int result = super.add(object);

        /* Check whether the table was full. */
        if (result == -5) {
            /* Check for external. */
            if (isExternal(object))
                /* Remove the external data. */
                AbstractExternalLoader.getLoaderIndirection().removeData(object);
        }

        // -5 means no slot was free. The object then never got a handle, so removeEntry cannot
        // reach it; that is why its external data was dropped above.
        return result;
    }

    /**
     * 
     * Gets an attribute of an entry.
     * 
     * @param g Graphics instance.
     * @param index The resource.
     * @param flags Attribute selector: 0 for width, otherwise height.
     * 
     * @return Corresponding value.
     * 
     */
    @Override
    public int getAttribute(GraphicsOperations g, int index, int flags) {

        /* Fetch header. */
        DataSource object = findEntry(index);

        int result;

        // Any nonzero selector returns the height, not only 1.
        if (flags == 0) {
            /* Return width. */
            result = readWidth(object);
        } else {
            /* Return height. */
            result = readHeight(object);
        }

        return result;
    }

    /**
     * Obtains the bitmap offset to the requested glyph.
     * 
     * @param graphic Graphics instance.
     * @param address Receives the requested offset.
     * @param request Reference to the required glyph.
     * 
     * @return Error code.
     */
    @Override
    public int getOffset(GraphicsOperations graphic, IntHolder address, int request) {

        // The glyph offset is the value stored 19 past the header.
        return readOffsetField(graphic, address, request, 19);
    }

    /**
     * Get the length of a glyph.
     * 
     * @param graphic Graphics instance.
     * @param address Receives the requested value.
     * @param request Reference to the required glyph.
     * 
     * @return Error code.
     */
    @Override
    public int getLength(GraphicsOperations graphic, IntHolder address, int request) {

        // Same lookup as getOffset, but reading the value stored 18 past the header.
        return readOffsetField(graphic, address, request, 18);
    }

    /**
     * Retrieves any flags associated with a section of data.
     * 
     * @param g Instance of the graphics object that was used to open the resource.
     * @param request Resource handle.
     * 
     * @return Bit flags.
     */
    @Override
    public int getFlags(GraphicsOperations g, int request) {
        /* Fetch header. */
        DataSource object = getEntry(request);

        /* Read flags. */
        int result = readFlags(object);
        // Tiled state is not part of the stored flags and is reported as bit 0x100 on top of them.
        // This method indexes the table with the raw handle, whereas findEntry uses the handle's
        // top byte.
        int mask = isTiled(object) ? 0x100 : 0;

        result |= mask;

        return result;
    }

    /**
     * Get the horizontal offset used to separate adjacent glyphs.
     * 
     * @return horizontal spacing.
     */
    @Override
    protected int getGlyphAdvance(GraphicsOperations g, DataSource object) {
        /* Read spacing. */
        return g.getChar(object.getAddress() + HeaderRecord.FIRST_OFFSET + 2 * 5);
    }

    /**
     * Loads a glyph from the font header.
     * 
     * @param g Instance of the graphics object that was used to open the resource.
     * @param request Resource handle.
     * @param record Record to fill with glyph details.
     * 
     * @return Error code.
     */
    @Override
    protected int loadGlyph(GraphicsOperations g, int request, HeaderRecord record) {
        // Stays 0 on the in-memory path; only the external open can set an error.
        int result = 0;

        /* Fetch section header. */
        DataSource object = findEntry(request);
        // Header address. The array offsets read below are relative to it.
        int offset = object.getAddress();

        /* Check if tiled. */
        boolean tiled = isTiled(object);

        // External data sits in a loader buffer that starts at the first array. Offsets are
        // therefore rebased by subtracting the first array's offset.
        if (isExternal(object)) {
            /* Create a buffer. */
            BufferReference info =
                    new BufferReference(0);

            /* Get access to the external buffer. */
            result = AbstractExternalLoader.getLoaderIndirection().openSection(
                    info,
                    object,
                    request,
                    true);

            // If the open fails, the record is left unfilled and the loader's code is returned.
            if (result == 0) {
                /* Read data offset. */
                int baseOffset = info.getBuffer().getAddress();
                int first = g.getWord(offset + 20);
                // Example: first 40, second 100, third 160, length 220, buffer at 5000. The arrays
                // start at 5000, 5060 and 5120, and the last one ends at 5180.
                int second = baseOffset + g.getWord(offset + 24) - first;
                int third = baseOffset + g.getWord(offset + 28) - first;
                int length = g.getWord(offset + 32);

                /* Store values. */
                record.setFirst(new
                        DataSource(baseOffset, second, Memory.getDefault()));
                // Tiled sections carry only the first array, so the second and third references
                // are set to null.
                record.setSecond(tiled
                                ? null
                                : new
                                        DataSource(second, third, Memory.getDefault()));
                record.setThird(tiled
                                ? null
                                : new
                                        DataSource(third, baseOffset + length - first, Memory.getDefault()));
                // Stores the raw length, not the rebased end address.
                record.setInt(
                        HeaderRecord.FOURTH_OFFSET,
                        length);
            }

        } else {
            /* Calculate address of first array. */
            int first = offset + g.getWord(offset + 20);

            /* Calculate address of second array. */
            int second = offset + g.getWord(offset + 24);

            /* Calculate address of third array. */
            int third = offset + g.getWord(offset + 28);

            /* Read length. */
            int length = g.getWord(offset + 32);

            /* Store values. */
            record.setFirst(new
                    DataSource(first, second, Memory.getDefault()));
            // For an in-memory header at 2000, the same words give 2040, 2100 and 2160, ending at
            // 2220. The length counts from the header, not from the first array.
            record.setSecond(tiled
                            ? null
                            : new
                                    DataSource(second, third, Memory.getDefault()));
            record.setThird(tiled
                            ? null
                            : new
                                    DataSource(third, offset + length, Memory.getDefault()));
            record.setInt(
                    HeaderRecord.FOURTH_OFFSET,
                    length);
        }

        // 0 on success; otherwise the error code from openSection.
        return result;
    }

    /**
     * Draws a row of line of data.
     * 
     * @param table Display table instance.
     * @param screen Render target to draw into.
     * @param object Handle to the resource.
     * @param height The height of the glyph in pixels.
     * @param clipX X axis of the top left corner of the clipping rectangle in pixels.
     * @param header Glyph to be drawn.
     * @param scanline Row index.
     * @param screenY Screen vertical position in pixels.
     */
    @Override
    protected int drawGlyphRow(OffscreenDisplay table, Surface screen, DataSource object, int height,
            int clipX, GlyphHeader header, int scanline, int screenY) {
        int result;

        // In-memory glyphs go straight to the base renderer. External glyph bits are loaded into a
        // temporary buffer, drawn from it, then released. Header fields 4 and 6, height and clipX
        // become loadExternal's last four arguments.
        if (!isExternal(object))
            result = super.drawGlyphRow(
                    table,
                    screen,
                    object,
                    height,
                    clipX,
                    header,
                    scanline,
                    screenY);
        else {
            /* Create data structure to hold glyph data. */
            BufferReference data =
                    new BufferReference(0);

            /* Try to read glyph data. */
            result = loadExternal(
                    data,
                    object,
                    header.getField(4),
                    header.getField(6),
                    height,
                    clipX);

            // The buffer is released only after a successful load. A failed load's code is
            // returned as is.
            if (result == 0) {
                /* Display glyph. */
                result = super.drawGlyphBitmap(
                        table,
                        screen,
                        data.getBuffer().getAddress(),
                        header,
                        scanline,
                        screenY);

                /* Free up resources. */
                releaseExternal(data);
            }
        }

        return result;
    }

    /**
     * Calculates the color to be drawn at the specified position in the image.
     * 
     * @param object Handle of the bitmapped object to calculate the color from.
     * @param height Height to draw the image at.
     * @param clipX X axis of the top left corner of the clipping rectangle in pixels.
     * @param clipY Y axis of the top left corner of the clipping rectangle in pixels.
     * @param scanline Position to calculate color for.
     * @param screenY Display position where the color will be drawn.
     * @param origW Width of the resized image.
     * @param origH Height of the resized image.
     * @param sourceWidth Width of the source image in pixels.
     * @param sourceHeight Height of the source image in pixels.
     * @param scaleX X axis scale factor to draw image at.
     * @param scaleY Y axis scale factor to draw image at.
     * 
     * @return Calculated color to draw.
     */
    @Override
    protected int sampleScaledPixel(DataSource object, int height, int clipX, int clipY, int scanline, int screenY,
            int origW, int origH, int sourceWidth, int sourceHeight, float scaleX, float scaleY) {
        int result;

        // Same external pattern as drawGlyphRow, passing sourceWidth, sourceHeight, height and
        // screenY to loadExternal and sampling bilinearly from the buffer.
        if (!isExternal(object))
            result = super.sampleScaledPixel(object, height, clipX, clipY, scanline, screenY, origW, origH,
                    sourceWidth, sourceHeight, scaleX, scaleY);
        else {
            /* Create data structure to hold glyph data. */
            BufferReference data =
                    new BufferReference(0);

            /* Try to read glyph data. */
            result = loadExternal(
                    data,
                    object,
                    sourceWidth,
                    sourceHeight,
                    height,
                    screenY);

            // If the load fails, the loader's error code is returned where a color would be.
            if (result == 0) {
                /* Get pixel color. */
                result = super.bilinearSample(
                        data.getBuffer().getAddress(),
                        clipX,
                        clipY,
                        scanline,
                        screenY,
                        origW,
                        origH,
                        scaleX,
                        scaleY);

                /* Free resources. */
                releaseExternal(data);
            }
        }

        return result;
    }

    /**
     * Loads external glyph data.
     * 
     * @param data Holds reference to the glyph data.
     * @param object Handle of the bitmapped object to calculate the color from.
     * @param width Width to draw the image at.
     * @param baseline Height to draw the image at.
     * @param clipX X axis of the top left corner of the clipping rectangle in pixels.
     * @param clipY Y axis of the top left corner of the clipping rectangle in pixels.
     * 
     * @return Error code.
     */
    private int loadExternal(BufferReference data, DataSource object, int width, int baseline, int clipX, int clipY) {

        /* Calculate data size. */
        int size = baseline * scaleRatio(width, clipY);

        /* Get data. */
        return AbstractExternalLoader.getLoaderIndirection().openRange(data, object, clipX, size);
    }

    /**
     * Releases access to external glyph data.
     * 
     * @param data Holds reference to the glyph data.
     */
    private void releaseExternal(BufferReference data) {

        /* Release. */
        AbstractExternalLoader.getLoaderIndirection().closeSection(data);
    }

    /**
     * Reads the ascent value from the section header.
     * 
     * @param g Graphics instance.
     * @param object Resource object.
     * 
     * @return Ascent value.
     */
    @Override
    protected int getCharAscent(GraphicsOperations g, DataSource object) {
        /* Get upper offset of glyph. */
        return g.getChar(object.getAddress() + 12);
    }

    /**
     * Retrieves how many bits are used to represent the color of each bitmap pixel.
     * 
     * @param object Bitmapped object to search.
     * 
     * @return Bits used to represent color.
     */
    @Override
    protected int getBitsPerPixel(DataSource object) {
        /* Calculate depth. */
        return 1 << (readMode(object) & MODE_MASK);
    }

    /**
     * Returns how many offset lines are used to separate objects vertically.
     * 
     * @return Offset lines.
     */
    @Override
    protected int getLineSpacing(GraphicsOperations g, DataSource object) {
        /* Check double spacing flag. */
        return ((readMode(object) & FLAG_DOUBLE_SPACING) != 0) ? 2 : 1;
    }

    /**
     * Gets the screen offset used to separate adjacent glyphs.
     * 
     * @param object Information about the object.
     * 
     * @return Spacing between adjacent glyphs.
     */
    @Override
    protected int getDefaultAdvance(GraphicsOperations g, DataSource object) {
        /* Read spacing. */
        return g.getChar(object.getAddress() + 8);
    }

    /**
     * Obtains the spacing required between text glyphs.
     * 
     * @param object Information about the object.
     * @param lines Spacing table.
     * @param line Requested glyph.
     * 
     * @return Spacing between adjacent glyphs.
     */
    @Override
    protected int getKernedAdvance(GraphicsOperations g, DataSource object, DataSource lines, int line) {
        int result;
        // Compressed tables store 16-bit advances, so line 5 reads at byte offset 10. Otherwise it
        // reads an unsigned byte at offset 5.
        if (isCompressed(object)) {
            /* Read glyph spacing. */
            result = g.getChar(lines.getAddress() + (line << 1));
        } else
            /* Read glyph spacing. */
            result = DataTools.readByte(lines, line) & 0xff;

        return result;

    }

    /**
     * Reads the baseline value from the section header.
     * 
     * @param object Handle of object to query.
     * 
     * @return Baseline value.
     */
    @Override
    protected int getBaseline(GraphicsOperations g, DataSource object) {
        /* Read baseline. */
        return g.getChar(object.getAddress() + 6);
    }

    /**
     * Retrieves the number of pixels to advance after a space.
     * 
     * @param object Information about the object.
     * 
     * @return Offset in pixels.
     */
    @Override
    protected int getSpaceAdvance(GraphicsOperations g, DataSource object) {
        /* Read spacing. */
        return g.getChar(object.getAddress() + 14);
    }

    /**
     * Retrieves the number of pixels to advance after a tab.
     * 
     * @param object Information about the object.
     * 
     * @return Offset in pixels.
     */
    @Override
    protected int getTabAdvance(GraphicsOperations g, DataSource object) {
        /* Read advance. */
        int spaceAdvance = getSpaceAdvance(g, object);

        // Masking with DEPTH_MASK keeps the external bit out of the product. For example, field 4
        // = 0x13 with space advance 6 gives 3 * 6 = 18.
        int result = (readDepth(object) & DEPTH_MASK) * spaceAdvance;

        return result;
    }

    /**
     * Determines whether or not the font header uses a wide index.
     * 
     * @param object Information about the object.
     * 
     * @return Wide index flag.
     */
    @Override
    protected boolean usesWideIndex(GraphicsOperations g, DataSource object) {
        /* Read mode. */
        return (readMode(object) & FLAG_WIDE_INDEX) != 0;
    }

    /**
     * 
     * Marks the object as storing external data.
     * 
     * @param object Object to mark.
     */
    public void setExternal(DataSource object) {
        /* Create access. */
        FontHeader header = new FontHeader(object.getAddress());

        /* Add external flag. */
        header.writeField(
                4,
                ColorUtils.setFlag(new FontHeader(object.getAddress()).readField(4), FLAG_EXTERNAL));

    }

    /**
     * 
     * Gets whether the object stores external data.
     * 
     * @param object Object to query.
     */
    public boolean isExternal(DataSource object) {
        /* Create access. */
        FontHeader header = new FontHeader(object.getAddress());

        /* Test external flag. */
        return (ColorUtils.hasFlag(header.readField(4), FLAG_EXTERNAL));
    }

    /**
     * Deregister the specified object from the graphics object.
     * 
     * @param request Handle of object to remove.
     */
    @Override
    public void removeEntry(int request) {
        /* Check if external. */
        DataSource object = getEntry(request);

        // Uses the raw handle as the slot index. Loader data is dropped while the object can still
        // be read from its slot.
        if (isExternal(object)) {
            /* Remove the external data. */
            AbstractExternalLoader.getLoaderIndirection().removeData(object);
        }

        // Frees the slot for the next add().
        entries[request] = null;
    }

    private boolean isCompressed(DataSource object) {
        return ((readMode(object) & FLAG_COMPRESSED) != 0);
    }

    /**
     * Width is header field 16, height field 17 and flags field 5; each is passed through
     * toUnsignedByte.
     */
    private int readWidth(DataSource object) {
        int result = ColorUtils.toUnsignedByte((int) new FontHeader(object.getAddress())
                .readField(16));

        return result;
    }

    private int readHeight(DataSource object) {
        int result = ColorUtils.toUnsignedByte((int) new FontHeader(object.getAddress())
                .readField(17));

        return result;
    }

    private int readFlags(DataSource object) {
        int result = ColorUtils.toUnsignedByte((int) new FontHeader(object.getAddress())
                .readField(5));

        return result;
    }

    private boolean isTiled(DataSource object) {
        return ((readMode(object) & FLAG_TILED) != 0);
    }

    /**
     * Field 3 holds the mode bits tested by MODE_MASK and by every FLAG_ constant except
     * FLAG_EXTERNAL.
     */
    private int readMode(DataSource object) {
        return (new FontHeader(object.getAddress())
                .readField(3));
    }

    /**
     * Field 4 holds the tab multiplier in its low four bits, with FLAG_EXTERNAL above them.
     */
    private int readDepth(DataSource object) {
        return new FontHeader(object.getAddress())
                .readField(4);
    }

    /**
     * Turns the unsigned value stored offset past the header into an absolute address in element 0
     * of address. Returns 0, or the loader's code if an external open fails; in that case address
     * is not written.
     */
    private int readOffsetField(GraphicsOperations g, IntHolder address, int request, int offset) {
        /* Fetch section header. */
        DataSource object = findEntry(request);

        /* Fetch glyph offset. */
        int result =
                ColorUtils.toUnsignedByte((int) Memory.getDefault().read(object.getAddress() + offset));

        if (isExternal(object)) {
            BufferReference entry =
                    new BufferReference(0);

            /* Get access to the section. */
            int retval = AbstractExternalLoader.getLoaderIndirection().openSection(entry, object, request, false);

            /* Check return code. */
            if (retval != 0)
                return retval;

            /* Read buffer metrics. */
            FontHeader info = new FontHeader(object.getAddress());
            // External values are relative to the start stored in header field 18. For example,
            // buffer 4000, field 18 = 100 and value 130 give 4030.
            int second =
                    entry.getBuffer().getAddress()
                            - ColorUtils.toUnsignedByte((int) info.readField(18));

            address.setValue(0, (second + result));
        } else {
            /* Calculate absolute offset. */
            int offset2 = object.getAddress() + result;

            // In memory the value is relative to the header: header 2000 and value 130 give 2130.
            address.setValue(0, offset2);
        }

        return 0;
    }

}
