/*
 * Sends the store's install-referrer broadcast and seeds save record 3 with an earlier tracker
 * session, then launches the game. It checks that the first tracked request's cookie combines the
 * saved visitor with the new referrer. It then pauses the activity and reads record 3 back to
 * confirm that this visit was saved.
 */
package net.brinevio.totemo.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mojo.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class InstallReferrerTest
{
	@Test
	public void referrerBecomesTheCampaignAndTheSavedVisitCarriesOn() throws Exception
	{
		// The store's broadcast, its referrer URL-encoded as the store sends it.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
			.putExtra("referrer", "utm_source%3Dbillboard%26utm_medium%3Dbanner"));
		// The broadcast is handled on the main looper, so the looper is idled before the game
		// starts.
		shadowOf(Looper.getMainLooper()).idle();
		// Record 3 as an earlier session left it: the fields in the order the tracker saves them.
		Platform.activity = Robolectric.buildActivity(Activity.class).create().get();
		SaveFile store = new SaveFile(1024);
		SaveBuffer out = store.getBuffer();
		// The first byte is the one readVersion takes back on load.
		out.writeByte(0);
		out.writeInt(12345);
		// 4 earlier sessions. The matched cookie expects this visit to be the fifth.
		out.writeInt(4);
		out.writeLong(1000000000L);
		out.writeLong(1100000000L);
		out.writeLong(1000000000L);
		out.writeInt(1);
		out.writeInt(1);
		out.writeString("utmcsr=Android|utmccn=direct|utmcmd=TotemoHD|utmctr=unpaid|utmcct=hd");
		store.save(3);

		TrackerProxy proxy = new TrackerProxy();
		GameHarness game = new GameHarness().launch();
		game.frames(20);
		// The cookie field of the first request the proxy receives.
		String cookies = proxy.next(30).fields.get("utmcc");
		// Fifth session of visitor 12345; the new referrer starts campaign 2 in this session.
		Matcher m = Pattern.compile("__utma=1\\.12345\\.1000000000\\.1100000000\\.(\\d+)\\.5;\\+__utmz=1\\.\\1\\.5\\.2\\."
			+ "utmcsr=Android\\|utmccn=billboard\\|utmcmd=TotemoHD\\|utmctr=unpaid\\|utmcct=hd;").matcher(cookies);
		assertTrue(cookies, m.matches());

		// The tracked page marks the state for saving; pausing saves it: record 3 holds this visit.
		game.controller.pause();
		SaveBuffer in = new SaveFile(1024).load(3);
		in.readVersion();
		assertEquals(12345, in.readInt());
		// The saved count went from 4 to 5 sessions, and the last long must equal the visit time
		// in the cookie.
		assertEquals(5, in.readInt());
		assertEquals(1000000000L, in.readLong());
		assertEquals(Long.parseLong(m.group(1)), in.readLong());
		// Resumed and given its surface again as after launch, so that close can end the render
		// thread as it normally does.
		game.controller.resume();
		game.surface();
		game.close();
		proxy.stop();
	}
}
