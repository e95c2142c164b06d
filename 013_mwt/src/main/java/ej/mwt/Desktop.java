package ej.mwt;

import java.util.Arrays;

import com.fenreren.tools.ArrayTools;

import ej.microui.display.Display;
import ej.microui.display.GraphicsContext;
import ej.microui.util.EventHandler;

/**
 * The panels shown on a display, from the bottom one to the active one (the last added). Shown, it
 * is the handler of the display's events, which it gives to the active panel. It paints an area on
 * the display's thread: its background, then the panels over it, bottom up, and flushes.
 */
public class Desktop implements EventHandler {

	private final Display display;
	/**
	 * The panels, bottom first; the last is the active one. The array is replaced, never changed,
	 * so the display's thread paints a stable list.
	 */
	private volatile Panel[] panels = new Panel[0];
	private boolean isValidating;
	/**
	 * During a repaint from a renderable, that renderable until it is painted: what lies below it
	 * is not painted.
	 */
	private Renderable paintFrom;

	/**
	 * Builds a desktop on a display; it is not shown.
	 */
	public Desktop(Display display) {
		this.display = display;
	}

	/**
	 * @return the display the desktop is shown on
	 */
	public Display getDisplay() {
		return display;
	}

	/**
	 * @return the width of the desktop: its display's
	 */
	public int getWidth() {
		return display.getWidth();
	}

	/**
	 * @return the height of the desktop: its display's
	 */
	public int getHeight() {
		return display.getHeight();
	}

	/**
	 * Shows the desktop on its display, in place of the desktop shown there: its panels are told,
	 * then, on the display's thread, validated and the whole desktop painted.
	 */
	public void show() {
		EventHandler shown = display.shown;
		if (shown == this) {
			return;
		}
		if (shown instanceof Desktop) {
			((Desktop) shown).hide();
		}
		display.shown = this;
		for (Panel panel : panels) {
			panel.showNotify();
		}
		display.callSerially(new Runnable() {
			@Override
			public void run() {
				validate();
			}
		});
	}

	/**
	 * Hides the desktop: the display's events no longer come to it, and its panels are told.
	 */
	public void hide() {
		if (display.shown == this) {
			display.shown = null;
			for (Panel panel : panels) {
				panel.hideNotify();
			}
		}
	}

	/**
	 * @return whether the desktop is the one shown on its display
	 */
	public boolean isShown() {
		return display.shown == this;
	}

	/**
	 * Validates the panels, bottom first; then their widgets' absolute positions are computed and
	 * the whole desktop repainted.
	 */
	private void validate() {
		Panel[] panels = this.panels;
		isValidating = true;
		try {
			for (Panel panel : panels) {
				panel.validate();
			}
		} finally {
			isValidating = false;
		}
		for (Panel panel : panels) {
			panel.computeAbsoluteXY();
		}
		repaint();
	}

	/**
	 * @return true while the desktop validates its panels
	 */
	boolean isValidating() {
		return isValidating;
	}

	/**
	 * @return the active panel (the last added), or null when there is none
	 */
	public Panel getActivePanel() {
		Panel[] panels = this.panels;
		return panels.length == 0 ? null : panels[panels.length - 1];
	}

	/**
	 * Adds a panel on top: it becomes the active panel.
	 */
	synchronized void addPanel(Panel panel) {
		Panel[] panels = this.panels;
		this.panels = (Panel[]) ArrayTools.add(panels, panel);
		if (isShown()) {
			panel.showNotify();
		}
		if (panels.length > 0) {
			panels[panels.length - 1].becameInactive();
		}
		panel.becameActive();
	}

	/**
	 * Removes a panel; when it was the active one, the panel below it becomes active.
	 */
	synchronized void removePanel(Panel panel) {
		Panel[] panels = this.panels;
		int index = Arrays.asList(panels).indexOf(panel);
		if (index < 0) {
			return;
		}
		Panel[] removed = new Panel[panels.length - 1];
		System.arraycopy(panels, 0, removed, 0, index);
		System.arraycopy(panels, index + 1, removed, index, removed.length - index);
		this.panels = removed;
		if (isShown()) {
			panel.hideNotify();
		}
		if (index == removed.length) {
			panel.becameInactive();
			if (index > 0) {
				removed[index - 1].becameActive();
			}
		}
	}

	/**
	 * Repaints the whole desktop.
	 */
	public void repaint() {
		repaint(0, 0, getWidth(), getHeight());
	}

	/**
	 * Repaints an area of the desktop, later on the display's thread: the background and every
	 * panel, within the area only. Nothing is done when the desktop is not shown.
	 */
	public void repaint(int x, int y, int width, int height) {
		repaintFrom(null, x, y, width, height);
	}

	/**
	 * Repaints an area of the desktop from a renderable up: what lies below it (the background, the
	 * panels under its panel, its panel's own rendering under a widget) is not painted.
	 * 
	 * @param renderable
	 *            a panel or a widget; null repaints everything
	 */
	void repaintFrom(final Renderable renderable, int x, int y, int width, int height) {
		if (isShown()) {
			display.callSerially(new RepaintRenderable(this, x, y, width, height) {
				@Override
				protected void paint(GraphicsContext g) {
					Desktop.this.paint(g, renderable, this.x, this.y, this.width, this.height);
				}
			});
		}
	}

	private void paint(GraphicsContext g, Renderable from, int x, int y, int width, int height) {
		paintFrom = from;
		try {
			if (from == null) {
				g.reset();
				g.setSystemClip(x, y, width, height);
				render(g);
			}
			for (Panel panel : panels) {
				panel.paint(g, x - panel.getX(), y - panel.getY(), width, height);
			}
		} finally {
			paintFrom = null;
		}
	}

	/**
	 * During a repaint, tells whether a renderable is painted: in a repaint from a renderable, only
	 * that one and those painted after it are.
	 */
	boolean checkPaintFrom(Renderable renderable) {
		if (paintFrom == renderable) {
			paintFrom = null;
		}
		return paintFrom == null;
	}

	/**
	 * Paints the desktop's background in the clip of g: white (a subclass paints its own).
	 */
	public void render(GraphicsContext g) {
		g.setColor(0xFFFFFF);
		g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
	}

	/**
	 * Gives an event to the active panel: to its focused widget's handler first, else to the panel
	 * (its handler, then an arrow key becomes a focus request).
	 * 
	 * @return whether the event was handled
	 */
	@Override
	public boolean handleEvent(int event) {
		Panel panel = getActivePanel();
		if (panel == null) {
			return false;
		}
		Widget focus = panel.getFocus();
		return (focus != null && focus.handleEvent(event)) || panel.handleEvent(event);
	}
}
