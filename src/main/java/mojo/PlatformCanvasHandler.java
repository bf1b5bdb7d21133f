package mojo;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

/** Renderer that uses a Handler instead of a Thread to render frames */
public final class PlatformCanvasHandler extends PlatformCanvas implements Runnable {

	/**
	 * Frames run on the UI thread: run() reposts itself through this handler after each frame
	 * until finished is set.
	 */
	Handler handler;

	public PlatformCanvasHandler(Context context) {
		super(context);
	}

	public PlatformCanvasHandler(Context context, AttributeSet attributeset) {
		super(context, attributeset);
	}

	@Override
	protected final void initView() {
		super.initView();
		handler = new Handler();
	}

	@Override
	public final void onFinishRequested() {
		// Set before finishing so run() stops reposting.
		finished = true;
		Platform.activity.finish();
	}
	
	@Override
	public final void onPauseGame() {
		// Skips when the surface or EGL is not up, frames are already stopped, or the game is
		// finishing.
		if (surfaceReady && width != 0 && ! paused && ! finished) { 
			// Pause if activity is not already paused
			pauseGl();
		}				
	}
	
	@Override
	public final void onResumeGame() {
	}
	
	public final void onDestroyGame() {
		destroyGl();
	}
	
	// === Implemented methods =====================================================================

	// SurfaceHolder.Callback: called when SurfaceView is created at startup
	public final void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
	}
	
	// SurfaceHolder.Callback: called when SurfaceView is destroyed at exit
	public final void surfaceDestroyed(SurfaceHolder holder) {
		onPauseGame();
		surfaceReady = false;
	}

	public final void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// Surface changes while the activity is paused are ignored.
		if (PlatformActivity.resumed) {
			if (eglContextLost()) {
				onFinishRequested();
			}else {
				// Check whether we arrive first time at this method, or coming from pause/resume
				if (width == 0) {
					// First launch: start only when the surface has the forced buffer size, if any
					if (forcedBufferSize == 0 || forcedBufferSize == w * h) {
						handler.post(new FrameRunnable(this));
					}
				} else if (paused && w == width) {
					// Paused before, now resuming
					resumeGl();
					handler.post(this);
				}
			}
		} 
	}

	// Resumes rendering when the window regains focus
	public final void onWindowFocusChanged(boolean hasWindowFocus) {
		if (paused && surfaceReady && hasWindowFocus) {
			// Resume if already created and paused before
			resumeGl();
			handler.post(this);
		}
	}

	// Runs a frame and requests new frame if available
	public final void run() {
		// While stopped the post chain ends; resumeGl plus a new post restarts it.
		if (! paused) {
			runFrame(); // Run game logic and render
			if (! finished) {
				handler.post(this);
			}
		}
	}
}
