/*
 * Parses the depth text once; non-numeric text or any value outside 2 to 6 falls back to 2, so "8"
 * and "abc" both give 2.
 */
package imageGenerator;

import com.fenreren.microej.microui.image.DisplayExtension;

/**
 * Display extension holding a bit depth between 2 and 6 (2 by default).
 */
public final class BitDepth implements DisplayExtension {

	private final int bitDepth;

	public BitDepth(String data) {
		int rightDepth;
		try {
			int depth = Integer.parseInt(data);
			switch (depth) {
			case 0x2:
			case 0x3:
			case 0x4:
			case 0x5:
			case 0x6:
				rightDepth = depth;
				break;
			default:
				rightDepth = 0x2;
				break;
			}
		} catch (NumberFormatException e) {
			rightDepth = 0x2;
		}
		bitDepth = rightDepth;
	}

	public final int getBitDepth() {
		return bitDepth;
	}

}
