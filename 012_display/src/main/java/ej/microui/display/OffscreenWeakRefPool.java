package ej.microui.display;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

import ej.microui.MicroUI;

/**
 * This class contains a double-chained list of offscreen weak references
 * that link Java objects to their native offscreens.
 *
 */
public class OffscreenWeakRefPool {
	/**
	 * A static instance is used by other classes to track native offscreens availability.
	 */
	public static OffscreenWeakRefPool Singleton;
	static {
		// Runs once at class initialization. Every Image constructor adds its reference to this
		// instance.
		if (Singleton == null) {
			Singleton = new OffscreenWeakRefPool();
		}
	}
	
	/**
	 * This list is a list of image weak references linking an image java object to its available native image.
	 * When the Java image object is null then the native image
	 * can be removed.<br>
	 */
	public OffscreenWeakReference offscreensRefs;
	
	/**
	 * Add a resource to the weak reference pool.
	 * {@link OffscreenWeakReference#initialize()} is called on the added reference to complete the
	 * initialization.
	 * @param ref resource to add in the available list.
	 */
	public synchronized void addOffscreen(OffscreenWeakReference ref) {
		// Add it first of available offscreenWeakRefs
		ref.prev = null;
		// Pushes at the head in constant time. The list is only modified under this object's lock.
		ref.next = offscreensRefs;
		if (offscreensRefs != null) {
			offscreensRefs.prev = ref;
		}
		offscreensRefs = ref;
		// Called after linking and still under the pool lock, so the path-table insert of a
		// subclass happens together with the list insert.
		ref.initialize();
		
		if (MicroUI.showLog) {
			System.out.print("[MicroUI LOG: add native object]\t");
			System.out.println(ref);
		}
		showList();
	}
	
	/**
	 * Removes a weak reference from the available list.
	 * @param offscreen resource to remove from the available list.
	 */
	public synchronized void removeOffscreen(OffscreenWeakReference offscreen) {
		// A null return means the node had no predecessor, i.e. it was the head, so the head moves
		// to its successor.
		if (offscreen.remove() == null) {
			offscreensRefs = offscreen.next;
		}
	}
	
	/**
	 * Closes the native offscreens whose Java objects have been garbage-collected and removes their references.
	 */
	public synchronized void removeOffscreens() {
		// Iteration continues through offscreen.next after removal, since remove() leaves the
		// removed node's own links intact.
		for (OffscreenWeakReference offscreen = offscreensRefs; offscreen != null; offscreen = offscreen.next) {
			if (offscreen.get() == null) {
				if (MicroUI.showLog) {
					System.out.print("[MicroUI LOG: delete native object]\t");
					System.out.println(offscreen);
				}
				// The native offscreen is closed before its reference is unlinked, and only once
				// its Java object has been collected.
				NSystemDisplay.closeOffScreen(offscreen.sd);
				removeOffscreen(offscreen);
			}
		}
		showList();
	}
	
	/**
	 * If logs are enabled, the list is displayed.
	 */
	private void showList() {
		if (MicroUI.showLog) {
			OffscreenWeakReference offscreen = offscreensRefs;
			System.out.println("[MicroUI LOG: available native object]");
			while (offscreen != null) {
				System.out.print("\t");
				System.out.println(offscreen);
				offscreen = offscreen.next;
			}
		}
	}
}
