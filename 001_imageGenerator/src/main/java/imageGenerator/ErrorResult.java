package imageGenerator;

/**
 * An error known by its code alone, such as -1 for a throwable that escaped
 * the product.
 */
public class ErrorResult extends ErrorRecord {

	private int code;

	public ErrorResult setCode(int code) {
		this.code = code;
		return this;
	}

	@Override
	public String getMessage() {
		String[] messages = MessageBundle.getBaseMessages();
		// codes outside the table, such as -1, are unexpected errors
		return messages[code >= 0 && code < 7 ? code : 7];
	}

	public String getText() {
		return getCategory() + ": " + getMessage();
	}
}
