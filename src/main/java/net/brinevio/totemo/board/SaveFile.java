/*
 * Writes and reads a checksummed save record through one 1024-byte SaveBuffer. Call getBuffer,
 * write after the version byte, then call save, which takes the buffer position as the length and
 * fills the 8-byte header. load checks that header and sets status to -1 with no file, 0 once a
 * file is found, or the stored version byte when the checks pass.
 */
package net.brinevio.totemo.board;

import mojo.Platform;

public final class SaveFile
{
	private Checksum checksum = new Checksum();
	private SaveBuffer buffer = new SaveBuffer(1024);
	private byte[] data;
	public int status;
	
	public SaveFile(int index)
	{	
		data = buffer.getBytes();
	}
	
	public final SaveBuffer getBuffer()
	{
		// load points the buffer at file bytes, so it is rebound to data before writing.
		buffer.setBytes(data, 0, data.length);
		buffer.setPosition(8);
		buffer.writeByte(2);
		return buffer;
	}
	
	public final void save(int id)
	{
		int len = buffer.getPosition();
		int hash = checksum.compute(data, 8, len - 8);
		// Header: magic, length, then the checksum of everything after byte 8
		buffer.rewind();
		buffer.writeShort(64206);
		buffer.writeShort(len);
		buffer.writeInt(hash);
		Platform.saveFile(id, data, 0, data.length);		
	}
	
	public final SaveBuffer load(int id)
	{
		status = -1;
		byte[] fileData = Platform.loadFile(id);
		SaveBuffer result = null;
		if (fileData == null)
			return result;
		status = 0;
		if (id == 0)
		{
			boolean hasLevels = fileData.length >= 2;
			if (hasLevels)
			{
				buffer.setBytes(fileData, 0, fileData.length);
				hasLevels = buffer.readShort() == 1;
			}
			if (hasLevels)
				return buffer;
		}
		
		if (fileData.length < 8)
			return result;
		buffer.setBytes(fileData, 0, fileData.length);
		// Masked because 64206 is beyond the signed short range, so readShort alone gives a
		// negative value.
		int magic = buffer.readShort() & 0xFFFF;
		if (magic != 64206)
			return result;
		int len = buffer.readShort() & 0xFFFF;
		if (fileData.length < len)
			return result;
		int expectedHash = checksum.compute(fileData, 8, len - 8);
		if (expectedHash != buffer.readInt())
			return result;
		status = buffer.readByte() & 0xFF;
		return buffer;
	}

}
