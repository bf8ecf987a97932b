package unnamed;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Screen that turns the last key in pendingKey into actions, with one handler per screen; each
 * handler is a small state machine on `state`. Key codes as used here: -1 and -2 move up and down,
 * -3 and -4 page back and forward, -5 and -6 confirm, -7 backs out, and 48 to 57 are the
 * characters '0' to '9'.
 */
public final class GameScreen
    extends GameCanvas
    implements KeyHandler, Runnable
{

    public int frameDelay = 40;
    byte phase;
    public PlayerState player;
    /**
     * Action codes the confirm cursor picks between. State 2 lets the cursor reach both entries;
     * state 3 caps it at index 0.
     */
    private byte[] confirmOptions = {GameScreen.ACTION_REMOVE_ENTRY, GameScreen.ACTION_CANCEL};
    private String[] itemMenuLabels = {"Ki\u00ea\u0309m tra", "Th\u00eam ba\u0323n", "Truy\u00ea\u0300n \u00e2m",
            "Giao di\u0323ch", "Th\u00eam danh sa\u0301ch \u0111en", "Thoa\u0301t \u0111\u00f4\u0323i"};
    private String commonOption = "C\u01b0\u01a1\u0303i chung";
    private String cancelCommonOption = "Hu\u0309y bo\u0309 c\u01b0\u01a1\u0303i chung";
    private String[] confirmLabels2 = {"Xin c\u01b0\u01a1\u0303i chung", "M\u01a1\u0300i c\u01b0\u01a1\u0303i chung"};

    private void handleGameKeys() {
        try {
            // Pages hold ten entries, and l is the list size for the whole key.
            short l = (short)this.gameState.pendingList.size();

            this.pageCount = pageCountFor(l);
            if (this.state == 0) {
                if (this.menu != null) {
                    this.menu.handleKey(this.pendingKey);
                }
                if (this.pendingKey == -2) {
                    // An empty list never enters the item state, so elementAt below always has
                    // something to index.
                    if (l > 0) {
                        this.state = 1;
                    }
                    // The cursor goes to the first entry of the current page; page 2 gives index
                    // 20. itemIndex is a byte, so this only works for indices up to 127, which is
                    // pages 0 to 12.
                    this.itemIndex = (byte)(this.pageIndex * 10);
                } else if (this.pendingKey == -3) {
                    if (this.pageIndex > 0) {
                        this.pageIndex = (byte)(this.pageIndex - 1);
                        this.getCostItem(1).refresh();
                        this.itemIndex = (byte)(this.pageIndex * 10);
                    }
                } else if (this.pendingKey == -4) {
                    if (this.pageIndex < this.pageCount - 1) {
                        this.pageIndex = (byte)(this.pageIndex + 1);
                        this.getCostItem(1).refresh();
                        this.itemIndex = (byte)(this.pageIndex * 10);
                    }
                } else if ((this.pendingKey == -6) || (this.pendingKey == -5)) {
                    this.openDialog(6, false, null, 0);
                } else if (this.pendingKey == -7) {
                    this.setScreen(this.pendingAction3, true);
                    this.mode = 0;
                }
            } else if (this.state == 1) {
                if (this.menu != null) {
                    this.menu.handleKey(this.pendingKey);
                }
                if (this.pendingKey == -2) {
                    // On a partial last page the cursor stops at the last real entry. With l = 23
                    // on page 2, 23 - 30 < 0, so it stops at 22 instead of 29.
                    if (l - (this.pageIndex + 1) * 10 < 0) {
                        if (this.itemIndex < l - 1) {
                            this.itemIndex = (byte)(this.itemIndex + 1);
                        }
                    } else if (this.itemIndex < (this.pageIndex + 1) * 10 - 1) {
                        this.itemIndex = (byte)(this.itemIndex + 1);
                    }

                } else if (this.pendingKey == -1) {
                    // Moving up from the first entry of a page returns to the page level (state 0)
                    // instead of leaving the page.
                    if (this.itemIndex > this.pageIndex * 10) {
                        this.itemIndex = (byte)(this.itemIndex - 1);
                    } else {
                        this.state = 0;
                    }
                } else if (this.pendingKey == -3) {
                    if (this.pageIndex > 0) {
                        this.pageIndex = (byte)(this.pageIndex - 1);
                        this.getCostItem(1).refresh();
                        this.state = 0;
                        this.itemIndex = (byte)(this.pageIndex * 10);
                    }
                } else if (this.pendingKey == -4) {
                    if (this.pageIndex < this.pageCount - 1) {
                        this.pageIndex = (byte)(this.pageIndex + 1);
                        this.getCostItem(1).refresh();
                        this.state = 0;
                        this.itemIndex = (byte)(this.pageIndex * 10);
                    }

                } else if ((this.pendingKey == -6) || (this.pendingKey == -5)) {
                    // Tab 0 takes the index from the widget's slot; other tabs take it from the
                    // cost item's value.
                    if (this.menu.selected == 0) {
                        this.itemIndex = ((Widget)this.menu.getChild(this.menu.selected)).slot;
                    } else {
                        this.itemIndex = (byte)this.getCostItem(this.menu.selected).getValue();
                    }
                    DataRecord localr = (DataRecord)this.gameState.pendingList.elementAt(this.itemIndex);

                    // Kind 1 entries get the two-option confirm (state 2); all others get state 3.
                    if (localr.kind == 1) {
                        this.state = 2;
                    } else {
                        this.state = 3;
                    }
                } else if (this.pendingKey == -7) {
                    this.mode = 0;
                    this.setScreen((short)11, false);
                }
            } else if ((this.state == 2) || (this.state == 3)) {
                if (this.state == 2) {
                    this.selectedIndex = stepCursor(this.selectedIndex, (byte)(this.confirmOptions.length - 1));
                } else {
                    this.selectedIndex = stepCursor(this.selectedIndex, (byte)(this.confirmOptions.length - 2));
                }
                // '1' removes directly, whatever the cursor is on, and '0' cancels like -7.
                if ((this.pendingKey == -6) || (this.pendingKey == -5) || (this.pendingKey == 49)) {
                    DataRecord localr = (DataRecord)this.gameState.pendingList.elementAt(this.itemIndex);

                    if ((this.confirmOptions[this.selectedIndex] == ACTION_REMOVE_ENTRY) || (this.pendingKey == 49)) {
                        if (localr.kind == 1) {
                            this.gameState.sendBlacklistAdd(false, localr.name);
                            // Removed after the send, using itemIndex before it is adjusted.
                            this.gameState.pendingList.removeElementAt(this.itemIndex);
                            this.getCostItem(this.menu.selected).applyChoice(
                                this.getCostItem(this.menu.selected).getValue());
                            // l is still the size before removal. Removing the last entry
                            // (itemIndex == l - 1) moves the cursor back one: with l = 5 and index
                            // 4, it becomes 3. Removing index 0 returns to page level.
                            if (this.itemIndex == 0) {
                                this.state = 0;
                            } else {
                                if (this.itemIndex == l - 1) {
                                    this.itemIndex = (byte)(this.itemIndex - 1);
                                }
                                this.state = 1;
                            }
                        }
                    } else if (this.confirmOptions[this.selectedIndex] == ACTION_CANCEL) {
                        this.state = 1;
                        this.selectedIndex = 0;
                    }
                } else if ((this.pendingKey == -7) || (this.pendingKey == 48)) {
                    this.state = 1;
                    this.selectedIndex = 0;
                }
            }
            return;
        } catch (Exception ex) {
        }
    }

    private void handleMenuKeys() {
        // An open dialog takes exactly one key, which closes it.
        if (this.dialogOpen) {
            this.dialogOpen = false;
            return;
        }
        // Keys are dropped while the cursor is busy.
        if (this.cursor.busy) {
            return;
        }
        CursorEntry mapentry = this.cursor.entry;
        String chatEntry = this.cursor.label;
        GameObject cls = this.gameState.objectManager;
        // -1 means no entry under the cursor.
        short mapId = -1;
        if (null != mapentry) {
            mapId = mapentry.slot;
        }
        if (this.state == 0) {
            // Arrow-to-tab mapping: up 0, right 1, down 2, left 3. State 2 repeats it.
            if (this.pendingKey == -1) {
                this.cursor.setTab(0);
            } else if (this.pendingKey == -2) {
                this.cursor.setTab(2);
            } else if (this.pendingKey == -3) {
                this.cursor.setTab(3);
            } else if (this.pendingKey == -4) {
                this.cursor.setTab(1);
            } else if ((this.pendingKey == -6) || (this.pendingKey == -5)) {
                this.optionMenu = new ChoiceMenu(this.checkLabels);
                this.state = 1;
            } else if (this.pendingKey == -7) {
                GameState.putValue(GameState.stateKey, chatEntry);
                this.setScreen(this.pendingAction3, false);
            }
        } else if (this.state == 1) {
            this.optionMenu.handleKey(this.pendingKey);

            this.selectedIndex = this.optionMenu.getChoice();
            // getChoice returns -1 while nothing is chosen yet and -2 when the menu is backed out
            // of.
            if (this.selectedIndex != -1) {
                if (this.selectedIndex == -2) {
                    this.state = 0;
                } else if (this.selectedIndex == 0) {
                    this.gameState.sendUseItem(mapId);
                } else if (this.selectedIndex == 1) {
                    // The entry's slot is compared with the object manager's own id. A match opens
                    // screen 10; anything else sends action 3 aimed at that slot.
                    if (mapId == ((EffectBase) cls).id) {
                        GameState.putValue(GameState.stateKey, chatEntry);
                        this.setScreen((short) 10, true);
                    } else {
                        this.gameState.targetName = chatEntry;
                        this.gameState.sendActionA((byte) 3, -1, -1, mapId, (byte) -1);
                    }
                } else if (this.selectedIndex == 2) {
                    // The chosen slot is kept in listCursor2 so that state 2 can put the cursor
                    // back on it.
                    this.state = 2;
                    this.listCursor2 = mapId;
                    GameState.putValue(GameState.stateKey, chatEntry);
                    this.showPage(true);
                }
            }
            if (this.optionMenu != null) {
                this.optionMenu.render();
            }
        } else if (this.state == 2) {
            if (this.pendingKey == -1) {
                this.cursor.setTab(0);
            } else if (this.pendingKey == -2) {
                this.cursor.setTab(2);
            } else if (this.pendingKey == -3) {
                this.cursor.setTab(3);
            } else if (this.pendingKey == -4) {
                this.cursor.setTab(1);
            } else if ((this.pendingKey == -6) || (this.pendingKey == -5)) {
                this.state = 0;
                // Confirming in state 2 reads mapentry without a null check, so it needs an entry
                // under the cursor.
                short mapId2 = (short) mapentry.mapId;
                GameState.putValue(GameState.stateKey, "1");
                this.cursor = ((Cursor) GameState.loadCursor(GameState.stateKey, String.valueOf(mapId), false));
                // Staying on the same tab restores the remembered slot; switching tabs moves to
                // that entry's map instead.
                if (mapId == this.currentTab) {
                    this.cursor.applyChoice(1, this.listCursor2);
                } else {
                    this.cursor.setMapId(mapId2);
                }
                this.currentTab = mapId;
                // subLabels is indexed from 1, so currentTab must be at least 1 here and in
                // showPage.
                this.pendingName = this.subLabels[this.currentTab - 1];
            } else if (this.pendingKey == -7) {
                GameState.putValue(GameState.stateKey, "1");
                this.state = 1;
                // Backing out resets the tab and the remembered slot from the object manager's
                // level and id before the page is reloaded.
                this.currentTab = ((LevelInfo) cls).level;
                this.listCursor2 = ((EffectBase) cls).id;
                this.showPage(false);
                this.state = 0;
            }
        }
    }


    private void showPage(boolean choose) {
        // This still indexes subLabels when choose is true, so currentTab must be valid in both
        // branches.
        this.pendingName = this.subLabels[(this.currentTab - 1)];
        // choose opens list "1" with the current tab marked (choice 0). Otherwise it opens the
        // current tab's list with the object manager's id marked (choice 1).
        if (choose) {
            this.pendingName = this.subLabels[0];
            this.cursor = ((Cursor) GameState.loadCursor(GameState.stateKey, "1", false));
            this.cursor.applyChoice(0, this.currentTab);
        } else {
            this.cursor = ((Cursor) GameState.loadCursor(GameState.stateKey, String.valueOf(this.currentTab), false));
            this.cursor.applyChoice(1, ((EffectBase) this.gameState.objectManager).id);
        }
    }

    private void handleShopKeys() {
        // A running dialog takes the key.
        if (tickDialog()) {
            return;
        }
        ShopPanel panel = this.getShopPanel(this.menu.selected);
        // The item is taken before this key moves the menu, so in state 1 the buy uses the item
        // chosen when the amount was opened.
        ShopItem selectedItem = panel.getSelectedItem();
        if (this.state == 0) {
            this.menu.handleKey(this.pendingKey);
            ShopPanel currentPanel = this.getShopPanel(this.menu.selected);
            byte slot = currentPanel.getSelectedIndex();
            ShopItem currentItem = currentPanel.getSelectedItem();
            // Leaving the shop resets the static page counters, so the next shop starts at page 0.
            if (this.menu.exitCode == 1) {
                counter = 0;
                bonus = 0;
                this.gameState.resetShop();
                if (this.gameState.shopType == 0) {
                    this.setScreen((short) 18, true);
                } else {
                    this.setScreen((short) 3, false);
                }
                this.gameState.resetShop();
                return;
            }
            if (this.menu.selected == 0) {
                this.gameState.selectedShopSlot = slot;
                // The panel's detail text for the slot is refreshed from the shop item each key.
                currentPanel.details[slot] = ((ShopItem) this.gameState.shopItems[slot]).description;
                switch (this.pendingKey) {
                    case -6:
                    case -5:
                        // Start entering the amount, with one as the default.
                        this.state = 1;
                        this.statusText = "1";
                        this.textInput.setText("1");
                        this.showInput(3, true);
                        this.awaitingDigits = true;
                        break;
                    case -2:
                        // Pressing down in the last block of ten asks for the next page if counter
                        // + 1 < bonus. With 25 items the last block is slots 20 to 24. The return
                        // skips menu.update until the new page arrives.
                        if (slot / 10 == (this.gameState.shopItems.length - 1) / 10 && counter + 1 < bonus) {
                            counter++;
                            this.gameState.requestShopPage(this.gameState.shopId, (byte) counter);
                            return;
                        }
                        break;
                    case -1:
                        // Pressing up in the first block asks for the previous page; page 0 has
                        // none before it.
                        if (slot / 10 == 0 && counter > 0) {
                            counter--;
                            this.gameState.requestShopPage(this.gameState.shopId, (byte) counter);
                            return;
                        }
                        break;
                    case 48:
                        this.gameState.requestItemInfo(this.gameState.shopId, currentItem.itemId);
                        // The item's fields are copied to the game state for the preview,
                        // alongside the info request.
                        this.gameState.previewName = currentItem.getName();
                        this.gameState.previewIcon = currentItem.icon;
                        this.gameState.previewLevel = currentItem.level;
                        this.gameState.previewQuality = currentItem.quality;
                        this.gameState.previewPrice = currentItem.price;
                        break;
                    default:
                        break;
                }
            } else if (this.pendingKey == 48) {
                // On other tabs '0' opens the item detail for the slot instead of the preview
                // request.
                this.showItemDetail(this.gameState.shopNpcId, slot, (byte) -1, (byte) -1, true);
            }
            if (this.menu != null) {
                this.menu.update();
                return;
            }
        } else if (this.state == 1) {
            // In state 1, keys other than confirm edit the amount, and -7 leaves input.
            if ((this.pendingKey != -6) && (this.pendingKey != -5)) {
                if (this.pendingKey == -7) {
                    this.state = 0;
                    this.cancelInput();
                    return;
                }
                // The first digit typed replaces the default amount.
                if (this.awaitingDigits) {
                    // Until the first digit, non-digit keys are ignored, so the default "1" is
                    // kept.
                    if ((this.pendingKey < 48) || (this.pendingKey > 57)) {
                        return;
                    }
                    this.statusText = "";
                    this.textInput.setText("");
                    this.awaitingDigits = false;
                }
                this.textInput.handleKey(this.pendingKey);
            } else if (this.pageIndex2 == 0) {
                // Empty, "0" and unparseable amounts all show the prompt. buyItem parses again,
                // and that parse cannot fail after parseAmount returned non-zero.
                if (!TextUtil.isEmpty(this.statusText) && !this.statusText.equals("0")) {
                    if (this.parseAmount() != 0) {
                        this.gameState.buyItem(Integer.parseInt(this.statusText), selectedItem.itemId);
                        this.state = 0;
                        return;
                    }
                    this.gameState.messageBox.showMessage("Nh\u00e2\u0323p s\u00f4\u0301 l\u01b0\u01a1\u0323ng mua");
                    return;
                }
                this.gameState.messageBox.showMessage("Nh\u00e2\u0323p s\u00f4\u0301 l\u01b0\u01a1\u0323ng mua");
                return;
            }
        }
    }

    /**
     * Returns 0 for null, non-numeric or out-of-int-range text, so 0 stands for "no usable
     * amount".
     */
    private int parseAmount() {
        int l = 0;

        try {
            l = Integer.parseInt(this.statusText);
        } catch (Exception e) {
            l = 0;
        }
        return l;
    }

    private void handleTradeKeys() {
        // Without a name list only the back key in state 0 does anything.
        if(this.gameState.nameList != null) {
        if (this.state == 0) {
            if (this.detailPanel2 != null) {
                this.detailPanel2.handleKey(this.pendingKey);
            }
            if ((this.pendingKey == -6) || (this.pendingKey == -5)) {
                // The common option is appended after tradeLabels, at index tradeLabels.length.
                String[] arrayOfString = new String[this.tradeLabels.length + 1];
                System.arraycopy(this.tradeLabels, 0, arrayOfString, 0, this.tradeLabels.length);
                arrayOfString[this.tradeLabels.length] = this.commonOption;
                this.optionMenu = new ChoiceMenu(arrayOfString);

                if (this.detailPanel2 != null) {
                    // selectedIndex indexes nameList and ids together, so the two arrays must line
                    // up.
                    this.selectedIndex = (byte)((Candidate)this.detailPanel2.getSelection()).getValue();
                }
                this.state = 1;
            } else if (this.pendingKey == -7) {
                this.gameState.clearCaches();
                this.setScreen(this.pendingAction3, true);
            }
        } else if (this.state == 1) {
            this.optionMenu.handleKey(this.pendingKey);
            this.pageIndex2 = this.optionMenu.getChoice();
            if (this.pageIndex2 != -1) {
                // -2 is the backed-out menu and goes straight back to state 0.
                if (this.pageIndex2 != -2) {
                    String[] arrayOfString = this.gameState.nameList;
                    int[] arrayOfInt = this.gameState.ids;
                    if (this.pageIndex2 == 0) {
                        showMessage(arrayOfString[this.selectedIndex]);
                        this.selectedId = arrayOfInt[this.selectedIndex];
                    } else if (this.pageIndex2 == 1) {
                        this.gameState.sendTradeOffer(arrayOfString[this.selectedIndex]);
                    } else if (this.pageIndex2 == 2) {
                        this.gameState.sendInviteByName(arrayOfString[this.selectedIndex], arrayOfInt[this.selectedIndex]);
                    } else if (this.pageIndex2 == 3) {
                        this.gameState.sendFriendRequest(true, arrayOfString[this.selectedIndex]);
                    } else if (this.pageIndex2 == 4) {
                        this.gameState.sendNewTitle(arrayOfString[this.selectedIndex]);
                    } else if (this.pageIndex2 == 5) {
                        this.gameState.itemPanel.addItem(arrayOfString[this.selectedIndex]);
                    } else if ((this.pageIndex2 == 6)
                    ) {
                        this.gameState.sendQuantity(arrayOfInt[this.selectedIndex]);
                    } else if (this.pageIndex2 == 7) {
                        this.gameState.sendBlacklistAdd(true, arrayOfString[this.selectedIndex]);
                    } else if (this.pageIndex2 == 8) {
                        // Choice 8 opens a second confirm menu instead of acting at once; every
                        // other finished choice returns to state 0.
                        this.confirmMenu = new ChoiceMenu(this.confirmLabels2);
                        this.state = 3;
                        System.out.println("\u540c\u9a91");
                        return;
                    }
                }
                this.state = 0;
            }
            if (this.optionMenu != null) {
                this.optionMenu.render();
            }
        } else if (this.state == 2) {
            if (tickDialog()) {
                return;
            }
            if ((this.pendingKey == -7) || (this.pendingKey == -6) || (this.pendingKey == -5)) {
                this.state = 0;
            } else {
                handleTargetKey(false);
            }
        } else if (this.state == 3) {
            this.confirmMenu.handleKey(this.pendingKey);
            byte byte0 = this.confirmMenu.getChoice();
            if (byte0 != -1) {
                if (byte0 != -2)
                {
                    // The confirm choice (0 or 1 of confirmLabels2) is sent with the selected id,
                    // then caches are cleared and screen 10 opens.
                    this.gameState.sendTradeRequest((byte) -1, byte0, this.gameState.ids[this.selectedIndex]);
                    System.out.println("\u7533\u8bf7\u540c\u9a91");
                    this.gameState.clearCaches();
                    setScreen((short) 10, true);
                    return;
                }
                this.state = 0;
            }
            this.confirmMenu.render();
        }
        } else if (this.state == 0) {
            if (this.pendingKey == -7) {
                this.gameState.clearCaches();
                setScreen((short) 11, false);
            }
            
        }
    }

    private void handleFriendKeys() {
        String[] arrayOfString = this.gameState.nameList;
        if(arrayOfString==null)
        {
            if (this.state == 0) {
                 if (this.pendingKey == -7) {
                     this.gameState.clearCaches();
                     setScreen(this.pendingAction3, false);
                 }
            }
            return;
        }
        int[] arrayOfInt = this.gameState.ids;
        // m is a byte, so lists longer than 127 entries wrap negative.
        byte m = (byte)arrayOfString.length;
        Candidate candidate = null;
        if (this.state == 0) {
            if (this.detailPanel2 != null) {
                this.detailPanel2.handleKey(this.pendingKey);
                candidate = (Candidate) this.detailPanel2.getChild((byte) 0);
            }
            if ((this.pendingKey == -6) || (this.pendingKey == -5)) {
                if (this.detailPanel2 != null) {
                    this.selectedIndex = (byte) candidate.getValue();
                }
                // The last list entry skips the option menu and goes straight to the timed-action
                // confirm.
                if (this.selectedIndex == m - 1) {
                    this.state = 2;
                    return;
                }
                // The menu depends on the actorMap entry keyed by the player's x as a string. With
                // no entry, confirm does nothing.
                OptionEntry option = (OptionEntry) this.gameState.actorMap.get((String.valueOf(((Actor) player).x)));
                boolean online = this.gameState.player.playerName2;
                if (option != null) {
                    // Kind 0 uses itemMenuLabels (six entries, so the appended option is choice 6,
                    // handled in state 1). Other kinds use friendLabels and state 3, where choice
                    // 10 is the appended entry.
                    if (option.kind == 0) {
                        String[] arrayOfString2 = new String[this.itemMenuLabels.length + 1];
                        System.arraycopy(this.itemMenuLabels, 0, arrayOfString2, 0, this.itemMenuLabels.length);
                        // When the flag is set, the appended entry reads as the cancel option.
                        if (online) {
                            arrayOfString2[this.itemMenuLabels.length] = cancelCommonOption;
                        } else {
                            arrayOfString2[this.itemMenuLabels.length] = commonOption;
                        }
                        this.optionMenu = new ChoiceMenu(arrayOfString2);
                        this.state = 1;
                    } else {
                        String[] arrayOfString2 = new String[this.friendLabels.length + 1];
                        System.arraycopy(this.friendLabels, 0, arrayOfString2, 0, this.friendLabels.length);
                        if (online) {
                            arrayOfString2[this.friendLabels.length] = cancelCommonOption;
                        } else {
                            arrayOfString2[this.friendLabels.length] = commonOption;
                        }
                        this.optionMenu = new ChoiceMenu(arrayOfString2);
                        this.state = 3;
                    }
                    this.pageIndex2 = 0;
                    return;
                }
            } else if (this.pendingKey == -7) {
                this.gameState.clearCaches();
                this.setScreen(this.pendingAction3, false);
            }
        } else if (this.state == 1) {
            this.optionMenu.handleKey(this.pendingKey);
            this.pageIndex2 = this.optionMenu.getChoice();
            if (this.pageIndex2 != -1) {
                if (this.pageIndex2 != -2) {
                    int l = arrayOfInt[this.selectedIndex];
                    // Needs an actorMap entry for this id; enabled false means the target can't
                    // take invites, messages or trades.
                    boolean bool1 = ((OptionEntry) this.gameState.actorMap.get(String.valueOf(l))).enabled;
                    boolean bool2 = false;
                    if (this.pageIndex2 == 0) {
                        if (bool1) {
                            this.gameState.sendInviteByName(arrayOfString[this.selectedIndex], l);
                        } else {
                            bool2 = true;
                        }
                    } else if (this.pageIndex2 == 1) {
                        this.gameState.sendFriendRequest(true, arrayOfString[this.selectedIndex]);
                    } else if (this.pageIndex2 == 2) {
                        if (bool1) {
                            showMessage(arrayOfString[this.selectedIndex]);
                            this.selectedId = l;
                        } else {
                            bool2 = true;
                        }
                    } else if (this.pageIndex2 == 3) {
                        if (bool1) {
                            this.gameState.sendTradeOffer(arrayOfString[this.selectedIndex]);
                        } else {
                            bool2 = true;
                        }
                    } else if (this.pageIndex2 == 4) {
                        this.gameState.sendBlacklistAdd(true, arrayOfString[this.selectedIndex]);
                    } else if (this.pageIndex2 == 5) {
                        this.state = 2;
                        return;
                    } else if (this.pageIndex2 == 6) {
                        // If already set, the status is cancelled at once; otherwise the user
                        // confirms through state 5.
                        if (this.gameState.player.playerName2) {
                            this.gameState.sendChatStatus();
                            System.out.println("\u53d6\u6d88\u540c\u9a91");
                            this.gameState.clearCaches();
                            this.setScreen((short) 10, true);
                            return;
                        }
                        this.confirmMenu = new ChoiceMenu(confirmLabels2);
                        this.state = 5;
                        System.out.println("\u540c\u9a91");
                        return;
                    }

                    // On the offline message the menu stays open (state 1) so another option can
                    // be picked.
                    if (bool2) {
                        this.gameState.messageBox.showMessage("\u0110\u00f4\u0301i ph\u01b0\u01a1ng ta\u0323m th\u01a1\u0300i offline");
                    } else {
                        this.state = 0;
                    }
                } else {
                    this.state = 0;
                }
            }
            // The menu is drawn after every key, including the one that closed it.
            this.optionMenu.render();
        } else if (this.state == 2) {
            if ((this.pendingKey == -6) || (this.pendingKey == -5)) {
                // The timed action is sent for the player's own x, not the selected entry.
                this.gameState.sendTimedAction((byte) 1, ((Actor) this.player).x);
                this.state = 0;
            } else if (this.pendingKey == -7) {
                this.state = 0;
                return;
            }
        } else if (this.state == 3) {
            this.optionMenu.handleKey(this.pendingKey);
            this.pageIndex2 = this.optionMenu.getChoice();
            if (this.pageIndex2 != -1) {
                if (this.pageIndex2 != -2) {
                    int l = arrayOfInt[this.selectedIndex];
                    boolean bool1 = ((OptionEntry) this.gameState.actorMap.get(String.valueOf(l))).enabled;
                    boolean bool2 = false;
                    if (this.pageIndex2 == 0) {
                        if (bool1) {
                            this.gameState.sendInviteByName(arrayOfString[this.selectedIndex], arrayOfInt[this.selectedIndex]);
                        } else {
                            bool2 = true;
                        }
                    } else if (this.pageIndex2 == 1) {
                        this.gameState.sendFriendRequest(true, arrayOfString[this.selectedIndex]);
                    } else if (this.pageIndex2 == 2) {
                        this.gameState.sendTimedAction((byte) 0, arrayOfInt[this.selectedIndex]);
                    } else if (this.pageIndex2 == 3) {
                        if (bool1) {
                            this.gameState.sendSelectBranch(arrayOfInt[this.selectedIndex]);
                        } else {
                            bool2 = true;
                        }
                    } else if (this.pageIndex2 == 4) {
                        this.gameState.sendCancel2();
                    } else if (this.pageIndex2 == 5) {
                        if (bool1) {
                            showMessage(arrayOfString[this.selectedIndex]);
                            this.selectedId = arrayOfInt[this.selectedIndex];
                        } else {
                            bool2 = true;
                        }
                    } else if (this.pageIndex2 == 6) {
                        if (bool1) {
                            this.gameState.sendTradeOffer(arrayOfString[this.selectedIndex]);
                        } else {
                            bool2 = true;
                        }
                    } else if (this.pageIndex2 == 7) {
                        this.gameState.sendBlacklistAdd(true, arrayOfString[this.selectedIndex]);
                    } else if (this.pageIndex2 == 8) {
                        this.gameState.sendStartDeal();
                    } else if (this.pageIndex2 == 9) {
                        this.state = 2;
                        return;
                    }
                    if (this.pageIndex2 == 10) {
                        if (this.gameState.player.playerName2) {
                            this.gameState.sendChatStatus();
                            this.gameState.clearCaches();
                            this.setScreen((short) 10, true);
                            return;
                        }
                        this.confirmMenu = new ChoiceMenu(this.confirmLabels2);
                        this.state = 5;
                        return;
                    }
                    if (bool2) {
                        this.gameState.messageBox.showMessage("\u0110\u00f4\u0301i ph\u01b0\u01a1ng ta\u0323m th\u01a1\u0300i offline");
                    } else {
                        this.state = 0;
                    }
                } else {
                    this.state = 0;
                }
            }
            this.optionMenu.render();
        } else if (this.state == 4) {
            // Handled like state 2 of the trade screen.
            if (tickDialog()) {
                return;
            }
            if ((this.pendingKey == -7) || (this.pendingKey == -6) || (this.pendingKey == -5)) {
                this.state = 0;
            } else {
                handleTargetKey(false);
            }
        } else if (this.state == 5) {
            this.confirmMenu.handleKey(this.pendingKey);
            byte byte0 = this.confirmMenu.getChoice();
            if (byte0 != -1) {
                if (byte0 != -2)
                {
                    // Same send as the trade screen's state 3, but the id comes from the local ids
                    // array.
                    this.gameState.sendTradeRequest((byte) -1, byte0, arrayOfInt[this.selectedIndex]);
                    this.gameState.clearCaches();
                    this.setScreen((short) 10, true);
                    return;
                }
                this.state = 0;
            }
            this.confirmMenu.render();
        }
    }

    /**
     * Callback for KeyHandler. A running dialog takes the key first, confirm and back keys are
     * ignored, and the rest go to handleTargetKey. paramInt is only used to filter.
     */
    public final void handleKey(int paramInt) {
        if (tickDialog()) {
            return;
        }
        if ((paramInt == -7) || (paramInt == -6) || (paramInt == -5)) {
            return;
        }
        handleTargetKey(false);
    }
    public byte pageIndex;
    

    /**
     * Static, so it is shared by every GameScreen and kept across screen changes.
     */
    public static byte selectedIndex;
    public byte pageIndex2;

    public byte state;
    public byte itemIndex;
    /**
     * The two action codes must differ; confirm compares the picked code with each.
     */
    private static byte ACTION_REMOVE_ENTRY = 14;
    boolean dialogOpen;
    private InputField textInput;
    private static byte ACTION_CANCEL = 16;
    ResourceFile menu;

    public int selectedId;
    ResourceFile detailPanel2;
    ChoiceMenu optionMenu;
    public String statusText = "";
    private ChoiceMenu confirmMenu;
    public final String[] mapLabels = {"Chu\u0309", "Bi\u0323", "Vo\u0300ng sa\u0301ng"};
    boolean active = true;
    /**
     * volatile so a key written on one thread is seen by the thread running the handlers. -1000
     * matches no key code.
     */
    private volatile int pendingKey = -1000;
    private boolean awaitingDigits = false;
    short pendingAction3;
    GameSession gameState;
    public short mode;
    private Cursor cursor;

    byte pageCount;
    private String[] checkLabels = {"Ki\u00ea\u0309m tra ba\u0309n \u0111\u00f4\u0300",
            "Di\u0323ch chuy\u00ea\u0309n ba\u0309n \u0111\u00f4\u0300", "Th\u00ea\u0301 gi\u01a1\u0301i"};
    Inventory inventory;
    private short currentTab = 0;
    private short listCursor2 = 0;
    private String pendingName;
    /**
     * counter is the shop page last requested and must stay below bonus. Both are static and reset
     * to 0 on leaving the shop, and the byte cast when requesting limits pages to 127.
     */
    public static int counter = 0;

    public static byte bonus = 0;
    private byte armorSlot = 0;

}
