package selroTra.selroTra;

/**
 * Stand-in for the simulated VM's base class of native helper objects (a marker).
 */
public abstract class BaseObject {
}
