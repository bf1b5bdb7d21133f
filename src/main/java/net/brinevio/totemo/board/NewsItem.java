package net.brinevio.totemo.board;

import mojo.Image;

/**
 * A received news item.
 */
public final class NewsItem {
  // Link opened when the entry is clicked.
  public String link;

  // Entry content.
  public String details;

  // Time stamp, ms.
  public long timestamp;

  /** Player name. */
  public String playerName;
  
  /** Avatar address. */
  public String avatarUrl;
  
  /** True if the records should not be shown. */
  public boolean hidden;
  
  /** Avatar image. */
  public Image avatar;
}
