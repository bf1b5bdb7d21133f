/*
 * Static utilities grouped only by being small: colour packing as ARGB ints, hex, URL and UTF-8
 * encoding, query parameter lookup through findParam, JSON parsing through JsonObject.wrap, and
 * null-aware checks. The encoding helpers turn a missing UTF-8 charset into an Error, so callers
 * need no checked exceptions.
 */
package net.brinevio.totemo.board;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;

import org.json.JSONTokener;

/**
 * Small static helpers: packed 32-bit colours (alpha in the top byte), hex and URL encoding, query
 * parameters, JSON parsing, string and bounds checks.
 */
public final class Color
{
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private Color()
	{
	}

	/**
	 * Lowercase hex of the bytes, two digits each: {0x71, 0x9e} gives "719e".
	 */
	public static String encode(byte[] bytes)
	{
		char[] chars = new char[bytes.length * 2];
		for(int i = 0; i < bytes.length; i++)
		{
			// The shift sign-extends negative bytes, so both nibbles are masked: 0x9e gives 9,
			// then e.
			chars[i * 2] = HEX[bytes[i] >> 4 & 0xF];
			chars[i * 2 + 1] = HEX[bytes[i] & 0xF];
		}
		return new String(chars);
	}

	/**
	 * Every occurrence of target in text becomes replacement.
	 */
	public static String replace(String text, String target, String replacement)
	{
		return text.replace(target, replacement);
	}

	/**
	 * Grey of the given level (0..255) in red, green and blue, with the given alpha byte. The
	 * level is the low byte, so (colour & 0xFF) gives it back.
	 */
	public static int withAlpha(int level, int alpha)
	{
		return alpha << 24 | level << 16 | level << 8 | level;
	}

	/**
	 * Colour of the given alpha (0..255) and grey level (0..255): make(a, 255) is white and
	 * make(a, 0) black at alpha a.
	 */
	public static int make(int alpha, int grey)
	{
		return alpha << 24 | grey << 16 | grey << 8 | grey;
	}

	/**
	 * Opaque white scaled by n/255 in every channel, alpha included: 255 gives -1.
	 */
	public static int scale(int n)
	{
		// Example: 128 gives 0x80808080.
		return n << 24 | n << 16 | n << 8 | n;
	}

	/**
	 * Black with the given alpha (0..255).
	 */
	public static int fromAlpha(int alpha)
	{
		return alpha << 24;
	}

	/**
	 * The query part of a URL tail: anything from a '#' fragment on is dropped, so
	 * "error=access_denied#_=_" gives "error=access_denied".
	 */
	public static String parseQuery(String text)
	{
		int hash = text.indexOf('#');
		return hash == -1 ? text : text.substring(0, hash);
	}

	/**
	 * The URL-decoded value of name in a "key=value&key=value" query; null when absent.
	 */
	public static String getParam(String query, String name)
	{
		return findParam(query, name);
	}

	/**
	 * The URL-decoded value of name in a "key=value&key=value" text, for example a referrer; null
	 * when absent.
	 */
	public static String extractParam(String text, String name)
	{
		return findParam(text, name);
	}

	private static String findParam(String query, String name)
	{
		int start = 0;
		int length = query.length();
		// Walks the pairs separated by '&' and stops once start passes the end. For "a=1&b=x%20y"
		// and name "b", the first pair has key "a". The next pair starts at 4, with '=' at 5, and
		// its value "x%20y" decodes to "x y".
		while(start <= length)
		{
			int end = query.indexOf('&', start);
			if(end == -1)
				end = length;
			int eq = query.indexOf('=', start);
			// An '=' beyond this pair belongs to a later pair, so a pair without '=' is all key.
			if(eq == -1 || eq > end)
				eq = end;
			// Keys are compared exactly, undecoded and case-sensitive, and the first match wins.
			if(query.substring(start, eq).equals(name))
				return urlDecode(eq < end ? query.substring(eq + 1, end) : "");
			start = end + 1;
		}
		return null;
	}

	private static String urlDecode(String text)
	{
		try
		{
			// URLDecoder also turns '+' into a space.
			return URLDecoder.decode(text, "UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			// The Java platform is required to support UTF-8, so this is rethrown as an Error
			// instead of being declared.
			throw new Error(e);
		}
		catch(IllegalArgumentException e)
		{
			// A malformed escape is passed through as it is.
			return text;
		}
	}

	/**
	 * Form encoding of the text in UTF-8, as a query value: "/game/campaign" gives
	 * "%2Fgame%2Fcampaign".
	 */
	public static String urlEncode(String text)
	{
		try
		{
			// Spaces become '+', as in form encoding.
			return URLEncoder.encode(text, "UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			throw new Error(e);
		}
	}

	public static byte[] toUtf8Bytes(String text)
	{
		try
		{
			return text.getBytes("UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			throw new Error(e);
		}
	}

	/**
	 * Parses a JSON text into the game types of JsonObject.wrap: an object becomes a JsonObject,
	 * an array an Object[]. Text that does not parse, or null, gives fallback.
	 */
	public static Object parseJson(String text, Object fallback)
	{
		if(text == null)
			return fallback;
		try
		{
			// nextValue reads the first JSON value of the text. Any exception, from parsing or
			// from wrapping, gives fallback.
			return JsonObject.wrap(new JSONTokener(text).nextValue());
		}
		catch(Exception e)
		{
			return fallback;
		}
	}

	/**
	 * True when (x, y) lies in the rectangle at (left, top) of the given size; the left and top
	 * edges are inside, the right and bottom edges outside.
	 */
	public static boolean contains(int x, int y, int left, int top, int width, int height)
	{
		return x >= left && x < left + width && y >= top && y < top + height;
	}

	/**
	 * Same length and same bytes. The time taken does not depend on where they differ.
	 */
	public static boolean sameBytes(byte[] a, byte[] b)
	{
		return MessageDigest.isEqual(a, b);
	}

	/**
	 * True when index is an element of array; a null array has none.
	 */
	public static boolean isValidIndex(Object[] array, int index)
	{
		return array != null && index >= 0 && index < array.length;
	}

	public static boolean inBounds(Object[] array, int index)
	{
		return isValidIndex(array, index);
	}

	/**
	 * Null or no characters.
	 */
	public static boolean isEmpty(String text)
	{
		return text == null || text.length() == 0;
	}

	/**
	 * Null, or nothing but white space.
	 */
	public static boolean isBlank(String text)
	{
		// trim drops every character up to U+0020, so control characters also count as blank.
		return text == null || text.trim().length() == 0;
	}
}
