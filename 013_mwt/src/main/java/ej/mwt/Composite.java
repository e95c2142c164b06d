package ej.mwt;

/**
 * A widget that holds other widgets: it is their parent, and a child repaints through it.
 */
public abstract class Composite extends Widget {
}
