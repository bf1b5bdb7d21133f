/*
 * Holds a 4x4 transform in 16.16 fixed point and builds it in place. setIdentity, setFrustum,
 * setRotation and setTranslation set values outright. scale, normalize and translate fold a
 * further step in on the right, so the step applied last in code acts first on a point. multiply
 * composes two matrices through a private scratch array, and mul is the shared 16.16 product that
 * the in-place steps use.
 */
package net.brinevio.totemo.board;

import mojo.FixedMath;

/**
 * A 4x4 matrix in 16.16 fixed point, column-major as GL loads it: m[col * 4 + row]. The scale and
 * translate calls multiply on the right, so they act before what the matrix held.
 */
public final class FixedMatrix4
{
	public final int[] m = new int[16];
	/**
	 * Scratch for multiply, so the result is written to m only after every entry has been read,
	 * which lets a or b be this matrix.
	 */
	private final int[] product = new int[16];

	private static int mul(int a, int b)
	{
		// The 64-bit product keeps all 32.32 bits before the shift back to 16.16: 0x18000 (1.5)
		// times 0x20000 (2) gives 0x30000 (3).
		return (int)((long)a * b >> 16);
	}

	public final void setIdentity()
	{
		for (int i = 0; i < 16; i++)
		{
			// Indices 0, 5, 10 and 15 are the diagonal in column-major order, and 0x10000 is 1.0.
			m[i] = i % 5 == 0 ? 0x10000 : 0;
		}
	}

	/**
	 * A perspective projection, as glFrustum with left -right, bottom -top: right and top are the
	 * half sizes of the view at distance near. Example: right w/4, top h/4, near h/2 shows the
	 * rectangle of w by h at distance h.
	 */
	public final void setFrustum(int right, int top, int near, int far)
	{
		for (int i = 0; i < 16; i++)
		{
			m[i] = 0;
		}

		// near and right only need to share a unit, since the shift makes the ratio 16.16: near
		// 100 and right 50 give 0x20000. right, top and far - near must not be zero, or the
		// division throws ArithmeticException.
		m[0] = (int)(((long)near << 16) / right);
		m[5] = (int)(((long)near << 16) / top);
		m[10] = (int)(-((long)(far + near) << 16) / (far - near));
		m[11] = -0x10000;
		// This entry is not shifted, so it comes out in the units of far and near; the long
		// product keeps far * near from overflowing int.
		m[14] = (int)(-2L * far * near / (far - near));
	}

	/**
	 * Turns the three axes about the vertical (y) axis by the angle in 16.16 radians; the
	 * translation stays.
	 */
	public final void setRotation(int radians)
	{
		int cos = FixedMath.cos(radians);
		int sin = FixedMath.sin(radians);

		// Only the upper 3x3 is written: the bottom row and the translation in m[12..14] keep
		// their values, and any scale set before is replaced.
		m[0] = cos;
		m[1] = 0;
		m[2] = -sin;
		m[4] = 0;
		m[5] = 0x10000;
		m[6] = 0;
		m[8] = sin;
		m[9] = 0;
		m[10] = cos;
	}

	public final void setTranslation(int x, int y, int z)
	{
		m[12] = x;
		m[13] = y;
		m[14] = z;
	}

	/**
	 * Scales the three axes by x, y and z before the rest.
	 */
	public final void scale(int x, int y, int z)
	{
		for (int row = 0; row < 4; row++)
		{
			m[row] = mul(m[row], x);
			m[4 + row] = mul(m[4 + row], y);
			m[8 + row] = mul(m[8 + row], z);
		}
	}

	/**
	 * Rescales each of the three axes to the given length, keeping its direction; a negative
	 * length turns the axis round. On the identity this is the same as scale.
	 */
	public final void normalize(int x, int y, int z)
	{
		int[] lengths = { x, y, z };

		for (int col = 0; col < 3; col++)
		{
			double a = m[col * 4], b = m[col * 4 + 1], c = m[col * 4 + 2];
			double length = Math.sqrt(a * a + b * b + c * c);

			if (length == 0)
			{
				continue;
			}

			double factor = lengths[col] / length;

			for (int row = 0; row < 4; row++)
			{
				// A column of (0x20000, 0, 0) asked for length 0x10000 gets factor 0.5 and becomes
				// (0x10000, 0, 0).
				m[col * 4 + row] = (int)Math.round(m[col * 4 + row] * factor);
			}
		}
	}

	/**
	 * Moves by (x, y, z) before the rest: the point (x, y, z) goes where the matrix sends it, and
	 * that becomes the new origin.
	 */
	public final void translate(int x, int y, int z)
	{
		for (int row = 0; row < 4; row++)
		{
			m[12 + row] += mul(m[row], x) + mul(m[4 + row], y) + mul(m[8 + row], z);
		}
	}

	/**
	 * This becomes a times b; either may be this matrix.
	 */
	public final void multiply(FixedMatrix4 a, FixedMatrix4 b)
	{
		for (int col = 0; col < 4; col++)
		{
			for (int row = 0; row < 4; row++)
			{
				long sum = 0;

				for (int k = 0; k < 4; k++)
				{
					sum += (long)a.m[k * 4 + row] * b.m[col * 4 + k];
				}

				product[col * 4 + row] = (int)(sum >> 16);
			}
		}

		System.arraycopy(product, 0, m, 0, 16);
	}
}
