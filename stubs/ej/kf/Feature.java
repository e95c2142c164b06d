package ej.kf;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the VM's {@code ej.kf.Feature}: an application run by the kernel. Its code, one
 * class (with its nested classes) that is a {@link Runnable}, is loaded by a class loader of its
 * own, as a feature is a binary of its own: the objects of these classes are owned by the feature.
 * The host (the VM's part) installs, starts and stops it; each change of state is told to the
 * kernel's listeners.
 */
public class Feature extends Module {

	/**
	 * The states of a feature.
	 */
	public enum State {
		INSTALLED, STARTED, STOPPED, UNINSTALLED
	}

	private final String name;
	final Code code;
	private volatile State state = State.INSTALLED;

	/**
	 * Installs a feature whose code is the class main.
	 */
	public Feature(String main) {
		this.name = main;
		this.code = new Code(this, main);
	}

	/**
	 * @return the state of the feature
	 */
	public State getState() {
		return this.state;
	}

	/**
	 * Starts the feature: it runs its main class in its context, on the calling thread.
	 */
	public void start() throws ReflectiveOperationException {
		Runnable main = (Runnable) this.code.loadClass(this.name).getDeclaredConstructor().newInstance();
		setState(State.STARTED);
		Kernel.runUnderContext(this, main);
	}

	/**
	 * Stops the feature: code may no longer run in its context.
	 */
	public void stop() {
		setState(State.STOPPED);
	}

	private void setState(State newState) {
		State previous = this.state;
		this.state = newState;
		Kernel.stateChanged(this, previous);
	}

	/**
	 * Loads the feature's main class and its nested classes itself, the other classes through the
	 * kernel's class path.
	 */
	static final class Code extends ClassLoader {

		final Feature feature;
		private final String main;

		Code(Feature feature, String main) {
			super(Feature.class.getClassLoader());
			this.feature = feature;
			this.main = main;
		}

		@Override
		protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
			if (!className.equals(this.main) && !className.startsWith(this.main + '$')) {
				return super.loadClass(className, resolve);
			}
			synchronized (getClassLoadingLock(className)) {
				Class<?> c = findLoadedClass(className);
				if (c == null) {
					try (InputStream in = getParent().getResourceAsStream(className.replace('.', '/') + ".class")) {
						if (in == null) {
							throw new ClassNotFoundException(className);
						}
						byte[] bytes = in.readAllBytes();
						c = defineClass(className, bytes, 0, bytes.length);
					} catch (IOException e) {
						throw new ClassNotFoundException(className, e);
					}
				}
				return c;
			}
		}
	}

	@Override
	public String toString() {
		return "Feature " + this.name;
	}
}
