/*
 * Runs the board screen for a campaign mode and a timed survival mode, in which the player picks a
 * straight run of pieces along a row or column whose values add up to a target sum, and clearing
 * the whole board moves play on. read loads the level tables once, then startNewGame, startLevel
 * or restore call setupLevel to fill the cell grid, which has an 8-cell row stride, and its tile
 * views. Touch handlers build the selection, update drives an integer state machine once per
 * frame, and render draws the board, sum meter, tiles, HUD and messages. Messages, the pause menu
 * and tile animation events feed back into that state machine through messageState, activeMenu and
 * onEvent.
 */
package net.brinevio.totemo.board;

public final class BoardScreen extends mojo.GameScreen {
	private static mojo.Image overlaySprite;
	private static mojo.Image lastSprite;
	public static BoardScreen instance;
	public static BoardScreen sharedInstance;
	static long tickCount;
	static long lastTick;
	static long savedTick;
	/**
	 * Tile colour per piece type, filled by setupLevel: index 1 takes the level's colour id, index
	 * 2 is always 3, and index 0 is never read because empty cells get no tile.
	 */
	private static final int[] pieceColors = new int[3];
	private static int lastSpriteId = -1;
	/**
	 * Order in which drawMeter visits the four meter segments.
	 */
	private static final byte[] directionOrder = { 3, 2, 0, 1 };
	private static final String[] singleMessage = new String[1];
	/**
	 * Cumulative survival level counts, one entry per tier: per-tier counts 3 and 4 give 3 and 7,
	 * so survival level 5 falls in tier 1.
	 */
	private short[] levelThresholds;
	private byte[] levelStyles;
	private byte[] levelHasBonus;
	private byte[] levelMode;
	private int frameCount;
	private int score;
	private int retryCount;
	private int groupIndex;
	private int levelIndex;
	private int screenWidth;
	private int screenHeight;
	private int boardWidth;
	private int boardHeight;
	private int boardOffsetX;
	private int boardOffsetY;
	private int state;
	private int stateTimer;
	private mojo.Image boardSprite;
	private CompositeLayer boardRenderer;
	private mojo.Image levelIcon;
	private int hudX;
	private int hudY;
	private int swipeFlags;
	private int swipeCount;
	private mojo.Typeface2 font;
	private int messageState;
	private int messageStartTick;
	private int lastNoticeTick;
	private int messageIndex;
	private String[] messageLines;
	private int messageX;
	private int messageY;
	private mojo.TextRun messageText;
	private mojo.TextRun skipText;
	private int savedState;
	private Screen pauseMenu;
	private int endPhase;
	private int endTimer;
	private RingAnimator fadeEffect;
	private int filledCount;
	private int pendingCount;
	private int targetSum;
	private int currentSum;
	private boolean dragging;
	private int highlightCount;
	private int selectedCount;
	/**
	 * savedTime and timeLeft count update frames, 30 per displayed second.
	 */
	private int savedTime;
	private int timeLeft;
	private int lastDisplayedValue;
	private mojo.TextRun timerDisplay;
	private Screen activeMenu;
	/**
	 * Displayed meter fill in 16.16 fixed point, moved towards currentSum << 16 by drawMeter.
	 */
	private int progressFixed;
	private int reminderTick;
	private PieceGenerator pieceGenerator;
	private int survivalTier;
	private int lastPointerX;
	private int lastPointerY;
	private int lastDragTick;
	public String[] entryNames;
	public byte[] entryTypes;
	public short[] entryStarts;
	/**
	 * One bit per cleared level of each group, indexed from that group's entryStarts value.
	 */
	public int[] groupMasks;
	/**
	 * Entry 0 starts at 1 so the first group counts as open; an entry becomes -1 once the group
	 * before it has enough cleared levels.
	 */
	public int[] groupProgress;
	boolean hasProgress;
	// Set with tip 154: the campaign is completed, so LevelMenu shows before the level select.
	private boolean campaignDone;
	private int gameMode;
	private byte[] groupRequired;
	private short[] boardSpriteIds;
	private short[] rendererIds;
	private short[] colorIds;
	private byte[] levelTargetSums;
	private byte[][] levelBoards;
	private String[][] levelIntros;
	private short[] survivalSpriteIds;
	private short[] survivalRendererIds;
	private short[] survivalColorIds;
	private byte[] survivalTargets;
	private byte[] survivalTimes;
	// Low byte: piece type; 0x200 while the level starts, 0x400 clearing, 0x800 selected, 0x1000 highlighted
	private int[] cells = new int[64];
	/**
	 * One animation per grid slot, using the same x + y * 8 index as cells.
	 */
	private TileAnimation[] cellViews = new TileAnimation[64];
	/**
	 * highlightCellsBuffer holds up to four cells, one per search direction of selectCell;
	 * selectedCellsBuffer holds the picked cells in pick order, with the anchor first.
	 */
	private int[] highlightCellsBuffer = new int[4];
	private int[] selectedCellsBuffer = new int[10];
	private mojo.CharSet textBuilder = new mojo.CharSet();
	private int lastLevel = -1;
	private mojo.Transform transform = new mojo.Transform();

	/**
	 * Each tile view keeps its grid index and reports to this screen, so onEvent can clear the
	 * cell when its clearing animation ends.
	 */
	public BoardScreen() {
		for (int i = 0; i < cellViews.length; i++) {
			TileAnimation tileView = new TileAnimation();
			tileView.cellIndex = i;
			tileView.setListener(this);
			cellViews[i] = tileView;
		}
	}

	@Override
	public final void read(mojo.DataReader reader) {
		gameMode = reader.readByte();
		int groupCount = reader.readShort();
		entryNames = new String[groupCount];
		entryTypes = new byte[groupCount];
		entryStarts = new short[groupCount + 1];
		groupRequired = new byte[groupCount + 1];

		int levelOffset = 0;
		for (int i = 0; i < groupCount; i++) {
			entryNames[i] = MenuScene.translate(reader.readString());
			entryTypes[i] = (byte) reader.readByte();

			int groupLevelCount = reader.readByte();
			entryStarts[i] = (short) levelOffset;
			groupRequired[i] = (byte) reader.readByte();

			levelOffset += groupLevelCount;
		}
		this.entryStarts[groupCount] = (short) levelOffset;

		groupMasks = new int[this.entryNames.length + 1];
		groupProgress = new int[this.entryNames.length + 1];
		groupProgress[0] = 1;

		int levelCount = reader.readShort();
		boardSpriteIds = new short[levelCount];
		rendererIds = new short[levelCount];
		colorIds = new short[levelCount];
		levelTargetSums = new byte[levelCount];
		levelBoards = new byte[levelCount][];
		levelIntros = new String[levelCount][];
		for (int i = 0; i < levelCount; i++) {
			boardSpriteIds[i] = (short) reader.readShort();
			rendererIds[i] = (short) reader.readShort();
			colorIds[i] = (short) reader.readShort();
			levelTargetSums[i] = (byte) reader.readByte();
			levelBoards[i] = reader.readBytes();
			levelIntros[i] = splitLines(reader.readText());
		}

		int survivalLevelCount = reader.readShort();
		survivalSpriteIds = new short[survivalLevelCount];
		survivalRendererIds = new short[survivalLevelCount];
		survivalColorIds = new short[survivalLevelCount];
		survivalTargets = new byte[survivalLevelCount];
		survivalTimes = new byte[survivalLevelCount];
		levelStyles = new byte[survivalLevelCount];
		levelHasBonus = new byte[survivalLevelCount];
		levelMode = new byte[survivalLevelCount];
		levelThresholds = new short[survivalLevelCount];

		// Running total of the per-tier level counts, stored as each tier's exclusive upper bound.
		int culm = 0;
		for (int i = 0; i < survivalLevelCount; i++) {
			survivalSpriteIds[i] = (short) reader.readShort();
			survivalRendererIds[i] = (short) reader.readShort();
			survivalColorIds[i] = (short) reader.readShort();
			survivalTargets[i] = (byte) reader.readByte();
			survivalTimes[i] = (byte) reader.readByte();
			levelStyles[i] = (byte) reader.readByte();
			levelHasBonus[i] = (byte) reader.readByte();
			levelMode[i] = (byte) reader.readByte();
			culm += reader.readByte();
			levelThresholds[i] = (short) culm;
		}
	}

	@Override
	public final void onShow() {
		if (TotemoGame.hasFlag(1)) {
			mojo.Platform.setFlag(2);
		}
		String trackName = this.gameMode == 1 ? "/game/survival" : "/game/campaign";
		AnalyticsTracker.instance.trackPage(trackName);
		// One background is cached for both boards: the other board may have released this one's.
		this.boardSprite = loadBackground(this.gameMode == 1 ? this.survivalSpriteIds[this.survivalTier] : this.boardSpriteIds[this.levelIndex]);
	}

	@Override
	public final void onHide() {
		if (TotemoGame.hasFlag(1)) {
			mojo.Platform.clearFlag(2);
		}
	}

	/**
	 * Writes the campaign level, retry count, score, board size, one byte per board cell and both
	 * per-group arrays; restore must read back in exactly this order.
	 */
	public final void save(SaveBuffer data) {
		data.writeBoolean(hasProgress);
		if (hasProgress) {
			data.writeByte(levelIndex);
			data.writeInt(retryCount);
			data.writeInt(score);
			data.writeByte(boardWidth);
			data.writeByte(boardHeight);

			for (int y = 0; y < boardHeight; y++) {
				for (int x = 0; x < boardWidth; x++) {
					data.writeByte(cells[x + y * 8]);
				}
			}

			int groupCount = entryNames.length;
			data.writeByte(groupCount);

			for (int i = 0; i < groupCount; i++) {
				data.writeInt(groupMasks[i]);
				data.writeInt(groupProgress[i]);
			}
		}
	}

	/**
	 * Clears all campaign progress but reopens the first group, as read does.
	 */
	public final void resetProgress() {
		hasProgress = false;
		levelIndex = 0;
		retryCount = 0;
		score = 0;

		int s = groupMasks.length;
		for (int i = 0; i < s; i++) {
			groupMasks[i] = 0;
			groupProgress[i] = 0;
		}

		groupProgress[0] = 1;
	}

	/**
	 * setupLevel runs first to load the level's assets, colours and timer, and the saved cells
	 * then overwrite the board it built. Restored pieces get the 512 starting flag, like a fresh
	 * level. The unlock marks in groupProgress are rebuilt from the restored masks rather than
	 * trusted as saved.
	 */
	public final void restore(SaveBuffer data) {
		hasProgress = data.readBoolean();
		if (hasProgress) {
			this.levelIndex = data.readByte();
			this.retryCount = data.readInt();
			this.score = data.readInt();
			this.setupLevel();
			boardWidth = data.readByte();
			boardHeight = data.readByte();
			filledCount = 0;
			for (int y = 0; y < boardHeight; y++) {
				for (int x = 0; x < boardWidth; x++) {
					int idx = y * 8 + x;
					int value = data.readByte();
					if (value != 0) {
						++filledCount;
						cells[idx] = value | 512;
						int color = pieceColors[value];
						TileAnimation tileAnimation = cellViews[idx];
						tileAnimation.restart(color, retryCount + 0);
						tileAnimation.fadeIn(MathUtils.randomRange(10, 20));
					} else {
						cells[idx] = 0;
					}
				}
			}

			int groupCount = data.readByte();

			for (int i = 0; i < groupCount; i++) {
				groupMasks[i] = data.readInt();
				groupProgress[i] = data.readInt();
			}

			for (int i = 0; i < groupCount; i++) {
				if (Integer.bitCount(groupMasks[i]) >= groupRequired[i]) {
					groupProgress[i + 1] = -1;
				}
			}
		}
	}

	/**
	 * lastLevel is reset so a survival run generates a new layout even when its first level index
	 * equals the previous one; savedTime is the reference for the time bonus in finishTurn.
	 */
	public final void startNewGame() {
		this.score = 0;
		this.retryCount = 0;
		this.levelIndex = 0;
		this.lastLevel = -1;
		this.setupLevel();
		this.savedTime = this.timeLeft;
	}

	/**
	 * Starts the given campaign level from scratch, with score and retry count at zero.
	 */
	public final void startLevel(int level) {
		this.score = 0;
		this.retryCount = 0;
		this.levelIndex = level;
		this.setupLevel();
	}

	private void setupLevel() {
		// Once set, hasProgress stays true; reaching any level past the first also sets it.
		boolean rememberProgress = this.hasProgress;
		this.hasProgress = this.levelIndex > 0 | rememberProgress;
		this.frameCount = 0;
		if (fadeEffect == null) {
			fadeEffect = new RingAnimator();
			fadeEffect.init(720, 310);
		}

		this.messageState = 0;
		this.clearHighlights();
		this.clearSelection();
		this.progressFixed = 0;
		this.reminderTick = -1;
		this.lastDisplayedValue = -1;
		// A new text batch is made on each setup, and lastDisplayedValue of -1 makes update refill
		// it on the next frame.
		this.timerDisplay = mojo.FontTable.get(1).createBatch();
		if (gameMode == 0) {
			int index = this.levelIndex;
			boardWidth = 8;
			boardHeight = 6;
			this.boardSprite = loadBackground(this.boardSpriteIds[index]);
			this.boardRenderer = (CompositeLayer) mojo.Resource.get(this.rendererIds[index]);
			this.boardRenderer.layout();
			pieceColors[1] = this.colorIds[index];
			pieceColors[2] = 3;

			targetSum = this.levelTargetSums[index];

			// Finds the group whose entryStarts range holds the level: with starts 0, 4, 10, level
			// 5 stops at group 1.
			int selectedGroup = 0;

			while (this.levelIndex >= this.entryStarts[selectedGroup + 1]) {
				++selectedGroup;
			}

			this.groupIndex = selectedGroup;

			for (int y = 0; y < boardHeight; y++) {
				for (int x = 0; x < boardWidth; x++) {
					cells[x + y * 8] = 0;
				}
			}

			filledCount = 0;
			pendingCount = 0;

			byte[] blocks = this.levelBoards[index];
			// A stored layout is used only when it has exactly 48 bytes, one per cell of the 8 by
			// 6 board; otherwise the board stays empty.
			if (blocks != null && blocks.length == boardWidth * boardHeight) {
				for (int y = 0; y < boardHeight; y++) {
					for (int x = 0; x < boardWidth; x++) {
						int idx = x + y * 8;
						int pieceType = blocks[x + y * boardWidth];
						if (pieceType != 0) {
							++filledCount;
							cells[idx] = pieceType | 512;
							int color = pieceColors[pieceType];
							TileAnimation tileView = cellViews[idx];
							tileView.restart(color, this.retryCount);
							tileView.fadeIn(MathUtils.randomRange(10, 20));
						}
					}
				}
			}
		} else {
			int idx = this.levelIndex;

			int sel = 0;
			// Picks the first tier whose cumulative bound is above the level: with bounds 3 and 7,
			// level 5 gives tier 1.
			while (idx >= this.levelThresholds[sel]) {
				++sel;
			}

			this.survivalTier = sel;
			boardWidth = 8;
			boardHeight = 6;

			this.boardSprite = loadBackground(this.survivalSpriteIds[sel]);
			this.boardRenderer = (CompositeLayer) mojo.Resource.get(this.survivalRendererIds[sel]);
			this.boardRenderer.layout();
			pieceColors[1] = this.survivalColorIds[sel];
			pieceColors[2] = 3;

			this.targetSum = this.survivalTargets[sel];
			int limitSeconds = this.survivalTimes[sel];
			// Seconds become frames with a 20-frame margin: 60 seconds give 1820 frames.
			this.timeLeft = limitSeconds * 30 + 20;

			if (this.pieceGenerator == null) {
				this.pieceGenerator = new PieceGenerator();
			}

			// A layout is generated only when the level index changes, so restarting the same
			// survival level copies the same pieces back in.
			if (this.lastLevel != idx) {
				this.lastLevel = idx;
				byte patternType = this.levelStyles[sel];
				byte difficulty = this.survivalTargets[sel];
				boolean requireSecondarySequence = this.levelHasBonus[sel] > 0;
				byte orientationStyle = this.levelMode[sel];
				this.pieceGenerator.generate(patternType, difficulty, requireSecondarySequence, orientationStyle);
			}

			this.pieceGenerator.copyGrid(cells);

			filledCount = 0;
			pendingCount = 0;

			for (int y = 0; y < boardHeight; y++) {
				for (int x = 0; x < boardWidth; x++) {
					int pos = x + y * 8;
					int pieceType = cells[pos];
					if (pieceType != 0) {
						++filledCount;
						cells[pos] = pieceType | 512;
						int color = pieceColors[pieceType];
						TileAnimation tileView = cellViews[pos];
						tileView.restart(color, retryCount);
						tileView.fadeIn(MathUtils.randomRange(10, 20));
					}
				}
			}
		}

		this.updateLayout();
		stateTimer = 0;
		// Every setup enters the 30-frame starting state, except the very first campaign level
		// before anything in group 0 is cleared, which plays the tutorial state 11 first.
		state = 3;
		if (gameMode == 0 && levelIndex == 0 && groupMasks[0] == 0) {
			state = 11;
			endTimer = 0;
			endPhase = 0;
		}

		activeMenu = null;
		levelIcon = AssetLoader.getImage(levelIndex % 5 + 4);
		if (overlaySprite == null) {
			overlaySprite = AssetLoader.loadImage(15);
		}
	}

	/**
	 * Cells are 94 px square and the left 200 px are kept for the pause area, so the board is
	 * centred in the remaining width: a 1280 by 720 view gives an offset of 364 by 78 (564 is six
	 * rows of 94).
	 */
	private void updateLayout() {
		screenWidth = mojo.Game.viewWidth;
		screenHeight = mojo.Game.viewHeight;
		boardOffsetX = (screenWidth - 200 - boardWidth * 94) / 2 + 200;
		boardOffsetY = (screenHeight - 564) / 2;
		this.hudX = 110;
		hudY = 60;
		if (this.gameMode == 1) {
			this.hudX = 70;
		}

		if (pauseMenu != null) {
			pauseMenu.setBounds(0, 60, screenWidth - 100, screenHeight - 120);
		}
	}

	@Override
	public final void onResize(int width, int height) {
		mojo.Game.current.resetViewport();
		updateLayout();
		if (boardRenderer != null) {
			boardRenderer.layout();
		}
	}

	/**
	 * A campaign restart sets retryCount to 1 so the starting state skips the level intro. A
	 * survival restart keeps the remaining time, so restarting never refills the clock.
	 */
	private void restartLevel() {
		if (gameMode == 0) {
			startLevel(this.levelIndex);
			retryCount = 1;
		} else {
			int tl = this.timeLeft;
			setupLevel();
			this.timeLeft = tl;
		}
	}

	/**
	 * Single-entry image cache shared by all board screens: a new id releases the previous image
	 * before loading, and the same id reuses it.
	 */
	private static mojo.Image loadBackground(int spriteId) {
		mojo.Image image;
		if (lastSpriteId == spriteId) {
			image = lastSprite;
		} else {
			lastSpriteId = spriteId;
			if (lastSprite != null) {
				lastSprite.release();
			}
			image = AssetLoader.loadImage(spriteId);
			lastSprite = image;
		}
		return image;
	}

	@Override
	public final void onAccelerometer(int x, int y) {
		// Each axis movement sets one of four direction bits once its delta passes the threshold.
		// Bits from older movement are dropped when no new direction appeared for more than 15
		// frames. Two or more directions in the set count as one shake and start a new set.
		if (TotemoGame.hasFlag(1)) {
			int dx = x - this.lastPointerX;
			int dy = y - this.lastPointerY;
			this.lastPointerX = x;
			this.lastPointerY = y;
			if (this.frameCount - lastDragTick > 15) {
				swipeFlags = 0;
				swipeCount = 0;
			}

			int newFlags = setDirectionBit(this.swipeFlags, 0, dx);
			newFlags = setDirectionBit(newFlags, 1, -dx);
			newFlags = setDirectionBit(newFlags, 2, dy);
			newFlags = setDirectionBit(newFlags, 3, -dy);
			if (this.swipeFlags != newFlags) {
				this.swipeFlags = newFlags;
				this.lastDragTick = this.frameCount;
				int directionCount = Integer.bitCount(newFlags);
				if (directionCount >= 2) {
					this.swipeCount++;
					this.swipeFlags = 0;
					// Shaking the device restarts the level
					if (this.swipeCount >= 6 && this.state == 1) {
						this.swipeCount = 0;
						this.restartLevel();
						Renderer.playRandomSound(149, 3);
					}
				}
			}
		}
	}

	private static int setDirectionBit(int flags, int bit, int delta) {
		// Sets the given bit only when delta is above 32768; otherwise flags is returned
		// unchanged.
		return (delta > 32768 ? 1 : 0) << bit | flags;
	}

	@Override
	public final void onBackPressed() {
		if (this.state != 9) {
			this.openPauseMenu();
		} else {
			this.closePauseMenu();
		}
	}

	@Override
	public final void onKeyDown(int key) {
		if (this.messageState != 0) {
			this.messageState = 1;
		}
	}

	@Override
	public final void onTouchDown(int x, int y) {
		switch (state) {
		case 1: // In game
			if (!checkPauseButton(x)) {
				dragging = true;
				int cellIndex = cellAt(x, y);
				// Tapping outside the board or on a cell that is empty or clearing drops the
				// current selection.
				if (cellIndex == -1) {
					if (selectedCount > 0) {
						clearHighlights();
						clearSelection();
						Renderer.playSound(140);
					}
					break;
				}

				int pieceValue = cells[cellIndex];
				if (!isPlayable(pieceValue)) {
					if (selectedCount > 0) {
						clearHighlights();
						clearSelection();
						Renderer.playSound(140);
					}
					break;
				}

				// Tapping the only selected cell again deselects it.
				if (selectedCount == 1 && cellIndex == selectedCellsBuffer[0]) {
					clearHighlights();
					clearSelection();
					Renderer.playSound(140);
					break;
				}

				// A cell that is not highlighted as a valid extension starts a new selection from
				// that cell.
				if ((pieceValue & 4096) == 0) {
					clearSelection();
				}

				selectCell(cellIndex);
			}
			break;
		case 5:
		case 6:
		case 8: // Game over
		case 10:
		case 11: // Game start tutorial
			// While a message shows, the bottom-right 128 px square skips the messages. An index of
			// 1000 ends the sequence at the next update, assuming fewer lines than that.
			if (messageState != 0 && Renderer.inTile(x, y, screenWidth - 128, screenHeight - 128, 128, 128)) {
				Renderer.playClick();
				this.messageState = 1;
				messageIndex = 1000;
				break;
			}
			if (messageState != 0) {
				messageState = 1;
				Renderer.playClick();
			}
			break;

		// While paused, touches go only to the menu.
		case 9: // Pause menu
			activeMenu.onTouchDown(x, y);
			break;

		default:
			checkPauseButton(x);
			break;
		}
	}

	@Override
	public final void onTouchUp(int x, int y) {
		switch (state) {
		case 9: // Pause menu
			activeMenu.onTouchUp(x, y);
			break;
		default:
			break;
		}
	}

	/**
	 * The left 200 px strip of the screen acts as the pause button.
	 */
	private boolean checkPauseButton(int x) {
		boolean result;
		if (x < 200) {
			openPauseMenu();
			result = true;
		} else {
			result = false;
		}

		return result;
	}

	@Override
	public final void onTouchMove(int x, int y) {
		// Dragging adds a cell only if it is highlighted, or if nothing is selected yet; selected
		// cells lose their highlight, so dragging back over them adds nothing.
		if (state == 1 && dragging) {
			int cellIndex = cellAt(x, y);
			if (cellIndex != -1) {
				int data = cells[cellIndex];
				if (isPlayable(data) && (selectedCount <= 0 || (data & 4096) != 0)) {
					selectCell(cellIndex);
				}
			}
		}
	}

	/**
	 * Adds a cell to the selection and updates the sum; the sound id rises with the selection
	 * length. Reaching the target exactly hands over to state 2. Otherwise new highlights are
	 * searched: around a first cell in all four directions, and later only along the selection's
	 * line, forward from the newest cell and backward from the anchor. Example: anchor (2,3) and
	 * new cell (4,3) give step (1,0), so the search runs right of column 4 and left of column 2.
	 */
	private void selectCell(int cellIndex) {
		clearHighlights();
		int cellX = cellIndex % 8;
		int cellY = cellIndex / 8;
		cells[cellIndex] |= 2048;
		selectedCellsBuffer[selectedCount] = cellIndex;
		++selectedCount;
		cellViews[cellIndex].startWipe();
		currentSum += cells[cellIndex] & 255;
		Renderer.playSound(selectedCount + 136 - 1);
		if (currentSum == targetSum) {
			state = 2;
		} else {
			highlightCount = 0;
			if (selectedCount == 1) {
				markNextCell(cellX, cellY, 1, 0);
				markNextCell(cellX, cellY, -1, 0);
				markNextCell(cellX, cellY, 0, 1);
				markNextCell(cellX, cellY, 0, -1);
			} else {
				int anchorCell = selectedCellsBuffer[0];
				int dx = anchorCell % 8;
				int dy = anchorCell / 8;

				int stepX = MathUtils.clamp(cellX - dx, -1, 1);
				int stepY = MathUtils.clamp(cellY - dy, -1, 1);

				markNextCell(cellX, cellY, stepX, stepY);
				markNextCell(dx, dy, -stepX, -stepY);
			}
		}
	}

	private int markNextCell(int x, int y, int dx, int dy) {
		// Walks past empty, clearing and already selected cells to the first unselected playable
		// one, and highlights it only if adding its value would not pass the target. Returns its
		// index, or -1 at the board edge or when the value would overshoot.
		while (true) {
			x += dx;
			y += dy;
			if (x < 0 || x >= boardWidth || y < 0 || y >= boardHeight) {
				return -1;
			}

			int cellIndex = x + y * 8;
			int cellData = cells[cellIndex];
			if ((cellData & 2048) == 0 && isPlayable(cellData)) {
				if ((cellData & 255) + currentSum <= targetSum) {
					cells[cellIndex] |= 4096;
					cellViews[cellIndex].startHold();
					highlightCellsBuffer[highlightCount] = cellIndex;
					++highlightCount;
					return cellIndex;
				}

				return -1;
			}
		}
	}

	private void clearHighlights() {
		for (int i = 0; i < highlightCount; i++) {
			int cellIndex = highlightCellsBuffer[i];
			cells[cellIndex] &= -4097;
			cellViews[cellIndex].setIdle();
		}

		highlightCount = 0;
	}

	private void clearSelection() {
		for (int i = 0; i < selectedCount; i++) {
			int cellIndex = selectedCellsBuffer[i];
			cells[cellIndex] &= -2049;
			cellViews[cellIndex].setIdle();
		}

		selectedCount = 0;
		currentSum = 0;
	}

	/**
	 * Returns the cell under a screen point, or -1 outside the board.
	 */
	private int cellAt(int x, int y) {
		int result = -1;
		int relativeX = x - boardOffsetX;
		int relativeY = y - boardOffsetY;
		if (relativeX >= 0 && relativeY >= 0) {
			int column = relativeX / 94;
			int row = relativeY / 94;
			if (column < boardWidth && row < boardHeight) {
				result = column + row * 8;
			}
		}

		return result;
	}

	@Override
	public final void update() {
		// Nothing advances while the pause menu is open, including frameCount.
		if (this.state != 9) {
			++this.frameCount;

			// State 1 means the current line is done: show the next line, or fade out the backdrop
			// once every line has shown. The notice sound plays at most once per 50 frames.
			if (messageState == 1) {
				if (messageIndex >= messageLines.length) {
					fadeEffect.startFadeOut();
					messageState = 6;
				} else {
					String line = font.wrap(340, messageLines[messageIndex]);
					messageText.setText(line, 16);
					messageStartTick = frameCount;
					messageState = 3;
					messageIndex++;
					if (frameCount - lastNoticeTick > 50) {
						lastNoticeTick = frameCount;
						Renderer.playRandomSound(142, 4);
					}
				}
			}

			if (gameMode == 0) {
				if (lastDisplayedValue != levelIndex) {
					lastDisplayedValue = levelIndex;
					this.textBuilder.clear();
					mojo.Numbers.append(this.textBuilder, levelIndex + 1);
					timerDisplay.setText(this.textBuilder, 0);
					timerDisplay.setColor(-1);
				}
			} else {
				// Survival shows the remaining time as m:ss: 1820 frames give 60 seconds and
				// display 1:00.
				int seconds = this.timeLeft / 30;
				if (lastDisplayedValue != seconds) {
					lastDisplayedValue = seconds;
					mojo.CharSet builder = this.textBuilder;
					int minutes = seconds / 60 % 60;
					int secs = seconds % 60;
					builder.clear();
					if (minutes > 9) {
						builder.append((char) (minutes / 10 + 48));
					}
					builder.append((char) (minutes % 10 + 48));
					builder.append(':');
					builder.append((char) (secs / 10 + 48));
					builder.append((char) (secs % 10 + 48));
					timerDisplay.setText(this.textBuilder, 0);
					timerDisplay.setColor(-1);
				}
			}

			// A case that changes state and uses continue runs the new state in the same frame. A
			// case that breaks updates the tile views and returns, while state 11 returns without
			// updating them.
			while (true) {
				switch (this.state) {
				case 1: // In game
					// reminderTick is set 15 frames after each clear.
					if (frameCount == reminderTick) {
						Renderer.playRandomSound(149, 3);
					}

					if (this.gameMode == 1) {
						--this.timeLeft;
						if (this.timeLeft < 0) {
							this.timeLeft = 0;
							this.state = 8;
							String text = ((TipList) mojo.Resource.get(170)).pickTip();
							text = Color.replace(text, "$1", String.valueOf(this.levelIndex));
							text = Color.replace(text, "$2", String.valueOf(this.score));
							showMessage(text);
						}
					}
					break;
				case 2: // Selection complete, waiting for the meter
					// This waits for the meter drawn by drawMeter to reach the full sum exactly,
					// so it only advances while the board is being rendered.
					if (progressFixed == (currentSum << 16)) {
						Renderer.playRandomSound(132, 4);
						stateTimer = 0;
						state = 4;

						// Selected cells keep only their piece type plus the clearing flag; their
						// slides start 2 frames apart. pendingCount tracks how many tiles still
						// have to report the end of their animation.
						for (int i = 0; i < selectedCount; i++) {
							int cellIndex = selectedCellsBuffer[i];
							cells[cellIndex] = cells[cellIndex] & 255 | 1024;
							cellViews[cellIndex].startSlide(i * 2);
						}

						pendingCount += selectedCount;
						continue;
					}
					break;
				// After 30 frames the starting flags are cleared and the board waits in state 10
				// until any intro or tip messages finish.
				case 3: // Starting
					++stateTimer;
					if (stateTimer >= 30) {
						for (int y = 0; y < boardHeight; y++) {
							for (int x = 0; x < boardWidth; x++) {
								cells[y * 8 + x] &= ~512;
							}
						}

						this.state = 10;
						this.messageState = 0;
						if (this.gameMode == 0) {
							String[] lines = this.levelIntros[this.levelIndex];
							if (lines.length > 0 && this.retryCount == 0) {
								this.showMessages(lines);
							}
						} else if (this.levelIndex == 0 && this.retryCount == 0) {
							int tipId = 168;
							if (!mojo.Platform.hasCapability(2)) {
								tipId = 169;
							}

							showMessages(((TipList) mojo.Resource.get(tipId)).tips);
						}

						if (this.messageState == 0) {
							this.finishTurn();
						}
						continue;
					}
					break;
				// Four frames after a clear starts, the cleared pieces leave the count and the
				// board is checked again for a possible run.
				case 4:
					stateTimer++;
					if (stateTimer >= 4) {
						stateTimer = 0;
						filledCount -= selectedCount;
						currentSum = 0;
						selectedCount = 0;
						reminderTick = frameCount + 15;
						finishTurn();
						continue;
					}
					break;
				case 5: // Board cleared
					// Waits until the messages close and every clearing tile has finished.
					if (messageState == 0 && pendingCount <= 0) {
						if (this.gameMode == 1) {
							// The last cumulative bound is the total number of survival levels;
							// reaching it ends the run.
							short limit = this.levelThresholds[this.levelThresholds.length - 1];
							if (this.levelIndex + 1 >= limit) {
								this.messageState = 0;
								this.state = 8;
								continue;
							}

							this.retryCount = 0;
							++this.levelIndex;
							int prev = this.timeLeft;
							this.setupLevel();
							// The new level's time is added to what was left, capped at 7200
							// frames (240 s): 600 left plus 1820 gives 2420.
							this.timeLeft = Math.min(prev + this.timeLeft, 7200);
							this.savedTime = this.timeLeft;
							continue;
						}

						TotemoGame.saveState();
						this.state = 0;
						LevelSelect.instance.previous = MenuScreen2.instance;
						if (campaignDone) {
							campaignDone = false;
							LevelMenu.instance.previous = LevelSelect.instance;
							TotemoGame.instance.setScreen(LevelMenu.instance);
						} else {
							TotemoGame.instance.setScreen(LevelSelect.instance);
						}
						continue;
					}
					break;
				// Once the no-moves message closes, every remaining piece starts clearing, and
				// state 7 restarts the level after the last tile reports.
				case 6: // No moves left, clear the board
					if (this.messageState == 0) {
						int cleared = 0;

						for (int y = 0; y < boardHeight; y++) {
							for (int x = 0; x < boardWidth; x++) {
								int idx = y * 8 + x;
								if (isPlayable(this.cells[idx])) {
									this.cells[idx] = this.cells[idx] & 255 | 1024;
									this.cellViews[idx].startFadeOut(0);
									cleared++;
								}
							}
						}

						this.pendingCount += cleared;
						this.state = 7;
					}
					break;
				case 7:
					if (this.pendingCount <= 0) {
						this.restartLevel();
					}
					break;
				case 8: // Game over
					if (messageState == 0) {
						this.hasProgress = false;
						this.state = 0;
						if (gameMode == 1) {
							Analytics.submitScore(0, score);
						}

						TotemoGame.instance.setScreen(MenuScreen2.instance);
					}
					break;
				case 10:
					if (messageState == 0) {
						this.finishTurn();
						continue;
					}
					break;
				case 11: // Game start tutorial
					// The tutorial runs through phases 0, 1, 3 and 2 in that order. Phase 0 waits
					// 10 frames and shows the tips, phase 1 waits for the message backdrop to
					// start fading out, phase 3 fades the screen out over 50 frames, and phase 2
					// fades the board back in over 50 frames before the normal starting state.
					endTimer++;
					switch (endPhase) {
					case 0:
						if (endTimer >= 10) {
							endPhase = 1;
							showMessages(((TipList) mojo.Resource.get(167)).tips);
						}
						return;

					case 1:
						if (messageState == 6) {
							fadeEffect.reset();
							endTimer = 0;
							endPhase = 3;
						}
						return;

					case 2:
						if (endTimer >= 50) {
							state = 3;
						}
						return;

					case 3:
						if (endTimer >= 50) {
							endTimer = 0;
							endPhase = 2;
							messageState = 0;
						}
						return;

					default:
						return;
					}
				default:
					break;
				}

				for (int y = 0; y < boardHeight; y++) {
					for (int x = 0; x < boardWidth; x++) {
						int idx = y * 8 + x;
						if ((cells[idx] & 255) != 0) {
							cellViews[idx].update();
						}
					}
				}

				return;
			}
		}
	}

	/**
	 * Resumes play. If pieces remain, it checks whether any run can still reach the target, and if
	 * none can it switches to the no-moves state and its message. If the board is empty it
	 * switches to the cleared state and records progress or score.
	 */
	private void finishTurn() {
		state = 1;
		dragging = false;
		if (filledCount != 0) {
			// Look for any row or column run that still adds up to the target
			int i = 0;
			int height = this.boardHeight;
			int width = this.boardWidth;
			int target = this.targetSum;

			search:
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int idx = y * 8 + x;
					if (isPlayable(this.cells[idx])) {
						int sum = this.cells[idx] & 255;
						if (sum == target) {
							i = 1;
							break search;
						}

						// Runs are summed only rightward and downward from each start cell, since
						// every run is also checked from its first cell. Empty cells are skipped
						// as during selection, and a direction stops once the sum passes the
						// target.
						int curr = x;
						int s = sum;

						int next;
						while ((next = this.findNextCell(curr, y, 1, 0)) != -1) {
							s += this.cells[next] & 255;
							if (s == target) {
								i = 1;
								break search;
							}

							if (s > target) {
								break;
							}

							curr = next % 8;
						}

						curr = y;
						int columnSum = sum;

						while ((next = this.findNextCell(x, curr, 0, 1)) != -1) {
							columnSum += this.cells[next] & 255;
							if (columnSum == target) {
								i = 1;
								break search;
							}

							if (columnSum > target) {
								break;
							}

							curr = next / 8;
						}
					}
				}
			}

			if (i == 0) {
				state = 6;
				int messageId = (!mojo.Platform.hasCapability(2) ? 163 : 165) + this.messageVariant();
				showMessage(((TipList) mojo.Resource.get(messageId)).pickTip());
			}
			return;
		}

		state = 5;
		messageState = 0;
		if (this.gameMode != 1) {
			int i = this.groupIndex;
			int index = this.levelIndex - this.entryStarts[i];
			this.groupMasks[i] |= 1 << index;
			// Bit 0 of the first group's progress is the initial open mark, so clears are stored
			// from bit 1 up.
			this.groupProgress[i] |= 2 << index;
			// A cleared level is campaign progress: START opens the level select and save keeps
			// the masks, also after the first level.
			this.hasProgress = true;
			int bitCount = Integer.bitCount(this.groupMasks[i]);
			// Enough cleared levels unlock the next group; the level select is also pointed at
			// entry 1 the first time group 1 opens.
			if (bitCount >= this.groupRequired[i]) {
				int entryCount = this.entryNames.length;
				if (this.groupProgress[1] == 0 && entryCount > 1) {
					LevelSelect.instance.selected = 1;
				}

				this.groupProgress[i + 1] = -1;
			}

			boolean canFinish = true;
			int entryCount = this.entryNames.length;

			// The campaign counts as finished only when every group has every one of its levels
			// cleared.
			for (int g = 0; g < entryCount; g++) {
				int selectionMask = this.groupMasks[g];
				short segmentStart = this.entryStarts[g];
				short segmentEnd = this.entryStarts[g + 1];
				if (Integer.bitCount(selectionMask) != segmentEnd - segmentStart) {
					canFinish = false;
					break;
				}
			}

			if (canFinish) {
				campaignDone = true;
				showMessages(((TipList) mojo.Resource.get(154)).tips);
				return;
			}

			int messageId = this.messageVariant() + 161;
			showMessage(((TipList) mojo.Resource.get(messageId)).pickTip());
			return;
		}

		// The time bonus pays 50 points per second left under the tier's limit, plus 150 per
		// retry. Example: a 60 s limit (1800 frames) with 900 frames used gives 900 * 50 / 30 =
		// 1500 points.
		int elapsed = this.savedTime - this.timeLeft;
		int scoreBonus = Math.max(0, this.survivalTimes[this.survivalTier] * 30 - elapsed);
		int vScoreBonus = this.retryCount * 150;
		this.score = scoreBonus * 50 / 30 + vScoreBonus + this.score;
	}

	/**
	 * Chooses between the two message lists: 0 for the first campaign group or the first five
	 * survival levels, 1 after that.
	 */
	private int messageVariant() {
		boolean firstTier = this.gameMode == 0 ? this.groupIndex <= 0 : this.levelIndex < 5;
		return firstTier ? 0 : 1;
	}

	/**
	 * Returns the next playable cell in the given direction, skipping empty and clearing cells, or
	 * -1 at the board edge.
	 */
	private int findNextCell(int column, int row, int dx, int dy) {
		while (true) {
			column += dx;
			row += dy;
			if (column < 0 || column >= this.boardWidth || row < 0 || row >= this.boardHeight) {
				return -1;
			}

			int idx = row * 8 + column;
			if (isPlayable(this.cells[idx])) {
				return idx;
			}
		}
	}

	private static boolean isPlayable(int cellValue) {
		// Playable means piece type 1 or 2, not clearing.
		return (1 << (cellValue & 255) & 6) != 0 && (cellValue & 1024) == 0;
	}

	@Override
	public final void render() {
		// In the tutorial the meter and tiles are drawn only in phase 2, and a full-screen fill
		// fades in during phase 3 and out during phase 2.
		if (this.state == 11) {
			this.drawBoard();
			if (this.endPhase == 2) {
				this.drawMeter();
				this.drawCells();
			}

			this.updateMessage();
			int alpha;
			switch (this.endPhase) {
			case 2:
				this.drawHud();
				alpha = MathUtils.interpolate(255, 0, this.endTimer, 50);
				break;
			case 3:
				alpha = MathUtils.interpolate(0, 255, this.endTimer, 50);
				break;
			default:
				alpha = -1;
				break;
			}

			if (alpha != -1) {
				int color = Color.fromAlpha(alpha);
				mojo.Graphics graphics = mojo.Platform.getGraphics();
				graphics.setColor(color);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
			}
		} else {
			this.drawBoard();
			this.drawMeter();
			this.drawCells();
			this.drawHud();
			this.updateMessage();
			if (this.activeMenu != null) {
				Renderer.drawScaled(overlaySprite);
				this.activeMenu.draw();
			}
		}
	}

	private void drawBoard() {
		Renderer.drawScaled(this.boardSprite);
		this.boardRenderer.update();
		this.boardRenderer.draw();
	}

	private void drawHud() {
		if (gameMode == 0) {
			this.levelIcon.draw(this.hudX, this.hudY, 48);
			this.timerDisplay.draw(this.hudX, this.hudY, 48);
		} else {
			this.timerDisplay.draw(this.hudX, this.hudY, 9);
		}
	}

	// Draws the sum meter, easing its fill towards the current selection sum
	private void drawMeter() {
		mojo.AnimSprite batch2 = mojo.AnimSprite.get(37);
		int baseY = screenHeight - 4;
		byte[] order = directionOrder;
		batch2.setColor(-1);
		batch2.setFrame(targetSum + 0 - 2);
		batch2.draw(110, baseY);
		// The difference to the target is clamped, so the fill rises by at most one unit per
		// frame, falls by at most a quarter, and lands exactly on currentSum << 16; state 2
		// depends on that exact landing.
		progressFixed = MathUtils.clamp((currentSum << 16) - progressFixed, -16384, 65536) + progressFixed;
		// The integer part gives the fully lit segments, and the top 8 fraction bits give the
		// alpha of the segment being filled.
		int filled = progressFixed >> 16;
		int partial = progressFixed >> 8 & 0xff;
		mojo.AnimSprite batchMirror = mojo.AnimSprite.get(38);

		for (int i = 0; i < 4; ++i) {
			byte index = order[i];
			if (index <= filled) {
				int alphaVal;
				if (index == filled) {
					if (partial == 0) {
						continue;
					}
					alphaVal = Color.withAlpha(partial, 0);
				} else {
					alphaVal = 0xffffff;
				}
				batchMirror.setColor(alphaVal);
				batchMirror.draw(110, baseY - (32 - index * 64) * 2);
			}
		}

		// Only the meter arrows below the target sum are drawn, each lit with the same full or
		// partial rule as the segments.
		for (int i = 0; i < 4; ++i) {
			byte arrowIndex = order[i];
			if (arrowIndex < targetSum) {
				batch2.setColor(-1);
				batch2.setFrame(arrowIndex + 3);
				batch2.draw(110, baseY);
				if (arrowIndex <= filled) {
					int baseColor;
					if (arrowIndex == filled) {
						if (partial == 0) {
							continue;
						}
						baseColor = Color.withAlpha(partial, 0);
					} else {
						baseColor = 0xffffff;
					}

					batch2.setColor(baseColor);
					batch2.setFrame(arrowIndex + 7);
					batch2.draw(110, baseY);
				}
			}
		}
	}

	private void drawCells() {
		for (int y = 0; y < boardHeight; y++) {
			for (int x = 0; x < boardWidth; x++) {
				// 47 is half a 94 px cell, so tiles are drawn around their cell centres.
				int cx = boardOffsetX + 47 + x * 94;
				int cy = boardOffsetY + 47 + y * 94;
				int idx = y * 8 + x;
				// Empty cells get no tile drawn.
				if ((1 << (cells[idx] & 255) & 1) == 0) {
					this.cellViews[idx].render(cx, cy);
				}
			}
		}
	}

	private void showMessage(String text) {
		// Reuses one shared array, so only one single-line message can be shown at a time.
		singleMessage[0] = text;
		startMessage(290, 300, singleMessage);
	}

	private void showMessages(String[] messages) {
		startMessage(290, 300, messages);
	}

	/**
	 * Starts at messageState 5, which waits for the backdrop fade-in. Setting lastNoticeTick back
	 * 1000 frames lets the first line play its notice sound. The text batches are made only once.
	 */
	private void startMessage(int x, int y, String[] messages) {
		messageX = 290;
		messageY = 300;
		font = mojo.FontTable.get(9);
		messageLines = messages;
		messageIndex = 0;
		messageState = 5;
		fadeEffect.startFadeIn();
		lastNoticeTick = frameCount - 1000;
		if (messageText == null) {
			messageText = font.createBatch();
			skipText = font.createBatch();
			skipText.setText(MenuScene.translate("Skip"), 0);
		}
	}

	/**
	 * Runs the message states: 5 backdrop fade-in, 7 a 15-frame pause, 1 waiting for update to
	 * load the next line, 3 an 8-frame text fade-in, 2 holding until a tap or key sets state 1, 4
	 * an 8-frame fade-out, and 6 backdrop fade-out back to 0.
	 */
	private void updateMessage() {
		int alpha = 255;
		if (messageState != 0) {
			this.skipText.draw(screenWidth - 6, screenHeight - 6, 10);
			this.fadeEffect.update();
			this.fadeEffect.draw();
			int diff = frameCount - messageStartTick;
			switch (messageState) {
			case 1: // Waiting for the next line
				return;

			case 2: // Before text fade-out
				if (diff >= 1000000) {
					messageStartTick = frameCount;
					messageState = 4;
				}
				break;

			case 3: // Text fade-in
				alpha = MathUtils.interpolate(0, 255, diff, 8);
				if (diff >= 8) {
					messageStartTick = frameCount;
					messageState = 2;
				}
				break;

			case 4: // Text fade-out
				alpha = MathUtils.interpolate(255, 0, diff, 8);
				if (diff >= 8) {
					messageStartTick = frameCount;
					messageState = 1;
					return;
				}
				break;

			case 5: // Background fade-in
				if (fadeEffect.isShown()) {
					messageStartTick = frameCount;
					messageState = 7;
				}
				return;

			case 6: // Background fade-out
				if (fadeEffect.isIdle()) {
					messageState = 0;
				}
				return;

			case 7: // After background fade-in
				if (diff > 15) {
					messageState = 1;
				}
				return;

			default:
				break;
			}

			int drawX = messageX;
			int drawY = messageY;
			mojo.AnimSprite batch2 = mojo.AnimSprite.get(27);
			// The backdrop sprite is drawn at the message position, then the text is drawn centred
			// on it by pivoting on half its size, both with alpha in the top byte.
			transform.reset(65536);
			transform.moveTo(drawX << 16, drawY << 16);
			batch2.setColor(alpha << 24 | 0xFFFFFF);
			batch2.draw(transform);
			transform.setPivotScale(messageText.getWidth() / 2 << 16, messageText.getHeight() / 2 << 16, 65536, 65536);
			transform.moveBy(drawX << 16, drawY << 16);
			messageText.setColor(alpha << 24 | 0x000000);
			messageText.draw(transform);
		}
	}

	private void openPauseMenu() {
		// The menu is built once; its button ids 1 to 4 are the ones onEvent handles.
		if (this.pauseMenu == null) {
			Screen group = new Screen();
			group.setLayout(new EvenLayout(0, 2));
			mojo.Typeface2 tf = mojo.FontTable.get(1);
			MenuStyle style = MenuStyle.cell(2, 5);
			this.addButton(group, 1, MenuScene.translate("RESUME"), tf, style);
			this.addButton(group, 2, MenuScene.translate("RESTART"), tf, style);
			this.addButton(group, 3, MenuScene.translate("OPTIONS"), tf, style);
			this.addButton(group, 4, MenuScene.translate("QUIT"), tf, style);
			this.pauseMenu = group;
		}

		this.pauseMenu.setBounds(0, 60, screenWidth - 100, screenHeight - 120);
		// The interrupted state is kept so that closePauseMenu can return to it.
		this.savedState = this.state;
		this.state = 9;
		this.activeMenu = this.pauseMenu;
		this.fadeEffect.startFadeIn();
		Renderer.playClick();
	}

	private void closePauseMenu() {
		this.activeMenu = null;
		this.state = this.savedState;
	}

	private void addButton(Group group, int id, String text, mojo.Typeface2 font, MenuStyle style) {
		MenuScene.addTextFrame(group, this, id, text, font, -1, 0).setStyle(style);
	}

	@Override
	public final void onEvent(int id, Object source, Object data) {
		// Event 100 comes from a tile whose clearing animation ended; it empties the cell and
		// lowers pendingCount, which states 5 and 7 wait on.
		if (id == 100) {
			// A cleared tile finished its animation
			TileAnimation tile = (TileAnimation) source;
			cells[tile.cellIndex] = 0;
			pendingCount--;
		} else {
			switch (((Widget) source).getId()) {
			case 1:
				closePauseMenu();
				break;
			case 2:
				activeMenu = null;
				// setupLevel moves the state to 3, which also leaves the paused state.
				restartLevel();
				break;
			case 3:
				OptionsScreen.instance.previous = this;
				TotemoGame.instance.setScreen(OptionsScreen.instance);
				break;
			case 4:
				TotemoGame.instance.setScreen(previous);
				break;
			default:
				break;
			}
			Renderer.playClick();
		}
	}
}
