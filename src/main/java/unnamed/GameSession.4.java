package unnamed;
import app.game.data.Actions;
import java.util.Vector;

public final class GameSession {
    private static byte downloadMode = 0;
    public GameScreen gameData;
    public GameCanvas2 connection;
    public MessageBox messageBox;
    public ItemDatabase menu;
    public Settings settings;
    Connection2 connection2;
    Inventory inventory2 = new Inventory();
    ChatController objectManager = new ChatController(this);
    public CharacterScreen screen;
    CharacterStats player = new CharacterStats();
    private static int retryCount;
    public GameViewHub navigator;
    String pendingText = "";
    EffectList handlerTable = new EffectList();
    private byte pendingAction = -1;
    public static byte MODE_WAIT = 2;
    public int selectedIndex = 0;
    private boolean chatEnabled = false;
    public int counter = 0;
    public byte mode2 = 0;
    public byte mode3 = 0;
    public byte level;
    public static byte KIND_ONE = 1;
    public static byte KIND_TWO = 2;
    public PacketBuffer reader = new PacketBuffer();
    public GuildScreen2 actionPanel;
    public GuildScreen itemPanel;
    public ImageCache friendPanel;
    public CharacterInfo skillBook;
    public TextFormatter guildData;
    public EquipGemScreen shopData;
    public ItemBank characterSheet;
    public TradeState bankData;
    public MapView friendList;
    public WorldState boardRenderer;
    public MailPanel mailPanel;
    public boolean dirty2;
    public PlayerListPanel mapPanel;
    public ActorLayer actorLayer;
    public boolean visible = true;
    public Slot[] slots = new Slot[21];
    private static int DEFAULT_MOVE_DELAY = 1500;
    public int slotCount = 20;
    public boolean waiting = false;
    private byte flagA = 0;
    private short pageIndex;
    private int lastActorId;
    private byte lastActionType;
    private boolean autoPlay = true;
    public byte lastKey;
    private boolean dialogOpen;
    public byte count;
    private byte flagC;
    private byte flagBits;
    public byte level2;
    public byte dirX;
    public byte blackCount;
    private int cursorIndex;
    public byte status;
    private int mpRegen;
    public static boolean debugMode = false;
    private String lastMessage;
    private int exp;
    byte flagBits2;
    private int defense;
    public byte element;
    private int attack;
    int[][] coords;
    byte[][] blobs;
    private Vector[] entryExtraA;
    public byte actionCode;
    private int fee;
    private byte flagE;
    int penalty;
    private byte flagF;
    private String[] infoLines;
    private byte curX;
    private byte curY;
    private static boolean debugEnabled;
    private long[] timestamps;
    private byte attackRow;
    private byte attackCol;
    private byte attackSlot;
    private byte attackerType;
    private boolean busyFlag;
    private byte actionType2;
    public boolean isBoss;
    private boolean invitePending;
    private byte flagL;
    private byte cursorMode;
    private byte cursorArg;
    private ScriptState scriptState;
    public short protocolVersion;
    public Vector[] buckets;
    public String factionName;
    public int bonus;
    public String itemName;
    public int defaultValue;
    public int buffCount;
    public short defaultCount;
    public boolean defaultFlag;
    private byte hairType;
    public byte uiState;
    private byte lastOption;
    public String infoText;
    byte entryCount;
    byte mode;
    byte petState;
    byte countdown;
    byte pendingState;
    private Vector buffQueue;
    private Vector notices;
    public boolean isStunned;
    public byte hpBonus;
    public String[] optionTexts;
    public String[][] optionTable;
    public String extraText;
    DataPacket aiState;
    boolean aiEnabled;
    EventQueue eventQueue;
    GameScene gameScene;
    CraftPanel craftUi;
    byte titleCount;
    byte regenMode;
    byte titleExtra;
    private byte lastCommand2;
    public byte panelState;
    byte maxAnswers;
    byte usedAnswers;
    byte buffMode;
    byte debuffMode;
    public byte areaCount;
    public byte areaStatus;
    public byte attrX;
    public byte attrY;
    public byte attrZ;
    public byte giftCount;
    public byte hitCount;
    public byte extraCount;
    public byte downloadFlag;
    public byte extraFlag;
    public byte displayMode;
    public byte filterMode;
    public byte sortMode;
    private byte lastArgByte;
    public byte viewMode;
    public byte tabIndex;


    // -----------------------------------------------------------------------
    // Reads every queued packet and dispatches it to its handler by command
    // id, updating the game screen after each one.
    // -----------------------------------------------------------------------
    private void executeCommands() {
        if (this.connection2 == null) {
            return;
        }
        this.connection2.receive(downloadMode);
        if (this.reader.size <= 0) {
            return;
        }
        try {
            while (this.reader.position() < this.reader.size) {
                short command = this.reader.readShort();
                this.counter = command;
                if (this.protocolVersion == -10) {
                    this.screen.onCommand(command);
                }
                if (this.navigator != null) {
                    this.navigator.onCommand(command);
                }
                switch (command) {
                    case 1:
                        this.handleClockSync();
                        break;
                    case 2:
                        this.handleMapUpdate();
                        break;
                    case 3:
                        this.handleTileChange();
                        break;
                    case 4:
                        this.skipByte();
                        break;
                    case 5:
                        this.handleChatMessage();
                        break;
                    case 7:
                        this.readInitialState();
                        break;
                    case 8:
                        this.handleErrorCode();
                        break;
                    case 9:
                        this.readMissionUpdate();
                        break;
                    case 10:
                        this.beginMatch();
                        break;
                    case 11:
                        this.handleDownloadUpdate();
                        break;
                    case 13:
                        this.readMessageEntry();
                        break;
                    case 15:
                        this.readInfoText();
                        break;
                    case 24:
                        this.handleItemSwap();
                        break;
                    case 25:
                        this.skipPairs();
                        break;
                    case 26:
                        this.readCharacterInfo();
                        break;
                    case 27:
                        this.readItemList();
                        break;
                    case 28:
                        this.readInventoryItems();
                        break;
                    case 29:
                        this.readCategoryOne();
                        break;
                    case 30:
                        this.readCategoryTwo();
                        break;
                    case 31:
                        this.readCategoryThree();
                        break;
                    case 32:
                        this.handleLoginReply();
                        break;
                    case 33:
                        this.readSkillTable();
                        break;
                    case 34:
                        this.readInitialSetup();
                        break;
                    case 38:
                        this.handleItemUse2();
                        break;
                    case 39:
                        this.readBattleState();
                        break;
                    case 40:
                        this.handleActionResult();
                        break;
                    case 41:
                        this.readItemUpdate();
                        break;
                    case 42:
                        this.updateQuestProgress();
                        break;
                    case 43:
                        this.handleTradeRequest();
                        break;
                    case 44:
                        this.readSlotTable();
                        break;
                    case 45:
                        this.showResultMessage();
                        break;
                    case 46:
                        this.readFriendList();
                        break;
                    case 48:
                        this.handleFriendAdded();
                        break;
                    case 49:
                        this.readFriendSync();
                        break;
                    case 50:
                        this.handleBlacklistAdded();
                        break;
                    case 51:
                        this.readBlacklist();
                        break;
                    case 52:
                        this.handleGuildAction();
                        break;
                    case 54:
                        this.readCharacterDetails();
                        break;
                    case 57:
                        this.markPlayerReady();
                        break;
                    case 58:
                        this.readMessageDialog();
                        break;
                    case 59:
                        this.handlePlayerLeave();
                        break;
                    case 60:
                        this.handleSessionEnd();
                        break;
                    case 61:
                        this.showRewardNotice();
                        break;
                    case 62:
                        this.applyItemEffect();
                        break;
                    case 63:
                        this.showUserMessage();
                        break;
                    case 64:
                        this.readSkillTable2();
                        break;
                    case 65:
                        this.updatePlayerStats();
                        break;
                    case 66:
                        this.handleReviveResult();
                        break;
                    case 68:
                        this.readEventList();
                        break;
                    case 69:
                        this.handleEnterMap();
                        break;
                    case 70:
                        this.setPlayerFlag();
                        break;
                    case 72:
                        this.askCancelAction();
                        break;
                    case 73:
                        this.handleOptionList();
                        break;
                    case 74:
                        this.handleBagUpdate();
                        break;
                    case 75:
                    case 478:
                        this.handleSkillList();
                        break;
                    case 76:
                        this.handlePurchaseResult();
                        break;
                    case 77:
                        this.readFieldTable();
                        break;
                    case 78:
                        this.handleEquipList();
                        break;
                    case 79:
                        this.handleEquipSet();
                        break;
                    case 80:
                        this.handleUnequip();
                        break;
                    case 81:
                        this.handleItemUse();
                        break;
                    case 86:
                        this.readSkillMessage();
                        break;
                    case 87:
                        this.readSkillResult();
                        break;
                    case 88:
                        this.readEffectNames();
                        break;
                    case 89:
                        this.readSkillPrompt();
                        break;
                    case 95:
                        this.readStatusEffects();
                        break;
                    case 96:
                        this.actionPanel.handleCommand96();
                        break;
                    case 97:
                        this.actionPanel.handleCommand97();
                        break;
                    case 98:
                        this.actionPanel.handleCommand98();
                        break;
                    case 99:
                        this.actionPanel.handleCommand99();
                        break;
                    case 102:
                        this.actionPanel.handleCommand102();
                        break;
                    case 103:
                        this.actionPanel.handleCommand103();
                        break;
                    case 105:
                        this.actionPanel.handleCommand105();
                        break;
                    case 107:
                        this.actionPanel.handleCommand107();
                        break;
                    case 109:
                        this.readTimeSync();
                        break;
                    case 114:
                        this.showChallengeRequest();
                        break;
                    case 115:
                        this.onPlayerLeft();
                        break;
                    case 116:
                        this.showTimeLimitWarning();
                        break;
                    case 117:
                        this.showDuelResult();
                        break;
                    case 118:
                        this.readItemDetails();
                        break;
                    case 119:
                        this.skipQuestEvents();
                        break;
                    case 120:
                        this.readMenuData();
                        break;
                    case 121:
                        this.readQuestInfo();
                        break;
                    case 122:
                        this.isBoss = false;
                        this.player.setState((byte) 0);
                        ((CharacterBase) this.player).frame = 0;
                        this.player.setAnimation((byte) 0, this.player.direction);
                        this.setPlayerPose(0, 0, this.player.direction);
                        this.completeQuest();
                        break;
                    case 123:
                        this.invitePending = false;
                        this.player.setState((byte) 0);
                        ((CharacterBase) this.player).frame = 0;
                        this.player.setAnimation((byte) 0, this.player.direction);
                        this.setPlayerPose(0, 0, this.player.direction);
                        this.acceptQuest();
                        break;
                    case 124:
                        this.abandonQuest();
                        break;
                    case 125:
                        this.readLoginData();
                        break;
                    case 126:
                        this.startQuest();
                        break;
                    case 128:
                        this.addStatPoint();
                        break;
                    case 129:
                        this.readBattleReport();
                        break;
                    case 130: {
                        Slot slot = null;
                        short slotId = this.reader.readShort();
                        byte stage = this.reader.readByte();
                        byte speed = this.reader.readByte();
                        int target = this.reader.readInt();
                        short offsetX = this.reader.readShort();
                        short offsetY = this.reader.readShort();
                        for (byte index = 0; index < 21; index++) {
                            if (this.slots[index].id == slotId) {
                                slot = this.slots[index];
                                if (null != slot) {
                                    ((ActionGauge) slot).stage = (short) stage;
                                    ((ActionGauge) slot).speed = speed * 100;
                                    int value = ((ActionGauge) slot).value;
                                    int maxValue = ((ActionGauge) slot).maxValue;
                                    ((ActionGauge) slot).target = target * 100;
                                    ((ActionGauge) slot).offsetX = offsetX;
                                    ((ActionGauge) slot).offsetY = offsetY;
                                }
                            }
                        }
                    }
                    break;
                    case 131:
                        this.handleItemRemove();
                        break;
                    case 132:
                        this.processActorPacket();
                        break;
                    case 133:
                        this.processMoveAction();
                        break;
                    case 135:
                        this.handleActorUpdate();
                        break;
                    case 136:
                        this.handleSkillUse();
                        break;
                    case 137:
                        this.applyUnitUpdates();
                        break;
                    case 139:
                        this.applyPlayerUpdate();
                        break;
                    case 140:
                        this.updateUnitTimer();
                        break;
                    case 141:
                        this.handleUnitEvent();
                        break;
                    case 144:
                        this.updateUnitStates();
                        break;
                    case 151:
                        this.readItemTable();
                        break;
                    case 152:
                        this.handleMapInfo();
                        break;
                    case 154:
                        this.handleActionResult2();
                        break;
                    case 155:
                        this.handleCombineInfo();
                        break;
                    case 156:
                        this.handleBirthResult();
                        break;
                    case 158:
                        this.handleRepairResult();
                        break;
                    case 160:
                        this.readMessage();
                        break;
                    case 173:
                        this.readTableData((byte) 0);
                        break;
                    case 174:
                        this.loadCards();
                        break;
                    case 175:
                        this.updateCardPrices();
                        break;
                    case 176:
                        this.loadTextLines();
                        break;
                    case 177:
                        this.handleInfoText();
                        break;
                    case 178:
                        this.handleUnitUpdate();
                        break;
                    case 179:
                        this.handleInfo();
                        break;
                    case 180:
                        this.handleError();
                        break;
                    case 181:
                        this.handleNoPermission();
                        break;
                    case 189:
                        this.handleStatusMessage();
                        break;
                    case 190:
                        this.handleNoticeText2();
                        break;
                    case 191:
                        this.handleSimpleNotice();
                        break;
                    case 192:
                        this.handleChatMessage2();
                        break;
                    case 193:
                        this.handleWarningMessage();
                        break;
                    case 194:
                        this.handleHeaderNotice();
                        break;
                    case 195:
                        this.handleInfoMessage();
                        break;
                    case 196:
                        this.removeListEntry();
                        break;
                    case 197:
                        this.handleAlertMessage();
                        break;
                    case 198:
                        this.handleNameNotice();
                        break;
                    case 199:
                        this.readEntryTable();
                        break;
                    case 200:
                        this.handleChoiceRequest();
                        break;
                    case 201:
                        this.requestTradeConfirm();
                        break;
                    case 202:
                        this.handleTradeStart();
                        break;
                    case 203:
                        this.handleItemOffer();
                        break;
                    case 204:
                        this.handleRoundEnd();
                        break;
                    case 205:
                        this.handleBattleResult();
                        break;
                    case 206:
                        this.handleTradeCancel();
                        break;
                    case 207:
                        this.readTradeOrder();
                        break;
                    case 209:
                        this.readRecords();
                        break;
                    case 210:
                        this.readSession();
                        break;
                    case 211:
                        this.readReply();
                        break;
                    case 212:
                        this.toggleFlag();
                        break;
                    case 213:
                        this.readConfirm();
                        break;
                    case 215:
                        this.leaveRoom();
                        break;
                    case 217:
                        this.handleRefresh();
                        break;
                    case 218:
                        this.readEquipList();
                        break;
                    case 219:
                        this.handlePlacement();
                        break;
                    case 220:
                        this.handleItemUpdate();
                        break;
                    case 221:
                        this.showNotice();
                        break;
                    case 223:
                        this.showRoomInfo();
                        break;
                    case 226:
                        this.actionPanel.handleCommand226();
                        break;
                    case 229:
                        this.readTargetTable();
                        break;
                    case 230:
                        this.handleBidResult();
                        break;
                    case 231:
                        this.readTargetTableQuiet();
                        break;
                    case 232:
                        this.handleSaleResult();
                        break;
                    case 233:
                        this.handleCraftResult();
                        break;
                    case 234:
                        this.handleCancelSale();
                        break;
                    case 235:
                        this.readTargetTableAlt();
                        break;
                    case 236:
                        this.readTargetTableAndApply();
                        break;
                    case 237:
                        this.handleItemSuccess();
                        break;
                    case 238:
                        this.handleActorStatus();
                        break;
                    case 239:
                        this.readPlayerInfo();
                        break;
                    case 240:
                        this.handleLoginResult();
                        break;
                    case 241:
                        this.readMailNotice();
                        break;
                    case 242:
                        this.handleSaveResult();
                        break;
                    case 243:
                        this.handleDualSkill();
                        break;
                    case 244:
                        this.readExtraStats();
                        break;
                    case 245:
                        this.readSkillList();
                        break;
                    case 247:
                        this.showDetails();
                        break;
                    case 248:
                        this.handleActorEquip();
                        break;
                    case 249:
                        this.readListing();
                        break;
                    case 250:
                        this.removeListItem();
                        break;
                    case 252:
                        this.actionPanel.handleCommand252();
                        break;
                    case 254:
                        this.actionPanel.handleCommand254();
                        break;
                    case 255:
                        this.readTaskDetails();
                        break;
                    case 259:
                        this.actionPanel.handleCommand259();
                        break;
                    case 262:
                        this.handleCommand262();
                        break;
                    case 263:
                        this.readOperationResult();
                        break;
                    case 264:
                        this.readGuildInfo();
                        break;
                    case 265:
                        this.handleItemUse3();
                        break;
                    case 266:
                        this.refreshOutfit();
                        break;
                    case 267:
                        this.updateEntityState();
                        break;
                    case 268:
                        this.selectServer();
                        break;
                    case 271:
                        this.readCharacterInfo2();
                        break;
                    case 273:
                        this.readRegisterReply();
                        break;
                    case 274:
                        this.readTableData((byte) 1);
                        break;
                    case 275:
                        this.handleCommand275();
                        break;
                    case 276:
                        this.actionPanel.handleCommand276();
                        break;
                    case 277:
                        this.readStatusFlags();
                        break;
                    case 278: {
                        this.setMode((byte) 0);
                        this.messageBox.showPrompt(this.reader.readString(), 278);
                    }
                    break;
                    case 279:
                        this.handleAuctionContinue();
                        break;
                    case 281:
                        this.showExpGain();
                        break;
                    case 282:
                        this.showRankChange();
                        break;
                    case 283:
                        this.showDefenseChange();
                        break;
                    case 284:
                        this.showNationalPoints();
                        break;
                    case 285:
                        this.showGuildContribution();
                        break;
                    case 286:
                        this.readUnitUpdate();
                        break;
                    case 287:
                        this.readTradeOffer();
                        break;
                    case 293:
                        this.showLineText();
                        break;
                    case 294:
                        this.readOptionTable();
                        break;
                    case 295:
                        this.readRewardTable();
                        break;
                    case 297:
                        this.readDialogTable();
                        break;
                    case 298:
                        GlobalData.statusText = this.reader.readString();
                        StatusBar.refresh();
                        break;
                    case 304:
                        this.markDeclineSent();
                        break;
                    case 306:
                        this.parseTaskEntry();
                        break;
                    case 307:
                        this.readTableData((byte) 3);
                        break;
                    case 308:
                        this.parseMapObjectEntry();
                        break;
                    case 309: {
                        if (this.reader.readBoolean()) {
                            this.setMode((byte) 0);
                        }
                        TimedBuff buff = new TimedBuff(this);
                        buff.read(this.reader);
                        buff.payload = this.readByteArray2();
                        buff.duration = this.reader.readInt();
                        this.buffQueue.addElement(buff);
                    }
                    break;
                    case 310:
                        this.parseShopEntry();
                        break;
                    case 311: {
                        if (this.reader.readBoolean()) {
                            this.setMode((byte) 0);
                        }
                        byte type = this.reader.readByte();
                        if (type == 0) {
                            this.itemName = this.reader.readString();
                            this.defaultValue = this.reader.readShort();
                            this.buffCount = this.reader.readByte();
                            this.defaultCount = this.reader.readShort();
                            this.defaultFlag = this.reader.readBoolean();
                            this.openItemDialog((byte) 0);
                        } else {
                            String name = this.reader.readString();
                            short value = this.reader.readShort();
                            boolean flag = this.reader.readBoolean();
                            short itemId = this.reader.readShort();
                            this.applyIdValue(type, itemId);
                            this.openItem(name, value, flag);
                            this.coords = new int[1][2];
                            this.coords[0][0] = itemId;
                            this.coords[0][1] = 0;
                        }
                        this.isStunned = true;
                    }
                    break;
                    case 312:
                        this.parseSkillDetail();
                        break;
                    case 315: {
                        byte gaugeCount = this.reader.readByte();
                        for (byte index = 0; index < gaugeCount; index++) {
                            byte slotIndex = this.reader.readByte();
                            ((ActionGauge) this.slots[slotIndex]).value = ((ActionGauge) this.slots[slotIndex]).maxValue;
                        }
                    }
                    break;
                    case 316: {
                        byte objectType = this.reader.readByte();
                        int objectId = this.reader.readInt();
                        Entity entity = (Entity) this.objectManager.find(objectId, objectType);
                        int value = this.reader.readInt();
                        if (entity != null) {
                            entity.applyValue(value);
                        }
                    }
                    break;
                    case 318:
                        this.messageBox.showPromptWithValue(this.reader.readString(), 318, this.reader.readInt());
                        break;
                    case 322:
                        this.parseResetFlag();
                        break;
                    case 324: {
                        this.reader.readByte();
                        int spawnId = this.reader.readInt();
                        byte state = this.reader.readByte();
                        byte phase = this.reader.readByte();
                        byte effectLevel = this.reader.readByte();
                        SpawnPoint spawn = (SpawnPoint) this.objectManager.find(spawnId, (byte) 9);
                        if (spawn != null) {
                            spawn.state = state;
                            spawn.phase = phase;
                            if (effectLevel > 0) {
                                spawn.playEffect(GlobalData.effectSprite, 6, spawn.getAnchor((byte) 0), 2, 0);
                            } else {
                                spawn.stopEffect();
                            }
                            spawn.effectLevel = effectLevel;
                        }
                    }
                    break;
                    case 325: {
                        if (this.reader.readBoolean()) {
                            this.hpBonus = this.reader.readByte();
                            switch (this.hpBonus) {
                                case 0: {
                                    this.setMode(MODE_WAIT);
                                    this.optionTexts = new String[3];
                                    for (byte index = 0; index < this.optionTexts.length; index++) {
                                        this.optionTexts[index] = this.reader.readString();
                                    }
                                    byte rowCount = this.reader.readByte();
                                    this.optionTable = new String[rowCount][3];
                                    for (byte row = 0; row < rowCount; row++) {
                                        for (byte column = 0; column < 3; column++) {
                                            this.optionTable[row][column] = this.reader.readString();
                                        }
                                    }
                                }
                                break;
                                case 1:
                                case 3: {
                                    this.setMode((byte) 0);
                                }
                                break;
                                case 2:
                                case 4:
                                case 5:
                                case 6: {
                                    this.setMode(MODE_WAIT);
                                    this.optionTexts = new String[3];
                                    for (byte index = 0; index < this.optionTexts.length; index++) {
                                        this.optionTexts[index] = this.reader.readString();
                                    }
                                    byte rowCount = this.reader.readByte();
                                    this.optionTable = new String[rowCount][3];
                                    for (byte row = 0; row < rowCount; row++) {
                                        for (byte column = 0; column < 3; column++) {
                                            this.optionTable[row][column] = this.reader.readString();
                                        }
                                    }
                                    this.extraText = this.reader.readString();
                                }
                                break;
                            }
                        } else {
                            this.messageBox.showMessage(this.reader.readString());
                            this.setMode((byte) 0);
                        }
                    }
                    break;
                    case 330: {
                        if (this.reader.readBoolean()) {
                            this.setMode((byte) 0);
                        }
                        TextListMenu entry = this.readNamedEntry();
                        this.notices.addElement(entry);
                    }
                    break;
                    case 332: {
                        byte result = this.reader.readByte();
                        if (result == 1) {
                            this.setMode(MODE_WAIT);
                            this.aiState = new DataPacket("Ki\u00ea\u0309m tra", this.reader.readString(), 14202742, this, (byte) 1);
                        } else {
                            this.setMode((byte) 0);
                            this.messageBox.showMessage(this.reader.readString());
                        }
                    }
                    break;
                    case 333: {
                        this.setMode((byte) 0);
                        byte result = this.reader.readByte();
                        if (result != 1) {
                            this.messageBox.showPrompt(this.reader.readString(), 333);
                        }
                    }
                    break;
                    case 334:
                        this.handlerTable.add(String.valueOf(this.reader.readInt()));
                        this.updateNextTimer();
                        break;
                    case 336:
                        this.parseNpcMenu();
                        break;
                    case 337:
                        this.showDetailVariant();
                        break;
                    case 340: {
                        byte action = this.reader.readByte();
                        byte itemCount = this.reader.readByte();
                        if (action == 1) {
                            for (byte index = 0; index < itemCount; index++) {
                                Item2 item = new Item2();
                                item.read(this.reader);
                                this.addItem(item);
                            }
                        } else {
                            for (byte index = 0; index < itemCount; index++) {
                                short itemId = this.reader.readShort();
                                String key = String.valueOf(itemId);
                                Item2 item = this.player.findItem(key);
                                if (item != null) {
                                    if (item.category == 0) {
                                        this.inventory2.remove(itemId);
                                    }
                                    this.player.items.remove(key);
                                }
                                for (byte slotIndex = 0; slotIndex < this.slots.length; slotIndex++) {
                                    if (classifySlot(this.slots[slotIndex]) == 0 && this.slots[slotIndex].status == 0 && itemId == this.slots[slotIndex].id) {
                                        this.slots[slotIndex].status = -1;
                                    }
                                }
                            }
                        }
                    }
                    break;
                    case 341:
                        this.parseTitleList();
                        break;
                    case 343: {
                        byte changeCount = this.reader.readByte();
                        for (byte index = 0; index < changeCount; index++) {
                            byte action = this.reader.readByte();
                            if (action == 0) {
                                new Item3();
                                byte slotIndex = this.reader.readByte();
                                Item3 item = this.readItemEntry(true);
                                this.player.equipment[slotIndex] = (EquipItem) item;
                                if (this.protocolVersion != 10) {
                                    this.applyIdValue(item.id, item.value);
                                }
                                if (this.player.remapSlots) {
                                    slotIndex = Actions.slotMap[slotIndex];
                                }
                                this.player.setEquip(this.player.equipment[slotIndex].itemId, slotIndex);
                                this.refreshEquipment(this.player, slotIndex, (byte) 1);
                            } else if (action == 2) {
                                byte slotIndex = this.reader.readByte();
                                this.player.equipment[slotIndex] = null;
                                if (this.player.remapSlots) {
                                    slotIndex = Actions.slotMap[slotIndex];
                                }
                                this.player.setEquip((short) -1, slotIndex);
                                this.player.equipEffects[slotIndex].removeAllElements();
                            }
                        }
                    }
                    break;
                    case 344: {
                        this.setMode((byte) 0);
                        this.aiEnabled = this.reader.readBoolean();
                        if (this.aiEnabled) {
                            this.messageBox.showMessage("M\u01a1\u0309 tha\u0300nh \u0111oa\u0300n tha\u0300nh c\u00f4ng");
                        } else {
                            this.messageBox.showMessage(this.reader.readString());
                        }
                    }
                    break;
                    case 345: {
                        this.setMode((byte) 0);
                        this.messageBox.showPrompt(this.reader.readString(), 345);
                    }
                    break;
                    case 346: {
                        byte flagCount = this.reader.readByte();
                        for (byte index = 0; index < flagCount; index++) {
                            byte flagIndex = this.reader.readByte();
                            GlobalData.optionFlags[flagIndex] = this.reader.readBoolean();
                        }
                    }
                    break;
                    case 347: {
                        this.setMode(MODE_WAIT);
                        this.flagBits2 = this.reader.readByte();
                        String message = this.reader.readString();
                        if (!TextUtil.isEmpty(message)) {
                            this.messageBox.showMessage(message);
                        }
                    }
                    break;
                    case 348:
                        this.aiEnabled = this.reader.readBoolean();
                        break;
                    case 349:
                        this.openCharacterPanel(this.player, 3);
                        break;
                    case 362:
                        this.readEffectTables();
                        break;
                    case 363:
                        this.showDetail();
                        break;
                    case 364:
                        this.eventQueue.handleCommand364();
                        break;
                    case 365:
                        this.eventQueue.handleCommand365();
                        break;
                    case 366:
                        this.eventQueue.handleCommand366();
                        break;
                    case 367:
                        this.eventQueue.handleCommand367();
                        break;
                    case 368:
                        this.parseTaskMessage();
                        break;
                    case 369:
                        this.parseConfirmMessage();
                        break;
                    case 370:
                        this.itemPanel.handleCommand370();
                        break;
                    case 371:
                        this.itemPanel.handleCommand371();
                        break;
                    case 372:
                        this.itemPanel.handleCommand372();
                        break;
                    case 373:
                        this.itemPanel.handleCommand373();
                        break;
                    case 374:
                        this.itemPanel.handleCommand374();
                        break;
                    case 375:
                        this.itemPanel.handleCommand375();
                        break;
                    case 376:
                        this.itemPanel.handleCommand372();
                        break;
                    case 377:
                        this.itemPanel.handleCommand377();
                        break;
                    case 378:
                        this.itemPanel.handleCommand378();
                        break;
                    case 380:
                        this.itemPanel.handleCommand380();
                        break;
                    case 381:
                        this.itemPanel.handleCommand381();
                        break;
                    case 382:
                        this.itemPanel.handleCommand382();
                        break;
                    case 384:
                        this.itemPanel.handleCommand384();
                        break;
                    case 385:
                        this.itemPanel.handleCommand385();
                        break;
                    case 386:
                        this.itemPanel.handleCommand386();
                        break;
                    case 387:
                        this.itemPanel.handleCommand387();
                        break;
                    case 388:
                        this.itemPanel.handleCommand388();
                        break;
                    case 389:
                        this.itemPanel.handleCommand389();
                        break;
                    case 392:
                        this.parseNameList();
                        break;
                    case 394:
                        this.parseSkillTree();
                        break;
                    case 395:
                        this.gameScene.handleCommand395(this.reader);
                        break;
                    case 396:
                        this.parseToggleWeapon();
                        break;
                    case 397:
                        this.parseRemoveItem();
                        break;
                    case 398:
                        this.gameScene.handleCommand398();
                        break;
                    case 399:
                        this.gameScene.handleCommand399(this.reader);
                        break;
                    case 400:
                        this.parseRename();
                        break;
                    case 401:
                        this.parseSummonList();
                        break;
                    case 402:
                        this.parseDialogPrompt();
                        break;
                    case 405:
                        this.parseSkillLearn();
                        break;
                    case 406:
                        this.craftUi.handleCommand406(this.reader);
                        break;
                    case 407:
                        this.craftUi.handleCommand407(this.reader);
                        break;
                    case 408:
                        this.craftUi.handleCommand408(this.reader);
                        break;
                    case 413:
                        this.gameScene.handleCommand413(this.reader);
                        break;
                    case 414:
                        this.gameScene.handleCommand414(this.reader);
                        break;
                    case 415:
                        this.gameScene.handleCommand415(this.reader);
                        break;
                    case 416:
                        this.gameScene.handleCommand416(this.reader);
                        break;
                    case 418:
                        this.readScore();
                        break;
                    case 419:
                        this.showResult();
                        break;
                    case 420:
                        this.readQuestion();
                        break;
                    case 421:
                        this.loadCommandList();
                        break;
                    case 423:
                        this.handleCommand423();
                        break;
                    case 424:
                        this.parseHeaderInfo();
                        break;
                    case 425:
                        this.showServerText();
                        break;
                    case 426:
                        this.updateSlot();
                        break;
                    case 427:
                        this.showHint();
                        break;
                    case 428:
                        this.showBattleStart();
                        break;
                    case 429:
                        this.handleTurnResult();
                        break;
                    case 432:
                        this.itemPanel.handleCommand432();
                        break;
                    case 433:
                        this.itemPanel.handleCommand433();
                        break;
                    case 434:
                        this.itemPanel.handleCommand434();
                        break;
                    case 435:
                        this.itemPanel.handleCommand435();
                        break;
                    case 436:
                        this.handleTurnEnd();
                        break;
                    case 437:
                        this.handleStatus();
                        break;
                    case 439:
                        this.handleCommand439();
                        break;
                    case 441:
                        this.handleCommand441();
                        break;
                    case 444:
                        this.loadTopics();
                        break;
                    case 446:
                        this.parseTimerMessage();
                        break;
                    case 447:
                        this.gameScene.handleCommand447(this.reader);
                        break;
                    case 448:
                        this.gameScene.handleCommand448(this.reader);
                        break;
                    case 449:
                        this.gameScene.handleCommand449(this.reader);
                        break;
                    case 450:
                        this.readListTable();
                        break;
                    case 452:
                        this.handleBonusResult();
                        break;
                    case 453:
                    case 456:
                    case 457:
                    case 459:
                    case 460:
                    case 588:
                        this.characterSheet.handleCommand(command);
                        break;
                    case 462:
                        this.readTitle();
                        break;
                    case 463:
                        this.loadOptions();
                        break;
                    case 464:
                        this.handleTimer();
                        break;
                    case 465:
                        this.showNotice2();
                        break;
                    case 466:
                        this.showAlert();
                        break;
                    case 467:
                        this.showError();
                        break;
                    case 469:
                        this.removeSlot();
                        break;
                    case 470:
                        this.loadRanks();
                        break;
                    case 471:
                        this.loadAreas();
                        break;
                    case 472:
                        this.handleLogin();
                        break;
                    case 473:
                        this.showMessage();
                        break;
                    case 474:
                        this.showErrorMessage();
                        break;
                    case 475:
                        this.showWarning();
                        break;
                    case 476:
                        this.showInfo();
                        break;
                    case 477:
                        this.loadPlayers();
                        break;
                    case 479:
                        this.handleResultNotice();
                        break;
                    case 480:
                        this.loadFriends();
                        break;
                    case 481:
                        this.handleEffect();
                        break;
                    case 482:
                        this.showLine();
                        break;
                    case 483:
                        this.gameScene.handleCommand483(this.reader);
                        break;
                    case 484:
                    case 485:
                    case 486:
                        this.showCheck();
                        break;
                    case 487:
                        this.loadGifts();
                        break;
                    case 488:
                        this.loadProfile();
                        break;
                    case 489:
                        this.handleFormation();
                        break;
                    case 490:
                        this.showVersion();
                        break;
                    case 491:
                        this.handleCommand491();
                        break;
                    case 492:
                        this.handleCommand492();
                        break;
                    case 495:
                        this.connection.handleCommand495();
                        break;
                    case 496:
                        this.handleCommand496();
                        break;
                    case 497:
                        this.connection.handleCommand497();
                        break;
                    case 498:
                        this.connection.handleCommand498();
                        break;
                    case 499:
                        this.handleCommand499();
                        break;
                    case 504:
                        this.handleCommand504();
                        break;
                    case 505:
                        this.handleCommand505();
                        break;
                    case 507:
                        this.handleCommand507();
                        break;
                    case 508:
                        this.handleCommand508();
                        break;
                    case 509:
                        this.handleCommand509();
                        break;
                    case 510:
                        this.handleCommand510();
                        break;
                    case 511:
                        this.handleCommand511();
                        break;
                    case 513:
                        this.handleCommand513();
                        break;
                    case 514:
                        this.handleCommand514();
                        break;
                    case 515:
                        this.handleCommand515();
                        break;
                    case 516:
                        this.handleCommand516();
                        break;
                    case 517:
                        this.handleCommand517();
                        break;
                    case 518:
                        this.handleCommand518();
                        break;
                    case 525:
                        this.handleCommand525();
                        break;
                    case 526:
                        this.handleCommand526();
                        break;
                    case 527:
                        this.handleCommand527();
                        break;
                    case 528:
                        this.handleCommand528();
                        break;
                    case 532:
                        this.resetGameState2();
                        break;
                    case 533:
                        this.handleCommand533();
                        break;
                    case 534:
                        this.handleCommand534();
                        break;
                    case 535:
                        this.handleCommand535();
                        break;
                    case 537:
                        this.actionPanel.handleCommand537();
                        break;
                    case 538:
                        this.handleCommand538();
                        break;
                    case 540:
                        this.actionPanel.handleCommand540();
                        break;
                    case 541:
                        this.actionPanel.handleCommand541();
                        break;
                    case 542:
                        this.actionPanel.handleCommand542();
                        break;
                    case 543:
                        this.actionPanel.handleCommand543();
                        break;
                    case 544:
                    case 545:
                    case 546:
                        this.handleCommand544();
                        break;
                    case 547:
                        this.handleCommand547();
                        break;
                    case 549:
                        this.readPasteRoad();
                        break;
                    case 550:
                    case 551:
                    case 552:
                    case 553:
                    case 554:
                    case 555:
                    case 556:
                    case 557:
                    case 558:
                    case 559:
                    case 561:
                        this.friendPanel.handleCommand((int) command);
                        break;
                    case 560:
                        this.readServerText();
                        break;
                    case 563:
                    case 564:
                    case 565:
                    case 566:
                    case 567:
                        this.skillBook.handleCommand((int) command);
                        break;
                    case 568: {
                        this.gameData.effectType = this.reader.readByte();
                        this.gameData.effectDuration = this.reader.readShort();
                        this.gameData.effectTick = 0;
                    }
                    break;
                    case 570:
                        this.showLineText();
                        break;
                    case 571:
                        this.readOptionList();
                        break;
                    case 575:
                        this.handleInviteNotice();
                        break;
                    case 578:
                        this.readHeroInfo();
                        break;
                    case 579:
                        this.readGroupInfo();
                        break;
                    case 580:
                        this.readDescriptionInfo();
                        break;
                    case 581:
                        this.handleCommand581();
                        break;
                    case 583:
                        this.handleCommand583();
                        break;
                    case 584:
                        this.handleCommand584();
                        break;
                    case 589: {
                        byte skillCount = this.reader.readByte();
                        if (skillCount > 0) {
                            this.setMode(MODE_WAIT);
                            this.gameData.tamingSkillType = this.reader.readByte();
                            this.gameData.tamingSkills = new TamingSkill[skillCount];
                            for (int index = 0; index < skillCount; index++) {
                                this.gameData.tamingSkills[index] = new TamingSkill();
                                this.readTamingSkill(this.gameData.tamingSkills[index]);
                            }
                        } else {
                            this.messageBox.showMessage("Ba\u0323n hi\u00ea\u0323n kh\u00f4ng co\u0301 thu\u00e2\u0300n thu\u0301 thu\u00e2\u0323t!");
                            this.setMode((byte) 0);
                        }
                    }
                    break;
                    case 590: {
                        this.setMode(MODE_WAIT);
                        if (this.reader.readBoolean()) {
                            this.readTamingSkill(this.gameData.getSelectedTamingSkill());
                        }
                        this.messageBox.showMessage(this.reader.readString());
                    }
                    break;
                    case 591: {
                        this.setMode((byte) 0);
                        String message = "Chuy\u00ea\u0309n sinh tha\u0300nh c\u00f4ng";
                        if (this.reader.readBoolean()) {
                            this.gameScene.readRebirth(this.reader);
                        } else {
                            message = this.reader.readString();
                        }
                        this.messageBox.showMessage(message);
                    }
                    break;
                    case 594:
                        this.handleCommand594();
                        break;
                    case 597:
                        this.mapPanel.handleCommand((int) command);
                        break;
                    case 601:
                        this.handleCommand601();
                        break;
                    case 605:
                    case 606:
                        this.shopData.handleCommand((int) command);
                        break;
                    case 607:
                    case 608:
                        this.guildData.handleCommand((int) command);
                        break;
                    case 609:
                        this.loadItemData();
                        break;
                    case 610:
                    case 611:
                        this.friendList.handleCommand((int) command);
                        break;
                    case 612:
                    case 613:
                        this.bankData.handleCommand((int) command);
                        break;
                    case 618:
                        this.mapPanel.countdown = this.reader.readLong();
                        this.mapPanel.countdownStart = Clock.now();
                        break;
                    case 619:
                        this.handleLevelUp();
                        break;
                    case 625:
                        this.handleScriptStart();
                        break;
                    case 626:
                        this.handleCommand626();
                        break;
                    case 627:
                        this.handleGuildInfo();
                        break;
                    case 628:
                        this.handleGuildClear();
                        break;
                    case 631:
                        this.handlePartyList();
                        break;
                    case 632:
                        this.handleTradeWindow();
                        break;
                    case 633:
                    case 635:
                        this.actorLayer.handleCommand(command);
                        this.gameData.showScreen((short) 178);
                        break;
                    case 634:
                        this.handleGuildPrompt();
                        break;
                    case 636:
                    case 637:
                    case 638:
                    case 639:
                        this.boardRenderer.handleCommand((int) command);
                        break;
                    case 640:
                        this.handleCommand640();
                        break;
                    case 641:
                        this.handleCommand641();
                        break;
                    case 642:
                        this.handleCommand642();
                        break;
                    case 643:
                        this.handleCommand643();
                        if (this.gameData.screenId != 21) {
                            this.gameData.showScreen((short) 175);
                        }
                        break;
                    case 644:
                    case 645:
                    case 646:
                    case 647:
                        this.mailPanel.handleCommand((int) command);
                        break;
                }
                this.gameData.update();
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        this.reader.clear();
    }
}
