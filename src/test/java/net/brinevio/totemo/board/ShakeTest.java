/*
 * Gives the shadowed sensor manager an accelerometer and clears the active network, then follows
 * the accelerometer listener and the board's retryCount through a campaign session. The listener
 * is absent on the menu and present once the board shows. Shakes during the tutorial and in the
 * pause menu change nothing, and six shakes after a quiet spell restart the level. The private get
 * reads an int field of the board by reflection through GameHarness.field.
 */
package net.brinevio.totemo.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;

import mojo.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class ShakeTest
{
	/**
	 * The reflected value must be an Integer for the cast to succeed.
	 */
	private static int get(Object target, String name)
	{
		return (Integer)GameHarness.field(target, name);
	}

	@Test
	public void sixShakesRestartTheLevelOnlyDuringPlay()
	{
		SensorManager sensors = (SensorManager)RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ConnectivityManager cm = (ConnectivityManager)RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		GameHarness game = new GameHarness().launch();
		game.frames(20);
		assertTrue(shadowOf(sensors).getListeners().isEmpty());

		// Showing the board turns the accelerometer on (flag 1 is set without a record 0); shakes
		// during the tutorial restart nothing.
		game.tap(GameHarness.find(game.page(), "START"));
		BoardScreen board = BoardScreen.instance;
		assertSame(board, game.screen());
		assertEquals(1, shadowOf(sensors).getListeners().size());
		game.shake(12);
		assertEquals(0, get(board, "retryCount"));

		// Taps 64 view units in from the lower right corner, with 10 frames after each tap, until
		// the state is 1, at most 40 times; the assert below fails if the tutorial never ends.
		for (int i = 0; i < 40 && get(board, "state") != 1; i++)
		{
			game.tap(Game.viewWidth - 64, Game.viewHeight - 64);
			game.frames(10);
		}

		assertEquals(1, get(board, "state"));
		// Nor in the pause menu.
		game.back();
		// Back in play opens the pause menu, state 9, and a second back returns to state 1.
		assertEquals(9, get(board, "state"));
		game.shake(12);
		assertEquals(0, get(board, "retryCount"));
		game.back();
		assertEquals(1, get(board, "state"));

		// In play the count starts over after 15 quiet frames: five shakes do nothing, six restart
		// the level.
		game.frames(20);
		game.shake(10);
		assertEquals(0, get(board, "retryCount"));
		assertEquals(1, get(board, "state"));
		game.frames(20);
		game.shake(12);
		assertEquals(1, get(board, "retryCount"));
		// Besides the retryCount, the restart shows as the state leaving 1.
		assertNotEquals(1, get(board, "state"));

		// Leaving the board through the pause menu's QUIT turns the accelerometer off.
		game.back();
		// QUIT is looked up in the board's pauseMenu field rather than in game.page().
		game.tap(GameHarness.find((Button)GameHarness.field(board, "pauseMenu"), "QUIT"));
		assertTrue(game.screen() instanceof MenuScreen2);
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		game.close();
	}
}
