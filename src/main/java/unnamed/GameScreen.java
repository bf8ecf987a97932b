package unnamed;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import app.game.data.Actions;
import app.game.data.Colors;
import app.game.data.GameLabels;
import app.game.data.ItemTexts;
import app.ui.style.theme.Palette;
import game.data.source.DataSource;
import lib.chat.data.config.ChannelLimits;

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
	/**
	 * These are copied from Config once, at construction. Later changes to Config.lineHeight or
	 * the anchors do not reach this instance.
	 */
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
	/**
	 * One flag per handled key, nine in all.
	 */
	public boolean[] keyStates;
	boolean active;
	/**
	 * -1000 means no key is waiting. Every handled branch puts this value back once the key has
	 * been dealt with.
	 */
	private volatile int pendingKey;
	private volatile boolean closed;
	private volatile boolean running2;
	short screenId;
	/** The screen to return to when leaving this one. */
	short pendingAction3;
	boolean visible;
	private byte pendingAction;
	public short mode;
	private short level;
	public byte pageIndex;
	public byte tabIndex;
	/**
	 * Static, so the selection is shared by every GameScreen.
	 */
	public static byte selectedIndex;
	public byte pageIndex2;
	byte listIndex;
	private byte dialogState;
	public byte state;
	public byte subState;
	public byte pageIndex3;
	public byte itemIndex;
	/**
	 * Static and shared. Commands 118 and 126 reset it to 0.
	 */
	public static byte actionCount2;
	private static byte defaultTab = 0;
	private byte cursorIndex;
	private int menuPos;
	public int selectedId;
	public String statusText;
	String[] labels;
	private byte pendingAction2;
	private static byte KIND_NONE = 0;
	/**
	 * Action codes placed in the action layout arrays below.
	 */
	private static byte ACTION_UNEQUIP = 1;
	private static byte ACTION_ASSIGN_TO_SLOT = 2;
	private static byte ACTION_DROP = 3;
	private static byte ACTION_EXIT = 6;
	private static byte ACTION_VIEW_STATS = 10;
	/**
	 * The two action codes must differ; confirm compares the picked code with each.
	 */
	private static byte ACTION_REMOVE_ENTRY = 14;
	private static byte ACTION_RENAME = 15;
	private static byte ACTION_CANCEL = 16;
	private static byte ACTION_CLEAR_ALL = 17;
	private static String[] optionLabels = { "Ki\u00ea\u0309m tra", "Giao di\u0323ch", "Truy\u00ea\u0300n \u00e2m",
			"M\u01a1\u0300i t\u00f4\u0309 \u0111\u00f4\u0323i", "Th\u00eam ba\u0323n",
			"Th\u00eam danh sa\u0301ch \u0111en", "Th\u00eam ba\u0323n",
			"Chuy\u00ea\u0309n kho\u0309i \u0111\u00f4\u0323i",
			"Chuy\u00ea\u0309n \u0111\u00f4\u0323i tr\u01b0\u01a1\u0309ng", "R\u01a1\u0300i \u0111\u00f4\u0323i",
			"M\u01a1\u0300i bang pha\u0301i", "Tha\u0301ch \u0111\u00e2\u0301u",
			"C\u00f4\u0301 y\u0301 t\u00e2\u0301n c\u00f4ng", "Tr\u01a1\u0309 v\u00ea\u0300", "Xoa\u0301", "Th\u01b0",
			"Tr\u01a1\u0309 v\u00ea\u0300", "Li\u00ean h\u00ea\u0323 GM" };
	/**
	 * Eight x,y offset pairs for the status icons drawn around (200,88).
	 */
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
	/**
	 * Starts at 10, the rate a 100 ms frame gives. run() overwrites it with 1000 divided by the
	 * measured frame time.
	 */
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
	private int frameCount;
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
	private byte detailSource;
	private boolean closing;
	public byte elementType;
	/**
	 * Upgrade levels below lowThreshold go straight to type 0, and levels at or above
	 * highThreshold go to type 2. Only levels in between open the two-choice menu. With 1 and 9,
	 * level 0 gives 0, levels 1 to 8 open the menu, and 9 and up give 2.
	 */
	public static byte lowThreshold = 1;
	public static byte highThreshold = 9;
	private boolean awaitingDigits;
	private String[] craftMenuItems;
	byte pageCount;
	private byte[] hotkeys;
	private String[] checkLabels;
	private String[] subLabels;
	private short currentTab;
	private short listCursor2;
	private String pendingName;
	/**
	 * counter is the shop page last requested and must stay below bonus. Both are static and reset
	 * to 0 on leaving the shop, and the byte cast when requesting limits pages to 127.
	 */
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
	/** Set while a request from the dialog list is pending. */
	private boolean isLoading;
	private byte pendingOperation;
	private int pendingSlot;
	private int currentId;
	private int costValue;
	private byte drawFlag;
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
	/**
	 * subMode, selectedItem and cursorPos are static, so they are shared by every instance and
	 * outlive any one screen.
	 */
	private static int subMode = 0;
	public static int selectedItem = 0;
	public static int cursorPos = 0;
	public int[] counts2;
	private byte[] keyBuffer;
	public static boolean overrideFlag = false;
	public static boolean tutorialShown = false;
	private ShopList chatPanel;
	private int pageX;
	private int arrowOffset;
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
	/**
	 * These are the two actions offered for a pending-list entry on the blacklist screen, in
	 * display order.
	 */
	/**
	 * Action codes the confirm cursor picks between. State 2 lets the cursor reach both entries;
	 * state 3 caps it at index 0.
	 */
	private byte[] confirmOptions;
	private byte dialogState2;
	/**
	 * The order matches tabIndex 0 to 3 in the paint branches.
	 */
	private String[] commandLabels;
	/** Selected slot (0..4) of the shortcut bar. */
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
	public short barDuration;
	private int pageSize;
	public int barPos;
	static byte difficultyLevel = 3;
	public String lastMessage;
	private int scrollY;
	private String[] tradeLabels;
	private String[] friendLabels;
	private String[] itemMenuLabels;
	private String commonOption;
	private String cancelCommonOption;
	private String[] confirmLabels2;
	/**
	 * The entries match the choice numbers in the state 2 switch: 0 confirms the trade, 1 removes
	 * one entry, 2 removes all. Reordering them changes what each choice does.
	 */
	private String[] actionLabels2;
	/**
	 * Used for rows 2 and up: 0 confirms, 1 drops (goes to state 5), 2 offers an amount (case 2).
	 */
	private String[] actionLabels3;
	private String[] tabLabels;
	private String[] equipMenuItems;
	private String[] splitMenuItems;
	private String[] useMenuItems;
	private String[] mainMenuLabels;
	private static String[] sortLabels = { "Chi\u0301nh", "Chi", "Hoa\u0323t \u0111\u00f4\u0323ng" };
	private String[] actionLabels;
	// Rows indexed by candidate index; column 3 holds the entry id.
	private String[][] answerTable;
	/**
	 * Translates slot positions 0 to 7 on tab 0 into the index sent to the server. Positions
	 * outside 0 to 7 would go out of bounds.
	 */
	public byte[] leftMap;
	/**
	 * Does the same as leftMap for tab 1. It must stay the same length as leftMap, because both
	 * are indexed by the same slot position.
	 */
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
	/**
	 * Mail text is split into pages of this many lines.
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
	/**
	 * Entry order matters here. Handlers act on itemIndex, and key 0 maps to the last entry in
	 * each list.
	 */
	private String[] bargainMenu;
	private String[] shopMenu;
	/**
	 * This list has six entries, and index 5 is the back entry that stays reachable on an empty
	 * list.
	 */
	private String[] battleMenuLabels;
	private String[] cancelMenu;
	private String[] cancelMenuItems;
	private CharacterStats detailPanel;
	public String labelText;
	public int itemIndex3;
	private String[] numberedLabels;
	private int battleStage;
	private String[] expMenuItems;
	private int rankIndex;
	private String chatInput;
	PopupMenu chatPanel2;
	private short maxValue;
	private byte actionCount;
	private String hintText;
	private byte calendarColumns;
	String rumorText;
	boolean hintUsed;
	private int tickCount;
	String[] pendingNames;
	private int groupOffset;
	public byte alignment;
	public byte commandSet;
	public final byte lineHeight2;
	public Skill[] buttons;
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
		subLabels = new String[] { "Th\u00ea\u0301 gi\u01a1\u0301i",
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
		pendingOperation = -1;
		pendingSlot = 0;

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
		arrowOffset = 0;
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
		barDuration = 0;
		pageSize = 40;
		barPos = 0;

		tradeLabels = new String[] { "Truy\u00ea\u0300n \u00e2m", "Giao di\u0323ch", "Ki\u00ea\u0309m tra",
				"Th\u00eam ba\u0323n", "M\u01a1\u0300i t\u00f4\u0309 \u0111\u00f4\u0323i",
				"M\u01a1\u0300i gia t\u00f4\u0323c", "C\u00f4\u0301 y\u0301 t\u00e2\u0301n c\u00f4ng",
				"Th\u00eam danh sa\u0301ch \u0111en" };
		friendLabels = new String[] { "Ki\u00ea\u0309m tra", "Th\u00eam ba\u0323n", "\u0110u\u00f4\u0309i ",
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
		tickCount = 0;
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
		UiSkinRenderer.getInstance().setGraphics(graphics);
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

		// This flag is cleared first so that hideNotify stops touching the music player during
		// shutdown. The active task is stopped before the session releases its resources.
		// Config.active goes false only after Config.release, and leaving through DialogManager is
		// the last step.
		running2 = false;
		if (this.gameState.objectManager.activeTask != null) {
			this.gameState.objectManager.activeTask.stop();
		}
		this.gameState.releaseResources();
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
					gameState.messageBox.show("Ba\u0323n \u0111a\u0303 t\u0103\u0301t k\u00eanh na\u0300y, m\u01a1\u0309 la\u0323i r\u00f4\u0300i chat.");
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

	/*
	 * Screen that runs its own frame loop on gameThread. Key presses reach the loop through
	 * pendingKey, and each frame handles at most one of them.
	 */

	public final void run() {
		Thread thread = Thread.currentThread();

		// The loop ends when gameThread is pointed at another thread or running2 is cleared. Either
		// one stops this thread after its current frame.
		while(thread == this.gameThread && running2) {
			try {
				long frameStart = Clock.now();
				// Both counters are zeroed at the start of each frame, so the redraw flag passed to
				// drawFrame reflects only changes made during this frame.
				frameCounter = 0;
				this.phase = 0;
				// The first clause reduces to screenId == -10, so this branch runs on screen -10 or
				// whenever Connection2.ready is set.
				if (screenId <= 0 && screenId == -10 || Connection2.ready) {
					// The question about the enemy is shown once, because the pending flag is cleared
					// before the prompt opens.
					if (gameState.enemyPromptPending && screenId == 10) {
						gameState.enemyPromptPending = false;
						gameState.messageBox.showQuestion("Th\u00eam ?" + gameState.playerName2 + "la\u0300m ke\u0309 thu\u0300?", 52);
					}

					// Counts frames up to 42 and then holds there.
					if (dialogState2 < 42) {
						++dialogState2;
					}

					gameState.messageBox.tick();
					// Every handler below leaves through this label. That way exactly one handler
					// consumes the key, and the checks further down act as lower-priority fallbacks.
					keys: {
						// While Config.paused is set, the key is neither handled nor cleared. It stays
						// pending and is processed on the first frame after the pause ends.
						if (pendingKey != -1000 && !Config.paused) {
							// While gameState.dialog2 is non-zero, only screen 10 receives keys. It gets
							// them through the session's own handler.
							if (gameState.dialog2 == 0) {
								// If closed is false, the key is dropped by the reset at the end of this
								// block without being handled.
								if (closed) {
									if (backHeld) {
										handleAction();
										pendingKey = -1000;
										break keys;
									}

									// Paged digit entry. Keys -4 and -3 move pageX within 0..2, and digits
									// 1 to 9 each append a two-digit code to commandLog.
									if (dirty) {
										// Key -7 leaves without adding a code. It reopens the dialog at the
										// current depth and path.
										if (pendingKey == -7) {
											resetFlags();
											openDialog(depth, false, basePath, pathIndex);
											resetSession();
											pageX = 0;
										}

										if (pendingKey == -4 && pageX < 2) {
											++pageX;
										}

										if (pendingKey == -3 && pageX > 0) {
											--pageX;
										}

										// KEY_NUM1 to KEY_NUM9 are 49 to 57, so the digit offset is 0 to 8
										// and code runs from 0 to 26. Examples: pageX 1 with key '3' gives
										// 11, written as "=11". pageX 0 with key '5' gives 4, written as
										// "=04". Code 9 is also padded, as "=09".
										if (pendingKey >= 49 && pendingKey <= 57) {
											int code;
											if ((code = pageX * 9 + (pendingKey - 49)) > 9) {
												commandLog = commandLog + "=" + code;
											} else {
												commandLog = commandLog + "=0" + code;
											}

											resetFlags();
											openDialog(depth, false, basePath, pathIndex);
											resetSession();
											pageX = 0;
										}

										pendingKey = -1000;
										break keys;
									}

									// This is checked before the modal flags below, so the stop keys on
									// screen 100 are never swallowed by a dialog that is still flagged as
									// open.
									if (screenId == 100 && (pendingKey == -6 || pendingKey == -5 || pendingKey == -7)) {
										stopGame();
										break keys;
									}

									if (gameState.challengeActive && screenId == 10) {
										if (gameState.optionLabels.length > 0) {
											// The bound passed is the last valid option index.
											itemIndex = stepCursor(itemIndex, (byte)(gameState.optionLabels.length - 1));
											if (pendingKey != -6 && pendingKey != -5) {
												int slot;
												// Keys '1' to '9' pick options 0 to 8 directly, but only when
												// that option exists.
												if (pendingKey >= 49 && pendingKey <= 57 && (slot = pendingKey - 49) < gameState.optionLabels.length) {
													gameState.selectName(gameState.itemBuf[slot], (byte)0);
												}
											} else {
												gameState.selectName(gameState.itemBuf[itemIndex], (byte)0);
											}
										}

										// KEY_POUND opens screen 21 from the challenge list.
										if (pendingKey == 35) {
											setScreen((short)21, true);
										}

										pendingKey = -1000;
										break keys;
									}

									// The flag is replaced by tickDialog's result, so it stays set only
									// while that call keeps returning true. The dirty check below works the
									// same way.
									if (gameState.isStunned) {
										gameState.isStunned = tickDialog();
										pendingKey = -1000;
										break keys;
									}

									if (gameState.dirty) {
										gameState.dirty = tickDialog();
										pendingKey = -1000;
										break keys;
									}

									if (gameState.isRooted) {
										// A modal flag whose handler object is null clears itself. Without
										// this, the flag would swallow every key with nothing left to close
										// it.
										if (gameState.currentTimed != null) {
											gameState.currentTimed.handleKey(pendingKey);
										} else {
											gameState.isRooted = false;
										}

										pendingKey = -1000;
										break keys;
									}

									if (gameState.isDead) {
										if (gameState.currentStatus != null) {
											gameState.currentStatus.handleKey(pendingKey);
										} else {
											gameState.isDead = false;
										}

										pendingKey = -1000;
										break keys;
									}

									// The server's list menu (reply 330), shown while effectActive.
									if (gameState.effectActive) {
										if (gameState.currentEffect != null) {
											gameState.currentEffect.handleKey(pendingKey);
										} else {
											gameState.effectActive = false;
										}

										pendingKey = -1000;
										break keys;
									}

									// The AI controller sees the key first. After that, -6, -5 or -7 ends a
									// type -1 controller, while any other type ends only on -7. Ending it
									// flushes its handler.
									if (gameState.aiCheck) {
										if (gameState.aiController == null) {
											gameState.aiCheck = false;
										} else {
											gameState.aiController.handleKey(pendingKey);
											DataPacket controller = gameState.aiController;
											int key = pendingKey;
											boolean done = false;
											if (controller.type == -1) {
												if (key == -6 || key == -5 || key == -7) {
													done = true;
												}
											} else if (key == -7) {
												done = true;
											}

											if (done) {
												controller.handler.flush();
											}
										}

										pendingKey = -1000;
										break keys;
									}

									if (gameState.buffActive) {
										if (gameState.currentBuff != null) {
											gameState.currentBuff.handleKey(pendingKey);
										} else {
											gameState.buffActive = false;
										}

										pendingKey = -1000;
										break keys;
									}

									// In read-only mode every key is consumed. Only -6, -5 or -7 clears the
									// mode. It is the new character's intro, which waits for the world (10, or
									// 12 announcing the guide's step) past the screens before it.
									if (gameState.readOnly && (screenId == 10 || screenId == 12)) {
										if (pendingKey == -6 || pendingKey == -5 || pendingKey == -7) {
											gameState.readOnly = false;
										}

										pendingKey = -1000;
										break keys;
									}

									// While pendingAction2 is positive, screen dispatch is skipped. In that
									// state, -6, -5 or -7 stops the game only when state is 1.
									if (pendingAction2 <= 0) {
										if (screenId == 24) {
											gameState.navigator.handleKey(pendingKey);
										} else if (screenId == -10) {
											if (gameState.screen != null) {
												gameState.screen.handleKey(pendingKey);
											}
										} else if (screenId == 31) {
											// Stopping is allowed only once gameState.cooldownCode has
											// reached 0.
											if (gameState.cooldownCode == 0 && (pendingKey == -6 || pendingKey == -5 || pendingKey == -7)) {
												stopGame();
												break keys;
											}
										} else if (screenId != 17 && screenId != 40 && screenId != 22) {
											if (screenId == 5) {
												if (pendingKey == -6 || pendingKey == -5 || pendingKey == -7) {
													setScreen((short)10, true);
												}
											} else if (screenId == 100) {
												if (pendingKey == -6 || pendingKey == -5 || pendingKey == -7) {
													stopGame();
													break keys;
												}
											} else if (screenId == -12) {
												if (pendingKey == -6 || pendingKey == -5 || pendingKey == -7) {
													stopGame();
													break keys;
												}
											} else if (screenId == 23) {
												// Keys count only when state is 1. With mode2 0 (registered), only -6
												// and -5 leave, and state is reset only then. With any other
												// type, state is reset on every key.
												if (state == 1) {
													if (gameState.mode2 == 0) {
														if (pendingKey == -6 || pendingKey == -5) {
															setScreen((short)10, true);
															state = 0;
														}
													} else {
														if (pendingKey == -7) {
															setScreen((short)10, true);
														} else if (pendingKey == -6 || pendingKey == -5) {
															openDialog(16, true, null, 0);
														}

														state = 0;
													}
												}
											} else if (screenId == 30) {
												// Screen 30 routes keys by mode. Modes not listed fall through
												// to the default and ignore the key.
												switch(mode) {
												case 0:
													processInput();
													break;
												case 3:
													handleKey();
													break;
												case 10:
													handleSideKeys();
													break;
												case 12:
													handleScreenKeys();
													break;
												case 13:
													handleListKey2();
													break;
												case 14:
													handleGameKeys();
													break;
												case 15:
													handleInput();
													break;
												case 16:
													handleMenuKeys();
													break;
												case 17:
													handleMoveMenu();
													break;
												case 20:
													handleSellKey();
													break;
												case 21:
													handleFriendKeys();
													break;
												case 30:
													handleActionKey();
													break;
												case 31:
													handleShopKeys();
													break;
												case 32:
													handleSaveLoad();
													break;
												case 33:
													handleListKey();
													break;
												case 34:
													handleQuantityKey();
													break;
												case 36:
													handleKeyInput();
													break;
												case 40:
													handleMenuAction();
													break;
												case 41:
													handleCancelKey();
													break;
												case 42:
													handleTradeKeys();
													break;
												case 43:
													handleGameInput();
													break;
												case 44:
													handleKey2();
													break;
												case 45:
													handleKeyInput2();
													break;
												case 46:
													handleMenuInput();
													break;
												case 47:
													handleListInput2();
													break;
												case 48:
													handleTradeKey2();
													break;
												case 53:
													handleSelect();
													break;
												case 57:
													handleEquipKey();
													break;
												case 59:
													handleMenuKey();
													break;
												case 63:
													handleEquipKey2();
													break;
												// Three steps. State 0 browses the list, state 1 picks one of
												// the two craftMenuItems (only when joinMode is 1), and state
												// 2 confirms. An entry with an empty name is sent at once. An
												// entry with a name needs the confirm step first.
												case 69: {
													String[] names = gameState.eventRequirements;
													int[] values = gameState.intValues;
													byte[] kinds = gameState.byteValues;
													int rewardId = gameState.eventCategory;
													if (state == 0) {
														if (gameState.eventNames != null) {
															selectedIndex = stepCursor(selectedIndex, (byte)(gameState.eventNames.length - 1));
															// Moving the cursor also shows that entry's name in
															// the message box.
															if (!StringUtil.isEmpty(names[selectedIndex])) {
																gameState.messageBox.setText(names[selectedIndex]);
															}

															if (pendingKey == -6 || pendingKey == -5) {
																if (gameState.joinMode == 1) {
																	optionMenu = new ChoiceMenu(craftMenuItems);
																	state = 1;
																} else if (StringUtil.isEmpty(names[selectedIndex])) {
																	gameState.sendPurchaseAt(values[selectedIndex], kinds[selectedIndex], rewardId, (byte)0);
																	gameState.killCount();
																	setScreen((short)18, true);
																	gameState.messageBox.showMessage("Y\u00eau c\u00e2\u0300u \u0111a\u0303 g\u01b0\u0309i!");
																} else {
																	pageIndex2 = 0;
																	state = 2;
																}
															}
														}

														if (pendingKey == -7) {
															gameState.killCount();
															setScreen((short)18, true);
														}
														break;
													}

													// getSelection returns -1 while nothing is chosen yet and
													// -2 for back. Any other value is the chosen index, which
													// is passed on as the last argument of sendPurchaseAt.
													if (state == 1) {
														optionMenu.handleKey(pendingKey);
														byte choice;
														if ((choice = optionMenu.getSelection()) != -1) {
															if (choice == -2) {
																optionMenu = null;
																state = 0;
															} else if (StringUtil.isEmpty(names[selectedIndex])) {
																gameState.sendPurchaseAt(values[selectedIndex], kinds[selectedIndex], rewardId, choice);
																gameState.killCount();
																setScreen((short)18, true);
																gameState.messageBox.showMessage("Y\u00eau c\u00e2\u0300u \u0111a\u0303 g\u01b0\u0309i!");
															} else {
																// With joinMode 1, the confirm step sends the craft
																// choice. Otherwise it sends the 0 left in
																// pageIndex2 by state 0.
																pageIndex2 = choice;
																state = 2;
															}
														}
														break;
													}

													if (state == 2) {
														if (pendingKey != -6 && pendingKey != -5) {
															if (pendingKey == -7) {
																state = 0;
															}
														} else {
															gameState.sendPurchaseAt(values[selectedIndex], kinds[selectedIndex], rewardId, pageIndex2);
															gameState.killCount();
															setScreen((short)18, true);
															gameState.messageBox.showMessage("Y\u00eau c\u00e2\u0300u \u0111a\u0303 g\u01b0\u0309i!");
														}
													}
													break;
												}
												case 70:
													handleBoardInput();
													break;
												case 74:
													gameState.actionPanel.handleMenuKey(pendingKey);
													break;
												case 75:
													gameState.actionPanel.handleKey(pendingKey);
													break;
												case 77:
													handleRankInput();
													break;
												case 94:
													gameState.actionPanel.handleListKey(pendingKey);
													break;
												// Element [0] of each list row is parsed as a short item id. A
												// non-numeric id throws NumberFormatException, which the catch
												// at the bottom of the loop prints, and then nothing is sent.
												// With an empty list, -6, -5 or -7 returns to screen 18.
												case 100: {
													Vector listItems;
													if ((listItems = gameState.listItems).size() > 0) {
														selectedIndex = stepCursor(selectedIndex, (byte)(listItems.size() - 1));
														if (pendingKey == -6 || pendingKey == -5) {
															gameState.sendBuyItem(Short.parseShort(((String[])listItems.elementAt(selectedIndex))[0]), (int)selectedIndex);
															break;
														}

														if (pendingKey != -7) {
															break;
														}
													} else if (pendingKey != -6 && pendingKey != -5 && pendingKey != -7) {
														break;
													}

													setScreen((short)18, true);
													break;
												}
												case 108:
													// The challenge view gets every key except -6, -7 and -5.
													// Those three drop the view and return to screen 18.
													if (pendingKey != -6 && pendingKey != -7 && pendingKey != -5) {
														if (gameState.challengeCheck != null) {
															gameState.challengeCheck.handleKey(pendingKey);
														}
														break;
													}

													gameState.challengeCheck = null;
													setScreen((short)18, true);
													break;
												case 110:
													handleTradeKey();
													break;
												case 111:
													gameState.itemPanel.handleSimpleKey(pendingKey);
													break;
												case 112:
													gameState.itemPanel.handleStateKey(pendingKey);
													break;
												case 113:
													gameState.itemPanel.handleMenuKey(pendingKey);
													break;
												case 114:
													gameState.itemPanel.handleSkillKey(pendingKey);
													break;
												// Tabs below 4 are info pages, and tab 4 is the item list. An
												// open detail box consumes the first key, which only closes
												// it.
												case 115: {
													if (pageIndex < 4) {
														if (dialogOpen) {
															dialogOpen = false;
															gameState.detailText = null;
															break;
														}

														if (menu != null) {
															menu.handleKey(pendingKey);
															// pageIndex follows the cursor after the key, while
															// the tab test above used the value from before the
															// key.
															pageIndex = menu.cursor;
															ActiveSlot slot;
															ResourceFile resource = (slot = getBaseItem(pageIndex)).resource;
															// Tab 0 and the last label index get the expandable
															// list handled below. For tabs 1 and 3, KEY_NUM0
															// shows the detail of entry 0. For tab 2, it selects
															// the skill under the cursor.
															if (pageIndex != 0 && pageIndex != mainMenuLabels.length - 1) {
																if (slot.collapsed) {
																	pageIndex2 = -1;
																} else {
																	gameState.screenIndex = slot.value;
																	if (pageIndex != 1 && pageIndex != 3) {
																		if (pageIndex == 2) {
																			MenuEntry2 entry = (MenuEntry2)resource.getEntry(resource.cursor);
																			// getRow() of -1 means no skill cell is under the
																			// cursor, so KEY_NUM0 does nothing.
																			if (pendingKey == 48 && entry.getRow() > -1) {
																				short skillId = gameState.skillIds[entry.getCol()][entry.getRow()];
																				gameState.setSkillId(skillId);
																			}
																		}
																	} else {
																		Candidate candidate = (Candidate)resource.getEntry((byte)0);
																		if (pendingKey == 48) {
																			gameState.showSlotDetail(menu.cursor, (byte)candidate.getIndex());
																		}
																	}
																}
															} else if (menu.cursor == 0) {
																// last is the final row index across names and
																// effects. Example: 3 names and 2 effects give last
																// = 4, so rows 0 to 4 exist.
																byte last = (byte)(gameState.nameList2.length - 1);
																if (gameState.effectTypes[0] != null) {
																	last += gameState.effectTypes[0].length;
																}

																if (slot.collapsed) {
																	// From the collapsed state, key -2 expands at row 0
																	// and key -1 expands at the last row.
																	if (pendingKey == -1 || pendingKey == -2) {
																		slot.collapsed = false;
																		pageIndex2 = pendingKey == -2 ? 0 : last;
																	}
																} else if (pendingKey == -1) {
																	if (pageIndex2 >= 0) {
																		--pageIndex2;
																	}

																	// Stepping past either end collapses the list again
																	// and parks the row at -1.
																	if (pageIndex2 < 0) {
																		slot.collapsed = true;
																		pageIndex2 = -1;
																	}
																} else if (pendingKey == -2) {
																	if (pageIndex2 <= last) {
																		++pageIndex2;
																	}

																	if (pageIndex2 > last) {
																		slot.collapsed = true;
																		pageIndex2 = -1;
																	}
																} else if (pendingKey == 48) {
																	gameState.showSlotDetail(menu.cursor, pageIndex2);
																}
															}

															// -7 or -6 leaves the panel and returns to the screen
															// saved in pendingAction3.
															if (pendingKey == -7 || pendingKey == -6) {
																extraValues = null;
																setScreen(pendingAction3, false);
															}
														}
														break;
													}

													// The item tab only reacts while no dialog is being ticked.
													if (!tickDialog()) {
														menu.handleKey(pendingKey);
														pageIndex = menu.cursor;
														if (pageIndex == 4) {
															Vector items;
															if ((items = gameState.items).size() > 0) {
																if (menu != null) {
																	if (pageIndex3 == 0) {
																		ActiveSlot slot = getBaseItem(menu.cursor);
																		Candidate candidate = (Candidate)slot.resource.getEntry(slot.resource.cursor);
																		// An index of -1 means no item is under the cursor.
																		// In that case only -5 or -7, which leave, do
																		// anything.
																		if ((selectedIndex = (byte)candidate.getIndex()) == -1) {
																			if (pendingKey == -5 || pendingKey == -7) {
																				extraValues = null;
																				setScreen(pendingAction3, false);
																				items.removeAllElements();
																			}
																		} else {
																			AuctionItem item = (AuctionItem)items.elementAt(selectedIndex);
																			if (pendingKey == 48) {
																				gameState.showItemDetail(item.name, item.effectId);
																				gameState.selectedItemId = item.effectId;
																				gameState.screenIndex = item.stacks;
																				gameState.selectedPrice = item.duration;
																				gameState.selectedCount = 0;
																			}

																			// A locked item first goes to the confirm step
																			// (pageIndex3 1), where -6 or -5 sends command 0. An
																			// unlocked, selectable item toggles instead, sending
																			// command 1 when turned on and 2 when turned off.
																			// The command sent is recorded in lastScreen.
																			if (item.shown) {
																				if (pendingKey != -6 && pendingKey != -5) {
																					if (pendingKey == -7) {
																						extraValues = null;
																						setScreen(pendingAction3, false);
																						items.removeAllElements();
																					}
																				} else {
																					pageIndex3 = 1;
																				}
																			} else {
																				// Leaving clears the item list, so it is empty the
																				// next time this tab is opened.
																				if (pendingKey == -7) {
																					extraValues = null;
																					setScreen(pendingAction3, false);
																					items.removeAllElements();
																				}

																				if ((pendingKey == -6 || pendingKey == -5) && selectedIndex >= 0 && item.permanent) {
																					item.hidden = !item.hidden;
																					if (item.hidden) {
																						lastScreen = 1;
																						gameState.sendCommand((byte)1, (short)item.effectId);
																					} else {
																						lastScreen = 2;
																						gameState.sendCommand((byte)2, (short)item.effectId);
																					}
																				}
																			}
																		}
																	} else if (pageIndex3 == 1) {
																		if (pendingKey != -6 && pendingKey != -5) {
																			if (pendingKey == -7) {
																				pageIndex3 = 0;
																			}
																		} else {
																			AuctionItem item = (AuctionItem)items.elementAt(selectedIndex);
																			gameState.sendCommand((byte)0, (short)item.effectId);
																			pageIndex3 = 0;
																		}
																	}
																}
															} else if (pendingKey == -6 || pendingKey == -5 || pendingKey == -7) {
																extraValues = null;
																setScreen(pendingAction3, false);
															}
														}
													}
													break;
												}
												case 116: {
													// An open detail box consumes the first key, which only
													// closes it.
													if (dialogOpen) {
														dialogOpen = false;
														gameState.detailText = null;
														break;
													}

													if (pendingKey == -7) {
														gameState.messageBox.clear();
														setScreen((short)11, true);
														break;
													}

													// A negative regenMode disables this page's keys, apart
													// from -7 above.
													if (gameState.regenMode >= 0) {
														menu.handleKey(pendingKey);
														// An option of -1 means no title is selected, so confirm
														// and KEY_NUM0 do nothing.
														byte option = (byte)getCostItem(0).getOption();
														switch(pendingKey) {
														case -6:
														case -5:
															if (option > -1) {
																gameState.selectTitle(gameState.titleIds[option]);
															}
															break;
														case -4:
														case -3: {
															byte step = (byte)(pendingKey == -3 ? -1 : 1);
															// regenMode is clamped to 0..titleExtra - 1, and a
															// request is sent only when the step stayed inside
															// that range. Example: with titleExtra 3 and
															// regenMode 2, key -4 clamps back to 2 and sends
															// nothing.
															gameState.regenMode += step;
															if (gameState.regenMode < 0) {
																gameState.regenMode = 0;
																break;
															}

															if (gameState.regenMode > gameState.titleExtra - 1) {
																gameState.regenMode = (byte)(gameState.titleExtra - 1);
																break;
															}

															gameState.sendRoleRequest();
															break;
														}
														case 48:
															if (option > -1) {
																gameState.showTitleInfo(gameState.titleIds[option]);
															}
															break;
														default:
															break;
														}
													}
													break;
												}
												case 117:
													handleCommand(pendingKey);
													break;
												// row and column are taken before the key moves the menu.
												// States 1 to 4 use them, while state 0 uses the values after
												// the move. State 0 is the list, 1 the detail panel, 2 the
												// action menu, 3 the destination list and 4 the travel choice.
												case 119: {
													byte row = menu.cursor;
													byte column = (byte)getBaseItem(menu.cursor).entryAt(0).getIndex();
													if (state == 0) {
														menu.handleKey(pendingKey);
														byte newRow = menu.cursor;
														byte newColumn = (byte)getBaseItem(menu.cursor).entryAt(0).getIndex();
														switch(pendingKey) {
														case -7:
															if (gameState.petState == 0) {
																setScreen((short)10, true);
																break;
															}

															// When petState is not 0, back also drops the loaded
															// activity tables, so they are requested again next
															// time.
															goBackToStart();
															gameState.optionIds2 = null;
															gameState.optionNames2 = null;
															gameState.answerGrid = null;
															gameState.craftRecipes = null;
															break;
														case -6:
														case -5:
															if (!getBaseItem(menu.cursor).collapsed) {
																if (gameState.petState == 0 || gameState.petState == 1) {
																	// The menu has two entries when the flag is 0 and
																	// one entry otherwise. In both cases, the info
																	// action ends up as the last entry.
																	if (gameState.optionFlags2[newRow][newColumn] == 0) {
																		optionMenu = new ChoiceMenu(new String[]{"M\u01a1\u0309", "Cu\u0323 th\u00ea\u0309 hoa\u0323t \u0111\u00f4\u0323ng"});
																	} else {
																		optionMenu = new ChoiceMenu(new String[]{"Cu\u0323 th\u00ea\u0309 hoa\u0323t \u0111\u00f4\u0323ng"});
																	}

																	state = 2;
																	break;
																}

																gameState.requestActivityInfo(gameState.optionIds2[newRow][newColumn]);
															}
															break;
														case -4:
														case -3:
														case -2:
														case -1: {
															if (!getBaseItem(menu.cursor).collapsed) {
																gameState.messageBox.clear();
																gameState.messageBox.append(gameState.optionNames2[menu.cursor][newColumn]);
																break;
															}

															// Pages are requested only when not yet loaded
															// (null). Key -4 also requires a group index below 7.
															byte group = menu.cursor;
															if (pendingKey == -3) {
																if (group >= 0 && gameState.optionIds2[group] == null) {
																	gameState.requestActivityPage(gameState.petState, group);
																}
																break;
															}

															if (pendingKey == -4 && group < 7 && gameState.optionIds2[group] == null) {
																gameState.requestActivityPage(gameState.petState, group);
															}
															break;
														}
														default:
															break;
														}

														if (menu != null) {
															menu.refresh();
														}
														break;
													}

													if (state == 1) {
														switch(pendingKey) {
														case -7:
															chatPanel2 = null;
															gameState.clearActivityMap();
															if (gameState.petState == 0) {
																if (gameState.optionFlags2[row][column] == 0) {
																	optionMenu = new ChoiceMenu(new String[]{"M\u01a1\u0309", "Cu\u0323 th\u00ea\u0309 hoa\u0323t \u0111\u00f4\u0323ng"});
																} else {
																	optionMenu = new ChoiceMenu(new String[]{"Cu\u0323 th\u00ea\u0309 hoa\u0323t \u0111\u00f4\u0323ng"});
																}

																state = 2;
																break;
															}

															state = 0;
															break;
														case -6:
														case -5:
															// Travel options need rewardCounts. Without them, a
															// message is shown and the state stays at 1.
															if (gameState.rewardCounts == null) {
																gameState.messageBox.showMessage("Hoa\u0323t \u0111\u00f4\u0323ng na\u0300y ch\u01b0a m\u01a1\u0309 ho\u0103\u0323c kh\u00f4ng c\u00e2\u0300n d\u00e2\u0303n \u0111\u01b0\u01a1\u0300ng");
																break;
															}

															optionMenu = new ChoiceMenu(gameState.rewardNames2);
															state = 3;
															break;
														case -4:
														case -2:
															// Scrolling stops once the last visible row reaches
															// the end. The cursor stays at or below getCount()
															// minus Config.visibleRows.
															if (chatPanel2.cursor + Config.visibleRows < chatPanel2.getCount()) {
																++chatPanel2.cursor;
															}
															break;
														case -3:
														case -1:
															if (chatPanel2.cursor > 0) {
																--chatPanel2.cursor;
															}
															break;
														default:
															break;
														}
														break;
													}

													if (state == 2) {
														optionMenu.handleKey(pendingKey);
														byte choice = optionMenu.getSelection();
														byte activityState = gameState.answerGrid[row][column];
														switch(choice) {
														case -2:
															optionMenu = null;
															state = 0;
															break;
														case 0:
															// With petState 0, choice 0 opens the activity when
															// its flag is 0. When the flag is set, choice 0 is
															// the single info entry, so it requests info, which
															// matches choice 1 in the two-entry menu.
															if (gameState.petState == 0) {
																if (gameState.optionFlags2[row][column] == 0) {
																	gameState.openActivity(gameState.optionIds2[row][column]);
																	state = 0;
																	optionMenu = null;
																	break;
																}

																gameState.requestActivityInfo(gameState.optionIds2[row][column]);
																optionMenu = null;
																state = 0;
																break;
															}

															// Activity state 0 and state 3 only show a message
															// and keep the menu open. States 1 and 2 join the
															// activity.
															switch(activityState) {
															case 0:
																gameState.messageBox.showMessage("Hoa\u0323t \u0111\u00f4\u0323ng ch\u01b0a m\u01a1\u0309");
																break;
															case 1:
															case 2:
																gameState.pendingChoice = gameState.optionIds2[row][column];
																gameState.joinActivity();
																optionMenu = null;
																state = 0;
																break;
															case 3:
																gameState.messageBox.showMessage("Ba\u0323n \u0111a\u0303 tham gia hoa\u0323t \u0111\u00f4\u0323ng na\u0300y");
																break;
															default:
																break;
															}
															break;
														case 1:
															gameState.requestActivityInfo(gameState.optionIds2[row][column]);
															optionMenu = null;
															state = 0;
															break;
														default:
															break;
														}

														if (optionMenu != null) {
															optionMenu.show();
														}
														break;
													}

													if (state == 3) {
														optionMenu.handleKey(pendingKey);
														byte choice;
														if ((choice = optionMenu.getSelection()) == -2) {
															state = 1;
															optionMenu = null;
														} else if (choice >= 0) {
															// The destination index stays in selectedIndex. State
															// 4 uses it to read rewardCounts and rewardIds.
															selectedIndex = choice;
															state = 4;
															optionMenu = new ChoiceMenu(new String[]{"D\u00e2\u0303n \u0111\u01b0\u01a1\u0300ng", "Di\u0323ch chuy\u00ea\u0309n"});
														}

														if (optionMenu != null) {
															optionMenu.show();
														}
														break;
													}

													if (state == 4) {
														optionMenu.handleKey(pendingKey);
														byte choice = optionMenu.getSelection();
														int count = gameState.rewardCounts[selectedIndex];
														short targetId = gameState.rewardIds[selectedIndex];
														// Back from the travel choice rebuilds the destination
														// list, because optionMenu was replaced when state 4 was
														// entered.
														if (choice == -2) {
															optionMenu = new ChoiceMenu(gameState.rewardNames2);
															state = 3;
														} else if (choice == 0) {
															gameState.sendMoveAction((byte)6, -1, count, targetId, (byte)-1);
														} else if (choice == 1) {
															gameState.sendMoveAction((byte)7, -1, count, targetId, (byte)-1);
														}

														if (optionMenu != null) {
															optionMenu.show();
														}
													}
													break;
												}
												case 122:
													// pendingAction4 selects which page handler gets the key.
													// Values outside 0 to 2 ignore it.
													switch(pendingAction4) {
													case 0:
														handlePaging();
														break;
													case 1:
														handleGameInput2();
														break;
													case 2:
														confirmChoice();
														break;
													default:
														break;
													}
													break;
												case 123:
													if (battleState == 1) {
														handleListKeys();
													}
													break;
												case 124:
													// -7 or -5 returns to the screen saved in pendingAction3.
													// All other keys move the menu.
													if (pendingKey != -7 && pendingKey != -5) {
														menu.handleKey(pendingKey);
														break;
													}

													setScreen(pendingAction3, true);
													break;
												case 125:
													handleBoardInput2();
													break;
												case 126:
													if (!tickDialog()) {
														gameState.eventQueue.handleKey(pendingKey);
													}
													break;
												case 127:
													if (gameState.gameScene != null) {
														gameState.gameScene.handleKey(pendingKey);
													}
													break;
												case 128:
													if (!tickDialog()) {
														gameState.craftUi.handleKey(pendingKey);
													}
													break;
												case 129:
													if (!tickDialog()) {
														gameState.itemPanel.handleKeyPress(pendingKey);
													}
													break;
												case 130:
													handleQuestionKey();
													break;
												case 131:
													handleComposeKey(pendingKey);
													break;
												case 132:
													handleInventoryKey(pendingKey);
													break;
												case 133:
													handleAnswerKey();
													break;
												case 134:
													handleKey2(pendingKey);
													break;
												case 136:
												case 140:
													gameState.characterSheet.onField(pendingKey, mode);
													break;
												case 137:
													handleGuildInput();
													break;
												case 138:
													handleSideInput();
													break;
												case 139:
													handleMemberKey();
													break;
												case 141:
													handleItemInput();
													break;
												case 142:
													handleRankListKey();
													break;
												case 143:
													handleSubmitKey();
													break;
												case 144:
													if (gameState.gameScene != null) {
														gameState.gameScene.onSceneTap(pendingKey);
													}
													break;
												case 145:
													handleActivityInput();
													break;
												case 146:
													handleBackKey2();
													break;
												case 149:
													handleFireAction();
													break;
												case 150:
													handleBackKey();
													break;
												case 152:
													handleKeyAction();
													break;
												case 153:
													handleResultKey();
													break;
												case 154:
													handleCommandKey();
													break;
												case 155:
													handleMenuKey2();
													break;
												case 156:
													handleSeedKey();
													break;
												case 158:
													handleBackKey4();
													break;
												case 159:
													handleNavigation();
													break;
												case 160:
												case 161:
												case 162:
												case 163:
													gameState.friendPanel.onFriendAction(pendingKey, mode);
													break;
												case 164:
												case 165:
												case 166:
													gameState.skillBook.onSkillAction(pendingKey, mode);
													break;
												case 167:
													handleItemAction();
													break;
												case 168:
													handleSkillKey(pendingKey);
													break;
												case 169:
													handleSkillKey(pendingKey);
													break;
												case 170:
													gameState.guildData.onGuildAction(pendingKey);
													break;
												case 171:
													gameState.shopData.onShopAction(pendingKey);
													break;
												case 172:
													gameState.bankData.onBankAction(pendingKey);
													break;
												case 173:
													gameState.friendList.onListAction(pendingKey);
													gameState.boardRenderer.onBoardAction(pendingKey);
													break;
												case 174:
													gameState.mapPanel.onMapAction(pendingKey);
													break;
												case 175:
													gameState.boardRenderer.onBoardAction(pendingKey);
													break;
												case 177:
													gameState.actionPanel.handleOptionKey(pendingKey);
													break;
												case 178:
													gameState.actorLayer.onActorAction(pendingKey);
													break;
												case 179:
													gameState.mailPanel.onMailKey(pendingKey);
													break;
												default:
													break;
												}
											} else if (screenId == 21) {
												handleInput2();
											} else if (screenId != 10 && screenId != 4) {
												// On screen 11, state 0 passes keys to the session menu.
												// States 1 to 3 are confirm steps: -7 always goes back to
												// state 0, and confirming in state 3 moves on to state 2.
												if (screenId == 11) {
													if (state == 0) {
														gameState.menu.handleKey(pendingKey);
														// The menu's back returns to the world.
														if (pendingKey == -7) {
															setScreen((short) 10, true);
														}
													} else if (state == 1) {
														if (pendingKey == -7 || pendingKey == -5 || pendingKey == -6) {
															state = 0;
														}
													} else if (state == 2) {
														if (pendingKey != -6 && pendingKey != -5) {
															if (pendingKey == -7) {
																state = 0;
															}
														} else {
															gameState.setChat(false);
														}
													} else if (state == 3) {
														if (pendingKey != -6 && pendingKey != -5) {
															if (pendingKey == -7) {
																state = 0;
															}
														} else {
															state = 2;
														}
													}
												} else if (screenId == 3) {
													gameState.dialogData.onDialogKey(pendingKey);
												} else if (screenId == 9) {
													gameState.dialogData.onDialogKey(pendingKey);
												} else if (screenId == 43) {
													gameState.dialogData.onDialogKey(pendingKey);
												} else if (screenId == 16) {
													handleRankInput();
												} else if (screenId == 18) {
													handleStateInput();
												} else if (screenId == 20) {
													handleBackKey3();
												} else if (screenId == 99) {
													handleSelect2();
												} else if (screenId != 42 && screenId == 12) {
													gameState.connection.onConnectionKey(pendingKey);
												}
											} else {
												// Screens 10 and 4 give the key to the session first and then
												// to handleKeyCommand.
												gameState.handleKey(pendingKey, closed);
												handleKeyCommand();
											}
										} else if (state == 1 && (pendingKey == -6 || pendingKey == -5 || pendingKey == -7)) {
											stopGame();
											break keys;
										}
									}
								} else if (screenId == 10) {
									gameState.handleKey(pendingKey, closed);
								}
							}

							// Reached after every handler that does not break out itself.
							pendingKey = -1000;
						}

						// This runs every ready frame, even when no key was pending.
						if (gameState.aiState != null) {
							gameState.aiState.save();
						}
					}

					gameState.update();
					if (gameState.cursor != null) {
						// The frame delay is taken from the session cursor. The cast requires that
						// cursor to be a Player.
						frameDelay = ((CharacterStats)gameState.cursor).frameDelay;
					}

					// The session drives screen changes. Any difference from nextScreen is applied once
					// per frame, after key handling.
					if (screenId != gameState.protocolVersion) {
						setScreen(gameState.protocolVersion, true);
					}

					// Handlers that leave with setScreen(pendingAction3, …) return to this screen.
					pendingAction3 = gameState.statusOld;
					// Screen -11 skips all the checks that follow.
					if (screenId != -11) {
						if (screenId == 4) {
							// Counts down once every 10 ticks of difference from cursorTick and returns
							// to screen 10 when the count reaches 0.
							if ((tick - cursorTick) % 10 == 9) {
								gameState.lastCommand3--;
							}

							if (gameState.lastCommand3 <= 0) {
								setScreen((short)10, true);
							}
						} else if (screenId == 17 || screenId == 40 || screenId == 22) {
							if (Connection2.isEnabled) {
								if (gameState.level != GameSession.endState) {
									if (gameState.level == GameSession.KIND_TWO) {
										state = 1;
									}
								} else {
									DataCache.reset();
									clearInputState();
									setScreen((short)10, false);
									showAccountInfo();
								}
							} else {
								setScreen((short)10, false);
							}
						}

						// A wait that lasts more than 400 ticks gives up and shows screen 5, where -6,
						// -5 or -7 returns to screen 10. Example: started at 1000 and now at 1401, 401
						// ticks have passed, so the timeout fires.
						int lastTick = gameState.selectedIndex;
						tick = GameSession.currentTime;
						// the tick counter wraps, so the elapsed time is checked on both sides
						if (gameState.dialog2 == GameSession.stateReady) {
							if (tick >= lastTick) {
								if (tick - lastTick > 400) {
									gameState.dialog2 = 0;
									setScreen((short)5, true);
								}
							} else if ((tick + lastTick) % 16777215 > 400) {
								gameState.dialog2 = 0;
								setScreen((short)5, true);
							}
						}

						// Once the session is inactive, every frame forces screen 100, where -6, -5 or
						// -7 stops the game.
						if (!gameState.active) {
							setScreen((short)100, true);
						}

						if (screenId == 10 && !gameState.challengeActive && GameSession.debugMode) {
							// The debug flag is used once. It is cleared here whether or not the AI check
							// is switched on.
							GameSession.debugMode = false;
							if (gameState.lastTarget() && !gameState.readOnly) {
								gameState.aiCheck = true;
							}
						}
					}
				} else if (Connection2.isEnabled) {
					byte status;
					// A status of 0 counts as not failed.
					if ((status = (byte) gameState.connection2.stateCode) != 0 && status != Connection2.connectedState) {
						setScreen((short)100, true);
						gameState.active = false;
						// Setting ready makes the next frame take the main branch, so the stop keys on
						// screen 100 are handled there.
						Connection2.ready = true;
					} else if (Clock.now() - gameState.lastReceiveTime >= 70000L) {
						// no answer from the server for 70 seconds
						setScreen((short)100, true);
						gameState.active = false;
						Connection2.ready = true;
					}
				}

				// A frame countdown. Input is enabled again on the frame it reaches 0.
				if (nextScreen > 0) {
					nextScreen--;
					if (nextScreen == 0) {
						enableInput();
					}
				}

				if (running2 && this.soundOn) {
					prepareFrame();
					// Redraws only when frameCounter exceeded 1 or moved away from phase during this
					// frame.
					drawFrame(frameCounter > 1 || frameCounter != this.phase);
					// barWidth is reused to hold the elapsed milliseconds of the frame.
					barWidth = (int)(Clock.now() - frameStart);
					if (this.frameDelay != ClientVersion.defaultFrameDelay) {
						// Bit 4 of dataFlags marks a frame delay that differs from
						// ClientVersion.defaultFrameDelay.
						DataCache.dataFlags |= 4;
					}

					flushGraphics();
				}

				// keep each frame at roughly 100 ms
				barWidth = (int)(Clock.now() - frameStart);
				// Example: a frame that took 30 ms waits the remaining 70. The elapsed time is
				// measured again just before waiting, so time spent after the first check is not
				// waited twice.
				if ((animationTick = 100 - barWidth) > 0) {
					barWidth = (int)(Clock.now() - frameStart);
					if (100 - barWidth > 0) {
						// wait() must hold this object's monitor, otherwise it throws
						// IllegalMonitorStateException. A notify on this object ends the wait early.
						synchronized(this) {
							this.wait(100 - barWidth);
						}
					}

					// 247 clears bit 8, which marks a frame that overran 100 ms. Bit 8 is set again in
					// the branch below.
					DataCache.dataFlags &= 247;
				} else {
					DataCache.dataFlags |= 8;
				}

				Thread.yield();
				// The > 0 check avoids dividing by zero on a frame shorter than 1 ms. Example: 100 ms
				// gives 10 fps.
				if ((barWidth = (int)(Clock.now() - frameStart)) > 0) {
					fps = 1000 / barWidth;
				}

				// focusIndex 1 moves to 2 here, so frame flags start going to the session from the
				// next frame on.
				if (this.gameState.focusIndex == 2) {
					this.gameState.updateFrameFlags(DataCache.dataFlags);
					continue;
				}

				if (this.gameState.focusIndex == 1) {
					this.gameState.focusIndex++;
				}
			} catch (Exception ex) {
				// An exception ends only the current frame, and the loop goes on. If it was thrown
				// before pendingKey was reset, the same key is handled again on the next frame.
				ex.printStackTrace();
			}
		}

	}


	/**
	 * Switches to newScreen and, when initialize is true, runs that screen's setup. When
	 * initialize is false, only screens 10 and 11 get a lighter reset. If gameState is null the
	 * call does nothing, and screenId is left unchanged as well.
	 */
	public final void setScreen(short newScreen, boolean initialize) {
		if(this.gameState == null) {
			return;
		}

		// Screens are released on every call, even when the id does not change.
		this.releaseScreens();
		// Only screen 30 enters the menu; every other screen leaves it.
		if(newScreen == 30) {
			Engine.enterMenu();
		} else {
			Engine.leaveMenu();
		}

		// The message bar is kept for screens 21, 30 and 100 and cleared for all others.
		if(newScreen != 21 && newScreen != 30 && newScreen != 100) {
			this.gameState.messageBox.clear();
		}

		int changed = 0;
		// The previous screen is recorded only on a real change. Calling again with the same id
		// keeps the earlier previous screen rather than overwriting it with the current one.
		if(newScreen != this.screenId) {
			changed = 1;
			this.pendingAction3 = this.screenId;
			this.screenId = newScreen;
		}

		this.gameState.statusOld = this.pendingAction3;
		this.gameState.protocolVersion = this.screenId;
		// Modes 13 and 123 open the same blacklist page below. When level is 123, a mode of 13 is
		// replaced by 123, so this pair does not count as a mode change and the selection is kept.
		if(this.level == 123 && this.mode == 13) {
			this.mode = this.level;
		}

		if(this.mode != this.level) {
			changed = 1;
		}

		// Selection state starts over whenever the screen or the mode changes.
		if(changed != 0) {
			this.gameState.battleCode = this.mode;
			actionCount2 = 0;
			this.pageIndex = 0;
			this.tabIndex = 0;
			selectedIndex = 0;
			this.pageIndex2 = 0;
			this.listIndex = 0;
			this.dialogState = 0;
			this.itemIndex = 0;
			this.subState = 0;
			this.pageIndex3 = 0;
			this.state = 0;
		}

		// The scroll offset is reset on every call, whatever initialize is.
		Draw.scrollOffset = 0;
		if(initialize) {
			switch(this.screenId) {
				case -11:
					this.gameState.closePanels();
					// The quitting flag is set before stopGame runs.
					Engine.quitting = true;
					this.stopGame();
					break;
				case -10:
					this.gameState.closePanels();
					// The stored busy flag is applied once and then cleared, so it affects only
					// this call.
					this.gameState.screen.setTextEntry(this.busy2);
					this.busy2 = false;
					this.gameState.screen.setMode((byte)9, (byte)6);
					break;
				case 2:
					// An existing trade session is reused as is, so its partner name and id are
					// not overwritten.
					if(this.gameState.activeTrade == null) {
						this.gameState.activeTrade = new TradeOffer(this.gameState);
						this.gameState.activeTrade.partnerName = this.gameState.partnerName;
						this.gameState.activeTrade.partnerId = this.gameState.tradePartnerId;
					}

					this.mode = 43;
					// This nested call runs the full mode-43 setup, which reads trade.ownItems, so
					// the trade session must exist before it. When it returns, screenId is already
					// 30, and the final key check below works on that.
					this.setScreen((short)30, true);
					break;
				case 3:
					this.gameState.dialogData.attach(this);
					this.gameState.dialogData.open();
					break;
				case 4:
					this.cursorTick = this.tick;
					break;
				case 10:
					Engine.loadStoreIcons(false);
					Engine.loadEffects(false);
					Engine.clearCache();
					Draw.reset();
					this.resetScreenState();
					this.dialogOpen = false;
					// When a guide step is pending, the screen is handed to 12 without initialize,
					// so case 12's guide.show is not run by this path. The return also skips the
					// held-key check at the end of the outer call.
					if(this.gameState.settings.hasPending()) {
						this.gameState.settings.startNext();
						this.setScreen((short)12, false);
						return;
					}
					break;
				case 11:
					this.initPlayScreen();
					break;
				case 12:
					this.gameState.settings.show();
					break;
				case 15:
					// Without initialize, mode 30's menu contents are not built; only the common
					// bookkeeping runs.
					this.setScreen((short)30, false);
					break;
				case 16:
					this.gameState.menu.setState((byte)2, false);
					this.gameState.menu.show();
					break;
				case 17:
					this.gameState.closePanels();
					if(Connection2.connected) {
						// An id login is used once: the flag is cleared before logging in, and the
						// account id is sent as a decimal string. Otherwise the first account name
						// is used. Nothing happens while disconnected.
						if(Engine.loginWithId) {
							Engine.loginWithId = false;
							this.gameState.login(Engine.loginInfo[2], Engine.loginInfo[1], Integer.toString(Engine.accountId));
							break;
						}
						this.gameState.login(Engine.loginInfo[2], Engine.loginInfo[1], Engine.accountNames[0]);
					}
					break;
				case 18:
					GameSession.pendingRequests.clear();
					break;
				case 21:
					this.pageIndex = this.columnIndex;
					// This selects the last message the channel keeps. If the list is longer than
					// the channel limit, the limit minus one is used, otherwise the size minus
					// one. With a limit of 50, 80 messages give 49 and 12 messages give 11. An
					// empty list gives -1, which the next check raises to 0.
					selectedIndex = (byte)(this.gameState.buckets[this.pageIndex].size() > ChannelLimits.maxMessages[this.pageIndex]?ChannelLimits.maxMessages[this.pageIndex] - 1:this.gameState.buckets[this.pageIndex].size() - 1);
					if(selectedIndex < 0) {
						selectedIndex = 0;
					}

					this.gameState.openChannel(this.pageIndex, selectedIndex);
					this.gameState.messageBox.addTip("\u00c2\u0301n # no\u0301i nhanh");
					this.gameState.messageBox.addTip("\u00c2\u0301n th\u00f4ng tin phi\u0301m tra\u0301i ki\u00ea\u0309m tra");
					this.gameState.messageBox.addTip("K\u00eanh co\u0301 th\u00ea\u0309 du\u0300ng phi\u0301m s\u00f4\u0301 \u0111\u00f4\u0309i nhanh");
					break;
				case 22:
					this.setScreen((short)31, true);
					break;
				case 23:
					this.openDialog(16, true, null, 0);
					break;
				case 30: {
					// The mode is captured before the handlers run, so the listener at the end is
					// told the mode that was opened even if a handler changes this.mode.
					short currentMode = this.mode;
					if(this.gameState.keysHeld) {
						this.clearInputState();
					}

					// menuPos is 2 for every mode.
					this.menuPos = 2;
					switch(currentMode) {
						case 0:
							this.initMissionList();
							break;
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
						case 46:
						case 53:
						case 59:
						case 132:
						case 149:
							this.openScreen(currentMode);
							break;
						case 12:
							this.initFriendList();
							break;
						case 13:
						case 123:
							this.loadFriendPage();
							break;
						case 14:
							this.loadBlacklistPage();
							break;
						case 15:
						case 36:
							this.showTargetSelect();
							break;
						case 16:
							// An entry id of -1 means the target has no entry. In that case it is
							// read as an NpcEntity template id, so such a target has to be an
							// NpcEntity for the cast to hold.
							if(this.gameState.targetUnit.entryId != -1) {
								this.listCursor2 = (short)this.gameState.targetUnit.entryId;
							} else {
								this.listCursor2 = ((EnemyUnit)this.gameState.targetUnit).templateId;
							}
							this.currentTab = ((PlayerStats)this.gameState.targetUnit).typeId;
							// The loading message is drawn and flushed before loadPanel, so it is
							// on screen while the panel loads.
							Draw.drawMessage(this.graphics, "\u0110ang ta\u0309i...", null, null);
							this.flushGraphics();
							this.showPage(false);
							break;
						case 17:
							this.loadCommList();
							break;
						case 20:
							this.loadContactTable();
							break;
						case 21:
							this.detailPanel2 = new ResourceFile();
							this.detailPanel2.load("/data/ui/commList2.bin");
							this.gameState.requestContacts();
							break;
						case 30:
							this.loadSettingsPage();
							this.gameState.settings.trigger(19);
							break;
						case 31: {
							if(this.menu != null) {
								this.menu = null;
							}

							this.menu = new ResourceFile();
							this.menu.style = 2;
							this.menu.load("/data/ui/store.bin");
							Editor storeGrid;
							(storeGrid = this.getItemAt(0)).setItems(this.gameState.cards);
							storeGrid.owner = this;
							// One title slot is made per grid entry, but only the first is filled.
							storeGrid.titles = new String[storeGrid.size()];
							storeGrid.titles[0] = ((Item3)this.gameState.cards[0]).name;
							this.gameState.selectedStoreItem = this.getItemAt(0).selectedItem();
							byte category = this.gameState.phase;
							Editor bagGrid = this.getItemAt(2);
							// The bottom edge of the store grid is kept in scrollY.
							this.scrollY = ((Widget)storeGrid).y + storeGrid.height;
							bagGrid.setItems(this.gameState.inventory2.getItems(category));
							bagGrid.owner = this;
							this.showCategory(category);
							// Store icons are loaded on first use only, when none are held yet.
							if(Engine.storeIcons == null) {
								Engine.loadStoreIcons(true);
							}
							break;
						}
						case 32:
							this.initSkillList();
							break;
						case 42:
							this.loadRankingList();
							break;
						case 43: {
							this.resetSelection();
							this.menu = new ResourceFile();
							this.menu.load("/data/ui/Player_Trade.bin");
							Editor ownGrid = this.getItemAt(0);
							Editor partnerGrid = this.getItemAt(1);
							ownGrid.setItems(this.gameState.activeTrade.ownItems);
							ownGrid.owner = this;
							partnerGrid.owner = this;
							partnerGrid.setItems(this.gameState.activeTrade.partnerItems);
							this.getBaseItem(2).selected = true;
							this.menu.focus((byte)2);
							this.initTabs((byte)2, (byte)2);
							// Field 9 shows the hero's gold, while widget 2 is selected and
							// focused.
							this.getStatItem(9).value = this.gameState.player.gold;
							this.state = 0;
							this.pageIndex3 = 0;
							break;
						}
						case 44: {
							this.menu = new ResourceFile();
							this.menu.load("/data/ui/BidList.bin");
							this.buildMenu(new String[]{"T\u00ean", "S\u00f4\u0301 l\u01b0\u01a1\u0323ng", "Th\u01a1\u0300i gian"});
							TextLabel firstLabel = this.getSkillItem(2);
							TextLabel secondLabel = this.getSkillItem(3);
							TextLabel thirdLabel = this.getSkillItem(4);
							firstLabel.lines = new String[1];
							firstLabel.lines[0] = "Ca\u0323nh tranh";
							secondLabel.lines = new String[1];
							secondLabel.lines[0] = "M\u00f4\u0323t gia\u0301";
							thirdLabel.lines = new String[1];
							thirdLabel.lines[0] = "Hi\u00ea\u0323n co\u0301";
							if(this.gameState.redrawNeeded > 0) {
								InfoPanel bidField = this.getStatItem(5);
								InfoPanel buyoutField = this.getStatItem(6);
								bidField.style = 0;
								bidField.value = this.gameState.skillCosts[0];
								buyoutField.value = this.gameState.skillCooldowns[0];
								buyoutField.style = 0;
								// A zero buyout price switches its field to style 5.
								if(buyoutField.value == 0L) {
									buyoutField.style = 5;
								}
							}

							byte total;
							// The selection is clamped to the last listing only when at least one
							// listing exists; with none it is left as it was.
							if((total = this.gameState.sequence) >= 1 && selectedIndex >= total) {
								selectedIndex = (byte)(total - 1);
							}

							InfoPanel goldField;
							(goldField = this.getStatItem(7)).style = 0;
							goldField.value = this.player.gold;
							break;
						}
						case 45: {
							this.menu = new ResourceFile();
							this.menu.load("/data/ui/auctionMySaleList.bin");
							this.buildMenu(new String[]{"T\u00ean", "S\u00f4\u0301 l\u01b0\u01a1\u0323ng", "Th\u01a1\u0300i gian"});
							TextLabel firstLabel = this.getSkillItem(2);
							TextLabel secondLabel = this.getSkillItem(3);
							TextLabel thirdLabel = this.getSkillItem(4);
							firstLabel.lines = new String[1];
							firstLabel.lines[0] = "Ng\u01b0\u01a1\u0300i ca\u0323nh tranh:";
							secondLabel.lines = new String[1];
							secondLabel.lines[0] = "Gia\u0301 ca\u0323nh tranh:";
							thirdLabel.lines = new String[1];
							// The label defaults to a single space and is replaced by the first
							// bidder's name when listings exist.
							thirdLabel.lines[0] = " ";
							if(this.gameState.redrawNeeded > 0) {
								thirdLabel.lines[0] = this.gameState.skillNames3[0];
								InfoPanel bidField;
								(bidField = this.getStatItem(5)).value = this.gameState.skillCosts[0];
							}

							if(this.itemIndex == 1) {
								this.state = 1;
								break;
							}

							this.state = 0;
							break;
						}
						case 47:
							this.loadNumberedList();
							break;
						case 48: {
							this.menu = new ResourceFile();
							this.menu.load("/data/ui/BidList.bin");
							this.buildMenu(new String[]{"T\u00ean", "S\u00f4\u0301 l\u01b0\u01a1\u0323ng"});
							TextLabel resultLabel = this.getSkillItem(2);
							TextLabel secondLabel = this.getSkillItem(3);
							TextLabel thirdLabel = this.getSkillItem(4);
							resultLabel.lines = new String[1];
							resultLabel.lines[0] = "";
							secondLabel.lines = new String[1];
							secondLabel.lines[0] = "";
							thirdLabel.lines = new String[1];
							thirdLabel.lines[0] = "";
							InfoPanel firstField = this.getStatItem(5);
							InfoPanel secondField = this.getStatItem(6);
							InfoPanel thirdField = this.getStatItem(7);
							firstField.style = 5;
							secondField.style = 5;
							thirdField.style = 5;
							if(this.gameState.redrawNeeded > 0) {
								switch(this.gameState.skillFlags[0]) {
									// Codes 0 and 4 show the same text but take the price from
									// different arrays: code 0 uses the buyout price and code 4
									// uses the bid price. Any other code leaves the label empty.
									case 0:
										resultLabel.lines[0] = new StringBuffer()
												.append("Ba\u0323n \u0111a\u0303 ba\u0301n tha\u0300nh c\u00f4ng")
												.append(((Item3)this.gameState.skillRecords[0]).name)
												.append(", gia\u0301 giao di\u0323ch la\u0300:")
												.append(Clock.format((long)this.gameState.skillCooldowns[0])).append("\u3002")
												.toString();
										break;
									case 1:
										resultLabel.lines[0] = new StringBuffer().append("Ba\u0323n va\u0300")
												.append(((Item3)this.gameState.skillRecords[0]).name)
												.append("ca\u0323nh tranh th\u00e2\u0301t ba\u0323i.")
												.toString();
										break;
									case 2:
										resultLabel.lines[0] = new StringBuffer().append("Ba\u0323n va\u0300")
												.append(((Item3)this.gameState.skillRecords[0]).name)
												.append("ca\u0323nh tranh \u0111a\u0303 tha\u0300nh c\u00f4ng.")
												.toString();
										break;
									case 3:
										resultLabel.lines[0] = new StringBuffer().append("Ba\u0323n")
												.append(((Item3)this.gameState.skillRecords[0]).name)
												.append("Ch\u01b0a ba\u0301n \u0111\u01b0\u01a1\u0323c.")
												.toString();
										break;
									case 4:
										resultLabel.lines[0] = new StringBuffer()
												.append("Ba\u0323n \u0111a\u0303 ba\u0301n tha\u0300nh c\u00f4ng")
												.append(((Item3)this.gameState.skillRecords[0]).name)
												.append(", gia\u0301 giao di\u0323ch la\u0300:")
												.append(Clock.format((long)this.gameState.skillCosts[0])).append("\u3002")
												.toString();
										break;
									case 5:
										resultLabel.lines[0] = new StringBuffer().append("Ba\u0323n va\u0300")
												.append(((Item3)this.gameState.skillRecords[0]).name)
												.append("Mua m\u00f4\u0323t gia\u0301 tha\u0300nh c\u00f4ng.")
												.toString();
										break;
									default:
										break;
								}
							}

							resultLabel.font = this.fontSize;
							resultLabel.width = 230;
							break;
						}
						case 63:
							this.loadRefineScreen();
							break;
						case 69:
							// Nothing is shown when there are no notices or the first one is
							// empty. The first entry must not be null.
							if(this.gameState.eventRequirements != null && !this.gameState.eventRequirements[0].equals("")) {
								this.gameState.messageBox.show(this.gameState.eventRequirements[0]);
							}
							break;
						case 70:
							// The depot items are loaded before the category view and depot screen
							// are built from them.
							this.gameState.loadDepot(this.gameState.inventory2.equipments);
							this.showCategory((byte)0);
							this.dialogState2 = 0;
							this.initDepotScreen();
							break;
						case 75:
							this.gameState.actionPanel.reload();
							break;
						case 110: {
							this.menu = new ResourceFile();
							this.menu.load("/data/ui/trade_with_npc.bin");
							Editor goodsGrid = this.getItemAt(0);
							goodsGrid.owner = this;
							goodsGrid.setItems(this.gameState.itemEntries);
							// The page size equals the full number of goods, so all of them show
							// on one page.
							goodsGrid.setPageSize((byte)goodsGrid.items().length);
							goodsGrid.showPrices = true;
							goodsGrid.buyable = true;
							goodsGrid.setPrices(this.gameState.npcPrices);
							this.buyMode = this.gameState.npcTradeMode;
							// In mode 0, widgets 1 and 2 are removed and only the goods grid takes
							// focus. In mode 1, widget 2 is removed and the bag grid is filled by
							// NPC type. For any other buyMode, both grids are left as loaded.
							if(this.buyMode == 0) {
								this.buyMode = 0;
								this.menu.removeWidget(1);
								this.menu.removeWidget(2);
								this.menu.focus((byte)0);
								break;
							}

							if(this.buyMode == 1) {
								this.menu.removeWidget(2);
								Editor bagGrid = this.getItemAt(1);
								bagGrid.owner = this;
								bagGrid.multiSelect = true;
								bagGrid.setSelectable(true);
								// NPC types 8, 42 and 43 take equipment (category 0), 10 takes
								// potions (1), 11 takes materials (2), and 12, 87, 88 and 96 take
								// specials (4). Any other type leaves the bag grid without items.
								if(this.gameState.npcType != 8 && this.gameState.npcType != 42 && this.gameState.npcType != 43) {
									if(this.gameState.npcType == 10) {
										bagGrid.setItems(this.inventory.potions);
										this.showCategory((byte)1);
										break;
									}

									if(this.gameState.npcType == 11) {
										bagGrid.setItems(this.inventory.materials);
										this.showCategory((byte)2);
										break;
									}

									if(this.gameState.npcType != 12 && this.gameState.npcType != 96 && this.gameState.npcType != 87
											&& this.gameState.npcType != 88) {
										break;
									}

									bagGrid.setItems(this.inventory.specials);
									this.showCategory((byte)4);
									break;
								}

								bagGrid.setItems(this.inventory.equipments);
								this.showCategory((byte)0);
							}
							break;
						}
						case 112:
							this.gameState.itemPanel.rebuild();
							break;
						case 115: {
							this.gameState.requestAttributes();
							// The basic tab's rows 10-12 (title, clan, partner) as reply 39 read them.
							this.extraValues = new String[] {this.player.titleText, this.player.clanName, this.player.partnerName};
							this.menu = new ResourceFile();
							this.menu.load("/data/ui/RoleAttribute.bin");
							String[][][] cellTexts = null;
							int[][][] cellColors = null;
							Image[][] cellImages = null;
							int[] honorColors = {7590856, 14327619};
							// Tab 0 is the basic page, tab 2 the fame table, the others a stat table.
							for(byte tabNumber = 0; tabNumber < this.mainMenuLabels.length; tabNumber++) {
								ActiveSlot tab;
								(tab = this.getBaseItem(tabNumber)).content.width = 240;
								// Each tab's content is 240 wide and fills the 268 height below
								// the tab header. Each table starts 2 px under the header and is 4
								// px shorter than the content.
								tab.content.height = (short)(268 - tab.height);
								String label = this.mainMenuLabels[tabNumber];
								tab.title = label;
								if(tabNumber == 0) {
									tab.selected = true;
								} else {
									if(tabNumber == 2) {
										MenuEntry2 fameTable;
										((Widget)(fameTable = (MenuEntry2)tab.content.getWidget((byte)0))).y = (short)(((Widget)tab).y
												+ tab.height + 2);
										fameTable.height = (short)(tab.content.height - 4);
										fameTable.setTable(this.gameState.effectNames3[1], this.gameState.effectAmounts[1], null, this.gameState.fameColors);
									} else {
										Candidate table;
										((Widget)(table = (Candidate)tab.content.getWidget((byte)0))).y = (short)(((Widget)tab).y
												+ tab.height + 2);
										table.setHeight((short)(tab.content.height - 4));
										int rowCount = 0;
										String[][][] rowTexts = null;
										int[][][] rowColors = null;
										if(tabNumber == 1) {
											rowTexts = new String[rowCount = this.gameState.combatStats.length][1][];
											rowColors = new int[rowCount][1][];
											for(int row = 0; row < rowCount; row++) {
												rowTexts[row][0] = this.gameState.combatStats[row];
												rowColors[row][0] = this.gameState.combatColors[row];
											}
										} else if(tabNumber == 3) {
											rowTexts = new String[rowCount = this.gameState.effectNames3[2].length][1][];
											rowColors = new int[rowCount][1][];
											for(int row = 0; row < rowCount; row++) {
												rowTexts[row][0] = new String[]{this.gameState.effectNames3[2][row],
														new StringBuffer().append("\uff1a")
														.append(String.valueOf(this.gameState.effectAmounts[2][row])).toString()};
												rowColors[row][0] = honorColors;
											}
										} else if(tabNumber == 4) {
											table.setHeaders(new String[]{"T\u00ean tra\u0323ng tha\u0301i",
													"Th\u01a1\u0300i gian duy tri\u0300"});
											int size;
											cellTexts = new String[size = this.gameState.items.size()][table.columnCount()][];
											cellColors = null;
											cellImages = new Image[size][table.columnCount()];
											for(int row = 0; row < this.gameState.items.size(); row++) {
												StatusEffect effect = (StatusEffect)this.gameState.items.elementAt(row);
												for(int column = 0; column < table.columnCount(); column++) {
													cellTexts[row][column] = new String[]{column == 0?effect.name:effect.durationText};
													if(effect.iconIndex >= 0) {
														int frame;
														// The icon index packs a sheet row in bits 4-7 and a
														// column in bits 0-3. For example, 0x23 on a sheet
														// of 8 columns gives frame 2*8+3 = 19. Frames past
														// the end of the sheet, and negative icon indexes,
														// leave the cell without an image. Only column 0
														// ever gets one.
														if((frame = (effect.iconIndex >> 4 & 0xf) * Engine.statusIcons.columns
																+ (effect.iconIndex & 0xf)) < Engine.statusIcons.frames.length) {
															cellImages[row][column] = column == 0?Engine.statusIcons.frames[frame]:null;
														} else {
															cellImages[row][column] = null;
														}
													}
												}
											}
										}

										if(rowCount > 0) {
											cellTexts = new String[rowCount + 0][1][];
											cellColors = new int[rowCount + 0][1][];
											for(int row = 0; null != rowTexts && row < rowCount; row++) {
												cellTexts[row] = rowTexts[row];
												cellColors[row] = rowColors[row];
											}
										}

										// Column 0 is flagged false and every other column true.
										boolean[] columnFlags = new boolean[table.columnCount()];
										for(int column = 0; column < columnFlags.length; column++) {
											if(0 == column) {
												columnFlags[column] = false;
											} else {
												columnFlags[column] = true;
											}
										}

										table.setRows(cellImages, cellTexts, cellColors, columnFlags);
										if(tabNumber == 4) {
											// Table rows line up one to one with statusEffects by
											// index. Only timed effects get a countdown, placed in
											// column 1.
											for(int row = 0; row < table.rowCount(); row++) {
												StatusEffect effect = (StatusEffect)this.gameState.items.elementAt(row);
												Cell[] cells = table.rowCells(row);
												if(effect.timed) {
													cells[1].setCountdown(effect.remaining, effect.timed);
												}
											}
										}
									}

									tab.content.layout();
								}
							}

							this.menu.layout();
							this.menu.focus((byte)0);
							this.pageIndex2 = -1;
							break;
						}
						case 116:
							this.openDepotPanel();
							this.gameState.settings.trigger(11);
							break;
						case 117:
							this.openDepotScreen();
							this.gameState.settings.trigger(6);
							break;
						case 119:
							this.buildCalendar();
							this.gameState.settings.trigger(15);
							break;
						case 122:
							switch(this.pendingAction4) {
								case 0:
									// When the mail has changed, the current page is kept;
									// otherwise reading starts again at page 0. The pages are
									// re-split only when the mail has changed or none exist yet,
									// and the change flag is cleared once they are rebuilt.
									this.currentPage = this.gameState.isMuted?this.currentPage:0;
									if(this.gameState.isMuted || this.pageViews == null) {
										this.gameState.isMuted = false;
										// LEVEL_CAP is the number of lines per page: 268 /
										// lineHeight - 1. A line height of 20 gives 12 lines.
										this.pageViews = this.splitPages(this.gameState.questList, LEVEL_CAP);
									}

									this.batchMode = false;
									break;
								case 1: {
									this.pendingAction4 = 1;
									this.anonymousName = this.gameState.lastWhisper;
									this.menu = new ResourceFile();
									this.menu.load("/data/ui/EmailRead.bin");
									this.menu.style = ResourceFile.mailStyle;
									HelpPage body;
									(body = this.getEffectItem(0)).height = (short)(294 - Engine.lineHeight - 20 - ((Widget)body).y - 5);
									body.setText(this.gameState.lastGuildMsg);
									Editor attachments;
									((Widget)(attachments = this.getItemAt(1))).y = (short)(294 - Engine.lineHeight - 20);
									attachments.owner = this;
									attachments.setItems(this.itemSlots);
									((Widget)this.getStatItem(2)).y = (short)(294 - Engine.lineHeight);
									this.getStatItem(2).value = this.focusIndex2;
									this.optionMenu = new ChoiceMenu(confirmChoices);
									this.state = 0;
									break;
								}
								default:
									break;
							}
							break;
						case 124:
							this.loadInfoPage();
							break;
						case 126:
							this.gameState.eventQueue = new ActivityView(this);
							this.gameState.eventQueue.open();
							break;
						case 127:
							this.gameState.gameScene.state = 0;
							this.gameState.settings.trigger(20);
							break;
						case 129:
							this.gameState.itemPanel.sendJoinAccept();
							break;
						case 130:
							this.openScreen(this.gameState.pendingScreen);
							break;
						case 131:
							this.openRewardList();
							break;
						case 133:
							if(this.gameState.screenList != null) {
								// The screen to open is picked by the shared selectedIndex.
								this.openScreen(this.gameState.screenList[selectedIndex]);
							}
							break;
						case 134: {
							this.optionMenu = null;
							this.menu = new ResourceFile();
							this.menu.load("/data/ui/RoleAttributeTitle.bin");
							MenuEntry2 titleTable;
							(titleTable = (MenuEntry2)this.menu.getWidget((byte)0)).setTable(this.gameState.questNames, null, null, null);
							break;
						}
						case 136:
						case 140:
							this.gameState.characterSheet.open(currentMode);
							break;
						case 137:
							this.initGuildTable();
							break;
						case 138:
							this.initSideList();
							break;
						case 139:
							this.initMemberList();
							break;
						case 141:
							this.initCapitalList();
							break;
						case 142:
							this.openTeamPanel();
							break;
						case 144:
							if(this.gameState.gameScene != null) {
								this.gameState.gameScene.open();
								this.state = 0;
							}
							break;
						case 145:
							this.initActivityList();
							break;
						case 146:
							this.initItemList();
							break;
						case 150:
							this.loadCommandList();
							break;
						case 152:
							this.fillNameColumn();
							break;
						case 153:
							this.initQuestionScreen();
							break;
						case 154:
							this.openMainScreen();
							break;
						case 155:
							// The old ring layout is released before it is replaced.
							if(this.backupRing != null) {
								this.backupRing.release();
								this.backupRing = null;
							}

							this.backupRing = this.gameState.createRingLayout();
							this.state = 0;
							break;
						case 156: {
							this.showEquipment(this.player.equipment);
							Editor bagGrid = this.getItemAt(2);
							// The bag grid's top is recorded before it is refilled, and a cursor
							// of -1 on widget 2 shows no selection.
							this.groupOffset = ((Widget)bagGrid).y;
							bagGrid.setItems(this.gameState.inventory2.getItems((byte)4));
							this.showCategory((byte)4);
							((Widget)this.menu.getWidget((byte)2)).cursor = -1;
							this.gameState.selectCategory(this.gameState.currentCategory(), true);
							break;
						}
						case 158:
							this.buildCommandList(this.gameState.effectNames2);
							break;
						case 160:
						case 161:
						case 162:
						case 163:
							this.gameState.friendPanel.open(currentMode);
							break;
						case 164:
						case 165:
						case 166:
							this.gameState.skillBook.open(currentMode);
							break;
						case 167:
							this.loadMemberList();
							break;
						case 168:
							this.openSubMenu((byte)0, (byte)0);
							break;
						case 169:
							// Both slots are reset before the forge panel opens.
							this.armorSlot = 0;
							this.accessorySlot = 0;
							this.openForgePanel();
							this.gameState.settings.trigger(22);
							break;
						case 170:
							this.gameState.guildData.open();
							break;
						case 171:
							this.gameState.shopData.open();
							break;
						case 172:
							this.gameState.bankData.open();
							break;
						case 173:
							this.gameState.friendList.open();
							break;
						case 174:
							this.gameState.mapPanel.open();
							break;
						default:
							break;
					}

					// The listener is told about every mode, including ones with no handler above.
					if(this.gameState.settings != null) {
						this.gameState.settings.onModeOpened(currentMode);
					}
					break;
				}
				case 31:
					this.gameState.showMenu(false);
					break;
				case 40:
					this.gameState.closePanels();
					break;
				case 99:
					this.optionMenu = new ChoiceMenu(this.menuLabels);
					break;
				case 100:
					this.gameState.menuDepth = 0;
					this.gameState.closePanels();
					break;
				default:
					break;
			}
		} else {
			switch(this.screenId) {
				case 10:
					this.resetScreenState();
					this.dialogOpen = false;
					this.pageIndex = 0;
					selectedIndex = 0;
					this.state = 0;
					// If a guide step is pending, the screen is handed to 12 here too. The outer
					// call then reaches the final key check with screenId already 12.
					if(this.gameState.settings.hasPending()) {
						this.gameState.settings.startNext();
						this.setScreen((short)12, false);
					}
					break;
				case 11:
					// Pending requests and the overlay are dropped before the play screen is set
					// up.
					GameSession.pendingRequests.clear();
					this.gameState.dialogData = null;
					this.initPlayScreen();
					break;
				default:
					break;
			}
		}

		// Held keys are cleared on every screen except 10.
		if(this.screenId != 10 && this.gameState.keysHeld) {
			this.clearInputState();
		}

	}

	/*
	 * GameCanvas sub-class.
	 * 功能说明：游戏屏幕管理和绘制。
	 *
	 */

	/**
	 * hpBonus values 2, 4, 5 and 6 share one layout and 0 has its own; any other value leaves menu
	 * untouched. The first load reads an index file whose entry number picks the table, and the
	 * second load replaces it with that table's own source.
	 */
	private void loadInfoPage() {
		switch (gameState.hpBonus) {
			case 4:
			case 5:
			case 6:
			case 2:
				menu.load("/data/ui/battleFieldInfo.bin");
				Candidate skillTable = getCostItem(menu.readIndex());
				menu.load(skillTable.source);
				menu.viewMode = ResourceFile.MODE_LIST;
				// The first two columns get a third of the width each and the last takes the remainder, so
				// the widths always add up to the table width. For example, width 230 gives 76, 76 and 78.
				short columnWidth1 = (short) (skillTable.width / 3);
				skillTable.setColumnWidths(
						new short[] {columnWidth1, columnWidth1,
								(short) (skillTable.width - columnWidth1 - columnWidth1)},
						skillTable.width);
				// Rows are sized by columnHeaders.length while the inner loop also runs to that length.
				// This requires columnCount() to be at least the header count and cellValues to have at
				// least that many rows.
				String[][] skillData = new String[gameState.optionTexts.length][skillTable
						.columnCount()];
				for (int i = 0; i < skillData.length; i++) {
					for (int j = 0; j < gameState.optionTexts.length; j++) {
						skillData[i][j] = gameState.optionTable[i][j];
					}
				}
				skillTable.setHeaders(gameState.optionTexts);
				skillTable.setCells(null, skillData, null, null);
				// Only this layout carries a help page, as entry 0 of the first category's panel.
				ActiveSlot skillCategory = getBaseItem(0);
				((HelpPage) skillCategory.panel.getEntry((byte) 0)).setText(gameState.extraText);
				break;

			case 0:
				menu.load("/data/ui/commList3.bin");
				Candidate statsTable = getCostItem(menu.readIndex());
				menu.load(statsTable.source);
				menu.viewMode = ResourceFile.MODE_LIST;
				short columnWidth2 = (short) (statsTable.width / 3);
				statsTable.setColumnWidths(
						new short[] {columnWidth2, columnWidth2,
								(short) (statsTable.width - columnWidth2 - columnWidth2)},
						statsTable.width);
				String[][] statsData = new String[gameState.optionTexts.length][statsTable
						.columnCount()];
				for (int i = 0; i < statsData.length; i++) {
					for (int j = 0; j < gameState.optionTexts.length; j++) {
						statsData[i][j] = gameState.optionTable[i][j];
					}
				}
				statsTable.setHeaders(gameState.optionTexts);
				statsTable.setCells(null, statsData, null, null);
				break;
		}
	}

	private void buildCommandRows() {
		menu = new ResourceFile();
		menu.load("/data/ui/commList1.bin");
		Candidate rowTable = getCostItem(0);
		// Each rank title becomes a one-line row, and every row uses colour index 11.
		for (byte i = 0; i < gameState.shopMenu.length; i++) {
			Cell2 row = new Cell2(rowTable);
			row.setContent(null, new int[] {
					Colors.values[11],
					Colors.values[11]}, new String[] {gameState.shopMenu[i]},
					null, -1, -1, null, false);
			rowTable.addRows(new Cell2[] {row});
		}
	}

	private void fillNameColumn() {
		menu = new ResourceFile();
		menu.load("/data/ui/commList1.bin");
		Candidate nameTable = (Candidate) menu.getEntry((byte) 0);
		// The row count comes from nameEntries, but the text comes from rowLabels, so rowLabels must
		// be at least as long.
		String[][] cellData = new String[gameState.rates.length][nameTable.columnCount()];
		boolean[] editable = new boolean[nameTable.columnCount()];
		for (byte i = 0; i < cellData.length; i++) {
			cellData[i][0] = gameState.cellLabels[i];
		}
		for (byte j = 0; j < editable.length; j++) {
			editable[j] = false;
		}
		// rowLabels is dropped once copied, so this method needs freshly received labels each time it
		// runs.
		gameState.cellLabels = null;
		nameTable.setCells(null, cellData, null, editable);
		menu.load(nameTable.source);
		menu.viewMode = 2;
	}

	private void handleKeyAction() {
		// select runs first so that currentIndex and the table selection reflect this key before any
		// branch reads them.
		menu.select(pendingKey);
		// Key -7 leaves the screen. It drops the name list and returns to the screen stored in
		// pendingAction3.
		if (pendingKey == -7) {
			gameState.rates = null;
			setScreen(pendingAction3, true);
		} else if (pendingKey == -6 || pendingKey == -5) {
			Candidate nameTable = getCostItem(menu.currentIndex);
			gameState.selectName(gameState.rates[nameTable.getSelectedIndex()]);
		} else if (pendingKey == 48) {
			Candidate skillTable = getCostItem(menu.currentIndex);
			gameState.sendIntCommand(skillTable.getSelectedIndex());
		}
	}


	private void buildCalendar() {
		byte calendarType = gameState.petState;
		int[][] activityNameIds = gameState.optionIds2;
		menu = new ResourceFile();
		menu.viewMode = ResourceFile.MODE_LIST;
		menu.load("/data/ui/Activity_Calendar.bin");

		// Row colours, indexed by each activity's status value.
		int[] statusColors =
				new int[] {Config.primaryColor, Config.accentColor, Config.mutedColor, 14327619};

		String[] tableHeaders;
		if (calendarType == 0) {
			tableHeaders = new String[] {"T\u00ean", "Th\u01a1\u0300i gian", "Tra\u0323ng tha\u0301i"};
		} else {
			tableHeaders = new String[] {"T\u00ean", "Th\u01a1\u0300i gian", "Tinh l\u01b0\u0323c"};
		}

		// With no days nothing is built, and the active entry and mode are not updated either.
		int dayCount = activityNameIds.length;
		if (dayCount > 0) {
			// Only calendar types 0 and 1 fill the tables. Other types keep the empty pages but still
			// get the mode set.
			if (gameState.petState == 1 || calendarType == 0) {
				// There are seven fixed day labels, so more than seven days would run past this array.
				String[] dayLabels = {"Chu\u0309 nh\u00e2\u0323t", "T2", "T3", "T4", "T5", "T6", "T7"};
				for (byte dayIndex = 0; dayIndex < dayCount; dayIndex++) {
					ActiveSlot daySlot = getBaseItem(dayIndex);
					daySlot.title = dayLabels[dayIndex];
					// The panel fills the space left below the day header and one text line, with a 2-pixel
					// gap.
					daySlot.panel.height = (short) (268 - daySlot.headerWidth - Config.lineHeight - 2);
					if (activityNameIds[dayIndex] != null && activityNameIds[dayIndex].length != 0) {
						int activityCount = activityNameIds[dayIndex].length;
						if (activityCount > 0) {
							Candidate activityTable = daySlot.getPanel(0);
							activityTable.setInnerWidth((short) (daySlot.panel.height - 4));
							activityTable.setHeaders(tableHeaders);
							byte[] statusIndices = gameState.optionFlags2[dayIndex];

							for (byte actIndex = 0; actIndex < activityCount; actIndex++) {
								Cell2[] cellRow = new Cell2[activityTable.columnCount()];
								for (int col = 0; col < activityTable.columnCount(); col++) {
									cellRow[col] = new Cell2(activityTable);
									// In type 0, column 2 shows one of two fixed labels chosen by whether answerGrid
									// is 1, and cells are not editable. The other type shows recipe text in every
									// column, and cells are editable.
									if (this.gameState.petState == 0) {
										cellRow[col].setContent(null, new int[] {
												statusColors[statusIndices[actIndex]],
												statusColors[statusIndices[actIndex]],
												statusColors[statusIndices[actIndex]]}, new String[] {
												col == 2
														? (gameState.answerGrid[dayIndex][actIndex] == 1 ? "M\u01a1\u0309" : "\u0110o\u0301ng") :
														this.gameState.craftRecipes[dayIndex][actIndex][col]},
												null, -1, -1, null, false);
									} else {
										String[] cellContent =
												new String[] {this.gameState.craftRecipes[dayIndex][actIndex][col]};
										cellRow[col].setContent(null, new int[] {
												statusColors[statusIndices[actIndex]],
												statusColors[statusIndices[actIndex]],
												statusColors[statusIndices[actIndex]]}, cellContent, null, -1, -1, null,
												true);
									}
								}
								activityTable.addRows(cellRow);
							}
						}
					}
				}
			}
			UiElement activeEntry = menu.getEntry(menu.currentIndex);
			// Type 10 entries are Slot2 categories. The current one starts closed.
			if (activeEntry.type == 10) {
				((ActiveSlot) activeEntry).open = false;
			}
			menu.setMode(gameState.mode);
		}
	}

	/**
	 * Rebuilds the selected row of the current day's calendar table.
	 */
	public final void refreshCalendarCell() {
		int[] statusColors =
				new int[] {Config.primaryColor, Config.accentColor, Config.mutedColor, 14327619};

		ActiveSlot jobSlot = getBaseItem(menu.currentIndex);
		Candidate jobTable = jobSlot.getPanel(0);
		// This is the row picked in the current day's table, and it is also the row that setRows
		// replaces.
		short taskIndex = getBaseItem(menu.currentIndex).getPanel(0).getSelectedIndex();

		Cell2[] cells = new Cell2[jobTable.columnCount()];
		for (int j = 0; j < jobTable.columnCount(); j++) {
			cells[j] = new Cell2(jobTable);
			cells[j].setContent(null, new int[] {
					statusColors[gameState.optionFlags2[menu.currentIndex][taskIndex]],
					statusColors[gameState.optionFlags2[menu.currentIndex][taskIndex]],
					statusColors[gameState.optionFlags2[menu.currentIndex][taskIndex]]}, new String[] {
					j == 2
							? (gameState.answerGrid[menu.currentIndex][taskIndex] == 1 ? "M\u01a1\u0309" : "\u0110o\u0301ng") :
							gameState.craftRecipes[menu.currentIndex][taskIndex][j]},
					null, -1, -1, null, false);
		}

		jobTable.setRows(cells, (byte) taskIndex);
	}

	private void loadCommandList() {
		menu = new ResourceFile();
		menu.load("/data/ui/commList1.bin");
		menu.height = 320;
		menu.viewMode = ResourceFile.MODE_GRID;
		Candidate noticeList = getCostItem(0);
		// The list shows five text lines at a time.
		noticeList.setHeight(5 * Config.lineHeight);
		// 文本内容
		String[][] cellData = new String[gameState.labels.length][noticeList.columnCount()];
		boolean[] editable = new boolean[gameState.labels.length];
		for (int i = 0; i < cellData.length; i++) {
			cellData[i][0] = gameState.labels[i];
			editable[i] = false;
		}
		noticeList.setCells(null, cellData, null, editable);
		// labels is released after copying, so a rebuild needs the data sent again.
		gameState.labels = new String[] { "", "" };
	}

	private void handleBackKey() {
		// The notice data is cleared only when leaving, because paintTitledList reads profileLines
		// without a null check.
		if (pendingKey == -7) {
			gameState.profileLines = null;
			gameState.skillData = null;
			setScreen(pendingAction3, true);
		} else {
			menu.select(pendingKey);
		}

	}

	private void paintTitledList(Graphics g) {
		String title = "Ky\u0300 ng\u00f4\u0323";
		Draw.drawHeader("Ky\u0300 ng\u00f4\u0323", g);
		// 最外边框
		Draw.drawFrame((byte) -1, (byte) 1, g);
		// Line i is drawn at 28 + i*lineHeight + 4, and the rule goes 10 pixels below the last line's
		// slot. For example, with lineHeight 16 and 3 lines, the text sits at 32, 48 and 64 and the
		// rule at 86.
		int y = 28;
		for (int i = 0; i < gameState.profileLines.length; i++) {
			// y坐标取标题下n个字符坐标
			Draw.drawLine(gameState.profileLines[i], 20, y + i * Config.lineHeight + 4, 20, -1, 7590856, g);
		}
		g.setColor(7590856);
		g.fillRect(10, y + gameState.profileLines.length * Config.lineHeight + 10, 220, 2);

		// 绘制表格
		menu.draw(g);
		// The banner is drawn after the table so it stays on top of it.
		if (gameState.skillData != null) {
			gameState.skillData.paint(g, 180, 93, 2, 3);
		}
	}

	/**
	 * Each reference is nulled after closing, so a second call does nothing.
	 */
	private void releaseScreens() {
		if (menu != null) {
			menu.close();
			menu = null;
		}
		if (detailPanel2 != null) {
			detailPanel2.close();
			detailPanel2 = null;
		}
		if (optionMenu != null) {
			optionMenu.dispose();
			optionMenu = null;
		}
		if (confirmMenu != null) {
			confirmMenu.dispose();
			confirmMenu = null;
		}
		if (detailPanel != null) {
			detailPanel.release();
			detailPanel = null;
		}
	}

	private void loadNumberedList() {
		// Each page holds visibleRows - 1 subtasks, and numbering continues across pages. For example,
		// with visibleRows 6 and pageIndex 2, the first row is numbered 11.
		byte subTaskOffset = (byte) (Config.visibleRows - 1);
		pageIndex = pageIndex;
		detailPanel2 = new ResourceFile();
		detailPanel2.load(
				(new StringBuffer().append("/data/ui/commList").append(gameState.columnCode).append(".bin")
						.toString()));
		detailPanel2.viewMode = 2;
		detailPanel2.panelTop = 57;
		// The panel runs from y 57 down to 295 inclusive, which gives a height of 239.
		detailPanel2.height = (short) (295 + 1 - detailPanel2.panelTop);
		Candidate taskList = (Candidate) detailPanel2.getEntry(detailPanel2.currentIndex);
		taskList.y = detailPanel2.panelTop;
		taskList.footerY = detailPanel2.height;
		// The second column is fixed at 100 pixels and the first takes the rest.
		taskList.setColumnWidths(
				new short[] {(short) (taskList.width - 100), 100}, taskList.width);
		taskList.setHeaders(gameState.rewardNames);

		state = 1;
		// cancelCode is used as the subtask count, so subtaskNames needs at least that many rows.
		byte taskCount = gameState.cancelCode;
		numberedLabels = new String[taskCount];

		for (int i = 0; i < taskCount; i++) {
			numberedLabels[i] =
					(new StringBuffer().append(subTaskOffset * pageIndex + i + 1)).append(".")
							.append(gameState.subtaskNames[i][0]).toString();
		}
		// A detailCode of 0 is raised to 1, and other values are kept.
		if (gameState.detailCode == 0) {
			gameState.detailCode++;
		}

		// Layout and mode are set before rows are added, and the panel is reloaded from the table's
		// source afterwards.
		taskList.layout();
		detailPanel2.setMode((byte) 0);
		int[] numberColors = new int[] {14327619};

		for (int i = 0; i < numberedLabels.length; i++) {
			Cell2[] rowCells = new Cell2[taskList.columnCount()];
			for (int j = 0; j < taskList.columnCount(); j++) {
				rowCells[j] = new Cell2(taskList);
				if (j == 0) {
					rowCells[j].setContent(null, numberColors, new String[] {numberedLabels[i]}, null, -1,
							-1, null, false);
				} else {
					rowCells[j].setContent(null, numberColors,
							new String[] {gameState.subtaskNames[i][j]}, null, -1, -1, null, false);
				}
			}
			taskList.addRows(rowCells);
		}
		detailPanel2.load(taskList.source);
	}

	private void loadMemberList() {
		menu = new ResourceFile();
		menu.load("/data/ui/commList2.bin");
		menu.viewMode = 2;
		menu.panelTop = 28;
		// The list runs from y 28 down to 295 inclusive, which gives a height of 268.
		menu.height = (short) (295 + 1 - menu.panelTop);
		Candidate memberList = (Candidate) menu.getEntry(menu.currentIndex);
		memberList.y = menu.panelTop;
		memberList.footerY = menu.height;
		memberList.setColumnWidths(
				new short[] {(short) (memberList.width - 80), 80}, memberList.width);
		memberList.setHeaders(acceptLabels);
		memberList.layout();
		menu.setMode((byte) 0);
		// 显示信息时所需的颜色
		int[] entryColors = new int[] {14327619};
		// flag is used as the row count, so optionPairs needs at least flag rows.
		for (int i = 0; i < gameState.flag; i++) {
			Cell2[] rowCells = new Cell2[memberList.columnCount()];
			for (int j = 0; j < memberList.columnCount(); j++) {
				rowCells[j] = new Cell2(memberList);
				int col = j;
				rowCells[j].setContent(null, entryColors,
						new String[] {gameState.optionPairs[i][col]}, null, -1, -1, null, false);
			}
			memberList.addRows(rowCells);
		}
		menu.load(memberList.source);
	}


	// 黑名单列表
	private void loadBlacklistPage() {
		menu = new ResourceFile();
		menu.load("/data/ui/FriendAndBlack.bin");
		HelpItem aiButton = getSpriteItem(0);
		aiButton.text = " [Th\u00eam danh sa\u0301ch \u0111en]";
		// The button width is measured from its text so that the whole label is selectable.
		aiButton.width =
				(short) Config.font.stringWidth(aiButton.text);
		// 黑名单内容
		Candidate contactTable = getCostItem(1);
		// Set cell values.
		for (int i = 0; i < gameState.pendingList.size(); i++) {
			Cell2[] rowCells = new Cell2[contactTable.columnCount()];
			DataRecord record = (DataRecord) gameState.pendingList.elementAt(i);
			for (int j = 0; j < contactTable.columnCount(); j++) {
				rowCells[j] = new Cell2(contactTable);
				// Grade 1 records are drawn white and others grey. Only the columns after the name are
				// editable.
				rowCells[j].setContent(null,
						new int[] {record.grade == 1 ? 0xffffff : 0x888888},
						new String[] {j == 0 ? record.name : "C\u00e2\u0301m"}, null, -1, -1, null, j != 0);
			}
			contactTable.addRows(rowCells);
		}
		menu.viewMode = 2;
	}

	private void loadFriendPage() {
		pageCount = gameState.pendingCount;
		menu = new ResourceFile();
		menu.load("/data/ui/FriendAndBlack.bin");
		HelpItem aiButton = getSpriteItem(0);
		aiButton.text = " [Th\u00eam ba\u0323n]";
		aiButton.width =
				(short) Config.font.stringWidth(aiButton.text);
		Candidate contactTable = getCostItem(1);
		if (contactTable != null) {
			// Set cell values.
			for (int i = 0; i < gameState.pendingList.size(); i++) {
				Cell2[] rowCells = new Cell2[contactTable.columnCount()];
				DataRecord record = (DataRecord) gameState.pendingList.elementAt(i);
				for (int j = 0; j < contactTable.columnCount(); j++) {
					rowCells[j] = new Cell2(contactTable);
					// Map the record's kind and rank to an index into the status labels.
					byte friendIcon = record.kind;
					if (record.kind == 2) {
						friendIcon = (byte) (record.rank == 5 ? 2 : 3);
					} else if (record.kind == 4) {
						friendIcon = (byte) (record.rank == 7 ? 4 : 5);
					} else if (record.kind == 5) {
						friendIcon = (byte) 6;
					}
					rowCells[j].setContent(null,
							new int[] {record.grade == 1 ? 0xffffff : 0x888888},
							new String[] {j == 0 ? record.name : Actions.friendLabels[0][friendIcon]}, null, -1,
							-1, null, j != 0);
				}
				contactTable.addRows(rowCells);
			}
		}
		menu.viewMode = 2;

		// In this case the page opens in mode 1 with no row selected, and state becomes 1.
		if (closeRequested) {
			menu.setMode((byte) 1);
			getCostItem(1).selection = -1;

			state = 1;
		}
	}

	private void loadContactTable() {
		menu = new ResourceFile();
		menu.load("/data/ui/commList3.bin");
		Candidate entryTable = (Candidate) menu.getEntry(menu.currentIndex);
		entryTable.setHeaders(new String[] {"T\u00ean ng\u01b0\u01a1\u0300i ch\u01a1i", "C\u00e2\u0301p", "Pha\u0301i"});
		if (gameState.pendingList2 != null) {
			for (int i = 0; i < gameState.pendingList2.size(); i++) {
				DataRecord record = (DataRecord) gameState.pendingList2.elementAt(i);
				Cell2[] rowCells = new Cell2[entryTable.columnCount()];
				String[] cellTexts = new String[] {record.name,
						record.grade == 1 ? (new StringBuffer().append("").append(record.count).toString())
								: "---",
						record.grade == 1 ? (new StringBuffer().append("").append(record.label).toString())
								: "---"};
				for (int j = 0; j < entryTable.columnCount(); j++) {
					rowCells[j] = new Cell2(entryTable);
					rowCells[j].setContent(null, new int[] {7590856},
							new String[] {cellTexts[j]}, null, -1, -1, null, j != 0);
				}
				entryTable.addRows(rowCells);
			}
		}
		menu.load(entryTable.source);
		menu.viewMode = 2;

		state = 0;
	}

	private void loadSkillList() {
		menu = new ResourceFile();
		menu.load("/data/ui/commList2.bin");
		Candidate skillTable = (Candidate) menu.getEntry((byte) 0);
		String[][] skillData = new String[gameState.skillNames.length][skillTable.columnCount()];
		int[][] skillColors = new int[skillData.length][skillTable.columnCount()];
		skillTable.setHeaders(new String[] {"Ki\u0303 n\u0103ng", "Phi\u0301 du\u0300ng"});

		skillTable.setColumnWidths(
				new short[] {(short) (skillTable.width - 100), 100}, skillTable.width);

		Image[][] iconGrid = new Image[skillData.length][skillTable.columnCount()];

		for (byte i = 0; i < skillData.length; i++) {
			int[] colorRow = new int[] {1301831};
			skillData[i][0] =
					new StringBuffer().append(gameState.skillNames[i]).append("(")
							.append(gameState.skillLevels2[i]).append("C\u00e2\u0301p)").toString();

			// Flag 2 and flag 1 each get their own colour, and any other flag keeps the default.
			if (2 == gameState.skillFlags2[i]) {
				colorRow = new int[] {12648102};
			} else if (1 == gameState.skillFlags2[i]) {
				colorRow = new int[] {16711680};
			}
			skillColors[i] = colorRow;
			// The cost is wrapped in the markup the table cell renders, not shown as plain text.
			skillData[i][1] =
					new StringBuffer().append("<$|0*")
							.append(gameState.skillCosts2[i])
							.append("|>").toString();
			// Icons are looked up in the shared cache by item id string and placed in column 0 only.
			Image skillIcon = (Image) GameSession.cache.get(
					String.valueOf(gameState.itemIds[i]));
			iconGrid[i][0] = skillIcon;
		}
		boolean[] editable = new boolean[skillTable.columnCount()];
		for (byte k = 0; k < skillTable.columnCount(); k++) {
			// Only column 0, the skill name, is not editable.
			editable[k] = k != 0;
		}
		// The header row is turned off before the cells are set.
		skillTable.hasHeader = false;
		skillTable.setCells(iconGrid, skillData, skillColors, editable);
		menu.load(skillTable.source);
		menu.viewMode = 2;
	}

	private void loadRankingList() {
		detailPanel2 = new ResourceFile();
		detailPanel2.load("/data/ui/commList3.bin");
		Candidate topplayers =
				(Candidate) detailPanel2.getEntry(detailPanel2.currentIndex);
		topplayers
				.setHeaders(new String[] {"T\u00ean ng\u01b0\u01a1\u0300i ch\u01a1i",
						"C\u00e2\u0301p", "Pha\u0301i"});
		// Rankings are refreshed before nameList is read. A null list leaves the table with headers
		// only.
		gameState.refreshRankings();
		if (gameState.nameList != null) {
			for (int i = 0; i < gameState.nameList.length; i++) {
				Cell2[] rowCells = new Cell2[topplayers.columnCount()];
				String[] cellTexts = new String[] {gameState.nameList[i],
						(new StringBuffer().append(gameState.shortValues[i]).append("")).toString(),
						Actions.factionNames[gameState.dataBytes[i]]};
				for (int j = 0; j < topplayers.columnCount(); j++) {
					rowCells[j] = new Cell2(topplayers);
					rowCells[j].setContent(null, new int[] {7590856},
							new String[] {cellTexts[j]}, null, -1, -1, null, j != 0);
				}
				topplayers.addRows(rowCells);
			}
		}

		detailPanel2.load(topplayers.source);
		detailPanel2.viewMode = 2;
	}

	private void loadSettingsPage() {
		menu = new ResourceFile();
		menu.load("/data/ui/SystemSet_Page.bin");
		int[] itemColors = new int[] {14327619};

		for (byte idx = 0; idx < actionLabels.length; idx++) {
			ActiveSlot sysSetCat = getBaseItem(idx);
			sysSetCat.title = actionLabels[idx];
			sysSetCat.panel.width = 240;
			sysSetCat.panel.height = (short) (268 - sysSetCat.headerWidth);
			Candidate setupTable1 =
					(Candidate) sysSetCat.panel.getEntry((byte) 0);
			// The table width is the panel width less the left offset on both sides, which keeps the
			// margins equal.
			setupTable1.width = (short) (240 - setupTable1.x * 2);
			setupTable1.setInnerWidth((short) (sysSetCat.panel.height - 4));

			for (int i = 0; i < Config.menuRows[idx].length; i++) {
				// A row whose first or second cell is a single space is treated as a placeholder and
				// skipped.
				if (Config.menuRows[idx][i][0].equals(" ")
						|| Config.menuRows[idx][i][1].equals(" ")) {
					continue;
				}
				Cell2[] rowCells = new Cell2[setupTable1.columnCount()];
				for (int j = 0; j < setupTable1.columnCount(); j++) {
					rowCells[j] = new Cell2(setupTable1);
					rowCells[j].setContent(null, itemColors,
							new String[] {Config.menuRows[idx][i][j]}, null, -1, -1, null, j != 0);
				}
				setupTable1.addRows(rowCells);
			}
			// Each category panel is finished before the menu itself, and the first category opens
			// expanded.
			sysSetCat.panel.finish();
			if (idx == 0) {
				sysSetCat.open = true;
			}
		}
		menu.finish();
		menu.setMode((byte) 0);
	}

	/*
	 * A canvas that builds list screens from UI resource files, paints them, and routes the pending
	 * key code to the handler of the current screen.
	 */

	private void initSkillList() {
		this.menu = new ResourceFile();
		this.menu.load("/data/ui/commList2.bin");
		Candidate _table = this.getCostItem(this.menu.cursorId);
		_table.setHeaders(new String[]{"T\u00ean ki\u0303 n\u0103ng", "C\u00e2\u0301p"});
		this.gameState.buildSortedEntries();
		if (null != this.gameState.gameCanvas) {

			int _textColor = 14327619;
			int[] textColors = {_textColor};
			GuildInfo minigames = this.gameState.gameCanvas;

			// One row per learned skill, indexed into the GuildInfo arrays (buildSortedEntries
			// fills them from player.skills). kinds values must be 0 to 2
			// to index mapLabels.
			for (int i = 0; i < minigames.size; ++i) {
				Cell2[] cells = new Cell2[_table.getColumnCount()];
				String[] label1 = {minigames.names[i] + "[" + mapLabels[minigames.levels[i]] + "]"};
				for (int j = 0; j < _table.getColumnCount(); ++j) {
					cells[j] = new Cell2(_table);
					if (j == 0) {
						cells[j].setContent((Image) minigames.table.get(String.valueOf(minigames.values[i])), textColors, label1, null, -1, -1, null, false);
					} else {
						cells[j].setContent(null, textColors, new String[]{minigames.pairs[i][0] + "/" + minigames.pairs[i][1]}, null, -1, -1, null, true);
					}
				}
				_table.setRows(cells);
			}
		}
		this.menu.select(((Widget) _table).focusId);
		this.menu.layoutMode = 2;
	}

	private void resetSelection() {
		this.gameState.awaitingConfirm = this.gameState.confirmed2 = false;
		this.refreshList((byte) 0);
		this.showTextInput(8, true);
		// Clears every label and the shared static count, so a new selection starts empty.
		for (byte i = 0; i < this.labels.length; ++i) {
			this.labels[i] = "";
		}
		// The money form (InputForm 28) compares with the amount of this trade only.
		this.moneyInputs = new String[3];
		auctionCount = 0;
	}

	private void showTargetSelect() {
		this.focusSlot = 0;
		this.state = 3;
		this.gameState.messageBox.setText("Cho\u0323n mu\u0323c ti\u00eau \u00e2\u0301n phi\u0301m gi\u01b0\u0303a c\u00e2\u0323p nh\u00e2\u0323t ba\u0309ng phi\u0301m t\u0103\u0301t");
		this.gameState.copySlots(true);
		this.gameState.rebuildSlotCaches(true);
		// Slot 4 feeds slot 0 of the display only when something is equipped there.
		if (null != this.player.equipped[4]) {
			this.gameState.applyIdValue((byte) 0, ((Item3) this.player.equipped[4]).id);
		}
		// Sized from the item list before it is enumerated, with one id per item in list order.
		short[] _slotIds = new short[this.player.itemList.size()];
		Enumeration _item = this.player.itemList.elements();
		int _k = 0;
		while (_item.hasMoreElements()) {
			_slotIds[_k++] = ((Item3) _item.nextElement()).id;
		}
		this.gameState.applyEffects(_slotIds, true);
	}

	private void openScreen(short screenType) {
		// Tab 0 is refreshed for every screen type, before any case-specific refresh.
		this.refreshList((byte) 0);
		switch (screenType) {

			case 3:
			case 4:
			case 5:
			case 6:
			case 7: {
				// Maps screen types 3..7 onto tabs 0..4; for example, screen type 5 selects tab 2.
				this.tabIndex = (byte) (screenType + 0 - 3);
				this.refreshList(this.tabIndex);
				this.gameState.applyEffects(this.gameState.getSkillIds(), true);
				this.initPackView(this.tabIndex);
				this.mode = 3;
				return;
			}
			case 46: {
				this.menu = new ResourceFile();
				this.menu.load("/data/ui/auctionSale.bin");
				DetailItemPanel form;
				(form = (DetailItemPanel) this.menu.getEntry((byte) 0)).owner = this;
				form.item = null;
				TextLabel label1 = this.getSkillItem(1);
				label1.lines = new String[1];
				label1.lines[0] = "Gia" + '\u0301' + " ca" + '\u0323' + "nh tranh:";
				TextLabel label2 = this.getSkillItem(2);
				label2.lines = new String[1];
				label2.lines[0] = "M\u00f4\u0323t gia\u0301:";
				this.initTabs((byte) 5, (byte) 5);
				// refresh tabs 0-5
				for (byte i = 0; i < 6; ++i) {
					this.refreshList(i);
				}
				TextLabel label3 = this.getSkillItem(11);
				label3.lines = new String[1];
				label3.lines[0] = "";
				InfoPanel label4 = this.getStatItem(10);
				label4.value2 = this.gameState.player.money;
				break;
			}
			case 53:
			case 59:
			case 149: {
				this.showEquipment(this.player.equipped);
				Widget panel = this.menu.getEntry((byte) 0);
				Widget panel2 = this.menu.getEntry((byte) 1);
				panel.spacing = 1;
				panel.anchor = 2;
				panel2.marginY = 0;
				panel2.anchor = 2;
				(this.menu.getEntry((byte) 2)).marginX = 0;
				this.gameState.applyEffects(this.gameState.getSkillIds(), true);
				// An option menu left open is dropped on entering these outfit screens.
				if (null != this.optionMenu) {
					this.optionMenu = null;
					return;
				}
				break;
			}
			case 132: {
				this.menu = new ResourceFile();
				this.menu.load("/data/ui/attachment.bin");
				this.menu.layoutMode = 0;
				Editor editor = this.getItemAt(0);
				editor.owner = this;
				editor.setItems(new Item3[10]);
				this.initTabs((byte) 1, (byte) 1);
				this.getStatItem(6).value2 = this.player.money;
				// Puts the staged items back into the attachment editor. Each item's own slot
				// editor is entry slot+1 and receives the buffered amount with the negated editor
				// quantity, and the same buffered amount is copied into auctionSellItems.
				if (null != this.itemSlots2) {
					for (byte i = 0; i < this.itemSlots2.length; ++i) {
						if (null != this.itemSlots2[i]) {
							editor.setItem(i, Inventory.wrapItem(this.itemSlots2[i]), (byte) this.itemSlots2[i].quantity);
							Editor editor1 = this.getItemSlot((byte) (this.itemSlots2[i].slot + 1), 0);
							editor1.setAmount(this.fontSizes[i], (byte) (-editor.amounts[i]));
							this.inputBuffer[i] = this.fontSizes[i];
						}
					}
				}
				return;
			}
			default:
				break;
		}
	}

	private void initMemberList() {
		this.optionMenu = null;
		this.menu = new ResourceFile();
		this.menu.load("/data/ui/commList2.bin");
		Candidate table2;
		(table2 = this.getCostItem(0)).scrollable = false;
		// The header strip is 57 px and the table starts right below it, taking the rest of the
		// 296 px layout height (296 - 57 = 239).
		this.menu.width = 57;
		this.menu.height = (short) (296 - this.menu.width);
		((Widget) table2).top = this.menu.width;
		table2.height = this.menu.height;
		table2.setHeaders(new String[]{"T" + '\u00ea' + 'n', "Tra" + '\u0323' + "ng tha" + '\u0301' + "i"});
		String[][] titles = new String[this.gameState.attrX][table2.getColumnCount()];

		for (byte i = 0; i < titles.length; ++i) {
			titles[i][0] = this.gameState.friendNames[i];
			titles[i][1] = this.gameState.friendTitles[i];
		}
		int[][] textColors = new int[this.gameState.attrX][table2.getColumnCount()];
		for (byte i = 0; i < this.gameState.attrX; ++i) {
			textColors[i] = new int[]{Actions.titleLevels[this.gameState.friendKinds[i]]};
		}
		table2.setData(null, titles, textColors, null);
	}

	private void initMissionList() {
		this.busy = false;
		this.statusText2 = "";
		this.menu = new ResourceFile();
		this.menu.load("/data/ui/MissionList.bin");
		int[] clrs = {7590856};

		for (byte i = 0; i < sortLabels.length; ++i) {
			ActiveSlot tab;
			(tab = this.getBaseItem(i)).title = sortLabels[i];
			tab.panel.panelWidth = 240;
			// Each tab's panel fills the space from the bottom of its tab strip down to the 296 px
			// layout height.
			tab.panel.height = (short) (296 - (((Widget) tab).top + tab.height));
			// Only the first tab starts expanded; it is opened explicitly after the loop.
			if (i != 0) {
				tab.expanded = false;
			}
			Candidate _table = (Candidate) tab.panel.getEntry((byte) 0);
			((Widget) _table).top = (short) (((Widget) tab).top + tab.height + 2);
			_table.setWidth((short) (tab.panel.height - 4));
			// Overwritten for every tab, so only the last tab's mission rows stay in answerTable.
			// Each row must have at least five columns (0 to 4).
			this.answerTable = this.gameState.buildMissionList(i);
			if (this.answerTable != null) {
				for (int j = 0; j < this.answerTable.length; ++j) {
					this.helpTexts = this.gameState.getMissionArgs(this.answerTable[j][3]);
					Cell2[] cells = new Cell2[_table.getColumnCount()];
					for (int k = 0; k < _table.getColumnCount(); ++k) {
						cells[k] = new Cell2(_table);
						cells[k].setContent(null, clrs, new String[]{this.answerTable[j][0] + "  " + this.answerTable[j][2]}, this.answerTable[j][1] + this.answerTable[j][4], Palette.selectedColor, 9291327, this.helpTexts, false);
					}
					_table.setRows(cells);
				}
			}
			tab.panel.layout();
		}
		this.menu.select((byte) 0);
		ActiveSlot firstTab;
		(firstTab = this.getBaseItem(0)).expand((byte) 0);
	}

	private void initItemList() {
		this.menu = new ResourceFile();
		this.menu.load("/data/ui/commList3.bin");
		Candidate table = (Candidate) this.menu.getEntry((byte) 0);
		// Rows come from attrY, so optionNames, optionTexts and optionKinds need at least attrY
		// entries.
		String[][] lines = new String[gameState.attrY][table.getColumnCount()];
		table.setHeaders(new String[]{"T\u00ean", "Mi\u00eau ta\u0309", "id"});
		for (byte i = 0; i < lines.length; ++i) {
			lines[i][0] = gameState.optionNames[i];
			lines[i][1] = gameState.optionTexts[i];
			lines[i][2] = String.valueOf(gameState.optionKinds[i]);
		}
		boolean[] hdr = new boolean[table.getColumnCount()];
		for (byte i = 0; i < table.getColumnCount(); ++i) {
			// Every column except the first gets the flag.
			hdr[i] = i != 0;
		}
		table.setData(null, lines, null, hdr);
		this.menu.select(((Widget) table).focusId);
		this.menu.layoutMode = 2;
	}

	private void paintGuildDetail(Graphics g) {
		// Page 57 of an NPC's description (reply 73): the rows of descTable, then in state 1 the
		// chosen row's text in pages (factionNames), as handleEquipKey moves through them.
		if (gameState.descTable != null) {
			Draw.drawTitle(gameState.descTable[selectedIndex][0], g);
			String[] lines = state == 1 ? gameState.factionNames[pageIndex2] : new String[gameState.descTable.length];
			for (int i = 0; i < lines.length; i++) {
				String line = state == 1 ? lines[i] : (i + 1) + "." + gameState.descTable[i][0];
				Draw.drawText(line, 8, 32 + i * lineHeight, fontSize, -1, state == 0 && i == selectedIndex ? Palette.accent : 14327619, g);
			}
			Draw.drawBar((byte) -1, (byte) 1, g);
			return;
		}
		Draw.drawTitle("Hoa\u0323t \u0111\u00f4\u0323ng bang pha\u0301i", g);

		// Rows sit one lineHeight apart below y = 28; with a lineHeight of 16 they land at 44, 60
		// and 76.
		Draw.drawText("T" + '\u00ea' + "n:" + gameState.versionText, 5, 28 + lineHeight, fontSize, -1, 7590856, g);

		Draw.drawText("Chi ti" + '\u00ea' + "\u0301" + "t:" + gameState.updateUrl, 5, 28 + (lineHeight << 1), fontSize, -1, 7590856, g);

		Draw.drawText("Th" + '\u01a1' + '\u0300' + "i gian m" + '\u01a1' + '\u0309' + ":" + gameState.versionText, 5, 28 + lineHeight * 3, fontSize, -1, 7590856, g);

		Draw.drawBar((byte) -1, (byte) 1, g);
	}

	private void handleBackKey2() {
		// -7 is the right soft key
		if (this.pendingKey == -7) {
			setCursor((short) 145);
		}
	}

	private void initActivityList() {
		this.menu = new ResourceFile();
		this.menu.load("/data/ui/commList2.bin");
		Candidate table = (Candidate) this.menu.getEntry((byte) 0);
		// Rows come from auctionCount, so giftNames and giftTexts need at least that many entries.
		String[][] data = new String[gameState.giftCount][table.getColumnCount()];
		table.setHeaders(new String[]{"T\u00ean hoa\u0323t \u0111\u00f4\u0323ng", "Th\u01a1\u0300i gian m\u01a1\u0309"});

		for (byte i = 0; i < data.length; ++i) {
			data[i][0] = gameState.giftNames[i];
			data[i][1] = gameState.giftTexts[i];
		}
		boolean[] sel = new boolean[table.getColumnCount()];
		for (byte i = 0; i < table.getColumnCount(); ++i) {
			sel[i] = i != 0;
		}
		table.setData(null, data, null, sel);
		this.menu.select(((Widget) table).focusId);
		this.menu.layoutMode = 2;
	}

	private void paintActivityList(Graphics g) {
		Draw.drawTitle("Danh sa\u0301ch hoa\u0323t \u0111\u00f4\u0323ng bang", g);

		if (null != this.menu) {
			this.menu.draw(g);
			if (null != this.optionMenu) {
				this.optionMenu.draw(g);
			}
		}

		if (gameState.attrY > 0) {
			Draw.drawBar((byte) 2, (byte) 1, g);
			return;
		}
		Draw.drawBar((byte) -1, (byte) 1, g);
	}

	private void handleActivityInput() {
		if (pendingKey == -7) {
			if (null != optionMenu) {
				optionMenu = null;
				return;
			}
			setScreen((short) 18, true);
			return;
		}
		// With no entries there is nothing to select, but the back key above still leaves the
		// screen.
		if (gameState.giftCount < 1) {
			return;
		}
		// The list receives the key even while the option menu is open, so both react to the same
		// key.
		this.menu.handleKey(pendingKey);
		if (null != this.optionMenu) {
			this.optionMenu.handleKey(this.pendingKey);
			byte command = this.optionMenu.getResult();
			// The selected row picks the id to send; the command numbers follow the order of the
			// opts array built below.
			byte idx = (byte) this.getCostItem(this.menu.cursorId).getSelectedIndex();
			int id = gameState.giftIds[idx];
			switch (command) {
				// -2 closes the option menu without sending anything.
				case -2: {
					optionMenu = null;
					break;
				}
				case 0: {
					gameState.sendCollect(id);
					break;
				}
				case 1: {
					gameState.sendRemove(id);
					break;
				}
				default:
					break;
			}
		} else if (pendingKey == -6 || pendingKey == -5) {
			String[] opts = {"Chi ti\u00ea\u0301t hoa\u0323t \u0111\u00f4\u0323ng", "M\u01a1\u0309 hoa\u0323t \u0111\u00f4\u0323ng"};
			this.optionMenu = new ChoiceMenu(opts);
		}
		this.menu.finishUpdate();
	}

	private void initCapitalList() {
		this.menu = new ResourceFile();
		this.menu.load("/data/ui/commList2.bin");
		// The header area holds five text lines; with a lineHeight of 16 this is 28 + 80 + 10 =
		// 118, which leaves 296 - 118 = 178 for the list.
		this.menu.width = (short) (28 + 5 * Config.lineHeight + 10);
		this.menu.height = (short) (296 - this.menu.width);
		Candidate table = (Candidate) this.menu.getEntry((byte) 0);
		((Widget) table).top = this.menu.width;
		// 4 px less than the menu area, so the table ends inside it.
		table.height = (short) (this.menu.height - 4);
		String[][] data = new String[gameState.attrY][table.getColumnCount()];
		// The column widths add up to the table width: a fixed 100 px second column, and the first
		// takes the rest.
		table.setColumnWidths(new short[]{(short) (((Widget) table).width - 100), 100}, ((Widget) table).width);
		table.setHeaders(new String[]{"T\u00ean", "V\u00f4\u0301n c\u00e2\u0300n"});
		for (byte i = 0; i < data.length; ++i) {
			data[i][0] = gameState.optionNames[i];
			data[i][1] = "" + gameState.optionIds[i];
		}
		boolean[] sel = new boolean[table.getColumnCount()];
		for (byte i = 0; i < table.getColumnCount(); ++i) {
			sel[i] = i != 0;
		}
		table.setData(null, data, null, sel);
		this.menu.select(((Widget) table).focusId);
		this.menu.layoutMode = 2;
	}

	private void paintSelectionInfo(Graphics g) {
		Draw.drawTitle("Tru" + '\u0323' + " s" + '\u01a1' + '\u0309' + " cho" + '\u0323' + "n", g);
		if (null != this.menu) {
			this.menu.draw(g);
			Candidate candidate = (Candidate) this.menu.getEntry((byte) 0);
			short row = (short) candidate.getSelectedRow();
			// Guards against a selected row beyond the description array.
			if (row < gameState.optionTexts.length) {
				Draw.drawText(gameState.optionTexts[row], 5, 33, 230, Config.fontHeight, -1, 6385235, g);
			}
		}
		if (gameState.attrY > 0) {
			Draw.drawBar((byte) 0, (byte) 1, g);
			return;
		}
		Draw.drawBar((byte) -1, (byte) 1, g);
	}

	private void handleItemInput() {
		// Leaving this list also clears the players held by the session.
		if (pendingKey == -7) {
			this.setScreen((short) 18, true);
			this.gameState.clearPlayers();
			return;
		}
		if (gameState.attrY < 1) {
			return;
		}
		this.menu.handleKey(pendingKey);
		// -6 and -5 are the left soft key and the select key.
		if (pendingKey == -6 || pendingKey == -5) {
			byte idx = (byte) this.getCostItem(this.menu.cursorId).getSelectedIndex();
			this.gameState.sendMove(gameState.optionKinds[idx]);
		}
		this.menu.finishUpdate();
	}

	private void initGuildTable() {
		this.menu = new ResourceFile();
		this.menu.load("/data/ui/commList3.bin");
		Candidate table = (Candidate) this.menu.getEntry((byte) 0);
		String[][] data = new String[gameState.itemCount][table.getColumnCount()];
		table.setHeaders(new String[]{"T\u00ean bang", "Bang chu\u0309", "S\u00f4\u0301 l\u01b0\u01a1\u0323ng gia t\u00f4\u0323c"});
		// Fixed 80 and 70 px columns; the first takes the remaining width minus 150.
		table.setColumnWidths(new short[]{(short) (((Widget) table).width - 150), 80, 70}, ((Widget) table).width);

		for (byte i = 0; i < data.length; ++i) {
			data[i][0] = gameState.itemNames[i];
			data[i][1] = gameState.itemDescriptions[i];
			data[i][2] = String.valueOf(gameState.itemKinds[i]);
		}
		table.setData(null, data, null, null);
		this.menu.select(((Widget) table).focusId);
		this.menu.layoutMode = 2;
	}

	private void paintMemberList(Graphics g) {
		String title = "[" + gameState.profileName + "] Danh sa\u0301ch tr\u01a1\u0323 quy\u00ea\u0300n gia\u0309";
		Draw.drawTitle(title, g);
		if (null != this.menu) {
			this.menu.draw(g);
		}
		Draw.drawBar((byte) -1, (byte) 1, g);
	}

	private void handleMemberKey() {
		if (pendingKey == -7) {
			setCursor((short) 138);
			return;
		}
		if (null != this.menu) {
			this.menu.handleKey(pendingKey);
		}
	}

	private void initSideList() {
		this.menu = new ResourceFile();
		this.menu.load("/data/ui/commList2.bin");
		Candidate table = (Candidate) this.menu.getEntry((byte) 0);
		String[][] data = new String[gameState.areaCount][table.getColumnCount()];
		table.setHeaders(new String[]{"B\u00ean tuy\u00ean chi\u00ea\u0301n", "B\u00ean pho\u0300ng ng\u01b0\u0323"});
		// Fixed 120 px defence column; the first column takes the rest.
		table.setColumnWidths(new short[]{(short) (((Widget) table).width - 120), 120}, ((Widget) table).width);
		for (byte i = 0; i < data.length; ++i) {
			data[i][0] = gameState.areaNames[i];
			data[i][1] = gameState.areaDescriptions[i];
		}
		boolean[] sel = new boolean[table.getColumnCount()];
		for (byte i = 0; i < table.getColumnCount(); ++i) {
			sel[i] = i != 0;
		}
		table.setData(null, data, null, sel);
		table.setFooter(gameState.areaTexts);
		this.menu.select(((Widget) table).focusId);
		this.menu.layoutMode = 2;
	}

	private void paintSideList(Graphics g) {
		String[] titles = {"Danh sa\u0301ch tuy\u00ean chi\u00ea\u0301n", "Danh sa\u0301ch \u01b0\u01a1\u0301c chi\u00ea\u0301n"};
		// serverCode must be 0 or 1, since there are only two titles.
		String title = titles[gameState.serverCode];
		Draw.drawTitle(title, g);
		if (null != this.menu) {
			this.menu.draw(g);
			if (null != this.optionMenu) {
				this.optionMenu.draw(g);
			}
		}
		if (gameState.areaCount > 0) {
			Draw.drawBar((byte) 2, (byte) 1, g);
		} else {
			Draw.drawBar((byte) -1, (byte) 1, g);
		}
		// Passes the current page as a zero-based index along with the page count, so page 1 of 3
		// is drawn as position 0 of 3.
		Draw.drawScroll(g, gameState.maxDamage - 1, gameState.minDamage, 120, 304, false);
	}

	private void handleSideInput() {
		if (pendingKey == -7) {
			if (null != optionMenu) {
				optionMenu = null;
				return;
			}
			this.setScreen(this.selectedRow, true);
			// Resets to the first page so the list opens on page 1 next time.
			this.gameState.maxDamage = 1;
			return;
		}
		// Nothing to select on an empty list; back is handled first so the screen can still be
		// left.
		if (gameState.areaCount < 1) {
			return;
		}
		Candidate table = this.getCostItem(this.menu.cursorId);
		byte idx = (byte) table.getSelectedIndex();
		if (null != optionMenu) {
			optionMenu.handleKey(pendingKey);
			byte command = this.optionMenu.getResult();
			switch (command) {
				case -2: {
					optionMenu = null;
					break;
				}
				case 0: {
					// Commands 0 and 1 send the state or the cost of the selected row; 2 and 3
					// also send serverCode and the row id. Each returns while leaving the option
					// menu open.
					this.gameState.sendDrop(gameState.areaStates[idx]);
					return;
				}
				case 1: {
					this.gameState.sendDrop(gameState.areaCosts[idx]);
					return;
				}
				case 2: {
					this.gameState.sendMoveTo(gameState.serverCode, gameState.areaIds[idx], gameState.areaStates[idx]);
					return;
				}
				case 3: {
					this.gameState.sendMoveTo(gameState.serverCode, gameState.areaIds[idx], gameState.areaCosts[idx]);
					return;
				}
				default:
					break;
			}
			return;
		}
		if (pendingKey == -6 || pendingKey == -5) {
			String[] opts = {"B\u00ean tr\u01a1\u0323 quy\u00ea\u0300n chu\u0309 chi\u00ea\u0301n",
					"B\u00ean tr\u01a1\u0323 quy\u00ea\u0300n pho\u0300ng ng\u01b0\u0323",
					"Chi ti\u00ea\u0301t b\u00ean chu\u0309 chi\u00ea\u0301n",
					"Chi ti\u00ea\u0301t b\u00ean pho\u0300ng ng\u01b0\u0323"};
			this.optionMenu = new ChoiceMenu(opts);
			return;
		}
		// left / right keys page through the list
		if ((pendingKey == -3 || pendingKey == -4) && gameState.minDamage > 1) {
			short currentPage = gameState.maxDamage;
			short targetPage;
			if (pendingKey == -3) {
				if (currentPage > 1) {
					targetPage = (short) (currentPage - 1);
				} else {
					targetPage = gameState.minDamage;
				}
			} else if ((targetPage = (short) (currentPage + 1)) > gameState.minDamage) {
				targetPage = 1;
			}
			// This only requests the target page; maxDamage is not changed here.
			this.gameState.sendSkillUse((byte) 1, targetPage);
			return;
		}
		this.menu.handleKey(pendingKey);
		this.optionMenu = null;
	}

	/*
	 * Game canvas holding the on-screen UI state. processCommand turns the command code queued on
	 * gameState into cursor, screen, state and panel changes.
	 */

	// Runs the command the session has queued once it is waiting for input, then clears it.
	public final void processCommand() {
		// Nothing runs until the session is waiting for input. In that case the queued command
		// stays untouched.
		if(gameState.dialog2 != GameSession.MODE_WAIT)
			return;
		int command;
		switch(command = gameState.counter) {
		case 39:
			setCursor((short)115);
			break;

		case 46:
			setCursor((short)13);
			break;

		case 49:
			setCursor((short)14);
			break;

		case 51:
			setCursor((short)20);
			break;

		case 54:
			if(gameState.mode2 == 0) {
				menuPos = 2;
				if(menu != null)
					menu = null;
				menu = new ResourceFile();
				ItemInfo[] slots = gameState.pendingActor.slots;
				GameScreen canvas = this;
				menu = new ResourceFile();
				canvas.menu.open("/data/ui/OutfitOnbody.bin");
				canvas.loadOutfitSlots(slots);
				String[] names = canvas.gameState.equipNames;
				Candidate candidate;
				((Widget) (candidate = canvas.getCostItem(2))).x = (short)((240 - ((Widget) candidate).height) / 2);
				candidate.y = (short)(291 - ((Widget) candidate).width);
				// Passing -1 clears the selection before the cells are filled.
				candidate.select(-1);
				int length = names.length;
				for(int i = 0; i < length; i++) {
					Cell2[] cells = new Cell2[candidate.getCellCount()];
					for(int k = 0; k < candidate.getCellCount(); k++) {
						cells[k] = new Cell2(candidate);
						// Every cell gets the same single colour value and the current equip name
						// as its only text.
						cells[k].setup(null, new int[] {
							7590856
						}, new String[] {
							names[i]
						}, null, -1, -1, null, false);
					}
					candidate.setCells(cells);
				}

				// After the outfit panel loads, the state to enter depends on which screen and
				// mode are showing. Combinations not listed leave state unchanged.
				if(screenId == 16) {
					state = 1;
					break;
				}
				if(screenId == 10) {
					confirmExit = true;
					break;
				}
				if(screenId == 30) {
					if(mode == 21) {
						state = 4;
						break;
					}
					if(mode == 42) {
						state = 2;
						break;
					}
					if(mode == 13) {
						state = 100;
						break;
					}
					if(mode == 47) {
						state = 2;
						break;
					}
					if(mode == 12) {
						state = 100;
						break;
					}
					if(mode == 155) {
						state = 2;
						break;
					}
					if(mode == 75) {
						((EditorCursor) gameState.actionPanel).state = 5;
						break;
					}
					if(mode == 20) {
						state = 100;
						break;
					}
					if(mode == 174)
						gameState.mapPanel.state = 2;
					break;
				}
				if(screenId == 21)
					state = 2;
			}
			break;

		case 71:
			setCursor((short)35);
			break;

		case 73:
			mode = 57;
			// A null descTable shows a message instead. When the table holds a single entry, its
			// text at [0][1] is split into pages and the view jumps straight to state 1 with the
			// first item selected.
			if(gameState.descTable != null) {
				setScreen((short)30, true);
				if(gameState.descTable.length <= 1) {
					gameState.splitIntoPages(gameState.descTable[0][1]);
					state = 1;
					selectedIndex = 0;
				}
				break;
			}
			gameState.messageBox.show("Kh\u00f4ng no\u0301i chuy\u00ea\u0323n");
			break;

		case 74:
			if(gameState.mode2 == 0 && gameState.actionType == -1) {
				showTextInput(4, true);
				statusText = "";
				state = 3;
				awaitingDigits = true;
				// The input is prefilled with "1", both in statusText and in the field, while
				// awaitingDigits is set.
				statusText = "1";
				textInput.setText("1");
			}
			break;

		case 75:
		case 478:
			if(gameState.mode2 == 0) {
				setCursor((short)110);
				break;
			}
			gameState.messageBox.show("Kh\u00f4ng co\u0301 quy\u00ea\u0300n s\u01b0\u0309 du\u0323ng");
			break;

		case 76:
		case 511:
			if(gameState.mode2 == 0 && gameState.actionType == -1)
				state = 2;
			break;

		case 77:
			if(gameState.direction2 > 0)
				setCursor((short)63);
			break;

		case 78:
			setCursor((short)70);
			break;

		case 88:
			setCursor((short)158);
			break;

		case 89:
			setCursor((short)159);
			break;

		case 95:
			setCursor((short)69);
			break;

		case 106:
			setCursor((short)76);
			break;

		case 107:
			setCursor((short)94);
			break;

		case 118:
		case 507:
			switch(gameState.dialogAction) {
			case -2:
				setCursor((short)40);
				actionCount2 = 0;
				closing = true;
				break;

			case -1:
				state = 7;
				listIndex = 0;
				subState = 0;
				pageIndex2 = 0;
				break;

			case 0:
				setCursor((short)40);
				actionCount2 = 0;
				break;

			default:
				break;
			}
			break;

		case 121:
			setCursor((short)40);
			break;

		case 122:
		case 429:
			switch(gameState.dialogAction) {
			case -2:
			case 0:
				setScreen((short)10, true);
				break;

			case -1:
				setCursor((short)5);
				break;

			default:
				break;
			}
			if(gameState.settings != null)
				gameState.settings.refresh();
			break;

		case 124:
			if(gameState.mode2 == 0) {
				Candidate candidate;
				// The selected row must be read before removeRow, because its index keys
				// answerTable and the item table entry being removed.
				byte row = (byte)(candidate = getUpgradeSlot(menu.index, 0)).getSelectedIndex();
				candidate.removeRow((short)row);
				gameState.handlerTable.remove(answerTable[row][3]);
				ItemData entry;
				if(gameState.dialogTree != null && gameState.dialogTree.entries.size() > 0
						&& (entry = (ItemData) gameState.dialogTree.entries.get(answerTable[row][3])) != null)
					entry.status = 0;
				ListEntry listEntry;
				if(gameState.entryList != null && gameState.entryList.size() > 0
						&& (listEntry = (ListEntry) gameState.entryList.elementAt(selectedIndex)) != null)
					listEntry.state = -2;
				gameState.refreshEntries();
				// Once the row is gone, the list row is removed from menu.index only if the
				// candidate still reports a selection (index above -1).
				if(candidate.getSelectedIndex() > -1)
					removeListRow(menu.index, (byte)candidate.getSelectedIndex());
				busy = false;
				state = 0;
			}
			// These two are cleared even when mode2 is not 0.
			statusText2 = null;
			optionMenu = null;
			break;

		case 126:
			if(gameState.mode2 == 0) {
				state = 4;
				busy = true;
				actionCount2 = 0;
				pageIndex2 = 0;
				subState = 0;
				tabIndex = 0;
			}
			break;

		case 150:
			dialogState = 0;
			state = 3;
			break;

		case 152:
			subState = 1;
			if(mode == 3)
				state = 10;
			break;

		case 155:
			if(gameState.mode2 == 0) {
				if(mode == 3) {
					state = 12;
					optionMenu = null;
				}
				subState = 1;
				// The field starts from statusText, so it is emptied first (as the split does).
				statusText = "";
				showTextInput(4, true);
			}
			break;

		case 156:
			if(mode == 3)
				state = 12;
			subState = 2;
			break;

		case 158:
			if(gameState.mode2 == 0 && gameState.aeByte == -1)
				subState = 2;
			break;

		case 173:
			setScreen((short)3, true);
			break;

		case 174:
			setCursor((short)31);
			break;

		case 176:
			if(gameState.mode3 == 0) {
				setCursor((short)33);
				break;
			}
			setScreen((short)24, true);
			gameState.navigator.load(gameState.mode3);
			break;

		case 177:
			state = 1;
			break;

		case 189:
			// Commands 189 to 192 share cursor 10 and differ only in the page. With extraFlags the
			// pages are 0 to 3, otherwise the same page plus 4: 189 gives 0/4, 192 gives 1/5, 190
			// gives 2/6, 191 gives 3/7.
			setCursor((short)10);
			if(gameState.extraFlags)
				pageIndex = 0;
			else
				pageIndex = 4;
			if(gameState.busy2) {
				state = 1;
				break;
			}
			state = 0;
			break;

		case 190:
			setCursor((short)10);
			if(gameState.extraFlags) {
				pageIndex = 2;
				break;
			}
			pageIndex = 6;
			break;

		case 191:
			setCursor((short)10);
			state = 1;
			if(gameState.extraFlags) {
				pageIndex = 3;
				break;
			}
			pageIndex = 7;
			break;

		case 192:
			setCursor((short)10);
			if(gameState.extraFlags)
				pageIndex = 1;
			else
				pageIndex = 5;
			state = 1;
			break;

		case 199:
			if(gameState.entryCount2 > 0) {
				setCursor((short)12);
				pageCount = pageCountFor((short)gameState.entryCount2);
			}
			break;

		case 200:
			if(gameState.needsConfirm && gameState.listCount > 0) {
				setCursor((short)12);
				state = 1;
				pageCount = pageCountFor((short)gameState.listCount);
			}
			break;

		case 209:
			// Commands 209 and 210 open the same cursor 122. They differ only in pendingAction4,
			// which is set before the cursor changes.
			pendingAction4 = 0;
			setCursor((short)122);
			break;

		case 210:
			pendingAction4 = 1;
			setCursor((short)122);
			break;

		case 211:
			setCursor((short)131);
			break;

		case 213:
			if(gameState.confirmed3) {
				gameState.confirmed3 = false;
				this.gameState.applyRefresh();
			}
			break;

		case 217:
			updateView();
			break;

		case 218:
			if(gameState.equipNames2 == null) {
				gameState.messageBox.show("Kh\u00f4ng co\u0301 b\u00f4\u0323 ch\u00ea\u0301 ta\u0323o");
				break;
			}
			pageIndex2 = 0;
			state = 1;
			break;

		case 225:
			setCursor((short)94);
			break;

		case 226:
			setCursor((short)94);
			break;

		case 227:
			setCursor((short)94);
			break;

		case 229:
			setCursor((short)44);
			break;

		case 231:
			setCursor((short)45);
			break;

		case 233:
			// The auction stat fields 3 and 4 and the detail item are cleared before
			// refreshAuction so the refresh starts from empty values.
			getStatItem(3).value = 0L;
			getStatItem(4).value = 0L;
			((DetailItemPanel) menu.get((byte)0)).item = null;
			gameState.refreshAuction();
			state = 0;
			break;

		case 235: {
			clearMenu();
			menu = new ResourceFile();
			menu.open("/data/ui/auctionMySaleList.bin");
			buildMenu(new String[] {
				"T\u00ean", "S\u00f4\u0301 l\u01b0\u01a1\u0323ng", "Th\u01a1\u0300i gian"
			});
			TextItem bidderLabel = getSkillItem(2);
			TextItem priceLabel = getSkillItem(3);
			TextItem infoLabel = getSkillItem(4);
			bidderLabel.lines = new String[1];
			bidderLabel.lines[0] = "Ng\u01b0\u01a1\u0300i ca\u0323nh tranh:";
			priceLabel.lines = new String[1];
			priceLabel.lines[0] = "Gia\u0301 ca\u0323nh tranh:";
			infoLabel.lines = new String[1];
			infoLabel.lines[0] = "";
			if(gameState.redrawNeeded > 0) {
				infoLabel.lines[0] = gameState.skillNames3[0];
				InfoPanel bidField;
				(bidField = getStatItem(5)).value = gameState.skillCosts[0];
			}
			state = 2;
			break;
		}

		case 236: {
			// This return skips the reset at the end of the method, so counter and dialog2 keep
			// their values and the command is tried again on a later call.
			if(menu == null)
				return;
			buildMenu((String[]) null);
			TextItem bidLabel = getSkillItem(2);
			TextItem buyoutLabel = getSkillItem(3);
			TextItem goldLabel = getSkillItem(4);
			bidLabel.lines = new String[1];
			bidLabel.lines[0] = "Ca\u0323nh tranh";
			buyoutLabel.lines = new String[1];
			buyoutLabel.lines[0] = "M\u00f4\u0323t gia\u0301";
			goldLabel.lines = new String[1];
			goldLabel.lines[0] = "Hi\u00ea\u0323n co\u0301";
			InfoPanel bidField = getStatItem(5);
			InfoPanel buyoutField = getStatItem(6);
			InfoPanel goldField = getStatItem(7);
			// Bid and buyout fields are overwritten only when bids exist. Otherwise they keep
			// their earlier values, and a buyout of 0 gets style 5 below.
			if(gameState.redrawNeeded != 0) {
				bidField.value = gameState.skillCosts[0];
				buyoutField.value = gameState.skillCooldowns[0];
			}
			goldField.value = player.gold;
			bidField.style = 0;
			buyoutField.style = 0;
			if(buyoutField.value == 0L)
				buyoutField.style = 5;
			goldField.style = 0;
			state = 0;
			byte size;
			// Pulls the selection back into range after the list shrinks, for example size 3 with
			// index 5 becomes 2. When listSize is 0 the index is left as it is.
			if((size = gameState.sequence) >= 1 && selectedIndex >= size)
				selectedIndex = (byte)(size - 1);
			break;
		}

		case 237:
			gameState.reloadAuction();
			break;

		case 239:
			setCursor((short)77);
			break;

		case 244: {
			// A negative levelUpCount means the item cannot be auctioned: an alert tagged 244 is
			// shown and no fields change.
			if(gameState.levelUpCount < 0) {
				gameState.messageBox.alert("Xin l\u00f4\u0303i, trang bi\u0323 na\u0300y kh\u00f4ng th\u00ea\u0309 \u0111\u00e2\u0301u gia\u0301",
						244);
				break;
			}
			ActiveSlot slot;
			Editor auctionEditor;
			Item3 item;
			// Fields are filled and state moves to 2 only when the first editor slot of the base
			// item holds an item.
			if((item = (auctionEditor = (Editor) (slot = getBaseItem(menu.index)).editor.itemAt((byte)0)).currentItem()) != null) {
				getStatItem(3).value = gameState.extraValueA;
				getStatItem(4).value = gameState.extraValueB;
				((DetailItemPanel) menu.get((byte)0)).item = item;
				gameState.refreshAuction();
				itemIndex = 0;
				state = 2;
			}
			break;
		}

		case 245:
			setCursor((short)48);
			break;

		case 249:
			setCursor((short)100);
			break;

		case 252:
			setCursor((short)75);
			((EditorCursor) gameState.actionPanel).state = 4;
			break;

		case 255:
			setCursor((short)47);
			// A cancelCode of 0 or less shows a message. A positive code either sets cursor 47
			// again or, when the mode is already 47, releases resources.
			if(gameState.cancelCode > 0) {
				if(mode != 47) {
					setCursor((short)47);
					break;
				}
				releaseResources();
				break;
			}
			gameState.messageBox.show("Ba\u0309ng ha\u0300ng ba\u0309ng tr\u00f4\u0301ng");
			break;

		case 264:
			state = 3;
			break;

		case 268:
			// The setting is stored first and then, only while mode is 30, row 7 of the open
			// settings list is refreshed from the stored value.
			Settings.set((byte)2, (byte)7, currentTab2);
			Config.store.save(); // kept for the next start
			if(mode == 30) {
				Candidate candidate;
				(candidate = getUpgradeSlot((byte)2, 0)).setCell((short)7, 1, Settings.values[2][7][1]);
			}
			break;

		case 273:
			state = 1;
			break;

		case 274:
			gameState.dialogData.attach(this);
			gameState.dialogData.open();
			setScreen((short)9, true);
			break;

		case 275:
			if(detailPanel != null)
				detailPanel.setStats(gameState.rewardAmount, gameState.bonusLevel);
			break;

		case 290:
			state = 1;
			break;

		case 294:
			setCursor((short)119);
			break;

		case 297:
			setScreen((short)43, true);
			break;

		case 325:
			setCursor((short)124);
			break;

		case 332:
		case 486:
			setCursor((short)108);
			break;

		case 347:
			if(gameState.flagBits2 == 1) {
				ActiveSlot slot;
				Candidate candidate = (Candidate) (slot = getBaseItem(4)).editor.itemAt(slot.editor.selectedIndex);
				Object obj = null;
				short row = candidate.getSelectedIndex();
				ToggleEntry entry = null;
				if(gameState.toggleList != null && gameState.toggleList.size() > 0)
					entry = (ToggleEntry) gameState.toggleList.elementAt(row);
				Cell2[] cells = candidate.getCells(row);
				if(entry.editable) {
					// Only editable entries change: enabled is true only when lastScreen is 1.
					// pendingToggle is cleared only on that path, so a non-editable entry leaves
					// it at 1.
					entry.enabled = lastScreen == 1;
					cells[1].setToggle(entry.enabled, entry.editable);
					gameState.flagBits2 = 0;
				}
			}
			break;

		case 373:
			setCursor((short)112);
			break;

		case 384:
			setCursor((short)114);
			break;

		case 385:
			setCursor((short)113);
			break;

		case 386:
			setCursor((short)113);
			break;

		case 387:
			setCursor((short)113);
			break;

		case 388:
			setCursor((short)113);
			break;

		case 392:
			if(gameState.questCount > 0)
				setCursor((short)134);
			break;

		case 394:
			setCursor((short)127);
			break;

		case 401:
		case 402:
			setCursor((short)117);
			break;

		case 420:
			setCursor((short)130);
			setupActivityMenu(gameState.choices);
			break;

		case 421:
			if(screenId == 30 && mode == 130 && pageIndex == 3) {
				// The check repeats the outer one. tabIndex moves to 1 only when no detail panel
				// is loaded. On any other screen or mode the panel is dropped.
				if(screenId == 30 && mode == 130 && pageIndex == 3 && detailPanel2 == null)
					tabIndex = 1;
				break;
			}
			detailPanel2 = null;
			break;

		case 423:
			setCursor((short)116);
			break;

		case 432:
		case 433:
		case 434:
			setCursor((short)129);
			break;

		case 444:
			setCursor((short)133);
			break;

		case 447:
			setCursor((short)144);
			break;

		case 450:
			if(gameState.listCount > 0)
				setCursor((short)12);
			break;

		case 459:
		case 588:
			gameState.characterSheet.update(command);
			break;

		case 463:
			setCursor((short)143);
			setupActivityMenu(gameState.choices);
			break;

		case 464:
			if(menu != null && mode == 119) {
				Candidate candidate;
				short row = (candidate = getBaseItem(menu.index).get(0)).getSelectedIndex();
				int color = 7590856;
				short selected = row;
				Candidate target = candidate;
				Cell2[] cells = candidate.getCells(selected);
				// Every colour slot of every cell in the selected row is set to one value, and the
				// row's option flag becomes 3.
				for(byte i = 0; i < cells.length; i++) {
					Cell2 cell = cells[i];
					int fill = color;
					Cell2 current = cell;
					for(byte k = 0; k < current.colors.length; k++)
						current.colors[k] = fill;
				}
				gameState.optionFlags2[menu.index][row] = 3;
			}
			break;

		case 470:
			setCursor((short)137);
			break;

		case 471:
			if(gameState.areaStatus == 0) {
				if(mode == 138 && screenId == 30) {
					initSideList();
					break;
				}
				setCursor((short)138);
				break;
			}
			if(mode == 154 && screenId == 30) {
				openMainScreen();
				break;
			}
			setCursor((short)154);
			break;

		case 472:
			if(gameState.mode2 == 0)
				setCursor((short)139);
			break;

		case 477:
			setCursor((short)141);
			break;

		case 480:
			setCursor((short)142);
			break;

		case 484:
		case 485:
			gameState.sendEnterMap(gameState.playerId);
			break;

		case 487:
			setCursor((short)145);
			break;

		case 488:
			setCursor((short)146);
			break;

		case 504:
			if(gameState.names != null) {
				if(confirmPending) {
					StoreEntry entry;
					// The store entry is looked up by confirmIndex as a string key. The loop sends
					// the choice id of the first value that differs from its base value, for
					// example values {5,7} with base {5,6} sends choiceIds[1]. If no value
					// differs, i reaches the length and choiceIds[0] is sent. Each path sends
					// exactly one choice.
					if((entry = (StoreEntry) gameState.handlerTable.entries.get(String.valueOf(currentId))) != null) {
						if(entry.values == null) {
							costValue = gameState.rewardCounts2[0];
							gameState.sendChoice(drawFlag, currentId, costValue, (short)-1, (byte)-1);
							// This return skips both the confirmPending reset below and the
							// command reset at the end of the method.
							return;
						}
						int count = 0;
						int i;
						for(i = 0; i < entry.values.length; i++) {
							if(entry.values[i] != entry.baseValues[i]) {
								costValue = gameState.rewardCounts2[i];
								gameState.sendChoice(drawFlag, currentId, costValue, (short)-1, (byte)-1);
								break;
							}
						}
						if(i >= entry.values.length) {
							costValue = gameState.rewardCounts2[0];
							gameState.sendChoice(drawFlag, currentId, costValue, (short)-1, (byte)-1);
						}
					}
				} else if(gameState.names.length > 1) {
					this.confirmMenu = new ChoiceMenu(gameState.names);
					state = 3;
				} else {
					costValue = gameState.rewardCounts2[0];
					gameState.sendChoice(drawFlag, currentId, costValue, (short)-1, (byte)-1);
				}
				// Runs whenever choiceLabels is present, so the next 504 command is handled as a
				// fresh request rather than a confirmation.
				confirmPending = false;
			}
			break;

		case 508:
			subState = 1;
			if(mode == 3)
				state = 11;
			break;

		case 510:
			if(gameState.hitCount > 0)
				setCursor((short)150);
			break;

		case 513:
			if(gameState.pageCount > 0 && gameState.gameScene != null)
				gameState.gameScene.openPetDialog();
			break;

		case 525:
			if(gameState.chance > 0) {
				setCursor((short)152);
				break;
			}
			// With an empty queue the view switches to screen 18, but only when it is not already
			// showing.
			if(screenId != 18)
				setScreen((short)18, true);
			break;

		case 527:
			setCursor((short)153);
			break;

		case 534:
			setCursor((short)155);
			break;

		case 535:
			if(mode == 155) {
				// The old detail panel is closed before a new one replaces it.
				if(detailPanel2 != null) {
					detailPanel2.close();
					detailPanel2 = null;
				}
				detailPanel2 = gameState.createDetailPanel();
				state = 1;
			}
			break;

		case 537:
			setCursor((short)75);
			break;

		case 538:
			if(mode == 47)
				state = 4;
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
			gameState.friendPanel.update(command);
			break;

		case 563:
		case 564:
		case 565:
		case 566:
		case 567:
			gameState.skillBook.update(command);
			break;

		case 571:
			if(gameState.optionCount == 0) {
				gameState.messageBox.show(gameState.noticeText);
				break;
			}
			setCursor((short)167);
			break;

		case 579:
			// Commands 579 to 581 act on mode2 1, unlike most others, which require mode2 0. 579
			// with any other mode2 closes the option menu.
			if(gameState.mode2 == 1) {
				state = 13;
				break;
			}
			optionMenu = null;
			state = 0;
			break;

		case 580:
			if(gameState.mode2 == 1) {
				state = 14;
				// State 14 also closes the dialog flag.
				dialogOpen = false;
			}
			break;

		case 581:
			if(gameState.mode2 == 1) {
				optionMenu = null;
				state = 0;
			}
			break;

		case 583: {
			subMode = 1;
			cursorPos = 0;
			GameScreen canvas = this;
			// Holds one slot per group index. Inactive groups get -1. Active groups whose image is
			// not cached get their id after a fetch is requested. Active groups already cached
			// stay 0.
			this.counts2 = new int[3];
			for(int i = 0; i < canvas.gameState.groupCount; i++) {
				if(canvas.gameState.primaryGroups[i].selected) {
					if(canvas.gameState.primaryGroups[i].groupId > -1
							&& !GameSession.cache.containsKey(String.valueOf(canvas.gameState.primaryGroups[i].groupId))) {
						canvas.gameState.applyIdValue((byte)5, canvas.gameState.primaryGroups[i].groupId);
						// Records the group id that a fetch was just requested for.
						canvas.counts2[i] = canvas.gameState.primaryGroups[i].groupId;
					}
				} else {
					canvas.counts2[i] = -1;
				}
			}
			break;
		}

		case 584:
			if(gameState.mode2 == 0) {
				switch(subMode) {
				// Only subMode 3 falls back to 1. Other values are kept.
				case 3:
					subMode = 1;
					break;

				default:
					break;
				}
			}
			break;

		case 589:
			setCursor((short)169);
			break;

		case 590:
			initSkillScreen();
			break;

		case 594: {
			switch(screenId) {
			case 16:
				state = 3;
				break;

			case 21:
				state = 5;
				break;

			default:
				break;
			}
			GameScreen canvas = this;
			menu = new ResourceFile();
			canvas.menu.open("/data/ui/commList2.bin");
			Candidate candidate = (Candidate) canvas.menu.get((byte)0);
			// The list opens with its first widget as the current index and the default mode from
			// ResourceFile.
			canvas.menu.setIndex(((Widget) candidate).id);
			canvas.menu.mode = ResourceFile.defaultMode;
			if(canvas.buttons != null) {
				// One row per skill: column 0 holds the name and column 1 holds "level/max", for
				// example level 3 of 10 shows "3/10". The icon is requested through applyIdValue
				// when its id is missing from the cache, then read from the cache by the same
				// string key.
				String[][] texts = new String[canvas.buttons.length][candidate.getCellCount()];
				candidate.setHeaders(new String[] {
					"T\u00ean ki\u0303 n\u0103ng", "C\u00e2\u0301p"
				});
				Image[][] images = new Image[texts.length][candidate.getCellCount()];
				for(byte i = 0; i < texts.length; i++) {
					texts[i][0] = canvas.buttons[i].name;
					texts[i][1] = new StringBuffer().append(canvas.buttons[i].level).append("/").append(canvas.buttons[i].maxLevel)
							.toString();
					short id = canvas.buttons[i].id;
					if(!GameSession.cache.containsKey(String.valueOf(id)))
						canvas.gameState.applyIdValue((byte)5, id);
					images[i][0] = (Image) GameSession.cache.get(String.valueOf(id));
				}
				boolean[] flags = new boolean[candidate.getCellCount()];
				// Every column except the first is flagged.
				for(byte i = 0; i < candidate.getCellCount(); i++)
					flags[i] = i > 0;
				candidate.setData(images, texts, null, flags);
			}
			break;
		}

		case 597:
			gameState.mapPanel.update(command);
			break;

		case 605:
		case 606:
			gameState.shopData.update(command);
			break;

		case 607:
		case 608:
			gameState.guildData.update(command);
			break;

		case 610:
		case 611:
			gameState.friendList.update(command);
			break;

		case 612:
		case 613:
			gameState.bankData.update(command);
			break;

		case 619:
			Settings.set((byte)2, (byte)8, gameState.count);
			if(mode == 30) {
				Candidate candidate;
				(candidate = getUpgradeSlot((byte)2, 0)).setCell((short)8, 1, Settings.values[2][8][1]);
			}
			break;

		case 626:
			setCursor((short)177);
			break;

		case 636:
		case 639:
			gameState.boardRenderer.refresh(command);
			break;

		case 641: {
			GameScreen canvas = this;
			byte category = gameState.mapCode;
			byte[] indices = canvas.gameState.mapBytes;
			// Categories 0 to 4 reorder one inventory slot array and 5 reorders the equipped
			// items, all by mapBytes. Any other category changes nothing.
			switch(category) {
			case 0:
				reorderByIndex(indices, canvas.inventory.bagItems);
				break;

			case 1:
				reorderByIndex(indices, canvas.inventory.potionSlots);
				break;

			case 2:
				reorderByIndex(indices, canvas.inventory.questSlots);
				break;

			case 3:
				reorderByIndex(indices, canvas.inventory.materialSlots);
				break;

			case 4:
				reorderByIndex(indices, canvas.inventory.miscSlots);
				break;

			case 5:
				reorderByIndex(indices, canvas.gameState.equipped);
				break;

			default:
				break;
			}
			break;
		}

		case 644:
		case 645:
		case 646:
		case 647:
			gameState.mailPanel.update(command);
			break;

		default:
			break;
		}
		// The reset marks the queued command as handled. Without it the same command would run
		// again on the next call while dialog2 still equals MODE_WAIT.
		gameState.counter = 0;
		gameState.dialog2 = 0;
	}

	// Moves the entries of obj into the order given by basemap and clears the remaining slots.
	private static void reorderByIndex(byte[] basemap, Object[] obj) {
		if (basemap == null || obj == null) {
			return;
		}
		int n = basemap.length;
		int j = obj.length;
		if (n < 1 || j < 1) {
			return;
		}
		// A map longer than the array leaves obj untouched.
		if (n > j) {
			return;
		}
		// Builds into a separate array so each read of obj[basemap[i]] sees the original entries,
		// even where earlier slots have already been overwritten. For example, basemap {2,0} with
		// obj {a,b,c} gives {c,a,null}. Every basemap value must lie in 0..obj.length-1.
		Object[] nobj = new Object[j];

		for (int i = 0; i < n; i++) {
			nobj[i] = obj[basemap[i]];
		}

		System.arraycopy(nobj, 0, obj, 0, n);

		for (int i = n; i < j; i++) {
			obj[i] = null;
		}
	}

	private void buildMenu(String[] row) {
		gameState.sendItemsByType(gameState.skillRecords);
		Candidate tab = getCostItem(0);
		MenuEntry menuItem = (MenuEntry) tab;
		if (row == null) {
			tab.clear();
		} else {
			if (row.length == 2) {
				short[] nw = new short[2];
				// The last column keeps a fixed 50; a width of 200 splits as 150/50.
				nw[0] = (short) (menuItem.width - 50);
				nw[1] = 50;
				tab.setWidths(nw, menuItem.width);
			}
			tab.setItems(row);
		}
		// skillRecords and playTimes must hold at least redrawNeeded entries.
		Image[] images = new Image[gameState.redrawNeeded];
		for (int i = 0; i < gameState.redrawNeeded; i++) {
			Cell2[] rowData = new Cell2[tab.getColumnCount()];
			int color = Config.colorTable[gameState.skillRecords[i].slotIndex + 21];
			String s = "Trung";
			// Times above 7200 up to 28800 keep the default label.
			if (gameState.skillLevels[i] <= 7200) {
				s = "Ng\u0103\u0301n";
			} else if (gameState.skillLevels[i] <= 28800) {

			} else {
				s = "Da\u0300i";
			}
			if (tab.getColumnCount() == 2) {
				byte[] skillFlags = gameState.skillFlags;
				if (skillFlags == null || i >= skillFlags.length || skillFlags[i] != 0 && skillFlags[i] != 1 && skillFlags[i] != 4) {
					images[i] = (Image) GameSession.cache.get(String.valueOf(((Item3) gameState.skillRecords[i]).itemId));
				} else {
					images[i] = Clock.createIcon(Config.iconBackground, 12, 12, 0);
				}
			} else {
				images[i] = (Image) GameSession.cache.get(String.valueOf(((Item3) gameState.skillRecords[i]).itemId));
			}
			for (int j = 0; j < tab.getColumnCount(); j++) {
				rowData[j] = new Cell2(tab);
				if (j == 0) {
					rowData[j].setContent(images[i], new int[]{color},
							new String[]{gameState.skillRecords[i].getName()}, null, -1, -1, null, false);
				} else if (j == 1) {
					rowData[j].setContent(null, new int[]{Config.colorTable[2]}, new String[]{gameState.skillRecords[i].count + "Ca\u0301i"}, null, -1, -1, null, true);
				} else {
					rowData[j].setContent(null, new int[]{Config.colorTable[2]}, new String[]{s}, null, -1, -1, null, true);
				}
			}
			tab.setRows(rowData);
		}
		menu.setPage((byte) 0);
	}

	public final void setCursor(short mode) {
		// The previous mode is kept in level before switching.
		this.level = this.mode;
		this.mode = mode;
		setScreen((short) 30, true);
	}

	private static void drawAccountInfo(Graphics g) {
		int width = Config.lineHeight * 10 + 5;
		// Subtraction binds tighter than the shift. With lineHeight 16, x is (240-160)>>1 = 40 and
		// the box is 165 wide.
		int x = 240 - Config.lineHeight * 10 >> 1;
		int height = 8 * Config.lineHeight;
		// With lineHeight 16, height is 128 and y is ((320-128)>>1)-20 = 76.
		int y = (320 - height >> 1) - 20;
		Draw.drawBox(g, x, y, width, height, 1717786, 7187845, 3694161);
		g.setColor(0xffffff);
		g.drawString("Th\u00f4ng tin ta\u0300i khoa\u0309n cu\u0309a ba\u0323n nh\u01b0 sau:", x + 10, y + Config.lineHeight, 20);
		g.drawString("Ma\u0301y chu\u0309:" + Config.serverName, x + 10, y + 2 * (Config.lineHeight + 5), 20);
		g.drawString("Ta\u0300i khoa\u0309n:" + Config.accountNames[0], x + 10, y + 3 * (Config.lineHeight + 5), 20);
		g.drawString("M\u00e2\u0323t kh\u00e2\u0309u:" + Config.accountNames[1], x + 10, y + 4 * (Config.lineHeight + 5), 20);
		Draw.drawLabel(120, (y + height) - Config.lineHeight - 10, "Xa\u0301c nh\u00e2\u0323n", g, (byte) 2);
	}

	public final void activate() {
		backHeld = true;
		menuPos = 2;
	}

	public final void pause() {
		dirty = true;
	}

	private void resetFlags() {
		dirty = false;
		backHeld = false;
	}

	public final void showMainMenu() {
		initPackView((byte) 0);
		gameState.applyEffects(gameState.getSkillIds(), true);
	}

	/*
	 * Full-screen game canvas that paints every screen of the client from one frame routine. Painting
	 * is hard-coded to a 240x320 surface: full-screen fills, centred text at x 120 and the footer rows
	 * all assume that size.
	 */

	/**
	 * Paints one frame into the cached Graphics in a fixed order. The inventory-only and
	 * icon-picker views come first and exit early. Next comes the body for the current screenId
	 * and mode. Last come the overlays that must sit above every screen: loading, buffs, effects,
	 * challenge box, network warning, message box, notice and settings. The method reads gameState
	 * throughout, so gameState must be set before the first paint.
	 */
	private void paintFrame() {
		// Nothing can be drawn until a Graphics has been obtained, so an early paint is a no-op.
		if (this.graphics == null) {
			return;
		}
		// This flag only gates the screen body. When it is 0, the overlay section at the end still
		// runs, so a buff, stun or fullscreen panel is drawn over the stale back buffer instead of
		// over a freshly painted screen.
		int canPaint = 1;
		// These three flags have their own overlay painters further down: currentBuff,
		// tryDrawDetail and tryDrawFullscreen. Skipping the body keeps the screen from being drawn
		// twice under them.
		if (gameState.buffActive || gameState.isStunned || gameState.fullscreenOpen) {
			canPaint = 0;
		}
		// In a guild with the AI controller in mode 1, the body is suppressed. drawOverlay is
		// still called later because inGuild is set.
		if (gameState.inGuild && gameState.aiController != null && gameState.aiController.mode == 1) {
			canPaint = 0;
		}
		// The inventory-only view returns before frameCounter advances and before any overlay. No
		// loading spinner, network warning or message box appears over it.
		if (backHeld) {
			Graphics g = this.graphics;
			drawInventory(g);
			return;
		}
		// This also returns before the overlays and the frame counter.
		if (dirty) {
			// Paged grid of numbered images with scroll arrows
			Graphics g = this.graphics;
			GameScreen self = this;
			// There are three pages of nine cells each, but the last page shows only seven, for 9
			// + 9 + 7 = 25 icons in total. Any page other than 0, 1 or 2 would index past that.
			int visibleCount = 9;
			if (self.pageX == 2) {
				visibleCount = 7;
			}
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			// idx is the absolute icon index. Each page starts on a multiple of 9, so idx % 3
			// still gives the column on every page. For example, idx 10 on page 1 is column 1 and
			// row (10 - 9) / 3 = 0.
			for (int idx = self.pageX * 9; idx < self.pageX * 9 + visibleCount; idx++) {
				// Each icon is an 18x16 cell in a horizontal strip, taken from x = idx * 18 in the
				// first icon image. Cells are 70 pixels apart across and 106 down, so rows land at
				// y 40, 146 and 252.
				Draw.drawRegion(Config.iconImages[0], 40 + idx % 3 * 70 - 5, 40 + (idx - self.pageX * 9) / 3 * 106, idx * 18, 0, 18, 16, g);
				g.setColor(16777215);
				// The label is the 1-based position within the page, not the absolute index. On
				// page 1, icon 9 is labelled "1".
				g.drawString(new StringBuffer().append("").append(idx + 1 - self.pageX * 9).toString(),
						40 + idx % 3 * 70 + 19, 40 + (idx - self.pageX * 9) / 3 * 106, 0);
			}
			g.setColor(16776960);
			// Six vertical lines, each two pixels taller than the last, form a small triangle. The
			// left arrow is hidden on the first page and the right arrow on the last, so they only
			// appear where paging is possible.
			for (int idx = 0; idx < 6; idx++) {
				if (self.pageX != 0) {
					g.drawLine(idx + 90 - self.arrowOffset - 5, 252 - idx + 25, idx + 90 - self.arrowOffset - 5, idx + 252 + 25);
				}
				if (self.pageX != 2) {
					g.drawLine(150 - idx + self.arrowOffset - 5, 252 - idx + 25, 150 - idx + self.arrowOffset - 5, idx + 252 + 25);
				}
			}
			// arrowOffset cycles 0, 1, 2, 3, 0 on each painted frame and nudges both arrows
			// outward. The animation speed therefore follows the paint rate, not wall time.
			if (self.arrowOffset > 2) {
				self.arrowOffset = 0;
			} else {
				self.arrowOffset++;
			}
			Draw.drawSoftKeys((byte) -1, (byte) 1, g);
			return;
		}
		// This counts only frames that reach the screen body section. The two early-return views
		// above never advance it.
		frameCounter++;
		this.graphics.setFont(Config.font);
		if (canPaint != 0) {
			if (screenId == 24) {
				Draw.fillPanel(0, 0, 240, 320, this.graphics); // the recharge page on a cleared screen, as screen 30's panels
				gameState.navigator.paint(this.graphics);
			} else if (screenId == -10) {
				gameState.screen.paint(this.graphics);
			} else if (screenId == 7) {
				// The splash is drawn only while the connection is still connecting. On that same
				// frame the screen switches to 22 or 31, so this branch normally paints just once.
				// Any other connection state leaves the canvas unpainted here.
				if (gameState.connection2.state == Connection2.CONNECTING) {
					this.graphics.setColor(2048595);
					this.graphics.fillRect(0, 0, 240, 320);
					Draw.drawLogo(this.graphics);
					Draw.drawProgress(this.graphics, "\u0110ang li\u00ean k\u00ea\u0301t...");
					// Settings must be loaded before resourcesReady is read. That flag decides
					// whether the resource update screen 31 is needed.
					Config.loadSettings();
					if (Config.resourcesReady) {
						setScreen((short) 22, true);
					} else {
						setScreen((short) 31, true);
					}
				}
			} else if (screenId == 31) {
				// The cooldown code drives the update screen. -1 means waiting for the check. 1
				// means done. 0 means failed. -2 means files are still being fetched.
				byte status = gameState.cooldownCode;
				this.graphics.setColor(2048595);
				this.graphics.fillRect(0, 0, 240, 320);
				Draw.drawLogo(this.graphics);
				if (status == -1) {
					Draw.drawConfirm(this.graphics, "\u0110ang nghi\u00ea\u0323m ch\u01b0\u0301ng...", null, null);
				} else if (status == 1) {
					// Downloaded buff data is persisted before the vector is cleared. Reversing
					// these two lines would save nothing.
					DataCache.saveFiles(gameState.buffs);
					gameState.buffs.removeAllElements();
					if (Config.resourcesReady) {
						setScreen((short) 17, true);
					} else {
						setScreen((short) -10, true);
					}
				} else if (status == 0) {
					Draw.drawMessage(this.graphics, "Nghi\u00ea\u0323m ch\u01b0\u0301ng th\u00e2\u0301t ba\u0323i", (byte) 1);
				} else if (status == -2) {
					// Load up to three queued files per frame and show progress
					String fileName = "";
					// At most three queued entries are loaded per frame. This keeps one paint from
					// blocking on the whole queue while the progress bar still advances. If the
					// queue runs dry inside the loop, the remaining steps do nothing.
					for (byte step = 0; step < 3; step++) {
						if (gameState.mailbox.size() > 0) {
							short[] entry;
							// Each mailbox entry is a short pair. Element 0 is narrowed to a byte
							// file index, which also selects the name in DataCache.fileNames.
							// Element 1 is passed through to loadFile.
							DataCache.loadFile((byte) (entry = (short[]) gameState.mailbox.elementAt(0))[0], entry[1]);
							gameState.mailbox.removeElementAt(0);
							fileName = DataCache.fileNames[entry[0]];
						}
					}
					Draw.drawMarquee(gameState.chatText, 5, 2, 7590856, this.graphics);
					// While the friends list still holds entries, the label shows the file chosen
					// by gameState.status, overriding the name of the last file loaded above.
					if (gameState.friends.size() != 0) {
						fileName = DataCache.fileNames[gameState.status];
					}
					String welcome = "Hoan ngh\u00eanh \u0111\u00e3 \u0111\u1ebfnT\u00fay giang h\u1ed3\u2026th\u1ebf gi\u1edbi, l\u1ea7n \u0111\u1ea7u c\u00e0i \u0111\u1eb7t game c\u1ea7n t\u1ea3i c\u00e1c file c\u01a1 b\u1ea3n,t\u00f9y v\u00e0o tr\u1ea1ng th\u00e1i m\u1ea1ng c\u1ee7a b\u1ea1n m\u00e0 c\u1ea7n t\u1eeb 30 \u0111\u1ebfn 60s,h\u00e3y ki\u00ean nh\u1eabn ch\u1edd \u0111\u1ee3i,giang h\u1ed3 c\u00f3 b\u1ea1n m\u1edbi vui t\u01b0\u01a1i!";
					Draw.drawWrappedText("Hoan ngh\u00eanh \u0111\u00e3 \u0111\u1ebfnT\u00fay giang h\u1ed3\u2026th\u1ebf gi\u1edbi, l\u1ea7n \u0111\u1ea7u c\u00e0i \u0111\u1eb7t game c\u1ea7n t\u1ea3i c\u00e1c file c\u01a1 b\u1ea3n,t\u00f9y v\u00e0o tr\u1ea1ng th\u00e1i m\u1ea1ng c\u1ee7a b\u1ea1n m\u00e0 c\u1ea7n t\u1eeb 30 \u0111\u1ebfn 60s,h\u00e3y ki\u00ean nh\u1eabn ch\u1edd \u0111\u1ee3i,giang h\u1ed3 c\u00f3 b\u1ea1n m\u1edbi vui t\u01b0\u01a1i!",
							120, 70, 210, Config.anchorCenter, -1, 7590856, this.graphics);
					// dropRate is the total number of files, and the sum of friends and mailbox is
					// what remains. Multiplying by 100 before dividing keeps integer precision.
					// For example, dropRate 20 with 5 left gives (20 - 5) * 100 / 20 = 75%.
					// dropRate is the divisor, so it has to be nonzero whenever the code is -2.
					Draw.drawText(new StringBuffer().append("C\u00e2\u0323p nh\u00e2\u0323t").append(fileName).append("...")
							.append((gameState.dropRate - (gameState.friends.size() + gameState.mailbox.size())) * 100 / gameState.dropRate).append("%")
							.toString(), 120, 260, boxHeight, -1, 7590856, this.graphics);
					// Completion is checked after the percentage is drawn, so the final frame
					// shows 100%. Setting the code to 1 sends the next frame through the
					// save-and-switch branch above.
					if (gameState.friends.size() == 0 && gameState.mailbox.size() == 0) {
						gameState.cooldownCode = 1;
						Config.lastSync = gameState.ticks;
						DataCache.finishUpdate();
					}
				}
			} else if (screenId != 17 && screenId != 40 && screenId != 22) {
				// Screen 100 shows this message here. It is also drawn again at the very end of
				// the frame, on top of every overlay.
				if (screenId == 5) {
					Draw.drawMessage(this.graphics, "Qua\u0301 gi\u01a1\u0300 \u0111\u01a1\u0323i ma\u0301y chu\u0309", (byte) 0);
				} else if (screenId == 100) {
					this.graphics.setColor(6710886);
					this.graphics.fillRect(0, 0, 240, 320);
					Draw.drawMessage(this.graphics, "Ma\u0323ng l\u00f4\u0303i, \u0111\u0103ng nh\u00e2\u0323p la\u0323i", (byte) 0);
				} else if (screenId == -12) {
					Draw.drawMessage(this.graphics,
							new StringBuffer().append("Phi\u00ean ba\u0309n cu\u0303, ha\u0303y \u0111\u00ea\u0301n")
							.append(Config.updateSite).append("C\u00e2\u0323p nh\u00e2\u0323t").toString(), (byte) 0);
				} else if (screenId == 30) {
					// Screen 30 hosts the in-game panels. Which panel is shown depends on mode,
					// and within a panel, on state, subState or pageIndex.
					Graphics g = this.graphics;
					GameScreen self = this;
					// The panel is drawn on a cleared screen, not over the last frame's.
					Draw.fillPanel(0, 0, 240, 320, g);
					switch (mode) {
						case 0:
							{
								Graphics g2 = g;
								GameScreen host = self;
								if (!self.drawDetailPanel(g2, host.detailSource, false)) {
									Draw.drawTitle("Danh sa\u0301ch nhi\u00ea\u0323m vu\u0323", g2);
									Draw.drawSoftKeys((byte) 2, (byte) 1, g2);
									if (host.busy) {
										host.drawMissionRewards(host.pageIndex2, host.subState, g2);
									} else {
										host.menu.paint(g2);
									}
									// In state 3 the confirm menu replaces the option menu.
									// Otherwise the option menu is drawn whenever it exists, so a
									// stale option menu stays visible until it is cleared.
									if (host.state == 3) {
										if (host.confirmMenu != null) {
											host.confirmMenu.paint(g2);
										}
									} else if (host.optionMenu != null) {
										host.optionMenu.paint(g2);
									}
									if (!StringUtil.isEmpty(host.statusText2)) {
										Draw.drawMessage(g2, host.statusText2, (byte) 3);
									}
								}
								break;
							}
						case 3:
							if (self.canDrawCharacter) {
								self.drawInventory(g);
							}
							break;
						case 10:
							{
								// The scene is drawn first so that the message box for this page
								// sits on top of it. The page and state pairs decide only the
								// style byte of the message. Pairs not listed, such as page 3 in
								// state 0 or any page above 7, show the scene alone.
								self.paintScene(g);
								Graphics g2 = g;
								GameScreen host = self;
								if (self.pageIndex == 0) {
									if (host.state == 0) {
										Draw.drawMessage(g2, host.gameState.infoText, (byte) 0);
										break;
									}
									if (host.state == 1) {
										Draw.drawMessage(g2, host.gameState.infoText, (byte) 3);
									}
									break;
								}
								if (host.pageIndex == 1) {
									if (host.state == 0) {
										Draw.drawMessage(g2, host.gameState.infoText, (byte) 3);
										break;
									}
									if (host.state == 1) {
										Draw.drawMessage(g2, host.gameState.infoText, (byte) 0);
									}
									break;
								}
								if (host.pageIndex == 2) {
									Draw.drawMessage(g2, host.gameState.infoText, (byte) 3);
									break;
								}
								if (host.pageIndex == 3) {
									if (host.state == 1) {
										Draw.drawMessage(g2, host.gameState.infoText, (byte) 0);
									}
									break;
								}
								if (host.pageIndex == 4) {
									if (host.state == 0) {
										Draw.drawMessage(g2, host.gameState.infoText, (byte) 0);
										break;
									}
									if (host.state == 1) {
										Draw.drawMessage(g2, host.gameState.infoText, (byte) 3);
									}
									break;
								}
								if (host.pageIndex == 5) {
									if (host.state == 0) {
										Draw.drawMessage(g2, host.gameState.infoText, (byte) 3);
										break;
									}
									if (host.state == 1) {
										Draw.drawMessage(g2, host.gameState.infoText, (byte) 0);
									}
									break;
								}
								if (host.pageIndex == 6) {
									Draw.drawMessage(g2, host.gameState.infoText, (byte) 3);
									break;
								}
								if (host.pageIndex == 7 && host.state == 1) {
									Draw.drawMessage(g2, host.gameState.infoText, (byte) 0);
								}
								break;
							}
						case 12:
							self.paintList(g);
							break;
						case 13:
							// A viewer state of 1 switches the mode to 123 and draws nothing on
							// this frame. The switched mode paints from the next frame on.
							if (self.battleState == 1) {
								self.mode = 123;
								break;
							}
							self.paintFriendList(g);
							break;
						case 14:
							{
								Graphics g2 = g;
								GameScreen host = self;
								Draw.drawTitle("Danh sa\u0301ch \u0111en", g2);
								Draw.drawSoftKeys((byte) 2, (byte) 1, g2);
								host.menu.paint(g2);
								Draw.drawPageIndicator(g2, host.pageIndex, host.pageCount, 120, 320 - host.lineHeight - 1, false);
								switch (host.state) {
									case 2:
									case 3:
										// itemIndex is used directly as an index into pendingList.
										// It must stay below the list size whenever state is 2 or
										// 3.
										if (host.gameState.pendingList.size() > 0) {
											Draw.drawSoftKeys((byte) 0, (byte) 1, g2);
											DataRecord record = (DataRecord) host.gameState.pendingList.elementAt(host.itemIndex);
											// An entry of type 1 passes -1 in place of
											// ACTION_BLOCK to the option list. Every other entry
											// passes ACTION_BLOCK itself.
											host.paintOptionList(host.confirmOptions, record.kind == 1 ? (byte) -1 : ACTION_REMOVE_ENTRY, selectedIndex, g2);
										}
										break;
									default:
										break;
								}
								break;
							}
						case 15:
							self.paintSkillTab(g);
							break;
						case 16:
							self.drawDialog(g);
							break;
						case 17:
							{
								GameScreen host = self;
								Draw.drawTitle("Ti\u0300m \u0111\u01b0\u01a1\u0300ng", g);
								if (host.menu != null) {
									host.menu.paint(g);
								}
								if (host.state == 1) {
									Draw.drawChoiceBox((short) 20, (short) 200,
											"Cho\u0323n di\u0323ch chuy\u00ea\u0309n se\u0303 m\u00e2\u0301t 1 ca\u0301i khinh c\u00f4ng \u0111an, nh\u01b0ng se\u0303 \u0111\u00ea\u0301n ngay b\u00ean ca\u0323nh NPC, cho\u0323n ti\u0300m \u0111\u01b0\u01a1\u0300ng se\u0303 t\u01b0\u0323 \u0111\u00f4\u0323ng di chuy\u00ea\u0309n \u0111\u00ea\u0301n NPC mu\u0323c ti\u00eau, nh\u01b0ng chi\u0309 co\u0301 hi\u00ea\u0323u qua\u0309 v\u01a1\u0301i NPC trong ba\u0309n \u0111\u00f4\u0300.",
											new String[]{"D\u00e2\u0303n \u0111\u01b0\u01a1\u0300ng",
											"Di\u0323ch chuy\u00ea\u0309n", "Tr\u01a1\u0309 v\u00ea\u0300"},
											(short) host.itemIndex, g);
								}
								break;
							}
						case 20:
							{
								Graphics g2 = g;
								GameScreen host = self;
								Draw.drawTitle("Ke\u0309 thu\u0300", g2);
								Draw.drawSoftKeys((byte) 2, (byte) 1, g2);
								// State 100 replaces the whole list with the detail view.
								if (host.state == 100) {
									host.paintDetails(g2);
									break;
								}
								if (host.menu != null) {
									host.menu.paint(g2);
									Draw.drawPageIndicator(g2, host.pageIndex, host.gameState.pageCount, 120, 320 - host.lineHeight - 1, false);
									if (host.state == 1) {
										if (host.optionMenu != null) {
											host.optionMenu.paint(g2);
										}
										break;
									}
									if (host.state == 2) {
										if (host.optionMenu != null) {
											host.optionMenu.paint(g2);
										}
										break;
									}
									if (host.state == 3) {
										Draw.drawConfirm(g2,
												"Xa\u0301c nh\u00e2\u0323n xoa\u0301 kho\u0309i ba\u0309ng ke\u0309 thu\u0300",
												"Xa\u0301c nh\u00e2\u0323n", "Tr\u01a1\u0309 v\u00ea\u0300");
										break;
									}
									if (host.state == 4) {
										Draw.drawConfirm(g2,
												"Xa\u0301c nh\u00e2\u0323n xoa\u0301 ba\u0309ng ke\u0309 thu\u0300",
												"Xa\u0301c nh\u00e2\u0323n", "Tr\u01a1\u0309 v\u00ea\u0300");
										break;
									}
									if (host.state == 5) {
										Draw.drawConfirm(g2,
												"Xa\u0301c nh\u00e2\u0323n chuy\u00ea\u0309n \u0111\u00ea\u0301n vi\u0323 tri\u0301 hi\u00ea\u0323n ta\u0323i cu\u0309a ke\u0309 thu\u0300?",
												"Xa\u0301c nh\u00e2\u0323n", "Tr\u01a1\u0309 v\u00ea\u0300");
									}
								}
								break;
							}
						case 21:
							{
								Graphics g2 = g;
								GameScreen host = self;
								Draw.drawTitle("\u0110\u00f4\u0323i ngu\u0303", g2);
								if (host.detailPanel2 != null) {
									host.paintInfoPanel(g2);
								}
								if (host.state == 0) {
									Draw.drawSoftKeys((byte) 2, (byte) 1, g2);
									break;
								}
								if (host.state == 1) {
									// In states 1, 3 and 5 the option menu or confirm menu is
									// painted without a null check. Each one has to be built
									// before its state is entered.
									host.optionMenu.paint(g2);
									break;
								}
								if (host.state == 2) {
									Draw.drawMessage(g2, "Xa\u0301c nh\u00e2\u0323n r\u01a1\u0300i \u0111\u00f4\u0323i?",
											(byte) 3);
									break;
								}
								if (host.state == 3) {
									host.optionMenu.paint(g2);
									break;
								}
								if (host.state == 4) {
									host.paintDetails(g2);
									break;
								}
								if (host.state == 5) {
									host.confirmMenu.paint(g2);
								}
								break;
							}
						case 30:
							{
								GameScreen host = self;
								Draw.drawTitle("Thi\u00ea\u0301t l\u00e2\u0323p h\u00ea\u0323 th\u00f4\u0301ng", host.graphics);
								Draw.drawSoftKeys((byte) 0, (byte) 1, host.graphics);
								if (host.menu != null) {
									host.menu.paint(host.graphics);
								}
								break;
							}
						case 31:
							self.drawResult(g);
							break;
						case 32:
							{
								Graphics g2 = g;
								GameScreen host = self;
								if (!self.tryDrawFullscreen(g2)) {
									Draw.drawTitle("Ki\u0303 n\u0103ng", g2);
									Draw.drawFooter("Phi\u0301m 0 ki\u00ea\u0309m tra", g2);
									if (host.menu != null) {
										host.menu.paint(g2);
									}
								}
								break;
							}
						case 33:
							self.drawItemList(g);
							break;
						case 34:
							{
								GameScreen host = self;
								if (self.state == 0) {
									host.drawMessageBox(host.gameState.infoText, -1, host.statusText, g);
									break;
								}
								if (host.state == 1) {
									Draw.drawMessage(g, host.gameState.infoText, (byte) 0);
									break;
								}
								if (host.state == 2) {
									Draw.drawMessage(g,
											new StringBuffer().append("Xa\u0301c nh\u00e2\u0323n du\u0300ng")
											.append(host.statusText)
											.append("nga\u0300y \u0111\u00f4\u0309i tha\u0300nh Xu kh\u00f4ng?")
											.toString(), (byte) 3);
								}
								break;
							}
						case 36:
							self.paintKeyTab(g);
							break;
						case 40:
							self.paintPageList(g);
							break;
						case 41:
							self.paintDetails(g);
							break;
						case 42:
							{
								Graphics g2 = g;
								GameScreen host = self;
								Draw.drawTitle("L\u00e2n c\u00e2\u0323n", g2);
								host.paintInfoPanel(g2);
								if (host.state == 1) {
									host.optionMenu.paint(g2);
									break;
								}
								if (host.state == 2) {
									host.paintDetails(g2);
									break;
								}
								if (host.state == 3) {
									host.confirmMenu.paint(g2);
								}
								break;
							}
						case 43:
							{
								Graphics g2 = g;
								GameScreen host = self;
								if (!self.tryDrawDetail(g2)) {
									Draw.drawTitle("Giao di\u0323ch", g2);
									// A kind-10 entry in the selected row is an item. Its left
									// soft key is hidden while the item is locked. The fixed rows
									// 1, 7, 8 and 9 also hide it.
									if (((Widget) host.menu.getEntry(host.menu.selected)).kind == 10) {
										if (host.getBaseItem(host.menu.selected).locked) {
											Draw.drawSoftKeys((byte) -1, (byte) 1, g2);
										} else {
											Draw.drawSoftKeys((byte) 2, (byte) 1, g2);
										}
									} else if (host.menu.selected != 1 && host.menu.selected != 7 && host.menu.selected != 9
											&& host.menu.selected != 8) {
										Draw.drawSoftKeys((byte) 2, (byte) 1, g2);
									} else {
										Draw.drawSoftKeys((byte) -1, (byte) 1, g2);
									}
									boolean selfConfirmed = host.gameState.confirmed2;
									boolean partnerConfirmed = host.gameState.awaitingConfirm;
									// The screen is split into two 115-pixel halves, x 2 to 117
									// for this player and x 120 to 235 for the partner. A green
									// double border marks a side that has confirmed the trade.
									if (selfConfirmed) {
										g2.setColor(6982761);
										g2.fillRect(2, 30, 115, 94);
										g2.setColor(65280);
										g2.drawRect(3, 31, 113, 92);
										g2.drawRect(2, 30, 115, 94);
									}
									if (partnerConfirmed) {
										g2.setColor(6982761);
										g2.fillRect(120, 30, 115, 94);
										g2.setColor(65280);
										g2.drawRect(121, 31, 113, 92);
										g2.drawRect(120, 30, 115, 94);
									}
									TradeOffer trade = host.gameState.activeTrade;
									Draw.drawText(((PlayerStats) host.player).name, 5, 30, host.fontSize, -1, 7590856, g2);
									Draw.drawText(trade.partnerName, 125, 30, host.fontSize, -1, 7590856, g2);
									// The level is placed 4 pixels after the name, measured with
									// Config.font. This works out to 5 + 4 = 9 on the left and 125
									// + 4 = 129 on the right. The font must match the one set on
									// the Graphics, or the level will overlap the name or drift
									// away from it.
									Draw.drawText(new StringBuffer().append(((PlayerStats) host.gameState.player).level).append("C\u00e2\u0301p")
											.toString(), 9 + Config.font.stringWidth(((PlayerStats) host.gameState.player).name), 30, Config.anchorLeft,
											-1, 16777215, g2);
									Draw.drawText(new StringBuffer().append(trade.partnerLevel).append("C\u00e2\u0301p").toString(),
											129 + Config.font.stringWidth(trade.partnerName), 30, Config.anchorLeft, -1, 16777215, g2);
									if (host.menu != null) {
										host.menu.paint(g2);
									}
									// Row 7 gets an extra yellow highlight only while this player
									// has not yet confirmed.
									if (host.menu.selected == 7 && !host.gameState.confirmed2) {
										g2.setColor(16776960);
										g2.drawRect(3, 86, 110, 36);
									}
									if (host.state == 2) {
										host.optionMenu.paint(g2);
									} else if (host.state == 1) {
										Draw.drawMessage(g2, "Xa\u0301c nh\u00e2\u0323n huy\u0309 giao di\u0323ch?", (byte) 3);
									} else if (host.state == 3) {
										host.drawMessageBox("G\u01b0\u0309i v\u00e2\u0323t ph\u00e2\u0309m:",
												host.getItemSlot(host.menu.selected, 0).getMaxCount(), host.statusText, g2);
									} else if (host.state == 4) {
										Draw.drawConfirm(g2,
												"\u0110\u00f4\u0301i ph\u01b0\u01a1ng \u0111\u00f4\u0309i v\u00e2\u0323t ph\u00e2\u0309m ho\u0103\u0323c ti\u00ea\u0300n, ba\u0323n mu\u00f4\u0301n:",
												"Ti\u00ea\u0301p tu\u0323c", "Huy\u0309");
									} else if (host.state == 5) {
										Draw.drawMessage(g2,
												"Xa\u0301c nh\u00e2\u0323n xoa\u0301 v\u00e2\u0323t ph\u00e2\u0309m na\u0300y?",
												(byte) 3);
									}
									Draw.drawFooter("Phi\u0301m 0 ki\u00ea\u0309m tra", g2);
								}
								break;
							}
						case 44:
							{
								Graphics g2 = g;
								GameScreen host = self;
								if (self.state == 0) {
									Draw.drawTitle("Ca\u0323nh tranh", g2);
									Draw.drawSoftKeyLabels("Thao ta\u0301c", "Thoa\u0301t", g2);
									host.menu.paint(g2);
									// The page indicator sits half a line above y 296, which
									// leaves the footer row below it clear. selectedIndex is used
									// as the current page and gameState.sequence as the page
									// count.
									Draw.drawPageIndicator(g2, selectedIndex, host.gameState.sequence, 120, 296 - (Config.lineHeight >> 1), false);
									Draw.drawFooter("Phi\u0301m 0 ki\u00ea\u0309m tra", g2);
									break;
								}
								if (host.state == 1) {
									Draw.drawTitle("Ca\u0323nh tranh", g2);
									Draw.drawSoftKeyLabels("Thao ta\u0301c", "Thoa\u0301t", g2);
									host.menu.paint(g2);
									Draw.drawPopupMenu(g2, host.detailMenuLabels, host.itemIndex);
									Draw.drawPageIndicator(g2, selectedIndex, host.gameState.sequence, 120, 296 - (Config.lineHeight >> 1), false);
									Draw.drawFooter("Phi\u0301m 0 ki\u00ea\u0309m tra", g2);
									break;
								}
								if (host.state == 2) {
									if (!host.tryDrawDetail(g2)) {
										Draw.drawTitle("Chi ti\u00ea\u0301t ha\u0300ng", g2);
										Draw.drawSoftKeyLabels("Thao ta\u0301c", "Tr\u01a1\u0309 v\u00ea\u0300", g2);
										if (host.detailPanel != null) {
											host.detailPanel.paint(g2, 120, 130, 2, 3);
										}
										if (host.detailPanel2 != null) {
											host.detailPanel2.paint(g2);
										}
									}
									break;
								}
								if (host.state == 3) {
									Draw.drawTitle("Chi ti\u00ea\u0301t ha\u0300ng", g2);
									Draw.drawSoftKeyLabels("Thao ta\u0301c", "Tr\u01a1\u0309 v\u00ea\u0300", g2);
									if (host.detailPanel != null) {
										host.detailPanel.paint(g2, 120, 130, 2, 3);
									}
									if (host.detailPanel2 != null) {
										host.detailPanel2.paint(g2);
									}
									Draw.drawPopupMenu(g2, host.bargainMenu, host.itemIndex);
								}
								break;
							}
						case 45:
							self.paintMenu(g);
							break;
						case 46:
							{
								Graphics g2 = g;
								GameScreen host = self;
								if (!self.tryDrawDetail(g2)) {
									Draw.drawTitle("V\u00e2\u0323t ph\u00e2\u0309m \u0111\u00e2\u0301u gia\u0301", g2);
									host.menu.paint(g2);
									Draw.drawFooter("Phi\u0301m 0 ki\u00ea\u0309m tra", g2);
									if (host.state == 1) {
										Draw.drawPopupMenu(g2, host.auctionMenu, host.itemIndex);
										break;
									}
									if (host.state == 2) {
										Draw.drawPopupMenu(g2, host.contextMenu, host.itemIndex);
									}
								}
								break;
							}
						case 47:
							self.drawInspectScreen(g);
							break;
						case 48:
							{
								GameScreen host = self;
								Draw.drawTitle("Ky\u0301 g\u01b0\u0309i \u0111\u00e2\u0301u gia\u0301", g);
								Draw.drawSoftKeys((byte) 18, (byte) 19, g);
								host.menu.paint(g);
								break;
							}
						case 53:
							{
								Graphics g2 = g;
								GameScreen host = self;
								StringBuffer buffer = new StringBuffer().append("C\u01b0\u01a1\u0300n hoa\u0301");
								GameScreen view = host;
								String typeName = "";
								// refineType starts at -1. Any value other than 0, 1 or 2 leaves
								// typeName empty, and then the title is shown without the
								// parenthesised suffix.
								switch (view.elementType) {
									case 0:
										typeName = "Ph\u00f4\u0309 th\u00f4ng";
										break;
									case 1:
										typeName = "Ca\u0301t tinh";
										break;
									case 2:
										typeName = "Gi\u01b0\u0303 g\u00f4\u0301c";
										break;
									default:
										break;
								}
								Draw.drawTitle(buffer.append(typeName.equals("") ? typeName
										: new StringBuffer().append("(").append(typeName).append(")").toString()).toString(),
										g2);
								Draw.drawSoftKeys((byte) 15, (byte) 1, g2);
								if (host.subState == 0) {
									host.drawStatusBars(g2);
									host.menu.paint(g2);
									host.drawCheckNote(g2);
									if (host.optionMenu != null) {
										host.optionMenu.paint(g2);
									}
								}
								// The refine detail is drawn in every sub-state. The list, status
								// bars and option menu only appear in sub-state 0.
								host.drawRefineDetail(g2);
								break;
							}
						case 57:
							self.paintGuildDetail(g);
							break;
						case 59:
							{
								Graphics g2 = g;
								GameScreen host = self;
								Draw.drawTitle("S\u01b0\u0309a trang bi\u0323", g2);
								Draw.drawSoftKeys((byte) 2, (byte) 1, g2);
								host.drawStatusBars(g2);
								host.menu.paint(g2);
								host.drawCheckNote(g2);
								if (host.subState != 0) {
									if (host.subState == 1) {
										host.optionMenu.paint(g2);
										break;
									}
									if (host.subState == 2) {
										Draw.drawMessage(g2, host.gameState.infoText, (byte) 3);
									}
								}
								break;
							}
						case 63:
							{
								GameScreen host = self;
								Draw.drawTitle("Di\u0323ch tra\u0323m", g);
								if (host.menu != null) {
									host.menu.paint(g);
								}
								if (host.state == 1) {
									Draw.drawMessage(g,
											new StringBuffer().append("Phi\u0301 di\u0323ch chuy\u00ea\u0309n")
											.append(host.gameState.dialogTable[selectedIndex][1]).append("Xa\u0301c nh\u00e2\u0323n kh\u00f4ng?")
											.toString(), (byte) 3);
								}
								break;
							}
						case 69:
							{
								Graphics g2 = g;
								GameScreen host = self;
								Draw.drawTitle(new StringBuffer().append(GameLabels.battleModeNames[0]).append("Danh sa\u0301ch").toString(),
										g2);
								if (host.gameState.eventNames != null) {
									host.drawList((short) 10, (short) 33, host.gameState.eventNames, selectedIndex, g2, (byte) 10, true);
									if (host.state == 1) {
										host.optionMenu.paint(g2);
										break;
									}
									if (host.state == 2) {
										Draw.drawMessage(g2, host.gameState.eventRequirements[selectedIndex], (byte) 3);
									}
								}
								break;
							}
						case 70:
							{
								Graphics g2 = g;
								GameScreen host = self;
								if (!self.tryDrawDetail(g2)) {
									Draw.drawTitle("R\u01b0\u01a1ng tr\u01b0\u0303 \u0111\u00f4\u0300", g2);
									host.menu.paint(g2);
									Draw.drawFrame(10, 33, 220, 70, -1, g2);
									if (host.pageIndex == 0) {
										byte selected;
										// On page 0, soft keys depend on the selected row. Row 0
										// uses the first item's count. Rows 2 to 6 use the count
										// of their own slot. Row 1 and rows 7 and up show no extra
										// soft keys.
										if ((selected = host.menu.selected) == 0) {
											byte count;
											if ((count = host.getItemAt(selected).getCount()) != 0) {
												Draw.drawSoftKeys((byte) 7, (byte) 9, g2);
											}
											break;
										}
										byte count;
										if (selected > 1 && selected < 7 && (count = host.getItemSlot(selected, 0).getCount()) != 0) {
											Draw.drawSoftKeys((byte) 8, (byte) 9, g2);
										}
										break;
									}
									// Pages 1 and 2 share the option menu. Page 3 asks for
									// confirmation. Page 4 asks for a split amount, capped by the
									// stack size of the selected item.
									if (host.pageIndex != 1 && host.pageIndex != 2) {
										if (host.pageIndex == 3) {
											Draw.drawMessage(g2,
													"Xa\u0301c nh\u00e2\u0323n xoa\u0301 v\u00e2\u0323t ph\u00e2\u0309m na\u0300y?",
													(byte) 3);
											break;
										}
										if (host.pageIndex == 4) {
											Editor slot;
											host.drawMessageBox("Ta\u0301ch v\u00e2\u0323t ph\u00e2\u0309m",
													(slot = host.getBaseItem(host.menu.selected).getSlot(0)).getMaxCount(), host.statusText, g2);
										}
										break;
									}
									host.optionMenu.paint(g2);
								}
								break;
							}
						case 74:
							self.gameState.actionPanel.paintUpgrade(g);
							break;
						case 75:
							self.gameState.actionPanel.paintMembers(g);
							break;
						case 77:
							{
								GameScreen host = self;
								self.drawOfficeInfo(g);
								if (host.battleStage == 1) {
									Graphics g3 = g;
									GameScreen view = host;
									int inputWidth = Config.inputWidth;
									Draw.drawTitle("\u0110\u00f4\u0309i c\u00f4ng tra\u0323ng", g3);
									Draw.drawTitledBox(g3, "\u0110\u00f4\u0309i c\u00f4ng tra\u0323ng", 25, 125, 190, 70);
									Draw.drawText("\u0110\u00f4\u0309i c\u00f4ng tra\u0323ng:", 35, 163, view.fontSize, -1, Palette.highlight,
											g3);
									// The input box starts three line-heights to the right of the
									// label, so it scales with the font. For example, a lineHeight
									// of 20 puts it at x 95.
									Draw.drawInputBox(g3, view.chatInput, 35 + view.lineHeight * 3, 163, inputWidth, Config.inputHeight - 2, 0, 3);
								}
								break;
							}
						case 94:
							self.gameState.actionPanel.paintList(g);
							break;
						case 100:
							self.drawRankList(g);
							break;
						case 108:
							if (self.gameState.aiState != null) {
								self.gameState.aiState.paint(g);
							}
							break;
						case 110:
							{
								Graphics g2 = g;
								GameScreen host = self;
								if (!self.tryDrawDetail(g2)) {
									short shopId = host.gameState.pendingValue;
									// pendingValue indexes the shared action-name table, so it has
									// to be a valid index there.
									Draw.drawTitle(Actions.names[shopId], g2);
									byte capacity = host.getItemAt(0).getCapacity();
									// Buy mode 0 puts the list at y 160. Any other mode fills a
									// 28-pixel strip at y 140 and moves the list up to y 123.
									if (host.buyMode == 0) {
										host.drawEquipList(6, 160, capacity, host.buyMode);
									} else {
										Draw.fillPanel(g2, 0, 140, 240, 28);
										host.drawEquipList(6, 123, capacity, host.buyMode);
									}
									host.menu.paint(g2);
									Draw.drawFooter("Phi\u0301m 0 ki\u00ea\u0309m tra", g2);
									if (host.state == 3) {
										Item3 item;
										byte priceType = (item = host.getItemAt(0).getItem()).priceType;
										String itemName = item.name;
										// Items with price type 0 get a plain confirmation. Every
										// other price type shows an entry box with statusText as
										// its content.
										if (priceType == 0) {
											Draw.drawMessage(g2,
													new StringBuffer()
													.append("Xa\u0301c nh\u00e2\u0323n mu\u00f4\u0301n mua")
													.append(item.name).toString(), (byte) 3);
											break;
										}
										host.drawMessageBox(new StringBuffer().append("Xa\u0301c nh\u00e2\u0323n mu\u00f4\u0301n mua")
												.append(itemName).toString(), -1, host.statusText, g2);
										break;
									}
									if (host.state == 2) {
										Editor slot;
										byte count;
										// For a stack of more than one, the count is shown. For a
										// single item, its name is shown instead.
										if ((count = (slot = host.getItemAt(host.menu.selected)).getCount()) > 1) {
											Draw.drawMessage(g2,
													new StringBuffer()
													.append("Xa\u0301c nh\u00e2\u0323n mu\u00f4\u0301n ba\u0301n")
													.append(count)
													.append("V\u00e2\u0323t ph\u00e2\u0309m trong \u00f4 nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c")
													.append(host.gameState.infoText).append("?").toString(), (byte) 3);
											break;
										}
										Draw.drawMessage(g2,
												new StringBuffer()
												.append("Xa\u0301c nh\u00e2\u0323n mu\u00f4\u0301n ba\u0301n")
												.append(((Item3) slot.getItem()).name)
												.append("Nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c")
												.append(host.gameState.infoText).append("?").toString(), (byte) 3);
									}
								}
								break;
							}
						case 111:
							self.gameState.itemPanel.paintCreateGuild(g);
							break;
						case 112:
							self.gameState.itemPanel.paintMemberList(g);
							break;
						case 113:
							self.gameState.itemPanel.paintMain(g);
							break;
						case 114:
							self.gameState.itemPanel.paintContribution(g);
							break;
						case 115:
							self.drawCharacterStatus(g);
							break;
						case 116:
							self.drawTitleScreen(g);
							break;
						case 117:
							self.drawNpcSkills(g);
							break;
						case 119:
							self.drawActivityScreen(g);
							break;
						case 122:
							{
								Graphics g2 = g;
								GameScreen host = self;
								switch (self.pendingAction4) {
									case 0:
										{
											Graphics g3 = g2;
											GameScreen view = host;
											String title = "Ho\u0300m th\u01b0 nh\u00e2\u0323n";
											Draw.drawTitle("Ho\u0300m th\u01b0 nh\u00e2\u0323n", g3);
											Draw.drawSoftKeys((byte) 2, (byte) 1, g3);
											// An empty mailbox skips the page. Otherwise mailIndex
											// must stay below mailPages.length.
											if (view.pageViews.length != 0) {
												view.pageViews[view.currentPage].paint(g3);
												Draw.drawPageIndicator(g3, view.currentPage, view.pageViews.length, 120, 320 - Config.lineHeight - 1, false);
											}
											break;
										}
									case 1:
										{
											Graphics g3 = g2;
											GameScreen view = host;
											if (!host.tryDrawDetail(g3)) {
												switch (view.state) {
													case 0:
														{
															Draw.drawTitle("Ho\u0300m th\u01b0 nh\u00e2\u0323n", g3);
															Draw.drawSoftKeys((byte) 2, (byte) 1, g3);
															Draw.drawFooter("Phi\u0301m 0 ki\u00ea\u0309m tra", g3);
															g3.setColor(14730914);
															String titleLine;
															Draw.drawText(titleLine = new StringBuffer()
																	.append("Ti\u00eau \u0111\u00ea\u0300:")
																	.append(view.titleText).toString(), 5, 32, 0, -1, 14327619,
																	g3);
															String senderLine;
															Draw.drawText(senderLine = new StringBuffer().append(view.nameLabel).append(view.anonymousName)
																	.toString(), 5, 32 + view.lineHeight, 0, -1, 14327619,
																	g3);
															// The attachment icon is drawn with anchor 24, which
															// is RIGHT | TOP in MIDP Graphics, so it hangs from
															// x 238 at the right edge.
															if (view.dialogBox.hasAttachment) {
																g3.drawImage(Record.attachmentIcon, 238, 37, 24);
															}
															view.menu.paint(g3);
															break;
														}
													case 1:
														view.optionMenu.paint(g3);
														break;
													case 2:
														Draw.drawMessage(g3, view.gameState.infoText, (byte) 3);
														break;
													default:
														break;
												}
											}
											break;
										}
									case 2:
										{
											GameScreen view = host;
											Draw.drawSoftKeys((byte) 0, (byte) 1, g2);
											view.optionMenu.paint(g2);
											break;
										}
									default:
										break;
								}
								break;
							}
						case 123:
							{
								GameScreen host = self;
								// Only viewer state 1 paints here. Any other state leaves this
								// mode blank.
								if (self.battleState != 0 && host.battleState == 1) {
									GameScreen view = host;
									host.paintFriendList(g);
								}
								break;
							}
						case 124:
							{
								GameScreen host = self;
								// selectedCharacter indexes the character array directly and must
								// be a valid index into it.
								Draw.drawTitle(self.gameState.screen.getCharacters()[host.gameState.selectedCharacter].getName(), g);
								host.menu.paint(g);
								Draw.drawSoftKeys((byte) -1, (byte) 1, g);
								break;
							}
						case 125:
							self.drawQuestionTitle();
							break;
						case 126:
							if (!self.tryDrawFullscreen(g)) {
								self.gameState.eventQueue.paint(g);
							}
							break;
						case 127:
							if (self.gameState.gameScene != null) {
								self.gameState.gameScene.paintList(g);
							}
							break;
						case 128:
							if (!self.tryDrawFullscreen(g) && self.gameState.craftUi != null) {
								self.gameState.craftUi.paint(g);
							}
							break;
						case 129:
							if (!self.tryDrawFullscreen(g)) {
								self.gameState.itemPanel.paintDisband(g);
							}
							break;
						case 130:
							self.drawCountdown(g);
							break;
						case 131:
							self.drawHelpPanel(g);
							break;
						case 132:
							self.drawTutorialPanel(g);
							break;
						case 133:
							// This mode runs an update step from inside paint. It advances only
							// while frames are being painted.
							self.updateIdle();
							break;
						case 134:
							self.drawListScreen(g);
							break;
						case 136:
						case 140:
							// Modes 136 and 140 share one painter, and the mode is passed on so
							// the painter can tell them apart. The friend panel and skill book
							// ranges below work the same way.
							self.gameState.characterSheet.paint(g, self.mode);
							break;
						case 137:
							self.drawGuildList(g);
							break;
						case 138:
							self.paintSideList(g);
							break;
						case 139:
							self.paintMemberList(g);
							break;
						case 141:
							self.paintSelectionInfo(g);
							break;
						case 142:
							{
								GameScreen host = self;
								Draw.drawTitle("Tra ho\u0309i", g);
								host.menu.paint(g);
								break;
							}
						case 143:
							self.drawTips(g);
							break;
						case 144:
							if (self.gameState.gameScene != null) {
								self.gameState.gameScene.paintDetail(g);
							}
							break;
						case 145:
							self.paintActivityList(g);
							break;
						case 146:
							self.paintGuildDetail(g);
							break;
						case 149:
							{
								Graphics g2 = g;
								GameScreen host = self;
								Draw.drawTitle("Tinh luy\u00ea\u0323n", g2);
								Draw.drawSoftKeys((byte) 31, (byte) 1, g2);
								if (host.subState == 0) {
									host.drawStatusBars(g2);
									host.menu.paint(g2);
									host.drawCheckNote(g2);
								}
								host.drawRefineResult(g2);
								break;
							}
						case 150:
							self.paintTitledList(g);
							break;
						case 152:
							{
								Graphics g2 = g;
								GameScreen host = self;
								Draw.drawTitle("Ph\u00e2\u0300n th\u01b0\u01a1\u0309ng \u0111i\u00ea\u0309m danh hi\u00ea\u0323u",
										g2);
								host.menu.paint(g2);
								Draw.drawSoftKeys((byte) 18, (byte) 1, g2);
								Draw.drawFooter("Phi\u0301m 0 ki\u00ea\u0309m tra", g2);
								break;
							}
						case 153:
							self.drawLevelUp(g);
							break;
						case 154:
							self.drawChapter(g);
							break;
						case 155:
							self.drawDetails(g);
							break;
						case 156:
							self.drawSeedSelect(g);
							break;
						case 158:
							{
								GameScreen host = self;
								Draw.drawTitle("Ghi che\u0301p l\u01b0\u01a1ng", g);
								if (host.menu != null) {
									host.menu.paint(g);
								}
								break;
							}
						case 159:
							{
								GameScreen host = self;
								self.paintInfoList("Chi ti\u00ea\u0301t l\u01b0\u01a1ng", g, selectedIndex);
								break;
							}
						case 160:
						case 161:
						case 162:
						case 163:
							self.gameState.friendPanel.paint(g, self.mode);
							break;
						case 164:
						case 165:
						case 166:
							self.gameState.skillBook.paint(g, self.mode);
							break;
						case 167:
							{
								GameScreen host = self;
								Draw.drawTitle("Thi\u00ea\u0301t l\u00e2\u0323p h\u00ea\u0323 th\u00f4\u0301ng", g);
								if (host.menu != null) {
									host.menu.paint(g);
								}
								break;
							}
						case 168:
							self.paintItemSlots(g);
							break;
						case 169:
							self.drawSkillDetail(g);
							break;
						case 170:
							self.gameState.guildData.paint(g);
							break;
						case 171:
							self.gameState.shopData.paint(g);
							break;
						case 172:
							self.gameState.bankData.paint(g);
							break;
						case 173:
							self.paintScene(g);
							self.gameState.friendList.paint(g);
							break;
						case 174:
							self.gameState.mapPanel.paint(g);
							break;
						case 175:
							self.gameState.boardRenderer.paint(g);
							break;
						case 177:
							self.gameState.actionPanel.paintGuildInfo(g);
							break;
						case 178:
							self.gameState.actorLayer.paint(g);
							break;
						case 179:
							self.gameState.mailPanel.paint(g);
							break;
						default:
							break;
					}
				} else if (screenId == 21) {
					drawCheckList(this.graphics);
				} else if (screenId == 4) {
					paintScene(this.graphics);
					Draw.drawText("Chu\u00e2\u0309n bi\u0323 va\u0300o tha\u0301ch \u0111\u00e2\u0301u!", 120, 90, boxHeight, 0,
							16776960, this.graphics);
					Draw.drawNumber(120, 160, gameState.lastCommand3, this.graphics);
					gameState.objectManager.paintWorld(this.graphics);
				} else if (screenId == 23) {
					paintLoading(this.graphics);
					if (state == 1) {
						paintAccountInfo(this.graphics);
					}
				} else {
					// All remaining screens paint the scene first and the world layer last, so
					// screen-specific panels sit between the two.
					paintScene(this.graphics);
					// A locked screen returns here, before the world layer and before every
					// overlay, including the network warning and the message box.
					if (gameState.screenLocked) {
						drawLockedScreen(this.graphics);
						return;
					}
					if (screenId == 11) {
						gameState.menu.paint(this.graphics);
						if (state == 1) {
							int remaining;
							// The elapsed time is cast to int and then divided by 1000, so seconds
							// are truncated. For example, 4.5 s elapsed shows 15 - 4 = 11. At 0 or
							// below, the action fires on the frame that observes it. That action
							// is a return to character select in state 1, and a quit in state 2.
							if ((remaining = 15 - (int) (Clock.now() - countdownStart) / 1000) <= 0) {
								resetUpgradeState();
							} else {
								Draw.drawConfirm(this.graphics,
										new StringBuffer().append(remaining)
										.append("s cho\u0323n la\u0323i nh\u00e2n v\u00e2\u0323t").toString(), null,
										"Huy\u0309");
							}
							// Once the player finishes loading, the screen switches to 10 even in
							// the middle of a countdown.
							if (player.loadState == 1) {
								setScreen((short) 10, true);
							}
						} else if (state == 2) {
							int remaining;
							if ((remaining = 15 - (int) (Clock.now() - countdownStart) / 1000) <= 0) {
								gameState.quit(true);
							} else {
								Draw.drawConfirm(this.graphics,
										new StringBuffer().append(remaining)
										.append("s thoa\u0301t kho\u0309i tro\u0300 ch\u01a1i").toString(),
										"Thoa\u0301t ngay", "Huy\u0309");
							}
							if (player.loadState == 1) {
								setScreen((short) 10, true);
							}
						} else if (state == 3) {
							Draw.drawConfirm(this.graphics,
									"Ba\u0323n hi\u00ea\u0323n ta\u0323i la\u0300 du kha\u0301ch, n\u00ea\u0301u thoa\u0301t nh\u00e2n v\u00e2\u0323t se\u0303 bi\u0323 xoa\u0301, xa\u0301c nh\u00e2\u0323n thoa\u0301t",
									"Thoa\u0301t", "Huy\u0309");
						}
					} else if (screenId == 3) {
						Draw.drawSoftKeys((byte) 0, (byte) 1, this.graphics);
						gameState.dialogData.paint(this.graphics); // the dialog table its keys move in (onDialogKey)
					} else if (screenId == 9) {
						Draw.drawSoftKeys((byte) 0, (byte) 1, this.graphics);
						gameState.menu.paint(this.graphics);
					} else if (screenId == 43) {
						// In a guild, the main menu is not painted on this screen.
						if (!gameState.inGuild) {
							Draw.drawSoftKeys((byte) 0, (byte) 1, this.graphics);
							gameState.menu.paint(this.graphics);
						}
					} else if (screenId == 16) {
						drawTradeScreen(this.graphics);
					} else if (screenId == 18) {
						// The battle view is painted only while nothing is loading.
						if (gameState.loadingCount == 0) {
							drawByMode(this.graphics);
						}
					} else if (screenId == 20) {
						drawHelpPage(this.graphics);
					} else if (screenId != 42) {
						if (screenId == 99) {
							drawMailMenu(this.graphics);
						} else if (screenId == 12) {
							gameState.objectManager.paintFullMap(this.graphics);
						}
					}
					gameState.objectManager.paintWorld(this.graphics);
				}
			} else {
				Graphics g = this.graphics;
				if (state == 0) {
					this.drawLoginScreen(g);
				} else if (this.state == 1) {
					Draw.drawMessage(g, this.gameState.noticeText, (byte) 0);
				}
			}
		}
		// While anything is loading, the spinner replaces all the status overlays. The overlays
		// for buffs, effects, death, root, stun and fullscreen are not drawn until loadingCount
		// returns to 0.
		if (gameState.loadingCount > 0) {
			Draw.drawLoading(this.graphics, GameSession.currentTime);
		} else {
			if (gameState.buffActive && gameState.currentBuff != null) {
				gameState.currentBuff.paint(this.graphics);
			}
			if (gameState.inGuild) {
				drawOverlay(this.graphics);
			}
			if (gameState.effectActive && gameState.currentEffect != null) {
				gameState.currentEffect.paint(this.graphics);
			}
			if (gameState.isDead && gameState.currentStatus != null) {
				gameState.currentStatus.paint(this.graphics);
			}
			if (gameState.isRooted && gameState.currentTimed != null) {
				gameState.currentTimed.paint(this.graphics);
			}
			// Stun and fullscreen are the overlays that the canPaint check above pairs with. Stun
			// takes priority when both are set.
			if (gameState.isStunned) {
				tryDrawDetail(this.graphics);
			} else if (gameState.fullscreenOpen) {
				tryDrawFullscreen(this.graphics);
			}
		}
		// The challenge prompt dims the whole screen and is drawn after the other overlays, so it
		// covers them. With no choices, both soft-key labels are cleared. The spinner is redrawn
		// above the dimming so loading stays visible.
		if (gameState.challengeActive && screenId == 10) {
			Draw.dimArea(0, 0, 240, 320, this.graphics);
			Draw.drawChoiceBox((short) 20, (short) 200, gameState.message, gameState.names, (short) itemIndex, this.graphics);
			if (gameState.names.length > 0) {
				Draw.drawSoftKeys((byte) 0, (byte) -1, this.graphics);
			} else {
				Draw.drawSoftKeyLabels(null, null, this.graphics);
			}
			if (gameState.loadingCount > 0) {
				Draw.drawLoading(this.graphics, GameSession.currentTime);
			}
			Draw.drawFooter("\u00c2\u0301n # va\u0300o k\u00eanh chat", this.graphics);
		}
		// The network warning is drawn over everything painted so far, regardless of screen.
		if (!Connection2.healthy) {
			Draw.drawConfirm(this.graphics, "Ma\u0323ng kh\u00f4ng t\u00f4\u0301t \u0111ang ti\u0300m nguy\u00ean nh\u00e2n", null,
					null);
		}
		// The message box is suppressed on screen 12.
		if (gameState.messageBox != null && screenId != 12) {
			gameState.messageBox.paint(this.graphics);
		}
		drawNotice(this.graphics);
		if (isIdle() && gameState.settings != null) {
			gameState.settings.paint(this.graphics);
		}
		// A new character's intro (readOnly: the keys wait for fire or a soft key) is the guide's step.
		if (gameState.readOnly && gameState.settings != null && (screenId == 10 || screenId == 12)) {
			gameState.settings.paintIntro(this.graphics);
		}
		// The message for screen 100 is repeated here so it stays on top of the message box, the
		// notice and the settings overlay drawn just before.
		if (screenId == 100) {
			Draw.drawMessage(this.graphics, "Ma\u0323ng l\u00f4\u0303i, \u0111\u0103ng nh\u00e2\u0323p la\u0323i", (byte) 0);
		}
	}

	private void		handleActionKey(int key)
	{
		if (tickDialog())
			return;
		menu.handleKey(key);
		// The row is read after the menu has handled the key, so it reflects any cursor move from
		// this key press.
		short	row = getCostItem(0).getRow();
		switch (key)
		{
			case -7:
				// Leaving this screen drops the action list before the state for screen 16 or 21
				// is set.
				buttons = null;
				switch (screenId)
				{
					case 16:
						state = 0;
						return;
					case 21:
						state = 1;
						return;
					default:
						return;
				}
			case 48:
				if (buttons != null && buttons[row] != null)
				{
					int		targetId = -1;
					if (gameState.selectedObject != null)
						targetId = ((MapObject)gameState.selectedObject).x;
					// On screen 21 the current room replaces the selected object as the target.
					if (screenId == 21)
						targetId = dialog2.roomId;
					gameState.sendIndexedShort(targetId, (short)buttons[row].id);
					gameState.actionParam = buttons[row].param;
					gameState.actionValue = buttons[row].value;
					gameState.actionStep = 0;
					break;
				}
				return;
			default:
				break;
		}
	}

	private void		buildCommandList(String[] lines)
	{
		if (menu != null)
		{
			// The previous menu is disposed before its reference is dropped.
			menu.dispose();
			menu = null;
		}
		menu = new ResourceFile();
		menu.load("/data/ui/commList1.bin");
		Candidate	list = getCostItem(0);
		(new int[1])[0] = 16777215;
		for (int i = 0; i < lines.length; i++)
		{
			String[]	text = new String[1];
			TextCell	cell = new TextCell(list);
			text[0] = lines[i];
			// Each line becomes its own cell with the same color in both entries.
			cell.setText(null, new int[]{Palette.colors[3], Palette.colors[3]}, text, null, -1, -1, null, false);
			list.addCells(new TextCell[]{cell});
		}
	}

	private void		handleNavigation()
	{
		if (pendingKey == -1)
		{
			if (selectedIndex > 0)
				selectedIndex--;
		}
		else if (pendingKey == -2)
		{
			// Keeps selectedIndex within the pages of factionNames.
			if (selectedIndex < gameState.factionNames.length - 1)
				selectedIndex++;
		}
		else if (pendingKey == -7)
			setScreen((short)18, true);
	}

	private void		handleBackKey4()
	{
		if (menu != null)
			menu.handleKey(pendingKey);
		if (pendingKey == -6 || pendingKey == -5)
			setScreen((short)18, true);
		else if (pendingKey == -7)
			setScreen((short)18, true);
	}

	private void		handleRankListKey()
	{
		// The rank id is taken before the menu handles this key.
		int		rankId = gameState.rankIds[getCostItem(0).getIndex()];
		if (state == 0)
		{
			menu.handleKey(pendingKey);
			if (pendingKey == -5 || pendingKey == -6)
			{
				gameState.sendRequestItem(rankId);
			}
			else if (pendingKey == -7)
			{
				setScreen((short)11, true);
				gameState.rankIds = null;
			}
		}
		else if (state == 1)
		{
			if (pendingKey == -5 || pendingKey == -6)
			{
				state = 0;
				gameState.sendRequestItem(rankId);
			}
			else if (pendingKey == -7)
			{
				state = 0;
			}
		}
	}

	public final void	clearAttachments()
	{
		for (byte i = 0; null != itemSlots && i < itemSlots.length; i++)
		{
			itemSlots[i] = null;
			// -1 marks a slot with no source.
			counts[i] = -1;
		}
	}

	public final void	clearMailItems()
	{
		confirmState = 0;
		for (byte i = 0; null != itemSlots2 && i < itemSlots2.length; i++)
		{
			itemSlots2[i] = null;
			fontSizes[i] = -1;
		}
	}

	// Copies the item selected in the focused slot into the first free mail attachment.
	private void		transferItem(Editor inv, Editor quick, byte count)
	{
		Editor	source = getItemSlot(menu.focus, 0);
		Item3	item = source.getSelectedItem();
		if (null == item)
			return;
		if (item.bound)
		{
			// A bound item is refused before any slot is searched, so nothing is copied or counted
			// for it.
			gameState.messageBox.show("V\u00e2\u0323t ph\u00e2\u0309m khoa\u0301 kh\u00f4ng th\u00ea\u0309 g\u01b0\u0309i qua th\u01b0");
			return;
		}
		byte	sourceIndex = source.getIndex();
		Item3[]	slots = inv.getItems();
		byte	i = 0;
		// Fills the first empty attachment slot only. If every slot is taken, i ends equal to the
		// length and the "full" message below is shown.
		while (i < slots.length)
		{
			// An item already marked as used cannot be attached a second time.
			if (source.isUsed(sourceIndex))
				return;
			if (null != slots[i])
			{
				i++;
				continue;
			}
			inv.setItem(i, ItemUtil.copy(item));
			// Records which source slot this attachment came from, so removing it can return the
			// count there and confirming can copy it into fontSizes.
			inputBuffer[i] = sourceIndex;
			// and its bag (the source list focus - 1), which the mail sends (211) and this page reads again
			inv.getItems()[i].slot = (short) (menu.focus - 1);
			// Category 0 items move whole and the source is marked used. Other items move by
			// count; for example, attaching 3 sets amount to 3 and adds -3 to the source.
			if (inv.getItems()[i].category != 0)
			{
				inv.getItems()[i].amount = (short)count;
				// the count that goes: the mail sends it (211) and this page shows it again, not the stack's size
				inv.getItems()[i].quantity = count;
				inv.addCount(i, count);
				source.addCount(sourceIndex, (byte)(0 - count));
			}
			else
			{
				source.setUsed(sourceIndex, true);
			}
			break;
		}
		if (i == inv.getItems().length)
			gameState.messageBox.show("Phu\u0323 ki\u00ea\u0323n \u0111a\u0303 \u0111\u00e2\u0300y, kh\u00f4ng th\u00ea\u0309 th\u00eam");
	}

	private void		handleInventoryKey(int key)
	{
		if (tickDialog())
			return;

		if (state == 0)
		{
			if (-7 == key)
			{
				state = 1;
				gameState.infoText = "Xa\u0301c nh\u00e2\u0323n bo\u0309 thao ta\u0301c l\u00e2\u0300n na\u0300y va\u0300 tr\u01a1\u0309 v\u00ea\u0300 ho\u0300m th\u01b0?";
				return;
			}
			if (null != menu)
			{
				byte	preFocus = menu.focus;
				Widget	back = menu.getWidget(menu.focus);
				menu.handleKey(key);
				// When focus leaves a kind-10 widget upward, all four navigation links of the
				// attachment editor point back to it.
				if (back.kind == 10 && key == -1)
				{
					((Widget)getItemAt(0)).navUp = back.value;
					((Widget)getItemAt(0)).navDown = back.value;
					((Widget)getItemAt(0)).navLeft = back.value;
					((Widget)getItemAt(0)).navRight = back.value;
				}
				if (10 == menu.getWidget(menu.focus).kind)
				{
					if (preFocus != menu.focus)
					{
						// Focus 1..5 are the source slots, and refreshList takes a zero-based
						// index, so focus 3 refreshes list 2.
						if (menu.focus < 6 && menu.focus > 0)
							refreshList((byte)(menu.focus - 1));
					}
					else
					{
						ActiveSlot	slot = getBaseItem(menu.focus);
						if (!slot.locked && key == 48)
						{
							trySelectItem((byte)(slot.slotNumber - 1), slot.getEditor(0).getIndex(), (byte)2, (byte)2, true);
							return;
						}
					}
				}
				switch (menu.selectionType)
				{
					case 0:
					{
						if (key == -6)
						{
							state = 2;
							gameState.infoText = "Xa\u0301c nh\u00e2\u0323n cho va\u0300o s\u00f4\u0301 v\u00e2\u0323t ph\u00e2\u0309m na\u0300y?";
							return;
						}
						if (key != -5)
							return;
						Editor	inv = getItemAt(0);
						Editor	quick = null;
						Item3	item3 = null;
						if (menu.focus > 0 && menu.focus < 6)
						{
							quick = getItemSlot(menu.focus, 0);
							item3 = quick.getSelectedItem();
						}
						switch (menu.focus)
						{
							case 0:
							{
								Item3	attached = inv.getSelectedItem();
								if (null != attached)
								{
									byte	index = inv.getIndex();
									// The source editor is found from the category, so category 0
									// returns to slot 1. The count goes back to the slot recorded
									// in inputBuffer.
									Editor	target = getItemSlot((byte)(attached.category + 1), 0);
									target.addCount(inputBuffer[index], (byte)attached.amount);
									inv.removeAt(index);
								}
								menu.update();
								return;
							}
							case 1:case 2:case 3:case 4:case 5:
							{
								if (null == item3)
									return;
								byte	count = quick.getCount();
								// With more than one item in the slot, the quantity is asked for
								// first, preset to the full count, and state 3 finishes the move.
								if (count > 1)
								{
									statusText = Integer.toString(count);
									showTextInput(2, true);
									state = 3;
									return;
								}
								transferItem(inv, quick, (byte)1);
								menu.update();
								return;
							}
							default:
								menu.update();
								return;
						}
					}
					default:
						break;
				}
				menu.update();
				return;
			}
		}
		else if (state == 1)
		{
			if (-6 == key)
			{
				setCursor((short)131);
				return;
			}
			if (-7 == key)
			{
				state = 0;
				return;
			}
		}
		else if (state == 2)
		{
			if (-6 == key)
			{
				// Takes the editor's own array and copies the source index for every filled slot.
				// Entries for empty slots keep their old fontSizes values.
				itemSlots2 = getItemAt(0).getItems();
				confirmState = 0;
				for (byte i = 0; null != itemSlots2 && i < itemSlots2.length; i++)
				{
					if (null != itemSlots2[i])
					{
						fontSizes[i] = inputBuffer[i];
						confirmState++;
					}
				}
				setCursor((short)131);
				state = 0;
				return;
			}
			if (-7 == key)
			{
				state = 0;
				return;
			}
		}
		else if (state == 3)
		{
			Editor	inv = getItemAt(0);
			Editor	quick = (Editor)getBaseItem(menu.focus).content.getWidget((byte)0);
			if (null == quick.getSelectedItem())
				return;
			if (key == -6 || key == -5)
			{
				if (StringUtil.isEmpty(statusText))
				{
					gameState.messageBox.show("Nh\u00e2\u0323p s\u00f4\u0301 l\u01b0\u01a1\u0323ng ta\u0301ch");
					return;
				}
				// The cast keeps only the low byte: 200 becomes -56 and is rejected below, while
				// 300 becomes 44. parseInt throws on text that is not a number.
				byte	count = (byte)Integer.parseInt(statusText);
				if (count > 0)
				{
					transferItem(inv, quick, count);
					state = 0;
					return;
				}
				gameState.messageBox.show("S\u00f4\u0301 l\u01b0\u01a1\u0323ng nh\u00e2\u0323p sai");
				return;
			}
			if (key == -7)
			{
				state = 0;
				return;
			}
			textInput.handleKey(key);
		}
	}

	private void		handleComposeKey(int key)
	{
		if (tickDialog())
			return;

		if (state == 0)
		{
			if (-7 == key)
			{
				state = 1;
				gameState.infoText = "Xa\u0301c nh\u00e2\u0323n huy\u0309 th\u01b0 na\u0300y?";
			}
			else if (-6 == key)
			{
				// Subject, recipient and body are checked in that order, and only the first empty
				// one is reported.
				if (StringUtil.isEmpty(nameText))
					gameState.messageBox.show("Nh\u00e2\u0323p ti\u00eau \u0111\u00ea\u0300");
				else if (StringUtil.isEmpty(characterName))
					gameState.messageBox.show("Nh\u00e2\u0323p t\u00ean ng\u01b0\u01a1\u0300i nh\u00e2n");
				else if (StringUtil.isEmpty(bodyText))
					gameState.messageBox.show("Nh\u00e2\u0323p n\u00f4\u0323i dung");
				else
				{
					state = 2;
					gameState.infoText = "Xa\u0301c nh\u00e2\u0323n g\u01b0\u0309i th\u01b0 na\u0300y?";
				}
			}
			else if (null != menu)
			{
				menu.handleKey(key);
				if (menu.focus == 5)
				{
					chatPanel.reset();
				}

				switch (menu.selectionType)
				{
					case 0:
						Widget	selected = menu.getSelected();
						switch (selected.value)
						{
							case 2:case 3:case 4:
								battleState = 0;
								showTextInput(10, false);
								openDialog(8, false, null, 0);
								break;
							case 5:
								setCursor((short)132);
								break;
							case 7:
								dialog = new InputForm("Th\u00eam ti\u00ea\u0300n", this, 22);
								DialogManager.getInstance().show(dialog);
								break;
							case 8:
								setCursor((short)123);
								gameState.sendItemAction((byte)0, Config.mailChannel);
								battleState = 1;
								closeRequested = true;
								break;
							default:
								break;
						}
						break;
					default:
						break;
				}
			}
			if (menu != null)
			{
				menu.update();
				return;
			}
		}
		else if (state == 1)
		{
			if (-6 == key)
			{
				battleState = 0;
				// With command set 30 and no close requested, confirming cancels the pending item
				// action and stays on this screen.
				if (pendingAction3 == 30 && !closeRequested)
				{
					gameState.cancelItemAction((byte)0, Config.mailChannel);
					return;
				}
				setScreen((short)99, true);
				return;
			}
			if (-7 == key)
			{
				state = 0;
				return;
			}
		}
		else if (state == 2)
		{
			if (-6 == key)
			{
				// Sends the attachment snapshot made when attachments were confirmed, not the
				// editor's live contents.
				// The money is what the "Them tien" form (22) set.
				gameState.sendMail(nameText, characterName,
						bodyText, confirmState, itemSlots2, fontSizes,
						(int) moneyAmount, (byte)0);
				state = 0;
				return;
			}
			if (-7 == key)
			{
				state = 0;
			}
		}
	}

	public static void	resetSession()
	{
		pathIndex = 0;
		commandLog = "";
		basePath = "";
		depth = 1;
	}

	public final void	dispatchKeyCommand()
	{
		// Only screen 30 reacts to these modes.
		if (screenId != 30)
			return;
		switch (mode)
		{
			case 12:
				state = 2;
				return;
			case 13:
				loadFriendPage();
				return;
			case 75:
				gameState.actionPanel.reload();
				break;
			case 112:
				gameState.itemPanel.rebuild();
				return;
			default:
				break;
		}
	}

	private void		handleListKey()
	{
		if (gameState.labelGrid != null)
		{
			if (state == 0)
			{
				// The step is bounded by the last labelGrid index.
				selectedIndex = stepCursor(selectedIndex, (byte)(gameState.labelGrid.length - 1));
				if (this.pendingKey == -6 || this.pendingKey == -5)
				{
					gameState.sendSetSlot(gameState.intTable[selectedIndex]);
				}
				else if (this.pendingKey == -7)
				{
					setScreen((short)3, false);
				}
			}
			else if (state == 1)
			{
				if (this.pendingKey == -6 || this.pendingKey == -5)
				{
					gameState.sendClearSlot();
					state = 0;
				}
				else if (this.pendingKey == -7)
				{
					state = 0;
				}
			}
		}
		else if (this.pendingKey == -7)
		{
			setScreen((short)3, true);
		}
	}

	private void		handleQuantityKey()
	{
		if (state == 0)
		{
			if (pendingKey == -6 || pendingKey == -5)
			{
				if (StringUtil.isEmpty(statusText))
				{
					gameState.messageBox.show("Nh\u00e2\u0323p s\u00f4\u0301 l\u01b0\u01a1\u0323ng!");
					return;
				}
				// parseInt throws on text that is not a number. The amount may not exceed the
				// player's stock.
				if (Integer.parseInt(statusText) > player.stock)
				{
					gameState.messageBox.show("S\u00f4\u0301 l\u01b0\u01a1\u0323ng qua\u0301 nhi\u00ea\u0300u!");
					return;
				}
				state = 2;
			}
			else if (pendingKey == -7)
			{
				setScreen((short)10, true);
			}
			else if (!awaitingDigits)
			{
				textInput.handleKey(pendingKey);
			}
			else if (pendingKey >= 48 && pendingKey <= 57)
			{
				// the first digit replaces the preset quantity
				statusText = "";
				textInput.setText("");
				awaitingDigits = false;
				textInput.handleKey(pendingKey);
			}
		}
		else if (state == 1)
		{
			setScreen((short)3, true);
		}
		else if (state == 2)
		{
			if (pendingKey == -6 || pendingKey == -5)
			{
				gameState.navigator.sendQuantity(Integer.parseInt(statusText));
			}
			else if (pendingKey == -7)
			{
				state = 0;
			}
		}
	}

	/**
	 * Key handling for the quest dialog. State 0 scrolls the text, state 1 picks a reward row, and
	 * state 2 confirms an accept that carries a cost.
	 */
	private void handleMenuAction() {
		if (tickDialog()) {
			return;
		}

		byte selectedId = gameState.bagIndex;
		Vector menuItems = gameState.bagItems;
		byte selectedMode = gameState.element;
		byte[] menuPage = gameState.counts2;
		int[][] menuSections = gameState.levelCaps;
		int questId = gameState.playerId; // the NPC talked to (120)
		int sectionIndex = gameState.currentQuest;
		boolean itemFlag = false;
		// The bounds check keeps elementAt from throwing when the list is empty or the selection
		// is past its end. Entries of kind -100 turn the arrow keys into plain list navigation.
		if (menuItems.size() > 0 && selectedId < menuItems.size()) {
			MenuEntry entry = (MenuEntry)menuItems.elementAt(selectedId);
			itemFlag = (entry != null && entry.kind == -100);
		}
		// the fire key acts as the left soft key (-6) or the right soft key (-7)
		if (this.pendingKey == -5)
			if (!itemFlag && (selectedMode == 2 || selectedMode == 0))
				this.pendingKey = -6;
			else
				this.pendingKey = -7;
		if (this.state == 0) {
			if (this.pendingKey == -1) {
				if (this.gameState.element == 3 || itemFlag) {
					if (selectedIndex > 0)
						--selectedIndex;
				} else if (this.gameState.dialog.scrollOffset > 0) {
					this.gameState.dialog.scrollOffset -= 5;
				}
			} else if (this.pendingKey == -2) {
				if (this.gameState.element == 3 || itemFlag) {
					if (selectedIndex < this.gameState.flagIndex) {
						++selectedIndex;
					}
				} else if (this.gameState.dialog.scrollOffset + 5 < this.gameState.dialog.maxScroll()) {
					this.gameState.dialog.scrollOffset += 5;
				} else {
					boolean canEnterMenu2 = false;
					if (this.gameState.counts2[1] > 0) {
						canEnterMenu2 = true;
					} else if (this.gameState.counts2[0] > this.cursorIndex) {
						canEnterMenu2 = true;
					}
					if (canEnterMenu2) {
						defaultTab = 0;
						state = 1;
					}
				}
			} else if (this.pendingKey == -7) {
				if (itemFlag) {
					setScreen((short)10, true);
				} else if (this.closing || selectedMode == 3)
				{
					this.closing = false;
					setScreen((short)10, true);
				} else {
					if (this.gameState.alive) {
						setScreen((short)18, true);
						return;
					}
					this.gameState.sendEnterMap(questId);
				}
			} else if (this.pendingKey == -6) {
				if (itemFlag) {
					setScreen((short)10, true);
				} else if (selectedMode == 2) {
					// New quests are refused once the handler table holds maxQuests entries.
					if (gameState.handlerTable.entries.size() < gameState.maxQuests) {
						if (gameState.consumeText == null)
							this.gameState.sendQuestAccept(sectionIndex);
						else {
							// cursorHold records the state to go back to when state 2 is confirmed
							// or cancelled.
							cursorHold = 0;
							state = 2;
						}
					} else
						gameState.messageBox.show(" Nhi\u00ea\u0323m vu\u0323 cu\u0309a ba\u0323n \u0111a\u0303 nhi\u00ea\u0300u nh\u00e2\u0301t!");
				} else if (selectedMode == 0) {
					// With at most one reward choice the reward is claimed at once. Otherwise it
					// counts the rows flagged in column 5 from menuPage[0], and two or more
					// flagged rows mean the player has to choose in state 1 first.
					if (menuPage[1] <= 1) {
						this.gameState.sendQuestReward(questId,
								sectionIndex, actionCount2);
						setScreen((short)10, true);
					} else {
						byte taskCount = 0;
						byte startIndex = menuPage[0];
						for (byte i = startIndex; i < menuSections.length; i++) {
							if (menuSections[i][5] == 1)
								taskCount++;
						}
						if (taskCount >= 2)
							this.gameState.messageBox.show("Cho\u0323n v\u00e2\u0323t ph\u00e2\u0309m th\u01b0\u01a1\u0309ng");
						else {
							this.gameState.sendQuestReward(
								questId, sectionIndex,
								actionCount2);
							setScreen((short)10, true);
						}
					}
				}
			}
		} else if (this.state == 1) {
			if (this.dialogOpen) {
				if (this.pendingKey == -1) {
					if (this.pageIndex > 0)
						this.pageIndex = (byte)(this.pageIndex - 1);
				} else if (this.pendingKey == -2) {
					if (this.pageIndex < this.gameState.menuCursor)
						this.pageIndex = (byte)(this.pageIndex + 1);
				} else
					this.dialogOpen = false;
			} else if (this.pendingKey == -1) {
				if (this.gameState.element == 3 || itemFlag) {
					if (selectedIndex > 0)
						--selectedIndex;
				} else if (this.gameState.counts2[0] >= this.cursorIndex) {
					if (actionCount2 > 0)
						--actionCount2;
					else if (defaultTab > 0)
						--defaultTab;
					else {
						defaultTab = 0;
						state = 0;
					}
				} else if (actionCount2 > 0)
					--actionCount2;
				else {
					defaultTab = 0;
					state = 0;
				}
			} else if (this.pendingKey == -2) {
				if (this.gameState.element == 3 || itemFlag) {
					if (selectedIndex < this.gameState.factionNames.length - 1)
						++selectedIndex;
				} else if (this.gameState.counts2[0] >= this.cursorIndex) {
					if (this.gameState.counts2[1] <= 0) {
						if (this.gameState.counts2[0] > this.cursorIndex
							&& defaultTab < this.gameState.counts2[0] - 1)
							++defaultTab;
					} else if (defaultTab < this.gameState.counts2[0])
						++defaultTab;
					else if (actionCount2 < this.gameState.counts2[1] - 1)
						++actionCount2;
				} else if (actionCount2 < this.gameState.counts2[1] - 1)
					++actionCount2;
			} else if (this.pendingKey == 48) {
				// Key 48 is the MIDP code for the '0' key. It opens details for the highlighted
				// reward row, and it is ignored while the cursor is still inside the first
				// counts2[0] entries.
				if (this.gameState.counts2[1] < 0)
					return;
				if (this.gameState.counts2[0] >= this.cursorIndex
						&& actionCount2 + defaultTab < this.gameState.counts2[0]) {
					return;
				}
				// Rows are addressed relative to menuPage[0]. Column 0 decides the request: a
				// value of 0 or more sends a skill query and copies columns 2, 4, 6 and 7, while
				// -1 uses the item from columns 3 and 1.
				int sectionIndex2 = actionCount2 + menuPage[0];
				if (menuSections[sectionIndex2][0] >= 0) {
					detailSource = 1;
					byte slot = actionCount2;
					this.gameState.sendSkillAt((byte)6, slot,
							this.gameState.currentQuest);
					this.pageIndex = 0;
					actionCount2 = 0;
					this.gameState.action = (byte)menuSections[sectionIndex2][0];
					this.gameState.itemName = this.gameState.factionRanks[sectionIndex2];
					this.gameState.defaultValue = menuSections[sectionIndex2][2];
					this.gameState.buffCount = menuSections[sectionIndex2][4];
					this.gameState.defaultCount = (short)menuSections[sectionIndex2][7];
					this.gameState.defaultFlag = (menuSections[sectionIndex2][6] == 1);
				} else if (menuSections[sectionIndex2][0] == -1) {
					detailSource = 0;
					this.gameState.sendUseItem(
							(byte)menuSections[sectionIndex2][3],
							menuSections[sectionIndex2][1]);
					this.gameState.currentSlot = menuSections[sectionIndex2][1];
					this.gameState.itemName = this.gameState.factionRanks[sectionIndex2];
					this.gameState.defaultValue = menuSections[sectionIndex2][2];
					this.gameState.buffCount = 0;
				}
			} else if (this.pendingKey == -7) {
				defaultTab = 0;
				if (itemFlag) {
					setScreen((short)10, true);
				} else if (selectedMode == 3) {
					setScreen((short)10, true);
				} else if (gameState.alive) {
					setScreen((short)18, true);
				} else {
					this.gameState.sendEnterMap(questId);
				}
			} else if (this.pendingKey == -6) {
				if (!itemFlag)
					if (selectedMode == 2) {
						if (gameState.handlerTable.entries.size() < gameState.maxQuests) {
							if (gameState.consumeText == null) {
								defaultTab = 0;
								this.gameState.sendQuestAccept(sectionIndex);
							} else {
								cursorHold = 1;
								state = 2;
							}
						} else {
							gameState.messageBox.show(" Nhi\u00ea\u0323m vu\u0323 cu\u0309a ba\u0323n \u0111a\u0303 nhi\u00ea\u0300u nh\u00e2\u0301t!");
						}
					} else if (selectedMode == 0) {
						// While the cursor sits in the first section and there are reward choices,
						// a reward row has to be highlighted before claiming.
						if (gameState.counts2[0] >= this.cursorIndex) {
							if (gameState.counts2[1] > 0) {
								if (actionCount2 + defaultTab < gameState.counts2[0]) {
									gameState.messageBox.show("Cho\u0323n v\u00e2\u0323t ph\u00e2\u0309m th\u01b0\u01a1\u0309ng.");
									return;
								}
							}
						}
						byte taskCount2 = 0;
						byte startIndex2 = menuPage[0];
						for (byte i2 = startIndex2; i2 < menuSections.length; i2++) {
							if (menuSections[i2][5] == 1)
								taskCount2++;
						}
						if (taskCount2 < 2) {
							defaultTab = 0;
							this.gameState.sendQuestReward(questId, sectionIndex,
									actionCount2);
							setScreen((short)10, true);
							return;
						}
						// With several flagged rows, only a highlighted row whose column 5 is 1
						// can be claimed.
						if (menuSections[actionCount2 + menuPage[0]][5] == 1) {
							defaultTab = 0;
							this.gameState.sendQuestReward(questId, sectionIndex,
									actionCount2);
							setScreen((short)10, true);
						} else {
							this.gameState.messageBox.show("Cho\u0323n v\u00e2\u0323t ph\u00e2\u0309m th\u01b0\u01a1\u0309ng");
						}
					}
			}
		} else if (this.state == 2) {
			// Confirming sends the accept. Either soft key returns to the state stored in
			// cursorHold.
			if (this.pendingKey == -6) {
				this.gameState.sendQuestAccept(sectionIndex);
				this.state = this.cursorHold;
			} else if (this.pendingKey == -7)
				this.state = this.cursorHold;
		}
	}

	/**
	 * Moves value through the range 0..max inclusive and wraps at both ends. For example, with max
	 * 3, up from 0 gives 3 and down from 3 gives 0. Any key other than -1 or -2 returns value
	 * unchanged.
	 */
	public final byte stepCursor(byte value, byte max) {
		if (pendingKey == -1) {
			if (value > 0) {
				return (byte)(--value);
			} else {
				return max;
			}
		} else if (pendingKey == -2) {
			if (value < max) {
				return (byte)(++value);
			} else {
				return 0;
			}
		}
		return value;
	}

	/**
	 * Returns true only when optionMenu is set. The caller then waits for the choice before
	 * sending a trade request. The preselected row is elementType when it is a valid row,
	 * otherwise 0.
	 */
	private boolean openSubMenu(byte level) {
		boolean result = false;
		if (level < lowThreshold) {
			elementType = 0;
		} else if (level < highThreshold) {
			optionMenu = new ChoiceMenu(new String[]{"C\u01b0\u01a1\u0300ng hoa\u0301 ph\u00f4\u0309 th\u00f4ng",
					"C\u01b0\u01a1\u0300ng hoa\u0301 ca\u0301t tinh"});
		} else {
			elementType = 2;
		}
		if (null != optionMenu) {
			result = true;
			optionMenu.selected = (byte)
					((elementType >= 0 && elementType < optionMenu.count) ? elementType : 0);
		}
		return result;
	}

	/**
	 * Returns 1 for tabs 0 and 1, and 0 for every other tab. The result is sent as the menu type
	 * in requests.
	 */
	private static byte isSideMode(byte value) {
		return (byte)(
				(value == 0x00 || value == 0x01) ? 0x01 : 0x00
		);
	}

	/**
	 * Only tabs 0 and 1 are remapped, through leftMap and keyCodes. Other tabs send the position
	 * as is.
	 */
	private byte mapIndex(byte group, byte position) {
		byte result = position;
		if ((group == 0x00) || (group == 0x01)) {
			result = (group == 0x00)
					? leftMap[position]
					: keyCodes[position];
		}
		return result;
	}

	/**
	 * The order of checks matters. A pending confirmation (pageIndex3) comes first, then an open
	 * option menu takes the key, and only then do slot navigation and apply/back run.
	 */
	private void handleSelect() {
		if (tickDialog()) {
			return;
		}
		Editor flag = getItemAt(menu.currentTab);
		byte menuType = isSideMode(menu.currentTab);
		byte idx = mapIndex(menu.currentTab, flag.getIndex());
		if (pageIndex3 != 0) {
			handleActionState(flag.getItem().upgradeLevel, menuType, idx);
			return;
		}
		if (subState == 0) {
			if (updateSubMenu(menuType, idx))
				return;
			handleCardKey();
			if (this.pendingKey == -6 || this.pendingKey == -5) {
				applyItem((ItemInfo)flag.getItem(), menuType, idx);
			}
			else if (this.pendingKey == -7) {
				setScreen(pendingAction3, true);
			}
			if (menu != null) {
				menu.refresh();
			}
		} else {
			handleHeldState();
		}
	}

	private void applyItem(ItemInfo item, byte menuType, byte idx) {

		if (item != null) {
			// Resetting to -1 first keeps an earlier choice from being sent. When no menu opens,
			// openSubMenu has set type 0 or 2.
			elementType = -1;
			if (openSubMenu(item.upgradeLevel)) {
				return;
			}
			gameState.sendTradeRequest(menuType, idx, elementType);
		}
	}

	private void useItem() {
		Editor flag = null;
		if ((menu.currentTab == 0x00) || (menu.currentTab == 0x01)) {
			flag = getItemAt(menu.currentTab);
		} else {
			flag = getBaseItem(menu.currentTab).getEditor(0);
		}
		byte idx = flag.getIndex();
		if (flag.getItem() != null) {
			actionCount2 = 0;
			gameState.send_item_detail(isSideMode(menu.currentTab),
					mapIndex(menu.currentTab, idx));
		}
	}

	/**
	 * While an option menu exists it consumes every key and this returns true. A result of -2
	 * closes it without a request. Results 0 to 2 close it and send that type. Any other result
	 * leaves it open.
	 */
	private boolean updateSubMenu(byte menuType, byte idx) {
		if (null != optionMenu) {
			optionMenu.handleKey(pendingKey);
			byte action = optionMenu.getResult();
			switch(action) {
				case -2:
					optionMenu = null;
					break;
				case 0:
				case 1:
				case 2:
					elementType = action;
					optionMenu = null;
					gameState.sendTradeRequest(
							menuType, idx, elementType
					);
					break;
			}
			if (null != optionMenu) {
				optionMenu.refresh();
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns true whenever a confirmation is pending, even for keys it ignores, so the
	 * confirmation stays up until it is answered. Kinds 2 and 3 send type 2 on confirm. On cancel,
	 * kind 2 reopens the level menu and kind 3 leaves the held state.
	 */
	private boolean handleActionState(byte level, byte menuType, byte idx) {
		if (pageIndex3 != 0) {
			switch(pageIndex3) {
			case 0x01:
				if (pendingKey == -6 || pendingKey == -5) {
					elementType = 1;
					pageIndex3 = 0;
					gameState.sendTradeRequest(menuType, idx, elementType);
				} else if (this.pendingKey == -7) {
					elementType = 0;
					pageIndex3 = 0;
					gameState.sendTradeRequest(menuType, idx, elementType);
				}
				break;
			case 0x02:
				if (pendingKey == -6 || pendingKey == -5) {
					elementType = 2;
					pageIndex3 = 0;
					gameState.sendTradeRequest(menuType, idx, elementType);
				} else if (this.pendingKey == -7) {
					pageIndex3 = 0;
					if (this.subState == 0)
						openSubMenu(level);
				}
				break;
			case 0x03:
				if (pendingKey == -6 || pendingKey == -5) {
					elementType = 2;
					pageIndex3 = 0;
					gameState.sendTradeRequest(menuType, idx, elementType);
				} else if (this.pendingKey == -7) {
					pageIndex3 = 0;
					if (this.subState != 0) {
						this.subState = 0;
					}
				}
				break;
			}
			return true;
		}
		return false;
	}

	/**
	 * In subState 1 the cursor runs from 0 to menuCursor, and confirming sends tile action 2.
	 * subState 7 is a yes/no prompt that sends 1 or 0 and then returns to subState 1.
	 */
	private void handleHeldState() {
		if (subState == 1) {
			if (pendingKey == -1) {
				if (actionCount2 > 0) {
					actionCount2--;
				}
			} else if (pendingKey == -2) {
				if (actionCount2 < gameState.menuCursor) {
					actionCount2++;
				}
			} else if(pendingKey == -6 || pendingKey == -5) {
				this.gameState.sendTileActionEx(
						(byte)0, elementType, (byte)2
				);
			} else if (this.pendingKey == -7) {
				this.subState = 0;
				this.elementType = -1;
				// In mode 3, leaving also resets the outer state.
				if (mode == 3) {
					this.state = 0;
				}
			}
		} else if (this.subState == 7) {
			if ((this.pendingKey == -6)||(pendingKey == -5)) {
				this.gameState.sendTileActionEx(
						(byte)0, elementType, (byte)1
				);
				subState = 1;
			} else if (this.pendingKey == -7) {
				this.gameState.sendTileActionEx(
						(byte)0, this.elementType, (byte)0
				);
				subState = 1;
			}
		}
	}

	/**
	 * In mode 53 the slot on the current tab is used even for tabs other than 0 and 1.
	 */
	public final void confirmAction() {
		Editor flag = null;
		if (mode == 53) {
			flag = getItemAt(menu.currentTab);
		} else if ((menu.currentTab != 0x00) && (menu.currentTab != 0x01)) {
			flag = getBaseItem(menu.currentTab).getEditor(0x00);
		} else {
			flag = getItemAt(menu.currentTab);
		}
		byte level = flag.getItem().upgradeLevel;
		// Items at level 15 or higher stop here and drop back out of the held state without
		// sending anything.
		if (level >= 0x0f) {
			subState = 0;
			if (mode == 3) {
				state = 0;
			}
			return;
		}
		byte isSecond = isSideMode(menu.currentTab);
		byte idx = mapIndex(menu.currentTab, flag.getIndex());
		// When gender is 1, the type is taken from actionCode and no request is sent. Both fields
		// are cleared below, so each value is used only once.
		if (gameState.gender == 1) {
			elementType = gameState.actionCode;
		} else {
			gameState.sendTradeRequest(isSecond, idx, elementType);
		}
		// Type 3 needs confirming, which handleActionState handles as pageIndex3 kind 3.
		if (elementType == 3) {
			pageIndex3 = 3;
		}
		gameState.gender = 0;
		gameState.actionCode = 0;
	}

	private void handleCardKey() {
		Editor slot = getItemAt(menu.currentTab);
		byte slotIndex = slot.getIndex();
		// Type 2 slots handle their own keys and return early, so they never reach
		// handleTargetKey.
		if (slot.type == 2) {
			switch (this.pendingKey) {
			case -4:
			case -3:
			case -2:
			case -1:
				Widget oldItem = menu.getWidget(menu.currentTab);
				menu.handleKey(pendingKey);
				Widget newItem = menu.getWidget(menu.currentTab);
				// The previous widget remembers where the cursor went only when the move actually
				// changed the position.
				if (oldItem.position != newItem.position) {
					oldItem.lastPosition = newItem.position;
				}
				break;
			case 48:
				if (slot.getItem() != null) {
					gameState.sendSkillAt(
							(byte) 0x00,
							(byte) 0x00,
							slotIndex
					);
					actionCount2 = 0;
					return;
				}
				break;
			}
			return;
		}
		if ((slot.type == 0) ||
				(slot.type == 1)) {
			handleTargetKey(true);
		}
	}

	/**
	 * Tabs other than 0 and 1 pass every key to the menu. On tabs 0 and 1, key 48 acts only when
	 * the item's icon is already in GameSession.cache.
	 */
	private void handleTargetKey(boolean isBack) {
		if ((menu.currentTab != 0x00) && (menu.currentTab != 0x01)) {
			menu.handleKey(pendingKey);
		} else {
			Editor slot = getItemAt(menu.currentTab);
			byte slotIndex = slot.getIndex();
			Item3 item = slot.getItem();
			switch (this.pendingKey) {
			case -4:
			case -3:
			case -2:
			case -1:
				menu.handleKey(pendingKey);
				break;
			case 48:
				if (item == null) {
					break;
				}
				Image assign = (Image)GameSession.cache.get(
						String.valueOf(item.iconId));
				if (assign == null) {
					break;
				}
				// isBack sends kind 1 with the mapped slot. Otherwise kind 7 is sent with the
				// actor's x, which requires pendingActor to be a PlayerStats, and the item details
				// are copied for display.
				if (isBack) {
					if (slot.type == 0) {
						if (item != null) {
							gameState.sendSkillAt(
									(byte) 1,
									(byte) 0x00,
									leftMap[slotIndex]
							);
							actionCount2 = 0;
						}
					} else if (item != null) {
						gameState.sendSkillAt(
								(byte) 1,
								(byte) 0x00,
								keyCodes[slotIndex]
						);
						actionCount2 = 0;
					}
				} else {
					if (slot.type == 0) {
						gameState.sendSkillAt(
								(byte) 7,
								leftMap[slotIndex],
								((PlayerStats)gameState.pendingActor).x
						);
					} else {
						gameState.sendSkillAt(
								(byte) 7,
								keyCodes[slotIndex],
								((PlayerStats)gameState.pendingActor).x
						);
					}
					if (item != null) {
						gameState.itemName = item.getName();
						gameState.defaultValue = item.iconId;
						gameState.buffCount = item.count;
						gameState.defaultFlag = item.bound;
						gameState.defaultCount = item.amount;
						actionCount2 = 0;
					}
				}
				break;
			}
		}
		// Runs for every key, so the menu is redrawn even when nothing changed.
		menu.refresh();
	}

	private void handleEquipKey() {
		// In state 0 the selection wraps over the rows of descTable. Fire or the left soft key
		// opens the details of a row by looking up its column 1.
		if (state == 0) {
			byte endIndex = (byte)(gameState.descTable.length - 1);
			if (pendingKey == -1) {
				if (selectedIndex == 0) {
					selectedIndex = endIndex;
				} else {
					selectedIndex = (byte)(selectedIndex - 1);
				}
			} else if (pendingKey == -2) {
				if(selectedIndex == endIndex) {
					selectedIndex = 0;
				} else {
					selectedIndex = (byte)(selectedIndex + 1);
				}
			} else if (pendingKey == -5 || pendingKey == -6) {
				state = 1;
				pageIndex2 = 0;
				gameState.splitIntoPages(gameState.descTable[selectedIndex][1]);
			} else if (pendingKey == -7) {
				setScreen((short)18, true);
				return;
			}
		} else if (state == 1) {
			if (pendingKey == -1) {
				if (pageIndex2 > 0) {
					pageIndex2 = (byte)(pageIndex2 - 1);
				}
			} else if (pendingKey == -2) {
				// The detail page stops at the last entry of factionNames and does not wrap.
				if (pageIndex2 < gameState.factionNames.length - 1) {
					pageIndex2 = (byte)(pageIndex2 + 1);
				}
			} else if(pendingKey == -7 || pendingKey == -5) {
				state = 0;
			}
		}
	}

	/*
	 * Canvas chính game, là móc orchestrate tất cả panel, menu và input handling.
	 */

	/**
	 * Trade keys: states 0 and 1 browse items, state 2 confirms a move and state 3 takes a typed
	 * amount.
	 */
	private void handleTradeKey() {
		// A running dialog takes the key first.
		if (tickDialog()) {
			return;
		}
		if (state == 0 || state == 1) {
			menu.handleKey(pendingKey);
			Editor slot;
			byte slotNum = (slot = getItemAt(menu.tabIndex)).slotIndex();
			Item3 item = slot.getItem();
			if (pendingKey == '0') {
				if (item != null) {
					// The item's fields are copied into gameState along with the query, so later
					// code can read them from there.
					if (menu.tabIndex == 0) {
						gameState.selectedInventoryItem = slotNum;
						gameState.sendItemQuery((byte) 11, item.itemId, item.amount, 1);
						gameState.itemName = item.getName();
						gameState.itemMinLevel = item.rank;
						gameState.friendLevel = item.stock;
						gameState.itemMinMember = item.tier;
						gameState.itemMaxPlayer = item.extra;
					} else if (menu.tabIndex == 1) {
						gameState.sendUseSkillOnTarget((byte) 0, item.itemId, slotNum);
					}
				}
			} else if (pendingKey == -7) {
				gameState.reset2();
				setScreen((short) 18, true);
			} else if ((pendingKey == -6 || pendingKey == -5) && item != null) {
				// Stays true unless all of these hold: count is 0, the slot is not open, its size
				// is nonzero and its isSelected row has more than one entry. In that case the
				// first flag of the row decides.
				boolean plrOn = true;
				if (buyMode == 0) {
					if (!gameState.isOpen[slotNum]) {
						if (gameState.sizes[slotNum] != 0 && gameState.isSelected[slotNum].length != 1) {
							plrOn = gameState.isSelected[slotNum][0];
						}
					} else {
						gameState.messageBox.show("Ba\u0323n kh\u00f4ng th\u00ea\u0309 mua ha\u0300ng na\u0300y");
					}
				}
				if (plrOn) {
					if (menu.tabIndex == 0) {
						gameState.sendItemAction((byte) -1, item.itemId, item.amount, 1);
					} else if (menu.tabIndex == 1 && pendingKey == -6) {
						// pendingValue 96 routes the item through sendItemToBag and every other
						// value through sendSkillWithPos. State 2 repeats this choice with 1 in
						// place of -1 as the first argument.
						if (gameState.pendingValue == 96) {
							gameState.sendItemToBag((byte) -1, item.itemId, slot.getCount());
						} else {
							gameState.sendSkillWithPos((byte) -1, item.itemId, slot.getCount());
						}
					}
				} else {
					gameState.messageBox.show("Gi\u01a1\u0301i ha\u0323n \u0111i\u00ea\u0300u ki\u00ea\u0323n kh\u00f4ng hi\u00ea\u0323n th\u01b0\u0323c");
				}
			}

			if (menu != null) {
				menu.redraw();
			}
			return;
		} else if (state == 2) {
			if (pendingKey == -6) {
				Editor slot;
				Item3 item = (slot = getItemAt(menu.tabIndex)).getItem();
				short pendingValue = gameState.pendingValue;
				if (pendingValue == 96) {
					gameState.sendItemToBag((byte) 1, item.itemId, slot.getCount());
				} else {
					gameState.sendSkillWithPos((byte) 1, item.itemId, slot.getCount());
				}
				state = 0;
				slot.clearSlot();
			} else if (pendingKey == -7) {
				state = 0;
				getItemAt(menu.tabIndex).clearSlot();
			}
			return;
		} else if (state == 3) {

			// The first digit typed while awaitingDigits is set wipes the old text, so a fresh
			// amount replaces the previous one instead of being appended to it.
			if (awaitingDigits && pendingKey >= '0' && pendingKey <= '9') {
				statusText = "";
				textInput.setText("");
				awaitingDigits = false;
			}
			if (pendingKey == -6 || pendingKey == -5) {
				Editor slot;
				Item3 item = (slot = getItemAt(menu.tabIndex)).getItem();
				short pendingValue = gameState.pendingValue;
				// pendingValue 8, 42 and 43 skip the amount entirely and send item id 0 with an
				// amount of 1. Every other value needs a non-empty, nonzero amount.
				if (pendingValue != 8 && pendingValue != 42 && pendingValue != 43) {
					if (!statusText.equals("")) {
						if (parseAmount() != 0) {
							gameState.sendItemAction((byte) 1, item.itemId, item.amount, Integer.parseInt(statusText));
						} else {
							gameState.messageBox.show("Nh\u00e2\u0323p s\u00f4\u0301 l\u01b0\u01a1\u0323ng");
						}
					} else {
						gameState.messageBox.show("Nh\u00e2\u0323p s\u00f4\u0301 l\u01b0\u01a1\u0323ng");
					}
				} else {
					gameState.sendItemAction((byte) 1, (byte) 0, item.amount, 1);
				}
				// Returns to state 1 whether the action was sent or only an error was shown.
				state = 1;
			} else if (pendingKey == -7) {
				hideTextInput();
				state = 1;
			} else {
				textInput.typeKey(pendingKey);
			}
			return;
		}
	}

	/**
	 * subState 0 browses slots, 1 picks an option and 2 confirms the action already stored in
	 * gameState.
	 */
	private void handleMenuKey() {
		int i = 0;
		Editor slot;
		byte slotId = (slot = getItemAt(menu.tabIndex)).slotIndex();
		Item3 srcItem = slot.getItem();
		if (subState == 0) {
			if (tickDialog()) {
				return;
			}
			scrollItemList();
			if (pendingKey == -6 || pendingKey == -5) {
				if (srcItem != null) {
					optionMenu = new ChoiceMenu(equipLabels);
					subState = 1;
					return;
				}
				optionMenu = new ChoiceMenu(otherMenuItems);
				subState = 1;
				return;
			}
			if (pendingKey == -7) {
				setScreen((short) 18, true);
				return;
			}
		} else if (subState == 1) {
			optionMenu.handleKey(pendingKey);

			// getSelection gives -1 while nothing is chosen and -2 when the menu is backed out of,
			// as the branches below treat them.
			if ((itemIndex = optionMenu.getSelection()) != -1) {
				if (itemIndex == -2) {
					subState = 0;
				} else {
					// Action codes: 0 this item (the only one sendEquip sends a slot with), 1 the worn
					// items, 2 all. The two-label menu (no item under the cursor) starts at 1.
					if (optionMenu.options.length == 2) {
						itemIndex = (byte) (itemIndex + 1);
					}
					// kind 2 sends the raw slot index. Kinds 0 and 1 translate it through typeMap
					// or slotMap, so slotId must be 0..7 there; slot 1 becomes 5 for kind 0 and 11
					// for kind 1.
					if (slot.kind == 2) {
						gameState.sendItemAction((byte) -1, itemIndex, (byte) 0, (byte) slotId);
					} else if (slot.kind == 0) {
						gameState.sendItemAction((byte) -1, itemIndex, (byte) 1, leftMap[slotId]);
					} else if (slot.kind == 1) {
						gameState.sendItemAction((byte) -1, itemIndex, (byte) 1, keyCodes[slotId]);
					}
				}
			}
			optionMenu.draw();
		} else if (subState == 2) {
			switch (pendingKey) {
				case -7:
					subState = 1;
					break;
				case -6:
				case -5:
					// Sends the values stored on gameState, not those of the current slot.
					gameState.sendItemAction((byte) 1, gameState.actionType, gameState.activeSlot2, gameState.argByte2);
					subState = 0;
					break;
			}
		}
	}

	/**
	 * State 0 picks a levelRows row and checks level and points; state 1 confirms and sends it.
	 */
	private void handleEquipKey2() {
		short[][] levelRows = gameState.levelRows;
		if (gameState.dialogTable != null) {
			switch (state) {
				case 0:
					if (menu != null) {
						menu.handleKey(pendingKey);
						// selectedIndex follows the cursor only while menu exists; otherwise the
						// last value stays. It is static, so every GameScreen shares it.
						selectedIndex = (byte) getCostItem(0).getIndex();
					}
					// Column 1 of the selected levelRows row is the level the player must reach,
					// and fieldOffsets holds the matching fee in gold. Both checks must pass
					// before the confirm step in state 1.
					if (pendingKey != -6 && pendingKey != -5) {
						if (pendingKey == -7) {
							gameState.clearFieldTables();
							setScreen((short) 18, true);
						}
					} else if (((PlayerStats) player).level >= levelRows[selectedIndex][1]) {
						if (player.gold >= gameState.fieldOffsets[selectedIndex]) {
							state = 1;
							return;
						}
						gameState.messageBox.show("Ti\u00ea\u0300n cu\u0309a ba\u0323n kh\u00f4ng \u0111u\u0309");
						return;
					} else {
						gameState.messageBox.show("C\u00e2\u0301p cu\u0309a ba\u0323n kh\u00f4ng \u0111u\u0309");
						return;
					}
					// Reached only for keys other than -6 and -5, because every confirm branch
					// returns.
					break;
				case 1:
					switch (pendingKey) {
						case -7:
							state = 0;
							break;
						case -6:
						case -5:
							// Column 0 of the same row is sent, narrowed to a byte.
							gameState.sendActionA((byte) 2, -1, gameState.playerId, (short) -1, (byte) levelRows[selectedIndex][0]);
					}
					break;
			}

		} else if (state == 0) {
			if (pendingKey == -7) {
				gameState.clearFieldTables();
				setScreen((short) 18, true);
				return;
			}
		}
	}

	/**
	 * Rounds up, except that any size below one page counts as one page. With a page size of 10, a
	 * size of 0 or 7 gives 1, 20 gives 2 and 25 gives 3. The result is narrowed to byte.
	 */
	private static byte pageCountFor(short listSize) {
		byte p = Config.pageSize;
		int z = 0;
		byte pageCount;
		if (listSize % p == 0 && listSize > 0) {
			pageCount = (byte) (listSize / p);
		} else if (listSize < p) {
			pageCount = 1;
		} else {
			pageCount = (byte) (listSize / p + 1);
		}
		return pageCount;
	}

	/**
	 * {@code state} values:
	 * 0 = page navigation, 1 = entry selection, 2–4 = action pickers (various layouts),
	 * 5 = contact menu, 100 = dialog.
	 */
	private void handleListKey2() {
		// Treated as the number of entries per page when computing the first index of a page.
		byte l = gameState.level2;
		short powerValue = (short) gameState.pendingList.size();
		if (state == 0) {
			if (menu != null) {
				menu.handleKey(pendingKey);
			}
			// Key -2 enters entry selection only when the list is non-empty. itemIndex becomes
			// pageIndex * level2 either way.
			if (pendingKey == -2) {
				if (powerValue > 0) {
					state = 1;
				}
				itemIndex = (byte) (pageIndex * l);
				return;
			}
			// Keys -3 and -4 move one page within 0..pendingCount-1, reset the cursor and request
			// the new page with the configured page size.
			if (pendingKey == -3) {
				if (pageIndex > 0) {
					pageIndex--;
					itemIndex = 0;
					getCostItem(1).reset();
					gameState.sendPartyAction(pageIndex, Config.pageSize);
				}
			} else if (pendingKey == -4) {
				if (pageIndex < gameState.pendingCount - 1) {
					pageIndex++;
					itemIndex = 0;
					getCostItem(1).reset();
					gameState.sendPartyAction(pageIndex, Config.pageSize);
				}
			} else {
				if (pendingKey == -6 || pendingKey == -5) {
					openDialog(5, false, null, 0);
					return;
				}
				if (pendingKey == -7) {
					setScreen((short) 11, true);
					return;
				}
				return;
			}
		} else if (state == 1) {
			if (menu != null) {
				menu.handleKey(pendingKey);
			}

			if (pendingKey == -2) {
				if (itemIndex < powerValue - 1) {
					itemIndex++;
				}
			} else if (pendingKey == -1) {
				// Key -1 on the first entry hands control back to page navigation.
				if (itemIndex > 0) {
					itemIndex--;
				} else {
					state = 0;
				}
			} else if (pendingKey == -3) {
				if (pageIndex > 0) {
					pageIndex--;
					itemIndex = 0;
					getCostItem(1).reset();
					state = 0;
					gameState.sendPartyAction(pageIndex, Config.pageSize);
					return;
				}
			} else if (pendingKey == -4) {
				if (pageIndex < gameState.pendingCount - 1) {
					pageIndex++;
					itemIndex = 0;
					getCostItem(1).reset();
					state = 0;
					gameState.sendPartyAction(pageIndex, Config.pageSize);
				}
			} else {
				if (pendingKey == -6 || pendingKey == -5) {
					// Tab 0 takes the index stored in the menu entry; other tabs use the cursor
					// position.
					if (menu.tabIndex == 0) {
						itemIndex = ((MenuEntry) menu.getEntry(menu.tabIndex)).index;
					} else {
						itemIndex = (byte) getCostItem(menu.tabIndex).getIndex();
					}
					DataRecord shopEntry = (DataRecord) gameState.pendingList.elementAt(itemIndex);
					// Grade 1 entries get the numbered action layouts: state 5 for kind 5, state 2
					// for kind 0 and state 3 otherwise. Any other grade uses actionsLayoutC in
					// state 4.
					if (shopEntry.grade == 1) {
						if (shopEntry.kind == 5) {
							state = 5;
							optionMenu = new ChoiceMenu(new String[]{"Li\u00ean h\u00ea\u0323 GM"});
						} else if (shopEntry.kind == 0) {
							state = 2;
						} else {
							state = 3;
						}
					} else {
						state = 4;
					}
				} else if (pendingKey == -7) {
					setScreen((short) 11, false);
					return;
				}
			}
		} else if (state == 2 || state == 3 || state == 4) {
			// Maps digit keys to zero-based action slots: '1' (49) gives 0 and '9' gives 8. Any
			// other key gives a value that the range checks below reject.
			int bnumg = pendingKey - 49;
			int fKey = 0;
			byte[] shopActions;
			// Tier 0 or 1 selects layout A. Every other tier, negative ones included, selects
			// layout B.
			if (player.tier > -1 && player.tier < 2) {
				shopActions = actionsLayoutA;
			} else {
				shopActions = actionsLayoutB;
			}

			if (state == 2) {
				selectedIndex = stepCursor(selectedIndex, (byte) (shopActions.length - 1));

				if (bnumg <= shopActions.length - 1 && bnumg >= 0) {
					fKey = 1;
				}
			} else if (state == 3) {
				selectedIndex = stepCursor(selectedIndex, (byte) (shopActions.length - 1));

				// Here the highest digit stops one short of the last action. With a six-entry
				// layout only '1' to '5' pick an action directly, and the final entry is reachable
				// only by moving the cursor.
				if (bnumg <= shopActions.length - 2 && bnumg >= 0) {
					fKey = 1;
				}
			} else if (state == 4) {
				selectedIndex = stepCursor(selectedIndex, (byte) (actionsLayoutC.length - 1));

				if (bnumg <= actionsLayoutC.length - 1 && bnumg >= 0) {
					fKey = 1;
				}
			}

			if (pendingKey != -6 && pendingKey != -5 && (pendingKey > '9' || pendingKey < '1')) {
				if (pendingKey == -7 || pendingKey == '0') {
					state = 1;
					selectedIndex = 0;
				}
			} else {
				DataRecord CharacterEntry = (DataRecord) gameState.pendingList.elementAt(itemIndex);
				// A digit outside the accepted range leaves selectedIndex at the cursor position,
				// so the cursor's action runs instead.
				if (fKey != 0) {
					selectedIndex = (byte) bnumg;
				}
				if (CharacterEntry.grade == 1) {
					if (shopActions[selectedIndex] == ACTION_REMOVE_ENTRY) {
						if (CharacterEntry.kind == 0 || CharacterEntry.kind == 5) {
							gameState.sendFriendRequest(false, CharacterEntry.name);
							gameState.pendingList.removeElementAt(itemIndex);
							getCostItem(menu.tabIndex).removeRow(itemIndex);
							getCostItem(menu.tabIndex).setIndex(getCostItem(menu.tabIndex).getIndex());
							// Removing the first entry drops back to page navigation rather than
							// selecting a neighbour.
							if (itemIndex == 0) {
								state = 0;
							} else {
								// powerValue was read before the removal, so this tests whether
								// the removed entry was the old last one. For a list of 5,
								// removing index 4 moves the selection to 3.
								if (itemIndex == powerValue - 1) {
									itemIndex--;
								}
								state = 1;
							}
						}
					} else if (shopActions[selectedIndex] == 0) {
						gameState.sendInviteByName(CharacterEntry.name, CharacterEntry.index);
					} else if (shopActions[selectedIndex] == ACTION_ASSIGN_TO_SLOT) {
						showMessage(CharacterEntry.name);
						selectedId = CharacterEntry.index;
						state = 1;
					} else if (shopActions[selectedIndex] == ACTION_UNEQUIP) {
						gameState.sendTradeOffer(CharacterEntry.name);
					} else if (shopActions[selectedIndex] == ACTION_DROP) {
						gameState.sendNewTitle(CharacterEntry.name);
					} else if (shopActions[selectedIndex] == ACTION_VIEW_STATS) {
						gameState.actionPanel.show(CharacterEntry.name);
					} else if (shopActions[selectedIndex] == ACTION_EXIT) {
						openDialog(5, false, null, 0);
					} else if (shopActions[selectedIndex] == ACTION_CANCEL) {
						state = 1;
						selectedIndex = 0;
					} else if (shopActions[selectedIndex] == ACTION_CLEAR_ALL) {
						gameState.sendLogout();
					}
				} else if (actionsLayoutC[selectedIndex] == ACTION_REMOVE_ENTRY) {
					if (CharacterEntry.kind == 0 || CharacterEntry.kind == 5) {
						gameState.sendFriendRequest(false, CharacterEntry.name);
						gameState.pendingList.removeElementAt(itemIndex);
						getCostItem(menu.tabIndex).removeRow(itemIndex);
						getCostItem(menu.tabIndex).setIndex(getCostItem(menu.tabIndex).getIndex());
						if (itemIndex == 0) {
							state = 0;
						} else {
							if (itemIndex == powerValue - 1) {
								itemIndex--;
							}
							state = 1;
						}
					}
				} else if (actionsLayoutC[selectedIndex] == ACTION_RENAME) {
					characterName = CharacterEntry.name;
					setCursor((short) 131);
				} else if (actionsLayoutC[selectedIndex] == ACTION_EXIT) {
					openDialog(5, false, null, 0);
				} else if (actionsLayoutC[selectedIndex] == ACTION_CANCEL) {
					state = 1;
					selectedIndex = 0;
				}
			}
		} else if (state == 100) {
			if (tickDialog()) {
				return;
			}
			// The dialog closes on -7, -6 or -5; any other key goes on to handleTargetKey.
			if (pendingKey == -7 || pendingKey == -6 || pendingKey == -5) {
				state = 1;
				return;
			}
			handleTargetKey(false);
		} else if (state == 5) {
			optionMenu.handleKey(pendingKey);

			byte i;
			// Only selection 0 acts and -2 leaves; any other result keeps the menu open.
			switch (i = optionMenu.getSelection()) {
				case -2:
					state = 1;
					optionMenu = null;
					break;
				case 0:
					state = 1;
					openDialog(11, false, null, 0);
					optionMenu = null;
					break;
			}
		}
	}

	/**
	 * State 0 is the paged list, 1 and 2 are option menus, 3 to 5 are confirmations and 100 is a
	 * dialog.
	 */
	private void handleSellKey() {
		short size = (short) gameState.pendingList2.size();
		if (state == 0) {
			if (menu != null) {
				menu.handleKey(pendingKey);
			}

			if (pendingKey == -2) {
				if (itemIndex < size - 1) {
					itemIndex = (byte) (itemIndex + 1);
				}
			} else if (pendingKey == -1) {
				if (itemIndex > 0) {
					itemIndex = (byte) (itemIndex - 1);
				} else {
					state = 0;
				}
			} else if (pendingKey == -3) {
				if (pageIndex > 0) {
					pageIndex = (byte) (pageIndex - 1);
					itemIndex = 0;
					state = 0;
					gameState.sendPartyReply(pageIndex, Config.pageSize);
				}
			} else if (pendingKey == -4) {
				// Paging here is bounded by blackCount and requested through sendPartyReply.
				if (pageIndex < gameState.blackCount - 1) {
					pageIndex = (byte) (pageIndex + 1);
					itemIndex = 0;
					state = 0;
					gameState.sendPartyReply(pageIndex, Config.pageSize);
				}
			} else {

				if (pendingKey == -6 || pendingKey == -5) {
					// Confirm on an empty list does nothing, so elementAt is not reached with no
					// entries.
					if (gameState.pendingList2.size() == 0) {
						return;
					}
					itemIndex = (byte) getCostItem(menu.tabIndex).getIndex();
					DataRecord ShopEntry2 = (DataRecord) gameState.pendingList2.elementAt(itemIndex);
					if (ShopEntry2.grade == 1) {
						state = 1;
						// Grade 1 entries get four actions and other entries only the last two.
						// State 2 maps those two onto the same states 3 and 4.
						optionMenu = new ChoiceMenu(new String[]{"Ki\u00ea\u0309m tra ke\u0309 thu\u0300",
								"Theo do\u0303i ke\u0309 thu\u0300", "Xoa\u0301 ke\u0309 thu\u0300",
								"Xoa\u0301 danh sa\u0301ch"});
						return;
					}
					state = 2;
					optionMenu = new ChoiceMenu(new String[]{"Xoa\u0301 ke\u0309 thu\u0300", "Xoa\u0301 danh sa\u0301ch"});
					return;
				}
				if (pendingKey == -7) {
					setScreen((short) 11, false);
					return;
				}
				return;
			}
			return;
		}
		if (state == 1) {
			optionMenu.handleKey(pendingKey);
			if ((selectedIndex = optionMenu.getSelection()) != -1) {
				if (selectedIndex == -2) {
					state = 0;
					optionMenu = null;
				} else if (selectedIndex == 0) {
					// Sends only when itemIndex points inside the list; otherwise the menu stays
					// in state 1.
					if (itemIndex >= 0 && gameState.pendingList2.size() > itemIndex) {
						gameState.sendInviteByName(((DataRecord) gameState.pendingList2.elementAt(itemIndex)).name, ((DataRecord) gameState.pendingList2.elementAt(itemIndex)).index);
						state = 0;
					}
				} else if (selectedIndex == 1) {
					// The chosen entry's index is stored in tradeValue before state 5 or state 3
					// runs.
					state = 5;
					gameState.tradeValue = ((DataRecord) gameState.pendingList2.elementAt(itemIndex)).index;
				} else if (selectedIndex == 2) {
					state = 3;
					gameState.tradeValue = ((DataRecord) gameState.pendingList2.elementAt(itemIndex)).index;
				} else if (selectedIndex == 3) {
					state = 4;
				}
			}
			if (optionMenu != null) {
				optionMenu.draw();
				return;
			}
			return;
		}
		if (state == 2) {
			optionMenu.handleKey(pendingKey);
			if ((selectedIndex = optionMenu.getSelection()) != -1) {
				if (selectedIndex == -2) {
					state = 0;
					optionMenu = null;
				} else if (selectedIndex == 0) {
					state = 3;
					gameState.tradeValue = ((DataRecord) gameState.pendingList2.elementAt(itemIndex)).index;
				} else if (selectedIndex == 1) {
					state = 4;
				}
			}
			if (optionMenu != null) {
				optionMenu.draw();
				return;
			}
			return;
		}
		// In states 3 to 5, -7 returns to the list without sending anything.
		if (state == 3) {
			if (pendingKey == -7) {
				state = 0;
			}
			if (pendingKey == -6 || pendingKey == -5) {
				gameState.sendMoveRequest((byte) 0);
				optionMenu = null;
				state = 0;
				return;
			}
			return;
		}
		if (state == 4) {
			if (pendingKey == -7) {
				state = 0;
			}
			if (pendingKey == -6 || pendingKey == -5) {
				state = 0;
				// tradeValue is cleared before the request with code 3 is sent.
				gameState.tradeValue = 0;
				gameState.sendMoveRequest((byte) 3);
				optionMenu = null;
				return;
			}
			return;
		}
		if (state == 100) {
			if (tickDialog()) {
				return;
			}
			// Here only -7 and -6 close the dialog and reload the contact table. Any other key, -5
			// included, is passed to handleTargetKey.
			if (pendingKey != -7 && pendingKey != -6) {
				handleTargetKey(false);
				return;
			} else {
				state = 0;
				loadContactTable();
				return;
			}
		}
		if (state == 5) {
			if (pendingKey == -7) {
				state = 0;
			}
			if (pendingKey == -6 || pendingKey == -5) {
				state = 0;
				optionMenu = null;
				gameState.sendActionA((byte) 12, 0, gameState.tradeValue, (short) 0, (byte) 0);
			}
		}
	}

	/*
	 * Screen that turns the last key in pendingKey into actions, with one handler per screen; each
	 * handler is a small state machine on `state`. Key codes as used here: -1 and -2 move up and down,
	 * -3 and -4 page back and forward, -5 and -6 confirm, -7 backs out, and 48 to 57 are the
	 * characters '0' to '9'.
	 */

	private void handleGameKeys() {
		try {
			// Pages hold ten entries, and l is the list size for the whole key.
			short l = (short)this.gameState.pendingList.size();

			this.pageCount = pageCountFor(l);
			if (this.state == 0) {
				if (this.menu != null) {
					this.menu.handleKey(this.pendingKey);
				}
				if (this.pendingKey == -2) {
					// An empty list never enters the item state, so elementAt below always has
					// something to index.
					if (l > 0) {
						this.state = 1;
					}
					// The cursor goes to the first entry of the current page; page 2 gives index
					// 20. itemIndex is a byte, so this only works for indices up to 127, which is
					// pages 0 to 12.
					this.itemIndex = (byte)(this.pageIndex * 10);
				} else if (this.pendingKey == -3) {
					if (this.pageIndex > 0) {
						this.pageIndex = (byte)(this.pageIndex - 1);
						this.getCostItem(1).refresh();
						this.itemIndex = (byte)(this.pageIndex * 10);
					}
				} else if (this.pendingKey == -4) {
					if (this.pageIndex < this.pageCount - 1) {
						this.pageIndex = (byte)(this.pageIndex + 1);
						this.getCostItem(1).refresh();
						this.itemIndex = (byte)(this.pageIndex * 10);
					}
				} else if ((this.pendingKey == -6) || (this.pendingKey == -5)) {
					this.openDialog(6, false, null, 0);
				} else if (this.pendingKey == -7) {
					this.setScreen(this.pendingAction3, true);
					this.mode = 0;
				}
			} else if (this.state == 1) {
				if (this.menu != null) {
					this.menu.handleKey(this.pendingKey);
				}
				if (this.pendingKey == -2) {
					// On a partial last page the cursor stops at the last real entry. With l = 23
					// on page 2, 23 - 30 < 0, so it stops at 22 instead of 29.
					if (l - (this.pageIndex + 1) * 10 < 0) {
						if (this.itemIndex < l - 1) {
							this.itemIndex = (byte)(this.itemIndex + 1);
						}
					} else if (this.itemIndex < (this.pageIndex + 1) * 10 - 1) {
						this.itemIndex = (byte)(this.itemIndex + 1);
					}

				} else if (this.pendingKey == -1) {
					// Moving up from the first entry of a page returns to the page level (state 0)
					// instead of leaving the page.
					if (this.itemIndex > this.pageIndex * 10) {
						this.itemIndex = (byte)(this.itemIndex - 1);
					} else {
						this.state = 0;
					}
				} else if (this.pendingKey == -3) {
					if (this.pageIndex > 0) {
						this.pageIndex = (byte)(this.pageIndex - 1);
						this.getCostItem(1).refresh();
						this.state = 0;
						this.itemIndex = (byte)(this.pageIndex * 10);
					}
				} else if (this.pendingKey == -4) {
					if (this.pageIndex < this.pageCount - 1) {
						this.pageIndex = (byte)(this.pageIndex + 1);
						this.getCostItem(1).refresh();
						this.state = 0;
						this.itemIndex = (byte)(this.pageIndex * 10);
					}

				} else if ((this.pendingKey == -6) || (this.pendingKey == -5)) {
					// Tab 0 takes the index from the widget's slot; other tabs take it from the
					// cost item's value.
					if (this.menu.selected == 0) {
						this.itemIndex = ((Widget)this.menu.getChild(this.menu.selected)).slot;
					} else {
						this.itemIndex = (byte)this.getCostItem(this.menu.selected).getValue();
					}
					DataRecord localr = (DataRecord)this.gameState.pendingList.elementAt(this.itemIndex);

					// Kind 1 entries get the two-option confirm (state 2); all others get state 3.
					if (localr.kind == 1) {
						this.state = 2;
					} else {
						this.state = 3;
					}
				} else if (this.pendingKey == -7) {
					this.mode = 0;
					this.setScreen((short)11, false);
				}
			} else if ((this.state == 2) || (this.state == 3)) {
				if (this.state == 2) {
					this.selectedIndex = stepCursor(this.selectedIndex, (byte)(this.confirmOptions.length - 1));
				} else {
					this.selectedIndex = stepCursor(this.selectedIndex, (byte)(this.confirmOptions.length - 2));
				}
				// '1' removes directly, whatever the cursor is on, and '0' cancels like -7.
				if ((this.pendingKey == -6) || (this.pendingKey == -5) || (this.pendingKey == 49)) {
					DataRecord localr = (DataRecord)this.gameState.pendingList.elementAt(this.itemIndex);

					if ((this.confirmOptions[this.selectedIndex] == ACTION_REMOVE_ENTRY) || (this.pendingKey == 49)) {
						if (localr.kind == 1) {
							this.gameState.sendBlacklistAdd(false, localr.name);
							// Removed after the send, using itemIndex before it is adjusted.
							this.gameState.pendingList.removeElementAt(this.itemIndex);
							this.getCostItem(this.menu.selected).removeRow(this.itemIndex);
							this.getCostItem(this.menu.selected).applyChoice(
								this.getCostItem(this.menu.selected).getValue());
							// l is still the size before removal. Removing the last entry
							// (itemIndex == l - 1) moves the cursor back one: with l = 5 and index
							// 4, it becomes 3. Removing index 0 returns to page level.
							if (this.itemIndex == 0) {
								this.state = 0;
							} else {
								if (this.itemIndex == l - 1) {
									this.itemIndex = (byte)(this.itemIndex - 1);
								}
								this.state = 1;
							}
						}
					} else if (this.confirmOptions[this.selectedIndex] == ACTION_CANCEL) {
						this.state = 1;
						this.selectedIndex = 0;
					}
				} else if ((this.pendingKey == -7) || (this.pendingKey == 48)) {
					this.state = 1;
					this.selectedIndex = 0;
				}
			}
			return;
		} catch (Exception ex) {
		}
	}

	private void handleMenuKeys() {
		// An open dialog takes exactly one key, which closes it.
		if (this.dialogOpen) {
			this.dialogOpen = false;
			return;
		}
		// Keys are dropped while the cursor is busy.
		if (this.cursor.busy) {
			return;
		}
		CursorEntry mapentry = this.cursor.entry;
		String chatEntry = this.cursor.label;
		ChatController cls = this.gameState.objectManager;
		// -1 means no entry under the cursor.
		short mapId = -1;
		if (null != mapentry) {
			mapId = mapentry.slot;
		}
		if (this.state == 0) {
			// Arrow-to-tab mapping: up 0, right 1, down 2, left 3. State 2 repeats it.
			if (this.pendingKey == -1) {
				this.cursor.setTab(0);
			} else if (this.pendingKey == -2) {
				this.cursor.setTab(2);
			} else if (this.pendingKey == -3) {
				this.cursor.setTab(3);
			} else if (this.pendingKey == -4) {
				this.cursor.setTab(1);
			} else if ((this.pendingKey == -6) || (this.pendingKey == -5)) {
				this.optionMenu = new ChoiceMenu(this.checkLabels);
				this.state = 1;
			} else if (this.pendingKey == -7) {
				DataCache.putValue(DataCache.stateKey, chatEntry);
				this.setScreen(this.pendingAction3, false);
			}
		} else if (this.state == 1) {
			this.optionMenu.handleKey(this.pendingKey);

			this.selectedIndex = this.optionMenu.getChoice();
			// getChoice returns -1 while nothing is chosen yet and -2 when the menu is backed out
			// of.
			if (this.selectedIndex != -1) {
				if (this.selectedIndex == -2) {
					this.state = 0;
				} else if (this.selectedIndex == 0) {
					this.gameState.sendUseItem(mapId);
				} else if (this.selectedIndex == 1) {
					// The entry's slot is compared with the object manager's own id. A match opens
					// screen 10; anything else sends action 3 aimed at that slot.
					if (mapId == ((EffectBase) cls).id) {
						DataCache.putValue(DataCache.stateKey, chatEntry);
						this.setScreen((short) 10, true);
					} else {
						this.gameState.targetName = chatEntry;
						this.gameState.sendActionA((byte) 3, -1, -1, mapId, (byte) -1);
					}
				} else if (this.selectedIndex == 2) {
					// The chosen slot is kept in listCursor2 so that state 2 can put the cursor
					// back on it.
					this.state = 2;
					this.listCursor2 = mapId;
					DataCache.putValue(DataCache.stateKey, chatEntry);
					this.showPage(true);
				}
			}
			if (this.optionMenu != null) {
				this.optionMenu.render();
			}
		} else if (this.state == 2) {
			if (this.pendingKey == -1) {
				this.cursor.setTab(0);
			} else if (this.pendingKey == -2) {
				this.cursor.setTab(2);
			} else if (this.pendingKey == -3) {
				this.cursor.setTab(3);
			} else if (this.pendingKey == -4) {
				this.cursor.setTab(1);
			} else if ((this.pendingKey == -6) || (this.pendingKey == -5)) {
				this.state = 0;
				// Confirming in state 2 reads mapentry without a null check, so it needs an entry
				// under the cursor.
				short mapId2 = (short) mapentry.mapId;
				DataCache.putValue(DataCache.stateKey, "1");
				this.cursor = ((Cursor) DataCache.loadCursor(DataCache.stateKey, String.valueOf(mapId), false));
				// Staying on the same tab restores the remembered slot; switching tabs moves to
				// that entry's map instead.
				if (mapId == this.currentTab) {
					this.cursor.applyChoice(1, this.listCursor2);
				} else {
					this.cursor.setMapId(mapId2);
				}
				this.currentTab = mapId;
				// subLabels is indexed from 1, so currentTab must be at least 1 here and in
				// showPage.
				this.pendingName = this.subLabels[this.currentTab - 1];
			} else if (this.pendingKey == -7) {
				DataCache.putValue(DataCache.stateKey, "1");
				this.state = 1;
				// Backing out resets the tab and the remembered slot from the object manager's
				// level and id before the page is reloaded.
				this.currentTab = ((ChatController) cls).level;
				this.listCursor2 = ((EffectBase) cls).id;
				this.showPage(false);
				this.state = 0;
			}
		}
	}


	private void showPage(boolean choose) {
		// This still indexes subLabels when choose is true, so currentTab must be valid in both
		// branches.
		this.pendingName = this.subLabels[(this.currentTab - 1)];
		// choose opens list "1" with the current tab marked (choice 0). Otherwise it opens the
		// current tab's list with the object manager's id marked (choice 1).
		if (choose) {
			this.pendingName = this.subLabels[0];
			this.cursor = ((Cursor) DataCache.loadCursor(DataCache.stateKey, "1", false));
			this.cursor.applyChoice(0, this.currentTab);
		} else {
			this.cursor = ((Cursor) DataCache.loadCursor(DataCache.stateKey, String.valueOf(this.currentTab), false));
			this.cursor.applyChoice(1, ((EffectBase) this.gameState.objectManager).id);
		}
	}

	private void handleShopKeys() {
		// A running dialog takes the key.
		if (tickDialog()) {
			return;
		}
		ShopPanel panel = this.getShopPanel(this.menu.selected);
		// The item is taken before this key moves the menu, so in state 1 the buy uses the item
		// chosen when the amount was opened.
		ShopItem selectedItem = panel.getSelectedItem();
		if (this.state == 0) {
			this.menu.handleKey(this.pendingKey);
			ShopPanel currentPanel = this.getShopPanel(this.menu.selected);
			byte slot = currentPanel.getSelectedIndex();
			ShopItem currentItem = currentPanel.getSelectedItem();
			// Leaving the shop resets the static page counters, so the next shop starts at page 0.
			if (this.menu.exitCode == 1) {
				counter = 0;
				bonus = 0;
				this.gameState.resetShop();
				if (this.gameState.phase == 0) {
					this.setScreen((short) 18, true);
				} else {
					this.setScreen((short) 3, false);
				}
				this.gameState.resetShop();
				return;
			}
			if (this.menu.selected == 0) {
				this.gameState.currentIndex = slot;
				// The panel's detail text for the slot is refreshed from the shop item each key.
				currentPanel.details[slot] = ((ShopItem) this.gameState.cards[slot]).description;
				switch (this.pendingKey) {
					case -6:
					case -5:
						// Start entering the amount, with one as the default.
						this.state = 1;
						this.statusText = "1";
						this.textInput.setText("1");
						this.showTextInput(3, true);
						this.awaitingDigits = true;
						break;
					case -2:
						// Pressing down in the last block of ten asks for the next page if counter
						// + 1 < bonus. With 25 items the last block is slots 20 to 24. The return
						// skips menu.update until the new page arrives.
						if (slot / 10 == (this.gameState.cards.length - 1) / 10 && counter + 1 < bonus) {
							counter++;
							this.gameState.requestShopPage(this.gameState.deathCount, (byte) counter);
							return;
						}
						break;
					case -1:
						// Pressing up in the first block asks for the previous page; page 0 has
						// none before it.
						if (slot / 10 == 0 && counter > 0) {
							counter--;
							this.gameState.requestShopPage(this.gameState.deathCount, (byte) counter);
							return;
						}
						break;
					case 48:
						this.gameState.requestItemInfo(this.gameState.deathCount, currentItem.itemId);
						// The item's fields are copied to the game state for the preview,
						// alongside the info request.
						this.gameState.previewName = currentItem.getName();
						this.gameState.previewIcon = currentItem.icon;
						this.gameState.previewLevel = currentItem.level;
						this.gameState.previewQuality = currentItem.quality;
						this.gameState.previewPrice = currentItem.price;
						break;
					default:
						break;
				}
			} else if (this.pendingKey == 48) {
				// On other tabs '0' opens the item detail for the slot instead of the preview
				// request.
				this.showItemDetail(this.gameState.shopNpcId, slot, (byte) -1, (byte) -1, true);
			}
			if (this.menu != null) {
				this.menu.update();
				return;
			}
		} else if (this.state == 1) {
			// In state 1, keys other than confirm edit the amount, and -7 leaves input.
			if ((this.pendingKey != -6) && (this.pendingKey != -5)) {
				if (this.pendingKey == -7) {
					this.state = 0;
					this.hideTextInput();
					return;
				}
				// The first digit typed replaces the default amount.
				if (this.awaitingDigits) {
					// Until the first digit, non-digit keys are ignored, so the default "1" is
					// kept.
					if ((this.pendingKey < 48) || (this.pendingKey > 57)) {
						return;
					}
					this.statusText = "";
					this.textInput.setText("");
					this.awaitingDigits = false;
				}
				this.textInput.handleKey(this.pendingKey);
			} else if (this.pageIndex2 == 0) {
				// Empty, "0" and unparseable amounts all show the prompt. buyItem parses again,
				// and that parse cannot fail after parseAmount returned non-zero.
				if (!StringUtil.isEmpty(this.statusText) && !this.statusText.equals("0")) {
					if (this.parseAmount() != 0) {
						this.gameState.buyItem(Integer.parseInt(this.statusText), selectedItem.itemId);
						this.state = 0;
						return;
					}
					this.gameState.messageBox.showMessage("Nh\u00e2\u0323p s\u00f4\u0301 l\u01b0\u01a1\u0323ng mua");
					return;
				}
				this.gameState.messageBox.showMessage("Nh\u00e2\u0323p s\u00f4\u0301 l\u01b0\u01a1\u0323ng mua");
				return;
			}
		}
	}

	/**
	 * Returns 0 for null, non-numeric or out-of-int-range text, so 0 stands for "no usable
	 * amount".
	 */
	private int parseAmount() {
		int l = 0;

		try {
			l = Integer.parseInt(this.statusText);
		} catch (Exception e) {
			l = 0;
		}
		return l;
	}

	private void handleTradeKeys() {
		// Without a name list only the back key in state 0 does anything.
		if(this.gameState.nameList != null) {
		if (this.state == 0) {
			if (this.detailPanel2 != null) {
				this.detailPanel2.handleKey(this.pendingKey);
			}
			if ((this.pendingKey == -6) || (this.pendingKey == -5)) {
				// The common option is appended after tradeLabels, at index tradeLabels.length.
				String[] arrayOfString = new String[this.tradeLabels.length + 1];
				System.arraycopy(this.tradeLabels, 0, arrayOfString, 0, this.tradeLabels.length);
				arrayOfString[this.tradeLabels.length] = this.commonOption;
				this.optionMenu = new ChoiceMenu(arrayOfString);

				if (this.detailPanel2 != null) {
					// selectedIndex indexes nameList and ids together, so the two arrays must line
					// up.
					this.selectedIndex = (byte)((Candidate)this.detailPanel2.getSelection()).getValue();
				}
				this.state = 1;
			} else if (this.pendingKey == -7) {
				this.gameState.clearCaches();
				this.setScreen(this.pendingAction3, true);
			}
		} else if (this.state == 1) {
			this.optionMenu.handleKey(this.pendingKey);
			this.pageIndex2 = this.optionMenu.getChoice();
			if (this.pageIndex2 != -1) {
				// -2 is the backed-out menu and goes straight back to state 0.
				if (this.pageIndex2 != -2) {
					String[] arrayOfString = this.gameState.nameList;
					int[] arrayOfInt = this.gameState.ids;
					if (this.pageIndex2 == 0) {
						showMessage(arrayOfString[this.selectedIndex]);
						this.selectedId = arrayOfInt[this.selectedIndex];
					} else if (this.pageIndex2 == 1) {
						this.gameState.sendTradeOffer(arrayOfString[this.selectedIndex]);
					} else if (this.pageIndex2 == 2) {
						this.gameState.sendInviteByName(arrayOfString[this.selectedIndex], arrayOfInt[this.selectedIndex]);
					} else if (this.pageIndex2 == 3) {
						this.gameState.sendFriendRequest(true, arrayOfString[this.selectedIndex]);
					} else if (this.pageIndex2 == 4) {
						this.gameState.sendNewTitle(arrayOfString[this.selectedIndex]);
					} else if (this.pageIndex2 == 5) {
						this.gameState.itemPanel.addItem(arrayOfString[this.selectedIndex]);
					} else if ((this.pageIndex2 == 6)
					) {
						this.gameState.sendQuantity(arrayOfInt[this.selectedIndex]);
					} else if (this.pageIndex2 == 7) {
						this.gameState.sendBlacklistAdd(true, arrayOfString[this.selectedIndex]);
					} else if (this.pageIndex2 == 8) {
						// Choice 8 opens a second confirm menu instead of acting at once; every
						// other finished choice returns to state 0.
						this.confirmMenu = new ChoiceMenu(this.confirmLabels2);
						this.state = 3;
						System.out.println("\u540c\u9a91");
						return;
					}
				}
				this.state = 0;
			}
			if (this.optionMenu != null) {
				this.optionMenu.render();
			}
		} else if (this.state == 2) {
			if (tickDialog()) {
				return;
			}
			if ((this.pendingKey == -7) || (this.pendingKey == -6) || (this.pendingKey == -5)) {
				this.state = 0;
			} else {
				handleTargetKey(false);
			}
		} else if (this.state == 3) {
			this.confirmMenu.handleKey(this.pendingKey);
			byte byte0 = this.confirmMenu.getChoice();
			if (byte0 != -1) {
				if (byte0 != -2)
				{
					// The confirm choice (0 or 1 of confirmLabels2) is sent with the selected id,
					// then caches are cleared and screen 10 opens.
					this.gameState.sendTradeRequest((byte) -1, byte0, this.gameState.ids[this.selectedIndex]);
					System.out.println("\u7533\u8bf7\u540c\u9a91");
					this.gameState.clearCaches();
					setScreen((short) 10, true);
					return;
				}
				this.state = 0;
			}
			this.confirmMenu.render();
		}
		} else if (this.state == 0) {
			if (this.pendingKey == -7) {
				this.gameState.clearCaches();
				setScreen((short) 11, false);
			}
			
		}
	}

	private void handleFriendKeys() {
		String[] arrayOfString = this.gameState.nameList;
		if(arrayOfString==null)
		{
			if (this.state == 0) {
				 if (this.pendingKey == -7) {
					 this.gameState.clearCaches();
					 setScreen(this.pendingAction3, false);
				 }
			}
			return;
		}
		int[] arrayOfInt = this.gameState.ids;
		// m is a byte, so lists longer than 127 entries wrap negative.
		byte m = (byte)arrayOfString.length;
		Candidate candidate = null;
		if (this.state == 0) {
			if (this.detailPanel2 != null) {
				this.detailPanel2.handleKey(this.pendingKey);
				candidate = (Candidate) this.detailPanel2.getChild((byte) 0);
			}
			if ((this.pendingKey == -6) || (this.pendingKey == -5)) {
				if (this.detailPanel2 != null) {
					this.selectedIndex = (byte) candidate.getValue();
				}
				// The last list entry skips the option menu and goes straight to the timed-action
				// confirm.
				if (this.selectedIndex == m - 1) {
					this.state = 2;
					return;
				}
				// The menu depends on the player's own actorMap entry (keyed by the id as a string). With
				// no entry, confirm does nothing.
				OptionEntry option = (OptionEntry) this.gameState.actorMap.get((String.valueOf(((PlayerStats) player).id)));
				boolean online = this.gameState.player.selecting;
				if (option != null) {
					// Kind 0 uses itemMenuLabels (six entries, so the appended option is choice 6,
					// handled in state 1). Other kinds use friendLabels and state 3, where choice
					// 10 is the appended entry.
					if (option.kind == 0) {
						String[] arrayOfString2 = new String[this.itemMenuLabels.length + 1];
						System.arraycopy(this.itemMenuLabels, 0, arrayOfString2, 0, this.itemMenuLabels.length);
						// When the flag is set, the appended entry reads as the cancel option.
						if (online) {
							arrayOfString2[this.itemMenuLabels.length] = cancelCommonOption;
						} else {
							arrayOfString2[this.itemMenuLabels.length] = commonOption;
						}
						this.optionMenu = new ChoiceMenu(arrayOfString2);
						this.state = 1;
					} else {
						String[] arrayOfString2 = new String[this.friendLabels.length + 1];
						System.arraycopy(this.friendLabels, 0, arrayOfString2, 0, this.friendLabels.length);
						if (online) {
							arrayOfString2[this.friendLabels.length] = cancelCommonOption;
						} else {
							arrayOfString2[this.friendLabels.length] = commonOption;
						}
						this.optionMenu = new ChoiceMenu(arrayOfString2);
						this.state = 3;
					}
					this.pageIndex2 = 0;
					return;
				}
			} else if (this.pendingKey == -7) {
				this.gameState.clearCaches();
				this.setScreen(this.pendingAction3, false);
			}
		} else if (this.state == 1) {
			this.optionMenu.handleKey(this.pendingKey);
			this.pageIndex2 = this.optionMenu.getChoice();
			if (this.pageIndex2 != -1) {
				if (this.pageIndex2 != -2) {
					int l = arrayOfInt[this.selectedIndex];
					// Needs an actorMap entry for this id; enabled false means the target can't
					// take invites, messages or trades.
					boolean bool1 = ((OptionEntry) this.gameState.actorMap.get(String.valueOf(l))).enabled;
					boolean bool2 = false;
					if (this.pageIndex2 == 0) {
						if (bool1) {
							this.gameState.sendInviteByName(arrayOfString[this.selectedIndex], l);
						} else {
							bool2 = true;
						}
					} else if (this.pageIndex2 == 1) {
						this.gameState.sendFriendRequest(true, arrayOfString[this.selectedIndex]);
					} else if (this.pageIndex2 == 2) {
						if (bool1) {
							showMessage(arrayOfString[this.selectedIndex]);
							this.selectedId = l;
						} else {
							bool2 = true;
						}
					} else if (this.pageIndex2 == 3) {
						if (bool1) {
							this.gameState.sendTradeOffer(arrayOfString[this.selectedIndex]);
						} else {
							bool2 = true;
						}
					} else if (this.pageIndex2 == 4) {
						this.gameState.sendBlacklistAdd(true, arrayOfString[this.selectedIndex]);
					} else if (this.pageIndex2 == 5) {
						this.state = 2;
						return;
					} else if (this.pageIndex2 == 6) {
						// If already set, the status is cancelled at once; otherwise the user
						// confirms through state 5.
						if (this.gameState.player.selecting) {
							this.gameState.sendChatStatus();
							System.out.println("\u53d6\u6d88\u540c\u9a91");
							this.gameState.clearCaches();
							this.setScreen((short) 10, true);
							return;
						}
						this.confirmMenu = new ChoiceMenu(confirmLabels2);
						this.state = 5;
						System.out.println("\u540c\u9a91");
						return;
					}

					// On the offline message the menu stays open (state 1) so another option can
					// be picked.
					if (bool2) {
						this.gameState.messageBox.showMessage("\u0110\u00f4\u0301i ph\u01b0\u01a1ng ta\u0323m th\u01a1\u0300i offline");
					} else {
						this.state = 0;
					}
				} else {
					this.state = 0;
				}
			}
			// The menu is drawn after every key, including the one that closed it.
			this.optionMenu.render();
		} else if (this.state == 2) {
			if ((this.pendingKey == -6) || (this.pendingKey == -5)) {
				// The timed action is sent for the player's own x, not the selected entry.
				this.gameState.sendTimedAction((byte) 1, ((PlayerStats) this.player).x);
				this.state = 0;
			} else if (this.pendingKey == -7) {
				this.state = 0;
				return;
			}
		} else if (this.state == 3) {
			this.optionMenu.handleKey(this.pendingKey);
			this.pageIndex2 = this.optionMenu.getChoice();
			if (this.pageIndex2 != -1) {
				if (this.pageIndex2 != -2) {
					int l = arrayOfInt[this.selectedIndex];
					boolean bool1 = ((OptionEntry) this.gameState.actorMap.get(String.valueOf(l))).enabled;
					boolean bool2 = false;
					if (this.pageIndex2 == 0) {
						if (bool1) {
							this.gameState.sendInviteByName(arrayOfString[this.selectedIndex], arrayOfInt[this.selectedIndex]);
						} else {
							bool2 = true;
						}
					} else if (this.pageIndex2 == 1) {
						this.gameState.sendFriendRequest(true, arrayOfString[this.selectedIndex]);
					} else if (this.pageIndex2 == 2) {
						this.gameState.sendTimedAction((byte) 0, arrayOfInt[this.selectedIndex]);
					} else if (this.pageIndex2 == 3) {
						if (bool1) {
							this.gameState.sendSelectBranch(arrayOfInt[this.selectedIndex]);
						} else {
							bool2 = true;
						}
					} else if (this.pageIndex2 == 4) {
						this.gameState.sendCancel2();
					} else if (this.pageIndex2 == 5) {
						if (bool1) {
							showMessage(arrayOfString[this.selectedIndex]);
							this.selectedId = arrayOfInt[this.selectedIndex];
						} else {
							bool2 = true;
						}
					} else if (this.pageIndex2 == 6) {
						if (bool1) {
							this.gameState.sendTradeOffer(arrayOfString[this.selectedIndex]);
						} else {
							bool2 = true;
						}
					} else if (this.pageIndex2 == 7) {
						this.gameState.sendBlacklistAdd(true, arrayOfString[this.selectedIndex]);
					} else if (this.pageIndex2 == 8) {
						this.gameState.sendStartDeal();
					} else if (this.pageIndex2 == 9) {
						this.state = 2;
						return;
					}
					if (this.pageIndex2 == 10) {
						if (this.gameState.player.selecting) {
							this.gameState.sendChatStatus();
							this.gameState.clearCaches();
							this.setScreen((short) 10, true);
							return;
						}
						this.confirmMenu = new ChoiceMenu(this.confirmLabels2);
						this.state = 5;
						return;
					}
					if (bool2) {
						this.gameState.messageBox.showMessage("\u0110\u00f4\u0301i ph\u01b0\u01a1ng ta\u0323m th\u01a1\u0300i offline");
					} else {
						this.state = 0;
					}
				} else {
					this.state = 0;
				}
			}
			this.optionMenu.render();
		} else if (this.state == 4) {
			// Handled like state 2 of the trade screen.
			if (tickDialog()) {
				return;
			}
			if ((this.pendingKey == -7) || (this.pendingKey == -6) || (this.pendingKey == -5)) {
				this.state = 0;
			} else {
				handleTargetKey(false);
			}
		} else if (this.state == 5) {
			this.confirmMenu.handleKey(this.pendingKey);
			byte byte0 = this.confirmMenu.getChoice();
			if (byte0 != -1) {
				if (byte0 != -2)
				{
					// Same send as the trade screen's state 3, but the id comes from the local ids
					// array.
					this.gameState.sendTradeRequest((byte) -1, byte0, arrayOfInt[this.selectedIndex]);
					this.gameState.clearCaches();
					this.setScreen((short) 10, true);
					return;
				}
				this.state = 0;
			}
			this.confirmMenu.render();
		}
	}

	/**
	 * Callback for KeyHandler. A running dialog takes the key first, confirm and back keys are
	 * ignored, and the rest go to handleTargetKey. paramInt is only used to filter.
	 */
	public final void handleKey(int paramInt) {
		if (tickDialog()) {
			return;
		}
		if ((paramInt == -7) || (paramInt == -6) || (paramInt == -5)) {
			return;
		}
		handleTargetKey(false);
	}

	/*
	 * Canvas screen that feeds the key held in pendingKey to one handler per screen; state and
	 * pageIndex hold each handler's sub-state, and every handler leaves it in one of the values it
	 * tests.
	 */

	// Trade screen keys: -6 and -5 select, -7 goes back, 48 is the '0' key.
	private void handleGameInput() {
		// When tickDialog returns true, the key is not handled by this screen at all.
		if (tickDialog()) {
			return;
		}
		if (state == 0) {
			menu.handleKey(pendingKey);
			// Read after handleKey, so this is the row the cursor moved to. Rows 0 and 1 use
			// getItemAt, and rows 2 and up are groups sent to the server as row - 2.
			byte phase = menu.cursorIndex;

			if (menu.hasSubMenu()) {
				refreshList((byte) (menu.cursorIndex - 2));
			}

			if (pendingKey == 48) {
				Editor slot;
				if (phase < 2) {
					if (getItemAt(phase) != null) {
						byte slot2 = (slot = getItemAt(phase)).getSlotIndex();
						Item3 item;
						if ((item = slot.getItem()) != null) {
							gameState.sendSkillAt((byte) 8, phase, slot2);
						}
					}
				} else {
					if (getBaseItem(phase).locked) {
						return;
					}
					if (getItemSlot(phase, 0) != null) {
						byte slot2 = (slot = getItemSlot(phase, 0)).getSlotIndex();
						Item3 item;
						if ((item = slot.getItem()) != null) {
							gameState.sendSkillAt((byte) 0, (byte) (phase - 2), slot2);
						}
					}
				}
			}

			if (pendingKey != -5 && pendingKey != -6) {
				if (pendingKey == -7) {
					state = 1;
					return;
				}
			} else {
				if (phase == 7) {
					// Row 7 opens the input form only before the trade is confirmed. Once
					// confirmed2 is set, select does nothing here.
					if (!gameState.confirmed2) {
						dialog = null;
						dialog = new InputForm("Nh\u00e2\u0323p", this, 28);
						DialogManager.getInstance().show(dialog);
						return;
					}
				} else {
					if (phase == 0) {
						state = 2;
						optionMenu = new ChoiceMenu(actionLabels2);
						return;
					}

					if (phase > 1) {
						if (getBaseItem(phase).locked) {
							return;
						}

						Editor itemEditor;
						Item3 item;
						// The three-option menu needs an item whose slot is not marked used.
						// Otherwise only the confirm option is offered, so choices 1 and 2 cannot
						// occur.
						if ((item = (itemEditor = getItemSlot(phase, 0)).getItem()) != null
								&& !itemEditor.isUsed(itemEditor.getSlotIndex())) {
							optionMenu = new ChoiceMenu(actionLabels3);
						} else {
							optionMenu = new ChoiceMenu(new String[]{"Xa\u0301c nh\u00e2\u0323n giao di\u0323ch"});
						}

						state = 2;
						return;
					}
				}
			}
		} else if (state == 1) {
			if (pendingKey == -7) {
				state = 0;
				return;
			}

			if (pendingKey == -6 || pendingKey == -5) {
				gameState.setTradeReady(false);
				return;
			}
		} else {
			if (state == 2) {
				optionMenu.handleInput(pendingKey);
				byte choice = optionMenu.getChoice();
				// Rows 0 and 1 were offered actionLabels2, so choices 1 and 2 mean "remove" here,
				// not "drop" or "give".
				if (menu.cursorIndex < 2) {
					Editor item = getItemAt(menu.cursorIndex);
					switch (choice) {
						// -2 closes the menu (state 0, menu null). Any other unlisted value
						// returns and keeps state 2, so the next key goes to the menu again.
						case -2:
							break;
						case 0:
							// Both paths return without clearing optionMenu. When already
							// confirmed, state also stays 2.
							if (!gameState.confirmed2) {
								gameState.setTradeReady(true);
								state = 0;
								return;
							}
							return;
						case 1:
							// The server is told first, and then the slot is recorded locally in
							// activeTrade. Choice 2 clears that record after telling the server
							// about the whole list.
							gameState.sendTradeStatus(false, item.getSlotIndex());
							gameState.activeTrade.add(item.getSlotIndex());
							break;
						case 2:
							gameState.sendTradeStatus(true, (byte) 0);
							gameState.activeTrade.clear();
							break;
						default:
							return;
					}

					state = 0;
					optionMenu = null;
					return;
				}
				switch (choice) {
					case -2:
						state = 0;
						break;
					case 0:
						if (!gameState.confirmed2) {
							gameState.setTradeReady(true);
							state = 0;
							return;
						}
						return;
					case 1:
						state = 5;
						return;
					case 2: {
						editor = getItemSlot(menu.cursorIndex, 0);
						byte slot1 = editor.getSlotIndex();
						Item3 item = editor.getItem();
						short quantity = (short) editor.getCount();
						if (item.bound) {
							gameState.messageBox.show("V\u00e2\u0323t ph\u00e2\u0309m khoa\u0301 kh\u00f4ng th\u00ea\u0309 giao di\u0323ch");
							return;
						}
						// The input starts with the full stack count. A single item skips input
						// and is offered with a count of 1.
						statusText = Integer.toString(quantity);
						if (quantity > 1) {
							showTextInput(2, true);
							state = 3;
							break;
						}
						gameState.sendTradeConfirm(item.id, slot1, gameState.activeTrade.ownerId, true, (byte) 1);
						state = 0;
						break;
					}
					default:
						return;
				}
				optionMenu = null;
				return;
			}

			if (state == 3) {
				if (pendingKey == -6 || pendingKey == -5) {
					if (StringUtil.isBlank(statusText)) {
						gameState.messageBox.show("Nh\u00e2\u0323p s\u00f4\u0301 v\u00e2\u0323t ph\u00e2\u0309m giao di\u0323ch");
					} else {
						byte quantity;
						// Byte.parseByte accepts only -128..127, so the amount typed must fit a
						// byte. Zero or a negative count is refused with a message and keeps state
						// 3.
						if ((quantity = Byte.parseByte(statusText)) > 0) {
							editor = getItemSlot(menu.cursorIndex, 0);
							byte slot1 = editor.getSlotIndex();
							Item3 item = editor.getItem();
							gameState.sendTradeConfirm(item.id, slot1, gameState.activeTrade.ownerId, true, quantity);
							state = 0;
						} else {
							gameState.messageBox.show("S\u00f4\u0301 l\u01b0\u01a1\u0323ng nh\u00e2\u0323p sai");
						}
					}
				}

				if (pendingKey == -7) {
					state = 0;
					return;
				}

				textInput.handleKey(pendingKey);
				return;
			}

			if (state == 4) {
				if (pendingKey == -7) {
					gameState.setTradeReady(false);
					return;
				}

				if (pendingKey == -5 || pendingKey == -6) {
					state = 0;
					return;
				}
			} else if (state == 5) {
				if (pendingKey == -7) {
					state = 0;
					return;
				}

				if (pendingKey == -5 || pendingKey == -6) {
					byte phase;
					// Rows 2 and up map to group index row - 2, the same offset used when the drop
					// was chosen.
					byte tab = (byte) ((phase = menu.cursorIndex) - 2);
					gameState.sendPayload(tab, getItemSlot(phase, 0).getData(), (byte) 0);
					state = 0;
				}
			}
		}
	}

	public final void handleCancelKey() {
		if (tickDialog()) {
			return;
		}
		// Only -7 and -6 leave. Every other key goes to handleTargetKey.
		if (pendingKey != -7 && pendingKey != -6) {
			handleTargetKey(false);
		} else {
			// confirmExit is cleared first so it holds for a single exit, which goes to screen 10
			// instead of 16.
			if (confirmExit) {
				confirmExit = false;
				setScreen((short) 10, true);
				return;
			}

			setScreen((short) 16, false);
			state = 0;
		}
	}

	private void handleBoardInput() {
		if (tickDialog()) {
			return;
		}
		if (pageIndex == 0) {
			menu.handleKey(pendingKey);

			// Rows 2..6 are the groups. The highlighted one is mirrored into widget 7's
			// selectedTab and widget 1's focusTab so both follow the cursor.
			if (menu.cursorIndex > 1 && menu.cursorIndex < 7) {
				((Widget) menu.getWidget((byte) 7)).selectedTab = menu.cursorIndex;
				((Widget) menu.getWidget((byte) 1)).focusTab = menu.cursorIndex;
			}

			if (menu.hasSubMenu()) {
				refreshList((byte) (menu.cursorIndex - 2));
			}

			byte phase = menu.cursorIndex;

			if (pendingKey == -6) {
				switch (phase) {
					case 0: {
						Editor slot;
						byte itemType;
						// A kind 0 slot with an item opens the three-option menu (page 2). A kind
						// 0 slot without an item does nothing. Any other kind sends its data and
						// is cleared.
						if ((itemType = (slot = getItemAt(phase)).getKind()) == 0) {
							if (slot.getItem() != null) {
								optionMenu = new ChoiceMenu(new String[]{"L\u00e2\u0301y ra", "V\u01b0\u0301t",
										"S\u0103\u0301p x\u00ea\u0301p"});
								pageIndex = 2;
								return;
							}
							break;
						}
						gameState.sendRawData(slot.getData());
						slot.clear();
						return;
					}
					case 1:
						gameState.sendSetMode((byte) 5);
						return;
					case 7:
						selectHighlightedSlot();
						return;
					default: {
						Editor slot;
						byte slotKind = (slot = getItemSlot(phase, 0)).getKind();
						// Locked groups ignore select. In every unlocked path the slot is cleared
						// before returning, including after the menu opens.
						if (!getBaseItem(phase).locked) {
							if (slotKind == 0) {
								Item3 item;
								if ((item = slot.getItem()) != null) {
									// The fourth option, split, is offered only when there is more
									// than one item to split.
									if (item.quantity > 1) {
										optionMenu = new ChoiceMenu(new String[]{"Cho va\u0300o", "V\u01b0\u0301t",
												"Di chuy\u00ea\u0309n", "Ta\u0301ch"});
									} else {
										optionMenu = new ChoiceMenu(new String[]{"Cho va\u0300o", "V\u01b0\u0301t",
												"Di chuy\u00ea\u0309n"});
									}

									pageIndex = 1;
								}
							} else {
								byte[] data = slot.getData();
								gameState.sendBulkData((byte) (menu.cursorIndex - 2), data);
							}
							slot.clear();
							return;
						}
						break;
					}
				}
			} else {
				if (pendingKey == -7) {
					Editor slot;
					// Back first clears a slot of non-zero kind on row 0 or rows 2..6. The screen
					// is left only when no such slot remains.
					if (phase == 0 && (slot = getItemAt(0)).getKind() != 0) {
						slot.clear();
						return;
					}

					if (phase > 1 && phase < 7 && (slot = getItemSlot(phase, 0)).getKind() != 0) {
						slot.clear();
						return;
					}

					gameState.equipped = null;
					setScreen((short) 10, true);
					return;
				}

				if (pendingKey == -5) {
					if (phase == 1) {
						gameState.sendSetMode((byte) 5);
						return;
					}

					if (phase == 7) {
						selectHighlightedSlot();
						return;
					}
				} else if (pendingKey == 48) {
					Widget widget = menu.getWidget(phase);
					// The casts rely on kind: 12 marks an Editor and 10 marks a Slot2 whose first
					// editor holds the item.
					if (widget.kind == 12) {
						Item3 item = ((Editor) widget).getItem();
						gameState.sendSkillAt((byte) 2, item.kind, ((Editor) widget).getSlotIndex());
					}

					if (widget.kind == 10) {
						Item3 item = ((ActiveSlot) widget).getEditor(0).getItem();
						gameState.sendSkillAt((byte) 0, item.kind, ((ActiveSlot) widget).getEditor(0).getSlotIndex());
					}

					actionCount2 = 0;
					return;
				}
			}
		} else {
			if (pageIndex == 1) {
				optionMenu.handleInput(pendingKey);
				byte choice = optionMenu.getChoice();
				// Both the group's first editor and the slot index are read before the switch.
				// Choices 2 and 3 store them for pages 5 and 4.
				Editor editor = getBaseItem(menu.cursorIndex).getEditor(0);
				byte slot = getItemSlot(menu.cursorIndex, 0).getSlotIndex();
				switch (choice) {
					case -2:
						pageIndex = 0;
						return;
					case 0: {
						byte slotIndex = (byte) (menu.cursorIndex - 2);
						gameState.sendBulkData(slotIndex, getItemSlot(menu.cursorIndex, 0).getData());
						pageIndex = 0;
						return;
					}
					case 1:
						pageIndex = 3;
						return;
					// Move: mode 0 and lastRequest 0 mark the request. The source slot and its
					// widget are kept so page 5 can compare the target with them.
					case 2:
						getItemSlot(menu.cursorIndex, 0).mode = 0;
						pageIndex = 5;
						editor.slotRef = slot;
						pendingOperation = 0;
						pendingSlot = slot;
						inventoryView = menu.getWidget(menu.cursorIndex);
						return;
					// Split: mode 1 and lastRequest 1. The count starts empty, unlike the trade
					// amount, which starts at the stack size.
					case 3: {
						byte slotIndex1 = getItemSlot(menu.cursorIndex, 0).getSlotIndex();
						getItemSlot(menu.cursorIndex, 0).mode = 1;
						editor.slotRef = slotIndex1;
						pendingOperation = 1;
						pendingSlot = slotIndex1;
						pageIndex = 4;
						statusText = "";
						showTextInput(2, true);
						break;
					}
					default:
						break;
				}
				return;
			}

			if (pageIndex == 2) {
				optionMenu.handleInput(pendingKey);
				byte choice;
				switch (choice = optionMenu.getChoice()) {
					case -2:
						optionMenu = null;
						pageIndex = 0;
						return;
					case 0:
						gameState.sendRawData(getItemAt(menu.cursorIndex).getData());
						pageIndex = 0;
						return;
					case 1:
						pageIndex = 3;
						return;
					// Only this choice and cancel clear optionMenu. Choices 0 and 1 leave it set.
					case 2:
						optionMenu = null;
						pageIndex = 0;
						gameState.sendMapCode((byte) 5);
						break;
					default:
						break;
				}
				return;
			}

			if (pageIndex == 3) {
				if (pendingKey == -5 || pendingKey == -6) {
					byte phase;
					// Row 0 drops through sendRaw and rows 2..6 through sendPayload with index row
					// - 2. Rows 1 and 7 send nothing but still return to page 0.
					if ((phase = menu.cursorIndex) == 0) {
						gameState.sendRaw(getItemAt(phase).getData(), (byte) 0);
					} else if (phase > 1 && phase < 7) {
						gameState.sendPayload((byte) (phase - 2), getItemSlot(phase, 0).getData(), (byte) 0);
					}

					pageIndex = 0;
					return;
				}

				if (pendingKey == -7) {
					pageIndex = 0;
					optionMenu = null;
					return;
				}
			} else {
				// Every exit from pages 4 and 5 resets lastRequest to -1, pageIndex to 0 and the
				// editor's mode to -1 together. Leaving one of them out keeps the old request
				// marked.
				if (pageIndex == 4) {
					ActiveSlot group = getBaseItem(menu.cursorIndex);
					Widget widget = group;
					Editor editor = group.getEditor(0);

					if (pendingKey != -6 && pendingKey != -5) {
						if (pendingKey == -7) {
							pendingOperation = -1;
							pageIndex = 0;
							editor.mode = -1;
							return;
						}

						textInput.handleKey(pendingKey);
						return;
					}

					if (statusText.equals("")) {
						gameState.messageBox.show("Nh\u00e2\u0323p s\u00f4\u0301 l\u01b0\u01a1\u0323ng ta\u0301ch");
						return;
					}

					// The amount must parse as a byte greater than 0. pendingSlot is narrowed to a
					// byte for the request, so slots beyond 127 do not fit.
					if (Byte.parseByte(statusText) > 0) {
						gameState.sendAttack((byte) (widget.tabIndex - 2), pendingOperation, (byte) pendingSlot,
								Byte.parseByte(statusText));
						pendingOperation = -1;
						pageIndex = 0;
						editor.mode = -1;
						return;
					}

					gameState.messageBox.show("S\u00f4\u0301 l\u01b0\u01a1\u0323ng nh\u00e2\u0323p sai");
					return;
				}

				if (pageIndex == 5) {
					// The cursor moves before the target is read, so the destination follows the
					// key just pressed.
					menu.handleKey(pendingKey);
					Widget widget;
					byte tab = (widget = menu.getWidget(menu.cursorIndex)).tabIndex;
					byte kind = widget.kind;
					byte sourceKind = inventoryView.kind;
					Editor editor = getBaseItem(tab).getEditor(0);

					// Moving the cursor from one kind 10 group onto a different one cancels the
					// move at once, before the key is checked.
					if (inventoryView.tabIndex != tab && sourceKind == 10 && kind == 10) {
						pendingOperation = -1;
						pageIndex = 0;
						editor.mode = -1;
						return;
					}

					if (pendingKey == -6 || pendingKey == -5) {
						// A move onto the slot it started from is refused and stays on page 5.
						if (pendingSlot == editor.getSlotIndex()) {
							gameState.messageBox.show("Kh\u00f4ng th\u00ea\u0309 thao ta\u0301c ta\u0323i \u0111\u00e2y");
							return;
						}

						gameState.sendAttack((byte) (tab - 2), pendingOperation, (byte) pendingSlot, editor.getSlotIndex());
						pendingOperation = -1;
						editor.mode = -1;
						pageIndex = 0;
						return;
					}

					if (pendingKey == -7) {
						pendingOperation = -1;
						pageIndex = 0;
						editor.mode = -1;
					}
				}
			}
		}
	}

	// Picks the last of the six groups that is occupied, or the first if none is.
	private void selectHighlightedSlot() {
		int highlight = 0;

		for (int i = 0; i < 6; i++) {
			ActiveSlot slot;
			if ((slot = getBaseItem(i + 2)).occupied) {
				// i is the group index 0..5, not the row: row 2 sends 0, row 7 would send 5.
				highlight = i;
			}
		}

		gameState.sendSetMode((byte) highlight);
	}

	private void handleMoveMenu() {
		if (state == 0) {
			if (gameState.itemNames4 != null) {
				if (menu != null) {
					menu.handleKey(pendingKey);
				}

				if (pendingKey == -6 || pendingKey == -5) {
					if (menu != null) {
						// selectedIndex is static and indexes gameState.destinations in state 1,
						// so it must come from a row value inside that array.
						selectedIndex = (byte) ((Candidate) menu.getSelected()).getValue();
					}

					itemIndex = 0;
					state = 1;
				}
			}

			// Checked even when there are no places, so back always leaves this screen and returns
			// to the one stored in pendingAction3.
			if (pendingKey == -7) {
				gameState.clearItemArrays();
				setScreen(pendingAction3, false);
				return;
			}
		} else if (state == 1) {
			String[] options = {"D\u00e2\u0303n \u0111\u01b0\u01a1\u0300ng", "Di\u0323ch chuy\u00ea\u0309n",
					"Tr\u01a1\u0309 v\u00ea\u0300"};
			// Three options, cursor range 0..2. Keys '1', '2' and '3' (49, 50, 51) are shortcuts
			// for options 0, 1 and 2.
			itemIndex = stepCursor(itemIndex, (byte) (options.length - 1));
			if (pendingKey != -6 && pendingKey != -5) {
				if (pendingKey == -7) {
					state = 0;
					return;
				}
				if (pendingKey == 50) {
					gameState.sendActionA((byte) 5, -1, gameState.destinations[selectedIndex],
							((EffectBase) gameState.objectManager).strength, (byte) -1);
					return;
				}
				if (pendingKey == 49) {
					gameState.sendActionA((byte) 1, -1, gameState.destinations[selectedIndex],
							((EffectBase) gameState.objectManager).strength, (byte) -1);
					return;
				}
				if (pendingKey == 51) {
					state = 0;
				}
			} else {
				if (itemIndex == 1) {
					gameState.sendActionA((byte) 5, -1, gameState.destinations[selectedIndex],
							((EffectBase) gameState.objectManager).strength, (byte) -1);
					return;
				}
				if (itemIndex == 0) {
					gameState.sendActionA((byte) 1, -1, gameState.destinations[selectedIndex],
							((EffectBase) gameState.objectManager).strength, (byte) -1);
					return;
				}
				if (itemIndex == 2) {
					state = 0;
					return;
				}
			}
		}
	}

	private void handleActionKey() {
		menu.handleKey(pendingKey);
		if (pendingKey == -6 || pendingKey == -5) {
			byte phase = menu.cursorIndex;
			Candidate row;
			// The row's value selects the setting. Config tables are indexed as [row][value].
			byte slot = (byte) (row = getUpgradeSlot(phase, 0)).getValue();
			switch (phase) {
				case 0:
				case 1:
					gameState.sendMoveTo(phase, slot);
					return;
				case 2:
					if (slot == 7) {
						gameState.sendChangeServer();
						return;
					}

					// Setting 8 is refused while the friends list is non-empty. When the list is
					// empty it is sent only if GameLabels flag 1 is set, and otherwise a message
					// is shown.
					if (slot == 8) {
						if (gameState.friends.size() > 0) {
							gameState.messageBox.show("\u0110ang kh\u01a1\u0309i \u0111\u00f4\u0323ng, ha\u0303y ch\u01a1\u0300!");
							return;
						}

						if (GameLabels.isFlagSet((byte) 1)) {
							gameState.sendToggleFlag2(Config.enabledGrid[phase][slot]);
							return;
						}

						gameState.messageBox.show("Loa\u0323i ma\u0301y hi\u00ea\u0323n ta\u0323i kh\u00f4ng h\u00f4\u0303 tr\u01a1\u0323 hi\u00ea\u0323u qua\u0309 ha\u0300o hoa!");
						return;
					}

					// The flag is flipped first, and then the row is redrawn from valueTable, so
					// the row shows the new state.
					Config.setEnabled(phase, slot, !Config.enabledGrid[phase][slot]);
					row.setFields((short) slot, 1, Config.valueTable[phase][slot][1]);
					Config.store.save(); // kept for the next start
					break;
				default:
					break;
			}
			return;
		}
		if (pendingKey == -7) {
			gameState.messageBox.hide();
			setScreen((short) 11, false);
		}
	}

	private void handleSaveLoad() {
		if (tickDialog()) {
			return;
		}
		GuildInfo info = gameState.gameCanvas;
		if (menu != null) {
			menu.handleKey(pendingKey);
		}

		// Select and back both discard the list and go to screen 11. Applying an entry uses the
		// '0' key below.
		if (pendingKey == -6 || pendingKey == -7 || pendingKey == -5) {
			if (info != null) {
				info.reset();
			}

			GameSession.cache.clear();
			setScreen((short) 11, false);
			return;
		}

		if (pendingKey == 48 && info != null && menu != null) {
			// The row value indexes the parallel arrays itemIds, itemCounts and itemLevels, so all
			// three must be at least that long.
			byte selectedId = (byte) getCostItem(menu.cursorIndex).getValue();
			// The cache is set before sendMoveTo runs, so anything that call reads from
			// GameSession.cache already sees these images.
			GameSession.cache = info.table;
			gameState.sendMoveTo(info.extras[selectedId]);
			gameState.currentSlot = info.extras[selectedId];
			gameState.itemName = info.names[selectedId];
			gameState.defaultValue = info.levels[selectedId];
			gameState.buffCount = 0;
			actionCount2 = 0;
		}
	}

	private void handleInput() {
		// While the dialog is open it takes every key, because tickDialog returns true whenever
		// dialogOpen is set.
		if (tickDialog()) {
			return;
		}

		// get reused arrays/objects
		short[] items = inventory.itemIds;
		Slot[] slot3 = gameState.slotsCopy;
		ItemInfo[] eqp = player.equipment;
		Hashtable cache = gameState.cacheTable;

		// soft keys first
		if (pendingKey == -7) {
			// Key -7: from the list (0) it goes to the slot bar (3). From 2 it goes back to the
			// list if equipment changed, otherwise it leaves the screen. From 3 it asks again (4)
			// if there are changes.
			switch (state) {
			case 0:
				state = 3;
				break;
			case 2:
				if (gameState.countChangedEquipment() != 0) {
					state = 0;
					break;
				}
				setScreen(pendingAction3, true);
				break;
			case 3:
				if (gameState.countChangedEquipment() == 0) {
					gameState.messageBox.close();
					goBackToStart();
					break;
				}
				state = 4;
				break;
			case 4:
				setScreen(pendingAction3, false);
				break;
			default:
				break;
			}
		} else if (pendingKey == -6) {
			switch (state) {
			case 0:
				if (gameState.countChangedEquipment() != 0) {
					message = "N\u00f4\u0323p kh\u00f4ng";
				} else {
					message = "Thi\u00ea\u0301t l\u00e2\u0323p phi\u0301m t\u0103\u0301t kh\u00f4ng thay \u0111\u00f4\u0309i, ti\u00ea\u0301p tu\u0323c thi\u00ea\u0301t l\u00e2\u0323p?";
				}
				state = 2;
				pageIndex = 0;
				break;
			case 2:
				// While actionDone is set, a message is shown and the state stays 2.
				if (!gameState.actionDone) {
					if (gameState.countChangedEquipment() != 0) {
						gameState.messageBox.close();
						gameState.sendEquipmentChanges();
					}
					state = 0;
					break;
				}
				gameState.messageBox.show("Trang tha\u0301i chi\u00ea\u0301n \u0111\u00e2\u0301u kh\u00f4ng th\u00ea\u0309 s\u01b0\u0309 du\u0323ng");
				break;
			case 3:
				state = 4;
				break;
			case 4:
				gameState.messageBox.close();
				gameState.sendEquipmentChanges();
				break;
			default:
				break;
			}
		}

		// item list
		if (state == 0) {
			byte num = inventory.itemCount;
			byte cols = inventory.columns;
			if (num != 0) {
				if (pendingKey == -3) {
					// Left from the first entry wraps to the last one. With 12 entries, index 0
					// becomes 11.
					pageIndex = pageIndex == 0 ? (byte) (num - 1)
							: (byte) (pageIndex - 1);
					dialogState2 = 0;
				} else if (pendingKey == -4) {
					pageIndex = pageIndex == num - 1 ? 0
							: (byte) (pageIndex + 1);
					dialogState2 = 0;
				} else if (pendingKey == -2) {
					// Down moves a whole row only if the target entry exists. With 4 columns and
					// 10 entries, index 7 stays, since 11 is not below 10.
					if (pageIndex + cols < num) {
						pageIndex = (byte) (pageIndex + cols);
						dialogState2 = 0;
					}
				} else if (pendingKey == -1) {
					// Up moves only when the entry is not in the first row.
					if (pageIndex >= cols) {
						pageIndex = (byte) (pageIndex - cols);
						dialogState2 = 0;
					}
				}
			}

			if (pendingKey == -5) {
				// put the selected item into the focused slot
				dialogState2 = 0;
				int slot = focusSlot;
				// An id of -100 marks an empty entry in the list.
				if (items[pageIndex] != -100) {
					// Entry 0 is stored as type 2, and its icon comes from equipment[4] rather
					// than from player.getItem.
					if (pageIndex == 0) {
						slot3[slot].type = 2;
						slot3[slot].id = items[pageIndex];

						if (eqp[4] != null) {
							slot3[slot].iconId = ((Item3) eqp[4]).iconId;
							String k = String
									.valueOf(slot3[slot].iconId);
							// The icon is copied from the static GameSession.cache only when
							// absent, so an entry already in the session table is kept.
							if (!cache.containsKey(k)) {
								cache.put(k, GameSession.cache.get(k));
							}
						}
					} else {
						Item3 record = player
								.getItem(items[pageIndex]);
						slot3[slot].type = 0;
						slot3[slot].id = items[pageIndex];
						slot3[slot].iconId = record.iconId;
						String k = String
								.valueOf(slot3[slot].iconId);
						if (!cache.containsKey(k)) {
							cache
									.put(k, GameSession.cache.get(k));
						}
					}
				} else {
					// empty entry clears the slot
					slot3[slot].type = -1;
				}

				// After a slot is filled or cleared, focus moves to the slot bar.
				state = 3;
				return;
			}

			// Only key 48 (Canvas.KEY_NUM0) on a non-empty entry sends the move request; any other
			// key ends here.
			if (pendingKey != 48 || items[pageIndex] == -100) {
				return;
			}
			gameState.sendMoveTo(items[pageIndex]);
			if (pageIndex == 0) {
				gameState.itemName = "";
				if (eqp[4] == null)
					gameState.defaultValue = -100;
				else
					gameState.defaultValue = ((Item3) eqp[4]).iconId;
				gameState.buffCount = 0;
				return;
			}
			Item3 item = player.getItem(items[pageIndex]);
			gameState.itemName = item.name;
			gameState.defaultValue = item.iconId;
		}
		// slot bar
		else {
			// States other than 0 and 3 take no navigation keys.
			if (state != 3) {
				return;
			}
			if (pendingKey == -3) {
				// Steps left with wrap-around: 0 becomes 4 and 3 becomes 2. Adding 5 keeps the
				// operand non-negative, because Java's % keeps the sign of the dividend.
				focusSlot = (byte) ((--focusSlot + 5) % 5);
				dialogState2 = 0;
				return;
			}
			if (pendingKey == -4) {
				// Steps right with wrap-around over the five slots, so 4 becomes 0.
				focusSlot = (byte) (++focusSlot % 5);
				dialogState2 = 0;
				return;
			}
			if (pendingKey == -5) {
				state = 0;
				return;
			}
			if (pendingKey == 35) {
				// clear slot
				int slot = focusSlot;
				gameState.slotsCopy[slot].type = -1;
				return;
			}
			if (pendingKey != 48) {
				return;
			}
			int slot = focusSlot;
			// The cast compares only the low 16 bits of the id against -1.
			if ((short) gameState.slotsCopy[slot].id == -1) {
				return;
			}

			gameState.sendMoveTo((short) gameState.slotsCopy[slot].id);

			Item3 item = player.getItem((short) gameState.slotsCopy[slot].id);

			if (gameState.slotsCopy[slot].type != 2) {
				if (item != null) {
					this.gameState.itemName = item.name;
					gameState.defaultValue = item.iconId;
				} else {
					Item3 retry;
					if ((retry = player.getItem((short) gameState.slotsCopy[slot].id)) == null) {
						return;
					}
					this.gameState.itemName = retry.name;
					gameState.defaultValue = retry.iconId;
				}
			} else {
				this.gameState.itemName = "";
				if (player.equipment[4] == null)
					gameState.defaultValue = -100;
				else
					gameState.defaultValue = ((Item3) player.equipment[4]).iconId;
			}
		}
		// Reached after a send from the slot bar or from a list entry other than 0; entry 0 resets
		// the count before it returns.
		gameState.buffCount = 0;
	}

	/**
	 * Handles keys while the dialog list is open.
	 *
	 * @return true if the dialog consumed the key
	 */
	public final boolean tickDialog() {
		if (dialogOpen) {
			if (pendingKey == -1) {
				// The cursor stops at 0 and does not wrap.
				actionCount2 = actionCount2 > 0 ? --actionCount2
						: actionCount2;
			} else if (pendingKey == -2) {
				// The cursor stops at menuCursor, which is itself a reachable position.
				actionCount2 = actionCount2 < gameState.menuCursor ? ++actionCount2
						: actionCount2;
			} else if (pendingKey == -6 || pendingKey == -7) {
				// return to prev
				if (isLoading) {
					isLoading = false;
					gameState.sendSkillAt((byte) 4,
							gameState.secondaryType, gameState.bonus);
				} else {
					actionCount2 = 0;
					highlightColor = -1;
					dialogOpen = false;
				}
			}

			// select item
			else if (pendingKey == 48
					&& gameState.bagSize > actionCount2) {
				isLoading = true;
				gameState
						.sendSkillAt((byte) 4, gameState.listTypes[actionCount2],
								gameState.listValues2[actionCount2]);
			}
			return true;
		}
		return dialogOpen;
	}

	/**
	 * Handle key.
	 *
	 * @param key_state the key state
	 */
	private void handleKey2(int key_state) {
		// handle dialog key pressed first
		if (dialogOpen) {
			// Any key while the dialog is open only closes it and drops the detail text.
			dialogOpen = false;
			this.gameState.detailText = null;
			return;
		}

		if (key_state == -7) {
			// The right soft key first closes the option menu; the screen is left only when no
			// menu is open.
			if (null != this.optionMenu) {
				optionMenu = null;
				return;
			}
			gameState.messageBox.close();
			this.setScreen(pendingAction3, true);
			return;
		}

		if (null == menu) {
			return;
		}

		MenuEntry2 entry;
		// The request uses the entry selected before menu.handleKey moves the selection. An index
		// below 0 sends nothing.
		if ((key_state == -6 || key_state == -5)
				&& (entry = (MenuEntry2) this.menu.getItem(menu.selectedIndex)).getIndex() > -1) {
			this.gameState.sendIdRequest393(gameState.questIds[entry
					.getIndex()]);
		}
		menu.handleKey(key_state);
	}

	/**
	 * Acts on an item of a tab if it exists: sends the request, or switches state.
	 *
	 * @param cursorIndex the tab (0..4)
	 * @param maxIndex    the item index in the tab
	 * @param itemIndex   the state for tabs other than 2
	 * @param returnState the state for tab 2
	 * @param externalAction whether to send the request instead of switching state
	 */
	private void trySelectItem(byte cursorIndex, int maxIndex, byte itemIndex,
			byte returnState, boolean externalAction) {
		// Tab 2 switches to returnState, while every other tab uses itemIndex. A tab outside 0..4
		// does nothing.
		if (cursorIndex == 0) {
			if (maxIndex < inventory.tab0Count
					&& inventory.tab0Items[maxIndex] != null) {
				if (externalAction) {
					gameState.sendSkillAt((byte) 0, (byte) 0,
							maxIndex);
					this.actionCount2 = 0;
				} else {
					state = itemIndex;
				}
			}
		} else if (cursorIndex == 1) {
			if (maxIndex < inventory.tab1Count
					&& inventory.tab1Items[maxIndex] != null) {
				if (externalAction) {
					gameState
							.sendSkillAt((byte) 0, (byte) 1, maxIndex);
					this.actionCount2 = 0;
				} else {
					state = itemIndex;
				}
			}
		} else if (cursorIndex == 2) {
			if (maxIndex < inventory.tab2Count
					&& inventory.tab2Items[maxIndex] != null) {
				if (externalAction) {
					gameState
							.sendSkillAt((byte) 0, (byte) 2, maxIndex);
					this.actionCount2 = 0;
				} else {
					state = returnState;
				}
			}
		} else if (cursorIndex == 3) {
			if (maxIndex < inventory.tab3Count
					&& inventory.tab3Items[maxIndex] != null) {
				if (externalAction) {
					gameState
							.sendSkillAt((byte) 0, (byte) 3, maxIndex);
					this.actionCount2 = 0;
				} else {
					state = itemIndex;
				}
			}
		} else if (cursorIndex == 4) {
			if (maxIndex < inventory.tab4Count
					&& inventory.tab4Items[maxIndex] != null) {
				if (externalAction) {
					gameState
							.sendSkillAt((byte) 0, (byte) 4, maxIndex);
					this.actionCount2 = 0;
				} else {
					state = itemIndex;
				}
			}
		}
	}

	/**
	 * Gets the num visible record.
	 *
	 * @param cursorIndex the cursor index
	 * @return the num visible record
	 */
	private byte getVisibleCount(byte cursorIndex) {
		// Every tab is measured with the same size of 10. A tab outside 0..4 gives 0.
		byte maxIndex = 0;
		if (cursorIndex == 0) {
			maxIndex = this.pageCount(inventory.tab0Count,
					(byte) 10);
		} else if (cursorIndex == 1) {
			maxIndex = this.pageCount(inventory.tab1Count,
					(byte) 10);
		} else if (cursorIndex == 2) {
			maxIndex = this.pageCount(inventory.tab2Count,
					(byte) 10);
		} else if (cursorIndex == 3) {
			maxIndex = this.pageCount(inventory.tab3Count,
					(byte) 10);
		} else if (cursorIndex == 4) {
			maxIndex = this.pageCount(inventory.tab4Count,
					(byte) 10);
		}

		return maxIndex;
	}

	/**
	 * Gets the len visible record.
	 *
	 * @param cursorIndex the cursor index
	 * @return the len visible record
	 */
	private byte getSlotCount(byte cursorIndex) {
		// A tab outside 0..4 gives 0.
		byte maxIndex = 0;

		if (cursorIndex == 0) {
			maxIndex = inventory.tab0Count;
		} else if (cursorIndex == 1) {
			maxIndex = inventory.tab1Count;
		} else if (cursorIndex == 2) {
			maxIndex = inventory.tab2Count;
		} else if (cursorIndex == 3) {
			maxIndex = inventory.tab3Count;
		} else if (cursorIndex == 4) {
			maxIndex = inventory.tab4Count;
		}
		return maxIndex;
	}

	// Handles the current key code for the bag, equipment, dialog and refine states.
	private void handleKey() {
		// When the dialog consumes the key, no state handling runs for this key.
		if (tickDialog()) {
			return;
		}
		// States 0 and 1 mean plain tab navigation and are handled in the final else branch. Every
		// other state is a modal step that owns the key until it sets state back.
		if (this.state != 0 && this.state != 1) {
			if (this.state == 2) {
				this.optionMenu.onKey(this.pendingKey);
				byte kind = this.menu.getTab(this.menu.selectedTab).kind;
				byte choice;
				if ((choice = this.optionMenu.getResult()) != -1) {
					if (choice == -2) {
						this.optionMenu = null;
						this.state = 0;
					} else {
						Editor slot;
						byte index = (slot = getBaseItem(this.menu.selectedTab).getSlot(0)).getIndex();
						Item3 item = slot.getItem();
						boolean sort = false;
						// Choice numbers follow the order of the option array that was opened for this tab.
						// Kind 2 uses equipmentOptions (0 to 6), kind 4 uses materialOptions (0 to 4), and
						// other kinds use consumableOptions (0 to 4).
						if (kind == 2) {
							if (choice == 0) {
								ItemInfo info;
								if ((info = (ItemInfo) item) != null) {
									if (!info.classAllowed) {
										this.gameState.messageBox.show("Pha\u0301i cu\u0309a ba\u0323n kh\u00f4ng th\u00ea\u0309 s\u01b0\u0309 du\u0323ng!");
									} else if (((PlayerStats) this.player).level < info.requiredLevel) {
										this.gameState.messageBox.show("C\u00e2\u0301p kh\u00f4ng \u0111u\u0309!");
									} else {
										this.gameState.equipSlot = index;
										this.gameState.activeSlot = index;
										this.gameState.sendEquip(index, (byte) 0);
									}
								}
								this.state = 0;
							} else if (choice == 1) {
								this.state = 10;
								this.optionMenu = null;
								byte side = isSideMode(this.menu.selectedTab);
								byte target = mapIndex(this.menu.selectedTab, index);
								applyItem((ItemInfo) item, side, target);
							} else if (choice == 2) {
								this.state = 11;
								useItem();
							} else if (choice == 3) {
								updateSelectionView();
							} else if (choice == 4) {
								slot.markMode = 0;
								slot.markIndex = index;
								this.pendingOperation = 0;
								this.pendingSlot = index;
								this.state = 0;
							} else if (choice == 5) {
								this.state = 4;
							} else if (choice == 6) {
								sort = true;
							}
						} else if (kind == 4) {
							if (choice == 0) {
								slot.markMode = 0;
								slot.markIndex = index;
								this.pendingOperation = 0;
								this.pendingSlot = index;
								this.state = 0;
							}
							if (choice == 1) {
								slot.markMode = 1;
								slot.markIndex = index;
								this.pendingOperation = 1;
								this.pendingSlot = index;
								this.state = 9;
								// The input is cleared before the field opens, so state 9 always starts from an
								// empty amount.
								this.statusText = "";
								showTextInput(2, true);
							} else if (choice == 2) {
								this.gameState.sendCombine(index);
							} else if (choice == 3) {
								this.state = 4;
							} else if (choice == 4) {
								sort = true;
							}
						} else if (choice == 0) {
							if (kind == 3) {
								if (((PlayerStats) this.player).level >= item.requiredLevel && item.classAllowed) {
									this.gameState.activeSlot = index;
									this.gameState.sendUseItem(index, item.id);
								} else if (!item.classAllowed) {
									this.gameState.messageBox.show("Pha\u0301i cu\u0309a ba\u0323n kh\u00f4ng th\u00ea\u0309 s\u01b0\u0309 du\u0323ng!");
								} else {
									this.gameState.messageBox.show("C\u00e2\u0301p kh\u00f4ng \u0111u\u0309!");
								}
							} else if (kind == 5) {
								// A negative questId marks a scroll that cannot be used. An already opened quest
								// is not requested again.
								if (((QuestScroll) item).questId >= 0) {
									if (this.gameState.questLog.contains(((QuestScroll) item).questId)) {
										this.gameState.messageBox.show("\u0110a\u0303 m\u01a1\u0309 nhi\u00ea\u0323m vu\u0323 na\u0300y!");
									} else {
										this.gameState.activeSlot = index;
										this.gameState.sendQuestRequest(((QuestScroll) item).questId, (byte) -1);
										this.gameState.currentQuest = ((QuestScroll) item).questId;
										this.state = 0;
									}
								} else {
									this.gameState.messageBox.show("Kh\u00f4ng th\u00ea\u0309 s\u01b0\u0309 du\u0323ng!");
								}
							} else if (kind == 6) {
								Equipment equipment = (Equipment) item;
								this.gameState.activeSlot = index;
								if (equipment.canUse(((PlayerStats) this.player).level)) {
									// An item with typeCode 25 sends nothing, but state still returns to 0 below.
									if (equipment.typeCode != 25) {
										this.gameState.sendMove(this.gameState.player.tileX, this.gameState.player.tileY, index, -1);
									}
								} else if (!item.classAllowed) {
									this.gameState.messageBox.show("Kh\u00f4ng th\u00ea\u0309 s\u01b0\u0309 du\u0323ng!");
								} else {
									this.gameState.messageBox.show("C\u00e2\u0301p kh\u00f4ng \u0111u\u0309!");
								}
							}
							this.state = 0;
						} else if (choice == 1) {
							slot.markMode = 0;
							slot.markIndex = index;
							this.pendingOperation = 0;
							this.pendingSlot = index;
							this.state = 0;
						} else if (choice == 2) {
							slot.markMode = 1;
							slot.markIndex = index;
							this.pendingOperation = 1;
							this.pendingSlot = index;
							this.state = 9;
							this.statusText = "";
							showTextInput(2, true);
						} else if (choice == 3) {
							this.state = 4;
						} else if (choice == 4) {
							sort = true;
						}
						if (sort) {
							this.optionMenu = null;
							this.state = 0;
							// Bag tabs have kinds 2 to 6, and the server-side bag number is kind - 2, so 0 to 4.
							// The same offset is used for drop, stack and bag commands.
							this.gameState.sendSort((byte) (kind - 2));
						}
					}
				}
				// While a menu stays open it is updated and the key stops here. Once a menu path clears
				// it, the key falls through.
				if (this.optionMenu != null) {
					this.optionMenu.update();
					return;
				}
			} else if (this.state == 3) {
				Editor slot = getItemAt(this.menu.selectedTab);
				byte index = slot.getIndex();
				if (this.pendingKey == -6 || this.pendingKey == -5) {
					byte target;
					if (slot.kind == 0) {
						this.gameState.equipSlot = index;
						// leftMap holds 0 to 7 and rightMap holds 8 to 15, so the two equipped panels together
						// address targets 0 to 15. The index must be 0 to 7.
						target = this.leftMap[this.gameState.equipSlot];
					} else {
						this.gameState.equipSlot = index;
						target = this.keyCodes[index];
					}
					this.gameState.activeSlot = target;
					this.gameState.sendEquip(target, (byte) 1);
					this.state = 0;
					return;
				}
				if (this.pendingKey == -7) {
					this.state = 0;
					return;
				}
			} else if (this.state == 4) {
				Widget widget = this.menu.getTab(this.menu.selectedTab);
				Editor slot;
				byte index = (slot = getBaseItem(this.menu.selectedTab).getSlot(0)).getIndex();
				if (this.pendingKey == -6 || this.pendingKey == -5) {
					if (widget.kind == 2) {
						this.gameState.activeSlot = index;
					}
					this.gameState.sendDrop((byte) (widget.kind - 2), slot.getPosition(), (byte) 0);
					this.state = 0;
					return;
				}
				if (this.pendingKey == -7) {
					this.state = 0;
					return;
				}
			} else if (this.state == 5) {
				this.optionMenu.onKey(this.pendingKey);
				byte choice;
				if ((choice = this.optionMenu.getResult()) != -1) {
					// -2 is the menu's cancel result and -1 means nothing has been chosen yet.
					if (choice == -2) {
						this.optionMenu = null;
						this.state = 0;
						return;
					}
					if (choice == 0) {
						this.state = 3;
						return;
					}
					if (choice == 1) {
						this.state = 10;
						this.optionMenu = null;
						Editor slot;
						byte index = (slot = getItemAt(this.menu.selectedTab)).getIndex();
						byte side = isSideMode(this.menu.selectedTab);
						byte target = mapIndex(this.menu.selectedTab, index);
						applyItem((ItemInfo) slot.getItem(), side, target);
						return;
					}
					if (choice == 2) {
						this.state = 11;
						useItem();
						return;
					}
					if (choice == 3) {
						updateSelectionView();
						return;
					}
				}
			} else if (this.state == 7) {
				if (tickDialog()) {
					return;
				}
				if (this.subState == 0) {
					if (this.pendingKey == -1) {
						if (this.gameState.dialog.scrollY > 0) {
							this.gameState.dialog.scrollY -= 5;
						}
					} else if (this.pendingKey == -2) {
						// Scrolling moves 5 units per key. Pressing down at the bottom moves focus into the
						// list (subState 1), but only when counts2[1] > 0. Pressing up on list entry 0 returns
						// to the text.
						if (this.gameState.dialog.scrollY + 5 < this.gameState.dialog.getContentHeight()) {
							this.gameState.dialog.scrollY += 5;
						} else if (this.gameState.counts2[1] > 0) {
							this.subState = 1;
						}
					}
				} else if (this.subState == 1) {
					if (this.pendingKey == -1) {
						if (this.listIndex > 0) {
							this.listIndex--;
						} else {
							this.subState = 0;
						}
					} else if (this.pendingKey == -2) {
						if (this.listIndex < this.gameState.counts2[1] - 1) {
							this.listIndex++;
						}
					} else if (this.pendingKey == 48) {
						// levelCaps rows for this list start after the first counts2[0] rows. For example,
						// counts2[0] = 3 and listIndex 1 read row 4. The row's columns 0, 1, 2, 4, 6 and 7 are
						// copied into the session selection, and column 6 counts as enabled only when it
						// equals 1.
						int row = this.listIndex + this.gameState.counts2[0];
						int[][] levelCaps = this.gameState.levelCaps;
						this.gameState.sendSectionAction((byte) 4, (byte) levelCaps[row][0], levelCaps[row][1]);
						this.gameState.action = (byte) levelCaps[row][0];
						this.gameState.itemName = this.gameState.factionRanks[row];
						this.gameState.buffCount = levelCaps[row][4];
						this.gameState.defaultValue = levelCaps[row][2];
						this.gameState.defaultCount = (short) levelCaps[row][7];
						this.gameState.defaultFlag = levelCaps[row][6] == 1;
					}
				}
				if (this.pendingKey != -6 && this.pendingKey != -5) {
					if (this.pendingKey == -7) {
						this.state = 0;
						this.listIndex = 0;
						this.pageIndex2 = 0;
						this.subState = 0;
						return;
					}
				} else if (this.gameState.element == 2) {
					this.gameState.confirmQuest(this.gameState.currentQuest);
					return;
				}
			} else if (this.state == 8) {
				if (this.pendingKey == -6 || this.pendingKey == -5) {
					this.gameState.sendMove(this.gameState.player.tileX, this.gameState.player.tileY,
							(byte) (selectedIndex * 10 + this.pageIndex), -1);
					this.state = 0;
					this.listIndex = 0;
					this.pageIndex2 = 0;
					this.subState = 0;
					return;
				}
				if (this.pendingKey == -7) {
					this.state = 0;
					this.listIndex = 0;
					this.pageIndex2 = 0;
					this.subState = 0;
					return;
				}
			} else {
				if (this.state == 9) {
					ActiveSlot group = getBaseItem(this.menu.selectedTab);
					Editor slot = group.getSlot(0);
					if (this.pendingKey != -6 && this.pendingKey != -5) {
						if (this.pendingKey == -7) {
							this.pendingOperation = -1;
							this.state = 0;
							slot.markMode = -1;
							return;
						}
						this.textInput.onKey(this.pendingKey);
						return;
					}
					// An empty field only shows a prompt. The pending split stays active until the user
					// confirms or presses -7.
					if (this.statusText.equals("")) {
						this.gameState.messageBox.show("Nh\u00e2\u0323p s\u00f4\u0301 l\u01b0\u01a1\u0323ng ta\u0301ch");
						return;
					}
					// Only a positive amount is sent, and it is sent as a byte. Zero or a negative amount
					// shows the error message and keeps state 9 open.
					if (Byte.parseByte(this.statusText) > 0) {
						this.gameState.sendStackAction((byte) (group.kind - 2), this.pendingOperation, (byte) this.pendingSlot,
								Byte.parseByte(this.statusText));
						this.pendingOperation = -1;
						this.state = 0;
						slot.markMode = -1;
						return;
					}
					this.gameState.messageBox.show("S\u00f4\u0301 l\u01b0\u01a1\u0323ng nh\u00e2\u0323p sai");
					return;
				}
				if (this.state == 10) {
					Editor slot;
					// Tabs 0 and 1 are the equipped panels read through getItemAt. Other tabs take the first
					// cell of their bag group.
					if (this.menu.selectedTab != 0 && this.menu.selectedTab != 1) {
						slot = getBaseItem(this.menu.selectedTab).getSlot(0);
					} else {
						slot = getItemAt(this.menu.selectedTab);
					}
					byte side = isSideMode(this.menu.selectedTab);
					byte target = mapIndex(this.menu.selectedTab, slot.getIndex());
					// A pending apply takes precedence over held state, the submenu and key handling.
					if (this.pageIndex3 != 0) {
						applyItem(slot.getItem().detail, side, target);
						return;
					}
					if (this.subState != 0) {
						handleHeldState();
						return;
					}
					// When the submenu consumed the key, state goes back to 0 only if the submenu closed
					// itself.
					if (updateSubMenu(side, target)) {
						if (this.optionMenu == null) {
							this.state = 0;
						}
						return;
					}
					if (this.pendingKey != -6 && this.pendingKey != -5) {
						if (this.pendingKey == -7) {
							this.state = 0;
						}
					} else {
						applyItem((ItemInfo) slot.getItem(), side, target);
					}
					if (this.menu != null) {
						this.menu.refresh();
						return;
					}
				} else if (this.state == 11) {
					if (this.subState != 0) {
						handleRefineAction();
						return;
					}
					if (this.pendingKey == -7) {
						this.state = 0;
						return;
					}
				} else {
					if (this.state == 12) {
						byte index = getBaseItem(this.menu.selectedTab).getSlot(0).getIndex();
						if (this.subState == 1) {
							if (this.pendingKey != -6 && this.pendingKey != -5) {
								if (this.pendingKey == -7) {
									// Only screen 3 leaves state 12 on cancel. Other screens drop back to the first
									// sub-step.
									if (this.mode == 3) {
										this.state = 0;
									}
									this.subState = 0;
									return;
								}
								this.textInput.onKey(this.pendingKey);
								return;
							}
							if (this.statusText == null || this.statusText.equals("")) {
								this.gameState.messageBox.show("Nh\u00e2\u0323p s\u00f4\u0301 l\u01b0\u01a1\u0323ng");
								return;
							}
							try {
								int amount;
								// An amount above craftTime is refused with a message. Non-numeric input is caught
								// and answered with the same prompt that empty input gets.
								if ((amount = Integer.parseInt(this.statusText)) <= this.gameState.craftTime) {
									this.gameState.sendUseItem(index, (short) amount);
									return;
								}
								this.gameState.messageBox.show("S\u00f4\u0301 l\u01b0\u01a1\u0323ng nh\u00e2\u0323p qua\u0301 nhi\u00ea\u0300u!");
							} catch (Exception exception) {
								this.gameState.messageBox.show("Nh\u00e2\u0323p s\u00f4\u0301 l\u01b0\u01a1\u0323ng");
								return;
							}
						} else if (this.subState == 2 && (this.pendingKey == -7 || this.pendingKey == -6 || this.pendingKey == -5)) {
							if (this.mode == 3) {
								this.state = 0;
							}
							this.subState = 0;
						}
						return;
					}
					if (this.state == 13) {
						if (!tickDialog()) {
							switch (this.pendingKey) {
								case -7:
									this.state = 0;
									this.gameState.closeMaterials();
									return;
								case -6:
								case -5:
									// The cursor must be below materialCount before it is used to index dataBytes2.
									// With no materials, only the message is shown.
									if (this.gameState.dataMode > 0 && this.gameState.dataMode > selectedIndex) {
										this.gameState.sendSlotByte(this.gameState.optionBytes[selectedIndex]);
										return;
									}
									this.gameState.messageBox.show("Kh\u00f4ng co\u0301 t\u00ea\u0301 ph\u00e2\u0309m");
									return;
								case -4:
								case -2:
									if (this.gameState.dataMode > 0) {
										// The cursor wraps forward. With materialCount 3 and cursor 2 this gives 3 % 3
										// = 0. The materialCount > 0 guard prevents a division by zero when the list
										// is empty.
										selectedIndex = (byte) (++selectedIndex % this.gameState.dataMode);
										return;
									}
									break;
								case -3:
								case -1:
									if (this.gameState.dataMode > 0) {
										// Adding materialCount before the modulo keeps the left operand from going
										// negative, because Java's % keeps the sign of the dividend. With
										// materialCount 3 and cursor 0 this gives (-1 + 3) % 3 = 2, so the cursor
										// wraps to the last entry.
										selectedIndex = (byte) ((--selectedIndex + this.gameState.dataMode) % this.gameState.dataMode);
										return;
									}
									break;
								case 48:
									if (this.gameState.dataMode > 0 && this.gameState.dataMode > selectedIndex && selectedIndex >= 0) {
										this.gameState.sendSectionAction((byte) 0, (byte) 0, this.gameState.optionBytes[selectedIndex]);
									}
									break;
								default:
									break;
							}
						}
						return;
					}
					if (this.state == 14) {
						switch (this.pendingKey) {
							case -7:
								actionCount2 = 0;
								this.state = 13;
								return;
							case -6:
							case -5:
								{
									Item3 item;
									// Nothing is asked when no item is found at forgeSlot in bag 0. Category 2 items
									// with subtype 3 or 4 get a different confirmation text.
									if ((item = this.inventory.findItem((byte) 0, this.gameState.argByte2)) != null) {
										String question = "Sau khi luy\u00ea\u0323n c\u00e2\u0301p tinh luy\u00ea\u0323n c\u01b0\u01a1\u0300ng hoa\u0301 chu\u0309 th\u00ea\u0309 bi\u0323 thay \u0111\u00f4\u0309i, ti\u00ea\u0301p tu\u0323c luy\u00ea\u0323n kh\u00f4ng?";
										byte category = Clock.getCategory(item.typeCode);
										byte subType = Clock.getSubType(item.typeCode);
										if (category == 2 && (subType == 4 || subType == 3)) {
											question = "Sau khi luy\u00ea\u0323n chu\u0301 h\u00f4\u0300n t\u00ea\u0301 ph\u00e2\u0309m toa\u0300n b\u00f4\u0323 bi\u0323 chuy\u00ea\u0309n l\u00ean chu\u0309 th\u00ea\u0309, ti\u00ea\u0301p tu\u0323c luy\u00ea\u0323n kh\u00f4ng?";
										}
										this.gameState.messageBox.ask(question, 581, 1);
										return;
									}
									break;
								}
							case -2:
								// refineCursor stays within 0 to menuCursor.
								actionCount2 = actionCount2 < this.gameState.menuCursor ? ++actionCount2 : actionCount2;
								break;
							case -1:
								actionCount2 = actionCount2 > 0 ? --actionCount2 : actionCount2;
								return;
							default:
								break;
						}
					}
				}
			}
		} else {
			Widget previous = this.menu.getTab(this.menu.selectedTab);
			this.menu.onKey(this.pendingKey);
			Widget current;
			byte kind = (current = this.menu.getTab(this.menu.selectedTab)).kind;
			byte currentType = current.widgetType;
			byte previousType = previous.widgetType;
			// Moving down off an equipped tab (kind 0 or 1) records that kind as the owner of bag tabs 2
			// to 6.
			if (previous.kind < 2 && this.pendingKey == -2) {
				for (byte b1 = 0; b1 < 5; b1++) {
					this.menu.getTab((byte) (b1 + 2)).ownerKind = previous.kind;
				}
			}
			if (previousType == 10 && this.pendingKey == -2) {
				((Widget) getEquipSlot(8)).ownerKind = previous.kind;
				((Widget) getEquipSlot(9)).ownerKind = previous.kind;
			}
			if (previousType == 10 && currentType == 1) {
				((ActiveSlot) previous).grid.reset();
			}
			// Only a switch between two bag tabs moves the selection and relinks equipped slots 0 and 1
			// to the new bag kind.
			if (previous.kind != kind && previousType == 10 && currentType == 10) {
				refreshList((byte) (((ActiveSlot) current).kind - 2));
				if (kind <= 6) {
					getItemAt(0).linkedKind = kind;
					getItemAt(1).linkedKind = kind;
					((ActiveSlot) previous).selected = false;
					((ActiveSlot) current).selected = true;
					((ActiveSlot) current).grid.reset();
				}
			}
			if (this.pendingKey != -6 && this.pendingKey != -5 && this.pendingKey != 48) {
				if (this.pendingKey == -7) {
					// -7 first cancels a pending move or split and clears its mark. Only with nothing
					// pending does it leave the screen, and return screen 30 is sent to 11 instead.
					if (this.pendingOperation != -1) {
						this.pendingOperation = -1;
						((Editor) ((ActiveSlot) current).grid.getCell((byte) 0)).markMode = -1;
						return;
					}
					if (this.pendingAction3 == 30) {
						setScreen((short) 11, false);
						return;
					}
					setScreen(this.pendingAction3, false);
					return;
				}
			} else {
				// A pending operation completes on the cell confirmed now. Using the same cell as its
				// source is refused.
				if (this.pendingOperation != -1) {
					Editor slot = getBaseItem(kind).getSlot(0);
					if (this.pendingSlot == slot.getIndex()) {
						this.gameState.messageBox.show("Kh\u00f4ng th\u00ea\u0309 thao ta\u0301c ta\u0323i \u0111\u00e2y");
						return;
					}
					this.gameState.sendStackAction((byte) (kind - 2), this.pendingOperation, (byte) this.pendingSlot,
							slot.getIndex());
					this.pendingOperation = -1;
					slot.markMode = -1;
					return;
				}
				if (currentType == 10) {
					ActiveSlot group;
					if (!(group = (ActiveSlot) current).empty) {
						// Key 48 (the character code of '0') selects with the final flag true and opens no
						// menu.
						if (this.pendingKey == 48) {
							trySelectItem((byte) (group.kind - 2), group.getSlot(0).getIndex(), (byte) 2, (byte) 2, true);
							return;
						}
						trySelectItem((byte) (group.kind - 2), group.getSlot(0).getIndex(), (byte) 2, (byte) 2, false);
						// The option menu is built only if selectSlot left the state at 2.
						if (this.state == 2) {
							String[] options;
							if (kind == 2) {
								options = this.equipMenuItems;
							} else if (kind == 4) {
								options = this.splitMenuItems;
							} else {
								options = this.useMenuItems;
							}
							this.optionMenu = new ChoiceMenu(options);
							return;
						}
					}
				} else if (currentType == 12) {
					Editor slot;
					if ((slot = getItemAt(kind)).getItem() != null) {
						if (this.pendingKey == 48) {
							// Equipped kind 0 maps through leftMap, and every other kind maps through rightMap.
							byte target = kind == 0 ? this.leftMap[slot.getIndex()] : this.keyCodes[slot.getIndex()];
							this.gameState.sendSectionAction((byte) 1, (byte) 0, target);
							actionCount2 = 0;
							return;
						}
						this.state = 5;
						this.optionMenu = new ChoiceMenu(this.tabLabels);
						return;
					}
				} else if (currentType == 1) {
					if (this.pendingKey != -5 && this.pendingKey != -6) {
						if (this.pendingKey == -7) {
							this.state = 0;
							return;
						}
					} else {
						// The first selected bag tab among kinds 2 to 6 receives the command, numbered 0 to 4.
						for (byte b1 = 2; b1 < 7; b1++) {
							if (getBaseItem(b1).selected) {
								this.gameState.sendBagCommand((byte) (b1 - 2));
								return;
							}
						}
					}
				} else if (currentType == 9) {
					if (this.pendingKey == -5 || this.pendingKey == -6) {
						CheckPanel panel = (CheckPanel) menu.getWidget((byte) 9);
						// Option 0 counts as enabled unless its value is -1.
						this.player.optionEnabled = panel.values[0] != -1;
						this.gameState.sendOptions();
						return;
					}
					if (this.pendingKey == -7) {
						this.state = 0;
						return;
					}
				}
			}
		}
	}

	// Menu, selection and list input handling of GameScreen.

	private void updateSelectionView() {
		Editor editor;
		// Menu positions 0 and 1 hold their editor directly; other positions use the first editor
		// of their base item.
		if (menu.index == 0 || menu.index == 1){
			editor = getItemAt(menu.index);
		}
		else{
			editor = getBaseItem(menu.index).getEditor(0);
		}

		final byte entryCode;
		entryCode = editor.getIndex();

		// Nothing is sent when the editor holds no data.
		if (editor.getData() != null){
			gameState.sendSetSlots(isSideMode(menu.index),
					mapIndex(menu.index,entryCode));
		}
	}


	private void handleCommand(byte mode){
		pageIndex = 0;
		selectedIndex = 0;

		// Paging, selection and the shared cache are reset before any mode runs, including modes
		// that match no branch.
		GameSession.cache.clear();
		if (mode == 0){
			if (player.equipSlots[4] != null) {
				gameState.applyIdValue((byte) 0,
						((Item3) player.equipSlots[4]).code);
			}
			// The array is sized to the list, so each equipped entry's id is sent exactly once, in
			// enumeration order, after the slot-4 item code.
			final short[] args = new short[player.equipList.size()];
			Enumeration enumeration;
			int i = 0;

			enumeration = player.equipList.elements();
			while (enumeration.hasMoreElements()){
				args[i] = ((Item3) enumeration.nextElement()).id;
				i++;
			}
			gameState.applyEffects(args, true);
		}
		else if (mode == 1){
			refreshList((byte) 1);
		}
		else if (mode == 2){
			gameState.canPerform(Actions.ACTION_CLOSE, true);
		}
		else if (mode == 3){
			refreshList((byte) 4);
		}
	}

	private void handleSubCommand(final byte param_1)
	{
		switch (param_1) {
			case 1: {
				// drawFlag records which of the two commands is pending; state 3 later sends it
				// with the chosen slot.
				drawFlag = 9;
				gameState.selectEntry(currentId);
				break;
			}
			case 2: {
				drawFlag = 10;
				gameState.selectEntry(currentId);
				return;
			}
			case 3: {
				state = 6;
				statusText2 = "Xa\u0301c nh\u00e2\u0323n huy\u0309 kh\u00f4ng?";
				break;
			}
			case 4: {
				gameState.sendIntRequest(currentId);
				gameState.messageBox.addLine("\u0110a\u0303 g\u01b0\u0309i nhi\u00ea\u0323m vu\u0323 cu\u0300ng la\u0300m ");

				break;
			}
			case 5: {
				optionMenu.dispose();
				optionMenu = null;
				gameState.sendNpcTalk(currentId);
				break;
			}
			default: {
				break;
			}
		}
	}

	public final void setCurrentId(final int value)
	{
		currentId = value;
	}

	public final void setMenuModeDefault(final byte type) {
		drawFlag = 9;
	}

	private void beginSelection(ItemData data){
		optionMenu = new ChoiceMenu(subMenuLabels);
		if (!data.locked) {
			byte matchIndex = -1;
			for (byte j = 0; j < menuCodes.length; j++) {
				// The loop keeps the last match, so with {1, 2, 5, 4, 3} entry 3 is preselected. A
				// locked item opens with no preselection.
				if (menuCodes[j] == 4) {
					matchIndex = j;
				}
			}
			if (matchIndex != -1) {
				ChoiceMenu menuRef = optionMenu;
				byte[] codes = {matchIndex};
				ChoiceMenu alias = menuRef;
				menuRef.initialSelection = codes;
			}
		}
		state = 1;
	}

	private void processInput() {
		ActiveSlot slot;
		Candidate candidate;
		Hashtable byId;

		// When tickDialog reports that a dialog took the key, nothing below runs for it.
		if (tickDialog()) {
			return;
		}

		// The slot and its first candidate are read in every state, including states that never
		// use them.
		slot = (ActiveSlot)
				menu.getSlot(menu.index);
		candidate = (Candidate)
				slot.candidates.getAt((byte) 0);
		byId = gameState.handlerTable.entries;

		switch (state) {
			case 0:
				menu.handleKey(pendingKey);
				switch (pendingKey) {
					case -2:
						// The key has already gone to the menu. A null mission list marks the slot
						// done, which then blocks opening it with -5 or -6.
						if (gameState.buildMissionList(
								menu.index) == null) {
							slot.done = true;
							return;
						}
						break;

					case -6:
					case -5:
						if (!slot.done) {
							loadPanelData(menu.index,
									(byte) candidate.getIndex());
							// loadPanelData fills answerTable. Column 3 must parse as a decimal
							// int or parseInt throws NumberFormatException; that id, as a decimal
							// String, is also the handlerTable key.
							if (this.answerTable != null) {
								currentId = Integer
										.parseInt(
												this.answerTable[
														(byte) candidate.getIndex()][3]);

								beginSelection((ItemData) byId.get(
										String.valueOf(currentId)));
								return;
							}
						}
						break;

					case -7:
						setScreen(pendingAction3, false);
						return;

					default:
						return;
				}
				break;

			case 1:
				this.optionMenu.handleKey(pendingKey);
				byte choice1;
				if ((choice1 = this.optionMenu.getSelection()) ==
						-2) {
					this.optionMenu.dispose();
					this.optionMenu = null;
					state = 0;
					return;
				}

				// The choice is bounded by userName.length but indexes menuCodes, so userName may
				// hold at most five entries.
				if (choice1 >= 0
						&& choice1 < subMenuLabels
						.length) {
					// The menu position is mapped through menuCodes to a command code, so
					// reordering that array reorders the menu without touching handleSubCommand.
					handleSubCommand(menuCodes[choice1]);
					return;
				}
				break;

			case 3:
				confirmMenu.handleKey(pendingKey);
				byte choice2;
				// Every branch of this switch returns, so control never falls through into case 4.
				switch (choice2 = confirmMenu.getSelection()) {
					case -2:
						state = 1;
						return;
					case -1:
						return;
					default:

						// The position is mapped through slotCodes. drawFlag, set to 9 or 10 by
						// handleSubCommand, is sent first so that one confirm menu serves both
						// commands.
						costValue = gameState.slotCodes[choice2];
						gameState.sendActionA(drawFlag,
								currentId,
								costValue,
								(short) -1,
								(byte) -1);
						return;
				}

			case 4:
				switch (pendingKey) {
					case -7:
						busy = false;
						beginSelection((ItemData)
								byId.get(String
										.valueOf(
												currentId)));
						// Cancel in the detail view reopens the option menu for the same entry and
						// resets the tab position.
						actionCount2 = 0;
						defaultTab = 0;
						break;

					case -6:
					case -5:
						state = 5;
						optionMenu = new ChoiceMenu(menuLabelsB);

						// currentId must have an entry in handlerTable; otherwise the lookup
						// yields null and reading locked throws NullPointerException.
						ItemData itemData = (ItemData)
								byId.get(String
										.valueOf(
												currentId));
						if (!itemData.locked) {
							byte matchIndex = -1;
							for (byte j = 0;
								 j < directionOrder.length;
								 j++) {
								if (directionOrder[j] == 4) {
									matchIndex = j;
								}
							}

							if (matchIndex != -1) {
								optionMenu.initialSelection
										= new byte[]
										{matchIndex};
							}
						}
						break;

					case -2:
						if (subState == 0) {
							// The text scrolls five lines at a time. subState becomes 1 only when
							// fewer than five lines remain and counts2 shows something to select.
							if (gameState.dialog.offset + 5 <
									gameState.dialog.getCount()) {
								gameState.dialog.offset += 5;
							} else {
								boolean canRight = false;

								if (gameState.counts2[1] > 0) {
									canRight = true;
								} else if (gameState.counts2[0] >
										cursorIndex) {
									canRight = true;
								}

								if (canRight) {
									defaultTab = 0;
									subState = 1;
								}
							}
							break;
						}

						if (subState == 1) {
							// In subState 1, down first walks defaultTab across the counts2[0] tab
							// entries, then pageIndex2 across the counts2[1] pages. It stops at
							// the last one rather than wrapping.
							if (gameState.counts2[0] >=
									cursorIndex) {
								if (gameState.counts2[1] > 0) {
									if (defaultTab <
											gameState.counts2[0]) {
										defaultTab++;
									} else if (pageIndex2 <
											gameState.counts2[1] - 1) {
										pageIndex2++;
									}
								} else if (gameState
										.counts2[0] >
										cursorIndex) {
									if (defaultTab <
											gameState.counts2[0] - 1) {
										defaultTab++;
									}
								}
							} else {
								if (pageIndex2 <
										gameState.counts2[1] - 1) {
									pageIndex2++;
								}
							}
						}
						break;

					case -1:
						if (subState == 0) {
							if (gameState.dialog.offset > 0) {
								gameState.dialog.offset -= 5;
							}
							break;
						}

						if (subState == 1) {
							// Up reverses that order: page first, then tab. From the first of both
							// it drops back to text scrolling in subState 0.
							if (gameState.counts2[0] >=
									cursorIndex) {
								if (pageIndex2 > 0) {
									pageIndex2--;
								} else if (defaultTab > 0) {
									defaultTab--;
								} else {
									defaultTab = 0;
									subState = 0;
								}
							} else {
								if (pageIndex2 > 0) {
									pageIndex2--;
								} else {
									defaultTab = 0;
									subState = 0;
								}
							}
						}
						break;

					case 48:
						if (subState == 1) {
							if (gameState.counts2[1] <
									0) {
								return;
							}

							// While a tab entry is in view (pageIndex2 + defaultTab below
							// counts2[0]), key 48 does nothing; only a paged row can be acted on.
							if (gameState.counts2[0] >=
									cursorIndex
									&& pageIndex2 + defaultTab <
									gameState.counts2[0]) {
								return;
							}

							// Rows of levelCaps and factionRanks after the first counts2[0]
							// entries belong to the paged list, so row is the page offset shifted
							// past them; for example, counts2[0] = 3 and pageIndex2 = 1 give row
							// 4.
							int row = pageIndex2 + gameState.counts2[0];
							int[][] levelCaps = gameState.levelCaps;
							// Column 0 picks the action. Zero or more is an action code sent
							// through sendSkillAt. -1 is an item used through sendUseItem, with
							// its slot in column 1. Any other negative value changes nothing, not
							// even hasTarget.
							if (levelCaps[row][0] >= 0) {
								detailSource = 1;
							} else if (levelCaps[row][0] == -1) {
								detailSource = 0;
							}

							if (levelCaps[row][0] >= 0) {
								gameState.sendSkillAt(
										(byte) 6,
										pageIndex2,
										Integer.parseInt(
												answerTable[
														candidate.getIndex()
														][3]));
								tabIndex = 0;
								actionCount2 = 0;
								gameState.action =
										(byte) levelCaps[row][0];
								gameState.itemName =
										gameState.factionRanks[row];
								gameState.defaultValue =
										levelCaps[row][2];
								gameState.buffCount =
										levelCaps[row][4];
								gameState.defaultCount =
										(short) levelCaps[row][7];
								gameState.defaultFlag =
										levelCaps[row][6] == 1;
								break;
							}

							if (levelCaps[row][0] == -1) {
								gameState.sendUseItem(
										(byte) levelCaps[row][3],
										levelCaps[row][1]);
								gameState.currentSlot =
										levelCaps[row][1];
								gameState.itemName =
										gameState.factionRanks[row];
								gameState.defaultValue =
										levelCaps[row][2];
								gameState.buffCount = 0;
							}
						}
						break;
					default:
						break;
				}
				break;

			case 5:
				this.optionMenu.handleKey(pendingKey);
				byte choice3;
				if ((choice3 = this.optionMenu.getSelection()) ==
						-2) {
					this.optionMenu.dispose();
					this.optionMenu = null;
					state = 4;
					return;
				}

				if (choice3 >= 0
						&& choice3 < directionOrder.length) {
					handleSubCommand(directionOrder[choice3]);
					return;
				}
				break;

			case 6:
				switch (pendingKey) {
					case -6:
					case -5:
						gameState.sendQuestAbandon(currentId);
						return;

					case -7:
						statusText2 = "";
						// busy tells where the abandon confirmation was opened. When set, cancel
						// returns to the direction menu (state 5); when clear, it returns to the
						// option menu (state 1).
						if (busy) {
							state = 5;
							return;
						}
						state = 1;
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	public final void showMessage(String text) {
		openDialog(2, false, text, 0);
	}

	private void handleStateInput() {
		switch (state) {
			case 0:
				handleListInput();
				PetScreen.firstLoad = false;
				break;
			case 1:
				handleCancelKey();
				break;
			case 2:
				tickDialog();
				// The dialog is ticked first. Key -6 or -7 then dismisses the scene and returns to
				// state 0.
				if (pendingKey == -6 || pendingKey == -7) {
					state = 0;
					gameState.gameScene.dismiss();
					return;
				}
				break;
			case 3:
				handleKeyEvent(pendingKey);
				break;
			default:
				break;
		}
	}

	private void handleBackKey3() {
		if (pendingKey == -7) {
			setScreen(
					(short) 10,
					false);
		}
	}

	private void handleListInput() {
		Vector items = gameState.bagItems;

		if (pendingKey == -1) {
			// Up and down wrap: with four items, up from 0 goes to 3 and down from 3 goes to 0.
			if (selectedIndex == 0) {
				selectedIndex =
						(byte) (items.size() -
								1);
			} else {
				selectedIndex--;
			}
		} else if (pendingKey == -2) {
			if (selectedIndex ==
					items.size() - 1) {
				selectedIndex = 0;
			} else {
				selectedIndex++;
			}
		} else if (pendingKey == -7) {
			setScreen(
					(short) 10,
					false);
			// The screen is switched before the bag list is cleared. Confirm on an empty list
			// leaves the same way.
			items.removeAllElements();
		} else if (pendingKey == -6 ||
				pendingKey == -5) {
			if (items.size() <= 0) {
				setScreen(
						(short) 10,
						false);
				items.removeAllElements();
			} else {
				handleEvent(
						(MenuEntry)
								items.elementAt(
										selectedIndex));
			}
		} else if (pendingKey >= 48 && pendingKey <= 57) {
			// '0' picks the last visible row, '1'..'9' pick rows from the first visible one
			final byte index;
			if (pendingKey == 48) {
				index =
						(byte) (cursorRow - 1);
			} else {
				// For example, focusIndex 2 and key '3' (51) give 51 - 49 + 2 = 4.
				index = (byte)
						(pendingKey - 49 + focusIndex);
			}

			// Only the upper bound is checked before the lookup.
			if (index < items.size()) {
				handleEvent((MenuEntry)
						items.elementAt(index));
			}
		}
	}

	final void handleEvent(MenuEntry event) {
		// Negative ids address chat contacts; ids above 132 go to the server unchanged
		if (event.action == -100) {
			gameState.openChat(event.targetId);
			gameState.chatTargetName = event.text;
			gameState.chatSelection = selectedIndex;
			return;
		}
		// Both -100 and -101 must be tested before the general negative check below. Otherwise
		// they would start a chat instead.
		if (event.action == -101) {
			gameState.chatTargetId = event.targetId;
			gameState.openContact(event.targetId);
			return;
		}
		// Any other negative id starts a chat on channel 0 and records the target's name, id and
		// current selection.
		if (event.action < 0) {
			gameState.startChat(event.targetId, (byte) 0);
			gameState.chatTargetName = event.text;
			gameState.chatTargetId = event.targetId;
			gameState.chatSelection = selectedIndex;
			return;
		}
		// 132 is handled locally: it switches to screen 10 with the flag set and drops queued
		// messages. Only ids strictly above 132 are forwarded.
		if (event.action == 132) {
			setScreen((short) 10, true);
			gameState.questList.removeAllElements();
			return;
		}
		if (event.action > 132) {
			// The action id itself is the request code, and the event's data is the payload.
			// A page it opens (the war list 138, the battlefield 154) goes back to this screen.
			selectedRow = screenId;
			gameState.sendRequest(event.action, event.data);
			return;
		}
		switch (event.action) {
			case 1:
				gameState.openMenuPanel(event.action);
				return;
			case 2:
				gameState.openMenuPanel(event.action);
				return;
			case 17:
				// The world menu's "Tìm đường" (an action id of the project's own): mode 17, as hotkey
				// function 2 opens it.
				setCursor((short) 17);
				return;
			case 23:
				gameState.openMenuPanel(event.action);
				return;
			case 32:
				// The world menu's "Kĩ năng" (own id): the player's skills, mode 32.
				setCursor((short) 32);
				return;
			case 36:
				gameState.openPage36();
				return;
			case 37:
				gameState.openPage37();
				return;
			case 38:
				gameState.openPage38();
				return;
			case 55:
				gameState.openPage55((byte) 0, false);
				return;
			case 56:
				gameState.openPage56();
				return;
			case 57:
				gameState.openPage57(false);
				return;
			case 58:
				gameState.openPage58();
				return;
			case 60:
				gameState.openPage60();
				lastMessage = event.text;
				gameState.scrollOffset = 0;
				return;
			case 65:
				gameState.openMenuPanel(event.action);
				return;
			case 68:
				gameState.gameScene.reload();
				return;
			case 69:
				gameState.openPage69();
				return;
			case 70:
				gameState.openPage70();
				return;
			case 71:
				gameState.openPage71(-1);
				return;
			case 72:
				gameState.openPage72();
				return;
			case 73:
				gameState.openPage73();
				return;
			case 74:
				gameState.openPage74((short) 1);
				return;
			case 75:
				gameState.openPage75((byte) 1, (short) 1);
				// Cases 75 and 76 behave the same. selectedRow records which screen was showing
				// when the page opened.
				selectedRow = screenId;
				return;
			case 76:
				gameState.openPage75((byte) 1, (short) 1);
				selectedRow = screenId;
				return;
			case 79:
				gameState.openPage79();
				return;
			case 80:
				gameState.openPage80(event.data, event.action);
				return;
			case 81:
				openDialog(30, false, null, 0);
				return;
			case 82:
				gameState.showText(484);
				return;
			case 83:
				gameState.showText(485);
				return;
			case 84:
				gameState.showText(486);
				return;
			case 85:
				gameState.openPage85();
				return;
			case 86:
				gameState.openPage86();
				return;
			case 87:
			case 88:
			case 96:
				gameState.openDialogPage(event.data, event.action);
				return;
			case 89:
				setCursor((short) 149);
				return;
			case 90:
				gameState.openPage90();
				return;
			case 91:
				// The world menu's "back to the character list" (an action id of the project's own):
				// screen 11's countdown (state 1), which ends in resetUpgradeState.
				state = 1;
				countdownStart = Clock.now();
				return;
			case 92:
				// The world menu's "quit" (own id): the countdown of state 2, which ends in
				// GameSession.quit; a quick (guest) account is warned first (state 3).
				state = (byte) ("1".equals(Config.values[3]) ? 3 : 2);
				countdownStart = Clock.now();
				return;
			case 95:
			case 120:
			case 121:
				gameState.openMenuPanel(event.action);
				return;
			case 97:
				gameState.openPage97();
				return;
			case 98:
				gameState.openPage98();
				return;
			case 99:
				gameState.openPage97();
				return;
			case 100:
				gameState.openPage100();
				return;
			case 101:
				gameState.openPage101();
				return;
			case 102:
				setCursor((short) 156);
				return;
			case 103:
				gameState.openPage103();
				return;
			case 104:
				gameState.openPage104();
				return;
			case 105:
			case 106:
			case 107:
			case 108:
			case 109:
			case 110:
			case 111:
				gameState.openMenuPanel(event.action);
				return;
			case 112:
			case 113:
			case 114:
			case 115:
			case 116:
				gameState.openMenuPanel(event.action);
				return;
			case 117:
				gameState.openPage117();
				return;
			case 118:
				gameState.openPage118();
				return;
			case 119:
				setCursor((short) 168);
				return;
			case 122:
				gameState.openPage122();
				return;
			case 123:
				openDialog(33, false, null, 0);
				return;
			case 124:
				gameState.messageBox.showConfirm("N\u00ea\u0301u c\u00e2\u0300n m\u01a1\u0309 khoa\u0301, thoa\u0301t tro\u0300 ch\u01a1i, \u0111\u0103ng nh\u00e2\u0323p weibo, trong thi\u00ea\u0301t l\u00e2\u0323p ta\u0300i khoa\u0309n huy\u0309 bo\u0309 giao quy\u00ea\u0300n",
						-1);
				return;
			case 125: {
				// An empty buffer, so request 571 goes out with no body fields.
				PacketBuffer buffer = new PacketBuffer();
				gameState.connection2.send(571, buffer.build());
				return;
			}
			case 126:
				// Elapsed time is divided by 1000 with integer division before the compare, so an
				// elapsed value of 49,999 gives 49 and is refused, while 50,000 gives 50 and
				// passes. Nothing in this method updates lastActionTime; the limit depends on it
				// being set elsewhere.
				if ((Clock.now() - lastActionTime) / 1000L < 50L) {
					gameState.messageBox.show("Thao ta\u0301c qua\u0301 nhi\u00ea\u0300u");
					return;
				}
				gameState.messageBox.showConfirm("Cho\u0323n xa\u0301c nh\u00e2\u0323n g\u01b0\u0309i tin \u0111\u00ea\u0301n weibo t\u01b0\u0323 \u0111\u00f4\u0323ng \u0111\u0103ng ky\u0301, t\u00ean ta\u0300i khoa\u0309n la\u0300 s\u00f4\u0301 di \u0111\u00f4\u0323ng, m\u00e2\u0323t kh\u00e2\u0309u la\u0300 6 s\u00f4\u0301 cu\u00f4\u0301i, xa\u0301c nh\u00e2\u0323n \u0111\u0103ng ky\u0301?",
						574);
				return;
			case 128:
				gameState.openPage128((byte) 1);
				return;
			case 129:
				gameState.selectAccount(GameSession.boundAccount);
				// Reset before writing, so no bytes left from an earlier request are sent with
				// request 635.
				gameState.outPacket.reset();
				gameState.outPacket.write(gameState.loginInfo);
				gameState.connection2.send(635, gameState.outPacket.build());
				return;
			case 131:
				gameState.openMenuPanel(event.action);
				return;
			default: {
				// The remaining ids are screen ids shifted down by 50
				short screen;
				// An action id that reaches here maps to screen id + 50. For example, action 24
				// becomes screen 74 and action 127 becomes screen 177. Ids missing from the outer
				// switch and from this one are shown directly by the default branch.
				switch (screen = (short) (event.action + 50)) {
					case 54:
						// NPC function 4, the project's own: bind the revive point here (66)
						gameState.sendGetInfo();
						return;
					case 56:
						// NPC function 6, the project's own: the shortcut settings ("Thiết lập phím tắt")
						setCursor((short) 36);
						return;
					case 57:
						gameState.openScreen57();
						return;
					case 58:
					case 60:
					case 61:
					case 62:
					case 92:
					case 93:
						gameState.openDialogPage(event.data, event.action);
						return;
					case 63:
						gameState.openPage98();
						return;
					case 64:
						gameState.openScreen64();
						return;
					case 65:
						showMessageBox();
						return;
					case 66:
						setCursor((short) 46);
						return;
					case 69:
						gameState.openScreen69();
						return;
					case 70:
						gameState.openScreen70();
						return;
					case 74:
						// Screen 74 is refused when the hero already has a guild (guildId 1 or
						// more). Otherwise it falls into the default branch and opens screen 74.
						if (gameState.player.guildId >= 1) {
							gameState.messageBox.show("Ba\u0323n \u0111a\u0303 co\u0301 bang");
							return;
						}
						// falls through to open the screen
					default:
						setCursor(screen);
						break;
					case 75:
						gameState.actionPanel.sendJoinBattle();
						return;
					case 77:
						gameState.openScreen77();
						return;
					case 78:
						gameState.openScreen69();
						return;
					case 79:
						gameState.openScreen79(true);
						return;
					case 80:
						gameState.openScreen80(true, false);
						return;
					case 81:
						gameState.openScreen69();
						return;
					case 83:
						gameState.openScreen83((byte) 10, (byte) 0);
						return;
					case 84:
						gameState.openScreen84();
						return;
					case 94:
						gameState.actionPanel.sendUpgrade();
						return;
					case 95:
						gameState.openScreen95();
						return;
					case 96:
						gameState.openScreen96(false);
						return;
					case 97:
						gameState.openScreen97();
						return;
					case 98:
						gameState.resetFields();
						itemIndex = 0;
						setCursor((short) 45);
						return;
					case 99:
						gameState.openScreen99();
						return;
					case 100:
						gameState.openScreen100();
						return;
					case 101:
						gameState.openScreen79(false);
						return;
					case 102:
						gameState.openScreen80(false, false);
						return;
					case 103:
						gameState.openScreen69();
						return;
					case 104:
						gameState.openScreen69();
						return;
					case 111:
					case 112:
					case 113:
					case 114:
						// Creating a clan needs no clan, the other clan actions need one
						if (screen == 111) {
							if (gameState.player.clanId > 0) {
								gameState.messageBox.show("Ba\u0323n \u0111a\u0303 co\u0301 gia t\u00f4\u0323c");
								// This break leaves the screen switch and reaches the return
								// below, so a refused clan action opens nothing.
								break;
							}
						} else if (gameState.player.clanId < 1) {
							gameState.messageBox.show("Ba\u0323n kh\u00f4ng co\u0301 gia t\u00f4\u0323c");
							break;
						}
						switch (screen) {
							case 111:
								setCursor((short) 111);
								return;
							case 112:
								gameState.itemPanel.sendInvite(gameState.player.clanId);
								return;
							case 113:
								gameState.itemPanel.sendLeave();
								return;
							case 114:
								// Sub-screen 1101 is opened before the management panel.
								gameState.openSubScreen((short) 1101);
								gameState.itemPanel.sendUpgrade();
								break;
							default:
								break;
						}
						return;
					case 117:
						gameState.openScreen117();
						return;
					case 177:
						gameState.openPage128((byte) 0);
						return;
				}
				return;
			}
		}
	}

	/**
	 * Each call clears session fields and replaces dialog with a new form, id 9, that reports to
	 * this screen, then shows it through DialogManager.
	 */
	public final void showMessageBox() {
		gameState.resetFields();
		dialog = null;
		dialog = new InputForm("Ti\u0300m ha\u0300ng", this, 9);
		DialogManager.getInstance().show(dialog);
	}

	private void handleInput2() {
		if (tickDialog()) {
			// When a dialog consumed this tick, soft keys -6 and -7 in state 4 return to state 1
			// without further handling.
			if (state == 4 && (pendingKey == -6 || pendingKey == -7)) state = 1;
			return;
		}
		// This is read from the entry chosen on an earlier key press, before dialog2 is reassigned
		// below. It stays -1 while no entry has been chosen.
		int selectedTarget = -1;
		if (null != dialog2) {
			selectedTarget = dialog2.targetId;
		}
		switch (state) {
			case 0:
				// Key -2 moves the selection back, wrapping from 0 to the last usable slot, which
				// is the smaller of bucket size and channel limit, minus 1. For example, size 3
				// with limit 20 wraps to 2, and size 30 with limit 20 wraps to 19. An empty bucket
				// yields -1, which the clamp below turns into 0.
				if (pendingKey == -2) {
					if (selectedIndex == 0) {
						if (gameState.buckets[pageIndex].size() < Actions.maxCounts[pageIndex]) {
							selectedIndex = (byte) (gameState.buckets[pageIndex].size() - 1);
						} else {
							selectedIndex = (byte) (Actions.maxCounts[pageIndex] - 1);
						}
					} else {
						selectedIndex = (byte) (selectedIndex - 1);
					}
					if (selectedIndex < 0) {
						selectedIndex = 0;
					}
					gameState.setSelection(pageIndex, selectedIndex);
				} else if (pendingKey == -1) {
					// Key -1 moves the selection forward with the same limit, wrapping to 0 after
					// the last usable slot. For example, with size 3, index 2 goes to 0.
					if (gameState.buckets[pageIndex].size() < Actions.maxCounts[pageIndex]) {
						if (selectedIndex == gameState.buckets[pageIndex].size() - 1) {
							selectedIndex = 0;
						} else {
							selectedIndex = (byte) (selectedIndex + 1);
						}
					} else if (selectedIndex == Actions.maxCounts[pageIndex] - 1) {
						selectedIndex = 0;
					} else {
						selectedIndex = (byte) (selectedIndex + 1);
					}
					if (selectedIndex < 0) {
						selectedIndex = 0;
					}
					gameState.setSelection(pageIndex, selectedIndex);
				} else if (pendingKey == -3) {
					selectedIndex = 0;
					if (pageIndex == 0) {
						pageIndex = 7;
					} else {
						pageIndex = (byte) (pageIndex - 1);
					}
					gameState.categoryOpen[pageIndex] = false;
					refreshChannel();
				} else if (pendingKey == -4) {
					selectedIndex = 0;
					if (pageIndex == 7) {
						pageIndex = 0;
					} else {
						pageIndex = (byte) (pageIndex + 1);
					}
					gameState.categoryOpen[pageIndex] = false;
					refreshChannel();
				} else if (pendingKey != -6 && pendingKey != -5) {
					if (pendingKey == -7) {
						leaveChat();
					} else if (pendingKey == 35) {
						switch (pageIndex) {
							case 0:
								if (gameState.buckets[pageIndex].size() > 0) {
									dialog2 = (ActionMode) gameState.buckets[pageIndex].elementAt(selectedIndex);
									if (selectedTarget == ((CharacterStats) player).playerId) {
										gameState.messageBox.show("Kh\u00f4ng th\u00ea\u0309 thao ta\u0301c v\u01a1\u0301i ba\u0309n th\u00e2n");
									} else {
										if (dialog2.actionType != 7) {
											// The page switches to the entry's action type. Type 1
											// opens dialog 2 addressed to the entry's name, any
											// other type opens dialog 1 on the new page, and type
											// 7 does nothing.
											pageIndex = dialog2.actionType;
											refreshChannel();
											if (dialog2.actionType == 1) {
												openDialog(2, (boolean) false, dialog2.targetName, 0);
											} else {
												openDialog(1, (boolean) false, null, pageIndex);
											}
										}
									}
								}
								break;
							case 1:
								if (gameState.buckets[pageIndex].size() > 0) {
									dialog2 = (ActionMode) gameState.buckets[pageIndex].elementAt(selectedIndex);
									if (selectedTarget == ((CharacterStats) player).playerId) {
										gameState.messageBox.show("Kh\u00f4ng th\u00ea\u0309 thao ta\u0301c v\u01a1\u0301i ba\u0309n th\u00e2n");
									} else {
										openDialog(2, (boolean) false, dialog2.targetName, 1);
									}
								} else {
									// On an empty page 1 there is no entry to reply to, so dialog
									// 1 opens with an empty name.
									openDialog(1, (boolean) false, "", 1);
								}
								break;
							case 2:
								// Page 2 needs a non-empty actorMap, page 3 needs clanId (a family) of at
								// least 1, and page 4 needs a guild name. Composing on page 7 does
								// nothing.
								if (gameState.actorMap.size() > 0) {
									openDialog(1, (boolean) false, null, pageIndex);
								} else {
									gameState.messageBox.show("Ba\u0323n kh\u00f4ng trong \u0111\u00f4\u0323i kh\u00f4ng th\u00ea\u0309 g\u01b0\u0309i tin \u0111\u00f4\u0323i!");
								}
								break;
							case 3:
								if (player.clanId < 1) {
									gameState.messageBox.show("Ba\u0323n ch\u01b0a va\u0300o gia t\u00f4\u0323c kh\u00f4ng th\u00ea\u0309 g\u01b0\u0309i tin gia t\u00f4\u0323c!");
								} else {
									openDialog(1, (boolean) false, null, pageIndex);
								}
								break;
							case 4:
								if (StringUtil.isEmpty(player.guildName)) {
									gameState.messageBox.show("Ba\u0323n ch\u01b0a va\u0300o bang kh\u00f4ng th\u00ea\u0309 g\u01b0\u0309i tin bang!");
								} else {
									openDialog(1, (boolean) false, null, pageIndex);
								}
								break;
							case 7:
								break;
							default:
								openDialog(1, (boolean) false, null, pageIndex);
								break;
						}
					} else if (pendingKey >= 49 && pendingKey < 57) {
						// The MIDP number keys '1' to '8' (codes 49 to 56) jump straight to pages
						// 0 to 7. For example, code 52 selects page 3.
						pageIndex = (byte) ((pendingKey - 49) % 8);
						refreshChannel();
					}
				} else if (gameState.buckets[pageIndex].size() > 0) {
					// Outside pages 0 to 6, an entry only opens menu item 66, and only when it has
					// both a cost and a submenu.
					if (pageIndex < 0 || pageIndex > 6) {
						dialog2 = (ActionMode) gameState.buckets[pageIndex].elementAt(selectedIndex);
						if (dialog2.cost > 0 && dialog2.subMenu != null) {
							gameState.menu.select((short) 66);
						}
					} else {
						dialog2 = (ActionMode) gameState.buckets[pageIndex].elementAt(selectedIndex);
						selectedId = dialog2.targetId;
						// The player's own entry is rejected before any dialog or menu opens.
						if (selectedId == ((CharacterStats) player).playerId) {
							gameState.messageBox.show("Kh\u00f4ng th\u00ea\u0309 thao ta\u0301c v\u01a1\u0301i ba\u0309n th\u00e2n");
							return;
						}
						if (dialog2.needsTarget) {
							selectedId = selectedId;
							openDialog(2, (boolean) false, dialog2.targetName, 0);
							return;
						}
						// An entry without a name, or with id -1, gets a standalone option menu
						// (state 3), and only when it has a cost and a submenu. Otherwise the key
						// does nothing.
						if (StringUtil.isEmpty(dialog2.targetName) || selectedId == -1) {
							if (dialog2.cost > 0 && dialog2.subMenu != null) {
								optionMenu = new ChoiceMenu(dialog2.createMenu());
								optionMenu.setItems(dialog2.menuArgs());
								state = 3;
								listIndex = 0;
							}
						} else {
							// A named entry opens the context menu in state 1 and remembers the
							// name for later actions.
							currentName = dialog2.targetName;
							state = 1;
							pageIndex2 = 0;
							gameState.menu.setState((byte) 3, (boolean) true);
							if (dialog2.subMenu != null) {
								byte extraCount = 0;
								Effect effect1 = null;
								Effect effect2 = null;
								// The extra entries are appended after the menu's existing items:
								// 66 when the entry has a cost, 76 when it has a requirement. For
								// example, 4 existing items with both extras give a 6-slot array,
								// with 66 at index 4 and 76 at index 5. With only a requirement,
								// 76 lands at index 4, because index advances only after 66 is
								// placed.
								if (dialog2.cost > 0) {
									effect1 = new Effect((short) 66, Actions.labels[66]);
									extraCount = 1;
								}
								if (dialog2.requirement > 0) {
									effect2 = new Effect((short) 76, Actions.labels[76]);
									extraCount++;
								}
								if (extraCount > 0) {
									Effect[] oldItems = gameState.menu.getItems();
									Effect[] newItems = new Effect[oldItems.length + extraCount];
									byte k;
									for (k = 0; k < oldItems.length; k++) {
										newItems[k] = oldItems[k];
									}
									int index = (int) oldItems.length;
									if (effect1 != null) {
										effect1.setActive((boolean) true);
										newItems[index] = effect1;
										index = (int) (index + 1);
									}
									if (effect2 != null) {
										effect2.setActive((boolean) true);
										newItems[index] = effect2;
									}
									gameState.menu.setItems(newItems);
								}
							}
							gameState.menu.show();
						}
					}
				}
				break;
			case 1:
			case 3:
				gameState.menu.handleKey(pendingKey);
				break;
			case 2:
				// In state 2, keys -5, -6 and -7 return to state 1, and any other key dismisses
				// the popup.
				if (pendingKey != -7 && pendingKey != -6 && pendingKey != -5) {
					dismissPopup();
				} else {
					state = 1;
				}
				break;
			case 5:
				handleKeyEvent(pendingKey);
				break;
			case 6:
				gameState.boardRenderer.onKey(pendingKey);
				break;
		}
	}

	/**
	 * Closes every category and clears the message box, cache and scene. It then keeps the current
	 * page in columnIndex and returns to the screen stored in pendingAction3.
	 */
	public final void leaveChat() {
		gameState.messageBox.clear();
		for (byte index = 0; index < gameState.categoryOpen.length; index++) {
			gameState.categoryOpen[index] = false;
		}
		GameSession.cache.clear();
		gameState.gameScene.clear();
		columnIndex = pageIndex;
		setScreen((short) pendingAction3, (boolean) true);
	}

	/**
	 * Trims the current channel to its limit by dropping the oldest entries first, then selects
	 * the newest one. For example, limit 20 with 23 entries removes 3 and selects 19. An empty
	 * channel selects 0. The selection is a byte, so limits must keep size − 1 within 127.
	 */
	public final void refreshChannel() {
		int size = gameState.buckets[pageIndex].size();
		int maxSize = Actions.maxCounts[pageIndex];
		// Drop the oldest entries until the channel fits its limit
		while (size > maxSize) {
			gameState.buckets[pageIndex].removeElementAt(0);
			size--;
		}
		selectedIndex = (byte) (size - 1);
		if (selectedIndex < 0) selectedIndex = 0;
		gameState.setSelection(pageIndex, selectedIndex);
	}

	private void handleKeyCommand() {
		switch (pendingKey) {
			case -7:
			case -6:
				gameState.clearState();
				// -7 and -6 lead to the same screen. visible is true only for -6.
				visible = pendingKey == -6;
				setScreen((short) 11, true);
				return;
			case 35: // key #
				gameState.clearState();
				setScreen((short) 21, true);
				break;
			case 42: // key *
				// Screen 12 opens only when it is not already current and the connection reports
				// ready. Otherwise the key does nothing.
				if (screenId != 12 && gameState.connection.isReady()) {
					gameState.clearState();
					setScreen((short) 12, true);
					return;
				}
				break;
			case 57: // key 9
				gameState.infoVisible = !gameState.infoVisible;
				return;
			default:
				break;
		}
	}

	/**
	 * This always reads entry 0 of the widget at group.
	 */
	public final Editor getItemSlot(byte group, int slotIdx) {
		return getBaseItem(group).getBagSlot(0);
	}

	public final Candidate getUpgradeSlot(byte group, int slotIdx) {
		return getBaseItem(group).getTabPage(0);
	}

	public final Candidate getCostItem(int idx) {
		return ((Candidate) menu.getWidget((byte) idx));
	}

	public final Editor getItemAt(int idx) {
		return ((Editor) menu.getWidget((byte) idx));
	}

	private EditItem getEquipSlot(int idx) {
		return ((EditItem) menu.getWidget((byte) idx));
	}

	public final InfoPanel getStatItem(int idx) {
		return ((InfoPanel) menu.getWidget((byte) idx));
	}

	/**
	 * Each widget accessor casts the widget at idx, so the index must hold that type or a
	 * ClassCastException is thrown. idx is narrowed to byte first.
	 */
	public final ActiveSlot getBaseItem(int idx) {
		return ((ActiveSlot) menu.getWidget((byte) idx));
	}

	private HelpItem getSpriteItem(int idx) {
		return ((HelpItem) menu.getWidget((byte) idx));
	}

	private HelpPage getEffectItem(int idx) {
		return ((HelpPage) menu.getWidget((byte) idx));
	}

	private TextLabel getSkillItem(int idx) {
		return ((TextLabel) menu.getWidget((byte) idx));
	}

	private Cell getAbilityItem(int idx) {
		return ((Cell) menu.getWidget((byte) idx));
	}

	private void resetUpgradeState() {
		player.stateTimer = 0;
		gameState.running = false;
		if (gameState.friendList != null) {
			gameState.friendList.clear();
		}
		gameState.objectManager.readNpcData();
		((EffectBaseSession) gameState.objectManager).selection = -1;
		player.reset();
		gameState.menu.select((byte) -1);
		gameState.connection.reset();
		busy2 = true;
		// The new CharacterScreen is assigned before switching to screen -10.
		gameState.screen = new CharacterScreen(gameState);
		Config.soundPlayer.stop();
		setScreen((short) -10, true);
		Config.resetView();
	}

	private void drawMenuFrame() {
		// When drawDetailPanel returns true it has taken the frame, and nothing else is drawn.
		if (drawDetailPanel(graphics, (byte) 0, true))
			return;
		Draw.drawTitle("Luy\u00ea\u0323n thu\u0301 thu\u00e2\u0323t", graphics);
		Draw.drawSoftKeys((byte) -1, (byte) 1, graphics);
		if (menu != null) {
			menu.paint(graphics);
			// The hint appears only when the selected widget, read as a TabPage, has a count above
			// 0.
			if (getCostItem(menu.selectedIndex)
					.getCount() > 0) {
				Draw.drawHint(
						"Phi\u0301m 0 ki\u00ea\u0309m tra", graphics);
			}
		}
	}

	/**
	 * This starts a new seal session by replacing sealParams and primaryGroups, whose 3 entries match
	 * the three slot rows of the header's first box. The group and slotIdx arguments are the
	 * scroll and cursor saved in keyBuffer.
	 */
	private void initUpgradeScreen(byte group, byte slotIdx) {
		maxedOut = true;
		keyBuffer = new byte[2];
		gameState.sealParams = new byte[4];
		gameState.primaryGroups = new SkillGroup[3];
		subMode = 0;
		menu = new ResourceFile();
		menu.load("data/ui/SinglePack.bin");

		Editor item = getItemAt(0);
		item.owner = this;
		item.setItems(inventory.items);
		((Widget) item).y = 70;
		// Null entries are left as they are. Every other item is filtered out unless it is
		// category 2 with subtype 3 or 4.
		for (int i = 0; i < inventory.items.length; i++) {
			if (inventory.items[i] != null) {
				byte slotType = Clock.getCategory(inventory.items[i].typeCode);
				byte itemType = Clock.getSubType(inventory.items[i].typeCode);
				if (slotType == 2 && (itemType == 4 || itemType == 3)) {
					continue;
				}
				item.setFiltered((byte) i, true);
			}
		}
		refreshList((byte) 0);
		// Scroll and cursor are set only after the list is filtered and refreshed.
		item.scrollTop = group;
		item.cursor = slotIdx;
	}

	private boolean hasItemOfTier(byte tier) {
		// A null secondaryGroups means no tier is present, and the method returns false.
		for (int i = 0; gameState.secondaryGroups != null
				&& i < gameState.secondaryGroups.length; i++) {
			if (gameState.secondaryGroups[i].itemId == tier) {
				return true;
			}
		}
		return false;
	}

	private void drawSubState(Graphics g) {
		int lineH = Config.fontHeight + 4;
		switch (subMode) {
			case 0:
				Draw.drawTitle(
						"Cho\u0323n trang s\u01b0\u0301c l\u01b0ng va\u0300 th\u0103\u0301t l\u01b0ng", g);
				if (menu != null) {
					menu.paint(g);
				}
				g.setColor(0xffffff);
				g.drawString(
						"Cho\u0323n trang s\u01b0\u0301c l\u01b0ng va\u0300 th\u0103\u0301t l\u01b0ng c\u00e2\u0300n chu\u0301 h\u00f4\u0300n",
						120, 40, Graphics.HCENTER | Graphics.TOP);
				Draw.drawSoftKeys((byte) 0, (byte) 1, g);
				Draw.drawHint("Phi\u0301m 0 ki\u00ea\u0309m tra", g);
				break;
			case 1:
				drawItemHeader();
				drawItemList();
				Draw.drawSoftKeys((byte) 0, (byte) 1, g);
				break;
			case 2:
				drawItemHeader();
				drawItemList();

				// drawItemHeader's third box starts at contentTop + 7 * lineH + 6, so this row
				// sits 2 px inside it. With fontHeight 14, lineH is 18 and the row is at
				// contentTop + 134.
				int upgradeY = Config.contentTop + lineH * 3 + lineH * 4 + 8;
				g.setColor(0xffffff);
				String lbl = "Th\u0103ng c\u00e2\u0301p c\u00e2\u0300n:";
				g.drawString(lbl, 10,
						upgradeY, 0);
				int coinX = Config.font.stringWidth(lbl) + 14;
				String coinLbl = "Xu:";
				g.drawString(coinLbl, coinX, upgradeY, 0);
				int coinW = Config.font.stringWidth(coinLbl);
				Draw.drawAmount((Image) null,
						gameState.primaryGroups[cursorPos].cost, coinW + coinX,
						upgradeY, (byte) 2, 7590856, g);
				int amt = gameState.primaryGroups[cursorPos].rank;
				// The preview swaps the slot's current bonus for the next one. For example, rating
				// 120, ratingBonus 15 and rank 10 show "->125".
				String costTxt = "->" + (inventory.items[selectedItem].rating
						+ gameState.primaryGroups[cursorPos].ratingBonus - amt);
				// The x position is the width of the header's rating line, which drawItemHeader
				// draws at x 15, plus 17. This puts the preview about 2 px after the rating on the
				// same row.
				Draw.drawText(costTxt, Config.font.stringWidth(
								"\u0110a\u0301nh gia\u0301 trang bi\u0323:"
								+ inventory.items[selectedItem].rating) + 17,
						Config.contentTop + lineH, 0, -1, Palette.valueColor, g);

				upgradeY += lineHeight;
				String bonusLbl = "\u0110\u00f4\u0323 tha\u0300nh tha\u0323o:";
				int bonusW = Config.font.stringWidth(bonusLbl);
				Draw.drawText(bonusLbl, 8, upgradeY, 0, -1, 7590856, g);
				int barW = 232 - bonusW - 10;
				Draw.fillBar(bonusW + 8, upgradeY, barW,
						Config.fontHeight, 0, 0, Palette.barBackColor, -1, g);
				// Multiplying before dividing keeps the integer fill from truncating to 0. With
				// barW 150 and proficiency 37 the fill is 55 px. Proficiency above 100 draws past
				// the background bar.
				Draw.fillBar(bonusW + 8, upgradeY,
						barW * this.gameState.primaryGroups[cursorPos].tier / 100,
						Config.fontHeight, 0, 0, Palette.barFillColor, -1, g);
				Draw.drawText(
						"" + this.gameState.primaryGroups[cursorPos].tier + "%",
						(bonusW + 8) + barW / 2, upgradeY, 17,
						-1, Palette.oldValueColor, g);
				Draw.drawCommands(
						"Th\u0103ng c\u00e2\u0301p", "Tr\u01a1\u0309 v\u00ea\u0300", g);
				break;
			case 3:
				drawItemHeader();
				drawItemList();
				Editor slot = getItemAt(this.menu.selectedIndex);
				if (slot.getSelectedItem() != null) {
					if (hasItemOfTier(slot.getSelectedId())) {
						String msg = ("->"
								+ (inventory.items[selectedItem].rating + gameState.secondaryGroups[indexOfTier(
										getItemAt(this.menu.selectedIndex).getSelectedId())].ratingBonus));
						g.drawString(msg, (Config.font
										.stringWidth(
												"\u0110a\u0301nh gia\u0301 trang bi\u0323:" +
														inventory.items[selectedItem].rating)
								+ 17),
								Config.contentTop + lineH, 0);
					}
				}
				if (menu != null) {
					menu.paint(g);
				}
				break;
			case 4:
				drawItemHeader();
				drawItemList();
				if (optionMenu != null) {
					optionMenu.paint(g);
				}
				break;
			case 5:
				drawItemHeader();
				drawItemList();
				Draw.drawConfirm(g,
						"Sau khi go\u0303 v\u01a1\u0303 m\u00e2\u0301t ba\u0309o tha\u0323ch, xa\u0301c nh\u00e2\u0323n go\u0303 v\u01a1\u0303 kh\u00f4ng?",
						"Xa\u0301c nh\u00e2\u0323n",
						"Tr\u01a1\u0309 v\u00ea\u0300");
				break;
			case 6:
				drawDetailPanel(graphics, (byte) (1), false);
				break;

			case 7:
				drawItemHeader();
				drawItemList();
				Editor item = getItemAt(this.menu.selectedIndex);
				if (hasItemOfTier(item.getSelectedId())) {
					String msg = "->"
							+ (inventory.items[selectedItem].rating + gameState.secondaryGroups[indexOfTier(
									getItemAt(this.menu.selectedIndex).getSelectedId())].ratingBonus);
					g.drawString(msg, Config.font.stringWidth(
											"\u0110a\u0301nh gia\u0301 trang bi\u0323:"
											+ inventory.items[selectedItem].rating)
									+ 17,
							Config.contentTop + lineH, 0);
				}
				if (menu != null) {
					menu.paint(g);
				}
				Draw.drawConfirm(g, "Xa\u0301c nh\u00e2\u0323n chu\u0301 h\u00f4\u0300n kh\u00f4ng?",
						"Xa\u0301c nh\u00e2\u0323n",
						"Tr\u01a1\u0309 v\u00ea\u0300");
				break;
			case 8:
				Draw.drawConfirm(g, "", "Xa\u0301c nh\u00e2\u0323n", "Tr\u01a1\u0309 v\u00ea\u0300");
				lbl = "Th\u0103ng c\u00e2\u0301p c\u00e2\u0300n";
				Draw.drawText(lbl,
						60,
						((320 - (2 * lineHeight + (lineHeight >> 1))) >> 1), Config.imageAnchor,
						-1, Palette.dialogTextColor, g);
				Draw.drawAmount((Image) null, gameState.primaryGroups[cursorPos].cost,
						60 + Config.font.stringWidth(lbl) + 5,
						((320 - (2 * lineHeight + (lineHeight >> 1))) >> 1), (byte) 2, 7590856, g);
				break;
		}
	}

	private byte indexOfTier(byte tier) {
		for (byte i = 0; this.gameState.secondaryGroups != null
				&& i < this.gameState.secondaryGroups.length; i++) {
			if (this.gameState.secondaryGroups[i].itemId == tier) {
				return i;
			}
		}
		// The fallback 0 is not reached from this class's callers, because each one checks
		// hasItemOfTier with the same id first.
		return 0;
	}

	private void drawItemHeader() {
		Draw.drawTitle(
				"Chu\u0301 h\u00f4\u0300n trang s\u01b0\u0301c l\u01b0ng, th\u0103\u0301t l\u01b0ng", graphics);
		int lineH = Config.fontHeight + 4;
		int startY = Config.contentTop;
		int pad = 15;

		drawItemSlot(pad, startY, graphics,
				inventory.items[selectedItem], false, true);
		drawItemEntry(
				inventory.items[selectedItem], 40,
				startY, graphics, false);

		startY += lineH;
		graphics.setColor(0xffffff);
		graphics.drawString(
				"\u0110a\u0301nh gia\u0301 trang bi\u0323:"
						+ inventory.items[selectedItem].rating,
				pad, startY, 0);

		startY += lineH + 2;
		int boxH = lineH * 3;
		Draw.drawBox(4, startY, 232, boxH, 0x1f4253,
				graphics);

		startY += boxH + 2;
		boxH = lineH << 1;
		Draw.drawBox(4, startY, 232, boxH, 0x1f4253,
				graphics);

		startY += boxH + 2;
		// The third box stretches to 2 px above y 296 whatever rows precede it.
		boxH = ((296) - startY - 2);
		Draw.drawBox(4, startY, 232, boxH, 0x1f4253,
				graphics);

		if (subMode == 1)
			graphics.setColor(0x808080);
		else
			graphics.setColor(Palette.selectionColor);
		// Rows 2 to 4 are the soul slot rows drawn by drawItemList, so cursorPos picks the
		// highlighted row. The highlight is grey in subMode 1.
		graphics.fillRect(5, Config.contentTop + (2 + cursorPos) * lineH + 2,
				230, lineH - 2);
	}

	private void drawItemList() {
		int lineH = Config.fontHeight + 4;

		for (int i = 0; i < gameState.groupCount; i++) {
			Draw.drawSlotFrame(10, Config.contentTop + (2 + i) * lineH + 2, 0, 0,
					true, graphics);
			if (!gameState.primaryGroups[i].selected) {
				graphics.setColor(0xffffff);
				graphics.drawString("Ch\u01b0a chu\u0301 h\u00f4\u0300n", 30, Config.contentTop + (i + 2) * lineH + 4, 0);
			} else {
				if (gameState.primaryGroups[i].groupId > -1) {
					Image img = (Image) GameSession.cache
											.get(String
													.valueOf(gameState.primaryGroups[i].groupId));
					// An icon that is not yet in the cache is skipped for this frame. Only iconId
					// -1 falls back to emptyIcon.
					if (img != null) {
						graphics.drawImage(img, 12, Config.contentTop + (2 + i) * lineH + 4, 0);
					}
				} else {
					// fontSize holds GameConfig.imageAnchor and is passed as the anchor.
					graphics.drawImage(Config.emptyIcon, 10, Config.contentTop + (2 + i) * lineH + 4, fontSize);
				}
				graphics.setColor(Palette.valueColor);
				graphics.drawString(
						"" + gameState.primaryGroups[i].groupName, 33, Config.contentTop + (2 + i) * lineH + 4,
						0);
			}
		}

		graphics.setColor(Palette.valueColor);
		String[] descLines;
		int descY;
		switch (subMode) {
			case 1:
			case 4:
				if (gameState.primaryGroups[cursorPos].selected) {
					for (int i = 0; i < gameState.primaryGroups[cursorPos].subCount; i++) {
						graphics.drawString(
								"" + gameState.primaryGroups[cursorPos].subNames[i],
								8, Config.contentTop + (5 + i) * lineH + 6, 0);
					}
				}
				String info = "\u00c2\u0301n xa\u0301c nh\u00e2\u0323n cho\u0323n ti\u00ea\u0301n ha\u0300nh chu\u0301 h\u00f4\u0300n, th\u0103ng c\u00e2\u0301p, go\u0303 v\u01a1\u0303";
				descLines = StringUtil.wrap(info, 224, '|');
				// The text is wrapped only to count its lines, so its bottom ends 2 px above y
				// 296. Two lines with rowStep 16 start at y 262.
				descY = 296 - descLines.length * lineHeight - 2;
				Draw.drawWrapped(info, 8, descY, Palette.valueColor, graphics);
				break;
			case 2:
				for (int i2 = 0, i = 0; i < gameState.primaryGroups[cursorPos].subCount; i++) {
					int lblW = Config.font.stringWidth(gameState.primaryGroups[cursorPos].subNames[i]);
					graphics.setColor(Palette.oldValueColor);
					graphics.drawString(
							"" + gameState.primaryGroups[cursorPos].subNames[i],
							8, Config.contentTop + (5 + i) * lineH + 6, 0);
					graphics.drawString(
							"->", 8 + lblW + 5, Config.contentTop + (5 + i) * lineH + 6, 0);
					graphics.setColor(Palette.valueColor);
					graphics.drawString(
							"" + gameState.primaryGroups[cursorPos].optionNames[i],
							20 + lblW + 8, Config.contentTop + (5 + i) * lineH + 6,
							0);
				}
				break;
			case 3:
				Editor slot = getItemAt(this.menu.selectedIndex);
				if (slot.getSelectedItem() != null) {
					for (int i = 0; i < this.gameState.secondaryGroups.length; i++) {
						byte tier = this.gameState.secondaryGroups[i].itemId;
						if (slot.getSelectedId() == tier) {
							for (int j3 = 0; j3 < this.gameState.secondaryGroups[i].subCount; j3++) {
								graphics.drawString(
										"" + this.gameState.secondaryGroups[i].subNames[j3],
										8, Config.contentTop + (5 + j3) * lineH + 6, 0);
							}
						}
					}
				}
				break;
		}
	}

	/**
	 * The cache is keyed by the id's decimal string. The session is asked, with code 5, only when
	 * that key is missing.
	 */
	public final void ensureImageLoaded(short id) {
		if (!GameSession.cache
				.containsKey(String.valueOf(id))) {
			gameState.applyIdValue((byte) 5, id);
		}
	}

	private void updateSubState(int key) {
		int count;
		switch (subMode) {
			case 0:
				// Leaving the screen drops the cached icon of each slot whose counts2 entry is not
				// -1, then releases the list and ends the seal session before switching to
				// pendingAction3.
				if (this.pendingKey == -7) {
					if (counts2 != null) {
						for (int i2 = 0; i2 < counts2.length; i2++) {
							if (counts2[i2] != -1 &&
									gameState.primaryGroups[i2] != null) {
								GameSession.cache
										.remove(String
												.valueOf(gameState.primaryGroups[i2].groupId));
							}
						}
					}
					if (menu != null) {
						menu.release();
						menu = null;
					}
					gameState.endSealSession();
					counts2 = null;
					keyBuffer = null;
					setScreen(pendingAction3, true);
				} else {
					if (this.pendingKey == -6 || this.pendingKey == -5) {
						// The list position is saved before anything else, so a later -7 in
						// subMode 1 can rebuild the list at the same scroll and cursor.
						Editor item = getItemAt(this.menu.selectedIndex);
						this.keyBuffer[0] = item.scrollTop;
						this.keyBuffer[1] = item.cursor;
						selectedItem = item.getSelectedId();
						gameState.clearSealInfo();
						if (inventory.items[selectedItem] != null) {
							byte slotType = Clock
									.getCategory(inventory.items[selectedItem].typeCode);
							byte itemType = Clock
									.getSubType(inventory.items[selectedItem].typeCode);
							// This is the same category 2, subtype 3 or 4 test that
							// initUpgradeScreen uses to keep items visible. Any other item sends
							// no request.
							if (slotType == 2 && (
									itemType == 4 || itemType == 3)) {
								gameState.requestItemSeal((byte) selectedItem);
							}
						}
					} else {
						if (this.pendingKey == 48) {
							Editor item = getItemAt(this.menu.selectedIndex);
							gameState.requestItemDetail((byte) 0, (byte) 0,
									item.getSelectedId());
							subMode = 6;
						}
					}
				}
				// After -7 above, menu is null, so this check keeps the key from reaching a
				// released menu. Every other key, including confirm, still goes to the list.
				if (menu != null) {
					menu.handleKey(key);
				}
				break;
			case 1:
				if (this.pendingKey == -7) {
					subMode = 0;
					initUpgradeScreen(keyBuffer[0],
							this.keyBuffer[1]);
				} else if (this.pendingKey == -2) {
					// cursorPos stays within 0 to groupCount - 1. -2 moves it down a row and -1
					// moves it up.
					if (cursorPos < gameState.groupCount - 1) {
						cursorPos += 1;
					}
				} else if (this.pendingKey == -1) {
					if (cursorPos > 0) {
						cursorPos -= 1;
					}
				} else if (this.pendingKey == -6 || this.pendingKey == -5) {
					// subMode 4 is set first and is replaced by 3 below when the slot is not yet
					// sealed.
					subMode = 4;
					if (gameState.primaryGroups[cursorPos].selected) {
						optionMenu = new ChoiceMenu(new String[] {
							"Th\u0103ng c\u00e2\u0301p",
							"Go\u0303 v\u01a1\u0303"
						});
					} else {
						subMode = 3;
						menu = new ResourceFile();
						menu.load("data/ui/SinglePack.bin");
						final Editor item = getItemAt(0);
						((Widget) item).y = (short) ScreenLayout.listTop;
						item.height = (short) (296 - ((Widget) item).y);
						item.owner = this;
						item.setItems(inventory.gems);
						count = inventory.gems.length;
						// Gem index i is compared against the itemId values of secondaryGroups, so
						// a gem stays visible only if a group has an itemId equal to its index.
						for (byte i = 0; i < count; ++i) {
							if (!this.hasItemOfTier(i)) {
								item.setFiltered(i, true);
							}
						}
						this.refreshList((byte) (2));
					}
				}
				break;
			case 2:
				if (this.pendingKey == -7) {
					subMode = 1;
				} else if (this.pendingKey == -6 || this.pendingKey == -5) {
					// maxedOut is set by initUpgradeScreen, so the first upgrade on a freshly
					// opened list goes through the subMode 8 confirm. Only that confirm clears the
					// flag, so later upgrades on the same list send at once.
					if (this.maxedOut) {
						subMode = 8;
						return;
					}
					// The action code is 1 here and from subMode 8. It is 2 from subMode 5, and 0
					// with a gem id from subMode 7.
					gameState.sendSealAction((byte) selectedItem,
							(byte) cursorPos, (byte) 1, (byte) 0,
							(byte) -1);
					gameState.previewSealAction((byte) selectedItem,
							(byte) cursorPos, (byte) 1, (byte) 0);
				}
				break;
			case 3:
				if (this.pendingKey == -7) {
					subMode = 1;
				} else if (this.pendingKey == -6 || this.pendingKey == -5) {
					Editor slot = getItemAt(0);
					// Confirm moves on only for a gem left visible by the tier filter. Confirm and
					// -7 are never passed to the list here, unlike subMode 0.
					if (!slot.isFiltered(slot.getSelectedId())) {
						subMode = 7;
						return;
					}
				} else if (this.menu != null) {
					this.menu.handleKey(key);
				}
				break;
			case 4:
				optionMenu.handleKey(pendingKey);
				// Results other than -2, 0 and 1 leave optionMenu open and subMode at 4.
				switch (optionMenu.getResult()) {
					case -2:
						subMode = 1;
						optionMenu = null;
						break;
					case 0:
						subMode = 2;
						optionMenu = null;
						break;
					case 1:
						optionMenu = null;
						subMode = 5;
						break;
				}
				break;
			case 5:
				if (this.pendingKey == -7) {
					subMode = 1;
				} else if (this.pendingKey == -6 || this.pendingKey == -5) {
					gameState.sendSealAction((byte) selectedItem,
							(byte) cursorPos, (byte) 2, (byte) 0,
							(byte) -1);
					subMode = 1;
				}
				break;
			case 6:
				// Up and down only scroll the detail dialog, so they return before the back and
				// confirm handling.
				if (this.pendingKey == -1 || this.pendingKey == -2) {
					tickDialog();
					return;
				}
				if (this.pendingKey == -7) {
					subMode = 0;
				} else if (this.pendingKey == -6 || this.pendingKey == -5) {
					subMode = 0;
				}
				break;
			case 7:
				if (this.pendingKey == -7) {
					subMode = 3;
				} else if (this.pendingKey == -6 || this.pendingKey == -5) {
					// The seal is sent only if the gem's tier is still present. Either way the
					// screen returns to the gem list.
					if (hasItemOfTier(getItemAt(this.menu.selectedIndex).getSelectedId())) {
						gameState.sendSealAction((byte) selectedItem,
								(byte) cursorPos, (byte) 0,
								getItemAt(this.menu.selectedIndex).getSelectedId(),
								(byte) -1);
						gameState.previewSealAction((byte) selectedItem,
								(byte) cursorPos, (byte) 0,
								getItemAt(this.menu.selectedIndex).getSelectedId());
					}
					subMode = 3;
					return;
				}
				break;
			case 8:
				if (this.pendingKey == -7) {
					subMode = 2;
				} else if (this.pendingKey == -6 || this.pendingKey == -5) {
					// Clearing the flag here is what stops later upgrades from asking again.
					// Backing out with -7 leaves it set, so the next confirm in subMode 2 shows
					// this dialog again.
					this.maxedOut = false;
					gameState.sendSealAction((byte) selectedItem,
							(byte) cursorPos, (byte) 1, (byte) 0,
							(byte) -1);
					gameState.previewSealAction((byte) selectedItem,
							(byte) cursorPos, (byte) 1, (byte) 0);
					subMode = 2;
				}
				break;
		}
	}

	/*
	 * Canvas for the game's menu screens. Each draw method picks what to paint from state and
	 * subState, and the key handlers act on pendingKey.
	 */

	private void drawTutorialPanel(Graphics graphics) {
		Graphics canvasGraphics = graphics;
		// When drawDetailPanel returns true it has taken the screen, and nothing else is painted
		// this frame.
		if (drawDetailPanel(canvasGraphics, (byte)1, false)) {
			;
		} else if (state == 0) {
			Draw.drawTitle("Th\u00eam phu\u0323 ki\u00ea\u0323n", graphics);
			Draw.drawSoftKeys((byte)0, (byte)1, graphics);
			Draw.drawHint("Phi\u0301m 0 ki\u00ea\u0309m tra", graphics);
			if (menu != null) {
				menu.paint(graphics);
			}
		} else if (state == 1) {
			Draw.drawPopup(graphics, gameState.infoText, (byte)3);
		} else if (state == 2) {
			Draw.drawPopup(graphics, gameState.infoText, (byte)3);
		} else if (state == 3) {
			// The quantity prompt shows the max count of the selected slot's item as its limit.
			drawMessageBox("Ta\u0301ch v\u00e2\u0323t ph\u00e2\u0309m cho va\u0300o phu\u0323 ki\u00ea\u0323n:", getItemSlot(menu.selection, 0).getMaxCount(), statusText, graphics);
		}

	}

	private void drawHelpPanel(Graphics graphics) {
		Graphics canvasGraphics = graphics;
		if (drawDetailPanel(canvasGraphics, (byte)1, false)) {
			;
		} else if (state == 0) {
			Draw.drawTitle(menuLabels[1], graphics);
			Draw.drawSoftKeys((byte)20, (byte)1, graphics);
			menu.paint(graphics);
			if (menu.selection == 5) {
				chatPanel.paint(graphics);
			}
		} else if (state == 1) {
			Draw.drawPopup(graphics, gameState.infoText, (byte)3);
		} else if (state == 2) {
			Draw.drawPopup(graphics, gameState.infoText, (byte)3);
		}

	}

	private void drawNpcSkills(Graphics graphics) {
		Graphics canvasGraphics = graphics;
		if (drawDetailPanel(canvasGraphics, (byte)0, true)) {
			;
		} else {
			Draw.drawTitle("NPC ho\u0323c ki\u0303 n\u0103ng" + Actions.actionNames[gameState.player.profession], graphics);
			if (menu != null) {
				menu.paint(graphics);
				// The key 0 hint appears only while the first list entry has a positive item count.
				if (getCostItem(menu.selection).getItemCount() > 0) {
					Draw.drawHint("Phi\u0301m 0 ki\u00ea\u0309m tra", graphics);
				}
			}

		}
	}

	private void handleCommand(int action) {
		if (!tickDialog()) {
			// The menu handles the key first, so the index read next already reflects any cursor move
			// made by this key.
			menu.handleKey(action);
			Candidate tab;
			short index = (tab = getCostItem(0)).getSelectedIndex();
			switch(action) {
			case -7:
				gameState.messageBox.close();
				pendingAction3 = 10;
				setScreen(pendingAction3, true);
				return;
			case -6:
			case -5:
				// A skillFlags2 value of 2 means already learned, and 1 shows the entry's effect name.
				// Any other value sends a request with the entry's skill id.
				if (2 == gameState.skillFlags2[index]) {
					gameState.messageBox.show("\u0110a\u0303 ho\u0323c ki\u0303 n\u0103ng na\u0300y");
					return;
				} else if (1 == gameState.skillFlags2[index]) {
					gameState.messageBox.show(gameState.effectNames[index]);
					return;
				} else {
					int skill = gameState.skillIds2[index];
					gameState.sendRequestInt(skill);
					return;
				}
			// Key 48 records the entry as npcId and sends its skill id. It also resets buffCount and
			// selectedItem so the detail view starts at the top.
			case 48:
				gameState.npcId = index;
				gameState.sendMoveTo((short)gameState.skillIds2[gameState.npcId]);
				gameState.itemName = gameState.skillNames[gameState.npcId];
				gameState.defaultValue = gameState.itemIds[gameState.npcId];
				gameState.buffCount = 0;
				actionCount2 = 0;
				break;
			default:
			}
		}
	}

	private void drawItemList(Graphics graphics) {
		int count;
		// The list starts below the title and text lines. With 3 lines and lineHeight 20 that is
		// 3*20 + 28 + 10 = 98.
		int totalHeight = (count = gameState.textLines.length) * lineHeight + 28 + 10;
		// Rows left for the list after the text lines. This is zero or negative when the text
		// already fills the visible rows.
		int spare = Config.visibleRows - gameState.textLines.length;
		Draw.drawTitle(lastMessage, graphics);

		for(int row = 0; row < count; ++row) {
			Draw.drawText(gameState.textLines[row], 10, 36 + row * lineHeight, fontSize, -1, 12648102, graphics);
		}

		if (gameState.listNames != null) {
			drawList((short)10, (short)totalHeight, gameState.listNames, selectedIndex, graphics, (byte)spare, true);
		}

		if (state == 1) {
			Draw.drawPopup(graphics, gameState.infoText, (byte)3);
		}

	}

	private void drawRefineDetail(Graphics graphics) {
		String[] lines;
		if (subState != 0) {
			int count = (lines = StringUtil.wrap(gameState.mapName, 220)).length;
			// One row per wrapped line, plus the rate and cost rows, plus one row per itemNames2
			// entry, plus 12 px padding. For example, 2 lines and 3 names at lineHeight 20 give 20*7
			// + 12 = 152.
			short boxHeight = (short)(lineHeight * (count + 2 + gameState.itemNames2.length) + 12);
			int zero1 = 0;
			Draw.fillBox(0, 28, 240, boxHeight, 2048595, graphics);

			for(byte j = 0; j < count; ++j) {
				Draw.drawText(lines[j], 10, 33 + j * lineHeight, fontSize, -1, 14327619, graphics);
			}

			short hpRate;
			short mpRate;
			Draw.drawText("Ti\u0309 l\u00ea\u0323 tha\u0300nh c\u00f4ng:" + StringUtil.formatNumber(hpRate = gameState.hp, 2, (byte)1) + "\uff0b" + StringUtil.formatNumber(mpRate = gameState.mp, 2, (byte)1), 10, 33 + lineHeight * count, 20, -1, 14327619, graphics);
			int zero2 = 0;
			Draw.drawText("C\u00e2\u0300n:", 10, 33 + lineHeight * (count + 1), 20, -1, 14327619, graphics);
			int costX = 10 + Config.font.stringWidth("C\u00e2\u0300n:");
			int costEnd = costX + Draw.drawMoney(graphics, (long)gameState.gold2, costX, 33 + lineHeight * (count + 1), false);
			// The deduction is drawn only when positive, placed right after the money text.
			if (gameState.baseY > 0) {
				int honor;
				Draw.drawText("Tr\u01b0\u0300 ph\u00f4\u0300n vinh" + StringUtil.formatNumber(honor = gameState.baseY, 2, (byte)1), costEnd, 33 + lineHeight * (count + 1), 20, -1, 14327619, graphics);
			}

			String[] names = gameState.itemNames2;

			// cooldownTable must have at least as many rows as itemNames2.
			for(byte j = 0; j < names.length; ++j) {
				Draw.drawText(names[j] + ": " + gameState.cooldownTable[j][0] + "/" + gameState.cooldownTable[j][1], 10, 33 + lineHeight * (j + count + 2), 20, -1, 14327619, graphics);
			}

			// The remaining height is split between the two item panels
			short panelY = (short)(boxHeight + 28);
			// With boxHeight 152, each panel is (268 - 152) / 2 = 58 px. A box taller than 268 makes
			// this height negative.
			short panelH = (short)((268 - boxHeight) / 2);
			drawWrappedText((short)0, panelY, (short)240, panelH, gameState.infoLines2[0], graphics, GameLabels.colorPalette[gameState.coords[0][1]], actionCount2, gameState.coords[0][0], gameState.blobs[0], (byte)0);
			drawWrappedText((short)0, (short)(panelY + panelH), (short)240, panelH, gameState.infoLines2[1], graphics, GameLabels.colorPalette[gameState.coords[1][1]], actionCount2, gameState.coords[1][0], gameState.blobs[1], (byte)0);
			if (subState == 7) {
				Draw.drawConfirm(graphics, "Tr\u00ean ng\u01b0\u01a1\u0300i co\u0301 v\u00e2\u0323t li\u00ea\u0323u khoa\u0301, s\u01b0\u0309 du\u0323ng v\u00e2\u0323t li\u00ea\u0323u khoa\u0301 trang bi\u0323 se\u0303 khoa\u0301, s\u01b0\u0309 du\u0323ng kh\u00f4ng?", "Xa\u0301c nh\u00e2\u0323n", "Huy\u0309");
			}
		}

		// This popup is drawn whether or not the detail box is open.
		if (pageIndex3 == 3 && !gameState.nextMessage.equals("")) {
			Draw.drawPopup(graphics, gameState.nextMessage, (byte)0);
		}

	}

	private void drawRefineResult(Graphics graphics) {
		if (subState != 0) {
			int idx;
			// Header rows sit above cursorBase, so a cursor on them is clamped to entry 0.
			if ((idx = actionCount2 - cursorBase) < 0) {
				idx = 0;
			}

			Object unused = null;
			String text;
			String[] lines;
			int count = (lines = StringUtil.wrap(text = priceTable[idx] > 0 ? refineText : "Tinh luy\u00ea\u0323n \u0111a\u0303 cao nh\u00e2\u0301t", 220)).length;
			// Wrapped lines plus the rate, cost and level rows, plus 12 px padding.
			short boxH = (short)(lineHeight * (count + 3) + 12);
			int pad = 0;
			Draw.fillBox(0, 28, 240, boxH, 2048595, graphics);

			for(byte j = 0; j < count; ++j) {
				Draw.drawText(lines[j], 10, 33 + j * lineHeight, fontSize, -1, 14327619, graphics);
			}

			// A zero success percent shows dashes instead of a rate.
			String rateText = successPercents[idx] == 0 ? "---" : successPercents[idx] + "%\uff0b" + bonusPercents[idx] + "%";
			Draw.drawText("Ti\u0309 l\u00ea\u0323 tha\u0300nh c\u00f4ng:" + rateText, 10, 33 + lineHeight * count, 20, -1, 14327619, graphics);
			int sub = 0;
			if (successRates[idx] == 0) {
				Draw.drawText("C\u00e2\u0300n: ---", 10, 33 + lineHeight * (count + 1), 20, -1, 14327619, graphics);
				Config.font.stringWidth("C\u00e2\u0300n: ---");
			} else {
				Draw.drawText("C\u00e2\u0300n:", 10, 33 + lineHeight * (count + 1), 20, -1, 14327619, graphics);
				int costX = 10 + Config.font.stringWidth("C\u00e2\u0300n:");
				int valueEnd = costX + Draw.drawMoney(graphics, (long)successRates[idx], costX, 33 + lineHeight * (count + 1), false);
				if (bonusRates[idx] > 0) {
					int bonus;
					Draw.drawText("Tr\u01b0\u0300 ph\u00f4\u0300n vinh" + StringUtil.formatNumber(bonus = bonusRates[idx], 2, (byte)1), valueEnd, 33 + lineHeight * (count + 1), 20, -1, 14327619, graphics);
				}
			}

			Draw.drawText(levelLabel + ": " + levelCounts[0] + "/" + levelCounts[1], 10, 33 + lineHeight * (count + 2), 20, -1, 14327619, graphics);
			drawWrappedText((short)0, (short)(boxH + 28), (short)240, (short)(268 - boxH), gameState.infoLines2[0], graphics, GameLabels.colorPalette[gameState.coords[0][1]], actionCount2, gameState.coords[0][0], gameState.blobs[0], (byte)0);
			if (subState == 3) {
				Draw.drawConfirm(graphics, "Tr\u00ean ng\u01b0\u01a1\u0300i co\u0301 v\u00e2\u0323t li\u00ea\u0323u khoa\u0301, s\u01b0\u0309 du\u0323ng v\u00e2\u0323t li\u00ea\u0323u khoa\u0301 trang bi\u0323 se\u0303 khoa\u0301, s\u01b0\u0309 du\u0323ng kh\u00f4ng?", "Xa\u0301c nh\u00e2\u0323n", "Huy\u0309");
			}
		}

	}

	private void handleFireAction() {
		if (!tickDialog()) {
			Editor slotEntry;
			byte kind = (slotEntry = getItemAt(menu.selection)).getType();
			if (subState == 0) {
				handleCardKey();
				if (pendingKey == -6 || pendingKey == -5) {
					if (slotEntry.getItem() != null) {
						actionCount2 = 0;
						gameState.requestItemOperation(isSideMode(menu.selection), mapIndex(menu.selection, kind));
					}
				} else if (pendingKey == -7) {
					setScreen(pendingAction3, true);
				}

				if (menu != null) {
					menu.refresh();
				}
			} else {
				handleRefineAction();
			}
		}
	}

	private void handleRefineAction() {
		if (subState == 1) {
			if (pendingKey == -1) {
				// The cursor stays between cursorBase and gameState.menuCursor. The entry index is
				// selectedItem - cursorBase, and the entry texts are rebuilt after each move.
				if (actionCount2 > cursorBase) {
					refreshRefineText(0, (byte)(--actionCount2 - cursorBase));
				}
			} else if (pendingKey == -2) {
				if (actionCount2 < gameState.menuCursor) {
					refreshRefineText(0, (byte)(++actionCount2 - cursorBase));
				}
			} else if (pendingKey != -6 && pendingKey != -5) {
				if (pendingKey == -7) {
					// Leaving the refine list releases its data
					subState = 0;
					refineText = null;
					successRates = bonusRates = null;
					priceTable = null;
					successPercents = bonusPercents = null;
					levelLabel = null;
					itemNames = itemSuffixes = null;
					infoLines = null;
					// In mode 3, leaving the list also returns the screen to state 0.
					if (mode == 3) {
						state = 0;
					}
				}
			} else {
				byte delta = (byte)(actionCount2 - cursorBase);
				// A non-positive price marks an entry that cannot be refined further, so no request is
				// sent.
				if (priceTable[delta] <= 0) {
					gameState.messageBox.show("Kh\u00f4ng th\u00ea\u0309 tinh luy\u00ea\u0323n th\u00eam");
				} else {
					gameState.sendSlotAction(delta, (byte)2);
				}
			}
		} else if (subState == 3) {
			// subState 3 is the confirm prompt drawn by drawRefineResult. Confirm sends action 1 and
			// cancel sends action 0; both go back to the list.
			if (pendingKey == -6 || pendingKey == -5) {
				byte delta = (byte)(actionCount2 - cursorBase);
				gameState.sendSlotAction(delta, (byte)1);
				subState = 1;
			} else if (pendingKey == -7) {
				byte delta = (byte)(actionCount2 - cursorBase);
				gameState.sendSlotAction(delta, (byte)0);
				subState = 1;
			}
		}

	}

	/**
	 * Rewrites the evaluation row and every entry with a non-negative price, and only entry col
	 * gets its suffix. infoLines2[0] must hold cursorBase + itemNames.length rows, and cursorBase
	 * must be at least 1.
	 */
	public final void refreshRefineText(int row, int col) {
		byte base = cursorBase;
		gameState.infoLines2[0][base - 1] = buildEvaluationText();
		if (itemNames != null) {
			Object unused = null;

			for(int i = 0; i < itemNames.length; ++i) {
				if (priceTable[i] >= 0) {
					String label;
					if (i == col) {
						label = itemNames[i] + itemSuffixes[i] + infoLines[i];
					} else {
						label = itemNames[i] + infoLines[i];
					}

					gameState.infoLines2[0][cursorBase + i] = label;
				}
			}
		}

	}

	/**
	 * The rating comes from equipment when activeSlot2 is 1 and from inventory when it is 0;
	 * otherwise it is 0. With rating 120 and price 15 on the selected entry, the text ends
	 * "120-->135".
	 */
	public final String buildEvaluationText() {
		int value = 0;
		if (gameState.activeSlot2 == 1) {
			value = gameState.player.equipment[gameState.argByte2].rating;
		} else if (gameState.activeSlot2 == 0) {
			value = gameState.inventory2.items[gameState.argByte2].rating;
		}

		String text = "\u0110a\u0301nh gia\u0301 trang bi\u0323:" + value;
		byte diff;
		// diff is negative on header rows, so the sign check comes before indexing. A negative price
		// also drops the projected value.
		if ((diff = (byte)(actionCount2 - cursorBase)) >= 0 && priceTable[diff] >= 0) {
			text = text + "-->" + (value + priceTable[diff]);
		}

		return text;
	}

	private void drawMainMenu(Graphics graphics) {
		String[][] rows;
		byte n = (byte)(rows = gameState.descTable).length;
		if (state == 0) {
			Draw.drawTitle("No\u0301i chuy\u00ea\u0323n", graphics);

			for(byte row = 0; row < n; ++row) {
				if (selectedIndex == row) {
					graphics.setColor(4934475);
					graphics.fillRect(20, 50 + row * lineHeight, 200, lineHeight);
				}

				Draw.drawText(rows[row][0], 25, 50 + row * lineHeight, 20, 0, 15980462, graphics);
			}

			Draw.drawSoftKeys((byte)0, (byte)1, graphics);
		} else if (state == 1) {
			Draw.drawTitle(rows[selectedIndex][0], graphics);
			paintInfoList(rows[selectedIndex][0], graphics, pageIndex2);
		}

	}

	private void drawEquipList(int xOffset, int y, byte kind, byte mode) {
		int count = gameState.counts[kind].length;

		for(byte i = 0; i < count; ++i) {
			byte flag = gameState.flags[kind][i];
			// An entry is drawn in the alternate colour when its count is greater than the ids2 value
			// of its flag.
			int color = gameState.counts[kind][i] > gameState.ids2[flag] ? 16711680 : -1;
			if (mode == 0) {
				Draw.drawText("Tu\u0301i ti\u00ea\u0300n cu\u0309a t\u00f4i:", 6, y, Config.fontSize, -1, Palette.textColor, graphics);
				Draw.drawText("Gia\u0301 ba\u0301n:", 126, y, Config.fontSize, -1, Palette.textColor, graphics);
			}

			Image image = null;
			String label = null;
			int price = gameState.ids2[flag];
			byte flag2;
			// Flag 5 entries take their image from the cache keyed by the xPositions value. Their
			// label comes from targetNames and their price from yPositions.
			if ((flag2 = gameState.flags[kind][i]) == 5) {
				image = (Image)GameSession.cache.get(String.valueOf(gameState.xPositions[kind][i]));
				label = gameState.targetNames[kind][i];
				price = gameState.yPositions[kind][i];
			}

			Draw.drawPrice(image, price, 6, y + i * lineHeight + lineHeight, flag, color, graphics, label);
			Draw.drawPrice(image, gameState.counts[kind][i], 126, y + i * lineHeight + lineHeight, flag, color, graphics, label);
		}

	}

	private void drawMessageBox(String message, int max, String answer, Graphics graphics) {
		String[] lines;
		// Shift binds looser than minus, so the next line is (320 - boxH) / 2, which centres the
		// box. For example, 2 lines at lineHeight 20 give boxH 120 and boxY 100.
		int boxH = (lines = StringUtil.wrap(message, 200)).length * lineHeight + 80;
		int boxY = 320 - boxH >> 1;
		Draw.drawFrame(10, boxY, 220, boxH, graphics);

		for(int r = 0; r < lines.length; ++r) {
			Draw.drawText(lines[r], 20, boxY + 10 + r * lineHeight, 20, -1, 14327619, graphics);
		}

		int endY = boxY + 10 + lines.length * lineHeight;
		Draw.drawText("Nh\u00e2\u0323p s\u00f4\u0301 l\u01b0\u01a1\u0323ng", 20, endY, 20, -1, 14327619, graphics);
		graphics.setColor(16777215);
		graphics.setColor(2437423);
		graphics.fillRect(23 + (lineHeight << 2), endY, lineHeight << 2, lineHeight);
		// A max of -1 means no limit is shown.
		if (max != -1) {
			Draw.drawText("/" + max, 23 + (lineHeight << 3) + 5, endY, 20, -1, 14327619, graphics);
		}

		int cursorX = 23 + (lineHeight << 2);
		int rowTop = endY;
		int caretX = cursorX;
		Graphics canvasGraphics = graphics;
		GameScreen self = this;
		// Blinking caret behind the typed text
		if (tick % 10 == 2) {
			int caret = self.textInput.getCaret();
			int caretPx = caretX + canvasGraphics.getFont().stringWidth(self.statusText.substring(0, caret));
			canvasGraphics.setColor(16777215);
			canvasGraphics.drawLine(caretPx + 5, rowTop, caretPx + 5, self.lineHeight + rowTop);
			canvasGraphics.drawLine(caretPx + 5 + 1, rowTop, caretPx + 5 + 1, self.lineHeight + rowTop);
		}

		// Input is updated on every paint of the box.
		textInput.update();
		Draw.drawText(answer, 23 + (lineHeight << 2), endY, 20, -1, Palette.highlightColor, graphics);
		int buttonY = boxY + boxH - 35;
		Draw.drawButton(20, buttonY, Config.buttonIcons[0], graphics, (byte)0);
		Draw.drawButton(180, buttonY, Config.buttonIcons[1], graphics, (byte)1);
	}

	private void drawStatusBars(Graphics graphics) {
		Draw.drawPanel(graphics, 0, 123, 240, 28);
		Draw.drawPanel(graphics, 0, 151, 240, 144);
		player.draw(graphics, 120, 80, menuPos, 3);
	}

	private void drawRankList(Graphics graphics) {
		Draw.drawTitle("Danh sa\u0301ch ph\u00e2\u0300n th\u01b0\u01a1\u0309ng th\u0103ng c\u00e2\u0301p", graphics);
		Vector items;
		int count;
		// Each element is a String[] whose index 1 holds the displayed name.
		if ((count = (items = gameState.listItems).size()) > 0) {
			String[] names = new String[count];

			for(int k = 0; k < count; ++k) {
				names[k] = ((String[])items.elementAt(k))[1];
			}

			drawList((short)10, (short)38, names, selectedIndex, graphics, Config.visibleRows, true);
			Draw.drawScrollBar(count, Config.visibleRows, selectedIndex, 238, 28, 268, graphics);
		}

	}

	private void loadRefineScreen() {
		String[][] ranks = gameState.dialogTable;
		short[][] rates = gameState.fieldTypes;
		menu = new ResourceFile();
		menu.load("/data/ui/commList2.bin");
		Candidate tab = (Candidate)menu.getComponent((byte)0);
		menu.height = 268;
		((BaseWidget)tab).y = (short)(menu.y + 2);
		tab.setHeight((short)(menu.height - 4));
		// The second column is fixed at 100 px and the first gets the rest of the width.
		tab.setColumns(new short[]{(short)(((BaseWidget)tab).width - 100), 100}, ((BaseWidget)tab).width);
		String[][] rows = null;
		// With null or empty ranks, rows stays null and the table gets no rows.
		if (ranks != null && ranks.length > 0) {
			rows = new String[ranks.length][tab.getColumnCount()];

			for(int r = 0; r < ranks.length; ++r) {
				// fieldTypes and fieldOffsets must have at least as many rows as dialogTable.
				rows[r][0] = ranks[r][0] + "[" + rates[r][1] + "]";
				rows[r][1] = "<$|0*" + gameState.fieldOffsets[r] + "|>";
			}
		}

		// Every column except the first is flagged.
		boolean[] flags = new boolean[tab.getColumnCount()];

		for(byte b = 0; b < tab.getColumnCount(); ++b) {
			flags[b] = b != 0;
		}

		tab.showHeader = false;
		tab.setData(null, rows, null, flags);
		menu.setContent(((BaseWidget)tab).content);
		menu.selectMode = 2;
	}

	/*
	 * List screens laid out for a 320-pixel-high area with x = 120 as the horizontal middle. Keys are
	 * routed by menuState: 0 is the entry list, 1 the tab bar, 3 the shortcut slot bar, 2 and 6
	 * confirmation, and 4 a state in which the left soft key closes the screen.
	 */

	private void paintFriendList(Graphics graphics) {
		Draw.drawTitle("Danh sa\u0301ch ba\u0323n", graphics);
		Draw.drawSoftKeys((byte) 2, (byte) 1, graphics);

		// State 100 replaces the whole list with the details view.
		if (state == 100) {
			paintDetails(graphics);

			return;
		}

		if (menu != null) {
			menu.paint(graphics);
		}

		Draw.drawPager(graphics, pageIndex, pageCount, 120, 320 - lineHeight - 1, false);

		switch (state) {
			case 2:
			case 3:
			case 4: {
				if (gameState.pendingList.size() > 0) {
					Draw.drawSoftKeys((byte) 0, (byte) 1, graphics);
					// selectedRow must be below pendingList.size(), or elementAt throws
					// ArrayIndexOutOfBoundsException.
					DataRecord record = (DataRecord) gameState.pendingList.elementAt(itemIndex);

					byte[] options = this.actionsLayoutC;

					byte mark = -1;

					// Only grade 1 records get the full option set. Among them, kind 0 and 5 get
					// no marked option.
					if (record.grade == 1) {
						options = player.layoutType == 0 ? actionsLayoutA : actionsLayoutB;
						mark = record.kind != 0 && record.kind != 5 ? ACTION_REMOVE_ENTRY : (byte) -1;
					}

					// pageIndex serves as the highlighted row of the popup. The highlight compares
					// row positions, while the marked colour compares option values.
					paintOptionList(options, mark, selectedIndex, graphics);
				}
			}

			break;
			case 5: {
				optionMenu.paint(graphics);

				return;
			}
			default:
				break;
		}
	}

	private void paintOptionList(byte[] options, byte current, int highlight, Graphics graphics) {
		int count = options.length;

		int height = count * lineHeight + 20;
		// Shift binds looser than minus, so this is (320 - height) >> 1, which centers the panel
		// vertically. With 6 options and lineHeight 20: height 140, top 90, left 60, width 120.
		int top = 320 - height >> 1;
		int left = 120 - lineHeight * 3;
		int width = lineHeight * 6;

		Draw.drawPanel(left, top, width, height, 3691870, graphics);

		for (int index = 0; index < count; index++) {
			// the last entry is numbered 0
			int num = index + 1;

			if (num == count) {
				num = 0;
			}

			if (highlight == index) {
				graphics.setColor(4934475);

				graphics.fillRect(left + 3, top + 10 + index * lineHeight, width - 6, lineHeight);

				if (options[index] == current) {
					Draw.drawText(num + "." + optionLabels[options[index]], left + 5, top + 10 + index * lineHeight,
							fontSize, -1, Palette.highlightColor, graphics);
				} else {
					// Anchor 20 is Graphics.TOP | Graphics.LEFT (16 | 4). Marked rows use
					// Config.textAnchor instead.
					Draw.drawText(num + "." + optionLabels[options[index]], left + 5, top + 10 + index * lineHeight,
							20, -1, 16777215, graphics);
				}
			} else {
				if (options[index] == current) {
					Draw.drawText(num + "." + optionLabels[options[index]], left + 5, top + 10 + index * lineHeight,
							fontSize, -1, Palette.highlightColor, graphics);
				} else {
					Draw.drawText(num + "." + optionLabels[options[index]], left + 5, top + 10 + index * lineHeight,
							20, -1, 14327619, graphics);
				}
			}
		}
	}

	private void paintInfoPanel(Graphics graphics) {
		if (detailPanel2 != null) {
			detailPanel2.paint(graphics);
		}
	}

	public final void paintDetails(Graphics graphics) {

		// A true result means the detail panel covered the screen, so nothing else is drawn.
		if (drawDetailPanel(graphics, (byte) 1, false)) {
			return;
		}

		Draw.drawTitle(((PlayerStats) gameState.selectedActor).name + "TH\u00f4ng tin", graphics);
		graphics.setColor(7590856);

		if (menu != null) {
			menu.paint(graphics);
		}

		gameState.selectedActor.paintInfo(graphics, 120, 80, menuPos, 3);

		if (menu.selectedIndex == 0 || menu.selectedIndex == 1) {
			Draw.drawHint("Phi\u0301m 0 ki\u00ea\u0309m tra", graphics);
		}
	}

	private void paintPageList(Graphics graphics) {
		if (drawDetailPanel(graphics, detailSource, false)) {
			return;
		}

		if (state != 0 && state != 1) {
			if (state == 2) {
				Draw.drawTextBox(graphics, gameState.consumeText, (byte) 3);
			}

			return;
		}

		MenuEntry entry = null;

		// The bound check keeps elementAt in range. With an empty bag, entry stays null.
		if (gameState.bagItems.size() > 0 && gameState.bagIndex < gameState.bagItems.size()) {
			entry = (MenuEntry) gameState.bagItems.elementAt(gameState.bagIndex);
		}

		// The tab page is shown unless element is 3 or the selected bag entry has id -100. Either
		// of those switches to the paged faction text, so pageIndex must be a valid index into
		// factionNames.
		if (gameState.element != 3 && (entry == null || entry.id != -100)) {
			if (gameState.element == 2) {
				Draw.drawSoftKeys((byte) 11, (byte) 1, graphics);
			} else if (gameState.element == 0) {
				Draw.drawSoftKeys((byte) 12, (byte) 1, graphics);
			}

			drawMissionRewards(actionCount2, state, graphics);

			return;
		}

		int line = 0;

		Draw.drawTitle(gameState.factionName, graphics);

		for (int row = 0; row < gameState.factionNames[selectedIndex].length; row++) {
			Draw.drawText(gameState.factionNames[selectedIndex][row], 17, 35 + row * lineHeight, fontSize, -1, 14327619,
					graphics);
		}

		// Draws "page / total", with the short diagonal line between the two numbers acting as the
		// slash.
		Draw.drawNumber(110, 286, selectedIndex + 1, graphics);
		Draw.drawNumber(130, 286, gameState.factionNames.length, graphics);

		graphics.setColor(16777215);
		graphics.drawLine(120, 291, 125, 286);

		Draw.drawSoftKeys((byte) -1, (byte) 1, graphics);
	}

	public final void resetIdle() {
		dialogState2 = 0;
	}

	/**
	 * Zero, the value right after resetIdle, counts as closed. Only 1 through 40 inclusive count
	 * as open.
	 */
	public final boolean isInputWindowOpen() {
		if (dialogState2 >= 1 && dialogState2 <= 40) {
			return true;
		}

		return false;
	}

	private void handleKeyInput() {
		// An open popup takes the key first.
		if (tickDialog()) {
			return;
		}

		short[] ids = inventory.shortcutIds;

		if (pendingKey == -7) {
			switch (state) {
				case 0:
				case 1: {
					state = 3;
					break;
				}
				case 2: {
					if (this.gameState.countChangedEquipment() == 0) {
						setScreen(pendingAction3, false);
						break;
					}

					state = 0;
					break;
				}
				// Leaving with unsent equipment changes goes through confirmation state 6 first.
				case 3: {
					if (this.gameState.countChangedEquipment() != 0) {
						state = 6;
						break;
					}

					setScreen(pendingAction3, true);
					break;
				}
				case 4: {
					state = 0;
					break;
				}
				case 6: {
					setScreen(pendingAction3, false);
					break;
				}
				default:
					break;
			}
		} else if (pendingKey == -6) {
			switch (state) {
				case 0:
				case 1:
				case 3: {
					if (this.gameState.countChangedEquipment() != 0) {
						message = "Xa\u0301c nh\u00e2\u0323n n\u00f4\u0323p?";
					} else {
						message = "Thi\u00ea\u0301t l\u00e2\u0323p phi\u0301m t\u0103\u0301t kh\u00f4ng s\u01b0\u0309a \u0111\u00f4\u0309i, ti\u00ea\u0301p tu\u0323c kh\u00f4ng?";
					}
					state = 2;
					break;
				}
				case 2:
				case 6: {
					if (this.gameState.countChangedEquipment() != 0) {
						this.gameState.messageBox.dismiss();
						this.gameState.sendEquipmentChanges();
					}
					state = 0;
					break;
				}
				case 4: {
					this.gameState.sendClose();
					setScreen((short) 10, true);
					break;
				}
				default:
					break;
			}
		}

		// This runs after the soft-key switch, so it sees the state that switch just set. The
		// soft-key codes match none of the branches below, so a state change there does nothing
		// more on the same key.
		if (state == 0) {
			// Pages hold ten rows. Tabs 1 and 3 count by inventory category 1 and 4, the same
			// categories later passed to requestItemInfo.
			byte pages = 0;

			int total = 0;

			if (tabIndex == 0) {
				pages = pageCount((byte) ids.length, (byte) 10);
				total = ids.length;
			} else if (tabIndex == 1) {
				pages = getVisibleCount((byte) 1);
				total = getSlotCount((byte) 1);
			} else if (tabIndex == 2) {
				pages = pageCount((byte) inventory.commands.length, (byte) 10);
				total = inventory.commands.length;
			} else if (tabIndex == 3) {
				pages = getVisibleCount((byte) 4);
				total = getSlotCount((byte) 4);
			}

			if (pendingKey == -1 || pendingKey == -2 || pendingKey == -3 || pendingKey == -4) {
				dialogState2 = 0;
			}

			// On the first page, up moves focus to the tab bar and keeps itemIndex.
			if (pendingKey == -1) {
				if (selectedIndex == 0) {
					state = 1;
					return;
				}

				selectedIndex--;
				return;
			}

			// Moves one page down and keeps the row. It wraps to page 0 on the last page, or when
			// that row on the next page would pass total. With total 23, itemIndex 5 and pageIndex
			// 1: next is 25, so the view wraps to page 0.
			if (pendingKey == -2) {
				int next = pageIndex + (selectedIndex + 1) * 10;

				if (selectedIndex == pages - 1 || next >= total) {
					selectedIndex = 0;
					return;
				}

				if (next < total) {
					selectedIndex++;
					return;
				}
			} else if (pendingKey == -3) {
				if (pageIndex != 0) {
					pageIndex--;
					return;
				}

				if (selectedIndex > 0) {
					selectedIndex--;
					pageIndex = 9;
					return;
				}
			} else if (pendingKey == -4) {
				// Row 9 advances to row 0 of the next page only when that page has entries.
				if (pageIndex == 9) {
					if ((selectedIndex + 1) * 10 < total) {
						selectedIndex++;
						pageIndex = 0;
						return;
					}
				} else if (pageIndex + 1 + selectedIndex * 10 < total) {
					pageIndex++;
					return;
				}
			} else {
				if (pendingKey == -5) {
					// Rows are grouped ten per page, so page 2 row 3 is entry 23. The slot is the
					// cursor 0..7 offset by session.getFlags(). Slot types written here are read
					// back by the 48 key in state 3: 2 for shortcut 0, 0 for other shortcuts, 1
					// for equip items, 4 for commands (id indexes Actions.iconIds), 5 or 3 for
					// special or plain usable parcel items, and -1 for empty.
					int index = selectedIndex * 10 + pageIndex;

					int slot = focusSlot + this.gameState.getFlags();

					if (tabIndex == 0) {
						if (ids[index] != -100) {
							if (index == 0) {
								this.gameState.slotsCopy[slot].state = 1;

								((Slot) this.gameState.slotsCopy[slot]).type = 2;
								((Slot) this.gameState.slotsCopy[slot]).id = ids[index];

								if (player.equipment[4] != null) {
									this.gameState.slotsCopy[slot].iconId = ((Item3) player.equipment[4]).iconId;

									String str = String.valueOf(this.gameState.slotsCopy[slot].iconId);

									// The icon is copied from the shared cache into cacheTable
									// only when the key is absent, so existing entries are never
									// replaced.
									if (!this.gameState.cacheTable.containsKey(str)) {
										this.gameState.cacheTable.put(str, GameSession.cache.get(str));
									}
								}
							} else {
								Item3 equip = player.findItem(ids[index]);

								this.gameState.slotsCopy[slot].state = 1;

								((Slot) this.gameState.slotsCopy[slot]).type = 0;
								((Slot) this.gameState.slotsCopy[slot]).id = ids[index];
								this.gameState.slotsCopy[slot].iconId = equip.iconId;

								String str = String.valueOf(this.gameState.slotsCopy[slot].iconId);

								if (!this.gameState.cacheTable.containsKey(str)) {
									this.gameState.cacheTable.put(str, GameSession.cache.get(str));
								}
							}
						} else {
							((Slot) this.gameState.slotsCopy[slot]).type = -1;
						}
					} else if (tabIndex == 1) {
						if (inventory.equipItems[index] != null) {
							((Slot) this.gameState.slotsCopy[slot]).type = 1;
							((Slot) this.gameState.slotsCopy[slot]).id = ((Item3) inventory.equipItems[index]).itemId;
							this.gameState.slotsCopy[slot].iconId = ((Item3) inventory.equipItems[index]).iconId;
							this.gameState.slotsCopy[slot].state = 1;

							String str = String.valueOf(this.gameState.slotsCopy[slot].iconId);

							if (!this.gameState.cacheTable.containsKey(str)) {
								this.gameState.cacheTable.put(str, GameSession.cache.get(str));
							}
						} else {
							((Slot) this.gameState.slotsCopy[slot]).type = -1;
						}
					} else if (tabIndex == 2) {
						((Slot) this.gameState.slotsCopy[slot]).type = 4;
						((Slot) this.gameState.slotsCopy[slot]).id = index;
						this.gameState.slotsCopy[slot].iconId = Actions.iconIds[index];
						this.gameState.slotsCopy[slot].state = 1;

						String str = String.valueOf(this.gameState.slotsCopy[slot].iconId);

						if (!this.gameState.cacheTable.containsKey(str)) {
							this.gameState.cacheTable.put(str, GameSession.cache.get(str));
						}
					} else if (tabIndex == 3) {
						if (inventory.parcelItems[index] != null) {
							if (inventory.parcelItems[index].usable) {
								((Slot) this.gameState.slotsCopy[slot]).type = inventory.parcelItems[index].special ? 5 : 3;
								((Slot) this.gameState.slotsCopy[slot]).id = ((Item3) inventory.parcelItems[index]).itemId;
								this.gameState.slotsCopy[slot].iconId = ((Item3) inventory.parcelItems[index]).iconId;

								String str = String.valueOf(this.gameState.slotsCopy[slot].iconId);

								if (!this.gameState.cacheTable.containsKey(str)) {
									this.gameState.cacheTable.put(str, GameSession.cache.get(str));
								}
							} else {
								((Slot) this.gameState.slotsCopy[slot]).type = -1;
							}
						} else {
							((Slot) this.gameState.slotsCopy[slot]).type = -1;
						}
					}

					// After any assignment, focus returns to the slot bar.
					state = 3;
					return;
				}

				// 48 is Canvas.KEY_NUM0 and requests details for the focused entry. detailSource
				// picks the panel paintPageList draws. Tab 2 has no details.
				if (pendingKey == 48) {
					int index = selectedIndex * 10 + pageIndex;

					if (tabIndex == 0) {
						detailSource = 0;

						if (ids[index] != -100) {
							this.gameState.sendMoveTo(ids[index]);

							if (index == 0) {
								this.gameState.itemName = "";

								if (player.equipment[4] == null) {
									// -100 stands in for an icon when equipment slot 4 is empty.
									this.gameState.defaultValue = -100;
								} else {
									this.gameState.defaultValue = ((Item3) player.equipment[4]).iconId;
								}

								this.gameState.detailScroll = 0;

								return;
							}

							Item3 equip;

							if ((equip = player.findItem(ids[index])) != null) {
								this.gameState.itemName = equip.name;
								this.gameState.defaultValue = equip.iconId;

								this.gameState.detailScroll = 0;

								return;
							}

							Item3 equip2;

							if ((equip2 = player.findItem(ids[index])) != null) {
								this.gameState.itemName = equip2.name;
								this.gameState.defaultValue = equip2.iconId;

								this.gameState.detailScroll = 0;

								return;
							}
						}
					} else if (tabIndex == 1) {
						detailSource = 1;

						// The index is checked against equipCount as well as null before the
						// request.
						if (index < inventory.equipCount && inventory.equipItems[index] != null) {
							this.gameState.requestItemInfo((byte) 0, (byte) 1, index);

							actionCount2 = 0;

							return;
						}
					} else if (tabIndex != 2 && tabIndex == 3) {
						detailSource = 1;

						if (index < inventory.parcelCount && inventory.parcelItems[index] != null
								&& inventory.parcelItems[index].usable) {
							this.gameState.requestItemInfo((byte) 0, (byte) 4, index);

							actionCount2 = 0;

							return;
						}
					}
				}
			}
		} else if (state == 1) {
			if (pendingKey == -4) {
				// Tabs wrap in both directions. Going left from 0 gives (-1 + 4) % 4 = 3.
				tabIndex = (byte) (++tabIndex % commandLabels.length);

				handleCommand(tabIndex);
				return;
			}

			if (pendingKey == -3) {
				tabIndex = (byte) ((--tabIndex + commandLabels.length) % commandLabels.length);

				handleCommand(tabIndex);
				return;
			}

			if (pendingKey == -2) {
				state = 0;
				pageIndex = 0;
				selectedIndex = 0;
				return;
			}
		} else if (state == 3) {
			if (pendingKey == -3) {
				// Eight slots, wrapping. Going left from 0 gives (-1 + 8) % 8 = 7.
				focusSlot = (byte) ((--focusSlot + 8) % 8);
				dialogState2 = 0;
				return;
			}

			if (pendingKey == -4) {
				focusSlot = (byte) (++focusSlot % 8);
				dialogState2 = 0;
				return;
			}

			// Fire here opens the entry list. Fire there writes the chosen entry into this slot.
			if (pendingKey == -5) {
				state = 0;
				dialogState2 = 0;
				return;
			}

			if (pendingKey == 48) {
				int focus = focusSlot + this.gameState.getFlags();

				// Empty slots have no details. Type 4 slots fall through every branch below and do
				// nothing.
				if (((Slot) this.gameState.slotsCopy[focus]).type == -1) {
					return;
				}

				if (((Slot) this.gameState.slotsCopy[focus]).type == 0 || ((Slot) this.gameState.slotsCopy[focus]).type == 2) {
					this.gameState.sendMoveTo((short) ((Slot) this.gameState.slotsCopy[focus]).id);

					Item3 equip = player.findItem(((Slot) this.gameState.slotsCopy[focus]).id);

					if (((Slot) this.gameState.slotsCopy[focus]).type != 2) {
						if (equip != null) {
							this.gameState.itemName = equip.name;
							this.gameState.defaultValue = equip.iconId;

							this.gameState.detailScroll = 0;
						} else {
							Item3 equip2;

							if ((equip2 = player.findItem(((Slot) this.gameState.slotsCopy[focus]).id)) != null) {
								this.gameState.itemName = equip2.name;
								this.gameState.defaultValue = equip2.iconId;

								this.gameState.detailScroll = 0;
							}
						}
					} else {
						this.gameState.itemName = "";

						if (player.equipment[4] == null) {
							this.gameState.defaultValue = -100;
						} else {
							this.gameState.defaultValue = ((Item3) player.equipment[4]).iconId;
						}

						this.gameState.detailScroll = 0;
					}

					detailSource = 0;

					tabIndex = 0;

					return;
				}

				if (((Slot) this.gameState.slotsCopy[focus]).type != 4) {
					// page and kind stay -1 unless the type is 1, 3 or 5.
					int page = -1;

					short iconId = this.gameState.slotsCopy[focus].iconId;

					int kind = -1;

					if (((Slot) this.gameState.slotsCopy[focus]).type == 1) {
						page = 1;

						kind = 1;
					} else if (((Slot) this.gameState.slotsCopy[focus]).type == 3
							|| ((Slot) this.gameState.slotsCopy[focus]).type == 5) {
						page = 4;

						kind = 6;
					}

					byte position;

					// Details need the item still present in the inventory. A negative index means
					// it is gone.
					if ((position = inventory.indexOf((byte) page, ((Slot) this.gameState.slotsCopy[focus]).id)) < 0) {
						this.gameState.messageBox.showMessage("Ba\u0323n kh\u00f4ng co\u0301 v\u00e2\u0323t ph\u00e2\u0309m na\u0300y, kh\u00f4ng th\u00ea\u0309 ki\u00ea\u0309m tra!");
						return;
					}

					// Missing icons are requested before the info request.
					if (!GameSession.cache.containsKey(String.valueOf(iconId))) {
						this.gameState.applyIdValue((byte) kind, iconId);
					}

					this.gameState.requestItemInfo((byte) 0, (byte) page, position);

					detailSource = 1;
					return;
				}
			} else {
				// 57 is Canvas.KEY_NUM9. It switches the slot set and puts the cursor on its first
				// slot.
				if (pendingKey == 57) {
					focusSlot = 0;
					this.gameState.alternateSlots = !this.gameState.alternateSlots;
					return;
				}

				// 35 is Canvas.KEY_POUND. It clears the focused slot by type only.
				if (pendingKey == 35) {
					int focus = focusSlot + this.gameState.getFlags();
					((Slot) this.gameState.slotsCopy[focus]).type = -1;
				}
			}
		}
	}

	/**
	 * Resets the slots and loads icons for all skills. It then puts shortcut 1 into the first slot
	 * of the current set and sends the change when one is counted.
	 */
	public final void initShortcuts(int x, int y) {
		gameState.resetSlots(true);

		int size;

		// With no skills the slots stay reset and no icons are loaded.
		if ((size = player.skills.size()) == 0) {
			return;
		}

		// The array is sized from size(), so the enumeration must yield exactly that many
		// elements.
		short[] iconIds = new short[size];

		Enumeration enumeration = player.skills.elements();

		int count = 0;

		while (enumeration.hasMoreElements()) {
			iconIds[count++] = ((Item3) enumeration.nextElement()).iconId;
		}

		gameState.loadIcons(iconIds, true);

		short[] ids = inventory.shortcutIds;

		// the first slot of the current set gets the second shortcut
		int slot = 0 + gameState.getFlags();

		if (ids[1] != -100) {
			Item3 equip = player.findItem(ids[1]);

			gameState.slotsCopy[slot].state = 1;

			((Slot) gameState.slotsCopy[slot]).type = 0;
			((Slot) gameState.slotsCopy[slot]).id = ids[1];
			gameState.slotsCopy[slot].iconId = equip.iconId;

			String str = String.valueOf(gameState.slotsCopy[slot].iconId);

			if (!gameState.cacheTable.containsKey(str)) {
				gameState.cacheTable.put(str, GameSession.cache.get(str));
			}

			// The change is sent only when countChangedEquipment reports a difference.
			if (gameState.countChangedEquipment() != 0) {
				gameState.sendEquipmentChanges();
				return;
			}
		} else {
			((Slot) gameState.slotsCopy[slot]).type = -1;
		}
	}

	/*
	 * This canvas paints the hotkey setup tab and the skill priority tab. The value of state picks
	 * which overlay, cursor or message is drawn on top.
	 */
	private void paintKeyTab(Graphics graphics)
	{


		// When the detail panel draws, it replaces the whole tab, so nothing else is painted.
		if(drawDetailPanel(graphics, detailSource, true))
			return;
		Draw.drawHeader("\u00c2\u0301n phi\u0301m thi\u00ea\u0301t l\u00e2\u0323p", graphics);
		graphics.setColor(0x5c8699);
		graphics.fillRect(3, 31, 234, 160);
		int zeroA = 0;
		int zeroB = 0;
		colX = 25;
		// This is used as the y of the hotkey-bar cursor, 43, the top edge of the bar cells.
		lastSelected = 28 + 15;
		if(tabIndex != 2)
			Draw.drawNote("Phi\u0301m 0 ki\u00ea\u0309m tra", graphics);
		// hotkey bar
		Draw.drawPanel(20, 40, 199, 27, 0x31343e, graphics);
		if(gameState.visible)
			Draw.drawSprite(Config.iconSheet, 193, 43, 0, 0, 20, 20, graphics);
		else
			Draw.drawSprite(Config.iconSheet, 193, 43, 20, 0, 20, 20, graphics);
		Draw.drawBadge(194, 44, 9, graphics);
		// The bar shows eight slots starting at the offset from getFlags(). The cell column, and
		// so the x position, is measured from that start.
		byte startIndex = gameState.getFlags();
			int endIndex = startIndex + 8;
		for(int slot = startIndex; slot < endIndex; slot++)
		{
			int col = slot - startIndex;
			Draw.drawCell(25 + col * 21, 43, graphics);
			// Each slot kind takes its image from a different place. Kind 2 shows the item in
			// equippedItems[4] with frame / 20, kind 4 uses frame 0, and kinds 1, 3 and 5 use -1.
			if(((Slot)gameState.slotsCopy[slot]).type == 0)
			{
				Image icon;
				if((icon = (Image)gameState.cacheTable.get(String.valueOf(player.skillInfo(((Slot)gameState.slotsCopy[slot]).id).iconId))) != null)
					graphics.drawImage(icon, 27 + col * 21, 45, fontSize);
			} else
			if(((Slot)gameState.slotsCopy[slot]).type == 1)
			{
				Draw.drawImageAt(graphics, (Image)gameState.cacheTable.get(String.valueOf(gameState.slotsCopy[slot].iconId)), 27 + col * 21, 45, -1);
			} else
			 if(((Slot)gameState.slotsCopy[slot]).type == 2)
			{
				if(player.equippedItems[4] == null)
					graphics.drawImage(Config.emptyIcon, 27 + col * 21, 45, fontSize);
					else
					Draw.drawImageAt(graphics, (Image)gameState.cacheTable.get(String.valueOf(((Item3)player.equippedItems[4]).iconId)), 27 + col * 21, 45, player.equippedItems[4].frame / 20);
			} else
			 if(((Slot)gameState.slotsCopy[slot]).type == 3 || ((Slot)gameState.slotsCopy[slot]).type == 5)
				Draw.drawImageAt(graphics, (Image)gameState.cacheTable.get(String.valueOf(gameState.slotsCopy[slot].iconId)), 27 + col * 21, 45, -1);
			 else
			if(((Slot)gameState.slotsCopy[slot]).type == 4)
				Draw.drawImageAt(graphics, (Image)gameState.cacheTable.get(String.valueOf(gameState.slotsCopy[slot].iconId)), 27 + col * 21, 45, 0);
			// The badges number the visible cells 1 to 8.
			Draw.drawBadge(25 + col * 21 + 1, 44, col + 1, graphics);
		}

		Draw.drawCenteredText("\u00c2\u0301n phi\u0301m 9 \u0111\u00f4\u0309i ba\u0309ng t\u0103\u0301t s\u00f4\u0301 2", 120, 70, boxHeight, -1, 0, graphics);
		int textY = 70 + lineHeight;
		Draw.drawCenteredText("\u00c2\u0301n # do\u0323n thi\u00ea\u0301t l\u00e2\u0323p phi\u0301m t\u0103\u0301t hi\u00ea\u0323n ta\u0323i", 120, textY, boxHeight, -1, 0, graphics);
		int rowY;
		int listY = (rowY = textY + (lineHeight + 5)) + lineHeight + 2;
		// listLength and listCursor serve here as the x and y origin of the entry grid.
		listLength = 15;
		listCursor = listY + 10;
		zeroA = 0;
		cellPad = 10;
		// Operator precedence makes this ((240 - ((0 + 10) << 1)) >> 2), so 240 - 20 = 220 and 220
		// / 4 = 55. The four tabs are each 55 px wide and start at x = 10.
		cellSize = 240 - (zeroA + cellPad << 1) >> 2;
		for(int tab = 0; tab < commandLabels.length; tab++)
		{
			// The active tab is always marked. It is also highlighted only when state 1 puts focus
			// on the tab row.
			boolean highlight = tabIndex == tab && state == 1;
			Draw.drawTab(graphics, commandLabels[tab], 0, rowY, 240, 268 - rowY, zeroA + cellPad + tab * cellSize, cellSize, Config.rowHeight + 3, tabIndex == tab, highlight, false);
		}
		  byte count = 0;
		  // This tab's entry count decides how many cells are live and how many rows the pager
		  // needs.
		  if(tabIndex == 0)
			 count = (byte)inventory.slotIds.length;
		  else if(tabIndex == 1)
			 count = inventory.listSize;
		  else if(tabIndex == 2)
			 count = (byte)inventory.skillIds.length;
		  else if(tabIndex == 3)
			 count = inventory.ownedCount;
		  // six visible rows, scrolled so the selected row stays in view
		  int firstRow;
		  int endRow;
		  // The grid shows six rows at most. Once the selection passes row 5, the window ends on
		  // the selected row. For example, selectedIndex 8 gives rows 3 to 8.
		  if(selectedIndex < 6)
		  {
			 firstRow = 0;
			 endRow = 6;
			 } else
			  {
				  endRow = selectedIndex + 1;
				  firstRow = endRow - 6;
			}
			for(int row = firstRow; row < endRow; row++)
			for(int colIdx = 0; colIdx < 10; colIdx++)
			{
			   // Cells at or beyond count are drawn disabled. The index is a byte, just like
			   // count.
			   byte index = (byte)(row * 10 + colIdx);
			   int cellX = listLength + colIdx * 21;
			   int cellY = listCursor + (row - firstRow) * 21;
			   if(index < count)
			   {
				   if(tabIndex == 0)
				   {
					   Draw.drawEmptyCell(cellX, cellY, graphics);
					   // An EMPTY slot shows the item in equippedItems[4], or the empty icon if
					   // there is none. Other ids show a skill icon only when positive.
					   if(inventory.slotIds[index] == Inventory.EMPTY)
					   {
						 if(player.equippedItems[4] == null)
						   graphics.drawImage(Config.emptyIcon, cellX + 2, cellY + 2, fontSize);
						 else
						   Draw.drawImageAt(graphics, (Image)GameSession.cache.get(String.valueOf(((Item3)player.equippedItems[4]).iconId)), cellX + 2, cellY + 2, player.equippedItems[4].frame / 20);
					   }
					   else
					   {
						   Image icon;
						   if(inventory.slotIds[index] > 0 && (icon = (Image)GameSession.cache.get(String.valueOf(player.skillInfo(inventory.slotIds[index]).iconId))) != null)
						   graphics.drawImage(icon, cellX + 2, cellY + 2, fontSize);
					   }
				   } else
				   if(tabIndex == 1)
					  drawItemSlot(cellX, cellY, graphics, inventory.potions[index], false, false);
				   else
				   if(tabIndex == 2)
				   {
					  Draw.drawEmptyCell(cellX, cellY, graphics);
					  Image icon;
					  if((icon = (Image)GameSession.cache.get(String.valueOf(Actions.iconIds[index]))) != null)
						 Draw.drawImageAt(graphics, icon, cellX + 2, cellY + 2, 0);
				   } else
					  if(tabIndex == 3)
					  {
						 Draw.drawEmptyCell(cellX, cellY, graphics);
						 // Equipment cells stay empty unless the entry exists and is flagged
						 // equipped.
						 if(inventory.equipSlots[index] != null && inventory.equipSlots[index].equipped)
							drawItemSlot(cellX, cellY, graphics, inventory.equipSlots[index], false, false);
					  }
				} else
				 {
				   Draw.drawDisabledCell(cellX, cellY, graphics);
				 }
			}

		   // This is the number of ten-cell rows, rounded up. For example, 23 entries need 3 rows.
		   // The pager appears only when there are more rows than the six that fit.
		   int pageCount = count / 10;
		   if(count % 10 != 0)
			   pageCount++;
		   if(pageCount > 6)
			   Draw.drawPager(pageCount, 6, selectedIndex, 238, listCursor, 126, graphics);
		  if(state == 0)
		  {
			   // Here pageIndex is the column and selectedIndex the row, ten cells per row. For
			   // example, column 3 of row 2 is entry 23.
			   byte selIndex = (byte)(pageIndex + selectedIndex * 10);
			   // selX and selY point one cell past the selection, at its lower-right corner. That
			   // corner anchors tooltips, and the cursor below subtracts 21 to get back to the
			   // cell itself.
			   int selX = listLength + pageIndex * 21 + 21;
			   int selY = 21 + (selectedIndex - firstRow) * 21 + listCursor;
			   Draw.drawCursor(selX - 21, selY - 21, (byte)1, graphics);
			   // The bar cursor is drawn with style 0 while the grid has focus. State 3 draws it
			   // with style 1.
			   Draw.drawCursor(25 + focusSlot * 21, lastSelected, (byte)0, graphics);
			   if(isInputWindowOpen())
			   {
				   if(tabIndex == 1)
				   {
					   drawItem(getItem((byte)1, selectedIndex, pageIndex), selX, selY, graphics);
					   return;
				   }
				   if(tabIndex == 0)
				   {
					   // Entry 0 of this tab always gets the fixed label, whatever slotIds[0]
					   // holds.
					   if(selIndex == 0)
					   {
						  drawTooltip("T\u00e2\u0301n c\u00f4ng ph\u00f4\u0309 th\u00f4ng", selX, selY, graphics, 0x73d3c8, null);
						  return;
					   } else
						   if(inventory.slotIds[selIndex] > 0)
						  {
							 drawTooltip(player.skillInfo(inventory.slotIds[selIndex]).getDisplayName(), selX, selY, graphics, 0x73d3c8, null);
							 return;
						  }
				   }
				   else
					if(tabIndex == 2)
					{
						drawTooltip(Slot.slotLabels[selIndex], selX, selY, graphics, 0x73d3c8, null);
						return;
					} else
					 if(tabIndex == 3 && inventory.equipSlots[selIndex] != null && inventory.equipSlots[selIndex].equipped)
					{
						drawItem(getItem((byte)4, selectedIndex, pageIndex), selX, selY, graphics);
						return;
					}
			   } else
				if(dialogState2 > 1 && dialogState2 < 80)
			   {
					drawTooltip("\u00c2\u0301n phi\u0301m gi\u01b0\u0303a thi\u00ea\u0301t l\u00e2\u0323p phi\u0301m t\u0103\u0301t", selX, selY, graphics, 0x73d3c8,
							null);
					dialogState2++;
					return;
			   }
			   // While the grid has focus, none of the state messages further down are drawn.
			   return;
		  }

		  if(state == 2)
		  {
			 Draw.drawMessage(graphics, message, (byte)3);
			 return;
		  }
		  if(state == 4)
		  {
			  Draw.drawMessage(graphics, "Ba\u0323n ch\u01b0a \u0111\u00ea\u0309 ki\u0303 n\u0103ng l\u00ean ba\u0309ng phi\u0301m t\u0103\u0301t, \u00e2\u0301n xa\u0301c nh\u00e2\u0323n h\u00ea\u0323 th\u00f4\u0301ng se\u0303 t\u01b0\u0323 \u0111\u00f4\u0323ng thi\u00ea\u0301t l\u00e2\u0323p.", (byte)3);
			  return;
		  }
		  if(state == 6)
		  {
			  Draw.drawMessage(graphics, "Ba\u0323n \u0111\u00f4\u0309i thi\u00ea\u0301t l\u00e2\u0323p phi\u0301m t\u0103\u0301t nh\u01b0ng ch\u01b0a n\u00f4\u0323p, \u0111\u00f4\u0300ng y\u0301 \u0111\u00ea\u0309 h\u00ea\u0323 th\u00f4\u0301ng ba\u0309o l\u01b0u cho ba\u0323n kh\u00f4ng?", (byte)3);
			  return;
		  }
		  if(state == 3)
		  {
			  Draw.drawCursor(25 + focusSlot * 21, lastSelected, (byte)1, graphics);
			  if(isInputWindowOpen())
			  {
				// focusSlot only counts within the eight visible hotkey cells, so the bar's start
				// offset is added to reach the real slot.
				int slotIdx = focusSlot + gameState.getFlags();
				int nameX = 25 + focusSlot * 21 + 21;
				String name = "";
				if(gameState.slotsCopy[slotIdx] != null)
				{
					int kind;
					if((kind = ((Slot)gameState.slotsCopy[slotIdx]).type) == 0 || kind == 2)
					{
						if(kind == 2)
							name = "T\u00e2\u0301n c\u00f4ng ph\u00f4\u0309 th\u00f4ng";
						else
							name = player.skillInfo(((Slot)gameState.slotsCopy[slotIdx]).id).getDisplayName();
					} else
					if(kind == 4)
						name = Slot.slotLabels[((Slot)gameState.slotsCopy[slotIdx]).id];
					else
					if(kind == 1)
					{
						Item3 found;
						// If no item with this id is found, a fixed message string is shown
						// instead of a name.
						if((found = (ItemSkill)inventory.findItem((byte)1, inventory.indexOf((byte)1, ((Slot)gameState.slotsCopy[slotIdx]).id))) == null)
							name = "V\u00e2\u0323t ph\u00e2\u0309m na\u0300y \u0111a\u0303 du\u0300ng h\u00ea\u0301t";
						else
							name = found.name;
					} else
					{
						Item3 found;
						if((kind == 3 || kind == 5) && (found = (Equipment)inventory.findItem((byte)4, inventory.indexOf((byte)4, ((Slot)gameState.slotsCopy[slotIdx]).id))) != null)
							name = found.name;
					}
					// A blank name means no tooltip. This happens, for example, with kind 3 or 5
					// when findItem gives null.
					if(!StringUtil.isBlank(name))
					   drawTooltip(name, nameX, lastSelected + 21, graphics, 0x73d3c8, null);
				}
			  }
		  }
	}
	 private void paintSkillTab(Graphics graphics)
	 {
		 // As on the key tab, a detail panel that draws takes over the screen.
		 if(drawDetailPanel(graphics, (byte)0, true))
			 return;
		Draw.drawHeader("Danh sa\u0301ch t\u00e2\u0301n c\u00f4ng t\u01b0\u0323 thi\u00ea\u0301t l\u00e2\u0323p", graphics);
		Draw.drawNote("Phi\u0301m 0 ki\u00ea\u0309m tra", graphics);
		int zeroA = 0;
		int zeroB = 0;
		int zeroC = 0;
		int zeroD = 0;
		colX = 68;
		gridY = 85;
		// The text panel starts below the two 21 px grid rows plus a gap: 85 + 42 + 5 = 132.
		int panelY = gridY + 42 + 5;

		Draw.drawCenteredText("Chi\u00eau th\u01b0\u0301c", 3, gridY, Config.labelFont, -1, 0xda9f43, graphics);
		Draw.drawPanel(colX - 5, 39, 114, 29, 0x31343e, graphics);
		// Only the first five hotkey slots are shown here, whatever the bar offset is.
		for(int slot = 0; slot < 5; slot++)
		{
		   Draw.drawCell(colX + slot * 21, 43, graphics);
		   if(((Slot)gameState.slotsCopy[slot]).type == 0)
		   {
			   Image icon;
			   if((icon = (Image)gameState.cacheTable.get(String.valueOf(player.skillInfo(((Slot)gameState.slotsCopy[slot]).id).iconId))) != null)
				   graphics.drawImage(icon, colX + 2 + slot * 21, 45, fontSize);
		   } else if(((Slot)gameState.slotsCopy[slot]).type == 1)
				drawLabeledIcon(String.valueOf(inventory.quantityAt(((Slot)gameState.slotsCopy[slot]).id)), colX + 2 + slot * 21, 45, graphics, inventory.countAt(((Slot)gameState.slotsCopy[slot]).id), inventory.rarityAt(((Slot)gameState.slotsCopy[slot]).id), inventory.levelAt(((Slot)gameState.slotsCopy[slot]).id), true);
		   else if(((Slot)gameState.slotsCopy[slot]).type == 2)
		   {
			   if(player.equippedItems[4] == null)
				   graphics.drawImage(Config.emptyIcon, colX + 2 + slot * 21, 45, fontSize);
			   else
				  Draw.drawImageAt(graphics, (Image)gameState.cacheTable.get(String.valueOf(((Item3)player.equippedItems[4]).iconId)), colX + 2 + slot * 21, 45, player.equippedItems[4].frame / 20);
		   }
		   Draw.drawBadge(colX + slot * 21 + 1, 44, slot + 1, graphics);
		}
		if(state == 3)
			Draw.drawCursor(colX + focusSlot * 21, 43, (byte)1, graphics);
		// centre the priority grid horizontally
		bagCount = 240 - (inventory.columns * 21 - 1) >> 1;
		byte total = inventory.totalSlots;
		for(int slot = 0; slot < total; slot++)
		{
		   int yOff;
		   // The first half of the slots go on the top row and the rest on the second row. The
		   // column comes from slot % columns.
		   if(slot < (total >> 1))
			   yOff = 0;
		   else
			   yOff = 21;
		   int xCell = slot % inventory.columns * 21;
		   Draw.drawEmptyCell(bagCount + xCell, gridY + yOff, graphics);
		   if(inventory.slotIds[slot] == Inventory.EMPTY)
		   {
			   if(player.equippedItems[4] == null)
				  graphics.drawImage(Config.emptyIcon, bagCount + 2 + xCell, gridY + yOff + 2, fontSize);
			   else
				  Draw.drawImageAt(graphics, (Image)GameSession.cache.get(String.valueOf(((Item3)player.equippedItems[4]).iconId)), bagCount + 2 + xCell, gridY + yOff + 2, player.equippedItems[4].frame / 20);
		   } else
		   {
			   Image icon;
			   if(inventory.slotIds[slot] > 0 && (icon = (Image)GameSession.cache.get(String.valueOf(player.skillInfo(inventory.slotIds[slot]).iconId))) != null)
				   graphics.drawImage(icon, bagCount + 2 + xCell, gridY + yOff + 2, fontSize);
		   }
		}
		String hint = "\u00c2\u0301n phi\u0301m gi\u01b0\u0303a thi\u00ea\u0301t l\u00e2\u0323p \u0111\u00f4\u0323 \u01b0u ti\u00ean thi tri\u00ea\u0309n ca\u0301c ki\u0303 n\u0103ng t\u00e2\u0301n c\u00f4ng, chi\u0309 khi ki\u0303 n\u0103ng hi\u00ea\u0323n ta\u0323i kh\u00f4ng th\u00ea\u0309 thi tri\u00ea\u0309n m\u01a1\u0301i thi tri\u00ea\u0309n nh\u01b0\u0303ng ki\u0303 n\u0103ng phi\u0301a sau, n\u00ea\u0301u kh\u00f4ng chi\u0309 thi tri\u00ea\u0309n ki\u0303 n\u0103ng phi\u0301a tr\u01b0\u01a1\u0301c, nhi\u00ea\u0300u nh\u00e2\u0301t thi\u00ea\u0301t l\u00e2\u0323p 5 ki\u0303 n\u0103ng, \u0111\u00ea\u0309 tr\u00f4\u0301ng toa\u0300n b\u00f4\u0323 se\u0303 du\u0300ng t\u00e2\u0301n c\u00f4ng ph\u00f4\u0309 th\u00f4ng.";
		// The height leaves room above the bottom of the 320 px screen: 320 - 132 - 24 - 5 = 159.
		Draw.drawFramedArea(graphics, 3, panelY, 234, 320 - panelY - 24 - 5);
		Draw.drawTextBlock(hint, 5, panelY + (lineHeight >> 1) - 10, 230, fontSize, -1, 0x73d3c8, graphics);
		if(state == 0)
		{
			String tip1 = "";
			int rowOff;
			// On this tab pageIndex is a flat index into the priority grid. Indexes below columns
			// are on the top row, the rest on the row 21 px lower.
			if(pageIndex < inventory.columns)
				rowOff = 0;
			else
				rowOff = 21;
			int xOff = pageIndex % inventory.columns * 21;
			Draw.drawCursor(bagCount + xOff, gridY + rowOff , (byte)1, graphics);
			if(isInputWindowOpen())
			{
			   if(pageIndex == 0)
				   tip1 = "T\u00e2\u0301n c\u00f4ng ph\u00f4\u0309 th\u00f4ng";
			   else
			   if(inventory.slotIds[pageIndex] > 0)
				   tip1 = player.skillInfo(inventory.slotIds[pageIndex]).getDisplayName();
			} else
			  if(dialogState2 > 1 && dialogState2 < 80)
			  {
				  tip1 = "\u00c2\u0301n phi\u0301m gi\u01b0\u0303a thi\u00ea\u0301t l\u00e2\u0323p \u0111\u00f4\u0323 \u01b0u ti\u00ean";
				  dialogState2++;
			  }
			if(!StringUtil.isBlank(tip1))
			{
			   drawTooltip(tip1, bagCount + xOff + 21, gridY + rowOff + 21, graphics, 0x73d3c8, null);
			   return;
			}
		  } else
		   {
			  if(state == 2)
			  {
				 Draw.drawMessage(graphics, message, (byte)3);
				 return;
			  }
			  if(state == 4)
			  {
				  Draw.drawMessage(graphics, "Ba\u0323n s\u01b0\u0309a thi\u00ea\u0301t l\u00e2\u0323p t\u01b0\u0323 t\u00e2\u0301n c\u00f4ng nh\u01b0ng ch\u01b0a n\u00f4\u0323p, \u0111\u00f4\u0300ng y\u0301 \u0111\u00ea\u0309 h\u00ea\u0323 th\u00f4\u0301ng ba\u0309o l\u01b0u cho ba\u0323n kh\u00f4ng?", (byte)3);
			  }
		  }
	 }

	/**
	 * Draws the reward list for a mission. The top panel holds a paged dialog. The bottom panel
	 * holds summary rows followed by selectable entries. cursor is the index among the selectable
	 * entries only. Entries are highlighted only when highlight is 1.
	 */
	private void drawMissionRewards(byte cursor, byte highlight, Graphics graphics) {
		int offset = 0;
		int headerHeight = 5 * Config.lineHeight + 14 - offset;
		Draw.fillPanel(0, 28, 240, headerHeight, 2048595, graphics);
		Draw.drawHeader(this.gameState.factionName == null ? "" : this.gameState.factionName, graphics);
		int bottomY = headerHeight + 28 - 10;
		if (this.gameState.dialog != null) {
			// Shows at most five dialog rows from scrollIndex, with the last index clamped to
			// getCount().
			this.gameState.dialog.draw(17, 30, this.gameState.dialog.scrollIndex, this.gameState.dialog.scrollIndex + 5 - 1 > this.gameState.dialog.getCount() ? this.gameState.dialog.getCount() : this.gameState.dialog.scrollIndex + 5 - 1, graphics, -1, false);
			// Page numbers assume scrollIndex moves in steps of five. The total is ceil(count / 5)
			// with a minimum of one, so a count of 12 shows 3, a count of 10 shows 2, and 0 to 5
			// show 1.
			Draw.drawNumber(110, bottomY, this.gameState.dialog.scrollIndex / 5 + 1, graphics);
			if (this.gameState.dialog.getCount() <= 5) {
				Draw.drawNumber(130, bottomY, 1, graphics);
			} else if (this.gameState.dialog.getCount() % 5 == 0) {
				Draw.drawNumber(130, bottomY, this.gameState.dialog.getCount() / 5, graphics);
			} else {
				Draw.drawNumber(130, bottomY, this.gameState.dialog.getCount() / 5 + 1, graphics);
			}
		}
		graphics.setColor(16777215);
		// The short diagonal between the two page numbers at x 110 and x 130 acts as the
		// separator.
		graphics.drawLine(120, bottomY + 5, 125, bottomY + 0);
		int listTop = headerHeight + 28;
		// The list panel runs down to y 296. With lineHeight 20, headerHeight is 114, listTop is
		// 142 and listHeight is 154.
		int listHeight = 296 - listTop;
		Draw.fillPanel(0, listTop, 240, listHeight, 2048595, graphics);
		if (this.gameState.factionRanks != null) {
			int topPad = Config.lineHeight + 20;
			// cursorIndex is overwritten on every draw with the number of rows that fit. With
			// lineHeight 20 that is (154 - 40 - 4) / 20 = 5. Every other use of cursorIndex in
			// this method means this capacity.
			this.cursorIndex = (byte) ((listHeight - topPad - 4) / Config.lineHeight);
			Draw.drawText("Ph\u00e2\u0300n th\u01b0\u01a1\u0309ng nhi\u00ea\u0323m vu\u0323", 17, listTop + 5, this.fontSize, -1, 14327619, graphics);
			// Pick the range of rows that fits on screen and keeps the cursor row visible.
			int firstRow;
			int endRow;
			// Everything fits, so all rows are shown from the top.
			if (this.gameState.factionRanks.length <= this.cursorIndex) {
				firstRow = 0;
				endRow = this.gameState.factionRanks.length;
			} else if (this.gameState.counts2[0] >= this.cursorIndex) {
				if (defaultTab < this.cursorIndex) {
					firstRow = 0;
					endRow = this.cursorIndex;
				} else {
					// Scrolls so the selected row is the last visible one. endRow is then clamped
					// to the total of summary and entry rows.
					firstRow = defaultTab + cursor - (this.cursorIndex - 1);
					endRow = firstRow + this.cursorIndex;
					if (endRow > this.gameState.counts2[0] + this.gameState.counts2[1]) {
						endRow = this.gameState.counts2[0] + this.gameState.counts2[1];
					}
				}
			} else if (cursor + this.gameState.counts2[0] < this.cursorIndex) {
				firstRow = 0;
				endRow = this.cursorIndex;
			} else {
				// Otherwise the view scrolls so the selected row sits at the bottom, clamped to
				// the row total as above.
				firstRow = cursor + this.gameState.counts2[0] - this.cursorIndex + 1;
				endRow = firstRow + this.cursorIndex;
				if (endRow > this.gameState.counts2[0] + this.gameState.counts2[1]) {
					endRow = this.gameState.counts2[0] + this.gameState.counts2[1];
				}
			}
			int rowsY = listTop + topPad;
			if (highlight == 1) {
				if (this.gameState.counts2[0] >= this.cursorIndex) {
					// When summary rows exactly fill the view and there are no entries, nothing is
					// selectable, so no highlight is drawn.
					if (this.gameState.counts2[0] != this.cursorIndex || this.gameState.counts2[1] > 0) {
						Draw.drawHighlight(graphics, 5, rowsY + (defaultTab + cursor - firstRow) * Config.lineHeight - 2, 230, Config.lineHeight + 4);
					}
				} else if (this.gameState.counts2[1] > 0) {
					Draw.drawHighlight(graphics, 5, rowsY + (cursor + this.gameState.counts2[0] - firstRow) * Config.lineHeight - 2, 230, Config.lineHeight + 4);
				}
			}
			Draw.drawChoiceLine(graphics, 17, listTop + Config.lineHeight + 5, this.gameState.choiceCode, -1);
			for (int row = firstRow; row < endRow; ++row) {
				int rowY = rowsY + (row - firstRow) * this.lineHeight;
				// Rows below counts2[0] are summary rows and are formatted by label prefix. The
				// first prefix draws levelCaps[row][0] as money. The second draws it as currency
				// type 1. The third appends gameState.emblem. Any other label has the number
				// appended directly.
				if (row < this.gameState.counts2[0]) {
					if (this.gameState.factionRanks[row].startsWith("Ti\u00ea\u0300n")) {
						Draw.drawText(this.gameState.factionRanks[row], 17, rowY, this.fontSize, 0, 14327619, graphics);
						Draw.drawMoney(graphics, (long)this.gameState.levelCaps[row][0], 17 + Config.font.stringWidth(this.gameState.factionRanks[row]), rowY, false);
						continue;
					}
					if (this.gameState.factionRanks[row].startsWith("L\u00ea\u0303 kim")) {
						Draw.drawText(this.gameState.factionRanks[row], 17, rowY, this.fontSize, 0, 14327619, graphics);
						Draw.drawCurrency((Image)null, this.gameState.levelCaps[row][0], 17 + Config.font.stringWidth(this.gameState.factionRanks[row]), rowY, (byte)1, -1, graphics);
						continue;
					}
					if (this.gameState.factionRanks[row].startsWith("Danh hi\u00ea\u0323u")) {
						Draw.drawText(this.gameState.factionRanks[row], 17, rowY, this.fontSize, 0, 14327619, graphics);
						Draw.drawText(this.gameState.emblem, 17 + Config.font.stringWidth(this.gameState.factionRanks[row]), rowY, this.fontSize, 0, 14327619, graphics);
						continue;
					}
					Draw.drawText(this.gameState.factionRanks[row] + "" + this.gameState.levelCaps[row][0], 17, rowY, this.fontSize, 0, 14327619, graphics);
					continue;
				}
				// levelCaps columns as read here: [0] is the kind, [2] the item or icon id, [3]
				// the quantity, [4] the palette index, [5] the chosen flag, [6] the marked flag,
				// [7] the level requirement, [8] the requirement flag and [9] the locked flag. A
				// kind of 0 or more is an item, -1 is an icon, -2 is text only, and any other kind
				// is skipped.
				if (this.gameState.levelCaps[row][0] >= 0) {
					Image icon = (Image)GameSession.cache.get(String.valueOf(this.gameState.levelCaps[row][2]));
					if (icon == null) {
						// On a cache miss the id is passed to applyItemId. The row is still drawn
						// this frame with the same cache key.
						this.gameState.applyItemId((short)this.gameState.levelCaps[row][2]);
					}
					// Palette colours are used only for kind 0, and other item kinds are drawn
					// white. The last flag is true only when column 8 is 1 and the player's level
					// has reached column 7.
					this.drawLabeledIcon(String.valueOf(this.gameState.levelCaps[row][2]), 17, rowY + 2, graphics, this.gameState.levelCaps[row][0] == 0 ? GameLabels.colorPalette[this.gameState.levelCaps[row][4]] : 16777215, this.gameState.levelCaps[row][0] == 0 ? GameLabels.colorPaletteAlt[this.gameState.levelCaps[row][4]] : 16777215, 0, this.gameState.levelCaps[row][8] == 1 && ((PlayerStats)this.player).level >= this.gameState.levelCaps[row][7]);
					// The locked icon takes precedence over the marked icon, and only one of them
					// is drawn.
					if (this.gameState.levelCaps[row][9] == 1) {
						graphics.drawImage(Record.lockedIcon, 27, rowY, this.fontSize);
					} else if (this.gameState.levelCaps[row][6] == 1) {
						graphics.drawImage(Record.markedIcon, 27, rowY, this.fontSize);
					}
					if (this.gameState.levelCaps[row][5] == 1) {
						// The quantity suffix " xN" is added only for quantities above 1.
						Draw.drawText(this.gameState.factionRanks[row] + (this.gameState.levelCaps[row][3] > 1 ? new StringBuffer().append(" x").append(this.gameState.levelCaps[row][3]).toString() : "") + " [Cho\u0323n]", 37, rowY, this.fontSize, 0, 14327619, graphics);
						Draw.drawHint("Phi\u0301m 0 ki\u00ea\u0309m tra", graphics);
						continue;
					}
					Draw.drawText(this.gameState.factionRanks[row] + (this.gameState.levelCaps[row][3] > 1 ? new StringBuffer().append(" x").append(this.gameState.levelCaps[row][3]).toString() : ""), 37, rowY, this.fontSize, 0, 14327619, graphics);
					Draw.drawHint("Phi\u0301m 0 ki\u00ea\u0309m tra", graphics);
					continue;
				}
				if (this.gameState.levelCaps[row][0] == -1) {
					Draw.drawIcon(17, rowY + 4, (short)this.gameState.levelCaps[row][2], graphics);
					Draw.drawText(this.gameState.factionRanks[row] + (this.gameState.levelCaps[row][5] == 1 ? " [Cho\u0323n]" : ""), 37, rowY, this.fontSize, 0, 14327619, graphics);
					Draw.drawHint("Phi\u0301m 0 ki\u00ea\u0309m tra", graphics);
					continue;
				}
				if (this.gameState.levelCaps[row][0] != -2) continue;
				Draw.drawText(this.gameState.factionRanks[row] + (this.gameState.levelCaps[row][5] == 1 ? " [Cho\u0323n]" : ""), 37, rowY, this.fontSize, 0, 14327619, graphics);
			}
			// The scroll bar appears only when not every row is visible. It takes
			// factionRanks.length as the total and cursor as the position.
			if (this.gameState.counts2[0] + this.gameState.counts2[1] > endRow - firstRow) {
				Draw.drawScrollBar(this.gameState.factionRanks.length, this.cursorIndex, cursor, 238, rowsY, this.cursorIndex * Config.lineHeight, graphics);
			}
		}
	}

	private void drawListScreen(Graphics graphics) {
		Draw.fillBackground(0, 26, 240, 268, 3691870, graphics);
		Draw.drawHeader("Danh sa\u0301ch l\u00ea\u0303 \u0111\u01b0\u01a1\u0300ng", graphics);
		Draw.drawSoftKeys((byte)2, (byte)1, graphics);
		if (null != this.menu) {
			// While the dialog is open, the detail text replaces both the menu and optionMenu.
			if (this.dialogOpen) {
				Draw.drawTitle(this.gameState.itemName, graphics);
				Draw.drawParagraph(this.gameState.detailText, 10, 33, 7590856, graphics);
				return;
			}
			this.menu.draw(graphics);
		}
		if (null != this.optionMenu) {
			this.optionMenu.draw(graphics);
		}
	}

	private void drawTitleScreen(Graphics graphics) {
		Draw.drawTitle("Danh hi\u00ea\u0323u", graphics);
		if (this.dialogOpen) {
			Draw.drawTitle("Chi ti\u00ea\u0301t danh hi\u00ea\u0323u", graphics);
			// The last info label has no matching guildTitles value. Its content is the paragraph
			// drawn below all labels. guildTitles therefore needs one entry fewer than infoLabels.
			byte labelCount = (byte)this.infoLabels.length;
			for (byte index = 0; index < labelCount; ++index) {
				graphics.setColor(16777215);
				graphics.drawString(this.infoLabels[index], 15, 33 + Config.lineHeight * index, 0);
				if (index >= labelCount - 1) continue;
				// The title colour is chosen by gameState.apByte.
				graphics.setColor(Actions.titleColors[this.gameState.apByte]);
				graphics.drawString(this.gameState.guildTitles[index], 15 + graphics.getFont().stringWidth(this.infoLabels[index]), 33 + Config.lineHeight * index, 0);
			}
			Draw.drawParagraph(this.gameState.detailText, 15, 33 + Config.lineHeight * labelCount, 7590856, graphics);
			return;
		}
		Draw.fillPanel(0, 28, 240, 28, 2239288, graphics);
		Draw.drawText("\u0110i\u00ea\u0309m danh hi\u00ea\u0323u:" + this.gameState.timerValue, 120, 32, Config.centerAnchor, 136, 9291327, graphics);
		this.menu.draw(graphics);
		// With titleExtra below 1 there are no pages, so the check hint and the page indicator are
		// left out.
		if (this.gameState.titleExtra < 1) {
			Draw.drawSoftKeys((byte)-1, (byte)1, graphics);
			return;
		}
		Draw.drawSoftKeys((byte)0, (byte)1, graphics);
		Draw.drawHint("Phi\u0301m 0 ki\u00ea\u0309m tra", graphics);
		Draw.drawPageIndicator(graphics, this.gameState.regenMode, this.gameState.titleExtra, 120, 281, false);
	}

	private void drawCharacterStatus(Graphics graphics) {
		int offset = 0;
		// Menu entry 4 hands the screen to drawDetailPanel. The generic detail dialog applies only
		// to the other entries.
		if (this.menu.selectedIndex == 4) {
			if (this.drawDetailPanel(graphics, (byte)0, false)) {
				return;
			}
		} else if (this.dialogOpen) {
			Draw.drawTitle(this.gameState.itemName, graphics);
			Draw.drawParagraph(this.gameState.detailText, 15, 33, 7590856, graphics);
			return;
		}
		Draw.drawTitle("Tra\u0323ng tha\u0301i nh\u00e2n v\u00e2\u0323t", graphics);
		Draw.drawSoftKeys((byte)-1, (byte)1, graphics);
		Draw.drawHint("Phi\u0301m 0 ki\u00ea\u0309m tra", graphics);
		if (this.menu != null) {
			if (this.menu.selectedIndex == 4) {
				if (this.pageIndex3 == 0) {
					AuctionItem firstItem = null;
					if (this.gameState.items != null && this.gameState.items.size() > 0) {
						firstItem = (AuctionItem)this.gameState.items.elementAt(0);
					}
					// The extra soft keys appear only when the first listed item is cancellable.
					if (firstItem != null && firstItem.shown) {
						Draw.drawSoftKeys((byte)17, (byte)1, graphics);
						Draw.drawHint("Phi\u0301m 0 ki\u00ea\u0309m tra", graphics);
					}
				} else if (this.pageIndex3 == 1) {
					Draw.drawConfirm(graphics, "Xa\u0301c nh\u00e2\u0323n huy\u0309 buff?", "Xa\u0301c nh\u00e2\u0323n", "Tr\u01a1\u0309 v\u00ea\u0300");
				}
			}
			this.menu.draw(graphics);
		}
		if (this.menu.selectedIndex == 0) {
			int baseY = 28 + Config.lineHeight + 8 - offset;
			Draw.drawText("T\u00ean:" + ((PlayerStats)this.player).name, 10, baseY, this.fontSize, -1, Config.textColors[3], graphics);
			Draw.drawText("M\u00f4n pha\u0301i:" + Actions.sectNames[this.player.sect], 10, baseY + this.lineHeight, this.fontSize, -1, Config.textColors[3], graphics);
			Draw.drawText("C\u00e2\u0301p:" + ((PlayerStats)this.player).level + "C\u00e2\u0301p", 10, baseY + (this.lineHeight << 1), this.fontSize, -1, Config.textColors[3], graphics);
			this.player.drawFigure(graphics, 180, baseY + this.lineHeight * 3 - 10, 2, ((PlayerStats)this.player).pose);
			graphics.setColor(3363184);
			graphics.fillRect(10, baseY + this.lineHeight * 3, 220, 2);
			// The row count is the fixed stat rows plus the effect rows in effectTypes[0]. If
			// effectTypes is null, only the header lines are drawn.
			int count = this.gameState.nameList2.length;
			if (this.gameState.effectTypes == null) {
				return;
			}
			if (this.gameState.effectTypes[0] != null) {
				count += this.gameState.effectTypes[0].length;
			}
			// With lineHeight 20, baseY is 56, the list starts at 116 and (296 - 116 - 4) / 20
			// gives 8 visible rows.
			byte visibleRows = (byte)((296 - (baseY + this.lineHeight * 3) - 4) / Config.lineHeight);
			int[] range = this.scrollWindow(count, visibleRows, this.pageIndex2);
			for (int row = range[0]; row < range[1]; ++row) {
				// The +3 keeps list rows below the name, sect and level lines drawn above the
				// divider.
				int rowY = baseY + 5 + this.lineHeight * (row + 3 - range[0]);
				if (this.pageIndex2 == row) {
					// When every row fits, the highlight is widened by 8.
					Draw.drawBox(graphics, 6, rowY, 220 + (count < visibleRows ? 8 : 0), this.lineHeight, 4934475, 4934475, 4934475);
				}
				if (row == 0) {
					// HP turns red at or below a fifth of the maximum, using integer division. A
					// maximum of 250 puts the threshold at 50. MP follows the same rule.
					Draw.drawSegments(10, rowY, new String[]{this.gameState.nameList2[row] + "\uff1a", this.player.hp + "", "/", this.player.maxHp + ""}, new int[]{7590856, this.player.hp <= this.player.maxHp / 5 ? 16711680 : 185676, 7590856, 185676}, graphics);
					continue;
				}
				if (row == 1) {
					Draw.drawSegments(10, rowY, new String[]{this.gameState.nameList2[row] + "\uff1a", ((Combatant)this.player).mp + "", "/", this.player.maxMp + ""}, new int[]{7590856, ((Combatant)this.player).mp <= this.player.maxMp / 5 ? 16711680 : 2200319, 7590856, 2200319}, graphics);
					continue;
				}
				if (row == 2) {
					Draw.drawSegments(10, rowY, new String[]{this.gameState.nameList2[row] + "\uff1a", this.player.power + ""}, new int[]{this.player.powerBoosted ? Config.highlightColors[0] : 7590856, 49828}, graphics);
					continue;
				}
				if (row == 3) {
					Draw.drawText(this.gameState.nameList2[row] + "\uff1a" + this.player.defense, 10, rowY, this.fontSize, -1, 7590856, graphics);
					continue;
				}
				if (row == 4) {
					Draw.drawText(this.gameState.nameList2[row] + "\uff1a", 10, rowY, this.fontSize, -1, 7590856, graphics);
					Draw.drawText(this.gameState.serverName, 10 + Config.font.stringWidth(this.gameState.nameList2[row] + "\uff1a"), rowY, this.fontSize, -1, 7590856, graphics);
					continue;
				}
				if (row == 5) {
					Draw.drawText(this.gameState.nameList2[row] + "\uff1a" + this.gameState.player.rankValue, 10, rowY, this.fontSize, -1, 7590856, graphics);
					continue;
				}
				if (row == 6) {
					Draw.drawText(this.gameState.nameList2[row] + "\uff1a", 10, rowY, this.fontSize, -1, 7590856, graphics);
					Draw.drawMoney(graphics, this.player.money, 10 + Config.font.stringWidth("Ti\u00ea\u0300n:"), rowY, false);
					continue;
				}
				if (row == 7) {
					Draw.drawText(this.gameState.nameList2[row] + "\uff1a", 10, rowY, this.fontSize, -1, 7590856, graphics);
					Draw.drawCurrency((Image)null, this.player.coins, 10 + Config.font.stringWidth("Xu:"), rowY, (byte)2, 7590856, graphics);
					continue;
				}
				if (row == 8) {
					Draw.drawText(this.gameState.nameList2[row] + "\uff1a", 10, rowY, this.fontSize, -1, 7590856, graphics);
					Draw.drawCurrency((Image)null, this.player.giftCoins, 10 + Config.font.stringWidth("L\u00ea\u0303 kim:"), rowY, (byte)1, 7590856, graphics);
					continue;
				}
				if (row == 9) {
					Draw.drawText(this.gameState.nameList2[row] + "\uff1a" + this.gameState.player.honorValue, 10, rowY, this.fontSize, -1, 7590856, graphics);
					continue;
				}
				// Rows from 10 up to the end of nameList2 take their values from extraValues,
				// offset by 10.
				if (row < this.gameState.nameList2.length) {
					Draw.drawText(this.gameState.nameList2[row] + "\uff1a" + this.extraValues[row - 10], 10, rowY, this.fontSize, -1, 7590856, graphics);
					continue;
				}
				if (row < this.gameState.nameList2.length) continue;
				int extraIndex = row - this.gameState.nameList2.length;
				int stringWidth;
				// Effect type 1 draws its name as text. Any other type looks up a cached image
				// keyed by the name, and the image width positions the description.
				if (this.gameState.effectTypes[0][extraIndex] == 1) {
					Draw.drawText(this.gameState.effectNames3[0][extraIndex], 10, rowY, this.fontSize, -1, 7590856, graphics);
					stringWidth = Config.font.stringWidth(this.gameState.effectNames3[0][extraIndex]);
				} else {
					Image icon = (Image)GameSession.cache.get(this.gameState.effectNames3[0][extraIndex]);
					graphics.drawImage(icon, 10, rowY, 0);
					stringWidth = icon.getWidth();
				}
				// The description colour comes from effectAmounts.
				Draw.drawText(this.gameState.effectDescs[0][extraIndex], stringWidth + 10, rowY, this.fontSize, -1, this.gameState.effectAmounts[0][extraIndex], graphics);
			}
			Draw.drawScrollBar(count, visibleRows, this.pageIndex2, 236, baseY + this.lineHeight * 3 + 5, visibleRows * Config.lineHeight, graphics);
		}
	}

	private void drawInventory(Graphics graphics) {
		Graphics screen = graphics;
		// A true result means the detail panel has drawn the whole screen.
		if (this.drawDetailPanel(screen, (byte)1, false)) {
			return;
		}
		Draw.drawTitle("Ha\u0300nh trang", graphics);
		Draw.drawSoftKeys((byte)0, (byte)1, graphics);
		graphics.setColor(6063769);
		graphics.fillRect(3, 31, 234, 160);
		graphics.setColor(1448741);
		// The lower panel ends at 317 - lineHeight, so with lineHeight 20 it spans y 191 to 297.
		graphics.fillRect(3, 191, 234, 126 - Config.lineHeight);
		// costValue is used as the y position of the equipment score.
		Draw.drawText("\u0110a\u0301nh gia\u0301 trang bi\u0323:" + this.player.equipmentScore, 120, this.frameCount, 20, 0, Config.accentColors[7], graphics);
		this.player.drawFigure(graphics, 120, 80, this.menuPos, 3);
		this.menu.draw(graphics);
		// state selects the overlay drawn on top of the equipment menu.
		if (this.state == 0) {
			Draw.drawSoftKeys((byte)2, (byte)1, graphics);
			Draw.drawHint("Phi\u0301m 0 ki\u00ea\u0309m tra", graphics);
		} else if (this.state == 1) {
			Editor slot;
			// The action soft keys appear only when the selected slot holds content.
			if ((slot = this.getItemAt(this.menu.selectedIndex)).getContent() != null) {
				Draw.drawSoftKeys((byte)16, (byte)1, graphics);
			}
			Draw.drawHint("Phi\u0301m 0 ki\u00ea\u0309m tra", graphics);
		} else if (this.state == 2) {
			this.optionMenu.draw(graphics);
		} else if (this.state == 3) {
			Draw.drawMessage(graphics, "Tha\u0301o xu\u00f4\u0301ng?", (byte)3);
		} else if (this.state == 4) {
			Draw.drawMessage(graphics, "V\u01b0\u0301t?", (byte)3);
		} else if (this.state == 5) {
			this.optionMenu.draw(graphics);
		} else if (this.state == 8) {
			Draw.drawMessage(graphics, this.gameState.infoText, (byte)3);
		} else if (this.state == 9) {
			Editor slot;
			this.drawMessageBox("Ta\u0301ch v\u00e2\u0323t ph\u00e2\u0309m", (slot = this.getBaseItem(this.menu.selectedIndex).getEntry(0)).getMaxCount(), this.statusText, graphics);
		} else if (this.state == 7) {
			// subState doubles as the highlight flag for the reward list. 0 draws without a
			// highlight and 1 highlights the hovered entry.
			if (this.subState == 0 || this.subState == 1) {
				this.drawMissionRewards(this.listIndex, this.subState, graphics);
			}
		} else if (this.state == 10) {
			if (this.subState == 0 && this.optionMenu != null) {
				this.optionMenu.draw(graphics);
			}
			this.drawRefineDetail(graphics);
		} else if (this.state == 11) {
			this.drawRefineResult(graphics);
		} else if (this.state == 12) {
			if (this.subState == 1) {
				this.drawMessageBox(this.gameState.infoText, -1, this.statusText, graphics);
			} else if (this.subState == 2) {
				Draw.drawMessage(graphics, this.gameState.infoText, (byte)0);
			}
		} else if (this.state == 13) {
			this.drawRefine(graphics);
		} else if (this.state == 14) {
			this.drawRefinePreview(graphics);
		}
	}

	private void drawRefine(Graphics g) {
		// While the detail panel is open it replaces this whole screen.
		if (drawDetailPanel(g, (byte) 1, false))
			return;

		Draw.drawTitle("Luy\u00ea\u0323n trang bi\u0323", g);
		// Text starts 4 pixels right of the item slot drawn at x 10, taken as two slotSize units
		// wide.
		int textX = 10 + (Config.slotSize << 1) + 4;
		int rowHeight = (this.lineHeight << 1) + 8;
		int textTop = rowHeight + 32;
		String[] lines = StringUtil.wrap(gameState.optionText, 220);
		Draw.fillPanel(0, 32, 240,
				rowHeight + lines.length * this.lineHeight,
				2048595, g);
		Draw.drawText("Chu\u0309 th\u00ea\u0309", 10, 32, 0, -1,
				14327619, g);
		Item3 target = 
				this.inventory.findItem((byte) 0, this.gameState.argByte2);
		drawItemSlot(10, 32 + this.lineHeight + 2,
				g, target, false, false);
		this.drawItemEntry(target, textX, 36, g, false);
		
		Draw.drawLines(g, lines, 10, textTop, 7590856,
				0, Config.visibleLines);
		int rowY = textTop + lines.length * this.lineHeight;
		int listHeight = 296 - rowY;
		Draw.fillPanel(0, rowY, 240, listHeight,
				2048595, g);
		// rowHeight is two text lines plus 8. With lineHeight 16 that is 40, so a 200-pixel list
		// shows 5 rows.
		int visibleRows = listHeight / rowHeight;
		byte materialCount = this.gameState.dataMode;
		int[] range = scrollWindow(materialCount, visibleRows,
				selectedIndex);
		Draw.drawScrollBar(materialCount, visibleRows, GameScreen.selectedIndex,
				240, 296 - listHeight, listHeight, g);
		// Every visible row gets a label and a divider; an item is drawn only for rows below
		// materialCount.
		for (int i = range[0]; i < range[0] + visibleRows; i++) {
			if (GameScreen.selectedIndex == i) {
				Draw.drawHighlight(g, 6, rowY + 2, 228, rowHeight - 4,
						3226458, 1788253, 3695209);
			}

			Draw.drawText(new StringBuffer().append("T\u00ea\u0301 ph\u00e2\u0309m").append(i + 1).toString(),
					10, rowY, 0, -1, 14327619, g);
			if (i < materialCount) {
				Item3 material =
						this.inventory.findItem(
								(byte) 0,
								this.gameState.optionBytes[i]);
				drawItemSlot(10, rowY + this.lineHeight + 2,
						g, material, false, false);
				this.drawItemEntry(material, textX, rowY + 4, g,
						false);
			}

			rowY += rowHeight;
			g.setColor(14327619);
			g.drawLine(10, rowY - 2, 230, rowY - 2);
		}

		if (materialCount > 0) {
			Draw.drawHint("Phi\u0301m 0 ki\u00ea\u0309m tra", g);
		}
	}

	private void drawRefinePreview(Graphics g) {
		Draw.drawHeader("Xem tr\u01b0\u01a1\u0301c trang bi\u0323 luy\u00ea\u0323n", "Luy\u00ea\u0323n",
				"Tr\u01a1\u0309 v\u00ea\u0300", g);
		int textHeight = 0;
		int lineY = 32;
		String[] lines = this.gameState.descriptionLines;
		int moneyX = 0;
		int moneyY = 0;
		int hasMoney = 0;

		if (lines != null) {
			Vector wrapped = new Vector();
			for (int i = 0; i < lines.length; i++) {
				String line = lines[i];
				// dòng bắt đầu bằng "$" có kèm số tiền ở cuối dòng
				if (hasMoney == 0 && moneyX == 0 && line.startsWith("$")) {
					line = line.substring(1);
					moneyX = Config.font.stringWidth(line) + 10;
					moneyY = lineY;
					hasMoney = 1;
				}

				String[] parts = StringUtil.wrap(line, 220);
				for (int j = 0; j < parts.length; j++) {
					wrapped.addElement(parts[j]);
					lineY += this.lineHeight;
				}
			}

			// textHeight is set only when wrapping yields more than one line. Otherwise it stays
			// 0, the text panel draws no lines and the lower panel starts at y 32.
			if (wrapped.size() > 1) {
				lines = new String[wrapped.size()];
				wrapped.copyInto(lines);
				textHeight = lines.length * this.lineHeight;
			}
		}

		Draw.fillPanel(0, 32, 240, textHeight,
				2048595, g);
		if (lines != null) {
			Draw.drawLines(g, lines, 10, 32, 7590856,
					0, textHeight / this.lineHeight);
			if (hasMoney != 0) {
				Draw.drawMoney(g, (long) this.gameState.fixedValue, moneyX,
						moneyY, false);
			}
		}

		int panelY = textHeight + 32;
		int panelHeight = 296 - panelY;
		Draw.fillPanel(0, panelY, 240, panelHeight,
				2048595, g);
		this.drawWrappedText((short) 0, (short) panelY,
				(short) 240, (short) panelHeight,
				this.gameState.infoLines2[0], g,
				GameLabels.colorPalette[this.gameState.coords[0][1]], GameScreen.actionCount2,
				this.gameState.coords[0][0], this.gameState.lineFlags[0], (byte) 0);
	}

	private void handleAction() {
		if (this.tickDialog()) {
			return;
		}

		if(this.menu.hasChildren()){
			this.refreshList((byte)(this.menu.cursor-2));
		}

		// previous and current are read before and after select applies pendingKey, so the checks
		// below compare the cursor move this key caused.
		MenuEntry previous = this.menu.entryAt(this.menu.cursor);
		this.menu.select(this.pendingKey);
		MenuEntry current = this.menu.entryAt(this.menu.cursor);
		byte currentId = current.id;
		byte cursor = this.menu.cursor;
		
		// Moving onto a kind 10 entry from a different entry that is not kind 10 stamps the
		// previous id as parentId on entries 2 to 6. Moves from kind 1 entries are not recorded.
		if (previous.kind != 10 && previous.id != currentId && current.kind == 10) {
			if (previous.kind != 1) {
				byte i;
				for (i = 0; i < 5; ++i) {
					((MenuEntry) this.menu.entryAt((byte) (i + 2))).parentId = previous.id;
				}
			}
		}

	   if (previous.kind == 10 && current.kind == 1) {
			((ActiveSlot) previous).action.run();
		}

		if (previous.id != current.id && previous.kind == 10 && current.kind == 10) {
			this.refreshList((byte) (((ActiveSlot) current).id - 2));
			// Only ids up to 6 move the selected flag, copy the id into the rank of items 0 and 1,
			// and run the new entry's action.
			if (currentId <= 6) {
				((MenuEntry) this
						.getItemAt(0)).rank = currentId;
				((MenuEntry) this
						.getItemAt(1)).rank = currentId;
				((ActiveSlot) previous).selected = false;
				((ActiveSlot) current).selected = true;
				((ActiveSlot) current).action.run();
			}
		}
		
		// phím chọn
		if (this.pendingKey == -6 || this.pendingKey == -5) {
			if (current.kind == 12) {
				Editor slot = this.getItemAt(currentId);
				if (slot.getItem() != null) {
					byte mapped = this.mapIndex(cursor, slot.getIndex());
					byte slotNumber = (byte) (mapped + 1);
					StringBuffer buffer = new StringBuffer();
					// The command is "/eq" plus a two-digit slot number, so mapped index 4 gives
					// "/eq05". It is appended to commandLog before openDialog runs.
					buffer.append("/eq");
					if (slotNumber < 10) {
						buffer.append("0");
					}
					
					buffer.append(slotNumber);
					GameScreen.commandLog = new StringBuffer().append(GameScreen.commandLog)
							.append(buffer.toString()).toString();
					this.openDialog(depth, false, basePath, pathIndex);
					this.resetFlags();
				}
			} else {
				Editor slot = this.getItemSlot(this.menu.cursor, 0);
				// The bag command is "/bag", then the entry id minus one, then the two-digit slot
				// number; id 3 with slot index 6 gives "/bag207".
				String prefix = Integer.toString(current.id - 1);
				if (slot.getItem() != null) {
					int slotNumber = slot.getIndex() + 1;
					String suffix;
					if (slotNumber < 10) {
						suffix = new StringBuffer().append(prefix)
								.append("0")
								.append(Integer
										.toString(slotNumber))
								.toString();
					} else {
							suffix = new StringBuffer().append(prefix).append(
									Integer.toString(slotNumber)).toString();
					}

					GameScreen.commandLog = new StringBuffer().append(GameScreen.commandLog).append("/bag")
							.append(suffix).toString();
					this.openDialog(depth, false, basePath, pathIndex);
					this.resetFlags();
				}
			}
		} else if (this.pendingKey == -7) {
			this.resetFlags();
			this.openDialog(depth, false, basePath, pathIndex);
		} else if (this.pendingKey == 48) {
			// phím 0
			if (cursor < 2) {
				Editor slot = this.getItemAt(cursor);
				byte index = slot.getIndex();
				Item3 item = slot.getItem();
				// The slot index must be 0 to 7 because both tables hold 8 entries. Cursor 0 maps
				// through leftMap and cursor 1 through keyCodes.
				byte mapped = cursor == 0 ? this.leftMap[index] : this.keyCodes[index];
				if (item != null) {
					this.gameState.sendSkillAt((byte) 1, cursor, mapped);
				}
			} else if (cursor < 6) {
				// Locked base items ignore key 0. Cursors 2 to 5 are sent as 0 to 3.
				if (this.getBaseItem(cursor).locked) {
					return;
				}

				Editor slot = this.getItemSlot(cursor, 0);
				byte index = slot.getIndex();
				if (slot.getItem() != null) {
					this.gameState.sendSkillAt((byte) 0, (byte) (cursor - 2),
							index);
				}
			}
		}
	}

	/**
	 * 
	 * @param cx danh mục
	 * @param cy trang, mỗi trang 10 phần tử
	 * @param selectedIndex vị trí trong trang
	 * @return phần tử, hoặc null nếu không có
	 */
	private Item3 getItem(byte cx, byte cy, byte selectedIndex) {
		Item3 item = null;
		int selectedIndex2 = selectedIndex;
		// Each page holds 10 items, so page 2, position 3 is index 23. An unknown category or an
		// index past that category's count yields null.
		int aloha = cy * 10 + selectedIndex2;
		if (cx == 0) {
			if (aloha < inventory.count0 && inventory.items0[aloha] != null) {
				item = inventory.items0[aloha];
			}
		} else if (cx == 1) {
			if (aloha < inventory.count1 && inventory.items1[aloha] != null) {
				item = inventory.items1[aloha];
			}
		} else if (cx == 4) {
			if (aloha < inventory.count4 && inventory.items4[aloha] != null) {
				item = inventory.items4[aloha];
			}
		} else if (cx == 3) {
			if (aloha < inventory.count3 && inventory.items3[aloha] != null) {
				item = inventory.items3[aloha];
			}
		} else if (cx == 2) {
			if (aloha < inventory.count2 && inventory.items2[aloha] != null) {
				item = inventory.items2[aloha];
			}
		}
		return item;
	}

	
	public final boolean tryDrawDetail(Graphics g) { return this.drawDetailPanel(g, (byte) 1, false); }

	public final boolean tryDrawFullscreen(Graphics g) { return this.drawDetailPanel(g, (byte) 0, true); }

	/**
	 * Returns true whenever a dialog is open and dialog2 is 0, even when detailState or the number
	 * of text blocks matches no branch and nothing is drawn. Callers then skip their own drawing.
	 */
	private boolean drawDetailPanel(Graphics g, byte detailState, boolean isFullScreen) {
		if (this.dialogOpen && this.gameState.dialog2 == 0) {
			if (detailState == 0) {
				this.drawItemPage((short) 0, (short) 0,
						(short) 240,
						(short) 320,
						this.gameState.menuItems, g,
						this.gameState.dialogItems,
						GameScreen.actionCount2, this.gameState.defaultValue,
						isFullScreen);
			} else if (detailState == 1) {
				String[][] lines = this.gameState.infoLines2;
				byte scroll = GameScreen.actionCount2;
				int length = lines.length;
				// The screen is split by the number of text blocks. One block fills the area below
				// the caption, two take 160-pixel halves, and three take 106-pixel thirds. Block 0
				// is always at the bottom.
				if (length == 1) {
					Draw.drawCaption("Chi ti\u00ea\u0301t", g);
					this.drawWrappedText((short) 0, (short) 28,
							(short) 240,
							(short) 268, lines[0],
							g, GameLabels.colorPalette[this.gameState.coords[0][1]], scroll,
							this.gameState.coords[0][0], this.gameState.lineFlags[0], (byte) 0);
					// The check hint appears only while bagSize exceeds actionCount2.
					if (this.gameState.bagSize > GameScreen.actionCount2) {
					Draw.drawHint("Phi\u0301m 0 ki\u00ea\u0309m tra", g);
					}
				} else if (length == 2) {
					this.drawWrappedText(
							(short) 0,
							(short) 0,
							(short) 240,
							(short) 160,
							lines[1],
							g,
							GameLabels.colorPalette[this.gameState.coords[1][1]],
							scroll,
							this.gameState.coords[1][0],
							this.gameState.lineFlags[1],
							(byte) 1);
					this.drawWrappedText((short) 0, (short) 160,
							(short) 240, (short) 160,
							lines[0], g,
							GameLabels.colorPalette[this.gameState.coords[0][1]], scroll,
							this.gameState.coords[0][0],
							this.gameState.lineFlags[0],
							(byte) 0);
				} else if (length == 3) {
					this.drawWrappedText((short) 0, (short) 0,
							(short) 240,
							(short) 106,
							lines[1], g,
							GameLabels.colorPalette[this.gameState.coords[1][1]],
							scroll,
							this.gameState.coords[1][0],
							this.gameState.lineFlags[1],
							(byte) 1);
					this.drawWrappedText((short) 0, (short) 212,
							(short) 240,
							(short) 106,
							lines[0], g,
							GameLabels.colorPalette[this.gameState.coords[0][1]],
							scroll,
							this.gameState.coords[0][0],
							this.gameState.lineFlags[0],
							(byte) 0);
					this.drawWrappedText(
							(short) 0,
							(short) 106,
							(short) 240,
							(short) 106,
							lines[2],
							g,
							GameLabels.colorPalette[this.gameState.coords[2][1]],
							scroll,
							this.gameState.coords[2][0],
							this.gameState.lineFlags[2],
							(byte) 2);
				}
			}

			return true;
		}

		return false;

	}

	private void drawCheckNote(Graphics g) {
		Draw.drawHint("Phi\u0301m 0 ki\u00ea\u0309m tra", g);
		if (this.drawDetailPanel(g, (byte) 1, false)) {
			return;
		}
	}

	private void drawCheckList(Graphics g) {
		String[] tabs = Actions.chatTabs;
		Draw.drawTitle("Ki\u00ea\u0309m tra chat", g);
		int firstTab;
		int endTab;
		// With more than 8 tabs only a window of 8 is shown, ending at the current page; pageIndex
		// 10 shows tabs 3 to 10.
		if (tabs.length > 8) {
			if (this.pageIndex + 1 > 8) {
				firstTab = this.pageIndex + 1 - 8;
				endTab = this.pageIndex + 1;
			} else {
				firstTab = 0;
				endTab = 8;
			}
		} else {
			firstTab = 0;
			endTab = tabs.length;
		}

		int tabX = 0;
		int contentHeight = 268 - Config.lineHeight - 4;
		for (int i = firstTab; i < endTab; i++) {
			// The last tab takes the remaining width. With 8 tabs of 30 that is also 30; with
			// fewer tabs it stretches to the right edge.
			int tabWidth = i == endTab - 1 ? 240 - tabX : 30;
			Draw
					.drawTab(g, tabs[i], 0, 29, 240,
							contentHeight, tabX, tabWidth, this.lineHeight + 3,
							this.pageIndex == i, false, false);
			if (this.gameState.categoryOpen[i]) {
				// tab có tin mới thì nhấp nháy
				int color = 11064016;
				// Adding i offsets the blink so neighbouring tabs light on different ticks; each
				// tab lights on one tick in five.
				if ((GameSession.currentTime + i) % 5 == 0) {
					color = 13564394;
				}
				Draw
						.drawOutlinedText(
								g,
								tabs[i],
								tabX + (tabWidth >> 1),
								28 + this.lineHeight + 3,
								33,
								-1,
								color, 0);
			}

			tabX += 30;
			Draw.drawTabNumber((i - firstTab) * 30 + 2, 30,
					i + 1, g);
		}

		Draw.drawSoftKey((byte) 0, (byte) 1, g);
		int size = this.gameState.buckets[this.pageIndex]
				.size();
		if (size > 0) {
			int count;
			// At most tabLimits entries of the bucket are shown, counted from index 0.
			if (size < Actions.tabLimits[this.pageIndex]) {
				count = size;
			} else {
				count = Actions.tabLimits[this.pageIndex];
			}

			// số dòng cộng dồn từ cuối danh sách đến mỗi tin
			int[] totals = new int[count];
			// totals[i] is the sum of line counts of entries i through count-1, so totals[0]
			// covers the whole list; line counts 2, 3, 1 give totals 6, 4, 1.
			for (int i = count - 1; i >= 0; i--) {
				int length = ((ScriptState) this.gameState.buckets[this.pageIndex]
						.elementAt(i)).lines.length;
				if (i == count - 1) {
					totals[i] = length;
				} else {
					totals[i] = totals[i + 1] + length;
				}
			}

			// The view scrolls so the selected entry and every entry after it end at the bottom of
			// the area. With totals 6, 4, 1, three visible lines and selection 0, skipLines is 3.
			// selectedIndex must be below count or totals is indexed out of range.
			int skipLines;
			int selectedTotal = totals[GameScreen.selectedIndex];
			if (selectedTotal > Config.visibleLines) {
				skipLines = selectedTotal - Config.visibleLines;
			} else {
				skipLines = 0;
			}

			int firstEntry = 0;
			int partialLines = 0;
			int lastEntry = 0;
			if (skipLines == 0) {
				firstEntry = count - 1;
				partialLines = totals[count - 1];
				byte visibleLines = Config.visibleLines;
				// With nothing skipped, drawing starts at the last entry and runs down to the
				// highest index whose running total exceeds the visible lines, or down to 0 if
				// everything fits. That last entry may run past the bottom of the area.
				for (int i = totals.length - 1; i >= 0; i--) {
					if (visibleLines < totals[i]) {
						lastEntry = i;
						break;
					}
				}
			} else {
				// Finds the highest entry still partly visible after skipping. In the example
				// above this is entry 1 with 4 - 3 = 1 line left, and entry 0 then fills the other
				// two lines.
				for (int i = totals.length - 1; i >= 0; i--) {
					if (skipLines < totals[i]) {
						firstEntry = i;
						partialLines = totals[i] - skipLines;
						break;
					}
				}
				lastEntry = GameScreen.selectedIndex;
			}

			int drawnLines = 0;
			// Entries are drawn top to bottom from higher to lower index. The first one shows only
			// its last partialLines lines, so it goes at y 60 and drawnLines starts at
			// partialLines.
			for (int i = firstEntry; i >= lastEntry; i--) {
				ScriptState entry = (ScriptState) this.gameState.buckets[this.pageIndex]
						.elementAt(i);
				int length = entry.lines.length;
				if (GameScreen.selectedIndex == i) {
					g.setColor(4934475);
					g.fillRect(3, 60 + drawnLines
							* this.lineHeight,
							234, length
									* this.lineHeight);
				}

				g.setColor(255, 255, 255);
				if (i == firstEntry) {
					entry.draw(5, 60,
									g, length - partialLines, length);
					drawnLines = partialLines;
				} else {
					entry.draw(5, 60 + drawnLines
									* this.lineHeight,
									g, 0, length);
					drawnLines += length;
				}
			}

			Draw
					.drawScrollBar(totals[0], Config.visibleLines,
							totals[GameScreen.selectedIndex], 236,
							60, 236, g);
		}

		Draw.drawSoftKey((byte) 2, (byte) 1, g);
		switch (this.state) {
			case 1:
				this.gameState.menu.draw(g);
				return;
			case 2:
				this.paintDetails(g);
				return;
			case 3:
				// In state 3 the menu is drawn only when no detail panel is open.
				if (!this.drawDetailPanel(g, (byte) 1, false)) {
					this.gameState.menu.draw(g);
					return;
				}
				break;
			case 4:
				this.drawDetailPanel(g, (byte) 0, false);
				this.gameState.gameScene.draw(g);
				return;
			case 5:
				this.drawMenuFrame();
				return;
			case 6:
				this.gameState.boardRenderer.render(g);
				break;
			default:
				break;
		}
	}

	/**
	 * Draws the in-game screen in fixed 240x320 coordinates. Nothing is drawn until the session
	 * and its objectManager exist. Later sections narrow the clip and restore it themselves.
	 */
	private void paintScene(Graphics g) {
		g.setClip(0, 0, 240, 320);
		if(this.gameState != null && this.gameState.objectManager != null) {
			this.gameState.objectManager.paint(g);
			this.gameState.inventory.paint(g);
			if(Config.isSetting((byte)2, (byte)3)) {
				this.gameState.objectManager.paintMiniMap(g, (short)192, (short)0);
				// The minimap may leave a narrower clip, so the full screen is restored before the
				// frame pieces.
				g.setClip(0, 0, 240, 320);
				Draw.drawRegion(g, Config.frameImage, 0, 0, 29, 33, 0, 190, 0, this.fontSize);
				Draw.drawRegion(g, Config.frameImage, 30, 31, 26, 26, 0, 240, 0, Config.rightAnchor);
				Draw.drawRegion(g, Config.frameImage, 56, 31, 12, 23, 0, 190, 33, this.fontSize);
				Draw.drawRegion(g, Config.frameImage, 0, 33, 30, 13, 0, 191, 54, this.fontSize);
				Draw.drawRegion(g, Config.frameImage, 29, 0, 35, 31, 0, 240, 38, Config.rightAnchor);
				this.drawLevelBar(51, g);
				Draw.drawRegion(g, Config.statusIcons, 0, 0, 14, 15, 0, 188, 43, this.fontSize);
				if(this.gameState.isHidden) {
					// blinking indicator
					if(this.tick % 6 < 3) {
						Draw.drawRegion(g, Config.statusIcons, 14, 0, 9, 9, 0, 190, 45, this.fontSize);
					} else {
						Draw.drawRegion(g, Config.statusIcons, 14, 9, 9, 9, 0, 190, 45, this.fontSize);
					}
				} else {
					Draw.drawRegion(g, Config.statusIcons, 14, 9, 9, 9, 0, 190, 45, this.fontSize);
				}

				this.drawStatNumbers(52, g);
			} else {
				this.drawLevelBar(0, g);
				this.drawStatNumbers(this.lineHeight + 8, g);
			}

			this.player.drawStatus((short)22, (short)7, g);
			int targetId;
			if((targetId = this.player.targetId) != -1) {
				TrapUnit target = (TrapUnit)this.gameState.objectManager.findObject(targetId, (byte)8);
				if(null != target) {
					Draw.drawHealthBar(15, 37, 47, target.hp, target.maxHp, g);
					g.setColor(2890519);
					g.fillArc(2, 30, 15, 15, 0, 360);
					g.setClip(2, 30, 15, 15);
					target.sprite.draw(g, 0, 9, 37, false, false, target, (byte)0, null);
					Draw.resetClip(g);
					Draw.drawNumber(17, 30, (int)((PlayerStats)target).level, g);
					// The image is loaded on first need and kept in Config for later paints.
					if(null == Config.happinessImage) {
						Config.happinessImage = Clock.loadImage("/happiness.png");
					}

					// Each happiness value picks an 8 px column, so happiness 2 starts at x=16.
					Draw.drawFlipped(g, Config.happinessImage, target.happiness << 3, 0, 8, 8, 28, 29, false, false);
				}
			}

			if(Config.isSetting((byte)2, (byte)1)) {
				if(this.gameState.actorMap.size() > 0) {
					byte row = 0;
					Enumeration actors = this.gameState.actorMap.elements();

					// Up to 9 rows when aiEnabled, else 4. The player's own entry is skipped
					// without using a row.
					while(actors.hasMoreElements() && (this.gameState.aiEnabled ? row < 9 : row < 4)) {
						Actor6 actor;
						if((actor = (Actor6)actors.nextElement()).id != ((PlayerStats)this.player).objectId) {
							if(Config.isSetting((byte)2, (byte)1)) {
								actor.drawEntry(8, 30 + this.lineHeight + row * (7 + this.lineHeight), g);
							} else {
								actor.drawEntry(8, 30 + this.lineHeight + row * 15, g);
							}

							row++;
						}
					}
				}
			}

			ChatController objects;
			byte targetKind = (objects = this.gameState.objectManager).targetKind;
			int objectId = objects.targetId;
			PlayerStats targetInfo;
			// Kind 2 targets always show. Kind 3 targets show unless they are the player.
			if((targetKind == 3 && objectId != ((PlayerStats)this.player).objectId || targetKind == 2) && (targetInfo = (PlayerStats)objects.findObject(objectId, targetKind)) != null) {
				targetInfo.drawStatus((short)86, (short)7, g);
			}

			// event log above the bottom bar, newest entry first
			byte progress = this.gameState.getProgress();
			byte usedLines = 0;
			// usedLines stays 0 when the log is skipped. The countdown placement below relies on
			// that.
			if(progress >= 0 && this.screenId != 12) {
				byte eventCount = (byte)this.gameState.events.size();
				int freeLines;
				// The log may take difficultyLevel - progress lines above the bottom bar. The clip
				// keeps older lines from spilling above that band.
				int areaHeight = (freeLines = difficultyLevel - progress) * this.lineHeight;
				g.setClip(0, 296 - areaHeight, 240, areaHeight);
				int hiddenLines = 0;
				for(int index = eventCount - 1; index >= 0; index--) {
					ActionMode event = (ActionMode)this.gameState.events.elementAt(index);
					// Scanning stops at the first event whose action name equals this string while
					// the player's level is 15 or below. Older events are then not drawn at all.
					if(Actions.names[event.typeIndex].equals("Th\u00ea\u0301") && ((PlayerStats)this.gameState.player).level <= 15) {
						break;
					}

					// usedLines counts log lines from the bottom, newest event first, and offset
					// is how far above y=296 this event's top edge sits. Once the total passes
					// freeLines, hiddenLines is how many lines have crossed the top of the clip.
					// With freeLines 3 and two-line events, the newest fills lines 1-2, the next
					// shows only its last line, and every older one has firstLine at or past
					// lineEnd, so it draws nothing.
					int offset = (usedLines += event.lineEnd - event.lineStart) * this.lineHeight;
					if(usedLines > freeLines) {
						hiddenLines = usedLines > freeLines ? usedLines - freeLines : 0;
					}

					byte firstLine = (byte)(event.lineStart + hiddenLines);
					if(event.lineEnd > firstLine) {
						Draw.fillPanel(0, 296 - offset + hiddenLines * this.lineHeight, 240, (event.lineEnd - firstLine) * this.lineHeight, g);
						event.drawLines(5, 296 - offset + hiddenLines * this.lineHeight, g, firstLine, event.lineEnd);
					}
				}

				Draw.resetClip(g);
			}

			g.setColor(1856105);
			g.fillRect(0, 296, 240, 24);
			g.setColor(0);
			g.fillRect(1, 297, 220, 2);
			// The long math keeps currentPoints*220 from overflowing int. For 50 of 200 points the
			// bar is 55 px. maxPoints must not be zero, or the division throws.
			long barLength = (long)this.player.currentPoints * 220 / this.player.maxPoints;
			g.setColor(Config.barColor);
			// The bar starts at x=1, so its end is the length plus one. The two lines make it 2 px
			// tall.
			g.drawLine(1, 297, (int)(barLength + 1L), 297);
			g.setColor(Config.barColor);
			g.drawLine(1, 298, (int)(barLength + 1L), 298);
			g.setColor(1987451);

			// Five 44 px outlines span the same 220 px as the bar.
			for(byte segment = 0; segment < 5; segment++) {
				g.drawRect(0 + segment * 44, 296, 44, 3);
			}

			g.drawImage(Config.barLeftImage, 0, 319, Config.bottomLeftAnchor);
			g.drawImage(Config.barRightImage, 240, 320, Config.bottomRightAnchor);

			// quick slots
			byte firstSlot;
			// getFlags gives the first slot index of the visible row. Eight slots from there are
			// drawn, at x=21, 41, … 161.
			byte lastSlot = (byte)((firstSlot = this.gameState.getFlags()) + 8);
			for(byte slotIndex = firstSlot; slotIndex < lastSlot; slotIndex++) {
				int column = slotIndex - firstSlot;
				int slotX = 21 + column * 20;
				Slot slot = this.gameState.slots[slotIndex];
				int size = 16;
				Draw.drawSlotFrame(slotX, 300, this.graphics);
				if(null != slot) {
					int iconX = slotX + 2;
					int iconY = 300 + 2;
					if(slot.type == 0) {
						ActionGauge gauge = (ActionGauge)slot;
						Image image;
						if((image = (Image)this.gameState.cacheTable.get(String.valueOf(gauge.iconId))) != null) {
							ItemInfo[] equipment = this.player.equipment;
							// A skill icon is in colour only when its cooldown is over, canStep
							// allows it, class and form match and equipment slot 4 is filled.
							// Otherwise it is grayed.
							if(gauge.elapsed >= gauge.cooldown && this.canStep(slot) && gauge.usableByClass(this.player.classType) && gauge.usableInForm(this.player.form) && equipment[4] != null) {
								this.graphics.drawImage(image, iconX, iconY, this.fontSize);
							} else {
								Draw.drawGrayed(image, this.graphics, iconX, iconY, 0, 0, image.getWidth(), image.getHeight());
							}
						}
					} else if(slot.type == 1) {
						short inventorySlot = this.inventory.findSlot((short) slot.id);
						Image image = (Image)this.gameState.cacheTable.get(String.valueOf(slot.iconId));
						if(inventorySlot != -1) {
							// Painting also updates the slot: count becomes 1 while the item
							// is in the inventory and 0 when it is gone.
							if(slot.count == 0) {
								slot.count = 1;
							}

							if(((ActionGauge)slot).elapsed < ((ActionGauge)slot).cooldown) {
								Draw.drawGrayed(image, this.graphics, iconX, iconY, 0, 0, image.getWidth(), image.getHeight());
							} else {
								int count = this.inventory.getCount((short) slot.id);
								Draw.drawShaded(this.graphics, image, iconX, iconY, this.inventory.getShade((short) slot.id));
								// Counts of 100 or more show two small white bars instead of
								// digits. One digit sits at x+11, two at x+5, so numbers line up
								// on the right.
								if(count >= 100) {
									this.graphics.setColor(16777215);
									this.graphics.fillRect(iconX + 6, iconY + 11, 4, 2);
									this.graphics.fillRect(iconX + 11, iconY + 11, 4, 2);
								} else if(count < 10) {
									Draw.drawNumber(iconX + 11, iconY + 10, count, this.graphics);
								} else {
									Draw.drawNumber(iconX + 5, iconY + 10, count, this.graphics);
								}
							}
						} else {
							slot.count = 0;
							Draw.drawGrayed(image, this.graphics, iconX, iconY, 0, 0, image.getWidth(), image.getHeight());
						}
					} else if(slot.type == 2) {
						if(this.player.equipment[4] == null) {
							if(this.gameState.actionGauge.elapsed >= this.gameState.actionGauge.cooldown && this.canStep((Slot)null)) {
								Draw.drawImageRegion(Config.defaultAttackIcon, iconX, iconY, 0, 0, Config.defaultAttackIcon.getWidth(), Config.defaultAttackIcon.getHeight(), this.graphics);
							} else {
								Draw.drawGrayed(Config.defaultAttackIcon, this.graphics, iconX, iconY, 0, 0, Config.defaultAttackIcon.getWidth(), Config.defaultAttackIcon.getHeight());
							}
						} else {
							Image image;
							if((image = (Image)this.gameState.cacheTable.get(String.valueOf(((Item3)this.player.equipment[4]).iconId))) != null) {
								if(this.gameState.actionGauge.elapsed >= this.gameState.actionGauge.cooldown && this.canStep((Slot)null)) {
									// Weapon charge / 20 sets the shade.
									Draw.drawShaded(this.graphics, image, iconX, iconY, this.player.equipment[4].charge / 20);
								} else {
									Draw.drawGrayed(image, this.graphics, iconX, iconY, 0, 0, image.getWidth(), image.getHeight());
								}
							}
						}
					} else if(slot.type != 3 && slot.type != 5) {
						if(slot.type == 4) {
							Image image = (Image)this.gameState.cacheTable.get(String.valueOf(slot.iconId));
							Draw.drawShaded(this.graphics, image, iconX, iconY, 0);
						}
					} else {
						short amount = this.inventory.getAmount((short) slot.id);
						short iconId;
						// altIconId of -1 means the slot's own iconId is used.
						if((iconId = slot.altIconId) == -1) {
							iconId = slot.iconId;
						}

						Image image = (Image)this.gameState.cacheTable.get(String.valueOf(iconId));
						Draw.drawShaded(this.graphics, image, iconX, iconY, 0);
						if(amount > 0) {
							if(slot.count == 0) {
								slot.count = 1;
							}

							if(amount >= 100) {
								this.graphics.setColor(16777215);
								this.graphics.fillRect(iconX + 6, iconY + 11, 4, 2);
								this.graphics.fillRect(iconX + 11, iconY + 11, 4, 2);
							} else if(amount < 10) {
								Draw.drawNumber(iconX + 11, iconY + 10, (int)amount, this.graphics);
							} else {
								Draw.drawNumber(iconX + 5, iconY + 10, (int)amount, this.graphics);
							}
						} else {
							slot.count = 0;
							Draw.drawGrayed(image, this.graphics, iconX, iconY, 0, 0, image.getWidth(), image.getHeight());
						}
					}

					// cooldown overlay
					if(slot.type == 2) {
						if(this.gameState.actionGauge.elapsed < this.gameState.actionGauge.cooldown) {
							this.graphics.setColor(253, 155, 11);
							this.graphics.setClip(iconX, iconY, size, size);
							// The pie starts at 12 o'clock and its sweep shrinks as the cooldown
							// runs: at a quarter elapsed it covers 270 degrees. It is drawn 5 px
							// larger on each side and clipped to the 16x16 icon, so the corners
							// fill too.
							this.graphics.fillArc(iconX - 5, iconY - 5, size + 10, size + 9, 90, 360 - this.gameState.actionGauge.elapsed * 360 / this.gameState.actionGauge.cooldown);
						}
					} else if(GameSession.slotType(slot) == 0) {
						ActionGauge gauge;
						if((gauge = (ActionGauge)slot).elapsed < gauge.cooldown) {
							this.graphics.setColor(253, 155, 11);
							this.graphics.setClip(iconX, iconY, size, size);
							this.graphics.fillArc(iconX - 5, iconY - 5, size + 10, size + 10, 90, 360 - gauge.elapsed * 360 / gauge.cooldown);
						}
					} else if(slot.type == 3) {
						if(this.gameState.cooldown < 20) {
							this.graphics.setColor(253, 155, 11);
							this.graphics.setClip(iconX, iconY, size, size);
							// Kind 3 uses a fixed 20-step cooldown from the session, not a
							// per-slot gauge.
							this.graphics.fillArc(iconX - 5, iconY - 5, size + 10, size + 10, 90, 360 - this.gameState.cooldown * 360 / 20);
						}

						this.graphics.setClip(0, 0, 240, 320);
					}

					// Each slot may narrow the clip, so it is restored before the next slot and
					// the label.
					this.graphics.setClip(0, 0, 240, 320);
				}

				// The key number 1-8 is drawn even on an empty slot.
				Draw.drawNumber(slotX + 1, 301, column + 1, g);
			}

			if(this.gameState.visible) {
				Draw.drawImageRegion(Config.toggleIcon, 183, 300, 0, 0, 20, 20, g);
			} else {
				Draw.drawImageRegion(Config.toggleIcon, 183, 300, 20, 0, 20, 20, g);
			}

			Draw.drawNumber(184, 301, 9, g);
			if(this.gameState.entryCount != -1) {
				g.drawImage(Config.panelImage, 200, 88, Config.defaultAnchor);

				for(int index = 0; index < this.gameState.buffer.length; index++) {
					if(this.gameState.buffer[index] == 1) {
						// Icon i is offset by bonusTable[2i] and [2i+1] from (200,88). The 16
						// entries give 8 pairs, so buffer must hold at most 8 entries. State 1
						// picks the first icon set, 2 the second, and any other value draws
						// nothing.
						g.drawImage(Config.firstStateIcons[index], 200 + this.bonusTable[index << 1], 88 + this.bonusTable[(index << 1) + 1], Config.defaultAnchor);
					} else if(this.gameState.buffer[index] == 2) {
						g.drawImage(Config.secondStateIcons[index], 200 + this.bonusTable[index << 1], 88 + this.bonusTable[(index << 1) + 1], Config.defaultAnchor);
					}
				}
			}

			if(this.gameState.dirty2 && this.gameState.friendList != null) {
				this.gameState.friendList.paint(g, 147, 30);
			}

			// countdown placed above the visible log lines
			int textLines = usedLines;
			if(this.gameState.isFlying) {
				long now = Clock.now();
				int remaining;
				if((remaining = (int)(this.gameState.playTime - now)) <= 0) {
					this.gameState.updateNextTimer();
				} else if((!this.gameState.timerChanged || now - this.gameState.lastSaveTime >= 5000L) && (remaining > 10000 || GameSession.currentTime % 3 == 0)) {
					byte currentProgress;
					// With the log full, the timer goes just above the lines the log may use. A
					// type-3 message box pushes it one more line up.
					if((currentProgress = this.gameState.getProgress()) >= 0 && textLines >= difficultyLevel) {
						textLines = difficultyLevel - currentProgress;
					}

					if(this.gameState.messageBox.findByType((byte)3) != null) {
						textLines++;
					}

					// It moves left when no log line is under it.
					int timerX = textLines < 1 ? 163 : 180;
					int timerY = 296 - textLines * Config.lineHeight - 14;
					Draw.drawCountdown(remaining, this.graphics, timerX, timerY);
				}
			}

			boolean showCast = false;
			int castValue = 0;
			int castTotal = 0;
			if(this.gameState.selectedSlot != -1) {
				showCast = true;
				ActionGauge gauge;
				castValue = (gauge = (ActionGauge)this.gameState.slots[this.gameState.selectedSlot]).castProgress;
				castTotal = gauge.castTime;
			}

			// This counter pair overrides the selected slot's cast progress.
			if(GameSession.counterB < GameSession.counterA) {
				showCast = true;
				castValue = GameSession.counterB;
				castTotal = GameSession.counterA;
			}

			// castTotal > 0 keeps the width math from dividing by zero. At 30 of 60 the fill is 40
			// px of 80.
			if(showCast && castTotal > 0) {
				g.setColor(2893873);
				g.fillRect(80, 210, 82, 9);
				g.setColor(227010);
				g.fillRect(80, 211, 82, 7);
				g.setColor(1840132);
				g.fillRect(80, 212, 82, 5);
				g.setColor(225835);
				g.fillRect(80, 212, castValue * 80 / castTotal, 5);
				g.setColor(369210);
				g.fillRect(80, 213, castValue * 80 / castTotal, 3);
				g.setColor(3276179);
				g.fillRect(79, 214, castValue * 82 / castTotal, 1);
				Draw.drawRegion(g, Config.barCapImage, 0, 0, 10, 9, 0, 70, 210, this.fontSize);
				Draw.drawRegion(g, Config.barCapImage, 10, 0, 10, 9, 0, 160, 210, this.fontSize);
			}

			if(this.gameState.objectManager != null) {
				this.gameState.objectManager.paintOverlay(g, true);
			}

			if(this.mapIndex != 0 && this.barDuration != 0) {
				this.graphics.setColor(2893873);
				// The bar blinks red during the first 30 paints, 4 of every 6.
				if(this.barPos < 30 && this.barPos % 6 < 4) {
					this.graphics.setColor(16711680);
				}

				this.graphics.fillRect(177, 13, 9, this.pageSize - 4);
				this.graphics.setColor(227010);
				this.graphics.fillRect(178, 13, 7, this.pageSize - 4);
				this.graphics.setColor(1840132);
				this.graphics.fillRect(179, 13, 5, this.pageSize - 4);
				if(this.mapIndex == 1) {
					this.graphics.setColor(3276179);
					// The bar spans 34 px, from y=13 to 47. barPos counts paints up to
					// barDuration*10. Mode 1 shows the remainder shrinking from the top, mode 2
					// fills from the bottom. With barDuration 3 and barPos 15, 15*34/30 = 17 px.
					this.graphics.fillRect(179, 13 + this.barPos * 34 / (this.barDuration * 10), 5, 34 - this.barPos * 34 / (this.barDuration * 10));
				}

				if(this.mapIndex == 2) {
					this.graphics.setColor(3276179);
					this.graphics.fillRect(179, 47 - this.barPos * 34 / (this.barDuration * 10), 5, this.barPos * 34 / (this.barDuration * 10));
				}

				Draw.drawRegion(this.graphics, Config.barCapImage, 0, 0, 10, 9, 4, 177, 5, this.fontSize);
				Draw.drawRegion(this.graphics, Config.barCapImage, 10, 0, 10, 9, 4, 177, 5 + this.pageSize, this.fontSize);
				this.barPos++;
				// The bar ends after barDuration*10 paints, so its real length depends on the
				// paint rate. Resetting mapIndex hides it.
				if(this.barPos >= this.barDuration * 10) {
					this.mapIndex = 0;
					this.barPos = 0;
				}
			}

			if(this.gameState.heroRank > 0) {
				long secondsLeft;
				// heroRank is read as seconds counted from lastUpdateTime. Clearing it stops the
				// display from the next paint, but this paint still draws the value, which may be
				// 0 or less.
				if((secondsLeft = this.gameState.heroRank - (Clock.now() - this.gameState.lastUpdateTime) / 1000L) < 1L) {
					this.gameState.heroRank = 0;
				}

				// Both lines are right-aligned 2 px from the edge, in the band four lines above
				// the bottom bar.
				int textY = 296 - 4 * Config.lineHeight;
				String turnsText = "S\u00f4\u0301 l\u01b0\u01a1\u0323t" + this.gameState.heroKind + "/" + this.gameState.heroGrade;
				Draw.drawText(turnsText, 240 - Config.font.stringWidth(turnsText) - 2, textY - this.lineHeight, Config.defaultAnchor, -1, Palette.color, g);
				String remainingText = "Co\u0300n la\u0323i" + secondsLeft + "Gi\u00e2y";
				Draw.drawText(remainingText, 240 - Config.font.stringWidth(remainingText) - 2, textY, Config.defaultAnchor, -1, Palette.color, g);
			}

			if(this.gameState.mapPanel.countdownSeconds > 0L) {
				long secondsLeft;
				// Same countdown rule as above, measured from mapPanel.countdownStart.
				if((secondsLeft = this.gameState.mapPanel.countdownSeconds - (Clock.now() - this.gameState.mapPanel.countdownStart) / 1000L) < 1L) {
					this.gameState.mapPanel.countdownSeconds = 0L;
				}

				int textY = 296 - 4 * Config.lineHeight;
				String titleText = "Ca\u0301ch tr\u00e2\u0323n sau:";
				Draw.drawText(titleText, 240 - Config.font.stringWidth(titleText) - 2, textY - this.lineHeight, Config.defaultAnchor, -1, Palette.color, g);
				String remainingText = "Co\u0300n la\u0323i" + secondsLeft + "Gi\u00e2y";
				Draw.drawText(remainingText, 240 - Config.font.stringWidth(remainingText) - 2, textY, Config.defaultAnchor, -1, Palette.color, g);
			}
		}
	}

	// Draws the player's tile coordinates (x, y) right-aligned, with a red dot between them.
	private void drawStatNumbers(int y, Graphics graphics) {
		// Width is estimated at 5 px per digit. With tileX 120 and tileY 300 both widths are
		// 15, so tileX is drawn at x 191, tileY at 210 and the dot at 207.
		int leftWidth = String.valueOf(this.player.tileX).length() * 5;
		int rightWidth = String.valueOf(((Position) this.player).tileY).length() * 5;
		Draw.draw(221 - leftWidth - rightWidth, y - 7, (int) this.player.tileX, graphics);
		Draw.draw(225 - rightWidth, y - 7, (int) ((Position) this.player).tileY, graphics);
		graphics.setColor(16711680);
		graphics.fillRect(225 - rightWidth - 3, y - 2, 2, 2);
	}

	private void drawRegisterHint(Graphics graphics) {
		// The hint box is drawn only in state 1. mode2 0 offers one button; any other value offers
		// two.
		if (this.state == 1) {
			if (this.gameState.mode2 == 0) {
				Draw.drawBox(graphics, this.gameState.infoText, "V\u00ea\u0300 tro\u0300 ch\u01a1i", null);
			} else {
				Draw.drawBox(graphics, this.gameState.infoText, "S\u01b0\u0309a th\u00f4ng tin \u0111\u0103ng ky\u0301",
						"V\u00ea\u0300 tro\u0300 ch\u01a1i");
			}
		}
	}

	private void drawLevelBar(int y, Graphics graphics) {
		Draw.drawBox(graphics, 198, y, 41, this.lineHeight, 6162, 4287622, 1322312);
		int titleColor = DataSource.shared.lookupInt(Palette.fontKey);
		Draw.draw(graphics, this.gameState.pendingText, -1, titleColor, 201, y + 1, 36, (byte) 100, true);
	}

	private boolean canStep(Slot slot) {
		boolean allowed = false;
		// Slot index 9 never allows a step.
		if (this.gameState.objectManager.slotIndex == 9) {
			return false;
		}
		// Without a slot, the looked-up target decides. A target with range 0 always passes;
		// otherwise it must be within slotCount of the player. No target means the step is not
		// allowed.
		if (slot == null) {
			Combatant target;
			if ((target = (Combatant) this.gameState.objectManager.lookup(this.gameState.objectManager.listId, this.gameState.objectManager.slotIndex)) != null) {
				if (target.range == 0) {
					allowed = true;
				} else if (Clock.checkRange(((Position) target).x, ((Position) target).y, ((Position) this.player).x, ((Position) this.player).y, this.gameState.slotCount)) {
					allowed = true;
				}
			}
		} else if (GameSession.classifySlot(slot) == 0) {
			ActionGauge gauge;
			// A gauge of range 0 needs no target. Otherwise a target must exist. Unless targetKind
			// or the target's range is 0, the player also needs the skill, a level of at least
			// minLevel, and the target within gauge.range of the player.
			if ((gauge = (ActionGauge) slot).range == 0) {
				allowed = true;
			} else {
				Combatant target;
				if ((target = (Combatant) this.gameState.objectManager.lookup(this.gameState.objectManager.listId, this.gameState.objectManager.slotIndex)) != null) {
					if (gauge.targetKind == 0) {
						allowed = true;
					} else if (target.range == 0) {
						allowed = true;
					} else if (this.player.hasSkill((short) gauge.id) && this.player.level >= gauge.minLevel && Clock.checkRange(((Position) target).x, ((Position) target).y, ((Position) this.player).x, ((Position) this.player).y, gauge.range)) {
						allowed = true;
					}
				}
			}
		}
		return allowed;
	}

	private void drawDialog(Graphics graphics) {
		// With no cursor the whole dialog is skipped, including the overlay box.
		if (this.cursor == null) {
			return;
		}
		// The cursor advances before painting so the drawn frame shows the current step.
		this.cursor.update();
		this.cursor.paint(graphics);
		Draw.drawTitle(this.pendingName, graphics);
		Draw.drawBox(graphics);
		Draw.draw((byte) 2, (byte) 1, graphics);
		if (this.state == 1) {
			this.optionMenu.paint(graphics);
		} else if (this.state == 2) {
			Draw.draw((byte) 10, (byte) 1, graphics);
		}
		if (this.dialogOpen) {
			String[] lines;
			// Height covers three header rows, one gap row, the wrapped body and 20 px of padding.
			// With lineHeight 16 and two body lines it is 116, and top = (320 - 116) >> 1 = 102,
			// because >> binds looser than -.
			int height = ((lines = StringUtil.wrapText(this.gameState.areaNames2[3], 200)).length + 4) * this.lineHeight + 20;
			int top = 320 - height >> 1;
			Draw.drawFrame(10, top, 220, height, graphics);
			for (byte b = 0; b < 3; b++) {
				Draw.draw(this.gameState.areaNames2[b], 20, top + 5 + b * this.lineHeight, 20, -1, 16777215, graphics);
			}
			for (int k = 0; k < lines.length; k++) {
				Draw.draw(lines[k], 20, top + 5 + (k + 4) * this.lineHeight, 20, -1, 16777215, graphics);
			}
		}
	}

	private void drawResult(Graphics graphics) {
		// If the detail panel draws, the rest of the result screen is skipped.
		if (this.drawDetailPanel(graphics, (byte) 1, false)) {
			return;
		}
		Draw.drawBox(this.lastMessage, graphics);
		Draw.draw(3, 148, 234, this.lineHeight, 3691870, graphics);
		graphics.setColor(Palette.highlight);
		graphics.drawLine(118, 10 + this.scrollY, 123, 0 + this.scrollY + 5);
		// counter is shown one-based.
		Draw.draw(112, this.scrollY + 5, counter + 1, graphics);
		Draw.draw(126, this.scrollY + 5, (int)bonus, graphics);
		this.menu.paint(graphics);
		if (this.gameState.currentIndex >= 0 && this.gameState.cardIds != null && this.gameState.cardIds[this.gameState.currentIndex] != null) {
			int total = 0;
			int length = this.gameState.cardIds[this.gameState.currentIndex].length;
			for (int k = 0; k < length; k++) {
				int y = 150 + k * 20;
				Image image = null;
				String text = null;
				byte type;
				// Only cards of type 5 get a cached image, keyed by their value as a string, and a
				// name. Other types are drawn from id and price alone.
				if ((type = this.gameState.cardTypes[this.gameState.currentIndex][k]) == 5) {
					image = (Image)GameSession.cache.get(String.valueOf(this.gameState.cardValues[this.gameState.currentIndex][k]));
					text = this.gameState.cardNames[this.gameState.currentIndex][k];
				}
				Draw.draw(image, this.gameState.cardIds[this.gameState.currentIndex][k], 6, y, (byte) type, -1, graphics, text);
				Draw.draw(image, (int)this.gameState.cardPrices[this.gameState.currentIndex][k], 126, y, (byte) type, -1, graphics, text);
			}
		}
		if (this.state == 1) {
			String itemName = ((Item3) this.getItemAt(this.menu.index).getItem()).name;
			drawMessageBox(new StringBuffer().append("Mua").append(itemName).toString(), -1, this.statusText, graphics);
		} else if (this.state != 2) {
			Draw.draw((byte) 2, (byte) 1, graphics);
			// selectedIndex counts pages of ten and pageIndex the row within a page. The note
			// shows only while that position lies inside cards.
			if (selectedIndex * 10 + this.pageIndex < this.gameState.cards.length) {
				Draw.drawNote("Phi\u0301m 0 ki\u00ea\u0309m tra", graphics);
			}
		}
	}

	private void drawByMode(Graphics graphics) {
		switch (this.state) {
			case 0:
				// The NPC's talk text and menu rows (reply 120, GameSession.bagItems).
				this.drawMenuList(graphics);
				break;
			case 1:
				this.paintDetails(graphics);
				break;
			case 2:
				// In state 2 the detail panel is drawn under the game scene.
				this.drawDetailPanel(graphics, (byte) 0, true);
				this.gameState.gameScene.paint(graphics);
				break;
			case 3:
				this.drawMenuFrame();
		}
	}

	private void drawHelpPage(Graphics graphics) {
		String[] lines = StringUtil.wrapText(this.gameState.chatLines[1], 200);
		// The frame height counts every chat line, the wrapped body and two spare rows, and the
		// frame is centred on a 320-px height.
		int height = (this.gameState.chatLines.length + lines.length + 2) * this.lineHeight;
		Draw.draw(15, (320 - height) / 2, 210, height, 3691870, graphics);
		Draw.draw(this.gameState.chatLines[0], 20, (320 - height) / 2 + 8, this.fontSize, 0, 14327619, graphics);
		for (int k = 0; k < lines.length; k++) {
			Draw.draw(lines[k], 23, (320 - height) / 2 + 8 + (k + 1) * this.lineHeight, this.fontSize, 0, 14327619, graphics);
		}
		Draw.draw(220 - (this.lineHeight << 1) - 14, 160 + height / 2 - this.lineHeight - 8, Config.images[1], graphics, (byte) 1);
	}

	private void drawMenuList(Graphics graphics) {
		String[] lines;
		int listHeight;
		int startY;
		int rowY;
		int code;
		int rows;
		MenuEntry entry;

		if (this.state != 0) {
			return;
		}
		lines = StringUtil.wrapText(this.gameState.chatLines[1], 200);
		// This is the number of rows left for the list after the wrapped text and two rows of
		// framing, in a 268-px area.
		byte visible = (byte) (268 / Config.lineHeight - lines.length - 2);
		// This is the same window as scrollWindow: focusIndex is the first shown row and cursorRow
		// is one past the last.
		if (this.gameState.bagItems.size() > visible) {
			if (this.selectedIndex + 1 > visible) {
				this.focusIndex = (byte) (this.selectedIndex + 1 - visible);
				this.cursorRow = (byte) (this.focusIndex + visible);
			} else {
				this.focusIndex = 0;
				this.cursorRow = visible;
			}
		} else {
			this.focusIndex = 0;
			this.cursorRow = (byte) this.gameState.bagItems.size();
		}
		if (this.gameState.bagItems.size() > visible) {
			rows = visible * this.lineHeight;
		} else {
			rows = this.gameState.bagItems.size() * this.lineHeight;
		}
		listHeight = rows + ((lines.length + 1) * Config.lineHeight + 4);
		// The list box is centred in a 296-px area. startY is kept to place the scroll indicator.
		startY = rowY = (296 - listHeight) / 2;
		Draw.draw(this.gameState.chatLines[0], 13, rowY, 214, listHeight, graphics);
		rowY += this.lineHeight;
		for (int k = 0; k < lines.length; k++) {
			Draw.draw(lines[k], 21, rowY + k * this.lineHeight + 2, this.fontSize, 0, 14202742, graphics);
		}
		rowY += lines.length * this.lineHeight;
		for (byte row = this.focusIndex; row < this.cursorRow; row++) {
			// The last bag item is numbered 0. The others are numbered 1, 2, and so on, by their
			// position in the window.
			if (row == this.gameState.bagItems.size() - 1) {
				code = 0;
			} else {
				code = row - this.focusIndex + 1;
			}
			if (this.selectedIndex == row) {
				Draw.draw(graphics, 15, rowY + 1, 211, this.lineHeight, 2966840, 2966840, 5269370);
			} else {
				Draw.draw(graphics, 15, rowY + 1, 211, this.lineHeight, 4216924, 4216924, 2963525);
				graphics.setColor(4217933);
				graphics.drawLine(16, rowY + 1, 223, rowY + 1);
			}
			entry = (MenuEntry) this.gameState.bagItems.elementAt(row);
			if (this.selectedIndex == row) {
				Draw.draw(new StringBuffer().append(code).append(".").append(entry.text).toString(), 31, rowY + 2, this.fontSize, -1, Palette.accent, graphics);
			} else {
				Draw.draw(new StringBuffer().append(code).append(".").append(entry.text).toString(), 31, rowY + 2, this.fontSize, -1, 14327619, graphics);
			}
			if (entry.kind < 0) {
				// Kind -100 uses the icon frame at x 10. Other negative kinds use (kind + 4) * 10,
				// so -2 takes the frame at 20. Non-negative kinds get no icon.
				if (entry.kind != 3 && entry.kind != -100) {
					Draw.draw(EnemyUnit.icon, 14, rowY + 5, (entry.kind + 4) * 10, 0, 10, 13, graphics);
				} else {
					Draw.draw(EnemyUnit.icon, 14, rowY + 5, 10, 0, 10, 13, graphics);
				}
			}
			rowY += Config.lineHeight + 1;
		}
		Draw.draw((byte) 0, (byte) 1, graphics);
		Draw.draw(this.gameState.bagItems.size(), visible, this.selectedIndex, 225, startY + lines.length * this.lineHeight + (this.lineHeight + (this.lineHeight >> 1)), visible * this.lineHeight, graphics);
	}

	/**
	 * Returns the [start, end) window of rows to show. current always stays inside it, and the
	 * window scrolls only once current passes the last visible row. Example: total 12, visible 5,
	 * current 7 gives {3, 8}, and total 3 gives {0, 3}. drawMenuList, drawRows and drawList repeat
	 * this calculation inline.
	 */
	public static int[] scrollWindow(int total, int visible, int current) {
		int[] result = new int[2];
		if (total > visible) {
			if (current + 1 > visible) {
				result[0] = current + 1 - visible;
				result[1] = result[0] + visible;
			} else {
				result[0] = 0;
				result[1] = visible;
			}
		} else {
			result[0] = 0;
			result[1] = total;
		}
		return result;
	}

	public final void drawRows(Graphics graphics, short x, short y, byte current, byte visibleCount, boolean flag, String[][] rows, int[] ranges, int extra, short[] icons) {
		byte start;
		byte end;
		// start and end are bytes, so this window only holds for lists of up to 127 rows.
		if (rows.length > visibleCount) {
			if (current + 1 > visibleCount) {
				end = (byte) ((start = (byte) (current + 1 - visibleCount)) + visibleCount);
			} else {
				start = 0;
				end = visibleCount;
			}
		} else {
			start = 0;
			end = (byte) rows.length;
		}
		Image image = null;
		// Rows are placed relative to start, so the first visible row always sits at y + 10,
		// however many rows are scrolled off.
		for (int i = start; i < end; i++) {
			if (icons == null) {
				int placeholder = 0;
			} else {
				short iconId;
				if ((iconId = icons[i]) != -1) {
					image = (Image)GameSession.cache.get(String.valueOf(iconId));
				}
			}
			if (current == i) {
				graphics.setColor(4934475);
				graphics.fillRect(13, y + 10 + (i - start) * this.lineHeight, 220, this.lineHeight);
				if (image != null) {
					graphics.drawImage(image, 18, y + 10 + (i - start) * this.lineHeight, this.fontSize);
				}
				for (int j = 0; j < rows[i].length; j++) {
					int textX = 20 + j * 120;
					int textY = y + 10 + (i - start) * this.lineHeight;
					if (image != null) {
						Draw.draw(rows[i][j], textX + image.getWidth(), textY, 20, -1, 16777215, graphics);
					} else {
						Draw.draw(rows[i][j], textX, textY, 20, -1, 16777215, graphics);
					}
				}
			} else {
				if (image != null) {
					graphics.drawImage(image, 18, y + 10 + (i - start) * this.lineHeight, this.fontSize);
				}
				for (int j = 0; j < rows[i].length; j++) {
					int textX = 20 + j * 120;
					int textY = y + 10 + (i - start) * this.lineHeight;
					if (image != null) {
						Draw.draw(rows[i][j], textX + image.getWidth(), textY, 20, -1, 16777215, graphics);
					} else {
						Draw.draw(rows[i][j], textX, textY, 20, -1, 14327619, graphics);
					}
				}
			}
		}
	}

	private void drawList(short x, short y, String[] items, byte current, Graphics graphics, byte visibleCount, boolean flag) {
		byte start;
		byte end;
		if (items.length > visibleCount) {
			if (current + 1 > visibleCount) {
				end = (byte) ((start = (byte) (current + 1 - visibleCount)) + visibleCount);
			} else {
				start = 0;
				end = visibleCount;
			}
		} else {
			start = 0;
			end = (byte) items.length;
		}
		for (int i = start; i < end; i++) {
			if (current == i) {
				graphics.setColor(4934475);
				graphics.fillRect(13, y + 10 + (i - start) * this.lineHeight, 220, this.lineHeight);
				Draw.draw(items[i], 20, y + 10 + (i - start) * this.lineHeight, 20, -1, 16777215, graphics);
			} else {
				Draw.draw(items[i], 20, y + 10 + (i - start) * this.lineHeight, 20, -1, 14327619, graphics);
			}
		}
	}

	private void drawWrappedText(short left, short y, short right, short height, String[] lines, Graphics graphics, int color, int selected, int badge, byte[] colorIndexes, byte group) {
		byte maxRows;
		short top = (short)(y + 3);
		short innerHeight = (short)(height - 4);
		int count = lines.length;
		maxRows = (byte)((innerHeight - 10) / this.lineHeight);
		// The selection is clamped to the last entry. With no entries it becomes -1, nothing is
		// drawn and only the scroll indicator at the end runs.
		if (selected >= lines.length) {
			selected = lines.length - 1;
		}
		String[] renderedLines;
		if (count > 0) {
			int first = 0;
			int last = 0;
			// cumulative[p] is the total number of wrapped rows in entries 0 through p. Entries
			// that wrap to 2, 1 and 3 rows give {2, 3, 6}, so cumulative[selected] is the row
			// where the selected entry ends.
			int[] cumulative = new int[count];
			for (int p = 0; p < count; p++) {
				renderedLines = StringUtil.wrapText(lines[p], 210);
				if (p == 0) {
					cumulative[p] = renderedLines.length;
				} else {
					cumulative[p] = cumulative[p - 1] + renderedLines.length;
				}
			}
			int setLevel;
			int scrollOffset;
			// Scroll only as far as needed to make the selected entry's last row the bottom
			// visible row. With {2, 3, 6}, maxRows 4 and selected 2, scrollOffset is 2.
			if ((setLevel = cumulative[selected]) > maxRows) {
				scrollOffset = setLevel - maxRows;
			} else {
				scrollOffset = 0;
			}
			Draw.draw(0, top - 3, 240, innerHeight + 4, 2048595, graphics);
			int firstLine = 0;
			int startOffset = 0;
			int maxLines = 0;
			int endLine = 0;
			if (scrollOffset == 0) {
				firstLine = 0;
				startOffset = cumulative[0];
				int visibleCount;
				// When not scrolled, stop at the first entry whose running count reaches the box
				// height or the total. With {2, 3, 6} and maxRows 4, endLine is 2. Its rows past
				// maxRows are dropped by the per-row check below.
				if (cumulative[count - 1] < maxRows) {
					visibleCount = cumulative[count - 1];
				} else {
					visibleCount = maxRows;
				}
				for (int endIndex = 0; endIndex < count; endIndex++) {
					if (visibleCount <= cumulative[endIndex]) {
						endLine = endIndex;
						break;
					}
				}
			} else {
				// Find the first entry that still has rows below the scroll offset. startOffset is
				// how many of its rows stay visible. In the example above this is entry 1, with
				// one row left, and drawing ends at the selected entry.
				int startIndex;
				for (startIndex = 0; startIndex < count; startIndex++) {
					if (scrollOffset < cumulative[startIndex]) {
						firstLine = startIndex;
						startOffset = cumulative[startIndex] - scrollOffset;
						break;
					}
				}
				endLine = selected;
			}
			int rowCount = 0;
			for (int idx = firstLine; idx <= endLine; idx++) {
				renderedLines = StringUtil.wrapText(lines[idx], 210);
				if (selected == idx) {
					Draw.draw(graphics, 11, top + 5 + rowCount * this.lineHeight - 1, 214, renderedLines.length * this.lineHeight + 4);
					graphics.setColor(16777215);
				} else {
					graphics.setColor(14327619);
				}
				// Entry 0 is a header. Only its first wrapped row is drawn, next to the optional
				// badge, and it advances the row count by one.
				if (idx == 0) {
					graphics.setColor(14327619);
					if (badge != -1) {
						if (color != -1) {
							drawLabeledIcon(String.valueOf(badge), 15, top + 6, graphics, color, color, -1, true);
						} else {
							drawLabeledIcon(String.valueOf(badge), 15, top + 6, graphics, 0, 0, -1, true);
						}
					}
					if (renderedLines[0].startsWith("C\u00e2\u0301p c\u01b0\u01a1\u0300ng ho\u0301a:")) {
						drawColorCodes(graphics, renderedLines[0], 15, top + 10);
					} else {
						Draw.draw(renderedLines[0], 38, top + 5, 20, -1, color, graphics);
					}
					rowCount++;
				} else if (lines[idx].startsWith("$")) {
					// Entry of the form "$kind,value"
					int comma = lines[idx].indexOf(44);
					// The comma is found with indexOf(44), the ASCII comma. A missing comma or a
					// non-numeric part makes parseInt throw NumberFormatException.
					int value = Integer.parseInt(lines[idx].substring(comma + 1));
					byte kind = (byte)Integer.parseInt(lines[idx].substring(1, comma));
					Draw.draw((Image)null, value, 15, top + 5 + rowCount * this.lineHeight, kind, color, graphics);
					rowCount++;
				} else {
					int textX2 = 0;
					// When built is false, shortValues2, effectTable and buffTable are never read.
					if (this.gameState.built) {
						// The entry that is partly scrolled off draws only its last startOffset
						// rows, starting at the top of the box. rowCount then restarts at
						// startOffset.
						if (idx == firstLine) {
							for (int indexA = renderedLines.length - startOffset; indexA < renderedLines.length; indexA++) {
								int textX3 = 15;
								int textY2 = top + 5 + (indexA - (renderedLines.length - startOffset)) * this.lineHeight;
								// Any shortValues2 value other than -1 shifts the text 20 px right
								// to make room for a marker.
								if (this.gameState.shortValues2[group][idx] != -1) {
									textX3 += 20;
								}
								if (renderedLines[indexA].startsWith("C\u00e2\u0301p c\u01b0\u01a1\u0300ng ho\u0301a:")) {
									// Colour-code rows are drawn 5 px lower than plain text rows.
									drawColorCodes(graphics, renderedLines[indexA], 15, textY2 + 5);
								} else {
									Draw.draw(renderedLines[indexA], textX3, textY2, 20, -1, Config.colors[colorIndexes[idx]], graphics);
									int nextX = textX3 + (Config.font.stringWidth(renderedLines[indexA]) + 3);
									if (this.gameState.effectTable[group][idx][0] != -1) {
										Draw.draw(String.valueOf(this.gameState.effectTable[group][idx][0]), nextX, textY2, this.fontSize, -1, Config.tierColors[this.gameState.effectTable[group][idx][1]], graphics);
										nextX += Config.font.stringWidth(String.valueOf(this.gameState.effectTable[group][idx][0]));
									}
									if (this.gameState.buffTable[group][idx][0] != -1) {
										Draw.draw("/", nextX, textY2, this.fontSize, -1, 14327619, graphics);
										int markWidth = nextX + Config.font.stringWidth("/");
										Draw.draw(String.valueOf(this.gameState.buffTable[group][idx][0]), markWidth, textY2, this.fontSize, -1, Config.tierColors[this.gameState.buffTable[group][idx][1]], graphics);
									}
								}
							}
							rowCount = startOffset;
						} else {
							for (int indexA = 0; indexA < renderedLines.length; indexA++) {
								if (indexA + rowCount < maxRows) {
									int textX4 = 15;
									int textY3 = top + 5 + (indexA + rowCount) * this.lineHeight;
									// -1 means no marker and no indent, -2 means indent only, and
									// -10 draws the fixed glyph. Any other value is drawn as a
									// numbered label.
									if (this.gameState.shortValues2[group][idx] != -1) {
										if (this.gameState.shortValues2[group][idx] != -2) {
											if (this.gameState.shortValues2[group][idx] != -10) {
												drawLabeledIcon(String.valueOf(this.gameState.shortValues2[group][idx]), 15, textY3, graphics, Config.rangeValues[6], Config.rangeValues[6], -1, true);
											} else {
												Draw.draw(13, textY3, graphics, (byte)6);
											}
										}
										textX4 += 20;
									}
									if (renderedLines[indexA].startsWith("C\u00e2\u0301p c\u01b0\u01a1\u0300ng ho\u0301a:")) {
										drawColorCodes(graphics, renderedLines[indexA], 15, textY3 + 5);
									} else {
										Draw.draw(renderedLines[indexA], textX4, textY3, 20, -1, Config.colors[colorIndexes[idx]], graphics);
										int xPos = textX4 + (Config.font.stringWidth(renderedLines[indexA]) + 3);
										// effectTable and buffTable are indexed [group][idx]. A -1
										// in column 0 means there is nothing to draw, and column 1
										// picks the colour from Config.tierColors. A buff value
										// follows the effect after a slash.
										if (this.gameState.effectTable[group][idx][0] != -1) {
											Draw.draw(String.valueOf(this.gameState.effectTable[group][idx][0]), xPos, textY3, this.fontSize, -1, Config.tierColors[this.gameState.effectTable[group][idx][1]], graphics);
											xPos += Config.font.stringWidth(String.valueOf(this.gameState.effectTable[group][idx][0]));
										}
										if (this.gameState.buffTable[group][idx][0] != -1) {
											Draw.draw("/", xPos, textY3, this.fontSize, -1, 14327619, graphics);
											int sepWidth = xPos + Config.font.stringWidth("/");
											Draw.draw(String.valueOf(this.gameState.buffTable[group][idx][0]), sepWidth, textY3, this.fontSize, -1, Config.tierColors[this.gameState.buffTable[group][idx][1]], graphics);
										}
									}
								}
							}
							rowCount += renderedLines.length;
						}
					} else if (idx == firstLine) {
						for (int indexA = renderedLines.length - startOffset; indexA < renderedLines.length; indexA++) {
							Draw.draw(renderedLines[indexA], 15, top + 5 + (indexA - (renderedLines.length - startOffset)) * this.lineHeight, 20, -1, Config.colors[colorIndexes[idx]], graphics);
						}
						rowCount = startOffset;
					} else {
						for (int indexA = 0; indexA < renderedLines.length; indexA++) {
							if (indexA + rowCount < maxRows) {
								if (renderedLines[indexA].startsWith("C\u00e2\u0301p c\u01b0\u01a1\u0300ng ho\u0301a:")) {
									drawColorCodes(graphics, renderedLines[indexA], 15, top + 10 + (indexA + rowCount) * this.lineHeight);
								} else {
									Draw.draw(renderedLines[indexA], 15, top + 5 + (indexA + rowCount) * this.lineHeight, 20, -1, Config.colors[colorIndexes[idx]], graphics);
								}
							}
						}
						rowCount += renderedLines.length;
					}
				}
			}
		}
		Draw.draw(count, maxRows, selected, 236, top, innerHeight - 1, graphics);
	}

	// Parses "label:count/digits" and draws one mark per digit.
	private static void drawColorCodes(Graphics graphics, String text, int x, int y) {
		// For example, "A:3/120" gives count 3 and values {1, 2, 0}. Each mark takes exactly one
		// character, so fewer digits than count throws StringIndexOutOfBoundsException, and a
		// non-digit throws NumberFormatException.
		int colon = text.indexOf(":");
		int slash = text.indexOf("/");
		int count = Integer.parseInt(text.substring(colon + 1, slash));
		String digits = text.substring(slash + 1);
		byte[] values = new byte[count];
		for (int k = 0; k < count; k++) {
			values[k] = (byte)Integer.parseInt(digits.substring(k, k + 1));
		}
		Draw.draw(graphics, x, y, (byte)count, values);
	}

	/*
	 * Canvas that draws item, tooltip and list views and turns key codes into state changes and
	 * session requests.
	 */

	public final void drawItemPage(short spare1, short spare2, short spare3,
																 short spare4, Vector lines, Graphics graphics,
																 Vector colors, int index, int extraValue,
																 boolean showExtra) {
		Draw.drawTitle("Chi ti\u00ea\u0301t", graphics);
		int size = lines.size();
		int total = 0;
		byte perPage = (byte) (253 / lineHeight);
		// An index past the end is clamped to the last entry. With an empty vector nothing is drawn.
		if (index >= size) index = size - 1;
		if (size > 0) {
			int zero1 = 0;
			int zero2 = 0;
			int[] lineEnds = new int[size];
			for (int i = 0; i < size; i++) {
				// lineEnds holds running totals of wrapped rows. Entries wrapping to 2, 3 and 1 rows give
				// {2,5,6}, and lineEnds[i] is the row just past entry i.
				String[] parts = StringUtil.wrap((String) lines.elementAt(i), 220);
				if (i == 0)
					lineEnds[i] = parts.length;
				else
					lineEnds[i] = (lineEnds[i - 1] + parts.length);
				total += parts.length;
			}
			int endLine;
			int startLine;
			// When the selected entry ends below the first page, the view starts so that entry's last
			// row sits on the bottom row. For example, lineEnds {2,5,6} with perPage 4 and index 2 gives
			// endLine 6 and startLine 2.
			if ((endLine = lineEnds[index]) > perPage)
				startLine = endLine - perPage;
			else
				startLine = 0;
			Draw.drawPanel(0, 28, 240, 268, graphics);
			int textX;
			// The text moves 4 px left when the rows overflow one page, which leaves room for the scroll
			// bar.
			if (total > perPage)
				textX = 6;
			else
				textX = 10;
			int firstLine = 0;
			int skipRows = 0;
			int unusedRow = 0;
			int lastLine = 0;
			if (startLine == 0) {
				firstLine = 0;
				skipRows = lineEnds[0];
				int lastCount;
				// On the first page, drawing stops at the first entry whose running total reaches the
				// smaller of the total rows and perPage.
				if (lineEnds[lineEnds.length - 1] < perPage)
					lastCount = lineEnds[lineEnds.length - 1];
				else
					lastCount = perPage;
				for (int j = 0; j < lineEnds.length; j++) {
					if (lastCount <= lineEnds[j]) {
						lastLine = j;
						break;
					}
				}
			} else {
				// Finds the entry that contains row startLine; only its last skipRows rows are visible.
				// With {2,5,6} and startLine 2, this gives firstLine 1 and skipRows 3.
				for (int j = 0; j < lineEnds.length; j++) {
					if (startLine < lineEnds[j]) {
						firstLine = j;
						skipRows = lineEnds[j] - startLine;
						break;
					}
				}
				lastLine = index;
			}
			int rowsDone = 0;
			for (int j = firstLine; j <= lastLine; j++) {
				String[] parts = StringUtil.wrap((String) lines.elementAt(j), 220);
				if (index == j) {
					Draw.drawHighlight(graphics, textX - 2, 38 + rowsDone * lineHeight, 224,
														 parts.length * lineHeight + 2);
					graphics.setColor(16777215);
				} else
					graphics.setColor(14327619);
				// Entry 0 draws only its first wrapped row, next to its icon, and counts as one row. The
				// firstLine branch below runs only when scrolling starts past entry 0.
				if (j == 0) {
					// extraValue -1 means no icon, so showExtra is turned off. With showExtra, a value of 0
					// or more is looked up as a cache key, and -100 also draws an empty frame under the
					// default icon.
					if (extraValue == -1) showExtra = false;
					if (showExtra) {
						if (extraValue > -1)
							drawLabeledIcon(String.valueOf(extraValue), textX + 5, 39,
															graphics, 0, 0, (-1), true);
						else {
							if (extraValue == -100)
								Draw.drawEmptySlot(textX + 5, 37, graphics);
							graphics.drawImage((Config.defaultIcon), textX + 7, 39, fontSize);
						}
					} else if (extraValue != -1) {
						Draw.drawIcon(textX + 5, 39, (short) extraValue, graphics);
					}
					String s5;
					int labelX;
					int labelY;
					int labelWidth;
					int labelBg;
					int labelColor;
					if (extraValue == -1) {
						s5 = (String) parts[0];
						labelX = textX + 5;
						labelY = 37;
						labelWidth = 20;
						labelBg = -1;
						labelColor = 14327619;
					} else {
						s5 = (String) parts[0];
						labelX = textX + 28;
						labelY = 37;
						labelWidth = 20;
						labelBg = -1;
						labelColor = highlightColor == -1 ? 14327619
																							: highlightColor;
					}
					Draw.drawText(s5, labelX, labelY, labelWidth, labelBg, labelColor, graphics);
					rowsDone++;
				} else if (j == firstLine) {
					for (int k = parts.length - skipRows; k < parts.length; k++) {
						Draw.drawText((String) parts[k], textX + 5,
													(39 + (k - (parts.length - skipRows)) * lineHeight), 20,
													(-1), ((Integer) colors.elementAt(j)).intValue(), graphics);
					}
					rowsDone = skipRows;
				} else {
					for (int k = 0; k < parts.length; k++) {
						// Rows that would fall past perPage are skipped, but they still count in rowsDone.
						if (k + rowsDone < perPage) {
							Draw.drawText((String) parts[k], textX + 5,
														(39 + (k + rowsDone) * lineHeight), 20, (-1),
														((Integer) colors.elementAt(j)).intValue(), graphics);
						}
					}
					rowsDone += parts.length;
				}
			}
			// The scroll position is the running row total after the selected entry, or 0 for the first
			// entry.
			Draw.drawScrollBar(total, perPage, (index == 0 ? 0 : lineEnds[index]),
												 (textX + 240 - 9), 32, 260, graphics);
		}
	}

	// Draws a slot frame and, if cached, the icon image for the given key.
	public final void drawLabeledIcon(String name, int x, int y,
															Graphics graphics, int w, int h,
															int spare, boolean framed) {
		Image image = (Image) (GameSession.cache.get(name));
		// The w and h arguments go to drawSlotFrame unchanged; drawItemSlot passes palette colors
		// there. The spare argument is not read.
		Draw.drawSlotFrame(x, y, w, h, framed, graphics);
		if (image != null) {
			graphics.drawImage(image, x + 2, y + 2, fontSize);
		}
	}

	// Draws an item slot, or an empty slot when there is no item.
	public final void drawItemSlot(int x, int y, Graphics graphics, Item3 item,
																 boolean unusedFlag, boolean hideCount) {
		if (item != null) {
			// Kinds 0 and 5 index the palettes by quality directly. Other kinds use Palette.highQuality
			// for any quality above 5.
			if (item.kind == (0)) {
				drawLabeledIcon(String.valueOf(item.iconId), x, y, graphics,
												(GameLabels.colorPalette[item.quality]),
												(GameLabels.colorPaletteAlt[item.quality]),
												item.rank / 20, item.canUse(((PlayerStats) player).level));
				ItemInfo itemInfo;
				// Rarity is shown only for unbound kind-0 items, which are cast to ItemInfo.
				if (!item.isBound
						&& (itemInfo = (ItemInfo) item).rarity > 0) {
					Draw.drawNumber(x, y + 10, (int) itemInfo.rarity, graphics);
				}
			} else if (item.kind == (5)) {
				drawLabeledIcon(String.valueOf(item.iconId), x, y, graphics,
												(GameLabels.colorPalette[item.quality]),
												(GameLabels.colorPaletteAlt[item.quality]),
												item.rank / 20, item.canUse(((PlayerStats) player).level));
			} else {
				drawLabeledIcon(String.valueOf(item.iconId), x, y, graphics,
												(item.quality > 5 ? Palette.highQuality :
												 GameLabels.colorPalette[item.quality]),
												(item.quality > 5 ? Palette.highQuality :
												 GameLabels.colorPaletteAlt[item.quality]),
												item.rank / 20, item.canUse(((PlayerStats) player).level));
				if (!hideCount && item.count > 0) {
					// Two-digit counts start 4 px further left so they fit in the slot.
					if (item.count >= 10)
						Draw.drawNumber(x + 7, y + 11, (int) item.count, graphics);
					else Draw.drawNumber(x + 11, y + 11, (int) item.count, graphics);
				}
			}
			// A locked item shows the lock icon instead of the flag icon.
			if (item.locked) {
				graphics.drawImage(Record.lockIcon, x + 11, y, fontSize);
			} else if (item.flagged) {
				graphics.drawImage(Record.flagIcon, x + 11, y, fontSize);
			}
		} else {
			Draw.drawEmptySlot(x, y, graphics);
		}
	}

	public final void drawItem(Item3 item, int x, int y, Graphics graphics) {
		drawItemEntry(item, x, y, graphics, true);
	}

	private void drawItemEntry(Item3 item, int x, int y, Graphics graphics,
														 boolean flag) {
		if (null != item) {
			drawTooltipBox(item.getName(), x, y, graphics, itemColor(item), item, flag);
		}
	}

	// Draws the item's requirement lines for a row, or its plain tooltip when there are none.
	public final void drawItemColumns(Item3 item, int row, int x, int y,
																		Graphics graphics) {
		String[] cells;
		if ((cells = gameState.buyRequirements[row]) != null) {
			int[] colors;
			(colors = new int[cells.length])[0] = itemColor(item);
			for (int i = 1; i < cells.length; i++) {
				colors[i] = (gameState.isSelected[row][i - 1] ?
										 Palette.selectedColor : Palette.normalColor);
			}
			Draw.drawLines(graphics, cells, x, y, colors);
		} else {
			drawItem(item, x, y, graphics);
		}
	}

	// Color of an item's name.
	private static int itemColor(Item3 item) {
		int color = 0;
		// A null item gives 0. Kinds other than 0 and 5 use one fixed color.
		if (item != null) {
			if (item.kind != 0 &&
					item.kind != 5) {
				color = 7590856;
			} else {
				color = GameLabels.colorPalette[item.quality];
			}
		}
		return color;
	}

	public final void drawTooltip(String text, int x, int y,
																Graphics graphics, int color, Item3 item) {
		// The item argument is not passed on, so no attributes are drawn and the box is always framed.
		drawTooltipBox(text, x, y, graphics, color, null, true);
	}

	private void drawTooltipBox(String text, int x, int y, Graphics graphics,
															int color, Item3 item, boolean framed) {
		if (text == null) {
			return;
		}
		String[] lines = StringUtil.wrap(text, 210);
		int width = Config.font.stringWidth(lines[0]) + 4;
		int indexOf;
		// Text containing "+" widens the box to at least ten pixels per unit of the number after it,
		// so "Sword+7" needs 74 px. Text that cannot be parsed gives 0, and text without "+" leaves
		// indexOf at -1, which never wins.
		if ((indexOf = text.indexOf("+")) >= 0) {
			try {
				indexOf = Integer.parseInt(text.substring(indexOf + 1));
			} catch (Exception e) {
				indexOf = 0;
			}
		}
		int widthAlt;
		if ((widthAlt = indexOf * 10 + 4) > width) {
			width = widthAlt;
		}
		int height = lineHeight * lines.length + 4;
		// Items of kind 0 are cast to ItemInfo, so kind 0 must always be an ItemInfo.
		if (item != null && item.kind == 0 && ((ItemInfo) item).flags > 0) {
			byte[] attributes = ( (ItemInfo) item).attributes;
			int idx = 0;
			boolean found = false;
			// This loop finds out whether any attribute is positive. Only then are 10 px added for the
			// attribute row.
			while (true) {
				if (idx < attributes.length) {
					if (attributes[idx] <= 0) {
						idx++; continue;
					}
					found = true;
				}
				break;
			}
			if (found) {
				height += 10;
			}
		}
		// Only framed boxes are pulled left to end at x 220.
		if (framed && x + width > 220) {
			x = 220 - width;
		}
		// The bottom check uses the text height alone, without the extra attribute row.
		if (y + lineHeight * lines.length + 4 > 290) {
			y = 286 - lineHeight * (lines.length + 1);
		}
		Draw.drawBoxBackground(graphics, x, y, width, height + 1);
		if (framed) {
			Draw.drawBorder(x, y, width, height, 3691870, graphics);
		}
		graphics.setColor(color);
		for (byte i = 0; i < lines.length; i++) {
			Draw.drawText(lines[i], x + 2, y + 1 + (i) *
										lineHeight, fontSize, (-1), color, graphics);
		}
		if (item != null && item.kind == 0) {
			ItemInfo ItemInfo = (ItemInfo) item;
			Draw.drawAttributes(graphics, x + 2, y + (lines.length) * lineHeight,
													ItemInfo.flags, ItemInfo.attributes);
		}
		Draw.endOverlay(graphics);
	}

	private void drawNotice(Graphics graphics) {
		if (gameState.hasText) {
			Draw.drawText(gameState.currentText,
										(120 - (Config.font.stringWidth(gameState.currentText) >> 1)),
										(160 - gameState.textOffset * 7), 20, 0, Palette.noticeColor,
										graphics);
			// The notice rises 7 px per frame. Once textOffset passes 10, that is after 11 frames, the
			// head of the queue is dropped and the next one is shown.
			gameState.textOffset++;
		}
		if (gameState.textOffset > 10) {
			gameState.hasText = false;
			gameState.textOffset = 0;
			if (gameState.textLines2.size() > 0)
				gameState.textLines2.removeElementAt(0);
			if (gameState.textLines2.size() > 0)
				gameState.setCurrentText( (String) gameState.textLines2.elementAt(0));
		}
	}

	private void loadPanelData(byte group, byte index) {
		// A null table also clears helpTexts. Otherwise column 3 of the chosen row gives the mission
		// arguments.
		answerTable = gameState.buildMissionList(group);
		helpTexts = answerTable != null ?
				gameState.getMissionArgs(answerTable[index][3]) : null;
	}

	// Number of pages of ten entries needed for the given total.
	private static byte pageCount(byte total, byte spare) {
		int unusedInt = 0;
		byte pages;
		// A total of 0 gives 0 pages, 1 to 9 give 1, and 25 gives 3. Only multiples of ten avoid the
		// extra page.
		if (total % 10 == 0) {
			pages = (byte) (total / 10);
		} else if (total / 10 == 0) {
			pages = 1;
		} else {
			pages = (byte) (total / 10 + 1);
		}
		return pages;
	}

	public final void submitInput(String text) {
		// When pendingAction2 is positive, the text is stored with no checks. Otherwise only screen 30
		// checks input, screen 15 stores it as typed, and any other screen ignores it.
		if (pendingAction2 <= 0) {
			short pendingValue = gameState.pendingValue;
			switch (screenId) {
				case 15:
					break;
				case 30:
					if (mode == 110) {
						if (state == 2 || state == 3) {
							if (pendingValue == 8 ||
									pendingValue == 42 || pendingValue == 43) {
								return;
							}
						} else {
							return;
						}
					} else if (mode == 3) {
						switch (state) {
							case 9:
								if (!StringUtil.isEmpty(text)) {
									// Quantities above the first slot's count are rejected. The stored value and the
									// input are then reset to that count.
									if (Integer.parseInt(text) >
											( ( (Editor) getBaseItem(menu.tab).slotList.getEntry( (byte) 0)).
											 getItem()).count) {
										gameState.messageBox.show("Nh\u00e2\u0323p v\u01b0\u01a1\u0323t qua\u0301 s\u00f4\u0301 l\u01b0\u01a1\u0323ng ba\u0309n th\u00e2n");
										statusText = "" +
												( ( (Editor) getBaseItem(menu.tab).slotList.getEntry( (byte) 0)).
												 getItem()).count;
										textInput.setText(statusText);
										return;
									}
									statusText = text;
									return;
								}
								statusText = text;
								return;
							default:
								statusText = text;
								return;
						}
					} else if (mode == 70) {
						switch (pageIndex) {
							case 4:
								if (!StringUtil.isEmpty(text)) {
									if (Integer.parseInt(text) >
											( ( (Editor) getBaseItem(menu.tab).slotList.getEntry( (byte) 0)).
											 getItem()).count) {
										gameState.messageBox.show("Nh\u00e2\u0323p v\u01b0\u01a1\u0323t qua\u0301 s\u00f4\u0301 l\u01b0\u01a1\u0323ng ba\u0309n th\u00e2n");
										statusText = "" +
												( ( (Editor) getBaseItem(menu.tab).slotList.getEntry( (byte) 0)).
												 getItem()).count;
										textInput.setText(statusText);
										return;
									}
									statusText = text;
									return;
								}
								statusText = text;
								return;
							default:
								statusText = text;
								return;
						}
					} else if (mode == 132) {
						switch (state) {
							case 3:
								if (!StringUtil.isEmpty(text)) {
									Editor editor = getBaseItem(menu.tab).getEditor(0);
									// Unlike the branches above, an excessive quantity here restores the previous
									// statusText rather than clamping to the maximum.
									if (Integer.parseInt(text) > editor.getQuantity()) {
										gameState.messageBox.show("Nh\u00e2\u0323p v\u01b0\u01a1\u0323t qua\u0301 s\u00f4\u0301 l\u01b0\u01a1\u0323ng ba\u0309n th\u00e2n");
										textInput.setText(statusText);
										return;
									}
									statusText = text;
									return;
								}
								statusText = text;
								return;
							default:
								return;
						}
					} else if (mode == 31 ||
										 mode == 123 || mode == 34
										 || mode == 125) {
						// text is accepted as typed
						;
					} else if (mode == 43) {
						switch (subState) {
							case 2: {
								long typed = 0;
								long extra1 = 0;
								long extra2 = 0;
								long first = 0;
								long second = 0;
								long third = 0;
								if (!StringUtil.isEmpty(labels[0])) {
									first = (Long.parseLong(labels[0]) * 10000L);
									if (!StringUtil.isEmpty(text)) {
										typed = Long.parseLong(text) * 10000L;
									}
								} else if (!StringUtil.isEmpty(text)) {
									typed = Long.parseLong(text) * 10000L;
								}
								if (!StringUtil.isEmpty(labels[1])) {
									second = (Long.parseLong(labels[1]) * 100L);
									extra1 = (Long.parseLong(labels[1]) * 100L);
								}
								if (!StringUtil.isEmpty(labels[2])) {
									third = (Long.parseLong(labels[2]));
									extra2 = (Long.parseLong(labels[2]));
								}
								// An amount is built from three fields as labels[0]*10000 + labels[1]*100 +
								// labels[2], with the typed text replacing labels[0]. Typing "3" with "25" and "7"
								// gives 30000+2500+7 = 32507.
								long totalOffer = typed + extra1 + extra2;
								long totalLabels = first + second + third;
								// An offer above the player's money puts the old first field back into the input
								// and leaves labels unchanged.
								if (totalOffer > player.money) {
									textInput.setText(labels[0]);
									gameState.messageBox.show("Ba\u0323n kh\u00f4ng \u0111u\u0309 ti\u00ea\u0300n giao di\u0323ch!");
									return;
								}
								labels[0] = text;
								gameState.activeTrade.ownerId = totalOffer;
								// A trade confirm is sent only when the new total differs from the total before
								// this edit.
								if (totalOffer != totalLabels) {
									gameState.
											sendTradeConfirm( (byte) 0, (byte) 0, totalOffer,
																							false, (byte) 0);
									return;
								}
								return;
							}
							default:
								// Outside subState 2, only a non-empty entry in state 3 is checked; a valid one
								// breaks out to be stored below.
								if (state != 3 || StringUtil.isEmpty(text)) {
									return;
								}
								Editor editor = getBaseItem(menu.tab).getEditor(0);
								if (Integer.parseInt(text) > editor.getQuantity()) {
									gameState.messageBox.show("Nh\u00e2\u0323p v\u01b0\u01a1\u0323t qua\u0301 s\u00f4\u0301 l\u01b0\u01a1\u0323ng ba\u0309n th\u00e2n");
									textInput.setText(statusText);
									return;
								}
								break;
						}
					} else {
						return;
					}
					break;
				default:
					return;
			}
		}
		statusText = text;
	}

	// Draws the option menu and the soft key bar.
	private void drawSoftKeys(Graphics graphics) {
		optionMenu.paint(graphics);
		Draw.drawCommandBar( (byte) 0, (byte) 1, graphics);
	}

	/**
	 * 处理选项
	 */
	private void handleSelect2() {
		optionMenu.keyPressed(pendingKey);
		byte choice;
		switch (choice = optionMenu.getChoice()) {
			case -2:
				// Choice -2 goes back to screen 11 when active, or 10 otherwise.
				if (active)
					setScreen( (short) 11, false);
				else setScreen( (short) 10, false);
				break;
			case 0:
				gameState.requestInfo();
				break;
			case 1:
				setCursor( (short) 131);
				closeRequested = true;
		}
	}

	public final Vector getSelectedIds() {
		// This is the live vector; splitPages replaces it with a new one.
		return messages;
	}

	// Splits the items into pages and resets the selection state.
	private Page[] splitPages(Vector items, int perPage) {
		int size;
		// The page count is the ceiling of size/perPage, so 23 items at 10 per page give 3 pages, the
		// last with 3 items. perPage must be positive.
		Page[] pages = new Page[ (size = items.size()) / perPage +
														 ( size % perPage == 0 ? 0 : 1)];
		for (int p = 0; p < pages.length; p++) {
			pages[p] = new Page(this);
		}
		for (int p = 0; p < pages.length; p++) {
			int q = 0;
			while (q < perPage) {
				// Vector.elementAt throws past the end, which stops filling the short last page.
				try {
					pages[p].items.addElement(items.elementAt(p * perPage + q));
					q++;
				}
				catch (Exception e) {
					break;
				}
			}
		}
		// With no items the first clamp gives -1, and the second raises it to 0.
		currentPage = currentPage < pages.length ? currentPage : pages.length - 1;
		currentPage = currentPage > 0 ? currentPage : 0;
		int count = size;
		// Rebuilding checked and messages drops every selection made on the old pages.
		this.checked = new boolean[count];
		for (int q = 0; q < count; q++) {
			this.checked[q] = false;
		}
		this.messages = new Vector();
		if (size > 0) {
			gameState.messageBox.showNotice("V\u00e2\u0323t ph\u00e2\u0309m kh\u00f4ng \u0111\u01b0\u01a1\u0323c l\u00e2\u0301y sau 15 nga\u0300y t\u01b0\u0323 \u0111\u00f4\u0323ng tra\u0309 v\u00ea\u0300, th\u01b0 tra\u0309 v\u00ea\u0300 sau 15 nga\u0300y kh\u00f4ng nh\u00e2\u0323n se\u0303 t\u01b0\u0323 \u0111\u00f4\u0323ng xoa\u0301.");
		}
		return pages;
	}

	// Handles paging keys for list screens.
	private void handlePaging() {
		if (pendingKey == -7) {
			// Key -7 leaves to screen 99 and drops the pages, so the paging state is rebuilt next time.
			setScreen( (short) 99, true);
			pageViews = null;
			return;
		}
		if (pageViews != null && pageViews.length > 0) {
			// The current page gets the key first; -3 and -4 then move one page without wrapping.
			pageViews[currentPage].keyPressed(pendingKey);
			if (pendingKey == -3) {
				int newPage;
				if (currentPage > 0) {
					currentPage = newPage = currentPage - 1;
				} else {
					newPage = currentPage;
				}
				currentPage = newPage;
			} else if (pendingKey == -4) {
				int newPage;
				if (currentPage < pageViews.length - 1) {
					currentPage = newPage = currentPage + 1;
				} else {
					newPage = currentPage;
				}
				currentPage = newPage;
			}
		}
	}

	/**
	 * 游戏输入
	 */
	private void handleGameInput2() {

		// While tickDialog returns true, it consumes the key.
		if (tickDialog())
			return;
		if (0 == state) {
			if (pendingKey == -6) {
				state = 1;
				return;
			}
			if (pendingKey == -7) {
				resetState();
				return;
			}
			menu.keyPressed(pendingKey);
			if (1 == menu.tab) {
				// Slot index values are used to index counts, which has 10 entries.
				if (0 == menu.subMode) {
					if (null != getItemAt(1).getItem()) {
						currentIndex = getItemAt(1).getSlotIndex();
						gameState.sendItemUse(itemIndex2, counts[currentIndex]);
					}
				}
				else if (pendingKey == 48) {
					Item3 item = getItemAt(1).getItem();
					if (null != item) {
						byte slot = getItemAt(1).getSlotIndex();
						gameState.sendSkillAt((byte) 10, item.kind, slot);
						gameState.itemName = item.getName();
						gameState.defaultValue = item.iconId;
						gameState.buffCount = item.quality;
						gameState.defaultCount = item.rank;
						gameState.defaultFlag = item.flagged;
					}
				}
			}
			menu.refresh();
		}
		else if (1 == state) {
			optionMenu.keyPressed(pendingKey);
			switch (optionMenu.getChoice()) {
				case -2:
					state = 0;
					break;
				case 1:
					gameState.sendItemUse(itemIndex2, (byte) Actions.selectedId);
					resetState();
					break;
				case 0:
					gameState.sendItemUse(itemIndex2, (byte) - 1);
					resetState();
					break;
				case 2:
					characterName = anonymousName;
					setCursor( (short) 131);
					break;
				case 3:
					state = 2;
					gameState.infoText = "Xa\u0301c nh\u00e2\u0323n tra\u0309 la\u0323i kh\u00f4ng?";
					break;
			}
			// The option menu is reset after every key, so no choice carries over to the next key.
			if (optionMenu != null) optionMenu.reset();
		}
		else if (2 == state) {
			// State 2 is the confirmation for option 3: -6 sends it and -7 returns to the list.
			if (-6 == pendingKey) {
				gameState.sendChoice(itemIndex2);
				resetState();
			}
			else if ( -7 == pendingKey) {
				state = 0;
			}
		}
	}


	/**
	 * Reset state
	 */
	private void resetState() {
		// A hidden session is restored and its info requested with menu kept. Otherwise menu becomes
		// null, so callers must not use it afterwards.
		if (gameState.isHidden) {
			gameState.isHidden = false;
			gameState.requestInfo();
		}
		else {
			pendingAction4 = 0;
			menu = null;
		}
	}

	// Sets a record's selection and adds or removes its id from the selected ids.
	private void toggleSelection(int index, Record record, boolean selected) {
		record.selected = selected;
		// The mark's notice reads it as signed.
		record.signed = selected;
		checked[index] = record.selected;
		if (selected) {
			// Ids are stored as decimal strings, each once: marking all after marking one would
			// otherwise list it twice, and clearing all would leave one of the two behind.
			if (!messages.contains(Integer.toString(record.id))) {
				messages.addElement(Integer.toString(record.id));
			}
		}
		else {
			// Only the first matching id is removed.
			for (int i = 0; i < messages.size(); i++) {
				if (Integer.parseInt(messages.elementAt(i).toString()) ==
						record.id) {
					messages.removeElementAt(i);
					return;
				}
			}
		}
	}

	private void confirmChoice() {
		String s1 = "\u0110a\u0303 gi\u01b0\u0303 kh\u00f4ng th\u00ea\u0309 xoa\u0301, huy\u0309 bo\u0309 c\u00e2\u0301t va\u0300 th\u01b0\u0309 la\u0323i";
		String s2 = "Th\u01b0 gi\u01b0\u0303 la\u0323i se\u0303 ba\u0309o l\u01b0u, nh\u01b0ng th\u01b0 kha\u0301c sau khi xoa\u0301 kh\u00f4ng th\u00ea\u0309 h\u00f4\u0300i phu\u0323c, xa\u0301c nh\u00e2\u0323n xoa\u0301?";
		String s3 = "Th\u01b0 na\u0300y xoa\u0301 se\u0303 kh\u00f4ng th\u00ea\u0309 h\u00f4\u0300i phu\u0323c, xa\u0301c nh\u00e2\u0323n?";
		String s4 = "Nh\u01b0\u0303ng th\u01b0 na\u0300y xoa\u0301 se\u0303 kh\u00f4ng th\u00ea\u0309 h\u00f4\u0300i phu\u0323c, xa\u0301c nh\u00e2\u0323n?";
		Page page = pageViews[currentPage];
		// The record at the page's startIndex is the highlighted one; its id is captured before
		// the menu sees the key.
		dialogBox = page.recordAt(page.startIndex);
		itemIndex2 = dialogBox.id;
		optionMenu.handleKey(pendingKey);
		byte val;
		byte act;
		// positive selections go through the page's action table
		switch (act = (val = optionMenu.getSelection()) > 0 ? page.actionMap[val] : val) {
		case -2:
			pendingAction4 = 0;
			break;
		// Unlike the other branches, this leaves pendingAction4 unchanged and only marks the
		// record pending until the slot info arrives.
		case 0:
			gameState.requestSlotInfo(dialogBox.id);
			titleText = dialogBox.label;
			dialogBox.pending = true;
			break;
		case 1:
		case 4:
			gameState.requestRemoval(itemIndex2);
			pendingAction4 = 0;
			break;
		case 2:
		case 5:
			// Converts the in-page position to a list-wide index: with LEVEL_CAP 12, page 2 and
			// startIndex 3 give 2 * 12 + 3 = 27. Case 2 selects and case 5 clears.
			toggleSelection(currentPage * LEVEL_CAP + page.startIndex,
					dialogBox, act == 2);
			String ch = dialogBox.signed ? "Ky\u0301 hi\u00ea\u0323u tha\u0300nh c\u00f4ng"
					: "Huy\u0309 ky\u0301 hi\u00ea\u0323u tha\u0300nh c\u00f4ng";
			gameState.messageBox.showText(ch);
			pendingAction4 = 0;
			break;
		case 3:
		case 6:
			// Each queued id in messages is looked up in questList; ids with no matching record
			// leave both flags as they were, and later matches overwrite earlier ones.
			int anyOwned = 0;
			int allOwned = 1;
			String msg;
			if (messages.size() > 0) {
				for (int i = 0; i < messages.size(); i++) {
					// parseInt throws NumberFormatException if an element's string is not a
					// decimal integer.
					int k = Integer.parseInt(messages.elementAt(i).toString());
					for (int m = 0; m < gameState.questList.size(); m++) {
						Record r = (Record) gameState.questList.elementAt(m);
						if (r.id == k) {
							anyOwned = r.owned ? 1 : allOwned;
							allOwned = !r.owned ? 0 : allOwned;
						}
					}
				}
				msg = anyOwned != 0 ? allOwned != 0 ? s1 : s2 : s4;
			} else {
				msg = dialogBox.owned ? s1 : s3;
			}
			gameState.messageBox.showTextFor(msg, 213);
			pendingAction4 = 0;
			needsRedraw = true;
			break;
		case 7:
		case 8:
			// Action 7 selects every record on every page and action 8 clears them, using the same
			// page * LEVEL_CAP + row index as a single toggle.
			batchMode = act == 7;
			for (int j = 0; j < pageViews.length; j++) {
				Page pg = pageViews[j];
				for (int k = 0; k < pg.records.size(); k++)
					toggleSelection(j * LEVEL_CAP + k, pg.recordAt(k),
							batchMode);
			}
			String cc = batchMode ? "Ky\u0301 hi\u00ea\u0323u toa\u0300n b\u00f4\u0323 tha\u0300nh c\u00f4ng"
					: "Huy\u0309 ky\u0301 hi\u00ea\u0323u toa\u0300n b\u00f4\u0323 tha\u0300nh c\u00f4ng";
			gameState.messageBox.showText(cc);
			pendingAction4 = 0;
			break;
		}

		// The menu is reset after every key, including keys that chose nothing.
		optionMenu.reset();
	}

	private void handleListKeys() {
		if (-7 == pendingKey) {
			setCursor((short) 131);

			return;
		}

		short itemCount;

		// With an empty pending list, only the confirm keys (-5, -6) get past this point.
		if ((itemCount = (short) gameState.pendingList.size()) > 0) {
			// pageCount is refreshed from the session on every key, so paging bounds follow the
			// latest server count.
			pageCount = gameState.pendingCount;

			// The early return skips all paging until the menu exists.
			if (menu == null) {
				return;
			}

			menu.handleKey(pendingKey);

			if (pendingKey == -3) {
				if (pageIndex > 0) {
					--pageIndex;
					// A page turn re-selects item 1 and asks the session for the new page.
					getCostItem(1).select();
					gameState.sendItemMove(pageIndex, Config.CURSOR_SOUND);
				}

				return;
			}

			if (pendingKey == -4) {
				if (pageIndex < pageCount - 1) {
					++pageIndex;
					getCostItem(1).select();
					gameState.sendItemMove(pageIndex, Config.CURSOR_SOUND);
				}

				return;
			}

			if (pendingKey != -6 && pendingKey != -5) {
				return;
			}

			statusText = characterName = ((DataRecord) gameState.pendingList
					.elementAt(getCostItem(1).getIndex())).name;
		} else if (pendingKey != -6 && pendingKey != -5) {
			return;
		}

		setCursor((short) 131);
	}

	private void paintList(Graphics g) {
		int i;
		int cnt;

		if (state == 0) {
			Draw.drawHeader("Danh sa\u0301ch s\u01b0 phu\u0323", g);
			g.setColor(4934475);

			if (gameState.entryCount2 > 0) {
				int row = 0;

				cnt = gameState.entryCount2;

				// State 0 draws every entry with no paging. Left and right change detailIndex
				// instead, and the scroll bar shows its position out of entryBase.
				for (i = 0; i < cnt; ++i) {
					row = i * lineHeight;

					if (itemIndex == i) {
						g.setColor(4934475);
						g.fillRect(13, row + 29, 214, lineHeight);
					}

					Draw.drawText(gameState.entryNames2[i], 13, row + 29,
							fontSize, -1, 14327619, g);
					Draw.drawText(new StringBuffer()
							.append(gameState.entryValues[i]).append("C\u00e2\u0301p")
							.toString(), 100, row + 29, fontSize, -1, 14327619,
							g);
					Draw.drawText(Actions.ICONS[gameState.entryFlags[i]], 180,
							row + 29, fontSize, -1, 14327619, g);
				}

				Draw.drawButtons("Xa\u0301c nh\u00e2\u0323n", "Tr\u01a1\u0309 v\u00ea\u0300", g);
				Draw.drawButton("Ki\u00ea\u0309m tra", g);
				Draw.drawScrollBar(g, detailIndex, gameState.entryBase, 120,
						320 - (lineHeight << 1) - 4, false);
			}
		}

		if (state == 1) {
			Draw.drawHeader("Tru\u0323c xu\u00e2\u0301t s\u01b0 m\u00f4n", g);
			g.setColor(4934475);

			if (gameState.listCount > 0) {
				// State 1 shows 10 rows per page and itemIndex is list-wide. With listCount 23 and
				// pageIndex 2, rows 20..22 are drawn at y = 29, 29 + lineHeight, and so on.
				short start = (short) (pageIndex * 10);
				int end;

				if ((pageIndex + 1) * 10 > gameState.listCount) {
					end = gameState.listCount;
				} else {
					end = (pageIndex + 1) * 10;
				}

				for (i = start; i < end; ++i) {
					int row = (i - start) * lineHeight;

					if (itemIndex == i) {
						g.setColor(4934475);
						g.fillRect(13, row + 29, 214, lineHeight);
					}

					Draw.drawText(gameState.listNames[i], 13, row + 29,
							fontSize, -1, 16777215, g);
					Draw.drawText(new StringBuffer()
							.append(gameState.listValues[i]).append("C\u00e2\u0301p")
							.toString(), 100, row + 29, fontSize, -1,
							16777215, g);
					Draw.drawText(Actions.ICONS[gameState.listFlags[i]], 180,
							row + 29, fontSize, -1, 16777215, g);
				}
			}
		} else {
			if (state == 2) {
				Draw.drawHeader("Danh sa\u0301ch s\u01b0 \u0111\u00f4\u0300", g);
				detailPanel2.draw(g);

				return;
			}

			if (state == 3) {
				Draw.drawHeader("Danh sa\u0301ch s\u01b0 \u0111\u00f4\u0300", g);
				detailPanel2.draw(g);
				optionMenu.draw(g);

				return;
			}

			if (state == 90) {
				Draw.drawWrapped(g, new StringBuffer()
						.append("Cho\u0323n tru\u0323c xu\u00e2\u0301t s\u01b0 m\u00f4n se\u0303 tr\u01b0\u0300 15 \u0111i\u00ea\u0309m \u0111a\u0300o ly\u0301, xa\u0301c nh\u00e2\u0323n v\u01a1\u0301i")
						.append(gameState.listNames[itemIndex])
						.append("huy\u0309 bo\u0309 quan h\u00ea\u0323 s\u01b0 \u0111\u00f4\u0300?").toString(),
						(byte) 3);

				return;
			}

			if (state == 100) {
				paintDetails(g);

				return;
			}
		}
	}

	private void handleScreenKeys() {
		if (state == 0) {
			// Up and down wrap around the entry list in state 0.
			if (pendingKey == -2) {
				if (itemIndex < gameState.entryCount2 - 1) {
					++itemIndex;
				} else {
					itemIndex = 0;
				}

				return;
			}

			if (pendingKey == -1) {
				if (itemIndex > 0) {
					--itemIndex;
				} else {
					itemIndex = (byte) (gameState.entryCount2 - 1);
				}

				return;
			}

			if (pendingKey == -3) {
				if (detailIndex > 0) {
					--detailIndex;
					// The new detail page is requested from the server right away, and the key is
					// consumed only if the index moved.
					gameState.sendUseItem((byte) 10, detailIndex);

					return;
				}
			} else if (pendingKey == -4) {
				if (detailIndex < gameState.entryBase - 1) {
					++detailIndex;
					gameState.sendUseItem((byte) 10, detailIndex);

					return;
				}
			} else if (pendingKey == -6 || pendingKey == -5) {
				if (gameState.entryCount2 > 0) {
					gameState.comboCount = itemIndex;
					gameState.sendModeChange(gameState.entryIds2[itemIndex],
							false);

					return;
				}
			} else {
				if (pendingKey == -7) {
					detailIndex = 0;
					setScreen((short) 10, false);

					return;
				}

				// 48 is Canvas.KEY_NUM0. lastAction keeps state 0 so a later screen can return to
				// it.
				if (pendingKey == 48) {
					lastAction = state;
					gameState.sendInviteByName(
							gameState.entryNames2[itemIndex],
							gameState.entryIds2[itemIndex]);

					return;
				}
			}
		} else if (state == 1) {
			if (pendingKey == -2) {
				// Down only advances inside the current 10-row window; the row index is not moved
				// to another page here.
				if (gameState.listCount - 10 * (pageIndex + 1) < 0) {
					if (itemIndex < gameState.listCount - 1) {
						++itemIndex;
					} else {
						pageIndex = 0;
					}
				} else if (itemIndex < 10 * (pageIndex + 1) - 1) {
					++itemIndex;
				} else {
					pageIndex = 0;
				}

				return;
			}

			if (pendingKey == -1) {
				if (itemIndex > 10 * pageIndex) {
					--itemIndex;
				} else {
					pageIndex = 0;
				}

				return;
			}

			if (pendingKey == -3) {
				if (pageIndex > 0) {
					--pageIndex;
					// A page turn puts the highlight on the first row of the new page: pageIndex 3
					// gives itemIndex 30.
					itemIndex = (byte) (10 * pageIndex);

					return;
				}
			} else if (pendingKey == -4) {
				if (pageIndex < pageCount - 1) {
					++pageIndex;
					itemIndex = (byte) (10 * pageIndex);

					return;
				}
			} else if (pendingKey == -6 || pendingKey == -5) {
				if (gameState.listCount > 0) {
					lastAction = state;
					state = 90;

					return;
				}
			} else if (pendingKey == -7) {
				setScreen((short) 10, false);

				return;
			}
		} else {
			if (state == 2) {
				if (pendingKey == -7) {
					setScreen(pendingAction3, true);
					mode = 0;

					return;
				}

				detailPanel2.handleKey(pendingKey);

				if (pendingKey == -5 || pendingKey == -6) {
					itemIndex = (byte) ((Candidate) detailPanel2.getItem((byte) 0))
							.getIndex();

					// The player cannot act on their own entry, so the menu is not opened.
					if (((PlayerStats) player).x == gameState.listIds[itemIndex]) {
						gameState.messageBox
								.showText("Kh\u00f4ng th\u00ea\u0309 thao ta\u0301c v\u01a1\u0301i ba\u0309n th\u00e2n!");

						return;
					}

					// The extra confirm option is added only when the player's id is first in the
					// list.
					if (((PlayerStats) player).x == gameState.listIds[0]) {
						activeLabels = StringUtil.concat(socialMenuItems,
								confirmLabels);
					} else {
						activeLabels = socialMenuItems;
					}

					optionMenu = new ChoiceMenu(activeLabels);
					lastAction = state;
					state = 3;
				}

				detailPanel2.refresh();

				return;
			}

			if (state == 3) {
				currentName = gameState.listNames[itemIndex];

				int selectedPlayerId = gameState.listIds[itemIndex];

				optionMenu.handleKey(pendingKey);

				byte action;

				// Each branch returns at once, so the menu stays in state 3 until -2 leads back to
				// state 2.
				switch (action = optionMenu.getSelection()) {
				case -2:
					state = 2;

					return;
				case 0:

					gameState.sendFriendRequest(true, currentName);

					return;
				case 1:

					gameState.sendInviteResponse(false, false,
							selectedPlayerId);

					return;
				case 2:

					showMessage(currentName);
					selectedId = selectedPlayerId;
					state = 2;

					return;
				case 3:

					gameState.sendTradeOffer(currentName);

					return;
				case 4:

					gameState.sendNewTitle(currentName);

					return;
				case 5:

					lastAction = 2;
					gameState.sendInviteByName(currentName, selectedPlayerId);

					return;
				case 6:

					// Action 6 leads to the state 90 confirmation; lastAction still holds the
					// state that opened the menu.
					state = 90;

					return;
				default:

					return;
				}
			} else if (state == 90) {
				if (pendingKey == -6 || pendingKey == -5) {
					// On confirm, the selection is sent, the screen closes and the option menu is
					// dropped, so state 2 builds a new one next time.
					gameState.comboCount = itemIndex;
					gameState.sendSelectIndex(gameState.listIds[itemIndex]);
					setScreen((short) 10, false);
					optionMenu = null;

					return;
				}

				if (pendingKey == -7) {
					// Back returns to whichever state set lastAction (0, 1 or 2).
					state = lastAction;

					return;
				}
			} else if (state == 100) {
				// The dialog gets the key first; a true result means the key was used there.
				if (tickDialog()) {
					return;
				}

				if (pendingKey == -7 || pendingKey == -6 || pendingKey == -5) {
					state = lastAction;

					return;
				}

				handleTargetKey(false);
			}
		}
	}

	/**
	 * pageIndex chooses the dialog here, and state tells the two variants apart. Pages 0/4, 1/5
	 * and 2/6 send the same request with true and false as the first argument.
	 */
	private void handleSideKeys() {
		if (pageIndex == 0) {
			if (state == 0) {
				if (pendingKey == -6 || pendingKey == -5) {
					setScreen((short) 10, false);

					return;
				}
			} else if (state == 1) {
				if (pendingKey == -6 || pendingKey == -5) {
					gameState.sendToggleHidden(true);
					setScreen((short) 10, false);

					return;
				}

				if (pendingKey == -7) {
					setScreen((short) 10, false);

					return;
				}
			}
		} else if (pageIndex == 1) {
			if (state == 0) {
				if (pendingKey == -6 || pendingKey == -5) {
					gameState.sendTwoFlags(true, false);

					return;
				}

				if (pendingKey == -7) {
					setScreen((short) 10, false);

					return;
				}
			} else if (state == 1) {
				if (pendingKey == -6 || pendingKey == -5) {
					setScreen((short) 10, false);

					return;
				}
			}
		} else if (pageIndex == 2) {
			if (pendingKey == -6 || pendingKey == -5) {
				// Confirm sends flag 1 and back sends flag 0; both close to screen 10.
				gameState.sendFlagByte(true, (byte) 1);
				setScreen((short) 10, false);

				return;
			}

			if (pendingKey == -7) {
				gameState.sendFlagByte(true, (byte) 0);
				setScreen((short) 10, false);

				return;
			}
		} else if (pageIndex == 3) {
			if (state == 1) {
				if (pendingKey == -6 || pendingKey == -5) {
					setScreen((short) 10, false);

					return;
				}
			} else if (state == 0) {
				// In state 0, pages 3 and 7 close on any key.
				setScreen((short) 10, false);

				return;
			}
		} else if (pageIndex == 4) {
			if (state == 0) {
				if (pendingKey == -6 || pendingKey == -5) {
					setScreen((short) 10, false);

					return;
				}
			} else if (state == 1) {
				if (pendingKey == -6 || pendingKey == -5) {
					gameState.sendToggleHidden(false);
					setScreen((short) 10, false);

					return;
				}

				if (pendingKey == -7) {
					setScreen((short) 10, false);

					return;
				}
			}
		} else if (pageIndex == 5) {
			if (state == 0) {
				if (pendingKey == -6 || pendingKey == -5) {
					gameState.sendTwoFlags(false, false);

					return;
				}

				if (pendingKey == -7) {
					setScreen((short) 10, false);

					return;
				}
			} else if (state == 1) {
				if (pendingKey == -6 || pendingKey == -5) {
					setScreen((short) 10, false);

					return;
				}
			}
		} else if (pageIndex == 6) {
			if (pendingKey == -6 || pendingKey == -5) {
				gameState.sendFlagByte(false, (byte) 1);
				setScreen((short) 10, false);

				return;
			}

			if (pendingKey == -7) {
				gameState.sendFlagByte(false, (byte) 0);
				setScreen((short) 10, false);

				return;
			}
		} else if (pageIndex == 7) {
			if (state == 1) {
				if (pendingKey == -6 || pendingKey == -5) {
					setScreen((short) 10, false);

					return;
				}
			} else if (state == 0) {
				setScreen((short) 10, false);

				return;
			}
		}
	}

	/*
	 * Key-driven state machine. State 0 is the shopMenu, states 1 and 2 are lists, state 4 is the
	 * action menu for the state 2 list, state 5 is the detail view, states 6 and 7 follow from it,
	 * state 10 is a confirm step, and states 3 and 11 share the battleMenuLabels branch.
	 */

	private void handleKeyInput2() {
		short goodIndex;
		int price;
		if (state == 0) {
			if (pendingKey == -1) {
				// The cursor wraps. Going back from 0 lands on the last entry (2 for the three
				// shopMenu labels), and going forward from the last entry returns to 0.
				itemIndex = itemIndex > 0 ? (byte) (itemIndex - 1) : (byte) (shopMenu.length - 1);
			} else if (pendingKey == -2) {
				itemIndex = itemIndex == shopMenu.length - 1 ? 0 : (byte) (itemIndex + 1);
			} else if (pendingKey == KEY_NUM1 || pendingKey == KEY_NUM2 || pendingKey == KEY_NUM0) {
				// phím số chọn thẳng mục trong menu
				itemIndex = pendingKey == KEY_NUM0 ? (byte) 2 : (byte) (pendingKey - KEY_NUM1);
				// The key is rewritten to -5 so the same press also runs the confirm branch below.
				// KEY_NUM1 to KEY_NUM9 are consecutive codes, so KEY_NUM2 - KEY_NUM1 is 1, and
				// KEY_NUM0 maps to the last entry.
				pendingKey = -5;
			}
			if (pendingKey == -6 || pendingKey == -5) {
				if (itemIndex == 0) {
					gameState.sendEquipSlot((byte) 0);
				} else if (itemIndex == 1) {
					gameState.sendDrop((byte) 0);
				} else if (itemIndex == 2) {
					leaveScreen();
				}
			} else if (pendingKey == -7) {
				leaveScreen();
			}
		} else if (state == 1) {
			if (pendingKey == -5 || pendingKey == -6) {
				itemIndex = 0;
				state = 11;
			} else if (pendingKey == -7) {
				itemIndex = 0;
				state = 0;
			} else if (pendingKey == -3) {
				// Paging stops at 0, and each step sends the new index at once.
				if (selectedIndex > 0) {
					selectedIndex--;
					gameState.sendEquipSlot(selectedIndex);
				}
			} else if (pendingKey == -4) {
				// The upper bound is sequence - 1, so with sequence 0 or 1 this never moves.
				if (selectedIndex < gameState.sequence - 1) {
					selectedIndex++;
					gameState.sendEquipSlot(selectedIndex);
				}
			} else if (pendingKey == KEY_NUM0) {

				// A negative index means nothing is selected, and the whole action is skipped.
				if ((goodIndex = getCostItem(menu.selectedIndex).selectedIndex()) < 0) {
					return;
				}
				// This stops before any per-row array is indexed.
				if (gameState.skillRecords == null) {
					return;
				}
				detailPanel2 = new ResourceFile();
				detailPanel2.load("/data/ui/auctionGoodDetail.bin");
				DetailItemPanel itemPanel;
				(itemPanel = (DetailItemPanel) detailPanel2.getEntry((byte) 0)).listener = this;
				itemPanel.item = gameState.skillRecords[goodIndex];
				itemPanel.editable = false;
				gameState.applyIdValue(gameState.skillRecords[goodIndex].kind, ((Item3) gameState.skillRecords[goodIndex]).slot);

				TextLabel t;
				// The code for label 1 is the record's tier offset by 21, narrowed to a byte.
				byte texts2 = (byte) (gameState.skillRecords[goodIndex].tier + 21);

				(t = (TextLabel) detailPanel2.getEntry((byte) 1)).codes[0] = texts2;
				t.texts[0] = ((Item3) gameState.skillRecords[goodIndex]).name;

				((TextLabel) detailPanel2.getEntry((byte) 2)).texts[0] = "Th\u01a1\u0300i gian co\u0300n la\u0323i:";
				int remaining = gameState.skillRanges[goodIndex];
				TextLabel t2;
				t2 = (TextLabel) detailPanel2.getEntry((byte) 3);
				// Values under 3600 show as whole minutes (150 gives 2), and larger values as
				// whole hours (5400 gives 1). Remainders are dropped.
				if (remaining < 3600) {
					t2.texts[0] = new StringBuffer().append(remaining / 60).append("Phu\u0301t").toString();
				} else {
					t2.texts[0] = new StringBuffer().append(remaining / 3600).append("Gi\u01a1\u0300").toString();
				}

				((TextLabel) detailPanel2.getEntry((byte) 4)).texts[0] = "Ng\u01b0\u01a1\u0300i ba\u0301n:";
				((TextLabel) detailPanel2.getEntry((byte) 5)).texts[0] = gameState.skillNames3[goodIndex];
				((TextLabel) detailPanel2.getEntry((byte) 6)).texts[0] = "Gia\u0301 ca\u0323nh tranh:";

				((InfoPanel) detailPanel2.getEntry((byte) 7)).price = gameState.skillCosts[goodIndex];

				((TextLabel) detailPanel2.getEntry((byte) 8)).texts[0] = "M\u00f4\u0323t gia\u0301:";
				InfoPanel info;
				(info = (InfoPanel) detailPanel2.getEntry((byte) 9)).price = gameState.skillCooldowns[goodIndex];

				// A zero in entry 9 switches that panel to 5 rows.
				if (info.price == 0L) {
					info.rows = 5;
				}
				((TextLabel) detailPanel2.getEntry((byte) 10)).texts[0] = "Ng\u01b0\u01a1\u0300i ra gia\u0301:";

				((TextLabel) detailPanel2.getEntry((byte) 11)).texts[0] = gameState.skillDescs[goodIndex];

				// This replaces any earlier stats panel with a fresh copy of the player's values.
				rebuildPanel();

				state = 5;

				// This records that the detail view came from state 1, so back and confirm in
				// state 5 route to states 1 and 6.
				dialogState = 1;
				// Effects are removed only for kind 0 records, which are read as Item3 to get
				// their type.
				if (gameState.skillRecords[goodIndex].kind == 0) {
					gameState.removeEffectsOfType(((Item3) gameState.skillRecords[goodIndex]).type);
				}

			} else {
				menu.handleKey(pendingKey);

				TextLabel t1 = getSkillItem(4);
				goodIndex = getCostItem(0).selectedIndex();
				// The highlighted row's description and cost are refreshed only when redrawNeeded
				// is positive and a row is selected.
				if (gameState.redrawNeeded > 0 && goodIndex >= 0) {
					t1.texts[0] = gameState.skillDescs[goodIndex];
					getStatItem(5).price = gameState.skillCosts[goodIndex];
				}
			}
		} else if (state == 2) {
			if (pendingKey == -5 || pendingKey == -6) {
				// An empty list cannot open the action menu.
				if (getCostItem(menu.selectedIndex).entries.size() == 0) {
					return;
				}
				itemIndex = 0;
				state = 4;
			} else if (pendingKey == -7) {
				itemIndex = 0;
				state = 0;
			} else if (pendingKey == -3) {
				if (selectedIndex > 0) {
					selectedIndex--;
					gameState.sendEquipSlot(selectedIndex);
				}
			} else if (pendingKey == -4) {
				if (selectedIndex < gameState.sequence - 1) {
					selectedIndex++;
					gameState.sendEquipSlot(selectedIndex);
				}
			} else if (pendingKey == KEY_NUM0) {
				if ((goodIndex = getCostItem(menu.selectedIndex).selectedIndex()) < 0) {
					return;
				}
				if (gameState.skillRecords == null) {
					return;
				}

				detailPanel2 = new ResourceFile();
				detailPanel2.load("/data/ui/auctionGoodDetail.bin");
				DetailItemPanel itemPanel;
				(itemPanel = (DetailItemPanel) detailPanel2.getEntry((byte) 0)).listener = this;
				itemPanel.item = gameState.skillRecords[goodIndex];
				itemPanel.editable = false;

				gameState.applyIdValue(gameState.skillRecords[goodIndex].kind, ((Item3) gameState.skillRecords[goodIndex]).slot);

				TextLabel t;

				byte texts2 = (byte) (gameState.skillRecords[goodIndex].tier + 21);


				(t = (TextLabel) detailPanel2.getEntry((byte) 1)).codes[0] = texts2;
				t.texts[0] = ((Item3) gameState.skillRecords[goodIndex]).name;

				((TextLabel) detailPanel2.getEntry((byte) 2)).texts[0] = "Th\u01a1\u0300i gian co\u0300n la\u0323i:";


				int remaining = gameState.skillRanges[goodIndex];
				TextLabel t2;
				t2 = (TextLabel) detailPanel2.getEntry((byte) 3);

				if (remaining < 3600) {
					t2.texts[0] = new StringBuffer().append(remaining / 60).append("Phu\u0301t").toString();
				} else {
					t2.texts[0] = new StringBuffer().append(remaining / 3600).append("Gi\u01a1\u0300").toString();
				}

				((TextLabel) detailPanel2.getEntry((byte) 4)).texts[0] = "Ng\u01b0\u01a1\u0300i ba\u0301n:";
				((TextLabel) detailPanel2.getEntry((byte) 5)).texts[0] = gameState.skillNames3[goodIndex];
				((TextLabel) detailPanel2.getEntry((byte) 6)).texts[0] = "Gia\u0301 ca\u0323nh tranh:";

				((InfoPanel) detailPanel2.getEntry((byte) 7)).price = gameState.skillCosts[goodIndex];

				((TextLabel) detailPanel2.getEntry((byte) 8)).texts[0] = "M\u00f4\u0323t gia\u0301:";

				InfoPanel info;
				(info = (InfoPanel) detailPanel2.getEntry((byte) 9)).price = gameState.skillCooldowns[goodIndex];

				if (info.price == 0L) {
					info.rows = 5;
				}

				((TextLabel) detailPanel2.getEntry((byte) 10)).texts[0] = "Ng\u01b0\u01a1\u0300i ra gia\u0301:";

				((TextLabel) detailPanel2.getEntry((byte) 11)).texts[0] = gameState.skillDescs[goodIndex];

				detailPanel = null;
				detailPanel = new CharacterStats();
				((CharacterStats) detailPanel).ready = true;
				((CharacterStats) detailPanel).owner = ((CharacterStats) player).owner;
				((CharacterStats) detailPanel).setLevel(((PlayerStats) player).baseLevel);
				((CharacterStats) detailPanel).setSize(((CharacterStats) player).values.length);
				int i = 0;

				// Java evaluates arguments left to right, so values[i] is read before i++ runs.
				// Both therefore use the same index, and each value lands at its own position.
				while (i < ((CharacterStats) player).values.length) {
					((CharacterStats) detailPanel).setValue(((CharacterStats) player).values[i], i++);
				}

				state = 5;
				// With dialogState 2, confirm in state 5 leads to state 7, and back leads to state
				// 2.
				dialogState = 2;
				if (gameState.skillRecords[goodIndex].kind == 0) {
					gameState.removeEffectsOfType(((Item3) gameState.skillRecords[goodIndex]).type);
				}
			} else {
				menu.handleKey(pendingKey);

				TextLabel t1 = getSkillItem(4);
				goodIndex = getCostItem(0).selectedIndex();
				if (gameState.redrawNeeded > 0 && goodIndex >= 0) {
					t1.texts[0] = gameState.skillDescs[goodIndex];
					getStatItem(5).price = gameState.skillCosts[goodIndex];
				}
			}
		} else if (state != 3 && state != 11) {
			if (state == 4) {
				if (pendingKey == -1) {
					itemIndex = itemIndex > 0 ? (byte) (itemIndex - 1) : (byte) (cancelMenu.length - 1);
				} else if (pendingKey == -2) {
					itemIndex = itemIndex == cancelMenu.length - 1 ? 0 : (byte) (itemIndex + 1);
				} else if (pendingKey == KEY_NUM1 || pendingKey == KEY_NUM2
						|| pendingKey == KEY_NUM3 || pendingKey == KEY_NUM4 || pendingKey == KEY_NUM0) {
					// KEY_NUM0 maps to 4, the last of the five cancelMenu entries.
					itemIndex = pendingKey == KEY_NUM0 ? (byte) 4 : (byte) (pendingKey - KEY_NUM1);
					pendingKey = -5;
				}
				if (pendingKey == -6 || pendingKey == -5) {
					if ((goodIndex = getCostItem(menu.selectedIndex).selectedIndex()) < 0) {
						return;
					}
					if (itemIndex == 0) {
						// Item 0 goes through the confirm step in state 10 before anything is
						// sent.
						state = 10;

						return;
					}
					if (itemIndex == 1) {
						detailPanel2 = new ResourceFile();
						detailPanel2.load("/data/ui/auctionGoodDetail.bin");
						DetailItemPanel itemPanel;
						(itemPanel = (DetailItemPanel) detailPanel2.getEntry((byte) 0)).listener = this;
						itemPanel.item = gameState.skillRecords[goodIndex];
						itemPanel.editable = false;
						gameState.applyIdValue(gameState.skillRecords[goodIndex].kind, ((Item3) gameState.skillRecords[goodIndex]).slot);


						TextLabel t;

						byte texts2 = (byte) (gameState.skillRecords[goodIndex].tier + 21);


						(t = (TextLabel) detailPanel2.getEntry((byte) 1)).codes[0] = texts2;
						t.texts[0] = ((Item3) gameState.skillRecords[goodIndex]).name;

						((TextLabel) detailPanel2.getEntry((byte) 2)).texts[0] = "Th\u01a1\u0300i gian co\u0300n la\u0323i:";


						int remaining = gameState.skillRanges[goodIndex];
						TextLabel t2;

						t2 = (TextLabel) detailPanel2.getEntry((byte) 3);

						if (remaining < 3600) {
							t2.texts[0] = new StringBuffer().append(remaining / 60).append("Phu\u0301t").toString();
						} else {
							t2.texts[0] = new StringBuffer().append(remaining / 3600).append("Gi\u01a1\u0300").toString();
						}

						((TextLabel) detailPanel2.getEntry((byte) 4)).texts[0] = "Ng\u01b0\u01a1\u0300i ba\u0301n:";
						((TextLabel) detailPanel2.getEntry((byte) 5)).texts[0] = gameState.skillNames3[goodIndex];
						((TextLabel) detailPanel2.getEntry((byte) 6)).texts[0] = "Gia\u0301 ca\u0323nh tranh:";

						((InfoPanel) detailPanel2.getEntry((byte) 7)).price = gameState.skillCosts[goodIndex];

						((TextLabel) detailPanel2.getEntry((byte) 8)).texts[0] = "M\u00f4\u0323t gia\u0301:";

						((InfoPanel) detailPanel2.getEntry((byte) 9)).price = gameState.skillCooldowns[goodIndex];

						((TextLabel) detailPanel2.getEntry((byte) 10)).texts[0] = "Ng\u01b0\u01a1\u0300i ra gia\u0301:";

						((TextLabel) detailPanel2.getEntry((byte) 11)).texts[0] = gameState.skillDescs[goodIndex];

						detailPanel = null;
						detailPanel = new CharacterStats();
						((CharacterStats) detailPanel).ready = true;
						((CharacterStats) detailPanel).owner = ((CharacterStats) player).owner;
						((CharacterStats) detailPanel).setLevel(((PlayerStats) player).baseLevel);
						((CharacterStats) detailPanel).setSize(((CharacterStats) player).values.length);
						int i = 0;

						while (i < ((CharacterStats) player).values.length) {
							((CharacterStats) detailPanel).setValue(((CharacterStats) player).values[i], i++);
						}

						state = 5;
						dialogState = 2;
						if (gameState.skillRecords[goodIndex].kind == 0) {
							gameState.removeEffectsOfType(((Item3) gameState.skillRecords[goodIndex]).type);
						}
					} else {
						if (itemIndex == 2) {
							// The values -1 and -2 are sent for the third and fourth entries of
							// cancelMenu.
							gameState.sendEquipSlot((byte) -1);
						} else if (itemIndex == 3) {
							gameState.sendEquipSlot((byte) -2);
						} else if (itemIndex == 4) {
							// The last entry returns to the state 2 list with the cursor reset.
							itemIndex = 0;
							state = 2;
						}
					}
				} else if (pendingKey == -7) {
					state = 2;
					itemIndex = 0;
				}
			} else if (state == 5) {
				// While tickDialog returns true, the key is consumed and nothing else runs.
				if (tickDialog()) {
					return;
				} else if (pendingKey == -6 || pendingKey == -5) {
					itemIndex = 0;
					// Confirm opens the menu that matches where the detail view came from.
					// dialogState 1 gives state 6 (bargainMenu), and dialogState 2 gives state 7
					// (cancelMenuItems). Any new dialogState value needs a matching state.
					state = (byte) (dialogState + 5);
				} else if (pendingKey == -7) {
					detailPanel = null;
					// Back returns to the list the detail view was opened from and drops the stats
					// copy.
					state = dialogState;
				} else if (pendingKey == KEY_NUM0) {
					Item3 item = ((DetailItemPanel) detailPanel2.getEntry((byte) 0)).item;
					if ((goodIndex = getCostItem(menu.selectedIndex).selectedIndex()) < 0) {
						return;
					}
					// The request goes out first, and the item's fields are then copied into
					// gameState.
					gameState.sendSkillAt((byte) 5, item.kind, gameState.skillLevels[goodIndex]);

					gameState.itemName = item.getName();
					gameState.defaultValue = item.slot;
					gameState.tierValue = item.tier;
					gameState.defaultCount = item.count;
					gameState.defaultFlag = item.flag;
				}
			} else if (state == 6) {
				if (pendingKey == -1) {
					itemIndex = itemIndex > 0 ? (byte) (itemIndex - 1) : (byte) (bargainMenu.length - 1);
				} else if (pendingKey == -2) {
					itemIndex = itemIndex == bargainMenu.length - 1 ? 0 : (byte) (itemIndex + 1);
				} else if (pendingKey == KEY_NUM1 || pendingKey == KEY_NUM2 || pendingKey == KEY_NUM0) {
					itemIndex = pendingKey == KEY_NUM0 ? (byte) 2 : (byte) (pendingKey - KEY_NUM1);
					pendingKey = -5;
				}
				if (pendingKey == -6 || pendingKey == -5) {
					if ((goodIndex = getCostItem(menu.selectedIndex).selectedIndex()) < 0) {
						return;
					}
					if (itemIndex == 0) {
						// Both offers are blocked while redrawNeeded is 0.
						if (gameState.redrawNeeded == 0) {
							return;
						}
						price = gameState.skillCosts[goodIndex];
						String message;
						// The price is widened to long for Clock.format.
						message = (new StringBuffer().append("Ba\u0323n du\u0300ng")).append(Clock.format((long) price)).append("Ca\u0323nh tranh").append(((Item3) gameState.skillRecords[goodIndex]).name).append(", xa\u0301c nh\u00e2\u0323n xu\u00e2\u0301t gia\u0301?").toString();
						gameState.messageBox.show(message, 230, 1);
						// This remembers which row the message box refers to.
						pendingGoodIndex = goodIndex;
					} else if (itemIndex == 1) {
						if (gameState.redrawNeeded == 0) {
							return;
						}
						price = gameState.skillCooldowns[goodIndex];
						String message;
						message = ((Item3) gameState.skillRecords[goodIndex]).name + (new StringBuffer().append("M\u00f4\u0323t gia\u0301 la\u0300")).append(Clock.format((long) price)).append("xa\u0301c nh\u00e2\u0323n mua?").toString();
						gameState.messageBox.show(message, 233, 1);
						pendingGoodIndex = goodIndex;
					} else if (itemIndex == 2) {
						itemIndex = 0;
						state = 5;
					}
				} else if (pendingKey == -7) {
					state = 5;
				}
			} else if (state == 7) {
				if (pendingKey == -1) {
					itemIndex = itemIndex > 0 ? (byte) (itemIndex - 1) : (byte) (cancelMenuItems.length - 1);
				} else if (pendingKey == -2) {
					itemIndex = itemIndex == cancelMenuItems.length - 1 ? 0 : (byte) (itemIndex + 1);
				} else if (pendingKey == KEY_NUM1 || pendingKey == KEY_NUM0) {
					itemIndex = pendingKey == KEY_NUM0 ? (byte) 1 : (byte) (pendingKey - KEY_NUM1);

					pendingKey = -5;
				}
				if (pendingKey == -6 || pendingKey == -5) {
					if ((goodIndex = getCostItem(menu.selectedIndex).selectedIndex()) < 0) {
						return;
					}
					if (itemIndex == 0) {
						// The shared page index is reset before entering the slot.
						selectedIndex = 0;
						gameState.enterSlot(gameState.skillLevels[goodIndex]);
					} else if (itemIndex == 1) {
						state = 5;
						itemIndex = 0;
					}
				} else if (pendingKey == -7) {
					state = 5;
				}
			} else if (state == 10) {
				if (pendingKey == -5 || pendingKey == -6) {
					if ((goodIndex = getCostItem(menu.selectedIndex).selectedIndex()) < 0) {
						return;
					}
					selectedIndex = 0;
					// After the confirm, control returns to the action menu in state 4.
					gameState.enterSlot(gameState.skillLevels[goodIndex]);
					state = 4;
				} else if (pendingKey == -7) {
					state = 4;
				}
			}
		} else {
			if (pendingKey == -1) {
				itemIndex = itemIndex > 0 ? (byte) (itemIndex - 1) : (byte) (battleMenuLabels.length - 1);
			} else if (pendingKey == -2) {
				itemIndex = itemIndex == battleMenuLabels.length - 1 ? 0 : (byte) (itemIndex + 1);
			} else if (pendingKey == KEY_NUM1 || pendingKey == KEY_NUM2 || pendingKey == KEY_NUM3
					|| pendingKey == KEY_NUM4 || pendingKey == KEY_NUM5 || pendingKey == KEY_NUM0) {
				itemIndex = pendingKey == KEY_NUM0 ? (byte) 5 : (byte) (pendingKey - KEY_NUM1);
				pendingKey = -5;
			}
			if (pendingKey == -6 || pendingKey == -5) {
				goodIndex = getCostItem(menu.selectedIndex).selectedIndex();
				// An empty list blocks every entry but item 5. The negative-index check below
				// still applies to all entries.
				if (itemIndex != 5 && getCostItem(menu.selectedIndex).entryCount() <= 0) {
					return;
				}
				if (goodIndex < 0) {
					return;
				}
				if (itemIndex == 0) {
					gameState.describeItem(gameState.skillLevels[goodIndex]);
				} else if (itemIndex == 1) {
					// A zero in skillCooldowns rejects this choice with a message and sends no
					// request.
					if (gameState.skillCooldowns[goodIndex] == 0) {
						gameState.messageBox.show("\u0110\u00e2y la\u0300 v\u00e2\u0323t ph\u00e2\u0309m ca\u0323nh tranh kh\u00f4ng th\u00ea\u0309 mua 1 gia\u0301.");
						return;
					}
					gameState.readCraftInfo(gameState.skillLevels[goodIndex]);
				} else if (itemIndex == 2) {
					detailPanel2 = new ResourceFile();
					detailPanel2.load("/data/ui/auctionGoodDetail.bin");
					DetailItemPanel itemPanel;
					(itemPanel = (DetailItemPanel) detailPanel2.getEntry((byte) 0)).listener = this;
					itemPanel.item = gameState.skillRecords[goodIndex];
					itemPanel.editable = false;
					gameState.applyIdValue(gameState.skillRecords[goodIndex].kind, ((Item3) gameState.skillRecords[goodIndex]).slot);


					TextLabel t;

					byte texts2 = (byte) (gameState.skillRecords[goodIndex].tier + 21);


					(t = (TextLabel) detailPanel2.getEntry((byte) 1)).codes[0] = texts2;
					t.texts[0] = ((Item3) gameState.skillRecords[goodIndex]).name;

					((TextLabel) detailPanel2.getEntry((byte) 2)).texts[0] = "Th\u01a1\u0300i gian co\u0300n la\u0323i:";


					int remaining = gameState.skillRanges[goodIndex];
					TextLabel t2;

					t2 = (TextLabel) detailPanel2.getEntry((byte) 3);

					if (remaining < 3600) {
						t2.texts[0] = new StringBuffer().append(remaining / 60).append("Phu\u0301t").toString();
					} else {
						t2.texts[0] = new StringBuffer().append(remaining / 3600).append("Gi\u01a1\u0300").toString();
					}


					((TextLabel) detailPanel2.getEntry((byte) 4)).texts[0] = "Ng\u01b0\u01a1\u0300i ba\u0301n:";
					((TextLabel) detailPanel2.getEntry((byte) 5)).texts[0] = gameState.skillNames3[goodIndex];
					((TextLabel) detailPanel2.getEntry((byte) 6)).texts[0] = "Gia\u0301 ca\u0323nh tranh:";

					((InfoPanel) detailPanel2.getEntry((byte) 7)).price = gameState.skillCosts[goodIndex];

					((TextLabel) detailPanel2.getEntry((byte) 8)).texts[0] = "M\u00f4\u0323t gia\u0301:";

					InfoPanel info;
					(info = (InfoPanel) detailPanel2.getEntry((byte) 9)).price = gameState.skillCooldowns[goodIndex];

					if (info.price == 0L) {
						info.rows = 5;
					}

					((TextLabel) detailPanel2.getEntry((byte) 10)).texts[0] = "Ng\u01b0\u01a1\u0300i ra gia\u0301:";
					((TextLabel) detailPanel2.getEntry((byte) 11)).texts[0] = gameState.skillDescs[goodIndex];

					detailPanel = null;
					detailPanel = new CharacterStats();
					((CharacterStats) detailPanel).ready = true;
					((CharacterStats) detailPanel).owner = ((CharacterStats) player).owner;
					((CharacterStats) detailPanel).setLevel(((PlayerStats) player).baseLevel);
					((CharacterStats) detailPanel).setSize(((CharacterStats) player).values.length);
					int i = 0;
					while (i < ((CharacterStats) player).values.length) {
						((CharacterStats) detailPanel).setValue(((CharacterStats) player).values[i], i++);
					}
					state = 5;
					dialogState = 1;
					if (gameState.skillRecords[goodIndex].kind == 0) {
						gameState.removeEffectsOfType(((Item3) gameState.skillRecords[goodIndex]).type);
					}
				} else {
					if (itemIndex == 3) {
						// The same entries send through sendDrop in state 11 and through
						// sendEquipSlot in state 3.
						if (state == 11) {
							gameState.sendDrop((byte) -1);
						} else {
							gameState.sendEquipSlot((byte) -1);
						}
					} else if (itemIndex == 4) {
						if (state == 11) {
							gameState.sendDrop((byte) -2);
						} else {
							gameState.sendEquipSlot((byte) -2);
						}
					} else if (itemIndex == 5) {
						itemIndex = 0;
						state = 1;
					}
				}
			} else if (pendingKey == -7) {
				// Back from states 3 and 11 always lands on state 1.
				state = 1;
				itemIndex = 0;
			}

		}
	}

	// dựng lại bảng chỉ số nhân vật cho màn hình chi tiết
	private void rebuildPanel() {
		// The previous panel is disposed first. On the first call it is null, and this step is
		// skipped.
		if (detailPanel != null) {
			detailPanel.dispose();
			detailPanel = null;
		}

		// Unlike the inline copies elsewhere, this panel also gets the object manager.
		detailPanel = new CharacterStats();
		((CharacterStats) detailPanel).manager = gameState.objectManager;
		((CharacterStats) detailPanel).ready = true;
		((CharacterStats) detailPanel).owner = ((CharacterStats) player).owner;
		((CharacterStats) detailPanel).setLevel(((PlayerStats) player).baseLevel);
		((CharacterStats) detailPanel).setSize(((CharacterStats) player).values.length);
		int i = 0;
		while (i < ((CharacterStats) player).values.length) {
			((CharacterStats) detailPanel).setValue(((CharacterStats) player).values[i], i++);
		}
	}

	// ---------------------------------- ---------------------------------- //
	private void paintMenu(Graphics g) {
		if (state == 0) {
			Draw.drawTitle("Menu ha\u0300ng cu\u0309a t\u00f4i", g);
			Draw.drawTopBar((byte) 2, (byte) 1, g);
			Draw.drawMenu(g, shopMenu, itemIndex);
			return;
		} else if (state == 1) {
			Draw.drawTitle("V\u00e2\u0323t ph\u00e2\u0309m ca\u0323nh tranh", g);
			Draw.drawSoftKeys("Thao ta\u0301c", "Tr\u01a1\u0309 v\u00ea\u0300", g);

			if (menu != null)
				menu.paint(g);
			// y sits half a line above 296. With a lineHeight of 20 that gives 286. x = 120
			// centres the bar on the 240-pixel-wide screen.
			Draw.drawCostBar(g, selectedIndex, gameState.sequence, 120, 296 - (Config.lineHeight >> 1),
				false);

			Draw.drawFooter("Phi\u0301m 0 ki\u00ea\u0309m tra", g);
			return;
		} else if (state == 2) {
			Draw.drawTitle("V\u00e2\u0323t ph\u00e2\u0309m ba\u0301n", g);
			Draw.drawSoftKeys("Thao ta\u0301c", "Tr\u01a1\u0309 v\u00ea\u0300", g);

			if (menu != null)
				menu.paint(g);
			Draw.drawCostBar(g, selectedIndex, gameState.sequence, 120, 296 - (Config.lineHeight >> 1),
				false);

			Draw.drawFooter("Phi\u0301m 0 ki\u00ea\u0309m tra", g);

		} else if (state == 3 || state == 11) {
			Draw.drawTitle("V\u00e2\u0323t ph\u00e2\u0309m ca\u0323nh tranh", g);
			if (menu != null)
				menu.paint(g);
			Draw.drawMenu(g, battleMenuLabels, itemIndex);
			return;

		} else if (state == 4 || state == 10) {
			Draw.drawTitle("V\u00e2\u0323t ph\u00e2\u0309m ba\u0301n", g);
			if (menu != null)
				menu.paint(g);
			Draw.drawMenu(g, cancelMenu, itemIndex);
			if (state == 10) {
				// Cancelling a sale asks for confirmation first
				Draw.drawMessage(g, "V\u00e2\u0323t ph\u00e2\u0309m huy\u0309 ba\u0301n \u0111\u00e2\u0301u gia\u0301 kh\u00f4ng hoa\u0300n tra\u0309 phi\u0301 thu\u0309 tu\u0323c, xa\u0301c nh\u00e2\u0323n huy\u0309?", (byte) 3);
			}
			return;
		} else if (state == 5) {
			// When the detail panel handles the painting itself, the regular detail layout is
			// skipped.
			if (drawDetailPanel(g, (byte) 1, false)) {
				return;
			}
			Draw.drawTitle("Chi ti\u00ea\u0301t ha\u0300ng", g);
			Draw.drawSoftKeys("Thao ta\u0301c", "Tr\u01a1\u0309 v\u00ea\u0300", g);
			if (detailPanel != null)
				detailPanel.paint(g, 120, 130, 2, 3);

			if (detailPanel2 != null)
				detailPanel2.paint(g);
			return;
		} else if (state == 6) {
			Draw.drawTitle("Chi ti\u00ea\u0301t ha\u0300ng", g);
			Draw.drawSoftKeys("Thao ta\u0301c", "Tr\u01a1\u0309 v\u00ea\u0300", g);
			if (detailPanel != null)
				detailPanel.paint(g, 120, 130, 2, 3);

			if (detailPanel2 != null)
				detailPanel2.paint(g);
			Draw.drawMenu(g, bargainMenu, itemIndex);
			return;
		} else if (state == 7) {
			Draw.drawTitle("Chi ti\u00ea\u0301t ha\u0300ng", g);
			Draw.drawSoftKeys("Thao ta\u0301c", "Tr\u01a1\u0309 v\u00ea\u0300", g);
			if (detailPanel != null)
				detailPanel.paint(g, 120, 130, 2, 3);

			if (detailPanel2 != null)
				detailPanel2.paint(g);
			Draw.drawMenu(g, cancelMenuItems, itemIndex);
			return;

		}
	}

	// ---------------------------------- ---------------------------------- //
	private void handleTradeKey2() {
		// Keys -6 and -5 both confirm, -7 goes back, and any other key scrolls the list and
		// rewrites the status line for the newly highlighted entry.
		if (pendingKey != -6 && pendingKey != -5) {
			if (pendingKey == -7) {
				leaveScreen();
				return;
			}
			menu.handleKey(pendingKey);
			TextLabel skillItem = getSkillItem(2);

			// The list position is mapped to the record index used by all the gameState skill
			// arrays below.
			short index = getCostItem(menu.currentIndex).getIndex();

			// Show the result of the selected trade
			if (gameState.redrawNeeded > 0) {
				// Each flag picks its own message. Cases 4 and 0 both report a sale, but 4 reads
				// the price from skillCosts and 0 reads it from skillCooldowns.
				switch (gameState.skillFlags[index]) {
				case 3:
					// The record is cast to Item3, so a record of another type throws
					// ClassCastException here.
					skillItem.lines[0] = new StringBuffer().append("Ba\u0323n").append(((Item3) gameState.skillRecords[index]).name).append("Ch\u01b0a ba\u0301n \u0111\u01b0\u01a1\u0323c.").toString();
					return;

				case 1:
					skillItem.lines[0] = new StringBuffer().append("Ba\u0323n va\u0300").append(((Item3) gameState.skillRecords[index]).name).append("ca\u0323nh tranh th\u00e2\u0301t ba\u0323i.").toString();
					return;

				case 5:
					skillItem.lines[0] = new StringBuffer().append("Ba\u0323n va\u0300").append(((Item3) gameState.skillRecords[index]).name).append("Mua m\u00f4\u0323t gia\u0301 tha\u0300nh c\u00f4ng.").toString();
					break;

				case 2:
					skillItem.lines[0] = new StringBuffer().append("Ba\u0323n va\u0300").append(((Item3) gameState.skillRecords[index]).name).append("ca\u0323nh tranh \u0111a\u0303 tha\u0300nh c\u00f4ng.").toString();
					return;

				case 4:
					skillItem.lines[0] = new StringBuffer().append("Ba\u0323n \u0111a\u0303 ba\u0301n tha\u0300nh c\u00f4ng").append(((Item3) gameState.skillRecords[index]).name).append(", gia\u0301 giao di\u0323ch la\u0300:").append(Clock.formatCoins((long) gameState.skillCosts[index])).append("\u3002").toString();
					return;

				case 0:
					skillItem.lines[0] = new StringBuffer().append("Ba\u0323n \u0111a\u0303 ba\u0301n tha\u0300nh c\u00f4ng").append(((Item3) gameState.skillRecords[index]).name).append(", gia\u0301 giao di\u0323ch la\u0300:").append(Clock.formatCoins((long) gameState.skillCooldowns[index])).append("\u3002").toString();
					return;

				default:
					break;
				}

			}
		} else if (gameState.redrawNeeded != 0) {
			short index = getCostItem(menu.currentIndex).getIndex();
			gameState.sendSelectOption(gameState.skillLevels[index]);
		}
	}

	// ---------------------------------- ---------------------------------- //
	private void leaveScreen() {
		// The target and field data are cleared before switching, and the screen returned to is
		// whichever one pendingAction3 holds.
		gameState.resetTargetState();
		gameState.clearFields();
		setScreen(pendingAction3, true);
	}

	// ---------------------------------- ---------------------------------- //
	private void handleMenuInput() {
		// While a dialog is active it consumes the key and the screen state is left untouched.
		if (tickDialog())
			return;

		if (state == 0) {
			if (pendingKey != -6 && pendingKey != -5) {
				if (pendingKey == -7) {
					itemIndex = 0;
					gameState.itemLabels = null;
					leaveScreen();
				} else if (pendingKey == 48) {
					Editor v = getItemSlot(menu.currentIndex, 0);
					// The 0 key picks the highlighted slot directly instead of opening the menu.
					trySelectItem((byte) (menu.currentIndex - 5), v.getIndex(), (byte) -1, (byte) -1, true);
				} else
					menu.handleKey(pendingKey);
				return;
			}
			ActiveSlot slot = getBaseItem(menu.currentIndex);
			Editor itemSlot = (Editor) slot.entries.getEntry((byte) 0);
			Item3 item = itemSlot.getItem();

			// A locked slot or an empty one never opens the auction menu.
			if (slot.locked || item == null)
				return;

			state = 1;
			return;
		} else if (state == 1) {
			// Up and down wrap around, so with two entries, up on entry 0 moves to entry 1.
			if (pendingKey == -1) {
				if (itemIndex > 0)
					itemIndex--;
				else
					itemIndex = (byte) (auctionMenu.length - 1);

			} else if (pendingKey == -2) {
				// Down on the last entry wraps back to entry 0.
				if (itemIndex == auctionMenu.length - 1)
					itemIndex = 0;
				else
					itemIndex++;

			} else if (pendingKey == 49 || pendingKey == 48) {
				// Digit keys pick an entry directly; 0 picks the last one
				if (pendingKey == 48)
					itemIndex = 1;
				else
					itemIndex = (byte) (pendingKey - 49);
				// Rewriting the key to a confirm code makes the direct digit pick act at once in
				// this same pass, instead of only moving the highlight.
				pendingKey = -5;
			}

			if (pendingKey == -6 || pendingKey == -5) {
				if (itemIndex == 0) {
					ActiveSlot slot = getBaseItem(menu.currentIndex);
					Editor item = (Editor) slot.entries.getEntry((byte) 0);
					Item3 item3 = item.getItem();

					gameState.sendPairAction(item3.kind, item.getIndex());
				} else if (itemIndex == 1) {
					itemIndex = 0;
					state = 0;
					Widget si = (Widget) menu.getEntry((byte) 0);
					si.content = null;
				}
			} else if (pendingKey == -7) {
				itemIndex = 0;
				state = 0;
				Widget si = (Widget) menu.getEntry((byte) 0);
				si.content = null;
			}
			return;

		} else if (state == 2) {
			if (pendingKey == -1) {
				if (itemIndex > 0)
					itemIndex--;
				else
					itemIndex = (byte) (contextMenu.length - 1);

			} else if (pendingKey == -2) {
				if (itemIndex == contextMenu.length - 1)
					itemIndex = 0;
				else
					itemIndex++;

			} else if (pendingKey == 49 || pendingKey == 50 || pendingKey == 51 || pendingKey == 48) {
				// Digit keys pick an entry directly; 0 picks the last one
				if (pendingKey == 48)
					itemIndex = 3;
				else
					itemIndex = (byte) (pendingKey - 49);

				// Rewriting the key to a confirm code makes the direct digit pick act at once in
				// this same pass, instead of only moving the highlight.
				pendingKey = -5;
			}
			if (pendingKey != -6 && pendingKey != -5) {
				if (pendingKey == -7) {
					itemIndex = 0;
					state = 0;
					Widget si = (Widget) menu.getEntry((byte) 0);
					si.content = null;
				}
				return;
			}
			// Entry 0 clears the old labels before the price form opens, so the form starts empty.
			if (itemIndex == 0) {
				gameState.resetLabels();
				dialog = null;
				dialog = new InputForm("Nh\u00e2\u0323p gia\u0301", this, 15);
				DialogManager.getInstance().open(dialog);

			} else if (itemIndex == 1) {
				// A price has to be entered before the item is put up for sale
				if (getStatItem(3).value == 0L && getStatItem(4).value == 0L) {
					gameState.messageBox.show("Nh\u00e2\u0323p gia\u0301 cho ha\u0300ng c\u00e2\u0300n ba\u0301n tr\u01b0\u01a1\u0301c.");
					return;
				}

				// Map the chosen duration label to its value
				int t2 = InputForm.durationSeconds[2];
				if (gameState.itemLabels[6].length() != 0) {
					if (gameState.itemLabels[6].equals(InputForm.durationLabels[0]))
						t2 = InputForm.durationSeconds[0];
					else if (gameState.itemLabels[6].equals(InputForm.durationLabels[1]))
						t2 = InputForm.durationSeconds[1];
					else if (gameState.itemLabels[6].equals(InputForm.durationLabels[2]))
						t2 = InputForm.durationSeconds[2];
				}
				gameState.sendSell(t2);
			} else if (itemIndex == 2) {
				getStatItem(3).amount = 0L;
				getStatItem(4).amount = 0L;
				Widget detailList = (Widget) menu.getEntry((byte) 0);
				detailList.content = null;
				gameState.resetLabels();

				state = 0;
				itemIndex = 0;
			} else if (itemIndex == 3) {
				itemIndex = 0;
				state = 1;
				gameState.resetLabels();
			}
		}
	}

	// ---------------------------------- ---------------------------------- //
	private void drawInspectScreen(Graphics g) {
		if (state == 1) {
			Draw.drawTitle(labelText, g);

			// The detail panel and the grid label are drawn only when cancelCode > 0.
			if (gameState.cancelCode > 0) {
				if (detailPanel2 != null)
					detailPanel2.paint(g);

				Draw.drawBar(0, 28, 240, 28, 2239288, g);
				Draw.drawText(gameState.labelGrid[gameState.dialogData.rowIndex][gameState.dialogData.colIndex], 120, 32, Config.boxHeight, 136, 9291327, g);
			}
			Draw.drawSoftKeys("Ki\u00ea\u0309m tra", "Tr\u01a1\u0309 v\u00ea\u0300", g);
			// The bar sits one pixel above the last text line of the 320-pixel-high screen.
			Draw.drawCostBar(g, pageIndex, gameState.detailCode, 120, 320 - lineHeight - 1, false);

		} else if (state == 2)
			paintDetails(g);
		else if (state == 3) {
			gameState.actionPanel.paintNews(g);
			Draw.drawTopBar((byte) -1, (byte) 1, g);
			return;
		} else if (state == 4 && gameState.itemPanel != null) {
			gameState.itemPanel.paintInfo(g);
			Draw.drawTopBar((byte) -1, (byte) 1, g);
		}
	}

	// ---------------------------------- ---------------------------------- //
	private void handleItemAction() {
		// The menu sees every key first, so the entry taken from position 0 reflects any scrolling
		// this key caused.
		menu.handleKey(pendingKey);
		if (pendingKey == -6 || pendingKey == -5) {
			Candidate candidate = getCostItem(0);
			// The index is narrowed to byte, so only indices up to 127 keep their value.
			byte index = (byte) candidate.getIndex();
			// Toggle the option flag of the selected entry
			gameState.sendDelete(index);
			gameState.setOptionFlag(index, !gameState.optionFlags[index]);
			candidate.applyPair((short) index, 1, gameState.optionPairs[index][1]);

		} else if (pendingKey == -7) {
			setScreen((short) 18, true);
		}
	}

	// ---------------------------------- ---------------------------------- //
	private void handleListInput2() {
		// A null panel blocks input in every state, including states that do not use it.
		if (detailPanel2 == null)
			return;

		if (state == 1) {
			// The panel takes keys only when cancelCode > 0, the same condition under which it is
			// painted.
			if (gameState.cancelCode > 0)
				detailPanel2.handleKey(pendingKey);

			if (pendingKey == -3) {
				if (pageIndex > 0) {
					pageIndex--;
					gameState.adjust(itemIndex3, pageIndex);
					return;
				}

			} else if (pendingKey == -4) {
				// Paging is held within 0 to detailCode - 1, and each page change requests that
				// page through adjust.
				if (pageIndex < gameState.detailCode - 1) {
					pageIndex++;
					gameState.adjust(itemIndex3, pageIndex);
					return;
				}
			} else if (pendingKey == -6 || pendingKey == -5) {
				pageIndex2 = (byte) ((Candidate) detailPanel2.getSelected()).getIndex();
				// classCode picks the action sent for the chosen entry. Values other than 0, 1 and
				// 2 send nothing.
				if (gameState.classCode == 1)
					gameState.sendSetLevel(gameState.subtaskIds[pageIndex2]);
				else if (gameState.classCode == 0)
					gameState.sendInviteByName(gameState.subtaskNames[pageIndex2][0], gameState.subtaskIds[pageIndex2]);
				else if (gameState.classCode == 2)
					gameState.sendRemoveEntry(gameState.subtaskIds[pageIndex2]);

			} else if (pendingKey == -7) {
				mode = 0;
				setScreen((short) 9, true);
				numberedLabels = null;
				// The labels are dropped before the gc hint so they can be reclaimed.
				System.gc();
				gameState.clearData();
			}
		} else if (state == 2) {
			if (tickDialog())
				return;
			if (pendingKey == -7 || pendingKey == -6 || pendingKey == -5)
				state = 1;
			else
				handleTargetKey(false);
			return;
		} else if (state == 3) {
			// While the dialog is open, up and down only move actionCount2 within menuItems, and
			// -7 closes the dialog.
			if (dialogOpen) {
				switch (pendingKey) {
				case -2:
					// actionCount2 is static, so its position is shared by every instance and by
					// states 3 and 4.
					if (actionCount2 < gameState.menuItems.size() - 1) {
						actionCount2++;
						return;
					}
					break;
				case -1:
					if (actionCount2 > 0) {
						actionCount2--;
						return;
					}
					break;
				case -7:
					actionCount2 = 0;
					dialogOpen = false;
					break;
				default:
					break;
				}
				return;
			}
			switch (pendingKey) {
			case -2:
				// Down first walks the choices, then walks charIndex along the text. Up runs in
				// reverse, charIndex first.
				if (((EditorCursor) gameState.actionPanel).index < gameState.actionPanel.detailRows.length - 1) {
					((EditorCursor) gameState.actionPanel).index++;
					return;
				} else if (gameState.actionPanel.subIndex < gameState.actionPanel.guildNews.length() - 1) {
					gameState.actionPanel.subIndex++;
					return;
				} else
					return;

			case -1:
				if (gameState.actionPanel.subIndex > 0) {
					gameState.actionPanel.subIndex--;
					return;
				} else if (((EditorCursor) gameState.actionPanel).index > 0) {
					((EditorCursor) gameState.actionPanel).index--;
					return;
				} else
					return;

			case -7:
				((EditorCursor) gameState.actionPanel).index = 0;
				gameState.actionPanel.detailRows = null;
				state = 1;
				break;

			default:
				break;
			}
			return;

		} else if (state == 4) {
			if (dialogOpen) {
				switch (pendingKey) {
				case -2:
					if (actionCount2 < gameState.menuItems.size() - 1) {
						actionCount2++;
						return;
					}
					break;
				case -1:
					if (actionCount2 > 0) {
						actionCount2--;
						return;
					}
					break;
				case -7:
					actionCount2 = 0;
					dialogOpen = false;
					break;
				default:
					break;
				}
				return;
			}
			if (gameState.itemPanel == null) {
				return;
			}
			switch (pendingKey) {
			case -7:
				((EditorCursor) gameState.itemPanel).index = 0;
				gameState.itemPanel.optionRows = null;
				state = 1;
				break;

			case -2:
				if (((EditorCursor) gameState.itemPanel).index < gameState.itemPanel.optionRows.length - 1) {
					((EditorCursor) gameState.itemPanel).index++;
					return;
				} else if (gameState.itemPanel.extraRows == null) {
					return;
				} else if (gameState.itemPanel.subIndex < gameState.itemPanel.extraRows.length - 1) {
					gameState.itemPanel.subIndex++;
					return;
				} else
					return;
			case -1:
				if (gameState.itemPanel.subIndex > 0) {
					gameState.itemPanel.subIndex--;
					return;
				} else if (((EditorCursor) gameState.itemPanel).index > 0) {
					((EditorCursor) gameState.itemPanel).index--;
					return;
				}
				break;
			default:
				break;
			}
			return;
		}
	}

	// ---------------------------------- ---------------------------------- //
	private void paintInfoList(String title, Graphics g, byte index) {
		Draw.drawTitle(title, g);
		for (byte i = 0; i < gameState.factionNames[index].length; i++)
			Draw.drawText(gameState.factionNames[index][i], 10, 35 + i * lineHeight, fontSize, -1, 14327619, g);
		Draw.drawPageNumber(110, 286, index + 1, g);
		// Current and total pages are drawn at x 110 and 130, with the short diagonal line between
		// them as a separator.
		Draw.drawPageNumber(130, 286, gameState.factionNames.length, g);
		g.setColor(16777215);
		g.drawLine(120, 291, 120 + 5, 286);
		Draw.drawTopBar((byte) -1, (byte) 1, g);
	}

	// ---------------------------------- ---------------------------------- //
	private void paintLoading(Graphics g) {
		try {
			// The image is loaded only once. A failed load is printed, and the rest of the screen
			// is still drawn.
			if (Draw.loadingImage == null)
				Draw.loadingImage = Image.createImage("/loading2.png");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		g.setColor(2048595);
		g.fillRect(0, 0, 240, 320);
		Draw.drawBackground(g);
		Draw.drawPanel(Config.backgroundImage, 1, 26, 238, 266, g);
		if (player != null) {
			if (player.visible && player.animator != null)
				player.animator.setFrame((byte) 3, (byte) 1);
			player.paint(g, 120, 210, 1, 3);
		}

		g.setColor(7590856);
		// The bar width scales with progress. For example, 50 percent of a barWidth of 200 gives
		// 100.
		Draw.drawProgressBar(gameState.progress * Draw.barWidth / 100, 250, g);
		String loadingText = "\u0110ang l\u00e2\u0301y d\u01b0\u0303 li\u00ea\u0323u...";
		// Only the text clamps a negative progress to 0. The byte cast keeps values from 0 to 100
		// intact.
		int percent = gameState.progress < 0 ? 0 : gameState.progress;
		Draw.drawText(new StringBuffer().append(loadingText).append((byte) percent).append('%').toString(), 120, 270, 17, -1, 7590856, g);

		Draw.drawText(gameState.guildName, 120, 240 - lineHeight, 17, -1, 7590856, g);

		Draw.drawWrappedText(gameState.displayName, 120, 70, 210, Config.boxHeight, -1, g.getColor(), g);
	}

	/**
	 * The field argument is ignored, and any call returns the rank screen to its menu stage.
	 */
	public final void resetInput(int field) {
		battleStage = 0;
	}

	private void handleRankInput() {
		if (battleStage == 0) {
			// The cursor is stepped before the switch, so every key can move it within the two
			// menu entries.
			rankIndex = stepCursor((byte) rankIndex, (byte) (expMenuItems.length - 1));

			switch (pendingKey) {
			case -7:
				rankIndex = 0;
				battleStage = 0;
				setScreen((short) 18, true);
				return;

			case -6:
			case -5:
				// Entry 0 switches to amount entry. Entry 1 asks for confirmation instead of
				// acting at once.
				if (rankIndex == 0) {
					battleStage = 1;
					return;
				}
				if (rankIndex == 1) {
					gameState.messageBox.showPrompt("Xa\u0301c nh\u00e2\u0323n xin kh\u00f4ng?", 242);
				}
				break;

			default:
				break;
			}
			return;

		} else if (battleStage == 1) {
			// Digit keys type an amount of up to 7 digits
			if (pendingKey >= 48 && pendingKey <= 57 && chatInput.length() < 7) {
				chatInput = new StringBuffer().append(chatInput).append(String.valueOf((char) pendingKey)).toString();
			}

			switch (pendingKey) {
			case -7:
				chatInput = "";
				battleStage = 0;
				return;

			case -6:
			case -5:
				// Zero or an empty entry sends nothing. The input is cleared and the stage reset
				// either way.
				int amount = Clock.parseNumber(chatInput);
				if (amount > 0) {
					gameState.sendSelectOption2(amount);
				}
				chatInput = "";
				battleStage = 0;
				break;

			default:
				break;
			}
		}
	}

	private void drawOfficeInfo(Graphics officesGfx) {
		int font = 43;
		String[][] officeInfo = new String[][]{
					{"Ch\u01b0\u0301c quan hi\u00ea\u0323n ta\u0323i:", player.rankTitle},
					{"Kinh nghi\u00ea\u0323m hi\u00ea\u0323n ta\u0323i:", String.valueOf(player.experience)},
					{"C\u00f4ng tra\u0323ng hi\u00ea\u0323n ta\u0323i:", String.valueOf(player.merit)},
					{"Ch\u01b0\u0301c quan ti\u00ea\u0301p theo:", gameState.title},
					{"C\u00e2\u0300n c\u00e2\u0301p:", String.valueOf(gameState.xPos)},
					{"C\u00e2\u0300n c\u00f4ng tra\u0323ng:", String.valueOf(gameState.yPos)}
				};
		Draw.drawHeader("\u0110\u00f4\u0309i c\u00f4ng tra\u0323ng", officesGfx);
		Draw.fillBox(0, 28, 240, 180, 0, officesGfx);
		officesGfx.setColor(Palette.textColor);
		// The first four rows use the normal text colour. The last two are drawn in the next loop
		// with a colour that depends on the level check. Columns sit at x 20 and 110, and rows
		// step by lineHeight + 2.
		for (int i = 0; i < officeInfo.length - 2; i++) {
			int fontSp = 20;
			for (int j = 0; j < 2; j++) {
				Draw.drawText(officeInfo[i][j], fontSp, font, fontSize, -1, Palette.textColor, officesGfx);
				fontSp += 90;
			}
			font += lineHeight + 2;
		}
		// This 10 px gap separates the requirement rows from the current values.
		font += 10;
		// requirement rows turn red-brown while the level is still too low
		if (((PlayerStats) player).level < gameState.xPos) {
			officesGfx.setColor(9291327);
		} else {
			officesGfx.setColor(14202742);
		}
		for (int i = officeInfo.length - 2; i < officeInfo.length; i++) {
			int fontSp = 20;
			for (int j = 0; j < 2; j++) {
				// Passing the current graphics colour makes the text follow the colour chosen
				// above.
				Draw.drawText(officeInfo[i][j], fontSp, font, fontSize, -1, officesGfx.getColor(), officesGfx);
				fontSp += 90;
			}
			font += lineHeight + 2;
		}
		int expStall = 208;
		Draw.fillBox(0, 208, 240, 88, 0, officesGfx);
		expStall += 20;
		// Rows start at y 228 and are 28 px apart. The selected row gets a 25 px bar starting 4 px
		// above its text.
		for (int i = 0; i < expMenuItems.length; i++) {
			officesGfx.setColor(4934475);
			if (i == rankIndex) {
				officesGfx.fillRect(10, expStall - 4, 220, 25);
			}
			Draw.drawText(expMenuItems[i], 20, expStall, fontSize, -1, Palette.textColor, officesGfx);
			expStall += 28;
		}
		Draw.drawFooter((byte) 4, (byte) 1, officesGfx);
	}

	private void drawOverlay(Graphics g) {
		if (gameState.aiController == null) {
			return;
		}
		gameState.aiController.paint(g);
	}

	private void drawActivityScreen(Graphics g) {
		// States 0 and 2 show the table view. Any other state shows the description list, and
		// state 1 also gets a footer.
		if (0 != state && 2 != state) {
			if (2 != state) {
				Draw.drawHeader("Mi\u00eau ta\u0309 hoa\u0323t \u0111\u00f4\u0323ng", g);
				// The last row drawn is clamped to menu2.size(), so a short list is not read past
				// its end.
				chatPanel2.drawRange(15, 33,
						chatPanel2.topIndex, chatPanel2.topIndex + Config.visibleRows - 1 > chatPanel2.size() ? chatPanel2.size() : chatPanel2.topIndex + Config.visibleRows - 1, g, -1, false);
			}
			if (1 == state) {
				Draw.drawFooter((byte) 3, (byte) 1, g);
			}
		} else {
			int itemSpilt1 = 2048595;
			int itemSpilt2 = 2239288;
			Candidate candidate = getBaseItem(menu.slot).getChild(0);
			short c2 = ((Widget) candidate).x;
			short screenHeights = (short) (((Widget) candidate).y + candidate.paddingY);
			short s3 = candidate.getRowGap();
			short w1 = candidate.getColumn(0);
			short w2 = candidate.getColumn(1);
			short w3 = candidate.getColumn(2);
			StatusEffect dialogData = gameState.dialogData;
			if (null == dialogData) {
				if (0 == gameState.petState) {
					Draw.drawHeader("Hoa\u0323t \u0111\u00f4\u0323ng bang", g);
				} else {
					Draw.drawHeader("Li\u0323ch hoa\u0323t \u0111\u00f4\u0323ng", g);
				}
			} else {
				Draw.drawHeader(dialogData.names[dialogData.nameIndex], g);
			}
			byte count = candidate.visibleRows();
			// Rows alternate between two fills. Each cell is 1 px narrower and shorter than its
			// slot, leaving grid lines. The last column keeps its full width.
			for (byte i = 0; i < count; i++) {
				g.setColor(i % 2 == 0 ? itemSpilt2 : itemSpilt1);
				g.fillRect(c2, screenHeights + i * s3, w1 - 1, s3 - 1);
				g.fillRect(c2 + w1, screenHeights + i * s3, w2 - 1, s3 - 1);
				g.fillRect(c2 + w1 + w2, screenHeights + i * s3, w3, s3 - 1);
			}
			g.setColor(Colors.palette[3]);
			menu.paint(g);
			Draw.drawText("Tinh l\u01b0\u0323c:" + gameState.serverName,
					5, 296 - lineHeight, fontSize, -1, 7590856, g);
			Draw.drawFooter((byte) 2, (byte) 1, g);
		}
		// The option menu is painted last so it sits above the screen.
		if (optionMenu != null) {
			optionMenu.paint(g);
		}
	}

	/** Screen 99, the mail menu (menuLabels: the inbox, a new mail) over the world. */
	private void drawMailMenu(Graphics g) {
		Draw.drawTitle("Ho\u0300m th\u01b0", g);
		if (optionMenu != null) {
			optionMenu.paint(g);
		}
	}

	private void drawEventScreen(Graphics g) {
		Draw.drawHeader(gameState.dialogData.labelTable[gameState.dialogData.nameIndex][gameState.dialogData.labelIndex], g);
		if (null == menu) {
			return;
		}
		Cell tmp = getAbilityItem(0);
		byte charMode = tmp.listMode;
		String[] playerIconsArray = null;
		if (1 != charMode) {
			playerIconsArray = new String[]{gameState.playerName};
		}
		int selectedTab = 43;
		Graphics fx = g;
		if (1 == charMode) {
			for (byte i = 0; i < 7; i++) {
				fx.setColor(Config.colors[2]);
				fx.drawRect(i * 20 + 5, selectedTab, 15, this.lineHeight);
				Draw.drawText(playerIconsArray[i], i * 20 + 8 + 5, selectedTab, 17, -1, 65280, fx);
			}
		} else if (0 == charMode) {
			Draw.drawTextWidth(playerIconsArray[0], 5, selectedTab, 7590856, fx);
		}
		menu.paint(g);
		if (1 == state) {
			drawMessageBox("", maxValue, statusText, g);
		}
		// Prompts are drawn only while countdown is 0; promptState picks which one.
		if ((gameState.countdown == 0) && (gameState.promptState != 0)) {
			if (gameState.promptState == 1) {
				Draw.drawOptions(g, "Sai r\u00f4\u0300i ch\u01b0\u0301?", "Cho th\u00eam c\u01a1 h\u00f4\u0323i",
						"Kh\u00f4ng ch\u01a1i n\u01b0\u0303a");
			} else if (gameState.promptState == 2) {
				Draw.drawPrompt(g,
						"Ng\u01b0\u01a1i cu\u0303ng \u0111e\u0323p trai, cho th\u00eam l\u00e2\u0300n n\u01b0\u0303a",
						(byte) 1);
			}
		}
		if ((actionCount != 0) && ((Clock.remaining() >= 0L))) {
			Draw.drawPrompt(g, "Th\u01a1\u0300i gian \u0111a\u0303 h\u00ea\u0301t", (byte) 1);
			// Setting actionCount to 2 locks input: handleAbilityInput then accepts only -7, which
			// sets countdown back to 1 and switches to screen 43.
			actionCount = 2;
		}
	}

	private void handleAbilityInput() {
		if (null == menu) {
			return;
		}
		// In number-entry mode the text field sees the key first, before the menu or the key
		// checks below.
		if (1 == state) {
			textInput.handleKey(pendingKey);
		}
		// While locked after time ran out, every other key is ignored.
		if (actionCount == 2) {
			if (pendingKey == -7) {
				gameState.countdown = 1;
				setScreen((short) 43, true);
			}
			return;
		}
		Cell tmp = getAbilityItem(0);
		if (gameState.countdown == 1) {
			menu.handleKey(pendingKey);
			byte index = Byte.parseByte(null);
			if (pendingKey == -5) {
				byte[] indexs = tmp.getSelectedIndexes();
				if (0 == tmp.listMode) {
					if (indexs != null && index == 3) {
						state = 1;
						// The entry field is limited to as many characters as maxValue has digits;
						// for 10 that is 2.
						showTextInput(String.valueOf(maxValue).length(), true);
					}
				} else {
					for (int i = 0; i < indexs.length; i++) {
						if (indexs[i] >= 0) {
							((Object[]) null)[i] = tmp.labels[indexs[i]];
						} else {
							((Object[]) null)[i] = "";
						}
					}
				}
			} else if (pendingKey == -6) {
				// The first -6 on this entry opens number input and returns. A later -6 submits.
				if (index == 3 && state != 1) {
					state = 1;
					showTextInput(String.valueOf(maxValue).length(), true);
					return;
				}
				byte[] indexs = tmp.getSelectedIndexes();
				for (int i = 0; i < indexs.length; i++) {
					if (indexs[i] >= 0) {
						((Object[]) null)[i] = null;
					} else {
						((Object[]) null)[i] = "";
					}
				}
				String input = "";
				for (byte i = 0; i < ((Object[]) null).length; i++) {
					input += (String) null;
				}
				if (state == 1) {
					input += ",";
					input += statusText;
					int x = Integer.parseInt(statusText);
					// A number above maxValue is rejected with a message. The field is cleared and
					// state stays 1, so the player can type again.
					if (x > maxValue) {
						gameState.messageBox.show("S\u00f4\u0301 c\u01b0\u01a1\u0323c qua\u0301 pha\u0323m vi, nh\u00e2\u0323p la\u0323i!");
						statusText = "";
						textInput.clear();
						return;
					}
					// An accepted number closes the field and returns to list mode before the list
					// is refreshed.
					textInput.active = false;
					statusText = "";
					textInput.clear();
					state = 0;
				}
				tmp.refresh();
				return;
			} else if (pendingKey == -7) {
				// In number-entry mode -7 only closes the field. Outside it, -7 leaves to screen
				// 43.
				if (state == 1) {
					state = 0;
					textInput.active = false;
					statusText = "";
					return;
				} else {
					setScreen((short) 43, true);
				}
			}
		} else if (gameState.promptState == 0) {
			// With no prompt open, any of the three keys resets countdown to 1 and leaves to
			// screen 43.
			if (pendingKey == -6 || pendingKey == -7
					|| pendingKey == -5) {
				gameState.countdown = 1;
				setScreen((short) 43, true);
			}
		} else if (gameState.promptState == 1) {
			// Prompt 1: -6 restarts with countdown 1 and a refreshed list; -7 leaves.
			if (pendingKey == -6) {
				gameState.countdown = 1;
				tmp.refresh();
			} else if (pendingKey == -7) {
				setScreen((short) 43, true);
			}
		} else if (gameState.promptState == 2) {
			// Prompt 2 only acknowledges -7 and stays on this screen.
			if (pendingKey == -7) {
				gameState.countdown = 1;
			}
		}
	}

	private void loadCommList() {
		gameState.buildItemArrays();
		// With no items the current menu is kept and nothing is rebuilt.
		if (null == gameState.itemNames4) {
			return;
		}
		menu = new ResourceFile();
		menu.load("/data/ui/commList2.bin");
		Candidate selectList = getCostItem(menu.slot);
		menu.width = 268;
		((Widget) selectList).y = (short) (menu.topY + 2);
		selectList.setRowHeight((short) (menu.width - 4));
		// Two columns: 20 px for the level icon, the rest for text.
		selectList.setColumns(new short[]{20, (short) (((Widget) selectList).width - 20)}, ((Widget) selectList).width);
		String[][][] commands = new String[gameState.itemNames4.length][selectList.itemCount()][];
		int[][][] commandsColors = new int[gameState.itemNames4.length][selectList.itemCount()][];
		Image[][] commandsIcons = new Image[gameState.itemNames4.length][selectList.itemCount()];
		Image[] commandIcons = new Image[6];
		// Icons are 10x13 frames cut side by side from the sheet. Craft levels 0 to 5 map to
		// frames 0 to 5; any other level gets no icon.
		for (byte i = 0; i < commandIcons.length; i++) {
			commandIcons[i] = Image.createImage(EnemyUnit.spriteSheet, i * 10, 0, 10, 13, 0);
		}
		for (byte i = 0; i < commands.length; i++) {
			// Only entry 1 of each row gets text and colours, and only entry 0 gets an icon. The
			// other entries stay null.
			commands[i][1] = new String[]{gameState.itemDescs[i],
				gameState.itemNames4[i] + "(" + gameState.craftTable[i][0] + "," + gameState.craftTable[i][1] + ")"
			};
			commandsColors[i][1] = new int[]{Colors.colorAt((byte) 15), 14327619};
			byte level = gameState.craftCounts[i];
			commandsIcons[i][0] = (level >= 0 && level <= 5) ? commandIcons[level] : null;
		}
		boolean[] flag = new boolean[selectList.itemCount()];
		for (byte i = 0; i < flag.length; i++) {
			flag[i] = false;
		}
		selectList.setContent(commandsIcons, commands, commandsColors, flag);
		menu.attachItems(((Widget) selectList).children);
		menu.kind = 3;
	}

	private void setupActivityMenu(String[] items) {
		// The layout is reused only when a menu exists and mode is 130, so that screen keeps its
		// selection. Otherwise it is reloaded with row 0 selected.
		if (menu == null || mode != 130) {
			menu = new ResourceFile();
			menu.load("/data/ui/Activity.bin");
			menu.select((byte) 0);
		}
		menu.kind = 2;
		Cell cell = getAbilityItem(0);
		cell.setItems(items, null);
		// listMode 1 is used when the session has a bonus, 0 otherwise.
		cell.listMode = (byte) (gameState.hasBonus ? 1 : 0);
	}

	private void drawCountdown(Graphics g) {
		Draw.drawHeader(this.gameState.playerName, g);
		int lineHeight = Config.lineHeight;
		if (0 == pageIndex) {
			Graphics fx = g;
			int selectedTab = 28;
			Font font = Config.font;
			byte timer;
			// The display shows maxAnswers while it is positive, else usedAnswers. It turns to the
			// highlight colour above 5 seconds.
			if (this.gameState.maxAnswers > 0) {
				timer = this.gameState.maxAnswers;
			} else {
				timer = this.gameState.usedAnswers;
			}
			int color = timer > 5 ? 14327619 : Colors.palette[4];
			String secondsLabel = "Gi\u00e2y";
			// The header is right-aligned at x 227 and built right to left. width adds up each
			// piece already drawn, so the next piece ends where the last began.
			Draw.drawText("Gi\u00e2y", 227, selectedTab, Config.dateFontSize, -1, color, fx);
			int width = font.stringWidth(secondsLabel);
			Draw.drawText(String.valueOf(timer), 227 - width, selectedTab, Config.dateFontSize, -1, color, fx);
			String remainingLabel = "Th\u01a1\u0300i gian co\u0300n la\u0323i";
			width += font.stringWidth(String.valueOf(timer));
			Draw.drawText(remainingLabel, 227 - width, selectedTab, Config.dateFontSize, -1, color, fx);
			width += font.stringWidth(remainingLabel);
			Draw.drawText(this.gameState.maxAnswers > 0 ? "Th\u01a1\u0300i gian xem \u0111\u00ea\u0300"
					: "Th\u01a1\u0300i gian tra\u0309 l\u01a1\u0300i", 227 - width, selectedTab, Config.dateFontSize, -1, color, fx);
			int y = lineHeight + 28;
			if (this.gameState.usedAnswers > 0) {
				if (this.gameState.pendingAnswer) {
					Draw.fillBar(13, y, 214, (short) (296 - lineHeight * 3 - y - 8), -1, g);
					int textY = y + lineHeight;
					if (this.gameState.usedAnswers > 3) {
						Draw.drawText("Ha\u0303y \u0111\u01a1\u0323i k\u00ea\u0301t qua\u0309", 120, textY, Config.textFontSize, -1, 14327619,
								g);
					} else {
						// The shown score is taken from bonusPoints only while the answer is
						// pending and usedAnswers is 1 to 3.
						this.gameState.reserved2 = this.gameState.bonusPoints;
						Draw.drawText(rumorText, 120, textY, Config.textFontSize, -1, 14327619, g);
						Draw.drawText(hintText.substring(0, calendarColumns), 120, textY + lineHeight * 2, Config.textFontSize, -1, 14327619, g);
					}
				} else {
					drawTimedLine(13, y, lineHeight, g, this.gameState.category);
				}
				short scoreY = (short) (296 - lineHeight * 3 - 2);
				fx.setColor(14327619);
				fx.fillRect(13, scoreY - 2, 214, 2);
				fx.fillRect(13, scoreY + lineHeight + 2, 214, 2);
				String scoreLabel = "Ti\u0301ch \u0111i\u00ea\u0309m hi\u00ea\u0323n ta\u0323i:";
				int width2 = font.stringWidth(scoreLabel);
				Draw.drawText(scoreLabel, 13, scoreY, Config.smallFontSize, -1, 14327619, fx);
				Draw.drawText(String.valueOf(this.gameState.reserved2), width2 + 13, scoreY, Config.smallFontSize, -1, 14327619, fx);
				String rankSuffix = "Th\u01b0\u0301";
				Draw.drawText("Th\u01b0\u0301", 227, scoreY, Config.dateFontSize, -1, 14327619, fx);
				int width3 = font.stringWidth(rankSuffix);
				Draw.drawText(this.gameState.scoreText, 227 - width3, scoreY, Config.dateFontSize, -1, 14327619, fx);
				Draw.drawText("X\u00ea\u0301p ha\u0323ng hi\u00ea\u0323n ta\u0323i: th\u01b0\u0301",
						227 - (width3 + font.stringWidth(this.gameState.scoreText)), scoreY, Config.dateFontSize, -1, 14327619, fx);
				drawBonusInfo(13, scoreY + (lineHeight + 2), lineHeight, g);
			} else {
				drawBonusInfo(13, (short) (296 - lineHeight * 2 - 2), lineHeight, g);
				Draw.drawOptions(g, hintText.substring(0, calendarColumns), null, null);
			}
			// The hint grows by one character per frame, from 4 up to hintText.length() - 1, then
			// wraps back to 4. hintText needs more than 4 characters, or substring(0,
			// calendarColumns) throws.
			calendarColumns = ++calendarColumns >= hintText.length() ? (byte) 4 : calendarColumns;
			Draw.drawNote("Phi\u0301m gi\u01b0\u0303a cho\u0323n phi\u0301m tra\u0301i n\u00f4\u0323p", g);
		} else if (1 == pageIndex) {
			Draw.drawPrompt(g, "Thoa\u0301t hoa\u0323t \u0111\u00f4\u0323ng?", (byte) 3);
		}
		// frame time is summed up so that the active timer drops once per second
		GameScreen mainScreen = this;
		// maxAnswers counts down first. usedAnswers only starts counting once maxAnswers has
		// reached 0.
		if (mainScreen.gameState.maxAnswers > 0) {
			if (mainScreen.tickCount >= 1000) {
				mainScreen.tickCount = 0;
				// The clamp keeps the byte at 0 or above. The branch is only entered while the
				// value is positive.
				mainScreen.gameState.maxAnswers = --mainScreen.gameState.maxAnswers < 0 ? (byte) 0 : mainScreen.gameState.maxAnswers;
				return;
			}
			mainScreen.tickCount += barWidth;
			return;
		}
		if (mainScreen.gameState.usedAnswers > 0) {
			if (mainScreen.tickCount >= 1000) {
				mainScreen.tickCount = 0;
				mainScreen.gameState.usedAnswers = --mainScreen.gameState.usedAnswers < 0 ? (byte) 0 : mainScreen.gameState.usedAnswers;
				return;
			}
			mainScreen.tickCount += barWidth;
		}
	}

	private void drawTimedLine(int col, int screenHeights, int threshold2, Graphics fx2, String threshold3) {
		if (null == threshold3) {
			return;
		}
		int rows = Draw.drawTextWidth(threshold3, 13, screenHeights,
				14327619, fx2);
		Cell tmp = getAbilityItem(0);
		// The list is laid out again only when its y changes, not on every frame.
		if (((Widget) tmp).y != (short) (screenHeights + threshold2 * rows)) {
			((Widget) tmp).y = (short) (screenHeights + threshold2 * rows);
			tmp.adjustLayout();
		}
		// The body fills the space down to 8 px above the 296 px bottom, minus the text rows'
		// height once more.
		tmp.bodyHeight = (short) (296 - rows * threshold2 - ((Widget) tmp).y - 8);
		menu.paint(fx2);
	}

	private void drawBonusInfo(int col, int screenHeights, int threshold2, Graphics fx2) {
		Font font = Config.font;
		String buffer = hintUsed
				? "\u0110a\u0303 ki\u0301ch hoa\u0323t ti\u0301ch \u0111i\u00ea\u0309m nh\u00e2n \u0111\u00f4i co\u0300n la\u0323i"
				: "Phi\u0301m 7 ki\u0301ch hoa\u0323t nh\u00e2n \u0111\u00f4i co\u0300n la\u0323i";
		int width = font.stringWidth(buffer);
		// A count above 0 uses the highlight colour, and 0 uses the dimmer palette colour.
		int color = this.gameState.debuffMode > 0 ? 14327619 : Colors.palette[1];
		Draw.drawText(buffer, 13, screenHeights, Config.smallFontSize, -1, color, fx2);
		Draw.drawText(String.valueOf(this.gameState.debuffMode), width + 13, screenHeights, Config.smallFontSize, -1, color, fx2);
		// The suffix is placed one digit-width ('7') after the count, so the layout assumes a
		// one-digit count.
		Draw.drawText("L\u00e2\u0300n", width + font.charWidth('7') + 13, screenHeights, Config.smallFontSize, -1, color, fx2);
		screenHeights += threshold2;
		buffer = "Phi\u0301m 9 ki\u0301ch hoa\u0323t t\u01b0\u0323 \u0111\u00f4\u0323ng tra\u0309 l\u01a1\u0300i co\u0300n la\u0323i";
		width = font.stringWidth(buffer);
		color = this.gameState.buffMode > 0 ? 14327619 : Colors.palette[1];
		Draw.drawText(buffer, 13, screenHeights, Config.smallFontSize, -1, color, fx2);
		Draw.drawText(String.valueOf(this.gameState.buffMode), width + 13, screenHeights, Config.smallFontSize, -1, color, fx2);
		Draw.drawText("L\u00e2\u0300n", width + font.charWidth('7') + 13, screenHeights, Config.smallFontSize, -1, color, fx2);
	}

	private void handleQuestionKey() {
		if (this.tabIndex == 0) {
			// The menu is updated with every key before the switch, so cursor movement still
			// applies on the keys handled below.
			this.menu.update(this.pendingKey);
			byte b = 0;
			final Cell choice = getAbilityItem(0);
			switch (this.pendingKey) {
				case -7: {
					this.tabIndex = 1;
					return;
				}
				case -6: {
					// While an answer is pending, the submit, hint and automatic-answer keys are
					// ignored. This keeps a second answer from going out before the first is
					// settled. The flag is set only when the send reports success.
					if (this.gameState.pendingAnswer) {
						return;
					}
					final byte[] answers;
					// 把选中的答案编码成位掩码
					if ((answers = choice.getAnswers()) != null) {
						for (byte b2 = 0; b2 < answers.length; ++b2) {
							if (answers[b2] != -1) {
								// Each chosen answer index a sets bit 7 - a, so index 0 is the top
								// bit. For example, answers {0, 2} give 0x80 | 0x20 = 0xA0, which
								// is -96 as a byte. Entries equal to -1 are unused slots and add
								// no bit.
								b |= 1 << 7 - answers[b2];
							}
						}
					}
					// An empty mask means nothing was chosen, so the message is shown and nothing
					// is sent.
					if (b != 0) {
						// The answer mode is 2 while the hint toggle is on, and 0 otherwise. Mode
						// 1 is sent only by the automatic-answer key below, with an empty mask.
						final int n = this.hintUsed ? 2 : 0;
						if (this.gameState.sendAnswerAction((byte) n, b, this.gameState.usedAnswers)) {
							this.gameState.pendingAnswer = true;
							return;
						}
						this.gameState.messageBox.show("G\u01b0\u0309i \u0111a\u0301p a\u0301n th\u00e2\u0301t ba\u0323i");
						return;
					} else {
						this.gameState.messageBox.show("Phi\u0301m gi\u01b0\u0303a cho\u0323n \u0111a\u0301p a\u0301n");
						return;
					}
				}
				case 55: {
					if (this.gameState.pendingAnswer) {
						return;
					}
					// Key 55 (KEY_NUM7) toggles the hint only while debuffMode is positive.
					// Otherwise it does nothing.
					if (this.gameState.debuffMode > 0) {
						this.hintUsed = !this.hintUsed;
						return;
					}
					break;
				}
				case 57: {
					if (this.gameState.pendingAnswer) {
						return;
					}
					// Key 57 (KEY_NUM9) sends an automatic answer only while buffMode is positive.
					// Otherwise a message is shown.
					if (this.gameState.buffMode > 0) {
						if (this.gameState.sendAnswerAction((byte) 1, (byte) 0, this.gameState.usedAnswers)) {
							this.gameState.pendingAnswer = true;
							return;
						}
						this.gameState.messageBox.show("G\u01b0\u0309i \u0111a\u0301p a\u0301n th\u00e2\u0301t ba\u0323i");
						return;
					} else {
						this.gameState.messageBox.show("C\u01a1 h\u00f4\u0323i t\u01b0\u0323 \u0111\u00f4\u0323ng tra\u0309 l\u01a1\u0300i \u0111a\u0303 h\u00ea\u0301t");
						break;
					}
				}
			}
			return;
		}
		if (this.tabIndex == 1) {
			switch (this.pendingKey) {
				case -7: {
					this.tabIndex = 0;
					break;
				}
				// In phase 1, either confirm key reports ready and returns to the main screen. -7
				// goes back to answering.
				case -5:
				case -6: {
					this.gameState.sendReady(true);
					this.setScreen((short) 10, true);
				}
			}
		}
	}

	private void handleAnswerKey() {
		if (this.menu == null) {
			return;
		}
		this.menu.update(this.pendingKey);
		if (this.pendingKey == -6 || this.pendingKey == -5) {
			// With no answer chosen, a message is shown and nothing is judged.
			if (this.getAbilityItem(0).getAnswers() == null) {
				this.gameState.messageBox.show("Ba\u0323n ch\u01b0a cho\u0323n \u0111a\u0301p a\u0301n");
			} else if (this.menu.errorCount == 0) {
				// The first chosen answer must equal the expected value for the current sub-topic.
				// The static selectedIndex walks through subTopics one step per correct answer.
				if (this.getAbilityItem(0).getAnswers()[0] == this.gameState.subTopicCounts[GameScreen.selectedIndex]) {
					if (GameScreen.selectedIndex < this.gameState.subTopicCounts.length) {
						// After the last sub-topic, the screen leaves and the tables are cleared,
						// but only if sendPing succeeds. On failure the index stays at the end and
						// the screen stays put.
						if (++GameScreen.selectedIndex == this.gameState.subTopicCounts.length) {
							if (this.gameState.sendPing()) {
								this.setScreen((short) 10, true);
								this.gameState.clearTables();
							}
						} else {
							this.setupActivityMenu(this.gameState.subTopics[GameScreen.selectedIndex]);
						}
					}
				} else {
					this.gameState.messageBox.show("Tra\u0309 l\u01a1\u0300i sai, tra\u0309 l\u01a1\u0300i la\u0323i");
				}
			}
		} else if (this.pendingKey == -7) {
			// Leaving clears the world's question tables along with the screen change.
			this.setScreen((short) 10, true);
			this.gameState.clearTables();
		}
		if (this.menu != null) {
			this.menu.refresh();
		}
	}

	private void drawQuestionTitle() {
		Draw.drawHeader("Nhi\u00ea\u0323m vu\u0323 ho\u0309i \u0111a\u0301p", this.graphics);
		if (this.gameState.topics != null) {
			this.drawTimedLine(13, 28, this.lineHeight + 2, this.graphics, this.gameState.topics[GameScreen.selectedIndex]);
		}
	}

	private void drawHint(final Graphics graphics) {
		Draw.drawHeader("Tra ho\u0309i", graphics);
		this.drawTimedLine(13, 28, this.lineHeight + 2, graphics, this.gameState.category);
	}

	private void handleSubmitKey() {
		if (this.state == 0) {
			if (this.pendingKey == -6) {
				if (this.getAbilityItem(0).getAnswers() == null) {
					this.gameState.messageBox.show("Ba\u0323n ch\u01b0a cho\u0323n \u0111a\u0301p a\u0301n");
				} else {
					final Cell choice;
					String substring;
					// The first two characters of the label are dropped before the text match. If
					// the option matches, a text-input dialog opens instead of sending the answer.
					if ((substring = (choice = getAbilityItem(0)).labels[choice.index].substring(2)).equals("Kha\u0301c")) {
						this.openDialog(32, false, null, 0);
					} else {
						byte b = 0;
						final byte[] answers;
						if ((answers = choice.getAnswers()) != null) {
							for (byte b2 = 0; b2 < answers.length; ++b2) {
								if (answers[b2] != -1) {
									b |= 1 << 7 - answers[b2];
								}
							}
						}
						// The text sent is the choice at the first chosen answer index, together
						// with the same bit mask as in the question screen.
						this.gameState.sendTextAction((byte) 0, b, this.gameState.choices[this.getAbilityItem(0).getAnswers()[0]]);
					}
				}
			} else if (this.pendingKey == -7) {
				this.setScreen((short) 10, true);
				this.gameState.clearTables();
			} else {
				this.menu.update(this.pendingKey);
				String substring2;
				final Cell choice2;
				if (this.menu.errorCount == 0 && (substring2 = (choice2 = getAbilityItem(0)).labels[choice2.index].substring(2)).equals("Kha\u0301c")) {
					this.openDialog(32, false, null, 0);
				}
			}
			if (this.menu != null) {
				this.menu.refresh();
			}
		}
	}

	public final boolean isIdle() {
		// Idle means the main screen (10) with none of the world's busy, effect or status flags
		// set.
		if (this.screenId == 10 && !this.gameState.effectActive && !this.gameState.inGuild && !this.gameState.isDead && !this.gameState.isStunned && !this.gameState.dirty && !this.gameState.isRooted && !this.gameState.buffActive
				&& !this.gameState.isProtected) {
			return true;
		}
		return false;
	}

	public final boolean isClosed() {
		return this.closed;
	}

	private void initQuestionScreen() {
		(this.menu = new ResourceFile()).load("/data/ui/commList1.bin");
		final ResourceFile menu = this.menu;
		menu.width = 268;
		menu.layout = ResourceFile.MODE_LIST;
		// pendingNames is used once. Each name fills only column 0 of its row, every row starts
		// unchecked, and the list is cleared afterwards even if it was null.
		if (this.pendingNames != null) {
			final Candidate costItem = this.getCostItem(0);
			final String[][] array = new String[this.pendingNames.length][costItem.columnCount()];
			final boolean[] array2 = new boolean[this.pendingNames.length];
			for (int i = 0; i < array.length; ++i) {
				array[i][0] = this.pendingNames[i];
				array2[i] = false;
			}
			costItem.setRows(null, array, null, array2);
			this.menu.setContent(((Widget) costItem).content);
		}
		this.pendingNames = null;
	}

	private void drawLevelUp(final Graphics graphics) {
		Draw.drawHeader("C\u1ea5p \u0111\u1ed9 ph\u1ed3n vinh", graphics);
		Draw.drawBackground((byte) -1, (byte) 1, graphics);
		if (this.dialogOpen) {
			Draw.drawText(this.gameState.detailText, 10, 33, 7590856, graphics);
			return;
		}
		this.menu.paint(graphics);
		Draw.drawNote("Phi\u0301m 0 ki\u00ea\u0309m tra", graphics);
	}

	private void handleResultKey() {
		// While the detail text is shown, every key except -7 is ignored. -7 closes the text and
		// drops it.
		if (this.dialogOpen) {
			if (this.pendingKey == -7) {
				this.dialogOpen = false;
				this.gameState.detailText = null;
			}
		} else if (this.pendingKey == -7) {
			this.setScreen(this.pendingAction3, true);
		} else if (this.pendingKey == 48) {
			final byte headerIndex;
			// Key 48 (KEY_NUM0) sends the selected row's value as the header index instead of
			// moving the menu.
			this.gameState.setHeaderIndex(headerIndex = (byte) this.getCostItem(0).getSelectedValue());
		} else {
			this.menu.update(this.pendingKey);
		}
	}

	private void openMainScreen() {
		if (this.menu != null) {
			// The old book is disposed before the world supplies a new one, so two are never held
			// at once.
			this.menu.dispose();
			this.menu = null;
		}
		this.menu = this.gameState.loadHelpBook();
	}

	private void drawChapter(final Graphics graphics) {
		Draw.drawHeader("Chi\u00ea\u0301n tr\u01b0\u01a1\u0300ng", graphics);
		Draw.drawBackground((byte) -1, (byte) 1, graphics);
		if (this.menu != null) {
			this.menu.paint(graphics);
		}
	}

	private void handleCommandKey() {
		if (this.pendingKey == -7) {
			this.setScreen(this.selectedRow, true);
		} else if (this.menu != null) {
			this.menu.update(this.pendingKey);
		}
	}

	private void drawDetails(final Graphics graphics) {
		if (this.state == 0) {
			String s = "Hoa\u0300";
			if (this.gameState.groupType == 0) {
				s = "Th\u00e2\u0301t ba\u0323i";
			} else if (this.gameState.groupType == 1) {
				s = "Th\u0103\u0301ng";
			}
			Draw.drawHeader(s, graphics);
			Draw.drawBackground((byte) 2, (byte) 1, graphics);
			if (this.backupRing != null) {
				this.backupRing.paint(graphics);
			}
			if (this.optionMenu != null) {
				this.optionMenu.paint(graphics);
			}
		} else if (this.state == 1) {
			final String s2 = (this.gameState.guildType == 0) ? "Chi ti\u00ea\u0301t b\u00ean t\u00f4i" : "Chi ti\u00ea\u0301t b\u00ean \u0111i\u0323ch";
			Draw.drawHeader(s2, graphics);
			Draw.drawBackground((byte) 21, (byte) 1, graphics);
			if (this.detailPanel2 != null) {
				this.detailPanel2.paint(graphics);
			}
			Draw.drawNote(new StringBuffer().append(this.gameState.rowCount).append("/").append(this.gameState.rowStride).toString(), graphics);
		} else if (this.state == 2) {
			this.paintDetails(graphics);
		}
	}

	private void handleMenuKey2() {
		if (this.state == 0) {
			if (this.optionMenu != null) {
				this.optionMenu.update(this.pendingKey);
				byte selection;
				// A selection of -1 means nothing was chosen yet, and -2 means the menu was
				// cancelled and is closed. Choices 0 and 1 ask for page 1 of the matching side.
				if ((selection = this.optionMenu.getSelection()) != -1) {
					if (selection == -2) {
						this.optionMenu.close();
						this.optionMenu = null;
					} else {
						switch (selection) {
							case 0: {
								this.gameState.sendPageChange((byte) 0, Config.pageSize, (short) 1);
								break;
							}
							case 1: {
								this.gameState.sendPageChange((byte) 1, Config.pageSize, (short) 1);
								break;
							}
						}
					}
				}
				if (this.optionMenu != null) {
					this.optionMenu.refresh();
				}
				return;
			}
			if (this.pendingKey == -6) {
				this.optionMenu = new ChoiceMenu(new String[]{"Chi ti\u00ea\u0301t b\u00ean t\u00f4i", "Chi ti\u00ea\u0301t b\u00ean \u0111i\u0323ch"});
				return;
			}
			if (this.pendingKey == -7) {
				this.setScreen((short) 10, true);
				return;
			}
			if (this.backupRing != null) {
				this.backupRing.update(this.pendingKey);
			}
		} else if (this.state == 1) {
			// Going back frees the detail panel, returns to the summary state and resets the
			// world's selection.
			if (this.pendingKey == -7) {
				if (this.detailPanel2 != null) {
					this.detailPanel2.dispose();
					this.detailPanel2 = null;
				}
				this.state = 0;
				this.gameState.resetSelection();
			} else {
				if (this.detailPanel2 == null) {
					return;
				}
				// Key -6 or key 48 (KEY_NUM0) invites the name on the selected row, with the level
				// stored at the same index.
				if (this.pendingKey == -6 || this.pendingKey == 48) {
					final Candidate tabPage;
					final short row = (tabPage = (Candidate) this.detailPanel2.getItem((byte) 0)).getSelectedValue();
					final int n = this.gameState.guildIds[row];
					final String s = this.gameState.guildNames[row];
					this.gameState.sendInviteByName(s, n);
				} else if (this.pendingKey == -3) {
					final short pageNumber;
					// Paging is kept within 1 to pageTotal. A request is sent only when a
					// neighbouring page exists, and the page number shown changes only when
					// gameState updates it.
					if ((pageNumber = this.gameState.rowCount) > 1) {
						this.gameState.sendPageChange(this.gameState.guildType, Config.pageSize, (short) (pageNumber - 1));
					}
				} else if (this.pendingKey == -4) {
					final short pageNumber2;
					if ((pageNumber2 = this.gameState.rowCount) < this.gameState.rowStride) {
						this.gameState.sendPageChange(this.gameState.guildType, Config.pageSize, (short) (pageNumber2 + 1));
					}
				} else {
					this.detailPanel2.update(this.pendingKey);
				}
			}
		} else if (this.state == 2) {
			// An open dialog takes the key first. Only if it does not consume the key do the back
			// and confirm keys return to state 1.
			if (this.tickDialog()) {
				return;
			}
			if (this.pendingKey == -7 || this.pendingKey == -6 || this.pendingKey == -5) {
				this.state = 1;
			} else {
				this.handleTargetKey(false);
			}
		}
	}

	private void drawSeedSelect(Graphics graphics) {
		Draw.drawHeader("Cho\u0323n gi\u00f4\u0301ng", graphics);
		Draw.drawBackground((byte) 0, (byte) 1, graphics);
		if (this.menu != null) {
			this.menu.paint(graphics);
		}
		Draw.drawFrameRect(graphics, 1, 28, 238, this.groupOffset - 5 - 28);
		Draw.drawText("Cho\u0323n gi\u00f4\u0301ng mu\u00f4\u0301n gieo", 8, 36, Palette.textColor, graphics);
	}

	private void handleSeedKey() {
		// The menu sees every key first, including back and confirm. The confirm path then reads
		// the cursor after that update.
		this.menu.update(this.pendingKey);
		if (this.pendingKey == -7) {
			this.setScreen(this.pendingAction3, true);
		}
		if (this.pendingKey == -6 || this.pendingKey == -5) {
			final Editor slot;
			// The slot under the menu cursor supplies the id that is sent.
			final byte slotId = (slot = getItemAt(this.menu.cursorIndex)).getId();
			this.gameState.sendSetLevel(slotId);
			this.setScreen((short) 10, true);
		}
	}

	public final void goBackToStart() {
		// Returns to screen 11 only when that is where the player came from. Every other origin
		// goes to the main screen 10.
		if (this.pendingAction3 == 11) {
			this.setScreen((short) 11, false);
		} else {
			this.setScreen((short) 10, false);
		}
	}

	private void drawSkillDetail(final Graphics graphics) {
		Draw.drawHeader("Luy\u00ea\u0323n thu\u0301 thu\u00e2\u0323t", graphics);
		GameScreen self;
		if ((self = this).menu != null) {
			self.menu.paint(self.graphics);
		}
		// This is the top of the info panel, 7 lines plus 4 pixels above y = 296. With a line
		// height of 20, n = 152 and the panel is 292 - 152 = 140 pixels tall.
		int n = 296 - 7 * Config.lineHeight - 4;
		Draw.drawItemIcon(self.graphics, self.alignment, self.commandSet, 120, n - Config.lineHeight / 2, false);
		Draw.drawPanel(4, n, 232, 292 - n, 2048595, self.graphics);
		final Image image = (Image) GameSession.cache.get(String.valueOf(self.buttons[self.accessorySlot].iconId));
		n += 2;
		if (image != null) {
			self.graphics.drawImage(image, 8, n, 0);
		}
		Draw.drawTextAt(new StringBuffer().append(self.buttons[self.accessorySlot].name).append("[").append(self.buttons[self.accessorySlot].gender == 0 ? "Chu\u0309" : "Bi\u0323").append("]").toString(), 28, n, 0,
				-1, 7590856, self.graphics);
		n += Config.lineHeight;
		Draw.drawTextAt(new StringBuffer().append("C\u00e2\u0301p hi\u00ea\u0323n ta\u0323i:").append(self.buttons[self.accessorySlot].levelValue).toString(), 8, n, 0, -1, Palette.labelColor, self.graphics);
		n += Config.lineHeight;
		final int descHeight = 3 * Config.lineHeight;
		Draw.drawBar(6, n, 228, descHeight, 0, 0, 2239288, -1, self.graphics);
		Draw.drawText(self.buttons[self.accessorySlot].descText, 8, n, Palette.descColor, self.graphics);
		String s = "Th\u0103ng c\u00e2\u0301p c\u00e2\u0300n:";
		n += descHeight;
		// Cost type 1 shows the cost as text after the label. Otherwise the cost is drawn as an
		// image, 4 pixels to the right of the label's width.
		if (Skill.costType == 1) {
			s = new StringBuffer().append(s).append(Skill.costText).toString();
		} else {
			final int costX = 8 + Config.font.stringWidth(s) + 4;
			Draw.drawImageAt((Image) null, Skill.cost, costX, n, (byte) 2, 7590856, self.graphics);
		}
		Draw.drawTextAt(s, 8, n, 0, -1, 7590856, self.graphics);
		final String s2 = "\u0110\u00f4\u0323 tha\u0300nh tha\u0323o:";
		n += Config.lineHeight;
		Draw.drawTextAt(s2, 8, n, 0, -1, 7590856, self.graphics);
		final int barX = 8 + Config.font.stringWidth(s2);
		final int barW = 240 - barX - 10;
		final int barH = Config.lineHeight - 4;
		Draw.drawBar(barX, n, barW, barH, 0, 0, Palette.barBackColor, -1, self.graphics);
		// Progress is in thousandths of the bar width. For example, progress 250 on a 150-pixel
		// bar fills 37 pixels.
		Draw.drawBar(barX, n, barW * self.buttons[self.accessorySlot].progress / 1000, barH, 0, 0, Palette.barFillColor, -1, self.graphics);
		Draw.drawTextAt(StringUtil.format(self.buttons[self.accessorySlot].progress, 1, (byte) 1), barX + barW / 2, n, 17, -1, Palette.textColor, self.graphics);
		Draw.drawSoftKeys("Th\u0103ng c\u00e2\u0301p", "Tr\u01a1\u0309 v\u00ea\u0300", graphics);
		// armorSlot 1 means the upgrade-confirm box is open over the detail view.
		if (this.armorSlot == 1) {
			final String s3 = "Th\u0103ng c\u00e2\u0301p c\u00e2\u0300n:";
			final int n2 = 120 - Config.font.stringWidth(s3);
			Draw.drawConfirmBox(graphics, "Xa\u0301c nh\u00e2\u0323n mu\u00f4\u0301n th\u0103ng c\u00e2\u0301p ki\u0303 n\u0103ng na\u0300y?", "Xa\u0301c nh\u00e2\u0323n", "Tr\u01a1\u0309 v\u00ea\u0300", this.lineHeight);
			final int n3 = 160 - (this.lineHeight >> 1);
			Draw.drawTextAt(s3, n2, n3, 0, -1, 7590856, graphics);
			Draw.drawImageAt((Image) null, Skill.cost, n2 + Config.font.stringWidth(s3) + 4, n3, (byte) 2, 7590856, graphics);
		}
	}

	public final Skill getCurrentSkill() {
		return this.buttons[this.accessorySlot];
	}

	private void handleSkillKey(final int n) {
		// armorSlot is a sub-state here: 0 is the skill list and 1 is the confirm box.
		switch (this.armorSlot) {
			case 0: {
				if (n == -7) {
					this.firstTime = true;
					this.accessorySlot = 0;
					this.setScreen(this.pendingAction3, true);
				}
				if (n == -6 || n == -5) {
					// With cost type 0, confirmation is asked only before the first upgrade. After
					// the first confirm, later upgrades send at once until the player leaves with
					// -7, which resets firstTime.
					if (Skill.costType == 0 && this.firstTime) {
						this.armorSlot = 1;
					} else {
						this.gameState.selectSkill(this.buttons[this.accessorySlot].skillId);
					}
				}
				// Left and right move alignment within 0 to commandSet - 1. Each move tells the
				// server the new position and resets the selected skill to the first row.
				if (n == -3 && this.alignment > 0) {
					--this.alignment;
					this.gameState.sendHeroPosition();
					this.accessorySlot = 0;
				}
				if (n == -4 && this.alignment + 1 < this.commandSet) {
					++this.alignment;
					this.gameState.sendHeroPosition();
					this.accessorySlot = 0;
				}
				if (this.menu != null) {
					this.menu.update(n);
					// The selected skill follows the list cursor after every key, so accessorySlot
					// always indexes buttons through the menu's row index.
					this.accessorySlot = (byte) this.getCostItem(0).getSelectedIndex();
					break;
				}
				break;
			}
			case 1: {
				if (n == -7) {
					this.armorSlot = 0;
				}
				if (n == -6) {
					this.firstTime = false;
					this.gameState.selectSkill(this.buttons[this.accessorySlot].skillId);
					this.armorSlot = 0;
					break;
				}
				break;
			}
		}
	}

	private void initSkillScreen() {
		(this.menu = new ResourceFile()).load("/data/ui/commList2.bin");
		final Candidate costItem;
		(costItem = this.getCostItem(0)).setHeaders(new String[]{"T\u00ean ki\u0303 n\u0103ng", "C\u00e2\u0301p"});
		if (this.buttons != null) {
			final int[] array = {14327619};
			for (int i = 0; i < this.buttons.length; ++i) {
				// Icons not yet in the cache are requested by id. The row below is still built
				// now, so its image may be null until the icon arrives.
				if (this.buttons[i].iconId > -1 && !GameSession.cache.containsKey(String.valueOf(this.buttons[i].iconId))) {
					this.gameState.applyIdValue((byte) 5, this.buttons[i].iconId);
				}
				final TableRow[] array2 = new TableRow[costItem.columnCount()];
				// mapLabels is indexed by gender, so gender must be 0 to 2 here. The detail view
				// only tells apart 0 and everything else.
				final String[] array3 = {new StringBuffer().append(this.buttons[i].name).append("[").append(this.mapLabels[this.buttons[i].gender]).append("]").toString()};
				for (int j = 0; j < costItem.columnCount(); ++j) {
					array2[j] = new TableRow(costItem);
					if (j == 0) {
						array2[j].set((Image) GameSession.cache.get(String.valueOf(this.buttons[i].iconId)), array, array3, null, -1, -1, null, false);
					} else {
						// The second column shows the current level over the maximum level.
						array2[j].set(null, array, new String[]{new StringBuffer().append(this.buttons[i].levelValue).append("/").append(this.buttons[i].maxLevel).toString()}, null, -1, -1, null, true);
					}
				}
				costItem.addRow(array2);
			}
		}
		costItem.select(this.accessorySlot);
		this.menu.setContent(((Widget) costItem).content);
		// The layout is set after the content is attached.
		this.menu.layout = 2;
	}

	/**
	 * The package-level static accessors below give other classes access to private fields.
	 */
	static String[] setHintLabels(final GameScreen gameScreen, final String[] array) {
		return gameScreen.hintLabels = array;
	}

	static Vector getEntries(final GameScreen gameScreen) {
		return gameScreen.messages;
	}

	static boolean isLoaded(final GameScreen gameScreen) {
		return gameScreen.batchMode;
	}

	static String[] getHintLabels(final GameScreen gameScreen) {
		return gameScreen.hintLabels;
	}

	static Graphics getGraphics2(final GameScreen gameScreen) {
		return gameScreen.graphics;
	}

	static boolean[] getChecked(final GameScreen gameScreen) {
		return gameScreen.checked;
	}

	static int getScrollOffset(final GameScreen gameScreen) {
		return gameScreen.currentPage;
	}

	static byte getCardCount() {
		return GameScreen.LEVEL_CAP;
	}

	/*
	 * Game canvas that drives the auction screen's key handling as a small state machine: 0 is the
	 * list, 1 the action menu, 2 the item detail and 3 the bid or buy-now menu.
	 */

	/**
	 * Acts on pendingKey according to state. Most paths return right after changing state, so only
	 * one transition happens per call.
	 */
	private void handleKey2() {
		// Auction list
		if (state == 0) {
			// Moves selectedIndex within 0 to sequence - 1 without wrapping, and sends the new
			// index each time. At either end nothing is sent.
			if (pendingKey == -3) {
				if (selectedIndex > 0) {
					selectedIndex--;
					gameState.sendWithdraw(selectedIndex);
					return;
				}
			} else if (pendingKey == -4) {
				if (selectedIndex < gameState.sequence - 1) {
					selectedIndex++;
					gameState.sendWithdraw(selectedIndex);
					return;
				}
			} else {
				// Key 48 ('0') opens the detail straight from the list and skips the action menu.
				if (pendingKey != 48) {
					if (pendingKey != -5 && pendingKey != -6) {
						if (pendingKey == -7) {
							itemIndex = 0;
							menu = null;
							leaveScreen();
							return;
						}
						// Every other key goes to the list, so menu must not be null here. Only
						// the -7 branch clears it, and that branch leaves the screen.
						menu.handleKey(pendingKey);
						// Show the prices of the newly selected good
						if (gameState.redrawNeeded > 0) {
							short goodIndex = getCostItem(menu.selection).getIndex();
							InfoPanel bidSlot = getStatItem(5);
							InfoPanel buyNowSlot = getStatItem(6);
							bidSlot.status = 0;
							bidSlot.cost = gameState.skillCosts[goodIndex];
							buyNowSlot.status = 0;
							buyNowSlot.cost = gameState.skillCooldowns[goodIndex];
							// A buy-now cost of 0 puts the slot in status 5 rather than showing
							// the price. The detail panel applies the same rule.
							if (buyNowSlot.cost == 0L) {
								buyNowSlot.status = 5;
							}
							buyNowSlot.active = true;
						}
						InfoPanel coinSlot;
						(coinSlot = getStatItem(7)).cost = player.coins;
						return;
					}
					itemIndex = 0;
					state = 1;
					return;
				}
				short goodIndex;
				// Does nothing if no good is selected (negative index) or no records have arrived.
				if ((goodIndex = getCostItem(menu.selection).getIndex()) < 0 || gameState.skillRecords == null) {
					return;
				}
				// Builds the same detail layout as entry 0 of the action menu, so keep the two in
				// step. Control ids 0 to 11 must match auctionGoodDetail.bin. Unlike that path,
				// this one does not build the player copy in detailPanel.
				this.detailPanel2 = null;
				this.detailPanel2 = new ResourceFile();
				this.detailPanel2.load("/data/ui/auctionGoodDetail.bin");
				DetailItemPanel itemPanel;
				(itemPanel = (DetailItemPanel) this.detailPanel2.getControl((byte) 0)).owner = this;
				itemPanel.item = this.gameState.skillRecords[goodIndex];
				itemPanel.enabled = false;
				this.gameState.applyIdValue(this.gameState.skillRecords[goodIndex].type, ((Item3) this.gameState.skillRecords[goodIndex]).id);
				// The icon id is the good's slot offset by 21; slot 3 gives icon 24. The byte cast
				// wraps once slot + 21 goes past 127.
				byte slot = (byte) (this.gameState.skillRecords[goodIndex].slot + 21);
				TextLabel iconLabel;
				(iconLabel = (TextLabel) this.detailPanel2.getControl((byte) 1)).icons[0] = slot;
				iconLabel.lines[0] = ((Item3) this.gameState.skillRecords[goodIndex]).name;
				((TextLabel) this.detailPanel2.getControl((byte) 2)).lines[0] = "Th\u01a1\u0300i gian co\u0300n la\u0323i:";
				int time = this.gameState.skillRanges[goodIndex];
				TextLabel timeLabel = (TextLabel) this.detailPanel2.getControl((byte) 3);
				// The remaining time is treated as seconds and truncated. 3599 shows 59 minutes,
				// 5400 shows 1 hour, and anything under 60 shows 0 minutes.
				if (time < 3600) {
					timeLabel.lines[0] = new StringBuffer().append(time / 60).append("Phu\u0301t").toString();
				} else {
					timeLabel.lines[0] = new StringBuffer().append(time / 3600).append("Gi\u01a1\u0300").toString();
				}
				((TextLabel) this.detailPanel2.getControl((byte) 4)).lines[0] = "Ng\u01b0\u01a1\u0300i ba\u0301n:";
				((TextLabel) this.detailPanel2.getControl((byte) 5)).lines[0] = this.gameState.skillNames3[goodIndex];
				((TextLabel) this.detailPanel2.getControl((byte) 6)).lines[0] = "Gia\u0301 ca\u0323nh tranh:";
				((InfoPanel) this.detailPanel2.getControl((byte) 7)).cost = this.gameState.skillCosts[goodIndex];
				((TextLabel) this.detailPanel2.getControl((byte) 8)).lines[0] = "M\u00f4\u0323t gia\u0301:";
				InfoPanel buyNowSlot;
				(buyNowSlot = (InfoPanel) this.detailPanel2.getControl((byte) 9)).cost = this.gameState.skillCooldowns[goodIndex];
				if (buyNowSlot.cost == 0L) {
					buyNowSlot.status = 5;
				}
				((TextLabel) this.detailPanel2.getControl((byte) 10)).lines[0] = "Ng\u01b0\u01a1\u0300i ra gia\u0301:";
				((TextLabel) this.detailPanel2.getControl((byte) 11)).lines[0] = this.gameState.skillDescs[goodIndex];
				this.rebuildPanel();
				this.state = 2;
				// Goods of type 0 also clear active effects of the item's effectType once the
				// detail opens.
				if (this.gameState.skillRecords[goodIndex].type == 0) {
					this.gameState.removeEffectsOfType(((Item3) this.gameState.skillRecords[goodIndex]).effectType);
					return;
				}
			}
		// Action menu
		} else if (state == 1) {
			if (pendingKey == -1) {
				if (itemIndex > 0) {
					itemIndex--;
				} else {
					// Moving past either end wraps around, so the selection always stays within
					// menuEntries.
					itemIndex = (byte) (detailMenuLabels.length - 1);
				}
			} else if (pendingKey == -2) {
				if (itemIndex == detailMenuLabels.length - 1) {
					itemIndex = 0;
				} else {
					itemIndex++;
				}
			} else if (pendingKey == 49 || pendingKey == 50 || pendingKey == 51 || pendingKey == 52 || pendingKey == 53 || pendingKey == 54 || pendingKey == 55 || pendingKey == 48) {
				// Number keys pick an entry directly and confirm it
				if (pendingKey == 48) {
					// '0' selects entry 4 and '1' to '7' select entries 0 to 6. Entry 7 can only
					// be reached by moving the selection.
					itemIndex = 4;
				} else {
					// For example, key 51 ('3') selects entry 2.
					itemIndex = (byte) (pendingKey - 49);
				}
				// Rewriting the key as a confirm makes the branch below act on the chosen entry in
				// this same call.
				pendingKey = -5;
			}
			// Keys that move the selection, or that nothing handles, stop here and leave the state
			// unchanged.
			if (pendingKey != -6 && pendingKey != -5) {
				if (pendingKey == -7) {
					this.itemIndex = 0;
					this.state = 0;
					this.detailPanel2 = null;
					return;
				}
			} else {
				short goodIndex;
				// With no good selected, only entries 3, 4 and 7 still act. The rest are ignored.
				if ((goodIndex = this.getCostItem(this.menu.selection).getIndex()) < 0 || this.gameState.skillRecords == null) {
					if (this.itemIndex == 3) {
						this.itemIndex = 0;
						this.dialog = null;
						this.dialog = new InputForm("Ti\u0300m ha\u0300ng", this, 9);
						DialogManager.getInstance().show(this.dialog);
					}

					if (this.itemIndex == 4) {
						this.gameState.sendFields();
					}

					if (this.itemIndex == 7) {
						this.itemIndex = 0;
						this.state = 0;
						this.detailPanel2 = null;
					}

					return;
				}

				if (this.itemIndex == 0) {
					if (this.gameState.skillRecords[goodIndex] == null) {
						return;
					}
					this.detailPanel2 = null;
					this.detailPanel2 = new ResourceFile();
					this.detailPanel2.load("/data/ui/auctionGoodDetail.bin");
					DetailItemPanel itemPanel;
					(itemPanel = (DetailItemPanel) this.detailPanel2.getControl((byte) 0)).owner = this;
					itemPanel.item = this.gameState.skillRecords[goodIndex];
					itemPanel.enabled = false;
					this.gameState.applyIdValue(this.gameState.skillRecords[goodIndex].type, ((Item3) this.gameState.skillRecords[goodIndex]).id);
					byte slot = (byte) (this.gameState.skillRecords[goodIndex].slot + 21);
					TextLabel iconLabel;
					(iconLabel = (TextLabel) this.detailPanel2.getControl((byte) 1)).icons[0] = slot;
					iconLabel.lines[0] = ((Item3) this.gameState.skillRecords[goodIndex]).name;
					((TextLabel) this.detailPanel2.getControl((byte) 2)).lines[0] = "Th\u01a1\u0300i gian co\u0300n la\u0323i:";
					int limit = this.gameState.skillRanges[goodIndex];
					TextLabel timeLabel = (TextLabel) this.detailPanel2.getControl((byte) 3);
					if (limit < 3600) {
						timeLabel.lines[0] = new StringBuffer().append(limit / 60).append("Phu\u0301t").toString();
					} else {
						timeLabel.lines[0] = new StringBuffer().append(limit / 3600).append("Gi\u01a1\u0300").toString();
					}

					((TextLabel) this.detailPanel2.getControl((byte) 4)).lines[0] = "Ng\u01b0\u01a1\u0300i ba\u0301n:";
					((TextLabel) this.detailPanel2.getControl((byte) 5)).lines[0] = this.gameState.skillNames3[goodIndex];
					((TextLabel) this.detailPanel2.getControl((byte) 6)).lines[0] = "Gia\u0301 ca\u0323nh tranh:";
					((InfoPanel) this.detailPanel2.getControl((byte) 7)).cost = this.gameState.skillCosts[goodIndex];
					((TextLabel) this.detailPanel2.getControl((byte) 8)).lines[0] = "M\u00f4\u0323t gia\u0301:";
					InfoPanel buyNowSlot;
					(buyNowSlot = (InfoPanel) this.detailPanel2.getControl((byte) 9)).cost = this.gameState.skillCooldowns[goodIndex];
					if (buyNowSlot.cost == 0L) {
						buyNowSlot.status = 5;
					}

					((TextLabel) this.detailPanel2.getControl((byte) 10)).lines[0] = "Ng\u01b0\u01a1\u0300i ra gia\u0301:";
					((TextLabel) this.detailPanel2.getControl((byte) 11)).lines[0] = this.gameState.skillDescs[goodIndex];
					// Copy of the player shown next to the item detail
					this.detailPanel = null;
					this.detailPanel = new CharacterStats();
					this.detailPanel.ready = true;
					// The copy also takes the player's id and every equipment slot, so the detail
					// can be shown next to the player's own gear.
					this.detailPanel.stats = this.player.stats;
					this.detailPanel.setId(((PlayerStats) this.player).id);
					// The count is set before the loop fills slots 0 to length - 1.
					this.detailPanel.setCount(this.player.slots.length);

					for (int i = 0; i < this.player.slots.length; i++) {
						this.detailPanel.setSlot(this.player.slots[i], i);
					}

					this.state = 2;
					if (this.gameState.skillRecords[goodIndex].type == 0) {
						this.gameState.removeEffectsOfType(((Item3) this.gameState.skillRecords[goodIndex]).effectType);
						return;
					}
				} else {
					if (this.itemIndex == 1) {
						// The state-0 list checks redrawNeeded > 0, but this prompt checks != 0.
						// When it is 0, the detail view opens instead of the prompt.
						if (this.gameState.redrawNeeded != 0) {
							int cost = this.gameState.skillCosts[goodIndex];
							// pendingGoodIndex records which good the message-box answer refers
							// to. Message id 230 is the bid prompt and 233 the buy-now prompt, the
							// same pairing state 3 uses.
							this.pendingGoodIndex = goodIndex;
							String message = new StringBuffer().append("Ba\u0323n du\u0300ng").append(Clock.formatCoins((long) cost))
									.append("Ca\u0323nh tranh").append(((Item3) this.gameState.skillRecords[goodIndex]).name)
									.append(", xa\u0301c nh\u00e2\u0323n xu\u00e2\u0301t gia\u0301?").toString();
							this.gameState.messageBox.show(message, 230, 1);
							return;
						}
						this.state = 2;
						return;
					}
					if (this.itemIndex == 2) {
						if (this.gameState.redrawNeeded != 0) {
							int price = this.gameState.skillCooldowns[goodIndex];
							String message = new StringBuffer().append(((Item3) this.gameState.skillRecords[goodIndex]).name)
									.append("M\u00f4\u0323t gia\u0301 la\u0300").append(Clock.formatCoins((long) price))
									.append("xa\u0301c nh\u00e2\u0323n mua?").toString();
							this.gameState.messageBox.show(message, 233, 1);
							this.pendingGoodIndex = goodIndex;
							return;
						}
						this.state = 2;
						return;
					}
					if (this.itemIndex == 3) {
						this.itemIndex = 0;
						this.dialog = null;
						this.dialog = new InputForm("Ti\u0300m ha\u0300ng", this, 9);
						DialogManager.getInstance().show(this.dialog);
						return;
					}
					if (this.itemIndex == 4) {
						this.gameState.sendFields();
						return;
					}
					if (this.itemIndex == 5) {
						// Entries 5 and 6 send -1 or -2 through whichever request matches mode 44,
						// 45 or 46. In any other mode they do nothing.
						if (this.mode == 44) {
							this.gameState.sendWithdraw((byte) -1);
							return;
						}
						if (this.mode == 45) {
							this.gameState.sendDrop((byte) -1);
							return;
						}
						if (this.mode == 46) {
							this.gameState.sendEquipSlot((byte) -1);
							return;
						}
					} else if (this.itemIndex == 6) {
						if (this.mode == 44) {
							this.gameState.sendWithdraw((byte) -2);
							return;
						}
						if (this.mode == 45) {
							this.gameState.sendDrop((byte) -2);
							return;
						}
						if (this.mode == 46) {
							this.gameState.sendEquipSlot((byte) -2);
							return;
						}
					} else if (this.itemIndex == 7) {
						this.itemIndex = 0;
						this.state = 0;
						this.detailPanel2 = null;
						return;
					}
				}
			}
		// Item detail
		} else if (this.state == 2) {
			// An open dialog takes the key first, so the detail view ignores it.
			if (this.tickDialog()) {
				return;
			}

			// Confirm opens the bid or buy-now menu at its first entry.
			if (pendingKey == -6 || pendingKey == -5) {
				this.itemIndex = 0;
				this.state = 3;
				return;
			}
			if (pendingKey == -7) {
				this.detailPanel2 = null;
				this.detailPanel = null;
				this.state = 0;
				return;
			}
			if (pendingKey == 48) {
				// The item comes from the detail panel, but the level comes from the current list
				// selection. Both must refer to the same good.
				Item3 item = ((DetailItemPanel) this.detailPanel2.getControl((byte) 0)).item;
				short goodIndex;
				if ((goodIndex = this.getCostItem(this.menu.selection).getIndex()) < 0) {
					return;
				}

				// After sending, the item's name, id, slot, count and flag are stored as defaults
				// on gameState.
				this.gameState.sendSkillAt((byte) 5, item.type, this.gameState.skillLevels[goodIndex]);
				this.gameState.itemName = item.getName();
				this.gameState.defaultValue = item.id;
				this.gameState.buffCount = item.slot;
				this.gameState.defaultCount = item.count;
				this.gameState.defaultFlag = item.defaultFlag;
				return;
			}
		// Bid / buy-now menu
		} else if (this.state == 3) {
			if (this.pendingKey == -1) {
				if (this.itemIndex > 0) {
					--this.itemIndex;
				} else {
					this.itemIndex = (byte) (this.bargainMenu.length - 1);
				}
			} else if (this.pendingKey == -2) {
				if (this.itemIndex == this.bargainMenu.length - 1) {
					this.itemIndex = 0;
				} else {
					++this.itemIndex;
				}
			} else if (this.pendingKey == 49 || this.pendingKey == 50 || this.pendingKey == 48) {
				if (this.pendingKey == 48) {
					this.itemIndex = 2;
				} else {
					this.itemIndex = (byte) (this.pendingKey - 49);
				}

				this.pendingKey = -5;
			}

			if (this.pendingKey == -6 || this.pendingKey == -5) {
				short goodIndex = this.getCostItem(this.menu.selection).getIndex();
				// Back always works. Bid and buy now need the selected good's count to be above 0,
				// otherwise the confirm is ignored.
				if (itemIndex == 2 || this.getCostItem(this.menu.selection).getCount() > 0) {
					if (goodIndex < 0) {
						return;
					}

					if (this.itemIndex == 0) {
						if (this.gameState.redrawNeeded != 0) {
							int cost = this.gameState.skillCosts[goodIndex];
							String message = new StringBuffer().append("Ba\u0323n du\u0300ng").append(Clock.formatCoins((long) cost))
									.append("Ca\u0323nh tranh").append(((Item3) this.gameState.skillRecords[goodIndex]).name)
									.append(", xa\u0301c nh\u00e2\u0323n xu\u00e2\u0301t gia\u0301?").toString();
							this.gameState.messageBox.show(message, 230, 1);
							this.pendingGoodIndex = goodIndex;
						}
					} else if (this.itemIndex == 1) {
						if (this.gameState.redrawNeeded != 0) {
							int price = this.gameState.skillCooldowns[goodIndex];
							String message = new StringBuffer().append(((Item3) this.gameState.skillRecords[goodIndex]).name)
									.append("M\u00f4\u0323t gia\u0301 la\u0300").append(Clock.formatCoins((long) price))
									.append("xa\u0301c nh\u00e2\u0323n mua?").toString();
							this.gameState.messageBox.show(message, 233, 1);
							this.pendingGoodIndex = goodIndex;
						}
					} else if (this.itemIndex == 2) {
						// Back returns to the item detail view, not to the list.
						this.state = 2;
					}
				}
			} else if (this.pendingKey == -7) {
				// -7 also returns to the detail view. Only state 2 goes back to the list.
				this.state = 2;
			}
		}

	}
	/**
	 * A key goes down. run() reads pendingKey on its next frame: while closed is false only the
	 * play screen (10) sees the key, through the session, so that walking starts while the key is
	 * held; every other screen drops it and waits for the release.
	 */
	protected void keyPressed(int keyCode) {
		closed = false;
		pendingKey = keyCode;
	}

	/**
	 * The key comes up: the press is complete (closed), so the screens act on it on the next frame.
	 * openDialog passes -1000 here to drop whatever key is still pending before a form takes the
	 * display.
	 */
	protected void keyReleased(int keyCode) {
		closed = true;
		pendingKey = keyCode;
	}

	/** The key waiting for the next frame, -1000 when there is none (read by CommandDispatcher). */
	public final int getPendingKey() {
		return pendingKey;
	}

	/** Replaces the waiting key; CommandDispatcher puts back -1000 once a dialog has used it. */
	public final void setPendingKey(int key) {
		pendingKey = key;
	}

	/**
	 * Forgets the key being held, so a key pressed on the play screen does not go on acting on the
	 * screen that replaces it.
	 */
	public final void clearInputState() {
		pendingKey = -1000;
		closed = false;
		gameState.keysHeld = false;
	}

	/**
	 * Paints the frame into the back buffer; paintFrame advances frameCounter when it draws the
	 * screen body.
	 */
	private void prepareFrame() {
		paintFrame();
	}

	/**
	 * Shows the back buffer. changed tells whether paintFrame went through the screen body this
	 * frame; the picker views (backHeld, dirty) return before that and must be shown all the same,
	 * so the flag does not hold the flush back.
	 */
	private void drawFrame(boolean changed) {
		flushGraphics();
	}

	/**
	 * Frees what the screens cached for themselves. Command 255 calls it right after setCursor(47)
	 * has built the ranking page, so it must leave menu and detailPanel2 alone.
	 */
	public final void releaseResources() {
		// The images and cached records no screen holds any more go; menu and detailPanel2 stay.
		Engine.clearCache();
		DataCache.releaseCache();
	}

	/**
	 * Opens the inline text field for an amount or a name. The handlers that call it read the typed
	 * text from statusText (Integer.parseInt(statusText)) once the entry is confirmed.
	 */
	private void showTextInput(int maxLength, boolean digitsOnly) {
		// InputField writes what is typed back into statusText.
		textInput.setText(statusText);
		textInput.setMaxLength(maxLength);
		textInput.digitsOnly = digitsOnly;
		textInput.active = true;
	}

	/** Closes the inline text field without using what was typed. */
	private void hideTextInput() {
		textInput.active = false;
		awaitingDigits = false;
	}

	/**
	 * Screens 17, 22 and 40 in state 0: the logging-in screen, painted like the splash of screen 7
	 * while the session logs in.
	 */
	private void drawLoginScreen(Graphics g) {
		g.setColor(2048595);
		g.fillRect(0, 0, 240, 320);
		Draw.drawLogo(g);
		Draw.drawProgress(g, "\u0110ang \u0111\u0103ng nh\u00e2\u0323p...");
	}

	/**
	 * Screen 16, the merit exchange that handleRankInput drives (expMenuItems, rankIndex,
	 * battleStage and chatInput): the same panel that mode 77 paints.
	 */
	private void drawTradeScreen(Graphics g) {
		drawOfficeInfo(g);
		if (battleStage == 1) {
			int inputWidth = Config.inputWidth;
			Draw.drawTitle("\u0110\u00f4\u0309i c\u00f4ng tra\u0323ng", g);
			Draw.drawTitledBox(g, "\u0110\u00f4\u0309i c\u00f4ng tra\u0323ng", 25, 125, 190, 70);
			Draw.drawText("\u0110\u00f4\u0309i c\u00f4ng tra\u0323ng:", 35, 163, fontSize, -1, Palette.highlight, g);
			Draw.drawInputBox(g, chatInput, 35 + lineHeight * 3, 163, inputWidth, Config.inputHeight - 2, 0, 3);
		}
	}

	/**
	 * Mode 137, the guild table that initGuildTable builds (name, leader, member count), painted
	 * like the other tables of that group (paintMemberList).
	 */
	private void drawGuildList(Graphics g) {
		Draw.drawTitle("Danh sa\u0301ch bang pha\u0301i", g);
		if (null != this.menu) {
			this.menu.draw(g);
		}
		Draw.drawBar((byte) -1, (byte) 1, g);
	}

	/** Mode 137 keys: the guild table scrolls; -7 leaves to the screen it was opened from. */
	private void handleGuildInput() {
		if (pendingKey == -7) {
			setScreen(pendingAction3, true);
			return;
		}
		if (null != this.menu) {
			this.menu.handleKey(pendingKey);
		}
		// Like the member table (handleMemberKey), the list only scrolls: drawGuildList's bar
		// offers back alone, no confirm.
	}

	/**
	 * Mode 143: the question of loadOptions (gameState.category) with the answers that
	 * setupActivityMenu(gameState.choices) put in the layout; handleSubmitKey takes the keys.
	 */
	private void drawTips(Graphics g) {
		drawHint(g);
		if (this.menu != null) {
			this.menu.paint(g);
		}
	}

	/** Mode 142, the list that cmd 480 loads (rankIds, rankNames); handleRankListKey takes the keys. */
	private void openTeamPanel() {
		buildCommandList(gameState.rankNames);
	}

	/**
	 * Mode 117, the sect skills that cmd 401/402 load (skillNames, skillLevels2, skillFlags2,
	 * skillCosts2), one row each with its level and price (loadSkillList); drawNpcSkills paints
	 * them and handleCommand(int) reads the selected row.
	 */
	private void openDepotScreen() {
		this.loadSkillList();
	}

	/** Widget accessor in the style of getCostItem: the shop panel at idx of the open layout. */
	private ShopPanel getShopPanel(int idx) {
		return ((ShopPanel) menu.getWidget((byte) idx));
	}

	/**
	 * Loads the outfit layout and shows items in its equipment slots (modes 53, 59, 149 and 156);
	 * the callers then read widgets of menu.
	 */
	private void showEquipment(Item3[] items) {
		// The own outfit uses the layout of command 54 (another player's outfit), with the rows
		// these modes read in place of its name table: widget 2 the bag grid (kind and type 2 for
		// the key handlers; bag 0, the equipment, until mode 156 puts its seeds there) in the
		// lower panel of drawStatusBars, and widget 3 the money in its strip at y 123 (the
		// replies write it as panel or stat item 3).
		menu = new ResourceFile();
		menu.open("/data/ui/OutfitOnbody.bin");
		loadOutfitSlots(items);
		Widget names = menu.getEntry(2);
		Editor grid = (Editor) ResourceFile.create(12);
		grid.widgetType = 12;
		grid.kind = 2;
		grid.type = 2;
		grid.x = names.x;
		grid.place(names.y);
		grid.width = names.width;
		grid.height = names.height;
		grid.id = grid.focusId = grid.slot = grid.tabIndex = 2;
		grid.widgetId = 2;
		grid.parent = menu;
		grid.owner = this;
		grid.focusable = true;
		grid.setItems(inventory.getItems((byte) 0));
		menu.widgets.setElementAt(grid, 2);
		((InfoPanel) addWidget(menu, 2, 125, Widget.lineHeight() + 2, false, "Ti\u00ea\u0300n:")).money = player.money;
		if (mode == 156) {
			menu.select((byte) 2);
		}
	}

	/** Puts items, one per equipment position, into the slots of the loaded outfit layout. */
	private void loadOutfitSlots(Item3[] items) {
		// Editor 0 shows the positions of leftMap and editor 1 those of keyCodes, slot by slot,
		// the same maps mapIndex sends back to the server.
		Editor left = getItemAt(0);
		Editor right = getItemAt(1);
		left.setItems(new Item3[leftMap.length]);
		right.setItems(new Item3[keyCodes.length]);
		left.owner = this;
		right.owner = this;
		// The key handlers tell the columns apart by kind and type: 0 the leftMap one, 1 the other.
		left.kind = 0;
		left.type = 0;
		right.kind = 1;
		right.type = 1;
		for (byte i = 0; i < leftMap.length; ++i) {
			if (items != null && leftMap[i] < items.length) {
				left.setItem(i, items[leftMap[i]]);
			}
			if (items != null && keyCodes[i] < items.length) {
				right.setItem(i, items[keyCodes[i]]);
			}
		}
	}

	/**
	 * Reloads the item list of bag tab tab (0 equipment, 1 potions, 2 materials, 4 specials): its
	 * icons into GameSession.cache (the shortcut page's tabs clear it first, handleCommand), and the
	 * grid of the tab at tabBase + tab, or a lone grid that bindMenu tied to a bag array.
	 */
	public void refreshList(byte tab) {
		gameState.loadIcons(inventory.getIconIds(tab), true);
		if (menu == null) {
			return;
		}
		Editor grid;
		Item3[] items;
		Widget w = menu.getEntry(tabBase + tab);
		if (w instanceof ActiveSlot && ((ActiveSlot) w).panel.getEntry(0) instanceof Editor) {
			grid = ((ActiveSlot) w).getEditor(0);
			items = inventory.getItems(tab);
		} else if (menu.getEntry(0) instanceof Editor && ((Editor) menu.getEntry(0)).menu instanceof Item3[]) {
			grid = (Editor) menu.getEntry(0);
			items = (Item3[]) grid.menu;
		} else {
			return;
		}
		// Scroll and cursor stay; a bag of the same size keeps the marks and counts of its slots.
		byte cursor = grid.cursor;
		byte top = grid.scrollTop;
		if (items != null && items.length == grid.slots.length) {
			System.arraycopy(items, 0, grid.slots, 0, items.length);
		} else {
			grid.setItems(items);
		}
		grid.owner = this;
		grid.cursor = cursor;
		grid.scrollTop = top;
		grid.refresh();
	}

	/** Marks bag category category as the one the bag grid of the open layout now shows. */
	void showCategory(byte category) {
		shownCategory = category;
		// The store layout names the bag under the store grid (widget 1).
		Widget title = menu == null ? null : menu.getEntry(1);
		if (title instanceof TextLabel && category >= 0 && category < ItemTexts.categoryNames.length) {
			((TextLabel) title).lines = new String[]{(String) ItemTexts.categoryNames[category]};
		}
	}

	/**
	 * Sets up the bag tabs of the open layout: the five from first (trade 2, mail attachments 1,
	 * auction 5) show bags 0 to 4, and tab open is the one shown open.
	 */
	private void initTabs(byte first, byte open) {
		// Tab first shows bag 0, the next bag 1 and so on; refreshList finds them from tabBase.
		tabBase = first;
		for (byte i = first; i < first + 5 && menu.getEntry(i) instanceof ActiveSlot; ++i) {
			ActiveSlot tab = getBaseItem(i);
			tab.slotNumber = i - first + 1;
			tab.getEditor(0).owner = this;
			tab.setExpanded(i == open);
			refreshList((byte) (i - first));
		}
	}

	/** Builds the bag layout of the inventory screens for bag tab tab. */
	private void initPackView(byte tab) {
		// No layout file names the bag: it is built here. handleKey (mode 3) reads each widget's
		// kind as its index: 0 and 1 the equipped columns beside the figure, 2..6 the bag tabs
		// under it, 7 the money that an upgrade result (panel 7) rewrites, 8 and 9 the rows
		// the tab keys stamp.
		menu = new ResourceFile();
		int cell = Editor.CELL;
		Widget left = addWidget(menu, 12, 33, 4 * cell + 4, true, "");
		left.width = (short) (2 * cell + 4);
		Widget right = addWidget(menu, 12, 33, 4 * cell + 4, true, "");
		right.x = (short) (236 - 2 * cell - 4);
		right.width = (short) (2 * cell + 4);
		loadOutfitSlots(player.equipped);
		for (byte i = 0; i < 5; ++i) {
			ActiveSlot group = (ActiveSlot) addWidget(menu, 10, 191, 16, true, (String) ItemTexts.categoryNames[i]);
			group.x = (short) (4 + i * 46);
			group.width = 46;
			group.slotNumber = i + 1;
			group.panel.x = 4;
			group.panel.width = 232;
			group.panel.place(209);
			Widget grid = addWidget(group.panel, 12, 209, 3 * cell + 4, true, "");
			((Editor) grid).owner = this;
			// The item picker runs a tab's action when it is entered or left: the tab reads its bag again.
			final byte bag = i;
			group.action = new Runnable() {
				public void run() {
					refreshList(bag);
				}
			};
			group.setExpanded(i == tab);
			group.selected = i == tab;
		}
		int h = Widget.lineHeight() + 2;
		((InfoPanel) addWidget(menu, 2, 189 - h, h, false, "Ti\u00ea\u0300n:")).money = player.money;
		addWidget(menu, 7, 0, 0, false, null);
		addWidget(menu, 7, 0, 0, false, null);
		// The item picker of the chat form (backHeld, handleAction) reads kind as the widget type and
		// the index from id; the bag screen reads kind as the index.
		for (byte i = 0; i < menu.size(); ++i) {
			menu.getEntry(i).kind = backHeld ? menu.getEntry(i).widgetType : i;
		}
		tabBase = 2;
		for (byte i = 0; i < 5; ++i) {
			refreshList(i);
		}
		menu.select((byte) (tab + 2));
		menu.refresh();
	}

	/** Screens 10 (play) and 11 (system menu): clears what the menu screens left behind. */
	private void resetScreenState() {
		menu = null;
		optionMenu = null;
		subState = 0;
		pageIndex3 = 0;
	}

	/** Screen 11: the system menu over the play screen (gameState.menu takes its keys and is painted). */
	private void initPlayScreen() {
		// The entries are the ones the session put into gameState.menu; states 1 and 2 count
		// from the moment the screen opened.
		state = 0;
		gameState.menu.setState((byte) 0, true);
		gameState.menu.show();
		countdownStart = Clock.now();
	}

	/** Mode 12, the master list that paintList and handleScreenKeys read from gameState. */
	private void initFriendList() {
		// The page has arrived; the list starts at its first row. detailIndex, the page, stays
		// until -7 leaves. 199 opens the master list (state 0); 450 the master and the apprentices
		// (confirmState2 2), whose table detailPanel2 holds; 200 sets state 1 after this.
		state = gameState.counter == 450 ? confirmState2 : 0;
		itemIndex = 0;
		if (state == 2) {
			detailPanel2 = new ResourceFile();
			detailPanel2.load("/data/ui/commList3.bin");
			Candidate table = (Candidate) detailPanel2.getEntry(detailPanel2.currentIndex);
			String[][] rows = new String[gameState.listCount][3];
			for (int i = 0; i < rows.length; i++) {
				rows[i][0] = gameState.listNames[i];
				rows[i][1] = gameState.listLevels[i] + "C\u00e2\u0301p";
				rows[i][2] = gameState.listRanks[i] == 0 ? "S\u01b0 phu\u0323" : "\u0110\u00f4\u0300 \u0111\u00ea\u0323";
			}
			table.setHeaders(new String[] {"T\u00ean", "C\u00e2\u0301p", "Quan h\u00ea\u0323"});
			table.setData(null, rows, null, null);
		}
	}

	/** Mode 70, the depot that showCategory(0) has just filled. */
	private void initDepotScreen() {
		// No layout file names the depot: it is built here, as handleBoardInput reads it. Widget 0
		// is the depot grid (reply 78, gameState.equipped) in the frame at 10,33; widget 1 the
		// row of request 5, whose sender no piece shows, kept out of the focus order; 2..7 the bag
		// tabs of bags 0..5, the one showCategory chose open.
		menu = new ResourceFile();
		Editor depot = (Editor) addWidget(menu, 12, 35, 66, true, "");
		depot.x = 12;
		depot.width = 216;
		depot.owner = this;
		depot.setItems(gameState.equipped);
		addWidget(menu, 1, 0, 0, false, null);
		int cell = Editor.CELL;
		for (byte i = 0; i < 6; ++i) {
			ActiveSlot group = (ActiveSlot) addWidget(menu, 10, 106, 16, true, (String) ItemTexts.categoryNames[i]);
			group.x = (short) (4 + i * 38);
			group.width = 38;
			group.slotNumber = i + 1;
			group.panel.x = 4;
			group.panel.width = 232;
			group.panel.place(124);
			((Editor) addWidget(group.panel, 12, 124, 6 * cell + 4, true, "")).owner = this;
			group.setExpanded(i == shownCategory);
			group.selected = i == shownCategory;
		}
		tabBase = 2;
		for (byte i = 0; i < 6; ++i) {
			refreshList(i);
		}
		menu.select((byte) 0);
		menu.refresh();
	}

	/** Mode 116, the titles of reply 423 (parseTitleList) that drawTitleScreen paints. */
	private void openDepotPanel() {
		// One row per title: its name and state in the colour of its grade; an id of -1 is an
		// empty row. The table starts under the title points drawn at y 28..56.
		dialogOpen = false;
		menu = new ResourceFile();
		menu.load("/data/ui/commList2.bin");
		Candidate table = getCostItem(0);
		table.setHeaders(new String[]{"Danh hi\u00ea\u0323u", "Tra\u0323ng tha\u0301i"});
		((Widget) table).place(58);
		table.setHeight(276 - 58);
		int count = gameState.titleIds == null ? 0 : gameState.titleIds.length;
		String[][] texts = new String[count][];
		int[][] colors = new int[count][];
		for (int i = 0; i < count; ++i) {
			if (gameState.titleIds[i] == -1) {
				texts[i] = new String[]{"", ""};
				continue;
			}
			texts[i] = new String[]{gameState.titleNames[i], gameState.titleDescs[i]};
			colors[i] = new int[]{gameState.titleColors[i], gameState.titleColors[i]};
		}
		table.setData(null, texts, colors, null);
	}

	/** Mode 131, the mail compose form that handleComposeKey and drawHelpPanel work on. */
	private void openRewardList() {
		// No layout file names this form: it is built row by row, each row's value its index.
		menu = new ResourceFile();
		int h = Widget.lineHeight() + 2;
		int y = 32;
		addWidget(menu, 0, 0, 0, false, null);
		addWidget(menu, 0, 0, 0, false, null);
		addWidget(menu, 1, y, h, true, "Ti\u00eau \u0111\u00ea\u0300: " + nameText);
		addWidget(menu, 1, y += h + 4, h, true, "Ng\u01b0\u01a1\u0300i nh\u00e2\u0323n: " + characterName);
		addWidget(menu, 1, y += h + 4, h, true, "N\u00f4\u0323i dung: " + bodyText);
		addWidget(menu, 1, y += h + 4, h, true, "\u0110i\u0301nh ke\u0300m (" + confirmState + ")");
		((InfoPanel) addWidget(menu, 2, y += h + 4, h, false, "Ti\u00ea\u0300n:")).value = moneyAmount;
		addWidget(menu, 1, y += h + 4, h, true, "Th\u00eam ti\u00ea\u0300n");
		addWidget(menu, 1, y += h + 4, h, true, "Cho\u0323n ba\u0323n be\u0300");
		menu.reset();
	}

	/**
	 * Adds a widget of kind kind (ResourceFile.create) to the end of into as a layout file row
	 * would, its value its index; a null caption makes a hidden placeholder.
	 */
	private static Widget addWidget(ResourceFile into, int kind, int y, int height, boolean focusable, String caption) {
		Widget w = ResourceFile.create(kind);
		w.kind = w.widgetType = (byte) kind;
		w.type = (byte) kind;
		w.x = 4;
		w.place(y);
		w.width = 232;
		w.height = (short) height;
		w.focusable = focusable;
		w.hidden = caption == null;
		w.caption = caption == null ? "" : caption;
		w.widgetId = w.value = into.size();
		w.onLoad();
		w.focusable = focusable;
		into.addPanel(w);
		return w;
	}

	/** Mode 168: the skill list that handleSkillKey drives. */
	private void openSubMenu(byte first, byte second) {
		// The rows are the taming skills of reply 589 (buttons). Without them they are asked for
		// (589), and that reply opens mode 169 on the same list.
		alignment = first;
		accessorySlot = second;
		if (buttons == null) {
			gameState.sendHeroPosition();
			return;
		}
		initSkillScreen();
	}

	/** Mode 169, the skill upgrade panel that drawSkillDetail paints. */
	private void openForgePanel() {
		// Reply 589 has just put the skills into buttons before it opened this mode.
		initSkillScreen();
	}

	/** Mode 168 painter. */
	private void paintItemSlots(Graphics g) {
		// The same list, detail and confirm box (armorSlot 1) as mode 169.
		if (buttons != null && buttons.length > 0) {
			drawSkillDetail(g);
		} else if (this.menu != null) {
			this.menu.paint(g);
		}
	}

	/** Mode 133 painter (it has no Graphics argument and paints into this.graphics). */
	private void updateIdle() {
		// The step: the answers of the current sub-topic go into the answer layout the first time
		// it is painted, then the question is painted over them.
		if (this.gameState.subTopics != null && (this.menu == null || !"/data/ui/Activity.bin".equals(this.menu.path))) {
			setupActivityMenu(this.gameState.subTopics[GameScreen.selectedIndex]);
		}
		drawQuestionTitle();
		if (this.menu != null) {
			this.menu.paint(this.graphics);
		}
	}

	/** Mode 125 keys, the quiz opened by drawQuestionTitle. */
	private void handleBoardInput2() {
		// With an answer layout the keys are judged as in mode 133; without one only -7 leaves.
		if (this.menu != null && "/data/ui/Activity.bin".equals(this.menu.path)) {
			handleAnswerKey();
			return;
		}
		if (pendingKey == -7) {
			setScreen((short) 10, true);
			gameState.clearTables();
		}
	}

	/** Keys of the taming frame (drawMenuFrame, the list of reply 594): screen 18 state 3 and screen 21 state 5. */
	private void handleKeyEvent(int key) {
		// handleActionKey moves the list, asks for the selected skill's detail on key 0 (601) and
		// leaves on -7 to the screen's list state: 1 on screen 21, 0 on screen 18.
		if (this.menu != null) {
			handleActionKey(key);
		}
		if (key == -7) {
			state = screenId == 21 ? (byte) 1 : (byte) 0;
		}
	}

	/** Screen 21 state 2: closes the popup opened over the chat list. */
	private void dismissPopup() {
		state = 0;
	}

	/** Paints the lock notice over the scene while gameState.screenLocked is set. */
	private void drawLockedScreen(Graphics g) {
		// The scene is dimmed under the server's last notice (nothing in the client sets the lock).
		Draw.dimArea(0, 0, 240, 320, g);
		Draw.drawMessage(g, gameState.noticeText, (byte) 0);
	}

	/** Shop item detail (handleShopKeys, key 0 outside the first tab). */
	private void showItemDetail(int npcId, byte slot, byte kind, byte tab, boolean fromShop) {
		// The grid beside the mall's goods shows bag `phase`: its item's detail is asked as the bag's.
		trySelectItem(gameState.phase, slot, state, state, fromShop);
	}

	/** Processes the menu keys of the item list before its own keys (handleMenuKey, state 0). */
	private void scrollItemList() {
		// The same moves and key 0 as mode 53 (handleSelect) before its own keys.
		handleCardKey();
	}

	/** Drops the layout before processCommand loads another one into menu. */
	private void clearMenu() {
		if (menu != null) {
			menu.close();
			menu = null;
		}
	}

	/** After an abandon (124) removed a row: the tab's rows and the now selected row are read again. */
	private void removeListRow(int index, byte row) {
		loadPanelData((byte) index, row);
	}

	/**
	 * Command 217: handleRefresh has kept the new server address and dropped the link's session, so
	 * the client logs in again there: the version check (31), then the stored character (17).
	 */
	private void updateView() {
		Config.resourcesReady = true;
		setScreen((short) 31, true);
	}

	/** A quick account entering the world with its new character: its account info, from which it registers (16). */
	private void showAccountInfo() {
		if (gameState.showAccountInfo) {
			gameState.showAccountInfo = false;
			gameState.mode2 = 1;
			gameState.infoText = "";
			gameState.userName = gameState.password = "";
			gameState.nickname = gameState.player.name;
			setScreen((short) 23, false);
			state = 1;
		}
	}

	/** Screen 23, state 1: the account info (the quick account's, or the one just registered), or why the register failed. */
	private void paintAccountInfo(Graphics g) {
		if (gameState.mode2 != 0 && !StringUtil.isEmpty(gameState.infoText)) {
			Draw.drawMessage(g, gameState.infoText, (byte) 3);
			return;
		}
		drawAccountInfo(g);
		if (gameState.mode2 != 0) {
			Draw.drawSoftKeys((byte) 27, (byte) 1, g);
		}
	}

	// Members the session and the screens use on the canvas.
	public final void open(short mode) { setCursor(mode); }
	public final void switchTo(short screen, boolean initialize) { setScreen(screen, initialize); }
	public final void setCursor(short screen, boolean initialize) { setScreen(screen, initialize); }
	public final void showScreen(short screen, boolean initialize) { setScreen(screen, initialize); }
	public final void showScreen(short mode) { setCursor(mode); }
	// After each reply: the open bag (mode 3) or depot (70) shows its bags as the replies left them.
	public final void update() {
		if (screenId == 30 && (mode == 3 || mode == 70)) {
			refresh();
			Editor depot;
			if (mode == 70 && gameState.equipped != null && (depot = (Editor) menu.getEntry(0)).slots.length == gameState.equipped.length) {
				System.arraycopy(gameState.equipped, 0, depot.slots, 0, depot.slots.length);
			}
		}
		processCommand();
	}
	public final String getInfoText() { return buildEvaluationText(); }
	public final InfoPanel getPanel(int idx) { return getStatItem(idx); }
	public final InfoPanel panelAt(int idx) { return getStatItem(idx); }
	public final Editor getEditor(int idx) { return getItemAt(idx); }
	public final Editor findEditor(byte group, int slotIdx) { return getItemSlot(group, slotIdx); }
	public final void drawTip(String text, int x, int y, Graphics g, int color, Item3 item) { drawTooltip(text, x, y, g, color, item); }
	public final void openPanel(int mode, boolean flag, String label, int value) { openDialog(mode, flag, label, value); }
	public final void open(int mode, boolean flag, String label, int value) { openDialog(mode, flag, label, value); }
	/**
	 * Trade screen (mode 43): row 7 is the money this player offers (confirm opens InputForm 28),
	 * row 8 the partner's; each shows its amount when the layout has an amount field there.
	 */
	public final void setCoins(long coins) {
		if (menu != null && menu.getEntry(8) instanceof InfoPanel) {
			((InfoPanel) menu.getEntry(8)).value = coins;
		}
	}
	public final void refreshMoney() {
		if (menu != null && gameState.activeTrade != null && menu.getEntry(7) instanceof InfoPanel) {
			((InfoPanel) menu.getEntry(7)).value = gameState.activeTrade.ownerId;
		}
	}

	public static boolean listRanks;
	public static int skillTipPage;
	public boolean showMenu, showDetail;
	public boolean[] flags = new boolean[8];
	public byte effectType, tradeStatus, focus, popupLevel, popupMode, listState, previousState;
	public short effectDuration;
	public int effectTick, selectX, selectZ, candidateIndex;
	/** The refine list's first row (cursorBase), where readActionResult puts the cursor. */
	public int scrollStart = 3;
	public long moneyAmount;
	public String recipeTitle, resultText;
	public short[] recipeRange, recipeIds;
	public int[] recipeValues, recipeValues2;
	public byte[] recipeFlags, recipeKinds;
	public String[] recipeNames, recipeArrows, recipeNotes, headerLabels, moneyInputs = new String[3];
	public ScreenLayout layout = new ScreenLayout();
	/** Reply 439: the server has an update of the options (nothing reads it yet); reply 212 flips the side panel. */
	public boolean optionsUpdated, sidePanelOpen;
	public Widget bagView;
	/** Index of the first bag-category tab of the open layout (initTabs; 2 in the bag layouts), and the bag the grid shows (showCategory). */
	public byte tabBase = 2, shownCategory;
	/** Reply of an upgrade (onUpgradeResult) changed bag slots: the bag tabs of the open layout read their bags again. */
	public final void refresh() {
		for (byte i = 0; i < 6; ++i) {
			refreshList(i);
		}
		if (menu != null) {
			menu.refresh();
		}
	}
	/** Reply 203 accepted the money offer (send_trade without an item): row 7 shows it. */
	public final void closeInput() {
		refreshMoney();
	}
	/** Trade cancelled (result 0 of the trade reply, items back in the bag): the trade screen drops an open amount entry and its steps. */
	public final void resetView() {
		hideTextInput();
		state = 0;
		pageIndex3 = 0;
	}
	public final void clearSlots() { clearAttachments(); }
	public final void clearSelection() { clearMailItems(); }
	/**
	 * The refine list (reply 508) at row offset: the session's reply put its rows under the recipe
	 * names, the page reads them as its own.
	 */
	public final void scrollTo(int row, byte offset) {
		refineText = resultText;
		levelLabel = recipeTitle;
		levelCounts = recipeRange;
		priceTable = recipeIds;
		successRates = recipeValues;
		bonusRates = recipeValues2;
		successPercents = recipeFlags;
		bonusPercents = recipeKinds;
		itemNames = recipeNames;
		itemSuffixes = recipeArrows;
		infoLines = recipeNotes;
		refreshRefineText(row, offset);
	}
	// InputForm 8 has put the typed title, receiver and text in place: the compose page (mode 131) shows them
	// on the row the user was on; the page's own send (handleComposeKey) mails them with the attachments.
	public final void sendMail() { int row = menu.selectedIndex(); openRewardList(); menu.select((byte) row); }
	/**
	 * Guild panel state 9, the merchant news (readMerchantInfo put the lines and their colours
	 * into gameState.menuItems and dialogItems): painted as the full-screen text page, scrolled
	 * by actionCount2 (up and down, updateText); it has no icon.
	 */
	public final void paintText(Graphics g) {
		drawItemPage((short) 0, (short) 0, (short) 240, (short) 320, gameState.menuItems, g, gameState.dialogItems, actionCount2, -1, false);
	}
	public final void updateText() {
		if (pendingKey == -1 && actionCount2 > 0) {
			--actionCount2;
		} else if (pendingKey == -2 && actionCount2 < gameState.menuItems.size() - 1) {
			++actionCount2;
		}
	}
	public final void paintTextList(short x, short y, short w, short h, Vector lines, Graphics g, Vector colors, int index, int extra, boolean showExtra) { drawItemPage(x, y, w, h, lines, g, colors, index, extra, showExtra); }
	/** The guild tree's selection blinks like the hidden-state indicator: shown 3 ticks in 6. */
	public final boolean isCursorVisible() {
		return this.tick % 6 < 3;
	}
	public final boolean drawFullscreen(Graphics g) { return tryDrawFullscreen(g); }
	public final boolean drawDetail(Graphics g) { return tryDrawDetail(g); }
	/**
	 * Dialog 72 (need or pass an item): while the item detail that its key 0 asked for is open
	 * (tryDrawDetail paints it over the box), the detail takes the key as in the screens'
	 * handlers, and the dialog ignores it.
	 */
	public final boolean isFlagSetLike() {
		return tickDialog();
	}
	/** Dialog 194: a key after 0 (confirmExit) closes the details painted over the popup. */
	public final void clearState() {
		confirmExit = false;
	}
}
