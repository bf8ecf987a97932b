package unnamed;

import app.game.data.GameLabels;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Canvas screen that feeds the key held in pendingKey to one handler per screen; state and
 * pageIndex hold each handler's sub-state, and every handler leaves it in one of the values it
 * tests.
 */
public final class GameScreen extends GameCanvas implements InputHandler, Runnable {

    public int frameDelay = 40;
    byte phase;
    public ScreenView view;
    private TextInput textInput;
    TabMenu menu;
    ChoiceMenu optionMenu;
    private ChoiceMenu secondaryMenu;
    GameSession gameState;
    private Controller controller;
    Overlay overlay;
    boolean inputEnabled = true;
    /**
     * Starts at -1000, which matches none of the key codes tested here, so no branch fires before
     * a key arrives.
     */
    private volatile int pendingKey = -1000;
    private volatile boolean running = true;
    short pendingAction3;
    boolean repaintPending = true;
    public byte pageIndex;
    public static byte selectedIndex;
    public byte subMode;
    public byte state;
    public byte itemIndex;
    public static byte actionCount2;
    public String statusText = "";
    private InputForm dialog = null;
    Editor editor;
    public boolean confirmExit = false;
    private Widget2 inventoryView;
    private byte lastRequest = -1;
    private int pendingSlot = 0;
    /**
     * The entries match the choice numbers in the state 2 switch: 0 confirms the trade, 1 removes
     * one entry, 2 removes all. Reordering them changes what each choice does.
     */
    private String[] actionLabels2 = {"Xa\u0301c nh\u00e2\u0323n giao di\u0323ch", "Xoa\u0301",
            "Xoa\u0301 toa\u0300n b\u00f4\u0323"};
    /**
     * Used for rows 2 and up: 0 confirms, 1 drops (goes to state 5), 2 offers an amount (case 2).
     */
    private String[] actionLabels3 = {"Xa\u0301c nh\u00e2\u0323n giao di\u0323ch", "V\u01b0\u0301t", "Cho va\u0300o"};

    // Trade screen keys: -6 and -5 select, -7 goes back, 48 is the '0' key.
    private void handleGameInput() {
        // When tickDialog returns true, the key is not handled by this screen at all.
        if (tickDialog()) {
            return;
        }
        if (state == 0) {
            menu.handleKey(pendingKey);
            // Read after handleKey, so this is the row the cursor moved to. Rows 0 and 1 use
            // getItemAt, and rows 2 and up are groups sent to the server as row - 2.
            byte phase = menu.cursorIndex;

            if (menu.hasSubMenu()) {
                refreshList((byte) (menu.cursorIndex - 2));
            }

            if (pendingKey == 48) {
                Editor slot;
                if (phase < 2) {
                    if (getItemAt(phase) != null) {
                        byte slot2 = (slot = getItemAt(phase)).getSlotIndex();
                        Inventory item;
                        if ((item = slot.getItem()) != null) {
                            gameState.sendSkillAt((byte) 8, phase, slot2);
                        }
                    }
                } else {
                    if (getBaseItem(phase).locked) {
                        return;
                    }
                    if (getItemSlot(phase, 0) != null) {
                        byte slot2 = (slot = getItemSlot(phase, 0)).getSlotIndex();
                        Inventory item;
                        if ((item = slot.getItem()) != null) {
                            gameState.sendSkillAt((byte) 0, (byte) (phase - 2), slot2);
                        }
                    }
                }
            }

            if (pendingKey != -5 && pendingKey != -6) {
                if (pendingKey == -7) {
                    state = 1;
                    return;
                }
            } else {
                if (phase == 7) {
                    // Row 7 opens the input form only before the trade is confirmed. Once
                    // confirmed2 is set, select does nothing here.
                    if (!gameState.confirmed2) {
                        dialog = null;
                        dialog = new InputForm("Nh\u00e2\u0323p", this, 28);
                        DialogManager.getInstance().show(dialog);
                        return;
                    }
                } else {
                    if (phase == 0) {
                        state = 2;
                        optionMenu = new ChoiceMenu(actionLabels2);
                        return;
                    }

                    if (phase > 1) {
                        if (getBaseItem(phase).locked) {
                            return;
                        }

                        Editor itemEditor;
                        Inventory item;
                        // The three-option menu needs an item that is not usable at its own slot.
                        // Otherwise only the confirm option is offered, so choices 1 and 2 cannot
                        // occur.
                        if ((item = (itemEditor = getItemSlot(phase, 0)).getItem()) != null
                                && !itemEditor.isUsable(itemEditor.getSlotIndex())) {
                            optionMenu = new ChoiceMenu(actionLabels3);
                        } else {
                            optionMenu = new ChoiceMenu(new String[]{"Xa\u0301c nh\u00e2\u0323n giao di\u0323ch"});
                        }

                        state = 2;
                        return;
                    }
                }
            }
        } else if (state == 1) {
            if (pendingKey == -7) {
                state = 0;
                return;
            }

            if (pendingKey == -6 || pendingKey == -5) {
                gameState.setTradeReady(false);
                return;
            }
        } else {
            if (state == 2) {
                optionMenu.handleInput(pendingKey);
                byte choice = optionMenu.getChoice();
                // Rows 0 and 1 were offered actionLabels2, so choices 1 and 2 mean "remove" here,
                // not "drop" or "give".
                if (menu.cursorIndex < 2) {
                    Editor item = getItemAt(menu.cursorIndex);
                    switch (choice) {
                        // -2 closes the menu (state 0, menu null). Any other unlisted value
                        // returns and keeps state 2, so the next key goes to the menu again.
                        case -2:
                            break;
                        case 0:
                            // Both paths return without clearing optionMenu. When already
                            // confirmed, state also stays 2.
                            if (!gameState.confirmed2) {
                                gameState.setTradeReady(true);
                                state = 0;
                                return;
                            }
                            return;
                        case 1:
                            // The server is told first, and then the slot is recorded locally in
                            // activeTrade. Choice 2 clears that record after telling the server
                            // about the whole list.
                            gameState.sendTradeStatus(false, item.getSlotIndex());
                            gameState.activeTrade.add(item.getSlotIndex());
                            break;
                        case 2:
                            gameState.sendTradeStatus(true, (byte) 0);
                            gameState.activeTrade.clear();
                            break;
                        default:
                            return;
                    }

                    state = 0;
                    optionMenu = null;
                    return;
                }
                switch (choice) {
                    case -2:
                        state = 0;
                        break;
                    case 0:
                        if (!gameState.confirmed2) {
                            gameState.setTradeReady(true);
                            state = 0;
                            return;
                        }
                        return;
                    case 1:
                        state = 5;
                        return;
                    case 2: {
                        editor = getItemSlot(menu.cursorIndex, 0);
                        byte slot1 = editor.getSlotIndex();
                        Inventory item = editor.getItem();
                        short quantity = (short) editor.getCount();
                        if (item.bound) {
                            gameState.messageBox.show("V\u00e2\u0323t ph\u00e2\u0309m khoa\u0301 kh\u00f4ng th\u00ea\u0309 giao di\u0323ch");
                            return;
                        }
                        // The input starts with the full stack count. A single item skips input
                        // and is offered with a count of 1.
                        statusText = Integer.toString(quantity);
                        if (quantity > 1) {
                            showTextInput(2, true);
                            state = 3;
                            break;
                        }
                        gameState.sendTradeConfirm(item.id, slot1, gameState.activeTrade.ownerId, true, (byte) 1);
                        state = 0;
                        break;
                    }
                    default:
                        return;
                }
                optionMenu = null;
                return;
            }

            if (state == 3) {
                if (pendingKey == -6 || pendingKey == -5) {
                    if (StringUtil.isBlank(statusText)) {
                        gameState.messageBox.show("Nh\u00e2\u0323p s\u00f4\u0301 v\u00e2\u0323t ph\u00e2\u0309m giao di\u0323ch");
                    } else {
                        byte quantity;
                        // Byte.parseByte accepts only -128..127, so the amount typed must fit a
                        // byte. Zero or a negative count is refused with a message and keeps state
                        // 3.
                        if ((quantity = Byte.parseByte(statusText)) > 0) {
                            editor = getItemSlot(menu.cursorIndex, 0);
                            byte slot1 = editor.getSlotIndex();
                            Inventory item = editor.getItem();
                            gameState.sendTradeConfirm(item.id, slot1, gameState.activeTrade.ownerId, true, quantity);
                            state = 0;
                        } else {
                            gameState.messageBox.show("S\u00f4\u0301 l\u01b0\u01a1\u0323ng nh\u00e2\u0323p sai");
                        }
                    }
                }

                if (pendingKey == -7) {
                    state = 0;
                    return;
                }

                textInput.handleKey(pendingKey);
                return;
            }

            if (state == 4) {
                if (pendingKey == -7) {
                    gameState.setTradeReady(false);
                    return;
                }

                if (pendingKey == -5 || pendingKey == -6) {
                    state = 0;
                    return;
                }
            } else if (state == 5) {
                if (pendingKey == -7) {
                    state = 0;
                    return;
                }

                if (pendingKey == -5 || pendingKey == -6) {
                    byte phase;
                    // Rows 2 and up map to group index row - 2, the same offset used when the drop
                    // was chosen.
                    byte tab = (byte) ((phase = menu.cursorIndex) - 2);
                    gameState.sendPayload(tab, getItemSlot(phase, 0).getData(), (byte) 0);
                    state = 0;
                }
            }
        }
    }

    public final void handleCancelKey() {
        if (tickDialog()) {
            return;
        }
        // Only -7 and -6 leave. Every other key goes to handleTargetKey.
        if (pendingKey != -7 && pendingKey != -6) {
            handleTargetKey(false);
        } else {
            // confirmExit is cleared first so it holds for a single exit, which goes to screen 10
            // instead of 16.
            if (confirmExit) {
                confirmExit = false;
                setScreen((short) 10, true);
                return;
            }

            setScreen((short) 16, false);
            state = 0;
        }
    }

    private void handleBoardInput() {
        if (tickDialog()) {
            return;
        }
        if (pageIndex == 0) {
            menu.handleKey(pendingKey);

            // Rows 2..6 are the groups. The highlighted one is mirrored into widget 7's
            // selectedTab and widget 1's focusTab so both follow the cursor.
            if (menu.cursorIndex > 1 && menu.cursorIndex < 7) {
                ((Widget2) menu.getWidget((byte) 7)).selectedTab = menu.cursorIndex;
                ((Widget2) menu.getWidget((byte) 1)).focusTab = menu.cursorIndex;
            }

            if (menu.hasSubMenu()) {
                refreshList((byte) (menu.cursorIndex - 2));
            }

            byte phase = menu.cursorIndex;

            if (pendingKey == -6) {
                switch (phase) {
                    case 0: {
                        Editor slot;
                        byte itemType;
                        // A kind 0 slot with an item opens the three-option menu (page 2). A kind
                        // 0 slot without an item does nothing. Any other kind sends its data and
                        // is cleared.
                        if ((itemType = (slot = getItemAt(phase)).getKind()) == 0) {
                            if (slot.getItem() != null) {
                                optionMenu = new ChoiceMenu(new String[]{"L\u00e2\u0301y ra", "V\u01b0\u0301t",
                                        "S\u0103\u0301p x\u00ea\u0301p"});
                                pageIndex = 2;
                                return;
                            }
                            break;
                        }
                        gameState.sendRawData(slot.getData());
                        slot.clear();
                        return;
                    }
                    case 1:
                        gameState.sendSetMode((byte) 5);
                        return;
                    case 7:
                        selectHighlightedSlot();
                        return;
                    default: {
                        Editor slot;
                        byte slotKind = (slot = getItemSlot(phase, 0)).getKind();
                        // Locked groups ignore select. In every unlocked path the slot is cleared
                        // before returning, including after the menu opens.
                        if (!getBaseItem(phase).locked) {
                            if (slotKind == 0) {
                                Inventory item;
                                if ((item = slot.getItem()) != null) {
                                    // The fourth option, split, is offered only when there is more
                                    // than one item to split.
                                    if (item.quantity > 1) {
                                        optionMenu = new ChoiceMenu(new String[]{"Cho va\u0300o", "V\u01b0\u0301t",
                                                "Di chuy\u00ea\u0309n", "Ta\u0301ch"});
                                    } else {
                                        optionMenu = new ChoiceMenu(new String[]{"Cho va\u0300o", "V\u01b0\u0301t",
                                                "Di chuy\u00ea\u0309n"});
                                    }

                                    pageIndex = 1;
                                }
                            } else {
                                byte[] data = slot.getData();
                                gameState.sendBulkData((byte) (menu.cursorIndex - 2), data);
                            }
                            slot.clear();
                            return;
                        }
                        break;
                    }
                }
            } else {
                if (pendingKey == -7) {
                    Editor slot;
                    // Back first clears a slot of non-zero kind on row 0 or rows 2..6. The screen
                    // is left only when no such slot remains.
                    if (phase == 0 && (slot = getItemAt(0)).getKind() != 0) {
                        slot.clear();
                        return;
                    }

                    if (phase > 1 && phase < 7 && (slot = getItemSlot(phase, 0)).getKind() != 0) {
                        slot.clear();
                        return;
                    }

                    gameState.equipped = null;
                    setScreen((short) 10, true);
                    return;
                }

                if (pendingKey == -5) {
                    if (phase == 1) {
                        gameState.sendSetMode((byte) 5);
                        return;
                    }

                    if (phase == 7) {
                        selectHighlightedSlot();
                        return;
                    }
                } else if (pendingKey == 48) {
                    Widget2 widget = menu.getWidget(phase);
                    // The casts rely on kind: 12 marks an Editor and 10 marks a Slot2 whose first
                    // editor holds the item.
                    if (widget.kind == 12) {
                        Inventory item = ((Editor) widget).getItem();
                        gameState.sendSkillAt((byte) 2, item.id, ((Editor) widget).getSlotIndex());
                    }

                    if (widget.kind == 10) {
                        Inventory item = ((Slot2) widget).getEditor(0).getItem();
                        gameState.sendSkillAt((byte) 0, item.id, ((Slot2) widget).getEditor(0).getSlotIndex());
                    }

                    actionCount2 = 0;
                    return;
                }
            }
        } else {
            if (pageIndex == 1) {
                optionMenu.handleInput(pendingKey);
                byte choice = optionMenu.getChoice();
                // Both the group's first editor and the slot index are read before the switch.
                // Choices 2 and 3 store them for pages 5 and 4.
                Editor editor = getBaseItem(menu.cursorIndex).getEditor(0);
                byte slot = getItemSlot(menu.cursorIndex, 0).getSlotIndex();
                switch (choice) {
                    case -2:
                        pageIndex = 0;
                        return;
                    case 0: {
                        byte slotIndex = (byte) (menu.cursorIndex - 2);
                        gameState.sendBulkData(slotIndex, getItemSlot(menu.cursorIndex, 0).getData());
                        pageIndex = 0;
                        return;
                    }
                    case 1:
                        pageIndex = 3;
                        return;
                    // Move: mode 0 and lastRequest 0 mark the request. The source slot and its
                    // widget are kept so page 5 can compare the target with them.
                    case 2:
                        getItemSlot(menu.cursorIndex, 0).mode = 0;
                        pageIndex = 5;
                        editor.slotRef = slot;
                        lastRequest = 0;
                        pendingSlot = slot;
                        inventoryView = menu.getWidget(menu.cursorIndex);
                        return;
                    // Split: mode 1 and lastRequest 1. The count starts empty, unlike the trade
                    // amount, which starts at the stack size.
                    case 3: {
                        byte slotIndex1 = getItemSlot(menu.cursorIndex, 0).getSlotIndex();
                        getItemSlot(menu.cursorIndex, 0).mode = 1;
                        editor.slotRef = slotIndex1;
                        lastRequest = 1;
                        pendingSlot = slotIndex1;
                        pageIndex = 4;
                        statusText = "";
                        showTextInput(2, true);
                        break;
                    }
                    default:
                        break;
                }
                return;
            }

            if (pageIndex == 2) {
                optionMenu.handleInput(pendingKey);
                byte choice;
                switch (choice = optionMenu.getChoice()) {
                    case -2:
                        optionMenu = null;
                        pageIndex = 0;
                        return;
                    case 0:
                        gameState.sendRawData(getItemAt(menu.cursorIndex).getData());
                        pageIndex = 0;
                        return;
                    case 1:
                        pageIndex = 3;
                        return;
                    // Only this choice and cancel clear optionMenu. Choices 0 and 1 leave it set.
                    case 2:
                        optionMenu = null;
                        pageIndex = 0;
                        gameState.sendMapCode((byte) 5);
                        break;
                    default:
                        break;
                }
                return;
            }

            if (pageIndex == 3) {
                if (pendingKey == -5 || pendingKey == -6) {
                    byte phase;
                    // Row 0 drops through sendRaw and rows 2..6 through sendPayload with index row
                    // - 2. Rows 1 and 7 send nothing but still return to page 0.
                    if ((phase = menu.cursorIndex) == 0) {
                        gameState.sendRaw(getItemAt(phase).getData(), (byte) 0);
                    } else if (phase > 1 && phase < 7) {
                        gameState.sendPayload((byte) (phase - 2), getItemSlot(phase, 0).getData(), (byte) 0);
                    }

                    pageIndex = 0;
                    return;
                }

                if (pendingKey == -7) {
                    pageIndex = 0;
                    optionMenu = null;
                    return;
                }
            } else {
                // Every exit from pages 4 and 5 resets lastRequest to -1, pageIndex to 0 and the
                // editor's mode to -1 together. Leaving one of them out keeps the old request
                // marked.
                if (pageIndex == 4) {
                    Slot2 group = getBaseItem(menu.cursorIndex);
                    Widget2 widget = group;
                    Editor editor = group.getEditor(0);

                    if (pendingKey != -6 && pendingKey != -5) {
                        if (pendingKey == -7) {
                            lastRequest = -1;
                            pageIndex = 0;
                            editor.mode = -1;
                            return;
                        }

                        textInput.handleKey(pendingKey);
                        return;
                    }

                    if (statusText.equals("")) {
                        gameState.messageBox.show("Nh\u00e2\u0323p s\u00f4\u0301 l\u01b0\u01a1\u0323ng ta\u0301ch");
                        return;
                    }

                    // The amount must parse as a byte greater than 0. pendingSlot is narrowed to a
                    // byte for the request, so slots beyond 127 do not fit.
                    if (Byte.parseByte(statusText) > 0) {
                        gameState.sendAttack((byte) (widget.tabIndex - 2), lastRequest, (byte) pendingSlot,
                                Byte.parseByte(statusText));
                        lastRequest = -1;
                        pageIndex = 0;
                        editor.mode = -1;
                        return;
                    }

                    gameState.messageBox.show("S\u00f4\u0301 l\u01b0\u01a1\u0323ng nh\u00e2\u0323p sai");
                    return;
                }

                if (pageIndex == 5) {
                    // The cursor moves before the target is read, so the destination follows the
                    // key just pressed.
                    menu.handleKey(pendingKey);
                    Widget2 widget;
                    byte tab = (widget = menu.getWidget(menu.cursorIndex)).tabIndex;
                    byte kind = widget.kind;
                    byte sourceKind = inventoryView.kind;
                    Editor editor = getBaseItem(tab).getEditor(0);

                    // Moving the cursor from one kind 10 group onto a different one cancels the
                    // move at once, before the key is checked.
                    if (inventoryView.tabIndex != tab && sourceKind == 10 && kind == 10) {
                        lastRequest = -1;
                        pageIndex = 0;
                        editor.mode = -1;
                        return;
                    }

                    if (pendingKey == -6 || pendingKey == -5) {
                        // A move onto the slot it started from is refused and stays on page 5.
                        if (pendingSlot == editor.getSlotIndex()) {
                            gameState.messageBox.show("Kh\u00f4ng th\u00ea\u0309 thao ta\u0301c ta\u0323i \u0111\u00e2y");
                            return;
                        }

                        gameState.sendAttack((byte) (tab - 2), lastRequest, (byte) pendingSlot, editor.getSlotIndex());
                        lastRequest = -1;
                        editor.mode = -1;
                        pageIndex = 0;
                        return;
                    }

                    if (pendingKey == -7) {
                        lastRequest = -1;
                        pageIndex = 0;
                        editor.mode = -1;
                    }
                }
            }
        }
    }

    // Picks the last of the six groups that is occupied, or the first if none is.
    private void selectHighlightedSlot() {
        int highlight = 0;

        for (int i = 0; i < 6; i++) {
            Slot2 slot;
            if ((slot = getBaseItem(i + 2)).occupied) {
                // i is the group index 0..5, not the row: row 2 sends 0, row 7 would send 5.
                highlight = i;
            }
        }

        gameState.sendSetMode((byte) highlight);
    }

    private void handleMoveMenu() {
        if (state == 0) {
            if (gameState.menuItems != null) {
                if (menu != null) {
                    menu.handleKey(pendingKey);
                }

                if (pendingKey == -6 || pendingKey == -5) {
                    if (menu != null) {
                        // selectedIndex is static and indexes gameState.destinations in state 1,
                        // so it must come from a row value inside that array.
                        selectedIndex = (byte) ((Candidate) menu.getSelected()).getValue();
                    }

                    itemIndex = 0;
                    state = 1;
                }
            }

            // Checked even when menuItems is null, so back always leaves this screen and returns
            // to the one stored in pendingAction3.
            if (pendingKey == -7) {
                gameState.clearItemArrays();
                setScreen(pendingAction3, false);
                return;
            }
        } else if (state == 1) {
            String[] options = {"D\u00e2\u0303n \u0111\u01b0\u01a1\u0300ng", "Di\u0323ch chuy\u00ea\u0309n",
                    "Tr\u01a1\u0309 v\u00ea\u0300"};
            // Three options, cursor range 0..2. Keys '1', '2' and '3' (49, 50, 51) are shortcuts
            // for options 0, 1 and 2.
            itemIndex = stepCursor(itemIndex, (byte) (options.length - 1));
            if (pendingKey != -6 && pendingKey != -5) {
                if (pendingKey == -7) {
                    state = 0;
                    return;
                }
                if (pendingKey == 50) {
                    gameState.beginAction((byte) 5, -1, gameState.destinations[selectedIndex],
                            ((EffectBase) gameState.objectManager).strength, (byte) -1);
                    return;
                }
                if (pendingKey == 49) {
                    gameState.beginAction((byte) 1, -1, gameState.destinations[selectedIndex],
                            ((EffectBase) gameState.objectManager).strength, (byte) -1);
                    return;
                }
                if (pendingKey == 51) {
                    state = 0;
                }
            } else {
                if (itemIndex == 1) {
                    gameState.beginAction((byte) 5, -1, gameState.destinations[selectedIndex],
                            ((EffectBase) gameState.objectManager).strength, (byte) -1);
                    return;
                }
                if (itemIndex == 0) {
                    gameState.beginAction((byte) 1, -1, gameState.destinations[selectedIndex],
                            ((EffectBase) gameState.objectManager).strength, (byte) -1);
                    return;
                }
                if (itemIndex == 2) {
                    state = 0;
                    return;
                }
            }
        }
    }

    private void handleActionKey() {
        menu.handleKey(pendingKey);
        if (pendingKey == -6 || pendingKey == -5) {
            byte phase = menu.cursorIndex;
            Candidate row;
            // The row's value selects the setting. Config tables are indexed as [row][value].
            byte slot = (byte) (row = getUpgradeSlot(phase, 0)).getValue();
            switch (phase) {
                case 0:
                case 1:
                    gameState.sendMoveTo(phase, slot);
                    return;
                case 2:
                    if (slot == 7) {
                        gameState.sendChangeServer();
                        return;
                    }

                    // Setting 8 is refused while the friends list is non-empty. When the list is
                    // empty it is sent only if GameLabels flag 1 is set, and otherwise a message
                    // is shown.
                    if (slot == 8) {
                        if (gameState.friends.size() > 0) {
                            gameState.messageBox.show("\u0110ang kh\u01a1\u0309i \u0111\u00f4\u0323ng, ha\u0303y ch\u01a1\u0300!");
                            return;
                        }

                        if (GameLabels.isFlagSet((byte) 1)) {
                            gameState.sendToggleFlag2(Config.enabledFlags[phase][slot]);
                            return;
                        }

                        gameState.messageBox.show("Loa\u0323i ma\u0301y hi\u00ea\u0323n ta\u0323i kh\u00f4ng h\u00f4\u0303 tr\u01a1\u0323 hi\u00ea\u0323u qua\u0309 ha\u0300o hoa!");
                        return;
                    }

                    // The flag is flipped first, and then the row is redrawn from valueTable, so
                    // the row shows the new state.
                    Config.setEnabled(phase, slot, !Config.enabledFlags[phase][slot]);
                    row.setFields((short) slot, 1, Config.valueTable[phase][slot][1]);
                    break;
                default:
                    break;
            }
            return;
        }
        if (pendingKey == -7) {
            gameState.messageBox.hide();
            setScreen((short) 11, false);
        }
    }

    private void handleSaveLoad() {
        if (tickDialog()) {
            return;
        }
        GuildInfo info = gameState.gameCanvas;
        if (menu != null) {
            menu.handleKey(pendingKey);
        }

        // Select and back both discard the list and go to screen 11. Applying an entry uses the
        // '0' key below.
        if (pendingKey == -6 || pendingKey == -7 || pendingKey == -5) {
            if (info != null) {
                info.reset();
            }

            GameSession.cache.clear();
            setScreen((short) 11, false);
            return;
        }

        if (pendingKey == 48 && info != null && menu != null) {
            // The row value indexes the parallel arrays itemIds, itemCounts and itemLevels, so all
            // three must be at least that long.
            byte selectedId = (byte) getCostItem(menu.cursorIndex).getValue();
            // The cache is set before executeSkill runs, so anything that call reads from
            // GameSession.cache already sees these images.
            GameSession.cache = info.images;
            gameState.executeSkill(info.itemIds[selectedId]);
            gameState.currentSlot = info.itemIds[selectedId];
            gameState.itemName = info.itemCounts[selectedId];
            gameState.defaultValue = info.itemLevels[selectedId];
            gameState.buffCount = 0;
            actionCount2 = 0;
        }
    }
}
