package unnamed;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Key-driven state machine. State 0 is the shopMenu, states 1 and 2 are lists, state 4 is the
 * action menu for the state 2 list, state 5 is the detail view, states 6 and 7 follow from it,
 * state 10 is a confirm step, and states 3 and 11 share the battleMenuLabels branch.
 */
public final class GameScreen extends GameCanvas implements KeyHandler, Runnable {
    boolean active = true;
    /**
     * This is volatile so a key stored by one thread is seen by the thread running the handler.
     * The start value -1000 matches no code handled here, so it acts as "no key".
     */
    private volatile int pendingKey = -1000;
    short SCREEN_OBJECT_POOL = 7;
    public CharacterStats player;
    ResourceFile menu;
    ResourceFile detailPanel2;
    private ChoiceMenu confirmMenu;
    /**
     * This is static, so every instance shares it. Paging keeps it between 0 and
     * gameState.sequence - 1.
     */
    public static byte selectedIndex;
    private byte dialogState;
    public byte state;
    public byte itemIndex;
    int pendingGoodIndex;
    private boolean dirty = false;

    private void handleKeyInput2() {
        short goodIndex;
        int price;
        if (state == 0) {
            if (pendingKey == -1) {
                // The cursor wraps. Going back from 0 lands on the last entry (2 for the three
                // shopMenu labels), and going forward from the last entry returns to 0.
                itemIndex = itemIndex > 0 ? (byte) (itemIndex - 1) : (byte) (shopMenu.length - 1);
            } else if (pendingKey == -2) {
                itemIndex = itemIndex == shopMenu.length - 1 ? 0 : (byte) (itemIndex + 1);
            } else if (pendingKey == KEY_NUM1 || pendingKey == KEY_NUM2 || pendingKey == KEY_NUM0) {
                // phím số chọn thẳng mục trong menu
                itemIndex = pendingKey == KEY_NUM0 ? (byte) 2 : (byte) (pendingKey - KEY_NUM1);
                // The key is rewritten to -5 so the same press also runs the confirm branch below.
                // KEY_NUM1 to KEY_NUM9 are consecutive codes, so KEY_NUM2 - KEY_NUM1 is 1, and
                // KEY_NUM0 maps to the last entry.
                pendingKey = -5;
            }
            if (pendingKey == -6 || pendingKey == -5) {
                if (itemIndex == 0) {
                    gameState.sendEquipSlot((byte) 0);
                } else if (itemIndex == 1) {
                    gameState.sendDrop((byte) 0);
                } else if (itemIndex == 2) {
                    leaveScreen();
                }
            } else if (pendingKey == -7) {
                leaveScreen();
            }
        } else if (state == 1) {
            if (pendingKey == -5 || pendingKey == -6) {
                itemIndex = 0;
                state = 11;
            } else if (pendingKey == -7) {
                itemIndex = 0;
                state = 0;
            } else if (pendingKey == -3) {
                // Paging stops at 0, and each step sends the new index at once.
                if (selectedIndex > 0) {
                    selectedIndex--;
                    gameState.sendEquipSlot(selectedIndex);
                }
            } else if (pendingKey == -4) {
                // The upper bound is sequence - 1, so with sequence 0 or 1 this never moves.
                if (selectedIndex < gameState.sequence - 1) {
                    selectedIndex++;
                    gameState.sendEquipSlot(selectedIndex);
                }
            } else if (pendingKey == KEY_NUM0) {

                // A negative index means nothing is selected, and the whole action is skipped.
                if ((goodIndex = getCostItem(menu.selectedIndex).selectedIndex()) < 0) {
                    return;
                }
                // This stops before any per-row array is indexed.
                if (gameState.skillRecords == null) {
                    return;
                }
                detailPanel2 = new ResourceFile();
                detailPanel2.load("/data/ui/auctionGoodDetail.bin");
                DetailItemPanel itemPanel;
                (itemPanel = (DetailItemPanel) detailPanel2.getEntry((byte) 0)).listener = this;
                itemPanel.item = gameState.skillRecords[goodIndex];
                itemPanel.editable = false;
                gameState.applyIdValue(gameState.skillRecords[goodIndex].kind, ((Item3) gameState.skillRecords[goodIndex]).slot);

                TextLabel t;
                // The code for label 1 is the record's tier offset by 21, narrowed to a byte.
                byte texts2 = (byte) (gameState.skillRecords[goodIndex].tier + 21);

                (t = (TextLabel) detailPanel2.getEntry((byte) 1)).codes[0] = texts2;
                t.texts[0] = ((Item3) gameState.skillRecords[goodIndex]).name;

                ((TextLabel) detailPanel2.getEntry((byte) 2)).texts[0] = "Th\u01a1\u0300i gian co\u0300n la\u0323i:";
                int remaining = gameState.skillRanges[goodIndex];
                TextLabel t2;
                t2 = (TextLabel) detailPanel2.getEntry((byte) 3);
                // Values under 3600 show as whole minutes (150 gives 2), and larger values as
                // whole hours (5400 gives 1). Remainders are dropped.
                if (remaining < 3600) {
                    t2.texts[0] = new StringBuffer().append(remaining / 60).append("Phu\u0301t").toString();
                } else {
                    t2.texts[0] = new StringBuffer().append(remaining / 3600).append("Gi\u01a1\u0300").toString();
                }

                ((TextLabel) detailPanel2.getEntry((byte) 4)).texts[0] = "Ng\u01b0\u01a1\u0300i ba\u0301n:";
                ((TextLabel) detailPanel2.getEntry((byte) 5)).texts[0] = gameState.skillNames3[goodIndex];
                ((TextLabel) detailPanel2.getEntry((byte) 6)).texts[0] = "Gia\u0301 ca\u0323nh tranh:";

                ((InfoPanel) detailPanel2.getEntry((byte) 7)).price = gameState.skillCosts[goodIndex];

                ((TextLabel) detailPanel2.getEntry((byte) 8)).texts[0] = "M\u00f4\u0323t gia\u0301:";
                InfoPanel info;
                (info = (InfoPanel) detailPanel2.getEntry((byte) 9)).price = gameState.skillCooldowns[goodIndex];

                // A zero in entry 9 switches that panel to 5 rows.
                if (info.price == 0L) {
                    info.rows = 5;
                }
                ((TextLabel) detailPanel2.getEntry((byte) 10)).texts[0] = "Ng\u01b0\u01a1\u0300i ra gia\u0301:";

                ((TextLabel) detailPanel2.getEntry((byte) 11)).texts[0] = gameState.skillDescs[goodIndex];

                // This replaces any earlier stats panel with a fresh copy of the player's values.
                rebuildPanel();

                state = 5;

                // This records that the detail view came from state 1, so back and confirm in
                // state 5 route to states 1 and 6.
                dialogState = 1;
                // Effects are removed only for kind 0 records, which are read as Item3 to get
                // their type.
                if (gameState.skillRecords[goodIndex].kind == 0) {
                    gameState.removeEffectsOfType(((Item3) gameState.skillRecords[goodIndex]).type);
                }

            } else {
                menu.handleKey(pendingKey);

                TextLabel t1 = getSkillItem(4);
                goodIndex = getCostItem(0).selectedIndex();
                // The highlighted row's description and cost are refreshed only when redrawNeeded
                // is positive and a row is selected.
                if (gameState.redrawNeeded > 0 && goodIndex >= 0) {
                    t1.texts[0] = gameState.skillDescs[goodIndex];
                    getStatItem(5).price = gameState.skillCosts[goodIndex];
                }
            }
        } else if (state == 2) {
            if (pendingKey == -5 || pendingKey == -6) {
                // An empty list cannot open the action menu.
                if (getCostItem(menu.selectedIndex).entries.size() == 0) {
                    return;
                }
                itemIndex = 0;
                state = 4;
            } else if (pendingKey == -7) {
                itemIndex = 0;
                state = 0;
            } else if (pendingKey == -3) {
                if (selectedIndex > 0) {
                    selectedIndex--;
                    gameState.sendEquipSlot(selectedIndex);
                }
            } else if (pendingKey == -4) {
                if (selectedIndex < gameState.sequence - 1) {
                    selectedIndex++;
                    gameState.sendEquipSlot(selectedIndex);
                }
            } else if (pendingKey == KEY_NUM0) {
                if ((goodIndex = getCostItem(menu.selectedIndex).selectedIndex()) < 0) {
                    return;
                }
                if (gameState.skillRecords == null) {
                    return;
                }

                detailPanel2 = new ResourceFile();
                detailPanel2.load("/data/ui/auctionGoodDetail.bin");
                DetailItemPanel itemPanel;
                (itemPanel = (DetailItemPanel) detailPanel2.getEntry((byte) 0)).listener = this;
                itemPanel.item = gameState.skillRecords[goodIndex];
                itemPanel.editable = false;

                gameState.applyIdValue(gameState.skillRecords[goodIndex].kind, ((Item3) gameState.skillRecords[goodIndex]).slot);

                TextLabel t;

                byte texts2 = (byte) (gameState.skillRecords[goodIndex].tier + 21);


                (t = (TextLabel) detailPanel2.getEntry((byte) 1)).codes[0] = texts2;
                t.texts[0] = ((Item3) gameState.skillRecords[goodIndex]).name;

                ((TextLabel) detailPanel2.getEntry((byte) 2)).texts[0] = "Th\u01a1\u0300i gian co\u0300n la\u0323i:";


                int remaining = gameState.skillRanges[goodIndex];
                TextLabel t2;
                t2 = (TextLabel) detailPanel2.getEntry((byte) 3);

                if (remaining < 3600) {
                    t2.texts[0] = new StringBuffer().append(remaining / 60).append("Phu\u0301t").toString();
                } else {
                    t2.texts[0] = new StringBuffer().append(remaining / 3600).append("Gi\u01a1\u0300").toString();
                }

                ((TextLabel) detailPanel2.getEntry((byte) 4)).texts[0] = "Ng\u01b0\u01a1\u0300i ba\u0301n:";
                ((TextLabel) detailPanel2.getEntry((byte) 5)).texts[0] = gameState.skillNames3[goodIndex];
                ((TextLabel) detailPanel2.getEntry((byte) 6)).texts[0] = "Gia\u0301 ca\u0323nh tranh:";

                ((InfoPanel) detailPanel2.getEntry((byte) 7)).price = gameState.skillCosts[goodIndex];

                ((TextLabel) detailPanel2.getEntry((byte) 8)).texts[0] = "M\u00f4\u0323t gia\u0301:";

                InfoPanel info;
                (info = (InfoPanel) detailPanel2.getEntry((byte) 9)).price = gameState.skillCooldowns[goodIndex];

                if (info.price == 0L) {
                    info.rows = 5;
                }

                ((TextLabel) detailPanel2.getEntry((byte) 10)).texts[0] = "Ng\u01b0\u01a1\u0300i ra gia\u0301:";

                ((TextLabel) detailPanel2.getEntry((byte) 11)).texts[0] = gameState.skillDescs[goodIndex];

                detailPanel = null;
                detailPanel = new CharacterStats();
                ((CharacterStats) detailPanel).ready = true;
                ((CharacterStats) detailPanel).owner = ((CharacterStats) player).owner;
                ((CharacterStats) detailPanel).setLevel(((PlayerStats) player).baseLevel);
                ((CharacterStats) detailPanel).setSize(((CharacterStats) player).values.length);
                int i = 0;

                // Java evaluates arguments left to right, so values[i] is read before i++ runs.
                // Both therefore use the same index, and each value lands at its own position.
                while (i < ((CharacterStats) player).values.length) {
                    ((CharacterStats) detailPanel).setValue(((CharacterStats) player).values[i], i++);
                }

                state = 5;
                // With dialogState 2, confirm in state 5 leads to state 7, and back leads to state
                // 2.
                dialogState = 2;
                if (gameState.skillRecords[goodIndex].kind == 0) {
                    gameState.removeEffectsOfType(((Item3) gameState.skillRecords[goodIndex]).type);
                }
            } else {
                menu.handleKey(pendingKey);

                TextLabel t1 = getSkillItem(4);
                goodIndex = getCostItem(0).selectedIndex();
                if (gameState.redrawNeeded > 0 && goodIndex >= 0) {
                    t1.texts[0] = gameState.skillDescs[goodIndex];
                    getStatItem(5).price = gameState.skillCosts[goodIndex];
                }
            }
        } else if (state != 3 && state != 11) {
            if (state == 4) {
                if (pendingKey == -1) {
                    itemIndex = itemIndex > 0 ? (byte) (itemIndex - 1) : (byte) (cancelMenu.length - 1);
                } else if (pendingKey == -2) {
                    itemIndex = itemIndex == cancelMenu.length - 1 ? 0 : (byte) (itemIndex + 1);
                } else if (pendingKey == KEY_NUM1 || pendingKey == KEY_NUM2
                        || pendingKey == KEY_NUM3 || pendingKey == KEY_NUM4 || pendingKey == KEY_NUM0) {
                    // KEY_NUM0 maps to 4, the last of the five cancelMenu entries.
                    itemIndex = pendingKey == KEY_NUM0 ? (byte) 4 : (byte) (pendingKey - KEY_NUM1);
                    pendingKey = -5;
                }
                if (pendingKey == -6 || pendingKey == -5) {
                    if ((goodIndex = getCostItem(menu.selectedIndex).selectedIndex()) < 0) {
                        return;
                    }
                    if (itemIndex == 0) {
                        // Item 0 goes through the confirm step in state 10 before anything is
                        // sent.
                        state = 10;

                        return;
                    }
                    if (itemIndex == 1) {
                        detailPanel2 = new ResourceFile();
                        detailPanel2.load("/data/ui/auctionGoodDetail.bin");
                        DetailItemPanel itemPanel;
                        (itemPanel = (DetailItemPanel) detailPanel2.getEntry((byte) 0)).listener = this;
                        itemPanel.item = gameState.skillRecords[goodIndex];
                        itemPanel.editable = false;
                        gameState.applyIdValue(gameState.skillRecords[goodIndex].kind, ((Item3) gameState.skillRecords[goodIndex]).slot);


                        TextLabel t;

                        byte texts2 = (byte) (gameState.skillRecords[goodIndex].tier + 21);


                        (t = (TextLabel) detailPanel2.getEntry((byte) 1)).codes[0] = texts2;
                        t.texts[0] = ((Item3) gameState.skillRecords[goodIndex]).name;

                        ((TextLabel) detailPanel2.getEntry((byte) 2)).texts[0] = "Th\u01a1\u0300i gian co\u0300n la\u0323i:";


                        int remaining = gameState.skillRanges[goodIndex];
                        TextLabel t2;

                        t2 = (TextLabel) detailPanel2.getEntry((byte) 3);

                        if (remaining < 3600) {
                            t2.texts[0] = new StringBuffer().append(remaining / 60).append("Phu\u0301t").toString();
                        } else {
                            t2.texts[0] = new StringBuffer().append(remaining / 3600).append("Gi\u01a1\u0300").toString();
                        }

                        ((TextLabel) detailPanel2.getEntry((byte) 4)).texts[0] = "Ng\u01b0\u01a1\u0300i ba\u0301n:";
                        ((TextLabel) detailPanel2.getEntry((byte) 5)).texts[0] = gameState.skillNames3[goodIndex];
                        ((TextLabel) detailPanel2.getEntry((byte) 6)).texts[0] = "Gia\u0301 ca\u0323nh tranh:";

                        ((InfoPanel) detailPanel2.getEntry((byte) 7)).price = gameState.skillCosts[goodIndex];

                        ((TextLabel) detailPanel2.getEntry((byte) 8)).texts[0] = "M\u00f4\u0323t gia\u0301:";

                        ((InfoPanel) detailPanel2.getEntry((byte) 9)).price = gameState.skillCooldowns[goodIndex];

                        ((TextLabel) detailPanel2.getEntry((byte) 10)).texts[0] = "Ng\u01b0\u01a1\u0300i ra gia\u0301:";

                        ((TextLabel) detailPanel2.getEntry((byte) 11)).texts[0] = gameState.skillDescs[goodIndex];

                        detailPanel = null;
                        detailPanel = new CharacterStats();
                        ((CharacterStats) detailPanel).ready = true;
                        ((CharacterStats) detailPanel).owner = ((CharacterStats) player).owner;
                        ((CharacterStats) detailPanel).setLevel(((PlayerStats) player).baseLevel);
                        ((CharacterStats) detailPanel).setSize(((CharacterStats) player).values.length);
                        int i = 0;

                        while (i < ((CharacterStats) player).values.length) {
                            ((CharacterStats) detailPanel).setValue(((CharacterStats) player).values[i], i++);
                        }

                        state = 5;
                        dialogState = 2;
                        if (gameState.skillRecords[goodIndex].kind == 0) {
                            gameState.removeEffectsOfType(((Item3) gameState.skillRecords[goodIndex]).type);
                        }
                    } else {
                        if (itemIndex == 2) {
                            // The values -1 and -2 are sent for the third and fourth entries of
                            // cancelMenu.
                            gameState.sendEquipSlot((byte) -1);
                        } else if (itemIndex == 3) {
                            gameState.sendEquipSlot((byte) -2);
                        } else if (itemIndex == 4) {
                            // The last entry returns to the state 2 list with the cursor reset.
                            itemIndex = 0;
                            state = 2;
                        }
                    }
                } else if (pendingKey == -7) {
                    state = 2;
                    itemIndex = 0;
                }
            } else if (state == 5) {
                // While tickDialog returns true, the key is consumed and nothing else runs.
                if (tickDialog()) {
                    return;
                } else if (pendingKey == -6 || pendingKey == -5) {
                    itemIndex = 0;
                    // Confirm opens the menu that matches where the detail view came from.
                    // dialogState 1 gives state 6 (bargainMenu), and dialogState 2 gives state 7
                    // (cancelMenuItems). Any new dialogState value needs a matching state.
                    state = (byte) (dialogState + 5);
                } else if (pendingKey == -7) {
                    detailPanel = null;
                    // Back returns to the list the detail view was opened from and drops the stats
                    // copy.
                    state = dialogState;
                } else if (pendingKey == KEY_NUM0) {
                    Item3 item = ((DetailItemPanel) detailPanel2.getEntry((byte) 0)).item;
                    if ((goodIndex = getCostItem(menu.selectedIndex).selectedIndex()) < 0) {
                        return;
                    }
                    // The request goes out first, and the item's fields are then copied into
                    // gameState.
                    gameState.sendSkillAt((byte) 5, item.kind, gameState.skillLevels[goodIndex]);

                    gameState.itemName = item.getName();
                    gameState.defaultValue = item.slot;
                    gameState.tierValue = item.tier;
                    gameState.defaultCount = item.count;
                    gameState.defaultFlag = item.flag;
                }
            } else if (state == 6) {
                if (pendingKey == -1) {
                    itemIndex = itemIndex > 0 ? (byte) (itemIndex - 1) : (byte) (bargainMenu.length - 1);
                } else if (pendingKey == -2) {
                    itemIndex = itemIndex == bargainMenu.length - 1 ? 0 : (byte) (itemIndex + 1);
                } else if (pendingKey == KEY_NUM1 || pendingKey == KEY_NUM2 || pendingKey == KEY_NUM0) {
                    itemIndex = pendingKey == KEY_NUM0 ? (byte) 2 : (byte) (pendingKey - KEY_NUM1);
                    pendingKey = -5;
                }
                if (pendingKey == -6 || pendingKey == -5) {
                    if ((goodIndex = getCostItem(menu.selectedIndex).selectedIndex()) < 0) {
                        return;
                    }
                    if (itemIndex == 0) {
                        // Both offers are blocked while redrawNeeded is 0.
                        if (gameState.redrawNeeded == 0) {
                            return;
                        }
                        price = gameState.skillCosts[goodIndex];
                        String message;
                        // The price is widened to long for Clock.format.
                        message = (new StringBuffer().append("Ba\u0323n du\u0300ng")).append(Clock.format((long) price)).append("Ca\u0323nh tranh").append(((Item3) gameState.skillRecords[goodIndex]).name).append(", xa\u0301c nh\u00e2\u0323n xu\u00e2\u0301t gia\u0301?").toString();
                        gameState.messageBox.show(message, 230, 1);
                        // This remembers which row the message box refers to.
                        pendingGoodIndex = goodIndex;
                    } else if (itemIndex == 1) {
                        if (gameState.redrawNeeded == 0) {
                            return;
                        }
                        price = gameState.skillCooldowns[goodIndex];
                        String message;
                        message = ((Item3) gameState.skillRecords[goodIndex]).name + (new StringBuffer().append("M\u00f4\u0323t gia\u0301 la\u0300")).append(Clock.format((long) price)).append("xa\u0301c nh\u00e2\u0323n mua?").toString();
                        gameState.messageBox.show(message, 233, 1);
                        pendingGoodIndex = goodIndex;
                    } else if (itemIndex == 2) {
                        itemIndex = 0;
                        state = 5;
                    }
                } else if (pendingKey == -7) {
                    state = 5;
                }
            } else if (state == 7) {
                if (pendingKey == -1) {
                    itemIndex = itemIndex > 0 ? (byte) (itemIndex - 1) : (byte) (cancelMenuItems.length - 1);
                } else if (pendingKey == -2) {
                    itemIndex = itemIndex == cancelMenuItems.length - 1 ? 0 : (byte) (itemIndex + 1);
                } else if (pendingKey == KEY_NUM1 || pendingKey == KEY_NUM0) {
                    itemIndex = pendingKey == KEY_NUM0 ? (byte) 1 : (byte) (pendingKey - KEY_NUM1);

                    pendingKey = -5;
                }
                if (pendingKey == -6 || pendingKey == -5) {
                    if ((goodIndex = getCostItem(menu.selectedIndex).selectedIndex()) < 0) {
                        return;
                    }
                    if (itemIndex == 0) {
                        // The shared page index is reset before entering the slot.
                        selectedIndex = 0;
                        gameState.enterSlot(gameState.skillLevels[goodIndex]);
                    } else if (itemIndex == 1) {
                        state = 5;
                        itemIndex = 0;
                    }
                } else if (pendingKey == -7) {
                    state = 5;
                }
            } else if (state == 10) {
                if (pendingKey == -5 || pendingKey == -6) {
                    if ((goodIndex = getCostItem(menu.selectedIndex).selectedIndex()) < 0) {
                        return;
                    }
                    selectedIndex = 0;
                    // After the confirm, control returns to the action menu in state 4.
                    gameState.enterSlot(gameState.skillLevels[goodIndex]);
                    state = 4;
                } else if (pendingKey == -7) {
                    state = 4;
                }
            }
        } else {
            if (pendingKey == -1) {
                itemIndex = itemIndex > 0 ? (byte) (itemIndex - 1) : (byte) (battleMenuLabels.length - 1);
            } else if (pendingKey == -2) {
                itemIndex = itemIndex == battleMenuLabels.length - 1 ? 0 : (byte) (itemIndex + 1);
            } else if (pendingKey == KEY_NUM1 || pendingKey == KEY_NUM2 || pendingKey == KEY_NUM3
                    || pendingKey == KEY_NUM4 || pendingKey == KEY_NUM5 || pendingKey == KEY_NUM0) {
                itemIndex = pendingKey == KEY_NUM0 ? (byte) 5 : (byte) (pendingKey - KEY_NUM1);
                pendingKey = -5;
            }
            if (pendingKey == -6 || pendingKey == -5) {
                goodIndex = getCostItem(menu.selectedIndex).selectedIndex();
                // An empty list blocks every entry but item 5. The negative-index check below
                // still applies to all entries.
                if (itemIndex != 5 && getCostItem(menu.selectedIndex).entryCount() <= 0) {
                    return;
                }
                if (goodIndex < 0) {
                    return;
                }
                if (itemIndex == 0) {
                    gameState.describeItem(gameState.skillLevels[goodIndex]);
                } else if (itemIndex == 1) {
                    // A zero in skillCooldowns rejects this choice with a message and sends no
                    // request.
                    if (gameState.skillCooldowns[goodIndex] == 0) {
                        gameState.messageBox.show("\u0110\u00e2y la\u0300 v\u00e2\u0323t ph\u00e2\u0309m ca\u0323nh tranh kh\u00f4ng th\u00ea\u0309 mua 1 gia\u0301.");
                        return;
                    }
                    gameState.readCraftInfo(gameState.skillLevels[goodIndex]);
                } else if (itemIndex == 2) {
                    detailPanel2 = new ResourceFile();
                    detailPanel2.load("/data/ui/auctionGoodDetail.bin");
                    DetailItemPanel itemPanel;
                    (itemPanel = (DetailItemPanel) detailPanel2.getEntry((byte) 0)).listener = this;
                    itemPanel.item = gameState.skillRecords[goodIndex];
                    itemPanel.editable = false;
                    gameState.applyIdValue(gameState.skillRecords[goodIndex].kind, ((Item3) gameState.skillRecords[goodIndex]).slot);


                    TextLabel t;

                    byte texts2 = (byte) (gameState.skillRecords[goodIndex].tier + 21);


                    (t = (TextLabel) detailPanel2.getEntry((byte) 1)).codes[0] = texts2;
                    t.texts[0] = ((Item3) gameState.skillRecords[goodIndex]).name;

                    ((TextLabel) detailPanel2.getEntry((byte) 2)).texts[0] = "Th\u01a1\u0300i gian co\u0300n la\u0323i:";


                    int remaining = gameState.skillRanges[goodIndex];
                    TextLabel t2;

                    t2 = (TextLabel) detailPanel2.getEntry((byte) 3);

                    if (remaining < 3600) {
                        t2.texts[0] = new StringBuffer().append(remaining / 60).append("Phu\u0301t").toString();
                    } else {
                        t2.texts[0] = new StringBuffer().append(remaining / 3600).append("Gi\u01a1\u0300").toString();
                    }


                    ((TextLabel) detailPanel2.getEntry((byte) 4)).texts[0] = "Ng\u01b0\u01a1\u0300i ba\u0301n:";
                    ((TextLabel) detailPanel2.getEntry((byte) 5)).texts[0] = gameState.skillNames3[goodIndex];
                    ((TextLabel) detailPanel2.getEntry((byte) 6)).texts[0] = "Gia\u0301 ca\u0323nh tranh:";

                    ((InfoPanel) detailPanel2.getEntry((byte) 7)).price = gameState.skillCosts[goodIndex];

                    ((TextLabel) detailPanel2.getEntry((byte) 8)).texts[0] = "M\u00f4\u0323t gia\u0301:";

                    InfoPanel info;
                    (info = (InfoPanel) detailPanel2.getEntry((byte) 9)).price = gameState.skillCooldowns[goodIndex];

                    if (info.price == 0L) {
                        info.rows = 5;
                    }

                    ((TextLabel) detailPanel2.getEntry((byte) 10)).texts[0] = "Ng\u01b0\u01a1\u0300i ra gia\u0301:";
                    ((TextLabel) detailPanel2.getEntry((byte) 11)).texts[0] = gameState.skillDescs[goodIndex];

                    detailPanel = null;
                    detailPanel = new CharacterStats();
                    ((CharacterStats) detailPanel).ready = true;
                    ((CharacterStats) detailPanel).owner = ((CharacterStats) player).owner;
                    ((CharacterStats) detailPanel).setLevel(((PlayerStats) player).baseLevel);
                    ((CharacterStats) detailPanel).setSize(((CharacterStats) player).values.length);
                    int i = 0;
                    while (i < ((CharacterStats) player).values.length) {
                        ((CharacterStats) detailPanel).setValue(((CharacterStats) player).values[i], i++);
                    }
                    state = 5;
                    dialogState = 1;
                    if (gameState.skillRecords[goodIndex].kind == 0) {
                        gameState.removeEffectsOfType(((Item3) gameState.skillRecords[goodIndex]).type);
                    }
                } else {
                    if (itemIndex == 3) {
                        // The same entries send through sendDrop in state 11 and through
                        // sendEquipSlot in state 3.
                        if (state == 11) {
                            gameState.sendDrop((byte) -1);
                        } else {
                            gameState.sendEquipSlot((byte) -1);
                        }
                    } else if (itemIndex == 4) {
                        if (state == 11) {
                            gameState.sendDrop((byte) -2);
                        } else {
                            gameState.sendEquipSlot((byte) -2);
                        }
                    } else if (itemIndex == 5) {
                        itemIndex = 0;
                        state = 1;
                    }
                }
            } else if (pendingKey == -7) {
                // Back from states 3 and 11 always lands on state 1.
                state = 1;
                itemIndex = 0;
            }

        }
    }

    // dựng lại bảng chỉ số nhân vật cho màn hình chi tiết
    private void rebuildPanel() {
        // The previous panel is disposed first. On the first call it is null, and this step is
        // skipped.
        if (detailPanel != null) {
            detailPanel.dispose();
            detailPanel = null;
        }

        // Unlike the inline copies elsewhere, this panel also gets the object manager.
        detailPanel = new CharacterStats();
        ((CharacterStats) detailPanel).manager = gameState.objectManager;
        ((CharacterStats) detailPanel).ready = true;
        ((CharacterStats) detailPanel).owner = ((CharacterStats) player).owner;
        ((CharacterStats) detailPanel).setLevel(((PlayerStats) player).baseLevel);
        ((CharacterStats) detailPanel).setSize(((CharacterStats) player).values.length);
        int i = 0;
        while (i < ((CharacterStats) player).values.length) {
            ((CharacterStats) detailPanel).setValue(((CharacterStats) player).values[i], i++);
        }
    }

    private Cursor cursor;
    private Thread gameThread;
    GameSession gameState;

    /**
     * Entry order matters here. Handlers act on itemIndex, and key 0 maps to the last entry in
     * each list.
     */
    private String[] bargainMenu = {"1.Ca\u0323nh tranh", "2.M\u00f4\u0323t gia\u0301", "0.Quay la\u0323i"};
    private String[] shopMenu = {"1.Ha\u0300ng ba\u0301n", "2.Ha\u0300ng ca\u0323nh tranh", "0.Quay la\u0323i"};
    /**
     * This list has six entries, and index 5 is the back entry that stays reachable on an empty
     * list.
     */
    private String[] battleMenuLabels = {"1.Ca\u0323nh tranh", "2.M\u00f4\u0323t gia\u0301", "3.Ki\u00ea\u0309m tra",
            "4.X\u00ea\u0301p theo th\u01a1\u0300i gian", "5.X\u00ea\u0301p theo gia\u0301", "0.Quay la\u0323i"};
    private String[] cancelMenu = {"1.Huy\u0309", "2.Ki\u00ea\u0309m tra", "3. X\u00ea\u0301p theo th\u01a1\u0300i gian",
            "4. X\u00ea\u0301p theo gia\u0301", "0.Quay la\u0323i"};
    private String[] cancelMenuItems = {"1.Huy\u0309", "0.Quay la\u0323i"};
    private CharacterStats detailPanel;
}
