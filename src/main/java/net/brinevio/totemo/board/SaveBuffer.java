/*
 * Writes numbers and strings big-endian into a byte array that doubles when full, so a DataReader
 * over the same array reads them back. Every write first calls ensure, which grows data and raises
 * limit.
 */
package net.brinevio.totemo.board;

import mojo.DataReader;

/**
 * Growable byte buffer for the save records: the DataReader reads and the write methods write the
 * same big-endian format.
 */
public final class SaveBuffer extends DataReader
{
	public SaveBuffer(int capacity)
	{
		super(new byte[capacity], 0, capacity);
	}

	private void ensure(int count)
	{
		// Writing 4 bytes at position 6 of an 8-byte array needs 10 bytes, so data becomes max(16,
		// 10) = 16 bytes long. limit only grows, up to the furthest byte written.
		if (position + count > data.length)
		{
			byte[] bytes = new byte[Math.max(data.length * 2, position + count)];
			System.arraycopy(data, 0, bytes, 0, data.length);
			data = bytes;
		}

		limit = Math.max(limit, Math.min(data.length, position + count));
	}

	public final void writeByte(int value)
	{
		ensure(1);
		data[position++] = (byte)value;
	}

	public final void writeBoolean(boolean value)
	{
		writeByte(value ? 1 : 0);
	}

	public final void writeShort(int value)
	{
		ensure(2);
		data[position++] = (byte)(value >> 8);
		data[position++] = (byte)value;
	}

	public final void writeInt(int value)
	{
		ensure(4);
		data[position++] = (byte)(value >> 24);
		data[position++] = (byte)(value >> 16);
		data[position++] = (byte)(value >> 8);
		data[position++] = (byte)value;
	}

	public final void writeLong(long value)
	{
		writeInt((int)(value >> 32));
		writeInt((int)value);
	}

	public final void writeBytes(byte[] bytes, int offset, int length)
	{
		ensure(length);
		System.arraycopy(bytes, offset, data, position, length);
		position += length;
	}

	public final void writeString(String value)
	{
		byte[] bytes;

		try
		{
			// Every Java platform supports UTF-8, so the catch below does not run in practice.
			bytes = value.getBytes("UTF-8");
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			throw new Error(e);
		}

		// A 2-byte length comes first; it counts the bytes of the UTF-8 form, not the characters.
		writeShort(bytes.length);
		writeBytes(bytes, 0, bytes.length);
	}
}
