/*
 * Fixed-point maths in 16.16, with 65536 standing for 1.0. sin and cos convert to double and round
 * back, and smooth works in long so the products do not overflow.
 */
package mojo;

/**
 * 16.16 fixed-point trigonometry and easing: 65536 is 1.0, angles are in radians unless named
 * otherwise.
 */
public final class FixedMath
{
	/** Pi in 16.16. */
	private static final long PI = 205887;

	private FixedMath()
	{
	}

	/**
	 * 16.16 degrees to 16.16 radians: 180 << 16 gives pi (205887).
	 */
	public static int degToRad(int degrees)
	{
		// Example: 90 << 16 gives 90 * 205887 / 180 = 102943, pi / 2; long maths keeps the product
		// from overflowing int.
		return (int)(degrees * PI / (180L << 16));
	}

	public static int sin(int radians)
	{
		// Rounded back to 16.16, so the result runs from -65536 to 65536.
		return (int)Math.round(Math.sin(radians / 65536.0) * 65536.0);
	}

	public static int cos(int radians)
	{
		return (int)Math.round(Math.cos(radians / 65536.0) * 65536.0);
	}

	/**
	 * Smoothstep of t held to 0..1: 3t^2 - 2t^3, so 0 gives 0, 32768 gives 32768 and 65536 gives
	 * 65536, easing in and out at the ends.
	 */
	public static int smooth(int t)
	{
		long x = t < 0 ? 0 : t > 65536 ? 65536 : t;
		// Example: t = 16384 (0.25) gives square 4096 and a result of 4096 * 163840 >> 16 = 10240
		// (0.15625).
		long square = x * x >> 16;
		return (int)(square * (3 * 65536 - 2 * x) >> 16);
	}
}
