/*
 * Holds the live textures in a static singleton. Textures join through add and leave through
 * remove, which Texture.release calls. unload, reload and destroy follow the surface as it pauses,
 * comes back or loses its context.
 */
package mojo;

import java.util.ArrayList;

/**
 * Keeps every live texture, so PlatformCanvas can restore them when the GL context comes back.
 * textures is null until the first texture is made and after destroy.
 */
public final class TextureManager
{
	public static TextureManager textures;
	private final ArrayList<Texture> list = new ArrayList<Texture>();

	static void add(Texture texture)
	{
		if (textures == null)
		{
			textures = new TextureManager();
		}

		textures.list.add(texture);
	}

	static void remove(Texture texture)
	{
		if (textures != null)
		{
			textures.list.remove(texture);
		}
	}

	/**
	 * The surface goes on pause while the context, and with it every texture, stays: nothing is
	 * freed here, so no pixels are lost.
	 */
	public final void unload()
	{
		Texture.unbind();
	}

	/**
	 * Gives each texture whose name the current context does not know a new name and storage.
	 */
	public final void reload()
	{
		for (int i = 0; i < list.size(); i++)
		{
			list.get(i).reload();
		}

		// Leaves no texture bound, as unload does.
		Texture.unbind();
	}

	/**
	 * The context is gone with its textures: their names are forgotten and the list dropped.
	 */
	public static void destroy()
	{
		if (textures != null)
		{
			for (int i = 0; i < textures.list.size(); i++)
			{
				// Names are only zeroed, not deleted, because the context that owned them is gone;
				// id 0 makes each texture's reload create a new name.
				textures.list.get(i).id = 0;
			}

			textures = null;
		}
	}
}
