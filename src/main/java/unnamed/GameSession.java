package unnamed;
import app.ui.style.theme.Palette;
import java.util.Hashtable;
import java.util.Vector;
import app.game.data.Actions;
import app.game.data.GameLabels;
import java.util.Enumeration;
import app.game.data.QuestTexts;
import javax.microedition.lcdui.Image;
import app.game.data.ItemTexts;
import app.game.data.core.ColorTable;
import javax.microedition.lcdui.Display;

/**
 * Holds the state of one game session. Several fields are static (cache, currentTime, lastRefresh,
 * the mode bytes), so every instance reads and writes the same copy of them.
 */
public final class GameSession {

    private static byte downloadMode = 0;
    public GameScreen gameData;
    public NetworkClient connection;
    public MessageBox messageBox;
    public ItemDatabase menu;
    public Settings settings;
    public Connection2 connection2;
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
    /**
     * Slot 0 is bumped in acceptQuest whenever a removed quest entry was claimed.
     */
    private byte[] flags3 = new byte[2];
    byte maxQuests = 0;
    GuildInfo gameCanvas;
    Vector items = new Vector();
    /**
     * This is shared by all sessions. setMode copies its value at call time, so later changes do
     * not move a selectedIndex that is already set.
     */
    public static int currentTime = 0;
    private byte pendingAction = -1;
    public boolean active = true;
    public byte dialog2 = 0;

    /**
     * These mode values are static but not final, so assigning to them changes how setMode
     * compares modes in every session.
     */
    public static byte defaultMode = 0;
    public static byte stateReady = 1;
    /**
     * Mode set while a reply is being handled; handlers that end an exchange outright use 0
     * instead.
     */
    /**
     * This is static and not final, so a change here affects every session.
     */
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
    /**
     * Shared by every session. It is keyed by the decimal string of an item id, and the code here
     * only tests it for presence before calling applyIdValue.
     */
    /**
     * This static cache is shared by all sessions, keyed by the icon id as a string.
     */
    /**
     * Shared by all sessions; applyIdValue and applyEffects with true replace it.
     */
    public static Hashtable cache = new Hashtable();
    public PacketBuffer reader = new PacketBuffer();
    /**
     * Every send_ method resets this single buffer before writing. Build packets one at a time; a
     * second send started mid-build would wipe the first.
     */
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
    /**
     * Always 21 entries. rebuildSlotCaches reads each one that isPriest allows, and those must be
     * non-null.
     */
    /**
     * Indexed directly by slot bytes from the server, so a valid slot index is 0 to 20.
     */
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
    private ResponseBuffer actionList;
    private ResponseBuffer[] responseBuffers;
    /**
     * Same (value, buffer index) pair layout that loadSettings writes. It is replaced when
     * settings arrive.
     */
    private byte[] DIRECTIONS = {-1, 0, 1, 1, 0, 2};

    public boolean waiting = false;
    private Hashtable groupCooldowns = new Hashtable<>();
    /**
     * -1 means no slot is selected.
     */
    /**
     * Stays -1 until enterSlot picks a slot.
     */
    public byte selectedSlot = -1;

    private byte flagA = 0;

    // One bit per warning already shown, so each message appears once until its cause clears
    private short pageIndex;

    private int lastActorId;

    private byte lastActionType;

    private boolean autoPlay = true;
    boolean actionDone = false;
    public byte lastKey;

    private boolean             dialogOpen      = false;
    String[][] partyMembers;
    public byte             count    = 0;
    private byte               flagC        = 0;

    public int                   chatTick       = 0;

    public String              playerName2    = "";

    public boolean         confirmed = false;

    byte                flagBits        = 0;
    String title2;
    public String[]          nameList    = null;
    public short[]            shortValues  = null;
    public byte[]        dataBytes   = null;
    private byte[]             keyBuffer = null;

    public int[]         ids      = null;
    Vector                            pendingList    = new Vector();
    public byte level2;
    public byte pendingCount;

    public byte dirX;
    public byte blackCount;


    public Vector                     pendingList2  = new Vector();
    byte                        lastCommand3    = 0;

    private int                    cursorIndex      = 0;

    public byte status = 0;
    private int mpRegen;
    public static boolean debugMode = false;
    String[]         optionLabels            = null;
    byte[]         itemBuf         = null;

    private String lastMessage;
    String    message          = null;
    public String    loginError   = "S\u00f4\u0301 li\u00ea\u0323u sai";

    public byte                      rank            = 0;
    LoadingBar           inventory       = new LoadingBar();
    private Vector              buffList      = new Vector();
    public Hashtable     friends    = new Hashtable();
    private int exp;
    public int            progress           = 1;
    public String       guildName        = "";
    private Vector eventQueue2;
    public String       displayName      = "T\u00fay giang h\u1ed3Th\u1ebf gi\u1edbi ch\u00e0o \u0111\u00f3n b\u1ea1n";
    private short              counter2         = 0;

    public String                   hasUpdate        = "";

    public byte[][] effectTypes;
    public String[][] effectNames3;
    public String[][] effectDescs;
    public int[][] effectAmounts;
    public String serverName     = "";
    String[] skillNames2;
    String[][] skillDescriptions;
    short[][] skillIds;
    int[][] cellCounts;

    public byte flagBits2;
    /**
     * Scales with the difficulty level read at construction. Example: level 2 gives -200.
     */
    private int                 defense           = -GameScreen.difficultyLevel * 100;
    public String[]         equipNames  = null;
    public byte  element   = 0;
    public String  consumeText  = null;
    public PopupMenu dialog;
    public EffectList            dialogTree    = new EffectList();

    int flagIndex;
    public boolean             alive         = true;

    private int                  attack          = 40;
    int[][] coords;
    byte[][] blobs;
    public boolean        built          = false;
    public short[][] shortValues2  = null;


    public int[][][]         buffTable= null;
    public int[][][]        effectTable  = null;
    /**
     * These five Vector arrays are parallel. buildArrays reads them by position, so at each record
     * every list must hold at least as many elements as entryNames does.
     */
    private Vector[] entryIds;
    private Vector[] entryNames;
    private Vector[] byteList;
    private Vector[] entryExtraA;
    private Vector[] entryExtraB;
    public int gold2;
    public int baseY;
    public short hp;
    public short mp;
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
    public String[][]  dialogTable = null; 
    public short[][]     fieldTypes = null; 
    public int[]          fieldOffsets = null;
    public byte             direction2             = 0; 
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
    public int busy3 = -1;
    private byte flagF;
    private Item3[] items2;
    private byte[] extraBuffer;
    byte sequence;
    // Skills
    Item3[] skillRecords;
    String[] skillNames3;
    String[] skillDescs;
    int[] skillLevels;
    int[] skillCosts;
    int[] skillCooldowns;
    int[] skillRanges;
    /**
     * Despite its name, this holds the skill count in readSkillList and the received item count in
     * handleItemSuccess.
     */
    byte redrawNeeded;
    byte[] skillFlags;
    public int levelUpCount;
    public int extraValueA;
    public int extraValueB;
    // Tasks
    public byte cancelCode;
    public byte detailCode;
    public int[] subtaskIds;

    public String[][] subtaskNames;
    byte                columnCode           = 2; 
    String[]              rewardNames = null; 
    byte                       classCode             = 0; 

    public byte flag;
    // Options
    public byte optionCount;
    public String[][] optionPairs;
    public boolean[] optionFlags;
    public String noticeText;
    private String inviteText;
    short rewardAmount;
    byte                       bonusLevel       = 0; 
    int currentSlot;
    public Vector                   menuItems       = new Vector(); 

    public Vector               dialogItems = new Vector(); 
    /**
     * Keys are member ids converted with String.valueOf.
     */
    public Hashtable         actorMap = new Hashtable(); 
    Vector                           bags         = new Vector(); 
    Item3            currentMonster      = null; 
    public TradeOffer             activeTrade   = null; 

    public String partnerName;
    public short partnerLevel;

    StatusEffect dialogData;

    String[][] labelGrid;
    public int                        killCount  = 0; 

    ShopItem[]                          cards         = null; 
    int[][] cardIds;
    String cardNames[][];
    short[][] cardValues;

    long[][] cardPrices;
    byte[][] cardTypes;
    int deathCount;
    public byte         phase              = 0; 
    byte currentIndex;
    public String[]   textLines         = null; 
    public String[] guildRanks    = null; 
    public int[]          intTable       = null; 
    public byte    cooldownCode   = -1; 
    public short ticks;
    public int                        dropRate        = 0; 

    public String                   chatText        = ""; 
    public Vector                      buffs            = new Vector(); 
    public Vector                       mailbox        = new Vector(); 

    String userName;
    String password;


    String nickname;
    private String infoLines[]    = new String[] { "Hi\u0300nh a\u0309nh cao", "Hi\u0300nh a\u0309nh trung", "Hi\u0300nh a\u0309nh th\u00e2\u0301p" }; 

    private byte curX;
    private byte curY;
    private static boolean debugEnabled;
    Vector listItems = new Vector();
    private int lastCommand;

    public String[] areaNames2      = null;
    public boolean readOnly;

    private Vector partyMembers2 = new Vector();

    private Vector guildMembers = new Vector();

    public String channelName   = "";

    /**
     * Nine timestamps, all starting at 0.
     */
    /**
     * Time of the last accepted send per chat channel, indexed by channel.
     */
    private long[] timestamps = { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L };

    private byte attackRow;
    private byte attackCol;
    private byte attackSlot;
    private byte attackerType;
    public byte sellCategory      = -1;
    private short cursorX;
    private short cursorY;
    private byte lastOpCode = 0;
    private boolean busyFlag = false;

    private byte actionType2;
    byte itemIndex;
    public boolean            isBoss          = false;
    private boolean invitePending = false;

    public String[] fields;
    public byte[] fieldBytes;
    public String[] itemLabels;
    public boolean dirty3;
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
    public boolean timerChanged;
    private int timerOwner;

    public long lastSaveTime;
    public long playTime;

    private byte cursorMode;
    private byte cursorArg;
    public byte menuCursor;
    public Vector events = new Vector();

    private ScriptState scriptState;
    public String[] labels       = new String[] { "", "" };


    public short statusOld;
    public short protocolVersion;


    public short battleCode;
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
    public String[]      eventRequirements = null; 

    public byte      achievementState  = 0; 
    byte eventCategory;

    public String[] chatLines = { "Va\u0323n gia ta\u0300i:", "Toa\u0300n la\u0300 a\u0301o gia\u0301o vu\u0303 khi\u0301, mau \u0111\u00ea\u0301n xem \u0111i!", "1.? Va\u0323n thi\u0323 gia truy\u00ea\u0300n thi\u00ea\u0301t chuy\u0300", "2.! Re\u0300n th\u00e2\u0300n binh", "3. Giao di\u0323ch" }; 
    public Vector               bagItems = new Vector(); 

    public byte dialogAction;

    public int            currentQuest          = 0; 
    public byte           choiceCode        = 0; 
    public byte               bagIndex     = 0; 


    public String[][]      factionNames = { { "Toa\u0300n a\u0301o gia\u0301p vu\u0303 khi\u0301", "Toa\u0300n a\u0301o gia\u0301p vu\u0303 khi\u0301", "Toa\u0300n b\u00f4\u0323 la\u0300 a\u0301o gia\u0301p vu\u0303 khi\u0301" }, { "Toa\u0300n b\u00f4\u0323 la\u0300 a\u0301o gia\u0301p vu\u0303 khi\u0301", "Toa\u0300n a\u0301o gia\u0301p vu\u0303 khi\u0301", "Toa\u0300n b\u00f4\u0323 la\u0300 a\u0301o gia\u0301p vu\u0303 khi\u0301" } }; 
    public String factionName = null; 
    public String[] factionRanks = null; 

    public String emblem = null; 
    public int[][]    levelCaps = { { 23 }, { 88 }, { 299 }, { 1 }, { 1 }, { 1 }, { 1 }, { 1 } }; 
    public byte[]    counts2 = { 3, 5 }; 

    public byte action = -1; 
    private byte  armorType    = -1; 
    public byte               bagSize        = 0; 
    public byte[] listTypes;

    public int[] listValues2;

    public int bonus;


    public byte secondaryType;
    public String      itemName            = null; 

    public int                defaultValue             = -1; 


    public int                    buffCount       = 0; 

    public short              defaultCount      = 0; 

    public boolean            defaultFlag     = false; 

    private byte offerBag = -1; 
    private byte              offerSlot    = -1; 

    public byte          activeSlot    = -1; 
    public byte   chunkId = -1; 
    public byte[] payload;

    public byte          lastTarget    = -1; 
    public byte      activeSlot2  = 0; 
    public byte   argByte2 = 0; 
    public byte           actionType      = 0; 
    public byte            aeByte         = 0; 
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
    public String[][] itemNames3;
    public int[][] itemCounts2;
    // Mỗi dòng: {chỉ số, kiểu đọc phần phụ, kiểu đọc giá trị}
    private static byte[][] initTable;
    private Vector                      effects       = new Vector(); 
    Vector             questList         = new Vector(); 

    boolean              isMuted          = false; 
    String                  lastWhisper     = ""; 
    String                    lastGuildMsg     = ""; 
    boolean                   isHidden          = false; 
    byte                               entryCount = -1;       
    boolean confirmed3;
    public String[]          equipNames2   = null; 
    private short[]                equipIds          = null; 
    public String title;

    public int xPos;
    public int yPos;

    int[][] optionIds2;
    String[][] optionNames2;
    byte[][] optionFlags2;

    String[][][] craftRecipes;
    byte[][] answerGrid;
    byte mode;
    short[] rewardIds;
    int[] rewardCounts;
    String[] rewardNames2;
    byte petState;
    int clearTextFields;
    private int questionNo;
    public String playerName;
    byte                   countdown    = 1; 
    byte                      countdownStep      = 1; 
    int gold = 0; 
    private Vector      mapObjects      = new Vector(); 
    private Vector            allies     = new Vector(); 
    private Vector           blockedUsers = new Vector(); 
    private Vector              buffQueue   = new Vector(); 
    private Vector           overlayQueue = new Vector(); 
    private Vector notices   = new Vector(); 
    public boolean         effectActive   = false; 
    TextListMenu currentEffect;

    public boolean                inGuild     = false; 
    public DataPacket                  aiController     = null; 
    StatusEffect currentStatus;

    public boolean               isDead     = false; 
    public boolean              isStunned     = false; 
    public boolean            dirty      = false; 
    public boolean            isRooted     = false; 
    TimedEvent currentTimed;
    public boolean             buffActive    = false; 
    TimedBuff currentBuff;
    public boolean          isProtected    = false; 
    boolean         challengeActive         = false; 
    DataPacket botController = null; 
    static int counterA = 1;

    static int counterB = 1;

    public byte hpBonus;
    public String[] optionTexts;

    public String[][] optionTable;
    public String extraText;
    DataPacket aiState;
    boolean aiEnabled;
    EventQueue eventQueue;
    PetScreen gameScene;
    int selectedId;
    private String pendingName2;
    public String[] skillNames;
    public String[] effectNames;

    public int[] skillIds2;
    public byte[] skillLevels2;
    public byte[] skillFlags2;
    public int[] skillCosts2;
    private int[] goldCosts;
    private int[] skillTimes;
    public short[] itemIds;
    private byte[] itemCounts;
    public int npcId;
    CraftUi craftUi;
    int bonusValue;
    public byte questCount;
    public int[] questIds;
    public String[] questNames;
    public byte titleCount;
    int[] titleIds;
    String[] titleNames;
    String[] titleDescs;
    int[] titleColors;
    byte regenMode;

    byte titleExtra;

    private byte activeTitle;
    int timerValue;
    public byte headerType;
    public String[] guildTitles;

    String category;
    String[] choices;
    boolean hasBonus;
    byte maxAnswers;
    byte usedAnswers;
    boolean pendingAnswer;
    byte buffMode;
    byte debuffMode;
    String scoreText;

    public int bonusPoints;
    private int extraA;
    private int extraB;
    int maxCombo;
    String[] topics;
    String[][] subTopics;
    byte[] subTopicCounts;
    private int intArg3;
    private int intArg4;
    public int[] itemIds2;
    public String[] itemNames;


    public byte[] itemKinds;

    public byte[] itemLevels;
    public String[] itemDescriptions;
    public short itemCount;
    public short minDamage;
    public short maxDamage;

    public byte serverCode;
    public byte areaCount;

    public int[] areaIds;
    public int[] areaStates;
    public int[] areaCosts;
    public String[] areaNames;
    public String[] areaDescriptions;
    private byte[] areaKinds;
    private byte[] areaLevels;
    public String[] areaTexts;
    public byte areaStatus;
    public String profileName;

    public byte attrX;
    public byte[] friendKinds;
    public String[] friendNames;
    public String[] friendTitles;
    public int[] rankIds;
    public String[] rankNames;
    public String[] shopMenu;
    public byte attrY;
    public byte[] optionKinds;
    public String[] optionNames;
    public String[] helpLines;
    public int[] optionIds;
    public byte attrZ;
    public byte giftCount;
    public int[] giftIds;
    public String[] giftNames;
    public String[] giftTexts;
    public String versionText;
    public String updateUrl;

    private int intArg5;
    private int intArg6;
    public int[] rewardCounts2;
    public String names[];
    public String profileLines[];
    public String[] tipLines;
    public SkillData skillData;
    public byte hitCount;
    public int[] hitCounts;
    public short spriteIds[];
    private String nameRows[];
    private String detailRows[];

    public byte pageCount;
    private boolean isCritical;
    public byte chance;
    public int[] rates;
    public String[] cellLabels;
    byte focusIndex;

    public byte groupType;
    private String memberNames[];
    private short memberLevels[];
    private short memberScores[];
    public byte guildType;

    public short rowCount;

    public short rowStride;
    public int guildIds[];
    public String guildNames[];
    private String guildLeaders[];

    private short guildLevels[];
    public GuildScreen guildScreen;
    private int requestedId;
    public String[] effectNames2;
    public byte heroGrade;

    public byte heroKind;
    public short heroRank;

    public long lastUpdateTime;
    public byte dataMode;
    public byte[] optionBytes;
    public String optionText;


    private byte lastArgByte;
    public String[] descriptionLines;

    public int fixedValue;
    public byte[] bytePatch;
    public byte mapCode;

    public SkillGroup[] primaryGroups;

    public SkillGroup[] secondaryGroups;
    public byte groupCount;
    public byte[] mapBytes;

    public int currentTargetId;
    Request pendingRequest;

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
        this.guildTitles = new String[3];
        this.buffMode = 0;
        this.debuffMode = 0;
        this.scoreText = "1";
        this.bonusPoints = 0;
        this.minDamage = 0;
        this.maxDamage = 1;
        this.attrZ = -1;
        this.hitCount = 0;
        this.isCritical = false;
        this.focusIndex = 0;
        this.menuCursor = -1;
        this.gameData = controller;
        this.connection2 = new Connection2(this);
        this.screen = new CharacterScreen(this);
        this.gameScene = new PetScreen(controller, this);
        this.active = true;
        this.dialog2 = 0;
        this.counter = 0;
        this.startTime = Clock.now();
        this.initBuckets();
        this.resetTimers();
        this.initSlots();
        this.waiting = false;
        this.connection = new NetworkClient(this);
        this.messageBox = new MessageBox(this);
        this.friendList = new MapView(this);
        this.boardRenderer = new WorldState(this);
        this.settings = new Settings(this);
        this.menu = new ItemDatabase(this);
        
        // The shared hub is fetched only if nothing assigned navigator during the constructions
        // above. It is then bound to this screen and these packet buffers.
        if (this.navigator == null) {
            this.navigator = GameViewHub.getInstance();
        }
        this.navigator.setScreen(controller);
        this.navigator.configure(this.connection2, this.outPacket, this.reader);
    }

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
        flags3 = new byte[2];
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
        
        this.actionList = this.responseBuffers[responseBufferIndex];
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
        if ((value = (String)this.groupCooldowns.get(String.valueOf(key))) != null) {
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
                    final short skillId = (short) agc.id;
                    final ActionGauge candidate = (ActionGauge)this.slots[i];
                    if (skillId != candidate.id) {
                        for (byte j = 0; j < excludedIds.length; ++j) {
                            if (matchMode == 0) {
                                if (candidate.id == excludedIds[j]) {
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

  public final void handleKey(int n, final boolean b) {
		if (b) {
			// A locked player ignores key presses. Releases still reach the branch below, so a
			// held direction can still stop.
			if (player.isLocked()) {
				return;
			}
			// Number keys 49..56 pick a slot at offset n - 49 + getFlags(). With an offset of 8,
			// key 51 gives slot 10. The result must stay inside the 21 entries of slots.
			if (n >= 49 && n <= 56) {
				final byte b2 = (byte) (n - 49 + getFlags());
        byte classifySlot;
				if ((classifySlot = classifySlot(slots[b2])) <= -1)
					return;
				if (slots[b2].count == 0) {
					messageBox.show("V\u00e2\u0323t ph\u00e2\u0309m \u0111a\u0303 h\u00ea\u0301t");
					return;
				}
				// While waiting, the pressed slot is held in pendingAction. The branches below
				// reset it to -1 once the action actually starts.
				if (waiting) {
					pendingAction = b2;
				}
				if (classifySlot == 0) {
          ActionGauge slotInfo;
					if ((slotInfo = (ActionGauge) slots[b2]).type == 0) {
						// Holding states 1 and 2 together lets only slots with a nonzero
						// targetMode through. Holding state 1 alone blocks this kind entirely.
						if (player.hasState(1) && player.hasState(2)) {
							if (slotInfo.targetMode == 0) {
								return;
							}
						} else if (player.hasState(1)) {
							return;
						}
						chatEnabled = true;
						// Only slots at index 5 and above clear pendingAction, or set waiting when
						// repeats are allowed.
						if (canPerform(b2, false) && b2 >= 5) {
							if (!slotInfo.noRepeat) {
								waiting = true;
							}
							pendingAction = -1;
						}
					} else if (slotInfo.type == 5) {
						if (player.hasState(3)) {
							return;
						}
						if (canPerform(b2, false) && b2 >= 5) {
							pendingAction = -1;
						}
					} else if (slotInfo.type == 1) {
						if (player.hasState(3)) {
							return;
						}
						if (attemptAttack(b2)) {
							pendingAction = -1;
						}
					} else if (slotInfo.type == 2) {
						if (player.hasState(2)) {
							return;
            }
						chatEnabled = true;
						if (findTarget(false)) {
							waiting = true;
							pendingAction = -1;
						}
          }
				} else if (classifySlot == 1) {
          if (player.hasState(3)) {
						return;
					}
          // cooldown must be exactly 20 before this fires. Setting it to 0 blocks further uses
          // until something raises it back to 20.
          if (cooldown == 20) {
            if (inventory2.canCast(slots[b2].id, ((PlayerStats) player).level)) {
								send_do_action(objectManager.selectedType, objectManager.selectedId, (byte) -1, slots[b2].id);
								setMode((byte) 0);
								cooldown = 0;
              } else {
                messageBox.show("C\u00e2\u0301p kh\u00f4ng \u0111u\u0309");
            }
					}
				} else {
          int executeSkill;
          // Direction features hand back a key code -1..-4. Replacing n lets the movement block at
          // the end treat them like arrow keys.
          if (classifySlot == 2 && (executeSkill = executeSkill(b2)
            ) != 100000) {
            n = executeSkill;
					}
				}
			} else if (n == -5) {
				// The fire key acts only when status is 0 or an auto action is running.
				if (((PlayerStats) player).status == 0 || player.autoAction != 0) {
          // Firing while your own character is selected clears the selection.
          if (objectManager.selectedType == 3 && objectManager.selectedId == ((PlayerStats) player).id) {
						objectManager.select(false);
					} else if (objectManager.selectedType == 2) {
            CharacterStats player3;
            if ((player3 = (CharacterStats) objectManager.players.get(
              String.valueOf(objectManager.selectedId))) != null && player3.status != 2) {
							// A relation 1 player only starts waiting. Any other player is
							// interacted with only when it has menu options, is within 80 units,
							// and its menu is not option 4 alone.
							if (player3.relation == 1) {
								if (!player.hasState(2)) {
									waiting = true;
								}
              } else if (player3.menuOptions != null && Clock.inRange(
                ((Position) player3).posX,
                ((Position) player3).posY,
                ((Position) player).posX,
                ((Position) player).posY,
                80) && (!Clock.contains(player3.menuOptions, (byte) 4) || player3.menuOptions.length != 1)) {
								sendEnterMap(objectManager.selectedId);
							}
              }
          } else if (objectManager.selectedType == 3)
          {
            CharacterStats player4;
            if (objectManager.selectedId != ((PlayerStats) player).id) {
              if ((player4 = (CharacterStats) objectManager.characters.get(
                String.valueOf(objectManager.selectedId))
                ) != null)
              {
                // labels needs at least two entries here. Relation 0 characters fill them and open
                // status screen 16.
                if (((PlayerStats) player4).relation == 0) {
                  labels[0] = ((PlayerStats) player4).name;
                  labels[1] = player4.title;
                  targetUnit = player4;
                  gameData.selectedId = ((PlayerStats) player4).id;
                  setStatus((short) 16);
                } else if (((PlayerStats) player4).relation == 1 &&
                  ((PlayerStats) player4).stance != 2 &&
                  !player.hasState(2)) {
                  waiting = true;
                  }
                }
              }
          } else if (objectManager.selectedType == 9) {
            SpawnPoint spawnPoint =
              (SpawnPoint) objectManager.spawnPoints.get(String.valueOf(objectManager.selectedId));
            // Spawn points work only outside combat, when enabled is 1 and the player is within
            // slotCount units.
            if (player.combatState == 0 && spawnPoint.enabled == 1) {
              if (Clock.inRange(((Position) spawnPoint).posX,
                  ((Position) spawnPoint).posY,
                  ((Position) player).posX,
                  ((Position) player).posY,
                  slotCount
                  )) {
                  resetGameState2();
                  setRenderLock(false);
                  // The destination goes to counterA and counterB is reset to 0. A later direction
                  // key resets game state whenever counterB is still below counterA.
                  counterA = spawnPoint.destination;
                  counterB = 0;
                  sendTaskAction((byte) 0);
                  player.setMoveState((byte) 4);
                  player.setAnimation((byte) 16, Clock.directionTo(
                    player,
                    spawnPoint
                  ));
                } else {
                  messageBox.show("Qua\u0301 xa, ha\u0303y la\u0323i g\u00e2\u0300n");
                  }
              }
						} else {
            PlayerStats actor;
            if (objectManager.selectedType == 8 &&
              (actor =
              objectManager.find(objectManager.selectedId, (byte) 8)) != null
              && actor.stance != 2 && actor.relation != 0)
            {
              if (actor.relation == 1 && !player.hasState(2)) {
                waiting = true;
              }
            }
          }
				}
			} else if (n == 48) {
				// flagA records the last target group cycled. The cycle restarts only when
				// switching from another group, so repeated presses step through the same list.
				if (flagA != 0) {
					objectManager.resetCycle((byte) 0);
				}
				objectManager.cycleTarget((byte) 0);
				flagA = 0;
      }
		} else if (n >= 49 && n <= 56) {
			final byte b2 = (byte) (n - 49 + getFlags());
      byte classifySlot;
			if ((classifySlot = classifySlot(slots[b2])) == -1) {
				return;
			}
      int executeSkill2;
      if (classifySlot == 2 && slots[b2].id >= 3 &&
        slots[b2].id <= 6 &&
        (executeSkill2 = executeSkill(b2)
        ) != 100000) {
        n = executeSkill2;
			}
		}
    // -1..-4 are directions and -5 is fire. Directions drop waiting and any pending action before
    // the player sees the key. Fire is only forwarded.
    if (n <= -1 && n >= -5) {
      if (n != -5) {
        waiting = false;
				clearPending();
        if (counterB < counterA) {
          resetGameState2();
        }
      }
      player.onKey(n, b);
    }
  }

  // Returns a movement key code (-1..-4) for the direction features, else 100000
  private int executeSkill(int slot) {
    int n2 = 100000;
    // Features flagged in FeatureConfig.disabled are refused before the switch. Out-of-range ids
    // fall to the default and return 100000.
    if (FeatureConfig.disabled[slots[slot].id]) {
      messageBox.show("Ch\u01b0\u0301c n\u0103ng na\u0300y bi\u0323 c\u00e2\u0301m!");
      return n2;
    }
    switch (slots[slot].id) {
      case 0:
        gameData.open((short) 0);
        break;
      case 1:
        gameData.open((short) 16);
        break;
      case 2:
        gameData.open((short) 17);
        return n2;
      case 3:
        n2 = -1;
        break;
      case 4:
        n2 = -2;
        break;
      case 5:
        n2 = -3;
        break;
      case 6:
        n2 = -4;
        break;
      case 7:
        if (player.isAuto()) {
          messageBox.show("Ba\u0323n \u0111ang auto, kh\u00f4ng th\u00ea\u0309 di chuy\u00ea\u0309n");
          return n2;
        }
        if (player.combatState != 0) {
          messageBox.show("Trang tha\u0301i chi\u00ea\u0301n \u0111\u00e2\u0301u kh\u00f4ng th\u00ea\u0309 s\u01b0\u0309 du\u0323ng");
          return n2;
        }
        // This toggles busy. Turning it on sets move state 1 and animation 3 and zeroes restTicks.
        // Turning it off restores state 0 and animation 0. The position is sent in both cases.
        busy = !busy;
        if (busy) {
                      player.setMoveState((byte) 1);
                      player.setAnimation((byte) 3, player.direction);
          player.restTicks = 0;
          sendPosition(player);
        } else {
          player.setMoveState((byte) 0);
          player.setAnimation((byte) 0, player.direction);
          sendPosition(player);
          return n2;
        }
        return n2;
      case 8:
        prepareRest();
        sendRest();
        return n2;
      case 9:
        gameData.open((short) 3);
        gameData.flags[2] = false;
        return n2;
      case 10:
        gameData.open((short) 7);
        return n2;
      case 11:
        // This opens only when actorMap holds at least one entry.
        if (actorMap.size() <= 0) {
          messageBox.show("Ba\u0323n ch\u01b0a va\u0300o \u0111\u00f4\u0323i");
          return n2;
        }
        gameData.open((short) 21);
        return n2;
      case 12:
        gameData.showMenu = false;
              setStatus((short) 99);
        return n2;
      case 13:
        if (flagA != 1) {
          objectManager.resetCycle((byte) 1);
        }
        objectManager.cycleTarget((byte) 1);
        flagA = 1;
        return n2;
      case 14:
        if (flagA != 2) {
          objectManager.resetCycle((byte) 2);
        }
        objectManager.cycleTarget((byte) 2);
        flagA = 2;
        return n2;
      case 15:
        if (player.isAuto()) {
          messageBox.show("Ba\u0323n \u0111ang auto, kh\u00f4ng th\u00ea\u0309 di chuy\u00ea\u0309n");
          return n2;
        }
        if (player.rideState == 0) {
          player.setRiding(true);
        } else {
          player.dismount();
        }
        return n2;
      case 16:
        sendChangeServer();
        return n2;
      case 17:
        sendBlankRequest();
        return n2;
      case 18:
        characterSheet.open();
        return n2;
      case 19:
        gameData.open((short) 126);
        return n2;
      default:
        return n2;
    }
    return n2;
  }

  /**
   * Masking with 0xffff stops the short from sign-extending, so bits 0..15 map directly to warning
   * slots.
   */
  private boolean hasFlag(final byte b) {
    return Clock.hasBit(pageIndex & 0xffff, b);
  }

  private void setFlag(final byte b, final boolean b2) {
    pageIndex = (short) Clock.setBit(pageIndex & 0xffff, b, b2);
  }

  /**
   * This checks, in order, peace-only, mana, hp and weapon type, then sect. Each warning bit
   * remembers the last result, so a message shows only when a check starts failing and is re-armed
   * once it passes. When b2 is true this only probes range: it returns true in range and false out
   * of range without starting anything.
   */
  public final boolean canPerform(final byte b, final boolean b2) {
    if (objectManager.selectedType == 9) {
      return false;
    }
    if (selectedSlot != -1) {
      return false;
    }
    ActionGauge slotInfo = (ActionGauge) slots[b];
    if (slotInfo.type == 0 && player.equipment[4] == null) return false;

    // beginAction may change both flags. autoPlay left true means nothing started, which triggers
    // the reset at the end.
    autoPlay = true;
    actionDone = false;
    int n2 = 0;
    final boolean b3 = slotInfo.peaceOnly == 1 && player.combatState == 1;
    final boolean hasFlag = this.hasFlag((byte) 1);
    this.setFlag((byte) 1, b3);
    if (b3) {
      if (!hasFlag) {
        messageBox.show("Chi\u00ea\u0301n \u0111\u00e2\u0301u kh\u00f4ng s\u01b0\u0309 du\u0323ng!");
      }
      return false;
    }
    final boolean b4 = ((PlayerStats) player).mp >= slotInfo.manaCost;
    final boolean hasFlag2 = this.hasFlag((byte) 2);
    this.setFlag((byte) 2, !b4);
    if (!b4) {
      if (!hasFlag2) {
        messageBox.show("N\u00f4\u0323i l\u01b0\u0323c kh\u00f4ng \u0111u\u0309");
      }
      return false;
    }
    boolean b5 = player.hp >= slotInfo.hpCost;
    final boolean hasFlag3 = this.hasFlag((byte) 3);
    this.setFlag((byte) 3, !b5);
    if (!b5) {
      if (!hasFlag3) {
        messageBox.show("Ma\u0301u kh\u00f4ng \u0111u\u0309!");
      }
      return false;
    }
    final boolean b6 = slotInfo.fitsWeapon(player.weaponType);
    final boolean hasFlag4 = this.hasFlag((byte) 4);
    this.setFlag((byte) 4, !b6);
    if (!b6) {
      if (!hasFlag4) {
        messageBox.show("Loa\u0323i vu\u0303 khi\u0301 kh\u00f4ng phu\u0300 h\u01a1\u0323p!");
      }
      return false;
    }
    b5 = slotInfo.fitsSect(player.sect);
    this.setFlag((byte) 5, b5);
    if (!b5) {
      if (!hasFlag4) {
        messageBox.show("Pha\u0301i cu\u0309a ba\u0323n kh\u00f4ng th\u00ea\u0309 s\u01b0\u0309 du\u0323ng!");
      }
      return false;
    }

    if (slotInfo.selfCast > 0) {
      beginAction(b, ((Position) player).objectType, ((PlayerStats) player).id, ((Position) player).objectType, ((PlayerStats) player).id);
    }
    else {
      byte e2;
      if ((e2 = slotInfo.targetKind
            ) == 0) {
        beginAction(b,
            objectManager.selectedType,
            objectManager.selectedId,
            lastActionType,
            lastActorId);
      } else {
        PlayerStats object = (PlayerStats)
            objectManager.find(objectManager.selectedId, objectManager.selectedType);
        // A charged slot in state 2 aims at the remembered lastActorId/lastActionType, not the
        // current selection. Type 9 is never accepted as that target.
        if (slotInfo.chargeTime > 0 && slotInfo.chargeState == 2) {
          if (lastActionType == 9) {
            object = null;
          }
          else {
            object = (PlayerStats)
              objectManager.find(lastActorId,
                      lastActionType);
          }
        }

        if (object == null) return false;
        if (object.status == 2) return false;
        if (slotInfo.targetMode == 0) {
          if (object.relation == 0)
 {
              return false;
            }
          }

        if (Clock.inRange(
                ((Position) object).posX,
                ((Position) object).posY,
                ((Position) player).posX,
                ((Position) player).posY,
                slotInfo.range)) {
          if (b2) return true;

          beginAction(b,
              objectManager.selectedType,
              objectManager.selectedId,
              lastActionType,
              lastActorId);
        } else {
          if (b2) return false;

          // Out of range, the player switches to auto action 4. It walks toward the target only if
          // chatEnabled is set and targetKind is not 3. The slot is stored in pendingSkill.
          player.autoAction = 4;
          if (e2 != 3 && chatEnabled) {
            player.moveTo(((Position) object).posX,
                ((Position) object).posY,
                (byte) 3);
          }
          ((PlayerStats) player).pendingSkill = b;
          autoPlay = false;
        }
      }
    }

    // No action was started, so pending input, the charge state and the pose are all reset to
    // idle.
    if (autoPlay) {
      clearPending();
        slotInfo.chargeState = 0;
      player.setMoveState((byte) 0);
      player.setAnimation((byte) 0, player.direction);
    }
    return actionDone;
  }

  /**
   * Slots with id 0 do nothing. In state 0, a slot with a charge time starts charging unless the
   * selected slot holds the same skill id. Otherwise it fires once elapsed reaches its cooldown.
   * State 1 waits. State 2 fires at the remembered target b3/otherId. Kind 5 is sent as a skill
   * use, and every other kind as an interaction.
   */
  private void beginAction(final byte b, final byte b2, final int targetId, final byte b3, final int otherId) {
    if (slots[b].id > 0) {
      autoPlay = false;
      ActionGauge slotInfo;
      if ((slotInfo = (ActionGauge) slots[b]).chargeState == 0) {
        if (slotInfo.chargeTime > 0) {
          if (selectedSlot == -1) {
            clearPending();
            slotInfo.chargeState = 1;
            slotInfo.chargeTimer = 0;
            enterSlot(b);
            actionDone = true;
            return;
          }
          if (slotInfo.id != slots[selectedSlot].id) {
            clearPending();
            slotInfo.chargeState = 1;
            slotInfo.chargeTimer = 0;
            enterSlot(b);
            actionDone = true;
            return;
          }
        } else if (slotInfo.elapsed >= slotInfo.cooldown) {
          if (slotInfo.type == 5) {
            send_skill_action(b2,
                targetId,
                (int) b,
                slotInfo.id);
          } else {
            assignActor(b, objectManager.find(targetId, b2));
            sendAttackTarget((int) b,
                targetId,
                b2);
          }
          actionDone = true;
          refreshCooldowns(b);
          return;
        }
      } else if (slotInfo.chargeState != 1) {
        if (slotInfo.chargeState == 2) {
          if (slotInfo.type == 5) {
              send_skill_action(b2,
                  targetId,
                  (int) b,
                  slotInfo.id);
            } else {
              assignActor(b, objectManager.find(otherId, b3));
              sendAttackTarget((int) b,
                  otherId,
                  b3);
            }
            actionDone = true;
          refreshCooldowns(b);
        }
      }
    }
  }

  /**
   * This fires only when the slot id is positive, the slot is off cooldown and the level check
   * passes. On success the player stands idle, pending state is cleared and the slot's cooldowns
   * are refreshed.
   */
  private boolean attemptAttack(final int n) {
    boolean b = false;
    final ActionGauge slotInfo;
    if ((slotInfo = (ActionGauge) slots[n]).id > 0 && slotInfo.elapsed >= slotInfo.cooldown) {
      if (inventory2.canUse(slotInfo.id, ((PlayerStats) player).level)) {
        player.setMoveState((byte) 0);
        player.setAnimation((byte) 0, player.direction);
        clearPending();
        resetGameState2();
        sendSkillTarget((byte) -1, slotInfo.id);
        b = true;
        refreshCooldowns((byte) n);
      } else {
        // Warning bit 0 limits the level message to once. Dropping a matching pendingAction keeps
        // a waiting player from retrying the same slot.
        final boolean b2 = Clock.hasBit(pageIndex, (byte) 0);
        this.setFlag((byte) 0, true);
        if (!b2) {
          messageBox.show("C\u00e2\u0301p kh\u00f4ng \u0111u\u0309!");
        }
        if (waiting && pendingAction == n) {
          pendingAction = -1;
        }
      }
    }
    return b;
  }

  /**
   * Only relation 1 targets are considered. When b is true this only reports whether the target is
   * in range, without acting. Interactions are gated by actionGauge and restart it through
   * resetCooldown.
   */
  public final boolean findTarget(final boolean b) {
    if (selectedSlot != -1) {
      return false;
    }
    boolean b2 = false;
    if (objectManager.selectedType == 2) {
      final CharacterStats player2;
      if ((player2 = (CharacterStats) objectManager.players.get(String.valueOf(objectManager.selectedId))) != null && player2.status != 2 && player2.relation == 1) {
        if (Clock.inRange(
            ((Position) player2).posX,
            ((Position) player2).posY,
          ((Position) player).posX,
          ((Position) player).posY,
                slotCount)) {
          if (b) return true;

        if (actionGauge.elapsed >= actionGauge.cooldown) {
          confirmAction();
          sendAttackTarget(-1, objectManager.selectedId, objectManager.selectedType);
          b2 = true;
          resetCooldown();
        }
      } else if (!b) {
          // A pendingSkill of -1 marks the move as carrying no slot action. Traps below use auto
          // action 3 instead of 4.
          player.autoAction = 4;
          if (chatEnabled) {
            player.moveTo(((Position) player2).posX, ((Position) player2).posY, (byte) 3);
          }
          ((PlayerStats) player).pendingSkill = -1;
        } else {
          return false;
        }
      }
    } else if (objectManager.selectedType == 3) {
      final CharacterStats player3;
      if (objectManager.selectedId != ((PlayerStats) player).id && (player3 = (CharacterStats) objectManager.characters.get(String.valueOf(objectManager.selectedId))) != null) {
        if (((PlayerStats) player3).relation == 1 && Clock.inRange(((Position) player3).posX, ((Position) player3).posY, ((Position) player).posX, ((Position) player).posY, slotCount)) {
          if (b) return true;

          // Characters with stance 2 are in range but never interacted with.
          if (((PlayerStats) player3).stance != 2 && actionGauge.elapsed >= actionGauge.cooldown) {
            confirmAction();
            sendAttackTarget(-1, objectManager.selectedId, objectManager.selectedType);
            b2 = true;
            resetCooldown();
          }
        } else {
          if (b) return false;
        }
      }
    } else if (objectManager.selectedType == 8) {
      final TrapUnit trapUnit;
      if ((trapUnit = (TrapUnit) objectManager.traps.get(String.valueOf(objectManager.selectedId))) != null && trapUnit.status != 2 && trapUnit.relation == 1) {
        if (Clock.inRange(
            ((Position) trapUnit).posX,
            ((Position) trapUnit).posY,
            ((Position) player).posX,
          ((Position) player).posY,
          slotCount
          )) {
          if (b) return true;

          if (actionGauge.elapsed >= actionGauge.cooldown) {
            confirmAction();
            sendAttackTarget(-1, objectManager.selectedId, objectManager.selectedType);
            b2 = true;
            resetCooldown();
          }
        } else if (!b) {
          player.autoAction = 3;
            if (chatEnabled) {
              player.moveTo(((Position) trapUnit).posX,
                  ((Position) trapUnit).posY,
                  (byte) 3);
            }
            ((PlayerStats) player).pendingSkill = -1;
        }
            else {
          return false;
        }
      }
    }
    return b2;
  }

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
        this.lastReceiveTime = Clock.now();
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
                        this.readLoginResult();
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
                        this.readItemInfoList();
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
                        this.readSlots();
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
                    case 750: // the project's own id: the player's commands, the basic attack first
                        this.readCommandList();
                        break;
                    case 72:
                        this.askCancelAction();
                        break;
                    case 73:
                        this.handleOptionList();
                        break;
                    case 74:
                        this.onShopBuyResult();
                        break;
                    case 75:
                    case 478:
                        this.readNpcShop();
                        break;
                    case 763:
                        this.handleBagUpdate();
                        break;
                    case 76:
                        this.handlePurchaseResult();
                        break;
                    case 77:
                        this.readFieldTable();
                        break;
                    case 78:
                        // The depot (page 70): its slots go to equipped, which the page and its
                        // replies (79-81, 641 with 5) use.
                        this.onSlotList();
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
                        this.actionPanel.readCreateResult();
                        break;
                    case 97:
                        this.actionPanel.readNewsSent();
                        break;
                    case 98:
                        this.actionPanel.readMemberEntry();
                        break;
                    case 99:
                        this.actionPanel.readFamilyList();
                        break;
                    case 102:
                        this.actionPanel.readDeleteResult();
                        break;
                    case 103:
                        this.actionPanel.readDisband();
                        break;
                    case 105:
                        this.actionPanel.readLeaveResult();
                        break;
                    case 107:
                        this.actionPanel.readGuildInfo();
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
                        ((CharacterStats) this.player).frame = 0;
                        this.player.setAnimation((byte) 0, this.player.direction);
                        this.syncPosition(0, 0, this.player.direction);
                        this.completeQuest();
                        break;
                    case 123:
                        this.invitePending = false;
                        this.player.setState((byte) 0);
                        ((CharacterStats) this.player).frame = 0;
                        this.player.setAnimation((byte) 0, this.player.direction);
                        this.syncPosition(0, 0, this.player.direction);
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
                        this.onCombineInfo();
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
                        this.actionPanel.readUpgradeResult();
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
                        this.actionPanel.readGuildDetails();
                        break;
                    case 254:
                        this.actionPanel.readSaveNews();
                        break;
                    case 255:
                        this.readTaskDetails();
                        break;
                    case 259:
                        this.actionPanel.readPlayerGuild();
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
                        this.onSellResult();
                        break;
                    case 266:
                        this.onOutfitUpdate();
                        break;
                    case 267:
                        this.onEntityStateUpdate();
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
                        this.actionPanel.readJoinResult();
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
                        this.readMoneyChange();
                        break;
                    case 282:
                        this.readCouponChange();
                        break;
                    case 283:
                        this.readGoldChange();
                        break;
                    case 284:
                        this.readMeritChange();
                        break;
                    case 285:
                        this.readContributionChange();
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
                        PlayerStats entity = (PlayerStats) this.objectManager.find(objectId, objectType);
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
                        this.readDetailResult();
                        break;
                    case 340: {
                        byte action = this.reader.readByte();
                        byte itemCount = this.reader.readByte();
                        if (action == 1) {
                            for (byte index = 0; index < itemCount; index++) {
                                Item3 item = new Item3();
                                item.read(this.reader);
                                this.addItem(item);
                            }
                        } else {
                            for (byte index = 0; index < itemCount; index++) {
                                short itemId = this.reader.readShort();
                                String key = String.valueOf(itemId);
                                Item3 item = this.player.findItem(key);
                                if (item != null) {
                                    if (item.category == 0) {
                                        this.inventory2.remove(itemId);
                                    }
                                    this.player.skills.remove(key);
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
                                this.player.equipment[slotIndex] = (ItemInfo) item;
                                if (this.protocolVersion != 10) {
                                    this.applyIdValue(item.category, item.templateId);
                                }
                                if (this.player.remapSlots) {
                                    slotIndex = Actions.slotMap[slotIndex];
                                }
                                this.player.setEquip(this.player.equipment[slotIndex].itemId, slotIndex);
                                this.readQuestFlags(this.player, slotIndex, (byte) 1);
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
                        if (!StringUtil.isEmpty(message)) {
                            this.messageBox.showMessage(message);
                        }
                    }
                    break;
                    case 348:
                        this.aiEnabled = this.reader.readBoolean();
                        break;
                    case 349:
                        this.readQuestFlags(this.player, 3);
                        break;
                    case 362:
                        this.readEffectTables();
                        break;
                    case 363:
                        this.readDetail();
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
                        this.itemPanel.readAddMemberResult();
                        break;
                    case 371:
                        this.itemPanel.readMessageSent();
                        break;
                    case 372:
                        this.itemPanel.readMemberEntry();
                        break;
                    case 373:
                        this.itemPanel.readMemberList();
                        break;
                    case 374:
                        this.itemPanel.readDeleteResult();
                        break;
                    case 375:
                        this.itemPanel.readRenewResult();
                        break;
                    case 376:
                        this.itemPanel.readMemberEntry();
                        break;
                    case 377:
                        this.itemPanel.readLeaveResult();
                        break;
                    case 378:
                        this.itemPanel.readSetRoleResult();
                        break;
                    case 380:
                        this.itemPanel.readSaveResult();
                        break;
                    case 381:
                        this.itemPanel.readGuildDetails();
                        break;
                    case 382:
                        this.itemPanel.readJoinResult();
                        break;
                    case 384:
                        this.itemPanel.readContributeResult();
                        break;
                    case 385:
                        this.itemPanel.readGuildInfo();
                        break;
                    case 386:
                        this.itemPanel.readSkillList();
                        break;
                    case 387:
                        this.itemPanel.readLevelUpResult();
                        break;
                    case 388:
                        this.itemPanel.readTrainResult();
                        break;
                    case 389:
                        this.itemPanel.readLearnResult();
                        break;
                    case 392:
                        this.parseNameList();
                        break;
                    case 394:
                        this.parseSkillTree();
                        break;
                    case 395:
                        this.gameScene.readPetList(this.reader);
                        break;
                    case 396:
                        this.parseToggleWeapon();
                        break;
                    case 397:
                        this.parseRemoveItem();
                        break;
                    case 398:
                        this.gameScene.handlePetDetail();
                        break;
                    case 399:
                        this.gameScene.readSkillList(this.reader);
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
                        this.gameScene.readSkillMove(this.reader);
                        break;
                    case 414:
                        this.gameScene.readSkillStep(this.reader);
                        break;
                    case 415:
                        this.gameScene.readSkillSync(this.reader);
                        break;
                    case 416:
                        this.gameScene.readPetUpdate(this.reader);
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
                        this.itemPanel.readFormationCount();
                        break;
                    case 433:
                        this.itemPanel.readMessageResult();
                        break;
                    case 434:
                        this.itemPanel.readFormationAccess();
                        break;
                    case 435:
                        this.itemPanel.readFormationDetail();
                        break;
                    case 436:
                        this.handleTurnEnd();
                        break;
                    case 437:
                        this.handleStatus();
                        break;
                    case 439:
                        this.readStatus2();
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
                        this.gameScene.readDepot(this.reader);
                        break;
                    case 448:
                        this.gameScene.readTrainResult(this.reader);
                        break;
                    case 449:
                        this.gameScene.readDepotStatus(this.reader);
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
                        this.gameScene.readPetDetail(this.reader);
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
                        this.readNameList();
                        break;
                    case 505:
                        this.readSlotStates();
                        break;
                    case 507:
                        this.readStatusCheck();
                        break;
                    case 508:
                        this.readActionResult();
                        break;
                    case 509:
                        this.readTradeResult();
                        break;
                    case 510:
                        this.readProfile();
                        break;
                    case 511:
                        this.readMoneyState();
                        break;
                    case 513:
                        this.readFriendTable();
                        break;
                    case 514:
                        this.handleResponse();
                        break;
                    case 515:
                        this.readOkOrError();
                        break;
                    case 516:
                        this.readBuffUpdate();
                        break;
                    case 517:
                        this.handleCommand517();
                        break;
                    case 518:
                        this.handleCommand518();
                        break;
                    case 525:
                        this.readTitleList();
                        break;
                    case 526:
                        this.readRemoveResult();
                        break;
                    case 527:
                        this.readTownList();
                        break;
                    case 528:
                        this.readTextInfo();
                        break;
                    case 532:
                        this.resetGameState2();
                        break;
                    case 533:
                        this.readErrorMessage();
                        break;
                    case 534:
                        this.readGroupData();
                        break;
                    case 535:
                        this.readLeaderInfo();
                        break;
                    case 537:
                        this.actionPanel.readMemberList();
                        break;
                    case 538:
                        this.readGuildScreen();
                        break;
                    case 540:
                        this.actionPanel.readMerchantList();
                        break;
                    case 541:
                        this.actionPanel.readSetResult();
                        break;
                    case 542:
                        this.actionPanel.readDeleteMerchant();
                        break;
                    case 543:
                        this.actionPanel.readMerchantInfo();
                        break;
                    case 544:
                    case 545:
                    case 546:
                        this.readTimerReply();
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
                        this.readErrorText();
                        break;
                    case 583:
                        this.readGroupList();
                        break;
                    case 584:
                        this.readSkillSlots();
                        break;
                    case 589: {
                        byte skillCount = this.reader.readByte();
                        if (skillCount > 0) {
                            this.setMode(MODE_WAIT);
                            Skill.costType = this.reader.readByte();
                            this.gameData.buttons = new Skill[skillCount];
                            for (int index = 0; index < skillCount; index++) {
                                this.gameData.buttons[index] = new Skill();
                                this.readTamingSkill(this.gameData.buttons[index]);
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
                            this.readTamingSkill(this.gameData.getCurrentSkill());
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
                        this.readSkillEntries();
                        break;
                    case 597:
                        this.mapPanel.handleCommand((int) command);
                        break;
                    case 601:
                        this.readSkillMenu();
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
                        this.mapPanel.countdownSeconds = this.reader.readLong();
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
                        this.readMapBytes();
                        break;
                    case 642:
                        this.readBoardCollection();
                        break;
                    case 643:
                        this.readBattleResult();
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
                    case 730:
                        this.readWorldMenu();
                        break;
                    case 841: // the project's own id: the answer to the Weibo binding
                        this.readWeiboBinding();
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

    /**
     * Clears canDrawCharacter even when the list is not sent. Only type 1 carries member rows:
     * four strings each, then a fifth string parsed as a byte id. The member's second field is
     * parsed as a short, so non-numeric text throws NumberFormatException.
     */
    private void handlePartyList() {
		this.gameData.canDrawCharacter = false;	
		
		byte type;
		if((type = this.reader.readByte()) == 1){
			final byte length = this.reader.readByte();
			this.partyMembers = new String[length][4];
			
			for(int i = 0; i < length; i++){
				this.partyMembers[i][0] = this.reader.readString();
				this.partyMembers[i][1] = this.reader.readString();
				this.partyMembers[i][2] = this.reader.readString();
				this.partyMembers[i][3] = this.reader.readString();
				
				this.applyIdValue(Byte.parseByte(this.reader.readString()), Short.parseShort(this.partyMembers[i][1]));
			}
			
			this.messageBox.showWithIcon("C\u00e2\u0300u phu\u0301c tha\u0300nh c\u00f4ng", 631, (short)-1);
			
			this.dialogOpen = true;
		}
	}

    /**
     * lastKey stores the opposite of type, so type 0 stores 1 and type 1 stores 0. The request
     * goes out under 634, the same id handleGuildPrompt gives its dialog.
     */
    public final void sendTradeRequest(final byte code, final byte type, final int value){
		// The canvas's upgrade pages call this name with the side (0 bag, 1 worn), the slot and
		// the upgrade kind: that is the upgrade request (152), whose replies 152 and 154 they
		// read; the ride together sends code -1, its refusal type -1.
		if (code >= 0 && type >= 0) {
			sendTileAction(code, type, (byte) value);
			return;
		}
		this.outPacket.reset();
		this.outPacket.writeByte(code);
		this.outPacket.writeByte(type);
		this.outPacket.writeInt(value);
		this.lastKey = (byte)(1 - type);
		this.connection2.sendPacket(634, this.outPacket.toBytes());
	}

    /**
     * The dialog keeps the asker's id (chatTick) in arg1, and lastKey keeps the prompt type, for the
     * answer sent later (accept 627, refuse 634).
     */
    private void handleGuildPrompt() {
		this.setMode((byte)0);
		final byte type = this.reader.readByte();
		final int chatTick = this.reader.readInt();
		 final String playerName = this.reader.readString();
		 final String message = String.valueOf(playerName) + ((type == 0) ? "Xin phe\u0301p" : "M\u01a1\u0300i") + "C\u01b0\u01a1\u0303i chung v\u01a1\u0301i ba\u0323n, co\u0301 \u0111\u00f4\u0300ng y\u0301 kh\u00f4ng?";
		 
		 Dialog dialog = this.messageBox.createDialog(message, 634);
		 dialog.arg1 = chatTick;
		 
		 this.lastKey = type;
		 
		 this.messageBox.openDialog(dialog);
	}

    private void handleGuildClear() {
		this.setMode((byte)0);
		this.reader.readInt();

		this.player.selecting = false;
		this.player.pendingTarget = false;
		this.player.target = null;
	}

    /**
     * Sends the inverse of selecting along with the selected index.
     */
    public final void sendChatStatus() {
		this.outPacket.reset();
		this.outPacket.writeBoolean(!this.player.selecting);
		this.outPacket.writeInt(this.player.selectedIndex);
		this.connection2.sendPacket(628, this.outPacket.toBytes());
	}

    private void handleGuildInfo() {
		this.setMode((byte)0);
		
		this.player.selecting = this.reader.readBoolean();
		
		final byte kind = this.reader.readByte();
		final int targetId = this.reader.readInt();
		final String name = String.valueOf(targetId);
		final byte status = this.reader.readByte();
		
		this.applyTradeWindow(this.player, targetId, name, status, kind);
	}

    public final boolean sendSkillUse(final byte kind, final int slotId) {
		this.outPacket.reset();
		this.outPacket.writeByte(kind);
		this.outPacket.writeInt(slotId);
		
		return this.connection2.sendPacket(627, this.outPacket.toBytes());
	}

    /**
     * Falls back to the player's target when the owner is not found. With neither, it returns
     * before reading the rest of the packet.
     */
    private void handleTradeWindow() {
		final int ownerId = this.reader.readInt();
		Combatant enemy = (Combatant)this.objectManager.findObject(ownerId, (byte)3);
		if(enemy == null) {
			enemy = this.player.target;
		}
		
		if(enemy == null) {
			return;
		}
		
		
		enemy.active = true;		
		
		final int id = this.reader.readInt();
		final String name = String.valueOf(id);
		final byte animState = this.reader.readByte();
		final boolean visible = this.reader.readBoolean();
		
		if(!visible) {
			enemy.ready = false;
			enemy.detail = null;
			
			// The player's targeting is reset only when the hidden id is the player's own object
			// and a target was pending.
			if(id == ((PlayerStats)this.player).objectId && this.player.pendingTarget) {
				this.player.pendingTarget = false;
				this.player.target = null;	
				this.player.resetTarget((byte)0);
				this.player.setActionState((byte)0, (byte)2);
				this.player.setCursor((byte)-1, -1);				
				
			}
			return;
		}
		this.applyTradeWindow(enemy, id, name, animState, enemy.lastStatus);
	}

    /**
     * Only animState 3 reads a full character block. Any other kind needs enemy.detail to be set
     * already, because it is dereferenced below.
     */
    private void applyTradeWindow(final Combatant enemy, final int itemId, final String itemName, final byte animState, final byte lastStatus) {
		final byte kind = animState;
		// kind 3: the packet carries the full character data of the target
		if(kind == 3)
		{			
			CharacterStats cs;
			if((cs = new CharacterStats()).running && ((PlayerStats)cs).kind == 2) {
				((PlayerStats)cs).flagged = true;
			}
			else
			{
				cs.running = true;
				((PlayerStats)cs).kind = 0;
			}
			
			((PlayerStats)cs).name = this.reader.readString();
			cs.rank = this.reader.readByte();
			cs.setLevel(this.reader.readByte());
			
			cs.hasStats = true;
			
			final short strength = this.reader.readShort();
			
			cs.setClass(this.reader.readByte());
			cs.gender = this.reader.readByte();
			
			cs.setMaxHp(strength);
			
			final byte size = this.reader.readByte();
			
			for(byte i = 0; i < size; i++){				
				this.readQuestFlags(cs, this.reader.readByte(), this.reader.readByte());
			}	
			final byte length = this.reader.readByte();
			cs.setSlotCount(length);
			int index = 0;
			int damage = 0;
			for(byte count = 0; count < length; count++){
				cs.setSlotItem(this.reader.readShort(), count);
			}
			
			enemy.detail = cs;
		}
		
		enemy.slotId = itemId;		
		
		enemy.detail.setCharState(((PlayerStats)enemy.detail).level);
		enemy.detail.setActionState(enemy.animState, lastStatus);
		enemy.ready = true;
	}

    /**
     * Type 0 waits for the personal list; any other type carries a text shown under 626.
     */
    private void handleResultMessage() {
		final byte type = this.reader.readByte();
		if(type == 0) {
					
			this.setMode(MODE_WAIT);
			this.actionPanel.readPersonalList();
		}
		else
		{
			this.setMode((byte)0);
		
			this.messageBox.sendText(this.reader.readString(), 626);
		}
	}

    private void handleScriptStart() {
		this.setMode((byte)0);
		
		if(this.reader.readBoolean())
		{
			this.settings = new Settings(this);
			this.settings.load(this.reader);
		}
	}

    private void handleLevelUp() {
		this.setMode(MODE_WAIT);
		
		this.count = this.reader.readByte();
		Config.sessionTimeout = this.reader.readInt();
	}

    /**
     * Table layout: a short row count, then per row a short length followed by that many bytes.
     * The name and count arrays get one row per table row, two columns each.
     */
    private void loadItemData() {
		GameScreen.lowThreshold = this.reader.readByte();
		GameScreen.highThreshold = this.reader.readByte();
		
		initTable = new byte[this.reader.readShort()][];
		for (int i = 0; i < initTable.length; i++)
        {
			final short length = this.reader.readShort();
            initTable[i] = new byte[length];
			
            for (int count = 0; count < length; count++)
            {	

				initTable[i][count] = this.reader.readByte();
            }
        }
		
		this.itemNames3 = new String[initTable.length][2];
        this.itemCounts2 = new int[initTable.length][2];
		
		this.connection.setServerAddress(this.reader.readString());
		this.connection.setHost(this.reader.readString());
	}

    /**
     * flagC 2 has no result byte or message and only raises the enemy question. The id (tradeValue,
     * which the enemy list also sets) and playerName2 are read in every case; sendMoveRequest sends
     * the id back.
     */
    private void handleGuildAction() {
		this.setMode((byte)0);		
		
		this.flagC = this.reader.readByte();
		
		if(this.flagC != 2){			
			final byte type;
			if((type = this.reader.readByte()) == 0)
				this.messageBox.show(this.reader.readString());
			else if(this.flagC == 1)
				this.messageBox.show("Th\u00eam ke\u0309 thu\u0300 tha\u0300nh c\u00f4ng");
			else
			{
				// Only this branch also resets the game state and sends the default level.
				this.messageBox.show("Xoa\u0301 ke\u0309 thu\u0300 tha\u0300nh c\u00f4ng");
				this.gameData.state = 0;
				this.sendCountedValue((byte)0, Config.defaultLevel);
			}
		}
		
		this.tradeValue = this.reader.readInt();
		this.playerName2 = this.reader.readString();
		
		if(this.flagC == 2)
			this.enemyPromptPending = true;
	}

    /**
     * Enters stateReady before sending so no other request starts meanwhile.
     */
    public final boolean sendMoveRequest(final byte code){
		this.setMode(stateReady);
		
		this.outPacket.reset();
		this.outPacket.writeByte(code);
		this.outPacket.writeInt(this.tradeValue);
		
		return this.connection2.sendPacket(52, this.outPacket.toBytes());
	}

    private void handleNoticeText() {
		this.setMode((byte)0);
		
		final String title = this.reader.readString();
		final String text = this.reader.readString();
		// Null or empty text adds nothing.
		if(null != text && !"".equals(text)){
			this.addNotice(new DataPacket(title, text, 16777215, this, (byte)3));
			
			this.aiController = null;
			this.aiController = this.currentNoticeTop();
		}
	}

    private void addNotice(final DataPacket notice) {
		if(null != notice)
			this.mapObjects.addElement(notice);
	}

    /**
     * mapObjects works as a stack: the shown notice is the last one added. inGuild is only set
     * while debugMode is false.
     */
    private DataPacket currentNoticeTop() {
	    DataPacket notice = null;
	    final Vector vector = this.mapObjects;
		int size;
	    if((size = vector.size()) > 0) {
			notice = (DataPacket)vector.elementAt(size - 1);
		}
	    
	    if(null != notice && !debugMode) {
	    	this.inGuild = true;
	    }
	    
	    return notice;
	}

    /**
     * Removes the top notice and shows the one below it. inGuild is cleared once none remain.
     */
    public final void popNotice() {
	    this.aiController = null;
	    final Vector vector = this.mapObjects;
	    int size;
	    if((size = vector.size()) > 0) {
	    	vector.removeElementAt(size - 1);
	    }
	    
	    this.aiController = this.currentNoticeTop();
	    
	    if(null == this.aiController) {
	    	this.inGuild = false;
	    }
	}

    private void handleDeliveryResult() {
		this.setMode((byte)0);
		
		final byte result;
		if((result = this.reader.readByte()) == 1){
			this.isCritical = false;
			
			final String info = this.reader.readString();
			this.addNotice(new DataPacket("Ba\u0309ng c\u00f4ng ca\u0301o", info, 16777215, this, (byte)3));
		}
		else{
			// The no-notice message shows only while isCritical is set, and clearing the flag
			// limits it to one showing.
			if(this.isCritical){
				this.isCritical = false;
				this.messageBox.show("Ta\u0323m th\u01a1\u0300i kh\u00f4ng co\u0301 c\u00f4ng ca\u0301o");
			}
			
			debugMode = false;
		}
	}

    // The world's soft-key menu (screen 11), reply 730 of the project's own: [byte n, n x (short
    // action, str label)]; a chosen entry runs GameScreen.handleEvent with its action.
    private void readWorldMenu() {
        Effect[] entries = new Effect[this.reader.readByte()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new Effect(this.reader.readShort(), this.reader.readString());
        }
        this.menu.setItems(entries);
    }

    private void handleShopList() {
		final byte length;
		// A length of zero or less leaves the menu untouched.
		if((length = this.reader.readByte()) > 0)
		{
			final ShopItem[] items = new ShopItem[length];
			for(byte i = 0; i < length; i++)
			{
				(items[i] = new ShopItem()).read(this.reader);
			}
			// A filled menu is updated entry by entry by id. An empty one takes the whole array.
			if(this.menu.getCount() > 0)
			{
				this.menu.beginUpdate(true);
				
				for(byte count = 0; count < length; count++)
				{
					this.menu.addItem(items[count].getId(), items[count]);
				}
			}
			else
			{
				this.menu.setItems(items);
			}
		}
	}

    private void handleTradeStatus() {
		this.setMode((byte)0);
		
		// result and animState are always read. Results other than 0 and 1 leave gameData.state
		// unchanged.
		final byte result = this.reader.readByte();
		
		this.infoText = this.reader.readString();
		
		final byte animState = this.reader.readByte();
		
		if(result == 1){
			this.gameData.state = 3;			
		}
		else if(result == 0){
			this.gameData.state = 2;
			
			if(animState == 1){
				this.applyActorState(this.player, 3);		
			}
		}
	}

	/**
	 * Runs once per frame. A watchdog stop returns before anything else updates, so commands,
	 * gauges and queues freeze.
	 */
	public final void updateFrame() {
		// the frame counter wraps around at 0xFFFFFF
		if(currentTime == 16777215) {
			currentTime = 0;
		} else {
			++currentTime;
		}
		// The watchdog applies only when protocolVersion is positive or exactly -10. The 70 s
		// check runs first, so an expired session stops before retrying is touched. From 40 s on,
		// retrying is switched off.
		if((this.protocolVersion > 0 || this.protocolVersion == -10)
				&& this.connection2 != null && Connection2.watching) {
			if(this.connection2.stateCode != Connection2.stateReady
					&& this.connection2.stateCode != 0) {
				this.active = false;
				return;
			}
			if(Clock.now() - this.startTime >= 70000L) {
				this.active = false;
				return;
			}
			if(Clock.now() - this.startTime >= 40000L) {
				Connection2.retrying = false;
			}
		}
		this.executeCommands();
		if(this.objectManager != null) {
			this.objectManager.updateObjects();
		}
		if(this.player != null && this.player.activeTimer != null && !this.player.activeTimer.running) {
			this.player.activeTimer = null;
		}
		// Counts up one per frame and stays at 20.
		if(this.cooldown < 20) {
			++this.cooldown;
		}
		int unusedCount = 0;
		// Advances by barWidth and is clamped to the cooldown. Example: cooldown 100, elapsed 95,
		// barWidth 10 gives 100, not 105.
		if(this.actionGauge.elapsed < this.actionGauge.cooldown) {
			this.actionGauge.elapsed += GameScreen.barWidth;
			if(this.actionGauge.elapsed >= this.actionGauge.cooldown) {
				this.actionGauge.elapsed = this.actionGauge.cooldown;
			}
		}
		// Only slots that classifySlot returns 0 for are gauges. Phase 1 fills progress toward
		// limit. Phases 0, 2 and 3 advance elapsed to the cooldown and settle at phase 0. Other
		// phases are left alone.
		for(byte itr = 0; itr < this.slots.length; ++itr) {
			if(this.slots[itr] != null && classifySlot(this.slots[itr]) == 0) {
				final ActionGauge actiongauge = (ActionGauge)this.slots[itr];
				// A selected slot with a zero limit cannot charge, so the selection is dropped and
				// the cursor reset.
				if(this.selectedSlot == itr && actiongauge.limit == 0) {
					actiongauge.phase = 0;
					this.selectedSlot = -1;
					this.player.clearSelection();
					this.player.resetTarget((byte)0);
					this.player.setCursor((byte)0, this.player.cursorPos);
				}
				if(actiongauge.phase == 1) {
					if(actiongauge.progress < actiongauge.limit) {
						actiongauge.progress += GameScreen.barWidth;
						if(actiongauge.progress >= actiongauge.limit) {
							actiongauge.progress = actiongauge.limit;
						}
					}
					if(actiongauge.progress >= actiongauge.limit) {
						this.selectedSlot = -1;
						this.resetTurnState();
						actiongauge.phase = 2;
						this.canPerform(itr, false);
					}
					// Skips the refill so a slot that just entered phase 2 does not also refill
					// this frame.
					continue;
				}
				if(actiongauge.phase != 2 && actiongauge.phase != 3 && actiongauge.phase != 0) {
					continue;
				}
				if(actiongauge.elapsed < actiongauge.cooldown) {
					actiongauge.elapsed += GameScreen.barWidth;
				}
				if(actiongauge.elapsed >= actiongauge.cooldown) {
					actiongauge.elapsed = actiongauge.cooldown;
					actiongauge.phase = 0;
				}
			}
		}
		// counterB climbs to counterA in barWidth steps. The task action and reset fire once on
		// arrival, then stay quiet until counterA is raised.
		if(counterB < counterA) {
			counterB += GameScreen.barWidth;
			if(counterB >= counterA) {
				counterB = counterA;
				this.sendTaskAction((byte)1);
				this.resetGameState2();
			}
		}
		// Auto-play needs waiting and positive energy. A pending action is cleared only when it
		// succeeds; otherwise the first five slots are scanned, and those slots must be non-null.
		pendingCheck: {
			if(!this.waiting || this.player.energy <= 0) {
				break pendingCheck;
			}
			if(this.pendingAction != -1 && this.slots[this.pendingAction].type != 2) {
				if(this.slots[this.pendingAction].type == 0) {
					if(this.canPerform(this.pendingAction, false)) {
						this.pendingAction = -1;
						break pendingCheck;
					}
				} else if(this.slots[this.pendingAction].type == 1 && this.attemptAttack(this.pendingAction)) {
					this.pendingAction = -1;
					break pendingCheck;
				}
			}
			if(this.waiting) {
				boolean flag = false;
				for(byte itr2 = 0; itr2 < 5; ++itr2) {
					if(this.slots[itr2].id >= -1 && this.slots[itr2].type >= 0) {
						flag = true;
						break;
					}
				}
				if(flag) {
					boolean flag2 = false;
					for(byte itr3 = 0; itr3 < 5; ++itr3) {
						if(this.slots[itr3].id >= -1 && this.slots[itr3].type >= 0
								&& this.slots[itr3].type == 0 && this.canPerform(itr3, false)) {
							flag2 = true;
							break;
						}
					}
					if(!flag2) {
						// Runs when no slot among the first five is ready.
						this.findTarget(false);
					}
				} else {
					this.findTarget(false);
				}
			}
		}
		int itr4;
		// Sends every queued entry in one packet 11: mode byte, short count, then id and idText
		// per entry. idText must be numeric. Values above 32767 wrap, so "40000" becomes -25536.
		// The list is emptied so each entry goes out once.
		if((itr4 = this.buffList.size()) != 0) {
			final Vector buffList = this.buffList;
			this.outPacket.reset();
			this.outPacket.writeByte(downloadMode);
			itr4 = buffList.size();
			this.outPacket.writeShort((short)itr4);
			for(int i = 0; i < itr4; ++i) {
				final GameObject gameobject2 = (GameObject)buffList.elementAt(i);
				this.outPacket.writeString(gameobject2.getId());
				this.outPacket.writeShort((short)Integer.parseInt(gameobject2.idText));
			}
			this.connection2.sendPacket(11, this.outPacket.toBytes());
			this.buffList.removeAllElements();
		}
		// Removes at most one finished effect per frame. Stopping after the removal also avoids
		// skipping the entry that shifts into its index.
		for(byte itr5 = 0; itr5 < this.effects.size(); ++itr5) {
			final Effect effect = (Effect)this.effects.elementAt(itr5);
			final boolean finished = effect.ownerId == effect.expectedId;
			if(finished) {
				DataCache.removeEntry(((EffectBase)effect).cacheKey, effect.effectKey);
			}
			if(finished) {
				this.effects.removeElementAt(itr5);
				break;
			}
		}
		// Only the first priority-0 effect is applied per frame, and its result replaces the
		// shared cache.
		for(byte itr6 = 0; itr6 < this.effects.size(); ++itr6) {
			final Effect effect = (Effect)this.effects.elementAt(itr6);
			if(effect.priority == 0) {
				cache = effect.applyTo(cache);
				break;
			}
		}
		// send the next queued packet once no request is pending
		if(this.dialog2 == 0 && this.partyMembers2.size() > 0 && this.guildMembers.size() > 0) {
			// guildMembers holds {packet id, flag} and partyMembers2 holds the payloads. They pair
			// by position, so both heads are removed together to stay aligned. Flag 1 enters
			// stateReady before sending.
			final int[] array = (int[])this.guildMembers.elementAt(0);
			final byte[] array2 = (byte[])this.partyMembers2.elementAt(0);
			this.guildMembers.removeElementAt(0);
			this.partyMembers2.removeElementAt(0);
			if(array[1] == 1) {
				this.setMode(stateReady);
			}
			this.connection2.sendPacket(array[0], array2);
		}
		// Each of these queues shows one entry at a time. The head is taken when idle, then aged
		// by barWidth while its duration is positive. A duration of zero or less keeps it until
		// cleared elsewhere.
		final GameSession gameSession2 = this;
		if(!gameSession2.effectActive) {
			if(gameSession2.notices.size() > 0) {
				gameSession2.currentEffect = (TextListMenu)gameSession2.notices.elementAt(0);
				gameSession2.effectActive = true;
				gameSession2.notices.removeElementAt(0);
			}
		} else if(gameSession2.currentEffect.originX > 0) {
			gameSession2.currentEffect.originY += GameScreen.barWidth;
			if(gameSession2.currentEffect.originY > gameSession2.currentEffect.originX) {
				gameSession2.effectActive = false;
				gameSession2.currentEffect = null;
			}
		}
		final GameSession gameSession3 = this;
		// Notices are peeked, not removed; popNotice or expiry removes them.
		if(!gameSession3.inGuild) {
			if(gameSession3.mapObjects.size() > 0) {
				gameSession3.aiController = gameSession3.currentNoticeTop();
			}
		} else if(gameSession3.aiController.duration > 0) {
			gameSession3.aiController.elapsed += GameScreen.barWidth;
			if(gameSession3.aiController.elapsed > gameSession3.aiController.duration) {
				gameSession3.inGuild = false;
				gameSession3.aiController = null;
			}
		}
		final GameSession gameSession4 = this;
		if(!gameSession4.isDead) {
			if(gameSession4.allies.size() > 0) {
				gameSession4.currentStatus = (StatusEffect)gameSession4.allies.elementAt(0);
				gameSession4.isDead = true;
				gameSession4.allies.removeElementAt(0);
			}
		} else if(gameSession4.currentStatus.duration > 0) {
			gameSession4.currentStatus.elapsed += GameScreen.barWidth;
			if(gameSession4.currentStatus.elapsed > gameSession4.currentStatus.duration) {
				gameSession4.isDead = false;
				gameSession4.currentStatus = null;
			}
		}
		final GameSession gameSession5 = this;
		if(!gameSession5.isRooted) {
			if(gameSession5.blockedUsers.size() > 0) {
				gameSession5.currentTimed = (TimedEvent)gameSession5.blockedUsers.elementAt(0);
				gameSession5.isRooted = true;
				gameSession5.blockedUsers.removeElementAt(0);
			}
		} else if(gameSession5.currentTimed.duration > 0) {
			gameSession5.currentTimed.elapsed += GameScreen.barWidth;
			if(gameSession5.currentTimed.elapsed > gameSession5.currentTimed.duration) {
				gameSession5.isRooted = false;
				gameSession5.currentTimed = null;
			}
		}
		final GameSession gameSession6 = this;
		if(!gameSession6.buffActive) {
			if(gameSession6.buffQueue.size() > 0) {
				gameSession6.currentBuff = (TimedBuff)gameSession6.buffQueue.elementAt(0);
				gameSession6.buffActive = true;
				gameSession6.buffQueue.removeElementAt(0);
			}
		} else if(gameSession6.currentBuff.duration > 0) {
			gameSession6.currentBuff.elapsed += GameScreen.barWidth;
			if(gameSession6.currentBuff.elapsed > gameSession6.currentBuff.duration) {
				gameSession6.buffActive = false;
				gameSession6.currentBuff = null;
			}
		}
		final GameSession gameSession7 = this;
		if(!gameSession7.isProtected) {
			if(gameSession7.overlayQueue.size() > 0) {
				final OptionsForm optionsForm = (OptionsForm)gameSession7.overlayQueue.elementAt(0);
				gameSession7.gameData.showScreen(optionsForm);
				gameSession7.isProtected = true;
				gameSession7.overlayQueue.removeElementAt(0);
			}
		} else if(gameSession7.gameData.currentScreen.pendingIndex > 0) {
			gameSession7.gameData.currentScreen.pendingCount += GameScreen.barWidth;
			if(gameSession7.gameData.currentScreen.pendingCount > gameSession7.gameData.currentScreen.pendingIndex) {
				gameSession7.isProtected = false;
				gameSession7.gameData.returnToMenu();
				gameSession7.gameData.currentScreen = null;
			}
		}
		int unusedIndex = 0;
		// Waiting entries age as well. The index steps back after a removal so the shifted entry
		// is not skipped. The byte counter limits these queues to 127 entries.
		for(byte k2 = 0; k2 < gameSession7.notices.size(); ++k2) {
			final TextListMenu effectEntry;
			if((effectEntry = (TextListMenu)gameSession7.notices.elementAt(k2)).originX > 0) {
				effectEntry.originY += GameScreen.barWidth;
				if(effectEntry.originY > effectEntry.originX) {
					gameSession7.notices.removeElementAt(k2--);
				}
			}
		}
		for(byte l2 = 0; l2 < gameSession7.allies.size(); ++l2) {
			final StatusEffect statusEntry;
			if((statusEntry = (StatusEffect)gameSession7.allies.elementAt(l2)).duration > 0) {
				statusEntry.elapsed += GameScreen.barWidth;
				if(statusEntry.elapsed > statusEntry.duration) {
					gameSession7.allies.removeElementAt(l2--);
				}
			}
		}
		for(byte i3 = 0; i3 < gameSession7.mapObjects.size(); ++i3) {
			final DataPacket noticeEntry;
			if((noticeEntry = (DataPacket)gameSession7.mapObjects.elementAt(i3)).duration > 0) {
				noticeEntry.elapsed += GameScreen.barWidth;
				if(noticeEntry.elapsed > noticeEntry.duration) {
					gameSession7.mapObjects.removeElementAt(i3--);
				}
			}
		}
		for(byte j3 = 0; j3 < gameSession7.overlayQueue.size(); ++j3) {
			final OptionsForm overlayEntry;
			if((overlayEntry = (OptionsForm)gameSession7.overlayQueue.elementAt(j3)).pendingIndex > 0) {
				overlayEntry.pendingCount += GameScreen.barWidth;
				if(overlayEntry.pendingCount > overlayEntry.pendingIndex) {
					gameSession7.overlayQueue.removeElementAt(j3--);
				}
			}
		}
		for(byte k3 = 0; k3 < gameSession7.blockedUsers.size(); ++k3) {
			final TimedEvent timedEntry;
			if((timedEntry = (TimedEvent)gameSession7.blockedUsers.elementAt(k3)).duration > 0) {
				timedEntry.elapsed += GameScreen.barWidth;
				if(timedEntry.elapsed > timedEntry.duration) {
					gameSession7.blockedUsers.removeElementAt(k3--);
				}
			}
		}
		for(byte l3 = 0; l3 < gameSession7.buffQueue.size(); ++l3) {
			final TimedBuff buffEntry;
			if((buffEntry = (TimedBuff)gameSession7.buffQueue.elementAt(l3)).duration > 0) {
				buffEntry.elapsed += GameScreen.barWidth;
				if(buffEntry.elapsed > buffEntry.duration) {
					gameSession7.buffQueue.removeElementAt(l3--);
				}
			}
		}
		// Repositioning waits until gameData is idle. New Y is targetY - (currentY - offsetY).
		// Example: 200 - (150 - 30) = 80.
		if(this.player != null && this.player.needsReposition && this.gameData.isIdle()) {
			this.player.setPosition(((PlayerStats)this.player).posX, ((CharacterStats)this.player).posY,
					(short)(((CharacterStats)this.player).targetY - (((PlayerStats)this.player).currentY - this.player.offsetY)));
			this.player.needsReposition = false;
		}
		if(this.settings != null) {
			this.settings.update();
		}
	}

    // Handles incoming server messages for the game session: notices, friend and blacklist
    // updates, skill use, map settings and clock sync.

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
        lineFlags = blobs; // the detail painters of GameScreen read the flags under this name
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
            ScriptState action;
            (action = new ScriptState()).kind = 7;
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
        Config.store.save(); // kept for the next start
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
                        cells[idx].setCell(null, new int[]{record.grade == 1 ? 16777215 : 8947848}, new String[]{idx == 0 ? record.name : Actions.friendLabels[0][k]}, null, -1, -1, null, idx != 0);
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
        pendingList.removeAllElements();
        level2 = reader.readByte();
        pendingCount = reader.readByte();
        if (pendingList.size() != 0) {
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
                    if ((anim = actor2.startAnimation(state.x, state.y, 0, 2, arg3)) != null) {
                        anim.setOffsets(p1, p2, p3, p4);
                    }
                }
            }
        }
    }

    // Session state of the running game, with the packet readers that load the login state,
    // items, commands, event lists and action slots.

    private void readLoginResult() {
        byte result;
        if ((result = this.reader.readByte()) == 0) {
            this.gold = 0;
            // The cache is reset before it is loaded for the new player id.
            DataCache.reset();
            // The existing player object is reused across logins, while the panels below are
            // rebuilt each time.
            if (this.player == null) {
                this.player = new CharacterStats();
            }

            this.connection.localPlayer = this.player;
            this.gameData.player = this.player; // the canvas draws the same player
            this.actionPanel = new GuildScreen2(this);
            this.itemPanel = new GuildScreen(this);
            this.friendPanel = new ImageCache(this);
            this.skillBook = new CharacterInfo(this);
            this.characterSheet = new ItemBank(this);
            this.guildData = new TextFormatter(this);
            this.mapPanel = new PlayerListPanel(this);
            this.shopData = new EquipGemScreen(this);
            this.bankData = new TradeState(this);
            this.actorLayer = new ActorLayer(this);
            this.mailPanel = new StateMachine(this);
            ((PlayerStats) this.player).idText = Config.loginFields[0];
            ((PlayerStats) this.player).id = Integer.parseInt(Config.loginFields[0]);
            lastRefresh = ((PlayerStats) this.player).id;
            DataCache.load(((PlayerStats) this.player).id);
            this.player.displayPercent = 100;
            this.player.active = true;
            this.player.setClassId(this.reader.readByte());
            this.player.subClass = this.reader.readByte();
            short avatarId = this.reader.readShort();
            String name = this.reader.readString();
            PlayerStats actor = this.player;
            Config.loginFields[Config.nameIndex] = name;
            actor.name = name;
            this.player.title = this.reader.readString();
            this.player.gold = this.reader.readInt();
            this.player.gems = this.reader.readInt();
            this.player.guildName = this.reader.readString();
            this.player.honor = this.reader.readInt();
            this.player.setHp(this.reader.readInt());
            this.player.mp = this.reader.readInt();
            readQuestFlags(this.player, 3);
            ((PlayerStats) this.player).level = (short) this.reader.readUnsignedByte();
            // Low-level characters carry three extra strings when the following value is small
            if (((PlayerStats) this.player).level <= 30 && this.reader.readInt() < 262143) {
                this.reader.readString();
                this.reader.readString();
                this.reader.readString();
            }

            this.player.experience = this.reader.readInt();
            // The intro is requested once, after a fresh character's first login, and only while
            // showIntro is still set.
            if (((PlayerStats) this.player).level == 1 && this.player.experience == 0 && CharacterScreen.characterCreated) {
                CharacterScreen.characterCreated = false;
                if (Config.showIntro) {
                    Config.showIntro = false;
                    this.readOnly = true;
                }
            }

            this.player.expToLevel = this.reader.readInt();
            this.player.setExpProgress(this.player.experience, this.player.expToLevel);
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

                    readQuestFlags(this.player, (byte) slot, (byte) 1);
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
            debugMode = true;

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
            // From here on the canvas hands its frame flags to updateFrameFlags (clock check mode 3).
            this.focusIndex = 1;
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
            level = KIND_TWO;
        }
    }

    private void handleOptionList() {
        // Asked for from the NPC's menu (openScreen57), reply 73 is the page list of page 57;
        // pushed, it is the death box's choices.
        if (this.descriptionAsked) {
            this.descriptionAsked = false;
            onDescriptionList();
            return;
        }
        this.lastMessage = this.reader.readString();
        byte count = this.reader.readByte();
        // A negative count gives empty arrays and the loop does not run.
        this.optionLabels = new String[Math.max(0, count)];
        this.itemBuf = new byte[Math.max(0, count)];

        for (byte i = 0; i < count; ++i) {
            this.itemBuf[i] = this.reader.readByte();
            this.optionLabels[i] = this.reader.readString();
        }
        // The death box draws them as names.
        this.names = this.optionLabels;
    }

    private void readEventList() {
        this.setMode(MODE_WAIT);
        // The arrays are cleared first, so a closed or empty response leaves them null.
        this.intValues = null;
        this.eventNames = null;
        this.byteValues = null;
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
                this.byteValues = new byte[count];
                this.intValues = new int[count];
                this.eventNames = new String[count];
                this.eventRequirements = new String[count];

                for (short i = 0; i < count; ++i) {
                    this.byteValues[i] = this.reader.readByte();
                    this.intValues[i] = this.reader.readInt();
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
        // The server's question (dialog 13): OK answers with its status, back declines (2).
        Dialog question = this.messageBox.createDialog(text, 13);
        question.arg1 = kind;
        question.value = id;
        question.arg2 = extra;
        question.arg3 = status;
        this.messageBox.showDialog(question);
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
            this.DIRECTIONS = new byte[Math.max(0, count) << 1];

            for (byte i = 0; i < count; ++i) {
                this.DIRECTIONS[i << 1] = buf.readByte();
                this.DIRECTIONS[(i << 1) + 1] = i;
                this.responseBuffers[i] = new ResponseBuffer((byte) 0);
                this.responseBuffers[i].parse(buf);
            }

            // Runs after the response buffers are built. An empty equipment slot 4 selects -1.
            this.selectSlot(this.player.equipment[4] == null ? (byte) -1 : Clock.indexOf(this.player.equipment[4].templateId));
            Inventory.activeId = activeId;
            this.inventory2.activeIds[0] = activeId;
        } else {
            Item3 item;
            (item = new Item3()).read(buf);
            this.registerCommand(item);
        }
    }

    public final void registerCommand(Item3 item) {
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

    private void handleBagUpdate() {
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
            if (GameScreen.currentTab2 < GameLabels.stateDone) {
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
                if (this.protocolVersion != 10) {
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
                        // The difference is computed as a short. Only a gain produces a notice; an
                        // unchanged quantity goes on with the message's next change.
                        if ((gained = (short) (quantity - item.quantity)) == 0) {
                            continue;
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
                if (this.protocolVersion != 10) {
                    this.applyIdValue(item.category, item.templateId);
                }
            }

            // Notices are suppressed while a dialog is open.
            if (!StringUtil.isEmpty(text) && !this.dialogOpen) {
                this.messageBox.showNotice(text);
            }
        }

    }

    private void handleSkillList() {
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
            // sendAttack keeps the bag in attackRow, the operation in attackCol, the slot in
            // attackSlot and the second slot (or the amount) in attackerType.
            this.inventory2.removeItem(this.attackRow, this.attackSlot);
            if (this.attackCol == 0) {
                this.inventory2.removeItem(this.attackRow, this.attackerType);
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
            gauge.targetKind = this.reader.readByte();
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
            gauge.readChecks();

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
                    if (player.equipment[4] != null && vTemp[0].size() <= 0)
                        vTemp[0].addElement(String.valueOf(((Item3) player.equipment[4]).templateId));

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
            player.destX = player.homeX;
            ((PlayerStats) player).destY = player.homeY;
            player.dirty = true;
            challengeActive = false;
            player.setAction((byte) 0, (byte) 2);
            player.setFacing((byte) 0);
            ((PlayerStats) player).frameIndex = 0;
            player.startAnimation(Config.standAnimation, 2, player.getDirection((byte) 0), 0, 0);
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
            this.player.setPosition(this.reader.readShort(), this.reader.readShort(), true);
            this.player.setState((byte) 0);
            this.player.setAction((byte) 0, (byte) 2);
            this.waiting = false;
            objectManager.mode = 3;
            this.objectManager.focusId = ((PlayerStats) this.player).objectId;
            this.objectManager.focusTarget = null;
            this.player.dirty = true;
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
                    this.player.balance = this.reader.readLong();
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
                if (bCharacterStats == this.player) {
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
        CharacterStats character = this.player;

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
            character.modifiers[(byte) entry[0]] = (short) bonus;
        }
        // This runs after the loop so updateLimit and updateValue see the freshly read stats[5]
        // and stats[6].
        character.updateLimit(character.stats[5]);
        character.updateValue(character.stats[6]);
        this.player.gold = this.reader.readInt();
        this.player.bankGold = this.reader.readInt();
        this.player.reputation = this.reader.readInt();
        this.player.clanName = this.reader.readString();
        this.player.titleText = this.reader.readString();
        this.player.partnerName = this.reader.readString();
        this.player.nickname = this.reader.readString();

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
        if (((PlayerStats) bo1).entityType == 3 && bo1.objectId == ((PlayerStats) this.player).objectId) {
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
        PlayerStats actor;
        // Object ids are compared together with group 3, the same check isOwnSlot makes.
        if (targetGroup == (byte) 3 && target == ((PlayerStats) this.player).objectId) {
            actor = this.player;
        } else {
            actor = (PlayerStats) this.objectManager.find(target, targetGroup);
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
                        if (targetGroup == (byte) 3 && target == ((PlayerStats) this.player).objectId) {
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
    public final void dispatchEvent(byte cGroup, ScriptState cEvent1) {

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
    private void queueEvent(byte group, ScriptState event) {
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

    private void readMessage() {
        byte header = this.reader.readByte();
        if (ScriptState.headerMode == 0) ScriptState.headerMode = (byte) ((header & 0xf0) >> 4);
        if (ScriptState.headerMode == 2 || ScriptState.headerMode == 3) ScriptState.headerTime = Clock.now();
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
        this.scriptState = new ScriptState();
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
            this.scriptState.lineTexts[idx] = ((Item3) this.scriptState.items[idx]).name;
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
                this.scriptState.lineColors[argCount] = ScriptState.attachmentColor;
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

    public final void enqueueMessage(ScriptState message) {
        this.defense = currentTime;
        byte difficulty = GameScreen.difficultyLevel;
        int size;
        if ((size = this.events.size()) > 0) {
            int total = 0;
            for (int k = 0; k < size; k++) total += ((ScriptState) this.events.elementAt(k)).lines.length;
            int excess;
            if ((excess = total + message.lines.length - difficulty) > 0) {
                if (excess >= difficulty) this.events.removeAllElements();
                int cut = 0;
                while (this.events.size() > 0) {
                    ScriptState first;
                    int length = (first = (ScriptState) this.events.elementAt(0)).lines.length;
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
            this.pageIndex = 0;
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
        this.selectedActor = this.pendingActor; // the member's page (paintDetails) draws this one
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
        short[] skills = GameSession.collectSkillIds(this.pendingActor);
        int index1 = 0;
        short[] skillsCopy = skills;
        int index2 = 0;
        Object noValue = null;
        while (skillsCopy != null) {
            Effect effect;
            (effect = (Effect) DataCache.load(DataCache.effectGroup, String.valueOf(Actions.effectIds[0]), false)).apply(Clock.pack(skillsCopy), (byte) 0);
            this.removeEffectsOfType((byte) 0);
            this.effects.addElement(effect);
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
            // The progress reply (42) and its notices read the goals under these names.
            itemData.values = itemData.goalProgress;
            itemData.labels = itemData.goalNames;
            itemData.counts = itemData.goalRequired;
            itemData.units = itemData.goalUnits;
        }
        itemData.name = itemData.title;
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
        // The list's painter and GameScreen.handleEvent read a row's label as its text; a quest row's
        // group action is its icon (kind) and what sendDialogChoice's cached dialogs test (code).
        for (int i = 0; i < this.bagItems.size(); i++) {
            MenuEntry row = (MenuEntry) this.bagItems.elementAt(i);
            row.text = row.label;
            row.code = row.action;
            row.kind = (byte) (row.action < 0 && row.action != -101 ? row.action : 0);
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

    /*
     * Holds per-session client state and parses server replies from reader. Every read method must
     * consume fields in the exact order the server writes them, even when the value is dropped, or
     * every later field in the packet shifts.
     */

    // Lays the lines out in pages of five entries each
    private void paginateLines(String[] lines, int countA, int countB, int countC, String[][] groupA, byte flagB, String[][] groupB) {
        // Page count is ceil(total / 5) with a minimum of one. For example, 12 entries give 3
        // pages and 10 give 2. groupA and groupB cells are placed on top of this total, so their
        // sizes must fit the pages it allocates.
        int total = lines.length + countA + countB;
        int row = 0;
        int col = 0;
        if (total <= 5) {
            this.factionNames = new String[1][5];
        } else if (total % 5 == 0) {
            this.factionNames = new String[total / 5][5];
        } else {
            this.factionNames = new String[total / 5 + 1][5];
        }
        int padRow = 0;
        int padCol = 0;
        // Pre-filling with "" leaves the unused cells of the last page empty rather than null.
        for (int r = 0; r < this.factionNames.length; r++) {
            for (int c = 0; c < this.factionNames[r].length; c++) {
                this.factionNames[r][c] = "";
            }
        }

        for (int r = 0; r < lines.length; r++) {
            // Moves to the next page before writing whenever the running index reaches a multiple
            // of 5, so the index-5 entry lands at [1][0].
            if (col > 0 && col % 5 == 0) row++;
            this.factionNames[row][col % 5] = lines[r];
            col++;
        }

        // === 2. Điều kiện nhận ===
        if (countB > 0) {
            if (col > 0 && col % 5 == 0) row++;
            this.factionNames[row][col % 5] = "\u0110i\u00ea\u0300u ki\u00ea\u0323n nh\u00e2\u0323n:";
            col++;
            for (int r = 0; r < groupA.length; r++) {
                for (int c = 0; c < groupA[r].length; c++) {
                    if (col > 0 && col % 5 == 0) row++;
                    this.factionNames[row][col % 5] = groupA[r][c];
                    col++;
                }
            }
        }

        // === 3. Điều kiện hoàn thành ===

        if (flagB> 0) {
            if (col > 0 && col % 5 == 0) row++;
            this.factionNames[row][col % 5] = "\u0110i\u00ea\u0300u ki\u00ea\u0323n hoa\u0300n tha\u0300nh";
            col++;
            for (int r = 0; r < groupB.length; r++) {
                for (int c = 0; c < groupB[r].length; c++) {
                    if (col > 0 && col % 5 == 0) row++;
                    this.factionNames[row][col % 5] = groupB[r][c];
                    col++;
                }
            }
        }
     }

    private void loadQuestPages(ItemData item) {
        int unusedPage = 0;
        String text = this.localizeText(this.reader.readString());
        // The item and the session share the same PopupMenu instance.
        item.menu = this.dialog = new PopupMenu(text, 14202742, (short) 210);
        String[] lines;
        int length = (lines = StringUtil.wrapText(text, 210)).length;
        int row = 0;
        int col = 0;
        byte perPage = Config.linesPerPage;
        // Same page rule as paginateLines, with Config.linesPerPage cells per page instead of 5.
        if (length <= perPage) {
            this.factionNames = new String[1][perPage];
        } else if (length % perPage == 0) {
            this.factionNames = new String[length / perPage][perPage];
        } else {
            this.factionNames = new String[length / perPage + 1][perPage];
        }
        int unusedIndex = 0;
        for (int r = 0; r < this.factionNames.length; r++) {
            for (int c = 0; c < this.factionNames[r].length; c++) {
                this.factionNames[r][c] = "";
            }
        }

        for (int r = 0; r < length; r++) {
            if (col > 0 && col % perPage == 0) row++;
            this.factionNames[row][col % perPage] = lines[r];
            col++;
        }

        // The item keeps a reference to this page array. Later cell edits through factionNames
        // show up in item.pages until factionNames is reassigned.
        item.pages = this.factionNames;
    }

    private void readQuestInfo() {
        byte perPage = Config.linesPerPage;
        this.setMode(MODE_WAIT);
        byte code;
        if ((code = this.reader.readByte()) == 0) {
            String text = this.localizeText(this.reader.readString());
            // The event id and byte array come between the text and the end of the reply, so they
            // must be read before the text is paginated.
            this.applyQuestEvent(this.reader.readInt(), this.readByteArray());
            String[] lines;
            int length = (lines = StringUtil.wrapText(text, 210)).length;
            // Index of the last page. For 7 lines at 3 per page this is 2. With zero lines, -1 /
            // perPage truncates to 0 in Java.
            this.flagIndex = (length - 1) / perPage;
            int row = 0;
            int col = 0;
            if (length <= perPage) {
                this.factionNames = new String[1][perPage];
            } else if (length % perPage == 0) {
                this.factionNames = new String[length / perPage][perPage];
            } else {
                this.factionNames = new String[length / perPage + 1][perPage];
            }
            int unusedIndex = 0;
            for (int r = 0; r < this.factionNames.length; r++) {
                for (int c = 0; c < this.factionNames[r].length; c++) {
                    this.factionNames[r][c] = "";
                }
            }

            for (int r = 0; r < lines.length; r++) {
                if (col > 0 && col % perPage == 0) row++;
                this.factionNames[row][col % perPage] = lines[r];
                col++;
            }
        }
    }

    private final void applyQuestEvent(int questId, byte[] data) {
        // An id of -1 means no event. Nothing is applied and no quest is touched.
        if (questId == -1) {
            return;
        }
        String key = String.valueOf(questId);
        EnemyUnit enemy;
        // The id is looked up first among enemy units, then among monster units. Only the first
        // match gets the data.
        if ((enemy = (EnemyUnit) this.objectManager.enemyUnits.get(key)) == null) {
            EnemyUnit monster;
            if ((monster = (EnemyUnit) this.objectManager.monsterUnits.get(key)) != null) {
                monster.applyData(data);
            }
        } else {
            enemy.applyData(data);
        }

        Quest quest = null;
        for (byte i = 0; i < this.logs.size(); i++) {
            Quest found;
            if ((found = (Quest) this.logs.elementAt(i)).id == questId) {
                quest = found;
                break;
            }
        }

        if (quest != null) {
            if (data != null) {
                for (byte i = 0; i < data.length; i++) {
                    String label;
                    // Only codes inside the action table with a non-empty label change the label,
                    // so the last such code wins.
                    if (data[i] >= 0 && data[i] < Actions.actionNames.length && !(label = GameLabels.getLabel(data[i])).equals("")) {
                        quest.tags = "[" + label + "]";
                    }

                    if (data[i] == 45) {
                        quest.iconType = 5;
                    }
                }

                // The final status comes only from data[0]: values of 2 or less are kept and
                // anything else becomes -1.
                quest.iconType = -1;
                if (data[0] <= 2) {
                    quest.iconType = data[0];
                }
            } else {
                quest.iconType = -1;
                quest.tags = "";
            }
        }

    }

    private void skipQuestEvents() {
        // Each entry is an int id followed by a byte array, and each one is applied. A count of
        // zero or less reads nothing further.
        byte count = this.reader.readByte();
        int unusedIndex = 0;

        for (byte i = 0; i < count; i++) {
            this.applyQuestEvent(this.reader.readInt(), this.readByteArray());
        }

    }

    private void completeQuest() {
        this.setMode(MODE_WAIT);
        byte code;
        if ((code = this.reader.readByte()) == 0) {
            ItemData item = this.readNpcData();
            this.handlerTable.add(item);
            ItemData treeEntry;
            (treeEntry = (ItemData) this.dialogTree.entries.get(String.valueOf(item.id))).progress = item.progress;
            this.messageBox.show("Ba\u0323n \u0111a\u0303 nh\u00e2\u0323n r\u00f4\u0300i" + item.name + "Nhi\u00ea\u0323m vu\u0323");
            this.setStatus((short) 10);
            this.updateNextTimer();
            if (this.settings != null) {
                this.settings.notifyCompleted(item.name);
            }
        } else {
            // A non-zero code is followed by a server message string.
            this.messageBox.show(this.reader.readString());
        }

    }

    private void readQuestRewards() {
        byte count;
        if ((count = this.reader.readByte()) > 0) {
            int unusedIndex = 0;

            byte i;
            for (i = 0; i < count; i++) {
                this.showRewardLine();
            }

            // The second count is only present on the wire when the first count is positive.
            count = this.reader.readByte();

            for (i = 0; i < count; i++) {
                this.readAddedItem();
            }

        }
    }

    private void acceptQuest() {
        this.setMode(MODE_WAIT);
        byte code;
        if ((code = this.reader.readByte()) == 0) {
            ItemData item;
            if ((item = (ItemData) this.handlerTable.entries.get(String.valueOf(this.currentQuest))) != null) {
                this.messageBox.showFormatted("Ba\u0323n hoa\u0300n tha\u0300nh r\u00f4\u0300i <#|c=0|a=|$>" + item.name + "</#>");
            }

            int questId = this.currentQuest;
            GameSession session = this;
            String key = String.valueOf(questId);
            ItemData entry;
            // Claimed entries are counted in counters[0] before both tables drop the key.
            if ((entry = (ItemData) session.handlerTable.entries.get(key)) != null && entry.claimed) {
                session.flags3[0]++;
            }

            session.handlerTable.remove(key);
            session.dialogTree.remove(key);
            session.updateNextTimer();
            int newId;
            // A positive id continues with a follow-up quest. Anything else ends the chain and
            // re-enters the map with playerId.
            if ((newId = this.reader.readInt()) > 0) {
                switch (this.dialogAction) {
                    case -1:
                        this.playerId = -1;
                        break;
                    case 0:
                        // Replaces the current bag entry with a placeholder of code -3 appended at
                        // the end, and points bagIndex at it. The byte cast limits the bag to 127
                        // entries.
                        this.bagItems.removeElementAt(this.bagIndex);
                        this.currentQuest = newId;
                        MenuEntry menuEntry;
                        (menuEntry = new MenuEntry()).code = -3;
                        this.bagItems.addElement(menuEntry);
                        this.bagIndex = (byte) (this.bagItems.size() - 1);
                }

                this.alive = false;
                this.currentQuest = newId;
                this.sendDialogChoice(newId, this.dialogAction);
            } else {
                this.alive = true;
                this.sendEnterMap(this.playerId);
            }
        } else {
            if (code == -1) {
                this.messageBox.show("Ha\u0300nh trang \u0111\u00e2\u0300y, kh\u00f4ng nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c ph\u00e2\u0300n th\u01b0\u01a1\u0309ng!");
            } else if (code == -2) {
                // Code -2 carries one extra byte, which is inserted into the message.
                this.messageBox.show("Ba\u0323n m\u00f4\u0303i nga\u0300y nhi\u00ea\u0300u nh\u00e2\u0301t n\u00f4\u0323p" + this.reader.readByte() + "nhi\u00ea\u0323m vu\u0323 h\u0103\u0300ng nga\u0300y");
            }

            this.setStatus((short) 10);
        }

    }

    private void abandonQuest() {
        this.setMode(MODE_WAIT);
        // true resets mode2 to 0. false sets mode2 to 1 and shows the failure text.
        if (this.reader.readBoolean()) {
            this.mode2 = 0;
        } else {
            this.mode2 = 1;
            this.messageBox.show("Hu\u0309y nhi\u00ea\u0323m vu\u0323 th\u00e2\u0301t ba\u0323i");
        }

    }

    private void readQuestData(ItemData item) {
        byte count = this.reader.readByte();
        Vector labels = new Vector();
        Vector argTables = new Vector();
        Vector itemNames = new Vector();
        Vector itemArgs = new Vector();
        byte count1 = 0;
        byte count2 = 0;

        // count covers every entry including each member of a group. Group kinds advance i by
        // groupCount - 1 so that each member uses up one slot.
        for (int i = 0; i < count; ++i) {
            byte kind = this.reader.readByte();
            int[] args = new int[10];
            switch (kind) {
                case 0:
                case 2:
                case 3:
                case 9:
                case 12:
                case 16:
                case 17:
                    args[0] = this.reader.readInt();
                    labels.addElement(GameLabels.statLabels[kind]);
                    argTables.addElement(args);
                    ++count1;
                    break;
                case 1:
                case 13:
                    // Kinds 1 and 13 carry a short on the wire, while the other single-value kinds
                    // carry an int.
                    args[0] = this.reader.readShort();
                    labels.addElement(GameLabels.statLabels[kind]);
                    argTables.addElement(args);
                    ++count1;
                    break;
                case 4:
                case 10:
                case 14:
                case 15:
                    args[0] = this.reader.readInt();
                    labels.addElement(GameLabels.statLabels[kind]);
                    argTables.addElement(args);
                    ++count1;
                    break;
                case 5:
                case 18: {
                    byte groupCount;
                    // A group count of zero or less stops parsing right away. factionRanks,
                    // levelCaps, counts2 and the item fields keep their previous values.
                    if ((groupCount = this.reader.readByte()) <= 0) {
                        return;
                    }

                    Vector[] idsByKind = new Vector[6];

                    for (byte v = 0; v < 6; ++v) {
                        idsByKind[v] = new Vector();
                    }

                    Object unusedItem = null;
                    Item3[] entries = new Item3[groupCount];

                    byte g;
                    for (g = 0; g < groupCount; ++g) {
                        int[] entryArgs;
                        (entryArgs = new int[10])[5] = this.reader.readByte();
                        entries[g] = this.readItemEntry(false);
                        entryArgs[9] = entries[g].locked ? 1 : 0;
                        entryArgs[0] = entries[g].kind;
                        entryArgs[1] = ((Item3) entries[g]).quality;
                        String itemName = ((Item3) entries[g]).name;
                        entryArgs[2] = ((Item3) entries[g]).itemId;
                        entryArgs[4] = entries[g].count;
                        entryArgs[7] = entries[g].grade;
                        entryArgs[8] = entries[g].bound ? 1 : 0;
                        entryArgs[6] = entries[g].sealed ? 1 : 0;
                        entryArgs[3] = entries[g].slot;
                        // Only kind 0 keeps its count. Every other kind reports 0.
                        if (entryArgs[0] != 0) {
                            entryArgs[4] = 0;
                        }

                        // kind must be 0 to 5 to index idsByKind. The ids are later parsed back as
                        // short values, so they must fit in a short.
                        idsByKind[entryArgs[0]].addElement(String.valueOf(entryArgs[2]));
                        itemNames.addElement(itemName);
                        itemArgs.addElement(entryArgs);
                        ++count2;
                    }

                    i += groupCount - 1;

                    for (g = 0; g < 6; ++g) {
                        int size;
                        if ((size = idsByKind[g].size()) > 0) {
                            short[] ids = new short[size];

                            for (byte k = 0; k < size; ++k) {
                                ids[k] = Short.parseShort((String) idsByKind[g].elementAt(k));
                            }

                            this.applyEffects(ids, true);
                        }
                    }
                    break;
                }
                case 6: {
                    byte groupCount;
                    if ((groupCount = this.reader.readByte()) <= 0) {
                        return;
                    }

                    for (byte g = 0; g < groupCount; ++g) {
                        int[] entryArgs;
                        (entryArgs = new int[10])[5] = this.reader.readByte();
                        // A negative args[0] marks a non-item reward: -2 here, -1 in case 7. This
                        // keeps these entries apart from item kinds 0 to 5.
                        entryArgs[0] = -2;
                        entryArgs[1] = this.reader.readInt();
                        itemNames.addElement(this.reader.readString());
                        itemArgs.addElement(entryArgs);
                        ++count2;
                    }

                    i += groupCount - 1;
                    break;
                }
                case 7: {
                    byte groupCount;
                    if ((groupCount = this.reader.readByte()) <= 0) {
                        return;
                    }

                    for (byte g = 0; g < groupCount; ++g) {
                        int[] entryArgs;
                        (entryArgs = new int[10])[5] = this.reader.readByte();
                        entryArgs[0] = -1;
                        entryArgs[1] = this.reader.readInt();
                        entryArgs[3] = this.reader.readByte();
                        String text = this.reader.readString();
                        entryArgs[2] = this.reader.readShort();
                        itemNames.addElement(text);
                        itemArgs.addElement(entryArgs);
                        ++count2;
                    }

                    i += groupCount - 1;
                    break;
                }
                case 8:
                    // The text is kept in requirementText, and its args row stays all zeros.
                    this.emblem = this.reader.readString();
                    labels.addElement(GameLabels.statLabels[kind]);
                    argTables.addElement(args);
                    ++count1;
                    break;
                case 11: {
                    byte groupCount;
                    if ((groupCount = this.reader.readByte()) > 0) {
                        for (byte g = 0; g < groupCount; ++g) {
                            String text = this.reader.readString();
                            args[0] = this.reader.readInt();
                            itemNames.addElement(text);
                            itemArgs.addElement(args);
                            ++count1;
                        }

                        i += groupCount - 1;
                    }
                    break;
                }
                default:
                    break;
            }
        }

        int total = labels.size() + itemNames.size();
        Object unusedNames = null;
        Object unusedArgs = null;
        String[] names;
        // Rows are listed with the labels first, then the item names. Rows and args tables line up
        // index for index.
        this.factionRanks = names = new String[total];
        int[][] argsTable;
        this.levelCaps = argsTable = new int[total][];
        // index and k are bytes, so the combined total must stay at or below 127.
        byte index = 0;
        int unusedIndex = 0;
        byte k;
        for (k = 0; k < labels.size(); ++k) {
            names[index] = (String) labels.elementAt(k);
            argsTable[index] = (int[]) argTables.elementAt(k);
            ++index;
        }

        for (k = 0; k < itemNames.size(); ++k) {
            names[index] = (String) itemNames.elementAt(k);
            argsTable[index] = (int[]) itemArgs.elementAt(k);
            ++index;
        }

        byte[] counts = new byte[]{count1, count2};
        // counts2 must already be allocated with at least two slots.
        this.counts2[0] = count1;
        this.counts2[1] = count2;
        // A quest not held in handlerTable (startQuest) has no entry to keep them.
        if (item != null) {
            item.argsTable = argsTable;
            item.entryNames = names;
            item.entryCounts = counts;
        }
    }

    private void startQuest() {
        this.setMode(MODE_WAIT);
        this.mode2 = 0;
        byte code;
        if ((code = this.reader.readByte()) == 0) {
            int questId;
            String key = String.valueOf(questId = this.reader.readInt());
            this.choiceCode = this.reader.readByte();
            String text = this.localizeText(this.reader.readString());
            this.dialog = new PopupMenu(text, 14202742, (short) 210);
            ItemData item;
            if ((item = (ItemData) this.handlerTable.entries.get(key)) != null) {
                // item.category must be a valid index into QuestTexts.taskNames.
                this.factionName = "[" + item.title + "]" + item.name + "[" + QuestTexts.taskNames[item.category] + "]";
            } else {
                this.mode2 = 1;
            }

            this.readQuestData(item);
        } else {
            this.mode2 = 1;
        }
    }

    private void updateQuestProgress() {
        int questId;
        String key = String.valueOf(questId = this.reader.readInt());
        byte progress = this.reader.readByte();
        int unusedIndex = 0;
        int[] values = null;
        byte valueCount;
        // The values are read before any lookup, so the stream stays aligned even when the quest
        // is unknown locally.
        if ((valueCount = this.reader.readByte()) > 0) {
            values = new int[valueCount];

            for (byte v = 0; v < valueCount; ++v) {
                values[v] = this.reader.readInt();
            }
        }

        Object unusedText = null;
        ItemData item = (ItemData) this.handlerTable.entries.get(key);
        ItemData treeItem;
        if ((treeItem = (ItemData) this.dialogTree.entries.get(key)) != null) {
            treeItem.progress = progress;
        }

        if (item != null) {
            item.progress = progress;
            // the list shows the state (Chưa xong, Hoàn thành...) from status
            item.status = progress;

            int line;
            for (line = 0; line < valueCount; ++line) {
                // A message is shown only for values that changed, in the form "name label
                // value/count unit".
                if (item.values[line] != values[line]) {
                    item.values[line] = values[line];
                    this.messageBox.show(item.name + " " + item.labels[line] + "  " + item.values[line] + "/" + item.counts[line] + " " + item.units[line]);
                }
            }

            // Progress 1 marks the quest done, and category 0 quests also refresh the player.
            // Progress 3 only shows the failure text.
            if (progress == 1) {
                item.done = true;
                this.messageBox.showFormatted("<#|c=0|a=|$>" + item.name + "</#>" + "\u0110a\u0303 hoa\u0300n tha\u0300nh!");
                if (item.category == 0) {
                    this.player.refresh();
                }
            } else if (progress == 3) {
                this.messageBox.showFormatted("<#|c=0|a=|$>" + item.name + "</#>" + "Th\u00e2\u0301t ba\u0323i!");
            }

            this.updateNextTimer();
        }

        // A trailing quest event always follows, whether or not the quest was found.
        this.applyQuestEvent(this.reader.readInt(), this.readByteArray());
    }

    private void readNpcState(Combatant combatant, byte mode) {
        // Mode 2 leaves the current state untouched.
        if (mode != 2) {
            combatant.setState(mode);
        }

        combatant.pendingCount = 0;
        combatant.hp = this.reader.readByte();
        combatant.mp = this.reader.readByte();
        combatant.sp = this.reader.readByte();
        combatant.speed = this.reader.readInt();
        combatant.setTarget(this.reader.readInt());
        combatant.setPosition(this.reader.readInt(), this.reader.readInt());
        ((PlayerStats) combatant).title = this.reader.readString();
    }

    private void readNpcData(Combatant combatant, byte mode) {
        byte count = this.reader.readByte();
        combatant.setLevel(count);
        int unusedIndex = 0;
        for (byte k = 0; k < count; k++) combatant.setEffect(this.reader.readShort(), k);
        byte direction = this.reader.readByte();
        byte posA = this.reader.readByte();
        byte posB = this.reader.readByte();
        // Direction and coords are always read to stay aligned, but mode 2 drops them and
        // deactivates the combatant.
        if (mode != 2) {
            combatant.setDirection(direction);
            combatant.setCoords(posA, posB);
        } else combatant.active = false;

        byte anim = this.reader.readByte();
        short s = -1;
        // The short is present only when anim is non-negative. Otherwise -1 is passed on.
        if (anim >= 0) s = this.reader.readShort();
        combatant.setAnimation(anim, s);
        boolean flag;
        // The boolean is on the wire only for type 3 combatants.
        if (((Position) combatant).type == 3 && (flag = this.reader.readBoolean())) {
            int id;
            String text = String.valueOf(id = this.reader.readInt());
            byte extra = this.reader.readByte();
            combatant.hasExtra = true;
            this.applyTradeWindow(combatant, id, text, extra, combatant.bonusValues);
        }
        byte extraCount = this.reader.readByte();
        for (byte k = 0; k < extraCount; k++) {
            AuctionItem auction;
            (auction = new AuctionItem()).kind = this.reader.readByte();
            auction.itemId = this.reader.readShort();
            auction.quantity = this.reader.readShort();
            ActionState action = this.readStatusList();
            auction.applyTo(combatant, action.actionCode, action.argument);
            combatant.addItem(auction);
        }
        // Trailing fields are read and dropped to keep the reader aligned. The last byte is
        // followed by a short only when it is non-negative.
        this.reader.readByte();
        this.reader.readByte();
        byte tail;
        if ((tail = this.reader.readByte()) >= 0) this.reader.readShort();
    }

    private void readQuestFlags(CharacterStats stats, byte slot, byte flag) {
        // The slot's list is cleared before the flag check, so flag 0 leaves it empty.
        if (stats != null && slot != -1) stats.questFlags[slot].removeAllElements();
        if (flag == 0) return;
        byte count = this.reader.readByte();
        // Entries are read even when stats is null or slot is -1, so the stream is always fully
        // consumed.
        for (int i = 0; i < count; i++) {

            short[] entry;
            (entry = new short[4])[0] = this.reader.readShort();
            // An entry of -1 carries no further fields. Otherwise a short and a byte follow.
            // entry[3] is never read and stays 0.
            if (entry[0] != -1) {
                entry[1] = this.reader.readShort();
                entry[2] = (short) this.reader.readByte();
            }
            if (stats != null && slot != -1) stats.questFlags[slot].addElement(entry);
        }
    }

	private void setPlayerFlag() {
		final short flag = this.reader.readShort();
		if (this.player != null) {
			this.player.boosted = (flag >= 10);
		}
	}

	private void processActorPacket() {
		String keyString;
        final int actorId = this.reader.readInt();
		final byte kind = this.reader.readByte();
		if (kind == 11) {
			this.reader.readString();
			Object text = null;
			final short x = this.reader.readShort();
			final short y = this.reader.readShort();
			final byte subKind = this.reader.readByte();
			keyString = String.valueOf(actorId);
			if (subKind == 2) {
                this.objectManager.removeObject(keyString);
                return;
            }
			if (subKind == 0) {
				MapObject mapItem = (MapObject)DataCache.createObject((byte)16);
				mapItem.manager = this.objectManager;
				mapItem.key = keyString;
				mapItem.posX = (short)TileCoder.tileToPixelX((int) x);
				mapItem.posY = (short)TileCoder.tileToPixelY((int) y);
				mapItem.read(this.reader, subKind);
				this.objectManager.addMapObject(mapItem);
				return;
			}
			MapObject npcItem = (MapObject)this.objectManager.mapObjects.get(keyString);
			if (npcItem != null) {
                npcItem.read(this.reader, subKind);
			}
            else {
				final byte icon1 = this.reader.readByte();
				final short iv1 = this.reader.readShort();
				final byte iconId = this.reader.readByte();
			}
            return;
		}
		else {
			final byte status = this.reader.readByte();
			final byte type = this.reader.readByte();
			short x2 = 0;
			short y2 = 0;
			if (type == 0) {
				PlayerStats object2 = this.objectManager.findActor(actorId, kind);
				if (kind == 3) {
					CharacterStats other = (CharacterStats)object2;
					if (other == null) {
						other = (CharacterStats)DataCache.createObject((byte)3);
						other.manager = this.objectManager;
						((PlayerStats)other).name = String.valueOf(actorId);
						((PlayerStats)other).id = actorId;
						other.visible = true;
						this.objectManager.addActor((PlayerStats)other);
					}
					else if (other.visible && ((PlayerStats)other).syncState == 2) {
                        ((PlayerStats)other).dirty = true;
                    }
					else {
						other.visible = true;
						((PlayerStats)other).syncState = 0;
					}
					if (status == 0) {
						other.playEffect(Config.spawnEffect, 2, 0, 0, 0);
					}
					final int tx2 = this.reader.readShort();
					final int ty2 = this.reader.readShort();
					final byte stateType = this.reader.readByte();
					this.applyActorState(other, stateType);
					other.classId = this.reader.readByte();
					other.setFaction(this.reader.readByte());
					other.guildName = this.reader.readString();
					final int hp2 = this.reader.readUnsignedShort();
					if (other.equals(this.player)) {
                        this.mpRegen = (hp2 << 2 & 0xbff0);
						this.gameData.frameDelay = hp2;
                    }
					((PlayerStats)other).level = (short)this.reader.readUnsignedShort();
					other.setPosition((short)tx2, (short)ty2, true);
					final short mp2 = this.reader.readShort();
					other.setFormFlag(this.reader.readByte());
					other.rank = this.reader.readByte();
					if (!other.transformed) {
						other.setBody(mp2);
					}
					final byte len = this.reader.readByte();
					for (byte i = 0; i < len; ++i) {
						this.setSlotLevel(other, this.reader.readByte(), this.reader.readByte());
					}
					this.refreshCharacter(other);
					this.applyStance(other, stateType);
					final byte pkState = this.reader.readByte();
					if (1 == pkState) {
						final String title = this.reader.readString();
						final byte colorId = this.reader.readByte();
						final int colorIndex = (colorId >= 0 && colorId < Actions.titleColors.length) ? Actions.titleColors[colorId] : 0;
						final int user = this.reader.readInt();
						final byte titleId = this.reader.readByte();
						if (null != other) {
							other.title = title;
							other.titleColor = colorIndex;
							other.titleOwner = user;
							other.titleImage = null;
							other.titleId = titleId;
						}
						this.reader.readByte();
					}
                    else {
						if (null != other) {
							other.title = "";
							other.titleId = 0;
							other.titleImage = null;
						}
					}
					final int knockback = this.reader.readInt();
					other.mountId = knockback;
					if (other.mountId > -1) {
						final PlayerStats mounted = this.objectManager.findActor(knockback, (byte)8);
						if (mounted != null) {
							mounted.setPosition((short)tx2, (short)ty2, true);
							other.attachMount();
						}
					}
				}
                else if (kind == 2) {
					EnemyUnit enemy = (EnemyUnit)object2;
					if (enemy == null) {
						enemy = (EnemyUnit)DataCache.createObject((byte)2);
						enemy.manager = this.objectManager;
						((PlayerStats)enemy).name = String.valueOf(actorId);
						enemy.id = actorId;
						this.objectManager.addActor(enemy);
						enemy.visible = true;
					}
                    else if (enemy.visible && enemy.syncState == 2) {
                        ((PlayerStats)enemy).dirty = true;
					}
                    else {
						enemy.visible = true;
					}
					final int tx3 = this.reader.readShort();
					final int ty3 = this.reader.readShort();
					enemy.tier = this.reader.readByte();
					final byte stateType = this.reader.readByte();
					this.applyActorState(enemy, stateType);
					this.reader.readByte();
					enemy.setData(this.readByteArray());
					enemy.eliteFlag = this.reader.readByte();
					if (enemy.eliteFlag == 1) {
						enemy.eliteType = this.reader.readByte();
						enemy.eliteSkill = this.reader.readShort();
						if (enemy.eliteSkill != -1) {
							this.reader.readShort();
						}
						enemy.eliteAura = this.reader.readShort();
						if (enemy.eliteAura != -1) {
							this.reader.readShort();
						}
						enemy.eliteName = this.reader.readString();
					}
                    enemy.setSpeed(this.reader.readUnsignedShort(), true, false);
					((PlayerStats)enemy).level = (short)this.reader.readUnsignedShort();
					enemy.setPosition((short)tx3, (short)ty3, true);
					enemy.setBody(this.reader.readShort());
					this.applyStance(enemy, stateType);
					if (enemy.stance == 2 || enemy.hp <= 0) {
                        enemy.visible = false;
                    }
					if (status == 0) {
						enemy.playEffect(Config.spawnEffect, 2, 0, 0, 0);
					}
				}
                else if (kind == 9) {
					SpawnPoint gather = (SpawnPoint)object2;
					if (gather == null) {
						gather = (SpawnPoint)DataCache.createObject((byte)14);
						gather.manager = this.objectManager;
						gather.name = String.valueOf(actorId);
						gather.id = actorId;
						this.objectManager.addActor(gather);
						gather.visible = true;
					}
                    else if (gather.visible && gather.syncState == 2) {
                        gather.dirty = true;
					}
                    else {
						gather.visible = true;
					}
					x2 = this.reader.readShort();
					y2 = this.reader.readShort();
					gather.read(this.reader);
					gather.setPosition(x2, y2, true);
				}
                else if (kind == 8) {
					TrapUnit ward = (TrapUnit)object2;
					if (ward == null) {
						ward = (TrapUnit)DataCache.createObject((byte)15);
						ward.manager = this.objectManager;
						((PlayerStats)ward).name = String.valueOf(actorId);
						ward.id = actorId;
						ward.visible = true;
						this.objectManager.addActor(ward);
					}
					else {
						ward.visible = true;
					}
					ward.setPosition(this.reader.readShort(), this.reader.readShort(), true);
					ward.action = this.reader.readByte();
					ward.setGrade(this.reader.readByte());
					ward.variant = this.reader.readByte();
					ward.tint = this.reader.readByte();
					ward.scale = this.reader.readByte();
					ward.hp = this.reader.readInt();
					ward.setCurrentHp(this.reader.readInt());
					this.reader.readInt();
					this.reader.readInt();
					((PlayerStats)ward).label = this.reader.readString();
					this.reader.readByte();
					ward.setSpeed(this.reader.readUnsignedShort(), true, false);
					((PlayerStats)ward).level = (short)this.reader.readUnsignedShort();
					ward.mode = this.reader.readByte();
					ward.setBody(this.reader.readShort());
					this.applyStance(ward, ward.stance);
					ward.ownerId = this.reader.readInt();
					if (ward.ownerId > 0) {
						final Position host = this.objectManager.findActor(ward.ownerId, (byte)3);
						if (host != null) {
							final CharacterStats cont = (CharacterStats)host;
							cont.mountId = ward.id;
							ward.setPosition(host.posX, host.posY, true);
							cont.attachMount();
						}
					}
					if (ward.ownerId == ((PlayerStats)this.objectManager.localActor).id) {
						ward.attachToLocal();
					}
				}
			}
            else {
				this.objectManager.detachActor(kind, String.valueOf(actorId));
				this.objectManager.removeActor(kind, String.valueOf(actorId));
				if (this.selectedSlot != -1 && this.lastActionType == kind && this.lastActorId == actorId) {
                    this.resetTurnState();
                }
			}
            RenderState.focusMark = ((PlayerStats)this.objectManager.focus.target).mark;
		}
	}

	private void processMoveAction() {
        final int actorId = this.reader.readInt();
		final short gridValue1 = this.reader.readShort();
		final short gridValue2 = this.reader.readShort();
		// the top four bits carry the kind or state, the low twelve bits the tile
		byte direction = (byte)(gridValue1 >> 12 & 0xF);
		byte stateIndex = (byte)(gridValue2 >> 12 & 0xF);
		final int tileX = gridValue1 & 0xFFF;
		final int tileY = gridValue2 & 0xFFF;
		final byte slotCount = this.reader.readByte();
		if (stateIndex == 1) {
			this.reader.readByte();
			this.reader.readByte();
			this.reader.readByte();
		}
		PlayerStats dwarf = (PlayerStats)this.objectManager.findActor(actorId, direction);
		if (dwarf == null) {
            return;
        }
		if (direction == 2) {
			((EnemyUnit)dwarf).resetMove();
		}
        else if (direction == 3) {
			if (actorId == ((PlayerStats)this.player).id) {
				switch (stateIndex) {
                    case 0: {
                        this.player.action = 0;
                        break;
                    }
                    case 1: {
                        this.player.action = 7;
                        break;
                    }
                    case 2: {
                        this.player.setPosition(tileX, tileY, true);
                        this.setMode((byte)0);
                        this.player.action = 0;
                        break;
                    }
				}
				if (this.player.action == 0) {
                    if (this.player.autoMode == 1) {
                        this.sendPosition(this.player);
                    }
                    return;
                }
			}
			else {
				dwarf.action = stateIndex;
				((CharacterStats)dwarf).resetPath();
				dwarf.setFrame((byte)0);
				dwarf.setEffect((byte)0, dwarf.effectId);
			}
		}
        else {
			dwarf.action = stateIndex;
		}
		dwarf.moveTo(tileX, tileY);
		dwarf.moveTimer = 0;
	}

	private void skipPairs() {
		final byte count = this.reader.readByte();
		for (int i = 0; i < count; ++i) {
			final String s = String.valueOf(this.reader.readByte());
			final String s2 = String.valueOf(this.reader.readShort());
		}
	}

	private void applyActorState(final PlayerStats dwarf, final int typeVal) {
		final int x = this.reader.readInt();
		final int y = this.reader.readInt();
		final int speed = this.reader.readUnsignedShort();
		byte maxHp = 15;
		byte maxMp = 30;
        byte level = 0;
        long exp = 0L;
        long maxExp = 0L;
        long gold = 0L;
		if (typeVal == 3) {
			maxMp = this.reader.readByte();
            level = this.reader.readByte();
			maxHp = this.reader.readByte();
			exp = this.reader.readLong();
			maxExp = this.reader.readLong();
			gold = this.reader.readLong();
		}
		if (dwarf != null) {
			if (dwarf.equals(this.player)) {
                this.mpRegen = (speed << 2 & 0xBFF0);
				this.gameData.frameDelay = speed;
            }
			dwarf.setCurrentHp(x);
			dwarf.setMaxHp(y);
			dwarf.setSpeed(speed, true, false);
			if (typeVal == 3) {
				final CharacterStats other = (CharacterStats)dwarf;
                other.exp = exp;
                other.maxExp = maxExp;
                other.gold = gold;
				other.energy = maxMp;
                if (level > 0) {
                    other.pkEnabled = true;
                }
				else {
                    other.pkEnabled = false;
                }
				if (other == this.player) {
                    this.actionGauge.maxValue = other.energy * 100;
					DEFAULT_MOVE_DELAY = maxHp * 100;
				}
			}
		}
	}

    private void handleItemSwap() {
        this.setMode(GameSession.MODE_WAIT);
        final byte success = this.reader.readByte();
        if (success == 1) {
            final byte sendIdx = this.reader.readByte();
            final byte takeIdx = this.reader.readByte();
            final byte addr = this.reader.readByte();
            if (takeIdx < 0 || takeIdx >= this.player.equipment.length || addr < -1 || addr >= this.inventory2.items.length) {
                return;
            }
            final boolean hasWarning = false;
            if (sendIdx == 0 || sendIdx == 3) {
                final boolean isCursed = this.reader.readBoolean();
                if (takeIdx == 4) {
                    this.player.setTransform(this.reader.readByte());
                    final String key = String.valueOf(((Item3)this.inventory2.items[this.activeSlot]).iconId);
                    if (!this.cacheTable.containsKey(key)) {
                        final Image img = (Image)GameSession.cache.get(key);
                        if (img != null) {
                            this.cacheTable.put(key, img);
                        }
                    }
                }
                final ItemInfo newItem = this.inventory2.items[this.activeSlot];
                this.placeItemInSlot(newItem, takeIdx);
                this.inventory2.clearSlot((byte)0, this.activeSlot);
                if (addr != -1) {
                    this.inventory2.items[addr] = this.player.equipment[takeIdx];
                    this.inventory2.count++;
                }
                this.player.setEquipment((int)takeIdx, newItem);
                newItem.bound = isCursed;
            }
            else if (sendIdx == 1) {
                if (this.activeSlot == 4) {
                    this.player.setTransform((byte)(-1));
                    final String key = String.valueOf(((Item3)this.player.equipment[this.activeSlot]).iconId);
                    if (this.cacheTable.containsKey(key)) {
                        this.cacheTable.remove(key);
                    }
                }
                final ItemInfo newItem = this.player.equipment[takeIdx];
                this.inventory2.addItem(newItem, addr);
                this.player.setEquipment((int)takeIdx, (ItemInfo)null);
                this.placeItemInSlot((ItemInfo)null, takeIdx);
                this.player.slotEffects[takeIdx].removeAllElements();
            }
            this.applyActorState(this.player, 3);
        }
        else {
            String warning2 = null;
            if (success == -1) {
                warning2 = "Kh\u00f4ng co\u0301 trang bi\u0323 na\u0300y";
            }
            else if (success == -2) {
                warning2 = "Ha\u0300nh trang \u0111\u00e2\u0300y";
            }
            else if (success == -3) {
                warning2 = "Kh\u00f4ng th\u00ea\u0309 trang bi\u0323";
            }
            else if (success == -4) {
                warning2 = "\u0110a\u0303 trang bi\u0323";
            }
            if (warning2 != null) {
                this.messageBox.show(warning2);
            }
        }
    }

    private void placeItemInSlot(final ItemInfo equipment, final byte location) {
        if (location > 7) {
            for (byte i = 0; i < this.gameData.keyCodes.length; ++i) {
                if (this.gameData.keyCodes[i] == location) {
                    this.gameData.getItemAt(1).setSlot(i, equipment);
                    break;
                }
            }
        }
        else {
            for (byte i = 0; i < this.gameData.leftMap.length; ++i) {
                if (this.gameData.leftMap[i] == location) {
                    this.gameData.getItemAt(0).setSlot(i, equipment);
                    break;
                }
            }
        }
    }

    private void handleActorUpdate() {
        final byte type = this.reader.readByte();
        final int actorId = this.reader.readInt();
        final byte slotId = this.reader.readByte();
        final short itemId = this.reader.readShort();
        byte extra1 = 0;
        PlayerStats actor = (PlayerStats)this.objectManager.findActor(actorId, type);
        if (type == 3) {
            final CharacterStats other = (CharacterStats)actor;
            if (slotId == 4) {
                extra1 = this.reader.readByte();
                if (other != null) {
                    other.setTransform(extra1);
                }
            }
            final byte level = this.reader.readByte();
            this.setSlotLevel(other, slotId, level);
        }
        if (actor != null) {
            final CharacterStats other = (CharacterStats)actor;
            other.setEquipItem(itemId, slotId);
        }
        this.applyActorState(actor, (int)type);
    }

    private void handleActorStatus() {
        final byte actorType = this.reader.readByte();
        final int actorId = this.reader.readInt();
        final byte itemSlot = this.reader.readByte();
        final short itemId = this.reader.readShort();
        final byte level = 0;
        PlayerStats actor = (PlayerStats)this.objectManager.findActor(actorId, actorType);
        if (actor != null) {
            actor.setEffect(itemSlot, itemId);
            if (((Position)actor).entityType == 3) {
                ((CharacterStats)actor).setCharacterEffect(itemSlot, itemId);
            }
        }
        this.applyActorState(actor, (int)actorType);
    }

    private void handleActorEquip() {
        final byte actionType = this.reader.readByte();
        final int actorId = this.reader.readInt();
        PlayerStats actor = null;
        if (actorId == ((PlayerStats)this.player).id) {
            actor = this.player;
        }
        else {
            actor = (PlayerStats)this.objectManager.findActor(actorId, actionType);
        }
        final byte effectType = this.reader.readByte();
        final short durability = this.reader.readShort();
        actor.setFormFlag(this.reader.readByte());
        if (!actor.transformed) {
            actor.setBody(durability);
        }
        else {
            actor.setTransform(effectType);
        }
        final byte count = this.reader.readByte();
        actor.setBuffCount(count);
        for (byte i = 0; i < count; ++i) {
            actor.setBuff(this.reader.readShort(), (int)i);
        }
    }

    private void handleItemRemove() {
        if (this.lastOpCode != -1) {
            this.setMode(GameSession.MODE_WAIT);
        }
        final byte success = this.reader.readByte();
        if (success == 0) {
            final byte slot = this.reader.readByte();
            final short quantity = this.reader.readShort();
            final short itemId = this.reader.readShort();
            if (slot < 0 || slot >= this.inventory2.stackItems.length) {
                return;
            }
            this.inventory2.setQuantity(((Item3)this.inventory2.stackItems[slot]).itemId, itemId);
            this.inventory2.updateSlot((byte)1, slot, (byte)quantity);
        }
    }

    private void showItemInfo(final String subMenu2, final short levelReq, final boolean locked) {
        this.built = false;
        final String infoString = this.reader.readString();
        final String[] lines = StringUtil.split(infoString, "\n");
        final Vector v = new Vector();
        v.addElement(subMenu2);
        v.addElement(new StringBuffer().append("C\u00e2\u0300n c\u00e2\u0301p:").append(levelReq).toString());
        v.addElement(new StringBuffer().append(locked ? (this.busyFlag ? "\u0110a\u0303" : "Nh\u0103\u0323t") : "Ch\u01b0a").append("Khoa\u0301").toString());
        final byte reagents = this.reader.readByte();
        if (reagents > 0) {
            final StringBuffer req = new StringBuffer();
            req.append("Pha\u0301i:");
            for (byte i = 0; i < reagents; ++i) {
                final byte sect = this.reader.readByte();
                if (sect >= 0 && sect < Actions.sectNames.length) {
                    req.append(" ");
                    req.append(Actions.sectNames[sect]);
                }
            }
            v.addElement(req.toString());
        }
        final int cost = this.reader.readInt();
        final byte minLevels = this.reader.readByte();
        final String[] levels = new String[minLevels];
        for (byte j = 0; j < minLevels; ++j) {
            levels[j] = this.reader.readString();
        }
        v.addElement("Gia\u0301 ba\u0301n:");
        if (this.actionType2 == 11 && this.counts[this.itemIndex] != null) {
            final int numReagents = this.counts[this.itemIndex].length;
            if (numReagents > 0) {
                final byte[] reagentIds = this.flags[this.itemIndex];
                final int[] requirements = this.counts[this.itemIndex];
                for (int k = 0; k < numReagents; ++k) {
                    v.addElement(new StringBuffer().append("$").append(reagentIds[k]).append(",").append(requirements[k]).toString());
                }
            }
        }
        else {
            v.addElement(new StringBuffer().append("$0,").append(cost).toString());
        }
        final byte maxUses = this.reader.readByte();
        final String[] infoLines = new String[maxUses];
        for (byte l = 0; l < maxUses; ++l) {
            infoLines[l] = this.reader.readString();
        }
        final int duration = this.reader.readInt();
        if (duration > 0) {
            v.addElement(new StringBuffer().append("Th\u01a1\u0300i gian duy tri\u0300;").append(Clock.formatDuration(duration)).toString());
        }
        for (byte m = 0; m < maxUses; ++m) {
            v.addElement(infoLines[m]);
        }
        if (levels.length > 0) {
            for (byte n = 0; n < minLevels; ++n) {
                v.addElement(new StringBuffer().append("\u0110i\u00ea\u0300u ki\u00ea\u0323n gi\u01a1\u0301i ha\u0323n s\u01b0\u0309 du\u0323ng:").append(levels[n]).toString());
            }
        }
        if (this.actionType2 == 11 && this.buyRequirements[this.itemIndex] != null) {
            final int numReagents = this.buyRequirements[this.itemIndex].length;
            if (numReagents > 0) {
                v.addElement("\u0110i\u00ea\u0300u ki\u00ea\u0323n gi\u01a1\u0301i ha\u0323n mua:");
                for (int k = 0; k < numReagents; ++k) {
                    v.addElement(this.buyRequirements[this.itemIndex][k]);
                }
            }
        }
        final String[] visibleLines = new String[(byte)v.size()];
        for (byte n2 = 0; n2 < visibleLines.length; ++n2) {
            visibleLines[n2] = (String)v.elementAt(n2);
        }
        (this.blobs = new byte[1][visibleLines.length + ((lines == null) ? 1 : lines.length)])[0][1] = ((((PlayerStats)this.player).level >= levelReq) ? (byte)0 : (byte)1);
        this.lineFlags = this.blobs;
        this.blobs[0][2] = 2;
        if (visibleLines.length > 4) {
            for (int i2 = 4; i2 < visibleLines.length; ++i2) {
                this.blobs[0][i2] = 2;
            }
        }
        (this.infoLines2 = new String[1][])[0] = StringUtil.concat(visibleLines, lines);
        this.gameData.dialogOpen = true;
        this.menuCursor = this.maxLabelIndex();
    }

    private void addEntry(final byte type, final short itemId, final String name, final byte subType, final int[] arr1, final int[] arr2) {
        this.entryIds[type].addElement(String.valueOf(itemId));
        this.entryNames[type].addElement(name);
        this.byteList[type].addElement(String.valueOf(subType));
        int[] var = null;
        if (arr1 == null) {
            (var = new int[2])[0] = -1;
            var[1] = -1;
        }
        else {
            var = arr1;
        }
        int[] var2 = null;
        if (arr2 == null) {
            (var2 = new int[2])[0] = -1;
            var2[1] = -1;
        }
        else {
            var2 = arr2;
        }
        this.entryExtraA[type].addElement(var);
        this.entryExtraB[type].addElement(var2);
    }

    /*
     * Holds the state for item description panels. Records are parsed from reader into per-record
     * lists of display lines, then flattened into arrays indexed as [record][line].
     */

    /**
     * Reads a record count and then that many records from reader, using the layout chosen by
     * mode. It turns them into the public arrays and frees the temporary lists.
     */
    private void loadRecords(byte mode) {
        built = true;
        // The count is a signed byte. A negative value makes the array allocations below throw
        // NegativeArraySizeException, and zero gives empty arrays with no record bytes read.
        byte count = this.reader.readByte();
        GameSession self = this;
        self.entryIds = new Vector[count];
        self.entryNames = new Vector[count];
        self.byteList = new Vector[count];
        self.entryExtraA = new Vector[count];
        self.entryExtraB = new Vector[count];
        // Each row holds the item id at [0] and its rarity at [1]. The first display line of the
        // record reuses both.
        self.coords = new int[count][2];
        for (byte index = 0; index < count; ++index) {
            self.entryIds[index] = new Vector();
            self.entryNames[index] = new Vector();
            self.byteList[index] = new Vector();
            self.entryExtraA[index] = new Vector();
            self.entryExtraB[index] = new Vector();
        }

        // Records must be parsed in order because each one takes a variable number of bytes from
        // reader. A mode other than 0, 1 or 2 reads nothing and leaves every record with no lines.
        for (byte index = 0; index < count; ++index) {
            switch (mode) {
                case 0:
                    this.describeItem(index);
                    break;
                case 1:
                    this.describeItemAlt(index);
                    break;
                case 2:
                    this.readCraftInfo(index);
            }
        }

        // buildArrays must run before clearBuffers, because clearBuffers empties the lists that
        // buildArrays copies from and then drops them.
        this.buildArrays(count);
        this.clearBuffers(count);
        // The dialog flag is set only for the mode 0 layout.
        this.gameData.dialogOpen = (mode == 0);
        this.menuCursor = this.maxLabelIndex();
    }

    /**
     * Empties and then drops the temporary lists. After this, the parsed data lives only in the
     * arrays built by buildArrays.
     */
    private void clearBuffers(int count) {
        for (byte index = 0; index < count; ++index) {
            this.entryNames[index].removeAllElements();
            this.byteList[index].removeAllElements();
            this.entryIds[index].removeAllElements();
            this.entryExtraA[index].removeAllElements();
            this.entryExtraB[index].removeAllElements();
        }

        this.entryIds = null;
        this.entryNames = null;
        this.byteList = null;
        this.entryExtraA = null;
        this.entryExtraB = null;
    }

    /**
     * Copies each record's lists into fixed arrays. Every array row gets the length of that
     * record's entryNames list.
     */
    private void buildArrays(int count) {
        this.infoLines2 = (String[][])null;
        this.blobs = (byte[][])null;
        this.shortValues2 = (short[][])null;
        this.effectTable = (int[][][])null;
        this.buffTable = (int[][][])null;
        this.infoLines2 = new String[count][];
        this.blobs = new byte[count][];
        this.lineFlags = this.blobs;
        this.shortValues2 = new short[count][];
        this.effectTable = new int[count][][];
        this.buffTable = new int[count][][];
        int offset = 0;

        for (byte index = 0; index < count; ++index) {
            int size = this.entryNames[index].size();
            this.infoLines2[index] = new String[size];
            this.blobs[index] = new byte[size];
            this.shortValues2[index] = new short[size];
            this.effectTable[index] = new int[size][];
            this.buffTable[index] = new int[size][];

            for (int entry = 0; entry < size; ++entry) {
                this.infoLines2[index][entry] = (String)this.entryNames[index].elementAt(entry);
                // Id and colour elements are read as decimal strings. A value that is not a
                // number, or is out of range for the target type, throws NumberFormatException.
                this.blobs[index][entry] = Byte.parseByte((String)this.byteList[index].elementAt(entry));
                this.shortValues2[index][entry] = Short
                        .parseShort((String)this.entryIds[index].elementAt(entry));
                this.effectTable[index][entry] = (int[])this.entryExtraA[index].elementAt(entry);
                this.buffTable[index][entry] = (int[])this.entryExtraB[index].elementAt(entry);
            }
        }
    }

    /**
     * Reads one full item record in the mode 0 layout. Every field must be read in this exact
     * order even when it is not displayed, or all later fields and records go out of step.
     */
    private void describeItem(byte index) {
        short requiredLevel = 0;
        int spare = 0;
        byte[] skillIds = new byte[this.reader.readByte()];
        int hasSkill = 0;
        String skillText = "";

        for (byte skill = 0; skill < skillIds.length; ++skill) {
            skillIds[skill] = this.reader.readByte();
            // hasSkill becomes 1 if any listed id equals the player's jobId. That choice picks
            // colour 0 or 1 for the list line.
            if (this.player.jobId == skillIds[skill]) {
                hasSkill = 1;
            }

            // Names are joined with no separator. Each id must be a valid index into
            // Actions.skillNames, and a negative id always throws.
            skillText = new StringBuffer().append(skillText).append(Actions.skillNames[skillIds[skill]])
                    .toString();
        }

        byte source = this.reader.readByte();
        byte slotIndex = this.reader.readByte();
        byte enhanceLevel = this.reader.readByte();
        byte maxEnhance = this.reader.readByte();
        byte bonusCount = this.reader.readByte();
        String bonusText = "";

        for (int bonus = 0; bonus < bonusCount; ++bonus) {
            // Bonus bytes are joined with no separator. For example, the bytes 3, 1 and 2 become
            // "312".
            bonusText = new StringBuffer().append(bonusText).append(this.reader.readByte()).toString();
        }

        boolean flagged = false;
        int counter = 0;
        int fromEquipped;
        // Only records after the first with source 1 take their data from the player's equipped
        // slot. Record 0 always uses the default fields.
        if ((fromEquipped = index != 0 && source == 1 ? 1 : 0) != 0) {
            if (source == 1) {
                this.title2 = new StringBuffer().append(this.player.equipment[slotIndex].getDisplayName())
                        .append(" [Trang]").toString();
                flagged = this.player.equipment[slotIndex].flagged;
                this.busyFlag = true;
                this.coords[index][0] = ((Item3) this.player.equipment[slotIndex]).id;
                requiredLevel = this.player.equipment[slotIndex].requiredLevel;
                this.coords[index][1] = this.player.equipment[slotIndex].rarity;
                // applyIdValue is called at most once per id while the cache already holds that
                // key.
                if (!cache.containsKey(
                        String.valueOf(((Item3) this.player.equipment[slotIndex]).id))) {
                    this.applyIdValue((byte) 0,
                            ((Item3) this.player.equipment[slotIndex]).id);
                }
            } else if (source == 0) {
                this.title2 = this.inventory2.items[slotIndex].getDisplayName();
                flagged = this.inventory2.items[slotIndex].flagged;
                this.busyFlag = true;
                this.coords[index][0] = ((Item3) this.inventory2.items[slotIndex]).id;
                requiredLevel = this.inventory2.items[slotIndex].requiredLevel;
                this.coords[index][1] = this.inventory2.items[slotIndex].rarity;
            }
        } else {
            // These are the default-item fields, which the caller sets before the record is
            // parsed.
            this.title2 = this.itemName;
            flagged = this.defaultFlag;
            this.coords[index][0] = this.defaultValue;
            requiredLevel = this.defaultCount;
            this.coords[index][1] = (byte) this.buffCount;
        }

        // The first line of each record carries the item id as its entry id and the rarity as its
        // colour byte.
        this.addEntry(index, (short) this.coords[index][0], this.title2,
                (byte) this.coords[index][1], (int[]) null, (int[]) null);
        this.addEntry(index, (short) -1,
                new StringBuffer().append("C\u00e2\u0301p c\u01b0\u01a1\u0300ng ho\u0301a:").append(bonusCount)
                        .append("/").append(bonusText).toString(),
                (byte) 0, (int[]) null, (int[]) null);
        int rating = this.reader.readInt();
        this.addEntry(index, (short) -1,
                new StringBuffer().append("\u0110a\u0301nh gia\u0301 trang bi\u0323:").append(rating).toString(),
                (byte) 7, (int[]) null, (int[]) null);
        byte category = this.reader.readByte();
        // value read but not shown
        this.reader.readInt();
        String lbl;
        if (!StringUtil.isEmpty(lbl = this.reader.readString())) {
            this.addEntry(index, (short) -1,
                    new StringBuffer().append("<").append(lbl).append("Ta\u0323o>").toString(),
                    (byte) 2, (int[]) null, (int[]) null);
        }

        boolean suitable = this.reader.readBoolean();
        Object detail = null;
        // Each category reads its own fields. A category other than 0, 1 or 2 reads none here, so
        // its stream must not carry any.
        if (category == 0) {
            byte weaponType = this.reader.readByte();
            this.addEntry(index, (short) -1,
                    new StringBuffer().append("Loa\u0323i vu\u0303 khi\u0301:").append(Actions.weaponTypes[weaponType])
                            .toString(),
                    suitable ? (byte) 0 : (byte) 1, (int[]) null, (int[]) null);
            this.addEntry(index, (short) -1,
                    new StringBuffer().append("L\u01b0\u0323c t\u00e2\u0301n c\u00f4ng:").append(this.reader.readShort())
                            .append("--").append(this.reader.readShort()).toString(),
                    (byte) 0, (int[]) null, (int[]) null);
            int dps = this.reader.readInt();
            int innerDamage;
            if ((innerDamage = this.reader.readInt()) > 0) {
                this.addEntry(index, (short) -1,
                        new StringBuffer().append("Sa\u0301t th\u01b0\u01a1ng n\u00f4\u0323i c\u00f4ng:")
                                .append(innerDamage).toString(),
                        (byte) 0, (int[]) null, (int[]) null);
            }

            byte speed = this.reader.readByte();
            this.addEntry(index, (short) -1, new StringBuffer().append(" (DPS:")
                    .append(StringUtil.formatDecimal(dps, 1)).append(") T\u00f4\u0301c \u0111\u00f4\u0323:")
                    .append(StringUtil.formatDecimal(speed, 1)).append("S").toString(),
                    (byte) 0, (int[]) null, (int[]) null);
            this.addEntry(index, (short) -1,
                    new StringBuffer().append("\u0110\u00f4\u0323 b\u00ea\u0300n:").append(this.reader.readShort())
                            .append("/").append(this.reader.readShort()).toString(),
                    (byte) 4, (int[]) null, (int[]) null);
        } else if (category == 1) {
            this.addEntry(index, (short) -1,
                    new StringBuffer().append("Vi\u0323 tri\u0301 pho\u0300ng cu\u0323:")
                            .append(Actions.equipSlots[this.reader.readByte()]).toString(),
                    (byte) 0, (int[]) null, (int[]) null);
            this.addEntry(index, (short) -1,
                    new StringBuffer().append("M\u00f4n pha\u0301i:").append(Actions.schools[this.reader.readByte()])
                            .toString(),
                    suitable ? (byte) 0 : (byte) 1, (int[]) null, (int[]) null);
            this.addEntry(index, (short) -1,
                    new StringBuffer().append("Gia\u0301p:").append(this.reader.readShort()).toString(), (byte) 0,
                    (int[]) null, (int[]) null);
            this.addEntry(index, (short) -1,
                    new StringBuffer().append("Kha\u0301ng n\u00f4\u0323i c\u00f4ng th\u00f4ng du\u0323ng: ")
                            .append(this.reader.readShort()).toString(),
                    (byte) 0, (int[]) null, (int[]) null);
            this.addEntry(index, (short) -1,
                    new StringBuffer().append("\u0110\u00f4\u0323 b\u00ea\u0300n:").append(this.reader.readShort())
                            .append("/").append(this.reader.readShort()).toString(),
                    (byte) 4, (int[]) null, (int[]) null);
        } else if (category == 2) {
            int outerPower;
            if ((outerPower = this.reader.readInt()) > 0) {
                this.addEntry(index, (short) -1,
                        new StringBuffer().append("C\u01b0\u01a1\u0300ng \u0111\u00f4\u0323 ngoa\u0323i c\u00f4ng:")
                                .append(outerPower).toString(),
                        (byte) 0, (int[]) null, (int[]) null);
            }

            int innerDamage;
            if ((innerDamage = this.reader.readInt()) > 0) {
                this.addEntry(index, (short) -1,
                        new StringBuffer().append("Sa\u0301t th\u01b0\u01a1ng n\u00f4\u0323i c\u00f4ng:")
                                .append(innerDamage).toString(),
                        (byte) 0, (int[]) null, (int[]) null);
            }

            byte socketCount = this.reader.readByte();
            // One record object is reused for every socket, and its fields are overwritten on each
            // pass.
            EntryRecord record = new EntryRecord();

            for (byte socket = 0; socket < socketCount; ++socket) {
                byte socketState;
                // Only state 1 carries socket data. Any other state reads nothing more and adds a
                // placeholder line with entry id -10.
                if ((socketState = this.reader.readByte()) == 1) {
                    record.id = this.reader.readShort();
                    record.name = this.reader.readString();
                    record.value = this.reader.readInt();
                    this.gameData.ensureImageLoaded(record.id);
                    this.addEntry(index, record.id, record.name, (byte) 0,
                            (int[]) null, (int[]) null);
                    record.count = this.reader.readByte();
                    if (record.count > 0) {
                        record.lines = new String[record.count];

                        for (byte line = 0; line < record.count; ++line) {
                            record.lines[line] = this.reader.readString();
                            this.addEntry(index, (short) -1, record.lines[line],
                                    (byte) 0, (int[]) null, (int[]) null);
                        }
                    }
                } else {
                    this.addEntry(index, (short) -10, "Ch\u01b0a chu\u0301 h\u00f4\u0300n",
                            (byte) 0, (int[]) null, (int[]) null);
                }
            }
        }

        // The lock line has three states, chosen by flagged and busyFlag. busyFlag is set only in
        // the equipped or inventory branches, and this method never clears it.
        this.addEntry(index, (short) -1,
                new StringBuffer().append(flagged ? (busyFlag ? "\u0110a\u0303" : "Nh\u0103\u0323t") : "Ch\u01b0a")
                        .append("Khoa\u0301").toString(),
                (byte) 2, (int[]) null, (int[]) null);
        // Colour 1 is used when the player's current value is below requiredLevel.
        this.addEntry(index, (short) -1,
                new StringBuffer().append("C\u00e2\u0300n c\u00e2\u0301p [").append(requiredLevel).append("]")
                        .toString(),
                ((PlayerStats) this.player).current < requiredLevel ? (byte) 1 : (byte) 0, (int[]) null, (int[]) null);

        // The list line is added only when the record names at least one id.
        if (skillIds.length > 0) {
            this.addEntry(index, (short) -1,
                    new StringBuffer().append("Pha\u0301i:").append(skillText).toString(),
                    hasSkill != 0 ? (byte) 0 : (byte) 1, (int[]) null, (int[]) null);
        }

        byte noteCount;
        if ((noteCount = this.reader.readByte()) > 0) {
            for (byte note = 0; note < noteCount; ++note) {
                this.addEntry(index, (short) -1, this.reader.readString(), (byte) 2,
                        (int[]) null, (int[]) null);
            }
        }

        byte effectCount = this.reader.readByte();

        for (byte effect = 0; effect < effectCount; ++effect) {
            String effectName = this.reader.readString();
            int seconds = this.reader.readInt();
            String effectText = effectName;
            // Durations over 60 seconds are shown in whole minutes by integer division, so 150
            // shows 2. Values from 1 to 60 are shown in seconds, and 0 or below gets no suffix.
            if (seconds > 60) {
                effectText = new StringBuffer().append(effectText).append("(")
                        .append(String.valueOf(seconds / 60)).append("Phu\u0301t)").toString();
            } else if (seconds > 0) {
                effectText = new StringBuffer().append(effectText).append("(").append(String.valueOf(seconds))
                        .append("s)").toString();
            }

            this.addEntry(index, (short) -1, effectText, (byte) 2, (int[]) null, (int[]) null);
            byte detailCount = this.reader.readByte();

            // Detail lines use entry id -2 so they stay apart from ordinary -1 lines.
            for (byte detailLine = 0; detailLine < detailCount; ++detailLine) {
                this.addEntry(index, (short) -2, this.reader.readString(), (byte) 2,
                        (int[]) null, (int[]) null);
            }
        }

        byte slotCount;
        if ((slotCount = this.reader.readByte()) > 0) {
            SlotItem[] slots = new SlotItem[slotCount];

            for (int i = 0; i < slots.length; ++i) {
                slots[i] = new SlotItem();
                slots[i].load(this.reader);
                this.addEntry(index,
                        slots[i].getId() != -1 ? slots[i].getId() : (short) -10,
                        slots[i].getName(), (byte) 0, (int[]) null, (int[]) null);
                String[] lines = slots[i].getLines();

                // The loop stops at the first null line, so anything after a null is not shown.
                for (int line = 0; lines != null && line < lines.length && lines[line] != null; ++line) {
                    this.addEntry(index, (short) -1, lines[line], (byte) 0,
                            (int[]) null, (int[]) null);
                }
            }
        }

        byte setSize;
        if ((setSize = this.reader.readByte()) > 0) {
            String setName = this.reader.readString();
            byte entryIndex = 0;
            String[] entryNames = new String[setSize];
            byte[] entryTypes = new byte[setSize];

            // Type 0 maps to colour 5. Type 1 maps to colour 2 and counts as an owned piece. Any
            // other type keeps colour 0 and is not counted.
            for (byte entry = 0; entry < setSize; ++entry) {
                byte entryType = this.reader.readByte();
                entryNames[entry] = this.reader.readString();
                if (entryType == 0) {
                    entryTypes[entry] = 5;
                } else if (entryType == 1) {
                    ++entryIndex;
                    entryTypes[entry] = 2;
                }
            }

            // For example, 3 owned pieces out of a 5-piece set give {3, 0} and {5, 0}. Both ranges
            // are attached to the set name line.
            int[] ownedRange = new int[]{ entryIndex, 0 };
            int[] totalRange = new int[]{ setSize, 0 };
            this.addEntry(index, (short) -1, setName, (byte) 2, ownedRange, totalRange);

            for (byte entry = 0; entry < setSize; ++entry) {
                this.addEntry(index, (short) -1, entryNames[entry], entryTypes[entry],
                        (int[]) null, (int[]) null);
            }

            byte tierCount = this.reader.readByte();

            for (byte tier = 0; tier < tierCount; ++tier) {
                byte requiredPieces = this.reader.readByte();
                // A tier gets colour 2 once the owned count reaches its piece requirement, and 5
                // otherwise. With 3 owned, a 4-piece tier is coloured 5.
                int tierColor = entryIndex >= requiredPieces ? 2 : 5;
                this.addEntry(index, (short) -1,
                        new StringBuffer().append(requiredPieces).append("Ca\u0301i:").toString(), (byte) tierColor,
                        (int[]) null, (int[]) null);
                byte lineCount = this.reader.readByte();

                for (byte line = 0; line < lineCount; ++line) {
                    this.addEntry(index, (short) -1, this.reader.readString(), (byte) tierColor, (int[]) null,
                            (int[]) null);
                }
            }
        }

        int duration;
        if ((duration = this.reader.readInt()) > 0) {
            this.addEntry(index, (short) -1,
                    new StringBuffer().append("Th\u01a1\u0300i gian duy tri\u0300;")
                            .append(Clock.formatDuration(duration)).toString(),
                    (byte) 0, (int[]) null, (int[]) null);
        }

        String footer;
        if (!StringUtil.isEmpty(footer = this.reader.readString())) {
            this.addEntry(index, (short) -1, footer, (byte) 3, (int[]) null, (int[]) null);
        }

        // This returns early, so the two closing lines never both appear. The second one is
        // reached only when enhanceLevel is below maxEnhance.
        if (enhanceLevel >= maxEnhance) {
            this.addEntry(index, (short) -1, "Kh\u00f4ng th\u00ea\u0309 c\u01b0\u01a1\u0300ng ho\u0301a", (byte) 0,
                    (int[]) null, (int[]) null);
            return;
        }

        if (maxEnhance <= 0) {
            this.addEntry(index, (short) -1,
                    "Kh\u00f4ng th\u00ea\u0309 c\u01b0\u01a1\u0300ng ho\u0301a, tinh luy\u00ea\u0323n.", (byte) 0,
                    (int[]) null, (int[]) null);
        }
    }

    /**
     * Reads one item record in the shorter mode 1 layout. It has no class list, lock, level,
     * sockets, effects, slots or set data, and its field order must match what is sent for mode 1.
     */
    private void describeItemAlt(byte index) {
        int spare = 0;
        byte source = this.reader.readByte();
        byte slotIndex = this.reader.readByte();
        byte enhanceLevel = this.reader.readByte();
        // value read but not shown
        this.reader.readByte();
        byte bonusCount = this.reader.readByte();
        String bonusText = "";

        for (int bonus = 0; bonus < bonusCount; ++bonus) {
            bonusText = new StringBuffer().append(bonusText).append(this.reader.readByte()).toString();
        }

        if (source == 1) {
            // The title adds "+N" only when enhanceLevel is above zero, so a level of 5 adds "+5".
            this.title2 = new StringBuffer().append(((Item3) this.player.equipment[slotIndex]).name)
                    .append(enhanceLevel > 0 ? new StringBuffer().append("+").append(enhanceLevel).toString() : "")
                    .append(" [Trang]").toString();
            this.coords[index][0] = ((Item3) this.player.equipment[slotIndex]).id;
            this.coords[index][1] = this.player.equipment[slotIndex].rarity;
            if (!cache.containsKey(
                    String.valueOf(((Item3) this.player.equipment[slotIndex]).id))) {
                this.applyIdValue((byte) 0,
                        ((Item3) this.player.equipment[slotIndex]).id);
            }
        } else if (source == 0) {
            this.title2 = new StringBuffer().append(((Item3) this.inventory2.items[slotIndex]).name)
                    .append(enhanceLevel > 0 ? new StringBuffer().append("+").append(enhanceLevel).toString() : "")
                    .toString();
            // Inventory items in this layout take their id and rarity from the default fields, not
            // from the item itself.
            this.coords[index][0] = this.defaultValue;
            this.coords[index][1] = (byte) this.buffCount;
        }

        this.addEntry(index, (short) this.coords[index][0], this.title2,
                (byte) this.coords[index][1], (int[]) null, (int[]) null);
        this.addEntry(index, (short) -1,
                new StringBuffer().append("C\u00e2\u0301p c\u01b0\u01a1\u0300ng ho\u0301a:").append(bonusCount)
                        .append("/").append(bonusText).toString(),
                (byte) 0, (int[]) null, (int[]) null);
        int rating = this.reader.readInt();
        this.addEntry(index, (short) -1,
                new StringBuffer().append("\u0110a\u0301nh gia\u0301 trang bi\u0323:").append(rating).toString(),
                (byte) 7, (int[]) null, (int[]) null);
        byte category = this.reader.readByte();
        boolean suitable = this.reader.readBoolean();
        Object detail = null;
        // As in the full layout, only categories 0, 1 and 2 read any more fields.
        if (category == 0) {
            // weapon type, not shown here
            this.reader.readByte();
            int extra = 0;
            this.addEntry(index, (short) -1,
                    new StringBuffer().append("L\u01b0\u0323c t\u00e2\u0301n c\u00f4ng:").append(this.reader.readShort())
                            .append("--").append(this.reader.readShort()).toString(),
                    (byte) 0, (int[]) null, (int[]) null);
            this.addEntry(index, (short) -1, new StringBuffer().append(" (DPS:")
                    .append(StringUtil.formatDecimal(this.reader.readInt(), 1)).append(")").toString(),
                    (byte) 0, (int[]) null, (int[]) null);
            int innerDamage;
            if ((innerDamage = this.reader.readInt()) > 0) {
                this.addEntry(index, (short) -1,
                        new StringBuffer().append("Sa\u0301t th\u01b0\u01a1ng n\u00f4\u0323i c\u00f4ng:")
                                .append(innerDamage).toString(),
                        (byte) 0, (int[]) null, (int[]) null);
                return;
            }
        } else {
            if (category == 1) {
                this.addEntry(index, (short) -1,
                        new StringBuffer().append("Vi\u0323 tri\u0301 pho\u0300ng cu\u0323:")
                                .append(Actions.equipSlots[this.reader.readByte()]).toString(),
                        (byte) 0, (int[]) null, (int[]) null);
                this.addEntry(index, (short) -1,
                        new StringBuffer().append("M\u00f4n pha\u0301i:").append(Actions.schools[this.reader.readByte()])
                                .toString(),
                        suitable ? (byte) 0 : (byte) 1, (int[]) null, (int[]) null);
                this.addEntry(index, (short) -1,
                        new StringBuffer().append("Gia\u0301p:").append(this.reader.readShort()).toString(), (byte) 0,
                        (int[]) null, (int[]) null);
                this.addEntry(index, (short) -1,
                        new StringBuffer().append("Kha\u0301ng n\u00f4\u0323i c\u00f4ng th\u00f4ng du\u0323ng: ")
                                .append(this.reader.readShort()).toString(),
                        (byte) 0, (int[]) null, (int[]) null);
                return;
            }

            if (category == 2) {
                int outerPower;
                if ((outerPower = this.reader.readInt()) > 0) {
                    this.addEntry(index, (short) -1,
                            new StringBuffer().append("C\u01b0\u01a1\u0300ng \u0111\u00f4\u0323 ngoa\u0323i c\u00f4ng:")
                                    .append(outerPower).toString(),
                            (byte) 0, (int[]) null, (int[]) null);
                }

                int innerDamage;
                if ((innerDamage = this.reader.readInt()) > 0) {
                    this.addEntry(index, (short) -1,
                            new StringBuffer().append("Sa\u0301t th\u01b0\u01a1ng n\u00f4\u0323i c\u00f4ng:")
                                    .append(innerDamage).toString(),
                            (byte) 0, (int[]) null, (int[]) null);
                }
            }
        }
    }

    /**
     * Parses one craft-info packet into row b1 of coords. Every read must run in the order shown,
     * whatever kind is, or all later fields are misread. coords must already have a row at index
     * b1.
     */
    private void readCraftInfo(byte b1) {
        int i = 0;
        byte kind = reader.readByte();
        byte itemIndex = reader.readByte();
        byte bonusValue = reader.readByte();
        // This byte is read and discarded so the following count lines up with the packet.
        reader.readByte();
        byte count = reader.readByte();
        String detail = "";
        // The count bytes are joined with no separator, so the values 1, 2, 3 give "123".
        for (int i2 = 0; i2 < count; i2++) {
            detail = new StringBuffer().append(detail).append(reader.readByte()).toString();
        }
        // Kind 1 takes the item from the worn items and kind 0 from the bag. Other kinds leave
        // title2 and coords[b1] as they were.
        if (kind == 1) {
            title2 = new StringBuffer().append(((Item3) player.equipment[itemIndex]).name)
                    .append(bonusValue > 0 ? new StringBuffer().append("+").append(bonusValue).toString() : "").append(" [Trang]")
                    .toString();
            coords[b1][0] = ((Item3) player.equipment[itemIndex]).id;
            coords[b1][1] = player.equipment[itemIndex].count;
            // The cache is keyed by the decimal string of the id, so applyIdValue runs only the
            // first time an id is seen.
            if (!cache.containsKey(String.valueOf(((Item3) player.equipment[itemIndex]).id))) {
                applyIdValue((byte) 0, ((Item3) player.equipment[itemIndex]).id);
            }
        } else if (kind == 0) {
            title2 = new StringBuffer().append(((Item3) inventory2.bagItems[itemIndex]).name)
                    .append(bonusValue > 0 ? new StringBuffer().append("+").append(bonusValue).toString() : "").toString();
            // The bag case relies on defaultValue and buffCount having been copied from the
            // selected item by onUpgradeInfo.
            coords[b1][0] = defaultValue;
            coords[b1][1] = (byte) buffCount;
        }
        // The count is cast to byte, so a count of 300 is shown as 44.
        addInfoLine(b1, (short) coords[b1][0], title2, (byte) coords[b1][1], null, null);
        addInfoLine(b1, (short) -1,
                new StringBuffer().append("C\u00e2\u0301p c\u01b0\u01a1\u0300ng ho\u0301a:").append(count).append("/")
                .append(detail).toString(), (byte) 0, null, null);
        addInfoLine(b1, (short) -1, gameData.getInfoText(), (byte) 7, null, null);
        // These two values are read only to keep the stream aligned.
        reader.readByte();
        reader.readBoolean();
        String recipeTitle = reader.readString();
        short[] range;
        (range = new short[2])[0] = reader.readShort();
        range[1] = reader.readShort();
        byte entryCount;
        // A negative count byte makes the array allocation throw before any recipe data is stored.
        int[] values = new int[entryCount = reader.readByte()];
        int[] values2 = new int[entryCount];
        short[] ids = new short[entryCount];
        byte[] entryFlags = new byte[entryCount];
        byte[] entryKinds = new byte[entryCount];
        String[] names = new String[entryCount];
        String[] arrows = new String[entryCount];
        String[] notes = new String[entryCount];
        // Each entry is, in order: a short id, three strings, two ints and two bytes.
        for (byte b2 = 0; b2 < entryCount; b2++) {
            ids[b2] = reader.readShort();
            names[b2] = reader.readString();
            arrows[b2] = new StringBuffer().append("-->").append(reader.readString()).toString();
            notes[b2] = reader.readString();
            addInfoLine(b1, (short) -1, names[b2], (byte) 2, null, null);
            values[b2] = reader.readInt();
            values2[b2] = reader.readInt();
            entryFlags[b2] = reader.readByte();
            entryKinds[b2] = reader.readByte();
        }
        // The recipe arrays reach gameData only after every entry has been read, so a read that
        // fails partway leaves the previous recipe in place.
        gameData.recipeTitle = recipeTitle;
        gameData.recipeRange = range;
        gameData.recipeValues = values;
        gameData.recipeValues2 = values2;
        gameData.recipeIds = ids;
        gameData.recipeFlags = entryFlags;
        gameData.recipeKinds = entryKinds;
        gameData.recipeNames = names;
        gameData.recipeArrows = arrows;
        gameData.recipeNotes = notes;
    }

    private void onItemInfo() {
        setMode(MODE_WAIT);
        byte result;
        if ((result = reader.readByte()) == 0) {
            // The list and its size are reset first, so a reply without a list never shows data
            // from the previous one.
            listTypes = null;
            listValues2 = null;
            bagSize = 0;
            action = reader.readByte();
            if (action == 0) {
                showPanel((byte) 0);
                return;
            }
            if (action == 5) {
                boardRenderer.clear();
                return;
            }
            // Only action 4 with armorType 11 carries a list and a bonus. Every action other than
            // 0 and 5 falls through to showItemInfo.
            if (action == 4) {
                armorType = reader.readByte();
                if (armorType == 11) {
                    bagSize = reader.readByte();
                    if (bagSize > 0) {
                        listTypes = new byte[bagSize];
                        listValues2 = new int[bagSize];
                        for (int i1 = 0; i1 < bagSize; i1++) {
                            listTypes[i1] = reader.readByte();
                            listValues2[i1] = reader.readInt();
                        }
                    }
                    bonus = reader.readInt();
                    secondaryType = action;
                }
            }
            showItemInfo(itemName, defaultCount, defaultFlag);
            // coords is replaced with a single row, so a later readCraftInfo on this data must use
            // row 0.
            coords = new int[1][2];
            coords[0][0] = defaultValue;
            coords[0][1] = 0;
            return;
        }
        if (result == -2) {
            messageBox.show("\u0110\u00f4\u0301i ph\u01b0\u01a1ng kh\u00f4ng online");
            return;
        }
        messageBox.show("Kh\u00f4ng co\u0301 thu\u00f4\u0323c ti\u0301nh hi\u00ea\u0309n thi\u0323");
    }

    private void onUpgradeInfo() {
        setMode(MODE_WAIT);
        byte result;
        // Only result 1 with at least one entry opens panel 1. With zero entries, itemNames2 and
        // cooldownTable keep their old contents and no panel is shown.
        if ((result = reader.readByte()) == 1) {
            mapName = reader.readString();
            hp = reader.readShort();
            mp = reader.readShort();
            gold2 = reader.readInt();
            baseY = reader.readInt();
            byte entryCount;
            if ((entryCount = reader.readByte()) > 0) {
                itemNames2 = new String[entryCount];
                cooldownTable = new short[entryCount][2];
                for (byte b1 = 0; b1 < entryCount; b1++) {
                    itemNames2[b1] = reader.readString();
                    cooldownTable[b1][0] = reader.readShort();
                    cooldownTable[b1][1] = reader.readShort();
                }
                // copy the details of the selected item from the worn items or from the bag
                if (activeSlot2 == 1) {
                    itemName = player.equipment[argByte2].getLabel();
                    defaultValue = ((Item3) player.equipment[argByte2]).id;
                    buffCount = player.equipment[argByte2].count;
                    defaultFlag = player.equipment[argByte2].locked;
                    defaultCount = player.equipment[argByte2].amount;
                } else if (activeSlot2 == 0) {
                    itemName = inventory2.bagItems[argByte2].getLabel();
                    defaultValue = ((Item3) inventory2.bagItems[argByte2]).id;
                    buffCount = inventory2.bagItems[argByte2].count;
                    defaultFlag = inventory2.bagItems[argByte2].locked;
                    defaultCount = inventory2.bagItems[argByte2].amount;
                }
                showPanel((byte) 1);
                return;
            }
        } else {
            // Any result other than 1 ends the wait and shows the text sent by the server.
            setMode((byte) 0);
            messageBox.show(reader.readString());
            if (gameData.screenId == 3) {
                gameData.focus = 0;
            }
        }
    }

    /**
     * Every branch ends at messageBox.show. Only -8, -3, -2, -1 and the default case set a text
     * for it.
     */
    private void onUpgradeResult() {
        String message = "";
        setMode((byte) 0);
        byte result;
        switch (result = reader.readByte()) {
            case -8:
                message = "Ca\u0301ch c\u01b0\u01a1\u0300ng ho\u0301a sai";
                break;
            // Results -7, -4 and 0 share one layout: slot updates, money, the new level, a refresh
            // flag and a text.
            case -7:
            case -4:
            case 0:
                {
                    int i1 = 0;
                    int i2 = 0;
                    int i3 = 0;
                    int i4 = 0;
                    byte slotCount = reader.readByte();
                    for (byte b1 = 0; b1 < slotCount; b1++) {
                        byte first = reader.readByte();
                        byte second = reader.readByte();
                        byte third = reader.readByte();
                        inventory2.updateSlot(first, second, third);
                    }
                    player.money = reader.readLong();
                    byte level = reader.readByte();
                    // The new level goes to the item that was selected when the request was made
                    // (activeSlot2, argByte2).
                    if (activeSlot2 == 0) {
                        inventory2.bagItems[argByte2].upgradeLevel = level;
                    } else if (activeSlot2 == 1) {
                        player.equipment[argByte2].upgradeLevel = level;
                    }
                    if (reader.readBoolean()) {
                        readQuestFlags(player, 3);
                    }
                    String text = reader.readString();
                    if (result == 0) {
                        // For result 0, the extra fields are present only when the text is
                        // non-empty. Reading them in any other case would misalign the stream.
                        if (!StringUtil.isEmpty(text)) {
                            messageBox.showPopup(text, 154);
                            nextMessage = reader.readString();
                            gender = reader.readByte();
                            // When gender is 1, an action code is read instead of showing
                            // nextMessage.
                            if (gender == 1) {
                                actionCode = reader.readByte();
                            } else if (!nextMessage.equals("")) {
                                messageBox.showPopup(nextMessage, 154);
                            }
                        }
                    } else if (result == -4) {
                        if (!StringUtil.isEmpty(text)) {
                            messageBox.showPopup(text, 154);
                        }
                    } else if (result == -7) {
                        gameData.subState = 0;
                        if (!StringUtil.isEmpty(text)) {
                            messageBox.showPopup(text, 154);
                        }
                        if (gameData.screenId == 3) {
                            gameData.focus = 0;
                        }
                    }
                    // Result -7 skips the refresh and instead resets subState and, on screen 3,
                    // the focus.
                    if (result != -7) {
                        gameData.refresh();
                    }
                    // The new money goes to panel 3 when battleCode is 53 and to panel 7
                    // otherwise.
                    if (battleCode == 53) {
                        gameData.getPanel(3).money = player.money;
                        break;
                    }
                    gameData.getPanel(7).money = player.money;
                    break;
                }
            case -6:
                gameData.subState = 7;
                break;
            case -5:
                messageBox.showPopup("Kh\u00f4ng th\u00ea\u0309 th\u0103ng c\u00e2\u0301p", 154);
                gameData.subState = 0;
                gameData.selectedIndex = -1;
                if (gameData.screenId == 3) {
                    gameData.focus = 0;
                }
                break;
            case -3:
                message = "Ti\u00ea\u0300n kh\u00f4ng \u0111u\u0309";
                break;
            case -2:
                message = "V\u00e2\u0323t li\u00ea\u0323u kh\u00f4ng \u0111u\u0309";
                break;
            case -1:
                message = "Th\u00f4ng tin kh\u00f4ng \u0111u\u0309";
                break;
            default:
                // Unknown codes carry their own text from the server.
                message = reader.readString();
                break;
        }
        messageBox.show(message);
    }

    private void onCombineInfo() {
        setMode(MODE_WAIT);
        byte result;
        if ((result = reader.readByte()) == 1) {
            mode2 = 0;
            fee = reader.readInt();
            byte perResult = reader.readByte();
            craftTime = reader.readShort();
            pendingName = reader.readString();
            // The text is built from the material at lastOption, so lastOption must still point to
            // the material that was requested.
            infoText = new StringBuffer().append("Ba\u0323n co\u0301 th\u00ea\u0309 \u0111em").append(((Item3) inventory2.materialItems[lastOption]).name)
                    .append("H\u01a1\u0323p tha\u0300nh").append(pendingName).append(", m\u00f4\u0303i").append(perResult)
                    .append("Ca\u0301i").append(((Item3) inventory2.materialItems[lastOption]).name)
                    .append("co\u0301 th\u00ea\u0309 h\u01a1\u0323p tha\u0300nh 1 ca\u0301i").append(pendingName)
                    .append(", va\u0300 co\u0301 ti\u0309 l\u00ea\u0323 nh\u00e2\u0301t \u0111i\u0323nh nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c th\u00eam 1 ca\u0301i")
                    .append(pendingName).toString();
            // The fee is appended only when it is positive.
            if (fee > 0) {
                infoText = new StringBuffer().append(infoText).append(", chi phi\u0301").append(MoneyFormat.format((long) fee)).toString();
            }
            infoText = new StringBuffer().append(infoText).append(". Cho\u0323n c\u00e2\u0300n h\u01a1\u0323p tha\u0300nh")
                    .append(pendingName).append("Bao nhi\u00eau ca\u0301i").toString();
            return;
        }
        // mode2 is set to 1 on failure and to 0 on success.
        mode2 = 1;
        messageBox.show(reader.readString());
    }

    private void onCombineResult() {
        setMode(MODE_WAIT);
        byte result;
        if ((result = reader.readByte()) == 1) {
            int i1 = 0;
            int i2 = 0;
            byte slotCount = reader.readByte();
            for (byte b1 = 0; b1 < slotCount; b1++) {
                // All slot updates in this reply go to bag group 2.
                inventory2.updateSlot((byte) 2, reader.readByte(), reader.readByte());
            }
            player.money = reader.readLong();
            byte addedCount = reader.readByte();
            // Each added item uses one slot byte plus a full item record, read by readAddedItem.
            for (byte b1 = 0; b1 < addedCount; b1++) {
                readAddedItem();
            }
            infoText = new StringBuffer().append("Chu\u0301c m\u01b0\u0300ng ba\u0323n sinh tha\u0300nh r\u00f4\u0300i")
                    .append(reader.readCount()).append("Ca\u0301i").append(pendingName).toString();
            applyEffects(inventory2.getItemIds((byte) 2), true);
            // Panel 7 receives the new money only on screen 3.
            if (gameData.screenId == 3) {
                gameData.getPanel(7).money = player.money;
                return;
            }
        } else {
            infoText = reader.readString();
        }
    }

    private void onDescriptionList() {
        setMode(MODE_WAIT);
        // The table is cleared first, so a failure or an empty list leaves it null. mode2 is still
        // 0 for an empty list.
        descTable = null;
        byte result;
        if ((result = reader.readByte()) == 0) {
            mode2 = 0;
            byte entryCount;
            if ((entryCount = reader.readByte()) > 0) {
                descTable = new String[entryCount][2];
                for (byte b1 = 0; b1 < entryCount; b1++) {
                    descTable[b1][0] = reader.readString();
                    descTable[b1][1] = reader.readString();
                }
            }
        } else {
            mode2 = 1;
        }
    }

    // requests the icons of the given items, grouped by item type
    public final void requestIconsFor(Item3[] items) {
        if (items == null) {
            return;
        }
        // There is one bucket per item type, so every type must be in the range 0 to 4. The count
        // of each bucket is held in a byte, so a type must have fewer than 128 items.
        Vector[] vectors = new Vector[5];
        int length = items.length;
        for (int i1 = 0; i1 < 5; i1++) {
            vectors[i1] = new Vector<>();
        }
        for (int i1 = 0; i1 < length; i1++) {
            if (items[i1] != null) {
                vectors[items[i1].type].addElement(items[i1]);
            }
        }
        for (int i1 = 0; i1 < 5; i1++) {
            byte size;
            if ((size = (byte) vectors[i1].size()) > 0) {
                short[] ids = new short[size];
                for (byte b2 = 0; b2 < size; b2++) {
                    ids[b2] = ((Item3) vectors[i1].elementAt(b2)).id;
                }
                applyEffects(ids, true);
            }
        }
    }

    private void onSlotList() {
        setMode(MODE_WAIT);
        byte slotCount = reader.readByte();
        // The array is rebuilt with the slot count sent by the server. Each filled entry gives its
        // slot index, which must be below that count.
        equipped = new Item3[slotCount];
        for (int i1 = 0; i1 < slotCount; i1++) {
            this.equipped[i1] = null;
        }
        byte filledCount = reader.readByte();
        for (int i1 = 0; i1 < filledCount; i1++) {
            byte slot = reader.readByte();
            equipped[slot] = readItemEntry(true);
        }
    }

    /**
     * chunkId and payload must still describe the request that was sent, because the items are
     * looked up and removed through them.
     */
    private void onSlotsPut() {
        setMode((byte) 0);
        if (reader.readBoolean()) {
            int i1 = 0;
            byte movedCount = reader.readByte();
            for (byte b1 = 0; b1 < movedCount; b1++) {
                byte slot = reader.readByte();
                byte itemIndex = reader.readByte();
                byte amount = reader.readByte();
                Item3 copy;
                (copy = Inventory.copy(inventory2.getItem(chunkId, itemIndex))).stackSize = (short) amount;
                equipped[slot] = copy;
            }
            // In this reply, payload holds bag indexes. In onSlotsTaken and onDropCheck it holds
            // equipped slot indexes.
            inventory2.removeItems(chunkId, payload);
            return;
        }
        messageBox.show(reader.readString());
    }

    private void onSlotsTaken() {
        setMode((byte) 0);
        byte result;
        if ((result = reader.readByte()) == 1) {
            byte movedCount = reader.readByte();
            for (byte b1 = 0; b1 < movedCount; b1++) {
                byte bagIndex = reader.readByte();
                byte slot = reader.readByte();
                byte amount = reader.readByte();
                Item3 copy;
                (copy = Inventory.copy(equipped[slot])).stackSize = (short) amount;
                inventory2.putItem(copy, bagIndex);
            }
            byte length = (byte) payload.length;
            for (byte b2 = 0; b2 < length; b2++) {
                equipped[payload[b2]] = null;
            }
        } else {
            messageBox.show(reader.readString());
        }
    }

    private void onDropCheck() {
        setMode((byte) 0);
        byte result;
        if ((result = reader.readByte()) == 1) {
            // the server asks for confirmation before these items are dropped
            if (reader.readByte() == 1) {
                byte itemCount = reader.readByte();
                infoText = "";
                for (byte b1 = 0; b1 < itemCount; b1++) {
                    infoText = new StringBuffer().append(infoText).append(((Item3) equipped[reader.readByte()]).name).append(" ").toString();
                }
                infoText = new StringBuffer().append(infoText)
                        .append("la\u0300 trang bi\u0323 \u0111a\u0303 \u0111u\u0323c l\u00f4\u0303 ho\u0103\u0323c \u0111a\u0303 c\u01b0\u01a1\u0300ng ho\u0301a ho\u0103\u0323c ba\u0323n t\u01b0\u0323 ch\u00ea\u0301 ta\u0323o ra. Xa\u0301c nh\u00e2\u0323n v\u01b0\u0301t")
                        .toString();
                // When confirmation is asked for, the slots are left filled.
                messageBox.showPopup(infoText, 81);
                return;
            }
            // Without a confirmation request, every slot listed in payload is cleared at once.
            for (byte b1 = 0; b1 < payload.length; b1++) {
                equipped[payload[b1]] = null;
            }
        } else {
            messageBox.show(reader.readString());
        }
    }

    /**
     * Resets the shop state so that onShopList builds every table again.
     */
    public final void clearShop() {
        pendingValue = -1;
        flagE = -1;
        itemEntries = null;
        flags = null;
        buyRequirements = null;
        counts = null;
        isOpen = null;
        isSelected = null;
        ids2 = null;
        sizes = null;
        xPositions = null;
        yPositions = null;
    }

    private void onShopList() {
        setMode(MODE_WAIT);
        // A true flag means there is no list, and mode2 is set to 1.
        if (!reader.readBoolean()) {
            npcTradeMode = reader.readByte();
            byte idCount = reader.readByte();
            ids2 = new int[idCount];
            for (byte b1 = 0; b1 < idCount; b1++) {
                ids2[b1] = reader.readInt();
            }
            mode3 = reader.readByte();
            byte entryCount;
            if ((entryCount = reader.readByte()) > 0) {
                itemEntries = new Item3[entryCount];
                flags = new byte[entryCount][];
                buyRequirements = new String[entryCount][];
                counts = new int[entryCount][];
                isOpen = new boolean[entryCount];
                isSelected = new boolean[entryCount][];
                targetNames = new String[entryCount][];
                xPositions = new short[entryCount][];
                yPositions = new short[entryCount][];
                sizes = new byte[entryCount];
                for (byte b1 = 0; b1 < entryCount; b1++) {
                    // isOpen stores the inverse of the flag that was read.
                    isOpen[b1] = !reader.readBoolean();
                    itemEntries[b1] = readItemEntry(false);
                    applyIdValue(itemEntries[b1].type, ((Item3) itemEntries[b1]).id);
                    sizes[b1] = reader.readByte();
                    if (sizes[b1] > 0) {
                        // The requirement lines hold one more element than sizes[b1], because
                        // index 0 holds the item name. isSelected holds exactly sizes[b1]
                        // elements.
                        String[] lines = buyRequirements[b1] = new String[sizes[b1] + 1];
                        boolean[] marks = isSelected[b1] = new boolean[sizes[b1]];
                        lines[0] = ((Item3) itemEntries[b1]).name;
                        for (byte b2 = 0; b2 < sizes[b1]; b2++) {
                            marks[b2] = reader.readBoolean();
                            lines[b2 + 1] = reader.readString();
                        }
                    }
                    byte costCount;
                    if ((costCount = reader.readByte()) > 0) {
                        byte[] costTypes = flags[b1] = new byte[costCount];
                        int[] costValues = counts[b1] = new int[costCount];
                        targetNames[b1] = new String[costCount];
                        xPositions[b1] = new short[costCount];
                        yPositions[b1] = new short[costCount];
                        for (byte b2 = 0; b2 < costCount; b2++) {
                            costTypes[b2] = reader.readByte();
                            // Cost types above 2 carry a name string before their value.
                            if (costTypes[b2] > 2) {
                                targetNames[b1][b2] = reader.readString();
                            }
                            costValues[b2] = reader.readInt();
                            // cost type 5 is paid with an item
                            if (costTypes[b2] == 5) {
                                // Type 5 also carries a short id, a second name that replaces the
                                // first, and a short that replaces the int value read above,
                                // followed by one more short.
                                xPositions[b1][b2] = reader.readShort();
                                targetNames[b1][b2] = reader.readString();
                                applyItemId(xPositions[b1][b2]);
                                costValues[b2] = reader.readShort();
                                yPositions[b1][b2] = reader.readShort();
                            }
                        }
                    }
                }
                mode2 = 0;
                return;
            }
            mode2 = 1;
            return;
        }
        mode2 = 1;
    }

    // Replies 75 and 478: the goods of the shop an NPC row opened, which mode 110 lists with
    // their first price. The row's action (pendingValue) picks the bag the shop buys from; the
    // buy request names a good by its id and its place in the list.
    private void readNpcShop() {
        onShopList();
        npcType = (byte) pendingValue;
        npcPrices = new int[mode2 == 0 ? itemEntries.length : 0];
        for (int i = 0; i < npcPrices.length; i++) {
            itemEntries[i].itemId = itemEntries[i].id;
            itemEntries[i].amount = (short) i;
            npcPrices[i] = counts[i] == null ? 0 : counts[i][0];
        }
    }

    private void onShopBuyResult() {
        setMode(MODE_WAIT);
        // kind comes before the result code and is read even when the purchase fails.
        byte kind = reader.readByte();
        byte result;
        if ((result = reader.readByte()) == 0) {
            mode2 = 0;
            long money = reader.readLong();
            byte idCount = reader.readByte();
            ids2 = new int[idCount];
            for (byte b1 = 0; b1 < idCount; b1++) {
                ids2[b1] = reader.readInt();
            }
            // Only kind 1 refreshes the bag and the money. Panel 2 is updated only when it exists.
            if (kind == 1) {
                refreshBag();
                player.money = money;
                if (gameData.getPanel(2) != null) {
                    gameData.getPanel(2).money = player.money;
                    return;
                }
            }
        } else {
            mode2 = 1;
            if (result == -1) {
                messageBox.show("Th\u00f4ng tin kh\u00f4ng \u0111u\u0309");
                return;
            }
            if (result == -2) {
                String message = reader.readString();
                messageBox.show(message);
                return;
            }
            // Failure codes other than -1, -2 and -3 show no message.
            if (result == -3) {
                messageBox.show("Ha\u0300nh trang kh\u00f4ng \u0111u\u0309");
            }
        }
    }

    private Item3 readAddedItem() {
        byte slot = reader.readByte();
        Item3 item = readItemEntry(true);
        // applyIdValue is skipped when protocolVersion is 10.
        if (protocolVersion != 10) {
            applyIdValue(item.type, item.id);
        }
        byte type = item.type;
        inventory2.putItem(item, slot);
        // Type 0 applies the item only when its count is positive. Type 3 always applies it.
        if (type == 0) {
            if (item.count > 0) {
                notifyItemObtained(item);
            }
            // LookUpdater runs only when BitFlags.has returns false for the player's flags.
            if (!BitFlags.has(0, ((PlayerStats) player).flags)) {
                LookUpdater.update(((PlayerStats) player).actorId, BitFlags.lookCommand);
            }
        } else if (type == 4) {
            SpecialItem special;
            if ((special = (SpecialItem) item).kind == 1 && !BitFlags.has(1, ((PlayerStats) player).flags)) {
                LookUpdater.update(((PlayerStats) player).actorId, BitFlags.lookCommand);
            }
        } else if (type == 3) {
            notifyItemObtained(item);
        }
        return item;
    }

    /*
     * Session state filled in from server replies. Each handler reads its fields from reader in the
     * exact order they arrive, so a read can't be skipped, reordered or made conditional without
     * shifting every later field of the same packet.
     */

    /**
     * Reply code 1 means accepted; any other code sets mode2 to 1 and shows the text sent with it.
     */
    private void handlePurchaseResult() {

        setMode(MODE_WAIT);
        byte code;
        if((code = reader.readByte()) == 1){
            mode2 = 0;
            byte subCode;
            // Subcode -1 carries a price and a flag; a flag of 1 asks for confirmation through
            // dialog 76, with actionType reset to 0.
            if((subCode = reader.readByte()) == -1){
                infoText = Clock.format(reader.readLong());
                if(reader.readByte() == 1){
                    actionType = 0;
                    messageBox.showDialog("V\u00e2\u0323t ph\u00e2\u0309m cho\u0323n la\u0300 \u0111a\u0303 co\u0301 ch\u00ea\u0301 ta\u0323o (c\u01b0\u01a1\u0300ng hoa\u0301, kha\u0309m na\u0323m). Xa\u0301c nh\u00e2\u0323n ba\u0301n? ", 76);
                    return;
                }
            }else if(subCode == 1){
                // Subcode 1 carries the new balance, then a byte-counted list of entries added to
                // the slot named by activeSlot2.
                long value = reader.readLong();
                player.amount = value;
                byte count = reader.readByte();
                for(int i=0;i<count;i++){
                    byte entry = reader.readByte();
                    inventory2.addSlotEntry(activeSlot2, entry);
                }
                InfoPanel info;
                if((info = gameData.getStatItem(2)) != null){
                    gameData.getStatItem(2).value = player.amount;
                }

                // ids2 must already be allocated. The long balance is narrowed to int here, so
                // values above Integer.MAX_VALUE wrap.
                ids2[0] = (int) player.amount;

                return;
            }
        }else{
            mode2 = 1;
            messageBox.show(reader.readString());
        }
    }

    /**
     * Code -1 is a quote: subcode 0 gives the cost as an int, -1 and -2 show fixed texts, and any
     * nonzero subcode resets gameData.subState. Any other code is the repair itself, where only
     * subcode 0 carries more data.
     */
    private void handleRepairResult() {

        setMode(MODE_WAIT);
        byte code;
        if((code = reader.readByte()) == -1){
            byte subCode;
            if((subCode = reader.readByte()) == 0){
                mode2 = 0;
                int amount = reader.readInt();
                infoText = new StringBuffer().append("S\u01b0\u0309a c\u00e2\u0300n phi\u0301").append(Clock.format(amount)).toString();
                return;
            }
            mode2 = 1;
            if(subCode == -1){
                messageBox.show("Kh\u00f4ng c\u00e2\u0300n s\u01b0\u0309a");
            }else if(subCode == -2){
                messageBox.show("Ti\u00ea\u0300n kh\u00f4ng \u0111u\u0309");
            }
            gameData.subState = 0;
            return;
        }
        byte subCode;
        if((subCode = reader.readByte()) == 0){
            mode2 = 0;
            // The same long becomes both the stat panel value and player.amount. Stat item 3 must
            // exist, as there is no null check here.
            gameData.getStatItem(3).value = player.amount = reader.readLong();
            messageBox.show("S\u01b0\u0309a tha\u0300nh c\u00f4ng");
            readQuestFlags(player, 3);
        }
    }

    public final void clearFieldTables() {
        dialogTable = null;
        fieldTypes = null;
        fieldOffsets = null;
    }

    /**
     * Reads count rows of (type byte, label, offset int, sort key short) and stores them ordered
     * by ascending key. direction2 keeps the raw count, including zero or a negative value, even
     * though the tables then stay null.
     */
    private void readFieldTable() {
        setMode(MODE_WAIT);
        clearFieldTables();
        byte count = reader.readByte();
        direction2 = count;
        if(count > 0){
            // clearFieldTables ran first, so an empty list leaves all three tables null rather
            // than holding the previous list.
            fieldTypes = new short[count][2];
            fieldOffsets = new int[count];
            dialogTable =new String[count][2];
            int[][] keys = new int[count][2];
            String[][] texts = new String[count][2];
            short[][] types = new short[count][2];
            int[] offsets = new int[count];
            int index = 0;
            for(byte row=0;row<count;row++){
                types[row][0] = reader.readByte();
                texts[row][0] = reader.readString();
                offsets[row] = reader.readInt();
                // The second text column is the offset formatted for display, so it moves with its
                // row during the sort.
                texts[row][1] = Clock.format((long)offsets[row]);
                types[row][1] = reader.readShort();
                // keys[row] holds (sort key, original row). Only these pairs are sorted; the three
                // tables are then filled through the row index.
                keys[row][1] = row;
                keys[row][0] = types[row][1];
            }
            // insertion sort of the row indexes by their key
            for(byte row=1;row<count;row++){
                int key = keys[row][0];
                int idx = keys[row][1];
                int pos = row;
                // Strict > keeps rows with equal keys in arrival order: keys 5, 3, 5 give the row
                // order 1, 0, 2. The break at pos 0 stops before keys[-1] would be read.
                while(keys[pos - 1][0] > key){
                    keys[pos][0] = keys[pos - 1][0];
                    keys[pos][1] = keys[pos - 1][1];
                    if(--pos <= 0) break;
                }
                keys[pos][0] = key;
                keys[pos][1] = idx;
            }
            for(byte row=0;row<count;row++){
                // The row arrays from types and texts are shared, not copied.
                fieldTypes[row] = types[keys[row][1]];
                fieldOffsets[row] = offsets[keys[row][1]];
                dialogTable[row] = texts[keys[row][1]];
            }
            // Page 63 reads a station's map code and level from levelRows.
            levelRows = fieldTypes;
        }else{
            messageBox.show("Danh sa\u0301ch di\u0323ch chuy\u00ea\u0309n tr\u00f4\u0301ng");
        }
    }

    private void handleReviveResult() {
        setMode((byte) 0);
        byte code;
        if((code = reader.readByte()) == 0){
            messageBox.show("Kho\u0301a \u0111i\u00ea\u0309m h\u00f4\u0300i sinh tha\u0300nh c\u00f4ng");
            return;
        }
        messageBox.show("Kho\u0301a \u0111i\u00ea\u0309m h\u00f4\u0300i sinh kh\u00f4ng tha\u0300nh c\u00f4ng");
    }

    /**
     * Codes 0 and 1 set infoText and busy2; any other code sets mode2 to 1 and leaves infoText as
     * it was.
     */
    private void handleStatusMessage() {
        setMode(MODE_WAIT);
        extraFlags = reader.readBoolean();
        byte code;
        if((code = reader.readByte()) == 0){
            infoText = reader.readString();
            busy2 = false;
            return;
        }
        if(code == 1){
            infoText = reader.readString();
            busy2 = true;
            return;
        }
        mode2 = 1;
    }

    private void handleNoticeText2() {
        setMode(MODE_WAIT);
        extraFlags = reader.readBoolean();
        infoText = reader.readString();
    }

    private void handleChatMessage2() {
        setMode(MODE_WAIT);
        hasAgreed = reader.readBoolean();
        extraFlags = reader.readBoolean();
        byte code = reader.readByte();
        String text = reader.readString();
        // Only code 1 with extraFlags false opens dialog 192; every other combination just sets
        // infoText.
        if(1 == code && !extraFlags){
            messageBox.showDialog(text, 192);
            return;
        }
        infoText = text;
    }

    private void handleSimpleNotice() {
        setMode(MODE_WAIT);
        extraFlags = reader.readBoolean();
        // Byte read only to keep the stream aligned.
        reader.readByte();
        infoText = reader.readString();
    }

    private void handleHeaderNotice() {
        // Sets no mode, unlike the neighbouring handlers. The int read next is passed through to
        // the prompt.
        needsConfirm = reader.readBoolean();
        int code = reader.readInt();
        headerText = reader.readString();
        String text = reader.readString();
        messageBox.showPrompt(text, 194, code);
    }

    private void handleWarningMessage() {
        setMode(MODE_WAIT);
        messageBox.showDialog(reader.readString(), 193);
    }

    private void handleInfoMessage() {
        setMode(MODE_WAIT);
        messageBox.showDialog(reader.readString(), 195);
    }

    private void handleNameNotice() {
        setMode(MODE_WAIT);
        byte code;
        String text;
        // Code 1 has no string after it, so the string is read only in the other branch.
        if((code = reader.readByte()) == 1){
            text = "Ba\u0323n \u0111a\u0303 \u01a1\u0309 trong danh sa\u0301ch ng\u01b0\u01a1\u0300i nh\u00e2\u0323n \u0111\u00ea\u0323!";
        }else{
            text = reader.readString();
        }
        messageBox.showDialog(text, 198);
    }

    private void readEntryTable() {
        setMode(MODE_WAIT);
        // entryBase is present only when the count is positive.
        entryCount2 = reader.readInt();
        gameData.confirmState2 = 0;
        if(entryCount2 > 0){
            entryBase = reader.readShort();
            entryIds2 = new int[entryCount2];
            entryNames2 = new String[entryCount2];
            entryValues = new short[entryCount2];
            entryFlags = new byte[entryCount2];
            for(int i=0;i<entryCount2;i++){
                entryIds2[i] = reader.readInt();
                entryNames2[i] = reader.readString();
                entryValues[i] = reader.readShort();
                entryFlags[i] = reader.readByte();
            }
        }else{
            // Overrides the wait mode set above, since an empty list ends the exchange.
            setMode((byte) 0);
            messageBox.show("Danh sa\u0301ch s\u01b0 phu\u0323 tr\u00f4\u0301ng");
        }
    }

    private void handleAlertMessage() {
        setMode(MODE_WAIT);
        reader.readByte();
        String text = reader.readString();
        messageBox.showDialog(text, 197);
    }

    private void handleChoiceRequest() {
        // This flag picks between a list reply and a single-message reply, so it is read before
        // anything else.
        needsConfirm = reader.readBoolean();
        setMode(MODE_WAIT);
        if(needsConfirm){
            listCount = reader.readByte();
            if(listCount <= 0){
                messageBox.show("Ba\u0323n ch\u01b0a nh\u00e2\u0323n \u0111\u00ea\u0323.");
                return;
            }
            listIds = new int[listCount];
            listNames = new String[listCount];
            listValues = new short[listCount];
            listFlags = new byte[listCount];
            for(int i=0;i<listCount;i++){
                listIds[i] = reader.readInt();
                listNames[i] = reader.readString();
                listValues[i] = reader.readShort();
                listFlags[i] = reader.readByte();
            }
        }else{
            byte code;
            String text;
            if((code = reader.readByte()) == 1){
                // The string is inserted into the fixed text and the penalty int follows it.
                // pendingMode 0 marks this branch; 1 marks the plain-text branch, which has no
                // penalty.
                text = new StringBuffer().append("Cho\u0323n pha\u0309n s\u01b0 ba\u0323n va\u0300 s\u01b0 phu\u0323 cu\u0309a ba\u0323n se\u0303 kh\u00f4ng nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c th\u01b0\u01a1\u0309ng, ba\u0323n xa\u0301c nh\u00e2\u0323n v\u01a1\u0301i").append(reader.readString()).append("huy\u0309 bo\u0309 quan h\u00ea\u0323 s\u01b0 \u0111\u00f4\u0300?").toString();
                penalty = reader.readInt();
                pendingMode = 0;
            }else{
                text = reader.readString();
                penalty = 0;
                pendingMode = 1;
            }
            messageBox.showDialog(text, 200);
        }
    }

    private void readListTable() {
        setMode(MODE_WAIT);
        // Reset first so a failure reply (code 0) leaves an empty list behind. confirmState2 is
        // set to 2 either way.
        listCount = 0;
        gameData.confirmState2 = 2;
        byte code;
        if((code = reader.readByte()) == 0){
            messageBox.show(reader.readString());
            return;
        }
        listCount = reader.readByte();
        if(listCount > 0){
            listIds = new int[listCount];
            listNames = new String[listCount];
            listLevels = new byte[listCount];
            listRanks = new byte[listCount];
            for(byte i=0;i<listCount;i++){
                listIds[i] = reader.readInt();
                listNames[i] = reader.readString();
                listLevels[i] = reader.readByte();
                listRanks[i] = reader.readByte();
            }
        }
    }

    private void handleBonusResult() {
        setMode((byte) 0);
        // Each test reads a fresh byte, so the checks follow wire order: a first byte of 0 means a
        // message; otherwise a second byte of 1 is followed by a third byte, and any other second
        // byte by an int stored in busy3 and a dialog text.
        if(0 == reader.readByte()){
            messageBox.show(reader.readString());
            return;
        }
        if(1 == reader.readByte()){
            if(0 == reader.readByte()){
                messageBox.show(reader.readString());
                return;
            }
        }else{
            busy3 = reader.readInt();
            messageBox.showDialog(reader.readString(), 452);
        }
    }

    /**
     * comboCount must be a valid index into listIds, and listIds must still have the old listCount
     * length, or the copy loop runs past the new arrays. Only listIds and listNames are shrunk;
     * the other list arrays keep their previous length.
     */
    private void removeListEntry() {
        setMode((byte) 0);
        String text = reader.readByte() == 1 ? "Tru\u0323c xu\u00e2\u0301t tha\u0300nh c\u00f4ng!" : "Pha\u0309n s\u01b0 tha\u0300nh c\u00f4ng!";
        messageBox.showDialog(text, 196);
        listCount--;
        int[] ids = new int[listCount];
        String[] names = new String[listCount];
        byte j = 0;
        for(byte i=0;i<listIds.length;i++){
            if(i != comboCount){
                ids[j] = listIds[i];
                names[j] = listNames[i];
                j++;
            }
        }
        listIds = ids;
        listNames = names;
    }

    private void readItemTable() {
        setMode(MODE_WAIT);
        byte code = reader.readByte();
        // Cleared before the code check, so a failed reply leaves items2 null.
        items2 = null;
        if(code == 1){
            flagF = reader.readByte();
            if(flagF > 0){
                items2 = new Item3[flagF];
                extraBuffer = new byte[flagF];
                for(int i=0;i<flagF;i++){
                    // Each entry is preceded by its own byte, which is passed with the item to
                    // inventory2.
                    extraBuffer[i] = reader.readByte();
                    items2[i] = readItemEntry(false);
                    inventory2.addItem(items2[i], extraBuffer[i]);
                }
            }
            return;
        }
        new StringBuffer().append("Ch\u00ea\u0301 ta\u0323o th\u00e2\u0301t ba\u0323i,").append(reader.readString()).append("\u3002").toString();
    }

    public final void clearSkillTables() {
        skillRecords = null;
        skillNames3 = null;
        skillCosts = null;
        skillCooldowns = null;
        skillRanges = null;
        skillLevels = null;
        skillDescs = null;
        sequence = 0;
        redrawNeeded = 0;
        // -1 is the same "no data" value readExtraStats uses.
        levelUpCount = -1;
        System.gc();
    }

    private void handleAuctionContinue() {
        setMode(MODE_WAIT);
        // itemLabels needs at least seven entries.
        String item = itemLabels[6];
        String message = new StringBuffer().append("\u0110\u00e2\u0301u gia\u0301 v\u00e2\u0323t ph\u00e2\u0309m na\u0300y").append(item).append("C\u00e2\u0300n phi\u0301").append(Clock.format(reader.readInt())).append("Ti\u00ea\u0301p tu\u0323c?").toString();
        messageBox.showPrompt(message, 232, 1);
    }

    private void readTargetTable() {
        setMode(MODE_WAIT);
        sequence = reader.readByte();
        // Clamps the selection into the new list: with sequence 3 and selectedIndex 5 it becomes
        // 2. A sequence of 0 or less leaves it untouched.
        if(sequence >= 1 && GameScreen.selectedIndex >= sequence){
            GameScreen.selectedIndex = (byte) (sequence - 1);
        }
        redrawNeeded = reader.readByte();
        // redrawNeeded is the record count and must not be negative, or the allocation throws
        // NegativeArraySizeException. A count of 0 keeps the previous tables.
        if(redrawNeeded != 0){
            skillRecords = new Item3[redrawNeeded];
            skillLevels = new int[redrawNeeded];
            skillNames3 = new String[redrawNeeded];
            skillDescs = new String[redrawNeeded];
            skillCosts = new int[redrawNeeded];
            skillCooldowns = new int[redrawNeeded];
            skillRanges = new int[redrawNeeded];
            for(int i=0;i<redrawNeeded;i++){
                // The leading byte of each record is read and discarded.
                reader.readByte();
                skillRecords[i] = readItemEntry(true);
                skillLevels[i] = reader.readInt();
                skillNames3[i] = reader.readString();
                skillDescs[i] = reader.readString();
                skillCosts[i] = reader.readInt();
                skillCooldowns[i] = reader.readInt();
                skillRanges[i] = reader.readInt();
            }
        }
    }

    private void readTargetTableAndApply() {
        setMode(MODE_WAIT);
        sequence = reader.readByte();
        // Works on a local copy so the clamp is stored only after deciding whether to send.
        byte selection = GameScreen.selectedIndex;
        if(sequence >= 1 && GameScreen.selectedIndex >= sequence){
            selection = (byte) (sequence - 1);
        }
        redrawNeeded = reader.readByte();
        if(redrawNeeded != 0){
            skillRecords = new Item3[redrawNeeded];
            skillLevels = new int[redrawNeeded];
            skillNames3 = new String[redrawNeeded];
            skillDescs = new String[redrawNeeded];
            skillCosts = new int[redrawNeeded];
            skillCooldowns = new int[redrawNeeded];
            skillRanges = new int[redrawNeeded];
            for(int i=0;i<redrawNeeded;i++){
                reader.readByte();
                skillRecords[i] = readItemEntry(true);
                skillLevels[i] = reader.readInt();
                skillNames3[i] = reader.readString();
                skillDescs[i] = reader.readString();
                skillCosts[i] = reader.readInt();
                skillCooldowns[i] = reader.readInt();
                skillRanges[i] = reader.readInt();
            }
        }else if(GameScreen.selectedIndex != 0 && selection >= 0){
            sendWithdraw(selection);
            return;
        }
        GameScreen.selectedIndex = selection;
    }

    private void handleBidResult() {
        setMode(MODE_WAIT);
        byte code = reader.readByte();
        // The name comes before any code-specific data, so it is consumed for every code.
        String name = reader.readString();
        if(code == 1){
            player.amount = reader.readLong();
            messageBox.show(new StringBuffer().append("Ca\u0323nh tranh").append(name).append("tha\u0300nh c\u00f4ng. N\u00ea\u0301u gia\u0301 cu\u0309a ba\u0323n bi\u0323 v\u01b0\u01a1\u0323t qua ho\u0103\u0323c mua tha\u0300nh c\u00f4ng \u0111\u00ea\u0300u nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c th\u01b0 va\u0300 phu\u0323 ki\u00ea\u0323n.").toString());
            gameData.state = 0;
            sendWithdraw(GameScreen.selectedIndex);
            return;
        }
        if(code == -1){
            messageBox.show("Xin l\u00f4\u0303i, kh\u00f4ng th\u00ea\u0309 ca\u0323nh tranh v\u00e2\u0323t ph\u00e2\u0309m ba\u0309n th\u00e2n!");
            return;
        }
        if(code == -2){
            messageBox.show("Xin l\u00f4\u0303i, kh\u00f4ng th\u00ea\u0309 ca\u0323nh tranh v\u00e2\u0323t ph\u00e2\u0309m ba\u0309n th\u00e2n!");
            return;
        }
        if(code == -3){
            messageBox.show("Ti\u00ea\u0300n kh\u00f4ng \u0111u\u0309!");
            return;
        }
        messageBox.show("Xin l\u00f4\u0303i, v\u00e2\u0323t ph\u00e2\u0309m na\u0300y \u0111a\u0303 bi\u0323 mua ho\u0103\u0323c g\u01a1\u0303 bo\u0309.");
    }

    private void handleSaleResult() {
        setMode(MODE_WAIT);
        byte code;
        if((code = reader.readByte()) == 1){
            byte subCode;
            // Subcode 1 carries a name; any other subcode carries one skipped byte instead. Both
            // are followed by the new balance and score.
            if((subCode = reader.readByte()) == 1){
                String name = reader.readString();
                messageBox.show(new StringBuffer().append("M\u00f4\u0323t gia\u0301").append(name).append("tha\u0300nh c\u00f4ng. Ki\u00ea\u0309m tra ho\u0300m th\u01b0.").toString());
                gameData.state = 0;
                sendWithdraw(GameScreen.selectedIndex);
            }else{
                reader.readByte();
            }
            player.amount = reader.readLong();
            player.score = reader.readInt();
            return;
        }
        messageBox.show(reader.readString());
    }

    private void readTargetTableQuiet() {
        setMode(MODE_WAIT);
        sequence = reader.readByte();
        if(sequence >= 1 && GameScreen.selectedIndex >= sequence){
            GameScreen.selectedIndex = (byte) (sequence - 1);
        }
        redrawNeeded = reader.readByte();
        if(redrawNeeded != 0){
            skillRecords = new Item3[redrawNeeded];
            skillLevels = new int[redrawNeeded];
            skillNames3 = new String[redrawNeeded];
            skillDescs = new String[redrawNeeded];
            skillCosts = new int[redrawNeeded];
            skillCooldowns = new int[redrawNeeded];
            skillRanges = new int[redrawNeeded];
            for(int i=0;i<redrawNeeded;i++){
                reader.readByte();
                skillRecords[i] = readItemEntry(true);
                skillLevels[i] = reader.readInt();
                skillNames3[i] = reader.readString();
                skillDescs[i] = reader.readString();
                skillCosts[i] = reader.readInt();
                skillCooldowns[i] = reader.readInt();
                skillRanges[i] = reader.readInt();
            }
        }
    }

    private void handleCancelSale() {
        setMode((byte) 0);
        byte code = reader.readByte();
        // Stored in title2 for either outcome.
        title2 = reader.readString();
        if(code == 1){
            messageBox.show(new StringBuffer().append("G\u01a1\u0303 bo\u0309 \u0111\u00e2\u0301u gia\u0301").append(title2).append("tha\u0300nh c\u00f4ng. Ki\u00ea\u0309m tra ho\u0300m th\u01b0.").toString());
            gameData.state = 0;
            sendEquipSlot((byte) 0);
            return;
        }
        messageBox.show(new StringBuffer().append("Ba\u0323n \u0111\u00e2\u0301u gia\u0301").append(title2).append("\u0111a\u0303 bi\u0323 ca\u0323nh tranh, kh\u00f4ng th\u00ea\u0309 g\u01a1\u0303 bo\u0309.").toString());
    }

    private void readTargetTableAlt() {
        setMode(MODE_WAIT);
        sequence = reader.readByte();
        if(sequence >= 1 && GameScreen.selectedIndex >= sequence){
            GameScreen.selectedIndex = (byte) (sequence - 1);
        }
        redrawNeeded = reader.readByte();
        if(redrawNeeded != 0){
            skillRecords = new Item3[redrawNeeded];
            skillLevels = new int[redrawNeeded];
            skillNames3 = new String[redrawNeeded];
            skillDescs = new String[redrawNeeded];
            skillCosts = new int[redrawNeeded];
            skillCooldowns = new int[redrawNeeded];
            skillRanges = new int[redrawNeeded];
            for(int i=0;i<redrawNeeded;i++){
                reader.readByte();
                skillRecords[i] = readItemEntry(true);
                skillLevels[i] = reader.readInt();
                skillNames3[i] = reader.readString();
                skillDescs[i] = reader.readString();
                skillCosts[i] = reader.readInt();
                skillCooldowns[i] = reader.readInt();
                skillRanges[i] = reader.readInt();
            }
        }
    }

    private void handleCraftResult() {
        setMode(MODE_WAIT);
        byte code;
        String text;
        if((code = reader.readByte()) == 1){
            text = "N\u00f4\u0323p ha\u0300ng tha\u0300nh c\u00f4ng! V\u00e2\u0323t ph\u00e2\u0309m ba\u0301n \u0111\u01b0\u01a1\u0323c ho\u0103\u0323c h\u00ea\u0301t ha\u0323n \u0111\u00ea\u0300u nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c th\u01b0 va\u0300 phu\u0323 ki\u00ea\u0323n.";
            // Stat item 10 must exist. It is set from the current player.amount, as this reply
            // carries no new balance.
            InfoPanel info;
            (info = gameData.getStatItem(10)).value = player.amount;
        }else if(code == 101){
            // Code 101 carries its own text; every other code shows a fixed failure text.
            text = reader.readString();
        }else{
            text = "Xin l\u00f4\u0303i, n\u00f4\u0323p ha\u0300ng th\u00e2\u0301t ba\u0323i!";
        }
        messageBox.show(text);
    }

    private void readExtraStats() {
        setMode(MODE_WAIT);
        // Defaults apply unless the code is 1, so values from an earlier reply never survive a
        // reply without data.
        levelUpCount = -1;
        extraValueA = 0;
        extraValueB = 0;
        byte code;
        if((code = reader.readByte()) == 1){
            levelUpCount = reader.readInt();
            extraValueA = reader.readInt();
            extraValueB = reader.readInt();
        }
    }

    /*
     * Reads server packets from reader and applies them to player state, menus and message boxes. Each
     * handler must consume the packet's fields in wire order, even fields it discards.
     */

  private void handleItemSuccess() {
    setMode(MODE_WAIT);
    byte result;
    // Money and gold are only present when result is 1. Otherwise nothing further is read.
    if ((result = reader.readByte()) == 1) {
      redrawNeeded = reader.readByte();
      byte hasItem;
      // The hasItem byte is only on the wire when the count is nonzero, so the short-circuit also
      // decides whether it is read.
      if (redrawNeeded != 0 && (hasItem = reader.readByte()) == 1) {
        String itemName = reader.readString();
        short quantity = reader.readShort();
        // This trailing byte is consumed to keep the stream aligned. Its value is not used.
        reader.readByte();
        String text = itemName + "\u0110a\u0303 nh\u00e2\u0323n tha\u0300nh c\u00f4ng." + "S\u00f4\u0301 l\u01b0\u01a1\u0323ng:" + quantity + "\u3002";
        messageBox.showWithIcon(text, 237, 1);
      }
      player.money = reader.readLong();
      player.gold = reader.readInt();
      return;
    }
    messageBox.show("Xin l\u00f4\u0303i, ha\u0300nh trang \u0111\u00e2\u0300y.");
  }

  private void readSkillList() {
    setMode(MODE_WAIT);
    redrawNeeded = reader.readByte();
    // With a count of zero, all skill arrays keep their previous contents.
    if (redrawNeeded != 0) {
      skillRecords = new Item3[redrawNeeded];
      skillLevels = new int[redrawNeeded];
      skillNames3 = new String[redrawNeeded];
      skillDescs = new String[redrawNeeded];
      skillCosts = new int[redrawNeeded];
      skillCooldowns = new int[redrawNeeded];
      skillRanges = new int[redrawNeeded];
      skillFlags = new byte[redrawNeeded];
      for (int i = 0; i < redrawNeeded; i++) {
        // Each record begins with a byte that is read and discarded.
        reader.readByte();
        skillRecords[i] = readItemEntry(true);
        skillLevels[i] = reader.readInt();
        skillNames3[i] = reader.readString();
        skillDescs[i] = reader.readString();
        skillCosts[i] = reader.readInt();
        skillCooldowns[i] = reader.readInt();
        skillRanges[i] = reader.readInt();
        skillFlags[i] = reader.readByte();
      }
    }
  }

  public final void clearData() {
    cancelCode = 0;
    detailCode = 0;
    subtaskIds = null;
    subtaskNames = null;
    rewardNames = null;
    // References are dropped before the collection request so the task arrays can be reclaimed.
    System.gc();
  }

  private void readTaskDetails() {
    setMode(MODE_WAIT);
    classCode = reader.readByte();
    cancelCode = reader.readByte();
    // With a count of zero or less, the previous subtask arrays and detailCode are kept.
    if (cancelCode > 0) {
      detailCode = reader.readByte();
      columnCode = reader.readByte();
      byte hasHeaders;
      // columnCode still sizes each subtask row when no header names are sent. rewardNames is null
      // in that case.
      if ((hasHeaders = reader.readByte()) == 1) {
        rewardNames = new String[columnCode];
        for (byte column = 0; column < columnCode; column++)
          rewardNames[column] = reader.readString();
      } else rewardNames = null;
      subtaskIds = new int[cancelCode];
      subtaskNames = new String[cancelCode][columnCode];
      for (int i = 0; i < cancelCode; i++) {
        subtaskIds[i] = reader.readInt();
        for (byte column = 0; column < columnCode; column++)
          subtaskNames[i][column] = reader.readString();
      }
    }
  }

  // Mode 0 carries a single notice text instead of an option list
  private void readOptionList() {
    setMode(MODE_WAIT);
    flag = reader.readByte();
    // Mode 0 leaves optionPairs and optionFlags as they were.
    if (flag == 0) {
      noticeText = reader.readString();
      return;
    }
    optionCount = reader.readByte();
    optionPairs = new String[optionCount][2];
    optionFlags = new boolean[optionCount];
    for (int i = 0; i < optionCount; i++) {
      optionPairs[i][0] = reader.readString();
      optionFlags[i] = reader.readBoolean();
      // The second column is derived from the flag. setOptionFlag must keep the two in step.
      optionPairs[i][1] = optionFlags[i] ? "M\u01a1\u0309" : "\u0110o\u0301ng";
    }
  }

  public final void setOptionFlag(byte num, boolean flag) {
    // optionFlags has the same length as optionPairs because both are sized by optionCount. This
    // check therefore covers both arrays.
    if (num >= optionPairs.length)
      return;
    optionFlags[num] = flag;
    optionPairs[num][1] = (flag ? "M\u01a1\u0309" : "\u0110o\u0301ng");
  }

  private void handleInviteNotice() {
    setMode(MODE_WAIT);
    inviteText = reader.readString();
    if (inviteText == null) {
      messageBox.showPrompt("G\u01b0\u0309i th\u00e2\u0301t ba\u0323i, th\u01b0\u0309 la\u0323i.", 10000);
      return;
    }
    SmsSender smsSender = new SmsSender();
    if (smsSender.sendSms("T\u00f4i \u0111ang #T\u00fay giang h\u1ed3online#\uff0cl\u00e0 webgame MMORPG cho di \u0111\u1ed9ng hot v\u00e0 c\u00f3 \u0111\u1ea7u t\u01b0 nh\u1ea5t trong n\u0103m nay!Giao di\u1ec7n \u0111\u1eb9p,v\u00f4 s\u1ed1 MM!H\u00e3y mau tham gia.", inviteText, 1) != 0) {
      // sendSms failed (MicroEmulator sends nothing): the client says so, as for no text.
      messageBox.showPrompt("G\u01b0\u0309i th\u00e2\u0301t ba\u0323i, th\u01b0\u0309 la\u0323i.", 10000);
      return;
    }
    messageBox.showPrompt("Tin t\u1ee9c \u0111\u00e3 \u0111\u01b0\u1ee3c g\u1eedi \u0111i,t\u00ean t\u00e0i kho\u1ea3n l\u00e0 s\u1ed1 di \u0111\u1ed9ng c\u1ee7a b\u1ea1n,pass l\u00e0 6 s\u1ed1 cu\u1ed1i trong d\u00e3y sdt.Sau khi nh\u1eadn tin nh\u1eafn ph\u1ea3n h\u1ed3i th\u00ec c\u00f3 th\u1ec3 ti\u1ebfn h\u00e0nh kh\u00f3a.T\u00fay giang h\u1ed3V\u1edbi m\u1ea1ng Xinlangweibo, n\u1ebfu th\u1eddi gian ch\u1edd h\u01a1i l\u00e2u c\u0169ng xin h\u00e3y nh\u1eabn n\u1ea1i.", 10000);
  }

  private void readRewardInfo() {
    setMode(MODE_WAIT);
    rewardAmount = reader.readShort();
    byte entryCount = reader.readByte();
    // Every entry is read to advance the stream, but only the last one stays in rewardEntry.
    for (int i = 0; i < entryCount; i++) {
      bonusLevel = reader.readByte();
    }
  }

  private void readMoneyChange() {
    long money = reader.readLong();
    int change;
    String text;
    // A change of 0 takes the loss branch.
    if ((change = reader.readInt()) > 0) {
      text = "Ba\u0323n nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c" + ValueFormat.formatMoney((long) change);
    } else {
      text = "Ba\u0323n m\u00e2\u0301t" + ValueFormat.formatMoney((long) -change);
    }
    player.money = money;
    // An open shop window has its own copy of money, which is only refreshed under protocol 30 on
    // screen type 3.
    if (protocolVersion == 30 && gameData.phase == 3) {
      ((ShopWindow) gameData.menu.getWidget((byte) 7)).money = player.money;
    }
    // Money is already updated above, so the config flag only controls whether the notice is
    // shown.
    if (Config.isEnabled((byte) 1, (byte) 5)) {
      ScriptState notice;
      (notice = new ScriptState()).type = 7;
      notice.title = "";
      notice.setColor(0);
      notice.setText(text);
      showNotice(notice);
    }
  }

  private void readCouponChange() {
    int total = reader.readInt();
    short change;
    String text;
    if ((change = reader.readShort()) > 0) {
      text = "Ba\u0323n nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c:" + ValueFormat.formatCurrency(change, 1);
    } else {
      text = "Ba\u0323n m\u00e2\u0301t:" + ValueFormat.formatCurrency(-change, 1);
    }
    showMessage(text);
    player.coupons = total;
  }

  private void readGoldChange() {
    int total = reader.readInt();
    short change;
    String text;
    if ((change = reader.readShort()) > 0) {
      text = "Ba\u0323n nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c" + ValueFormat.formatCurrency(change, 0);
    } else {
      text = "Ba\u0323n m\u00e2\u0301t" + ValueFormat.formatCurrency(-change, 0);
    }
    player.gold = total;
    showMessage(text);
  }

  private void readMeritChange() {
    int total = reader.readInt();
    short change;
    String text;
    if ((change = reader.readShort()) > 0) {
      text = "Ba\u0323n nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c" + change + "\u0111i\u00ea\u0309m c\u00f4ng tra\u0323ng qu\u00f4\u0301c gia";
    } else {
      text = "Ba\u0323n m\u00e2\u0301t" + (-change) + "\u0111i\u00ea\u0309m c\u00f4ng tra\u0323ng qu\u00f4\u0301c gia";
    }
    player.merit = total;
    showMessage(text);
  }

  private void readContributionChange() {
    // The total is read to keep the stream aligned and then discarded. Only the change is shown.
    reader.readInt();
    short change;
    String text;
    if ((change = reader.readShort()) > 0) {
      text = "Ba\u0323n nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c" + change + "\u0111i\u00ea\u0309m c\u00f4\u0301ng hi\u00ean bang";
    } else {
      text = "Ba\u0323n m\u00e2\u0301t" + (-change) + "\u0111i\u00ea\u0309m c\u00f4\u0301ng hi\u00ean bang";
    }
    showMessage(text);
  }

  private void readLevelInfo() {
    int experience = reader.readInt();
    int currentExp = reader.readInt();
    int nextExp = reader.readInt();
    boolean levelUp;
    // The level-up fields follow only when the flag is true. Without a level-up, only experience
    // progress changes.
    if (!(levelUp = reader.readBoolean())) {
      player.setExpProgress(currentExp, nextExp);
    }
    player.experience = experience;
    if (levelUp) {
      ((PlayerStats) player).level = reader.readShort();
      player.health = reader.readInt();
      player.mana = player.maxMana = reader.readInt();
      player.setMaxHealth(reader.readInt());
      // The cast wraps values above 32767. For example, 40000 becomes -25536.
      player.skillPoints = (short) reader.readUnsignedShort();
      player.setExpProgress(currentExp, nextExp);
      // This is called last so it sees the new level, health, mana and skill points.
      player.onLevelChanged(((PlayerStats) player).level);
    }
  }

  private void handleSubmitResult() {
    if (reader.readByte() == 0) {
      setMode((byte) 0);
      byte slotCount = reader.readByte();
      int offset = 0;
      int index = 0;
      for (byte i = 0; i < slotCount; i++) {
        byte slotIndex = reader.readByte();
        // slotIndex must lie in 0..20.
        slots[slotIndex] = readSlot(slotIndex);
      }
      rebuildSlotCaches(false);
    }
    // The screen is reopened and the message shown whatever the result byte was.
    openScreen(gameData.screenId);
    messageBox.show("N\u00f4\u0323p tha\u0300nh c\u00f4ng");
  }

  private void addStatPoint() {
    setMode(MODE_WAIT);
    byte result;
    // Any positive result costs one point. A result of 1 means the skill was just learned, and a
    // larger result is the new level of an existing skill.
    if ((result = reader.readByte()) > 0) {
      player.skillPoints--;
      if (result != 1) {
        player.getSkill(currentSlot).level = result;
        return;
      }
      // The new entry copies icon, type and max level from the current template, so getSkill must
      // return non-null here.
      Item3 current = player.getSkill(currentSlot);
      Item3 item;
      (item = new Item3()).id = (short) currentSlot;
      item.key = String.valueOf(currentSlot);
      item.state = reader.readByte();
      item.iconId = current.iconId;
      item.typeId = current.typeId;
      item.maxLevel = current.maxLevel;
      // A state of 0 also registers the skill id in inventory2.
      if (item.state == 0) inventory2.add(item.id);
      item.level = result;
      player.skills.put(item.key, item);
      if (player.skills.size() == 1 && ((PlayerStats) player).level <= 10) {
        return;
      }
    } else messageBox.show("Kh\u00f4ng th\u00ea\u0309 t\u0103ng \u0111i\u00ea\u0309m!");
  }

  public final void addOption(String option, int color) {
    // menuItems and dialogItems are parallel lists. Index i in one is the colour or text for index
    // i in the other.
    menuItems.addElement(option);
    dialogItems.addElement(new Integer(color));
  }

  // The detail readers (showDetails, the skill detail) add their coloured lines under this name.
  public final void sendTwoStrings(String option, int color) { addOption(option, color); }

  private void readBattleReport() {
    setMode((byte) 0);
    byte code;
    if ((code = reader.readByte()) == 1) {
      // Every read below must happen in this exact order. Display branches skip options but never
      // reads.
      byte passive = reader.readByte();
      Item3 item = player.getSkill(currentSlot);
      menuItems.removeAllElements();
      dialogItems.removeAllElements();
      addOption(reader.readString(), Config.colors[0]);
      addOption("C\u00e2\u0301p hi\u00ea\u0323n ta\u0323i:" + reader.readByte(), Config.colors[4]);
      if (item != null) {
        addOption("T\u00f4\u0309ng c\u00e2\u0301p:" + item.maxLevel, Config.colors[4]);
        Item3 prev;
        if ((prev = player.getSkill(item.id)) == null) {
          if (((PlayerStats) player).level < item.requiredLevel)
            addOption("C\u00e2\u0301p c\u00e2\u0300n:" + item.requiredLevel, Config.colors[1]);
          else addOption("C\u00e2\u0300n c\u00e2\u0301p:" + item.requiredLevel, Config.colors[0]);
        }
      } else if (battleCode == 117) {
        // npcId indexes skillTimes and goldCosts, so both arrays must be filled and large enough.
        addOption("T\u00f4\u0309ng c\u00e2\u0301p:" + skillTimes[npcId], Config.colors[4]);
        if (((PlayerStats) player).level < goldCosts[npcId])
          addOption("C\u00e2\u0301p c\u00e2\u0300n:" + goldCosts[npcId], Config.colors[1]);
        else addOption("C\u00e2\u0300n c\u00e2\u0301p:" + goldCosts[npcId], Config.colors[0]);
      }
      int start = 0;
      byte weaponCount;
      if ((weaponCount = reader.readByte()) > 0) {
        String weapons = "";
        byte[] weaponTypes = new byte[weaponCount];
        for (byte i = 0; i < weaponCount; i++) {
          weaponTypes[i] = reader.readByte();
          // Weapon type bytes index Actions.typeNames directly.
          weapons = weapons + " " + Actions.typeNames[weaponTypes[i]];
        }
        addOption("C\u00e2\u0301p vu\u0303 khi\u0301:" + weapons, Config.colors[0]);
      }
      int[] stats;
      (stats = new int[4])[0] = reader.readByte() & 0xFF;
      stats[1] = reader.readByte();
      // Integer division by 10. For example, 35 becomes 3 and 9 becomes 0, which hides the
      // cooldown text.
      stats[2] = reader.readShort() / 10;
      short manaCost = reader.readShort();
      short healthCost = reader.readShort();
      String costText = "";
      if (manaCost > 0) costText = manaCost + "N\u00f4\u0323i l\u01b0\u0323c";
      else if (healthCost > 0) costText = healthCost + "Sinh m\u00ea\u0323nh";
      if (passive == 0) {
        if (!StringUtil.isEmpty(costText) && stats[0] > 0)
          addOption(costText + "          " + stats[0] + "Th\u01b0\u01a1\u0301c", Config.colors[0]);
        else if (!StringUtil.isEmpty(costText)) addOption(costText, Config.colors[0]);
        else if (stats[0] > 0) addOption(stats[0] + "Th\u01b0\u01a1\u0301c", Config.colors[0]);
        addOption((stats[1] > 0 ? StringUtil.formatDecimal(stats[1], 1) + "s thi tri\u00ea\u0309n" : "Ng\u0103\u0301n") + ((stats[2] > 0) ? ("          " + stats[2] + "s h\u00f4\u0300i phu\u0323c") : ""), Config.colors[0]);
      } else addOption("Ki\u0303 n\u0103ng bi\u0323 \u0111\u00f4\u0323ng", Config.colors[2]);
      byte effectCount;
      if ((effectCount = reader.readByte()) > 0) {
        addOption("Hi\u00ea\u0323u qua\u0309 ki\u0303 n\u0103ng:", Config.colors[0]);
        for (int i = 0; i < effectCount; i++)
          addOption(reader.readString(), Config.colors[3]);
      }
      byte nextLevel;
      if ((nextLevel = reader.readByte()) > 0) {
        byte requiredLevel = reader.readByte();
        if (nextLevel >= 0) {
          addOption("C\u00e2\u0301p ti\u00ea\u0301p theo:" + nextLevel, Config.colors[4]);
          if (item != null) {
            Item3 prev;
            if ((prev = player.getSkill(item.id)) != null) {
              // The colour threshold rises by two levels per known level. For example, with
              // requiredLevel 20 and prev.level 3, the player needs level 26.
              int color = (((PlayerStats) player).level < (item.requiredLevel + (prev.level << 1))) ? Config.colors[1] : Config.colors[0];
              addOption("C\u00e2\u0301p c\u00e2\u0300n:" + requiredLevel, color);
            } else {
              int color = (((PlayerStats) player).level < item.requiredLevel) ? Config.colors[1] : Config.colors[0];
              addOption("C\u00e2\u0301p c\u00e2\u0300n:" + requiredLevel, color);
            }
          } else {
            int color = Config.colors[0];
            addOption("C\u00e2\u0301p c\u00e2\u0300n:" + (((PlayerStats) player).level + 1), color);
          }
          stats[0] = reader.readByte() & 0xFF;
          stats[1] = reader.readByte();
          stats[2] = reader.readShort() / 10;
          short nextManaCost = reader.readShort();
          short nextHealthCost = reader.readShort();
          String nextCostText;
          if (nextManaCost > 0) {
            // stats[3] holds the mana cost when positive and otherwise the health cost. The
            // next-level cost lines appear only when it is above 0.
            stats[3] = nextManaCost;
            nextCostText = nextManaCost + "N\u00f4\u0323i l\u01b0\u0323c";
          } else {
            stats[3] = nextHealthCost;
            nextCostText = nextHealthCost + "Sinh m\u00ea\u0323nh";
          }
          if (stats[3] > 0) {
            if (!StringUtil.isEmpty(nextCostText) && stats[0] > 0)
              addOption(nextCostText + "          " + stats[0] + "Th\u01b0\u01a1\u0301c", Config.colors[0]);
            else if (!StringUtil.isEmpty(nextCostText))
              addOption(nextCostText, Config.colors[0]);
            else if (stats[0] > 0)
              addOption(stats[0] + "Th\u01b0\u01a1\u0301c", Config.colors[0]);
            addOption((stats[1] > 0 ? StringUtil.formatDecimal(stats[1], 1) + "s thi tri\u00ea\u0309n" : "Ng\u0103\u0301n") + ((stats[2] > 0) ? ("          " + stats[2] + "s h\u00f4\u0300i phu\u0323c") : ""), 14327619);
          }
          byte nextEffectCount;
          if ((nextEffectCount = reader.readByte()) > 0) {
            addOption("Hi\u00ea\u0323u qua\u0309 ki\u0303 n\u0103ng:", Config.colors[0]);
            for (int i = 0; i < nextEffectCount; i++)
              addOption(reader.readString(), Config.colors[3]);
          }
        }
      }
      gameData.dialogOpen = true;
      // At least two options are always added on this path, so the cursor lands on a valid last
      // index.
      menuCursor = (byte) (menuItems.size() - 1);
      return;
    }
    messageBox.show("Kh\u00f4ng co\u0301 th\u00f4ng tin");
  }

  private void readMessageDialog() {
    byte code;
    if ((code = reader.readByte()) == 1) {
      String msg = reader.readString() + "m\u01a1\u0300i ba\u0323n va\u0300o \u0111\u00f4\u0323i";
      int from = reader.readInt();
      Dialog dialog;
      (dialog = messageBox.createDialog(msg, 58)).arg1 = from;
      messageBox.showDialog(dialog);
      return;
    }
    messageBox.show(reader.readString());
  }

  private void readSkillTable2() {
    aiEnabled = reader.readBoolean();
    byte prompt;
    if ((prompt = reader.readByte()) == 1) {
      // The prompt is raised before the member list is parsed.
      messageBox.showPrompt("L\u00e2\u0323p \u0111\u00f4\u0323i ngu\u0303, m\u01a1\u0309 tr\u00e2\u0323n pha\u0301p kh\u00f4ng?", 64);
    }
    byte memberCount = reader.readByte();
    Object previous = null;
    for (byte i = 0; i < memberCount; i++) {
      Actor6 member = new Actor6();
      short position = reader.readShort();
      short state = reader.readShort();
      member.partyMode = reader.readByte();
      member.activeIndex = reader.readByte();
      member.classId = reader.readByte();
      member.name = reader.readString();
      member.id = reader.readInt();
      member.faction = reader.readInt();
      member.level = reader.readInt();
      // Two ints per member are read and discarded to keep alignment.
      reader.readInt();
      reader.readInt();
      member.hp = reader.readShort();
      member.online = reader.readBoolean();
      // The team panel's columns (OptionEntry): name, level, the class icon, and kind 1 for the leader.
      member.label = member.name;
      member.value = (short) member.level;
      ((OptionEntry) member).level = member.classId;
      member.kind = member.partyMode;
      // classId indexes Config.classSprites directly.
      member.setSprite(Config.classSprites[member.classId][0]);
      member.setAttribute(position, 0);
      member.setAttribute(state, 11);
      // Members are keyed by id string, so a repeated id replaces the earlier entry. The map is
      // not cleared first, so entries from earlier packets remain.
      actorMap.put(String.valueOf(member.id), member);
    }
    // The list is rebuilt once, after every member is in actorMap.
    buildPlayerList();
  }

    private void updatePlayerStats()
    {
        // Every record is read in full even when the member is not in actorMap, so the stream
        // stays aligned for the next record. A count of zero or below reads nothing.
        byte count = reader.readByte();
        for(byte i = 0; i < count; i++)
        {
            int memberId = reader.readInt();
            int hp = reader.readInt();
            int maxHp = reader.readInt();
            // These two ints are read only to skip them; dropping these reads would shift every
            // later field.
            reader.readInt();
            reader.readInt();
            short level = reader.readShort();
            boolean online = reader.readBoolean();
            OptionEntry entry;
            if((entry = (OptionEntry)actorMap.get(String.valueOf(memberId))) != null)
            {
                entry.hp = hp;
                entry.maxHp = maxHp;
                entry.level = level;
                entry.online = online;
            }
        }

    }

    private void showUserMessage()
    {
        String name = reader.readString();
        messageBox.showMessage((new StringBuffer()).append("R\u00e2\u0301t ti\u00ea\u0301c").append(name).append("c\u01b0\u0323 tuy\u00ea\u0323t m\u01a1\u0300i t\u00f4\u0309 \u0111\u00f4\u0323i cu\u0309a ba\u0323n!").toString());
    }

    private void markPlayerReady()
    {
        setMode((byte)0);
        // All leader flags are cleared first, so at most one entry is marked. An unknown id leaves
        // no leader.
        for(Enumeration enumeration = actorMap.elements(); enumeration.hasMoreElements();)
        {
            ((OptionEntry)enumeration.nextElement()).leader = 0;
        }

        int leaderId = reader.readInt();
        OptionEntry entry;
        if((entry = (OptionEntry)actorMap.get(String.valueOf(leaderId))) != null)
        {
            entry.leader = 1;
        }
        buildPlayerList();
    }

    private void handlePlayerLeave()
    {
        setMode((byte)0);
        byte reason = reader.readByte();
        int memberId = reader.readInt();
        // The reason and id are always consumed, but nothing changes when the member is unknown.
        OptionEntry entry = (OptionEntry)actorMap.get(String.valueOf(memberId));
        if(entry != null)
        {
            String name = entry.name;
            if(reason == 0)
            {
                messageBox.showMessage((new StringBuffer()).append(name).append("Bi\u0323 \u0111a\u0301 kho\u0309i \u0111\u00f4\u0323i").toString());
            } else
            if(reason == GameLabels.kindSingle)
            {
                messageBox.showMessage((new StringBuffer()).append(name).append("Thoa\u0301t \u0111\u00f4\u0323i").toString());
            } else
            if(reason == GameLabels.kindDouble)
            {
                messageBox.showMessage((new StringBuffer()).append(name).append("Ta\u0323m th\u01a1\u0300i d\u01a1\u0300i \u0111\u00f4\u0323i").toString());
            }
            // When the leaving id is the player's own, the whole group is dropped.
            if(memberId == ((PlayerStats)player).charId)
            {
                actorMap.clear();
            } else
            {
                // For kindDouble the member stays in the map, marked offline. Otherwise the member
                // is removed from the map before the entry is released.
                if(reason == GameLabels.kindDouble)
                {
                    entry.online = false;
                } else
                {
                    actorMap.remove(String.valueOf(memberId));
                    entry.release();
                }
                // A map left with a single entry is cleared entirely.
                if(actorMap.size() == 1)
                {
                    actorMap.clear();
                }
            }
            buildPlayerList();
        }
    }

    private void handleSessionEnd()
    {
        // The map is emptied before the list is rebuilt, so the list comes out empty.
        setMode((byte)0);
        actorMap.clear();
        buildPlayerList();
        messageBox.showMessage("\u0110\u00f4\u0323i cu\u0309a ba\u0323n \u0111a\u0303 gia\u0309i ta\u0301n!");
    }

    private void showRewardNotice()
    {
        String itemName = reader.readString();
        int memberId = reader.readInt();
        OptionEntry entry;
        if((entry = (OptionEntry)actorMap.get(String.valueOf(memberId))) != null)
        {
            messageBox.showMessage((new StringBuffer()).append("R\u01a1i v\u00e2\u0323t ph\u00e2\u0309m nhi\u00ea\u0323m vu\u0323").append(itemName).append(" ").append(entry.name).append("\u0110\u00f4\u0309 xu\u0301c x\u0103\u0301c th\u0103\u0301ng nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c v\u00e2\u0323t ph\u00e2\u0309m na\u0300y").toString());
        }
    }

    private void applyItemEffect()
    {
        int memberId = reader.readInt();
        short headId = reader.readShort();
        OptionEntry entry;
        if((entry = (OptionEntry)actorMap.get(String.valueOf(memberId))) != null)
        {
            // -1 falls back to the default for the member's type
            if(headId == -1)
            {
                // The default head comes from emptyGrid, indexed by the member's gender and class.
                entry.setHead(GameLabels.emptyGrid[entry.genderIndex][entry.classIndex][0], 0);
                return;
            }
            entry.setHead(headId, 0);
        }
    }

    private void askCancelAction()
    {
        int ownerId = reader.readInt();
        // The item is registered and kept in bags before the question is shown. The answer is tied
        // to ownerId under command 72.
        Item3 item = readItemEntry(false);
        registerItem(item.kind, item.iconId);
        bags.addElement(item);
        // Dialog 72 shows it, and its key 0 inspects it, as currentMonster.
        currentMonster = item;
        messageBox.showQuestion("Mu\u00f4\u0301n v\u00e2\u0323t ph\u00e2\u0309m na\u0300y kh\u00f4ng? Phi\u0301m 0 ki\u00ea\u0309m tra", 72, ownerId);
    }

    /**
     * The packet is the int, then the boolean, sent as command 72. outPacket is reused and reset
     * on each call.
     */
    public final boolean sendBooleanCommand(int i, boolean flag)
    {
        outPacket.reset();
        outPacket.writeInt(i);
        outPacket.writeBoolean(flag);
        return connection2.send(72, outPacket.toByteArray());
    }

    private void requestTradeConfirm()
    {
        int requesterId = reader.readInt();
        String name = reader.readString();
        short level = reader.readShort();
        // The name is kept here because the accept reply sends only the level.
        partnerName = name;
        partnerLevel = level;
        String text = (new StringBuffer()).append(name).append("m\u01a1\u0300i giao di\u0323ch v\u01a1\u0301i ba\u0323n, \u0111\u00f4\u0300ng y\u0301 kh\u00f4ng?").toString();
        Dialog dialog;
        (dialog = messageBox.createDialog(text, 201)).targetId = requesterId;
        messageBox.showDialog(dialog);
    }

    private void handleTradeStart()
    {
        // A TradeOffer is created only on an accept. Any other value carries a text message
        // instead.
        if(reader.readByte() == 1)
        {
            String name = partnerName;
            short level = reader.readShort();
            activeTrade = new TradeOffer(this);
            activeTrade.partnerName = name;
            activeTrade.partnerLevel = level;
            setStatus((short)2);
            messageBox.showMessage((new StringBuffer()).append(name).append("nh\u00e2\u0323n l\u01a1\u0300i m\u01a1\u0301i giao di\u0323ch cu\u0309a ba\u0323n").toString());
            return;
        }
        String text = reader.readString();
        messageBox.showMessage(text);
    }

    private void handleRoundEnd()
    {
        setMode(MODE_WAIT);
        // An item in this packet goes into activeTrade, so a trade must already have been started.
        if(reader.readByte() > 0)
        {
            reader.readByte();
            Item3 item;
            (item = readItemEntry(true)).quantity = (short)reader.readByte();
            byte slot = reader.readByte();
            activeTrade.addTheirItem(item, slot);
        }
        // Coins arrive as an int and are widened to long.
        long coins = reader.readInt();
        gameData.setCoins(coins);
        // The confirmation flags and tradeStatus are reset whatever branch runs, so every round
        // starts unconfirmed.
        if(awaitingConfirm && !confirmed2)
        {
            messageBox.showMessage("\u0110\u00f4\u0301i ph\u01b0\u01a1ng \u0111a\u0303 huy\u0309 xa\u0301c nh\u00e2\u0323n giao di\u0323ch");
        } else
        if(!awaitingConfirm && confirmed2)
        {
            gameData.state = 4;
        }
        confirmed2 = false;
        awaitingConfirm = false;
        gameData.tradeStatus = 0;
    }

    private void markDeclineSent()
    {
        awaitingConfirm = true;
        messageBox.showMessage("\u0110\u00f4\u0301i ph\u01b0\u01a1ng \u0111a\u0303 xa\u0301c nh\u00e2\u0323n giao di\u0323ch");
    }

    private void handleTradeCancel()
    {
        if(awaitingConfirm && !confirmed2)
        {
            messageBox.showMessage("\u0110\u00f4\u0301i ph\u01b0\u01a1ng \u0111a\u0303 huy\u0309 xa\u0301c nh\u00e2\u0323n giao di\u0323ch");
        } else
        if(!awaitingConfirm && confirmed2)
        {
            gameData.state = 4;
        }
        // False removes the single given slot, which must lie within theirItems. True empties
        // every slot.
        if(!reader.readBoolean())
        {
            byte slot = reader.readByte();
            activeTrade.theirItems[slot] = null;
        } else
        {
            TradeOffer trade = activeTrade;
            for(byte i = 0; i < trade.theirItems.length; i++)
            {
                trade.theirItems[i] = null;
            }

        }
        confirmed2 = false;
        awaitingConfirm = false;
        gameData.tradeStatus = 0;
    }

    private void handleItemOffer()
    {
        setMode((byte)0);
        if(reader.readByte() == 1)
        {
            if(canGive)
            {
                Item3 item = inventory2.getItem(offerBag, offerSlot);
                // Byte.parseByte throws on input that is not a number from -128 to 127. The
                // negated amount is applied to the bag count before the trade slot is filled.
                byte amount = Byte.parseByte(gameData.statusText);
                gameData.editor.changeCount(offerSlot, (byte)(0 - amount));
                Item3 offered;
                (offered = Inventory.copy(item)).quantity = (short)amount;
                offered.count = (short)amount; // the offer's grid draws count
                TradeOffer trade = activeTrade;
                // put the offered copy into the first free slot of the own offer
                for(byte i = 0; i < 6; i++)
                {
                    if(trade.ownItems[i] != null)
                    {
                        continue;
                    }
                    trade.ownItems[i] = offered;
                    trade.ownSlots[i] = offerSlot;
                    if(trade.ownItems[i] != null)
                    {
                        String key = String.valueOf(((Item3)trade.ownItems[i]).iconId);
                        Image image;
                        // The icon is copied from the shared cache only if it is already loaded
                        // there.
                        if((image = (Image)cache.get(key)) != null)
                        {
                            trade.ownIcons.put(key, image);
                        }
                    }
                    break;
                }

                // The bag item is removed once its quantity reaches 0.
                if(item.quantity == 0)
                {
                    inventory2.removeItem(offerBag, offerSlot);
                }
                return;
            }
            gameData.closeInput();
            return;
        }
        messageBox.showMessage(reader.readString());
    }

    private void handleBattleResult()
    {
        setMode((byte)0);
        byte result;
        if((result = reader.readByte()) == 1)
        {
            player.gold = reader.readLong();
            byte rewardCount = reader.readByte();
            if(rewardCount > 0)
            {
                for(byte i = 0; i < rewardCount; i++)
                {
                    showRewardLine();
                }

            }
            byte slotCount = reader.readByte();
            for(byte i = 0; i < slotCount; i++)
            {
                readAddedItem();
            }

            // The trade is cleared and dropped in both outcomes so that a later trade starts from
            // a new TradeOffer.
            activeTrade.clear();
            activeTrade = null;
            setStatus((short)10);
            return;
        }
        if(result == 0)
        {
            activeTrade.restoreItems();
            activeTrade.clear();
            activeTrade = null;
            setStatus((short)10);
            gameData.resetView();
            gameData.setScreen((short) 10, true); // the screen change clears the message box: made now, before the text is shown
            messageBox.showMessage(reader.readString());
            return;
        }
        if(result == -1)
        {
            gameData.tradeStatus = 2;
            reader.readString();
        }
    }

    private void showRewardLine()
    {
        String name = reader.readString();
        short amount = reader.readShort();
        // The colour code is the received byte plus 17, so a byte of 2 gives c=19 in the notice
        // markup.
        int color = reader.readByte() + 17;
        messageBox.showNotice((new StringBuffer()).append("Nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c <#|c=").append(color).append("|a=|$>").append(name).append("</#>").append(" x ").append(amount).toString());
    }

    private void readTableData(byte type)
    {
        // A direction of 0 is replaced by 1. Other values are kept.
        if(direction == 0)
        {
            direction = 1;
        }
        StatusEffect effect;
        (effect = new StatusEffect()).type = type;
        // Only type 3 carries the extra flag and npcId before the entry count.
        if(type == 3)
        {
            if(reader.readBoolean())
            {
                setMode((byte)0);
            }
            effect.npcId = reader.readShort();
        }
        byte entryCount = reader.readByte();
        effect.titles = new String[entryCount];
        effect.options = new String[entryCount][];
        effect.entryFlags = new byte[entryCount];
        effect.entryIcons = new byte[entryCount];
        effect.optionValues = new int[entryCount][];
        // labelGrid is replaced for every type but filled only for type 1.
        labelGrid = new String[entryCount][];
        if(type == 3)
        {
            effect.entryStates = new byte[entryCount];
            effect.optionStates = new byte[entryCount][];
        }
        // Per-entry wire order: title, flag, icon as an int narrowed to a byte, a state byte for
        // type 3, then the option count. Per option: text, a label for type 1, value, and a state
        // byte for type 3.
        for(byte i = 0; i < entryCount; i++)
        {
            effect.titles[i] = reader.readString();
            effect.entryFlags[i] = reader.readByte();
            effect.entryIcons[i] = (byte)reader.readInt();
            if(type == 3)
            {
                effect.entryStates[i] = reader.readByte();
            }
            byte optionCount = reader.readByte();
            effect.options[i] = new String[optionCount];
            effect.optionValues[i] = new int[optionCount];
            labelGrid[i] = new String[optionCount];
            if(type == 3)
            {
                effect.optionStates[i] = new byte[optionCount];
            }
            for(byte j = 0; j < optionCount; j++)
            {
                effect.options[i][j] = reader.readString();
                if(type == 1)
                {
                    labelGrid[i][j] = reader.readString();
                }
                effect.optionValues[i][j] = reader.readInt();
                if(type == 3)
                {
                    effect.optionStates[i][j] = reader.readByte();
                }
            }

        }

        // Types 0 to 2 become the current dialog and enter wait mode. Type 3 is attached, prepared
        // and queued in allies. Any other type is parsed and then dropped.
        if(type != 0 && type != 1 && type != 2)
        {
            if(type == 3)
            {
                effect.attach(gameData);
                effect.prepare();
                effect.extraData = readByteArray2();
                effect.sessionId = reader.readInt();
                allies.addElement(effect);
            }
        } else
        {
            setMode(MODE_WAIT);
            dialogData = effect;
        }
        // The field is sent as text, and Integer.parseInt throws if it is not a decimal number. It
        // is read last, after all table entries.
        killCount = Integer.parseInt(reader.readString());
    }

    public final void clearCards()
    {
        if(cards != null)
        {
            // Elements are nulled before the array itself is dropped.
            for(byte i = 0; i < cards.length; i++)
            {
                cards[i] = null;
            }

        }
        cards = null;
        cardIds = null;
        cardNames = null;
        cardValues = null;
        cardPrices = null;
        cardTypes = null;
    }

    private void loadCards()
    {
        setMode(MODE_WAIT);
        deathCount = reader.readInt();
        phase = reader.readByte();
        // A phase of -1 is stored as 4.
        if(phase == -1)
        {
            phase = 4;
        }
        GameScreen.bonus = reader.readByte();
        // Returning here leaves the rest of the packet unread and keeps the previously loaded
        // cards.
        if(GameScreen.counter >= GameScreen.bonus)
        {
            return;
        }
        byte count;
        if((count = reader.readByte()) <= 0)
        {
            setMode((byte)0);
            messageBox.showMessage("Ta\u0323m th\u01a1\u0300i kh\u00f4ng co\u0301 v\u00e2\u0323t ph\u00e2\u0309m ba\u0301n");
            return;
        }
        cards = null;
        cards = new ShopItem[count];
        currentIndex = 0; // the new page's grid starts on its first good
        cardIds = null;
        cardIds = new int[count][];
        cardNames = null;
        cardNames = new String[count][];
        cardValues = null;
        cardValues = new short[count][];
        cardPrices = null;
        cardPrices = new long[count][];
        cardTypes = null;
        cardTypes = new byte[count][];
        for(byte i = 0; i < count; i++)
        {
            cards[i] = new ShopItem();
            ((Item3)cards[i]).uid = reader.readInt();
            // The mall's keys buy and ask about a good by its itemId.
            cards[i].itemId = (short) ((Item3)cards[i]).uid;
            ((Item3)cards[i]).iconId = reader.readShort();
            cards[i].category = reader.readByte();
            ((Item3)cards[i]).name = reader.readString();
            // readUnsignedShort gives 0 to 65535, but the cast to short wraps anything above
            // 32767, so 40000 is stored as -25536.
            cards[i].sellPrice = (short)reader.readUnsignedShort();
            byte priceCount;
            // Cards with no price entries keep null rows in all five price tables.
            if((priceCount = reader.readByte()) > 0)
            {
                cardIds[i] = new int[priceCount];
                cardNames[i] = new String[priceCount];
                cardValues[i] = new short[priceCount];
                cardPrices[i] = new long[priceCount];
                cardTypes[i] = new byte[priceCount];
                for(int j = 0; j < priceCount; j++)
                {
                    cardTypes[i][j] = reader.readByte();
                    cardIds[i][j] = reader.readInt();
                    cardNames[i][j] = reader.readString();
                    cardValues[i][j] = reader.readShort();
                    cardPrices[i][j] = reader.readLong();
                    // Price entries of type 5 also pass their value to applyItemId.
                    if(cardTypes[i][j] == 5)
                    {
                        applyItemId(cardValues[i][j]);
                    }
                }

            }
            cards[i].available = reader.readBoolean();
            cards[i].stock = reader.readShort();
            applyItemId(((Item3)cards[i]).iconId);
        }

    }

    private void updateCardPrices()
    {
        setMode(MODE_WAIT);
        String text = reader.readString();
        messageBox.showMessage(text);
        if(reader.readByte() == 1)
        {
            byte priceCount;
            if((priceCount = reader.readByte()) > 0)
            {
                for(int i = 0; i < priceCount; i++)
                {
                    // This writes into the rows of the card at currentIndex, so currentIndex must
                    // address a loaded card and priceCount must not exceed that row's length.
                    cardTypes[currentIndex][i] = reader.readByte();
                    cardPrices[currentIndex][i] = reader.readLong();
                    cardNames[currentIndex][i] = reader.readString();
                    cardValues[currentIndex][i] = reader.readShort();
                    // the same currency type shares one price across all cards
                    for(int j = 0; j < cardTypes.length; j++)
                    {
                        for(int k = 0; k < cardTypes[j].length; k++)
                        {
                            if(cardTypes[j][k] == cardTypes[currentIndex][i])
                            {
                                cardPrices[j][k] = cardPrices[currentIndex][i];
                            }
                        }

                    }

                    // A type 0 price also becomes the player's gold.
                    if(cardTypes[currentIndex][i] == 0)
                    {
                        player.gold = cardPrices[currentIndex][i];
                    }
                }

            }
            readQuestRewards();
        }
    }

    private void loadTextLines()
    {
        setMode(MODE_WAIT);
        textLines = null;
        guildRanks = null;
        intTable = null;
        if(reader.readByte() == 1)
        {
            mode3 = reader.readByte();
            String text = reader.readString();
            // A nonzero mode hands the text to the navigator and leaves textLines, guildRanks and
            // intTable null.
            if(mode3 != 0)
            {
                navigator.showPage(mode3, text);
                return;
            }
            textLines = StringUtil.wrap(text, 220);
            // The list page (mode 33) draws the rows as listNames and steps through labelGrid's.
            listNames = null;
            byte count;
            if((count = reader.readByte()) > 0)
            {
                // guildRanks and intTable are parallel: index i holds the id and the name of one
                // row.
                guildRanks = new String[count];
                intTable = new int[count];
                for(byte i = 0; i < count; i++)
                {
                    intTable[i] = reader.readInt();
                    guildRanks[i] = reader.readString();
                }
                listNames = guildRanks;
                labelGrid = new String[count][];

            }
        } else
        {
            setMode((byte)0);
            messageBox.showMessage(reader.readString());
        }
    }

    private void handleInfoText()
    {
        setMode(MODE_WAIT);
        if(reader.readBoolean())
        {
            infoText = reader.readString();
            return;
        }
        setMode((byte)0);
        messageBox.showMessage(reader.readString());
    }

    private void handleUnitUpdate()
    {
        setMode((byte)0);
        byte result = reader.readByte();
        // The text is read before the result check, so it is consumed on both outcomes.
        messageBox.showMessage(reader.readString());
        if(result == 1)
        {
            player.bagExpansions = reader.readInt();
            byte bag = reader.readByte();
            byte capacity = reader.readByte();
            if(battleCode == 70)
            {
                if(offerBag == 5)
                {
                    if(equipped != null)
                    {
                        // The equipped array is regrown to the new capacity. arraycopy throws if
                        // capacity is smaller than the current length.
                        Item3 grown[] = new Item3[capacity];
                        for(int i = 0; i < capacity; i++)
                        {
                            grown[i] = null;
                        }

                        System.arraycopy(equipped, 0, grown, 0, equipped.length);
                        equipped = grown;
                    }
                    Editor editor;
                    (editor = gameData.getEditor(0)).setItems(equipped);
                    return;
                }
                byte current = inventory2.getCapacity(bag);
                // Capacity is added as a difference: current 20 and new 30 adds 10.
                inventory2.addCapacity(bag, capacity - current);
                Item3 items[] = inventory2.getItems(bag);
                Editor editor;
                // The editor for bag b is looked up under b + 2.
                if((editor = gameData.findEditor((byte)(bag + 2), 0)) != null)
                {
                    editor.setItems(items);
                    return;
                }
            } else
            {
                byte current = inventory2.getCapacity(bag);
                inventory2.addCapacity(bag, capacity - current);
                // For battleCode 33 the capacity changes but no editor is refreshed.
                if(battleCode != 33)
                {
                    Item3 items[] = inventory2.getItems(bag);
                    Editor editor;
                    if((editor = gameData.findEditor((byte)(bag + 2), 0)) != null)
                    {
                        editor.setItems(items);
                    }
                }
            }
        }
    }

    private void handleInfo()
    {
        setMode(MODE_WAIT);
        infoText = reader.readString();
    }

    private void handleError()
    {
        setMode((byte)0);
        messageBox.showMessage(reader.readString());
    }

    private void handleNoPermission()
    {
        setMode((byte)0);
        if(reader.readByte() == 1)
        {
            short cost = reader.readShort();
            String text = (new StringBuffer()).append("L\u00e2\u0300n m\u01a1\u0309 r\u00f4\u0323ng na\u0300y c\u00e2\u0300n").append(Clock.format(cost, 0)).toString();
            messageBox.showChoice(text, 181);
            return;
        }
        messageBox.showMessage("Ba\u0323n kh\u00f4ng \u0111u\u0309 ti\u00ea\u0300n!");
    }

    public final void splitIntoPages(String s)
    {
        String lines[] = StringUtil.wrap(s, 220);
        int length = lines.length;
        int page = 0;
        int line = 0;
        byte perPage = Config.linesPerPage;
        factionNames = null;
        // The page count is the ceiling of lines over perPage, with at least one page. For
        // example, 25 lines at 10 per page gives 3 pages, and the last page has 5 lines.
        if(length <= perPage)
        {
            factionNames = new String[1][perPage];
        } else
        if(length % perPage == 0)
        {
            factionNames = new String[length / perPage][perPage];
        } else
        {
            factionNames = new String[length / perPage + 1][perPage];
        }
        // Slots with no line are set to "", so empty text still yields one page of blanks.
        for(int j = 0; j < factionNames.length; j++)
        {
            for(int k = 0; k < factionNames[j].length; k++)
            {
                factionNames[j][k] = "";
            }

        }

        for(int l = 0; l < lines.length; l++)
        {
            if(line > 0 && line % perPage == 0)
            {
                page++;
            }
            factionNames[page][line % perPage] = lines[l];
            line++;
        }

    }

    public final void checkSlotState(byte kind)
    {
        // Slot 0 and the default of -1 are never checked.
        if(selectedSlot > 0)
        {
            boolean flag = false;
            Slot slot;
            // The stored slot must be an ActionGauge, or the cast throws.
            if((slot = (ActionGauge)slots[selectedSlot]) != null)
            {
                if(kind == 0)
                {
                    if(slot.status == 0)
                    {
                        flag = true;
                    }
                } else
                if(kind == 1 && slot.status == 5)
                {
                    flag = true;
                }
            }
            if(flag)
            {
                resetTurnState();
            }
        }
    }

    /*
     * Client session. Each send resets the shared outPacket before writing, and each reader consumes
     * reader fields strictly in wire order. Queued sends build their own PacketBuffer and go through
     * guildMembers and partyMembers2 instead of connection2.
     */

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
        short index = (short) ((Slot) slots[slot]).id;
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
                // actor.key is a key of actorMap (a party member). Other filters leave the buffer
                // empty.
                if (((Position) actor).kind == 2) {
                    gauge.buffer.entries.addElement(player);
                } else {
                    gauge.buffer.entries.addElement(actor);
                }
            } else if (gauge.filter == 4) {
                if (!this.actorMap.containsKey(actor.key)) {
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
            this.buffs = DataCache.loadBuffs();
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
                        DataCache.setBuff(id, value);
                        if (removeFlag) {
                            this.toggleFlag(id, value, true);
                        } else if (!this.toggleFlag(id, value, false)) {
                            short[] pair;
                            (pair = new short[2])[0] = (short) id;
                            pair[1] = value;
                            this.buffs.addElement(pair);
                        }
                    } else if (flagA) {
                        DataCache.applyBuff(id, value, removeFlag);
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
            // The quick account is the account now: the version check (31), the game login and the
            // account info dialog (screen 23) read it from values 0 to 2; the server made its name.
            Config.values[0] = Config.values[7];
            Config.values[1] = Config.values[5];
            Config.values[2] = Config.values[4];
            Config.serverName = Connection2.serverAddress();
            Config.store.save();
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
            this.mode2 = 0;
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
            DataCache.clear();
            SecurityMenu.initialized = true;
            Config.store.save(); // the account's new name and password, for the next log-in
            this.infoText = "\u0110\u0103ng ky\u0301 tha\u0300nh c\u00f4ng";
            return;
        }
        // Failure codes 251 and 253 clear userName, while 252, 254 and 255 clear nickname. An
        // unknown code only sets state2 to 1.
        this.mode2 = 1;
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

    // ---- leaving the world ----

    /** Set by onEnterGame for a quick account; the canvas shows the account info when the world is entered. */
    public boolean showAccountInfo;

    /** The login's notices (readLoginResult) are shown over the world, the first on top; whether one was. */
    private boolean showLoginNotices() {
        addNotice(StringUtil.isEmpty(Config.secondaryNotice) ? null : new DataPacket("Th\u00f4ng ba\u0301o", Config.secondaryNotice, 16777215, this, (byte) 3));
        addNotice(StringUtil.isEmpty(Config.primaryNotice) ? null : new DataPacket("Th\u00f4ng ba\u0301o", Config.primaryNotice, 16777215, this, (byte) 3));
        aiController = currentNoticeTop();
        return aiController != null;
    }

    /** Leaving the world: the boxes and menus that take the keys before the screens are dropped. */
    private void closeOverlays() {
        // (readOnly, a new character's intro, is not one: it outlasts the map's loading, screen 40.)
        isStunned = dirty = isRooted = isDead = effectActive = buffActive = aiCheck = false;
        currentTimed = null;
        currentStatus = null;
        currentEffect = null;
        currentBuff = null;
        mapObjects.removeAllElements();
        aiController = null;
        inGuild = false;
        if (menu != null) {
            menu.select(-1);
        }
    }

    /** Log out (253), then the canvas leaves the world for the title (screen -11). */
    private void logOut() {
        sendLogout();
        setStatus((short) -11);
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
        DataCache.pendingCount = 0;
        ScriptState.flag = 0;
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

    /*
     * Client-side session state plus the request builders and a few response handlers. Most senders
     * call setMode(MODE_ACTIVE) and then reuse the shared outPacket, so each one resets it before
     * writing.
     */

    public final void sendItemAction(byte tab, byte slot) {
        PacketBuffer packet = new PacketBuffer();
        packet.reset();
        packet.write((byte) 0);
        packet.write(slot);
        this.queuePacket(46, packet.toByteArray());
    }

    public final boolean sendBlacklistAdd(boolean isAdd, String playerName) {
        this.outPacket.reset();
        this.outPacket.write(!isAdd);
        this.outPacket.write(playerName);
        this.messageBox.showMessage("\u0110a\u0303 g\u01b0\u0309i y\u00eau c\u00e2\u0300u cho va\u0300o danh sa\u0301ch \u0111en");
        return this.connection2.send(50, this.outPacket.toByteArray());
    }

    public final void sendBlacklistRemove(boolean isRemove, String playerName) {
        PacketBuffer packet = new PacketBuffer();
        packet.reset();
        packet.write(false);
        packet.write(playerName);
        this.messageBox.showMessage("\u0110a\u0303 g\u01b0\u0309i y\u00eau c\u00e2\u0300u cho va\u0300o danh sa\u0301ch \u0111en");
        this.queuePacket(50, packet.toByteArray());
    }

    public final boolean sendSkillUse() {
        this.setMode(stateReady);

        this.outPacket.reset();

        return this.connection2.send(49, this.outPacket.toByteArray());
    }

    public final byte countChangedEquipment() {
        byte count = 0;
        for (int i = 0; i < this.slots.length; i++) {

            // A slot counts only when classifySlot does not return -2 and its id or type differs
            // from the same index in slotsCopy. This test must stay identical to the one in
            // sendEquipmentChanges.
            if (classifySlot(this.slots[i]) != -2
                    && (this.slots[i].id != this.slotsCopy[i].id
                            || this.slots[i].type != this.slotsCopy[i].type)) {
                count++;
            }
        }
        return count;
    }

    public final boolean sendEquipmentChanges() {
        this.setMode(stateReady);

        this.outPacket.reset();


        // The count byte comes first and must equal the number of entries written below. With 21
        // slots it always fits in a byte.
        byte eqCount = this.countChangedEquipment();
        this.outPacket.write(eqCount);
        for (int i = 0; i < this.slots.length; i++) {


            // Each changed slot is sent as its index byte, then the type and id from slotsCopy,
            // not from actionGauge3.
            if (classifySlot(this.slots[i]) != -2
                    && (this.slots[i].id != this.slotsCopy[i].id
                            || this.slots[i].type != this.slotsCopy[i].type)) {
                this.outPacket.write((byte) i);
                this.outPacket.write((byte) this.slotsCopy[i].type);
                this.outPacket.write(this.slotsCopy[i].id);
            }
        }
        return this.connection2.send(34, this.outPacket.toByteArray());
    }

    public final boolean sendMoveTo(short mapId) {
        GameScreen.actionCount2 = 0;

        this.setMode(stateReady);

        this.outPacket.reset();
        this.outPacket.write(mapId);
        // The second short is always 0 for a map move.
        this.outPacket.write((short) 0);
        this.currentSlot = mapId;
        return this.connection2.send(129, this.outPacket.toByteArray());
    }

    public final boolean sendMoveToXY(short posX, short posY) {
        GameScreen.actionCount2 = 0;

        this.setMode(stateReady);

        this.outPacket.reset();
        this.outPacket.write(posX);
        this.outPacket.write(posY);
        this.currentSlot = posX;
        return this.connection2.send(129, this.outPacket.toByteArray());
    }

    public final boolean sendTradeOffer(byte param1, byte param2) {
        this.setMode(stateReady);

        this.outPacket.reset();
        // param2 goes out before param1.
        this.outPacket.write(param2);
        this.outPacket.write(param1);
        return this.connection2.send(24, this.outPacket.toByteArray());
    }

    public final boolean sendAttack(byte attackRow, byte attackCol, byte attackSlot, byte attackerType) {
        this.setMode(stateReady);

        this.outPacket.reset();
        this.outPacket.write(attackRow);
        this.outPacket.write(attackCol);
        this.outPacket.write(attackSlot);
        this.outPacket.write(attackerType);
        // The attack arguments are kept after sending.
        this.attackSlot = attackSlot;
        this.attackCol = attackCol;
        this.attackerType = attackerType;
        this.attackRow = attackRow;
        return this.connection2.send(263, this.outPacket.toByteArray());
    }

    public final boolean sendToggle(byte index, boolean flag) {
        this.setMode(stateReady);
        this.outPacket.reset();
        this.outPacket.write(index);
        this.outPacket.write(flag);
        return this.connection2.send(265, this.outPacket.toByteArray());
    }

    private void onSellResult() {
        this.setMode(MODE_WAIT);
        byte result = this.reader.readByte();
        this.sellCategory = this.reader.readByte();
        if (result == 1) {
            if (!this.reader.readBoolean()) {
                // The long is the new total balance. The message shows the gain against the old
                // balance, so player.money must be updated only after it is shown. For example,
                // 1000 going to 1500 shows 500.
                long money = this.reader.readLong();
                this.messageBox.showMessage(new StringBuffer().append("Ba\u0323n nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c")
                        .append(Clock.formatMoney(money - this.player.money)).toString());
                this.player.money = money;
                return;
            }
            // crafted items need an explicit confirmation before they are sold
            this.messageBox.showConfirm("V\u00e2\u0323t ph\u00e2\u0309m cho\u0323n la\u0300 \u0111a\u0303 co\u0301 ch\u00ea\u0301 ta\u0323o (c\u01b0\u01a1\u0300ng hoa\u0301, kha\u0309m na\u0323m). Xa\u0301c nh\u00e2\u0323n ba\u0301n? ",
                    265);
            return;
        }
        // sellCategory indexes ItemTexts.categoryNames unchecked, so the server must send a valid
        // category.
        this.messageBox.showMessage(new StringBuffer().append("Ba\u0323n kh\u00f4ng co\u0301").append(ItemTexts.categoryNames[this.sellCategory])
                .append("Trang bi\u0323 co\u0301 th\u00ea\u0309 ba\u0301n r\u00f4\u0300i").toString());
    }

    private void onOutfitUpdate() {
        this.entryCount = -1;
        // slot must be 0 to 7. slotOrder has eight entries and buffer is eight bytes long.
        byte slot = this.reader.readByte();
        byte state = this.reader.readByte();
        // maps the received slot number to the local outfit image index
        int[] slotOrder = {0, 2, 3, 6, 7, 1, 4, 5};
        this.buffer[slotOrder[slot]] = state;
        // State 1 loads the glow image and state 2 the plain one. Any other state drops both
        // images. outfitLevel ends at the state of the last active index scanned.
        for (int i = 0; i < this.buffer.length; i++) {
            if (this.buffer[i] == 1) {
                if (UiImages.glowOutfits[i] == null) {
                    UiImages.glowOutfits[i] = Clock.loadImage(new StringBuffer().append("/ui/outfit").append(i).append("y.png").toString());
                }
                this.entryCount = 1;
            } else if (this.buffer[i] == 2) {
                if (UiImages.outfits[i] == null) {
                    UiImages.outfits[i] = Clock.loadImage(new StringBuffer().append("/ui/outfit").append(i).append(".png").toString());
                }
                this.entryCount = 2;
            } else {
                UiImages.outfits[i] = null;
                UiImages.glowOutfits[i] = null;
            }
        }
        // The badge is loaded while any outfit index is active and released when none is.
        if (this.entryCount != -1) {
            if (UiImages.fullBadge == null) {
                UiImages.fullBadge = Clock.loadImage("/ui/b_full.png");
                return;
            }
        } else {
            UiImages.fullBadge = null;
        }
    }

    private void onEntityStateUpdate() {
        byte type = this.reader.readByte();
        int entityId = this.reader.readInt();
        byte state = this.reader.readByte();
        // The own player is matched by id before the entity list is searched. Ids found in neither
        // place are ignored.
        if (entityId == ((PlayerStats) this.player).entityId) {
            ((PlayerStats) this.player).stateFlag = state;
            return;
        }
        PlayerStats actor;
        if ((actor = this.objectManager.find(entityId, type)) != null) {
            actor.stateFlag = state;
        }
    }

    public final boolean sendItemCombine(byte contactId, byte[] payload, byte mode) {
        this.setMode(stateReady);
        // contactId and payload stay set after the send returns.
        this.payload = payload;
        this.chunkId = contactId;
        this.outPacket.reset();
        this.outPacket.write(((ChatController) this.objectManager).mapId);
        this.outPacket.write(((PlayerStats) this.player).entityId);
        this.outPacket.write(mode);
        this.outPacket.write(contactId);
        // The length goes out as one signed byte, so the payload must be at most 127 bytes. For
        // example, a 200-byte payload casts to -56 and the loop then writes nothing.
        byte length = (byte) payload.length;
        this.outPacket.write(length);
        for (byte index = 0; index < length; index++) {
            this.outPacket.write(payload[index]);
        }
        return this.connection2.send(38, this.outPacket.toByteArray());
    }

    private boolean sendAttackTarget(int slotIndex, int targetId, byte targetType) {
        this.setRenderLock(false);
        this.outPacket.reset();
        this.outPacket.write(targetId);
        this.outPacket.write(targetType);
        PlayerStats target;
        if ((target = this.objectManager.find(targetId, targetType)) != null) {
            this.outPacket.write(target.tileX);
            this.outPacket.write(target.tileY);
        } else {
            this.outPacket.write((short) 0);
            this.outPacket.write((short) 0);
        }
        this.outPacket.write((byte) 1);
        this.outPacket.write(((PlayerStats) this.player).areaId);
        this.outPacket.write(this.player.direction);
        // slotIndex -1 sends actionGauge's id with the player's own tile. Any other index sends
        // that slot's id with the stored cursor position.
        if (slotIndex == -1) {
            this.outPacket.write((short) ((Slot) this.actionGauge).id);
            this.outPacket.write(((CharacterStats) this.player).tileX);
            this.outPacket.write(((CharacterStats) this.player).tileY);
        } else {
            this.outPacket.write((short) this.slots[slotIndex].id);
            this.outPacket.write(this.cursorX);
            this.outPacket.write(this.cursorY);
        }
        // From stage 8 on, -1 is sent in place of the player's stance.
        if (ClientState.stage >= 8) {
            this.outPacket.write((byte) -1);
        } else {
            this.outPacket.write((byte) ((PlayerStats) this.player).stance);
        }
        return this.connection2.send(136, this.outPacket.toByteArray());
    }

    /**
     * Returns the tile offset tiles ahead of the entity in its facing direction: 0 is -Y, 2 is +Y,
     * 3 is -X and 1 is +X. For example, tile (10,5) facing 3 with offset 2 gives (8,5). Any other
     * direction returns {0,0}.
     */
    private static short[] computeSpawnOffset(PlayerStats entity, short offset) {
        short[] pos = new short[2];
        if (entity.direction == 0) {
            pos[1] = (short) (((CharacterStats) entity).tileY - offset);
            pos[0] = ((CharacterStats) entity).tileX;
        } else if (entity.direction == 2) {
            pos[1] = (short) (((CharacterStats) entity).tileY + offset);
            pos[0] = ((CharacterStats) entity).tileX;
        } else if (entity.direction == 3) {
            pos[0] = (short) (((CharacterStats) entity).tileX - offset);
            pos[1] = ((CharacterStats) entity).tileY;
        } else if (entity.direction == 1) {
            pos[0] = (short) (((CharacterStats) entity).tileX + offset);
            pos[1] = ((CharacterStats) entity).tileY;
        }
        return pos;
    }

    public final boolean sendShopAction(byte param1, byte param2) {
        this.setMode(stateReady);
        this.outPacket.reset();
        this.outPacket.write(param1);
        this.outPacket.write(param2);
        return this.connection2.send(40, this.outPacket.toByteArray());
    }

    public final boolean sendSkillTarget(byte skillIndex, int slot) {
        // Skill index -1 is sent without switching to MODE_ACTIVE.
        if (skillIndex != -1)
            this.setMode(stateReady);
        this.lastOpCode = skillIndex;
        this.outPacket.reset();
        this.outPacket.write(skillIndex);
        this.outPacket.write((short) slot);
        this.outPacket.write(this.objectManager.regionId);
        return this.connection2.send(131, this.outPacket.toByteArray());
    }

    public final boolean sendSkillAt(byte category, byte subCategory, int slotIndex) {
        return sendSkillWithLevel(category, subCategory, slotIndex, 0);
    }

    public final boolean sendSkillWithLevel(byte invTab, byte value, int target, int flags) {
        this.busyFlag = false;
        this.actionType2 = invTab;
        GameScreen.actionCount2 = 0;
        this.setMode(stateReady);

        this.outPacket.reset();
        // the action type shares its byte with the flags in the high nibble
        this.outPacket.write((byte) (invTab + (flags << 4)));
        // action and the itemName, itemId, quantity, itemBound and skillBook fields keep a copy of
        // what was requested. They stay set after the send returns.
        this.action = value;
        // For invTab 0, value is the inventory tab (0 to 5) and target is the slot within it. The
        // slot counts only when it is below that tab's count and holds an item.
        if (invTab == 0) {
            byte slot = (byte) target;
            byte tab = value;
            GameSession gameSession = this;
            Item3 item1 = null;
            if (tab == 0) {
                if (slot < gameSession.inventory2.tab0Count && gameSession.inventory2.tab0Items[slot] != null) {
                    item1 = gameSession.inventory2.tab0Items[slot];
                }
            } else if (tab == 1) {
                if (slot < gameSession.inventory2.tab1Count && gameSession.inventory2.tab1Items[slot] != null) {
                    item1 = gameSession.inventory2.tab1Items[slot];
                }
            } else if (tab == 4) {
                if (slot < gameSession.inventory2.tab4Count && gameSession.inventory2.tab4Items[slot] != null) {
                    item1 = gameSession.inventory2.tab4Items[slot];
                }
            } else if (tab == 3) {
                if (slot < gameSession.inventory2.tab3Count && gameSession.inventory2.tab3Items[slot] != null) {
                    item1 = gameSession.inventory2.tab3Items[slot];
                }
            } else if (tab == 2) {
                if (slot < gameSession.inventory2.tab2Count && gameSession.inventory2.tab2Items[slot] != null) {
                    item1 = gameSession.inventory2.tab2Items[slot];
                }
            } else if (tab == 5) {
                if (slot < gameSession.inventory2.tab5Count && gameSession.inventory2.tab5Items[slot] != null) {
                    item1 = gameSession.inventory2.tab5Items[slot];
                }
            }
            // item stays null for a tab outside 0 to 5, a slot past the tab's count, or an empty
            // slot.
            Item3 item = item1;
            this.busyFlag = true;

            this.outPacket.write(value);
            this.outPacket.write((byte) target);

            this.itemName = item.getName();
            this.defaultValue = item.id;
            this.buffCount = item.quantity;
            this.defaultFlag = item.bound;
            this.defaultCount = item.skillBook;
        } else if (invTab == 1) {
            this.busyFlag = true;

            this.outPacket.write((byte) target);

            Item3 item2 = this.player.bodyItems[(byte) target];
            this.itemName = item2.getName();
            this.defaultValue = item2.id;
            this.buffCount = item2.quantity;
            this.defaultFlag = item2.bound;
            this.defaultCount = item2.skillBook;
        } else if (invTab == 12) {
            this.busyFlag = true;

            this.outPacket.write(target);
            this.outPacket.write(value);
        } else if (invTab == 2) {
            this.busyFlag = true;

            this.outPacket.write((byte) target);

            Item3 item3 = this.equipped[(byte) target];
            this.itemName = item3.getName();
            this.defaultValue = item3.id;
            this.buffCount = item3.quantity;
            this.defaultFlag = item3.bound;
            this.defaultCount = item3.skillBook;
        } else if (invTab == 3) {
            // sent without a payload
        } else if (invTab == 4) {
            this.action = value;

            this.outPacket.write(value);

            this.outPacket.write(target);
        } else if (invTab == 5) {

            this.outPacket.write(target);
        } else if (invTab == 6) {

            this.outPacket.write(target);
            this.outPacket.write(value);
        } else if (invTab == 7) {
            this.busyFlag = true;
            this.action = 0;

            this.outPacket.write(value);

            this.outPacket.write(target);
        } else if (invTab == 8) {
            this.busyFlag = true;

            // For invTab 8, value 0 picks from myItems and 1 from theirs. Any other value leaves
            // item null, so nothing is cached, but the packet is still sent.
            Item3 item = null;
            if (value == 0)
                item = this.activeTrade.myItems[target];
            else if (value == 1)
                item = this.activeTrade.theirItems[target];
            if (item != null) {
                this.action = item.tab;
                this.itemName = item.getName();
                this.defaultValue = item.id;
                this.buffCount = item.quantity;
                this.defaultFlag = item.bound;
                this.defaultCount = item.skillBook;
            }

            this.outPacket.write(value);

            this.outPacket.write((byte) target);
        } else if (invTab == 9) {
            // sent without a payload
        } else if (invTab == 10) {

            this.outPacket.write(this.gameData.itemIndex2);

            this.outPacket.write((byte) target);
        } else if (invTab == 11) {
            this.outPacket.write(this.playerId);
            this.outPacket.write(this.flagE);
            this.outPacket.write(target);
        }
        return this.connection2.send(43, this.outPacket.toByteArray());
    }

    public final boolean sendSkillWithPos(byte actionType, int slotIndex, int flag) {
        this.busyFlag = true;
        GameScreen.actionCount2 = 0;
        this.setMode(stateReady);
        this.outPacket.reset();
        this.action = actionType;

        // Shares opcode 43 with sendSkillWithLevel, using action type 9 in the first byte. Here it
        // carries a payload, whereas sendSkillWithLevel sends type 9 with none.
        this.outPacket.write((byte) 9);
        this.outPacket.write(actionType);
        this.outPacket.write(slotIndex);
        this.outPacket.write(flag);
        return this.connection2.send(43, this.outPacket.toByteArray());
    }

    public final boolean sendPair(int sessionId, int slotIndex) {
        this.setMode(stateReady);

        this.outPacket.reset();
        this.outPacket.write(sessionId);

        this.outPacket.write(slotIndex);
        return this.connection2.send(223, this.outPacket.toByteArray());
    }

    public final boolean sendItemSelect(Item3 item) {
        this.busyFlag = false;
        GameScreen.actionCount2 = 0;
        this.setMode(stateReady);
        this.outPacket.reset();
        // Action type 4 on opcode 43, followed by the item's tab and index.
        this.outPacket.write((byte) 4);
        this.outPacket.write(item.tab);
        this.outPacket.write(item.index);
        this.action = item.tab;
        this.itemName = item.getName();
        this.defaultValue = item.id;
        this.buffCount = item.quantity;
        this.defaultFlag = item.bound;
        this.defaultCount = item.skillBook;

        this.gameData.dialogOpen = true;

        return this.connection2.send(43, this.outPacket.toByteArray());
    }

    public final void setRenderLock(boolean locked) {
        if (locked) {
            this.player.renderLock = 1;
            this.player.updateRender();
            return;
        }
        // On unlock, the render update runs while the lock is still set, and only then is it
        // cleared. If the player was not locked, nothing happens.
        if (this.player.renderLock != 0) {
            this.player.updateRender();
            this.player.renderLock = 0;
        }
    }

    public final boolean sendEnterMap(int playerId) {
        this.alive = true;
        // The render lock is released and the player reset to the idle action and animation before
        // entering the map.
        this.setRenderLock(false);
        this.player.setAction((byte) 0);
        this.player.setAnimation((byte) 0, this.player.direction);

        this.outPacket.reset();
        this.outPacket.write(playerId);
        this.playerId = playerId;
        return this.connection2.send(120, this.outPacket.toByteArray());
    }

    public final boolean sendDialogChoice(int npcId, byte value) {
        this.dialogAction = value;
        if (this.dialogAction != 0) {
            // Any nonzero dialog action clears alive before the dialog is handled.
            this.alive = false;
        }
        // Goes to the server when there is no cached dialog tree, the menu is empty, or this NPC
        // is not cached. Otherwise the dialog is built locally and true is returned without
        // sending anything.
        if (this.dialogTree == null || this.bagItems.size() <= 0 || !this.dialogTree.contains(npcId)) {

            this.outPacket.reset();
            this.outPacket.write(npcId);
            return this.connection2.send(118, this.outPacket.toByteArray());
        } else {

            ItemData npcData;
            // MoveTarget.selectedIndex must be a valid index into menuEntries at this point.
            MenuEntry menuItem = (MenuEntry) this.bagItems
                    .elementAt(GameScreen.selectedIndex);
            // the cached quest text is chosen by the quest state and the selected menu entry
            if ((npcData = (ItemData) this.dialogTree.entries.get(String.valueOf(npcId)))
                    .status == 1) {

                this.element = 0;
                this.factionNames = npcData.detailPages;
                this.dialog = npcData.detailPopup;
            } else if (menuItem.action == -1) {

                this.element = 3;
                this.factionNames = npcData.finishPages;
                this.dialog = npcData.finishPopup;
            } else if (menuItem.action == -100) {

                this.element = -100;
                this.factionNames = npcData.finishPages;
                this.dialog = npcData.finishPopup;
            } else if (menuItem.action == -4) {

                this.element = 0;
                this.factionNames = npcData.detailPages;
                this.dialog = npcData.detailPopup;
            } else if (menuItem.action == -2) {

                this.element = 2;
                this.factionNames = npcData.introPages;
                this.dialog = npcData.introPopup;
            }
            // The chosen quest and its title, as readItemDetails sets them when the text comes from the server.
            this.currentQuest = npcId;
            this.factionName = npcData.title + "[" + npcData.level + "]" + "[" + QuestTexts.taskNames[npcData.status] + "]";
            this.factionRanks = npcData.entryNames;
            this.levelCaps = npcData.argsTable;
            this.counts2 = npcData.entryCounts;

            // Actions 0 and -2 only set the cursor. Action -1 opens state 7 from its first page.
            switch (this.dialogAction) {
                case -2:
                case 0: {
                    this.gameData.setCursor((short) 40);
                    GameScreen.actionCount2 = 0;
                    break;
                }
                case -1: {
                    this.gameData.state = 7;
                    this.gameData.listIndex = 0;
                    this.gameData.subState = 0;
                    this.gameData.pageIndex2 = 0;
                    break;
                }
                default:
                    break;
            }
            return true;
        }
    }

    public final boolean sendQuestAccept(int param1) {
        // isBoss is raised before sending, so repeat calls return true without sending another
        // request.
        if (this.isBoss) {
            return true;
        }
        // The request is refused when the number of cached quests has reached maxQuests.
        if (this.handlerTable.entries.size() >= this.maxQuests) {
            this.messageBox.showMessage(
                    "Nhi\u00ea\u0323m vu\u0323 ba\u0323n \u0111\u00e2\u0300y, kh\u00f4ng th\u00ea\u0309 nh\u00e2\u0323n ti\u00ea\u0301p");
            return false;
        }
        // Movement is stopped and the position synced before the request, so the server sees the
        // player standing still.
        this.player.setAction((byte) 0);
        ((PlayerStats) this.player).moveTimer = 0;
        this.player.setAnimation((byte) 0, this.player.direction);
        this.syncPosition(0, 0, (int) this.player.direction);
        this.isBoss = true;

        this.outPacket.reset();
        this.outPacket.write(param1);
        return this.connection2.send(122, this.outPacket.toByteArray());
    }

    public final boolean sendQuestStatus(int param1) {
        this.outPacket.reset();
        this.outPacket.write(this.playerId);
        this.outPacket.write(param1);
        return this.connection2.send(121, this.outPacket.toByteArray());
    }

    public final boolean sendQuestReward(int param1, int param2, byte param3) {
        // invitePending works as the same kind of one-shot guard as isBoss in sendQuestAccept.
        if (this.invitePending) {
            return true;
        }
        this.invitePending = true;
        this.player.setAction((byte) 0);
        ((PlayerStats) this.player).moveTimer = 0;
        this.player.setAnimation((byte) 0, this.player.direction);

        this.syncPosition(0, 0, (int) this.player.direction);

        this.outPacket.reset();
        this.outPacket.write(param1);
        this.outPacket.write(param2);
        this.outPacket.write(param3);
        return this.connection2.send(123, this.outPacket.toByteArray());
    }

    public final boolean sendQuestAbandon(int param1) {
        this.outPacket.reset();
        this.outPacket.write(param1);
        return this.connection2.send(124, this.outPacket.toByteArray());
    }

    public final boolean sendNpcTalk(int msgId) {
        ItemData npcData;
        // Without a cached entry for msgId, the request goes to the server. Otherwise the dialog
        // opens locally and nothing is sent.
        if (this.dialogTree == null || !this.dialogTree.contains(msgId)) {

            this.outPacket.reset();
            this.outPacket.write(msgId);
            return this.connection2.send(126, this.outPacket.toByteArray());
        } else {
            npcData = (ItemData) this.dialogTree.entries.get(String.valueOf(msgId));
            this.mode2 = 0;


            this.choiceCode = npcData.category;
            this.dialog = npcData.detailPopup;
            // For example, level label 5, title T and task type 0 give "[5]T[" followed by
            // QuestTexts.taskNames[0] and "]".
            this.factionName = new StringBuffer().append("[").append(npcData.level).append("]").append(npcData.title).append("[")
                    .append(QuestTexts.taskNames[npcData.kind]).append("]").toString();
            this.factionRanks = npcData.entryNames;
            this.levelCaps = npcData.argsTable;
            this.counts2 = npcData.entryCounts;

            // mode2 is set to 0 just above, so this block runs whenever a cached entry is used.
            if (this.mode2 == 0) {
                this.gameData.state = 4;
                this.gameData.busy = true;
                GameScreen.actionCount2 = 0;
                this.gameData.pageIndex2 = 0;
                this.gameData.subState = 0;
                this.gameData.tabIndex = 0;
            }
            return true;
        }
    }

    public final boolean sendTileAction(byte param1, byte param2, byte param3) {
        // activeSlot2 and argByte2 are kept for sendTileActionEx, which sends them again.
        this.activeSlot2 = param1;
        this.argByte2 = param2;
        this.setMode(stateReady);

        this.outPacket.reset();
        this.outPacket.write(param1);
        this.outPacket.write(param2);
        this.outPacket.write(param3);
        GameScreen.actionCount2 = 0;
        this.lastTarget = param2;
        return this.connection2.send(152, this.outPacket.toByteArray());
    }

    public final boolean sendTileActionEx(byte param1, byte param2, byte param3) {
        this.setMode(stateReady);

        this.outPacket.reset();
        // Relies on the values stored by the latest sendTileAction.
        this.outPacket.write(this.activeSlot2);
        this.outPacket.write(this.argByte2);
        this.outPacket.write((byte) 0);
        this.outPacket.write(param2);
        this.outPacket.write(param3);
        return this.connection2.send(154, this.outPacket.toByteArray());
    }

    public final boolean sendOption(byte param1) {
        this.lastOption = param1;
        this.setMode(stateReady);
        this.outPacket.reset();
        this.outPacket.write(param1);
        return this.connection2.send(155, this.outPacket.toByteArray());
    }

    public final boolean sendItemMove(byte param1, short param2) {
        this.setMode(stateReady);

        this.outPacket.reset();
        this.outPacket.write(param1);
        this.outPacket.write(param2);
        return this.connection2.send(156, this.outPacket.toByteArray());
    }

    public final boolean sendStatsRequest() {
        this.setMode(stateReady);

        this.outPacket.reset();
        this.outPacket.write(this.playerId);
        return this.connection2.send(73, this.outPacket.toByteArray());
    }

    public final boolean sendLogout2() {
        this.setMode(stateReady);

        this.outPacket.reset();
        this.outPacket.write(this.playerId);
        return this.connection2.send(78, this.outPacket.toByteArray());
    }

    public final boolean sendBulkData(byte contactId, byte[] payload) {
        this.setMode(stateReady);

        this.outPacket.reset();
        this.outPacket.write(contactId);
        // Same one-byte length rule as sendItemCombine: payloads over 127 bytes wrap to a negative
        // length.
        byte length = (byte) payload.length;
        this.outPacket.write(length);
        for (byte index = 0; index < length; index++) {
            this.outPacket.write(payload[index]);
        }
        this.chunkId = contactId;
        this.payload = payload;
        return this.connection2.send(79, this.outPacket.toByteArray());
    }

    public final boolean sendRawData(byte[] payload) {
        this.payload = payload;
        this.setMode(stateReady);

        this.outPacket.reset();
        // Same one-byte length rule: a payload over 127 bytes wraps to a negative length.
        byte length = (byte) payload.length;
        this.outPacket.write(length);
        for (byte index = 0; index < length; index++) {
            this.outPacket.write(payload[index]);
        }
        return this.connection2.send(80, this.outPacket.toByteArray());
    }

    /*
     * Builds and sends client requests over connection2 and reads some replies from reader. Most
     * senders clear and refill the one shared outPacket, so each request must be fully written and
     * sent before the next sender runs.
     */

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
        // The price form (InputForm 15) writes them as itemIndex2.
        itemIndex2 = itemLabels;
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
            actionPanel.leaderName = reader.readString();
            actionPanel.guildLevel = reader.readByte();
            actionPanel.memberCount = reader.readInt();
            actionPanel.guildFunds = reader.readLong();
            actionPanel.maintenanceCost = reader.readLong();
            // The label table is rebuilt from the values just read, so it always matches the
            // latest reply.
            actionPanel.detailRows = new String[][]{{"T\u00ean bang", actionPanel.guildName}, {"D\u00e2\u0301u hi\u00ea\u0323u bang", actionPanel.guildMotto}, {"Gia t\u00f4\u0323c ha\u0323t nh\u00e2n", actionPanel.mainClan}, {"Bang chu\u0309 bang", actionPanel.leaderName}, {"C\u00e2\u0301p bang", new StringBuffer().append(actionPanel.guildLevel).append("C\u00e2\u0301p").toString()}, {"S\u00f4\u0301 ng\u01b0\u01a1\u0300i bang", new StringBuffer().append(actionPanel.memberCount).append("Ca\u0301i").toString()}, {"Kinh phi\u0301 bang", String.valueOf(actionPanel.guildFunds)}, {"Kinh phi\u0301 ba\u0309o tri\u0300", String.valueOf(actionPanel.maintenanceCost)}};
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

    /*
     * Holds one player's session state and builds the client's outgoing packets. Each send_ method
     * writes into the shared outPacket and hands the bytes to connection2 with an opcode.
     */

    /**
     * Adds or changes an item in the active trade (isMain) or sends only an amount (not isMain).
     * When isMain is set, activeTrade must not be null. The quantity is cut to an int, so
     * 3000000000 goes out as -1294967296.
     */
    public final boolean send_trade(byte slotIndex, byte itemType, long quantity, boolean isMain, byte itemIndex) {

        this.outPacket.reset();
        this.outPacket.writeBoolean(isMain);
        this.canGive = isMain;

        if (isMain) {
            TradeOffer trade = this.activeTrade;

            // first free slot of the six trade slots
            byte fromServerIdx = -1;
            // Only the first six entries of trade.items are checked. When all are taken, the index
            // stays -1 and nothing is sent.
            for (byte i = 0; i < 6; i++) {
                if (trade.items[i] == null) {
                    fromServerIdx = i;
                    break;
                }
            }

            byte toServerIdx = fromServerIdx;

            if (toServerIdx == -1) {
                // A full offer is refused locally, returning false without any packet.
                this.messageBox.show("V\u00e2\u0323t ph\u00e2\u0309m giao di\u0323ch cu\u0309a ba\u0323n qua\u0301 gi\u01a1\u0301i ha\u0323n");
                return false;
            } else {
                // Changing the offer withdraws this side's confirmation. The notice appears only
                // if a confirmation was actually in place, but both flags are cleared either way.
                if (this.confirmed2) {
                    this.messageBox.show("Ba\u0323n \u0111a\u0303 huy\u0309 xa\u0301c nh\u00e2\u0323n giao di\u0323ch!");
                }
                this.confirmed2 = false;
                this.awaitingConfirm = false;
                this.setMode(stateReady);
                this.offerSlot = slotIndex;
                this.offerBag = itemType;
                this.outPacket.writeInt((int) quantity);
                this.outPacket.writeByte(slotIndex);
                this.outPacket.writeByte(itemType);
                // The free slot index found above tells the server where the item lands in the
                // offer.
                this.outPacket.writeByte(toServerIdx);
                this.outPacket.writeByte(itemIndex);
                return this.connection2.send(203, this.outPacket.toBytes());
            }
        } else {
            this.confirmed2 = false;
            this.outPacket.writeInt((int) quantity);
            return this.connection2.send(203, this.outPacket.toBytes());
        }
    }

    /**
     * The action byte is written only when type is false. Both confirmation flags are cleared
     * before sending.
     */
    public final boolean send_trade_complete(boolean type, byte actionType) {
        this.confirmed2 = false;
        this.awaitingConfirm = false;
        this.outPacket.reset();
        this.outPacket.writeBoolean(type);
        if (!type) {
            this.outPacket.writeByte(actionType);
        }

        return this.connection2.send(206, this.outPacket.toBytes());
    }

    /**
     * Confirming sets only confirmed2. Withdrawing also clears awaitingConfirm.
     */
    public final boolean send_trade_confirm(boolean value) {
        if (value) {
            this.confirmed2 = true;
        } else {
            this.confirmed2 = false;
            this.awaitingConfirm = false;
        }
        this.setMode(stateReady);
        this.outPacket.reset();
        this.outPacket.writeBoolean(value);
        return this.connection2.send(205, this.outPacket.toBytes());
    }

    public final boolean send_trade_accept() {
        this.setMode(stateReady);
        this.outPacket.reset();
        return this.connection2.send(173, this.outPacket.toBytes());
    }

    /**
     * The value is kept in deathCount and echoed by send_finish, send_action and send_item1. A
     * zero byte also resets GameScreen.counter.
     */
    public final boolean send_awake(int paramInt, byte paramByte) {
        this.setMode(stateReady);
        this.outPacket.reset();
        this.outPacket.writeInt(paramInt);
        this.outPacket.writeByte(paramByte);
        if (paramByte == 0) {
            GameScreen.counter = 0;
        }
        this.deathCount = paramInt;
        return this.connection2.send(174, this.outPacket.toBytes());
    }

    public final boolean send_se() {
        this.setMode(stateReady);
        this.outPacket.reset();
        this.outPacket.writeInt(this.playerId);
        return this.connection2.send(342, this.outPacket.toBytes());
    }

    public final boolean send_finish(int paramInt1, int paramInt2) {
        this.setMode(stateReady);
        this.outPacket.reset();
        this.outPacket.writeInt(paramInt1);
        this.outPacket.writeInt(paramInt2);
        this.outPacket.writeInt(this.deathCount);
        return this.connection2.send(175, this.outPacket.toBytes());
    }

    /**
     * After the fixed fields comes a byte with inputMode in its high nibble, then a timing long
     * whose meaning depends on that mode. Modes other than 1 to 3 send no long.
     */
    public final boolean send_do_action(byte actionID, int index, byte misc, int params) {
        this.setMode(stateReady);
        this.outPacket.reset();
        this.outPacket.writeByte(actionID);
        this.outPacket.writeInt(index);
        this.outPacket.writeByte(misc);
        this.outPacket.writeInt(params);
        // Only the low four bits of inputMode survive: mode 3 gives 0x30, and mode 16 would give
        // 0.
        this.outPacket.writeByte((byte) (ScriptState.inputMode << 4 & 0xf0));
        if (ScriptState.inputMode == 1) {
            this.outPacket.writeLong(Clock.now() - ScriptState.startTime);
        } else if (ScriptState.inputMode == 2) {
            this.outPacket.writeLong(Clock.now());
        } else if (ScriptState.inputMode == 3) {
            this.outPacket.writeLong(this.gameData.frameDelay);
        }
        // Reset after every send, so each timing value goes out once.
        ScriptState.inputMode = 0;

        return this.connection2.send(207, this.outPacket.toBytes());
    }

    /**
     * Uses the same opcode as send_do_action. The low bit of the mode byte marks this longer
     * layout, which carries target and cursor coordinates. For example, inputMode 2 gives 0x21.
     */
    private boolean send_skill_action(byte actionNameId, int targetID, int slotIn, int direction) {
        this.outPacket.reset();
        this.outPacket.writeByte(actionNameId);

        this.outPacket.writeInt(targetID);
        this.outPacket.writeByte((byte) -1);
        this.outPacket.writeInt(direction);
        this.outPacket.writeByte((byte) (ScriptState.inputMode << 4 & 0xf0 | 1));
        Position te;
        // Writes 0,0 when the target object cannot be found.
        if ((te = this.objectManager.findObject(targetID, actionNameId)) != null) {
            this.outPacket.writeShort(te.x);
            this.outPacket.writeShort(te.y);
        } else {
            this.outPacket.writeShort((short) 0);
            this.outPacket.writeShort((short) 0);
        }
        int slotIdx = slotIn;
        GameSession me = this;
        boolean isValid = true;
        ActionGauge slot;
        byte mode;
        int value;
        // The slot at slotIn must be an ActionGauge, or the cast throws ClassCastException. A
        // positive targetSource aims at the last stored actor; otherwise the chat controller's
        // current target is used.
        if ((slot = (ActionGauge) me.slots[slotIdx]).targetSource > 0) {
            mode = me.lastActionType;
            value = me.lastActorId;
        } else {
            mode = me.objectManager.targetKind;
            value = me.objectManager.targetId;
        }

        if (slot.castType == 0 && slot.cooldownLink == 0) {
            me.cursorX = ((Position) me.player).x;
            me.cursorY = ((Position) me.player).y;
        }

        // Restarts linked cooldowns. The slot with the casting skill's own id is skipped. Match
        // mode 0 matches by skillId; any other mode matches by groupId and also zeroes elapsed.
        if (slot.cooldownLink == 1) {
            // restart the cooldown of every ready slot linked to this one
            short[] buffIds = slot.linkedIds;
            byte linkMode = slot.linkMode;
            short skillId = (short) slot.id;
            byte matchMode = linkMode;
            short[] buffIds2 = buffIds;
            int i2 = 0;

            GameSession me2;
            for (me2 = me; i2 < me2.slots.length; i2++) {
                if (classifySlot(me2.slots[i2]) == 0) {
                    ActionGauge slot2 = (ActionGauge) me2.slots[i2];
                    if (skillId != slot2.id) {
                        for (byte j = 0; j < buffIds2.length; j = (byte) (j + 1)) {
                            if (matchMode == 0) {
                                if (slot2.id == buffIds2[j]) {
                                    slot2.cooldown = slot2.cooldownMax;
                                }
                            } else if (slot2.groupId == buffIds2[j]) {
                                slot2.cooldown = slot2.cooldownMax;
                                slot2.elapsed = 0;
                            }
                        }
                    }
                }
            }
            me.cursorX = ((Position) me.player).x;
            me.cursorY = ((Position) me.player).y;
        }

        // Target kind 9 skips all cursor and path updates.
        if (mode != 9) {
            if (slot.castType == 1) {
                if (slot.areaType != 0 && slot.areaType != 1) {
                    if (slot.areaType == 1) {
                        if (slot.aimType != 0 && slot.aimType != 1 && slot.aimType != 2 && slot.aimType == 3) {
                        }
                    } else if (slot.areaType == 2) {
                        if (slot.aimType == 0) {
                            Position origin = me.objectManager.findObject(value, mode);
                            short[][] path = me.player.findPath(origin.x, origin.y, true);
                            me.cursorX = path[0][0];
                            me.cursorY = path[0][1];
                            me.player.moveTarget = path[0];
                        } else if (slot.aimType == 1) {
                            // The aim point is chosen within slot.range of the player before a
                            // path is sought.
                            short[] t = computeSpawnOffset(me.player, slot.range);
                            short[][] path = me.player.findPath(t[0], t[1], true);
                            me.cursorX = path[0][0];
                            me.cursorY = path[0][1];
                            me.player.moveTarget = path[0];
                        }
                    }
                } else {
                    if (slot.aimType == 0) {
                        PlayerStats mn1 = me.objectManager.findObject(value, mode);
                        me.cursorX = ((Position) me.player).x;
                        me.cursorY = ((Position) me.player).y;
                        if (mn1 != null && (isValid = me.player.canReach(((Position) mn1).x, ((Position) mn1).y))) {
                            short[][] path2 = me.player.findPath(((Position) mn1).x, ((Position) mn1).y, false);
                            me.player.path = path2;
                            me.player.facing = Clock.directionTo(me.player, mn1);
                            me.cursorX = path2[path2.length - 1][0];
                            me.cursorY = path2[path2.length - 1][1];
                        }
                    } else if (slot.aimType == 1) {
                        short[] t = computeSpawnOffset(me.player, slot.range);
                        me.cursorX = ((Position) me.player).x;
                        me.cursorY = ((Position) me.player).y;
                        if (isValid = me.player.canReach(t[0], t[1])) {
                            short[][] path2 = me.player.findPath(t[0], t[1], false);
                            me.player.path = path2;
                            me.cursorX = path2[path2.length - 1][0];
                            me.cursorY = path2[path2.length - 1][1];
                        }
                    }
                    me.updateSlot(slotIdx, me.objectManager.findObject(value, mode));
                }
                me.updateSlot(slotIdx, me.objectManager.findObject(value, mode));
            } else {
                me.updateSlot(slotIdx, me.objectManager.findObject(value, mode));
            }
        }

        // cursorX and cursorY are fields. When no branch above set them, the previous cursor is
        // sent again.
        this.outPacket.writeShort(cursorX);
        this.outPacket.writeShort(cursorY);

        if (ScriptState.inputMode == 1) {
            this.outPacket.writeLong(Clock.now() - ScriptState.startTime);
        } else if (ScriptState.inputMode == 2) {
            // Unlike send_do_action, mode 2 here sends gameData.elapsedTime, not the clock.
            this.outPacket.writeLong(this.gameData.elapsedTime);
        } else if (ScriptState.inputMode == 3) {
            this.outPacket.writeLong(this.gameData.frameDelay);
        }
        ScriptState.inputMode = 0;

        return this.connection2.send(207, this.outPacket.toBytes());
    }

    /**
     * Stores the index so send_item1 can resend it with the same deathCount.
     */
    public final boolean send_action(int paramInt) {
        this.setMode(stateReady);
        this.outPacket.reset();
        this.outPacket.writeInt(this.deathCount);
        this.outPacket.writeInt(paramInt);
        this.clientIndex = paramInt;

        return this.connection2.send(177, this.outPacket.toBytes());
    }

    public final boolean send_item1() {
        this.setMode(stateReady);
        this.outPacket.reset();
        this.outPacket.writeInt(this.deathCount);
        this.outPacket.writeInt(this.clientIndex);
        return this.connection2.send(178, this.outPacket.toBytes());
    }

    public final boolean send_item2() {
        this.setMode(stateReady);
        this.outPacket.reset();
        this.outPacket.writeInt(this.playerId);
        return this.connection2.send(95, this.outPacket.toBytes());
    }

    public final boolean send_option(byte paramByte) {
        this.setMode(stateReady);
        this.outPacket.reset();
        // a negative value repeats the last stored option
        if (paramByte >= 0) {
            this.flagL = paramByte;
            this.outPacket.writeByte(paramByte);
            this.outPacket.writeByte((byte) 0);
        } else {
            this.outPacket.writeByte(this.flagL);
            this.outPacket.writeByte((byte) 1);
        }
        return this.connection2.send(181, this.outPacket.toBytes());
    }

    public final boolean send_enter(byte paramByte, int paramInt) {
        // Clears GameScreen.actionCount2 before entering.
        GameScreen.actionCount2 = 0;

        this.setMode(stateReady);
        this.outPacket.reset();
        this.outPacket.writeByte(paramByte);
        this.outPacket.writeInt(paramInt);
        return this.connection2.send(247, this.outPacket.toBytes());
    }

    /**
     * This is the only sender here that leaves the mode unchanged.
     */
    public final boolean send_text(String paramString, int paramInt) {
        this.outPacket.reset();
        this.outPacket.writeInt(paramInt);
        this.outPacket.writeString(paramString);
        return this.connection2.send(303, this.outPacket.toBytes());
    }

    public final boolean send_code(short paramShort) {
        this.setMode(stateReady);
        this.outPacket.reset();
        this.outPacket.writeShort(paramShort);
        return this.connection2.send(363, this.outPacket.toBytes());
    }

    /**
     * Clears the mode. A null text shows a notice instead of opening the dialog.
     */
    private void readDetail() {
        this.setMode((byte) 0);
        this.detailText = this.reader.readString();
        if (null != this.detailText) {
            this.gameData.dialogOpen = true;
        } else {
            this.messageBox.show("Kh\u00f4ng co\u0301 chi ti\u00ea\u0301t");
        }
    }

    /**
     * Chooses the local display name before sending. An index past the primary table falls through
     * to effectNames3, offset by that table's length. For example, with 10 names in nameList2,
     * type 0 index 12 reads effectNames3[0][2]. Types other than 0, 1 and 3 leave itemName
     * unchanged.
     */
    public final boolean send_item_detail(byte paramByte1, byte paramByte2) {
        this.setMode(stateReady);
        this.outPacket.reset();
        this.outPacket.writeByte(paramByte1);
        this.outPacket.writeByte(paramByte2);
        if (paramByte1 == 0) {
            if (paramByte2 < this.nameList2.length) {
                this.itemName = this.nameList2[paramByte2];
            } else {
                this.itemName = this.effectNames3[paramByte1][paramByte2 - this.nameList2.length];
            }
        } else if (paramByte1 == 1) {
            if (paramByte2 < this.itemNames3.length) {
                this.itemName = this.itemNames3[paramByte2][0];
            } else {
                this.itemName = this.effectNames3[paramByte1][paramByte2 - this.itemNames3.length];
            }
        } else if (paramByte1 == 3) {
            if (paramByte2 < this.achievementLabels.length) {
                this.itemName = this.achievementLabels[paramByte2];
            } else {
                this.itemName = this.effectNames3[paramByte1][paramByte2 - this.achievementLabels.length];
            }
        }
        return this.connection2.send(337, this.outPacket.toBytes());
    }

    /**
     * A leading byte of 1 means detail text follows. Any other value shows a notice.
     */
    private void readDetailResult() {
        this.setMode((byte) 0);
        byte value;
        if ((value = this.reader.readByte()) == 1) {
            this.detailText = this.reader.readString();
            this.gameData.dialogOpen = true;
        } else {
            this.messageBox.show("Kh\u00f4ng co\u0301 chi ti\u00ea\u0301t");
        }
    }

    /**
     * Every entry of slotsCopy is replaced by a fresh Slot, so no Slot object is shared with
     * slots. Empty slots (class -1) become blank Slots. slotsCopy must be at least as long as
     * slots.
     */
    public final void copySlots(boolean flag) {
        for (int i = 0; i < this.slots.length; i++) {
            if (classifySlot(this.slots[i]) != -1) {
                this.slotsCopy[i] = new Slot();
                ((Slot) this.slotsCopy[i]).id = ((Slot) this.slots[i]).id;
                ((Slot) this.slotsCopy[i]).type = ((Slot) this.slots[i]).type;
                this.slotsCopy[i].iconId = this.slots[i].iconId;
                this.slotsCopy[i].amount = this.slots[i].amount;
            } else {
                this.slotsCopy[i] = new Slot();
            }
        }
    }

    /**
     * Rebuilds the per-tab counts (buffTimers) and "has status 1" flags (flags2) for all three
     * tabs, then returns rows for tab paramInt. Returns null when there are no missions or that
     * tab is empty.
     */
    public final String[][] buildMissionList(int paramInt) {
        String[][] arrayOfString = null;
        for (byte b = 0; b < 3; b++) {
            this.flags2[b] = false;
            this.buffTimers[b] = 0;
        }

        byte b1 = (byte) this.handlerTable.entries.size();
        Vector[] arrayOfVector = new Vector[3];
        for (byte b2 = 0; b2 < 3; b2++) {
            arrayOfVector[b2] = new Vector();
        }
        if (b1 > 0) {
            Enumeration enumeration = this.handlerTable.entries.elements();
            while (enumeration.hasMoreElements()) {
                ItemData itemData = (ItemData) enumeration.nextElement();
                int[] arrayOfInt; (arrayOfInt = new int[2])[0] = itemData.level;
                arrayOfInt[1] = itemData.id;
                // missions are grouped into three tabs by category
                byte b7 = 1;
                // Category 0 goes to tab 0; 5, 7, 9 and 10 go to tab 2; everything else goes to
                // tab 1.
                switch (itemData.category) {
                    case 0:
                        b7 = 0;
                        break;
                    case 5:
                    case 7:
                    case 9:
                    case 10:
                        b7 = 2;
                        break;
                }
                arrayOfVector[b7].addElement(arrayOfInt);
                if (itemData.status == 1) {
                    this.flags2[b7] = true;
                }
            }
            for (byte b3 = 0; b3 < 3; b3++) {
                this.buffTimers[b3] = (byte) arrayOfVector[b3].size();
            }
            int i = arrayOfVector[paramInt].size();
            int[][] arrayOfInt1 = new int[i][2];
            byte b5;
            for (b5 = 0; b5 < i; b5++) arrayOfInt1[b5] = (int[]) arrayOfVector[paramInt].elementAt(b5);
            // insertion sort by mission level
            for (b5 = 1; b5 < i; b5++) {
                int i1 = arrayOfInt1[b5][0];
                int i2 = arrayOfInt1[b5][1];
                byte b9;
                for (b9 = b5; arrayOfInt1[b9 - 1][0] > i1; ) {
                    arrayOfInt1[b9][0] = arrayOfInt1[b9 - 1][0];
                    arrayOfInt1[b9][1] = arrayOfInt1[b9 - 1][1];
                    if (--b9 <= 0) {
                        break;
                    }
                }
                arrayOfInt1[b9][0] = i1;
                arrayOfInt1[b9][1] = i2;
            }
            if (i > 0) {
                arrayOfString = new String[i][5];
                for (byte b6 = 0; b6 < i; b6++) {
                    // Entries are keyed by the decimal string of the mission id.
                    ItemData itemData2 = (ItemData) this.handlerTable.entries.get(String.valueOf(arrayOfInt1[b6][1]));
                    arrayOfString[b6][0] = new StringBuffer().append("[").append(itemData2.level).append("]").append(itemData2.title).append("[").append(QuestTexts.taskNames[itemData2.category]).append(itemData2.daily ? "Nga\u0300y" : "").append("]").toString();
                    // Column 1 adds the remaining time only for timed missions still at status 0.
                    // Daily missions also show the flags3 count as done/total.
                    if (!itemData2.daily) {
                        if (itemData2.timed && itemData2.status == 0) arrayOfString[b6][1] = new StringBuffer().append("Th\u01a1\u0300i gian co\u0300n la\u0323i:").append(itemData2.formatRemaining(currentTime)).append(itemData2.description).toString();
                        else
                            arrayOfString[b6][1] = itemData2.description;
                    } else if (itemData2.timed && itemData2.status == 0) {
                        arrayOfString[b6][1] = new StringBuffer().append("Th\u01a1\u0300i gian co\u0300n la\u0323i:").append(itemData2.formatRemaining(currentTime)).append(itemData2.description).append("S\u00f4\u0301 l\u01b0\u01a1\u0323ng nhi\u00ea\u0323m vu\u0323 h\u0103\u0300ng nga\u0300y:").append(this.flags3[0]).append("/").append(this.flags3[1]).toString();
                    } else arrayOfString[b6][1] = new StringBuffer().append(itemData2.description).append("S\u00f4\u0301 l\u01b0\u01a1\u0323ng nhi\u00ea\u0323m vu\u0323 h\u0103\u0300ng nga\u0300y:").append(this.flags3[0]).append("/").append(this.flags3[1]).toString();
                    if (itemData2.goalNames != null) {
                        arrayOfString[b6][1] = new StringBuffer().append(arrayOfString[b6][1]).append("$# \u0110i\u00ea\u0300u ki\u00ea\u0323n hoa\u0300n tha\u0300nh:").toString();

                        for (byte b4 = 0; b4 < itemData2.goalNames.length; b4++) {
                            // A required count of 0 shows the condition text without a progress
                            // counter.
                            arrayOfString[b6][1] = new StringBuffer().append(arrayOfString[b6][1]).append("$#").append(itemData2.goalNames[b4]).append(" ").append(itemData2.goalRequired[b4] == 0 ? "" : new StringBuffer().append(itemData2.goalProgress[b4]).append("/").append(itemData2.goalRequired[b4]).append(" ").append(itemData2.goalUnits[b4]).toString()).toString();
                        }
                    }
                    arrayOfString[b6][2] = QuestTexts.taskStatusNames[itemData2.status];

                    arrayOfString[b6][3] = String.valueOf(itemData2.id);

                    // The reward is prefixed with the same "$#" separator used between condition
                    // lines.
                    arrayOfString[b6][4] = String.valueOf(new StringBuffer().append("$#").append(itemData2.reward).toString());
                }
            }
        }

        return arrayOfString;
    }

    public final String[] getMissionArgs(String paramString) {
        ItemData itemData;
        if ((itemData = (ItemData) this.handlerTable.entries.get(paramString)) != null) {
            return itemData.args;
        }
        return null;
    }

    /**
     * Finds the timed, status-0 mission that ends soonest and arms a timer for it. Returns the
     * remaining time, or 0 when none is pending.
     */
    public final int updateNextTimer() {
        byte b = (byte) this.handlerTable.entries.size();
        int i = 0;
        int j = 0;
        if (b > 0) {
            Enumeration enumeration = this.handlerTable.entries.elements();
            while (enumeration.hasMoreElements()) {
                ItemData itemData;
                if ((itemData = (ItemData) enumeration.nextElement()).timed && itemData.status == 0) {
                    int k;

                    if (itemData.timed) {
                        // Duration is scaled by 100. For example, start 1000, duration 50, now
                        // 4000 gives 1000 + 5000 - 4000 = 2000 remaining. Expired missions give
                        // zero or less and are ignored.
                        k = (int) (itemData.startTime + itemData.duration * 100 - Clock.now());
                    } else {
                        k = -1;
                    }
                    if (k > 0)
                        if (i <= 0) {
                            i = k;
                            j = itemData.id;
                        } else if (k < i) {
                            i = k;
                            j = itemData.id;
                        }
                }
            }
        }
        if (i > 0) {
            // timerChanged is true only when a timer was already running and the soonest mission
            // is now a different one.
            this.timerChanged = this.isFlying && j != this.timerOwner;
            this.isFlying = true;
            this.lastSaveTime = Clock.now();
            this.playTime = this.lastSaveTime + i;
            this.timerOwner = j;
        } else {
            this.timerChanged = false;
            this.isFlying = false;
            this.lastSaveTime = 0L;
            this.playTime = 0L;
            this.timerOwner = -1;
        }

        return i;
    }

    public final void setSelection(byte paramByte, byte paramByte2) {
        this.cursorMode = paramByte;
        this.cursorArg = paramByte2;
    }

    /**
     * Status 17 or 22 drops the character screen and resets the progress and name text. The
     * previous value is kept in statusOld.
     */
    public final void setStatus(short paramShort) {
        if (paramShort == 17 || paramShort == 22) {
            this.screen = null;
            this.progress = 0;
            this.guildName = "Ta\u0309i ba\u0309n \u0111\u00f4\u0300...";
        }

        this.statusOld = this.protocolVersion;

        this.protocolVersion = paramShort;
    }

    /**
     * Kind 0 appends quests; any other kind removes quests by id. For each quest the fields are
     * read in order: id, name, level, rank, status bytes, then one marker byte. The marker is read
     * even when there are no status bytes.
     */
    private void readMissionUpdate() {
        byte kind;
        if ((kind = this.reader.readByte()) == 0) {

            byte count;
            if ((count = this.reader.readByte()) > 0) {
                for (byte i = 0; i < count; i = (byte) (i + 1)) {
                    Quest q;
                    (q = new Quest(this)).id = this.reader.readInt();
                    q.name = this.reader.readString();
                    q.level = this.reader.readShort();
                    q.rank = this.reader.readShort();
                    // The place's tile, which the list of mode 17 shows as (level, progress).
                    q.progress = q.rank;
                    q.iconType = -1;
                    q.tags = "";

                    byte[] statuses = readByteArray();

                    byte tmp;

                    tmp = this.reader.readByte();

                    if (statuses != null) {
                        for (byte j = 0; j < statuses.length; j = (byte) (j + 1)) {
                            String str;
                            if (statuses[j] >= 0 && statuses[j] < Actions.statusNames.length && !(str = GameLabels.getLabel(statuses[j])).equals("")) {
                                // Tags are prepended, so they end up in the reverse of the order
                                // received. Empty labels add nothing.
                                q.tags = new StringBuffer().append("[").append(str).append("]").append(q.tags).toString();
                            }
                            if (statuses[j] == 45) q.iconType = 5;

                        }
                        // The first status overrides the icon from status 45 whenever it is 2 or
                        // less. Otherwise, any tags give icon 6.
                        if (statuses[0] <= 2) q.iconType = statuses[0];
                        else if (q.iconType != 5 && !StringUtil.isEmpty(q.tags)) q.iconType = 6;

                    }
                    // A positive marker prepends Actions.prefixes[tmp]. Markers 2 and 1 override
                    // every earlier icon choice.
                    if (tmp > 0) {
                        q.tags = new StringBuffer().append(Actions.prefixes[tmp]).append(q.tags).toString();
                        if (tmp == 2) q.iconType = 7;
                        else if (tmp == 1) q.iconType = 8;

                    }
                    q.description = q.tags;
                    this.logs.addElement(q);
                }
            }
        } else {

            byte count;
            if ((count = this.reader.readByte()) > 0) {
                for (byte i = 0; i < count; i = (byte) (i + 1)) {
                    int id = this.reader.readInt();
                    // Only the first quest with a matching id is removed. Unknown ids are ignored.
                    for (byte j = 0; j < this.logs.size(); j = (byte) (j + 1)) {
                        Quest q;
                        if ((q = (Quest) this.logs.elementAt(j)).id == id) {
                            this.logs.removeElementAt(j);
                            break;
                        }
                    }
                }
            }
        }
    }

    /*
     * Holds one player's session state and turns server replies into the parallel arrays the screens
     * draw from.
     */

    public final void buildItemArrays() {
        int size;
        // An empty log list (a map with no places) leaves no arrays from an earlier call.
        this.clearItemArrays();
        if ((size = this.logs.size()) <= 0) {
            return;
        }
        final Vector logs2 = new Vector();
        for (int i = 0; i < size; ++i) {
            final Quest quest;
            // Quests are re-inserted one at a time into a new vector. Status 5 goes to the front,
            // so later 5s land ahead of earlier ones. Other statuses go before the first entry
            // that is negative or has a higher, non-5 status, so equal statuses keep arrival
            // order. Example: arrival [2, 5a, -1, 1, 5b] gives [5b, 5a, 1, 2, -1].
            final byte status = (quest = (Quest)this.logs.elementAt(i)).iconType;
            final int size2 = logs2.size();
            boolean b = false;
            // status 5 first, then ascending status; -1 is appended last
            if (status != -1) {
                for (int j = 0; j < size2; ++j) {
                    final Quest quest2;
                    final byte status2 = (quest2 = (Quest)logs2.elementAt(j)).iconType;
                    b = (status == 5 || status2 < 0 || (status2 != 5 && status < status2));
                    if (b) {
                        logs2.insertElementAt(quest, j);
                        break;
                    }
                }
            }
            if (!b) {
                logs2.addElement(quest);
            }
        }
        this.logs = logs2;
        // The five arrays are parallel: index k in each describes the k-th quest of the sorted
        // list.
        this.clearItemArrays();
        this.itemNames4 = new String[size];
        this.craftTable = new short[size][2];
        this.bonusValues = new int[size];
        // "Tìm đường" (mode 17) sends a row's entry id (an NPC of the map) as its destination.
        this.destinations = this.bonusValues;
        this.craftCounts = new byte[size];
        this.itemDescs = new String[size];
        for (int k = 0; k < size; ++k) {
            final Quest quest;
            this.bonusValues[k] = (quest = (Quest)this.logs.elementAt(k)).id;
            this.itemNames4[k] = quest.name;
            this.craftTable[k][0] = quest.level;
            this.craftTable[k][1] = quest.progress;
            this.craftCounts[k] = quest.iconType;
            this.itemDescs[k] = quest.description;
        }
    }

    /**
     * These five arrays are always cleared together; null means no quest data.
     */
    public final void clearItemArrays() {
        this.bonusValues = null;
        this.itemNames4 = null;
        this.craftTable = null;
        this.craftCounts = null;
        this.itemDescs = null;
    }

    public final void clearOptionArrays() {
        this.intValues = null;
        this.eventNames = null;
        this.byteValues = null;
        this.eventRequirements = null;
    }

    public final void resetTextLines() {
        if (this.messageBox != null) {
            this.messageBox.clear();
        }
        // textLines2 must be non-null here, unlike messageBox.
        this.textLines2.removeAllElements();
        this.hasText = false;
        this.textOffset = 0;
    }

    /**
     * Only the first line added after a reset becomes currentText; later lines wait in the queue.
     */
    private void addText(final String s) {
        this.textLines2.addElement(s);
        if (!this.hasText) {
            if (this.textLines2.size() > 0) {
                this.currentText = (String)this.textLines2.elementAt(0);
            }
            this.hasText = true;
            this.textOffset = 0;
        }
    }

    /**
     * Sets the shown text directly and leaves the queued lines untouched.
     */
    public final void setCurrentText(final String currentText) {
        this.currentText = currentText;
        this.hasText = true;
        this.textOffset = 0;
    }

    public final void updateStatDisplay() {
        // itemNames3 and itemCounts2 need at least initTable.length rows of two cells each. The
        // first byte of each initTable row selects the stat.
        final GameSession gameSession = this;
        for (int i = 0; i < gameSession.initTable.length; ++i) {
            final byte n = gameSession.initTable[i][0];
            final int n2 = i;
            final GameSession gameSession2 = gameSession;
            // Only the first five rows show the signed modifier next to the base value. Later rows
            // show the base value alone, but still colour it by the modifier's sign.
            if (n2 < 5) {
                final GameSession gameSession3 = gameSession2;
                gameSession3.itemNames3[n2][0] = gameSession2.classNames[n];
                gameSession3.itemCounts2[n2][0] = Config.stateColors[0];
                gameSession3.itemNames3[n2][1] = new StringBuffer().append("\uff1a").append(StringUtil.format(gameSession2.player.stats[n], Actions.ranges[n][0], Actions.ranges[n][1])).toString();
                gameSession3.itemCounts2[n2][1] = Config.stateColors[0];
                if (gameSession2.player.modifiers[n] < 0) {
                    // Colour index 2 marks a negative modifier, 1 a positive one and 3 none. Index
                    // 0 is used for the label column.
                    gameSession3.itemCounts2[n2][1] = Config.stateColors[2];
                    final StringBuffer sb = new StringBuffer();
                    final String[] array = gameSession2.itemNames3[n2];
                    final byte b = 1;
                    array[b] = sb.append(gameSession2.itemNames3[n2][b]).append("(").append((gameSession2.player.modifiers[n] <= 0) ? "-" : "+").append(StringUtil.format(gameSession2.player.modifiers[n], Actions.ranges[n][0], Actions.ranges[n][1])).append(")").toString();
                }
                else if (gameSession2.player.modifiers[n] > 0) {
                    gameSession3.itemCounts2[n2][1] = Config.stateColors[1];
                    final StringBuffer sb2 = new StringBuffer();
                    final String[] array2 = gameSession2.itemNames3[n2];
                    final byte b2 = 1;
                    array2[b2] = sb2.append(gameSession2.itemNames3[n2][b2]).append("(").append((gameSession2.player.modifiers[n] <= 0) ? "-" : "+").append(StringUtil.format(gameSession2.player.modifiers[n], Actions.ranges[n][0], Actions.ranges[n][1])).append(")").toString();
                }
                else {
                    gameSession3.itemCounts2[n2][1] = Config.stateColors[3];
                }
            }
            else {
                final GameSession gameSession4 = gameSession2;
                gameSession4.itemNames3[n2][0] = gameSession2.classNames[n];
                gameSession4.itemCounts2[n2][0] = Config.stateColors[0];
                gameSession4.itemNames3[n2][1] = new StringBuffer().append("\uff1a").append(StringUtil.format(gameSession2.player.stats[n], Actions.ranges[n][0], Actions.ranges[n][1])).toString();
                if (gameSession2.player.modifiers[n] < 0) {
                    gameSession4.itemCounts2[n2][1] = Config.stateColors[2];
                }
                else if (gameSession2.player.modifiers[n] > 0) {
                    gameSession4.itemCounts2[n2][1] = Config.stateColors[1];
                }
                else {
                    gameSession4.itemCounts2[n2][1] = Config.stateColors[3];
                }
            }
        }
        gameSession.gameData.headerLabels = new String[] { gameSession.player.nameLabel, gameSession.player.titleLabel, gameSession.player.guildLabel };
    }

    /**
     * Returns the length of the longest of up to three rows, minus one. Example: row lengths 2, 4
     * and 3 give 3. Zero rows, or more than three, give -1.
     */
    private byte maxLabelIndex() {
        byte attrX = 0;
        if (this.infoLines2.length == 1) {
            attrX = (byte)this.infoLines2[0].length;
        }
        else if (this.infoLines2.length == 2) {
            if (this.infoLines2[0].length > this.infoLines2[1].length) {
                attrX = (byte)this.infoLines2[0].length;
            }
            else {
                attrX = (byte)this.infoLines2[1].length;
            }
        }
        else if (this.infoLines2.length == 3) {
            if (this.infoLines2[0].length > this.infoLines2[1].length) {
                attrX = (byte)this.infoLines2[0].length;
            }
            else {
                attrX = (byte)this.infoLines2[1].length;
            }
            if (attrX < this.infoLines2[2].length) {
                attrX = (byte)this.infoLines2[2].length;
            }
        }
        return (byte)(attrX - 1);
    }

    private void initBuckets() {
        for (int i = 0; i < 8; ++i) {
            // buckets must already hold at least 8 slots. An increment of 1 grows each vector one
            // element at a time.
            this.buckets[i] = new Vector(Actions.capacities[i], 1);
        }
    }

    public final short[] getSkillIds() {
        return collectSkillIds(this.player);
    }

    /**
     * Scans exactly 16 slots, so slots must have at least 16 entries. Ids keep slot order. With no
     * filled slot the result is null, not an empty array.
     */
    private static short[] collectSkillIds(final CharacterStats characterStats) {
        short[] array = null;
        byte b = 0;
        int n = 0;
        for (byte b2 = 0; b2 < 16; ++b2) {
            if (characterStats.equipment[b2] != null) {
                ++b;
            }
        }
        if (b > 0) {
            array = new short[b];
            byte b3 = 0;
            for (byte b4 = 0; b4 < 16; ++b4) {
                if (characterStats.equipment[b4] != null) {
                    array[b3] = ((Item3)characterStats.equipment[b4]).id;
                    ++b3;
                }
            }
        }
        return array;
    }

    /**
     * Inventory ids come first, then slot ids. Example: inventory [3, 7] and slots [12] give [3,
     * 7, 12]. If only one source has ids, that same array is returned, not a copy. If neither has
     * ids, the result is null.
     */
    public final short[] getAllIds() {
        short[] array = null;
        final short[] value = this.inventory2.get((byte)0);
        final short[] collectSkillIds = collectSkillIds(this.player);
        if (value != null || collectSkillIds != null) {
            if (value != null && collectSkillIds != null) {
                array = new short[value.length + collectSkillIds.length];
                System.arraycopy(value, 0, array, 0, value.length);
                System.arraycopy(collectSkillIds, 0, array, value.length, collectSkillIds.length);
            }
            else if (value != null) {
                array = value;
            }
            else if (collectSkillIds != null) {
                array = collectSkillIds;
            }
        }
        return array;
    }

    public final void applyItemId(final short n) {
        this.applyIdValue((byte)(n / 1000), n);
    }

    public final void applyIdValue(final int b, final short n) {
        final short[] array;
        (array = new short[1])[0] = n;
        this.applyEffects(array, true);
    }

    /**
     * The index advances only when nothing is removed, because removeElementAt shifts the next
     * element into the current index. Each matching effect's cache entry is dropped before the
     * effect leaves the list.
     */
    public void removeEffectsOfType(final byte b) {
        byte b2 = 0;
        while (b2 < this.effects.size()) {
            final Effect effect = (Effect)this.effects.elementAt(b2);
            final EffectBase effectBase = effect;
            if (effect.kind == b) {
                DataCache.removeEntry(effectBase.key, effectBase.value);
                this.effects.removeElementAt(b2);
            }
            else {
                ++b2;
            }
        }
    }

    /**
     * Only the first id picks the group: its thousands part, so 5012 gives group "5". All ids in
     * one call are treated as belonging to that group. If b is true the result replaces the static
     * cache shared by every session; otherwise it replaces this session's cacheTable. A null or
     * empty array, or a group with no registered Effect, changes nothing.
     */
    public final void applyEffects(final short[] array, final boolean b) {
        final boolean b2 = b;
        final short[] array2 = array;
        Object o = null;
        if (array2 != null && array2.length > 0) {
            final int n = array2[0] / 1000;
            final Effect effect;
            if ((effect = (Effect)DataCache.lookup(DataCache.store, String.valueOf(n), false)) != null) {
                if (b2) {
                    cache = effect.mergeInto(Clock.encodeKey(array2), cache);
                    return;
                }
                this.cacheTable = effect.mergeInto(Clock.encodeKey(array2), this.cacheTable);
            }
        }
    }

    public final void buildSortedEntries() {
        // Cleared first so that a player with no items is left with no GuildInfo at all.
        this.gameCanvas = null;
        byte size;
        if ((size = (byte)this.player.skills.size()) > 0) {
            final int[][] array = new int[size][2];
            byte b = 0;
            final Enumeration elements = this.player.skills.elements();
            while (elements.hasMoreElements()) {
                final Item3 item;
                array[b][0] = (item = (Item3)elements.nextElement()).level;
                array[b][1] = item.index;
                ++b;
            }
            // insertion sort by level
            for (byte b2 = 1; b2 < size; ++b2) {
                final int n = array[b2][0];
                final int n2 = array[b2][1];
                byte b3 = b2;
                // Strict comparison keeps items of equal level in their original order. The break
                // stops at index 0 so that b3 - 1 never goes negative.
                while (array[b3 - 1][0] > n) {
                    array[b3][0] = array[b3 - 1][0];
                    array[b3][1] = array[b3 - 1][1];
                    --b3;
                    if (b3 <= 0) {
                        break;
                    }
                }
                array[b3][0] = n;
                array[b3][1] = n2;
            }
            this.gameCanvas = new GuildInfo();
            final GuildInfo guildInfo = this.gameCanvas;
            final byte b4 = size;
            final GuildInfo guildInfo2 = guildInfo;
            guildInfo.size = b4;
            guildInfo2.names = new String[guildInfo2.size];
            guildInfo2.flags = new byte[guildInfo2.size];
            guildInfo2.levels = new byte[guildInfo2.size];
            guildInfo2.values = new short[guildInfo2.size];
            guildInfo2.pairs = new short[guildInfo2.size][2];
            guildInfo2.extras = new short[guildInfo2.size];
            for (byte b5 = 0; b5 < size; ++b5) {
                final Item3 item2 = this.player.findItem(array[b5][1]);
                this.gameCanvas.names[b5] = item2.name;
                this.gameCanvas.flags[b5] = 0;
                // Quantities above 1 are shown as 1; 0 or negative quantities pass through
                // unchanged.
                this.gameCanvas.levels[b5] = ((item2.quantity > 1) ? (byte)1 : (byte)item2.quantity);
                this.gameCanvas.values[b5] = item2.tier;
                this.gameCanvas.pairs[b5][0] = (short)item2.itemId;
                this.gameCanvas.pairs[b5][1] = item2.extra;
                this.gameCanvas.extras[b5] = item2.index;
            }
            final GuildInfo guildInfo3 = this.gameCanvas;
            // Expects an Effect registered for group 5; the lookup result is used without a null
            // check.
            guildInfo3.table = ((Effect)DataCache.lookup(DataCache.store, String.valueOf(5), false)).mergeInto(Clock.encodeKey(guildInfo3.values), guildInfo3.table);
        }
    }

    public final void buildPlayerList() {
        final Image[] array = new Image[6];
        // The list is built only for protocol 30 while the screen is in mode 21.
        if (this.protocolVersion == 30 && this.gameData.mode == 21) {
            int b = 0;
            final byte size = (byte)this.actorMap.size();
            this.clearCaches();
            final boolean[] array2 = new boolean[size];
            if (size > 1) {
                if (size > 0) {
                    this.nameList = new String[size];
                    this.shortValues = new short[size];
                    this.dataBytes = new byte[size];
                    this.keyBuffer = new byte[size];
                    this.ids = new int[size];
                }
                byte b2 = 0;
                // entries of kind 1 are listed before the others
                final Enumeration elements = this.actorMap.elements();
                while (elements.hasMoreElements()) {
                    final OptionEntry optionEntry;
                    // The player's own entry is skipped. The arrays are sized to the whole
                    // actorMap, so they have exactly one spare slot, filled by the closing row
                    // below. Example: 4 actors including the player gives 3 listed rows plus the
                    // closing row. This relies on the player's own id being present in actorMap.
                    if ((optionEntry = (OptionEntry)elements.nextElement()).id != ((PlayerStats)this.player).id && optionEntry.kind == 1) {
                        this.nameList[b2] = optionEntry.label;
                        this.shortValues[b2] = optionEntry.value;
                        this.dataBytes[b2] = (byte) optionEntry.level;
                        this.keyBuffer[b2] = optionEntry.kind;
                        this.ids[b2] = optionEntry.id;
                        array2[b2] = optionEntry.selected;
                        ++b2;
                    }
                }
                final Enumeration elements2 = this.actorMap.elements();
                while (elements2.hasMoreElements()) {
                    final OptionEntry optionEntry2;
                    if ((optionEntry2 = (OptionEntry)elements2.nextElement()).id != ((PlayerStats)this.player).id && optionEntry2.kind != 1) {
                        this.nameList[b2] = optionEntry2.label;
                        this.shortValues[b2] = optionEntry2.value;
                        this.dataBytes[b2] = (byte) optionEntry2.level;
                        this.keyBuffer[b2] = optionEntry2.kind;
                        this.ids[b2] = optionEntry2.id;
                        array2[b2] = optionEntry2.selected;
                        ++b2;
                    }
                }
                // Closing row: value -1 leaves the second column text empty and level -1 leaves
                // its icon empty. Its ids entry is not written.
                this.nameList[b2] = "R\u01a1\u0300i \u0111\u00f4\u0323i";
                this.shortValues[b2] = -1;
                this.dataBytes[b2] = -1;
                this.keyBuffer[b2] = -1;
            }
            if (this.gameData.detailPanel2 == null || this.nameList == null) {
                return;
            }
            this.gameData.detailPanel2.reset();
            final Candidate candidate2 = (Candidate)this.gameData.detailPanel2.getWidget((byte)0);
            candidate2.clear();
            candidate2.setItems(new String[] { "T\u00ean ng\u01b0\u01a1\u0300i ch\u01a1i", "C\u00e2\u0301p" });
            for (int i = 0; i < array.length; ++i) {
                if (i == 6) {
                    array[i] = Image.createImage(Config.emptyIconPath, 0, 0, 8, 10, 0);
                }
                else {
                    // Icons are 8x8 tiles cut side by side from the sheet, so tile i starts at x =
                    // i * 8 (tile 3 starts at x = 24). dataBytes values are used as indexes into
                    // this array, so they must be 0..5, or -1 for no icon.
                    array[i] = Image.createImage(Config.iconSheetPath, i << 3, 0, 8, 8, 0);
                }
            }
            for (int n = 0; n < this.nameList.length; ++n) {
                final Cell2[] cells = new Cell2[candidate2.count()];
                final String[] array3 = { this.nameList[n], this.shortValues[n] == -1 ? null : new StringBuffer().append(this.shortValues[n]).append("").toString() };
                for (int j = 0; j < candidate2.count(); ++j) {
                    cells[j] = new Cell2(candidate2);
                    if (this.keyBuffer[n] == 1) {
                        cells[j].setContent(this.dataBytes[n] == -1 ? null : j == 0 ? Config.emptyIconPath : array[this.dataBytes[n]],
                                new int[] { array2[n] ? 7590856 : ColorTable.colors[1] },
                                array3[j] == null ? null : new String[] { array3[j] }, null, 458496, Palette.font, null, j != 0);
                    }
                    else {
                        cells[j].setContent(this.dataBytes[n] == -1 ? null : j == 0 ? null : array[this.dataBytes[n]],
                                new int[] { array2[n] ? 7590856 : ColorTable.colors[1] },
                                array3[j] == null ? null : new String[] { array3[j] }, null, 458496, Palette.font, null, j != 0);
                    }
                }
                candidate2.setCells(cells);
            }
            this.gameData.detailPanel2.addPanel(((TableWidget)candidate2).handle);
            // the list just added takes the keys (its index, which addPanel gave it as its id)
            this.gameData.detailPanel2.select(((TableWidget)candidate2).handle.id);
        }
    }

    public final boolean requestInfo() {
        // Requests switch to stateReady before sending; reply readers switch to MODE_WAIT.
        this.setMode(GameSession.stateReady);
        this.outPacket.clear();
        return this.connection2.sendPacket(209, this.outPacket.toByteArray());
    }

    private void readRecords() {
        try {
            this.setMode(GameSession.MODE_WAIT);
            this.questList.removeAllElements();
            // Wire layout per record is int id, byte kind, two strings, then two booleans,
            // preceded by a short count. A count of 0 or less leaves the list empty.
            final short short1 = this.reader.readShort();
            for (int i = 0; i < short1; ++i) {
                final Record record;
                (record = new Record()).id = this.reader.readInt();
                record.kind = this.reader.readByte();
                record.title = this.reader.readString();
                record.text = this.reader.readString();
                record.hidden = this.reader.readBoolean();
                record.locked = this.reader.readBoolean();
                // The list and its menus read the title as label, a kept mail as owned and kind 1
                // as a mail that carries items or money.
                record.label = record.title;
                record.owned = record.locked;
                record.hasAttachment = record.kind == 1;
                this.questList.addElement(record);
            }
            this.isMuted = true;
            this.isHidden = false;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final boolean requestSlotInfo(final int n) {
        this.setMode(GameSession.stateReady);
        this.outPacket.clear();
        this.outPacket.writeInt(n);
        return this.connection2.sendPacket(210, this.outPacket.toByteArray());
    }

    private void readSession() {
        if (this.reader.readBoolean()) {
            this.setMode(GameSession.MODE_WAIT);
            this.lastWhisper = this.reader.readString();
            this.lastGuildMsg = this.reader.readString();
            // The amount and slots are reset before the optional block, so a reply without it
            // leaves them empty.
            this.gameData.focusIndex2 = 0;
            this.gameData.clearSlots();
            if (this.reader.readBoolean()) {
                byte readByte;
                if ((readByte = this.reader.readByte()) > 0) {
                    for (byte b = 0; b < readByte; ++b) {
                        this.gameData.counts[b] = this.reader.readByte();
                        this.gameData.itemSlots[b] = this.readItemEntry(false);
                        // Each received item is merged into the static shared cache.
                        this.applyIdValue(this.gameData.itemSlots[b].slot, ((Item3)this.gameData.itemSlots[b]).id);
                    }
                }
                this.gameData.focusIndex2 = (int)this.reader.readLong();
            }
        }
        else {
            // A false leading flag means failure: the mode returns to 0 and only the message
            // follows.
            this.setMode((byte)0);
            this.messageBox.showMessage(this.reader.readString());
        }
    }

    public final boolean requestRoomJoin(final String name, final String password, final String hostName, final byte b, final Item3[] array, final byte[] slotIndexes, final int gold, final byte indexStart) {
        this.setMode(GameSession.stateReady);
        this.outPacket.clear();
        // Password is written before name, whatever the parameter order. The receiver expects this
        // sequence.
        this.outPacket.writeString(password);
        this.outPacket.writeString(name);
        this.outPacket.writeString(hostName);
        this.outPacket.writeByte(b);
        // b is sent as a header. Each non-null entry of array then adds three bytes, and
        // slotIndexes is read in step with array. A trailing zero byte follows the gold.
        if (b > 0) {
            for (int i = 0; i < array.length; ++i) {
                if (null != array[i]) {
                    this.outPacket.writeByte(slotIndexes[i]);
                    this.outPacket.writeByte(array[i].slot);
                    this.outPacket.writeByte(array[i].quantity);
                }
            }
        }
        this.outPacket.writeInt(gold);
        this.outPacket.writeByte((byte)0);
        return this.connection2.sendPacket(211, this.outPacket.toByteArray());
    }

    private void readReply() {
        this.setMode(GameSession.MODE_WAIT);
        // The selection is cleared only on success; the message is shown either way.
        if (this.reader.readBoolean()) {
            this.gameData.clearSelection();
        }
        this.messageBox.showMessage(this.reader.readString());
    }

    private void leaveRoom() {
        this.isHidden = true;
        // The player's data is saved under their id unless flag 3 is set.
        if (!Config.isEnabled(3, ((PlayerStats)this.player).flags)) {
            DataCache.save(((PlayerStats)this.player).id, Config.defaultKey);
        }
    }

    public final boolean requestIdList(final Vector vector) {
        this.setMode(GameSession.stateReady);
        this.outPacket.clear();
        // The count goes out as one byte, so it reads back as the same positive number only for up
        // to 127 entries. Each element's toString must parse as an int, or NumberFormatException
        // escapes.
        this.outPacket.writeByte((byte)vector.size());
        for (int i = 0; i < vector.size(); ++i) {
            this.outPacket.writeInt(Integer.parseInt(vector.elementAt(i).toString()));
        }
        return this.connection2.sendPacket(213, this.outPacket.toByteArray());
    }

    private void readConfirm() {
        this.setMode(GameSession.MODE_WAIT);
        byte byte1;
        // A reply of 1 means confirmed and carries no message; any other value is followed by a
        // message string.
        if ((byte1 = this.reader.readByte()) == 1) {
            this.confirmed3 = true;
        }
        else {
            this.confirmed3 = false;
            this.messageBox.showMessage(this.reader.readString());
        }
    }

    /**
     * Unlike the other requests, this leaves the mode unchanged.
     */
    public final boolean requestRemoval(final int i) {
        this.outPacket.clear();
        this.outPacket.writeInt(i);
        return this.connection2.sendPacket(212, this.outPacket.toByteArray());
    }

    private void toggleFlag() {
        byte byte1;
        // Only a 1 flips the side panel; the message string is read and shown in every case.
        if ((byte1 = this.reader.readByte()) == 1) {
            this.gameData.sidePanelOpen = !this.gameData.sidePanelOpen;
        }
        this.messageBox.showMessage(this.reader.readString());
    }

    /*
     * Per-session client state. Server replies are parsed from reader, requests are built in outPacket
     * and sent over connection2 with a numeric command id. Every send method except sendClose first
     * sets mode to stateReady.
     */

    /**
     * Tears down the session. Each reference is nulled after release, so a second call skips it.
     * inventory2 and player are cleared or reset rather than dropped.
     */
    public final void releaseResources() {
        if (this.screen != null) {
            this.screen.releaseResources();
        }

        if (this.connection2 != null) {
            this.connection2.close();
        }

        this.connection2 = null;
        if (this.objectManager != null) {
            this.objectManager.release();
        }

        this.objectManager = null;
        if (this.inventory2 != null) {
            this.inventory2.clear();
        }

        // Every Slot2 in entries is released before the entries and order tables are emptied.
        if (this.handlerTable != null) {
            EffectList effects = this.handlerTable;
            Enumeration enumeration = effects.entries.elements();

            while (enumeration.hasMoreElements()) {
                ((ActiveSlot) enumeration.nextElement()).release();
            }

            effects.entries.clear();
            effects.order.clear();
        }

        this.handlerTable = null;
        // The shared Config.service is released only in extended mode.
        if (Device.extendedMode) {
            Config.service.release();
        }

        if (this.gameCanvas != null) {
            this.gameCanvas.release();
        }

        this.gameCanvas = null;

        // slotsCopy is indexed by slots.length, so both arrays must keep the same length (21).
        for (byte index = 0; index < this.slots.length; ++index) {
            this.slots[index] = null;
            this.slotsCopy[index] = null;
        }

        // cache is static, so clearing it affects every GameSession.
        cache.clear();
        this.cacheTable.clear();
        this.infoLines2 = null;

        // buckets and every bucket in it must be non-null here. Unlike the other fields, they are
        // not null-checked.
        for (byte index = 0; index < this.buckets.length; ++index) {
            this.buckets[index].removeAllElements();
        }

        this.waiting = false;
        if (null != this.player) {
            this.player.reset();
        }

        if (this.messageBox != null) {
            this.messageBox.dispose();
            this.messageBox = null;
        }

        if (this.menu != null) {
            this.menu.dispose();
            this.menu = null;
        }

        if (this.connection != null) {
            this.connection.disconnect();
            this.connection = null;
        }

        if (this.settings != null) {
            this.settings.dispose();
            this.settings = null;
        }

        if (this.actionPanel != null) {
            this.actionPanel.close();
            this.actionPanel = null;
        }

        if (this.itemPanel != null) {
            this.itemPanel.close();
            this.itemPanel = null;
        }

        if (this.friendPanel != null) {
            this.friendPanel.dispose();
            this.friendPanel = null;
        }

        if (this.skillBook != null) {
            this.skillBook.dispose();
            this.skillBook = null;
        }

        if (this.characterSheet != null) {
            this.characterSheet.dispose();
            this.characterSheet = null;
        }

        if (this.guildData != null) {
            this.guildData.dispose();
            this.guildData = null;
        }

        if (this.mapPanel != null) {
            this.mapPanel.dispose();
            this.mapPanel = null;
        }

        if (this.shopData != null) {
            this.shopData.dispose();
            this.shopData = null;
        }

        if (this.bankData != null) {
            this.bankData.dispose();
            this.bankData = null;
        }

        if (this.friendList != null) {
            this.friendList.dispose();
            this.friendList = null;
        }

        if (this.boardRenderer != null) {
            this.boardRenderer.dispose();
            this.boardRenderer = null;
        }

        if (this.actorLayer != null) {
            this.actorLayer.dispose();
            this.actorLayer = null;
        }

        if (this.navigator != null) {
            this.navigator.dispose();
            this.navigator = null;
        }

        if (this.mailPanel != null) {
            this.mailPanel.dispose();
            this.mailPanel = null;
        }

    }

    /**
     * Replaces Config.placeholders[i] with values[i] for player name, kind name and a
     * sex-dependent word. Config.placeholders must have at most three entries. The kind is the
     * player's sect (the class byte of the login record), not the object kind the map keeps.
     */
    public final String localizeText(String text) {
        String[] values;
        (values = new String[3])[0] = ((PlayerStats) this.player).name;
        values[1] = Actions.schoolNames[this.player.classId];
        values[2] = this.player.sex == 0 ? "\u0110a\u0323i hi\u00ea\u0323p" : "N\u01b0\u0303 hi\u00ea\u0323p";
        String result = text;

        for (byte index = 0; index < Config.placeholders.length; ++index) {
            result = StringUtil.replace(result, Config.placeholders[index], values[index]);
        }

        return result;
    }

    /**
     * Shared prefix of every item entry, read in this exact order: int id, string name, short
     * slot, unsigned quality byte, first flag byte, second flag byte, levelReq byte, flags byte.
     * Each subclass reads its own fields only after this prefix.
     */
    private void readCommonFields(Item3 item) {
        item.id = (short) this.reader.readInt();
        item.name = this.reader.readString();
        // The stack's size: the bag slot comes with the list or change that carries the record.
        item.quantity = item.count = this.reader.readShort();
        // Masking with 255 reads quality as unsigned, so the byte -1 becomes 255.
        item.quality = (short)(this.reader.readByte() & 255);
        // bit 0: bound, bit 1: sealed
        byte bFlags1 = this.reader.readByte();
        Item3 item2 = item;
        int i;
        // i holds a single bit, so one of the two branches always runs and the flag is always
        // overwritten.
        if ((i = bFlags1 & 1) == 1) {
            item2.bound = true;
        } else if (i == 0) {
            item2.bound = false;
        }

        if ((i = bFlags1 >> 1 & 1) == 1) {
            item2.sealed = true;
        } else if (i == 0) {
            item2.sealed = false;
        }

        // bit 0: locked, bit 1: tradable, bits 4-7: grade
        bFlags1 = this.reader.readByte();
        item.locked = (bFlags1 & 1) != 0;
        item.tradable = (bFlags1 >> 1 & 1) != 0;
        item.grade = (byte)(bFlags1 >> 4 & 15);
        // levelReq is widened without masking, so a byte above 127 becomes negative, e.g. 200
        // reads as -56.
        item.levelReq = (short)this.reader.readByte();
        item.flags = this.reader.readByte();
        // That byte is also the item's type code (tens the category, units the sub-type, as
        // Clock.getCategory/getSubType split it): 33, 52 and 55 are pet items (PetScreen's feeding).
        item.typeCode = item.flags;
        // The slot painter and the tooltip take kind for the type byte (kind 0 is cast to ItemInfo).
        item.kind = item.type;
        // and category for the bag it goes in: the mail's attachments move a category-0 item whole and
        // others by count; an ItemInfo's record then gives its own.
        item.category = item.type;
        // The bar and the bag-1 lookups (Inventory.findSlot, getCount) know an item by itemId: a
        // worn kind's template id (Inventory.putItem), any other item's record id.
        if (item.type != 0) {
            item.itemId = item.id;
        }
        // An item's icon is its record id: the loaders ask the icon packs for .id (the worn items',
        // requestIconsFor, the shortcut page's) and for a worn weapon's .code (GameScreen.handleCommand);
        // the painters and the shortcut page read iconId.
        item.iconId = item.code = item.id;
    }

    /**
     * The leading type byte selects the layout: 0 ItemInfo, 1 ItemSkill, 2 PlainItem, 3
     * ValuedItem, 4 Equipment, 5 Gold. Any other value returns null after only the type byte has
     * been read, so the rest of that entry stays in the reader.
     */
    public final Item3 readItemEntry(boolean flag) {
        byte itemType;
        if ((itemType = this.reader.readByte()) == 0) {
            ItemInfo item = new ItemInfo();
            this.readCommonFields(item);
            item.category = this.reader.readByte();
            item.rarity = this.reader.readByte();
            item.bonusFlags = this.reader.readByte();
            item.stackCount = this.reader.readByte();

            // stackCount gives the number of attribute bytes that follow. attributes must have
            // room for that many, and a zero or negative count reads none.
            for (int i = 0; i < item.stackCount; ++i) {
                item.attributes[i] = this.reader.readByte();
            }

            item.value = this.reader.readInt();
            item.upgradeLevel = this.reader.readByte();
            item.templateId = this.reader.readShort();
            return item;
        }

        if (itemType == 5) {
            Gold gold = new Gold();
            this.readCommonFields(gold);
            gold.amount = this.reader.readInt();
            gold.bonusAmount = this.reader.readInt();
            gold.lockedAmount = this.reader.readInt();
            return gold;
        }

        if (itemType == 1) {
            ItemSkill skill = new ItemSkill();
            this.readCommonFields(skill);
            return skill;
        }

        if (itemType == 2) {
            PlainItem plainItem = new PlainItem();
            this.readCommonFields(plainItem);
            return plainItem;
        }

        if (itemType == 3) {
            ValuedItem valuedItem = new ValuedItem();
            this.readCommonFields(valuedItem);
            valuedItem.value = this.reader.readInt();
            return valuedItem;
        }

        if (itemType == 4) {
            Equipment equipment = new Equipment();
            this.readCommonFields(equipment);
            equipment.enhanced = this.reader.readBoolean();
            if (equipment.enhanced) {
                // A usable item, which the shortcut page's tab "B\u00e1u v\u1eadt" puts on a key, then the
                // action it casts: one other than 0 puts it on the bar as an action (slot type 5).
                equipment.special = this.reader.readShort() != 0;
            }
            // the painter of that tab calls the flag equipped
            equipment.usable = equipment.equipped = equipment.enhanced;

            // enhancements is only allocated when the marker byte is 1. Otherwise it keeps
            // whatever the Equipment constructor set.
            if (this.reader.readByte() == 1) {
                byte count = this.reader.readByte();
                equipment.enhancements = new byte[count];

                for (byte index = 0; index < count; ++index) {
                    equipment.enhancements[index] = this.reader.readByte();
                }
            }

            return equipment;
        }

        return null;
    }

    /**
     * Builds a single-item type 7 action, queues it under events 7 and 0, then adds it as a
     * message. Only origin 0 gets a colour label chosen by grade, and origin 3 uses a different
     * message text.
     */
    private void notifyItemObtained(Item3 item) {
        ScriptState c = new ScriptState();
        c.type = 7;
        c.text = "";
        c.setSize(1);
        c.items[0] = item;
        c.ids[0] = item.id;
        c.names[0] = item.name;
        if (item.origin == 0) {
            c.labels[0] = GameLabels.colorPalette[item.grade];
        }

        if (item.origin == 3) {
            c.addMessage("Ba\u0323n nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c v\u00e2\u0323t ph\u00e2\u0309m nhi\u00ea\u0323m vu\u0323" + item.name);
        } else {
            c.addMessage("Ba\u0323n nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c v\u00e2\u0323t ph\u00e2\u0309m" + item.name);
        }

        this.queueEvent((byte)7, c);
        this.queueEvent((byte)0, c);
        this.enqueueMessage(c);
    }

    /**
     * A count of zero or less leaves both equipNames2 and equipIds null. Each name is the id
     * followed by fixed text, e.g. id 12 gives "12" plus that text.
     */
    private void readEquipList() {
        this.setMode(MODE_WAIT);
        this.equipNames2 = null;
        this.equipIds = null;
        short count;
        if ((count = this.reader.readShort()) > 0) {
            this.equipNames2 = new String[count];
            this.equipIds = new short[count];

            for (short index = 0; index < count; ++index) {
                this.equipIds[index] = this.reader.readShort();
                this.equipNames2[index] = (new StringBuffer()).append(this.equipIds[index]).append("C\u00e2\u0301p trang bi\u0323").toString();
            }
        }

    }

    public final boolean sendSaveRequest() {
        this.setMode(stateReady);
        this.outPacket.reset();
        return this.connection2.send(239, this.outPacket.toBytes());
    }

    private void readPlayerInfo() {
        this.setMode(MODE_WAIT);
        this.player.rankTitle = this.reader.readString();
        this.player.experience = this.reader.readInt();
        this.player.merit = this.reader.readInt();
        // This int is read and discarded only to keep the following fields aligned.
        this.reader.readInt();
        this.title = this.reader.readString();
        this.xPos = this.reader.readInt();
        this.yPos = this.reader.readInt();
    }

    public final boolean sendSelectOption2(int option) {
        this.setMode(stateReady);
        this.outPacket.reset();
        this.outPacket.writeInt(option);
        return this.connection2.send(240, this.outPacket.toBytes());
    }

    /**
     * Result 1 carries a short for statValue and triggers a save request (239). Any other result
     * carries a message string instead.
     */
    private void handleLoginResult() {
        this.setMode((byte)0);
        byte result;
        if ((result = this.reader.readByte()) == 1) {
            ((PlayerStats) this.player).statValue = this.reader.readShort();
            this.setMode((byte)0);
            this.sendSaveRequest();
            this.messageBox.showMessage("\u0110\u00f4\u0309i tha\u0300nh c\u00f4ng");
        } else {
            this.setMode((byte)0);
            String message = this.reader.readString();
            this.messageBox.showMessage(message);
        }
    }

    public final boolean sendCancel() {
        this.setMode(stateReady);
        this.outPacket.reset();
        return this.connection2.send(242, this.outPacket.toBytes());
    }

    /**
     * Only a failure carries a message string. Success sends another save request (239).
     */
    private void handleSaveResult() {
        this.setMode(MODE_WAIT);
        byte result;
        if ((result = this.reader.readByte()) == 1) {
            this.sendSaveRequest();
            this.messageBox.showMessage("M\u01a1\u0300i tha\u0300nh c\u00f4ng");
        } else {
            String message = this.reader.readString();
            this.messageBox.showMessage(message);
        }
    }

    public final boolean sendQueryItem(short itemId) {
        this.setMode(stateReady);
        this.outPacket.reset();
        this.outPacket.writeShort((short)1101);
        return this.connection2.send(287, this.outPacket.toBytes());
    }

    private void readTradeOffer() {
        MeridianData offer;
        (offer = new MeridianData()).read(this.reader);
        MeridianData table = offer;
        this.handleKey(table.getKey(), true);
        this.itemPanel.setPanel(offer);
    }

    public final boolean sendPairAction2(byte first, byte second) {
        this.setMode(stateReady);
        this.outPacket.reset();
        this.outPacket.writeByte(first);
        this.outPacket.writeByte(second);
        return this.connection2.send(294, this.outPacket.toBytes());
    }

    public final boolean sendConfirm() {
        this.setMode(stateReady);
        this.outPacket.reset();
        return this.connection2.send(480, this.outPacket.toBytes());
    }

    /**
     * Entry layout is int id, string, string, short, string, flag byte, answer byte (the activity's
     * state, which "Mở" opens or joins). Groups are only read when petState is 0 or 1.
     */
    private void readOptionTable() {
        this.setMode(MODE_WAIT);
        this.petState = this.reader.readByte();
        this.serverName = String.valueOf(this.reader.readShort());
        this.mode = this.reader.readByte();
        byte groupCount = this.reader.readByte();
        // The group arrays are sized by the groupCount of the first table received and are reused
        // on later calls, so later tables' group indexes must stay below that count.
        if (this.optionIds2 == null) {
            this.optionIds2 = new int[groupCount][];
            this.optionNames2 = new String[groupCount][];
            this.optionFlags2 = new byte[groupCount][];
            this.craftRecipes = new String[groupCount][][];
            this.answerGrid = new byte[groupCount][];
        }

        if (groupCount > 0 && (this.petState == 1 || this.petState == 0)) {
            for (byte group = 0; group < groupCount; ++group) {
                byte groupIndex = this.reader.readByte();
                byte entryCount;
                if ((entryCount = this.reader.readByte()) > 0) {
                    this.craftRecipes[groupIndex] = new String[entryCount][3];
                    this.optionIds2[groupIndex] = new int[entryCount];
                    this.optionNames2[groupIndex] = new String[entryCount];
                    this.optionFlags2[groupIndex] = new byte[entryCount];
                    this.answerGrid[groupIndex] = new byte[entryCount];
                    String[][] recipes = this.craftRecipes[groupIndex];
                    byte[] flags = this.optionFlags2[groupIndex];
                    byte count = entryCount;
                    String[][] recipeRows = recipes;
                    byte row = groupIndex;
                    GameSession session = this;
                    byte entry = 0;

                    while(true) {
                        if (entry >= count) {
                            break;
                        }

                        session.optionIds2[row][entry] = session.reader.readInt();
                        recipeRows[entry][0] = session.reader.readString();
                        recipeRows[entry][1] = session.reader.readString();
                        recipeRows[entry][2] = String.valueOf(session.reader.readShort());
                        session.optionNames2[row][entry] = session.reader.readString();
                        flags[entry] = session.reader.readByte();
                            session.answerGrid[row][entry] = session.reader.readByte();

                        ++entry;
                    }
                }
            }
        }

    }

    /**
     * Rows whose kind is -1 carry no option list, so their optionIds, optionLabels and
     * optionDescriptions entries stay null.
     */
    private void readDialogTable() {
        this.setMode((byte)0);
        byte count = this.reader.readByte();
        if (count > 0) {
            this.dialogData = new StatusEffect();
            this.dialogData.bind(this.gameData);
            this.dialogData.style = 2;
            String[] titles = this.dialogData.titles = new String[count];
            this.dialogData.optionLabels = new String[count][];
            byte[] kinds = this.dialogData.kinds = new byte[count];
            byte[] ids = this.dialogData.ids = new byte[count];
            this.dialogData.optionIds = new int[count][];
            this.dialogData.optionDescriptions = new String[count][];

            for (byte index = 0; index < count; ++index) {
                ids[index] = this.reader.readByte();
                titles[index] = this.reader.readString();
                kinds[index] = this.reader.readByte();
                if (kinds[index] != -1) {
                    byte optionCount = this.reader.readByte();
                    int[] optionIdRow = this.dialogData.optionIds[index] = new int[optionCount];
                    String[] labelRow = this.dialogData.optionLabels[index] = new String[optionCount];
                    String[] descriptionRow = this.dialogData.optionDescriptions[index] = new String[optionCount];

                    for (byte option = 0; option < optionCount; ++option) {
                        optionIdRow[option] = this.reader.readInt();
                        labelRow[option] = this.reader.readString();
                        descriptionRow[option] = this.reader.readString();
                    }
                }
            }

            this.dialogData.build();
            this.setMode(MODE_WAIT);
        } else {
            this.messageBox.showMessage("Hi\u00ea\u0323n kh\u00f4ng co\u0301 hoa\u0323t \u0111\u00f4\u0323ng");
        }

    }

    public final boolean sendCommandId(int commandId) {
        this.setMode(stateReady);
        this.outPacket.reset();
        this.outPacket.writeInt(commandId);
        return this.connection2.send(295, this.outPacket.toBytes());
    }

    /**
     * The caption string comes before the reward count. A count of zero or less leaves the
     * previous reward arrays in place, and screenState is set to 1 either way.
     */
    private void readRewardTable() {
        this.setMode((byte)0);
        this.gameData.chatPanel2 = new TextPopup(this.reader.readString(), 14202742, (short)210);
        byte index;
        byte count;
        if ((count = this.reader.readByte()) > 0) {
            this.rewardIds = new short[count];
            this.rewardCounts = new int[count];
            this.rewardNames2 = new String[count];

            for (index = 0; index < count; ++index) {
                this.rewardIds[index] = this.reader.readShort();
                this.rewardCounts[index] = this.reader.readInt();
                this.rewardNames2[index] = this.reader.readString();
            }
        }

        this.gameData.state = 1;
    }

    public final void clearRewardTable() {
        this.rewardIds = null;
        this.rewardCounts = null;
        this.rewardNames2 = null;
    }

    public final boolean sendRefresh() {
        this.setMode(stateReady);
        this.outPacket.reset();
        return this.connection2.send(297, this.outPacket.toBytes());
    }

    /**
     * Only a combatant in state 3 that already has an entry in actorMap under its id gets its
     * tracked values copied. Every other case does nothing.
     */
    private void updateActorState(PlayerStats combatant) {
        OptionEntry entry;
        if (combatant != null && this.actorMap != null && ((Position) combatant).state == 3
                && (entry = (OptionEntry) this.actorMap.get(String.valueOf(((PlayerStats) combatant).id))) != null) {
            CharacterStats stats = (CharacterStats) combatant;
            entry.trackedValue = stats.trackedValue;
            entry.trackedState = stats.trackedState;
            entry.statValue = ((PlayerStats) stats).statValue;
        }
    }

    /**
     * Returns null, not an empty array, when the count byte is zero or negative. The count is
     * signed, so at most 127 bytes are read.
     */
    private byte[] readByteArray() {
        byte count = this.reader.readByte();
        byte[] bytes = null;
        if (count > 0) {
            bytes = new byte[count];

            for (byte index = 0; index < count; ++index) {
                bytes[index] = this.reader.readByte();
            }
        }

        return bytes;
    }

    /**
     * Unlike the other send methods, this one leaves the mode unchanged.
     */
    public final boolean sendClose() {
        this.outPacket.reset();
        return this.connection2.send(314, this.outPacket.toBytes());
    }

    /**
     * Reads caption, item count, items, key flags, confirm text, back text, message id, selections
     * and originX, in that order.
     */
    private TextListMenu readNamedEntry() {
        String caption = this.reader.readString();
        byte count;
        String[] items = new String[count = this.reader.readByte()];

        for (byte index = 0; index < count; ++index) {
            items[index] = this.reader.readString();
        }

        TextListMenu menuEntry;
        String confirm;
        (menuEntry = new TextListMenu(caption, this, items)).keyFlags = this.reader.readByte();
        confirm = this.reader.readString();
        // An empty confirm or back string is stored as null.
        menuEntry.confirmText = StringUtil.isEmpty(confirm) ? null : confirm;
        String back = this.reader.readString();
        menuEntry.backText = StringUtil.isEmpty(back) ? null : back;
        menuEntry.messageId = this.reader.readShort();
        menuEntry.selections = this.readByteArray2();
        menuEntry.originX = this.reader.readInt();
        return menuEntry;
    }

    // Packet handlers and request senders for skill details, task entries, pet slots,
    // skill lists, titles and header info.

	private void parseSkillDetail() {
		if (reader.readFlag()) {
			setMode((byte) 0);
		}
		// The skill detail packet is read strictly in wire order. Any change to a read here shifts
		// every field after it.
		byte skillMode = reader.readByte();
		this.buffCount = reader.readShort();
		applyEffects(new short[] {(short) this.buffCount },  true);

		byte requirementCount = reader.readByte();
		

		this.menuItems.removeAllElements();
		this.dialogItems.removeAllElements();
		this.addOption( reader.readString(),Config.colors[0] );
		// Lines are appended in display order. The colors come from Config.colors, and a
		// requirement line uses the color sent with it.
		this.addOption( "C\u00E2\u0301p hi\u00EA\u0323n ta\u0323i:" + reader.readShort(), Config.colors[4]);
		this.addOption( "T\u00F4\u0309ng c\u00E2\u0301p:" + reader.readShort(),Config.colors[4] );
		short requiredLevel = reader.readShort();

		// A player below the required level gets a different label and color.
		if (((PlayerStats) this.player).capacity < requiredLevel) {
			this.addOption(  "C\u00E2\u0301p c\u00E2\u0300n:" + requiredLevel, Config.colors[1] );
		} else {
			this.addOption("C\u00E2\u0300n c\u00E2\u0301p:" + requiredLevel, Config.colors[0]);
		}

		byte index;
		if (requirementCount > 0) {
			// Each requirement is an int color followed by its text, so the count must match the
			// number of pairs sent.
			for (index = 0; index < requirementCount; ++index) {
				int color = reader.readInt();
				this.addOption( "C\u00E2\u0300n:" + reader.readString(), color);
			}
		}

		byte weaponCount;
		byte[] weaponTypes;
		if ((weaponCount = reader.readByte()) > 0) {
			String weaponText = "";
			weaponTypes = new byte[weaponCount];

			for (index = 0; index < weaponCount; ++index) {
				// Each weapon byte is used directly as an index into Actions.categoryNames.
				weaponTypes[index] = reader.readByte();
				weaponText = weaponText + " " + Actions.categoryNames[weaponTypes[index]];
			}

			this.addOption(  "C\u00E2\u0301p vu\u0303 khi\u0301:" + weaponText, Config.colors[0] );
		}

		int[] stats;
		(stats = new int[4])[0] = reader.readByte() & 255;
		stats[1] = reader.readByte();
		// The short is in tenths and integer division drops the remainder, so 35 shows as 3 and a
		// value of 9 shows as 0, which hides that part.
		stats[2] = reader.readShort() / 10;
		short manaCost = reader.readShort();
		short hpCost = reader.readShort();
		String costText = "";
		// Mana cost takes precedence. The HP cost is shown only when the mana cost is zero or
		// negative.
		if (manaCost > 0) {
			costText = manaCost + "N\u00F4\u0323i l\u01B0\u0323c";
		} else if (hpCost > 0) {
			costText = hpCost + "Sinh m\u00EA\u0323nh";
		}

		if (skillMode == 0) {
			if (!costText.equals("") && stats[0] > 0) {
				this.addOption( costText + "          " + stats[0] + "Th\u01B0\u01A1\u0301c" , Config.colors[0] );
			} else if (!StringUtil.isEmpty(costText)) {
				this.addOption(  costText,Config.colors[0] );
			} else if (stats[0] > 0) {
				this.addOption(  stats[0] + "Th\u01B0\u01A1\u0301c" , Config.colors[0]);
			}

			// A cast time of zero or less shows the short label. The cooldown part is added only
			// when it is positive.
			this.addOption(  (stats[1] > 0 ? StringUtil.formatNumber(stats[1], 1) + "s thi tri\u00EA\u0309n"
					: "Ng\u0103\u0301n") +  (stats[2] > 0 ? "          " + stats[2] + "s h\u00F4\u0300i phu\u0323c"
							: ""), Config.colors[0]);
		} else {
			this.addOption(  "Ki\u0303 n\u0103ng bi\u0323 \u0111\u00F4\u0323ng", Config.colors[2]);
		}

		byte effectCount;
		if ((effectCount = reader.readByte()) > 0) {
			this.addOption("Hi\u00EA\u0323u qua\u0309 ki\u0303 n\u0103ng:", Config.colors[0]);

			for (int effectIndex = 0; effectIndex < effectCount; ++effectIndex) {
				this.addOption( reader.readString(), Config.colors[3]);
			}
		}

		byte nextLevel;
		// A negative byte means no next-level block follows. Zero or more means the whole block
		// below is on the wire and must be read in this exact order.
		if ((nextLevel = reader.readByte()) >= 0) {
			this.addOption("C\u00E2\u0301p ti\u00EA\u0301p theo:" + nextLevel, Config.colors[4]);
			int nextColor = reader.readInt();
			this.addOption( "C\u00E2\u0301p c\u00E2\u0300n:" + reader.readShort(), nextColor );
			// The stats array is reused for the next level. Slot 3 holds whichever cost the next
			// level uses, and mana wins when it is positive.
			stats[0] = reader.readByte() & 255;
			stats[1] = reader.readByte();
			stats[2] = reader.readShort() / 10;
			short nextManaCost = reader.readShort();
			short nextHpCost = reader.readShort();
			String nextCostText;
			if (nextManaCost > 0) {
				stats[3] = nextManaCost;
				nextCostText = nextManaCost + "N\u00F4\u0323i l\u01B0\u0323c";
			} else {
				stats[3] = nextHpCost;
				nextCostText = nextHpCost + "Sinh m\u00EA\u0323nh";
			}

			if (stats[3] > 0) {
				if (!StringUtil.isEmpty(nextCostText) && stats[0] > 0) {
					this.addOption( nextCostText + "          " + stats[0] + "Th\u01B0\u01A1\u0301c", Config.colors[0] );
				} else if (!StringUtil.isEmpty(nextCostText)) {
					this.addOption(  nextCostText, Config.colors[0]);
				} else if (stats[0] > 0) {
					this.addOption( stats[0] + "Th\u01B0\u01A1\u0301c", Config.colors[0] );
				}

				this.addOption(   (stats[1] > 0 ? StringUtil.formatNumber(stats[1], 1) + "s thi tri\u00EA\u0309n"
						: "Ng\u0103\u0301n")
						+   (stats[2] > 0 ? "          " + stats[2] + "s h\u00F4\u0300i phu\u0323c"
								: ""), 14327619);
			}

			byte nextEffectCount;
			if ((nextEffectCount = reader.readByte()) > 0) {
				this.addOption( "Hi\u00EA\u0323u qua\u0309 ki\u0303 n\u0103ng:",  Config.colors[0]);

				for (int nextEffectIndex = 0; nextEffectIndex < nextEffectCount; ++nextEffectIndex) {
					this.addOption( reader.readString(),  Config.colors[3]);
				}
			}
		}

		gameData.dialogOpen = true;
		// The cursor starts on the last line that was added. With no lines added it would be -1,
		// but at least four lines are always added above.
		menuCursor = (byte) (menuItems.size() - 1);
		dirty = true;
	}

	private void parseTaskEntry() {
		if (this.reader.readFlag()) {
			this.setMode((byte) 0);
		}

		String text = reader.readString();
		TimedEvent entry = new TimedEvent(text, this);
		entry.kind = reader.readByte();
		text = reader.readString();
		// Empty label and hint strings are stored as null.
		entry.label = StringUtil.isEmpty(text) ? null : text;
		text = reader.readString();
		entry.hint = StringUtil.isEmpty(text) ? null : text;
		entry.value = reader.readShort();
		entry.payload = this.readByteArray2();
		entry.id = reader.readInt();
		this.blockedUsers.addElement(entry);
	}

	private byte[] readByteArray2() {
		byte count;
		// A negative count byte makes the allocation throw NegativeArraySizeException. Zero gives
		// an empty array and reads nothing.
		byte[] bytes = new byte[count = reader.readByte()];

		for (byte index = 0; index < count; ++index) {
			bytes[index] = reader.readByte();
		}

		return bytes;
	}

	private void parseMapObjectEntry() {
		if (this.reader.readFlag()) {
			this.setMode((byte) 0);
		}

		String name = reader.readString();
		byte kind = reader.readByte();
		String text = reader.readString();
		DataPacket entry = new DataPacket(name, text, reader.readInt(), this, kind);
		entry.kind = reader.readByte();
		text = reader.readString();
		entry.label = StringUtil.isEmpty(text) ? null : text;
		text = reader.readString();
		entry.hint = StringUtil.isEmpty(text) ? null : text;
		entry.value = reader.readShort();
		entry.payload = this.readByteArray2();
		entry.id = reader.readInt();
		// Every field is read even when readOnly is set, so the reader stays aligned for later
		// data. The entry is only left out of mapObjects.
		if (!this.readOnly) {
			this.mapObjects.addElement(entry);
		}

	}

	private void parseShopEntry() {
		if (this.reader.readFlag()) {
			this.setMode((byte) 0);
		}

		String title = reader.readString();
		// The form reads its own part of the packet from the shared reader, so the id int comes
		// after everything the form consumes.
		OptionsForm form = new OptionsForm(title, this.reader, this);
		form.pendingIndex = reader.readInt();
		this.overlayQueue.addElement(form);
	}

	public final boolean sendIntRequest(int value) {
		outPacket.reset();
		this.outPacket.writeInt(value);
		return this.connection2.send(320, this.outPacket.toBytes());
	}

	private void resetGameState2() {
		// Both shared counters restart at 1. Then stage and points are reset before the
		// coordinates are sent, so the message carries the current totalPoints.
		counterB = 1;
		counterA = 1;
		this.player.applyMode((byte) 0);
		((PlayerStats) this.player).stage = 0;
		this.player.setPoints((byte) 0, this.player.totalPoints);
		syncPosition(0, 0, (int) this.player.totalPoints);
	}

	private boolean sendTaskAction(byte action) {
		outPacket.reset();
		this.outPacket.writeInt(objectManager.channelId);
		this.outPacket.writeInt(objectManager.roomId);
		this.outPacket.writeByte(action);
		return this.connection2.send(322, this.outPacket.toBytes());
	}

	private void parseResetFlag() {
		byte flag;
		// Any value other than 1 resets the local game state.
		if ((flag = reader.readByte()) != 1) {
			this.resetGameState2();
		}

	}

	public final boolean requestLeaveTeam(byte option) {
		this.setMode(GameSession.stateReady);
		outPacket.reset();
		outPacket.writeByte(option);
		// Option 1 drops back to mode 0 right away and shows a notice. The packet is sent for
		// every option.
		if (option == 1) {
			this.setMode((byte) 0);
			messageBox.showMessage("Y\u00EAu c\u00E2\u0300u l\u00E2\u0323p la\u0323i \u0111a\u0303 g\u01B0\u0309i");
		}

		return this.connection2.send(325, this.outPacket.toBytes());
	}

	public final void reloadCharacter() {
		// Pending state is cleared before the reset so that nothing queued runs against the reset
		// character.
		this.clearPending();
		this.resetGameState2();
		this.player.clearSlots((byte) 0);
		this.player.cancelCode = 0;
		this.gameData.clearInputState();
		this.player.resetCounters();
		this.player.resetTimers();
		this.player.resetFlags();
		this.player.resetState();
		((PlayerStats) this.player).stage = 0;
		this.player.setPoints((byte) 0, this.player.totalPoints);
		this.sendPosition(this.player);
		this.chatEnabled = false;
		this.player.levelUpPending = false;
		// The cursor is moved unless the view is in mode 130 on screen 30.
		if (this.gameData.mode != 130 || this.gameData.screenId != 30) {
			this.gameData.setCursor((short) 10, true);
		}

		this.challengeActive = true;
		this.gameData.itemIndex = 0;
	}

	public final boolean sendTwoStrings(String first, String second) {
		outPacket.reset();
		this.outPacket.writeString(first);
		this.outPacket.writeString(second);
		return this.connection2.send(336, this.outPacket.toBytes());
	}

	private void parseNpcMenu() {
		this.setMode((byte) 0);
		byte kind = reader.readByte();
		String text = reader.readString();
		Dialog dialog;
		(dialog = messageBox.openDialog(text, 336)).kind = kind;
		messageBox.showDialog(dialog);
	}

	public final boolean sendCancelQuest() {
		outPacket.reset();
		this.outPacket.writeInt(this.playerId);
		messageBox.showMessage("Y\u00EAu c\u00E2\u0300u m\u01A1\u0309 nhi\u00EA\u0323m vu\u0323 cha\u0323y vo\u0300ng \u0111a\u0303 g\u01B0\u0309i");
		return this.connection2.send(331, this.outPacket.toBytes());
	}

	public final boolean sendRequestCommand() {
		this.setMode(GameSession.stateReady);
		outPacket.reset();
		this.outPacket.writeInt(this.playerId);
		return this.connection2.send(332, this.outPacket.toBytes());
	}

	public final boolean sendSkipQuest(boolean flag) {
		this.setMode(GameSession.stateReady);
		outPacket.reset();
		this.outPacket.writeBoolean(flag);
		this.outPacket.writeInt(this.playerId);
		messageBox.showMessage("Y\u00EAu c\u00E2\u0300u bo\u0309 qua nhi\u00EA\u0323m vu\u0323 cha\u0323y vo\u0300ng \u0111a\u0303 g\u01B0\u0309i");
		return this.connection2.send(333, this.outPacket.toBytes());
	}

	private void parseTaskMessage() {
		byte kind;
		// For kind 1 the int after the text is read and discarded, and the text is shown as a
		// confirm dialog. Other kinds show a plain message.
		if ((kind = reader.readByte()) == 1) {
			this.infoText = reader.readString()
					+ "Chu\u00E2\u0309n bi\u0323 truy\u00EA\u0300n c\u00F4ng cho ba\u0323n! Nh\u00E2\u0323n kh\u00F4ng?";
			reader.readInt();
			this.messageBox.showConfirm(this.infoText, 368);
		} else {
			this.infoText = reader.readString();
			this.messageBox.showMessage(this.infoText);
		}
	}

	public final boolean sendFlagRequest(boolean flag) {
		outPacket.reset();
		this.outPacket.writeBoolean(true);
		this.outPacket.writeByte(((PlayerStats) this.player).rank);
		return this.connection2.send(365, this.outPacket.toBytes());
	}

	private void parseConfirmMessage() {
		this.infoText = reader.readString() + "\u0110\u00F4\u0300ng y\u0301 truy\u00EA\u0300n c\u00F4ng";
		// The trailing int is consumed only to keep the reader aligned.
		reader.readInt();
		this.messageBox.showMessage(this.infoText);
	}

	public final boolean sendBlankRequest() {
		this.setMode(GameSession.stateReady);
		outPacket.reset();
		return this.connection2.send(394, this.outPacket.toBytes());
	}

	private void parseSkillTree() {
		this.setMode(GameSession.MODE_WAIT);
		this.player.rewardId = reader.readInt();
		this.gameScene.slotCount = reader.readByte();
		// The arrays are rebuilt before the slots are read, and readPetSlots needs the tab index
		// that was just read.
		this.gameScene.initArrays();
		this.gameScene.readPetSlots(this.reader, this.gameScene.slotCount);
		this.player.equippedId = reader.readInt();
	}

	public final boolean sendSelectTarget(int targetId) {
		this.setMode(GameSession.stateReady);
		outPacket.reset();
		this.outPacket.writeInt(targetId);
		// selectedId is remembered so that the toggle, rename and release replies know which id
		// they refer to.
		this.selectedId = targetId;
		return this.connection2.send(396, this.outPacket.toBytes());
	}

	private void parseToggleWeapon() {
		this.setMode((byte) 0);
		byte result;
		if ((result = reader.readByte()) == 1) {
			// On success, the equipped id toggles: selecting the equipped id clears it to -1, and
			// any other id becomes equipped.
			if (this.selectedId == this.player.equippedId) {
				this.player.equippedId = -1;
			} else {
				this.player.equippedId = this.selectedId;
			}

			this.gameScene.refreshInfo();
		}

	}

	public final boolean sendRenameRequest(String newName) {
		this.setMode(GameSession.stateReady);
		outPacket.reset();
		this.outPacket.writeInt(this.selectedId);
		this.outPacket.writeString(newName);
		// The pending name is applied by parseRename on success and cleared there whatever the
		// result.
		this.pendingName2 = newName;
		return this.connection2.send(400, this.outPacket.toBytes());
	}

	private void parseRename() {
		this.setMode((byte) 0);
		if (reader.readByte() == 1) {
			PlayerStats target;
			// The actor map is keyed by the id as a string. A missing actor is skipped, but the
			// slot update below still runs.
			if ((target = (Combatant) this.objectManager.actors.get(String.valueOf(this.selectedId))) != null) {
				target.name = this.pendingName2;
			}

			// Pet slot titles are updated only in this screen state, and only the first matching
			// slot changes.
			if (this.protocolVersion == 30 && this.battleCode == 127) {
				if (this.gameScene != null) {
					int count = this.gameScene.petIdsInSlots.length;

					for (byte slot = 0; slot < count; ++slot) {
						if (this.selectedId == this.gameScene.petIdsInSlots[slot]) {
							this.gameScene.petDisplayNames[slot] = this.pendingName2;
							break;
						}
					}
				}

				this.gameScene.refreshInfo();
			}
		}

		this.pendingName2 = null;
	}

	public final boolean sendReleaseRequest() {
		this.setMode(GameSession.stateReady);
		outPacket.reset();
		this.outPacket.writeByte((byte) -1);
		this.outPacket.writeInt(this.selectedId);
		return this.connection2.send(397, this.outPacket.toBytes());
	}

	private void parseRemoveItem() {
		this.setMode((byte) 0);
		if (reader.readFlag() && this.gameScene != null && this.gameScene.petIdsInSlots != null) {
			int count = this.gameScene.petIdsInSlots.length;

			// Only the first slot holding the selected id is cleared.
			for (byte slot = 0; slot < count; ++slot) {
				if (this.selectedId == this.gameScene.petIdsInSlots[slot]) {
					this.gameScene.petIdsInSlots[slot] = 0;
					this.gameScene.petDisplayNames[slot] = "";
					this.gameScene.petTitles[slot] = "0";
					this.gameScene.petExps[slot] = 0;
					this.gameScene.petMaxExps[slot] = 0;
					this.gameScene.petLevels[slot] = -1;
					// The sprite is released before its reference is dropped. Each field goes back
					// to its empty marker: 0, "", "0" or -1.
					DataCache.release(this.gameScene.petSprites[slot]);
					this.gameScene.petSprites[slot] = null;
					this.gameScene.petStates[slot] = -1;
					this.gameScene.petKinds[slot] = 0;
					this.gameScene.petIds[slot] = -1;
					this.gameScene.petLives[slot] = 0;
					this.gameScene.refreshInfo();
					break;
				}
			}

		}
	}

	public final boolean sendCancelRequest() {
		this.setMode(GameSession.stateReady);
		outPacket.reset();
		this.outPacket.writeInt(this.playerId);
		return this.connection2.send(401, this.outPacket.toBytes());
	}

	private void parseSummonList() {
		this.setMode(GameSession.MODE_WAIT);
		byte count;
		if ((count = reader.readByte()) > 0) {
			this.readMonsterArrays(count);
			int unused = 0;

			for (byte index = 0; index < count; ++index) {
				short itemId = this.itemIds[index];
				// The cache is keyed by the item id as a string. Only ids not yet cached are
				// requested with applyIdValue.
				if (!cache.containsKey(String.valueOf(itemId))) {
					this.applyIdValue((byte) 5, itemId);
				}
			}
		} else {
			this.setMode((byte) 0);
			messageBox.showMessage(
					"Ba\u0323n kh\u00F4ng pha\u0301i \u0111\u00EA\u0323 t\u01B0\u0309 ba\u0309n m\u00F4n, kh\u00F4ng th\u00EA\u0309 ho\u0323c ki\u0303 n\u0103ng ba\u0309n m\u00F4n");
		}

	}

	public final boolean sendItemOption(int option) {
		this.setMode(GameSession.stateReady);
		outPacket.reset();
		this.outPacket.writeInt(this.playerId);
		this.outPacket.writeInt(option);
		return this.connection2.send(402, this.outPacket.toBytes());
	}

	private void parseDialogPrompt() {
		this.setMode(GameSession.MODE_WAIT);
		Object unused = null;
		byte result = reader.readByte();
		String message = reader.readString();
		if (result == 1) {
			// The list and the title are sent only when the result is 1. Other results carry just
			// the message.
			this.readMonsterArrays(reader.readByte());
			this.player.title = reader.readValue();
		}

		this.messageBox.showMessage(message);
	}

	private void readMonsterArrays(byte count) {
		// A count of zero or less reads nothing and keeps the previous arrays, so readers of these
		// arrays may see the last list.
		if (count > 0) {
			this.skillIds2 = new int[count];
			this.skillNames = new String[count];
			this.skillLevels2 = new byte[count];
			this.skillFlags2 = new byte[count];
			this.skillCosts2 = new int[count];
			this.goldCosts = new int[count];
			this.skillTimes = new int[count];
			this.itemIds = new short[count];
			this.itemCounts = new byte[count];
			this.effectNames = new String[count];

			for (int index = 0; index < count; ++index) {
				this.skillIds2[index] = reader.readInt();
				this.skillNames[index] = reader.readString();
				this.skillLevels2[index] = reader.readByte();
				this.skillFlags2[index] = reader.readByte();
				this.skillCosts2[index] = reader.readInt();
				this.goldCosts[index] = reader.readInt();
				this.skillTimes[index] = reader.readInt();
				this.itemIds[index] = reader.readShort();
				this.itemCounts[index] = reader.readByte();
				// An effect name is present only when the flag is 1. Other entries leave
				// effectNames null.
				if (this.skillFlags2[index] == 1) {
					this.effectNames[index] = reader.readString();
				}
			}

		}
	}

	public final boolean sendNoArgRequest() {
		this.outPacket.reset();
		this.setMode(GameSession.stateReady);
		return this.connection2.send(405, this.outPacket.toBytes());
	}

	private void parseSkillLearn() {
		this.setMode((byte) 0);
		byte count;
		if ((count = reader.readByte()) > 0) {
			this.craftUi = new CraftUi(this.gameData, this);
			this.craftUi.load(this.reader, count, (byte) 1);
			this.gameData.setCursor((short) 128);
		} else {
			this.messageBox.showMessage(
					"Ch\u01B0a ho\u0323c t\u00E2m pha\u0301p, ha\u0303y ho\u0323c sa\u0301ch ky\u0303 n\u0103ng t\u00E2m pha\u0301p tr\u01B0\u01A1\u0301c.");
			this.setStatus((short) 11);
		}

	}

	public final boolean sendIdRequest393(int id) {
		outPacket.reset();
		this.outPacket.writeInt(id);
		return this.connection2.send(393, this.outPacket.toBytes());
	}

	private void parseTimerMessage() {
		this.setMode(GameSession.MODE_WAIT);
		this.bonusValue = reader.readInt();
		this.messageBox.showConfirm(reader.readString(), 446);
	}

	public final boolean sendRequest392() {
		this.setMode(GameSession.stateReady);
		outPacket.reset();
		return this.connection2.send(392, this.outPacket.toBytes());
	}

	private void parseNameList() {
		this.setMode(GameSession.MODE_WAIT);
		this.questCount = reader.readByte();
		// When the count is zero or less, a message string replaces the list and the old quest
		// arrays stay as they were.
		if (this.questCount > 0) {
			this.questIds = new int[this.questCount];
			this.questNames = new String[this.questCount];

			for (byte index = 0; index < this.questCount; ++index) {
				this.questIds[index] = reader.readInt();
				this.questNames[index] = reader.readString();
			}
		} else {
			this.messageBox.showMessage(reader.readString());
		}

	}

	public final boolean sendRoleRequest() {
		this.setMode(GameSession.stateReady);
		outPacket.reset();
		this.outPacket.writeByte(this.regenMode);
		return this.connection2.send(423, this.outPacket.toBytes());
	}

	private void parseTitleList() {
		// The timer and count are always present. The remaining fields appear only when the count
		// is positive.
		this.timerValue = reader.readInt();
		this.titleCount = reader.readByte();
		if (this.titleCount > 0) {
			this.setMode(GameSession.MODE_WAIT);
			// The regen mode is kept for sendRoleRequest and sendRoleLevelRequest, which echo it
			// back.
			this.regenMode = reader.readByte();
			this.titleExtra = reader.readByte();
			this.activeTitle = reader.readByte();
			this.titleIds = new int[this.titleCount];
			this.titleNames = new String[this.titleCount];
			this.titleDescs = new String[this.titleCount];
			this.titleColors = new int[this.titleCount];

			for (byte index = 0; index < this.titleCount; ++index) {
				this.titleIds[index] = reader.readInt();
				// An id of -1 marks an empty entry that carries no name or grade on the wire. Its
				// name, description and color keep their null or zero defaults.
				if (-1 != this.titleIds[index]) {
					this.titleNames[index] = reader.readString();
					// The grade byte is used directly as an index into Actions.titleLevels.
					this.titleColors[index] = Actions.titleLevels[reader.readByte()];
					this.titleDescs[index] = "Ch\u01B0a v\u00E2\u0323n chuy\u00EA\u0309n";
				}
			}

			// An active index of -1 means no title is active. Any other value indexes the arrays
			// filled above and must be below titleCount.
			if (this.activeTitle > -1) {
				this.player.titleName = this.titleNames[this.activeTitle];
				this.titleDescs[this.activeTitle] = "\u0110a\u0303 v\u00E2\u0323n chuy\u00EA\u0309n";
			}
		} else {
			this.setMode((byte) 0);
			this.messageBox.showMessage("Kh\u00F4ng co\u0301 danh hi\u00EA\u0323u");
		}

	}

	public final boolean sendIntRequest424(int value) {
		this.setMode(GameSession.stateReady);
		outPacket.reset();
		this.outPacket.writeInt(value);
		return this.connection2.send(424, this.outPacket.toBytes());
	}

	private void parseHeaderInfo() {
		this.setMode((byte) 0);
		this.headerType = reader.readByte();
		// guildTitles must already hold at least three slots, or this throws
		// ArrayIndexOutOfBoundsException.
		this.guildTitles[0] = reader.readString();
		this.guildTitles[1] = reader.readString();
		this.guildTitles[2] = reader.readString();
		byte count = reader.readByte();
		this.detailText = "";

		for (byte index = 0; index < count; ++index) {
			// Every entry gets a trailing separator, so "a" and "b" give "a|b|". A count of zero
			// leaves the text empty.
			this.detailText = this.detailText + reader.readString() + "|";
		}

		this.gameData.dialogOpen = true;
	}

	public final boolean sendRoleLevelRequest(int value) {
		this.setMode(GameSession.stateReady);
		outPacket.reset();
		this.outPacket.writeInt(value);
		this.outPacket.writeByte(this.regenMode);
		return this.connection2.send(425, this.outPacket.toBytes());
	}

    /*
     * Requests that await a reply set stateReady. Reply handlers set MODE_WAIT, or 0 for plain
     * notices. Each reader consumes the fields of its packet in wire order.
     */

	private void showServerText() {
		setMode(MODE_WAIT);
		String s = reader.readString();
		messageBox.show(s);
	}

	/**
	 * Every field of the reply is read even when no matching target exists, so the reader stays
	 * lined up for the next packet. When hasValue is 1, the trailing byte is read and dropped for
	 * the same reason.
	 */
	private void updateSlot() {
		setMode(MODE_WAIT);
		int slot = reader.readInt();
		byte kind = reader.readByte();
		byte hasValue = reader.readByte();
		Combatant target = (CharacterStats) objectManager.find(slot,
				kind);
		if (1 == hasValue) {
			String label = reader.readString();
			// The wire byte is used directly as an index into Actions.codeToId, so it must fall
			// within that table.
			int iconId = Actions.codeToId[reader.readByte()];
			int duration = reader.readInt();
			byte stackCount = reader.readByte();
			if (null != target) {
				target.label = label;
				target.iconId = iconId;
				target.duration = duration;
				target.stackCount = stackCount;
			}
			reader.readByte();
		} else if (null != target) {
			target.label = "";
			target.stackCount = 0;
			target.tooltip = null;
		}
	}

	/**
	 * The buff and debuff counters restart at zero for each new battle.
	 */
	private void showBattleStart() {
		setMode(MODE_WAIT);
		clearTextFields = reader.readInt();
		playerName = reader.readString();
		int current = reader.readInt();
		int total = reader.readInt();
		String s = new StringBuffer().append("Ba\u0323n tham gia hoa\u0323t \u0111\u00f4\u0323ng [")
				.append(playerName).append("] hoa\u0323t l\u01b0\u0323c:").append(current)
				.append("/").append(total).toString();
		messageBox.showWithCode(s, 428);
		buffMode = 0;
		debuffMode = 0;
	}

	/**
	 * Each new question clears the rumor text and the hint flag. The game screen is brought back
	 * if another screen is showing, and the wait mode is set only after every field has been read.
	 */
	private void readQuestion() {
		clearTextFields = reader.readInt();
		questionNo = reader.readInt();
		category = reader.readString();
		gameData.rumorText = "";
		gameData.hintUsed = false;
		byte count = reader.readByte(); // answer code count
		choices = new String[count];
		for (byte k = 0; k < count; ++k) {
			choices[k] = reader.readString();
		}
		maxAnswers = reader.readByte();
		usedAnswers = reader.readByte();
		hasBonus = reader.readBoolean();
		pendingAnswer = false;
		if (Display.getDisplay(GameMIDlet.getInstance()).getCurrent() != gameData) {
			gameData.returnToMenu();
		}
		setMode(MODE_WAIT);
	}

	/**
	 * The choices are dropped once the hint arrives. Only protocol version 30 in screen mode 130
	 * also returns to screen 10 and clears both panels.
	 */
	private void showHint() {
		String s = reader.readString();
		messageBox.showWithCode(s, 427);
		choices = null;
		if (protocolVersion == 30 && gameData.mode == 130) {
			gameData.setScreen((short) 10, true);
			gameData.menu = null;
			gameData.detailPanel2 = null;
		}
	}

	private void readScore() {
		clearTextFields = reader.readInt();
		buffMode = reader.readByte();
		debuffMode = reader.readByte();
	}

	/**
	 * Field order on the wire is slotCount, kind, questionNo, extra, answer. Kind 1 uses up one
	 * buffMode and kind 2 one debuffMode, floored at zero: 0 becomes -1, then is reset to 0. The
	 * count drops before the send, whatever send returns.
	 */
	final boolean sendAnswerAction(byte kind, byte answer, byte extra) {
		outPacket.clear();
		outPacket.write(clearTextFields);
		outPacket.write(kind);
		outPacket.write(questionNo);
		outPacket.write(extra);
		outPacket.write(answer);

		if (kind == 1) {
			--buffMode;
			if (buffMode < 0) {
				buffMode = 0;
			}
		} else if (kind == 2) {
			--debuffMode;
			if (debuffMode < 0) {
				debuffMode = 0;
			}
		}
		return connection2.send(419, outPacket.toBytes());
	}

	private void showResult() {
		switch (reader.readByte()) {
		case 0:
			gameData.rumorText = "Tra\u0309 l\u01a1\u0300i sai";
			break;
		case 1:
			gameData.rumorText = "Tra\u0309 l\u01a1\u0300i \u0111u\u0301ng";
			break;
		case 2:
			gameData.rumorText = "Qua\u0301 gi\u01a1\u0300";
			break;
		case 3:
			gameData.rumorText = "Tra\u0309 l\u01a1\u0300i la\u0323i";
			break;
		default:
			gameData.rumorText = "Tra\u0309 l\u01a1\u0300i di\u0323 th\u01b0\u01a1\u0300ng";
			break;
		}
		bonusPoints = reader.readInt();
		byte count = reader.readByte();
		// Counts above 100 show as a cap. 101 gives "100＋" and 7 gives "7".
		scoreText = count > 100 ? "100\uff0b" : new StringBuffer().append("")
				.append(count).toString();
	}

	final boolean sendReady(boolean ready) {
		outPacket.clear();
		outPacket.write(clearTextFields);
		outPacket.write(true);
		return connection2.send(431, outPacket.toBytes());
	}

	/**
	 * Column 0 of each row shows the text and every other column shows the number as a string. A
	 * non-positive count leaves detailPanel2 as it was. The wait mode is set either way.
	 */
	private void loadCommandList() {
		byte count;
		if ((count = reader.readByte()) > 0) {
			String[] firstTexts = new String[count];
			String[] secondTexts = new String[count];
			for (byte k = 0; k < count; k++) {
				firstTexts[k] = reader.readString();
				secondTexts[k] = String.valueOf(reader.readInt());
			}
			gameData.detailPanel2 = new ResourceFile();
			ResourceFile file;
			(file = gameData.detailPanel2)
					.load("/data/ui/commList2.bin");
			file.format = 2;
			Candidate candidate;
			(candidate = (Candidate) file
					.getEntry(file.index)).init();
			file.open((byte) 0);
			int[] colors = { 14327619 };
			Cell2[] cells;
			for (int row = 0; row < count; row++) {
				cells = new Cell2[candidate.size()];
				for (int col = 0; col < candidate.size(); col++) {
					cells[col] = new Cell2(candidate);
					if (col == 0) {
						cells[col].setup(null, colors, new String[] { firstTexts[row]},
								null, -1, -1, null, false);
					} else {
						cells[col].setup(null, colors, new String[] { secondTexts[row]},
								null, -1, -1, null, false);
					}
				}
				candidate.setCells(cells);
			}
			file.setContent(((Widget) candidate).content);
		}
		setMode(MODE_WAIT);
	}

	/**
	 * On success extraA and extraB are kept so that sendPlayerStatus can echo them back under the
	 * same code, 429.
	 */
	private void handleTurnResult() {
		byte result;
		if ((result = reader.readByte()) == 0) {
			extraA = reader.readInt();
			extraB = reader.readInt();
			String s = reader.readString();
			messageBox.showWithCode(s, 429);
		} else {
			String s = reader.readString();
			messageBox.show(s);
		}
	}

	public final boolean sendPlayerStatus(boolean accept) {
		outPacket.clear();
		outPacket.write(accept);
		outPacket.write(extraA);
		outPacket.write(extraB);
		return connection2.send(429, outPacket.toBytes());
	}

	public final boolean sendChoice(int choice) {
		outPacket.clear();
		outPacket.write(choice);
		return connection2.send(437, outPacket.toBytes());
	}

	private void handleStatus() {
		byte result = reader.readByte();
		String s = reader.readString();
		messageBox.show(s);
		if (1 == result) {
			requestInfo();
		}
	}

	public final boolean sendItemUse(int id, byte kind) {
		outPacket.clear();
		outPacket.write(id);
		outPacket.write(kind);
		return connection2.send(436, outPacket.toBytes());
	}

	private void handleTurnEnd() {
		byte result;
		if ((result = reader.readByte()) == 0) {
			String s = reader.readString();
			messageBox.show(s);
		} else {
			int index = 0;
			byte kind = reader.readByte();
			byte rows = reader.readByte();
			if (kind == -1) {
				gameData.clearSlots();
			} else if (kind == Actions.TYPE_ERROR) {
				String s = reader.readString();
				messageBox.show(s);
			} else {
				gameData.getItemAt(1).removeAt(gameData.currentIndex);
				gameData.counts[gameData.currentIndex] = -1;
			}
			// Both loops always run when the result is nonzero, even after a message was shown.
			// The reward lines and item slots must be read to keep the stream in step.
			for (byte k = 0; k < rows; k++) {
				showRewardLine();
			}
			byte count = reader.readByte();
			for (byte k = 0; k < count; k++) {
				readAddedItem();
			}
		}
	}

	public final boolean sendDirectedAction(int targetId) {
		setMode(stateReady);
		outPacket.clear();
		outPacket.write(targetId);
		return connection2.send(444, outPacket.toBytes());
	}

	/**
	 * The leading int and each topic's int are read and dropped. On a zero count the previous
	 * tables stay and only a failure message is shown. Each topic's own count byte follows its
	 * subtopic strings.
	 */
	private void loadTopics() {
		setMode(MODE_WAIT);
		reader.readInt();
		byte count;
		if ((count = reader.readByte()) > 0) {
			topics = new String[count];
			subTopics = new String[count][];
			subTopicCounts = new byte[count];
			for (byte k = 0; k < count; k++) {
				reader.readInt();
				topics[k] = reader.readString();
				byte subCount = reader.readByte();
				subTopics[k] = new String[subCount];
				for (byte j = 0; j < subCount; j++) {
					subTopics[k][j] = reader.readString();
				}
				subTopicCounts[k] = reader.readByte();
			}
		} else {
			messageBox.show("Nh\u00e2\u0323n c\u00e2u ho\u0309i th\u00e2\u0301t ba\u0323i");
		}
	}

	public final boolean sendPing() {
		outPacket.clear();
		outPacket.write(currentQuest);
		return connection2.send(445, outPacket.toBytes());
	}

	/**
	 * intArg3 and intArg4 come from the last loadOptions, so that reply must arrive before this is
	 * sent. Mode 0 carries a chosen answer byte and any other mode carries free text.
	 */
	public final boolean sendTextAction(byte mode, byte answer, String s) {
		setMode(stateReady);
		outPacket.clear();
		outPacket.write(intArg3);
		outPacket.write(mode);
		outPacket.write(intArg4);
		if (mode == 0) {
			outPacket.write(answer);
		} else {
			outPacket.write(s);
		}
		return connection2.send(479, outPacket.toBytes());
	}

	public final void clearTables() {
		topics = null;
		subTopics = null;
		subTopicCounts = null;
	}

	private void loadOptions() {
		setMode(MODE_WAIT);
		intArg3 = reader.readInt();
		intArg4 = reader.readInt();
		category = reader.readString();
		byte count = reader.readByte();
		choices = new String[count];
		for (byte k = 0; k < count; k++) {
			choices[k] = reader.readString();
			// The "INPUT" choice is shown with a local label in its place.
			if (choices[k].equals("INPUT")) {
				choices[k] = "Nh\u00e2\u0323p \u0111a\u0301p a\u0301n";
			}
		}
	}

	/**
	 * Result 1 keeps the current screen and tables. Any other result shows its text, with code 479
	 * for result 0. It then goes back to screen 10 and drops the topic tables.
	 */
	private void handleResultNotice() {
		setMode(MODE_WAIT);
		byte result;
		if ((result = reader.readByte()) != 1) {
			if (result == 0) {
				messageBox.showWithCode(reader.readString(),
						479);
			} else {
				messageBox.show(reader.readString());
			}
			gameData.setScreen((short) 10, true);
			clearTables();
		}
	}

	/**
	 * The title is set to an empty string when absent, so it is never left null by this reply.
	 */
	private void readTitle() {
		byte result;
		if ((result = reader.readByte()) == 1) {
			player.title = reader.readString();
		} else {
			player.title = "";
		}
	}

	public final boolean sendTurnEnd() {
		setMode(stateReady);
		outPacket.clear();
		outPacket.write(clearTextFields);
		return connection2.send(464, outPacket.toBytes());
	}

	/**
	 * Mode 0 is set first and raised to MODE_WAIT only when the flag byte is 1. serverName holds
	 * the short in decimal form.
	 */
	private void handleTimer() {
		setMode((byte) 0);
		if (reader.readByte() == 1) {
			setMode(MODE_WAIT);
		}
		serverName = String.valueOf(reader.readShort());
		messageBox.show(reader.readString());
	}

	public final boolean sendRequestItem(int id) {
		setMode(stateReady);
		outPacket.clear();
		outPacket.write(id);
		return connection2.send(463, outPacket.toBytes());
	}

	public final boolean sendTrade(int id) {
		setMode(stateReady);
		outPacket.clear();
		outPacket.write(playerId);
		outPacket.write(id);
		return connection2.send(465, outPacket.toBytes());
	}

	private void showNotice2() {
		setMode((byte) 0);
		messageBox.show(reader.readString());
	}

	public final boolean sendMove(byte value) {
		setMode(stateReady);
		outPacket.clear();
		outPacket.write(value);
		return connection2.send(467, outPacket.toBytes());
	}

	private void showError() {
		setMode((byte) 0);
		reader.readByte();
		messageBox.show(reader.readString());
	}

	public final boolean sendRefresh2() {
		outPacket.clear();
		return connection2.send(468, outPacket.toBytes());
	}

	public final boolean sendLeave() {
		setMode(stateReady);
		outPacket.clear();
		outPacket.write(playerId);
		return connection2.send(466, outPacket.toBytes());
	}

	private void showAlert() {
		setMode((byte) 0);
		messageBox.show(reader.readString());
	}

	/**
	 * Slot 4 also clears the equipped slot and drops its cache entry, keyed by the item id in
	 * decimal. slotLists is cleared by the slot index from the wire. Only after that is the index
	 * remapped for dual wield and passed to clearSlot.
	 */
	private void removeSlot() {
		activeSlot = reader.readByte();
		if (activeSlot == 4) {
			player.setEquipSlot((byte) -1);
			String key = String
					.valueOf(((Item3) player.equipped[activeSlot]).id);
			if (cacheTable.containsKey(key)) {
				cacheTable.remove(key);
			}
		}
		player.setItem((int) activeSlot, (ItemInfo) null);
		((Editor) gameData.menu
				.getEntry(gameData.menu.index)).select(lastTarget);
		player.slotLists[activeSlot]
				.removeAllElements();
		if (player.dualWield) {
			activeSlot = Actions.slotRemap[activeSlot];
		}
		player.clearSlot((short) -1,
				activeSlot);
		applyActorState(player, 3);
	}

	public final boolean sendPurchase(short s) {
		setMode(stateReady);
		outPacket.clear();
		outPacket.write(Config.version);
		outPacket.write(s);
		return connection2.send(470, outPacket.toBytes());
	}

	/**
	 * Arrays are replaced only when the count is positive. With a count of 0 the old arrays
	 * remain, and itemCount is what tells callers the list is empty.
	 */
	private void loadRanks() {
		setMode(MODE_WAIT);
		minDamage = reader.readShort();
		maxDamage = reader.readShort();
		itemCount = reader.readShort();
		if (itemCount > 0) {
			itemIds2 = new int[itemCount];
			itemNames = new String[itemCount];
			itemKinds = new byte[itemCount];
			itemLevels = new byte[itemCount];
			itemDescriptions = new String[itemCount];
			for (byte k = 0; k < itemCount; k++) {
				itemIds2[k] = reader.readInt();
				itemNames[k] = reader.readString();
				itemKinds[k] = reader.readByte();
				itemLevels[k] = reader.readByte();
				itemDescriptions[k] = reader.readString();
			}
		}
	}

	public final boolean sendSkillUse(byte kind, short s) {
		setMode(stateReady);
		outPacket.clear();
		outPacket.write(kind);
		outPacket.write(Config.version);
		outPacket.write(s);
		return connection2.send(471, outPacket.toBytes());
	}

	/**
	 * Only status 0 carries the area list. Any other status carries player details. Cost comes
	 * after kind on the wire, which differs from the order of the fields here.
	 */
	private void loadAreas() {
		setMode(MODE_WAIT);
		areaStatus = reader.readByte();
		if (areaStatus == 0) {
			PacketBuffer packet = reader;
			GameSession session = this;
			session.minDamage = packet.readShort();
			session.maxDamage = packet.readShort();
			byte count = packet.readByte();
			session.areaCount = count;
			if (count > 0) {
				session.areaIds = new int[count];
				session.areaStates = new int[count];
				session.areaCosts = new int[count];
				session.areaNames = new String[count];
				session.areaDescriptions = new String[count];
				session.areaKinds = new byte[count];
				session.areaLevels = new byte[count];
				session.areaTexts = new String[count];
				for (byte k = 0; k < count; k++) {
					session.areaIds[k] = packet.readInt();
					session.areaStates[k] = packet.readInt();
					session.areaNames[k] = packet.readString();
					session.areaKinds[k] = packet.readByte();
					session.areaCosts[k] = packet.readInt();
					session.areaDescriptions[k] = packet.readString();
					session.areaLevels[k] = packet.readByte();
					session.areaTexts[k] = packet.readString();
				}
			}
		} else {
			readPlayerDetails(reader);
		}
	}

	public final boolean sendMoveTo(byte kind, int first, int second) {
		setMode(stateReady);
		outPacket.clear();
		outPacket.write(kind);
		outPacket.write(first);
		outPacket.write(second);
		return connection2.send(472, outPacket.toBytes());
	}

	/**
	 * mode2 is 0 on success and 1 on failure. The skipped and discarded reads keep the following
	 * fields aligned. Friend arrays are only replaced when attrX is positive.
	 */
	private void handleLogin() {
		setMode(MODE_WAIT);
		if (reader.readBoolean()) {
			mode2 = 0;
			serverCode = reader.readByte();
			reader.skip();
			profileName = reader.readString();
			reader.readString();
			reader.readByte();
			attrX = reader.readByte();
			if (attrX > 0) {
				friendNames = new String[attrX];
				friendTitles = new String[attrX];
				friendKinds = new byte[attrX];
				for (byte k = 0; k < attrX; k++) {
					friendNames[k] = reader.readString();
					friendTitles[k] = reader.readString();
					friendKinds[k] = reader.readByte();
				}
			}
		} else {
			mode2 = 1;
			messageBox.show(reader.readString());
		}
	}

	public final boolean sendDrop(int id) {
		outPacket.clear();
		outPacket.write(id);
		return connection2.send(473, outPacket.toBytes());
	}

	private void showMessage() {
		messageBox.show(reader.readString());
	}

	private void showErrorMessage() {
		reader.readByte();
		messageBox.show(reader.readString());
	}

	public final boolean sendTradeOffer(byte kind, byte value, int id) {
		outPacket.clear();
		outPacket.write((byte) 0);
		outPacket.write(value);
		outPacket.write(id);
		return connection2.send(475, outPacket.toBytes());
	}

	private void showWarning() {
		messageBox.show(reader.readString());
	}

	private void loadFriends() {
		setMode(MODE_WAIT);
		byte count;
		if ((count = reader.readByte()) > 0) {
			rankIds = new int[count];
			rankNames = new String[count];
			shopMenu = new String[count];
			for (byte k = 0; k < count; k++) {
				rankIds[k] = reader.readInt();
				String s = reader.readString();
				rankNames[k] = s;
				shopMenu[k] = s;
			}
		}
	}

	public final boolean sendAcceptAll() {
		outPacket.clear();
		return connection2.send(476, outPacket.toBytes());
	}

	private void showInfo() {
		messageBox.show(reader.readString());
	}

	public final boolean sendSkip() {
		setMode(stateReady);
		outPacket.clear();
		return connection2.send(477, outPacket.toBytes());
	}

	private void loadPlayers() {
		setMode(MODE_WAIT);
		byte count = reader.readByte();
		attrY = count;
		if (count > 0) {
			optionKinds = new byte[count];
			optionNames = new String[count];
			helpLines = new String[count];
			optionIds = new int[count];
			for (byte k = 0; k < count; k++) {
				optionKinds[k] = reader.readByte();
				optionNames[k] = reader.readString();
				helpLines[k] = reader.readString();
				optionIds[k] = reader.readInt();
			}
		}
	}

	/**
	 * The count is reset along with the arrays so that callers reading attrY see no entries.
	 */
	public final void clearPlayers() {
		attrY = 0;
		optionKinds = null;
		optionNames = null;
		helpLines = null;
		optionIds = null;
	}

	public final boolean sendRefreshAll() {
		outPacket.clear();
		return connection2.send(490, outPacket.toBytes());
	}

	private void showVersion() {
		attrZ = reader.readByte();
		messageBox.showWithCode(reader.readString(), 490);
	}

	public final boolean sendPayment(byte value) {
		outPacket.clear();
		outPacket.write(value);
		return connection2.send(482, outPacket.toBytes());
	}

	private void showLine() {
		reader.readByte();
		messageBox.show(reader.readString());
	}

	/**
	 * The value is not sent. It is kept with the flag in pendingValue and flagE for later use.
	 */
	public final boolean sendBuy(byte flagValue, short value) {
		setMode(stateReady);
		outPacket.clear();
		outPacket.write(playerId);
		outPacket.write(flagValue);
		pendingValue = value;
		flagE = flagValue;
		return connection2.send(478, outPacket.toBytes());
	}

	public final boolean sendDefaultMove() {
		return sendPairAction2((byte) 0, (byte) -1);
	}

	private void loadGifts() {
		setMode(MODE_WAIT);
		giftCount = reader.readByte();
		if (giftCount > 0) {
			giftIds = new int[giftCount];
			giftNames = new String[giftCount];
			giftTexts = new String[giftCount];
			for (byte k = 0; k < giftCount; k++) {
				giftIds[k] = reader.readInt();
				giftNames[k] = reader.readString();
				giftTexts[k] = reader.readString();
			}
		}
	}

	public final boolean sendCollect(int id) {
		setMode(stateReady);
		outPacket.clear();
		outPacket.write(id);
		return connection2.send(488, outPacket.toBytes());
	}

	private void loadProfile() {
		setMode(MODE_WAIT);
		reader.readInt();
		versionText = reader.readString();
		updateUrl = reader.readString();
		reader.readString();
	}

	public final boolean sendRemove(int id) {
		setMode(stateReady);
		outPacket.clear();
		outPacket.write(id);
		return connection2.send(489, outPacket.toBytes());
	}

	/**
	 * On success the grid cell at the current menu index, column given by the first base item's
	 * id, is set to 1 before the cell is redrawn.
	 */
	private void handleFormation() {
		setMode((byte) 0);
		if (reader.readByte() == 1) {
			answerGrid[gameData.menu.index][gameData.getBaseItem(
					gameData.menu.index).get(0).getId()] = 1;
			gameData.refreshCalendarCell();
		}
		messageBox.show(reader.readString());
	}

	/**
	 * Only objects of kind 8 are looked up here.
	 */
	private void handleEffect() {
		int slot = reader.readInt();
		byte kind = reader.readByte();
		TrapUnit unit = (TrapUnit) objectManager.find(
				slot, (byte) 8);
		if (null != unit) {
			unit.setValue(kind);
		}
	}

	/**
	 * Builds its own buffer and queues it, so outPacket is left as it was.
	 */
	public final void sendChat(String text) {
		PacketBuffer packet;
		(packet = new PacketBuffer()).clear();
		packet.write(text);
		queuePacket(293, packet.toBytes());
	}

	public final void sendWhisper(String name, String text) {
		PacketBuffer packet;
		(packet = new PacketBuffer()).clear();
		packet.write(name);
		packet.write(text);
		queuePacket(570, packet.toBytes());
	}

	private void showLineText() {
		messageBox.show(reader.readString());
	}

	/**
	 * The caller picks the command code, and the payload is always the current actionCode.
	 */
	public final boolean sendAction(int command) {
		setMode(stateReady);
		outPacket.clear();
		outPacket.write(objectManager.actionCode);
		return connection2.send(command, outPacket.toBytes());
	}

	/**
	 * When counter is 486 the text opens a dialog, and any other value shows a plain message.
	 */
	private void showCheck() {
		setMode(MODE_WAIT);
		String s = reader.readString();
		if (counter == 486) {
			aiState = new DataPacket("Ki\u00ea\u0309m tra", s, 14202742,
					this, (byte) 1);
		} else {
			messageBox.show(s);
		}
	}

    /*
     * Packet handler for one game session. Each send method writes its fields into outPacket in a
     * fixed order and passes them to connection2 with a numeric message id. Each read method must
     * consume exactly the fields the reply carries, in order, or every later field in the buffer is
     * misread. Sends set the mode to stateReady. Replies with data set it to MODE_WAIT, and error
     * replies set it to 0.
     */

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

    private void readNameList() {
        // Both lists are cleared first, so an error reply leaves them null rather than holding the
        // previous result.
        rewardCounts2 = null;
        names = null;
        byte count;
        // The count is a signed byte. A value above 127 reads as negative and takes the error
        // branch, which reads a message string instead of rows.
        if ((count = reader.readByte()) > 0) {
            setMode(MODE_WAIT);
            rewardCounts2 = new int[count];
            names = new String[count];
            for (byte i = 0; i < count; i++) {
                rewardCounts2[i] = reader.readInt();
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
                    player.equipment[slot].amount = (short) value;
                    player.equipment[slot].grade = flag;
                }
            } else if (kind == 0 && inventory2.items[slot] != null) {
                inventory2.items[slot].amount = (short) value;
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
                GameScreen.actionCount2 = (byte) gameData.scrollStart;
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
                    readQuestFlags(player, 3);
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
                skillBook = new CharacterInfo();
                skillBook.visible = reader.readBoolean();
                skillBook.setType(reader.readByte());
                skillBook.level = reader.readByte();
                skillBook.read(reader);
            }
        } else {
            messageBox.show("Ba\u0323n kh\u00f4ng co\u0301 ba\u0323n \u0111\u01a1\u0300i");
        }
    }

    public final boolean sendPetSlot(int slot) {
        setMode(stateReady);
        outPacket.reset();
        outPacket.write(slot);
        return connection2.send(513, outPacket.toByteArray());
    }

    private void readFriendTable() {
        byte count = reader.readByte();
        pageCount = count;
        if (count > 0) {
            setMode(MODE_WAIT);
            hitCounts = new int[count];
            spriteIds = new short[count];
            nameRows = new String[count];
            detailRows = new String[count];
            for (int i = 0; i < count; i++) {
                spriteIds[i] = reader.readShort();
                hitCounts[i] = reader.readInt();
                String name = reader.readString();
                // This byte is used directly as an index into mapLabels, so it must lie within
                // that array.
                byte mapIndex = reader.readByte();
                nameRows[i] = new StringBuffer().append(name).append("[").append(gameData.mapLabels[mapIndex]).append("]").toString();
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
        if (hitCounts != null && hitCounts.length > 0) {
            applyEffects(spriteIds, true);
            int[] colors = new int[]{14327619};
            for (int i = 0; i < hitCounts.length; i++) {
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
        gameData.optionsUpdated = (flag == 1);
    }

    public final boolean hasPending() {
        // pendingList must be non-null here.
        if (mapObjects.size() > 0) {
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
                InfoPanel infoPanel;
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
            chance = count;
            rates = new int[count];
            cellLabels = new String[count];
            for (byte i = 0; i < count; i++) {
                rates[i] = reader.readInt();
                cellLabels[i] = reader.readString();
            }
        } else {
            // A failed reply clears the count and both arrays together, so they never disagree.
            chance = 0;
            rates = null;
            cellLabels = null;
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

    public final boolean sendTownListRequest() {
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

    private void readTextInfo() {
        setMode((byte) 0);
        detailText = reader.readString();
        gameData.showDetail = true;
    }

    /**
     * Sets the flag that sendOpenTrade clears when it sends.
     */
    private void markAwaiting() {
        countdown = 1;
    }

    public final boolean sendOpenTrade(byte b1) {
        outPacket.reset();
        outPacket.write(b1);
        // This request does not change the mode. It sends the current time and the player's object
        // id narrowed to int.
        outPacket.write(Clock.now());
        outPacket.write((int) ((PlayerStats) player).objectId);
        countdown = 0;
        return connection2.send(262, outPacket.toByteArray());
    }

    public final boolean sendUnlock() {
        setMode(stateReady);
        outPacket.reset();
        outPacket.write(playerId);
        return connection2.send(533, outPacket.toByteArray());
    }

    private void readErrorMessage() {
        setMode(MODE_WAIT);
        messageBox.show(reader.readString());
    }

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

    public final boolean sendGuildJoin(int id) {
        setMode(stateReady);
        outPacket.reset();
        outPacket.write(id);
        // The reply does not repeat the id, so readGuildScreen takes it from here. A reply must
        // follow this request.
        requestedId = id;
        return connection2.send(538, outPacket.toByteArray());
    }

    private void readGuildScreen() {
        if (reader.readBoolean()) {
            setMode(MODE_WAIT);
            guildScreen = new GuildScreen(this);
            guildScreen.guildId = requestedId;
            guildScreen.readFullGuildInfo(reader);
            itemPanel = guildScreen; // the canvas shows and keys the family info (mode 47 state 4) through itemPanel
        } else {
            setMode((byte) 0);
            messageBox.show(reader.readString());
        }
    }

    public final boolean sendPosPair(short x, short y) {
        setMode(stateReady);
        outPacket.reset();
        outPacket.write(x);
        outPacket.write(y);
        return connection2.send(539, outPacket.toByteArray());
    }

    /*
     * Every reader consumes `reader` field by field in the exact order the server wrote them; skipping
     * or reordering a read shifts every later field. The single outPacket is shared by all senders,
     * and each one resets it before writing its own fields.
     */

	// Fills the "before" and "after" columns; the int values are hundredths shown with two decimals.
	private void readStatsPanel() {
		gameScene.selectedIndex = reader.readInt();
		gameScene.petName = reader.readString();
		gameScene.petNameText = reader.readString();

		gameScene.depotNames[0] = "Tr\u01b0\u01a1\u0301c khi s\u01b0\u0309 du\u0323ng";
		// The byte is used directly as an index into Actions.actionNames, so it must lie within
		// that array.
		gameScene.depotNames[1] = Actions.actionNames[reader.readByte()];
		int top_base = reader.readInt();
		// Example: 1205 gives "12.05" and 1230 gives "12.30"; the "0" is added only when the
		// remainder is below 10.
		gameScene.depotNames[2] = "" + (top_base / 100) + "." + (top_base % 100 < 10 ? "0" : "") + (top_base % 100);
		int[] top_prices = new int[5];
		for (int i = 0; i < 5; i++) {
			top_prices[i] = reader.readInt();
			gameScene.depotNames[i + 3] = "" + (top_prices[i] / 100) + "." + (top_prices[i] % 100 < 10 ? "0" : "") + (top_prices[i] % 100);
		}
		byte top_gemCost = reader.readByte();
		gameScene.depotNames[8] = "" + top_gemCost;

		gameScene.depotDetails[0] = "Sau khi s\u01b0\u0309 du\u0323ng";
		gameScene.depotDetails[1] = Actions.actionNames[reader.readByte()];
		int bot_base = reader.readInt();
		gameScene.depotDetails[2] = "" + (bot_base / 100) + "." + (bot_base % 100 < 10 ? "0" : "") + (bot_base % 100);
		int[] bot_prices = new int[5];
		for (int i = 0; i < 5; i++) {
			bot_prices[i] = reader.readInt();
			gameScene.depotDetails[i + 3] = "" + (bot_prices[i] / 100) + "." + (bot_prices[i] % 100 < 10 ? "0" : "") + (bot_prices[i] % 100);
		}
		byte bot_gemCost = reader.readByte();
		gameScene.depotDetails[8] = "" + bot_gemCost;

		// The state is switched only after both columns are complete.
		gameScene.state = 8;
		gameScene.detailCursor = 0;
	}

	/**
	 * Unlike most senders, this one leaves the mode unchanged.
	 */
	public final boolean sendQuestAction(int obj_id) {
		outPacket.reset();
		outPacket.writeInt(obj_id);
		outPacket.writeByte((byte) 1);
		return this.connection2.send(548, outPacket.toBytes());
	}

	public final boolean sendPlayerStatus(byte status2) {
		setMode(stateReady);
		outPacket.reset();
		outPacket.writeInt(playerId);
		outPacket.writeByte(status2);
		return connection2.send(544, outPacket.toBytes());
	}

	public final boolean sendHeroInfoRequest() {
		setMode(stateReady);
		outPacket.reset();
		outPacket.writeInt(playerId);
		return this.connection2.send(545, outPacket.toBytes());
	}

	public final boolean sendHeroStatsRequest() {
		setMode(stateReady);
		outPacket.reset();
		outPacket.writeInt(playerId);
		return this.connection2.send(546, outPacket.toBytes());
	}

	private void readTimerReply() {
		setMode((byte) 0);
		reader.readByte();
		// The leading byte is read only to reach the string that follows it.
		messageBox.showCodedMessage(reader.readString(), 221);
	}

	public final boolean sendGlobalRequest() {
		outPacket.reset();
		return this.connection2.send(549, outPacket.toBytes());
	}

	// Reads the route points; the route is dropped if it was meant for another request.
	private void readPasteRoad() {
		int quantity;
		setMode((byte) 0);
		quantity = reader.readInt();
		int objCount;
		// A count of zero or less finishes the current route instead of loading a new one.
		if ((objCount = reader.readShort()) > 0) {
			setRenderLock(true);
			int x, y;
			for (int i = 0; i < objCount; ++i) {
				x = reader.readInt();
				y = reader.readInt();
				// Neither counter2 nor quantity changes inside the loop, so a mismatch stops at
				// the first point, before any pair is added to the player.
				if (counter2 != quantity) {
					messageBox.showMessage("Kh\u00f4ng th\u00ea\u0309 d\u00e2\u0303n \u0111\u01b0\u01a1\u0300ng");
					return;
				}

				player.addPair(x, y);
			}

			player.appendText("\u0110ang d\u00e2\u0303n \u0111\u01b0\u01a1\u0300ng");
			player.setComplete(false);
			player.dataCount = 0;
			return;
		}
		player.finish();
	}

	public final boolean sendPlayerQueryC() {
		setMode(stateReady);
		outPacket.reset();
		outPacket.writeInt(playerId);
		return this.connection2.send(86, outPacket.toBytes());
	}

	private void readSkillMessage() {
		setMode(MODE_WAIT);
		byte requestStatus;
		// Status 1 keeps MODE_WAIT and shows a coded message tagged 86, the same code that
		// sendPlayerQueryC sends. Any other status resets the mode to 0.
		if ((requestStatus = reader.readByte()) == 1) {
			messageBox.showCodedMessage(reader.readString(), 86);
		} else {
			setMode((byte) 0);
			messageBox.showMessage(reader.readString());
			return;
		}
	}

	public final boolean sendPlayerQueryD() {
		setMode(stateReady);
		outPacket.reset();
		outPacket.writeInt(playerId);
		return this.connection2.send(89, outPacket.toBytes());
	}

	private void readSkillPrompt() {
		setMode(MODE_WAIT);
		byte requestStatus;
		if ((requestStatus = reader.readByte()) == 1) {
			showPrompt(reader.readString());
			return;
		} else {
			setMode((byte) 0);
			messageBox.showMessage(reader.readString());
			return;
		}
	}

	public final boolean sendPlayerQueryE() {
		setMode(stateReady);
		outPacket.reset();
		outPacket.writeInt(playerId);
		return this.connection2.send(88, outPacket.toBytes());
	}

	public final boolean sendPlayerQueryF() {
		setMode(stateReady);
		outPacket.reset();
		outPacket.writeInt(playerId);
		return this.connection2.send(87, outPacket.toBytes());
	}

	private void readSkillResult() {
		setMode(MODE_WAIT);
		byte requestStatus;
		if ((requestStatus = reader.readByte()) == 1) {
			// The tag 87 matches the code sent by sendPlayerQueryF.
			messageBox.showCodedMessage(reader.readString(), 87);
		} else {
			setMode((byte) 0);
			messageBox.showMessage(reader.readString());
			return;
		}
	}

	private void readEffectNames() {
		setMode(MODE_WAIT);
		byte count = reader.readByte();
		// A negative count gives an empty array, and the loop does not run.
		effectNames2 = new String[count < 0 ? 0 : count];
		for (int i = 0; i < count; i++) {
			effectNames2[i] = reader.readString();
		}

		guildRanks = null;
		intTable = null;
	}

	public final boolean sendPairBytes(byte b1, byte b2) {
		setMode(stateReady);
		outPacket.reset();
		outPacket.writeByte(b1);
		outPacket.writeByte(b2);
		return this.connection2.send(560, outPacket.toBytes());
	}

	private void readServerText() {
		setMode((byte) 0);
		messageBox.showMessage(reader.readString());
	}

	public final boolean sendQueryA() {
		outPacket.reset();
		outPacket.writeInt(playerId);
		return this.connection2.send(577, outPacket.toBytes());
	}

	public final boolean sendQueryB() {
		outPacket.reset();
		outPacket.writeInt(playerId);
		return this.connection2.send(578, outPacket.toBytes());
	}

	public final boolean sendQueryC() {
		outPacket.reset();
		outPacket.writeInt(playerId);
		return this.connection2.send(585, outPacket.toBytes());
	}

	public final boolean sendByteCommand(byte b) {
		setMode(stateReady);
		outPacket.reset();
		outPacket.writeByte(b);
		return this.connection2.send(626, outPacket.toBytes());
	}

	private void readHeroInfo() {
		// lastUpdateTime is stamped only after all three hero fields are read.
		if (reader.readBoolean()) {
			heroKind = reader.readByte();
			heroGrade = reader.readByte();
			heroRank = reader.readShort();
			lastUpdateTime = Clock.now();
			gameData.setScreen((short) 10, false);
			return;
		}

		messageBox.showMessage(reader.readString());
	}

	public final boolean sendSetSlots(byte slot, byte subSlot) {
		// argByte2 set here is reused by sendSlotByte, sendConfirmFlag and readDescriptionInfo, so
		// this must be sent before those.
		this.activeSlot2 = slot;
		this.argByte2 = subSlot;
		setMode(stateReady);
		outPacket.reset();
		outPacket.writeByte(slot);
		outPacket.writeByte(subSlot);
		return connection2.send(579, outPacket.toBytes());
	}

	private void readGroupInfo() {
		setMode(MODE_WAIT);
		mode2 = reader.readByte();
		if (mode2 == 1) {
			optionText = reader.readString();
			optionBytes = null;
			dataMode = reader.readByte();
			// With a count of zero or less, optionBytes stays null, so users of it must check for
			// null.
			if (dataMode > 0) {
				optionBytes = new byte[dataMode];

				for (int i = 0; i < optionBytes.length; ++i) {
					optionBytes[i] = reader.readByte();
				}
			}
		} else {
			messageBox.showMessage(reader.readString());
		}
	}

	public final boolean sendSlotByte(byte b) {
		// Stored so that sendConfirmFlag and readDescriptionInfo use the same pair of slots as
		// this request.
		this.lastArgByte = b;
		setMode(stateReady);
		outPacket.reset();
		outPacket.writeByte(argByte2);
		outPacket.writeByte(lastArgByte);
		return connection2.send(580, outPacket.toBytes());
	}

	private void readDescriptionInfo() {
		setMode(MODE_WAIT);
		mode2 = reader.readByte();
		if (mode2 == 1) {
			this.descriptionLines = null;
			byte desc;
			if ((desc = reader.readByte()) > 0) {
				this.descriptionLines = new String[desc];

				for (int i = 0; i < this.descriptionLines.length; ++i) {
					this.descriptionLines[i] = reader.readString();
				}
			}

			this.fixedValue = reader.readInt();
			this.buffCount = reader.readByte();
			// Both lookups use category 0: name, level, durability and stackable come from the
			// argByte2 item, and only the bonus comes from the lastArgByte item. Both slots must
			// hold an item. For example, a name "Blade" with bonus 3 gives "Blade+3"; a bonus of 0
			// or less adds nothing.
			Item3 menuItem2 = inventory2.findItem((byte) 0, this.argByte2);
			Item3 menuItem3 = inventory2.findItem((byte) 0, this.lastArgByte);
			this.itemName = menuItem2.name;
			if (menuItem3.bonus > 0) {
				this.itemName = this.itemName + ("+" + menuItem3.bonus);
			}

			this.defaultValue = menuItem2.level;
			this.defaultCount = menuItem2.durability;
			this.defaultFlag = menuItem2.stackable;
			this.loadRecords((byte) 0);
			return;
		}
		messageBox.showMessage(reader.readString());
	}

	public final void clearTextFields() {
		optionText = null;
		optionBytes = null;
		descriptionLines = null;
	}

	public final boolean sendConfirmFlag(boolean flag) {
		setMode(stateReady);
		outPacket.reset();
		outPacket.writeByte(argByte2);
		outPacket.writeByte(lastArgByte);
		outPacket.writeBoolean(flag);
		return connection2.send(581, outPacket.toBytes());
	}

	private void readErrorText() {
		setMode(MODE_WAIT);
		mode2 = reader.readByte();
		String msg = reader.readString();
		// Codes -1, 0 and 1 show plain text. Code 2 shows a coded message tagged 581, the confirm
		// request. Any other code shows nothing and leaves MODE_WAIT set.
		switch (mode2) {
			case -1:
			case 0:
			case 1: {
				messageBox.showMessage(msg);
				return;
			}
			case 2: {
				messageBox.showMessageCode(msg, 581, 0);
				break;
			}
			default:
				break;
		}
	}

	public final boolean sendIntCommand(int obj_id) {
		setMode(stateReady);
		outPacket.reset();
		outPacket.writeByte((byte) 0);
		outPacket.writeInt(obj_id);
		outPacket.writeInt(0);
		outPacket.writeByte((byte) 0);
		return connection2.send(582, outPacket.toBytes());
	}

	public final boolean sendByteQuery(byte b) {
		setMode(stateReady);
		outPacket.reset();
		outPacket.writeByte((byte) 0);
		outPacket.writeByte(b);
		return connection2.send(583, outPacket.toBytes());
	}

	/**
	 * bytePatch must already hold at least four bytes. releaseGroups sets it to null, so calling
	 * this after a release throws.
	 */
	public final void setPatchBytes(byte a, byte b, byte c, byte d) {
		bytePatch[0] = a;
		bytePatch[1] = b;
		bytePatch[2] = c;
		bytePatch[3] = d;
	}

	// Sends the four stored bytes together with the given one.
	public final void applyPatchBytes(byte arg) {
		sendFiveBytes(this.bytePatch[0], this.bytePatch[1], this.bytePatch[2], this.bytePatch[3], arg);
	}

	public final boolean sendFiveBytes(byte a, byte b, byte c, byte d, byte e) {
		setMode(stateReady);
		outPacket.reset();
		outPacket.writeByte(a);
		outPacket.writeByte(b);
		outPacket.writeByte(c);
		outPacket.writeByte(d);
		outPacket.writeByte(e);
		return connection2.send(584, outPacket.toBytes());
	}

	// Status 2 shows a coded message; status 1 tells whether the slot at the cursor is now filled.
	private void readSkillSlots() {
		setMode((byte) 0);
		byte status = reader.readByte();
		String serverMessage = reader.readString();
		if (status != 2) {
			messageBox.showMessage(serverMessage);
			if (status == 1) {
				// When the slot is not filled, the selection is cleared and a fresh query for
				// GameScreen.selectedItem is sent. When it is filled, the group data follows in
				// this same packet.
				if (!reader.readBoolean()) {
					this.primaryGroups[GameScreen.cursorPos].selected = false;
					sendByteQuery((byte) GameScreen.selectedItem);
					return;
				}
				setMode(MODE_WAIT);
				this.mode2 = 0;
				this.primaryGroups[GameScreen.cursorPos].selected = true;
				this.readSkillGroup(this.primaryGroups[GameScreen.cursorPos]);
				// The cache is keyed by the group id as a decimal string; applyIdValue runs only
				// for ids not cached yet.
				if (!cache.containsKey(String.valueOf(this.primaryGroups[GameScreen.cursorPos].groupId))) {
					applyIdValue((byte) 5, this.primaryGroups[GameScreen.cursorPos].groupId);
					gameData.counts2[GameScreen.cursorPos] = this.primaryGroups[GameScreen.cursorPos].groupId;
					return;
				}
			}
		} else {
			messageBox.showCodedMessage(serverMessage, 584);
		}
	}

	public final void initSkillGroups() {
		// primaryGroups must already be allocated with at least three elements.
		for (int i = 0; i < 3; i++) {
			primaryGroups[i] = new SkillGroup();
		}
	}

	private void readSkillGroup(SkillGroup sg) {
		sg.groupId = reader.readShort();
		sg.groupName = reader.readString();
		sg.cost = reader.readInt();
		sg.subCount = reader.readByte();
		if (sg.subCount > 0) {
			sg.subNames = new String[sg.subCount];
			byte n = sg.subCount;
			for (byte i = 0; i < n; i++) {
				sg.subNames[i] = reader.readString();
			}
		}

		// These two values are read and skipped.
		reader.readShort();
		reader.readString();
		sg.ratingBonus = reader.readInt();
		sg.optionCount = reader.readByte();
		if (sg.optionCount > 0) {
			sg.optionNames = new String[sg.optionCount];

			for (byte i = 0; i < sg.optionCount; ++i) {
				sg.optionNames[i] = reader.readString();
			}
		}

		sg.rank = reader.readInt();
		sg.tier = reader.readByte();
		sg.infoCount = reader.readByte();
		// A negative count gives an empty array, and the loop does not run.
		sg.infoLines = new String[sg.infoCount < 0 ? 0 : sg.infoCount];

		for (int i = 0; i < sg.infoCount; ++i) {
			sg.infoLines[i] = reader.readString();
		}

	}

	// Fills the primary groups; when one of them is empty, a list of secondary groups follows.
	private void readGroupList() {
		int srcMonsters = 0;
		if (reader.readBoolean()) {
			setMode(MODE_WAIT);
			groupCount = reader.readByte();
			if (groupCount != 0) {
				for (byte i = 0; i < groupCount && i < primaryGroups.length; ++i) {
					primaryGroups[i].selected = reader.readByte() == 1;
					if (primaryGroups[i].selected) {
						readSkillGroup(primaryGroups[i]);
					} else {
						// Any unselected slot means a secondary list follows, after all the
						// primary entries.
						srcMonsters = 1;
					}
				}

				if (srcMonsters != 0) {
					byte secondaryCount = reader.readByte();
					this.secondaryGroups = new SkillGroup[secondaryCount < 0 ? 0 : secondaryCount];

					for (byte i = 0; i < secondaryCount; ++i) {
						this.secondaryGroups[i] = new SkillGroup();
						this.secondaryGroups[i].itemId = reader.readByte();
						this.secondaryGroups[i].groupId = reader.readShort();
						this.secondaryGroups[i].groupName = reader.readString();
						this.secondaryGroups[i].ratingBonus = reader.readInt();
						this.secondaryGroups[i].subCount = reader.readByte();
						if (this.secondaryGroups[i].subCount > 0) {
							this.secondaryGroups[i].subNames = new String[this.secondaryGroups[i].subCount];

							for (byte j = 0; j < this.secondaryGroups[i].subCount; ++j) {
								this.secondaryGroups[i].subNames[j] = reader.readString();
							}
						}
					}
				}
			}

		} else {
			setMode((byte) 0);
			messageBox.showMessage(reader.readString());
		}
	}

	public final void releaseGroups() {
		if (this.primaryGroups != null) {
			for (int i = this.primaryGroups.length - 1; i >= 0; --i) {
				if (this.primaryGroups[i] != null) {
					this.primaryGroups[i].release();
				}
			}

			// After release, primaryGroups is null, so initSkillGroups needs a new array first.
			this.primaryGroups = null;
		}

		if (this.secondaryGroups != null) {
			for (int i = this.secondaryGroups.length - 1; i >= 0; --i) {
				if (this.secondaryGroups[i] != null) {
					this.secondaryGroups[i].release();
				}
			}

			this.secondaryGroups = null;
		}

		if (this.bytePatch != null) {
			this.bytePatch = null;
		}

	}

	public final boolean sendIntQueryA(int obj_id) {
		setMode(stateReady);
		outPacket.reset();
		outPacket.writeInt(obj_id);
		return connection2.send(591, outPacket.toBytes());
	}

	public final boolean sendIntQueryB(int obj_id) {
		setMode(stateReady);
		outPacket.reset();
		outPacket.writeInt(obj_id);
		return connection2.send(590, outPacket.toBytes());
	}

	public final boolean sendHeroPosition() {
		setMode(stateReady);
		outPacket.reset();
		outPacket.writeInt(gameData.selectX);
		outPacket.writeInt(gameData.selectZ);
		return connection2.send(589, outPacket.toBytes());
	}

	private void readSkillEntry(Skill skill) {
		skill.skillId = reader.readInt();
		skill.skillLevel = reader.readShort();
		skill.skillName = reader.readString();
		skill.kind = reader.readByte();
		skill.maxLevel = reader.readByte();
		skill.cost = reader.readByte();
		skill.description = reader.readString();
		// The value is either text or a number, depending on the type byte.
		if ((Skill.valueType = reader.readByte()) == 1) {
			Skill.textValue = reader.readString();
		} else {
			Skill.intValue = reader.readInt();
		}

		skill.extra = reader.readShort();
	}

	public final boolean sendIntQueryC(int obj_id) {
		setMode(stateReady);
		outPacket.reset();
		outPacket.writeInt(obj_id);
		return connection2.send(594, outPacket.toBytes());
	}

	private void readSkillEntries() {
		byte n;
		if ((n = reader.readByte()) > 0) {
			setMode(MODE_WAIT);
			this.gameData.buttons = new Skill[n];

			for (int i = 0; i < n; ++i) {
				this.gameData.buttons[i] = new Skill();
				Skill dataSkill;
				(dataSkill = this.gameData.buttons[i]).skillId = reader.readInt();
				dataSkill.skillLevel = reader.readShort();
				dataSkill.skillName = reader.readString();
				dataSkill.maxLevel = reader.readByte();
				dataSkill.cost = reader.readByte();
			}
		} else {
			messageBox.showMessage(reader.readString());
			setMode((byte) 0);
		}
	}

	public final boolean sendIndexedShort(int index, short value) {
		// The counter is cleared before the request goes out.
		GameScreen.actionCount2 = 0;
		setMode(stateReady);
		outPacket.reset();
		outPacket.writeInt(index);
		outPacket.writeShort(value);
		return connection2.send(601, outPacket.toBytes());
	}

	private void readSkillMenu() {
		setMode((byte) 0);
		if (reader.readBoolean()) {
			byte skillType = reader.readByte();
			byte level = reader.readByte();
			byte maxLevel = reader.readByte();
			String effectText = reader.readString();
			String typeLabel = skillType == 0 ? "Ky\u0303 n\u0103ng chu\u0309 \u0111\u00f4\u0323ng"
					: "Ki\u0303 n\u0103ng bi\u0323 \u0111\u00f4\u0323ng";
			menuItems.removeAllElements();
			dialogItems.removeAllElements();
			sendTwoStrings(itemName, Config.colorTable[0]);
			// Level and max level are joined by "/", so 3 and 5 give "3/5" after the label.
			sendTwoStrings("C\u00e2\u0301p:" + level + "/" + maxLevel, Config.colorTable[4]);
			sendTwoStrings(typeLabel, Config.colorTable[2]);
			sendTwoStrings("Hi\u00ea\u0323u qua\u0309 ki\u0303 n\u0103ng:", Config.colorTable[0]);
			sendTwoStrings(effectText, Config.colorTable[3]);

			gameData.dialogOpen = true;
			// Points the cursor at the last row; it becomes -1 if the list is empty.
			menuCursor = (byte) (menuItems.size() - 1);
			return;
		}

		messageBox.showMessage(reader.readString());
	}

	public final boolean sendRefreshQuery() {
		setMode(stateReady);
		outPacket.reset();
		return connection2.send(597, outPacket.toBytes());
	}

	public final boolean sendToggleFlag2(boolean flag) {
		setMode(stateReady);
		outPacket.reset();
		// true is sent as 1 and false as 0.
		int value = flag ? 1 : 0;
		outPacket.writeByte((byte) value);
		return connection2.send(619, outPacket.toBytes());
	}

	private void readObjectList() {
		byte msgType;
		// Only message type 5 carries an object list; any other type is ignored after its first
		// byte.
		if ((msgType = reader.readByte()) != 5) {
			return;
		}

		inventory2.slotCount = reader.readByte();
		// A negative slot count is clamped to 0, which gives an empty entry array.
		if (inventory2.slotCount < 0) {
			inventory2.slotCount = 0;
		}
		inventory2.entries = new ItemEntry[inventory2.slotCount];
		inventory2.initSlots();
		byte itemCount = reader.readByte();
		inventory2.itemCount = (byte) itemCount;

		for (byte i = 0; i < itemCount; ++i) {
			byte slotIndex = reader.readByte();
			// The entry is read even when its slot index is out of range, so the rest of the
			// packet stays aligned; only the store into the array is skipped.
			ItemEntry entry = (ItemEntry) this.readItemEntry(false);
			if (slotIndex >= 0 && slotIndex < inventory2.entries.length) {
				inventory2.entries[slotIndex] = entry;
			}
		}
	}

	public final boolean sendMapCode(byte mapCode) {
		setMode(stateReady);
		outPacket.reset();
		outPacket.writeByte(mapCode);
		// Remembered locally; readMapBytes later overwrites it with the server's value.
		this.mapCode = mapCode;
		return connection2.send(641, outPacket.toBytes());
	}

	private void readMapBytes() {
		if (reader.readBoolean()) {
			setMode(MODE_WAIT);
			mapCode = reader.readByte();
			byte byteCount;
			// A count of zero or less leaves mapBytes as it was. The message below is shown on
			// both paths.
			if ((byteCount = reader.readByte()) > 0) {
				mapBytes = new byte[byteCount];

				for (int i = 0; i < byteCount; ++i) {
					mapBytes[i] = reader.readByte();
				}
			}

		} else {
			setMode((byte) 0);
		}

		messageBox.showMessage(reader.readString());
	}

	private void readBoardCollection() {
		readCollection(player);
	}

	// Entries with id -1 carry no further data; others are stored as {id, value} pairs.
	private void readCollection(CharacterStats group) {
		// The list is cleared first, so it holds only this packet's entries.
		group.entries.removeAllElements();
		byte entryTotal = reader.readByte();

		for (int i = 0; i < entryTotal; ++i) {
			short id;
			if ((id = reader.readShort()) != -1) {
				short[] pair;
				(pair = new short[2])[0] = id;
				short value = reader.readShort();
				// This trailing byte is read and discarded.
				reader.readByte();
				pair[0] = id;
				pair[1] = value;
				group.entries.addElement(pair);
			}
		}

	}

	public final boolean sendTargetId(int obj_id) {
		setMode(stateReady);
		outPacket.reset();
		outPacket.writeInt(obj_id);
		currentTargetId = obj_id;
		return connection2.send(643, outPacket.toBytes());
	}

	private void readBattleResult() {
		setMode((byte) 0);
		// The target id comes from the last sendTargetId, looked up by its decimal string. The
		// lookup gives null when no actor has that id, and that null is passed on to applyBoard.
		CharacterStats group = (CharacterStats) objectManager.actorMap.get(String.valueOf(currentTargetId));
		byte result = reader.readByte();
		WorldState.renderFlag = true;
		// There are always 15 slots. They are read only when the result is 1; otherwise all stay
		// null.
		ItemEntry[] items = new ItemEntry[15];
		if (result == 1) {
			for (int i = 0; i < 15; ++i) {
				boolean present;
				if (present = reader.readBoolean()) {
					items[i] = (ItemEntry) readItemEntry(true);
				} else {
					items[i] = null;
				}
			}
		}

		this.gameData.state = 6;
		boardRenderer.applyBoard(group, items);
	}

    private void applyUnitUpdates() {
        int id1 = 0;
        PlayerStats en = null;
        byte dataRemaining = reader.readByte();
        boolean dataFlag = (dataRemaining & 1) != 0;

        int id = reader.readInt();
        byte mode = reader.readByte();
        int oldId1 = reader.readInt();
        byte mode2 = reader.readByte();
        reader.readShort();
        byte typeFlags = reader.readByte();
        short[] coords = new short[2];
        // Coordinates are on the wire only for type flags 0 and 1. For any other flag nothing is
        // read and both stay 0, so the read order must match the sender.
        if (typeFlags == 0 || typeFlags == 1) {
            coords[0] = reader.readShort();
            coords[1] = reader.readShort();

        }
        int hp = reader.readInt();
        int mp = reader.readInt();
        byte hpPct = reader.readByte();
        byte mpPct = reader.readByte();
        boolean extraDataFlag;
        if (mode == 3 && ((PlayerStats) player).objectId == id)
            extraDataFlag = Config.isEnabled((byte) 2, (byte) 5);
        else
            extraDataFlag = Config.isEnabled((byte) 2, (byte) 4);


        // The attack result is read before any entity lookup so the stream stays aligned even when
        // the attacker is not found.
        AttackResult extra = new AttackResult((byte) 1);
        extra.readFrom(reader);
        extra.hasChanges = extraDataFlag;

        en = (PlayerStats) objectManager.findEntity(id, mode);
        if (en != null) {
            if (typeFlags == 1)
                en.cellCounts = coords;
            else if (typeFlags == 0)
                en.offset = en.computeOffset(coords[0], coords[1], false);
            if (mode == 2) {
                ((EnemyUnit) en).refreshEnemy();
            }
            if (en.alive) {
                id1 = 1;
                if (mode == 3 && ((PlayerStats) player).objectId == id) {
                    if (en.state != 1 && en.stateValue != mpPct)
                        en.setFrame(hpPct, mpPct);
                } else {
                    en.setFrame(hpPct, mpPct);
                }

            }
        }

        PlayerStats p2 = (PlayerStats) objectManager
                .findEntity(oldId1, mode2);
        // A slot is added even when the secondary actor is missing or dead, so this entry always
        // keeps its position in the list.
        if (p2 != null && p2.alive) {
            extra.entries.addElement(p2);
        } else {
            extra.entries.addElement(null);
        }

        byte count = reader.readByte();
        boolean bl11 = false;
        for (int j = 0; j < count; j++) {
            byte b5 = 0;
            int j2 = reader.readInt();
            byte mode3 = reader.readByte();
            // Marks that the attacker is also among its own targets. In that case the header hp
            // and mp are not applied at the end.
            if ((id == j2) && (mode == mode3))
                bl11 = true;
            byte effect = reader.readByte();
            int speed = reader.readInt();
            int delay = reader.readInt();
            int mode4 = reader.readInt();
            int type = reader.readInt();
            byte called = reader.readByte();
            String textMsg = "";
            // The text field is present only when the flag is 1 and the attacker mode is 8 or 3.
            // Skipping this condition would misalign every later field.
            if (called == 1) {
                if ((mode == 8) || (mode == 3)) {
                    textMsg = reader.readString();
                }
            }
            if (((j2 == ((PlayerStats) player).objectId) && (mode3 == 3))) {
                // When the local player loses hp to some other unit, the attacker becomes the
                // target, but only while the player is targeting itself and busyCount is 0.
                if ((mode4 < this.player.hp) && ((id != j2) || (mode != mode3))) {
                    if (en != null) {
                        if ((protocolVersion == 0x15) || (protocolVersion == 0x1e)) {
                            messageBox.addLine("Chu\u0301 y\u0301! Ba\u0323n \u0111ang nh\u00e2\u0323n"
                                    + ((PlayerStats) en).nickname + "T\u00e2\u0301n c\u00f4ng");
                        }
                    }
                    if (((objectManager.targetId == ((PlayerStats) player).objectId))
                            && (objectManager.targetMode == 3)) {
                        if (player.busyCount == 0) {
                            objectManager.targetId = id;
                            objectManager.targetMode = mode;
                        }
                    }
                }
            }
            PlayerStats en1 = (PlayerStats) objectManager
                    .findEntity(j2, mode3);
            setEntityState(en1, mode3);
            if (en1 != null) {
                if (en1.alive) {
                    extra.entries.addElement(en1);
                }
                short topY = ((Position) en1).topY;
                // Hit effects are shown when the target or the attacker is the local player or an
                // ally, or when a mode 8 attacker's id equals player.dropRate.
                boolean isCurrentPlayer = (mode3 == 3 && (j2 == ((PlayerStats) player).objectId || this.actorMap
                        .containsKey(String.valueOf(j2)))) || (mode == 3 && (id == ((PlayerStats) player).objectId || this.actorMap
                        .containsKey(String.valueOf(id)))) || (mode == 8 && id == this.player.dropRate);
                if (isCurrentPlayer) {
                    b5 = 1;
                    if (mode == 3 && id != ((PlayerStats) player).objectId) {
                        // Hits dealt by an ally other than the player are hidden unless option (2,
                        // 2) is on.
                        if ((this.actorMap.containsKey(String.valueOf(id)))
                                && (!Config.isEnabled((byte) 2, (byte) 2))) {
                            b5 = 0;
                        }
                    }
                    if (b5 != 0) {
                        if (effect == 0) {
                            en1.applyBasicEffect(((Position) en1).posX,
                                    topY, -1, mode);
                        } else if (effect == 4) {

                            // Effect 4 shows speed and delay separately. Positive values are drawn
                            // one tile higher through applyEffectA, and negative ones are negated
                            // and passed to applyEffectB.
                            if (speed > 0) {
                                en1.applyEffectA(speed,
                                        ((Position) en1).posX, (short) (topY - Config.tileSize), -1, mode);
                            } else if (speed < 0) {
                                en1.applyEffectB(-speed,
                                        ((Position) en1).posX, topY, (byte) 1, (byte) 2, -1, mode);
                            }
                            if (delay < 0) {
                                en1.applyEffectB(-delay,
                                        ((Position) en1).posX, topY, (byte) 1, (byte) 1, -1, mode);
                            } else if (delay > 0) {
                                en1.applyEffectA(delay,
                                        ((Position) en1).posX, (short) (topY - Config.tileSize), -1, mode);
                            }
                        } else if (effect == 1) {
                            en1.applyEffectC(
                                    ((Position) en1).posX, topY,
                                    -1, mode);
                        } else if (effect == 2) {
                            en1.applyEffectD(
                                    ((Position) en1).posX, topY,
                                    -1, mode);
                        } else if (effect == 3) {
                            en1.applyEffectE(
                                    ((Position) en1).posX, topY,
                                    -1, mode);
                        } else if (effect == 6) {
                            en1.applyEffectF(
                                    ((Position) en1).posX, topY,
                                    -1, mode);
                        } else if (effect == 8) {
                            en1.applyEffectG(
                                    ((Position) en1).posX, topY,
                                    -1, mode);
                        } else if (effect == 7) {
                            en1.applyEffectH(
                                    ((Position) en1).posX, topY,
                                    -1, mode);
                        } else if (effect == 9) {
                            en1.applyEffectI(
                                    ((Position) en1).posX, topY,
                                    -1, mode);
                        } else if (effect == 10) {
                        } else {
                            if (speed > 0) {
                                en1.applyEffectB(speed,
                                        ((Position) en1).posX, topY, (byte) -1, (byte) 0, -1, mode);
                            } else if (speed < 0) {
                                en1.applyEffectB(-speed,
                                        ((Position) en1).posX, topY,
                                        (byte) 1, (byte) 2, -1, mode);
                            }
                        }
                        // For the local player, the delay value is also shown with variant 1 when
                        // negative or 3 when positive.
                        if ((mode3 == 3)
                                && (j2 == ((PlayerStats) player).objectId)) {
                            if (delay < 0) {
                                en1.applyEffectB(-delay,
                                        ((Position) en1).posX, topY, (byte) 1, (byte) 1, -1, mode);
                            } else if (delay > 0) {
                                en1.applyEffectB(delay,
                                        ((Position) en1).posX, topY, (byte) 1, (byte) 3, -1, mode);
                            }
                        }
                    }
                }
                // The new hp is stored whether or not any effect was drawn.
                en1.hp = mode4;
                en1.setSpeed(type);
                updateActorState(en1);
                // Targets still above 0 hp are done here, and the rest of the loop handles a
                // death.
                if (mode4 > 0)
                    continue;
                // Clamps negative hp to 0.
                en1.hp = 0;
                if ((id == lastRefresh) && Config.optionFlags[2][5]) {
                    objectManager.trackedKill = true;
                }
                // The local player's death builds the death message from the attacker's name and
                // lastMessage, then clears turn state and reloads the character.
                if ((mode3 == 3)
                        && (j2 == ((PlayerStats) player).objectId)) {
                    PlayerStats actor = (PlayerStats) objectManager
                            .findEntity(id, mode);
                    if (actor != null) {
                        String head = null;
                        if ((mode == 3)
                                || (mode == 8)) {
                            head = "Ba\u0323n bi\u0323" + textMsg
                                    + ((PlayerStats) actor).nickname
                                    + "Ch\u00ea\u0301t r\u00f4\u0300i";
                        } else {
                            head = "Ba\u0323n bi\u0323" + ((PlayerStats) actor).nickname
                                    + "Ch\u00ea\u0301t r\u00f4\u0300i";
                        }
                        message = head + lastMessage;
                    } else
                        message = lastMessage;
                    message += " N\u00ea\u0301u kh\u00f4ng th\u01b0\u0323c hi\u00ea\u0323n thao ta\u0301c na\u0300o, sau 10s h\u00ea\u0323 th\u00f4\u0301ng t\u01b0\u0323 \u0111\u00f4\u0323ng ng\u0103\u0301t li\u00ean k\u00ea\u0301t tro\u0300 ch\u01a1i cu\u0309a ba\u0323n.";
                    resetTurnState();
                    waiting = false;
                    snapshotRound();
                    reloadCharacter();
                } else {
                    // Another unit's death ends the turn if it was the last actor and drops it as
                    // the target if it was targeted.
                    if ((j2 == lastActorId)
                            && (mode3 == lastActionType)) {
                        resetTurnState();
                    }
                    if ((j2 == this.objectManager.targetId)
                            && (mode3 == this.objectManager.targetMode)) {
                        this.objectManager.clearTarget();
                        this.objectManager.targetView.waiting = false;
                    }
                }
                // The bounds are strict. Only a unit inside them plays the death pose on layer 2,
                // and anything else is hidden on layer 0.
                if ((((Position) en1).posX > this.objectManager.minX)
                        && (((Position) en1).posX < this.objectManager.maxX)
                        && (((Position) en1).posY > this.objectManager.minY)
                        && (((Position) en1).posY < this.objectManager.maxY)) {
                    en1.setPose((byte) 2);
                    en1.setFrame((byte) 4,
                            Clock.loadImage(
                                    en1, this.objectManager
                                            .findEntity(id, mode)));
                    en1.setLayer((byte) 2);
                } else {
                    en1.setLayer((byte) 0);
                    en1.setFrame((byte) 0,
                            en1.stateValue);
                    en1.visibleFlag = false;
                }
            }
        }
        // The header hp and mp are applied to the attacker only when it was not in the target
        // list.
        if (!bl11) {
            PlayerStats t = (PlayerStats) this.objectManager
                    .findEntity(id, mode);
            if (t != null) {
                t.hp = hp;
                t.mp = mp;
                updateActorState(t);
                if (t.hp > 0) {
                } else {
                    t.hp = 0;
                    // Unlike the death inside the loop, the local player's death here does not
                    // reload the character.
                    if ((mode == 3)
                            && (id == ((PlayerStats) player).objectId)) {
                        resetTurnState();
                        this.waiting = false;
                        snapshotRound();
                    } else {
                        if ((id == lastActorId)
                                && (mode == lastActionType)) {
                            resetTurnState();
                        }
                        if ((id == this.objectManager.targetId)
                                && (mode == this.objectManager.targetMode)) {
                            this.objectManager.clearTarget();
                            this.objectManager.targetView.waiting = false;
                        }
                    }
                    if ((((Position) t).posX > this.objectManager.minX)
                            && (((Position) t).posX < this.objectManager.maxX)
                            && (((Position) t).posY > this.objectManager.minY)
                            && (((Position) t).posY < this.objectManager.maxY)) {
                        t.setPose((byte) 2);
                        t.setFrame(
                                (byte) 4, t.stateValue);
                        t
                                .setLayer((byte) 2);
                    } else {
                        t.setLayer((byte) 0);
                        t.setFrame(
                                (byte) 0, t.stateValue);
                        t.visibleFlag = false;
                    }
                }
            }
        }
        // The attack result is attached when the attacker was found alive, or whenever bit 0 of
        // the first byte is set.
        if ((id1 != 0) || (dataFlag)) {
            PlayerStats atk = (PlayerStats) objectManager
                    .findEntity(id, mode);
            if (atk != null) {
                atk.attachBuffer(extra);
            }
        }
        CharacterStats p = null;
        if (mode == 3) {
            p = (CharacterStats) objectManager.findEntity(
                    id, mode);
            if (p != null) {
                p.applyStatus();
            }
        }
    }

    private void showChallengeRequest() {
        boolean boolType = reader.readBoolean();
        // True carries a challenger id and name and shows a prompt with code 114 holding that id.
        // False carries only a name.
        if (boolType) {
            int duelId = reader.readInt();
            String duelName = reader.readString();
            String msg = duelName;
            msg += "tha\u0301ch \u0111\u00e2\u0301u v\u01a1\u0301i ba\u0323n, ti\u00ea\u0301p nh\u00e2\u0323n kh\u00f4ng?";
            messageBox.showPrompt(msg,
                    114, duelId);
        } else {
            String duelName = reader.readString();
            String msg = duelName + "c\u01b0\u0323 tuy\u00ea\u0323t tha\u0301ch \u0111\u00e2\u0301u cu\u0309a ba\u0323n!";
            messageBox.show(msg);
        }
    }

    private void onPlayerLeft() {
        int expelId = reader.readInt();
        this.objectManager.nameMap
                .get(String.valueOf(expelId));
        // The byte after the id is kept before the status changes to 4.
        lastCommand3 = reader.readByte();
        setStatus((short) 4);
    }

    private void showTimeLimitWarning() {
        byte seconds = reader.readByte();
        // A positive count shows the countdown warning, and 0 or less shows the returned message.
        if (seconds > 0) {
            String msg = "Ba\u0323n v\u01b0\u01a1\u0323t qua\u0301 pha\u0323m vi quy\u00ea\u0301t \u0111\u00e2\u0301u!";
            msg += seconds + "s sau kh\u00f4ng quay la\u0323i se\u0303 thua!";
            messageBox.show(msg);
        } else {
            messageBox.show("Ba\u0323n \u0111a\u0303 quay la\u0323i pha\u0323m vi quy\u00ea\u0301t \u0111\u00e2\u0301u!");
        }
    }

    private void showDuelResult() {
        String playerName = reader.readString();
        String duelName = reader.readString();
        int playerId = reader.readInt();
        int duelId = reader.readInt();
        this.objectManager.nameMap.get(String
                .valueOf(playerId));
        this.objectManager.nameMap.get(String
                .valueOf(duelId));
        // The trailing boolean chooses which of the two result messages is shown.
        if (reader.readBoolean())
            showMessage(duelName + "v\u01a1\u0301i" + playerName
                    + "nh\u00e2\u0323n thua r\u00f4\u0300i");
        else
            showMessage(playerName + "chi\u00ea\u0301n th\u0103\u0301ng r\u00f4\u0300i"
                    + duelName);
    }

    private void showMessage(String msg) {
        // Messages built here always go out as kind 7 with priority 2 on channel 0.
        ScriptState ev = new ScriptState();
        ev.kind = 7;
        ev.title = "";
        ev.setFrom(0);
        ev.setText(msg);
        ev.priority = 2;
        ev.channel = 0;
        dispatchEvent((byte) 7, ev);
    }

    private void updateUnitStates() {
        short count = reader.readShort();
        for (short i = 0; i < count; i++) {
            int id = reader.readInt();
            byte mode = reader.readByte();
            byte type = reader.readByte();
            byte level = reader.readByte();
            byte delay = reader.readByte();

            // Returns at the local player's entry, so entries after it in the list are not read.
            if ((mode == 3)
                    && (id == ((PlayerStats) player).objectId)) {
                return;

            }
            PlayerStats p = (PlayerStats) objectManager
                    .findEntity(id, mode);
            if (p != null) {
                p.statusKind = type;
                p.statusLevel = level;
                p.statusValue = delay;
            }

        }
    }

    private void updateUnitTimer() {
        int id = reader.readInt();
        byte mode = reader.readByte();

        int newHp = reader.readInt();
        int newMp = reader.readInt();
        PlayerStats en = (PlayerStats) objectManager.findEntity(
                id, mode);
        if (en != null) {
            en.hp = newHp;
            en.mp = newMp;
        }
        // The trap level is present only for mode 8 and is read even when the unit is missing, to
        // keep the stream aligned.
        if (mode == 8) {
            byte trapLevel = reader.readByte();
            if (en != null) {
                TrapUnit trapEntity = (TrapUnit) en;
                trapEntity.trapLevel = trapLevel;
            }
        }
    }

    // Each set bit of the first byte announces which player values follow.
    private void applyPlayerUpdate() {
        byte dataRemaining = reader.readByte();
        if ((dataRemaining & 1) > 0) {
            this.player.gold = reader.readLong();
        }
        if ((dataRemaining & 2) > 0) {
            readQuestRewards();

        }
        if ((dataRemaining & 4) > 0) {
            int tmpHp = reader.readInt();
            // When bit 8 is not also set, the stat changes by the max-hp difference before the new
            // max is stored. For example, max 100 becoming 120 gives changeStat(20, 0).
            if ((dataRemaining & 8) <= 0) {
                player.changeStat(tmpHp
                        - this.player.maxHp, 0);
            }
            this.player.maxHp = tmpHp;
        }
        // Fields must be read in this bit order, because each bit adds its own fields to the
        // stream.
        if ((dataRemaining & 8) > 0) {
            ((PlayerStats) player).classId = reader.readShort();
            this.player.maxMp = reader.readInt();
            this.player.hp = this.player.baseHp = reader.readInt();
            this.player.setRank(reader.readInt());
            this.player.speed = ((short) reader.readUnsignedByte());
            this.player.changeStat(reader.readShort(), 0);
            this.player.setClassId(((PlayerStats) player).classId);
        }
        if ((dataRemaining & 0x20) > 0) {
            // This value is read only to skip it.
            reader.readInt();
        }
        if ((dataRemaining & 0x40) > 0) {
            this.player.rank = reader.readInt();
        }
        if ((dataRemaining & 0x80) != 0) {
            this.player.totalExp = reader.readInt();
        }
    }

    // Receives one chunk of a resource download; a first byte of 0 lists resources to drop instead.
    private void handleDownloadUpdate() {
        byte index = reader.readByte();
        if (index == 0) {
            messageBox.show("Phi\u00ean ba\u0309n sai! Ha\u0303y c\u00e2\u0323p nh\u00e2\u0323t tro\u0300 ch\u01a1i!");
            // The drop count is a single byte, so a negative value runs no iterations.
            short x = reader.readByte();
            byte kind;
            short id;
            for (int i = 0; i < x; i++) {
                kind = reader.readByte();
                id = reader.readShort();
                GameObject bl2 = (GameObject) friends.remove(kind + "_" + id);
                if (bl2 != null) {
                    bl2.loadState = 2;
                    DataCache.deleteRecord(kind, String.valueOf(id));
                }
                friends.remove(kind + "_" + id);
            }
            return;
        }

        byte kind = reader.readByte();

        short id = reader.readShort();
        String key = String.valueOf(id);
        int totalSize = reader.readInt();
        // The int read just before this is the full buffer size on a resource's first chunk, which
        // allocates the buffer and then writes at offset 0. On later chunks it is the write
        // offset.
        short partSize = reader.readShort();
        // Counted before the key lookup, so chunks for unknown resources still add to
        // receivedBytes.
        this.mpRegen += partSize;

        String k = kind + "_" + id;


        GameObject bl = (GameObject) friends.get(k);
        if (bl == null) {
            return;
        }

        if (bl.data == (null)) {
            if (totalSize < 0) {
                return;
            }
            bl.data = new byte[totalSize];
            bl.dataLength = totalSize;
            totalSize = 0;
            bl.loadState = 1;
        }

        // Rejects a chunk that would run past the buffer. The check is written as offset > length
        // - part so the sum cannot overflow int.
        if (partSize < 0 || totalSize < 0
                || totalSize > bl.data.length - partSize) {
            return;
        }
        reader.readInto(bl.data, totalSize, partSize);
        // Completion is detected when this chunk ends exactly at the declared length. For example,
        // 1000 bytes sent as 400, 400 and 200 arrive at offsets 0, 400 and 800, and 800 + 200 =
        // 1000 marks the resource loaded.
        if (bl.dataLength == (totalSize + partSize)) {
            bl.loadState = 3;
            EffectBase pl2 = DataCache.findRecord(kind, key);
            if (pl2 != null) {
                DataCache.saveRecord(pl2, false);
            }
            if (downloadMode == 1) {
                DataCache.storeRecord(bl);
                this.status = bl.getKind();
            } else if (downloadMode == 2) {
                DataCache.storeRecord(bl);
            } else {
                DataCache.cacheRecord(bl);
            }
            friends.remove(k);
            // Only when the last pending resource arrives, and cursorIndex is 2, does the game
            // state reset and loading start.
            if (friends.size() == 0) {
                this.exp = 0;
                if (cursorIndex == 2) {
                    resetGameState();
                    startLoading();
                    cursorIndex = 0;
                } else if (cursorIndex == 1) {
                    cursorIndex = 0;
                } else if (cursorIndex == 0) {
                }
            } else {
                if (cursorIndex == 2) {
                    // Progress runs from 0 to 90 by the number of resources still pending against
                    // the count kept in exp. For example, exp 10 with 4 left gives 90 - 360/10 =
                    // 54.
                    progress = (byte) (90 - friends.size() * 90
                            / this.exp);
                    this.guildName = "C\u00e2\u0323p nh\u00e2\u0323t"
                            + DataCache.statusNames[bl.getKind()]
                            + "...";
                }
            }
        }
    }

    private void resetGameState() {
        // The manager is cleared before its slot and key are set, and it is saved only afterwards.
        this.objectManager.clearAll();
        this.objectManager.slot = this.counter2;
        this.objectManager.keyString = String.valueOf(this.counter2);
        DataCache.saveRecord(this.objectManager, false);
        this.player.manager = this.objectManager;
        this.player.setLayer((byte) 0);
        this.player.setFrame(
                (byte) 0, this.player.stateValue);
        // Mode 3 with the player's own id makes the local player the target.
        this.objectManager.targetMode = 3;
        this.objectManager.targetId = ((PlayerStats) player).objectId;
        this.objectManager.pendingList = null;
        Config.currentMap = this.objectManager.mapKey;
        Config.audio.reset();
        requestMidi();
        this.player.clearEffects();
        // The view is not refreshed when cancelCode is 1.
        if (this.player.cancelCode != 1) {
            this.player.refreshView();
        }
        logs
                .removeAllElements();
    }

    private void beginMatch() {
        byte type = reader.readByte();
        // A type of 0 leaves all state untouched.
        if (type == 0) {
            return;
        } else {
            downloadMode = 0;
            boolean multi = reader.readBoolean();

            if (multi) {
                challengeActive = true;
                this.gameData.state = 0;
                this.player.visibleFlag = false;
                byte color = reader.readByte();
                // Color 1 carries an extra name string that becomes the death message.
                if (color == 1) {
                    message = reader.readString();
                    message = "Ba\u0323n bi\u0323" + message
                            + "Ch\u00ea\u0301t r\u00f4\u0300i" + " N\u00ea\u0301u kh\u00f4ng th\u01b0\u0323c hi\u00ea\u0323n thao ta\u0301c na\u0300o, sau 10s h\u00ea\u0323 th\u00f4\u0301ng t\u01b0\u0323 \u0111\u00f4\u0323ng ng\u0103\u0301t li\u00ean k\u00ea\u0301t tro\u0300 ch\u01a1i cu\u0309a ba\u0323n.";
                }
            } else {
                this.player.visibleFlag = true;
                challengeActive = false;
            }
            // Java evaluates arguments left to right, so the first short read is the first
            // coordinate.
            this.player.setPosition(reader.readShort(), reader.readShort(), true);
            ((PlayerStats) player).state = 0;
            this.player.setFrame((byte) 0,
                    (byte) 2);
            readTitleAndCodes();
            // Slots are cleared only for a non-multi start.
            if (!multi) {
                this.player.clearSlots();
            }
            this.objectManager.setPlayer(this.player);
            this.waiting = false;
            this.objectManager.targetMode = 3;
            this.objectManager.targetId = ((PlayerStats) player).objectId;
            this.objectManager.pendingList = null;
            // The match always restarts in the initial state with no respawn pending and mode 0.
            this.level = KIND_ONE;
            debugEnabled = false;
            setMode((byte) 0);
            this.progress = 0;
        }
    }

    public final void sendUpdate(boolean flag, int id, byte mode) {
        // The mode is set before the packet is built.
        setMode(mode);
        outPacket.reset();
        outPacket.writeBoolean(flag);
        outPacket.writeInt(id);
        // The payload is preceded by a one-byte length and sent under the pending request's
        // command, so pendingRequest must be set.
        outPacket.writeByte((byte) pendingRequest.payload.length);
        for (byte i = 0; i < pendingRequest.payload.length; i++) {
            outPacket.writeByte(pendingRequest.payload[i]);
        }
        this.connection2.send(pendingRequest.command, outPacket.toByteArray());

    }

    // ------------------------------------------------------------------------------------------
    // Members that the class's own code calls and that none of its pieces held.
    // ------------------------------------------------------------------------------------------

    // GameSession.15 reopens the current screen, by its id, after a submit reply.
    private void openScreen(short screenId) {
        gameData.showScreen(screenId, true);
    }

    // GameSession.13's item panels: the records that follow the reply, in loadRecords' layout of
    // that number (43 action 0: the full layout; 152: layout 1, the item as it is and after the
    // upgrade, which the upgrade page draws; the canvas's processCommand 152 opens that page).
    private void showPanel(byte panelId) {
        loadRecords(panelId);
    }

    // The skill prompt (reply 89) asks for confirmation under the request's own code.
    // The salary detail (reply 89) is the page mode 159 shows.
    private void showPrompt(String text) {
        factionNames = new String[][] {StringUtil.wrapText(text, 210)};
    }

    // A kept item's icon is registered like every other id: by its kind and its icon id.
    private void registerItem(int kind, int iconId) {
        applyIdValue((byte) kind, (short) iconId);
    }

    // A built notice goes out like GameController's messages: as a kind 7 event.
    private void showNotice(ScriptState notice) {
        dispatchEvent((byte) 7, notice);
    }

    /**
     * The list of slot `slot` of the given character, announced by a flag that the caller has
     * already read as true.
     */
    private void readQuestFlags(CharacterStats stats, int slot) {
        readQuestFlags(stats, (byte) slot, (byte) 1);
    }

    private void syncPosition(int x, int y, int value) {
        // The callers have already stopped the player (state 0, animation 0 at its facing); the
        // standing position goes to the server (133) like the rest toggle's.
        sendPosition(this.player);
    }

    // The attribute page (39) opens: a walk or target the player was on is dropped, as a
    // direction key drops it.
    private void prepareRest() {
        waiting = false;
        clearPending();
    }

    // The tables the field replies (229, 231, 235, 236) fill are dropped before a new search and
    // when the canvas leaves the field screen.
    public final void resetTargetState() {
        clearSkillTables();
    }

    // After a purchase the shop's grids show the bags as the item replies left them.
    private void refreshBag() {
        gameData.refresh();
    }

    // The quest guide and teleport ask with the player standing still at a synced place, as the
    // quest accept and reward requests do.
    private void refreshStats(CharacterStats stats) {
        stats.setAction((byte) 0);
        ((PlayerStats) stats).moveTimer = 0;
        stats.setAnimation((byte) 0, stats.direction);
        syncPosition(0, 0, (int) stats.direction);
    }

    // The placement's title block, as another player's record carries it (knockback reader):
    // [byte 1: str title, byte colour, int owner, byte title id, byte] or [byte 0: no title].
    private void readTitleAndCodes() {
        if (reader.readByte() == 1) {
            player.title = reader.readString();
            byte colorId = reader.readByte();
            player.titleColor = colorId >= 0 && colorId < Actions.titleColors.length ? Actions.titleColors[colorId] : 0;
            player.titleOwner = reader.readInt();
            player.titleId = reader.readByte();
            reader.readByte();
        } else {
            player.title = "";
            player.titleId = 0;
        }
        player.titleImage = null;
    }

    // A non-zero status of 471 is the battlefield (mode 154, loadHelpBook): its rows of our side and
    // the enemy's, as the war result (534) sends them.
    private void readPlayerDetails(PacketBuffer packet) { readRowData(packet); }

    // A line (icon id or -1, text, colour or count byte) of record `panel`, as describeItem adds them.
    private void addInfoLine(byte panel, short iconId, String text, byte value, Object extra, Object extra2) {
        addEntry(panel, iconId, text, value, (int[]) extra, (int[]) extra2);
    }

    // Like the skill send (send_skill_action): the slot's targets are rebuilt around the actor.
    private void assignActor(byte slotIndex, PlayerStats actor) {
        updateSlot(slotIndex, actor);
    }

    private void setSlotLevel(CharacterStats character, byte slot, byte level) {
        // The enhance level of another player's worn item in slot `slot` (replies 132 and 135).
        if (character != null && slot >= 0 && slot < character.equipLevels.length) {
            character.equipLevels[slot] = level;
        }
    }

    private void refreshCharacter(CharacterStats character) {
        character.updateLook();
    }

    private void applyStance(PlayerStats character, int stateType) {
        // Stance 2 takes the actor out of targeting and hides a monster (the kind 3 packet reads).
        if (character != null) {
            character.stance = stateType;
        }
    }

    // A monster about to take a hit blinks, as reply 136 shows a hit on it.
    private void setEntityState(PlayerStats entity, byte mode) {
        if (entity != null && mode == 2) {
            ((EnemyUnit) entity).onHit();
        }
    }

    // A taming skill (589, 590): the entry, under the names the taming panel (drawSkillDetail,
    // initSkillScreen) reads; the entry's short is the icon and its number the proficiency.
    private void readTamingSkill(Skill skill) {
        readSkillEntry(skill);
        skill.name = skill.skillName;
        skill.levelValue = skill.skillLevel;
        skill.gender = skill.kind;
        skill.descText = skill.description;
        skill.iconId = skill.extra;
        skill.progress = Skill.intValue;
        Skill.costText = Skill.textValue;
    }

    // As the item info reply does (onItemInfo): the detail of the item just read, its row.
    private void openItemDialog(byte type) {
        showItemInfo(itemName, defaultCount, defaultFlag);
        coords = new int[1][2];
        coords[0][0] = defaultValue;
    }

    // Like the item info reply (onItemInfo): the level and lock lines, then the text that follows.
    private void openItem(String name, short value, boolean flag) {
        showItemInfo(name, value, flag);
    }

    // Reply 340 action 1: a learned skill joins the player's skills; category 0 also goes on the
    // hotkey list (the removal branch takes both off again).
    private void addItem(Item3 item) {
        // The skill list (mode 32, buildSortedEntries) reads the record under these names: its id,
        // its icon, and its level out of the top level (the record's slot short), which the skill's
        // detail (readBattleReport) shows as maxLevel.
        item.index = item.id;
        item.tier = item.iconId;
        item.itemId = item.level;
        item.maxLevel = item.extra = item.slot;
        this.player.skills.put(item.key, item);
        if (item.category == 0) {
            this.inventory2.add(item.id);
        }
    }

    // Dispatcher cases (executeCommands) whose reader no piece holds.

    private void readInventoryItems() {
        // Items put, changed and removed in the bags, with their notices.
        readItemChanges();
    }

    // Replies 29, 30, 31 and 33 are the lists of bags 1 to 4, laid out as bag 0's (27).
    private void readCategoryOne() {
        handleSkillList();
    }

    private void readCategoryTwo() {
        readSkillArrays();
    }

    private void readCategoryThree() {
        readCategories();
    }

    private void readSkillTable() {
        readEquipmentList();
    }

    private void readInitialSetup() {
        // The answer to sendEquipmentChanges: the hotkey slots as the server now holds them.
        handleSubmitResult();
    }

    private void handleTradeRequest() {
        // The detail of the item the inspect (43) asked for, laid out as the item info reply.
        onItemInfo();
    }

    private void handleEquipSet() {
        // The bag items sendBulkData put in (chunkId and payload still name them).
        onSlotsPut();
    }

    private void handleUnequip() {
        // The slots sendRawData took out go back to the bag.
        onSlotsTaken();
    }

    private void handleItemUse() {
        // The drop sendRaw asked for, or the confirmation it needs (code 81).
        onDropCheck();
    }

    // Reply 95, the run list of mode 69 ("Cá nhân vào"/"Đội ngũ vào"): whether its entries may be
    // entered as a team (joinMode, which mode 69 reads), then the list as reply 68 lays it out.
    private void readStatusEffects() {
        this.joinMode = this.reader.readByte();
        readEventList();
    }

    private void handleMapInfo() {
        // The upgrade details of the item chosen by sendTileAction (activeSlot2, argByte2).
        onUpgradeInfo();
    }

    private void handleActionResult2() {
        // The upgrade result for the item sendTileAction chose.
        onUpgradeResult();
    }

    private void handleBirthResult() {
        // The combine result that follows the combine details of reply 155.
        onCombineResult();
    }

    // The answer to a skill or a bar item used (send_skill_action, send_do_action): the server's
    // refusal, or an empty text when it was done (its hits come as 137).
    private void readTradeOrder() {
        setMode((byte) 0);
        String refusal = reader.readString();
        if (refusal.length() > 0) {
            messageBox.show(refusal);
        }
    }

    // Reply 241, sent while playing when a mail arrives: its text is shown as a notice.
    private void readMailNotice() {
        messageBox.showNotice(reader.readString());
    }

    // The answer to the bet of mode 31 (sendOpenTrade, which ended the round): the prompt to show.
    private void handleCommand262() {
        promptState = reader.readByte();
    }

    private void handleCommand275() {
        // The reward amount and level that the canvas puts on the detail panel (processCommand 275).
        readRewardInfo();
    }

    private void readUnitUpdate() {
        // Experience progress and, on a level-up, the new level and its stats (after 281-285).
        readLevelInfo();
    }

    private void handleCommand423() {
        // The title page sendRoleRequest asked for (regenMode is the page), laid out as reply 341.
        parseTitleList();
    }

    // A notice of the quiz (no sender or reader in the pieces): its text is shown.
    private void handleCommand441() {
        messageBox.show(reader.readString());
    }

    private void handleCommand491() {
        // Another player added this one as a friend: [str name], asked whether to add them back (dialog 491).
        confirmAddFriend();
    }

    private void handleCommand492() {
        // A friend's news beside 491 (the stand-in tells of a friend coming online): [str text], shown as a notice.
        messageBox.show(reader.readString());
    }

    // Between 495 (open the second link) and 497 (close it): the second link is closed and its
    // address forgotten, so messages go over the main link again; no fields.
    private void handleCommand496() {
        shutdownConnection();
    }

    private void handleCommand499() {
        // Two ints and a text asked to confirm under 499; sendBuffRequest echoes the ints.
        readNotice();
    }

    // A notice (no sender or reader in the pieces): its text is shown.
    private void handleCommand517() {
        messageBox.show(reader.readString());
    }

    // The bulletin board ("Ba\u0309ng c\u00f4ng ca\u0301o") that request 518 asks for.
    private void handleCommand518() {
        handleDeliveryResult();
    }

    private void handleCommand547() {
        // The pet's stats before and after, for the pet screen's comparison state 8.
        readStatsPanel();
    }

    private void handleCommand626() {
        // Type 0 waits for the personal list (canvas page 177); any other type carries a text.
        handleResultMessage();
    }

    private void handleCommand640() {
        readObjectList();
    }

    // Members the canvas, the dispatcher and the screens use on the session.
    public final void addLine(String text, int color) { addOption(text, color); }
    public final void appendLine(String text, int color) { addOption(text, color); }
    public final void setWaitMode(byte mode) { setMode(mode); }
    public final void register(String a, String b, String c, String d, String e) { sendRegister(a, b, c, d, e); }
    public final boolean sendMail(String to, String title, String body, byte count, Item3[] items, byte[] slots, int gold, byte start) { return requestRoomJoin(to, title, body, count, items, slots, gold, start); }
    public final boolean sendMessage(byte channel, String text, String target, int value) { return sendChannelMessage(channel, text, target, value); }
    public final boolean sendPageChange(byte side, byte size, short page) { return sendLimitPacket(side, size, page); }
    public final boolean sendPayload(byte id, byte[] data, byte mode) { return sendItemCombine(id, data, mode); }
    public final boolean sendPurchaseAt(int x, byte y, int id, byte flag) { return sendPosAction(x, y, id, flag); }
    public final void sendResponse(short id, byte[] data, int count) { queuePacketWithCount(id, data, count); }
    // The trade screen (mode 43) offers count of the item with this id from bag slot `slot`:
    // send_trade names the slot, the item's bag (its type) and the count, as handleItemOffer
    // then takes them from the bag.
    public final boolean sendTradeConfirm(int id, byte slot, long money, boolean main, byte count) {
        byte bag = 0;
        for (byte b = 0; b < 5; b++) {
            Item3 item = inventory2.getItem(b, slot);
            if (item != null && item.id == id) {
                bag = b;
            }
        }
        return send_trade(slot, bag, count, main, slot);
    }
    public final boolean sendBankRequest(byte slot, byte type, long amount, boolean main, byte index) { return send_trade(slot, type, amount, main, index); }
    public final boolean sendTradeStatus(boolean done, byte type) { return send_trade_complete(done, type); }
    public final boolean sendMemberAnswer(boolean yes, int id) { return sendTradeToggle(yes, id); }
    public final void addFriend(boolean add, String name) { sendFriendUpdate(add, name); }
    public final void addToBlacklist(boolean add, String name) { sendBlacklistRemove(add, name); }
    public final boolean sendDialogOk(Item3 item) { return sendItemSelect(item); }
    public final boolean sendSectionAction(byte a, byte b, int c) { return sendSkillAt(a, b, c); }
    public final void previewSealAction(byte a, byte b, byte c, byte d) { setPatchBytes(a, b, c, d); }
    public final boolean buyItem(int count, short itemId) { return send_finish(count, itemId); }
    public final boolean adjust(int id, byte cap) { return sendAdjust(id, cap); }
    // "Tho\u00e1t ngay" of the quit countdown (screen 11 state 2): quit at once.
    public final boolean setChat(boolean on) {
        quit(on);
        return true;
    }
    public final boolean send(int cmd, byte[] payload) { return connection2.send(cmd, payload); }
    public final boolean sendPacket(int cmd, byte[] payload) { return connection2.send(cmd, payload); }
    public final boolean sendChoice(byte a, int b, int c, short d, byte e) { return sendActionA(a, b, c, d, e); }
    public final boolean sendUseItem(byte kind, int value) { return send_enter(kind, value); }
    public final boolean sendItemAction(byte a, byte b, byte c, byte d) { return sendEquip(a, b, c, d); }
    public final boolean sendEquip(byte slot, byte kind) { return sendTradeOffer(slot, kind); }
    // The NPC shop's request (74): kind -1 asks to buy the good (reply 74 opens the amount entry),
    // 1 buys count of it, 11 asks about it; amount is its place in the shop's list.
    public final boolean sendItemAction(byte kind, int id, int amount, int count) { return sendItemUse(kind, (byte) amount, id, count); }
    // The answer to the server's question (reply 13): its kind, id and extra, and the answer (its
    // status for OK, 2 to decline), under 735, an id of the project's own.
    public final boolean sendDialogAnswer(int kind, int id, int extra, byte answer) {
        outPacket.reset();
        outPacket.writeByte((byte) kind);
        outPacket.writeInt(id);
        outPacket.writeInt(extra);
        outPacket.writeByte(answer);
        return connection2.send(735, outPacket.toBytes());
    }
    // Dialog 430 confirmed: the battlefield entry it asked about goes out under the project's own
    // command 751 [int target] (no piece shows the real one).
    public final boolean sendConfirmTarget(int target) {
        outPacket.reset();
        outPacket.writeInt(target);
        return connection2.send(751, outPacket.toBytes());
    }
    // The attribute page's status tab, key 0: the status's own description (reply 39) as the
    // detail text, as reply 337 shows one.
    public final boolean showItemDetail(String name, int id) {
        for (int i = 0; i < items.size(); i++) {
            AuctionItem effect = (AuctionItem) items.elementAt(i);
            if (effect.effectId == id) {
                detailText = name + "\n" + effect.description;
                gameData.dialogOpen = true;
                return true;
            }
        }
        return false;
    }
    public final boolean sendRequest(int cmd, int data) { outPacket.reset(); outPacket.writeInt(data); return connection2.send(cmd, outPacket.toBytes()); }

    /** Screens 17, 22 and 40 wait while level is 0 (set when the login is sent); the placement (10) sets KIND_ONE and the canvas goes to screen 10, a refused login sets KIND_TWO. */
    public static byte endState = KIND_ONE;
    public static String boundAccount;
    public static Hashtable pendingRequests = new Hashtable();
    public int tradePartnerId;
    public boolean aiCheck, alternateSlots, enemyPromptPending, fullscreenOpen, infoVisible, keysHeld, running, screenLocked;
    public byte apByte, confirmType, joinMode, lastLineIndex, menuDepth, npcTradeMode, promptState, scrollLine, detailScroll, equipSlot;
    public short pendingScreen, shopNpcId;
    public int actionParam, actionStep, actionValue, chatSelection, chatTargetId, friendLevel, itemMaxPlayer, itemMinLevel, itemMinMember, loadingCount, pendingChoice, pendingKey, previewIcon, previewLevel, previewPrice, previewQuality, questId, reserved2, rewardId, scrollOffset, secondaryAction, selectedCharacter, selectedCount, selectedInventoryItem, selectedItemId, selectedPrice, selectedShopSlot, skillIconId, skillTipId, skillTipSource, tierValue, tradeValue;
    /** When the session last received data; the canvas drops the link after 70 s without any. */
    public long lastReceiveTime = Clock.now();
    public int screenIndex;
    public String[][] combatStats;
    public int[][] combatColors;
    public byte[][] lineFlags;
    public String chatTargetName, previewName, skillTipName, targetName, loginInfo;
    public String[] itemIndex2 = new String[8];
    public byte[] sealParams;
    public short[] screenList;
    public int[] destinations, fameColors, slotCodes;
    public short[][] levelRows;
    public byte[] listEntries;
    public int[] npcPrices;
    public Object selectedObject, selectedStoreItem, cursor;
    public Vector entryList, toggleList, requestList, questLog;
    public KeyHandler challengeCheck;
    public byte npcType;
    public PlayerStats selectedActor;
    // Uses the bag-4 item of slot (a seed is sown) at the player's tile: 762 [short x, short y,
    // byte slot, int target], our own id; answered by 45 with what was done.
    public final boolean sendMove(short x, short y, byte slot, int target) {
        setMode(stateReady);
        outPacket.reset();
        outPacket.writeShort(x);
        outPacket.writeShort(y);
        outPacket.writeByte(slot);
        outPacket.writeInt(target);
        return connection2.send(762, outPacket.toBytes());
    }
    // The bag's drop of one slot, as the depot drops the marked slots of a bag row (38; reply 38
    // asks to confirm or names the slots dropped).
    public final boolean sendDrop(byte bag, int position, byte flag) { return sendItemCombine(bag, new byte[] {(byte) position}, flag); }
    // The auction's own list (mode 45): "Huỷ" takes a sale of one's own off (234), "Cạnh tranh"
    // bids on a listing (230), "Một giá" buys it out (232).
    public final boolean enterSlot(int listingId) { return sendLearnSkill(listingId); }
    public final boolean describeItem(int listingId) { return sendBuy(listingId); }
    public final boolean readCraftInfo(int listingId) { return sendUse(listingId); }
    // NPC function rows: each opens the page of mode action + 50, as handleEvent's default branch
    // does (65 the attributes, 106 page 156, 110-116 the panels of pages 160-166, 120 and 121 those
    // of 170 and 171, which ask the server themselves), asking first where a reply opens it; 1 and
    // 23 (no page 51 or 73) open the system settings and the quest list, 131 the event calendar.
    public final void openMenuPanel(int action) {
        switch (action) {
            case 1:
                gameData.setCursor((short) 30);
                return;
            case 2:
                ask(571);
                return;
            case 23:
                gameData.setCursor((short) 0);
                return;
            case 95:
                ask(487);
                return;
            case 105:
            case 107:
                ask(534);
                return;
            case 108:
                sendPlayerQueryE();
                return;
            case 109:
                sendPlayerQueryD();
                return;
            case 131:
                gameData.setCursor((short) 126);
                return;
            default:
                gameData.setCursor((short) (action + 50));
        }
    }

    /** A page request with no fields, under the id of the reply that opens the page. */
    private boolean ask(int cmd) {
        setMode(stateReady);
        outPacket.reset();
        return connection2.send(cmd, outPacket.toBytes());
    }
    // The dead player's choice in the death box (an option id of reply 73) goes out as 40
    // [option, a1]; reply 40 revives, or asks through dialog 40, which sends it again from
    // listEntries with 1.
    public final void selectName(byte a0, byte a1) {
        this.listEntries = new byte[] { a0 };
        sendEntryAction(a0, a1);
    }
    public final void killCount() { clearOptionArrays(); }
    public final boolean setSkillId(short skillId) { return sendIndexedShort(screenIndex, skillId); }
    // The attribute page, key 0 on a row of tab `tab`: its explanation (337).
    public final void showSlotDetail(byte tab, byte row) { send_item_detail(tab, row); }
    public final boolean selectTitle(int id) { return sendTitleSelect(id); }
    // The title page's info key: the title's text comes back in reply 425 (the page, regenMode,
    // is echoed).
    public final void showTitleInfo(int titleId) { sendRoleLevelRequest(titleId); }
    public final boolean requestActivityInfo(int id) { return sendCommandId(id); }
    public final boolean requestActivityPage(byte state, byte group) { return sendPairAction2(state, group); }
    // Leaving an activity's detail drops its travel destinations (rewardIds/Counts/Names2).
    public final void clearActivityMap() { clearRewardTable(); }
    // "Mở" on a closed activity of the calendar: reply 489 marks its cell open.
    public final void openActivity(int id) { sendRemove(id); }
    // Joining the activity chosen in pendingChoice (own request 790 [int id]); reply 294 brings
    // the calendar with its new state.
    public final void joinActivity() { sendRequest(790, pendingChoice); }
    public final boolean sendMoveAction(byte a, int b, int c, short d, byte e) { return sendActionA(a, b, c, d, e); }
    public final void update() { updateFrame(); }
    public final boolean lastTarget() { return showLoginNotices(); }
    // The frame flags (4: changed frame delay, 8: an overlong frame) gathered for the clock check's mode 3.
    public final void updateFrameFlags(byte flags) { DataCache.modeData |= flags; }
    public final void closePanels() { closeOverlays(); }
    public final boolean login(String id, String name, String code) { return sendCreateCharacter(id, name, code); }
    // The chat screen's channel and its newest kept line, as refreshChannel stores them.
    public final void openChannel(byte channel, byte line) { setSelection(channel, line); }
    // Mode 21 opens commList2 in detailPanel2; the party list from actorMap fills it, as the party
    // replies refill it.
    public final boolean requestContacts() {
        buildPlayerList();
        return true;
    }
    // The depot's item icons are asked for before page 70 is built from the items.
    public final void loadDepot(Item3[] items) { requestIconsFor(items); }
    // The attribute page (mode 115, after reply 39) shows the stat rows updateStatDisplay builds:
    // a label and a value cell per row, each with its colour.
    public final boolean requestAttributes() {
        updateStatDisplay();
        combatStats = itemNames3;
        combatColors = itemCounts2;
        return true;
    }
    public final ResourceFile createRingLayout() { return buildRowsPage(); }
    // The bag category the open page shows (showCategory).
    public final byte currentCategory() { return gameData.shownCategory; }
    /** Screen 31 opens with the version check (277) of the stored account, or of the second one when alt. */
    public final void showMenu(boolean alt) { sendLogin(alt); }
    public final boolean selectName(int id) { return sendTitleSelect(id); }
    // The player list of commList3 (name, level, faction) is built from the players on the map.
    public final void refreshRankings() { loadUnitArrays(); }
    // An abandoned quest may have held the timer.
    public final void refreshEntries() { updateNextTimer(); }
    // The inbox is asked for again once mails were deleted (213).
    public final void applyRefresh() { requestInfo(); }
    // The consign page shows the bag as the item replies left it, after a consign (233) or the
    // fee of the chosen item (244).
    public final void refreshAuction() { gameData.refresh(); }
    // After a claim (237) the results page (mode 48) is asked for again (245).
    public final void reloadAuction() { sendConfirm2(); }
    public final ResourceFile createDetailPanel() { return buildGuildPage(); }
    public final void sendItemsByType(Item3[] items) { requestIconsFor(items); }
    public final void quit(boolean countdown) { logOut(); }
    // A mail begun from the friend list (46) and discarded goes back to that list.
    public final void cancelItemAction(byte tab, byte channel) { sendItemAction(tab, channel); }
    // A row of the mall's list page (mode 33): 177 asks what it costs (the popup), 178 takes it.
    public final boolean sendSetSlot(int rowId) { return send_action(rowId); }
    public final boolean sendClearSlot() { return send_item1(); }
    public final boolean sendItemQuery(byte kind, short id, short amount, int count) { return sendItemAction(kind, id, amount, count); }
    // The shop's own-bag grid, key 0: the detail of the item in that slot of the bag shown (43).
    public final boolean sendUseSkillOnTarget(byte kind, short itemId, byte slot) { return sendSkillAt(kind, gameData.shownCategory, slot); }
    public final void reset2() { clearShop(); }
    public final void resetShop() { clearShop(); }
    public final boolean requestShopPage(int shopId, byte page) { return send_awake(shopId, page); }
    public final boolean requestItemInfo(int shopId, short itemId) { return send_action(itemId); }
    public final boolean setTradeReady(boolean ready) { return send_trade_confirm(ready); }
    // Adds slots to bag 0-4 or the depot (5): 760 [byte bag], our own id; reply 178
    // (handleUnitUpdate) grows the bag, the depot's when offerBag is 5.
    public final boolean sendSetMode(byte bag) {
        setMode(stateReady);
        offerBag = bag;
        outPacket.reset();
        outPacket.writeByte(bag);
        return connection2.send(760, outPacket.toBytes());
    }
    // Asks what the material in bag slot `slot` combines into (155; onCombineInfo reads the
    // material at lastOption, which sendOption keeps).
    public final boolean sendCombine(byte slot) { return sendOption(slot); }
    // A quest scroll asks for its quest's text (118); dialog action -1 opens it in the bag (state 7).
    public final boolean sendQuestRequest(int questId, byte action) { return sendDialogChoice(questId, action); }
    // The depot's sort with the bag number (0-4); reply 641 gives the new order to the canvas.
    public final boolean sendSort(byte bag) { return sendMapCode(bag); }
    public final void confirmQuest(int questId) { sendQuestAccept(questId); }
    // The bag's move (operation 0, target slot) and split (operation 1, amount): the same request
    // as the depot's, whose reply 263 uses the bag and slots stored here.
    public final boolean sendStackAction(byte bag, byte operation, byte slot, byte value) { return sendAttack(bag, operation, slot, value); }
    public final void closeMaterials() { clearTextFields(); }
    public final boolean sendBagCommand(byte bag) { return sendSetMode(bag); }
    // The bag's check box (player.optionEnabled): 761 [bool], our own id; answered by 45.
    public final boolean sendOptions() {
        setMode(stateReady);
        outPacket.reset();
        outPacket.writeBoolean(player.optionEnabled);
        return connection2.send(761, outPacket.toBytes());
    }
    // The quest guide and teleport first ask their ways and costs (504), which the canvas sends on.
    public final void selectEntry(int questId) { sendSkillLevel(questId); }
    public final boolean openChat(int npcId) { return sendQuestStatus(npcId); }
    // A quest row of the NPC's group 2 (action -101): the quest's talk (126), by its id.
    public final void openContact(int questId) { sendNpcTalk(questId); }
    public final boolean startChat(int npcId, byte value) { return sendDialogChoice(npcId, value); }
    // NPC row 36: the blacklist page (49, page 14).
    public final void openPage36() { sendSkillUse(); }
    // NPC row 37: the salary records (88, page 158).
    public final void openPage37() { sendPlayerQueryE(); }
    // NPC row 38: page 159 (89).
    public final void openPage38() { sendPlayerQueryD(); }
    // NPC row 55: the master list (199, page 12).
    public final void openPage55(byte a0, boolean a1) { sendSubcommand(a0, (byte) (a1 ? 1 : 0)); }
    // NPC row 56: screen 9 (274).
    public final void openPage56() { sendClose2(); }
    // NPC row 57: page 10 (189).
    public final void openPage57(boolean a0) { sendToggleFlag(a0); }
    // NPC row 58: page 108, which reply 486 opens (asked under its id).
    public final void openPage58() { ask(486); }
    // NPC row 60 opens the mall: its counters (173, screen 3) lead to its goods (mode 31) and
    // services (mode 33), which the canvas titles with the row's label.
    public final void openPage60() { send_trade_accept(); }
    // NPC row 69: the activity calendar (294, page 119).
    public final void openPage69() { sendPairAction2((byte) 0, (byte) 0); }
    // NPC row 70: screen 43 (297).
    public final void openPage70() { sendRefresh(); }
    // NPC row 71: page 133 (444).
    public final void openPage71(int a0) { sendDirectedAction(a0); }
    // NPC row 72: the mailbox (209, page 122).
    public final void openPage72() { requestInfo(); }
    // NPC row 73: page 123 (the blacklist page of 13).
    public final void openPage73() { gameData.setCursor((short) 123); }
    // NPC row 74: the guild list (470, page 137), its page a0.
    public final void openPage74(short a0) { sendPurchase(a0); }
    // NPC rows 75 and 76 (and 80 below) open a shop through 75, the shop rows of openDialogPage
    // through 478; both replies open mode 110 titled by the row's action.
    public final void openPage75(byte shop, short action) { sendItemQuantity(shop, action); }
    // NPC row 79: the family formations (432, page 129).
    public final void openPage79() { itemPanel.sendJoinAccept(); }
    public final void openPage80(int data, int action) { sendItemQuantity((byte) data, (short) action); }
    public final boolean showText(int code) { return sendRoleLevelRequest(code); }
    // NPC row 85: page 134 (392).
    public final void openPage85() { sendRequest392(); }
    // NPC row 86: the panel of page 136 (ItemBank asks the server).
    public final void openPage86() { gameData.setCursor((short) 136); }
    public final void openDialogPage(int data, int action) { sendBuy((byte) data, (short) action); }
    // NPC row 90: the panel of page 140 (ItemBank asks the server).
    public final void openPage90() { gameData.setCursor((short) 140); }
    // NPC rows 97 and 99: page 141 (477).
    public final void openPage97() { sendSkip(); }
    // The NPC's teleport stations ("D\u1ecbch tr\u1ea1m"): reply 77 lists them and opens page 63.
    public final void openPage98() { sendConfirmActor(); }
    // NPC row 100: page 150 (510).
    public final void openPage100() { sendClear(); }
    // NPC row 101: the inquiry page 142 (480).
    public final void openPage101() { sendConfirm(); }
    // NPC row 103: the prosperity levels (527, page 153).
    public final void openPage103() { sendTownListRequest(); }
    // NPC row 104: the area list (471, page 138 or 154).
    public final void openPage104() { sendSkillUse((byte) 0, (short) 1); }
    // NPC row 117: the server's settings (571, page 167), as row 125 asks them.
    public final void openPage117() { ask(571); }
    // NPC row 118: page 168, as row 119 opens it.
    public final void openPage118() { gameData.setCursor((short) 168); }
    // NPC row 122: the panel of page 172 (TradeState asks the server).
    public final void openPage122() { gameData.setCursor((short) 172); }
    // NPC rows 127 (0: the guild's founding terms, then the founding form, mode 177) and 128 (a text), 626.
    public final void openPage128(byte a0) { sendByteCommand(a0); }
    // NPC row 129: the Weibo-bound account (none yet: empty) goes out as loginInfo with 635.
    public final void selectAccount(String account) {
        loginInfo = account != null ? account : "";
    }
    // The NPC's description pages (73, page 57).
    private boolean descriptionAsked;
    public final void openScreen57() {
        descriptionAsked = sendStatsRequest();
    }
    // NPC row 14 (no page 64): the master list (450, page 12).
    public final void openScreen64() { sendLeaveGroup(); }
    // Reply 95 opens the event list of page 69.
    public final void openScreen69() { send_item2(); }
    // Reply 78 fills the depot and opens page 70.
    public final void openScreen70() { sendLogout2(); }
    // Reply 239 fills the merit exchange and opens page 77.
    public final void openScreen77() { sendSaveRequest(); }
    // NPC rows 29/51 and 30/52: the marriage pages of mode 10 (189 pages 0/4, 192 pages 1/5).
    public final void openScreen79(boolean a0) { sendToggleFlag(a0); }
    public final void openScreen80(boolean a0, boolean a1) { sendTwoFlags(a0, a1); }
    // NPC row 33: the master list (199, page 12 state 0); row 34: master and apprentices (450, state 2).
    public final void openScreen83(byte a0, byte a1) { sendSubcommand(a0, a1); }
    public final void openScreen84() { sendLeaveGroup(); }
    // NPC row 45 (no page 95): page 40 (507).
    public final void openScreen95() { sendRefreshRequest(); }
    // NPC row 46 (no page 96): the master list (200, page 12).
    public final void openScreen96(boolean a0) { sendSetPrivate(a0); }
    // NPC row 47 (no page 97): page 76, which reply 106 opens (asked under its id).
    public final void openScreen97() { ask(106); }
    // NPC row 49 (no page 99): the inquiry ("Tra ho\u0309i", reply 420, page 130), asked under its id.
    public final void openScreen99() { ask(420); }
    // Reply 249 fills the listing and opens the rank list of page 100.
    public final void openScreen100() { sendRefresh3(); }
    public final boolean openSubScreen(short page) { return sendQueryItem(page); }
    // NPC row 67, "NPC học kĩ năng": the sect's skills of the NPC talked to (401); reply 401 opens mode 117.
    public final void openScreen117() { sendCancelRequest(); }
    // Leaving the world screen for a menu, the chat or the map: the pending walk and target stop,
    // as a direction key stops them (handleKey).
    public final void clearState() {
        waiting = false;
        clearPending();
    }
    // Leaving the seal screen drops its groups and the patch bytes.
    public final void endSealSession() { releaseGroups(); }
    // Fresh groups before an item's seal details are asked for (583; readGroupList fills them).
    public final void clearSealInfo() {
        primaryGroups = new SkillGroup[3];
        initSkillGroups();
    }
    public final boolean requestItemSeal(byte slot) { return sendByteQuery(slot); }
    public final boolean sendSealAction(byte a, byte b, byte c, byte d, byte e) { return sendFiveBytes(a, b, c, d, e); }
    // Mode 117's fire on a skill: learn or raise it at the NPC (402); the reply refreshes the list.
    public final boolean sendRequestInt(int skillId) { return sendItemOption(skillId); }
    // The refine page asks the refine list of the item (508: side, slot).
    public final boolean requestItemOperation(byte side, byte slot) { return sendSlotPair(side, slot); }
    public final boolean requestItemInfo(byte kind, byte tab, int slot) { return sendSkillAt(kind, tab, slot); }
    public final void resetSlots(boolean flag) { copySlots(flag); }
    public final void loadIcons(short[] ids, boolean shared) { applyEffects(ids, shared); }
    // The shortcut page asks its commands tab's icons (Actions.ACTION_CLOSE) under this name (GameScreen.handleCommand).
    public final void canPerform(short[] ids, boolean shared) { applyEffects(ids, shared); }
    public static final byte slotType(Slot slot) { return classifySlot(slot); }
    // A family of the family ranking (mode 47, classCode 2): its info (538, state 4).
    public final boolean sendRemoveEntry(int a0) { return sendGuildJoin(a0); }
    // Key 0 of the prosperity page (153): the town's join (528; reply 528 gives its text).
    public final void setHeaderIndex(byte town) { sendTownJoin(town); }
    // The battlefield's page (mode 154): the rows readPlayerDetails read.
    public final ResourceFile loadHelpBook() { return buildRowsPage(); }
    // Back from a side's detail of the war result (mode 155): its guilds go.
    public final void resetSelection() { clearGuildLists(); }
    public final boolean selectSkill(int skillId) { return sendIntQueryB(skillId); }
    // InputForm 30 ("Nh\u00e2\u0323p da\u0303y s\u00f4\u0301 nh\u00e2\u0323n th\u01b0\u01a1\u0309ng"): the gift code, 842 [str code], our own id; 45 answers.
    public final void redeemCode(String code) {
        setMode(stateReady);
        outPacket.reset();
        outPacket.writeString(code);
        connection2.send(842, outPacket.toBytes());
    }
    // InputForm 17 gives the advanced password; the stored account's password goes with it (703).
    public final void setSecondPassword(String advanced, String unused) {
        new AccountService().createHighPassword(Config.values[0], Config.values[1], advanced);
    }
    // InputForm 33 ("Khoa\u0301 weibo"): 841 [str account, str password], our own id; 841 answers.
    public final void bindWeibo(String account, String password) {
        setMode(stateReady);
        outPacket.reset();
        outPacket.writeString(account);
        outPacket.writeString(password);
        connection2.send(841, outPacket.toBytes());
    }
    // 841 [byte 1 bound / 0 not, str account, str text]: a bound account is the one row 129 sends.
    private void readWeiboBinding() {
        setMode((byte) 0);
        boolean bound = reader.readByte() == 1;
        String account = reader.readString();
        if (bound) {
            boundAccount = account;
        }
        messageBox.show(reader.readString());
    }
    // The free-text answer of the question page (mode 143's "Khác").
    public final boolean sendAnswer(byte mode, byte answer, String text) { return sendTextAction(mode, answer, text); }
    public final boolean setPetName(String name) { return sendRenameRequest(name); }
    public final boolean resetSelection2() { return sendFields(); }
    public final void inviteToTeam(String name) { sendNewTitleAsync(name); }
    // A quick account's new character: its account info shows once it is in the world (screen 23).
    public final void onEnterGame() { showAccountInfo = "1".equals(Config.values[3]); }
    public final boolean showHelp(short page) { return sendQueryItem(page); }
    // The pet menu's "Kĩ năng": the pet's skills (513); the reply opens the pet's skill panel.
    public final void showPetDetail(int petId) { sendPetSlot(petId); }
    public final boolean sendRebirth(int petId) { return sendIntQueryA(petId); }
    public final ResourceFile createSkillPanel() { return buildSkillPanel(); }
    public final boolean sendEntryAction(byte entry, byte action) { return sendShopAction(entry, action); }
    public final boolean sendRefreshArgs() { return sendPlayerQueryC(); }
    public final boolean sendStateRequest(byte option) { return send_option(option); }
    // Dialog 233 of the auction list: buy the listing out (232).
    public final boolean sendDiscard(Object listingId) { return sendUse(((Integer) listingId).intValue()); }
    public final boolean sendIndexRequest(int value) { return sendQuantity(value); }
    public final boolean sendHideRequest(boolean skip) { return sendSkipQuest(skip); }
    public final boolean sendIdRequest() { return sendReleaseRequest(); }
    public final boolean sendTeamAnswer(boolean accept) { return sendPlayerStatus(accept); }
    public final boolean sendRewardRequest(int id) { return sendRefreshAll(); }
    public final boolean sendRefreshItems() { return sendBuffRequest(); }
    public final void sendLockChoice(byte choice) { applyPatchBytes(choice); }
    public final void setWaiting(boolean on) { waiting = on; }
    public byte overlayState;
    public int confirmTarget;
    // The canvas's bag category (the page's title and, with refresh, its grids read again).
    public final void selectCategory(byte category, boolean refresh) {
        gameData.showCategory(category);
        if (refresh) {
            gameData.refresh();
        }
    }
    // The NPC shop's sale (action 96, mode 110): the chosen or marked slots of the bag the shop
    // buys from go out with 76 [kind, bag, n, slots]; kind -1 asks the price (reply 76 then asks
    // to confirm), 1 sells.
    public final boolean sendItemToBag(byte kind, short itemId, byte count) { return sendSkillData(kind, gameData.shownCategory, gameData.getItemAt(1).getData()); }
    public final boolean requestItemDetail(byte kind, byte tab, byte slot) { return sendSkillAt(kind, tab, slot); }
    // Keeps the new aptitude of the pet that reply 547 compared (548 follows the 547 panel; no
    // wait, the pet screen goes straight back to state 6).
    public final boolean sendKeepStats(int petId) { return sendQuestAction(petId); }
    // The 547 comparison is left: no overlay of the pet screen stands over a dialog any more.
    public final void closeOverlay() { overlayState = 0; }
    /** Siege bid limits that input form 31 shows and checks; the reply that fills them and opens the form is in no piece. */
    public InfoMation siegeBid = new InfoMation(this);
}
