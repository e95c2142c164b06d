/*
 * Permission that Image creation methods check through the security manager; it has no name or
 * actions, and equality is object identity.
 */
package ej.microui.display;

import java.security.Permission;

/**
 * The Image Permission.
 */
public class ImagePermission extends Permission {

	/**
	 * Build the permission.
	 */
	public ImagePermission() {
		super(null);
	}

	@Override
	public boolean equals(Object obj) {
		return (obj == this);
	}

	@Override
	public String getActions() {
		return null;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(this);
	}

	@Override
	public boolean implies(Permission permission) {
		// An instance implies only itself, never another ImagePermission.
		return equals(permission);
	}
}
