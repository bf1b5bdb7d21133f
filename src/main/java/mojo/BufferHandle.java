/*
 * Holds the GL name of one buffer and deletes it on reset or when run as a Cleanup.
 */
package mojo;

import android.opengl.GLES11;

/**
 * The GL name of one buffer object, kept apart from its GlBuffer so the name can be deleted after
 * the buffer itself has been collected.
 */
final class BufferHandle implements Cleanup
{
	int id;

	/**
	 * Deletes the GL buffer, if any, and forgets its name.
	 */
	final void reset()
	{
		// 0 means no buffer, so resetting twice deletes nothing the second time.
		if (id != 0)
		{
			// Uses the shared scratch array instead of allocating one for each delete.
			FrameStats.ids[0] = id;
			GLES11.glDeleteBuffers(1, FrameStats.ids, 0);
			id = 0;
		}
	}

	@Override
	public final void perform()
	{
		reset();
	}
}
