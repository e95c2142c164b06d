package imageGenerator;

/**
 * An error or warning to report: the index of its message, the values put in
 * place of \0, \1... in that message, and where it was found.
 */
public class ErrorConfig {

	/** Index of the message in the reporter's table. */
	public int code;

	public String[] args;

	public final boolean warning;

	/** Offset of the first character of the location in source, -1 for none. */
	public int start = -1;

	public char[] source;

	public String name;

	public ErrorConfig(boolean warning) {
		this.warning = warning;
	}

	public ErrorConfig fileNotFound(String file) {
		code = 2;
		args = new String[] { file };
		return this;
	}

	public ErrorConfig ioError(String file) {
		code = 3;
		args = new String[] { file };
		return this;
	}
}
