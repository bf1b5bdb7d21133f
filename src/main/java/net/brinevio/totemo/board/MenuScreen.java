package net.brinevio.totemo.board;

import mojo.DataReader;
import mojo.FontTable;
import mojo.Image;
import mojo.Platform;
import mojo.Typeface2;

/**
 * Base class for simple selection menus. Read from data as a heading, a block of text lines plus a list of (label, url) pairs.
 */
public class MenuScreen extends BaseForm {
	public static MenuScreen instance;
	
	protected String heading;
	private String[] names;
	private String[] labels;
	private String[] keys;
	
	@Override
	public void read(DataReader reader) {
		// The most recently read menu becomes the static instance, replacing any earlier one.
		instance = this;
		// The record starts with the heading; the items follow.
		heading = reader.readString();
		
		readItems(reader);
	}

	/**
	 * Data order is a text block split into lines, then an item count, then for each item a
	 * localized label and its url.
	 */
	protected final void readItems(DataReader reader) {
		// Read menu items.
		names = splitLines(reader.readText());
		int itemCount = reader.readInt();
		labels = new String[itemCount];
		keys = new String[itemCount];
		for(int i = 0; i < itemCount; i++) {
			labels[i] = translate(reader.readString());
			keys[i] = reader.readString();
		}
	}
	
	@Override
	protected final void addButtons(Screen sc, Group root) {
		// Create main group.
		setupPanel(root, 20, themeColor(4));
		root.setLayout(new BoxLayout(20, 2));
		
		MenuStyle paragraph = new MenuStyle();
		paragraph.alignX = 1;
		MenuStyle panel = MenuStyle.cell(1, 3);
		panel.setWidth(1, 2);
		MenuStyle panel2 = MenuStyle.cell(1, 4);
		Typeface2 font1 = FontTable.get(4);
		Typeface2 font2 = FontTable.get(3);
		
		// Add title text?
		if(heading != null) {
			addText(root, heading, font2, -32768, paragraph);
		}
		
		// Add list of text elements.
		for(int i = 0; i < names.length; i++) {
			String line = names[i];
			// Empty lines in the text block are skipped rather than shown as blank rows.
			if(!Color.isEmpty(line)) {
				addText(root, line, font1, -5592406, paragraph);
			}
		}

		// Create and add one button row per link.
		final Image arrow = AssetLoader.getImage(18);
		for(int i = 0; i < keys.length; i++) {
			Frame row = new Frame();
			row.setLayout(new BoxLayout(8, 1));
			// The command packs the row index above the low byte and action 2 below it. Row 3
			// gives 0x302, which onEvent splits again.
			row.setId((i << 8) | 2);
			row.setStyle(paragraph);
			root.add(row);
			
			// Add label.
			addText(row, labels[i], font1, -1, panel2);

			// Add arrow icon.
			Icon icon = new Icon();
			icon.setImage(arrow);
			icon.setColor(-1);
			icon.setStyle(panel);
			row.add(icon);
			
			row.setListener(this);
		}
	}
	
	@Override
	protected void addFooterButtons(Group root) {
		// Add a single button to the tool bar.
		Button button = addMenuButton(root);
		button.setId(1);
		button.setListener(this);
	}

	@Override
	public void onEvent(int action, Object src, Object data) {
		// Low byte is the command, the rest is the row index.
		int idx = ((Button) src).getId();
		// Only the low byte picks the action, so the back button and the link rows share this
		// switch.
		switch(idx & 255) {
		case 1: close(); break;
		case 2:
			idx >>= 8;
			String url = keys[idx];
			Renderer.playClick();
			Platform.openUrl(url);
			break;
		}
	}
}
