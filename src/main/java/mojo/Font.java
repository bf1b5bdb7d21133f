/*
 * Bitmap font that maps characters to glyph quads in the "font" atlas, then measures text, lays it
 * out and fills vertex data for TextBatch. read builds the character order string; findGlyph turns
 * a character into a glyph index, or into a packed base plus accent pair. The measure, layout and
 * fillBatch methods all rely on findGlyph and on the atlas coords. The "font" atlas must be loaded
 * before read, and createBatch must run before fillBatch because it sets the texture. All fonts
 * share one static scratch array for vertex output.
 */
package mojo;

import net.brinevio.totemo.board.AssetLoader;

public final class Font extends Typeface2
{
    private boolean hasDigits;
    private boolean hasAccents;
    private boolean hasUpper;
    private boolean hasLower;
    private String charset;
    private int lineHeight;
    private int ascent;
    private int descent;
    private int spacing;
    /**
     * Two shorts per glyph: a vertical offset added to the line's y, and a quad index into the
     * atlas coords.
     */
    private short[] glyphs;
    private short[] coords;
    private String chars;
    private int baseCount;
    private int accentSplit;
    private Image texture;
    private int offsetX;
    private int offsetY;
    private boolean linearFilter;
    /**
     * Set by Game.setupViewport when canvas and view sizes differ. It is ORed into linearFilter
     * only when read runs.
     */
    public static boolean scaled;
    private static int[] vertexScratch;

    @Override
    public final void read(DataReader asset)
    {
        // The first string is read and discarded to advance the stream.
        asset.readString();

        hasDigits = asset.readBoolean();
        hasAccents = asset.readBoolean();
        hasUpper = asset.readBoolean();
        hasLower = asset.readBoolean();
        charset = asset.readString();
        lineHeight = asset.readUnsignedShort();
        ascent = asset.readShort();
        descent = asset.readShort();
        spacing = asset.readShort();
        // The width of a space includes the letter spacing plus a further stored amount.
        spaceWidth = spacing + asset.readShort();
        offsetX = asset.readShort();
        offsetY = asset.readShort();
        linearFilter = asset.readBoolean();

        int glyphCount = asset.readUnsignedShort();

        glyphs = new short[glyphCount * 2];
        asset.readShorts(glyphs, 0, glyphCount * 2);

        // Character order sets glyph indices: uppercase, lowercase, digits, then charset. Together
        // these make the baseCount plain glyphs. With accents, accented uppercase follows up to
        // accentSplit, then accented lowercase.
        CharSet charSet = new CharSet();

        if (hasUpper)
        {
            charSet.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        }

        if (hasLower)
        {
            charSet.append("abcdefghijklmnopqrstuvwxyz");
        }

        if (hasDigits)
        {
            charSet.append("0123456789");
        }

        charSet.append(charset);
        baseCount = charSet.length;
        int upperCount = baseCount;

        if (hasAccents)
        {

            if (hasUpper)
            {
                charSet.append("\u00cb\u00c3\u00d5\u00c4\u00dc\u00d6\u0147\u00c1\u00c9\u00cd\u00d3\u00da\u00c0\u00c8\u00cc\u00d2\u00d9\u00c2\u00ca\u00ce\u00d4\u0170\u011a\u0160\u010c\u0158\u0154\u017d\u00dd\u016e\u0147\u00d1\u010e\u0164\u013d\u0139\u0179\u015a\u0106\u0143\u017b\u00cf\u00c3\u00d5\u00db");
            }

            // Without hasAccents no accented entries exist, so accentSplit is never read.
            accentSplit = charSet.length;

            if (hasLower)
            {
                charSet.append("\u00eb\u00e3\u00f5\u00e4\u00fc\u00f6\u0148\u00e1\u00e9\u00ed\u00f3\u00fa\u00e0\u00e8\u00ec\u00f2\u00f9\u00e2\u00ea\u00ee\u00f4\u0171\u011b\u0161\u010d\u0159\u0155\u017e\u00fd\u016f\u0148\u00f1\u010f\u0165\u013e\u013a\u017a\u015b\u0107\u0144\u017c\u00ef\u00e3\u00f5\u00fb");
            }
        }

        chars = charSet.toString();
        // Holds the atlas's own coords array, so quad rectangles are looked up by glyph quad
        // index.
        coords = Atlas.findAtlas("font").getCoords();
        linearFilter |= scaled;
    }

    @Override
    public final int getHeight()
    {
        return ascent + lineHeight + descent;
    }

    // Returns -2 for a space, -1 for an unknown character, the glyph index for a plain one,
    // or for an accented one the base glyph index in the low 16 bits and the accent glyph above.
    private int findGlyph(char c, boolean upperOnly)
    {
        // Both the ordinary space (32) and the no-break space (160) advance by spaceWidth.
        if (c == 32 || c == 160)
        {
            return -2;
        }

        if (upperOnly)
        {

            // In upper-only fonts, a lowercase letter or accented lowercase letter is swapped for
            // the uppercase one at the same position of the matching table.
            int i = "abcdefghijklmnopqrstuvwxyz".indexOf(c);

            if (i != -1 )
            {
                c = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(i);
            } else
            {

                i = "\u00eb\u00e3\u00f5\u00e4\u00fc\u00f6\u0148\u00e1\u00e9\u00ed\u00f3\u00fa\u00e0\u00e8\u00ec\u00f2\u00f9\u00e2\u00ea\u00ee\u00f4\u0171\u011b\u0161\u010d\u0159\u0155\u017e\u00fd\u016f\u0148\u00f1\u010f\u0165\u013e\u013a\u017a\u015b\u0107\u0144\u017c\u00ef\u00e3\u00f5\u00fb".indexOf(c);

                if (i != -1)
                {
                    c = "\u00cb\u00c3\u00d5\u00c4\u00dc\u00d6\u0147\u00c1\u00c9\u00cd\u00d3\u00da\u00c0\u00c8\u00cc\u00d2\u00d9\u00c2\u00ca\u00ce\u00d4\u0170\u011a\u0160\u010c\u0158\u0154\u017d\u00dd\u016e\u0147\u00d1\u010e\u0164\u013d\u0139\u0179\u015a\u0106\u0143\u017b\u00cf\u00c3\u00d5\u00db".charAt(i);
                }
            }
        }

        int i = chars.indexOf(c);

        if (i == -1)
        {
          return i;
        }

        // Plain glyphs are returned as is. Only fonts with accents reach past this point.
        if (i < baseCount)
        {
            return i;
        }

        int accentIndex;
        char base;

        if (i < accentSplit)
        {

            // The accent position selects both the base letter and, from the digit table, the
            // accent glyph. For example, the second accented uppercase character uses position 1
            // of each table.
            accentIndex = i - baseCount;
            base = "EAOAUONAEIOUAEIOUAEIOUESCRRZYUNNDTLLZSCNZIAOU".charAt(accentIndex);
        } else
        {

            accentIndex = i - accentSplit;
            base = "eaoauonae\u0131ouae\u0131ouae\u0131ouescrrzyunndtllzscnz\u0131aou".charAt(accentIndex);
        }

        // A digit d at this position gives accent glyph index baseCount + d.
        int accent = "477444200000111116666522220203272210000084776".charAt(accentIndex) + baseCount - '0';

        // For example, base index 4 with accent glyph 70 gives 4 | 70 << 16 = 4587524, and callers
        // recover 4 with & 0xFFFF and 70 with >> 16.
        return chars.indexOf(base) | accent << 16;
    }

    @Override
    public final int measure(char value[], int offset, int count)
    {
        if (count == 0)
        {
            return 0;
        }

        int space = spaceWidth;
        int spacing = this.spacing;
        boolean upperOnly = hasUpper && !hasLower;
        short[] coords = this.coords;
        int width = 0;
        int arg = 0;

        for (int i = 0; i < count; i++)
        {

            int glyph = findGlyph(value[offset + i], upperOnly);

            if (glyph == -1)
            {
                continue;
            }

            if (glyph == -2)
            {
                width += space;
                arg = 0;
                continue;
            }

            width += arg + coords[glyphs[1 + (glyph & 0xFFFF) * 2] * 4 + 2];
            arg = spacing;
        }

        return width;
    }

    @Override
    public final int measure(String text)
    {
        // Same measuring loop as the char array overload, reading via charAt.
        return measure(text, 0, text.length());
    }

    @Override
    public final int measure(String text, int offset, int count)
    {
        if (count == 0)
        {
            return 0;
        }

        int space = spaceWidth;
        int spacing = this.spacing;
        boolean upperOnly = hasUpper && !hasLower;
        short[] coords = this.coords;
        int width = 0;
        int arg = 0;

        for (int i = 0; i < count; i++)
        {

            int glyph = findGlyph(text.charAt(offset + i), upperOnly);

            if (glyph == -1)
            {
                continue;
            }

            if (glyph == -2)
            {
                width += space;
                arg = 0;
                continue;
            }

            width += arg + coords[glyphs[1 + (glyph & 0xFFFF) * 2] * 4 + 2];
            arg = spacing;
        }

        return width;
    }

    @Override
    public final IntRect layout(char[] value, int offset, int length)
    {
        int height = ascent;
        int length1 = offset + length;
        int triIndex = offset;
        int maxWidth = 0;

        for (int i = triIndex; i < length1; i++)
        {

            if (value[i] != '\n')
            {
                continue;
            }

            height += lineHeight + descent;
            maxWidth = Math.max(maxWidth, measure(value, triIndex, i - triIndex));

            triIndex = i + 1;
        }

        maxWidth = Math.max(maxWidth, measure(value, triIndex, length1 - triIndex));
        height += lineHeight;
        
        IntRect bounds = this.bounds;

        bounds.right = maxWidth;
        bounds.bottom = height;
        return bounds;
    }

    @Override
    public final TextRun createBatch()
    {
        if (texture == null)
        {
            // The texture is the page of glyph 0's quad, and every glyph of the batch is drawn
            // from it.
            texture = Atlas.findAtlas("font").imageAt(glyphs[1]);
        }

        return new TextBatch(this);
    }

    /**
     * Writes one 16-int quad for each glyph, and a second one for an accent, into the shared
     * scratch array, then hands it to the batch. With bit 0x10 set in justify, each line starts at
     * minus half its own width, and xMin tracks the leftmost start. After the loop, every x is
     * shifted so the leftmost line begins at 0.
     */
    final void fillBatch(TextBatch batch, char[] value, int offset, int count, int justify)
    {
        boolean upperOnly = hasUpper && !hasLower;
        int limit = offset + count;
        int y = ascent;
        int space = spaceWidth;
        int spacing = this.spacing;
        Image texture = this.texture;
        short[] coords = this.coords;
        int xMax;

        // 0x10 centres each line
        if ((justify & 0x10) != 0)
            xMax = -measure(value, offset, lineEnd(value, offset, limit) - offset) / 2;
        else
            xMax = 0;

        // 16 ints per quad, doubled with accents to leave room for accent quads. Rounded up to a
        // multiple of 256, so 100 such characters give 3200, which becomes 3328. The scratch array
        // is shared and overwritten by the next call.
        int bufferSize = (count << (hasAccents ? 1 : 0)) * 4 * 4;
        int[] buffer = vertexScratch;

        if (buffer == null || buffer.length < bufferSize)
        {
            buffer = new int[bufferSize + 255 & ~0xFF];
            vertexScratch = buffer;
        }

        int xMin = xMax;
        int width = xMax;
        int bufferIndex = 0;
        int arg = 0; // letter spacing to insert before the next glyph

        for (int cursor = offset; cursor < limit; cursor++)
        {

            char c = value[cursor];

            if (c == '\n')
            {

                // A new line restarts x at 0, or at minus half its width when centred. The spacing
                // carried over from the previous line is dropped.
                width = 0;
                y += lineHeight + descent;

                if ((justify & 0x10) != 0)
                {
                    width = -measure(value, cursor + 1, lineEnd(value, cursor + 1, limit) - cursor - 1) / 2;
                }

                xMin = Math.min(xMin, width);

                arg = 0;
                continue;
            }

            int glyph = findGlyph(c, upperOnly);

            if (glyph == -1)
            {
                continue;
            }

            if (glyph == -2)
            {
                arg = 0;
                width += space;
                continue;
            }

            final int glyphX = width + arg;

            if (glyph < baseCount)
            {
                int glyphIndex = glyph * 2;
                short glyphOffset = glyphs[glyphIndex + 0];
                int coordIndex = glyphs[glyphIndex + 1] * 4;
                short glyphU = coords[coordIndex + 0];
                short glyphV = coords[coordIndex + 1];
                short glyphWidth = coords[coordIndex + 2];
                short glyphHeight = coords[coordIndex + 3];
                int glyphY = y + glyphOffset;

                // The vertex rectangle is written from offset 0 and the texture rectangle from
                // offset 2, each with stride 4, so one quad fills 16 ints.
                AssetLoader.putRect(buffer, bufferIndex + 0, 4, glyphX, glyphY, glyphX + glyphWidth, glyphY + glyphHeight);
                AssetLoader.putTexCoords(buffer, bufferIndex + 2, 4, texture, glyphU, glyphV, glyphWidth, glyphHeight);
                bufferIndex += 4 * 4;
                width = (glyphX + glyphWidth);
                xMax = Math.max(xMax, width);
                arg = spacing;
                continue;
            }

            int glyphIndex = (glyph & 0xFFFF) * 2;
            short glyphOffset = glyphs[glyphIndex + 0];
            int coordIndex = glyphs[glyphIndex + 1] * 4;
            short glyphU = coords[coordIndex + 0];
            short glyphV = coords[coordIndex + 1];
            short glyphWidth = coords[coordIndex + 2];
            short glyphHeight = coords[coordIndex + 3];
            int glyphY = y + glyphOffset;

            AssetLoader.putRect(buffer, bufferIndex + 0, 4, glyphX, glyphY, glyphX + glyphWidth, glyphY + glyphHeight);
            AssetLoader.putTexCoords(buffer, bufferIndex + 2, 4, texture, glyphU, glyphV, glyphWidth, glyphHeight);
            bufferIndex += 4 * 4;

            // The accent's glyph index comes from the upper 16 bits of the packed value.
            int accentCoordIndex = glyphs[(glyph >> 16) * 2 + 1] * 4;
            short accentU = coords[accentCoordIndex + 0];
            short accentV = coords[accentCoordIndex + 1];
            short accentWidth = coords[accentCoordIndex + 2];
            short accentHeight = coords[accentCoordIndex + 3];

            // accent is centred over the base glyph, in 16.16 fixed point
            int accentX = (offsetX + glyphX << 16) + (glyphWidth - accentWidth << 15);
            // The accent's bottom edge sits one pixel above the base glyph's top, shifted by
            // offsetY.
            int accentY = offsetY + glyphY - accentHeight - 1 << 16;

            AssetLoader.putRectFixed(buffer, bufferIndex + 0, 4, accentX, accentY, accentX + (accentWidth << 16), accentY + (accentHeight << 16));
            AssetLoader.putTexCoords(buffer, bufferIndex + 2, 4, texture, accentU, accentV, accentWidth, accentHeight);
            width = (glyphX + glyphWidth);
            xMax = Math.max(xMax, width);
            bufferIndex += 4 * 4;
            arg = spacing;
        }

        // The width spans from the leftmost line start to the farthest right edge. Text that draws
        // nothing reports a height of 0.
        width = (xMax - xMin);

        if (width > 0)
        {
            y += lineHeight;
        } else
        {
            y = 0;
        }

        if (xMin != 0)
        {
            for (int quadIndex = bufferIndex / 4, i = 0; i < quadIndex; i++)
            {
                // x values are 16.16 fixed point in the first int of each 4-int vertex. With xMin
                // = -20, every vertex moves right by 20 << 16.
                buffer[i * 4] -= xMin << 16;
            }
        }

        batch.linearFilter = linearFilter;
        // Each quad takes 16 ints, so bufferIndex / 16 is the number of quads written.
        batch.fill(texture, width, y, buffer, bufferIndex / 16);
    }
}
