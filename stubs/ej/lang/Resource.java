package ej.lang;

/**
 * Stand-in for the VM library's native resource interface: an object that holds a native
 * resource, which the VM's resource manager is told about.
 */
public interface Resource {

	/**
	 * @return the object the resource belongs to, or null once it has been collected
	 */
	Object getSource();

	/**
	 * Frees the resource.
	 */
	void reclaim();
}
