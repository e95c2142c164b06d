package com.pelreRix.selroTra;

import selroTra.selroTra.DataSource;
import selroTra.selroTra.Memory;
import selroTra.selroTra.selroTra.DataTools;

/**
 * Color representation and bit manipulation helpers.<br>
 * Colors are represented by 32 bits:
 * 24-31 alpha channel
 * 16-23 red channel
 * 08-15 green channel
 * 00-07 blue channel
 */
public class ColorUtils
{

    //
    // Constants
    //
    
    /**
     * Bit offset of the alpha (a) channel within color pixel values
     */
    public static final int ALPHA_SHIFT = 24;

    /**
     * Bit offset of the red (r) channel within color pixel values
     */
    public static final int RED_SHIFT = 16;

    /**
     * Bit offset of the green (g) channel within color pixel values
     */
    public static final int GREEN_SHIFT = 8;

    /**
     * Bit offset of the blue (b) channel within color pixel values
     */
    public static final int BLUE_SHIFT = 0;

    /**
     * Mask of one 8-bit channel
     */
    public static final int CHANNEL_MASK = 255;

    /**
     * Maximal channel value stored in a byte
     */
    public static final byte CHANNEL_MAX = (byte) -1;

    /**
     * Alpha (a) channel mask within an int color value
     */
    public static final int ALPHA_MASK = 0xFF << ColorUtils.ALPHA_SHIFT;

    /**
     * Red (r) channel mask within an int color value
     */
    public static final int RED_MASK = 0xFF << ColorUtils.RED_SHIFT;

    /**
     * Green (g) channel mask within an int color value
     */
    public static final int GREEN_MASK = 0xFF << ColorUtils.GREEN_SHIFT;

    /**
     * Blue (b) channel mask within an int color value
     */
    public static final int BLUE_MASK = 0xFF << ColorUtils.BLUE_SHIFT;

    //
    // Low level utilities
    //

    /**
     * Returns an integer from a 4-byte value, little endian when
     * <code>endianness</code> is true, big endian otherwise.
     * 
     * @param flash - the data
     * @param ptr - the index into data
     * @return the int value
     */
    public static int readInt(DataSource flash, int ptr, boolean endianness)
    {
        int u;

        if (endianness)
        {
            // The masks drop any sign-extended bits of the lower bytes. The top byte needs none
            // because its extension shifts out. For example, bytes 01 02 03 04 read as 0x04030201
            // little endian and 0x01020304 big endian.
            u = (((DataTools.readByte(flash, ptr + 0)) & 0xFF) | (((DataTools.readByte(flash, ptr + 1) << 8) & 0xFF00))
                    | (((DataTools.readByte(flash, ptr + 2) << 16) & 0xFF0000)) | ((DataTools.readByte(flash, ptr + 3) << 24)));
        }
        else
        {
            u = (((DataTools.readByte(flash, ptr + 3)) & 0xFF) | (((DataTools.readByte(flash, ptr + 2) << 8) & 0xFF00))
                    | (((DataTools.readByte(flash, ptr + 1) << 16) & 0xFF0000)) | ((DataTools.readByte(flash, ptr + 0) << 24)));
        }
        return u;
    }

    /**
     * Returns a character from a 2-byte value, little endian when
     * <code>endianness</code> is true, big endian otherwise.
     * 
     * @param flash - the data
     * @param ptr - the index into data
     * @return the character value
     */
    public static char readChar(DataSource flash, int ptr, boolean endianness)
    {
        int u;

        if (endianness)
        {
            // For example, bytes 0x34 0x12 read as 0x1234 little endian and 0x3412 big endian. The
            // mask keeps a negative high byte from setting bits above 15.
            u = (((DataTools.readByte(flash, ptr + 0)) & 0xFF) | (((DataTools.readByte(flash, ptr + 1) << 8) & 0xFF00)));
        }
        else
        {
            u = (((DataTools.readByte(flash, ptr + 1)) & 0xFF) | (((DataTools.readByte(flash, ptr + 0) << 8) & 0xFF00)));
        }
        return (char) u;
    }

    /**
     * Returns an unsigned byte value from the data.
     * 
     * @param addr the index into data
     * @return unsigned byte value
     */
    public static int readUnsignedByte(DataSource flash, int addr)
    {
        // The mask maps a negative byte into 0..255, so -1 becomes 255.
        return DataTools.readByte(flash,addr) & 0xFF;
    }

    /**
     * Returns the low byte of the value, unsigned.
     * 
     * @param ax the value
     * @return unsigned byte value
     */
    public static int toUnsignedByte(int ax)
    {
        return ax & 0xFF;
    }

    /**
     * Returns an unsigned byte value from the memory address.
     * 
     * @param addr - the memory address
     * @return the unsigned value from memory
     */
    public static int readMemoryByte(int addr)
    {
        return ((Memory.getInstance().readByte(addr)) & 0xff);
    }

    /**
     * Returns a packed red/green/blue (rgb) color referred to by the 3-bytes at
     * the memory address.
     * 
     * @param addr - the memory address
     * @return the unsigned value from memory
     */
    public static int readRgb(int addr)
    {
        // Memory order is blue, green, red: the byte at addr becomes the low byte of the result.
        // Alpha is always 0.
        int byte0 = readMemoryByte(addr);
        int byte1 = readMemoryByte(addr + 1);
        int byte2 = readMemoryByte(addr + 2);
        return ((byte2 << ColorUtils.RED_SHIFT) | (byte1 << ColorUtils.GREEN_SHIFT) | byte0);
    }

    /**
     * Stores the 3-byte pixel specified by the packed red/green/blue (rgb)
     * color.
     * 
     * @param addr - the memory address
     * @param pixelRGB - the packed pixel color
     */
    public static void writeRgb(int addr, int pixelRGB)
    {
        // This is the reverse of readRgb, writing the low byte first. The byte casts drop the
        // alpha bits.
        byte byte2 = (byte) (pixelRGB >> ColorUtils.RED_SHIFT);
        byte byte1 = (byte) (pixelRGB >> ColorUtils.GREEN_SHIFT);
        byte byte0 = (byte) pixelRGB;
        Memory.getInstance().writeByte(addr, byte0);
        Memory.getInstance().writeByte(addr + 1, byte1);
        Memory.getInstance().writeByte(addr + 2, byte2);
    }

    //
    // Utilities
    //

    /**
     * Rounds up to the Nth edge alignment.
     * 
     * @param value value to round up
     * @param wordSize power of 2 alignment value
     * @return the rounded up value
     */
    public static int alignUp(int value, int wordSize)
    {
        // Works only when wordSize is a power of two. For example, alignUp(13, 8) = 16 and
        // alignUp(16, 8) = 16. Values within wordSize-1 of Integer.MAX_VALUE overflow to negative.
        value += (wordSize - 1);
        value &= ~(wordSize - 1);
        return value;
    }

    /**
     * Rounds up to the Nth edge alignment.
     * 
     * @param value value to round up
     * @param mask power of 2 alignment mask
     * @return the rounded up value
     */
    public static int alignUpMask(int value, int mask)
    {
        // mask is the alignment minus one, so alignUpMask(13, 7) = 16.
        value += mask;
        value &= ~mask;
        return value;
    }

    /**
     * Returns 7 shifted right by half the index.
     * 
     * @param ni the index
     * @return the shifted value
     */
    public static int shiftedMask(int ni)
    {
        // ni 0-1 gives 7, 2-3 gives 3, 4-5 gives 1, and 6..63 gives 0. Java uses only the low five
        // bits of a shift count, so ni 64 gives 7 again.
        return (0x00000007 >>> (ni >> 1));
    }

    //
    // Generic flags
    //

    /**
     * Returns true if all bits of the flag are set.
     * 
     * @param flag the requested bits
     * @return true if the requested bits are set, otherwise false.
     */
    public static boolean hasFlag(byte buff, int flag)
    {
        // With flag 0 this is always true. With several bits, all of them must be set.
        return ((buff & flag) == flag);
    }

    /**
     * Sets the bits of the flag.
     * 
     * @param buff the attributes byte
     * @param flag the bits to set
     */
    public static byte setFlag(byte buff, int flag)
    {
        // The compound assignment narrows to byte, so flag bits above bit 7 are lost.
        buff |= flag;
        return buff;
    }

    /**
     * Clears the bits of the flag.
     * 
     * @param buff attributes byte
     * @param flag the bits to clear
     */
    public static byte clearFlag(byte buff, int flag)
    {
        // Likewise only the low eight bits of flag can be cleared.
        buff &= ~flag;
        return buff;
    }

    /**
     * Sets or clears the bits of the flag.
     * 
     * @param buff the attributes byte
     * @param mask the bit mask of the field
     * @param value the value to set the bitfield
     * @return the updated attributes byte
     */
    public static byte updateFlag(byte buff, int mask, boolean value)
    {
        return (value) ? (setFlag(buff, mask)) : (clearFlag(buff, mask));
    }

    /**
     * Returns the bit field at the given shift, masked.
     * 
     * @param shift the bit offset of the field
     * @param mask the mask of the field
     * @return the field value
     */
    public static byte extractBits(byte buff, int shift, int mask)
    {
        // The shift acts on the sign-extended byte. For example, buff 0x80, shift 4, mask 0xFF
        // gives (byte) 0xF8, not 0x08.
        return (byte) ((buff >> shift) & mask);
    }

    //
    // Colors
    //

    /**
     * Removes the alpha channel.
     * 
     * @param rgb the color.
     * @return color in packed RGB format.
     */
    public static int toRgb(int rgb)
    {
        // Only the top byte is cleared: 0x80123456 becomes 0x00123456.
        return (rgb & 0x00FFFFFF);
    }

    /**
     * Returns true for a maximal alpha channel.
     * 
     * @param col - the pixel
     * @return the boolean value
     */
    public static boolean isOpaque(int col)
    {
        // getAlpha returns 0..255, and the byte cast turns 255 into -1, the value isMax checks
        // for.
        return isMax((byte) getAlpha(col));
    }

    /**
     * Returns true for a minimal alpha channel.
     * 
     * @see ColorUtils#isOpaque(int)
     * @see ColorUtils#getAlpha(int)
     * @param col - the pixel
     * @return the boolean value
     */
    public static boolean isTransparent(int col)
    {
        return isMin((byte) getAlpha(col));
    }

    /**
     * Returns true for maximal values.
     * 
     * @see ColorUtils#isOpaque(int)
     * @see ColorUtils#getAlpha(int)
     * @param component - the component value
     * @return the boolean value
     */
    public static boolean isMax(byte component)
    {
        // -1 is 0xFF as a signed byte.
        return (component == -1);
    }

    /**
     * Returns true for minimal values.
     * 
     * @see ColorUtils#isTransparent(int)
     * @see ColorUtils#getAlpha(int)
     * @param component - the component value
     * @return the boolean value
     */
    public static boolean isMin(byte component)
    {
        return (component == 0);
    }

    /**
     * Mask channel from 32-bit pixel.
     * 
     * @param col - the pixel
     * @return the channel value in form 0x000000AA
     */
    public static int getAlpha(int col)
    {
        // The unsigned shift needs no mask: 0xFF000000 gives 255.
        return (col >>> ALPHA_SHIFT);
    }

    /**
     * Mask channel from 32-bit pixel but keep sign bit.
     * 
     * @param col - the pixel
     * @return the sign-extended channel value
     */
    public static int getSignedAlpha(int col)
    {
        // Here 0xFF000000 gives -1, and any alpha of 0x80 or more gives a negative value.
        return (col >> ALPHA_SHIFT);
    }

    /**
     * Mask channel from 32-bit pixel.
     * 
     * @param col - the pixel
     * @return the channel value in form 0x000000RR
     */
    public static int getRed(int col)
    {
        // The shift is arithmetic, so the mask is needed to drop the higher channels and the sign.
        return ((col >> RED_SHIFT) & 0xFF);
    }

    /**
     * Mask channel from 32-bit pixel.
     * 
     * @param col - the pixel
     * @return the channel value in form 0x000000GG
     */
    public static int getGreen(int col)
    {
        return ((col >> GREEN_SHIFT) & 0xFF);
    }

    /**
     * Mask channel from 32-bit pixel.
     * 
     * @param col - the pixel
     * @return the channel value in form 0x000000BB
     */
    public static int getBlue(int col)
    {
        return (col >> BLUE_SHIFT & 0xFF);
    }

    /**
     * Pack channels into 32-bit pixel.
     * 
     * @param red - the red channel
     * @param green - the green channel
     * @param blue - the blue channel
     * @return the pixel in form 0x00RRGGBB
     */
    public static int packRgb(int red, int green, int blue)
    {
        // Channels are not masked, so values above 255 or below 0 spill into neighbouring
        // channels. For example, red 256 sets bit 24, an alpha bit.
        return ((red << RED_SHIFT) | (green << GREEN_SHIFT) | (blue << BLUE_SHIFT));
    }

    /**
     * Pack channels into 32-bit pixel.
     * 
     * @param alpha - the alpha channel
     * @param red - the red channel
     * @param green - the green channel
     * @param blue - the blue channel
     * @return the pixel in form 0xAARRGGBB
     */
    public static int packArgb(int alpha, int red, int green, int blue)
    {
        return withAlpha(alpha, packRgb(red, green, blue));
    }

    /**
     * Pack channels into 32-bit pixel.
     * 
     * @param alpha - the alpha channel
     * @param rgb - the red, green and blue channels
     * @return the pixel in form 0xAARRGGBB
     */
    public static int withAlpha(int alpha, int rgb)
    {
        // Any bits already in the top byte of rgb are or'ed with the new alpha. An alpha above 255
        // loses its high bits to the shift.
        return ((alpha << ALPHA_SHIFT) | rgb);
    }

    /**
     * Pack opaque channels into 32-bit pixel.
     * 
     * @param red - the red channel
     * @param green - the green channel
     * @param blue - the blue channel
     * @return the pixel in form 0xFFRRGGBB
     */
    public static int packOpaqueRgb(int red, int green, int blue)
    {
        return (ALPHA_MASK | packRgb(red, green, blue));
    }

    /**
     * Add MAX alpha to 24-bit pixel.
     * 
     * @param rgb - the red, green and blue channels
     * @return the pixel in form 0xFFRRGGBB
     */
    public static int opaque(int rgb)
    {
        return (ALPHA_MASK | rgb);
    }

    /**
     * Returns false for formats 1, 2, 5 and 7, true otherwise.
     * 
     * @param format
     * @return true/false
     */
    public static boolean isExtendedFormat(int format)
    {
        boolean result;
        // Any value not listed, negative ones included, counts as extended.
        switch (format)
        {
        case 1:
        case 2:
        case 5:
        case 7:
            result = false;
            break;
        default:
            result = true;
            break;
        }
        return result;
    }
}
