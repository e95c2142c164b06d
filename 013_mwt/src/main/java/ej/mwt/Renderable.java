package ej.mwt;

import ej.microui.display.GraphicsContext;
import ej.microui.util.EventHandler;

/**
 * A 2D renderable element.
 */
public interface Renderable {
	/**
	 * Gets the x position.
	 * 
	 * @return The X position.
	 */
	int getX();

	/**
	 * Gets the y position.
	 * 
	 * @return The Y position.
	 */
	int getY();

	/**
	 * Gets the width.
	 * 
	 * @return The width.
	 */
	int getWidth();

	/**
	 * Gets the height.
	 * 
	 * @return The height.
	 */
	int getHeight();

	/**
	 * Tests if the displayable is actually shown on the screen or not.<br>
	 * </p> Their is a possible race condition between this method and the call
	 * of showNotify in a parallel task. This race condition can occur while
	 * showing or hiding a displayable from the display.
	 * 
	 * @return true if this displayable is currently shown, false else.
	 */
	boolean isShown();

	/**
	 * The displayable will be shown, the initialization should be done.
	 */
	void showNotify();

	/**
	 * The displayable will be hidden, the deinitialization should be done.
	 */
	void hideNotify();

	/**
	 * Requests for the entire displayable to be repainted as soon as possible.
	 * This method returns immediately.</br> The repaint request will be ignored
	 * if the element is not shown.
	 * 
	 * @see #isShown()
	 */
	void repaint();

	/**
	 * Requests part of the displayable to be repainted as soon as possible.
	 * This method returns immediately.</br> The repaint request will be ignored
	 * if the element is not shown.
	 * 
	 * @param x
	 *            The x position of the area to repaint.
	 * @param y
	 *            The y position of the area to repaint.
	 * @param width
	 *            The width of the area to repaint.
	 * @param height
	 *            The height of the area to repaint.
	 * @see #isShown()
	 */
	void repaint(int x, int y, int width, int height);

	/**
	 * Does the effective rendering into the given graphics context.<br>
	 * It is done by the painter task.
	 * 
	 * @param g
	 *            The graphics context on which to render the element.
	 */
	void render(GraphicsContext g);

	
	/** 
	 * Sets the given event handler as the handler in charge of intercepting
	 * the events received by this {@link Renderable}.
	 * @param eventHandler The event handler.
	 */
	void setEventHandler(EventHandler eventHandler);
	
	/**
	 * Gets the event handler in charge of intercepting the events
	 * received by this {@link Renderable}, or null if there is none.
	 * @return The event handler, or null.
	 */
	EventHandler getEventHandler();
	
	/**
	 * Called when an event is triggered on the displayable.
	 * 
	 * @param event
	 *            The event.
	 * @return true if the event has been intercepted by the displayable.
	 */
	boolean handleEvent(int event);
}
