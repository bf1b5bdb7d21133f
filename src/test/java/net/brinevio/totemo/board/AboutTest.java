/*
 * Drives the menu to the ABOUT page and checks its layout and behaviour: the heading and text
 * lines in child order, one link row per entry whose arrow fits inside it, a tap on a row starting
 * a single view intent, and back returning to the previous menu.
 */
package net.brinevio.totemo.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class AboutTest
{
	/** ABOUT: heading, the text lines without the blank one, a row per link with the arrow inside the panel; a row opens its URL. */
	@Test
	public void aboutShowsTextAndLinksAndARowOpensItsUrl()
	{
		GameHarness game = new GameHarness().launch();
		game.frames(20);
		game.tap(GameHarness.find(game.page(), "ABOUT"));
		game.frames(5);
		assertTrue(game.screen() instanceof MenuScreen);
		Group panel = (Group)game.page().getChild(0);
		assertEquals("About", ((Text)panel.getChild(0)).getText());
		assertEquals("Totem board 2.0.5", ((Text)panel.getChild(1)).getText());
		assertEquals("Add up the totems along a row or column.", ((Text)panel.getChild(2)).getText());
		assertEquals("Clear the board to win.", ((Text)panel.getChild(3)).getText());
		// Six children: the heading, three text lines, and the two link rows at indices 4 and 5.
		assertEquals(6, panel.count());
		for (int i = 0; i < 2; i++)
		{
			Frame row = (Frame)panel.getChild(4 + i);
			// The row id holds the row index above the low 8 bits and 2 below them, so row 0 has
			// id 2 and row 1 has id (1 << 8) | 2 = 258.
			assertEquals((i << 8) | 2, row.getId());
			Icon arrow = (Icon)row.getChild(1);
			assertNotNull(arrow.getImage());
			// The row, and the arrow in it, stay inside the panel.
			assertTrue(row.getX() >= panel.getX() && row.getX() + row.getWidth() <= panel.getX() + panel.getWidth());
			assertTrue(arrow.getWidth() > 0 && arrow.getX() + arrow.getWidth() <= row.getX() + row.getWidth());
		}

		game.tap(GameHarness.find(game.page(), "Support"));
		// The tap must start exactly one activity, and the menu must stay on screen rather than be
		// left.
		Intent intent = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://game.example/support", intent.getDataString());
		assertNull(shadowOf(game.activity).getNextStartedActivity());
		assertTrue(game.screen() instanceof MenuScreen);

		game.back();
		game.frames(5);
		assertTrue(game.screen() instanceof MenuScreen2);
		game.close();
	}
}
