/* Stand-in for the IDE workbench's launch-page API (the host that loads MicroUIPage): called members only. */
package com.fenreren.microej.workbench.std.launch.ext.expr;

/** A condition on the launch settings. */
public interface Expression {
}
