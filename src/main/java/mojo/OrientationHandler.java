/*
 * Listens for device orientation changes on the canvas's context and throws away any pending
 * canvas input each time one arrives.
 */
package mojo;

import android.view.OrientationListener;

final class OrientationHandler extends OrientationListener
{
	private PlatformCanvas canvas;
	
	public OrientationHandler(PlatformCanvas canvas)
	{
		super(canvas.getContext());
		this.canvas = canvas;
	}
	
	@Override
	public final void onOrientationChanged(int orientation)
	{
		PlatformCanvas.flushInput();
	}
}
