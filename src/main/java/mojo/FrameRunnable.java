package mojo;

final class FrameRunnable implements Runnable
{
	private PlatformCanvasHandler canvas;
	
	FrameRunnable(PlatformCanvasHandler canvas)
	{
		this.canvas = canvas;
	}
	
	/**
	 * Sets up EGL and the game on the first launch, then posts the canvas handler, which runs the
	 * frames.
	 */
	@Override
	public final void run()
	{
		canvas.initEgl();
		canvas.handler.post(canvas);
	}
}
