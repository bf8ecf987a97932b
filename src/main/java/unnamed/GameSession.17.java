package unnamed;

import app.game.data.Actions;
import app.game.data.GameLabels;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Client session. Each send resets the shared outPacket before writing, and each reader consumes
 * reader fields strictly in wire order. Queued sends build their own PacketBuffer and go through
 * guildMembers and partyMembers2 instead of connection2.
 */
public final class GameSession {

    private static byte downloadMode = 0;

    public GameScreen gameData;
    public NetworkClient connection;
    public ChatPanel messageBox;
    NetConnection connection2;
    Inventory inventory2 = new Inventory();
    ChatController objectManager = new ChatController(this);
    CharacterStats player = new CharacterStats();
    String pendingInput = "";
    EffectList handlerTable = new EffectList();
    byte maxQuests = 0;
    public static byte stateReady = 1;
    public static byte MODE_WAIT = 2;
    public int counter = 0;
    public byte state2 = 0;
    public byte state3 = 0;
    public byte level;
    public static byte KIND_ONE = 1;
    public PacketBuffer reader = new PacketBuffer();
    public PacketBuffer outPacket = new PacketBuffer();
    public int playerId;
    public boolean dirty2;
    public Slot[] slots = new Slot[21];
    public Slot[] slotsCopy = new Slot[21];
    public int cooldown = 20;
    private ResponseBuffer actionList;
    /**
     * Stays -1 until enterSlot picks a slot.
     */
    public byte selectedSlot = -1;
    private int lastActorId;
    private byte lastActionType;
    public byte lastKey;
    private byte flagBits;
    public byte[] dataBytes;
    public Vector pendingList2;
    public Hashtable friends;
    public int progress;
    public String guildName;
    byte flagBits2;
    public byte actionCode;
    public Hashtable actorMap;
    public byte cooldownCode;
    public short ticks;
    public int dropRate;
    public String chatText;
    public Vector buffs;
    public Vector mailbox;
    String userName;
    String password;
    String nickname;
    private String[] infoLines;
    private byte curX;
    private byte curY;
    Vector listItems;
    private int lastCommand;
    public String[] areaNames2;
    private Vector partyMembers2;
    private Vector guildMembers;
    public String channelName;
    /**
     * Time of the last accepted send per chat channel, indexed by channel.
     */
    private long[] timestamps;
    private byte cursorMode;
    private ActionMode scriptState;
    public int bonus;
    public String infoText;
    byte debuffMode;
    public byte attrX;
    public byte attrY;
    public byte attrZ;

    /**
     * slots[slot] must hold an ActionGauge with an action at index 0. Facing is set toward the
     * current target before the packet is built, so packet 143 carries the new facing.
     */
    private void enterSlot(byte slot) {
        this.selectedSlot = slot;
        Combatant combatant = (Combatant) objectManager.find(objectManager.actorId, objectManager.actionType);
        player.facing = Clock.computeOffset(player, combatant);
        ActionGauge gauge;
        ActionState state = (gauge = (ActionGauge) slots[slot]).buffer.getAction((byte) 0);
        player.setTarget((byte) -1, -1);
        player.setState((byte) 4);
        player.setPair(state.id, player.facing);
        short index = (short) ((Slot) slots[slot]).index;
        this.setRenderLock(false);
        outPacket.reset();
        outPacket.writeByte((byte) 0);
        outPacket.writeByte(((PlayerStats) player).job);
        outPacket.writeByte(player.facing);
        outPacket.writeShort(index);
        connection2.send(143, outPacket.toBytes());
        // Remembers which target this slot was used on.
        this.lastActorId = objectManager.actorId;
        this.lastActionType = objectManager.actionType;
        // A subType of -1 means the action has no follow-up.
        if (state.subType != -1) {
            player.applyAction(player.buildAction((int) state.subType, (int) state.param,
                    (int) player.slotFor((byte) 0), 2, 0));
        }
    }

    /**
     * Rebuilds the slot's target list in gauge.buffer and hands it to the player. A null actor
     * leaves both unchanged.
     */
    private void updateSlot(int index, PlayerStats actor) {
        if (actor == null) {
            return;
        }
        ActionGauge gauge;
        // Facing turns toward actor only for gauges with no count.
        if ((gauge = (ActionGauge) slots[index]).count <= 0) {
            player.facing = Clock.computeOffset(player, actor);
        }
        gauge.buffer.clear();
        if (gauge.mode == 1) {
            // Area results begin with a null entry ahead of the collected entities, so readers of
            // the buffer must allow null at index 0.
            if (gauge.count > 0) {
                gauge.buffer.entries.addElement(null);
                this.collectMatching(gauge.filter, gauge.limit, gauge.count, player, gauge.buffer, gauge.mode);
            } else if (gauge.limit > 0) {
                // count is 0 here, so collectMatching centres on the player with radius limit.
                this.collectMatching(gauge.filter, gauge.limit, gauge.count, player, gauge.buffer, gauge.mode);
            } else if (gauge.filter == 0) {
                gauge.buffer.entries.addElement(player);
            } else if (gauge.filter == 1) {
                // Filter 1 falls back to self when actor kind is 2. Filter 4 uses actor only when
                // actor.key is among actorMap's values, since Hashtable.contains tests values.
                // Other filters leave the buffer empty.
                if (((Position) actor).kind == 2) {
                    gauge.buffer.entries.addElement(player);
                } else {
                    gauge.buffer.entries.addElement(actor);
                }
            } else if (gauge.filter == 4) {
                if (!this.actorMap.contains(actor.key)) {
                    gauge.buffer.entries.addElement(player);
                } else {
                    gauge.buffer.entries.addElement(actor);
                }
            }
        } else if (gauge.count > 0) {
            gauge.buffer.entries.addElement(null);
            this.collectMatching(gauge.filter, gauge.limit, gauge.count, player, gauge.buffer, gauge.mode);
        } else if (gauge.filter == 0) {
            gauge.buffer.entries.addElement(player);
        } else if (gauge.limit > 0) {
            // actor is added before collecting around it. collectMatching skips the target in its
            // second pass, and in its first when mode is 0, so it is not listed twice.
            gauge.buffer.entries.addElement(actor);
            this.collectMatching(gauge.filter, gauge.limit, gauge.count, actor, gauge.buffer, gauge.mode);
        } else {
            gauge.buffer.entries.addElement(actor);
        }
        player.setResponse(gauge.buffer);
    }

    /**
     * Appends to out every entity near the player or the target that passes the mode filter. out
     * is not cleared here, so callers clear it first.
     */
    private void collectMatching(byte mode, short range, int count, PlayerStats target, ResponseBuffer out, byte flag) {
        Enumeration enumeration = objectManager.entities.elements();
        while (enumeration.hasMoreElements()) {
            Combatant c;
            // An entity is skipped when it is the target (only while flag is 0), when it is
            // invisible, or when it is out of range. With count > 0 the range is 160 around the
            // player, otherwise range around target.
            if ((c = (Combatant) enumeration.nextElement()) == target && flag == 0
                    || !c.visible
                    || (count > 0
                    ? !Clock.inRange(((Position) c).tileX, ((Position) c).tileY,
                    ((Position) player).tileX, ((Position) player).tileY, 160)
                    : !Clock.inRange(((Position) c).tileX, ((Position) c).tileY,
                    ((Position) target).tileX, ((Position) target).tileY, range))) {
                continue;
            }
            // Mode 4 keeps entities whose key is in actorMap, 1 keeps team 0, 2 keeps team 1 and 3
            // keeps all. Any other mode adds nothing here.
            if (mode == 4) {
                if (this.actorMap.containsKey(((PlayerStats) c).key)) {
                    out.entries.addElement(c);
                }
                continue;
            }
            if (mode == 1) {
                if (c.team == 0) {
                    out.entries.addElement(c);
                }
                continue;
            }
            if (mode == 2) {
                if (c.team == 1) {
                    out.entries.addElement(c);
                }
                continue;
            }
            if (mode == 3) {
                out.entries.addElement(c);
            }
        }
        // The second pass always skips target whatever flag is, and only modes 2 and 3 add from
        // it.
        Enumeration enumeration1 = objectManager.others.elements();
        while (enumeration1.hasMoreElements()) {
            Combatant c;
            if ((c = (Combatant) enumeration1.nextElement()) != target) {
                if (count > 0
                        ? Clock.inRange(((Position) c).tileX, ((Position) c).tileY,
                        ((Position) player).tileX, ((Position) player).tileY, 160)
                        : Clock.inRange(((Position) c).tileX, ((Position) c).tileY,
                        ((Position) target).tileX, ((Position) target).tileY, range) && c.visible) {
                    if (mode == 2) {
                        if (c.team == 1) {
                            out.entries.addElement(c);
                        }
                        continue;
                    }
                    if (mode == 3) {
                        out.entries.addElement(c);
                    }
                }
            }
        }
    }

    /**
     * Player type 5, or type 1 with job 13, never confirms. Otherwise actionList is rebuilt to
     * hold exactly the current target.
     */
    private void confirmAction() {
        if ((((PlayerStats) player).type == 1
                && ((PlayerStats) player).job == 13)
                || ((PlayerStats) player).type == 5) {
            return;
        }
        player.setTarget((byte) 0, player.facing);
        clearPending();
        this.resetGameState2();
        Combatant combatant = (Combatant) objectManager.find(objectManager.actorId, objectManager.actionType);
        player.facing = Clock.computeOffset(player, combatant);
        actionList.clear();
        actionList.entries.addElement(combatant);
        player.setResponse(actionList);
    }

    private static void requestMidi() {
        // A negative musicId means no music. Example: musicId 7 plays /mid/7.mid.
        if (Config.musicId >= 0) {
            Config.audio.play(new StringBuffer().append("/mid/").append(Config.musicId).append(".mid").toString());
        }
    }

    public final boolean sendLogout() {
        this.setMode(stateReady);
        outPacket.reset();
        return connection2.send(253, outPacket.toBytes());
    }

    public final boolean sendItemUse(short itemId, byte amount) {
        this.setMode(stateReady);
        outPacket.reset();
        outPacket.writeShort(itemId);
        outPacket.writeByte(amount);
        outPacket.writeInt(objectManager.actorId);
        return connection2.send(321, outPacket.toBytes());
    }

    public final boolean sendQuantity(int quantity) {
        outPacket.reset();
        outPacket.writeInt(quantity);
        return connection2.send(318, outPacket.toBytes());
    }

    public final boolean sendLogin(boolean alt) {
        // cooldownCode stays -1 until readStatusFlags sets it. parseInt below throws
        // NumberFormatException if the stored value is not a number.
        this.cooldownCode = -1;
        outPacket.reset();
        outPacket.writeInt(Config.clientId);
        // These are the same four header bytes as in sendCreateCharacter.
        outPacket.writeByte((byte) 1);
        outPacket.writeByte((byte) 2);
        outPacket.writeByte((byte) 7);
        outPacket.writeByte((byte) 1);
        outPacket.writeInt(Config.clientBuild);
        if (alt) {
            outPacket.writeInt(Integer.parseInt(Config.values[4]));
            outPacket.writeString(Config.values[5]);
        } else {
            outPacket.writeInt(Integer.parseInt(Config.values[2]));
            outPacket.writeString(Config.values[1]);
        }
        return connection2.send(277, outPacket.toBytes());
    }

    /**
     * Finds the first [kind, id] pair in buffs and removes it when remove is set. Returns whether
     * one was found. With remove false it is a pure lookup.
     */
    private boolean toggleFlag(byte kind, short id, boolean remove) {
        boolean found = false;
        short[] entry;
        byte index = 0;
        for (; index < this.buffs.size(); index++) {
            if ((entry = (short[]) this.buffs.elementAt(index))[0] != kind || entry[1] != id) {
                continue;
            }
            if (remove) {
                this.buffs.removeElementAt(index);
            }
            found = true;
            break;
        }
        return found;
    }

    private void readStatusFlags() {
        this.dropRate = 0;
        byte kind;
        // Any kind other than 1 sets cooldownCode to 0 and reads nothing more. For kind 1, cursor2
        // is read after the sub-kind block whatever the sub-kind is, so the sub-kind 1 fields must
        // be consumed first. An unknown sub-kind leaves cooldownCode as it was.
        if ((kind = reader.readByte()) == 1) {
            // buffs comes from GameState storage, or starts empty.
            this.buffs = GameState.loadBuffs();
            if (this.buffs == null) {
                this.buffs = new Vector<>();
            }
            byte subKind;
            if ((subKind = reader.readByte()) == 0) {
                this.cooldownCode = 1;
            } else if (subKind == 1) {
                downloadMode = 1;
                this.ticks = reader.readShort();
                this.chatText = reader.readString();
                short count = reader.readShort();
                for (int i = 0; i < count; i++) {
                    byte flagsByte = reader.readByte();
                    short value = reader.readShort();
                    // low nibble is the id, bits 4..6 are flags
                    byte id = (byte) (flagsByte & 0xf);
                    // Example: flagsByte 0x35 gives id 5 with flagA and flagB set and removeFlag
                    // clear, so the pair (5, value) goes into buffs unless it is already there.
                    boolean flagA = ((flagsByte >> 4) & 1) == 1;
                    boolean flagB = ((flagsByte >> 5) & 1) == 1;
                    boolean removeFlag = ((flagsByte >> 6) & 1) == 1;
                    // Both flags set: GameState records the value and buffs is kept in step by
                    // removing or adding the (id, value) pair. flagA alone goes to applyBuff.
                    // Anything else, including flagB alone, lands in mailbox.
                    if (flagB && flagA) {
                        GameState.setBuff(id, value);
                        if (removeFlag) {
                            this.toggleFlag(id, value, true);
                        } else if (!this.toggleFlag(id, value, false)) {
                            short[] pair;
                            (pair = new short[2])[0] = (short) id;
                            pair[1] = value;
                            this.buffs.addElement(pair);
                        }
                    } else if (flagA) {
                        GameState.applyBuff(id, value, removeFlag);
                    } else {
                        short[] pair;
                        (pair = new short[2])[0] = (short) id;
                        pair[1] = value;
                        this.mailbox.addElement(pair);
                    }
                }
                // dropRate is non-zero only after a sub-kind 1 reply.
                this.dropRate = friends.size() + mailbox.size();
                this.cooldownCode = (byte) (-2);
            }
            gameData.cursor2 = reader.readByte();
            return;
        }
        this.cooldownCode = 0;
    }

    private void readCharacterInfo2() {
        byte kind;
        // Reads follow wire order (int, string, int, string) into values 4 to 7. Any kind but 1
        // stops the game.
        if ((kind = reader.readByte()) == 1) {
            Config.values[3] = "1";
            Config.values[4] = String.valueOf(reader.readInt());
            Config.values[5] = reader.readString();
            Config.values[6] = String.valueOf(reader.readInt());
            Config.values[7] = reader.readString();
            gameData.setScreen((short) 31, true);
            return;
        }
        gameData.stopGame();
    }

    /**
     * Stores the credentials for readRegisterReply and queues the packet instead of sending it. Id
     * 273 is queued with flag 1.
     */
    public final void sendRegister(String user, String pass, String nick, String email, String extra) {
        PacketBuffer packet;
        (packet = new PacketBuffer()).reset();
        packet.writeString(user);
        this.userName = user;
        packet.writeString(pass);
        this.password = pass;
        packet.writeString(nick);
        this.nickname = nick;
        packet.writeString(email);
        packet.writeString(extra);
        this.queuePacket(273, packet.toBytes());
    }

    private void readRegisterReply() {
        this.setMode(MODE_WAIT);
        byte kind;
        if ((kind = reader.readByte()) == 1) {
            this.state2 = 0;
            ((PlayerStats) player).name = nickname;
            Config.values[3] = "0";
            Config.values[0] = userName;
            Config.values[1] = password;
            // values[4] is copied into [2] before entries 4 to 6 are cleared below. Reversing the
            // order would lose it.
            Config.values[2] = Config.values[4];
            Config.remember = false;
            // values and values2 both alias Config.values.
            String[] values = Config.values;
            String[] values2 = Config.values;
            Config.values[6] = "";
            values2[5] = "";
            values[4] = "";
            GameState.clear();
            SecurityMenu.initialized = true;
            this.infoText = "\u0110\u0103ng ky\u0301 tha\u0300nh c\u00f4ng";
            return;
        }
        // Failure codes 251 and 253 clear userName, while 252, 254 and 255 clear nickname. An
        // unknown code only sets state2 to 1.
        this.state2 = 1;
        if (kind == (byte) 251) {
            this.infoText = "T\u00ean ta\u0300i khoa\u0309n kh\u00f4ng h\u01a1\u0323p l\u00ea\u0323! Ti\u00ea\u0301p tu\u0323c \u0111\u0103ng ky\u0301 kh\u00f4ng?";
            gameData.state = 1;
            this.userName = "";
            return;
        }
        if (kind == (byte) 253) {
            this.infoText = "T\u00ean ta\u0300i khoa\u0309n \u0111a\u0303 co\u0301! Ti\u00ea\u0301p tu\u0323c \u0111\u0103ng ky\u0301 kh\u00f4ng?";
            gameData.state = 1;
            this.userName = "";
            return;
        }
        if (kind == (byte) 252) {
            this.infoText = "T\u00ean nh\u00e2n v\u00e2\u0323t \u0111a\u0303 co\u0301! Ti\u00ea\u0301p tu\u0323c \u0111\u0103ng ky\u0301 kh\u00f4ng?";
            gameData.state = 1;
            this.nickname = "";
            return;
        }
        if (kind == (byte) 255) {
            this.infoText = "T\u00ean nh\u00e2n v\u00e2\u0323t tr\u00f4\u0301ng! Ti\u00ea\u0301p tu\u0323c \u0111\u0103ng ky\u0301 kh\u00f4ng?";
            gameData.state = 1;
            this.nickname = "";
            return;
        }
        if (kind == (byte) 254) {
            this.infoText = "M\u00e2\u0323t ma\u0303 tr\u00f4\u0301ng! Ti\u00ea\u0301p tu\u0323c \u0111\u0103ng ky\u0301 kh\u00f4ng?";
            gameData.state = 1;
            this.nickname = "";
        }
    }

    public final boolean sendChangeServer() {
        this.setMode(stateReady);
        outPacket.reset();
        // The next tab wraps modulo GameLabels.stateFailed, and infoLines needs that many entries.
        // Example: with 3 tabs, tab 2 goes to 0.
        outPacket.writeByte((byte) ((GameScreen.currentTab2 + 1) % GameLabels.stateFailed));
        this.messageBox.showMessage(new StringBuffer().append("\u0110a\u0303 g\u01b0\u0309i thay \u0111\u00f4\u0309i")
                .append(this.infoLines[(GameScreen.currentTab2 + 1) % GameLabels.stateFailed]).append("M\u01a1\u0300i, xin \u0111\u01a1\u0323i!").toString());
        return connection2.send(268, outPacket.toBytes());
    }

    private void selectServer() {
        this.setMode(MODE_WAIT);
        // currentTab2 takes the received value even when it is out of range. Only the message is
        // skipped.
        if ((GameScreen.currentTab2 = reader.readByte()) < GameLabels.stateFailed) {
            this.messageBox.showMessage(this.infoLines[GameScreen.currentTab2]);
        }
    }

    public final boolean sendMoveTo(byte x, byte y) {
        this.setMode(stateReady);
        outPacket.reset();
        outPacket.writeByte(x);
        outPacket.writeByte(y);
        this.curX = x;
        this.curY = y;
        return connection2.send(3, outPacket.toBytes());
    }

    public final boolean sendDelete(byte slot) {
        outPacket.reset();
        outPacket.writeByte(slot);
        return connection2.send(572, outPacket.toBytes());
    }

    public final boolean sendToggleChat(boolean on) {
        this.setMode(stateReady);
        outPacket.reset();
        outPacket.writeBoolean(on);
        outPacket.writeByte(ClientVersion.version);
        return connection2.send(217, outPacket.toBytes());
    }

    public final boolean sendRefresh3() {
        this.setMode(stateReady);
        outPacket.reset();
        return connection2.send(249, outPacket.toBytes());
    }

    private void readListing() {
        byte kind = reader.readByte();
        // The list is cleared first, so a failed reply leaves it empty.
        this.listItems.removeAllElements();
        if (kind == 1) {
            this.setMode(MODE_WAIT);
            // count is read unsigned, 0 to 255.
            int count = reader.readByte() & 0xff;
            for (int i = 0; i < count; i++) {
                String[] pair;
                (pair = new String[2])[0] = String.valueOf(reader.readShort());
                pair[1] = reader.readString();
                this.listItems.addElement(pair);
            }
        } else {
            this.setMode((byte) 0);
            this.messageBox.showMessage("Kh\u00f4ng co\u0301 ph\u00e2\u0300n th\u01b0\u01a1\u0309ng \u0111\u00ea\u0309 nh\u00e2\u0323n");
        }
    }

    public final boolean sendBuyItem(short itemId, int amount) {
        this.setMode(stateReady);
        // amount is not sent. removeListItem uses it as the index to drop after a successful
        // reply.
        this.lastCommand = amount;
        outPacket.reset();
        outPacket.writeShort(itemId);
        return connection2.send(250, outPacket.toBytes());
    }

    private void removeListItem() {
        this.setMode((byte) 0);
        byte kind;
        if ((kind = reader.readByte()) == 1) {
            // When the last row is removed the selection moves back one, never below 0.
            if (GameScreen.selectedIndex == this.listItems.size() - 1) {
                if (--GameScreen.selectedIndex < 0) {
                    GameScreen.selectedIndex = 0;
                }
            }
            this.readQuestRewards();
            this.listItems.removeElementAt(this.lastCommand);
        }
    }

    public final boolean sendUseItem(short id) {
        this.setMode(stateReady);
        outPacket.reset();
        outPacket.writeShort(id);
        return connection2.send(15, outPacket.toBytes());
    }

    private void readInfoText() {
        this.setMode((byte) 0);
        byte kind;
        if ((kind = reader.readByte()) == 1) {
            // Strings arrive in the order 0, 3, 1. Keep the reads in wire order, not array order.
            this.areaNames2 = new String[4];
            this.areaNames2[0] = reader.readString();
            this.areaNames2[3] = reader.readString();
            this.areaNames2[1] = reader.readString();
            this.areaNames2[2] = new StringBuffer().append("C\u00e2\u0301p thi\u0301ch h\u01a1\u0323p").append(reader.readUnsigned())
                    .append("--").append(reader.readUnsigned()).toString();
            gameData.dialogOpen = true;
            return;
        }
        this.messageBox.showMessage("Kh\u00f4ng co\u0301 th\u00f4ng tin");
    }

    public final boolean sendRest() {
        this.setMode(stateReady);
        outPacket.reset();
        return connection2.send(39, outPacket.toBytes());
    }

    public final boolean sendJoinQueue() {
        this.setMode(stateReady);
        outPacket.reset();
        return connection2.send(362, outPacket.toBytes());
    }

    private boolean startLoading() {
        outPacket.reset();
        this.progress = 100;
        this.guildName = "Ta\u0309i ba\u0309n \u0111\u00f4\u0300...";
        return connection2.send(10, outPacket.toBytes());
    }

    public final boolean sendCancel(byte code) {
        objectManager.reset();
        this.setMode(stateReady);
        outPacket.reset();
        outPacket.writeByte(code);
        this.progress = 0;
        return connection2.send(45, outPacket.toBytes());
    }

    /**
     * parseInt throws NumberFormatException for non-numeric idText or codeText.
     */
    public final boolean sendCreateCharacter(String idText, String nameText, String codeText) {
        this.level = 0;
        outPacket.reset();
        outPacket.writeByte((byte) 1);
        outPacket.writeByte((byte) 2);
        outPacket.writeByte((byte) 7);
        outPacket.writeByte((byte) 1);
        outPacket.writeInt(Config.clientBuild);
        outPacket.writeInt(Integer.parseInt(idText));
        outPacket.writeString(nameText);
        outPacket.writeInt(Integer.parseInt(codeText));
        GameState.pendingCount = 0;
        ActionMode.flag = 0;
        return connection2.send(6, outPacket.toBytes());
    }

    public final boolean sendPosition(CharacterStats stats) {
        outPacket.reset();
        short tileX;
        // Each coordinate is sent as 12 bits. Example: encX 0x234 and encY 0x567 give the bytes
        // 0x52, 0x34, 0x67. Bits above 0xfff are dropped.
        int encX = Config2.encodeX(tileX = ((Position) stats).tileX);
        short tileY;
        int encY = Config2.encodeY(tileY = ((Position) stats).tileY);
        // high bits of both coordinates share the first byte
        outPacket.writeByte((byte) (((encX & 0xf00) >> 8) | ((encY & 0xf00) >> 4)));
        outPacket.writeByte((byte) encX);
        outPacket.writeByte((byte) encY);
        int facingBits;
        if (this.flagBits != 0) {
            // The top three bits carry facing & 7. Example: facing 3, job 2 and flagBits 0 give
            // 0x62. With flagBits set, bit 4 is also set and a timestamp follows.
            facingBits = ((stats.facing << 5) & 0xe0) | (((PlayerStats) stats).job | 0x10);
        } else {
            facingBits = ((stats.facing << 5) & 0xe0) | (((PlayerStats) stats).job & 0xf);
        }
        outPacket.writeByte((byte) facingBits);
        if (this.flagBits != 0) {
            // The mask keeps the written int non-negative.
            outPacket.writeInt((int) (Clock.now() & 0x7fffffffL));
        }
        return connection2.send(133, outPacket.toBytes());
    }

    public final void queuePacket(int id, byte[] data) {
        int[] entry;
        (entry = new int[2])[0] = id;
        entry[1] = 0;
        // these packet ids are queued with flag 1
        if (!(id != 211
                && id != 254
                && id != 229
                && id != 273
                && id != 46
                && id != 302
                && id != 306
                && id != 380)) {
            entry[1] = 1;
        }
        // guildMembers and partyMembers2 are parallel: entry i of one belongs to data i of the
        // other, so both must always be appended together.
        this.guildMembers.addElement(entry);
        this.partyMembers2.addElement(data);
    }

    public final void queuePacketWithCount(int id, byte[] data, int count) {
        int[] entry;
        (entry = new int[2])[0] = id;
        entry[1] = count;
        this.guildMembers.addElement(entry);
        this.partyMembers2.addElement(data);
    }

    public final boolean sendChannelMessage(byte channel, String text, String target, int value) {
        boolean allowed;
        // Channel 6 with speakerSetting 1 skips the rate limit entirely.
        if (channel == 6 && InputForm.speakerSetting == 1) {
            allowed = true;
        } else {
            long elapsed;
            // Per-channel rate limit: a send is refused until Actions.delays[channel] has passed
            // since the last accepted send. channel must index both timestamps and delays.
            if ((elapsed = Clock.now() - this.timestamps[channel]) < Actions.delays[channel]) {
                allowed = false;
            } else {
                allowed = true;
            }
        }
        if (allowed) {
            // The timestamp only moves on an accepted send, so refused attempts don't extend the
            // wait.
            this.timestamps[channel] = Clock.now();
            AudioPlayer.getInstance().play(text);
            this.channelName = text;
            PacketBuffer packet;
            (packet = new PacketBuffer()).reset();
            packet.writeByte(channel);
            packet.writeByte(((PlayerStats) player).role);
            packet.writeString(text);
            // The extra fields depend on the channel. Other channels send only channel, role and
            // text.
            switch (channel) {
                case 1:
                    packet.writeString(target);
                    packet.writeInt(value);
                    break;
                case 5:
                    packet.writeByte(objectManager.actionType);
                    packet.writeInt(objectManager.actorId);
                    break;
                case 6:
                    packet.writeInt(InputForm.speakerSetting);
                    break;
            }
            this.queuePacket(160, packet.toBytes());
            return true;
        }
        long elapsed = Clock.now() - this.timestamps[channel];
        // The remaining wait is shown in whole seconds, always at least 1. Example: delay 5000 and
        // elapsed 1200 give 3800 / 1000 + 1 = 4.
        this.messageBox.showMessage(new StringBuffer().append("G\u01b0\u0309i qua\u0301 nhi\u00ea\u0300u")
                .append((Actions.delays[channel] - elapsed) / 1000L + 1L).append("s sau g\u01b0\u0309i la\u0323i").toString());
        return false;
    }

    public final boolean sendFriendRequest(boolean add, String target) {
        // The self check applies only when adding. The flag is sent inverted.
        if (add && ((PlayerStats) player).name.equals(target)) {
            this.messageBox.showMessage("Kh\u00f4ng th\u00ea\u0309 th\u00eam ba\u0309n th\u00e2n va\u0300o ba\u0323n be\u0300!");
            return false;
        }
        outPacket.reset();
        outPacket.writeBoolean(!add);
        outPacket.writeString(target);
        this.messageBox.showMessage("\u0110a\u0303 g\u01b0\u0309i l\u01a1\u0300i m\u01a1\u0300i");
        return connection2.send(48, outPacket.toBytes());
    }

    public final void sendFriendUpdate(boolean add, String target) {
        if (((PlayerStats) player).name.equals(target)) {
            gameData.showAlert("Kh\u00f4ng th\u00ea\u0309 th\u00eam ba\u0309n th\u00e2n va\u0300o ba\u0323n be\u0300!", 2000);
            return;
        }
        PacketBuffer packet;
        (packet = new PacketBuffer()).reset();
        packet.writeBoolean(false);
        packet.writeString(target);
        this.messageBox.showMessage("\u0110a\u0303 g\u01b0\u0309i l\u01a1\u0300i m\u01a1\u0300i");
        this.queuePacket(48, packet.toBytes());
    }

    public final boolean sendPartyAction(byte first, byte second) {
        this.setMode(stateReady);
        outPacket.reset();
        outPacket.writeByte(first);
        outPacket.writeByte(second);
        return connection2.send(46, outPacket.toBytes());
    }

    public final boolean sendPartyReply(byte first, byte second) {
        this.setMode(stateReady);
        outPacket.reset();
        outPacket.writeByte(first);
        outPacket.writeByte(second);
        return connection2.send(51, outPacket.toBytes());
    }

}
