/*
 * Abstract vertex or index storage drawn through OpenGL ES 1.1. create chooses the buffer-object
 * backend or the client backend by usesVbo and sizes it before returning. The setData defaults do
 * nothing; subclasses supply binding, uploads, pointer setup and drawing.
 */
package mojo;

import android.opengl.GLES11;

public abstract class VertexBuffer extends Task
{
    static boolean usesVbo;
    GlConfig config;
    int target;

    @Override
    public void onLoad()
    {
    }

    public void setData(int[] array, int sourceOffset, int destOffset, int length)
    {
    }

    public void setData(short[] array, int sourceOffset, int destOffset, int length)
    {
    }

    abstract void bind();

    abstract void allocate(int target, int size, int usage);

    abstract void setVertexPointer(int size, int type, int stride, int offset);

    abstract void setColorPointer(int size, int type, int stride, int offset);

    abstract void setTexCoordPointer(int size, int type, int stride, int offset);

    abstract void drawElements(int mode, int count, int type, int offset);

    public static VertexBuffer create(int target, int size, boolean dynamic)
    {
        // The dynamic flag only selects the GL usage hint passed to allocate.
        int usage = dynamic ? GLES11.GL_DYNAMIC_DRAW : GLES11.GL_STATIC_DRAW;
        VertexBuffer buffer;

        if (usesVbo)
        {
            buffer = new GlBuffer();
        } else
        {
            buffer = new ClientBuffer();
        }

        // allocate runs before the buffer is returned, so its target is set before any setData or
        // bind.
        buffer.allocate(target, size, usage);
        return buffer;
    }
}
