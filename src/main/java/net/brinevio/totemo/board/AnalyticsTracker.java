package net.brinevio.totemo.board;

import mojo.Base;
import mojo.CharSet;
import mojo.Game;
import mojo.Numbers;
import mojo.Platform;

/**
 * Minimal Google Analytics client for page tracking.
 * Only one request is sent at a time; pages tracked while a request is
 * pending are skipped.
 */
public final class AnalyticsTracker extends Base {
  // Singleton.
  public static AnalyticsTracker instance;
  /**
   * Each construction replaces the singleton. An empty domain name is stored as null, so no utmhn
   * field is sent.
   */
  public AnalyticsTracker(String accountId, String domainName) {
    instance = this;
    this.accountId = accountId;
    this.domainName = nullIfEmpty(domainName);
  }

  /**
   * Only "" maps to null; every other value, including null, is returned as is.
   */
  private static String nullIfEmpty(String value) {
    if (value != null && value.length() == 0) {
      return null;
    }
    return value;
  }

  // Analytics account id.
  private String accountId;

  // Domain name.
  private String domainName;
  
  // Visitor identifier.
  private int visitorHash;
  
  // Visits count.
  private int sessionCount;
  
  // First visit timestamp.
  private long firstVisit;
  
  // Previous visit timestamp.
  private long previousVisit;
  
  // Current visit timestamp.
  private long currentVisit;
  
  // Campaign start timestamp.
  private long campaignTime;
  
  // Session count at the campaign start.
  private int campaignSessions;
  
  // Number of campaigns.
  private int campaignCount;
  
  // Current campaign source.
  private String campaignSource;

  // Checksum generator.
  private static Checksum checksum;
  
  // True if state must be saved.
  private boolean dirty;
  
  // Writes state if a page has been tracked.
  public final boolean save(SaveBuffer output) {
    // Writes nothing until trackPage marks the state dirty. The field order must match load.
    // currentVisit goes into the slot load reads as previousVisit, so this session becomes
    // the previous visit on the next load.
    boolean result = false;
    if (dirty) {
      output.writeByte(0); // version.
      output.writeInt(visitorHash);
      output.writeInt(sessionCount);
      output.writeLong(firstVisit);
      output.writeLong(currentVisit);
      output.writeLong(campaignTime);
      output.writeInt(campaignSessions);
      output.writeInt(campaignCount);
      output.writeString(campaignSource);
      result = true;
    }
    return result;
  }
  
  // Loads saved state.
  public final void load(SaveBuffer input) {
    // Null input means there is no saved state, so only visitorHash is set. It is the device id
    // checksum with the sign bit cleared, so it is never negative.
    if (input == null) {
      // Initialize default values.
      visitorHash = checksumOf(Platform.getUdid()) & 0x7fffffff;
      return;
    }
    try {
      input.readVersion();
      visitorHash = input.readInt();
      sessionCount = input.readInt();
      firstVisit = input.readLong();
      previousVisit = input.readLong();
      campaignTime = input.readLong();
      campaignSessions = input.readInt();
      campaignCount = input.readInt();
      campaignSource = nullIfEmpty(input.readString());
    } catch (Exception e) {
      // Read failed, replace with default values.
      try {
        // Any read error puts every field back to its default, so a partial read never leaves
        // mixed old and new values.
        reset();
      } catch (Exception f) {
        reset();
      }
    }
  }
  
  private void reset() {
    visitorHash = checksumOf(Platform.getUdid()) & 0x7fffffff;
    sessionCount = 0;
    firstVisit = 0;
    previousVisit = 0;
    campaignTime = 0;
    campaignSessions = 0;
    campaignCount = 0;
    campaignSource = null;
  }
  
  // Campaign string built from the install referrer.
  private String pageQuery;
  
  // Starts new session.
  public static void startSession(String keyword) {
    // Build page query.
    String referrer = Platform.getInstallReferrer();
    // A missing or empty referrer becomes "direct". A referrer without '=' is used as it is. One
    // with '=' contributes only its utm_source value, falling back to "direct".
    if (referrer == null || referrer.length() <= 0) {
      referrer = "direct";
    } else {
      if (referrer.indexOf('=') != -1) {
        referrer = Color.extractParam(referrer, "utm_source");
        if (referrer == null || referrer.length() <= 0) {
          referrer = "direct";
        }
      }
    }
    String source = Game.assetsPath;
    String medium = Game.locale;
    // Debug builds always report the keyword "unpaid".
    if (Game.debugMode) {
      keyword = "unpaid";
    }
    final String content = "hd";
    AnalyticsTracker tracker = instance;
    CharSet query = new CharSet();
    query.append("utmcsr=").append(source);
    query.append("|utmccn=").append(referrer);
    query.append("|utmcmd=").append(medium);
    // Example query: utmcsr=<assetsPath>|utmccn=direct|utmcmd=<locale>|utmctr=unpaid|utmcct=hd.
    if (keyword != null) {
      query.append("|utmctr=").append(keyword);
    }
    if (content != null) {
      query.append("|utmcct=").append(content);
    }
    
    // Update page query.
    tracker.pageQuery = query.toString();
    
    // Check timestamps.
    if (tracker.currentVisit != 0) {
      // Times are kept in seconds. Skipped before the first session, because no visit has been
      // recorded yet.
      long time = Platform.getTimeMillis() / 1000;
      tracker.updateCampaign(time);
    }

    // Next session.
    tracker = instance;
    tracker.sessionCount++;
    long time = Platform.getTimeMillis() / 1000;
    // In the first session, the first and previous visits both take the current time.
    if (tracker.firstVisit == 0) {
      tracker.firstVisit = time;
      tracker.previousVisit = time;
    }
    tracker.currentVisit = time;
    tracker.updateCampaign(time);

    // Rebuild page request.
    if (tracker.pageRequest != null) {
      // The cached request prefix embeds cookie values, so it is rebuilt to carry the new
      // session and campaign.
      tracker.pageRequestLength = tracker.buildRequest(tracker.pageRequest);
    }
  }

  // Updates campaign information.
  private void updateCampaign(long time) {
    // A changed query starts a new campaign. It records the time, the current sessionCount, and
    // increments campaignCount.
    if (!Platform.equalsSafe(campaignSource, pageQuery)) {
      campaignTime = time;
      campaignSessions = sessionCount;
      campaignCount++;
      campaignSource = pageQuery;
    }
  }

  // Last tracked page.
  private String lastPage;
  
  // Request buffer.
  private CharSet pageRequest;
  
  // Length of the common request prefix.
  private int pageRequestLength;
  
  // Current page load pending.
  private boolean sending;
  
  /**
   * Tracks page view.
   */
  public final void trackPage(String page) {
    // The page is dropped silently if it is null, startSession has not run, a request is pending, it
    // repeats the last page, or there is no network. At most one request is in flight.
    if (page == null) {
      return;
    }
    if (currentVisit == 0) {
      return;
    }
    if (sending) {
      return;
    }
    if (Platform.equalsSafe(lastPage, page)) {
      return;
    }
    if (!Platform.isNetworkConnected()) {
      return;
    }

    // Store last page.
    lastPage = page;
    dirty = true;
    
    // Build page request.
    CharSet buffer = pageRequest;
    // The prefix is built once and cached. Later calls cut the buffer back to pageRequestLength
    // and append only the per-page fields.
    if (buffer == null) {
      buffer = new CharSet(512);
      int length = buildRequest(buffer);
      buffer.setLength(length);
      pageRequest = buffer;
      pageRequestLength = length;
    } else {
      buffer.setLength(pageRequestLength);
    }
    
    // Append other fields.
    int random = ((int)Platform.getTimeMillis() & 0x7fffffff);
    Numbers.append(buffer.append("&utmn="), random);
    buffer.append("&utmp=").append(Color.urlEncode(page));
    
    // Send request.
    String request = buffer.toString();
    
    // Build user agent.
    String host = userAgent;
    // The agent is built once: locale/basePath followed by the platform agent from its first
    // space. For example, "Agent/1 (Linux)" with locale "en" and basePath "b" becomes "en/b
    // (Linux)".
    if (host == null) {
      host = Platform.getUserAgent();
      int space = host.indexOf(' ');
      if (space != -1) {
        buffer = new CharSet();
        buffer.append(Game.locale).append("/").append(Game.basePath);
        buffer.append(host, space, host.length());
        host = buffer.toString();
      }
      userAgent = host;
    }
    
    // Set before the request starts and cleared only in onEvent.
    sending = true;
    HttpRequest message = HttpRequest.createGet(request, null, 0);
    message.setUserAgent(host);
    HttpExchange connection = Platform.createAdapter(message, new HttpResponse());
    connection.setListener(instance);
    connection.execute();
  }
  
  // User agent string.
  private String userAgent;
  
  /**
   * Clears buffer, writes the URL prefix shared by all page requests and returns its length. For
   * example, hash 42, visits 100, 100, 200 and 2 sessions give __utma=1.42.100.100.200.2; and
   * __utmz is added only when a campaign source exists.
   */
  private int buildRequest(CharSet buffer) {
    // Prepare cookie values.
    String source = campaignSource;
    
    CharSet cookies = new CharSet();
    cookies.append("__utma=");
    cookies.appendChar('1').appendChar('.');
    Numbers.append(cookies, (long)visitorHash);
    cookies.appendChar('.');
    Numbers.append(cookies, firstVisit);
    cookies.appendChar('.');
    Numbers.append(cookies, previousVisit);
    cookies.appendChar('.');
    Numbers.append(cookies, currentVisit);
    cookies.appendChar('.');
    Numbers.append(cookies, sessionCount);
    cookies.appendChar(';');
    if (source != null) {
      cookies.append("+__utmz=");
      cookies.appendChar('1').appendChar('.');
      Numbers.append(cookies, campaignTime);
      cookies.appendChar('.');
      Numbers.append(cookies, campaignSessions);
      cookies.appendChar('.');
      Numbers.append(cookies, campaignCount);
      cookies.appendChar('.');
      cookies.append(source).appendChar(';');
    }
    String cookieString = cookies.toString();
    int canvasWidth = Platform.getCanvasWidth();
    int canvasHeight = Platform.getCanvasHeight();
    
    buffer.clear();
    buffer.append("http://www.google-analytics.com/__utm.gif");
    buffer.append("?utmwv=4.8.1ma");
    buffer.append("&utmcs=UTF-8");
    // Screen size as WIDTHxHEIGHT, for example 480x320.
    CharSet size = buffer.append("&utmsr=");
    Numbers.append(size, canvasWidth);
    Numbers.append(size.appendChar('x'), canvasHeight);
    buffer.append("&utmul=").append(Game.getLocale());
    buffer.append("&utmac=").append(accountId);
    if (domainName != null) {
      buffer.append("&utmhn=").append(domainName);
    }
    buffer.append("&utmcc=").append(Color.urlEncode(cookieString));
    return buffer.length();
  }
  
  // Message complete.
  @Override
  public final void onEvent(int type, Object source, Object param) {
    // Any event counts as completion: the connection is closed and the next trackPage may send.
    HttpExchange connection = (HttpExchange)source;
    connection.close();
    sending = false;
  }

  // Calculates checksum of string using UTF-8 encoding.
  private static int checksumOf(String source) {
    // The checksum generator is created on first use and shared.
    if (checksum == null) {
      checksum = new Checksum();
    }
    byte[] data = Color.toUtf8Bytes(source);
    return checksum.compute(data, 0, data.length);
  }  
}
