package unnamed;

import javax.microedition.lcdui.Graphics;

/** One-line text item of a layout (kind 6), centred in its width. */
public class HelpItem extends Widget {
    public String text;

    protected void onLoad() {
        text = caption;
        caption = "";
    }

    public void paint(Graphics g) {
        if (text == null) return;
        int w = font().stringWidth(text);
        if (focusable && focused) {
            g.setColor(SELECT_COLOR);
            g.fillRect(x + Math.max(0, (width - w) / 2) - 2, topY(), w + 4, height);
        }
        text(g, text, x + Math.max(0, (width - w) / 2), topY() + 1, TEXT_COLOR);
    }
}
