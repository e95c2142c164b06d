package com.pelreRix.selroTra.selroTra;

import selroTra.selroTra.DataSource;
import selroTra.bosStackC.IntHolder;

import com.pelreRix.selroTra.DisplayConstants;
import com.pelreRix.selroTra.FlagConstants;
import com.pelreRix.selroTra.OffscreenDisplay;
import com.fenreren.graphics.GraphicsOperations;

/**
 * Slot table of section data objects. Handles either index it directly or, through findEntry,
 * carry the slot in their top byte.
 */
public abstract class EntryTable implements DisplayConstants, FlagConstants {

    public static final int INVALID_INDEX = -1;

    /*
     * Space character constant.
     */
    public static final char SPACE_CHAR = ' ';

    /*
     * Tab character constant.
     */
    public static final char TAB_CHAR = '\t';

    /**
     * Holds access to the single table instance.
     */
    private static EntryTable shared;

    /**
     * Obtains a reference to the shared table object.
     * 
     * @return Shared table object.
     */
    public static EntryTable getShared() {

        // Created on the first call. The shared table is always a SectionCache.
        if (shared == null)
            shared = new SectionCache();
        return (shared);
    }

    /**
     * Flag bits of the table.
     */
    public byte flags;

    /**
     * Maintains information about loaded sections.
     */
    public DataSource[] entries;

    /**
     * Allocates the entry table.
     * 
     * @param count Maximum number of resources.
     */
    public void setSize(int count) {

        // Must run before add() or getEntry(), which would otherwise dereference a null table.
        // Calling it again drops every existing handle.
        entries = new DataSource[count];
    }

    /**
     * Releases the entry table.
     */
    public void clear() {

        /* Check if there are any entries. */
        if ((entries != null) && (entries.length > 0)) {
            /* Release the entry table. */
            entries = null;
        }
    }

    /**
     * Add the given image data object to the graphics objects entry table.
     * 
     * @param object Object to add to the table.
     * @return Handle to the specified entry.
     */
    public int add(DataSource object) {

        /* Cache the entry table. */
        DataSource[] table = entries;

        /* Search for a free slot, starting from the end. */
        for (int index = table.length; --index >= 0;) {
            /* Check if handle is free. */
            if (table[index] == null) {
                /* Add entry to the table. */
                table[index] = object;

                // Slots fill from the end: in an empty table of 4, the first add returns 3 and the
                // next returns 2. There is no duplicate check, so the same object added twice
                // takes two slots. A full table gives -5.
                return (index);
            }
        }

        /* No gaps found in entry table. */
        return (-5);
    }

    /**
     * Gets the kind of a resource.
     * 
     * @param request Handle of the entry to query.
     * 
     * @return Kind of resource.
     */
    public int getKind(int request) {
        // The unsigned shift keeps only the top 8 bits, so the kind is 0 to 255. For example,
        // 0x05000000 gives 5.
        return (request >>> 24);
    }

    /**
     * Returns whether the supplied cache entry has been locked (pinned).
     * 
     * @param attributes Flag data.
     * 
     * @return Locked status.
     */
    public boolean isLocked(int attributes) {
        // Bit 1 (value 2) marks locked; bit 0 (value 1) marks visible.
        return ((attributes & 2) != 0);
    }

    /**
     * Returns whether the supplied cache entry is visible.
     * 
     * @param attributes Flag data.
     * 
     * @return Visibility.
     */
    public boolean isVisible(int attributes) {
        return ((attributes & 1) != 0);
    }

    /**
     * Retrieves the data object associated with a graphics entry.
     * 
     * @param request Handle of the required object.
     * 
     * @return The requested object.
     */
    public DataSource getEntry(int request) {
        // No range check: an index outside 0 to length - 1 throws ArrayIndexOutOfBoundsException,
        // and a freed slot returns null.
        return (entries[request]);
    }

    /**
     * Obtains the entry represented by the given request.
     * 
     * @param request Virtual resource handle.
     * 
     * @return Specified data object.
     */
    public DataSource findEntry(int request) {
        /* Fetch entry. */
        return (getEntry(getKind(request)));
    }

    /**
     * Retrieves any flags associated with a section of data.
     * 
     * @param g Instance of the graphics object that was used to open the resource.
     * @param request Resource handle.
     * 
     * @return Bit flags.
     */
    public abstract int getFlags(GraphicsOperations g, int request);

    /**
     * 
     * Gets an attribute of an entry.
     * 
     * @param g Graphics instance.
     * @param request The resource.
     * @param flags Attribute selector.
     * 
     * @return Corresponding value.
     * 
     */
    public abstract int getAttribute(GraphicsOperations g, int request, int flags);

    /**
     * Obtains the bitmap offset to the requested glyph.
     * 
     * @param graphic Graphics instance.
     * @param reference Returns the requested offset.
     * @param request Reference to the required glyph.
     * 
     * @return Error code.
     */
    public abstract int getOffset(GraphicsOperations graphic, IntHolder reference, int request);

    /**
     * Get the length of a glyph.
     * 
     * @param graphic Graphics instance.
     * @param reference Returns the requested length.
     * @param request Reference to the required glyph.
     * 
     * @return Error code.
     */
    public abstract int getLength(GraphicsOperations graphic, IntHolder reference, int request);

    /**
     * @param g Graphics instance.
     * @param request Resource handle.
     * 
     * @return Advance of the character
     */
    public abstract int getCharAdvance(
            GraphicsOperations g,
            int request);

    /**
     * @param g Graphics instance.
     * @param request Resource handle.
     * 
     * @return Height of the character
     */
    public abstract int getCharHeight(
            GraphicsOperations g,
            int request);

    /**
     * Deregister the specified object from the graphics object.
     * 
     * @param request Handle of object to remove.
     */
    public abstract void removeEntry(int request);

    /**
     * Calculates the width of a text string.
     * 
     * @param g Graphics instance.
     * @param request Requested resource.
     * @param object Text to measure.
     * @param length Length to measure.
     * 
     * @return Width of the string in pixels.
     */
    public abstract int measureText(GraphicsOperations g, int request, DataSource object,
            int length);

    /**
     * Constructs a header record for a text glyph.
     * 
     * @param header Glyph header structure to populate.
     * @param screen Render target to draw into.
     * @param request Character to reference.
     */
    public abstract void writeGlyphHeader(GlyphHeader header, OffscreenDisplay screen, int request);

    public abstract int drawText(OffscreenDisplay screen, int frames, int advance, int height, int length,
            DataSource object, int clipX, int clipY);

    public abstract int drawScaledText(OffscreenDisplay screen, int frames, int advance, int height,
                                       int length, DataSource text, int clipX, int clipY, float scaleX, float scaleY);
}
