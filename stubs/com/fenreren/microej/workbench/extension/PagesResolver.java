/* Stand-in for the IDE workbench's launch-page API (the host that loads MicroUIPage): called members only. */
package com.fenreren.microej.workbench.extension;

/** Gives a page the other pages of the dialog once all are loaded. */
public interface PagesResolver {
}
