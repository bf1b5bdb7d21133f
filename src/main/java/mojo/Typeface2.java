/*
 * Abstract base for fonts whose subclasses supply metrics, multi-line layout and drawing runs.
 * wrap is built only on measure(String, int, int). It splits the text at its existing line breaks
 * and hands each piece to wrapLine. wrapLine turns chosen spaces into line breaks while appending
 * into one shared StringBuilder. lineEnd is a scan helper for subclasses that lay out char arrays
 * one line at a time.
 */
package mojo;

/**
 * A font as the game uses it: measuring, line layout and wrapping, and text runs to draw
 * (createBatch). Fonts are pack resources; FontTable.get(n) gives the font at index n.
 */
public abstract class Typeface2 extends Resource
{
	/**
	 * The advance of a space, in pixels.
	 */
	protected int spaceWidth;
	/**
	 * Shared result of layout.
	 */
	protected final IntRect bounds = new IntRect();

	/**
	 * The height of one line of text.
	 */
	public abstract int getHeight();

	/**
	 * The width of one line of text, in pixels.
	 */
	public abstract int measure(char[] value, int offset, int count);

	public abstract int measure(String text);

	/**
	 * wrapLine relies on this form: the last argument is a count of chars from offset, not an end
	 * index.
	 */
	public abstract int measure(String text, int offset, int count);

	/**
	 * The size of a text of several lines: right is its width and bottom its height.
	 */
	public abstract IntRect layout(char[] value, int offset, int length);

	/**
	 * Gives a fresh run object for drawing text in this font.
	 */
	public abstract TextRun createBatch();

	/**
	 * Breaks the text into lines no wider than width by turning spaces into line breaks; breaks
	 * already in the text stay. A word wider than width gets a line of its own.
	 */
	public final String wrap(int width, String text)
	{
		// Spaces become line breaks one for one and nothing else is added, so the result is
		// exactly as long as text.
		StringBuilder result = new StringBuilder(text.length());
		int lineStart = 0;

		while (true)
		{
			int lineEnd = text.indexOf('\n', lineStart);

			if (lineEnd == -1)
			{
				lineEnd = text.length();
			}

			wrapLine(width, text, lineStart, lineEnd, result);

			// Checked after the piece is wrapped, so a final piece is still processed even when it
			// is empty after a trailing break; "a\n" comes back as "a\n".
			if (lineEnd == text.length())
			{
				break;
			}

			// Puts back the line break that was found, so existing breaks stay in the output.
			result.append('\n');
			lineStart = lineEnd + 1;
		}

		return result.toString();
	}

	private void wrapLine(int width, String text, int start, int end, StringBuilder result)
	{
		int lineStart = start;
		int lastSpace = -1;

		// Example, with width equal to the width of "aa bb" and text "aa bb cc": at i=2 there is
		// no earlier space, so lastSpace becomes 2. At i=5 "aa bb" fits, so lastSpace becomes 5.
		// The end check then finds "aa bb cc" too wide and breaks at 5.
		for (int i = start; i < end; i++)
		{
			if (text.charAt(i) != ' ')
			{
				continue;
			}

			// The words up to this space no longer fit: break at the space before them.
			if (lastSpace != -1 && measure(text, lineStart, i - lineStart) > width)
			{
				// The space at lastSpace is dropped and a line break takes its place; the next
				// line starts just after it.
				result.append(text, lineStart, lastSpace).append('\n');
				lineStart = lastSpace + 1;
			}

			lastSpace = i;
		}

		// After the loop at most one more break is made, at the last space of the current line;
		// lastSpace >= lineStart means such a space still lies in that line.
		if (lastSpace >= lineStart && measure(text, lineStart, end - lineStart) > width)
		{
			result.append(text, lineStart, lastSpace).append('\n');
			lineStart = lastSpace + 1;
		}

		// The rest of the line is appended without a break, even when it is a single word wider
		// than width.
		result.append(text, lineStart, end);
	}

	/**
	 * The index of the first line break from start on, or limit when there is none before it.
	 */
	protected static int lineEnd(char[] value, int start, int limit)
	{
		// A linear scan; when start >= limit it returns limit at once.
		for (int i = start; i < limit; i++)
		{
			if (value[i] == '\n')
			{
				return i;
			}
		}

		return limit;
	}
}
