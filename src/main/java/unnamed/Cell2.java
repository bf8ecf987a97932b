package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** One cell of a table row: icon, text lines with colours, a detail text and a toggle mark. */
public class Cell2 extends Cell {
    public Candidate owner;
    public Image image;
    public int[] colors;
    public String[] lines;
    public String detail;
    public int selectColor = -1;
    public int altColor = -1;
    public String[] notes;
    public boolean alignRight;
    public boolean toggle;
    public boolean toggleOn;
    public boolean editable;

    public Cell2(Candidate owner) {
        this.owner = owner;
    }

    public void setContent(Image image, int[] colors, String[] lines, String detail, int selectColor, int altColor, String[] notes, boolean alignRight) {
        this.image = image;
        this.colors = colors;
        this.lines = lines;
        this.detail = detail;
        this.selectColor = selectColor;
        this.altColor = altColor;
        this.notes = notes;
        this.alignRight = alignRight;
    }

    public void setCell(Image image, int[] colors, String[] lines, String detail, int selectColor, int altColor, String[] notes, boolean alignRight) {
        setContent(image, colors, lines, detail, selectColor, altColor, notes, alignRight);
    }

    public void setup(Image image, int[] colors, String[] lines, String detail, int selectColor, int altColor, String[] notes, boolean alignRight) {
        setContent(image, colors, lines, detail, selectColor, altColor, notes, alignRight);
    }

    public void setToggle(boolean on, boolean editable) {
        toggle = true;
        toggleOn = on;
        this.editable = editable;
    }

    public String getText() {
        return lines != null && lines.length > 0 ? lines[0] : "";
    }

    /** Draws the cell in the column box x..x+w at row top y; selected uses selectColor. */
    public void paint(Graphics g, int x, int y, int w, boolean selected) {
        int tx = x + 2;
        if (image != null) {
            g.drawImage(image, tx, y + 1, Graphics.TOP | Graphics.LEFT);
            tx += image.getWidth() + 2;
        }
        if (toggle) {
            g.setColor(editable ? Widget.TEXT_COLOR : 8421504);
            g.drawRect(tx, y + 2, 8, 8);
            if (toggleOn) g.fillRect(tx + 2, y + 4, 5, 5);
            tx += 12;
        }
        int color = colors != null && colors.length > 0 ? colors[0] : Widget.TEXT_COLOR;
        if (selected && selectColor != -1) color = selectColor;
        if (lines == null) return;
        int lh = Widget.lineHeight();
        for (int i = 0; i < lines.length; i++) {
            String s = lines[i];
            if (s == null) continue;
            int c = colors != null && i < colors.length ? colors[i] : color;
            if (selected && selectColor != -1) c = selectColor;
            Draw.drawRich(g, s, alignRight ? x + w - 2 : tx, y + i * lh + 1, alignRight ? Graphics.RIGHT : 0, c);
        }
    }

    public int lineCount() {
        return lines == null || lines.length == 0 ? 1 : lines.length;
    }
}
