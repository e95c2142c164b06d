import ej.microui.display.Display;
import ej.microui.display.GraphicsContext;
import ej.microui.display.WaitForEventRunnable;
import ej.mwt.Desktop;
import ej.mwt.Panel;
import ej.mwt.Widget;

/**
 * An application of the widgets: a desktop on the default display shows a packed panel at
 * (40, 50) holding a widget that prefers 120 x 60 and draws itself; the desktop's repaint flushes
 * and the stand-in front panel writes the screen to the PNG file named by the property
 * frontpanel.display.png (see README.md for the properties).
 */
public class DesktopExample {

	/** A red box with a dark frame and a label. */
	static class Box extends Widget {

		@Override
		public void validate(int widthHint, int heightHint) {
			setPreferredSize(120, 60);
		}

		@Override
		public void render(GraphicsContext g) {
			g.setColor(0x400000);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0xC00000);
			g.fillRect(2, 2, getWidth() - 4, getHeight() - 4);
			g.setColor(0xFFFFFF);
			g.drawString("A1 B2", getWidth() / 2, getHeight() / 2, GraphicsContext.HCENTER | GraphicsContext.VCENTER);
		}
	}

	public static void main(String[] args) {
		Display display = Display.getDefaultDisplay();
		Desktop desktop = new Desktop(display);
		Panel panel = new Panel();
		Box box = new Box();
		panel.setWidget(box);
		panel.setLocation(40, 50);
		panel.show(desktop);
		desktop.show();
		// the display's thread validates, then paints (which queues the flush), then flushes
		for (int i = 0; i < 3; i++) {
			WaitForEventRunnable done = new WaitForEventRunnable();
			display.callSerially(done);
			done.waitForExecution();
		}
		System.out.println("panel " + panel.getX() + "," + panel.getY() + " " + panel.getWidth() + "x"
				+ panel.getHeight() + ", widget at " + box.getAbsoluteX() + "," + box.getAbsoluteY());
	}
}
