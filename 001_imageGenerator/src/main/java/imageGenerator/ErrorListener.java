package imageGenerator;

/**
 * Receives the errors and warnings found while a product runs.
 */
public interface ErrorListener {

	/**
	 * Returns an error located on the characters start to end (both included) of
	 * the current source; errors are printed at start, so end is not kept. The
	 * caller sets its code before reporting it.
	 */
	ErrorConfig configAt(int start, int end, boolean warning);

	void report(ErrorConfig error);

	/**
	 * Sets the source that the next located errors refer to.
	 */
	void startSource(char[] text, String name);
}
