/*
 * Defers a screen change to the next update. start and retarget only record the pair, so several
 * changes within one frame collapse into one.
 */
package mojo;

/**
 * The screen Game shows while it changes screens. start records the change and retarget changes
 * its target; the next update makes the target the active screen, then hides the old screen and
 * shows the new one. Until then the old screen is drawn.
 */
public class ScreenStack extends Screen
{
	private Screen from;
	private Screen to;

	public final void start(Screen from, Screen to)
	{
		this.from = from;
		this.to = to;
	}

	public final void retarget(Screen to)
	{
		this.to = to;
	}

	@Override
	public final void update()
	{
		Screen from = this.from;
		Screen to = this.to;

		// The fields are cleared before any callback, so a start made inside onHide or onShow
		// records a new change instead of being erased afterwards.
		this.from = null;
		this.to = null;

		if (to == null)
			return;

		// The target is active before its onShow runs, so a screen change made there starts a
		// new change instead of being lost.
		Game.current.setCurrentScreen(to);

		// Changing to the screen already shown makes it active again without hiding or showing it.
		if (from != to)
		{
			if (from != null)
				from.onHide();

			to.onShow();
		}
	}

	@Override
	public final void render()
	{
		if (from != null)
			from.draw();
	}
}
