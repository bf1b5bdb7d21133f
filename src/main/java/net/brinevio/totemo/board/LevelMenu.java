package net.brinevio.totemo.board;

import mojo.DataReader;
import mojo.FontTable;
import mojo.Platform;
import mojo.Typeface2;

/**
 * The notice shown once the whole campaign is completed; YEP! opens linkUrl.
 */
public final class LevelMenu extends BaseForm {
    /** The last record read. */
    public static LevelMenu instance;
    /** The link that YEP! opens, read with the record. */
    static String linkUrl;
    private String[] labels;

    /**
     * The first line of the stored string is the header. Every later line is a body entry. The
     * link follows the string.
     */
    @Override
    public final void read(DataReader r) {
        instance = this;
        labels = splitLines(r.readString());
        linkUrl = r.readString();
    }

    @Override
    protected final void addButtons(Screen p, Group g) {
        addBanner(g, 20, AssetLoader.getImage(4), 0x60);

        Frame boxGroup = new Frame();
        boxGroup.setId(1);
        boxGroup.setStyle(MenuStyle.DEFAULT);
        boxGroup.setListener(this);
        g.add(boxGroup);

        boxGroup.setLayout(new BoxLayout(20, 2));

        MenuStyle lpHint  = MenuStyle.cell(0, 3);
        MenuStyle lpText  = MenuStyle.cell(1, 3);
        Typeface2 bigTF   = FontTable.get(4);
        Typeface2 smallTF = FontTable.get(3);

        // labels[0] must exist, even when there are no other lines. Blank body lines are skipped
        // and leave no empty row.
        addText(boxGroup, labels[0], smallTF, 0xFFFF8000, lpHint);
        for (int i = 1; i < labels.length; ++i) {
            String url = labels[i];
            if (!Color.isBlank(url)) {
                addText(boxGroup, url, bigTF, 0xFFAAAAAA, lpText);
            }
        }
    }
    
    @Override
    protected final void addFooterButtons(Group footer) {
        // The ids must match the cases in onEvent: 1 is the confirming button and 2 is the
        // declining one.
        Button b = addButton(footer, translate("NO"), null, 0xCCCCCCCC);
        b.setId(2);
        b.setListener(this);
        b = addAltButton(footer, translate("YEP!"), null, -1);
        b.setId(1);
        b.setListener(this);
    }

    @Override
    public final void onEvent(int code, Object key, Object data) {
        if (key instanceof Button) {
            // Only the low 8 bits of the id select the action.
            switch (((Button) key).getId() & 0xFF) {
                case 1:
                    Platform.openUrl(LevelMenu.linkUrl);
                    // falls through: the dialog closes after opening the link
                case 2:
                    super.close();  
                    break;
            }
        }
    }
}
