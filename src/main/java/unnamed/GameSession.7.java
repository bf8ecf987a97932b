package unnamed;

import app.game.data.GameLabels;
import java.util.Hashtable;
import java.util.Vector;

// Session state of the running game, with the packet readers that load the login state,
// items, commands, event lists and action slots.
public final class GameSession {
    private static byte MODE_READY = 0;
    public GameCanvas2 connection;
    public GameScreen gameScreen;
    public MessageBox messageBox;
    public ItemDatabase menu;
    public Settings settings;
    Connection2 connection2;
    Inventory inventory2 = new Inventory();
    ChatController objectManager = new ChatController(this);
    CharacterStats player = new CharacterStats();
    private static int level2;
    public static int currentTime;
    private byte mode = -1;
    public static byte MODE_WAITING = 2;
    public int selectedIndex = 0;
    public boolean busy = false;
    public int counter = 0;
    public byte mode2 = 0;
    public byte mode3 = 0;
    public byte counter2;
    public static byte KIND_ONE = 1;
    public static byte KIND_TWO = 2;
    public long lastTime;
    public PacketBuffer reader = new PacketBuffer();
    public PacketBuffer outPacket = new PacketBuffer();
    public int playerId;
    public GuildScreen2 actionPanel;
    public GuildScreen itemPanel;
    public ImageCache friendPanel;
    public CharacterInfo skillBook;
    public TextFormatter guildData;
    public EquipGemScreen shopData;
    public ItemBank characterSheet;
    public TradeState tradeState;
    public StateMachine mailPanel;
    public boolean dirty2;
    public PlayerListPanel mapPanel;
    public ActorLayer actorLayer;
    public boolean visible = true;
    public Slot[] slots = new Slot[21];
    public int cooldown = 20;
    public int slotCount = 20;
    private ResponseBuffer[] responseBuffers;
    /**
     * Same (value, buffer index) pair layout that loadSettings writes. It is replaced when
     * settings arrive.
     */
    private byte[] responseOrder = {-1, 0, 1, 1, 0, 2};
    public boolean showDetails = false;
    private Hashtable groupCooldowns = new Hashtable<>();
    private byte pageIndex = 0;
    private byte tabIndex;
    boolean refreshNeeded = false;
    public byte menuLevel;
    private boolean dialogOpen;
    public byte menuState;
    private byte focusIndex;
    public int scrollOffset;
    public boolean scrolling;
    private byte listIndex;
    public byte listMode;
    public byte listType;
    public Vector pendingItems;
    public byte selectedTab;
    public static boolean skillsLoaded = false;
    String[] optionLabels;
    byte[] optionIds;
    private String optionTitle;
    public String loginError;
    LoadingBar inventory;
    public String statusText;
    public String hintText;
    byte inputType;
    public String[] inputLabels;
    int inputCount;
    byte[][] gridData;
    private Vector[] groupedLists;
    public byte targetType;
    private byte sourceBag;
    public int targetId;
    private byte sourceSlot;
    public int price;
    private byte priceType;
    public boolean introRequested;
    private long[] timers;
    private byte firstSlot;
    private byte secondSlot;
    private byte combineMode;
    private byte combineBag;
    private byte extraBag;
    private byte extraSlot;
    private CommandHandler commandHandler;
    public short screenId;
    public Vector[] eventLists;
    public int[] eventValues;
    public String[] eventNames;
    public byte[] eventTypes;
    public String[] eventRequirements;
    byte eventCategory;
    public byte eventPage;
    String[][][] eventTexts;
    byte eventTab;
    int reconnectCount;
    TextListMenu textListMenu;
    public byte soundLevel;
    public byte musicLevel;
    public byte effectLevel;
    public byte graphicsLevel;
    public byte chatFilter;
    public byte autoPickup;
    public byte showNames;
    public byte showHpBars;
    public byte showEffects;
    public byte vibration;

    private void readLoginResult() {
        byte result;
        if ((result = this.reader.readByte()) == 0) {
            this.reconnectCount = 0;
            // The cache is reset before it is loaded for the new player id.
            DataCache.reset();
            // The existing player object is reused across logins, while the panels below are
            // rebuilt each time.
            if (this.player == null) {
                this.player = new CharacterStats();
            }

            this.connection.localPlayer = this.player;
            this.actionPanel = new GuildScreen2(this);
            this.itemPanel = new GuildScreen(this);
            this.friendPanel = new ImageCache(this);
            this.skillBook = new CharacterInfo(this);
            this.characterSheet = new ItemBank(this);
            this.guildData = new TextFormatter(this);
            this.mapPanel = new PlayerListPanel(this);
            this.shopData = new EquipGemScreen(this);
            this.tradeState = new TradeState(this);
            this.actorLayer = new ActorLayer(this);
            this.mailPanel = new StateMachine(this);
            ((Actor) this.player).idText = Config.loginFields[0];
            ((Actor) this.player).id = Integer.parseInt(Config.loginFields[0]);
            level2 = ((Actor) this.player).id;
            DataCache.load(((Actor) this.player).id);
            this.player.displayPercent = 100;
            this.player.active = true;
            this.player.setClassId(this.reader.readByte());
            this.player.subClass = this.reader.readByte();
            short avatarId = this.reader.readShort();
            String name = this.reader.readString();
            Actor actor = this.player;
            Config.loginFields[Config.nameIndex] = name;
            actor.name = name;
            this.player.title = this.reader.readString();
            this.player.gold = this.reader.readInt();
            this.player.gems = this.reader.readInt();
            this.player.guildName = this.reader.readString();
            this.player.honor = this.reader.readInt();
            this.player.setHp(this.reader.readInt());
            this.player.mp = this.reader.readInt();
            refreshAppearance(this.player, 3);
            ((Actor) this.player).level = (short) this.reader.readUnsignedByte();
            // Low-level characters carry three extra strings when the following value is small
            if (((Actor) this.player).level <= 30 && this.reader.readInt() < 262143) {
                this.reader.readString();
                this.reader.readString();
                this.reader.readString();
            }

            this.player.experience = this.reader.readInt();
            // The intro is requested once, after a fresh character's first login, and only while
            // showIntro is still set.
            if (((Actor) this.player).level == 1 && this.player.experience == 0 && CharacterScreen.characterCreated) {
                CharacterScreen.characterCreated = false;
                if (Config.showIntro) {
                    Config.showIntro = false;
                    this.introRequested = true;
                }
            }

            this.player.expToLevel = this.reader.readInt();
            this.player.createdTime = this.reader.readLong();

            for (int slot = 0; slot < 16; ++slot) {
                if (this.reader.readBoolean()) {
                    this.reader.readByte();
                    // Each equipped slot has a leading byte that is skipped, and slot 4 has one
                    // extra trailing byte.
                    this.player.setEquip(slot, (ItemInfo) this.readItemEntry(true));
                    if (slot == 4) {
                        this.reader.readByte();
                    }

                    updateEquipSlot(this.player, (byte) slot, (byte) 1);
                }
            }

            this.player.setAvatar(avatarId, this.reader.readByte());
            byte skillCount = this.reader.readByte();
            // The flag is held only while the skill list is applied.
            this.player.loadingSkills = true;
            boolean keepSkills = false;
            // An existing skill bar is kept, and its ids are not reset by this login.
            if (this.player.skillBar != null) {
                keepSkills = true;
            }

            if (!keepSkills) {
                this.player.initSkills(skillCount);
            }

            // Skill ids are always read so the stream stays aligned, even when an existing skill
            // bar is kept and they are ignored.
            for (int i = 0; i < skillCount; ++i) {
                short skillId = this.reader.readShort();
                if (!keepSkills) {
                    this.player.setSkill(skillId, i);
                }
            }

            this.player.loadingSkills = false;
            skillsLoaded = true;

            byte buffCount = this.reader.readByte();
            for (int i = 0; i < buffCount; ++i) {
                if (this.reader.readBoolean()) {
                    this.reader.readByte();
                    this.player.setBuff(i, (Buff) this.readItemEntry(true));
                }
            }

            String primary = this.reader.readString();
            String secondary = this.reader.readString();
            // Notices are overwritten only by non-empty strings, so an empty field keeps the
            // previous text.
            if (!StringUtil.isEmpty(primary)) {
                Config.primaryNotice = primary;
            }

            if (!StringUtil.isEmpty(secondary)) {
                Config.secondaryNotice = secondary;
            }

            this.connection.localPlayer.hidden = this.reader.readBoolean();
            // The packet sent to close login has an empty payload.
            this.outPacket.reset();
            this.connection2.send(625, this.outPacket.toByteArray());
        } else {
            // Codes 1 to 9 map to fixed messages, and code 9 appends a string read from the
            // packet. Code 10 uses the server text as it stands. Other codes leave loginError
            // unchanged.
            if (result == 1) {
                this.loginError = "Ta\u0300i khoa\u0309n na\u0300y kh\u00f4ng t\u00f4\u0300n ta\u0323i";
            } else if (result == 2) {
                this.loginError = "T\u00ean ta\u0300i khoa\u0309n m\u00e2\u0323t kh\u00e2\u0309u sai";
            } else if (result == 3) {
                this.loginError = "Nh\u00e2n v\u00e2\u0323t kh\u00f4ng t\u00f4\u0300n ta\u0323i";
            } else if (result == 4) {
                this.loginError = "Nh\u00e2n v\u00e2\u0323t na\u0300y \u0111a\u0303 online";
            } else if (result == 5) {
                this.loginError = "Phi\u00ean ba\u0309n qua\u0301 cu\u0303";
            } else if (result == 6) {
                this.loginError = "Ma\u0301y chu\u0309 \u0111a\u0303 \u0111\u00e2\u0300y";
            } else if (result == 7) {
                this.loginError = "Ma\u0301y chu\u0309 \u0111o\u0301ng";
            } else if (result == 8) {
                this.loginError = "Nh\u00e2n v\u00e2\u0323t bi\u0323 kho\u0301a vi\u0303nh vi\u00ea\u0303n";
            } else if (result == 9) {
                this.loginError = "Nh\u00e2n v\u00e2\u0323t ta\u0323m th\u01a1\u0300i bi\u0323 kho\u0301a, th\u01a1\u0300i gian m\u01a1\u0309 la\u0300" + this.reader.readString();
            } else if (result == 10) {
                this.loginError = this.reader.readString();
            }

            // Set for every non-zero result.
            counter2 = KIND_TWO;
        }
    }

    private void readOptionList() {
        this.optionTitle = this.reader.readString();
        byte count = this.reader.readByte();
        // A negative count gives empty arrays and the loop does not run.
        this.optionLabels = new String[Math.max(0, count)];
        this.optionIds = new byte[Math.max(0, count)];

        for (byte i = 0; i < count; ++i) {
            this.optionIds[i] = this.reader.readByte();
            this.optionLabels[i] = this.reader.readString();
        }
    }

    private void readEventList() {
        this.setMode(MODE_WAITING);
        // The arrays are cleared first, so a closed or empty response leaves them null.
        this.eventValues = null;
        this.eventNames = null;
        this.eventTypes = null;
        this.eventRequirements = null;
        byte status;
        if ((status = this.reader.readByte()) == 0) {
            // A status of 0 puts the mode back to 0. Any other status leaves it at MODE_WAITING
            // here.
            this.setMode((byte) 0);
            this.messageBox.show("Ta\u0323m th\u01a1\u0300i kh\u00f4ng m\u01a1\u0309");
        } else {
            this.eventCategory = this.reader.readByte();
            byte count;
            // A count of zero or less leaves all four arrays null.
            if ((count = this.reader.readByte()) > 0) {
                this.eventTypes = new byte[count];
                this.eventValues = new int[count];
                this.eventNames = new String[count];
                this.eventRequirements = new String[count];

                for (short i = 0; i < count; ++i) {
                    this.eventTypes[i] = this.reader.readByte();
                    this.eventValues[i] = this.reader.readInt();
                    this.eventNames[i] = this.reader.readString();
                    this.eventRequirements[i] = this.reader.readString();
                    // The prefix is added only to non-empty requirements.
                    if (!this.eventRequirements[i].equals("")) {
                        this.eventRequirements[i] = "C\u00e2\u0300n" + this.eventRequirements[i];
                    }
                }
            }

        }
    }

    private void readMessageEntry() {
        byte kind = this.reader.readByte();
        String text = this.reader.readString();
        int id = this.reader.readInt();
        int extra = this.reader.readInt();
        byte status = this.reader.readByte();
        MessageEntry entry;
        (entry = this.messageBox.createEntry(text, 13)).id = id;
        entry.kind = kind;
        entry.extra = extra;
        entry.status = status;
        this.messageBox.addEntry(entry);
    }

    public final void loadSettings(PacketBuffer buf) {
        // Each entry begins with a flag. True means a settings block and false means a single
        // command item.
        if (buf.readBoolean()) {
            short activeId = buf.readShort();
            this.slotCount = buf.readShort();
            byte count = buf.readByte();
            this.responseBuffers = new ResponseBuffer[Math.max(0, count)];
            // Pairs of (value read from the packet, buffer index)
            this.responseOrder = new byte[Math.max(0, count) << 1];

            for (byte i = 0; i < count; ++i) {
                this.responseOrder[i << 1] = buf.readByte();
                this.responseOrder[(i << 1) + 1] = i;
                this.responseBuffers[i] = new ResponseBuffer((byte) 0);
                this.responseBuffers[i].parse(buf);
            }

            // Runs after the response buffers are built. An empty equipment slot 4 selects -1.
            this.selectSlot(this.player.equipment[4] == null ? (byte) -1 : ImageLoader.indexOf(this.player.equipment[4].templateId));
            Inventory.activeId = activeId;
            this.inventory2.activeIds[0] = activeId;
        } else {
            Item2 item;
            (item = new Item2()).read(buf);
            this.registerCommand(item);
        }
    }

    public final void registerCommand(Item2 item) {
        // Kind 0 commands also register an inventory shortcut. A command with an existing key
        // replaces the earlier one.
        if (item.kind == 0) {
            this.inventory2.registerShortcut(item.slot);
        }

        this.player.commands.put(item.key, item);
    }

    private void readCommandList() {
        // The list is cleared before reading, so a zero or negative count leaves no commands.
        short count = (short) this.reader.readByte();
        this.player.commands.clear();

        for (byte i = 0; i < count; ++i) {
            this.loadSettings(this.reader);
        }

    }

    private void readItemInfoList() {
        byte capacity = this.reader.readByte();
        // The inventory is resized before any entries are placed.
        this.inventory2.resize(capacity);
        byte count = this.reader.readByte();

        for (byte i = 0; i < count; ++i) {
            byte slot = this.reader.readByte();
            ItemInfo info = (ItemInfo) this.readItemEntry(true);
            this.inventory2.putInfo(info, slot);
        }

    }

    private void readEquipmentList() {
        this.inventory2.equipmentCapacity = this.reader.readByte();
        // A negative capacity gives an empty array. Entries whose index falls outside it are still
        // read and then dropped.
        this.inventory2.equipments = new Equipment[Math.max(0, this.inventory2.equipmentCapacity)];
        this.inventory2.clearEquipments();
        byte count = this.reader.readByte();
        // Holds the count that was sent, including entries dropped for a bad index.
        this.inventory2.equipmentCount = count;

        for (byte i = 0; i < count; ++i) {
            byte index = this.reader.readByte();
            Equipment equipment = (Equipment) this.readItemEntry(false);
            if (index >= 0 && index < this.inventory2.equipments.length) {
                this.inventory2.equipments[index] = equipment;
            }
        }

    }

    private void readItemUpdate() {
        this.setMode((byte) 0);
        byte status;
        if ((status = this.reader.readByte()) == 0) {
            this.messageBox.show(this.reader.readString());
        } else {
            byte count = this.reader.readByte();

            for (byte i = 0; i < count; ++i) {
                byte bag = this.reader.readByte();
                byte slot = this.reader.readByte();
                byte quantity = this.reader.readByte();
                // Bag 0 removes the item instead of setting a quantity. The quantity byte is read
                // either way.
                if (bag == 0) {
                    this.inventory2.removeItem(bag, slot);
                } else {
                    this.inventory2.setQuantity(bag, slot, quantity);
                }
            }

            // The trailing byte and int are read only to reach the message that follows.
            this.reader.readByte();
            this.reader.readInt();
            String text;
            if (!(text = this.reader.readString()).equals("")) {
                this.messageBox.show(text);
            }

        }
    }

    private void readGiftResult() {
        this.reader.readByte();
        this.reader.readInt();
        String sender = this.reader.readString();
        this.reader.readByte();
        this.reader.readInt();
        String receiver = this.reader.readString();
        String detail = this.reader.readString();
        this.messageBox.show(sender + "G\u01b0\u0309i cho" + receiver + detail);
        byte kind;
        if ((kind = this.reader.readByte()) == 5) {
            // The three bytes are always consumed when present, so the stream stays aligned when
            // the bar is not animated.
            if (GameCanvas2.currentTab2 < GameLabels.stateDone) {
                this.inventory.setStage(this.reader.readByte());
                // The third byte is scaled by ScreenMetrics.scale before it is used.
                this.inventory.animateTo(this.reader.readByte(), this.reader.readByte() * ScreenMetrics.scale, true);
            } else {
                this.reader.readByte();
                this.reader.readByte();
                this.reader.readByte();
            }
        }

        // This int is read for every gift result, whatever the kind.
        this.inventory.setValue((byte) 0, this.reader.readInt());
    }

    private void readItemChanges() {
        byte count = this.reader.readByte();

        for (byte i = 0; i < count; ++i) {
            String text = "";
            byte action = this.reader.readByte();
            new Item3();
            if (action == 0) {
                byte slot = this.reader.readByte();
                Item3 item = this.readItemEntry(true);
                this.inventory2.putItem(item, slot);
                // Screen 10 skips applying the item's category and template id.
                if (this.screenId != 10) {
                    this.applyIdValue(item.category, item.templateId);
                }

                // Item quality is offset by 17 to pick the text colour. Category 3 produces no
                // notice.
                if (item.category == 0) {
                    text = "Nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c <#|c=" + (item.quality + 17) + "|a=|$>" + item.name + "</#>";
                } else if (item.category == 5) {
                    text = "Bi\u0300nh th\u01b0\u01a1\u0300ng <#|c=" + (item.quality + 17) + "|a=|$>" + item.name + "</#> nh\u00e2\u0323p va\u0300o khi\u0301 ha\u0309i";
                } else if (item.category != 3) {
                    text = "Nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c <#|c=0|a=|$>" + item.name + "</#>" + "x" + item.quantity;
                }
            } else if (action == 1) {
                byte bag = this.reader.readByte();
                byte slot = this.reader.readByte();
                byte quantity = this.reader.readByte();

                try {
                    Item3 item = this.inventory2.getItem(bag, slot);
                    if (bag == 0) {
                        this.inventory2.removeItem(bag, slot);
                    } else if (item.category != 3) {
                        short gained;
                        // The difference is computed as a short. Only a gain produces a notice.
                        if ((gained = (short) (quantity - item.quantity)) == 0) {
                            return;
                        }

                        if (gained > 0) {
                            text = "Nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c <#|c=0|a=|$>" + item.name + "</#>" + "x" + gained;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                this.inventory2.setQuantity(bag, slot, quantity);
            } else if (action == 2) {
                byte bag = this.reader.readByte();
                byte slot = this.reader.readByte();
                this.inventory2.removeItem(bag, slot);
            } else if (action == 3) {
                new Item3();
                byte slot = this.reader.readByte();
                Item3 item = this.readItemEntry(true);
                this.inventory2.putItem(item, slot);
                if (this.screenId != 10) {
                    this.applyIdValue(item.category, item.templateId);
                }
            }

            // Notices are suppressed while a dialog is open.
            if (!StringUtil.isEmpty(text) && !this.dialogOpen) {
                this.messageBox.showNotice(text);
            }
        }

    }

    private void readSkillEntries() {
        this.inventory2.skillCapacity = this.reader.readByte();
        // A negative capacity gives an empty array. Out-of-range entries are read and then
        // dropped.
        this.inventory2.skillEntries = new SkillEntry[Math.max(0, this.inventory2.skillCapacity)];
        this.inventory2.clearSkillEntries();
        byte count = this.reader.readByte();
        this.inventory2.skillCount = count;

        for (byte i = 0; i < count; ++i) {
            byte index = this.reader.readByte();
            SkillEntry entry = (SkillEntry) this.readItemEntry(false);
            if (index >= 0 && index < this.inventory2.skillEntries.length) {
                this.inventory2.skillEntries[index] = entry;
            }
        }

    }

    private void readSkillArrays() {
        this.inventory2.skillArrayCapacity = this.reader.readByte();
        // A negative capacity gives an empty array. Out-of-range entries are read and then
        // dropped.
        this.inventory2.skillArrays = new ItemSkillArray[Math.max(0, this.inventory2.skillArrayCapacity)];
        this.inventory2.clearSkillArrays();
        byte count = this.reader.readByte();
        this.inventory2.skillArrayCount = count;

        for (byte i = 0; i < count; ++i) {
            byte index = this.reader.readByte();
            ItemSkillArray array = (ItemSkillArray) this.readItemEntry(false);
            if (index >= 0 && index < this.inventory2.skillArrays.length) {
                this.inventory2.skillArrays[index] = array;
            }
        }

    }

    private void readCategories() {
        this.inventory2.categoryCapacity = this.reader.readByte();
        // A negative capacity gives an empty array. Out-of-range entries are read and then
        // dropped.
        this.inventory2.categories = new ItemCategory[Math.max(0, this.inventory2.categoryCapacity)];
        this.inventory2.clearCategories();
        byte count = this.reader.readByte();
        this.inventory2.categoryCount = count;

        for (byte i = 0; i < count; ++i) {
            byte index = this.reader.readByte();
            ItemCategory category = (ItemCategory) this.readItemEntry(false);
            if (index >= 0 && index < this.inventory2.categories.length) {
                this.inventory2.categories[index] = category;
            }
        }

    }

    private void readOperationResult() {
        this.setMode((byte) 0);
        byte status;
        if ((status = this.reader.readByte()) == 1) {
            // Uses the bag and slots stored when the operation was requested. Mode 0 consumes both
            // slots, any other mode only the first.
            this.inventory2.removeItem(this.combineBag, this.firstSlot);
            if (this.combineMode == 0) {
                this.inventory2.removeItem(this.combineBag, this.secondSlot);
            }

            byte count = this.reader.readByte();

            for (byte i = 0; i < count; ++i) {
                byte slot = this.reader.readByte();
                Item3 item = this.readItemEntry(true);
                this.inventory2.putItem(item, slot);
            }
        } else {
            this.messageBox.show("Thao ta\u0301c th\u00e2\u0301t ba\u0323i");
        }

    }

    private Slot readSlot(byte index) {
        byte type;
        // A type of -1 marks an empty slot, and nothing more is read for it.
        if ((type = this.reader.readByte()) == -1) {
            return new Slot();
        }

        // Types 0, 1, 2 and 5 carry the full action record and types 3 and 4 a short id/icon
        // record. Any other type returns an empty slot after reading only the type byte.
        if ((type < 0 || type > 2) && type != 5) {
            if (type != 3 && type != 4) {
                return new Slot();
            }

            Slot slot;
            (slot = new Slot()).type = type;
            slot.count = 1;
            slot.id = this.reader.readInt();
            slot.iconId = this.reader.readShort();
            return slot;
        } else {
            ActionGauge gauge;
            ((Slot) (gauge = new ActionGauge())).type = type;
            gauge.count = 1;
            ((Slot) gauge).id = this.reader.readInt();
            // Four flags packed into the low bits of one byte
            byte flags = this.reader.readByte();
            // Example: flags 0x0B gives bit0 = 1, bit1 = 1, bit2 = false and bit3 = 1.
            gauge.flagBit0 = (byte) (flags & 1);
            gauge.flagBit1 = (byte) ((flags & 2) >> 1);
            gauge.flagBit2 = (flags & 4) != 0;
            gauge.flagBit3 = (byte) ((flags & 8) >> 3);
            gauge.targetType = this.reader.readByte();
            gauge.range = this.reader.readShort();
            gauge.manaCost = this.reader.readInt();
            gauge.cooldown = this.reader.readInt();
            gauge.iconId = this.reader.readShort();
            // Type 5 sends an alternate icon, which replaces the normal icon unless it is -1.
            if (type == 5) {
                gauge.altIconId = this.reader.readShort();
                if (gauge.altIconId != -1) {
                    gauge.iconId = gauge.altIconId;
                }
            }

            gauge.animationId = this.reader.readShort();
            gauge.effectId = this.reader.readShort();
            gauge.soundId = this.reader.readShort();
            byte packed = this.reader.readByte();
            gauge.rowIndex = (byte) (packed & 15);
            // Masking after the shift drops the sign extension of the byte. Example: 0xA1 gives
            // row 1 and column 10.
            gauge.columnIndex = (byte) (packed >> 4 & 15);
            gauge.areaSize = this.reader.readShort();
            gauge.maxTargets = this.reader.readByte();
            gauge.groupId = this.reader.readByte();
            gauge.cooldownTotal = gauge.cooldown;
            gauge.cooldownLeft = this.reader.readInt();
            // A value of -1 sets the remaining time to the full cooldown.
            if (gauge.cooldownLeft == -1) {
                gauge.cooldownLeft = gauge.cooldownTotal;
            }

            // Remember the first cooldown seen for each group
            if (gauge.groupId != -1) {
                byte group = gauge.groupId;
                int groupCooldown = gauge.cooldown;
                // Group ids and cooldowns are stored as strings. A later gauge in the same group
                // does not overwrite the first value.
                if (!this.groupCooldowns.containsKey(String.valueOf(group))) {
                    this.groupCooldowns.put(String.valueOf(group), String.valueOf(groupCooldown));
                }
            }

            gauge.requirements = new ResponseBuffer((byte) 0);
            gauge.requirements.parse(this.reader);
            byte effectCount;
            // A count of zero or less leaves the effect list unset.
            if ((effectCount = this.reader.readByte()) > 0) {
                byte[] values = new byte[effectCount];
                for (byte i = 0; i < effectCount; ++i) {
                    values[i] = this.reader.readByte();
                }
                gauge.effectList = values;
            }

            byte bonusCount;
            // A count of zero or less leaves the bonus list unset.
            if ((bonusCount = this.reader.readByte()) > 0) {
                byte[] values = new byte[bonusCount];
                for (byte i = 0; i < bonusCount; ++i) {
                    values[i] = this.reader.readByte();
                }
                gauge.bonusList = values;
            }

            gauge.hasPattern = this.reader.readByte();
            if (gauge.hasPattern == 1) {
                gauge.patternId = this.reader.readShort();
                byte size = this.reader.readByte();
                // The high nibble is rows and the low nibble is columns. Example: 0x35 gives 3
                // rows and 5 columns.
                gauge.patternRows = (byte) (size >> 4);
                gauge.patternColumns = (byte) (size & 15);
            }

            gauge.hasIdList = this.reader.readByte();
            if (gauge.hasIdList == 1) {
                gauge.idListFormat = this.reader.readByte();
                byte idCount = this.reader.readByte();
                // A negative count gives an empty list.
                gauge.idList = new short[Math.max(0, idCount)];

                for (byte i = 0; i < idCount; ++i) {
                    // Format 0 sends shorts, any other format sends bytes
                    if (gauge.idListFormat == 0) {
                        gauge.idList[i] = this.reader.readShort();
                    } else {
                        gauge.idList[i] = (short) this.reader.readByte();
                    }
                }
            }

            // Same action as before: keep its timers and a cooldown that is still running
            byte previousType;
            // Preservation applies only when the slot is in range and holds an action of the same
            // type and id. The new total is kept at the smaller of the old and new totals.
            // Example: old total 5000 with 1200 left and new total 8000 gives total 5000 with 1200
            // left.
            if (index >= 0 && index < this.slots.length && this.slots[index] != null && (previousType = (byte) this.slots[index].type) == ((Slot) gauge).type && previousType != -1 && this.slots[index].id == ((Slot) gauge).id) {
                ActionGauge previous = (ActionGauge) this.slots[index];
                gauge.timerStart = previous.timerStart;
                gauge.timerState = previous.timerState;
                if (previous.cooldownLeft < previous.cooldownTotal) {
                    if (previous.cooldownTotal < gauge.cooldownTotal) {
                        gauge.cooldownTotal = previous.cooldownTotal;
                    }

                    gauge.cooldownLeft = previous.cooldownLeft;
                }
            }

            return gauge;
        }
    }

    private void readSlots() {
        byte count = this.reader.readByte();

        for (byte i = 0; i < count; ++i) {
            byte index = this.reader.readByte();
            Slot slot = this.readSlot(index);
            // An out-of-range index still has its record read by readSlot, so the stream stays
            // aligned, but the slot is discarded.
            if (index >= 0 && index < this.slots.length) {
                this.slots[index] = slot;
            }
        }

        // The caches are rebuilt once, after all slot updates in the packet have been applied.
        this.rebuildSlotCaches(false);
    }

}
