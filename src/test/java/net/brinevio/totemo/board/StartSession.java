/*
 * Runs an interactive session as a Robolectric test, so the Android classes work. play starts the
 * local servers and a tracker proxy, restores the saved files, launches the game offline, adds
 * data and connects. It then reads commands from standard input until quit or the end of input.
 * After every non-empty command it runs frames, settles pending network work and prints new server
 * requests, tracker hits, opened links and the screen description. On leaving it quits the game
 * and copies the files folder back to DATA, so the next run resumes the same storage.
 */
package net.brinevio.totemo.board;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mojo.Platform;

import net.brinevio.totemo.stub.GameServer;
import net.brinevio.totemo.stub.GraphServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * One game session driven by typed commands: tap X Y, drag X1 Y1 X2 Y2, key N (an Android key
 * code), back, shake, frames N, show, login, deny, type TEXT, referrer TEXT, quit. Coordinates
 * are in view units, as `show` prints them. Game time passes only as commands run frames (30 a
 * second). The game's server and the sign-in service are the stand-ins on loopback, with the data
 * that addData makes; the page tracker's requests go to TrackerProxy; the game's files are kept in
 * target/start-data between runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class StartSession
{
	/**
	 * A relative path, resolved against the working directory of the run.
	 */
	static final File DATA = new File("target/start-data");

	private GameHarness game;
	private final GameServer server = new GameServer("totemo");
	private final GraphServer graph = new GraphServer();
	private TrackerProxy tracker;
	private GraphServer.User ann;
	/**
	 * How many entries of each server's requests list have been printed so far; report prints from
	 * there on.
	 */
	private int serverSeen, graphSeen;

	@Test
	public void play() throws Exception
	{
		SocialSession.useGraph(graph.start());
		server.start();
		tracker = new TrackerProxy();
		// Done before the launch, so the game starts with the files left by the previous run.
		copy(DATA, RuntimeEnvironment.getApplication().getFilesDir());
		game = OnlineLeaderboardTest.launchOffline();
		// addData runs after the launch and before connect, so the server already holds the data
		// when the game is connected to it.
		addData();
		OnlineLeaderboardTest.connect(game, server);
		report();
		System.out.print(game.describe());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		System.out.print("> ");
		System.out.flush();

		while ((line = in.readLine()) != null && !line.trim().equals("quit"))
		{
			// An empty line splits into a single empty word, which runs no frames and prints
			// nothing.
			String[] words = line.trim().split("\\s+");

			try
			{
				switch (words[0])
				{
					// A missing or non-numeric argument throws a RuntimeException; the catch below
					// prints it and keeps the loop going.
					case "tap": game.tap(Integer.parseInt(words[1]), Integer.parseInt(words[2])); break;
					case "drag": game.drag(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4])); break;
					case "key": game.key(Integer.parseInt(words[1])); break;
					case "back": back(); break;
					case "shake": game.shake(12); break;
					case "login": redirect(graph.login(ann, 86400)); break;
					case "deny": redirect("fbconnect://success?error=access_denied&error_reason=user_denied"); break;
					// Takes everything after the word "type", so the text may contain spaces.
					case "type": type(line.trim().substring(4).trim()); break;
					// Sends the install-referrer broadcast with words[1] as its value, so the
					// value cannot contain spaces.
					case "referrer": RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", words[1])); break;
					case "frames": game.frames(Integer.parseInt(words[1])); break;
					case "show": case "": break;
					default: System.out.println("commands: tap X Y, drag X1 Y1 X2 Y2, key N, back, shake, frames N, show, login, deny, type TEXT, referrer TEXT, quit");
				}

				// Every command other than frames and show gets 10 frames so that its effect
				// appears; frames runs exactly the count given.
				if (!words[0].equals("frames") && !words[0].equals("show") && words[0].length() > 0)
					game.frames(10);

				if (words[0].length() > 0)
				{
					settle();
					report();
					System.out.print(game.describe());
				}
			}
			catch (RuntimeException e)
			{
				// Only runtime exceptions are caught; a checked exception from settle or report
				// ends the session.
				System.out.println("error: " + e);
			}

			System.out.print("> ");
			System.out.flush();
		}

		// The files are copied after game.quit, so anything the game writes while quitting is kept
		// as well.
		game.quit();
		copy(RuntimeEnvironment.getApplication().getFilesDir(), DATA);
		server.stop();
		graph.stop();
		tracker.stop();
	}

	/**
	 * The stand-ins' data: Ann plays on this device (a low score) and signs in to Facebook, where
	 * Bob, who plays, and Eve, who does not, are her friends; Cid's score is two days old; two
	 * news, Mia's with a link; the promo code FREE5.
	 */
	private void addData()
	{
		ann = graph.addUser("100", "Ann");
		graph.addFriends(ann, graph.addUser("200", "Bob"));
		graph.addFriends(ann, graph.addUser("300", "Eve"));
		long now = System.currentTimeMillis();
		server.addScore(server.addUser(Platform.getUdid(), "Ann", "Lisbon"), 0, 150, now);
		GameServer.User bob = server.addUser("bob-phone", "Bob", "Oslo");
		bob.fbid = "200";
		server.addScore(bob, 0, 1200, now);
		server.addScore(server.addUser("cid-phone", "Cid", "Rome"), 0, 950, now - 2 * SocialSession.DAY);
		server.addScore(server.addUser("dee-phone", "Dee", "Kyoto"), 0, 600, now);
		// Two news entries, one 90 s old and one an hour old; only the first has a link.
		server.addNews("Mia", "Cleared level 40|in survival", "http://news.example/mia", now - 90000, 1, false);
		server.addNews("Leo", "New record", null, now - 3600000, 2, false);
		server.promos.put("FREE5", "5 free hints");
	}

	/** The Facebook login dialog when it is showing, else null. */
	private static FacebookDialog loginDialog()
	{
		// Only the latest dialog is checked, so a login dialog behind a newer dialog is not found.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof FacebookDialog && dialog.isShowing() ? (FacebookDialog)dialog : null;
	}

	/** Hands the open login dialog's web client the redirect that the sign-in page would give. */
	private void redirect(String url)
	{
		FacebookDialog dialog = loginDialog();

		if (dialog != null)
			SocialSession.navigate(dialog, url);
		else
			System.out.println("no login dialog");
	}

	/** The back key goes to the login dialog when one is in front, else to the game. */
	private void back()
	{
		FacebookDialog dialog = loginDialog();

		if (dialog != null)
			dialog.onBackPressed();
		else
			game.back();
	}

	/** Puts text into the open text dialog and presses OK. */
	private void type(String text)
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

		// The text dialog is told apart from other alert dialogs by its view being an EditText.
		if (dialog != null && dialog.isShowing() && shadowOf(dialog).getView() instanceof EditText)
		{
			((EditText)shadowOf(dialog).getView()).setText(text);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		else
			System.out.println("no text dialog");
	}

	/**
	 * The stand-ins answer on worker threads: waits for those and runs the frames that hand each
	 * answer to the game and show what it changes, until nothing is under way (at most 5 s).
	 */
	private void settle() throws Exception
	{
		// pendingCount is private to Platform, so it is read by reflection.
		java.lang.reflect.Field pending = Platform.class.getDeclaredField("pendingCount");
		pending.setAccessible(true);
		long deadline = System.currentTimeMillis() + 5000;

		// While any thread named "http" is alive, this sleeps 5 ms. When none is alive but
		// pendingCount is above zero, it runs 5 frames to deliver the answers. It returns once
		// both are clear, or when the 5 s deadline passes.
		while (System.currentTimeMillis() < deadline)
			if (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("http")))
				Thread.sleep(5);
			else if (pending.getInt(null) > 0)
				game.frames(5);
			else
				return;
	}

	/**
	 * Prints the requests the stand-ins received, the page views the tracker sent with their
	 * campaign and the pages opened since the last command, and the dialog that is open.
	 */
	private void report() throws InterruptedException
	{
		if (loginDialog() != null)
			System.out.println("login dialog open: login or deny");

		AlertDialog text = ShadowAlertDialog.getLatestAlertDialog();
		if (text != null && text.isShowing())
			System.out.println("text dialog open: type TEXT");

		serverSeen = print("server", server, server.requests, serverSeen);
		graphSeen = print("graph", graph, graph.requests, graphSeen);

		// Drains the tracker's hits until next(0) yields null.
		for (TrackerProxy.Hit hit; (hit = tracker.next(0)) != null; )
		{
			// Cuts the source and campaign out of utmcc, each up to the next | or ;, and prints
			// "none" when a field is absent.
			Matcher source = Pattern.compile("utmcsr=([^|;]*)").matcher(hit.fields.get("utmcc"));
			Matcher campaign = Pattern.compile("utmccn=([^|;]*)").matcher(hit.fields.get("utmcc"));
			System.out.println("tracker got " + hit.fields.get("utmp") + " campaign " + (campaign.find() ? campaign.group(1) : "none")
				+ ", source " + (source.find() ? source.group(1) : "none"));
		}

		// Drains the started activities; only view intents, the links the game opens, are printed.
		for (Intent intent; (intent = shadowOf(game.activity).getNextStartedActivity()) != null; )
			if (Intent.ACTION_VIEW.equals(intent.getAction()))
				System.out.println("opened " + intent.getDataString());
	}

	private static int print(String who, Object lock, List<String> requests, int seen)
	{
		// Holds the server object's monitor while it walks that server's requests list.
		synchronized (lock)
		{
			// Prints the entries from seen onward and returns the new count, so each request is
			// printed once across calls.
			for (; seen < requests.size(); seen++)
				System.out.println(who + " got " + requests.get(seen));
			return seen;
		}
	}

	/** Copies the files of one folder into another (the device's storage, kept between runs). */
	private static void copy(File from, File to) throws java.io.IOException
	{
		File[] files = from.listFiles();
		// The target is created first; a missing source makes listFiles return null, and then
		// nothing is copied, as on the first run.
		to.mkdirs();

		// Only plain files are copied and subfolders are skipped; files already in the target are
		// overwritten.
		for (int i = 0; files != null && i < files.length; i++)
			if (files[i].isFile())
				Files.copy(files[i].toPath(), new File(to, files[i].getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
