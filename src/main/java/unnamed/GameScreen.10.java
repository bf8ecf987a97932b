package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements KeyHandler, Runnable {

    public int frameDelay = 40;

    byte viewState;

    private int counter;

    public Panel panel;

    boolean dialogOpen;

    private Popup popup;

    ResourceFile menu;

    ChoiceMenu optionMenu;

    private ChoiceMenu secondMenu;

    GameSession gameState;

    Overlay overlay;

    boolean needsRepaint = true;

    // last key code reported by the canvas
    private volatile int pendingKey = -1000;

    short pendingAction3;

    public short mode;

    private short prevMode;

    public byte pageIndex;

    /**
     * Static, so the highlighted row is shared by every instance and kept when the screen is left
     * and reopened.
     */
    public static byte selectedIndex;

    public byte pageIndex2;

    public byte state;

    public byte subState;

    public byte pageIndex3;

    /**
     * Static cursor within the reward rows. It keeps its value across screens, so each path that
     * leaves the list resets it where needed.
     */
    public static byte actionCount2;

    private static byte defaultTab = 0;

    private byte cursorPos = 1;

    public String statusText = "";

    String[] textLines = {"", "", "", "", ""};

    private Thread thread;

    public boolean enabled = true;

    private Item3[] itemSlots2 = new Item3[10];

    public static int frameTimer = 0;

    private byte cursorHold = 0;

    private byte elementType2;

    private boolean closing;

    public byte elementType = -1;

    /**
     * Upgrade levels below lowThreshold go straight to type 0, and levels at or above
     * highThreshold go to type 2. Only levels in between open the two-choice menu. With 1 and 9,
     * level 0 gives 0, levels 1 to 8 open the menu, and 9 and up give 2.
     */
    public static byte lowThreshold = 1;

    public static byte highThreshold = 9;

    private String[] craftMenuItems = {
        "Ca\u0301 nh\u00e2n va\u0300o"
            ,"\u0110\u00f4\u0323i ngu\u0303 va\u0300o"
        };

    private byte[] keyBuffer;

    private int listLength;

    private String[] weddingLabels = {
            "Xin c\u01b0\u01a1\u0303i chung"
        ,   "M\u01a1\u0300i c\u01b0\u01a1\u0303i chung"
        };

    private String[] tabLabels = {
        "Tha\u0301o"
       ,"C\u01b0\u01a1\u0300ng hoa\u0301"
        ,"Tinh luy\u00ea\u0323n"
        ,"Luy\u00ea\u0323n"
    };

    /**
     * Translates slot positions 0 to 7 on tab 0 into the index sent to the server. Positions
     * outside 0 to 7 would go out of bounds.
     */
    public byte[] leftMap = { 0, 5, 1, 2, 6, 7, 3, 4 };

    /**
     * Does the same as leftMap for tab 1. It must stay the same length as leftMap, because both
     * are indexed by the same slot position.
     */
    public byte[] keyCodes = { 10, 11, 13, 14, 8, 9, 12, 15 };

    private boolean batchMode = false;

    private String[] emptyLabels;

    private String[] expMenuItems = {
            "\u0110\u00f4\u0309i kinh nghi\u00ea\u0323m"
        ,   "Xin ch\u01b0\u0301c quan"
            };

    private String hintText = "\u0110\u01a1\u0323i c\u00e2u ho\u0309i...";

    /**
     * Rows that fit under 268 pixels once seven font rows are taken, at 20 pixels per row, minus
     * one. For example, a font height of 14 gives (268 - 98) / 20 - 1 = 7.
     */
    public final byte lineHeight2 = (byte)((268 - 7 * Config.fontHeight) / 20 - 1);

    /**
     * Key handling for the quest dialog. State 0 scrolls the text, state 1 picks a reward row, and
     * state 2 confirms an accept that carries a cost.
     */
    private void handleMenuAction() {
        if (isBlocked()) {
            return;
        }

        byte selectedId = gameState.selectedEntry;
        Vector menuItems = gameState.menuEntries;
        byte selectedMode = gameState.element;
        byte[] menuPage = gameState.counts2;
        int[][] menuSections = gameState.rewardRows;
        int questId = gameState.questId;
        int sectionIndex = gameState.currentQuest;
        boolean itemFlag = false;
        // The bounds check keeps elementAt from throwing when the list is empty or the selection
        // is past its end. Entries of kind -100 turn the arrow keys into plain list navigation.
        if (menuItems.size() > 0 && selectedId < menuItems.size()) {
            MenuEntry entry = (MenuEntry)menuItems.elementAt(selectedId);
            itemFlag = (entry != null && entry.kind == -100);
        }
        // the fire key acts as the left soft key (-6) or the right soft key (-7)
        if (this.pendingKey == -5)
            if (!itemFlag && (selectedMode == 2 || selectedMode == 0))
                this.pendingKey = -6;
            else
                this.pendingKey = -7;
        if (this.state == 0) {
            if (this.pendingKey == -1) {
                if (this.gameState.element == 3 || itemFlag) {
                    if (selectedIndex > 0)
                        --selectedIndex;
                } else if (this.gameState.dialog.scrollOffset > 0) {
                    this.gameState.dialog.scrollOffset -= 5;
                }
            } else if (this.pendingKey == -2) {
                if (this.gameState.element == 3 || itemFlag) {
                    if (selectedIndex < this.gameState.flagIndex) {
                        ++selectedIndex;
                    }
                } else if (this.gameState.dialog.scrollOffset + 5 < this.gameState.dialog.maxScroll()) {
                    this.gameState.dialog.scrollOffset += 5;
                } else {
                    boolean canEnterMenu2 = false;
                    if (this.gameState.counts2[1] > 0) {
                        canEnterMenu2 = true;
                    } else if (this.gameState.counts2[0] > this.cursorPos) {
                        canEnterMenu2 = true;
                    }
                    if (canEnterMenu2) {
                        defaultTab = 0;
                        state = 1;
                    }
                }
            } else if (this.pendingKey == -7) {
                if (itemFlag) {
                    setScreen((short)10, true);
                } else if (this.closing || selectedMode == 3)
                {
                	this.closing = false;
                    setScreen((short)10, true);
                } else {
                    if (this.gameState.alive) {
                    	setScreen((short)18, true);
                        return;
                    }
                    this.gameState.sendEnterMap(questId);
                }
            } else if (this.pendingKey == -6) {
                if (itemFlag) {
                    setScreen((short)10, true);
                } else if (selectedMode == 2) {
                    // New quests are refused once the handler table holds maxQuests entries.
                    if (gameState.handlerTable.entries.size() < gameState.maxQuests) {
                        if (gameState.consumeText == null)
                            this.gameState.sendQuestAccept(sectionIndex);
                        else {
                            // cursorHold records the state to go back to when state 2 is confirmed
                            // or cancelled.
                            cursorHold = 0;
                            state = 2;
                        }
                    } else
                        gameState.messageBox.show(" Nhi\u00ea\u0323m vu\u0323 cu\u0309a ba\u0323n \u0111a\u0303 nhi\u00ea\u0300u nh\u00e2\u0301t!");
                } else if (selectedMode == 0) {
                    // With at most one reward choice the reward is claimed at once. Otherwise it
                    // counts the rows flagged in column 5 from menuPage[0], and two or more
                    // flagged rows mean the player has to choose in state 1 first.
                    if (menuPage[1] <= 1) {
                        this.gameState.sendQuestReward(questId,
                                sectionIndex, actionCount2);
                        setScreen((short)10, true);
                    } else {
                        byte taskCount = 0;
                        byte startIndex = menuPage[0];
                        for (byte i = startIndex; i < menuSections.length; i++) {
                            if (menuSections[i][5] == 1)
                                taskCount++;
                        }
                        if (taskCount >= 2)
                            this.gameState.messageBox.show("Cho\u0323n v\u00e2\u0323t ph\u00e2\u0309m th\u01b0\u01a1\u0309ng");
                        else {
                            this.gameState.sendQuestReward(
                                questId, sectionIndex,
                                actionCount2);
                            setScreen((short)10, true);
                        }
                    }
                }
            }
        } else if (this.state == 1) {
            if (this.dialogOpen) {
                if (this.pendingKey == -1) {
                    if (this.pageIndex > 0)
                        this.pageIndex = (byte)(this.pageIndex - 1);
                } else if (this.pendingKey == -2) {
                    if (this.pageIndex < this.gameState.menuCursor)
                        this.pageIndex = (byte)(this.pageIndex + 1);
                } else
                    this.dialogOpen = false;
            } else if (this.pendingKey == -1) {
                if (this.gameState.element == 3 || itemFlag) {
                    if (selectedIndex > 0)
                        --selectedIndex;
                } else if (this.gameState.counts2[0] >= this.cursorPos) {
                    if (actionCount2 > 0)
                        --actionCount2;
                    else if (defaultTab > 0)
                        --defaultTab;
                    else {
                        defaultTab = 0;
                        state = 0;
                    }
                } else if (actionCount2 > 0)
                    --actionCount2;
                else {
                    defaultTab = 0;
                    state = 0;
                }
            } else if (this.pendingKey == -2) {
                if (this.gameState.element == 3 || itemFlag) {
                    if (selectedIndex < this.gameState.factionNames.length - 1)
                        ++selectedIndex;
                } else if (this.gameState.counts2[0] >= this.cursorPos) {
                    if (this.gameState.counts2[1] <= 0) {
                        if (this.gameState.counts2[0] > this.cursorPos
                            && defaultTab < this.gameState.counts2[0] - 1)
                            ++defaultTab;
                    } else if (defaultTab < this.gameState.counts2[0])
                        ++defaultTab;
                    else if (actionCount2 < this.gameState.counts2[1] - 1)
                        ++actionCount2;
                } else if (actionCount2 < this.gameState.counts2[1] - 1)
                    ++actionCount2;
            } else if (this.pendingKey == 48) {
                // Key 48 is the MIDP code for the '0' key. It opens details for the highlighted
                // reward row, and it is ignored while the cursor is still inside the first
                // counts2[0] entries.
                if (this.gameState.counts2[1] < 0)
                    return;
                if (this.gameState.counts2[0] >= this.cursorPos
                        && actionCount2 + defaultTab < this.gameState.counts2[0]) {
                    return;
                }
                // Rows are addressed relative to menuPage[0]. Column 0 decides the request: a
                // value of 0 or more sends a skill query and copies columns 2, 4, 6 and 7, while
                // -1 uses the item from columns 3 and 1.
                int sectionIndex2 = actionCount2 + menuPage[0];
                if (menuSections[sectionIndex2][0] >= 0) {
                    elementType2 = 1;
                    byte slot = actionCount2;
                    this.gameState.sendSkillAt((byte)6, slot,
                            this.gameState.currentQuest);
                    this.pageIndex = 0;
                    actionCount2 = 0;
                    this.gameState.action = (byte)menuSections[sectionIndex2][0];
                    this.gameState.itemName = this.gameState.factionRanks[sectionIndex2];
                    this.gameState.defaultValue = menuSections[sectionIndex2][2];
                    this.gameState.buffCount = menuSections[sectionIndex2][4];
                    this.gameState.defaultCount = (short)menuSections[sectionIndex2][7];
                    this.gameState.defaultFlag = (menuSections[sectionIndex2][6] == 1);
                } else if (menuSections[sectionIndex2][0] == -1) {
                    elementType2 = 0;
                    this.gameState.sendUseItem(
                            (byte)menuSections[sectionIndex2][3],
                            menuSections[sectionIndex2][1]);
                    this.gameState.currentSlot = menuSections[sectionIndex2][1];
                    this.gameState.itemName = this.gameState.factionRanks[sectionIndex2];
                    this.gameState.defaultValue = menuSections[sectionIndex2][2];
                    this.gameState.buffCount = 0;
                }
            } else if (this.pendingKey == -7) {
                defaultTab = 0;
                if (itemFlag) {
                    setScreen((short)10, true);
                } else if (selectedMode == 3) {
                    setScreen((short)10, true);
                } else if (gameState.alive) {
                    setScreen((short)18, true);
                } else {
                    this.gameState.sendEnterMap(questId);
                }
            } else if (this.pendingKey == -6) {
                if (!itemFlag)
                    if (selectedMode == 2) {
                        if (gameState.handlerTable.entries.size() < gameState.maxQuests) {
                            if (gameState.consumeText == null) {
                                defaultTab = 0;
                                this.gameState.sendQuestAccept(sectionIndex);
                            } else {
                                cursorHold = 1;
                                state = 2;
                            }
                        } else {
                            gameState.messageBox.show(" Nhi\u00ea\u0323m vu\u0323 cu\u0309a ba\u0323n \u0111a\u0303 nhi\u00ea\u0300u nh\u00e2\u0301t!");
                        }
                    } else if (selectedMode == 0) {
                        // While the cursor sits in the first section and there are reward choices,
                        // a reward row has to be highlighted before claiming.
                        if (gameState.counts2[0] >= this.cursorPos) {
                            if (gameState.counts2[1] > 0) {
                                if (actionCount2 + defaultTab < gameState.counts2[0]) {
                                    gameState.messageBox.show("Cho\u0323n v\u00e2\u0323t ph\u00e2\u0309m th\u01b0\u01a1\u0309ng.");
                                    return;
                                }
                            }
                        }
                        byte taskCount2 = 0;
                        byte startIndex2 = menuPage[0];
                        for (byte i2 = startIndex2; i2 < menuSections.length; i2++) {
                            if (menuSections[i2][5] == 1)
                                taskCount2++;
                        }
                        if (taskCount2 < 2) {
                            defaultTab = 0;
                            this.gameState.sendQuestReward(questId, sectionIndex,
                                    actionCount2);
                            setScreen((short)10, true);
                            return;
                        }
                        // With several flagged rows, only a highlighted row whose column 5 is 1
                        // can be claimed.
                        if (menuSections[actionCount2 + menuPage[0]][5] == 1) {
                            defaultTab = 0;
                            this.gameState.sendQuestReward(questId, sectionIndex,
                                    actionCount2);
                            setScreen((short)10, true);
                        } else {
                            this.gameState.messageBox.show("Cho\u0323n v\u00e2\u0323t ph\u00e2\u0309m th\u01b0\u01a1\u0309ng");
                        }
                    }
            }
        } else if (this.state == 2) {
            // Confirming sends the accept. Either soft key returns to the state stored in
            // cursorHold.
            if (this.pendingKey == -6) {
                this.gameState.sendQuestAccept(sectionIndex);
                this.state = this.cursorHold;
            } else if (this.pendingKey == -7)
                this.state = this.cursorHold;
        }
    }

    /**
     * Moves value through the range 0..max inclusive and wraps at both ends. For example, with max
     * 3, up from 0 gives 3 and down from 3 gives 0. Any key other than -1 or -2 returns value
     * unchanged.
     */
    public final byte stepCursor(byte value, byte max) {
        if (pendingKey == -1) {
            if (value > 0) {
                return (byte)(--value);
            } else {
                return max;
            }
        } else if (pendingKey == -2) {
            if (value < max) {
                return (byte)(++value);
            } else {
                return 0;
            }
        }
        return value;
    }

    /**
     * Returns true only when optionMenu is set. The caller then waits for the choice before
     * sending a trade request. The preselected row is elementType when it is a valid row,
     * otherwise 0.
     */
    private boolean openSubMenu(byte level) {
        boolean result = false;
        if (level < lowThreshold) {
            elementType = 0;
        } else if (level < highThreshold) {
            optionMenu = new ChoiceMenu(new String[]{"C\u01b0\u01a1\u0300ng hoa\u0301 ph\u00f4\u0309 th\u00f4ng",
                    "C\u01b0\u01a1\u0300ng hoa\u0301 ca\u0301t tinh"});
        } else {
            elementType = 2;
        }
        if (null != optionMenu) {
            result = true;
            optionMenu.selected = (byte)
                    ((elementType >= 0 && elementType < optionMenu.count) ? elementType : 0);
        }
        return result;
    }

    /**
     * Returns 1 for tabs 0 and 1, and 0 for every other tab. The result is sent as the menu type
     * in requests.
     */
    private static byte isSideMode(byte value) {
        return (byte)(
                (value == 0x00 || value == 0x01) ? 0x01 : 0x00
        );
    }

    /**
     * Only tabs 0 and 1 are remapped, through leftMap and keyCodes. Other tabs send the position
     * as is.
     */
    private byte mapIndex(byte group, byte position) {
        byte result = position;
        if ((group == 0x00) || (group == 0x01)) {
            result = (group == 0x00)
                    ? leftMap[position]
                    : keyCodes[position];
        }
        return result;
    }

    /**
     * The order of checks matters. A pending confirmation (pageIndex3) comes first, then an open
     * option menu takes the key, and only then do slot navigation and apply/back run.
     */
    private void handleSelect() {
        if (isBlocked()) {
            return;
        }
        Editor flag = getItemAt(menu.currentTab);
        byte menuType = isSideMode(menu.currentTab);
        byte idx = mapIndex(menu.currentTab, flag.getIndex());
        if (pageIndex3 != 0) {
            handleActionState(flag.getItem().upgradeLevel, menuType, idx);
            return;
        }
        if (subState == 0) {
            if (updateSubMenu(menuType, idx))
                return;
            handleCardKey();
            if (this.pendingKey == -6 || this.pendingKey == -5) {
                applyItem((ItemInfo)flag.getItem(), menuType, idx);
            }
            else if (this.pendingKey == -7) {
                setScreen(pendingAction3, true);
            }
            if (menu != null) {
                menu.refresh();
            }
        } else {
            handleHeldState();
        }
    }

    private void applyItem(ItemInfo item, byte menuType, byte idx) {

        if (item != null) {
            // Resetting to -1 first keeps an earlier choice from being sent. When no menu opens,
            // openSubMenu has set type 0 or 2.
            elementType = -1;
            if (openSubMenu(item.upgradeLevel)) {
                return;
            }
            gameState.sendTradeRequest(menuType, idx, elementType);
        }
    }

    private void useItem() {
        Editor flag = null;
        if ((menu.currentTab == 0x00) || (menu.currentTab == 0x01)) {
            flag = getItemAt(menu.currentTab);
        } else {
            flag = getBaseItem(menu.currentTab).getEditor(0);
        }
        byte idx = flag.getIndex();
        if (flag.getItem() != null) {
            actionCount2 = 0;
            gameState.sendItemQuery(isSideMode(menu.currentTab),
                    mapIndex(menu.currentTab, idx));
        }
    }

    /**
     * While an option menu exists it consumes every key and this returns true. A result of -2
     * closes it without a request. Results 0 to 2 close it and send that type. Any other result
     * leaves it open.
     */
    private boolean updateSubMenu(byte menuType, byte idx) {
        if (null != optionMenu) {
            optionMenu.handleKey(pendingKey);
            byte action = optionMenu.getResult();
            switch(action) {
                case -2:
                    optionMenu = null;
                    break;
                case 0:
                case 1:
                case 2:
                    elementType = action;
                    optionMenu = null;
                    gameState.sendTradeRequest(
                            menuType, idx, elementType
                    );
                    break;
            }
            if (null != optionMenu) {
                optionMenu.refresh();
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true whenever a confirmation is pending, even for keys it ignores, so the
     * confirmation stays up until it is answered. Kinds 2 and 3 send type 2 on confirm. On cancel,
     * kind 2 reopens the level menu and kind 3 leaves the held state.
     */
    private boolean handleActionState(byte level, byte menuType, byte idx) {
        if (pageIndex3 != 0) {
            switch(pageIndex3) {
            case 0x01:
                if (pendingKey == -6 || pendingKey == -5) {
                    elementType = 1;
                    pageIndex3 = 0;
                    gameState.sendTradeRequest(menuType, idx, elementType);
                } else if (this.pendingKey == -7) {
                    elementType = 0;
                    pageIndex3 = 0;
                    gameState.sendTradeRequest(menuType, idx, elementType);
                }
                break;
            case 0x02:
                if (pendingKey == -6 || pendingKey == -5) {
                    elementType = 2;
                    pageIndex3 = 0;
                    gameState.sendTradeRequest(menuType, idx, elementType);
                } else if (this.pendingKey == -7) {
                    pageIndex3 = 0;
                    if (this.subState == 0)
                        openSubMenu(level);
                }
                break;
            case 0x03:
                if (pendingKey == -6 || pendingKey == -5) {
                    elementType = 2;
                    pageIndex3 = 0;
                    gameState.sendTradeRequest(menuType, idx, elementType);
                } else if (this.pendingKey == -7) {
                    pageIndex3 = 0;
                    if (this.subState != 0) {
                        this.subState = 0;
                    }
                }
                break;
            }
            return true;
        }
        return false;
    }

    /**
     * In subState 1 the cursor runs from 0 to menuCursor, and confirming sends tile action 2.
     * subState 7 is a yes/no prompt that sends 1 or 0 and then returns to subState 1.
     */
    private void handleHeldState() {
        if (subState == 1) {
            if (pendingKey == -1) {
                if (actionCount2 > 0) {
                    actionCount2--;
                }
            } else if (pendingKey == -2) {
                if (actionCount2 < gameState.menuCursor) {
                    actionCount2++;
                }
            } else if(pendingKey == -6 || pendingKey == -5) {
                this.gameState.sendTileActionEx(
                        (byte)0, elementType, (byte)2
                );
            } else if (this.pendingKey == -7) {
                this.subState = 0;
                this.elementType = -1;
                // In mode 3, leaving also resets the outer state.
                if (mode == 3) {
                    this.state = 0;
                }
            }
        } else if (this.subState == 7) {
            if ((this.pendingKey == -6)||(pendingKey == -5)) {
                this.gameState.sendTileActionEx(
                        (byte)0, elementType, (byte)1
                );
                subState = 1;
            } else if (this.pendingKey == -7) {
                this.gameState.sendTileActionEx(
                        (byte)0, this.elementType, (byte)0
                );
                subState = 1;
            }
        }
    }

    /**
     * In mode 53 the slot on the current tab is used even for tabs other than 0 and 1.
     */
    public final void confirmAction() {
        Editor flag = null;
        if (mode == 53) {
            flag = getItemAt(menu.currentTab);
        } else if ((menu.currentTab != 0x00) && (menu.currentTab != 0x01)) {
            flag = getBaseItem(menu.currentTab).getEditor(0x00);
        } else {
            flag = getItemAt(menu.currentTab);
        }
        byte level = flag.getItem().upgradeLevel;
        // Items at level 15 or higher stop here and drop back out of the held state without
        // sending anything.
        if (level >= 0x0f) {
            subState = 0;
            if (mode == 3) {
                state = 0;
            }
            return;
        }
        byte isSecond = isSideMode(menu.currentTab);
        byte idx = mapIndex(menu.currentTab, flag.getIndex());
        // When gender is 1, the type is taken from actionCode and no request is sent. Both fields
        // are cleared below, so each value is used only once.
        if (gameState.gender == 1) {
            elementType = gameState.actionCode;
        } else {
            gameState.sendTradeRequest(isSecond, idx, elementType);
        }
        // Type 3 needs confirming, which handleActionState handles as pageIndex3 kind 3.
        if (elementType == 3) {
            pageIndex3 = 3;
        }
        gameState.gender = 0;
        gameState.actionCode = 0;
    }

    private void handleCardKey() {
        Editor slot = getItemAt(menu.currentTab);
        byte slotIndex = slot.getIndex();
        // Type 2 slots handle their own keys and return early, so they never reach
        // handleTargetKey.
        if (slot.type == 2) {
            switch (this.pendingKey) {
            case -4:
            case -3:
            case -2:
            case -1:
                Widget oldItem = menu.getWidget(menu.currentTab);
                menu.handleKey(pendingKey);
                Widget newItem = menu.getWidget(menu.currentTab);
                // The previous widget remembers where the cursor went only when the move actually
                // changed the position.
                if (oldItem.position != newItem.position) {
                    oldItem.lastPosition = newItem.position;
                }
                break;
            case 48:
                if (slot.getItem() != null) {
                    gameState.sendSkillAt(
                            (byte) 0x00,
                            (byte) 0x00,
                            slotIndex
                    );
                    actionCount2 = 0;
                    return;
                }
                break;
            }
            return;
        }
        if ((slot.type == 0) ||
                (slot.type == 1)) {
            handleTargetKey(true);
        }
    }

    /**
     * Tabs other than 0 and 1 pass every key to the menu. On tabs 0 and 1, key 48 acts only when
     * the item's icon is already in GameSession.cache.
     */
    private void handleTargetKey(boolean isBack) {
        if ((menu.currentTab != 0x00) && (menu.currentTab != 0x01)) {
            menu.handleKey(pendingKey);
        } else {
            Editor slot = getItemAt(menu.currentTab);
            byte slotIndex = slot.getIndex();
            Item3 item = slot.getItem();
            switch (this.pendingKey) {
            case -4:
            case -3:
            case -2:
            case -1:
                menu.handleKey(pendingKey);
                break;
            case 48:
                if (item == null) {
                    break;
                }
                Image assign = (Image)GameSession.cache.get(
                        String.valueOf(item.iconId));
                if (assign == null) {
                    break;
                }
                // isBack sends kind 1 with the mapped slot. Otherwise kind 7 is sent with the
                // actor's x, which requires pendingActor to be a PlayerStats, and the item details
                // are copied for display.
                if (isBack) {
                    if (slot.type == 0) {
                        if (item != null) {
                            gameState.sendSkillAt(
                                    (byte) 1,
                                    (byte) 0x00,
                                    leftMap[slotIndex]
                            );
                            actionCount2 = 0;
                        }
                    } else if (item != null) {
                        gameState.sendSkillAt(
                                (byte) 1,
                                (byte) 0x00,
                                keyCodes[slotIndex]
                        );
                        actionCount2 = 0;
                    }
                } else {
                    if (slot.type == 0) {
                        gameState.sendSkillAt(
                                (byte) 7,
                                leftMap[slotIndex],
                                ((PlayerStats)gameState.pendingActor).x
                        );
                    } else {
                        gameState.sendSkillAt(
                                (byte) 7,
                                keyCodes[slotIndex],
                                ((PlayerStats)gameState.pendingActor).x
                        );
                    }
                    if (item != null) {
                        gameState.itemName = item.getName();
                        gameState.defaultValue = item.iconId;
                        gameState.buffCount = item.count;
                        gameState.defaultFlag = item.bound;
                        gameState.defaultCount = item.amount;
                        actionCount2 = 0;
                    }
                }
                break;
            }
        }
        // Runs for every key, so the menu is redrawn even when nothing changed.
        menu.refresh();
    }

    private void handleEquipKey() {
        // In state 0 the selection wraps over the rows of descTable. Fire or the left soft key
        // opens the details of a row by looking up its column 1.
        if (state == 0) {
            byte endIndex = (byte)(gameState.descTable.length - 1);
            if (pendingKey == -1) {
                if (selectedIndex == 0) {
                    selectedIndex = endIndex;
                } else {
                    selectedIndex = (byte)(selectedIndex - 1);
                }
            } else if (pendingKey == -2) {
                if(selectedIndex == endIndex) {
                    selectedIndex = 0;
                } else {
                    selectedIndex = (byte)(selectedIndex + 1);
                }
            } else if (pendingKey == -5 || pendingKey == -6) {
                state = 1;
                pageIndex2 = 0;
                gameState.lookupInt(gameState.descTable[selectedIndex][1]);
            } else if (pendingKey == -7) {
                setScreen((short)18, true);
                return;
            }
        } else if (state == 1) {
            if (pendingKey == -1) {
                if (pageIndex2 > 0) {
                    pageIndex2 = (byte)(pageIndex2 - 1);
                }
            } else if (pendingKey == -2) {
                // The detail page stops at the last entry of factionNames and does not wrap.
                if (pageIndex2 < gameState.factionNames.length - 1) {
                    pageIndex2 = (byte)(pageIndex2 + 1);
                }
            } else if(pendingKey == -7 || pendingKey == -5) {
                state = 0;
            }
        }
    }

}
