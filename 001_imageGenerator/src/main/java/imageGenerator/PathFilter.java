package imageGenerator;

/**
 * Filter methods for ClassPathRoot class.
 * 
 */
public interface PathFilter {

	/**
	 * Tells whether the given resource path is accepted.
	 * @param path The resource pat in classpath.
	 * @return true if the path is accepted.
	 */
	public boolean accept(String path);
}
