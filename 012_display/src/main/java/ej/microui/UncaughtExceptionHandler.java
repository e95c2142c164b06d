package ej.microui;

/**
 * Receives the errors that the UI runtime's threads catch (see {@link MicroUI#errorLog(Throwable)}).
 */
public interface UncaughtExceptionHandler {

	/**
	 * @param e
	 *            the caught error
	 */
	void uncaughtException(Throwable e);
}
