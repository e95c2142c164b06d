package imageGenerator;

/**
 * An error located on one field of a list entry.
 */
public class ParameterErrorConfig extends ErrorMessage {

	public ParameterErrorConfig(int start, boolean warning, char[] source, String name) {
		super(warning);
		this.start = start;
		this.source = source;
		this.name = name;
	}
}
