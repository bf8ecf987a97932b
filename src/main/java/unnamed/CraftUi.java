package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The mental-method panel (GameSession.craftUi), opened in menu mode 128 after reply 405 with
 * load: count rows [str text] (the count is read by the session), then [byte m][m x str option].
 * Choices go under command 406 ([int row][byte option][boolean confirmed]); replies 406 to 408
 * are panel blocks (BaseScreen).
 */
public final class CraftUi extends BaseScreen {
    public CraftUi(GameScreen screen, GameSession session) {
        super(session);
        this.baseCommand = 406;
        this.baseMode = 128;
    }

    public final void load(PacketBuffer in, byte count, byte page) {
        this.page = (byte) (page - 1);
        this.title = "T\u00e2m pha\u0301p";
        this.rows = new String[count];
        for (int i = 0; i < count; i++) {
            this.rows[i] = in.readString();
        }
        this.options = new String[in.readByte()];
        for (int i = 0; i < this.options.length; i++) {
            this.options[i] = in.readString();
        }
        this.row = 0;
        this.visible = true;
    }

    public final void handleCommand406(PacketBuffer in) {
        this.handleCommand(406);
    }

    public final void handleCommand407(PacketBuffer in) {
        this.handleCommand(407);
    }

    public final void handleCommand408(PacketBuffer in) {
        this.handleCommand(408);
    }

    public final void handleCommand(int command) {
        this.setStatus((byte) 0);
        byte kind = this.readPanel(this.reader, command);
        if (kind == 3) {
            this.close();
        }
    }
}
