package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.game.GameCanvas;
import app.game.data.Actions;

// Menu, selection and list input handling of GameScreen.
public final class GameScreen extends GameCanvas
        implements KeyHandler, Runnable {

    private boolean running = false;
    public CharacterStats player;

    private InputField textInput;

    ResourceFile menu;
    ChoiceMenu optionMenu;
    private ChoiceMenu confirmMenu;
    GameSession gameState;
    Inventory inventory;

    boolean active = true;

    /**
     * -1000 stands for no key; it matches none of the key codes tested here.
     */
    private volatile int pendingKey = -1000;
    private volatile boolean running2 = true;
    short pendingAction3;
    public byte pageIndex;
    public byte tabIndex;
    /**
     * selectedIndex, actionCount2 and defaultTab are static, so all instances share their values.
     */
    public static byte selectedIndex;
    public byte pageIndex2;
    public byte state;
    public byte subState;
    public static byte actionCount2;

    private static byte defaultTab = 0;

    private byte cursorIndex = 1;

    public String statusText = "";
    private byte hasTarget;
    private int currentId;
    private int confirmIndex;

    private byte drawFlag;

    private byte focusIndex = 0;
    private byte cursorRow = 0;
    /**
     * The index is the position in the option menu built from userName; the value is the command
     * code passed to handleSubCommand.
     */
    private final byte[] menuCodes = new byte[]{1, 2, 5, 4, 3};

    /**
     * Plays the same role for the direction menu built from extraValueA.
     */
    private final byte[] directionOrder = new byte[]{1, 2, 4, 3};

    private String statusText2 = "";

    public boolean busy = false;

    // Rows indexed by candidate index; column 3 holds the entry id.
    private String[][] answerTable;

    private void updateSelectionView() {
        Editor editor;
        // Menu positions 0 and 1 hold their editor directly; other positions use the first editor
        // of their base item.
        if (menu.index == 0 || menu.index == 1){
            editor = getItemAt(menu.index);
        }
        else{
            editor = getBaseItem(menu.index).getEditor(0);
        }

        final byte entryCode;
        entryCode = editor.getIndex();

        // Nothing is sent when the editor holds no data.
        if (editor.getData() != null){
            gameState.sendSetSlots(isSideMode(menu.index),
                    mapIndex(menu.index,entryCode));
        }
    }


    private void handleCommand(byte mode){
        pageIndex = 0;
        selectedIndex = 0;

        // Paging, selection and the shared cache are reset before any mode runs, including modes
        // that match no branch.
        GameSession.cache.clear();
        if (mode == 0){
            if (player.equipSlots[4] != null) {
                gameState.applyIdValue((byte) 0,
                        ((Item3) player.equipSlots[4]).code);
            }
            // The array is sized to the list, so each equipped entry's id is sent exactly once, in
            // enumeration order, after the slot-4 item code.
            final short[] args = new short[player.equipList.size()];
            Enumeration enumeration;
            int i = 0;

            enumeration = player.equipList.elements();
            while (enumeration.hasMoreElements()){
                args[i] = ((Item2) enumeration.nextElement()).id;
                i++;
            }
            gameState.applyEffects(args, true);
        }
        else if (mode == 1){
            refreshList((byte) 1);
        }
        else if (mode == 2){
            gameState.canPerform(Actions.ACTION_CLOSE, true);
        }
        else if (mode == 3){
            refreshList((byte) 4);
        }
    }

    private void handleSubCommand(final byte param_1)
    {
        switch (param_1) {
            case 1: {
                // drawFlag records which of the two commands is pending; state 3 later sends it
                // with the chosen slot.
                drawFlag = 9;
                gameState.selectEntry(currentId);
                break;
            }
            case 2: {
                drawFlag = 10;
                gameState.selectEntry(currentId);
                return;
            }
            case 3: {
                state = 6;
                statusText2 = "Xa\u0301c nh\u00e2\u0323n huy\u0309 kh\u00f4ng?";
                break;
            }
            case 4: {
                gameState.sendIntRequest(currentId);
                gameState.messageBox.addLine("\u0110a\u0303 g\u01b0\u0309i nhi\u00ea\u0323m vu\u0323 cu\u0300ng la\u0300m ");

                break;
            }
            case 5: {
                optionMenu.dispose();
                optionMenu = null;
                gameState.sendNpcTalk(currentId);
                break;
            }
            default: {
                break;
            }
        }
    }

    public final void setCurrentId(final int value)
    {
        currentId = value;
    }

    public final void setMenuModeDefault(final byte type) {
        drawFlag = 9;
    }

    private void beginSelection(ItemData data){
        optionMenu = new ChoiceMenu(userName);
        if (!data.locked) {
            byte matchIndex = -1;
            for (byte j = 0; j < menuCodes.length; j++) {
                // The loop keeps the last match, so with {1, 2, 5, 4, 3} entry 3 is preselected. A
                // locked item opens with no preselection.
                if (menuCodes[j] == 4) {
                    matchIndex = j;
                }
            }
            if (matchIndex != -1) {
                ChoiceMenu menuRef = optionMenu;
                byte[] codes = {matchIndex};
                ChoiceMenu alias = menuRef;
                menuRef.initialSelection = codes;
            }
        }
        state = 1;
    }

    private void processInput() {
        Slot2 slot;
        Candidate candidate;
        Hashtable byId;

        // When tickDialog reports that a dialog took the key, nothing below runs for it.
        if (tickDialog()) {
            return;
        }

        // The slot and its first candidate are read in every state, including states that never
        // use them.
        slot = (Slot2)
                menu.getSlot(menu.index);
        candidate = (Candidate)
                slot.candidates.getAt((byte) 0);
        byId = gameState.handlerTable.entries;

        switch (state) {
            case 0:
                menu.handleKey(pendingKey);
                switch (pendingKey) {
                    case -2:
                        // The key has already gone to the menu. A null mission list marks the slot
                        // done, which then blocks opening it with -5 or -6.
                        if (gameState.buildMissionList(
                                menu.index) == null) {
                            slot.done = true;
                            return;
                        }
                        break;

                    case -6:
                    case -5:
                        if (!slot.done) {
                            loadPanelData(menu.index,
                                    (byte) candidate.getIndex());
                            // loadPanelData fills answerTable. Column 3 must parse as a decimal
                            // int or parseInt throws NumberFormatException; that id, as a decimal
                            // String, is also the handlerTable key.
                            if (this.answerTable != null) {
                                currentId = Integer
                                        .parseInt(
                                                this.answerTable[
                                                        (byte) candidate.getIndex()][3]);

                                beginSelection((ItemData) byId.get(
                                        String.valueOf(currentId)));
                                return;
                            }
                        }
                        break;

                    case -7:
                        setScreen(pendingAction3, false);
                        return;

                    default:
                        return;
                }
                break;

            case 1:
                this.optionMenu.handleKey(pendingKey);
                byte choice1;
                if ((choice1 = this.optionMenu.getSelection()) ==
                        -2) {
                    this.optionMenu.dispose();
                    this.optionMenu = null;
                    state = 0;
                    return;
                }

                // The choice is bounded by userName.length but indexes menuCodes, so userName may
                // hold at most five entries.
                if (choice1 >= 0
                        && choice1 < userName
                        .length) {
                    // The menu position is mapped through menuCodes to a command code, so
                    // reordering that array reorders the menu without touching handleSubCommand.
                    handleSubCommand(menuCodes[choice1]);
                    return;
                }
                break;

            case 3:
                confirmMenu.handleKey(pendingKey);
                byte choice2;
                // Every branch of this switch returns, so control never falls through into case 4.
                switch (choice2 = confirmMenu.getSelection()) {
                    case -2:
                        state = 1;
                        return;
                    case -1:
                        return;
                    default:

                        // The position is mapped through slotCodes. drawFlag, set to 9 or 10 by
                        // handleSubCommand, is sent first so that one confirm menu serves both
                        // commands.
                        confirmIndex = gameState.slotCodes[choice2];
                        gameState.sendActionA(drawFlag,
                                currentId,
                                confirmIndex,
                                (short) -1,
                                (byte) -1);
                        return;
                }

            case 4:
                switch (pendingKey) {
                    case -7:
                        busy = false;
                        beginSelection((ItemData)
                                byId.get(String
                                        .valueOf(
                                                currentId)));
                        // Cancel in the detail view reopens the option menu for the same entry and
                        // resets the tab position.
                        actionCount2 = 0;
                        defaultTab = 0;
                        break;

                    case -6:
                    case -5:
                        state = 5;
                        optionMenu = new ChoiceMenu(extraValueA);

                        // currentId must have an entry in handlerTable; otherwise the lookup
                        // yields null and reading locked throws NullPointerException.
                        ItemData itemData = (ItemData)
                                byId.get(String
                                        .valueOf(
                                                currentId));
                        if (!itemData.locked) {
                            byte matchIndex = -1;
                            for (byte j = 0;
                                 j < directionOrder.length;
                                 j++) {
                                if (directionOrder[j] == 4) {
                                    matchIndex = j;
                                }
                            }

                            if (matchIndex != -1) {
                                optionMenu.initialSelection
                                        = new byte[]
                                        {matchIndex};
                            }
                        }
                        break;

                    case -2:
                        if (subState == 0) {
                            // The text scrolls five lines at a time. subState becomes 1 only when
                            // fewer than five lines remain and counts2 shows something to select.
                            if (gameState.dialog.offset + 5 <
                                    gameState.dialog.getCount()) {
                                gameState.dialog.offset += 5;
                            } else {
                                boolean canRight = false;

                                if (gameState.counts2[1] > 0) {
                                    canRight = true;
                                } else if (gameState.counts2[0] >
                                        cursorIndex) {
                                    canRight = true;
                                }

                                if (canRight) {
                                    defaultTab = 0;
                                    subState = 1;
                                }
                            }
                            break;
                        }

                        if (subState == 1) {
                            // In subState 1, down first walks defaultTab across the counts2[0] tab
                            // entries, then pageIndex2 across the counts2[1] pages. It stops at
                            // the last one rather than wrapping.
                            if (gameState.counts2[0] >=
                                    cursorIndex) {
                                if (gameState.counts2[1] > 0) {
                                    if (defaultTab <
                                            gameState.counts2[0]) {
                                        defaultTab++;
                                    } else if (pageIndex2 <
                                            gameState.counts2[1] - 1) {
                                        pageIndex2++;
                                    }
                                } else if (gameState
                                        .counts2[0] >
                                        cursorIndex) {
                                    if (defaultTab <
                                            gameState.counts2[0] - 1) {
                                        defaultTab++;
                                    }
                                }
                            } else {
                                if (pageIndex2 <
                                        gameState.counts2[1] - 1) {
                                    pageIndex2++;
                                }
                            }
                        }
                        break;

                    case -1:
                        if (subState == 0) {
                            if (gameState.dialog.offset > 0) {
                                gameState.dialog.offset -= 5;
                            }
                            break;
                        }

                        if (subState == 1) {
                            // Up reverses that order: page first, then tab. From the first of both
                            // it drops back to text scrolling in subState 0.
                            if (gameState.counts2[0] >=
                                    cursorIndex) {
                                if (pageIndex2 > 0) {
                                    pageIndex2--;
                                } else if (defaultTab > 0) {
                                    defaultTab--;
                                } else {
                                    defaultTab = 0;
                                    subState = 0;
                                }
                            } else {
                                if (pageIndex2 > 0) {
                                    pageIndex2--;
                                } else {
                                    defaultTab = 0;
                                    subState = 0;
                                }
                            }
                        }
                        break;

                    case 48:
                        if (subState == 1) {
                            if (gameState.counts2[1] <
                                    0) {
                                return;
                            }

                            // While a tab entry is in view (pageIndex2 + defaultTab below
                            // counts2[0]), key 48 does nothing; only a paged row can be acted on.
                            if (gameState.counts2[0] >=
                                    cursorIndex
                                    && pageIndex2 + defaultTab <
                                    gameState.counts2[0]) {
                                return;
                            }

                            // Rows of levelCaps and factionRanks after the first counts2[0]
                            // entries belong to the paged list, so row is the page offset shifted
                            // past them; for example, counts2[0] = 3 and pageIndex2 = 1 give row
                            // 4.
                            int row = pageIndex2 + gameState.counts2[0];
                            int[][] levelCaps = gameState.levelCaps;
                            // Column 0 picks the action. Zero or more is an action code sent
                            // through sendSkillAt. -1 is an item used through sendUseItem, with
                            // its slot in column 1. Any other negative value changes nothing, not
                            // even hasTarget.
                            if (levelCaps[row][0] >= 0) {
                                hasTarget = 1;
                            } else if (levelCaps[row][0] == -1) {
                                hasTarget = 0;
                            }

                            if (levelCaps[row][0] >= 0) {
                                gameState.sendSkillAt(
                                        (byte) 6,
                                        pageIndex2,
                                        Integer.parseInt(
                                                answerTable[
                                                        candidate.getIndex()
                                                        ][3]));
                                tabIndex = 0;
                                actionCount2 = 0;
                                gameState.action =
                                        (byte) levelCaps[row][0];
                                gameState.itemName =
                                        gameState.factionRanks[row];
                                gameState.defaultValue =
                                        levelCaps[row][2];
                                gameState.buffCount =
                                        levelCaps[row][4];
                                gameState.defaultCount =
                                        (short) levelCaps[row][7];
                                gameState.defaultFlag =
                                        levelCaps[row][6] == 1;
                                break;
                            }

                            if (levelCaps[row][0] == -1) {
                                gameState.sendUseItem(
                                        (byte) levelCaps[row][3],
                                        levelCaps[row][1]);
                                gameState.currentSlot =
                                        levelCaps[row][1];
                                gameState.itemName =
                                        gameState.factionRanks[row];
                                gameState.defaultValue =
                                        levelCaps[row][2];
                                gameState.buffCount = 0;
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;

            case 5:
                this.optionMenu.handleKey(pendingKey);
                byte choice3;
                if ((choice3 = this.optionMenu.getSelection()) ==
                        -2) {
                    this.optionMenu.dispose();
                    this.optionMenu = null;
                    state = 4;
                    return;
                }

                if (choice3 >= 0
                        && choice3 < directionOrder.length) {
                    handleSubCommand(directionOrder[choice3]);
                    return;
                }
                break;

            case 6:
                switch (pendingKey) {
                    case -6:
                    case -5:
                        gameState.sendQuestAbandon(currentId);
                        return;

                    case -7:
                        statusText2 = "";
                        // busy tells where the abandon confirmation was opened. When set, cancel
                        // returns to the direction menu (state 5); when clear, it returns to the
                        // option menu (state 1).
                        if (busy) {
                            state = 5;
                            return;
                        }
                        state = 1;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    public final void showMessage(String text) {
        openDialog(2, false, text, 0);
    }

    private void handleStateInput() {
        switch (state) {
            case 0:
                gameState.menu.handleKey(pendingKey);
                PetScreen.firstLoad = false;
                break;
            case 1:
                handleCancelKey();
                break;
            case 2:
                tickDialog();
                // The dialog is ticked first. Key -6 or -7 then dismisses the scene and returns to
                // state 0.
                if (pendingKey == -6 || pendingKey == -7) {
                    state = 0;
                    gameState.gameScene.dismiss();
                    return;
                }
                break;
            case 3:
                handleKeyEvent(pendingKey);
                break;
            default:
                break;
        }
    }

    private void handleBackKey3() {
        if (pendingKey == -7) {
            setScreen(
                    (short) 10,
                    false);
        }
    }

    private void handleListInput() {
        Vector items = gameState.bagItems;

        if (pendingKey == -1) {
            // Up and down wrap: with four items, up from 0 goes to 3 and down from 3 goes to 0.
            if (selectedIndex == 0) {
                selectedIndex =
                        (byte) (items.size() -
                                1);
            } else {
                selectedIndex--;
            }
        } else if (pendingKey == -2) {
            if (selectedIndex ==
                    items.size() - 1) {
                selectedIndex = 0;
            } else {
                selectedIndex++;
            }
        } else if (pendingKey == -7) {
            setScreen(
                    (short) 10,
                    false);
            // The screen is switched before the bag list is cleared. Confirm on an empty list
            // leaves the same way.
            items.removeAllElements();
        } else if (pendingKey == -6 ||
                pendingKey == -5) {
            if (items.size() <= 0) {
                setScreen(
                        (short) 10,
                        false);
                items.removeAllElements();
            } else {
                handleEvent(
                        (Handler)
                                items.elementAt(
                                        selectedIndex));
            }
        } else if (pendingKey >= 48 && pendingKey <= 57) {
            // '0' picks the last visible row, '1'..'9' pick rows from the first visible one
            final byte index;
            if (pendingKey == 48) {
                index =
                        (byte) (cursorRow - 1);
            } else {
                // For example, focusIndex 2 and key '3' (51) give 51 - 49 + 2 = 4.
                index = (byte)
                        (pendingKey - 49 + focusIndex);
            }

            // Only the upper bound is checked before the lookup.
            if (index < items.size()) {
                handleEvent((Handler)
                        items.elementAt(index));
            }
        }
    }
}
