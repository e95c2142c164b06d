package imageGenerator;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Finds the display extensions that the tool's class path declares.
 */
public final class ExtensionLoader {

	/**
	 * Reads every resource named resourceName on the class path as properties,
	 * and makes one instance of the class base + the value of key in each.
	 * Resources and classes that cannot be read or made are skipped.
	 */
	public static ExtensionList load(String base, String resourceName, String key) {
		ExtensionList list = new ExtensionList();
		ClassLoader loader = ExtensionLoader.class.getClassLoader();
		try {
			for (Enumeration<URL> urls = loader.getResources(resourceName); urls.hasMoreElements();) {
				Properties props = new Properties();
				try (InputStream in = urls.nextElement().openStream()) {
					props.load(in);
					list.add(loader.loadClass(base + props.getProperty(key, "")).getDeclaredConstructor().newInstance());
				} catch (IOException | ReflectiveOperationException | LinkageError e) {
					// skipped
				}
			}
		} catch (IOException e) {
			// no resource
		}
		return list;
	}
}
