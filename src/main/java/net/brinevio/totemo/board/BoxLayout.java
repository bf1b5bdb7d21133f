/*
 * Sizes and positions children along one axis. layout measures the fixed children, sets aside only
 * the margins of the weighted ones, then shares the remaining length by weight. It calls place
 * with the axis, so each child fills its slot along the length. measure applies the same rules to
 * report the size the box wants. Both read each child's MenuStyle through weight.
 */
package net.brinevio.totemo.board;

import mojo.IntRect;

/**
 * A row (axis 1) or column (axis 2) with gap pixels between the children, starting at the left or
 * top. Each child gets its own length along the axis; children with a weight (width or height
 * mode 2, or fill alignment along the axis) share what is left. Across the axis each child places
 * itself by its style.
 */
public class BoxLayout extends Layout
{
	public final int gap;
	public final int axis;

	public BoxLayout(int gap, int axis)
	{
		this.gap = gap;
		this.axis = axis;
	}

	@Override
	public void layout(Group group, int x, int y, int w, int h)
	{
		int count = group.count();

		if (count == 0)
			return;

		boolean row = axis == 1;
		int length = row ? w : h;
		int across = row ? h : w;
		int[] sizes = new int[count];
		int[] weights = new int[count];
		// The gaps are counted up front: n children have n - 1 gaps.
		int used = gap * (count - 1);
		int totalWeight = 0;
		IntRect size = new IntRect();

		for (int i = 0; i < count; i++)
		{
			Button child = group.getChild(i);
			MenuStyle style = child.getStyle();
			int weight = weight(style, row);

			if (weight > 0)
			{
				weights[i] = weight;
				totalWeight += weight;
				sizes[i] = row ? style.marginLeft + style.marginRight : style.marginTop + style.marginBottom;
			} else
			{
				// Width and height are passed in the child's own orientation, so a column measures
				// a child with across as its width.
				measureChild(child, size, row ? length : across, row ? across : length);
				sizes[i] = row ? size.right : size.bottom;
			}

			used += sizes[i];
		}

		// Clamped at 0, so when the fixed children overflow, the weighted ones get only their
		// margins.
		int left = Math.max(0, length - used);
		int position = row ? x : y;

		for (int i = 0; i < count; i++)
		{
			int slot = sizes[i];

			if (weights[i] > 0)
				slot += left * weights[i] / totalWeight;

			if (row)
				group.getChild(i).place(position, y, slot, across, 1);
			else
				group.getChild(i).place(x, position, across, slot, 2);

			position += slot + gap;
		}
	}

	@Override
	public void measure(Group group, IntRect out, int w, int h)
	{
		int count = group.count();
		boolean row = axis == 1;
		int length = 0;
		int across = 0;
		boolean weighted = false;
		IntRect size = new IntRect();

		for (int i = 0; i < count; i++)
		{
			Button child = group.getChild(i);
			MenuStyle style = child.getStyle();
			measureChild(child, size, w, h);

			// As in layout, a weighted child counts its margins and takes only what is left.
			if (weight(style, row) > 0)
			{
				weighted = true;
				length += row ? style.marginLeft + style.marginRight : style.marginTop + style.marginBottom;
			} else
				length += row ? size.right : size.bottom;

			across = Math.max(across, row ? size.bottom : size.right);
		}

		if (count > 1)
			length += gap * (count - 1);

		// One weighted child makes the box want the whole length it was offered.
		if (weighted)
			length = Math.max(length, row ? w : h);

		out.right = row ? length : across;
		out.bottom = row ? across : length;
	}

	private static int weight(MenuStyle style, boolean row)
	{
		if (style == null)
			return 0;

		int mode = row ? style.widthMode : style.heightMode;
		int value = row ? style.width : style.height;

		// In mode 2 the size value serves as the weight, at least 1, so a width of 3 in mode 2
		// takes three shares.
		if (mode == 2)
			return Math.max(1, value);

		// A set size wins over fill alignment.
		if (value > 0)
			return 0;

		return (row ? style.alignX : style.alignY) == 5 ? 1 : 0;
	}
}
