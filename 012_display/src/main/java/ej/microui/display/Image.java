package ej.microui.display;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;
import com.fenreren.vm.support.io.MemoryInputStream;

import ej.error.Message;
import jvm.io.ByteArrayInputStreamUtils;
import ej.microui.Immortal;
import ej.microui.MicroUI;
import ej.microui.err.MicroUIErrorMessages;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * An Image object contains image data.
 * This class contains methods for loading images from resources, copying image from the screen, or from drawing.
 * The width and the height of the image can be retrieved here.
 * Nevertheless, the coordinates and dimensions are specified in pixels.<br>
 * An Image can be mutable or immutable: a mutable image can be changed at any time.
 * An method that takes an immutable image as parameter will have the guarantee that its content won't change.
 * <br>
 * A format can be associated to the image: the typical supported formats are RGB565 and RGB888 and ARGB8888 formats.<br>
 * See {@link Image#isTransparent()}
 *
 */
public class Image
{
	/** Default format. The default format is defined by the platform. */
	static final int DEFAULT_FORMAT = -1;
	
	/**
	 * Format depicted according to the specificity of the LCD driver when provided. The color properties
	 * are deduced from the underlying hardware.
	 */
	static final int LCD_FORMAT = 0;

	/**
	 * Native image ID returned by the display natives. Every query on this image goes through it,
	 * and it is also the hash code.
	 */
	public final int sd;
	
	/**
	 * Image format.
	 */
	public final int format;

	/**
	 * Delegates with sd 0 and format 0, so even this instance is registered in the offscreen pool.
	 */
	private Image()
	{
		this(0, 0);
	}

	/**
	 * Create a mutable image of a given width and height.
	 * 
	 * @param width
	 *            the width of the created image.
	 * @param height
	 *            the height of the created image.
	 * @return the created image
	 */
	public static Image createImage(int width, int height)
	{
		return createImage(Display.getDefaultDisplay(), width, height);
	}

	/**
	 * Create a mutable image of a given width and height.
	 * 
	 * @param d
	 *            the display of the created image object.
	 * @param width
	 *            the width of the created image.
	 * @param height
	 *            the height of the created image.
	 * @return create image
	 */
	public static Image createImage(Display d, int width, int height)
	{
		Image image;
		// The permission check runs before any native allocation, so a refused caller leaves no
		// offscreen open.
		SecurityManager sm = System.getSecurityManager();
		if (sm != null)
		{
			sm.checkPermission(new ImagePermission());
		}

		// Non-positive sizes are rejected here with IllegalArgumentException before the natives
		// are called. The offscreen always uses LCD_FORMAT.
		int isd = allocateImage(width, height, LCD_FORMAT);
		// The whole area (0,0 to width,height) is painted before the Java object exists, so no
		// caller can see the image before this step.
		NSystemDisplay.setAvailableColor(isd, -1);
		NSystemDisplay.drawRect(isd, 0, 0, width, height, 1);
		/* create the Image java object */
		image = new MutableImage(d, isd, LCD_FORMAT);

		return image;
	}

	/**
	 * Creates an immutable image from the specified file resource.
	 * 
	 * @param name
	 *            the name of the file resource.
	 * @return the created image object.
	 * @throws IOException
	 *             if the file cannot be found or it does not contain an image.
	 */
	public static Image createImage(String name) throws IOException
	{
		return createImage(name, Image.DEFAULT_FORMAT);
	}

	/**
	 * Creates an immutable image from the specified file resource.
	 * 
	 * @param name
	 *            the name of the file resource.
	 * @param format
	 *            the format of the image
	 * @return the created image object.
	 * @throws IOException
	 *             if the file cannot be found or it does not contain an image.
	 */
	public static Image createImage(String name, OutputFormat format) throws IOException
	{
		return createImage(name, getFormat(format));
	}

	/**
	 * Order matters: running check, permission, path validation, cache lookup, then up to four
	 * load attempts, all under the path-table lock.
	 */
	private static Image createImage(String name, int format) throws IOException
	{

		MicroUI.checkRunning();
		
		SecurityManager sm = System.getSecurityManager();
		if (sm != null)
			sm.checkPermission(new ImagePermission());
		
		HashMap<ImagePathIdentifier, OffscreenWeakReference> pathToWeakOffscreen = ImageFromPathWeakReference.PathToWeakOffscreen;
		
		Image image;
		// avoid empty string.
		name = name.trim();
		// Trimming first means " /a.png" is accepted as "/a.png". An empty name, or "a.png" with
		// no leading slash, gives IOException.
		if ((name.length() == 0) || (name.charAt(0) != '/'))
			throw new IOException();

		// The key is the path plus the requested format. For how a DEFAULT_FORMAT request matches
		// a cached entry, see ImagePathIdentifier.equals.
		ImagePathIdentifier identifier = new ImagePathIdentifier(name, format);
		// Lookup and insertion happen under one monitor. The new entry is put by the Image
		// constructor inside this block, so concurrent loads of one path yield one native image.
		synchronized (pathToWeakOffscreen)
		{
			/* Try to retrieve the already created image from the weak references table */
			image = getCachedImage(pathToWeakOffscreen, identifier);
			if (image != null)
				return image;
			
			/*
			 * the image has not been found, so search it in the resources by the specified path, 4 cases:
			 * try different parse case due to optimization
			 */
			byte[] bytes = Immortal.Bytes;
			// copyPath writes the path into this shared buffer and loadImageFromPath reads it
			// back, so the buffer stays locked across all attempts. Attempts 1 and 3 (raw) add
			// "_raw" to the path; attempts 3 and 4 (extern) add "\0". Only attempts 2 and 4 throw
			// when copyPath fails, and only attempt 4 throws IOException when the image is not
			// found.
			synchronized (bytes)
			{
				/* 1- searches the image in the raw memory resources */
				image = loadImage(name, false, false, false, false, format);
				if (image != null)
					return image;

				/* 2- searches the image in the standard memory resources */
				image = loadImage(name, true, false, true, false, format);
				if (image != null)
					return image;
				
				/* 3- searches the image in the raw extern resources */
				image = loadImage(name, false, true, false, false, format);
				if (image != null)
					return image;

				/* 4- searches the image in the standard extern resources */
				return loadImage(name, true, true, true, true, format);
			}
		}
	}

	/**
	 * Read from the graphic context a region and create an immutable image.<br>
	 * 
	 * @param source
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @return created image
	 */
	public static Image createImage(Image source, int x, int y, int width, int height)
	{
		return createImage(source, x, y, width, height, null);
	}

	/**
	 * Read from the graphic context a region and create an immutable image. <br>
	 * 
	 * @param source
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param format
	 *            the intended format of the new image. The new image will be converted into this format if possible. If
	 *            the format is not supported, the new image will not be converted; <code>null</code> means that the
	 *            same format as source will be kept.
	 * @return an immutable image cropped from a mutable image.
	 */
	public static Image createImage(Image source, int x, int y, int width, int height, OutputFormat format)
	{
		/* Check if dimensions are valid */
		if ((width <= 0) || (height <= 0))
			throw new IllegalArgumentException();

		int iW = source.getWidth();
		int iH = source.getHeight();
		/* Check if the region is outside the source image bounds */
		if ((x < 0) || (y < 0) || (iW - x < width) || (iH - y < height))
			throw new IllegalArgumentException();

		// A null format keeps the source format. An immutable source with full region and same
		// format is returned itself, not copied; a mutable source is always copied because its
		// content can change.
		int expectedFormat = getFormat(format, source);

		/*
		 * Check if the source image is not reduced and it is the same format and it isn't a screen buffer image
		 */
		if ((x == 0) && (y == 0) && (width == iW) && (height == iH) && (expectedFormat == source.format)
				&& (!source.isMutable()))
			return source;

		return createImage(source, x, y, width, height, expectedFormat);
	}

	/**
	 * Convert the image into a certain Pixel Format and create a new immutable image.<br>
	 * 
	 * @param source
	 * @param format
	 *            the intended format of the new image. The new image will be converted into this format if possible. If
	 *            the format is not supported, the new image will not be converted; <code>null</code> means that the
	 *            same format as source will be kept.
	 * @return a converted immutable
	 */
	public static Image createImage(Image source, OutputFormat format)
	{
		int expectedFormat = getFormat(format, source);

		// Same shortcut: an unchanged immutable image is returned as is.
		if ((expectedFormat == source.format) && (!source.isMutable()))
			return source;

		return createImage(source, 0, 0, source.getWidth(), source.getHeight(), expectedFormat);
	}

	/**
	 * Converts a region of the source image into a new immutable image.
	 * 
	 * @param source
	 *            the source image for extracting the sub-image.
	 * @param x
	 *            the x coordinate of the extracting area of the source image.
	 * @param y
	 *            the y coordinate of the extracting area of the source image.
	 * @param w
	 *            the width of the extracting area of the source image.
	 * @param h
	 *            the height of the extracting area of the source image.
	 * @param format
	 *            the pixel format of the new image.
	 * 
	 */
	private static Image createImage(Image source, final int x, final int y, final int w, final int h, final int format)
	{
		SecurityManager sm = System.getSecurityManager();
		if (sm != null)
			sm.checkPermission(new ImagePermission());

		// The conversion is retried once after a GC and offscreen cleanup if the natives report
		// out of memory.
		ImageOutOfMemoryVisitor visitor = new ImageOutOfMemoryVisitor()
		{
			@Override
			public int run()
			{
				return NSystemDisplay.convertImage(source.sd, x, y, w, h, format);
			}
		};
		int os = visitor.callRun();
		// Any other negative code, including one from the retry, becomes ImageCreationException
		// carrying that code.
		if (os < 0)
			throw new ImageCreationException("openOffscreen " + os);
		// The constructor registers the new sd in the offscreen pool, so it is closed after this
		// Image is collected.
		return  new Image(os, format);

	}

	/**
	 * Creates an immutable image which is decoded from the data stored in the specified stream parameter.
	 * 
	 * @param stream
	 *            an input stream containing the image bytes.
	 * @param length
	 *            the length in bytes to read in the resource.
	 * @return a not mutable image created from the data in the stream
	 * @throws IOException
	 */
	public static Image createImage(InputStream stream, int length) throws IOException
	{
		return createImage(stream, length, DEFAULT_FORMAT);
	}

	/**
	 * Creates an immutable image which is decoded from the data stored in the specified stream parameter.
	 * 
	 * @param stream
	 *            an input stream containing the image bytes.
	 * @param length
	 *            the length in bytes to read in the resource.
	 * @param format
	 *            the intended format of the new image.
	 * @return a not mutable image created from the data in the stream
	 * @throws IOException
	 */
	public static Image createImage(InputStream stream, int length, OutputFormat format) throws IOException
	{
		return createImage(stream, length, getFormat(format));
	}

	/**
	 * Memory streams are decoded by the natives directly. Byte array streams are decoded from
	 * their backing array. Any other stream is first read fully into a new array of exactly length
	 * bytes.
	 */
	private static Image createImage(final InputStream stream, final int length, int format) throws IOException
	{
		MicroUI.checkRunning();

		final ImageCreatorVisitor imageCreatorVisitor;
		// Memory and byte array streams are decoded in place; other streams are read fully first
		if (stream instanceof MemoryInputStream)
		{
			imageCreatorVisitor = new ImageCreatorVisitor()
			{
				@Override
				protected int create(int[] formatRef)
				{
					return NSystemDisplay.loadImageFromMIS((MemoryInputStream) stream, length,
							formatRef);
				}
			};
		}
		else if (stream instanceof ByteArrayInputStream)
		{
			// The backing array is decoded from the stream's current offset, without copying
			// through the stream.
			ByteArrayInputStream bais = (ByteArrayInputStream) stream;
			byte[] bytes = ByteArrayInputStreamUtils.getByteArray(bais);
			final int offset = ByteArrayInputStreamUtils.getOffset(bais);
			// Advances the caller's stream past the image even though decoding reads the array
			// later.
			stream.skip(length);
			imageCreatorVisitor = new ImageCreatorVisitor()
			{
				@Override
				protected int create(int[] formatRef)
				{
					return NSystemDisplay.loadImageFromBytes(bytes, offset, length,
							formatRef);
				}
			};
		}
		else
		{
			// readFully throws EOFException when the stream ends before length bytes are read.
			DataInputStream dis;
			
			if (stream instanceof DataInputStream)
				dis = (DataInputStream) stream;
			else
				dis = new DataInputStream(stream);
			final byte[] bytes = new byte[length];
			try
			{
				dis.readFully(bytes);
			}
			finally
			{
				// Closing a DataInputStream also closes the stream it wraps. A caller passing some
				// other stream therefore gets it back closed, while a DataInputStream argument
				// stays open.
				if (!(stream instanceof DataInputStream))
					dis.close();
			}
			
			imageCreatorVisitor = new ImageCreatorVisitor()
			{

				@Override
				protected int create(int[] formatRef)
				{
					return NSystemDisplay.loadImageFromBytes(bytes, 0, length,
							formatRef);
				}
			};
		}
		
		// Negative native codes become exceptions in callRun. imageFormat then holds the resolved
		// format, never DEFAULT_FORMAT.
		int isd = imageCreatorVisitor.callRun(format);

		return new Image(isd, imageCreatorVisitor.imageFormat);
	}

	/**
	 * Creates an image from an array of ARGB values.
	 * 
	 * @param argb
	 *            the array of pixels that represent the image.
	 * @param offset
	 *            the offset (at the beginning of the array) for the array of pixels.
	 * @param scanlength
	 *            the scalinglength of the pixels array.
	 * @param width
	 *            the width of the created image.
	 * @param height
	 *            the height of the created image.
	 * @param processAlpha
	 *            <code>true</code> if the alpha is true, <code>false</code> otherwise.
	 * @return the created image object.
	 */
	public static Image createImage(int[] argb, int offset, int scanlength, int width, int height, boolean processAlpha)
	{
		return createImage(argb, offset, scanlength, width, height, null, processAlpha);
	}

	/**
	 * Creates an image from an array of ARGB values.
	 * 
	 * @param argb
	 *            the array of pixels that represent the image.
	 * @param offset
	 *            the offset (at the beginning of the array) for the array of pixels.
	 * @param scanlength
	 *            the scalinglength of the pixels array.
	 * @param width
	 *            the width of the created image.
	 * @param height
	 *            the height of the created image.
	 * @param format
	 *            intended format of generated image.
	 * @param processAlpha
	 *            <code>true</code> if the alpha is true, <code>false</code> otherwise.
	 * @return the created image object.
	 */
	public static Image createImage(int[] argb, int offset, int scanlength, int width, int height,
			OutputFormat format, boolean processAlpha)
	{
		MicroUI.checkRunning();
		// The pixels are drawn on a new mutable image, which is then converted into the format
		// (none: the display's). Without processAlpha they are drawn opaque.
		if (!processAlpha)
		{
			argb = argb.clone();
			for (int i = argb.length; --i >= 0;)
				argb[i] |= 0xFF000000;
		}
		Image image = createImage(width, height);
		NSystemDisplay.drawARGB(image.sd, argb, offset, scanlength, 0, 0, width, height);
		return createImage(image, 0, 0, width, height, format);
	}

	/**
	 * Gets the graphic context of the image. This method can be used to setup a mutable image.
	 * 
	 * @return the graphic context of the image.
	 */
	public GraphicsContext getGraphicsContext()
	{
		// Only mutable images have a graphics context; the ClassCastException from an immutable
		// one is reported as IllegalArgumentException. Each call builds and resets a new context.
		try
		{
			MutableImage image = (MutableImage)this;
			ImageGraphicsContext ret = new ImageGraphicsContext(this, image.display, sd,
					NSystemDisplay.getWidth(sd), NSystemDisplay.getHeight(sd));
			ret.reset();
			return ret;
		}
		catch (ClassCastException e)
		{
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Gets the width of the image.
	 * 
	 * @return the width of the image.
	 */
	public int getWidth()
	{
		return NSystemDisplay.getWidth(sd);
	}

	/**
	 * Gets the height of the image.
	 * 
	 * @return the height of the image.
	 */
	public int getHeight()
	{
		return NSystemDisplay.getHeight(sd);
	}

	/**
	 * Gets whether the image is mutable. <br>
	 * 
	 * @return true if the image is mutable.
	 */
	public boolean isMutable()
	{
		return this instanceof MutableImage;
	}

	/**
	 * Indicates if the image can have a transparent pixel.&nbsp;This method returns <code>true</code> if one of the
	 * pixels of the image has a transparency attribute or if a transparent color has been determined for this image.
	 * 
	 * @return <code>true</code> if but a pixel in the image is transparent or a transparent color has been defined.
	 */
	public boolean isTransparent()
	{
		return NSystemDisplay.isTransparent(sd);
	}

	/**
	 * Gets the ARGB color of a single pixel of an image.
	 * 
	 * @param x
	 *            the x coordinate from the top left corner of the image.
	 * @param y
	 *            the y coordinate from the top left corner of the image.
	 * @return the ARGB color of this pixel.
	 */
	public int readPixel(int x, int y)
	{
		return NSystemDisplay.readPixel(sd, x, y);
	}

	/**
	 * Fills an integer array from an Image source.
	 * 
	 * @param argb
	 *            the destination.
	 * @param offset
	 *            the offset for the destination array.
	 * @param scanlength
	 *            the scanline length of the destination array.
	 * @param x
	 *            the x coordinate for reading the pixels from the source.
	 * @param y
	 *            the y coordinate for reading the pixels from the source.
	 * @param width
	 *            the width of reading pixels from the source.
	 * @param height
	 *            the height of reading pixels from the source.
	 */
	public void getARGB(int[] argb, int offset, int scanlength, int x, int y, int width, int height)
	{
		// A display-less GraphicsContext over this sd is built only to reuse its getARGB.
		new GraphicsContext(null, sd).getARGB(argb, offset, scanlength, x, y, width, height);
	}

	/**
	 * Gets whether the given area of this image collides with the given area of another image.
	 * 
	 * @param x0
	 *            the x coordinate of the queried area of this image.
	 * @param y0
	 *            the y coordinate of the queried area of this image.
	 * @param w
	 *            the width of the queried area of this image.
	 * @param h
	 *            the height of the queried area of this image.
	 * @param image
	 *            the second image to test for collision
	 * @param posX
	 *            the x position of the second image.
	 * @param posY
	 *            the y position of the second image.
	 * @param ix0
	 *            the x coordinate of the queried area of the second image.
	 * @param iy0
	 *            the y coordinate of the queried area of the second image.
	 * @param iw
	 *            the width of the queried area of the second image.
	 * @param ih
	 *            the height of the queried area of the second image.
	 * @param checkTransparency
	 *            whether the transparency of the pixels is taken into account.
	 * @return whether the two areas collide.
	 */
	public boolean collidesWith(int x0, int y0, int w, int h, Image image, int posX, int posY, int ix0, int iy0,
			int iw, int ih, boolean checkTransparency)
	{
		// Write the checkTransparency on bit 24
		int checkColor = (((checkTransparency) ? 1 : 0) << 24);
		// true yields 0x01000000 and false yields 0. The low 24 bits stay zero in this variant.
		return NSystemDisplay.collidesWith(sd, x0, y0, w, h, image.sd, posX, posY, ix0, iy0, iw, ih, checkColor);
	}

	/**
	 * Gets whether the given area of this image collides with the given area of another image.
	 * 
	 * @param x0
	 *            the x coordinate of the queried area of this image.
	 * @param y0
	 *            the y coordinate of the queried area of this image.
	 * @param w
	 *            the width of the queried area of this image.
	 * @param h
	 *            the height of the queried area of this image.
	 * @param image
	 *            the second image to test for collision
	 * @param posX
	 *            the x position of the second image.
	 * @param posY
	 *            the y position of the second image.
	 * @param ix0
	 *            the x coordinate of the queried area of the second image.
	 * @param iy0
	 *            the y coordinate of the queried area of the second image.
	 * @param iw
	 *            the width of the queried area of the second image.
	 * @param ih
	 *            the height of the queried area of the second image.
	 * @param checkColor
	 *            the color to be considered as transparent, or -1 for none.
	 * @return whether the two areas collide.
	 */
	public boolean collidesWith(int x0, int y0, int w, int h, Image image, int posX, int posY, int ix0, int iy0,
			int iw, int ih, int checkColor)
	{
		// Bit 25 flags a transparent color held in the low 24 bits
		checkColor = (checkColor == -1) ? 0 : (0x2000000 | (checkColor & 0xFFFFFF));
		// Example: 0x12FF8000 becomes 0x02FF8000, as the top byte of the color is dropped. Only -1
		// (0xFFFFFFFF) means no transparent color and gives 0.
		return NSystemDisplay.collidesWith(sd, x0, y0, w, h, image.sd, posX, posY, ix0, iy0, iw, ih, checkColor);
	}

	/**
	 * Builds a new instance of Image.
	 * 
	 * @param sd
	 *            the image ID
	 * @param format
	 *            the image format.
	 */
	public Image(int sd, int format)
	{
		// Every Image is registered in the pool, so its native offscreen can be closed once the
		// Java object is collected.
		this.sd = sd;
		this.format = format;

		OffscreenWeakRefPool offscreenWeakRefPool = OffscreenWeakRefPool.Singleton;
		offscreenWeakRefPool.addOffscreen(new ImageWeakReference(this, sd));
	}

	/**
	 * Builds a new instance of Image loaded from a path.
	 * 
	 * @param sd
	 *            the image ID
	 * @param identifier
	 *            the image identifier
	 */
	public Image(int sd, ImagePathIdentifier identifier)
	{
		// Registering this reference kind also puts the identifier into the path table (see
		// ImageFromPathWeakReference.initialize).
		this.sd = sd;
		this.format = identifier.format;

		OffscreenWeakRefPool offscreenWeakRefPool = OffscreenWeakRefPool.Singleton;
		offscreenWeakRefPool.addOffscreen(new ImageFromPathWeakReference(this, sd, identifier));
	}
	
	/**
	 * Hash codes are SD's.
	 */
	@Override
	public int hashCode()
	{
		return sd;
	}

	private static int allocateImage(int width, int height, int format)
	{

		// Zero or negative sizes never reach the natives.
		if ((width <= 0) || (height <= 0))
			throw new IllegalArgumentException();

		return openOffscreen(width, height, format);
	}

	/**
	 * static synchronized serializes offscreen opens on the Image class.
	 */
	private static final synchronized int openOffscreen(final int width, final int height, final int format)
	{
		ImageOutOfMemoryVisitor oofProcess = new ImageOutOfMemoryVisitor()
		{
			@Override
			public int run()
			{
				return NSystemDisplay.openOffScreen(width, height, format);
			}
		};
		int os = oofProcess.callRun();
		if (os < 0)
			throw new ImageCreationException("openOffscreen " + os);

		return os;
	}

	/**
	 * Converts a negative native return code into the matching exception.
	 * 
	 * @throws IOException
	 */
	public static final int checkError(int sd) throws IOException
	{
		// Maps native codes: -1 to ImageCreationException with message 7, -4 to IOException, -3 to
		// IllegalArgumentException, any other negative to ImageCreationException with the code.
		// Zero and above are returned unchanged.
		if (sd == -1)
			throw new ImageCreationException(
					Message.at(new MicroUIErrorMessages(), 7));
		else if (sd == -4)
			throw new IOException();
		else if (sd == -3)
			throw new IllegalArgumentException();
		else if (sd < 0)
			throw new ImageCreationException("checkError " + sd);

		return sd;
	}

	/**
	 * Must be called with the table locked. No entry gives null; a live referent is returned. A
	 * collected referent whose native image is still open is wrapped in a new Image that reuses
	 * its sd.
	 */
	private static Image getCachedImage(
			HashMap<ImagePathIdentifier, OffscreenWeakReference> hashtable,
			ImagePathIdentifier identifier)
	{
		OffscreenWeakReference offscreenWeakReference = hashtable.get(identifier);
		if (offscreenWeakReference == null)
		{
			return null;
		}

		Object img = offscreenWeakReference.get();

		if (img != null)
		{
			return (Image) img;
		}

		// Values are put in this table only by ImageFromPathWeakReference.initialize, so the cast
		// holds. The stored identifier keeps the resolved format and isDefaultFormat, unlike a
		// DEFAULT_FORMAT probe.
		identifier = ((ImageFromPathWeakReference) offscreenWeakReference).identifier;
		// Unlinking drops the old table entry; the new Image below re-adds one under the same
		// identifier.
		OffscreenWeakRefPool.Singleton.removeOffscreen(offscreenWeakReference);

		return new Image(offscreenWeakReference.sd, identifier);
	}

	private static Image loadImage(final String path, final boolean dynamic, final boolean externalResource,
			final boolean pathLengthException, final boolean pathException, int format) throws IOException
	{

		// Example: "/a.png" as raw extern is copied as "/a.png_raw\0".
		final int length = Immortal.copyPath(path + (dynamic ? "" : "_raw") + (externalResource ? "\0" : ""));

		// A -1 from copyPath is thrown only when pathLengthException is set; otherwise the caller
		// tries the next attempt.
		if (length == -1)
		{
			if (pathLengthException)
				throw new ImageCreationException(
						Message.at(new MicroUIErrorMessages(), 6));
			return null;
		}

		ImageCreatorVisitor imageCreatorVisitor = new ImageCreatorVisitor()
		{
			@Override
			protected int create(int[] formatRef)
			{
				return NSystemDisplay.loadImageFromPath(
						Immortal.Bytes, length, dynamic, externalResource, formatRef);
			}

			@Override
			protected int checkError(int sd) throws IOException
			{
				// Without pathException, "not found" (-4) is returned as a value so the caller can
				// try the next location.
				if ((sd == -4) && !pathException)
					return sd;
				return super.checkError(sd);
			}
		};

		/* create the Image java object */
		int sd = imageCreatorVisitor.callRun(format);
		// Only reachable when pathException is false, since otherwise -4 has already thrown.
		if (sd == -4) // (pathException == false)
			return null;

		/* Add the created image to the weak references table */
		ImagePathIdentifier identifier = new ImagePathIdentifier(path, imageCreatorVisitor.imageFormat);
		// Marks entries loaded in the platform default format, so a later DEFAULT_FORMAT request
		// for the same path hits this entry.
		identifier.isDefaultFormat = imageCreatorVisitor.imageFormat == imageCreatorVisitor.defaultFormat;

		return new Image(sd, identifier);
	}
	
	private static int getFormat(OutputFormat format)
	{
		// null means the platform default format.
		return (format == null) ? Image.DEFAULT_FORMAT : format.val;
	}
	
	private static int getFormat(OutputFormat format, Image image)
	{
		// null means keep the source image's format.
		return (format == null) ? image.format : format.val;
	}

	/**
	 * The list of formats that can be used as desired.
	 */
	public enum OutputFormat
	{
		ARGB8888(2),
		RGB888(3),
		RGB565(4),
		ARGB1555(5),
		ARGB4444(6),
		A8(8);

		/**
		 * Format code passed to the natives. DEFAULT_FORMAT (-1) and LCD_FORMAT (0) are not among
		 * these values.
		 */
		private int val;
		private OutputFormat(int val)
		{
			this.val = val;
		}
	}
}
