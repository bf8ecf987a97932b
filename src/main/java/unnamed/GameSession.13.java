package unnamed;
import java.util.Hashtable;
import java.util.Vector;

public final class GameSession {
    public GameScreen gameData;
    public MessageBox messageBox;
    public ItemDatabase menu;
    Connection2 connection2;
    Inventory inventory2 = new Inventory();
    byte[] buffer = new byte[8];
    CharacterStats player = new CharacterStats();
    public static byte MODE_WAIT = 2;
    public byte mode2 = 0;
    public byte mode3 = 0;
    public static byte KIND_TWO = 2;
    public static Hashtable cache = new Hashtable();
    public PacketBuffer reader = new PacketBuffer();
    public CharacterInfo skillBook;
    public ItemBank characterSheet;
    public WorldState boardRenderer;
    String title2;
    public byte status;
    public EffectList dialogTree;
    int[][] coords;
    public int gold2;
    public int baseY;
    public short hp;
    public short mp;
    public String[] itemNames2;
    public short[][] cooldownTable;
    public String mapName;
    public String nextMessage;
    public byte gender;
    public byte actionCode;
    private int fee;
    private String pendingName;
    public String[][] descTable;
    public Item3[] equipped;
    public short pendingValue;
    private byte flagE;
    public Item3[] itemEntries;
    public String[][] buyRequirements;
    public byte[][] flags;
    public String[][] targetNames;
    public int[][] counts;
    boolean[] isOpen;
    boolean[][] isSelected;
    int[] ids2;
    public short[][] xPositions;
    public short[][] yPositions;
    byte[] sizes;
    private long[] timestamps;
    private ActionMode scriptState;
    public short protocolVersion;
    public short battleCode;
    public Vector[] buckets;
    public byte action;
    private byte armorType;
    public byte bagSize;
    public byte[] listTypes;
    public int[] listValues2;
    public int bonus;
    public byte groupOffset;
    public String itemName;
    public int defaultValue;
    public int buffCount;
    public short defaultCount;
    public boolean defaultFlag;
    public byte chunkId;
    public byte[] payload;
    public byte activeSlot2;
    public byte argByte2;
    private byte lastOption;
    public int craftTime;
    public String infoText;
    String[][][] craftRecipes;
    public byte attrZ;

    /**
     * Parses one craft-info packet into row b1 of coords. Every read must run in the order shown,
     * whatever kind is, or all later fields are misread. coords must already have a row at index
     * b1.
     */
    private void readCraftInfo(byte b1) {
        int i = 0;
        byte kind = reader.readByte();
        byte itemIndex = reader.readByte();
        byte bonusValue = reader.readByte();
        // This byte is read and discarded so the following count lines up with the packet.
        reader.readByte();
        byte count = reader.readByte();
        String detail = "";
        // The count bytes are joined with no separator, so the values 1, 2, 3 give "123".
        for (int i2 = 0; i2 < count; i2++) {
            detail = new StringBuffer().append(detail).append(reader.readByte()).toString();
        }
        // Kind 1 takes the item from the worn items and kind 0 from the bag. Other kinds leave
        // title2 and coords[b1] as they were.
        if (kind == 1) {
            title2 = new StringBuffer().append(((Item3) player.items[itemIndex]).name)
                    .append(bonusValue > 0 ? new StringBuffer().append("+").append(bonusValue).toString() : "").append(" [Trang]")
                    .toString();
            coords[b1][0] = ((Item3) player.items[itemIndex]).id;
            coords[b1][1] = player.items[itemIndex].count;
            // The cache is keyed by the decimal string of the id, so applyIdValue runs only the
            // first time an id is seen.
            if (!cache.containsKey(String.valueOf(((Item3) player.items[itemIndex]).id))) {
                applyIdValue((byte) 0, ((Item3) player.items[itemIndex]).id);
            }
        } else if (kind == 0) {
            title2 = new StringBuffer().append(((Item3) inventory2.bagItems[itemIndex]).name)
                    .append(bonusValue > 0 ? new StringBuffer().append("+").append(bonusValue).toString() : "").toString();
            // The bag case relies on defaultValue and buffCount having been copied from the
            // selected item by onUpgradeInfo.
            coords[b1][0] = defaultValue;
            coords[b1][1] = (byte) buffCount;
        }
        // The count is cast to byte, so a count of 300 is shown as 44.
        addInfoLine(b1, (short) coords[b1][0], title2, (byte) coords[b1][1], null, null);
        addInfoLine(b1, (short) -1,
                new StringBuffer().append("C\u00e2\u0301p c\u01b0\u01a1\u0300ng ho\u0301a:").append(count).append("/")
                .append(detail).toString(), (byte) 0, null, null);
        addInfoLine(b1, (short) -1, gameData.getInfoText(), (byte) 7, null, null);
        // These two values are read only to keep the stream aligned.
        reader.readByte();
        reader.readBoolean();
        String recipeTitle = reader.readString();
        short[] range;
        (range = new short[2])[0] = reader.readShort();
        range[1] = reader.readShort();
        byte entryCount;
        // A negative count byte makes the array allocation throw before any recipe data is stored.
        int[] values = new int[entryCount = reader.readByte()];
        int[] values2 = new int[entryCount];
        short[] ids = new short[entryCount];
        byte[] entryFlags = new byte[entryCount];
        byte[] entryKinds = new byte[entryCount];
        String[] names = new String[entryCount];
        String[] arrows = new String[entryCount];
        String[] notes = new String[entryCount];
        // Each entry is, in order: a short id, three strings, two ints and two bytes.
        for (byte b2 = 0; b2 < entryCount; b2++) {
            ids[b2] = reader.readShort();
            names[b2] = reader.readString();
            arrows[b2] = new StringBuffer().append("-->").append(reader.readString()).toString();
            notes[b2] = reader.readString();
            addInfoLine(b1, (short) -1, names[b2], (byte) 2, null, null);
            values[b2] = reader.readInt();
            values2[b2] = reader.readInt();
            entryFlags[b2] = reader.readByte();
            entryKinds[b2] = reader.readByte();
        }
        // The recipe arrays reach gameData only after every entry has been read, so a read that
        // fails partway leaves the previous recipe in place.
        gameData.recipeTitle = recipeTitle;
        gameData.recipeRange = range;
        gameData.recipeValues = values;
        gameData.recipeValues2 = values2;
        gameData.recipeIds = ids;
        gameData.recipeFlags = entryFlags;
        gameData.recipeKinds = entryKinds;
        gameData.recipeNames = names;
        gameData.recipeArrows = arrows;
        gameData.recipeNotes = notes;
    }

    private void onItemInfo() {
        setMode(MODE_WAIT);
        byte result;
        if ((result = reader.readByte()) == 0) {
            // The list and its size are reset first, so a reply without a list never shows data
            // from the previous one.
            listTypes = null;
            listValues2 = null;
            bagSize = 0;
            action = reader.readByte();
            if (action == 0) {
                showPanel((byte) 0);
                return;
            }
            if (action == 5) {
                boardRenderer.clear();
                return;
            }
            // Only action 4 with armorType 11 carries a list and a bonus. Every action other than
            // 0 and 5 falls through to showItemInfo.
            if (action == 4) {
                armorType = reader.readByte();
                if (armorType == 11) {
                    bagSize = reader.readByte();
                    if (bagSize > 0) {
                        listTypes = new byte[bagSize];
                        listValues2 = new int[bagSize];
                        for (int i1 = 0; i1 < bagSize; i1++) {
                            listTypes[i1] = reader.readByte();
                            listValues2[i1] = reader.readInt();
                        }
                    }
                    bonus = reader.readInt();
                    groupOffset = action;
                }
            }
            showItemInfo(itemName, defaultCount, defaultFlag);
            // coords is replaced with a single row, so a later readCraftInfo on this data must use
            // row 0.
            coords = new int[1][2];
            coords[0][0] = defaultValue;
            coords[0][1] = 0;
            return;
        }
        if (result == -2) {
            messageBox.show("\u0110\u00f4\u0301i ph\u01b0\u01a1ng kh\u00f4ng online");
            return;
        }
        messageBox.show("Kh\u00f4ng co\u0301 thu\u00f4\u0323c ti\u0301nh hi\u00ea\u0309n thi\u0323");
    }

    private void onUpgradeInfo() {
        setMode(MODE_WAIT);
        byte result;
        // Only result 1 with at least one entry opens panel 1. With zero entries, itemNames2 and
        // cooldownTable keep their old contents and no panel is shown.
        if ((result = reader.readByte()) == 1) {
            mapName = reader.readString();
            hp = reader.readShort();
            mp = reader.readShort();
            gold2 = reader.readInt();
            baseY = reader.readInt();
            byte entryCount;
            if ((entryCount = reader.readByte()) > 0) {
                itemNames2 = new String[entryCount];
                cooldownTable = new short[entryCount][2];
                for (byte b1 = 0; b1 < entryCount; b1++) {
                    itemNames2[b1] = reader.readString();
                    cooldownTable[b1][0] = reader.readShort();
                    cooldownTable[b1][1] = reader.readShort();
                }
                // copy the details of the selected item from the worn items or from the bag
                if (activeSlot2 == 1) {
                    itemName = player.items[argByte2].getLabel();
                    defaultValue = ((Item3) player.items[argByte2]).id;
                    buffCount = player.items[argByte2].count;
                    defaultFlag = player.items[argByte2].locked;
                    defaultCount = player.items[argByte2].amount;
                } else if (activeSlot2 == 0) {
                    itemName = inventory2.bagItems[argByte2].getLabel();
                    defaultValue = ((Item3) inventory2.bagItems[argByte2]).id;
                    buffCount = inventory2.bagItems[argByte2].count;
                    defaultFlag = inventory2.bagItems[argByte2].locked;
                    defaultCount = inventory2.bagItems[argByte2].amount;
                }
                showPanel((byte) 1);
                return;
            }
        } else {
            // Any result other than 1 ends the wait and shows the text sent by the server.
            setMode((byte) 0);
            messageBox.show(reader.readString());
            if (gameData.screenId == 3) {
                gameData.focus = 0;
            }
        }
    }

    /**
     * Every branch ends at messageBox.show. Only -8, -3, -2, -1 and the default case set a text
     * for it.
     */
    private void onUpgradeResult() {
        String message = "";
        setMode((byte) 0);
        byte result;
        switch (result = reader.readByte()) {
            case -8:
                message = "Ca\u0301ch c\u01b0\u01a1\u0300ng ho\u0301a sai";
                break;
            // Results -7, -4 and 0 share one layout: slot updates, money, the new level, a refresh
            // flag and a text.
            case -7:
            case -4:
            case 0:
                {
                    int i1 = 0;
                    int i2 = 0;
                    int i3 = 0;
                    int i4 = 0;
                    byte slotCount = reader.readByte();
                    for (byte b1 = 0; b1 < slotCount; b1++) {
                        byte first = reader.readByte();
                        byte second = reader.readByte();
                        byte third = reader.readByte();
                        inventory2.updateSlot(first, second, third);
                    }
                    player.money = reader.readLong();
                    byte level = reader.readByte();
                    // The new level goes to the item that was selected when the request was made
                    // (activeSlot2, argByte2).
                    if (activeSlot2 == 0) {
                        inventory2.bagItems[argByte2].level = level;
                    } else if (activeSlot2 == 1) {
                        player.items[argByte2].level = level;
                    }
                    if (reader.readBoolean()) {
                        refreshPlayer(player, 3);
                    }
                    String text = reader.readString();
                    if (result == 0) {
                        // For result 0, the extra fields are present only when the text is
                        // non-empty. Reading them in any other case would misalign the stream.
                        if (!TextUtil.isEmpty(text)) {
                            messageBox.showPopup(text, 154);
                            nextMessage = reader.readString();
                            gender = reader.readByte();
                            // When gender is 1, an action code is read instead of showing
                            // nextMessage.
                            if (gender == 1) {
                                actionCode = reader.readByte();
                            } else if (!nextMessage.equals("")) {
                                messageBox.showPopup(nextMessage, 154);
                            }
                        }
                    } else if (result == -4) {
                        if (!TextUtil.isEmpty(text)) {
                            messageBox.showPopup(text, 154);
                        }
                    } else if (result == -7) {
                        gameData.subState = 0;
                        if (!TextUtil.isEmpty(text)) {
                            messageBox.showPopup(text, 154);
                        }
                        if (gameData.screenId == 3) {
                            gameData.focus = 0;
                        }
                    }
                    // Result -7 skips the refresh and instead resets subState and, on screen 3,
                    // the focus.
                    if (result != -7) {
                        gameData.refresh();
                    }
                    // The new money goes to panel 3 when battleCode is 53 and to panel 7
                    // otherwise.
                    if (battleCode == 53) {
                        gameData.getPanel(3).money = player.money;
                        break;
                    }
                    gameData.getPanel(7).money = player.money;
                    break;
                }
            case -6:
                gameData.subState = 7;
                break;
            case -5:
                messageBox.showPopup("Kh\u00f4ng th\u00ea\u0309 th\u0103ng c\u00e2\u0301p", 154);
                gameData.subState = 0;
                gameData.selectedIndex = -1;
                if (gameData.screenId == 3) {
                    gameData.focus = 0;
                }
                break;
            case -3:
                message = "Ti\u00ea\u0300n kh\u00f4ng \u0111u\u0309";
                break;
            case -2:
                message = "V\u00e2\u0323t li\u00ea\u0323u kh\u00f4ng \u0111u\u0309";
                break;
            case -1:
                message = "Th\u00f4ng tin kh\u00f4ng \u0111u\u0309";
                break;
            default:
                // Unknown codes carry their own text from the server.
                message = reader.readString();
                break;
        }
        messageBox.show(message);
    }

    private void onCombineInfo() {
        setMode(MODE_WAIT);
        byte result;
        if ((result = reader.readByte()) == 1) {
            mode2 = 0;
            fee = reader.readInt();
            byte perResult = reader.readByte();
            craftTime = reader.readShort();
            pendingName = reader.readString();
            // The text is built from the material at lastOption, so lastOption must still point to
            // the material that was requested.
            infoText = new StringBuffer().append("Ba\u0323n co\u0301 th\u00ea\u0309 \u0111em").append(((Item3) inventory2.materialItems[lastOption]).name)
                    .append("H\u01a1\u0323p tha\u0300nh").append(pendingName).append(", m\u00f4\u0303i").append(perResult)
                    .append("Ca\u0301i").append(((Item3) inventory2.materialItems[lastOption]).name)
                    .append("co\u0301 th\u00ea\u0309 h\u01a1\u0323p tha\u0300nh 1 ca\u0301i").append(pendingName)
                    .append(", va\u0300 co\u0301 ti\u0309 l\u00ea\u0323 nh\u00e2\u0301t \u0111i\u0323nh nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c th\u00eam 1 ca\u0301i")
                    .append(pendingName).toString();
            // The fee is appended only when it is positive.
            if (fee > 0) {
                infoText = new StringBuffer().append(infoText).append(", chi phi\u0301").append(MoneyFormat.format((long) fee)).toString();
            }
            infoText = new StringBuffer().append(infoText).append(". Cho\u0323n c\u00e2\u0300n h\u01a1\u0323p tha\u0300nh")
                    .append(pendingName).append("Bao nhi\u00eau ca\u0301i").toString();
            return;
        }
        // mode2 is set to 1 on failure and to 0 on success.
        mode2 = 1;
        messageBox.show(reader.readString());
    }

    private void onCombineResult() {
        setMode(MODE_WAIT);
        byte result;
        if ((result = reader.readByte()) == 1) {
            int i1 = 0;
            int i2 = 0;
            byte slotCount = reader.readByte();
            for (byte b1 = 0; b1 < slotCount; b1++) {
                // All slot updates in this reply go to bag group 2.
                inventory2.updateSlot((byte) 2, reader.readByte(), reader.readByte());
            }
            player.money = reader.readLong();
            byte addedCount = reader.readByte();
            // Each added item uses one slot byte plus a full item record, read by readAddedItem.
            for (byte b1 = 0; b1 < addedCount; b1++) {
                readAddedItem();
            }
            infoText = new StringBuffer().append("Chu\u0301c m\u01b0\u0300ng ba\u0323n sinh tha\u0300nh r\u00f4\u0300i")
                    .append(reader.readCount()).append("Ca\u0301i").append(pendingName).toString();
            requestIcons(inventory2.getItemIds((byte) 2), true);
            // Panel 7 receives the new money only on screen 3.
            if (gameData.screenId == 3) {
                gameData.getPanel(7).money = player.money;
                return;
            }
        } else {
            infoText = reader.readString();
        }
    }

    private void onDescriptionList() {
        setMode(MODE_WAIT);
        // The table is cleared first, so a failure or an empty list leaves it null. mode2 is still
        // 0 for an empty list.
        descTable = null;
        byte result;
        if ((result = reader.readByte()) == 0) {
            mode2 = 0;
            byte entryCount;
            if ((entryCount = reader.readByte()) > 0) {
                descTable = new String[entryCount][2];
                for (byte b1 = 0; b1 < entryCount; b1++) {
                    descTable[b1][0] = reader.readString();
                    descTable[b1][1] = reader.readString();
                }
            }
        } else {
            mode2 = 1;
        }
    }

    // requests the icons of the given items, grouped by item type
    public final void requestIconsFor(Item3[] items) {
        if (items == null) {
            return;
        }
        // There is one bucket per item type, so every type must be in the range 0 to 4. The count
        // of each bucket is held in a byte, so a type must have fewer than 128 items.
        Vector[] vectors = new Vector[5];
        int length = items.length;
        for (int i1 = 0; i1 < 5; i1++) {
            vectors[i1] = new Vector<>();
        }
        for (int i1 = 0; i1 < length; i1++) {
            if (items[i1] != null) {
                vectors[items[i1].type].addElement(items[i1]);
            }
        }
        for (int i1 = 0; i1 < 5; i1++) {
            byte size;
            if ((size = (byte) vectors[i1].size()) > 0) {
                short[] ids = new short[size];
                for (byte b2 = 0; b2 < size; b2++) {
                    ids[b2] = ((Item3) vectors[i1].elementAt(b2)).id;
                }
                requestIcons(ids, true);
            }
        }
    }

    private void onSlotList() {
        setMode(MODE_WAIT);
        byte slotCount = reader.readByte();
        GameSession session = this;
        // The array is rebuilt with the slot count sent by the server. Each filled entry gives its
        // slot index, which must be below that count.
        equipped = new Item3[slotCount];
        for (int i1 = 0; i1 < slotCount; i1++) {
            session.equipped[i1] = null;
        }
        byte filledCount = reader.readByte();
        for (int i1 = 0; i1 < filledCount; i1++) {
            byte slot = reader.readByte();
            equipped[slot] = readItem(true);
        }
    }

    /**
     * chunkId and payload must still describe the request that was sent, because the items are
     * looked up and removed through them.
     */
    private void onSlotsPut() {
        setMode((byte) 0);
        if (reader.readBoolean()) {
            int i1 = 0;
            byte movedCount = reader.readByte();
            for (byte b1 = 0; b1 < movedCount; b1++) {
                byte slot = reader.readByte();
                byte itemIndex = reader.readByte();
                byte amount = reader.readByte();
                Item3 copy;
                (copy = Inventory.copy(inventory2.getItem(chunkId, itemIndex))).stackSize = (short) amount;
                equipped[slot] = copy;
            }
            // In this reply, payload holds bag indexes. In onSlotsTaken and onDropCheck it holds
            // equipped slot indexes.
            inventory2.removeItems(chunkId, payload);
            return;
        }
        messageBox.show(reader.readString());
    }

    private void onSlotsTaken() {
        setMode((byte) 0);
        byte result;
        if ((result = reader.readByte()) == 1) {
            byte movedCount = reader.readByte();
            for (byte b1 = 0; b1 < movedCount; b1++) {
                byte bagIndex = reader.readByte();
                byte slot = reader.readByte();
                byte amount = reader.readByte();
                Item3 copy;
                (copy = Inventory.copy(equipped[slot])).stackSize = (short) amount;
                inventory2.putItem(copy, bagIndex);
            }
            byte length = (byte) payload.length;
            for (byte b2 = 0; b2 < length; b2++) {
                equipped[payload[b2]] = null;
            }
        } else {
            messageBox.show(reader.readString());
        }
    }

    private void onDropCheck() {
        setMode((byte) 0);
        byte result;
        if ((result = reader.readByte()) == 1) {
            // the server asks for confirmation before these items are dropped
            if (reader.readByte() == 1) {
                byte itemCount = reader.readByte();
                infoText = "";
                for (byte b1 = 0; b1 < itemCount; b1++) {
                    infoText = new StringBuffer().append(infoText).append(((Item3) equipped[reader.readByte()]).name).append(" ").toString();
                }
                infoText = new StringBuffer().append(infoText)
                        .append("la\u0300 trang bi\u0323 \u0111a\u0303 \u0111u\u0323c l\u00f4\u0303 ho\u0103\u0323c \u0111a\u0303 c\u01b0\u01a1\u0300ng ho\u0301a ho\u0103\u0323c ba\u0323n t\u01b0\u0323 ch\u00ea\u0301 ta\u0323o ra. Xa\u0301c nh\u00e2\u0323n v\u01b0\u0301t")
                        .toString();
                // When confirmation is asked for, the slots are left filled.
                messageBox.showPopup(infoText, 81);
                return;
            }
            // Without a confirmation request, every slot listed in payload is cleared at once.
            for (byte b1 = 0; b1 < payload.length; b1++) {
                equipped[payload[b1]] = null;
            }
        } else {
            messageBox.show(reader.readString());
        }
    }

    /**
     * Resets the shop state so that onShopList builds every table again.
     */
    public final void clearShop() {
        pendingValue = -1;
        flagE = -1;
        itemEntries = null;
        flags = null;
        buyRequirements = null;
        counts = null;
        isOpen = null;
        isSelected = null;
        ids2 = null;
        sizes = null;
        xPositions = null;
        yPositions = null;
    }

    private void onShopList() {
        setMode(MODE_WAIT);
        // A true flag means there is no list, and mode2 is set to 1.
        if (!reader.readBoolean()) {
            reader.readByte();
            byte idCount = reader.readByte();
            ids2 = new int[idCount];
            for (byte b1 = 0; b1 < idCount; b1++) {
                ids2[b1] = reader.readInt();
            }
            mode3 = reader.readByte();
            byte entryCount;
            if ((entryCount = reader.readByte()) > 0) {
                itemEntries = new Item3[entryCount];
                flags = new byte[entryCount][];
                buyRequirements = new String[entryCount][];
                counts = new int[entryCount][];
                isOpen = new boolean[entryCount];
                isSelected = new boolean[entryCount][];
                targetNames = new String[entryCount][];
                xPositions = new short[entryCount][];
                yPositions = new short[entryCount][];
                sizes = new byte[entryCount];
                for (byte b1 = 0; b1 < entryCount; b1++) {
                    // isOpen stores the inverse of the flag that was read.
                    isOpen[b1] = !reader.readBoolean();
                    itemEntries[b1] = readItem(false);
                    applyIdValue(itemEntries[b1].type, ((Item3) itemEntries[b1]).id);
                    sizes[b1] = reader.readByte();
                    if (sizes[b1] > 0) {
                        // The requirement lines hold one more element than sizes[b1], because
                        // index 0 holds the item name. isSelected holds exactly sizes[b1]
                        // elements.
                        String[] lines = buyRequirements[b1] = new String[sizes[b1] + 1];
                        boolean[] marks = isSelected[b1] = new boolean[sizes[b1]];
                        lines[0] = ((Item3) itemEntries[b1]).name;
                        for (byte b2 = 0; b2 < sizes[b1]; b2++) {
                            marks[b2] = reader.readBoolean();
                            lines[b2 + 1] = reader.readString();
                        }
                    }
                    byte costCount;
                    if ((costCount = reader.readByte()) > 0) {
                        byte[] costTypes = flags[b1] = new byte[costCount];
                        int[] costValues = counts[b1] = new int[costCount];
                        targetNames[b1] = new String[costCount];
                        xPositions[b1] = new short[costCount];
                        yPositions[b1] = new short[costCount];
                        for (byte b2 = 0; b2 < costCount; b2++) {
                            costTypes[b2] = reader.readByte();
                            // Cost types above 2 carry a name string before their value.
                            if (costTypes[b2] > 2) {
                                targetNames[b1][b2] = reader.readString();
                            }
                            costValues[b2] = reader.readInt();
                            // cost type 5 is paid with an item
                            if (costTypes[b2] == 5) {
                                // Type 5 also carries a short id, a second name that replaces the
                                // first, and a short that replaces the int value read above,
                                // followed by one more short.
                                xPositions[b1][b2] = reader.readShort();
                                targetNames[b1][b2] = reader.readString();
                                requestItemInfo(xPositions[b1][b2]);
                                costValues[b2] = reader.readShort();
                                yPositions[b1][b2] = reader.readShort();
                            }
                        }
                    }
                }
                mode2 = 0;
                return;
            }
            mode2 = 1;
            return;
        }
        mode2 = 1;
    }

    private void onShopBuyResult() {
        setMode(MODE_WAIT);
        // kind comes before the result code and is read even when the purchase fails.
        byte kind = reader.readByte();
        byte result;
        if ((result = reader.readByte()) == 0) {
            mode2 = 0;
            long money = reader.readLong();
            byte idCount = reader.readByte();
            ids2 = new int[idCount];
            for (byte b1 = 0; b1 < idCount; b1++) {
                ids2[b1] = reader.readInt();
            }
            // Only kind 1 refreshes the bag and the money. Panel 2 is updated only when it exists.
            if (kind == 1) {
                refreshBag();
                player.money = money;
                if (gameData.getPanel(2) != null) {
                    gameData.getPanel(2).money = player.money;
                    return;
                }
            }
        } else {
            mode2 = 1;
            if (result == -1) {
                messageBox.show("Th\u00f4ng tin kh\u00f4ng \u0111u\u0309");
                return;
            }
            if (result == -2) {
                String message = reader.readString();
                messageBox.show(message);
                return;
            }
            // Failure codes other than -1, -2 and -3 show no message.
            if (result == -3) {
                messageBox.show("Ha\u0300nh trang kh\u00f4ng \u0111u\u0309");
            }
        }
    }

    private Item3 readAddedItem() {
        byte slot = reader.readByte();
        Item3 item = readItem(true);
        // applyIdValue is skipped when protocolVersion is 10.
        if (protocolVersion != 10) {
            applyIdValue(item.type, item.id);
        }
        byte type = item.type;
        inventory2.putItem(item, slot);
        // Type 0 applies the item only when its count is positive. Type 3 always applies it.
        if (type == 0) {
            if (item.count > 0) {
                applyItem(item);
            }
            // LookUpdater runs only when BitFlags.has returns false for the player's flags.
            if (!BitFlags.has(0, ((Actor) player).flags)) {
                LookUpdater.update(((Actor) player).actorId, BitFlags.lookCommand);
            }
        } else if (type == 4) {
            SpecialItem special;
            if ((special = (SpecialItem) item).kind == 1 && !BitFlags.has(1, ((Actor) player).flags)) {
                LookUpdater.update(((Actor) player).actorId, BitFlags.lookCommand);
            }
        } else if (type == 3) {
            applyItem(item);
        }
        return item;
    }
}
