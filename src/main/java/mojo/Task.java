/*
 * Base task with empty run and onLoad hooks and identity-based equality. Static helpers look up
 * localized text via Text.lookup and turn '|' into line breaks.
 */
package mojo;

public class Task extends Base
{
    @Override
    public boolean equals(Object o)
    {
        // Equal only when Platform.identityHashOf gives the same value for both objects; null is
        // never equal.
        return o != null && Platform.identityHashOf(this) == Platform.identityHashOf(o);
    }

    public void run()
    {
    }

    public void onLoad()
    {
    }

    public static String decodeLine(String text)
    {
        return Text.lookup(text).replace('|', '\n');
    }

    public static String[] decodeLines(String[] lines)
    {
        // Replaces entries in place and returns the same array that was passed in.
        for (int i = 0; i < lines.length; i++)
        {
            lines[i] = Text.lookup(lines[i]).replace('|', '\n');
        }

        return lines;
    }
}
