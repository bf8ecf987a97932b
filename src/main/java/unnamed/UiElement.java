package unnamed;

/** Root of the layout element chain: the element type code read from a layout file. */
public class UiElement {
    public int type;
}
