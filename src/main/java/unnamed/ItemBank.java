package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The session panel of commands 453, 456, 457, 459, 460 and 588 (GameSession.characterSheet),
 * shown in menu modes 136 to 140 (block format: BaseScreen; mode = 136 + page).
 */
public final class ItemBank extends BaseScreen {
    public ItemBank(GameSession session) {
        super(session);
        this.baseCommand = 453;
        this.baseMode = 136;
    }

    public final void onField(int key, short mode) {
        this.page = (byte) (mode - this.baseMode);
        this.panelKey(key);
    }

    public final void paint(Graphics g, short mode) {
        this.paintPanel(g);
    }
}
