/*
 * Adds back navigation to Screen by returning to the previous screen.
 */
package mojo;

/**
 * A screen that can be left: close goes back to previous, and the back key (code 2, on key up)
 * runs onBackPressed, which closes.
 */
public class Scene extends Screen
{
	@Override
	public void onKeyUp(int key)
	{
		if (key == 2)
			onBackPressed();
	}

	public void onBackPressed()
	{
		close();
	}

	@Override
	protected void close()
	{
		// A scene with no previous screen stays shown; close then does nothing.
		if (previous != null)
			Game.current.setScreen(previous);
	}
}
