/*
 * All three touch handlers map the x position to a value through setValueAt, and setValue fires
 * only on a change. measure and paint use the same row width: maxValue images plus the gaps
 * between them.
 */
package net.brinevio.totemo.board;

import mojo.Graphics;
import mojo.IntRect;
import mojo.Image;

/**
 * A row of maxValue steps, gap (setGap) pixels apart: the first value steps show the full
 * image, the others the empty one. A touch sets the value from its position (the left edge gives
 * 0, the right edge maxValue) and moves with a drag. Each change, setValue included, fires the
 * new value as the event type.
 */
public class Slider extends Button
{
	private int gap;
	private int maxValue;
	private int value;
	private Image empty;
	private Image full;

	public final void setGap(int gap)
	{
		this.gap = gap;
	}

	public final void setMaxValue(int maxValue)
	{
		this.maxValue = maxValue;
	}

	public final int getValue()
	{
		return value;
	}

	public final void setValue(int value)
	{
		if (value != this.value)
		{
			this.value = value;
			fireEvent(value, null);
		}
	}

	public final void setImages(Image empty, Image full)
	{
		this.empty = empty;
		this.full = full;
	}

	@Override
	public void measure(IntRect out, int w, int h)
	{
		int stepWidth = full != null ? full.getWidth() : 0;

		// Five 20-pixel steps with a gap of 5 measure 5 × 20 + 4 × 5 = 120 wide.
		out.right = maxValue * stepWidth + Math.max(0, maxValue - 1) * gap;
		out.bottom = full != null ? full.getHeight() : 0;
	}

	@Override
	public void paint()
	{
		if (full == null || maxValue == 0)
			return;

		int stepWidth = full.getWidth();
		// The row is centred: in a slider 200 wide, that 120-wide row starts 40 pixels in.
		int start = x + (width - (maxValue * stepWidth + (maxValue - 1) * gap)) / 2;
		int centerY = y + height / 2;

		for (int i = 0; i < maxValue; i++)
		{
			Image image = i < value ? full : empty;
			image.draw(start + i * (stepWidth + gap), centerY, Graphics.LEFT | Graphics.VCENTER);
		}
	}

	@Override
	public void onPress(int px, int py)
	{
		setValueAt(px);
	}

	@Override
	public void onDrag(int px, int py)
	{
		setValueAt(px);
	}

	@Override
	public void onTap(int px, int py)
	{
		setValueAt(px);
	}

	/** A step counts once the touch is past its left edge. */
	private void setValueAt(int px)
	{
		if (width <= 0)
			return;

		int offset = Math.max(0, Math.min(px - x, width));

		// The offset is first clamped to 0..width, then rounded up: with width 100 and maxValue 5,
		// offset 0 gives 0, 1 gives 1, 21 gives 2 and 100 gives 5.
		setValue((offset * maxValue + width - 1) / width);
	}
}
