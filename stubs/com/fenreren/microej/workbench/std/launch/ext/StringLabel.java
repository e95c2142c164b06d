/* Stand-in for the IDE workbench's launch-page API (the host that loads MicroUIPage): called members only. */
package com.fenreren.microej.workbench.std.launch.ext;

/** A label given as plain text. */
public class StringLabel {

    private final String text;

    public StringLabel(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }
}
