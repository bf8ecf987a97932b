package unnamed;

import javax.microedition.lcdui.Image;

/** A text table cell filled through setText(...). */
public class TextCell extends Cell2 {
    public TextCell(Candidate owner) {
        super(owner);
    }

    public void setText(Image image, int[] colors, String[] lines, String detail, int selectColor, int altColor, String[] notes, boolean alignRight) {
        setContent(image, colors, lines, detail, selectColor, altColor, notes, alignRight);
    }
}
