package net.brinevio.totemo.board;

import mojo.GlRenderer;
import mojo.DataReader;
import mojo.FontTable;
import mojo.Game;
import mojo.Image;
import mojo.Platform;
import mojo.TextRun;
import mojo.Typeface2;

/**
 * A 3D carousel of linked items; the centered item's link can be opened.
 */
public final class CarouselScreen extends BaseForm {
	/** Keyframes of 5 values: x offset, y offset, rotation in degrees, scale in percent, brightness. */
	private static final int[] anglePositions = {-400, -80, 100, 50, 100, -280, -40, 75, 60, 180, 0, 0, 0, 100, 255,
			280, -40, -75, 60, 180, 400, -80, -100, 50, 100};
	
	public static CarouselScreen instance;
	/**
	 * This is a shared scratch matrix. drawItem resets it to identity before each image, so
	 * nothing carries over between draws.
	 */
	private static FixedMatrix4 tmpMatrix = new FixedMatrix4();

	/**
	 * dragOrigin is -1 while no press is active. Otherwise it is the scrollPos at press time.
	 */
	private int dragOrigin;
	private boolean dragged;
	private int[] itemIds;
	private Image[] icons;
	/**
	 * scrollPos and targetPos are item indices in 16.16 fixed point, where 65536 is one item.
	 * update() moves scrollPos toward targetPos.
	 */
	private int scrollPos;
	private int targetPos;
	private TextRun textField;

	private int touchX;
	private int touchY;

	private int lastIndex = -1;
	private final FixedMatrix4 modelMatrix = new FixedMatrix4();
	private final FixedMatrix4 viewMatrix = new FixedMatrix4();
	private String[] links;
	private String[] labels;
	private String[] captions;
	
	@Override
	public final void read(DataReader reader) {
		instance = this;
		
		// Skip the optional leading string.
		if(reader.readBoolean()) {
			reader.readString();
		}
		int n = reader.readInt();
		links = new String[n];
		labels = new String[n];
		itemIds = new int[n];
		captions = new String[n];
		icons = new Image[n];

		for(int i = 0; i < n; i++) {
			links[i] = reader.readString();
			labels[i] = reader.readString();
			itemIds[i] = reader.readInt();
			captions[i] = translate(reader.readString());
		}
		
		// Start at the middle item (16.16 fixed point).
		int pos = (n + 2 - 1) / 2 - 1;
		pos <<= 16;
		scrollPos = pos;
		targetPos = pos;
	}
	
	@Override
	protected final void initScreen() {		
		super.initScreen();
		
		Typeface2 tf = FontTable.get(4);
		for(int i = 0, n = labels.length; i < n; i++) {
			String h = captions[i];
			// Captions are wrapped to 700 once here, so read() must have filled them first.
			captions[i] = tf.wrap(700, h);
		}

		dragOrigin = -1;
		textField = tf.createBatch();
	}

	@Override
	public final void onResize(int w, int h) {
		super.onResize(w, h);
		updateCamera();
	}

	@Override
	public final void onShow() {
		super.onShow();
		updateCamera();
		for(int i = 0, n = labels.length; i < n; i++) {
			// Icons are loaded on every show and released on hide, so they are held only while the
			// screen is visible.
			icons[i] = AssetLoader.loadImage(itemIds[i]);
		}
	}

	@Override
	public final void onHide() {
		super.onHide();
		Game.current.resetViewport();

		// Release any textures.
		for(int i = 0, n = labels.length; i < n; i++) {
			Image img = icons[i];
			if(img != null) {
				img.release();
				icons[i] = null;
			}
		}
	}
	
	private void updateCamera() {
		// The view size is converted to 16.16 fixed point for the matrix calls.
		int viewWidth = Game.viewWidth << 16;
		int viewHeight = Game.viewHeight << 16;

		int clip0 = viewHeight / 4;
		int clip1 = viewWidth / 4;
		int clip2 = viewHeight / 2;
		int clip3 = clip2 * 3;
		viewMatrix.setFrustum(clip1, clip0, clip2, clip3);

		modelMatrix.setIdentity();
		modelMatrix.normalize(65536, -65536, 65536);
		modelMatrix.translate(-viewWidth/2, -clip2, -clip2 * 2);
		viewMatrix.multiply(viewMatrix, modelMatrix);
		
		GlRenderer.instance.setProjection(viewMatrix);
	}
	
	@Override
	public final void onKeyDown(int code) {
		// Handle direct nav codes.
		switch(code) {
		case 5: {
			if(targetPos > 0) {
				Renderer.playClick();
				// The target moves by one whole item, and update() animates scrollPos to it.
				targetPos -= 65536;
			}
			break;
		} case 6: {
			final int n = labels.length;
			// The whole item index must stay below the last item.
			if((targetPos >> 16) < n - 1) {
				Renderer.playClick();
				targetPos += 65536;
			}
			break;
		} case 7:
			handleCommand(2);
			break;
		} // switch(code)
	}
	
	/** Touch controls: Just drag left/right, or click on the center */
	@Override
	public final void onTouchDown(int x, int y) {
		final int BUTTON_ZONE = Game.viewHeight - 128;
		if(y > BUTTON_ZONE) {
			// The bottom 128 pixels belong to the tool bar buttons.
			dragOrigin = -1;
			super.onTouchDown(x, y);
		} else {
			// Store the press-point.
			touchX = x;
			touchY = y;
			dragged = false;
			// Drag offsets are added to scrollPos as it was at press time, not to targetPos.
			dragOrigin = this.scrollPos;
		}
	}
	
	/** Moves the carousel while dragging. */
	@Override
	public final void onTouchMove(int x, int y) {
		final boolean PRESSED = dragOrigin != -1;
		if(PRESSED) {
			final int dx = touchX - x, dy = touchY - y;
			// Force drag if it is significant.
			if(!dragged) {
				// Once movement exceeds 6 pixels in total, the press counts as a drag for the rest
				// of the press, so no tap fires on release.
				dragged = Math.abs(dx) + Math.abs(dy) > 6;
			}
			// Update current drag position.
			int d = (dx << 16) / 400;
			final int n = labels.length;
			targetPos = MathUtils.clamp(dragOrigin + d, 0, (n - 1) << 16);
		}
	}

	/** Snaps to the nearest item and handles taps on the items. */
	@Override
	public final void onTouchUp(int x, int y) {
		final boolean PRESSED = dragOrigin != -1;
		if(!PRESSED) {
			super.onTouchUp(x, y);
		} else {
			// The final pointer position is applied before snapping.
			onTouchMove(x, y);
			// Round position to nearest whole item.
			targetPos = targetPos + 0x8000;
			// Rounding example: 1.6 items (104858) + 0x8000 = 137626, which truncates to 131072,
			// item 2.
			targetPos = (targetPos >> 16) << 16;

			// Click if there was no significant drag.
			if(!dragged) {
				// Check middle button click.
				final int idx = (scrollPos + 0x8000) >> 16;
				final Image img = icons[idx];
				
				final int imgW = img.getWidth(), imgH = img.getHeight();
				// The centered icon's bottom edge sits at y 360, matching CENTER_Y in render().
				final int TOP = 360 - imgH;

				final int margin = (Game.viewWidth - imgW) / 2;
				int clickedItem = -1;
				// A tap on the center icon opens its link (key 7). A tap to its left or right
				// steps one item (keys 5 and 6).
				if(Color.contains(x, y, margin, TOP, imgW, imgH)) clickedItem = 7;
				else if(Color.contains(x, y, 0, TOP, margin, imgH)) clickedItem = 5;
				else if(Color.contains(x, y, Game.viewWidth - margin, TOP, margin, imgH)) clickedItem = 6;
				
				if(clickedItem != -1) {
					onKeyDown(clickedItem);
				}
			} // if(!dragged)
			// Clear drag state.
			dragged = false;
			dragOrigin = -1;
		}
	}

	/** Handle animation of scroll positions */
	@Override
	public final void update() {
		// Movement is at most 1/8 of an item per frame (8192), so a one-item move takes 8 updates.
		final int MAX_SPEED = (int) (65536 * 0.125f);
		int delta = targetPos - scrollPos;
		delta = MathUtils.clamp(delta, -MAX_SPEED, MAX_SPEED);
		scrollPos += delta;

		final int idx = (scrollPos + 0x8000) >> 16;
		// The caption run is rebuilt only when the nearest item changes.
		if(lastIndex != idx) {
			lastIndex = idx;
			String h = captions[idx];
			textField.setText(h, 16);
		}
	}
	
	@Override
	protected final void updateAnimation() {
		// The backdrop first; the tool bar is drawn over the items. The projection keeps the
		// backdrop flat at depth 0.
		super.updateAnimation();
		GlRenderer.instance.setMode(0);
		
		final int CENTER_Y = 360;
		final int CENTER_X = Game.viewWidth / 2;
		final int n = labels.length;
		// This is the nearest whole item to scrollPos. It is drawn at path position 2, the center
		// keyframe.
		final int center = (scrollPos + 0x8000) >> 16;
		// Draw the items left of the center, farthest first.
		final int first = Math.max(center - 2, 0); 
		for(int i = first; i < center; i++) {
			// Item i sits at path position i - scroll + 2. Items whose position falls outside 0..4
			// have no keyframe and are skipped.
			int wholePos = (i << 16) + 65536 * 2; // Base position in ticks.
			int pos = wholePos - scrollPos;
			if(pos >= 0) {
				drawItem(CENTER_X, CENTER_Y, pos, icons[i]);
			}
		}
		// Draw the items right of the center, farthest first.
		final int last = Math.min(center + 2, n - 1); 
		for(int i = last; i > center; i--) {
			int wholePos = (i << 16) + 65536 * 2; // Base position in ticks.
			int pos = wholePos - scrollPos;
			if(pos <= 65536 * 4) {
				drawItem(CENTER_X, CENTER_Y, pos, icons[i]);
			}
		}

		// Draw the centered item last, on top of the others.
		final int start = (center << 16) + 65536 * 2; // Base position in ticks.
		final int pos = start - scrollPos;
		drawItem(CENTER_X, CENTER_Y, pos, icons[center]);

		// Draw caption.
		int x = Game.viewWidth / 2;
		textField.draw(x, 400, 20);
	}
	

	/** Draws an icon and its mirrored reflection at a position along the carousel path. */
	private static void drawItem(int nx, int ny, int pos, Image img) {
		// The whole part of pos picks keyframe key and the fraction blends toward the next one,
		// clamped at keyframe 4. Pos 1.5 blends rows 1 and 2 halfway.
		int key = pos >> 16;
		final int nextKey = Math.min(key + 1, 4);
		final int row = key * 5, nextRow = nextKey * 5;
		pos &= 65535;
		// Col 0: X position.
		final int _x = nx + MathUtils.lerp(anglePositions[row + 0], anglePositions[nextRow + 0], pos);
		// Col 1: Y position.
		final int _y = ny + MathUtils.lerp(anglePositions[row + 1], anglePositions[nextRow + 1], pos);
		// Col 2: Rotation in degrees.
		final int rot = MathUtils.lerp(anglePositions[row + 2], anglePositions[nextRow + 2], pos);
		// Col 3: Scale (0-100%)
		int factor = MathUtils.lerp(anglePositions[row + 3], anglePositions[nextRow + 3], pos);
		// Percent is converted to 16.16: 60 gives 39321.
		factor = 65536 * factor / 100;
		// Col 4: Brightness (0-255).
		final int grey = MathUtils.lerp(anglePositions[row + 4], anglePositions[nextRow + 4], pos);

		final int x0 = -img.getWidth() / 2, y0 = -img.getHeight();

		// Draw normal image.
		tmpMatrix.setIdentity();
		tmpMatrix.setRotation(rot*205888/180); // degrees to 16.16 radians
		tmpMatrix.setTranslation(_x << 16, _y << 16, 0);
		tmpMatrix.scale(factor, factor, factor);
		tmpMatrix.translate(x0 << 16, y0 << 16, 0);
		
		img.setColor(packGrey(grey));
		img.draw(tmpMatrix);

		// Draw mirrored underlay image.
		tmpMatrix.setIdentity();
		tmpMatrix.setRotation(rot*205888/180); // degrees to 16.16 radians
		tmpMatrix.setTranslation(_x << 16, _y << 16, 0);
		// A negative y scale flips the image about its bottom edge, drawing the reflection below
		// it at a third of the brightness.
		tmpMatrix.scale(factor, -factor, factor);
		tmpMatrix.translate(x0 << 16, y0 << 16, 0);

		img.setColor(packGrey(grey / 3));
		img.draw(tmpMatrix);
	} // drawItem
	
	/** Create an opaque grey color. */
	private static int packGrey(int a) {
		// Alpha is 255 with the same value in red, green and blue. a must be 0..255 or it spills
		// into the neighbouring channels.
		return 255 << 24 | a << 16 | a << 8 | a;
	}

	@Override
	protected final void addButtons(Screen sc, Group root) {
	}

	/** Adds buttons to tool bar. */
	@Override
	protected final void addFooterButtons(Group root) {		
		Button b = addButton(root, null, AssetLoader.getImage(15), -1);
		b.getStyle().marginLeft = 0;
		b.setId(1);
		b.setListener(this);
		
		b = addAltButton(root, null, AssetLoader.getImage(17), -1);
		b.getStyle().marginRight = 0;
		b.setId(2);
		b.setListener(this);
	}
	
	@Override
	public final void onEvent(int actionType, Object actionSource, Object actionParam) {
		if(actionSource instanceof Button) {
			int idx = ((Button) actionSource).getId();
			handleCommand(idx);
		}
	}

	@Override
	public final void run() {
		// Opens the link of the item nearest the current scroll position.
		final int idx = (scrollPos + 0x8000) >> 16;
		Platform.openUrl(links[idx]);
		pushTransition();
	}

	private void handleCommand(int idx) {
		switch(idx) {
		case 1:
			close();
			break;
		case 2:
			Renderer.playClick();
			run();
			break;
		}
	}
}
