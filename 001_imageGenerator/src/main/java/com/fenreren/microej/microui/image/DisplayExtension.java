package com.fenreren.microej.microui.image;

/**
 * Marker of the display descriptions the image generator accepts: a
 * {@link GenericDisplayExtension}, a {@link CustomDisplayExtension} or the
 * generator's own bit depth.
 */
public interface DisplayExtension {
}
