package unnamed;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds the state of one game session. Several fields are static (cache, currentTime, lastRefresh,
 * the mode bytes), so every instance reads and writes the same copy of them.
 */
public final class GameSession {

    private static byte downloadMode = 0;
    public GameScreen gameData;
    public GameCanvas2 connection;
    public MessageBox messageBox;
    public ItemDatabase menu;
    public Settings settings;
    Connection2 connection2;
    Inventory inventory2 = new Inventory();
    /**
     * This passes the session to ChatController while the fields are still being initialised.
     * Fields declared after this line still hold their default values, such as null or 0, when the
     * ChatController constructor runs.
     */
    ChatController objectManager = new ChatController(this);
    public CharacterScreen screen;
    byte[] buffer = new byte[8];
    CharacterStats player = new CharacterStats();
    private static int lastRefresh;
    public GameViewHub navigator;
    String pendingText = "";
    EffectList handlerTable = new EffectList();
    private byte[] pairBytes = new byte[2];
    byte maxQuests = 0;
    GuildInfo gameCanvas;
    Vector items = new Vector();
    /**
     * This is shared by all sessions. setMode copies its value at call time, so later changes do
     * not move a selectedIndex that is already set.
     */
    public static int currentTime;
    private byte pendingAction = -1;
    public boolean active = true;
    public byte dialog2 = 0;

    /**
     * These mode values are static but not final, so assigning to them changes how setMode
     * compares modes in every session.
     */
    public static byte defaultMode = 0;
    public static byte stateReady = 1;
    public static byte MODE_WAIT = 2;

    public int selectedIndex = 0;
    private boolean chatEnabled = false;
    public boolean busy = false;
    public int counter = 0;
    public byte mode2 = 0;
    public byte mode3 = 0;
    public byte level;

    public static byte KIND_ONE = 1;
    public static byte KIND_TWO = 2;
    public long startTime;
    /**
     * This is static, so one table serves all sessions, and reset in any session empties it for
     * all of them.
     */
    public static Hashtable cache = new Hashtable();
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
    public TradeState bankData;
    public MapView friendList;
    public WorldState boardRenderer;
    public StateMachine mailPanel;
    public boolean dirty2;
    public PlayerListPanel mapPanel;
    public ActorLayer actorLayer;

    public boolean visible = true;
    public Slot[] slots = new Slot[21];
    public Slot[] slotsCopy = new Slot[21];
    /**
     * reset sets this back to 20. Keep the initial value and the reset value equal, or a reset
     * session will start differently from a new one.
     */
    public int cooldown = 20;
    public Hashtable cacheTable = new Hashtable();
    public ActionGauge actionGauge = new ActionGauge();

    private static int DEFAULT_MOVE_DELAY = 1500;
    public int slotCount = 20;
    private ResponseBuffer responseBuffer;
    private ResponseBuffer[] responseBuffers;
    private byte[] DIRECTIONS = {-1, 0, 1, 1, 0, 2};

    public boolean waiting = false;
    private Hashtable slotMap = new Hashtable();
    public byte dataText = -1;

    private byte flagA = 0;

    private short pageIndex;

    private int lastActorId;

    private byte lastActionType;

    private boolean autoPlay = true;
    boolean actionDone = false;
    public byte lastKey;

    private boolean dialogOpen;
    String[][] choiceGrid;
    public byte count;
    private byte flagC;

    public int chatTick;

    public String playerName2;

    public boolean confirmed;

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

    private int cursorIndex;

    public byte status;
    private int mpRegen;
    public static boolean debugMode = false;
    String[] names;
    byte[] itemBuf;

    private String lastMessage;
    String message;
    public String errorMessage;

    public byte rank;
    ListModel inventory;
    private Vector buffList;
    public Hashtable friends;
    private int exp;
    public int progress;
    public String guildName;
    private Vector eventQueue2;
    public String displayName;
    private short counter2;

    public String hasUpdate;

    public byte[][] effectBytes;
    public String[][] effectDescs;
    public String[][] effectTitles;
    public int[][] effectAmounts;
    public String serverName;
    String[] skillNames2;
    String[][] skillTexts;
    short[][] skillValues;
    int[][] skillAmounts;

    byte flagBits2;
    private int defense;
    public String[] equipNames;
    public byte element;
    public String consumeText;
    public PopupMenu popupMenu;
    public EffectList dialogTree;

    int flagIndex;
    public boolean alive;

    private int attack;
    int[][] coords;
    byte[][] blobs;
    public boolean built;
    public short[][] shortValues2;


    public int[][][] buffTable;
    public int[][][] buffTable2;
    private Vector[] entryIds;
    private Vector[] entryNames;
    private Vector[] byteList;
    private Vector[] entryExtraA;
    private Vector[] entryExtraB;
    public int gold2;
    public int baseY;
    public short hp;
    public short mp;
    public String[] itemNames2;
    public short[][] itemStats;


    public String mapName;
    public String nextMessage;
    public byte gender;
    public byte actionCode;
    private int fee;
    private String pendingName;
    public String[][] descTable;
    public Item3[] equipped;
    public short pendingValue;
    private byte flagE;
    public Item3[] itemEntries;
    public String[][] buyRequirements;
    public byte[][] flags;
    public String[][] targetNames;
    public int[][] counts;
    boolean[] isOpen;
    boolean[][] isSelected;
    int[] ids2;
    public short[][] xPositions;
    public short[][] yPositions;
    byte[] sizes;
    public String[][] dialogTable;
    public short[][] fieldTypes;
    public int[] fieldOffsets;
    public byte direction2;
    boolean busy2;
    boolean extraFlags;
    boolean hasAgreed;
    String headerText;
    int entryCount2;
    int[] entryIds2;
    String[] entryNames2;
    short[] entryValues;
    byte[] entryFlags;
    short entryBase;
    boolean needsConfirm;
    byte listCount;
    int[] listIds;
    String[] listNames;
    short[] listValues;
    byte[] listFlags;
    byte[] listLevels;
    int penalty;
    int pendingMode;
    int comboCount;
    byte[] listRanks;
    public int busy3;
    private byte flagF;
    private Item3[] items2;
    private byte[] extraBuffer;
    byte sequence;
    Item3[] skillRecords;
    String[] skillNames3;
    String[] versionText;
    int[] skillLevels;
    int[] skillCosts;
    int[] skillCooldowns;
    int[] skillRanges;
    byte redrawNeeded;
    byte[] skillFlags;
    public int levelUpCount;
    public int extraValueA;
    public int extraValueB;
    public byte cancelCode;
    public byte detailCode;
    public int[] subtaskIds;

    public String[][] subtaskNames;
    byte columnCode;
    String[] rewardNames;
    byte classCode;

    public byte flag;
    public byte optionCount;
    public String[][] optionPairs;
    public boolean[] optionFlags;
    public String noticeText;
    private String inviteText;
    short honorPoints;
    byte bonusLevel;
    int currentSlot;
    public Vector menuItems;

    public Vector dialogItems;
    public Hashtable actorMap;
    Vector bags;
    Item3 currentMonster;
    public TradeOffer activeTrade;

    public String partnerName;
    public short partnerLevel;

    StatusEffect statusEffect;

    String[][] labelGrid;
    public int killCount;

    ActionRecord[] cards;
    int[][] cardIds;
    String[][] areaNames;
    short[][] cardValues;

    long[][] cardPrices;
    byte[][] cardTypes;
    int deathCount;
    public byte phase;
    byte currentIndex;
    public String[] textLines;
    public String[] guildRanks;
    public int[] intTable;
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
    private static boolean debugEnabled;
    Vector listItems;
    private int lastCommand;

    public String[] areaNames2;
    public boolean readOnly;

    private Vector partyMembers2;

    private Vector guildMembers;

    public String channelName;

    private long[] timestamps;

    private byte attackRow;
    private byte attackCol;
    private byte attackSlot;
    private byte attackerType;
    public byte lastAction;
    private short cursorX;
    private short cursorY;
    private byte lastOpCode;
    private boolean busyFlag;

    private byte actionType2;
    byte currentItemIndex;
    public boolean isBoss;
    private boolean invitePending;

    public String[] fields;
    public byte[] fieldBytes;
    public String[] itemLabels;
    public boolean dirty3;
    private boolean canGive;
    public boolean confirmed2;
    public boolean awaitingConfirm;

    public byte direction;
    private int clientIndex;
    private byte flagL;
    public String detailText;
    private byte[] buffTimers;
    private boolean[] flags2;
    public boolean isFlying;
    public boolean timerChanged;
    private int timerOwner;

    public long lastSaveTime;
    public long playTime;

    private byte cursorMode;
    private byte cursorArg;
    public byte menuCursor;
    public Vector events;

    private ActionMode actionMode;
    public String[] labels;


    public short statusOld;
    public short protocolVersion;


    public short battleCode;
    public Vector[] buckets;

    public boolean[] categoryOpen;

    public CharacterStats pendingActor;
    private Vector pendingEvents;
    public int[] bonusValues;
    public String[] itemNames4;
    public short[][] craftTable;
    public byte[] craftCounts;

    public String[] itemDescs;
    public int[] intValues;
    public String[] eventNames;
    public byte[] byteValues;
    public String[] achievementNames;

    public byte achievementState;
    byte resultCode;

    public String[] chatLines;
    public Vector bagItems;

    public byte dialogAction;

    public int currentQuest;
    public byte choiceCode;
    public byte bagIndex;


    public String[][] factionNames;
    public String factionName;
    public String[] factionRanks;

    public String emblem;
    public int[][] levelCaps;
    public byte[] counts2;

    public byte action;
    private byte armorType;
    public byte bagSize;
    public byte[] listTypes;

    public int[] listValues2;

    public int bonus;


    public byte secondaryType;
    public String itemName;

    public int defaultValue;


    public int buffCount;

    public short defaultCount;

    public boolean defaultFlag;

    private byte bodyType;
    private byte hairType;

    public byte selectedTab;
    public byte chunkId;
    public byte[] payload;

    public byte lastTarget;
    public byte activeSlot2;
    public byte argByte2;
    public byte actionType;
    public byte actionArg;
    private byte lastOption;
    public String[][] infoLines2;
    public int craftTime;
    public CharacterStats targetUnit;
    public String infoText;
    public boolean hasText;
    public int textOffset;
    public String currentText;
    public Vector lootList;
    public String[] nameList2;
    public String[] achievementLabels;
    public int[] achievementProgress;
    private String[] classNames;
    public String[][] itemNames3;
    public int[][] itemCounts2;
    private static byte[][] initTable;
    private Vector pendingAnswers;
    Vector pendingMessages;

    boolean isMuted;
    String lastWhisper;
    String lastGuildMsg;
    boolean isHidden;
    byte entryCount;
    boolean confirmed3;
    public String[] equipNames2;
    private short[] equipIds;
    public String title;

    public int xPos;
    public int yPos;

    int[][] optionIds2;
    String[][] optionNames2;
    byte[][] optionFlags2;

    String[][][] craftTexts;
    byte[][] answerGrid;
    byte mode;
    short[] rewardIds;
    int[] rewardCounts;
    String[] rewardNames2;
    byte petState;
    int clearTextFields;
    private int questionNo;
    String playerName;
    byte countdown;
    byte countdownStep;
    int gold;
    private Vector mapObjects;
    private Vector allies;
    private Vector blockedUsers;
    private Vector buffQueue;
    private Vector overlayQueue;
    private Vector notices;
    public boolean sessionActive;
    SessionLink sessionLink;

    public boolean loaded;
    public DataPacket aiController;
    StatusEffect currentStatus;

    public boolean paused;
    public boolean ready;
    public boolean dirty;
    public boolean locked;
    TimedEvent currentTimed;
    public boolean showing;
    TimedBuff currentBuff;
    public boolean isProtected;
    boolean challengeActive;
    DataPacket botController;
    static int spawnStep = 1;

    static int baseStep = 1;

    public byte hpBonus;
    public String[] menuTitles;

    public String[][] optionGrid;
    public String lastAnswer;
    DataPacket aiState;
    boolean aiEnabled;
    MeridianScreen meridianScreen;
    PetScreen petScreen;
    int stepTimer;
    private String secondaryTitle;
    public String[] skillNames;
    public String[] effectNames;

    public int[] skillIds2;
    public byte[] skillLevels2;
    public byte[] skillFlags2;
    public int[] skillCosts2;
    private int[] tempCosts;
    private int[] tempLevels;
    public short[] itemIds;
    private byte[] tempFlags;
    public int npcId;
    CraftUi craftUi;
    int runningTotal;
    public byte questCount;
    public int[] mapIndexes;
    public String[] questNames;
    byte titleCount;
    int[] tempIds;
    String[] titleNames;
    String[] titleDescs;
    int[] titleColors;
    byte regenMode;

    byte titleExtra;

    private byte lastCommand2;
    int timerValue;
    public byte guildMode;
    public String[] guildTitles;

    String category;
    String[] statusLines;
    boolean canAct;
    byte maxAnswers;
    byte usedAnswers;
    boolean isLocked;
    byte buffMode;
    byte debuffMode;
    String scoreText;

    public int bonusPoints;
    private int extraA;
    private int extraB;
    int maxCombo;
    String[] ruleLines;
    String[][] subTopics;
    byte[] bufferBytes;
    private int intArg3;
    private int intArg4;
    public int[] scoreValues;
    public String[] itemNames;


    public byte[] stateBytes;

    public byte[] itemLevels;
    public String[] itemDescriptions;
    public short bonusTier;
    public short minDamage;
    public short maxDamage;

    public byte serverCode;
    public byte areaCount;

    public int[] areaIds;
    public int[] areaStates;
    public int[] areaCosts;
    public String[] areaNames3;
    public String[] areaDescriptions;
    private byte[] areaTypes;
    private byte[] areaFlags;
    public String[] areaTexts;
    public byte areaStatus;
    public String areaHint;

    public byte attrX;
    public byte[] attrBytes;
    public String[] friendNames;
    public String[] friendTitles;
    public int[] rankIds;
    private String[] rankNames;
    public String[] rankTitles;
    public byte attrY;
    public byte[] optionKinds;
    public String[] factionLines;
    public String[] helpLines;
    public int[] optionIds;
    public byte attrZ;
    public byte giftCount;
    public int[] giftIds;
    public String[] giftNames;
    public String[] giftTexts;
    public String infoHeader;
    public String updateUrl;

    private int intArg5;
    private int intArg6;
    public int[] rewardCounts2;
    public String[] optionLines;
    public String[] hintLines;
    public String[] tipLines;
    public SkillData skillData;
    public byte hitCount;
    public int[] hitCounts;
    public short[] damageValues;
    private String[] labelTexts;
    private String[] labelTexts2;

    public byte mpCost;
    private boolean isCritical;
    public byte chance;
    public int[] rates;
    public String[] cellLabels;
    byte focusIndex;

    public byte focusMode;
    private String[] cellLabels2;
    private short[] cellValues;
    private short[] cellValues2;
    public byte tierMode;

    public short tierValue;

    public short tierLimit;
    public int[] tierCounts;
    public String[] tierNames;
    private String[] tierNames2;

    private short[] tierValues;
    public GuildScreen guildScreen;
    private int intArg7;
    public String[] effectNames2;
    public byte effectMode;

    public byte heroMode;
    public short heroRank;

    public long lastUpdateTime;
    public byte dataMode;
    public byte[] dataBytes3;
    public String dataString;


    private byte lastArgByte;
    public String[] descriptionLines;

    public int listOffset;
    public byte[] bytePatch;
    public byte patchMode;

    public SkillGroup[] primaryGroups;

    public SkillGroup[] secondaryGroups;
    public byte groupMode;
    public byte[] patchBytes;

    public int queuedCount;

    // In the ready mode the selected index starts at the current time.
    public final void setMode(byte mode) {
        // The comparison uses whatever value stateReady holds when the call is made. Any other
        // mode value, including ones outside 0 to 2, takes the else branch.
        if (mode == stateReady) selectedIndex = currentTime;
        else selectedIndex = 0;
        // The mode is stored as given, with no range check. Callers must pass a value the readers
        // of dialog2 can handle.
        dialog2 = mode;
    }

    /**
     * Resets the session state. Clears the shared tables and lists, reruns the
     * reset steps and creates a fresh inventory.
     */
    public final void reset() {
        // This clears the table for every session, not only this one, because the cache is static.
        cache.clear();
        // events and actorMap have no initializer. They must be assigned before reset is called,
        // or these two lines throw a NullPointerException.
        events.removeAllElements();
        actorMap.clear();
        // This replaces the array instead of zeroing it. Code still holding the old array keeps
        // its old contents and no longer sees this session's bytes.
        pairBytes = new byte[2];
        maxQuests = 0;
        handlerTable = null;
        // This is a new list, so references to the previous EffectList held elsewhere keep the old
        // entries.
        handlerTable = new EffectList();
        active = true;
        dialog2 = 0;
        counter = 0;
        // startTime restarts from this call, so elapsed time is measured from the reset, not from
        // when the session was created.
        startTime = Clock.now();
        isHidden = false;
        // These helpers run after the flags and counters above are cleared. Any of them that reads
        // those fields sees the reset values, such as active true and counter 0.
        initBuckets();
        resetTimers();
        initSlots();
        resetTurnState();
        snapshotRound();
        cooldown = 20;
        // The new inventory must also be given to gameData on the next line. Without that, the
        // screen would keep showing the old inventory while the session works on the new one.
        // gameData must be non-null here.
        inventory2 = new Inventory();
        gameData.inventory = inventory2;
        waiting = false;
        // items is cleared last, after the helper calls, so those helpers still see the previous
        // contents of items.
        items.removeAllElements();
    }

}
