package ej.mwt;

import com.fenreren.tools.GeometryTools;

import ej.microui.MicroUI;
import ej.microui.display.GraphicsContext;
import ej.microui.util.EventHandler;

import java.lang.ref.WeakReference;

/**
 * A panel is a container that can contain only one Widget and cannot be inserted
 * in another Panel. It can be shown on a {@link Desktop}.
 * <p>
 * The size of the Panel is managed in function of the {@link Widget}'s size.
 */
public class Panel implements Renderable {

	/**
	 * True only while validate() lays out the widget and packs the panel; computeAbsoluteXY() and
	 * Widget.setBounds() skip absolute-position updates while it is set, and validate() then
	 * computes them once.
	 */
	private boolean isValidating;
	private boolean isValid;
	private boolean isPacked;
	/**
	 * Set when a validate() is queued with callSerially and cleared when it runs, so repeated
	 * revalidate() calls queue at most one validation.
	 */
	private boolean waitValidate;
	private WeakReference<Widget> focusedWidget;
	private short preferredWidth;
	private short preferredHeight;
	private short x;
	private short y;
	private short width;
	private short height;
	private EventHandler eventHandler;
	private Desktop desktop;

	private Widget widget;

	/**
	 * Creates a Panel.
	 */
	public Panel() {
		// Starts as an empty reference rather than null, so getFocusedWidget() can always call
		// get().
		focusedWidget = new WeakReference<Widget>(null);
		// A new panel is packed: validate() sizes it to its widget's preferred size.
		setPacked(true);
	}

	/**
	 * Sets the widget. Removes the previous widget from the panel instead.
	 * 
	 * @param widget
	 *            the new widget or null to remove the current widget.
	 * @throws IllegalArgumentException
	 *             if the <code>widget</code> is already in a panel.
	 */
	public void setWidget(Widget widget) throws IllegalArgumentException {
		// The old widget is detached first, which sends it hideNotify() if the panel is shown.
		// Clearing the focus then calls lostFocus() on the old owner.
		if (this.widget != null) {
			this.widget.setPanel(null);
			// remove the focus
			setFocus(null);
		}
		if (widget != null) {
			// Throws if the widget already has a panel. By then the previous widget is already
			// detached, but this.widget still refers to it.
			widget.setPanel(this);
		}
		this.widget = widget;

		// The new content needs a new layout. Absolute positions are computed from the current
		// bounds now, but validation is only queued when the panel is shown.
		invalidate();
		computeAbsoluteXY();
		if (isShown()) {
			revalidate();
		}
	}

	/**
	 * Gets the current widget of the panel.
	 * 
	 * @return the current widget or null if none.
	 */
	public Widget getWidget() {
		return widget;
	}

	/**
	 * Sets the location of this panel relative to the Desktop.
	 * 
	 * @param x
	 *            the x coordinate to set.
	 * @param y
	 *            the y coordinate to set.
	 */
	public void setLocation(int x, int y) {
		setBounds(x, y, getWidth(), getHeight());
	}

	/**
	 * Sets the size of this panel.
	 * 
	 * @param width
	 *            the width to set.
	 * @param height
	 *            the height to set.
	 */
	public void setSize(int width, int height) {
		setBounds(getX(), getY(), width, height);
	}

	/**
	 * Sets the bounds of this panel.
	 * 
	 * @param x
	 *            the x coordinate to set.
	 * @param y
	 *            the y coordinate to set.
	 * @param width
	 *            the width to set.
	 * @param height
	 *            the height to set.
	 */
	public void setBounds(int x, int y, int width, int height) {
		// Compared before the fields are overwritten. Only a size change invalidates; a pure move
		// only recomputes absolute positions. Values are stored as short: a width of 70000 is
		// stored as 4464, so passing 70000 again still counts as a resize.
		boolean resized = this.width != width || this.height != height;

		this.x = (short) x;
		this.y = (short) y;
		this.width = (short) width;
		this.height = (short) height;

		computeAbsoluteXY();

		if (resized) {
			invalidate();
		}
	}

	/**
	 * Gets the preferred width of this panel.
	 * 
	 * @return the preferred width of this panel.
	 */
	public int getPreferredWidth() {
		return preferredWidth;
	}

	/**
	 * Gets the preferred height of this panel.
	 * 
	 * @return the preferred height of this panel.
	 */
	public int getPreferredHeight() {
		return preferredHeight;
	}

	/**
	 * Sets the preferred size of the panel.
	 * <p>
	 * By default the preferred size is 0.
	 * 
	 * @param preferredWidth
	 *            the panel preferred width.
	 * @param preferredHeight
	 *            the panel preferred height.
	 */
	public void setPreferredSize(int preferredWidth, int preferredHeight) {
		this.preferredWidth = (short) preferredWidth;
		this.preferredHeight = (short) preferredHeight;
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
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	/**
	 * Shows this panel to the desktop.
	 * 
	 * @param desktop
	 *            the new desktop that the panel will be shown.
	 * @throws NullPointerException
	 *             if the desktop is null.
	 */
	public void show(Desktop desktop) throws NullPointerException {
		show(desktop, false);
	}

	/**
	 * Shows this panel to the desktop.
	 * 
	 * @param desktop
	 *            the new desktop that the panel will be shown.
	 * @param fill
	 *            specify if the panel size must fill the desktop.
	 * @throws NullPointerException
	 *             if the desktop is null.
	 */
	public void show(Desktop desktop, boolean fill) throws NullPointerException {
		// Showing on the current desktop again does nothing, and fill is ignored. A null desktop
		// returns here if the panel is on no desktop; otherwise it raises NullPointerException
		// when the desktop is used.
		final Desktop previousDesktop = this.desktop;

		if (previousDesktop == desktop) {
			return;
		}

		// update the size
		if (fill) {
			// Unpacked, so validate() passes the desktop size to the widget as hints and keeps it.
			setPacked(false);
			setBounds(0, 0, desktop.getWidth(), desktop.getHeight());
		} else if (getWidth() == 0 || getHeight() == 0) {
			// A panel with no size yet falls back to packing, so validation gives it its widget's
			// preferred size.
			setPacked(true);
		}

		// remove panel from desktop list
		if (previousDesktop != null) {
			hideFromDesktop(previousDesktop);
			// The old desktop is repainted so the area this panel covered is redrawn without it.
			previousDesktop.repaint();
		}

		// set the new desktop to the panel.
		this.desktop = desktop;

		// now the panel is in the desktop
		showToDesktop(desktop);

		// repaint if valid, otherwise validate later
		if (isValid) {
			// Already laid out, so only a repaint is needed. Otherwise revalidate() queues
			// validate(), which repaints when it finishes.
			repaint();
		} else {
			revalidate();
		}
	}

	@Override
	public void showNotify() {
		if (widget != null) {
			widget.showNotify();
		}
	}

	@Override
	public void hideNotify() {
		if (widget != null) {
			widget.hideNotify();
		}
	}

	void showToDesktop(Desktop desktop) {
		desktop.addPanel(this);
	}

	void hideFromDesktop(Desktop desktop) {
		desktop.removePanel(this);
	}

	/**
	 * Removes the panel from its desktop.
	 */
	public void hide() {
		// The field is cleared before removal, so a second call sees null. With no desktop, the
		// NullPointerException from hideFromDesktop is caught, and hide() does nothing.
		try {
			Desktop desktop = this.desktop;
			// to avoid to hide 2 times the panel
			this.desktop = null;
			hideFromDesktop(desktop);
			desktop.repaint();
		} catch (NullPointerException e) {
		}
	}

	@Override
	public boolean isShown() {
		// A single read, so the null check and the call use the same desktop even if hide() runs
		// in between.
		final Desktop desktop = this.desktop;
		return desktop != null && desktop.isShown();
	}

	/**
	 * Specifies if the panel is the active one.
	 * 
	 * @return true if the panel is the active one in the desktop, false
	 *         otherwise.
	 */
	public boolean isActive() {
		if (desktop != null) {
			return desktop.getActivePanel() == this;
		}

		return false;
	}

	/*
	 * Called by framework when this panel become the active one.
	 */
	public void becameActive() {
	}

	/*
	 * Called by framework when this panel become inactive.
	 */
	public void becameInactive() {
	}

	/**
	 * Gets the current desktop.
	 * 
	 * @return the desktop which contains this panel or null if the panel not in
	 *         a desktop.
	 */
	public Desktop getDesktop() {
		return desktop;
	}

	@Override
	public void repaint() {
		repaintInternal(0, 0, getWidth(), getHeight());
	}

	@Override
	public void repaint(int x, int y, int width, int height) {
		// first we have to shrink in function of great bounds.
		if (x < 0) {
			// The area is clipped to the panel. For example, x=-5 and width=20 become x=0 and
			// width=15.
			width += x; // x is negative
			x = 0;
		}
		if (y < 0) {
			height += y; // y is negative
			y = 0;
		}

		// On a 100-wide panel, x=90 and width=20 give width 10. An area wholly outside ends with
		// width <= 0 and is dropped.
		width = Math.min(getWidth() - x, width);
		height = Math.min(getHeight() - y, height);

		if (width <= 0 || height <= 0) {
			return;
		}

		repaintInternal(x, y, width, height);
	}

	@Override
	public void render(GraphicsContext g) {
		// nothing to do.
	}

	/**
	 * Gets the panel transparency. If this panel is transparent, all the
	 * overlapped panels will also be repainted.
	 * <p>
	 * <b>Implementation Notes:</b> This method always returns true.
	 * 
	 * @return true if it is transparent, false otherwise.
	 */
	public boolean isTransparent() {
		return true;
	}

	/**
	 * Tests if this panel contains the absolute (x,y) coordinates
	 * @param x the absolute x coordinate.
	 * @param y the absolute y coordinate.
	 * @return true if the (x,y) coordinate is inside the bounds of the panel, and false otherwise.
	 */
	public boolean contains(int x, int y) {
		return GeometryTools.contains(getX(), getY(), getWidth(), getHeight(), x, y);
	}

	/**
	 * Gets the widget that is currently at the indicated position.
	 * @param x The absolute X coordinate.
	 * @param y The absolute Y coordinate.
	 * @return The widget at the given position or null if none is there.
	 */
	public Widget getWidgetAt(int x, int y) {
		if (contains(x, y) && widget != null) {
			// Converted to panel-relative coordinates, which are the widget's parent space.
			return widget.getWidgetAt(x - getX(), y - getY());
		}
		return null;
	}

	/**
	 * Changes the current focus to the new widget. A Widget can request focus under certain conditions.
	 * 
	 * @param widget
	 *            the widget that must have the focus or null to remove the
	 *            focus.
	 * @throws IllegalArgumentException
	 *             if the widget is not in this panel.
	 * @see Widget#isEnabled
	 */
	public void setFocus(Widget widget) throws IllegalArgumentException {
		if (widget != null) {
			// the widget must belong to this panel; a disabled widget can not have focus
			if (widget.panel != this) {
				// Ownership is checked before any state changes. A disabled or invisible widget is
				// then ignored silently rather than rejected.
				throw new IllegalArgumentException();
			}
			if (!widget.isEnabled()) {
				return;
			}
		}

		// if the focus owner is already the new owner
		Widget oldFocusedWidget = getFocusedWidget();
		if (oldFocusedWidget == widget) {
			return;
		}

		// The new owner is stored before the callbacks, so lostFocus() and gainFocus() already see
		// the new focus. Each callback's exceptions are logged, so one failing callback does not
		// stop the other.
		setFocusedWidget(widget);

		// inform the old focused widget that it lost the focus.
		if (oldFocusedWidget != null) {
			try {
				oldFocusedWidget.lostFocus();
			} catch (Throwable e) {
				MicroUI.MicroUI.errorLog(e);
			}
		}
		// inform the new focused widget that it has a new focused.
		if (widget != null) {
			try {
				widget.gainFocus();
			} catch (Throwable e) {
				MicroUI.MicroUI.errorLog(e);
			}
		}
	}

	/**
	 * Gets the actual focus.
	 * 
	 * @return the widget that is currently focused, or null if there is none.
	 */
	public Widget getFocus() {
		return getFocusedWidget();
	}

	/**
	 * Specifies if this panel adjust its size to its components size (true) or if it always take
	 * all the size (False).
	 * 
	 * @param packed
	 *            true to set the panel as packed, false otherwise.
	 */
	public void setPacked(boolean packed) {
		isPacked = packed;
	}

	/**
	 * Gets if this panel is packed.
	 * 
	 * @return true if this panel is packed, false otherwise.
	 */
	public boolean isPacked() {
		return isPacked;
	}

	/**
	 * This panel is not valid, and must be validated on request.
	 * 
	 * @see #isValid()
	 * @see #validate()
	 * @see #revalidate()
	 */
	public void invalidate() {
		isValid = false;
	}

	/**
	 * Validates this panel later. The panel must be shown.
	 * 
	 * @see #isShown()
	 * @see #isValid()
	 * @see #validate()
	 * @see #invalidate()
	 */
	public void revalidate() {
		// Nothing is queued while the desktop is not shown; show() calls revalidate() again later.
		if (!isValid() && !waitValidate) {
			final Desktop desktop = this.desktop;
			if (desktop != null && desktop.isShown()) {
				waitValidate = true;
				desktop.getDisplay().callSerially(new Runnable() {
					@Override
					public void run() {
						validate();
					}
				});
			}
		}
	}

	/**
	 * Validates the panel immediately.
	 * 
	 * @see #invalidate()
	 * @see #revalidate()
	 * @see #isValid()
	 */
	public void validate() {
		// Cleared first, so a revalidate() during or after this run can queue another pass.
		waitValidate = false;

		// nothing to do
		if (isValid()) {
			return;
		}

		// first checks if the panel has to adapt its size to its component or
		// not.
		final boolean pack = isPacked();
		int widthHint;
		int heightHint;
		// Hints of 0 let the widget pick its own size; an unpacked panel offers its current size.
		if (pack) {
			widthHint = 0;
			heightHint = 0;
		} else {
			widthHint = getWidth();
			heightHint = getHeight();
		}

		// validate the widget.
		isValidating = true;
		// Inside this flag, the setBounds() and setSize() calls do not recompute absolute
		// positions; computeAbsoluteXY() below does it once.
		validate(widthHint, heightHint);
		if (pack) {
			// With no widget, the preferred size is whatever setPreferredSize() left, 0 by
			// default, so a packed empty panel becomes 0x0.
			setSize(preferredWidth, preferredHeight);
		}
		isValidating = false;

		isValid = true;

		boolean computeXY = true;
		isPacked = pack;

		final Desktop desktop = this.desktop;
		// if this panel is shown
		if (desktop != null) {
			// call computeAbsoluteXY after the setBounds call.
			if (computeXY) {
				computeAbsoluteXY();
			}
			// repaint unless the desktop is validating
			if (!desktop.isValidating()) {
				repaint();
			}
		}
	}

	/**
	 * Validates the panel's widget and sets the panel preferred size to the
	 * widget preferred size.
	 * 
	 * @param widthHint
	 *            Suggested available width in pixels.
	 * @param heightHint
	 *            Suggested available height in pixels.
	 */
	public void validate(int widthHint, int heightHint) {
		final Widget widget = this.widget;
		if (widget != null) {
			// the hints are given to the widget as they are

			int contentWidthHint;
			int contentHeightHint;

			if (widthHint == 0) {
				contentWidthHint = 0;
			} else {
				contentWidthHint = widthHint;
			
			}
			if (heightHint == 0) {
				contentHeightHint = 0;
			} else {
				contentHeightHint = heightHint;
			
			}

			widget.validate(contentWidthHint, contentHeightHint);

			int contentPWidth = widget.getPreferredWidth();
			int contentPHeight = widget.getPreferredHeight();

			// The widget sits at the panel origin at its own preferred size, whatever the hints. A
			// widget preferring 120x40 gets bounds 0,0,120,40, and a packed panel then becomes
			// 120x40.
			widget.setBounds(0, 0, contentPWidth, contentPHeight);

			// recompute the preferred size in function of the content one.
			this.preferredWidth = (short) contentPWidth;
			this.preferredHeight = (short) contentPHeight;
		}
	}

	/**
	 * Specifies if the panel is valid or not.
	 * 
	 * @return true if it is valid, false otherwise.
	 */
	public boolean isValid() {
		return isValid;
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
		// The event handler goes first. Only when it declines, or throws and the exception is
		// logged, does a direction event become a focus request.
		return RenderableHelper.handleEvent(event, eventHandler) || handleDirection(event);
	}

	private boolean handleDirection(int event) {
		final Widget widget = this.widget;
		if(widget != null){
			final int direction = RenderableHelper.getDirection(event);
			// 0 means no direction
			if (direction != 0) {
				return widget.requestFocus(direction);
			}
		}
		return false;
	}

	private Widget getFocusedWidget() {
		// Null both when nothing is focused and when the focused widget has been collected.
		return focusedWidget.get();
	}

	void setFocusedWidget(Widget focusedWidget) {
		// A fresh reference each time, because a WeakReference cannot be re-pointed.
		this.focusedWidget = new WeakReference<Widget>(focusedWidget);
	}

	boolean isValidating() {
		Desktop desktop = this.desktop;
		// A validating desktop counts as validating for every panel on it.
		if (desktop != null && desktop.isValidating()) {
			return true;
		}
		return isValidating;
	}

	void paint(GraphicsContext g, int x, int y, int width, int height) {
		Desktop desktop = this.desktop;
		Widget widget = this.widget;

		//initialize the graphics context: the clip will be the intersection of the panel bounds
		//and the given area.
		beforePaint(g, x, y, width, height);
		
		// Read after beforePaint(), so this is the panel bounds intersected with the requested
		// area. It is captured before render() so the widget gets this clip even if render()
		// changes it.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();

				
		//render the panel itself
		RenderableHelper.paintRenderable(g, desktop, this);
		
		//paint the widget with the remaining clip
		if (widget != null) {
			widget.paint(g, clipX, clipY, clipWidth, clipHeight);
		}
	}

	void beforePaint(GraphicsContext g, int x, int y, int width,
			int height) {
		// reset the graphics context
		g.reset();

		// the panel can draw on its full bounds
		g.setSystemClip(this.x, this.y, this.width, this.height);
		// The system clip is set in desktop coordinates before translating; the area clip after it
		// is panel-relative.
		g.translate(this.x, this.y);

		// restrict the clip to the area to paint.
		g.setClipAndUpdateSystemClip(x, y, width, height);
	}

	private void repaintInternal(int x, int y, int width, int height) {
		Desktop desktop = this.desktop;
		// if this panel is shown
		if (desktop != null && desktop.isShown()) {
			// isTransparent() always returns true here, so requests go to the desktop shifted by
			// the panel position. A panel at 10,20 repainting 5,5 asks for 15,25.
			if (isTransparent()) {
				desktop.repaint(this.x + x, this.y + y, width, height);
			} else {
				if (desktop.getActivePanel() == this) {
					// delay the screen paint to not block the calling thread.
					desktop.getDisplay().callSerially(new RepaintRenderable(desktop, x, y, width, height) {
						
						@Override
						protected void paint(GraphicsContext g) {
							Panel.this.paint(g, this.x, this.y, this.width, this.height);
						}
					});

				} else {
					// we need to repaint only what is behind us,
					// repaint from us.
					desktop.repaintFrom(this, this.x + x, this.y + y, width, height);
				}
			}
		}
	}

	void computeAbsoluteXY() {
		// Skipped during validation; validate() calls this again afterward. The panel bounds are
		// both the origin and the clip for the widget.
		if (widget != null && !isValidating()) {
			// compute its x and y, the panel (0,0) and the container clipping is
			// the panel bounds.
			widget.computeAbsoluteXY(x, y, x, y, width, height);
		}
	}
}
