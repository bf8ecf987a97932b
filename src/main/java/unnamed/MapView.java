package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The session panel of commands 610 and 611 (GameSession.friendList), drawn over the scene in menu
 * mode 173 (block format: BaseScreen) and, while the session's dirty2 flag is set, as a small box
 * in the play screen.
 */
public final class MapView extends BaseScreen {
    public MapView(GameSession session) {
        super(session);
        this.baseCommand = 610;
        this.baseMode = 173;
    }

    public final void onListAction(int key) {
        this.panelKey(key);
    }

    /** The title and the first rows in a box whose top left corner is (x, y). */
    public final void paint(Graphics g, int x, int y) {
        if (this.rows == null) {
            return;
        }
        int h = Config.rowHeight + 2;
        int n = this.rows.length < 4 ? this.rows.length : 4;
        Draw.fillPanel(x, y, 236 - x, h * (n + 1) + 4, 2048595, g);
        Draw.drawText(this.title == null ? "" : this.title, x + 3, y + 2, 20, -1, 16777215, g);
        for (int i = 0; i < n; i++) {
            Draw.drawText(this.rows[i], x + 3, y + 2 + h * (i + 1), 20, -1, 14327619, g);
        }
    }

    /** Forgets the page (back to the character list). */
    public final void clear() {
        this.rows = null;
        this.options = null;
        this.title = null;
        this.row = 0;
        this.visible = false;
    }
}
