package unnamed;

/** List part of a table: the layout (widget index) it belongs to. */
public class ListComponent extends ScrollList {
    public int layoutId;
}
