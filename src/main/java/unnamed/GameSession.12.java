package unnamed;

import app.game.data.Actions;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds the state for item description panels. Records are parsed from reader into per-record
 * lists of display lines, then flattened into arrays indexed as [record][line].
 */
public final class GameSession {
    public GameScreen gameData;
    public ItemDatabase menu;
    public Settings settings;
    Inventory inventory2 = new Inventory();
    public CharacterScreen screen;
    CharacterStats player = new CharacterStats();
    public boolean busy = false;
    public byte mode3 = 0;
    public byte level;
    public static byte KIND_ONE = (byte)1;
    public static byte KIND_TWO = (byte)2;
    /**
     * Shared by every session. It is keyed by the decimal string of an item id, and the code here
     * only tests it for presence before calling applyIdValue.
     */
    public static Hashtable cache = new Hashtable();
    public PacketBuffer reader = new PacketBuffer();
    public CharacterInfo skillBook;
    public boolean visible = true;
    String title2;
    int[][] coords;
    byte[][] blobs;
    public boolean built;
    public short[][] shortValues2;
    public int[][][] effectTable;
    public int[][][] buffTable;
    /**
     * These five Vector arrays are parallel. buildArrays reads them by position, so at each record
     * every list must hold at least as many elements as entryNames does.
     */
    private Vector[] entryIds;
    private Vector[] entryNames;
    private Vector[] byteList;
    private Vector[] entryExtraA;
    private Vector[] entryExtraB;
    private boolean busyFlag;
    public byte menuCursor;
    public String itemName;
    public int defaultValue;
    public int buffCount;
    public short defaultCount;
    public boolean defaultFlag;
    public String[][] infoLines2;
    byte entryCount;
    public DataPacket aiController;
    TimedEvent currentTimed;
    TimedBuff currentBuff;
    public byte attrZ;

    /**
     * Reads a record count and then that many records from reader, using the layout chosen by
     * mode. It turns them into the public arrays and frees the temporary lists.
     */
    private void loadRecords(byte mode) {
        built = true;
        // The count is a signed byte. A negative value makes the array allocations below throw
        // NegativeArraySizeException, and zero gives empty arrays with no record bytes read.
        byte count = this.reader.readByte();
        GameSession self = this;
        self.entryIds = new Vector[count];
        self.entryNames = new Vector[count];
        self.byteList = new Vector[count];
        self.entryExtraA = new Vector[count];
        self.entryExtraB = new Vector[count];
        // Each row holds the item id at [0] and its rarity at [1]. The first display line of the
        // record reuses both.
        self.coords = new int[count][2];
        for (byte index = 0; index < count; ++index) {
            self.entryIds[index] = new Vector();
            self.entryNames[index] = new Vector();
            self.byteList[index] = new Vector();
            self.entryExtraA[index] = new Vector();
            self.entryExtraB[index] = new Vector();
        }

        // Records must be parsed in order because each one takes a variable number of bytes from
        // reader. A mode other than 0, 1 or 2 reads nothing and leaves every record with no lines.
        for (byte index = 0; index < count; ++index) {
            switch (mode) {
                case 0:
                    this.describeItem(index);
                    break;
                case 1:
                    this.describeItemAlt(index);
                    break;
                case 2:
                    this.readCraftInfo(index);
            }
        }

        // buildArrays must run before clearBuffers, because clearBuffers empties the lists that
        // buildArrays copies from and then drops them.
        this.buildArrays(count);
        this.clearBuffers(count);
        // The dialog flag is set only for the mode 0 layout.
        this.gameData.dialogOpen = (mode == 0);
        this.menuCursor = this.maxLabelIndex();
    }

    /**
     * Empties and then drops the temporary lists. After this, the parsed data lives only in the
     * arrays built by buildArrays.
     */
    private void clearBuffers(int count) {
        for (byte index = 0; index < count; ++index) {
            this.entryNames[index].removeAllElements();
            this.byteList[index].removeAllElements();
            this.entryIds[index].removeAllElements();
            this.entryExtraA[index].removeAllElements();
            this.entryExtraB[index].removeAllElements();
        }

        this.entryIds = null;
        this.entryNames = null;
        this.byteList = null;
        this.entryExtraA = null;
        this.entryExtraB = null;
    }

    /**
     * Copies each record's lists into fixed arrays. Every array row gets the length of that
     * record's entryNames list.
     */
    private void buildArrays(int count) {
        this.infoLines2 = (String[][])null;
        this.blobs = (byte[][])null;
        this.shortValues2 = (short[][])null;
        this.effectTable = (int[][][])null;
        this.buffTable = (int[][][])null;
        this.infoLines2 = new String[count][];
        this.blobs = new byte[count][];
        this.shortValues2 = new short[count][];
        this.effectTable = new int[count][][];
        this.buffTable = new int[count][][];
        int offset = 0;

        for (byte index = 0; index < count; ++index) {
            int size = this.entryNames[index].size();
            this.infoLines2[index] = new String[size];
            this.blobs[index] = new byte[size];
            this.shortValues2[index] = new short[size];
            this.effectTable[index] = new int[size][];
            this.buffTable[index] = new int[size][];

            for (int entry = 0; entry < size; ++entry) {
                this.infoLines2[index][entry] = (String)this.entryNames[index].elementAt(entry);
                // Id and colour elements are read as decimal strings. A value that is not a
                // number, or is out of range for the target type, throws NumberFormatException.
                this.blobs[index][entry] = Byte.parseByte((String)this.byteList[index].elementAt(entry));
                this.shortValues2[index][entry] = Short
                        .parseShort((String)this.entryIds[index].elementAt(entry));
                this.effectTable[index][entry] = (int[])this.entryExtraA[index].elementAt(entry);
                this.buffTable[index][entry] = (int[])this.entryExtraB[index].elementAt(entry);
            }
        }
    }

    /**
     * Reads one full item record in the mode 0 layout. Every field must be read in this exact
     * order even when it is not displayed, or all later fields and records go out of step.
     */
    private void describeItem(byte index) {
        short requiredLevel = 0;
        int spare = 0;
        byte[] skillIds = new byte[this.reader.readByte()];
        int hasSkill = 0;
        String skillText = "";

        for (byte skill = 0; skill < skillIds.length; ++skill) {
            skillIds[skill] = this.reader.readByte();
            // hasSkill becomes 1 if any listed id equals the player's jobId. That choice picks
            // colour 0 or 1 for the list line.
            if (this.player.jobId == skillIds[skill]) {
                hasSkill = 1;
            }

            // Names are joined with no separator. Each id must be a valid index into
            // Actions.skillNames, and a negative id always throws.
            skillText = new StringBuffer().append(skillText).append(Actions.skillNames[skillIds[skill]])
                    .toString();
        }

        byte source = this.reader.readByte();
        byte slotIndex = this.reader.readByte();
        byte enhanceLevel = this.reader.readByte();
        byte maxEnhance = this.reader.readByte();
        byte bonusCount = this.reader.readByte();
        String bonusText = "";

        for (int bonus = 0; bonus < bonusCount; ++bonus) {
            // Bonus bytes are joined with no separator. For example, the bytes 3, 1 and 2 become
            // "312".
            bonusText = new StringBuffer().append(bonusText).append(this.reader.readByte()).toString();
        }

        boolean flagged = false;
        int counter = 0;
        int fromEquipped;
        // Only records after the first with source 1 take their data from the player's equipped
        // slot. Record 0 always uses the default fields.
        if ((fromEquipped = index != 0 && source == 1 ? 1 : 0) != 0) {
            if (source == 1) {
                this.title2 = new StringBuffer().append(this.player.skills[slotIndex].getDisplayName())
                        .append(" [Trang]").toString();
                flagged = this.player.skills[slotIndex].flagged;
                this.busyFlag = true;
                this.coords[index][0] = ((Item3) this.player.skills[slotIndex]).id;
                requiredLevel = this.player.skills[slotIndex].requiredLevel;
                this.coords[index][1] = this.player.skills[slotIndex].rarity;
                // applyIdValue is called at most once per id while the cache already holds that
                // key.
                if (!cache.containsKey(
                        String.valueOf(((Item3) this.player.skills[slotIndex]).id))) {
                    this.applyIdValue((byte) 0,
                            ((Item3) this.player.skills[slotIndex]).id);
                }
            } else if (source == 0) {
                this.title2 = this.inventory2.items[slotIndex].getDisplayName();
                flagged = this.inventory2.items[slotIndex].flagged;
                this.busyFlag = true;
                this.coords[index][0] = ((Item3) this.inventory2.items[slotIndex]).id;
                requiredLevel = this.inventory2.items[slotIndex].requiredLevel;
                this.coords[index][1] = this.inventory2.items[slotIndex].rarity;
            }
        } else {
            // These are the default-item fields, which the caller sets before the record is
            // parsed.
            this.title2 = this.itemName;
            flagged = this.defaultFlag;
            this.coords[index][0] = this.defaultValue;
            requiredLevel = this.defaultCount;
            this.coords[index][1] = (byte) this.buffCount;
        }

        // The first line of each record carries the item id as its entry id and the rarity as its
        // colour byte.
        this.addEntry(index, (short) this.coords[index][0], this.title2,
                (byte) this.coords[index][1], (int[]) null, (int[]) null);
        this.addEntry(index, (short) -1,
                new StringBuffer().append("C\u00e2\u0301p c\u01b0\u01a1\u0300ng ho\u0301a:").append(bonusCount)
                        .append("/").append(bonusText).toString(),
                (byte) 0, (int[]) null, (int[]) null);
        int rating = this.reader.readInt();
        this.addEntry(index, (short) -1,
                new StringBuffer().append("\u0110a\u0301nh gia\u0301 trang bi\u0323:").append(rating).toString(),
                (byte) 7, (int[]) null, (int[]) null);
        byte category = this.reader.readByte();
        // value read but not shown
        this.reader.readInt();
        String lbl;
        if (!StringUtil.isEmpty(lbl = this.reader.readString())) {
            this.addEntry(index, (short) -1,
                    new StringBuffer().append("<").append(lbl).append("Ta\u0323o>").toString(),
                    (byte) 2, (int[]) null, (int[]) null);
        }

        boolean suitable = this.reader.readBoolean();
        Object detail = null;
        // Each category reads its own fields. A category other than 0, 1 or 2 reads none here, so
        // its stream must not carry any.
        if (category == 0) {
            byte weaponType = this.reader.readByte();
            this.addEntry(index, (short) -1,
                    new StringBuffer().append("Loa\u0323i vu\u0303 khi\u0301:").append(Actions.weaponTypes[weaponType])
                            .toString(),
                    suitable ? (byte) 0 : (byte) 1, (int[]) null, (int[]) null);
            this.addEntry(index, (short) -1,
                    new StringBuffer().append("L\u01b0\u0323c t\u00e2\u0301n c\u00f4ng:").append(this.reader.readShort())
                            .append("--").append(this.reader.readShort()).toString(),
                    (byte) 0, (int[]) null, (int[]) null);
            int dps = this.reader.readInt();
            int innerDamage;
            if ((innerDamage = this.reader.readInt()) > 0) {
                this.addEntry(index, (short) -1,
                        new StringBuffer().append("Sa\u0301t th\u01b0\u01a1ng n\u00f4\u0323i c\u00f4ng:")
                                .append(innerDamage).toString(),
                        (byte) 0, (int[]) null, (int[]) null);
            }

            byte speed = this.reader.readByte();
            this.addEntry(index, (short) -1, new StringBuffer().append(" (DPS:")
                    .append(StringUtil.formatDecimal(dps, 1)).append(") T\u00f4\u0301c \u0111\u00f4\u0323:")
                    .append(StringUtil.formatDecimal(speed, 1)).append("S").toString(),
                    (byte) 0, (int[]) null, (int[]) null);
            this.addEntry(index, (short) -1,
                    new StringBuffer().append("\u0110\u00f4\u0323 b\u00ea\u0300n:").append(this.reader.readShort())
                            .append("/").append(this.reader.readShort()).toString(),
                    (byte) 4, (int[]) null, (int[]) null);
        } else if (category == 1) {
            this.addEntry(index, (short) -1,
                    new StringBuffer().append("Vi\u0323 tri\u0301 pho\u0300ng cu\u0323:")
                            .append(Actions.equipSlots[this.reader.readByte()]).toString(),
                    (byte) 0, (int[]) null, (int[]) null);
            this.addEntry(index, (short) -1,
                    new StringBuffer().append("M\u00f4n pha\u0301i:").append(Actions.schools[this.reader.readByte()])
                            .toString(),
                    suitable ? (byte) 0 : (byte) 1, (int[]) null, (int[]) null);
            this.addEntry(index, (short) -1,
                    new StringBuffer().append("Gia\u0301p:").append(this.reader.readShort()).toString(), (byte) 0,
                    (int[]) null, (int[]) null);
            this.addEntry(index, (short) -1,
                    new StringBuffer().append("Kha\u0301ng n\u00f4\u0323i c\u00f4ng th\u00f4ng du\u0323ng: ")
                            .append(this.reader.readShort()).toString(),
                    (byte) 0, (int[]) null, (int[]) null);
            this.addEntry(index, (short) -1,
                    new StringBuffer().append("\u0110\u00f4\u0323 b\u00ea\u0300n:").append(this.reader.readShort())
                            .append("/").append(this.reader.readShort()).toString(),
                    (byte) 4, (int[]) null, (int[]) null);
        } else if (category == 2) {
            int outerPower;
            if ((outerPower = this.reader.readInt()) > 0) {
                this.addEntry(index, (short) -1,
                        new StringBuffer().append("C\u01b0\u01a1\u0300ng \u0111\u00f4\u0323 ngoa\u0323i c\u00f4ng:")
                                .append(outerPower).toString(),
                        (byte) 0, (int[]) null, (int[]) null);
            }

            int innerDamage;
            if ((innerDamage = this.reader.readInt()) > 0) {
                this.addEntry(index, (short) -1,
                        new StringBuffer().append("Sa\u0301t th\u01b0\u01a1ng n\u00f4\u0323i c\u00f4ng:")
                                .append(innerDamage).toString(),
                        (byte) 0, (int[]) null, (int[]) null);
            }

            byte socketCount = this.reader.readByte();
            // One record object is reused for every socket, and its fields are overwritten on each
            // pass.
            EntryRecord record = new EntryRecord();

            for (byte socket = 0; socket < socketCount; ++socket) {
                byte socketState;
                // Only state 1 carries socket data. Any other state reads nothing more and adds a
                // placeholder line with entry id -10.
                if ((socketState = this.reader.readByte()) == 1) {
                    record.id = this.reader.readShort();
                    record.name = this.reader.readString();
                    record.value = this.reader.readInt();
                    this.gameData.ensureImageLoaded(record.id);
                    this.addEntry(index, record.id, record.name, (byte) 0,
                            (int[]) null, (int[]) null);
                    record.count = this.reader.readByte();
                    if (record.count > 0) {
                        record.lines = new String[record.count];

                        for (byte line = 0; line < record.count; ++line) {
                            record.lines[line] = this.reader.readString();
                            this.addEntry(index, (short) -1, record.lines[line],
                                    (byte) 0, (int[]) null, (int[]) null);
                        }
                    }
                } else {
                    this.addEntry(index, (short) -10, "Ch\u01b0a chu\u0301 h\u00f4\u0300n",
                            (byte) 0, (int[]) null, (int[]) null);
                }
            }
        }

        // The lock line has three states, chosen by flagged and busyFlag. busyFlag is set only in
        // the equipped or inventory branches, and this method never clears it.
        this.addEntry(index, (short) -1,
                new StringBuffer().append(flagged ? (busyFlag ? "\u0110a\u0303" : "Nh\u0103\u0323t") : "Ch\u01b0a")
                        .append("Khoa\u0301").toString(),
                (byte) 2, (int[]) null, (int[]) null);
        // Colour 1 is used when the player's current value is below requiredLevel.
        this.addEntry(index, (short) -1,
                new StringBuffer().append("C\u00e2\u0300n c\u00e2\u0301p [").append(requiredLevel).append("]")
                        .toString(),
                ((Creature) this.player).current < requiredLevel ? (byte) 1 : (byte) 0, (int[]) null, (int[]) null);

        // The list line is added only when the record names at least one id.
        if (skillIds.length > 0) {
            this.addEntry(index, (short) -1,
                    new StringBuffer().append("Pha\u0301i:").append(skillText).toString(),
                    hasSkill != 0 ? (byte) 0 : (byte) 1, (int[]) null, (int[]) null);
        }

        byte noteCount;
        if ((noteCount = this.reader.readByte()) > 0) {
            for (byte note = 0; note < noteCount; ++note) {
                this.addEntry(index, (short) -1, this.reader.readString(), (byte) 2,
                        (int[]) null, (int[]) null);
            }
        }

        byte effectCount = this.reader.readByte();

        for (byte effect = 0; effect < effectCount; ++effect) {
            String effectName = this.reader.readString();
            int seconds = this.reader.readInt();
            String effectText = effectName;
            // Durations over 60 seconds are shown in whole minutes by integer division, so 150
            // shows 2. Values from 1 to 60 are shown in seconds, and 0 or below gets no suffix.
            if (seconds > 60) {
                effectText = new StringBuffer().append(effectText).append("(")
                        .append(String.valueOf(seconds / 60)).append("Phu\u0301t)").toString();
            } else if (seconds > 0) {
                effectText = new StringBuffer().append(effectText).append("(").append(String.valueOf(seconds))
                        .append("s)").toString();
            }

            this.addEntry(index, (short) -1, effectText, (byte) 2, (int[]) null, (int[]) null);
            byte detailCount = this.reader.readByte();

            // Detail lines use entry id -2 so they stay apart from ordinary -1 lines.
            for (byte detailLine = 0; detailLine < detailCount; ++detailLine) {
                this.addEntry(index, (short) -2, this.reader.readString(), (byte) 2,
                        (int[]) null, (int[]) null);
            }
        }

        byte slotCount;
        if ((slotCount = this.reader.readByte()) > 0) {
            SlotItem[] slots = new SlotItem[slotCount];

            for (int i = 0; i < slots.length; ++i) {
                slots[i] = new SlotItem();
                slots[i].load(this.reader);
                this.addEntry(index,
                        slots[i].getId() != -1 ? slots[i].getId() : (short) -10,
                        slots[i].getName(), (byte) 0, (int[]) null, (int[]) null);
                String[] lines = slots[i].getLines();

                // The loop stops at the first null line, so anything after a null is not shown.
                for (int line = 0; lines != null && line < lines.length && lines[line] != null; ++line) {
                    this.addEntry(index, (short) -1, lines[line], (byte) 0,
                            (int[]) null, (int[]) null);
                }
            }
        }

        byte setSize;
        if ((setSize = this.reader.readByte()) > 0) {
            String setName = this.reader.readString();
            byte entryIndex = 0;
            String[] entryNames = new String[setSize];
            byte[] entryTypes = new byte[setSize];

            // Type 0 maps to colour 5. Type 1 maps to colour 2 and counts as an owned piece. Any
            // other type keeps colour 0 and is not counted.
            for (byte entry = 0; entry < setSize; ++entry) {
                byte entryType = this.reader.readByte();
                entryNames[entry] = this.reader.readString();
                if (entryType == 0) {
                    entryTypes[entry] = 5;
                } else if (entryType == 1) {
                    ++entryIndex;
                    entryTypes[entry] = 2;
                }
            }

            // For example, 3 owned pieces out of a 5-piece set give {3, 0} and {5, 0}. Both ranges
            // are attached to the set name line.
            int[] ownedRange = new int[]{ entryIndex, 0 };
            int[] totalRange = new int[]{ setSize, 0 };
            this.addEntry(index, (short) -1, setName, (byte) 2, ownedRange, totalRange);

            for (byte entry = 0; entry < setSize; ++entry) {
                this.addEntry(index, (short) -1, entryNames[entry], entryTypes[entry],
                        (int[]) null, (int[]) null);
            }

            byte tierCount = this.reader.readByte();

            for (byte tier = 0; tier < tierCount; ++tier) {
                byte requiredPieces = this.reader.readByte();
                // A tier gets colour 2 once the owned count reaches its piece requirement, and 5
                // otherwise. With 3 owned, a 4-piece tier is coloured 5.
                int tierColor = entryIndex >= requiredPieces ? 2 : 5;
                this.addEntry(index, (short) -1,
                        new StringBuffer().append(requiredPieces).append("Ca\u0301i:").toString(), (byte) tierColor,
                        (int[]) null, (int[]) null);
                byte lineCount = this.reader.readByte();

                for (byte line = 0; line < lineCount; ++line) {
                    this.addEntry(index, (short) -1, this.reader.readString(), (byte) tierColor, (int[]) null,
                            (int[]) null);
                }
            }
        }

        int duration;
        if ((duration = this.reader.readInt()) > 0) {
            this.addEntry(index, (short) -1,
                    new StringBuffer().append("Th\u01a1\u0300i gian duy tri\u0300;")
                            .append(Clock.formatDuration(duration)).toString(),
                    (byte) 0, (int[]) null, (int[]) null);
        }

        String footer;
        if (!StringUtil.isEmpty(footer = this.reader.readString())) {
            this.addEntry(index, (short) -1, footer, (byte) 3, (int[]) null, (int[]) null);
        }

        // This returns early, so the two closing lines never both appear. The second one is
        // reached only when enhanceLevel is below maxEnhance.
        if (enhanceLevel >= maxEnhance) {
            this.addEntry(index, (short) -1, "Kh\u00f4ng th\u00ea\u0309 c\u01b0\u01a1\u0300ng ho\u0301a", (byte) 0,
                    (int[]) null, (int[]) null);
            return;
        }

        if (maxEnhance <= 0) {
            this.addEntry(index, (short) -1,
                    "Kh\u00f4ng th\u00ea\u0309 c\u01b0\u01a1\u0300ng ho\u0301a, tinh luy\u00ea\u0323n.", (byte) 0,
                    (int[]) null, (int[]) null);
        }
    }

    /**
     * Reads one item record in the shorter mode 1 layout. It has no class list, lock, level,
     * sockets, effects, slots or set data, and its field order must match what is sent for mode 1.
     */
    private void describeItemAlt(byte index) {
        int spare = 0;
        byte source = this.reader.readByte();
        byte slotIndex = this.reader.readByte();
        byte enhanceLevel = this.reader.readByte();
        // value read but not shown
        this.reader.readByte();
        byte bonusCount = this.reader.readByte();
        String bonusText = "";

        for (int bonus = 0; bonus < bonusCount; ++bonus) {
            bonusText = new StringBuffer().append(bonusText).append(this.reader.readByte()).toString();
        }

        if (source == 1) {
            // The title adds "+N" only when enhanceLevel is above zero, so a level of 5 adds "+5".
            this.title2 = new StringBuffer().append(((Item3) this.player.skills[slotIndex]).name)
                    .append(enhanceLevel > 0 ? new StringBuffer().append("+").append(enhanceLevel).toString() : "")
                    .append(" [Trang]").toString();
            this.coords[index][0] = ((Item3) this.player.skills[slotIndex]).id;
            this.coords[index][1] = this.player.skills[slotIndex].rarity;
            if (!cache.containsKey(
                    String.valueOf(((Item3) this.player.skills[slotIndex]).id))) {
                this.applyIdValue((byte) 0,
                        ((Item3) this.player.skills[slotIndex]).id);
            }
        } else if (source == 0) {
            this.title2 = new StringBuffer().append(((Item3) this.inventory2.items[slotIndex]).name)
                    .append(enhanceLevel > 0 ? new StringBuffer().append("+").append(enhanceLevel).toString() : "")
                    .toString();
            // Inventory items in this layout take their id and rarity from the default fields, not
            // from the item itself.
            this.coords[index][0] = this.defaultValue;
            this.coords[index][1] = (byte) this.buffCount;
        }

        this.addEntry(index, (short) this.coords[index][0], this.title2,
                (byte) this.coords[index][1], (int[]) null, (int[]) null);
        this.addEntry(index, (short) -1,
                new StringBuffer().append("C\u00e2\u0301p c\u01b0\u01a1\u0300ng ho\u0301a:").append(bonusCount)
                        .append("/").append(bonusText).toString(),
                (byte) 0, (int[]) null, (int[]) null);
        int rating = this.reader.readInt();
        this.addEntry(index, (short) -1,
                new StringBuffer().append("\u0110a\u0301nh gia\u0301 trang bi\u0323:").append(rating).toString(),
                (byte) 7, (int[]) null, (int[]) null);
        byte category = this.reader.readByte();
        boolean suitable = this.reader.readBoolean();
        Object detail = null;
        // As in the full layout, only categories 0, 1 and 2 read any more fields.
        if (category == 0) {
            // weapon type, not shown here
            this.reader.readByte();
            int extra = 0;
            this.addEntry(index, (short) -1,
                    new StringBuffer().append("L\u01b0\u0323c t\u00e2\u0301n c\u00f4ng:").append(this.reader.readShort())
                            .append("--").append(this.reader.readShort()).toString(),
                    (byte) 0, (int[]) null, (int[]) null);
            this.addEntry(index, (short) -1, new StringBuffer().append(" (DPS:")
                    .append(StringUtil.formatDecimal(this.reader.readInt(), 1)).append(")").toString(),
                    (byte) 0, (int[]) null, (int[]) null);
            int innerDamage;
            if ((innerDamage = this.reader.readInt()) > 0) {
                this.addEntry(index, (short) -1,
                        new StringBuffer().append("Sa\u0301t th\u01b0\u01a1ng n\u00f4\u0323i c\u00f4ng:")
                                .append(innerDamage).toString(),
                        (byte) 0, (int[]) null, (int[]) null);
                return;
            }
        } else {
            if (category == 1) {
                this.addEntry(index, (short) -1,
                        new StringBuffer().append("Vi\u0323 tri\u0301 pho\u0300ng cu\u0323:")
                                .append(Actions.equipSlots[this.reader.readByte()]).toString(),
                        (byte) 0, (int[]) null, (int[]) null);
                this.addEntry(index, (short) -1,
                        new StringBuffer().append("M\u00f4n pha\u0301i:").append(Actions.schools[this.reader.readByte()])
                                .toString(),
                        suitable ? (byte) 0 : (byte) 1, (int[]) null, (int[]) null);
                this.addEntry(index, (short) -1,
                        new StringBuffer().append("Gia\u0301p:").append(this.reader.readShort()).toString(), (byte) 0,
                        (int[]) null, (int[]) null);
                this.addEntry(index, (short) -1,
                        new StringBuffer().append("Kha\u0301ng n\u00f4\u0323i c\u00f4ng th\u00f4ng du\u0323ng: ")
                                .append(this.reader.readShort()).toString(),
                        (byte) 0, (int[]) null, (int[]) null);
                return;
            }

            if (category == 2) {
                int outerPower;
                if ((outerPower = this.reader.readInt()) > 0) {
                    this.addEntry(index, (short) -1,
                            new StringBuffer().append("C\u01b0\u01a1\u0300ng \u0111\u00f4\u0323 ngoa\u0323i c\u00f4ng:")
                                    .append(outerPower).toString(),
                            (byte) 0, (int[]) null, (int[]) null);
                }

                int innerDamage;
                if ((innerDamage = this.reader.readInt()) > 0) {
                    this.addEntry(index, (short) -1,
                            new StringBuffer().append("Sa\u0301t th\u01b0\u01a1ng n\u00f4\u0323i c\u00f4ng:")
                                    .append(innerDamage).toString(),
                            (byte) 0, (int[]) null, (int[]) null);
                }
            }
        }
    }
}
