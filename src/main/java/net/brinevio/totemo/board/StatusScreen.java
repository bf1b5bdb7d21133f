/*
 * A scene sets the covered page with setPrevious and takes it back with detach. The message text
 * is the only child, centred by cell(0, 0).
 */
package net.brinevio.totemo.board;

import mojo.Game;
import mojo.Graphics;
import mojo.Scene;
import mojo.Typeface2;

/**
 * The status message a scene shows in place of its page ("Connecting...", "Connection Failed"):
 * the message centred on the view. It keeps the page it covers for detach to give back. A tap
 * fires event 0 to its listener, if it has one.
 */
public class StatusScreen extends Screen
{
	private final Typeface2 font;
	private final Text text = new Text();
	private Screen page;

	public StatusScreen(Typeface2 font)
	{
		this.font = font;
		text.setJustify(Graphics.HCENTER);
		text.setStyle(MenuStyle.cell(0, 0));
		add(text);
	}

	public final void setPrevious(Screen page)
	{
		this.page = page;
	}

	public final void setMessage(String message)
	{
		text.setText(message, font);
		// Lays out again because a new message can change the text's size.
		layout();
	}

	/** Shows it over the scene's view; it has no listener until the scene sets one. */
	public final void attach(Scene scene)
	{
		setListener(null);
		setBounds(0, 0, Game.viewWidth, Game.viewHeight);
	}

	/** Returns the page it covered. */
	public final Screen detach()
	{
		Screen page = this.page;
		// The page is cleared, so a second detach returns null.
		this.page = null;
		return page;
	}

	@Override
	public void onTouchUp(int x, int y)
	{
		// Fires on every touch-up, wherever it lands.
		fireEvent(0, null);
	}
}
