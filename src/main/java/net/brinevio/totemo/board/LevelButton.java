/*
 * Draws one square level button, 120 pixels wide and tall. setState picks its icon and text colour
 * and decides whether it accepts taps. paint draws the icon and the number centred. When
 * setState's first flag is set, paint also draws a rotating overlay whose fade comes from a curve
 * resource. A tap fires event 0 to the listener.
 */
package net.brinevio.totemo.board;

import mojo.Curve;
import mojo.FixedMath;
import mojo.FontTable;
import mojo.Image;
import mojo.IntRect;
import mojo.Resource;
import mojo.TextRun;
import mojo.Transform;

public final class LevelButton extends Button {
    private static Transform rotation = new Transform();
    private static final int[] sample = new int[4];
    private int textColor;
    private Image icon;
    private int frame;
    private boolean locked;
    private int col;
    private int row;
    private String label;
    private TextRun text;

    public LevelButton(int col, int row) {
        setEnabled(true);
        this.col = col;
        this.row = row;
        // LevelSelect passes the group's first level index as col and the slot as row, so the
        // label is the one-based level number: start 12 and slot 3 give 16.
        label = String.valueOf(col + row + 1);
        text = FontTable.get(1).createBatch();
        text.setText(label, 0);
    }

    @Override
    public final void onTap(int a, int b) {
        fireEvent(0, null);
    }

    @Override
    public final void measure(IntRect out, int w, int h) {
        out.right = 0x78;
        out.bottom = 0x78;
    }

    public final void setState(boolean focused, boolean completed, boolean labelOnly) {
        locked = focused;
        textColor = 0xFF808080;
        if (labelOnly) {
            textColor = -1;
        }
        int iconIdx = 4;
        if (completed) {
            textColor = 0xFF000000;
            iconIdx = 10;
        }
        text.setColor(textColor);
        // Icons cycle through five images per state by level number, so an uncompleted level 7
        // uses image 4 + 7 % 5 = 6.
        icon = AssetLoader.getImage(iconIdx + (col + row) % 5);
        setEnabled(labelOnly);
    }

    @Override
    public final void paint() {
        ++this.frame;

        int centerX = x + 60;
        int centerY = y + 60;
        if (locked) {
            icon.draw(centerX, centerY, 48);
            Curve lockedAnim = (Curve) Resource.get(153);
            lockedAnim.sample(frame % lockedAnim.size(), sample);
            // Maps a sample of 0x10000 to 255 and 0x8000 to 127, giving the overlay's fade level.
            int v = sample[0] * 0xFF / 0x10000;
            int alpha = Color.withAlpha(v, 0);
            // Turns one degree per frame, wrapping at 360, and shifts the angle into 16.16 fixed
            // point before the conversion to radians.
            int angle = frame % 0x168 << 16;
            rotation.setRotation(FixedMath.degToRad(angle));
            Image rotatedIcon = AssetLoader.getImage(9);
            rotatedIcon.setColor(alpha);
            rotatedIcon.draw(centerX, centerY, 48, rotation);
            text.draw(centerX, centerY, 48);

        } else {
            icon.draw(centerX, centerY, 48);
            text.draw(centerX, centerY, 48);
        }
    }
}
