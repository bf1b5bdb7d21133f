/*
 * Keeps its children in an array that is replaced on every change. Each time setFrame runs it
 * places them through its layout or the shared PLACE fallback. Touches go through findTarget from
 * the last child back to the first.
 */
package net.brinevio.totemo.board;

import mojo.IntRect;

/**
 * A widget holding others. Its layout (setLayout and add(Layout) set it; without one each child
 * places itself in the whole area) places the children whenever the group's bounds are set and
 * on layout(). It draws its background colour, then its children in the order added; a touch
 * goes to the last added child under it. Not clickable unless made so.
 */
public class Group extends Button
{
	/**
	 * Shared by every group that has no layout of its own.
	 */
	static final StackLayout PLACE = new StackLayout();

	private Button[] children = new Button[0];
	private Layout layout;

	public Group()
	{
		setClickable(false);
	}

	public final void add(Button child)
	{
		// Copies into an array one longer; the old array is left untouched.
		Button[] array = new Button[children.length + 1];
		System.arraycopy(children, 0, array, 0, children.length);
		array[children.length] = child;
		children = array;
		child.parent = this;
	}

	public final void add(Layout layout)
	{
		setLayout(layout);
	}

	public final void add(MenuStyle style)
	{
		setStyle(style);
	}

	public final void setLayout(Layout layout)
	{
		this.layout = layout;
	}

	public final Layout getLayout()
	{
		return layout;
	}

	public final int count()
	{
		return children.length;
	}

	public final Button getChild(int i)
	{
		return children[i];
	}

	public final void removeAll()
	{
		// Parent links are cleared, so removed children no longer point back to this group.
		for (int i = 0; i < children.length; i++)
			children[i].parent = null;

		children = new Button[0];
	}

	/** Starts a rebuild: the children go. close() lays out what was added since. */
	public final void open()
	{
		removeAll();
	}

	/** Ends a rebuild started by open(). */
	public final void close()
	{
		layout();
	}

	/** Places the children in the group's bounds. */
	public void layout()
	{
		(layout != null ? layout : PLACE).layout(this, x, y, width, height);
	}

	@Override
	void setFrame(int x, int y, int w, int h)
	{
		super.setFrame(x, y, w, h);
		// Laying out on every bounds change keeps the children in step with a moved or resized
		// group.
		layout();
	}

	@Override
	public void measure(IntRect out, int w, int h)
	{
		(layout != null ? layout : PLACE).measure(this, out, w, h);
	}

	@Override
	Button findTarget(int px, int py)
	{
		if (!contains(px, py))
			return null;

		// Goes backwards, so the child drawn last, which is on top, gets the touch first.
		for (int i = children.length - 1; i >= 0; i--)
		{
			Button target = children[i].findTarget(px, py);

			if (target != null)
				return target;
		}

		// The group itself gets a chance only when no child takes the point.
		return super.findTarget(px, py);
	}

	@Override
	public void draw()
	{
		paint();

		// A local copy of the reference, so the loop keeps going over the same array even if add
		// or removeAll replaces the field during drawing.
		Button[] array = children;

		for (int i = 0; i < array.length; i++)
			array[i].draw();
	}

	@Override
	public void paint()
	{
		fill(color, x, y, width, height);
	}
}
