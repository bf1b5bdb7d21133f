/*
 * Writes a record 0 through Play.writeRecord before the game launches, then checks which parts of
 * it the start keeps and which it resets.
 */
package net.brinevio.totemo.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import mojo.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class SaveRecordTest
{
	/**
	 * Record 0 passes its checksum but its board names level 10 of a 4-level pack: the start keeps
	 * the record's volumes and flags, resets the counters and the board, and START plays the
	 * first level from its tutorial.
	 */
	@Test
	public void unreadableBoardResetsOnlyTheBoard() throws Exception
	{
		// Fields go in the order the start reads them: two volumes, a flag word, three longs, a
		// boolean, a byte and two ints. The asserts below tie 30 and 70 to volumes 0 and 1 and the
		// flag word to flags 1 and 4.
		SaveBuffer record = new SaveBuffer(64);
		record.writeInt(30);
		record.writeInt(70);
		// ~1 sets every bit but the lowest; the asserts expect flag 1 off and flag 4 on.
		record.writeInt(~1);
		record.writeLong(5);
		record.writeLong(6);
		record.writeLong(7);
		record.writeBoolean(true);
		record.writeByte(9);
		record.writeInt(0);
		record.writeInt(0);
		Play.writeRecord(record);

		GameHarness game = new GameHarness().launch();
		game.frames(20);
		assertEquals(30, Platform.getVolume(0));
		assertEquals(70, Platform.getVolume(1));
		assertFalse(TotemoGame.hasFlag(1));
		assertTrue(TotemoGame.hasFlag(4));
		// The reset counters show as a tickCount of 0, and the reset board as hasProgress false.
		assertEquals(0, BoardScreen.tickCount);
		assertFalse(Play.board().hasProgress);
		game.tap(GameHarness.find(game.page(), "START"));
		// Waits until the board is the shown screen before reading the state that START leads to.
		Play.waitFor(game, () -> game.screen() == Play.board());
		assertEquals(11, Play.state());
		game.close();
	}
}
