/*
 * Fills rectangles by scaling one shared unit quad through a transform and drawing it untextured
 * in the current colour. It also turns anchor flags into the offset from the anchor point to a
 * box's top-left corner.
 */
package mojo;

import android.opengl.GLES11;

import net.brinevio.totemo.board.AssetLoader;
import net.brinevio.totemo.board.BufferRange;
import net.brinevio.totemo.board.BufferPool;

/**
 * Untextured drawing in one colour (Platform.getGraphics), and the anchor flags every draw(x, y,
 * anchor) call takes: the anchor says which point of the drawn box lands on (x, y). Left and top
 * are the defaults, so 0 puts the top-left corner there and HCENTER | VCENTER (48) the centre.
 */
public final class Graphics
{
	public static final int LEFT = 1;
	public static final int RIGHT = 2;
	public static final int TOP = 4;
	public static final int BOTTOM = 8;
	public static final int HCENTER = 16;
	public static final int VCENTER = 32;

	/**
	 * One shared instance inside the package.
	 */
	static final Graphics instance = new Graphics();

	private final Transform transform = new Transform();
	/**
	 * Built on the first fillRect and kept for every later one.
	 */
	private BufferRange unitQuad;
	private int color = -1;

	/**
	 * Premultiplied ARGB, like every colour of the renderer.
	 */
	public final void setColor(int argb)
	{
		color = argb;
	}

	public final void fillRect(int x, int y, int width, int height)
	{
		if (unitQuad == null)
		{
			// One quad from (0, 0) to (1, 1), scaled to each rectangle.
			int[] vertices = new int[16];

			AssetLoader.putRectFixed(vertices, 0, 4, 0, 0, 0x10000, 0x10000);
			unitQuad = new BufferPool(GlConfig.standard).acquire();
			unitQuad.allocate(vertices.length * 4);
			// getOffset is in bytes and setData's offset in ints, so it is divided by 4.
			unitQuad.getBuffer().setData(vertices, 0, unitQuad.getOffset() / 4, vertices.length);
		}

		FrameStats stats = GlRenderer.frameStats;

		// The unit quad scaled by the size: width 10 stretches 0..1 to 0..10 pixels.
		transform.setScale(width << 16, height << 16);
		transform.setTranslation(x << 16, y << 16);
		stats.setTransform(transform);
		stats.setColor(color);
		// null switches texturing off, so only the colour shows.
		stats.bindTexture(null);
		// Six indices are one quad's two triangles.
		stats.setIndexBuffer(AssetLoader.getQuadIndices(1), 0);
		stats.setVertexBuffer(unitQuad.getBuffer(), unitQuad.getOffset());
		stats.drawIndexed(GLES11.GL_TRIANGLES, 0, 6);
	}

	/**
	 * How far left of x the box of that width starts for the anchor.
	 */
	public static int anchorX(int anchor, int width)
	{
		if ((anchor & HCENTER) != 0)
		{
			// HCENTER wins over RIGHT, and odd widths round down: width 7 gives 3.
			return width / 2;
		}

		// LEFT, or no horizontal flag, gives 0.
		return (anchor & RIGHT) != 0 ? width : 0;
	}

	/**
	 * How far above y the box of that height starts for the anchor.
	 */
	public static int anchorY(int anchor, int height)
	{
		if ((anchor & VCENTER) != 0)
		{
			// VCENTER wins over BOTTOM: height 9 gives 4.
			return height / 2;
		}

		return (anchor & BOTTOM) != 0 ? height : 0;
	}
}
