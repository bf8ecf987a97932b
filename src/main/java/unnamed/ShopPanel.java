package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The shop list widget of the store layout: the session's shop items (GameSession.cards) ten to
 * a page, the selected one marked, with its detail text (details, kept per slot) at the bottom.
 */
public class ShopPanel extends Widget {
    public String[] details = new String[0];
    private byte selected;

    private static ShopItem[] items() {
        return DataCache.session == null ? null : DataCache.session.cards;
    }

    public final byte getSelectedIndex() {
        return this.selected;
    }

    public final ShopItem getSelectedItem() {
        ShopItem[] list = items();
        return list == null || this.selected >= list.length ? null : list[this.selected];
    }

    /** Up and down move through the items; left and right turn the page of ten. */
    public boolean keyEvent(int key) {
        ShopItem[] list = items();
        int n = list == null ? 0 : list.length;
        if (n == 0) {
            return false;
        }
        int s = this.selected;
        switch (key) {
            case -1:
                s = s > 0 ? s - 1 : n - 1;
                break;
            case -2:
                s = s < n - 1 ? s + 1 : 0;
                break;
            case -3:
                s = s >= 10 ? s - 10 : s;
                break;
            case -4:
                s = s + 10 < n ? s + 10 : s;
                break;
            default:
                return false;
        }
        this.selected = (byte) s;
        if (this.details.length < n) {
            String[] d = new String[n];
            System.arraycopy(this.details, 0, d, 0, this.details.length);
            this.details = d;
        }
        return true;
    }

    public void paint(Graphics g) {
        ShopItem[] list = items();
        if (list == null) {
            return;
        }
        int h = lineHeight() + 2;
        int first = this.selected / 10 * 10;
        int top = this.topY();
        for (int i = first; i < list.length && i < first + 10; i++) {
            int ry = top + (i - first) * h;
            if (i == this.selected) {
                g.setColor(SELECT_COLOR);
                g.fillRect(this.x, ry, this.width, h);
            }
            if (list[i] != null) {
                text(g, list[i].getName(), this.x + 2, ry + 1, TEXT_COLOR);
                String price = String.valueOf(list[i].price);
                text(g, price, this.x + this.width - 2 - font().stringWidth(price), ry + 1, TEXT_COLOR);
            }
        }
        if (this.selected < this.details.length && this.details[this.selected] != null) {
            String[] lines = wrap(this.details[this.selected], this.width - 4);
            int ry = top + 10 * h + 4;
            for (int i = 0; i < lines.length && ry + h <= top + this.height; i++, ry += h) {
                text(g, lines[i], this.x + 2, ry, 14327619);
            }
        }
    }
}
