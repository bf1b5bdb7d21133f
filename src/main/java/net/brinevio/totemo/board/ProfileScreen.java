package net.brinevio.totemo.board;

import mojo.Fonts;
import mojo.Game;
import mojo.Platform;

public final class ProfileScreen extends BaseForm {
  // Singleton.
  public static ProfileScreen instance = new ProfileScreen();

  // Submitted name.
  private String pendingUsername;
  
  private NameInput usernameField;

  private NameInput locationField;

  private Screen content;
  
  private String pendingPromocode;

  @Override
  protected final void build() {
    content = createScreen(0);
  }

  @Override
  public final void onShow() {
    super.onShow();
    showScreen(content);
    // Add event listener.
    Analytics.instance.addListener(this);
    // Start operation.
    updateStatus();
  }
  
  @Override
  public final void onHide() {
    Analytics.instance.removeListener(this);
    super.onHide();
  }

  /**
   * Each call takes one step, in order: sign in, send the pending username, redeem the pending
   * promocode, or fill the fields. A pending value is cleared once sent, and the completion event
   * calls this again for the next step.
   */
  private void updateStatus() {
    Analytics analytics = Analytics.instance;
    if (!analytics.isSignedIn()) {
      // The network is checked only when sign-in is still needed.
      if (!Platform.isNetworkConnected()) {
        // Connection error.
        showStatus(localize("Connection Failed"), false);
        return;
      }
      // Sign in first.
      showStatus(localize("Connecting..."), true);
      analytics.signIn();
      return;
    }
    if (pendingUsername != null) {
      // Request update.
      showStatus(localize("Updating Profile..."), true);
      analytics.updateProfile(pendingUsername);
      pendingUsername = null;
      return;
    }
    if (pendingPromocode != null) {
      // Request redemption.
      showStatus(localize("Redeeming..."), true);
      analytics.redeemPromo(pendingPromocode);
      pendingPromocode = null;
      return;
    }
    // Update fields.
    usernameField.setName(analytics.getUsername());
    locationField.setName(analytics.getLocation());
  }
  
  @Override
  public final void onEvent(int type, Object source, Object param) {
    // Handle dismissal of Error label.
    if (source == dismissTarget) {
      // Once an error message is dismissed, the dialogs close only if sign-in never succeeded.
      clearStatus();
      Analytics analytics = Analytics.instance;
      if (!analytics.isSignedIn()) {
        // Exit all dialogs.
        dismiss();
      }
      return;
    }

    if (source == Analytics.instance) {
      // Handle name update events.
      switch (type) {
        case 1: {
          showStatus(localize("Connection Failed"), false);
          break;
        }
        case 2: {
          clearStatus();
          updateStatus();
          break;
        }
        case 9: {
          showStatus(localize("Cannot Redeem Promocode"), false);
          break;
        }
        case 10: {
          showStatus(localize("Promocode Accepted") + "\n" + param, false);
          break;
        }
        case 11: {
          NameInput input = usernameField;
          Analytics analytics = Analytics.instance;
          // The name was rejected, so the field reverts to the current username.
          input.setName(analytics.getUsername());
          showStatus(localize("This username is not available"), false);
          break;
        }
        case 12: {
          NameInput input = usernameField;
          input.setName(Analytics.instance.getUsername());
          clearStatus();
          break;
        }
      }
      return;
    }

    // Handle text input changes.
    if (source instanceof ScreenBase) {
      int id = ((ScreenBase)source).getIndex();
      switch (id) {
        case F_USERNAME: {
          // Change username.
          if (type == 1) {
            NameInput input = usernameField;
            input.setHint(Platform.toStringSafe(param));
            return;
          }
          String oldName = Analytics.instance.getUsername();
          // An unchanged name sends nothing.
          if (!Platform.equalsSafe(oldName, param)) {
            // Store pending change.
            pendingUsername = (String)param;
            // While another screen is current, the change waits for the next onShow, which calls
            // updateStatus.
            if (Game.current.getScreen() == this) {
              updateStatus();
            }
          }
          break;
        }
        case F_PID: {
          // Redeem promocode.
          if (type == 1) {
            NameInput input = null;
            input.setHint("");
            return;
          }          
          // The code is sent at once if this screen is current, otherwise on the next onShow.
          pendingPromocode = (String)param;
          if (Game.current.getScreen() == this) {
            updateStatus();
          }
          break;
        }
      }
      return;
    }
    
    // Handle UI button clicks.
    if (source instanceof Button) {
      Button button = (Button)source;
      switch (button.getId() & 0xFF) {
        case BTN_BACK: {
          onBack();
          break;
        }
      }
      return;
    }
  }

  // Button identifiers.
  private static final int BTN_BACK = 1;
  
  // Form identifiers.
  private static final int F_USERNAME = 1;
  private static final int F_LOCATION = 2;
  private static final int F_PID = 3;
  
  @Override
  protected final void addContent(Group parent) {
    Button button;
    // Back button.
    button = createButton(parent);
    button.setId(BTN_BACK);
    button.setListener(this);
  }

  @Override
  protected final void attach(Screen parent, Group table) {
    layoutGroup(table, 20, scale(5), 100);
    
    // Create input elements.
    NameInput input;
    
    input = new NameInput();
    usernameField = input;
    input.setFieldId(F_USERNAME);
    input.setMultiline(true);
    input.setLabel("Username");
    // Placeholder until updateStatus fills in the signed-in values.
    input.setName("-");
    input.resetTimer(20);
    input.setListener(this);

    input = new NameInput();
    locationField = input;
    input.setFieldId(F_LOCATION);
    input.setMultiline(false);
    input.setLabel("Location");
    input.setName("-");
    input.resetTimer(20);
    input.setListener(this);
    
    // Form list.
    ListGroup content = new ListGroup();
    content.add(new Spacing(8, 2));
    table.add((Button) content);
    
    // Form title.
    MenuStyle style;
    style = new MenuStyle();
    style.top = 3;
    style.left = 1;
    style.bottom = 8;
    addText(content, "PROFILE", Fonts.get(2), 0xFFFFFFFF, style);

    // Divider.
    Divider divider;

    input = usernameField;
    input.attach(this, content);
    
    divider = new Divider();
    divider.setColor(0x80808080);
    content.add(divider);
    
    input = locationField;
    input.attach(this, content);   
  }
}
