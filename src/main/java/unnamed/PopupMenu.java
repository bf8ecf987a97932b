package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Scrollable text: the text wrapped to a width, drawn by line range. The scroll fields keep the
 * first line a screen shows; counts and heights are in lines.
 */
public class PopupMenu {
    public String text;
    public int color;
    public short width;
    public String[] lines;
    public int cursor;
    public int offset;
    public int scrollIndex;
    public int scrollOffset;
    public int scrollY;
    public int topIndex;

    public PopupMenu(String text, int color, short width) {
        this.text = text == null ? "" : text;
        this.color = color;
        this.width = width;
        lines = Widget.wrap(this.text, width);
    }

    public int getCount() {
        return lines.length;
    }

    public int size() { return lines.length; }
    public int maxScroll() { return lines.length; }
    public int getContentHeight() { return lines.length; }

    /** Draws lines first..last (inclusive, clamped) from (x, y); rgb -1 uses the text's colour. */
    public void draw(int x, int y, int first, int last, Graphics g, int rgb, boolean centered) {
        int lh = Config.font.getHeight() + 2;
        if (first < 0) first = 0;
        for (int i = first; i <= last && i < lines.length; i++) {
            Draw.drawRich(g, lines[i], centered ? x + width / 2 : x, y + (i - first) * lh, centered ? Graphics.HCENTER : 0, rgb == -1 ? color : rgb);
        }
    }

    public void drawRange(int x, int y, int first, int last, Graphics g, int rgb, boolean centered) {
        draw(x, y, first, last, g, rgb, centered);
    }
}
