package ej.kf;

/**
 * Stand-in for the VM's {@code ej.kf.DeadFeatureException}: thrown when code is to run in the
 * context of a feature that is stopped.
 */
public class DeadFeatureException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
