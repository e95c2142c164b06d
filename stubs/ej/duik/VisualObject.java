package ej.duik;

/**
 * Stand-in for the front-panel framework's widget base class (ej.duik): one element of a device.
 */
public class VisualObject {
}
