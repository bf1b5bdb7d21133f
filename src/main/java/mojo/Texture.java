/*
 * Owns one GL texture name together with its size and its pixel format, which indexes
 * GlRenderer.glFormats. create makes the name and empty storage. release counts holders down and
 * deletes the texture at zero. reload rebuilds the name and storage when the current context no
 * longer knows the id.
 */
package mojo;

import android.opengl.GLES11;

/**
 * A GL texture of power-of-two size. Images share it through retain and release; the last release
 * deletes it. TextureManager keeps every live texture for a lost GL context.
 */
public final class Texture
{
	public int id;
	public final int width;
	public final int height;
	public final int format;
	/**
	 * The min and mag filter last set, GL_LINEAR or GL_NEAREST.
	 */
	public int filter;
	private int refs;

	Texture(int width, int height, int format)
	{
		this.width = width;
		this.height = height;
		this.format = format;
		filter = GLES11.GL_LINEAR;
		refs = 1;
	}

	/**
	 * Makes a new GL name with storage for width x height pixels of the format, contents undefined,
	 * and leaves it bound.
	 */
	final void create()
	{
		// FrameStats.ids is shared one-element scratch for GL's array-taking calls.
		FrameStats.ids[0] = 0;
		GLES11.glGenTextures(1, FrameStats.ids, 0);
		id = FrameStats.ids[0];
		bind();
		GLES11.glTexParameteri(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, filter);
		GLES11.glTexParameteri(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, filter);
		// Clamping keeps samples near the border from wrapping to the opposite edge.
		GLES11.glTexParameteri(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_CLAMP_TO_EDGE);
		GLES11.glTexParameteri(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_CLAMP_TO_EDGE);

		int pixelFormat = GlRenderer.glFormats[format];

		// Null data allocates storage with undefined contents. The internal and external formats
		// are the same, as GLES 1.1 requires.
		GLES11.glTexImage2D(GLES11.GL_TEXTURE_2D, 0, pixelFormat, width, height, 0, pixelFormat, GLES11.GL_UNSIGNED_BYTE, null);
	}

	public final void bind()
	{
		GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, id);
	}

	public static void unbind()
	{
		GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, 0);
	}

	final void retain()
	{
		refs++;
	}

	/**
	 * The last release deletes the GL texture.
	 */
	final void release()
	{
		if (--refs == 0)
		{
			// The texture is removed from the manager first, so a context restore never touches it
			// once it is deleted.
			TextureManager.remove(this);
			FrameStats.ids[0] = id;
			GLES11.glDeleteTextures(1, FrameStats.ids, 0);
			// id 0 marks the texture deleted; reload would then make a new name.
			id = 0;
		}
	}

	/**
	 * After a lost GL context the name is unknown to the new one: a new name and storage are made.
	 * The pixels uploaded before are not kept, so the texture stays blank until uploaded again.
	 */
	final void reload()
	{
		// release and TextureManager.destroy set id 0; glIsTexture covers a context that lost the
		// name while id was kept.
		if (id == 0 || !GLES11.glIsTexture(id))
		{
			create();
			unbind();
		}
	}
}
