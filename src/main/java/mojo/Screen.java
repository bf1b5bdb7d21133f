/*
 * Base of every screen; subclasses override only the hooks they need.
 */
package mojo;

/**
 * What Game shows: Game.draw calls draw, which calls render; Game.tick calls update, and input
 * arrives through the on* hooks. Every hook does nothing here. previous is the screen to go back
 * to, recorded by Game.pushScreen.
 */
public class Screen extends Resource
{
	public Screen previous;

	/**
	 * draw is final, so every screen is drawn through render, which subclasses override.
	 */
	public final void draw()
	{
		render();
	}

	public void render()
	{
	}

	public void update()
	{
	}

	public void onKeyDown(int key)
	{
	}

	public void onKeyUp(int key)
	{
	}

	public void onChar(char c)
	{
	}

	public void onTouchDown(int x, int y)
	{
	}

	public void onTouchMove(int x, int y)
	{
	}

	public void onTouchUp(int x, int y)
	{
	}

	/**
	 * Accelerometer reading in 16.16 units, from Game.onAccelerometer.
	 */
	public void onAccelerometer(int x, int y)
	{
	}

	public void onShow()
	{
	}

	public void onHide()
	{
	}

	public void onResize(int width, int height)
	{
	}

	/**
	 * Does nothing here, so closing a plain Screen has no effect; Scene overrides it.
	 */
	protected void close()
	{
	}
}
