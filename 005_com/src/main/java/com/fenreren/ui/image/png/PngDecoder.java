package com.fenreren.ui.image.png;

import selroTra.selroTra.DataSource;
import selroTra.selroTra.Memory;
import selroTra.selroTra.RasterBuffer;
import runtime.core.Registry;
import selroTra.selroTra.selroTra.DataTools;

import com.pelreRix.selroTra.ColorUtils;
import com.pelreRix.selroTra.bosStackD.DisplayDriver;
import com.fenreren.util.Checksum;
import com.fenreren.display.image.AbstractRenderer;
import com.fenreren.compress.zlib.ZlibInflater;

/**
 * Base decoder for the PNG image format.
 * 
 * <h3>PNG format structure</h3>
 * A PNG file has in general the following structure:
 * <ul>
 * <li>An 8 bytes PNG signature in the format {@code 89 50 4E 47 0D 0A 1A 0A}.</li>
 * <li>An IHDR chunk, which contains basic information about the image: size,
 * bit depth and color type.</li>
 * <li>An optional PLTE chunk, which contains the color palette for the
 * {@link #COLOR_TYPE_PALETTE palette color type}.</li>
 * <li>An optional TRNS chunk, which contains info about the transparency.</li>
 * <li>One or several IDAT chunks that contain the compressed image data.</li>
 * <li>An IEND chunk, which indicates the end of the image.</li>
 * <li>More optional chunks of various types (ancillary chunks).</li>
 * </ul>
 * The IDAT chunks contain the compressed data of <i>scanlines</i>. The data of
 * a scanline always begin with a filter byte, which is used to calculate the
 * actual pixel data from the decompressed data.<br>
 * There are two types of images: interlaced and non-interlaced.
 * <ul>
 * <li>Non-interlaced images contain the whole data of a line in a single
 * scanline.</li>
 * <li>Interlaced images are stored in seven passes (Adam7), each pass made of
 * its own scanlines, which are unfiltered separately.</li>
 * </ul>
 * 
 */
public abstract class PngDecoder extends AbstractRenderer {
	
	/** The signature of a PNG file: 89 50 4E 47 0D 0A 1A 0A. */
	public static final long SIGNATURE = 0x89504e470d0a1a0aL;
	
	/** Header for an IHDR chunk: 'I', 'H', 'D', 'R'. */
	public static final int IHDR = 0x49484452; // "IHDR"
	/** Header for an PLTE chunk: 'P', 'L', 'T', 'E'. */
	public static final int PLTE = 0x504c5445; // "PLTE"
	/** Header for an TRNS chunk: 't', 'R', 'N', 'S'. */
	public static final int TRNS = 0x74524e53; // "tRNS"
	/** Header for an IDAT chunk: 'I', 'D', 'A', 'T'. */
	public static final int IDAT = 0x49444154; // "IDAT"
	/** Header for an IEND chunk: 'I', 'E', 'N', 'D'. */
	public static final int IEND = 0x49454e44; // "IEND"
	
	/** Color type of gray-scale images. */
	public static final int COLOR_TYPE_GRAY       = 0;
	/** Color type of RGB images. */
	public static final int COLOR_TYPE_RGB        = 2;
	/** Color type of palette-based images. */
	public static final int COLOR_TYPE_PALETTE    = 3;
	/** Color type of gray-scale images with transparency. */
	public static final int COLOR_TYPE_GRAY_ALPHA = 4;
	/** Color type of RGB images with transparency. */
	public static final int COLOR_TYPE_RGBA       = 6;
	
	/** The length of the IHDR chunk, in bytes. */
	public static final int IHDR_LENGTH = 13;
	
	/**
	 * If this bit is set in the color type, the image has an alpha channel.
	 */
	public static final int BIT_ALPHA = 0x4;
	
	/** No filtering. */
	public static final int FILTER_NONE = 0;
	/** Each byte is the sum of the byte on the left. */
	public static final int FILTER_SUB = 1;
	/**
	 * Each byte is the sum of the byte at the same position on the line above.
	 */
	public static final int FILTER_UP = 2;
	/** Each byte is the average of the bytes on the left and on the line above. */
	public static final int FILTER_AVERAGE = 3;
	/**
	 * Each byte is the sum of either the byte to the left, the above or the
	 * upper left byte, depending of which is nearest to the value obtained when
	 * using a linear formula of these three values.
	 */
	public static final int FILTER_PAETH = 4;
	
	/** Non interlaced images. */
	public static final int INTERLACE_NONE = 0;
	/** Adam7 interlaced images. */
	public static final int INTERLACE_ADAM7 = 1;
	
	/** Bit depth of 8 bits per sample. */
	public static final int BIT_DEPTH_8 = 8;

	static
	{
		// The Adam7 pass tables that the getters below look up.
		Registry.register(DataTools.toSymbol("ADAM7_STARTING_ROW"), new int[] { 0, 0, 4, 0, 2, 0, 1 });
		Registry.register(DataTools.toSymbol("ADAM7_STARTING_COL"), new int[] { 0, 4, 0, 2, 0, 1, 0 });
		Registry.register(DataTools.toSymbol("ADAM7_ROW_INCREMENT"), new int[] { 8, 8, 8, 4, 4, 2, 2 });
		Registry.register(DataTools.toSymbol("ADAM7_COL_INCREMENT"), new int[] { 8, 8, 4, 4, 2, 2, 1 });
	}
	
	/**
	 * Constructs a decoder for plain PNG images.
	 */
	public PngDecoder()
	{
		super();
	}

	public int width;
	public int height;

	// Header info read from the PNG file
	protected int bitDepth;
	protected int colorType;
	private int compressionMethod;
	private int filterMethod;
	private int[] adam7Buffer;
	private int paletteOffset;
	private int paletteSize;
	/** Key value for transparency. */
	private long transparentKey;
	/** True if a transparency chunk has been read. */
	private boolean hasTransparentKey;
	private boolean needsProcessing;

	@Override
	public boolean open()
	{
		return true;
	}

	@Override
	public boolean matchesHeader(DataSource context, int length)
	{
		return isValidFor(context, length);
	}

	public boolean isValidFor(DataSource context, int sfSize)
	{
		// check for PNG format signature
		if (sfSize < 33)
			return false;

		long sig = ((long)DataTools.readByte(context, 0) << 56)
				| ((DataTools.readByte(context, 1) & 0xffL) << 48)
				| ((DataTools.readByte(context, 2) & 0xffL) << 40)
				| ((DataTools.readByte(context, 3) & 0xffL) << 32)
				| ((DataTools.readByte(context, 4) & 0xffL) << 24)
				| ((DataTools.readByte(context, 5) & 0xffL) << 16)
				| ((DataTools.readByte(context, 6) & 0xffL) << 8)
				| (DataTools.readByte(context, 7) & 0xffL);

		if (sig == SIGNATURE)
		{
			// read width/height from the first IHDR chunk
			width = readInt(context, 16);
			height = readInt(context, 20);
			return true;
		}
		return false;
	}

	@Override
	public int getDepth()
	{
		return 2;
	}

	@Override
	public int getWidth(DataSource context, int length)
	{
		return width;
	}

	@Override
	public int getHeight(DataSource context, int length)
	{
		return height;
	}

	@Override
	public boolean isCompressed(DataSource context, int length)
	{
		return true;
	}

	/**
	 * Decodes the PNG data (of the given length) into the offscreen slot that the caller has
	 * opened at the image's size; a code other than 0 makes the caller close it.
	 */
	@Override
	public int decode(DataSource context, int length, int e)
	{
		needsProcessing = true;

		RasterBuffer imgS = createReader(e);
		return readChunks(imgS, context, 8, length - 8, e);
	}

	protected DisplayDriver getDriver()
	{
		return getState();
	}

	/**
	 * Prepares the driver access through which the pixels are drawn into the offscreen slot.
	 */
	public abstract RasterBuffer createReader(int slot);

	/**
	 * Puts a pixel in an image. It also updates the processing flag through
	 * {@link ColorUtils#isOpaque(int)}.
	 * 
	 * @param imgS
	 *            image structure managed by the renderer
	 * @param renderer
	 *            the renderer
	 * @param color
	 *            color of the pixel to put in the image
	 * @param x
	 *            horizontal coordinate of the pixel
	 * @param y
	 *            vertical coordinate of the pixel
	 */
	public void putPixel(RasterBuffer imgS, DisplayDriver renderer, int color,
			int x, int y)
	{
		if (needsProcessing)
		{
			needsProcessing = ColorUtils.isOpaque(color);
		}
		renderer.randomDrawPixel(imgS, x, y, color);
	}
	
	/**
	 * Reads the interlace method: the byte at offset 28 of the PNG data (the
	 * last field of the IHDR chunk).
	 * 
	 * @param context
	 *            a byte array of image data.
	 * @return the byte at offset 28.
	 */
	protected int getInterlaceMethod(DataSource context)
	{
		return DataTools.readByte(context, 28);
	}
	
	/**
	 * Reverses the SUB filter on a range of bytes: each byte after the first
	 * {@code i} bytes gets the byte {@code i} positions before it added.
	 * 
	 * @param i
	 *            number of bytes per pixel
	 * @param sf
	 *            the data
	 * @param aim
	 *            index in the data of the first byte of the range
	 * @param len
	 *            length of the range
	 */
	protected void filterSub(int i, DataSource sf, int aim, int len)
	{
		int ite = len + aim;
		int pos = aim + i;
		int addr = sf.getAddress() + pos;
		while (pos < ite)
		{
			// adds the value of the byte on the left to the filtered byte
			Memory.getInstance().writeByte(addr, (byte)((Memory.getInstance().readByte(addr) & 0xff)
					+ (Memory.getInstance().readByte(addr - i) & 0xff)));
			pos++;
			addr++;
		}
	}
	
	/**
	 * Adds to each byte of a range the byte {@code bpp} positions before it.
	 * 
	 * @param bpp
	 *            distance to the added byte
	 * @param sf
	 *            the data
	 * @param aim
	 *            index in the data of the first byte of the range
	 * @param len
	 *            length of the range
	 */
	protected void filterUp(int bpp, DataSource sf, int aim, int len)
	{
		int ite = aim + len;
		int addr = sf.getAddress() + aim;
		while (aim < ite)
		{
			// adds the value of the byte bpp positions before to the
			// filtered byte on the current position
			Memory.getInstance().writeByte(addr, (byte)((Memory.getInstance().readByte(addr) & 0xff)
					+ (Memory.getInstance().readByte(addr - bpp) & 0xff)));
			aim++;
			addr++;
		}
	}
	
	/**
	 * Reverses the AVERAGE filter on a scanline. The first {@code i} bytes get
	 * half of the byte above added; the next ones get the average of the byte
	 * on the left and the byte above added. The sums are truncated to a byte.
	 * 
	 * @param i
	 *            number of bytes per pixel
	 * @param progressiveLength
	 *            distance to the byte above
	 * @param sf
	 *            the data
	 * @param aim
	 *            index in the data of the first byte to unfilter
	 * @param len
	 *            length of the line to unfilter
	 */
	protected void filterAverage(int i, int progressiveLength, DataSource sf,
			int aim, int len)
	{
		int ite = len + aim;
		int n = i;
		int addr = sf.getAddress() + aim;
		while (--n >= 0)
		{
			// adds half of the byte above to the filtered byte
			Memory.getInstance().writeByte(addr, (byte)((Memory.getInstance().readByte(addr) & 0xff)
					+ ((Memory.getInstance().readByte(addr - progressiveLength) & 0xff) >> 1)));
			aim++;
			addr++;
		}

		while (aim < ite)
		{
			// adds the average of the byte on the left and of the byte above
			// to the filtered byte
			Memory.getInstance().writeByte(addr, (byte)((Memory.getInstance().readByte(addr) & 0xff)
					+ (((Memory.getInstance().readByte(addr - i) & 0xff)
							+ (Memory.getInstance().readByte(addr - progressiveLength) & 0xff) >> 1))));
			aim++;
			addr++;
		}
	}
	
	/**
	 * Reverses the AVERAGE filter on a scanline without a line above: each byte
	 * after the first {@code bpp} bytes gets half of the byte on the left added.
	 * 
	 * @param bpp
	 *            number of bytes per pixel
	 * @param sf
	 *            the data
	 * @param aim
	 *            index in the data of the first byte to unfilter
	 * @param len
	 *            length of the line to unfilter
	 */
	protected void filterAverageFirstRow(int bpp, DataSource sf, int aim, int len)
	{
		int ite = len + aim;
		int pos = aim + bpp;
		int addr = sf.getAddress() + pos;
		while (pos < ite)
		{
			// adds half of the byte at the left to the filtered byte
			Memory.getInstance().writeByte(addr, (byte)((Memory.getInstance().readByte(addr) & 0xff)
					+ ((Memory.getInstance().readByte(addr - bpp) & 0xff) >> 1)));
			pos++;
			addr++;
		}
	}
	
	/**
	 * Reverses the PAETH filter on a scanline. The byte added to each filtered
	 * byte is chosen among the byte on the left, the byte above and the upper
	 * left byte (0 for the first {@code bpp} bytes where there is no left
	 * byte), regarding which one is the closest to the value of:<br>
	 * {@code   p = left + above - upper left}
	 * <p>
	 * The sums are truncated to a byte.
	 * 
	 * @param bpp
	 *            number of bytes per pixel
	 * @param stride
	 *            distance to the byte above
	 * @param sf
	 *            the data
	 * @param aim
	 *            index in the data of the first byte to unfilter
	 * @param len
	 *            length of the line to unfilter
	 */
	protected void filterPaeth(int bpp, int stride, DataSource sf, int aim,
			int len)
	{
		int ite = aim + len;
		int i = bpp;
		int addr = sf.getAddress() + aim;
		while (--i >= 0)
		{
			// only the byte above is known for the first pixel
			Memory.getInstance().writeByte(addr, (byte)((Memory.getInstance().readByte(addr) & 0xff)
					+ paethPredictor(0, Memory.getInstance().readByte(addr - stride) & 0xff, 0)));
			aim++;
			addr++;
		}
		while (aim < ite)
		{
			// uses the byte on the left, the byte above and the upper left
			// byte
			Memory.getInstance().writeByte(addr, (byte)((Memory.getInstance().readByte(addr) & 0xff)
					+ (paethPredictor(Memory.getInstance().readByte(addr - bpp) & 0xff,
							Memory.getInstance().readByte(addr - stride) & 0xff,
							Memory.getInstance().readByte(addr - stride - bpp) & 0xff))));
			aim++;
			addr++;
		}
	}
	
	/**
	 * Reverses the PAETH filter on a scanline without a line above: each byte
	 * after the first {@code bpp} bytes is predicted from the byte on the left
	 * only.
	 * 
	 * @param bpp
	 *            number of bytes per pixel
	 * @param sf
	 *            the data
	 * @param aim
	 *            index in the data of the first byte to unfilter
	 * @param len
	 *            length of the line to unfilter
	 */
	protected void filterPaethFirstRow(int bpp, DataSource sf, int aim, int len)
	{
		int ite = len + aim;
		int pos = aim + bpp;
		int addr = sf.getAddress() + pos;
		while (pos < ite)
		{
			// only the byte on the left is known
			Memory.getInstance().writeByte(addr, (byte)((Memory.getInstance().readByte(addr) & 0xff)
					+ (paethPredictor(Memory.getInstance().readByte(addr - bpp) & 0xff, 0, 0))));
			pos++;
			addr++;
		}
	}

	protected int getChannelCount()
	{
		switch (colorType)
		{
		case COLOR_TYPE_PALETTE:
		case COLOR_TYPE_GRAY:
			return 1;
		case COLOR_TYPE_GRAY_ALPHA:
			return 2;
		case COLOR_TYPE_RGB:
			return 3;
		case COLOR_TYPE_RGBA:
			return 4;
		}
		return 0;
	}
	
	protected long readColorSample(DataSource context, int offset)
	{
		if (bitDepth == 16)
		{
			long ret = ((DataTools.readByte(context, offset) & 0xffL) << 40)
					| ((DataTools.readByte(context, offset + 1) & 0xffL) << 32)
					| ((DataTools.readByte(context, offset + 2) & 0xffL) << 24)
					| ((DataTools.readByte(context, offset + 3) & 0xffL) << 16)
					| ((DataTools.readByte(context, offset + 4) & 0xffL) << 8)
					| (DataTools.readByte(context, offset + 5) & 0xffL);
			if ((colorType & PngDecoder.BIT_ALPHA) == PngDecoder.BIT_ALPHA)
			{
				ret |= ((DataTools.readByte(context, offset + 6) & 0xffL) << 56)
						| ((DataTools.readByte(context, offset + 7) & 0xffL) << 48);
			}
			return ret;
		}
		else
		{
			long ret = ((DataTools.readByte(context, offset) & 0xff) << 16)
					| ((DataTools.readByte(context, offset + 1) & 0xff) << 8)
					| (DataTools.readByte(context, offset + 2) & 0xff);
			if ((colorType & PngDecoder.BIT_ALPHA) == PngDecoder.BIT_ALPHA)
			{
				ret |= (DataTools.readByte(context, offset + 3) & 0xff) << 24;
			}
			return ret;
		}
	}
	
	protected int readGrayAlphaSample(DataSource context, int offset)
	{
		if (bitDepth == 16)
		{
			int ret = ((DataTools.readByte( context, offset) & 0xff)  << 8)
					| (DataTools.readByte( context, offset + 1) & 0xff);
			if ((colorType & PngDecoder.BIT_ALPHA) == PngDecoder.BIT_ALPHA)
			{
				ret |= ((DataTools.readByte( context, offset + 2) & 0xff) << 24)
						| ((DataTools.readByte( context, offset + 3) & 0xff) << 16);
			}
			return ret;
		}
		else
		{
			int ret = (DataTools.readByte( context, offset) & 0xff);
			if ((colorType & PngDecoder.BIT_ALPHA) == PngDecoder.BIT_ALPHA)
			{
				ret |= (DataTools.readByte( context, offset + 1) & 0xff) << 8;
			}
			return ret;
		}
	}
	
	protected int paletteToPixel(int index)
	{
		return Memory.getInstance().readInt(paletteOffset + index * 4);
	}
	
	protected int toPixel(long sample)
	{
		int c;
		int subBitDepth = bitDepth;
		if (subBitDepth == 16)
		{
			c = ((int)((sample >>> 48) & 0xffff) * 0xff / 0xffff << 24)
					| ((int)((sample >>> 32) & 0xffff) * 0xff / 0xffff << 16)
					| ((int)((sample >>> 16) & 0xffff) * 0xff / 0xffff << 8)
					| ((int)(sample & 0xffff) * 0xff / 0xffff);
		}
		else
		{
			c = (int)sample;
		}
		int alpha = (c >> 24) & 0xff;
		if (hasTransparentKey && sample == transparentKey)
		{
			// transparent color
			alpha = 0;
		}
		else if ((colorType & BIT_ALPHA) == BIT_ALPHA)
		{
			// normalize alpha
			alpha = alpha * 0xff / ((1 << subBitDepth) - 1);
		}
		else
		{
			alpha = 0xff;
		}
		return (alpha << 24) | (c);
	}
	
	protected int grayToPixel(int sample)
	{
		int alpha;
		int v;
		int subBitDepth = bitDepth;
		if (subBitDepth == 16)
		{
			alpha = (sample >> 16) & 0xffff;
			v = (sample & 0xffff);
		}
		else
		{
			alpha = (sample >> 8) & 0xff;
			v = (sample & 0xff);
		}

		if (hasTransparentKey && sample == transparentKey)
		{
			// transparent color
			alpha = 0;
		}
		else if ((colorType & BIT_ALPHA) == BIT_ALPHA)
		{
			// normalize alpha
			alpha = alpha * 0xff / ((1 << subBitDepth) - 1);
		}
		else
		{
			alpha = 0xff;
		}
		v = v * 0xff / ((1 << subBitDepth) - 1);
		return (alpha << 24) | (v << 16) | (v << 8) | (v);
	}
	
	/**
	 * ADAM7 algorithm (the row increment for each pass).
	 * 
	 * @return the ADAM7 row increments
	 */
	protected int[] getPassRowIncrements()
	{
		return (int[]) Registry.lookup(DataTools.toSymbol("ADAM7_ROW_INCREMENT"));
	}

	/**
	 * ADAM7 algorithm (the column increment for each pass).
	 * 
	 * @return the ADAM7 column increments
	 */
	protected int[] getPassColumnIncrements()
	{
		return (int[]) Registry.lookup(DataTools.toSymbol("ADAM7_COL_INCREMENT"));
	}

	/**
	 * ADAM7 algorithm (the starting row for each pass).
	 * 
	 * @return the ADAM7 starting rows
	 */
	protected int[] getPassStartRows()
	{
		return (int[]) Registry.lookup(DataTools.toSymbol("ADAM7_STARTING_ROW"));
	}
	
	/**
	 * ADAM7 algorithm (the starting column for each pass).
	 * 
	 * @return the ADAM7 starting columns
	 */
	protected int[] getPassStartColumns()
	{
		return (int[]) Registry.lookup(DataTools.toSymbol("ADAM7_STARTING_COL"));
	}

	/**
	 * Decodes the uncompressed data and puts the pixels in the image.
	 * 
	 * @param context
	 *            the uncompressed data of the PNG file.
	 * @param totalLength
	 *            the total number of bytes of the uncompressed data.
	 * @param e
	 *            the index of the entry of the image.
	 * @param imgS
	 *            the driver access that createReader prepared
	 */
	public abstract void drawPixels(DataSource context, int totalLength, int e, RasterBuffer imgS);
	
	/**
	 * Checks that the uncompressed data match the image information, and
	 * reverses the line filters in place.
	 * 
	 * @param context
	 *            the uncompressed data of the PNG image which is going to be
	 *            decoded.
	 * @param totalLength
	 *            the total length (in bytes) of the uncompressed data of the
	 *            image.
	 * @return {@code true} if the uncompressed data can be decoded,
	 *         {@code false} otherwise.
	 */
	public abstract boolean decodeBits(DataSource context, int totalLength);
	
	/**
	 * Returns the expected size of unfiltered data.
	 * 
	 * @return the expected size of unfiltered data.
	 */
	public abstract int getByteSize();
	
	/**
	 * Checks the consistency of the parameters contained in the IHDR chunk of a
	 * PNG image. Should only be called after these values have been assigned.
	 * 
	 * @return {@code true} if these information are valid, {@code false}
	 *         otherwise.
	 */
	private boolean isValidHeader()
	{
		if ((width > 0)
			&& (height > 0))
		{
			switch (colorType)
			{
				case COLOR_TYPE_GRAY_ALPHA:
				case COLOR_TYPE_RGB:
				case COLOR_TYPE_RGBA:
					if (bitDepth != 8 && bitDepth != 16)
					{
						return false;
					}
					break;
				case COLOR_TYPE_PALETTE:
					switch (bitDepth)
					{
						case 8:
						case 4:
						case 2:
						case 1:
							break;
						default:
							return false;
					}
					break;
				case COLOR_TYPE_GRAY:
					switch (bitDepth)
					{
						case 8:
						case 16:
						case 4:
						case 2:
						case 1:
							break;
						default:
							return false;
					}
					break;
				default:
					return false;
			}
			if (filterMethod != 0)
			{
				return false;
			}
			if (compressionMethod != 0)
			{
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns the one of {@code a} (left), {@code b} (above) and {@code c}
	 * (upper left) that is closest to {@code a + b - c}.
	 */
	private int paethPredictor(int a, int b, int c)
	{
		int p = a + b - c;
		int pa = p - a;
		int pb = p - b;
		int pc = p - c;
		if (pa < 0)
		{
			pa = -pa;
		}
		if (pb < 0)
		{
			pb = -pb;
		}
		if (pc < 0)
		{
			pc = -pc;
		}
		// choose the byte which is the closest to p
		int paeth;
		if ((pa <= pb) && (pa <= pc))
		{
			paeth = a;
		}
		else
		{
			if (pb <= pc)
			{
				paeth = b;
			}
			else
			{
				paeth = c;
			}
		}
		return paeth;
	}

	private boolean readTransparency(DataSource context,int transOffset,int transLength)
	{
		hasTransparentKey = true;
		switch (colorType)
		{
			case COLOR_TYPE_GRAY:
				// gray level
				if (transLength < 2)
				{
					return false;
				}
				transparentKey = ((DataTools.readByte(context, transOffset) & 0xff) << 8)
						| (DataTools.readByte(context, transOffset + 1) & 0xff);
				return true;
			case COLOR_TYPE_RGB:
				// RGB values
				if (transLength < 6)
				{
					return false;
				}
				if (bitDepth == 16)
				{
					transparentKey = (((long)(DataTools.readByte(context, transOffset) & 0xff)) << 40)
							| (((long)(DataTools.readByte(context, transOffset + 1) & 0xff)) << 32)
							| (((long)(DataTools.readByte(context, transOffset + 2) & 0xff)) << 24)
							| (((long)(DataTools.readByte(context, transOffset + 3) & 0xff)) << 16)
							| (((long)(DataTools.readByte(context, transOffset + 4) & 0xff)) << 8)
							| (DataTools.readByte(context, transOffset + 5) & 0xffL);
				}
				else
				{
					transparentKey = (((long)(DataTools.readByte(context, transOffset + 1) & 0xff)) << 16)
							| (((long)(DataTools.readByte(context, transOffset + 3) & 0xff)) << 8)
							| (DataTools.readByte(context, transOffset + 5) & 0xffL);
				}
				return true;
			case COLOR_TYPE_PALETTE:
				// transparency for each palette color entry
				if (paletteSize == 0)
				{
					return false;
				}
				int p = paletteOffset;
				int nbEntries = Math.min(transLength, paletteSize);
				for (int i = 0; i < nbEntries; i++)
				{
					int pos = p + i * 4;
					Memory.getInstance().writeInt(pos, (Memory.getInstance().readInt(pos) & 0xffffff)
							| ((DataTools.readByte(context, transOffset + i) & 0xff) << 24));
				}
				return true;
			default:
				return false;
		}
	}

	private boolean checkChunkCrc(int crc, DataSource context, int address, int length)
	{
		return ~Checksum.crc32(context, address, length) == crc;
	}
	
	/**
	 * Reads all the chunks of a PNG file, starting with the IHDR chunk.
	 * 
	 * @param imgS
	 *            image structure managed by the renderer
	 * @param context
	 *            a byte array containing PNG image.
	 * @param offset
	 *            the offset of the IHDR chunk in the byte array.
	 * @param limit
	 *            the number of bytes available from {@code offset}.
	 * @param e
	 *            the index of the entry of the image.
	 * @return 0 if data were loaded and painted without error, an error code
	 *         otherwise.
	 */
	private int readChunks(RasterBuffer imgS, DataSource context,  int offset,
			int limit, int e)
	{
		// the IHDR chunk with its length, type and CRC takes 25 bytes
		if (limit < 25)
			return -3;

		// check that the 1st chunk read is an IHDR chunk of length 13
		// otherwise we do not have a valid PNG format file
		int chunkLength = readInt(context, offset);
		if (readInt(context, offset + 4) == IHDR && chunkLength == IHDR_LENGTH)
		{
			bitDepth = DataTools.readByte(context, offset + 16);
			colorType = DataTools.readByte(context, offset + 17);
			compressionMethod = DataTools.readByte(context, offset + 18);
			filterMethod = DataTools.readByte(context, offset + 19);
			// checks the CRC of the IHDR chunk (type and data)
			int crc = readInt(context, offset + 21);
			if (!checkChunkCrc(crc, context, offset + 4, 17))
				return -3;

			// all the parameters which appear in the IHDR chunk must be valid
			if (!isValidHeader())
				return -3;

			// compressed size
			int cs = 0;

			int cDataChunks = 0;
			int nbDataChunks = 10;
			byte[] uncompressed = null;
			int unsize = 0;
			int unpos = -1;
			byte[] sf = null;
			int sfAddr = -1;
			paletteOffset = -1;
			paletteSize = 0;
			// a key read from an earlier image no longer applies
			hasTransparentKey = false;

			int result = -3;

			// offset and length of each data chunk in the PNG file
			int[] dataChunks = new int[nbDataChunks * 2];
			int chunksAddr = DataTools.getSource(dataChunks).getAddress();

			offset += 25;
			limit -= 25;
			// all chunks are scanned until the end of file chunk is met
			while (limit >= 8)
			{
				chunkLength = readInt(context, offset);
				int chunkType = readInt(context, offset + 4);
				offset += 8;
				limit -= 8;

				if (limit < chunkLength)
				{
					break;
				}
				switch (chunkType)
				{
					// loads the palette
					case PLTE:
					{
						if (chunkLength % 3 != 0
								|| chunkLength > 3 * (1 << bitDepth))
						{
							limit = -1;
							break;
						}
						paletteSize = (1 << bitDepth);
						adam7Buffer = new int[paletteSize];
						paletteOffset = DataTools.getSource(adam7Buffer).getAddress();
						readPalette(context,offset,chunkLength);
						break;
					}
					case IDAT:
						if (cDataChunks >= nbDataChunks)
						{
							int[] tmp = dataChunks;
							dataChunks = new int[nbDataChunks << 1 << 1];
							System.arraycopy(tmp, 0, dataChunks, 0, nbDataChunks << 1);
							nbDataChunks <<= 1;
							DataTools.release(tmp);
							chunksAddr = DataTools.getSource(dataChunks).getAddress();
						}
						// keeps the offset and the length of the data chunk
						Memory.getInstance().writeInt(chunksAddr + (cDataChunks << 2), offset);
						Memory.getInstance().writeInt(chunksAddr + ((cDataChunks + 1)
								<< 2), chunkLength);
						cDataChunks += 2;

						// add the ZLib compressed length
						cs += chunkLength;
						break;
					case TRNS:
						if (readTransparency(context, offset, chunkLength))
						{
							break;
						}
						limit = -1;
						break;
					default:
						break;
				}
				if (limit < 0)
					break;

				if (limit < (chunkLength + 4))
					break;
				offset += chunkLength;
				limit -= chunkLength;
				// check chunk CRC
				crc = readInt(context, offset);
				if (!checkChunkCrc(crc, context, offset - chunkLength - 4,
						chunkLength + 4))
					break;
				offset += 4;
				limit -= 4;

				if (chunkType != IEND)
					continue;

				// end of file chunk: gathers the compressed data
				sf = new byte[cs];
				sfAddr = DataTools.wrap(sf).getAddress();
				int sfPos = 0;
				int i2 = 0;
				// put all the data chunks in one buffer
				while (i2 < cDataChunks)
				{
					int startAddr = Memory.getInstance().readInt(chunksAddr + (i2 << 2));
					int acs = Memory.getInstance().readInt(chunksAddr + ((i2 + 1) << 2));
					Memory.getInstance().copy(context.getAddress() + startAddr, sfAddr + sfPos, acs);
					sfPos += acs;
					i2 += 2;
				}

				// size of uncompressed data
				unsize = getByteSize();

				uncompressed = new byte[unsize];
				DataSource dt = DataTools.wrap(uncompressed);

				unpos = dt.getAddress();
				// uncompress the ZLib compressed IDAT chunks
				int er = ZlibInflater.inflate(sfAddr, unpos, cs, unsize);

				if (er == -2)
				{
					result = -2;
				}
				else if (er == 0 && decodeBits(dt, unsize))
				{
					drawPixels(dt, unsize, e, imgS);
					result = 0;
				}
				break;
			}
			if (chunksAddr != -1)
			{
				DataTools.release(dataChunks);
			}
			if (sfAddr != -1)
			{
				DataTools.release(sf);
			}
			if (unpos != -1)
			{
				DataTools.release(uncompressed);
			}
			if (paletteOffset != -1)
			{
				DataTools.release(adam7Buffer);
			}
			return result;
		}
		return -3;
	}

	/**
	 * Reads the palette of this PNG image. Entries past the palette data are
	 * set to opaque black.
	 * 
	 * @param context
	 *            a byte array of image data.
	 * @param address
	 *            the address of the palette data.
	 * @param length
	 *            the length of the palette data.
	 */
	private void readPalette(DataSource context, int address, int length)
	{
		int nb = length / 3;
		int i = 0;

		int palAddr = paletteOffset;

		while (i < nb)
		{
			Memory.getInstance().writeInt(palAddr + (i << 2), 0xff000000
					| ((DataTools.readByte(context, address) & 0xff) << 16)
					| ((DataTools.readByte(context, address + 1) & 0xff) << 8)
					| (DataTools.readByte(context, address + 2) & 0xff));
			address += 3;
			i++;
		}
		while (i < paletteSize)
		{
			Memory.getInstance().writeInt(palAddr + (i << 2),
					0xff000000);
			i++;
		}
	}

	/**
	 * Returns a big-endian int value from the byte array of the image data.
	 * 
	 * @param context
	 *            a byte array of image data.
	 * @param pos
	 *            position of the first byte of the int to read in the byte
	 *            array.
	 * @return the 32 bits {@code int} value stored at the given position in the
	 *         array.
	 */
	private static int readInt(DataSource context, int pos)
	{
		return (DataTools.readByte(context, pos) << 24)
				| ((DataTools.readByte(context, pos + 1) & 0xff) << 16)
				| ((DataTools.readByte(context, pos + 2) & 0xff) << 8)
				| (DataTools.readByte(context, pos + 3) & 0xff);
	}
	
}
