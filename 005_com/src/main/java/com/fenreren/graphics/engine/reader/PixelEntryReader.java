package com.fenreren.graphics.engine.reader;

import com.fenreren.simulator.image.OffscreenManager;
import com.fenreren.bosStackC.selroTra.core.PixelBuffer;
import com.fenreren.bosStackC.selroTra.core.PixelReader;
import com.fenreren.bosStackC.selroTra.core.Rasterizer;
import com.fenreren.microbsp.microui.Tools;

import ej.duik.Display;

/**
 * Base for readers of color table indexed pixels.
 * The color table is stored in the image data after its header.
 */
public abstract class PixelEntryReader extends Reader implements PixelReader {

    /**
     * Header offset of the entry format byte.
     */
    public static final int FORMAT_OFFSET = 6;
    
    /**
     * Header offset of the entry count byte.
     */
    public static final int COUNT_OFFSET = 7;

    /**
     * The number of bits needed to store a single entry in the color table.
     */
    private int bitsPerEntry;

    /**
     * Constructor.
     * @param display display handler
     * @param depth pixel depth
     */
    public PixelEntryReader(Display display, int depth) {
        super(display, depth);
    }
    
    @Override
    protected void readInto(byte[] data, boolean bigEndian, int nbWords) {
        Rasterizer.decodeInto(data, bigEndian, this, pixelFormat, nbWords);
    }

    @Override
    public void readHeader(PixelBuffer pixel) {
        // Header bytes are read at fixed positions of data, not from the buffer's current
        // position. Format byte 2 selects 32-bit entries; any other value selects 24-bit.
        this.bitsPerEntry = (Tools.getU8(pixel.data, FORMAT_OFFSET) == 2) ? 32 : 24;
        // The count byte holds entries minus one. Count 15 gives 16 entries, skipping 64 bytes at
        // 32 bits or 48 at 24 bits.
        pixel.skip((Tools.getU8(pixel.data, COUNT_OFFSET) + 1) * this.bitsPerEntry / 8);
    }
    
    @Override
    public int readEntry(PixelBuffer pixel) {
        // Until readHeader runs, bitsPerEntry is 0, so entries are read as 24-bit.
        int index = readNibble(pixel);
        int rgb;
        if (this.bitsPerEntry == 32) {
            rgb = Tools.get32(pixel.data, OffscreenManager.getDataOffset() + (index * 4), pixel.bigEndian);
        } else {
            // A 24-bit entry carries no alpha, so it is forced fully opaque.
            rgb = 0xFF000000 | Tools.get24(pixel.data, OffscreenManager.getDataOffset() + (index * 3), pixel.bigEndian);
        }
        return rgb;
    }
    
}
