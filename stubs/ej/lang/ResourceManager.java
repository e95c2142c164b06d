package ej.lang;

/**
 * Stand-in for the VM library's resource manager. On a plain JVM no manager is installed, so
 * {@link #getResourceManager()} returns null and callers skip the notifications.
 */
public abstract class ResourceManager {

	/**
	 * @return the installed resource manager, none on a plain JVM
	 */
	public static ResourceManager getResourceManager() {
		return null;
	}

	/**
	 * Tells the manager that a resource was created.
	 */
	public abstract void resourceCreated(Resource resource);

	/**
	 * Tells the manager that a resource was freed.
	 */
	public abstract void resourceReclaimed(Resource resource);
}
