package ej.microui.err;

/**
 * The error messages of the UI library, named by number with {@code ej.error.Message.at}: 2 out of
 * memory for images, 3 out of memory, 6 path too long, 7 image creation failed.
 */
public class MicroUIErrorMessages {

	@Override
	public String toString() {
		return "MicroUI";
	}
}
