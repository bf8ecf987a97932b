package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The session panel of commands 633 and 635 (GameSession.actorLayer), shown in menu mode 178
 * (block format: BaseScreen). busy is 1 while the server's question 633 waits for an answer;
 * state is 1 while the page is open.
 */
public final class ActorLayer extends BaseScreen {
    public int busy;
    public int state;

    public ActorLayer(GameSession session) {
        super(session);
        this.baseCommand = 633;
        this.baseMode = 178;
    }

    public final void handleCommand(int command) {
        this.setStatus((byte) 0);
        byte kind = this.readPanel(this.reader, command);
        if (kind == 0) {
            this.state = 1;
            this.showPage();
        } else if (kind == 2) {
            this.busy = 1;
        } else if (kind == 3) {
            this.reset();
        }
    }

    /** Yes to question 633: the last choice goes again, confirmed. */
    public final void clear() {
        this.busy = 0;
        this.resendConfirmed(true);
    }

    /** Forgets the page. */
    public final void reset() {
        this.rows = null;
        this.options = null;
        this.title = null;
        this.row = 0;
        this.state = 0;
        this.visible = false;
    }

    public final void reload() {
        this.clear();
    }

    public final void onActorAction(int key) {
        if (key == -7) {
            this.state = 0;
        }
        this.panelKey(key);
    }

    public final void handleKey(int key) {
        this.onActorAction(key);
    }
}
