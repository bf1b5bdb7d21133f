/*
 * Holds the GL draw state shared by every draw: the modelview matrix and alpha, the colour,
 * whether texturing is on, and the index buffer with its offset. It also counts draws per frame. A
 * caller sets the transform, colour, texture and index and vertex buffers, then calls drawIndexed.
 * drawIndexed folds alpha into the colour and issues glDrawElements. record closes the frame,
 * moving the count into lastDrawCount and clearing the screen.
 */
package mojo;

import android.opengl.GLES11;

import net.brinevio.totemo.board.FixedMatrix4;

/**
 * The draw state of the GL renderer and its per-frame counts. Every image, text and sprite draws
 * through it: a transform (matrix and alpha), a colour, a texture, an index and a vertex buffer,
 * then drawIndexed. Colours are premultiplied ARGB; the transform's alpha scales all four
 * channels.
 */
public final class FrameStats
{
	/**
	 * Scratch for glGen and glDelete calls.
	 */
	public static final int[] ids = new int[4];
	/**
	 * One shared instance, also reached as GlRenderer.frameStats.
	 */
	public static final FrameStats stats = new FrameStats();

	/**
	 * Frames recorded so far, draws in the frame under way and draws in the last whole frame.
	 */
	public int frameCount;
	public int drawCount;
	public int lastDrawCount;

	/**
	 * Reused for each Transform so no matrix is allocated per draw.
	 */
	private final int[] matrix = new int[16];
	/**
	 * -1 is opaque white.
	 */
	private int color = -1;
	/**
	 * 0x10000 is full opacity.
	 */
	private int alpha = 0x10000;
	/**
	 * Mirrors GL's texturing state, which GlRenderer.init turns on, so GL is called only when
	 * textured and untextured draws alternate.
	 */
	private boolean texturing = true;
	private VertexBuffer indexBuffer;
	private int indexOffset;

	/**
	 * Ends a frame after the buffer swap: keeps its draw count and clears the colour buffer for the
	 * next one.
	 */
	public final void record()
	{
		frameCount++;
		lastDrawCount = drawCount;
		drawCount = 0;
		GLES11.glClear(GLES11.GL_COLOR_BUFFER_BIT);
	}

	/**
	 * An orthographic projection over the whole canvas; all values 16.16. Game uses left 0, right
	 * the view width, bottom the view height and top 0, so y grows downwards.
	 */
	public final void setProjection(int left, int right, int bottom, int top, int near, int far)
	{
		GLES11.glViewport(0, 0, Platform.getCanvasWidth(), Platform.getCanvasHeight());
		GLES11.glMatrixMode(GLES11.GL_PROJECTION);
		GLES11.glLoadIdentity();
		GLES11.glOrthox(left, right, bottom, top, near, far);
		// Back to the modelview matrix, so setTransform's glLoadMatrixx replaces the model matrix
		// and not the projection.
		GLES11.glMatrixMode(GLES11.GL_MODELVIEW);
	}

	public final void setProjection(FixedMatrix4 projection)
	{
		GLES11.glViewport(0, 0, Platform.getCanvasWidth(), Platform.getCanvasHeight());
		GLES11.glMatrixMode(GLES11.GL_PROJECTION);
		GLES11.glLoadMatrixx(projection.m, 0);
		GLES11.glMatrixMode(GLES11.GL_MODELVIEW);
	}

	public final void setTransform(Transform transform)
	{
		transform.toMatrix(matrix);
		GLES11.glLoadMatrixx(matrix, 0);
		// The transform's alpha is stored to scale the colour at the next drawIndexed.
		alpha = transform.alpha;
	}

	public final void setTransform(FixedMatrix4 transform)
	{
		GLES11.glLoadMatrixx(transform.m, 0);
		// A bare matrix carries no alpha, so draws after it are fully opaque.
		alpha = 0x10000;
	}

	public final void setColor(int argb)
	{
		color = argb;
	}

	/**
	 * A null texture draws untextured, in the colour alone.
	 */
	public final void bindTexture(Texture texture)
	{
		if (texture == null)
		{
			if (texturing)
			{
				texturing = false;
				GLES11.glDisable(GLES11.GL_TEXTURE_2D);
				GLES11.glDisableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);
			}
		} else
		{
			if (!texturing)
			{
				texturing = true;
				GLES11.glEnable(GLES11.GL_TEXTURE_2D);
				GLES11.glEnableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);
			}

			texture.bind();
		}
	}

	/**
	 * Indices are unsigned shorts; offset is in bytes.
	 */
	public final void setIndexBuffer(VertexBuffer buffer, int offset)
	{
		// Bound now and kept so drawIndexed can draw from it; a client buffer binds nothing.
		buffer.bind();
		indexBuffer = buffer;
		indexOffset = offset;
	}

	/**
	 * Points GL at the vertices from byte offset on, in the buffer's layout (GlConfig.standard
	 * when it has none).
	 */
	public final void setVertexBuffer(VertexBuffer buffer, int offset)
	{
		GlConfig config = buffer.config != null ? buffer.config : GlConfig.standard;

		buffer.bind();
		// Two GL_FIXED values per position, at this draw's byte offset plus the layout's position
		// offset.
		buffer.setVertexPointer(2, GLES11.GL_FIXED, config.stride, offset + config.positionOffset);

		// A layout with texCoordOffset -1 sets no texture-coordinate pointer.
		if (config.texCoordOffset >= 0)
		{
			buffer.setTexCoordPointer(2, GLES11.GL_FIXED, config.stride, offset + config.texCoordOffset);
		}
	}

	/**
	 * Draws count indices from index first of the index buffer, in the colour scaled by the
	 * transform's alpha. Example: colour -1 (opaque white) at alpha 0x8000 gives 0x8000 in every
	 * channel.
	 */
	public final void drawIndexed(int mode, int first, int count)
	{
		int a = alpha;
		int c = color;

		// glColor4x takes red, green, blue, alpha: shifts of 16, 8, 0 and 24 pick each byte of the
		// ARGB colour.
		GLES11.glColor4x(channel(c >> 16, a), channel(c >> 8, a), channel(c, a), channel(c >> 24, a));
		// Indices are 2 bytes each: first 6 starts 12 bytes past indexOffset.
		indexBuffer.drawElements(mode, count, GLES11.GL_UNSIGNED_SHORT, indexOffset + first * 2);
		drawCount++;
	}

	/**
	 * A colour byte (0..255) as a 16.16 value scaled by alpha: 255 at alpha 0x10000 gives 0x10000.
	 */
	private static int channel(int value, int alpha)
	{
		// Example: 128 at alpha 0x8000 gives 128 * 65536 / 255 = 32896, then 32896 * 32768 >> 16 =
		// 16448.
		return (int)(((value & 0xFF) * 0x10000L / 255) * alpha >> 16);
	}
}
