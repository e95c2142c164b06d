package selroTra.selroTra;

/**
 * Stand-in for the simulated VM's base interface of native helper objects (a marker).
 */
public interface BaseInterface {
}
