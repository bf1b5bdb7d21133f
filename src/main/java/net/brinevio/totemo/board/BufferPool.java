/*
 * Suballocates vertex memory. allocate scans the blocks in creation order and takes the front of
 * the first free range that is large enough, creating a new block only when none fits. free finds
 * the block by its buffer, inserts the range in offset order and merges it with its neighbours.
 * The code here never removes a block, so the pool only grows.
 */
package net.brinevio.totemo.board;

import java.util.ArrayList;

import mojo.GlConfig;
import mojo.VertexBuffer;

/**
 * Hands out ranges of shared vertex buffers of one layout. Each BufferRange from acquire holds at
 * most one range; ranges are taken first-fit from blocks of at least BLOCK_SIZE bytes and merged
 * again when released.
 */
public final class BufferPool
{
	private static final int BLOCK_SIZE = 65536;
	private final GlConfig config;
	private final ArrayList<Block> blocks = new ArrayList<Block>();

	/**
	 * One vertex buffer and its free ranges, sorted by offset, as {offset, size} pairs.
	 */
	private static final class Block
	{
		final VertexBuffer buffer;
		final ArrayList<int[]> free = new ArrayList<int[]>();

		Block(VertexBuffer buffer, int size)
		{
			this.buffer = buffer;
			free.add(new int[] { 0, size });
		}
	}

	public BufferPool(GlConfig config)
	{
		this.config = config;
	}

	public final BufferRange acquire()
	{
		return new BufferRange(this);
	}

	/**
	 * Gives target a range of size bytes, rounded up to whole vertices.
	 */
	final void allocate(BufferRange target, int size)
	{
		int stride = config.stride;

		// Rounds up to whole vertices: stride 24 and size 50 give 72, so every range starts on a
		// vertex boundary.
		size = (size + stride - 1) / stride * stride;

		for (int i = 0; i < blocks.size(); i++)
		{
			if (take(blocks.get(i), target, size))
			{
				return;
			}
		}

		// A request larger than BLOCK_SIZE gets a block of exactly its size, so the take below
		// always succeeds.
		Block block = new Block(config.createBuffer(Math.max(size, BLOCK_SIZE)), Math.max(size, BLOCK_SIZE));

		blocks.add(block);
		take(block, target, size);
	}

	private static boolean take(Block block, BufferRange target, int size)
	{
		for (int i = 0; i < block.free.size(); i++)
		{
			int[] range = block.free.get(i);

			if (range[1] >= size)
			{
				target.set(block.buffer, range[0], size);
				// The range shrinks from its front. It is removed once empty, so the list never
				// holds ranges of size zero.
				range[0] += size;
				range[1] -= size;

				if (range[1] == 0)
				{
					block.free.remove(i);
				}

				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the range to its block's free list, joined with free neighbours.
	 */
	final void free(VertexBuffer buffer, int offset, int size)
	{
		for (int b = 0; b < blocks.size(); b++)
		{
			Block block = blocks.get(b);

			// A buffer that no block owns is ignored: the loop ends without changing anything.
			if (block.buffer != buffer)
			{
				continue;
			}

			ArrayList<int[]> free = block.free;
			int i = 0;

			while (i < free.size() && free.get(i)[0] < offset)
			{
				i++;
			}

			// Example, with ranges written as {offset, size}: the free list holds {0,100} and
			// {300,200}. Freeing 200 bytes at offset 100 inserts {100,200} between them. It joins
			// with the next range to make {100,400}, then with the previous one to make {0,500}.
			free.add(i, new int[] { offset, size });

			// Join with the next range, then with the previous one.
			if (i + 1 < free.size() && offset + size == free.get(i + 1)[0])
			{
				free.get(i)[1] += free.get(i + 1)[1];
				free.remove(i + 1);
			}

			if (i > 0 && free.get(i - 1)[0] + free.get(i - 1)[1] == offset)
			{
				free.get(i - 1)[1] += free.get(i)[1];
				free.remove(i);
			}

			return;
		}
	}
}
