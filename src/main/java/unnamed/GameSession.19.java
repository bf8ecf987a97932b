package unnamed;
import java.util.Vector;

/**
 * Builds and sends client requests over connection2 and reads some replies from reader. Most
 * senders clear and refill the one shared outPacket, so each request must be fully written and
 * sent before the next sender runs.
 */
public final class GameSession {

    public static int currentTime = 0;

    public GameData gameData;
    public MessageBox messageBox;
    public Connection2 connection2;
    CharacterStats player = new CharacterStats();

    public boolean active = true;
    public static byte stateReady = 1;
    public static byte MODE_WAIT = 2;
    public byte mode2 = 0;
    public byte mode3 = 0;
    public byte level;
    public static byte KIND_ONE = 1;
    public static byte KIND_TWO = 2;
    public PacketBuffer reader = new PacketBuffer();
    public PacketBuffer outPacket = new PacketBuffer();
    public int playerId;
    public ActionPanel actionPanel;

    public boolean waiting = false;
    private short pageIndex;
    boolean busyFlag = false;
    public byte lastKey;
    public byte count;
    public boolean confirmed;
    public byte level2;
    public byte dirX;
    public byte status;
    byte stateByte;
    public byte valueByte;
    String[] names;
    private Vector itemList;
    public int progress;
    private Vector recordList;
    public String consumeText;
    private int attack;
    public int baseY;
    public String nextMessage;
    public short pendingValue;
    private byte flagE;

    boolean hasAgreed;
    boolean needsConfirm;
    public int busy3;

    public int levelUpCount;
    public String partnerName;
    public String[] fields, itemLabels;
    public byte[] fieldBytes;
    public boolean dirty3;
    public CharacterStats pendingActor;
    public byte[] payload;
    public byte activeSlot2, argByte2, actionType, aeByte;
    boolean challengeActive;
    boolean aiEnabled;
    PetScreen gameScene;
    public byte attrX, attrY, attrZ;

    /**
     * bytes must hold at most 127 entries. The length goes out as one signed byte and the loop
     * index is also a byte. The array is kept in payload after the send.
     */
    public final boolean sendRaw(byte[] bytes, byte kind) {
        setMode(stateReady);
        outPacket.clear();
        outPacket.writeByte((byte) kind);
        outPacket.writeByte((byte) bytes.length);
        for (byte index = 0; index < bytes.length; index++) {
            outPacket.writeByte(bytes[index]);
        }
        payload = bytes;
        return connection2.send(81, outPacket.toBytes());
    }

    public final boolean sendItemQuantity(byte id, short amount) {
        setMode(stateReady);
        outPacket.clear();
        outPacket.writeInt(playerId);
        outPacket.writeByte((byte) id);
        pendingValue = amount;
        // The id is remembered in flagE, and sendItemUse writes it. So this call must come before
        // sendItemUse for the item ids to match.
        flagE = id;
        return connection2.send(75, outPacket.toBytes());
    }

    public final boolean sendItemUse(byte a, byte b, int c, int d) {
        setMode(stateReady);
        outPacket.clear();
        outPacket.writeInt((int) playerId);
        outPacket.writeByte((byte) flagE);
        outPacket.writeByte((byte) a);
        this.actionType = a;
        outPacket.writeByte((byte) b);
        outPacket.writeInt((int) c);
        // The trailing short is written only for action 1. Every other action ends after the int.
        if (a == 1)
            outPacket.writeShort((short) d);
        return connection2.send(74, outPacket.toBytes());
    }

    public final boolean sendSkillData(byte a, byte b, byte[] c) {
        setMode(stateReady);
        outPacket.clear();
        outPacket.writeByte((byte) a);
        outPacket.writeByte((byte) b);
        // c must hold at most 127 entries. The count is cast to a signed byte, and that byte is
        // both written and used to bound the copy loop.
        byte length = (byte) c.length;
        outPacket.writeByte(length);
        for (int index = 0; index < length; index++)
            outPacket.writeByte(c[index]);
        this.actionType = a;
        this.activeSlot2 = b;
        return connection2.send(76, outPacket.toBytes());
    }

    public final boolean sendEquip(byte a, byte b, byte c, byte d) {
        setMode(stateReady);
        outPacket.clear();
        outPacket.writeByte((byte) a);
        this.aeByte = a;
        outPacket.writeByte((byte) b);
        this.actionType = b;
        // The two slot bytes are written only when b is 0. The attack int always ends the packet.
        if (b == 0) {
            outPacket.writeByte((byte) c);
            outPacket.writeByte((byte) d);
            this.activeSlot2 = c;
            this.argByte2 = d;
        }
        outPacket.writeInt((int) attack);
        return connection2.send(158, outPacket.toBytes());
    }

    public final boolean sendConfirmActor() {
        setMode(stateReady);
        outPacket.clear();
        outPacket.writeInt((int) playerId);
        return connection2.send(77, outPacket.toBytes());
    }

    public final boolean sendToggleFlag(boolean flag) {
        setMode(stateReady);
        outPacket.clear();
        outPacket.writeBoolean(flag);
        return connection2.send(189, outPacket.toBytes());
    }

    public final boolean sendToggleHidden(boolean flag) {
        // Unlike most senders, this one leaves the mode unchanged, shows its message before
        // sending, and returns true whatever send returns.
        messageBox.show("Tin c\u00e2\u0300u h\u00f4n \u0111a\u0303 g\u01b0\u0309i!");
        outPacket.clear();
        outPacket.writeBoolean(flag);
        connection2.send(190, outPacket.toBytes());
        return true;
    }

    public final boolean sendTwoFlags(boolean a, boolean b) {
        setMode(stateReady);
        outPacket.clear();
        outPacket.writeBoolean((boolean) a);
        outPacket.writeBoolean((boolean) b);
        return connection2.send(192, outPacket.toBytes());
    }

    public final boolean sendFlagByte(boolean flag, byte level) {
        outPacket.clear();
        outPacket.writeBoolean((boolean) flag);
        outPacket.writeByte((byte) level);

        return connection2.send(191, outPacket.toBytes());
    }

    public final boolean sendModeChange(int id, boolean a) {
        setMode(stateReady);
        outPacket.clear();
        outPacket.writeInt((int) id);
        outPacket.writeBoolean((boolean) a);
        // true picks index 0 and false picks index 1.
        String message = new String[]{"Nh\u00e2\u0323n \u0111\u00ea\u0323", "Ba\u0301i s\u01b0"}[a ? 0 : 1];
        messageBox.show(new StringBuffer().append("\u0110a\u0303 g\u01b0\u0309i").append(message).append("M\u01a1\u0300i, \u0111\u01a1\u0323i \u0111\u00f4\u0301i ph\u01b0\u01a1ng \u0111\u00f4\u0300ng y\u0301").toString());
        return connection2.send(193, outPacket.toBytes());
    }

    public final boolean sendCountedValue(byte id, int value) {
        setMode(stateReady);
        outPacket.clear();
        outPacket.writeBoolean((boolean) needsConfirm);
        outPacket.writeByte((byte) id);
        outPacket.writeInt((int) value);
        return connection2.send(195, outPacket.toBytes());
    }

    public final boolean sendSubcommand(byte a, byte b) {
        setMode(stateReady);
        outPacket.clear();
        outPacket.writeByte((byte) 10);
        outPacket.writeByte((byte) b);
        return connection2.send(199, outPacket.toBytes());
    }

    public final boolean sendClearFlags() {
        setMode(stateReady);
        outPacket.clear();
        return connection2.send(198, outPacket.toBytes());
    }

    public final boolean sendResetCounter() {
        setMode(stateReady);
        outPacket.clear();
        return connection2.send(197, outPacket.toBytes());
    }

    public final boolean sendLeaveGroup() {
        setMode(stateReady);
        outPacket.clear();
        return connection2.send(450, outPacket.toBytes());
    }

    public final boolean sendInviteResponse(boolean accept, boolean cancel, int id) {
        outPacket.clear();
        outPacket.writeBoolean((boolean) accept);
        outPacket.writeInt((int) id);
        // The cancel flag is written only when accepting. Declining shows a local message instead.
        if (accept) {
            outPacket.writeBoolean((boolean) cancel);
        } else {
            messageBox.show("Tri\u00ea\u0323u hoa\u0301n \u0111a\u0303 g\u01b0\u0309i");
        }
        return connection2.send(452, outPacket.toBytes());
    }

    public final boolean sendSetPrivate(boolean flag) {
        setMode(stateReady);
        outPacket.clear();
        outPacket.writeBoolean((boolean) false);
        return connection2.send(200, outPacket.toBytes());
    }

    public final boolean sendSelectIndex(int index) {
        setMode(stateReady);
        outPacket.clear();
        outPacket.writeInt((int) index);
        return connection2.send(196, outPacket.toBytes());
    }

    /**
     * Every slot holds an empty string rather than null, so readers can skip null checks.
     */
    public final void resetLabels() {
        itemLabels = null;
        itemLabels = new String[8];
        for (int i = 0; i < itemLabels.length; i++)
            itemLabels[i] = "";
    }

    /**
     * The arrays are allocated only once and reused on later calls. Every field restarts as an
     * empty string, every byte restarts at -1, and the flag starts false.
     */
    public final void resetFields() {
        if (fields == null) {
            fields = new String[8];
            fieldBytes = new byte[5];
        }
        for (int i = 0; i < fields.length; i++)
            fields[i] = "";
        for (int i = 0; i < fieldBytes.length; i++)
            fieldBytes[i] = -1;
        dirty3 = false;
    }

    public final void clearFields() {
        // After this, resetFields must run before sendFields or submitFields, because both read
        // these arrays.
        fields = null;
        fieldBytes = null;
        System.gc();
    }

    public final boolean sendFields() {
        setMode(stateReady);
        outPacket.clear();
        // The write order here (string, four bytes, two shorts, byte, flag) is the wire layout.
        // submitFields must keep the same order. resetFields must have run first, or fields and
        // fieldBytes are null.
        outPacket.writeString(fields[0]);
        outPacket.writeByte((byte) fieldBytes[0]);
        outPacket.writeByte((byte) fieldBytes[1]);
        outPacket.writeByte((byte) fieldBytes[2]);
        outPacket.writeByte((byte) fieldBytes[3]);
        // An empty field goes out as -1. Otherwise the text must parse as a short, so "250" sends
        // 250, while "40000" or "abc" throws NumberFormatException before anything is sent.
        if (fields[1].length() == 0)
            outPacket.writeShort((short) -1);
        else
            outPacket.writeShort((short) Short.parseShort(fields[1]));
        if (fields[2].length() == 0)
            outPacket.writeShort((short) -1);
        else
            outPacket.writeShort((short) Short.parseShort(fields[2]));
        outPacket.writeByte((byte) fieldBytes[4]);
        outPacket.writeByte((byte) (dirty3 ? 1 : 0));
        resetTargetState();
        return connection2.send(229, outPacket.toBytes());
    }

    public final void submitFields() {
        // This uses a fresh buffer and queuePacket instead of the shared outPacket, so outPacket
        // is left untouched and the mode is not changed.
        PacketBuffer packet = new PacketBuffer();
        packet.clear();
        packet.writeString(fields[0]);
        packet.writeByte((byte) fieldBytes[0]);
        packet.writeByte((byte) fieldBytes[1]);
        packet.writeByte((byte) fieldBytes[2]);
        packet.writeByte((byte) fieldBytes[3]);
        if (fields[1].length() == 0)
            packet.writeShort((short) -1);
        else
            packet.writeShort((short) Short.parseShort(fields[1]));
        if (fields[2].length() == 0)
            packet.writeShort((short) -1);
        else
            packet.writeShort((short) Short.parseShort(fields[2]));
        packet.writeByte((byte) fieldBytes[4]);
        packet.writeByte((byte) (dirty3 ? 1 : 0));
        resetTargetState();
        queuePacket(229, packet.toBytes());
    }

    public final boolean sendWithdraw(byte index) {
        setMode(stateReady);
        outPacket.clear();
        outPacket.writeByte((byte) index);
        resetTargetState();
        return connection2.send(236, outPacket.toBytes());
    }

    public final boolean sendBuy(int itemId) {
        setMode(stateReady);
        outPacket.clear();
        outPacket.writeInt((int) itemId);
        return connection2.send(230, outPacket.toBytes());
    }

    public final boolean sendSell(int slot) {
        setMode(stateReady);
        outPacket.clear();
        outPacket.writeInt((int) slot);
        return connection2.send(279, outPacket.toBytes());
    }

    public final boolean sendUse(int slot) {
        setMode(stateReady);
        outPacket.clear();
        outPacket.writeInt((int) slot);
        return connection2.send(232, outPacket.toBytes());
    }

    public final boolean sendDrop(byte index) {
        setMode(stateReady);
        outPacket.clear();
        outPacket.writeByte((byte) index);
        resetTargetState();
        return connection2.send(231, outPacket.toBytes());
    }

    public final boolean sendEquipSlot(byte index) {
        setMode(stateReady);
        outPacket.clear();
        outPacket.writeByte((byte) index);
        resetTargetState();
        return connection2.send(235, outPacket.toBytes());
    }

    public final boolean sendPlaceItem(byte index, byte slot, byte quantity, int amount, int id, int orderId) {
        setMode(stateReady);
        outPacket.clear();
        outPacket.writeByte((byte) index);
        outPacket.writeByte((byte) slot);
        outPacket.writeByte((byte) quantity);
        outPacket.writeInt((int) amount);
        outPacket.writeInt((int) id);
        outPacket.writeInt((int) orderId);
        resetTargetState();
        return connection2.send(233, outPacket.toBytes());
    }

    public final boolean sendPairAction(byte a, byte b) {
        setMode(stateReady);
        outPacket.clear();
        outPacket.writeByte((byte) a);
        outPacket.writeByte((byte) b);
        return connection2.send(244, outPacket.toBytes());
    }

    public final boolean sendConfirm2() {
        setMode(stateReady);
        outPacket.clear();
        return connection2.send(245, outPacket.toBytes());
    }

    public final boolean sendSelectOption(int value) {
        setMode(stateReady);
        outPacket.clear();
        outPacket.writeInt((int) value);
        return connection2.send(237, outPacket.toBytes());
    }

    public final boolean sendLearnSkill(int skillId) {
        setMode(stateReady);
        outPacket.clear();
        outPacket.writeInt((int) skillId);
        return connection2.send(234, outPacket.toBytes());
    }

    public final boolean sendRemoveFromList(int id) {
        setMode(stateReady);
        outPacket.clear();
        outPacket.writeInt((int) id);
        return connection2.send(275, outPacket.toBytes());
    }

    public final boolean sendAdjust(int id, byte levelCap) {
        // For example, a maxChannel of 5 sends 4. The result is cast to one byte.
        byte value = (byte) (Config.maxChannel - 1);
        setMode(stateReady);
        outPacket.clear();
        outPacket.writeInt((int) id);
        outPacket.writeByte((byte) value);
        outPacket.writeByte((byte) levelCap);
        return connection2.send(255, outPacket.toBytes());
    }

    public final boolean sendClose2() {
        setMode(stateReady);
        outPacket.clear();
        return connection2.send(274, outPacket.toBytes());
    }

    public final boolean sendInviteByName(String name, int id) {
        setMode(stateReady);
        outPacket.clear();
        outPacket.writeInt((int) id);
        // A new pending actor replaces any earlier one and is marked busy. The name is only stored
        // locally, and just the id goes on the wire.
        pendingActor = null;
        pendingActor = new CharacterStats();
        pendingActor.busy = true;
        ((PlayerStats) pendingActor).name = name;
        ((PlayerStats) pendingActor).id = id;
        return connection2.send(54, outPacket.toBytes());
    }

    public final boolean sendCastSkill(int skillId) {
        setMode(stateReady);
        outPacket.clear();
        outPacket.writeInt((int) skillId);
        return connection2.send(514, outPacket.toBytes());
    }

    private void handleResponse() {
        // The mode goes back to 0 before the result is read. A result of 1 is followed by the pet
        // data, and any other result by a message string.
        setMode((byte) 0);
        byte result;
        if ((result = reader.readByte()) == 1) {
            PetScreen.firstLoad = false;
            gameScene.readPetBase(reader);
            gameData.dialogOpen = true;
            // Screen 21 moves to state 4, and every other screen moves to state 2.
            if (gameData.screenId == 21) {
                gameData.state = 4;
            } else
                gameData.state = 2;
        } else {
            messageBox.show(reader.readString());
        }
    }

    public final boolean sendSetLevel(int value) {
        setMode(stateReady);
        outPacket.clear();
        outPacket.writeInt((int) value);
        return connection2.send(264, outPacket.toBytes());
    }

    private void readGuildInfo() {
        // The reads below must follow the server's field order exactly: four strings, a byte, an
        // int, then two longs.
        setMode(MODE_WAIT);
        if (reader.readOk()) {
            actionPanel.guildMotto = reader.readString();
            actionPanel.guildName = reader.readString();
            actionPanel.mainClan = reader.readString();
            actionPanel.guildLeader = reader.readString();
            ((InfoPanel) actionPanel).level = reader.readByte();
            actionPanel.memberCount = reader.readInt();
            ((InfoPanel) actionPanel).fund = reader.readLong();
            actionPanel.upkeepCost = reader.readLong();
            // The label table is rebuilt from the values just read, so it always matches the
            // latest reply.
            actionPanel.details = new String[][]{{"T\u00ean bang", actionPanel.guildName}, {"D\u00e2\u0301u hi\u00ea\u0323u bang", actionPanel.guildMotto}, {"Gia t\u00f4\u0323c ha\u0323t nh\u00e2n", actionPanel.mainClan}, {"Bang chu\u0309 bang", actionPanel.guildLeader}, {"C\u00e2\u0301p bang", new StringBuffer().append(((InfoPanel) actionPanel).level).append("C\u00e2\u0301p").toString()}, {"S\u00f4\u0301 ng\u01b0\u01a1\u0300i bang", new StringBuffer().append(actionPanel.memberCount).append("Ca\u0301i").toString()}, {"Kinh phi\u0301 bang", String.valueOf(((InfoPanel) actionPanel).fund)}, {"Kinh phi\u0301 ba\u0309o tri\u0300", String.valueOf(actionPanel.upkeepCost)}};
        } else {
            // On failure the mode drops back to 0 and the server's text is shown.
            setMode((byte) 0);
            messageBox.show(reader.readString());
        }
    }

    public final boolean sendActionA(byte a, int b, int c, short d, byte e) {
        // With a null player the check is skipped and the action is sent.
        if (player != null && !isActionAllowed()) {
            messageBox.show("Trang tha\u0301i chi\u00ea\u0301n \u0111\u00e2\u0301u kh\u00f4ng th\u00ea\u0309 s\u01b0\u0309 du\u0323ng");
            return false;
        }
        // progress is reset even if the send then fails.
        progress = 0;
        outPacket.clear();
        outPacket.writeByte(a);
        // The payload after the action byte depends on it. 2 writes c and e, 0 and 4 write b and
        // e, 3 writes d, 9 and 10 write b and c, 12 writes c, and any other code writes d then c.
        switch (a) {
            case 2:
                outPacket.writeInt((int) c);
                outPacket.writeByte(e);
                break;
            case 0:
            case 4:
                outPacket.writeInt((int) b);
                outPacket.writeByte(e);
                break;
            case 3:
                outPacket.writeShort((short) d);
                break;
            case 9:
            case 10:
                outPacket.writeInt((int) b);
                outPacket.writeInt((int) c);
                break;
            case 12:
                outPacket.writeInt((int) c);
                break;
            default:
                outPacket.writeShort((short) d);
                outPacket.writeInt((int) c);
                break;
        }
        return connection2.send(8, outPacket.toBytes());
    }

    public final boolean sendActionB(byte a, int b, short c, int d, int e) {
        if (player != null && !isActionAllowed()) {
            messageBox.show("Trang tha\u0301i chi\u00ea\u0301n \u0111\u00e2\u0301u kh\u00f4ng th\u00ea\u0309 s\u01b0\u0309 du\u0323ng");
            return false;
        }
        progress = 0;
        outPacket.clear();
        // The action byte is always 11, followed by a zero byte, whatever is passed as a.
        outPacket.writeByte((byte) 11);
        outPacket.writeByte((byte) 0);
        outPacket.writeInt((int) b);
        outPacket.writeShort((short) c);
        outPacket.writeInt((int) d);
        outPacket.writeInt((int) e);
        return connection2.send(8, outPacket.toBytes());
    }

    // Actions are blocked while the player is in a menu, has status 2 or is in mode 1
    private boolean isActionAllowed() {
        boolean valid = true;
        if (player != null && (player.menuState == 1 || ((PlayerStats) player).status == 2 || player.mode == 1))
            valid = false;
        return valid;
    }

    public final boolean sendCoordinates() {
        outPacket.clear();
        // This assumes player is a Position, or the cast throws.
        outPacket.writeInt(((Position) player).posX);
        outPacket.writeInt(((Position) player).posY);
        return connection2.send(224, outPacket.toBytes());
    }

    public final boolean sendPosAction(int x, byte y, int requestId, byte flag) {
        outPacket.clear();
        outPacket.writeByte(y);
        outPacket.writeInt(x);
        outPacket.writeInt(requestId);
        outPacket.writeByte(flag);
        return connection2.send(12, outPacket.toBytes());
    }

    public final boolean sendGetInfo() {
        setMode(stateReady);
        outPacket.clear();
        return connection2.send(66, outPacket.toBytes());
    }

    public final boolean sendNewTitle(String a) {
        // The same check and message are used in sendNewTitleAsync. Both must change together.
        if (!Config.check((byte) 0, (byte) 3)) {
            messageBox.show("Ba\u0323n \u0111a\u0303 \u0111o\u0301ng t\u00f4\u0309 \u0111\u00f4\u0323i, kh\u00f4ng th\u00ea\u0309 m\u01a1\u0300i t\u00f4\u0309 \u0111\u00f4\u0323i!");
            return false;
        }
        outPacket.clear();
        outPacket.writeString(a);
        messageBox.show("M\u01a1\u0300i t\u00f4\u0309 \u0111\u00f4\u0323i \u0111a\u0303 g\u01b0\u0309i");
        return connection2.send(58, outPacket.toBytes());
    }

    public final void sendNewTitleAsync(String a) {
        if (!Config.check((byte) 0, (byte) 3)) {
            messageBox.show("Ba\u0323n \u0111a\u0303 \u0111o\u0301ng t\u00f4\u0309 \u0111\u00f4\u0323i, kh\u00f4ng th\u00ea\u0309 m\u01a1\u0300i t\u00f4\u0309 \u0111\u00f4\u0323i!");
            return;
        }
        PacketBuffer packet = new PacketBuffer();
        packet.clear();
        packet.writeString(a);
        messageBox.show("M\u01a1\u0300i t\u00f4\u0309 \u0111\u00f4\u0323i \u0111a\u0303 g\u01b0\u0309i");
        queuePacket(58, packet.toBytes());
    }

    public final boolean sendToggleAndValue(boolean flag, int value) {
        outPacket.clear();
        // The flag goes out as an explicit 1 or 0 byte.
        if (flag)
            outPacket.writeByte((byte) 1);
        else
            outPacket.writeByte((byte) 0);
        outPacket.writeInt((int) value);
        return connection2.send(63, outPacket.toBytes());
    }

    public final boolean sendSelectBranch(int path) {
        setMode(stateReady);
        outPacket.clear();
        outPacket.writeInt((int) path);
        return connection2.send(57, outPacket.toBytes());
    }

    public final boolean sendTimedAction(byte a, int b) {
        setMode(stateReady);
        outPacket.clear();
        outPacket.writeByte((byte) a);
        outPacket.writeInt((int) b);
        return connection2.send(59, outPacket.toBytes());
    }

    public final boolean sendStartDeal() {
        // The request is refused locally while aiEnabled is set.
        if (aiEnabled) {
            messageBox.show("\u0110a\u0303 la\u0300 \u0111oa\u0300n \u0111\u00f4\u0323i");
            return false;
        }
        setMode(stateReady);
        outPacket.clear();
        return connection2.send(344, outPacket.toBytes());
    }

    public final boolean sendCancel2() {
        setMode(stateReady);
        outPacket.clear();
        return connection2.send(60, outPacket.toBytes());
    }

    public final boolean sendJoinOrKick(boolean join, int entityId, boolean flag) {
        // Only joining is gated by the setting. Both branches write the id, and leaving also
        // appends the flag.
        if (join && !Config.check((byte) 0, (byte) 1)) {
            messageBox.show("Ba\u0323n \u0111a\u0303 t\u0103\u0301t tha\u0301ch \u0111\u00e2\u0301u, kh\u00f4ng th\u00ea\u0309 m\u01a1\u0300i tha\u0301ch \u0111\u00e2\u0301u!");
            return false;
        }

        outPacket.clear();
        outPacket.writeBoolean((boolean) join);
        if (join) {
            outPacket.writeInt((int) entityId);
            if (!player.hasRoom()) {
                messageBox.show("L\u01a1\u0300i m\u01a1\u0300i \u0111a\u0303 g\u01b0\u0309i \u0111\u01a1\u0323i \u0111\u00f4\u0301i ph\u01b0\u01a1ng \u0111\u00f4\u0300ng y\u0301");
            }
        } else {
            outPacket.writeInt((int) entityId);
            outPacket.writeBoolean((boolean) flag);
        }
        return connection2.send(114, outPacket.toBytes());
    }

    public final boolean sendPassive(byte mode, int value) {
        outPacket.clear();
        outPacket.writeByte((byte) mode);
        outPacket.writeInt((int) value);
        return connection2.send(319, outPacket.toBytes());
    }

    public final boolean sendAddSlot(int slotCount) {
        // The request is refused locally while the player is locked.
        if (player.locked) {
            messageBox.show("Ba\u0323n kh\u00f4ng th\u00ea\u0309 sa\u0301t ha\u0323i th\u00eam!");
            return false;
        }
        outPacket.clear();
        outPacket.writeInt((int) slotCount);
        return connection2.send(112, outPacket.toBytes());
    }

    public final boolean sendTradeOffer(String name) {
        if (!Config.check((byte) 0, (byte) 2)) {
            messageBox.show("Ba\u0323n \u0111a\u0303 \u0111o\u0301ng giao di\u0323ch, kh\u00f4ng th\u00ea\u0309 m\u01a1\u0300i giao di\u0323ch!");
            return false;
        }
        // All three checks run before anything is written. partnerName is set only once they pass,
        // and it is set whether or not the send succeeds.
        if (name.equals(((PlayerStats) player).name)) {
            messageBox.show("Kh\u00f4ng th\u00ea\u0309 giao di\u0323ch v\u01a1\u0301i ba\u0309n th\u00e2n!");
            return false;
        }
        if (challengeActive) {
            messageBox.show("Ch\u00ea\u0301t kh\u00f4ng th\u00ea\u0309 giao di\u0323ch!");
            return false;
        }
        outPacket.clear();
        outPacket.writeString(name);
        messageBox.show("L\u01a1\u0300i m\u01a1\u0300i \u0111a\u0303 g\u01b0\u0309i \u0111\u01a1\u0323i \u0111\u00f4\u0301i ph\u01b0\u01a1ng \u0111\u00f4\u0300ng y\u0301");
        partnerName = name;
        return connection2.send(201, outPacket.toBytes());
    }

    public final boolean sendTradeToggle(boolean lock, int confirm) {
        outPacket.clear();
        outPacket.writeBoolean((boolean) lock);
        outPacket.writeInt((int) confirm);
        return connection2.send(202, outPacket.toBytes());
    }
}
