package net.brinevio.totemo.board;

import mojo.DataReader;
import mojo.Game;
import mojo.Scene;

/** A full-screen notice that must be accepted in order to proceed. */
public final class TermsScreen extends MenuScreen {
	/** The last Terms record read; shown before the first online screen while flag 8 is set. */
	public static TermsScreen instance;
	/** The screen that accepting goes on to. */
	public Scene next;

	@Override
	public final void read(DataReader reader) {
		instance = this;
		// The title is fixed here instead of coming from the header text. Items are read exactly
		// as in the base menu.
		heading = "Terms of Service";
		readItems(reader);
	}

	@Override
	protected final void addFooterButtons(Group root) {
		// Add no/agree buttons.
		Button no = addButton(root, translate("NO"), null, -1);
		no.setId(4);
		no.setListener(this);

		Button yes = addAltButton(root, translate("YES"), null, -1);
		yes.setId(3);
		yes.setListener(this);
	}
	
	@Override
	public final void onEvent(int action, Object o, Object data) {
		// Handle button clicks.
		switch(((Button) o).getId() & 255) {
		case 4: close(); break;
		case 3:
			// Accepting clears game flag 8 before switching scenes. The next screen returns to the
			// screen this one was opened from.
			TotemoGame.setFlag(8, false);
			next.previous = previous;
			Game.current.setScreen(next);
			break;
		
		// Other commands, such as link rows (action 2), go to the menu's handler, which opens
		// their url.
		default: super.onEvent(action, o, data); // Handle any other menu items.
		}
	}
}
