/*
 * Shows the news feed as a list of rows. refreshIfStale asks Analytics, at most once a day, for a
 * refresh or a sign-in, and Analytics answers through onEvent. Event 8 stores the received items
 * in entries and marks them ready. populateList then fetches missing avatars one at a time through
 * the shared TextureCache, resuming from nextIndex through run() after each texture event, and
 * builds the rows once no avatar is missing. Rows with a link carry their index in the button id,
 * which onEvent decodes to open the link.
 */
package net.brinevio.totemo.board;

import mojo.FontTable;
import mojo.Image;
import mojo.Platform;
import mojo.Typeface2;

/**
 * News list.
 */
public final class NewsScreen extends BaseForm {
  // Singleton.
  public static NewsScreen instance = new NewsScreen();

  private long lastRefresh;

  private TextureCache textures;
  
  private Screen screen;
  
  @Override
  protected final void initScreen() {
    TextureCache textures = TextureCache.getInstance();
    this.textures = textures;
    // The form becomes the cache's listener, so avatar results arrive in onEvent with textures as
    // the source.
    textures.setListener(this);
    screen = createScreen(0);
    setScreen(screen);
    
    // Create items.
    font = FontTable.get(4);
    // bodyStyle sits at the top left and linkStyle at the bottom left, following MenuStyle's
    // alignment codes.
    bodyStyle = MenuStyle.cell(1, 3);
    linkStyle = MenuStyle.cell(1, 4);
    
    BoxLayout spacing;
    MenuStyle style;

    spacing = new BoxLayout(10, 1);
    rowStart = spacing;

    style = new MenuStyle();
    nameStyle = style;
    style.marginTop = 5;
    style.marginLeft = 5;
    // Mode 1 is percent, so each row's frame takes the full width of its area.
    style.setWidth(100, 1);
    
    avatarStyle = MenuStyle.cell(1, 3);
    
    style = bodyStyle;
    // rankStyle is the same object as bodyStyle, not a copy, so a change to one changes both.
    rankStyle = style;
    
    style = MenuStyle.cell(1, 3);
    detailStyle = style;
    // Detail text keeps a margin of 8 on the right and at the bottom.
    style.marginRight = 8;
    style.marginBottom = 8;
  }

  /**
   * 0 until news arrive, STATE_DONE while avatars load, STATE_BUSY once the list is built.
   */
  private int state;

  /**
   * Refreshes the news when they are older than a day.
   */
  public final void refreshIfStale() {
    // Refreshes at most once per 24 hours (86400 seconds), counted from the later of the last
    // refresh and the last sync. The listener is removed first so it is never registered twice.
    Analytics analytics = Analytics.instance;
    long lastSignin = analytics.getLastSync();
    long time = Math.max(lastRefresh, lastSignin);
    long now = Platform.getTimeMillis();
    long age = (now - time) / 1000;
    final long REFRESH_SCORES_AGE = 24 * 60 * 60;
    // A refresh 25 hours ago gives an age of 90000, at least 86400, so the news are stale; 23
    // hours gives 82800 and nothing happens. Without a network nothing is stamped, so the next
    // call tries again.
    boolean stale = age >= REFRESH_SCORES_AGE;
    if (stale && Platform.isNetworkConnected()) {
      // Stamped before the request, so a failed attempt also waits a day.
      lastRefresh = now;
      analytics.removeListener(this);
      analytics.addListener(this);
      // A signed-in session refreshes at once; otherwise it signs in, and onEvent calls refresh
      // when Analytics fires event 2.
      if (analytics.isSignedIn()) {
        analytics.refresh();
      } else {
        analytics.signIn();
      }
    }
  }

  @Override
  public final void onShow() {
    super.onShow();
    // The list is already built, so showing again does not rebuild it.
    if (state == STATE_BUSY) {
      // No action necessary.
      return;
    }
    if (!Platform.isNetworkConnected()) {
      // Connection error.
      startTransition(translate("Connection Failed"), false);
      return;
    }

    // Let game retrieve the news.
    startTransition(translate("Retrieving Data..."), true);
    // Before news have arrived, populateList returns at once and the "Retrieving Data..."
    // transition stays up.
    populateList();
  }
  
  private int nextIndex;
  
  private static final int STATE_DONE = 2;
  private static final int STATE_BUSY = 3;
  
  /**
   * Runs only after news have arrived (STATE_DONE). Each call starts one missing avatar load and
   * returns. The texture event stores the image and schedules run(), which resumes here from
   * nextIndex. Once nothing is missing, the list is built once and the state becomes STATE_BUSY.
   */
  private void populateList() {
    if (state != STATE_DONE) {
      return;
    }
    // Load missing avatars one at a time before building the list.
    Image avatar;
    NewsItem[] entries = this.entries;
    NewsItem entry;
    int count = entries.length;
    // Starting at nextIndex skips entries already checked; entries without an avatarUrl never hold
    // up the list.
    for (int i = nextIndex; i < count; i++) {
      entry = entries[i];
      if (entry.avatarUrl != null && entry.avatar == null) {
        // nextIndex is set before load because an image already in the cache fires event 2 inside
        // load itself, and that handler writes to entries[nextIndex].
        nextIndex = i;
        textures.load(entry.avatarUrl);
        return;
      }
    }
    nextIndex = count;
    // The state changes before the list is built, so a later onShow or run() returns without
    // building it again.
    state = STATE_BUSY;
    pushTransition();
    Analytics.instance.clear();
    
    // Execute layout pass.
    Group list = group;
    // open and close bracket the rebuild: the old rows are removed and the new ones added in
    // between.
    list.open();
    list.removeAll();
    NewsItem[] array = entries;

    ListGroup content = new ListGroup();
    content.add(new BoxLayout(16, 2));
    list.add(content);
    NewsItem record;
    Frame frame;
    Group layout;
    Group details;
    Divider divider;
    
    long now = Platform.getTimeMillis();
    for (int i = 0; i < array.length; i++) {
      record = array[i];
      
      frame = new Frame();
      frame.setLayout(rowStart);
      frame.setStyle(nameStyle);
      content.add(frame);
      // Entries whose avatar is still null, such as those without an avatarUrl, get no icon.
      avatar = record.avatar;
      if (avatar != null) {
        Icon field = new Icon();
        field.setImage(avatar);
        field.setStyle(avatarStyle);
        frame.add(field);
        // retain is called once for each Icon that shows the image.
        avatar.retain();
      }
      
      details = new Group();
      details.add(new BoxLayout(0, 2));
      details.add(MenuStyle.cell(5, 3));
      
      layout = new Group();
      layout.add(rankStyle);
      layout.add(new BoxLayout(8, 1));
      // The player name comes first on the row's top line, followed by the link icon when the
      // record has a link.
      addText(layout, record.playerName, font, 0xFFFF5200, linkStyle);
      if (record.link != null) {
        Icon field = new Icon();
        field.setImage(AssetLoader.getImage(18));
        field.setColor(0xFFFFD800);
        field.setStyle(bodyStyle);
        layout.add(field);
      }
      details.add(layout);
      
      // '|' in details marks a line break.
      addText(details, record.details.replace('|', '\n'), font, 0xFFFFFFFF, detailStyle);

      // Record age in seconds, for example 90000 ms gives 90.
      String timeText = Analytics.formatNumber(null, (int)((now - record.timestamp) / 1000));
      addText(details, timeText, font, 0xFFAFABA2, bodyStyle);
      frame.add(details);
      if (record.link != null) {
        // The row index goes in the upper bits and the button id in the low byte, so row 3 gives 3
        // << 8 | 2 = 770. Only rows with a link are clickable.
        frame.setId(i << 8 | BTN_LINK);
        frame.setListener(this);
      }

      // Dividers go only between rows, none after the last.
      if (i + 1 < array.length) {
        divider = new Divider();
        divider.setColor(0x80808080);
        content.add(divider);
      }
    }

    list.close();
  }

  @Override
  public final void onHide() {
    super.onHide();
  }
  
  // Received news.
  private NewsItem[] entries;
  
  @Override
  public final void onEvent(int type, Object source, Object param) {
    // Handle Exit button.
    if (source == transitionScreen) {
      close();
      return;
    }
    if (source == textures) {
      switch (type) {
        case 1: {
          // A failed avatar shows the failure message and queues no run(), so populateList stays
          // at that entry.
          startTransition(translate("Connection Failed"), false);
          break;
        }
        case 2: {
          // The image belongs to the entry populateList stopped at. run() then continues with the
          // next missing avatar.
          entries[nextIndex].avatar = textures.get((String)param);
          Platform.queueTask(this);
          break;
        }
      }
      return;
    }
    if (source == Analytics.instance) {
      // Handle events from analytics engine.
      Analytics analytics = Analytics.instance;
      switch (type) {
        // Events 1 and 7 only detach this form from Analytics.
        case 1:
        case 7: {
          analytics.removeListener(this);
          break;
        }
        case 2: {
          // Refresh the news.
          analytics.refresh();
          break;
        }
        case 8: {
          NewsItem[] array = (NewsItem[])param;
          long installTime = Platform.getInstallTime();
          if (installTime > 0) {
            long lastSignin = Analytics.instance.getLastSync();
            long date = installTime + 24 * 60 * 60 * 1000L;
            if (Platform.getTimeMillis() >= date) {
              int order = lastSignin < date ? -1 : lastSignin == date ? 0 : 1;
            }
          }
          // An empty list, or one whose first record is hidden, leaves entries unchanged and
          // clears the analytics data instead.
          if (array.length > 0 && !array[0].hidden) {
            entries = array;
            nextIndex = 0;
            state = STATE_DONE;
            // Listeners of this form get event 1 with the new items.
            fireEvent(1, array);
          } else {
            analytics.clear();
          }
          // The form is removed after every result, so it listens again only after the next
          // refreshIfStale call adds it.
          analytics.removeListener(this);
          break;
        }
      }
      return;
    }
    // Handle events from UI.
    if (source instanceof Button) {
      int id = ((Button)source).getId();
      // The low byte picks the button: 770 & 0xFF = 2 is BTN_LINK and 770 >> 8 = 3 is the row. The
      // back button's id 1 has no row bits.
      switch (id & 0xFF) {
        case BTN_BACK: {
          close();
          break;
        }
        case BTN_LINK: {
          // The index comes from the id's upper bits and is range-checked before use.
          int index = id >> 8;
          if (Color.isValidIndex(entries, index)) {
            String link = entries[index].link;
            Platform.openUrl(link);
          }
          break;
        }
      }
      return;
    }
  }

  @Override
  public final void run() {
    // onEvent queues this after each avatar, so loading goes on outside the texture event.
    populateList();
  }

  // Default font.
  private Typeface2 font;
  
  // Item styles.
  private BoxLayout rowStart;
  private MenuStyle nameStyle;
  private MenuStyle avatarStyle;
  private MenuStyle rankStyle;
  private MenuStyle detailStyle;
  private MenuStyle bodyStyle;
  private MenuStyle linkStyle;
  
  // Button identifiers.
  private static final int BTN_BACK = 1;
  private static final int BTN_LINK = 2;

  @Override
  protected final void addFooterButtons(Group parent) {
    Button button;
    // Back button.
    button = addMenuButton(parent);
    button.setId(BTN_BACK);
    button.setListener(this);
  }
  
  private Group group;
  
  @Override
  protected final void addButtons(Screen parent, Group table) {
    addBox(table, 20, 10, 100);
    // populateList builds its rows into this table.
    group = table;
  }
}
