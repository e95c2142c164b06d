package ej.microui.display;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

/**
 * Draws on a native context (the display or a mutable image): colour, font, translation, and a
 * clip that lies within the system clip. The natives work in the context's own coordinates; the
 * translation is applied here. Colours are RGB.
 */
public class GraphicsContext {

	/** Anchor: horizontal centre. */
	public static final int HCENTER = 1;
	/** Anchor: vertical centre. */
	public static final int VCENTER = 2;
	/** Anchor: left. */
	public static final int LEFT = 4;
	/** Anchor: right. */
	public static final int RIGHT = 8;
	/** Anchor: top. */
	public static final int TOP = 16;
	/** Anchor: bottom. */
	public static final int BOTTOM = 32;
	/** Anchor: text baseline. */
	public static final int BASELINE = 64;

	/**
	 * The native context drawn on.
	 */
	public final int sd;

	private final int width;
	private final int height;
	private int color;
	/**
	 * The font set on this context (null: the default font).
	 */
	protected Font font;
	private int translateX;
	private int translateY;
	// clip and system clip in the context's coordinates; right and bottom excluded
	private int clipX1, clipY1, clipX2, clipY2;
	private int systemClipX1, systemClipY1, systemClipX2, systemClipY2;

	/**
	 * Builds a context on the native context sd, of the size the natives give.
	 */
	public GraphicsContext(Display d, int sd) {
		this(d, sd, NSystemDisplay.getWidth(sd), NSystemDisplay.getHeight(sd));
	}

	/**
	 * Builds a context on the native context sd of the given size (the display d is not kept).
	 */
	public GraphicsContext(Display d, int sd, int width, int height) {
		this.sd = sd;
		this.width = width;
		this.height = height;
		reset();
	}

	/**
	 * Back to the start: no translation, black, the default font, clip and system clip on the
	 * whole context.
	 */
	public void reset() {
		this.translateX = this.translateY = 0;
		this.color = 0;
		this.font = null;
		this.systemClipX1 = this.systemClipY1 = 0;
		this.systemClipX2 = this.width;
		this.systemClipY2 = this.height;
		resetClip();
	}

	private void resetClip() {
		this.clipX1 = this.systemClipX1;
		this.clipY1 = this.systemClipY1;
		this.clipX2 = this.systemClipX2;
		this.clipY2 = this.systemClipY2;
	}

	/**
	 * Sets the system clip, in the context's coordinates (no translation): it is bounded by the
	 * context and bounds every later clip. The clip becomes the system clip.
	 */
	public void setSystemClip(int x, int y, int width, int height) {
		this.systemClipX1 = Math.max(x, 0);
		this.systemClipY1 = Math.max(y, 0);
		this.systemClipX2 = Math.max(this.systemClipX1, Math.min(x + width, this.width));
		this.systemClipY2 = Math.max(this.systemClipY1, Math.min(y + height, this.height));
		resetClip();
	}

	/**
	 * Narrows the clip to the given area (translated coordinates), and the system clip to the new
	 * clip.
	 */
	public void setClipAndUpdateSystemClip(int x, int y, int width, int height) {
		x += this.translateX;
		y += this.translateY;
		int x1 = Math.max(x, this.clipX1);
		int y1 = Math.max(y, this.clipY1);
		this.systemClipX1 = this.clipX1 = x1;
		this.systemClipY1 = this.clipY1 = y1;
		this.systemClipX2 = this.clipX2 = Math.max(x1, Math.min(x + width, this.clipX2));
		this.systemClipY2 = this.clipY2 = Math.max(y1, Math.min(y + height, this.clipY2));
	}

	/**
	 * Moves the origin by (x, y).
	 */
	public void translate(int x, int y) {
		this.translateX += x;
		this.translateY += y;
	}

	/** @return the clip's left, in translated coordinates */
	public int getClipX() {
		return this.clipX1 - this.translateX;
	}

	/** @return the clip's top, in translated coordinates */
	public int getClipY() {
		return this.clipY1 - this.translateY;
	}

	/** @return the clip's width */
	public int getClipWidth() {
		return this.clipX2 - this.clipX1;
	}

	/** @return the clip's height */
	public int getClipHeight() {
		return this.clipY2 - this.clipY1;
	}

	/**
	 * Sets the colour (RGB) of the next drawings.
	 */
	public void setColor(int rgb) {
		this.color = rgb & 0xFFFFFF;
	}

	/**
	 * Sets the font of the next texts.
	 */
	public void setFont(Font font) {
		this.font = font;
	}

	/**
	 * @return the font of the texts (the default font until one is set)
	 */
	public Font getFont() {
		return (this.font == null) ? Font.getDefaultFont() : this.font;
	}

	/**
	 * Fills a rectangle with the colour.
	 */
	public void fillRect(int x, int y, int width, int height) {
		prepare();
		NSystemDisplay.drawRect(this.sd, x + this.translateX, y + this.translateY, width, height, 1);
	}

	/**
	 * Draws a string with the font, placed by its anchor.
	 */
	public void drawString(String str, int x, int y, int anchor) {
		char[] chars = str.toCharArray();
		drawChars(chars, 0, chars.length, x, y, anchor, null, getFont().getWidth(chars, 0, chars.length, null));
	}

	/**
	 * Draws characters with the font, placed by its anchor; width is their width, measured
	 * before.
	 */
	public void drawChars(char[] chars, int offset, int length, int x, int y, int anchor, int[] indexes, int width) {
		Font font = getFont();
		if ((anchor & HCENTER) != 0) {
			x -= width >> 1;
		} else if ((anchor & RIGHT) != 0) {
			x -= width;
		}
		if ((anchor & VCENTER) != 0) {
			y -= font.getHeight() >> 1;
		} else if ((anchor & BOTTOM) != 0) {
			y -= font.getHeight();
		} else if ((anchor & BASELINE) != 0) {
			y -= font.getBaselinePosition();
		}
		prepare();
		NSystemDisplay.drawChars(this.sd, font.handle, x + this.translateX, y + this.translateY, chars, offset, length,
				width, false);
	}

	/**
	 * Draws an image, placed by its anchor; its transparent pixels are blended.
	 */
	public void drawImage(Image image, int x, int y, int anchor) {
		int w = image.getWidth();
		int h = image.getHeight();
		if ((anchor & HCENTER) != 0) {
			x -= w >> 1;
		} else if ((anchor & RIGHT) != 0) {
			x -= w;
		}
		if ((anchor & VCENTER) != 0) {
			y -= h >> 1;
		} else if ((anchor & BOTTOM) != 0) {
			y -= h;
		}
		prepare();
		NSystemDisplay.drawRegion(image.sd, 0, 0, w, h, this.sd, x + this.translateX, y + this.translateY, 255, true);
	}

	/**
	 * Reads the ARGB pixels of an area (translated coordinates) into argb, a line every
	 * scanlength values from offset.
	 */
	public void getARGB(int[] argb, int offset, int scanlength, int x, int y, int width, int height) {
		NSystemDisplay.getARGB(this.sd, argb, offset, scanlength, x + this.translateX, y + this.translateY, width,
				height);
	}

	/**
	 * Several contexts may draw on one native context: each drawing sets its own clip and colour.
	 */
	private void prepare() {
		NSystemDisplay.setClipRect(this.sd, this.clipX1, this.clipY1, this.clipX2 - this.clipX1,
				this.clipY2 - this.clipY1);
		NSystemDisplay.setAvailableColor(this.sd, 0xFF000000 | this.color);
	}
}
