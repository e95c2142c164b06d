/*
 * Decodes an uncompressed one-bit BMP into a newly allocated offscreen image. isBitmap checks the
 * header, then decode reads width, height and the pixel data offset, checks that the rows fit
 * inside the input, allocates the image and writes every pixel through the backend's image struct.
 * Set bits become -1 and clear bits become opaque 0xFF000000.
 */
package com.fenreren.graphics.image.decoder;

import platform.data.ByteSource;
import platform.data.ImageStruct;
import platform.data.util.BitUtils;

import com.pelreRix.selroTra.PixelUtils;
import com.pelreRix.selroTra.bosStackF.GraphicsBackend;
import com.fenreren.graphics.offscreen.ImageLoader;

public class BitmapDecoder extends ImageLoader {
	
	/** Minimum image size as a number of bytes. */
	private static final int HEADER_SIZE = 34;
	
	@Override
	public boolean isBitmap(ByteSource image, int size) {
        // Needs the 'BM' signature, a bit count of 1 in bytes 28 and 29 and zeros in bytes 30 to
        // 33. The size test comes first, so short inputs are rejected before any byte is read.
        return
			(size >= HEADER_SIZE) &&
			(BitUtils.readByte(image, 0) == 'B') && (BitUtils.readByte(image, 1) == 'M') &&
			(BitUtils.readByte(image, 28) == 1) &&
			(BitUtils.readByte(image, 29) == 0) &&
			(BitUtils.readByte(image, 30) == 0) &&
			(BitUtils.readByte(image, 31) == 0) &&
			(BitUtils.readByte(image, 32) == 0) &&
			(BitUtils.readByte(image, 33) == 0);
	}

	@Override
	public int getFormatId() {
        return 15;
	}

	private int readWidth(ByteSource image, int size) {
        return PixelUtils.readInt(image, 18, true);		
	}

	private int readHeight(ByteSource image, int size) {
        return PixelUtils.readInt(image, 22, true);		
	}

	private boolean hasPixelData(int pixelOffset, int width, int height, int size) {
		// With a non-positive dimension the decode loops read no words, so there is nothing to
		// bound.
		if (width <= 0 || height <= 0) {
			return true;
		}
		// Rows are padded to whole 32-bit words, e.g. width 33 gives (33 + 31) / 32 = 2 words = 8
		// bytes; long math keeps rowBytes * height from overflowing int.
		long rowBytes = (((long) width + 31) / 32) * 4;
		return pixelOffset + rowBytes * height <= size;
	}
	
	@Override
    public int decode(ByteSource bitmap, int size, int offscreen) {
        int width = readWidth(bitmap, size);
        int height = readHeight(bitmap, size);
        // Offset of the pixel data, from the file header.
        int pixelOffset = PixelUtils.readInt(bitmap, 10, true);
        // Returns -1 when the pixel rows would run past size.
        if (!hasPixelData(pixelOffset, width, height, size))
        	return -1;
        int index = allocate(width, height, offscreen);
		
		// A negative allocate result is passed straight back to the caller.
		if (index < 0)
			return index;
		
		// Index of the last column; each row's word loop runs until x reaches it.
		int lastLimit = width - 1;
		
		GraphicsBackend backend = getBackend();
		ImageStruct struct = backend.imageUtilsGetStruct();
		backend.imageUtilsPrepareSet(struct, getImage(index).pixels);
		
        // Rows are stored bottom-up, so the first row read fills y = height - 1.
        for (int y = height; --y >= 0; ) {
			
            int x = -1;
			int  n = width;
			
            while (x < lastLimit) {
                int word = PixelUtils.readInt(bitmap, pixelOffset, false);
                n -= 32;
				// For the last word of a row, only its remaining high-order bits hold pixels
				int firstBit = (n < 0)?(-n):(0);
                for (int i = 32; --i >= firstBit; ) {
                    // Bit 31 is the leftmost pixel of each word.
                    if ((word >>> i & 1) != 0) {
						x++;
                        backend.imageUtilsSet(struct, (-1), x, y);
                    } else {
						x++;
                        backend.imageUtilsSet(struct, 0xFF000000, x, y);
                    }
                }
                pixelOffset += 4; // next 32-bit word
            }
        }

        // The image manager is told about the new pixels before the index is returned.
        getImageManager().update(index);
		return index;
	}
}
