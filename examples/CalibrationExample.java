import com.fenreren.microbsp.microui.geg.TouchScreenPointer;

import ej.microui.display.Display;

/**
 * The VM's part of a touch screen's start: it creates the touch screen pointer on the default
 * display and registers it. When the property com.fenreren.microbsp.microui.io.touchscreen.calibration.0
 * names a file, the touch screen needs a calibration: it is read back from that file, else the
 * calibration screen shows its three targets and the points are saved to the file (see README.md).
 */
public class CalibrationExample {

	public static void main(String[] args) {
		TouchScreenPointer pointer = new TouchScreenPointer(Display.getDefaultDisplay());
		int id = pointer.addToSystemPool();
		System.out.println("touch screen " + id + " calibrated " + pointer.isCalibrated());
	}
}
