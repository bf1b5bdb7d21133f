/*
 * Base widget of the board menus. Layouts call place with an area, and place measures the widget
 * inside its margins and sets its frame from the MenuStyle sizes and alignments. setFrame stores
 * the result that contains, findTarget and paint then use. Input arrives through onPress, onDrag
 * and onTap, and draw calls paint, which subclasses override.
 */
package net.brinevio.totemo.board;

import mojo.Graphics;
import mojo.IntRect;
import mojo.Platform;

/**
 * A widget with bounds, placed by its MenuStyle in the area its parent's layout gives it. A tap
 * on a clickable, enabled button runs onTap, which fires event 0 to its listener. The board Screen
 * finds the button under a touch with findTarget.
 */
public class Button extends Widget
{
	/** Flag bit: the widget takes taps. */
	public static final int CLICKABLE = 0x40000000;

	protected int x;
	protected int y;
	protected int width;
	protected int height;
	protected int color;
	Group parent;
	private MenuStyle style;
	/**
	 * New widgets take taps by default. setFlags replaces every bit, CLICKABLE included.
	 */
	private int flags = CLICKABLE;
	private boolean enabled = true;

	public final MenuStyle getStyle()
	{
		return style;
	}

	public final void setStyle(MenuStyle style)
	{
		this.style = style;
	}

	public final void setFlags(int flags)
	{
		this.flags = flags;
	}

	public final void setClickable(boolean clickable)
	{
		flags = clickable ? flags | CLICKABLE : flags & ~CLICKABLE;
	}

	public final boolean isClickable()
	{
		return (flags & CLICKABLE) != 0;
	}

	public final void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public final boolean isEnabled()
	{
		return enabled;
	}

	/** The colour: a text's or image's tint, a group's background, a divider's line. */
	public void setColor(int color)
	{
		this.color = color;
	}

	public final int getX()
	{
		return x;
	}

	public final int getY()
	{
		return y;
	}

	public final int getWidth()
	{
		return width;
	}

	public final int getHeight()
	{
		return height;
	}

	/**
	 * Places the widget in the area x, y, w, h by its style (without a style it fills the area),
	 * then lays out its children.
	 */
	public final void setBounds(int x, int y, int w, int h)
	{
		place(x, y, w, h, 0);
	}

	/**
	 * As setBounds, but along exactAxis (1 across, 2 down) the widget takes the area less its
	 * margins, as a row or column has already sized it.
	 */
	final void place(int x, int y, int w, int h, int exactAxis)
	{
		MenuStyle style = this.style;

		if (style == null)
		{
			setFrame(x, y, w, h);
			return;
		}

		// Margins shrink the area first, clamped at 0, so a tiny area never gives a negative size.
		int innerW = Math.max(0, w - style.marginLeft - style.marginRight);
		int innerH = Math.max(0, h - style.marginTop - style.marginBottom);
		IntRect size = new IntRect();

		measure(size, innerW, innerH);

		// Fill alignment (5), or the exact axis of a row or column, takes the whole inner size.
		// Otherwise the style's width decides, falling back to the measured size.
		int width = exactAxis == 1 || style.alignX == 5 ? innerW : size(style.width, style.widthMode, innerW, size.right);
		int height = exactAxis == 2 || style.alignY == 5 ? innerH : size(style.height, style.heightMode, innerH, size.bottom);

		// Example: an area 200 wide with no margins, width 50 and centred alignment puts the
		// widget at x + 75.
		setFrame(x + style.marginLeft + offset(style.alignX, innerW - width), y + style.marginTop + offset(style.alignY, innerH - height), width, height);
	}

	/** A style size: 0 gives the measured size, mode 1 a percentage, mode 2 the whole area. */
	static int size(int value, int mode, int area, int measured)
	{
		// A percentage of the area: value 25 in a 200-pixel area gives 50.
		if (mode == 1)
			return area * value / 100;

		if (mode == 2)
			return area;

		return value > 0 ? value : measured;
	}

	private static int offset(int align, int space)
	{
		// Alignments 1, 3 and 5 keep the start, 2 and 4 push to the end, and any other value
		// centres. space is what is left over after the width or height.
		switch (align)
		{
		case 1:
		case 3:
		case 5:
			return 0;
		case 2:
		case 4:
			return space;
		default:
			return space / 2;
		}
	}

	void setFrame(int x, int y, int w, int h)
	{
		this.x = x;
		this.y = y;
		width = w;
		height = h;
	}

	/** Sets out.right and out.bottom to the size the widget wants within w by h. */
	public void measure(IntRect out, int w, int h)
	{
		out.right = 0;
		out.bottom = 0;
	}

	public final boolean contains(int px, int py)
	{
		// Half-open: the pixel at x + width is outside.
		return px >= x && py >= y && px < x + width && py < y + height;
	}

	/** The widget that takes a touch at px, py: this one when clickable, enabled and hit. */
	Button findTarget(int px, int py)
	{
		// A disabled or non-clickable widget never takes a touch, even when it is hit.
		return isClickable() && enabled && contains(px, py) ? this : null;
	}

	public void draw()
	{
		paint();
	}

	/** Draws the widget itself; a Group draws its children after this. */
	public void paint()
	{
	}

	/** The touch went down on this widget. */
	public void onPress(int px, int py)
	{
	}

	/** The touch that went down on this widget moved. */
	public void onDrag(int px, int py)
	{
	}

	/** The touch went down and up on this widget. */
	public void onTap(int px, int py)
	{
		fireEvent(0, null);
	}

	/** Fills a rectangle with an ARGB colour; a colour without alpha draws nothing. */
	static void fill(int color, int x, int y, int w, int h)
	{
		// Alpha sits in the top byte. The unsigned shift >>> makes negative colours, with alpha
		// 0x80 and above, compare correctly.
		if ((color >>> 24) == 0)
			return;

		Graphics graphics = Platform.getGraphics();
		graphics.setColor(color);
		graphics.fillRect(x, y, w, h);
	}
}
