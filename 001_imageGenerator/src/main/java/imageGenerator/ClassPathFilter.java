package imageGenerator;

/**
 * Selects files of a class-path root by their path in the root, '/'
 * separated.
 */
public interface ClassPathFilter extends PathFilter {
}
