package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Numeric field of a layout (kind 2): a caption and an amount (money, price, cost, fund...).
 * The amount shown is the first of cost, price, amount, value, value2, fund that is set;
 * status or style 5 shows a dash instead of an amount.
 */
public class InfoPanel extends Widget {
    public long value;
    public long value2;
    public int price;
    public int cost;
    public long amount;
    public long fund;
    public long money;
    public int style;
    public int status;
    public int rows;
    public byte level;
    public boolean active = true;

    public long shown() {
        if (cost != 0) return cost;
        if (price != 0) return price;
        if (amount != 0) return amount;
        if (value != 0) return value;
        if (value2 != 0) return value2;
        if (money != 0) return money;
        return fund;
    }

    public void paint(Graphics g) {
        int ty = topY() + 1;
        int tx = x + marginX;
        if (caption != null && caption.length() > 0) {
            text(g, caption, tx, ty, TEXT_COLOR);
            tx += font().stringWidth(caption) + 4;
        }
        String s = status == 5 || style == 5 ? "-" : Long.toString(shown());
        if (level > 0) s = s + " (" + level + ")";
        text(g, s, tx, ty, active ? 16776960 : 8421504);
    }
}
