package com.fenreren.soar.core;

import com.common.util.CharTable;
import com.fenreren.soar.generator.metrics.TypeTable;
import com.fenreren.soar.model.ClassSpace;
import com.fenreren.soar.tools.JavaProperty;

import java.io.File;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * One run of the linker: the module it writes, its class spaces, properties and settings.
 */
public class LinkSession
{
	public static final Options options = new Options();

	public final File moduleFile;
	public ClassSpace[] spaces = new ClassSpace[0];
	public ClassSpace mainSpace;
	public final Reporter reporter = new Reporter();
	public final Symbols symbols = new Symbols();
	/** Bytes added to the header; none when null. */
	public byte[] headerBytes;

	private final ByteOrder byteOrder;
	private final TypeTable typeMetrics;
	private final int firstSlot;
	private final int lastSlot;
	private final long timestamp = System.currentTimeMillis();
	private final List<JavaProperty> properties = new ArrayList<>();

	/**
	 * @param firstSlot
	 * @param lastSlot
	 *                the slots whose start and end indexes a method record holds.
	 */
	public LinkSession(File moduleFile, ByteOrder byteOrder, TypeTable typeMetrics, int firstSlot,
			int lastSlot)
	{
		this.moduleFile = moduleFile;
		this.byteOrder = byteOrder;
		this.typeMetrics = typeMetrics;
		this.firstSlot = firstSlot;
		this.lastSlot = lastSlot;
	}

	public ByteOrder byteOrder()
	{
		return byteOrder;
	}

	public boolean isBigEndian()
	{
		return byteOrder == ByteOrder.BIG_ENDIAN;
	}

	public long timestamp()
	{
		return timestamp;
	}

	/** The properties stored in the image; add to this list. */
	public List<JavaProperty> properties()
	{
		return properties;
	}

	public byte[] extraHeaderBytes()
	{
		return headerBytes;
	}

	public int firstSlot()
	{
		return firstSlot;
	}

	public int lastSlot()
	{
		return lastSlot;
	}

	public TypeTable typeMetrics()
	{
		return typeMetrics;
	}

	/** Option bits of the linker; bit 64 reports methods without a handler table. */
	public static class Options
	{
		public int bits;

		public boolean isEnabled(int bit)
		{
			return (bits & bit) != 0;
		}
	}

	/** Tells the user of faults that do not stop the link. */
	public static class Reporter
	{
		public void report(Object fault)
		{
			System.err.println(fault instanceof Throwable ? ((Throwable)fault).getMessage() : fault);
		}
	}

	/** The session's names. */
	public static class Symbols
	{
		public final CharTable charTable = new CharTable();
	}
}
