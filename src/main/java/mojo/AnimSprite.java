/*
 * Keeps a table of animated sprites read from sprites.bin, keyed by id, each holding its layers as
 * a packed short array. Drawing picks a quad from the "sprites" atlas by the current frame and
 * sets the renderer's blend mode and the quad's colour. It then draws the quad centred through a
 * transform. The instances are shared and frame, colour and mode are per instance, so a caller
 * sets them right before each draw.
 */
package mojo;

import java.util.HashMap;

/**
 * A sprite whose frames are quads of the atlas "sprites": frame f is quad f. Its layers are
 * animations, each a first frame, a last frame and a loop count. Sprites come from the asset
 * sprites.bin (load), by id (get); one instance per id is shared, so its frame, colour and mode are
 * set just before each draw. A frame is drawn centred on the point it is drawn at.
 */
public final class AnimSprite
{
	/**
	 * Filled by load; a repeated id replaces the earlier sprite.
	 */
	private static final HashMap<Integer, AnimSprite> sprites = new HashMap<Integer, AnimSprite>();
	/**
	 * One transform shared by every draw(x, y), reset on each call.
	 */
	private static final Transform scratch = new Transform();

	/**
	 * Three shorts per layer: first frame, last frame, loop count.
	 */
	private short[] layers;
	private int frame;
	/**
	 * -1 is opaque white in premultiplied ARGB, so the quad is drawn untinted.
	 */
	private int color = -1;
	private int mode;

	/**
	 * Reads sprites.bin: an unsigned short count, then per sprite a short id, an unsigned short
	 * layer count and per layer the shorts first frame, last frame, loop count. Each sprite starts
	 * at the first frame of layer 0.
	 */
	public static void load(DataReader reader)
	{
		int count = reader.readUnsignedShort();

		for (int i = 0; i < count; i++)
		{
			AnimSprite sprite = new AnimSprite();
			// The id is a signed short, so ids from -32768 to 32767 are possible.
			int id = reader.readShort();

			// Three shorts per layer: two layers give an array of 6.
			sprite.layers = new short[reader.readUnsignedShort() * 3];
			reader.readShorts(sprite.layers, 0, sprite.layers.length);

			// A sprite with no layers keeps frame 0.
			if (sprite.layers.length > 0)
			{
				sprite.frame = sprite.layers[0];
			}

			sprites.put(id, sprite);
		}
	}

	/**
	 * Null when sprites.bin has no sprite with that id.
	 */
	public static AnimSprite get(int id)
	{
		return sprites.get(id);
	}

	public final int firstFrame(int layer)
	{
		// Layer n starts at index n * 3: layer 2 reads shorts 6, 7 and 8.
		return layers[layer * 3];
	}

	/**
	 * The same as firstFrame: where the layer's frames start.
	 */
	public final int frameAt(int layer)
	{
		return layers[layer * 3];
	}

	public final int lastFrame(int layer)
	{
		return layers[layer * 3 + 1];
	}

	/**
	 * How often the layer plays; 0 or less loops for ever.
	 */
	public final int loopCount(int layer)
	{
		return layers[layer * 3 + 2];
	}

	/**
	 * Frames in the layer: first to last frame inclusive.
	 */
	public final int frameCount(int layer)
	{
		// Example: first frame 4 and last frame 7 give 7 - 4 + 1 = 4 frames.
		return layers[layer * 3 + 1] - layers[layer * 3] + 1;
	}

	/**
	 * The quad of the atlas "sprites" that the next draw shows.
	 */
	public final void setFrame(int frame)
	{
		this.frame = frame;
	}

	/**
	 * Premultiplied ARGB; an alpha byte of 0 adds the sprite's light to what is below.
	 */
	public final void setColor(int argb)
	{
		color = argb;
	}

	/**
	 * The renderer blend mode the sprite draws with; 0, the default, blends premultiplied
	 * colour.
	 */
	public final void setMode(int mode)
	{
		this.mode = mode;
	}

	/**
	 * Draws the frame centred on the transform's origin, turned and scaled by it.
	 */
	public final void draw(Transform transform)
	{
		// The atlas is looked up by name on every draw.
		Image quad = Atlas.findAtlas("sprites").prepareQuad(frame);

		// The mode is set on the shared renderer and stays in force for whatever is drawn next.
		GlRenderer.instance.setMode(mode);
		quad.setColor(color);
		quad.draw(0, 0, Graphics.HCENTER | Graphics.VCENTER, transform);
	}

	/**
	 * Draws the frame centred on (x, y), in pixels.
	 */
	public final void draw(int x, int y)
	{
		scratch.reset(0x10000);
		// Pixels become 16.16 by shifting: x = 10 gives 655360.
		scratch.setTranslation(x << 16, y << 16);
		draw(scratch);
	}
}
