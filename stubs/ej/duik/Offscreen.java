/*
 * Holds a skin that image() casts to MutableImage; every size and drawing call goes through that
 * image.
 */
package ej.duik;

import ej.duik.platform.MutableImage;

/**
 * Stand-in for the front-panel framework's offscreen (ej.duik): a pixel buffer of a display whose
 * skin is a {@link MutableImage}.
 */
public class Offscreen {

	private Object skin;

	public Offscreen(int width, int height) {
		this.skin = new MutableImage(width, height, 0xFF000000, false);
	}

	public MutableImage image() {
		return (MutableImage) skin;
	}

	public int getWidth() {
		return image().getWidth();
	}

	public int getHeight() {
		return image().getHeight();
	}

	public void drawPixel(int x, int y, int color) {
		image().setPixel(x, y, color);
	}

	public void drawLine(int x1, int y1, int x2, int y2, int color) {
		java.awt.Graphics2D g = image().getImage().createGraphics();
		g.setColor(new java.awt.Color(color, true));
		g.drawLine(x1, y1, x2, y2);
		g.dispose();
	}

	public void fillRectangle(int x, int y, int w, int h, int color) {
		image().fillRectangle(x, y, w, h, color);
	}

	public Object getSkin() {
		return skin;
	}

	public void setSkin(Object skin) {
		this.skin = skin;
	}
}
