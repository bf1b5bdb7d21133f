/*
 * Describes where x, y and s, t sit in one vertex, and makes dynamic array buffers tagged with
 * that layout.
 */
package mojo;

import android.opengl.GLES11;

/**
 * Vertex layout of a buffer: the byte stride of one vertex and the byte offsets of its parts, -1
 * for a part it lacks. Positions and texture coordinates are two GL_FIXED values each.
 */
public final class GlConfig
{
	/**
	 * The layout of every quad the engine draws: x, y, then s, t, 16 bytes a vertex.
	 */
	public static final GlConfig standard = new GlConfig(16, 0, 8);

	/**
	 * Bytes from one vertex to the next.
	 */
	public final int stride;
	public final int positionOffset;
	public final int texCoordOffset;

	public GlConfig(int stride, int positionOffset, int texCoordOffset)
	{
		this.stride = stride;
		this.positionOffset = positionOffset;
		this.texCoordOffset = texCoordOffset;
	}

	/**
	 * A dynamic vertex buffer of size bytes in this layout.
	 */
	public final VertexBuffer createBuffer(int size)
	{
		// Always dynamic, since its vertices are written after creation.
		VertexBuffer buffer = VertexBuffer.create(GLES11.GL_ARRAY_BUFFER, size, true);

		// Tagged so FrameStats.setVertexBuffer reads it in this layout and not the standard one.
		buffer.config = this;
		return buffer;
	}
}
