package net.brinevio.totemo.board;

import mojo.Platform;

/**
 * Leaderboard screen that submits the score and shows the retrieved rows.
 */
public final class ScoreSubmitScreen extends ScoreTableForm {
  // Singleton.
  public static ScoreSubmitScreen instance = new ScoreSubmitScreen();

  // Username before the profile screen was opened.
  private String previousUsername;

  /**
   * Without a network connection no listener is registered and the flow stops at the failure
   * message. With one, a return from the profile screen only renames the own row; otherwise the
   * sign-in, fetch or submit flow starts.
   */
  @Override
  public final void onShow() {
    super.onShow();
    // Check network connection.
    if (!Platform.isNetworkConnected()) {
      startTransition(translate("Connection Failed"), false);
    } else {
      // Listen for server events.
      Analytics.instance.addListener(this);
      if (previousUsername != null) {
        // Check current username.
        Analytics analytics = Analytics.instance;
        String name = analytics.getUsername();
        // previousUsername holds the username taken before the profile screen opened, so a rename made
        // there shows in the own row without a new request.
        if (!Platform.equalsSafe(name, previousUsername)) {
          ScoreRow[] rows = layoutConfig.rows;
          for (int i = 0; i < rows.length; i++) {
            ScoreRow row = rows[i];
            if (row.isOwnRow) {
              // Update local record.
              row.text = name;
              // Refresh row.
              showRows(rows);
            }
          }
        }
        // Cleared so the next show runs updateStatus again.
        previousUsername = null;
      } else {
        updateStatus();
      }
    }
  }

  @Override
  public final void onHide() {
    // Stops analytics events reaching this screen while it is hidden.
    Analytics.instance.removeListener(this);
    super.onHide();
  }

  /**
   * Each call takes one step: sign in first, then fetch scores when feature 4 is off or the
   * category cannot submit, otherwise submit.
   */
  private void updateStatus() {
    Analytics analytics = Analytics.instance;
    if (!analytics.isSignedIn()) {
      // Sign in first.
      startTransition(translate("Connecting..."), true);
      analytics.signIn();
    } else if (!TotemoGame.hasFlag(4) || !Analytics.hasScore(category)) {
      // Fetch scores.
      startTransition(translate("Retrieving Data..."), true);
      analytics.fetchScores(category, variant, rowLimit);
    } else {
      // Submit score.
      startTransition(translate("Sending Score..."), true);
      analytics.submitScore(category);
    }
  }

  @Override
  public final void onEvent(int type, Object source, Object extra) {
    if (handleEvent(type, source, extra)) {
      return;
    }
    if (source == Analytics.instance) {
      // Handle events from analytics engine.
      switch (type) {
        // These events end the flow with a failure message.
        case 1:
        case 3:
        case 5: {
          startTransition(translate("Connection Failed"), false);
          break;
        }
        // Rerun updateStatus so the flow continues from the current sign-in state.
        case 2:
        case 4: {
          updateStatus();
          break;
        }
        case 6: {
          pushTransition();
          // extra carries the rows to display.
          showRows((ScoreRow[])extra);
          break;
        }
      }
      return;
    }
    // Handle events from UI.
    if (source instanceof Button) {
      Button button = (Button)source;
      switch (button.getId()) {
        case BTN_BACK: {
          close();
          break;
        }
        case BTN_PROFILE: {
          rebuild();
          // Read before the profile screen opens so onShow can detect a rename on return.
          previousUsername = Analytics.instance.getUsername();
          ProfileScreen screen = ProfileScreen.instance;
          TotemoGame.instance.pushScreen(screen);
          break;
        }
      }
      return;
    }
  }

  @Override
  protected final void setCategory(int category) {
    // An unchanged category does nothing; a new one rebuilds and restarts the fetch or submit.
    if (this.category != category) {
      this.category = category;
      rebuild();
      updateStatus();
      Platform.runReferenceCleanup();
    }
  }

  @Override
  protected final void setVariant(int variant) {
    if (this.variant != variant) {
      this.variant = variant;
      rebuild();
      updateStatus();
      Platform.runReferenceCleanup();
    }
  }

  // --------------------------------------------------------------------------
  // Group attaching
  // --------------------------------------------------------------------------

  // Button identifiers.
  private static final int BTN_BACK = 1;
  private static final int BTN_PROFILE = 2;

  @Override
  protected final void addFooterButtons(Group parent) {
    Button button;
    // Back button.
    button = addMenuButton(parent);
    button.setId(BTN_BACK);
    button.setListener(this);

    // Edit profile button.
    button = addAltButton(parent, translate("Profile"), null, -1);
    button.setId(BTN_PROFILE);
    button.setListener(this);
  }
}
