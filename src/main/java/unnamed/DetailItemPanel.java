package unnamed;

import javax.microedition.lcdui.Graphics;

/** Item detail box of a layout (kind 4): icon frame, name and the item's main numbers. */
public class DetailItemPanel extends Widget {
    public Item3 item;
    public boolean editable;
    public boolean enabled = true;
    public Object listener;
    public Object owner;

    public void paint(Graphics g) {
        int ty = topY();
        drawFrame(g);
        g.setColor(FRAME_COLOR);
        g.drawRect(x + 2, ty + 2, 20, 20);
        if (item == null) return;
        Object screen = owner instanceof GameScreen ? owner : listener;
        if (screen instanceof GameScreen) ((GameScreen) screen).drawItemSlot(x + 3, ty + 3, g, item, false, false);
        int tx = x + 26;
        int lh = lineHeight();
        text(g, item.name, tx, ty + 2, enabled ? 16776960 : TEXT_COLOR);
        int yy = ty + 2 + lh;
        if (item.count > 1 || item.quantity > 1) {
            text(g, "x" + Math.max(item.count, item.quantity), tx, yy, TEXT_COLOR);
            yy += lh;
        }
        if (item.level > 0) {
            text(g, "Lv " + item.level, tx, yy, TEXT_COLOR);
        }
    }
}
