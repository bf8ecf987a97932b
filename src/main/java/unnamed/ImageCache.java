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

    public final void handleCommand(int command) {
        this.panelReply(command);
    }

    /** After the reply (GameScreen.processCommand): the page the server sent is shown. */
    public final void update(int command) {
        this.showPage();
    }

    public final void reload() {
        this.resendConfirmed(true);
    }

    public final void open() {
        this.request();
    }

    public final void onFriendAction(int key, short mode) {
        this.page = (byte) (mode - this.baseMode);
        this.panelKey(key);
    }

    public final void handleKey(int key) {
        this.panelKey(key);
    }

    public final void paint(Graphics g, short mode) {
        this.paintPanel(g);
    }

    public final void paint(Graphics g) {
        this.paintPanel(g);
    }
}
