/*
 * Loads texture atlases from one asset into a static array that loadAtlas fills and that findAtlas
 * and getAtlases read, so loadAtlas must run before either. read parses each atlas: a list of
 * regions, then one page index and one rectangle for each quad. loadImages loads each page image
 * by name, and prepareQuad cuts a quad out of its page and caches it. Quads therefore need their
 * pages loaded first.
 */
package mojo;

import net.brinevio.totemo.board.MathUtils;

public final class Atlas extends Resource
{
    /**
     * Also used as the page file prefix: page 2 of atlas "ui" loads "ui2.png".
     */
    private String name;
    /**
     * Two shorts per region, each passed through MathUtils.roundUp after reading.
     */
    private short[] regions;
    private short[] imageIndices;
    /**
     * Four shorts per quad at index*4: u, v, width, height.
     */
    private short[] coords;
    private Image[] images;
    /**
     * One flag per page, so repeated loadImages calls skip pages already loaded.
     */
    private boolean[] loaded;
    private Image[] subImages;
    private static Atlas[] atlases;

    @Override
    public final void read(DataReader asset)
    {
        name = asset.readString();
        // The count is an unsigned short, and each region takes two values.
        regions = new short[asset.readUnsignedShort() * 2];
        asset.readShorts(regions, 0, regions.length);

        for (int i = 0; i < regions.length; i++)
        {
            regions[i] = (short)MathUtils.roundUp(regions[i]);
        }

        int quadCount = asset.readUnsignedShort();

        imageIndices = new short[quadCount * 1];
        coords = new short[quadCount * 4];
        int maxIndex = 0;

        for (int quadIndex = 0; quadIndex < quadCount; quadIndex++)
        {
            int atlasIndex = asset.readUnsignedShort();

            asset.readShorts(coords, quadIndex * 4, 4);
            imageIndices[quadIndex] = (short)atlasIndex;
            maxIndex = Math.max(maxIndex, atlasIndex);
        }

        // Sized by the largest page index seen, so indices 0 and 3 give four slots. With no quads,
        // one slot is still made.
        images = new Image[maxIndex + 1];
        loaded = new boolean[images.length];
    }

    public final void loadImages()
    {
        for (int i = 0; i < images.length; i++)
        {
            if (!loaded[i])
            {
                images[i] = Platform.loadImage(name + i + ".png");
                loaded[i] = true;
            }
        }
    }

    public final short[] getRegions()
    {
        return regions;
    }

    /**
     * The argument is a quad index. The result is the page slot as it stands, which stays null
     * until loadImages has filled it.
     */
    public final Image imageAt(int regionIndex)
    {
        short imageIndex = imageIndices[regionIndex];

        return images[imageIndex];
    }

    public final short[] getIndices()
    {
        return imageIndices;
    }

    public final void prepareQuads()
    {
        int count = imageIndices.length;

        for (int i = 0; i < count; i++)
        {
            prepareQuad(i);
        }
    }

    public final Image prepareQuad(int index)
    {
        // The cache is made on first use, with one slot per quad.
        if (subImages == null)
        {
            subImages = new Image[imageIndices.length];
        }

        Image quad = subImages[index];

        if (quad == null)
        {
            Image image = imageAt(index);
            int coordOffset = index * 4;
            short u = coords[coordOffset + 0];
            short v = coords[coordOffset + 1];
            short width = coords[coordOffset + 2];
            short height = coords[coordOffset + 3];

            // The page comes from imageAt, so loadImages must have run for this page. The cut
            // image is cached, and later calls return the same object.
            quad = image.subImage(u, v, width, height);
            subImages[index] = quad;
        }

        return quad;
    }

    public final short[] getCoords()
    {
        return coords;
    }

    public static Atlas[] getAtlases()
    {
        return atlases;
    }

    public static Atlas findAtlas(String name)
    {
        // Linear search in load order: the first atlas whose name matches wins, and null means no
        // match.
        for (int i = 0; i < atlases.length; i++)
        {
            Atlas atlas = atlases[i];

            if (name.equals(atlas.name))
            {
                return atlas;
            }
        }

        return null;
    }

    public static void loadAtlas(String path)
    {
        DataReader reader = Platform.loadAsset(path);
        int atlasCount = reader.readUnsignedShort();

        atlases = new Atlas[atlasCount];
        // Skips a header of two bytes per atlas plus two more, then reads the atlases in sequence.
        reader.skip((atlasCount * 2) + 2);

        for (int i = 0; i < atlasCount; i++)
        {
            Atlas atlas = new Atlas();

            atlas.read(reader);
            atlases[i] = atlas;
        }

        reader.close();
    }
}
