package net.brinevio.totemo.board;

import mojo.Platform;

public final class LeaderboardScreen extends ScoreTableForm {
	public static LeaderboardScreen instance = new LeaderboardScreen();
	
	@Override
	public final void onShow() {
		super.onShow();
		if(!Platform.isNetworkConnected()) {
			startTransition(translate("Connection Failed"), false);
		} else {
			// Register notifications and retrieve status information.
			Analytics.instance.addListener(this);
			// Each completed request re-enters refreshStatus, so this one call drives connect,
			// score upload and leaderboard fetch in turn.
			refreshStatus();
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
		Analytics a = Analytics.instance;
		if(!a.isSignedIn()) {
			startTransition(translate("Connecting..."), true);
			a.signIn();
		} else if(TotemoGame.hasFlag(4) && Analytics.hasScore(category)) {
			startTransition(translate("Sending Score..."), true);
			a.submitScore(category);
		} else {
			startTransition(translate("Retrieving Data..."), true);
			a.requestLeaderboard(category, variant);
		}
	}

	@Override
	public final void onEvent(int type, Object src, Object result) {
		// Shared messages.
		if(super.handleEvent(type, src, result)) return;
		
		// Handle Analytics notifications.
		if(src == Analytics.instance) {
			switch(type) {
			// Network errors.
			case 1:
			case 3:
			case 19:
				startTransition(translate("Connection Failed"), false);
				break;
				
			// Request complete.
			case 2:	
			case 4:
				refreshStatus();
				break;

			// Leader board information.
			case 20:
				pushTransition();
				showRows((ScoreRow[])result);
				break;
			}
		} else if(src instanceof Button) {
			// Handle button clicks.			
			int code = ((Button) src).getId();
			// Unlike the other screens, the whole command is compared, not just its low byte.
			switch(code) {
			case 1:
				close();
				break;
			}
		}
	}
	
	/** Reloads the leaderboard when the score id changes. */
	@Override
	protected final void setCategory(int p) {
		// Only a real change plays the click and starts a new request. Reselecting the current
		// score does nothing.
		if(this.category != p) {
			this.category = p;
			Renderer.playClick();
			refreshStatus();
		}
	}
	
	/** Reloads the leaderboard when the friends selection changes. */
	@Override
	protected final void setVariant(int p) {
		if(this.variant != p) {
			this.variant = p;
			Renderer.playClick();
			refreshStatus();
		}
	}
	
	@Override
	protected final void addFooterButtons(Group root) {
		Button back = addMenuButton(root);
		back.setId(1);
		back.setListener(this);
	}
}
