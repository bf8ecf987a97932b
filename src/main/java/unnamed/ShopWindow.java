package unnamed;

/**
 * The shop window's money line (window 7 of the canvas): the player's money as last shown.
 */
public class ShopWindow extends Widget {
    public long money;

    public void paint(javax.microedition.lcdui.Graphics g) {
        text(g, String.valueOf(this.money), this.x + this.marginX, this.topY() + this.marginY, TEXT_COLOR);
    }
}
