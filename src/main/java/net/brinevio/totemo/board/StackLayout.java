/*
 * Overlays its children in one area: layout gives each child the full rectangle, and measure
 * reports the largest child width and height.
 */
package net.brinevio.totemo.board;

import mojo.IntRect;

/**
 * Every child places itself in the whole area by its own style; a Group without a layout does
 * the same.
 */
public class StackLayout extends Layout
{
	@Override
	public void layout(Group group, int x, int y, int w, int h)
	{
		for (int i = 0, n = group.count(); i < n; i++)
			group.getChild(i).place(x, y, w, h, 0);
	}

	@Override
	public void measure(Group group, IntRect out, int w, int h)
	{
		int width = 0;
		int height = 0;
		IntRect size = new IntRect();

		for (int i = 0, n = group.count(); i < n; i++)
		{
			measureChild(group.getChild(i), size, w, h);
			// Children of 30×10 and 20×40 measure 30×40.
			width = Math.max(width, size.right);
			height = Math.max(height, size.bottom);
		}

		out.right = width;
		out.bottom = height;
	}
}
