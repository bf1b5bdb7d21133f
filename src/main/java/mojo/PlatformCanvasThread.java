package mojo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

/** Renderer that runs in a thread */
public final class PlatformCanvasThread extends PlatformCanvas implements Runnable {
	/**
	 * Monitor for the request and state handshake between the UI thread and the render thread.
	 */
	private static final Object[] lock = new Object[0];
	private Thread renderThread;

	/**
	 * States: 1 running, 2 paused, 3 destroyed. The render thread writes threadState; the UI
	 * thread writes requestState and waits until the two match.
	 */
	private volatile int threadState;
	private volatile int requestState;

	public PlatformCanvasThread(Context context) {
		super(context);
	}

	public PlatformCanvasThread(Context context, AttributeSet attributeset) {
		super(context, attributeset);
	}

	@Override
	protected final void initView() {
		super.initView();
	}

	@Override
	public final void onFinishRequested() {
		finished = true;
		synchronized (lock) {
			requestState = 3;
		}
	}
	
	@Override
	public final void onPauseGame() {
		if (surfaceReady && width != 0 && !finished) {
			synchronized (lock) {
				// Blocks the UI thread until the render thread has released the surface, which
				// must be done before surfaceDestroyed returns. A pending destroy request is left
				// as it is.
				if (threadState == 1 && requestState != 3) {
					requestState = 2;
					while (requestState != threadState){
						try {
							lock.wait();
						} catch (InterruptedException ex) {
						}
					}
				}
			}
		}
	}
	
	public final void onResumeGame() {
	}
	
	public final void onDestroyGame() {
		if (! finished) {
			destroyThread();
		}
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

	// SurfaceHolder.Callback: called when SurfaceView is modified (sizechanged)
	public final void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (PlatformActivity.resumed){
			if (eglContextLost()) {
				finished = true;
				destroyThread();
			}else if (width == 0) { 
				// Start application if EGL is not initialized yet
				if (forcedBufferSize == 0 || forcedBufferSize == w * h) {
					// Marked running before the thread starts, so onPauseGame can request a pause
					// while initEgl is still running.
					threadState = 1;
					renderThread = new Thread(this);
					renderThread.start();
				}
			} else if (w == width) {
				// Only resumes at the width EGL was set up with.
				resumeThread();
			} 
		}
	}
	
	// Resumes rendering when the window regains focus
	@Override
	public final void onWindowFocusChanged(boolean hasWindowFocus) {
		if (surfaceReady && hasWindowFocus) {
			resumeThread();
		}
	}
	
	private void resumeThread() {
		synchronized (lock) {
			// Only a paused thread needs waking.
			if (threadState == 2) {
				requestState = 1;
				lock.notify();

				while (requestState != threadState) {
					try {
						lock.wait();
					} catch (InterruptedException ex) {
					}
				}	
			}
		}
	}

	private void destroyThread() {
		synchronized (lock) {
			if (threadState != 3) {
				requestState = 3;
				// A paused thread sits in lock.wait inside processRequests and must be woken to
				// see the destroy request.
				if (threadState == 2){
					lock.notify();
				}

				while (requestState != threadState){
					try {
						lock.wait();
					} catch (InterruptedException ex){
					}
				}
			}
		}
	}

	// Render thread - runs frames and processes requests from UI thread
	public final void run() {
		// Create EGL context and load textures on the render thread
		initEgl();

		// We are in state 1; main loop for rendering until a destroy request is processed
		do {
			// Run a frame
			runFrame();
		} while (requestState == 1 || !processRequests());

		// Force activity finish request when ending
		if (finished) {			
			Platform.activity.finish();
		}
	}
	
	// Process status change requests
	private boolean processRequests() {
		// Entered only when requestState is not 1. Returns true only after a destroy, which ends
		// run().
		synchronized (lock) {

			// Check for pause
			if (requestState == 2) {
				// Operate in state 2: release EGL object, reacquire later on resume
				pauseGl();
				// We are now in state 2
				threadState = 2;
				// Notify the app that we paused
				lock.notify();
				// Wait on a resume request (notified in UI thread)
				while (requestState == 2) {
					// The loop recheck absorbs spurious wakeups and interrupts.
					try {
						// Wait for client to resume
						lock.wait();
					} catch (InterruptedException ex) {
					}
				}
			}

			// Check for resume
			if (requestState == 1) {
				// We are now in state 1
				resumeGl();
				// threadState is set after resumeGl, so the waiting UI thread returns only once
				// frames can continue.
				threadState = 1;
				// Notify the app that we resumed
				lock.notify();
			} 
			
			// Check for destroy
			else if (requestState == 3) {
				// We are now in state 3; finish
				destroyGl();
				threadState = 3;
				// Notify the app that we finished
				lock.notify();
				return true;
				
			}
		}
		return false;
	}
}
