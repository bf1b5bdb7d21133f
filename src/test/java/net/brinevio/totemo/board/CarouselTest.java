/*
 * Opens the carousel from the footer and drives it with taps, D-pad keys and drags, letting it
 * settle for 12 frames after each input. After each move it checks the fixed-point scroll
 * position, the centre index and the caption prefix shown. It also checks that the view matrix
 * maps the view's corners to the clip-space corners, and that the centre item and the toolbar
 * buttons start view intents or close the screen.
 */
package net.brinevio.totemo.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class CarouselTest
{
	private GameHarness game;
	private CarouselScreen carousel;

	/**
	 * Footer icon 6 opens the carousel on the middle item. Taps on the side items, keys 5 and 6
	 * and drags move it one item and snap, stopping at both ends; the centre caption follows; a
	 * tap on the centre item or the right toolbar button opens the link; the left one closes.
	 */
	@Test
	public void carouselMovesSnapsStopsAndOpensLinks()
	{
		game = new GameHarness().launch();
		game.frames(20);
		game.tap(GameHarness.byId(game.page(), 6));
		game.frames(5);
		assertTrue(game.describe(), game.screen() instanceof CarouselScreen);
		carousel = (CarouselScreen)game.screen();
		settle();
		assertItem(1, "A marble game");

		// The projection keeps depth 0 on the view's pixels: corners go to the clip corners.
		int[] m = ((FixedMatrix4)GameHarness.field(carousel, "viewMatrix")).m;
		// Each ratio divides by the w term, so the fixed-point scale cancels out. View point (0,0)
		// lands at clip x -1 and y +1, which is the top-left corner.
		assertEquals(-1.0, (double)m[12] / m[15], 0.01);
		assertEquals(1.0, (double)m[13] / m[15], 0.01);
		// The right edge, x 1280, maps to clip x +1, and the bottom edge, y 720, maps to clip y
		// -1.
		assertEquals(1.0, (1280.0 * m[0] + m[12]) / (1280.0 * m[3] + m[15]), 0.01);
		assertEquals(-1.0, (720.0 * m[5] + m[13]) / (720.0 * m[7] + m[15]), 0.01);

		// The centre icon is 256 wide with its foot at y 360: taps beside it step one item.
		game.tap(1100, 300);
		settle();
		assertItem(2, "A tile game");
		// Item 2 is the last one, so a right key press leaves the carousel where it is.
		game.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		settle();
		assertItem(2, "A tile game");
		game.tap(640, 300);
		assertOpened("http://game.example/g3");

		game.tap(200, 300);
		settle();
		assertItem(1, "A marble game");
		game.key(KeyEvent.KEYCODE_DPAD_LEFT);
		settle();
		// The second left key press finds the carousel already at item 0 and does nothing.
		game.key(KeyEvent.KEYCODE_DPAD_LEFT);
		settle();
		assertItem(0, "A falling blocks game");

		// A drag moves an item per 400 pixels and snaps to the nearest; it stops at both ends.
		game.drag(700, 300, 600, 300);
		settle();
		assertItem(0, "A falling blocks game");
		game.drag(700, 300, 440, 300);
		settle();
		assertItem(1, "A marble game");
		// Dragging 1100 pixels left from item 1 would reach 3.75 items, so it is clamped to item
		// 2, and the drag back the other way is clamped to item 0.
		game.drag(1200, 300, 100, 300);
		settle();
		assertItem(2, "A tile game");
		game.drag(100, 300, 1200, 300);
		settle();
		assertItem(0, "A falling blocks game");

		game.tap(GameHarness.byId(game.page(), 2));
		assertOpened("http://game.example/g1");
		game.tap(GameHarness.byId(game.page(), 1));
		game.frames(5);
		assertTrue(game.screen() instanceof MenuScreen2);
		game.close();
	}

	private void settle()
	{
		game.frames(12);
	}

	private void assertItem(int index, String caption)
	{
		// scrollPos counts items with 16 fraction bits, so a settled item n reads exactly n << 16.
		assertEquals(index << 16, GameHarness.field(carousel, "scrollPos"));
		assertEquals(index, GameHarness.field(carousel, "lastIndex"));
		// Only the first caption.length() characters of the text buffer are compared, because the
		// buffer can hold more characters than the caption.
		char[] shown = (char[])GameHarness.field(GameHarness.field(carousel, "textField"), "chars");
		assertEquals(caption, new String(shown, 0, caption.length()));
	}

	private void assertOpened(String url)
	{
		Intent intent = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}
}
