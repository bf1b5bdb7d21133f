package mojo;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.opengl.EGL14;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Main view (SurfaceView). Handles input event queuing and game logic execution.
 */
public abstract class PlatformCanvas extends SurfaceView implements SensorListener, SurfaceHolder.Callback {
	// EGL
	private static EGL10 egl;
	private static EGLDisplay eglDisplay;
	private static EGLConfig eglConfig;
	private static EGLSurface eglSurface;
	private static EGLContext eglContext;

	// Runtime
	static int width;
	static int height;

	/**
	 * True means frames are stopped: initEgl sets it, resumeGl clears it, pauseGl sets it again,
	 * and frames run only while it is false.
	 */
	static volatile boolean paused;
	static volatile boolean finished;
	static boolean surfaceReady;

	/**
	 * When nonzero, rendering starts only once surfaceChanged reports a width times height equal
	 * to this value.
	 */
	static int forcedBufferSize;
	
	private Game renderer;
	private SurfaceHolder holder;
	/**
	 * One-shot guard for destroyGl; it is never cleared.
	 */
	private static volatile boolean destroyed;
	private static boolean useViewSize;

	// Multitouch
	private final int[] touchXs = new int[16];
	private final int[] touchYs = new int[16];
	private volatile int touchMask;
	private int lastTouchMask;

	// Sensor support
	private SensorManager sensorManager;
	private OrientationHandler rotationSensor;

	private float sensorX, sensorY, sensorZ;
	private int sensorCount, lastSensorCount;
	/**
	 * A 2x2 integer matrix applied to accelerometer x and y; initView sets it to identity.
	 */
	private int rot00, rot01, rot10, rot11;

	// Trackball support
	private float trackballX, trackballY;
	private float lastTrackballX, lastTrackballY;

	// Keyboard support
	private final int[] keyQueue = new int[16];
	/**
	 * Ring of 16 entries whose indices wrap with & 15. Releases are stored with the sign bit set.
	 */
	private int keyWriteIndex, keyReadIndex;

	/**
	 * Ring of 64 chars whose indices wrap with & 63.
	 */
	private final char[] charQueue = new char[64];
	private int charWriteIndex, charReadIndex;

	static {
		// GL state queries: value count and parameter, with their names
		int[] glQueries = {1, 3410, 1, 3411, 1, 3412, 1, 3413, 1, 3414, 1, 3415, 1, 3378, 1, 33000, 1, 33001, 1, 3377, 1, 3382,
				1, 3384, 1, 3385, 1, 3379, 1, 34018, 2, 3386, 4, 2978};
		String[] glQueryNames = {"GL_RED_BITS", "GL_GREEN_BITS", "GL_BLUE_BITS", "GL_ALPHA_BITS", "GL_DEPTH_BITS",
				"GL_STENCIL_BITS", "GL_MAX_CLIP_PLANES", "GL_MAX_ELEMENTS_VERTICES", "GL_MAX_ELEMENTS_INDICES",
				"GL_MAX_LIGHTS", "GL_MAX_MODELVIEW_STACK_DEPTH", "GL_MAX_PROJECTION_STACK_DEPTH",
				"GL_MAX_TEXTURE_STACK_DEPTH", "GL_MAX_TEXTURE_SIZE", "GL_MAX_TEXTURE_UNITS", "GL_MAX_VIEWPORT_DIMS",
				"GL_VIEWPORT"};
	}

	// === Setup ===================================================================================

	public PlatformCanvas(Context context) {
		super(context);
		initView();
	}

	public PlatformCanvas(Context context, AttributeSet attributeset) {
		super(context, attributeset);
		initView();
	}

	protected void initView() {
		Platform.canvas = this;
		setKeepScreenOn(true);

		// Initialize renderer/audio
		renderer = Platform.handler;

		// Set up surface
		holder = getHolder();
		holder.addCallback(this);
		// Older versions get a 16-bit format and GPU surface type. From version 11, and on one
		// listed model, the size comes from the view rather than from display metrics.
		if (SDK.sdkVersion < 9) {
			holder.setFormat(PixelFormat.RGB_565);
		}
		if (SDK.sdkVersion < 5) {
			holder.setType (SurfaceHolder.SURFACE_TYPE_GPU);
		}
		if (SDK.sdkVersion >= 11) {
			useViewSize = true;
		}
		if ("Kindle Fire".equals(Build.MODEL)) {
			useViewSize = true;
			forcedBufferSize = 593920;
		}

		// Initialize sensors
		rotationSensor = new OrientationHandler(this);
		sensorManager = (SensorManager)getContext().getSystemService(Context.SENSOR_SERVICE);
		
		// Start with no axis rotation.
		rot00 = 1;
		rot01 = 0;
		rot10 = 0;
		rot11 = 1;
		
		// Focus setup
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

	public void onFinishRequested() {
	}
	
	public void onPauseGame() {
	}
	
	public void onResumeGame() {
	}

	public void onDestroyGame(){
	}

	// === Implemented methods =====================================================================

	// SurfaceHolder.Callback: called when SurfaceView is created at startup
	public void surfaceCreated(SurfaceHolder holder) {
	}

	// SurfaceHolder.Callback: called when SurfaceView is destroyed at exit
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	// SurfaceHolder.Callback: called when SurfaceView is modified (sizechanged)
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
	}
	
	// === EGL initialization and buffer swapping ==================================================

	// Initializes EGL and loads textures
	protected final void initEgl() {
		// Get available screen resolution
		DisplayMetrics metrics = new DisplayMetrics();
		Platform.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		width = metrics.widthPixels;
		height = metrics.heightPixels;

		// The view size reflects the real surface, which the display metrics may not.
		if (useViewSize) {
			width = getWidth();
			height = getHeight();
		}

		egl = (EGL10)EGLContext.getEGL();

		eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		egl.eglInitialize(eglDisplay, version);

		int[] configSpec = {
				EGL10.EGL_DEPTH_SIZE,	0,
				EGL10.EGL_NONE
		};
		if (SDK.sdkVersion >= 11) {
			configSpec = new int[]{
					EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES_BIT,
					EGL10.EGL_NONE
			};
		}

		int[] num_config = new int[1];
		// The first call only counts matching configs; the second call fills the array.
		egl.eglChooseConfig(eglDisplay, configSpec, null, 0, num_config);

		int numConfigs = num_config[0];
		if (numConfigs <= 0) {
			throw new RuntimeException("no EGL config found");
		}

		// Get EGL config
		EGLConfig[] configs = new EGLConfig[numConfigs];
		egl.eglChooseConfig(eglDisplay, configSpec, configs, numConfigs, num_config);
		eglConfig = chooseConfig(configs);

		// Create EGL context
		int[] attribs = {
				EGL14.EGL_CONTEXT_CLIENT_VERSION, 1,
				EGL10.EGL_NONE
		};
		// Below version 11 the context is created without attributes.
		if (SDK.sdkVersion < 11) {
			attribs = null;
		}

		// Fall back to the first config if anything fails
		eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, attribs);
		// Any failure of context, surface or makeCurrent goes to recreateContext, which retries
		// with configs[0] and does not check its results.
		if (eglContext != null && eglContext != EGL10.EGL_NO_CONTEXT) {
			eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, holder, null);
			if (eglSurface != null && eglSurface != EGL10.EGL_NO_SURFACE) {
				if (! egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
					recreateContext(configs, attribs);
				} else {
					eglContext.getGL();
				}
			} else {
				recreateContext(configs, attribs);
			}
		} else {
			recreateContext(configs, attribs);
		}

		// Initialize platform
		Platform.init();

		// Initialize sound
		SoundManager.soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);

		// Flag builds whose signature hash differs
		Game.debugMode |= ! "719ed6613f886cd052eb298dac3d80be".equals(Platform.signatureHash);

		// Initialize game objects
		renderer.init();

		// Set so that resumeGl, which requires it, runs the first sensor and sound setup and then
		// clears it.
		paused = true;

		// Resume rendering
		resumeGl();
	}

	// Turns on sensors, recreates EGL surface, reloads textures, reinitializes sound
	protected final void resumeGl() {
		if (paused) {
			// Turn on sensors if required
			if (Platform.isFlagSet(SensorManager.SENSOR_ACCELEROMETER)) {
				enableSensor(SensorManager.SENSOR_ACCELEROMETER);
			}
			if (Platform.isFlagSet(SensorManager.SENSOR_ORIENTATION)) {
				enableSensor(SensorManager.SENSOR_ORIENTATION);
			}

			// Recreate EGL surface
			if (eglSurface == null) {
				// Only pauseGl nulls the surface, so this runs on a resume, not right after
				// initEgl.
				eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, holder, null);
				egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
			}

			// Reload textures
			if (TextureManager.textures != null) {
				TextureManager.textures.reload();
			}

			SoundManager.resume();

			paused = false;

			// Invoke user code
			renderer.onDraw();
		}
	}

	// Turns off sensors, destroys EGL surface, unloads textures, stops sound
	protected final void pauseGl() {
		if (! paused) {
			// Mark as paused and notify the game
			paused = true;
			renderer.onUpdate();

			// Turn off sensors if required
			if (Platform.isFlagSet(SensorManager.SENSOR_ACCELEROMETER)) {
				disableSensor(SensorManager.SENSOR_ACCELEROMETER);
			}
			if (Platform.isFlagSet(SensorManager.SENSOR_ORIENTATION)) {
				disableSensor(SensorManager.SENSOR_ORIENTATION);
			}

			// Destroy EGL surface
			if (eglSurface != null) {
				// The surface is unbound from the context before it is destroyed.
				egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				egl.eglDestroySurface(eglDisplay, eglSurface);
				eglSurface = null;
			}

			// Unload textures
			if (TextureManager.textures != null) {
				TextureManager.textures.unload();
			}
			
			SoundManager.pause();
		}
	}

	// Destroys EGL context
	protected final void destroyGl() {
		if (! destroyed){
			destroyed = true;
			// Pausing first stops sensors, textures and sound and removes the surface before the
			// context goes.
			pauseGl();
			
			egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			egl.eglDestroyContext(eglDisplay, eglContext);
			if (eglSurface != null) {
				egl.eglDestroySurface(eglDisplay, eglSurface);
			}
			egl.eglTerminate(eglDisplay);
			// surfaceChanged treats a width of 0 as not yet started.
			width = 0;
			
			eglSurface = null;
			eglContext = null;
			eglDisplay = null;
	
			// Dispose sound
			if (SoundManager.soundPool != null) {
				SoundManager.soundPool.release();
				SoundManager.soundPool = null;
			}

			// Dispose textures
			TextureManager.destroy();
		}
	}

	// Processes input events in queues and swaps buffers
	protected final void runFrame() {
		// Measure time for computing next frame delay
		long time = System.currentTimeMillis();

		int mask;

		Platform.runQueuedTasks();
		
		// Process queued events if any arrived
		if (eventCount != 0) {
			// Queues are read without locking; eventCount only tells whether anything arrived
			// since the last frame.
			eventCount = 0;
			
			// Touch screen
			mask = touchMask;

			// Runs while any pointer is down or was down last frame, so the final release is also
			// delivered.
			if ((lastTouchMask | mask) != 0) {
				renderer.onTouch(lastTouchMask, mask, touchXs, touchYs);
				lastTouchMask = mask;
			}

            // Keyboard (has keys queued)
            int index, entry;
            if (keyReadIndex != (mask = keyWriteIndex)) {
                for (index = keyReadIndex; index != mask; index = (index + 1) & 15) {
                    entry = keyQueue[index];
                    // Release entries are negative; clearing the sign bit restores the code.
                    if (entry >= 0) {
                        renderer.keyPressed(entry);
                    } else {
                        renderer.keyReleased(entry & Integer.MAX_VALUE);
                    }
                }
                keyReadIndex = index;
            }

			if (charReadIndex != (mask = charWriteIndex)) {
				for (index = charReadIndex; index != mask; index = (index + 1) & 63) {
					char c = charQueue[index];
					renderer.charTyped(c);
				}
				charReadIndex = index;
			}

            // Trackball moved
            float x = trackballX;
            float y = trackballY;
            float dx = x - lastTrackballX;
            float dy = y - lastTrackballY;

            if (dx != 0 || dy != 0) {
                lastTrackballX = x;
                lastTrackballY = y;
                // Movement is passed as 16.16 fixed point: a dx of 0.5 becomes 32768.
                renderer.onTrackball((int)(dx * 65536), (int)(dy * 65536));
            }

            // Accelerometer
            int count = sensorCount;
            // A reading is sent only if onSensorChanged ran since the last frame.
            if (lastSensorCount != count) {
                lastSensorCount = count;
                
                int xx = (int)(6682.812f * sensorX);
                int yy = (int)(6682.812f * sensorY);
                int zz = (int)(6682.812f * sensorZ);
                
                // With the identity matrix nx equals xx and ny equals yy.
                int nx = rot00 * xx + rot01 * yy;
                int ny = rot10 * xx + rot11 * yy;

                renderer.onAccelerometer(nx, ny, zz);
            }
        }

		// Invoke callback
		renderer.tick();
		renderer.draw();
		egl.eglSwapBuffers(eglDisplay, eglSurface);
		
		GlRenderer.frameStats.record();
		
		// Compute time spent
		int delay = 33 - (int)(System.currentTimeMillis() - time);

		// Aims at 33 ms per frame: a 20 ms frame gives delay 13 and a 12 ms sleep, and 32 ms or
		// more gives no sleep.
		if (delay > 1) {
			SystemClock.sleep(delay - 1);
		}
	}

	private void recreateContext(EGLConfig[] configs, int[] attribs) {
		if (eglContext != null && eglContext != EGL10.EGL_NO_CONTEXT) {
			egl.eglDestroyContext(eglDisplay, eglContext);
		}
		if (eglSurface != null && eglSurface != EGL10.EGL_NO_SURFACE){
			egl.eglDestroySurface(eglDisplay, eglSurface);
		}
		eglConfig = configs[0]; // Try the first config
		eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, attribs);
		eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, holder, null);
		egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
		eglContext.getGL();
	}

	/** Return the first fast window config with 8 red bits, else the first config */
	private EGLConfig chooseConfig(EGLConfig[] configs){
		// Used when no candidate passes or the search is skipped.
		EGLConfig config = configs[0];

		// Some device models always use the first config
		boolean use32bit = SDK.sdkVersion >= 9
				&& !"X10i".equals(Build.MODEL)
				&& !"R800x".equals(Build.MODEL)
				&& !"Droid".equals(Build.MODEL)
				&& !"Milestone".equals(Build.MODEL)
				&& !"MB525".equals(Build.MODEL) && !"ME525".equals(Build.MODEL)
				&& !"NOOKcolor".equals(Build.MODEL) && !"BNRV200".equals(Build.MODEL);

		// Versions below 9 and the listed models never search and keep configs[0].
		if (use32bit) {
			int[] value = new int[1];
			for (int n = 0; n < configs.length; n++) {
				EGLConfig candidate = configs[n];

				// Ignore slow configs
				int caveat = getConfigAttrib(value, candidate, EGL10.EGL_CONFIG_CAVEAT, EGL10.EGL_NONE);
				if (caveat == EGL10.EGL_SLOW_CONFIG) {
					continue;
				}

				// Ignore if no window support
				int surfaceType = getConfigAttrib(value, candidate, EGL10.EGL_SURFACE_TYPE, 0);
				if ((surfaceType & EGL10.EGL_WINDOW_BIT) == 0) {
					continue;
				}
				
				// Ignore color formats other than 8 bits per channel
				int redBits = getConfigAttrib(value, candidate, EGL10.EGL_RED_SIZE, 0);
				// The first match in array order wins; other channel sizes are not checked.
				if (redBits == 8) {
					return candidate; // Found one
				} 
			}
		}

		return config;
	}

	private static int getConfigAttrib(int[] value, EGLConfig config, int attrib, int defaultResult) {
		// Falls back to defaultResult if the query fails.
		return egl.eglGetConfigAttrib(eglDisplay, config, attrib, value) ? value[0] : defaultResult;
	}

	protected static boolean eglContextLost() {
		// False before initEgl has run, since egl is still null.
		return egl != null && egl.eglGetError() == EGL11.EGL_CONTEXT_LOST;
	}

	public static void flushInput() {
	}

	// === Input handling ==========================================================================

	private int eventCount;

	// Enables sensor
	public final void enableSensor(int type) {
		if (type == SensorManager.SENSOR_ACCELEROMETER) {
			sensorManager.registerListener(this, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME);
		} else if (type == SensorManager.SENSOR_ORIENTATION) {
			rotationSensor.enable();
		}
	}

	// Disables sensor
	public final void disableSensor(int type) {
		if (type == SensorManager.SENSOR_ACCELEROMETER) {
			sensorManager.unregisterListener(this);
		} else if (type == SensorManager.SENSOR_ORIENTATION) {
			rotationSensor.disable();
		}
	}

	// Called by PlatformActivity if it dispatched a key press event
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			return onKeyDown(event.getKeyCode(), event);
		case KeyEvent.ACTION_UP:
			return onKeyUp(event.getKeyCode(), event);
		case KeyEvent.ACTION_MULTIPLE:
			// Enqueue characters
			String string = event.getCharacters();
			if (string != null) {
				// Only as many chars as the 64-entry ring has free slots; one slot stays empty so
				// that a full ring does not read as empty.
				int end = Math.min(string.length(), (charReadIndex - charWriteIndex - 1) & 63);
				for (int n = 0; n < end; n++) {
					charQueue[charWriteIndex] = string.charAt(n);
					charWriteIndex = (charWriteIndex + 1) & 63;
				}
			}
			// Increment event counter
			eventCount = eventCount + 1;
			break;
		}
		return true;
	}

	// Enqueues keyboard events

	// Called by PlatformActivity if it dispatched a key down event
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int unicodeChar = event.getUnicodeChar();
		
		// Handle character input
		if (unicodeChar != 0) {
			// The character is queued even when the key code is also mapped below, and also on
			// repeats.
			eventCount++;
			charQueue[charWriteIndex] = (char)unicodeChar;
			charWriteIndex = (charWriteIndex + 1) & 63;
		}
		
		// Key press was a repeat event, so ignore
		if (event.getRepeatCount() > 0) {
			// Repeats add their character above but queue no key press.
			return true;
		}

		// Process key code and return if recognized
		int code = mapKeyCode(keyCode, event);
		if (code == -1) {
			return false;
		}

		// Increment event counter
		eventCount = eventCount + 1;

		// Push event to queue
		keyQueue[keyWriteIndex] = code;
		keyWriteIndex = (keyWriteIndex + 1) & 15;
		return true;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Process key code and return if recognized
		int code = mapKeyCode(keyCode, event);
		if (code == -1) {
			return false;
		}

		// Increment event counter
		eventCount = eventCount + 1;

		// Push event to queue
		keyQueue[keyWriteIndex] = code | Integer.MIN_VALUE;
		// The entry written above has the sign bit set to mark a release.
		keyWriteIndex = (keyWriteIndex + 1) & 15;
		return true;
	}

	// Maps Android key codes to game key codes, or to characters with bit 16 set
	private static int mapKeyCode(int keyCode, KeyEvent event) {
		// Named keys get small fixed codes. Space, clear, delete, letters and digits return the
		// character with bit 16 set, plus bit 17 for shift and bit 18 for ctrl, so shift+A gives
		// 0x30041. Unmapped keys return -1, which callers report as not handled.
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_CALL:
			return 2;

		case KeyEvent.KEYCODE_DPAD_UP:
			return 3;

		case KeyEvent.KEYCODE_DPAD_DOWN:
			return 4;

		case KeyEvent.KEYCODE_DPAD_LEFT:
			return 5;

		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return 6;

		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_BUTTON_SELECT:
			return 7;

		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_BUTTON_START:
			return 1;

		case KeyEvent.KEYCODE_BUTTON_X:
			return 8;

		case KeyEvent.KEYCODE_BUTTON_Y:
			return 9;

		case KeyEvent.KEYCODE_BUTTON_L1:
			return 0;

		case KeyEvent.KEYCODE_BUTTON_R1:
			return 10;
		default:
			int meta = event.getMetaState();

			// Map ctrl/shift meta state
			int metaKey = ((meta & (KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON | KeyEvent.META_CTRL_RIGHT_ON)) != 0 ? (1 << 18) : 0)
					| ((meta & (KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON | KeyEvent.META_SHIFT_RIGHT_ON)) != 0 ? (1 << 17) : 0);

			if (keyCode == KeyEvent.KEYCODE_SPACE) {
				return metaKey | (1 << 16) | ' ';
			}
			if (keyCode == KeyEvent.KEYCODE_CLEAR) {
				return metaKey | (1 << 16) | 0x7f;
			}
			if (keyCode == KeyEvent.KEYCODE_DEL) {
				return metaKey | (1 << 16) | '\b';
			}
			if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
				return metaKey | (1 << 16) | ('A' + (keyCode - KeyEvent.KEYCODE_A));
			}
			if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
				return metaKey | (1 << 16) | ('0' + (keyCode - KeyEvent.KEYCODE_0));
			}

			return -1;
		}
	}

	// Called by PlatformActivity if it dispatched a pointer event
	public boolean dispatchTouchEvent(MotionEvent event) {
		SDK sdk = SDK.instance;
		int action = event.getAction();

		// Move events carry all pointers
		if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
			int count = sdk.getPointerCount(event);
			// Pointers absent from this move are dropped from the mask.
			int mask = 0;
			for (int n = 0; n < count; n++) {
				int x = (int)sdk.getPointerX(event, n);
				int y = (int)sdk.getPointerY(event, n);
				int id = sdk.getPointerId(event, n);

				touchXs[id] = x;
				touchYs[id] = y;

				mask |= (1 << id);
			}
			touchMask = mask;
		} else {
			// The upper byte of the action holds the pointer index for pointer down and up.
			int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			int id = sdk.getPointerId(event, index);
			int x = (int)sdk.getPointerX(event, index);
			int y = (int)sdk.getPointerY(event, index);

			// Flip on/off bits
			action &= MotionEvent.ACTION_MASK;
			// Down (0) and pointer down (5) give 1; up (1), cancel (3) and pointer up (6) give 0.
			int flag = (((action >> 2) ^ action) ^ 1) & 1;
			touchXs[id] = x;
			touchYs[id] = y;
			touchMask = (touchMask & ~(1 << id)) | (flag << id);
		}

		// Increment event counter
		eventCount++;

		return true;
	}

	// Called by PlatformActivity if it dispatched trackball event
	public boolean dispatchTrackballEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Trackball press acts as the center key
			keyQueue[keyWriteIndex] = 7;
			keyWriteIndex = (keyWriteIndex + 1) & 15;
			break;
		case MotionEvent.ACTION_UP:
			keyQueue[keyWriteIndex] = 7 | Integer.MIN_VALUE;
			keyWriteIndex = (keyWriteIndex + 1) & 15;
			break;
		case MotionEvent.ACTION_MOVE:
			// Movement accumulates, and runFrame sends the difference from its last reading.
			trackballX += event.getX();
			trackballY += event.getY();
			break;
		}

		eventCount++;
		return true;
	}

	// Accelerometer integration
	public void onSensorChanged(int sensor, float[] values) {
		// The counter lets runFrame tell a new reading from one it has already sent.
		sensorCount = sensorCount + 1;
		sensorX = values[0];
		sensorY = values[1];
		sensorZ = values[2];
		eventCount++;
	}

	// Not used, but required by interface
	public void onAccuracyChanged(int sensor, int value) {
	}
}
