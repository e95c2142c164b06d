/*
 * Holds the strings shown by the extension's page: when the class loads, NLS.initializeMessages
 * reads the bundle named by BUNDLE_NAME and assigns each public static String field the value of
 * the key with the same name.
 */
package com.fenreren.microui.extension;

import org.eclipse.osgi.util.NLS;

public class MicroUIMessages {

    /**
     * The bundle is looked up by this class's fully qualified name, so its properties file sits
     * beside the class with the same base name.
     */
    public static final String BUNDLE_NAME                = MicroUIMessages.class.getName();	//$NON-NLS-1$
 
 
 
 
    public static String LabelGroup;

    public static String MUILabelNumberOfImages;
    public static String MUILabelNumberOfFlyingImages;
    public static String MUILabelNumberOfEdges;
    public static String MUILabelDisplayPumpSize;
    public static String MUILabelNumberOfEvents;
    public static String MUILabelWorkingBufferSize;
    
    public static String MicroUIDescImages;
    public static String MicroUIDescFImages;
    public static String MicroUIDescEdges;
    public static String MicroUIDescDisplayPumpSize;
    public static String MicroUIDescEvents;
    public static String MicroUIDescWorkingBuffer;
 
 

    public static String CategoryMicroUI;
    

    static {
            // initialize resource bundle
            NLS.initializeMessages(BUNDLE_NAME, MicroUIMessages.class);
    }

}
