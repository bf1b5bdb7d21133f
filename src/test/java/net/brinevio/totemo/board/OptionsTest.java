/*
 * Walks the options screen with the network off. It checks that the music and sound sliders, their
 * plus and minus buttons and the shake toggle set Platform volumes and a flag. It checks that Menu
 * reapplies the music volume and that an activity pause writes these values to save record 0 in
 * the order TotemoGame reads them. It ends by checking that sounds played from the options screen,
 * including the click, use the sound volume.
 */
package net.brinevio.totemo.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;

import java.util.List;

import mojo.Platform;
import mojo.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class OptionsTest
{
	@Test
	public void slidersAndToggleSetVolumesAndFlagKeptInRecordZero()
	{
		// No network: the profile screen shows its connection message and nothing leaves the machine.
		ConnectivityManager cm = (ConnectivityManager)RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Cleared before launch so the profile screen opened at the end never reaches a server.
		shadowOf(cm).setActiveNetworkInfo(null);
		GameHarness game = new GameHarness().launch();
		game.frames(20);
		// The MediaPlayer is reached through two private fields: menuMusic on the game, then
		// player on that object.
		MediaPlayer music = (MediaPlayer)GameHarness.field(GameHarness.field(TotemoGame.instance, "menuMusic"), "player");
		assertTrue(music.isPlaying());
		assertTrue(music.isLooping());

		game.tap(GameHarness.find(game.page(), "OPTIONS"));
		Screen page = game.page();
		Slider musicSlider = (Slider)GameHarness.byId(page, 4);
		Slider soundSlider = (Slider)GameHarness.byId(page, 3);
		// Slider steps run 0 to 10, and volume is ten times the step: 10 here, 100 after music
		// plus.
		assertEquals(10, musicSlider.getValue());
		// Music minus (id 8) jumps to 0; sound minus (6) to 0, then a drag to a quarter of the slider
		// leaves step 3: volume 30.
		game.tap(GameHarness.byId(page, 8));
		assertEquals(0, musicSlider.getValue());
		assertEquals(0, Platform.getVolume(0));
		game.tap(GameHarness.byId(page, 6));
		assertEquals(0, Platform.getVolume(1));
		int y = soundSlider.getY() + soundSlider.getHeight() / 2;
		// The drag starts on the slider's last pixel so it lands on the knob wherever it sits, and
		// ends a quarter of the width from its left edge.
		game.drag(soundSlider.getX() + soundSlider.getWidth() - 1, y, soundSlider.getX() + soundSlider.getWidth() / 4, y);
		assertEquals(3, soundSlider.getValue());
		assertEquals(30, Platform.getVolume(1));
		// Without a record 0 every flag is set, so the shake toggle starts on; a tap clears flag 1.
		Toggle shake = (Toggle)GameHarness.byId(page, 9);
		// With no record 0 at start, the flags word has every bit set.
		assertTrue(shake.isChecked());
		game.tap(shake);
		assertFalse(TotemoGame.hasFlag(1));

		// Menu closes and reapplies the menu music: at volume 0 it stops.
		game.tap(GameHarness.find(page, "Menu"));
		assertTrue(game.screen() instanceof MenuScreen2);
		assertFalse(music.isPlaying());

		// Pausing the activity writes record 0; it reads back as TotemoGame.isRunning reads it.
		game.controller.pause();
		// The record's ints come in order: music volume 0, sound volume 30, then the flags word
		// with its bit of value 1 now clear.
		SaveBuffer record = new SaveFile(1024).load(0);
		assertEquals(0, record.readInt());
		assertEquals(30, record.readInt());
		assertEquals(0, record.readInt() & 1);
		game.controller.resume();
		// Resume alone is not enough; window focus is given back so frames run again.
		game.canvas.onWindowFocusChanged(true);
		game.frames(2);

		// Music plus (id 7) jumps to 10, and Menu starts the music again.
		game.tap(GameHarness.find(game.page(), "OPTIONS"));
		game.tap(GameHarness.byId(game.page(), 7));
		assertEquals(100, Platform.getVolume(0));
		game.tap(GameHarness.find(game.page(), "Menu"));
		assertTrue(music.isPlaying());

		// Profile plays the click (sound 141) and opens the profile screen. The menu backdrop plays
		// sounds of its own meanwhile; every sound plays at the sound volume.
		game.tap(GameHarness.find(game.page(), "OPTIONS"));
		// The click sound's lastTick changes when it plays, which shows that the Profile tap
		// played it.
		Object click = mojo.Resource.get(141);
		Object clickTick = GameHarness.field(click, "lastTick");
		List<?> played = (List<?>)GameHarness.field(shadowOf(SoundManager.soundPool), "playedSounds");
		int before = played.size();
		game.tap(GameHarness.find(game.page(), "Profile"));
		assertTrue(game.screen() instanceof ProfileScreen);
		assertNotEquals(clickTick, GameHarness.field(click, "lastTick"));
		assertTrue(played.size() > before);
		// Every sound played since the tap, the backdrop's included, is at 0.3, which is the sound
		// volume of 30 out of 100.
		for (int i = before; i < played.size(); i++)
			assertEquals(0.3f, ((ShadowSoundPool.Playback)played.get(i)).leftVolume, 0.001f);
		game.close();
	}
}
