/*
 * Sets up fixed GL state on the GL thread and picks buffer objects or client arrays from the GL
 * version string. It switches blend functions only when the mode changes. Static helpers create
 * textures registered with TextureManager and vertex buffers built from big-endian model data.
 * Draws go through the shared FrameStats.
 */
package mojo;

import android.opengl.GLES11;

import net.brinevio.totemo.board.FixedMatrix4;

/**
 * The GL ES 1.1 renderer: GL state at start, textures, the projection, the
 * blend mode and the shared FrameStats every draw goes through. It also keeps the number of sound
 * channels the game asks for. Platform.init makes the one instance and calls init on the GL
 * thread.
 */
public final class GlRenderer
{
	public static GlRenderer instance;
	/**
	 * The same object as FrameStats.stats.
	 */
	public static FrameStats frameStats = FrameStats.stats;
	/**
	 * GL pixel format of each image format: alpha, luminance, luminance-alpha, RGB, RGBA (1 to 4
	 * bytes a pixel).
	 */
	public static final int[] glFormats = { GLES11.GL_ALPHA, GLES11.GL_LUMINANCE, GLES11.GL_LUMINANCE_ALPHA, GLES11.GL_RGB, GLES11.GL_RGBA };

	/**
	 * -1 matches no mode, so the first setMode always calls glBlendFunc.
	 */
	private int mode = -1;
	/**
	 * Only stored here.
	 */
	private int channelCount;

	public GlRenderer()
	{
		// Each new instance replaces the static one.
		instance = this;
	}

	/**
	 * Needs a current GL context. Buffer objects are used when the context is GL ES 1.1 or later,
	 * client arrays otherwise.
	 */
	public final void init()
	{
		String version = GLES11.glGetString(GLES11.GL_VERSION);

		// A version string containing " 1.0", such as "OpenGL ES-CM 1.0", or a null one selects
		// client arrays.
		VertexBuffer.usesVbo = version != null && version.indexOf(" 1.0") == -1;
		GLES11.glDisable(GLES11.GL_DEPTH_TEST);
		GLES11.glDisable(GLES11.GL_DITHER);
		GLES11.glEnable(GLES11.GL_TEXTURE_2D);
		GLES11.glEnable(GLES11.GL_BLEND);
		GLES11.glEnableClientState(GLES11.GL_VERTEX_ARRAY);
		GLES11.glEnableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);
		// Modulate multiplies texel by the current colour, which is how drawIndexed's glColor4x
		// tints and fades textured draws.
		GLES11.glTexEnvx(GLES11.GL_TEXTURE_ENV, GLES11.GL_TEXTURE_ENV_MODE, GLES11.GL_MODULATE);
		// Clears to opaque black.
		GLES11.glClearColorx(0, 0, 0, 0x10000);
		GLES11.glMatrixMode(GLES11.GL_MODELVIEW);
		GLES11.glLoadIdentity();
		// Reset so setMode(0) really calls glBlendFunc, even when init runs again on a new context
		// whose blend state is unknown.
		mode = -1;
		setMode(0);
	}

	/**
	 * A texture of width x height pixels (powers of two) in the format (a glFormats index), left
	 * bound.
	 */
	public static Texture newTexture(int width, int height, int format)
	{
		Texture texture = new Texture(width, height, format);

		texture.create();
		TextureManager.add(texture);
		return texture;
	}

	/**
	 * A 3D projection, such as a frustum; Game.resetViewport puts the flat one back.
	 */
	public final void setProjection(FixedMatrix4 projection)
	{
		frameStats.setProjection(projection);
	}

	/**
	 * Blend mode: 0 blends premultiplied colour (the normal mode), 1 adds.
	 */
	public final void setMode(int mode)
	{
		if (this.mode != mode)
		{
			this.mode = mode;

			if (mode == 1)
			{
				// Additive: source plus destination, for glow effects.
				GLES11.glBlendFunc(GLES11.GL_ONE, GLES11.GL_ONE);
			} else
			{
				// Premultiplied blending: source plus destination scaled by one minus source
				// alpha.
				GLES11.glBlendFunc(GLES11.GL_ONE, GLES11.GL_ONE_MINUS_SRC_ALPHA);
			}
		}
	}

	/**
	 * How many sounds may play at once.
	 */
	public final void setChannelCount(int count)
	{
		channelCount = count;
	}

	public final int getChannelCount()
	{
		return channelCount;
	}

	/**
	 * A vertex buffer holding the model's data, read as big-endian ints. The id names the model and
	 * is not kept.
	 */
	public static VertexBuffer loadModel(byte[] data, int id, boolean isStatic)
	{
		// Trailing bytes past a multiple of 4 are dropped: 10 bytes give 2 ints.
		int[] values = new int[data.length / 4];

		for (int i = 0; i < values.length; i++)
		{
			// Big-endian: bytes 00 01 00 00 give 0x10000, 1.0 in 16.16.
			values[i] = (data[i * 4] & 0xFF) << 24 | (data[i * 4 + 1] & 0xFF) << 16 | (data[i * 4 + 2] & 0xFF) << 8 | data[i * 4 + 3] & 0xFF;
		}

		// isStatic false asks for a dynamic buffer.
		VertexBuffer buffer = VertexBuffer.create(GLES11.GL_ARRAY_BUFFER, values.length * 4, !isStatic);

		buffer.setData(values, 0, 0, values.length);
		return buffer;
	}
}
