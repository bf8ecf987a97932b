package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The reward board after a battle (GameSession.boardRenderer): fifteen slots, five a row, from the
 * battle result (applyBoard). The player moves over them and picks one; the pick goes under
 * command 636 as [int slot][byte 0][boolean confirmed], and the server's question 636 is
 * confirmed with drawBoard(-3). Commands 636 to 639 otherwise carry panel blocks (BaseScreen),
 * shown in menu mode 175.
 */
public final class WorldState extends BaseScreen {
    /** Set while a board is to be drawn. */
    public static boolean renderFlag;
    private ItemEntry[] board;
    private CharacterStats owner;
    private int slot;

    public WorldState(GameSession session) {
        super(session);
        this.baseCommand = 636;
        this.baseMode = 175;
    }

    public final void applyBoard(CharacterStats owner, ItemEntry[] items) {
        this.owner = owner;
        this.board = items;
        this.slot = 0;
        renderFlag = true;
    }

    /** Board keys: arrows move over the slots, fire picks, back leaves the board. */
    public final void onKey(int key) {
        if (this.board == null) {
            this.panelKey(key);
            return;
        }
        int n = this.board.length;
        switch (key) {
            case -3:
            case 52:
                this.slot = (this.slot + n - 1) % n;
                break;
            case -4:
            case 54:
                this.slot = (this.slot + 1) % n;
                break;
            case -1:
            case 50:
                this.slot = (this.slot + n - 5) % n;
                break;
            case -2:
            case 56:
                this.slot = (this.slot + 5) % n;
                break;
            case -5:
            case -6:
            case 53:
                this.sendChoice(this.slot, (byte) 0, false);
                break;
            case -7:
                this.clear();
                this.gameScreen.state = 0;
                break;
            default:
                break;
        }
    }

    /** -3 confirms the pick after the server's question; a slot number moves the cursor there. */
    public final void drawBoard(byte what) {
        if (what == -3) {
            this.resendConfirmed(true);
        } else if (this.board != null && what >= 0 && what < this.board.length) {
            this.slot = what;
        }
    }

    public final void clear() {
        renderFlag = false;
        this.board = null;
        this.owner = null;
        this.slot = 0;
    }

    public final void handleCommand(int command) {
        this.panelReply(command);
    }

    /** After a reply (GameScreen.processCommand 636, 639). */
    public final void refresh(int command) {
        this.showPage();
    }

    public final void update(int command) {
        this.refresh(command);
    }

    public final void reload() {
        this.drawBoard((byte) -3);
    }

    public final void open() {
        this.request();
    }

    public final void onBoardAction(int key) {
        this.onKey(key);
    }

    public final void handleKey(int key) {
        this.onKey(key);
    }

    public final void paint(Graphics g) {
        if (!renderFlag || this.board == null) {
            this.paintPanel(g);
            return;
        }
        this.render(g);
    }

    /** The board (the canvas's state 6 after a battle). */
    public final void render(Graphics g) {
        if (this.board == null) {
            return;
        }
        String name = this.owner == null ? "" : ((PlayerStats) this.owner).name;
        Draw.drawTitle(name, g);
        int w = 44, h = 44, x0 = 10, y0 = 60;
        for (int i = 0; i < this.board.length; i++) {
            int x = x0 + (i % 5) * (w + 1), y = y0 + (i / 5) * (h + 1);
            Draw.fillPanel(x, y, w, h, i == this.slot ? 4934475 : 2048595, g);
            if (this.board[i] != null) {
                Draw.drawText(this.board[i].name, x + w / 2, y + h / 2 - 6, 17, -1, 16777215, g);
            }
        }
        if (this.board[this.slot] != null) {
            Draw.drawText(this.board[this.slot].name, 120, y0 + 3 * (h + 1) + 8, 17, -1, 14327619, g);
        }
    }
}
