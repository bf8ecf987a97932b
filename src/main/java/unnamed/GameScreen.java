package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * A full-screen GameCanvas that also takes key input and runs its own loop on a thread started
 * from the constructor. It creates the GameSession and publishes it through DataCache.session.
 */
public final class GameScreen extends GameCanvas implements KeyHandler, Runnable {
	private boolean running = false;
	public long elapsedTime;
	public int frameDelay;
	private byte frameCounter;
	byte phase;
	private final int lineHeight;
	private final int fontSize;
	private final int boxHeight;
	private int tick;
	public CharacterStats player;
	boolean dialogOpen;
	private InputField textInput;
	ResourceFile menu;
	ResourceFile detailPanel2;
	private ResourceFile backupRing;
	ChoiceMenu optionMenu;
	private ChoiceMenu confirmMenu;
	GameSession gameState;
	private Cursor cursor;
	Inventory inventory;
	public boolean[] keyStates;
	boolean active;
	private volatile int pendingKey;
	private volatile boolean closed;
	private volatile boolean running2;
	short screenId;
	short pendingAction3;
	boolean visible;
	private byte pendingAction;
	public short mode;
	private short level;
	public byte pageIndex;
	public byte tabIndex;
	public static byte selectedIndex;
	public byte pageIndex2;
	byte hoverIndex;
	private byte dialogState;
	public byte state;
	public byte subState;
	public byte pageIndex3;
	public byte itemIndex;
	public static byte actionCount2;
	private static byte defaultTab = 0;
	private byte cursorIndex;
	private int menuPos;
	public int selectedId;
	public String statusText;
	String[] labels;
	private byte pendingAction2;
	private static byte KIND_NONE = 0;
	private static byte ACTION_UNEQUIP = 1;
	private static byte ACTION_ASSIGN_TO_SLOT = 2;
	private static byte ACTION_DROP = 3;
	private static byte ACTION_EXIT = 6;
	private static byte ACTION_VIEW_STATS = 10;
	private static byte ACTION_REMOVE_ENTRY = 14;
	private static byte ACTION_RENAME = 15;
	private static byte ACTION_CANCEL = 16;
	private static byte ACTION_CLEAR_ALL = 17;
	private static String[] menuItemLabels = { "Ki\u00ea\u0309m tra", "Giao di\u0323ch", "Truy\u00ea\u0300n \u00e2m",
			"M\u01a1\u0300i t\u00f4\u0309 \u0111\u00f4\u0323i", "Th\u00eam ba\u0323n",
			"Th\u00eam danh sa\u0301ch \u0111en", "Th\u00eam ba\u0323n",
			"Chuy\u00ea\u0309n kho\u0309i \u0111\u00f4\u0323i",
			"Chuy\u00ea\u0309n \u0111\u00f4\u0323i tr\u01b0\u01a1\u0309ng", "R\u01a1\u0300i \u0111\u00f4\u0323i",
			"M\u01a1\u0300i bang pha\u0301i", "Tha\u0301ch \u0111\u00e2\u0301u",
			"C\u00f4\u0301 y\u0301 t\u00e2\u0301n c\u00f4ng", "Tr\u01a1\u0309 v\u00ea\u0300", "Xoa\u0301", "Th\u01b0",
			"Tr\u01a1\u0309 v\u00ea\u0300", "Li\u00ean h\u00ea\u0323 GM" };
	private short[] bonusTable;
	public byte cursor2;
	private Graphics graphics;
	private Thread gameThread;
	public byte confirmState2;
	private byte lastScreen;
	private InputForm dialog;
	private Alert alert;
	public boolean soundOn;
	OptionsForm currentScreen;
	private byte nextScreen;
	public static int fps = 10;
	public static int itemsPerPage = 10;
	public static int barWidth = 100;
	public static int maxLevel = 100;
	private static int animationTick = 0;
	private int cursorTick;
	private boolean busy2;
	private String[] acceptLabels;
	public final String[] mapLabels;
	public short selectedRow;
	private int costValue;
	private boolean dirty;
	private boolean backHeld;
	long countdownStart;
	private byte confirmState;
	private byte[] fontSizes;
	private Item3[] itemSlots2;
	public Item3[] itemSlots;
	public byte[] counts;
	public byte currentIndex;
	public int focusIndex2;
	private byte[] inputBuffer;
	public static int depth = 1;
	public static int pathIndex = 0;
	public static String commandLog = "";
	public static String basePath = "";
	private byte cursorHold;
	private byte hasTarget;
	private boolean closing;
	public byte elementType;
	public static byte lowThreshold = 1;
	public static byte highThreshold = 9;
	private boolean awaitingDigits;
	private String[] craftMenuItems;
	byte pageCount;
	private byte[] hotkeys;
	private String[] checkLabels;
	private String[] locationNames;
	private short currentTab;
	private short listCursor2;
	private String pendingName;
	public static int counter = 0;
	public static byte bonus = 0;
	private static int auctionCount;
	Editor editor;
	public boolean confirmExit;
	private Widget inventoryView;
	private int bagCount;
	private int gridY;
	private int colX;
	private int lastSelected;
	private boolean isLoading;
	private byte lastRequest;
	private int currentIdValue;
	private int currentId;
	private int confirmIndex;
	private byte tickCount;
	public boolean confirmPending;
	private byte focusIndex;
	private byte cursorRow;
	private boolean maxedOut;
	public long lastActionTime;
	ActionMode dialog2;
	String currentName;
	private byte columnIndex;
	public static byte currentTab2 = 1;
	public boolean canDrawCharacter;
	private static int subMode = 0;
	public static int selectedItem = 0;
	public static int cursorPos = 0;
	public int[] counts2;
	private byte[] keyBuffer;
	public static boolean overrideFlag = false;
	public static boolean tutorialShown = false;
	private ShopList chatPanel;
	private int pageX;
	private int pageOffsetX;
	public String refineText;
	public int[] successRates;
	public int[] bonusRates;
	public short[] priceTable;
	public byte[] successPercents;
	public byte[] bonusPercents;
	public String[] itemNames;
	public String[] itemSuffixes;
	public String[] infoLines;
	public String levelLabel;
	public short[] levelCounts;
	public byte cursorBase;
	private byte buyMode;
	private String[] equipLabels;
	private String[] otherMenuItems;
	private byte[] actionsLayoutA;
	private byte[] actionsLayoutB;
	private byte[] actionsLayoutC;
	private byte[] confirmOptions;
	private byte dialogState2;
	private String[] commandLabels;
	private int focusSlot;
	private String message;
	private int cellPad;
	private int cellSize;
	private int listLength;
	private int listCursor;
	private String[] helpTexts;
	private String[] subMenuLabels;
	private String[] menuLabelsB;
	private final byte[] menuCodes;
	private final byte[] directionOrder;
	private String statusText2;
	public boolean busy;
	private String[] infoLabels;
	public String[] extraValues;
	private String[] activeLabels;
	public byte mapIndex;
	public short extraShort;
	private int refreshDelay;
	public int extraCount;
	static byte difficultyLevel = 3;
	public String lastMessage;
	private int scrollY;
	private String[] tabLabelsB;
	private String[] tabLabelsC;
	private String[] itemMenuLabels;
	private String commonOption;
	private String cancelCommonOption;
	private String[] confirmLabels2;
	private String[] actionLabels2;
	private String[] actionLabels3;
	private String[] tabLabels;
	private String[] equipMenuItems;
	private String[] splitMenuItems;
	private String[] useMenuItems;
	private String[] mainMenuLabels;
	private static String[] sortLabels = { "Chi\u0301nh", "Chi", "Hoa\u0323t \u0111\u00f4\u0323ng" };
	private String[] actionLabels;
	private String[][] answerTable;
	public byte[] leftMap;
	public byte[] keyCodes;
	public int highlightColor;
	public boolean closeRequested;
	private String[] menuLabels;
	public int itemIndex2;
	public Record dialogBox;
	public boolean needsRedraw;
	private Page[] pageViews;
	private int currentPage;
	private boolean[] checked;
	private Vector messages;
	private boolean batchMode;
	int pendingAction4;
	/**
	 * Integer division. With a lineHeight of 20, 268 / 20 = 13, minus 1 gives 12. This is
	 * evaluated when GameScreen is initialized, so a zero Config.lineHeight would throw
	 * ArithmeticException at that point.
	 */
	private static final byte LEVEL_CAP = (byte) (268 / Config.lineHeight - 1);
	String titleText;
	private String nameLabel;
	private String anonymousName;
	private static final String[] confirmChoices = { "Nh\u00e2\u0323n toa\u0300n b\u00f4\u0323",
			"Nh\u00e2\u0323n ti\u00ea\u0300n", "Tra\u0309 l\u01a1\u0300i", "Tra\u0309 la\u0323i" };
	private String[] hintLabels;
	String nameText;
	String characterName;
	String bodyText;
	private byte battleState;
	private byte detailIndex;
	private final String[] socialMenuItems;
	private final String[] confirmLabels;
	private byte lastAction;
	int pendingGoodIndex;
	private String[] detailMenuLabels;
	private String[] contextMenu;
	private String[] auctionMenu;
	private String[] bargainMenu;
	private String[] shopMenu;
	private String[] battleMenuLabels;
	private String[] cancelMenu;
	private String[] cancelMenuItems;
	private CharacterStats detailPanel;
	public String labelText;
	public int itemIndex3;
	private String[] emptyLabels;
	private int battleStage;
	private String[] expMenuItems;
	private int rankIndex;
	private String chatInput;
	ChatPanel chatPanel2;
	private short maxValue;
	private byte actionCount;
	private String hintText;
	private byte calendarColumns;
	String rumorText;
	boolean hintUsed;
	private int tickCount2;
	String[] pendingNames;
	private int groupOffset;
	public byte alignment;
	public byte commandSet;
	public final byte lineHeight2;
	public MenuButton[] buttons;
	private byte armorSlot;
	private byte accessorySlot;
	private boolean firstTime;

	/**
	 * Returns true only when the property whose name comes from decoding Config.propertyKey is
	 * defined. A null from getProperty means it is unset.
	 */
	public static boolean hasSystemProperty() {
		if (System
				.getProperty(Clock.decode(Config.propertyKey)) != null) {
			return true;
		}
		return false;
	}

	protected final void hideNotify() {
		// The running field marks that hiding stopped the music, and showNotify replays only when
		// it is set. stopGame clears running2, so once shutdown begins, hiding no longer touches
		// the player.
		if (ClientVersion.soundEnabled && running2) {
			Config.musicPlayer.stop();
			running = true;
		}
	}

	protected final void showNotify() {
		// Music resumes only for a non-negative musicId and never while screenId is 7 (the value
		// set at construction) or -10. For example, musicId 3 plays "/mid/3.mid". Clearing running
		// afterwards keeps a second showNotify without a hide in between from restarting the
		// track.
		if (ClientVersion.soundEnabled && Config.musicId >= 0 && screenId != 7
				&& screenId != -10) {
			if (running) {
				Config.musicPlayer.play(
						new StringBuffer().append("/mid/").append(Config.musicId)
								.append(".mid").toString());
				running = false;
			}
		}
	}

	/**
	 * This covers every slot, of which the constructor allocates 9.
	 */
	private void enableAllKeys() {
		for (byte b1 = 0; b1 < keyStates.length; b1++) {
			keyStates[b1] = true;
		}
	}

	public GameScreen() {
		// With false, game-action keys still reach the key event callbacks as well as being
		// reported through getKeyStates.
		super(false);
		elapsedTime = 0L;
		frameDelay = 40;

		lineHeight = Config.lineHeight;
		fontSize = Config.fontSize;
		boxHeight = Config.boxHeight;

		keyStates = new boolean[9];
		active = true;
		// The value -1000 means no key is pending. openDialog passes this same value to
		// keyReleased.
		pendingKey = -1000;
		closed = false;
		running2 = true;
		screenId = 7;
		visible = true;
		pendingAction = 0;

		cursorIndex = 1;

		statusText = "";
		// Five empty strings let any index from 0 to 4 be read without a null check.
		labels = new String[] { "", "", "", "", "" };

		pendingAction2 = -1;

		bonusTable = new short[] { 7, -4, 0, 5, 7, 8, 4, 17, 0, 10, 7, 15, 2, 24, 24, 3 };

		cursor2 = 0;

		this.confirmState2 = 0;

		dialog = null;
		alert = null;
		soundOn = true;

		currentScreen = null;
		nextScreen = 0;

		cursorTick = 0;

		acceptLabels = new String[] { "Loa\u0323i t\u01b0\u0323 \u0111\u00f4\u0323ng g\u01b0\u0309i",
				"Tra\u0323ng tha\u0301i" };
		mapLabels = new String[] { "Chu\u0309", "Bi\u0323", "Vo\u0300ng sa\u0301ng" };

		dirty = false;
		backHeld = false;

		confirmState = 0;
		fontSizes = new byte[10];
		itemSlots2 = new Item3[10];
		itemSlots = new Item3[10];
		counts = new byte[10];
		currentIndex = -1;
		focusIndex2 = 0;
		inputBuffer = new byte[10];

		cursorHold = 0;
		closing = false;
		elementType = -1;
		awaitingDigits = false;
		craftMenuItems = new String[] { "Ca\u0301 nh\u00e2n va\u0300o",
				"\u0110\u00f4\u0323i ngu\u0303 va\u0300o" };
		hotkeys = new byte[] { ACTION_CLEAR_ALL, ACTION_CANCEL };

		checkLabels = new String[] { "Ki\u00ea\u0309m tra ba\u0309n \u0111\u00f4\u0300",
				"Di\u0323ch chuy\u00ea\u0309n ba\u0309n \u0111\u00f4\u0300",
				"Th\u00ea\u0301 gi\u01a1\u0301i" };
		locationNames = new String[] { "Th\u00ea\u0301 gi\u01a1\u0301i",
				"Th\u00ea\u0301 gi\u01a1\u0301i - T\u01b0\u01a1ng d\u01b0\u01a1ng",
				"Th\u00ea\u0301 gi\u01a1\u0301i - Nam kinh",
				"Th\u00ea\u0301 gi\u01a1\u0301i - Y\u00ean kinh",
				"Th\u00ea\u0301 gi\u01a1\u0301i - La\u0323c d\u01b0\u01a1ng",
				"Th\u00ea\u0301 gi\u01a1\u0301i - \u0110\u00f4n hoa\u0300ng",
				"Th\u00ea\u0301 gi\u01a1\u0301i - \u0110a\u0323i ly\u0301",
				"Thanh th\u00e0nh",
				"Nh\u1eadt nguy\u1ec7t th\u1ea7n gi\u00e1o",
				"Thi\u00ean v\u01b0\u01a1ng",
				"Hoa s\u01a1n",
				"Ti\u00eau dao",
				"Ng\u0169 \u0111\u1ed9c", };
		currentTab = 0;
		listCursor2 = 0;

		confirmExit = false;

		isLoading = false;
		lastRequest = -1;
		currentIdValue = 0;

		confirmPending = false;
		focusIndex = 0;
		cursorRow = 0;
		maxedOut = false;
		lastActionTime = 0L;
		dialog2 = null;
		currentName = "";
		columnIndex = 0;
		canDrawCharacter = true;

		chatPanel = new ShopList();
		pageX = 0;
		pageOffsetX = 0;
		refineText = "";

		cursorBase = 3;

		equipLabels = new String[] { "S\u01b0\u0309a trang bi\u0323 na\u0300y",
				"S\u01b0\u0309a trang bi\u0323 tr\u00ean ng\u01b0\u01a1\u0300i",
				"S\u01b0\u0309a t\u00e2\u0301t ca\u0309 trang bi\u0323" };
		otherMenuItems = new String[] { "S\u01b0\u0309a trang bi\u0323 tr\u00ean ng\u01b0\u01a1\u0300i",
				"S\u01b0\u0309a t\u00e2\u0301t ca\u0309 trang bi\u0323" };
		// Layouts A and B differ only in the order of ACTION_UNEQUIP and ACTION_DROP.
		actionsLayoutA = new byte[] { ACTION_EXIT, ACTION_ASSIGN_TO_SLOT, ACTION_UNEQUIP, ACTION_DROP,
				ACTION_REMOVE_ENTRY, ACTION_CANCEL };
		actionsLayoutB = new byte[] { ACTION_EXIT, ACTION_ASSIGN_TO_SLOT, ACTION_DROP, ACTION_UNEQUIP,
				ACTION_REMOVE_ENTRY, ACTION_CANCEL };
		actionsLayoutC = new byte[] { ACTION_EXIT, ACTION_RENAME, ACTION_REMOVE_ENTRY, ACTION_CANCEL };
		confirmOptions = new byte[] { ACTION_REMOVE_ENTRY, ACTION_CANCEL };
		dialogState2 = 0;
		commandLabels = new String[] { "Ki\u0303 n\u0103ng", "D\u01b0\u01a1\u0323c ph\u00e2\u0309m",
				"Ch\u01b0\u0301c n\u0103ng", "Ba\u0301u v\u00e2\u0323t" };

		helpTexts = new String[] { "Phong th\u00e2\u0300n \u0111a\u0300i", "Kh\u01b0\u01a1ng t\u01b0\u0309 nha",
				"Tra\u0323ch \u0111i\u0301ch nghi\u0323ch t\u00e2\u0323p" };
		subMenuLabels = new String[] { "D\u00e2\u0303n \u0111\u01b0\u01a1\u0300ng nhi\u00ea\u0323m vu\u0323",
				"Di\u0323ch chuy\u00ea\u0309n nhi\u00ea\u0323m vu\u0323", "Nhi\u00ea\u0323m vu\u0323",
				"Nhi\u00ea\u0323m vu\u0323 la\u0300m chung", "Huy\u0309 nhi\u00ea\u0323m vu\u0323" };
		menuCodes = new byte[] { 1, 2, 5, 4, 3 };
		menuLabelsB = new String[] { "D\u00e2\u0303n \u0111\u01b0\u01a1\u0300ng nhi\u00ea\u0323m vu\u0323",
				"Di\u0323ch chuy\u00ea\u0309n nhi\u00ea\u0323m vu\u0323", "Nhi\u00ea\u0323m vu\u0323 la\u0300m chung",
				"Huy\u0309 nhi\u00ea\u0323m vu\u0323" };
		// These are the same codes as menuCodes with its third entry (5) removed. That matches
		// menuLabelsB, which is subMenuLabels without its third label, so the label arrays and
		// code arrays must be kept in step.
		directionOrder = new byte[] { 1, 2, 4, 3 };
		statusText2 = "";
		busy = false;
		infoLabels = new String[] { "T\u00ean:", "Ch\u00e2\u0301t l\u01b0\u01a1\u0323ng:", "Loa\u0323i:",
				"Mi\u00eau ta\u0309:" };
		activeLabels = null;
		mapIndex = 0;
		extraShort = 0;
		refreshDelay = 40;
		extraCount = 0;

		tabLabelsB = new String[] { "Truy\u00ea\u0300n \u00e2m", "Giao di\u0323ch", "Ki\u00ea\u0309m tra",
				"Th\u00eam ba\u0323n", "M\u01a1\u0300i t\u00f4\u0309 \u0111\u00f4\u0323i",
				"M\u01a1\u0300i gia t\u00f4\u0323c", "C\u00f4\u0301 y\u0301 t\u00e2\u0301n c\u00f4ng",
				"Th\u00eam danh sa\u0301ch \u0111en" };
		tabLabelsC = new String[] { "Ki\u00ea\u0309m tra", "Th\u00eam ba\u0323n", "\u0110u\u00f4\u0309i ",
				"Chuy\u00ea\u0309n \u0111\u00f4\u0323i tr\u01b0\u01a1\u0309ng", "Gia\u0309i ta\u0301n",
				"Truy\u00ea\u0300n \u00e2m", "Giao di\u0323ch", "Th\u00eam danh sa\u0301ch \u0111en",
				"Chuy\u00ea\u0309n tha\u0300nh \u0111oa\u0300n", "Thoa\u0301t \u0111\u00f4\u0323i" };
		itemMenuLabels = new String[] { "Ki\u00ea\u0309m tra", "Th\u00eam ba\u0323n", "Truy\u00ea\u0300n \u00e2m",
				"Giao di\u0323ch", "Th\u00eam danh sa\u0301ch \u0111en", "Thoa\u0301t \u0111\u00f4\u0323i" };
		commonOption = "C\u01b0\u01a1\u0303i chung";
		cancelCommonOption = "Hu\u0309y bo\u0309 c\u01b0\u01a1\u0303i chung";
		confirmLabels2 = new String[] { "Xin c\u01b0\u01a1\u0303i chung", "M\u01a1\u0300i c\u01b0\u01a1\u0303i chung" };
		actionLabels2 = new String[] { "Xa\u0301c nh\u00e2\u0323n giao di\u0323ch", "Xoa\u0301",
				"Xoa\u0301 toa\u0300n b\u00f4\u0323" };
		actionLabels3 = new String[] { "Xa\u0301c nh\u00e2\u0323n giao di\u0323ch", "V\u01b0\u0301t", "Cho va\u0300o" };
		tabLabels = new String[] { "Tha\u0301o", "C\u01b0\u01a1\u0300ng hoa\u0301", "Tinh luy\u00ea\u0323n",
				"Luy\u00ea\u0323n" };
		equipMenuItems = new String[] { "Trang bi\u0323", "C\u01b0\u01a1\u0300ng hoa\u0301", "Tinh luy\u00ea\u0323n",
				"Luy\u00ea\u0323n", "Di chuy\u00ea\u0309n", "V\u01b0\u0301t", "S\u0103\u0301p x\u00ea\u0301p" };
		splitMenuItems = new String[] { "Di chuy\u00ea\u0309n", "Ta\u0301ch", "H\u01a1\u0323p tha\u0300nh", "V\u01b0\u0301t",
				"S\u0103\u0301p x\u00ea\u0301p" };
		useMenuItems = new String[] { "S\u01b0\u0309 du\u0323ng", "Di chuy\u00ea\u0309n", "Ta\u0301ch", "V\u01b0\u0301t",
				"S\u0103\u0301p x\u00ea\u0301p" };
		mainMenuLabels = new String[] { "C\u01a1\u00a0b\u1ea3n", "Chi\u00ea\u0301n \u0111\u00e2\u0301u",
				"Danh vo\u0323ng", "Vinh d\u01b0\u0323", "Tra\u0323ng tha\u0301i" };
		actionLabels = new String[] { "H\u00ea\u0323 th\u00f4\u0301ng", "Chat", "Hi\u00ea\u0309n thi\u0323" };

		// leftMap is a permutation of 0 to 7, and keyCodes holds each of 8 to 15 once. Both arrays
		// have eight entries.
		leftMap = new byte[] { 0, 5, 1, 2, 6, 7, 3, 4 };
		keyCodes = new byte[] { 10, 11, 13, 14, 8, 9, 12, 15 };
		highlightColor = -1;
		closeRequested = false;
		menuLabels = new String[] { "Ho\u0300m th\u01b0 nh\u00e2\u0323n", "Vi\u00ea\u0301t th\u01b0" };

		currentPage = 0;

		messages = new Vector<>();
		batchMode = false;
		pendingAction4 = 0;

		titleText = "Ti\u00eau \u0111\u00ea\u0300 gi\u0300";
		nameLabel = "\u0110\u00ea\u0301n t\u01b0\u0300:";
		anonymousName = "V\u00f4 danh";

		hintLabels = new String[] { "KH\u00f4ng" };

		nameText = "";
		characterName = "";
		bodyText = "";

		battleState = 0;

		socialMenuItems = new String[] { "Th\u00eam ba\u0323n",
				"Tri\u00ea\u0323u h\u00f4\u0300i", "Truy\u00ea\u0300n \u00e2m",
				"Giao di\u0323ch", "M\u01a1\u0300i t\u00f4\u0309 \u0111\u00f4\u0323i",
				"Ki\u00ea\u0309m tra th\u00f4ng tin" };
		confirmLabels = new String[] { "Tru\u0323c xu\u00e2\u0301t s\u01b0 m\u00f4n" };

		detailMenuLabels = new String[] {
				"1.Chi ti\u00ea\u0301t",
				"2.Ca\u0323nh tranh",
				"3.M\u00f4\u0323t gia\u0301",
				"4.Ti\u0300m la\u0323i",
				"5.La\u0300m m\u01a1\u0301i",
				"6.X\u00ea\u0301p theo th\u01a1\u0300i gian",
				"7.X\u00ea\u0301p theo gia\u0301", "0.Quay la\u0323i" };

		contextMenu = new String[] {
				"1.N\u00f4\u0323p gia\u0301",
				"2.Xa\u0301c nh\u00e2\u0323n \u0111\u00e2\u0301u gia\u0301",
				"3.L\u00e2\u0301y la\u0323i v\u00e2\u0323t ph\u00e2\u0309m", "0.Quay la\u0323i" };
		auctionMenu = new String[] { "1.\u0110\u00e2\u0301u gia\u0301",
				"0.Quay la\u0323i" };
		bargainMenu = new String[] { "1.Ca\u0323nh tranh",
				"2.M\u00f4\u0323t gia\u0301", "0.Quay la\u0323i" };
		shopMenu = new String[] { "1.Ha\u0300ng ba\u0301n",
				"2.Ha\u0300ng ca\u0323nh tranh", "0.Quay la\u0323i" };
		battleMenuLabels = new String[] { "1.Ca\u0323nh tranh",
				"2.M\u00f4\u0323t gia\u0301", "3.Ki\u00ea\u0309m tra",
				"4.X\u00ea\u0301p theo th\u01a1\u0300i gian",
				"5.X\u00ea\u0301p theo gia\u0301", "0.Quay la\u0323i" };
		cancelMenu = new String[] { "1.Huy\u0309", "2.Ki\u00ea\u0309m tra",
				"3. X\u00ea\u0301p theo th\u01a1\u0300i gian",
				"4. X\u00ea\u0301p theo gia\u0301", "0.Quay la\u0323i" };
		cancelMenuItems = new String[] { "1.Huy\u0309", "0.Quay la\u0323i" };

		battleStage = 0;
		expMenuItems = new String[] { "\u0110\u00f4\u0309i kinh nghi\u00ea\u0323m",
				"Xin ch\u01b0\u0301c quan" };

		chatInput = "";

		maxValue = 10;
		actionCount = 0;
		hintText = "\u0110\u01a1\u0323i c\u00e2u ho\u0309i...";
		calendarColumns = 4;
		rumorText = "";
		hintUsed = false;
		tickCount2 = 0;
		groupOffset = 0;
		alignment = 0;

		// Integer arithmetic truncates toward zero, then the result is narrowed to byte. With a
		// lineHeight of 20: (268 - 140) / 20 = 6, minus 1 gives 5. Once 7 * lineHeight exceeds 268
		// the result goes negative: a lineHeight of 40 gives -12 / 20 = 0, then -1.
		lineHeight2 = (byte) ((268 - 7 * Config.lineHeight) / 20 - 1);

		armorSlot = 0;
		accessorySlot = 0;

		firstTime = true;

		setFullScreenMode(true);
		graphics = getGraphics();
		graphics.setFont(Config.font);
		// Renderer receives this same Graphics object, so the font set just above is the one it
		// draws with.
		Renderer.getInstance().setGraphics(graphics);
		screenId = 7;
		// The session is built with this screen before its inventory is read and its
		// protocolVersion is set. It is published to DataCache.session only after that.
		gameState = new GameSession(this);

		textInput = DialogManager.createInputField();
		inventory = gameState.inventory2;

		tick = GameSession.currentTime;
		gameState.protocolVersion = 7;
		DataCache.session = gameState;
		Draw.mode = 0;
		// The thread starts last, after every field above is assigned. Thread.start makes those
		// writes visible to run() on the new thread.
		gameThread = new Thread(this);
		gameThread.start();
	}

	public final void stopGame() {

		GameScreen screen = this;
		GameScreen self = this;
		// This flag is cleared first so that hideNotify stops touching the music player during
		// shutdown. The active task is stopped before the session releases its resources.
		// Config.active goes false only after Config.release, and leaving through DialogManager is
		// the last step.
		running2 = false;
		if (screen.gameState.objectManager.activeTask != null) {
			screen.gameState.objectManager.activeTask.stop();
		}
		screen.gameState.releaseResources();
		Config.release();
		Config.active = false;
		DialogManager.getInstance().exit();
	}

	public final void showAlert(String paramDataHandler, int paramSwitch) {
		// Every call builds a fresh Alert, so any earlier one is no longer referenced. The second
		// argument goes to Alert.setTimeout, which takes milliseconds or Alert.FOREVER.
		if (this.alert == null) {
			this.alert = new Alert("");
		} else {
			this.alert = null;
			this.alert = new Alert("");
		}
		this.alert.setString(paramDataHandler);
		this.alert.setTimeout(paramSwitch);
		DialogManager.getInstance().show(this.alert);
	}

	/**
	 * In mode 1, chat types 2 to 6 map to a channel index that is checked with Config.isEnabled(1,
	 * channel). Any other value leaves channel at -1 and skips the check. If the channel is off, a
	 * notice is shown and no form opens; this.dialog stays null because it is cleared first.
	 */
	public final void openDialog(int mode, boolean flag, String label,
			int value) {
		this.dialog = null;
		int channel = -1;
		if (mode == 1) {
			// maps the chat type to the index of its channel setting
			switch (value) {
			case 2:
				channel = 3;
				break;
			case 3:
				channel = 0;
				break;
			case 4:
				channel = 2;
				break;
			case 5:
				channel = 1;
				break;
			case 6:
				channel = 4;
				break;
			}
			if (channel != -1) {
				boolean allowed = Config.isEnabled((byte) 1, (byte) channel);
				if (!allowed) {
					gameState.notifier.show("Ba\u0323n \u0111a\u0303 t\u0103\u0301t k\u00eanh na\u0300y, m\u01a1\u0309 la\u0323i r\u00f4\u0300i chat.");
					return;
				}
			}
		}
		// The same -1000 no-key value that pendingKey starts with is passed here, before the form
		// takes the display.
		this.keyReleased(-1000);
		this.dialog = new InputForm(mode, flag, label, this, value);
		DialogManager.getInstance().show(this.dialog);
	}

	/**
	 * soundOn stays false while the options form is shown. enableInput sets it back to true.
	 */
	public final void showScreen(OptionsForm screen) {
		this.soundOn = false;
		this.currentScreen = screen;
		DialogManager.getInstance().show(this.currentScreen);
	}

	private void enableInput() {
		this.soundOn = true;
	}

	/**
	 * Protection is dropped and the session mode is set to 0 before this canvas is shown.
	 * nextScreen is set to 4 only after DataCache is cleared.
	 */
	public final void returnToMenu() {
		this.gameState.isProtected = false;
		this.gameState.setMode((byte) 0);
		DialogManager.getInstance().show(this);
		GameScreen screen = this;
		this.dialog = null;
		DataCache.clear();
		this.nextScreen = 4;
	}

	/**
	 * Only bit 4 (value 16) is set or cleared. The shift binds tighter than ^, so the clearing
	 * mask is 255 ^ 16 = 239 (0xEF).
	 */
	private static void setFlag(boolean flag) {
		if (flag) {
			DataCache.flags |= 1 << 4;
		} else {
			DataCache.flags &= 255 ^ 1 << 4;
		}
	}

	
}
