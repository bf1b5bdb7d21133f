/*
 * Base game object that owns the active screen and forwards ticks, drawing, keys, touches and
 * accelerometer input to it. Screen changes go through a ScreenStack, which becomes the active
 * screen while a change is in progress. init must run before any of this, because it creates the
 * stack and the first screen. setupViewport computes the static view size and the fixed-point
 * scales that onTouch uses to convert canvas coordinates.
 */
package mojo;

import net.brinevio.totemo.board.MathUtils;

public abstract class Game extends Component
{
    private Screen activeScreen;
    private ScreenStack screenStack;
    public static Game current;
    public static boolean debugMode;
    public static int tickCount;
    public static int viewWidth;
    public static int viewHeight;
    public static int scaleX;
    public static int scaleY;
    private static int touchScaleX;
    private static int touchScaleY;
    public static String locale;
    public static String basePath;
    public static String assetsPath;

    public final Screen getScreen()
    {
        return activeScreen;
    }

    /**
     * Passing the screen that is already active does nothing. When the stack is already active it
     * is retargeted to the new screen; otherwise the stack starts from the old screen and becomes
     * active.
     */
    public final void setScreen(Screen screen)
    {
        if (activeScreen != screen)
            if (activeScreen == screenStack)
                screenStack.retarget(screen);
            else
            {
                screenStack.start(activeScreen, screen);
                activeScreen = screenStack;
            }
    }

    public final void pushScreen(Screen screen)
    {
        // Links back to the screen that was active, then changes through the stack as setScreen
        // does.
        screen.previous = activeScreen;
        setScreen(screen);
    }

    /**
     * Replaces the active screen directly, bypassing the ScreenStack.
     */
    public final void setScreenRaw(Screen screen)
    {
        activeScreen = screen;
    }

    public void onPause()
    {
    }

    protected final void setCurrentScreen(Screen screen)
    {
        activeScreen = screen;
    }

    public void init()
    {
        current = this;
        Platform.getCanvasWidth();
        Platform.getCanvasHeight();
        screenStack = new ScreenStack();
        activeScreen = new Screen();
    }

    public void onUpdate()
    {
    }

    public final void onDraw()
    {
    }

    public final void draw()
    {
        activeScreen.draw();
    }

    public final void tick()
    {
        activeScreen.update();
        tickCount++;
    }

    public boolean isRunning()
    {
        return true;
    }

    public void onDestroy()
    {
    }

    public final void keyPressed(int keyCode)
    {
        activeScreen.onKeyDown(keyCode);
    }

    public final void keyReleased(int keyCode)
    {
        activeScreen.onKeyUp(keyCode);
    }

    public final void charTyped(char charCode)
    {
        activeScreen.onChar(charCode);
    }

    /**
     * Each bit is one pointer index into xs and ys. With one bit set across both masks: if it is
     * in packedDownMask, onTouchDown fires when packedPressedMask is empty and onTouchMove
     * otherwise; if not, onTouchUp fires. With more bits, a bit set only in packedPressedMask
     * gives onTouchUp when packedDownMask is empty, or onTouchMove when exactly one pointer is
     * still down. Otherwise a bit new in packedDownMask gives onTouchMove. Other combinations send
     * nothing.
     */
    public final void onTouch(int packedPressedMask, int packedDownMask, int[] xs, int[] ys)
    {
        Screen screen = activeScreen;
        int mask = packedPressedMask ^ packedDownMask;
        int changed = Integer.bitCount(packedPressedMask | packedDownMask);

        if (changed == 1)
            if (packedDownMask != 0)
            {
                int bitIndex = Integer.numberOfTrailingZeros(packedDownMask);
                // touchScaleX is 16.16 view per canvas: with a canvas 1920 wide and a view 960
                // wide it is 32768, so x 1000 becomes 1000 * 32768 >> 16 = 500.
                int screenX = xs[bitIndex] * touchScaleX >> 16;
                int screenY = ys[bitIndex] * touchScaleY >> 16;

                if (packedPressedMask == 0)
                    screen.onTouchDown(screenX, screenY);
                else
                    screen.onTouchMove(screenX, screenY);
            } else
            {
                int bitIndex = Integer.numberOfTrailingZeros(mask);
                int screenX = xs[bitIndex] * touchScaleX >> 16;
                int screenY = ys[bitIndex] * touchScaleY >> 16;

                screen.onTouchUp(screenX, screenY);
            }
        else if ((~packedDownMask & mask) != 0)
        {
            if (packedDownMask == 0)
            {
                int bitIndex = Integer.numberOfTrailingZeros(mask);
                int screenX = xs[bitIndex] * touchScaleX >> 16;
                int screenY = ys[bitIndex] * touchScaleY >> 16;

                screen.onTouchUp(screenX, screenY);
            } else if (Integer.bitCount(packedDownMask) == 1)
            {
                int bitIndex = Integer.numberOfTrailingZeros(packedDownMask);
                int screenX = xs[bitIndex] * touchScaleX >> 16;
                int screenY = ys[bitIndex] * touchScaleY >> 16;

                screen.onTouchMove(screenX, screenY);
            }
        } else if ((mask & packedDownMask) != 0)
        {
            int bitIndex = Integer.numberOfTrailingZeros(mask & packedDownMask);
            int screenX = xs[bitIndex] * touchScaleX >> 16;
            int screenY = ys[bitIndex] * touchScaleY >> 16;

            screen.onTouchMove(screenX, screenY);
        }
    }

    public final void onTrackball(int dx, int dy)
    {
    }

    public final void onAccelerometer(int x, int y, int z)
    {
        activeScreen.onAccelerometer(x, y);
    }

    public void resetViewport()
    {
        setupViewport(960, 1440, 540);
    }

    public static void setupViewport(int logicalWidth, int targetWidth, int targetHeight)
    {
        int physicalWidth = Platform.getCanvasWidth();
        int physicalHeight = Platform.getCanvasHeight();
        // Canvas width is clamped to 960..1440 and the height scaled to keep the aspect ratio. If
        // that height falls below targetHeight, the width is widened instead. For 1920x1080: width
        // 1440, height 810. For 3000x900: 432 is below 540, so width is 3000*540/900 = 1800 and
        // height is 540.
        int width = MathUtils.clamp(physicalWidth, 960, 1440);
        int scale = physicalHeight * width / physicalWidth;

        if (scale < targetHeight)
        {
            width = physicalWidth * targetHeight / physicalHeight;
        } else
        {
            targetHeight = scale;
        }

        // Both sizes are rounded up to even, so 811 becomes 812.
        viewWidth = (width + 1) & ~1;
        viewHeight = (targetHeight + 1) & ~1;
        touchScaleX = (viewWidth << 16) / Platform.getCanvasWidth();
        touchScaleY = (viewHeight << 16) / Platform.getCanvasHeight();
        // scaleX and scaleY are the inverse ratios of the touch scales, canvas per view in 16.16.
        scaleX = (Platform.getCanvasWidth() << 16) / viewWidth;
        scaleY = (Platform.getCanvasHeight() << 16) / viewHeight;
        FrameStats.stats.setProjection(0, viewWidth << 16, viewHeight << 16, 0, -65536, 65536);
        // Fonts read afterwards use linear filtering whenever the view is not drawn at the
        // canvas's own size.
        Font.scaled = Platform.getCanvasWidth() * Platform.getCanvasHeight() != viewWidth * viewHeight;
    }

    public static String getLocale()
    {
        return Text.language;
    }

    public abstract Resource createResource(int type);
}
