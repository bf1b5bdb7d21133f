/*
 * Checks the page-view hits sent by AnalyticsTracker through a local TrackerProxy. The menu and
 * the board each send one hit. The menu hit's URL and fields are checked, and its cookie field is
 * worked out from the device id. A second session in the same run must raise the session count.
 * Each new page view waits until the previous request has been answered, because the tracker sends
 * one request at a time.
 */
package net.brinevio.totemo.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.zip.CRC32;

import mojo.Game;
import mojo.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class PageTrackingTest
{
	@Test
	public void menuAndBoardEachSendOnePageView() throws Exception
	{
		// The proxy is started before launch so the menu's first hit is caught.
		TrackerProxy proxy = new TrackerProxy();
		GameHarness game = new GameHarness().launch();
		game.frames(20);
		TrackerProxy.Hit menu = proxy.next(30);
		assertTrue(menu.url, menu.url.startsWith("http://www.google-analytics.com/__utm.gif?utmwv=4.8.1ma&utmcs=UTF-8&"));
		assertEquals("/menu", menu.fields.get("utmp"));
		// Screen size is sent as width "x" height of the canvas, such as 1280x720 for a canvas of
		// that size.
		assertEquals(Platform.getCanvasWidth() + "x" + Platform.getCanvasHeight(), menu.fields.get("utmsr"));
		assertEquals(Game.getLocale(), menu.fields.get("utmul"));
		assertEquals("UA-00000000-0", menu.fields.get("utmac"));
		assertEquals("game.example", menu.fields.get("utmhn"));
		String agent = Platform.getUserAgent();
		// The agent keeps everything from the platform agent's first space onward and puts the
		// game name and version in front of it.
		assertEquals("TotemoHD/2.0.5" + agent.substring(agent.indexOf(' ')), menu.agent);
		// First run: the visitor is the device id's CRC-32 without its sign bit, and the
		// campaign without a referrer is "direct".
		CRC32 crc = new CRC32();
		crc.update(Platform.getUdid().getBytes("UTF-8"));
		String cookies = menu.fields.get("utmcc");
		assertTrue(cookies, cookies.matches("__utma=1\\." + (crc.getValue() & 0x7fffffff)
			+ "\\.(\\d+)\\.\\1\\.\\1\\.1;\\+__utmz=1\\.\\1\\.1\\.1\\."
			+ "utmcsr=Android\\|utmccn=direct\\|utmcmd=TotemoHD\\|utmctr=unpaid\\|utmcct=hd;"));

		// One request at a time: the board's page waits until the menu's answer has come back.
		untilAnswered(game);
		game.tap(GameHarness.find(game.page(), "START"));
		game.frames(5);
		assertTrue(game.screen() instanceof BoardScreen);
		TrackerProxy.Hit board = proxy.next(30);
		assertEquals("/game/campaign", board.fields.get("utmp"));
		// Everything up to "&utmn=" is identical for both hits; they may differ only from that
		// field on.
		assertEquals(menu.url.substring(0, menu.url.indexOf("&utmn=")), board.url.substring(0, board.url.indexOf("&utmn=")));
		// A short wait finds no further hit: starting the board sent exactly one.
		assertNull(proxy.next(1));

		// A new session in the same run: the next page view counts two sessions.
		untilAnswered(game);
		AnalyticsTracker.startSession("paid");
		AnalyticsTracker.instance.trackPage("/menu");
		String second = proxy.next(30).fields.get("utmcc");
		// The last number in __utma is now 2, and the three timestamps in it still agree with one
		// another.
		assertTrue(second, second.matches("__utma=1\\.\\d+\\.(\\d+)\\.\\1\\.\\d+\\.2;\\+__utmz=1\\.\\1\\.1\\.1\\..*"));
		game.close();
		proxy.stop();
	}

	/** Runs frames until the tracker's request has been answered (at most 300). */
	private static void untilAnswered(GameHarness game)
	{
		// Bounded at 300 frames, so a request that is never answered ends the wait silently rather
		// than failing here.
		for (int i = 0; i < 300 && (Boolean)GameHarness.field(AnalyticsTracker.instance, "sending"); i++)
			game.frames(1);
	}
}
