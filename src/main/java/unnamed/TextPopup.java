package unnamed;

/** A popup text made from a server reply (same as PopupMenu). */
public class TextPopup extends PopupMenu {
    public TextPopup(String text, int color, short width) {
        super(text, color, width);
    }
}
