/*
 * Holds the lines of a text resource, filled by read, and hands out one of them at random for each
 * pickTip call.
 */
package net.brinevio.totemo.board;

import mojo.DataReader;
import mojo.Resource;

/**
 * Random tips.
 */
public final class TipList extends Resource {
  /**
   * Null until read has run, so pickTip depends on read having been called first.
   */
  public String[] tips;

  @Override
  public final void read(DataReader input) {
    // One tip per line of the resource text.
    tips = splitLines(input.readText());
  }

  public final String pickTip() {
    int index = MathUtils.randomIndex(tips.length - 1);
    return tips[index];
  }
}
