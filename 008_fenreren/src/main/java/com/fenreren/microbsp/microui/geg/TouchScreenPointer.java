package com.fenreren.microbsp.microui.geg;

import com.fenreren.microbsp.microui.geg.touch.CalibrationSaver;
import com.fenreren.microbsp.microui.geg.touch.NativeCalibrationSaver;
import com.fenreren.microbsp.microui.natives.NTouchScreenPointer;

import ej.microui.display.Display;
import ej.microui.display.ExplicitFlush;
import ej.microui.display.Image;

/**
 * MicroUI {@link TouchScreenPointer} class.
 * <p>
 * This pointer must also perform the <i>calibration</i> itself.
 */
public class TouchScreenPointer extends SystemPointer {

	/**
	 * Number of intermediate steps during the application of transitions.
	 */
	public static final int STEPS = 10;

	/**
	 * Time (in milliseconds) to sleep between two steps of a transition.
	 */
	public static final int SLEEP = 10;

	/**
	 * Calibration saver.
	 */
	private final CalibrationSaver saver;

	/**
	 * Display to work on.
	 */
	private final Display display;

	/**
	 * Pointer identifier.
	 */
	private int id;

	/**
	 * Builds a touch screen pointer.
	 * 
	 * @param display
	 *            display to work on.
	 * @param saver
	 *            calibration saver.
	 */
	public TouchScreenPointer(Display display, CalibrationSaver saver) {
		// The pointer area is sized to the display at construction time; later size changes are
		// not followed.
		super(1, display.getWidth(), display.getHeight());
		// A null saver falls back to the native saver, so saver is never null afterwards.
		this.saver = (saver == null) ? new NativeCalibrationSaver() : saver;
		this.display = display;
	}

	/**
	 * Constructor based on the native calibration saver.
	 * 
	 * @param display
	 *            current display.
	 */
	public TouchScreenPointer(Display display) {
		this(display, null);
	}

	@Override
	public int addToSystemPool() {
		// Get number of similar pointers
		int id = this.id = super.addToSystemPool();
		// consider number of instances, then ask the calibration start
		if (NTouchScreenPointer.performAction(id, NTouchScreenPointer.USE)) {
			// Calibration starts only when the native USE action returns true for the identifier
			// given by the pool.
			calibrate();
		}
		return id;
	}

	/**
	 * Tells whether the pointer is calibrated.
	 * 
	 * @return true if the pointer is calibrated, false otherwise.
	 */
	public boolean isCalibrated() {
		return NTouchScreenPointer
				.performAction(id, NTouchScreenPointer.IS_CALIBRATED);
	}

	/**
	 * Initializes the calibration if necessary.
	 * <p>
	 * When the calibration is not forced, an existing calibration is kept, or
	 * a previously saved calibration is restored. Otherwise a new calibration
	 * procedure is started.
	 * 
	 * @return true if the pointer is calibrated, false otherwise.
	 */
	public boolean calibrate() {
		// When the native side asks to force, both the current calibration and any saved one are
		// ignored.
		boolean forceToCalibrate = NTouchScreenPointer.performAction(id,
				NTouchScreenPointer.FORCE);

		// is the physical pointer already calibrated
		if (!forceToCalibrate) {
			if (isCalibrated()) {
				return true;
			}
		}

		// the pointer is not calibrated
		// try to restore previous calibration if no force
		if (!forceToCalibrate) {
			if (saver.restore(id)) {
				// A successful restore still reports the native calibrated state, so an unusable
				// restored calibration returns false without starting a new procedure.
				return isCalibrated();
			}
		}

		// there is no previous calibration or force to calibrate
		// compute a new calibration
		return forceCalibration();
	}

	/**
	 * Calibration algorithm as follows:
	 * <ul>
	 * <li>let user touch the screen to start;</li>
	 * <li>draw point A at the top center of the screen and let user touch it;</li>
	 * <li>draw point B at the bottom left of the screen and let user touch it;</li>
	 * <li>draw point C at the bottom right of the screen and let user touch it.
	 * Now the transform coefficients are known so we are able to test if they
	 * are valid. If they are not, go to first step;</li>
	 * <li>else, save the transform, and return successful status.</li>
	 * </ul>
	 * <p>
	 * Because the transform system is done in {@link NTouchScreenPointer}, the
	 * only calls we have to do here is to set the new points mapping
	 * ({@link NTouchScreenPointer#calibratePoint(int, int, int, int)}).
	 * 
	 * @return whether the calibration was successful or not.
	 */
	public boolean forceCalibration() {
		final int w = display.getWidth();
		final int h = display.getHeight();
		final int pointerId = id;
		boolean ok = false;

		// ask user to do the three touches
		// top center

		final int x0 = w >> 1;
		// With a 320x240 display the three targets are A (160, 50), B (20, 210) and C (290, 220).
		final int y0 = 50;
		// bottom left
		final int x1 = 20;
		final int y1 = h - 20 - 10;
		// bottom right
		final int x2 = w - 20 - 10;
		final int y2 = h - 20;

		final ExplicitFlush gc;
		try {
			// If no flush context can be obtained, calibration returns false before anything is
			// drawn.
			gc = display.getNewExplicitFlush();
		} catch (Throwable e) {
			// Not able to get an explicit flush graphics context
			return false;
		}

		// Set white background and show instruction
		gc.setColor(0xFFFFFF);
		gc.fillRect(0, 0, w, h);
		gc.setColor(0x000000);
		// anchor 3: horizontally and vertically centered
		gc.drawString("Click on screen to start the calibration...", w >> 1,
				h >> 1, 3);

		// The three-point round repeats until the native side reports the pointer as calibrated;
		// there is no attempt limit.
		while (!ok) {
			gc.flush();

			// Index 0 is registered at (0, 0) at the start of every round, before the three
			// targets are sent.
			NTouchScreenPointer.calibratePoint(pointerId, 0, 0, 0);
			// The pre-increment from -1 makes i run through 0, 1 and 2.
			for (int i = -1; ++i <= 2;) {
				int x = 0, y = 0;
				// can now ask the user to proceed. The displays
				// indicator + the wording may need to change
				switch (i) {
				case 0:
					x = x0;
					y = y0;
					// Each transition starts where the previous cursor stopped; the first one
					// starts at the screen centre.
					transition(gc, w, h, w >> 1, h >> 1, x0, y0);
					break;
				case 1:
					x = x1;
					y = y1;
					transition(gc, w, h, x0, y0, x1, y1);
					break;
				case 2:
					x = x2;
					y = y2;
					transition(gc, w, h, x1, y1, x2, y2);
					break;
				}

				// draw instructions (anchor 17: horizontally centered, top)
				gc.setColor(0x000000);
				gc.drawString("Calibrating, touch marked picture...", w >> 1, 10, 17);
				gc.flush();

				// send the points
				NTouchScreenPointer.calibratePoint(pointerId, i, x, y);
			}

			// remove old user request
			gc.setColor(0xFFFFFF);
			gc.fillRect(0, 0, w, h);
			// The screen is cleared before testing; on failure the retry message appears at the
			// next flush at the top of the loop.
			ok = isCalibrated();
			if (!ok) {
				gc.setColor(0x000000);
				gc.drawString("Invalid calibration. Click to start a new calibration...", w >> 1, h >> 1, 3);
			}
		}
		gc.flush();

		// The save result is ignored; the method returns true whenever the loop ends.
		saver.save(pointerId);

		return true;
	}

	/**
	 * Shows a transition between coordinates (x0, y0) and (x1, y1).
	 * 
	 * @param gc
	 *            current graphics context.
	 * @param w
	 *            display width.
	 * @param h
	 *            display height.
	 * @param x0
	 *            source X coordinate.
	 * @param y0
	 *            source Y coordinate.
	 * @param x1
	 *            destination X coordinate.
	 * @param y1
	 *            destination Y coordinate.
	 */
	private void transition(ExplicitFlush gc, int w, int h, int x0, int y0, int x1, int y1) {
		// Integer division truncates, e.g. from (160, 120) to (160, 50) gives dy = -7, the nine
		// steps reach y = 57, and the final drawCursor snaps to 50.
		int dx = (x1 - x0) / STEPS;
		int dy = (y1 - y0) / STEPS;
		int i = STEPS;
		while (--i >= 1) {
			x0 += dx;
			y0 += dy;
			drawCursor(gc, w, h, x0, y0);
			gc.flush();
			sleep(SLEEP);
		}
		// The last frame is not flushed here; the caller flushes it together with the
		// instructions.
		drawCursor(gc, w, h, x1, y1);
	}

	/**
	 * Sleeps "msTimeout" milliseconds.
	 * 
	 * @param msTimeout
	 *            pause length.
	 */
	private void sleep(int msTimeout) {
		// An interrupt only shortens this pause; the interrupt status is not restored.
		try {
			Thread.sleep(msTimeout);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Draws the cursor.
	 * @param gc graphics context
	 * @param w display width
	 * @param h display height
	 * @param x cursor x position
	 * @param y cursor y position
	 */
	private void drawCursor(ExplicitFlush gc, int w, int h, int x, int y) {
		// Each frame clears the whole screen, so only one cursor is visible at a time.
		gc.setColor(0xFFFFFF);
		gc.fillRect(0, 0, w, h);
		gc.setColor(0x000000);
		@SuppressWarnings("null")
		Image i = null;
		if (i != null) {
			gc.drawImage(i, x, y, 3);
		} else {
			// Line -
			gc.fillRect(x - 11, y - 1, 22, 3);
			// Line |
			gc.fillRect(x - 1, y - 11, 3, 22);
			// The centre 3x3 square is set back to white, leaving a hollow centre at (x, y).
			gc.setColor(0xFFFFFF);
			gc.fillRect(x - 1, y - 1, 3, 3);
		}
	}
}
