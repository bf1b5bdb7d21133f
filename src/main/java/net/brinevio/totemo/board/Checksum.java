/*
 * Computes CRC-32 with one CRC32 object that is reset on every call, so each result covers only
 * the given range. Calls share that object, so one instance serves one caller at a time.
 */
package net.brinevio.totemo.board;

import java.util.zip.CRC32;

/**
 * CRC-32 of a byte range, as SaveFile stores it in its record header and AnalyticsTracker uses for
 * the visitor hash.
 */
public final class Checksum
{
	private final CRC32 crc = new CRC32();

	public final int compute(byte[] bytes, int offset, int length)
	{
		crc.reset();
		crc.update(bytes, offset, length);
		// The unsigned 32-bit value is cast to int, so results above 0x7FFFFFFF come out negative.
		return (int)crc.getValue();
	}
}
