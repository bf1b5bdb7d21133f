/*
 * A thin, non-clickable line for lists. It measures 2 pixels high and is drawn centred in whatever
 * height it is given.
 */
package net.brinevio.totemo.board;

import mojo.IntRect;

/**
 * A line between list rows: 2 pixels high, as wide as its row, in its colour.
 */
public class Divider extends Button
{
	private static final int THICKNESS = 2;

	public Divider()
	{
		setClickable(false);
		// -1 is opaque white.
		color = -1;
	}

	@Override
	public void measure(IntRect out, int w, int h)
	{
		out.right = 0;
		out.bottom = THICKNESS;
	}

	@Override
	public void paint()
	{
		// Centred: in a row 10 pixels high, the line is drawn from y + 4.
		fill(color, x, y + (height - THICKNESS) / 2, width, THICKNESS);
	}
}
