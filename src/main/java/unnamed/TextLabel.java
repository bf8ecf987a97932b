package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text widget of a layout (kind 1): lines of text (also read as texts and values, the same array),
 * an optional icon id per line and a colour code per line. The caption is its first line.
 */
public class TextLabel extends TextItem {
    private final String[] shared = lines;
    public String[] texts = lines;
    public String[] values = lines;
    public byte[] codes = new byte[4];
    public byte[] icons = {-1, -1, -1, -1};
    public String text;
    public String label;
    public boolean visible = true;
    public int font;

    protected void onLoad() {
        lines[0] = caption;
        caption = "";
    }

    /** The line array a caller last replaced, if any; else the shared one. */
    private String[] current() {
        if (lines != shared && lines != null) return lines;
        if (texts != shared && texts != null) return texts;
        if (values != shared && values != null) return values;
        return shared;
    }

    public void paint(Graphics g) {
        if (!visible) return;
        int ty = topY() + 1;
        int tx = x + marginX;
        int lh = lineHeight();
        if (focusable && focused) {
            g.setColor(SELECT_COLOR);
            g.fillRect(x, topY(), width, height);
        }
        if (label != null) {
            text(g, label, tx, ty, TEXT_COLOR);
            ty += lh;
        }
        if (text != null) {
            text(g, text, tx, ty, TEXT_COLOR);
            ty += lh;
        }
        String[] l = current();
        for (int i = 0; l != null && i < l.length; i++) {
            if (l[i] == null) continue;
            int lx = tx;
            if (icons != null && i < icons.length && icons[i] >= 0) {
                g.setColor(FRAME_COLOR);
                g.drawRect(lx, ty, 10, 10);
                lx += 13;
            }
            int c = codes != null && i < codes.length && codes[i] != 0 ? colorOf(codes[i]) : TEXT_COLOR;
            // A line wider than the label goes on in rows below; one that fits is drawn as it is.
            String[] rows = font().stringWidth(l[i]) > x + width - lx ? wrap(l[i], x + width - lx) : new String[] {l[i]};
            for (int r = 0; r < rows.length; r++) {
                text(g, rows[r], lx, ty, c);
                ty += lh;
            }
        }
    }

    /** Colour for a line colour code: 1 yellow, 2 green, 3 red, 4 blue, 5 grey. */
    public static int colorOf(int code) {
        switch (code) {
            case 1: return 16776960;
            case 2: return 65280;
            case 3: return 16711680;
            case 4: return 6737151;
            case 5: return 8421504;
            default: return TEXT_COLOR;
        }
    }
}
