/*
 * Renders the active confirmation dialog and turns the key pressed on it into a server request, a
 * screen change or a local state update. drawDialog picks soft-key labels from dialog.type through
 * Draw, and builds its own layout for types 72, 194 and 631. dispatchEvent reads the pending key
 * from the shared GameScreen, routes it by dialog type and key code, and then sets the pending key
 * back to -1000 so the same key is not handled twice. The two methods also share state through
 * GameScreen fields such as chatPanel2, confirmExit and canDrawCharacter, and through
 * selectedIndex here.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.game.data.GameLabels;

/**
 * Draws the active {@link Dialog} with its soft-key labels and dispatches
 * the key pressed on it.
 */
public final class CommandDispatcher {
    /**
     * Taken from game.gameData when the object is built and never reassigned. If GameSession later
     * replaces gameData, this field keeps the old object, while the lines that go through
     * this.game.gameData see the new one.
     */
    private GameScreen state;

    /**
     * Session that receives every outgoing request and supplies the per-dialog data, such as
     * currentMonster, partyMembers, pendingMode and payload.
     */
    private GameSession game;

    /** Row of the party member list shown by dialog 631. */
    private int selectedIndex = 0;

    /**
     * The session must already hold its gameData here, because only that reference is cached into
     * state.
     */
    public CommandDispatcher(GameSession game) {
        this.game = game;
        this.state = game.gameData;
    }

    /**
     * Called to paint the dialog. It chooses a layout by dialog.type, and any type without its own
     * case gets the default pair of labels. Nothing is drawn when the dialog has no text, and a
     * few types also change state while drawing (194 caches a popup, 631 moves selectedIndex and
     * shows a message).
     */
    public final void drawDialog(Graphics g, Dialog dialog) {
        String message = dialog.getText();
        // With no text there is nothing to lay out, so no box or labels appear for this dialog.
        if (message == null) {
            return;
        }
        switch (dialog.type) {
            // These three types show a left and a right label, and dispatchEvent has both confirm
            // and cancel handling for 58, 98 and 372.
            case 58:
            case 98:
            case 372: {
                Draw.drawButtons(g, message, "Nh\u00e2\u0323n", "C\u01b0\u0323 tuy\u00ea\u0323t");
                break;
            }
            // These types show only a left label. No right-hand label is drawn for them.
            case 68:
            case 87:
            case 154:
            case 193:
            case 197:
            case 198:
            case 345:
            case 367:
            case 414:
            case 479:
            case 509:
            case 626:
            case 10000: {
                Draw.drawButtons(g, message, "Xa\u0301c nh\u00e2\u0323n", null);
                break;
            }
            case 72: {
                // Custom layout: the wrapped text, then an item row for currentMonster, then two
                // labels near the bottom. The box is 220 wide at x 10, and its height is the text
                // height plus 70 pixels of padding.
                int lineHeight = Config.lineHeight;
                String[] lines = StringUtil.wrapText(message, 210);
                int boxHeight = lineHeight * lines.length + 70;
                // Subtraction binds tighter than the shift, so this is (320 - boxHeight) / 2,
                // which centres the box vertically. Example: lineHeight 15 and 3 lines give
                // boxHeight 45 + 70 = 115 and boxY (320 - 115) >> 1 = 102.
                int boxY = 320 - boxHeight >> 1;
                Draw.drawBox(10, boxY, 220, boxHeight, g);
                int i = 0;
                while (i < lines.length) {
                    Draw.drawText(lines[i], 15, boxY + 10 + i * lineHeight, 20,
                            -1, 14327619, g);
                    i++;
                }
                // i equals lines.length after the loop, so the item row sits one line below the
                // last text line. In the example above, rowY = 102 + 10 + 45 = 157.
                int rowY = boxY + 10 + i * lineHeight;
                this.state.drawItemSlot(20, rowY, g, this.game.currentMonster,
                        false, false);
                this.state.drawItem(this.game.currentMonster, 45, rowY, g);
                // The buttons sit 30 pixels above the box bottom, which is 102 + 115 - 30 = 187 in
                // the example. The right label starts three line heights left of x 220.
                int buttonY = boxY + boxHeight - 30;
                Draw.drawLabel(220 - lineHeight * 3, buttonY, "Huy\u0309", g,
                        (byte) 0);
                Draw.drawLabel(20, buttonY, "C\u00e2\u0300n", g, (byte) 0);
                // When the detail view is drawn, the method returns here. This leaves the case by
                // the same exit that the break below uses.
                if (this.state.tryDrawDetail(g)) {
                    return;
                }
                break;
            }
            case 194: {
                // The popup is built only once and cached in state.chatPanel2. dispatchEvent
                // clears it to null when the dialog is answered, so the next showing of type 194
                // builds a fresh one from the current message and headerText.
                if (this.state.chatPanel2 == null) {
                    String text = message + "\r\n" + "0 ki\u00ea\u0309m tra" + " <#|c=" + 9 + "|a=|$>" + this.game.headerText + "</#>" + "TH\u00f4ng tin";
                    this.state.chatPanel2 = new PopupMenu(text, 14202742, (short) 220);
                }
                Draw.drawPopup(g, this.state.chatPanel2, "Xa\u0301c nh\u00e2\u0323n", "C\u01b0\u0323 tuy\u00ea\u0323t");
                // confirmExit is set by dispatchEvent when key 48 is pressed on this dialog. From
                // then on the details are painted over the popup.
                if (this.state.confirmExit) {
                    this.state.paintDetails(g);
                }
                break;
            }
            case 200: {
                // pendingMode 1 shows a single left label. Any other non-zero mode leaves the case
                // without drawing anything.
                if (this.game.pendingMode != 0) {
                    if (this.game.pendingMode == 1) {
                        Draw.drawButtons(g, message, "Xa\u0301c nh\u00e2\u0323n", null);
                    }
                    break;
                }
                // mode 0 uses the default buttons
            }
            // Placed mid-switch, but it still catches every type not listed in any case, as well
            // as type 200 with pendingMode 0 falling through from above.
            default: {
                Draw.drawButtons(g, message, "Xa\u0301c nh\u00e2\u0323n", "Tr\u01a1\u0309 v\u00ea\u0300");
                break;
            }
            // This type draws only a right-hand label and has no left one.
            case 221: {
                Draw.drawButtons(g, message, null, "Tr\u01a1\u0309 v\u00ea\u0300");
                break;
            }
            case 336: {
                // The label pair depends on dialog.value. Values 2, 1 and 0 each get their own
                // buttons, and any other value draws nothing. dispatchEvent opens panel 17 on
                // confirm only for values 2 and 0, which are the two cases with a left label.
                if (dialog.value == 2) {
                    Draw.drawButtons(g, message, "L\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p", "L\u00e2\u0323p sau");
                    break;
                }
                if (dialog.value == 1) {
                    Draw.drawButtons(g, message, null, "Tr\u01a1\u0309 v\u00ea\u0300");
                    break;
                }
                if (dialog.value == 0) {
                    Draw.drawButtons(g, message, "L\u00e2\u0323p la\u0323i", null);
                }
                break;
            }
            case 427: {
                // A new PopupMenu is created on every draw. Unlike type 194, nothing is cached, so
                // no cleanup is needed after the dialog closes.
                Draw.drawPopup(g, new PopupMenu(message, 14202742,
                                (short) 220), null,
                        "Tr\u01a1\u0309 v\u00ea\u0300");
                break;
            }
            case 491: {
                Draw.drawButtons(g, message, "\u0110\u00f4\u0300ng y\u0301", "C\u01b0\u0323 tuy\u00ea\u0323t");
                break;
            }
            case 584: {
                Draw.drawButtons(g, message, "Khoa\u0301", "Kh\u00f4ng khoa\u0301");
                break;
            }
            case 608: {
                // The label pair depends on guildData.isActive(). Either way, confirm and cancel
                // go to guildData.setAccepted with true or false.
                if (this.game.guildData.isActive()) {
                    Draw.drawButtons(g, message, "Cho phe\u0301p", "Kh\u00f4ng cho phe\u0301p");
                    break;
                }
                Draw.drawButtons(g, message, "Xa\u0301c nh\u00e2\u0323n", "Tr\u01a1\u0309 v\u00ea\u0300");
                break;
            }
            case 631: {
                // This layout ignores the dialog text apart from the null check, and shows the
                // last partyMembers entry instead. Each entry is read as [0] name part, [1] icon
                // label, [2] palette index as a decimal string, [3] count part.
                int labelHeight = Config.lineHeight;
                String[] wrapped = StringUtil.wrapText("", 210);
                int boxHeight2 = labelHeight * wrapped.length + 70;
                int boxY2 = 320 - boxHeight2 >> 1;
                Draw.drawBox(10, boxY2, 220, boxHeight2, g);
                // Always points at the last party member. An empty partyMembers array would throw
                // here, so this type needs at least one entry. dispatchEvent puts the index back
                // to 0 when the dialog is answered.
                this.selectedIndex = this.game.partyMembers.length - 1;
                String[] member = this.game.partyMembers[this.selectedIndex];
                // member[2] must parse as an int within the bounds of both colorPalette and
                // colorPaletteAlt. Otherwise parseInt or the array access throws.
                int colorIdx = Integer.parseInt(member[2]);
                this.state.drawLabeledIcon(member[1], 110, boxY2 + 10, g,
                        GameLabels.colorPalette[colorIdx],
                        GameLabels.colorPaletteAlt[colorIdx], 0, false);
                g.setColor(GameLabels.colorPalette[colorIdx]);
                String memberInfo = member[0] + "X" + member[3];
                // Centres the text in a 240-wide area: (240 - width) >> 1. For example, a string
                // 60 pixels wide starts at x 90.
                g.drawString(memberInfo,
                        240 - g.getFont().stringWidth(memberInfo) >> 1,
                        boxY2 + (labelHeight << 1), 20);
                // Same centring rule, with 12 pixels taken off the width before halving.
                Draw.drawLabel(240 - g.getFont().stringWidth("C\u00e2\u0300u phu\u0301c tha\u0300nh c\u00f4ng") - 12 >> 1,
                        boxY2 + boxHeight2 - 30, "C\u00e2\u0300u phu\u0301c tha\u0300nh c\u00f4ng", g,
                        (byte) 0);
                // Runs on every call to drawDialog for this type, not just once. The name and
                // count both come from the last partyMembers entry, just like memberInfo.
                this.game.messageBox.showMessage("Chu\u0301c m\u01b0\u0300ng ba\u0323n nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c" + this.game.partyMembers[this.selectedIndex][0] + "X" + this.game.partyMembers[this.game.partyMembers.length - 1][3]);
                this.game.gameData.canDrawCharacter = true;
                break;
            }
            case 636: {
                Draw.drawButtons(g, message, "Xa\u0301c nh\u00e2\u0323n", "Tr\u01a1\u0309 v\u00ea\u0300");
                break;
            }
        }
    }

    /**
     * Consumes the pending key for the given dialog and returns whether the dialog should count as
     * answered. fromTouch lets a touch close the dialog even when no key is pending. The pending
     * key is cleared before returning, except on the early false return, where it is already
     * -1000.
     */
    public final boolean dispatchEvent(Dialog dialog, boolean fromTouch) {
        // -1000 marks that no key is pending. Without a key, a non-touch call does nothing. A
        // touch call is turned into key -7, so it takes the same path as the -7 key.
        if (this.state.getPendingKey() == -1000) {
            if (!fromTouch) {
                return false;
            }
            this.state.setPendingKey(-7);
        }
        boolean handled = false;
        // All routing happens only while state.isClosed() is true. Otherwise the key is simply
        // dropped by the reset at the end, and false is returned.
        if (this.state.isClosed()) {
            int input = this.state.getPendingKey();
            int dialogType = dialog.type;
            // dialog.arg1 is the value passed as the id or flag argument to most of the requests
            // below.
            int monsterType = dialog.arg1;
            // These types are matched before the shared -6/-5 and -7 switches below, so any key on
            // them is settled in their own branch.
            if (dialogType == 631) {
                // Any of the three keys closes this dialog, and the same row reset and redraw flag
                // are applied whichever was pressed.
                if (input == -6 || input == -5 || input == -7) {
                    handled = true;
                    this.selectedIndex = 0;
                    this.game.gameData.canDrawCharacter = true;
                }
            } else if (dialogType == 633) {
                if (input == -6 || input == -5) {
                    this.game.actorLayer.clear();
                    handled = true;
                } else if (input == -7) {
                    this.game.actorLayer.busy = 0;
                    handled = true;
                    if (this.game.actorLayer.state == 0) {
                        this.game.actorLayer.reset();
                    }
                }
            } else if (dialogType == 72) {
                // While state.isFlagSetLike() is true, no key is acted on and handled stays false.
                if (!this.state.isFlagSetLike()) {
                    if (input == -6) {
                        handled = true;
                        this.game.sendBooleanCommand(monsterType, false);
                    } else if (input == -7) {
                        handled = true;
                        this.game.sendBooleanCommand(monsterType, true);
                    } else if (input == 48) {
                        this.game.sendDialogOk(this.game.currentMonster);
                    }
                }
            } else if (dialogType == 194) {
                // Once confirmExit is set, the next key clears the state and re-arms the -1000
                // marker instead of answering. handled stays false.
                if (this.state.confirmExit) {
                    this.state.clearState();
                    this.state.setPendingKey(-1000);
                } else if (input == -6 || input == -5) {
                    handled = true;
                    this.game.sendCountedValue((byte) 1, monsterType);
                    this.state.chatPanel2 = null;
                } else if (input == 48) {
                    this.state.confirmExit = true;
                    this.game.sendInviteByName(this.game.headerText, monsterType);
                } else if (input == -7) {
                    handled = true;
                    this.game.sendCountedValue((byte) 0, monsterType);
                    this.state.chatPanel2 = null;
                }
            } else if (dialogType == 428) {
                // isBoss is cleared after any key, including keys that are not handled.
                if (input == -6) {
                    this.game.sendTurnEnd();
                    handled = true;
                } else if (input == -7) {
                    handled = true;
                }
                this.game.isBoss = false;
            } else if (dialogType == 364) {
                if (input == -6 || input == -5) {
                    this.game.eventQueue.clear();
                    handled = true;
                } else if (input == -7) {
                    handled = true;
                }
            } else if (dialogType == 365) {
                if (input == -6 || input == -5) {
                    // The hint for the current selectedOption is shown before selectedOption is
                    // overwritten with 1. Swapping these two lines would always show the hint at
                    // index 1.
                    this.game.messageBox.showMessage(MeridianScreen.optionHints[MeridianScreen.selectedOption]);
                    MeridianScreen.selectedOption = 1;
                    handled = true;
                } else if (input == -7) {
                    handled = true;
                }
            } else if (input == -6 || input == -5) {
                // Read once up front. Cases that run after this use these locals rather than
                // reading the session again.
                GuildScreen2 guildPanel = this.game.actionPanel;
                GuildScreen itemPanel = this.game.itemPanel;
                handled = true;
                switch (dialogType) {
                    case 13: {
                        // Confirm forwards arg3 as the last argument. The cancel path sends 2 in
                        // its place.
                        this.game.sendDialogAnswer(monsterType, dialog.value,
                                dialog.arg2, dialog.arg3);
                        break;
                    }
                    case 38: {
                        this.game.sendPayload(this.game.chunkId,
                                this.game.payload, (byte) 1);
                        break;
                    }
                    case 40: {
                        // Acts on the list entry at state.selectedRow, which must be a valid index
                        // into listEntries.
                        this.game.sendEntryAction(this.game.listEntries[this.state.selectedRow], (byte) 1);
                        break;
                    }
                    case 48: {
                        Vector requests = this.game.requestList;
                        // Only a request whose status is 0 is sent and removed. Other statuses
                        // leave the list untouched. size is read before the removal, so size - 1
                        // is the old last index.
                        RequestEntry entry = (RequestEntry) requests.elementAt(this.state.selectedRow);
                        int size = requests.size();
                        if (entry.status == 0) {
                            this.game.sendFriendRequest(false, entry.name);
                            requests.removeElementAt(this.state.selectedRow);
                            // Removing row 0 sets listState to 0 and leaves selectedRow unchanged,
                            // even if entries remain.
                            if (this.state.selectedRow == 0) {
                                this.state.listState = 0;
                                break;
                            }
                            // Removing the old last row moves the selection up one. For example,
                            // with size 3 and row 2, row 1 is selected afterwards, and listState
                            // becomes 1.
                            if (this.state.selectedRow == size - 1) {
                                this.state.selectedRow--;
                            }
                            this.state.listState = 1;
                        }
                        break;
                    }
                    case 52: {
                        this.game.sendMoveRequest((byte) 1);
                        break;
                    }
                    case 58: {
                        this.game.sendToggleAndValue(true, monsterType);
                        break;
                    }
                    case 64: {
                        // Static flags on GameScreen, so they affect every GameScreen and not only
                        // this state.
                        GameScreen.listRanks = true;
                        GameScreen.tutorialShown = false;
                        this.game.itemPanel.sendJoinAccept();
                        break;
                    }
                    case 72: {
                        this.game.sendBooleanCommand(monsterType, true);
                        break;
                    }
                    case 76:
                    case 511: {
                        this.state.listState = 2;
                        break;
                    }
                    case 81: {
                        this.game.sendRaw(this.game.payload, (byte) 1);
                        break;
                    }
                    case 86: {
                        this.game.sendRefreshArgs();
                        break;
                    }
                    case 98: {
                        guildPanel.sendInviteReply(true, dialog.arg1, dialog.arg2);
                        break;
                    }
                    case 102: {
                        guildPanel.leaveGuild();
                        break;
                    }
                    case 103: {
                        guildPanel.sendDisband(true);
                        break;
                    }
                    case 105: {
                        guildPanel.sendQuitGuild();
                        break;
                    }
                    case 114: {
                        this.game.sendJoinOrKick(false, monsterType, true);
                        break;
                    }
                    case 181: {
                        this.game.sendStateRequest((byte) -1);
                        break;
                    }
                    case 192: {
                        this.game.sendTwoFlags(this.game.hasAgreed, true);
                        break;
                    }
                    case 193:
                    case 197:
                    case 198: {
                        // All three types go to screen 10 on confirm without sending anything.
                        this.state.setScreen((short) 10, false);
                        break;
                    }
                    case 200: {
                        // Only mode 0 sends the penalty selection. Every mode then moves to screen
                        // 10.
                        if (this.game.pendingMode == 0) {
                            this.game.sendSelectIndex(this.game.penalty);
                        }
                        this.state.setScreen((short) 10, false);
                        break;
                    }
                    case 201: {
                        this.game.sendMemberAnswer(true, monsterType);
                        this.state.setScreen((short) 2, true);
                        break;
                    }
                    case 213: {
                        // Acts once per needsRedraw. Clearing it afterwards means a second confirm
                        // sends nothing until it is set again.
                        if (this.state.needsRedraw) {
                            Vector ids = this.state.getSelectedIds();
                            if (ids.size() > 0) {
                                this.game.requestIdList(ids);
                            } else {
                                // When nothing is selected, itemIndex2 is sent as a one-element
                                // list in its string form.
                                ids.addElement(String.valueOf(this.state.itemIndex2));
                                this.game.requestIdList(ids);
                            }
                            this.state.needsRedraw = false;
                        }
                        break;
                    }
                    case 226: {
                        guildPanel.sendToggle(true);
                        break;
                    }
                    case 230: {
                        if (monsterType == 1) {
                            // A request is sent only when arg1 is 1. pendingGoodIndex must be a
                            // valid index into skillLevels.
                            this.game.sendBuy(this.game.skillLevels[this.state.pendingGoodIndex]);
                        }
                        break;
                    }
                    case 232: {
                        if (monsterType == 1) {
                            // Builds a placement request from the first editor of the current
                            // menu's base item. It requires itemLabels to have at least 8 entries,
                            // and stat items 3 and 4 to exist.
                            ActiveSlot slot = this.state.getBaseItem(this.state.menu.index);
                            Editor editor = (Editor) slot.items.get((byte) 0);
                            Item3 item = editor.getItem();
                            byte grade = (byte) item.grade;
                            String[] itemLabels = this.game.itemLabels;
                            // A non-empty label 7 overrides the item's own grade. It must parse as
                            // a byte, -128 to 127, or parseByte throws.
                            if (itemLabels[7].length() != 0) {
                                grade = Byte.parseByte(itemLabels[7]);
                            }
                            int pointAmount = 1;
                            // A value of 0 in stat item 3 means the amount stays 1, and 0 in stat
                            // item 4 means the cost stays 0. Both long values are cast down to
                            // int.
                            InfoPanel amountPanel = this.state.getStatItem(3);
                            if (amountPanel.value != 0L) {
                                pointAmount = (int) amountPanel.value;
                            }
                            int cost = 0;
                            InfoPanel costPanel = this.state.getStatItem(4);
                            if (costPanel.value != 0L) {
                                cost = (int) costPanel.value;
                            }
                            // The default is the third duration. A label 6 that matches one of the
                            // first three duration labels picks the matching seconds value, and
                            // any other text keeps the default.
                            int duration = InputForm.durationSeconds[2];
                            if (itemLabels[6].length() != 0) {
                                String[] durationLabels = InputForm.durationLabels;
                                if (itemLabels[6].equals(durationLabels[0])) {
                                    duration = InputForm.durationSeconds[0];
                                } else if (itemLabels[6].equals(durationLabels[1])) {
                                    duration = InputForm.durationSeconds[1];
                                } else if (itemLabels[6].equals(durationLabels[2])) {
                                    duration = InputForm.durationSeconds[2];
                                }
                            }
                            // itemId is narrowed to a byte, so only its low 8 bits reach the
                            // request.
                            this.game.sendPlaceItem((byte) item.itemId,
                                    editor.getSlotIndex(), grade, pointAmount,
                                    cost, duration);
                        }
                        break;
                    }
                    case 233: {
                        if (monsterType == 1) {
                            this.game.sendDiscard(Integer.valueOf(this.game.skillLevels[this.state.pendingGoodIndex]));
                        }
                        break;
                    }
                    case 242: {
                        this.game.sendCancel();
                        this.state.resetInput(0);
                        break;
                    }
                    case 265: {
                        this.game.sendToggle(this.game.sellCategory, true);
                        break;
                    }
                    case 276: {
                        guildPanel.onOpenMember();
                        break;
                    }
                    case 278: {
                        this.state.setScreen((short) 23, true);
                        break;
                    }
                    case 318: {
                        this.game.sendIndexRequest(monsterType);
                        break;
                    }
                    case 333: {
                        this.game.sendHideRequest(true);
                        break;
                    }
                    case 336: {
                        // Only values 2 and 0 open panel 17. Value 1 and any other value do
                        // nothing on confirm.
                        if (dialog.value != 2 && dialog.value != 0) {
                            break;
                        }
                        this.state.openPanel(17, true, null, 0);
                        break;
                    }
                    case 368: {
                        this.game.sendFlagRequest(true);
                        break;
                    }
                    case 372: {
                        itemPanel.sendEquip(true, dialog.arg1, dialog.arg2);
                        break;
                    }
                    case 374: {
                        itemPanel.sendRemoveMember();
                        break;
                    }
                    case 375: {
                        itemPanel.sendDissolve(true);
                        break;
                    }
                    case 377: {
                        itemPanel.sendSkillPurchase();
                        break;
                    }
                    case 382: {
                        itemPanel.sendSelectMember();
                        break;
                    }
                    case 387: {
                        itemPanel.sendRenew(true);
                        break;
                    }
                    case 388: {
                        itemPanel.sendSetRole(true);
                        break;
                    }
                    case 389: {
                        itemPanel.sendLearnSkill(true);
                        break;
                    }
                    case 397: {
                        this.game.sendIdRequest();
                        break;
                    }
                    case 429: {
                        this.game.sendTeamAnswer(true);
                        break;
                    }
                    case 430: {
                        this.game.sendConfirmTarget(this.game.confirmTarget);
                        break;
                    }
                    case 446: {
                        this.game.sendIdRequest393(this.game.bonusValue);
                        break;
                    }
                    case 452: {
                        this.game.sendInviteResponse(true, true, this.game.busy3);
                        break;
                    }
                    case 490: {
                        this.game.sendRewardRequest(this.game.rewardId);
                        break;
                    }
                    case 491: {
                        this.game.sendFriendRequest(true, this.game.title2);
                        break;
                    }
                    case 499: {
                        this.game.sendRefreshItems();
                        break;
                    }
                    case 541: {
                        this.game.actionPanel.sendSetAccept(true);
                        break;
                    }
                    case 542: {
                        this.game.actionPanel.sendDeleteMerchant();
                        break;
                    }
                    case 560: {
                        this.game.sendPairBytes((byte) dialog.arg1, (byte) dialog.arg2);
                        break;
                    }
                    case 563: {
                        this.game.skillBook.refresh();
                        break;
                    }
                    case 574: {
                        // The time is recorded before queuing message 575, whose body is a freshly
                        // created PacketBuffer with nothing written to it.
                        this.state.lastActionTime = Clock.now();
                        PacketBuffer w = new PacketBuffer();
                        this.game.queuePacket(575, w.toBytes());
                        break;
                    }
                    case 581: {
                        // arg1 of 1 sends false, and any other value sends true.
                        if (dialog.arg1 == 1) {
                            this.game.sendConfirmFlag(false);
                            break;
                        }
                        this.game.sendConfirmFlag(true);
                        break;
                    }
                    case 584: {
                        this.game.sendLockChoice((byte) 1);
                        break;
                    }
                    case 598: {
                        this.game.mapPanel.reload();
                        break;
                    }
                    case 606: {
                        this.game.shopData.reload();
                        break;
                    }
                    case 608: {
                        this.game.guildData.setAccepted(true);
                        break;
                    }
                    case 634: {
                        this.game.sendSkillUse(this.game.lastKey, monsterType);
                        System.out.println("\u540c\u610f");
                        break;
                    }
                    case 636: {
                        this.game.boardRenderer.drawBoard((byte) -3);
                        break;
                    }
                    case 644:
                    case 645:
                    case 646:
                    case 647: {
                        // The dialog type itself, 644 to 647, is passed through as the argument.
                        this.game.mailPanel.showMail(dialog.type);
                        break;
                    }
                    case 999999: {
                        // Confirm only clears effectActive. The cancel path below also calls
                        // setWaiting(false).
                        this.game.effectActive = false;
                        break;
                    }
                    default:
                        break;
                }
            } else if (input == -7) {
                handled = true;
                switch (dialogType) {
                    case 13: {
                        this.game.sendDialogAnswer(monsterType, dialog.value,
                                dialog.arg2, (byte) 2);
                        break;
                    }
                    case 58: {
                        this.game.sendToggleAndValue(false, monsterType);
                        break;
                    }
                    case 72: {
                        this.game.sendBooleanCommand(monsterType, false);
                        break;
                    }
                    case 98: {
                        this.game.actionPanel.sendInviteReply(false, dialog.arg1, dialog.arg2);
                        break;
                    }
                    case 114: {
                        this.game.sendJoinOrKick(false, monsterType, false);
                        break;
                    }
                    case 192: {
                        this.state.setScreen((short) 10, false);
                        break;
                    }
                    case 200: {
                        // Only mode 0 leaves to screen 10 on cancel. Other modes stay on the
                        // current screen.
                        if (this.game.pendingMode == 0) {
                            this.state.setScreen((short) 10, false);
                        }
                        break;
                    }
                    case 201: {
                        this.game.sendMemberAnswer(false, monsterType);
                        break;
                    }
                    case 213: {
                        this.state.needsRedraw = false;
                        break;
                    }
                    case 230: {
                        // Cancelling type 230 resets candidateIndex only when arg1 is 1, while
                        // type 233 resets it whatever arg1 is.
                        if (monsterType == 1) {
                            this.state.candidateIndex = 0;
                        }
                        break;
                    }
                    case 233: {
                        this.state.candidateIndex = 0;
                        break;
                    }
                    case 372: {
                        this.game.itemPanel.sendEquip(false, dialog.arg1, dialog.arg2);
                        break;
                    }
                    case 429: {
                        this.game.sendTeamAnswer(false);
                        break;
                    }
                    case 452: {
                        this.game.sendInviteResponse(true, false, this.game.busy3);
                        break;
                    }
                    case 541: {
                        this.game.actionPanel.sendSetAccept(false);
                        break;
                    }
                    case 584: {
                        this.game.sendLockChoice((byte) 0);
                        break;
                    }
                    case 608: {
                        this.game.guildData.setAccepted(false);
                        break;
                    }
                    case 634: {
                        this.game.sendTradeRequest((byte) 0, (byte) -1, monsterType);
                        break;
                    }
                    case 999999: {
                        // Unlike confirm, cancel also clears the waiting flag.
                        this.game.setWaiting(false);
                        this.game.effectActive = false;
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        // The key is cleared whatever the outcome, so a key that matched nothing is still used up
        // and will not be seen again on the next call.
        this.state.setPendingKey(-1000);
        return handled;
    }

}
