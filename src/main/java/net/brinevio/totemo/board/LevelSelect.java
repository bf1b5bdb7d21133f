/*
 * Level picker that pages through groups of levels. initScreen copies the group tables from
 * BoardScreen, builds one page per group and opens on the first group that is not fully cleared.
 * refreshSelection restyles the current group's buttons and rebuilds the title and completion
 * text, which updateAnimation draws above the arrows. Arrow taps, keys 5 and 6, the footer button
 * and level buttons all funnel into handleAction: ids 1 to 3 navigate, and ids from 4 start the
 * level at that slot. The tables are static, so every instance shares them.
 */
package net.brinevio.totemo.board;

import mojo.FontTable;
import mojo.Game;
import mojo.TextRun;

public final class LevelSelect extends MenuScene {
    static LevelSelect instance;

    /**
     * Per-group bit masks with one bit per slot; bit i of clearedMask means slot i of that group
     * is cleared.
     */
    private static int[]         clearedMask;
    private static int[]         unlockedMask;
    private static byte[]        columns;
    /**
     * Group g holds levels from levelStarts[g] up to but not including levelStarts[g + 1], so the
     * last entry is the total level count.
     */
    private static short[]       levelStarts;
    private static String[]      levelNames;
    /**
     * Both arrays are filled during initScreen, and buttons is indexed by global level number.
     */
    private static Screen[]      pages;
    private static LevelButton[] buttons;

    int selected;
    private String status;
    private TextRun titleText;
    private TextRun statusText;
    /**
     * Hit areas for the two header arrows, mapped to actions 2 and 3.
     */
    private HitMap focus = new HitMap(8);

    public LevelSelect() {
        instance = this;
    }

    @Override
    public final void onKeyDown(int key) {
        switch (key) {
            // Keys 5 and 6 act like tapping the left and right arrows.
            case 5:  this.handleAction(2); break;
            case 6:  this.handleAction(3); break;
            default: break;
        }
    }

    @Override
    protected final void initScreen() {
        BoardScreen game = BoardScreen.instance;

        int nLevels = game.entryNames.length;
        levelNames  = game.entryNames;
        columns     = game.entryTypes;
        levelStarts = game.entryStarts;
        clearedMask  = game.groupMasks;
        unlockedMask = game.groupProgress;

        pages   = new Screen[nLevels];
        // Sized by the last group boundary, so every level gets exactly one slot.
        buttons = new LevelButton[levelStarts[levelStarts.length - 1]];

        for (int i = 0; i < nLevels; ++i) {
            pages[i] = createScreen(i);
        }

        // start on the first group whose mask is not full, or on the first group if all are
        int levelNo = 0;
        // This loop reads levelStarts[levelNo + 1], so levelStarts needs one more entry than there
        // are groups.
        for (int mask = 1; levelNo < nLevels; ++levelNo) {
            int i = levelStarts[levelNo];
            int m = levelStarts[levelNo + 1] - i;
            // (mask << m) - 1 sets one bit per level in the group. For example, m 5 gives 0x1F,
            // which matches a fully cleared group.
            if (((mask << m) - 1 ^ clearedMask[levelNo]) != 0) {
                break;
            }
        }
        // Every group was fully cleared, so the picker falls back to the first one.
        if (levelNo == nLevels) {
            levelNo = 0;
        }
        selected = levelNo;

        titleText  = FontTable.get(1).createBatch();
        statusText = FontTable.get(9).createBatch();

        this.layoutButtons();
    }

    private void layoutButtons() {
        focus.clear();
        // Two 200 by 100 areas sit in the top corners. The right one depends on the view width,
        // which is why onResize rebuilds them.
        focus.addRect(2, 0, 0, 200, 100);
        focus.addRect(3, Game.viewWidth - 200, 0, 200, 100);
    }

    @Override
    public final void onResize(int x, int y) {
        super.onResize(x, y);
        for (int i = 0, n = pages.length; i < n; ++i) {
            pages[i].setBounds(0, 0, Game.viewWidth, Game.viewHeight);
        }
        this.layoutButtons();
    }

    @Override
    public final void onShow() {
        super.onShow();
        this.refreshSelection();
        // refreshSelection runs before the page is shown, so the buttons reflect the current
        // masks.
        this.setScreen(pages[selected]);
    }

    private void refreshSelection() {
        byte[]       types = columns;
        int         level  = selected;
        int        cleared = clearedMask[level];
        int       unlocked = unlockedMask[level];
        int    startNumber = levelStarts[level];
        int       endLevel = levelStarts[level + 1];
        // This is the first level not yet cleared. For example, cleared 0b0111 gives
        // startNumber + 3.
        int      nextLevel = startNumber + Integer.numberOfTrailingZeros(~cleared);
        for (int i = startNumber; i < endLevel; ++i) {
            LevelButton b = buttons[i];
            // Ids were set to 4 + slot in addButtons, so this recovers the slot within the group.
            int slot = b.getId() - 4;
            // Only the first uncleared level gets the animated highlight, and only when the group
            // has any unlocked bit. A button can be tapped only when its own unlocked bit is set.
            b.setState(
                    nextLevel == i && unlocked != 0,
                    ((1 << slot) & cleared)  != 0,
                    ((1 << slot) & unlocked) != 0
            );
        }

        int clearedCount = Integer.bitCount(cleared);
        int unlockedCount = Integer.bitCount(unlocked);

        // A group with no unlocked bits shows Locked instead of a percentage.
        if (unlockedCount == 0) {
            status = translate("Locked");
        } else {
            // Counts cleared levels and rounds down, so 3 of 12 gives 25.
            int percent = (clearedCount * 100) / (endLevel - startNumber);
            status = translate("Completed") + " " + percent + "%";
        }

        titleText .setText(levelNames[level], 0);
        statusText.setText(status, 0);
    }

    @Override
    public final void onTouchUp(int x, int y) {
        // hitTest returns -1 outside the arrow areas, and the touch then goes to the base class.
        int action = focus.hitTest(x, y);
        if (action != -1) {
            this.handleAction(action);
        } else {
            super.onTouchUp(x, y);
        }
    }

    @Override
    protected final void updateAnimation() {
        super.updateAnimation();

        int midX = Game.viewWidth / 2;
        titleText.draw(midX, 16, 20);
        int tH   = titleText.getHeight();
        statusText.draw(midX, tH + 8, 20);

        int n = pages.length;
        int headerH = statusText.getHeight();
        int headerMid = headerH / 2 + 16;
        // Bit 3 of the frame counter flips every 8 frames, giving a 16-frame blink period.
        boolean blinkOn = (frameCounter & 8) == 0;

        // The left arrow shows whenever there is an earlier group.
        if (selected > 0) {
            AssetLoader.getImage(0)
                    .draw(16, headerMid, 33);
        }

        // while the next group has progress, the arrow blinks
        if (!(unlockedMask[selected + 1] != 0 & blinkOn) && selected < n - 1) {
            AssetLoader.getImage(1)
                    .draw(Game.viewWidth - 16, headerMid, 34);
        }
    }

    @Override
    protected final void addButtons(Screen page, Group layout) {
        int levelIdx = page.getId();
        byte cols = columns[levelIdx];
        short start = levelStarts[levelIdx];
        short end   = levelStarts[levelIdx + 1];
        int n       = end - start;
        // Ceiling division: 7 levels in 3 columns give 3 rows, and the last row holds one button.
        int rows = ((n + cols) - 1) / cols;
        int slot = 0;
        for (int i = 0; i < rows; i++) {
            int y = i * 0x78;
            int x = 0;
            for (int j = 0; j < cols; j++) {
                // Passes the group start and the slot, which LevelButton adds together to form the
                // one-based label.
                LevelButton btn = new LevelButton(start, slot);
                btn.setId(4 + slot);
                btn.setListener(this);

                MenuStyle lp = MenuStyle.cell(1, 3);
                lp.marginTop = y;
                lp.marginLeft = x;
                lp.setWidth(0x78, 0);
                lp.setHeight(0x78, 0);
                btn.setStyle(lp);
                layout.add(btn);
                buttons[start + slot] = btn;
                x += 0x78;
                slot++;
                // Ends the last, partly filled row once every level of the group has a button.
                if (slot == n) {
                    break;
                }
            }
        }

        // The grid is sized to whole rows and columns even when the last row is short.
        MenuStyle lp = MenuStyle.cell(0, 0);
        lp.setWidth(cols * 0x78, 0);
        lp.setHeight(rows * 0x78, 0);
        layout.setStyle(lp);
        layout.add(new StackLayout());
    }

    @Override
    protected final void addFooterButtons(Group footer) {
        Button btn = addMenuButton(footer);
        btn.setId(1);
        btn.setListener(this);
    }

    @Override
    public final void onEvent(int code, Object key, Object data) {
        // Every event is cast to a Button, and its id alone decides the action.
        Button btn = (Button) key;
        int action = btn.getId();
        this.handleAction(action);
    }

    private void handleAction(int action) {
        // Ids from 4 are level buttons: slot 2 in a group starting at 12 starts level 14.
        if (action >= 4) {
            Renderer.playClick();
            int level = levelStarts[selected] + (action - 4);
            BoardScreen game = BoardScreen.instance;
            game.startLevel(level);
            TotemoGame.instance.pushScreen(game);

        } else {
            int last = pages.length;
            switch (action) {
                case 1:
                    Renderer.playClick();
                    close();
                    break;
                case 2:
                    if (selected > 0) {
                        Renderer.playClick();
                        selected--;
                        this.refreshSelection();
                        this.setScreen(pages[selected]);
                    }
                    break;
                case 3:
                    // Pre-decrementing turns the page count into the last page index, so moving
                    // right stops at the final group.
                    if (selected < --last) {
                        Renderer.playClick();
                        selected++;
                        this.refreshSelection();
                        this.setScreen(pages[selected]);
                    }
                    break;
                default: break;
            }
        }
    }
}
