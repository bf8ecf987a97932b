package unnamed;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Canvas chính game, là móc orchestrate tất cả panel, menu và input handling.
 */
public final class GameScreen extends GameCanvas implements InputHandler, Runnable {
    public int frameDelay = 40;
    public PlayerState player;
    private InputField textInput;
    HelpBook menu;
    OptionMenu optionMenu;
    private OptionMenu confirmMenu;
    GameWorld gameState;
    private MenuController cursor;
    Inventory inventory;
    boolean active = true;
    /**
     * volatile, so a key stored by one thread is seen by the thread that handles it. -1000 is the
     * starting value.
     */
    private volatile int pendingKey = -1000;
    public byte pageIndex;
    public static byte selectedIndex;
    public byte state;
    public byte subState;
    public byte itemIndex;
    public int targetId;
    public String statusText = "";
    private static byte SUB_CLEAR_SLOT = 1;
    private static byte SUB_CONFIRM_ASSIGN = 2;
    private static byte SUB_NEW_TITLE = 3;
    private static byte SUB_CANCEL = 6;
    private static byte SUB_SHOW_NOT_PLAYED = 10;
    private static byte SUB_REMOVE_TARGET = 14;
    private static byte SUB_CHANGE_NAME = 15;
    private static byte SUB_BACK = 16;
    private static byte SUB_LOGOUT = 17;
    private int cursorTick = 0;
    private boolean awaitingDigits = false;
    private byte count;
    private String[] equipLabels = {"S\u01b0\u0309a trang bi\u0323 na\u0300y",
            "S\u01b0\u0309a trang bi\u0323 tr\u00ean ng\u01b0\u01a1\u0300i",
            "S\u01b0\u0309a t\u00e2\u0301t ca\u0309 trang bi\u0323"};
    private String[] otherMenuItems = {"S\u01b0\u0309a trang bi\u0323 tr\u00ean ng\u01b0\u01a1\u0300i",
            "S\u01b0\u0309a t\u00e2\u0301t ca\u0309 trang bi\u0323"};
    private byte[] actionsLayoutA = {SUB_CANCEL, SUB_CONFIRM_ASSIGN, SUB_CLEAR_SLOT, SUB_NEW_TITLE, SUB_REMOVE_TARGET, SUB_BACK};
    /**
     * Same entries as actionsLayoutA with positions 2 and 3 swapped, so key '3' picks
     * SUB_CLEAR_SLOT in A and SUB_NEW_TITLE in B.
     */
    private byte[] actionsLayoutB = {SUB_CANCEL, SUB_CONFIRM_ASSIGN, SUB_NEW_TITLE, SUB_CLEAR_SLOT, SUB_REMOVE_TARGET, SUB_BACK};
    private byte[] actionsLayoutC = {SUB_CANCEL, SUB_CHANGE_NAME, SUB_REMOVE_TARGET, SUB_BACK};
    public String[] extraValues;
    /**
     * Both maps are indexed by slot number 0..7; typeMap[3] is 2 and slotMap[3] is 14.
     */
    public byte[] typeMap = {0, 5, 1, 2, 6, 7, 3, 4};
    public byte[] slotMap = {10, 11, 13, 14, 8, 9, 12, 15};
    String statusName = "";
    private byte auxState = 0;

    /**
     * Trade keys: states 0 and 1 browse items, state 2 confirms a move and state 3 takes a typed
     * amount.
     */
    private void handleTradeKey() {
        // A running dialog takes the key first.
        if (tickDialog()) {
            return;
        }
        if (state == 0 || state == 1) {
            menu.handleKey(pendingKey);
            BagSlot slot;
            byte slotNum = (slot = getItemAt(menu.tabIndex)).slotIndex();
            Item2 item = slot.getItem();
            if (pendingKey == '0') {
                if (item != null) {
                    // The item's fields are copied into gameState along with the query, so later
                    // code can read them from there.
                    if (menu.tabIndex == 0) {
                        gameState.selectedInventoryItem = slotNum;
                        gameState.sendItemQuery((byte) 11, item.itemId, item.amount, 1);
                        gameState.itemName = item.getName();
                        gameState.itemMinLevel = item.rank;
                        gameState.friendLevel = item.stock;
                        gameState.itemMinMember = item.tier;
                        gameState.itemMaxPlayer = item.extra;
                    } else if (menu.tabIndex == 1) {
                        gameState.sendUseSkillOnTarget((byte) 0, item.itemId, slotNum);
                    }
                }
            } else if (pendingKey == -7) {
                gameState.reset2();
                setScreen((short) 18, true);
            } else if ((pendingKey == -6 || pendingKey == -5) && item != null) {
                // Stays true unless all of these hold: count is 0, the slot is not open, its size
                // is nonzero and its isSelected row has more than one entry. In that case the
                // first flag of the row decides.
                boolean plrOn = true;
                if (count == 0) {
                    if (!gameState.isOpen[slotNum]) {
                        if (gameState.sizes[slotNum] != 0 && gameState.isSelected[slotNum].length != 1) {
                            plrOn = gameState.isSelected[slotNum][0];
                        }
                    } else {
                        gameState.messageBox.show("Ba\u0323n kh\u00f4ng th\u00ea\u0309 mua ha\u0300ng na\u0300y");
                    }
                }
                if (plrOn) {
                    if (menu.tabIndex == 0) {
                        gameState.sendItemAction((byte) -1, item.itemId, item.amount, 1);
                    } else if (menu.tabIndex == 1 && pendingKey == -6) {
                        // pendingValue 96 routes the item through sendItemToBag and every other
                        // value through sendSkillWithPos. State 2 repeats this choice with 1 in
                        // place of -1 as the first argument.
                        if (gameState.pendingValue == 96) {
                            gameState.sendItemToBag((byte) -1, item.itemId, slot.getCount());
                        } else {
                            gameState.sendSkillWithPos((byte) -1, item.itemId, slot.getCount());
                        }
                    }
                } else {
                    gameState.messageBox.show("Gi\u01a1\u0301i ha\u0323n \u0111i\u00ea\u0300u ki\u00ea\u0323n kh\u00f4ng hi\u00ea\u0323n th\u01b0\u0323c");
                }
            }

            if (menu != null) {
                menu.redraw();
            }
            return;
        } else if (state == 2) {
            if (pendingKey == -6) {
                BagSlot slot;
                Item2 item = (slot = getItemAt(menu.tabIndex)).getItem();
                short pendingValue = gameState.pendingValue;
                if (pendingValue == 96) {
                    gameState.sendItemToBag((byte) 1, item.itemId, slot.getCount());
                } else {
                    gameState.sendSkillWithPos((byte) 1, item.itemId, slot.getCount());
                }
                state = 0;
                slot.clearSlot();
            } else if (pendingKey == -7) {
                state = 0;
                getItemAt(menu.tabIndex).clearSlot();
            }
            return;
        } else if (state == 3) {

            // The first digit typed while awaitingDigits is set wipes the old text, so a fresh
            // amount replaces the previous one instead of being appended to it.
            if (awaitingDigits && pendingKey >= '0' && pendingKey <= '9') {
                statusText = "";
                textInput.setText("");
                awaitingDigits = false;
            }
            if (pendingKey == -6 || pendingKey == -5) {
                BagSlot slot;
                Item2 item = (slot = getItemAt(menu.tabIndex)).getItem();
                short pendingValue = gameState.pendingValue;
                // pendingValue 8, 42 and 43 skip the amount entirely and send item id 0 with an
                // amount of 1. Every other value needs a non-empty, nonzero amount.
                if (pendingValue != 8 && pendingValue != 42 && pendingValue != 43) {
                    if (!statusText.equals("")) {
                        if (parseAmount() != 0) {
                            gameState.sendItemAction((byte) 1, item.itemId, item.amount, Integer.parseInt(statusText));
                        } else {
                            gameState.messageBox.show("Nh\u00e2\u0323p s\u00f4\u0301 l\u01b0\u01a1\u0323ng");
                        }
                    } else {
                        gameState.messageBox.show("Nh\u00e2\u0323p s\u00f4\u0301 l\u01b0\u01a1\u0323ng");
                    }
                } else {
                    gameState.sendItemAction((byte) 1, (byte) 0, item.amount, 1);
                }
                // Returns to state 1 whether the action was sent or only an error was shown.
                state = 1;
            } else if (pendingKey == -7) {
                hideTextInput();
                state = 1;
            } else {
                textInput.typeKey(pendingKey);
            }
            return;
        }
    }

    /**
     * subState 0 browses slots, 1 picks an option and 2 confirms the action already stored in
     * gameState.
     */
    private void handleMenuKey() {
        int i = 0;
        BagSlot slot;
        byte slotId = (slot = getItemAt(menu.tabIndex)).slotIndex();
        Item2 srcItem = slot.getItem();
        if (subState == 0) {
            if (tickDialog()) {
                return;
            }
            scrollItemList();
            if (pendingKey == -6 || pendingKey == -5) {
                if (srcItem != null) {
                    optionMenu = new OptionMenu(equipLabels);
                    subState = 1;
                    return;
                }
                optionMenu = new OptionMenu(otherMenuItems);
                subState = 1;
                return;
            }
            if (pendingKey == -7) {
                setScreen((short) 18, true);
                return;
            }
        } else if (subState == 1) {
            optionMenu.handleKey(pendingKey);

            // getSelection gives -1 while nothing is chosen and -2 when the menu is backed out of,
            // as the branches below treat them.
            if ((itemIndex = optionMenu.getSelection()) != -1) {
                if (itemIndex == -2) {
                    subState = 0;
                } else {
                    // Only the three-label menu is shifted. Its selections 0..2 are sent as action
                    // codes 1..3, while the two-label menu sends its selections 0..1 unchanged.
                    if (optionMenu.options.length == 3) {
                        itemIndex = (byte) (itemIndex + 1);
                    }
                    // kind 2 sends the raw slot index. Kinds 0 and 1 translate it through typeMap
                    // or slotMap, so slotId must be 0..7 there; slot 1 becomes 5 for kind 0 and 11
                    // for kind 1.
                    if (slot.kind == 2) {
                        gameState.sendItemAction((byte) -1, itemIndex, (byte) 0, (byte) slotId);
                    } else if (slot.kind == 0) {
                        gameState.sendItemAction((byte) -1, itemIndex, (byte) 1, typeMap[slotId]);
                    } else if (slot.kind == 1) {
                        gameState.sendItemAction((byte) -1, itemIndex, (byte) 1, slotMap[slotId]);
                    }
                }
            }
            optionMenu.draw();
        } else if (subState == 2) {
            switch (pendingKey) {
                case -7:
                    subState = 1;
                    break;
                case -6:
                case -5:
                    // Sends the values stored on gameState, not those of the current slot.
                    gameState.sendItemAction((byte) 1, gameState.actionType, gameState.activeSlot2, gameState.argByte2);
                    subState = 0;
                    break;
            }
        }
    }

    /**
     * State 0 picks a levelRows row and checks level and points; state 1 confirms and sends it.
     */
    private void handleEquipKey2() {
        short[][] levelRows = gameState.levelRows;
        if (gameState.dialogTable != null) {
            switch (state) {
                case 0:
                    if (menu != null) {
                        menu.handleKey(pendingKey);
                        // selectedIndex follows the cursor only while menu exists; otherwise the
                        // last value stays. It is static, so every GameScreen shares it.
                        selectedIndex = (byte) getCostItem(0).getIndex();
                    }
                    // Column 1 of the selected levelRows row is the level the player must reach,
                    // and fieldOffsets holds the matching points cost. Both checks must pass
                    // before the confirm step in state 1.
                    if (pendingKey != -6 && pendingKey != -5) {
                        if (pendingKey == -7) {
                            gameState.clearFieldTables();
                            setScreen((short) 18, true);
                        }
                    } else if (((Actor) player).level >= levelRows[selectedIndex][1]) {
                        if (player.points >= gameState.fieldOffsets[selectedIndex]) {
                            state = 1;
                            return;
                        }
                        gameState.messageBox.show("Ti\u00ea\u0300n cu\u0309a ba\u0323n kh\u00f4ng \u0111u\u0309");
                        return;
                    } else {
                        gameState.messageBox.show("C\u00e2\u0301p cu\u0309a ba\u0323n kh\u00f4ng \u0111u\u0309");
                        return;
                    }
                    // Reached only for keys other than -6 and -5, because every confirm branch
                    // returns.
                    break;
                case 1:
                    switch (pendingKey) {
                        case -7:
                            state = 0;
                            break;
                        case -6:
                        case -5:
                            // Column 0 of the same row is sent, narrowed to a byte.
                            gameState.sendActionA((byte) 2, -1, gameState.playerId, (short) -1, (byte) levelRows[selectedIndex][0]);
                    }
                    break;
            }

        } else if (state == 0) {
            if (pendingKey == -7) {
                gameState.clearFieldTables();
                setScreen((short) 18, true);
                return;
            }
        }
    }

    /**
     * Rounds up, except that any size below one page counts as one page. With a page size of 10, a
     * size of 0 or 7 gives 1, 20 gives 2 and 25 gives 3. The result is narrowed to byte.
     */
    private static byte pageCountFor(short listSize) {
        byte p = GameConfig.pageSize;
        int z = 0;
        byte pageCount;
        if (listSize % p == 0 && listSize > 0) {
            pageCount = (byte) (listSize / p);
        } else if (listSize < p) {
            pageCount = 1;
        } else {
            pageCount = (byte) (listSize / p + 1);
        }
        return pageCount;
    }

    /**
     * {@code state} values:
     * 0 = page navigation, 1 = entry selection, 2–4 = action pickers (various layouts),
     * 5 = contact menu, 100 = dialog.
     */
    private void handleListKey2() {
        // Treated as the number of entries per page when computing the first index of a page.
        byte l = gameState.level2;
        short powerValue = (short) gameState.pendingList.size();
        if (state == 0) {
            if (menu != null) {
                menu.handleKey(pendingKey);
            }
            // Key -2 enters entry selection only when the list is non-empty. itemIndex becomes
            // pageIndex * level2 either way.
            if (pendingKey == -2) {
                if (powerValue > 0) {
                    state = 1;
                }
                itemIndex = (byte) (pageIndex * l);
                return;
            }
            // Keys -3 and -4 move one page within 0..pendingCount-1, reset the cursor and request
            // the new page with the configured page size.
            if (pendingKey == -3) {
                if (pageIndex > 0) {
                    pageIndex--;
                    itemIndex = 0;
                    getCostItem(1).reset();
                    gameState.sendPartyAction(pageIndex, GameConfig.pageSize);
                }
            } else if (pendingKey == -4) {
                if (pageIndex < gameState.pendingCount - 1) {
                    pageIndex++;
                    itemIndex = 0;
                    getCostItem(1).reset();
                    gameState.sendPartyAction(pageIndex, GameConfig.pageSize);
                }
            } else {
                if (pendingKey == -6 || pendingKey == -5) {
                    openDialog(5, false, null, 0);
                    return;
                }
                if (pendingKey == -7) {
                    setScreen((short) 11, true);
                    return;
                }
                return;
            }
        } else if (state == 1) {
            if (menu != null) {
                menu.handleKey(pendingKey);
            }

            if (pendingKey == -2) {
                if (itemIndex < powerValue - 1) {
                    itemIndex++;
                }
            } else if (pendingKey == -1) {
                // Key -1 on the first entry hands control back to page navigation.
                if (itemIndex > 0) {
                    itemIndex--;
                } else {
                    state = 0;
                }
            } else if (pendingKey == -3) {
                if (pageIndex > 0) {
                    pageIndex--;
                    itemIndex = 0;
                    getCostItem(1).reset();
                    state = 0;
                    gameState.sendPartyAction(pageIndex, GameConfig.pageSize);
                    return;
                }
            } else if (pendingKey == -4) {
                if (pageIndex < gameState.pendingCount - 1) {
                    pageIndex++;
                    itemIndex = 0;
                    getCostItem(1).reset();
                    state = 0;
                    gameState.sendPartyAction(pageIndex, GameConfig.pageSize);
                }
            } else {
                if (pendingKey == -6 || pendingKey == -5) {
                    // Tab 0 takes the index stored in the menu entry; other tabs use the cursor
                    // position.
                    if (menu.tabIndex == 0) {
                        itemIndex = ((MenuEntry) menu.getEntry(menu.tabIndex)).index;
                    } else {
                        itemIndex = (byte) getCostItem(menu.tabIndex).getIndex();
                    }
                    ShopEntry shopEntry = (ShopEntry) gameState.pendingList.elementAt(itemIndex);
                    // Grade 1 entries get the numbered action layouts: state 5 for kind 5, state 2
                    // for kind 0 and state 3 otherwise. Any other grade uses actionsLayoutC in
                    // state 4.
                    if (shopEntry.grade == 1) {
                        if (shopEntry.kind == 5) {
                            state = 5;
                            optionMenu = new OptionMenu(new String[]{"Li\u00ean h\u00ea\u0323 GM"});
                        } else if (shopEntry.kind == 0) {
                            state = 2;
                        } else {
                            state = 3;
                        }
                    } else {
                        state = 4;
                    }
                } else if (pendingKey == -7) {
                    setScreen((short) 11, false);
                    return;
                }
            }
        } else if (state == 2 || state == 3 || state == 4) {
            // Maps digit keys to zero-based action slots: '1' (49) gives 0 and '9' gives 8. Any
            // other key gives a value that the range checks below reject.
            int bnumg = pendingKey - 49;
            int fKey = 0;
            byte[] shopActions;
            // Tier 0 or 1 selects layout A. Every other tier, negative ones included, selects
            // layout B.
            if (player.tier > -1 && player.tier < 2) {
                shopActions = actionsLayoutA;
            } else {
                shopActions = actionsLayoutB;
            }

            if (state == 2) {
                selectedIndex = stepCursor(selectedIndex, (byte) (shopActions.length - 1));

                if (bnumg <= shopActions.length - 1 && bnumg >= 0) {
                    fKey = 1;
                }
            } else if (state == 3) {
                selectedIndex = stepCursor(selectedIndex, (byte) (shopActions.length - 1));

                // Here the highest digit stops one short of the last action. With a six-entry
                // layout only '1' to '5' pick an action directly, and the final entry is reachable
                // only by moving the cursor.
                if (bnumg <= shopActions.length - 2 && bnumg >= 0) {
                    fKey = 1;
                }
            } else if (state == 4) {
                selectedIndex = stepCursor(selectedIndex, (byte) (actionsLayoutC.length - 1));

                if (bnumg <= actionsLayoutC.length - 1 && bnumg >= 0) {
                    fKey = 1;
                }
            }

            if (pendingKey != -6 && pendingKey != -5 && (pendingKey > '9' || pendingKey < '1')) {
                if (pendingKey == -7 || pendingKey == '0') {
                    state = 1;
                    selectedIndex = 0;
                }
            } else {
                ShopEntry CharacterEntry = (ShopEntry) gameState.pendingList.elementAt(itemIndex);
                // A digit outside the accepted range leaves selectedIndex at the cursor position,
                // so the cursor's action runs instead.
                if (fKey != 0) {
                    selectedIndex = (byte) bnumg;
                }
                if (CharacterEntry.grade == 1) {
                    if (shopActions[selectedIndex] == SUB_REMOVE_TARGET) {
                        if (CharacterEntry.kind == 0 || CharacterEntry.kind == 5) {
                            gameState.sendFriendRequest(false, CharacterEntry.name);
                            gameState.pendingList.removeElementAt(itemIndex);
                            getCostItem(menu.tabIndex).setIndex(getCostItem(menu.tabIndex).getIndex());
                            // Removing the first entry drops back to page navigation rather than
                            // selecting a neighbour.
                            if (itemIndex == 0) {
                                state = 0;
                            } else {
                                // powerValue was read before the removal, so this tests whether
                                // the removed entry was the old last one. For a list of 5,
                                // removing index 4 moves the selection to 3.
                                if (itemIndex == powerValue - 1) {
                                    itemIndex--;
                                }
                                state = 1;
                            }
                        }
                    } else if (shopActions[selectedIndex] == 0) {
                        gameState.sendInviteByName(CharacterEntry.name, CharacterEntry.index);
                    } else if (shopActions[selectedIndex] == SUB_CONFIRM_ASSIGN) {
                        showMessage(CharacterEntry.name);
                        targetId = CharacterEntry.index;
                        state = 1;
                    } else if (shopActions[selectedIndex] == SUB_CLEAR_SLOT) {
                        gameState.sendTradeOffer(CharacterEntry.name);
                    } else if (shopActions[selectedIndex] == SUB_NEW_TITLE) {
                        gameState.sendNewTitle(CharacterEntry.name);
                    } else if (shopActions[selectedIndex] == SUB_SHOW_NOT_PLAYED) {
                        gameState.actionPanel.show(CharacterEntry.name);
                    } else if (shopActions[selectedIndex] == SUB_CANCEL) {
                        openDialog(5, false, null, 0);
                    } else if (shopActions[selectedIndex] == SUB_BACK) {
                        state = 1;
                        selectedIndex = 0;
                    } else if (shopActions[selectedIndex] == SUB_LOGOUT) {
                        gameState.sendLogout();
                    }
                } else if (actionsLayoutC[selectedIndex] == SUB_REMOVE_TARGET) {
                    if (CharacterEntry.kind == 0 || CharacterEntry.kind == 5) {
                        gameState.sendFriendRequest(false, CharacterEntry.name);
                        gameState.pendingList.removeElementAt(itemIndex);
                        getCostItem(menu.tabIndex).setIndex(getCostItem(menu.tabIndex).getIndex());
                        if (itemIndex == 0) {
                            state = 0;
                        } else {
                            if (itemIndex == powerValue - 1) {
                                itemIndex--;
                            }
                            state = 1;
                        }
                    }
                } else if (actionsLayoutC[selectedIndex] == SUB_CHANGE_NAME) {
                    statusName = CharacterEntry.name;
                    setCursor((short) 131);
                } else if (actionsLayoutC[selectedIndex] == SUB_CANCEL) {
                    openDialog(5, false, null, 0);
                } else if (actionsLayoutC[selectedIndex] == SUB_BACK) {
                    state = 1;
                    selectedIndex = 0;
                }
            }
        } else if (state == 100) {
            if (tickDialog()) {
                return;
            }
            // The dialog closes on -7, -6 or -5; any other key goes on to handleTargetKey.
            if (pendingKey == -7 || pendingKey == -6 || pendingKey == -5) {
                state = 1;
                return;
            }
            handleTargetKey(false);
        } else if (state == 5) {
            optionMenu.handleKey(pendingKey);

            byte i;
            // Only selection 0 acts and -2 leaves; any other result keeps the menu open.
            switch (i = optionMenu.getSelection()) {
                case -2:
                    state = 1;
                    optionMenu = null;
                    break;
                case 0:
                    state = 1;
                    gameState.sendLogout();
                    optionMenu = null;
                    break;
            }
        }
    }

    /**
     * State 0 is the paged list, 1 and 2 are option menus, 3 to 5 are confirmations and 100 is a
     * dialog.
     */
    private void handleSellKey() {
        short size = (short) gameState.pendingList2.size();
        if (state == 0) {
            if (menu != null) {
                menu.handleKey(pendingKey);
            }

            if (pendingKey == -2) {
                if (itemIndex < size - 1) {
                    itemIndex = (byte) (itemIndex + 1);
                }
            } else if (pendingKey == -1) {
                if (itemIndex > 0) {
                    itemIndex = (byte) (itemIndex - 1);
                } else {
                    state = 0;
                }
            } else if (pendingKey == -3) {
                if (pageIndex > 0) {
                    pageIndex = (byte) (pageIndex - 1);
                    itemIndex = 0;
                    state = 0;
                    gameState.sendPartyReply(pageIndex, GameConfig.pageSize);
                }
            } else if (pendingKey == -4) {
                // Paging here is bounded by blackCount and requested through sendPartyReply.
                if (pageIndex < gameState.blackCount - 1) {
                    pageIndex = (byte) (pageIndex + 1);
                    itemIndex = 0;
                    state = 0;
                    gameState.sendPartyReply(pageIndex, GameConfig.pageSize);
                }
            } else {

                if (pendingKey == -6 || pendingKey == -5) {
                    // Confirm on an empty list does nothing, so elementAt is not reached with no
                    // entries.
                    if (gameState.pendingList2.size() == 0) {
                        return;
                    }
                    itemIndex = (byte) getCostItem(menu.tabIndex).getIndex();
                    ShopEntry ShopEntry2 = (ShopEntry) gameState.pendingList2.elementAt(itemIndex);
                    if (ShopEntry2.grade == 1) {
                        state = 1;
                        // Grade 1 entries get four actions and other entries only the last two.
                        // State 2 maps those two onto the same states 3 and 4.
                        optionMenu = new OptionMenu(new String[]{"Ki\u00ea\u0309m tra ke\u0309 thu\u0300",
                                "Theo do\u0303i ke\u0309 thu\u0300", "Xoa\u0301 ke\u0309 thu\u0300",
                                "Xoa\u0301 danh sa\u0301ch"});
                        return;
                    }
                    state = 2;
                    optionMenu = new OptionMenu(new String[]{"Xoa\u0301 ke\u0309 thu\u0300", "Xoa\u0301 danh sa\u0301ch"});
                    return;
                }
                if (pendingKey == -7) {
                    setScreen((short) 11, false);
                    return;
                }
                return;
            }
            return;
        }
        if (state == 1) {
            optionMenu.handleKey(pendingKey);
            if ((selectedIndex = optionMenu.getSelection()) != -1) {
                if (selectedIndex == -2) {
                    state = 0;
                    optionMenu = null;
                } else if (selectedIndex == 0) {
                    // Sends only when itemIndex points inside the list; otherwise the menu stays
                    // in state 1.
                    if (itemIndex >= 0 && gameState.pendingList2.size() > itemIndex) {
                        gameState.sendInviteByName(((ShopEntry) gameState.pendingList2.elementAt(itemIndex)).name, ((ShopEntry) gameState.pendingList2.elementAt(itemIndex)).index);
                        state = 0;
                    }
                } else if (selectedIndex == 1) {
                    // The chosen entry's index is stored in tradeValue before state 5 or state 3
                    // runs.
                    state = 5;
                    gameState.tradeValue = ((ShopEntry) gameState.pendingList2.elementAt(itemIndex)).index;
                } else if (selectedIndex == 2) {
                    state = 3;
                    gameState.tradeValue = ((ShopEntry) gameState.pendingList2.elementAt(itemIndex)).index;
                } else if (selectedIndex == 3) {
                    state = 4;
                }
            }
            if (optionMenu != null) {
                optionMenu.draw();
                return;
            }
            return;
        }
        if (state == 2) {
            optionMenu.handleKey(pendingKey);
            if ((selectedIndex = optionMenu.getSelection()) != -1) {
                if (selectedIndex == -2) {
                    state = 0;
                    optionMenu = null;
                } else if (selectedIndex == 0) {
                    state = 3;
                    gameState.tradeValue = ((ShopEntry) gameState.pendingList2.elementAt(itemIndex)).index;
                } else if (selectedIndex == 1) {
                    state = 4;
                }
            }
            if (optionMenu != null) {
                optionMenu.draw();
                return;
            }
            return;
        }
        // In states 3 to 5, -7 returns to the list without sending anything.
        if (state == 3) {
            if (pendingKey == -7) {
                state = 0;
            }
            if (pendingKey == -6 || pendingKey == -5) {
                gameState.sendMoveRequest((byte) 0);
                optionMenu = null;
                state = 0;
                return;
            }
            return;
        }
        if (state == 4) {
            if (pendingKey == -7) {
                state = 0;
            }
            if (pendingKey == -6 || pendingKey == -5) {
                state = 0;
                // tradeValue is cleared before the request with code 3 is sent.
                gameState.tradeValue = 0;
                gameState.sendMoveRequest((byte) 3);
                optionMenu = null;
                return;
            }
            return;
        }
        if (state == 100) {
            if (tickDialog()) {
                return;
            }
            // Here only -7 and -6 close the dialog and reload the contact table. Any other key, -5
            // included, is passed to handleTargetKey.
            if (pendingKey != -7 && pendingKey != -6) {
                handleTargetKey(false);
                return;
            } else {
                state = 0;
                loadContactTable();
                return;
            }
        }
        if (state == 5) {
            if (pendingKey == -7) {
                state = 0;
            }
            if (pendingKey == -6 || pendingKey == -5) {
                state = 0;
                optionMenu = null;
                gameState.sendActionA((byte) 12, 0, gameState.tradeValue, (short) 0, (byte) 0);
            }
        }
    }

}
