import java.io.IOException;

import ej.microui.display.Display;
import ej.microui.display.ExplicitFlush;
import ej.microui.display.GraphicsContext;
import ej.microui.display.Image;

/**
 * An application of the display API: it draws a rectangle, a string in the default font and an
 * image loaded by its path on the default display and flushes; the stand-in front panel writes
 * the screen to the PNG file named by the property frontpanel.display.png (see README.md for the
 * properties).
 */
public class DisplayExample {

	public static void main(String[] args) throws IOException {
		Display display = Display.getDefaultDisplay();
		ExplicitFlush g = display.getNewExplicitFlush();
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, display.getWidth(), display.getHeight());
		g.setColor(0xC00000);
		g.fillRect(20, 20, 100, 60);
		g.setColor(0x000000);
		g.drawString("ABC 123", 70, 100, GraphicsContext.HCENTER | GraphicsContext.TOP);
		Image image = Image.createImage("/img/checker.png");
		g.drawImage(image, 20, 130, GraphicsContext.LEFT | GraphicsContext.TOP);
		g.flush();
		System.out.println("display " + display.getWidth() + "x" + display.getHeight() + ", image "
				+ image.getWidth() + "x" + image.getHeight());
	}
}
