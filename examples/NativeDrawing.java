import com.fenreren.microbsp.microui.natives.NSystemDisplay;

/**
 * Draws on the simulator's display through its natives, as the application side calls them, and
 * flushes: the stand-in front panel writes the screen to the PNG file named by the property
 * frontpanel.display.png. Run with -Darch.endianness=little (see README.md).
 */
public class NativeDrawing {

	public static void main(String[] args) {
		int gc = NSystemDisplay.initAndGetNextGraphicsContextId(0);
		int width = NSystemDisplay.getWidth(gc);
		int height = NSystemDisplay.getHeight(gc);
		System.out.println("display " + width + "x" + height + ", " + NSystemDisplay.getNbBitsPerPixel(gc) + " bpp");

		NSystemDisplay.setAvailableColor(gc, 0xFFFFFFFF);
		NSystemDisplay.drawRect(gc, 0, 0, width, height, 1);
		NSystemDisplay.setAvailableColor(gc, 0xFFFF0000);
		NSystemDisplay.drawRect(gc, 10, 10, 60, 40, 1);
		NSystemDisplay.setAvailableColor(gc, 0xFF0000FF);
		NSystemDisplay.drawLine(gc, 10, 60, 110, 100, 0);
		NSystemDisplay.setAvailableColor(gc, 0xFF00A000);
		NSystemDisplay.drawCircle(gc, 80, 10, 50, 0);
		NSystemDisplay.setAvailableColor(gc, 0xFFFF8000);
		NSystemDisplay.fillArc(gc, 140, 10, 50, 50, 0, 90);
		NSystemDisplay.setAvailableColor(gc, 0xFF800080);
		NSystemDisplay.fillPolygon(gc, new int[] { 120, 70, 190, 80, 160, 120 }, 6);
		NSystemDisplay.setAvailableColor(gc, 0xFF000000);
		NSystemDisplay.drawAACircle(gc, 10, 110, 40, 2, 1);
		// Only the part of the disc inside the clip is drawn.
		NSystemDisplay.setClipRect(gc, 70, 120, 30, 30);
		NSystemDisplay.fillCircle(gc, 60, 110, 50);
		NSystemDisplay.setClipRect(gc, 0, 0, width, height);
		NSystemDisplay.flushScreen(gc);
	}
}
