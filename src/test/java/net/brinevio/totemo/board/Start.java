/*
 * Runs StartSession's single test through JUnitCore from a plain main method, prints each
 * failure's stack trace and exits with 0 only when the run succeeded.
 */
package net.brinevio.totemo.board;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The start: launches the game under Robolectric (its host here) and takes typed commands on
 * standard input. See StartSession for the commands.
 */
public final class Start
{
	public static void main(String[] args)
	{
		Result result = new JUnitCore().run(StartSession.class);

		for (org.junit.runner.notification.Failure failure : result.getFailures())
			System.out.println(failure.getTrace());

		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
