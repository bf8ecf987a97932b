package unnamed;

import app.game.data.Actions;
import app.game.data.core.ColorTable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Holds one player's session state and turns server replies into the parallel arrays the screens
 * draw from.
 */
public final class GameSession {
    public GameScreen gameData;
    public NetworkClient connection;
    public ChatPanel messageBox;
    public UiPanel menu;
    public Settings settings;
    Connection2 connection2;
    Inventory inventory2 = new Inventory();
    CharacterStats player = new CharacterStats();
    GuildInfo gameCanvas;
    public byte dialog2 = 0;
    public static byte stateReady = 1;
    public static byte MODE_WAIT = 2;
    public int selectedIndex = 0;
    public byte mode2 = 0;
    public byte level;
    /**
     * Shared by all sessions; applyIdValue and applyEffects with true replace it.
     */
    public static Hashtable cache = new Hashtable();
    public PacketBuffer reader = new PacketBuffer();
    public PacketBuffer outPacket = new PacketBuffer();
    public GuildScreen itemPanel;
    public ImageCache friendPanel;
    public CharacterInfo skillBook;
    public ItemBank characterSheet;
    public MapView friendList;
    public boolean dirty2;
    public boolean visible = true;
    public Hashtable cacheTable = new Hashtable();
    private byte[] DIRECTIONS = {-1, 0, 1, 1, 0, 2};
    public byte count;
    public String[] nameList;
    public short[] shortValues;
    public byte[] dataBytes;
    private byte[] keyBuffer;
    public int[] ids;
    byte lastCommand3;
    public byte status;
    private short counter2;
    int[][] cellCounts;
    public EffectList dialogTree;
    byte[][] blobs;
    private Vector[] entryNames;
    public short[][] cooldownTable;
    public byte actionCode;
    public String[][] descTable;
    public short[][] fieldTypes;
    public byte direction2;
    int currentSlot;
    public Hashtable actorMap;
    public int killCount;
    int deathCount;
    public int dropRate;
    private long[] timestamps;
    public short protocolVersion;
    public Vector[] buckets;
    private Vector logs;
    public int[] bonusValues;
    public String[] itemNames4;
    public short[][] craftTable;
    public byte[] craftCounts;
    public String[] itemDescs;
    public int[] intValues;
    public String[] eventNames;
    public byte[] byteValues;
    public String[] achievementNames;
    public int currentQuest;
    public int bonus;
    public String[][] infoLines2;
    public boolean hasText;
    public int textOffset;
    public String currentText;
    public Vector textLines2;
    private String[] classNames;
    public String[][] itemNames3;
    public int[][] itemCounts2;
    private static byte[][] initTable;
    private Vector effects;
    Vector questList;
    boolean isMuted;
    String lastWhisper;
    String lastGuildMsg;
    boolean isHidden;
    boolean confirmed3;
    public byte hpBonus;
    public byte attrX;
    public byte attrZ;
    
    public final void buildItemArrays() {
        int size;
        // An empty log list returns before the arrays are cleared, so any arrays from an earlier
        // call stay in place.
        if ((size = this.logs.size()) <= 0) {
            return;
        }
        final Vector logs2 = new Vector();
        for (int i = 0; i < size; ++i) {
            final Quest quest;
            // Quests are re-inserted one at a time into a new vector. Status 5 goes to the front,
            // so later 5s land ahead of earlier ones. Other statuses go before the first entry
            // that is negative or has a higher, non-5 status, so equal statuses keep arrival
            // order. Example: arrival [2, 5a, -1, 1, 5b] gives [5b, 5a, 1, 2, -1].
            final byte status = (quest = (Quest)this.logs.elementAt(i)).status;
            final int size2 = logs2.size();
            boolean b = false;
            // status 5 first, then ascending status; -1 is appended last
            if (status != -1) {
                for (int j = 0; j < size2; ++j) {
                    final Quest quest2;
                    final byte status2 = (quest2 = (Quest)logs2.elementAt(j)).status;
                    b = (status == 5 || status2 < 0 || (status2 != 5 && status < status2));
                    if (b) {
                        logs2.insertElementAt(quest, j);
                        break;
                    }
                }
            }
            if (!b) {
                logs2.addElement(quest);
            }
        }
        this.logs = logs2;
        // The five arrays are parallel: index k in each describes the k-th quest of the sorted
        // list.
        this.clearItemArrays();
        this.itemNames4 = new String[size];
        this.craftTable = new short[size][2];
        this.bonusValues = new int[size];
        this.craftCounts = new byte[size];
        this.itemDescs = new String[size];
        for (int k = 0; k < size; ++k) {
            final Quest quest;
            this.bonusValues[k] = (quest = (Quest)this.logs.elementAt(k)).id;
            this.itemNames4[k] = quest.name;
            this.craftTable[k][0] = quest.level;
            this.craftTable[k][1] = quest.progress;
            this.craftCounts[k] = quest.status;
            this.itemDescs[k] = quest.description;
        }
    }
    
    /**
     * These five arrays are always cleared together; null means no quest data.
     */
    public final void clearItemArrays() {
        this.bonusValues = null;
        this.itemNames4 = null;
        this.craftTable = null;
        this.craftCounts = null;
        this.itemDescs = null;
    }
    
    public final void clearOptionArrays() {
        this.intValues = null;
        this.eventNames = null;
        this.byteValues = null;
        this.achievementNames = null;
    }
    
    public final void resetTextLines() {
        if (this.messageBox != null) {
            this.messageBox.clear();
        }
        // textLines2 must be non-null here, unlike messageBox.
        this.textLines2.removeAllElements();
        this.hasText = false;
        this.textOffset = 0;
    }
    
    /**
     * Only the first line added after a reset becomes currentText; later lines wait in the queue.
     */
    private void addText(final String s) {
        this.textLines2.addElement(s);
        if (!this.hasText) {
            if (this.textLines2.size() > 0) {
                this.currentText = (String)this.textLines2.elementAt(0);
            }
            this.hasText = true;
            this.textOffset = 0;
        }
    }
    
    /**
     * Sets the shown text directly and leaves the queued lines untouched.
     */
    public final void setCurrentText(final String currentText) {
        this.currentText = currentText;
        this.hasText = true;
        this.textOffset = 0;
    }
    
    public final void updateStatDisplay() {
        // itemNames3 and itemCounts2 need at least initTable.length rows of two cells each. The
        // first byte of each initTable row selects the stat.
        final GameSession gameSession = this;
        for (int i = 0; i < gameSession.initTable.length; ++i) {
            final byte n = gameSession.initTable[i][0];
            final int n2 = i;
            final GameSession gameSession2 = gameSession;
            // Only the first five rows show the signed modifier next to the base value. Later rows
            // show the base value alone, but still colour it by the modifier's sign.
            if (n2 < 5) {
                final GameSession gameSession3 = gameSession2;
                gameSession3.itemNames3[n2][0] = gameSession2.classNames[n];
                gameSession3.itemCounts2[n2][0] = Config.stateColors[0];
                gameSession3.itemNames3[n2][1] = new StringBuffer().append("\uff1a").append(StringUtil.format(gameSession2.player.baseStats[n], Actions.ranges[n][0], Actions.ranges[n][1])).toString();
                gameSession3.itemCounts2[n2][1] = Config.stateColors[0];
                if (gameSession2.player.modifiers[n] < 0) {
                    // Colour index 2 marks a negative modifier, 1 a positive one and 3 none. Index
                    // 0 is used for the label column.
                    gameSession3.itemCounts2[n2][1] = Config.stateColors[2];
                    final StringBuffer sb = new StringBuffer();
                    final String[] array = gameSession2.itemNames3[n2];
                    final byte b = 1;
                    array[b] = sb.append(gameSession2.itemNames3[n2][b]).append("(").append((gameSession2.player.modifiers[n] <= 0) ? "-" : "+").append(StringUtil.format(gameSession2.player.modifiers[n], Actions.ranges[n][0], Actions.ranges[n][1])).append(")").toString();
                }
                else if (gameSession2.player.modifiers[n] > 0) {
                    gameSession3.itemCounts2[n2][1] = Config.stateColors[1];
                    final StringBuffer sb2 = new StringBuffer();
                    final String[] array2 = gameSession2.itemNames3[n2];
                    final byte b2 = 1;
                    array2[b2] = sb2.append(gameSession2.itemNames3[n2][b2]).append("(").append((gameSession2.player.modifiers[n] <= 0) ? "-" : "+").append(StringUtil.format(gameSession2.player.modifiers[n], Actions.ranges[n][0], Actions.ranges[n][1])).append(")").toString();
                }
                else {
                    gameSession3.itemCounts2[n2][1] = Config.stateColors[3];
                }
            }
            else {
                final GameSession gameSession4 = gameSession2;
                gameSession4.itemNames3[n2][0] = gameSession2.classNames[n];
                gameSession4.itemCounts2[n2][0] = Config.stateColors[0];
                gameSession4.itemNames3[n2][1] = new StringBuffer().append("\uff1a").append(StringUtil.format(gameSession2.player.baseStats[n], Actions.ranges[n][0], Actions.ranges[n][1])).toString();
                if (gameSession2.player.modifiers[n] < 0) {
                    gameSession4.itemCounts2[n2][1] = Config.stateColors[2];
                }
                else if (gameSession2.player.modifiers[n] > 0) {
                    gameSession4.itemCounts2[n2][1] = Config.stateColors[1];
                }
                else {
                    gameSession4.itemCounts2[n2][1] = Config.stateColors[3];
                }
            }
        }
        gameSession.gameData.headerLabels = new String[] { gameSession.player.nameLabel, gameSession.player.titleLabel, gameSession.player.guildLabel };
    }
    
    /**
     * Returns the length of the longest of up to three rows, minus one. Example: row lengths 2, 4
     * and 3 give 3. Zero rows, or more than three, give -1.
     */
    private byte maxLabelIndex() {
        byte attrX = 0;
        if (this.infoLines2.length == 1) {
            attrX = (byte)this.infoLines2[0].length;
        }
        else if (this.infoLines2.length == 2) {
            if (this.infoLines2[0].length > this.infoLines2[1].length) {
                attrX = (byte)this.infoLines2[0].length;
            }
            else {
                attrX = (byte)this.infoLines2[1].length;
            }
        }
        else if (this.infoLines2.length == 3) {
            if (this.infoLines2[0].length > this.infoLines2[1].length) {
                attrX = (byte)this.infoLines2[0].length;
            }
            else {
                attrX = (byte)this.infoLines2[1].length;
            }
            if (attrX < this.infoLines2[2].length) {
                attrX = (byte)this.infoLines2[2].length;
            }
        }
        return (byte)(attrX - 1);
    }
    
    private void initBuckets() {
        for (int i = 0; i < 8; ++i) {
            // buckets must already hold at least 8 slots. An increment of 1 grows each vector one
            // element at a time.
            this.buckets[i] = new Vector(Actions.capacities[i], 1);
        }
    }
    
    public final short[] getSkillIds() {
        return collectSkillIds(this.player);
    }
    
    /**
     * Scans exactly 16 slots, so slots must have at least 16 entries. Ids keep slot order. With no
     * filled slot the result is null, not an empty array.
     */
    private static short[] collectSkillIds(final CharacterStats characterStats) {
        short[] array = null;
        byte b = 0;
        int n = 0;
        for (byte b2 = 0; b2 < 16; ++b2) {
            if (characterStats.slots[b2] != null) {
                ++b;
            }
        }
        if (b > 0) {
            array = new short[b];
            byte b3 = 0;
            for (byte b4 = 0; b4 < 16; ++b4) {
                if (characterStats.slots[b4] != null) {
                    array[b3] = ((Item3)characterStats.slots[b4]).id;
                    ++b3;
                }
            }
        }
        return array;
    }
    
    /**
     * Inventory ids come first, then slot ids. Example: inventory [3, 7] and slots [12] give [3,
     * 7, 12]. If only one source has ids, that same array is returned, not a copy. If neither has
     * ids, the result is null.
     */
    public final short[] getAllIds() {
        short[] array = null;
        final short[] value = this.inventory2.get((byte)0);
        final GameSession gameSession = this;
        final short[] collectSkillIds = collectSkillIds(this.player);
        if (value != null || collectSkillIds != null) {
            if (value != null && collectSkillIds != null) {
                array = new short[value.length + collectSkillIds.length];
                System.arraycopy(value, 0, array, 0, value.length);
                System.arraycopy(collectSkillIds, 0, array, value.length, collectSkillIds.length);
            }
            else if (value != null) {
                array = value;
            }
            else if (collectSkillIds != null) {
                array = collectSkillIds;
            }
        }
        return array;
    }
    
    public final void applyItemId(final short n) {
        this.applyIdValue((byte)(n / 1000), n);
    }
    
    public final void applyIdValue(final byte b, final short n) {
        final short[] array;
        (array = new short[1])[0] = n;
        this.applyEffects(array, true);
    }
    
    /**
     * The index advances only when nothing is removed, because removeElementAt shifts the next
     * element into the current index. Each matching effect's cache entry is dropped before the
     * effect leaves the list.
     */
    private void removeEffectsOfType(final byte b) {
        byte b2 = 0;
        while (b2 < this.effects.size()) {
            final Effect effect = (Effect)this.effects.elementAt(b2);
            final EffectBase effectBase = effect;
            if (effect.kind == b) {
                DataCache.removeEntry(effectBase.key, effectBase.value);
                this.effects.removeElementAt(b2);
            }
            else {
                ++b2;
            }
        }
    }
    
    /**
     * Only the first id picks the group: its thousands part, so 5012 gives group "5". All ids in
     * one call are treated as belonging to that group. If b is true the result replaces the static
     * cache shared by every session; otherwise it replaces this session's cacheTable. A null or
     * empty array, or a group with no registered Effect, changes nothing.
     */
    public final void applyEffects(final short[] array, final boolean b) {
        final boolean b2 = b;
        final short[] array2 = array;
        final GameSession gameSession = this;
        Object o = null;
        if (array2 != null && array2.length > 0) {
            final int n = array2[0] / 1000;
            final Effect effect;
            if ((effect = (Effect)DataCache.lookup(DataCache.store, String.valueOf(n), false)) != null) {
                if (b2) {
                    cache = effect.mergeInto(Clock.encodeKey(array2), cache);
                    return;
                }
                gameSession.cacheTable = effect.mergeInto(Clock.encodeKey(array2), gameSession.cacheTable);
            }
        }
    }
    
    public final void buildSortedEntries() {
        // Cleared first so that a player with no items is left with no GuildInfo at all.
        this.gameCanvas = null;
        byte size;
        if ((size = (byte)this.player.items.size()) > 0) {
            final int[][] array = new int[size][2];
            byte b = 0;
            final Enumeration elements = this.player.items.elements();
            while (elements.hasMoreElements()) {
                final Item2 item;
                array[b][0] = (item = (Item2)elements.nextElement()).level;
                array[b][1] = item.index;
                ++b;
            }
            // insertion sort by level
            for (byte b2 = 1; b2 < size; ++b2) {
                final int n = array[b2][0];
                final int n2 = array[b2][1];
                byte b3 = b2;
                // Strict comparison keeps items of equal level in their original order. The break
                // stops at index 0 so that b3 - 1 never goes negative.
                while (array[b3 - 1][0] > n) {
                    array[b3][0] = array[b3 - 1][0];
                    array[b3][1] = array[b3 - 1][1];
                    --b3;
                    if (b3 <= 0) {
                        break;
                    }
                }
                array[b3][0] = n;
                array[b3][1] = n2;
            }
            this.gameCanvas = new GuildInfo();
            final GuildInfo guildInfo = this.gameCanvas;
            final byte b4 = size;
            final GuildInfo guildInfo2 = guildInfo;
            guildInfo.size = b4;
            guildInfo2.names = new String[guildInfo2.size];
            guildInfo2.flags = new byte[guildInfo2.size];
            guildInfo2.levels = new byte[guildInfo2.size];
            guildInfo2.values = new short[guildInfo2.size];
            guildInfo2.pairs = new short[guildInfo2.size][2];
            guildInfo2.extras = new short[guildInfo2.size];
            for (byte b5 = 0; b5 < size; ++b5) {
                final Item2 item2 = this.player.findItem(array[b5][1]);
                this.gameCanvas.names[b5] = item2.name;
                this.gameCanvas.flags[b5] = 0;
                // Quantities above 1 are shown as 1; 0 or negative quantities pass through
                // unchanged.
                this.gameCanvas.levels[b5] = ((item2.quantity > 1) ? (byte)1 : item2.quantity);
                this.gameCanvas.values[b5] = item2.tier;
                this.gameCanvas.pairs[b5][0] = (short)item2.itemId;
                this.gameCanvas.pairs[b5][1] = item2.extra;
                this.gameCanvas.extras[b5] = item2.index;
            }
            final GuildInfo guildInfo3 = this.gameCanvas;
            // Expects an Effect registered for group 5; the lookup result is used without a null
            // check.
            guildInfo3.table = ((Effect)DataCache.lookup(DataCache.store, String.valueOf(5), false)).mergeInto(Clock.encodeKey(guildInfo3.values), guildInfo3.table);
        }
    }
    
    public final void showDetails() {
        final Image[] array = new Image[6];
        // The list is built only for protocol 30 while the screen is in mode 21.
        if (this.protocolVersion == 30 && this.gameData.mode == 21) {
            int b = 0;
            final byte size = (byte)this.actorMap.size();
            this.clearCaches();
            final boolean[] array2 = new boolean[size];
            if (size > 1) {
                if (size > 0) {
                    this.nameList = new String[size];
                    this.shortValues = new short[size];
                    this.dataBytes = new byte[size];
                    this.keyBuffer = new byte[size];
                    this.ids = new int[size];
                }
                byte b2 = 0;
                // entries of kind 1 are listed before the others
                final Enumeration elements = this.actorMap.elements();
                while (elements.hasMoreElements()) {
                    final OptionEntry optionEntry;
                    // The player's own entry is skipped. The arrays are sized to the whole
                    // actorMap, so they have exactly one spare slot, filled by the closing row
                    // below. Example: 4 actors including the player gives 3 listed rows plus the
                    // closing row. This relies on the player's own id being present in actorMap.
                    if ((optionEntry = (OptionEntry)elements.nextElement()).id != ((PlayerStats)this.player).id && optionEntry.kind == 1) {
                        this.nameList[b2] = optionEntry.label;
                        this.shortValues[b2] = optionEntry.value;
                        this.dataBytes[b2] = optionEntry.level;
                        this.keyBuffer[b2] = optionEntry.kind;
                        this.ids[b2] = optionEntry.id;
                        array2[b2] = optionEntry.selected;
                        ++b2;
                    }
                }
                final Enumeration elements2 = this.actorMap.elements();
                while (elements2.hasMoreElements()) {
                    final OptionEntry optionEntry2;
                    if ((optionEntry2 = (OptionEntry)elements2.nextElement()).id != ((PlayerStats)this.player).id && optionEntry2.kind != 1) {
                        this.nameList[b2] = optionEntry2.label;
                        this.shortValues[b2] = optionEntry2.value;
                        this.dataBytes[b2] = optionEntry2.level;
                        this.keyBuffer[b2] = optionEntry2.kind;
                        this.ids[b2] = optionEntry2.id;
                        array2[b2] = optionEntry2.selected;
                        ++b2;
                    }
                }
                // Closing row: value -1 leaves the second column text empty and level -1 leaves
                // its icon empty. Its ids entry is not written.
                this.nameList[b2] = "R\u01a1\u0300i \u0111\u00f4\u0323i";
                this.shortValues[b2] = -1;
                this.dataBytes[b2] = -1;
                this.keyBuffer[b2] = -1;
            }
            if (this.gameData.dialog2 == null || this.nameList == null) {
                return;
            }
            this.gameData.dialog2.clear();
            final Candidate candidate2 = (Candidate)this.gameData.dialog2.getWidget((byte)0);
            candidate2.clear();
            candidate2.setItems(new String[] { "T\u00ean ng\u01b0\u01a1\u0300i ch\u01a1i", "C\u00e2\u0301p" });
            for (int i = 0; i < array.length; ++i) {
                if (i == 6) {
                    array[i] = Image.createImage(Config.emptyIconPath, 0, 0, 8, 10, 0);
                }
                else {
                    // Icons are 8x8 tiles cut side by side from the sheet, so tile i starts at x =
                    // i * 8 (tile 3 starts at x = 24). dataBytes values are used as indexes into
                    // this array, so they must be 0..5, or -1 for no icon.
                    array[i] = Image.createImage(Config.iconSheetPath, i << 3, 0, 8, 8, 0);
                }
            }
            for (int n = 0; n < this.nameList.length; ++n) {
                final Cell2[] cells = new Cell2[candidate2.count()];
                final String[] array3 = { this.nameList[n], this.shortValues[n] == -1 ? null : new StringBuffer().append(this.shortValues[n]).append("").toString() };
                for (int j = 0; j < candidate2.count(); ++j) {
                    cells[j] = new Cell2(candidate2);
                    if (this.keyBuffer[n] == 1) {
                        cells[j].setContent(this.dataBytes[n] == -1 ? null : j == 0 ? Config.emptyIconPath : array[this.dataBytes[n]],
                                new int[] { array2[n] ? 7590856 : ColorTable.colors[1] },
                                array3[j] == null ? null : new String[] { array3[j] }, null, 458496, Palette.font, null, j != 0);
                    }
                    else {
                        cells[j].setContent(this.dataBytes[n] == -1 ? null : j == 0 ? null : array[this.dataBytes[n]],
                                new int[] { array2[n] ? 7590856 : ColorTable.colors[1] },
                                array3[j] == null ? null : new String[] { array3[j] }, null, 458496, Palette.font, null, j != 0);
                    }
                }
                candidate2.setCells(cells);
            }
            this.gameData.dialog2.addWidget(((TableWidget)candidate2).handle);
            this.gameData.dialog2.focusIndex = 2;
        }
    }
    
    public final boolean requestInfo() {
        // Requests switch to stateReady before sending; reply readers switch to MODE_WAIT.
        this.setMode(GameSession.stateReady);
        this.outPacket.clear();
        return this.connection2.sendPacket(209, this.outPacket.toByteArray());
    }
    
    private void readRecords() {
        try {
            this.setMode(GameSession.MODE_WAIT);
            this.questList.removeAllElements();
            // Wire layout per record is int id, byte kind, two strings, then two booleans,
            // preceded by a short count. A count of 0 or less leaves the list empty.
            final short short1 = this.reader.readShort();
            for (int i = 0; i < short1; ++i) {
                final Record record;
                (record = new Record()).id = this.reader.readInt();
                record.kind = this.reader.readByte();
                record.title = this.reader.readString();
                record.text = this.reader.readString();
                record.hidden = this.reader.readBoolean();
                record.locked = this.reader.readBoolean();
                this.questList.addElement(record);
            }
            this.isMuted = true;
            this.isHidden = false;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public final boolean requestSlotInfo(final int n) {
        this.setMode(GameSession.stateReady);
        this.outPacket.clear();
        this.outPacket.writeInt(n);
        return this.connection2.sendPacket(210, this.outPacket.toByteArray());
    }
    
    private void readSession() {
        if (this.reader.readBoolean()) {
            this.setMode(GameSession.MODE_WAIT);
            this.lastWhisper = this.reader.readString();
            this.lastGuildMsg = this.reader.readString();
            // The amount and slots are reset before the optional block, so a reply without it
            // leaves them empty.
            this.gameData.amount = 0;
            this.gameData.clearSlots();
            if (this.reader.readBoolean()) {
                byte readByte;
                if ((readByte = this.reader.readByte()) > 0) {
                    for (byte b = 0; b < readByte; ++b) {
                        this.gameData.counts[b] = this.reader.readByte();
                        this.gameData.itemSlots[b] = this.readItemEntry(false);
                        // Each received item is merged into the static shared cache.
                        this.applyIdValue(this.gameData.itemSlots[b].slot, ((Item3)this.gameData.itemSlots[b]).id);
                    }
                }
                this.gameData.amount = (int)this.reader.readLong();
            }
        }
        else {
            // A false leading flag means failure: the mode returns to 0 and only the message
            // follows.
            this.setMode((byte)0);
            this.messageBox.showMessage(this.reader.readString());
        }
    }
    
    public final boolean requestRoomJoin(final String name, final String password, final String hostName, final byte b, final Item3[] array, final byte[] slotIndexes, final int gold, final byte indexStart) {
        this.setMode(GameSession.stateReady);
        this.outPacket.clear();
        // Password is written before name, whatever the parameter order. The receiver expects this
        // sequence.
        this.outPacket.writeString(password);
        this.outPacket.writeString(name);
        this.outPacket.writeString(hostName);
        this.outPacket.writeByte(b);
        // b is sent as a header. Each non-null entry of array then adds three bytes, and
        // slotIndexes is read in step with array. A trailing zero byte follows the gold.
        if (b > 0) {
            for (int i = 0; i < array.length; ++i) {
                if (null != array[i]) {
                    this.outPacket.writeByte(slotIndexes[i]);
                    this.outPacket.writeByte(array[i].slot);
                    this.outPacket.writeByte(array[i].quantity);
                }
            }
        }
        this.outPacket.writeInt(gold);
        this.outPacket.writeByte((byte)0);
        return this.connection2.sendPacket(211, this.outPacket.toByteArray());
    }
    
    private void readReply() {
        this.setMode(GameSession.MODE_WAIT);
        // The selection is cleared only on success; the message is shown either way.
        if (this.reader.readBoolean()) {
            this.gameData.clearSelection();
        }
        this.messageBox.showMessage(this.reader.readString());
    }
    
    private void leaveRoom() {
        this.isHidden = true;
        // The player's data is saved under their id unless flag 3 is set.
        if (!Config.isEnabled(3, ((PlayerStats)this.player).flags)) {
            DataCache.save(((PlayerStats)this.player).id, Config.defaultKey);
        }
    }
    
    public final boolean requestIdList(final Vector vector) {
        this.setMode(GameSession.stateReady);
        this.outPacket.clear();
        // The count goes out as one byte, so it reads back as the same positive number only for up
        // to 127 entries. Each element's toString must parse as an int, or NumberFormatException
        // escapes.
        this.outPacket.writeByte((byte)vector.size());
        for (int i = 0; i < vector.size(); ++i) {
            this.outPacket.writeInt(Integer.parseInt(vector.elementAt(i).toString()));
        }
        return this.connection2.sendPacket(213, this.outPacket.toByteArray());
    }
    
    private void readConfirm() {
        this.setMode(GameSession.MODE_WAIT);
        byte byte1;
        // A reply of 1 means confirmed and carries no message; any other value is followed by a
        // message string.
        if ((byte1 = this.reader.readByte()) == 1) {
            this.confirmed3 = true;
        }
        else {
            this.confirmed3 = false;
            this.messageBox.showMessage(this.reader.readString());
        }
    }
    
    /**
     * Unlike the other requests, this leaves the mode unchanged.
     */
    public final boolean requestRemoval(final int i) {
        this.outPacket.clear();
        this.outPacket.writeInt(i);
        return this.connection2.sendPacket(212, this.outPacket.toByteArray());
    }
    
    private void toggleFlag() {
        byte byte1;
        // Only a 1 flips the side panel; the message string is read and shown in every case.
        if ((byte1 = this.reader.readByte()) == 1) {
            this.gameData.sidePanel.open = !this.gameData.sidePanel.open;
        }
        this.messageBox.showMessage(this.reader.readString());
    }
}
