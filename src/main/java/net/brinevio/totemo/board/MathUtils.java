/*
 * Static helpers; the random picks share one Random, and the rest are plain integer arithmetic.
 */
package net.brinevio.totemo.board;

import java.util.Random;

/**
 * Integer helpers: random picks, clamping, 16.16 blends and power-of-two rounding.
 */
public final class MathUtils
{
	private static final Random random = new Random();

	private MathUtils()
	{
	}

	/**
	 * A random int from 0 to n, both included: random(3) gives 0, 1, 2 or 3.
	 */
	public static int random(int n)
	{
		// n must be at least 0, since nextInt throws IllegalArgumentException for a bound below 1.
		return random.nextInt(n + 1);
	}

	/**
	 * A random int from min to max, both included.
	 */
	public static int randomRange(int min, int max)
	{
		// max must not be below min, for the same reason.
		return min + random(max - min);
	}

	/**
	 * A random int within spread of base, both ends included: (400, 30) gives 370..430.
	 */
	public static int randomBetween(int base, int spread)
	{
		return base - spread + random(spread * 2);
	}

	/**
	 * A random index from 0 to last, both included.
	 */
	public static int randomIndex(int last)
	{
		return random(last);
	}

	/**
	 * True with the given probability in percent: chance(50) is a coin toss.
	 */
	public static boolean chance(int percent)
	{
		// A percent below 1 is never true, and 100 or more is always true.
		return random.nextInt(100) < percent;
	}

	public static int clamp(int value, int min, int max)
	{
		return value < min ? min : value > max ? max : value;
	}

	/**
	 * Blends from a to b by the 16.16 fraction t: t 0 gives a, 65536 gives b, 32768 halfway.
	 */
	public static int lerp(int a, int b, int t)
	{
		// The long product keeps (b - a) * t from overflowing before the shift.
		return a + (int)((long)(b - a) * t >> 16);
	}

	/**
	 * Step step of steps from from to to, with step held to 0..steps: (0, 255, 4, 8) gives 127.
	 */
	public static int interpolate(int from, int to, int step, int steps)
	{
		// Integer division truncates toward zero, and steps must not be 0.
		return from + (to - from) * clamp(step, 0, steps) / steps;
	}

	/**
	 * The smallest power of two not below n (1 for n up to 1): 100 gives 128, 128 gives 128.
	 */
	public static int roundUp(int n)
	{
		return nextPow2(n);
	}

	/**
	 * The smallest power of two not below n (1 for n up to 1): 60 gives 64, 64 gives 64.
	 */
	public static int nextPow2(int n)
	{
		int p = 1;
		// n must not exceed 1 << 30: past that, p overflows to a negative value and then to 0, and
		// the loop never ends.
		while(p < n)
			p <<= 1;
		return p;
	}
}
