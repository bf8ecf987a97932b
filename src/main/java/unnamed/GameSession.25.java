package unnamed;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Packet handler for one game session. Each send method writes its fields into outPacket in a
 * fixed order and passes them to connection2 with a numeric message id. Each read method must
 * consume exactly the fields the reply carries, in order, or every later field in the buffer is
 * misread. Sends set the mode to stateReady. Replies with data set it to MODE_WAIT, and error
 * replies set it to 0.
 */
public final class GameSession {
    public GameScreen gameData;
    public GameCanvas2 connection;
    public MessageBox messageBox;
    public ItemDatabase menu;
    Connection2 connection2;
    Inventory inventory2 = new Inventory();
    ChatController objectManager = new ChatController(this);
    CharacterStats player = new CharacterStats();
    public static byte stateReady = 1;
    public static byte MODE_WAIT = 2;
    private boolean chatEnabled = false;
    public byte mode2 = 0;
    public byte mode3 = 0;
    public static byte KIND_ONE = 1;
    public static byte KIND_TWO = 2;
    public static Hashtable cache = new Hashtable();
    public PacketBuffer reader = new PacketBuffer();
    public PacketBuffer outPacket = new PacketBuffer();
    public int playerId;
    public StateMachine mailPanel;
    private boolean autoPlay = true;
    public byte status;
    private String lastMessage;
    private Vector buffList;
    public Hashtable friends;
    public byte element;
    public short shortValues[][];
    boolean extraFlags;
    String pendingMessage;
    boolean waitingReply;
    byte stage;
    private long[] timestamps;

    private void shutdownConnection() {
        // The connected flag is cleared before the connection is closed, released and reset.
        Config.connected = false;
        connection.close(true);
        connection.release();
        connection.reset();
    }

    private void skipPackets() {
        // Consumes three ints without using them, keeping the buffer aligned for whatever follows.
        reader.readInt();
        reader.readInt();
        reader.readInt();
    }

    private int intArg5;
    private int intArg6;

    private void readNotice() {
        // Both ints are kept so that sendBuffRequest can echo them after the 499 confirmation.
        intArg5 = reader.readInt();
        intArg6 = reader.readInt();
        String text = reader.readString();
        messageBox.showConfirm(text, 499);
    }

    public final boolean sendBuffRequest() {
        setMode((byte) 0);
        outPacket.reset();
        outPacket.write(intArg5);
        outPacket.write(intArg6);
        // The stored pair is zeroed after sending, so a second send without a new notice sends two
        // zeros.
        intArg5 = 0;
        intArg6 = 0;
        return connection2.send(500, outPacket.toByteArray());
    }

    public final boolean sendSkillLevel(int skillId) {
        // Stats are refreshed before the packet is built.
        refreshStats(player);
        outPacket.reset();
        outPacket.write(skillId);
        return connection2.send(504, outPacket.toByteArray());
    }

    public int ids2[];
    public String names[];
    private void readNameList() {
        // Both lists are cleared first, so an error reply leaves them null rather than holding the
        // previous result.
        ids2 = null;
        names = null;
        byte count;
        // The count is a signed byte. A value above 127 reads as negative and takes the error
        // branch, which reads a message string instead of rows.
        if ((count = reader.readByte()) > 0) {
            setMode(MODE_WAIT);
            ids2 = new int[count];
            names = new String[count];
            for (byte i = 0; i < count; i++) {
                ids2[i] = reader.readInt();
                names[i] = reader.readString();
            }
        } else {
            setMode((byte) 0);
            messageBox.show(reader.readString());
        }
    }

    private void readSlotStates() {
        byte count = reader.readByte();
        // All four fields of a row are read before the null checks, so empty slots and kinds other
        // than 0 or 1 still consume their bytes. Kind 1 addresses equipment and kind 0 the
        // inventory.
        for (int i = 0; i < count; i++) {
            byte kind = reader.readByte();
            byte slot = reader.readByte();
            int value = reader.readInt();
            byte flag = reader.readByte();
            if (kind == 1) {
                if (player.equipment[slot] != null) {
                    player.equipment[slot].amount = value;
                    player.equipment[slot].grade = flag;
                }
            } else if (kind == 0 && inventory2.items[slot] != null) {
                inventory2.items[slot].amount = value;
                inventory2.items[slot].grade = flag;
            }
        }
        // The total follows the last row and must be read after the loop.
        player.totalValue = reader.readInt();
    }

    public final boolean sendSlotPair(byte slot, byte arg) {
        // The slot and argument are remembered because readActionResult, sendSlotAction and
        // readTradeResult all reuse them. This method must run before those.
        this.activeSlot2 = slot;
        this.argByte2 = arg;
        setMode(stateReady);
        outPacket.reset();
        outPacket.write(slot);
        outPacket.write(arg);
        return connection2.send(508, outPacket.toByteArray());
    }

    private void readActionResult() {
        setMode(MODE_WAIT);
        byte result;
        if ((result = reader.readByte()) == 1) {
            gameData.resultText = reader.readString();
            // Values 1 and 0 select equipment and inventory, matching readSlotStates. The cast to
            // Item3 requires that the chosen slot holds one.
            if (activeSlot2 == 1) {
                itemName = player.equipment[argByte2].getName();
                defaultValue = ((Item3) player.equipment[argByte2]).count;
                buffCount = player.equipment[argByte2].grade;
                defaultFlag = player.equipment[argByte2].locked;
                defaultCount = player.equipment[argByte2].iconId;
            } else if (activeSlot2 == 0) {
                itemName = inventory2.items[argByte2].getName();
                defaultValue = ((Item3) inventory2.items[argByte2]).count;
                buffCount = inventory2.items[argByte2].grade;
                defaultFlag = inventory2.items[argByte2].locked;
                defaultCount = inventory2.items[argByte2].iconId;
            }
            loadRecords((byte) 2);
            // The counter is raised to scrollStart so the offset cannot go negative. For example,
            // scrollStart 4 and actionCount2 6 give offset 2.
            if (GameScreen.actionCount2 < gameData.scrollStart) {
                GameScreen.actionCount2 = gameData.scrollStart;
            }
            byte offset = (byte) (GameScreen.actionCount2 - gameData.scrollStart);
            gameData.scrollTo(0, offset);
        } else {
            setMode((byte) 0);
            messageBox.show(reader.readString());
            // On failure in mode 3 the screen state is reset to 0.
            if (gameData.mode == 3) {
                gameData.state = 0;
            }
        }
    }

    public final boolean sendSlotAction(byte arg1, byte arg2) {
        setMode(stateReady);
        outPacket.reset();
        // The stored slot pair goes first, followed by the two new arguments.
        outPacket.write(activeSlot2);
        outPacket.write(argByte2);
        outPacket.write(arg1);
        outPacket.write(arg2);
        return connection2.send(509, outPacket.toByteArray());
    }

    private void readTradeResult() {
        setMode((byte) 0);
        String text = "";
        byte code;
        switch (code = reader.readByte()) {
            default:
                text = reader.readString();
                break;

            // Code -6 only changes the sub-state and shows no message. Codes -5 to -1 show a fixed
            // message. Any other code except 0 and -4 reads its text from the reply.
            case -6:
                gameData.subState = 3;
                break;

            case -5:
                text = "Kh\u00f4ng th\u00ea\u0309 tinh luy\u00ea\u0323n ti\u00ea\u0301p";
                break;

            // Codes -4 and 0 carry a full update in this order: slot and flag pairs, money as a
            // long, a flag byte, then text. The text variable stays empty here, so the shared
            // message at the end is skipped.
            case -4:
            case 0:
                byte n = reader.readByte();
                for (byte i = 0; i < n; i++) {
                    byte slot = reader.readByte();
                    byte flag = reader.readByte();
                    inventory2.update((byte) 2, slot, flag);
                }
                player.money = reader.readLong();
                if (reader.readBoolean()) {
                    setPlayerFlag(player, 3);
                }
                Object pending = null;
                String text1 = reader.readString();
                // The slot pair is re-requested so the view refreshes. This switches the mode back
                // to stateReady after the 0 set at the top.
                sendSlotPair(activeSlot2, argByte2);
                if (!text1.equals("")) {
                    if (code == 0) {
                        messageBox.showConfirm(text1, 509);
                    } else if (code == -4) {
                        messageBox.showConfirm(text1, 509);
                    }
                }
                // The money figure is written to stat item 7 in mode 3 and to item 3 otherwise.
                if (gameData.mode == 3) {
                    gameData.getStatItem(7).value = player.money;
                } else {
                    gameData.getStatItem(3).value = player.money;
                }
                break;

            case -3:
                text = "Ti\u00ea\u0300n kh\u00f4ng \u0111u\u0309";
                break;

            case -2:
                text = "V\u00e2\u0323t li\u00ea\u0323u kh\u00f4ng \u0111u\u0309";
                break;

            case -1:
                text = "Th\u00f4ng tin kh\u00f4ng \u0111u\u0309";
                break;
        }
        if (!text.equals("")) {
            messageBox.show(text);
        }
    }

    public final boolean sendRefreshRequest() {
        setMode(stateReady);
        outPacket.reset();
        outPacket.write(playerId);
        return connection2.send(507, outPacket.toByteArray());
    }

    private void readStatusCheck() {
        readItemDetails();
        byte flag;
        // When element is 3 the reply carries no flag byte. Otherwise a flag of 0 or more is
        // followed by two ints that are read only to advance the buffer.
        if (element != 3) {
            if ((flag = reader.readByte()) > -1) {
                reader.readInt();
                reader.readInt();
            }
        }
    }

    public final boolean sendClear() {
        setMode(stateReady);
        outPacket.reset();
        return connection2.send(510, outPacket.toByteArray());
    }

    int ids[];
    public String profileLines[];
    public String labels[];
    private void readProfile() {
        setMode(MODE_WAIT);
        // Both label arrays are rebuilt on every call, so the appended values never pile up from
        // earlier replies. The reply carries 4 + 8 strings in exactly this order.
        profileLines = new String[]{"T\u00ean:", "Online:", "M\u00f4n pha\u0301i:", "C\u00e2\u0301p:"};
        labels = new String[]{"Quan h\u00ea\u0323:", "Gia t\u00f4\u0323c:", "\u0110i\u0323a vi\u0323:", "Bang:",
                "Ch\u01b0\u0301c vi\u0323:", "Th\u01a1\u0300i gian \u0111i\u0301nh h\u00f4n:",
                "Th\u01a1\u0300i gian k\u00ea\u0301t h\u00f4n:", "Nh\u00e2n duy\u00ean:"};
        hitCount = reader.readByte();
        if (hitCount > 0) {
            for (int i = 0; i < profileLines.length; i++) {
                profileLines[i] = new StringBuffer().append(profileLines[i]).append("\uff1a").append(reader.readString()).toString();
            }

            for (int i = 0; i < labels.length; i++) {
                labels[i] = new StringBuffer().append(labels[i]).append("\uff1a").append(reader.readString()).toString();
            }

            // The character block is optional and follows the labels only when this boolean is
            // true.
            if (reader.readBoolean()) {
                character = new CharacterInfo();
                character.visible = reader.readBoolean();
                character.setType(reader.readByte());
                character.level = reader.readByte();
                character.read(reader);
            }
        } else {
            messageBox.show("Ba\u0323n kh\u00f4ng co\u0301 ba\u0323n \u0111\u01a1\u0300i");
        }
    }

    public CharacterInfo character;
    public final boolean sendPetSlot(int slot) {
        setMode(stateReady);
        outPacket.reset();
        outPacket.write(slot);
        return connection2.send(513, outPacket.toByteArray());
    }

    public byte hitCount;
    public int itemIds[];
    public short spriteIds[];
    private String nameRows[];
    private String detailRows[];
    public byte pageCount;
    private boolean isCritical;
    public byte titleCount;
    public int titleIds[];
    public String titleNames[];
    private void readFriendTable() {
        byte count = reader.readByte();
        pageCount = count;
        if (count > 0) {
            setMode(MODE_WAIT);
            itemIds = new int[count];
            spriteIds = new short[count];
            nameRows = new String[count];
            detailRows = new String[count];
            for (int i = 0; i < count; i++) {
                spriteIds[i] = reader.readShort();
                itemIds[i] = reader.readInt();
                String name = reader.readString();
                // This byte is used directly as an index into typeNames, so it must lie within
                // that array.
                byte mapIndex = reader.readByte();
                nameRows[i] = new StringBuffer().append(name).append("[").append(gameData.typeNames[mapIndex]).append("]").toString();
                // Two bytes are shown as a fraction. For example, 3 and 10 become "3/10".
                detailRows[i] = new StringBuffer().append(reader.readByte()).append("/").append(reader.readByte()).toString();
            }
        } else {
            setMode((byte) 0);
            messageBox.show("Thu\u0301 nu\u00f4i cu\u0309a ba\u0323n ch\u01b0a ho\u0323c ki\u0303 n\u0103ng");
        }
    }

    public final ResourceFile buildSkillPanel() {
        ResourceFile resource = new ResourceFile();
        resource.load("/data/ui/commList2.bin");
        Candidate candidate = (Candidate) resource.getComponent((byte) 0);
        candidate.setHeaders(new String[]{"T\u00ean ki\u0303 n\u0103ng", "C\u00e2\u0301p"});
        if (itemIds != null && itemIds.length > 0) {
            applyEffects(spriteIds, true);
            int[] colors = new int[]{14327619};
            for (int i = 0; i < itemIds.length; i++) {
                Cell2[] cells = new Cell2[candidate.getColumnCount()];
                Image icon = Config.defaultIcon;
                // A sprite id of -1 keeps the default icon. Other ids are looked up in the shared
                // cache under their decimal string.
                if (spriteIds[i] != -1) {
                    icon = (Image) cache.get(String.valueOf(spriteIds[i]));
                }
                for (int j = 0; j < candidate.getColumnCount(); j++) {
                    cells[j] = new Cell2(candidate);
                    // Column 0 holds the icon and name, and every other column holds the detail
                    // text.
                    if (j == 0) {
                        cells[j].setContent(icon, colors, new String[]{nameRows[i]}, null, -1, -1, null, false);
                    } else {
                        cells[j].setContent(null, colors, new String[]{detailRows[i]}, null, -1, -1, null, true);
                    }
                }
                candidate.addRow(cells);
            }
        }
        resource.addPanel(((ScrollList) candidate).panel);
        resource.layoutMode = 2;
        return resource;
    }

    public final boolean sendRequestInfo() {
        setMode(stateReady);
        outPacket.reset();
        outPacket.write(playerId);
        return connection2.send(515, outPacket.toByteArray());
    }

    private void readOkOrError() {
        setMode(MODE_WAIT);
        if (!reader.readBoolean()) {
            messageBox.show(reader.readString());
        }
    }

    private boolean sendCraftFilter(int id, int type, int tier) {
        outPacket.reset();
        outPacket.write((byte) 0);
        // The tier is shifted into the same bit position that readBuffUpdate decodes. For example,
        // tier 2 becomes 64. The low five bits are sent as zero.
        outPacket.write((byte) (tier << 5));
        return connection2.send(516, outPacket.toByteArray());
    }

    private void readBuffUpdate() {
        int id = reader.readInt();
        byte type = reader.readByte();
        byte value = reader.readByte();
        byte packed = reader.readByte();
        // bits 5-6 hold the tier, the low five bits the level
        byte tier = (byte) (packed >> 5 & 3);
        // Worked example of the split: packed 0x47 (71) gives tier 71 >> 5 & 3 = 2 and level 71 &
        // 31 = 7.
        byte level = (byte) (packed & 31);
        // All four fields are read before the lookup, so the buffer stays aligned even when the id
        // is unknown or the object's kind is not 3. Such updates are dropped.
        Combatant combatant;
        if ((combatant = (Combatant) objectManager.find(id, type)) != null
            && ((Position) combatant).kind == 3) {
            combatant.setState(value);
            combatant.setBuff(level, tier);
        }
    }

    public final boolean sendBuyBack() {
        setMode(stateReady);
        outPacket.reset();
        isCritical = true;
        return connection2.send(518, outPacket.toByteArray());
    }

    public final boolean sendQuestInfo() {
        setMode(stateReady);
        outPacket.reset();
        return connection2.send(439, outPacket.toByteArray());
    }

    private void readStatus2() {
        setMode(MODE_WAIT);
        byte flag = reader.readByte();
        gameData.options.hasUpdate = (flag == 1);
    }

    public final boolean hasPending() {
        // pendingList must be non-null here.
        if (pendingList.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean sendFieldBlob(byte actionType, byte slot, byte[] data) {
        setMode(stateReady);
        outPacket.reset();
        outPacket.write(actionType);
        outPacket.write(slot);
        // The length goes out as one byte, so data must be at most 127 bytes for the length to be
        // positive and every byte to be written.
        byte length = (byte) data.length;
        outPacket.write(length);
        for (int i = 0; i < length; i++) {
            outPacket.write(data[i]);
        }
        outPacket.write(playerId);
        // Both values are kept for the reply. readMoneyState removes items from activeSlot2 and
        // clears actionType when it asks for confirmation.
        this.actionType = actionType;
        this.activeSlot2 = slot;
        return connection2.send(511, outPacket.toByteArray());
    }

    public String infoText;
    private void readMoneyState() {
        setMode(MODE_WAIT);
        if (reader.readBoolean()) {
            mode2 = 0;
            byte code;
            // Code -1 reports an amount and may ask for a 511 confirmation. Code 1 carries a new
            // total and the slots to remove. Other codes carry no further fields.
            if ((code = reader.readByte()) == -1) {
                long amount = reader.readLong();
                infoText = new StringBuffer().append(amount).append("Ng\u00e2n phi\u00ea\u0301u").toString();
                if (reader.readBoolean()) {
                    actionType = 0;
                    messageBox.showConfirm("V\u00e2\u0323t ph\u00e2\u0309m cho\u0323n la\u0300 \u0111a\u0303 co\u0301 ch\u00ea\u0301 ta\u0323o (c\u01b0\u01a1\u0300ng hoa\u0301, kha\u0309m na\u0323m). Xa\u0301c nh\u00e2\u0323n ba\u0301n? ",
                            511);
                }
            } else if (code == 1) {
                // ids must already hold at least 20 entries. The long is narrowed to int.
                ids[19] = (int) reader.readLong();
                StatItem infoPanel;
                if ((infoPanel = gameData.getStatItem(2)) != null) {
                    gameData.getStatItem(2).value = ids[19];
                }
                byte count = reader.readByte();
                for (int i = 0; i < count; i++) {
                    byte slot = reader.readByte();
                    inventory2.remove(activeSlot2, slot);
                }
            }
        } else {
            mode2 = 1;
            messageBox.show(reader.readString());
        }
    }

    public final boolean sendCraftSlot(byte slot) {
        setMode(stateReady);
        outPacket.reset();
        outPacket.write(slot);
        return connection2.send(531, outPacket.toByteArray());
    }

    public final boolean sendDoneFlag() {
        setMode(stateReady);
        outPacket.reset();
        return connection2.send(525, outPacket.toByteArray());
    }

    private void readTitleList() {
        setMode(MODE_WAIT);
        if (reader.readBoolean()) {
            byte count = reader.readByte();
            titleCount = count;
            titleIds = new int[count];
            titleNames = new String[count];
            for (byte i = 0; i < count; i++) {
                titleIds[i] = reader.readInt();
                titleNames[i] = reader.readString();
            }
        } else {
            // A failed reply clears the count and both arrays together, so they never disagree.
            titleCount = 0;
            titleIds = null;
            titleNames = null;
            messageBox.show("Kh\u00f4ng co\u0301 ph\u00e2\u0300n th\u01b0\u01a1\u0309ng ti\u0301ch \u0111i\u00ea\u0309m danh hi\u00ea\u0323u");
        }
    }

    public final boolean sendTitleSelect(int id) {
        setMode(stateReady);
        outPacket.reset();
        outPacket.write(id);
        return connection2.send(526, outPacket.toByteArray());
    }

    private void readRemoveResult() {
        setMode((byte) 0);
        if (reader.readBoolean()) {
            // On success the done flag is sent at once, which sets the mode to stateReady again.
            sendDoneFlag();
        } else {
            messageBox.show(reader.readString());
        }
    }

    public final boolean sendSkip() {
        setMode(stateReady);
        outPacket.reset();
        return connection2.send(527, outPacket.toByteArray());
    }

    private void readTownList() {
        // The mode is reset first and raised to MODE_WAIT only when towns are listed.
        setMode((byte) 0);
        byte count;
        if ((count = reader.readByte()) > 0) {
            setMode(MODE_WAIT);
            String[] ss = new String[count];
            for (int i = 0; i < count; i++) {
                ss[i] = reader.readString();
            }
            gameData.pendingNames = null;
            gameData.pendingNames = ss;
        } else {
            setMode((byte) 0);
            messageBox.show("V\u0103n minh th\u00ea\u0301 gi\u01a1\u0301i na\u0300y ch\u01b0a b\u0103\u0301t \u0111\u00e2\u0300u.");
        }
    }

    public final boolean sendTownJoin(byte b1) {
        setMode(stateReady);
        outPacket.reset();
        outPacket.write(b1);
        return connection2.send(528, outPacket.toByteArray());
    }

    public String detailText;
    private void readTextInfo() {
        setMode((byte) 0);
        detailText = reader.readString();
        gameData.showDetail = true;
    }

    private int timerOwner;
    private ActionMode scriptState;
    public Vector buckets[];
    byte awaitFlag;
    /**
     * Sets the flag that sendOpenTrade clears when it sends.
     */
    private void markAwaiting() {
        awaitFlag = 1;
    }

    public final boolean sendOpenTrade(byte b1) {
        outPacket.reset();
        outPacket.write(b1);
        // This request does not change the mode. It sends the current time and the player's object
        // id narrowed to int.
        outPacket.write(Clock.now());
        outPacket.write((int) ((Entity) player).objectId);
        awaitFlag = 0;
        return connection2.send(262, outPacket.toByteArray());
    }

    public final boolean sendUnlock() {
        setMode(stateReady);
        outPacket.reset();
        outPacket.write(playerId);
        return connection2.send(533, outPacket.toByteArray());
    }

    private void readErrorText() {
        setMode(MODE_WAIT);
        messageBox.show(reader.readString());
    }

    public byte bagIndex;
    public byte action;
    public byte bagSize;
    public byte secondaryType;
    public String itemName;
    public int defaultValue;
    public int buffCount;
    public short defaultCount;
    public boolean defaultFlag;
    public byte activeSlot;
    public byte chunkId;
    public byte lastTarget;
    public byte extraType;
    public int listIndex;
    private Vector pendingList;
    public byte displayFlag;
    public byte displayType;
    public byte groupType;
    private String memberNames[];
    private short memberLevels[];
    private short memberScores[];
    private void readGroupData() {
        groupType = reader.readByte();
        // Rows are read from the same buffer right after the group type byte.
        readRowData(reader);
        if (memberNames != null && memberNames.length > 0) {
            setMode(MODE_WAIT);
        } else {
            setMode((byte) 0);
        }
    }

    private void readRowData(PacketBuffer buf) {
        byte count;
        if ((count = buf.readByte()) > 0) {
            memberNames = new String[count];
            memberLevels = new short[count];
            memberScores = new short[count];
            for (int i = 0; i < count; i++) {
                memberNames[i] = buf.readString();
                memberLevels[i] = buf.readShort();
                memberScores[i] = buf.readShort();
            }
        }
    }

    public final ResourceFile buildRowsPage() {
        ResourceFile resource = new ResourceFile();
        resource.load("/data/ui/commList3.bin");
        // With no rows the resource is returned without a panel or layout mode.
        if (memberNames != null && memberNames.length > 0) {
            Candidate candidate = (Candidate) resource.getComponent((byte) 0);
            String[][] rows = new String[memberNames.length][candidate.getColumnCount()];
            candidate.setHeaders(new String[]{"  ", "B\u00ean  ta", "B\u00ean \u0111i\u0323ch"});
            for (byte r = 0; r < rows.length; r++) {
                rows[r][0] = memberNames[r];
                rows[r][1] = new StringBuffer().append("").append(memberLevels[r]).toString();
                rows[r][2] = new StringBuffer().append("").append(memberScores[r]).toString();
            }
            candidate.setRows(null, rows, null, null);
            resource.addPanel(((ScrollList) candidate).panel);
            resource.layoutMode = 2;
        }
        return resource;
    }

    public byte activeSlot2;
    public byte argByte2;
    public byte actionType;
    private String classNames[];
    public final boolean sendLimitPacket(byte b1, byte b2, short s) {
        setMode(stateReady);
        outPacket.reset();
        outPacket.write(b1);
        outPacket.write(b2);
        outPacket.write(s);
        return connection2.send(535, outPacket.toByteArray());
    }

    private void readLeaderInfo() {
        // The guild lists are cleared first, so an error reply or a zero count leaves them null.
        // buildGuildPage then returns an empty resource.
        clearGuildLists();
        byte result;
        if ((result = reader.readByte()) == 1) {
            setMode(MODE_WAIT);
            guildType = reader.readByte();
            rowCount = reader.readShort();
            rowStride = reader.readShort();
            byte count;
            if ((count = reader.readByte()) > 0) {
                guildIds = new int[count];
                guildNames = new String[count];
                guildLeaders = new String[count];
                guildLevels = new short[count];
                for (int i = 0; i < count; i++) {
                    guildIds[i] = reader.readInt();
                    guildNames[i] = reader.readString();
                    guildLeaders[i] = reader.readString();
                    guildLevels[i] = reader.readShort();
                }
            }
        } else {
            setMode((byte) 0);
            String text = reader.readString();
            messageBox.show(text);
        }
    }

    public final void clearGuildLists() {
        guildIds = null;
        guildNames = null;
        guildLeaders = null;
        guildLevels = null;
    }

    public final ResourceFile buildGuildPage() {
        ResourceFile resource = new ResourceFile();
        resource.load("/data/ui/commList3.bin");
        if (guildIds != null && guildIds.length > 0) {
            Candidate candidate = (Candidate) resource.getComponent((byte) 0);
            String[][] rows = new String[guildIds.length][candidate.getColumnCount()];
            candidate.setHeaders(new String[]{"T\u00ean", "Bang pha\u0301i", "Gi\u00ea\u0301t"});
            for (byte r = 0; r < rows.length; r++) {
                rows[r][0] = guildNames[r];
                rows[r][1] = guildLeaders[r];
                rows[r][2] = new StringBuffer().append("").append(guildLevels[r]).toString();
            }
            candidate.setRows(null, rows, null, null);
            resource.addPanel(((ScrollList) candidate).panel);
            resource.layoutMode = 2;
        }
        return resource;
    }

    public byte guildType;
    public short rowCount;
    public short rowStride;
    public int guildIds[];
    public String guildNames[];
    private String guildLeaders[];
    private short guildLevels[];
    public final boolean sendGuildJoin(int id) {
        setMode(stateReady);
        outPacket.reset();
        outPacket.write(id);
        // The reply does not repeat the id, so readGuildScreen takes it from here. A reply must
        // follow this request.
        requestedId = id;
        return connection2.send(538, outPacket.toByteArray());
    }

    public GuildScreen guildScreen;
    private void readGuildScreen() {
        if (reader.readBoolean()) {
            setMode(MODE_WAIT);
            guildScreen = new GuildScreen(this);
            guildScreen.guildId = requestedId;
            guildScreen.readFullGuildInfo(reader);
        } else {
            setMode((byte) 0);
            messageBox.show(reader.readString());
        }
    }

    private int requestedId;
    public final boolean sendPosPair(short x, short y) {
        setMode(stateReady);
        outPacket.reset();
        outPacket.write(x);
        outPacket.write(y);
        return connection2.send(539, outPacket.toByteArray());
    }

}
