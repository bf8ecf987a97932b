package unnamed;
import java.util.Vector;
import app.game.data.Actions;
import app.game.data.GameLabels;
import app.game.data.QuestTexts;

/**
 * Holds per-session client state and parses server replies from reader. Every read method must
 * consume fields in the exact order the server writes them, even when the value is dropped, or
 * every later field in the packet shifts.
 */
public final class GameSession {
    public GameCanvas2 connection;
    public MessageBox messageBox;
    public ItemDatabase menu;
    public Settings settings;
    Inventory inventory2 = new Inventory();
    ChatController objectManager = new ChatController(this);
    byte[] buffer = new byte[8];
    CharacterStats player = new CharacterStats();
    ReadBuffer handlerTable = new ReadBuffer();
    /**
     * Slot 0 is bumped in acceptQuest whenever a removed quest entry was claimed.
     */
    private byte[] counters = new byte[2];
    public static byte MODE_WAIT = 2;
    public boolean busy = false;
    public byte mode2 = 0;
    public static byte KIND_ONE = 1;
    public static byte KIND_TWO = 2;
    public PacketBuffer reader = new PacketBuffer();
    public int playerId;
    public GuildScreen2 actionPanel;
    public TextFormatter guildData;
    public TradeState bankData;
    public SecondaryPanel secondaryPanel;
    Vector pendingList;
    public byte level2;
    public byte status;
    public PopupMenu dialog;
    public ReadBuffer dialogTree;
    int flagIndex;
    public boolean alive;
    private long[] timestamps;
    private ActionMode scriptState;
    private Vector logs;
    public Vector bagItems;
    public byte dialogAction;
    public int currentQuest;
    public byte choiceCode;
    public byte bagIndex;
    public String[][] factionNames;
    public String factionName;
    public String[] factionRanks;
    public String requirementText;
    public int[][] levelCaps;
    public byte[] counts2;
    TextListMenu currentEffect;
    byte debuffMode;
    public byte attrX;
    public byte attrZ;

    // Lays the lines out in pages of five entries each
    private void paginateLines(String[] lines, int countA, int countB, int countC, String[][] groupA, byte flagB, String[][] groupB) {
        // Page count is ceil(total / 5) with a minimum of one. For example, 12 entries give 3
        // pages and 10 give 2. groupA and groupB cells are placed on top of this total, so their
        // sizes must fit the pages it allocates.
        int total = lines.length + countA + countB;
        int row = 0;
        int col = 0;
        if (total <= 5) {
            this.factionNames = new String[1][5];
        } else if (total % 5 == 0) {
            this.factionNames = new String[total / 5][5];
        } else {
            this.factionNames = new String[total / 5 + 1][5];
        }
        int padRow = 0;
        int padCol = 0;
        // Pre-filling with "" leaves the unused cells of the last page empty rather than null.
        for (int r = 0; r < this.factionNames.length; r++) {
            for (int c = 0; c < this.factionNames[r].length; c++) {
                this.factionNames[r][c] = "";
            }
        }

        for (int r = 0; r < lines.length; r++) {
            // Moves to the next page before writing whenever the running index reaches a multiple
            // of 5, so the index-5 entry lands at [1][0].
            if (col > 0 && col % 5 == 0) row++;
            this.factionNames[row][col % 5] = lines[r];
            col++;
        }

        // === 2. Điều kiện nhận ===
        if (countB > 0) {
            if (col > 0 && col % 5 == 0) row++;
            this.factionNames[row][col % 5] = "\u0110i\u00ea\u0300u ki\u00ea\u0323n nh\u00e2\u0323n:";
            col++;
            for (int r = 0; r < groupA.length; r++) {
                for (int c = 0; c < groupA[r].length; c++) {
                    if (col > 0 && col % 5 == 0) row++;
                    this.factionNames[row][col % 5] = groupA[r][c];
                    col++;
                }
            }
        }

        // === 3. Điều kiện hoàn thành ===

        if (flagB> 0) {
            if (col > 0 && col % 5 == 0) row++;
            this.factionNames[row][col % 5] = "\u0110i\u00ea\u0300u ki\u00ea\u0323n hoa\u0300n tha\u0300nh";
            col++;
            for (int r = 0; r < groupB.length; r++) {
                for (int c = 0; c < groupB[r].length; c++) {
                    if (col > 0 && col % 5 == 0) row++;
                    this.factionNames[row][col % 5] = groupB[r][c];
                    col++;
                }
            }
        }
     }


    private void loadQuestPages(ItemData item) {
        int unusedPage = 0;
        String text = this.localizeText(this.reader.readString());
        // The item and the session share the same PopupMenu instance.
        item.menu = this.dialog = new PopupMenu(text, 14202742, (short) 210);
        String[] lines;
        int length = (lines = StringUtil.wrapText(text, 210)).length;
        int row = 0;
        int col = 0;
        byte perPage = Config.linesPerPage;
        // Same page rule as paginateLines, with Config.linesPerPage cells per page instead of 5.
        if (length <= perPage) {
            this.factionNames = new String[1][perPage];
        } else if (length % perPage == 0) {
            this.factionNames = new String[length / perPage][perPage];
        } else {
            this.factionNames = new String[length / perPage + 1][perPage];
        }
        int unusedIndex = 0;
        for (int r = 0; r < this.factionNames.length; r++) {
            for (int c = 0; c < this.factionNames[r].length; c++) {
                this.factionNames[r][c] = "";
            }
        }

        for (int r = 0; r < length; r++) {
            if (col > 0 && col % perPage == 0) row++;
            this.factionNames[row][col % perPage] = lines[r];
            col++;
        }

        // The item keeps a reference to this page array. Later cell edits through factionNames
        // show up in item.pages until factionNames is reassigned.
        item.pages = this.factionNames;
    }

    private void readQuestInfo() {
        byte perPage = Config.linesPerPage;
        this.setMode(MODE_WAIT);
        byte code;
        if ((code = this.reader.readByte()) == 0) {
            String text = this.localizeText(this.reader.readString());
            // The event id and byte array come between the text and the end of the reply, so they
            // must be read before the text is paginated.
            this.applyQuestEvent(this.reader.readInt(), this.readByteArray());
            String[] lines;
            int length = (lines = StringUtil.wrapText(text, 210)).length;
            // Index of the last page. For 7 lines at 3 per page this is 2. With zero lines, -1 /
            // perPage truncates to 0 in Java.
            this.flagIndex = (length - 1) / perPage;
            int row = 0;
            int col = 0;
            if (length <= perPage) {
                this.factionNames = new String[1][perPage];
            } else if (length % perPage == 0) {
                this.factionNames = new String[length / perPage][perPage];
            } else {
                this.factionNames = new String[length / perPage + 1][perPage];
            }
            int unusedIndex = 0;
            for (int r = 0; r < this.factionNames.length; r++) {
                for (int c = 0; c < this.factionNames[r].length; c++) {
                    this.factionNames[r][c] = "";
                }
            }

            for (int r = 0; r < lines.length; r++) {
                if (col > 0 && col % perPage == 0) row++;
                this.factionNames[row][col % perPage] = lines[r];
                col++;
            }
        }
    }

    private final void applyQuestEvent(int questId, byte[] data) {
        // An id of -1 means no event. Nothing is applied and no quest is touched.
        if (questId == -1) {
            return;
        }
        String key = String.valueOf(questId);
        EnemyUnit enemy;
        // The id is looked up first among enemy units, then among monster units. Only the first
        // match gets the data.
        if ((enemy = (EnemyUnit) this.objectManager.enemyUnits.get(key)) == null) {
            MonsterUnit monster;
            if ((monster = (MonsterUnit) this.objectManager.monsterUnits.get(key)) != null) {
                monster.applyData(data);
            }
        } else {
            enemy.applyData(data);
        }

        Quest quest = null;
        for (byte i = 0; i < this.logs.size(); i++) {
            Quest found;
            if ((found = (Quest) this.logs.elementAt(i)).questId == questId) {
                quest = found;
                break;
            }
        }

        if (quest != null) {
            if (data != null) {
                for (byte i = 0; i < data.length; i++) {
                    String label;
                    // Only codes inside the action table with a non-empty label change the label,
                    // so the last such code wins.
                    if (data[i] >= 0 && data[i] < Actions.actionNames.length && !(label = GameLabels.getLabel(data[i])).equals("")) {
                        quest.label = "[" + label + "]";
                    }

                    if (data[i] == 45) {
                        quest.statusCode = 5;
                    }
                }

                // The final status comes only from data[0]: values of 2 or less are kept and
                // anything else becomes -1.
                quest.statusCode = -1;
                if (data[0] <= 2) {
                    quest.statusCode = data[0];
                }
            } else {
                quest.statusCode = -1;
                quest.label = "";
            }
        }

    }

    private void skipQuestEvents() {
        // Each entry is an int id followed by a byte array, and each one is applied. A count of
        // zero or less reads nothing further.
        byte count = this.reader.readByte();
        int unusedIndex = 0;

        for (byte i = 0; i < count; i++) {
            this.applyQuestEvent(this.reader.readInt(), this.readByteArray());
        }

    }

    private void completeQuest() {
        this.setMode(MODE_WAIT);
        byte code;
        if ((code = this.reader.readByte()) == 0) {
            ItemData item = this.readNpcData();
            this.handlerTable.add(item);
            ItemData treeEntry;
            (treeEntry = (ItemData) this.dialogTree.entries.get(String.valueOf(item.id))).progress = item.progress;
            this.messageBox.show("Ba\u0323n \u0111a\u0303 nh\u00e2\u0323n r\u00f4\u0300i" + item.name + "Nhi\u00ea\u0323m vu\u0323");
            this.setStatus((short) 10);
            this.updateNextTimer();
            if (this.settings != null) {
                this.settings.notifyCompleted(item.name);
            }
        } else {
            // A non-zero code is followed by a server message string.
            this.messageBox.show(this.reader.readString());
        }

    }

    private void readQuestRewards() {
        byte count;
        if ((count = this.reader.readByte()) > 0) {
            int unusedIndex = 0;

            byte i;
            for (i = 0; i < count; i++) {
                this.showRewardLine();
            }

            // The second count is only present on the wire when the first count is positive.
            count = this.reader.readByte();

            for (i = 0; i < count; i++) {
                this.readItemSlot();
            }

        }
    }

    private void acceptQuest() {
        this.setMode(MODE_WAIT);
        byte code;
        if ((code = this.reader.readByte()) == 0) {
            ItemData item;
            if ((item = (ItemData) this.handlerTable.entries.get(String.valueOf(this.currentQuest))) != null) {
                this.messageBox.showFormatted("Ba\u0323n hoa\u0300n tha\u0300nh r\u00f4\u0300i <#|c=0|a=|$>" + item.name + "</#>");
            }

            int questId = this.currentQuest;
            GameSession session = this;
            String key = String.valueOf(questId);
            ItemData entry;
            // Claimed entries are counted in counters[0] before both tables drop the key.
            if ((entry = (ItemData) session.handlerTable.entries.get(key)).claimed) {
                session.counters[0]++;
            }

            session.handlerTable.remove(key);
            session.dialogTree.remove(key);
            session.updateNextTimer();
            int newId;
            // A positive id continues with a follow-up quest. Anything else ends the chain and
            // re-enters the map with playerId.
            if ((newId = this.reader.readInt()) > 0) {
                switch (this.dialogAction) {
                    case -1:
                        this.playerId = -1;
                        break;
                    case 0:
                        // Replaces the current bag entry with a placeholder of code -3 appended at
                        // the end, and points bagIndex at it. The byte cast limits the bag to 127
                        // entries.
                        this.bagItems.removeElementAt(this.bagIndex);
                        this.currentQuest = newId;
                        MenuEntry menuEntry;
                        (menuEntry = new MenuEntry()).code = -3;
                        this.bagItems.addElement(menuEntry);
                        this.bagIndex = (byte) (this.bagItems.size() - 1);
                }

                this.alive = false;
                this.currentQuest = newId;
                this.sendDialogChoice(newId, this.dialogAction);
            } else {
                this.alive = true;
                this.sendEnterMap(this.playerId);
            }
        } else {
            if (code == -1) {
                this.messageBox.show("Ha\u0300nh trang \u0111\u00e2\u0300y, kh\u00f4ng nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c ph\u00e2\u0300n th\u01b0\u01a1\u0309ng!");
            } else if (code == -2) {
                // Code -2 carries one extra byte, which is inserted into the message.
                this.messageBox.show("Ba\u0323n m\u00f4\u0303i nga\u0300y nhi\u00ea\u0300u nh\u00e2\u0301t n\u00f4\u0323p" + this.reader.readByte() + "nhi\u00ea\u0323m vu\u0323 h\u0103\u0300ng nga\u0300y");
            }

            this.setStatus((short) 10);
        }

    }

    private void abandonQuest() {
        this.setMode(MODE_WAIT);
        // true resets mode2 to 0. false sets mode2 to 1 and shows the failure text.
        if (this.reader.readBoolean()) {
            this.mode2 = 0;
        } else {
            this.mode2 = 1;
            this.messageBox.show("Hu\u0309y nhi\u00ea\u0323m vu\u0323 th\u00e2\u0301t ba\u0323i");
        }

    }

    private void readQuestData(ItemData item) {
        byte count = this.reader.readByte();
        Vector labels = new Vector();
        Vector argTables = new Vector();
        Vector itemNames = new Vector();
        Vector itemArgs = new Vector();
        byte count1 = 0;
        byte count2 = 0;

        // count covers every entry including each member of a group. Group kinds advance i by
        // groupCount - 1 so that each member uses up one slot.
        for (int i = 0; i < count; ++i) {
            byte kind = this.reader.readByte();
            int[] args = new int[10];
            switch (kind) {
                case 0:
                case 2:
                case 3:
                case 9:
                case 12:
                case 16:
                case 17:
                    args[0] = this.reader.readInt();
                    labels.addElement(GameLabels.statLabels[kind]);
                    argTables.addElement(args);
                    ++count1;
                    break;
                case 1:
                case 13:
                    // Kinds 1 and 13 carry a short on the wire, while the other single-value kinds
                    // carry an int.
                    args[0] = this.reader.readShort();
                    labels.addElement(GameLabels.statLabels[kind]);
                    argTables.addElement(args);
                    ++count1;
                    break;
                case 4:
                case 10:
                case 14:
                case 15:
                    args[0] = this.reader.readInt();
                    labels.addElement(GameLabels.statLabels[kind]);
                    argTables.addElement(args);
                    ++count1;
                    break;
                case 5:
                case 18: {
                    byte groupCount;
                    // A group count of zero or less stops parsing right away. factionRanks,
                    // levelCaps, counts2 and the item fields keep their previous values.
                    if ((groupCount = this.reader.readByte()) <= 0) {
                        return;
                    }

                    Vector[] idsByKind = new Vector[6];

                    for (byte v = 0; v < 6; ++v) {
                        idsByKind[v] = new Vector();
                    }

                    Object unusedItem = null;
                    Item3[] entries = new Item3[groupCount];

                    byte g;
                    for (g = 0; g < groupCount; ++g) {
                        int[] entryArgs;
                        (entryArgs = new int[10])[5] = this.reader.readByte();
                        entries[g] = this.readItemEntry(false);
                        entryArgs[9] = entries[g].locked ? 1 : 0;
                        entryArgs[0] = entries[g].kind;
                        entryArgs[1] = ((Item3) entries[g]).quality;
                        String itemName = ((Item3) entries[g]).name;
                        entryArgs[2] = ((Item3) entries[g]).itemId;
                        entryArgs[4] = entries[g].count;
                        entryArgs[7] = entries[g].grade;
                        entryArgs[8] = entries[g].bound ? 1 : 0;
                        entryArgs[6] = entries[g].sealed ? 1 : 0;
                        entryArgs[3] = entries[g].slot;
                        // Only kind 0 keeps its count. Every other kind reports 0.
                        if (entryArgs[0] != 0) {
                            entryArgs[4] = 0;
                        }

                        // kind must be 0 to 5 to index idsByKind. The ids are later parsed back as
                        // short values, so they must fit in a short.
                        idsByKind[entryArgs[0]].addElement(String.valueOf(entryArgs[2]));
                        itemNames.addElement(itemName);
                        itemArgs.addElement(entryArgs);
                        ++count2;
                    }

                    i += groupCount - 1;

                    for (g = 0; g < 6; ++g) {
                        int size;
                        if ((size = idsByKind[g].size()) > 0) {
                            short[] ids = new short[size];

                            for (byte k = 0; k < size; ++k) {
                                ids[k] = Short.parseShort((String) idsByKind[g].elementAt(k));
                            }

                            this.applyEffects(ids, true);
                        }
                    }
                    break;
                }
                case 6: {
                    byte groupCount;
                    if ((groupCount = this.reader.readByte()) <= 0) {
                        return;
                    }

                    for (byte g = 0; g < groupCount; ++g) {
                        int[] entryArgs;
                        (entryArgs = new int[10])[5] = this.reader.readByte();
                        // A negative args[0] marks a non-item reward: -2 here, -1 in case 7. This
                        // keeps these entries apart from item kinds 0 to 5.
                        entryArgs[0] = -2;
                        entryArgs[1] = this.reader.readInt();
                        itemNames.addElement(this.reader.readString());
                        itemArgs.addElement(entryArgs);
                        ++count2;
                    }

                    i += groupCount - 1;
                    break;
                }
                case 7: {
                    byte groupCount;
                    if ((groupCount = this.reader.readByte()) <= 0) {
                        return;
                    }

                    for (byte g = 0; g < groupCount; ++g) {
                        int[] entryArgs;
                        (entryArgs = new int[10])[5] = this.reader.readByte();
                        entryArgs[0] = -1;
                        entryArgs[1] = this.reader.readInt();
                        entryArgs[3] = this.reader.readByte();
                        String text = this.reader.readString();
                        entryArgs[2] = this.reader.readShort();
                        itemNames.addElement(text);
                        itemArgs.addElement(entryArgs);
                        ++count2;
                    }

                    i += groupCount - 1;
                    break;
                }
                case 8:
                    // The text is kept in requirementText, and its args row stays all zeros.
                    this.requirementText = this.reader.readString();
                    labels.addElement(GameLabels.statLabels[kind]);
                    argTables.addElement(args);
                    ++count1;
                    break;
                case 11: {
                    byte groupCount;
                    if ((groupCount = this.reader.readByte()) > 0) {
                        for (byte g = 0; g < groupCount; ++g) {
                            String text = this.reader.readString();
                            args[0] = this.reader.readInt();
                            itemNames.addElement(text);
                            itemArgs.addElement(args);
                            ++count1;
                        }

                        i += groupCount - 1;
                    }
                    break;
                }
                default:
                    break;
            }
        }

        int total = labels.size() + itemNames.size();
        Object unusedNames = null;
        Object unusedArgs = null;
        String[] names;
        // Rows are listed with the labels first, then the item names. Rows and args tables line up
        // index for index.
        this.factionRanks = names = new String[total];
        int[][] argsTable;
        this.levelCaps = argsTable = new int[total][];
        // index and k are bytes, so the combined total must stay at or below 127.
        byte index = 0;
        int unusedIndex = 0;
        byte k;
        for (k = 0; k < labels.size(); ++k) {
            names[index] = (String) labels.elementAt(k);
            argsTable[index] = (int[]) argTables.elementAt(k);
            ++index;
        }

        for (k = 0; k < itemNames.size(); ++k) {
            names[index] = (String) itemNames.elementAt(k);
            argsTable[index] = (int[]) itemArgs.elementAt(k);
            ++index;
        }

        byte[] counts = new byte[]{count1, count2};
        // counts2 must already be allocated with at least two slots.
        this.counts2[0] = count1;
        this.counts2[1] = count2;
        item.argsTable = argsTable;
        item.entryNames = names;
        item.entryCounts = counts;
    }

    private void startQuest() {
        this.setMode(MODE_WAIT);
        this.mode2 = 0;
        byte code;
        if ((code = this.reader.readByte()) == 0) {
            int questId;
            String key = String.valueOf(questId = this.reader.readInt());
            this.choiceCode = this.reader.readByte();
            String text = this.localizeText(this.reader.readString());
            this.dialog = new PopupMenu(text, 14202742, (short) 210);
            ItemData item;
            if ((item = (ItemData) this.handlerTable.entries.get(key)) != null) {
                // item.category must be a valid index into QuestTexts.taskNames.
                this.factionName = "[" + item.title + "]" + item.name + "[" + QuestTexts.taskNames[item.category] + "]";
            } else {
                this.mode2 = 1;
            }

            this.readQuestData(item);
        } else {
            this.mode2 = 1;
        }
    }

    private void updateQuestProgress() {
        int questId;
        String key = String.valueOf(questId = this.reader.readInt());
        byte progress = this.reader.readByte();
        int unusedIndex = 0;
        int[] values = null;
        byte valueCount;
        // The values are read before any lookup, so the stream stays aligned even when the quest
        // is unknown locally.
        if ((valueCount = this.reader.readByte()) > 0) {
            values = new int[valueCount];

            for (byte v = 0; v < valueCount; ++v) {
                values[v] = this.reader.readInt();
            }
        }

        Object unusedText = null;
        ItemData item = (ItemData) this.handlerTable.entries.get(key);
        ItemData treeItem;
        if ((treeItem = (ItemData) this.dialogTree.entries.get(key)) != null) {
            treeItem.progress = progress;
        }

        if (item != null) {
            item.progress = progress;

            int line;
            for (line = 0; line < valueCount; ++line) {
                // A message is shown only for values that changed, in the form "name label
                // value/count unit".
                if (item.values[line] != values[line]) {
                    item.values[line] = values[line];
                    this.messageBox.show(item.name + " " + item.labels[line] + "  " + item.values[line] + "/" + item.counts[line] + " " + item.units[line]);
                }
            }

            // Progress 1 marks the quest done, and category 0 quests also refresh the player.
            // Progress 3 only shows the failure text.
            if (progress == 1) {
                item.done = true;
                this.messageBox.showFormatted("<#|c=0|a=|$>" + item.name + "</#>" + "\u0110a\u0303 hoa\u0300n tha\u0300nh!");
                if (item.category == 0) {
                    this.player.refresh();
                }
            } else if (progress == 3) {
                this.messageBox.showFormatted("<#|c=0|a=|$>" + item.name + "</#>" + "Th\u00e2\u0301t ba\u0323i!");
            }

            this.updateNextTimer();
        }

        // A trailing quest event always follows, whether or not the quest was found.
        this.applyQuestEvent(this.reader.readInt(), this.readByteArray());
    }

    private void readNpcState(Combatant combatant, byte mode) {
        // Mode 2 leaves the current state untouched.
        if (mode != 2) {
            combatant.setState(mode);
        }

        combatant.pendingCount = 0;
        combatant.hp = this.reader.readByte();
        combatant.mp = this.reader.readByte();
        combatant.sp = this.reader.readByte();
        combatant.speed = this.reader.readInt();
        combatant.setTarget(this.reader.readInt());
        combatant.setPosition(this.reader.readInt(), this.reader.readInt());
        ((PlayerStats) combatant).title = this.reader.readString();
    }

    private void readNpcData(Combatant combatant, byte mode) {
        byte count = this.reader.readByte();
        combatant.setLevel(count);
        int unusedIndex = 0;
        for (byte k = 0; k < count; k++) combatant.setEffect(this.reader.readShort(), k);
        byte direction = this.reader.readByte();
        byte posA = this.reader.readByte();
        byte posB = this.reader.readByte();
        // Direction and coords are always read to stay aligned, but mode 2 drops them and
        // deactivates the combatant.
        if (mode != 2) {
            combatant.setDirection(direction);
            combatant.setCoords(posA, posB);
        } else combatant.active = false;

        byte anim = this.reader.readByte();
        short s = -1;
        // The short is present only when anim is non-negative. Otherwise -1 is passed on.
        if (anim >= 0) s = this.reader.readShort();
        combatant.setAnimation(anim, s);
        boolean flag;
        // The boolean is on the wire only for type 3 combatants.
        if (((Position) combatant).type == 3 && (flag = this.reader.readBoolean())) {
            int id;
            String text = String.valueOf(id = this.reader.readInt());
            byte extra = this.reader.readByte();
            combatant.hasExtra = true;
            this.applyTradeWindow(combatant, id, text, extra, combatant.bonusValues);
        }
        byte extraCount = this.reader.readByte();
        for (byte k = 0; k < extraCount; k++) {
            AuctionItem auction;
            (auction = new AuctionItem()).kind = this.reader.readByte();
            auction.itemId = this.reader.readShort();
            auction.quantity = this.reader.readShort();
            ActionState action = this.readStatusList();
            auction.applyTo(combatant, action.actionCode, action.argument);
            combatant.addItem(auction);
        }
        // Trailing fields are read and dropped to keep the reader aligned. The last byte is
        // followed by a short only when it is non-negative.
        this.reader.readByte();
        this.reader.readByte();
        byte tail;
        if ((tail = this.reader.readByte()) >= 0) this.reader.readShort();
    }

    private void readQuestFlags(CharacterStats stats, byte slot, byte flag) {
        // The slot's list is cleared before the flag check, so flag 0 leaves it empty.
        if (stats != null && slot != -1) stats.questFlags[slot].removeAllElements();
        if (flag == 0) return;
        byte count = this.reader.readByte();
        // Entries are read even when stats is null or slot is -1, so the stream is always fully
        // consumed.
        for (int i = 0; i < count; i++) {

            short[] entry;
            (entry = new short[4])[0] = this.reader.readShort();
            // An entry of -1 carries no further fields. Otherwise a short and a byte follow.
            // entry[3] is never read and stays 0.
            if (entry[0] != -1) {
                entry[1] = this.reader.readShort();
                entry[2] = (short) this.reader.readByte();
            }
            if (stats != null && slot != -1) stats.questFlags[slot].addElement(entry);
        }
    }

}
