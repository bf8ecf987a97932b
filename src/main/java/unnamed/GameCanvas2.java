package unnamed;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Game canvas that drives the auction screen's key handling as a small state machine: 0 is the
 * list, 1 the action menu, 2 the item detail and 3 the bid or buy-now menu.
 */
public final class GameCanvas2 extends GameCanvas implements InputHandler, Runnable {

    GameWorld gameState;
    boolean running = true;
    /**
     * Starts at -1000, a value no branch tests, so no key acts before one arrives. It is volatile
     * so writes from another thread are seen here. handleKey2 also rewrites it to -5 to turn a
     * number key into a confirm.
     */
    private volatile int pendingKey = -1000;
    public PlayerState player;
    short screenId = 7;

    HelpBook menu;

    HelpBook detailPanel2;
    private PerkPanel perkPanel;
    private CanvasContext canvasContext;
    public short mode;
    /**
     * Static, so the list position is shared by every instance of this canvas.
     */
    public static byte selectedIndex;
    public byte state;
    public byte itemIndex;
    private Options dialog = null;
    private boolean dirty = false;
    int pendingGoodIndex;
    /**
     * Entry order must match itemIndex 0, 1 and 2 in state 3: bid, buy now, then back.
     */
    private String[] bargainMenu = {"1.Ca\u0323nh tranh", "2.M\u00f4\u0323t gia\u0301", "0.Quay la\u0323i"};
    private PlayerState detailPanel;

    /**
     * Acts on pendingKey according to state. Most paths return right after changing state, so only
     * one transition happens per call.
     */
    private void handleKey2() {
        // Auction list
        if (state == 0) {
            // Moves selectedIndex within 0 to sequence - 1 without wrapping, and sends the new
            // index each time. At either end nothing is sent.
            if (pendingKey == -3) {
                if (selectedIndex > 0) {
                    selectedIndex--;
                    gameState.sendWithdraw(selectedIndex);
                    return;
                }
            } else if (pendingKey == -4) {
                if (selectedIndex < gameState.sequence - 1) {
                    selectedIndex++;
                    gameState.sendWithdraw(selectedIndex);
                    return;
                }
            } else {
                // Key 48 ('0') opens the detail straight from the list and skips the action menu.
                if (pendingKey != 48) {
                    if (pendingKey != -5 && pendingKey != -6) {
                        if (pendingKey == -7) {
                            itemIndex = 0;
                            menu = null;
                            exitAuction();
                            return;
                        }
                        // Every other key goes to the list, so menu must not be null here. Only
                        // the -7 branch clears it, and that branch leaves the screen.
                        menu.handleKey(pendingKey);
                        // Show the prices of the newly selected good
                        if (gameState.redrawNeeded > 0) {
                            short goodIndex = getCostItem(menu.selection).getIndex();
                            ViewSlot bidSlot = getViewSlot(5);
                            ViewSlot buyNowSlot = getViewSlot(6);
                            bidSlot.status = 0;
                            bidSlot.cost = gameState.skillCosts[goodIndex];
                            buyNowSlot.status = 0;
                            buyNowSlot.cost = gameState.skillCooldowns[goodIndex];
                            // A buy-now cost of 0 puts the slot in status 5 rather than showing
                            // the price. The detail panel applies the same rule.
                            if (buyNowSlot.cost == 0L) {
                                buyNowSlot.status = 5;
                            }
                            buyNowSlot.active = true;
                        }
                        ViewSlot coinSlot;
                        (coinSlot = getViewSlot(7)).cost = player.coins;
                        return;
                    }
                    itemIndex = 0;
                    state = 1;
                    return;
                }
                short goodIndex;
                // Does nothing if no good is selected (negative index) or no records have arrived.
                if ((goodIndex = getCostItem(menu.selection).getIndex()) < 0 || gameState.skillRecords == null) {
                    return;
                }
                // Builds the same detail layout as entry 0 of the action menu, so keep the two in
                // step. Control ids 0 to 11 must match auctionGoodDetail.bin. Unlike that path,
                // this one does not build the player copy in detailPanel.
                this.detailPanel2 = null;
                this.detailPanel2 = new HelpBook();
                this.detailPanel2.load("/data/ui/auctionGoodDetail.bin");
                DetailItemPanel itemPanel;
                (itemPanel = (DetailItemPanel) this.detailPanel2.getControl((byte) 0)).owner = this;
                itemPanel.item = this.gameState.skillRecords[goodIndex];
                itemPanel.enabled = false;
                this.gameState.applyIdValue(this.gameState.skillRecords[goodIndex].type, ((Item2) this.gameState.skillRecords[goodIndex]).id);
                // The icon id is the good's slot offset by 21; slot 3 gives icon 24. The byte cast
                // wraps once slot + 21 goes past 127.
                byte slot = (byte) (this.gameState.skillRecords[goodIndex].slot + 21);
                LabelItem iconLabel;
                (iconLabel = (LabelItem) this.detailPanel2.getControl((byte) 1)).icons[0] = slot;
                iconLabel.lines[0] = ((Item2) this.gameState.skillRecords[goodIndex]).name;
                ((LabelItem) this.detailPanel2.getControl((byte) 2)).lines[0] = "Th\u01a1\u0300i gian co\u0300n la\u0323i:";
                int time = this.gameState.skillRanges[goodIndex];
                LabelItem timeLabel = (LabelItem) this.detailPanel2.getControl((byte) 3);
                // The remaining time is treated as seconds and truncated. 3599 shows 59 minutes,
                // 5400 shows 1 hour, and anything under 60 shows 0 minutes.
                if (time < 3600) {
                    timeLabel.lines[0] = new StringBuffer().append(time / 60).append("Phu\u0301t").toString();
                } else {
                    timeLabel.lines[0] = new StringBuffer().append(time / 3600).append("Gi\u01a1\u0300").toString();
                }
                ((LabelItem) this.detailPanel2.getControl((byte) 4)).lines[0] = "Ng\u01b0\u01a1\u0300i ba\u0301n:";
                ((LabelItem) this.detailPanel2.getControl((byte) 5)).lines[0] = this.gameState.skillNames3[goodIndex];
                ((LabelItem) this.detailPanel2.getControl((byte) 6)).lines[0] = "Gia\u0301 ca\u0323nh tranh:";
                ((ViewSlot) this.detailPanel2.getControl((byte) 7)).cost = this.gameState.skillCosts[goodIndex];
                ((LabelItem) this.detailPanel2.getControl((byte) 8)).lines[0] = "M\u00f4\u0323t gia\u0301:";
                ViewSlot buyNowSlot;
                (buyNowSlot = (ViewSlot) this.detailPanel2.getControl((byte) 9)).cost = this.gameState.skillCooldowns[goodIndex];
                if (buyNowSlot.cost == 0L) {
                    buyNowSlot.status = 5;
                }
                ((LabelItem) this.detailPanel2.getControl((byte) 10)).lines[0] = "Ng\u01b0\u01a1\u0300i ra gia\u0301:";
                ((LabelItem) this.detailPanel2.getControl((byte) 11)).lines[0] = this.gameState.skillDescs[goodIndex];
                this.rebuildPanel();
                this.state = 2;
                // Goods of type 0 also clear active effects of the item's effectType once the
                // detail opens.
                if (this.gameState.skillRecords[goodIndex].type == 0) {
                    this.gameState.removeEffectsOfType(((Item2) this.gameState.skillRecords[goodIndex]).effectType);
                    return;
                }
            }
        // Action menu
        } else if (state == 1) {
            if (pendingKey == -1) {
                if (itemIndex > 0) {
                    itemIndex--;
                } else {
                    // Moving past either end wraps around, so the selection always stays within
                    // menuEntries.
                    itemIndex = (byte) (menuEntries.length - 1);
                }
            } else if (pendingKey == -2) {
                if (itemIndex == menuEntries.length - 1) {
                    itemIndex = 0;
                } else {
                    itemIndex++;
                }
            } else if (pendingKey == 49 || pendingKey == 50 || pendingKey == 51 || pendingKey == 52 || pendingKey == 53 || pendingKey == 54 || pendingKey == 55 || pendingKey == 48) {
                // Number keys pick an entry directly and confirm it
                if (pendingKey == 48) {
                    // '0' selects entry 4 and '1' to '7' select entries 0 to 6. Entry 7 can only
                    // be reached by moving the selection.
                    itemIndex = 4;
                } else {
                    // For example, key 51 ('3') selects entry 2.
                    itemIndex = (byte) (pendingKey - 49);
                }
                // Rewriting the key as a confirm makes the branch below act on the chosen entry in
                // this same call.
                pendingKey = -5;
            }
            // Keys that move the selection, or that nothing handles, stop here and leave the state
            // unchanged.
            if (pendingKey != -6 && pendingKey != -5) {
                if (pendingKey == -7) {
                    this.itemIndex = 0;
                    this.state = 0;
                    this.detailPanel2 = null;
                    return;
                }
            } else {
                short goodIndex;
                // With no good selected, only entries 3, 4 and 7 still act. The rest are ignored.
                if ((goodIndex = this.getCostItem(this.menu.selection).getIndex()) < 0 || this.gameState.skillRecords == null) {
                    if (this.itemIndex == 3) {
                        this.itemIndex = 0;
                        this.dialog = null;
                        this.dialog = new Options("Ti\u0300m ha\u0300ng", this, 9);
                        DisplayManager.getInstance().show(this.dialog);
                    }

                    if (this.itemIndex == 4) {
                        this.gameState.sendFields();
                    }

                    if (this.itemIndex == 7) {
                        this.itemIndex = 0;
                        this.state = 0;
                        this.detailPanel2 = null;
                    }

                    return;
                }

                if (this.itemIndex == 0) {
                    if (this.gameState.skillRecords[goodIndex] == null) {
                        return;
                    }
                    this.detailPanel2 = null;
                    this.detailPanel2 = new HelpBook();
                    this.detailPanel2.load("/data/ui/auctionGoodDetail.bin");
                    DetailItemPanel itemPanel;
                    (itemPanel = (DetailItemPanel) this.detailPanel2.getControl((byte) 0)).owner = this;
                    itemPanel.item = this.gameState.skillRecords[goodIndex];
                    itemPanel.enabled = false;
                    this.gameState.applyIdValue(this.gameState.skillRecords[goodIndex].type, ((Item2) this.gameState.skillRecords[goodIndex]).id);
                    byte slot = (byte) (this.gameState.skillRecords[goodIndex].slot + 21);
                    LabelItem iconLabel;
                    (iconLabel = (LabelItem) this.detailPanel2.getControl((byte) 1)).icons[0] = slot;
                    iconLabel.lines[0] = ((Item2) this.gameState.skillRecords[goodIndex]).name;
                    ((LabelItem) this.detailPanel2.getControl((byte) 2)).lines[0] = "Th\u01a1\u0300i gian co\u0300n la\u0323i:";
                    int limit = this.gameState.skillRanges[goodIndex];
                    LabelItem timeLabel = (LabelItem) this.detailPanel2.getControl((byte) 3);
                    if (limit < 3600) {
                        timeLabel.lines[0] = new StringBuffer().append(limit / 60).append("Phu\u0301t").toString();
                    } else {
                        timeLabel.lines[0] = new StringBuffer().append(limit / 3600).append("Gi\u01a1\u0300").toString();
                    }

                    ((LabelItem) this.detailPanel2.getControl((byte) 4)).lines[0] = "Ng\u01b0\u01a1\u0300i ba\u0301n:";
                    ((LabelItem) this.detailPanel2.getControl((byte) 5)).lines[0] = this.gameState.skillNames3[goodIndex];
                    ((LabelItem) this.detailPanel2.getControl((byte) 6)).lines[0] = "Gia\u0301 ca\u0323nh tranh:";
                    ((ViewSlot) this.detailPanel2.getControl((byte) 7)).cost = this.gameState.skillCosts[goodIndex];
                    ((LabelItem) this.detailPanel2.getControl((byte) 8)).lines[0] = "M\u00f4\u0323t gia\u0301:";
                    ViewSlot buyNowSlot;
                    (buyNowSlot = (ViewSlot) this.detailPanel2.getControl((byte) 9)).cost = this.gameState.skillCooldowns[goodIndex];
                    if (buyNowSlot.cost == 0L) {
                        buyNowSlot.status = 5;
                    }

                    ((LabelItem) this.detailPanel2.getControl((byte) 10)).lines[0] = "Ng\u01b0\u01a1\u0300i ra gia\u0301:";
                    ((LabelItem) this.detailPanel2.getControl((byte) 11)).lines[0] = this.gameState.skillDescs[goodIndex];
                    // Copy of the player shown next to the item detail
                    this.detailPanel = null;
                    this.detailPanel = new PlayerState();
                    this.detailPanel.ready = true;
                    // The copy also takes the player's id and every equipment slot, so the detail
                    // can be shown next to the player's own gear.
                    this.detailPanel.stats = this.player.stats;
                    this.detailPanel.setId(((Hero) this.player).id);
                    // The count is set before the loop fills slots 0 to length - 1.
                    this.detailPanel.setCount(this.player.slots.length);

                    for (int i = 0; i < this.player.slots.length; i++) {
                        this.detailPanel.setSlot(this.player.slots[i], i);
                    }

                    this.state = 2;
                    if (this.gameState.skillRecords[goodIndex].type == 0) {
                        this.gameState.removeEffectsOfType(((Item2) this.gameState.skillRecords[goodIndex]).effectType);
                        return;
                    }
                } else {
                    if (this.itemIndex == 1) {
                        // The state-0 list checks redrawNeeded > 0, but this prompt checks != 0.
                        // When it is 0, the detail view opens instead of the prompt.
                        if (this.gameState.redrawNeeded != 0) {
                            int cost = this.gameState.skillCosts[goodIndex];
                            // pendingGoodIndex records which good the message-box answer refers
                            // to. Message id 230 is the bid prompt and 233 the buy-now prompt, the
                            // same pairing state 3 uses.
                            this.pendingGoodIndex = goodIndex;
                            String message = new StringBuffer().append("Ba\u0323n du\u0300ng").append(ImageLoader.formatCoins((long) cost))
                                    .append("Ca\u0323nh tranh").append(((Item2) this.gameState.skillRecords[goodIndex]).name)
                                    .append(", xa\u0301c nh\u00e2\u0323n xu\u00e2\u0301t gia\u0301?").toString();
                            this.gameState.messageBox.show(message, 230, 1);
                            return;
                        }
                        this.state = 2;
                        return;
                    }
                    if (this.itemIndex == 2) {
                        if (this.gameState.redrawNeeded != 0) {
                            int price = this.gameState.skillCooldowns[goodIndex];
                            String message = new StringBuffer().append(((Item2) this.gameState.skillRecords[goodIndex]).name)
                                    .append("M\u00f4\u0323t gia\u0301 la\u0300").append(ImageLoader.formatCoins((long) price))
                                    .append("xa\u0301c nh\u00e2\u0323n mua?").toString();
                            this.gameState.messageBox.show(message, 233, 1);
                            this.pendingGoodIndex = goodIndex;
                            return;
                        }
                        this.state = 2;
                        return;
                    }
                    if (this.itemIndex == 3) {
                        this.itemIndex = 0;
                        this.dialog = null;
                        this.dialog = new Options("Ti\u0300m ha\u0300ng", this, 9);
                        DisplayManager.getInstance().show(this.dialog);
                        return;
                    }
                    if (this.itemIndex == 4) {
                        this.gameState.sendFields();
                        return;
                    }
                    if (this.itemIndex == 5) {
                        // Entries 5 and 6 send -1 or -2 through whichever request matches mode 44,
                        // 45 or 46. In any other mode they do nothing.
                        if (this.mode == 44) {
                            this.gameState.sendWithdraw((byte) -1);
                            return;
                        }
                        if (this.mode == 45) {
                            this.gameState.sendDrop((byte) -1);
                            return;
                        }
                        if (this.mode == 46) {
                            this.gameState.sendEquipSlot((byte) -1);
                            return;
                        }
                    } else if (this.itemIndex == 6) {
                        if (this.mode == 44) {
                            this.gameState.sendWithdraw((byte) -2);
                            return;
                        }
                        if (this.mode == 45) {
                            this.gameState.sendDrop((byte) -2);
                            return;
                        }
                        if (this.mode == 46) {
                            this.gameState.sendEquipSlot((byte) -2);
                            return;
                        }
                    } else if (this.itemIndex == 7) {
                        this.itemIndex = 0;
                        this.state = 0;
                        this.detailPanel2 = null;
                        return;
                    }
                }
            }
        // Item detail
        } else if (this.state == 2) {
            // An open dialog takes the key first, so the detail view ignores it.
            if (this.tickDialog()) {
                return;
            }

            // Confirm opens the bid or buy-now menu at its first entry.
            if (pendingKey == -6 || pendingKey == -5) {
                this.itemIndex = 0;
                this.state = 3;
                return;
            }
            if (pendingKey == -7) {
                this.detailPanel2 = null;
                this.detailPanel = null;
                this.state = 0;
                return;
            }
            if (pendingKey == 48) {
                // The item comes from the detail panel, but the level comes from the current list
                // selection. Both must refer to the same good.
                Item2 item = ((DetailItemPanel) this.detailPanel2.getControl((byte) 0)).item;
                short goodIndex;
                if ((goodIndex = this.getCostItem(this.menu.selection).getIndex()) < 0) {
                    return;
                }

                // After sending, the item's name, id, slot, count and flag are stored as defaults
                // on gameState.
                this.gameState.sendSkillAt((byte) 5, item.type, this.gameState.skillLevels[goodIndex]);
                this.gameState.itemName = item.getName();
                this.gameState.defaultValue = item.id;
                this.gameState.buffCount = item.slot;
                this.gameState.defaultCount = item.count;
                this.gameState.defaultFlag = item.defaultFlag;
                return;
            }
        // Bid / buy-now menu
        } else if (this.state == 3) {
            if (this.pendingKey == -1) {
                if (this.itemIndex > 0) {
                    --this.itemIndex;
                } else {
                    this.itemIndex = (byte) (this.bargainMenu.length - 1);
                }
            } else if (this.pendingKey == -2) {
                if (this.itemIndex == this.bargainMenu.length - 1) {
                    this.itemIndex = 0;
                } else {
                    ++this.itemIndex;
                }
            } else if (this.pendingKey == 49 || this.pendingKey == 50 || this.pendingKey == 48) {
                if (this.pendingKey == 48) {
                    this.itemIndex = 2;
                } else {
                    this.itemIndex = (byte) (this.pendingKey - 49);
                }

                this.pendingKey = -5;
            }

            if (this.pendingKey == -6 || this.pendingKey == -5) {
                short goodIndex = this.getCostItem(this.menu.selection).getIndex();
                // Back always works. Bid and buy now need the selected good's count to be above 0,
                // otherwise the confirm is ignored.
                if (itemIndex == 2 || this.getCostItem(this.menu.selection).getCount() > 0) {
                    if (goodIndex < 0) {
                        return;
                    }

                    if (this.itemIndex == 0) {
                        if (this.gameState.redrawNeeded != 0) {
                            int cost = this.gameState.skillCosts[goodIndex];
                            String message = new StringBuffer().append("Ba\u0323n du\u0300ng").append(ImageLoader.formatCoins((long) cost))
                                    .append("Ca\u0323nh tranh").append(((Item2) this.gameState.skillRecords[goodIndex]).name)
                                    .append(", xa\u0301c nh\u00e2\u0323n xu\u00e2\u0301t gia\u0301?").toString();
                            this.gameState.messageBox.show(message, 230, 1);
                            this.pendingGoodIndex = goodIndex;
                        }
                    } else if (this.itemIndex == 1) {
                        if (this.gameState.redrawNeeded != 0) {
                            int price = this.gameState.skillCooldowns[goodIndex];
                            String message = new StringBuffer().append(((Item2) this.gameState.skillRecords[goodIndex]).name)
                                    .append("M\u00f4\u0323t gia\u0301 la\u0300").append(ImageLoader.formatCoins((long) price))
                                    .append("xa\u0301c nh\u00e2\u0323n mua?").toString();
                            this.gameState.messageBox.show(message, 233, 1);
                            this.pendingGoodIndex = goodIndex;
                        }
                    } else if (this.itemIndex == 2) {
                        // Back returns to the item detail view, not to the list.
                        this.state = 2;
                    }
                }
            } else if (this.pendingKey == -7) {
                // -7 also returns to the detail view. Only state 2 goes back to the list.
                this.state = 2;
            }
        }

    }

}
