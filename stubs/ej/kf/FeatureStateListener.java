package ej.kf;

/**
 * Stand-in for the VM's {@code ej.kf.FeatureStateListener}: told, in the kernel context, each
 * time a feature changes state.
 */
public interface FeatureStateListener {

	/**
	 * @param feature
	 *            the feature, already in its new state
	 * @param previousState
	 *            its state before
	 */
	void stateChanged(Feature feature, Feature.State previousState);
}
