/*
 * Draws a textured rectangle as one quad. setRegion picks the rectangle of the texture, and the
 * draw overloads turn an anchor or a transform into the current transform of
 * GlRenderer.frameStats. render uploads the quad's vertices on first use or after a region change,
 * then issues one indexed draw. Vertex data lives in a range from a static BufferPool made on the
 * first render. Counting works on two levels: each Image counts its own holders, and a sub-image
 * holds one reference on its texture, taken by subImage and given back by the image's last
 * release.
 */
package mojo;

import android.opengl.GLES11;

import net.brinevio.totemo.board.AssetLoader;
import net.brinevio.totemo.board.BufferRange;
import net.brinevio.totemo.board.BufferPool;
import net.brinevio.totemo.board.FixedMatrix4;

/**
 * A rectangle of a texture, drawn as one quad in its colour (premultiplied ARGB, -1 by default).
 * Sub-images and copies share the texture; retain and release count the holders of an image, and
 * the last release lets go of the texture.
 */
public final class Image
{
	public Texture texture;
	private int x;
	private int y;
	private int width;
	private int height;
	/**
	 * The colour is handed to the renderer on every draw and is not stored in the vertices, so
	 * setColor needs no new upload.
	 */
	private int color = -1;
	private int refs = 1;
	private BufferRange vertices;
	/**
	 * Set whenever the region changes; render then rewrites the quad's positions and texture
	 * coordinates.
	 */
	private boolean dirty = true;
	private static BufferPool pool;
	private static final Transform scratch = new Transform();
	/**
	 * Four vertices of four ints each: the position at offsets 0-1 and the texture coordinate at
	 * 2-3. It is static scratch filled in render and handed to setData.
	 */
	private static final int[] quad = new int[16];

	/**
	 * The image becomes the rectangle at (x, y) of width by height pixels in the texture.
	 */
	public final void setRegion(int x, int y, int width, int height, Texture texture)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.texture = texture;
		dirty = true;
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
	 * Left and top of the image in its texture, in pixels.
	 */
	public final int getX()
	{
		return x;
	}

	public final int getY()
	{
		return y;
	}

	public final void setColor(int argb)
	{
		color = argb;
	}

	/**
	 * The rectangle at (u, v) of this image, sharing its texture.
	 */
	public final Image subImage(int u, int v, int width, int height)
	{
		Image image = new Image();

		// The new image starts with one reference of its own, and that reference owns this extra
		// hold on the texture, which its last release gives back. The colour is not carried over,
		// so the sub-image starts at -1.
		texture.retain();
		image.setRegion(x + u, y + v, width, height, texture);
		return image;
	}

	/**
	 * Another image of the same rectangle and colour, whose colour can be set on its own.
	 */
	public final Image copy()
	{
		Image image = subImage(0, 0, width, height);

		image.color = color;
		return image;
	}

	public final void retain()
	{
		refs++;
	}

	/**
	 * The last release frees the image's vertices and its hold on the texture.
	 */
	public final void release()
	{
		// Only the call that brings the count to zero frees anything.
		if (--refs == 0)
		{
			if (vertices != null)
			{
				vertices.release();
				vertices = null;
			}

			texture.release();
		}
	}

	/**
	 * Draws the image with its top-left corner at the transform's origin.
	 */
	public final void draw(Transform transform)
	{
		FrameStats stats = GlRenderer.frameStats;

		stats.setTransform(transform);
		render(stats);
	}

	/**
	 * Draws the image with its anchor point (Graphics flags) at (x, y), in pixels.
	 */
	public final void draw(int x, int y, int anchor)
	{
		scratch.reset(0x10000);
		// Subtraction binds tighter than the shift, so the anchor offset is taken off in whole
		// pixels before the move to 16.16: x 100 with an anchor offset of 20 gives 80 << 16.
		scratch.setTranslation(x - Graphics.anchorX(anchor, width) << 16, y - Graphics.anchorY(anchor, height) << 16);
		draw(scratch);
	}

	/**
	 * Draws the image turned and scaled by the transform about its anchor point, which lands on
	 * (x, y) plus the transform's translation; the transform's alpha applies.
	 */
	public final void draw(int x, int y, int anchor, Transform transform)
	{
		int ax = Graphics.anchorX(anchor, width);
		int ay = Graphics.anchorY(anchor, height);

		scratch.set(transform);
		// ax and ay are whole pixels and a..d are 16.16, so each product is already 16.16. With a
		// scale of 2 (a = 0x20000) and ax 10, the corner moves 20 pixels left, which puts the
		// scaled anchor on x.
		scratch.tx = (x << 16) + transform.tx - transform.a * ax - transform.c * ay;
		scratch.ty = (y << 16) + transform.ty - transform.b * ax - transform.d * ay;
		draw(scratch);
	}

	/**
	 * Draws the image under a 3D modelview matrix, with its top-left corner at the matrix's origin.
	 */
	public final void draw(FixedMatrix4 matrix)
	{
		FrameStats stats = GlRenderer.frameStats;

		stats.setTransform(matrix);
		render(stats);
	}

	private void render(FrameStats stats)
	{
		if (dirty)
		{
			if (pool == null)
			{
				pool = new BufferPool(GlConfig.standard);
			}

			if (vertices == null)
			{
				vertices = pool.acquire();
				// quad.length * 4 is the 64 bytes of sixteen ints.
				vertices.allocate(quad.length * 4);
			}

			AssetLoader.putRect(quad, 0, 4, 0, 0, width, height);
			AssetLoader.putTexCoords(quad, 2, 4, this, 0, 0, width, height);
			// The allocation above counts bytes, four per int, and the offset is divided by 4 to
			// match the int array given to setData.
			vertices.getBuffer().setData(quad, 0, vertices.getOffset() / 4, quad.length);
			dirty = false;
		}

		stats.setColor(color);
		stats.bindTexture(texture);
		stats.setIndexBuffer(AssetLoader.getQuadIndices(1), 0);
		stats.setVertexBuffer(vertices.getBuffer(), vertices.getOffset());
		// Six indices make the quad's two triangles.
		stats.drawIndexed(GLES11.GL_TRIANGLES, 0, 6);
	}
}
