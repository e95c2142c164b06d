/*
 * Packs and unpacks 16-, 24- and 32-bit integers in byte arrays, with the byte order chosen by a
 * bigEndian flag on each call. It also tests the alpha byte of 0xAARRGGBB colors. Offsets must
 * leave room for every byte read or written.
 */
package com.fenreren.microbsp.microui;

public class Tools {
	/**
	 * Alpha channel full opaque value
	 */
	public final static byte ALPHA_MAX = (byte) 0xFF;
	public final static int ALPHA_SHIFT = 24;
	public final static int ALPHA_MASK = 0xFF000000;
	/**
	 * ALPHA_MAX is the byte -1, which widens to int -1 before the shift, so this equals
	 * 0xFF000000, the same bits as ALPHA_MASK.
	 */
	public final static int ALPHA_FULLY_OPAQUE = (ALPHA_MAX << 24);
	public final static int ALPHA_FULLY_TRANSPARENT = 0;

	
	/**
	 * raw memory enhancements: integers
	 */
	public static int get32(byte[] src, int srcOffset, boolean bigEndian) {
		int result = 0;
		if (bigEndian) {
			// Bytes widen with sign extension, so each lower byte is masked after shifting; the
			// top byte's extension bits shift out. Bytes 12 34 56 78 give 0x12345678 here and
			// 0x78563412 in the little-endian branch.
			result  = (src[srcOffset])		<< 24
					| (src[srcOffset + 1])	<< 16 & (0x00FF0000)
					| (src[srcOffset + 2])	<<  8 & (0x0000FF00)
					|  src[srcOffset + 3]		  & (0x000000FF);
		} else {
			result  = (src[srcOffset + 3])	<< 24
					| (src[srcOffset + 2])	<< 16 & (0x00FF0000)
					| (src[srcOffset + 1])	<<  8 & (0x0000FF00)
					|  src[srcOffset]		      & (0x000000FF);
		} 
		return result;
	}
	public static int get24(byte[] src, int srcOffset, boolean bigEndian) {
		int result = 0;
		if (bigEndian) {
			// Only three bytes are read, so bits 24 to 31 stay zero: bytes FF 00 01 give
			// 0x00FF0001.
			result |= (src[srcOffset]) << 16 & (0x00FF0000)
					| (src[srcOffset + 1]) <<  8 & (0x0000FF00)
					|  src[srcOffset + 2]		 & (0x000000FF);
		} else {
			result |= (src[srcOffset + 2]) << 16 & (0x00FF0000)
					| (src[srcOffset + 1]) <<  8 & (0x0000FF00)
					|  src[srcOffset]	         & (0x000000FF);
		}
		return result;
	}
    public static void set32(byte[] dst, int val, int dstOffset, boolean bigEndian) {
        if (bigEndian) {
            dst[dstOffset + 0] = (byte)(val >>> 24);
            dst[dstOffset + 1] = (byte)(val >>> 16);
            dst[dstOffset + 2] = (byte)(val >>> 8);
            dst[dstOffset + 3] = (byte)(val);
        } else {
            dst[dstOffset + 3] = (byte)(val >>> 24);
            dst[dstOffset + 2] = (byte)(val >>> 16);
            dst[dstOffset + 1] = (byte)(val >>> 8);
            dst[dstOffset + 0] = (byte)(val);
        } 
    }

	/**
	 * raw memory enhancements: short
	 */
	public static char get16(byte[] src, int srcOffset, boolean bigEndian) {
		char ch;
		if (bigEndian) {
			// The char result is unsigned, so bytes FF 01 give 0xFF01, never a negative value.
			ch = (char) ((src[srcOffset]) << 8 & (0xFF00)
					   | (src[srcOffset + 1]) 	   & (0x00FF));
		} else {
			ch = (char) ((src[srcOffset + 1]) << 8 & (0xFF00)
					   | (src[srcOffset]) 	       & (0x00FF));
		}
		return ch;
	}
	public static void set16(byte[] dst, char val, int dstOffset, boolean bigEndian) {
		if (bigEndian) {
			dst[dstOffset]      = (byte)(val>>>8);
			dst[dstOffset + 1]  = (byte)val;
		} else {
			dst[dstOffset + 1]  = (byte)(val>>>8);
			dst[dstOffset]      = (byte)val;
		}
	}

	/** Get unsigned byte value from array. */
	public static int getU8(byte[] src, int srcOffset) {
		// The mask undoes sign extension, turning byte -1 into 255.
		return 0xFF & (int) src[srcOffset];
	}


	/**
	 * Test on Alpha channel
	 */
	public static boolean isFullyOpaque(int argb) {
		return isFullyOpaque(getAlpha(argb));
	}
	public static boolean isFullyTransparent(int argb) {
		return isFullyTransparent(getAlpha(argb));
	}
	public static boolean isFullyOpaque(byte a) {
		return a == ALPHA_MAX;
	}
	public static boolean isFullyTransparent(byte a) {
		return a == ALPHA_FULLY_TRANSPARENT;
	}


	/**
	 * Color format 0xAARRGGBB info extraction
	 */
	public static byte getAlpha(int argb) {
		// Bits 24 to 31 become the byte. So 0xFF123456 gives -1, which matches ALPHA_MAX, and
		// 0x00123456 gives 0, fully transparent.
		return (byte) (argb >> ALPHA_SHIFT);
	}
	public static int getRGB(int argb) {
		return argb & 0x00FFFFFF;
	}

	
}
