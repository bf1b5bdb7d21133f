/*
 * Drives one property of a referenced sprite from a keyframe curve. step scales the caller's tick
 * by speed, clamps it to the loop total and wraps it into the curve. It then applies the sample as
 * position, rotation or scale, depending on mode.
 */
package net.brinevio.totemo.board;

import mojo.Curve;
import mojo.DataReader;
import mojo.FixedMath;
import mojo.Resource;

public final class TileAnimator extends Resource {
    private static final int[] frameCoords = new int[4];

    private Sprite view;
    private Curve frames;
    private int loopCount;
    private int speed;
    private int mode;

    @Override
    public final void read(DataReader r) {
        view = (Sprite) r.readRef();
        frames = (Curve) r.readRef();
        loopCount = r.readByte();
        // Stores speed as a factor over 256: a read value of 0x10000 becomes 256, which step
        // treats as one curve frame per tick.
        speed = r.readInt() * 0x100 >> 16;
        mode = r.readByte();
    }

    public final void step(int tick) {
        int n = frames.size();
        // Two loops of a 5-frame curve stop at tick 9, which is frame 4.
        int total = loopCount > 0 ? loopCount * n - 1  : Integer.MAX_VALUE;

        tick = Math.min(speed * tick >> 8, total) % n;

        int coords[] = frameCoords;
        // A mode outside 0 to 4 leaves the sprite unchanged.
        switch (mode) {
            case 0:
                frames.sample(tick, coords);
                view.setPosition(coords[0], coords[1]);
                break;
            case 1:
                frames.sample(tick, coords);
                view.setRotation(FixedMath.degToRad(coords[0]));
                break;
            case 2:
                frames.sample(tick, coords);
                view.setScale(coords[0], coords[1]);
                break;
            case 3:
                frames.sample(tick, coords);
                view.setScale(coords[0], coords[0]);
                break;
            case 4:
                frames.sample(tick, coords);
                view.setScale(coords[0], coords[0]);
                break;
        }
    }
}
