/*
 * Loads the game's numbered assets and fills quad geometry. init loads the atlas table, the images
 * of each atlas and the sprite data, and loadAll later asks those same atlases to prepare their
 * quads. getImage loads an image on first use and keeps it in a static cache for the life of the
 * process, while getSound and getMusic load a fresh sound on every call. The quad helpers write
 * positions and texture coordinates in the corner order that the triangles of getQuadIndices
 * expect, so a batch of N quads written with them draws with the first N * 6 indices.
 */
package net.brinevio.totemo.board;

import android.opengl.GLES11;

import java.util.HashMap;

import mojo.AnimSprite;
import mojo.Atlas;
import mojo.DataReader;
import mojo.Image;
import mojo.Platform;
import mojo.Sound;
import mojo.VertexBuffer;

/**
 * The game's assets by number, outside the pack: the atlases and sprites (init), images
 * images/<id>.png, sounds sounds/<id>.wav and music music/<id>.wav. Also the quad helpers that
 * fill vertex data: four vertices a quad, corners top-left, top-right, bottom-left, bottom-right,
 * each x, y then s, t, all 16.16.
 */
public final class AssetLoader
{
	/**
	 * Cache of shared images by number. Only successful loads go in, so getImage looks for a
	 * missing image again on every call.
	 */
	private static final HashMap<Integer, Image> images = new HashMap<Integer, Image>();
	private static VertexBuffer quadIndices;
	/**
	 * Number of quads the current index buffer covers; 0 until the first call to getQuadIndices.
	 */
	private static int quadCapacity;

	/**
	 * Loads atlas.bin, the images of every atlas, and the sprites of sprites.bin.
	 */
	public static void init()
	{
		// The atlas table has to be loaded first, so that getAtlases returns the atlases whose
		// images are loaded below.
		Atlas.loadAtlas("atlas.bin");

		Atlas[] atlases = Atlas.getAtlases();

		for (int i = 0; i < atlases.length; i++)
		{
			atlases[i].loadImages();
		}

		DataReader sprites = Platform.loadAsset("sprites.bin");

		// A missing sprites.bin is skipped rather than treated as a failure. The reader is closed
		// only after AnimSprite has read from it.
		if (sprites != null)
		{
			AnimSprite.load(sprites);
			sprites.close();
		}
	}

	/**
	 * Makes the image of every atlas quad, so no draw has to.
	 */
	public static void loadAll()
	{
		// Walks the atlases that init loaded, so this has to run after init.
		Atlas[] atlases = Atlas.getAtlases();

		for (int i = 0; i < atlases.length; i++)
		{
			atlases[i].prepareQuads();
		}
	}

	/**
	 * The shared image of that number, loaded on first use; its holders must not release it. Null
	 * when there is no such image.
	 */
	public static Image getImage(int id)
	{
		Image image = images.get(id);

		if (image == null)
		{
			image = loadImage(id);

			if (image != null)
			{
				images.put(id, image);
			}
		}

		return image;
	}

	/**
	 * A new image of that number, which its caller releases.
	 */
	public static Image loadImage(int id)
	{
		return Platform.loadImage("images/" + id + ".png");
	}

	/**
	 * An image of that number with a colour of its own (a copy of the shared one), for overlays
	 * that fade.
	 */
	public static Image getOverlay(int id)
	{
		// Goes through the cache, so the shared image is loaded only once however many overlays
		// are made from it.
		Image image = getImage(id);

		return image == null ? null : image.copy();
	}

	public static Sound getSound(int id)
	{
		// Sounds and music differ only in their folder and in the first argument given to
		// Platform.loadSound. Nothing is cached, so each call loads the file again.
		return Platform.loadSound(0, "sounds/" + id + ".wav");
	}

	public static Sound getMusic(int id)
	{
		return Platform.loadSound(1, "music/" + id + ".wav");
	}

	/**
	 * Writes the corners of the rectangle (x0, y0)-(x1, y1), in pixels, as the positions of four
	 * vertices from offset, stride ints apart.
	 */
	public static void putRect(int[] buffer, int offset, int stride, int x0, int y0, int x1, int y1)
	{
		// Pixels become 16.16 by a shift: x0 = 10 becomes 655360 (10 << 16).
		putRectFixed(buffer, offset, stride, x0 << 16, y0 << 16, x1 << 16, y1 << 16);
	}

	/**
	 * As putRect, with the corners already in 16.16.
	 */
	public static void putRectFixed(int[] buffer, int offset, int stride, int x0, int y0, int x1, int y1)
	{
		// Only the first two ints of each vertex are written. Whatever else the stride holds after
		// them, such as texture coordinates, is left as it is.
		buffer[offset] = x0;
		buffer[offset + 1] = y0;
		offset += stride;
		buffer[offset] = x1;
		buffer[offset + 1] = y0;
		offset += stride;
		buffer[offset] = x0;
		buffer[offset + 1] = y1;
		offset += stride;
		buffer[offset] = x1;
		buffer[offset + 1] = y1;
	}

	/**
	 * Writes the texture coordinates of the rectangle at (u, v), width by height pixels, of the
	 * image, for the four vertices from offset, stride ints apart.
	 */
	public static void putTexCoords(int[] buffer, int offset, int stride, Image image, int u, int v, int width, int height)
	{
		int textureWidth = image.texture.width;
		int textureHeight = image.texture.height;
		// The shift is done in long so that large atlas coordinates do not overflow. For example,
		// an image at x 128 in a texture 512 pixels wide, with u 0, gives s0 = (128 << 16) / 512 =
		// 16384, which is a quarter in 16.16.
		int s0 = (int)(((long)(image.getX() + u) << 16) / textureWidth);
		int t0 = (int)(((long)(image.getY() + v) << 16) / textureHeight);
		int s1 = (int)(((long)(image.getX() + u + width) << 16) / textureWidth);
		int t1 = (int)(((long)(image.getY() + v + height) << 16) / textureHeight);

		putRectFixed(buffer, offset, stride, s0, t0, s1, t1);
	}

	/**
	 * A shared index buffer of at least quadCount quads, two triangles each: 0 1 2, 2 1 3 for the
	 * vertices of putRect. It grows by doubling; a buffer handed out before stays valid.
	 */
	public static VertexBuffer getQuadIndices(int quadCount)
	{
		// With no buffer yet, a request for 10 quads builds 64. A later request for 100 builds
		// 128, twice 64. Requests up to the current capacity return the existing buffer unchanged.
		if (quadCount > quadCapacity)
		{
			// Unsigned short indices reach 16384 quads.
			int capacity = Math.min(Math.max(quadCount, Math.max(quadCapacity * 2, 64)), 16384);
			short[] indices = new short[capacity * 6];

			for (int q = 0; q < capacity; q++)
			{
				// Each quad owns four consecutive vertices, so quad q starts at vertex 4q.
				int vertex = q * 4;

				indices[q * 6] = (short)vertex;
				indices[q * 6 + 1] = (short)(vertex + 1);
				indices[q * 6 + 2] = (short)(vertex + 2);
				indices[q * 6 + 3] = (short)(vertex + 2);
				indices[q * 6 + 4] = (short)(vertex + 1);
				indices[q * 6 + 5] = (short)(vertex + 3);
			}

			// Each short index takes two bytes. quadCapacity is updated only after the new buffer
			// has been filled.
			quadIndices = VertexBuffer.create(GLES11.GL_ELEMENT_ARRAY_BUFFER, indices.length * 2, false);
			quadIndices.setData(indices, 0, 0, indices.length);
			quadCapacity = capacity;
		}

		return quadIndices;
	}
}
