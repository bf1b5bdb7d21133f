package net.brinevio.totemo.board;

import mojo.Fonts;
import mojo.Platform;
import mojo.Resource;
import mojo.Typeface2;

public final class MainMenuScreen extends BaseForm {
	public static MainMenuScreen instance = new MainMenuScreen();
	
	@Override
	public final void onShow() {
		super.onShow();
		if(!Platform.isNetworkConnected()) {
			showStatus(localize("Connection Failed"), false);
		} else {
			// Register notifications and connect/log in if needed.
			final Analytics a = Analytics.instance;
			a.addListener(this);
			// Connecting comes first, and the connected event (2) then triggers login. If already
			// connected but logged out, login starts directly.
			if(!a.isConnected()) {
				showStatus(localize("Connecting..."), true);
				a.connect();

			} else if(!a.isLoggedIn()) {
				showStatus(localize("Connecting..."), true);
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
	protected final void buildContent(Screen sc, Group root) {
		Typeface2 font1 = Fonts.get(1);
		addMenuButton(root, this, 2, localize("Share"), font1, -1, 0);
		addMenuButton(root, this, 3, localize("Friends"), font1, -1, 0);
		addMenuButton(root, this, 4, localize("Leaderboard"), font1, -1, 0);
		addMenuButton(root, this, 6, localize("Sign out"), font1, -1, 0);
		
		addStatusArea(root);
	}
	
	@Override
	protected final void buildToolbar(Group root) {
		Button back = addBackButton(root);
		back.setCommand(1);
		back.setListener(this);
	}
	
	/** Handles network notifications and button clicks. */
	@Override
	public final void onEvent(int type, Object src, Object result) {
		int i = 0;
		if(src == statusBox) {
			dismissStatus();
		} else if(src == Analytics.instance) {
			switch(type) {
			case 1:
				showStatus(localize("Connection Failed"), false);
				break;
			case 2:
				Analytics.instance.login();
				break;
			case 13:
				showStatus(localize("Connection Failed"), false);
				break;
			case 14:
				hideStatus();
				break;
			}
		} else if(src instanceof Button) {
			// Handle button clicks.			
			switch(((Button) src).getCommand()) {
			case 1:
				close();
				break;
			case 2: {
				playClick();
  
				// Build and send a message for the current result.
				final BoardScreen board = BoardScreen.instance;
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
				String actorText = ((RandomTipScreen) Resource.get(121)).pickTip();
				final RandomTipScreen results = (RandomTipScreen) Resource.get(125);
				// Pick the result text matching the share of achievements found.
				final int tipIdx = (results.tips.length - 1) * found / maxScore;
				// $1 becomes the found count and $2 the total.
				final String where = Color.replace(Color.replace(results.tips[tipIdx], "$1", String.valueOf(found)),
						"$2", String.valueOf(maxScore));
				
				final SharePostScreen sa = (SharePostScreen) BaseForm.getScreen(126);
				sa.actor = actor;
				sa.messageText = actorText;
				sa.captionText = where;

				TotemoGame.instance.openScreen(sa);
				break;
			}
				
			case 3:
				playClick();
				TotemoGame.instance.openScreen(FriendsScreen.instance);
				break;
				
			case 4:
				playClick();
				TotemoGame.instance.openScreen(LeaderboardScreen.instance);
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
