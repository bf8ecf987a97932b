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

    public final void handleCommand(int command) {
        this.panelReply(command);
    }

    public final void update(int command) {
        this.showPage();
    }

    /** Yes to question 644..647. */
    public final void showMail(int code) {
        int base = this.baseCommand;
        this.baseCommand = code;
        this.resendConfirmed(true);
        this.baseCommand = base;
    }

    public final void reload() {
        this.resendConfirmed(true);
    }

    public final void open() {
        this.request();
    }

    public final void onMailKey(int key) {
        this.panelKey(key);
    }

    public final void handleKey(int key) {
        this.panelKey(key);
    }

    public final void paint(Graphics g) {
        this.paintPanel(g);
    }
}
