package unnamed;
import app.game.data.Actions;
import app.game.data.GameLabels;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Full-screen game canvas that paints every screen of the client from one frame routine. Painting
 * is hard-coded to a 240x320 surface: full-screen fills, centred text at x 120 and the footer rows
 * all assume that size.
 */
public final class GameScreen
        extends GameCanvas
        implements KeyHandler, Runnable {
    private boolean stopped = false;
    public long lastTick = 0L;
    public int frameDelay = 40;
    private byte frameCounter;
    byte currentTab;
    /**
     * These are copied from Config once, at construction. Later changes to Config.lineHeight or
     * the anchors do not reach this instance.
     */
    private final int lineHeight = Config.lineHeight;
    private final int anchorLeft = Config.anchorLeft;
    private final int anchorCenter = Config.anchorCenter;
    private int viewOffset;
    public CharacterStats player;
    boolean dialogOpen;
    private InputField textInput;
    ResourceFile menu;
    ResourceFile detailPanel2;
    ChoiceMenu optionMenu;
    private ChoiceMenu confirmMenu;
    GameSession gameState;
    private Cursor cursor;
    Inventory inventory;
    public boolean[] keyStates = new boolean[9];
    boolean active = true;
    private volatile int pendingKey = -1000;
    private volatile boolean running = true;
    short screenId = 7;
    boolean visible = true;
    private byte pendingAction = 0;
    public short mode;
    private short level;
    public byte pageIndex;
    /**
     * This is static, so every GameScreen shares one selection index. The blacklist options, the
     * route cost lookup, the event list and the compete page indicator all read it.
     */
    public static byte selectedIndex;
    public byte pageIndex2;
    public byte state;
    public byte subState;
    public byte pageIndex3;
    public byte itemIndex;
    private byte cursorIndex = 1;
    private int counter;
    public String statusText = "";
    private byte pendingAction2 = -1;
    private static byte ACTION_VIEW = 0;
    private static byte ACTION_CHAT = 1;
    private static byte ACTION_TRADE = 2;
    private static byte ACTION_TEAM = 3;
    private static byte ACTION_FRIEND = 6;
    private static byte ACTION_ENEMY = 10;
    private static byte ACTION_BLOCK = 14;
    private static byte ACTION_UNBLOCK = 15;
    private static byte ACTION_REMOVE = 16;
    private static byte ACTION_TRACK = 17;
    public byte cursor2 = 0;
    private Graphics graphics;
    public byte confirmState2 = 0;
    private byte lastScreen;
    private InputForm dialog = null;
    public boolean soundOn = true;
    private byte pendingMode = 0;
    private static int tickCount = 0;
    private int repaintCount = 0;
    private boolean busy;
    public final String[] mapLabels = {"Chu\u0309", "Bi\u0323", "Vo\u0300ng sa\u0301ng"};
    public short selectedRow;
    private int holdTime;
    private boolean iconPickerShown = false;
    private boolean inventoryOnly = false;
    long countdownStart;
    private byte pendingSlot = 0;
    private byte[] slotFlags = new byte[10];
    private Item3[] slotItems = new Item3[10];
    public Item3[] equippedItems = new Item3[10];
    public static String cachedName = "";
    public static String cachedCode = "";
    private byte tabCursor = 0;
    private byte detailMode;
    public byte refineType = -1;
    byte pageCount;
    private short scrollX = 0;
    private short scrollY = 0;
    Editor currentSlot;
    private Widget inventoryView;
    private byte selectedTab = -1;
    private int inputTimer;
    private byte wrapIndex;
    private byte gridX = 0;
    private byte gridY = 0;
    private boolean waiting = false;
    ActionMode dialog2 = null;
    private byte lastKey = 0;
    public boolean inventoryVisible = true;
    public int[] statValues;
    private ShopList shopList = new ShopList();
    private int iconPage = 0;
    private int arrowOffset = 0;
    public short[] itemIds;
    public String[] optionTexts;
    private byte buyMode;
    /**
     * These are the two actions offered for a pending-list entry on the blacklist screen, in
     * display order.
     */
    private byte[] blacklistActions = {GameScreen.ACTION_BLOCK, GameScreen.ACTION_REMOVE};
    private byte animFrame = 0;
    private String[] chapterTitles = {"Phong th\u00e2\u0300n \u0111a\u0300i", "Kh\u01b0\u01a1ng t\u01b0\u0309 nha",
            "Tra\u0323ch \u0111i\u0301ch nghi\u0323ch t\u00e2\u0323p"};
    private final byte[] tabOrder = {1, 2, 4, 3};
    private String questNotice = "";
    public boolean showQuestDetail = false;
    private String[] statTabs = {"C\u01a1\u00a0b\u1ea3n", "Chi\u00ea\u0301n \u0111\u00e2\u0301u", "Danh vo\u0323ng",
            "Vinh d\u01b0\u0323", "Tra\u0323ng tha\u0301i"};
    private static String[] questCategories = {"Chi\u0301nh", "Chi", "Hoa\u0323t \u0111\u00f4\u0323ng"};
    private String[] settingTabs = {"H\u00ea\u0323 th\u00f4\u0301ng", "Chat", "Hi\u00ea\u0309n thi\u0323"};
    private String[][] tabLabels;
    public byte[] slotOrder = {10, 11, 13, 14, 8, 9, 12, 15};
    public Record dialogBox;
    private Page[] mailPages;
    private int mailIndex = 0;
    private Vector messageQueue = new Vector<>();
    int mailView = 0;
    /**
     * This is the row count that fits in a 268-pixel list area, less one. For example, a
     * lineHeight of 20 gives 268 / 20 - 1 = 12 rows.
     */
    private static final byte VISIBLE_ROWS = (byte) (268 / Config.lineHeight - 1);
    String mailTitle = "Ti\u00eau \u0111\u00ea\u0300 gi\u0300";
    private String mailFromLabel = "\u0110\u00ea\u0301n t\u01b0\u0300:";
    private String mailSender = "V\u00f4 danh";
    private byte viewerState = 0;
    private String[] auctionSellOptions = {"1.N\u00f4\u0323p gia\u0301", "2.Xa\u0301c nh\u00e2\u0323n \u0111\u00e2\u0301u gia\u0301",
            "3.L\u00e2\u0301y la\u0323i v\u00e2\u0323t ph\u00e2\u0309m", "0.Quay la\u0323i"};
    private String[] auctionBidOptions = {"1.\u0110\u00e2\u0301u gia\u0301", "0.Quay la\u0323i"};
    private String[] auctionRankOptions = {"1.Ca\u0323nh tranh", "2.M\u00f4\u0323t gia\u0301", "0.Quay la\u0323i"};
    private CharacterStats rankedPlayer;
    public int rewardValue;
    private int exchangeStep = 0;
    private String exchangeInput = "";
    PopupMenu chatPanel2;

    /**
     * Paints one frame into the cached Graphics in a fixed order. The inventory-only and
     * icon-picker views come first and exit early. Next comes the body for the current screenId
     * and mode. Last come the overlays that must sit above every screen: loading, buffs, effects,
     * challenge box, network warning, message box, notice and settings. The method reads gameState
     * throughout, so gameState must be set before the first paint.
     */
    private void paintFrame() {
        // Nothing can be drawn until a Graphics has been obtained, so an early paint is a no-op.
        if (this.graphics == null) {
            return;
        }
        // This flag only gates the screen body. When it is 0, the overlay section at the end still
        // runs, so a buff, stun or fullscreen panel is drawn over the stale back buffer instead of
        // over a freshly painted screen.
        int canPaint = 1;
        // These three flags have their own overlay painters further down: currentBuff,
        // tryDrawDetail and tryDrawFullscreen. Skipping the body keeps the screen from being drawn
        // twice under them.
        if (gameState.buffActive || gameState.isStunned || gameState.fullscreenOpen) {
            canPaint = 0;
        }
        // In a guild with the AI controller in mode 1, the body is suppressed. drawOverlay is
        // still called later because inGuild is set.
        if (gameState.inGuild && gameState.aiController != null && gameState.aiController.mode == 1) {
            canPaint = 0;
        }
        // The inventory-only view returns before frameCounter advances and before any overlay. No
        // loading spinner, network warning or message box appears over it.
        if (inventoryOnly) {
            Graphics g = this.graphics;
            GameScreen self = this;
            drawInventory(g);
            return;
        }
        // This also returns before the overlays and the frame counter.
        if (iconPickerShown) {
            // Paged grid of numbered images with scroll arrows
            Graphics g = this.graphics;
            GameScreen self = this;
            // There are three pages of nine cells each, but the last page shows only seven, for 9
            // + 9 + 7 = 25 icons in total. Any page other than 0, 1 or 2 would index past that.
            int visibleCount = 9;
            if (self.iconPage == 2) {
                visibleCount = 7;
            }
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            // idx is the absolute icon index. Each page starts on a multiple of 9, so idx % 3
            // still gives the column on every page. For example, idx 10 on page 1 is column 1 and
            // row (10 - 9) / 3 = 0.
            for (int idx = self.iconPage * 9; idx < self.iconPage * 9 + visibleCount; idx++) {
                // Each icon is an 18x16 cell in a horizontal strip, taken from x = idx * 18 in the
                // first icon image. Cells are 70 pixels apart across and 106 down, so rows land at
                // y 40, 146 and 252.
                Draw.drawRegion(Config.iconImages[0], 40 + idx % 3 * 70 - 5, 40 + (idx - self.iconPage * 9) / 3 * 106, idx * 18, 0, 18, 16, g);
                g.setColor(16777215);
                // The label is the 1-based position within the page, not the absolute index. On
                // page 1, icon 9 is labelled "1".
                g.drawString(new StringBuffer().append("").append(idx + 1 - self.iconPage * 9).toString(),
                        40 + idx % 3 * 70 + 19, 40 + (idx - self.iconPage * 9) / 3 * 106, 0);
            }
            g.setColor(16776960);
            // Six vertical lines, each two pixels taller than the last, form a small triangle. The
            // left arrow is hidden on the first page and the right arrow on the last, so they only
            // appear where paging is possible.
            for (int idx = 0; idx < 6; idx++) {
                if (self.iconPage != 0) {
                    g.drawLine(idx + 90 - self.arrowOffset - 5, 252 - idx + 25, idx + 90 - self.arrowOffset - 5, idx + 252 + 25);
                }
                if (self.iconPage != 2) {
                    g.drawLine(150 - idx + self.arrowOffset - 5, 252 - idx + 25, 150 - idx + self.arrowOffset - 5, idx + 252 + 25);
                }
            }
            // arrowOffset cycles 0, 1, 2, 3, 0 on each painted frame and nudges both arrows
            // outward. The animation speed therefore follows the paint rate, not wall time.
            if (self.arrowOffset > 2) {
                self.arrowOffset = 0;
            } else {
                self.arrowOffset++;
            }
            Draw.drawSoftKeys((byte) -1, (byte) 1, g);
            return;
        }
        // This counts only frames that reach the screen body section. The two early-return views
        // above never advance it.
        frameCounter++;
        this.graphics.setFont(Config.font);
        if (canPaint != 0) {
            if (screenId == 24) {
                gameState.navigator.paint(this.graphics);
            } else if (screenId == -10) {
                gameState.screen.paint(this.graphics);
            } else if (screenId == 7) {
                // The splash is drawn only while the connection is still connecting. On that same
                // frame the screen switches to 22 or 31, so this branch normally paints just once.
                // Any other connection state leaves the canvas unpainted here.
                if (gameState.connection2.state == Connection2.CONNECTING) {
                    this.graphics.setColor(2048595);
                    this.graphics.fillRect(0, 0, 240, 320);
                    Draw.drawLogo(this.graphics);
                    Draw.drawProgress(this.graphics, "\u0110ang li\u00ean k\u00ea\u0301t...");
                    // Settings must be loaded before resourcesReady is read. That flag decides
                    // whether the resource update screen 31 is needed.
                    Config.loadSettings();
                    if (Config.resourcesReady) {
                        setScreen((short) 22, true);
                    } else {
                        setScreen((short) 31, true);
                    }
                }
            } else if (screenId == 31) {
                // The cooldown code drives the update screen. -1 means waiting for the check. 1
                // means done. 0 means failed. -2 means files are still being fetched.
                byte status = gameState.cooldownCode;
                this.graphics.setColor(2048595);
                this.graphics.fillRect(0, 0, 240, 320);
                Draw.drawLogo(this.graphics);
                if (status == -1) {
                    Draw.drawConfirm(this.graphics, "\u0110ang nghi\u00ea\u0323m ch\u01b0\u0301ng...", null, null);
                } else if (status == 1) {
                    // Downloaded buff data is persisted before the vector is cleared. Reversing
                    // these two lines would save nothing.
                    DataCache.saveFiles(gameState.buffs);
                    gameState.buffs.removeAllElements();
                    if (Config.resourcesReady) {
                        setScreen((short) 17, true);
                    } else {
                        setScreen((short) -10, true);
                    }
                } else if (status == 0) {
                    Draw.drawMessage(this.graphics, "Nghi\u00ea\u0323m ch\u01b0\u0301ng th\u00e2\u0301t ba\u0323i", (byte) 1);
                } else if (status == -2) {
                    // Load up to three queued files per frame and show progress
                    String fileName = "";
                    // At most three queued entries are loaded per frame. This keeps one paint from
                    // blocking on the whole queue while the progress bar still advances. If the
                    // queue runs dry inside the loop, the remaining steps do nothing.
                    for (byte step = 0; step < 3; step++) {
                        if (gameState.mailbox.size() > 0) {
                            short[] entry;
                            // Each mailbox entry is a short pair. Element 0 is narrowed to a byte
                            // file index, which also selects the name in DataCache.fileNames.
                            // Element 1 is passed through to loadFile.
                            DataCache.loadFile((byte) (entry = (short[]) gameState.mailbox.elementAt(0))[0], entry[1]);
                            gameState.mailbox.removeElementAt(0);
                            fileName = DataCache.fileNames[entry[0]];
                        }
                    }
                    Draw.drawMarquee(gameState.chatText, 5, 2, 7590856, this.graphics);
                    // While the friends list still holds entries, the label shows the file chosen
                    // by gameState.status, overriding the name of the last file loaded above.
                    if (gameState.friends.size() != 0) {
                        fileName = DataCache.fileNames[gameState.status];
                    }
                    String welcome = "Hoan ngh\u00eanh \u0111\u00e3 \u0111\u1ebfnT\u00fay giang h\u1ed3\u2026th\u1ebf gi\u1edbi, l\u1ea7n \u0111\u1ea7u c\u00e0i \u0111\u1eb7t game c\u1ea7n t\u1ea3i c\u00e1c file c\u01a1 b\u1ea3n,t\u00f9y v\u00e0o tr\u1ea1ng th\u00e1i m\u1ea1ng c\u1ee7a b\u1ea1n m\u00e0 c\u1ea7n t\u1eeb 30 \u0111\u1ebfn 60s,h\u00e3y ki\u00ean nh\u1eabn ch\u1edd \u0111\u1ee3i,giang h\u1ed3 c\u00f3 b\u1ea1n m\u1edbi vui t\u01b0\u01a1i!";
                    Draw.drawWrappedText("Hoan ngh\u00eanh \u0111\u00e3 \u0111\u1ebfnT\u00fay giang h\u1ed3\u2026th\u1ebf gi\u1edbi, l\u1ea7n \u0111\u1ea7u c\u00e0i \u0111\u1eb7t game c\u1ea7n t\u1ea3i c\u00e1c file c\u01a1 b\u1ea3n,t\u00f9y v\u00e0o tr\u1ea1ng th\u00e1i m\u1ea1ng c\u1ee7a b\u1ea1n m\u00e0 c\u1ea7n t\u1eeb 30 \u0111\u1ebfn 60s,h\u00e3y ki\u00ean nh\u1eabn ch\u1edd \u0111\u1ee3i,giang h\u1ed3 c\u00f3 b\u1ea1n m\u1edbi vui t\u01b0\u01a1i!",
                            120, 70, 210, Config.anchorCenter, -1, 7590856, this.graphics);
                    // dropRate is the total number of files, and the sum of friends and mailbox is
                    // what remains. Multiplying by 100 before dividing keeps integer precision.
                    // For example, dropRate 20 with 5 left gives (20 - 5) * 100 / 20 = 75%.
                    // dropRate is the divisor, so it has to be nonzero whenever the code is -2.
                    Draw.drawText(new StringBuffer().append("C\u00e2\u0323p nh\u00e2\u0323t").append(fileName).append("...")
                            .append((gameState.dropRate - (gameState.friends.size() + gameState.mailbox.size())) * 100 / gameState.dropRate).append("%")
                            .toString(), 120, 260, anchorCenter, -1, 7590856, this.graphics);
                    // Completion is checked after the percentage is drawn, so the final frame
                    // shows 100%. Setting the code to 1 sends the next frame through the
                    // save-and-switch branch above.
                    if (gameState.friends.size() == 0 && gameState.mailbox.size() == 0) {
                        gameState.cooldownCode = 1;
                        Config.lastSync = gameState.ticks;
                        DataCache.finishUpdate();
                    }
                }
            } else if (screenId != 17 && screenId != 40 && screenId != 22) {
                // Screen 100 shows this message here. It is also drawn again at the very end of
                // the frame, on top of every overlay.
                if (screenId == 5) {
                    Draw.drawMessage(this.graphics, "Qua\u0301 gi\u01a1\u0300 \u0111\u01a1\u0323i ma\u0301y chu\u0309", (byte) 0);
                } else if (screenId == 100) {
                    this.graphics.setColor(6710886);
                    this.graphics.fillRect(0, 0, 240, 320);
                    Draw.drawMessage(this.graphics, "Ma\u0323ng l\u00f4\u0303i, \u0111\u0103ng nh\u00e2\u0323p la\u0323i", (byte) 0);
                } else if (screenId == -12) {
                    Draw.drawMessage(this.graphics,
                            new StringBuffer().append("Phi\u00ean ba\u0309n cu\u0303, ha\u0303y \u0111\u00ea\u0301n")
                            .append(Config.updateSite).append("C\u00e2\u0323p nh\u00e2\u0323t").toString(), (byte) 0);
                } else if (screenId == 30) {
                    // Screen 30 hosts the in-game panels. Which panel is shown depends on mode,
                    // and within a panel, on state, subState or pageIndex.
                    Graphics g = this.graphics;
                    GameScreen self = this;
                    switch (mode) {
                        case 0:
                            {
                                Graphics g2 = g;
                                GameScreen host = self;
                                if (!self.drawDetailPanel(g2, host.detailMode, false)) {
                                    Draw.drawTitle("Danh sa\u0301ch nhi\u00ea\u0323m vu\u0323", g2);
                                    Draw.drawSoftKeys((byte) 2, (byte) 1, g2);
                                    if (host.showQuestDetail) {
                                        host.drawMissionRewards(host.pageIndex2, host.subState, g2);
                                    } else {
                                        host.menu.paint(g2);
                                    }
                                    // In state 3 the confirm menu replaces the option menu.
                                    // Otherwise the option menu is drawn whenever it exists, so a
                                    // stale option menu stays visible until it is cleared.
                                    if (host.state == 3) {
                                        if (host.confirmMenu != null) {
                                            host.confirmMenu.paint(g2);
                                        }
                                    } else if (host.optionMenu != null) {
                                        host.optionMenu.paint(g2);
                                    }
                                    if (!StringUtil.isEmpty(host.questNotice)) {
                                        Draw.drawMessage(g2, host.questNotice, (byte) 3);
                                    }
                                }
                                break;
                            }
                        case 3:
                            if (self.inventoryVisible) {
                                self.drawInventory(g);
                            }
                            break;
                        case 10:
                            {
                                // The scene is drawn first so that the message box for this page
                                // sits on top of it. The page and state pairs decide only the
                                // style byte of the message. Pairs not listed, such as page 3 in
                                // state 0 or any page above 7, show the scene alone.
                                self.paintScene(g);
                                Graphics g2 = g;
                                GameScreen host = self;
                                if (self.pageIndex == 0) {
                                    if (host.state == 0) {
                                        Draw.drawMessage(g2, host.gameState.infoText, (byte) 0);
                                        break;
                                    }
                                    if (host.state == 1) {
                                        Draw.drawMessage(g2, host.gameState.infoText, (byte) 3);
                                    }
                                    break;
                                }
                                if (host.pageIndex == 1) {
                                    if (host.state == 0) {
                                        Draw.drawMessage(g2, host.gameState.infoText, (byte) 3);
                                        break;
                                    }
                                    if (host.state == 1) {
                                        Draw.drawMessage(g2, host.gameState.infoText, (byte) 0);
                                    }
                                    break;
                                }
                                if (host.pageIndex == 2) {
                                    Draw.drawMessage(g2, host.gameState.infoText, (byte) 3);
                                    break;
                                }
                                if (host.pageIndex == 3) {
                                    if (host.state == 1) {
                                        Draw.drawMessage(g2, host.gameState.infoText, (byte) 0);
                                    }
                                    break;
                                }
                                if (host.pageIndex == 4) {
                                    if (host.state == 0) {
                                        Draw.drawMessage(g2, host.gameState.infoText, (byte) 0);
                                        break;
                                    }
                                    if (host.state == 1) {
                                        Draw.drawMessage(g2, host.gameState.infoText, (byte) 3);
                                    }
                                    break;
                                }
                                if (host.pageIndex == 5) {
                                    if (host.state == 0) {
                                        Draw.drawMessage(g2, host.gameState.infoText, (byte) 3);
                                        break;
                                    }
                                    if (host.state == 1) {
                                        Draw.drawMessage(g2, host.gameState.infoText, (byte) 0);
                                    }
                                    break;
                                }
                                if (host.pageIndex == 6) {
                                    Draw.drawMessage(g2, host.gameState.infoText, (byte) 3);
                                    break;
                                }
                                if (host.pageIndex == 7 && host.state == 1) {
                                    Draw.drawMessage(g2, host.gameState.infoText, (byte) 0);
                                }
                                break;
                            }
                        case 12:
                            self.paintList(g);
                            break;
                        case 13:
                            // A viewer state of 1 switches the mode to 123 and draws nothing on
                            // this frame. The switched mode paints from the next frame on.
                            if (self.viewerState == 1) {
                                self.mode = 123;
                                break;
                            }
                            self.paintMenu2(g);
                            break;
                        case 14:
                            {
                                Graphics g2 = g;
                                GameScreen host = self;
                                Draw.drawTitle("Danh sa\u0301ch \u0111en", g2);
                                Draw.drawSoftKeys((byte) 2, (byte) 1, g2);
                                host.menu.paint(g2);
                                Draw.drawPageIndicator(g2, host.pageIndex, host.pageCount, 120, 320 - host.lineHeight - 1, false);
                                switch (host.state) {
                                    case 2:
                                    case 3:
                                        // itemIndex is used directly as an index into pendingList.
                                        // It must stay below the list size whenever state is 2 or
                                        // 3.
                                        if (host.gameState.pendingList.size() > 0) {
                                            Draw.drawSoftKeys((byte) 0, (byte) 1, g2);
                                            DataRecord record = (DataRecord) host.gameState.pendingList.elementAt(host.itemIndex);
                                            // An entry of type 1 passes -1 in place of
                                            // ACTION_BLOCK to the option list. Every other entry
                                            // passes ACTION_BLOCK itself.
                                            host.drawOptionList(host.blacklistActions, record.type == 1 ? (byte) -1 : ACTION_BLOCK, selectedIndex, g2);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }
                        case 15:
                            self.paintSkillTab(g);
                            break;
                        case 16:
                            self.drawDialog(g);
                            break;
                        case 17:
                            {
                                Graphics g2 = g;
                                GameScreen host = self;
                                Draw.drawTitle("Ti\u0300m \u0111\u01b0\u01a1\u0300ng", g2);
                                if (host.menu != null) {
                                    host.menu.paint(g2);
                                }
                                if (host.state == 1) {
                                    Draw.drawChoiceBox((short) 20, (short) 200,
                                            "Cho\u0323n di\u0323ch chuy\u00ea\u0309n se\u0303 m\u00e2\u0301t 1 ca\u0301i khinh c\u00f4ng \u0111an, nh\u01b0ng se\u0303 \u0111\u00ea\u0301n ngay b\u00ean ca\u0323nh NPC, cho\u0323n ti\u0300m \u0111\u01b0\u01a1\u0300ng se\u0303 t\u01b0\u0323 \u0111\u00f4\u0323ng di chuy\u00ea\u0309n \u0111\u00ea\u0301n NPC mu\u0323c ti\u00eau, nh\u01b0ng chi\u0309 co\u0301 hi\u00ea\u0323u qua\u0309 v\u01a1\u0301i NPC trong ba\u0309n \u0111\u00f4\u0300.",
                                            new String[]{"D\u00e2\u0303n \u0111\u01b0\u01a1\u0300ng",
                                            "Di\u0323ch chuy\u00ea\u0309n", "Tr\u01a1\u0309 v\u00ea\u0300"},
                                            (short) host.itemIndex, g2);
                                }
                                break;
                            }
                        case 20:
                            {
                                Graphics g2 = g;
                                GameScreen host = self;
                                Draw.drawTitle("Ke\u0309 thu\u0300", g2);
                                Draw.drawSoftKeys((byte) 2, (byte) 1, g2);
                                // State 100 replaces the whole list with the detail view.
                                if (host.state == 100) {
                                    host.paintDetails(g2);
                                    break;
                                }
                                if (host.menu != null) {
                                    host.menu.paint(g2);
                                    Draw.drawPageIndicator(g2, host.pageIndex, host.gameState.pageCount, 120, 320 - host.lineHeight - 1, false);
                                    if (host.state == 1) {
                                        if (host.optionMenu != null) {
                                            host.optionMenu.paint(g2);
                                        }
                                        break;
                                    }
                                    if (host.state == 2) {
                                        if (host.optionMenu != null) {
                                            host.optionMenu.paint(g2);
                                        }
                                        break;
                                    }
                                    if (host.state == 3) {
                                        Draw.drawConfirm(g2,
                                                "Xa\u0301c nh\u00e2\u0323n xoa\u0301 kho\u0309i ba\u0309ng ke\u0309 thu\u0300",
                                                "Xa\u0301c nh\u00e2\u0323n", "Tr\u01a1\u0309 v\u00ea\u0300");
                                        break;
                                    }
                                    if (host.state == 4) {
                                        Draw.drawConfirm(g2,
                                                "Xa\u0301c nh\u00e2\u0323n xoa\u0301 ba\u0309ng ke\u0309 thu\u0300",
                                                "Xa\u0301c nh\u00e2\u0323n", "Tr\u01a1\u0309 v\u00ea\u0300");
                                        break;
                                    }
                                    if (host.state == 5) {
                                        Draw.drawConfirm(g2,
                                                "Xa\u0301c nh\u00e2\u0323n chuy\u00ea\u0309n \u0111\u00ea\u0301n vi\u0323 tri\u0301 hi\u00ea\u0323n ta\u0323i cu\u0309a ke\u0309 thu\u0300?",
                                                "Xa\u0301c nh\u00e2\u0323n", "Tr\u01a1\u0309 v\u00ea\u0300");
                                    }
                                }
                                break;
                            }
                        case 21:
                            {
                                Graphics g2 = g;
                                GameScreen host = self;
                                Draw.drawTitle("\u0110\u00f4\u0323i ngu\u0303", g2);
                                if (host.gameState.teamInfo != null) {
                                    host.paintInfoPanel(g2);
                                }
                                if (host.state == 0) {
                                    Draw.drawSoftKeys((byte) 2, (byte) 1, g2);
                                    break;
                                }
                                if (host.state == 1) {
                                    // In states 1, 3 and 5 the option menu or confirm menu is
                                    // painted without a null check. Each one has to be built
                                    // before its state is entered.
                                    host.optionMenu.paint(g2);
                                    break;
                                }
                                if (host.state == 2) {
                                    Draw.drawMessage(g2, "Xa\u0301c nh\u00e2\u0323n r\u01a1\u0300i \u0111\u00f4\u0323i?",
                                            (byte) 3);
                                    break;
                                }
                                if (host.state == 3) {
                                    host.optionMenu.paint(g2);
                                    break;
                                }
                                if (host.state == 4) {
                                    host.paintDetails(g2);
                                    break;
                                }
                                if (host.state == 5) {
                                    host.confirmMenu.paint(g2);
                                }
                                break;
                            }
                        case 30:
                            {
                                GameScreen host = self;
                                Draw.drawTitle("Thi\u00ea\u0301t l\u00e2\u0323p h\u00ea\u0323 th\u00f4\u0301ng", host.graphics);
                                Draw.drawSoftKeys((byte) 0, (byte) 1, host.graphics);
                                if (host.menu != null) {
                                    host.menu.paint(host.graphics);
                                }
                                break;
                            }
                        case 31:
                            self.drawCountdown(g);
                            break;
                        case 32:
                            {
                                Graphics g2 = g;
                                GameScreen host = self;
                                if (!self.tryDrawFullscreen(g2)) {
                                    Draw.drawTitle("Ki\u0303 n\u0103ng", g2);
                                    Draw.drawFooter("Phi\u0301m 0 ki\u00ea\u0309m tra", g2);
                                    if (host.menu != null) {
                                        host.menu.paint(g2);
                                    }
                                }
                                break;
                            }
                        case 33:
                            self.drawItemList(g);
                            break;
                        case 34:
                            {
                                Graphics g2 = g;
                                GameScreen host = self;
                                if (self.state == 0) {
                                    host.drawMessageBox(host.gameState.infoText, -1, host.statusText, g2);
                                    break;
                                }
                                if (host.state == 1) {
                                    Draw.drawMessage(g2, host.gameState.infoText, (byte) 0);
                                    break;
                                }
                                if (host.state == 2) {
                                    Draw.drawMessage(g2,
                                            new StringBuffer().append("Xa\u0301c nh\u00e2\u0323n du\u0300ng")
                                            .append(host.statusText)
                                            .append("nga\u0300y \u0111\u00f4\u0309i tha\u0300nh Xu kh\u00f4ng?")
                                            .toString(), (byte) 3);
                                }
                                break;
                            }
                        case 36:
                            self.paintKeyTab(g);
                            break;
                        case 40:
                            self.paintPageList(g);
                            break;
                        case 41:
                            self.paintDetails(g);
                            break;
                        case 42:
                            {
                                Graphics g2 = g;
                                GameScreen host = self;
                                Draw.drawTitle("L\u00e2n c\u00e2\u0323n", g2);
                                host.paintInfoPanel(g2);
                                if (host.state == 1) {
                                    host.optionMenu.paint(g2);
                                    break;
                                }
                                if (host.state == 2) {
                                    host.paintDetails(g2);
                                    break;
                                }
                                if (host.state == 3) {
                                    host.confirmMenu.paint(g2);
                                }
                                break;
                            }
                        case 43:
                            {
                                Graphics g2 = g;
                                GameScreen host = self;
                                if (!self.tryDrawDetail(g2)) {
                                    Draw.drawTitle("Giao di\u0323ch", g2);
                                    // A kind-10 entry in the selected row is an item. Its left
                                    // soft key is hidden while the item is locked. The fixed rows
                                    // 1, 7, 8 and 9 also hide it.
                                    if (((Widget) host.menu.getEntry(host.menu.selected)).kind == 10) {
                                        if (host.getBaseItem(host.menu.selected).locked) {
                                            Draw.drawSoftKeys((byte) -1, (byte) 1, g2);
                                        } else {
                                            Draw.drawSoftKeys((byte) 2, (byte) 1, g2);
                                        }
                                    } else if (host.menu.selected != 1 && host.menu.selected != 7 && host.menu.selected != 9
                                            && host.menu.selected != 8) {
                                        Draw.drawSoftKeys((byte) 2, (byte) 1, g2);
                                    } else {
                                        Draw.drawSoftKeys((byte) -1, (byte) 1, g2);
                                    }
                                    boolean selfConfirmed = host.gameState.confirmed2;
                                    boolean partnerConfirmed = host.gameState.awaitingConfirm;
                                    // The screen is split into two 115-pixel halves, x 2 to 117
                                    // for this player and x 120 to 235 for the partner. A green
                                    // double border marks a side that has confirmed the trade.
                                    if (selfConfirmed) {
                                        g2.setColor(6982761);
                                        g2.fillRect(2, 30, 115, 94);
                                        g2.setColor(65280);
                                        g2.drawRect(3, 31, 113, 92);
                                        g2.drawRect(2, 30, 115, 94);
                                    }
                                    if (partnerConfirmed) {
                                        g2.setColor(6982761);
                                        g2.fillRect(120, 30, 115, 94);
                                        g2.setColor(65280);
                                        g2.drawRect(121, 31, 113, 92);
                                        g2.drawRect(120, 30, 115, 94);
                                    }
                                    TradeOffer trade = host.gameState.activeTrade;
                                    Draw.drawText(((PlayerStats) host.player).name, 5, 30, host.anchorLeft, -1, 7590856, g2);
                                    Draw.drawText(trade.name, 125, 30, host.anchorLeft, -1, 7590856, g2);
                                    // The level is placed 4 pixels after the name, measured with
                                    // Config.font. This works out to 5 + 4 = 9 on the left and 125
                                    // + 4 = 129 on the right. The font must match the one set on
                                    // the Graphics, or the level will overlap the name or drift
                                    // away from it.
                                    Draw.drawText(new StringBuffer().append(((PlayerStats) host.gameState.player).level).append("C\u00e2\u0301p")
                                            .toString(), 9 + Config.font.stringWidth(((PlayerStats) host.gameState.player).name), 30, Config.anchorLeft,
                                            -1, 16777215, g2);
                                    Draw.drawText(new StringBuffer().append(trade.level).append("C\u00e2\u0301p").toString(),
                                            129 + Config.font.stringWidth(trade.name), 30, Config.anchorLeft, -1, 16777215, g2);
                                    if (host.menu != null) {
                                        host.menu.paint(g2);
                                    }
                                    // Row 7 gets an extra yellow highlight only while this player
                                    // has not yet confirmed.
                                    if (host.menu.selected == 7 && !host.gameState.confirmed2) {
                                        g2.setColor(16776960);
                                        g2.drawRect(3, 86, 110, 36);
                                    }
                                    if (host.state == 2) {
                                        host.optionMenu.paint(g2);
                                    } else if (host.state == 1) {
                                        Draw.drawMessage(g2, "Xa\u0301c nh\u00e2\u0323n huy\u0309 giao di\u0323ch?", (byte) 3);
                                    } else if (host.state == 3) {
                                        host.drawMessageBox("G\u01b0\u0309i v\u00e2\u0323t ph\u00e2\u0309m:",
                                                host.getItemSlot(host.menu.selected, 0).getMaxCount(), host.statusText, g2);
                                    } else if (host.state == 4) {
                                        Draw.drawConfirm(g2,
                                                "\u0110\u00f4\u0301i ph\u01b0\u01a1ng \u0111\u00f4\u0309i v\u00e2\u0323t ph\u00e2\u0309m ho\u0103\u0323c ti\u00ea\u0300n, ba\u0323n mu\u00f4\u0301n:",
                                                "Ti\u00ea\u0301p tu\u0323c", "Huy\u0309");
                                    } else if (host.state == 5) {
                                        Draw.drawMessage(g2,
                                                "Xa\u0301c nh\u00e2\u0323n xoa\u0301 v\u00e2\u0323t ph\u00e2\u0309m na\u0300y?",
                                                (byte) 3);
                                    }
                                    Draw.drawFooter("Phi\u0301m 0 ki\u00ea\u0309m tra", g2);
                                }
                                break;
                            }
                        case 44:
                            {
                                Graphics g2 = g;
                                GameScreen host = self;
                                if (self.state == 0) {
                                    Draw.drawTitle("Ca\u0323nh tranh", g2);
                                    Draw.drawSoftKeyLabels("Thao ta\u0301c", "Thoa\u0301t", g2);
                                    host.menu.paint(g2);
                                    // The page indicator sits half a line above y 296, which
                                    // leaves the footer row below it clear. selectedIndex is used
                                    // as the current page and gameState.sequence as the page
                                    // count.
                                    Draw.drawPageIndicator(g2, selectedIndex, host.gameState.sequence, 120, 296 - (Config.lineHeight >> 1), false);
                                    Draw.drawFooter("Phi\u0301m 0 ki\u00ea\u0309m tra", g2);
                                    break;
                                }
                                if (host.state == 1) {
                                    Draw.drawTitle("Ca\u0323nh tranh", g2);
                                    Draw.drawSoftKeyLabels("Thao ta\u0301c", "Thoa\u0301t", g2);
                                    host.menu.paint(g2);
                                    Draw.drawPopupMenu(g2, host.competeOptions, host.itemIndex);
                                    Draw.drawPageIndicator(g2, selectedIndex, host.gameState.sequence, 120, 296 - (Config.lineHeight >> 1), false);
                                    Draw.drawFooter("Phi\u0301m 0 ki\u00ea\u0309m tra", g2);
                                    break;
                                }
                                if (host.state == 2) {
                                    if (!host.tryDrawDetail(g2)) {
                                        Draw.drawTitle("Chi ti\u00ea\u0301t ha\u0300ng", g2);
                                        Draw.drawSoftKeyLabels("Thao ta\u0301c", "Tr\u01a1\u0309 v\u00ea\u0300", g2);
                                        if (host.rankedPlayer != null) {
                                            host.rankedPlayer.paint(g2, 120, 130, 2, 3);
                                        }
                                        if (host.detailPanel2 != null) {
                                            host.detailPanel2.paint(g2);
                                        }
                                    }
                                    break;
                                }
                                if (host.state == 3) {
                                    Draw.drawTitle("Chi ti\u00ea\u0301t ha\u0300ng", g2);
                                    Draw.drawSoftKeyLabels("Thao ta\u0301c", "Tr\u01a1\u0309 v\u00ea\u0300", g2);
                                    if (host.rankedPlayer != null) {
                                        host.rankedPlayer.paint(g2, 120, 130, 2, 3);
                                    }
                                    if (host.detailPanel2 != null) {
                                        host.detailPanel2.paint(g2);
                                    }
                                    Draw.drawPopupMenu(g2, host.auctionRankOptions, host.itemIndex);
                                }
                                break;
                            }
                        case 45:
                            self.paintMenu(g);
                            break;
                        case 46:
                            {
                                Graphics g2 = g;
                                GameScreen host = self;
                                if (!self.tryDrawDetail(g2)) {
                                    Draw.drawTitle("V\u00e2\u0323t ph\u00e2\u0309m \u0111\u00e2\u0301u gia\u0301", g2);
                                    host.menu.paint(g2);
                                    Draw.drawFooter("Phi\u0301m 0 ki\u00ea\u0309m tra", g2);
                                    if (host.state == 1) {
                                        Draw.drawPopupMenu(g2, host.auctionBidOptions, host.itemIndex);
                                        break;
                                    }
                                    if (host.state == 2) {
                                        Draw.drawPopupMenu(g2, host.auctionSellOptions, host.itemIndex);
                                    }
                                }
                                break;
                            }
                        case 47:
                            self.paintPanel(g);
                            break;
                        case 48:
                            {
                                Graphics g2 = g;
                                GameScreen host = self;
                                Draw.drawTitle("Ky\u0301 g\u01b0\u0309i \u0111\u00e2\u0301u gia\u0301", g2);
                                Draw.drawSoftKeys((byte) 18, (byte) 19, g2);
                                host.menu.paint(g2);
                                break;
                            }
                        case 53:
                            {
                                Graphics g2 = g;
                                GameScreen host = self;
                                StringBuffer buffer = new StringBuffer().append("C\u01b0\u01a1\u0300n hoa\u0301");
                                GameScreen view = host;
                                String typeName = "";
                                // refineType starts at -1. Any value other than 0, 1 or 2 leaves
                                // typeName empty, and then the title is shown without the
                                // parenthesised suffix.
                                switch (view.refineType) {
                                    case 0:
                                        typeName = "Ph\u00f4\u0309 th\u00f4ng";
                                        break;
                                    case 1:
                                        typeName = "Ca\u0301t tinh";
                                        break;
                                    case 2:
                                        typeName = "Gi\u01b0\u0303 g\u00f4\u0301c";
                                        break;
                                    default:
                                        break;
                                }
                                Draw.drawTitle(buffer.append(typeName.equals("") ? typeName
                                        : new StringBuffer().append("(").append(typeName).append(")").toString()).toString(),
                                        g2);
                                Draw.drawSoftKeys((byte) 15, (byte) 1, g2);
                                if (host.subState == 0) {
                                    host.drawStatusBars(g2);
                                    host.menu.paint(g2);
                                    host.drawCheckNote(g2);
                                    if (host.optionMenu != null) {
                                        host.optionMenu.paint(g2);
                                    }
                                }
                                // The refine detail is drawn in every sub-state. The list, status
                                // bars and option menu only appear in sub-state 0.
                                host.drawRefineDetail(g2);
                                break;
                            }
                        case 57:
                            self.paintGuildDetail(g);
                            break;
                        case 59:
                            {
                                Graphics g2 = g;
                                GameScreen host = self;
                                Draw.drawTitle("S\u01b0\u0309a trang bi\u0323", g2);
                                Draw.drawSoftKeys((byte) 2, (byte) 1, g2);
                                host.drawStatusBars(g2);
                                host.menu.paint(g2);
                                host.drawCheckNote(g2);
                                if (host.subState != 0) {
                                    if (host.subState == 1) {
                                        host.optionMenu.paint(g2);
                                        break;
                                    }
                                    if (host.subState == 2) {
                                        Draw.drawMessage(g2, host.gameState.infoText, (byte) 3);
                                    }
                                }
                                break;
                            }
                        case 63:
                            {
                                Graphics g2 = g;
                                GameScreen host = self;
                                Draw.drawTitle("Di\u0323ch tra\u0323m", g2);
                                if (host.menu != null) {
                                    host.menu.paint(g2);
                                }
                                if (host.state == 1) {
                                    Draw.drawMessage(g2,
                                            new StringBuffer().append("Phi\u0301 di\u0323ch chuy\u00ea\u0309n")
                                            .append(host.gameState.dialogTable[selectedIndex][1]).append("Xa\u0301c nh\u00e2\u0323n kh\u00f4ng?")
                                            .toString(), (byte) 3);
                                }
                                break;
                            }
                        case 69:
                            {
                                Graphics g2 = g;
                                GameScreen host = self;
                                Draw.drawTitle(new StringBuffer().append(GameLabels.battleModeNames[0]).append("Danh sa\u0301ch").toString(),
                                        g2);
                                if (host.gameState.eventNames != null) {
                                    host.drawList((short) 10, (short) 33, host.gameState.eventNames, selectedIndex, g2, (byte) 10, true);
                                    if (host.state == 1) {
                                        host.optionMenu.paint(g2);
                                        break;
                                    }
                                    if (host.state == 2) {
                                        Draw.drawMessage(g2, host.gameState.achievementNames[selectedIndex], (byte) 3);
                                    }
                                }
                                break;
                            }
                        case 70:
                            {
                                Graphics g2 = g;
                                GameScreen host = self;
                                if (!self.tryDrawDetail(g2)) {
                                    Draw.drawTitle("R\u01b0\u01a1ng tr\u01b0\u0303 \u0111\u00f4\u0300", g2);
                                    host.menu.paint(g2);
                                    Draw.drawFrame(10, 33, 220, 70, -1, g2);
                                    if (host.pageIndex == 0) {
                                        byte selected;
                                        // On page 0, soft keys depend on the selected row. Row 0
                                        // uses the first item's count. Rows 2 to 6 use the count
                                        // of their own slot. Row 1 and rows 7 and up show no extra
                                        // soft keys.
                                        if ((selected = host.menu.selected) == 0) {
                                            byte count;
                                            if ((count = host.getItemAt(selected).getCount()) != 0) {
                                                Draw.drawSoftKeys((byte) 7, (byte) 9, g2);
                                            }
                                            break;
                                        }
                                        byte count;
                                        if (selected > 1 && selected < 7 && (count = host.getItemSlot(selected, 0).getCount()) != 0) {
                                            Draw.drawSoftKeys((byte) 8, (byte) 9, g2);
                                        }
                                        break;
                                    }
                                    // Pages 1 and 2 share the option menu. Page 3 asks for
                                    // confirmation. Page 4 asks for a split amount, capped by the
                                    // stack size of the selected item.
                                    if (host.pageIndex != 1 && host.pageIndex != 2) {
                                        if (host.pageIndex == 3) {
                                            Draw.drawMessage(g2,
                                                    "Xa\u0301c nh\u00e2\u0323n xoa\u0301 v\u00e2\u0323t ph\u00e2\u0309m na\u0300y?",
                                                    (byte) 3);
                                            break;
                                        }
                                        if (host.pageIndex == 4) {
                                            Editor slot;
                                            host.drawMessageBox("Ta\u0301ch v\u00e2\u0323t ph\u00e2\u0309m",
                                                    (slot = host.getBaseItem(host.menu.selected).getSlot(0)).getItem().stackSize, host.statusText, g2);
                                        }
                                        break;
                                    }
                                    host.optionMenu.paint(g2);
                                }
                                break;
                            }
                        case 74:
                            self.gameState.editor.paintOverview(g);
                            break;
                        case 75:
                            self.gameState.editor.paintDetail(g);
                            break;
                        case 77:
                            {
                                Graphics g2 = g;
                                GameScreen host = self;
                                self.drawOfficeInfo(g2);
                                if (host.exchangeStep == 1) {
                                    Graphics g3 = g2;
                                    GameScreen view = host;
                                    int inputWidth = Config.inputWidth;
                                    Draw.drawTitle("\u0110\u00f4\u0309i c\u00f4ng tra\u0323ng", g3);
                                    Draw.drawTitledBox(g3, "\u0110\u00f4\u0309i c\u00f4ng tra\u0323ng", 25, 125, 190, 70);
                                    Draw.drawText("\u0110\u00f4\u0309i c\u00f4ng tra\u0323ng:", 35, 163, view.anchorLeft, -1, Palette.highlight,
                                            g3);
                                    // The input box starts three line-heights to the right of the
                                    // label, so it scales with the font. For example, a lineHeight
                                    // of 20 puts it at x 95.
                                    Draw.drawInputBox(g3, view.exchangeInput, 35 + view.lineHeight * 3, 163, inputWidth, Config.inputHeight - 2, 0, 3);
                                }
                                break;
                            }
                        case 94:
                            self.gameState.editor.paintHistory(g);
                            break;
                        case 100:
                            self.drawRankList(g);
                            break;
                        case 108:
                            if (self.gameState.aiState != null) {
                                self.gameState.aiState.paint(g);
                            }
                            break;
                        case 110:
                            {
                                Graphics g2 = g;
                                GameScreen host = self;
                                if (!self.tryDrawDetail(g2)) {
                                    short shopId = host.gameState.pendingValue;
                                    // pendingValue indexes the shared action-name table, so it has
                                    // to be a valid index there.
                                    Draw.drawTitle(Actions.names[shopId], g2);
                                    byte capacity = host.getItemAt(0).getCapacity();
                                    // Buy mode 0 puts the list at y 160. Any other mode fills a
                                    // 28-pixel strip at y 140 and moves the list up to y 123.
                                    if (host.buyMode == 0) {
                                        host.drawEquipList(6, 160, capacity, host.buyMode);
                                    } else {
                                        Draw.fillPanel(g2, 0, 140, 240, 28);
                                        host.drawEquipList(6, 123, capacity, host.buyMode);
                                    }
                                    host.menu.paint(g2);
                                    Draw.drawFooter("Phi\u0301m 0 ki\u00ea\u0309m tra", g2);
                                    if (host.state == 3) {
                                        Item3 item;
                                        byte priceType = (item = host.getItemAt(0).getItem()).priceType;
                                        String itemName = item.name;
                                        // Items with price type 0 get a plain confirmation. Every
                                        // other price type shows an entry box with statusText as
                                        // its content.
                                        if (priceType == 0) {
                                            Draw.drawMessage(g2,
                                                    new StringBuffer()
                                                    .append("Xa\u0301c nh\u00e2\u0323n mu\u00f4\u0301n mua")
                                                    .append(item.name).toString(), (byte) 3);
                                            break;
                                        }
                                        host.drawMessageBox(new StringBuffer().append("Xa\u0301c nh\u00e2\u0323n mu\u00f4\u0301n mua")
                                                .append(itemName).toString(), -1, host.statusText, g2);
                                        break;
                                    }
                                    if (host.state == 2) {
                                        Editor slot;
                                        byte count;
                                        // For a stack of more than one, the count is shown. For a
                                        // single item, its name is shown instead.
                                        if ((count = (slot = host.getItemAt(host.menu.selected)).getCount()) > 1) {
                                            Draw.drawMessage(g2,
                                                    new StringBuffer()
                                                    .append("Xa\u0301c nh\u00e2\u0323n mu\u00f4\u0301n ba\u0301n")
                                                    .append(count)
                                                    .append("V\u00e2\u0323t ph\u00e2\u0309m trong \u00f4 nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c")
                                                    .append(host.gameState.infoText).append("?").toString(), (byte) 3);
                                            break;
                                        }
                                        Draw.drawMessage(g2,
                                                new StringBuffer()
                                                .append("Xa\u0301c nh\u00e2\u0323n mu\u00f4\u0301n ba\u0301n")
                                                .append(((Item3) slot.getItem()).name)
                                                .append("Nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c")
                                                .append(host.gameState.infoText).append("?").toString(), (byte) 3);
                                    }
                                }
                                break;
                            }
                        case 111:
                            self.gameState.auctionView.paintBrowse(g);
                            break;
                        case 112:
                            self.gameState.auctionView.paintBids(g);
                            break;
                        case 113:
                            self.gameState.auctionView.paintSell(g);
                            break;
                        case 114:
                            self.gameState.auctionView.paintMine(g);
                            break;
                        case 115:
                            self.drawCharacterStatus(g);
                            break;
                        case 116:
                            self.drawTitleScreen(g);
                            break;
                        case 117:
                            self.drawNpcSkills(g);
                            break;
                        case 119:
                            self.drawActivityScreen(g);
                            break;
                        case 122:
                            {
                                Graphics g2 = g;
                                GameScreen host = self;
                                switch (self.mailView) {
                                    case 0:
                                        {
                                            Graphics g3 = g2;
                                            GameScreen view = host;
                                            String title = "Ho\u0300m th\u01b0 nh\u00e2\u0323n";
                                            Draw.drawTitle("Ho\u0300m th\u01b0 nh\u00e2\u0323n", g3);
                                            Draw.drawSoftKeys((byte) 2, (byte) 1, g3);
                                            // An empty mailbox skips the page. Otherwise mailIndex
                                            // must stay below mailPages.length.
                                            if (view.mailPages.length != 0) {
                                                view.mailPages[view.mailIndex].paint(g3);
                                                Draw.drawPageIndicator(g3, view.mailIndex, view.mailPages.length, 120, 320 - Config.lineHeight - 1, false);
                                            }
                                            break;
                                        }
                                    case 1:
                                        {
                                            Graphics g3 = g2;
                                            GameScreen view = host;
                                            if (!host.tryDrawDetail(g3)) {
                                                switch (view.state) {
                                                    case 0:
                                                        {
                                                            Draw.drawTitle("Ho\u0300m th\u01b0 nh\u00e2\u0323n", g3);
                                                            Draw.drawSoftKeys((byte) 2, (byte) 1, g3);
                                                            Draw.drawFooter("Phi\u0301m 0 ki\u00ea\u0309m tra", g3);
                                                            g3.setColor(14730914);
                                                            String titleLine;
                                                            Draw.drawText(titleLine = new StringBuffer()
                                                                    .append("Ti\u00eau \u0111\u00ea\u0300:")
                                                                    .append(view.mailTitle).toString(), 5, 32, 0, -1, 14327619,
                                                                    g3);
                                                            String senderLine;
                                                            Draw.drawText(senderLine = new StringBuffer().append(view.mailFromLabel).append(view.mailSender)
                                                                    .toString(), 5, 32 + view.lineHeight, 0, -1, 14327619,
                                                                    g3);
                                                            // The attachment icon is drawn with anchor 24, which
                                                            // is RIGHT | TOP in MIDP Graphics, so it hangs from
                                                            // x 238 at the right edge.
                                                            if (view.dialogBox.hasAttachment) {
                                                                g3.drawImage(Record.attachmentIcon, 238, 37, 24);
                                                            }
                                                            view.menu.paint(g3);
                                                            break;
                                                        }
                                                    case 1:
                                                        view.optionMenu.paint(g3);
                                                        break;
                                                    case 2:
                                                        Draw.drawMessage(g3, view.gameState.infoText, (byte) 3);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                            break;
                                        }
                                    case 2:
                                        {
                                            Graphics g3 = g2;
                                            GameScreen view = host;
                                            Draw.drawSoftKeys((byte) 0, (byte) 1, g3);
                                            view.optionMenu.paint(g3);
                                            break;
                                        }
                                    default:
                                        break;
                                }
                                break;
                            }
                        case 123:
                            {
                                Graphics g2 = g;
                                GameScreen host = self;
                                // Only viewer state 1 paints here. Any other state leaves this
                                // mode blank.
                                if (self.viewerState != 0 && host.viewerState == 1) {
                                    Graphics g3 = g2;
                                    GameScreen view = host;
                                    host.paintMenu2(g3);
                                }
                                break;
                            }
                        case 124:
                            {
                                Graphics g2 = g;
                                GameScreen host = self;
                                // selectedCharacter indexes the character array directly and must
                                // be a valid index into it.
                                Draw.drawTitle(self.gameState.characterList.getCharacters()[host.gameState.selectedCharacter].getName(), g2);
                                host.menu.paint(g2);
                                Draw.drawSoftKeys((byte) -1, (byte) 1, g2);
                                break;
                            }
                        case 125:
                            self.drawQuestionTitle(g);
                            break;
                        case 126:
                            if (!self.tryDrawFullscreen(g)) {
                                self.gameState.eventQueue.paint(g);
                            }
                            break;
                        case 127:
                            if (self.gameState.gameScene != null) {
                                self.gameState.gameScene.paintList(g);
                            }
                            break;
                        case 128:
                            if (!self.tryDrawFullscreen(g) && self.gameState.craftUi != null) {
                                self.gameState.craftUi.paint(g);
                            }
                            break;
                        case 129:
                            if (!self.tryDrawFullscreen(g)) {
                                self.gameState.auctionView.paintBag(g);
                            }
                            break;
                        case 130:
                            self.drawHint(g);
                            break;
                        case 131:
                            self.drawHelpPanel(g);
                            break;
                        case 132:
                            self.drawTutorialPanel(g);
                            break;
                        case 133:
                            // This mode runs an update step from inside paint. It advances only
                            // while frames are being painted.
                            self.updateIdle();
                            break;
                        case 134:
                            self.drawListScreen(g);
                            break;
                        case 136:
                        case 140:
                            // Modes 136 and 140 share one painter, and the mode is passed on so
                            // the painter can tell them apart. The friend panel and skill book
                            // ranges below work the same way.
                            self.gameState.characterSheet.paint(g, self.mode);
                            break;
                        case 137:
                            self.drawGuildList(g);
                            break;
                        case 138:
                            self.paintSideList(g);
                            break;
                        case 139:
                            self.paintMemberList(g);
                            break;
                        case 141:
                            self.paintSelectionInfo(g);
                            break;
                        case 142:
                            {
                                Graphics g2 = g;
                                GameScreen host = self;
                                Draw.drawTitle("Tra ho\u0309i", g2);
                                host.menu.paint(g2);
                                break;
                            }
                        case 143:
                            self.drawTips(g);
                            break;
                        case 144:
                            if (self.gameState.gameScene != null) {
                                self.gameState.gameScene.paintDetail(g);
                            }
                            break;
                        case 145:
                            self.paintActivityList(g);
                            break;
                        case 146:
                            self.paintMemberDetail(g);
                            break;
                        case 149:
                            {
                                Graphics g2 = g;
                                GameScreen host = self;
                                Draw.drawTitle("Tinh luy\u00ea\u0323n", g2);
                                Draw.drawSoftKeys((byte) 31, (byte) 1, g2);
                                if (host.subState == 0) {
                                    host.drawStatusBars(g2);
                                    host.menu.paint(g2);
                                    host.drawCheckNote(g2);
                                }
                                host.drawRefineResult(g2);
                                break;
                            }
                        case 150:
                            self.paintTitledList(g);
                            break;
                        case 152:
                            {
                                Graphics g2 = g;
                                GameScreen host = self;
                                Draw.drawTitle("Ph\u00e2\u0300n th\u01b0\u01a1\u0309ng \u0111i\u00ea\u0309m danh hi\u00ea\u0323u",
                                        g2);
                                host.menu.paint(g2);
                                Draw.drawSoftKeys((byte) 18, (byte) 1, g2);
                                Draw.drawFooter("Phi\u0301m 0 ki\u00ea\u0309m tra", g2);
                                break;
                            }
                        case 153:
                            self.drawLevelUp(g);
                            break;
                        case 154:
                            self.drawChapter(g);
                            break;
                        case 155:
                            self.drawDetails(g);
                            break;
                        case 156:
                            self.drawSeedSelect(g);
                            break;
                        case 158:
                            {
                                Graphics g2 = g;
                                GameScreen host = self;
                                Draw.drawTitle("Ghi che\u0301p l\u01b0\u01a1ng", g2);
                                if (host.menu != null) {
                                    host.menu.paint(g2);
                                }
                                break;
                            }
                        case 159:
                            {
                                Graphics g2 = g;
                                GameScreen host = self;
                                self.paintInfoList("Chi ti\u00ea\u0301t l\u01b0\u01a1ng", g2, selectedIndex);
                                break;
                            }
                        case 160:
                        case 161:
                        case 162:
                        case 163:
                            self.gameState.friendPanel.paint(g, self.mode);
                            break;
                        case 164:
                        case 165:
                        case 166:
                            self.gameState.skillBook.paint(g, self.mode);
                            break;
                        case 167:
                            {
                                Graphics g2 = g;
                                GameScreen host = self;
                                Draw.drawTitle("Thi\u00ea\u0301t l\u00e2\u0323p h\u00ea\u0323 th\u00f4\u0301ng", g2);
                                if (host.menu != null) {
                                    host.menu.paint(g2);
                                }
                                break;
                            }
                        case 168:
                            self.paintItemSlots(g);
                            break;
                        case 169:
                            self.drawSkillDetail(g);
                            break;
                        case 170:
                            self.gameState.guildData.paint(g);
                            break;
                        case 171:
                            self.gameState.shopData.paint(g);
                            break;
                        case 172:
                            self.gameState.bankData.paint(g);
                            break;
                        case 173:
                            self.paintScene(g);
                            self.gameState.friendList.paint(g);
                            break;
                        case 174:
                            self.gameState.mapPanel.paint(g);
                            break;
                        case 175:
                            self.gameState.boardRenderer.paint(g);
                            break;
                        case 177:
                            self.gameState.editor.paintExtra(g);
                            break;
                        case 178:
                            self.gameState.actorLayer.paint(g);
                            break;
                        case 179:
                            self.gameState.mailPanel.paint(g);
                            break;
                        default:
                            break;
                    }
                } else if (screenId == 21) {
                    drawMapScreen(this.graphics);
                } else if (screenId == 4) {
                    paintScene(this.graphics);
                    Draw.drawText("Chu\u00e2\u0309n bi\u0323 va\u0300o tha\u0301ch \u0111\u00e2\u0301u!", 120, 90, anchorCenter, 0,
                            16776960, this.graphics);
                    Draw.drawNumber(120, 160, gameState.battleCountdown, this.graphics);
                    gameState.world.paint(this.graphics);
                } else if (screenId == 23) {
                    drawLoadingScreen(this.graphics);
                } else {
                    // All remaining screens paint the scene first and the world layer last, so
                    // screen-specific panels sit between the two.
                    paintScene(this.graphics);
                    // A locked screen returns here, before the world layer and before every
                    // overlay, including the network warning and the message box.
                    if (gameState.screenLocked) {
                        drawLockedScreen(this.graphics);
                        return;
                    }
                    if (screenId == 11) {
                        gameState.characterList.paint(this.graphics);
                        if (state == 1) {
                            int remaining;
                            // The elapsed time is cast to int and then divided by 1000, so seconds
                            // are truncated. For example, 4.5 s elapsed shows 15 - 4 = 11. At 0 or
                            // below, the action fires on the frame that observes it. That action
                            // is a return to character select in state 1, and a quit in state 2.
                            if ((remaining = 15 - (int) (Clock.now() - countdownStart) / 1000) <= 0) {
                                returnToCharacterSelect();
                            } else {
                                Draw.drawConfirm(this.graphics,
                                        new StringBuffer().append(remaining)
                                        .append("s cho\u0323n la\u0323i nh\u00e2n v\u00e2\u0323t").toString(), null,
                                        "Huy\u0309");
                            }
                            // Once the player finishes loading, the screen switches to 10 even in
                            // the middle of a countdown.
                            if (player.loadState == 1) {
                                setScreen((short) 10, true);
                            }
                        } else if (state == 2) {
                            int remaining;
                            if ((remaining = 15 - (int) (Clock.now() - countdownStart) / 1000) <= 0) {
                                gameState.quit(true);
                            } else {
                                Draw.drawConfirm(this.graphics,
                                        new StringBuffer().append(remaining)
                                        .append("s thoa\u0301t kho\u0309i tro\u0300 ch\u01a1i").toString(),
                                        "Thoa\u0301t ngay", "Huy\u0309");
                            }
                            if (player.loadState == 1) {
                                setScreen((short) 10, true);
                            }
                        } else if (state == 3) {
                            Draw.drawConfirm(this.graphics,
                                    "Ba\u0323n hi\u00ea\u0323n ta\u0323i la\u0300 du kha\u0301ch, n\u00ea\u0301u thoa\u0301t nh\u00e2n v\u00e2\u0323t se\u0303 bi\u0323 xoa\u0301, xa\u0301c nh\u00e2\u0323n thoa\u0301t",
                                    "Thoa\u0301t", "Huy\u0309");
                        }
                    } else if (screenId == 3) {
                        Draw.drawSoftKeys((byte) 0, (byte) 1, this.graphics);
                        gameState.mainMenu.paint(this.graphics);
                    } else if (screenId == 9) {
                        Draw.drawSoftKeys((byte) 0, (byte) 1, this.graphics);
                        gameState.mainMenu.paint(this.graphics);
                    } else if (screenId == 43) {
                        // In a guild, the main menu is not painted on this screen.
                        if (!gameState.inGuild) {
                            Draw.drawSoftKeys((byte) 0, (byte) 1, this.graphics);
                            gameState.mainMenu.paint(this.graphics);
                        }
                    } else if (screenId == 16) {
                        drawTradeScreen(this.graphics);
                    } else if (screenId == 18) {
                        // The battle view is painted only while nothing is loading.
                        if (gameState.loadingCount == 0) {
                            drawBattleScreen(this.graphics);
                        }
                    } else if (screenId == 20) {
                        drawRelationScreen(this.graphics);
                    } else if (screenId != 42) {
                        if (screenId == 99) {
                            drawEventScreen(this.graphics);
                        } else if (screenId == 12) {
                            gameState.world.paintFullMap(this.graphics);
                        }
                    }
                    gameState.world.paint(this.graphics);
                }
            } else {
                Graphics g = this.graphics;
                GameScreen self = this;
                if (state == 0) {
                    self.drawLoginScreen(g);
                } else if (self.state == 1) {
                    Draw.drawMessage(g, self.gameState.noticeText, (byte) 0);
                }
            }
        }
        // While anything is loading, the spinner replaces all the status overlays. The overlays
        // for buffs, effects, death, root, stun and fullscreen are not drawn until loadingCount
        // returns to 0.
        if (gameState.loadingCount > 0) {
            Draw.drawLoading(this.graphics, GameSession.currentTime);
        } else {
            if (gameState.buffActive && gameState.currentBuff != null) {
                gameState.currentBuff.paint(this.graphics);
            }
            if (gameState.inGuild) {
                drawOverlay(this.graphics);
            }
            if (gameState.effectActive && gameState.currentEffect != null) {
                gameState.currentEffect.paint(this.graphics);
            }
            if (gameState.isDead && gameState.currentStatus != null) {
                gameState.currentStatus.paint(this.graphics);
            }
            if (gameState.isRooted && gameState.currentTimed != null) {
                gameState.currentTimed.paint(this.graphics);
            }
            // Stun and fullscreen are the overlays that the canPaint check above pairs with. Stun
            // takes priority when both are set.
            if (gameState.isStunned) {
                tryDrawDetail(this.graphics);
            } else if (gameState.fullscreenOpen) {
                tryDrawFullscreen(this.graphics);
            }
        }
        // The challenge prompt dims the whole screen and is drawn after the other overlays, so it
        // covers them. With no choices, both soft-key labels are cleared. The spinner is redrawn
        // above the dimming so loading stays visible.
        if (gameState.challengeActive && screenId == 10) {
            Draw.dimArea(0, 0, 240, 320, this.graphics);
            Draw.drawChoiceBox((short) 20, (short) 200, gameState.message, gameState.names, (short) itemIndex, this.graphics);
            if (gameState.names.length > 0) {
                Draw.drawSoftKeys((byte) 0, (byte) -1, this.graphics);
            } else {
                Draw.drawSoftKeyLabels(null, null, this.graphics);
            }
            if (gameState.loadingCount > 0) {
                Draw.drawLoading(this.graphics, GameSession.currentTime);
            }
            Draw.drawFooter("\u00c2\u0301n # va\u0300o k\u00eanh chat", this.graphics);
        }
        // The network warning is drawn over everything painted so far, regardless of screen.
        if (!Connection2.healthy) {
            Draw.drawConfirm(this.graphics, "Ma\u0323ng kh\u00f4ng t\u00f4\u0301t \u0111ang ti\u0300m nguy\u00ean nh\u00e2n", null,
                    null);
        }
        // The message box is suppressed on screen 12.
        if (gameState.messageBox != null && screenId != 12) {
            gameState.messageBox.paint(this.graphics);
        }
        drawNotice(this.graphics);
        if (isInMenuScreen() && gameState.settings != null) {
            gameState.settings.paint(this.graphics);
        }
        // The message for screen 100 is repeated here so it stays on top of the message box, the
        // notice and the settings overlay drawn just before.
        if (screenId == 100) {
            Draw.drawMessage(this.graphics, "Ma\u0323ng l\u00f4\u0303i, \u0111\u0103ng nh\u00e2\u0323p la\u0323i", (byte) 0);
        }
    }
}
