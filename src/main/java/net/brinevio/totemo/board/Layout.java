/*
 * Base for the placement strategies a Group hands its children to. measureChild is the shared step
 * that turns a child's own measure plus its style into the space it takes.
 */
package net.brinevio.totemo.board;

import mojo.IntRect;

/**
 * A layout: how a Group places its children in an area and how big their content is. BoxLayout
 * makes a row or column, EvenLayout splits the area evenly, StackLayout lets each child place
 * itself in the whole area.
 */
public abstract class Layout
{
	/** Places group's children in the area x, y, w, h. */
	public abstract void layout(Group group, int x, int y, int w, int h);

	/** Sets out.right and out.bottom to the size the children need within w by h. */
	public abstract void measure(Group group, IntRect out, int w, int h);

	/**
	 * The size child takes in an area of w by h, margins included: its style's size, or its
	 * measured size.
	 */
	static void measureChild(Button child, IntRect out, int w, int h)
	{
		MenuStyle style = child.getStyle();

		if (style == null)
		{
			child.measure(out, w, h);
			return;
		}

		int marginsX = style.marginLeft + style.marginRight;
		int marginsY = style.marginTop + style.marginBottom;
		// The child is measured in the area left after the margins, never less than zero: w 100
		// with margins 8 and 8 gives 84.
		int innerW = Math.max(0, w - marginsX);
		int innerH = Math.max(0, h - marginsY);

		child.measure(out, innerW, innerH);
		// Button.size picks from the style's width, its mode, the inner width and the measured
		// width. The margins go back on afterwards, so a size of 84 ends as 100.
		out.right = Button.size(style.width, style.widthMode, innerW, out.right) + marginsX;
		out.bottom = Button.size(style.height, style.heightMode, innerH, out.bottom) + marginsY;
	}
}
