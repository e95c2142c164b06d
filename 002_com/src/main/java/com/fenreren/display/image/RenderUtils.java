package com.fenreren.display.image;

import com.pelreRix.selroTra.ColorUtils;
import com.fenreren.ui.image.decoder.Indexed8Decoder;
import com.fenreren.ui.image.decoder.RleDecoder;
import com.fenreren.ui.image.decoder.Argb32Decoder;
import com.fenreren.ui.image.decoder.Rgb888Decoder;
import com.fenreren.ui.image.decoder.Rgb565Decoder;
import com.fenreren.ui.image.decoder.Rgb555Decoder;
import com.fenreren.ui.image.decoder.Rgb444Decoder;
import com.fenreren.ui.image.decoder.AlphaDecoder;
import com.fenreren.ui.image.decoder.Indexed4Decoder;
import com.fenreren.ui.image.decoder.PackedAlphaDecoder;
import com.fenreren.bosStackC.selroTra.raster.IndexedImageRenderer;
import com.fenreren.bosStackC.selroTra.raster.StreamPixelRenderer;
import com.fenreren.microbsp.microui.Properties;
import com.fenreren.microbsp.microui.Tools;

import ej.duik.Display;
import ej.duik.platform.MutableImage;

import java.util.HashMap;

/**
 * Helper to group common rendering tasks.
 */
public class RenderUtils {

	/**
	 * Format codes read from the fifth header byte; other codes appear as literals in the switches
	 * below.
	 */
	public static final int MODE_0 = 0;
	public static final int MODE_2 = 2;
	public static final int MODE_4 = 4;
	public static final int MODE_8 = 8;

	/**
	 * Decodes image data into a new offscreen.
	 * @param display  target sink
	 * @param data  encoded bytes
	 * @return the id of the new offscreen
	 */
	public static int decodeImage(Display display, byte[] data, boolean destClip) {
		// p advances 0, 2, 4, so the format byte is the fifth byte.
		int p = 0;
		// header: width (16 bits), height (16 bits), format (8 bits)
		int W = Tools.get16(data, p, true);
		p += 2;
		int H = Tools.get16(data, p, true);
		p += 2;
		int mode = Tools.getU8(data, p);

		// openOffscreen runs before the mode is checked, so an unknown mode closes the
		// offscreen again before the exception propagates.
		OffscreenRenderer r = createRenderer(display, display.openOffscreen(W, H), mode);
		// destClip is passed through as the keepBackground argument of render.
		r.render(data, destClip);
		// finish runs after render and before the id is returned.
		r.finish();
		return r.getId();
	}

	/**
	 * Opens a new offscreen and returns a renderer to write its pixels.
	 * @param display  target sink
	 * @param w  width
	 * @param h  height
	 */
	public static PixelRenderer createPixelRenderer(Display display, int w, int h, int mode) {
		int target = display.openOffscreen(w, h);
		
		// Unlike createRenderer, modes 1, 9 and 10 are not accepted here and throw.
		switch(mode) {
		// The cast fails at run time unless the renderer chosen from the bpp property implements
		// PixelRenderer.
		case MODE_0: return (PixelRenderer) createDefaultRenderer(display, target);
		case MODE_2: return new Argb32Decoder(display, target);
		case MODE_4: return new Rgb565Decoder(display, target);
		case MODE_8: return new AlphaDecoder(display, target);
		// Modes 11, 12 and 7 share PackedAlphaDecoder with arguments 2, 1 and 4.
		case 11: return new PackedAlphaDecoder(display, target, 2);
		case 12: return new PackedAlphaDecoder(display, target, 1);
		case 7: return new PackedAlphaDecoder(display, target, 4);
		case 5: return new Rgb555Decoder(display, target);
		case 6: return new Rgb444Decoder(display, target);
		case 3: return new Rgb888Decoder(display, target);
		
		// The message shows the mode in hex, for example mode 13 gives "0xd".
		default: display.closeOffscreen(target); throw new RuntimeException("not ready yet: 0x" + Integer.toHexString(mode));
		}
	}

	/**
	 * Returns inv or def by the layout property, minus a correction for formats 7, 9, 11 and 12.
	 */
	public static int selectForFormat(byte format, byte header, int inv, int def) {
		switch(format) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 8:
		case 10:
			return byLayout(inv, def);
		case 7:
		case 11:
		case 12:
			// Subtracts the field that ColorUtils.extractBits(header, 5, 3) returns.
			return byLayout(inv, def) - ColorUtils.extractBits(header, 5, 3);
		case 9:
			// Subtracts 1 when flag 128 is set, for example layout off, def 8, flag set gives 7.
			return byLayout(inv, def) - (ColorUtils.hasFlag(header, 128) ? 1 : 0);
		// An unknown format throws, so callers must pass one of the listed codes.
		default: throw new RuntimeException("not ready yet: 0x" + Integer.toHexString(format));
		}
	}

	private static OffscreenRenderer createRenderer(Display display, int target, int mode) {
		switch(mode) {
		case MODE_0: return createDefaultRenderer(display, target);
		case MODE_2: return new Argb32Decoder(display, target);
		case MODE_4: return new Rgb565Decoder(display, target);
		case MODE_8: return new AlphaDecoder(display, target);
		case 9: return new Indexed4Decoder(display, target);
		case 10: return new Indexed8Decoder(display, target);
		case 11: return new PackedAlphaDecoder(display, target, 2);
		case 12: return new PackedAlphaDecoder(display, target, 1);
		case 1: return new RleDecoder(display, target);
		case 7: return new PackedAlphaDecoder(display, target, 4);
		case 5: return new Rgb555Decoder(display, target);
		case 6: return new Rgb444Decoder(display, target);
		case 3: return new Rgb888Decoder(display, target);
		
		default: display.closeOffscreen(target); throw new RuntimeException("not ready yet: 0x" + Integer.toHexString(mode));
		}
	}

	
	/**
	 * @return the renderer matching the configured bpp.
	 */
	private static OffscreenRenderer createDefaultRenderer(Display display, int target) {
		// The layout and bpp properties are read on every call, not cached.
		boolean inverts = isLayoutEnabled();
		// Without the property the display's own depth is used. Depth 4 or less selects
		// IndexedImageRenderer; for example bpp 16 selects StreamPixelRenderer.
		int depth = Properties.get("com.fenreren.microbsp.microui.io.display.bpp", display.getNbBitsPerPixel());
		OffscreenRenderer provider = depth <= 4 ? new IndexedImageRenderer(display, target, depth, inverts) : new StreamPixelRenderer(display, target, inverts, depth);
		return provider;
	}

	public static void drawOffscreen(Display display, int sourceId, int sx, int sy, int width, int height, int sourceWidth, int sourceHeight, int destId, int dx, int dy, int destWidth, int destHeight, int color, int alpha) {
		// The background is applied first so the image is drawn over it.
		applyBackground(display, sourceId, color);
		display.drawTransparentImage(sourceId, sx, sy,
				width, height, destId, dx,
				dy, alpha);
	}

	/**
	 * Fills the offscreen skin with the given color and draws its cached image on top.
	 */
	public static void applyBackground(Display display, int offscreen, int colorargb) {
		// The cast requires the offscreen skin to be a MutableImage.
		MutableImage wrapper = (MutableImage) display.getOffscreen(offscreen).getSkin();
		// Skins with no cached image are left untouched.
		MutableImage source = (MutableImage) skinImages.get(wrapper);
		if(source != null) {
			int W = source.getWidth(), H = source.getHeight();
			// OR-ing 0xff000000 forces the fill color fully opaque.
			wrapper.fillRectangle(0, 0, W, H, display.toOffscreenColor(colorargb) | 0xff000000);
			int alpha = 256; 
			wrapper.drawTransparentImage(source, alpha, 0, 0, W, H, 0, 0);
		}
	}

	/**
	 * Maps offscreen skins to their cached images.
	 */
	public final static HashMap skinImages = new HashMap<>(10);
	

	/**
	 * Reads the pixel identified by x y offset on specified offscreen
	 */
	public static int readPixel(Display display, int id, int x, int y) {
		return display.readPixel(id, x, y);
	}

	public static void closeOffscreen(Display display, int id) {
		skinImages.remove(display.getOffscreen(id).getSkin());
		display.closeOffscreen(id);
	}

	/**
	 * Converts the color and writes it as a native pixel.
	 */
	public static void writePixel(PixelRenderer r, int x, int y, int in) {
		in = r.fromArgb(in);
		in = r.toArgb(in);
		r.drawPixel(x, y, in);
	}
	
	/**
	 * @return the value of the layout runtime property
	 */
	public static boolean isLayoutEnabled() {
		return Properties.get("com.fenreren.microbsp.microui.io.display.layout", false);
	}
	
	public static int byLayout(int inv, int def) {
		// Re-reads the layout property each call, so a change takes effect immediately.
		return isLayoutEnabled() ? inv : def;
	}
}
