/*
 * Animates one board tile as a small state machine over an AnimSprite. restart copies the sprites
 * and slide colour from a template resource and sets the tile to idle; the fade, hold, wipe and
 * slide methods switch its state. Each update ages the tile, advances its tick and then, depending
 * on the state, runs a curve-driven idle wobble, fades alpha by 8 per frame, or plays a frame
 * range. A negative tick set from a delay postpones a state's effect. render draws the current
 * frame and, while age is below the sheet's frame count, an overlay frame from a shared sheet.
 */
package net.brinevio.totemo.board;

import mojo.AnimSprite;
import mojo.Curve;
import mojo.DataReader;
import mojo.Resource;
import mojo.Transform;

public final class TileAnimation extends AnimatedNode {
    /**
     * These are shared by all tiles and reloaded by every restart. stepFrame divides by
     * pieceCount, so restart must run before update.
     */
    private static Curve pieceFrames;
    private static int pieceCount;
    private static Curve bgFrames;
    private static AnimSprite sheet;
    private static int sheetCount;
    private static final int[] tmpBuffer = new int[4];
    private static final Transform scratchBatch = new Transform();
    private AnimSprite fromSprite;
    private int slideColor;
    private AnimSprite toSprite;
    private int state;
    private AnimSprite sprite;
    private int tick;
    int cellIndex;
    private int frameIndex;
    private int firstFrame;
    private int lastFrame;
    private int frameSpan;
    private int choice;
    private int countdown;
    private int cursor;
    private int age;
    /**
     * The fades read and write the current level in the low byte. render drops the top byte before
     * calling setColor.
     */
    private int alpha = -1;
    private Transform batch = new Transform();

    @Override
    public final void read(DataReader r) {
        this.fromSprite = AnimSprite.get(r.readShort());
        this.slideColor = r.readInt();
        this.toSprite = AnimSprite.get(r.readShort());
    }

    public final void restart(int resId, int dummy) {
        TileAnimation src = (TileAnimation) Resource.get(resId);
        this.fromSprite = src.fromSprite;
        this.slideColor = src.slideColor;
        this.toSprite   = src.toSprite;
        this.alpha      = -1;
        this.sprite     = this.fromSprite;
        this.tick       = 0;
        this.frameIndex = 0;
        this.frameSpan  = 1;
        this.choice     = 0;
        // Number of updates before stepFrame first picks a new idle frame.
        this.countdown  = MathUtils.randomRange(20, 100);
        this.state      = 0;
        this.configure(0);

        // configure leaves tick at -1, and it is set back to 0 here.
        this.tick = 0;

        pieceFrames  = (Curve) Resource.get(9);
        pieceCount   = pieceFrames.size();
        bgFrames     = (Curve) Resource.get(8);
        bgFrames.size();

        sheet      = AnimSprite.get(29);
        sheetCount = sheet.frameCount(0);

        // Starting age at the sheet's frame count keeps the overlay hidden until startWipe resets
        // age to 0.
        this.age = sheetCount;
        // The random start spreads tiles across the wobble curve, so they do not move in step.
        this.cursor = MathUtils.randomRange(0, pieceCount);
    }

    @Override
    public final void update() {
        ++this.age;
        ++this.tick;

        // States 0, 1 and 2 return early. State 3 steps the wobble and then falls through to
        // updateFrame, state 4 only plays frames, and state 5 plays frames only while tick is
        // between 0 and lastFrame.
        switch (this.state) {
            case 0: {
                stepFrame();
                return;
            }
            case 1: {
                stepFrame();
                // During a fade-in delay the tick is negative, so the wobble runs but alpha does
                // not change.
                if (this.tick >= 0) {
                    if (this.tick == 0) {
                        Renderer.playRandomSound(0x80, 4);
                    }
                    // Starting from low byte 0, the fade takes 32 updates: 31 steps reach 248, and
                    // the 32nd is clamped to 255.
                    int a = Math.min((this.alpha & 0xFF) + 8, 0xFF);
                    this.alpha = Color.withAlpha(a, 0);
                    if (a == 0xFF) {
                        this.setIdle();
                    }
                }
                return;
            }
            case 2: {
                if (this.tick >= 0) {
                    int a = Math.max((this.alpha & 0xFF) - 8, 0);
                    this.alpha = Color.withAlpha(a, 0);
                    // Reaching zero returns the tile to idle, which resets alpha to -1, before
                    // event 100 is fired.
                    if (a == 0) {
                        this.setIdle();
                        this.fireEvent(100, null);
                    }
                }
                return;
            }
            case 3: {
                stepFrame();
                break;
            }
            case 4: {
                updateFrame();
                return;
            }
            case 5: {
                if (this.tick >= 0) {
                    // Past lastFrame, alpha becomes 0 and event 100 is fired while state stays 5.
                    if (this.tick > this.lastFrame) {
                        this.alpha=0;
                        this.fireEvent(100, null);
                        return;
                    }
                    break;
                }
                return;
            }
            default: {
                return;
            }
        }
        updateFrame();
    }

    private void stepFrame() {
        int[] xy = tmpBuffer;

        // The cursor wraps through the wobble curve, and its first two samples become the x and y
        // scale.
        int c = cursor++ % pieceCount;
        pieceFrames.sample(c, xy);
        this.batch.setScale(xy[0], xy[1]);

        // When the countdown runs out, a new choice is drawn. Choice 3 lasts only 7 updates, and a
        // second 3 in a row becomes 0. Other choices last a randomRange(100, 300) count.
        if (countdown-- <= 0) {
            int u = MathUtils.random(3);
            this.choice = (u == 3) && (this.choice == 3) ? 0 : u;

            if (this.choice == 3) {
                this.countdown = 7;
            } else {
                this.countdown = MathUtils.randomRange(100, 300);
            }

            // The choice is used as an offset from the first frame of layer 0.
            this.frameIndex = this.sprite.firstFrame(0) + this.choice;
        }
    }

    public final void setIdle() {
        this.state = 0;
        this.configure(0);
        this.alpha = -1;
    }

    public final void fadeIn(int delay) {
        this.state = 1;
        // 65536 is 1.0 in the 16.16 fixed point that render also uses for positions.
        this.batch.setScale(65536);
        this.configure(0);
        this.tick = -delay;
        this.alpha = 0xFF000000;
    }

    public final void startFadeOut(int delay) {
        this.state = 2;
        this.configure(0);
        this.tick = -delay;
        this.alpha = -1;
    }

    public final void startHold() {
        this.state = 3;
        this.configure(1);
        this.alpha = -1;
    }

    public final void startWipe() {
        this.state = 4;
        // 69632 is 1.0625 in 16.16, so the tile is slightly enlarged during the wipe.
        this.batch.setScale(69632);
        this.configure(2);
        this.age = 0;
        this.alpha = -1;
    }

    public final void startSlide(int delay) {
        this.state = 5;
        this.batch.setScale(65536);
        this.alpha = slideColor;
        this.sprite = toSprite;
        this.configure(0);
        this.tick = -delay;
    }

    private void configure(int layer) {
        AnimSprite s = this.sprite;
        int f0 = s.firstFrame(layer);
        int f1 = s.lastFrame(layer);
        int loops = s.loopCount(layer);

        int numFrames = f1 - f0 + 1;
        // With 4 frames and 2 loops, lastTick is 7, so updateFrame holds frame f0 + 3 from tick 7
        // on. A loop count of zero or less plays forever.
        int lastTick = loops > 0
                ? ((loops * numFrames) - 1)
                : Integer.MAX_VALUE;

        this.firstFrame = f0;
        this.lastFrame  = lastTick;
        this.frameSpan = numFrames;

        // Because update increments the tick first, tick -1 makes the first update show frame f0
        // at tick 0.
        this.tick = -1;
        this.frameIndex  = this.firstFrame;
    }

    private void updateFrame() {
        // Example: first frame 10, span 4 and tick 5 give frame 5 % 4 + 10 = 11.
        this.frameIndex  = Math.min(this.tick, this.lastFrame) % this.frameSpan + this.firstFrame;
    }

    @Override
    public final void draw() {
    }

    public final void render(int x, int y) {
        batch.setPosition(x << 16, y << 16);
        sprite.setColor(alpha & 0xFFFFFF);
        sprite.setFrame(frameIndex);
        sprite.draw(batch);
        // The overlay plays once from age 0, one frame per update, at scale 131072, which is 2.0.
        if (age < sheetCount) {
            sheet.setFrame(age);
            scratchBatch.setPosition(x << 16, y << 16);
            scratchBatch.setScale(131072);
            sheet.setColor(0xFFFFFF);
            sheet.draw(scratchBatch);
        }
    }
}
