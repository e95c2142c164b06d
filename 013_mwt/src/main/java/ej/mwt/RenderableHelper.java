package ej.mwt;

import ej.microui.MicroUI;
import ej.microui.display.GraphicsContext;
import ej.microui.event.Event;
import ej.microui.util.EventHandler;

/**
 * Provides useful methods for Renderable.
 * <p>
 * Avoid to double the method in a inheritance hierarchy of classes implements
 * Renderable.
 */
class RenderableHelper {

	/**
	 * Private constructor to avoid instance.
	 */
	private RenderableHelper() {
	}

	/**
	 * Nothing is rendered when there is no desktop, when checkPaintFrom() rejects the renderable,
	 * or when the clip is empty.
	 */
	static void paintRenderable(GraphicsContext g, Desktop desktop, Renderable renderable) {
		if (desktop == null) {
			return;
		}

		if (!desktop.checkPaintFrom(renderable)) {
			return;
		}

		// nothing visible to paint
		if (g.getClipWidth() == 0 || g.getClipHeight() == 0) {
			return;
		}

		// render the renderable
		renderable.render(g);
	}

	/**
	 * Gets the direction of the event.
	 *
	 * @param event
	 *            the event code.
	 * @return the direction of the event (1, 2, 4 or 8) or 0 if none.
	 */
	static int getDirection(int event) {
		// Only events of type 0 carry a direction. Data 2 to 5 map to the single bits 1, 2, 4 and
		// 8; any other value gives 0.
		if (Event.getType(event) == 0) {
			int data = Event.getData(event);
			switch (data) {
			case 2:
				return 1;
			case 3:
				return 2;
			case 4:
				return 4;
			case 5:
				return 8;
			}
		}

		return 0;
	}

	static boolean handleEvent(int event, EventHandler eventHandler) {
		if (eventHandler != null) {
			try {
				// A throwing handler is logged, and the event counts as not handled.
				return eventHandler.handleEvent(event);
			} catch (Throwable e) {
				MicroUI.MicroUI.errorLog(e);
			}
		}
		return false;
	}
}
