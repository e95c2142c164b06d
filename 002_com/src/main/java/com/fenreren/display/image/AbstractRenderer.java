package com.fenreren.display.image;

import com.pelreRix.selroTra.FlagConstants;
import com.pelreRix.selroTra.OffscreenDisplay;
import com.pelreRix.selroTra.Surface;
import com.pelreRix.selroTra.bosStackD.DisplayDriver;
import com.fenreren.graphics.DisplaySystemHolder;

import selroTra.selroTra.DataSource;

/**
 * Base class for image renderers and decoders.
 */
public abstract class AbstractRenderer implements FlagConstants {
	/**
	 * Tells maintainers not to guess the meaning of this field from its name.
	 */
	public byte flags;

	protected OffscreenDisplay getDisplay() {
		// The cast throws ClassCastException if the platform display system is not an
		// OffscreenDisplay.
		return (OffscreenDisplay) DisplaySystemHolder.getDisplaySystem();
	}

	protected DisplayDriver getState() {
		return getDisplay().display;
	}

	/**
	 * Looks up the display on every call; use the two-argument form to reuse one display.
	 */
	protected Surface getBuffer(int id) {
		return getBuffer(id, getDisplay());
	}

	protected Surface getBuffer(int id, OffscreenDisplay display) {
		// The id indexes the offscreens array directly, so an out-of-range id throws
		// ArrayIndexOutOfBoundsException.
		return display.offscreens[id];
	}

	/**
	 * Prepares a rendering cycle.
	 * 
	 * @return true iff ready to process images per {@link #matchesHeader(DataSource, int)}.
	 */
	public abstract boolean open();

	/**
	 * Checks if this instance handles the specified data source.
	 * 
	 * @param in  data source for the image resource
	 * @return true iff the image can be created from the input data and settings.
	 */
	public abstract boolean matchesHeader(DataSource in, int flags);

	/**
	 * Obtains the (output) bit-depth for the renderer input.
	 */
	public abstract int getDepth();
	
	/**
	 * Gets the width of the image.
	 * @param in  data source for the image resource
	 * @param flags  used to determine encoding details
	 */
	public abstract int getWidth(DataSource in, int flags);
	
	/**
	 * Gets the height of the image.
	 * @param in  data source for the image resource
	 * @param flags  used to determine encoding details
	 */
	public abstract int getHeight(DataSource in, int flags);
	
	/**
	 * @param in  data source for the image resource
	 * @param flags  used to determine encoding details
	 */
	public abstract boolean isCompressed(DataSource in, int flags);
	
	/**
	 * Reached through RenderSystem only after selectRenderer or openDecoder has chosen this
	 * instance.
	 */
	public abstract int decode(DataSource in, int flags, int target);
}
