package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import app.game.data.Actions;
import app.game.data.GameLabels;

/**
 * Per-session client state. Server replies are parsed from reader, requests are built in outPacket
 * and sent over connection2 with a numeric command id. Every send method except sendClose first
 * sets mode to stateReady.
 */
public final class GameSession {
    public GameScreen gameData;
    public NetworkClient connection;

    public ChatPanel messageBox;
    public UiPanel menu;
    public Settings settings;

    Connection2 connection2;

    Inventory inventory2 = new Inventory();
    EntityList objectManager = new EntityList(this);

    public CharacterScreen screen;
    CharacterStats player = new CharacterStats();
    public GameViewHub navigator;
    EffectList handlerTable = new EffectList();

    private byte[] pairBytes = new byte[2];

    GuildInfo gameCanvas;

    public static byte stateReady = 1;
    public static byte MODE_WAIT = 2;
    public static byte KIND_ONE = 1;
    public static Hashtable cache = new Hashtable();

    public OutputPacket reader = new OutputPacket();
    public OutputPacket outPacket = new OutputPacket();

    public GuildScreen2 actionPanel;
    public GuildScreen itemPanel;
    public FriendPanel friendPanel;
    public CharacterInfo skillBook;
    public TextFormatter guildData;
    public EquipGemScreen shopData;
    public ItemBank characterSheet;
    public TradeState bankData;
    public MapView friendList;
    public WorldState boardRenderer;
    public StateMachine mailPanel;
    public PlayerListPanel mapPanel;

    public ActorLayer actorLayer;
    public Slot[] slots = new Slot[21];
    public Slot[] slotsCopy = new Slot[21];
    public Hashtable cacheTable = new Hashtable();

    private byte[] DIRECTIONS = new byte[] { -1, 0, 1, 1, 0, 2 };
    public boolean waiting = false;
    private byte[] keyBuffer;

    public byte level2;
    public byte blackCount;
    public byte status;
    public String serverName;
    byte flagBits2;
    public byte element;
    byte[][] blobs;
    byte listCount;
    private byte[] extraBuffer;
    byte sequence;
    public byte detailCode;
    public Hashtable actorMap;
    StatusEffect dialogData;
    private long[] timestamps;
    private ActionMode scriptState;
    public Vector[] buckets;
    public String[][] infoLines2;
    public String[] equipNames2;
    private short[] equipIds;
    public String title;
    public int xPos;
    public int yPos;
    int[][] optionIds2;
    String[][] optionNames2;
    byte[][] optionFlags2;
    String[][][] craftRecipes;
    byte[][] answerGrid;
    byte mode;
    short[] rewardIds;
    int[] rewardCounts;
    String[] rewardNames2;
    byte petState;

    public byte apByte;
    public byte attrX;
    public byte attrZ;


    /**
     * Tears down the session. Each reference is nulled after release, so a second call skips it.
     * inventory2 and player are cleared or reset rather than dropped.
     */
    public final void releaseResources() {
        if (this.screen != null) {
            this.screen.releaseResources();
        }

        if (this.connection2 != null) {
            this.connection2.close();
        }

        this.connection2 = null;
        if (this.objectManager != null) {
            this.objectManager.release();
        }

        this.objectManager = null;
        if (this.inventory2 != null) {
            this.inventory2.clear();
        }

        // Every Slot2 in entries is released before the entries and order tables are emptied.
        if (this.handlerTable != null) {
            EffectList effects = this.handlerTable;
            Enumeration enumeration = effects.entries.elements();

            while (enumeration.hasMoreElements()) {
                ((Slot2) enumeration.nextElement()).release();
            }

            effects.entries.clear();
            effects.order.clear();
        }

        this.handlerTable = null;
        // The shared Config.service is released only in extended mode.
        if (Device.extendedMode) {
            Config.service.release();
        }

        if (this.gameCanvas != null) {
            this.gameCanvas.release();
        }

        this.gameCanvas = null;

        // slotsCopy is indexed by slots.length, so both arrays must keep the same length (21).
        for (byte index = 0; index < this.slots.length; ++index) {
            this.slots[index] = null;
            this.slotsCopy[index] = null;
        }

        // cache is static, so clearing it affects every GameSession.
        cache.clear();
        this.cacheTable.clear();
        this.infoLines2 = null;

        // buckets and every bucket in it must be non-null here. Unlike the other fields, they are
        // not null-checked.
        for (byte index = 0; index < this.buckets.length; ++index) {
            this.buckets[index].removeAllElements();
        }

        this.waiting = false;
        if (null != this.player) {
            this.player.reset();
        }

        if (this.messageBox != null) {
            this.messageBox.dispose();
            this.messageBox = null;
        }

        if (this.menu != null) {
            this.menu.dispose();
            this.menu = null;
        }

        if (this.connection != null) {
            this.connection.disconnect();
            this.connection = null;
        }

        if (this.settings != null) {
            this.settings.dispose();
            this.settings = null;
        }

        if (this.actionPanel != null) {
            this.actionPanel.close();
            this.actionPanel = null;
        }

        if (this.itemPanel != null) {
            this.itemPanel.close();
            this.itemPanel = null;
        }

        if (this.friendPanel != null) {
            this.friendPanel.dispose();
            this.friendPanel = null;
        }

        if (this.skillBook != null) {
            this.skillBook.dispose();
            this.skillBook = null;
        }

        if (this.characterSheet != null) {
            this.characterSheet.dispose();
            this.characterSheet = null;
        }

        if (this.guildData != null) {
            this.guildData.dispose();
            this.guildData = null;
        }

        if (this.mapPanel != null) {
            this.mapPanel.dispose();
            this.mapPanel = null;
        }

        if (this.shopData != null) {
            this.shopData.dispose();
            this.shopData = null;
        }

        if (this.bankData != null) {
            this.bankData.dispose();
            this.bankData = null;
        }

        if (this.friendList != null) {
            this.friendList.dispose();
            this.friendList = null;
        }

        if (this.boardRenderer != null) {
            this.boardRenderer.dispose();
            this.boardRenderer = null;
        }

        if (this.actorLayer != null) {
            this.actorLayer.dispose();
            this.actorLayer = null;
        }

        if (this.navigator != null) {
            this.navigator.dispose();
            this.navigator = null;
        }

        if (this.mailPanel != null) {
            this.mailPanel.dispose();
            this.mailPanel = null;
        }

    }

    /**
     * Replaces Config.placeholders[i] with values[i] for player name, kind name and a
     * sex-dependent word. Config.placeholders must have at most three entries, and player.kind
     * must index Actions.kindNames.
     */
    public final String localizeText(String text) {
        String[] values;
        (values = new String[3])[0] = ((PlayerStats) this.player).name;
        values[1] = Actions.kindNames[this.player.kind];
        values[2] = this.player.sex == 0 ? "\u0110a\u0323i hi\u00ea\u0323p" : "N\u01b0\u0303 hi\u00ea\u0323p";
        String result = text;

        for (byte index = 0; index < Config.placeholders.length; ++index) {
            result = StringUtil.replace(result, Config.placeholders[index], values[index]);
        }

        return result;
    }



    /**
     * Shared prefix of every item entry, read in this exact order: int id, string name, short
     * slot, unsigned quality byte, first flag byte, second flag byte, levelReq byte, flags byte.
     * Each subclass reads its own fields only after this prefix.
     */
    private void readCommonFields(Item3 item) {
        item.id = this.reader.readInt();
        item.name = this.reader.readString();
        item.slot = this.reader.readShort();
        // Masking with 255 reads quality as unsigned, so the byte -1 becomes 255.
        item.quality = (short)(this.reader.readByte() & 255);
        // bit 0: bound, bit 1: sealed
        byte bFlags1 = this.reader.readByte();
        Item3 item2 = item;
        int i;
        // i holds a single bit, so one of the two branches always runs and the flag is always
        // overwritten.
        if ((i = bFlags1 & 1) == 1) {
            item2.bound = true;
        } else if (i == 0) {
            item2.bound = false;
        }

        if ((i = bFlags1 >> 1 & 1) == 1) {
            item2.sealed = true;
        } else if (i == 0) {
            item2.sealed = false;
        }

        // bit 0: locked, bit 1: tradable, bits 4-7: grade
        bFlags1 = this.reader.readByte();
        item.locked = (bFlags1 & 1) != 0;
        item.tradable = (bFlags1 >> 1 & 1) != 0;
        item.grade = (byte)(bFlags1 >> 4 & 15);
        // levelReq is widened without masking, so a byte above 127 becomes negative, e.g. 200
        // reads as -56.
        item.levelReq = (short)this.reader.readByte();
        item.flags = this.reader.readByte();
    }

    /**
     * The leading type byte selects the layout: 0 ItemInfo, 1 ItemSkill, 2 PlainItem, 3
     * ValuedItem, 4 Equipment, 5 Gold. Any other value returns null after only the type byte has
     * been read, so the rest of that entry stays in the reader.
     */
    public final Item3 readItemEntry(boolean flag) {
        byte itemType;
        if ((itemType = this.reader.readByte()) == 0) {
            ItemInfo item = new ItemInfo();
            this.readCommonFields(item);
            item.category = this.reader.readByte();
            item.rarity = this.reader.readByte();
            item.bonusFlags = this.reader.readByte();
            item.stackCount = this.reader.readByte();

            // stackCount gives the number of attribute bytes that follow. attributes must have
            // room for that many, and a zero or negative count reads none.
            for (int i = 0; i < item.stackCount; ++i) {
                item.attributes[i] = this.reader.readByte();
            }

            item.value = this.reader.readInt();
            item.level = this.reader.readByte();
            item.templateId = this.reader.readShort();
            return item;
        }

        if (itemType == 5) {
            Gold gold = new Gold();
            this.readCommonFields(gold);
            gold.amount = this.reader.readInt();
            gold.bonusAmount = this.reader.readInt();
            gold.lockedAmount = this.reader.readInt();
            return gold;
        }

        if (itemType == 1) {
            ItemSkill skill = new ItemSkill();
            this.readCommonFields(skill);
            return skill;
        }

        if (itemType == 2) {
            PlainItem plainItem = new PlainItem();
            this.readCommonFields(plainItem);
            return plainItem;
        }

        if (itemType == 3) {
            ValuedItem valuedItem = new ValuedItem();
            this.readCommonFields(valuedItem);
            valuedItem.value = this.reader.readInt();
            return valuedItem;
        }

        if (itemType == 4) {
            Equipment equipment = new Equipment();
            this.readCommonFields(equipment);
            equipment.enhanced = this.reader.readBoolean();
            if (equipment.enhanced) {
                // The short after a true enhanced flag is discarded, but it must still be read so
                // the next field lines up.
                this.reader.readShort();
            }

            // enhancements is only allocated when the marker byte is 1. Otherwise it keeps
            // whatever the Equipment constructor set.
            if (this.reader.readByte() == 1) {
                byte count = this.reader.readByte();
                equipment.enhancements = new byte[count];

                for (byte index = 0; index < count; ++index) {
                    equipment.enhancements[index] = this.reader.readByte();
                }
            }

            return equipment;
        }

        return null;
    }

    /**
     * Builds a single-item type 7 action, queues it under events 7 and 0, then adds it as a
     * message. Only origin 0 gets a colour label chosen by grade, and origin 3 uses a different
     * message text.
     */
    private void notifyItemObtained(Item3 item) {
        ActionMode c = new ActionMode();
        c.type = 7;
        c.text = "";
        c.setSize(1);
        c.items[0] = item;
        c.ids[0] = item.id;
        c.names[0] = item.name;
        if (item.origin == 0) {
            c.labels[0] = GameLabels.colorPalette[item.grade];
        }

        if (item.origin == 3) {
            c.addMessage("Ba\u0323n nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c v\u00e2\u0323t ph\u00e2\u0309m nhi\u00ea\u0323m vu\u0323" + item.name);
        } else {
            c.addMessage("Ba\u0323n nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c v\u00e2\u0323t ph\u00e2\u0309m" + item.name);
        }

        this.queueEvent((byte)7, c);
        this.queueEvent((byte)0, c);
        this.enqueueMessage(c);
    }

    /**
     * A count of zero or less leaves both equipNames2 and equipIds null. Each name is the id
     * followed by fixed text, e.g. id 12 gives "12" plus that text.
     */
    private void readEquipList() {
        this.setMode(MODE_WAIT);
        this.equipNames2 = null;
        this.equipIds = null;
        short count;
        if ((count = this.reader.readShort()) > 0) {
            this.equipNames2 = new String[count];
            this.equipIds = new short[count];

            for (short index = 0; index < count; ++index) {
                this.equipIds[index] = this.reader.readShort();
                this.equipNames2[index] = (new StringBuffer()).append(this.equipIds[index]).append("C\u00e2\u0301p trang bi\u0323").toString();
            }
        }

    }

    public final boolean sendSaveRequest() {
        this.setMode(stateReady);
        this.outPacket.reset();
        return this.connection2.send(239, this.outPacket.toBytes());
    }

    private void readPlayerInfo() {
        this.setMode(MODE_WAIT);
        this.player.infoText = this.reader.readString();
        this.player.infoValue = this.reader.readInt();
        this.player.infoMax = this.reader.readInt();
        // This int is read and discarded only to keep the following fields aligned.
        this.reader.readInt();
        this.title = this.reader.readString();
        this.xPos = this.reader.readInt();
        this.yPos = this.reader.readInt();
    }

    public final boolean sendSelectOption2(int option) {
        this.setMode(stateReady);
        this.outPacket.reset();
        this.outPacket.writeInt(option);
        return this.connection2.send(240, this.outPacket.toBytes());
    }

    /**
     * Result 1 carries a short for statValue and triggers a save request (239). Any other result
     * carries a message string instead.
     */
    private void handleLoginResult() {
        this.setMode((byte)0);
        byte result;
        if ((result = this.reader.readByte()) == 1) {
            ((PlayerStats) this.player).statValue = this.reader.readShort();
            this.setMode((byte)0);
            this.sendSaveRequest();
            this.messageBox.showMessage("\u0110\u00f4\u0309i tha\u0300nh c\u00f4ng");
        } else {
            this.setMode((byte)0);
            String message = this.reader.readString();
            this.messageBox.showMessage(message);
        }
    }

    public final boolean sendCancel() {
        this.setMode(stateReady);
        this.outPacket.reset();
        return this.connection2.send(242, this.outPacket.toBytes());
    }

    /**
     * Only a failure carries a message string. Success sends another save request (239).
     */
    private void handleSaveResult() {
        this.setMode(MODE_WAIT);
        byte result;
        if ((result = this.reader.readByte()) == 1) {
            this.sendSaveRequest();
            this.messageBox.showMessage("M\u01a1\u0300i tha\u0300nh c\u00f4ng");
        } else {
            String message = this.reader.readString();
            this.messageBox.showMessage(message);
        }
    }

    public final boolean sendQueryItem(short itemId) {
        this.setMode(stateReady);
        this.outPacket.reset();
        this.outPacket.writeShort((short)1101);
        return this.connection2.send(287, this.outPacket.toBytes());
    }

    private void readTradeOffer() {
        TradeOffer offer;
        (offer = new TradeOffer()).read(this.reader);
        MeridianTable table = offer;
        this.handleKey(table.getKey(), true);
        this.itemPanel.setPanel(offer);
    }

    public final boolean sendPairAction2(byte first, byte second) {
        this.setMode(stateReady);
        this.outPacket.reset();
        this.outPacket.writeByte(first);
        this.outPacket.writeByte(second);
        return this.connection2.send(294, this.outPacket.toBytes());
    }

    public final boolean sendConfirm() {
        this.setMode(stateReady);
        this.outPacket.reset();
        return this.connection2.send(480, this.outPacket.toBytes());
    }

    /**
     * Entry layout is int id, string, string, short, string, flag byte, plus an answer byte only
     * when petState is 0. Groups are only read when petState is 0 or 1.
     */
    private void readOptionTable() {
        this.setMode(MODE_WAIT);
        this.petState = this.reader.readByte();
        this.serverName = String.valueOf(this.reader.readShort());
        this.mode = this.reader.readByte();
        byte groupCount = this.reader.readByte();
        // The group arrays are sized by the groupCount of the first table received and are reused
        // on later calls, so later tables must not carry more groups than that.
        if (this.optionIds2 == null) {
            this.optionIds2 = new int[groupCount][];
            this.optionNames2 = new String[groupCount][];
            this.optionFlags2 = new byte[groupCount][];
            this.craftRecipes = new String[groupCount][][];
            this.answerGrid = new byte[groupCount][];
        }

        if (groupCount > 0 && (this.petState == 1 || this.petState == 0)) {
            for (byte group = 0; group < groupCount; ++group) {
                byte groupIndex = this.reader.readByte();
                byte entryCount;
                if ((entryCount = this.reader.readByte()) > 0) {
                    this.craftRecipes[group] = new String[entryCount][3];
                    this.optionIds2[groupIndex] = new int[entryCount];
                    this.optionNames2[groupIndex] = new String[entryCount];
                    this.optionFlags2[groupIndex] = new byte[entryCount];
                    this.answerGrid[groupIndex] = new byte[entryCount];
                    String[][] recipes = this.craftRecipes[groupIndex];
                    byte[] flags = this.optionFlags2[group];
                    byte count = entryCount;
                    String[][] recipeRows = recipes;
                    byte row = group;
                    GameSession session = this;
                    byte entry = 0;

                    while(true) {
                        if (entry >= count) {
                            break;
                        }

                        session.optionIds2[row][entry] = session.reader.readInt();
                        recipeRows[entry][0] = session.reader.readString();
                        recipeRows[entry][1] = session.reader.readString();
                        recipeRows[entry][2] = String.valueOf(session.reader.readShort());
                        session.optionNames2[row][entry] = session.reader.readString();
                        flags[entry] = session.reader.readByte();
                        if (session.petState == 0) {
                            session.answerGrid[row][entry] = session.reader.readByte();
                        }

                        ++entry;
                    }
                }
            }
        }

    }

    /**
     * Rows whose kind is -1 carry no option list, so their optionIds, optionLabels and
     * optionDescriptions entries stay null.
     */
    private void readDialogTable() {
        this.setMode((byte)0);
        byte count = this.reader.readByte();
        if (count > 0) {
            this.dialogData = new StatusEffect();
            this.dialogData.bind(this.gameData);
            this.dialogData.style = 2;
            String[] titles = this.dialogData.titles = new String[count];
            this.dialogData.optionLabels = new String[count][];
            byte[] kinds = this.dialogData.kinds = new byte[count];
            byte[] ids = this.dialogData.ids = new byte[count];
            this.dialogData.optionIds = new int[count][];
            this.dialogData.optionDescriptions = new String[count][];

            for (byte index = 0; index < count; ++index) {
                ids[index] = this.reader.readByte();
                titles[index] = this.reader.readString();
                kinds[index] = this.reader.readByte();
                if (kinds[index] != -1) {
                    byte optionCount = this.reader.readByte();
                    int[] optionIdRow = this.dialogData.optionIds[index] = new int[optionCount];
                    String[] labelRow = this.dialogData.optionLabels[index] = new String[optionCount];
                    String[] descriptionRow = this.dialogData.optionDescriptions[index] = new String[optionCount];

                    for (byte option = 0; option < optionCount; ++option) {
                        optionIdRow[option] = this.reader.readInt();
                        labelRow[option] = this.reader.readString();
                        descriptionRow[option] = this.reader.readString();
                    }
                }
            }

            this.dialogData.build();
            this.setMode(MODE_WAIT);
        } else {
            this.messageBox.showMessage("Hi\u00ea\u0323n kh\u00f4ng co\u0301 hoa\u0323t \u0111\u00f4\u0323ng");
        }

    }

    public final boolean sendCommandId(int commandId) {
        this.setMode(stateReady);
        this.outPacket.reset();
        this.outPacket.writeInt(commandId);
        return this.connection2.send(295, this.outPacket.toBytes());
    }

    /**
     * The caption string comes before the reward count. A count of zero or less leaves the
     * previous reward arrays in place, and screenState is set to 1 either way.
     */
    private void readRewardTable() {
        this.setMode((byte)0);
        this.gameData.itemPanelRef = new TextPopup(this.reader.readString(), 14202742, (short)210);
        byte index;
        byte count;
        if ((count = this.reader.readByte()) > 0) {
            this.rewardIds = new short[count];
            this.rewardCounts = new int[count];
            this.rewardNames2 = new String[count];

            for (index = 0; index < count; ++index) {
                this.rewardIds[index] = this.reader.readShort();
                this.rewardCounts[index] = this.reader.readInt();
                this.rewardNames2[index] = this.reader.readString();
            }
        }

        this.gameData.screenState = 1;
    }

    public final void clearRewardTable() {
        this.rewardIds = null;
        this.rewardCounts = null;
        this.rewardNames2 = null;
    }

    public final boolean sendRefresh() {
        this.setMode(stateReady);
        this.outPacket.reset();
        return this.connection2.send(297, this.outPacket.toBytes());
    }

    /**
     * Only a combatant in state 3 that already has an entry in actorMap under its id gets its
     * tracked values copied. Every other case does nothing.
     */
    private void updateActorState(Combatant combatant) {
        OptionEntry entry;
        if (combatant != null && this.actorMap != null && ((Position) combatant).state == 3
                && (entry = (OptionEntry) this.actorMap.get(((PlayerStats) combatant).id)) != null) {
            CharacterStats stats = (CharacterStats) combatant;
            entry.trackedValue = stats.trackedValue;
            entry.trackedState = stats.trackedState;
            entry.statValue = ((PlayerStats) stats).statValue;
        }
    }

    /**
     * Returns null, not an empty array, when the count byte is zero or negative. The count is
     * signed, so at most 127 bytes are read.
     */
    private byte[] readByteArray() {
        byte count = this.reader.readByte();
        byte[] bytes = null;
        if (count > 0) {
            bytes = new byte[count];

            for (byte index = 0; index < count; ++index) {
                bytes[index] = this.reader.readByte();
            }
        }

        return bytes;
    }

    /**
     * Unlike the other send methods, this one leaves the mode unchanged.
     */
    public final boolean sendClose() {
        this.outPacket.reset();
        return this.connection2.send(314, this.outPacket.toBytes());
    }

    /**
     * Reads caption, item count, items, key flags, confirm text, back text, message id, selections
     * and originX, in that order.
     */
    private TextListMenu readNamedEntry() {
        String caption = this.reader.readString();
        byte count;
        String[] items = new String[count = this.reader.readByte()];

        for (byte index = 0; index < count; ++index) {
            items[index] = this.reader.readString();
        }

        TextListMenu menuEntry;
        String confirm;
        (menuEntry = new TextListMenu(caption, this, items)).keyFlags = this.reader.readByte();
        confirm = this.reader.readString();
        // An empty confirm or back string is stored as null.
        menuEntry.confirmText = StringUtil.isEmpty(confirm) ? null : confirm;
        String back = this.reader.readString();
        menuEntry.backText = StringUtil.isEmpty(back) ? null : back;
        menuEntry.messageId = this.reader.readShort();
        menuEntry.selections = this.readByteArray2();
        menuEntry.originX = this.reader.readInt();
        return menuEntry;
    }

}
