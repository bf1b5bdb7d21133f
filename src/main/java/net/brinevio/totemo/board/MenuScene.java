/*
 * Base scene for menus: it forwards input to one current Screen and draws a shared animated
 * backdrop behind it. Subclasses fill new screens through the addButtons and addFooterButtons
 * hooks. The backdrop's images, curve and timing are static, loaded on the first onShow and driven
 * by frameCounter, which update raises once per call. startTransition swaps in a StatusScreen that
 * remembers the screen to return to, pushTransition brings that screen back, and close waits out a
 * blocking transition's delay.
 */
package net.brinevio.totemo.board;

import mojo.Base;
import mojo.Curve;
import mojo.FontTable;
import mojo.Game;
import mojo.Image;
import mojo.Resource;
import mojo.Scene;
import mojo.Typeface2;

/**
 * Scene that hands all key and touch input to currentScreen. Input is dropped while it is null.
 */
public class MenuScene extends Scene
{
	public final void setTitle(String s)
	{
		// Only stored here; onShow sends it to AnalyticsTracker on each show.
		title = s;
	}

	@Override
	public final void onChar(char c)
	{
		if(currentScreen != null)
			currentScreen.onChar(c);
	}

	@Override
	public void onKeyDown(int i)
	{
		if(currentScreen != null)
			currentScreen.onKeyDown(i);
	}

	@Override
	public final void onKeyUp(int i)
	{
		if(currentScreen != null)
			currentScreen.onKeyUp(i);
		// Key up also reaches the scene itself after the current screen has had it.
		super.onKeyUp(i);
	}

	@Override
	public void onTouchDown(int i, int j)
	{
		if(currentScreen != null)
			currentScreen.onTouchDown(i, j);
	}

	@Override
	public void onTouchMove(int i, int j)
	{
		if(currentScreen != null)
			currentScreen.onTouchMove(i, j);
	}

	@Override
	public void onTouchUp(int i, int j)
	{
		if(currentScreen != null)
			currentScreen.onTouchUp(i, j);
	}

	@Override
	public void onShow()
	{
		// These statics are shared by every screen. They are loaded once, on the first show of any
		// instance.
		if(fadeOverlay == null)
		{
			// Overlays 12 and 13 are the two images cross-faded in updateAnimation.
			fadeOverlay = AssetLoader.getOverlay(12);
			fadeTint = AssetLoader.getOverlay(13);
			menuBackdrop =(CompositeLayer)Resource.get(23);
			// Laid out once here and again on each onResize.
			menuBackdrop.layout();
			animCurve =(Curve)Resource.get(24);
			// The first animation starts 370 to 430 frames after this first show.
			animStartTime = frameCounter + MathUtils.randomBetween(400, 30);
		}
		// The screen is built lazily on first show and kept for later shows.
		if(currentScreen == null)
			initScreen();
		// Tracks the title on every show, so setTitle has to be called before the screen is shown.
		AnalyticsTracker.instance.trackPage(title);
	}

	protected void initScreen()
	{
		// Uses screen id 0; subclasses override this to build a different first screen.
		currentScreen = createScreen(0);
	}

	public final void setScreen(Screen screen)
	{
		// Replaces the screen without touching the transition; input and drawing go to the new
		// screen from now on.
		currentScreen = screen;
	}

	@Override
	public void update()
	{
		// Counts frames for updateAnimation. The counter is static, so every menu scene shares the
		// count.
		frameCounter++;
	}

	@Override
	public final void render()
	{
		if(currentScreen != null)
		{
			// The backdrop animation runs only while a screen exists, and it is drawn first, so
			// the screen appears on top.
			updateAnimation();
			currentScreen.draw();
		}
	}

	public final Screen createScreen(int i)
	{
		// The screen fills the viewport. Subclasses fill it through the addButtons and
		// addFooterButtons hooks, with the frame added before the footer.
		Screen screen = new Screen();
		screen.setId(i);
		screen.setLayout(new StackLayout());
		screen.setBounds(0, 0, Game.viewWidth, Game.viewHeight);
		Group frame = new Group();
		frame.setLayout(EvenLayout.DEFAULT);
		frame.setStyle(MenuStyle.DEFAULT);
		addButtons(screen, frame);
		// Added after addButtons has filled it, so its children are in place when layout runs at
		// the end.
		screen.add(frame);
		addFooterButtons(screen);
		screen.layout();
		return screen;
	}

	protected void addButtons(Screen screen, Group group)
	{
	}

	protected void addFooterButtons(Group group)
	{
	}

	// While a blocking transition is showing, closing waits until its delay has passed.
	@Override
	protected void close()
	{
		if(currentScreen != transitionScreen || Game.tickCount >= blockUntil)
			super.close();
	}

	protected final void startTransition(String s, boolean flag)
	{
		if(transitionScreen == null)
			transitionScreen = new StatusScreen(FontTable.get(3));
		// The previous screen is recorded only when not already on the transition. Repeated calls
		// keep the first screen to return to.
		if(currentScreen != transitionScreen)
			transitionScreen.setPrevious(currentScreen);
		transitionScreen.setMessage(s);
		// A blocking transition holds close() for 500 ticks. A non-blocking one clears the hold
		// and listens instead.
		blockUntil = Game.tickCount + 500;
		// Attached on every call, blocking or not.
		transitionScreen.attach(this);
		if(!flag)
		{
			blockUntil = 0;
			transitionScreen.setListener(this);
		}
		currentScreen = transitionScreen;
	}

	protected final void pushTransition()
	{
		// Restores the screen returned by detach, but only while the transition is showing.
		if(currentScreen == transitionScreen)
			currentScreen = transitionScreen.detach();
	}

	protected final void closeNow()
	{
		// Closes right away, skipping the transition check in close().
		super.close();
	}

	public static int scaledWidth(int i)
	{
		// Percent of view width, truncated. For example, width 960 and 5 give 48.
		return Game.viewWidth * i / 100;
	}

	public static void addBox(Group group, int i, int j)
	{
		// Two values give margins (i, j, i, j). Three give (i, j, k, j).
		addBox(group, i, j, i, j);
	}

	public static void addBox(Group group, int i, int j, int k)
	{
		addBox(group, i, j, k, j);
	}

	private static void addBox(Group group, int i, int j, int k, int l)
	{
		MenuStyle style = new MenuStyle();
		style.alignX = 5;
		style.alignY = 5;
		style.setMargins(i, j, k, l);
		// Replaces any style the group already had.
		group.setStyle(style);
	}

	public static MenuStyle tileAt(int _x, int _y)
	{
		// Cache for a 6x6 grid indexed x*6+y, so both coordinates must stay within 0..5. For
		// example, (1, 4) is slot 10. The cached styles are shared, so changing one changes every
		// user.
		int i = _x * 6 + _y;
		MenuStyle style = tiles[i];
		if(style == null)
		{
			style = MenuStyle.cell(_x, _y);
			tiles[i] = style;
		}
		return style;
	}

	public static Frame addButton(Group group, String s, Image image, int color)
	{
		// addButton and addAltButton differ only in the horizontal alignment passed to
		// createButton, 1 against 2.
		Frame button = createButton(s, image, color, 1, 4);
		group.add(button);
		return button;
	}

	public static Frame addAltButton(Group group, String s, Image image, int color)
	{
		Frame button = createButton(s, image, color, 2, 4);
		group.add(button);
		return button;
	}

	/**
	 * The color tints the image and the text.
	 */
	public static Frame createButton(String s, Image image, int color, int alignX, int alignY)
	{
		Frame button = new Frame();
		button.setLayout(new BoxLayout(8, 1));
		MenuStyle style = MenuStyle.cell(alignX, alignY);
		// A margin of 8 on every side. Each button gets its own style, unlike the cached tiles its
		// children share.
		style.setMargins(8);
		button.setStyle(style);
		if(image != null)
		{
			Icon field = new Icon();
			// Children are not clickable, so the frame receives the clicks.
			field.setClickable(false);
			field.setImage(image);
			field.setColor(color);
			field.setStyle(tileAt(1, 4));
			// The icon is added before the text, so it comes first in the box.
			button.add(field);
		}
		if(s != null)
		{
			Typeface2 font1 = FontTable.get(2);
			Text text = new Text();
			text.setClickable(false);
			text.setText(s, font1);
			text.setColor(color);
			text.setStyle(tileAt(1, 4));
			button.add(text);
		}
		return button;
	}

	public static Frame addTextFrame(Group group, Base base, int id, String s, Typeface2 font, int color, int justify)
	{
		Frame frame = new Frame();
		// The id and listener make a tap report to base with this id, since the Frame is clickable
		// and the label is not.
		frame.setId(id);
		frame.setListener(base);
		Text label = new Text();
		label.setText(s, font);
		label.setColor(color);
		label.setJustify(justify);
		label.setClickable(false);
		frame.add(label);
		group.add(frame);
		return frame;
	}

	public static Text addText(Group group, String s, Typeface2 font, int color, MenuStyle style)
	{
		Text label = new Text();
		label.setStyle(style);
		label.setText(s, font);
		label.setColor(color);
		group.add(label);
		return label;
	}

	public static Text addHighlightedText(Group group, String s, Typeface2 font, int color, MenuStyle style)
	{
		Text label = new Text();
		label.setStyle(style);
		label.setText(s, font);
		label.setColor(color);
		// This is the only difference from addText.
		label.setHighlighted(true);
		group.add(label);
		return label;
	}

	protected static Group addSubGroup(Group group, Layout layout, MenuStyle style)
	{
		// Returned so the caller can fill the new group.
		Group g = new Group();
		g.setLayout(layout);
		g.setStyle(style);
		group.add(g);
		return g;
	}

	protected static Text addLabel(Group group, MenuStyle style, String s, Typeface2 font, int color)
	{
		Text label = new Text();
		label.setText(s, font);
		label.setColor(color);
		label.setStyle(style);
		group.add(label);
		return label;
	}

	/**
	 * The text for the current language, or key itself when there is none.
	 */
	public static String translate(String key)
	{
		return mojo.Text.lookup(key);
	}

	public static void playClick()
	{
		((SoundController)Resource.get(141)).play();
	}

	public static Frame addMenuButton(Group group)
	{
		// A translated label, with no image and colour -1.
		return addButton(group, translate("Menu"), null, -1);
	}

	// Uses white text without an extra value, whatever the last two arguments are.
	public static Frame addPlainTextFrame(Group group, Base base, int id, String s, Typeface2 font, int color, int justify)
	{
		return addTextFrame(group, base, id, s, font, -1, 0);
	}

	public static void layoutRow(Group group)
	{
		Typeface2 font = FontTable.get(1);
		int lineHeight = font.getHeight();
		int minGap = lineHeight / 4;
		int maxGap = lineHeight / 2;
		int count = group.count();
		// Gap is (viewHeight - 16 - count*h)/(count - 1), clamped to [h/4, h/2]. With h 40, five
		// children and height 580: 364/4 = 91, clamped to 20, total 280. Needs at least two
		// children, or the divisor is zero.
		int gap = MathUtils.clamp((Game.viewHeight - 16 - count * lineHeight) / (count - 1), minGap, maxGap);
		int height = lineHeight * count + gap * (count - 1);
		MenuStyle style = MenuStyle.cell(0, 0);
		// Full view width; the height comes from the gap formula above.
		style.setWidth(TotemoGame.viewWidth, 0);
		style.setHeight(height, 0);
		group.setStyle(style);
	}

	// Re-do layout.
	@Override
	public void onResize(int i, int j)
	{
		// Runs before Game.viewWidth and viewHeight are read below. menuBackdrop and sceneActor
		// stay null until the first onShow and the first animation start, hence the checks.
		Game.current.resetViewport();
		if(currentScreen != null)
			currentScreen.setBounds(0, 0, Game.viewWidth, Game.viewHeight);
		if(MenuScene.menuBackdrop != null)
			MenuScene.menuBackdrop.layout();
		if(sceneActor != null)
			sceneActor.layout();
	}

	// Cross-fades the two overlays while a randomly chosen scene actor plays.
	protected void updateAnimation()
	{
		int i;
		int actorIndex;
		if (frameCounter < animStartTime) {
			// Before the start frame only the overlay is drawn, in whatever colour it was last
			// given.
			Renderer.drawScaled(fadeOverlay);
		} else if(frameCounter >= animStartTime) {
			// The actor is picked and restarted only on the exact starting frame.
			if(frameCounter == animStartTime) {
				Renderer.playRandomSound(146, 3);
				// random(4) gives 0 to 4, so the actor is one of resources 25 to 29.
				actorIndex = MathUtils.random(4) + 25;
				sceneActor =(CompositeLayer)Resource.get(actorIndex);
				sceneActor.reset();
				sceneActor.layout();
			}
			i = frameCounter - animStartTime;
			// Once the curve has run out, the next start is scheduled and only the overlay is
			// drawn.
			if(i > animCurve.size()) {
				// The next run starts 170 to 230 frames later, and the overlay goes back to colour
				// -1.
				animStartTime = frameCounter + MathUtils.randomBetween(200, 30);
				fadeOverlay.setColor(-1);
				Renderer.drawScaled(fadeOverlay);
			} else {
				// Only the first of the four sampled values is used.
				animCurve.sample(i, tmpColor);
				actorIndex = tmpColor[0];
				// Curve value is 16.16: 0 gives overlay 255 and tint 0, 32768 gives 127 and 127,
				// 65536 gives 0 and 255.
				int j =(65536 - actorIndex) * 255 / 65536;
				int k = actorIndex * 255 / 65536;
				fadeOverlay.setColor(Color.make(j, 255));
				Renderer.drawScaled(fadeOverlay);
				fadeTint.setColor(Color.make(k, 0));
				Renderer.drawScaled(fadeTint);
				sceneActor.update();
				sceneActor.draw();
			}
		}
		// The backdrop is updated and drawn on every frame, whatever the animation phase.
		menuBackdrop.update();
		menuBackdrop.draw();
	}

	/**
	 * 36 slots for the 6 by 6 grid that tileAt indexes.
	 */
	private static MenuStyle[] tiles = new MenuStyle[36];
	/**
	 * Static scratch for animCurve.sample, shared by every instance.
	 */
	private static final int[] tmpColor = new int[4];
	private String title;
	/**
	 * In Game.tickCount units; 0 means close is not held.
	 */
	private int blockUntil;
	protected StatusScreen transitionScreen;
	protected Screen currentScreen;
	private static Image fadeOverlay;
	private static Image fadeTint;
	private static CompositeLayer menuBackdrop;
	/**
	 * In frameCounter units, set by onShow and again at the end of each run.
	 */
	private static int animStartTime;
	private static Curve animCurve;
	private static CompositeLayer sceneActor;
	protected static int frameCounter;
}
