/*
 * Reads one length-prefixed block of bytes into data.
 */
package mojo;

/**
 * Raw bytes from the pack (type 8): the record is one byte block (int length, then the bytes).
 */
public final class DataBlock extends Resource
{
	public byte[] data;

	@Override
	public void read(DataReader reader)
	{
		data = reader.readBytes();
	}
}
