package unnamed;

/** Scrolling list part of a table: panel is the widget a layout adds to show it. */
public class ScrollList extends TableWidget {
    public Widget panel = this;
}
