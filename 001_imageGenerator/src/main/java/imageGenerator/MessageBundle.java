package imageGenerator;

/**
 * Messages shared by the products; a product's table keeps these 8 first
 * slots and adds its own.
 */
public abstract class MessageBundle {

	protected static String[] getBaseMessages() {
		return new String[] {
		/* 00 */ "Internal error.",
		/* 01 */ "Nothing to do: give a list file, a list pattern set or a list extension.",
		/* 02 */ "File not found: '\\0'.",
		/* 03 */ "Cannot read file '\\0'.",
		/* 04 */ "The list file is empty.",
		/* 05 */ "Cannot write file '\\0'.",
		/* 06 */ "Invalid path.",
		/* 07 */ "Unexpected error (run with -sanityCheck to see it).", };
	}
}
