package mojo;

final class FrameRunnable implements Runnable
{
	private PlatformCanvasHandler handler;
	
	FrameRunnable(PlatformCanvasHandler handler)
	{
		this.handler = handler;
	}
	
	/**
	 * Sets up EGL and the game on the first launch, then posts the canvas handler, which runs the
	 * frames.
	 */
	@Override
	public final void run()
	{
		handler.initEgl();
		handler.handler.post(handler);
	}
}
