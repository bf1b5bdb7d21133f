/*
 * GPU text run for one Font. setText has Font.fillBatch build quads, and fillBatch calls fill to
 * upload them into a vertex range taken from a pooled buffer. render binds the texture, the shared
 * quad index buffer and that range, then draws triangles. The BufferPool is shared by all batches
 * and made by the first one.
 */
package mojo;

import android.opengl.GLES11;

import net.brinevio.totemo.board.AssetLoader;
import net.brinevio.totemo.board.BufferRange;
import net.brinevio.totemo.board.BufferPool;
import net.brinevio.totemo.board.MathUtils;

public final class TextBatch extends TextRun
{
    private Font font;
    private BufferRange glConfig;
    private VertexBuffer buffer;
    private int vertexOffset;
    private int capacity;
    private VertexBuffer indexBuffer;
    private int indexCount;
    private int vertexCount;
    private Image texture;
    boolean linearFilter;
    private static BufferPool sharedConfig;

    public TextBatch(Font font)
    {
        super(font);
        linearFilter = true;
        this.font = font;
        if (sharedConfig == null)
        {
            sharedConfig = new BufferPool(GlConfig.standard);
        }

        glConfig = sharedConfig.acquire();
    }

    @Override
    public final TextRun setText(char[] value, int position, int count, int justify)
    {
        font.fillBatch(this, value, position, count, justify);
        return this;
    }

    final void fill(Image texture, int width, int height, int[] vertexData, int quadCount)
    {
        this.texture = texture;
        this.width = width;
        this.height = height;
        // Four vertices per quad, and 16 bytes per vertex (four ints), so 10 quads need 640 bytes.
        vertexCount = quadCount * 4;

        int vertexSize = vertexCount * 4 * 4;

        // Capacity only grows. The old range is released and a new one allocated, at least 256
        // bytes and passed through MathUtils.roundUp.
        if (vertexSize > capacity)
        {
            BufferRange config = glConfig;

            config.release();
            capacity = Math.max(MathUtils.roundUp(vertexSize), 256);
            glConfig.allocate(capacity);
            buffer = glConfig.getBuffer();
            vertexOffset = glConfig.getOffset();
        }

        // Six indices per quad, one pair of triangles.
        indexCount = quadCount * 6;

        if (indexCount > 0)
        {
            indexBuffer = AssetLoader.getQuadIndices(quadCount);
            // Byte offsets and sizes become int counts. With no quads, nothing is uploaded, and
            // render skips drawing because indexCount is 0.
            buffer.setData(vertexData, 0, vertexOffset / 4, vertexSize / 4);
        }
    }

    @Override
    protected final void render(FrameStats stats)
    {
        if (indexCount != 0)
        {
            Texture t = texture.texture;
            int mode = linearFilter ? GLES11.GL_LINEAR : GLES11.GL_NEAREST;

            // The filter mode is cached on the Texture, so GL parameters change only when this
            // batch wants a different mode.
            if (t.filter != mode)
            {
                t.filter = mode;
                t.bind();
                GLES11.glTexParameteri(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, mode);
                GLES11.glTexParameteri(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, mode);
                Texture.unbind();
            }

            stats.setTransform(transform);
            stats.bindTexture(t);
            stats.setIndexBuffer(indexBuffer, 0);
            stats.setVertexBuffer(buffer, vertexOffset);
            stats.drawIndexed(GLES11.GL_TRIANGLES, 0, indexCount);
        }
    }
}
