package com.fenreren.microbsp.microui;

/**
 * Defines the property for the µBSP for the display and listens to the display change.<br>
 * 
 */
public class Properties {

	// Definition of all properties for display.
	
	/** 
	 * Defines the parameters of the leds.<br>
	 * "com.fenreren.microbsp.microui.io.leds"
	 */
	public static final String LEDS_PROPERTY = "com.fenreren.microbsp.microui.io.leds";
	/** 
	 * Defines if the display has a working buffer.<br>
	 * "com.fenreren.microbsp.microui.io.workingBuffer" false|true
	 */
	public static final String DISPLAY_WORKINGBUFFER_PROPERTY = "com.fenreren.microbsp.microui.io.workingBuffer";
	/** 
	 * Defines the pixel format.<br>
	 * "com.fenreren.microbsp.microui.io.display.pixel" Integer statement
	 */
	public static final String DISPLAY_FORMAT = "com.fenreren.microbsp.microui.io.display.pixel";
	/** 
	 * Used to define the memory cell layout of the pixels in memory.<br>
	 * "com.fenreren.microbsp.microui.io.display.memoryLayout" true|false
	 */
	public static final String DISPLAY_MEM_LAYOUT_PROPERTY = "com.fenreren.microbsp.microui.io.display.memoryLayout";
	/** 
	 * Used to define the pixel byte layout of the pixels in memory.<br>
	 * "com.fenreren.microbsp.microui.io.display.byteLayout" true|false
	 */
	public static final String DISPLAY_BYTE_LAYOUT_PROPERTY = "com.fenreren.microbsp.microui.io.display.byteLayout";
	/**
	 * Defines the number of offscreens allowed in the images cache. 
	 * "com.fenreren.microbsp.microui.io.display.nbOffscreens.[0|1|...]" Integer satement
	 */
	public static final String DISPLAY_NBOFF_PROPERTY_HEADER = "com.fenreren.microbsp.microui.io.display.nbOffscreens.";
	/**
	 * Defines the number of flying images allowed in the images cache. 
	 * "com.fenreren.microbsp.microui.io.display.nbFlyingImages.[0|1|...]" Integer satement
	 */
	public static final String DISPLAY_NBFIS_PROPERTY_HEADER = "com.fenreren.microbsp.microui.io.display.nbFlyingImages.";
	/**
	 * Defines the number of interpolation edges allowed. 
	 * "com.fenreren.microbsp.microui.io.display.nbEdges" Integer satement
	 */
	public static final String DISPLAY_NBEDGES_PROPERTY =  "com.fenreren.microbsp.microui.io.display.nbEdges";
	/**
	 * Defines the number of CPU slices given to the displaySystem.
	 * "com.fenreren.microbsp.microui.io.display.pumpSize" Integer statement
	 */
	public static final String DISPLAY_PUMPSIZE_PROPERTY = "com.fenreren.microbsp.microui.io.display.pumpSize";
	/**
	 * "com.fenreren.microbsp.microui.image.decoder.png" true|false
	 */
	public static final String DISPLAY_PNG_PROPERTY = "com.fenreren.microbsp.microui.image.decoder.png";
	/**
	 * "com.fenreren.microbsp.microui.image.decoder.bmpm" true|false
	 */
	public static final String DISPLAY_BMPM_PROPERTY = "com.fenreren.microbsp.microui.image.decoder.bmpm";
	
	// Definitions of image resources properties.
	
	/**
	 * Defines the static images inside the image sequence.
	 * "frontpanel.images.static.list"
	 */
	public static final String IMAGEN_LIST = "frontpanel.images.static.list";
	/**
	 * Defines the internal fonts list. 
	 * "frontpanel.fonts.internal.list"
	 */
	public static final String FONTGEN_INTERNAL_LIST = "frontpanel.fonts.internal.list";
	/**
	 * Defines the external fonts list. 
	 * "frontpanel.fonts.external.list"
	 */
	public static final String FONTGEN_EXTERNAL_LIST = "frontpanel.fonts.external.list";
	
	// static utilities methods for the properties management.
	
	/**
	 * Get a system property using a boolean adapter.
	 * @param key the property key.
	 * @param acceptedValue the value the trimmed property has to match.
	 * @param defaultValue the default value.
	 * @return whether the property matches the accepted value, or the default value if the key doesn't exist.
	 */
	public static boolean get(String key, boolean acceptedValue, boolean defaultValue) {
		// A missing key gives a null from System.getProperty. Calling trim on it throws, so the
		// default is returned.
		try {
			// A present key never yields the default. Matching is case-sensitive, so "TRUE" or
			// "yes" give false. With acceptedValue false, a value of "false" returns true.
			return System.getProperty(key).trim().equals(Boolean.toString(acceptedValue));
		} catch(Exception e) {
			return defaultValue;
		}
	}
	
	/**
	 * Get a system property using a boolean adapter.
	 * The property is true only if its trimmed value is exactly "true".
	 * @param key the property key.
	 * @param defaultValue the default value.
	 * @return the value of the boolean system property or the default value if the key doesn't exist.
	 * @see #get(String, boolean, boolean)
	 */
	public static boolean get(String key, boolean defaultValue) {
		// Equivalent to asking whether the trimmed value is exactly "true".
		return get(key, true, defaultValue);
	}
	
	/**
	 * Get a system property using a integer adapter.
	 * @param key the property key.
	 * @param defaultValue the default value.
	 * @return the value of the integer property or the default value if the key does not exist
	 * or the value cannot be converted.
	 */
	public static int get(String key, int defaultValue) {
		try {
			// Surrounding spaces are allowed, so " 42 " gives 42. Hex text such as "0x10", or a
			// number outside the int range, fails to parse.
			return Integer.parseInt(System.getProperty(key).trim());
		} catch(Exception e) {
			// Reached both for a missing key and for text that is not a decimal int.
			return defaultValue;
		}
	}
	
	/**
	 * Get a system property using a string adapter.
	 * @param key the property key.
	 * @param defaultValue the default value.
	 * @return the value of the property or the default value if the key does not exist.
	 */
	public static String get(String key, String defaultValue) {
		try {
			// Only a missing key yields the default; any present value is returned trimmed.
			return System.getProperty(key).trim();
		} catch(Exception e) {
			// Unlike the boolean and int adapters, a present value never falls back here.
			return defaultValue;
		}
	}
}
