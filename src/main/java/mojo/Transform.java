/*
 * Stores the matrix entries, translation and alpha of a 2D transform as ints; toMatrix turns them
 * into a GL modelview matrix. All products go through mul, so every value stays in 16.16.
 */
package mojo;

/**
 * 2D affine transform in 16.16 fixed point, with an alpha. A point (x, y) maps to
 * (a*x + c*y + tx, b*x + d*y + ty); 65536 is 1.0, and alpha 65536 is opaque. Setters change only
 * the parts they name unless they say otherwise.
 */
public final class Transform
{
	int a;
	int b;
	int c;
	int d;
	int tx;
	int ty;
	int alpha;
	int flags;

	public Transform()
	{
		reset(0x10000);
	}

	/**
	 * Multiplies in 64 bits and shifts back to 16.16: mul(0x18000, 0x20000), 1.5 times 2, gives
	 * 0x30000.
	 */
	private static int mul(int x, int y)
	{
		return (int)((long)x * y >> 16);
	}

	/**
	 * A uniform scale about the origin, no translation, full alpha.
	 */
	public final void reset(int scale)
	{
		// setScale clears the translation as well, so reset leaves a pure scale.
		setScale(scale, scale);
		alpha = 0x10000;
	}

	public final void setFlags(int flags)
	{
		this.flags = flags;
	}

	/**
	 * A scale about the origin: rotation and translation are cleared, alpha is kept.
	 */
	public final void setScale(int scaleX, int scaleY)
	{
		a = scaleX;
		b = 0;
		c = 0;
		d = scaleY;
		tx = 0;
		ty = 0;
	}

	/**
	 * A uniform scale in place of rotation and scale; the translation stays.
	 */
	public final void setScale(int scale)
	{
		a = scale;
		b = 0;
		c = 0;
		d = scale;
	}

	/**
	 * Scale and alpha at once; the translation stays.
	 */
	public final void setScaleAndAlpha(int scale, int alpha)
	{
		setScale(scale);
		this.alpha = alpha;
	}

	public final void setAlpha(int alpha)
	{
		this.alpha = alpha;
	}

	/**
	 * A rotation by the angle in 16.16 radians in place of rotation and scale; the translation
	 * stays. Positive angles turn clockwise on screen, where y grows downwards.
	 */
	public final void setRotation(int radians)
	{
		int cos = FixedMath.cos(radians);
		int sin = FixedMath.sin(radians);

		// For a quarter turn cos is 0 and sin is 1, so (1, 0) maps to (0, 1), one step down the
		// screen.
		setRotationScale(cos, sin, 0x10000, 0x10000);
	}

	/**
	 * Rotation given by its cosine and sine, then scaled; the translation stays.
	 */
	public final void setRotationScale(int cos, int sin, int scaleX, int scaleY)
	{
		// (a, b) and (c, d) are where the x and y unit vectors go: x goes to (cos, sin) times
		// scaleX and y to (-sin, cos) times scaleY.
		a = mul(cos, scaleX);
		b = mul(sin, scaleX);
		c = -mul(sin, scaleY);
		d = mul(cos, scaleY);
	}

	/**
	 * A scale about the pivot (px, py), which lands on the origin: rotation and translation are
	 * replaced. Follow with moveBy to place the pivot.
	 */
	public final void setPivotScale(int px, int py, int scaleX, int scaleY)
	{
		a = scaleX;
		b = 0;
		c = 0;
		d = scaleY;
		// The pivot maps to scale * p + t = 0: pivot x 10 at scale 2 gives tx -20, in 16.16.
		tx = -mul(px, scaleX);
		ty = -mul(py, scaleY);
	}

	public final void setTranslation(int x, int y)
	{
		tx = x;
		ty = y;
	}

	/**
	 * Same effect as setTranslation and moveTo.
	 */
	public final void setPosition(int x, int y)
	{
		tx = x;
		ty = y;
	}

	public final void moveTo(int x, int y)
	{
		tx = x;
		ty = y;
	}

	/**
	 * Shifts the result by (dx, dy), in the coordinates the transform maps to.
	 */
	public final void translate(int dx, int dy)
	{
		tx += dx;
		ty += dy;
	}

	/**
	 * Same effect as translate.
	 */
	public final void moveBy(int dx, int dy)
	{
		tx += dx;
		ty += dy;
	}

	public final void set(Transform t)
	{
		a = t.a;
		b = t.b;
		c = t.c;
		d = t.d;
		tx = t.tx;
		ty = t.ty;
		alpha = t.alpha;
		flags = t.flags;
	}

	/**
	 * This becomes parent applied after local, with the product of their alphas. Either argument
	 * may be this transform.
	 */
	public final void concat(Transform parent, Transform local)
	{
		// All results go into locals before any field is written, which is what lets parent or
		// local be this. Example: a parent that moves by 5 in x over a local that scales by 2 maps
		// x to 2x + 5.
		int na = mul(parent.a, local.a) + mul(parent.c, local.b);
		int nb = mul(parent.b, local.a) + mul(parent.d, local.b);
		int nc = mul(parent.a, local.c) + mul(parent.c, local.d);
		int nd = mul(parent.b, local.c) + mul(parent.d, local.d);
		int ntx = mul(parent.a, local.tx) + mul(parent.c, local.ty) + parent.tx;
		int nty = mul(parent.b, local.tx) + mul(parent.d, local.ty) + parent.ty;

		// Alphas multiply in 16.16: full alpha times 0x8000 gives 0x8000, half.
		alpha = mul(parent.alpha, local.alpha);
		a = na;
		b = nb;
		c = nc;
		d = nd;
		tx = ntx;
		ty = nty;
	}

	/**
	 * Writes the GL modelview matrix, column-major 16.16.
	 */
	final void toMatrix(int[] m)
	{
		// Column-major: the first column is (a, b, 0, 0) and the second (c, d, 0, 0), z passes
		// through unchanged, and the translation sits in entries 12 and 13.
		m[0] = a;
		m[1] = b;
		m[2] = 0;
		m[3] = 0;
		m[4] = c;
		m[5] = d;
		m[6] = 0;
		m[7] = 0;
		m[8] = 0;
		m[9] = 0;
		m[10] = 0x10000;
		m[11] = 0;
		m[12] = tx;
		m[13] = ty;
		m[14] = 0;
		m[15] = 0x10000;
	}
}
