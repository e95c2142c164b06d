/* Stand-in for the IDE workbench's launch-page API (the host that loads MicroUIPage): called members only. */
package com.fenreren.microej.workbench.std.launch.ext;

/** A labelled group that lays its children out in the given number of columns. */
public class LabelGroup implements PageContent {

    private final String label;

    private final PageContent[] children;

    private final int columns;

    public LabelGroup(String label, PageContent[] children, int columns) {
        this.label = label;
        this.children = children;
        this.columns = columns;
    }

    public PageContent[] getChildren() {
        return this.children;
    }
}
