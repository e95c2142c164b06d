package com.fenreren.microui.extension;

/**
 * The launch dialog's page for libraries, under which MicroUIPage is shown. The host knows a page
 * by its class name, so MicroUIPage only uses this class's name as its parent.
 */
public class LibPage {
}
