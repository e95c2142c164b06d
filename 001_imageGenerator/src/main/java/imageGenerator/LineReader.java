package imageGenerator;

/**
 * Utility class which provides a textual line stream. 
 *
 * 
 */
public final class LineReader {

	/**
	 * The text associated with line reader. 
	 */
	private final char[] chars;
	
	/**
	 * Start the line
	 */
	private int lineStart;
	
	/**
	 * The end of line
	 */
	private int lineEnd;

	/**
	 * Position to start read of next line  
	 */
	private int nextPos;

	public LineReader(char[] chars) {
		this.chars = chars;
		this.nextPos = 0;
		this.lineEnd = 0;
		this.lineStart = 0;
	}

	/**
	 * @return returns the next line or null if the end of stream is reached 
	 */
	public final String nextLine() {

		int terminatorLen = 1;
		int start = nextPos;
		int textLen = chars.length;

		// Recognizes "\n", "\r\n" and a lone "\r", and never includes the terminator in the line.
		// For "a\r\nb" the calls return "a" (terminator 2), "b" (terminator 0), then null.
		for (int end = start; end < textLen; end++) {

			char terminatorChar = chars[end];

			if (terminatorChar == '\r') {
				if (end + 1 < textLen && chars[end + 1] == '\n') {
					terminatorLen = 2;
				} else {
					terminatorLen = 1;
				}
			} else if (terminatorChar != '\n') {
				continue;
			}

			this.lineStart = start;
			this.lineEnd = end;
			this.nextPos = end + terminatorLen;

			return new String(chars, lineStart, lineEnd - lineStart);
		}

		this.lineStart = start;
		this.lineEnd = textLen;
		this.nextPos = lineEnd;

		// A terminated line may be empty, but empty unterminated text at the end returns null.
		if (lineStart == lineEnd) {
			return null;
		}

		return new String(chars, lineStart, lineEnd - lineStart);
	}
	


	/**
	 * @return returns the length of terminator characters associated with the last line read.
	 *         0 if there is no more line
	 */
	public final int getTerminatorLength() {
		// Returns 0 when the last line had no terminator.
		return nextPos - lineEnd;
	}	
}
