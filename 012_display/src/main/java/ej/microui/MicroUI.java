package ej.microui;

/**
 * The UI runtime: it is started once, through the factory, which creates the displays and their
 * pumps; until it is stopped, images can be created and events run.
 */
public class MicroUI {

	/**
	 * The running instance, null before the first start.
	 */
	public static MicroUI MicroUI;

	/**
	 * When set, the offscreen pool prints what it adds and deletes.
	 */
	public static boolean showLog;

	/**
	 * Called with the errors that the event and display threads catch; null prints them.
	 */
	public static UncaughtExceptionHandler EXCEPTION_HANDLER;

	/**
	 * Whether the runtime runs: set by the factory's start, cleared by its stop.
	 */
	public volatile boolean isRunning;

	/**
	 * Starts the runtime if it was never started (on a board the VM starts it before the
	 * application; here its first user does).
	 */
	public static synchronized void start() {
		if (MicroUI == null) {
			MicroUI = new MicroUI();
			MicroUIFactory.getInstance().start(MicroUI);
		}
	}

	/**
	 * Stops the runtime: its pumps end and the threads that wait for them are woken.
	 */
	public static synchronized void stop() {
		if (MicroUI != null) {
			MicroUIFactory.getInstance().stop(MicroUI);
		}
	}

	/**
	 * Starts the runtime when it never ran.
	 * 
	 * @throws IllegalStateException
	 *             when it has been stopped
	 */
	public static void checkRunning() {
		start();
		if (!MicroUI.isRunning) {
			throw new IllegalStateException();
		}
	}

	/**
	 * Gives an error caught by the runtime to the uncaught exception handler, else prints it.
	 */
	public void errorLog(Throwable e) {
		UncaughtExceptionHandler handler = EXCEPTION_HANDLER;
		if (handler != null) {
			handler.uncaughtException(e);
		} else {
			e.printStackTrace();
		}
	}
}
