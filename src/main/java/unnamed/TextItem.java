package unnamed;

/** Text lines of a label widget. */
public class TextItem extends Widget {
    public String[] lines = new String[4];
}
