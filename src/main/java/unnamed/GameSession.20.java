package unnamed;

import app.game.data.Actions;
import app.game.data.GameLabels;
import app.game.data.QuestTexts;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds one player's session state and builds the client's outgoing packets. Each send_ method
 * writes into the shared outPacket and hands the bytes to connection2 with an opcode.
 */
public final class GameSession {

    public long startTime;

    public static Hashtable cache = new Hashtable<>();
    Connection2 connection2;
    public GameCanvas2 connection;
    ChatController objectManager = new ChatController(this);
    public GameViewHub navigator;
    public CharacterScreen screen;
    EffectList handlerTable = new EffectList();
    public GuildScreen2 actionPanel;
    public GameScreen gameData;
    public MessageBox messageBox;
    public String guildName;
    public String[][] effectNames3;
    public String[] nameList2;
    public String[] achievementLabels;
    public String[][] itemNames3;

    private byte[] flags3 = new byte[2];

    public PacketBuffer reader = new PacketBuffer();
    /**
     * Every send_ method resets this single buffer before writing. Build packets one at a time; a
     * second send started mid-build would wipe the first.
     */
    public PacketBuffer outPacket = new PacketBuffer();

    CharacterStats player = new CharacterStats();
    public String itemName;

    public TradeState bankData;

    public static byte KIND_TWO = 2;

    byte[] buffer = new byte[8];

    private byte hairType;
    private byte bodyType;

    public byte level;
    public byte level2;
    public byte attrZ;
    public boolean confirmed;

    public Settings settings;

    public TradeOffer activeTrade;

    public Slot[] slots = new Slot[21];
    public Slot[] slotsCopy = new Slot[21];
    public int slotCount = 20;
    private short pageIndex;
    private boolean canGive;
    public boolean confirmed2;
    public boolean awaitingConfirm;
    private byte cursorMode;
    private byte cursorArg;
    public byte lastKey;
    public byte element;

    private ActionMode scriptState;

    public int playerId;
    public String detailText;

    private byte[] buffTimers;
    private boolean[] flags2;
    public boolean isFlying;

    public short statusOld;
    public int progress;

    public boolean timerChanged;
    public long lastSaveTime;
    public long playTime;
    private Vector logs;

    byte count;
    public int bonus;
    private int clientIndex;

    public static int currentTime;
    public short protocolVersion;

    public static byte stateReady = 1;
    public static byte MODE_WAIT = 2;

    int deathCount;

    public byte mode2 = 0;
    public byte mode3 = 0;

    private long[] timestamps;

    private byte flagL;
    public byte blackCount;
    public Vector pendingList2;

    public static boolean debugMode = false;

    private short cursorX;
    private short cursorY;
    private int timerOwner;
    public byte flagBits2;
    private byte lastActionType;
    private int lastActorId;
    public byte[] dataBytes;
    public byte actionCode;
    public byte status2;
    int[][] cells;

    /**
     * Adds or changes an item in the active trade (isMain) or sends only an amount (not isMain).
     * When isMain is set, activeTrade must not be null. The quantity is cut to an int, so
     * 3000000000 goes out as -1294967296.
     */
    public final boolean send_trade(byte slotIndex, byte itemType, long quantity, boolean isMain, byte itemIndex) {

        this.outPacket.reset();
        this.outPacket.writeBoolean(isMain);
        this.canGive = isMain;

        if (isMain) {
            TradeOffer trade = this.activeTrade;

            // first free slot of the six trade slots
            byte fromServerIdx = -1;
            // Only the first six entries of trade.items are checked. When all are taken, the index
            // stays -1 and nothing is sent.
            for (byte i = 0; i < 6; i++) {
                if (trade.items[i] == null) {
                    fromServerIdx = i;
                    break;
                }
            }

            byte toServerIdx = fromServerIdx;

            if (toServerIdx == -1) {
                // A full offer is refused locally, returning false without any packet.
                this.messageBox.show("V\u00e2\u0323t ph\u00e2\u0309m giao di\u0323ch cu\u0309a ba\u0323n qua\u0301 gi\u01a1\u0301i ha\u0323n");
                return false;
            } else {
                // Changing the offer withdraws this side's confirmation. The notice appears only
                // if a confirmation was actually in place, but both flags are cleared either way.
                if (this.confirmed2) {
                    this.messageBox.show("Ba\u0323n \u0111a\u0303 huy\u0309 xa\u0301c nh\u00e2\u0323n giao di\u0323ch!");
                }
                this.confirmed2 = false;
                this.awaitingConfirm = false;
                this.setMode(stateReady);
                this.hairType = slotIndex;
                this.bodyType = itemType;
                this.outPacket.writeInt((int) quantity);
                this.outPacket.writeByte(slotIndex);
                this.outPacket.writeByte(itemType);
                // The free slot index found above tells the server where the item lands in the
                // offer.
                this.outPacket.writeByte(toServerIdx);
                this.outPacket.writeByte(itemIndex);
                return this.connection2.send(203, this.outPacket.toBytes());
            }
        } else {
            this.confirmed2 = false;
            this.outPacket.writeInt((int) quantity);
            return this.connection2.send(203, this.outPacket.toBytes());
        }
    }

    /**
     * The action byte is written only when type is false. Both confirmation flags are cleared
     * before sending.
     */
    public final boolean send_trade_complete(boolean type, byte actionType) {
        this.confirmed2 = false;
        this.awaitingConfirm = false;
        this.outPacket.reset();
        this.outPacket.writeBoolean(type);
        if (!type) {
            this.outPacket.writeByte(actionType);
        }

        return this.connection2.send(206, this.outPacket.toBytes());
    }

    /**
     * Confirming sets only confirmed2. Withdrawing also clears awaitingConfirm.
     */
    public final boolean send_trade_confirm(boolean value) {
        if (value) {
            this.confirmed2 = true;
        } else {
            this.confirmed2 = false;
            this.awaitingConfirm = false;
        }
        this.setMode(stateReady);
        this.outPacket.reset();
        this.outPacket.writeBoolean(value);
        return this.connection2.send(205, this.outPacket.toBytes());
    }

    public final boolean send_trade_accept() {
        this.setMode(stateReady);
        this.outPacket.reset();
        return this.connection2.send(173, this.outPacket.toBytes());
    }

    /**
     * The value is kept in deathCount and echoed by send_finish, send_action and send_item1. A
     * zero byte also resets GameScreen.counter.
     */
    public final boolean send_awake(int paramInt, byte paramByte) {
        this.setMode(stateReady);
        this.outPacket.reset();
        this.outPacket.writeInt(paramInt);
        this.outPacket.writeByte(paramByte);
        if (paramByte == 0) {
            GameScreen.counter = 0;
        }
        this.deathCount = paramInt;
        return this.connection2.send(174, this.outPacket.toBytes());
    }

    public final boolean send_se() {
        this.setMode(stateReady);
        this.outPacket.reset();
        this.outPacket.writeInt(this.playerId);
        return this.connection2.send(342, this.outPacket.toBytes());
    }

    public final boolean send_finish(int paramInt1, int paramInt2) {
        this.setMode(stateReady);
        this.outPacket.reset();
        this.outPacket.writeInt(paramInt1);
        this.outPacket.writeInt(paramInt2);
        this.outPacket.writeInt(this.deathCount);
        return this.connection2.send(175, this.outPacket.toBytes());
    }

    /**
     * After the fixed fields comes a byte with inputMode in its high nibble, then a timing long
     * whose meaning depends on that mode. Modes other than 1 to 3 send no long.
     */
    public final boolean send_do_action(byte actionID, int index, byte misc, int params) {
        this.setMode(stateReady);
        this.outPacket.reset();
        this.outPacket.writeByte(actionID);
        this.outPacket.writeInt(index);
        this.outPacket.writeByte(misc);
        this.outPacket.writeInt(params);
        // Only the low four bits of inputMode survive: mode 3 gives 0x30, and mode 16 would give
        // 0.
        this.outPacket.writeByte((byte) (ActionMode.inputMode << 4 & 0xf0));
        if (ActionMode.inputMode == 1) {
            this.outPacket.writeLong(Clock.now() - ActionMode.startTime);
        } else if (ActionMode.inputMode == 2) {
            this.outPacket.writeLong(Clock.now());
        } else if (ActionMode.inputMode == 3) {
            this.outPacket.writeLong(this.gameData.frameDelay);
        }
        // Reset after every send, so each timing value goes out once.
        ActionMode.inputMode = 0;

        return this.connection2.send(207, this.outPacket.toBytes());
    }

    /**
     * Uses the same opcode as send_do_action. The low bit of the mode byte marks this longer
     * layout, which carries target and cursor coordinates. For example, inputMode 2 gives 0x21.
     */
    private boolean send_skill_action(byte actionNameId, int targetID, int slotIn, int direction) {
        this.outPacket.reset();
        this.outPacket.writeByte(actionNameId);

        this.outPacket.writeInt(targetID);
        this.outPacket.writeByte((byte) -1);
        this.outPacket.writeInt(direction);
        this.outPacket.writeByte((byte) (ActionMode.inputMode << 4 & 0xf0 | 1));
        Position te;
        // Writes 0,0 when the target object cannot be found.
        if ((te = this.objectManager.findObject(targetID, actionNameId)) != null) {
            this.outPacket.writeShort(te.x);
            this.outPacket.writeShort(te.y);
        } else {
            this.outPacket.writeShort((short) 0);
            this.outPacket.writeShort((short) 0);
        }
        int slotIdx = slotIn;
        GameSession me = this;
        boolean isValid = true;
        ActionGauge slot;
        byte mode;
        int value;
        // The slot at slotIn must be an ActionGauge, or the cast throws ClassCastException. A
        // positive targetSource aims at the last stored actor; otherwise the chat controller's
        // current target is used.
        if ((slot = (ActionGauge) me.slots[slotIdx]).targetSource > 0) {
            mode = me.lastActionType;
            value = me.lastActorId;
        } else {
            mode = me.objectManager.targetKind;
            value = me.objectManager.targetId;
        }

        if (slot.castType == 0 && slot.cooldownLink == 0) {
            me.cursorX = ((Position) me.player).x;
            me.cursorY = ((Position) me.player).y;
        }

        // Restarts linked cooldowns. The slot with the casting skill's own id is skipped. Match
        // mode 0 matches by skillId; any other mode matches by groupId and also zeroes elapsed.
        if (slot.cooldownLink == 1) {
            // restart the cooldown of every ready slot linked to this one
            short[] buffIds = slot.linkedIds;
            byte linkMode = slot.linkMode;
            short skillId = slot.skillId;
            byte matchMode = linkMode;
            short[] buffIds2 = buffIds;
            int i2 = 0;

            GameSession me2;
            for (me2 = me; i2 < me2.slots.length; i2++) {
                if (classifySlot(me2.slots[i2]) == 0) {
                    ActionGauge slot2 = (ActionGauge) me2.slots[i2];
                    if (skillId != slot2.skillId) {
                        for (byte j = 0; j < buffIds2.length; j = (byte) (j + 1)) {
                            if (matchMode == 0) {
                                if (slot2.skillId == buffIds2[j]) {
                                    slot2.cooldown = slot2.cooldownMax;
                                }
                            } else if (slot2.groupId == buffIds2[j]) {
                                slot2.cooldown = slot2.cooldownMax;
                                slot2.elapsed = 0;
                            }
                        }
                    }
                }
            }
            me.cursorX = ((Position) me.player).x;
            me.cursorY = ((Position) me.player).y;
        }

        // Target kind 9 skips all cursor and path updates.
        if (mode != 9) {
            if (slot.castType == 1) {
                if (slot.areaType != 0 && slot.areaType != 1) {
                    if (slot.areaType == 1) {
                        if (slot.aimType != 0 && slot.aimType != 1 && slot.aimType != 2 && slot.aimType == 3) {
                        }
                    } else if (slot.areaType == 2) {
                        if (slot.aimType == 0) {
                            Position origin = me.objectManager.findObject(value, mode);
                            short[][] path = me.player.findPath(origin.x, origin.y, true);
                            me.cursorX = path[0][0];
                            me.cursorY = path[0][1];
                            me.player.moveTarget = path[0];
                        } else if (slot.aimType == 1) {
                            // The aim point is chosen within slot.range of the player before a
                            // path is sought.
                            short[] t = targetPointInRange(me.player, slot.range);
                            short[][] path = me.player.findPath(t[0], t[1], true);
                            me.cursorX = path[0][0];
                            me.cursorY = path[0][1];
                            me.player.moveTarget = path[0];
                        }
                    }
                } else {
                    if (slot.aimType == 0) {
                        PlayerStats mn1 = me.objectManager.findObject(value, mode);
                        me.cursorX = ((Position) me.player).x;
                        me.cursorY = ((Position) me.player).y;
                        if (mn1 != null && (isValid = me.player.canReach(((Position) mn1).x, ((Position) mn1).y))) {
                            short[][] path2 = me.player.findPath(((Position) mn1).x, ((Position) mn1).y, false);
                            me.player.path = path2;
                            me.player.facing = Clock.directionTo(me.player, mn1);
                            me.cursorX = path2[path2.length - 1][0];
                            me.cursorY = path2[path2.length - 1][1];
                        }
                    } else if (slot.aimType == 1) {
                        short[] t = targetPointInRange(me.player, slot.range);
                        me.cursorX = ((Position) me.player).x;
                        me.cursorY = ((Position) me.player).y;
                        if (isValid = me.player.canReach(t[0], t[1])) {
                            short[][] path2 = me.player.findPath(t[0], t[1], false);
                            me.player.path = path2;
                            me.cursorX = path2[path2.length - 1][0];
                            me.cursorY = path2[path2.length - 1][1];
                        }
                    }
                    me.updateSlot(slotIdx, me.objectManager.findObject(value, mode));
                }
                me.updateSlot(slotIdx, me.objectManager.findObject(value, mode));
            } else {
                me.updateSlot(slotIdx, me.objectManager.findObject(value, mode));
            }
        }

        // cursorX and cursorY are fields. When no branch above set them, the previous cursor is
        // sent again.
        this.outPacket.writeShort(cursorX);
        this.outPacket.writeShort(cursorY);

        if (ActionMode.inputMode == 1) {
            this.outPacket.writeLong(Clock.now() - ActionMode.startTime);
        } else if (ActionMode.inputMode == 2) {
            // Unlike send_do_action, mode 2 here sends gameData.elapsedTime, not the clock.
            this.outPacket.writeLong(this.gameData.elapsedTime);
        } else if (ActionMode.inputMode == 3) {
            this.outPacket.writeLong(this.gameData.frameDelay);
        }
        ActionMode.inputMode = 0;

        return this.connection2.send(207, this.outPacket.toBytes());
    }

    /**
     * Stores the index so send_item1 can resend it with the same deathCount.
     */
    public final boolean send_action(int paramInt) {
        this.setMode(stateReady);
        this.outPacket.reset();
        this.outPacket.writeInt(this.deathCount);
        this.outPacket.writeInt(paramInt);
        this.clientIndex = paramInt;

        return this.connection2.send(177, this.outPacket.toBytes());
    }

    public final boolean send_item1() {
        this.setMode(stateReady);
        this.outPacket.reset();
        this.outPacket.writeInt(this.deathCount);
        this.outPacket.writeInt(this.clientIndex);
        return this.connection2.send(178, this.outPacket.toBytes());
    }

    public final boolean send_item2() {
        this.setMode(stateReady);
        this.outPacket.reset();
        this.outPacket.writeInt(this.playerId);
        return this.connection2.send(95, this.outPacket.toBytes());
    }

    public final boolean send_option(byte paramByte) {
        this.setMode(stateReady);
        this.outPacket.reset();
        // a negative value repeats the last stored option
        if (paramByte >= 0) {
            this.flagL = paramByte;
            this.outPacket.writeByte(paramByte);
            this.outPacket.writeByte((byte) 0);
        } else {
            this.outPacket.writeByte(this.flagL);
            this.outPacket.writeByte((byte) 1);
        }
        return this.connection2.send(181, this.outPacket.toBytes());
    }

    public final boolean send_enter(byte paramByte, int paramInt) {
        // Clears GameScreen.actionCount2 before entering.
        GameScreen.actionCount2 = 0;

        this.setMode(stateReady);
        this.outPacket.reset();
        this.outPacket.writeByte(paramByte);
        this.outPacket.writeInt(paramInt);
        return this.connection2.send(247, this.outPacket.toBytes());
    }

    /**
     * This is the only sender here that leaves the mode unchanged.
     */
    public final boolean send_text(String paramString, int paramInt) {
        this.outPacket.reset();
        this.outPacket.writeInt(paramInt);
        this.outPacket.writeString(paramString);
        return this.connection2.send(303, this.outPacket.toBytes());
    }

    public final boolean send_code(short paramShort) {
        this.setMode(stateReady);
        this.outPacket.reset();
        this.outPacket.writeShort(paramShort);
        return this.connection2.send(363, this.outPacket.toBytes());
    }

    /**
     * Clears the mode. A null text shows a notice instead of opening the dialog.
     */
    private void readDetail() {
        this.setMode((byte) 0);
        this.detailText = this.reader.readString();
        if (null != this.detailText) {
            this.gameData.dialogOpen = true;
        } else {
            this.messageBox.show("Kh\u00f4ng co\u0301 chi ti\u00ea\u0301t");
        }
    }

    /**
     * Chooses the local display name before sending. An index past the primary table falls through
     * to effectNames3, offset by that table's length. For example, with 10 names in nameList2,
     * type 0 index 12 reads effectNames3[0][2]. Types other than 0, 1 and 3 leave itemName
     * unchanged.
     */
    public final boolean send_item_detail(byte paramByte1, byte paramByte2) {
        this.setMode(stateReady);
        this.outPacket.reset();
        this.outPacket.writeByte(paramByte1);
        this.outPacket.writeByte(paramByte2);
        if (paramByte1 == 0) {
            if (paramByte2 < this.nameList2.length) {
                this.itemName = this.nameList2[paramByte2];
            } else {
                this.itemName = this.effectNames3[paramByte1][paramByte2 - this.nameList2.length];
            }
        } else if (paramByte1 == 1) {
            if (paramByte2 < this.itemNames3.length) {
                this.itemName = this.itemNames3[paramByte2][0];
            } else {
                this.itemName = this.effectNames3[paramByte1][paramByte2 - this.itemNames3.length];
            }
        } else if (paramByte1 == 3) {
            if (paramByte2 < this.achievementLabels.length) {
                this.itemName = this.achievementLabels[paramByte2];
            } else {
                this.itemName = this.effectNames3[paramByte1][paramByte2 - this.achievementLabels.length];
            }
        }
        return this.connection2.send(337, this.outPacket.toBytes());
    }

    /**
     * A leading byte of 1 means detail text follows. Any other value shows a notice.
     */
    private void readDetailResult() {
        this.setMode((byte) 0);
        byte value;
        if ((value = this.reader.readByte()) == 1) {
            this.detailText = this.reader.readString();
            this.gameData.dialogOpen = true;
        } else {
            this.messageBox.show("Kh\u00f4ng co\u0301 chi ti\u00ea\u0301t");
        }
    }

    /**
     * Every entry of slotsCopy is replaced by a fresh Slot, so no Slot object is shared with
     * slots. Empty slots (class -1) become blank Slots. slotsCopy must be at least as long as
     * slots.
     */
    public final void copySlots(boolean flag) {
        for (int i = 0; i < this.slots.length; i++) {
            if (classifySlot(this.slots[i]) != -1) {
                this.slotsCopy[i] = new Slot();
                ((Slot) this.slotsCopy[i]).id = ((Slot) this.slots[i]).id;
                ((Slot) this.slotsCopy[i]).type = ((Slot) this.slots[i]).type;
                this.slotsCopy[i].level = this.slots[i].level;
                this.slotsCopy[i].amount = this.slots[i].amount;
            } else {
                this.slotsCopy[i] = new Slot();
            }
        }
    }

    /**
     * Rebuilds the per-tab counts (buffTimers) and "has status 1" flags (flags2) for all three
     * tabs, then returns rows for tab paramInt. Returns null when there are no missions or that
     * tab is empty.
     */
    public final String[][] buildMissionList(int paramInt) {
        String[][] arrayOfString = null;
        for (byte b = 0; b < 3; b++) {
            this.flags2[b] = false;
            this.buffTimers[b] = 0;
        }

        byte b1 = (byte) this.handlerTable.entries.size();
        Vector[] arrayOfVector = new Vector[3];
        for (byte b2 = 0; b2 < 3; b2++) {
            arrayOfVector[b2] = new Vector();
        }
        if (b1 > 0) {
            Enumeration enumeration = this.handlerTable.entries.elements();
            while (enumeration.hasMoreElements()) {
                ItemData itemData = (ItemData) enumeration.nextElement();
                int[] arrayOfInt; (arrayOfInt = new int[2])[0] = itemData.level;
                arrayOfInt[1] = itemData.id;
                // missions are grouped into three tabs by category
                byte b7 = 1;
                // Category 0 goes to tab 0; 5, 7, 9 and 10 go to tab 2; everything else goes to
                // tab 1.
                switch (itemData.category) {
                    case 0:
                        b7 = 0;
                        break;
                    case 5:
                    case 7:
                    case 9:
                    case 10:
                        b7 = 2;
                        break;
                }
                arrayOfVector[b7].addElement(arrayOfInt);
                if (itemData.status == 1) {
                    this.flags2[b7] = true;
                }
            }
            for (byte b3 = 0; b3 < 3; b3++) {
                this.buffTimers[b3] = (byte) arrayOfVector[b3].size();
            }
            int i = arrayOfVector[paramInt].size();
            int[][] arrayOfInt1 = new int[i][2];
            byte b5;
            for (b5 = 0; b5 < i; b5++) arrayOfInt1[b5] = (int[]) arrayOfVector[paramInt].elementAt(b5);
            // insertion sort by mission level
            for (b5 = 1; b5 < i; b5++) {
                int i1 = arrayOfInt1[b5][0];
                int i2 = arrayOfInt1[b5][1];
                for (byte b9 = b5; arrayOfInt1[b9 - 1][0] > i1; ) {
                    arrayOfInt1[b9][0] = arrayOfInt1[b9 - 1][0];
                    arrayOfInt1[b9][1] = arrayOfInt1[b9 - 1][1];
                    if (--b9 <= 0) {
                        break;
                    }
                }
                arrayOfInt1[b9][0] = i1;
                arrayOfInt1[b9][1] = i2;
            }
            if (i > 0) {
                arrayOfString = new String[i][5];
                for (byte b6 = 0; b6 < i; b6++) {
                    // Entries are keyed by the decimal string of the mission id.
                    ItemData itemData2 = (ItemData) this.handlerTable.entries.get(String.valueOf(arrayOfInt1[b6][1]));
                    arrayOfString[b6][0] = new StringBuffer().append("[").append(itemData2.level).append("]").append(itemData2.title).append("[").append(QuestTexts.taskNames[itemData2.category]).append(itemData2.daily ? "Nga\u0300y" : "").append("]").toString();
                    // Column 1 adds the remaining time only for timed missions still at status 0.
                    // Daily missions also show the flags3 count as done/total.
                    if (!itemData2.daily) {
                        if (itemData2.timed && itemData2.status == 0) arrayOfString[b6][1] = new StringBuffer().append("Th\u01a1\u0300i gian co\u0300n la\u0323i:").append(itemData2.formatRemaining(currentTime)).append(itemData2.description).toString();
                        else
                            arrayOfString[b6][1] = itemData2.description;
                    } else if (itemData2.timed && itemData2.status == 0) {
                        arrayOfString[b6][1] = new StringBuffer().append("Th\u01a1\u0300i gian co\u0300n la\u0323i:").append(itemData2.formatRemaining(currentTime)).append(itemData2.description).append("S\u00f4\u0301 l\u01b0\u01a1\u0323ng nhi\u00ea\u0323m vu\u0323 h\u0103\u0300ng nga\u0300y:").append(this.flags3[0]).append("/").append(this.flags3[1]).toString();
                    } else arrayOfString[b6][1] = new StringBuffer().append(itemData2.description).append("S\u00f4\u0301 l\u01b0\u01a1\u0323ng nhi\u00ea\u0323m vu\u0323 h\u0103\u0300ng nga\u0300y:").append(this.flags3[0]).append("/").append(this.flags3[1]).toString();
                    if (itemData2.conditions != null) {
                        arrayOfString[b6][1] = new StringBuffer().append(arrayOfString[b6][1]).append("$# \u0110i\u00ea\u0300u ki\u00ea\u0323n hoa\u0300n tha\u0300nh:").toString();

                        for (byte b4 = 0; b4 < itemData2.conditions.length; b4++) {
                            // A required count of 0 shows the condition text without a progress
                            // counter.
                            arrayOfString[b6][1] = new StringBuffer().append(arrayOfString[b6][1]).append("$#").append(itemData2.conditions[b4]).append(" ").append(itemData2.required[b4] == 0 ? "" : new StringBuffer().append(itemData2.progress[b4]).append("/").append(itemData2.required[b4]).append(" ").append(itemData2.units[b4]).toString()).toString();
                        }
                    }
                    arrayOfString[b6][2] = QuestTexts.taskStatusNames[itemData2.status];

                    arrayOfString[b6][3] = String.valueOf(itemData2.id);

                    // The reward is prefixed with the same "$#" separator used between condition
                    // lines.
                    arrayOfString[b6][4] = String.valueOf(new StringBuffer().append("$#").append(itemData2.reward).toString());
                }
            }
        }

        return arrayOfString;
    }

    public final String[] getMissionArgs(String paramString) {
        ItemData itemData;
        if ((itemData = (ItemData) this.handlerTable.entries.get(paramString)) != null) {
            return itemData.args;
        }
        return null;
    }

    /**
     * Finds the timed, status-0 mission that ends soonest and arms a timer for it. Returns the
     * remaining time, or 0 when none is pending.
     */
    public final int updateNextTimer() {
        byte b = (byte) this.handlerTable.entries.size();
        int i = 0;
        int j = 0;
        if (b > 0) {
            Enumeration enumeration = this.handlerTable.entries.elements();
            while (enumeration.hasMoreElements()) {
                ItemData itemData;
                if ((itemData = (ItemData) enumeration.nextElement()).timed && itemData.status == 0) {
                    ItemData itemData2 = itemData;
                    int k;

                    if (itemData.timed) {
                        // Duration is scaled by 100. For example, start 1000, duration 50, now
                        // 4000 gives 1000 + 5000 - 4000 = 2000 remaining. Expired missions give
                        // zero or less and are ignored.
                        k = (int) (itemData2.startTime + itemData2.duration * 100 - Clock.now());
                    } else {
                        k = -1;
                    }
                    if (k > 0)
                        if (i <= 0) {
                            i = k;
                            j = itemData.id;
                        } else if (k < i) {
                            i = k;
                            j = itemData.id;
                        }
                }
            }
        }
        if (i > 0) {
            // timerChanged is true only when a timer was already running and the soonest mission
            // is now a different one.
            this.timerChanged = this.isFlying && j != this.timerOwner;
            this.isFlying = true;
            this.lastSaveTime = Clock.now();
            this.playTime = this.lastSaveTime + i;
            this.timerOwner = j;
        } else {
            this.timerChanged = false;
            this.isFlying = false;
            this.lastSaveTime = 0L;
            this.playTime = 0L;
            this.timerOwner = -1;
        }

        return i;
    }

    public final void setSelection(byte paramByte, byte paramByte2) {
        this.cursorMode = paramByte;
        this.cursorArg = paramByte2;
    }

    /**
     * Status 17 or 22 drops the character screen and resets the progress and name text. The
     * previous value is kept in statusOld.
     */
    public final void setStatus(short paramShort) {
        if (paramShort == 17 || paramShort == 22) {
            this.screen = null;
            this.progress = 0;
            this.guildName = "Ta\u0309i ba\u0309n \u0111\u00f4\u0300...";
        }

        this.statusOld = this.protocolVersion;

        this.protocolVersion = paramShort;
    }

    /**
     * Kind 0 appends quests; any other kind removes quests by id. For each quest the fields are
     * read in order: id, name, level, rank, status bytes, then one marker byte. The marker is read
     * even when there are no status bytes.
     */
    private void readMissionUpdate() {
        byte kind;
        if ((kind = this.reader.readByte()) == 0) {

            byte count;
            if ((count = this.reader.readByte()) > 0) {
                for (byte i = 0; i < count; i = (byte) (i + 1)) {
                    Quest q;
                    (q = new Quest(this)).id = this.reader.readInt();
                    q.name = this.reader.readString();
                    q.level = this.reader.readShort();
                    q.rank = this.reader.readShort();
                    q.iconType = -1;
                    q.tags = "";

                    byte[] statuses = readByteArray();

                    byte tmp;

                    tmp = this.reader.readByte();

                    if (statuses != null) {
                        for (byte j = 0; j < statuses.length; j = (byte) (j + 1)) {
                            String str;
                            if (statuses[j] >= 0 && statuses[j] < Actions.statusNames.length && !(str = GameLabels.getLabel(statuses[j])).equals("")) {
                                // Tags are prepended, so they end up in the reverse of the order
                                // received. Empty labels add nothing.
                                q.tags = new StringBuffer().append("[").append(str).append("]").append(q.tags).toString();
                            }
                            if (statuses[j] == 45) q.iconType = 5;

                        }
                        // The first status overrides the icon from status 45 whenever it is 2 or
                        // less. Otherwise, any tags give icon 6.
                        if (statuses[0] <= 2) q.iconType = statuses[0];
                        else if (q.iconType != 5 && !StringUtil.isEmpty(q.tags)) q.iconType = 6;

                    }
                    // A positive marker prepends Actions.prefixes[tmp]. Markers 2 and 1 override
                    // every earlier icon choice.
                    if (tmp > 0) {
                        q.tags = new StringBuffer().append(Actions.prefixes[tmp]).append(q.tags).toString();
                        if (tmp == 2) q.iconType = 7;
                        else if (tmp == 1) q.iconType = 8;

                    }
                    this.logs.addElement(q);
                }
            }
        } else {

            byte count;
            if ((count = this.reader.readByte()) > 0) {
                for (byte i = 0; i < count; i = (byte) (i + 1)) {
                    int id = this.reader.readInt();
                    // Only the first quest with a matching id is removed. Unknown ids are ignored.
                    for (byte j = 0; j < this.logs.size(); j = (byte) (j + 1)) {
                        Quest q;
                        if ((q = (Quest) this.logs.elementAt(j)).id == id) {
                            this.logs.removeElementAt(j);
                            break;
                        }
                    }
                }
            }
        }
    }

}
