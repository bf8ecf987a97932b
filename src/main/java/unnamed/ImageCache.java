package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The session panel of commands 550 to 561 (GameSession.friendPanel), shown in menu modes 160 to
 * 163, one per page the server sends (block format: BaseScreen).
 */
public final class ImageCache extends BaseScreen {
    public ImageCache(GameSession session) {
        super(session);
        this.baseCommand = 550;
        this.baseMode = 160;
    }

    public final void onFriendAction(int key, short mode) {
        this.page = (byte) (mode - this.baseMode);
        this.panelKey(key);
    }

    public final void paint(Graphics g, short mode) {
        this.paintPanel(g);
    }
}
