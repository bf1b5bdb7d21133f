/*
 * Loads numbered resources from a pack. loadGroup parses the pack's index into a map from id to
 * {type, offset, length}, keeps the pack bytes, then calls get on every id so the whole group is
 * built up front. get caches each object by id, so each id is created and read once. Both methods
 * are synchronized on the class and share its static maps and pack.
 */
package mojo;

/**
 * Content loaded by number from the data pack. The pack asset "<group>.pak" starts with an int
 * entry count; each entry is a short id, a byte type and an int length, followed by the entries'
 * bytes in the same order. Game.createResource(type) makes the object and read fills it.
 */
public class Resource extends Component
{
	private static final java.util.HashMap<Integer, Resource> loaded = new java.util.HashMap<Integer, Resource>();
	private static final java.util.HashMap<Integer, int[]> index = new java.util.HashMap<Integer, int[]>();
	private static DataReader pack;

	public int id;

	public void read(DataReader reader)
	{
	}

	/**
	 * Returns the resource with this id, reading it from the pack on first use; null when the pack
	 * has no such id.
	 */
	public static synchronized Resource get(int id)
	{
		Resource resource = loaded.get(id);

		if (resource == null)
		{
			int[] entry = index.get(id);

			if (entry == null)
				return null;

			// The resource is cached before read runs, so a read that asks for its own id, or for
			// a resource that asks back for it, gets this object instead of starting another read.
			resource = Game.current.createResource(entry[0]);
			resource.id = id;
			loaded.put(id, resource);
			// The reader sees only this entry's bytes: from its offset, for its length.
			DataReader reader = new DataReader(pack.getBytes(), entry[1], entry[2]);
			resource.read(reader);
		}

		return resource;
	}

	/**
	 * Reads the index of the pack asset "<name>.pak" and then every resource in it.
	 */
	public static synchronized void loadGroup(String name)
	{
		DataReader reader = Platform.loadAsset(name + ".pak");

		if (reader == null)
			Platform.fail("missing pack: " + name);

		int count = reader.readInt();
		int[] ids = new int[count];
		// Entry data starts after the index, whose entries are 7 bytes each (2 + 1 + 4). With
		// count 3 read at position 4, the first entry's bytes start at 25.
		int offset = reader.getPosition() + count * 7;

		for (int i = 0; i < count; i++)
		{
			ids[i] = reader.readShort();
			int type = reader.readByte();
			int length = reader.readInt();
			index.put(ids[i], new int[] { type, offset, length });
			offset += length;
		}

		// pack is set before this loop because get cuts its reader out of pack.
		pack = reader;

		for (int i = 0; i < count; i++)
			get(ids[i]);
	}

	/**
	 * Splits a text at line breaks; an empty text gives no lines.
	 */
	public static String[] splitLines(String text)
	{
		if (text == null || text.length() == 0)
			return new String[0];

		// A limit of -1 keeps trailing empty strings, so a text ending in a line break gives a
		// last line that is empty.
		return text.split("\n", -1);
	}
}
