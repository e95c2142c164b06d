package ej.kf;

/**
 * Stand-in for the VM's {@code ej.kf.Module}: a unit of code, the kernel or a feature. Threads run
 * in the context of a module, and objects are owned by one (see {@link Kernel#getOwner(Object)}).
 * Each module keeps its own values of the context-local statics ({@link Kernel#addContextLocal}).
 */
public abstract class Module {

	/**
	 * This module's values of the context-local statics; null until they are set.
	 */
	Object[] statics;
}
