package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The mail panel (GameSession.mailPanel): commands 644 to 647, shown in menu mode 179 (block
 * format: BaseScreen). Its questions carry their command as the dialog code; yes sends the last
 * choice again, confirmed, under that command.
 */
public final class StateMachine extends BaseScreen {
    public StateMachine(GameSession session) {
        super(session);
        this.baseCommand = 644;
        this.baseMode = 179;
    }

    /** Yes to question 644..647. */
    public final void showMail(int code) {
        int base = this.baseCommand;
        this.baseCommand = code;
        this.resendConfirmed(true);
        this.baseCommand = base;
    }

    public final void onMailKey(int key) {
        this.panelKey(key);
    }
}
