package imageGenerator;

import java.util.Arrays;

/**
 * A growing list of extensions or of the decoders made from them.
 */
public final class ExtensionList {

	/** Index of the last element, -1 when the list is empty. */
	public int lastIndex = -1;

	private Object[] elements = new Object[4];

	public void add(Object element) {
		if (++lastIndex == elements.length) {
			elements = Arrays.copyOf(elements, lastIndex * 2);
		}
		elements[lastIndex] = element;
	}

	/**
	 * Copies the elements into dest, which holds at least lastIndex + 1 of them.
	 */
	public void fill(Object[] dest) {
		System.arraycopy(elements, 0, dest, 0, lastIndex + 1);
	}
}
