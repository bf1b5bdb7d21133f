package net.brinevio.totemo.board;

/**
 * High scores row.
 */
public final class ScoreRow {
  /** Player id, the name when none is known. */
  public String id;
  
  /** Player name. */
  public String text;
  
  /** Value shown beside the name. */
  public int value;
  
  /** Player rank, zero based. */
  public int rank;
  
  /** Score shown at the end of the row. */
  public int points;
  
  /** True if this is own player's row. */
  public boolean isOwnRow;
}
