/* Stand-in for the IDE workbench's launch-page API (the host that loads MicroUIPage): called members only. */
package com.fenreren.microej.workbench.std.launch.ext;

import com.fenreren.microej.workbench.std.launch.ext.validator.OptionValidator;

/** A text field that edits the launch property named by its key. */
public class TextFieldOption implements PageContent {

    private final StringLabel label;

    private final String propertyName;

    private OptionValidator validator;

    private String initialValue;

    private Description description;

    public TextFieldOption(StringLabel label, String propertyName) {
        this.label = label;
        this.propertyName = propertyName;
    }

    public StringLabel getLabel() {
        return this.label;
    }

    public String getPropertyName() {
        return this.propertyName;
    }

    public OptionValidator getOptionValidator() {
        return this.validator;
    }

    public void setOptionValidator(OptionValidator validator) {
        this.validator = validator;
    }

    public String getInitialValue() {
        return this.initialValue;
    }

    public void setInitialValue(String initialValue) {
        this.initialValue = initialValue;
    }

    public void setDescription(Description description) {
        this.description = description;
    }
}
