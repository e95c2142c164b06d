/* Stand-in for the IDE workbench's launch-page API (the host that loads MicroUIPage): called members only. */
package com.fenreren.microej.workbench.std.launch.ext.validator;

/** Accepts an unsigned 32-bit integer. */
public class UIntOptionValidator extends OptionValidator {

    public UIntOptionValidator(String label) {
        super(label);
    }

    @Override
    protected String check(long value) {
        return value < 0 || value > 0xFFFFFFFFL ? "is not an unsigned integer" : null;
    }
}
