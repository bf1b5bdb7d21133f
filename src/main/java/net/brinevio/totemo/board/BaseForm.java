/*
 * Base for menu pages drawn as a tinted panel. Its helpers inset a group from the view, colour it
 * and add a banner image at the top, and getScreen looks forms up among the resources of the data
 * pack.
 */
package net.brinevio.totemo.board;

import mojo.Image;
import mojo.Resource;

/**
 * A form: a MenuScene page with a panel (setupPanel, setupScrollPanel) and a toolbar, opened
 * from another scene. getScreen finds a form of the data pack by its id, such as the share posts.
 */
public class BaseForm extends MenuScene
{
	public static BaseForm getScreen(int id)
	{
		// The resource is cast, so an id whose resource is not a BaseForm throws
		// ClassCastException.
		return (BaseForm) Resource.get(id);
	}

	/** Makes group a panel in its colour, margin pixels in from the view's edges. */
	protected static void setupPanel(Group group, int margin, int color)
	{
		addBox(group, margin, margin);
		group.setColor(color);
	}

	/** As setupPanel, leaving bottom pixels below it for the toolbar. */
	protected static void setupScrollPanel(Group group, int margin, int color, int bottom)
	{
		addBox(group, margin, margin, bottom);
		group.setColor(color);
	}

	/** A panel colour: black, level tenths opaque. */
	protected static int themeColor(int level)
	{
		// The multiplication and division bind before the shift, so level 5 gives 127 << 24, black
		// at about half alpha.
		return level * 255 / 10 << 24;
	}

	/** Adds the image centred at the top, height pixels high and margin pixels from the edges. */
	protected static Icon addBanner(Group group, int margin, Image image, int height)
	{
		MenuStyle style = MenuStyle.cell(0, 3);
		style.setMargins(margin);
		style.setHeight(height, 0);
		Icon banner = new Icon();
		banner.setImage(image);
		banner.setStyle(style);
		group.add(banner);
		return banner;
	}
}
