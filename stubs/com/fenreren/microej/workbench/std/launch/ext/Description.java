/* Stand-in for the IDE workbench's launch-page API (the host that loads MicroUIPage): called members only. */
package com.fenreren.microej.workbench.std.launch.ext;

/** Help text of a page or an option. */
public interface Description {
}
