package ej.microui.display;

import ej.lang.Resource;
import ej.lang.ResourceManager;

import java.lang.ref.WeakReference;

/**
 * <p>
 * A Weak Reference on an offscreen.
 * <p>
 * The weak reference references an object {@link #get()} defined at construction
 * (image, string or font).
 * <p>
 * Available offscreen weak references are stored in a double chained list {@link #prev} and {@link #next} to free
 * native objects when corresponding objects
 * are garbage-collected (see {@link OffscreenWeakRefPool#removeOffscreens()}).
 */
public abstract class OffscreenWeakReference extends WeakReference<Object>
                implements Resource {

	/**
	 * The ID of the native object.
	 */
	public int sd;
	
	/**
	 The previous reference in the double linked list.
	 */
	public OffscreenWeakReference prev;
	
	/**
	 The next reference in the double linked list.
	 */
	public OffscreenWeakReference next;

	/**
	 * Create a weak reference. This reference is used to determine later that the referenced object
	 * (image, string or font) is not referenced and therefore the offscreen can be freed.
	 * @param source the object to reference.
	 * @param sd the native object identifier.
	 */
	public OffscreenWeakReference(Object source, int sd) {
		// Registers with the ResourceManager only when one exists; remove() reports the matching
		// reclaim.
		super(source);
		this.sd = sd;
		ResourceManager rm = ResourceManager.getResourceManager();
		if (rm != null) {
			rm.resourceCreated(this);
		}
	}

	/**
	 * Called once the weak reference has been added to the double linked list of available
	 * weak references.
	 */
	public void initialize() {
	}

	/**
	 * Removes this reference from the linked list.
	 * 
	 * @return {@code null} if this was the first item of the list.
	 * {@code this.prev} otherwise.
	 */
	public OffscreenWeakReference remove() {
		// Neighbours are relinked, but this node keeps its prev and next, so a loop walking the
		// list can still step past it.
		OffscreenWeakReference previous = prev;
		OffscreenWeakReference next = this.next;
		if (previous != null) {
			previous.next = next;
		}
		if (next != null) {
			next.prev = previous;
		}
		ResourceManager rm = ResourceManager.getResourceManager();
		if (rm != null) {
			rm.resourceReclaimed(this);
		}
		// The caller must update the list head when this is null.
		return previous;
	}

	/**
	 * Adds the offscreen nativeID to the string.
	 * 
	 * @param buf the string builder to complete.
	 * @return {@code true} indicating that other elements can be added to the string.
	 */
	protected boolean nativeIDToString(StringBuilder buf) {
		buf.append("nativeID = ");
		buf.append(this.sd);
		return true;
	}

	@Override
	public Object getSource() {
		return this.get();
	}

	/**
	 * Freeing the native object is handled by OffscreenWeakRefPool.removeOffscreens, not here.
	 */
	@Override
	public synchronized void reclaim() {
		// Do nothing
	}
}
