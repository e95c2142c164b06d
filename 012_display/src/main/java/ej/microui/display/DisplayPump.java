package ej.microui.display;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

import ej.microui.MicroUI;
import ej.microui.event.Event;
import ej.microui.util.EventHandler;

/**
 * The thread of a display: it runs the events queued in its ring buffer, in order. A display
 * event (type 15) carries a sub-event in bits 20-23 and, in bits 0-15, the id of its data: a flush
 * of a display, or a runnable to run (serial call, display switch). The generators' other events
 * go to the handler shown on the current display.
 */
public class DisplayPump implements EventHandler, Runnable {

	/** Type of the display events. */
	public static final int DISPLAY_EVENT = 15;
	/** Display sub-event: flush the display (data). */
	public static final int FLUSH = 0x100000;
	/** Display sub-event: run the runnable (data). */
	public static final int CALL_SERIALLY = 0x200000;
	/** Display sub-event: set the current display (the runnable given as data). */
	public static final int SET_CURRENT_DISPLAY = 0x300000;

	/**
	 * The current display.
	 */
	protected Display display;

	/**
	 * The queued events, from ptrBegin (included) to ptrEnd (excluded); it is also the lock of
	 * the queue. Both indexes go back to 0 when the queue empties; a run event's slot is cleared.
	 */
	protected int[] buffer;
	protected int ptrBegin;
	protected int ptrEnd;

	/**
	 * The pump's thread.
	 */
	protected Thread thread;

	private final Object[] eventData;
	private int nextDataId;
	private final long timeout;
	private final boolean dropOnFull;
	private volatile boolean running = true;

	/**
	 * Builds and starts a pump of maxSize events that refuses an event when it is full.
	 */
	public DisplayPump(Display display, int maxSize) {
		this(display, maxSize, 0, false);
	}

	/**
	 * Builds and starts a pump of maxSize events.
	 * 
	 * @param timeout
	 *            how long (ms) an event waits for room when the pump is full
	 * @param dropOnFull
	 *            whether an event that still finds no room is dropped (else
	 *            {@link OutOfEventsException} is thrown)
	 */
	public DisplayPump(Display display, int maxSize, long timeout, boolean dropOnFull) {
		this.display = display;
		this.buffer = new int[maxSize + 1];
		this.eventData = new Object[maxSize];
		this.timeout = timeout;
		this.dropOnFull = dropOnFull;
		this.thread = new Thread(this, "DisplayPump");
		this.thread.setDaemon(true);
		this.thread.start();
	}

	/**
	 * Queues an event.
	 * 
	 * @return false when the pump is full and the event was dropped
	 * @throws OutOfEventsException
	 *             when the pump is full and may not drop it
	 */
	@Override
	public boolean handleEvent(int event) {
		int[] buffer = this.buffer;
		synchronized (buffer) {
			if (isFull()) {
				if (this.timeout > 0) {
					long deadline = System.currentTimeMillis() + this.timeout;
					long remaining = this.timeout;
					while (isFull() && remaining > 0) {
						try {
							buffer.wait(remaining);
						} catch (InterruptedException e) {
							// try once more below
							break;
						}
						remaining = deadline - System.currentTimeMillis();
					}
				}
				if (isFull()) {
					if (this.dropOnFull) {
						return false;
					}
					throw new OutOfEventsException();
				}
			}
			buffer[this.ptrEnd] = event;
			this.ptrEnd = (this.ptrEnd + 1) % buffer.length;
			buffer.notifyAll();
			return true;
		}
	}

	private boolean isFull() {
		return (this.ptrEnd + 1) % this.buffer.length == this.ptrBegin;
	}

	/**
	 * Queues an event with its data.
	 */
	protected void addEvent(Object eventObject, int eventType, int subEvent) {
		int id = storeEventData(eventObject);
		boolean queued = false;
		try {
			queued = handleEvent((eventType << 24) | (subEvent << 20) | id);
		} finally {
			if (!queued) {
				getEventData(id, false);
			}
		}
		if (!queued && eventObject instanceof WaitForEventRunnable) {
			throw new OutOfEventsException();
		}
	}

	/**
	 * Queues a display event (FLUSH, CALL_SERIALLY, SET_CURRENT_DISPLAY) with its data.
	 */
	protected void sendDisplayEventWithEventData(int event, Object eventData) {
		addEvent(eventData, DISPLAY_EVENT, event >>> 20);
	}

	/**
	 * @return the display event with its data id
	 */
	protected int buildFullEvent(int displayEvent, int dataId) {
		return (DISPLAY_EVENT << 24) | displayEvent | dataId;
	}

	/**
	 * Keeps the data of an event until it is run.
	 * 
	 * @return its id
	 * @throws OutOfEventsException
	 *             when every data slot is taken
	 */
	protected int storeEventData(Object data) {
		Object[] eventData = this.eventData;
		synchronized (eventData) {
			for (int i = eventData.length; --i >= 0;) {
				int id = this.nextDataId;
				this.nextDataId = (id + 1) % eventData.length;
				if (eventData[id] == null) {
					eventData[id] = data;
					return id;
				}
			}
			throw new OutOfEventsException();
		}
	}

	/**
	 * @param keep
	 *            whether the data stays stored (else its slot is freed)
	 * @return the data of an event
	 */
	protected Object getEventData(int id, boolean keep) {
		Object[] eventData = this.eventData;
		synchronized (eventData) {
			Object data = eventData[id];
			if (!keep) {
				eventData[id] = null;
			}
			return data;
		}
	}

	/**
	 * @return whether d is the current display
	 */
	public boolean isCurrentDisplay(Display d) {
		return this.display == d;
	}

	/**
	 * Makes newDisplay the current display, after the queued events; the caller waits for it
	 * (on the pump's thread it is done at once).
	 */
	public void switchDisplay(Display newDisplay) {
		SetCurrentDisplayRunnable setCurrentDisplayEvent = new SetCurrentDisplayRunnable(this, newDisplay);
		if (Thread.currentThread() == this.thread) {
			setCurrentDisplayEvent.run();
		} else {
			sendDisplayEventWithEventData(SET_CURRENT_DISPLAY, setCurrentDisplayEvent);
			setCurrentDisplayEvent.waitForExecution();
		}
	}

	/**
	 * Sets the current display.
	 */
	public synchronized void setCurrentDisplay(Display d) {
		this.display = d;
	}

	/**
	 * Handles an error thrown by an event: it goes to the runtime's error log.
	 */
	protected void handleError(Display d, Throwable e) {
		MicroUI.MicroUI.errorLog(e);
	}

	/**
	 * Ends the pump; the threads that wait for one of its queued runnables are woken.
	 */
	public void stop() {
		this.running = false;
		synchronized (this.buffer) {
			this.buffer.notifyAll();
		}
		for (Object data : this.eventData) {
			if (data instanceof WaitForEventRunnable) {
				synchronized (data) {
					data.notifyAll();
				}
			}
		}
	}

	/**
	 * Runs the queued events until the pump is stopped.
	 */
	@Override
	public void run() {
		int[] buffer = this.buffer;
		while (this.running) {
			int event;
			synchronized (buffer) {
				if (this.ptrBegin == this.ptrEnd) {
					try {
						buffer.wait();
					} catch (InterruptedException e) {
						// look again
					}
					continue;
				}
				event = buffer[this.ptrBegin];
				buffer[this.ptrBegin] = 0;
				this.ptrBegin = (this.ptrBegin + 1) % buffer.length;
				if (this.ptrBegin == this.ptrEnd) {
					this.ptrBegin = this.ptrEnd = 0;
				}
				buffer.notifyAll();
			}
			Display d = this.display;
			try {
				execute(event);
			} catch (Throwable e) {
				handleError(d, e);
			}
		}
	}

	private void execute(int event) {
		if (Event.getType(event) == DISPLAY_EVENT) {
			Object data = getEventData(event & 0xFFFF, false);
			if ((event & 0xF00000) == FLUSH) {
				NSystemDisplay.flushScreen(((Display) data).graphics.sd);
			} else {
				((Runnable) data).run();
			}
		} else {
			EventHandler shown = this.display.shown;
			if (shown != null) {
				shown.handleEvent(event);
			}
		}
	}

	/**
	 * Sets the current display of a pump when it is run, then wakes the threads that wait for
	 * it.
	 */
	protected static class SetCurrentDisplayRunnable extends WaitForEventRunnable {

		private final DisplayPump pump;

		/**
		 * The display to make current.
		 */
		public Display newDisplay;

		/**
		 * Builds the runnable that makes newDisplay the current display of the pump.
		 */
		public SetCurrentDisplayRunnable(DisplayPump pump, Display newDisplay) {
			this.pump = pump;
			this.newDisplay = newDisplay;
		}

		@Override
		public void run() {
			this.pump.setCurrentDisplay(this.newDisplay);
			super.run();
		}
	}
}
