package imageGenerator;

/**
 * Helper class to process text relying on line information. Derivate classes
 * should override the HandleLine to implement their specific behavior.
 *
 */
public class LineSplitter {
	
private char[] chars;
	
	public LineSplitter(char[] chars) {
		this.chars = chars;
	}
	
	/**
	 * Workhouse method. Split into lines and handle back slashes.
	 */
	public final void parseLines() {
		LineReader lineReader = new LineReader(chars);
		
		// offset and entryLen count raw, untrimmed characters, so handleLine receives spans into
		// the original text.
		int offset = 0;
		int entryLen = 0;
		StringBuffer sb = new StringBuffer();
		
		boolean multiline = false;
		int lastTerminatorLen = 0;
		
		for (String lineText; (lineText = lineReader.nextLine()) != null;) {
			
			int terminatorLen = lineReader.getTerminatorLength();
			lastTerminatorLen = terminatorLen;
			int len = lineText.length();
			
			String lineValue = lineText.trim();	
			int length = lineValue.length();

			if (!multiline) {
				// '#' lines are skipped only between entries; inside a continuation they are
				// appended.
				if (length == 0 || lineValue.charAt(0) == '#') {
					// line is empty or a comment line.
					offset += len + terminatorLen;
					continue;
				}
			}
			entryLen += len;			
			char lastChar = length > 0 ? lineValue.charAt(length - 1) : 0;
           
			// The backslash is dropped and the next line is appended directly, with no separator
			// and with its leading spaces trimmed.
			if (lastChar == '\\') { // split      		
                sb.append(lineValue.toCharArray(), 0, length - 1);                
				entryLen += terminatorLen;				
				multiline = true;
			} else{            
                sb.append(lineValue);				
				// end is exclusive: "a:b\n" at offset 0 gives handleLine("a:b", 0, 3), and the
				// next entry starts at 4.
				handleLine(sb.toString(),offset, offset + entryLen);			
				offset += entryLen + terminatorLen;				
				entryLen = 0;   
				sb = new StringBuffer();  
				multiline = false;
			}					
		}

		// A continuation still open at the end of the text is handled as a final entry.
		if(sb.length() > 0){
			handleLine(sb.toString(),offset, offset + entryLen - lastTerminatorLen);		
		}
	}
	
	/**
	 * To override main method.
	 * 
	 * @param line the current line 
	 * @param start the begin of line
	 * @param end the end of line
	 */
	protected void handleLine(String line, int start, int end) {
		//to be overridden...		
	}
}
