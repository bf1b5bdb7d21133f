/*
 * Holds a widget's placement as plain public fields that layouts read: two alignments, four
 * margins, and a requested width and height with their units. cell makes a style with only the
 * alignments set. The setters fill the margins, or a size together with its mode.
 */
package net.brinevio.totemo.board;

/**
 * Where a widget sits in the area its parent's layout gives it. alignX and alignY: 0 centre, 1 or
 * 3 start (left or top), 2 or 4 end (right or bottom), 5 fill. The margins keep the widget inside
 * the area. width and height 0 mean the widget's measured size; otherwise they count in
 * widthMode and heightMode units: 0 pixels, 1 percent of the area, 2 a weight of the space a row
 * or column has left (on its own, a weight fills).
 */
public class MenuStyle
{
	/** Fills the whole area, as a widget without a style does. */
	public static final MenuStyle DEFAULT = cell(5, 5);
	/** A centred cell, as in the score tabs. */
	public static final MenuStyle CELL = cell(0, 0);
	/** A left-aligned text. */
	public static final MenuStyle TEXT = cell(1, 0);

	/**
	 * The fields are public and mutable, so DEFAULT, CELL and TEXT are single shared objects:
	 * changing a field of one changes it for every widget given that style.
	 */
	public int alignX;
	public int alignY;
	public int marginLeft;
	public int marginTop;
	public int marginRight;
	public int marginBottom;
	public int width;
	public int widthMode;
	public int height;
	public int heightMode;

	/**
	 * A new style with these alignments: cell(1, 4) sits at the bottom left, cell(5, 3) fills the
	 * width at the top.
	 */
	public static MenuStyle cell(int alignX, int alignY)
	{
		// Margins, sizes and modes start at 0, so a fresh style uses the measured size with no
		// margins.
		MenuStyle style = new MenuStyle();
		style.alignX = alignX;
		style.alignY = alignY;
		return style;
	}

	public final void setMargins(int margin)
	{
		setMargins(margin, margin, margin, margin);
	}

	/** Top and bottom, then left and right. */
	public final void setMargins(int vertical, int horizontal)
	{
		// setMargins(4, 10) gives 4 at the top and bottom and 10 at the left and right.
		setMargins(vertical, horizontal, vertical, horizontal);
	}

	public final void setMargins(int top, int right, int bottom, int left)
	{
		marginTop = top;
		marginRight = right;
		marginBottom = bottom;
		marginLeft = left;
	}

	/**
	 * setWidth(50, 1) asks for half the area's width; setWidth(2, 2) asks for a weight of 2 of the
	 * space left.
	 */
	public final void setWidth(int value, int mode)
	{
		width = value;
		widthMode = mode;
	}

	public final void setHeight(int value, int mode)
	{
		height = value;
		heightMode = mode;
	}
}
