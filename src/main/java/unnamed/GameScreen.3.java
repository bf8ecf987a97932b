package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import lib.chat.data.config.ChannelLimits;

public final class GameScreen extends GameCanvas implements ScreenListener, Runnable {
    public long elapsedTime = 0L;
    public int frameDelay = 40;
    byte phase;
    /**
     * Read from Engine once, when the screen is created.
     */
    private final int fontSize = Engine.fontSize;
    private int tick;
    public Player player;
    boolean dialogOpen;
    private TextInput textInput;
    UiLayout menu;
    UiLayout detailPanel2;
    private UiLayout backupRing;
    OptionList optionMenu;
    private OptionList confirmMenu;
    GameSession gameState;
    Inventory inventory;
    boolean active = true;
    short screenId = 7;
    short pendingAction3;
    boolean visible = true;
    private byte pendingAction = 0;
    public short mode;
    private short level;
    public byte pageIndex;
    public byte tabIndex;
    /**
     * Static, so the selection is shared by every GameScreen.
     */
    public static byte selectedIndex;
    public byte pageIndex2;
    byte hoverIndex;
    private byte dialogState;
    public byte state;
    public byte subState;
    public byte pageIndex3;
    public byte itemIndex;
    public static byte actionCount2;
    private byte cursorIndex = 1;
    private int menuPos;
    public String statusText = "";
    private byte pendingAction2 = -1;
    private static byte KIND_NONE = 0;
    private static byte ACTION_UNEQUIP = 1;
    private static byte ACTION_ASSIGN_TO_SLOT = 2;
    private static byte ACTION_DROP = 3;
    private static byte ACTION_EXIT = 6;
    private static byte ACTION_VIEW_STATS = 10;
    private static byte ACTION_REMOVE_ENTRY = 14;
    private static byte ACTION_RENAME = 15;
    private static byte ACTION_CANCEL = 16;
    private static byte ACTION_CLEAR_ALL = 17;
    private short[] bonusTable = {7, -4, 0, 5, 7, 8, 4, 17, 0, 10, 7, 15, 2, 24, 24, 3};
    private Graphics graphics;
    private Thread gameThread;
    private byte lastScreen;
    public boolean soundOn = true;
    private byte menuKind = 0;
    public static int barWidth = 100;
    private static int animationTick = 0;
    private int cursorTick = 0;
    private boolean busy2;
    private int costValue;
    private boolean dirty = false;
    private byte confirmState = 0;
    public Item[] itemSlots = new Item[10];
    public int focusIndex2 = 0;
    private byte hasTarget;
    private short currentTab = 0;
    private short listCursor2 = 0;
    private static int auctionCount;
    ItemGrid editor;
    private Widget inventoryView;
    private boolean isLoading = false;
    private byte drawFlag;
    private byte cursorRow = 0;
    private boolean maxedOut = false;
    Popup dialog2 = null;
    String currentName = "";
    private byte columnIndex = 0;
    public int[] counts2;
    public static boolean tutorialShown = false;
    private ChatPanel chatPanel = new ChatPanel();
    public String refineText = "";
    public int[] successRates;
    public int[] bonusRates;
    public short[] priceTable;
    public byte[] successPercents;
    private byte buyMode;
    private String[] equipLabels = {
        "S\u01b0\u0309a trang bi\u0323 na\u0300y",
        "S\u01b0\u0309a trang bi\u0323 tr\u00ean ng\u01b0\u01a1\u0300i",
        "S\u01b0\u0309a t\u00e2\u0301t ca\u0309 trang bi\u0323"};
    private byte dialogState2 = 0;
    private String message;
    private int scrollY;
    private String[] mainMenuLabels = {"C\u01a1\u00a0b\u1ea3n", "Chi\u00ea\u0301n \u0111\u00e2\u0301u", "Danh vo\u0323ng", "Vinh d\u01b0\u0323", "Tra\u0323ng tha\u0301i"};
    private String[][] answerTable;
    private String[] menuLabels = {"Ho\u0300m th\u01b0 nh\u00e2\u0323n", "Vi\u00ea\u0301t th\u01b0"};
    public DialogBox dialogBox;
    private Page[] pageViews;
    private int currentPage = 0;
    private boolean batchMode = false;
    int pendingAction4 = 0;
    /**
     * Mail text is split into pages of this many lines.
     */
    private static final byte LEVEL_CAP = (byte)(268 / Engine.lineHeight - 1);
    private String anonymousName = "V\u00f4 danh";
    private static final String[] replyLabels = {"Nh\u00e2\u0323n toa\u0300n b\u00f4\u0323", "Nh\u00e2\u0323n ti\u00ea\u0300n", "Tra\u0309 l\u01a1\u0300i", "Tra\u0309 la\u0323i"};
    private byte detailIndex;
    private byte lastAction;
    private Player detailPanel;
    private short maxValue = 10;
    private byte actionCount = 0;
    private byte calendarColumns = 4;
    private int groupOffset = 0;
    public byte alignment = 0;
    public Button[] buttons;
    private byte armorSlot = 0;
    private byte accessorySlot = 0;


    /**
     * Switches to newScreen and, when initialize is true, runs that screen's setup. When
     * initialize is false, only screens 10 and 11 get a lighter reset. If gameState is null the
     * call does nothing, and screenId is left unchanged as well.
     */
    public final void setScreen(short newScreen, boolean initialize) {
        if(this.gameState == null) {
            return;
        }

        // Screens are released on every call, even when the id does not change.
        this.releaseScreens();
        // Only screen 30 enters the menu; every other screen leaves it.
        if(newScreen == 30) {
            Engine.enterMenu();
        } else {
            Engine.leaveMenu();
        }

        // The message bar is kept for screens 21, 30 and 100 and cleared for all others.
        if(newScreen != 21 && newScreen != 30 && newScreen != 100) {
            this.gameState.messageBar.clear();
        }

        int changed = 0;
        // The previous screen is recorded only on a real change. Calling again with the same id
        // keeps the earlier previous screen rather than overwriting it with the current one.
        if(newScreen != this.screenId) {
            changed = 1;
            this.pendingAction3 = this.screenId;
            this.screenId = newScreen;
        }

        this.gameState.previousScreen = this.pendingAction3;
        this.gameState.currentScreen = this.screenId;
        // Modes 13 and 123 open the same blacklist page below. When level is 123, a mode of 13 is
        // replaced by 123, so this pair does not count as a mode change and the selection is kept.
        if(this.level == 123 && this.mode == 13) {
            this.mode = this.level;
        }

        if(this.mode != this.level) {
            changed = 1;
        }

        // Selection state starts over whenever the screen or the mode changes.
        if(changed != 0) {
            this.gameState.currentMode = this.mode;
            actionCount2 = 0;
            this.pageIndex = 0;
            this.tabIndex = 0;
            selectedIndex = 0;
            this.pageIndex2 = 0;
            this.hoverIndex = 0;
            this.dialogState = 0;
            this.itemIndex = 0;
            this.subState = 0;
            this.pageIndex3 = 0;
            this.state = 0;
        }

        // The scroll offset is reset on every call, whatever initialize is.
        Draw.scrollOffset = 0;
        if(initialize) {
            switch(this.screenId) {
                case -11:
                    this.gameState.closePanels();
                    // The quitting flag is set before stopGame runs.
                    Engine.quitting = true;
                    this.stopGame();
                    break;
                case -10:
                    this.gameState.closePanels();
                    // The stored busy flag is applied once and then cleared, so it affects only
                    // this call.
                    this.gameState.network.setBusy(this.busy2);
                    this.busy2 = false;
                    this.gameState.network.send((byte)9, (byte)6);
                    break;
                case 2:
                    // An existing trade session is reused as is, so its partner name and id are
                    // not overwritten.
                    if(this.gameState.trade == null) {
                        this.gameState.trade = new TradeSession(this.gameState);
                        this.gameState.trade.partnerName = this.gameState.tradePartnerName;
                        this.gameState.trade.partnerId = this.gameState.tradePartnerId;
                    }

                    this.mode = 43;
                    // This nested call runs the full mode-43 setup, which reads trade.ownItems, so
                    // the trade session must exist before it. When it returns, screenId is already
                    // 30, and the final key check below works on that.
                    this.setScreen((short)30, true);
                    break;
                case 3:
                    this.gameState.overlay.attach(this);
                    this.gameState.overlay.show();
                    break;
                case 4:
                    this.cursorTick = this.tick;
                    break;
                case 10:
                    Engine.loadStoreIcons(false);
                    Engine.loadEffects(false);
                    Engine.clearCache();
                    Draw.reset();
                    this.resetScreenState();
                    this.dialogOpen = false;
                    // When a guide step is pending, the screen is handed to 12 without initialize,
                    // so case 12's guide.show is not run by this path. The return also skips the
                    // held-key check at the end of the outer call.
                    if(this.gameState.guide.hasPending()) {
                        this.gameState.guide.startNext();
                        this.setScreen((short)12, false);
                        return;
                    }
                    break;
                case 11:
                    this.initPlayScreen();
                    break;
                case 12:
                    this.gameState.guide.show();
                    break;
                case 15:
                    // Without initialize, mode 30's menu contents are not built; only the common
                    // bookkeeping runs.
                    this.setScreen((short)30, false);
                    break;
                case 16:
                    this.gameState.mapLoader.setState((byte)2, false);
                    this.gameState.mapLoader.start();
                    break;
                case 17:
                    this.gameState.closePanels();
                    if(Connection2.connected) {
                        // An id login is used once: the flag is cleared before logging in, and the
                        // account id is sent as a decimal string. Otherwise the first account name
                        // is used. Nothing happens while disconnected.
                        if(Engine.loginWithId) {
                            Engine.loginWithId = false;
                            this.gameState.login(Engine.loginInfo[2], Engine.loginInfo[1], Integer.toString(Engine.accountId));
                            break;
                        }
                        this.gameState.login(Engine.loginInfo[2], Engine.loginInfo[1], Engine.accountNames[0]);
                    }
                    break;
                case 18:
                    GameSession.pendingRequests.clear();
                    break;
                case 21:
                    this.pageIndex = this.columnIndex;
                    // This selects the last message the channel keeps. If the list is longer than
                    // the channel limit, the limit minus one is used, otherwise the size minus
                    // one. With a limit of 50, 80 messages give 49 and 12 messages give 11. An
                    // empty list gives -1, which the next check raises to 0.
                    selectedIndex = (byte)(this.gameState.channelMessages[this.pageIndex].size() > ChannelLimits.maxMessages[this.pageIndex]?ChannelLimits.maxMessages[this.pageIndex] - 1:this.gameState.channelMessages[this.pageIndex].size() - 1);
                    if(selectedIndex < 0) {
                        selectedIndex = 0;
                    }

                    this.gameState.openChannel(this.pageIndex, selectedIndex);
                    this.gameState.messageBar.addTip("\u00c2\u0301n # no\u0301i nhanh");
                    this.gameState.messageBar.addTip("\u00c2\u0301n th\u00f4ng tin phi\u0301m tra\u0301i ki\u00ea\u0309m tra");
                    this.gameState.messageBar.addTip("K\u00eanh co\u0301 th\u00ea\u0309 du\u0300ng phi\u0301m s\u00f4\u0301 \u0111\u00f4\u0309i nhanh");
                    break;
                case 22:
                    this.setScreen((short)31, true);
                    break;
                case 23:
                    this.openDialog(16, true, null, 0);
                    break;
                case 30: {
                    // The mode is captured before the handlers run, so the listener at the end is
                    // told the mode that was opened even if a handler changes this.mode.
                    short currentMode = this.mode;
                    if(this.gameState.keysHeld) {
                        this.clearInputState();
                    }

                    // menuPos is 2 for every mode.
                    this.menuPos = 2;
                    switch(currentMode) {
                        case 0:
                            this.openMainMenu();
                            break;
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 46:
                        case 53:
                        case 59:
                        case 132:
                        case 149:
                            this.openScreen(currentMode);
                            break;
                        case 12:
                            this.initFriendList();
                            break;
                        case 13:
                        case 123:
                            this.loadBlacklistPage();
                            break;
                        case 14:
                            this.loadFriendPage();
                            break;
                        case 15:
                        case 36:
                            this.showTargetSelect();
                            break;
                        case 16:
                            // An entry id of -1 means the target has no entry. In that case it is
                            // read as an NpcEntity template id, so such a target has to be an
                            // NpcEntity for the cast to hold.
                            if(this.gameState.target.entryId != -1) {
                                this.listCursor2 = (short)this.gameState.target.entryId;
                            } else {
                                this.listCursor2 = ((NpcEntity)this.gameState.target).templateId;
                            }
                            this.currentTab = ((Entity)this.gameState.target).typeId;
                            // The loading message is drawn and flushed before loadPanel, so it is
                            // on screen while the panel loads.
                            Draw.drawMessage(this.graphics, "\u0110ang ta\u0309i...", null, null);
                            this.flushGraphics();
                            this.loadPanel(false);
                            break;
                        case 17:
                            this.loadCommList();
                            break;
                        case 20:
                            this.loadContactTable();
                            break;
                        case 21:
                            this.detailPanel2 = new UiLayout();
                            this.detailPanel2.load("/data/ui/commList2.bin");
                            this.gameState.requestContacts();
                            break;
                        case 30:
                            this.loadSettingsPage();
                            this.gameState.guide.trigger(19);
                            break;
                        case 31: {
                            if(this.menu != null) {
                                this.menu = null;
                            }

                            this.menu = new UiLayout();
                            this.menu.style = 2;
                            this.menu.load("/data/ui/store.bin");
                            ItemGrid storeGrid;
                            (storeGrid = this.getItemAt(0)).setItems(this.gameState.storeItems);
                            storeGrid.owner = this;
                            // One title slot is made per grid entry, but only the first is filled.
                            storeGrid.titles = new String[storeGrid.size()];
                            storeGrid.titles[0] = ((Item)this.gameState.storeItems[0]).name;
                            this.gameState.selectedStoreItem = this.getItemAt(0).selectedItem();
                            byte category = this.gameState.storeCategory;
                            ItemGrid bagGrid = this.getItemAt(2);
                            // The bottom edge of the store grid is kept in scrollY.
                            this.scrollY = ((Widget)storeGrid).y + storeGrid.height;
                            bagGrid.setItems(this.gameState.bag.itemsOf(category));
                            bagGrid.owner = this;
                            this.showCategory(category);
                            // Store icons are loaded on first use only, when none are held yet.
                            if(Engine.storeIcons == null) {
                                Engine.loadStoreIcons(true);
                            }
                            break;
                        }
                        case 32:
                            this.loadRankingList();
                            break;
                        case 42:
                            this.loadSkillList();
                            break;
                        case 43: {
                            this.resetSelection();
                            this.menu = new UiLayout();
                            this.menu.load("/data/ui/Player_Trade.bin");
                            ItemGrid ownGrid = this.getItemAt(0);
                            ItemGrid partnerGrid = this.getItemAt(1);
                            ownGrid.setItems(this.gameState.trade.ownItems);
                            ownGrid.owner = this;
                            partnerGrid.owner = this;
                            partnerGrid.setItems(this.gameState.trade.partnerItems);
                            this.getBaseItem(2).selected = true;
                            this.menu.focus((byte)2);
                            this.initTabs((byte)2, (byte)2);
                            // Field 9 shows the hero's gold, while widget 2 is selected and
                            // focused.
                            this.getStatItem(9).value = this.gameState.hero.gold;
                            this.state = 0;
                            this.pageIndex3 = 0;
                            break;
                        }
                        case 44: {
                            this.menu = new UiLayout();
                            this.menu.load("/data/ui/BidList.bin");
                            this.buildMenu(new String[]{"T\u00ean", "S\u00f4\u0301 l\u01b0\u01a1\u0323ng", "Th\u01a1\u0300i gian"});
                            Label firstLabel = this.getSkillItem(2);
                            Label secondLabel = this.getSkillItem(3);
                            Label thirdLabel = this.getSkillItem(4);
                            firstLabel.lines = new String[1];
                            firstLabel.lines[0] = "Ca\u0323nh tranh";
                            secondLabel.lines = new String[1];
                            secondLabel.lines[0] = "M\u00f4\u0323t gia\u0301";
                            thirdLabel.lines = new String[1];
                            thirdLabel.lines[0] = "Hi\u00ea\u0323n co\u0301";
                            if(this.gameState.listingCount > 0) {
                                InfoPanel bidField = this.getStatItem(5);
                                InfoPanel buyoutField = this.getStatItem(6);
                                bidField.style = 0;
                                bidField.value = this.gameState.bidPrices[0];
                                buyoutField.value = this.gameState.buyoutPrices[0];
                                buyoutField.style = 0;
                                // A zero buyout price switches its field to style 5.
                                if(buyoutField.value == 0L) {
                                    buyoutField.style = 5;
                                }
                            }

                            byte total;
                            // The selection is clamped to the last listing only when at least one
                            // listing exists; with none it is left as it was.
                            if((total = this.gameState.listingTotal) >= 1 && selectedIndex >= total) {
                                selectedIndex = (byte)(total - 1);
                            }

                            InfoPanel goldField;
                            (goldField = this.getStatItem(7)).style = 0;
                            goldField.value = this.player.gold;
                            break;
                        }
                        case 45: {
                            this.menu = new UiLayout();
                            this.menu.load("/data/ui/auctionMySaleList.bin");
                            this.buildMenu(new String[]{"T\u00ean", "S\u00f4\u0301 l\u01b0\u01a1\u0323ng", "Th\u01a1\u0300i gian"});
                            Label firstLabel = this.getSkillItem(2);
                            Label secondLabel = this.getSkillItem(3);
                            Label thirdLabel = this.getSkillItem(4);
                            firstLabel.lines = new String[1];
                            firstLabel.lines[0] = "Ng\u01b0\u01a1\u0300i ca\u0323nh tranh:";
                            secondLabel.lines = new String[1];
                            secondLabel.lines[0] = "Gia\u0301 ca\u0323nh tranh:";
                            thirdLabel.lines = new String[1];
                            // The label defaults to a single space and is replaced by the first
                            // bidder's name when listings exist.
                            thirdLabel.lines[0] = " ";
                            if(this.gameState.listingCount > 0) {
                                thirdLabel.lines[0] = this.gameState.bidderNames[0];
                                InfoPanel bidField;
                                (bidField = this.getStatItem(5)).value = this.gameState.bidPrices[0];
                            }

                            if(this.itemIndex == 1) {
                                this.state = 1;
                                break;
                            }

                            this.state = 0;
                            break;
                        }
                        case 47:
                            this.loadNumberedList();
                            break;
                        case 48: {
                            this.menu = new UiLayout();
                            this.menu.load("/data/ui/BidList.bin");
                            this.buildMenu(new String[]{"T\u00ean", "S\u00f4\u0301 l\u01b0\u01a1\u0323ng"});
                            Label resultLabel = this.getSkillItem(2);
                            Label secondLabel = this.getSkillItem(3);
                            Label thirdLabel = this.getSkillItem(4);
                            resultLabel.lines = new String[1];
                            resultLabel.lines[0] = "";
                            secondLabel.lines = new String[1];
                            secondLabel.lines[0] = "";
                            thirdLabel.lines = new String[1];
                            thirdLabel.lines[0] = "";
                            InfoPanel firstField = this.getStatItem(5);
                            InfoPanel secondField = this.getStatItem(6);
                            InfoPanel thirdField = this.getStatItem(7);
                            firstField.style = 5;
                            secondField.style = 5;
                            thirdField.style = 5;
                            if(this.gameState.listingCount > 0) {
                                switch(this.gameState.resultCodes[0]) {
                                    // Codes 0 and 4 show the same text but take the price from
                                    // different arrays: code 0 uses the buyout price and code 4
                                    // uses the bid price. Any other code leaves the label empty.
                                    case 0:
                                        resultLabel.lines[0] = new StringBuffer()
                                                .append("Ba\u0323n \u0111a\u0303 ba\u0301n tha\u0300nh c\u00f4ng")
                                                .append(((Item)this.gameState.resultItems[0]).name)
                                                .append(", gia\u0301 giao di\u0323ch la\u0300:")
                                                .append(Clock.format((long)this.gameState.buyoutPrices[0])).append("\u3002")
                                                .toString();
                                        break;
                                    case 1:
                                        resultLabel.lines[0] = new StringBuffer().append("Ba\u0323n va\u0300")
                                                .append(((Item)this.gameState.resultItems[0]).name)
                                                .append("ca\u0323nh tranh th\u00e2\u0301t ba\u0323i.")
                                                .toString();
                                        break;
                                    case 2:
                                        resultLabel.lines[0] = new StringBuffer().append("Ba\u0323n va\u0300")
                                                .append(((Item)this.gameState.resultItems[0]).name)
                                                .append("ca\u0323nh tranh \u0111a\u0303 tha\u0300nh c\u00f4ng.")
                                                .toString();
                                        break;
                                    case 3:
                                        resultLabel.lines[0] = new StringBuffer().append("Ba\u0323n")
                                                .append(((Item)this.gameState.resultItems[0]).name)
                                                .append("Ch\u01b0a ba\u0301n \u0111\u01b0\u01a1\u0323c.")
                                                .toString();
                                        break;
                                    case 4:
                                        resultLabel.lines[0] = new StringBuffer()
                                                .append("Ba\u0323n \u0111a\u0303 ba\u0301n tha\u0300nh c\u00f4ng")
                                                .append(((Item)this.gameState.resultItems[0]).name)
                                                .append(", gia\u0301 giao di\u0323ch la\u0300:")
                                                .append(Clock.format((long)this.gameState.bidPrices[0])).append("\u3002")
                                                .toString();
                                        break;
                                    case 5:
                                        resultLabel.lines[0] = new StringBuffer().append("Ba\u0323n va\u0300")
                                                .append(((Item)this.gameState.resultItems[0]).name)
                                                .append("Mua m\u00f4\u0323t gia\u0301 tha\u0300nh c\u00f4ng.")
                                                .toString();
                                        break;
                                    default:
                                        break;
                                }
                            }

                            resultLabel.font = this.fontSize;
                            resultLabel.width = 230;
                            break;
                        }
                        case 63:
                            this.loadRefineScreen();
                            break;
                        case 69:
                            // Nothing is shown when there are no notices or the first one is
                            // empty. The first entry must not be null.
                            if(this.gameState.notices != null && !this.gameState.notices[0].equals("")) {
                                this.gameState.messageBar.show(this.gameState.notices[0]);
                            }
                            break;
                        case 70:
                            // The depot items are loaded before the category view and depot screen
                            // are built from them.
                            this.gameState.loadDepot(this.gameState.depotItems);
                            this.showCategory((byte)0);
                            this.dialogState2 = 0;
                            this.initDepotScreen();
                            break;
                        case 75:
                            this.gameState.questLog.refresh();
                            break;
                        case 110: {
                            this.menu = new UiLayout();
                            this.menu.load("/data/ui/trade_with_npc.bin");
                            ItemGrid goodsGrid = this.getItemAt(0);
                            goodsGrid.owner = this;
                            goodsGrid.setItems(this.gameState.npcGoods);
                            // The page size equals the full number of goods, so all of them show
                            // on one page.
                            goodsGrid.setPageSize((byte)goodsGrid.items().length);
                            goodsGrid.showPrices = true;
                            goodsGrid.buyable = true;
                            goodsGrid.setPrices(this.gameState.npcPrices);
                            this.buyMode = this.gameState.npcTradeMode;
                            // In mode 0, widgets 1 and 2 are removed and only the goods grid takes
                            // focus. In mode 1, widget 2 is removed and the bag grid is filled by
                            // NPC type. For any other buyMode, both grids are left as loaded.
                            if(this.buyMode == 0) {
                                this.buyMode = 0;
                                this.menu.removeWidget(1);
                                this.menu.removeWidget(2);
                                this.menu.focus((byte)0);
                                break;
                            }

                            if(this.buyMode == 1) {
                                this.menu.removeWidget(2);
                                ItemGrid bagGrid = this.getItemAt(1);
                                bagGrid.owner = this;
                                bagGrid.multiSelect = true;
                                bagGrid.setSelectable(true);
                                // NPC types 8, 42 and 43 take equipment (category 0), 10 takes
                                // potions (1), 11 takes materials (2), and 12, 87, 88 and 96 take
                                // specials (4). Any other type leaves the bag grid without items.
                                if(this.gameState.npcType != 8 && this.gameState.npcType != 42 && this.gameState.npcType != 43) {
                                    if(this.gameState.npcType == 10) {
                                        bagGrid.setItems(this.inventory.potions);
                                        this.showCategory((byte)1);
                                        break;
                                    }

                                    if(this.gameState.npcType == 11) {
                                        bagGrid.setItems(this.inventory.materials);
                                        this.showCategory((byte)2);
                                        break;
                                    }

                                    if(this.gameState.npcType != 12 && this.gameState.npcType != 96 && this.gameState.npcType != 87
                                            && this.gameState.npcType != 88) {
                                        break;
                                    }

                                    bagGrid.setItems(this.inventory.specials);
                                    this.showCategory((byte)4);
                                    break;
                                }

                                bagGrid.setItems(this.inventory.equipments);
                                this.showCategory((byte)0);
                            }
                            break;
                        }
                        case 112:
                            this.gameState.guild.openMembers();
                            break;
                        case 115: {
                            this.gameState.requestAttributes();
                            this.menu = new UiLayout();
                            this.menu.load("/data/ui/RoleAttribute.bin");
                            String[][][] cellTexts = null;
                            int[][][] cellColors = null;
                            Image[][] cellImages = null;
                            int[] honorColors = {7590856, 14327619};
                            // Tab 0 is the basic page, tab 2 the fame table, the others a stat table.
                            for(byte tabNumber = 0; tabNumber < this.mainMenuLabels.length; tabNumber++) {
                                Tab tab;
                                (tab = this.getBaseItem(tabNumber)).content.width = 240;
                                // Each tab's content is 240 wide and fills the 268 height below
                                // the tab header. Each table starts 2 px under the header and is 4
                                // px shorter than the content.
                                tab.content.height = (short)(268 - tab.height);
                                String label = this.mainMenuLabels[tabNumber];
                                tab.title = label;
                                if(tabNumber == 0) {
                                    tab.selected = true;
                                } else {
                                    if(tabNumber == 2) {
                                        MenuEntry2 fameTable;
                                        ((Widget)(fameTable = (MenuEntry2)tab.content.getWidget((byte)0))).y = (short)(((Widget)tab).y
                                                + tab.height + 2);
                                        fameTable.height = (short)(tab.content.height - 4);
                                        fameTable.setTable(this.gameState.fameTitles, this.gameState.fameValues, null, this.gameState.fameColors);
                                    } else {
                                        Candidate table;
                                        ((Widget)(table = (Candidate)tab.content.getWidget((byte)0))).y = (short)(((Widget)tab).y
                                                + tab.height + 2);
                                        table.setHeight((short)(tab.content.height - 4));
                                        int rowCount = 0;
                                        String[][][] rowTexts = null;
                                        int[][][] rowColors = null;
                                        if(tabNumber == 1) {
                                            rowTexts = new String[rowCount = this.gameState.combatStats.length][1][];
                                            rowColors = new int[rowCount][1][];
                                            for(int row = 0; row < rowCount; row++) {
                                                rowTexts[row][0] = this.gameState.combatStats[row];
                                                rowColors[row][0] = this.gameState.combatColors[row];
                                            }
                                        } else if(tabNumber == 3) {
                                            rowTexts = new String[rowCount = this.gameState.honorNames.length][1][];
                                            rowColors = new int[rowCount][1][];
                                            for(int row = 0; row < rowCount; row++) {
                                                rowTexts[row][0] = new String[]{this.gameState.honorNames[row],
                                                        new StringBuffer().append("\uff1a")
                                                        .append(String.valueOf(this.gameState.honorValues[row])).toString()};
                                                rowColors[row][0] = honorColors;
                                            }
                                        } else if(tabNumber == 4) {
                                            table.setHeaders(new String[]{"T\u00ean tra\u0323ng tha\u0301i",
                                                    "Th\u01a1\u0300i gian duy tri\u0300"});
                                            int size;
                                            cellTexts = new String[size = this.gameState.statusEffects.size()][table.columnCount()][];
                                            cellColors = null;
                                            cellImages = new Image[size][table.columnCount()];
                                            for(int row = 0; row < this.gameState.statusEffects.size(); row++) {
                                                StatusEffect effect = (StatusEffect)this.gameState.statusEffects.elementAt(row);
                                                for(int column = 0; column < table.columnCount(); column++) {
                                                    cellTexts[row][column] = new String[]{column == 0?effect.name:effect.durationText};
                                                    if(effect.iconIndex >= 0) {
                                                        int frame;
                                                        // The icon index packs a sheet row in bits 4-7 and a
                                                        // column in bits 0-3. For example, 0x23 on a sheet
                                                        // of 8 columns gives frame 2*8+3 = 19. Frames past
                                                        // the end of the sheet, and negative icon indexes,
                                                        // leave the cell without an image. Only column 0
                                                        // ever gets one.
                                                        if((frame = (effect.iconIndex >> 4 & 0xf) * Engine.statusIcons.columns
                                                                + (effect.iconIndex & 0xf)) < Engine.statusIcons.frames.length) {
                                                            cellImages[row][column] = column == 0?Engine.statusIcons.frames[frame]:null;
                                                        } else {
                                                            cellImages[row][column] = null;
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        if(rowCount > 0) {
                                            cellTexts = new String[rowCount + 0][1][];
                                            cellColors = new int[rowCount + 0][1][];
                                            for(int row = 0; null != rowTexts && row < rowCount; row++) {
                                                cellTexts[row] = rowTexts[row];
                                                cellColors[row] = rowColors[row];
                                            }
                                        }

                                        // Column 0 is flagged false and every other column true.
                                        boolean[] columnFlags = new boolean[table.columnCount()];
                                        for(int column = 0; column < columnFlags.length; column++) {
                                            if(0 == column) {
                                                columnFlags[column] = false;
                                            } else {
                                                columnFlags[column] = true;
                                            }
                                        }

                                        table.setRows(cellImages, cellTexts, cellColors, columnFlags);
                                        if(tabNumber == 4) {
                                            // Table rows line up one to one with statusEffects by
                                            // index. Only timed effects get a countdown, placed in
                                            // column 1.
                                            for(int row = 0; row < table.rowCount(); row++) {
                                                StatusEffect effect = (StatusEffect)this.gameState.statusEffects.elementAt(row);
                                                Cell[] cells = table.rowCells(row);
                                                if(effect.timed) {
                                                    cells[1].setCountdown(effect.remaining, effect.timed);
                                                }
                                            }
                                        }
                                    }

                                    tab.content.layout();
                                }
                            }

                            this.menu.layout();
                            this.menu.focus((byte)0);
                            this.pageIndex2 = -1;
                            break;
                        }
                        case 116:
                            this.openDepotPanel();
                            this.gameState.guide.trigger(11);
                            break;
                        case 117:
                            this.openDepotScreen();
                            this.gameState.guide.trigger(6);
                            break;
                        case 119:
                            this.buildCalendar();
                            this.gameState.guide.trigger(15);
                            break;
                        case 122:
                            switch(this.pendingAction4) {
                                case 0:
                                    // When the mail has changed, the current page is kept;
                                    // otherwise reading starts again at page 0. The pages are
                                    // re-split only when the mail has changed or none exist yet,
                                    // and the change flag is cleared once they are rebuilt.
                                    this.currentPage = this.gameState.mailChanged?this.currentPage:0;
                                    if(this.gameState.mailChanged || this.pageViews == null) {
                                        this.gameState.mailChanged = false;
                                        // LEVEL_CAP is the number of lines per page: 268 /
                                        // lineHeight - 1. A line height of 20 gives 12 lines.
                                        this.pageViews = this.splitPages(this.gameState.mailText, LEVEL_CAP);
                                    }

                                    this.batchMode = false;
                                    break;
                                case 1: {
                                    this.pendingAction4 = 1;
                                    this.anonymousName = this.gameState.mailSender;
                                    this.menu = new UiLayout();
                                    this.menu.load("/data/ui/EmailRead.bin");
                                    this.menu.style = UiLayout.mailStyle;
                                    HelpPage body;
                                    (body = this.getEffectItem(0)).height = (short)(294 - Engine.lineHeight - 20 - ((Widget)body).y - 5);
                                    body.setText(this.gameState.mailBody);
                                    ItemGrid attachments;
                                    ((Widget)(attachments = this.getItemAt(1))).y = (short)(294 - Engine.lineHeight - 20);
                                    attachments.owner = this;
                                    attachments.setItems(this.itemSlots);
                                    ((Widget)this.getStatItem(2)).y = (short)(294 - Engine.lineHeight);
                                    this.getStatItem(2).value = this.focusIndex2;
                                    this.optionMenu = new OptionList(replyLabels);
                                    this.state = 0;
                                    break;
                                }
                                default:
                                    break;
                            }
                            break;
                        case 124:
                            this.loadInfoPage();
                            break;
                        case 126:
                            this.gameState.activityView = new ActivityView(this);
                            this.gameState.activityView.open();
                            break;
                        case 127:
                            this.gameState.event.page = 0;
                            this.gameState.guide.trigger(20);
                            break;
                        case 129:
                            this.gameState.guild.openInfo();
                            break;
                        case 130:
                            this.openScreen(this.gameState.pendingScreen);
                            break;
                        case 131:
                            this.openRewardList();
                            break;
                        case 133:
                            if(this.gameState.screenList != null) {
                                // The screen to open is picked by the shared selectedIndex.
                                this.openScreen(this.gameState.screenList[selectedIndex]);
                            }
                            break;
                        case 134: {
                            this.optionMenu = null;
                            this.menu = new UiLayout();
                            this.menu.load("/data/ui/RoleAttributeTitle.bin");
                            MenuEntry2 titleTable;
                            (titleTable = (MenuEntry2)this.menu.getWidget((byte)0)).setTable(this.gameState.titleTable, null, null, null);
                            break;
                        }
                        case 136:
                        case 140:
                            this.gameState.titleScreens.open(currentMode);
                            break;
                        case 137:
                            this.openPetPanel();
                            break;
                        case 138:
                            this.openMountPanel();
                            break;
                        case 139:
                            this.openWingPanel();
                            break;
                        case 141:
                            this.openQuestPanel();
                            break;
                        case 142:
                            this.openTeamPanel();
                            break;
                        case 144:
                            if(this.gameState.event != null) {
                                this.gameState.event.open();
                                this.state = 0;
                            }
                            break;
                        case 145:
                            this.openEventPanel();
                            break;
                        case 146:
                            this.initItemList();
                            break;
                        case 150:
                            this.loadCommandList();
                            break;
                        case 152:
                            this.fillNameColumn();
                            break;
                        case 153:
                            this.initQuestionScreen();
                            break;
                        case 154:
                            this.openMainScreen();
                            break;
                        case 155:
                            // The old ring layout is released before it is replaced.
                            if(this.backupRing != null) {
                                this.backupRing.release();
                                this.backupRing = null;
                            }

                            this.backupRing = this.gameState.createRingLayout();
                            this.state = 0;
                            break;
                        case 156: {
                            this.showEquipment(this.player.equipment);
                            ItemGrid bagGrid = this.getItemAt(2);
                            // The bag grid's top is recorded before it is refilled, and a cursor
                            // of -1 on widget 2 shows no selection.
                            this.groupOffset = ((Widget)bagGrid).y;
                            bagGrid.setItems(this.gameState.bag.itemsOf((byte)4));
                            this.showCategory((byte)4);
                            ((Widget)this.menu.getWidget((byte)2)).cursor = -1;
                            this.gameState.selectCategory(this.gameState.currentCategory(), true);
                            break;
                        }
                        case 158:
                            this.handleKey(this.gameState.pendingKey);
                            break;
                        case 160:
                        case 161:
                        case 162:
                        case 163:
                            this.gameState.festivalScreens.open(currentMode);
                            break;
                        case 164:
                        case 165:
                        case 166:
                            this.gameState.petScreens.open(currentMode);
                            break;
                        case 167:
                            this.loadMemberList();
                            break;
                        case 168:
                            this.openSubMenu((byte)0, (byte)0);
                            break;
                        case 169:
                            // Both slots are reset before the forge panel opens.
                            this.armorSlot = 0;
                            this.accessorySlot = 0;
                            this.openForgePanel();
                            this.gameState.guide.trigger(22);
                            break;
                        case 170:
                            this.gameState.mountScreen.open();
                            break;
                        case 171:
                            this.gameState.wingScreen.open();
                            break;
                        case 172:
                            this.gameState.mallScreen.open();
                            break;
                        case 173:
                            this.gameState.signInScreen.open();
                            break;
                        case 174:
                            this.gameState.rewardScreen.open();
                            break;
                        default:
                            break;
                    }

                    // The listener is told about every mode, including ones with no handler above.
                    if(this.gameState.modeListener != null) {
                        this.gameState.modeListener.onModeOpened(currentMode);
                    }
                    break;
                }
                case 31:
                    this.gameState.showMenu(false);
                    break;
                case 40:
                    this.gameState.closePanels();
                    break;
                case 99:
                    this.optionMenu = new OptionList(this.menuLabels);
                    break;
                case 100:
                    this.gameState.menuDepth = 0;
                    this.gameState.closePanels();
                    break;
                default:
                    break;
            }
        } else {
            switch(this.screenId) {
                case 10:
                    this.resetScreenState();
                    this.dialogOpen = false;
                    this.pageIndex = 0;
                    selectedIndex = 0;
                    this.state = 0;
                    // If a guide step is pending, the screen is handed to 12 here too. The outer
                    // call then reaches the final key check with screenId already 12.
                    if(this.gameState.guide.hasPending()) {
                        this.gameState.guide.startNext();
                        this.setScreen((short)12, false);
                    }
                    break;
                case 11:
                    // Pending requests and the overlay are dropped before the play screen is set
                    // up.
                    GameSession.pendingRequests.clear();
                    this.gameState.overlay = null;
                    this.initPlayScreen();
                    break;
                default:
                    break;
            }
        }

        // Held keys are cleared on every screen except 10.
        if(this.screenId != 10 && this.gameState.keysHeld) {
            this.clearInputState();
        }

    }
}
