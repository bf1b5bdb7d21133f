/*
 * Keeps text in a public char array with a separate length, growing the array on demand so
 * repeated appends reuse one buffer.
 */
package mojo;

/**
 * Growable char buffer for building text without garbage: chars holds the text and length the
 * number in use. Each append returns this buffer, so calls chain.
 */
public final class CharSet
{
	/**
	 * Public, so callers may read chars[0] to chars[length - 1] directly; slots past length are
	 * garbage.
	 */
	public char[] chars;
	public int length;

	public CharSet()
	{
		this(16);
	}

	public CharSet(int capacity)
	{
		chars = new char[capacity];
	}

	private void ensure(int capacity)
	{
		if (capacity > chars.length)
		{
			// Grows to at least double: a full 16-char buffer that needs 17 becomes 32.
			char[] grown = new char[Math.max(capacity, chars.length * 2)];
			// Only the used chars are copied.
			System.arraycopy(chars, 0, grown, 0, length);
			chars = grown;
		}
	}

	/**
	 * A null text is appended as "null", as StringBuilder does.
	 */
	public final CharSet append(String text)
	{
		if (text == null)
			text = "null";

		return append(text, 0, text.length());
	}

	/**
	 * Appends the characters of text from start up to, not including, end.
	 */
	public final CharSet append(String text, int start, int end)
	{
		// Bad start or end values make getChars throw before length changes.
		ensure(length + end - start);
		text.getChars(start, end, chars, length);
		length += end - start;
		return this;
	}

	public final CharSet append(char c)
	{
		ensure(length + 1);
		chars[length++] = c;
		return this;
	}

	/**
	 * The same as append(char).
	 */
	public final CharSet appendChar(char c)
	{
		return append(c);
	}

	public final void clear()
	{
		// Keeps the array, so the buffer is reused at its current size.
		length = 0;
	}

	/**
	 * Cuts the text back to the given length, or pads it with '\0' up to it.
	 */
	public final void setLength(int newLength)
	{
		// When shrinking, ensure does nothing and the loop runs zero times, so the length simply
		// drops.
		ensure(newLength);

		// Example: length 3 set to 5 zeroes chars[3] and chars[4].
		for (int i = length; i < newLength; i++)
			chars[i] = 0;

		length = newLength;
	}

	public final int length()
	{
		return length;
	}

	@Override
	public final String toString()
	{
		return new String(chars, 0, length);
	}
}
