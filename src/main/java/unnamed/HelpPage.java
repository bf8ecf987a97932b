package unnamed;

import javax.microedition.lcdui.Graphics;

/** Text page of a layout (kind 5): wrapped text scrolled line by line with up/down. */
public class HelpPage extends Widget {
    public String[] wrapped = new String[0];
    public int topLine;

    protected void onLoad() {
        setText(caption);
        caption = "";
    }

    public void setText(String s) {
        wrapped = wrap(s == null ? "" : s, Math.max(20, width - 8));
        topLine = 0;
    }

    public void setText(Object o) {
        setText(o == null ? null : o.toString());
    }

    public int visibleLines() {
        return Math.max(1, (height - 4) / lineHeight());
    }

    public boolean keyEvent(int key) {
        if ((key == -1 || key == 50) && topLine > 0) {
            topLine--;
            return true;
        }
        if ((key == -2 || key == 56) && topLine + visibleLines() < wrapped.length) {
            topLine++;
            return true;
        }
        return false;
    }

    public void paint(Graphics g) {
        int ty = topY();
        int lh = lineHeight();
        int n = visibleLines();
        if (focusable && focused) drawFrame(g);
        for (int i = 0; i < n && topLine + i < wrapped.length; i++) {
            text(g, wrapped[topLine + i], x + 4, ty + 2 + i * lh, TEXT_COLOR);
        }
        if (wrapped.length > n) {
            g.setColor(FRAME_COLOR);
            int bh = Math.max(4, height * n / wrapped.length);
            g.fillRect(x + width - 3, ty + (height - bh) * topLine / Math.max(1, wrapped.length - n), 2, bh);
        }
    }
}
