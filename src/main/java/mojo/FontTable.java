/*
 * Reads the font table as an array of resolved references and serves fonts by index.
 */
package mojo;

/**
 * The pack's list of fonts (type 9, pack id 1): an unsigned short count, then that many font
 * references. FontTable.get(n) is the font at index n.
 */
public final class FontTable extends Resource
{
	private Typeface2[] fonts;

	@Override
	public final void read(DataReader reader)
	{
		fonts = new Typeface2[reader.readUnsignedShort()];

		for (int i = 0; i < fonts.length; i++)
		{
			// The cast throws if a reference resolves to anything but a Typeface2.
			fonts[i] = (Typeface2)reader.readRef();
		}
	}

	public static Typeface2 get(int index)
	{
		// Resource 1 is looked up on every call and must be loaded and be a FontTable.
		return ((FontTable)Resource.get(1)).fonts[index];
	}
}
