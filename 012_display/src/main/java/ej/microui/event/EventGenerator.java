package ej.microui.event;

import com.fenreren.tools.ArrayTools;

import ej.microui.MicroUIFactory;
import ej.microui.display.Display;
import ej.microui.util.EventHandler;

/**
 * A source of events (buttons, pointers...). Its events go to its handler; by default that is the
 * event serializer of the default display, which queues them in the display's pump.
 */
public abstract class EventGenerator {

	/**
	 * The generators added to the system.
	 */
	public static class SystemPool {
		/**
		 * The generators, in the order they were added.
		 */
		public static EventGenerator[] generators = new EventGenerator[0];
	}

	/**
	 * The handler the events go to.
	 */
	public EventHandler eventHandler;

	/**
	 * The handler given back when the current one is reset.
	 */
	public EventHandler defaultEventHandler;

	/**
	 * Builds a generator whose events go to the default display.
	 */
	public EventGenerator() {
		this.eventHandler = this.defaultEventHandler = Display.getDefaultDisplay().getEventSerializer();
	}

	/**
	 * Adds this generator to the system pool.
	 * 
	 * @return its number among the generators of its class
	 */
	public int addToSystemPool() {
		synchronized (SystemPool.class) {
			EventGenerator[] generators = SystemPool.generators;
			int id = 0;
			for (EventGenerator gen : generators) {
				if (gen.getClass() == getClass()) {
					id++;
				}
			}
			SystemPool.generators = (EventGenerator[]) ArrayTools.add(generators, this);
			return id;
		}
	}

	/**
	 * Sets the handler the events go to (through the factory).
	 * 
	 * @throws SecurityException
	 *             when the caller may not
	 */
	public void setEventHandler(EventHandler handler) {
		MicroUIFactory.getInstance().setEventHandler(this, handler);
	}

	/**
	 * Sets the handler, without checks.
	 */
	public void setEventHandler0(EventHandler handler) {
		this.eventHandler = handler;
	}

	/**
	 * @throws SecurityException
	 *             when a security manager refuses to let the caller set the handler
	 */
	public void checkEventHandlerPermission() {
		SecurityManager sm = System.getSecurityManager();
		if (sm != null) {
			sm.checkPermission(new RuntimePermission("setEventHandler"));
		}
	}
}
