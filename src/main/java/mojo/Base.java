/*
 * Base is the listener type for Component events: onEvent does nothing by default. The static
 * start creates the single TotemoGame as Platform.handler, and stop does nothing.
 */
package mojo;

import android.app.Activity;

import net.brinevio.totemo.board.TotemoGame;

/**
 * Root of every game object: it receives events through onEvent. The static start and stop are
 * the activity's entry points; start creates the game object that the canvas drives.
 */
public class Base
{
	public void onEvent(int type, Object source, Object param)
	{
	}

	public static void start(Activity activity)
	{
		// Created only once, so a second start keeps the existing game.
		if (Platform.handler == null)
			Platform.handler = new TotemoGame();
	}

	public static void stop(Activity activity)
	{
	}
}
