package net.brinevio.totemo.board;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * One game session driven by typed commands: tap X Y, drag X1 Y1 X2 Y2, key N (an Android key
 * code), back, shake, frames N, show, quit. Coordinates are in view units, as `show` prints them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class StartSession
{
	@Test
	public void play() throws Exception
	{
		GameHarness game = new GameHarness().launch();
		game.frames(30);
		System.out.println(game.describe());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		System.out.print("> ");
		System.out.flush();

		while ((line = in.readLine()) != null)
		{
			String[] w = line.trim().split("\\s+");

			try
			{
				switch (w[0])
				{
					case "tap": game.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
					case "drag": game.drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4])); break;
					case "key": game.key(Integer.parseInt(w[1])); break;
					case "back": game.back(); break;
					case "shake": game.shake(12); break;
					case "frames": game.frames(Integer.parseInt(w[1])); break;
					case "show": break;
					case "quit": game.close(); return;
					case "": break;
					default: System.out.println("commands: tap X Y, drag X1 Y1 X2 Y2, key N, back, shake, frames N, show, quit");
				}

				if (w[0].length() > 0)
				{
					game.frames(10);
					System.out.println(game.describe());
				}
			}
			catch (RuntimeException e)
			{
				System.out.println("error: " + e);
			}

			System.out.print("> ");
			System.out.flush();
		}

		game.close();
	}
}
