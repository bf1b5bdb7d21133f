/*
 * Turns a LayoutConfig into leaderboard widgets: an optional row of tab cells, an optional row of
 * sort cells, a header style, then one line per ScoreRow followed by a divider. setConfig must run
 * before buildRows, and the row styles it creates on its first call are shared by every later
 * build. Tab and sort cells report clicks back to this builder. Its onEvent unpacks the cell id
 * and fires it on as a category or variant event.
 */
package net.brinevio.totemo.board;

import mojo.Component;
import mojo.Typeface2;

/**
 * Builds the list of high scores rows.
 */
final class RowListBuilder extends Component {
  RowListBuilder() {
  }
  
  // Row list layout.
  private LayoutConfig config;
  
  /**
   * Styles are made only while baseStyle is null, so the rank column width comes from the first
   * config's font. Later configs change the data but not these styles.
   */
  public final void setConfig(LayoutConfig config) {
    this.config = config;
    if (baseStyle == null) {
      // Styles are created once and shared by all rows.
      MenuStyle style = new MenuStyle();
      baseStyle = style;
      style.marginTop = 5;
      style.marginLeft = 5;
      style.marginRight = 10;
      style.marginBottom = 10;

      // The rank label is at least as wide as four digits in this font.
      int minText = this.config.font.measure("0000");

      rowStart = new BoxLayout(0, 1);

      style = new MenuStyle();
      rankStyle = style;
      style.marginTop = 5;
      style.marginLeft = 5;
      style.setWidth(100, 1);

      style = new MenuStyle();
      labelStyle = style;
      style.setWidth(minText, 0);
      style.marginLeft = 2;

      style = new MenuStyle();
      nameStyle = style;
      style.marginLeft = 1;
      style.setWidth(1, 2);

      style = new MenuStyle();
      pointsStyle = style;
      style.marginLeft = 2;

      rowEnd = new BoxLayout(12, 1);
    }
  }
  
  /** Triggered when tab changes. */
  static final int EVENT_SET_CATEGORY = 1;

  /** Triggered when variant changes. */
  static final int EVENT_SET_VARIANT = 2;

  /**
   * These equal EVENT_SET_CATEGORY and EVENT_SET_VARIANT, so the low byte of a cell id is already
   * the event type that onEvent fires.
   */
  private static final int UM_TAB = 1;
  private static final int UM_SORT = 2;
  
  @Override
  public final void onEvent(int type, Object source, Object extra) {
    Button button = (Button)source;
    // A cell id packs the kind in the low byte and the tab or sort id above it. Tab 3 gives 1 | 3
    // << 8 = 769; here 769 & 0xFF = 1 and 769 >> 8 = 3, so event 1 is fired carrying 3.
    int id = button.getId();
    fireEvent(id & 0xFF, new Integer(id >> 8));
  }
  
  // Styles.
  private MenuStyle baseStyle;
  private BoxLayout rowStart;
  private MenuStyle rankStyle;
  private MenuStyle labelStyle;
  private MenuStyle nameStyle;
  private MenuStyle pointsStyle;
  private BoxLayout rowEnd;
  
  /** Builds row list in the specified group. */
  protected final void buildRows(Group parent) {
    LayoutConfig config = this.config;
    
    parent.add(new BoxLayout(4, 2));
    
    Typeface2 font = config.boldFont;

    // Create tabs and header.
    Group page = new Group();
    page.add(new StackLayout());
    BoxLayout middleEdge = new BoxLayout(20, 1);

    Group group;
    int value;
    Text text;
    int anchor;

    // Create tabs row.
    value = config.selectedTab;
    anchor = config.selectedSort;
    int selectedColor = config.selectedColor;
    int normalColor = config.normalColor;
    int count;
    {
      // A tab row appears for one or more tabs, but a sort row only for two or more. tabLabels and
      // sortLabels must be at least as long as their id arrays.
      count = config.tabIds == null ? 0 : config.tabIds.length;
      if (count > 0) {
        group = new Group();
        for (int i = 0; i < count; i++) {
          int id = config.tabIds[i];
          text = addCell(group, UM_TAB, id, config.tabLabels[i], font, value == id ? selectedColor : normalColor, MenuStyle.CELL);
        }
        // The same middleEdge layout instance is added to both rows.
        group.add(middleEdge);
        group.add(MenuStyle.cell(1, 5));
        page.add(group);
      }
    }

    // Create sort row.
    {
      count = config.sortIds == null ? 0 : config.sortIds.length;
      if (count > 1) {
        group = new Group();
        for (int i = 0; i < count; i++) {
          int id = config.sortIds[i];
          text = addCell(group, UM_SORT, id, config.sortLabels[i], font, anchor == id ? selectedColor : normalColor, MenuStyle.CELL);
        }
        group.add(middleEdge);
        group.add(MenuStyle.cell(2, 5));
        page.add(group);
      }
    }

    // Add header row.
    MenuStyle style = new MenuStyle();
    style.marginTop = 5;
    style.marginLeft = 5;
    style.width = 0;
    // The header spans the list, tabs at its left and sorts at its right.
    style.alignX = 5;
    style.height = font.getHeight() + 28;
    page.add(style);
    parent.add(page);
    
    // Rows list.
    ListGroup list = new ListGroup();
    list.add(new BoxLayout(4, 2));
    parent.add(list);

    Divider divider;
    
    // Score body.
    int color;
    ScoreRow[] rows = config.rows;
    // rows is not checked for null, so config.rows must be set, though it may be empty.
    for (int i = 0; i < rows.length; i++) {
      ScoreRow row = rows[i];
      color = row.isOwnRow ? config.ownRowColor : config.rowColor;
      Typeface2 textFont = config.font;
      group = new Group();
      group.add(rowStart);
      group.add(rankStyle);
      // rank is zero based, so rank 0 prints as 1.
      text = addText(group, String.valueOf(row.rank + 1), textFont, color, labelStyle);
      Group nameGroup = new Group();
      nameGroup.add(rowEnd);
      nameGroup.add(nameStyle);
      text = addText(nameGroup, row.text, textFont, color, MenuStyle.TEXT);
      // The extra value appears only when showRank is set and the value is positive, and it is
      // drawn in pointsColor rather than the row color.
      if (config.showRank && row.value > 0) {
        text = addText(nameGroup, Analytics.formatNumber(null, row.value), textFont, config.pointsColor, MenuStyle.TEXT);
      }
      group.add(nameGroup);
      text = addText(group, String.valueOf(row.points), textFont, color, pointsStyle);
      list.add(group);

      divider = new Divider();
      divider.setColor(0x80808080);
      list.add(divider);
    }
  }

  private static Text addText(Group parent, String text, Typeface2 textFont, int color, MenuStyle style) {
    Text result = new Text();
    result.setStyle(style);
    result.setText(text, textFont);
    result.setColor(color);
    parent.add(result);
    return result;
  }

  private Text addCell(Group parent, int kind, int value, String text, Typeface2 textFont, int color, MenuStyle style) {
    Text result = addText(parent, text, textFont, color, style);
    result.setSize(48);
    // Shift binds tighter than or, so this is kind | (value << 8).
    result.setId(kind | value << 8);
    result.setClickable(true);
    result.setListener(this);
    return result;
  }
}
