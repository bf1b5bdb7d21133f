/*
 * onTouchDown sets the touch fields, onTouchMove reads them and onTouchUp clears them, so touches
 * must arrive as a down, then moves, then an up; key and char input is ignored.
 */
package net.brinevio.totemo.board;

/**
 * The UI root of a page: a group that takes the touches of the scene showing it. A touch that
 * goes down on a clickable widget presses it; moves drag it (a Slider follows) or, past a few
 * pixels inside a ListGroup, scroll the list instead; going up on the pressed widget taps it.
 */
public class Screen extends Group
{
	private static final int SCROLL_SLOP = 12;

	private Button pressed;
	private ListGroup list;
	private int downY;
	private int lastY;
	private boolean scrolling;

	public void onTouchDown(int x, int y)
	{
		pressed = findTarget(x, y);
		list = findList(this, x, y);
		downY = y;
		lastY = y;
		scrolling = false;

		if (pressed != null)
			pressed.onPress(x, y);
	}

	public void onTouchMove(int x, int y)
	{
		if (list != null && !(pressed instanceof Slider))
		{
			// Only a move of more than 12 pixels from the touch-down starts scrolling, so a
			// 10-pixel wobble still ends in a tap. Once scrolling starts, the widget gets no drags
			// and no tap.
			if (!scrolling && Math.abs(y - downY) > SCROLL_SLOP)
				scrolling = true;

			if (scrolling)
				list.scrollBy(lastY - y);
		}

		lastY = y;

		if (pressed != null && !scrolling)
			pressed.onDrag(x, y);
	}

	public void onTouchUp(int x, int y)
	{
		Button button = pressed;

		pressed = null;
		list = null;

		// Lifting the finger outside the pressed widget cancels the tap.
		if (button != null && !scrolling && button.contains(x, y))
			button.onTap(x, y);

		scrolling = false;
	}

	public void onKeyDown(int key)
	{
	}

	public void onKeyUp(int key)
	{
	}

	public void onChar(char c)
	{
	}

	/** The innermost list under x, y, or null. */
	private static ListGroup findList(Group group, int x, int y)
	{
		ListGroup found = group instanceof ListGroup && group.contains(x, y) ? (ListGroup) group : null;

		for (int i = 0, n = group.count(); i < n; i++)
		{
			Button child = group.getChild(i);

			if (child instanceof Group && child.contains(x, y))
			{
				ListGroup inner = findList((Group) child, x, y);

				// A deeper list replaces its parent, so the innermost list under the point wins.
				if (inner != null)
					found = inner;
			}
		}

		return found;
	}
}
