package imageGenerator;

/**
 * A reported error or warning, with its text and the offset it was found at.
 * Unchecked, so that option parsing may throw it.
 */
public class ErrorRecord extends RuntimeException {

	/** 0 for an error, 1 for a warning. */
	public int kind;

	/** Offset in the source, -1 for none. */
	public int start = -1;

	public ErrorRecord() {
	}

	public ErrorRecord(String text, int kind, int start) {
		super(text);
		this.kind = kind;
		this.start = start;
	}

	public String getCategory() {
		return kind == 0 ? "ERROR" : "WARNING";
	}
}
