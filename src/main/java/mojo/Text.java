/*
 * Loads one key=value table for the device language at init and answers lookups from it, so an
 * untranslated key shows up as itself.
 */
package mojo;

import java.util.HashMap;

/**
 * Localized texts. init takes the device language and reads the optional table asset
 * "text/<language>.txt" (UTF-8, one key=value per line); lookup gives a key's text, or the key
 * itself when the table has no entry.
 */
public final class Text
{
	/** The current language, for example "en". */
	public static String language;

	private static final HashMap<String, String> table = new HashMap<String, String>();

	private Text()
	{
	}

	public static void init()
	{
		language = Platform.getLanguage();
		// Cleared first, so a second init with another language keeps no entries from the first. A
		// missing table then leaves every lookup returning its key.
		table.clear();
		DataReader reader = Platform.loadAsset("text/" + language + ".txt");

		if (reader == null)
			return;

		String text;

		try
		{
			text = new String(reader.getBytes(), 0, reader.available(), "UTF-8");
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			throw new Error(e);
		}

		// split drops trailing empty lines, and a trailing carriage return is cut below, so tables
		// with CRLF line ends read the same.
		String[] lines = text.split("\n");

		for (int i = 0; i < lines.length; i++)
		{
			String line = lines[i];

			if (line.endsWith("\r"))
				line = line.substring(0, line.length() - 1);

			// Lines without '=' are ignored; the value is everything after the first '='.
			int eq = line.indexOf('=');

			// eq > 0 also skips lines that start with '=', so no key is ever empty.
			if (eq > 0)
				table.put(line.substring(0, eq), line.substring(eq + 1));
		}
	}

	public static String lookup(String key)
	{
		String text = table.get(key);
		return text != null ? text : key;
	}
}
