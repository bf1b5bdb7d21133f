/*
 * Reads a looping animation record and drives it from a shared tick. Each update advances the
 * tick, clamps it to the cycle length, folds it into a frame index and passes that index to every
 * TileAnimator layer. Draw and layout go straight through to the child sprites. The tick only
 * grows until reset sets it back to zero.
 */
package net.brinevio.totemo.board;

import mojo.DataReader;

public final class CompositeLayer extends Sprite {
    private Sprite[] children;
    private TileAnimator[] layers;

    private int tick;
    private int frameIndex;
    private int cycleLength;
    private int frameDelay;

    @Override
    public final void read(DataReader r) {
        int loops = r.readShort();
        this.frameDelay = r.readInt();
        this.cycleLength = Integer.MAX_VALUE;
        if (loops > 0) {
            // With loops 3 and frameDelay 10 the tick stops at 29, so the frame index holds at 29
            // % 10 = 9. A loop count of zero or less leaves the cycle unbounded.
            this.cycleLength = loops * frameDelay - 1;
        }

        int n = r.readShort();
        this.children = new Sprite[n];
        for (int i = 0; i < n; ++i) {
            this.children[i] = (Sprite) r.readRef();
        }

        n = r.readShort();
        this.layers = new TileAnimator[n];
        for (int i = 0; i < n; ++i) {
            this.layers[i] = (TileAnimator) r.readRef();
        }
    }

    public final void reset() {
        this.tick = 0;
    }

    @Override
    public final void update() {
        // Pre-increment means the first update after reset uses tick 1.
        int tick = ++ this.tick;
        tick = Math.min(tick, this.cycleLength);

        this.frameIndex = tick % this.frameDelay + 0;

        for (int i = 0; i < this.layers.length; ++i) {
            this.layers[i].step(this.frameIndex);
        }
    }

    @Override
    public final void draw() {
        for (int i = 0; i < this.children.length; ++i) {
            this.children[i].draw(this.drawTransform);
        }
    }

    @Override
    public final void layout() {
        for (int i = 0; i < this.children.length; ++i) {
            Sprite obj = this.children[i];
            obj.layout();
        }
    }
}
