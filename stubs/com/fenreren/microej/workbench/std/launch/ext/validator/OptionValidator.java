/* Stand-in for the IDE workbench's launch-page API (the host that loads MicroUIPage): called members only. */
package com.fenreren.microej.workbench.std.launch.ext.validator;

/** Checks the text entered in an option; the option's label names it in the error text. */
public abstract class OptionValidator {

    private final String label;

    protected OptionValidator(String label) {
        this.label = label;
    }

    /** Returns null when the value is accepted, else the error text to show. */
    public String validate(String value) {
        String error;
        try {
            error = check(Long.parseLong(value));
        } catch (NumberFormatException e) {
            error = "is not a number";
        }
        return error == null ? null : this.label + ": " + value + " " + error;
    }

    /** Returns null when the number is accepted, else why not. */
    protected abstract String check(long value);
}
