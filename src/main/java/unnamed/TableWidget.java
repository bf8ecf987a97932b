package unnamed;

/** Table part that hands itself to a dialog: handle is the widget a dialog adds. */
public class TableWidget extends Widget {
    public Widget handle = this;
}
