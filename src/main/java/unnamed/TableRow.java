package unnamed;

import javax.microedition.lcdui.Image;

/** A table cell filled through set(...). */
public class TableRow extends Cell2 {
    public TableRow(Candidate owner) {
        super(owner);
    }

    public void set(Image image, int[] colors, String[] lines, String detail, int selectColor, int altColor, String[] notes, boolean alignRight) {
        setContent(image, colors, lines, detail, selectColor, altColor, notes, alignRight);
    }
}
