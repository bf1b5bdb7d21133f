/*
 * Profile form where the player edits a username and redeems a promocode, with the location shown
 * beside them. Showing the screen registers it with Analytics and calls updateStatus, which takes
 * one step per call: sign in, send a pending rename, send a pending promocode, or copy the account
 * values into the fields. Analytics replies through onEvent, where a success event calls
 * updateStatus again to take the next step. Field edits store pending values and resume the chain
 * only while this screen is current.
 */
package net.brinevio.totemo.board;

import mojo.FontTable;
import mojo.Game;
import mojo.Platform;

public final class ProfileScreen extends BaseForm {
  // Singleton.
  public static ProfileScreen instance = new ProfileScreen();

  // Submitted name.
  private String pendingUsername;
  
  private NameInput usernameField;

  private NameInput locationField;

  private NameInput promoField;

  private Screen content;
  
  private String pendingPromocode;

  @Override
  protected final void initScreen() {
    // Built once here; onShow sets this same screen every time it is shown.
    content = createScreen(0);
  }

  @Override
  public final void onShow() {
    super.onShow();
    setScreen(content);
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
   * Each call issues at most one request and returns, so the steps run one per server reply.
   * Sign-in comes first, then a pending username, then a pending promocode; the fields are
   * refreshed only when none of these is left.
   */
  private void updateStatus() {
    Analytics analytics = Analytics.instance;
    if (!analytics.isSignedIn()) {
      if (!Platform.isNetworkConnected()) {
        // Connection error.
        startTransition(translate("Connection Failed"), false);
        return;
      }
      // Sign in first.
      startTransition(translate("Connecting..."), true);
      analytics.signIn();
      return;
    }
    if (pendingUsername != null) {
      // Request update.
      startTransition(translate("Updating Profile..."), true);
      analytics.updateProfile(pendingUsername);
      // Cleared once sent, so the updateStatus triggered by the reply moves on instead of sending
      // the same request again.
      pendingUsername = null;
      return;
    }
    if (pendingPromocode != null) {
      // Request redemption.
      startTransition(translate("Redeeming..."), true);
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
    if (source == transitionScreen) {
      pushTransition();
      Analytics analytics = Analytics.instance;
      // A message dismissed while still signed out leaves no step to retry, so the screen closes.
      if (!analytics.isSignedIn()) {
        // Exit all dialogs.
        close();
      }
      return;
    }

    if (source == Analytics.instance) {
      // Handle name update events.
      switch (type) {
        case 1: {
          startTransition(translate("Connection Failed"), false);
          break;
        }
        // Removes the busy message and runs the next step of updateStatus.
        case 2: {
          pushTransition();
          updateStatus();
          break;
        }
        case 9: {
          startTransition(translate("Cannot Redeem Promocode"), false);
          break;
        }
        case 10: {
          startTransition(translate("Promocode Accepted") + "\n" + param, false);
          break;
        }
        // The field is reset to the name Analytics still holds, which discards the rejected entry.
        case 11: {
          NameInput input = usernameField;
          Analytics analytics = Analytics.instance;
          input.setName(analytics.getUsername());
          startTransition(translate("This username is not available"), false);
          break;
        }
        case 12: {
          NameInput input = usernameField;
          input.setName(Analytics.instance.getUsername());
          pushTransition();
          break;
        }
      }
      return;
    }

    // Handle text input changes.
    if (source instanceof FormField) {
      int id = ((FormField)source).getIndex();
      switch (id) {
        // Type 1 only sets the field hint from param; other types carry the entered name.
        case F_USERNAME: {
          // Change username.
          if (type == 1) {
            NameInput input = usernameField;
            input.setHint(Platform.toStringSafe(param));
            return;
          }
          String oldName = Analytics.instance.getUsername();
          // Only a name that differs from the current one is stored. If another screen is on top,
          // the request waits for the updateStatus call in onShow.
          if (!Platform.equalsSafe(oldName, param)) {
            // Store pending change.
            pendingUsername = (String)param;
            if (Game.current.getScreen() == this) {
              updateStatus();
            }
          }
          break;
        }
        case F_PID: {
          // Redeem promocode.
          if (type == 1) {
            NameInput input = promoField;
            input.setHint("");
            return;
          }          
          // Unlike the username, the entered promocode is stored without comparing it to anything.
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
      // Only the low byte of the button id is compared.
      switch (button.getId() & 0xFF) {
        case BTN_BACK: {
          close();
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
  protected final void addFooterButtons(Group parent) {
    Button button;
    // Back button.
    button = addMenuButton(parent);
    button.setId(BTN_BACK);
    button.setListener(this);
  }

  @Override
  protected final void addButtons(Screen parent, Group table) {
    // The three inputs are kept in fields so that updateStatus and onEvent can refresh them later.
    // The enter calls below fix their on-screen order: username, location, promocode.
    addBox(table, 20, scaledWidth(5), 100);
    
    // Create input elements.
    NameInput input;
    
    input = new NameInput();
    usernameField = input;
    input.setIndex(F_USERNAME);
    input.setActive(true);
    input.setTitle("Username");
    // The dash shows until updateStatus copies the account name in; the promocode field starts
    // empty instead.
    input.setName("-");
    input.resetTimer(20);
    input.setListener(this);

    input = new NameInput();
    locationField = input;
    input.setIndex(F_LOCATION);
    input.setActive(false);
    input.setTitle("Location");
    input.setName("-");
    input.resetTimer(20);
    input.setListener(this);

    input = new NameInput();
    promoField = input;
    input.setIndex(F_PID);
    input.setActive(true);
    input.setTitle("Promocode");
    input.setName("");
    input.resetTimer(20);
    input.setListener(this);
    
    // Form list.
    ListGroup content = new ListGroup();
    content.add(new BoxLayout(8, 2));
    table.add(content);
    
    // Form title.
    MenuStyle style;
    style = new MenuStyle();
    style.marginTop = 3;
    style.marginLeft = 1;
    style.marginBottom = 8;
    addText(content, "PROFILE", FontTable.get(2), 0xFFFFFFFF, style);

    // Divider.
    Divider divider;

    input = usernameField;
    input.enter(this, content);
    
    divider = new Divider();
    divider.setColor(0x80808080);
    content.add(divider);
    
    input = locationField;
    input.enter(this, content);

    divider = new Divider();
    divider.setColor(0x80808080);
    content.add(divider);

    input = promoField;
    input.enter(this, content);
  }
}
