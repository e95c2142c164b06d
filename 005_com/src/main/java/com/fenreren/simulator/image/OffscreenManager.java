/*
 * Creates, decodes into and releases display offscreens, keeping per-entry records in two static
 * maps. loadImage reads the image header, opens an offscreen through openOffscreenEntry (which
 * registers an OpcodeInfo), chooses a pixel decoder for the format, and feeds the data into it.
 * createSurface opens an entry the same way and returns a writable surface. releaseOffscreen
 * removes both map entries and closes the offscreen; it also runs when a format has no handler.
 */
package com.fenreren.simulator.image;

import com.fenreren.microbsp.microui.Properties;
import com.fenreren.microbsp.microui.Tools;
import com.fenreren.bosStackC.selroTra.display.DisplayRasterizer;
import com.fenreren.simulator.image.display.LowColorRenderer;
import com.fenreren.simulator.image.format.Bgr565BytesFormat;
import com.fenreren.simulator.image.format.BgrTransFormat;
import com.fenreren.simulator.image.format.ChannelBitsFormat;
import com.fenreren.simulator.image.format.GreenByteFormat;
import com.fenreren.simulator.image.format.MarkFormat;
import com.fenreren.simulator.image.format.MonoFormat;
import com.fenreren.graphics.engine.reader.NibbleReader;
import com.fenreren.simulator.image.format.RedByteFormat;
import com.fenreren.simulator.image.format.Rgb565BytesFormat;
import com.fenreren.simulator.image.format.Rgb565ChannelFormat;
import com.fenreren.simulator.image.format.Rgb565ShortFormat;
import com.fenreren.simulator.image.format.RgbTransFormat;
import com.fenreren.simulator.image.format.TransBgrFormat;
import com.fenreren.simulator.image.format.TransRgbFormat;
import com.fenreren.graphics.engine.opcode.ExtendedRecord;
import com.fenreren.graphics.engine.opcode.OpcodeInfo;
import com.fenreren.graphics.engine.opcode.WideRecord;

import ej.duik.Display;
import ej.duik.platform.MutableImage;

import java.util.HashMap;

public class OffscreenManager {

	/**
	 * Maps an offscreen's skin image to a second MutableImage that fillOffscreen draws back over
	 * it. releaseOffscreen removes the entry.
	 */
	public static final HashMap imageCache = new HashMap(10);
	/**
	 * Maps each entry number, boxed as Integer, to the OpcodeInfo that openOffscreenEntry created
	 * for it.
	 */
	public static final HashMap offscreenEntries = new HashMap(10);

	/*
	 * Decoding
	 */

	public static int loadImage(Display display, byte[] data, boolean uncompress){
		// The first and second chars give width and height, byte 4 is read as an unsigned format,
		// the flag sets the entry's enabled state, and the third char goes to the decoder. An
		// unknown format makes createDecoder release the new entry and throw.
		ExtendedRecord record = new ExtendedRecord(data, true);
		
		char imgWidth = record.getFirstChar();
		char imgHeight = record.getSecondChar();
		int internalFormat = Tools.getU8(record.getByte4());
		OpcodeInfo entry = openOffscreenEntry(display, imgWidth, imgHeight, internalFormat);
		entry.enabled = record.isFlagSet();
		PixelDecoder decoder = createDecoder(display, entry.code, internalFormat);
		decoder.load(data, uncompress, record.getThirdChar());
		decoder.finish();
		
		return decoder.getImageId();
	}
	
	
	public static Surface createSurface(Display display, int width, int height, int format){
		// The entry is opened before the format is checked, so an unknown format closes and
		// unregisters the entry before throwing.
		OpcodeInfo entry = openOffscreenEntry(display, width, height, format);
		int entryCode = entry.code;
		// Formats 1, 9 and 10 are handled by createDecoder but not here, so they fall to the
		// default branch.
		switch(format){
		case 0:
			return (Surface) createRenderer(display, entryCode);

		case 2:
			return new RgbTransFormat(display, entryCode);
		case 3:
			return new BgrTransFormat(display, entryCode);
		case 4:
			return new TransRgbFormat(display, entryCode);
		case 5:
			return new TransBgrFormat(display, entryCode);

		case 6:
			return new RedByteFormat(display, entryCode);

		case 7:
			return new ChannelBitsFormat(display, entryCode, 4);
		case 8:
			return new GreenByteFormat(display, entryCode);

		case 11:
			return new ChannelBitsFormat(display, entryCode, 2);
		case 12:
			return new ChannelBitsFormat(display, entryCode, 1);

		case 13:
			return new Rgb565ChannelFormat(display, entryCode, 4);
		case 14:
			return new Rgb565ChannelFormat(display, entryCode, 2);
		case 15:
			return new Rgb565ChannelFormat(display, entryCode, 1);

		case 16:
			return new Rgb565BytesFormat(display, entryCode);
		case 17:
			return new Bgr565BytesFormat(display, entryCode);
		case 18:
			return new Rgb565ShortFormat(display, entryCode);
		default:
			releaseOffscreen(display, entryCode);
			throw new RuntimeException("not ready yet: 0x" + Integer.toHexString(format));
		}
	}

	/**
	 * The choice depends on the display's bits per pixel. A 1-bit or 4-bit display gets
	 * LowColorRenderer, while a 16-bit display gets DisplayRasterizer. The renderer also receives
	 * that depth.
	 */
	private static PixelDecoder createRenderer(Display display, int entryCode){
		int pixelNbBits = display.getNbBitsPerPixel();
		PixelDecoder renderer;
		if (pixelNbBits <= 4/*nb bits*/){
			// low color
			renderer = new LowColorRenderer(display, entryCode, pixelNbBits);
		} else {
			// high color
			renderer = new DisplayRasterizer(display, entryCode, pixelNbBits);
		}
		return renderer;
	}

	private static PixelDecoder createDecoder(Display display, int entryCode, int format){

		switch(format){
		case 0:
			// graphic display color
			return createRenderer(display, entryCode);
		case 1:
			return new MonoFormat(display, entryCode);

		case 2:
			return new RgbTransFormat(display, entryCode);
		case 3:
			return new BgrTransFormat(display, entryCode);
		case 4:
			return new TransRgbFormat(display, entryCode);
		case 5:
			return new TransBgrFormat(display, entryCode);

		case 6:
			return new RedByteFormat(display, entryCode);

		case 7:
			return new ChannelBitsFormat(display, entryCode, 4);
		case 8:
			return new GreenByteFormat(display, entryCode);
		case 9:
			return new NibbleReader(display, entryCode);
		case 10:
			return new MarkFormat(display, entryCode);

		case 11:
			return new ChannelBitsFormat(display, entryCode, 2);
		case 12:
			return new ChannelBitsFormat(display, entryCode, 1);

		case 13:
			return new Rgb565ChannelFormat(display, entryCode, 4);
		case 14:
			return new Rgb565ChannelFormat(display, entryCode, 2);
		case 15:
			return new Rgb565ChannelFormat(display, entryCode, 1);

		case 16:
			return new Rgb565BytesFormat(display, entryCode);
		case 17:
			return new Bgr565BytesFormat(display, entryCode);
		case 18:
			return new Rgb565ShortFormat(display, entryCode);
		default:
			// The entry was already opened, so it is released before throwing. For example, format
			// 19 gives the message "not ready yet: 0x13".
			releaseOffscreen(display, entryCode);
			throw new RuntimeException("not ready yet: 0x" + Integer.toHexString(format));
		}
	}


	/*
	 * Pixels
	 */

	public static void fillOffscreen(Display display, int dataOffset, int color) {
		// The cache is keyed by the offscreen's skin. When a cached image exists, the skin is
		// filled with the converted colour, made opaque by OR-ing 0xff000000, and the cached image
		// is then drawn over it at its own size. With no cached image, nothing is drawn.
		MutableImage offscreenData = (MutableImage)display.getOffscreen(dataOffset).getSkin();
		MutableImage offscreen = (MutableImage)imageCache.get(offscreenData);
		if (offscreen != null) {
			int offscreenWidth = offscreen.getWidth();
			int offscreenHeight = offscreen.getHeight();
			offscreenData.fillRectangle(0, 0, offscreenWidth, offscreenHeight, display.toOffscreenColor(color) | 0xff000000);
			offscreenData.drawTransparentImage(offscreen, 256, 0, 0, offscreenWidth, offscreenHeight, 0, 0);
		}
	}


	public static int readPixel(Display display, int x, int y, int offscreenEntry){
		return display.readPixel(x, y, offscreenEntry);
	}

	/**
	 * The skin is looked up through display.getOffscreen, so the map removals must run while the
	 * offscreen is still open; closing comes last.
	 */
	public static void releaseOffscreen(Display display, int dataOffset) {
		imageCache.remove(display.getOffscreen(dataOffset).getSkin());
		offscreenEntries.remove(Integer.valueOf(dataOffset));
		display.closeOffscreen(dataOffset);
	}

	/**
	 * The last argument is the value written: it goes through convertColor and then toPixel. The
	 * first two arguments reach setPixel unchanged.
	 */
	public static void writePixel(Surface rendererH,  int rgbColor, int color, int fillMode){
		rendererH.setPixel(rgbColor, color, rendererH.toPixel(rendererH.convertColor(fillMode)));
	}

	public static boolean isMemoryLayout(){
		return Properties.get("com.fenreren.microbsp.microui.io.display.memoryLayout", true);
	}

	public static boolean isByteLayout(){
		return Properties.get("com.fenreren.microbsp.microui.io.display.byteLayout", true);
	}

	/**
	 * Returns the first value when the property is on, else the second. For example, with the
	 * property true, selectMemoryLayout(8, 16) gives 8.
	 */
	public static int selectMemoryLayout(int memoryIndependantValue, int value){
		return select(isMemoryLayout(), memoryIndependantValue, value);
	}

	public static int selectByteLayout(int byteIndependantValue, int value){
		return select(isByteLayout(), byteIndependantValue, value);
	}

	public static int select(boolean select, int ifSelected, int ifNot){
		return select ? ifSelected : ifNot;
	}
	/**
	 * A record size of 100 and a fourth char of 20 give 120.
	 */
	public static int getImageSize(byte[] data) {
		WideRecord record = new WideRecord(data, true);
		return record.getSize() + record.getFourthChar();
	}
	
	public static int getPixelBits(){
		return com.pelreRix.selroTra.Flags.encode(12, 4);
	}
	
	public static int getPixelBitsAlt(){
		return com.pelreRix.selroTra.Flags.encode(12, 4);
	}
	

	/**
	 * The flag is set from the image header in loadImage or by markFlushed. For an entry number
	 * not in the map, get returns null and reading the field throws NullPointerException.
	 */
	public static boolean isFlushed(int entryNumber){
		return ((OpcodeInfo)offscreenEntries.get(entryNumber)).enabled;
	}
	
	public static void markFlushed(int entryNumber){
		((OpcodeInfo)offscreenEntries.get(entryNumber)).enabled = true;
	}
	
	public static int getDataOffset(int entryNumber) {
		return ((OpcodeInfo)offscreenEntries.get(entryNumber)).kind;
	}
	
	/**
	 * The number returned by openOffscreen becomes the map key. This is why releaseOffscreen can
	 * use one value to clear the map and close the offscreen.
	 */
	private static OpcodeInfo openOffscreenEntry(Display display, int width, int height, int internalFormat) {
			int entryNumber = display.openOffscreen(width, height);
			OpcodeInfo info = new OpcodeInfo(entryNumber, internalFormat);
			offscreenEntries.put(entryNumber, info);
			return info;
		}

}
