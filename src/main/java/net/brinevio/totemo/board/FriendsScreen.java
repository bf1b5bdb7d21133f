/*
 * Lists the signed-in player's friends with online status and points, driven by notifications from
 * Analytics. onShow registers this form as a listener and calls refreshStatus, which asks for one
 * step at a time; completion events call refreshStatus again until the friend list arrives and
 * populateList rebuilds the rows. Tapping a friend opens a share screen whose message type depends
 * on comparing points with the player's own row.
 */
package net.brinevio.totemo.board;

import mojo.FontTable;
import mojo.Platform;
import mojo.Typeface2;

public final class FriendsScreen extends BaseForm {
	public static FriendsScreen instance = new FriendsScreen();
	private Screen root;
	private Group list;
	private ScoreRow[] rows;
	private ScoreRow selfRow;
	/**
	 * Set just before pushing the share screen, so the next onShow keeps the current list instead
	 * of requesting it again; onShow clears it.
	 */
	private boolean skipRefresh;
	private Typeface2 font;
	private BoxLayout rowStyle;
	private MenuStyle titleStyle;
	private BoxLayout bodyStyle;
	private MenuStyle dimStyle;
	private MenuStyle inviteStyle;
	private MenuStyle friendStyle;
	
	/**
	 * Pre-creates fixed UI elements.
	 */
	@Override
	protected final void initScreen() {
		root = createScreen(0);
		setScreen(root);

		// Custom styles.
		font = FontTable.get(7);
		rowStyle = new BoxLayout(0, 1);
		titleStyle = new MenuStyle();
		titleStyle.alignY = 5;
		titleStyle.alignX = 5;
		titleStyle.setWidth(100, 1);
		titleStyle.setHeight(font.getHeight() * 2 + 8, 0);
		
		bodyStyle = new BoxLayout(4, 2);
		dimStyle = new MenuStyle();
		dimStyle.setWidth(1, 2);
		dimStyle.alignX = 1;
		dimStyle.setMargins(4);
		
		inviteStyle = new MenuStyle();
		inviteStyle.alignX = 2;
		inviteStyle.marginRight = 8;

		friendStyle = MenuStyle.cell(1, 3);
	}

	@Override
	public final void onShow() {
		super.onShow();
		if(!Platform.isNetworkConnected()) {
			startTransition(translate("Connection Failed"), false);
		} else {
			// Register notifications and retrieve status information.
			Analytics a = Analytics.instance;
			a.addListener(this);
			if(skipRefresh) {
				skipRefresh = false;
			} else {
				refreshStatus();
			}
		}
	}

	@Override
	public final void onHide() {
		Analytics.instance.removeListener(this);
		super.onHide();
	}
	
	/**
	 * Posts the current connection/update status onto UI fields.
	 */
	private void refreshStatus() {
		// Steps run in order: sign in, then submit score 0 if flag 4 is set and a score exists,
		// then request friends. Events 2 and 4 re-enter here, so each completed step moves on to
		// the next.
		Analytics a = Analytics.instance;
		if(!a.isSignedIn()) {
			startTransition(translate("Connecting..."), true);
			a.signIn();
		} else if(TotemoGame.hasFlag(4) && Analytics.hasScore(0)) {
			startTransition(translate("Sending Score..."), true);
			a.submitScore(0);
		} else {
			startTransition(translate("Retrieving Data..."), true);
			a.requestFriends(0);
		}
	}

	/** Handles network notifications and button clicks. */
	@Override
	public final void onEvent(int type, Object src, Object result) {
		if(src == transitionScreen) {
			pushTransition();
		} else if(src == Analytics.instance) {
			switch(type) {
			// Network errors.
			case 1:
			case 3:
			case 17:
				startTransition(translate("Connection Failed"), false);
				break;
				
			// Request complete.
			case 2:	
			case 4:
				refreshStatus();
				break;

			// Friend list information.
			case 18:
				pushTransition();
				populateList((ScoreRow[])result);
				break;
			}
		} else if(src instanceof Button) {
			// Handle button clicks.			
			int code = ((Button) src).getId();
			// Row ids pack the row index above bit 8 and the command in the low byte: id (3 << 8)
			// | 2 = 770 gives command 2 for row 3.
			switch(code & 255) {
			case 1:
				close();
				break;
				
			// Handle cell actions...
			case 2:
				final int rowIdx = code >> 8;
				if(Color.inBounds(rows, rowIdx)) {
					final ScoreRow row = rows[rowIdx];
					
					// Offline friends get message 124; online ones get 122 when the player's
					// points are higher than theirs, otherwise 123.
					boolean friendOnline = row.value > 0;
					int messageType = 124; // default
					if(friendOnline) {
						final ScoreRow self = selfRow;
						messageType = (self.points > row.points)? 122 : 123;
					}
					final SharePostScreen screen = (SharePostScreen) getScreen(messageType);
					screen.actor = row.id;

					Renderer.playClick();
					// Set before the push so that returning here skips the network refresh.
					skipRefresh = true;
					TotemoGame.instance.pushScreen(screen);
				}
				break;
			}
		}
	}
	
	/**
	 * list is the root given to addButtons, so that must have run before any friend data arrives.
	 * The player's own row is kept in selfRow for the points comparison and is not shown.
	 */
	private void populateList(ScoreRow[] rows) {
		this.rows = rows;

		// Clear and re-populate list.
		list.removeAll();
		Group listBox = new ListGroup();
		listBox.setLayout(new BoxLayout(4, 2));
		
		list.add(listBox);
		for(int i = 0; i < rows.length; i++) {
			ScoreRow row = rows[i];
			if(row.isOwnRow) {
				// Do not add self.
				selfRow = row;
			} else {
				// Add label and row.
				Frame b = new Frame();
				b.setLayout(rowStyle);

				b.setStyle(titleStyle);
				Group leftBox = new Group();
				Typeface2 font = this.font;
				// A value above zero counts as online, the same test onEvent uses to pick the
				// message type.
				boolean friendOnline = row.value > 0;
				int color = friendOnline? -1 : -5264478;
				leftBox.setLayout(bodyStyle);
				leftBox.setStyle(dimStyle);

				// Friend name.
				addText(leftBox, row.text, font, color, MenuStyle.cell(1, 3));

				// Friend status: Online / offline?
				if(friendOnline) {
					final String message2 = Analytics.format(translate("Online"), row.value);
					addText(leftBox, message2, font, -5264478, friendStyle);
				} else {
					addText(leftBox, translate("Offline"), font, -5264478, friendStyle);
				}
				
				b.add(leftBox);

				// Friend action:
				if(friendOnline) {
					final String points = String.valueOf(row.points);
					addText(b, points, font, -1, inviteStyle);
				} else {
					addText(b, translate("INVITE"), font, -5264478, inviteStyle);
				}
				b.setFlags(Button.CLICKABLE);
				
				// Add button row to the list.
				listBox.add(b);
				// The index counts every entry, including the skipped own row, so rows[rowIdx] in
				// onEvent finds this same friend.
				b.setId((i << 8) | 2);
				b.setListener(this);

				// Add divider after the button.				
				Divider divider = new Divider();
				divider.setColor(-2139062144);
				listBox.add(divider);
			}
		}
		list.layout();
	}

	@Override
	protected final void addFooterButtons(Group root) {
		Button back = addMenuButton(root);
		back.setId(1);
		back.setListener(this);
	}
	
	@Override
	protected final void addButtons(Screen sc, Group root) {
		// Add empty main group.
		setupScrollPanel(root, 20, themeColor(5), 100);

		// Later friend lists are rebuilt inside this root by populateList.
		list = root;
	}
}
