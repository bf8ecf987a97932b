package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/** A box of text lines shown under a screen's menu (help text of the selected entry), scrolled from the top on reset. */
public class ShopList {
    public Vector lines = new Vector();
    public int top;

    public void setText(String s) {
        lines.removeAllElements();
        String[] l = Widget.wrap(s, 220);
        for (int i = 0; i < l.length; i++) lines.addElement(l[i]);
        top = 0;
    }

    public void reset() {
        top = 0;
    }

    public void paint(Graphics g) {
        int lh = Config.lineHeight;
        int rows = Math.min(lines.size() - top, 4);
        if (rows <= 0) return;
        int y = 294 - rows * lh - 4;
        g.setColor(Draw.PANEL);
        g.fillRect(4, y, 232, rows * lh + 4);
        g.setColor(Draw.BORDER);
        g.drawRect(4, y, 231, rows * lh + 3);
        for (int i = 0; i < rows; i++) Widget.text(g, (String) lines.elementAt(top + i), 10, y + 2 + i * lh, 16777215);
    }
}
