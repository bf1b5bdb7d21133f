/*
 * Reads big-endian values from a byte array between position and limit. Each read checks first
 * that enough bytes remain, so a short buffer throws IndexOutOfBoundsException without moving the
 * position. A subclass may release its source in close.
 */
package mojo;

/**
 * Big-endian reader over a byte array, the format of the data pack and of the save records.
 * Strings are an unsigned short byte count and UTF-8; texts and byte blocks an int count. A
 * reference is a short resource id, resolved through Resource.get.
 */
public class DataReader
{
	protected byte[] data;
	protected int position;
	/**
	 * Exclusive end: offset plus length.
	 */
	protected int limit;

	public DataReader()
	{
		this(new byte[0], 0, 0);
	}

	public DataReader(byte[] bytes, int offset, int length)
	{
		setBytes(bytes, offset, length);
	}

	public final void setBytes(byte[] bytes, int offset, int length)
	{
		data = bytes;
		position = offset;
		limit = offset + length;
	}

	public final byte[] getBytes()
	{
		return data;
	}

	public final int getPosition()
	{
		return position;
	}

	public final void setPosition(int position)
	{
		this.position = position;
	}

	public final void rewind()
	{
		// Goes back to index 0, not to the offset given to setBytes.
		position = 0;
	}

	public final int available()
	{
		return limit - position;
	}

	public final void skip(int count)
	{
		// Not checked against limit; the next read throws if position has passed it.
		position += count;
	}

	public void close()
	{
	}

	private void need(int count)
	{
		if (position + count > limit)
			throw new IndexOutOfBoundsException("read past end: " + (position + count) + " > " + limit);
	}

	public final int readByte()
	{
		need(1);
		// Sign-extended, so it gives -128 to 127.
		return data[position++];
	}

	public final boolean readBoolean()
	{
		return readByte() != 0;
	}

	public final int readUnsignedByte()
	{
		return readByte() & 0xFF;
	}

	public final int readShort()
	{
		need(2);
		// The cast to short sign-extends: bytes 0xFF, 0xFE give -2.
		int value = (short)((data[position] & 0xFF) << 8 | data[position + 1] & 0xFF);
		position += 2;
		return value;
	}

	public final int readUnsignedShort()
	{
		// Masking gives 0 to 65535: -2 becomes 65534.
		return readShort() & 0xFFFF;
	}

	public final int readInt()
	{
		need(4);
		int value = (data[position] & 0xFF) << 24 | (data[position + 1] & 0xFF) << 16 | (data[position + 2] & 0xFF) << 8 | data[position + 3] & 0xFF;
		position += 4;
		return value;
	}

	public final long readLong()
	{
		long high = readInt();
		// The low word is masked so its sign bits do not fill the high half: high 1 and low -1
		// give 0x1FFFFFFFF.
		return high << 32 | readInt() & 0xFFFFFFFFL;
	}

	public final void readShorts(short[] array, int offset, int count)
	{
		for (int i = 0; i < count; i++)
			array[offset + i] = (short)readShort();
	}

	public final byte[] readBytes()
	{
		int length = readInt();
		need(length);
		byte[] bytes = new byte[length];
		System.arraycopy(data, position, bytes, 0, length);
		position += length;
		return bytes;
	}

	private String readUtf8(int length)
	{
		need(length);
		String s;

		try
		{
			s = new String(data, position, length, "UTF-8");
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			// Every Java runtime supports UTF-8, so this path is not expected to run.
			throw new Error(e);
		}

		position += length;
		return s;
	}

	public final String readString()
	{
		return readUtf8(readUnsignedShort());
	}

	public final String readText()
	{
		return readUtf8(readInt());
	}

	/**
	 * The format version byte that leads a versioned record.
	 */
	public final int readVersion()
	{
		return readUnsignedByte();
	}

	public final Resource readRef()
	{
		// The id is read as a signed short.
		return Resource.get(readShort());
	}
}
