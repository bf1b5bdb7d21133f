/*
 * Starts the game from a save record written before launch, with progress but nothing cleared.
 * Checks that LevelSelect pages between its two groups by key and by corner tap without running
 * past either end. Then checks that the second group is reported as locked and that its level
 * button neither is enabled nor changes the screen.
 */
package net.brinevio.totemo.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.view.KeyEvent;

import mojo.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class LevelSelectRulesTest
{
	/**
	 * A saved record with progress but no level cleared (the pack's Forest opens River after one
	 * level, so play never shows River locked): START opens LevelSelect on Forest. Keys 5 and 6
	 * (d-pad left and right) and the top corners page between the groups and stop at both ends;
	 * River is "Locked" and its level button starts nothing.
	 */
	@Test
	public void pagingStopsAtTheEndsAndLockedLevelsDoNotStart() throws Exception
	{
		SaveBuffer record = new SaveBuffer(128);
		// Music and sound volume at 100, then a flags word of -1 with every bit set, followed by
		// three zero longs.
		record.writeInt(100);
		record.writeInt(100);
		record.writeInt(-1);
		record.writeLong(0);
		record.writeLong(0);
		record.writeLong(0);
		record.writeBoolean(true);
		record.writeByte(0);
		record.writeInt(0);
		record.writeInt(0);
		record.writeByte(8);
		record.writeByte(6);
		for (int i = 0; i < 48; i++)
			record.writeByte(i == 18 || i == 19 ? 1 : i == 29 ? 2 : 0);
		record.writeByte(2);
		record.writeInt(0);
		record.writeInt(1);
		record.writeInt(0);
		record.writeInt(0);
		// Must run before launch: the record is read as the game starts.
		Play.writeRecord(record);

		GameHarness game = new GameHarness().launch();
		game.frames(20);
		game.tap(GameHarness.find(game.page(), "START"));
		Play.waitFor(game, () -> game.screen() instanceof LevelSelect);
		LevelSelect select = (LevelSelect)game.screen();
		assertEquals(0, select.selected);
		// Both the left key and a tap on the top-left corner are tried on the first group; the
		// selection must stay at 0.
		game.key(KeyEvent.KEYCODE_DPAD_LEFT);
		game.tap(100, 50);
		assertEquals(0, select.selected);
		assertEquals("Completed 0%", GameHarness.field(select, "status"));

		game.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(1, select.selected);
		game.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		// The same two ways are tried at the other end: the right key and the top-right corner,
		// 100 px in from the view's width.
		game.tap(Game.viewWidth - 100, 50);
		assertEquals(1, select.selected);
		assertEquals("Locked", GameHarness.field(select, "status"));
		Button locked = GameHarness.byId(game.page(), 4);
		assertFalse(locked.isEnabled());
		// A tap on the disabled button must leave the very same LevelSelect instance showing after
		// ten frames.
		game.tap(locked);
		game.frames(10);
		assertSame(select, game.screen());

		// Corner taps still page after the locked tap, going back to 0 and then forward to 1.
		game.tap(100, 50);
		assertEquals(0, select.selected);
		game.tap(Game.viewWidth - 100, 50);
		assertEquals(1, select.selected);
		game.close();
	}
}
