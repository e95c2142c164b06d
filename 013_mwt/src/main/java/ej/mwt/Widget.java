package ej.mwt;

import com.fenreren.tools.BitFieldHelper;
import com.fenreren.tools.GeometryTools;

import ej.error.Message;
import ej.microui.display.GraphicsContext;
import ej.microui.util.EventHandler;

/**
 * A Widget can be the child of a Composite or the inside component of a Panel.
 * A widget has a parent to form the hierarchy with a root.
 * <p>
 * The Widget is always contained in a painting area. This painting area is the one from the parent.
 * If there is no parent, it is the painting area of the panel.
 */
public abstract class Widget implements Renderable {

	/**
	 * Enabled is bit 0 and visible is bit 1 of the flags byte.
	 */
	private static final int ENABLED_SHIFT = 0;
	private static final int ENABLED_MASK = 1 << ENABLED_SHIFT;
	private static final int VISIBLE_SHIFT = 1;
	private static final int VISIBLE_MASK = 1 << VISIBLE_SHIFT;

	// package visibility to avoid synthetic accessor method for private field
	short x;
	short y;
	short realWidth;
	short realHeight;

	/**
	 * Absolute origin in desktop coordinates, and the part of the widget visible inside its
	 * containers. Both are set only by computeAbsoluteXY().
	 */
	short absoluteX;
	short absoluteY;
	short clipX;
	short clipY;
	short clipWidth;
	short clipHeight;
	
	Panel panel;
	Composite parent;

	private EventHandler eventHandler;

	private byte flags;

	private short preferredWidth;
	private short preferredHeight;

	/**
	 * Constructs the Widget as visible and enabled.
	 */
	public Widget() {
		// No panel yet, so setVisible() does not invalidate and setEnabled()'s repaint() returns
		// at once.
		this.setVisible(true);
		this.setEnabled(true);
	}

	@Override
	public int getX() {
		return x;
	}

	@Override
	public int getY() {
		return y;
	}

	@Override
	public int getWidth() {
		// A hidden widget reports size 0 but keeps realWidth/realHeight, so showing it again
		// restores its size.
		return isVisible() ? realWidth : 0;
	}

	@Override
	public int getHeight() {
		return isVisible() ? realHeight : 0;
	}

	/**
	 * Gets the preferred width of the widget.
	 * 
	 * @return the preferred width of the widget.
	 */
	public int getPreferredWidth() {
		return preferredWidth;
	}

	/**
	 * Gets the preferred height of the widget.
	 * 
	 * @return the preferred height of the widget.
	 */
	public int getPreferredHeight() {
		return preferredHeight;
	}

	/**
	 * Sets the preferred size of the widget. The preferred width and preferred
	 * height are values used by the managers to compute the size of the widget.
	 * <p>
	 * By default the preferred size of a widget is 0.
	 * 
	 * @param preferredWidth
	 *            the widget preferred width
	 * @param preferredHeight
	 *            the widget preferred height
	 */
	public void setPreferredSize(int preferredWidth, int preferredHeight) {
		this.preferredWidth = (short) preferredWidth;
		this.preferredHeight = (short) preferredHeight;
	}

	/**
	 * Sets the x and y position of this widget.
	 * 
	 * @param x
	 *            The new x position for this widget.
	 * @param y
	 *            The new y position for this widget.
	 */
	public void setLocation(int x, int y) {
		// Uses realWidth/realHeight rather than getWidth()/getHeight(), so moving a hidden widget
		// keeps its size.
		setBounds(x, y, realWidth, realHeight);
	}

	/**
	 * Sets the width and height of the widget.
	 * 
	 * @param width
	 *            The new width.
	 * @param height
	 *            The new height.
	 */
	public void setSize(int width, int height) {
		setBounds(x, y, width, height);
	}

	/**
	 * Sets the bounds of this widget.
	 * 
	 * @param x
	 *            The new X position.
	 * @param y
	 *            The new Y position.
	 * @param width
	 *            The new width.
	 * @param height
	 *            The new height.
	 */
	public void setBounds(int x, int y, int width, int height) {
		// we optimize the update to not compute twice the absolute position
		Panel panel = this.panel;

		// Negative sizes become 0, and all values are stored as short.
		simpleUdpate(x, y, width < 0 ? 0 : width, height < 0 ? 0 : height);
		
		
		// update absolute xy (with panel clipping)
		if (panel != null && panel.isShown() && !panel.isValidating()) {
			panel.computeAbsoluteXY();
		}
	}
	
	private void simpleUdpate(int x, int y, int width, int height) {
		this.x = (short) x;
		this.y = (short) y;
		this.realWidth = (short) width;
		this.realHeight = (short) height;
	}

	@Override
	public void showNotify() {
		// allow subclasses to use this method if no panel is set
	}

	@Override
	public void hideNotify() {
		// allow subclasses to use this method if no panel is set
	}

	/**
	 * Gets the X location of the Widget in the absolute coordinates.
	 * 
	 * @return The X location.
	 * @throws IllegalArgumentException
	 *             if the widget is not in a panel.
	 */
	public int getAbsoluteX() throws IllegalArgumentException {
		if (panel == null) {
			throw new IllegalArgumentException();
		}

		// Value from the last computeAbsoluteXY(). It may be stale after a move made while the
		// panel was hidden or validating.
		return absoluteX;
	}

	/**
	 * Gets the Y coordinate of the Widget in the absolute coordinates.
	 * 
	 * @return The absolute Y location of the Widget.
	 * @throws IllegalArgumentException
	 *             if the widget is not in a panel.
	 */
	public int getAbsoluteY() throws IllegalArgumentException {
		if (panel == null) {
			throw new IllegalArgumentException();
		}

		return absoluteY;
	}

	/**
	 * Gets the relative location of the X in parameter.
	 * 
	 * @param absoluteX
	 *            The absolute X.
	 * @return The relative X location in this Widget coordinate.
	 * @throws IllegalArgumentException
	 *             if the widget is not in a panel.
	 */
	public int getRelativeX(int absoluteX) throws IllegalArgumentException {
		if (panel == null) {
			throw new IllegalArgumentException();
		}

		return absoluteX - this.absoluteX;
	}

	/**
	 * Gets the relative location of the given Y.
	 * 
	 * @param absoluteY
	 *            The absolute Y location in the MUI coordinates.
	 * @return The relative Y location of the widget.
	 * @throws IllegalArgumentException
	 *             if the widget is not in a panel.
	 */
	public int getRelativeY(int absoluteY) throws IllegalArgumentException {
		if (panel == null) {
			throw new IllegalArgumentException();
		}

		return absoluteY - this.absoluteY;
	}

	/**
	 * Gets the absolute location of the Widget.
	 * 
	 * @param relativeX
	 *            The X location in the Widget's coordinate space.
	 * @return The corresponding absolute X location.
	 */
	public int getAbsoluteX(int relativeX) {
		if (panel == null) {
			throw new IllegalArgumentException();
		}

		return relativeX + absoluteX;
	}

	/**
	 * Gets the absolute location of the Widget in Y.
	 * 
	 * @param relativeY
	 *            The relative Y location in the Widget's coordinate.
	 * @return The absolute Y location in MUI coordinate.
	 */
	public int getAbsoluteY(int relativeY) {
		if (panel == null) {
			throw new IllegalArgumentException();
		}

		return relativeY + absoluteY;
	}

	/**
	 * Specifies if this widget is visible.
	 * 
	 * @return true if the widget should be painted, false otherwise.
	 */
	public boolean isVisible() {
		return BitFieldHelper.getBooleanProperty(flags, VISIBLE_MASK);
	}

	/**
	 * Changes the visibility of this widget. Hide this Widget if its visible
	 * property is set to false, show it else.
	 * 
	 * @param visible
	 *            The new visible value for this widget.
	 */
	public void setVisible(boolean visible) {
		flags = (byte) BitFieldHelper.setBooleanProperty(flags, visible, VISIBLE_MASK);

		final Panel panel = this.panel;

		// invalidate only if shown and the panel is not being validated
		if (isShown() && !panel.isValidating()) {
			invalidate();
		}
	}


	/**
	 * Gets if the widget is transparent or not.
	 * <p>
	 * <b>Implementation Notes:</b> This method always returns true.
	 * 
	 * @return true if this widget is transparent, false if it is not.
	 */
	public boolean isTransparent() {
		return true;
	}

	/**
	 * Tests if this widget contains the coordinate (x,y), expressed in the
	 * parent's coordinate space.
	 * @param x The X coordinate.
	 * @param y The Y coordinate.
	 * @return true if the widget contains the coordinate.
	 */
	public boolean contains(int x, int y) {
		return GeometryTools.contains(getX(), getY(), getWidth(), getHeight(), x, y);
	}

	/**
	 * Gets the widget that is at the indicated position, expressed in the
	 * parent's coordinate space.
	 * @param x The X coordinate.
	 * @param y The Y coordinate.
	 * @return The widget at the given position or null if none is there.
	 */
	public Widget getWidgetAt(int x, int y) {
		if (contains(x, y)) {
			return this;
		} else {
			return null;
		}
	}

	/**
	 * Gets if the Widget has the current focus.
	 * 
	 * @return true if the Widget has the focus, false else.
	 */
	public boolean hasFocus() {
		try {
			// The focus counts only while the panel is the desktop's active panel. Without a
			// panel, the NullPointerException gives false.
			return panel.isActive() && panel.getFocus() == this;
		} catch (NullPointerException e) {
			// occurs when the widget is not in a panel
			return false;
		}
	}

	/**
	 * Gives the focus to this Widget.
	 * <p> The focus can be given to the Widget only if enabled.
	 * 
	 * @see #isEnabled()
	 */
	public void requestFocus() {
		// If the focus is already granted, the call to setFocus is a no-op
		try {
			// setFocus() ignores a disabled widget. Without a panel, the call does nothing.
			this.panel.setFocus(this);
		} catch (NullPointerException e) {
			// occurs when the widget is not in a panel
			return;
		}
	}

	/**
	 * Requests the focus for this widget if it is enabled.
	 * 
	 * @param direction
	 *            where the focus come from
	 * @return true if the focus was requested for this widget.
	 */
	public boolean requestFocus(int direction) {
		if (isEnabled()) {
			// Returns true whenever enabled, even if no focus change happened. The direction is
			// not used here.
			requestFocus();
			return true;
		}
		return false;
	}

	/**
	 * This method is called when the Widget obtains the focus.
	 */
	public void gainFocus() {
		// for the sub-classes
	}

	/**
	 * This method is called when the Widget loses the focus.
	 */
	public void lostFocus() {
		// for the sub-classes
	}

	/**
	 * Gets whether this Widget is enabled or not. A widget that is not
	 * visible is not enabled.
	 * 
	 * @return true if the widget react to the event, false otherwise.
	 */
	public boolean isEnabled() {
		// A hidden widget is never enabled, whatever its enabled bit.
		return isVisible() && BitFieldHelper.getBooleanProperty(flags, ENABLED_MASK);
	}

	/**
	 * Enables or disables this Widget.
	 * 
	 * @param enable
	 *            false to disable the widget, true else.
	 */
	public void setEnabled(boolean enable) {
		flags = (byte) BitFieldHelper.setBooleanProperty(flags, enable, ENABLED_MASK);
		repaint();
	}

	/**
	 * Invalidates this widget. Invalidates the panel which contains this
	 * widget.
	 * 
	 * @see #isValid()
	 * @see #validate(int,
	 *      int)
	 * @see #revalidate()
	 */
	public void invalidate() {
		// invalidate the panel to invalidate the entire composite hierarchy
		final Panel panel = this.panel;
		if (panel != null) {
			// Validity is tracked only per panel, so any widget change invalidates the whole
			// panel.
			panel.invalidate();
		}
	}

	/**
	 * Validates later the panel which contains this widget.
	 * 
	 * @see #isValid()
	 * @see #validate(int, int)
	 * @see #invalidate()
	 */
	public void revalidate() {
		final Panel panel = this.panel;

		if (panel != null) {
			// validate the panel later
			panel.revalidate();
		}
	}

	/**
	 * Validates the widget, which means retrieving the preferred width/height
	 * from this widget using the given suggested size as a hint.
	 * 
	 * @param widthHint
	 *            Suggested available width in pixels.
	 * @param heightHint
	 *            Suggested available height in pixels.
	 */
	public abstract void validate(int widthHint, int heightHint);

	/**
	 * Specifies if the component is valid or not. A component is re-validate
	 * when it is modified after be shown.
	 * 
	 * @return true if the component is valid (not modified), false otherwise.
	 */
	public boolean isValid() {
		// A widget outside a panel, or a hidden one, is never valid.
		if (panel != null) {
			// the widget is valid only if the panel is valid and if the widget
			// is visible.
			return isVisible() && panel.isValid();
		} else {
			return false;
		}
	}

	/**
	 * Gets The parent of this widget.
	 * 
	 * @return The parent of this widget.
	 */
	public Composite getParent() {
		return parent;
	}

	/**
	 * Gets the containing panel.
	 * 
	 * @return The parent panel or null if none.
	 */
	public Panel getPanel() {
		return panel;
	}

	@Override
	public boolean isShown() {
		final Panel panel = this.panel;
		return panel != null && panel.isShown();
	}

	@Override
	public void repaint() {
		repaintInternal(0, 0, getWidth(), getHeight());
	}

	@Override
	public void repaint(int x, int y, int width, int height) {
		// first we have to shrink in function of the widget bounds.
		if (x < 0) {
			width += x; // x is negative
			x = 0;
		}
		if (y < 0) {
			height += y; // y is negative
			y = 0;
		}

		width = Math.min(getWidth() - x, width);
		height = Math.min(getHeight() - y, height);
		if (width <= 0 || height <= 0) {
			return;
		}

		repaintInternal(x, y, width, height);
	}

	@Override
	public void setEventHandler(EventHandler eventHandler) {
		this.eventHandler = eventHandler;
	}

	@Override
	public EventHandler getEventHandler() {
		return eventHandler;
	}

	@Override
	public boolean handleEvent(int event) {
		return RenderableHelper.handleEvent(event, eventHandler);
	}

	// ***** Inner implementation
	/**
	 * Sets the parent of this widget.
	 * 
	 * @param parent
	 *            The new parent for this widget.
	 */
	void setParent(Composite parent) {
		// Attaching a widget that already has a parent throws; passing null detaches it. The panel
		// always follows the parent's panel.
		if (parent != null && this.parent != null) {
			// a widget cannot be added to two composites
			throw new IllegalArgumentException(Message.at(new MWTErrorMessages(), 1));
		}
		// Runs while this.parent still holds the old value. On attach it is null, so showNotify()
		// fires if the panel is shown.
		setPanel(parent == null ? null : parent.panel);
		this.parent = parent;
	}

	/**
	 * Sets the panel that contains the "this" widget.
	 * If the panel is not null and the widget has no parent and the panel is shown
	 * then the showNotify() is executed.
	 * If the panel is null and the previous panel is shown
	 * then the hideNotify() is executed.
	 * @param panel the new panel to contain this widget.
	 */
	void setPanel(Panel panel) {
		// if the panel is shown, call the show/hideNotify method
		if (panel != null) {
			// Throws if the widget is already in a panel; the new panel is not stored then, and the
			// widget is not told it is shown.
			if (this.panel != null) {
				throw new IllegalArgumentException(Message.at(new MWTErrorMessages(), 1));
			}

			if (parent == null && panel.isShown()) {
				showNotify();
			}
		} else {
			Panel oldPanel = this.panel;
			if (oldPanel != null) {
				// hideNotify() is sent only if the panel being left is shown.
				if (oldPanel.isShown()) {
					hideNotify();
				}
			}
		}

		this.panel = panel;
	}

	/**
	 * This method paints the widget.
	 * 
	 * @param g
	 *            the GraphicsContext.
	 */
	void paint(GraphicsContext g) {

		final Panel panel = this.panel;

		// A widget outside a panel paints nothing.
		if (panel != null) {
			Desktop desktop = panel.getDesktop();

			// render to paint
			RenderableHelper.paintRenderable(g, desktop, this);
		}
	}

	/**
	 * This method paints the widget.
	 * 
	 * @param g
	 *            the GraphicsContext.
	 * @param x
	 *            x coordinate of the area where the widget will be painted.
	 * @param y
	 *            y coordinate of the area where the widget will be painted.
	 * @param width
	 *            width of the area where the widget will be painted.
	 * @param height
	 *            height of the area where the widget will be painted.
	 */
	void paint(GraphicsContext g, int x, int y, int width, int height) {
		// relative area to paint
		beforePaint(g, x - getX(), y - getY(), width, height);
		// The caller's x,y are in the parent's space; subtracting this widget's position gave the
		// widget-relative area passed to beforePaint().
		paint(g);
	}

	/**
	 * Computes the absoluteX/Y and the associated clipping area to the next
	 * container.
	 * 
	 * @param defaultX
	 *            the container absolute x.
	 * @param defaultY
	 *            the container absolute y.
	 * @param wrappedX
	 *            The container absolute x location.
	 * @param wrappedY
	 *            The container absolute y location.
	 * @param wrappedWidth
	 *            The container suppose width.
	 * @param wrappedHeight
	 *            The container supposed Height.
	 */
	void computeAbsoluteXY(int defaultX, int defaultY, int wrappedX, int wrappedY, int wrappedWidth, int wrappedHeight) {
		// compute the absolute position in function of its parent
		defaultX += x;
		// Example: container at absolute x 10, width 100, widget x=-5, width 50. The absolute x is
		// 5; the left overflow cuts the width to 45 and the clip starts at 10. With widget x=80,
		// absolute x is 90 and the width is cut to (10-90)+100 = 20.
		defaultY += y;

		absoluteX = (short) defaultX;
		absoluteY = (short) defaultY;

		// this updateClip the x, y, width and height.
		int newWidth = getWidth();
		int newHeight = getHeight();

		if (defaultX < wrappedX) {
			newWidth -= wrappedX - defaultX;
			defaultX = wrappedX;
		}
		if (defaultY < wrappedY) {
			newHeight -= wrappedY - defaultY;
			defaultY = wrappedY;
		}

		// shrink in Y and X
		newWidth = Math.max(0, Math.min(newWidth, (wrappedX - defaultX) + wrappedWidth));
		// Never negative, so a widget wholly outside its container gets an empty clip.
		newHeight = Math.max(0, Math.min(newHeight, (wrappedY - defaultY) + wrappedHeight));

		// update the clip area
		clipX = (short) defaultX;
		clipY = (short) defaultY;
		clipWidth = (short) newWidth;
		clipHeight = (short) newHeight;
	}

	/**
	 * Prepares the graphic context to be used to paint the widget. Updates the
	 * graphic context clip by the <code>dx, dy, newWidth, newHeight</code>.
	 * <code>dx, dy, newWidth, newHeight</code> is the visible area of the widget
	 * in the coordinates of the widget.
	 * 
	 * @param g
	 *            the graphics context to update.
	 * @param dx
	 *            an amount of pixel to translate on x.
	 * @param dy
	 *            an amount of pixel to translate on y.
	 * @param newWidth
	 *            the new widget width.
	 * @param newHeight
	 *            the new widget height.
	 */
	void beforePaint(GraphicsContext g, int dx, int dy, int newWidth, int newHeight) {
		g.reset();
		
		// set the clipping to the new updated size
		g.setSystemClip(clipX, clipY, clipWidth, clipHeight);
		// The system clip is absolute; after translating, the area clip is in widget coordinates.
		g.translate(absoluteX, absoluteY);

		// restrict the clip to the area to paint
		g.setClipAndUpdateSystemClip(dx, dy, newWidth, newHeight);
	}

	/**
	 * Real implementation of the repaint.
	 * 
	 * @param x
	 *            the x position of the area to repaint.
	 * @param y
	 *            the y position of the area to repaint.
	 * @param width
	 *            the width of the area to repaint.
	 * @param height
	 *            the height of the area to repaint.
	 */
	private void repaintInternal(int x, int y, int width, int height) {
		// discard the request if the widget is not in a panel
		final Panel panel = this.panel;
		if (panel == null) {
			return;
		}

		// if the widget is transparent we repaint its parent
		if (isTransparent()) {
			// isTransparent() always returns true here, so the request goes up to the parent, or
			// the panel for a top widget, shifted into its space. A widget at 30,40 repainting
			// 0,0,10,10 asks for 30,40,10,10, and the parent clips it to its own bounds.
			Renderable target = parent;
			if (target == null) {
				target = panel;
			}

			// now call repaint on the upper hierarchy
			target.repaint(getX() + x, getY() + y, width, height);
		} else {
			Desktop desktop = panel.getDesktop();

			// if this widget is shown
			if (desktop != null && desktop.isShown()) {
				if (desktop.getActivePanel() == panel) {
					// avoid to call the repaint from another thread.
					desktop.getDisplay().callSerially(new RepaintRenderable(desktop, x + getX(), y + getY(), width, height) {
						@Override
						protected void paint(GraphicsContext g) {
							Widget.this.paint(g, this.x, this.y, this.width, this.height);
						}
					});

				} else {
					// we need to repaint only what is behind us,
					// repaint from us.
					desktop.repaintFrom(this, absoluteX + x, absoluteY + y, width, height);
				}
			}
		}
	}

	// ***** End of implementation
}
