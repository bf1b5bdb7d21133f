/*
 * Checks the online pages while the network is down, and the once-a-day news fetch of the main
 * menu. It reuses OnlineLeaderboardTest's helpers to launch offline and then connect to a local
 * GameServer. Two news items are seeded, one with a link and one without. A return to the menu
 * must fetch them, and the news page must list them with ages and avatars. Tapping the linked item
 * must open its link. A later return to the menu must not fetch again the same day.
 */
package net.brinevio.totemo.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.Collections;

import net.brinevio.totemo.stub.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The online pages without a network, and the news the main menu asks for at most once a day.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class OnlineNewsTest
{
	@Test
	public void newsArriveOnceADayAndOpenTheirLinks() throws Exception
	{
		GameHarness game = OnlineLeaderboardTest.launchOffline();
		OnlineLeaderboardTest.openLeaderboard(game);
		// With no network the leaderboard page shows only the connection message, and a tap brings
		// back the main menu.
		assertNotNull(game.describe(), GameHarness.find(game.page(), "Connection Failed"));
		game.tap(640, 360);
		assertTrue(game.screen() instanceof MenuScreen2);

		GameServer server = OnlineLeaderboardTest.connect(game);
		long now = System.currentTimeMillis();
		// The first item is 90 s old, with its text split by "|" and a link. The second is 3600 s
		// old, with no link.
		server.addNews("Mia", "Cleared level 40|in survival", "http://news.example/mia", now - 90000, 1, false);
		server.addNews("Leo", "New record", null, now - 3600000, 2, false);
		// The menu shows again: the news are asked for.
		game.tap(GameHarness.find(game.page(), "OPTIONS"));
		game.back();
		// The news button exists only once the news answer has come back.
		OnlineLeaderboardTest.waitFor(game, () -> GameHarness.field(game.screen(), "newsButton") != null);
		Frame icon = (Frame)GameHarness.field(game.screen(), "newsButton");
		assertEquals(AssetLoader.getImage(19), ((Icon)icon.getChild(0)).getImage());

		// Without a network the news page says so and closes on a tap.
		shadowOf(OnlineLeaderboardTest.connectivity()).setActiveNetworkInfo(null);
		game.tap(icon);
		assertNotNull(GameHarness.find(game.page(), "Connection Failed"));
		game.tap(640, 360);
		assertTrue(game.screen() instanceof MenuScreen2);
		OnlineLeaderboardTest.connect(game, server);
		game.tap(icon);
		assertTrue(game.screen() instanceof NewsScreen);
		OnlineLeaderboardTest.waitFor(game, () -> GameHarness.find(game.page(), "Leo") != null);
		assertNotNull(GameHarness.find(game.page(), "Cleared level 40\nin survival"));
		// At least 90 s old when the row is built, plus the seconds the test has taken since: 90
		// to 199 passes.
		assertTrue(age(game, "Mia").matches("9\\d|1\\d\\d"));
		// 3600 s plus elapsed time, shown with a thousands comma: "3,6" followed by two digits.
		assertTrue(age(game, "Leo").matches("3,6\\d\\d"));
		// Exactly two avatar requests in total across the two item ids.
		assertEquals(2, Collections.frequency(server.requests, "/avatar/1.png") + Collections.frequency(server.requests, "/avatar/2.png"));
		// Each avatar that arrives rebuilds the list; tap once both are in.
		OnlineLeaderboardTest.waitFor(game, () -> java.util.Arrays.stream((NewsItem[])GameHarness.field(game.screen(), "entries")).allMatch(r -> r.avatar != null));
		game.frames(5);
		game.tap(GameHarness.find(game.page(), "Mia"));
		Intent[] started = new Intent[1];
		// The assignment inside the lambda keeps the first started intent found, so later polls do
		// not replace it with null.
		OnlineLeaderboardTest.waitFor(game, () -> started[0] != null || (started[0] = shadowOf(game.activity).getNextStartedActivity()) != null);
		assertEquals("http://news.example/mia", started[0].getDataString());

		// Back on the menu, and again later: no second request the same day.
		server.addNews("Ann", "Joined", null, System.currentTimeMillis(), 0, false);
		// The item added just now must not be fetched: back on the menu, then OPTIONS and back
		// again, the news count stays 1.
		game.tap(GameHarness.find(game.page(), "Menu"));
		assertTrue(game.screen() instanceof MenuScreen2);
		game.tap(GameHarness.find(game.page(), "OPTIONS"));
		game.back();
		game.frames(20);
		assertEquals(1, Collections.frequency(server.requests, "/news"));
		game.close();
		server.stop();
	}

	/** The age (seconds) a news row shows: the last text of the group that holds the name's line. */
	private static String age(GameHarness game, String name)
	{
		// Two parents up from the name's text is the row's details group; the age is its last
		// child.
		Group details = GameHarness.find(game.page(), name).parent.parent;
		return ((Text)details.getChild(details.count() - 1)).getText();
	}
}
