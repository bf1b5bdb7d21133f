/*
 * A handle to one range of a pool, allocated and released through its BufferPool. A null buffer
 * means no range is held.
 */
package net.brinevio.totemo.board;

import mojo.VertexBuffer;

/**
 * A holder of one range of a BufferPool's vertex buffers: allocate takes a range (giving back any
 * it held), release gives it back, and getBuffer and getOffset say where it is.
 */
public final class BufferRange
{
	private final BufferPool pool;
	private VertexBuffer buffer;
	private int offset;
	/**
	 * Kept so that release can hand the exact byte count back to the pool.
	 */
	private int size;

	BufferRange(BufferPool pool)
	{
		this.pool = pool;
	}

	final void set(VertexBuffer buffer, int offset, int size)
	{
		this.buffer = buffer;
		this.offset = offset;
		this.size = size;
	}

	/**
	 * Takes a range of at least size bytes.
	 */
	public final void allocate(int size)
	{
		// Releasing first means a holder never owns two ranges, and the space it frees can be
		// reused by this same allocation.
		release();
		pool.allocate(this, size);
	}

	/**
	 * Gives the range back; nothing happens when none is held.
	 */
	public final void release()
	{
		if (buffer != null)
		{
			pool.free(buffer, offset, size);
			buffer = null;
			offset = 0;
			size = 0;
		}
	}

	public final VertexBuffer getBuffer()
	{
		return buffer;
	}

	/**
	 * The range's start in its buffer, in bytes.
	 */
	public final int getOffset()
	{
		return offset;
	}
}
