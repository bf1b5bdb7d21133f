package net.brinevio.totemo.board;

import mojo.DataReader;
import mojo.Game;
import mojo.Scene;

/** A full-screen notice that must be accepted in order to proceed. */
public final class TermsScreen extends MenuScreen {
	@Override
	public final void read(DataReader reader) {
		// The title is fixed here instead of coming from the header text. Items are read exactly
		// as in the base menu.
		heading = "Terms of Service";
		readItems(reader);
	}

	@Override
	protected final void buildToolbar(Group root) {
		// Add no/agree buttons.
		Button no = addLeftButton(root, localize("NO"), null, -1);
		no.setCommand(4);
		no.setListener(this);

		Button yes = addRightButton(root, localize("YES"), null, -1);
		yes.setCommand(3);
		yes.setListener(this);
	}
	
	@Override
	public final void onEvent(int action, Object o, Object data) {
		// Handle button clicks.
		switch(((Button) o).getCommand() & 255) {
		case 4: close(); break;
		case 3:
			// Accepting clears game flag 8 before switching scenes.
			TotemoGame.setFlag(8, false);
			Scene next = null;
			next.previous = parent;
			Game.current.setScene(next);
			break;
		
		// Other commands, such as link rows (action 2), go to the menu's handler, which opens
		// their url.
		default: super.onEvent(action, o, data); // Handle any other menu items.
		}
	}
}
