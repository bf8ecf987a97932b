/*
 * Lists players with a name column and a value column, then lets the user check a player or
 * propose a bet. A 597 reply is read into three parallel arrays, and initList builds the list from
 * them. Key presses move the state field between the list (0), the check-or-bet menu (1), a detail
 * view (2) and the amount menu (3). A chosen amount is confirmed through message box 598 and sent
 * as a 617 request, and resetState drops the arrays between uses.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Màn hình danh sách người chơi
 */
public final class PlayerListPanel extends BaseScreen {
    public byte state = 0;
    public long elapsed = 0L;
    public long lastTick;
    /**
     * levels, names and scores are parallel arrays: index i in each belongs to the same player, in
     * the order the reply listed them.
     */
    private int[] levels;
    private String[] names;
    private int[] scores;

    /**
     * Copied from the list's current row when the options menu opens; both the check request and
     * submitBet use it.
     */
    public int selectedIndex = 0;

    public PlayerListPanel(GameSession session) {
        super(session);
    }

    // BaseScreen's steps: draw, read the 597 reply, open the list (mode 174), send the bet (dialog 598).
    public final void paint(Graphics graphics) { this.drawPanel(graphics); }
    public final void handleCommand(int code) { this.loadData(code); }
    public final void update(int code) { this.handleCode(code); }
    public final void open() { this.initList(); }
    public final void reload() { this.submitBet(); }


    public final void drawPanel(Graphics graphics) {
        switch (this.state) {
            case 2:
                this.cursor.paintDetails(graphics);
                return;
            default:
                Draw.drawTitle("Danh sa\u0301ch ba\u0301t c\u01b0\u01a1\u0300ng", graphics);

                if (this.dialog != null)
                    this.dialog.draw(graphics);

                // The overlay menu is painted only in the two menu states, and only once a confirm
                // menu exists.
                if ((this.state == 1 || this.state == 3) && this.confirm != null) {
                    this.confirm.paint(graphics);
                }
                return;
        }
    }

    public final void initList() {
        // Layout: danh sách người chơi
        loadResource("/data/ui/commList2.bin");

        // Column 0 shows each player's name and column 1 the matching scores entry; each column
        // gets half of the candidate's width.
        Candidate candidate = this.cursor.getCostItem(0);
        String[] headers = {(String)("T\u00ean ng\u01b0\u01a1\u0300i ch\u01a1i"), "C\u00e2\u0301p ng\u01b0\u01a1\u0300i ch\u01a1i"};
        candidate.setItems(headers);

        // This needs names and scores from a 597 reply with at least one player; after resetState
        // they are null.
        String[][] items2D = new String[this.names.length][candidate.columnCount()];
        int[][] colors = new int[this.names.length][candidate.columnCount()];

        // Tính chiều rộng cột
        short columnWidth = (short)(((Widget)candidate).width >> 1);
        candidate.setWidths(new short[]{columnWidth, columnWidth}, ((Widget)candidate).width);

        for (int i = 0; i < items2D.length; i++) {
            items2D[i][0] = this.names[i];
            items2D[i][1] = String.valueOf(this.scores[i]);
            // Every cell gets the same fixed color.
            int cellColor = 14327619;
            colors[i][0] = cellColor;
            colors[i][1] = cellColor;
        }

        candidate.fill(null, items2D, colors, null);

        this.dialog.setCandidate(((Widget)candidate).y);

        this.dialog.selectedIndex = 2;
    }

    public final void handleKey(int key) {
        switch (this.state) {
            case 0:
                // The list takes the key first so navigation keeps working. Then -7 closes the
                // panel, and -6 or -5 open the check/bet menu for the current row.
                this.dialog.handleKey(key);
                switch (key) {
                    case -7:
                        this.close();
                        break;

                    case -6:
                    case -5:
                        this.showOptions(new String[]{"Ki\u00ea\u0309m tra", "Ca\u0301 c\u01b0\u01a1\u0323c"});
                        this.state = 1;

                        this.selectedIndex = this.cursor.getCostItem(0).getIndex();
                        break;
                }
                break;

            case 1:
                this.confirm.handleKey(key);

                switch (this.confirm.getChoice()) {
                    case -2: // Hủy
                        this.state = 0;
                        break;

                    case 0: // Kiểm tra
                        // The request uses the stored name and level of the selected row, and the
                        // state stays 1.
                        this.session.sendInviteByName(this.names[this.selectedIndex], this.levels[this.selectedIndex]);
                        break;

                    case 1: // Cá cược
                        // Chọn mức cược
                        this.showOptions(new String[]{"10000", "30000", "50000", "Kha\u0301c"});
                        this.state = 3;
                        break;
                }
                break;

            case 2:
                this.cursor.handleKey(key);

                if (-7 == key || -6 == key || -5 == key) {
                    // Quay lại danh sách
                    this.state = 0;
                    this.initList();
                }
                break;

            case 3:
                this.confirm.handleKey(key);
                switch (this.confirm.getChoice()) {
                    case -2: // Hủy
                        this.state = 0;
                        break;

                    case 0:
                    case 1:
                    case 2:
                        // Đặt cược 10000, 30000, 50000
                        this.session.messageBox.show("Xa\u0301c nh\u00e2\u0323n ca\u0301 c\u01b0\u01a1\u0323c" + amountForLevel(this.confirm.level) + "Va\u0300ng?", 598, 0);
                        break;

                    case 3: // Khác
                        this.cursor.open(34, false, null, 0);
                        break;
                }
                break;
        }
    }

    /**
     * Maps the three preset options to their amounts; any other level, including the free-entry
     * option 3, yields 0.
     */
    private static int amountForLevel(int level) {
        if (level == 0) return 10000;
        if (level == 1) return 30000;
        if (level == 2) return 50000;
        return 0;
    }

    public final void submitBet() {
        // Example: level 2 sends 50000 * 100 = 5000000, well inside int range, together with the
        // row index and the player's x value.
        this.sendRequest(this.selectedIndex, amountForLevel(this.confirm.level) * 100, ((PlayerStats) this.session.player).x);
    }

    public final void handleCode(int code) {
        switch (code) {
            // Only code 597 sends query 174; every other code is ignored.
            case 597:
                this.sendQuery((short) 174);
        }
    }

    public final void loadData(int code) {
        switch (code) {
            case 597:
                // Dữ liệu người chơi
                int playerCount;
                // A zero or negative count leaves the arrays and status unchanged. Each record is
                // read in order: level int, name string, score int.
                if ((playerCount = this.reader.readInt()) > 0) {
                    this.setStatus(GameSession.MODE_WAIT);

                    this.levels = new int[playerCount];
                    this.names = new String[playerCount];
                    this.scores = new int[playerCount];

                    for (int i = 0; i < playerCount; i++) {
                        this.levels[i] = this.reader.readInt();
                        this.names[i] = this.reader.readString();
                        this.scores[i] = this.reader.readInt();
                    }
                }
        }
    }

    /**
     * Writes three ints into the freshly reset writer in fixed order and returns whatever the
     * connection reports for message 617.
     */
    public final boolean sendRequest(int playerIndex, int amount, int playerValue) {
        this.writer.reset();
        this.writer.writeInt(playerIndex);
        this.writer.writeInt(amount);
        this.writer.writeInt(playerValue);

        return this.connection.send(617, this.writer.toBytes());
    }
    
    
    /**
     * Clearing the player data means the list cannot show old rows again without a new 597 reply.
     */
    protected final void resetState() {
        super.resetState();
        this.levels = null;
        this.names = null;
        this.scores = null;
        this.selectedIndex = 0;
    }
}
