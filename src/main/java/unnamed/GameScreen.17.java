package unnamed;
import javax.microedition.lcdui.game.GameCanvas;
import app.game.data.Actions;

public final class GameScreen extends GameCanvas implements KeyHandler, Runnable {
    public int frameDelay = 40;
    byte phase;
    private final int lineHeight = Config.tickDelay;
    private int tick;
    public CharacterStats player;
    boolean dialogOpen;
    private InputField textInput;
    private ResourceFile backupRing;
    ChoiceMenu optionMenu;
    GameSession gameState;
    Inventory inventory;
    boolean active = true;
    /**
     * Volatile, so a key stored by one thread is seen by the thread that reads it in handleInput2.
     */
    private volatile int pendingKey = -1000;
    private volatile boolean running2 = true;
    short screenId = 7;
    short pendingAction3;
    boolean visible = true;
    private short level;
    public byte pageIndex;
    /**
     * This is static, so the selection is shared by every GameScreen. handleEvent also copies it
     * into chatSelection when a chat opens.
     */
    public static byte selectedIndex;
    public byte pageIndex2;
    byte hoverIndex;
    public byte state;
    public byte subState;
    public byte itemIndex;
    private static byte defaultTab = 0;
    private byte cursorIndex = 1;
    private int menuPos;
    public int selectedId;
    private byte pendingAction2 = -1;
    private static byte ACTION_DROP = 3;
    private InputForm dialog = null;
    public boolean soundOn = true;
    private boolean busy2;
    private String[] acceptLabels = {"Loa\u0323i t\u01b0\u0323 \u0111\u00f4\u0323ng g\u01b0\u0309i", "Tra\u0323ng tha\u0301i"};
    public final String[] mapLabels = {"Chu\u0309", "Bi\u0323", "Vo\u0300ng sa\u0301ng"};
    public short selectedRow;
    private boolean dirty = false;
    public byte elementType = -1;
    private String[] craftMenuItems = {"Ca\u0301 nh\u00e2n va\u0300o", "\u0110\u00f4\u0323i ngu\u0303 va\u0300o"};
    byte pageCount;
    private String[] checkLabels = {"Ki\u00ea\u0309m tra ba\u0309n \u0111\u00f4\u0300",
            "Di\u0323ch chuy\u00ea\u0309n ba\u0309n \u0111\u00f4\u0300", "Th\u00ea\u0301 gi\u01a1\u0301i"};
    Editor editor;
    private Widget inventoryView;
    private int confirmIndex;
    public long lastActionTime = 0L;
    ActionMode dialog2 = null;
    String currentName = "";
    private byte columnIndex = 0;
    public int[] counts2;
    private ShopList chatPanel = new ShopList();
    private int pageX = 0;
    public short[] priceTable;
    private String[] equipLabels = {"S\u01b0\u0309a trang bi\u0323 na\u0300y",
            "S\u01b0\u0309a trang bi\u0323 tr\u00ean ng\u01b0\u01a1\u0300i",
            "S\u01b0\u0309a t\u00e2\u0301t ca\u0309 trang bi\u0323"};
    private int cellSize;
    private int listLength;
    private int listCursor;
    public byte mapIndex = 0;
    private int pageSize = 40;
    public String lastMessage;
    private int scrollY;
    private String[] confirmLabels2 = {"Xin c\u01b0\u01a1\u0303i chung", "M\u01a1\u0300i c\u01b0\u01a1\u0303i chung"};
    private String[] actionLabels3 = {"Xa\u0301c nh\u00e2\u0323n giao di\u0323ch", "V\u01b0\u0301t", "Cho va\u0300o"};
    private String[][] answerTable;
    private int currentPage = 0;
    private String[] emptyLabels;
    private String[] expMenuItems = {"\u0110\u00f4\u0309i kinh nghi\u00ea\u0323m", "Xin ch\u01b0\u0301c quan"};
    PopupMenu chatPanel2;
    private int groupOffset = 0;

    private void handleEvent(MenuEntry event) {
        // Negative ids address chat contacts; ids above 132 go to the server unchanged
        if (event.action == -100) {
            gameState.openChat(event.targetId);
            gameState.chatTargetName = event.text;
            gameState.chatSelection = selectedIndex;
            return;
        }
        // Both -100 and -101 must be tested before the general negative check below. Otherwise
        // they would start a chat instead.
        if (event.action == -101) {
            gameState.chatTargetId = event.targetId;
            gameState.openContact(event.targetId);
            return;
        }
        // Any other negative id starts a chat on channel 0 and records the target's name, id and
        // current selection.
        if (event.action < 0) {
            gameState.startChat(event.targetId, (byte) 0);
            gameState.chatTargetName = event.text;
            gameState.chatTargetId = event.targetId;
            gameState.chatSelection = selectedIndex;
            return;
        }
        // 132 is handled locally: it switches to screen 10 with the flag set and drops queued
        // messages. Only ids strictly above 132 are forwarded.
        if (event.action == 132) {
            setScreen((short) 10, true);
            gameState.pendingMessages.removeAllElements();
            return;
        }
        if (event.action > 132) {
            // The action id itself is the request code, and the event's data is the payload.
            gameState.sendRequest(event.action, event.data);
            return;
        }
        switch (event.action) {
            case 1:
                gameState.systemPanel.handleAction(event.action);
                return;
            case 2:
                gameState.settingsPanel.handleAction(event.action);
                return;
            case 23:
                gameState.questPanel.open(false);
                return;
            case 36:
                gameState.openPage36();
                return;
            case 37:
                gameState.openPage37();
                return;
            case 38:
                gameState.openPage38();
                return;
            case 55:
                gameState.openPage55((byte) 0, false);
                return;
            case 56:
                gameState.openPage56();
                return;
            case 57:
                gameState.openPage57(false);
                return;
            case 58:
                gameState.openPage58();
                return;
            case 60:
                gameState.openPage60();
                lastMessage = event.text;
                gameState.scrollOffset = 0;
                return;
            case 65:
                gameState.clanPanel.open(false);
                return;
            case 68:
                gameState.gameScene.reload();
                return;
            case 69:
                gameState.openPage69();
                return;
            case 70:
                gameState.openPage70();
                return;
            case 71:
                gameState.openPage71(-1);
                return;
            case 72:
                gameState.openPage72();
                return;
            case 73:
                gameState.openPage73();
                return;
            case 74:
                gameState.openPage74((short) 1);
                return;
            case 75:
                gameState.openPage75((byte) 1, (short) 1);
                // Cases 75 and 76 behave the same. selectedRow records which screen was showing
                // when the page opened.
                selectedRow = screenId;
                return;
            case 76:
                gameState.openPage75((byte) 1, (short) 1);
                selectedRow = screenId;
                return;
            case 79:
                gameState.openPage79();
                return;
            case 80:
                gameState.openPage80(event.data, event.action);
                return;
            case 81:
                openDialog(30, false, null, 0);
                return;
            case 82:
                gameState.showText(484);
                return;
            case 83:
                gameState.showText(485);
                return;
            case 84:
                gameState.showText(486);
                return;
            case 85:
                gameState.openPage85();
                return;
            case 86:
                gameState.openPage86();
                return;
            case 87:
            case 88:
            case 96:
                gameState.openDialogPage(event.data, event.action);
                return;
            case 89:
                showScreen((short) 149);
                return;
            case 90:
                gameState.openPage90();
                return;
            case 95:
            case 120:
            case 121:
                gameState.shopPanel.setTab((byte) 0);
                gameState.shopPanel.openAction(event.action);
                return;
            case 97:
                gameState.openPage97();
                return;
            case 98:
                gameState.openPage98();
                return;
            case 99:
                gameState.openPage97();
                return;
            case 100:
                gameState.openPage100();
                return;
            case 101:
                gameState.openPage101();
                return;
            case 102:
                showScreen((short) 156);
                return;
            case 103:
                gameState.openPage103();
                return;
            case 104:
                gameState.openPage104();
                return;
            case 105:
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
            case 111:
                gameState.activityPanel.handleAction(event.action);
                return;
            case 112:
            case 113:
            case 114:
            case 115:
            case 116:
                gameState.rankingPanel.handleAction(event.action);
                return;
            case 117:
                gameState.openPage117();
                return;
            case 118:
                gameState.openPage118();
                return;
            case 119:
                showScreen((short) 168);
                return;
            case 122:
                gameState.openPage122();
                return;
            case 123:
                openDialog(33, false, null, 0);
                return;
            case 124:
                gameState.messageBox.showConfirm("N\u00ea\u0301u c\u00e2\u0300n m\u01a1\u0309 khoa\u0301, thoa\u0301t tro\u0300 ch\u01a1i, \u0111\u0103ng nh\u00e2\u0323p weibo, trong thi\u00ea\u0301t l\u00e2\u0323p ta\u0300i khoa\u0309n huy\u0309 bo\u0309 giao quy\u00ea\u0300n",
                        -1);
                return;
            case 125: {
                // An empty buffer, so request 571 goes out with no body fields.
                PacketBuffer buffer = new PacketBuffer();
                gameState.sendRequest(571, buffer.build());
                return;
            }
            case 126:
                // Elapsed time is divided by 1000 with integer division before the compare, so an
                // elapsed value of 49,999 gives 49 and is refused, while 50,000 gives 50 and
                // passes. Nothing in this method updates lastActionTime; the limit depends on it
                // being set elsewhere.
                if ((Clock.now() - lastActionTime) / 1000L < 50L) {
                    gameState.messageBox.show("Thao ta\u0301c qua\u0301 nhi\u00ea\u0300u");
                    return;
                }
                gameState.messageBox.showConfirm("Cho\u0323n xa\u0301c nh\u00e2\u0323n g\u01b0\u0309i tin \u0111\u00ea\u0301n weibo t\u01b0\u0323 \u0111\u00f4\u0323ng \u0111\u0103ng ky\u0301, t\u00ean ta\u0300i khoa\u0309n la\u0300 s\u00f4\u0301 di \u0111\u00f4\u0323ng, m\u00e2\u0323t kh\u00e2\u0309u la\u0300 6 s\u00f4\u0301 cu\u00f4\u0301i, xa\u0301c nh\u00e2\u0323n \u0111\u0103ng ky\u0301?",
                        574);
                return;
            case 128:
                gameState.openPage128((byte) 1);
                return;
            case 129:
                gameState.selectAccount(GameSession.boundAccount);
                // Reset before writing, so no bytes left from an earlier request are sent with
                // request 635.
                gameState.outPacket.reset();
                gameState.outPacket.write(gameState.loginInfo);
                gameState.network.send(635, gameState.outPacket.build());
                return;
            case 131:
                gameState.eventPanel.handleAction(event.action);
                return;
            default: {
                // The remaining ids are screen ids shifted down by 50
                short screen;
                // An action id that reaches here maps to screen id + 50. For example, action 24
                // becomes screen 74 and action 127 becomes screen 177. Ids missing from the outer
                // switch and from this one are shown directly by the default branch.
                switch (screen = (short) (event.action + 50)) {
                    case 57:
                        gameState.openScreen57();
                        return;
                    case 58:
                    case 60:
                    case 61:
                    case 62:
                    case 92:
                    case 93:
                        gameState.openDialogPage(event.data, event.action);
                        return;
                    case 63:
                        gameState.openPage98();
                        return;
                    case 64:
                        gameState.openScreen64();
                        return;
                    case 65:
                        showMessageBox();
                        return;
                    case 66:
                        showScreen((short) 46);
                        return;
                    case 69:
                        gameState.openScreen69();
                        return;
                    case 70:
                        gameState.openScreen70();
                        return;
                    case 74:
                        // Screen 74 is refused when the hero already has a guild (guildId 1 or
                        // more). Otherwise it falls into the default branch and opens screen 74.
                        if (gameState.heroInfo.guildId >= 1) {
                            gameState.messageBox.show("Ba\u0323n \u0111a\u0303 co\u0301 bang");
                            return;
                        }
                        // falls through to open the screen
                    default:
                        showScreen(screen);
                        break;
                    case 75:
                        gameState.questPanel.openList();
                        return;
                    case 77:
                        gameState.openScreen77();
                        return;
                    case 78:
                        gameState.openScreen69();
                        return;
                    case 79:
                        gameState.openScreen79(true);
                        return;
                    case 80:
                        gameState.openScreen80(true, false);
                        return;
                    case 81:
                        gameState.openScreen69();
                        return;
                    case 83:
                        gameState.openScreen83((byte) 10, (byte) 0);
                        return;
                    case 84:
                        gameState.openScreen84();
                        return;
                    case 94:
                        gameState.questPanel.openDetails();
                        return;
                    case 95:
                        gameState.openScreen95();
                        return;
                    case 96:
                        gameState.openScreen96(false);
                        return;
                    case 97:
                        gameState.openScreen97();
                        return;
                    case 98:
                        gameState.resetFields();
                        itemIndex = 0;
                        showScreen((short) 45);
                        return;
                    case 99:
                        gameState.openScreen99();
                        return;
                    case 100:
                        gameState.openScreen100();
                        return;
                    case 101:
                        gameState.openScreen79(false);
                        return;
                    case 102:
                        gameState.openScreen80(false, false);
                        return;
                    case 103:
                        gameState.openScreen69();
                        return;
                    case 104:
                        gameState.openScreen69();
                        return;
                    case 111:
                    case 112:
                    case 113:
                    case 114:
                        // Creating a clan needs no clan, the other clan actions need one
                        if (screen == 111) {
                            if (gameState.heroInfo.clanId > 0) {
                                gameState.messageBox.show("Ba\u0323n \u0111a\u0303 co\u0301 gia t\u00f4\u0323c");
                                // This break leaves the screen switch and reaches the return
                                // below, so a refused clan action opens nothing.
                                break;
                            }
                        } else if (gameState.heroInfo.clanId < 1) {
                            gameState.messageBox.show("Ba\u0323n kh\u00f4ng co\u0301 gia t\u00f4\u0323c");
                            break;
                        }
                        switch (screen) {
                            case 111:
                                showScreen((short) 111);
                                return;
                            case 112:
                                gameState.clanPanel.openClan(gameState.heroInfo.clanId);
                                return;
                            case 113:
                                gameState.clanPanel.openList();
                                return;
                            case 114:
                                // Sub-screen 1101 is opened before the management panel.
                                gameState.openSubScreen((short) 1101);
                                gameState.clanPanel.openManage();
                                break;
                            default:
                                break;
                        }
                        return;
                    case 117:
                        gameState.openScreen117();
                        return;
                    case 177:
                        gameState.openPage128((byte) 0);
                        return;
                }
                return;
            }
        }
    }

    /**
     * Each call clears session fields and replaces dialog with a new form, id 9, that reports to
     * this screen, then shows it through DialogManager.
     */
    public final void showMessageBox() {
        gameState.resetFields();
        dialog = null;
        dialog = new InputForm("Ti\u0300m ha\u0300ng", this, 9);
        DialogManager.getInstance().show(dialog);
    }

    private void handleInput2() {
        if (tickDialog()) {
            // When a dialog consumed this tick, soft keys -6 and -7 in state 4 return to state 1
            // without further handling.
            if (state == 4 && (pendingKey == -6 || pendingKey == -7)) state = 1;
            return;
        }
        // This is read from the entry chosen on an earlier key press, before dialog2 is reassigned
        // below. It stays -1 while no entry has been chosen.
        int selectedTarget = -1;
        if (null != dialog2) {
            selectedTarget = dialog2.targetId;
        }
        switch (state) {
            case 0:
                // Key -2 moves the selection back, wrapping from 0 to the last usable slot, which
                // is the smaller of bucket size and channel limit, minus 1. For example, size 3
                // with limit 20 wraps to 2, and size 30 with limit 20 wraps to 19. An empty bucket
                // yields -1, which the clamp below turns into 0.
                if (pendingKey == -2) {
                    if (selectedIndex == 0) {
                        if (gameState.buckets[pageIndex].size() < Actions.maxCounts[pageIndex]) {
                            selectedIndex = (byte) (gameState.buckets[pageIndex].size() - 1);
                        } else {
                            selectedIndex = (byte) (Actions.maxCounts[pageIndex] - 1);
                        }
                    } else {
                        selectedIndex = (byte) (selectedIndex - 1);
                    }
                    if (selectedIndex < 0) {
                        selectedIndex = 0;
                    }
                    gameState.setSelection(pageIndex, selectedIndex);
                } else if (pendingKey == -1) {
                    // Key -1 moves the selection forward with the same limit, wrapping to 0 after
                    // the last usable slot. For example, with size 3, index 2 goes to 0.
                    if (gameState.buckets[pageIndex].size() < Actions.maxCounts[pageIndex]) {
                        if (selectedIndex == gameState.buckets[pageIndex].size() - 1) {
                            selectedIndex = 0;
                        } else {
                            selectedIndex = (byte) (selectedIndex + 1);
                        }
                    } else if (selectedIndex == Actions.maxCounts[pageIndex] - 1) {
                        selectedIndex = 0;
                    } else {
                        selectedIndex = (byte) (selectedIndex + 1);
                    }
                    if (selectedIndex < 0) {
                        selectedIndex = 0;
                    }
                    gameState.setSelection(pageIndex, selectedIndex);
                } else if (pendingKey == -3) {
                    selectedIndex = 0;
                    if (pageIndex == 0) {
                        pageIndex = 7;
                    } else {
                        pageIndex = (byte) (pageIndex - 1);
                    }
                    gameState.categoryOpen[pageIndex] = false;
                    refreshChannel();
                } else if (pendingKey == -4) {
                    selectedIndex = 0;
                    if (pageIndex == 7) {
                        pageIndex = 0;
                    } else {
                        pageIndex = (byte) (pageIndex + 1);
                    }
                    gameState.categoryOpen[pageIndex] = false;
                    refreshChannel();
                } else if (pendingKey != -6 && pendingKey != -5) {
                    if (pendingKey == -7) {
                        leaveChat();
                    } else if (pendingKey == 35) {
                        switch (pageIndex) {
                            case 0:
                                if (gameState.buckets[pageIndex].size() > 0) {
                                    dialog2 = (ActionMode) gameState.buckets[pageIndex].elementAt(selectedIndex);
                                    if (selectedTarget == ((LocalPlayer) player).playerId) {
                                        gameState.messageBox.show("Kh\u00f4ng th\u00ea\u0309 thao ta\u0301c v\u01a1\u0301i ba\u0309n th\u00e2n");
                                    } else {
                                        if (dialog2.actionType != 7) {
                                            // The page switches to the entry's action type. Type 1
                                            // opens dialog 2 addressed to the entry's name, any
                                            // other type opens dialog 1 on the new page, and type
                                            // 7 does nothing.
                                            pageIndex = dialog2.actionType;
                                            refreshChannel();
                                            if (dialog2.actionType == 1) {
                                                openDialog(2, (boolean) false, dialog2.targetName, 0);
                                            } else {
                                                openDialog(1, (boolean) false, null, pageIndex);
                                            }
                                        }
                                    }
                                }
                                break;
                            case 1:
                                if (gameState.buckets[pageIndex].size() > 0) {
                                    dialog2 = (ActionMode) gameState.buckets[pageIndex].elementAt(selectedIndex);
                                    if (selectedTarget == ((LocalPlayer) player).playerId) {
                                        gameState.messageBox.show("Kh\u00f4ng th\u00ea\u0309 thao ta\u0301c v\u01a1\u0301i ba\u0309n th\u00e2n");
                                    } else {
                                        openDialog(2, (boolean) false, dialog2.targetName, 1);
                                    }
                                } else {
                                    // On an empty page 1 there is no entry to reply to, so dialog
                                    // 1 opens with an empty name.
                                    openDialog(1, (boolean) false, "", 1);
                                }
                                break;
                            case 2:
                                // Page 2 needs a non-empty actorMap, page 3 needs partyRank of at
                                // least 1, and page 4 needs a guild name. Composing on page 7 does
                                // nothing.
                                if (gameState.actorMap.size() > 0) {
                                    openDialog(1, (boolean) false, null, pageIndex);
                                } else {
                                    gameState.messageBox.show("Ba\u0323n kh\u00f4ng trong \u0111\u00f4\u0323i kh\u00f4ng th\u00ea\u0309 g\u01b0\u0309i tin \u0111\u00f4\u0323i!");
                                }
                                break;
                            case 3:
                                if (player.partyRank < 1) {
                                    gameState.messageBox.show("Ba\u0323n ch\u01b0a va\u0300o gia t\u00f4\u0323c kh\u00f4ng th\u00ea\u0309 g\u01b0\u0309i tin gia t\u00f4\u0323c!");
                                } else {
                                    openDialog(1, (boolean) false, null, pageIndex);
                                }
                                break;
                            case 4:
                                if (StringUtil.isEmpty(player.guildName)) {
                                    gameState.messageBox.show("Ba\u0323n ch\u01b0a va\u0300o bang kh\u00f4ng th\u00ea\u0309 g\u01b0\u0309i tin bang!");
                                } else {
                                    openDialog(1, (boolean) false, null, pageIndex);
                                }
                                break;
                            case 7:
                                break;
                            default:
                                openDialog(1, (boolean) false, null, pageIndex);
                                break;
                        }
                    } else if (pendingKey >= 49 && pendingKey < 57) {
                        // The MIDP number keys '1' to '8' (codes 49 to 56) jump straight to pages
                        // 0 to 7. For example, code 52 selects page 3.
                        pageIndex = (byte) ((pendingKey - 49) % 8);
                        refreshChannel();
                    }
                } else if (gameState.buckets[pageIndex].size() > 0) {
                    // Outside pages 0 to 6, an entry only opens menu item 66, and only when it has
                    // both a cost and a submenu.
                    if (pageIndex < 0 || pageIndex > 6) {
                        dialog2 = (ActionMode) gameState.buckets[pageIndex].elementAt(selectedIndex);
                        if (dialog2.cost > 0 && dialog2.subMenu != null) {
                            gameState.menu.select((short) 66);
                        }
                    } else {
                        dialog2 = (ActionMode) gameState.buckets[pageIndex].elementAt(selectedIndex);
                        selectedId = dialog2.targetId;
                        // The player's own entry is rejected before any dialog or menu opens.
                        if (selectedId == ((LocalPlayer) player).playerId) {
                            gameState.messageBox.show("Kh\u00f4ng th\u00ea\u0309 thao ta\u0301c v\u01a1\u0301i ba\u0309n th\u00e2n");
                            return;
                        }
                        if (dialog2.needsTarget) {
                            selectedId = selectedId;
                            openDialog(2, (boolean) false, dialog2.targetName, 0);
                            return;
                        }
                        // An entry without a name, or with id -1, gets a standalone option menu
                        // (state 3), and only when it has a cost and a submenu. Otherwise the key
                        // does nothing.
                        if (StringUtil.isEmpty(dialog2.targetName) || selectedId == -1) {
                            if (dialog2.cost > 0 && dialog2.subMenu != null) {
                                optionMenu = new ChoiceMenu(dialog2.createMenu());
                                optionMenu.setItems(dialog2.menuArgs());
                                state = 3;
                                hoverIndex = 0;
                            }
                        } else {
                            // A named entry opens the context menu in state 1 and remembers the
                            // name for later actions.
                            currentName = dialog2.targetName;
                            state = 1;
                            pageIndex2 = 0;
                            gameState.menu.setState((byte) 3, (boolean) true);
                            if (dialog2.subMenu != null) {
                                byte extraCount = 0;
                                Effect effect1 = null;
                                Effect effect2 = null;
                                // The extra entries are appended after the menu's existing items:
                                // 66 when the entry has a cost, 76 when it has a requirement. For
                                // example, 4 existing items with both extras give a 6-slot array,
                                // with 66 at index 4 and 76 at index 5. With only a requirement,
                                // 76 lands at index 4, because index advances only after 66 is
                                // placed.
                                if (dialog2.cost > 0) {
                                    effect1 = new Effect((short) 66, Actions.labels[66]);
                                    extraCount = 1;
                                }
                                if (dialog2.requirement > 0) {
                                    effect2 = new Effect((short) 76, Actions.labels[76]);
                                    extraCount++;
                                }
                                if (extraCount > 0) {
                                    Effect[] oldItems = gameState.menu.getItems();
                                    Effect[] newItems = new Effect[oldItems.length + extraCount];
                                    byte k;
                                    for (k = 0; k < oldItems.length; k++) {
                                        newItems[k] = oldItems[k];
                                    }
                                    int index = (int) oldItems.length;
                                    if (effect1 != null) {
                                        effect1.setActive((boolean) true);
                                        newItems[index] = effect1;
                                        index = (int) (index + 1);
                                    }
                                    if (effect2 != null) {
                                        effect2.setActive((boolean) true);
                                        newItems[index] = effect2;
                                    }
                                    gameState.menu.setItems(newItems);
                                }
                            }
                            gameState.menu.show();
                        }
                    }
                }
                break;
            case 1:
            case 3:
                gameState.menu.handleKey(pendingKey);
                break;
            case 2:
                // In state 2, keys -5, -6 and -7 return to state 1, and any other key dismisses
                // the popup.
                if (pendingKey != -7 && pendingKey != -6 && pendingKey != -5) {
                    dismissPopup();
                } else {
                    state = 1;
                }
                break;
            case 5:
                handleKeyEvent(pendingKey);
                break;
            case 6:
                gameState.boardRenderer.onKey(pendingKey);
                break;
        }
    }

    /**
     * Closes every category and clears the message box, cache and scene. It then keeps the current
     * page in columnIndex and returns to the screen stored in pendingAction3.
     */
    public final void leaveChat() {
        gameState.messageBox.clear();
        for (byte index = 0; index < gameState.categoryOpen.length; index++) {
            gameState.categoryOpen[index] = false;
        }
        GameSession.cache.clear();
        gameState.gameScene.clear();
        columnIndex = pageIndex;
        setScreen((short) pendingAction3, (boolean) true);
    }

    /**
     * Trims the current channel to its limit by dropping the oldest entries first, then selects
     * the newest one. For example, limit 20 with 23 entries removes 3 and selects 19. An empty
     * channel selects 0. The selection is a byte, so limits must keep size − 1 within 127.
     */
    public final void refreshChannel() {
        int size = gameState.buckets[pageIndex].size();
        int maxSize = Actions.maxCounts[pageIndex];
        // Drop the oldest entries until the channel fits its limit
        while (size > maxSize) {
            gameState.buckets[pageIndex].removeElementAt(0);
            size--;
        }
        selectedIndex = (byte) (size - 1);
        if (selectedIndex < 0) selectedIndex = 0;
        gameState.setSelection(pageIndex, selectedIndex);
    }
}
