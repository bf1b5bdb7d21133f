/*
 * Starts a new game with no saved progress and plays level 1 through the tutorial, the intro
 * lines, a selection, a pair clear and the final lone clear. Each step waits on the board state or
 * the message line through Play helpers. It then checks the completion tip, the level bit in
 * groupMasks, and that record 0 is written before LevelSelect shows.
 */
package net.brinevio.totemo.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import android.view.KeyEvent;

import mojo.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class CampaignTest
{
	/**
	 * START without progress: the Skip corner does nothing before the tutorial (tip 167) shows;
	 * the tutorial goes on with a tap, the L1 key (game key 0) and the Skip corner, so do the
	 * level's intro lines; a tap on a piece selects it and highlights the next in line, a drag
	 * clears a pair adding up to the target, the 2 clears alone; the cleared board shows tip 161,
	 * sets the level's bit, saves record 0 and shows LevelSelect.
	 */
	@Test
	public void startPlaysTheFirstLevelToCleared()
	{
		GameHarness game = new GameHarness().launch();
		game.frames(20);
		// Save record 0 must be missing at first, so the final non-null load shows that this run
		// wrote it.
		assertNull(Platform.loadFile(0));
		game.tap(GameHarness.find(game.page(), "START"));
		Play.waitFor(game, () -> game.screen() == Play.board());
		assertEquals(0, GameHarness.field(Play.board(), "messageState"));
		// At messageState 0 the tutorial has not shown yet, and this skip must not move it on,
		// because the next wait still expects its first line.
		Play.skip(game);
		String[] tutorial = Play.tips(167);
		Play.waitFor(game, () -> tutorial[0].equals(Play.line()));
		game.tap(640, 400);
		Play.waitFor(game, () -> tutorial[1].equals(Play.line()));
		game.key(KeyEvent.KEYCODE_BUTTON_L1);
		Play.waitFor(game, () -> tutorial[2].equals(Play.line()));
		Play.skip(game);
		Play.waitFor(game, () -> "Drag along a row or column".equals(Play.line()));
		Play.skip(game);
		Play.waitFor(game, () -> Play.state() == 1);

		Play.tapCell(game, 2, 2);
		// Cell values carry flags above the low byte. 2048 marks the selected piece and 4096 the
		// next piece in line, which describe prints as '*' and '+'.
		assertEquals(game.describe(), 1 | 2048, Play.cell(2, 2));
		assertEquals(game.describe(), 1 | 4096, Play.cell(3, 2));
		assertEquals(1, Play.sum());
		// The sum meter on the left fills to the selection's sum.
		Play.waitFor(game, () -> (Integer)GameHarness.field(Play.board(), "progressFixed") == 1 << 16);
		Play.dragCells(game, 2, 2, 3, 2);
		Play.waitFor(game, () -> Play.cell(2, 2) == 0 && Play.cell(3, 2) == 0 && Play.state() == 1);
		assertEquals(2, Play.cell(5, 3));

		Play.tapCell(game, 5, 3);
		Play.waitFor(game, () -> Play.line() != null);
		assertEquals(5, Play.state());
		assertTrue(Play.line(), Arrays.asList(Play.tips(161)).contains(Play.line()));
		// Bit 0 of group mask 0 records level 1 as cleared.
		assertEquals(1, Play.board().groupMasks[0]);
		game.tap(640, 400);
		Play.waitFor(game, () -> game.screen() instanceof LevelSelect);
		assertNotNull(Platform.loadFile(0));
		game.close();
	}
}
