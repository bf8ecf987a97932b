package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The session panel of commands 607 and 608 (GameSession.guildData), shown in menu mode 170
 * (block format: BaseScreen). A question 608 that comes while the page is closed is a request
 * from another player, answered allow or deny.
 */
public final class TextFormatter extends BaseScreen {
    private boolean request;

    public TextFormatter(GameSession session) {
        super(session);
        this.baseCommand = 607;
        this.baseMode = 170;
    }

    public final void handleCommand(int command) {
        this.request = !this.visible;
        this.panelReply(command);
    }

    /** True while the open question is another player's request (allow / deny). */
    public final boolean isActive() {
        return this.request;
    }

    /** The answer to question 608. */
    public final void setAccepted(boolean accepted) {
        if (this.request) {
            this.request = false;
            this.sendChoice(-1, (byte) (accepted ? 1 : 0), true);
        } else {
            this.resendConfirmed(accepted);
        }
    }

    public final void reload() {
        this.setAccepted(true);
    }

    public final void onGuildAction(int key) {
        this.panelKey(key);
    }
}
