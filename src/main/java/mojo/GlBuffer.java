/*
 * OpenGL ES 1.1 buffer-object implementation of VertexBuffer. allocate creates and sizes the GL
 * buffer, and bind makes it current while recording it as the shared binding for its target.
 * setData copies values into one static direct ByteBuffer shared by all instances, uploads them,
 * then rebinds the recorded shared buffer. The handle is registered for cleanup when the object is
 * built.
 */
package mojo;

import android.opengl.GLES11;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * GL buffer object, bound to its target: GL_ARRAY_BUFFER or an index target.
 */
final class GlBuffer extends VertexBuffer
{
    /**
     * Holds the GL buffer name, which is also used as the hash code.
     */
    private BufferHandle handle = new BufferHandle();
    private static int bufferSize;
    private static ByteBuffer scratchBuffer;
    /**
     * The buffers last bound through bind, one for vertex data and one for index data. Uploads and
     * allocate rebind these so their own binding does not persist.
     */
    private static int sharedVertexBuffer;
    private static int sharedIndexBuffer;

    GlBuffer()
    {
        Platform.registerCleanup(this, handle);
    }

    @Override
    public final int hashCode()
    {
        return handle.id;
    }

    @Override
    public final void onLoad()
    {
        handle.reset();
    }

    private void upload(int offset, int size, Buffer data)
    {
        GLES11.glBindBuffer(target, handle.id);
        GLES11.glBufferSubData(target, offset, size, data);
    }

    @Override
    public final void setData(int[] newValues, int srcOffset, int dstOffset, int length)
    {
        int byteSize = length * 4;
        ByteBuffer buffer = ensureBuffer(byteSize);
        int index = 0;

        while (index < length)
        {
            // Values are written in native byte order. The position is reset to 0 afterwards, so
            // the next fill starts at the beginning.
            buffer.putInt(newValues[srcOffset++]);
            index++;
        }

        ((Buffer) buffer).position(0);
        // dstOffset counts ints and is converted to bytes for glBufferSubData.
        upload(dstOffset * 4, byteSize, buffer);
        GLES11.glBindBuffer(target, sharedVertexBuffer);
    }

    @Override
    public final void setData(short[] newValues, int srcOffset, int dstOffset, int length)
    {
        ByteBuffer buffer = ensureBuffer(length * 2);
        int index = 0;

        while (index < length)
        {
            buffer.putShort(newValues[srcOffset++]);
            index++;
        }

        ((Buffer) buffer).position(0);
        // The offset is converted from shorts to bytes.
        upload(dstOffset * 2, length * 2, buffer);
        GLES11.glBindBuffer(target, sharedIndexBuffer);
    }

    private static ByteBuffer ensureBuffer(int requiredSize)
    {
        if (bufferSize < requiredSize)
        {
            // The buffer grows to at least 16384 bytes and at least doubles. From 16384, a request
            // for 20000 gives 32768; a first request for 100 gives 16384.
            bufferSize = Math.max(16384, Math.max(requiredSize, bufferSize * 2));

            // Drops the old buffer before the new direct allocation.
            scratchBuffer = null;
            scratchBuffer = ByteBuffer.allocateDirect(bufferSize).order(ByteOrder.nativeOrder());
        }

        return scratchBuffer;
    }

    @Override
    final void allocate(int target, int size, int usage)
    {
        // FrameStats.ids serves as the output array for glGenBuffers.
        GLES11.glGenBuffers(1, FrameStats.ids, 0);
        int handleValue = FrameStats.ids[0];
        GLES11.glBindBuffer(target, handleValue);
        // Null data reserves size bytes without filling them.
        GLES11.glBufferData(target, size, null, usage);
        handle.id = handleValue;
        // Restores the shared binding for this target, so allocating does not disturb the buffer
        // in use.
        GLES11.glBindBuffer(target, target == GLES11.GL_ARRAY_BUFFER ? sharedVertexBuffer : sharedIndexBuffer);
        this.target = target;
    }

    @Override
    final void bind()
    {
        int handleValue = handle.id;

        GLES11.glBindBuffer(target, handleValue);
        if (target == GLES11.GL_ARRAY_BUFFER)
        {
            sharedVertexBuffer = handleValue;
        } else
        {
            sharedIndexBuffer = handleValue;
        }
    }

    @Override
    final void drawElements(int mode, int count, int type, int offset)
    {
        // With a buffer object bound, offset is a byte offset into the bound index buffer.
        GLES11.glDrawElements(mode, count, type, offset);
    }

    @Override
    final void setVertexPointer(int size, int type, int stride, int offset)
    {
        GLES11.glVertexPointer(size, type, stride, offset);
    }

    @Override
    final void setColorPointer(int size, int type, int stride, int offset)
    {
        GLES11.glColorPointer(size, type, stride, offset);
    }

    @Override
    final void setTexCoordPointer(int size, int type, int stride, int offset)
    {
        GLES11.glTexCoordPointer(size, type, stride, offset);
    }
}
