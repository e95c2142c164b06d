/* Stand-in for the IDE workbench's launch-page API (the host that loads MicroUIPage): called members only. */
package com.fenreren.microej.workbench.extension;

import com.fenreren.microej.workbench.std.launch.ext.Description;
import com.fenreren.microej.workbench.std.launch.ext.PageContent;
import com.fenreren.microej.workbench.std.launch.ext.expr.Expression;

/** A page of the launch dialog; the host knows a page by its class name. */
public interface Page {

    /** Class name of the page this one is shown under. */
    String getParent();

    String getName();

    PageContent getContent();

    Description getDescription();

    void finalize(PagesResolver pagesResolver);

    /** The condition that shows the page; null shows it always. */
    Expression getVisibility();
}
