/*
 * A widget that measures to its image's size and paints the image, tinted and centred, in whatever
 * bounds its group gives it.
 */
package net.brinevio.totemo.board;

import mojo.Graphics;
import mojo.IntRect;
import mojo.Image;

/**
 * An image tinted with its colour, drawn centred in its bounds; its size is the image's. Not
 * clickable unless made so; a tap on a clickable one fires event 0.
 */
public class Icon extends Button
{
	private Image image;

	public Icon()
	{
		setClickable(false);
		// -1 sets every bit of the tint colour.
		color = -1;
	}

	public final void setImage(Image image)
	{
		this.image = image;
	}

	public final Image getImage()
	{
		return image;
	}

	@Override
	public void measure(IntRect out, int w, int h)
	{
		// w and h are ignored; without an image the icon measures 0 by 0.
		out.right = image != null ? image.getWidth() : 0;
		out.bottom = image != null ? image.getHeight() : 0;
	}

	@Override
	public void paint()
	{
		if (image == null)
			return;

		image.setColor(color);
		image.draw(x + width / 2, y + height / 2, Graphics.HCENTER | Graphics.VCENTER);
	}
}
