/*
 * Social menu page. When shown, it checks the network, subscribes to Analytics and starts
 * connecting or logging in, showing progress and failure through startTransition. Analytics events
 * and button taps then both arrive in onEvent. Buttons 2, 3, 4 and 6 open a share post, the
 * friends list or the leaderboard, or sign out, and the footer's button 1 closes the page. onHide
 * unsubscribes, so events stop once the page is gone.
 */
package net.brinevio.totemo.board;

import mojo.FontTable;
import mojo.Platform;
import mojo.Resource;
import mojo.Typeface2;

public final class FacebookMenuScreen extends BaseForm {
	public static FacebookMenuScreen instance = new FacebookMenuScreen();
	
	@Override
	public final void onShow() {
		super.onShow();
		// Without a network the page does not subscribe, so no Analytics event reaches it while it
		// is shown this time.
		if(!Platform.isNetworkConnected()) {
			startTransition(translate("Connection Failed"), false);
		} else {
			// Register notifications and connect/log in if needed.
			final Analytics a = Analytics.instance;
			a.addListener(this);
			// Connecting comes first, and the connected event (2) then triggers login. If already
			// connected but logged out, login starts directly.
			if(!a.isSignedIn()) {
				startTransition(translate("Connecting..."), true);
				a.signIn();

			} else if(!a.isLoggedIn()) {
				startTransition(translate("Connecting..."), true);
				a.login();
			}
		}
	}

	@Override
	public final void onHide() {
		Analytics.instance.removeListener(this);
		super.onHide();
	}

	@Override
	protected final void addButtons(Screen sc, Group root) {
		Typeface2 font1 = FontTable.get(1);
		addTextFrame(root, this, 2, translate("Share"), font1, -1, 0);
		addTextFrame(root, this, 3, translate("Friends"), font1, -1, 0);
		addTextFrame(root, this, 4, translate("Leaderboard"), font1, -1, 0);
		addTextFrame(root, this, 6, translate("Sign out"), font1, -1, 0);
		// The buttons stand in a column as on the main menu, clear of the footer.
		layoutRow(root);
	}
	
	@Override
	protected final void addFooterButtons(Group root) {
		Button back = addMenuButton(root);
		back.setId(1);
		back.setListener(this);
	}
	
	/** Handles network notifications and button clicks. */
	@Override
	public final void onEvent(int type, Object src, Object result) {
		int i = 0;
		// When the transition screen reports back, the page moves on with pushTransition.
		if(src == transitionScreen) {
			pushTransition();
		} else if(src == Analytics.instance) {
			switch(type) {
			// Events 1 and 13 show a failure, and event 14 moves on just as the transition
			// screen's report does.
			case 1:
				startTransition(translate("Connection Failed"), false);
				break;
			case 2:
				Analytics.instance.login();
				break;
			case 13:
				startTransition(translate("Connection Failed"), false);
				break;
			case 14:
				pushTransition();
				break;
			}
		} else if(src instanceof Button) {
			// Handle button clicks.			
			switch(((Button) src).getId()) {
			case 1:
				close();
				break;
			case 2: {
				Renderer.playClick();
  
				// Build and send a message for the current result.
				final BoardScreen board = BoardScreen.instance;
				// Read straight from the board, so the post reflects the progress at the moment of
				// the tap.
				final int[] achievedFlags = board.groupMasks;
				final short[] values = board.entryStarts;
				int n = board.entryNames.length; // groups of achievements
				// found counts the set bits across the first n group masks. maxScore is the last
				// entry of entryStarts.
				int found = 0, maxScore = values[values.length-1];

				for(; i < n; i++) {
					found += Integer.bitCount(achievedFlags[i]);
				}
				
				final String actor = "me";
				String actorText = ((TipList) Resource.get(121)).pickTip();
				final TipList results = (TipList) Resource.get(125);
				// Pick the result text matching the share of achievements found.
				final int tipIdx = (results.tips.length - 1) * found / maxScore;
				// $1 becomes the found count and $2 the total.
				final String where = Color.replace(Color.replace(results.tips[tipIdx], "$1", String.valueOf(found)),
						"$2", String.valueOf(maxScore));
				
				// The post's fields are set before the push, so the screen shows this result when
				// it opens.
				final SharePostScreen sa = (SharePostScreen) BaseForm.getScreen(126);
				sa.actor = actor;
				sa.messageText = actorText;
				sa.captionText = where;

				TotemoGame.instance.pushScreen(sa);
				break;
			}
				
			case 3:
				Renderer.playClick();
				TotemoGame.instance.pushScreen(FriendsScreen.instance);
				break;
				
			case 4:
				Renderer.playClick();
				TotemoGame.instance.pushScreen(LeaderboardScreen.instance);
				break;
				
			case 6:
				// Signing out also leaves the menu.
				Analytics.instance.logout();
				close();
				break;
			}
		}
	}
}
