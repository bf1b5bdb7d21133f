package net.brinevio.totemo.board;

/**
 * The row (axis 1) or column (axis 2) that forms build their toolbars and panels with; it lays out
 * as BoxLayout does.
 */
public class Border2 extends BoxLayout
{
	public Border2(int gap, int axis)
	{
		super(gap, axis);
	}
}
