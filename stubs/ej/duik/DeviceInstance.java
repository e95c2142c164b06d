package ej.duik;

/**
 * Stand-in for the front-panel framework's device holder (ej.duik): one device with one display
 * whose size comes from the system properties {@code frontpanel.display.width} and
 * {@code frontpanel.display.height} (default 240 x 320).
 */
public class DeviceInstance {

	private static Device device;

	public static synchronized Device getDevice() {
		if (device == null) {
			device = new Device();
			device.add(new Display());
		}
		return device;
	}
}
