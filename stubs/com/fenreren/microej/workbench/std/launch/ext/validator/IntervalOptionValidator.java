/* Stand-in for the IDE workbench's launch-page API (the host that loads MicroUIPage): called members only. */
package com.fenreren.microej.workbench.std.launch.ext.validator;

/** Accepts an integer from min to max, both included. */
public class IntervalOptionValidator extends OptionValidator {

    private final long min;

    private final long max;

    public IntervalOptionValidator(String label, long min, long max) {
        super(label);
        this.min = min;
        this.max = max;
    }

    @Override
    protected String check(long value) {
        return value < this.min || value > this.max ? "is not from " + this.min + " to " + this.max : null;
    }
}
