/*
 * Base form that shows scores in one table with tabs and sorts. initScreen fixes the starting
 * category, variant and row limit, fills a LayoutConfig with labels, fonts and colours, and hands
 * it to a RowListBuilder that reports tab and sort clicks to this form. A subclass passes its
 * events to handleEvent, which turns builder events into setCategory or setVariant, and it calls
 * showRows when rows arrive. Both paths rebuild the table inside the root group that addButtons
 * stored.
 */
package net.brinevio.totemo.board;

import mojo.FontTable;

/**
 * Base class for screens that show a table of scores.
 */
public class ScoreTableForm extends BaseForm {
  // Screen shown by this form.
  private Screen page;
  
  // Selected high scores category.
  protected int category;
  
  // Selected high score variant.
  protected int variant;
  
  // Row limit.
  protected int rowLimit;

  // Layout configuration.
  protected LayoutConfig layoutConfig;

  // Category tabs: ids and their text keys (category 0 is the survival score).
  protected int[] tabIds = { 0 };
  /**
   * initScreen reads these arrays, so subclasses must set them before it runs; ids and codes pair
   * up by index.
   */
  protected String[] tabCodes = { "Survival" };

  // Variant sorts: ids and their text keys (0 all time, 1 today).
  protected int[] sortIds = { 0, 1 };
  protected String[] sortCodes = { "All Time", "Today" };

  // Variant selected when the form is built.
  protected int defaultVariant = 0;
  
  // Root group.
  private Group root;
  
  // Row list builder.
  private RowListBuilder builder;
  
  /**
   * Category resets to 0 and the variant to its default. rowLimit keeps an earlier value, or
   * becomes 10 when unset.
   */
  @Override
  protected final void initScreen() {
    // Set initial values.
    category = 0;
    variant = defaultVariant;
    
    // A subclass that set rowLimit to 25 keeps 25; 0 becomes 10.
    int rows = rowLimit;
    if (rows == 0) {
      rows = 10;
    }
    rowLimit = rows;
    
    // Row list layout.
    LayoutConfig config = new LayoutConfig();
    layoutConfig = config;
    config.tabIds = tabIds;
    config.tabLabels = labelsFor(tabCodes);
    config.sortIds = sortIds;
    config.sortLabels = labelsFor(sortCodes);
    config.font = FontTable.get(6);
    config.boldFont = FontTable.get(6);
    config.pointsColor = 0xFFAFABA2;
    config.ownRowColor = 0xFF00FF00;
    config.rowColor = 0xFFFFFFFF;
    config.selectedColor = 0xFFFFFFFF;
    config.normalColor = 0xFFBBBBBB;
    config.showRank = true;

    // Smaller header font when there is nothing to switch between.
    boolean noTabs = tabCodes.length <= 1 && sortCodes.length <= 1;
    if (noTabs) {
      config.boldFont = FontTable.get(3);
    }

    // Create row list builder.
    final RowListBuilder builder = new RowListBuilder();
    this.builder = builder;
    builder.setConfig(config);
    // Builder events reach onEvent, which subclasses route through handleEvent.
    builder.setListener(this);
    
    page = createScreen(0);
    setScreen(page);
  }
  
  // Ignores events by default.
  @Override
  public void onEvent(int type, Object source, Object extra) {
  }
  
  /**
   * Returns true when the event came from the row builder or the dismiss target, so subclasses
   * stop handling it. Builder events carry the new id as an Integer in extra.
   */
  protected final boolean handleEvent(int type, Object source, Object extra) {
    // Handle button events.
    RowListBuilder builder = this.builder;
    if (source == builder) {
      Integer value;
      // Both types need an Integer in extra; builder events of other types are still consumed but
      // change nothing.
      switch (type) {
        case RowListBuilder.EVENT_SET_CATEGORY: {
          value = (Integer)extra;
          setCategory(value.intValue());
          break;
        }
        case RowListBuilder.EVENT_SET_VARIANT: {
          value = (Integer)extra;
          setVariant(value.intValue());
          break;
        }
      }
      return true;
    }
    // A tap on the transition screen closes the form.
    if (source == transitionScreen) {
      close();
      return true;
    }
    return false;
  }
  
  /**
   * The config takes the rows plus the current tab and sort, then root is rebuilt between open and
   * close. addButtons must have set root first.
   */
  protected final void showRows(ScoreRow[] rows) {
    LayoutConfig config = layoutConfig;
    config.rows = rows;
    config.selectedTab = category;
    config.selectedSort = variant;
    root.open();
    builder.buildRows(root);
    root.close();
  }

  /**
   * The base version only rebuilds; overrides also refresh data.
   */
  protected void setCategory(int category) {
    // Choosing the current category again does nothing, so a repeated tap causes no rebuild.
    if (this.category != category) {
      this.category = category;
      rebuild();
    }
  }

  protected void setVariant(int variant) {
    if (this.variant != variant) {
      this.variant = variant;
      rebuild();
    }
  }

  /** Lays the rows out again with the current tab and sort; before any rows, an empty list. */
  protected final void rebuild() {
    ScoreRow[] rows = layoutConfig.rows;
    showRows(rows == null ? new ScoreRow[0] : rows);
  }

  /** The text of each key. */
  private static String[] labelsFor(String[] codes) {
    String[] labels = new String[codes.length];
    for (int i = 0; i < codes.length; i++) {
      labels[i] = translate(codes[i]);
    }
    return labels;
  }

  // --------------------------------------------------------------------------
  // Model attaching
  // --------------------------------------------------------------------------

  @Override
  protected final void addButtons(Screen parent, Group root) {
    addBox(root, 8, scaledWidth(5), 120);
    // showRows relies on this root.
    this.root = root;
  }
}
