/*
 * Runs the game under Robolectric and keeps the game's frames in step with the test thread. A gate
 * task re-queues itself and counts each frame start in arrivals, then blocks until frames(n)
 * releases a permit. frames returns once the gate has counted n more arrivals, idling the main
 * looper meanwhile. Input goes in through between, which wraps an event in a one-shot task so it
 * is dispatched at the start of a frame on the render thread. The free flag lifts the gate for
 * pausing and closing, and the describe and field helpers read private game state through
 * reflection.
 */
package net.brinevio.totemo.board;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.InputStream;
import java.util.Properties;

import mojo.Game;
import mojo.Platform;
import mojo.PlatformActivity;
import mojo.PlatformCanvas;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the host's part for the game under Robolectric: it launches PlatformActivity, points the
 * application's sourceDir at the resource apk that aapt built, answers MediaPlayer's media queries,
 * emits the surface callbacks that start the render thread, and feeds touches, keys and sensor
 * readings into the canvas queues the way the device would. Frames run on the game's own thread,
 * each held at its start until frames(n) lets it run, so game time passes only as the harness asks.
 */
public final class GameHarness
{
	/** A landscape 1280x720 display, the view the game lays out for. */
	public static final String QUALIFIERS = "w1280dp-h720dp-land-mdpi";

	/**
	 * Public, so tests can drive the lifecycle directly, for example by pausing and resuming.
	 */
	public ActivityController<PlatformActivity> controller;
	public PlatformActivity activity;
	public PlatformCanvas canvas;
	/**
	 * Set on each ACTION_DOWN, so the moves and the release of one gesture share that press's
	 * time.
	 */
	private long downTime;
	/**
	 * Each permit lets one frame pass the gate. frames drains leftover permits before releasing
	 * new ones.
	 */
	private final java.util.concurrent.Semaphore permits = new java.util.concurrent.Semaphore(0);
	/**
	 * Written on the render thread and read by the test thread, hence volatile. It counts the
	 * frames that have reached the gate.
	 */
	private volatile int arrivals;
	/**
	 * Once true it stays true, so the gate never blocks again.
	 */
	private volatile boolean free;

	/**
	 * Queued before the launch, it runs first in every frame and waits there for a permit. It lets
	 * frames run freely while the activity is paused (the pause waits for the render thread) and
	 * once the game is closing.
	 */
	private final mojo.Task gate = new mojo.Task()
	{
		@Override
		public void run()
		{
			// Counted before waiting, so frames sees this frame as waiting at its start.
			arrivals++;

			try
			{
				// Polls every 2 ms instead of blocking, so that freeing the gate or pausing the
				// activity releases a frame already waiting.
				while (!free && PlatformActivity.resumed && !permits.tryAcquire(2, java.util.concurrent.TimeUnit.MILLISECONDS))
					continue;
			}
			catch (InterruptedException e)
			{
				// An interrupt frees the gate for good, and every later frame runs without
				// waiting.
				free = true;
			}

			// A queued task runs once, so the gate queues itself again for the next frame.
			Platform.queueTask(this);
		}
	};

	public static String resourceApk()
	{
		try
		{
			// The properties file that the Android build tooling puts on the test classpath. A
			// missing file or a read error surfaces as a RuntimeException.
			InputStream in = GameHarness.class.getResourceAsStream("/com/android/tools/test_config.properties");
			Properties properties = new Properties();
			properties.load(in);
			in.close();
			return properties.getProperty("android_resource_apk");
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/** Launches the activity and runs frames until the splash screen has made way for a screen. */
	public GameHarness launch()
	{
		// About 12 days: each lap of a looping player doubles ShadowMediaPlayer's queued events (the
		// looping completion schedules the next one and its handler schedules another), and each
		// frame's SystemClock.sleep moves the clock on at once, so short laps soon flood the looper.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE / 2, 0));
		// Queued before the activity exists, so the gate is the first task of the very first
		// frame.
		Platform.queueTask(gate);
		controller = Robolectric.buildActivity(PlatformActivity.class);
		activity = controller.get();
		String apk = resourceApk();
		// Both the activity's ApplicationInfo and the package manager's copy point at the resource
		// apk, so either lookup finds the packaged resources.
		activity.getApplicationInfo().sourceDir = apk;
		PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
		info.applicationInfo.sourceDir = apk;
		controller.create().start().resume().visible();
		// Read only after create, start and resume have run, because the activity sets it up
		// during that sequence.
		canvas = Platform.canvas;
		surface();
		frames(2);
		return this;
	}

	/** The surface callbacks that Android would make once the window has its size. */
	public void surface()
	{
		SurfaceHolder holder = canvas.getHolder();
		canvas.surfaceCreated(holder);
		shadowOf(canvas).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, canvas.getWidth(), canvas.getHeight());
	}

	/**
	 * Lets n more frames run and waits until the next one waits at its start, letting the main
	 * looper run meanwhile. Before the first frame the game counts as waiting at frame 1.
	 */
	public void frames(int n)
	{
		// Before the first frame arrivals is 0 and counts as 1, so frames(2) waits for arrival 3.
		// From 5 arrivals, frames(1) waits for 6.
		int target = Math.max(arrivals, 1) + n;
		// A limit of 60 s plus 100 ms per requested frame. Running past it throws with the game's
		// tick count.
		long deadline = System.currentTimeMillis() + 60000 + n * 100L;
		// Permits left from earlier calls are dropped, so exactly n frames pass this time.
		permits.drainPermits();
		permits.release(n);

		while (arrivals < target)
		{
			// Main-thread work the frames post, such as activity starts and media callbacks, runs
			// while the test waits.
			shadowOf(Looper.getMainLooper()).idle();

			if (System.currentTimeMillis() > deadline)
				throw new IllegalStateException("frames stopped at tick " + Game.tickCount);

			try
			{
				Thread.sleep(2);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}

		// A final idle flushes whatever the last frame posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int toCanvasX(int x)
	{
		// Integer scaling from view units to canvas pixels that truncates. When the canvas is as
		// wide as the view, x comes back unchanged.
		return x * Platform.getCanvasWidth() / Game.viewWidth;
	}

	private int toCanvasY(int y)
	{
		return y * Platform.getCanvasHeight() / Game.viewHeight;
	}

	private void touch(int action, int x, int y)
	{
		long now = SystemClock.uptimeMillis();

		if (action == MotionEvent.ACTION_DOWN)
			downTime = now;

		// Built on the test thread, but dispatched and recycled only after between has run it
		// inside a frame.
		final MotionEvent event = MotionEvent.obtain(downTime, now, action, toCanvasX(x), toCanvasY(y), 0);
		between(() -> activity.dispatchTouchEvent(event));
		event.recycle();
	}

	/**
	 * Delivers input between two frames: the canvas counts an event before it queues it, so input
	 * that lands while a frame reads the queues can wait there for the next event.
	 */
	private void between(final Runnable input)
	{
		final java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
		// A one-shot task, so the dispatch happens on the render thread at a frame start, outside
		// the canvas's queue reading.
		Platform.queueTask(new mojo.Task()
		{
			@Override
			public void run()
			{
				input.run();
				done.set(true);
			}
		});

		// Frames are run one at a time until the task has run, and the task takes the first frame
		// that picks it up.
		while (!done.get())
			frames(1);
	}

	/** A tap at view coordinates. */
	public void tap(int x, int y)
	{
		// Held for two frames and then released, with three frames after the release so the game
		// can respond.
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(2);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(3);
	}

	/** A drag in view coordinates, moved in steps of about 20 units. */
	public void drag(int x1, int y1, int x2, int y2)
	{
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		frames(2);
		// One step per 20 units of the longer axis, with at least 1. For 700 to 440 that gives 260
		// / 20 = 13 steps of 20 units.
		int steps = Math.max(1, Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1)) / 20);

		for (int i = 1; i <= steps; i++)
		{
			// Multiplying before dividing makes the last step land exactly on x2 and y2.
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
			frames(1);
		}

		touch(MotionEvent.ACTION_UP, x2, y2);
		frames(3);
	}

	/** A key press and release with an Android key code. */
	public void key(int keyCode)
	{
		// The key is held for two frames and given three after release, the same timing as tap.
		between(() -> activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
		frames(2);
		between(() -> activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode)));
		frames(3);
	}

	public void back()
	{
		key(KeyEvent.KEYCODE_BACK);
	}

	/** One accelerometer reading, as the sensor service would deliver it. */
	public void accelerate(float x, float y, float z)
	{
		canvas.onSensorChanged(android.hardware.SensorManager.SENSOR_ACCELEROMETER, new float[] { x, y, z });
		// Two frames: a reading that lands after a frame's sensor check waits for the next frame,
		// and the canvas keeps only the latest reading.
		frames(2);
	}

	/**
	 * Shakes the device: n alternating readings left and right, one a frame as a sensor at the
	 * frame rate delivers them. A queued task gives each reading at the start of a frame (a task
	 * queued by a task runs in the next frame), so a slow test thread cannot spread the readings
	 * past the game's 15-frame shake window.
	 */
	public void shake(final int n)
	{
		// Counts readings sent, and its parity picks the sign: even readings push x to +12 and odd
		// ones to -12, with gravity on z.
		final java.util.concurrent.atomic.AtomicInteger sent = new java.util.concurrent.atomic.AtomicInteger();
		Platform.queueTask(new mojo.Task()
		{
			@Override
			public void run()
			{
				canvas.onSensorChanged(android.hardware.SensorManager.SENSOR_ACCELEROMETER, new float[] { (sent.get() & 1) == 0 ? 12f : -12f, 0f, 9.8f });

				if (sent.incrementAndGet() < n)
					Platform.queueTask(this);
			}
		});

		while (sent.get() < n)
			frames(1);

		// Two more frames, so the game handles the last reading before the method returns.
		frames(2);
	}

	public mojo.Screen screen()
	{
		return Game.current.getScreen();
	}

	/** The page a MenuScene shows, or null. */
	public Screen page()
	{
		mojo.Screen screen = screen();
		return screen instanceof MenuScene ? ((MenuScene)screen).currentScreen : null;
	}

	/** Pauses the activity (the game saves) and ends the render thread, as leaving the game does. */
	public void quit()
	{
		// The gate is freed first because pausing waits for the render thread, which would
		// otherwise sit blocked at the gate.
		free = true;
		controller.pause();
		canvas.onDestroyGame();
	}

	/** Ends the render thread the way a finishing activity does, and waits for it. */
	public void close()
	{
		free = true;
		// The gate is freed first so the render thread can run to its end.
		canvas.onFinishRequested();

		try
		{
			// The render thread is read from the canvas's private field and joined in 5 ms slices
			// for up to 10 s. The main looper is idled between slices, and running past the limit
			// returns without an error.
			java.lang.reflect.Field field = canvas.getClass().getDeclaredField("renderThread");
			field.setAccessible(true);
			Thread thread = (Thread)field.get(canvas);
			long deadline = System.currentTimeMillis() + 10000;

			while (thread != null && thread.isAlive() && System.currentTimeMillis() < deadline)
			{
				shadowOf(Looper.getMainLooper()).idle();
				thread.join(5);
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/** Finds the first widget, depth first, whose text is the given one. */
	public static Button find(Button root, String text)
	{
		return search(root, b -> b instanceof Text && text.equals(((Text)b).getText()));
	}

	/** Finds the widget with the given id, depth first. */
	public static Button byId(Button root, int id)
	{
		return search(root, b -> b.getId() == id);
	}

	/**
	 * Depth-first and pre-order: the root is tested before its children, the first match wins, and
	 * null means nothing matched.
	 */
	private static Button search(Button root, java.util.function.Predicate<Button> match)
	{
		if (match.test(root))
			return root;

		if (root instanceof Group)
			for (int i = 0; i < ((Group)root).count(); i++)
			{
				Button found = search(((Group)root).getChild(i), match);

				if (found != null)
					return found;
			}

		return null;
	}

	/** Taps the centre of a widget. */
	public void tap(Button b)
	{
		// The centre point uses integer halves of the widget's size.
		tap(b.getX() + b.getWidth() / 2, b.getY() + b.getHeight() / 2);
	}

	/** What the active screen shows: its widgets with ids, places and texts; on the board, the grid. */
	public String describe()
	{
		StringBuilder out = new StringBuilder();
		mojo.Screen screen = screen();
		out.append("screen: ").append(screen == null ? "none" : screen.getClass().getSimpleName());
		out.append("  (view ").append(Game.viewWidth).append('x').append(Game.viewHeight).append(")\n");

		if (page() != null)
			describe(out, page(), "  ");

		// On LevelSelect it prints the selected level's name and status.
		if (screen instanceof LevelSelect)
			out.append("  title \"").append(((String[])field(screen, "levelNames"))[((LevelSelect)screen).selected])
				.append("\", status \"").append(field(screen, "status")).append("\"\n");

		if (screen instanceof CarouselScreen && (Integer)field(screen, "lastIndex") >= 0)
			out.append("  centre item ").append(field(screen, "lastIndex")).append(": \"")
				.append(((String[])field(screen, "captions"))[(Integer)field(screen, "lastIndex")]).append("\"\n");

		if (screen instanceof BoardScreen)
		{
			int[] cells = (int[])field(screen, "cells");
			out.append("  state ").append(field(screen, "state")).append(", target ").append(field(screen, "targetSum"));
			out.append(", sum ").append(field(screen, "currentSum")).append(", level ").append((Integer)field(screen, "levelIndex") + 1);
			mojo.CharSet hud = (mojo.CharSet)field(screen, "textBuilder");
			// The timer text from the HUD builder is printed only when gameMode is 1.
			if ((Integer)field(screen, "gameMode") == 1)
				out.append(", timer ").append(hud.chars, 0, hud.length);
			out.append(", score ").append(field(screen, "score"));
			out.append(", board at ").append(field(screen, "boardOffsetX")).append(',').append(field(screen, "boardOffsetY")).append(" cells 94\n");

			// The board is printed as 8 columns by 6 rows, with cell (x, y) at index x + y * 8.
			for (int y = 0; y < 6; y++)
			{
				out.append("  ");

				for (int x = 0; x < 8; x++)
				{
					int c = cells[x + y * 8];
					// The mark is chosen in priority order: selected '*', next in line '+', then
					// clearing '~'. The value sits in the low 8 bits, so 1 | 2048 prints "*1", and
					// a value of 0 prints " .".
					char mark = (c & 2048) != 0 ? '*' : (c & 4096) != 0 ? '+' : (c & 1024) != 0 ? '~' : ' ';
					out.append((c & 255) == 0 ? " ." : "" + mark + (c & 255)).append(' ');
				}

				out.append('\n');
			}

			String[] lines = (String[])field(screen, "messageLines");
			int index = (Integer)field(screen, "messageIndex");

			// messageIndex points one past the line on screen, so the line is printed only when
			// the index is between 1 and the line count.
			if ((Integer)field(screen, "messageState") != 0 && lines != null && index > 0 && index <= lines.length)
				out.append("  message: ").append(lines[index - 1]).append('\n');

			Object menu = field(screen, "activeMenu");

			// The menu tree is printed only while paused, in state 9.
			if (menu instanceof Button && (Integer)field(screen, "state") == 9)
				describe(out, (Button)menu, "  ");
		}

		boolean music = false;
		// Music counts as playing if any stream's MediaPlayer is playing. With no sound manager,
		// nothing is checked.
		for (Object stream : mojo.SoundEffect.manager == null ? java.util.Collections.emptyList() : (java.util.List<?>)field(mojo.SoundEffect.manager, "streams"))
			music |= field(stream, "player") != null && ((android.media.MediaPlayer)field(stream, "player")).isPlaying();
		return out.append("  music ").append(music ? "playing" : "stopped").append('\n').toString();
	}

	private static void describe(StringBuilder out, Button b, String indent)
	{
		out.append(indent).append(b.getClass().getSimpleName());

		// An id of 0 is left out of the output, and so is a text colour of -1.
		if (b.getId() != 0)
			out.append(" id=").append(b.getId());

		out.append(" at ").append(b.getX()).append(',').append(b.getY()).append(' ').append(b.getWidth()).append('x').append(b.getHeight());

		if (b instanceof Text)
			out.append(" \"").append(((Text)b).getText()).append('"');

		if (b instanceof Text && (Integer)field(b, "color") != -1)
			out.append(" colour ").append(Integer.toHexString((Integer)field(b, "color")));

		if (b instanceof Icon && ((Icon)b).getImage() != null)
			out.append(" image");

		if (b instanceof Slider)
			out.append(" value ").append(((Slider)b).getValue());

		if (b instanceof Toggle)
			out.append(((Toggle)b).isChecked() ? " on" : " off");

		out.append('\n');

		// Children are printed below their parent, indented two more spaces for each level.
		if (b instanceof Group)
			for (int i = 0; i < ((Group)b).count(); i++)
				describe(out, ((Group)b).getChild(i), indent + "  ");
	}

	/** Reads a private field of the game's own objects, for show and tests. */
	public static Object field(Object target, String name)
	{
		try
		{
			// Walks from the object's own class up through its superclasses, so inherited private
			// fields are found. A name declared at more than one level resolves to the subclass's
			// field.
			for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
				for (java.lang.reflect.Field f : c.getDeclaredFields())
					if (f.getName().equals(name))
					{
						f.setAccessible(true);
						return f.get(target);
					}
		}
		catch (IllegalAccessException e)
		{
			throw new RuntimeException(e);
		}

		// A name found at no level throws, so a misspelt field fails loudly instead of reading
		// null.
		throw new IllegalArgumentException(name);
	}
}
