package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The session panel of commands 563 to 567 (GameSession.skillBook), shown in menu modes 164 to
 * 166 (block format: BaseScreen). Built without a session it is another player's record read
 * from a reply (the spouse in the profile, cmd 488): visible, type, level and a page.
 */
public final class CharacterInfo extends BaseScreen {
    public byte level;
    public byte type;

    public CharacterInfo() {
    }

    public CharacterInfo(GameSession session) {
        super(session);
        this.baseCommand = 563;
        this.baseMode = 164;
    }

    public final void setType(byte type) {
        this.type = type;
    }

    /** The record's page (kind 0 block). */
    public final void read(PacketBuffer in) {
        this.readPanel(in, 0);
    }

    /** The player said yes to question 563: the choice goes again, confirmed. */
    public final void refresh() {
        this.resendConfirmed(true);
    }

    public final void reload() {
        this.refresh();
    }

    public final void onSkillAction(int key, short mode) {
        this.page = (byte) (mode - this.baseMode);
        this.panelKey(key);
    }

    public final void paint(Graphics g, short mode) {
        this.paintPanel(g);
    }
}
