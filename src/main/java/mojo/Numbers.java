/*
 * Writes decimal text without allocating a String; ints are widened to long so both widths share
 * one routine.
 */
package mojo;

/**
 * Decimal formatting of integers straight into a CharSet.
 */
public final class Numbers
{
	private Numbers()
	{
	}

	public static CharSet append(CharSet buffer, int value)
	{
		return append(buffer, (long)value);
	}

	/**
	 * Appends the decimal digits of value, with a leading '-' when it is negative.
	 */
	public static CharSet append(CharSet buffer, long value)
	{
		if (value < 0)
		{
			buffer.append('-');

			// Long.MIN_VALUE has no positive counterpart; its last digit is written separately.
			if (value == Long.MIN_VALUE)
			{
				append(buffer, -(value / 10));
				return buffer.append('8');
			}

			value = -value;
		}

		long divisor = 1;

		// divisor grows to the power of ten of the leading digit, 100 for 345, and the digits are
		// then taken from the top down; 0 stops at divisor 1 and prints "0".
		while (value / divisor >= 10)
			divisor *= 10;

		while (divisor > 0)
		{
			buffer.append((char)('0' + value / divisor % 10));
			divisor /= 10;
		}

		return buffer;
	}
}
