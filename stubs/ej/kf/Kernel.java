package ej.kf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Stand-in for the VM's {@code ej.kf.Kernel}: the one kernel of this JVM and the contexts its
 * threads run in.
 * <ul>
 * <li>Context: a thread runs in the kernel's context until {@link #runUnderContext} (or a feature's
 * start) runs code in a module's; {@link #enter()} puts the rest of the calling method in the
 * kernel's context (the stand-in looks at the thread's stack to see when that method has
 * returned).</li>
 * <li>Owner: the VM records the module an object is allocated in; a JVM cannot see allocations, so
 * here the owner of an object is the feature that loaded its class, else the module it was made in
 * as the value of a context-local static, else the kernel.</li>
 * <li>Context-local statics: the VM keeps some static fields once per module. The host declares
 * them ({@link #addContextLocal}); the fields hold the values of the module last entered by
 * {@link #runUnderContext} (one set of values at a time for the whole JVM; {@link #enter()} leaves
 * them in place) and a feature's values are made, with the kernel's in place, the first time code
 * runs in its context.</li>
 * </ul>
 */
public final class Kernel extends Module {

	private static final Kernel Instance = new Kernel();
	private static final List<FeatureStateListener> Listeners = new CopyOnWriteArrayList<>();
	private static final Map<Object, Module> Owners = Collections.synchronizedMap(new WeakHashMap<>());
	private static final List<Field> Locals = new ArrayList<>();
	private static final List<Supplier<?>> LocalInits = new ArrayList<>();
	private static Module Loaded = Instance;
	private static final StackWalker Walker = StackWalker.getInstance();
	private static final ThreadLocal<Context> Contexts = ThreadLocal.withInitial(Context::new);

	/**
	 * A thread's context, and the methods that entered the kernel's (depth from the stack's
	 * bottom, name).
	 */
	private static final class Context {
		Module module = Instance;
		List<Object[]> entered = new ArrayList<>();
	}

	private Kernel() {
	}

	/**
	 * @return the kernel
	 */
	public static Kernel getInstance() {
		return Instance;
	}

	/**
	 * @return whether the calling thread runs in the kernel's context
	 */
	public static boolean isInKernelMode() {
		return current() == Instance;
	}

	/**
	 * Runs the rest of the calling method in the kernel's context.
	 */
	public static void enter() {
		List<String> frames = frames();
		List<Object[]> entered = Contexts.get().entered;
		prune(entered, frames);
		// frames: this walk, enter, its caller
		entered.add(new Object[] { frames.size() - 3, frames.get(2) });
	}

	/**
	 * @return the module that owns o
	 */
	public static Module getOwner(Object o) {
		Module owner = Owners.get(o);
		if (owner != null) {
			return owner;
		}
		ClassLoader loader = o.getClass().getClassLoader();
		return (loader instanceof Feature.Code) ? ((Feature.Code) loader).feature : Instance;
	}

	/**
	 * Runs r in the context of module, on the calling thread.
	 * 
	 * @throws DeadFeatureException
	 *             when module is a stopped feature
	 */
	public static void runUnderContext(Module module, Runnable r) {
		if ((module instanceof Feature) && (((Feature) module).getState().compareTo(Feature.State.STOPPED) >= 0)) {
			throw new DeadFeatureException();
		}
		Context context = Contexts.get();
		// enter() leaves the statics as they are: those in place now are put back after
		Module before;
		synchronized (Locals) {
			before = Loaded;
		}
		Module savedModule = context.module;
		List<Object[]> savedEntered = context.entered;
		context.module = module;
		context.entered = new ArrayList<>();
		try {
			load(module);
			r.run();
		} finally {
			context.module = savedModule;
			context.entered = savedEntered;
			load(before);
		}
	}

	/**
	 * Adds a listener told of the features' changes of state.
	 */
	public static void addFeatureStateListener(FeatureStateListener listener) {
		Listeners.add(listener);
	}

	/**
	 * Host side: declares the static field name of c as context-local; in a feature it starts as
	 * the value init gives in the feature's context. To be called before any feature runs.
	 */
	public static void addContextLocal(Class<?> c, String name, Supplier<?> init) {
		try {
			Field field = c.getDeclaredField(name);
			field.setAccessible(true);
			synchronized (Locals) {
				Locals.add(field);
				LocalInits.add(init);
			}
		} catch (NoSuchFieldException e) {
			throw new IllegalArgumentException(name, e);
		}
	}

	/**
	 * Tells the listeners, in the kernel's context, that a feature changed state.
	 */
	static void stateChanged(Feature feature, Feature.State previous) {
		runUnderContext(Instance, () -> {
			for (FeatureStateListener listener : Listeners) {
				listener.stateChanged(feature, previous);
			}
		});
	}

	private static Module current() {
		Context context = Contexts.get();
		if (!context.entered.isEmpty() && prune(context.entered, frames())) {
			return Instance;
		}
		return context.module;
	}

	/**
	 * Drops the methods that entered the kernel's context and have returned since.
	 * 
	 * @return whether one has not returned
	 */
	private static boolean prune(List<Object[]> entered, List<String> frames) {
		for (int i = entered.size(); --i >= 0;) {
			Object[] enter = entered.get(i);
			int top = frames.size() - 1 - (Integer) enter[0];
			if (top >= 0 && frames.get(top).equals(enter[1])) {
				return true;
			}
			entered.remove(i);
		}
		return false;
	}

	private static List<String> frames() {
		return Walker.walk(s -> s.map(f -> f.getClassName() + '.' + f.getMethodName()).collect(Collectors.toList()));
	}

	/**
	 * Puts the values of module's context-local statics in their fields (those of the module there
	 * before are kept); a feature's first values are made in its context.
	 */
	private static void load(Module module) {
		synchronized (Locals) {
			if (module == Loaded) {
				return;
			}
			try {
				if (module.statics == null) {
					module.statics = new Object[Locals.size()];
					for (int i = 0; i < module.statics.length; i++) {
						Object value = LocalInits.get(i).get();
						module.statics[i] = value;
						own(value, module);
					}
				}
				Object[] saved = new Object[Locals.size()];
				for (int i = 0; i < saved.length; i++) {
					saved[i] = Locals.get(i).get(null);
					Locals.get(i).set(null, module.statics[i]);
				}
				Loaded.statics = saved;
				Loaded = module;
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static void own(Object value, Module owner) {
		if (value instanceof Object[]) {
			for (Object element : (Object[]) value) {
				if (element != null) {
					Owners.put(element, owner);
				}
			}
		}
		if (value != null) {
			Owners.put(value, owner);
		}
	}
}
