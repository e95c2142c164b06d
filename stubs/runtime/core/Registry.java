package runtime.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the simulated VM's registry of named services: what the host registers under a
 * key, lookup returns (null when nothing is registered).
 */
public class Registry {

	private static final Map<Object, Object> entries = new HashMap<>();

	public static synchronized void register(Object key, Object service) {
		entries.put(key, service);
	}

	public static synchronized Object lookup(Object key) {
		return entries.get(key);
	}
}
