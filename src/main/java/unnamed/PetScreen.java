/*
 * Drives the pet screens and the pet depot. handleKey and paintPet share one state machine in
 * `state` (0 to 9), with `trainMode` and `listTab` as sub-modes. Each state has a matching branch
 * in both methods, so a new state needs both. Sends go through session.outPacket after
 * setWaitMode, and the read* methods parse replies field by field in a fixed order. Their results
 * go into parallel per-slot arrays indexed by cursorPos and into three skill lists: the editable A
 * slots with a backup copy, the B list and the train grid. initSlots must allocate the slot arrays
 * before readPetSlots fills them, and releaseResources nulls them again. The depot keeps its own
 * depotPets and packPets lists, shown through ResourceFile children 0 to 4.
 */
package unnamed;

import app.game.data.Actions;
import app.game.data.GameLabels;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Passes itself as an extra argument to every Animation.draw call made by paintSprite and
 * paintPetList.
 */
public final class PetScreen implements KeyHandler {
    /**
     * Indexed by CandidatePet.flag in fillPackPanel, so a pack entry's flag must be 0 or 1 or the
     * lookup throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] stateLabels;
    /**
     * Parallel per-slot arrays start here. Each is sized maxSlots by initSlots, indexed by slot
     * number, and filled by readPetSlots. Slots without a pet get -1 in the numeric arrays.
     */
    public byte[] petIds;
    public int[] petLevels;
    /**
     * Also picks the 8-pixel-wide column of the happiness image in paintPetList: value 2 starts at
     * x 16.
     */
    public byte[] petStates;
    private String[] petNames;
    private int[] petPowers;
    private byte[] petAptitudes;
    private byte[] petRanks;
    private byte[] petStages;
    public int[] petExps;
    public int[] petMaxExps;
    public String[] petTitles;
    public String[] petDisplayNames;
    public int[] petLives;
    /**
     * A slot holds -1 when it lies at or past the count given to readPetSlots, 0 when it is open
     * but empty, and a positive pet id otherwise. Several checks depend on these three ranges:
     * paintPetList tests >= 0, and refreshInfo tests > 0.
     */
    public int[] petIdsInSlots;

    /**
     * 当前选中的宠物槽位
     */
    private byte cursorPos;
    /**
     * One sprite per occupied slot, loaded through DataCache in readPetSlots. releaseResources
     * must release each one by its key.
     */
    public Animation[] petSprites;
    /**
     * Sprite loaded by readPetBase for the pet whose attributes are being shown. paint and
     * paintDepot draw it beside the dialog.
     */
    private Animation selectedSprite;
    private short[] petSpriteIds;
    /**
     * Number of opened slots. A cursor at or past this index shows the expand prompt, and
     * confirming there sends sendPetOption(0).
     */
    public byte slotCount;
    /**
     * Shared mode of handleKey and paintPet. The case labels in both switches carry the meaning of
     * each value.
     */
    public byte state = 0;
    private String[] petStatusLabels;
    /**
     * Tip shown under the skill cursor. updateHint rebuilds it, and drawSkillCell shows it only
     * while hintTimer is below 30.
     */
    private String hintText;
    /**
     * Counts paints since the last updateHint. Each drawSkillCell call that shows the tip adds
     * one, so the tip disappears after 30 such calls.
     */
    private byte hintTimer = 0;
    private GameScreen context;
    private GameSession session;

    /**
     * 当前操作选中的技能槽位
     */
    private byte selectedSkillSlot;
    /**
     * While true, state 0 treats keys as answers to messageText: -5 or -6 sends option 1, -7
     * dismisses. paintPet draws the message over whatever state is active.
     */
    private boolean showMessage = false;
    public int[] petKinds;
    /**
     * Always set together with context.optionMenu, and both are nulled together. The canvas paints
     * one reference and handleKey reads the other, so they must not diverge.
     */
    private ChoiceMenu activeMenu;
    /**
     * Frame counter advanced once per sprite draw. It is halved to get the animation frame, so
     * each frame stays for two paints.
     */
    private int spriteCount = 0;
    /**
     * Fields ending in B hold the second skill list, read as kind 1 with Actions.countB entries. A
     * flag of 1 marks an entry that handleKey refuses to place into a slot.
     */
    private byte[] skillBuffFlags;
    private short[] skillCostsB;
    private int[] skillIdsB;
    private byte[] skillLevelsB;
    private String[] skillNamesB;
    private SkillItem[][] skillItems;
    private String[] infoLines;
    private String[] tabNames = {"Xu\u00e2\u0301t chi\u00ea\u0301n", "Cho \u0103n", "Thu\u00f4\u0323c ti\u0301nh",
            "Ki\u0303 n\u0103ng", "Chuy\u00ea\u0309n sinh", "\u0110\u0103\u0323t t\u00ean", "Pho\u0301ng sinh"};
    /**
     * Fields ending in A are the working copy of the Actions.totalSlots skill slots. Key edits
     * change them, sendSkillIds submits their ids, and countChangedSkills compares them to the
     * Backup arrays below.
     */
    private short[] skillCostsA;
    private int[] skillIdsA;
    private byte[] skillLevelsA;
    private String[] skillNamesA;
    /**
     * Last values accepted by the server. readSkillArrays sets them and readSkillMove refreshes
     * them on success. On failure readSkillMove copies them back over the A arrays.
     */
    private short[] skillCostsBackup;
    private int[] skillIdsBackup;
    private byte[] skillLevelsBackup;
    private String[] skillNamesBackup;
    /**
     * The train grid is the kind 2 list, laid out five cells per row. The state 5 swap mode
     * reorders trainIds and trainCosts in place.
     */
    private byte[] trainFlags;
    private short[] trainCosts;
    /**
     * Snapshots of trainIds and trainCosts taken on entering swap mode. Cancelling copies them
     * back, and readSkillSync discards or restores them.
     */
    private short[] trainCostsBackup;
    private int[] trainIds;
    private int[] trainIdsBackup;
    private byte[] trainLevels;
    private String[] trainNames;

    /**
     * 训练的技能数目
     */
    private byte trainCount;

    /**
     * 列表模式中，默认选中列
     */
    private byte tabDefault = 1;

    /**
     * 交换模式中要交换的槽位
     */
    private byte swapIndex = -1;
    /**
     * Upper bound for every per-slot array and the wrap point of cursorPos in state 0.
     */
    private byte maxSlots = 6;
    /**
     * Pet id of the last item-use or skill submission. readPetUpdate uses it to find the world
     * object whose mood and exp it updates.
     */
    private int pendingPetId;
    private String helpText = "\u00c2\u0301n phi\u0301m gi\u01b0\u0303a thi\u00ea\u0301t l\u00e2\u0323p c\u00e2\u0301p \u01b0u ti\u00ean thi tri\u00ea\u0309n cu\u0309a ca\u0301c ki\u0303 n\u0103ng, chi\u0309 khi ki\u0303 n\u0103ng phi\u0301a tr\u01b0\u01a1\u0301c kh\u00f4ng th\u00ea\u0309 thi tri\u00ea\u0309n m\u01a1\u0301i thi tri\u00ea\u0309n ki\u0303 n\u0103ng ti\u00ea\u0301p theo, n\u00ea\u0301u kh\u00f4ng se\u0303 chi\u0309 thi tri\u00ea\u0309n ki\u0303 n\u0103ng phi\u0301a tr\u01b0\u01a1\u0301c, nhi\u00ea\u0300u nh\u00e2\u0301t thi\u00ea\u0301t l\u00e2\u0323p 6 ki\u0303 n\u0103ng, \u0111\u00ea\u0309 tr\u00f4\u0301ng toa\u0300n b\u00f4\u0323 se\u0303 du\u0300ng t\u00e2\u0301n c\u00f4ng ph\u00f4\u0309 th\u00f4ng.";
    /**
     * Index in the list chosen by listTab. It is capped at Actions.countA or Actions.countB, not
     * at the number of entries the server actually sent.
     */
    private byte listCursor = 0;
    /**
     * 0 selects the train list (5 per row), 1 the B list (6 per row), 2 the row of A slots. It
     * starts at 2, so the editor opens on the slot row.
     */
    private byte listTab = 2;
    /**
     * Temporary tables that only live inside readPetBase. They are nulled before it returns.
     */
    private String[][] statNames;
    private int[][] statColors;
    /**
     * Cell index in the train grid for trainMode 1 and 4.
     */
    private byte trainCursor = 0;
    /**
     * State 5 sub-mode: 0 scrolls the item list, 1 moves in the grid, 2 shows a result message, 3
     * asks to confirm the reorder, 4 swaps cells.
     */
    private byte trainMode = 0;

    /**
     * 显示消息模式下要显示的文本
     */
    private String messageText;
    /**
     * Command byte of the last sendPetAction. readSkillStep branches on it, because the reply
     * itself does not say which request it answers.
     */
    private byte lastKind;
    /**
     * Chooses what paintPet draws while a dialog is open: 0 draws the full-screen lines plus the
     * pet sprite, any other value uses context.drawDetail.
     */
    private byte viewMode = 0;
    /**
     * Static, so it persists across instances. The depot's 0 key clears it before requesting a
     * pet, letting readPetBase keep that pet's skill items. readPetBase sets it back to true.
     */
    public static boolean firstLoad;
    private int[][] statValues;
    /**
     * Recomputed on every state 3 paint from Actions.totalSlots, so that the slot row is centred.
     */
    private int panelX;
    /**
     * Static direction of the last depot move: true means a pack pet was put into the depot.
     * readTrainResult reads it to interpret the reply.
     */
    private static boolean pendingFlag;
    /**
     * Total rows drawn in the depot list. Rows at or past depotPets.length are shown as expandable
     * rather than empty.
     */
    private int depotSlots;
    private CandidatePet[] depotPets;
    private CandidatePet[] packPets;
    /**
     * Sent unchanged by sendKeepStats when -6 is pressed in state 8.
     */
    public int selectedIndex = 0;
    public String petName = "";
    public String petNameText = "";
    /**
     * Its nine entries set the wrap range of detailCursor in state 8, and they fill the first
     * column drawn there.
     */
    private String[] statLabels = {"", "Ch\u00e2\u0301t l\u01b0\u01a1\u0323ng",
            "Ti\u0309 l\u00ea\u0323 tr\u01b0\u01a1\u0309ng tha\u0300nh",
            "T\u01b0 ch\u00e2\u0301t l\u01b0\u0323c \u0111a\u0323o", "T\u01b0 ch\u00e2\u0301t th\u00e2n pha\u0301p",
            "T\u01b0 ch\u00e2\u0301t c\u00e2n c\u00f4\u0301t", "T\u01b0 ch\u00e2\u0301t ng\u00f4\u0323 ti\u0301nh",
            "T\u01b0 ch\u00e2\u0301t y\u0301 chi\u0301", "Ng\u00f4\u0323 ti\u0301nh"};
    /**
     * Second and third columns of the state 8 table, drawn row for row against statLabels.
     */
    public String[] depotNames = new String[9];
    public String[] depotDetails = new String[9];
    /**
     * Highlighted row in the state 8 table. It wraps between 0 and statLabels.length - 1.
     */
    public int detailCursor = 0;

    static {
        String[] moodNames = {"Ph\u00e2\u0303n n\u00f4\u0323", "B\u00e2\u0301t ma\u0303n", "Bi\u0300nh th\u01b0\u01a1\u0300ng",
                "Vui ve\u0309", "H\u01b0ng ph\u00e2\u0301n"};
        // Index 0 labels flag 0 and index 1 labels flag 1 in fillPackPanel. Only flag 0 pack pets
        // may be put into the depot.
        stateLabels = new String[]{"Nghi\u0309 ng\u01a1i", "Xu\u00e2\u0301t chi\u00ea\u0301n"};
        // Starts true, so readPetBase leaves skillItems untouched until the depot explicitly
        // clears the flag.
        firstLoad = true;
    }

    /**
     * Only stores the two collaborators and allocates nothing. initSlots must run before
     * readPetSlots, refreshInfo or state 0 key handling can touch the slot arrays.
     */
    public PetScreen(GameScreen context, GameSession session) {
        this.context = context;
        this.session = session;
    }

    // The session's names: the rebirth reply (591) carries the reborn pet's info; the slot list reply sizes the arrays first.
    public final void readRebirth(PacketBuffer reader) { this.readPetInfo(reader); }
    public final void initArrays() { this.initSlots(); }
    /** The canvas's names: mode 127 paints the pet, mode 144 the depot (open, keys, paint); leaving drops the slots. */
    public final void paintList(Graphics g) { this.paintPet(g); }
    public final void paintDetail(Graphics g) { this.paintDepot(g); }
    public final void open() { this.openDepotPanel(); }
    public final void onSceneTap(int key) { this.handleDepotKey(key); }
    public final void draw(Graphics g) { this.paint(g); }
    public final void clear() { this.releaseResources(); }
    /** NPC row 68 opens the pet depot: its lists are asked for (447), and the reply opens mode 144. */
    public final void reload() { this.canUseFacility(); }
    /** The pet dialog (state 2, openPetDialog) is closed: its skill panel goes. */
    public final void dismiss() { this.state = 0; this.context.detailPanel2 = null; }

    /**
     * Returns the skill-item row for the selected slot. The row is null when the slot's reply
     * carried no items.
     */
    public final SkillItem[] currentSkillItems() {
        return skillItems[cursorPos];
    }

    /**
     * 初始化槽位数组
     */
    public final void initSlots() {
        // Reallocates every per-slot array at maxSlots, discarding all earlier contents.
        // skillItems rows stay null until readPetSlots reads items for that slot.
        petIdsInSlots = new int[maxSlots];
        petDisplayNames = new String[maxSlots];
        petTitles = new String[maxSlots];
        petExps = new int[maxSlots];
        petMaxExps = new int[maxSlots];
        petKinds = new int[maxSlots];
        petLevels = new int[maxSlots];
        petIds = new byte[maxSlots];
        petLives = new int[maxSlots];
        petStatusLabels = new String[maxSlots];
        petSpriteIds = new short[maxSlots];
        petSprites = new Animation[maxSlots];
        petStates = new byte[maxSlots];
        skillItems = new SkillItem[maxSlots][];
        petNames = new String[maxSlots];
        petPowers = new int[maxSlots];
        petAptitudes = new byte[maxSlots];
        petRanks = new byte[maxSlots];
        petStages = new byte[maxSlots];
    }

    /**
     * While a dialog is open on overlay state 0, keys only advance it through tickDialog. If that
     * closes the dialog while state is 1, a fresh option menu is installed, because the menu was
     * dropped when the dialog opened.
     */
    public final void handleKey(int keycode) {
        if (context.dialogOpen && context.gameState.overlayState == 0) {
            context.tickDialog();
            if (!context.dialogOpen && state == 1) {
                context.optionMenu = activeMenu = new ChoiceMenu(tabNames);
            }
            return;
        }
        // Each case consumes the key for one screen. Cases that return skip the common reset or
        // updateHint code placed after their inner switch.
        switch (state) {
            case 0:// 宠物列表
                switch (keycode) {
                    // First press only dismisses a pending message. Otherwise the cursor resets,
                    // screen 11 is set and all slot data is released, so reopening needs a new
                    // slot list.
                    case -7:
                        if (showMessage) {
                            messageText = null;
                            showMessage = false;
                            break;
                        }
                        cursorPos = 0;
                        context.setScreen((short) 11, true);
                        releaseResources();
                        break;
                    // Three outcomes. With a message shown, the key confirms it via option 1. On
                    // an occupied opened slot, it opens the option menu. At or past slotCount, it
                    // sends option 0. An opened empty slot (id 0) does nothing.
                    case -6:
                    case -5:
                        if (showMessage) {
                            messageText = null;
                            showMessage = false;
                            sendPetOption((byte) 1);
                            break;
                        }
                        if (cursorPos < slotCount) {
                            if (petIdsInSlots != null && petIdsInSlots[cursorPos] != 0) {
                                // tabNames is an instance array, so this writes entry 0 for all
                                // later menus. It is rewritten each time to match whether this
                                // slot's pet is the player's equippedId.
                                if (petIdsInSlots[cursorPos] == session.player.equippedId) {
                                    tabNames[0] = "Nghi\u0309 ng\u01a1i";
                                } else {
                                    tabNames[0] = "Xu\u00e2\u0301t chi\u00ea\u0301n";
                                }
                                context.optionMenu = activeMenu = new ChoiceMenu(tabNames);
                                state = 1;
                            }
                            break;
                        }
                        sendPetOption((byte) 0);
                        break;
                    // Wraps forward: with maxSlots 6, cursor 5 becomes 6 and is reset to 0.
                    // refreshInfo then rebuilds the info lines for the new slot.
                    case -4:
                    case -2:
                        cursorPos++;
                        if (cursorPos >= maxSlots) {
                            cursorPos = 0;
                        }
                        refreshInfo();
                        break;
                    case -3:
                    case -1:
                        // cursorPos is a byte, so 0 - 1 gives -1, which wraps to maxSlots - 1 = 5.
                        cursorPos--;
                        if (cursorPos < 0) {
                            cursorPos = (byte) (maxSlots - 1);
                        }
                        refreshInfo();
                        break;
                    default:
                        break;
                }
                break;
            case 1:// 子菜单
                activeMenu.handleKey(keycode);
                // A result of -2 breaks out and reaches the reset below, closing the menu.
                // Unlisted results return with the menu still open. Cases that return also leave
                // state at 1.
                switch (activeMenu.getResult()) {
                    case -2:
                        break;
                    case 0:
                        // Sends the slot's pet id, then falls through to the common reset that
                        // closes the menu.
                        session.sendSelectTarget(petIdsInSlots[cursorPos]);
                        break;
                    case 1:
                        {
                            boolean found = false;
                            // Looks for at least one item whose typeCode passes isPetTypeItem (33,
                            // 52 or 55) among session.inventory2.equipped.
                            Equipment[] items = session.inventory2.equipped;
                            int length = items.length;
                            for (byte i = 0; i < length; i++) {
                                if (null != items[i] && isPetTypeItem((byte) items[i].typeCode)) {
                                    found = true;
                                    break;
                                }
                            }
                            if (found) {
                                ResourceFile pack = new ResourceFile();
                                context.menu = pack;
                                // The SinglePack layout supplies the Editor at child 0. It lists
                                // all items and locks every non-pet item below, so only pet items
                                // can be chosen.
                                pack.load("data/ui/SinglePack.bin");
                                Editor editor = context.getItemAt(0);
                                editor.screen = context;
                                editor.setItems(items);
                                ((Editor) editor).y = 160;
                                for (byte i = 0; i < items.length; i++) {
                                    if (null != items[i] && !isPetTypeItem((byte) items[i].typeCode)) {
                                        editor.setLocked(i, true);
                                    }
                                }
                                session.loadIcons(session.inventory2.getIconIds((byte) 4), true);
                            }
                            // This path returns before the common reset, so it clears the menu
                            // itself before state 6 takes over key handling.
                            if (found) {
                                state = 6;
                                activeMenu = null;
                                context.optionMenu = null;
                                return;
                            }
                            // No pet item was found: a message is queued and the code below closes
                            // the menu.
                            session.messageBox.addText("Kh\u00f4ng co\u0301 \u0111a\u0323o cu\u0323 thu\u0301 nu\u00f4i");
                            break;
                        }
                    case 2:// 出征/召回
                        // Returns with state still 1. The option menu stays and firstLoad is set,
                        // so a following attribute reply will not replace skillItems.
                        sendPetSelect(petIdsInSlots[cursorPos]);
                        firstLoad = true;
                        return;
                    case 3:
                        // Only requests the detail. state stays 1 until a reply handler such as
                        // readPetList or openPetDialog changes the screen.
                        session.showPetDetail(petIdsInSlots[cursorPos]);
                        return;
                    case 4:
                        // Switches to the rebirth confirmation. That branch sends
                        // session.sendRebirth on -5 or -6.
                        state = 9;
                        return;
                    case 5:// 改名
                        // session.selectedId carries the pet to dialog 21, which this code opens
                        // with it set.
                        session.selectedId = petIdsInSlots[cursorPos];
                        context.openDialog(21, false, null, 0);
                        break;
                    case 6:// 放生
                        // The prompt with id 397 follows with selectedId already holding this pet.
                        session.selectedId = petIdsInSlots[cursorPos];
                        session.messageBox.showPrompt("Xa\u0301c nh\u00e2\u0323n mu\u00f4\u0301n pho\u0301ng sinh v\u00e2\u0323t nu\u00f4i na\u0300y?",
                                397);
                        break;
                    default:
                        return;
                }
                state = 0;
                activeMenu = null;
                context.optionMenu = null;
                break;
            case 2:// 详情
                // Keys go to the skill panel first. -7 then closes it and reopens the option menu
                // at state 1, so backing out of the detail lands on the menu.
                if (context.detailPanel2 != null) {
                    context.detailPanel2.handleKey(keycode);
                    if (keycode == -7) {
                        context.detailPanel2.close();
                        context.detailPanel2 = null;
                        state = 1;
                        context.optionMenu = activeMenu = new ChoiceMenu(tabNames);
                        break;
                    }
                    short sel;
                    // Key 48 is the MIDP KEY_NUM0 code. The selected row must index
                    // session.hitCounts and not hold -1 before its skill detail is requested. The
                    // icon comes from session.spriteIds at the same row.
                    if (keycode == 48
                            && (sel = ((Candidate) context.detailPanel2.getChild((byte) 0)).getSelected()) >= 0
                            && sel < session.hitCounts.length && session.hitCounts[sel] != -1) {
                        selectSkill((short) session.hitCounts[sel]);
                        viewMode = 0;
                        session.skillIconId = session.spriteIds[sel];
                    }
                }
                break;
            case 3:// 宠物技能设置
                {
                    // Row length differs per list: the train list has 5 cells per row and the B
                    // list 6. vertical moves jump by vskip so the cursor stays in its column.
                    byte maxItemCount = listTab == 0 ? Actions.countA : Actions.countB;
                    int vskip = listTab == 0 ? 5 : 6;
                    switch (keycode) {
                        case -7:
                            // From the slot row, -7 leaves the editor, but it goes to the save
                            // prompt (state 7) when any slot differs from the backup. From a list
                            // tab it only returns to the slot row.
                            if (listTab == 2) {
                                if (countChangedSkills() > 0) {
                                    messageText = "Thay \u0111\u00f4\u0309i ki\u0303 n\u0103ng thu\u0301 nu\u00f4i ch\u01b0a n\u00f4\u0323p, co\u0301 \u0111\u00f4\u0300ng y\u0301 \u0111\u00ea\u0309 h\u00ea\u0323 th\u00f4\u0301ng t\u01b0\u0323 ba\u0309o l\u01b0u kh\u00f4ng?";
                                    state = 7;
                                    break;
                                }
                                state = 0;
                                break;
                            }
                            listTab = 2;
                            break;
                        case -6:
                            {
                                byte updates;
                                // Builds the state 4 text from the number of changed slots. state
                                // 4 then rechecks countChangedSkills to decide what each key does.
                                if ((updates = countChangedSkills()) > 0) {
                                    messageText = "Thay \u0111\u00f4\u0309i " + updates
                                            + "Thi\u00ea\u0301t l\u00e2\u0323p ki\u0303 n\u0103ng, n\u00f4\u0323p kh\u00f4ng?";
                                } else {
                                    messageText = "Thi\u00ea\u0301t l\u00e2\u0323p ki\u0303 n\u0103ng kh\u00f4ng thay \u0111\u00f4\u0309i, ti\u00ea\u0301p tu\u0323c thi\u00ea\u0301t l\u00e2\u0323p?";
                                }
                                state = 4;
                                break;
                            }
                        case -5:
                            // On the slot row, -5 opens the list used last (tabDefault). In a
                            // list, it copies the chosen entry's id, cost, level and name into the
                            // selected A slot.
                            if (listTab == 2) {
                                listTab = tabDefault;
                                break;
                            }
                            if (listTab == 0) {
                                // listCursor ranges up to Actions.countA - 1, but trainIds only
                                // holds what the server sent. Cursor positions past the end are
                                // ignored.
                                if (listCursor > trainIds.length - 1) {
                                    return;
                                }
                                // Entries flagged 1 are refused with a message and no change. The
                                // same test guards the B list below.
                                if (trainFlags[listCursor] == 1) {
                                    session.messageBox.addText("Ki\u0303 n\u0103ng bi\u0323 \u0111\u00f4\u0323ng lu\u00f4n co\u0301 ta\u0301c du\u0323ng, kh\u00f4ng c\u00e2\u0300n thi\u00ea\u0301t l\u00e2\u0323p");
                                    return;
                                }
                                skillIdsA[selectedSkillSlot] = trainIds[listCursor];
                                skillCostsA[selectedSkillSlot] = trainCosts[listCursor];
                                skillLevelsA[selectedSkillSlot] = trainLevels[listCursor];
                                skillNamesA[selectedSkillSlot] = trainNames[listCursor];
                            } else {
                                if (skillBuffFlags[listCursor] == 1) {
                                    session.messageBox.addText("Ki\u0303 n\u0103ng bi\u0323 \u0111\u00f4\u0323ng lu\u00f4n co\u0301 ta\u0301c du\u0323ng, kh\u00f4ng c\u00e2\u0300n thi\u00ea\u0301t l\u00e2\u0323p");
                                    return;
                                }
                                skillIdsA[selectedSkillSlot] = skillIdsB[listCursor];
                                skillCostsA[selectedSkillSlot] = skillCostsB[listCursor];
                                skillLevelsA[selectedSkillSlot] = skillLevelsB[listCursor];
                                skillNamesA[selectedSkillSlot] = skillNamesB[listCursor];
                            }
                            // Remembers the list just used, so the next -5 on the slot row reopens
                            // it.
                            tabDefault = listTab;
                            listTab = 2;
                            break;
                        case -4:
                            // On the slot row the cursor clamps instead of wrapping: with 6 slots,
                            // slot 5 stays 5. updateHint refreshes the tip before returning.
                            if (listTab == 2) {
                                if (selectedSkillSlot == Actions.totalSlots - 1) {
                                    selectedSkillSlot = (byte) (Actions.totalSlots - 1);
                                } else {
                                    selectedSkillSlot++;
                                }
                                updateHint();
                                return;
                            }
                            // Clamps at the last index of the list's declared size, e.g. 9 when
                            // the size is 10.
                            listCursor++;
                            if (listCursor >= maxItemCount) {
                                listCursor = (byte) (maxItemCount - 1);
                            }
                            break;
                        case -3:
                            if (listTab == 2) {
                                if (selectedSkillSlot == 0) {
                                    selectedSkillSlot = 0;
                                } else {
                                    selectedSkillSlot--;
                                }
                                updateHint();
                                return;
                            }
                            listCursor--;
                            if (listCursor < 0) {
                                listCursor = 0;
                            }
                            break;
                        case -2:
                            // Moves one row down. Passing the end resets the cursor to 0 and flips
                            // between tab 0 and 1 via |listTab - 1|. For example, tab 1, cursor 7,
                            // vskip 6 gives 13; if the size is 12, the result is tab 0, cursor 0.
                            if (listTab != 2) {
                                listCursor += vskip;
                                if (listCursor >= maxItemCount) {
                                    listCursor = 0;
                                    listTab = (byte) Math.abs(listTab - 1);
                                }
                                break;
                            }
                            return;
                        case -1:
                            // Moves one row up. Going below 0 also flips the tab and resets the
                            // cursor to 0 rather than to the last row.
                            if (listTab != 2) {
                                listCursor -= vskip;
                                if (listCursor < 0) {
                                    listCursor = 0;
                                    listTab = (byte) Math.abs(listTab - 1);
                                }
                                break;
                            }
                            return;
                        case 35:// 删除技能
                            // Only the id and cost are cleared; the slot's name and level keep
                            // their values. countChangedSkills counts this slot as changed unless
                            // its backup id was already 0.
                            skillIdsA[selectedSkillSlot] = 0;
                            skillCostsA[selectedSkillSlot] = 0;
                            break;
                        case 48:// 查看技能
                            {
                                // On the slot row, this requests the slot's skill detail and uses
                                // its cost value as the icon. For the lists it also fills the
                                // session's tip fields, and positions past the received train
                                // entries are ignored.
                                if (listTab == 2) {
                                    selectSkill((short) skillIdsA[selectedSkillSlot]);
                                    session.skillIconId = skillCostsA[selectedSkillSlot];
                                    viewMode = 0;
                                    break;
                                }
                                if (listTab == 0 && listCursor > trainIds.length - 1) {
                                    return;
                                }
                                int skillId = listTab == 0 ? trainIds[listCursor] : skillIdsB[listCursor];
                                selectSkill((short) skillId);
                                session.skillTipId = skillId;
                                session.skillTipName = listTab == 0 ? trainNames[listCursor] : skillNamesB[listCursor];
                                session.skillIconId = listTab == 0 ? (int) trainCosts[listCursor] : (int) skillCostsB[listCursor];
                                session.skillTipSource = 0;
                                GameScreen.skillTipPage = 0;
                                viewMode = 0;
                                break;
                            }
                        default:
                            break;
                    }
                    // Reached after every handled key in state 3 that did not return, so the tip
                    // follows the cursor and its timer restarts.
                    updateHint();
                }
                break;
            case 4:// 确认提交
                // The meaning of the keys depends on whether edits exist. With changes, confirm
                // submits and -7 returns to editing. Without changes, confirm keeps editing and -7
                // leaves to the list.
                if (countChangedSkills() > 0) {
                    switch (keycode) {
                        case -7:
                            state = 3;
                            break;
                        case -6:
                        case -5:
                            // Records the pet id before sending. readSkillMove later commits or
                            // rolls back the A arrays and returns to state 3.
                            sendSkillIds(pendingPetId = currentPetId());
                            break;
                        default:
                            break;
                    }
                    break;
                }
                switch (keycode) {
                    case -7:
                        state = 0;
                        break;
                    case -6:
                    case -5:
                        state = 3;
                        break;
                    default:
                        break;
                }
                break;
            case 5:// 技能镶嵌
                // Sub-modes share the state 5 screen. Only mode 0 gives keys to the item list, and
                // the grid modes handle arrows themselves.
                switch (trainMode) {
                    case 0:
                        {
                            // Child 0 of the loaded layout is the item list. Its cursor is the
                            // inventory slot index passed on to the server.
                            Editor slotList = context.getItemAt(0);
                            byte slotIndex = slotList.getCursor();
                            switch (keycode) {
                                case -7:
                                    context.menu.close();
                                    context.menu = null;
                                    state = 0;
                                    break;
                                case -6:
                                case -5:
                                    // A selected unlocked item of any type but 37 goes straight to
                                    // sendPetAction(1). A type 37 item needs at least one train
                                    // entry and hasFamilySkill, and then starts swap mode with
                                    // backups of the current order.
                                    if (null != slotList.getCurrentItem() && !slotList.isLocked(slotIndex)) {
                                        Equipment[] items = session.inventory2.equipped;
                                        GameItem item = items == null ? null : items[slotIndex];
                                        if (!(item != null && item.type == 37)) {
                                            sendPetAction((byte) 1, slotIndex);
                                            break;
                                        }
                                        // trainCount below 1 means there is nothing to reorder, so
                                        // only a message is queued.
                                        if (trainCount < 1) {
                                            session.messageBox.addText("\u00d4 ki\u0303 n\u0103ng nho\u0309 h\u01a1n 2, kh\u00f4ng c\u00e2\u0300n d\u01b0\u0323ng la\u0323i ki\u0303 n\u0103ng");
                                            break;
                                        }
                                        // Snapshots are taken before any swap, so both the -7
                                        // cancel and a failed readSkillSync can restore the
                                        // original order.
                                        if (hasFamilySkill() && null != trainCosts && trainCursor < trainCount) {
                                            trainMode = 4;
                                            trainCursor = 0;
                                            trainIdsBackup = new int[trainIds.length];
                                            trainCostsBackup = new short[trainIds.length];
                                            System.arraycopy(trainIds, 0, trainIdsBackup, 0, trainIds.length);
                                            System.arraycopy(trainCosts, 0, trainCostsBackup, 0, trainIds.length);
                                            break;
                                        }
                                    }
                                    break;
                                case 48:
                                    if (null != slotList.getCurrentItem() && !slotList.isLocked(slotIndex)) {
                                        // Requests the item's detail and sets viewMode 1, so
                                        // paintPet draws it with context.drawDetail instead of the
                                        // line list.
                                        session.sendSkillAt((byte) 0, (byte) 4, slotIndex);
                                        viewMode = 1;
                                    }
                                    break;
                                default:
                                    // Up on the first list row moves focus into the train grid.
                                    // All other keys scroll the list.
                                    if (keycode == -1 && slotList.cursorRow == 0) {
                                        trainMode = 1;
                                        slotList.focused = false;
                                        updateHint();
                                        break;
                                    }
                                    context.menu.handleKey(keycode);
                                    break;
                            }
                        }
                        break;
                    case 1:// 槽位
                        switch (keycode) {
                            case -7:
                                state = 0;
                                break;
                            case -4:
                            case -3:
                            case -2:
                            case -1:
                                {
                                    // advanceIndex reports -2 for moving down past the last row,
                                    // which returns focus to the list, and -1 for moving up past
                                    // the top, which pins the cursor at 0.
                                    byte index = advanceIndex(trainCursor, Actions.countA, keycode, (byte) 5);
                                    if (index == -2) {
                                        trainMode = 0;
                                        context.getItemAt(0).focused = true;
                                        break;
                                    }
                                    if (index == -1) {
                                        trainCursor = 0;
                                        break;
                                    }
                                    trainCursor = index;
                                    break;
                                }
                            case 48:// 查看
                                // Only a real skill (id not -1) is requested, but the icon id is
                                // set from trainCosts even for an empty cell.
                                if (trainIds[trainCursor] != -1) {
                                    selectSkill((short) trainIds[trainCursor]);
                                    viewMode = 0;
                                }
                                session.skillIconId = trainCosts[trainCursor];
                                break;
                            default:
                                break;
                        }
                        updateHint();
                        break;
                    case 2:
                        // The result message waits for a key: confirm sends action 2 for the
                        // current list item, -7 goes back to list mode, and other keys are
                        // ignored.
                        if (keycode != -5 && keycode != -6) {
                            if (keycode == -7) {
                                trainMode = 0;
                            }
                            break;
                        }
                        sendPetAction((byte) 2, context.getItemAt(0).getCursor());
                        break;
                    case 3:
                        // Last step of a reorder. Confirm sends the new order, and -7 restores the
                        // snapshots and returns to the grid.
                        if (keycode != -5 && keycode != -6) {
                            if (keycode == -7) {
                                trainMode = 1;
                                System.arraycopy(trainIdsBackup, 0, trainIds, 0, trainIds.length);
                                System.arraycopy(trainCostsBackup, 0, trainCosts, 0, trainIds.length);
                                swapIndex = -1;
                            }
                            break;
                        }
                        sendTrainRequest();
                        break;
                    case 4:// 交换
                        // The first -5 picks a partner cell next to the cursor. The second -5
                        // swaps ids and costs of the two cells.
                        if (keycode == -5) {
                            if (swapIndex == -1) {
                                // The partner is the right neighbour unless the cursor ends a row
                                // of 5 or is the last entry. For example, cursor 4 gives (4+1)%5
                                // == 0, so the partner is 3; cursor 2 gives partner 3.
                                if ((trainCursor + 1) % 5 != 0 && trainCursor != trainCount - 1) {
                                    swapIndex = (byte) (trainCursor + 1);
                                    break;
                                }
                                swapIndex = (byte) (trainCursor - 1);
                                break;
                            }
                            // Only ids and costs move; trainNames and trainLevels keep their
                            // positions. The hint for a swapped cell therefore still shows the old
                            // entry's name.
                            int swpId = trainIds[trainCursor];
                            trainIds[trainCursor] = trainIds[swapIndex];
                            trainIds[swapIndex] = swpId;
                            short swpCost = trainCosts[trainCursor];
                            trainCosts[trainCursor] = trainCosts[swapIndex];
                            trainCosts[swapIndex] = (short) swpCost;
                            swapIndex = -1;
                            break;
                        }
                        // -6 leaves swap mode for the confirmation in trainMode 3 and keeps the
                        // swapped order.
                        if (keycode == -6) {
                            trainMode = 3;
                            break;
                        }
                        if (keycode == -7) {
                            trainMode = 1;
                            System.arraycopy(trainIdsBackup, 0, trainIds, 0, trainIds.length);
                            System.arraycopy(trainCostsBackup, 0, trainCosts, 0, trainIds.length);
                            swapIndex = -1;
                            break;
                        }
                        // While a partner is chosen, arrows move the partner instead of the
                        // cursor. Moves past an edge (-1 or -2) are ignored.
                        if (swapIndex != -1) {
                            byte index = advanceIndex(swapIndex, trainCount, keycode, (byte) 5);
                            if (index != -2 && index != -1) {
                                swapIndex = index;
                            }
                            break;
                        }
                        {
                            byte index = advanceIndex(trainCursor, trainCount, keycode, (byte) 5);
                            if (index != -2 && index != -1) {
                                trainCursor = index;
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 6:// 选择宠物道具
                // The item list sees every key first, so the cursor it reports below already
                // reflects this key.
                context.menu.handleKey(keycode);
                if (keycode != -5 && keycode != -6) {
                    if (keycode == -7) {
                        context.menu = null;
                        state = 0;
                        refreshInfo();
                    }
                } else {
                    // Only a pet-type item triggers a request, with the pet id and the item's slot
                    // index. readPetUpdate queues the server's message and keeps state 6.
                    GameItem info = context.getItemAt(0).getCurrentItem();
                    if (info != null && isPetTypeItem((byte) info.typeCode)) {
                        pendingPetId = currentPetId();
                        byte index = context.getItemAt(0).getCursor();
                        session.setWaitMode(GameSession.stateReady);
                        PacketBuffer writer = session.outPacket;
                        writer.reset();
                        writer.writeInt(pendingPetId);
                        writer.writeByte(index);
                        session.connection.send(416, writer.getData());
                    }
                }
                break;
            case 7:// 退出保存
                // Answers the save prompt shown when leaving with unsaved edits. -7 discards them
                // by returning to the list, and confirm submits them.
                switch (keycode) {
                    case -7:
                        state = 0;
                        break;
                    case -6:
                    case -5:
                        sendSkillIds(pendingPetId = currentPetId());
                        break;
                    default:
                        break;
                }
                break;
            case 8:// 更改资质
                // -7 goes back to the item picker without sending anything. -6 sends sendKeepStats
                // with selectedIndex and closes the overlay first.
                switch (keycode) {
                    case -7:
                        state = 6;
                        break;
                    case -6:
                        context.gameState.sendKeepStats(selectedIndex);
                        context.gameState.closeOverlay();
                        state = 6;
                        break;
                    case -4:
                    case -2:
                        // Wraps over the 9 statLabels rows: 8 becomes 9, which is reset to 0.
                        detailCursor++;
                        if (detailCursor >= statLabels.length) {
                            detailCursor = 0;
                        }
                        break;
                    case -3:
                    case -1:
                        detailCursor--;
                        if (detailCursor < 0) {
                            detailCursor = (byte) (statLabels.length - 1);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 9:// 转生确认
                // -7 only resets state; because -7 is not a confirm key, the break below then
                // skips the send.
                if (keycode == -7) {
                    state = 0;
                }
                if (keycode != -6 && keycode != -5) {
                    break;
                }
                // Sends the selected slot's pet id. The rebirth reply goes through readRebirth to
                // readPetInfo, which rewrites this same slot.
                session.sendRebirth(petIdsInSlots[cursorPos]);
                state = 0;
                break;
            default:
                break;
        }
    }

    private void paintSprite(Graphics g, Animation anim) {
        // Fills the sprite panel, then draws the animation at x 180, centred vertically below a
        // point two lines under the title. With lineHeight 16 and sprite height 40, petOffsetY is
        // 60 and the draw y is 80.
        int lineHeight = Config.lineHeight;
        Draw.fillPanel(135, (lineHeight >> 1) + 28 + 2, 90, 4 * Config.lineHeight, 3224638, g);
        int petOffsetY = 28 + lineHeight * 2;
        if (anim != null && anim.isReady()) {
            anim.draw(g, 3, 1, spriteCount >> 1, 180, petOffsetY + (anim.height >> 1), false, false, this, (byte) 0);
            spriteCount++;
        }
    }

    public final void paint(Graphics g) {
        // Paints only the sprite from readPetBase; everything else of that view is drawn by the
        // canvas.
        paintSprite(g, selectedSprite);
    }

    public final void paintPet(Graphics g) {
        // The open-dialog check mirrors handleKey, so a dialog hides every state. viewMode picks
        // between the line list with the sprite and the item detail view.
        if (context.dialogOpen && context.gameState.overlayState == 0) {
            if (viewMode == 0) {
                context.drawFullscreen(g);
                paintSprite(g, petSprites[cursorPos]);
                return;
            }
            context.drawDetail(g);
            return;
        }
        // One branch per handleKey state. A new state needs a case here as well, or it paints
        // nothing beyond the optional message.
        switch (state) {
            case 0:
                paintPetList(g);
                break;
            case 1:
                paintPetList(g);
                if (activeMenu != null) {
                    activeMenu.paint(g);
                }
                break;
            case 2:// 宠物详情
                Draw.drawTitle("Ki\u0303 n\u0103ng thu\u0301 nu\u00f4i", g);
                if (context.detailPanel2 != null) {
                    context.detailPanel2.paint(g);
                }
                Draw.drawTabs((byte) -1, (byte) 1, g);
                Draw.drawHint("Phi\u0301m 0 ki\u00ea\u0309m tra", g);
                break;
            case 3:// 技能设置
                {
                    Draw.drawTitle("Thi\u00ea\u0301t l\u00e2\u0323p chi\u00ea\u0301n \u0111\u00e2\u0301u thu\u0301 nu\u00f4i", g);
                    // Centres the slot row on x 120: with 6 slots, 6*21/2 = 63, so panelX is 57.
                    panelX = 120 - Actions.totalSlots * 21 / 2;
                    Draw.fillPanel(panelX - 5, 33, 136, 31, 3224638, g);
                    drawSkillRow(panelX, 38, Actions.totalSlots, 21, skillCostsA, g, 6);
                    Draw.drawLabel("Ki\u0303 n\u0103ng li\u0303nh ng\u00f4\u0323", 4, 69, Config.anchorLeft, -1, 6385235, g);
                    // The two list rows start five character widths in, leaving room for their
                    // labels.
                    int detailX = 4 + Config.charWidth * 5;
                    drawSkillRow(detailX, 69, Actions.countB, 21, skillCostsB, g, 6);
                    Draw.drawLabel("Kha\u0309m na\u0323m ki\u0303 n\u0103ng", 4, 100, Config.anchorLeft, -1, 6385235, g);
                    drawSkillRow(detailX, 100, Actions.countA, 21, trainCosts, g, 5);
                    Draw.drawFrame(g, 4, 147, 232, 145);
                    Draw.drawWrappedText(helpText, 7, 149 + (Config.lineHeight >> 1), 7590856, g);
                    // Exactly one cursor is drawn, in the tab that currently receives keys.
                    if (listTab == 0) {
                        drawSkillCell(detailX, 100, listCursor, g, 5, 21, true);
                    } else if (listTab == 1) {
                        drawSkillCell(detailX, 69, listCursor, g, 6, 21, true);
                    } else {
                        drawSkillCell(panelX, 38, selectedSkillSlot, g, 6, 21, true);
                    }
                }
                break;
            case 4:// 保存
                Draw.drawMessage(g, messageText, (byte) 3);
                break;
            case 5:// 技能镶嵌
                {
                    Draw.drawTitle("Ki\u0303 n\u0103ng kha\u0309m na\u0323m", g);
                    Draw.drawLabel("Thu\u0301 nu\u00f4i kha\u0309m na\u0323m ki\u0303 n\u0103ng", 120, 33, Config.anchorCenter, -1, 7590856, g);
                    // The grid panel is filled while swapping (trainMode 4) and only outlined
                    // otherwise.
                    if (trainMode == 4) {
                        Draw.fillPanel(63, 54, 114, 51, 3224638, g);
                    } else {
                        Draw.drawPanel(63, 54, 114, 51, 3224638, g);
                    }
                    // The grid is always drawn Actions.countA cells wide. Cells past
                    // trainCosts.length are drawn empty.
                    drawSkillRow(68, 59, Actions.countA, 21, trainCosts, g, 5);
                    if (trainMode == 1 || trainMode == 4) {
                        drawSkillCell(68, 59, trainCursor, g, 5, 21, true);
                    }
                    if (swapIndex != -1) {
                        drawSkillCell(68, 59, swapIndex, g, 5, 21, false);
                    }
                    Editor slotList = context.getItemAt(0);
                    // Positions the item list so that its frame, title line and list end 24 pixels
                    // above the bottom of the 320-pixel layout. With height 100 and lineHeight 16,
                    // the frame is 126 high, the list y is 170 and the frame top is 149.
                    int taskPanelHeight = slotList.height + 10 + Config.lineHeight;
                    slotList.y = (short) (320 - taskPanelHeight - 24);
                    int boxOffsetY = slotList.y - Config.lineHeight - 5;
                    Draw.drawFrame(g, 4, boxOffsetY, 232, taskPanelHeight);
                    Draw.drawLabel("Cu\u00f4\u0301n tru\u0323c ki\u0303 n\u0103ng thu\u0301 nu\u00f4i", 120, boxOffsetY + 5, Config.anchorCenter, -1,
                            7590856, g);
                    context.menu.paint(g);
                    Draw.drawMoney(g, session.player.ingots, 10, 296 - Config.lineHeight - 2, false);
                    // In mode 0 the confirm label depends on the selected item's type: 37 and 36
                    // get their own labels, any other type gets none.
                    switch (trainMode) {
                        case 0:
                            {
                                GameItem item;
                                // A null current item leaves only the back label, so there is
                                // nothing to confirm.
                                if ((item = (Equipment) context.getItemAt(0).getCurrentItem()) == null) {
                                    Draw.drawSoftkeys(null, Config.softkeyLabels[1], g);
                                    break;
                                }
                                if (item.type == 37) {
                                    Draw.drawSoftkeys("D\u01b0\u0323ng la\u0323i ki\u0303 n\u0103ng", Config.softkeyLabels[1], g);
                                    break;
                                }
                                if (item.type == 36) {
                                    Draw.drawSoftkeys("Ho\u0323c ki\u0303 n\u0103ng", Config.softkeyLabels[1], g);
                                    break;
                                }
                                Draw.drawSoftkeys(null, Config.softkeyLabels[1], g);
                                break;
                            }
                        case 2:
                            Draw.drawMessage(g, messageText, (byte) 3);
                            break;
                        case 3:
                            Draw.drawMessage(g,
                                    "M\u00f4\u0303i l\u00e2\u0300n l\u00e2\u0323p la\u0323i ki\u0303 n\u0103ng se\u0303 m\u00e2\u0301t the\u0309 na\u0323p ki\u0303 n\u0103ng thu\u0301 nu\u00f4i, ti\u00ea\u0301p tu\u0323c kh\u00f4ng?",
                                    (byte) 3);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 6:// 选择宠物道具
                {
                    paintPetList(g);
                    Editor list = context.getItemAt(0);
                    // The frame wraps the list with 5 pixels of margin and one extra line for the
                    // title above it.
                    int boxOffsetX = ((Editor) list).x - 5;
                    int boxOffsetY = list.y - Config.lineHeight - 5;
                    Draw.drawPanel(boxOffsetX, boxOffsetY, list.width + 10, list.height + 10 + Config.lineHeight, 3224638, g);
                    Draw.drawLabel("Cho\u0323n \u0111a\u0323o cu\u0323 thu\u0301 nu\u00f4i", 120, boxOffsetY + 5, Config.anchorCenter, -1, 7590856, g);
                    context.menu.paint(g);
                }
                break;
            case 7:// 退出保存
                Draw.drawMessage(g, messageText, (byte) 3);
                break;
            case 8:// 更改资质
                {
                    Draw.drawTitle("Thu\u0301 nu\u00f4i", g);
                    Draw.drawTabs((byte) 0, (byte) 1, g);
                    Draw.drawTextBlock(g, "Ba\u0323n ti\u00eau hao 1 ca\u0301i" + petNameText + ","
                            + "Thu\u0301 nu\u00f4i cu\u0309a ba\u0323n" + petName
                            + "Thu\u00f4\u0323c ti\u0301nh \u0111\u00f4\u0309i nh\u01b0 sau:", 7, 28, 226, 7590856, 2);
                    // Rows fit after two lines of text and a three-line reserve. With lineHeight
                    // 16, startY is 75, listHeight is 223 and itemCountInPage is (223-48)/16 = 10.
                    int startY = 43 + 2 * Config.lineHeight;
                    int itemHeight = Config.lineHeight;
                    int halfLine = Config.lineHeight >> 1;
                    int listHeight = 320 - startY - 24 + 2;
                    byte itemCountInPage = (byte) ((listHeight - itemHeight * 3) / itemHeight);
                    Draw.drawFrame(g, 2, startY - halfLine, 236, 320 - startY - 24 + halfLine - 2);
                    Draw.drawColumn(7, Config.charWidth << 2, startY, statLabels, detailCursor, g, false, itemCountInPage, "----");
                    Draw.drawColumn(80, 80, startY, depotNames, detailCursor, g, false, itemCountInPage, "----");
                    Draw.drawColumn(160, 80, startY, depotDetails, detailCursor, g, true, itemCountInPage, "----");
                    Draw.drawTextBlock(g,
                            "Phi\u0301m tra\u0301i ba\u0309o l\u01b0u thu\u00f4\u0323c ti\u0301nh m\u01a1\u0301i cu\u0309a thu\u0301 nu\u00f4i va\u0300 c\u00e2\u0301p thu\u0301 v\u00ea\u0300 1; phi\u0301m pha\u0309i ba\u0309o l\u01b0u c\u00e2\u0301p va\u0300 thu\u00f4\u0323c ti\u0301nh ban \u0111\u00e2\u0300u.",
                            7, startY + itemCountInPage * itemHeight, 226, 7590856, 3);
                }
                break;
            case 9:// 转生确认
                paintPetList(g);
                Draw.drawConfirm(g,
                        "Sau khi chuy\u00ea\u0309n sinh tr\u01a1\u0309 v\u00ea\u0300 c\u00e2\u0301p 1, t\u0103ng ti\u0309 l\u00ea\u0323 tr\u01b0\u01a1\u0309ng tha\u0300nh, chuy\u00ea\u0309n sinh kh\u00f4ng",
                        "Xa\u0301c nh\u00e2\u0323n", "Tr\u01a1\u0309 v\u00ea\u0300");
                break;
            default:
                break;
        }
        // Painted last, so the release reply's message covers whichever state is active.
        if (showMessage) {
            Draw.drawMessage(g, messageText, (byte) 3);
        }
    }

    /**
     * 刷新显示宠物面板上的信息
     */
    public final void refreshInfo() {
        // Does nothing until initSlots has run or after releaseResources has nulled the arrays.
        if (null == petIdsInSlots || cursorPos < 0 || cursorPos > petIdsInSlots.length) {
            return;
        }
        infoLines = new String[]{"Chu\u0309ng loa\u0323i:", "Ti\u00ea\u0300m ch\u00e2\u0301t:",
                "Ti\u0309 l\u00ea\u0323 tr\u01b0\u01a1\u0309ng tha\u0300nh:",
                "L\u01b0\u0323c li\u0303nh ng\u00f4\u0323:", "C\u00e2\u0301p mang theo:",
                "C\u00e2\u0301p chuy\u00ea\u0309n sinh:"};
        String dash = "----";
        // Every slot's status column is refreshed, not only the selected one. The player's
        // equippedId gets an empty label, other pets one fixed label, and locked or empty slots
        // the dash.
        for (byte i = 0; i < maxSlots; i++) {
            petStatusLabels[i] = petIdsInSlots[i] > 0
                    ? (petIdsInSlots[i] == session.player.equippedId ? "" : "Nghi\u0309 ng\u01a1i") : dash;
        }
        // Values are only appended for a real pet. Empty and locked slots fall to the loop at the
        // end, which appends the dash to every line.
        if (petIdsInSlots[cursorPos] > 0) {
            int kind = 0;
            // Kind codes start at 100 and wrap over GameLabels.beastNames. With 4 names, code 103
            // gives index 3 and code 105 gives index 1; codes below 100 keep index 0.
            if (petKinds != null && cursorPos >= 0 && cursorPos <= petKinds.length - 1 && petKinds[cursorPos] - 100 >= 0) {
                kind = (petKinds[cursorPos] - 100) % GameLabels.beastNames.length;
            }
            infoLines[0] = infoLines[0] + GameLabels.beastNames[kind];
            infoLines[1] = infoLines[1] + petNames[cursorPos];
            // The power value is appended in parentheses only when positive; otherwise nothing is
            // added.
            String powerRate = petPowers[cursorPos] > 0
                    ? "(" + StringUtil.formatDecimal(petPowers[cursorPos], 2) + ")" : "";
            infoLines[2] = infoLines[2] + StringUtil.formatDecimal(petLevels[cursorPos], 2) + powerRate.trim();
            infoLines[3] = infoLines[3] + petAptitudes[cursorPos] + "(" + petRanks[cursorPos] + ")";
            infoLines[4] = infoLines[4] + petLives[cursorPos];
            // A positive stage shows its number; zero or -1 shows a fixed text instead.
            if (petStages[cursorPos] > 0) {
                infoLines[5] = infoLines[5] + petStages[cursorPos];
                return;
            }
            infoLines[5] = infoLines[5] + "Kh\u00f4ng th\u00ea\u0309 chuy\u00ea\u0309n sinh";
            return;
        }
        for (int i = 0; i < infoLines.length; i++) {
            infoLines[i] = infoLines[i] + dash;
        }
    }

    /**
     * 设置宠物信息
     */
    public final void readPetInfo(PacketBuffer reader) {
        // Overwrites the selected slot in reply order: level, power, quality id, stage. The title
        // is forced to "1", and refreshInfo redraws the info lines.
        petLevels[cursorPos] = reader.readInt();
        petPowers[cursorPos] = reader.readInt();
        petIds[cursorPos] = reader.readByte();
        petStages[cursorPos] = reader.readByte();
        petTitles[cursorPos] = "1";
        refreshInfo();
        PlayerStats p;
        // If the rewritten slot holds the equipped pet, its world object (type 8) also gets status
        // 1, so the world copy stays in step with the slot.
        if (petIdsInSlots[cursorPos] == session.player.equippedId
                && (p = (TrapUnit) session.objectManager.findObject(petIdsInSlots[cursorPos], (byte) 8)) != null) {
            p.status = 1;
        }
    }

    public final void readTrainResult(PacketBuffer reader) {
        // Clears the wait mode before parsing, so a failure reply also unblocks the UI.
        session.setWaitMode((byte) 0);
        // On success, the first byte is always the pack row and the second the depot row. The two
        // calls below swap the argument order according to the move direction.
        if (reader.readByte() == 1) {
            byte slotIndex = reader.readByte();
            byte slotLevel = reader.readByte();
            // For a put (pendingFlag true), the pet moves from pack row one to depot row two.
            // Otherwise it moves from depot row two to pack row one.
            if (pendingFlag) {
                swapDepotSlot(pendingFlag, slotIndex, slotLevel);
            } else {
                swapDepotSlot(pendingFlag, slotLevel, slotIndex);
            }
            // Focus stays on the list the pet left, at the row it left: the pack list for a put,
            // the depot list otherwise.
            if (pendingFlag) {
                fillDepotPanel(context.menu, (byte) 3, slotIndex);
                return;
            }
            fillDepotPanel(context.menu, (byte) 1, slotLevel);
            return;
        }
        // Any result other than 1 carries a text that is queued as a message.
        session.messageBox.addText(reader.readString());
    }

    public final void readDepotStatus(PacketBuffer reader) {
        // Handles the expansion answer. Result 0 asks for confirmation through popupMode 1, 1
        // means the depot grew, and anything else is an error text.
        session.setWaitMode((byte) 0);
        byte result;
        if ((result = reader.readByte()) == 0) {
            messageText = reader.readString();
            context.popupMode = 1;
            return;
        }
        // Grows depotPets to the new size and keeps existing entries. For example, length 3 and
        // newSlots 4 copies three entries, adds a null row 3 and focuses that row.
        if (result == 1) {
            session.messageBox.addText("M\u01a1\u0309 r\u00f4\u0323ng tha\u0300nh c\u00f4ng");
            byte newSlots = reader.readByte();
            if (newSlots > (depotPets == null ? 0 : depotPets.length)) {
                CandidatePet[] slots = new CandidatePet[newSlots];
                if (depotPets != null) {
                    System.arraycopy(depotPets, 0, slots, 0, depotPets.length);
                }
                depotPets = slots;
                fillDepotPanel(context.menu, (byte) 1, (byte) (depotPets.length - 1));
            } else {
                session.messageBox.addText("S\u00f4\u0301 l\u01b0\u01a1\u0323ng l\u01a1\u0301n nh\u00e2\u0301t co\u0301 l\u00f4\u0303i:");
            }
            // The money field follows in both branches of result 1, so it is read even when the
            // size was not larger.
            session.player.money = reader.readInt();
            context.popupMode = 0;
            ((InfoPanel) context.menu.getChild((byte) 4)).value = session.player.money;
            return;
        }
        // The error branch also closes the popup so that the list takes keys again.
        session.messageBox.addText(reader.readString());
        context.popupMode = 0;
    }

    public final void readDepot(PacketBuffer reader) {
        // Field order is money, total row count, depot list, one skipped byte, pack list. A count
        // of 0 leaves the previous array in place.
        session.setWaitMode(GameSession.MODE_WAIT);
        session.player.money = reader.readInt();
        depotSlots = reader.readByte();
        byte size;
        if ((size = reader.readByte()) > 0) {
            depotPets = new CandidatePet[size];
            for (int i = 0; i < size; i++) {
                int petId;
                // A pet id of 0 marks an empty row with no further fields. Other rows carry a name
                // and a level.
                if ((petId = reader.readInt()) == 0) {
                    depotPets[i] = null;
                } else {
                    depotPets[i] = new CandidatePet();
                    depotPets[i].id = petId;
                    depotPets[i].name = reader.readString();
                    depotPets[i].level = reader.readByte();
                }
            }
        }
        // This byte is read only to keep the stream aligned before the pack list.
        reader.readByte();
        // Pack rows carry one field more than depot rows: a flag, which fillPackPanel maps to a
        // state label and handleDepotKey checks before a put.
        if ((size = reader.readByte()) > 0) {
            packPets = new CandidatePet[size];
            for (int i = 0; i < size; i++) {
                int petId;
                if ((petId = reader.readInt()) == 0) {
                    packPets[i] = null;
                } else {
                    packPets[i] = new CandidatePet();
                    packPets[i].id = petId;
                    packPets[i].name = reader.readString();
                    packPets[i].level = reader.readByte();
                    packPets[i].flag = reader.readByte();
                }
            }
        }
    }

    /**
     * 读取宠物技能详情
     */
    public final void readPetDetail(PacketBuffer reader) {
        // A failure reply only queues a message. Success rebuilds the session's line list from
        // scratch in reply order and opens the dialog.
        session.setWaitMode((byte) 0);
        if (reader.readByte() == 1) {
            // A non-zero flag replaces the cost and timing lines with a single passive-skill line.
            byte passiveFlag = reader.readByte();
            session.menuItems.removeAllElements();
            session.dialogItems.removeAllElements();
            session.addLine(reader.readString(), Config.textColors[0]);
            session.addLine("C\u00e2\u0301p hi\u00ea\u0323n ta\u0323i:" + reader.readByte(), Config.textColors[4]);
            byte kindCount;
            // Each kind byte indexes Actions.kindNames, and the names are joined with spaces on
            // one line.
            if ((kindCount = reader.readByte()) > 0) {
                String kindText = "";
                byte[] kinds = new byte[kindCount];
                for (byte i = 0; i < kindCount; i++) {
                    kinds[i] = reader.readByte();
                    kindText = kindText + " " + Actions.kindNames[kinds[i]];
                }
                session.addLine("C\u00e2\u0301p vu\u0303 khi\u0301:" + kindText, Config.textColors[0]);
            }
            int[] skillInfo = new int[4];
            // Masking with 0xff reads the byte as unsigned 0 to 255: a raw -56 becomes 200.
            skillInfo[0] = reader.readByte() & 0xff;
            skillInfo[1] = reader.readByte();
            // The short is divided by 10 with integer division: 35 becomes 3.
            skillInfo[2] = reader.readShort() / 10;
            short innerPowerCost = reader.readShort();
            short lifeCost = reader.readShort();
            String detail = "";
            // An inner-power cost takes precedence; the life cost is shown only when the inner
            // cost is not positive.
            if (innerPowerCost > 0) {
                detail = innerPowerCost + "N\u00f4\u0323i l\u01b0\u0323c";
            } else if (lifeCost > 0) {
                detail = lifeCost + "Sinh m\u00ea\u0323nh";
            }
            // The cost line combines the cost text and the count when both exist. The timing line
            // shows a fixed text when the cast time is 0.
            if (passiveFlag == 0) {
                if (!StringUtil.isEmpty(detail) && skillInfo[0] > 0) {
                    session.addLine(detail + "          " + skillInfo[0] + "Th\u01b0\u01a1\u0301c", Config.textColors[0]);
                } else if (!StringUtil.isEmpty(detail)) {
                    session.addLine(detail, Config.textColors[0]);
                } else if (skillInfo[0] > 0) {
                    session.addLine(skillInfo[0] + "Th\u01b0\u01a1\u0301c", Config.textColors[0]);
                }
                session.addLine((skillInfo[1] > 0
                        ? StringUtil.formatDecimal(skillInfo[1], 1) + "s thi tri\u00ea\u0309n"
                        : "Ng\u0103\u0301n")
                        + (skillInfo[2] > 0 ? "          " + skillInfo[2] + "s h\u00f4\u0300i phu\u0323c" : ""),
                        Config.textColors[0]);
            } else {
                session.addLine("Ki\u0303 n\u0103ng bi\u0323 \u0111\u00f4\u0323ng", Config.textColors[2]);
            }
            // Effect lines follow in the stream either way. Their count is read after the passive
            // check, so the field order does not depend on the flag.
            byte effectCount;
            if ((effectCount = reader.readByte()) > 0) {
                session.addLine("Hi\u00ea\u0323u qua\u0309 ki\u0303 n\u0103ng:", Config.textColors[0]);
                for (int i = 0; i < effectCount; i++) {
                    session.addLine(reader.readString(), Config.textColors[3]);
                }
            }
            byte nextLevel;
            // The next-level block is present only when its level byte is positive. Its fields
            // repeat the layout of the current level.
            if ((nextLevel = reader.readByte()) > 0) {
                session.addLine("C\u00e2\u0301p ti\u00ea\u0301p theo:" + nextLevel, Config.textColors[4]);
                if (nextLevel >= 0) {
                    byte levelNeeded = reader.readByte();
                    int color = Config.textColors[0];
                    session.addLine("C\u00e2\u0301p c\u00e2\u0300n:" + levelNeeded, color);
                    // Reuses skillInfo for the next level. skillInfo[3] receives the chosen cost,
                    // so the next level's cost and timing lines are only added when that cost is
                    // positive.
                    skillInfo[0] = reader.readByte() & 0xff;
                    skillInfo[1] = reader.readByte();
                    skillInfo[2] = reader.readShort() / 10;
                    short nextInnerPowerCost = reader.readShort();
                    short nextLifeCost = reader.readShort();
                    String nextDetail;
                    // Unlike the current level, the life cost text is built whenever the inner
                    // cost is not positive, even when that text would be zero.
                    if (nextInnerPowerCost > 0) {
                        skillInfo[3] = nextInnerPowerCost;
                        nextDetail = nextInnerPowerCost + "N\u00f4\u0323i l\u01b0\u0323c";
                    } else {
                        skillInfo[3] = nextLifeCost;
                        nextDetail = nextLifeCost + "Sinh m\u00ea\u0323nh";
                    }
                    if (skillInfo[3] > 0) {
                        if (!StringUtil.isEmpty(nextDetail) && skillInfo[0] > 0) {
                            session.addLine(nextDetail + "          " + skillInfo[0] + "Th\u01b0\u01a1\u0301c",
                                    Config.textColors[0]);
                        } else if (!StringUtil.isEmpty(nextDetail)) {
                            session.addLine(nextDetail, Config.textColors[0]);
                        } else if (skillInfo[0] > 0) {
                            session.addLine(skillInfo[0] + "Th\u01b0\u01a1\u0301c", Config.textColors[0]);
                        }
                        session.addLine((skillInfo[1] > 0
                                ? StringUtil.formatDecimal(skillInfo[1], 1) + "s thi tri\u00ea\u0309n"
                                : "Ng\u0103\u0301n")
                                + (skillInfo[2] > 0 ? "          " + skillInfo[2] + "s h\u00f4\u0300i phu\u0323c" : ""),
                                14327619);
                    }
                    byte nextEffectCount;
                    if ((nextEffectCount = reader.readByte()) > 0) {
                        session.addLine("Hi\u00ea\u0323u qua\u0309 ki\u0303 n\u0103ng:", Config.textColors[0]);
                        for (int i = 0; i < nextEffectCount; i++) {
                            String passive = reader.readString();
                            session.addLine(passive, Config.textColors[3]);
                        }
                    }
                }
            }
            // Points menuCursor at the last line added and opens the dialog, which handleKey then
            // advances through tickDialog.
            context.dialogOpen = true;
            session.menuCursor = (byte) (session.menuItems.size() - 1);
            return;
        }
        session.messageBox.addText("Kh\u00f4ng co\u0301 th\u00f4ng tin");
    }

    /**
     * 处理放生结果
     */
    public final void handlePetDetail() {
        // Parses the release reply from session.reader. Result 1 empties the slot, 0 asks for
        // confirmation through showMessage, and anything else queues the error text.
        session.setWaitMode((byte) 0);
        PacketBuffer reader = session.reader;
        byte result;
        if ((result = reader.readByte()) == 1) {
            slotCount = reader.readByte();
            session.player.money = reader.readInt();
            showMessage = false;
            // The slot becomes open but empty (id 0), with the empty placeholder name and -1 in
            // its state, level and quality.
            petIdsInSlots[cursorPos] = 0;
            petDisplayNames[cursorPos] = "<Tr\u00f4\u0301ng>";
            petStates[cursorPos] = -1;
            petLevels[cursorPos] = -1;
            petIds[cursorPos] = -1;
            refreshInfo();
            return;
        }
        // The question is painted over the list. In state 0, -5 or -6 answers it with
        // sendPetOption(1).
        if (result == 0) {
            messageText = reader.readString();
            showMessage = true;
            return;
        }
        session.messageBox.addText(reader.readString());
        showMessage = false;
    }

    public final void readPetList(PacketBuffer reader) {
        // Marks the dialog open before checking the result, so even a failure reply leaves the
        // dialog flagged open.
        session.setWaitMode((byte) 0);
        context.dialogOpen = true;
        // On success, readPetBase fills the lines and the option menu is dropped, so the dialog is
        // the only thing taking keys.
        if (reader.readByte() == 1) {
            readPetBase(reader);
            viewMode = 0;
            activeMenu = null;
            context.optionMenu = null;
            return;
        }
        session.messageBox.addText("Kh\u00f4ng co\u0301 thu\u00f4\u0323c ti\u0301nh thu\u0301 nu\u00f4i");
    }

    /**
     * 宠物的属性详情
     */
    public final void readPetBase(PacketBuffer reader) {
        // Field order is fixed: sprite, skill prefabs, source, name, gender, level, kind,
        // potential, growth, two bytes, two ratio pairs, then the stat table.
        session.menuItems.removeAllElements();
        session.dialogItems.removeAllElements();
        short spriteId = reader.readShort();
        byte count;
        // Prefab ids are always read to keep the stream aligned. They are only stored in a new
        // one-row skillItems when firstLoad is false.
        if ((count = reader.readByte()) > 0) {
            if (!firstLoad) {
                skillItems = new SkillItem[1][];
                skillItems[0] = new SkillItem[count];
            }
            for (byte i = 0; i < count; i++) {
                short prefabId;
                if ((prefabId = reader.readShort()) > 0 && !firstLoad) {
                    skillItems[0][i] = (SkillItem) DataCache.load((byte) 0, String.valueOf(prefabId), false);
                }
            }
        }
        session.addLine("Nguy\u00ean m\u00e2\u0303u thu\u0301 nu\u00f4i" + reader.readString(), 7590856);
        session.addLine("T\u00ean:" + reader.readString(), 7590856);
        session.addLine("Gi\u01a1\u0301i ti\u0301nh:"
                + (reader.readByte() == 0 ? "\u0110\u01b0\u0323c" : "Ca\u0301i"), 7590856);
        session.addLine("C\u00e2\u0301p:" + reader.readByte(), 7590856);
        session.addLine("Chu\u0309ng loa\u0323i:"
                + GameLabels.beastNames[(reader.readInt() - 100) % GameLabels.beastNames.length], 7590856);
        session.addLine("Ti\u00ea\u0300m ch\u00e2\u0301t:" + reader.readString(), 7590856);
        // Growth comes as hundredths: 1234 prints as 12.34, and 1205 pads the remainder to give
        // 12.05.
        int v = reader.readInt();
        session.addLine("Ti\u0309 l\u00ea\u0323 tr\u01b0\u01a1\u0309ng tha\u0300nh:" + v / 100
                + "." + (v % 100 < 10 ? "0" : "") + v % 100, 7590856);
        session.addLine("L\u01b0\u0323c li\u0303nh ng\u00f4\u0323:" + reader.readByte(), 7590856);
        session.addLine("\u0110\u00f4\u0323 vui ve\u0309:" + reader.readByte(), 7590856);
        session.addLine("Kinh nghi\u00ea\u0323m:" + reader.readInt() + "/" + reader.readInt(), 7590856);
        session.addLine("Khi\u0301 huy\u00ea\u0301t:" + reader.readInt() + "/" + reader.readInt(), 7590856);
        byte statCount = (byte) Actions.statTable.length;
        // Room for stat indexes 0 to 84, each with a value and a change.
        statValues = new int[85][2];
        readStatValues(reader);
        statNames = new String[statCount][2];
        statColors = new int[statCount][2];
        // The first five table rows append the signed change to the value text and colour it by
        // sign. Later rows keep the plain value and only change colour.
        for (byte index = 0; index < statCount; index++) {
            byte statIndex = Actions.statTable[index][0];
            if (index < 5) {
                statNames[index][0] = Actions.statNames[statIndex];
                statColors[index][0] = Config.statColorTable[0];
                statNames[index][1] = StringUtil.formatStat(statValues[statIndex][0], Actions.statRanges[statIndex][0],
                        Actions.statRanges[statIndex][1]);
                statColors[index][1] = Config.statColorTable[0];
                // 附加项
                if (statValues[statIndex][1] < 0) {
                    // Negative changes use colour slot 2, positive ones slot 1, and zero slot 3.
                    statColors[index][1] = Config.statColorTable[2];
                    statNames[index][1] = statNames[index][1] + "(" + (statValues[statIndex][1] > 0 ? "+" : "-")
                            + StringUtil.formatStat(statValues[statIndex][1], Actions.statRanges[statIndex][0],
                                    Actions.statRanges[statIndex][1]) + ")";
                } else if (statValues[statIndex][1] > 0) {
                    statColors[index][1] = Config.statColorTable[1];
                    statNames[index][1] = statNames[index][1] + "(" + (statValues[statIndex][1] > 0 ? "+" : "-")
                            + StringUtil.formatStat(statValues[statIndex][1], Actions.statRanges[statIndex][0],
                                    Actions.statRanges[statIndex][1]) + ")";
                } else {
                    statColors[index][1] = Config.statColorTable[3];
                }
            } else {
                statNames[index][0] = Actions.statNames[statIndex];
                statColors[index][0] = Config.statColorTable[0];
                statNames[index][1] = StringUtil.formatStat(statValues[statIndex][0], Actions.statRanges[statIndex][0],
                        Actions.statRanges[statIndex][1]);
                if (statValues[statIndex][1] < 0) {
                    statColors[index][1] = Config.statColorTable[2];
                } else if (statValues[statIndex][1] > 0) {
                    statColors[index][1] = Config.statColorTable[1];
                } else {
                    statColors[index][1] = Config.statColorTable[3];
                }
            }
        }
        // One dialog line per table row, in table order, coloured by that row's change.
        for (byte i = 0; i < statCount; i++) {
            session.addLine(statNames[i][0] + "\uff1a" + statNames[i][1], statColors[i][1]);
        }
        // Sets the dialog cursor from the line count plus the number of table rows.
        session.menuCursor = (byte) (session.menuItems.size() + statColors.length);
        session.skillIconId = -1;
        statNames = null;
        statColors = null;
        // Replaces the dialog sprite, then restores firstLoad so that later replies do not touch
        // skillItems.
        selectedSprite = (Animation) DataCache.load(DataCache.SPRITE, String.valueOf(spriteId), false);
        firstLoad = true;
    }

    private void readStatValues(PacketBuffer reader) {
        // Each table row gives the stat index, the encoding of its change and the width of its
        // value. The read order must match the table order.
        byte[][] attrs = Actions.statTable;
        int length = attrs.length;
        // A row without a change field stores the change of the previous row. Before the first
        // such field the stored change is -1.
        int change = -1;
        for (int i = 0; i < length; i++) {
            byte[] attr = attrs[i];
            int value;
            // Width 0 reads a byte, width 1 a short, any other value an int.
            if (attr[2] == 0) {
                value = reader.readByte();
            } else if (attr[2] == 1) {
                value = reader.readShort();
            } else {
                value = reader.readInt();
            }
            statValues[attr[0]][0] = value;
            // Change encoding 1 reads a short directly. Encoding 2 reads a byte shifted down by
            // one, so 0, 1 and 2 become -1, 0 and +1.
            if (attr[1] == 1) {
                change = reader.readShort();
            } else if (attr[1] == 2) {
                change = reader.readByte() - 1;
            }
            statValues[attr[0]][1] = change;
        }
    }

    public final void readPetUpdate(PacketBuffer reader) {
        // Item-use result. The trailing text is read and shown in every case, and the screen
        // returns to the item picker (state 6).
        session.setWaitMode((byte) 0);
        // On success, mood, exp and aptitude update both the world object for pendingPetId and the
        // selected slot. The slot arrays are skipped if they were released.
        if (reader.readBoolean()) {
            byte petState = reader.readByte();
            int petExp = reader.readInt();
            byte aptitude = reader.readByte();
            TrapUnit p = (TrapUnit) session.objectManager.findObject(pendingPetId, (byte) 8);
            if (null != p) {
                p.mood = petState;
                p.exp = petExp;
            }
            if (null != petIdsInSlots) {
                petStates[cursorPos] = petState;
                petExps[cursorPos] = petExp;
                petAptitudes[cursorPos] = aptitude;
            }
            refreshInfo();
        }
        session.messageBox.addText(reader.readString());
        state = 6;
    }

    public final void readSkillSync(PacketBuffer reader) {
        // Consumes the snapshots taken when swap mode started. Success discards them; failure
        // copies them back and shows the server text.
        session.setWaitMode((byte) 0);
        if (reader.readByte() == 1) {
            trainIdsBackup = null;
            trainCostsBackup = null;
        } else {
            System.arraycopy(trainIdsBackup, 0, trainIds, 0, trainIds.length);
            System.arraycopy(trainCostsBackup, 0, trainCosts, 0, trainIds.length);
            session.messageBox.addText(reader.readString());
        }
        // Either way the swap selection is cleared and the grid takes keys again.
        swapIndex = -1;
        trainMode = 1;
    }

    /**
     * 读取宠物技能列表
     */
    public final void readSkillList(PacketBuffer reader) {
        // Reads the A slots, the B list, the train count and the train list, in that order.
        // Success opens the editor (state 3); failure falls back to the list.
        session.setWaitMode((byte) 0);
        if (reader.readByte() == 1) {
            readSkillArrays((byte) 0, Actions.totalSlots, reader);
            readSkillArrays((byte) 1, Actions.countB, reader);
            trainCount = reader.readByte();
            readSkillArrays((byte) 2, trainCount, reader);
            // The icons of the B list and the train list are loaded in one call. For example, 12 B
            // costs and 10 train costs give one 22-entry array.
            short[] itemCosts = new short[skillCostsB.length + trainCosts.length];
            System.arraycopy(skillCostsB, 0, itemCosts, 0, skillCostsB.length);
            System.arraycopy(trainCosts, 0, itemCosts, skillCostsB.length, trainCosts.length);
            session.loadIcons(itemCosts, true);
            // updateHint runs after the state switch, because it only builds a tip when state is 3
            // or 5.
            state = 3;
            updateHint();
            activeMenu = null;
            context.optionMenu = null;
            return;
        }
        state = 0;
    }

    public final void readSkillMove(PacketBuffer reader) {
        // On success, the A arrays are copied into the backups so that countChangedSkills drops to
        // 0. On failure, the backups overwrite the A arrays. Either way the editor stays open.
        session.setWaitMode((byte) 0);
        if (reader.readByte() == 1) {
            session.messageBox.addText("Tha\u0300nh c\u00f4ng n\u00f4\u0323p");
            System.arraycopy(skillIdsA, 0, skillIdsBackup, 0, skillIdsA.length);
            System.arraycopy(skillCostsA, 0, skillCostsBackup, 0, skillCostsA.length);
            System.arraycopy(skillNamesA, 0, skillNamesBackup, 0, skillNamesA.length);
            System.arraycopy(skillLevelsA, 0, skillLevelsBackup, 0, skillLevelsA.length);
        } else {
            session.messageBox.addText("N\u00f4\u0323p th\u00e2\u0301t ba\u0323i, th\u01b0\u0309 la\u0323i");
            System.arraycopy(skillIdsBackup, 0, skillIdsA, 0, skillIdsBackup.length);
            System.arraycopy(skillCostsBackup, 0, skillCostsA, 0, skillCostsBackup.length);
            System.arraycopy(skillNamesBackup, 0, skillNamesA, 0, skillIdsBackup.length);
            System.arraycopy(skillLevelsBackup, 0, skillLevelsA, 0, skillLevelsBackup.length);
        }
        state = 3;
    }

    public final void readSkillStep(PacketBuffer reader) {
        // A failure reply only queues the server text. A success is parsed according to lastKind,
        // because its layout depends on the request.
        session.setWaitMode((byte) 0);
        if (reader.readByte() == 1) {
            // lastKind 0 reads the slot list and opens state 5. 1 shows the returned text in
            // trainMode 2. 2 reads ingots as a long, shows prompt 414 and rereads the slot list.
            switch (lastKind) {
                case 0:
                    readSkillSlots(reader);
                    updateHint();
                    activeMenu = null;
                    context.optionMenu = null;
                    return;
                case 1:
                    messageText = reader.readString();
                    trainMode = 2;
                    return;
                case 2:
                    session.player.ingots = reader.readLong();
                    session.messageBox.showPrompt(reader.readString(), 414);
                    readSkillSlots(reader);
                    trainMode = 0;
                    break;
                default:
                    break;
            }
            return;
        }
        session.messageBox.addText(reader.readString());
    }

    public final void readPetSlots(PacketBuffer reader, byte count) {
        // Reads one record per opened slot. Slots at or past count read nothing and become locked
        // (-1). An id of 0 is an opened empty slot.
        for (byte i = 0; i < maxSlots; i++) {
            // For example, count 4 reads ids for slots 0 to 3, and slots 4 and 5 get -1 without
            // consuming stream data.
            petIdsInSlots[i] = i >= count ? -1 : reader.readInt();
            // A real pet carries the full record in this fixed order. Missing a field would
            // misread every later slot.
            if (petIdsInSlots[i] > 0) {
                petDisplayNames[i] = reader.readString();
                petTitles[i] = reader.readByte() + "C\u00e2\u0301p";
                petExps[i] = reader.readInt();
                petMaxExps[i] = reader.readInt();
                petKinds[i] = reader.readInt();
                petLives[i] = reader.readInt();
                petLevels[i] = reader.readInt();
                petIds[i] = reader.readByte();
                petSpriteIds[i] = reader.readShort();
                petStates[i] = reader.readByte();
                petNames[i] = reader.readString();
                petPowers[i] = reader.readInt();
                petAptitudes[i] = reader.readByte();
                petRanks[i] = reader.readByte();
                petStages[i] = reader.readByte();
                byte itemCount;
                // Skill items are only replaced when the count is positive; otherwise the slot
                // keeps its earlier row.
                if ((itemCount = reader.readByte()) > 0) {
                    skillItems[i] = new SkillItem[itemCount];
                    for (byte c = 0; c < itemCount; c++) {
                        short skillId;
                        if ((skillId = reader.readShort()) > 0) {
                            skillItems[i][c] = (SkillItem) DataCache.load((byte) 0, String.valueOf(skillId), false);
                        }
                    }
                }
                petSprites[i] = (Animation) DataCache.load(DataCache.SPRITE, String.valueOf(petSpriteIds[i]), false);
            } else {
                // Locked slots get a fixed label and opened empty slots an empty string, so the
                // column shows which is which.
                petDisplayNames[i] = i >= count ? "<Ch\u01b0a ki\u0301ch hoa\u0323t>" : "";
                petStates[i] = -1;
                petLevels[i] = -1;
                petIds[i] = -1;
                petNames[i] = "----";
                petPowers[i] = -1;
                petAptitudes[i] = -1;
                petRanks[i] = -1;
                petStages[i] = -1;
            }
        }
        // Runs once after all slots are read, so the status column and info lines match the new
        // data.
        refreshInfo();
    }

    public final void drawSkillItem(Graphics g, SkillItem skill, int layer, int x, int y, int anchor, int width,
            int height, byte flags) {
        // Bit value 2 of flags feeds the first boolean argument and bit value 1 the second.
        skill.draw(g, x, y, anchor, (flags & 2) != 0, (flags & 1) != 0, (byte) 0);
    }

    public final boolean canUseFacility() {
        // Sends command 447 with an empty body and returns whether the connection accepted it.
        session.setWaitMode(GameSession.stateReady);
        session.outPacket.reset();
        return session.connection.send(447, session.outPacket.getData());
    }

    private boolean sendPetAction(byte cmd, byte slotIndex) {
        // Records the command first, so readSkillStep can parse a reply to it. The slot byte is
        // written only for non-zero commands.
        lastKind = cmd;
        session.setWaitMode(GameSession.stateReady);
        PacketBuffer writer = session.outPacket;
        writer.reset();
        writer.writeInt(currentPetId());
        writer.writeByte(cmd);
        if (cmd != 0) {
            writer.writeByte(slotIndex);
        }
        return session.connection.send(414, writer.getData());
    }

    private void paintPetList(Graphics g) {
        // Returns before drawing anything while the slot arrays are released.
        int lineHeight = Config.lineHeight;
        int cpad = lineHeight >> 1;
        if (petIdsInSlots == null) {
            return;
        }
        Draw.drawTitle("Thu\u0301 nu\u00f4i", g);
        Draw.drawTabs((byte) 32, (byte) 1, g);
        int lineCount = infoLines.length;
        Draw.fillPanel(117, cpad + 28 + 2, 117, (lineCount - 1) * lineHeight - 3, 3224638, g);
        // Past the opened slots, an expand prompt and the player's money replace the info lines.
        if (cursorPos >= slotCount) {
            int absy = (lineCount >> 1) * lineHeight;
            Draw.drawLabel("Phi\u0301m gi\u01b0\u0303a m\u01a1\u0309 r\u00f4\u0323ng ba\u0309ng thu\u0301", 60, absy + 28, Config.anchorCenter,
                    -1, 7590856, g);
            Draw.drawLabel("Tu\u0301i ti\u00ea\u0300n cu\u0309a t\u00f4i", 180, absy + 28, Config.anchorCenter, -1, 7590856, g);
            Draw.drawNumber((Image) null, session.player.money, 123, absy + 28 + lineHeight, (byte) 2, 7590856, g);
            Draw.drawSoftkeys("M\u01a1\u0309 r\u00f4\u0323ng ba\u0309ng thu\u0301", "Tr\u01a1\u0309 v\u00ea\u0300", g);
        } else if (petIdsInSlots[cursorPos] >= 0) {
            for (byte i = 0; i < lineCount; i++) {
                if (i == 1 && petIds[cursorPos] >= 0 && petIds[cursorPos] < GameLabels.qualityColors.length) {
                    int tcol = GameLabels.qualityColors[petIds[cursorPos]];
                    Draw.drawLabel(Actions.qualityNames[petIds[cursorPos]], 232, cpad + 28 + 3, Config.anchorRight, -1, tcol, g);
                }
                Draw.drawLabel(infoLines[i], 5, 28 + i * (lineHeight + 1), Config.anchorLeft, -1, 7590856, g);
            }
            // Happiness, sprite and exp bar need a real pet. An opened empty slot (id 0) instead
            // shows only the back softkey.
            if (petIdsInSlots[cursorPos] > 0) {
                if (null == Config.happinessImage) {
                    Config.happinessImage = Clock.loadImage("/happiness.png");
                }
                // petStates selects an 8-by-8 region starting 8 pixels per state along the image.
                Draw.drawRegion(g, Config.happinessImage, petStates[cursorPos] << 3, 0, 8, 8, 120, cpad + 28 + 5, false, false);
                int spriteY = 28 + (lineCount >> 1) * lineHeight;
                if (petSprites[cursorPos] != null && petSprites[cursorPos].isReady()) {
                    int frame = spriteCount >> 1;
                    petSprites[cursorPos].draw(g, 3, 1, frame, 180, spriteY + (petSprites[cursorPos].height >> 1), false,
                            false, this, (byte) 0);
                    spriteCount++;
                }
                Draw.drawBar(127, cpad + 28 + 5, 50, petExps[cursorPos], petMaxExps[cursorPos], g);
            }
            if (petIdsInSlots[cursorPos] == 0) {
                Draw.drawSoftkeys(null, "Tr\u01a1\u0309 v\u00ea\u0300", g);
            }
        }
        // Layout of the slot table below the info panel. With lineHeight 16 and six lines, preferH
        // is 132, textH is 170 and pages is (170-16)/16 = 9.
        int preferH = 28 + (lineCount * lineHeight + cpad);
        int textH = 320 - preferH - 24 + cpad - 2;
        byte pages = (byte) ((textH - lineHeight) / lineHeight);
        Draw.drawFrame(g, 2, preferH - cpad, 236, 320 - preferH - 24 + cpad - 2);
        // Three columns share the cursor: names, status labels and titles. Each has its own
        // placeholder text for null entries.
        Draw.drawColumn(7, 226, preferH, petDisplayNames, cursorPos, g, true, pages, "<Tr\u00f4\u0301ng>");
        Draw.drawColumn(7 + Config.charWidth * 7, 226, preferH, petStatusLabels, cursorPos, g, false, pages,
                "Xu\u00e2\u0301t chi\u00ea\u0301n");
        Draw.drawColumn(231 - 3 * Config.charWidth, 60, preferH, petTitles, cursorPos, g, false, pages, "----");
    }

    private int currentPetId() {
        // Falls back to the equipped pet when the slot arrays are released, so requests sent from
        // other screens still carry a pet id.
        if (null == petIdsInSlots) {
            return session.player.equippedId;
        }
        return petIdsInSlots[cursorPos];
    }

    /**
     * 背包中是否有重置技能的道具
     */
    private boolean hasFamilySkill() {
        // Uses type 37, the same type that state 5 treats as the reorder item.
        boolean exists = false;
        Equipment[] items = this.session.inventory2.equipped;
        int length = items.length;
        for (byte i = 0; i < length; i++) {
            if (null != items[i] && items[i].type == 37) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    private void drawSkillCell(int panelX, int panelY, byte slot, Graphics g, int rowCapability, int slotSize,
            boolean forceDraw) {
        // Cells are 21 pixels apart, rowCapability per row: slot 7 with 5 per row lands at panelX
        // + 42, panelY + 21.
        int x = panelX + 21 * (slot % rowCapability);
        int y = panelY + 21 * (slot / rowCapability);
        // The true flag draws the main cursor, the false flag the swap partner's selection frame.
        if (forceDraw) {
            Draw.drawCursor(x, y, (byte) 1, g);
        } else {
            Draw.drawSelection(x, y, 20, 20, (byte) 2, g);
        }
        // The labelled block is left early whenever the cursor points past the received list, so
        // no tip appears for an empty position.
        boolean show = false;
        int cid = 0;
        // cid only decides whether the tip may show; only the value -1 blocks it. In state 5 mode
        // 0 it is forced to 1.
        hint: {
            if (state == 3) {
                if (listTab == 0) {
                    if (listCursor >= trainCount) {
                        break hint;
                    }
                    cid = trainIds[listCursor];
                } else if (listTab == 1) {
                    cid = skillIdsB[listCursor];
                } else if (listTab == 2 && skillNamesA[selectedSkillSlot] == null) {
                    break hint;
                }
            } else if (state == 5) {
                if (trainMode == 1) {
                    if (trainCursor >= trainCount) {
                        break hint;
                    }
                    cid = trainIds[trainCursor];
                } else if (trainMode == 0) {
                    cid = 1;
                }
            }
            // 提示只显示一段时间
            if (cid != -1 && hintTimer < 30) {
                // Counts one paint each time the tip is shown. In swap mode with a partner chosen,
                // this method runs twice per paint, so the tip expires about twice as fast.
                show = true;
                hintTimer++;
            }
        }
        if (show) {
            context.drawTip(hintText, x, y + 21, g, 7590856, null);
        }
    }

    /**
     * 画一行技能格
     */
    private void drawSkillRow(int panelX, int panelY, byte maxSlots, int slotSize, short[] costItemIds, Graphics g,
            int rowCapability) {
        // The maxSlots parameter shadows the field and sets the number of cells drawn. Cells past
        // the cost array's length are drawn as empty frames.
        int len = null == costItemIds ? 0 : costItemIds.length;
        for (byte i = 0; i < maxSlots; i++) {
            int x = panelX + 21 * (i % rowCapability);
            int y = panelY + 21 * (i / rowCapability);
            if (i < len) {
                Draw.drawSlot(x, y, g);
                Image image;
                // A cost of -1 marks an empty entry and draws the shared empty-skill icon. Any
                // other value is looked up in GameSession.cache under its decimal string. A
                // missing image leaves the bare frame.
                if (costItemIds[i] == -1) {
                    image = Config.emptySkillIcon;
                } else {
                    image = (Image) GameSession.cache.get(String.valueOf(costItemIds[i]));
                }
                if (image != null) {
                    g.drawImage(image, x + 2, y + 2, Config.anchorLeft);
                }
            } else {
                Draw.drawEmptySlot(x, y, g);
            }
            // Only the 6-wide rows (the A slots and the B list) get slot numbers; the 5-wide train
            // grid does not.
            if (rowCapability == 6) {
                Draw.drawSlotNumber(x, y, i + 1, g);
            }
        }
    }

    private void updateHint() {
        // Builds the tip for whatever the cursor is on in the editor or the train grid. Returning
        // early keeps the old text and timer, so the last tip is not restarted over an empty
        // position.
        if (state == 3) {
            if (listTab == 0) {
                if (listCursor >= trainCount) {
                    return;
                }
                hintText = trainNames[listCursor] + "C\u00e2\u0301p" + trainLevels[listCursor] + "("
                        + (trainFlags[listCursor] != 1 ? "Chu\u0309 \u0111\u00f4\u0323ng)" : "Bi\u0323 \u0111\u00f4\u0323ng)");
            } else if (listTab == 1) {
                if (listCursor >= skillLevelsB.length) {
                    return;
                }
                hintText = skillNamesB[listCursor] + "C\u00e2\u0301p" + skillLevelsB[listCursor] + "("
                        + (skillBuffFlags[listCursor] != 1 ? "Chu\u0309 \u0111\u00f4\u0323ng)" : "Bi\u0323 \u0111\u00f4\u0323ng)");
            } else if (listTab == 2) {
                // A slot with no name (an id of -1 from the reply) gets no tip.
                if (skillNamesA[selectedSkillSlot] == null) {
                    return;
                }
                hintText = skillNamesA[selectedSkillSlot] + "C\u00e2\u0301p" + skillLevelsA[selectedSkillSlot];
            }
        } else if (state == 5 && trainMode == 1) {
            if (trainCursor >= trainCount) {
                return;
            }
            hintText = trainNames[trainCursor] + "C\u00e2\u0301p" + trainLevels[trainCursor];
        }
        // Restarting the timer makes drawSkillCell show the new tip for another 30 calls.
        hintTimer = 0;
    }

    /**
     * 方向键移动格子游标，向上越界返回-1，向下越界返回-2
     */
    private static byte advanceIndex(byte cursor, byte maxPos, int keyCode, byte stride) {
        // Right wraps to 0 at the end, and left clamps at 0. Vertical moves use a fixed step of 5
        // and report an edge instead of moving. For example, maxPos 10 and cursor 6 moving down
        // gives 11 > 9, so the result is -2.
        switch (keyCode) {
            case -4:
                // At the last entry a right move wraps: cursor 9 of 10 becomes 0.
                if (cursor + 1 > maxPos - 1) {
                    cursor = 0;
                    break;
                }
                cursor++;
                break;
            case -3:
                // Left at 0 stays at 0 instead of wrapping.
                cursor = (byte) (cursor - 1 < 0 ? (int) cursor : cursor - 1);
                break;
            case -2:
                if (cursor + 5 > maxPos - 1) {
                    return -2;
                }
                cursor += 5;
                break;
            case -1:
                if (cursor - 5 < 0) {
                    return -1;
                }
                cursor -= 5;
                break;
            default:
                break;
        }
        return cursor;
    }

    /**
     * 读取技能列表
     */
    private void readSkillArrays(byte kind, byte len, PacketBuffer reader) {
        // Parses len entries into fresh arrays. An entry with id -1 has no further fields, so its
        // name stays null and its cost and level stay 0.
        byte[] flags = null;
        String[] names = new String[len];
        int[] ids = new int[len];
        short[] costs = new short[len];
        byte[] levels = new byte[len];
        // Only the B list and the train list carry a flag byte per entry. The A slots have none.
        if (kind != 0) {
            flags = new byte[len];
        }
        for (byte i = 0; i < len; i++) {
            ids[i] = -1;
        }
        for (byte i = 0; i < len; i++) {
            ids[i] = reader.readInt();
            // Any id other than -1 is followed by cost, level and name, then the flag for kinds 1
            // and 2.
            if (ids[i] != -1) {
                costs[i] = reader.readShort();
                levels[i] = reader.readByte();
                names[i] = reader.readString();
                if (kind != 0) {
                    flags[i] = reader.readByte();
                }
            }
        }
        // The parsed A slots become the backup, and a separate working copy of Actions.totalSlots
        // entries is made. After a reply the two therefore start equal and countChangedSkills
        // returns 0.
        if (kind == 0) {
            skillIdsBackup = ids;
            skillCostsBackup = costs;
            skillLevelsBackup = levels;
            skillNamesBackup = names;
            skillIdsA = new int[Actions.totalSlots];
            skillCostsA = new short[Actions.totalSlots];
            skillNamesA = new String[Actions.totalSlots];
            skillLevelsA = new byte[Actions.totalSlots];
            System.arraycopy(skillIdsBackup, 0, skillIdsA, 0, skillIdsBackup.length);
            System.arraycopy(skillCostsBackup, 0, skillCostsA, 0, skillCostsBackup.length);
            System.arraycopy(skillNamesBackup, 0, skillNamesA, 0, skillCostsBackup.length);
            System.arraycopy(skillLevelsBackup, 0, skillLevelsA, 0, skillCostsBackup.length);
            return;
        }
        if (kind == 1) {
            skillIdsB = ids;
            skillCostsB = costs;
            skillLevelsB = levels;
            skillNamesB = names;
            skillBuffFlags = flags;
            return;
        }
        // The train list replaces the grid arrays wholesale. This drops any earlier swap order,
        // but not trainIdsBackup.
        if (kind == 2) {
            trainIds = ids;
            trainCosts = costs;
            trainLevels = levels;
            trainNames = names;
            trainFlags = flags;
        }
    }

    private void readSkillSlots(PacketBuffer reader) {
        // The count byte is consumed to keep the stream aligned, then replaced by Actions.countA.
        // The reply must therefore carry exactly countA entries.
        trainCount = reader.readByte();
        trainCount = Actions.countA;
        readSkillArrays((byte) 2, trainCount, reader);
        // Loads the grid's icons, then opens the state 5 screen in list mode.
        session.loadIcons(trainCosts, true);
        state = 5;
        trainMode = 0;
    }

    public final void releaseResources() {
        // Sprites and cached skill items are released in DataCache by their keys before the
        // references are dropped. After this, initSlots and readPetSlots are needed before the
        // slot screens work again.
        if (null != petSprites) {
            for (int i = 0; i < petSprites.length; i++) {
                if (petSprites[i] != null) {
                    DataCache.release(DataCache.SPRITE, petSprites[i].key);
                }
                petSprites[i] = null;
            }
        }
        if (selectedSprite != null) {
            DataCache.release(DataCache.SPRITE, selectedSprite.key);
        }
        selectedSprite = null;
        petSprites = null;
        petSpriteIds = null;
        petIdsInSlots = null;
        petDisplayNames = null;
        petTitles = null;
        petExps = null;
        petMaxExps = null;
        petLevels = null;
        petIds = null;
        trainIds = null;
        skillIdsB = null;
        skillIdsBackup = null;
        skillCostsA = null;
        skillIdsA = null;
        trainCosts = null;
        skillCostsB = null;
        skillCostsBackup = null;
        trainLevels = null;
        skillLevelsB = null;
        skillLevelsBackup = null;
        trainNames = null;
        skillNamesB = null;
        skillNamesBackup = null;
        petStates = null;
        // Rows may be null for slots whose reply carried no items, so each row and each item is
        // checked before release.
        if (null != skillItems && skillItems.length > 0) {
            for (byte i = 0; i < skillItems.length; i++) {
                if (null != skillItems[i]) {
                    for (byte j = 0; j < skillItems[i].length; j++) {
                        if (null != skillItems[i][j]) {
                            DataCache.release(((CachedResource) skillItems[i][j]).cacheType, skillItems[i][j].key);
                        }
                        skillItems[i][j] = null;
                    }
                    skillItems[i] = null;
                }
            }
        }
        skillItems = null;
        trainFlags = null;
        skillBuffFlags = null;
        // Drops the canvas's current menu as well, so any layout loaded for state 5 or 6 goes with
        // the pet data.
        context.menu = null;
        trainCostsBackup = null;
        skillIdsB = null;
        infoLines = null;
    }

    // 仓库宠物移动
    private boolean sendDepotMove(byte direction, byte slotIndex) {
        // Sends command 448 with the row, then the direction. pendingFlag records whether this was
        // a put (direction 1) for readTrainResult.
        session.setWaitMode(GameSession.stateReady);
        PacketBuffer writer = session.outPacket;
        writer.reset();
        writer.writeByte(slotIndex);
        writer.writeByte(direction);
        pendingFlag = direction == 1;
        return session.connection.send(448, writer.getData());
    }

    private boolean sendDepotExpand(byte cmd) {
        // Sends command 449 with cmd 0 from an unopened depot row and cmd 1 when confirming the
        // popup that readDepotStatus opens.
        session.setWaitMode(GameSession.stateReady);
        PacketBuffer writer = session.outPacket;
        writer.reset();
        writer.writeByte(cmd);
        return session.connection.send(449, writer.getData());
    }

    private boolean selectSkill(short skillId) {
        // Resets the tip page, then sends the pet from currentPetId together with the skill id.
        GameScreen.skillTipPage = 0;
        session.setWaitMode(GameSession.stateReady);
        PacketBuffer writer = session.outPacket;
        writer.reset();
        writer.writeInt(currentPetId());
        // The skill id is written as a short, so ints outside -32768 to 32767 keep only their low
        // 16 bits.
        writer.writeShort(skillId);
        return session.connection.send(483, writer.getData());
    }

    private boolean sendPetOption(byte choice) {
        // Sends command 398 with the single choice byte: 0 from an unopened slot, 1 after
        // confirming the release message.
        session.setWaitMode(GameSession.stateReady);
        PacketBuffer writer = session.outPacket;
        writer.reset();
        writer.writeByte(choice);
        return session.connection.send(398, session.outPacket.getData());
    }

    private boolean sendPetSelect(int petId) {
        // Sends command 395 with the pet id. It is used both by the option menu's deploy entry and
        // by the depot's 0 key.
        PacketBuffer writer = session.outPacket;
        session.setWaitMode(GameSession.stateReady);
        writer.reset();
        writer.writeInt(petId);
        return session.connection.send(395, writer.getData());
    }

    private boolean sendTrainRequest() {
        // Sends command 415 with the pet, the entry count and each id as a short, in the current
        // (possibly swapped) grid order.
        session.setWaitMode(GameSession.stateReady);
        PacketBuffer writer = session.outPacket;
        writer.reset();
        writer.writeInt(petIdsInSlots[cursorPos]);
        byte slots = (byte) trainIds.length;
        writer.writeByte(slots);
        for (byte i = 0; i < slots; i++) {
            writer.writeShort((short) trainIds[i]);
        }
        return session.connection.send(415, writer.getData());
    }

    private boolean sendSkillIds(int petId) {
        // Sends command 413 with the pet followed by exactly Actions.totalSlots ints from
        // skillIdsA.
        PacketBuffer writer = session.outPacket;
        session.setWaitMode(GameSession.stateReady);
        writer.reset();
        writer.writeInt(petId);
        for (byte i = 0; i < Actions.totalSlots; i++) {
            writer.writeInt(skillIdsA[i]);
        }
        return session.connection.send(413, writer.getData());
    }

    private byte countChangedSkills() {
        // Compares ids only; costs, names and levels are ignored. For example, working ids {5, 0,
        // 7} against a backup of {5, 9, 7} give 1.
        byte count = 0;
        for (byte i = 0; i < skillIdsA.length; i++) {
            if (skillIdsA[i] != skillIdsBackup[i]) {
                count++;
            }
        }
        return count;
    }

    public final void openPetDialog() {
        // Opens the skill panel state. dismiss reverses it by resetting state to 0 and dropping
        // the panel.
        context.detailPanel2 = session.createSkillPanel();
        state = 2;
        activeMenu = null;
        context.optionMenu = null;
    }

    public final void openDepotPanel() {
        // Builds the depot layout and fills it with focus on depot row 0. Any previous menu is
        // closed before it is replaced.
        ResourceFile menu = new ResourceFile();
        menu.load("/data/ui/petDepot.bin");
        fillDepotPanel(menu, (byte) 1, (byte) 0);
        menu.focusMode = 2;
        if (context.menu != null) {
            context.menu.close();
            context.menu = null;
        }
        context.menu = menu;
    }

    private void fillDepotPanel(ResourceFile menu, byte childIndex, byte cursor) {
        // childIndex 1 means the cursor is a depot row and 3 means a pack row. The other list gets
        // no explicit selection and starts at row 0.
        byte selIndex = childIndex == 1 ? cursor : (byte) -1;
        if (menu != null) {
            int count = 0;
            Candidate widget = (Candidate) menu.getChild((byte) 1);
            widget.reset();
            // Rows up to depotSlots are drawn. Those past depotPets.length show the expand label,
            // and null entries show the empty label. For example, 5 rows over a 3-entry list with
            // one null show two pets, one empty and two expandable rows, and a count of 2/3.
            int allowSize = depotPets == null ? 0 : depotPets.length;
            String[][] text = new String[depotSlots][widget.columnCount()];
            int[][] color = new int[depotSlots][widget.columnCount()];
            for (byte i = 0; i < depotSlots; i++) {
                color[i] = new int[]{14327619};
                if (i >= allowSize) {
                    text[i][0] = "M\u01a1\u0309 r\u00f4\u0323ng";
                    text[i][1] = "\uff0d\uff0d";
                } else if (depotPets[i] == null) {
                    text[i][0] = "Tr\u00f4\u0301ng";
                    text[i][1] = "\uff0d\uff0d";
                } else {
                    text[i][0] = depotPets[i].name;
                    text[i][1] = depotPets[i].level + "C\u00e2\u0301p";
                    count++;
                }
            }
            // Column 0 (the name) is passed as not editable and the other columns as editable.
            boolean[] editable = new boolean[widget.columnCount()];
            for (byte i = 0; i < widget.columnCount(); i++) {
                editable[i] = i != 0;
            }
            widget.showBorder = false;
            widget.setRows(null, text, color, editable);
            // Only a valid cursor moves focus to this list. Otherwise the list just selects row 0
            // without taking focus.
            if (selIndex > -1) {
                menu.setFocus(((Widget) widget).widgetId);
                widget.select(selIndex);
                widget.refresh();
            } else {
                widget.select((byte) 0);
                widget.refresh();
            }
            // The hidden title label still receives the count of occupied rows against the opened
            // size.
            TextLabel label = (TextLabel) menu.getChild((byte) 0);
            label.visible = false;
            label.text = "Kho thu\u0301 nu\u00f4i: (" + count + "/" + allowSize + ")";
        }
        // The pack list is always refilled, receiving the cursor only when it came from the pack
        // side.
        fillPackPanel(menu, childIndex == 3 ? cursor : (byte) -1);
    }

    private void fillPackPanel(ResourceFile menu, byte selIndex) {
        // Fills the pack list (child 3) with name, state label and level. It also refreshes the
        // money panel (child 4) from session.player.money.
        if (menu == null) {
            return;
        }
        int count = 0;
        Candidate widget = (Candidate) menu.getChild((byte) 3);
        widget.reset();
        // A missing pack list yields zero rows rather than an error.
        int size = packPets == null ? 0 : packPets.length;
        String[][] text = new String[size][widget.columnCount()];
        int[][] color = new int[size][widget.columnCount()];
        for (byte i = 0; i < size; i++) {
            color[i] = new int[]{14327619};
            if (packPets[i] == null) {
                text[i][0] = "Tr\u00f4\u0301ng";
                text[i][1] = "\uff0d\uff0d";
                text[i][2] = "\uff0d\uff0d";
            } else {
                text[i][0] = packPets[i].name;
                // Flag selects the state label; only 0 and 1 have labels.
                text[i][1] = stateLabels[packPets[i].flag];
                text[i][2] = packPets[i].level + "C\u00e2\u0301p";
                count++;
            }
        }
        boolean[] editable = new boolean[widget.columnCount()];
        for (byte i = 0; i < widget.columnCount(); i++) {
            editable[i] = i != 0;
        }
        widget.showBorder = false;
        widget.setRows(null, text, color, editable);
        if (selIndex > -1) {
            menu.setFocus(((Widget) widget).widgetId);
            widget.select(selIndex);
            widget.refresh();
        } else {
            widget.select((byte) 0);
            widget.refresh();
        }
        // The title label is hidden but kept current, in the same way as the depot list's label.
        TextLabel label = (TextLabel) menu.getChild((byte) 2);
        label.visible = false;
        label.text = "Ha\u0300nh trang: (" + count + "/" + size + ")";
        // Sets kind 2 on the money panel each time, together with the current money.
        InfoPanel panel = (InfoPanel) menu.getChild((byte) 4);
        panel.value = session.player.money;
        panel.kind = 2;
    }

    public final void paintDepot(Graphics g) {
        // While a dialog is open, paints the lines and the pet sprite instead of the depot.
        if (context.dialogOpen && context.gameState.overlayState == 0) {
            context.drawFullscreen(g);
            paintSprite(g, selectedSprite);
            return;
        }
        Draw.drawTitle("Kho thu\u0301 nu\u00f4i", g);
        if (context.menu != null) {
            context.menu.paint(g);
        }
        // popupMode 0 is the normal list view. Softkeys depend on which list has focus (child 1 is
        // the depot, 3 the pack) and on the selected row.
        if (context.popupMode == 0) {
            short index = -1;
            CandidatePet slot = null;
            byte mtype;
            // The selected row is only read when one of the two lists has focus; otherwise the
            // index stays -1.
            if ((mtype = context.menu.focusedChild) == 1 || mtype == 3) {
                index = ((Candidate) context.menu.getChild(mtype)).getSelected();
            }
            if (mtype == 1) {
                // A depot row past the opened entries offers expansion. An occupied row offers
                // taking the pet out, and an empty one offers only back.
                if (index >= (depotPets == null ? 0 : depotPets.length)) {
                    Draw.drawSoftkeys("M\u01a1\u0309 r\u00f4\u0323ng", "Tr\u01a1\u0309 v\u00ea\u0300", g);
                } else {
                    if (index != -1) {
                        slot = depotPets[index];
                    }
                    if (slot != null) {
                        Draw.drawSoftkeys("L\u00e2\u0301y ra", "Tr\u01a1\u0309 v\u00ea\u0300", g);
                    } else {
                        Draw.drawSoftkeys(null, "Tr\u01a1\u0309 v\u00ea\u0300", g);
                    }
                }
            } else if (mtype == 3) {
                // A pack pet offers the put action only with flag 0, matching the check in
                // handleDepotKey.
                if (packPets != null && index >= packPets.length) {
                    Draw.drawSoftkeys("M\u01a1\u0309 r\u00f4\u0323ng", "Tr\u01a1\u0309 v\u00ea\u0300", g);
                } else {
                    if (index != -1) {
                        slot = packPets[index];
                    }
                    if (slot != null) {
                        if (slot.flag == 0) {
                            Draw.drawSoftkeys("Cho va\u0300o", "Tr\u01a1\u0309 v\u00ea\u0300", g);
                        } else {
                            Draw.drawSoftkeys(null, "Tr\u01a1\u0309 v\u00ea\u0300", g);
                        }
                    } else {
                        Draw.drawSoftkeys(null, "Tr\u01a1\u0309 v\u00ea\u0300", g);
                    }
                }
            }
            Draw.drawHint("Phi\u0301m 0 ki\u00ea\u0309m tra", g);
            return;
        }
        // popupMode 1 shows the expansion text that readDepotStatus stored.
        if (context.popupMode == 1) {
            Draw.drawMessage(g, messageText, (byte) 3);
        }
    }

    public final void handleDepotKey(int keycode) {
        // Dialog keys take priority, as in handleKey. Nothing else runs until the dialog closes.
        if (context.dialogOpen && context.gameState.overlayState == 0) {
            context.tickDialog();
            return;
        }
        if (context.menu == null) {
            return;
        }
        if (context.popupMode == 0) {
            // Arrow keys move focus and rows inside the layout and never send anything.
            if (keycode == -1 || keycode == -2 || keycode == -3 || keycode == -4) {
                context.menu.handleKey(keycode);
                return;
            }
            // Keys other than confirm fall into this block: -7 leaves and 48 views a pet. -7 drops
            // both lists, so the next visit needs a fresh readDepot.
            if (keycode != -5 && keycode != -6) {
                if (keycode == -7) {
                    depotPets = null;
                    packPets = null;
                    context.setScreen(context.pendingAction3, true);
                    return;
                }
                // Key 48 views the selected pet of either list. Clearing firstLoad lets
                // readPetBase store that pet's skill items.
                if (keycode == 48) {
                    byte index = -1;
                    byte mtype;
                    if ((mtype = context.menu.focusedChild) == 1 || mtype == 3) {
                        index = (byte) ((Candidate) context.menu.getChild(mtype)).getSelected();
                    }
                    CandidatePet slot;
                    if (mtype == 1) {
                        if (index >= 0 && depotPets != null && index < depotPets.length && (slot = depotPets[index]) != null) {
                            sendPetSelect(slot.id);
                            firstLoad = false;
                        }
                    } else if (mtype == 3 && index >= 0 && packPets != null && index < packPets.length
                            && (slot = packPets[index]) != null) {
                        sendPetSelect(slot.id);
                        firstLoad = false;
                    }
                }
            } else {
                // Confirm chooses the action from the focused list and row, using the same rules
                // as the softkey labels in paintDepot.
                byte index = -1;
                CandidatePet slot = null;
                byte mtype;
                if ((mtype = context.menu.focusedChild) == 1 || mtype == 3) {
                    index = (byte) ((Candidate) context.menu.getChild(mtype)).getSelected();
                }
                if (mtype == 1) {
                    // A depot row past the opened entries asks to expand, and readDepotStatus
                    // handles the answer.
                    if (index >= (depotPets == null ? 0 : depotPets.length)) {
                        sendDepotExpand((byte) 0);
                        return;
                    }
                    if (index != -1) {
                        slot = depotPets[index];
                    }
                    // Only an occupied depot row is moved out (direction 0).
                    if (slot != null) {
                        sendDepotMove((byte) 0, index);
                    }
                } else if (mtype == 3) {
                    if (index != -1) {
                        slot = packPets[index];
                    }
                    if (slot != null) {
                        // Only a pack pet with flag 0 may go in (direction 1); any other flag gets
                        // a message instead.
                        if (slot.flag == 0) {
                            sendDepotMove((byte) 1, index);
                            return;
                        }
                        session.messageBox.addText("Thu\u0301 nu\u00f4i trong tra\u0323ng tha\u0301i nghi\u0309 m\u01a1\u0301i co\u0301 th\u00ea\u0309 cho va\u0300o ba\u0309n thu\u0301 nu\u00f4i");
                    }
                }
            }
        } else if (context.popupMode == 1) {
            // In the expansion popup, confirm sends cmd 1 and -7 closes the popup without sending.
            if (keycode == -5 || keycode == -6) {
                sendDepotExpand((byte) 1);
                return;
            }
            if (keycode == -7) {
                context.popupMode = 0;
            }
        }
    }

    private void swapDepotSlot(boolean put, byte id, byte slot) {
        // The error tip stays set unless a move succeeds, so any index out of range or an occupied
        // target shows it.
        String tip = "Vi\u0323 tri\u0301 sai";
        // A put moves packPets[id] to depotPets[slot]; otherwise depotPets[id] moves to
        // packPets[slot]. The target row must be empty.
        if (put) {
            // 从行囊放入仓库
            if (id >= 0 && id < packPets.length && slot >= 0 && slot < depotPets.length && depotPets[slot] == null) {
                // The same object moves between lists, and its flag is reset to 0 after the move.
                depotPets[slot] = packPets[id];
                packPets[id] = null;
                depotPets[slot].flag = 0;
                tip = null;
            }
        } else if (id >= 0 && id < depotPets.length && slot >= 0 && slot < packPets.length && packPets[slot] == null) {
            packPets[slot] = depotPets[id];
            depotPets[id] = null;
            packPets[slot].flag = 0;
            tip = null;
        }
        if (tip != null) {
            session.messageBox.addText(tip);
        }
    }

    private static boolean isPetTypeItem(byte gtype) {
        // True only for type codes 33, 52 and 55. The option menu and the state 6 picker use this
        // same test.
        if (gtype != 33 && gtype != 52 && gtype != 55) {
            return false;
        }
        return true;
    }
}
