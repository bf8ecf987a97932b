package unnamed;

import java.util.Vector;
import app.game.data.Actions;
import app.game.data.GameLabels;

// Handles incoming server messages for the game session: notices, friend and blacklist
// updates, skill use, map settings and clock sync.
public final class GameSession {
    public GameScreen gameData;
    public GameCanvas2 connection;
    public MessageBox messageBox;
    public ItemDatabase menu;
    Connection2 connection2;

    Inventory inventory2 = new Inventory();
    ChatController objectManager = new ChatController(this);
    CharacterStats player = new CharacterStats();


    public static byte MODE_WAIT = 2;

    public int selectedIndex = 0;

    public byte mode3 = 0;

    public byte level;
    public static byte KIND_ONE = 1;
    public PacketBuffer reader = new PacketBuffer();

    public PacketBuffer outPacket = new PacketBuffer();

    public TradeState bankData;

    public boolean visible = true;

    public Slot[] slots = new Slot[21];
    public Slot[] slotsCopy = new Slot[21];

    public ActionGauge actionGauge = new ActionGauge();

    /**
     * -1 means no slot is selected.
     */
    public byte selectedSlot = -1;

    private byte flagBits;

    String title2;

    public String[] nameList;
    public short[] shortValues;
    public byte[] dataBytes;
    private byte[] keyBuffer;

    public int[] ids;

    Vector pendingList;
    public byte level2;
    public byte pendingCount;

    public byte dirX;

    public byte blackCount;

    public Vector pendingList2;

    byte lastCommand3;

    public byte status;

    int[][] coords;

    byte[][] blobs;

    public boolean built;

    public Vector menuItems;

    public Vector dialogItems;

    String[][] labelGrid;

    private String[] infoLines;

    private byte curX;

    private byte curY;

    private int lastCommand;

    private long[] timestamps;
    private boolean busyFlag;
    private int clientIndex;

    public byte menuCursor;

    private ActionMode scriptState;

    public short protocolVersion;

    public short battleCode;

    public Vector[] buckets;

    public String itemName;

    public int defaultValue;

    public short defaultCount;

    public boolean defaultFlag;

    public byte extraMode;
    public String[][] infoLines2;
    byte entryCount;
  
    String[][][] craftRecipes;
  
    byte mode;
  
    byte petState;
  
    byte countdown;


    byte extraState;
    public byte hpBonus;
    byte titleCount;
    byte regenMode;
    byte titleExtra;

    public byte extraLevel;

    byte maxAnswers;

    byte usedAnswers;
    byte buffMode;
  
    byte debuffMode;

    public byte attrX;

    public byte attrZ;

    // Clears the selected slot and every gauge marked completed; the player's
    // level and stat are reset when anything was cleared.
    private void resetTurnState() {
        int changed = 0;
        for (byte idx = 0; idx < slots.length; idx++) {
            // Only slots classified as 0 are ActionGauges. Any other slot is skipped, which keeps
            // the cast valid.
            if (classifySlot(slots[idx]) != 0) continue;
            ActionGauge gauge = (ActionGauge) slots[idx];
            // The selected gauge is cleared here before the completed check below, so it does not
            // count as a change.
            if (selectedSlot == idx && gauge.ready == 0) {
                gauge.completed = 0;
                selectedSlot = -1;
                player.clearFlags();
                player.setLevel((byte) 0);
                player.setStat((byte) 0, player.bonus);
            }
            if (gauge.completed == 1) {
                gauge.timer = 0;
                gauge.completed = 0;
                changed = 1;
            }
        }
        if (changed != 0) {
            player.setLevel((byte) 0);
            player.setStat((byte) 0, player.bonus);
        }
        // The selection is always cleared, even when no gauge matched.
        selectedSlot = -1;
        player.clearFlags();
    }

    // Resets each gauge's value to its base and clears its completed flag.
    private void snapshotRound() {
        int count = 0;
        // The session's own gauge is reset too, because it is not one of the slots.
        actionGauge.value = actionGauge.base;
        for (byte idx = 0; idx < slots.length; idx++) {
            if (classifySlot(slots[idx]) != 0) continue;
            ActionGauge gauge = (ActionGauge) slots[idx];
            gauge.value = gauge.base;
            gauge.completed = 0;
        }
    }

     // Clears the current selection and the timers of completed gauges.
     // Unlike resetTurnState it does not reset the player's level and stat.
     public final void clearPending() {
         selectedSlot = -1;
         player.clearFlags();
         for (byte idx = 0; idx < slots.length; idx++) {
             ActionGauge gauge;
             if (classifySlot(slots[idx]) != 0) continue;
             if ((gauge = (ActionGauge) slots[idx]).completed != 1) continue;
             gauge.timer = 0;
             gauge.completed = 0;
         }
     }

    private void showNotice() {
        setMode((byte) 0);
        messageBox.showAlert(reader.readString(), 221);
    }

    private void showRoomInfo() {
        setMode((byte) 0);
        built = false;
        busyFlag = false;
        coords = new int[1][2];
        coords[0][0] = defaultValue;
        coords[0][1] = 0;
        String[] parts = StringUtil.split(reader.readString(), "\n");
        Vector r;
        (r = new Vector<>()).addElement(itemName);
        r.addElement(new StringBuffer().append("C\u00e2\u0301p ha\u0300ng hoa\u0301:").append(defaultCount).toString());
        r.addElement(new StringBuffer().append(defaultFlag ? busyFlag ? "\u0110a\u0303" : "Nh\u0103\u0323t" : "Ch\u01b0a").append("Khoa\u0301").toString());
        byte i;
        String[] labels = new String[i = (byte) r.size()];
        for (byte idx = 0; idx < i; idx++) labels[idx] = (String) r.elementAt(idx);
        // The row holds the three labels plus the lines split from the message, or one extra slot
        // when the split yields null.
        blobs = new byte[1][i + (parts == null ? 1 : parts.length)];
        // Slot 1 is 0 once the player's level reaches defaultCount, and 1 otherwise.
        blobs[0][1] = ((PlayerStats) player).level >= defaultCount ? (byte) 0 : (byte) 1;
        blobs[0][2] = 2;
        infoLines2 = new String[1][];
        // The lines shown are the labels followed by the server text.
        infoLines2[0] = StringUtil.concat(labels, parts);
        gameData.dialogOpen = true;
        menuCursor = maxLabelIndex();
        GameScreen.actionCount2 = 0;
    }

    

    private void showDetails() {
        setMode((byte) 0);
        byte type;
        // Only type 1 carries a text field. Any other type shows the fixed message.
        if ((type = reader.readByte()) == 1) {
            menuItems.removeAllElements();
            dialogItems.removeAllElements();
            sendTwoStrings(itemName, Config.labelNames[0]);
            sendTwoStrings(reader.readString(), Config.labelNames[4]);
            gameData.dialogOpen = true;
            // The cursor is placed on the last menu item that was just added.
            menuCursor = (byte) (menuItems.size() - 1);
            return;
        }
        messageBox.showText("Kh\u00f4ng co\u0301 chi ti\u00ea\u0301t");
    }

    private void handlePlacement() {
        int id = reader.readInt();
        byte type = reader.readByte();
        // The mask keeps a coordinate in 0..255. For example, byte -1 becomes 255.
        short x = (short) (reader.readByte() & 0xFF);
        short y = (short) (reader.readByte() & 0xFF);
        objectManager.move(id, type, x, y);
    }

    private void handleItemUpdate() {
        int id = reader.readInt();
        byte type = reader.readByte();
        short x = (short) (reader.readByte() & 0xFF);
        short y = (short) (reader.readByte() & 0xFF);
        byte state = reader.readByte();
        objectManager.setName(type, String.valueOf(id));
        if (ChatController.isLabeled(type)) {
            LabelEntry entry;
            // An existing label for this id and kind is updated in place. Otherwise a fresh entry
            // of kind 12 is taken from DataCache.
            if ((entry = objectManager.findLabel(id, type)) == null) {
                entry = (LabelEntry) DataCache.newEntry((byte) 12);
            }
            entry.key = String.valueOf(id);
            entry.kind = type;
            entry.x = x;
            entry.y = y;
            entry.state = state;
            // Only type 2 entries carry the extra byte array. Messages for other types must not
            // contain it, or every later field would be misread.
            if (type == 2) {
                entry.setData(readByteArray());
            }
            objectManager.add(entry);
        }
    }

    private void handleRefresh() {
        // The new address is stored and the connection flushed before the settings are saved and
        // the session waits.
        Config.serverAddress = reader.readString();
        connection2.flush();
        Config.store.save();
        setMode(MODE_WAIT);
    }

    private void handleClockSync() {
        byte type = reader.readByte();
        // The low four bits become flagBits and the high bits become the mode. For example, 0x23
        // gives flagBits 3 and mode 2. The shift is signed, so a byte of 0xF1 gives mode -1, and
        // only that mode byte is sent back.
        flagBits = (byte) (type & 15);
        // Modes 2 and 3 restamp elapsedTime first, so mode 2 echoes the current clock. Mode 1
        // reports the time since the last stamp.
        if ((DataCache.gameMode = (byte) (type >> 4)) == 2 || DataCache.gameMode == 3) {
            gameData.elapsedTime = Clock.now();
        }
        GameSession game = this;
        outPacket.reset();
        game.outPacket.writeByte(DataCache.gameMode);
        if (DataCache.gameMode == 1) {
            game.outPacket.writeLong(Clock.now() - game.gameData.elapsedTime);
        } else if (DataCache.gameMode == 2) {
            game.outPacket.writeLong(game.gameData.elapsedTime);
        } else if (DataCache.gameMode == 3) {
            game.outPacket.writeInt(game.gameData.frameDelay);
            game.outPacket.writeInt(DataCache.modeData);
        }
        // The mode is cleared once the reply is built, so it lasts only for this one exchange.
        DataCache.gameMode = 0;
        game.connection2.send(1, game.outPacket.toBytes());
    }

    private void skipByte() {
        reader.readByte();
    }

    private void handleChatMessage() {
        byte type;
        String text;
        type = reader.readByte();
        text = reader.readString();
        if (type == 0) {
            messageBox.showText(text);
            return;
        }
        // Type 1 text is queued as a kind 7 action. Other types are read and dropped.
        if (type == 1) {
            ActionMode action;
            (action = new ActionMode()).kind = 7;
            action.label = "";
            action.setIndex(0);
            action.setValue(text);
            enqueueMessage(action);
        }
    }

    private void handleMapUpdate() {
        if (8 < Config.flagTable[2].length) {
            Config.setConfig((byte) 2, (byte) 8, (byte) 0);
        }
        byte count = reader.readByte();
        for (byte idx = 0; idx < count; idx++) {
            byte group = reader.readByte();
            byte key = reader.readByte();
            byte value = reader.readByte();
            // Unless label flag 1 is set, the server cannot switch on setting (2,8), which was
            // already cleared above.
            if (!GameLabels.isFlagSet((byte) 1) && group == 2 && key == 8) {
                value = 0;
            }
            Config.setConfig(group, key, value);
        }
        // Setting (0,0) is reapplied from the client's own flag after the server values, so a
        // server entry for it does not last.
        Config.setEnabled((byte) 0, (byte) 0, ClientVersion.enabled);
    }

    private void handleTileChange() {
        setMode((byte) 0);
        byte value = reader.readByte();
        // Cell (0,0) toggles the client flag against its current table value. Turning it on also
        // requests MIDI. Both paths save the store before the server value is written.
        if (curX == 0 && 0 == curY) {
            if (Config.flagTable[0][0]) {
                ClientVersion.enabled = false;
                Config.store.save();
            } else {
                ClientVersion.enabled = true;
                Config.store.save();
                requestMidi();
            }
            Config.setEnabled((byte) 0, (byte) 0, ClientVersion.enabled);
        }

        Config.setConfig(curX, curY, value);
        Candidate cand;
        // Only an upgrade slot open for this row is refreshed with the new value.
        if ((cand = gameData.getUpgradeSlot(curX, 0)) != null) {
            cand.setValue((short) curY, 1, Config.valueTable[curX][curY][1]);
        }
    }

    

    private void confirmAddFriend() {
        title2 = reader.readString();
        messageBox.showAlert(new StringBuffer().append(title2).append("\u0110a\u0303 th\u00eam ba\u0323n, co\u0301 th\u00eam").append(title2).append("la\u0300 ba\u0323n kh\u00f4ng?").toString(), 491);
    }

    private void handleFriendAdded() {
        byte result;
        if ((result = reader.readByte()) == 0) {
            byte action = reader.readByte();
            int id = reader.readInt();
            String name = reader.readString();
            byte kind = reader.readByte();
            byte rank = reader.readByte();
            byte grade = reader.readByte();
            String verb;
            if (action == 0) {
                verb = "Th\u00eam ";
                // The friend list and menu are updated only when protocolVersion is 30 and
                // battleCode is 13. Otherwise only the result text is shown.
                if (protocolVersion == 30 && battleCode == 13) {
                    DataRecord record;
                    (record = new DataRecord()).index = id;
                    record.name = name;
                    record.kind = kind;
                    record.grade = grade;
                    record.rank = rank;
                    // With no menu, this returns before the result text is shown.
                    if (gameData.menu == null) {
                        return;
                    }
                    Candidate cand;
                    Cell2[] cells = new Cell2[(cand = (Candidate) gameData.menu.getEntry((byte) 1)).cellCount()];
                    for (int idx = 0; idx < cand.cellCount(); idx++) {
                        cells[idx] = new Cell2(cand);
                        // The label index comes from the kind. Kind 2 with rank 5 maps to 2, and
                        // other kind 2 ranks map to 3. Kind 4 with rank 7 maps to 4, and other
                        // kind 4 ranks map to 5. Any other kind is used as it is.
                        byte k = record.kind;
                        if (record.kind == 2) {
                            if (record.rank == 5) {
                                k = 2;
                            } else {
                                k = 3;
                            }
                        } else if (record.kind == 4) {
                            if (record.rank == 7) {
                                k = 4;
                            } else {
                                k = 5;
                            }
                        }
                        // Cell 0 shows the name and the remaining cells show the label. Grade 1
                        // and other grades get different values.
                        cells[idx].setCell(null, new int[]{record.grade == 1 ? 16777215 : 8947848}, new String[]{idx == 0 ? record.name : Actions.labels[0][k]}, null, -1, -1, null, idx != 0);
                    }
                    // A graded record is placed in front of the first kind 0 entry whose grade is
                    // 0 or 1. If the list has no kind 0 entry, the record is appended.
                    if (record.grade != 0) {
                        short count = 0;
                        short size;
                        byte idx;
                        for (idx = 0, size = (short) pendingList.size(); idx < size; idx++) {
                            DataRecord other;
                            if ((other = (DataRecord) pendingList.elementAt(idx)).kind == 0) {
                                count++;
                                if (other.grade == 0) {
                                    pendingList.insertElementAt(record, idx);
                                    cand.insertCell(cells, idx);
                                    break;
                                }
                                if (other.grade == 1) {
                                    pendingList.insertElementAt(record, idx);
                                    cand.insertCell(cells, idx);
                                    break;
                                }
                            }
                        }
                        if (count == 0) {
                            pendingList.addElement(record);
                            cand.setCells(cells);
                        }
                    } else {
                        pendingList.addElement(record);
                        cand.setCells(cells);
                    }
                }
            } else {
                verb = "Xoa\u0301";
            }
            messageBox.showText(new StringBuffer().append("Tha\u0300nh c\u00f4ng").append(verb).append("Ba\u0323n").append(name).toString());
            return;
        }
        // Each negative result code from -1 to -6 has its own message. Any other value shows
        // nothing.
        if (result == -1) {
            messageBox.showText("\u0110a\u0303 th\u00eam r\u00f4\u0300i");
            return;
        }
        if (result == -2) {
            messageBox.showText("Nh\u00e2n v\u00e2\u0323t kh\u00f4ng t\u00f4\u0300n ta\u0323i");
            return;
        }
        if (result == -3) {
            messageBox.showText("Ba\u0323n be\u0300 \u0111a\u0303 \u0111\u00e2\u0300y");
            return;
        }
        if (result == -4) {
            messageBox.showText("Kh\u00f4ng th\u00ea\u0309 th\u00eam ng\u01b0\u01a1\u0300i danh sa\u0301ch \u0111en va\u0300o ba\u0323n be\u0300");
            return;
        }
        if (result == -5) {
            messageBox.showText("Kh\u00f4ng th\u00ea\u0309 th\u00eam ba\u0309n th\u00e2n va\u0300o ba\u0323n be\u0300");
            return;
        }
        if (result == -6) {
            messageBox.showText("Kh\u00f4ng th\u00ea\u0309 th\u00eam ke\u0309 thu\u0300 la\u0300 ba\u0323n be\u0300");
            return;
        }
    }

    private void handleBlacklistAdded() {
        try {
        byte result;
        if ((result = reader.readByte()) == 0) {
            byte action = reader.readByte();
            int id = reader.readInt();
            String name = reader.readString();
            String verb;
            if (action == 0) {
                verb = "Th\u00eam ";
                if (protocolVersion == 30 && battleCode == 14) {
                    DataRecord record;
                    (record = new DataRecord()).index = id;
                    record.name = name;
                    record.kind = 1;
                    record.grade = reader.readByte();
                    // The record joins the list before the menu check. The list is therefore
                    // updated even when no menu is open.
                    pendingList.addElement(record);
                    if (gameData.menu == null) {
                        return;
                    }
                    Candidate cand;
                    Cell2[] cells = new Cell2[(cand = (Candidate) gameData.menu.getEntry((byte) 1)).cellCount()];
                    for (int idx = 0; idx < cand.cellCount(); idx++) {
                        cells[idx] = new Cell2(cand);
                        cells[idx].setCell(null, new int[]{record.grade == 1 ? 16777215 : 8947848}, new String[]{idx == 0 ? record.name : "C\u00e2\u0301m"}, null, -1, -1, null, idx != 0);
                    }
                    cand.setCells(cells);
                } else {
                    // In this branch the grade byte is still consumed, so the reader stays in step
                    // with the message.
                    reader.readByte();
                }
            } else {
                verb = "Xoa\u0301";
            }
            messageBox.showText(new StringBuffer().append("Tha\u0300nh c\u00f4ng").append(verb).append("Danh sa\u0301ch \u0111en").append(name).toString());
            return;
        }
        if (result == -1) {
            messageBox.showText("\u0110a\u0303 th\u00eam r\u00f4\u0300i");
            return;
        }
        if (result == -2) {
            messageBox.showText("Nh\u00e2n v\u00e2\u0323t kh\u00f4ng t\u00f4\u0300n ta\u0323i");
            return;
        }
        if (result == -3) {
            messageBox.showText("Danh sa\u0301ch \u0111en \u0111a\u0303 \u0111\u00e2\u0300y");
            return;
        }
        if (result == -4) {
            messageBox.showText("Kh\u00f4ng th\u00ea\u0309 th\u00eam ba\u0309n th\u00e2n va\u0300 danh sa\u0301ch \u0111en");
            return;
        }
        if (result == -5) {
            messageBox.showText("Kh\u00f4ng th\u00ea\u0309 \u0111\u00ea\u0309 ba\u0323n be\u0300 va\u0300o danh sa\u0301ch \u0111en");
        }
        } catch (Exception ex) {}
    }

    
    public final void clearCaches() {
        nameList = null;
        shortValues = null;
        dataBytes = null;
        keyBuffer = null;
        ids = null;
    }

    private void readFriendList() {
        setMode(MODE_WAIT);
        GameSession self = this;
        pendingList.removeAllElements();
        level2 = reader.readByte();
        pendingCount = reader.readByte();
        if (pendingList.size() != 0) {
            GameSession self2 = this;
            pendingList.removeAllElements();
        }
        // A fixed entry with index 0, kind 5 and rank -1 goes first when on page 0 and no close is
        // requested, so server entries follow it.
        if (gameData.pageIndex == 0 && !gameData.closeRequested) {
            DataRecord record;
            (record = new DataRecord()).name = "T\u00fay giang h\u1ed3GM";
            record.grade = 1;
            record.index = 0;
            record.kind = 5;
            record.rank = -1;
            pendingList.addElement(record);
        }
        // A count of zero or less reads no records.
        if (level2 > 0) {
            for (byte idx = 0; idx < level2; idx++) {
                DataRecord record;
                (record = new DataRecord()).index = reader.readInt();
                record.name = reader.readString();
                record.kind = reader.readByte();
                record.rank = reader.readByte();
                record.grade = reader.readByte();
                pendingList.addElement(record);
            }
        }
    }

    private void readBlacklist() {
        setMode(MODE_WAIT);
        pendingList2.removeAllElements();
        gameData.pageIndex = reader.readByte();
        dirX = reader.readByte();
        blackCount = reader.readByte();
        if (dirX > 0) {
            for (byte idx = 0; idx < dirX; idx++) {
                DataRecord record;
                (record = new DataRecord()).index = reader.readInt();
                record.name = reader.readString();
                record.grade = reader.readByte();
                // Only grade 1 records carry the count and label fields, and the reader depends on
                // this.
                if (record.grade == 1) {
                    record.count = reader.readByte();
                    record.label = reader.readString();
                }
                pendingList2.addElement(record);
            }
        }
    }

    private void readFriendSync() {
        try {
        setMode(MODE_WAIT);
        GameSession self = this;
        pendingList.removeAllElements();
        byte limit;
        byte count = reader.readByte();
        level2 = count;
        if ((limit = count) > 0) {
            for (byte count2 = 0; count2 < limit; count2++) {
                DataRecord record;
                (record = new DataRecord()).index = reader.readInt();
                record.name = reader.readString();
                record.kind = reader.readByte();
                record.grade = reader.readByte();
                pendingList.addElement(record);
            }
        }
        // There are ten records per page plus one. For example, 25 records give 3 pages, 20 give
        // 3, and 0 give 1.
        gameData.pageCount = (byte) (limit / 10 + 1);
        if (gameData.menu == null) {
            return;
        }
        Candidate cand;
        (cand = (Candidate) gameData.menu.getEntry((byte) 1)).clear();
        for (int index = 0; index < pendingList.size(); index++) {
            Cell2[] cells = new Cell2[cand.cellCount()];
            DataRecord record = (DataRecord) pendingList.elementAt(index);
            for (int idx = 0; idx < cand.cellCount(); idx++) {
                cells[idx] = new Cell2(cand);
                cells[idx].setCell(null, new int[]{record.grade == 1 ? 16777215 : 8947848}, new String[]{idx == 0 ? record.name : "C\u00e2\u0301m"}, null, -1, -1, null, idx != 0);
            }
            cand.setCells(cells);
        }
        } catch (Exception ex) {}
    }

    
    private void handleSkillUse() {
        int id = reader.readInt();
        byte type = reader.readByte();
        byte arg1 = reader.readByte();
        byte arg2 = reader.readByte();
        byte arg3 = reader.readByte();
        // All fields, including every action state, are read before the actor lookup. An unknown
        // actor therefore still leaves the reader at the end of the message.
        reader.skipField();
        ActionState state = new ActionState();
        byte count = reader.readByte();
        // Only the first action state is kept; the rest are read and discarded.
        for (byte idx = 0; idx < count; idx++) {
            if (idx == 0) {
                state.read(reader);
                continue;
            }
            new ActionState().read(reader);
        }
        Combatant target;
        if ((target = (Combatant) objectManager.findActor(id, type)) == null) {
            return;
        }
        if (type == 2) {
            ((EnemyUnit) target).onHit();
        }
        // Direction and pose are applied before the display check. With the check off, the actor
        // still turns and poses but nothing is computed.
        if (target.active) {
            target.setDirection(arg1);
            target.setPose(arg2, arg3);
            // The local player (type 3 with the player's id) is governed by setting (2,5), and
            // every other actor by (2,4).
            if (type == 3 && id == ((PlayerStats) player).id) {
                if (!Config.isEnabled((byte) 2, (byte) 5)) {
                    return;
                }
            } else if (!Config.isEnabled((byte) 2, (byte) 4)) {
                return;
            }
            // An x of -1 means the state carries no position, so no result is computed.
            if (state.x != -1) {
                if (type == 3) {
                    CharacterStats stats;
                    (stats = (CharacterStats) target).applyBoost(target.computeResult((int) state.x, (int) state.y, (int) target.getStat((byte) 0), 2, 0));
                    return;
                }
                target.computeResult((int) state.x, (int) state.y, (int) target.getStat((byte) 0), 0, 0);
            }
        }
    }

    private void handleDualSkill() {
        byte type = reader.readByte();
        int id1 = reader.readInt();
        byte arg1 = reader.readByte();
        byte arg2 = reader.readByte();
        int id2 = reader.readInt();
        byte arg3 = reader.readByte();
        // One byte sits between the second actor's id and its arg3. It is consumed and ignored.
        reader.readByte();
        byte p1 = reader.readByte();
        byte p2 = reader.readByte();
        byte p3 = reader.readByte();
        byte p4 = reader.readByte();
        ActionState state;
        (state = new ActionState()).read(reader);
        PlayerStats actor1;
        if ((actor1 = objectManager.findActor(id1, type)) != null && actor1.active) {
            if (state.targetId != -1) {
                actor1.applyAction(state.targetId, arg1);
            }
            if (state.x != -1) {
                int unused = 0;
                boolean allowed;
                if (type == 3 && id1 == ((PlayerStats) player).id) {
                    allowed = Config.isEnabled((byte) 2, (byte) 5);
                } else {
                    allowed = Config.isEnabled((byte) 2, (byte) 4);
                }
                AnimatedActor anim;
                if (allowed && (anim = actor1.startAnimation(state.x, state.y, 0, 2, arg3)) != null) {
                    anim.setOffsets(p1, p2, p3, p4);
                }
            }
        }
        // The second actor's state is read even when the first actor was not found, which keeps
        // the reader aligned for the following packets.
        state.read(reader);
        PlayerStats actor2;
        // The second actor's kind comes from arg2, not from the leading type byte. Its action uses
        // its own stance rather than arg1.
        if ((actor2 = objectManager.findActor(id2, arg2)) != null && actor2.active) {
            if (state.targetId != -1) {
                actor2.applyAction(state.targetId, actor2.stance);
            }
            if (state.x != -1) {
                int unused = 0;
                boolean allowed;
                if (arg2 == 3 && id2 == ((PlayerStats) player).id) {
                    allowed = Config.isEnabled((byte) 2, (byte) 5);
                } else {
                    allowed = Config.isEnabled((byte) 2, (byte) 4);
                }
                if (allowed) {
                    AnimatedActor anim;
                    (anim = actor2.startAnimation(state.x, state.y, 0, 2, arg3)).setOffsets(p1, p2, p3, p4);
                }
            }
        }
    }

    

    
}
