/*
 * Holds the layout state common to text renderers. Subclasses implement setText on a range of
 * chars, where they compute width and height, and render, which draws using the shared transform.
 * The draw overloads fill that transform and set the colour on GlRenderer.frameStats before
 * calling render.
 */
package mojo;

/**
 * A laid-out text of one font, drawn in its colour (premultiplied ARGB, -1 by default). setText
 * lays it out again; width and height are its size in pixels. The justify flags of setText are
 * Graphics anchor flags: HCENTER (16) centres each line.
 */
public abstract class TextRun
{
	protected final Typeface2 font;
	protected int width;
	protected int height;
	protected final Transform transform = new Transform();
	private int color = -1;
	/**
	 * Staging buffer for setText(String), reused across calls and grown only when a text is
	 * longer, so short texts cause no allocation.
	 */
	private char[] chars = new char[32];

	protected TextRun(Typeface2 font)
	{
		this.font = font;
	}

	/**
	 * Lays out count characters of value from position.
	 */
	public abstract TextRun setText(char[] value, int position, int count, int justify);

	protected abstract void render(FrameStats stats);

	public final TextRun setText(String text, int justify)
	{
		int length = text.length();

		if (chars.length < length)
		{
			chars = new char[length];
		}

		text.getChars(0, length, chars, 0);
		return setText(chars, 0, length, justify);
	}

	public final TextRun setText(CharSet text, int justify)
	{
		// The CharSet's own array and length are passed on, with no copy into chars.
		return setText(text.chars, 0, text.length, justify);
	}

	public final void setColor(int argb)
	{
		color = argb;
	}

	public final int getWidth()
	{
		return width;
	}

	public final int getHeight()
	{
		return height;
	}

	/**
	 * Draws the text with its anchor point (Graphics flags) at (x, y), in pixels.
	 */
	public final void draw(int x, int y, int anchor)
	{
		transform.reset(0x10000);
		// As in Image.draw, the anchor offset is subtracted in pixels before the shift to 16.16.
		transform.setTranslation(x - Graphics.anchorX(anchor, width) << 16, y - Graphics.anchorY(anchor, height) << 16);
		draw();
	}

	/**
	 * Draws the text with its top-left corner at the transform's origin.
	 */
	public final void draw(Transform transform)
	{
		// The transform is copied, so the caller can change it afterwards without affecting this
		// run.
		this.transform.set(transform);
		draw();
	}

	private void draw()
	{
		FrameStats stats = GlRenderer.frameStats;

		stats.setColor(color);
		render(stats);
	}
}
