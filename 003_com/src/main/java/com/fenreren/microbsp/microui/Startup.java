package com.fenreren.microbsp.microui;

import platform.memory.management.MemoryManager;

import ej.duik.Device;
import ej.duik.DeviceInstance;

/**
 * Startup class of the front panel.
 *
 */
public class Startup  {

	/**
	 * The Front Panel device instance.
	 */
	public static Device device = null;

	public static Device initialize () {
		// The device is fetched and the memory manager initialized only once; a failed lookup
		// leaves device null, so the next call tries again.
		if (device == null) {
			device = DeviceInstance.getDevice();
			if (device == null) {
				throw new RuntimeException("Invalid front panel platform");
			}

			// Initialize the memory manager
			MemoryManager.initialize(0x0, 0x4, 0x1800000, 0x1800000, 0x100000, true);
		}
		return device;
	}
}
