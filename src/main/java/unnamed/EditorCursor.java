package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Base of the family (GuildScreen) and guild (GuildScreen2) screens: the session's reader, writer
 * and player, the guild's data, the member lists and menu state they keep, and the helpers both
 * use to wait for replies, ask the player, open a whisper and draw their info and text panels.
 */
public abstract class EditorCursor {
    public GameSession session;
    public PacketBuffer reader;
    public PacketBuffer outPacket;
    public GameScreen gameScreen;
    public GameScreen screen;
    public CharacterStats player;
    /** State of the screen's own state machine; the canvas sets it to open a view (4, 5). */
    public int state;
    public int index;
    public int selectedIndex;
    public int selectedMember;
    public ChoiceMenu subMenu;
    public ChoiceMenu choiceMenu;
    public int guildId;
    public String guildName;
    public byte guildLevel;
    public int memberCount;
    public String leaderName;
    public int guildCost;
    public int dailyCost;
    public long guildFunds;
    public long maintenanceCost;
    public String notice;
    public String guildNews;
    /** Text typed in the input form (InputForm 13 and 18). */
    public String inputText;
    public Vector memberRows;
    public Vector memberInfos;
    public String[][] optionRows;
    public String[] extraRows;
    public int optionIndex;
    public int subIndex;
    public String[][] detailRows;
    public String[] pages;
    public int rowIndex;
    public int pageIndex;
    /** Page of the member list and the number of pages (GuildScreen). */
    public int page;
    public byte rank;
    /** Page of the member list and the number of pages (GuildScreen2). */
    public int targetId;
    public byte listCount;
    public boolean waitingFlag;
    public boolean refreshPending;

    public EditorCursor(GameSession session) {
        this.session = session;
        this.reader = session.reader;
        this.outPacket = session.outPacket;
        this.gameScreen = this.screen = session.gameData;
        this.player = session.player;
    }

    /** Session mode: GameSession.stateReady while a request waits for its reply, 0 when done. */
    public final void setMode(byte mode) {
        this.session.setMode(mode);
    }

    public final void setWaitState(byte mode) {
        this.setMode(mode);
    }

    public final void setStatus(byte mode) {
        this.setMode(mode);
    }

    /** True while a request is still waiting for its reply. */
    public final boolean isBusy() {
        return this.session.dialog2 != 0;
    }

    public final void showMessage(String text) {
        this.session.messageBox.show(text);
    }

    /** A yes/no question; the answer comes back to CommandDispatcher under the code. */
    public final void showAlert(String text, int code) {
        this.session.messageBox.showDialog(text, code);
    }

    public final void confirm(String text, int code) {
        this.showAlert(text, code);
    }

    public final GuildMember findMember(int i) {
        return (GuildMember) this.memberRows.elementAt(i);
    }

    public final GuildMember getEntry(int i) {
        return (GuildMember) this.memberInfos.elementAt(i);
    }

    public final boolean isListEmpty() {
        return this.memberInfos == null || this.memberInfos.isEmpty();
    }

    /** Member record as the server writes it: int id, string name, byte level, byte class, byte position, int contribution, boolean online, int hours online this week, string spouse. */
    public final void fillMember(GuildMember member) {
        member.memberId = this.reader.readInt();
        member.name = this.reader.readString();
        member.level = this.reader.readByte();
        member.classIndex = this.reader.readByte();
        member.position = this.reader.readByte();
        member.contribution = this.reader.readInt();
        member.online = this.reader.readBoolean();
        member.onlineTime = this.reader.readInt();
        member.spouse = this.reader.readString();
    }

    public final void readEntry(GuildMember member) {
        this.fillMember(member);
    }

    /** Left and right keys turn the member list's page; true when the page changed. */
    public final boolean canHandleKey(int key) {
        int p = turnPage(key, this.page, this.rank);
        boolean changed = p != this.page;
        this.page = p;
        return changed;
    }

    public final boolean changePage(int key) {
        int p = turnPage(key, this.targetId, this.listCount);
        boolean changed = p != this.targetId;
        this.targetId = p;
        return changed;
    }

    private static int turnPage(int key, int page, int count) {
        if (key == -3 && page > 0) {
            return page - 1;
        }
        if (key == -4 && page < count - 1) {
            return page + 1;
        }
        return page;
    }

    public final void goToScreen(short screenId) {
        this.gameScreen.setScreen(screenId, true);
    }

    public final void changeScreen(short screenId) {
        this.goToScreen(screenId);
    }

    /** Invites a player by name into the family: request 376 [str name]; the answer comes back as 376 (readMemberEntry). */
    public final boolean addItem(String playerName) {
        this.setMode(GameSession.stateReady);
        this.outPacket.reset();
        this.outPacket.writeString(playerName);
        return this.session.connection2.send(376, this.outPacket.toBytes());
    }

    /** Invite typed in the input form (family form 20; the guild screen overrides it for form 12). */
    public boolean invitePlayer(String playerName) {
        return this.addItem(playerName);
    }

    /** Opens the private chat form addressed to the member (chat form 1, private channel 1). */
    public final void openMemberInfo(int i) {
        this.gameScreen.openDialog(1, false, this.findMember(i).name, 1);
    }

    public final void openWhisper(int i) {
        this.gameScreen.openDialog(1, false, this.getEntry(i).name, 1);
    }

    /** Builds the screen's member list layout; each screen overrides one of the two names. */
    protected void loadLayout() {
        this.showMemberList();
    }

    protected void showMemberList() {
        this.loadLayout();
    }

    /** The member list again (family screen, canvas mode 112). */
    public final void rebuild() {
        this.loadLayout();
    }

    /** The member list again (guild screen, canvas mode 75). */
    public final void reload() {
        this.showMemberList();
    }

    protected void clearState() {
        this.state = 0;
        this.selectedIndex = 0;
        this.selectedMember = 0;
        this.subMenu = null;
        this.choiceMenu = null;
        this.optionRows = null;
        this.extraRows = null;
        this.detailRows = null;
        this.pages = null;
        this.optionIndex = this.subIndex = this.rowIndex = this.pageIndex = 0;
        this.page = this.targetId = 0;
        this.memberRows = null;
        this.memberInfos = null;
        this.inputText = null;
        this.waitingFlag = this.refreshPending = false;
    }

    protected void clearGuildData() {
        this.clearState();
        this.guildId = 0;
        this.guildName = null;
        this.guildLevel = 0;
        this.memberCount = 0;
        this.leaderName = null;
        this.guildCost = this.dailyCost = 0;
        this.guildFunds = this.maintenanceCost = 0;
        this.notice = null;
        this.guildNews = null;
        this.rank = this.listCount = 0;
    }

    /** Leaving the screen: its menus go and the canvas forgets its layout. */
    protected void onExit() {
        if (this.gameScreen != null) {
            this.gameScreen.menu = null;
            this.gameScreen.optionMenu = null;
        }
        this.subMenu = null;
        this.choiceMenu = null;
    }

    public void dispose() {
        this.clearGuildData();
    }

    /** Called by the session at logout. */
    public final void close() {
        this.onExit();
        this.dispose();
    }

    /** Title bar, then the menu items with the selected one highlighted. */
    public final void drawChoices(Graphics g, String title, String[] items, byte selected) {
        Draw.drawTitle(title, g);
        int h = Config.rowHeight + 6;
        int y = 28 + 10;
        for (int i = 0; i < items.length; i++) {
            Draw.fillPanel(20, y, 200, h, i == selected ? 4934475 : 2048595, g);
            Draw.drawText(items[i], 120, y + 3, 17, -1, i == selected ? 16777215 : 14327619, g);
            y += h + 4;
        }
    }

    public final void paintMenuPanel(Graphics g, String title, String[] items, byte selected) {
        this.drawChoices(g, title, items, selected);
    }

    /** Titled box of label/value rows from the selected row on, with an icon column when icons are given. */
    private void drawRows(Graphics g, String title, int x, int y, int h, String[][] rows, int first, short[] icons) {
        Draw.fillPanel(x, y, 240, h, 2048595, g);
        Draw.drawText(title, x + 120, y + 2, 17, -1, 16777215, g);
        if (rows == null) {
            return;
        }
        int rh = Config.rowHeight + 2;
        int ry = y + rh + 4;
        for (int i = first < 0 ? 0 : first; i < rows.length && ry + rh <= y + h; i++) {
            int tx = x + 5;
            if (icons != null && i < icons.length && icons[i] >= 0) {
                Draw.drawText(String.valueOf(icons[i]), tx, ry, 20, -1, 7590856, g);
                tx += 20;
            }
            Draw.drawText(rows[i][0], tx, ry, 20, -1, 14327619, g);
            if (rows[i].length > 1 && rows[i][1] != null) {
                Draw.drawText(rows[i][1], x + 235, ry, 24, -1, 16777215, g);
            }
            ry += rh;
        }
    }

    public final void drawSection(Graphics g, String title, int x, int y, int h, short[] icons) {
        this.drawRows(g, title, x, y, h, this.optionRows, this.optionIndex, icons);
    }

    public final void paintTable(Graphics g, String title, int x, int y, int h, short[] icons) {
        this.drawRows(g, title, x, y, h, this.detailRows, this.rowIndex, icons);
    }

    /** Titled box with the guild's notice wrapped to the width. */
    public final void drawSection(Graphics g, String title, int x, int y, int w, int h) {
        this.drawText(g, title, x, y, w, h, this.notice);
    }

    public final void paintTextPanel(Graphics g, String title, int x, int y, int w, int h) {
        this.drawText(g, title, x, y, w, h, this.guildNews);
    }

    private void drawText(Graphics g, String title, int x, int y, int w, int h, String text) {
        Draw.fillPanel(x, y, w, h, 2048595, g);
        Draw.drawText(title, x + w / 2, y + 2, 17, -1, 16777215, g);
        if (text == null) {
            return;
        }
        String[] lines = StringUtil.wrap(text, w - 10);
        int rh = Config.rowHeight + 2;
        int ry = y + rh + 4;
        for (int i = 0; i < lines.length && ry + rh <= y + h; i++) {
            Draw.drawText(lines[i], x + 5, ry, 20, -1, 14327619, g);
            ry += rh;
        }
    }

    /** A member's info rows (GuildScreen state 3). */
    public final void paintMemberInfo(Graphics g) {
        this.drawRows(g, "Th\u00f4ng tin tha\u0300nh vi\u00ean", 0, 28, 268, this.optionRows, this.optionIndex, null);
    }

    /** A guild member's detail rows (GuildScreen2 state 10). */
    public final void paintDetails(Graphics g) {
        this.drawRows(g, "Th\u00f4ng tin tha\u0300nh vi\u00ean", 0, 28, 268, this.detailRows, this.rowIndex, null);
    }
}
