package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Game canvas holding the on-screen UI state. processCommand turns the command code queued on
 * gameState into cursor, screen, state and panel changes.
 */
public final class GameScreen extends GameCanvas
    implements KeyHandler, Runnable {
    private boolean running = false;
    public int frameDelay = 40;
    byte modeFlag;
    private final int boxHeight = Settings.boxHeight;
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
    /**
     * One flag per handled key, nine in all.
     */
    public boolean[] keyStates = new boolean[9];
    boolean active = true;
    short screenId = 7;
    boolean visible = true;
    public short mode;
    private short level;
    public byte pageIndex;
    public byte tabIndex;
    /**
     * Static, so every GameScreen shares the same selection. processCommand reads and clamps it.
     */
    public static byte selectedIndex;
    public byte pageIndex2;
    byte hoverIndex;
    private byte dialogState;
    public byte state;
    public byte subState;
    public byte pageIndex3;
    public byte itemIndex;
    /**
     * Static and shared. Commands 118 and 126 reset it to 0.
     */
    public static byte actionCount2;
    private byte cursorIndex = 1;
    private int menuPos;
    public int selectedId;
    public String statusText = "";
    private byte pendingAction2 = -1;
    /**
     * Action codes placed in the action layout arrays below.
     */
    private static byte ACTION_UNEQUIP = 1;
    private static byte ACTION_ASSIGN_TO_SLOT = 2;
    private Thread gameThread;
    public byte confirmState2 = 0;
    private byte lastScreen;
    public boolean soundOn = true;
    public static int barWidth = 100;
    private static int animationTick = 0;
    private int scrollOffset;
    private boolean refreshPending = false;
    private Item3[] itemSlots2 = new Item3[10];
    public Item3[] itemSlots = new Item3[10];
    public byte[] counts = new byte[10];
    public static String basePath = "";
    private boolean closing;
    public byte elementType = -1;
    public static byte highThreshold = 9;
    private boolean awaitingDigits = false;
    byte pageCount;
    private String pendingName;
    public static byte sortMode = 0;
    private static int auctionCount;
    Editor editor;
    public boolean confirmExit = false;
    private int bagCount;
    private int confirmIndex;
    private int costValue;
    private byte drawFlag;
    public boolean confirmPending = false;
    ActionMode dialog2 = null;
    public static byte currentTab2 = 1;
    private static int subMode = 0;
    public static int cursorPos = 0;
    public int[] counts2;
    public static boolean tutorialShown = false;
    private ShopList chatPanel = new ShopList();
    public short[] levelCounts;
    public String[] itemSuffixes;
    public short[] levelLimits;
    private byte[] actionsLayoutB = {
        GameScreen.ACTION_EXIT, GameScreen.ACTION_ASSIGN_TO_SLOT, GameScreen.ACTION_DROP, GameScreen.ACTION_UNEQUIP,
        GameScreen.ACTION_REMOVE_ENTRY, GameScreen.ACTION_CANCEL
    };
    private byte[] actionsLayoutC = {
        GameScreen.ACTION_EXIT, GameScreen.ACTION_RENAME, GameScreen.ACTION_REMOVE_ENTRY, GameScreen.ACTION_CANCEL
    };
    private final byte[] menuCodes = {
        1, 2, 5, 4, 3
    };
    private String statusText2 = "";
    public boolean busy = false;
    private String[] actionLabels2 = {
        "Xa\u0301c nh\u00e2\u0323n giao di\u0323ch", "Xoa\u0301", "Xoa\u0301 toa\u0300n b\u00f4\u0323"
    };
    private String[] actionLabels3 = {
        "Xa\u0301c nh\u00e2\u0323n giao di\u0323ch", "V\u01b0\u0301t", "Cho va\u0300o"
    };
    private String[][] answerTable;
    public Record dialogBox;
    private Page[] pageViews;
    private Vector messages = new Vector();
    int pendingAction4 = 0;
    private byte detailIndex;
    private String[] cancelMenu = {
        "1.Huy\u0309", "2.Ki\u00ea\u0309m tra", "3. X\u00ea\u0301p theo th\u01a1\u0300i gian",
        "4. X\u00ea\u0301p theo gia\u0301", "0.Quay la\u0323i"
    };
    private CharacterStats detailPanel;
    private int rankIndex;
    PopupMenu chatPanel2;
    public Skill[] buttons;

    // Runs the command the session has queued once it is waiting for input, then clears it.
    public final void processCommand() {
        // Nothing runs until the session is waiting for input. In that case the queued command
        // stays untouched.
        if(gameState.dialog2 != GameSession.MODE_WAIT)
            return;
        int command;
        switch(command = gameState.counter) {
        case 39:
            setCursor((short)115);
            break;

        case 46:
            setCursor((short)13);
            break;

        case 49:
            setCursor((short)14);
            break;

        case 51:
            setCursor((short)20);
            break;

        case 54:
            if(gameState.mode2 == 0) {
                menuPos = 2;
                if(menu != null)
                    menu = null;
                menu = new ResourceFile();
                ItemInfo[] slots = gameState.pendingActor.slots;
                GameScreen canvas = this;
                menu = new ResourceFile();
                canvas.menu.open("/data/ui/OutfitOnbody.bin");
                canvas.loadOutfitSlots(slots);
                GameScreen canvas2 = canvas;
                String[] names = canvas.gameState.equipNames;
                Candidate candidate;
                ((Widget) (candidate = canvas2.getCostItem(2))).x = (short)((240 - ((Widget) candidate).height) / 2);
                candidate.y = (short)(291 - ((Widget) candidate).width);
                // Passing -1 clears the selection before the cells are filled.
                candidate.select(-1);
                int length = names.length;
                for(int i = 0; i < length; i++) {
                    Cell2[] cells = new Cell2[candidate.getCellCount()];
                    for(int k = 0; k < candidate.getCellCount(); k++) {
                        cells[k] = new Cell2(candidate);
                        // Every cell gets the same single colour value and the current equip name
                        // as its only text.
                        cells[k].setup(null, new int[] {
                            7590856
                        }, new String[] {
                            names[i]
                        }, null, -1, -1, null, false);
                    }
                    candidate.setCells(cells);
                }

                // After the outfit panel loads, the state to enter depends on which screen and
                // mode are showing. Combinations not listed leave state unchanged.
                if(screenId == 16) {
                    state = 1;
                    break;
                }
                if(screenId == 10) {
                    confirmExit = true;
                    break;
                }
                if(screenId == 30) {
                    if(mode == 21) {
                        state = 4;
                        break;
                    }
                    if(mode == 42) {
                        state = 2;
                        break;
                    }
                    if(mode == 13) {
                        state = 100;
                        break;
                    }
                    if(mode == 47) {
                        state = 2;
                        break;
                    }
                    if(mode == 12) {
                        state = 100;
                        break;
                    }
                    if(mode == 155) {
                        state = 2;
                        break;
                    }
                    if(mode == 75) {
                        ((EditorCursor) gameState.actionPanel).page = 5;
                        break;
                    }
                    if(mode == 20) {
                        state = 100;
                        break;
                    }
                    if(mode == 174)
                        gameState.mapPanel.state = 2;
                    break;
                }
                if(screenId == 21)
                    state = 2;
            }
            break;

        case 71:
            setCursor((short)35);
            break;

        case 73:
            mode = 57;
            // A null descTable shows a message instead. When the table holds a single entry, its
            // text at [0][1] is split into pages and the view jumps straight to state 1 with the
            // first item selected.
            if(gameState.descTable != null) {
                setScreen((short)30, true);
                if(gameState.descTable.length <= 1) {
                    gameState.splitIntoPages(gameState.descTable[0][1]);
                    state = 1;
                    selectedIndex = 0;
                }
                break;
            }
            gameState.messageBox.show("Kh\u00f4ng no\u0301i chuy\u00ea\u0323n");
            break;

        case 74:
            if(gameState.mode2 == 0 && gameState.actionType == -1) {
                showTextInput(4, true);
                statusText = "";
                state = 3;
                awaitingDigits = true;
                // The input is prefilled with "1", both in statusText and in the field, while
                // awaitingDigits is set.
                statusText = "1";
                textInput.setText("1");
            }
            break;

        case 75:
        case 478:
            if(gameState.mode2 == 0) {
                setCursor((short)110);
                break;
            }
            gameState.messageBox.show("Kh\u00f4ng co\u0301 quy\u00ea\u0300n s\u01b0\u0309 du\u0323ng");
            break;

        case 76:
        case 511:
            if(gameState.mode2 == 0 && gameState.actionType == -1)
                state = 2;
            break;

        case 77:
            if(gameState.direction2 > 0)
                setCursor((short)63);
            break;

        case 78:
            setCursor((short)70);
            break;

        case 88:
            setCursor((short)158);
            break;

        case 89:
            setCursor((short)159);
            break;

        case 95:
            setCursor((short)69);
            break;

        case 106:
            setCursor((short)76);
            break;

        case 107:
            setCursor((short)94);
            break;

        case 118:
        case 507:
            switch(gameState.dialogAction) {
            case -2:
                setCursor((short)40);
                actionCount2 = 0;
                closing = true;
                break;

            case -1:
                state = 7;
                hoverIndex = 0;
                subState = 0;
                pageIndex2 = 0;
                break;

            case 0:
                setCursor((short)40);
                actionCount2 = 0;
                break;

            default:
                break;
            }
            break;

        case 121:
            setCursor((short)40);
            break;

        case 122:
        case 429:
            switch(gameState.dialogAction) {
            case -2:
            case 0:
                setScreen((short)10, true);
                break;

            case -1:
                setCursor((short)5);
                break;

            default:
                break;
            }
            if(gameState.settings != null)
                gameState.settings.refresh();
            break;

        case 124:
            if(gameState.mode2 == 0) {
                Candidate candidate;
                // The selected row must be read before removeRow, because its index keys
                // answerTable and the item table entry being removed.
                byte row = (byte)(candidate = getUpgradeSlot(menu.index, 0)).getSelectedIndex();
                candidate.removeRow((short)row);
                gameState.itemTable.remove(answerTable[row][3]);
                StoreEntry entry;
                if(gameState.extraTable != null && gameState.extraTable.entries.size() > 0
                        && (entry = (StoreEntry) gameState.extraTable.entries.get(answerTable[row][3])) != null)
                    entry.status = 0;
                ListEntry listEntry;
                if(gameState.entryList != null && gameState.entryList.size() > 0
                        && (listEntry = (ListEntry) gameState.entryList.elementAt(selectedIndex)) != null)
                    listEntry.state = -2;
                gameState.refreshEntries();
                // Once the row is gone, the list row is removed from menu.index only if the
                // candidate still reports a selection (index above -1).
                if(candidate.getSelectedIndex() > -1)
                    removeListRow(menu.index, (byte)candidate.getSelectedIndex());
                busy = false;
                state = 0;
            }
            // These two are cleared even when mode2 is not 0.
            statusText2 = null;
            optionMenu = null;
            break;

        case 126:
            if(gameState.mode2 == 0) {
                state = 4;
                busy = true;
                actionCount2 = 0;
                pageIndex2 = 0;
                subState = 0;
                tabIndex = 0;
            }
            break;

        case 150:
            dialogState = 0;
            state = 3;
            break;

        case 152:
            subState = 1;
            if(mode == 3)
                state = 10;
            break;

        case 155:
            if(gameState.mode2 == 0) {
                if(mode == 3) {
                    state = 12;
                    optionMenu = null;
                }
                subState = 1;
                showTextInput(4, true);
                statusText = "";
            }
            break;

        case 156:
            if(mode == 3)
                state = 12;
            subState = 2;
            break;

        case 158:
            if(gameState.mode2 == 0 && gameState.secondaryAction == -1)
                subState = 2;
            break;

        case 173:
            setScreen((short)3, true);
            break;

        case 174:
            setCursor((short)31);
            break;

        case 176:
            if(gameState.targetId == 0) {
                setCursor((short)33);
                break;
            }
            setScreen((short)24, true);
            gameState.targetPanel.load(gameState.targetId);
            break;

        case 177:
            state = 1;
            break;

        case 189:
            // Commands 189 to 192 share cursor 10 and differ only in the page. With extraFlags the
            // pages are 0 to 3, otherwise the same page plus 4: 189 gives 0/4, 192 gives 1/5, 190
            // gives 2/6, 191 gives 3/7.
            setCursor((short)10);
            if(gameState.extraFlags)
                pageIndex = 0;
            else
                pageIndex = 4;
            if(gameState.busy2) {
                state = 1;
                break;
            }
            state = 0;
            break;

        case 190:
            setCursor((short)10);
            if(gameState.extraFlags) {
                pageIndex = 2;
                break;
            }
            pageIndex = 6;
            break;

        case 191:
            setCursor((short)10);
            state = 1;
            if(gameState.extraFlags) {
                pageIndex = 3;
                break;
            }
            pageIndex = 7;
            break;

        case 192:
            setCursor((short)10);
            if(gameState.extraFlags)
                pageIndex = 1;
            else
                pageIndex = 5;
            state = 1;
            break;

        case 199:
            if(gameState.entryCount2 > 0) {
                setCursor((short)12);
                pageCount = pageCountFor((short)gameState.entryCount2);
            }
            break;

        case 200:
            if(gameState.needsConfirm && gameState.listCount > 0) {
                setCursor((short)12);
                state = 1;
                pageCount = pageCountFor((short)gameState.listCount);
            }
            break;

        case 209:
            // Commands 209 and 210 open the same cursor 122. They differ only in pendingAction4,
            // which is set before the cursor changes.
            pendingAction4 = 0;
            setCursor((short)122);
            break;

        case 210:
            pendingAction4 = 1;
            setCursor((short)122);
            break;

        case 211:
            setCursor((short)131);
            break;

        case 213:
            if(gameState.pendingRefresh) {
                GameScreen canvas = this;
                gameState.pendingRefresh = false;
                canvas.gameState.applyRefresh();
            }
            break;

        case 217:
            updateView();
            break;

        case 218:
            if(gameState.equipNames2 == null) {
                gameState.messageBox.show("Kh\u00f4ng co\u0301 b\u00f4\u0323 ch\u00ea\u0301 ta\u0323o");
                break;
            }
            pageIndex2 = 0;
            state = 1;
            break;

        case 225:
            setCursor((short)94);
            break;

        case 226:
            setCursor((short)94);
            break;

        case 227:
            setCursor((short)94);
            break;

        case 229:
            setCursor((short)44);
            break;

        case 231:
            setCursor((short)45);
            break;

        case 233:
            // The auction stat fields 3 and 4 and the detail item are cleared before
            // refreshAuction so the refresh starts from empty values.
            getStatItem(3).value = 0L;
            getStatItem(4).value = 0L;
            ((DetailItemPanel) menu.get((byte)0)).item = null;
            gameState.refreshAuction();
            state = 0;
            break;

        case 235: {
            clearMenu();
            menu = new ResourceFile();
            menu.open("/data/ui/auctionMySaleList.bin");
            setColumnHeaders(new String[] {
                "T\u00ean", "S\u00f4\u0301 l\u01b0\u01a1\u0323ng", "Th\u01a1\u0300i gian"
            });
            TextItem bidderLabel = getTextItem(2);
            TextItem priceLabel = getTextItem(3);
            TextItem infoLabel = getTextItem(4);
            bidderLabel.lines = new String[1];
            bidderLabel.lines[0] = "Ng\u01b0\u01a1\u0300i ca\u0323nh tranh:";
            priceLabel.lines = new String[1];
            priceLabel.lines[0] = "Gia\u0301 ca\u0323nh tranh:";
            infoLabel.lines = new String[1];
            infoLabel.lines[0] = "";
            if(gameState.bidCount > 0) {
                infoLabel.lines[0] = gameState.bidderNames[0];
                EditText bidField;
                (bidField = getStatItem(5)).value = gameState.bidPrices[0];
            }
            state = 2;
            break;
        }

        case 236: {
            // This return skips the reset at the end of the method, so counter and dialog2 keep
            // their values and the command is tried again on a later call.
            if(menu == null)
                return;
            setColumnHeaders((String[]) null);
            TextItem bidLabel = getTextItem(2);
            TextItem buyoutLabel = getTextItem(3);
            TextItem goldLabel = getTextItem(4);
            bidLabel.lines = new String[1];
            bidLabel.lines[0] = "Ca\u0323nh tranh";
            buyoutLabel.lines = new String[1];
            buyoutLabel.lines[0] = "M\u00f4\u0323t gia\u0301";
            goldLabel.lines = new String[1];
            goldLabel.lines[0] = "Hi\u00ea\u0323n co\u0301";
            EditText bidField = getStatItem(5);
            EditText buyoutField = getStatItem(6);
            EditText goldField = getStatItem(7);
            // Bid and buyout fields are overwritten only when bids exist. Otherwise they keep
            // their earlier values, and a buyout of 0 gets style 5 below.
            if(gameState.bidCount != 0) {
                bidField.value = gameState.bidPrices[0];
                buyoutField.value = gameState.buyoutPrices[0];
            }
            goldField.value = player.gold;
            bidField.style = 0;
            buyoutField.style = 0;
            if(buyoutField.value == 0L)
                buyoutField.style = 5;
            goldField.style = 0;
            state = 0;
            byte size;
            // Pulls the selection back into range after the list shrinks, for example size 3 with
            // index 5 becomes 2. When listSize is 0 the index is left as it is.
            if((size = gameState.listSize) >= 1 && selectedIndex >= size)
                selectedIndex = (byte)(size - 1);
            break;
        }

        case 237:
            gameState.reloadAuction();
            break;

        case 239:
            setCursor((short)77);
            break;

        case 244: {
            // A negative levelUpCount means the item cannot be auctioned: an alert tagged 244 is
            // shown and no fields change.
            if(gameState.levelUpCount < 0) {
                gameState.messageBox.alert("Xin l\u00f4\u0303i, trang bi\u0323 na\u0300y kh\u00f4ng th\u00ea\u0309 \u0111\u00e2\u0301u gia\u0301",
                        244);
                break;
            }
            Slot2 slot;
            Editor auctionEditor;
            Item3 item;
            // Fields are filled and state moves to 2 only when the first editor slot of the base
            // item holds an item.
            if((item = (auctionEditor = (Editor) (slot = getBaseItem(menu.index)).editor.itemAt((byte)0)).currentItem()) != null) {
                getStatItem(3).value = gameState.extraValueA;
                getStatItem(4).value = gameState.extraValueB;
                ((DetailItemPanel) menu.get((byte)0)).item = item;
                gameState.refreshAuction();
                itemIndex = 0;
                state = 2;
            }
            break;
        }

        case 245:
            setCursor((short)48);
            break;

        case 249:
            setCursor((short)100);
            break;

        case 252:
            setCursor((short)75);
            ((EditorCursor) gameState.actionPanel).page = 4;
            break;

        case 255:
            setCursor((short)47);
            // A cancelCode of 0 or less shows a message. A positive code either sets cursor 47
            // again or, when the mode is already 47, releases resources.
            if(gameState.cancelCode > 0) {
                if(mode != 47) {
                    setCursor((short)47);
                    break;
                }
                releaseResources();
                break;
            }
            gameState.messageBox.show("Ba\u0309ng ha\u0300ng ba\u0309ng tr\u00f4\u0301ng");
            break;

        case 264:
            state = 3;
            break;

        case 268:
            // The setting is stored first and then, only while mode is 30, row 7 of the open
            // settings list is refreshed from the stored value.
            Settings.set((byte)2, (byte)7, currentTab2);
            if(mode == 30) {
                Candidate candidate;
                (candidate = getUpgradeSlot((byte)2, 0)).setCell((short)7, 1, Settings.values[2][7][1]);
            }
            break;

        case 273:
            state = 1;
            break;

        case 274:
            gameState.chatWindow.attach(this);
            gameState.chatWindow.open();
            setScreen((short)9, true);
            break;

        case 275:
            if(detailPanel != null)
                detailPanel.setStats(gameState.honorPoints, gameState.bonusLevel);
            break;

        case 290:
            state = 1;
            break;

        case 294:
            setCursor((short)119);
            break;

        case 297:
            setScreen((short)43, true);
            break;

        case 325:
            setCursor((short)124);
            break;

        case 332:
        case 486:
            setCursor((short)108);
            break;

        case 347:
            if(gameState.pendingToggle == 1) {
                Slot2 slot;
                Candidate candidate = (Candidate) (slot = getBaseItem(4)).editor.itemAt(slot.editor.selectedIndex);
                Object obj = null;
                short row = candidate.getSelectedIndex();
                ToggleEntry entry = null;
                if(gameState.toggleList != null && gameState.toggleList.size() > 0)
                    entry = (ToggleEntry) gameState.toggleList.elementAt(row);
                Cell2[] cells = candidate.getCells(row);
                if(entry.editable) {
                    // Only editable entries change: enabled is true only when lastScreen is 1.
                    // pendingToggle is cleared only on that path, so a non-editable entry leaves
                    // it at 1.
                    entry.enabled = lastScreen == 1;
                    cells[1].setToggle(entry.enabled, entry.editable);
                    gameState.pendingToggle = 0;
                }
            }
            break;

        case 373:
            setCursor((short)112);
            break;

        case 384:
            setCursor((short)114);
            break;

        case 385:
            setCursor((short)113);
            break;

        case 386:
            setCursor((short)113);
            break;

        case 387:
            setCursor((short)113);
            break;

        case 388:
            setCursor((short)113);
            break;

        case 392:
            if(gameState.rankCount > 0)
                setCursor((short)134);
            break;

        case 394:
            setCursor((short)127);
            break;

        case 401:
        case 402:
            setCursor((short)117);
            break;

        case 420:
            setCursor((short)130);
            break;

        case 421:
            if(screenId == 30 && mode == 130 && pageIndex == 3) {
                // The check repeats the outer one. tabIndex moves to 1 only when no detail panel
                // is loaded. On any other screen or mode the panel is dropped.
                if(screenId == 30 && mode == 130 && pageIndex == 3 && detailPanel2 == null)
                    tabIndex = 1;
                break;
            }
            detailPanel2 = null;
            break;

        case 423:
            setCursor((short)116);
            break;

        case 432:
        case 433:
        case 434:
            setCursor((short)129);
            break;

        case 444:
            setCursor((short)133);
            break;

        case 447:
            setCursor((short)144);
            break;

        case 450:
            if(gameState.listCount > 0)
                setCursor((short)12);
            break;

        case 459:
        case 588:
            gameState.layoutOfficer.update(command);
            break;

        case 463:
            setCursor((short)143);
            showDialog(gameState.choices);
            break;

        case 464:
            if(menu != null && mode == 119) {
                Candidate candidate;
                short row = (candidate = getBaseItem(menu.index).get(0)).getSelectedIndex();
                int color = 7590856;
                short selected = row;
                Candidate target = candidate;
                Cell2[] cells = candidate.getCells(selected);
                // Every colour slot of every cell in the selected row is set to one value, and the
                // row's option flag becomes 3.
                for(byte i = 0; i < cells.length; i++) {
                    Cell2 cell = cells[i];
                    int fill = color;
                    Cell2 current = cell;
                    for(byte k = 0; k < current.colors.length; k++)
                        current.colors[k] = fill;
                }
                gameState.optionFlags2[menu.index][row] = 3;
            }
            break;

        case 470:
            setCursor((short)137);
            break;

        case 471:
            if(gameState.areaStatus == 0) {
                if(mode == 138 && screenId == 30) {
                    initSideList();
                    break;
                }
                setCursor((short)138);
                break;
            }
            if(mode == 154 && screenId == 30) {
                openMainScreen();
                break;
            }
            setCursor((short)154);
            break;

        case 472:
            if(gameState.mode2 == 0)
                setCursor((short)139);
            break;

        case 477:
            setCursor((short)141);
            break;

        case 480:
            setCursor((short)142);
            break;

        case 484:
        case 485:
            gameState.sendEnterMap(gameState.playerId);
            break;

        case 487:
            setCursor((short)145);
            break;

        case 488:
            setCursor((short)146);
            break;

        case 504:
            if(gameState.choiceLabels != null) {
                if(confirmPending) {
                    StoreEntry entry;
                    // The store entry is looked up by confirmIndex as a string key. The loop sends
                    // the choice id of the first value that differs from its base value, for
                    // example values {5,7} with base {5,6} sends choiceIds[1]. If no value
                    // differs, i reaches the length and choiceIds[0] is sent. Each path sends
                    // exactly one choice.
                    if((entry = (StoreEntry) gameState.itemTable.entries.get(String.valueOf(confirmIndex))) != null) {
                        if(entry.values == null) {
                            costValue = gameState.choiceIds[0];
                            gameState.sendChoice(drawFlag, confirmIndex, costValue, (short)-1, (byte)-1);
                            // This return skips both the confirmPending reset below and the
                            // command reset at the end of the method.
                            return;
                        }
                        int count = 0;
                        int i;
                        for(i = 0; i < entry.values.length; i++) {
                            if(entry.values[i] != entry.baseValues[i]) {
                                costValue = gameState.choiceIds[i];
                                gameState.sendChoice(drawFlag, confirmIndex, costValue, (short)-1, (byte)-1);
                                break;
                            }
                        }
                        if(i >= entry.values.length) {
                            costValue = gameState.choiceIds[0];
                            gameState.sendChoice(drawFlag, confirmIndex, costValue, (short)-1, (byte)-1);
                        }
                    }
                } else if(gameState.choiceLabels.length > 1) {
                    this.confirmMenu = new ChoiceMenu(gameState.choiceLabels);
                    state = 3;
                } else {
                    costValue = gameState.choiceIds[0];
                    gameState.sendChoice(drawFlag, confirmIndex, costValue, (short)-1, (byte)-1);
                }
                // Runs whenever choiceLabels is present, so the next 504 command is handled as a
                // fresh request rather than a confirmation.
                confirmPending = false;
            }
            break;

        case 508:
            subState = 1;
            if(mode == 3)
                state = 11;
            break;

        case 510:
            if(gameState.offerCount > 0)
                setCursor((short)150);
            break;

        case 513:
            if(gameState.eventCount > 0 && gameState.eventPanel != null)
                gameState.eventPanel.open();
            break;

        case 525:
            if(gameState.queueCount > 0) {
                setCursor((short)152);
                break;
            }
            // With an empty queue the view switches to screen 18, but only when it is not already
            // showing.
            if(screenId != 18)
                setScreen((short)18, true);
            break;

        case 527:
            setCursor((short)153);
            break;

        case 534:
            setCursor((short)155);
            break;

        case 535:
            if(mode == 155) {
                // The old detail panel is closed before a new one replaces it.
                if(detailPanel2 != null) {
                    detailPanel2.close();
                    detailPanel2 = null;
                }
                detailPanel2 = gameState.createDetailPanel();
                state = 1;
            }
            break;

        case 537:
            setCursor((short)75);
            break;

        case 538:
            if(mode == 47)
                state = 4;
            break;

        case 550:
        case 551:
        case 552:
        case 553:
        case 554:
        case 555:
        case 556:
        case 557:
        case 558:
        case 559:
        case 561:
            gameState.friendPanel.update(command);
            break;

        case 563:
        case 564:
        case 565:
        case 566:
        case 567:
            gameState.skillBook.update(command);
            break;

        case 571:
            if(gameState.optionCount == 0) {
                gameState.messageBox.show(gameState.noticeText);
                break;
            }
            setCursor((short)167);
            break;

        case 579:
            // Commands 579 to 581 act on mode2 1, unlike most others, which require mode2 0. 579
            // with any other mode2 closes the option menu.
            if(gameState.mode2 == 1) {
                state = 13;
                break;
            }
            optionMenu = null;
            state = 0;
            break;

        case 580:
            if(gameState.mode2 == 1) {
                state = 14;
                // State 14 also closes the dialog flag.
                dialogOpen = false;
            }
            break;

        case 581:
            if(gameState.mode2 == 1) {
                optionMenu = null;
                state = 0;
            }
            break;

        case 583: {
            subMode = 1;
            cursorPos = 0;
            GameScreen canvas = this;
            // Holds one slot per group index. Inactive groups get -1. Active groups whose image is
            // not cached get their id after a fetch is requested. Active groups already cached
            // stay 0.
            this.counts2 = new int[3];
            for(int i = 0; i < canvas.gameState.groupCount; i++) {
                if(canvas.gameState.primaryGroups[i].active) {
                    if(canvas.gameState.primaryGroups[i].groupId > -1
                            && !GameSession.cache.containsKey(String.valueOf(canvas.gameState.primaryGroups[i].groupId))) {
                        canvas.gameState.applyIdValue((byte)5, canvas.gameState.primaryGroups[i].groupId);
                        // Records the group id that a fetch was just requested for.
                        canvas.counts2[i] = canvas.gameState.primaryGroups[i].groupId;
                    }
                } else {
                    canvas.counts2[i] = -1;
                }
            }
            break;
        }

        case 584:
            if(gameState.mode2 == 0) {
                switch(subMode) {
                // Only subMode 3 falls back to 1. Other values are kept.
                case 3:
                    subMode = 1;
                    break;

                default:
                    break;
                }
            }
            break;

        case 589:
            setCursor((short)169);
            break;

        case 590:
            initSkillScreen();
            break;

        case 594: {
            switch(screenId) {
            case 16:
                state = 3;
                break;

            case 21:
                state = 5;
                break;

            default:
                break;
            }
            GameScreen canvas = this;
            menu = new ResourceFile();
            canvas.menu.open("/data/ui/commList2.bin");
            Candidate candidate = (Candidate) canvas.menu.get((byte)0);
            // The list opens with its first widget as the current index and the default mode from
            // ResourceFile.
            canvas.menu.setIndex(((Widget) candidate).id);
            canvas.menu.mode = ResourceFile.defaultMode;
            if(canvas.buttons != null) {
                // One row per skill: column 0 holds the name and column 1 holds "level/max", for
                // example level 3 of 10 shows "3/10". The icon is requested through applyIdValue
                // when its id is missing from the cache, then read from the cache by the same
                // string key.
                String[][] texts = new String[canvas.buttons.length][candidate.getCellCount()];
                candidate.setHeaders(new String[] {
                    "T\u00ean ki\u0303 n\u0103ng", "C\u00e2\u0301p"
                });
                Image[][] images = new Image[texts.length][candidate.getCellCount()];
                for(byte i = 0; i < texts.length; i++) {
                    texts[i][0] = canvas.buttons[i].name;
                    texts[i][1] = new StringBuffer().append(canvas.buttons[i].level).append("/").append(canvas.buttons[i].maxLevel)
                            .toString();
                    short id = canvas.buttons[i].id;
                    if(!GameSession.cache.containsKey(String.valueOf(id)))
                        canvas.gameState.applyIdValue((byte)5, id);
                    images[i][0] = (Image) GameSession.cache.get(String.valueOf(id));
                }
                boolean[] flags = new boolean[candidate.getCellCount()];
                // Every column except the first is flagged.
                for(byte i = 0; i < candidate.getCellCount(); i++)
                    flags[i] = i > 0;
                candidate.setData(images, texts, null, flags);
            }
            break;
        }

        case 597:
            gameState.mapPanel.update(command);
            break;

        case 605:
        case 606:
            gameState.tradePanel.update(command);
            break;

        case 607:
        case 608:
            gameState.guildPanel.update(command);
            break;

        case 610:
        case 611:
            gameState.petPanel.update(command);
            break;

        case 612:
        case 613:
            gameState.eventBoard.update(command);
            break;

        case 619:
            Settings.set((byte)2, (byte)8, gameState.settingValue);
            if(mode == 30) {
                Candidate candidate;
                (candidate = getUpgradeSlot((byte)2, 0)).setCell((short)8, 1, Settings.values[2][8][1]);
            }
            break;

        case 626:
            setCursor((short)177);
            break;

        case 636:
        case 639:
            gameState.boardRenderer.refresh(command);
            break;

        case 641: {
            GameScreen canvas = this;
            byte category = gameState.reorderCategory;
            byte[] indices = canvas.gameState.mapBytes;
            // Categories 0 to 4 reorder one inventory slot array and 5 reorders the equipped
            // items, all by mapBytes. Any other category changes nothing.
            switch(category) {
            case 0:
                reorderByIndex(indices, canvas.inventory.equipSlots);
                break;

            case 1:
                reorderByIndex(indices, canvas.inventory.potionSlots);
                break;

            case 2:
                reorderByIndex(indices, canvas.inventory.questSlots);
                break;

            case 3:
                reorderByIndex(indices, canvas.inventory.materialSlots);
                break;

            case 4:
                reorderByIndex(indices, canvas.inventory.miscSlots);
                break;

            case 5:
                reorderByIndex(indices, canvas.gameState.equipped);
                break;

            default:
                break;
            }
            break;
        }

        case 644:
        case 645:
        case 646:
        case 647:
            gameState.rewardPanel.update(command);
            break;

        default:
            break;
        }
        // The reset marks the queued command as handled. Without it the same command would run
        // again on the next call while dialog2 still equals MODE_WAIT.
        gameState.counter = 0;
        gameState.dialog2 = 0;
    }
}
