/*
 * Stores vertex or index data in a direct native-order byte buffer and hands it straight to the GL
 * pointer and draw calls. It does this in place of binding a buffer object.
 */
package mojo;

import android.opengl.GLES11;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Vertex or index data kept in client memory, for GL implementations without buffer objects. As in
 * GlBuffer, target is the bind target; offsets are bytes into the data.
 */
final class ClientBuffer extends VertexBuffer
{
	/**
	 * Direct, because GL reads the memory itself when it draws.
	 */
	private ByteBuffer data;

	@Override
	final void allocate(int target, int size, int usage)
	{
		// GL reads these bytes as native ints and shorts.
		data = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
		// The usage hint has no effect here; the size is fixed at allocation.
		this.target = target;
	}

	@Override
	public final void setData(int[] newValues, int srcOffset, int dstOffset, int length)
	{
		// The offset is in ints, like GlBuffer's.
		for (int i = 0; i < length; i++)
		{
			// Absolute puts leave the buffer's position alone: dstOffset 3 writes bytes 12 to 15.
			data.putInt((dstOffset + i) * 4, newValues[srcOffset + i]);
		}
	}

	@Override
	public final void setData(short[] newValues, int srcOffset, int dstOffset, int length)
	{
		for (int i = 0; i < length; i++)
		{
			// Shorts are 2 bytes, so dstOffset 3 writes bytes 6 and 7.
			data.putShort((dstOffset + i) * 2, newValues[srcOffset + i]);
		}
	}

	/**
	 * Client memory has nothing to bind; the pointer calls hand GL the data itself.
	 */
	@Override
	final void bind()
	{
	}

	@Override
	final void setVertexPointer(int size, int type, int stride, int offset)
	{
		// GL starts reading at the buffer's position, so offset picks the byte where this
		// attribute begins.
		data.position(offset);
		GLES11.glVertexPointer(size, type, stride, data);
	}

	@Override
	final void setColorPointer(int size, int type, int stride, int offset)
	{
		data.position(offset);
		GLES11.glColorPointer(size, type, stride, data);
	}

	@Override
	final void setTexCoordPointer(int size, int type, int stride, int offset)
	{
		data.position(offset);
		GLES11.glTexCoordPointer(size, type, stride, data);
	}

	@Override
	final void drawElements(int mode, int count, int type, int offset)
	{
		data.position(offset);
		// The indices are read starting at byte offset of this buffer.
		GLES11.glDrawElements(mode, count, type, data);
	}
}
