package imageGenerator;

import java.util.Arrays;

/**
 * The errors that a test expects, checked by {@link ErrorExpectationChecker}.
 */
public class ErrorCategory {

	/** Index of the last expected error, -1 when none is expected. */
	public int count = -1;

	private ErrorExpectationChecker[] expected = new ErrorExpectationChecker[0];

	/**
	 * Adds an expected error.
	 */
	public void add(ErrorExpectationChecker error) {
		expected = Arrays.copyOf(expected, ++count + 1);
		expected[count] = error;
	}

	/**
	 * Copies the expected errors into the given array.
	 */
	public void register(ErrorExpectationChecker[] expectedErrors) {
		System.arraycopy(expected, 0, expectedErrors, 0, count + 1);
	}
}
