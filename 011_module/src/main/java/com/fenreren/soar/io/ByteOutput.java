package com.fenreren.soar.io;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A growing byte buffer written in one byte order.
 */
public class ByteOutput
{
	private ByteBuffer bytes;

	public ByteOutput(ByteOrder order)
	{
		bytes = ByteBuffer.allocate(1024).order(order);
	}

	/** Makes room for n more bytes. */
	private ByteBuffer room(int n)
	{
		if (bytes.remaining() < n)
		{
			ByteBuffer larger = ByteBuffer.allocate(Math.max(2 * bytes.capacity(), bytes.position() + n))
					.order(bytes.order());
			larger.put(bytes.array(), 0, bytes.position());
			bytes = larger;
		}
		return bytes;
	}

	public void write(int value)
	{
		room(4).putInt(value);
	}

	public void write(byte value)
	{
		room(1).put(value);
	}

	public void write(long value)
	{
		room(8).putLong(value);
	}

	public void write(byte[] value)
	{
		room(value.length).put(value);
	}

	/** Writes each char as one byte, its low 8 bits. */
	public void write(char[] value)
	{
		room(value.length);
		for (char c : value)
		{
			bytes.put((byte)c);
		}
	}

	public void writeShort(int value)
	{
		room(2).putShort((short)value);
	}

	public int size()
	{
		return bytes.position();
	}

	/** The backing array; its first size() bytes are written. */
	public byte[] buffer()
	{
		return bytes.array();
	}
}
