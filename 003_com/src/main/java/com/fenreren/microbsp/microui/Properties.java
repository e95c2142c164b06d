package com.fenreren.microbsp.microui;

/**
 * Common place of the properties.
 */
public class Properties {

	/** Leds list property. */
	public static final String LEDS_PROPERTY                                  = "com.fenreren.microbsp.microui.io.leds";

	/** Touch screen property header. */
	public static final String TOUCHSCREEN_PROPERTY                     	  = "com.fenreren.microbsp.microui.io.touchscreen.enabled.";

	public static final String DISPLAY_MEM_LAYOUT_PROPERTY                    = "com.fenreren.microbsp.microui.io.display.memoryLayout";
	public static final String DISPLAY_BYTE_LAYOUT_PROPERTY                   = "com.fenreren.microbsp.microui.io.display.byteLayout";

	public static final String DISPLAY_NBOFF_PROPERTY_HEADER                  = "com.fenreren.microbsp.microui.io.display.nbOffscreens.";
	public static final String DISPLAY_NBFIS_PROPERTY_HEADER                  = "com.fenreren.microbsp.microui.io.display.nbFlyingImages.";
	public static final String DISPLAY_NBFONTS_PROPERTY                       = "com.fenreren.microbsp.microui.io.display.nbFonts";
	public static final String DISPLAY_NBEDGES_PROPERTY                       = "com.fenreren.microbsp.microui.io.display.nbEdges";
	public static final String DISPLAY_PUMPSIZE_PROPERTY                      = "com.fenreren.microbsp.microui.io.display.pumpSize";

	public static final String DISPLAY_PNG_PROPERTY            				  = "com.fenreren.microbsp.microui.image.decoder.png";
	public static final String DISPLAY_BMPM_PROPERTY            			  = "com.fenreren.microbsp.microui.image.decoder.bmpm";
		
	public static final String IMAGEN_LIST									  = "frontpanel.images.static.list";
	public static final String FONTGEN_INTERNAL_LIST						  = "frontpanel.fonts.internal.list"; 
	public static final String FONTGEN_EXTERNAL_LIST						  = "frontpanel.fonts.external.list"; 
	
	/**
	 * Looks for a boolean property.
	 * @param property property name to lookup.
	 * @param value value the property is compared with.
	 * @param defaultValue default value if property is not found (boolean).
	 * @return boolean
	 */
	public static boolean get(String property, boolean value, boolean defaultValue){
		// A missing property makes trim throw, and the catch returns defaultValue; a
		// SecurityException from getProperty also returns it.
		try {
			String s = System.getProperty(property);
			// Any value that is set but is not exactly the text of value, after trimming, returns
			// false rather than defaultValue: "TRUE" or "yes" with value true gives false.
			return s.trim().equals(Boolean.toString(value));
		}
		catch(Exception e) {
			return defaultValue;
		}		
	}

	/**
	 * Looks for a boolean property with value "true".
	 * @param property property name to lookup.
	 * @param defaultValue default value if property is not found (boolean).
	 * @return boolean
	 */
	public static boolean get(String property, boolean defaultValue){
		return get(property, true, defaultValue);
	}
	
	/**
	 * Looks for an integer property.
	 * @param property property name to lookup.
	 * @param defaultValue default value if property is not found (int).
	 * @return the int value or the default value if exception occurs
	 */
	public static int get(String property, int defaultValue){
		try {
			String s = System.getProperty(property);
			// Parses decimal only: " 12 " gives 12, while "0x10", "" or an overflowing number
			// falls back to defaultValue.
			return Integer.parseInt(s.trim());
		}
		catch(Exception e) {
			return defaultValue;
		}
	}
	
	/**
	 * Looks for a string property.
	 * @param property property name to lookup.
	 * @param defaultValue default value if property is not found (String).
	 * @return the String value or the default value if exception occurs
	 */
	public static String get(String property, String defaultValue){
		try {
			String s = System.getProperty(property);
			// A property set to blanks returns "", not defaultValue.
			return s.trim();
		}
		catch(Exception e) {
			return defaultValue;
		}
	}
}
