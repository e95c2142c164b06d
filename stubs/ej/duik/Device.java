package ej.duik;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the front-panel framework's device (ej.duik): a list of widgets.
 */
public class Device {

	private final List<VisualObject> objects = new ArrayList<>();

	public void add(VisualObject object) {
		objects.add(object);
	}

	public VisualObject[] getVisualObjects(Class<?> type) {
		List<VisualObject> found = new ArrayList<>();
		for (VisualObject object : objects) {
			if (type.isInstance(object)) {
				found.add(object);
			}
		}
		return found.toArray(new VisualObject[found.size()]);
	}
}
