package imageGenerator;

/**
 * Reporter of the image generator: its messages are the generator's own.
 */
public class MicroUIErrorReporter extends ErrorReporter {

	@Override
	protected String[] getMessages() {
		return ErrorMessages.getMessages();
	}
}
