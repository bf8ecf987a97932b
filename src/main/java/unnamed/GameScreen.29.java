package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas
    implements KeyHandler, Runnable {

    public long timeStamp = 0L;
    public int frameInterval = 40;
    byte subState;
    /**
     * These copy the Config values once, when the screen is built.
     */
    private final int lineHeight = Config.lineHeight;
    private final int fontSize = Config.fontSize;
    private final int boxHeight = Config.boxHeight;
    public Avatar player;
    boolean dialogOpen;
    MenuList menu;
    MenuList detailPanel2;
    private ListPanel listPanel;
    GameState gameState;
    private Controller controller;
    boolean enabled = true;
    /**
     * -1000 matches no key code tested here, so it stands for no pending key. It is volatile so a
     * value written on one thread is seen by the thread running the loop.
     */
    private volatile int pendingKey = -1000;
    short currentScreen = 7;
    short pendingAction3;
    public short mode;
    public byte pageIndex;
    /**
     * selectedIndex is static and is shared by all instances.
     */
    public static byte selectedIndex;
    public byte pageIndex2;
    byte subIndex;
    public byte state;
    public byte itemIndex;
    public static byte actionCount2;
    private static byte tickCount = 0;
    public String statusText = "";
    private byte selectedSlot = -1;
    private static byte maxItems = 15;
    private Thread thread;
    public byte step = 0;
    private byte focusIndex;
    private InputForm dialog = null;
    private byte scrollOffset = 0;
    private int frameCount;
    private boolean paused = false;
    private byte animFrame = 0;
    Editor editor;
    private int elapsed;
    public boolean loaded = false;
    private String[] contextMenu = {"1.N\u00f4\u0323p gia\u0301", "2.Xa\u0301c nh\u00e2\u0323n \u0111\u00e2\u0301u gia\u0301",
            "3.L\u00e2\u0301y la\u0323i v\u00e2\u0323t ph\u00e2\u0309m", "0.Quay la\u0323i"};
    private String[] auctionMenu = {"1.\u0110\u00e2\u0301u gia\u0301", "0.Quay la\u0323i"};
    private String[] bargainMenu = {"1.Ca\u0323nh tranh", "2.M\u00f4\u0323t gia\u0301", "0.Quay la\u0323i"};
    private String[] shopMenu = {"1.Ha\u0300ng ba\u0301n", "2.Ha\u0300ng ca\u0323nh tranh", "0.Quay la\u0323i"};
    private String[] battleMenuLabels = {"1.Ca\u0323nh tranh", "2.M\u00f4\u0323t gia\u0301", "3.Ki\u00ea\u0309m tra",
            "4.X\u00ea\u0301p theo th\u01a1\u0300i gian", "5.X\u00ea\u0301p theo gia\u0301", "0.Quay la\u0323i"};
    private String[] cancelMenu = {"1.Huy\u0309", "2.Ki\u00ea\u0309m tra", "3. X\u00ea\u0301p theo th\u01a1\u0300i gian",
            "4. X\u00ea\u0301p theo gia\u0301", "0.Quay la\u0323i"};
    private String[] cancelMenuItems = {"1.Huy\u0309", "0.Quay la\u0323i"};
    private Avatar detailPanel;
    public String labelText;
    public int itemIndex3;
    private String[] emptyLabels;
    private int battleStage = 0;
    private String[] expMenuItems = {"\u0110\u00f4\u0309i kinh nghi\u00ea\u0323m", "Xin ch\u01b0\u0301c quan"};
    private int rankIndex;
    private String chatInput = "";

    // ---------------------------------- ---------------------------------- //
    private void paintMenu(Graphics g) {
        if (state == 0) {
            Draw.drawTitle("Menu ha\u0300ng cu\u0309a t\u00f4i", g);
            Draw.drawTopBar((byte) 2, (byte) 1, g);
            Draw.drawMenu(g, shopMenu, itemIndex);
            return;
        } else if (state == 1) {
            Draw.drawTitle("V\u00e2\u0323t ph\u00e2\u0309m ca\u0323nh tranh", g);
            Draw.drawSoftKeys("Thao ta\u0301c", "Tr\u01a1\u0309 v\u00ea\u0300", g);

            if (menu != null)
                menu.paint(g);
            // y sits half a line above 296. With a lineHeight of 20 that gives 286. x = 120
            // centres the bar on the 240-pixel-wide screen.
            Draw.drawCostBar(g, selectedIndex, gameState.sequence, 120, 296 - (Config.lineHeight >> 1),
                false);

            Draw.drawFooter("Phi\u0301m 0 ki\u00ea\u0309m tra", g);
            return;
        } else if (state == 2) {
            Draw.drawTitle("V\u00e2\u0323t ph\u00e2\u0309m ba\u0301n", g);
            Draw.drawSoftKeys("Thao ta\u0301c", "Tr\u01a1\u0309 v\u00ea\u0300", g);

            if (menu != null)
                menu.paint(g);
            Draw.drawCostBar(g, selectedIndex, gameState.sequence, 120, 296 - (Config.lineHeight >> 1),
                false);

            Draw.drawFooter("Phi\u0301m 0 ki\u00ea\u0309m tra", g);

        } else if (state == 3 || state == 11) {
            Draw.drawTitle("V\u00e2\u0323t ph\u00e2\u0309m ca\u0323nh tranh", g);
            if (menu != null)
                menu.paint(g);
            Draw.drawMenu(g, battleMenuLabels, itemIndex);
            return;

        } else if (state == 4 || state == 10) {
            Draw.drawTitle("V\u00e2\u0323t ph\u00e2\u0309m ba\u0301n", g);
            if (menu != null)
                menu.paint(g);
            Draw.drawMenu(g, cancelMenu, itemIndex);
            if (state == 10) {
                // Cancelling a sale asks for confirmation first
                Draw.drawMessage(g, "V\u00e2\u0323t ph\u00e2\u0309m huy\u0309 ba\u0301n \u0111\u00e2\u0301u gia\u0301 kh\u00f4ng hoa\u0300n tra\u0309 phi\u0301 thu\u0309 tu\u0323c, xa\u0301c nh\u00e2\u0323n huy\u0309?", (byte) 3);
            }
            return;
        } else if (state == 5) {
            // When the detail panel handles the painting itself, the regular detail layout is
            // skipped.
            if (drawDetailPanel(g, (byte) 1, false)) {
                return;
            }
            Draw.drawTitle("Chi ti\u00ea\u0301t ha\u0300ng", g);
            Draw.drawSoftKeys("Thao ta\u0301c", "Tr\u01a1\u0309 v\u00ea\u0300", g);
            if (detailPanel != null)
                detailPanel.paint(g, 120, 130, 2, 3);

            if (detailPanel2 != null)
                detailPanel2.paint(g);
            return;
        } else if (state == 6) {
            Draw.drawTitle("Chi ti\u00ea\u0301t ha\u0300ng", g);
            Draw.drawSoftKeys("Thao ta\u0301c", "Tr\u01a1\u0309 v\u00ea\u0300", g);
            if (detailPanel != null)
                detailPanel.paint(g, 120, 130, 2, 3);

            if (detailPanel2 != null)
                detailPanel2.paint(g);
            Draw.drawMenu(g, bargainMenu, itemIndex);
            return;
        } else if (state == 7) {
            Draw.drawTitle("Chi ti\u00ea\u0301t ha\u0300ng", g);
            Draw.drawSoftKeys("Thao ta\u0301c", "Tr\u01a1\u0309 v\u00ea\u0300", g);
            if (detailPanel != null)
                detailPanel.paint(g, 120, 130, 2, 3);

            if (detailPanel2 != null)
                detailPanel2.paint(g);
            Draw.drawMenu(g, cancelMenuItems, itemIndex);
            return;

        }
    }

    // ---------------------------------- ---------------------------------- //
    private void handleTradeKey2() {
        // Keys -6 and -5 both confirm, -7 goes back, and any other key scrolls the list and
        // rewrites the status line for the newly highlighted entry.
        if (pendingKey != -6 && pendingKey != -5) {
            if (pendingKey == -7) {
                leaveScreen();
                return;
            }
            menu.handleKey(pendingKey);
            TextLabel skillItem = getSkillItem(2);

            // The list position is mapped to the record index used by all the gameState skill
            // arrays below.
            short index = getCostItem(menu.currentIndex).getIndex();

            // Show the result of the selected trade
            if (gameState.redrawNeeded > 0) {
                // Each flag picks its own message. Cases 4 and 0 both report a sale, but 4 reads
                // the price from skillCosts and 0 reads it from skillCooldowns.
                switch (gameState.skillFlags[index]) {
                case 3:
                    // The record is cast to Item3, so a record of another type throws
                    // ClassCastException here.
                    skillItem.lines[0] = new StringBuffer().append("Ba\u0323n").append(((Item3) gameState.skillRecords[index]).name).append("Ch\u01b0a ba\u0301n \u0111\u01b0\u01a1\u0323c.").toString();
                    return;

                case 1:
                    skillItem.lines[0] = new StringBuffer().append("Ba\u0323n va\u0300").append(((Item3) gameState.skillRecords[index]).name).append("ca\u0323nh tranh th\u00e2\u0301t ba\u0323i.").toString();
                    return;

                case 5:
                    skillItem.lines[0] = new StringBuffer().append("Ba\u0323n va\u0300").append(((Item3) gameState.skillRecords[index]).name).append("Mua m\u00f4\u0323t gia\u0301 tha\u0300nh c\u00f4ng.").toString();
                    break;

                case 2:
                    skillItem.lines[0] = new StringBuffer().append("Ba\u0323n va\u0300").append(((Item3) gameState.skillRecords[index]).name).append("ca\u0323nh tranh \u0111a\u0303 tha\u0300nh c\u00f4ng.").toString();
                    return;

                case 4:
                    skillItem.lines[0] = new StringBuffer().append("Ba\u0323n \u0111a\u0303 ba\u0301n tha\u0300nh c\u00f4ng").append(((Item3) gameState.skillRecords[index]).name).append(", gia\u0301 giao di\u0323ch la\u0300:").append(Clock.formatCoins((long) gameState.skillCosts[index])).append("\u3002").toString();
                    return;

                case 0:
                    skillItem.lines[0] = new StringBuffer().append("Ba\u0323n \u0111a\u0303 ba\u0301n tha\u0300nh c\u00f4ng").append(((Item3) gameState.skillRecords[index]).name).append(", gia\u0301 giao di\u0323ch la\u0300:").append(Clock.formatCoins((long) gameState.skillCooldowns[index])).append("\u3002").toString();
                    return;

                default:
                    break;
                }

            }
        } else if (gameState.redrawNeeded != 0) {
            short index = getCostItem(menu.currentIndex).getIndex();
            gameState.sendSelectOption(gameState.skillLevels[index]);
        }
    }

    // ---------------------------------- ---------------------------------- //
    private void leaveScreen() {
        // The target and field data are cleared before switching, and the screen returned to is
        // whichever one pendingAction3 holds.
        gameState.resetTargetState();
        gameState.clearFields();
        setScreen(pendingAction3, true);
    }

    // ---------------------------------- ---------------------------------- //
    private void handleMenuInput() {
        // While a dialog is active it consumes the key and the screen state is left untouched.
        if (tickDialog())
            return;

        if (state == 0) {
            if (pendingKey != -6 && pendingKey != -5) {
                if (pendingKey == -7) {
                    itemIndex = 0;
                    gameState.itemLabels = null;
                    leaveScreen();
                } else if (pendingKey == 48) {
                    Editor v = getItemSlot(menu.currentIndex, 0);
                    // The 0 key picks the highlighted slot directly instead of opening the menu.
                    trySelectItem((byte) (menu.currentIndex - 5), v.getIndex(), (byte) -1, (byte) -1, true);
                } else
                    menu.handleKey(pendingKey);
                return;
            }
            Slot2 slot = getBaseItem(menu.currentIndex);
            Editor itemSlot = (Editor) slot.entries.getEntry((byte) 0);
            Item3 item = itemSlot.getItem();

            // A locked slot or an empty one never opens the auction menu.
            if (slot.locked || item == null)
                return;

            state = 1;
            return;
        } else if (state == 1) {
            // Up and down wrap around, so with two entries, up on entry 0 moves to entry 1.
            if (pendingKey == -1) {
                if (itemIndex > 0)
                    itemIndex--;
                else
                    itemIndex = (byte) (auctionMenu.length - 1);

            } else if (pendingKey == -2) {
                // Down on the last entry wraps back to entry 0.
                if (itemIndex == auctionMenu.length - 1)
                    itemIndex = 0;
                else
                    itemIndex++;

            } else if (pendingKey == 49 || pendingKey == 48) {
                // Digit keys pick an entry directly; 0 picks the last one
                if (pendingKey == 48)
                    itemIndex = 1;
                else
                    itemIndex = (byte) (pendingKey - 49);
                // Rewriting the key to a confirm code makes the direct digit pick act at once in
                // this same pass, instead of only moving the highlight.
                pendingKey = -5;
            }

            if (pendingKey == -6 || pendingKey == -5) {
                if (itemIndex == 0) {
                    Slot2 slot = getBaseItem(menu.currentIndex);
                    Editor item = (Editor) slot.entries.getEntry((byte) 0);
                    Item3 item3 = item.getItem();

                    gameState.sendPairAction(item3.itemCode, item.getIndex());
                } else if (itemIndex == 1) {
                    itemIndex = 0;
                    state = 0;
                    SlotList si = (SlotList) menu.getEntry((byte) 0);
                    si.content = null;
                }
            } else if (pendingKey == -7) {
                itemIndex = 0;
                state = 0;
                SlotList si = (SlotList) menu.getEntry((byte) 0);
                si.content = null;
            }
            return;

        } else if (state == 2) {
            if (pendingKey == -1) {
                if (itemIndex > 0)
                    itemIndex--;
                else
                    itemIndex = (byte) (contextMenu.length - 1);

            } else if (pendingKey == -2) {
                if (itemIndex == contextMenu.length - 1)
                    itemIndex = 0;
                else
                    itemIndex++;

            } else if (pendingKey == 49 || pendingKey == 50 || pendingKey == 51 || pendingKey == 48) {
                // Digit keys pick an entry directly; 0 picks the last one
                if (pendingKey == 48)
                    itemIndex = 3;
                else
                    itemIndex = (byte) (pendingKey - 49);

                // Rewriting the key to a confirm code makes the direct digit pick act at once in
                // this same pass, instead of only moving the highlight.
                pendingKey = -5;
            }
            if (pendingKey != -6 && pendingKey != -5) {
                if (pendingKey == -7) {
                    itemIndex = 0;
                    state = 0;
                    SlotList si = (SlotList) menu.getEntry((byte) 0);
                    si.content = null;
                }
                return;
            }
            // Entry 0 clears the old labels before the price form opens, so the form starts empty.
            if (itemIndex == 0) {
                gameState.resetLabels();
                dialog = null;
                dialog = new InputForm("Nh\u00e2\u0323p gia\u0301", this, 15);
                DialogManager.getInstance().open(dialog);

            } else if (itemIndex == 1) {
                // A price has to be entered before the item is put up for sale
                if (getStatItem(3).amount == 0L && getStatItem(4).amount == 0L) {
                    gameState.messageBox.show("Nh\u00e2\u0323p gia\u0301 cho ha\u0300ng c\u00e2\u0300n ba\u0301n tr\u01b0\u01a1\u0301c.");
                    return;
                }

                // Map the chosen duration label to its value
                int t2 = InputForm.durationSeconds[2];
                if (gameState.itemLabels[6].length() != 0) {
                    if (gameState.itemLabels[6].equals(InputForm.durationLabels[0]))
                        t2 = InputForm.durationSeconds[0];
                    else if (gameState.itemLabels[6].equals(InputForm.durationLabels[1]))
                        t2 = InputForm.durationSeconds[1];
                    else if (gameState.itemLabels[6].equals(InputForm.durationLabels[2]))
                        t2 = InputForm.durationSeconds[2];
                }
                gameState.sendSell(t2);
            } else if (itemIndex == 2) {
                getStatItem(3).amount = 0L;
                getStatItem(4).amount = 0L;
                SlotList detailList = (SlotList) menu.getEntry((byte) 0);
                detailList.content = null;
                gameState.resetLabels();

                state = 0;
                itemIndex = 0;
            } else if (itemIndex == 3) {
                itemIndex = 0;
                state = 1;
                gameState.resetLabels();
            }
        }
    }

    // ---------------------------------- ---------------------------------- //
    private void drawInspectScreen(Graphics g) {
        if (state == 1) {
            Draw.drawTitle(labelText, g);

            // The detail panel and the grid label are drawn only when cancelCode > 0.
            if (gameState.cancelCode > 0) {
                if (detailPanel2 != null)
                    detailPanel2.paint(g);

                Draw.drawBar(0, 28, 240, 28, 2239288, g);
                Draw.drawText(gameState.labelGrid[gameState.dialogData.rowIndex][gameState.dialogData.colIndex], 120, 32, Config.boxHeight, 136, 9291327, g);
            }
            Draw.drawSoftKeys("Ki\u00ea\u0309m tra", "Tr\u01a1\u0309 v\u00ea\u0300", g);
            // The bar sits one pixel above the last text line of the 320-pixel-high screen.
            Draw.drawCostBar(g, pageIndex, gameState.detailCode, 120, 320 - lineHeight - 1, false);

        } else if (state == 2)
            paintDetails(g);
        else if (state == 3) {
            gameState.actionPanel.paint(g);
            Draw.drawTopBar((byte) -1, (byte) 1, g);
            return;
        } else if (state == 4 && gameState.subEditor != null) {
            gameState.subEditor.drawPanel(g);
            Draw.drawTopBar((byte) -1, (byte) 1, g);
        }
    }

    // ---------------------------------- ---------------------------------- //
    private void handleItemAction() {
        // The menu sees every key first, so the entry taken from position 0 reflects any scrolling
        // this key caused.
        menu.handleKey(pendingKey);
        if (pendingKey == -6 || pendingKey == -5) {
            Candidate candidate = getCostItem(0);
            // The index is narrowed to byte, so only indices up to 127 keep their value.
            byte index = (byte) candidate.getIndex();
            // Toggle the option flag of the selected entry
            gameState.sendDelete(index);
            gameState.setOptionFlag(index, !gameState.optionFlags[index]);
            candidate.applyPair((short) index, 1, gameState.optionPairs[index][1]);

        } else if (pendingKey == -7) {
            setScreen((short) 18, true);
        }
    }

    // ---------------------------------- ---------------------------------- //
    private void handleListInput2() {
        // A null panel blocks input in every state, including states that do not use it.
        if (detailPanel2 == null)
            return;

        if (state == 1) {
            // The panel takes keys only when cancelCode > 0, the same condition under which it is
            // painted.
            if (gameState.cancelCode > 0)
                detailPanel2.handleKey(pendingKey);

            if (pendingKey == -3) {
                if (pageIndex > 0) {
                    pageIndex--;
                    gameState.adjust(itemIndex3, pageIndex);
                    return;
                }

            } else if (pendingKey == -4) {
                // Paging is held within 0 to detailCode - 1, and each page change requests that
                // page through adjust.
                if (pageIndex < gameState.detailCode - 1) {
                    pageIndex++;
                    gameState.adjust(itemIndex3, pageIndex);
                    return;
                }
            } else if (pendingKey == -6 || pendingKey == -5) {
                pageIndex2 = (byte) ((Candidate) detailPanel2.getSelected()).getIndex();
                // classCode picks the action sent for the chosen entry. Values other than 0, 1 and
                // 2 send nothing.
                if (gameState.classCode == 1)
                    gameState.sendSetLevel(gameState.subtaskIds[pageIndex2]);
                else if (gameState.classCode == 0)
                    gameState.sendInviteByName(gameState.subtaskNames[pageIndex2][0], gameState.subtaskIds[pageIndex2]);
                else if (gameState.classCode == 2)
                    gameState.sendRemoveEntry(gameState.subtaskIds[pageIndex2]);

            } else if (pendingKey == -7) {
                mode = 0;
                setScreen((short) 9, true);
                emptyLabels = null;
                // The labels are dropped before the gc hint so they can be reclaimed.
                System.gc();
                gameState.clearData();
            }
        } else if (state == 2) {
            if (tickDialog())
                return;
            if (pendingKey == -7 || pendingKey == -6 || pendingKey == -5)
                state = 1;
            else
                handleTargetKey(false);
            return;
        } else if (state == 3) {
            // While the dialog is open, up and down only move actionCount2 within menuItems, and
            // -7 closes the dialog.
            if (dialogOpen) {
                switch (pendingKey) {
                case -2:
                    // actionCount2 is static, so its position is shared by every instance and by
                    // states 3 and 4.
                    if (actionCount2 < gameState.menuItems.size() - 1) {
                        actionCount2++;
                        return;
                    }
                    break;
                case -1:
                    if (actionCount2 > 0) {
                        actionCount2--;
                        return;
                    }
                    break;
                case -7:
                    actionCount2 = 0;
                    dialogOpen = false;
                    break;
                default:
                    break;
                }
                return;
            }
            switch (pendingKey) {
            case -2:
                // Down first walks the choices, then walks charIndex along the text. Up runs in
                // reverse, charIndex first.
                if (((EditorCursor) gameState.actionPanel).index < gameState.actionPanel.choices.length - 1) {
                    ((EditorCursor) gameState.actionPanel).index++;
                    return;
                } else if (gameState.actionPanel.charIndex < gameState.actionPanel.text.length() - 1) {
                    gameState.actionPanel.charIndex++;
                    return;
                } else
                    return;

            case -1:
                if (gameState.actionPanel.charIndex > 0) {
                    gameState.actionPanel.charIndex--;
                    return;
                } else if (((EditorCursor) gameState.actionPanel).index > 0) {
                    ((EditorCursor) gameState.actionPanel).index--;
                    return;
                } else
                    return;

            case -7:
                ((EditorCursor) gameState.actionPanel).index = 0;
                gameState.actionPanel.choices = null;
                state = 1;
                break;

            default:
                break;
            }
            return;

        } else if (state == 4) {
            if (dialogOpen) {
                switch (pendingKey) {
                case -2:
                    if (actionCount2 < gameState.menuItems.size() - 1) {
                        actionCount2++;
                        return;
                    }
                    break;
                case -1:
                    if (actionCount2 > 0) {
                        actionCount2--;
                        return;
                    }
                    break;
                case -7:
                    actionCount2 = 0;
                    dialogOpen = false;
                    break;
                default:
                    break;
                }
                return;
            }
            if (gameState.subEditor == null) {
                return;
            }
            switch (pendingKey) {
            case -7:
                ((EditorCursor) gameState.subEditor).index = 0;
                gameState.subEditor.choices = null;
                state = 1;
                break;

            case -2:
                if (((EditorCursor) gameState.subEditor).index < gameState.subEditor.choices.length - 1) {
                    ((EditorCursor) gameState.subEditor).index++;
                    return;
                } else if (gameState.subEditor.extraChoices == null) {
                    return;
                } else if (gameState.subEditor.charIndex < gameState.subEditor.extraChoices.length - 1) {
                    gameState.subEditor.charIndex++;
                    return;
                } else
                    return;
            case -1:
                if (gameState.subEditor.charIndex > 0) {
                    gameState.subEditor.charIndex--;
                    return;
                } else if (((EditorCursor) gameState.subEditor).index > 0) {
                    ((EditorCursor) gameState.subEditor).index--;
                    return;
                }
                break;
            default:
                break;
            }
            return;
        }
    }

    // ---------------------------------- ---------------------------------- //
    private void paintInfoList(String title, Graphics g, byte index) {
        Draw.drawTitle(title, g);
        for (byte i = 0; i < gameState.factionNames[index].length; i++)
            Draw.drawText(gameState.factionNames[index][i], 10, 35 + i * lineHeight, fontSize, -1, 14327619, g);
        Draw.drawPageNumber(110, 286, index + 1, g);
        // Current and total pages are drawn at x 110 and 130, with the short diagonal line between
        // them as a separator.
        Draw.drawPageNumber(130, 286, gameState.factionNames.length, g);
        g.setColor(16777215);
        g.drawLine(120, 291, 120 + 5, 286);
        Draw.drawTopBar((byte) -1, (byte) 1, g);
    }

    // ---------------------------------- ---------------------------------- //
    private void paintLoading(Graphics g) {
        try {
            // The image is loaded only once. A failed load is printed, and the rest of the screen
            // is still drawn.
            if (Draw.loadingImage == null)
                Draw.loadingImage = Image.createImage("/loading2.png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        g.setColor(2048595);
        g.fillRect(0, 0, 240, 320);
        Draw.drawBackground(g);
        Draw.drawPanel(Config.backgroundImage, 1, 26, 238, 266, g);
        if (player != null) {
            if (player.visible && player.animator != null)
                player.animator.setFrame((byte) 3, (byte) 1);
            player.paint(g, 120, 210, 1, 3);
        }

        g.setColor(7590856);
        // The bar width scales with progress. For example, 50 percent of a barWidth of 200 gives
        // 100.
        Draw.drawProgressBar(gameState.progress * Draw.barWidth / 100, 250, g);
        String loadingText = "\u0110ang l\u00e2\u0301y d\u01b0\u0303 li\u00ea\u0323u...";
        // Only the text clamps a negative progress to 0. The byte cast keeps values from 0 to 100
        // intact.
        int percent = gameState.progress < 0 ? 0 : gameState.progress;
        Draw.drawText(new StringBuffer().append(loadingText).append((byte) percent).append('%').toString(), 120, 270, 17, -1, 7590856, g);

        Draw.drawText(gameState.guildName, 120, 240 - lineHeight, 17, -1, 7590856, g);

        Draw.drawWrappedText(gameState.displayName, 120, 70, 210, Config.boxHeight, -1, g.getColor(), g);
    }

    /**
     * The field argument is ignored, and any call returns the rank screen to its menu stage.
     */
    public final void resetInput(int field) {
        battleStage = 0;
    }

    private void handleRankInput() {
        if (battleStage == 0) {
            // The cursor is stepped before the switch, so every key can move it within the two
            // menu entries.
            rankIndex = stepCursor((byte) rankIndex, (byte) (expMenuItems.length - 1));

            switch (pendingKey) {
            case -7:
                rankIndex = 0;
                battleStage = 0;
                setScreen((short) 18, true);
                return;

            case -6:
            case -5:
                // Entry 0 switches to amount entry. Entry 1 asks for confirmation instead of
                // acting at once.
                if (rankIndex == 0) {
                    battleStage = 1;
                    return;
                }
                if (rankIndex == 1) {
                    gameState.messageBox.showPrompt("Xa\u0301c nh\u00e2\u0323n xin kh\u00f4ng?", 242);
                }
                break;

            default:
                break;
            }
            return;

        } else if (battleStage == 1) {
            // Digit keys type an amount of up to 7 digits
            if (pendingKey >= 48 && pendingKey <= 57 && chatInput.length() < 7) {
                chatInput = new StringBuffer().append(chatInput).append(String.valueOf((char) pendingKey)).toString();
            }

            switch (pendingKey) {
            case -7:
                chatInput = "";
                battleStage = 0;
                return;

            case -6:
            case -5:
                // Zero or an empty entry sends nothing. The input is cleared and the stage reset
                // either way.
                int amount = Clock.parseNumber(chatInput);
                if (amount > 0) {
                    gameState.sendSelectOption2(amount);
                }
                chatInput = "";
                battleStage = 0;
                break;

            default:
                break;
            }
        }
    }

}
