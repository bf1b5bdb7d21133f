/*
 * Overrides both BoxLayout passes with equal slots. layout ignores weights and gives every child
 * the same length. measure asks for the largest child's length times the count, plus the gaps.
 */
package net.brinevio.totemo.board;

import mojo.IntRect;

/**
 * Splits the area into equal slots along a row (axis 1) or column (axis 2), gap pixels apart;
 * each child places itself in its slot by its style. DEFAULT is a column without gaps, as the
 * main menu's buttons use.
 */
public class EvenLayout extends BoxLayout
{
	public static final EvenLayout DEFAULT = new EvenLayout(0, 2);

	public EvenLayout(int gap, int axis)
	{
		super(gap, axis);
	}

	@Override
	public void layout(Group group, int x, int y, int w, int h)
	{
		int count = group.count();

		if (count == 0)
			return;

		boolean row = axis == 1;
		// Integer division can leave up to count - 1 pixels at the end. Width 100, gap 10 and
		// three children give slots of 26 at positions 0, 36 and 72.
		int slot = ((row ? w : h) - gap * (count - 1)) / count;

		for (int i = 0; i < count; i++)
		{
			int position = i * (slot + gap);

			// exactAxis is 0, so each child sizes itself by its style within the slot instead of
			// filling it.
			if (row)
				group.getChild(i).place(x + position, y, slot, h, 0);
			else
				group.getChild(i).place(x, y + position, w, slot, 0);
		}
	}

	@Override
	public void measure(Group group, IntRect out, int w, int h)
	{
		int count = group.count();
		boolean row = axis == 1;
		int length = 0;
		int across = 0;
		IntRect size = new IntRect();

		for (int i = 0; i < count; i++)
		{
			measureChild(group.getChild(i), size, w, h);
			length = Math.max(length, row ? size.right : size.bottom);
			across = Math.max(across, row ? size.bottom : size.right);
		}

		// Every slot is as long as the largest child, so all the children fit.
		length = length * count + (count > 1 ? gap * (count - 1) : 0);
		out.right = row ? length : across;
		out.bottom = row ? across : length;
	}
}
