/*
 * A check box button that measures to its larger image, draws the image for its current state
 * centred in its bounds, and flips that state on each tap before firing the new value to its
 * listener.
 */
package net.brinevio.totemo.board;

import mojo.Graphics;
import mojo.IntRect;
import mojo.Image;

/**
 * A check box drawn with its on or off image. A tap flips it and fires the new state as the event
 * type: 1 checked, 0 not.
 */
public class Toggle extends Button
{
	/**
	 * Changed both by setChecked and by a tap; setChecked fires no event, so a listener hears only
	 * about taps.
	 */
	private boolean checked;
	private Image on;
	private Image off;

	public final void setChecked(boolean checked)
	{
		this.checked = checked;
	}

	public final boolean isChecked()
	{
		return checked;
	}

	public final void setImages(Image on, Image off)
	{
		this.on = on;
		this.off = off;
	}

	/**
	 * The size ignores the offered w and h: each side is the larger of the two images, with a
	 * missing image counting as 0, so the box keeps one size whichever state it shows.
	 */
	@Override
	public void measure(IntRect out, int w, int h)
	{
		out.right = Math.max(on != null ? on.getWidth() : 0, off != null ? off.getWidth() : 0);
		out.bottom = Math.max(on != null ? on.getHeight() : 0, off != null ? off.getHeight() : 0);
	}

	@Override
	public void paint()
	{
		Image image = checked ? on : off;

		// A missing image for the current state draws nothing, with no fallback to the other
		// image.
		if (image == null)
			return;

		image.setColor(-1);
		image.draw(x + width / 2, y + height / 2, Graphics.HCENTER | Graphics.VCENTER);
	}

	@Override
	public void onTap(int px, int py)
	{
		// The state flips before the event is fired, so the listener already sees the new
		// isChecked value.
		checked = !checked;
		fireEvent(checked ? 1 : 0, null);
	}
}
