/*
 * Builds the generator's message table by copying the first 8 base messages and adding its own
 * texts at indexes 6 and 8 to 17.
 */
package imageGenerator;

/**
 * Generator error messages.
 */
public final class ErrorMessages extends MessageBundle
{
	protected static String[] getMessages()
	{
		String[] base = MessageBundle.getBaseMessages();
		
		// keep the 8 first base messages and add the specific ones
		String[] m = new String[23];
		// Throws if the base table has fewer than 8 entries; index 6 is then replaced and indexes
		// 18 to 22 stay null. Entries 10 and 11 start with the text of entry 8, so it must be set
		// first.
		System.arraycopy(base, 0, m, 0, 8);
			
		/* 06 */ m[6] = "Invalid image path";
		/* 08 */ m[8] = "No available screen. Please check ImageGenerator classpath and/or previous warning(s).";
		/* 09 */ m[9] = "Class '\\0' is invalid, cannot add this generator extension.";
		/* 10 */ m[10] = m[8] + " The implementation class must implement an interface among this list: '\\1'.";
		/* 11 */ m[11] = m[8] + " The implementation class must implement this interface: '\\1'.";
		/* 12 */ m[12] = "Specified endianness is invalid: '\\0'. Valid values are 'big' and 'little'.";
		/* 13 */ m[13] = "Specified bpp is invalid: '\\0'. Valid values are 0 (custom display), 1, 2, 3, 4, 8, 16, 24 and 32.";
		/* 14 */ m[14] = "Specified layout is invalid: '\\0'. Valid values are 'xy' and 'yx'.";
		/* 15 */ m[15] = "Invalid image format.";
		/* 16 */ m[16] = "This screen does not support the specified format.";
		/* 17 */ m[17] = "This attribute is useless for the specified format.";
		
		return m;
	}
}
