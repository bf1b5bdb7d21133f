package mojo;

final class FrameRunnable implements Runnable
{
	private PlatformCanvasHandler handler;
	
	FrameRunnable(PlatformCanvasHandler handler)
	{
		this.handler = handler;
	}
	
	/**
	 * After each tick, re-posts the canvas handler to schedule the next frame.
	 */
	@Override
	public final void run()
	{
		handler.tick();
		handler.handler.post(handler);
	}
}
