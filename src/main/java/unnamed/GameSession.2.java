package unnamed;
import app.game.data.Actions;
import java.util.Hashtable;
import java.util.Vector;

public final class GameSession
{
    public GameScreen              gameData;
    public GameCanvas2             connection;
    public MessageBox             messageBox;
    public ItemDatabase                  menu;
    Connection2 connection2;
    public CharacterScreen screen;
    public GameViewHub navigator;
    public boolean               active         = true;
    public byte                dialog2         = 0;
    public int                 counter          = 0;
    public byte mode;
    public long startTime;
    public PacketBuffer                 reader           = new PacketBuffer();
    public PacketBuffer             outPacket       = new PacketBuffer();
    public MapView     friendList;
    public WorldState       boardRenderer;
    public boolean               waiting   = false;
    public byte lastKey = -1;
    private boolean             dialogOpen      = false;
    public byte             count    = 0;
    private byte               flagC        = 0;
    public int                   chatTick       = 0;
    public String              playerName2    = "";
    public boolean         confirmed = false;
    private byte                flagBits        = 0;
    public String[]          nameList    = null;
    public short[]            shortValues  = null;
    public byte[]        dataBytes   = null;
    private byte[]             keyBuffer = null;
    public int[]         ids      = null;
    Vector                            pendingList    = new Vector();
    public Vector                     pendingList2  = new Vector();
    byte                        lastCommand3    = 0;
    private int                    cursorIndex      = 0;
    public byte status = 0;
    private int mpRegen;
    String[]         names            = null;
    byte[]         itemBuf         = null;
    private String    lastMessage;
    String    message          = null;
    public String    errorMessage   = "S\u00f4\u0301 li\u00ea\u0323u sai";
    public byte                      rank            = 0;
    LoadingBar           inventory       = new LoadingBar();
    private Vector              buffList      = new Vector();
    public Hashtable     friends    = new Hashtable();
    private int exp;
    public int            progress           = 1;
    public String       guildName        = "";
    public String       displayName      = "T\u00fay giang h\u1ed3Th\u1ebf gi\u1edbi ch\u00e0o \u0111\u00f3n b\u1ea1n";
    private short              counter2         = 0;
    public String                   hasUpdate        = "";
    public String serverName     = "";
    /**
     * Scales with the difficulty level read at construction. Example: level 2 gives -200.
     */
    private int                 defense           = -GameScreen.difficultyLevel * 100;
    public String[]         equipNames  = null;
    public byte  element   = 0;
    public String  consumeText  = null;
    public EffectList            dialogTree    = new EffectList();
    public boolean             alive         = true;
    private int                  attack          = 40;
    int[][] coords;
    byte[][] blobs;
    public boolean        built          = false;
    public short[][] shortValues2  = null;
    public int[][][]        effectTable  = null;
    public int[][][]         buffTable= null;
    public String[]   itemNames2 = null;
    public short[][]          cooldownTable  = null; 
    public String mapName          = null; 
    public String nextMessage    = null; 
    public byte gender         = 0; 
    public byte           actionCode          = 0; 
    private int                fee              = 0; 
    private String pendingName = null; 
    public String[][]       descTable = null; 
    public Item3[]             equipped = null; 
    public short                pendingValue        = -1; 
    private byte              flagE       = -1; 
    public String[][]  dialogTable = null; 
    public short[][]     fieldTypes = null; 
    public int[]          fieldOffsets = null;
    public byte             direction2             = 0; 
    int comboCount;
    public int busy3 = -1;
    byte                columnCode           = 2; 
    String[]              rewardNames = null; 
    byte                       classCode             = 0; 
    byte                       bonusLevel       = 0; 
    public Vector                   menuItems       = new Vector(); 
    public Vector               dialogItems = new Vector(); 
    public Hashtable         actorMap = new Hashtable(); 
    Vector                           bags         = new Vector(); 
    Item3            currentMonster      = null; 
    public TradeOffer             activeTrade   = null; 
    public int                        killCount  = 0; 
    Card[]                          cards         = null; 
    int deathCount;
    public byte         phase              = 0; 
    public String[]   textLines         = null; 
    public String[] guildRanks    = null; 
    public int[]          intTable       = null; 
    public byte    cooldownCode   = -1; 
    public int                        dropRate        = 0; 
    public String                   chatText        = ""; 
    public Vector                      buffs            = new Vector(); 
    public Vector                       mailbox        = new Vector(); 
    private String infoLines[]    = new String[] { "Hi\u0300nh a\u0309nh cao", "Hi\u0300nh a\u0309nh trung", "Hi\u0300nh a\u0309nh th\u00e2\u0301p" }; 
    Vector listItems = new Vector();
    private int lastCommand;
    public String[] areaNames2      = null;
    private Vector partyMembers2 = new Vector();
    private Vector guildMembers = new Vector();
    public String channelName   = "";
    /**
     * Nine timestamps, all starting at 0.
     */
    private long[] timestamps = { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L };
    public byte lastAction      = -1;
    private byte lastOpCode = 0;
    private boolean busyFlag = false;
    public boolean            isBoss          = false;
    private boolean invitePending = false;
    private boolean             canGive       = true;
    public boolean            confirmed2       = false;
    public boolean            awaitingConfirm            = false;
    public byte direction = 2;
    private int clientIndex      = 0;
    private byte              flagL        = 0;
    public String      detailText = null;
    private byte[] buffTimers = new byte[3];
    private boolean[] flags2 = new boolean[3];
    public boolean isFlying;
    public long lastSaveTime;
    public long         playTime;
    public Vector events = new Vector();
    public String[] labels       = new String[] { "", "" };
    /**
     * Only the array is created; its 8 Vector entries start as null.
     */
    public Vector[] buckets = new Vector[8];    
    /**
     * Same length as buckets, 8 entries.
     */
    public boolean[] categoryOpen = new boolean[8];
    public CharacterStats              pendingActor   = null; 
    private Vector      logs        = new Vector(); 
    public int[]      bonusValues  = null; 
    public String[] itemNames4 = null; 
    public short[][]  craftTable    = null; 
    public byte[]  craftCounts   = null; 
    public String[]        itemDescs    = null; 
    public int[]          intValues  = null; 
    public String[]            eventNames   = null; 
    public byte[]      byteValues = null; 
    public String[]      achievementNames = null; 
    public byte      achievementState  = 0; 
    public String[] chatLines = { "Va\u0323n gia ta\u0300i:", "Toa\u0300n la\u0300 a\u0301o gia\u0301o vu\u0303 khi\u0301, mau \u0111\u00ea\u0301n xem \u0111i!", "1.? Va\u0323n thi\u0323 gia truy\u00ea\u0300n thi\u00ea\u0301t chuy\u0300", "2.! Re\u0300n th\u00e2\u0300n binh", "3. Giao di\u0323ch" }; 
    public Vector               bagItems = new Vector(); 
    public int            currentQuest          = 0; 
    public byte           choiceCode        = 0; 
    public byte               bagIndex     = 0; 
    public String[][]      factionNames = { { "Toa\u0300n a\u0301o gia\u0301p vu\u0303 khi\u0301", "Toa\u0300n a\u0301o gia\u0301p vu\u0303 khi\u0301", "Toa\u0300n b\u00f4\u0323 la\u0300 a\u0301o gia\u0301p vu\u0303 khi\u0301" }, { "Toa\u0300n b\u00f4\u0323 la\u0300 a\u0301o gia\u0301p vu\u0303 khi\u0301", "Toa\u0300n a\u0301o gia\u0301p vu\u0303 khi\u0301", "Toa\u0300n b\u00f4\u0323 la\u0300 a\u0301o gia\u0301p vu\u0303 khi\u0301" } }; 
    public String factionName = null; 
    public String[] factionRanks = null; 
    public String emblem = null; 
    public int[][]    levelCaps = { { 23 }, { 88 }, { 299 }, { 1 }, { 1 }, { 1 }, { 1 }, { 1 } }; 
    public byte[]    counts2 = { 3, 5 }; 
    public byte actionCode2 = -1; 
    private byte  armorType    = -1; 
    public byte               bagSize        = 0; 
    public String      itemName            = null; 
    public int                defaultValue             = -1; 
    public int                    buffCount       = 0; 
    public short              defaultCount      = 0; 
    public boolean            defaultFlag     = false; 
    private byte bodyType = -1; 
    private byte              hairType    = -1; 
    public byte          activeSlot    = -1; 
    public byte   chunkId = -1; 
    public byte          lastTarget    = -1; 
    public byte      activeSlot2  = 0; 
    public byte   argByte2 = 0; 
    public byte           actionType      = 0; 
    public byte            eventType         = 0; 
    private byte  lastOption = 0; 
    public String[][] infoLines2 = null; 
    public int                   craftTime        = 0; 
    public CharacterStats                targetUnit   = null; 
    public String                 infoText= null; 
    public boolean              hasText = false; 
    public int textOffset = 0; 
    public String                currentText = ""; 
    public Vector             textLines2     = new Vector(); 
    public String[]         nameList2   = { "Khi\u0301 huy\u00ea\u0301t", "N\u00f4\u0323i l\u01b0\u0323c", "Kinh nghi\u00ea\u0323m hi\u00ea\u0323n ta\u0323i", "Kinh nghi\u00ea\u0323m c\u00e2\u0301p ti\u00ea\u0301p", "Tinh l\u01b0\u0323c hoa\u0323t \u0111\u00f4\u0323ng", "Ch\u00e2\u0301m \u0111i\u00ea\u0309m trang bi\u0323", "Ti\u00ea\u0300n", "Xu", "L\u00ea\u0303 kim", "Giao t\u00f4\u0323c", "Danh hi\u00ea\u0323u", "Bang pha\u0301i", "Ba\u0323n \u0111\u01a1\u0300i" }; 
    public String[]         achievementLabels = { "C\u00f4\u0301ng hi\u00ea\u0301n gia t\u00f4\u0323c", "C\u00f4\u0301ng hi\u00ea\u0301n bang", "Nh\u00e2n duy\u00ean", "\u0110a\u0300o ly\u0301", "A\u0301c danh", "Tha\u0301ch \u0111\u00e2\u0301u th\u0103\u0301ng l\u01a1\u0323i", "S\u00f4\u0301 l\u00e2\u0300n tha\u0301ch \u0111\u00e2\u0301u ", "S\u00f4\u0301 l\u00e2\u0300n bi\u0323 gi\u00ea\u0301t", "S\u00f4\u0301 l\u01b0\u01a1\u0323ng gi\u00ea\u0301t \u0111i\u0323ch", "B\u00f4\u0323 trang bi\u0323 \u0111\u0103\u0323c bi\u00ea\u0323t", "B\u00f4\u0323 trang bi\u0323 h\u01a1\u0323p tha\u0300nh", "Th\u00e2\u0300n binh l\u01a1\u0323i khi\u0301" }; 
    /**
     * Sized from achievementLabels, so it always holds one counter per label (12). Adding a label
     * grows it automatically.
     */
    public int[] achievementProgress = new int[this.achievementLabels.length]; 
    private String[]                classNames        = Actions.names; 
    private Vector                      effects       = new Vector(); 
    Vector             questList         = new Vector(); 
    boolean              isMuted          = false; 
    String                  lastWhisper     = ""; 
    String                    lastGuildMsg     = ""; 
    boolean                   isHidden          = false; 
    byte                               entryCount = -1;       
    public String[]          equipNames2   = null; 
    private short[]                equipIds          = null; 
    byte          petState; 
    byte                   countdown    = 1; 
    byte                      waveCount      = 1; 
    int gold = 0; 
    private Vector      mapObjects      = new Vector(); 
    private Vector            allies     = new Vector(); 
    private Vector           blockedUsers = new Vector(); 
    private Vector              buffQueue   = new Vector(); 
    private Vector           overlayQueue = new Vector(); 
    private Vector notices   = new Vector(); 
    public boolean         effectActive   = false; 
    public boolean                inGuild     = false; 
    public DataPacket                  aiController     = null; 
    public boolean               isDead     = false; 
    public boolean              isStunned     = false; 
    public boolean            dirty      = false; 
    public boolean            isRooted     = false; 
    public boolean             buffActive    = false; 
    public boolean          isProtected    = false; 
    boolean         challengeActive         = false; 
    DataPacket botController = null; 
    
    /**
     * Field initializers, including reader and outPacket, have run before this body, so they exist
     * when handed to the navigator. gameData is set before any collaborator receives this.
     * connection2 must exist before configure is called. initSlots must run before any slot-based
     * method is used.
     */
    public GameSession(final GameScreen controller) {
        new Vector();
        this.aiState = null;
        this.aiEnabled = false;
        this.regenMode = 0;
        this.partyRole = 0;
        this.guildTitles = new String[3];
        this.buffMode = 0;
        this.debuffMode = 0;
        this.scoreText = "1";
        this.bonusPoints = 0;
        this.reserved2 = 0;
        this.minDamage = 0;
        this.maxDamage = 1;
        this.attrZ = -1;
        this.hitCount = 0;
        this.isCritical = false;
        this.focusIndex = 0;
        this.tickCount = 0;
        this.menuLevel = 0;
        this.menuCursor = -1;
        this.gameData = controller;
        this.connection2 = new Connection2(this);
        this.screen = new CharacterScreen(this);
        this.gameScene = new PetScreen(controller, this);
        this.active = true;
        this.dialog2 = 0;
        this.counter = 0;
        this.startTime = Clock.now();
        this.initDefaults();
        this.resetTimers();
        this.initSlots();
        this.waiting = false;
        this.connection = new GameCanvas2(this);
        this.messageBox = new MessageBox(this);
        this.friendList = new MapView(this);
        this.boardRenderer = new WorldState(this);
        this.menu = new ItemDatabase(this);
        
        // The shared hub is fetched only if nothing assigned navigator during the constructions
        // above. It is then bound to this screen and these packet buffers.
        if (this.navigator == null) {
            this.navigator = GameViewHub.getInstance();
        }
        this.navigator.setScreen(controller);
        this.navigator.configure(this.connection2, this.outPacket, this.reader);
    }
    
    /**
     * Maps a slot type to its category: 0 to 2 and 5 give 0, 3 gives 1, 4 gives 2, and any other
     * type gives -1. Category 0 slots are the ones treated as ActionGauge elsewhere in this class.
     */
    public static byte classifySlot(final Slot slot) {
        byte result = -1;
        if (slot.type >= 0 && slot.type <= 2 || slot.type == 5) {
            result = 0;
        }
        else if (slot.type == 3) {
            result = 1;
        }
        else if (slot.type == 4) {
            result = 2;
        }
        return result;
    }
    
    
    private void initSlots() {
        for (byte i = 0; i < this.slots.length; ++i) {
            this.slots[i] = new Slot();
        }
    }
    
    public final void selectSlot(final byte slotIndex) {
        byte responseBufferIndex = 0;
        
        // DIRECTIONS is read as (key, buffer index) pairs, so a trailing odd entry is ignored.
        // There is no break, so if a key appears twice the last pair wins. With no match, buffer 0
        // is used. Example: DIRECTIONS {3,1,7,2} and slotIndex 7 select responseBuffers[2].
        for (byte i = 0; i < this.DIRECTIONS.length >> 1; ++i) {
            if (this.DIRECTIONS[i << 1] == slotIndex) {
                responseBufferIndex = this.DIRECTIONS[(i << 1) + 1];
            }
        }
        
        this.responseBuffer = this.responseBuffers[responseBufferIndex];
    }
    
    /**
     * id -1 and elapsed equal to cooldown (2000 each) leave the shared gauge in its finished,
     * ready condition at start.
     */
    private void resetTimers() {
        ((Slot)this.actionGauge).id = -1;
        this.actionGauge.baseCooldown = 2000;
        this.actionGauge.cooldown = 2000;
        this.actionGauge.elapsed = 2000;
    }
    
    /**
     * slotMap is keyed by the decimal text of the int and stores numbers as strings. Example: key
     * 12 looks up "12". A missing key yields 0. A stored value that is not an integer makes
     * parseInt throw NumberFormatException.
     */
    private int lookupInt(final int key) {
        int result = 0;
        String value;
        if ((value = (String)this.slotMap.get(String.valueOf(key))) != null) {
            result = Integer.parseInt(value);
        }
        return result;
    }
    
    /**
     * Restarts the shared gauge from zero for its full base length, after pending entries are
     * cleared.
     */
    private void resetCooldown() {
        this.clearPending();
        this.actionGauge.elapsed = 0;
        this.actionGauge.cooldown = this.actionGauge.baseCooldown;
    }
    /**
     * Starts the cooldown of the action in slotIndex and propagates it to the other slots. Slots
     * that do not classify as 0 are cast to ActionGauge nowhere, which is why they are rejected
     * first. clearPending runs before any gauge is touched.
     */
    private void refreshCooldowns(final byte skillIndex) {
        if (classifySlot(this.slots[skillIndex]) != 0) {
            return;
        }
        this.clearPending();
        final ActionGauge ag = (ActionGauge)this.slots[skillIndex];
        // Type 2 restarts the shared actionGauge for 2000 instead of the slot's own gauge.
        if (((Slot)ag).type == 2) {
            this.actionGauge.elapsed = 0;
            this.actionGauge.cooldown = 2000;
        }
        else {
            ag.elapsed = 0;
            // With no base cooldown and no shared cooldown, cooldown keeps its previous value
            // while elapsed is still reset to 0.
            if (ag.baseCooldown <= 0) {
                if (ag.sharedCooldown != 0) {
                    ag.cooldown = DEFAULT_MOVE_DELAY;
                }
            }
            else {
                ag.cooldown = ag.baseCooldown;
            }
        }
        // Second pass over every action slot. It spreads the trigger's cooldown to matching slots
        // and pushes shared or grouped delays onto the others. Delays are only ever lengthened: a
        // slot is restarted only when its remaining time (cooldown - elapsed) is below the new
        // delay.
        for (byte i = 0; i < this.slots.length; ++i) {
            if (classifySlot(this.slots[i]) == 0) {
                final ActionGauge ago = (ActionGauge)this.slots[i];
                final ActionGauge agc = ag;
                byte shouldSkip = 0;
                // With exclusive == 1, slots listed in excludedIds are left untouched. Entries
                // match on skillId when matchMode is 0 and on itemId otherwise. A slot with the
                // trigger's own skillId is never excluded this way.
                if (agc.exclusive == 1) {
                    final short[] excludedIds = agc.excludedIds;
                    final byte matchMode = agc.matchMode;
                    final short skillId = agc.skillId;
                    final ActionGauge candidate = (ActionGauge)this.slots[i];
                    if (skillId != candidate.skillId) {
                        for (byte j = 0; j < excludedIds.length; ++j) {
                            if (matchMode == 0) {
                                if (candidate.skillId == excludedIds[j]) {
                                    shouldSkip = 1;
                                    break;
                                }
                            }
                            else if (candidate.itemId == excludedIds[j]) {
                                shouldSkip = 1;
                                break;
                            }
                        }
                    }
                    if (shouldSkip != 0) {
                        continue;
                    }
                }
                // Only types 0, 1 and 5 take part. A type 2 trigger therefore never reaches its
                // own slot here, so only the global gauge was restarted for it.
                if (((Slot)ago).type >= 2 && ((Slot)ago).type != 5) {
                    continue;
                }
                // Same id and type as the trigger, which includes the trigger slot itself: copy
                // its fresh cooldown and restart. This is also how the triggered slot's state gets
                // refreshed.
                if (((Slot)ago).id == ((Slot)agc).id && ((Slot)ago).type == ((Slot)agc).type) {
                    ago.elapsed = 0;
                    ago.cooldown = agc.cooldown;
                    this.updateSlot(i);
                }
                else if (skillIndex != i) {
                    if (agc.sharedCooldown == 0) {
                        // Slot is ready (elapsed has reached cooldown). A shared group delay is
                        // applied outright, with no remaining-time comparison.
                        if (ago.elapsed >= ago.cooldown) {
                            // cooldownGroup -1 means the slot belongs to no group, so two
                            // ungrouped slots never share a delay.
                            if (ago.cooldownGroup != -1 && agc.cooldownGroup == ago.cooldownGroup) {
                                ago.cooldown = this.lookupInt(agc.cooldownGroup);
                                ago.elapsed = 0;
                                this.updateSlot(i);
                            }
                        }
                        else if (ago.cooldownGroup != -1 && agc.cooldownGroup == ago.cooldownGroup) {
                            final int delay = this.lookupInt(agc.cooldownGroup);
                            if (ago.cooldown - ago.elapsed < delay) {
                                ago.cooldown = delay;
                                ago.elapsed = 0;
                                this.updateSlot(i);
                            }
                        }
                    }
                    else if (ago.elapsed >= ago.cooldown) {
                        if (ago.sharedCooldown != 0) {
                            if (ago.cooldownGroup != -1) {
                                if (agc.cooldownGroup == ago.cooldownGroup) {
                                    // Shared cooldowns use the larger of DEFAULT_MOVE_DELAY and
                                    // the group delay. Example: move delay 800 and group delay
                                    // 1200 give 1200.
                                    final int delay = (DEFAULT_MOVE_DELAY > this.lookupInt(agc.cooldownGroup)) ? DEFAULT_MOVE_DELAY : this.lookupInt(agc.cooldownGroup);
                                    if (ago.cooldown - ago.elapsed < delay) {
                                        ago.cooldown = delay;
                                        ago.elapsed = 0;
                                        this.updateSlot(i);
                                    }
                                }
                                else if (ago.cooldown - ago.elapsed < DEFAULT_MOVE_DELAY) {
                                    ago.cooldown = DEFAULT_MOVE_DELAY;
                                    ago.elapsed = 0;
                                    this.updateSlot(i);
                                }
                            }
                            else if (ago.cooldown - ago.elapsed < DEFAULT_MOVE_DELAY) {
                                // Only this branch substitutes 1500 when DEFAULT_MOVE_DELAY is 0.
                                // The sibling branches would set a zero cooldown.
                                ago.cooldown = ((DEFAULT_MOVE_DELAY == 0) ? 1500 : DEFAULT_MOVE_DELAY);
                                ago.elapsed = 0;
                                this.updateSlot(i);
                            }
                        }
                        else if (ago.cooldownGroup != -1 && agc.cooldownGroup == ago.cooldownGroup) {
                            ago.cooldown = this.lookupInt(agc.cooldownGroup);
                            ago.elapsed = 0;
                            this.updateSlot(i);
                        }
                    }
                    else if (ago.sharedCooldown != 0) {
                        if (ago.cooldownGroup != -1) {
                            if (agc.cooldownGroup == ago.cooldownGroup) {
                                final int delay = (DEFAULT_MOVE_DELAY > this.lookupInt(agc.cooldownGroup)) ? DEFAULT_MOVE_DELAY : this.lookupInt(agc.cooldownGroup);
                                if (ago.cooldown - ago.elapsed < delay) {
                                    ago.cooldown = delay;
                                    ago.elapsed = 0;
                                    this.updateSlot(i);
                                }
                            }
                            else if (ago.cooldown - ago.elapsed < DEFAULT_MOVE_DELAY) {
                                ago.cooldown = DEFAULT_MOVE_DELAY;
                                ago.elapsed = 0;
                                this.updateSlot(i);
                            }
                        }
                        else if (ago.cooldown - ago.elapsed < DEFAULT_MOVE_DELAY) {
                            ago.cooldown = DEFAULT_MOVE_DELAY;
                            ago.elapsed = 0;
                            this.updateSlot(i);
                        }
                    }
                    else if (ago.cooldownGroup != -1 && agc.cooldownGroup == ago.cooldownGroup) {
                        final int delay = this.lookupInt(agc.cooldownGroup);
                        if (ago.cooldown - ago.elapsed < delay) {
                            ago.cooldown = delay;
                            ago.elapsed = 0;
                            this.updateSlot(i);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * State 3 marks a gauge with a positive cooldown, and 0 one with none. Slots outside category
     * 0 are left unchanged.
     */
    private void updateSlot(final byte slotIndex) {
        if (classifySlot(this.slots[slotIndex]) == 0) {
            final ActionGauge ag = (ActionGauge)this.slots[slotIndex];
            if (ag.cooldown > 0) {
                ag.state = 3;
            }
            else {
                ag.state = 0;
            }
        }
    }
    
    /**
     * Does nothing unless busy. Otherwise it clears busy and puts the player back into state 0 and
     * action 0, keeping the current facing.
     */
    public final void cancelAction() {
        if (this.busy) {
            this.busy = false;
            if (this.player != null) {
                this.player.setState((byte)0);
                this.player.changeAction((byte)0, this.player.facing);
                classifySlot(this.player);
            }
        }
    }
    
    /**
     * The reset applies only when actorType is not 1 and controlType is 1. The cast requires such
     * a player to be a PlayerStats, otherwise it throws ClassCastException.
     */
    public final void checkAction() {
        if (this.player != null) {
            if (this.player.actorType != 1 && ((PlayerStats)this.player).controlType == 1) {
                this.player.setState((byte)0);
                this.player.changeAction((byte)0, this.player.facing);
            }
        }
    }
    
    /**
     * Bit 3 is set when not visible: visible gives 5, hidden gives 5 + 8 = 13.
     */
    public final byte getFlags() {
        return (byte)(5 + (((this.visible ? 0 : 1) << 3)));
    }
}
