package ej.mwt;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

import ej.microui.display.Display;
import ej.microui.display.GraphicsContext;

/**
 * Holds the repaint area captured when queued. It runs later through callSerially, on the
 * display's thread.
 */
abstract class RepaintRenderable implements Runnable {
	final Desktop desktop;
	final int x;
	final int y;
	final int width;
	final int height;

	RepaintRenderable(Desktop desktop, int x, int y, int width, int height) {
		this.desktop = desktop;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void run() {
		// Checked when the runnable runs, since the desktop may have been hidden after it was
		// queued.
		if (desktop != null && desktop.isShown()) {
			Display display = desktop.getDisplay();
			//limit all the paintings to the only current graphics context.
			GraphicsContext g = display.graphics;

			int sd = g.sd;

			// The finally block switches background mode back and queues the flush even if paint()
			// throws.
			try {
				// switch the display to background painting
				NSystemDisplay.changeBackground(sd, true);
				// do the paint
				paint(g);
			} finally {
				// notify the paint is finished
				NSystemDisplay.changeBackground(sd, false);
				// the flush is done here.
				display.addPendingFlush();
			}
		}
	}

	/**
	 * Does the real painting operation.
	 * 
	 * @param g
	 *            the graphics context to paint on.
	 */
	protected abstract void paint(GraphicsContext g);
}
