package com.fenreren.tools;

import java.lang.reflect.Array;

/**
 * Helpers on arrays.
 */
public class ArrayTools {

	/**
	 * @return a new array of the same component type as array, with element added at its end
	 */
	public static Object[] add(Object[] array, Object element) {
		int length = array.length;
		Object[] added = (Object[]) Array.newInstance(array.getClass().getComponentType(), length + 1);
		System.arraycopy(array, 0, added, 0, length);
		added[length] = element;
		return added;
	}
}
