/* Stand-in for the IDE workbench's launch-page API (the host that loads MicroUIPage): called members only. */
package com.fenreren.microej.workbench.std.launch.ext.validator;

/** Accepts an unsigned integer no lower than the bound, or, for an upper bound, no higher. */
public class UIntBoundOptionValidator extends UIntOptionValidator {

    private final long bound;

    private final boolean upper;

    public UIntBoundOptionValidator(String label, long bound, boolean upper) {
        super(label);
        this.bound = bound;
        this.upper = upper;
    }

    @Override
    protected String check(long value) {
        String error = super.check(value);
        if (error == null && (this.upper ? value > this.bound : value < this.bound)) {
            error = "is " + (this.upper ? "above " : "below ") + this.bound;
        }
        return error;
    }
}
