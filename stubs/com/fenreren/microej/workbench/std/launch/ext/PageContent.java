/* Stand-in for the IDE workbench's launch-page API (the host that loads MicroUIPage): called members only. */
package com.fenreren.microej.workbench.std.launch.ext;

/** An element of a page: an option or a group of elements. */
public interface PageContent {
}
