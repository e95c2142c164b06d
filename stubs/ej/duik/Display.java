package ej.duik;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import ej.duik.platform.MutableImage;

/**
 * Stand-in for the front-panel framework's display widget (ej.duik). It keeps its offscreens as
 * ARGB BufferedImages (offscreen 0 is the screen's back buffer) and, on each flush, copies the
 * flushed rows to the visible screen and writes it to the PNG file named by the system property
 * {@code frontpanel.display.png} (no file when unset). Bits per pixel come from
 * {@code com.fenreren.microbsp.microui.io.display.bpp} (default 24), read when it is created.
 */
public class Display extends VisualObject {

	public int id;

	private int width;
	private int height;
	private final Map<Integer, Offscreen> offscreens = new HashMap<>();
	private int nextOffscreen;
	private MutableImage screen;
	private final int bpp = Integer.getInteger("com.fenreren.microbsp.microui.io.display.bpp", 24);
	private int contrast;
	private int backlight;

	public Display() {
		this(Integer.getInteger("frontpanel.display.width", 240), Integer.getInteger("frontpanel.display.height", 320));
	}

	public Display(int width, int height) {
		this.width = width;
		this.height = height;
		this.screen = new MutableImage(width, height, 0, false);
		openOffscreen(width, height);
	}

	public int getWidth(int offscreen) {
		return width;
	}

	public int getHeight(int offscreen) {
		return height;
	}

	public int getOffscreenId() {
		return 0;
	}

	public MutableImage getScreen() {
		return screen;
	}

	public int openOffscreen(int w, int h) {
		int offscreenId = nextOffscreen++;
		offscreens.put(offscreenId, new Offscreen(w, h));
		return offscreenId;
	}

	public Offscreen getOffscreen(int offscreenId) {
		return offscreens.get(offscreenId);
	}

	public void closeOffscreen(int offscreenId) {
		offscreens.remove(offscreenId);
	}

	private MutableImage image(int offscreenId) {
		return (MutableImage) offscreens.get(offscreenId).getSkin();
	}

	/** Draws an opaque pixel of the colour (0xRRGGBB), as the display can show it. */
	public void drawPixelNative(int offscreenId, int x, int y, int color) {
		image(offscreenId).setPixel(x, y, toOffscreenColor(color) | 0xFF000000);
	}

	/** The ARGB colour of the pixel. */
	public int readPixel(int offscreenId, int x, int y) {
		return image(offscreenId).getPixel(x, y);
	}

	/** Outline of the rectangle with corners (x1, y1) and (x2, y2), both included. */
	public void drawRectNative(int offscreenId, int x1, int y1, int x2, int y2, int color) {
		for (int x = x1; x <= x2; x++) {
			drawPixelNative(offscreenId, x, y1, color);
			drawPixelNative(offscreenId, x, y2, color);
		}
		for (int y = y1; y <= y2; y++) {
			drawPixelNative(offscreenId, x1, y, color);
			drawPixelNative(offscreenId, x2, y, color);
		}
	}

	/** Fills the rectangle with corners (x1, y1) and (x2, y2), both included. */
	public void fillRectNative(int offscreenId, int x1, int y1, int x2, int y2, int color) {
		image(offscreenId).fillRectangle(x1, y1, x2 - x1 + 1, y2 - y1 + 1, toOffscreenColor(color) | 0xFF000000);
	}

	/** Copies the w x h region at (fromX, fromY) of the back buffer to (toX, toY). */
	public void copyPixelNative(int fromX, int fromY, int toX, int toY, int w, int h) {
		MutableImage image = image(getOffscreenId());
		MutableImage copy = new MutableImage(w, h, 0, true);
		copy.drawTransparentImage(image, 255, fromX, fromY, w, h, 0, 0);
		image.drawTransparentImage(copy, 255, 0, 0, w, h, toX, toY);
	}

	/**
	 * Blends the w x h region at (sx, sy) of offscreen src at (dx, dy) of offscreen dst with the
	 * opacity alpha (0..255).
	 */
	public void drawTransparentImage(int src, int sx, int sy, int w, int h, int dst, int dx, int dy, int alpha) {
		image(dst).drawTransparentImage(image(src), alpha, sx, sy, w, h, dx, dy);
	}

	/**
	 * Copies rows firstLine..lastLine of the offscreen to the visible screen and writes the screen
	 * PNG.
	 */
	public void flushScreen(int offscreenId, int firstLine, int lastLine) {
		MutableImage image = image(offscreenId);
		int top = Math.max(0, firstLine);
		int bottom = Math.min(lastLine, height - 1);
		for (int y = top; y <= bottom; y++) {
			for (int x = 0; x < width; x++) {
				screen.setPixel(x, y, image.getPixel(x, y));
			}
		}
		String file = System.getProperty("frontpanel.display.png");
		if (file != null) {
			try {
				ImageIO.write(screen.getImage(), "png", new File(file));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	/** The colour (0xRRGGBB) as the display can show it. */
	public int toOffscreenColor(int argb) {
		return displayColorToMicroUIColor(microUIColorToDisplayColor(argb));
	}

	public int getDisplayColor(int argb) {
		return toOffscreenColor(argb);
	}

	public int getNbBitsPerPixel() {
		return bpp;
	}

	public int getNumberOfColors() {
		int bpp = getNbBitsPerPixel();
		return bpp >= 31 ? Integer.MAX_VALUE : 1 << bpp;
	}

	public boolean isColor() {
		return getNbBitsPerPixel() >= 12;
	}

	public boolean isDoubleBuffered() {
		return true;
	}

	/** ARGB to the display's pixel value: RGB888, RGB565, or a grey level of bpp bits. */
	public int microUIColorToDisplayColor(int argb) {
		int bpp = getNbBitsPerPixel();
		int r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
		if (bpp >= 24) {
			return argb & 0xFFFFFF;
		} else if (bpp == 16) {
			return (r >> 3) << 11 | (g >> 2) << 5 | b >> 3;
		} else {
			return ((r * 77 + g * 151 + b * 28) >> 8) >> (8 - Math.min(8, bpp));
		}
	}

	/** The display's pixel value to 0xRRGGBB. */
	public int displayColorToMicroUIColor(int color) {
		int bpp = getNbBitsPerPixel();
		if (bpp >= 24) {
			return color & 0xFFFFFF;
		} else if (bpp == 16) {
			int r = (color >> 11) & 0x1F, g = (color >> 5) & 0x3F, b = color & 0x1F;
			return (r << 3 | r >> 2) << 16 | (g << 2 | g >> 4) << 8 | (b << 3 | b >> 2);
		} else {
			int levels = (1 << Math.min(8, bpp)) - 1;
			int grey = (color & levels) * 255 / Math.max(1, levels);
			return grey << 16 | grey << 8 | grey;
		}
	}

	public void setContrast(int contrast) {
		this.contrast = contrast;
	}

	public int getContrast() {
		return contrast;
	}

	public boolean hasBacklight() {
		return true;
	}

	public void setBacklight(int backlight) {
		this.backlight = backlight;
	}

	public int getBacklight() {
		return backlight;
	}

	public void backlightOn(boolean on) {
		backlight = on ? 100 : 0;
	}

	public void close() {
		offscreens.clear();
	}
}
