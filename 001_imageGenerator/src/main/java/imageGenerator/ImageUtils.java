package imageGenerator;

import java.io.File;
import java.util.ArrayList;

/**
 * Miscellaneous class containing utility methods to convert image data.
 * 
 *
 */
public class ImageUtils {

	private final ErrorListener reporter;

	/**
	 * Splits the String into ClassPathRoot instances.
	 * 
	 * @param classpath the classpath entries separated by "pathChar".
	 * @param pathChar the separator of the entries.
	 * @return the array of ClassPathRoot for this classpath.
	 */
	public static ClassPathRoot[] splitClassPath(String classpath, char pathChar) {

		// String.split treats pathChar as a regular expression. Empty segments, such as those from
		// "a::b", are dropped below.
		String[] parts = classpath.split(String.valueOf(pathChar));

		int count = 0;
		
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].length() != 0) {
				count++;
			}
		}

		if (count != parts.length) {
			String[] subs = new String[count];
			
			for (int i = -1, j = 0; j < parts.length; j++) {
				if (parts[j].length() != 0) {
					subs[++i] = parts[j];
				}
			}

			parts = subs;
		} 

		// Paths that do not exist are skipped silently. Existing paths ending in ".jar" become jar
		// roots, other directories become directory roots, and other files are ignored. Input
		// order is kept.
		ArrayList roots = new ArrayList();
		for (String elem : parts) {

			File f = new File(elem);
			if (f.exists()) {

				if (elem.endsWith(".jar")) {
					roots.add(new JarClassPathRoot(f));
				} else if ( f.isDirectory() ) {
					roots.add(new DirectoryClassPathRoot(f));
				}
			}

		}

		return (ClassPathRoot[]) roots.toArray(new ClassPathRoot[roots.size()]);

	}
	
	/**
	 * Writes an integer in array of bytes.
	 * 
	 * @param data
	 *            the destination array of bytes.
	 * @param value
	 *            the integer to cast to an array of bytes.
	 * @param offset
	 *            the offset in bytes where to write.
	 * @param flag
	 *            if the most significant byte must be first.
	 */
	public static void writeInt(byte[] data, int value, int offset, boolean flag) {

		// For example, 0x11223344 is written 11 22 33 44 when flag is true and 44 33 22 11
		// otherwise. The four bytes from offset are always overwritten.
		if (flag) { // most significant byte first
			data[offset] = (byte) (value >> 24);
			data[offset + 1] = (byte) (value >>> 16);
			data[offset + 2] = (byte) (value >>> 8);
			data[offset + 3] = (byte) (value);
		} else { // least significant byte first
			data[offset + 3] = (byte) (value >> 24);
			data[offset + 2] = (byte) (value >>> 16);
			data[offset + 1] = (byte) (value >>> 8);
			data[offset] = (byte) (value);

		}
	}
	
	/**
	 * Writes three bytes.
	 * 
	 * @param data the byte array where to write.
	 * @param value the integer 
	 * @param offset the first cell to write in the array.
	 * @param flag if the most significant byte is first.
	 */
	public static void writeMedium(byte[] data, int value, int offset, boolean flag) {
	
		// Only the low 24 bits are written, so any top byte such as alpha is dropped.
		if (flag) { // most significant byte first
			data[offset] = (byte) (value >>> 16);
			data[offset + 1] = (byte) (value >>> 8);
			data[offset + 2] = (byte) value;
		} else { // least significant byte first
			data[offset + 2] = (byte) (value >>> 16);
			data[offset + 1] = (byte) (value >>> 8);
			data[offset] = (byte) value;
		} 
	}
	
	/**
	 * Read the data in the byte array like an int in 16 bits. 
	 * 
	 * @param data the byte array where to read.
	 * @param start the first cell to read in the array.
	 * @param bigEndian if the most significant byte is first.
	 * @return the char converted from integer.
	 */
	public static char readChar(byte[] data, int start, boolean bigEndian) { 
		if (bigEndian) {
			// The masks stop sign extension of negative bytes, so bytes 0xFF and 0x01 read as
			// 0xFF01.
			return (char)((data[start] << 8 & 0xFF00) | (data[start + 1] & 0xFF));
		} else {
			return (char)((data[start + 1] << 8 & 0xFF00) | (data[start] & 0xFF));
		}
	}
	
	/**
	 * Write an integer value like a char in array of bytes.
	 * 
	 * @param data the byte array where to write.
	 * @param value the integer value to write in the array.
	 * @param start first cell to write.
	 * @param bigEndianFlag if the most significant byte is first.
	 */
	public static void writeChar(byte[] data, char value, int start, boolean bigEndianFlag) {
		if (bigEndianFlag) { // most significant byte first
			data[start] = (byte) (value >>> 8);
			data[start + 1] = (byte) value;
		} else { // least significant byte first
			data[start + 1] = (byte) (value >>> 8);
			data[start] = (byte) value;
		} 
	}
	
	/**
	 * True if all bits of the most significant byte of the value are set.
	 * 
	 * @param value the pixel data word.
	 * @return boolean
	 */
	public static boolean hasSignBits(int value) {
		
		// The arithmetic shift gives -1 only when the top byte is 0xFF, as in a fully opaque ARGB
		// color.
		if ((value >> 24) == -1) { // for two's complement format
			return true;
		}
		return false;
	}
	
	/**
	 * Apply mask to a byte.
	 * 
	 * @param byteVal the byte to modify.
	 * @param bitMask the bits to set or clear.
	 * @param value true to set the bits, false to clear them.
	 * @return byte
	 */
	public static byte applyBitMask(byte byteVal, int bitMask, boolean value) {
		byte result;
		if (value) {
			result = (byte) (byteVal | bitMask);
		} else {
			result = (byte) (byteVal & ~bitMask);
		}
		
		return result;
	}

	/**
	 * The local error reporter to converters..
	 * 
	 * @param reporter the ErrorListenert
	 */
	public ImageUtils(ErrorListener reporter) {
		this.reporter = reporter;
	}
	
	/**
	 * Returns an array of ImageEncoder for a group of parameters. 
	 * 
	 * @param array group of parameters.
	 * @param inserter instance checking the parameters, driver to the encoder.
	 * 
	 * @return image list.
	 */
	public ImageEncoder[] buildAll(ParsedEntry[] array, AbstractDecoder inserter) {
		
		ParsedEntry entry;
		int length = array.length;
		ImageEncoder[] list = new ImageEncoder[length];
		
		// Entries are built last to first but stored at their own index, so results keep input
		// order and a failed entry leaves null. startSource runs first so each entry's errors are
		// attributed to its own source.
		for (int i = length; --i >= 0;) {
			entry = array[i];
			SourceContent source = entry.getSource();
			
			reporter.startSource(source.data, source.name);
			list[i] = inserter.createDecoder(entry);
		}

		return list;
	}
	
	/**
	 * Search a specified integer value in table in data.
	 * 
	 * @param array array of integers data, order of increasing values.
	 * @param fromIndex not used; the search starts at index 0.
	 * @param toIndex the last index of the area to search.
	 * @param value the value to search.
	 * 
	 * @return the index of entry with correspondent value, else the index of
	 *         the greatest smaller entry, -2 if all entries are greater or -1
	 *         if all entries are smaller.
	 */
	public static int binarySearch(int[] array, int fromIndex, int toIndex, int value) {
		
		// toIndex is inclusive, fromIndex is ignored, and the array must be sorted ascending. With
		// [10, 20, 30] and toIndex 2: 25 returns 1, 20 returns 1, 5 returns -2 and 35 returns -1.
		toIndex++;
		int start = 0;
		int end = toIndex;
		
		int index = (start + end) / 2;
		int res = array[index];
		
		while (true) {
			
			if (res == value) {
				return index;
			} else if (res < value) {
				start = index + 1;
			} else {
				end = index;
			}
			
			if (start == end) {
				break;
			}
			
			index = (start + end) / 2;
			res = array[index];
		}
		
		// start 0 means every entry is greater than value; start past the range means every entry
		// is smaller.
		if (start == 0) {
			return -2;
		}
		
		if (start == toIndex) {
			return -1;
		}
		
		return start - 1;
	}
	
}
