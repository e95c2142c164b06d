package selroTra.selroTra;

/**
 * Stand-in for the simulated VM's pixel cursor type: the opaque handle a display driver returns
 * from its prepare*Access calls.
 */
public interface RasterBuffer {
}
