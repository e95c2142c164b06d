package com.fenreren.graphics.indirection;

import java.util.HashMap;
import java.util.Map;

import com.fenreren.graphics.BufferReference;
import com.fenreren.graphics.ImageBuffer;
import com.fenreren.graphics.StatusCodes;

import selroTra.selroTra.DataSource;
import selroTra.selroTra.Memory;

/**
 * Stand-in for the board support's loader of external resources, registered by the front panel's
 * start ({@code com.melrovo.driver.DisplayInitializer}). It serves a font whose header sets the
 * external-data flag from the font's own data: its header and tables (everything before the
 * bitmaps) are copied once into a buffer that keeps the font's sections until the font is removed,
 * and each range of glyph bitmaps is copied into a buffer of its own until it is closed. External
 * images are not served.
 */
public class ExternalLoader implements ExternalLoaderIndirection {

	/** The copy of each font's header and tables, by the font's address. */
	private final Map<Integer, Integer> copies = new HashMap<>();

	@Override
	public int readHeader(ImageBuffer image, DataSource source) {
		return StatusCodes.ERROR_MINUS_1;
	}

	@Override
	public int readData(ImageBuffer image, DataSource source) {
		return StatusCodes.ERROR_MINUS_1;
	}

	@Override
	public void removeData(DataSource source) {
		Integer copy = copies.remove(source.getAddress());
		if (copy != null) {
			Memory.getInstance().free(copy);
		}
	}

	/**
	 * Opens the font's tables, which start at the offset in its header at 20, or else the section
	 * that starts at the offset in its header at 18 (identifiers and descriptor).
	 */
	@Override
	public int openSection(BufferReference reference, DataSource source, int request, boolean tables) {
		Memory memory = Memory.getInstance();
		int font = source.getAddress();
		int length = readWord(font + 32);
		Integer copy = copies.get(font);
		if (copy == null) {
			copy = memory.allocate(length);
			memory.copy(font, copy, length);
			copies.put(font, copy);
		}
		int start = tables ? readWord(font + 20) : memory.readByte(font + 18) & 0xFF;
		reference.setBuffer(new DataSource(copy + start, copy + length, memory));
		return StatusCodes.STATUS_OK;
	}

	/** Opens size bytes of the font from offset (from the start of its header). */
	@Override
	public int openRange(BufferReference reference, DataSource source, int offset, int size) {
		Memory memory = Memory.getInstance();
		int buffer = memory.allocate(size);
		memory.copy(source.getAddress() + offset, buffer, size);
		reference.setBuffer(new DataSource(buffer, buffer + size, memory));
		return StatusCodes.STATUS_OK;
	}

	@Override
	public void closeSection(BufferReference reference) {
		Memory.getInstance().free(reference.getBuffer().getAddress());
	}

	/** The font's 32-bit value at address, in the byte order of {@code arch.endianness}. */
	private static int readWord(int address) {
		int value = Memory.getInstance().readInt(address);
		return "big".equals(System.getProperty("arch.endianness")) ? Integer.reverseBytes(value) : value;
	}
}
