/*
 * A scrolling group. layout measures the content, keeps scroll within range and places the
 * children shifted up by it. scrollBy changes scroll and lays out again, and draw skips children
 * outside the bounds.
 */
package net.brinevio.totemo.board;

import mojo.IntRect;

/**
 * A group whose content may be taller than its bounds: the content is laid out at its full
 * height and a vertical drag scrolls it. Only children that show in the bounds are drawn or hit.
 */
public class ListGroup extends Group
{
	private int scroll;
	private int contentHeight;

	@Override
	public void layout()
	{
		IntRect size = new IntRect();
		super.measure(size, width, height);
		// Never less than the view height, so the scroll range is 0 when the content fits: height
		// 300 with content 500 allows scroll 0 to 200.
		contentHeight = Math.max(height, size.bottom);
		scroll = Math.max(0, Math.min(scroll, contentHeight - height));

		Layout layout = getLayout();
		(layout != null ? layout : PLACE).layout(this, x, y - scroll, width, contentHeight);
	}

	/** Scrolls the content up by dy pixels (down for a negative dy), within its ends. */
	public final void scrollBy(int dy)
	{
		int next = Math.max(0, Math.min(scroll + dy, contentHeight - height));

		// Layout runs only when the clamped value changes, so drags past an end cost nothing.
		if (next != scroll)
		{
			scroll = next;
			layout();
		}
	}

	public final int getScroll()
	{
		return scroll;
	}

	@Override
	public void draw()
	{
		paint();

		for (int i = 0, n = count(); i < n; i++)
		{
			Button child = getChild(i);

			// The comparisons are strict, so a child that only touches an edge is not drawn.
			if (child.y < y + height && child.y + child.height > y)
				child.draw();
		}
	}
}
