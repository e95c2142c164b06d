/* Stand-in for the IDE workbench's launch-page API (the host that loads MicroUIPage): called members only. */
package com.fenreren.microej.workbench.std.launch.ext;

/** A description written as an XHTML fragment. */
public class XHTMLDescription implements Description {

    private final String xhtml;

    public XHTMLDescription(String xhtml) {
        this.xhtml = xhtml;
    }
}
