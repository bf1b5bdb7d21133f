package mojo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

/**
 * Main Activity
 */
public class PlatformActivity extends Activity {
	/** True if Activity is resumed */
	public static boolean resumed;

	private PlatformCanvas canvas;

	/** Called when the Activity is created */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Activity reference must be set before anything else uses it
		Platform.activity = this;
		// SDK must be set up before the canvas is built, because initView reads SDK.sdkVersion and
		// configureView below goes through SDK.instance.
		SDK.initialize();

		// Start game object
		try {
			Base.start(this);
		} catch (Exception ex) {
			// A failing start is only logged, so the window and view below are still created.
			ex.printStackTrace();
		}

		// Remove window background, go fullscreen without title
		Window window = getWindow();
		window.setBackgroundDrawable(null);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,	WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView, which comes after.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Create the game view
		canvas = new PlatformCanvasThread(this);
		SDK.instance.configureView(canvas);
		setContentView(canvas);
		
		ActivityTracker.register(this);
	}

	/** Called when Activity is resumed */
	@Override
	protected void onResume() {
		// surfaceChanged reads this flag to decide whether to start or resume rendering.
		resumed = true;
		canvas.onResumeGame();
		super.onResume();
	}

	/** Called when Activity is paused */
	@Override
	protected void onPause() {
		resumed = false;
		canvas.onPauseGame();
		super.onPause();
	}

	/** Called when Activity is destroyed */
	@Override
	protected void onDestroy() {
		canvas.onDestroyGame();
		ActivityTracker.unregister();
		super.onDestroy();
		System.runFinalizersOnExit(true);
		// Ends the process, so static state such as the canvas destroy guard starts fresh on the
		// next launch.
		System.exit(0);
	}

	/** Called when Activity is started */
	@Override
	protected void onStart() {
		super.onStart();
	}

	/** Called when Activity is stopped */
	@Override
	protected void onStop() {
		try {
			Base.stop(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onStop();
	}

	/** Called when a child Activity returns a result */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (ResultHub.listener != null) {
			ResultHub.listener.onActivityResult(requestCode, resultCode, intent);
		}
	}

	/** Intercept key events */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// All input goes into the canvas queues instead of normal view dispatch.
		return canvas.dispatchKeyEvent(event);
	}

	/** Intercept touch events */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return canvas.dispatchTouchEvent(event);
	}

	/** Intercept trackball events */
	@Override
	public boolean dispatchTrackballEvent(MotionEvent event) {
		return canvas.dispatchTrackballEvent(event);
	}
}
