package com.fenreren.display.image;

/**
 * Marker for the objects created by the component factories.
 */
public interface Handle {
}
