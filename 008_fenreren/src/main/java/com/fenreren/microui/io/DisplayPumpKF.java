package com.fenreren.microui.io;

import com.fenreren.microbsp.microui.io.SystemDisplay;

import ej.kf.Feature;
import ej.kf.Kernel;
import ej.kf.Module;
import ej.microui.display.Display;
import ej.microui.display.DisplayPump;
import ej.microui.event.Event;

/**
 * Display pump which runs its operations in the kernel context.
 */
public class DisplayPumpKF extends DisplayPump {

	/**
	 * DisplayPumpKF constructor.
	 * 
	 * @param display
	 *            the display associated to the pump
	 * @param maxSize
	 *            the pump buffer maximum capacity
	 */
	public DisplayPumpKF(Display display, int maxSize) {
		super(display, maxSize);
	}

	/**
	 * DisplayPumpKF constructor.
	 * 
	 * @param display
	 *            the display associated to the pump
	 * @param maxSize
	 *            the pump buffer maximum capacity
	 * @param timeout
	 *            the maximum time in case of drop because of the buffer fullness
	 * @param dropOnFull
	 *            whether dropping event is allowed or not
	 */
	public DisplayPumpKF(Display display, int maxSize, long timeout, boolean dropOnFull) {
		super(display, maxSize, timeout, dropOnFull);
	}

	/**
	 * Adds an event to the pump.
	 * 
	 * @param eventObject
	 *            the object attached to the event
	 * @param eventType
	 *            the event type
	 * @param subEvent
	 *            the sub event
	 */
	@Override
	protected void addEvent(Object eventObject, int eventType, int subEvent) {
		// Keep in kernel context..
		Kernel.enter();
		super.addEvent(eventObject, eventType, subEvent);
	}

	/**
	 * Register a display event without direct link to a repainter object.
	 * 
	 * @param event
	 *            the display event to register
	 * @return whether the event was correctly registered or not
	 */
	@Override
	public boolean handleEvent(int event) {
		// Keep in kernel context since the pump is own by feature and 
		// not by kernel which decided whether the obtained request is allowable or not.
		Kernel.enter();
		return super.handleEvent(event);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isCurrentDisplay(Display d) {
		// Keep in kernel context since the pump is own by feature and 
		// not by kernel which decided whether the obtained request is allowable or not.
		Kernel.enter();
		return display == d;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void switchDisplay(Display newDisplay) {
		// keep in kernel context to check whether there is no other previous event 
		Kernel.enter();
		// The wait happens after the buffer lock is released, so the pump thread can take the lock
		// and run the event.
		SetCurrentDisplayRunnable setCurrentDisplayEvent;
		synchronized (buffer) {
			SetCurrentDisplayRunnable pendingSetCurrentDisplayEvent = null;

			// Check whether the first event in the ring buffer is not
			// already a SET_CURRENT_DISPLAY event.
			if (ptrBegin == 0) {
				// The first event is checked only when the read position is at the start of the
				// buffer.
				int event = buffer[ptrBegin];
				if (Event.getType(event) == DISPLAY_EVENT) {
					// Bits 20-23 hold the display sub-event and bits 0-15 the data identifier;
					// e.g. SET_CURRENT_DISPLAY is 0x300000, sub-event 3.
					int dispEvent = (event & 0xf00000) >>> 20;
					// 3: SET_CURRENT_DISPLAY
					if (dispEvent == 3) {
						int linkObjectId = event & 0xffff;
						Runnable r = (Runnable) getEventData(linkObjectId, true);
						// The pending runnable is retargeted, so only the last requested display
						// is applied.
						if (r instanceof SetCurrentDisplayRunnable) {
							pendingSetCurrentDisplayEvent = (SetCurrentDisplayRunnable) r;
							// Update the current display in the waiting SetCurrentDisplay event 
							pendingSetCurrentDisplayEvent.newDisplay = newDisplay;
						}
					}
				}
			}

			// Check whether the calling thread is pump handler thread.
			// If yes, perform runnable locally and terminate the method.
			// Nested call like Display1.switchDisplay(Display2) followed by Display2.switchDisplay(Display1) would cause a deadlock as
			// sending a SET_CURRENT_DISPLAY is blocking when there are already such events.
			if (Thread.currentThread() == thread) {
				// On the pump thread the switch runs at once, reusing any pending runnable, and
				// returns without waiting.
				if (pendingSetCurrentDisplayEvent == null) {
					pendingSetCurrentDisplayEvent = new SetCurrentDisplayRunnable(this, newDisplay);
				}
				pendingSetCurrentDisplayEvent.run();
				return;
			} else if (pendingSetCurrentDisplayEvent == null) {
				// A new switch empties the buffer first, so queued events are dropped and the
				// switch is the only pending event.
				setCurrentDisplayEvent = new SetCurrentDisplayRunnable(this, newDisplay);
				// The data of the dropped display events are released, else their slots stay taken
				// and the pump runs out of them after a few switches.
				for (int i = ptrBegin; i != ptrEnd; i = (i + 1) % buffer.length) {
					if (Event.getType(buffer[i]) == DISPLAY_EVENT) {
						getEventData(buffer[i] & 0xffff, false);
					}
				}
				// reset buffer
				ptrEnd = ptrBegin = 0;
				handleEvent(buildFullEvent(SET_CURRENT_DISPLAY, storeEventData(setCurrentDisplayEvent)));
			} else {
				// Callers that find a pending switch wait on that same runnable instead of queuing
				// another one.
				setCurrentDisplayEvent = pendingSetCurrentDisplayEvent;
			}

		}
		// wait out the lock for more reactivity
		setCurrentDisplayEvent.waitForExecution();
	}

	@Override
	protected void sendDisplayEventWithEventData(int event, Object eventData) {
		// Keep in kernel context to retrieve the owners of eventData
		// and of the display
		Kernel.enter();
		Module eventDataOwner = Kernel.getOwner(eventData);
		Display display = this.display;
		Module displayOwner = Kernel.getOwner(display);
		// Cross-module access is requested only when the event data and the display have different
		// owners.
		if (displayOwner != eventDataOwner) {
			// The event data is owned by another module.
			// 1) Give physical display access to module owner.
			// Retrieve physical/logical display as backdoor. 
			final SystemDisplay systemDisplay = (displayOwner == Kernel.getInstance()) ? (SystemDisplay) display
					: ((DisplayFeature) display).getKernelDisplay();
			// Running under the event data owner makes the physical access request in that
			// module's context; Displays is indexed by the kernel display's arrayIndex.
			Kernel.runUnderContext(eventDataOwner, new Runnable() {
				@Override
				public void run() {
					// Request physical display access while running in context of eventData owner.
					Display.Displays[systemDisplay.arrayIndex].requestPhysicalDisplayAccess();
				}
			});
		}
		// 2) Send the event according to normal mechanism
		super.sendDisplayEventWithEventData(event, eventData);
	}

	@Override
	protected void handleError(Display d, Throwable e) {
		// Any exception thrown by the super method is dropped.
		try {
			// Throwable also catches errors, so nothing thrown by the base handler leaves this
			// method.
			super.handleError(d, e);
		} catch (Throwable ex) {
			// drop the thrown exception
		}
	}

	/**
	 * Sets the kernel display as current display when the current display is
	 * owned by the given feature.
	 *
	 * @param feature the feature
	 * @param kernelDisplay the display to use instead
	 */
	// Is called by resetDisplaysOwnedBy in kernel context.
	public synchronized void resetDisplayIfOwnedBy(Feature feature, Display kernelDisplay) {
		// Called with the kernel display, so the pump falls back to it when the stopped feature
		// owned the current display.
		if (Kernel.getOwner(display) == feature) {
			display = kernelDisplay;
		}
	}

	/**
	 * Sets the current display of this pump.
	 *
	 * @param d the new current display
	 */
	public synchronized void setCurrentDisplay(Display d) {
		// Shares the pump monitor with resetDisplayIfOwnedBy, so a reset and a switch never
		// interleave.
		display = d;
	}
}
