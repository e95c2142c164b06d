package imageGenerator;

import java.io.PrintStream;
import java.util.Arrays;

/**
 * Keeps the errors and warnings of a run, and prints them as
 * "name:line:column: ERROR: text".
 */
public class ErrorReporter implements ErrorListener {

	/** Number of records, errors and warnings. */
	public int errorCount;

	/** Index of the last record, -1 when there is none. */
	public int count = -1;

	/** The records and, at the same index, the source each one was found in. */
	public ErrorRecord[] records = new ErrorRecord[0];
	public char[][] sources = new char[0][];
	public String[] names = new String[0];

	/** Records already printed. */
	private int printed;

	private char[] source;
	private String name;

	protected String[] getMessages() {
		return MessageBundle.getBaseMessages();
	}

	public boolean hasErrors() {
		for (int i = 0; i <= count; i++) {
			if (records[i].kind == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Prints the records not printed yet.
	 * 
	 * @return true if an error was reported
	 */
	public boolean outputErrors() {
		for (; printed <= count; printed++) {
			report(System.out, records[printed], printed, sources[printed], names[printed]);
		}
		return hasErrors();
	}

	@Override
	public void report(ErrorConfig error) {
		String text = getMessages()[error.code];
		for (int i = 0; error.args != null && i < error.args.length; i++) {
			text = text.replace("\\" + i, error.args[i]);
		}
		report(error.source, error.name, new ErrorRecord(text, error.warning ? 1 : 0, error.start));
	}

	public void report(char[] source, String name, ErrorRecord record) {
		if (++count == records.length) {
			records = Arrays.copyOf(records, count * 2 + 8);
			sources = Arrays.copyOf(sources, count * 2 + 8);
			names = Arrays.copyOf(names, count * 2 + 8);
		}
		records[count] = record;
		sources[count] = source;
		names[count] = name;
		errorCount++;
	}

	public void report(PrintStream out, ErrorRecord record, int index, char[] source, String name) {
		String where = "";
		if (name != null) {
			where = name + ": ";
			if (source != null && record.start >= 0) {
				int line = 1, column = 1;
				for (int i = 0; i < record.start && i < source.length; i++, column++) {
					char c = source[i];
					if (c == '\n' || (c == '\r' && (i + 1 == source.length || source[i + 1] != '\n'))) {
						line++;
						column = 0;
					}
				}
				where = name + ":" + line + ":" + column + ": ";
			}
		}
		out.println(where + record.getCategory() + ": " + record.getMessage());
	}

	/**
	 * Registers a source being parsed: the next located errors refer to it.
	 */
	public void register(char[] text, String name) {
		startSource(text, name);
	}

	@Override
	public void startSource(char[] text, String name) {
		this.source = text;
		this.name = name;
	}

	@Override
	public ErrorConfig configAt(int start, int end, boolean warning) {
		return new ParameterErrorConfig(start, warning, source, name);
	}
}
