package ej.mwt;

/**
 * The error messages of the widget library, named by number with {@code ej.error.Message.at}: 1
 * the widget is already in a panel or a composite.
 */
public class MWTErrorMessages {

	@Override
	public String toString() {
		return "MWT";
	}
}
