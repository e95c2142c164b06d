/*
 * Holds system property keys grouped by area, with typed getters that read a property as a
 * boolean, int or String. Each getter trims the raw value. It falls back to the caller's default
 * when the property is missing or the parse fails, because the exception that follows is caught
 * and ignored.
 */
package com.fenreren.microbsp.microui;

public class Properties {

    // --- Peripherals

    /** "com.fenreren.microbsp.microui.io.leds" */
    public final static String LEDS_PROPERTY = "com.fenreren.microbsp.microui.io.leds";
    /** Prefix of the "com.fenreren.microbsp.microui.io.touchscreen.enabled." properties. */
    public final static String TOUCHSCREEN_PROPERTY = "com.fenreren.microbsp.microui.io.touchscreen.enabled.";


    // --- Display system

    /** "com.fenreren.microbsp.microui.io.display.bpp" */
    public final static String DISPLAY_BPP_PROPERTY = "com.fenreren.microbsp.microui.io.display.bpp";

    /** "com.fenreren.microbsp.microui.io.display.layout" */
    public final static String DISPLAY_LAYOUT_PROPERTY = "com.fenreren.microbsp.microui.io.display.layout";

    // --- MicroUI graphical system

    // Sized heaps
    /** Prefix of the "com.fenreren.microbsp.microui.io.display.nbOffscreens." properties. */
    public final static String DISPLAY_NBOFF_PROPERTY_HEADER = "com.fenreren.microbsp.microui.io.display.nbOffscreens.";
    /** Prefix of the "com.fenreren.microbsp.microui.io.display.nbFlyingImages." properties. */
    public final static String DISPLAY_NBFIS_PROPERTY_HEADER = "com.fenreren.microbsp.microui.io.display.nbFlyingImages.";
    // Others heaps
    /** "com.fenreren.microbsp.microui.io.display.nbFonts" */
    public final static String DISPLAY_NBFONTS_PROPERTY = "com.fenreren.microbsp.microui.io.display.nbFonts";
    /** "com.fenreren.microbsp.microui.io.display.nbEdges" */
    public final static String DISPLAY_NBEDGES_PROPERTY = "com.fenreren.microbsp.microui.io.display.nbEdges";
    /** "com.fenreren.microbsp.microui.io.display.pumpSize" */
    public final static String DISPLAY_PUMPSIZE_PROPERTY = "com.fenreren.microbsp.microui.io.display.pumpSize";

    // --- MicroUI graphical features

    /** "com.fenreren.microbsp.microui.image.decoder.png" */
    public final static String DISPLAY_PNG_PROPERTY = "com.fenreren.microbsp.microui.image.decoder.png";
    /** "com.fenreren.microbsp.microui.image.decoder.bmpm" */
    public final static String DISPLAY_BMPM_PROPERTY = "com.fenreren.microbsp.microui.image.decoder.bmpm";

    // --- Embedded resources

    public final static String IMAGEN_LIST = "frontpanel.images.static.list";
    public final static String FONTGEN_INTERNAL_LIST = "frontpanel.fonts.internal.list";
    public final static String FONTGEN_EXTERNAL_LIST = "frontpanel.fonts.external.list";

    // --- Utilities

    public static boolean get(String property, boolean trueValue, boolean defaultValue) {
        boolean value = defaultValue;
        try {
            // A present value gives true only when its trimmed text equals "true" or "false",
            // whichever trueValue selects. So with trueValue false, "false" gives true and "yes"
            // gives false. The comparison is case-sensitive, so " TRUE " gives false even with
            // trueValue true. The default applies only when the property is missing.
            value = System.getProperty(property).trim().equals(Boolean.toString(trueValue));
        } catch (Exception ex) {}
        return value;
    }

    public static boolean get(String property, boolean value) {
        // Uses "true" as the text that means true, so any other present value reads as false.
        return get(property, true, value);
    }

    public static int get(String property, int defaultValue) {
        int value = defaultValue;
        try {
            // For example " 42 " gives 42, while "4x" or a missing property makes this throw and
            // leaves the default in place.
            value = Integer.parseInt(System.getProperty(property).trim());
        } catch (Exception ex) {}
        return value;
    }

    public static String get(String property, String defaultValue) {
        String value = defaultValue;
        try {
            // A present but blank property yields the empty string rather than the default.
            value = System.getProperty(property).trim();
        } catch (Exception ex) {}
        return value;
    }

}
