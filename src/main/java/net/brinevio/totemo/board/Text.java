/*
 * A TextRun made from the font lays the text out and draws it. setText and setJustify feed that
 * run, measure reads its size, and paint draws it from the centre of the bounds.
 */
package net.brinevio.totemo.board;

import mojo.Graphics;
import mojo.IntRect;
import mojo.TextRun;
import mojo.Typeface2;

/**
 * A text in one font and colour, drawn centred in its bounds. Its size is the laid-out text's,
 * at least setSize high. justify holds the flags the text is laid out with (HCENTER centres
 * each line). A highlighted text has a dark shadow. Not clickable unless made so.
 */
public class Text extends Button
{
	private static final int SHADOW = 0x80000000;

	private String text;
	private Typeface2 font;
	private TextRun run;
	private int justify;
	private int minHeight;
	private boolean highlighted;

	public Text()
	{
		setClickable(false);
		// -1 has every bit set, so the default colour is 0xFFFFFFFF.
		color = -1;
	}

	public final void setText(String text, Typeface2 font)
	{
		// A new run is made only when the font changes, so repeated texts in the same font keep
		// their run.
		if (font != this.font)
		{
			this.font = font;
			run = font.createBatch();
		}

		setText(text);
	}

	/** Changes the text, keeping the font. */
	public final void setText(String text)
	{
		this.text = text;

		// Before any font is set, the text is only stored; setText with a font lays it out later.
		if (run != null)
			run.setText(text, justify);
	}

	public final String getText()
	{
		return text;
	}

	public final void setJustify(int justify)
	{
		this.justify = justify;

		if (run != null && text != null)
			run.setText(text, justify);
	}

	public final void setSize(int minHeight)
	{
		this.minHeight = minHeight;
	}

	public final void setHighlighted(boolean highlighted)
	{
		this.highlighted = highlighted;
	}

	/** Lays out the page again after the text changed size: the root group's layout runs. */
	public final void refresh()
	{
		Group root = parent;

		if (root == null)
			return;

		// Walks up to the topmost group, so the whole page is laid out again, not only the parent.
		while (root.parent != null)
			root = root.parent;

		root.layout();
	}

	@Override
	public void measure(IntRect out, int w, int h)
	{
		out.right = run != null ? run.getWidth() : 0;
		out.bottom = Math.max(minHeight, run != null ? run.getHeight() : 0);
	}

	@Override
	public void paint()
	{
		if (run == null)
			return;

		int centerX = x + width / 2;
		int centerY = y + height / 2;

		if (highlighted)
		{
			// The shadow is drawn first, 2 pixels right and down, so the text covers it.
			run.setColor(SHADOW);
			run.draw(centerX + 2, centerY + 2, Graphics.HCENTER | Graphics.VCENTER);
		}

		run.setColor(color);
		run.draw(centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
	}
}
