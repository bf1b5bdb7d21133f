/*
 * Loading runs in two steps so that one splash frame reaches the screen first; at step 2, further
 * updates do nothing.
 */
package net.brinevio.totemo.board;

import mojo.Game;
import mojo.Screen;

/**
 * The screen shown while the game loads. After its first frame has been drawn, its next update
 * runs Game.isRunning (the loading) and, once that reports the game ready, Game.onDestroy, which
 * shows the menu.
 */
public final class SplashScreen extends Screen
{
	private int step;

	/** Makes it start over: one frame shown, then the loading. */
	public final void prepare()
	{
		step = 0;
	}

	@Override
	public final void update()
	{
		// Step 1 calls isRunning on every update until it returns true.
		if (step == 0)
		{
			step = 1;
		} else if (step == 1 && Game.current.isRunning())
		{
			step = 2;
			Game.current.onDestroy();
		}
	}
}
