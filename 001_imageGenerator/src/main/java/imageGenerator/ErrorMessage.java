package imageGenerator;

/**
 * An error, or a warning when built with true.
 */
public class ErrorMessage extends ErrorConfig {

	public ErrorMessage() {
		this(false);
	}

	public ErrorMessage(boolean warning) {
		super(warning);
	}

	/**
	 * Makes this the error of a file that cannot be written.
	 */
	public ErrorMessage withPath(String path) {
		code = 5;
		args = new String[] { path };
		return this;
	}
}
