package unnamed;

import app.game.data.Actions;
import app.game.data.GameLabels;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class GameSession {

    private static byte downloadMode = 0;
    public GameCanvas2 canvas;
    public MessageBox messageBox;
    public GuildScreen2 actionPanel;
    public MapView mapView;
    Connection2 connection2;
    Inventory inventory2 = new Inventory();
    ChatController objectManager = new ChatController(this);
    CharacterStats player2 = new CharacterStats();
    String pendingText = "";
    Vector items = new Vector();
    public static byte stateReady = 1;
    public static byte MODE_WAIT = 2;
    public int counter = 0;
    public boolean pendingBuy = false;
    public int selectedIndex = 0;
    public byte level;
    public static byte KIND_ONE = 1;
    public static byte KIND_TWO = 2;
    public PacketBuffer reader = new PacketBuffer();
    public PacketBuffer outPacket = new PacketBuffer();
    public ItemDatabase menu;
    public SettingCommand settingCommand;
    /**
     * Always 21 entries. rebuildSlotCaches reads each one that isPriest allows, and those must be
     * non-null.
     */
    public Slot[] slots = new Slot[21];
    public Hashtable cacheTable = new Hashtable();
    public boolean pendingMapTransfer = false;
    public byte category;
    public byte chatMode;
    public String[] nameList; // tên entity cho hit/nav check
    public short[] shortValues; // mảng phụ trợ theo entity
    public byte[] dataBytes;
    private byte[] keyBuffer;
    public int[] ids;
    Vector pendingList;
    public Vector pendingList2;
    private int cursorIndex;
    public byte status;
    private Vector buffList;
    public Hashtable friends;
    private int exp;
    public String guildName;
    private Vector eventQueue2;
    public String displayName;
    private short counter2;
    public String hasUpdate;
    public byte[][] effectTypes;
    public String[][] effectNames3;
    public String[][] effectDescs;
    public int[][] effectAmounts;
    public String serverName;
    String[] skillNames2; // skillNames2[g] → tên tiêu đề của tab g
    String[][] skillDescriptions;
    short[][] skillIds;
    int[][] cellCounts;
    byte[][] blobs;
    private Vector[] entryNames;
    public short[][] shortTables;
    public byte actionCode;
    boolean busy2;
    boolean extraFlags;
    public int levelUpCount;
    private byte curY;
    private long[] timestamps;
    private byte attackRow;
    private byte attackCol;
    private byte attackSlot;
    private byte attackerType;
    private byte actionType2;
    private byte flagL;
    private byte cursorMode;
    private byte cursorArg;
    private ActionMode scriptState;
    public short protocolVersion;
    public Vector[] buckets;
    public byte chunkId;
    public String infoText;
    public int[] achievementProgress;

    // Mỗi dòng: {chỉ số, kiểu đọc phần phụ, kiểu đọc giá trị}
    private static byte[][] initTable;
    boolean challengeActive;
    byte debuffMode;
    public byte attrX;
    public byte attrZ;
    byte focusIndex;

    /**
     * Collects id strings per bucket from the 21 slots. Slots 0 to 4 count only when isPriest is
     * true. A bucket is passed to applyEffects only if at least one of its ids is missing from
     * cacheTable, and then the whole bucket is sent, including the cached ids.
     */
    public final void rebuildSlotCaches(boolean isPriest) {
        Vector[] vTemp = new Vector[Actions.bucketNames.length];
        // Init các vector trong mảng vTemp
        for (byte i = 0; i < Actions.bucketNames.length; i++)
            vTemp[i] = new Vector();

        for (byte i = 0; i < 21; i++) {
            if (isPriest || i >= 5) {
                if (slots[i].type == 2) {
                    // Bucket 0 takes the template id of equipment[4] at most once, however many
                    // type-2 slots there are.
                    if (player2.equipment[4] != null && vTemp[0].size() <= 0)
                        vTemp[0].addElement(String.valueOf(((Item3) player2.equipment[4]).templateId));

                } else if (slots[i].type == 0) {
                    vTemp[5].addElement(String.valueOf(slots[i].id));

                } else if (slots[i].type == 1) {
                    vTemp[1].addElement(String.valueOf(slots[i].id));

                } else if (slots[i].type == 3) {
                    vTemp[4].addElement(String.valueOf(slots[i].id));

                } else if (slots[i].type == 5) {
                    // Type 5 goes to bucket 4 under its own id when altId is -1, otherwise to
                    // bucket 5 under altId.
                    if (slots[i].altId == -1)
                        vTemp[4].addElement(String.valueOf(slots[i].id));
                    else
                        vTemp[5].addElement(String.valueOf(slots[i].altId));

                } else if (slots[i].type == 4) {
                    vTemp[6].addElement(String.valueOf(slots[i].id));
                }
            }
        }

        Vector tempElements = null;
        short[] path = null;
        int index = 0;

        for (byte i = 0; i < vTemp.length; i++) {

            byte toGet = 0;

            byte size = 0;

            if ((size = (byte) vTemp[i].size()) > 0) {
                for (byte j = 0; j < size; j++) {

                    if (!cacheTable.containsKey((String) vTemp[i].elementAt(j)))
                        toGet++;
                }

                if (toGet > 0) {
                    path = new short[size];

                    for (byte j = 0; j < size; j++)
                        path[j] = Short.parseShort((String) vTemp[i].elementAt(j));

                    applyEffects(path, false);

                }
            }
        }
    }

    
    /**
     * registrationState 0 means not yet registered. friends and buffList must be created before
     * the first call. The key joins type and id, so type 3 with id 17 gives "3_17".
     */
    public final void registerObject(GameObject bo) {


        // Neu bo da co trong danh sach → bo qua, khong them lai
        if (bo.registrationState != 0) {
            return;
        }

        // Danh dau da dang ky de tranh them trung lap
        bo.registrationState = (byte) 1;

        // Tao key: [loai_object]_[id] dung de tra cuu nhanh trong Hashtable
        String key = new StringBuffer().append(bo.getType())
                .append("_")
                .append(bo.id).toString();

        // Them vao Hashtable -- tra cuu nhanh theo ID (O(1))
        friends.put(key, bo);

        // Them vao buffList -- duy tri thu tu chen
        buffList.addElement(bo);
    }

    /**
     * The string is present only when the status byte is 0.
     */
    private final void showResultMessage() {
        setMode((byte) 0);
        if (reader.readByte() == 0)
            messageBox.show(reader.readString());
    }

    /**
     * Result 1 returns the player to the home position standing, ends the challenge and sets
     * status 10. -1 consumes a string without showing it. -2 shows a dialog. Other values read
     * nothing further.
     */
    private final void handleActionResult() {
        setMode((byte) 0);
        byte result = reader.readByte();
        if (result == 0) {
            messageBox.show(reader.readString());
            return;
        }
        if (result == 1) {
            player2.destX = player2.homeX;
            ((Actor) player2).destY = player2.homeY;
            player2.dirty = true;
            challengeActive = false;
            player2.setAction((byte) 0, (byte) 2);
            player2.setFacing((byte) 0);
            ((PlayerStats) player2).frameIndex = 0;
            player2.startAnimation(Config.standAnimation, 2, player2.getDirection((byte) 0), 0, 0);
            setStatus((short) 10);
        } else if (result == -1) {
            reader.readString();
        } else if (result == -2) {
            messageBox.showDialog(reader.readString(), 40);
            return;
        }
    }

    // []==================[ GS_LOGIN REPLY ]==================[]
    // Xử lý response đăng nhập
    private void handleLoginReply() {
        byte cValue = this.reader.readByte();
        if (cValue == 1) {
            GameSession.downloadMode = (byte) 2;
            this.setMode((byte) 0);
            this.counter2 = this.reader.readShort();
            this.pendingText = this.reader.readString();
            Palette.mode = this.reader.readByte();
            if (this.protocolVersion != 40) {
                this.level = (byte) 0;
                this.setStatus((short) 40);
            }
            this.displayName = this.reader.readString();
            this.cursorIndex = 2;
            this.eventQueue2 = new Vector();
            int len = this.reader.readLength();
            for (int x = 0; x < len; ++x) {
                byte group = this.reader.readByte();
                short objId = this.reader.readShort();
                // Read only to keep the reader aligned with the next entry.
                int hp = this.reader.readShort();
                String strId = String.valueOf(objId);
                GameObject robject = DataCache.get(group, strId);
                if (robject.getType() == DataCache.eventType) {
                    this.eventQueue2.addElement(robject);
                }
                // Them vao game list
                this.registerObject(robject);
            }

            // This counts everything registered in friends, including objects registered earlier.
            // Zero means no objects, which restarts state and loading.
            this.exp = this.friends.size() ;
            if (this.exp == 0) { 
                this.cursorIndex = 0;
                this.resetGameState();
                this.startLoading();
            }
        } else {
            this.setMode((byte) 0);
            this.player2.setPosition(this.reader.readShort(), this.reader.readShort(), true);
            this.player2.setState((byte) 0);
            this.player2.setAction((byte) 0, (byte) 2);
            this.pendingMapTransfer = false;
            objectManager.mode = 3;
            this.objectManager.focusId = ((PlayerStats) this.player2).objectId;
            this.objectManager.focusTarget = null;
            this.player2.dirty = true;
            this.setStatus((short) 10);
        }
    }

    /**
     * errCode 0 is followed by a command byte. Any nonzero code releases the render lock.
     */
    private void handleErrorCode() {
        setMode((byte) 0);
        byte errCode = this.reader.readByte();

        if (errCode == 0) {
            byte cmd = this.reader.readByte();
            switch (cmd) {
                case 0:
                case 1:
                case 6:
                case 9:
                    this.setMode((byte) 0);
                    this.setStatus((short) 10);
                    break;
                case 2:
                    this.player2.balance = this.reader.readLong();
                    break;
                case 3:
                    DataCache.write(DataCache.accountKey, this.hasUpdate);
                    break;
                default:
                    break;
            }
        } else {
            this.setRenderLock(false);

            String msg = "";
            // Codes -10 to -1 use fixed text, and -5 shows nothing. Any other code, positive or
            // below -10, carries its own message string in the packet.
            switch (errCode) {
                case -10:
                    msg = "Ke\u0309 thu\u0300 trong ba\u0309n \u0111\u00f4\u0300 \u0111\u0103\u0323c bi\u00ea\u0323t ho\u0103\u0323c ho\u0300a bi\u0300nh, kh\u00f4ng th\u00ea\u0309 theo do\u0303i";
                    break;
                case -9:
                    msg = "The\u0309 thoi do\u0303i ke\u0309 thu\u0300 kh\u00f4ng \u0111u\u0309";
                    break;
                case -8:
                    msg = "To\u0323a \u0111\u00f4\u0323 di\u0323ch chuy\u00ea\u0309n \u0111a\u0303 v\u00f4 hi\u00ea\u0323u";
                    break;
                case -7:
                    msg = "Trong khi cha\u0323y th\u01b0\u01a1ng kh\u00f4ng th\u00ea\u0309 di\u0323ch chuy\u00ea\u0309n!";
                    break;
                case -6:
                    msg = "\u0110i\u00ea\u0300u ki\u00ea\u0323n kh\u00f4ng \u0111u\u0309!";
                    break;
                case -5:
                    break;
                case -4:
                    msg = "C\u00e2\u0301p kh\u00f4ng \u0111u\u0309!";
                    break;
                case -3:
                    msg = "Kh\u00f4ng \u0111u\u0309 ti\u00ea\u0300n!";
                    break;
                case -2:
                    msg = "Kh\u00f4ng co\u0301 khinh c\u00f4ng \u0111an!";
                    break;
                case -1:
                    msg = "Kh\u00f4ng th\u00ea\u0309 ti\u0300m \u0111\u01b0\u01a1\u0300ng!";
                    break;
                default:
                    msg = this.reader.readString();
                    break;
            }
            if (!msg.equals("")) {
                messageBox.show(msg);
            }
        }
    }

    /**
     * The arrays hold every object except player2, so they are sized one less than the object
     * list. With 4 objects including the player, each array has length 3. With one object or none,
     * the arrays are left as they are.
     */
    public final void loadUnitArrays() {
        clearCaches();
        int vSize = this.objectManager.objects.size() - 1;
        Enumeration e = this.objectManager.objects.elements();

        if (vSize > 0) {
            this.nameList = new String[vSize];
            this.shortValues = new short[vSize];
            this.dataBytes = new byte[vSize];
            this.keyBuffer = new byte[vSize];
            this.ids = new int[vSize];
            for (byte i = 0; i < vSize; i++) {
                // Bỏ qua player2
                CharacterStats bCharacterStats = (CharacterStats) e.nextElement();
                // Skips player2 by pulling the next element. This assumes player2 is in the list
                // and is not the last element reached.
                if (bCharacterStats == this.player2) {
                    bCharacterStats = (CharacterStats) e.nextElement();
                }
                ids[i] = ((PlayerStats) bCharacterStats).objectId;
                nameList[i] = ((PlayerStats) bCharacterStats).name;
                shortValues[i] = ((PlayerStats) bCharacterStats).shortValue;
                dataBytes[i] = bCharacterStats.groupId;
            }
        }
    }

    private void readBattleState() {
        this.setMode(MODE_WAIT);
        CharacterStats character = this.player2;

        byte[][] table;
        int length = (table = GameSession.initTable).length;
        // bonus is declared outside the loop, so a row whose bonus kind is neither 1 nor 2 reads
        // nothing and stores the previous row's bonus, or -1 if no earlier row set one.
        int bonus = -1;
        for (int row = 0; row < length; ++row) {
            byte[] entry;
            int value;
            entry = table[row];
            // Value width comes from entry[2]: 0 means a byte, 1 a short, anything else an int.
            // The server must send the rows in initTable order.
            if (entry[2] == (byte) 0) {
                value = this.reader.readByte();
            } else if (entry[2] == (byte) 1) {
                value = this.reader.readShort();
            } else {
                value = this.reader.readInt();
            }
            character.stats[entry[0]] = value;
            if (entry[1] == (byte) 1) {
                bonus = this.reader.readShort();
            } else if (entry[1] == (byte) 2) {
                // A kind-2 bonus is sent offset by one, so a wire value of 0 is stored as -1.
                bonus = this.reader.readByte() - (byte) 1;
            }
            character.statBonuses[(byte) entry[0]] = (short) bonus;
        }
        // This runs after the loop so updateLimit and updateValue see the freshly read stats[5]
        // and stats[6].
        character.updateLimit(character.stats[5]);
        character.updateValue(character.stats[6]);
        this.player2.gold = this.reader.readInt();
        this.player2.bankGold = this.reader.readInt();
        this.player2.reputation = this.reader.readInt();
        this.player2.clanName = this.reader.readString();
        this.player2.titleText = this.reader.readString();
        this.player2.partnerName = this.reader.readString();
        this.player2.nickname = this.reader.readString();

        // The number of ints read equals achievementProgress.length. The array must already exist
        // and match the server's count.
        for (byte index = 0; index < this.achievementProgress.length; ++index) {
            this.achievementProgress[index] = this.reader.readInt();
        }
        this.items.removeAllElements();

        byte vCount = this.reader.readByte();
        for (byte index = (byte) 0; index < vCount; ++index) {
            AuctionItem item = new AuctionItem();
            item.effectId = this.reader.readShort();
            item.stacks = this.reader.readByte();
            item.duration = this.reader.readShort();
            item.name = this.reader.readString();
            item.description = this.reader.readString();
            item.shown = this.reader.readBoolean();
            item.permanent = this.reader.readBoolean();
            item.hidden = this.reader.readBoolean();
            this.items.addElement(item);
        }

        this.serverName = new StringBuffer().append(this.reader.readShort()).append("/").append(this.reader.readShort()).toString();

        this.effectTypes = new byte[3][];
        this.effectNames3 = new String[3][];
        this.effectDescs = new String[3][];
        this.effectAmounts = new int[3][];
        for (byte tab = (byte) 0; tab < 3; ++tab) {
            byte size = this.reader.readByte();
            // A tab with size 0 or less keeps null arrays, so readers of these tables must handle
            // null per tab.
            if (size > (byte) 0) {
                this.effectTypes[tab] = new byte[size];
                this.effectNames3[tab] = new String[size];
                this.effectDescs[tab] = new String[size];
                this.effectAmounts[tab] = new int[size];
                for (byte index = (byte) 0; index < size; ++index) {
                    this.effectTypes[tab][index] = this.reader.readByte();
                    this.effectNames3[tab][index] = this.reader.readString();
                    this.effectDescs[tab][index] = this.reader.readString();
                    this.effectAmounts[tab][index] = this.reader.readInt();
                }
            }
        }
    }

    /**
     * Per group the wire order is: entry count byte, title string, then for each entry an id
     * short, a text, a label index byte and two ints.
     */
    private void readEffectTables() {
        this.setMode(MODE_WAIT);

        byte vCount;
        if ((vCount = this.reader.readByte()) > 0) {

            this.skillNames2 = new String[vCount];
            
            this.skillDescriptions = new String[vCount][];
            this.skillIds = new short[vCount][];
            this.cellCounts = new int[vCount][];
            for (int group = 0; group < vCount; ++group) {
                byte entryCount = this.reader.readByte();
                this.skillNames2[group] = this.reader.readString();
                // A group with no entries keeps its title but null entry arrays.
                if (entryCount > 0) {
                    this.skillDescriptions[group] = new String[entryCount];
                    this.skillIds[group] = new short[entryCount];
                    this.cellCounts[group] = new int[entryCount];
                    for (int entry = 0; entry < entryCount; ++entry) {
                        this.skillIds[group][entry] = this.reader.readShort();
                        this.skillDescriptions[group][entry] = this.reader.readString();
                        // The text is assembled as "<text>  <titleNames[label]>  <a>/<b>", for
                        // example "X  T  5/10". The label index must be within
                        // GameLabels.titleNames and GameLabels.textColors.
                        this.skillDescriptions[group][entry] = new StringBuffer()
                                .append(this.skillDescriptions[group][entry]).append("  ").toString();
                        byte labelIndex = this.reader.readByte();
                        this.cellCounts[group][entry] = GameLabels.textColors[labelIndex];
                        this.skillDescriptions[group][entry] = new StringBuffer()
                                .append(this.skillDescriptions[group][entry]).append(GameLabels.titleNames[labelIndex]).toString();
                        this.skillDescriptions[group][entry] = new StringBuffer()
                                .append(this.skillDescriptions[group][entry]).append("  ").toString();
                        this.skillDescriptions[group][entry] = new StringBuffer()
                                .append(this.skillDescriptions[group][entry]).append(this.reader.readInt()).toString();
                        this.skillDescriptions[group][entry] = new StringBuffer()
                                .append(this.skillDescriptions[group][entry]).append("/").toString();
                        this.skillDescriptions[group][entry] = new StringBuffer()
                                .append(this.skillDescriptions[group][entry]).append(this.reader.readInt()).toString();
                    }
                }
            }
        }
    }

    // ===================================================================
    // HELPER METHODS
    // ===================================================================

    /**
     * Kiểm tra bo1 có phải player2 chính không
     */
    public final boolean isOwnSlot(PlayerStats bo1) {
        if (((Entity) bo1).entityType == 3 && bo1.objectId == ((PlayerStats) this.player2).objectId) {
            return true;
        }
        return false;
    }

    /**
     * Sets the mode before sending. The packet is the command byte then the item short, under
     * message id 347, and the send result is returned.
     */
    public final boolean sendCommand(byte cmdId, short itemId) {
        this.setMode(GameSession.stateReady);
        this.outPacket.reset();
        this.outPacket.writeByte(cmdId);
        this.outPacket.writeShort(itemId);
        return this.connection2.send(347, this.outPacket.toByteArray());
    }

    /**
     * Only the first state is kept. The rest are read and discarded to advance the reader. A count
     * of 0 or less returns a fresh ActionState.
     */
    private ActionState readStatusList() {
        ActionState state = new ActionState();
        byte vCount = this.reader.readByte();
        for (byte index = 0; index < vCount; index++) {
            if (index == 0) {
                state.read(this.reader);
            } else {
                new ActionState().read(this.reader);
            }
        }
        return state;
    }

    /**
     * Every field is read before the target is looked up, so the reader stays aligned even when no
     * actor matches. Action 0/3 adds an effect, 1 changes its stack count, 2 removes it.
     */
    private void handleUnitEvent() {
        byte action = this.reader.readByte();
        int target = this.reader.readInt();
        byte targetGroup = this.reader.readByte();
        short buffIndex = this.reader.readShort();
        // Defaults to 1 for actions that carry no stack byte.
        byte maxScroll = 1;

        byte flags = 0;
        short price = (short) 0;
        String buffEntryCode = null;
        // Mang cac trang thai con (status list) nhan
        ActionState state = new ActionState();
        switch (action) {
            case 0:
            case 3:
                flags = (byte) this.reader.readByte();
                maxScroll = (byte) this.reader.readByte();
                price = (short) this.reader.readShort();
                buffEntryCode = this.reader.readString();
                state = this.readStatusList();
                break;
            case 1:
                maxScroll = this.reader.readByte();
                break;
            default:
                break;
        }
        Actor actor;
        // Object ids are compared together with group 3, the same check isOwnSlot makes.
        if (targetGroup == (byte) 3 && target == ((PlayerStats) this.player2).objectId) {
            actor = this.player2;
        } else {
            actor = (Actor) this.objectManager.find(target, targetGroup);
        }

        if (actor != null) {
            switch (action) {
                case 0:
                case 3: {
                    AuctionItem added = new AuctionItem();
                    added.effectId = (short) buffIndex;
                    added.flags = (byte) flags;
                    added.stacks = (byte) maxScroll;
                    added.duration = (short) price;
                    added.name = buffEntryCode;
                    added.permanent = false;
                    added.hidden = false;
                    if ((flags & 0xf) == 1 && action == 0 && isOwnSlot((PlayerStats) actor)) {
                        this.messageBox.show(new StringBuffer().append("Nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c")
                                .append(buffEntryCode).append("Hi\u00ea\u0323u qua\u0309").toString());
                    }
                    // Only attaches the animation if the actor shows effects, the state names an
                    // animation (not -1), and Config setting (2,5) for the own player or (2,4) for
                    // others is on. The effect is added either way.
                    if (actor.effectsVisible && state.animationId != -1) {
                        boolean flag = true;
                        if (targetGroup == (byte) 3 && target == ((PlayerStats) this.player2).objectId) {
                            if (!Config.isEnabled((byte) 2, (byte) 5)) {
                                flag = false;
                            }
                        } else if (!Config.isEnabled((byte) 2, (byte) 4)) {
                            flag = false;
                        }
                        if (flag) {
                            added.attach(actor, state.animationId, state.delay);
                        }
                    }
                    actor.addEffect(added);
                    break;
                }
                case 2: {
                    AuctionItem removed = actor.findEffect((short) buffIndex);
                    if (removed != null) {
                        // Runs before removeEffect, while the effect is still registered on the
                        // actor.
                        removed.removeFrom(actor);
                        if ((removed.flags & 0xf) == 1 && isOwnSlot((PlayerStats) actor)) {
                            this.messageBox.show(new StringBuffer().append(removed.name)
                                    .append("M\u00e2\u0301t hi\u00ea\u0323u qua\u0309").toString());
                        }
                        actor.removeEffect((short) buffIndex);
                    }
                    break;
                }
                case 1: {
                    AuctionItem stacked = actor.findEffect((short) buffIndex);
                    if (stacked != null) {
                        if ((stacked.flags & 0xf) == 1 && isOwnSlot((PlayerStats) actor)) {
                            this.messageBox.show(new StringBuffer().append(stacked.name)
                                    .append("Hi\u00ea\u0323u qua\u0309 t\u0103ng \u0111\u00ea\u0301n")
                                    .append(maxScroll + 1)
                                    .append("t\u00e2\u0300ng").toString());
                        }
                        stacked.stacks = maxScroll;
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
        this.applyActorState(actor, (int) targetGroup);
    }

    /**
     * On success a true flag asks for confirmation with dialog 38. Otherwise a byte count and that
     * many slot bytes are applied to chunkId. Failure carries a message string.
     */
    private void handleItemUse2() {

        this.setMode(GameSession.MODE_WAIT);
        byte result;
        if ((result = this.reader.readByte()) == 1) {
            
            if (this.reader.readBoolean()) {
                this.infoText = new StringBuffer().append(this.infoText)
                        .append("\u0110\u00e2y la\u0300 trang bi\u0323 \u0111a\u0303 \u0111u\u0323c l\u00f4\u0303 ho\u0103\u0323c \u0111a\u0303 c\u01b0\u01a1\u0300ng ho\u0301a ho\u0103\u0323c ba\u0323n t\u01b0\u0323 ch\u00ea\u0301 ta\u0323o ra. Xa\u0301c nh\u00e2\u0323n v\u01b0\u0301t")
                        .toString();
                this.messageBox.showDialog(this.infoText, 38);
            } else {
              
                byte count = this.reader.readByte();
                byte[] slotBytes = new byte[count];
             
                for (byte index = 0; index < count; index++) {
                    slotBytes[index] = this.reader.readByte();
                }
                this.inventory2.update(this.chunkId, slotBytes);
            }
        } else {
            this.messageBox.show(this.reader.readString());
        }
    }

    /**
     * Group 0 type-3 events are dropped before queueing. All other events are queued first. Group
     * 0 is only queued, group 7 is routed by type, and every other group goes to enqueueMessage.
     */
    public final void dispatchEvent(byte cGroup, ActionMode cEvent1) {

        if (cGroup == 0 && cEvent1.type == (byte) 3) {
            return;
        }
        queueEvent(cGroup, cEvent1);
        if (cGroup != 0) {
            if (cGroup == 7) {
                switch (cEvent1.type) {
                    case 0:
                    case 3:
                        enqueueMessage(cEvent1);
                        return;
                    case 1:
                        this.messageBox.addNotice(cEvent1.text, cEvent1.color);
                        return;
                    case 2:
                        this.messageBox.addMessage(cEvent1.text, cEvent1.color);
                        return;
                    default:
                        this.messageBox.addMessage(cEvent1.text, cEvent1.color);
                        return;
                }
            } else {

                enqueueMessage(cEvent1);
            }
        }
    }

    /**
     * Buckets are capped at Actions.bucketLimits[group]. Below the cap the event is simply
     * appended. At the cap it is appended and the oldest entries are dropped until the size fits
     * again.
     */
    private void queueEvent(byte group, ActionMode event) {
        if (((Vector) (Vector) this.buckets[group]).size() < (int) Actions.bucketLimits[group]) {
            this.buckets[group].addElement(event);
            return;
        }
        // When the capped bucket is the one under the cursor and protocolVersion is 21, each
        // dropped head entry also decrements cursorArg and copies it to GameScreen.selectedIndex,
        // so the selection stays on the same event. For example, with limit 50, size 50 and
        // cursorArg 5, one add leaves 50 entries and a selection of 4.
        if (this.cursorMode == group && this.protocolVersion == (byte) 21) {

            this.buckets[group].addElement(event);
            while (((Vector) (Vector) this.buckets[group]).size() > (int) Actions.bucketLimits[group]) {
                // Once cursorArg reaches 0, trimming stops, so the bucket may stay above its limit
                // (51 of 50, for instance) until a later call.
                if (this.cursorArg == (byte) 0) {
                    return;
                }
                this.buckets[group].removeElementAt(0);
                this.cursorArg -= (byte) 1;
                GameScreen.selectedIndex = this.cursorArg;
            }
        } else {
            this.buckets[group].addElement(event);
            while (((Vector) (Vector) this.buckets[group]).size() > (int) Actions.bucketLimits[group]) {
                this.buckets[group].removeElementAt(0);
            }
        }
    }
}
