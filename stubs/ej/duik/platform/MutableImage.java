package ej.duik.platform;

import java.awt.image.BufferedImage;

/**
 * Stand-in for the front-panel framework's mutable image (ej.duik.platform): ARGB pixels in a
 * BufferedImage.
 */
public class MutableImage {

	private final BufferedImage image;

	public MutableImage(int width, int height, int color, boolean transparent) {
		image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
		fillRectangle(0, 0, width, height, transparent ? color & 0x00FFFFFF : color | 0xFF000000);
	}

	public BufferedImage getImage() {
		return image;
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}

	public boolean contains(int x, int y) {
		return x >= 0 && y >= 0 && x < image.getWidth() && y < image.getHeight();
	}

	public void setPixel(int x, int y, int argb) {
		if (contains(x, y)) {
			image.setRGB(x, y, argb);
		}
	}

	public int getPixel(int x, int y) {
		return contains(x, y) ? image.getRGB(x, y) : 0;
	}

	public void fillRectangle(int x, int y, int w, int h, int argb) {
		for (int j = Math.max(0, y); j < Math.min(y + h, getHeight()); j++) {
			for (int i = Math.max(0, x); i < Math.min(x + w, getWidth()); i++) {
				image.setRGB(i, j, argb);
			}
		}
	}

	/**
	 * Blends the region (sx, sy, w, h) of src at (dx, dy) with the global opacity alpha (0..255).
	 * Above 255, src is a mask: the pixels keep their colour and take the alpha of src's pixels.
	 */
	public void drawTransparentImage(MutableImage src, int alpha, int sx, int sy, int w, int h, int dx, int dy) {
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				if (src.contains(sx + i, sy + j) && contains(dx + i, dy + j) && alpha > 255) {
					setPixel(dx + i, dy + j, src.getPixel(sx + i, sy + j) & 0xFF000000 | getPixel(dx + i, dy + j) & 0xFFFFFF);
				} else if (src.contains(sx + i, sy + j) && contains(dx + i, dy + j)) {
					int s = src.getPixel(sx + i, sy + j);
					int a = ((s >>> 24) * alpha) / 255;
					int d = getPixel(dx + i, dy + j);
					int r = (((s >> 16) & 0xFF) * a + ((d >> 16) & 0xFF) * (255 - a)) / 255;
					int g = (((s >> 8) & 0xFF) * a + ((d >> 8) & 0xFF) * (255 - a)) / 255;
					int b = ((s & 0xFF) * a + (d & 0xFF) * (255 - a)) / 255;
					int da = Math.max(a, d >>> 24);
					setPixel(dx + i, dy + j, da << 24 | r << 16 | g << 8 | b);
				}
			}
		}
	}
}
