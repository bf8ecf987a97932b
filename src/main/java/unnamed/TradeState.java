package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The session panel of commands 612 and 613 (GameSession.bankData), shown in menu mode 172
 * (block format: BaseScreen).
 */
public final class TradeState extends BaseScreen {
    public TradeState(GameSession session) {
        super(session);
        this.baseCommand = 612;
        this.baseMode = 172;
    }

    public final void onBankAction(int key) {
        this.panelKey(key);
    }
}
