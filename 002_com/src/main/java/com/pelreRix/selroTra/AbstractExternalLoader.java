package com.pelreRix.selroTra;

import com.pelreRix.selroTra.bosStackC.ImageDecoders;
import com.pelreRix.selroTra.selroTra.EntryTable;
import com.fenreren.graphics.GraphicsOperations;
import com.fenreren.graphics.ImageBuffer;
import com.fenreren.graphics.indirection.ExternalLoaderIndirection;
import selroTra.selroTra.DataSource;
import runtime.core.Registry;
import selroTra.selroTra.selroTra.DataTools;
import selroTra.bosStackC.IntHolder;

/**
 * Entry management goes to the shared EntryTable, so all loader instances see the same sources.
 * Header and data reads go to the indirection found in the Registry.
 */
public abstract class AbstractExternalLoader implements DisplayConstants, FlagConstants, GraphicsOperations
{
    public byte flags;

    /**
     * Initializes the image decoders.
     * 
     * @return <code>true</code> (always succeeds).
     */
    @Override
    public boolean initialize(int version)
    {
        // The version argument is not checked, and decoders are initialized on every call.
        ImageDecoders.initDecoders();

        return true;
    }

    /**
     * Clears the shared entry table.
     */
    @Override
    public void dispose()
    {
        // The table is shared, so this also drops sources added through other loaders.
        EntryTable.getShared().clear();
    }

    /**
     * Return the registered external loader indirection.
     * 
     * @return the indirection
     */
    public static ExternalLoaderIndirection getLoaderIndirection()
    {
        // Looked up again on each call rather than cached. readHeader and readData therefore use
        // whatever is registered at the time of the call.
        return (ExternalLoaderIndirection) Registry.lookup(DataTools.fromString("IExternalLoaderIndirection"));
    }

    /**
     * Delegates to the external loader indirection.
     * 
     * @param image - the {@link ImageBuffer}
     * @param file - the {@link DataSource}
     */
    @Override
    public int readHeader(ImageBuffer image, DataSource file)
    {
        return getLoaderIndirection().readHeader(image, file);
    }

    @Override
    public int readData(ImageBuffer image, DataSource file)
    {
        return getLoaderIndirection().readData(image, file);
    }

    /**
     * Adds a source to the shared entry table.
     * 
     * @param file - the source.
     */
    @Override
    public int addSource(DataSource file)
    {
        return EntryTable.getShared().add(file);
    }

    /**
     * Remove the entry at <code>index</code> from the shared entry table.
     */
    @Override
    public void removeSource(int index)
    {
        EntryTable.getShared().removeEntry(index);
    }

    /**
     * Converts the characters and loads them.
     * 
     * @param buffer - the characters to load.
     */
    @Override
    public int load(int size, char[] buffer)
    {
        // The data length passed on is buffer.length, independent of size. A null buffer throws
        // here, before the table is reached.
        return load(size, DataTools.fromChars(buffer), buffer.length);
    }

    /**
     * Loads through the shared entry table.
     * 
     * @param file - the source.
     * @param buffer - the length of the data.
     */
    @Override
    public int load(int size, DataSource file, int buffer)
    {
        // The parameter named buffer is a data length, not a buffer.
        return EntryTable.getShared().measureText(this, size, file, buffer);
    }

    /**
     * Release the entry at <code>index</code>.
     */
    @Override
    public int release(int index)
    {
        return EntryTable.getShared().getFlags(this, index);
    }
    
    /**
     * The entry methods below all pass this loader and their arguments to the shared table and
     * return its status code unchanged.
     */
    @Override
    public int loadEntry(int index, int value)
    {
        return EntryTable.getShared().getAttribute(this, index, value);
    }

    @Override
    public int readEntry(IntHolder holder, int index)
    {
        return EntryTable.getShared().getOffset(this, holder, index);
    }
    
    @Override
    public int writeEntry(IntHolder holder, int index)
    {
        return EntryTable.getShared().getLength(this, holder, index);
    }
    
    @Override
    public int openEntry(int index)
    {
        return EntryTable.getShared().getCharAdvance(this, index);
    }
    
    @Override
    public int closeEntry(int index)
    {
        return EntryTable.getShared().getCharHeight(this, index);
    }

}
