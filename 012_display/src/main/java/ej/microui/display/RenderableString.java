package ej.microui.display;

/**
 * A Renderable string is a string combined with a font which can be drawn by a
 * graphics context.
 * 
 */
public class RenderableString
{
	/**
	 * Marks an entry of indexes as not yet filled.
	 */
	private static final int INVALID_INDEX = -1;
	private final String string;
	private final int[] indexes;
	private final Font font;
	private final int widthWithoutRatio;
	/**
	 * The width of the String taking into account the ratio of the font.
	 */
	private int width;
	/**
	 * The xRatio of the font before computing the width. By keeping a reference
	 * to this value it can be checked later if the ratio has changed.
	 */
	private float xRatio;

	/**
	 * Create a new renderable string.
	 * 
	 * @param string
	 *            the string
	 * @param font
	 *            the renderable's font
	 * @throws NullPointerException
	 *             if any of the parameters is {@code null}.
	 * @throws IllegalArgumentException
	 *             if {@code string} is empty.
	 */
	public RenderableString(String string, Font font)
	{
		if ((string == null) || (font == null))
		{
			throw new NullPointerException();
		}
		else if (string.length() == 0)
		{
			throw new IllegalArgumentException();
		}
		this.string = string;
		this.font = font;

		int l = string.length();
		this.indexes = new int[l];
		// Fills indexes from the last entry down to 0 with INVALID_INDEX before the font first
		// sees it.
		for (int i = l; --i >= 0;)
		{
			this.indexes[i] = INVALID_INDEX;
		}
		// Measured once over the same char range later passed to drawChars, with the same indexes
		// array.
		this.widthWithoutRatio = font.getWidth(
				this.string.toCharArray(), 0, this.string.length(),
				this.indexes);
		updateWidthWithRatio();
	}

	/**
	 * Gets the string.
	 * 
	 * @return the string
	 */
	public String getString()
	{
		return this.string;
	}

	/**
	 * Get the font associated to the RenderableString.
	 * 
	 * @return The font associated to the RenderableString.
	 */
	public Font getFont()
	{
		return this.font;
	}

	/**
	 * Get the width of the renderable string in pixels according to the
	 * graphics context current font associated to the graphics context
	 * (includes pixel ratio if defined).
	 * 
	 * @return The width of the renderable string in pixels according to the
	 *         graphics context current font associated to the graphics context
	 *         (includes pixel ratio if defined).
	 */
	public int getWidth()
	{
		// Exact float comparison: any change of the font's xRatio since the last computation
		// triggers a recompute.
		if (this.font.getXRatio() != this.xRatio)
		{
			updateWidthWithRatio();
		}
		return this.width;
	}

	/**
	 * Get the maximum height of any character in the input characters array,
	 * when rendered using this <code>Font</code> (includes the line height if
	 * defined).
	 * 
	 * @return The maximum height that any supplied character array can have (
	 *         including line height if defined).
	 */
	public int getHeight()
	{
		// Read from the font on every call; it is not cached like the width.
		return this.font.getHeight();
	}

	/**
	 * Draw the string into a graphics context.
	 * 
	 * @param gc
	 *            the graphics context
	 * @param x
	 *            the x coordinate of the anchor
	 * @param y
	 *            the y coordinate of the anchor
	 * @param anchor
	 *            bit-field describing the alignments of the text.
	 */
	public void draw(GraphicsContext gc, int x, int y, int anchor)
	{
		gc.setFont(this.font);
		// getWidth() is called here so a changed xRatio is applied before drawing.
		gc.drawChars(this.string.toCharArray(), 0, this.string.length(),
				x, y, anchor, this.indexes, getWidth());
	}

	private void updateWidthWithRatio()
	{
		this.xRatio = this.font.getXRatio();
		// The cast truncates: 100 * 1.5 gives 150, while 101 * 0.75 = 75.75 gives 75.
		this.width = (int) (this.widthWithoutRatio * this.xRatio);
	}
}
