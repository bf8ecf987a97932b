package unnamed;

import app.game.data.Actions;
import app.game.data.GameLabels;
import app.game.data.QuestTexts;
import java.util.Hashtable;
import java.util.Vector;

public final class GameSession {
    public GameCanvas2 connection;
    public MessageBox messageBox;
    public ItemDatabase menu;
    public Settings settings;
    Connection2 connection2;
    Inventory inventory2 = new Inventory();
    ChatController objectManager = new ChatController(this);
    byte[] buffer = new byte[8];
    CharacterStats player = new CharacterStats();
    EffectList handlerTable = new EffectList();
    private byte[] flags3 = new byte[2];
    byte maxQuests = 0;
    public static int currentTime;
    public static byte MODE_WAIT = 2;
    public int selectedIndex = 0;
    public byte mode2 = 0;
    public byte mode3 = 0;
    public static byte KIND_ONE = 1;
    public PacketBuffer reader = new PacketBuffer();
    public int playerId;
    public GuildScreen2 actionPanel;
    public ImageCache friendPanel;
    public TextFormatter guildData;
    public ItemBank characterSheet;
    public Hashtable cacheTable = new Hashtable();
    private short pageIndex;
    public byte count;
    public byte[] dataBytes;
    public byte level2;
    public Vector pendingList2;
    public byte status;
    byte flagBits2;
    private int defense;
    public String[] equipNames;
    public byte element;
    public String consumeText;
    public PopupMenu dialog;
    public EffectList dialogTree;
    public boolean alive;
    public boolean built;
    public byte optionCount;
    public byte phase;
    private byte cursorMode;
    private byte cursorArg;
    public Vector events;
    private ActionMode scriptState;
    public short protocolVersion;
    public boolean[] categoryOpen;
    public CharacterStats pendingActor;
    public String[] chatLines;
    public Vector bagItems;
    public int currentQuest;
    public byte choiceCode;
    public byte bagIndex;
    public String[][] factionNames;
    public String factionName;
    private byte hairType;
    private byte lastOption;
    private Vector effects;
    private byte lastCommand2;
    public byte attrX;
    public byte attrZ;
    private byte lastArgByte;

    private void readMessage() {
        byte header = this.reader.readByte();
        if (ActionMode.headerMode == 0) ActionMode.headerMode = (byte) ((header & 0xf0) >> 4);
        if (ActionMode.headerMode == 2 || ActionMode.headerMode == 3) ActionMode.headerTime = Clock.now();
        byte type = (byte) (header & 0xf);
        byte extra1 = -1;
        byte extra2 = -1;
        if (type == 7) {
            extra1 = this.reader.readByte();
            extra2 = this.reader.readByte();
        }
        this.reader.readByte();
        if (this.cursorMode != type && this.protocolVersion == 21 && type == 1) this.categoryOpen[type] = true;
        int senderId = this.reader.readInt();
        this.scriptState = new ActionMode();
        this.scriptState.type = type;
        this.scriptState.senderId = senderId;
        this.scriptState.timestamp = this.reader.readLong();
        this.scriptState.senderName = this.reader.readString();
        String text = this.localizeText(this.reader.readString());
        byte argCount = this.reader.readByte();
        this.scriptState.itemCount = argCount;
        byte extraCount = this.reader.readByte();
        this.scriptState.extraCount = extraCount;
        int total = argCount + extraCount;
        // one more line for the sender's name
        if (!StringUtil.isEmpty(this.scriptState.senderName)) total++;
        this.scriptState.allocLines(total);
        this.scriptState.allocItems(argCount);
        for (byte idx = 0; idx < argCount; idx++) {
            this.scriptState.itemIds[idx] = this.reader.readInt();
            this.reader.readByte();
            this.scriptState.items[idx] = this.readItemEntry(true);
            this.scriptState.lineTexts[idx] = ((ItemEntry) this.scriptState.items[idx]).name;
            this.scriptState.lineColors[idx] = GameLabels.colorPalette[this.scriptState.items[idx].quality];
        }
        if (this.scriptState.extraCount > 0) {
            this.scriptState.attachmentType = this.reader.readShort();
            this.scriptState.attachmentId = this.reader.readInt();
            this.scriptState.attachmentAmount = this.reader.readInt();
            String title;
            title = this.reader.readString();
            if (title != null) {
                this.scriptState.lineTexts[argCount] = title;
                this.scriptState.lineColors[argCount] = ActionMode.attachmentColor;
            }
        }
        if (!StringUtil.isEmpty(this.scriptState.senderName)) {
            this.scriptState.lineTexts[argCount + extraCount] = this.scriptState.senderName + ":";
            this.scriptState.lineColors[argCount + extraCount] = 65466;
        }
        this.scriptState.styleId = this.reader.readInt();
        this.scriptState.setText(text);
        if (type == 7) {
            this.scriptState.subType = extra1;
            this.scriptState.subArg = extra2;
        }
        this.dispatchEvent(type, this.scriptState);
        this.dispatchEvent((byte) 0, this.scriptState);
        Combatant target;
        if (5 == type && (text.indexOf("/tiaowu") != -1 || text.indexOf("/tw") != -1) && (target = (Combatant) this.objectManager.findActor(this.scriptState.senderId, this.scriptState.senderKind)) != null) {
            target.setState((byte) 3);
            target.setAnimation((byte) 5, (byte) 2);
        }
    }

    public final byte getProgress() {
        byte progress = -1;
        if (currentTime - this.defense < 100 * GameScreen.difficultyLevel) progress = (byte) ((currentTime - this.defense) / 100);
        return progress;
    }

    public final void enqueueMessage(ActionMode message) {
        this.defense = currentTime;
        byte difficulty = GameScreen.difficultyLevel;
        int size;
        if ((size = this.events.size()) > 0) {
            int total = 0;
            for (int k = 0; k < size; k++) total += ((ActionMode) this.events.elementAt(k)).lines.length;
            int excess;
            if ((excess = total + message.lines.length - difficulty) > 0) {
                if (excess >= difficulty) this.events.removeAllElements();
                int cut = 0;
                while (this.events.size() > 0) {
                    ActionMode first;
                    int length = (first = (ActionMode) this.events.elementAt(0)).lines.length;
                    if ((cut += length) > excess) {
                        first.totalLines = (byte) length;
                        first.visibleLines = (byte) (length - (cut - excess));
                        break;
                    }
                    this.events.removeElementAt(0);
                }
            }
        }
        this.events.addElement(message);
    }

    private void handleEnterMap() {
        byte code = this.reader.readByte();
        this.player.setBattleState(code);
        if (code == 0) this.addText("R\u01a1\u0300i kho\u0309i chi\u00ea\u0301n \u0111\u00e2\u0301u");
        else if (code == 1) {
            this.addText("Va\u0300o chi\u00ea\u0301n \u0111\u00e2\u0301u");
            GameSession self1 = this;
            self1.pageIndex = 0;
            if (16 == ((PlayerStats) this.player).sceneType) this.resetGameState2();
            GameSession self2 = this;
            if (self2.objectManager.targetKind == 2) {
                EnemyUnit enemy = (EnemyUnit) self2.objectManager.target;
                if (enemy == null) enemy = (EnemyUnit) self2.objectManager.findActor(self2.objectManager.targetId, self2.objectManager.targetKind);
                ItemData itemData;
                if (enemy.npcType == 4 && (itemData = EffectList.activeItem()) != null && !itemData.done) {
                    boolean found = false;
                    if (itemData.targetNames != null) {
                        String s = enemy.getName();
                        int indexOf;
                        if ((indexOf = enemy.getName().indexOf(91)) > 0) s = s.substring(0, enemy.getName().indexOf(91));
                        for (int k = 0; k < itemData.targetNames.length && !(found = s.equals(itemData.targetNames[k])); k++) ;
                        if (found && itemData.goalRequired != null) {
                            int sumA = 0;
                            int sumB = 0;
                            for (int j = 0; j < itemData.goalProgress.length; j++) {
                                sumA += itemData.goalProgress[j];
                                sumB += itemData.goalRequired[j];
                            }
                            if (sumA == sumB - 1) self2.player.onQuestReady();
                        }
                    }
                }
            }
        }
    }

    private void readCharacterInfo() {
        int id = this.reader.readInt();
        CharacterStats stats = (CharacterStats) this.objectManager.characterTable.get(String.valueOf(id));
        byte count = this.reader.readByte();
        for (byte idx = 0; idx < count; idx++) {
            this.reader.readByte();
            this.reader.readShort();
        }
        stats.hp = stats.shownHp = this.reader.readShort();
        stats.setMp(this.reader.readShort());
        stats.exp = this.reader.readInt();
        stats.nextExp = this.reader.readInt();
    }

    private void readItemUpdate() {
        byte kind = this.reader.readByte();
        int id = this.reader.readInt();
        short value = this.reader.readShort();
        int amount = this.reader.readInt();
        int extra = this.reader.readInt();
        Combatant actor;
        if ((actor = (Combatant) this.objectManager.findActor(id, kind)) != null) {
            ((PlayerStats) actor).direction = value;
            actor.hp = amount;
            actor.shownHp = amount;
            actor.setMp(extra);
            actor.place(((PlayerStats) actor).direction, ((Position) actor).x, (short) (((Position) actor).y - (((PlayerStats) actor).bodyHeight - actor.drawOffset)), ((Position) actor).layer);
        }
    }

    private void readCharacterDetails() {
        this.setMode(MODE_WAIT);
        byte ok = this.reader.readByte();
        this.mode2 = 0;
        if (ok == 0) {
            this.mode2 = 1;
            this.messageBox.show("\u0110\u00f4\u0301i ph\u01b0\u01a1ng kh\u00f4ng online");
            return;
        }
        this.pendingActor.controller = this.objectManager;
        this.equipNames = new String[14];
        byte grade = this.reader.readByte();
        this.pendingActor.gender = grade;
        this.equipNames[0] = "Gi\u01a1\u0301i ti\u0301nh:" + Actions.genderNames[grade];
        byte school = this.reader.readByte();
        this.pendingActor.setSchool(school);
        this.equipNames[1] = "M\u00f4n pha\u0301i:" + Actions.schoolNames[school];
        this.equipNames[2] = "C\u00e2\u0301p:" + this.reader.readShort() + "C\u00e2\u0301p";
        this.equipNames[3] = "Danh hi\u00ea\u0323u:" + this.reader.readString();
        this.equipNames[4] = "T\u00ean \u0111o\u0309:" + this.reader.readShort() + " ";
        this.equipNames[5] = "Gia t\u00f4\u0323c/Ch\u01b0\u0301c:" + this.reader.readString() + "/" + this.reader.readString();
        this.equipNames[6] = "Bang/Ch\u01b0\u0301c:" + this.reader.readString() + "/" + this.reader.readString();
        this.equipNames[7] = this.reader.readString();
        this.equipNames[8] = "Ba\u0323n \u0111\u01a1\u0300i:" + this.reader.readString();
        this.equipNames[9] = "Sa\u0301t th\u01b0\u01a1ng n\u00f4\u0323i c\u00f4ng:" + this.reader.readInt();
        this.equipNames[10] = "C\u00f4ng c\u01b0\u01a1\u0300ng ngoa\u0323i c\u00f4ng:" + this.reader.readInt() + "--" + this.reader.readInt();
        this.equipNames[11] = "C\u00f4ng l\u01b0\u0323c" + this.reader.readUnsignedInt();
        this.equipNames[12] = "Nguy\u00ean khi\u0301:" + this.reader.readInt();
        for (byte idx = 0; idx < 16; idx++) if (this.reader.readByte() == 1) {
            this.reader.readByte();
            this.pendingActor.equip(idx, (ItemInfo) this.readItemEntry(true));
        }
        GameSession self1 = this;
        short[] skills = GameSession.collectSkillIds(self1.pendingActor);
        int index1 = 0;
        short[] skillsCopy = skills;
        int index2 = 0;
        GameSession self2 = this;
        Object noValue = null;
        while (skillsCopy != null) {
            Effect effect;
            (effect = (Effect) DataCache.load(DataCache.effectGroup, String.valueOf(Actions.effectIds[0]), false)).apply(Clock.pack(skillsCopy), (byte) 0);
            self2.removeEffectsOfType((byte) 0);
            self2.effects.addElement(effect);
            break;
        }
        this.pendingActor.setEquipScore(this.reader.readShort(), this.reader.readByte());
        this.equipNames[13] = "\u0110a\u0301nh gia\u0301 trang bi\u0323:" + this.pendingActor.equipScore;
        GameSession.swapEntries(this.equipNames, 13, new int[]{0, 9, 3, 12, 2, 5, 7, 10, 4});
        GameSession.swapEntries(this.equipNames, 11, new int[]{1});
        GameSession.swapEntries(this.equipNames, 10, new int[]{8});
        byte equipCount = this.reader.readByte();
        this.pendingActor.allocEquipEntries(equipCount);
        for (int idx = 0; idx < equipCount; idx++) this.pendingActor.setEquipEntry(this.reader.readShort(), idx);
        this.pendingActor.updateLook();
        ((Position) this.pendingActor).animState = Position.defaultAnimState;
    }

    private static void swapEntries(String[] strings, int index, int[] indices) {
        if (strings == null) return;
        if (indices.length < 1) return;
        for (int k = 0; k < indices.length; k++) {
            String tmp = strings[indices[k]];
            strings[indices[k]] = strings[index];
            strings[index] = tmp;
        }
    }

    private void readTimeSync() {
        int time = this.reader.readInt();
        this.player.showExpGain(time - this.player.exp, 0);
        this.player.exp = time;
    }

    private ItemData readNpcData() {
        int unused1 = 0;
        int unused2 = 0;
        ItemData itemData = new ItemData();
        itemData.status = this.reader.readByte();
        itemData.id = this.reader.readInt();
        itemData.kind = this.reader.readByte();
        itemData.title = this.reader.readString();
        itemData.subtitle = this.reader.readString();
        itemData.level = (short) (this.reader.readByte() & 0xff);
        byte flags = this.reader.readByte();
        itemData.category = (byte) (flags & 0xf);
        itemData.timed = Clock.isBitSet(flags, 7);
        itemData.repeatable = Clock.isBitSet(flags, 6);
        itemData.hidden = Clock.isBitSet(flags, 5);
        if (itemData.timed) {
            itemData.timeLimit = this.reader.readShort() * 10;
            itemData.startTick = GameSession.currentTime;
            itemData.startTime = Clock.now();
        }
        int unused3 = 0;
        byte listCount;
        if ((listCount = this.reader.readByte()) > 0) {
            byte size = listCount;
            ItemData alias = itemData;
            itemData.goalNames = new String[size];
            alias.goalProgress = new int[size];
            alias.goalRequired = new int[size];
            alias.goalUnits = new String[size];
            for (byte idx = 0; idx < listCount; idx++) {
                itemData.goalNames[idx] = this.reader.readString();
                itemData.goalRequired[idx] = this.reader.readInt();
                itemData.goalProgress[idx] = this.reader.readInt();
                itemData.goalUnits[idx] = this.reader.readString();
                if (itemData.goalProgress[idx] > itemData.goalRequired[idx]) itemData.goalProgress[idx] = itemData.goalRequired[idx];
            }
        }
        byte effectCount;
        if ((effectCount = this.reader.readByte()) > 0) {
            itemData.targetOrder = new byte[effectCount];
            itemData.targetNames = new String[effectCount];
            itemData.targetPositions = new short[effectCount][3];
            for (byte idx = 0; idx < effectCount; idx++) {
                itemData.targetOrder[idx] = idx;
                itemData.targetNames[idx] = this.reader.readString();
                itemData.targetPositions[idx][0] = this.reader.readShort();
                itemData.targetPositions[idx][1] = this.reader.readShort();
                itemData.targetPositions[idx][2] = this.reader.readShort();
            }
        }
        return itemData;
    }

    private void readLoginData() {
        this.flags3[0] = this.reader.readByte();
        this.flags3[1] = this.reader.readByte();
        this.maxQuests = this.reader.readByte();
        byte count = this.reader.readByte();
        for (int idx = 0; idx < count; idx++) {
            ItemData itemData = this.readNpcData();
            this.handlerTable.add(itemData);
        }
        this.updateNextTimer();
    }

    private void readMenuData() {
        this.setMode(MODE_WAIT);
        this.bagItems.removeAllElements();
        String text = this.localizeText(this.reader.readString());
        PlayerStats actor = (EnemyUnit) this.objectManager.enemyTable.get(String.valueOf(this.playerId));
        this.chatLines = new String[2];
        this.chatLines[0] = "";
        if (actor != null) this.chatLines[0] = actor.name;
        this.chatLines[1] = text;
        int total = 0;
        int spare1 = 0;
        int spare2 = 0;
        int spare3 = 0;
        for (byte group = 0; group < 5; group++) {
            byte rows = this.reader.readByte();
            total += rows;
            if (rows > 0) for (byte idx = 0; idx < rows; idx++) {
                MenuEntry entry = new MenuEntry();
                if (group == 0) entry.action = -4;
                else if (group == 1) entry.action = -100;
                else if (group == 2) entry.action = -101;
                else if (group == 3) entry.action = -2;
                else if (group == 4) entry.action = -1;
                entry.targetId = this.reader.readInt();
                entry.label = this.reader.readString();
                if (group == 3 || group == 0 || group == 4) {
                    entry.state = this.reader.readByte();
                    if (entry.state == 0) entry.label = entry.label + "[" + QuestTexts.taskNames[0] + "]";
                }
                this.bagItems.addElement(entry);
            }
        }
        byte validCount = 0;
        short listSize = this.reader.readShort();
        for (byte idx = 0; idx < listSize; idx++) {
            MenuEntry entry;
            (entry = new MenuEntry()).group = this.reader.readByte();
            entry.action = this.reader.readShort();
            entry.label = this.reader.readString();
            if (entry.action != -1) {
                this.bagItems.addElement(entry);
                validCount++;
            }
        }
        if (this.bagItems.size() > 0) {
            MenuEntry entry;
            (entry = new MenuEntry()).action = 132;
            entry.label = "Tr\u01a1\u0309 v\u00ea\u0300";
            this.bagItems.addElement(entry);
        }
        if (total == 1 && validCount == 0 && this.alive) {
            MenuEntry entry;
            if ((entry = (MenuEntry) this.bagItems.elementAt(0)).action == -100) {
                this.sendQuestStatus(entry.targetId);
                this.bagIndex = 0;
                return;
            }
            if (entry.action == -3 || entry.action == -4) {
                this.sendDialogChoice(entry.targetId, (byte) 0);
                this.currentQuest = entry.targetId;
                this.bagIndex = 0;
                return;
            }
            this.setStatus((short) 18);
            return;
        }
        if (total > 0 || validCount > 0) {
            this.setStatus((short) 18);
            return;
        }
        this.setStatus((short) 10);
    }

    private void readItemDetails() {
        this.setMode(MODE_WAIT);
        this.element = this.reader.readByte();
        ItemData itemData;
        (itemData = new ItemData()).id = this.currentQuest = this.reader.readInt();
        itemData.kind = this.choiceCode = this.reader.readByte();
        itemData.title = this.factionName = this.reader.readString();
        itemData.level = this.reader.readShort();
        itemData.status = this.reader.readByte();
        this.reader.readByte();
        if (itemData.status == 9) this.factionName = " [Hoa\u0323t]";
        this.factionName = this.factionName + "[" + itemData.level + "]" + "[";
        this.factionName = this.factionName + QuestTexts.taskNames[itemData.status] + "]";
        String introText = this.localizeText(this.reader.readString());
        String detailText = this.localizeText(this.reader.readString());
        itemData.introPopup = this.dialog = new PopupMenu(introText, 14202742, (short) 210);
        String[] lines = StringUtil.wrapText(introText, 210);
        itemData.detailPopup = this.dialog = new PopupMenu(detailText, 14202742, (short) 210);
        String[] detailLines = StringUtil.wrapText(detailText, 210);
        byte consumeCount = this.reader.readByte();
        String[][] consumeLines = null;
        int consumeRows = 0;
        if (consumeCount > 0) {
            consumeLines = new String[consumeCount][];
            this.consumeText = "C\u00e2\u0300n ti\u00eau hao:";
            for (byte idx = 0; idx < consumeCount; idx++) {
                String part = this.reader.readString();
                this.consumeText = this.consumeText + " " + part;
                consumeLines[idx] = StringUtil.wrapText(part, 220);
                consumeRows += consumeLines[idx].length;
            }
            consumeRows++;
        } else this.consumeText = null;
        byte costCount = this.reader.readByte();
        int costRows = 0;
        String[][] costLines = null;
        if (costCount > 0) {
            costLines = new String[costCount][];
            for (byte idx = 0; idx < costCount; idx++) {
                String part = this.reader.readString();
                int goal = this.reader.readInt();
                int done = this.reader.readInt();
                String unit = this.reader.readString();
                costLines[idx] = StringUtil.wrapText(part + "  " + (goal == 0 ? "" : done + "/" + goal + " " + unit), 220);
                costRows += costLines[idx].length;
            }
            costRows++;
        }
        this.paginateLines(lines, costRows, consumeRows, 5, consumeLines, costCount, costLines);
        itemData.introPages = this.factionNames;
        this.paginateLines(detailLines, costRows, consumeRows, 5, consumeLines, costCount, costLines);
        itemData.detailPages = this.factionNames;
        this.readQuestData(itemData);
        this.loadQuestPages(itemData);
        this.dialogTree.add(itemData);
        switch (this.element) {
            case -100:
            case 3:
                this.factionNames = itemData.finishPages;
                this.dialog = itemData.finishPopup;
                return;
            case 0:
                this.factionNames = itemData.detailPages;
                this.dialog = itemData.detailPopup;
                return;
            case 2:
                this.factionNames = itemData.introPages;
                this.dialog = itemData.introPopup;
                return;
            default:
                return;
        }
    }

}
