/*
 * Holds the program's global static state: fixed tables for labels, colours, Graphics anchors and
 * layout metrics; the mutable settings and session fields; and the shared image handles that
 * screens draw from. The static block fills its fields in textual order. Fields declared after the
 * block are initialized after it, which is why lineHeight and the metrics after it can derive from
 * fontHeight, and why several interface images load as soon as the class is first used. Image
 * groups are loaded and released in pairs (loadMenuImages/unloadMenuImages,
 * loadBattleImages/unloadBattleImages), and release calls every unload method. Settings live in
 * enabledGrid and menuTable, which setOptionValue and setOptionEnabled keep in step. Many later
 * fields are extra names for one array or object, so a write through one name is seen through all
 * of them.
 */
package unnamed;

import app.game.data.Actions;
import app.ui.style.theme.Palette;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Every member is static, and the empty public constructor gives instances no state of their own.
 */
public final class Config {

    /**
     * A grid of 12 rows by 14 columns in which -1 marks an empty cell. The even rows always start
     * with 117 and have 147 in column 7. The odd rows always start with 116 and have 104 in column
     * 7.
     */
    public static short[][] slotTable = {{117, 128, -1, -1, -1, -1, 115, 147, 121, -1, -1, -1, -1, 123},
            {116, 127, -1, -1, -1, -1, 114, 104, 118, -1, -1, -1, -1, 122},
            {117, -1, 120, -1, 113, -1, -1, 147, -1, 138, -1, 139, -1, -1},
            {116, -1, 102, -1, 119, -1, -1, 104, -1, 140, -1, 141, -1, -1},
            {117, -1, 146, 106, -1, -1, -1, 147, -1, 143, 142, -1, -1, -1},
            {116, -1, 145, 105, -1, -1, -1, 104, -1, 152, 144, -1, -1, -1},
            {117, -1, -1, -1, -1, 124, 109, 147, -1, -1, -1, -1, 134, 135},
            {116, -1, -1, -1, -1, 107, 108, 104, -1, -1, -1, -1, 136, 137},
            {117, 103, -1, -1, -1, 130, -1, 147, 131, -1, -1, -1, 125, -1},
            {116, 101, -1, -1, -1, 129, -1, 104, 133, -1, -1, -1, 132, -1},
            {117, -1, -1, 111, 112, -1, -1, 147, -1, -1, 153, 154, -1, -1},
            {116, -1, -1, 110, 126, -1, -1, 104, -1, -1, 155, 156, -1, -1}};

    /**
     * There are 33 fixed labels, indexed by position. softkeyLabels, images and buttonIcons are
     * the same array, and nameLabels copies entry 0 into an array of its own.
     */
    public static final String[] actionLabels = {"Xa\u0301c nh\u00e2\u0323n", "Tr\u01a1\u0309 v\u00ea\u0300", "Thao ta\u0301c",
            "D\u00e2\u0303n \u0111\u01b0\u01a1\u0300ng", "\u0110\u00f4\u0309i", "Na\u0323p the\u0309",
            "Nh\u00e2\u0323p ma", "L\u00e2\u0301y ra", "Cho va\u0300o", "Bo\u0309 \u0111a\u0301nh d\u00e2\u0301u",
            "Va\u0300o", "Nh\u00e2\u0323n", "Hoa\u0300n tha\u0300nh", "Tri\u0301ch tr\u01b0\u0300",
            "Th\u0103ng c\u00e2\u0301p", "C\u01b0\u01a1\u0300ng hoa\u0301", "Tha\u0301o", "Xoa\u0301",
            "Nh\u00e2\u0323n", "Thoa\u0301t", "G\u01b0\u0309i", "Ki\u00ea\u0309m tra", "Tin nh\u0103\u0301n",
            "L\u00e2\u0323p", "\u0110u\u0301ng", "Sai", "Cho\u0323n", "\u0110\u0103ng ky\u0301",
            "\u0110\u00f4\u0300ng y\u0301", "Nh\u00e2\u0323p", "Qu\u00ean", "Tinh luy\u00ea\u0323n", "Menu"};

    /**
     * The static block sizes this to Actions.actionCodes.length, giving one flag per action code,
     * and every flag starts false.
     */
    public static boolean[] enabledFlags;
    /**
     * refresh and resetView set this flag to true.
     */
    static boolean needsRefresh;
    public static int selectedIndex;
    public static short selectedItem;
    public static boolean soundOn;
    public static boolean isMuted;
    public static boolean showHelp;
    public static boolean showLogin;
    public static boolean ready;
    public static String httpPrefix;
    public static String websiteUrl;
    public static String slogan;
    public static boolean webFlag;
    public static byte netMode;
    /**
     * Assigned once in the static block. charWidth, fontHeight and every line metric below are
     * derived from it.
     */
    public static final Font font;
    public static final int charWidth;
    public static final int fontHeight;
    public static String servletPath;
    public static String serverAddress;
    public static String accountName;
    public static boolean accountFlag;
    public static boolean passwordFlag;
    public static String passwordText;
    static String sessionSeed;
    /**
     * propertyKey refers to this same array, so both names see the same contents.
     */
    public static final byte[] keyBytes;
    static String portCode;
    static int serviceCode;
    static Entry emptyEntry;
    static boolean connectionFlag;
    static byte stateCode;
    /**
     * This value is derived from fontHeight. visibleLines further down is derived from lineHeight,
     * which is four pixels taller, so the two counts can differ.
     */
    public static final byte visibleRows;
    public static byte selectedTab;
    public static byte viewMode;
    public static String statusMessage;
    public static boolean statusFlag;
    public static int pendingIndex;
    public static String[] fieldValues;
    public static String[] profileValues;
    public static byte modeNone;
    public static byte modeSingle;
    public static byte modeDouble;
    public static byte modeTriple;
    public static byte modeFull;
    /**
     * This field is the same array as Actions.actionMenus, so the value text that setOptionEnabled
     * and setOptionValue write also appears in Actions' rows.
     */
    public static String[][][] menuTable;
    public static boolean[][] enabledGrid;
    /**
     * indexOfCode searches this list. The array is private, so that method is the only way to read
     * it.
     */
    private static byte[] codeList;
    public static final String[] emoteImagePaths;
    public static final String[] emoteCodes;
    public static int panelWidth;
    public static int panelHeight;
    public static int itemHeight;
    public static int itemWidth;
    public static int iconSize;
    public static int colorDark;
    public static int colorLight;
    public static int colorMid;
    public static int colorAccent;
    public static int colorWhite;
    public static int colorGreen;
    public static int colorBrown;
    public static int colorRed;
    public static int colorPink;
    public static int colorBlue;
    public static int rowHeight;
    public static int infoPanelWidth;
    public static int infoPanelHeight;
    /**
     * The static block fills this and never replaces it afterwards. colorTable and accentColors
     * refer to the same array.
     */
    public static final int[] itemColors;
    public static final int[] rankColors;
    public static final int[] statusColors;
    public static final int[] tierColors;
    public static final String[] markupTags;
    public static Image smallBoxTopImg;
    public static Image selectBgImg;
    public static Image[] missionFontImgs;
    public static Image tempImg;
    public static Image smallBoxTop1Img;
    public static Image smallBoxTop2Img;
    public static Image yunwenImg;
    public static byte dialogState;
    public static Image bubbleArrow1Img;
    public static Image bubbleArrow2Img;
    public static Image bubbleArrow3Img;
    public static Image levelUpIcon;
    public static Image bigNumberImg;
    public static Image normalNumImg;
    public static Image coinImg;
    public static Image defaultAttackImg;
    public static Image selectDownImg;
    public static Image happinessImg;
    public static Image reserveImg;
    public static Image workIconImg;
    public static Image headBoxImg;
    public static Image quickBarDecImg;
    public static Image quickBarDec2Img;
    public static Image panelImg;
    public static Image nineSliceImg;
    public static Image buttonNineSliceImg;
    public static Image yinchangImg;
    public static Image loadingBallImg;
    public static Image teamLeaderImg;
    public static Image[] numSmallImgs;
    public static Image[] unitIconImgs;
    public static Image[] colorIconImgs;
    public static Image backupImg;
    public static boolean unusedFlag;
    public static Image[] faceImgs;
    public static final Image[] emoteImgs;
    public static UiHelper uiHelper;
    public static Image smapFrameImg;
    public static Image dialogTopImg;
    public static Image btbjImg;
    public static Image rBaojiImg;
    public static Image rChaizhaoImg;
    public static Image rMissImg;
    public static Image rDikangImg;
    public static Image rXishouImg;
    public static Image rHuomianImg;
    public static Image rXieliImg;
    public static Image spareImg3;
    public static Image spareImg4;
    public static Image logoImg;
    public static Image emailIcon2;
    public static Image emailIcon0;
    public static Image emailIcon1;
    public static Image emailIcon3;
    public static Image gameImg;
    public static Image menuLogoImg;
    public static Image fontLightImg;
    public static Image noMoneyImg;
    public static Image backImg;
    public static Image snowImg;
    public static Image[] loginImgs;
    public static Image[] menuImgs;
    /**
     * A single generator for the whole program, created once when the class initializes.
     */
    public static final Random random;
    public static final int[] cardColors;
    public static final int centerX;
    public static final int centerY;
    public static final int[] columnOrder;
    public static final int[] altColumnOrder;
    public static final int[] slotOrder;
    public static final int[] socketColors;
    public static SharedState sharedState;
    public static int selectedMenu;
    public static int[] scores;
    public static final byte[] levelCosts;
    public static int defaultLevel;

    static {
        byte[] layoutBytes = {4, 0, 0, 6, 5, 9, 10, 11, 16, 11, 23, 11, 27, 9, 32, 6, 28, 0};
        // The flag count follows Actions.actionCodes, so adding an action code also adds a flag.
        enabledFlags = new boolean[Actions.actionCodes.length];
        needsRefresh = false;
        selectedIndex = 0;
        selectedItem = -1;
        soundOn = false;
        isMuted = false;
        showHelp = false;
        showLogin = false;
        ready = false;
        httpPrefix = "http://";
        websiteUrl = "http://www.portal.example";
        slogan = "T\u00fay giang h\u1ed3C\u00f3 ng\u01b0\u01a1i c\u00e0ng ho\u1ea1t n\u00e1o";
        webFlag = false;
        netMode = 2;
        // The MIDP constants 0, 0 and 8 select the system face, the plain style and the small
        // size.
        font = Font.getFont(0, 0, 8);
        // The advance width of 'n' serves as the typical character width. centerX uses it, and
        // glyphSize adds 2 to it.
        charWidth = font.charWidth('n');
        fontHeight = font.getHeight();
        servletPath = "/service/PowerServlet";
        serverAddress = "203.0.113.10:8080";
        accountName = "";
        accountFlag = false;
        passwordFlag = false;
        passwordText = "";
        sessionSeed = "1065752577036683353";
        // ASCII bytes of "java.specification.version"
        keyBytes = new byte[]{106, 97, 118, 97, 46, 115, 112, 101, 99, 105, 102, 105, 99, 97, 116, 105, 111, 110, 46, 118,
                101, 114, 115, 105, 111, 110};
        portCode = "61455";
        serviceCode = 9009;
        // A shared entry built with -1, created once and kept in emptyEntry.
        emptyEntry = new Entry(-1);
        connectionFlag = false;
        stateCode = 0;
        // number of text rows fitting a 268 pixel high screen, minus two
        visibleRows = (byte) (268 / fontHeight - 2);
        selectedTab = 0;
        viewMode = 1;
        statusMessage = "";
        statusFlag = false;
        pendingIndex = -1;
        // Eight slots with "0" at index 3. loginFields refers to this same array, and nameIndex,
        // sectIndex, levelIndex and mapIndex index into it.
        fieldValues = new String[]{"", "", "", "0", "", "", "", ""};
        profileValues = new String[]{"6", "L\u01b0\u0323c si\u0303 th\u01b0\u0309 nghi\u00ea\u0323m", "200", "0", "2", "1"};
        modeNone = 0;
        modeSingle = 1;
        modeDouble = 2;
        modeTriple = 3;
        modeFull = 5;
        // This assigns a reference, so no copy is made and menuTable shares its rows with Actions.
        menuTable = Actions.actionMenus;
        // Group 0 holds 6 flags, group 1 holds 7 and group 2 holds 9, with the last flags of
        // groups 0 and 2 starting false. setOptionEnabled ignores an index past a row's end, and
        // isOptionEnabled has no such check.
        enabledGrid = new boolean[][]{
                {true, true, true, true, true, false},
                {true, true, true, true, true, true, true},
                {true, true, true, true, true, true, true, true, false}
        };
        // The position of a code in this list is what indexOfCode returns; for example, code 4
        // sits at position 2.
        codeList = new byte[]{3, 5, 4, 2, 6};
        // There are 30 paths, one for each slot of emoteImgs, and loadImages1 loads them in this
        // order.
        emoteImagePaths = new String[]{"/em01", "/em02", "/em03", "/em04", "/em05", "/em06", "/em07", "/em08", "/em09", "/em10", "/em11", "/em12", "/em13", "/em14", "/em15", "/em16", "/em17", "/em18", "/em19", "/em20", "/em21", "/em22", "/em23", "/em24", "/em25", "/jin", "/yin", "/tong", "/j$", "/y$"};
        emoteCodes = new String[]{"=00", "=01", "=02", "=03", "=04", "=05", "=06", "=07", "=08", "=09", "=10", "=11", "=12", "=13", "=14", "=15", "=16", "=17", "=18", "=19", "=20", "=21", "=22", "=23", "=24", "=25", "=26", "=27", "=28", "=29", "=30", "=31", "=32", "=33"};
        panelWidth = 20;
        panelHeight = 17;
        itemHeight = 24;
        itemWidth = 40;
        iconSize = 36;
        colorDark = 3487555;
        colorLight = 13811578;
        colorMid = 10653002;
        colorAccent = 15327851;
        colorWhite = 16777215;
        colorGreen = 3266652;
        colorBrown = 6152172;
        colorRed = 4664878;
        colorPink = 16715786;
        colorBlue = 655339;
        // rowHeight equals fontHeight with no added spacing, whereas lineHeight adds 4 pixels.
        rowHeight = fontHeight;
        infoPanelWidth = 110;
        infoPanelHeight = 40;
        // The named colours are read here by value, so a later change to colorGreen, colorMid or
        // the other named colours leaves this table as it was. The same applies to
        // Palette.highlightColor.
        itemColors = new int[]{16310033, 16711680, 12678432, 16715520, 4934475, 16777215, 3147014, colorGreen, colorBrown,
                colorRed, colorPink, 3691870, Palette.highlightColor, 3947580, 9009929, 28893, 10696174, 7590856, 16775065,
                colorMid, 0, 16777215, 2031360, 28893, 10696174, -1, colorPink, 3169377};
        rankColors = new int[]{65280, 190722};
        statusColors = new int[]{14327619, 16711680, 65280, 48384, 15436342, 8947848, 255, 14244550};
        tierColors = new int[]{14327619, 16711680, 16776960};
        markupTags = new String[]{"s#", "#G", "#P"};
        dialogState = 0;
        numSmallImgs = new Image[3];
        unitIconImgs = new Image[8];
        colorIconImgs = new Image[8];
        unusedFlag = false;
        faceImgs = new Image[2];
        // Thirty slots. This length bounds the loop in loadImages1 and sets the width of the emote
        // strip.
        emoteImgs = new Image[30];
        random = new Random();
        cardColors = new int[]{14202742, 2031360, 16711680, 15324160};
        // In each row, the first value matches equipSlotIds in the same order. The second value
        // alternates between 18 and 118, and the third value rises in steps of 25 from 90 to 215.
        int[][] equipSlotLayout = {{4, 18, 90}, {0, 18, 115}, {5, 118, 115}, {1, 18, 140}, {6, 118, 140}, {7, 18, 165},
                {2, 118, 165}, {3, 18, 190}, {12, 118, 190}, {8, 18, 215}, {10, 118, 215}};
        String[] equipSlotNames = {"Vu\u0303 khi\u0301", "\u0110\u00e2\u0300u", "Vai", "Ng\u01b0\u0323c",
                "H\u00f4\u0323 uy\u00ea\u0309n", "Y\u00eau \u0111a\u0301i", "\u0110u\u0300i", "Gi\u00e2\u0300y",
                "Phi phong", "Nh\u00e2\u0303n", "Trang s\u01b0\u0301c"};
        byte[] equipSlotIds = {4, 0, 5, 1, 6, 7, 2, 3, 12, 8, 10};
        // Half a character width; for example, a charWidth of 7 gives 7 >> 1 = 3.
        centerX = charWidth >> 1;
        // The 28 equals contentTop; for example, a fontHeight of 16 gives 28 + 8 = 36.
        centerY = 28 + (fontHeight >> 1);
        columnOrder = new int[]{0, 1, 2, 3, 4};
        altColumnOrder = new int[]{5, 0, 2, 3, 4};
        slotOrder = new int[]{0, 1, 2, 4, 3, 5, 6, 7};
        String[] materialLabels = {"V\u00e2\u0323t li\u00ea\u0323u ch\u01b0a khoa\u0301",
                "V\u00e2\u0323t li\u00ea\u0323u \u0111a\u0303 khoa\u0301", "B\u00e2\u0301t k\u00ea\u0309"};
        socketColors = new int[]{16711680, 16763904, 255, 65280, 16753920, 10696174, 16777215, 5};
        String[] emptySocketNames = {"L\u00f4\u0303 tr\u00f4\u0301ng \u0111o\u0309", "L\u00f4\u0303 tr\u00f4\u0301ng va\u0300ng",
                "L\u00f4\u0303 tr\u00f4\u0301ng lam", "L\u00f4\u0303 tr\u00f4\u0301ng lu\u0323c",
                "L\u00f4\u0303 tr\u00f4\u0301ng cam", "L\u00f4\u0303 tr\u00f4\u0301ng ti\u0301m",
                "L\u00f4\u0303 tr\u00f4\u0301ng ma\u0300u"};
        String[] socketNames = {"L\u00f4\u0303 \u0111o\u0309", "L\u00f4\u0303 va\u0300ng", "L\u00f4\u0303 lam",
                "L\u00f4\u0303 lu\u0323c", "L\u00f4\u0303 cam", "L\u00f4\u0303 ti\u0301m", "L\u00f4\u0303 ma\u0300u"};
        selectedMenu = 0;
        scores = new int[5];
        levelCosts = new byte[]{0, 38, 44, 44, 38};
        defaultLevel = 2;
    }

    public Config() {
    }

    /**
     * Returns true for exactly seven codes, 2, 4, 5, 16, 17, 18 and 19, and false for every other
     * byte.
     */
    public static final boolean isActionCode(final byte code) {
        if (code == 4) {
            return true;
        }
        if (code == 19) {
            return true;
        }
        if (code == 16) {
            return true;
        }
        if (code == 17) {
            return true;
        }
        if (code == 18) {
            return true;
        }
        if (code == 2) {
            return true;
        }
        if (code == 5) {
            return true;
        }
        return false;
    }

    public static String getVersion() {
        String version = "";
        version = version + "1.";
        version = version + "0" + "2";
        version = version + ".";
        version = version + "0" + "7";
        version = version + ".";
        version = version + "0" + "1";
        return version;
    }

    /**
     * A unitState above 10 is always allowed without consulting stateCode. For unitState 10 or
     * below, the answer comes from Clock.isStateAllowed with the current stateCode.
     */
    public static boolean isAllowed(final int code, final short unitState) {
        if (unitState > 10) {
            return true;
        }
        return Clock.isStateAllowed(stateCode, code);
    }

    /**
     * Keeps the flag grid and the menu's value text in step. A group outside enabledGrid throws,
     * while an option index past the end of its row is silently ignored.
     */
    public static void setOptionEnabled(final byte group, final byte optionIndex, final boolean enabled) {
        if (optionIndex >= enabledGrid[group].length) {
            return;
        }
        enabledGrid[group][optionIndex] = enabled;
        // Column 1 of the row is its value text, one of two fixed strings chosen by the flag. This
        // assumes menuTable has a row at the same group and option index.
        menuTable[group][optionIndex][1] = enabled ? "M\u01a1\u0309" : "\u0110o\u0301ng";
    }

    /**
     * Two options carry values instead of on/off flags: group 1 option 6 and group 2 option 7.
     * Every other pair is treated as a flag.
     */
    public static void setOptionValue(final byte group, final byte optionIndex, final byte value) {
        if (group == 1 && optionIndex == 6) {
            GameScreen.difficultyLevel = value;
            menuTable[group][optionIndex][1] = String.valueOf(value);
        } else if (group == 2 && optionIndex == 7) {
            // value indexes these three texts, so only 0, 1 or 2 are valid; 3 or a negative value
            // throws ArrayIndexOutOfBoundsException.
            final String[] qualities = {"Cao", "Trung", "Th\u00e2\u0301p"};
            menuTable[group][optionIndex][1] = qualities[value];
            GameScreen.currentTab2 = value;
        } else {
            // Only 1 turns the option on, and any other value, 2 included, turns it off. For
            // example, setOptionValue(0, 2, 1) becomes setOptionEnabled(0, 2, true).
            setOptionEnabled(group, optionIndex, value == 1);
        }
    }

    /**
     * There is no bounds check here, so an option index past the row's end throws, unlike in
     * setOptionEnabled.
     */
    public static boolean isOptionEnabled(final byte group, final byte optionIndex) {
        return enabledGrid[group][optionIndex];
    }

    /**
     * A linear search that stops at the first match. For example, indexOfCode(2) returns 3 and
     * indexOfCode(1) returns -1, because 1 is not in codeList.
     */
    public static byte indexOfCode(final byte code) {
        byte index = -1;
        for (byte codeLevel = 0; codeLevel < codeList.length; codeLevel++) {
            if (codeList[codeLevel] == code) {
                index = codeLevel;
                break;
            }
        }
        return index;
    }

    /**
     * Loads the shared interface images that are not battle-specific, plus the dialog top, the
     * menu skin and every emote. unloadBattleImages clears several of these, so this must run
     * again before they are drawn.
     */
    public static void loadImages1() {
        normalNumImg = Clock.loadImage("/ui/normalNum.png");
        Clock.loadImage("/ui/commandimg.png");
        smallBoxTop1Img = Clock.loadImage("/ui/smallBoxTop1.png");
        smallBoxTop2Img = Clock.loadImage("/ui/smallBoxTop2.png");
        smallBoxTopImg = Clock.loadImage("/ui/smallBoxTop.png");
        yunwenImg = Clock.loadImage("/ui/yunwen.png");
        logoImg = Clock.loadImage("/logo_t4game.png");
        btbjImg = Clock.loadImage("/ui/btbj.png");
        loadDialogImage();
        yinchangImg = Clock.loadImage("/ui/yinchang.png");
        loadingBallImg = Clock.loadImage("/ui/loadingball.png");
        selectBgImg = Clock.loadImage("/ui/xuanzebian.png");
        UiSkinRenderer.getInstance().loadMenuImages();
        fontLightImg = Clock.loadImage("/fontlight.png");
        // The emotes, and the strip of their 18x16 cells that the emote picker cuts (iconImages[0]).
        int[] strip = new int[emoteImgs.length * 18 * 16];
        for (int i = 0; i < emoteImgs.length; i++) {
            emoteImgs[i] = Clock.loadImage(emoteImagePaths[i]);
            // Each emote's 18x16 corner is written at column i*18 of the strip, using a scan
            // length of 540. Emote 2, for example, starts at offset 36. Each emote image must be
            // at least 18x16 pixels, or getRGB throws.
            emoteImgs[i].getRGB(strip, i * 18, emoteImgs.length * 18, 0, 0, 18, 16);
        }
        // The final true keeps the alpha channel, so transparent emote pixels stay transparent in
        // the strip.
        iconImages[0] = Image.createRGBImage(strip, emoteImgs.length * 18, 16, true);
    }

    /**
     * Creates fresh arrays on every call, with six menu images and eight login images. The array
     * indexes, not the order of the statements, fix which image sits where.
     */
    public static void loadMenuImages() {
        gameImg = Clock.loadImage("/gameImage.png");
        menuLogoImg = Clock.loadImage("/menu_logo.png");
        noMoneyImg = Clock.loadImage("/nomoney.png");
        backImg = Clock.loadImage("/back.png");
        menuImgs = new Image[6];
        menuImgs[0] = Clock.loadImage("/menu_start.png");
        menuImgs[1] = Clock.loadImage("/menu_quick_in.png");
        menuImgs[2] = Clock.loadImage("/menu_fix_game.png");
        menuImgs[4] = Clock.loadImage("/menu_quit.png");
        menuImgs[3] = Clock.loadImage("/menu_help.png");
        menuImgs[5] = Clock.loadImage("/menu_qucik_regist.png");
        loginImgs = new Image[8];
        loginImgs[0] = Clock.loadImage("/login_zhanghao.png");
        loginImgs[1] = Clock.loadImage("/login_mima.png");
        loginImgs[2] = Clock.loadImage("/login_in.png");
        loginImgs[4] = Clock.loadImage("/login_regist.png");
        loginImgs[3] = Clock.loadImage("/login_person.png");
        loginImgs[5] = Clock.loadImage("/login_fix_mima.png");
        loginImgs[6] = Clock.loadImage("/login_fix_net.png");
        // This loads the same file as menuImgs[2], but as a separate load into its own slot.
        loginImgs[7] = Clock.loadImage("/menu_fix_game.png");
        snowImg = Clock.loadImage("/snow.png");
    }

    /**
     * The elements are cleared before the arrays are dropped. After initMenu, menuItemImages and
     * mainMenuImages point at these same arrays, so they are emptied as well.
     */
    public static void unloadMenuImages() {
        gameImg = null;
        menuLogoImg = null;
        noMoneyImg = null;
        backImg = null;
        if (menuImgs != null) {
            for (int i = 0; i < menuImgs.length; ++i) {
                menuImgs[i] = null;
            }
        }
        menuImgs = null;
        if (loginImgs != null) {
            for (int i = 0; i < loginImgs.length; ++i) {
                loginImgs[i] = null;
            }
        }
        loginImgs = null;
    }

    public static void loadDialogImage() {
        dialogTopImg = Clock.loadImage("/ui/dialogtopimg.png");
    }

    public static void unloadTempImage() {
        if (tempImg != null) {
            tempImg = null;
        }
    }

    /**
     * After this, logoImg is null, and initMenu reloads it when the title menu is prepared again.
     */
    public static void unloadGameImages() {
        unloadTempImage();
        loginImgs = null;
        loginImgs = null;
        logoImg = null;
    }

    public static void loadSelectFontImage(final boolean add) {
        if (add) {
            Clock.loadImage("/ui/selectedFont.png");
        }
    }

    public static void clearPanelImage(final boolean add) {
        panelImg = null;
    }

    /**
     * true loads the coin image and false releases it. loadBattleImages also loads it
     * unconditionally.
     */
    public static void setCoinImage(final boolean add) {
        if (add) {
            coinImg = Clock.loadImage("/ui/coin.png");
        } else {
            coinImg = null;
        }
    }

    /**
     * Loads the battle and in-game overlay images. Only faceImgs[0] is set here.
     * unloadBattleImages clears most of these images, but not coinImg or the four email icons.
     */
    public static void loadBattleImages() {
        faceImgs[0] = Clock.loadImage("/ui/face1.png");
        numSmallImgs[0] = Clock.loadImage("/ui/numSmallImgRed.png");
        numSmallImgs[1] = Clock.loadImage("/ui/numSmallImgBlue.png");
        numSmallImgs[2] = Clock.loadImage("/ui/numSmallImgGreen.png");
        nineSliceImg = Clock.loadImage("/ui/9.png");
        buttonNineSliceImg = Clock.loadImage("/ui/botton9.png");
        defaultAttackImg = Clock.loadImage("/ui/defaulAttack.png");
        rMissImg = Clock.loadImage("/ui/Rmiss.png");
        levelUpIcon = Clock.loadImage("/ui/Rlevelup.png");
        rDikangImg = Clock.loadImage("/ui/Rdikang.png");
        rXishouImg = Clock.loadImage("/ui/Rxishou.png");
        rHuomianImg = Clock.loadImage("/ui/Rhuomian.png");
        bigNumberImg = Clock.loadImage("/ui/numBig.png");
        selectDownImg = Clock.loadImage("/ui/selectDown.png");
        // This image is stored on EnemyUnit rather than in Config, and unloadBattleImages clears
        // it there.
        EnemyUnit.faceImage = Clock.loadImage("/ui/faceImage.png");
        Clock.loadImage("/ui/box.png");
        // A new two-slot array is made on each call, because unloadBattleImages drops the old
        // array entirely.
        missionFontImgs = new Image[2];
        missionFontImgs[0] = Clock.loadImage("/ui/MissionFont_jiao.png");
        missionFontImgs[1] = Clock.loadImage("/ui/MissionFont_have.png");
        smapFrameImg = Clock.loadImage("/ui/smapframe.png");
        workIconImg = Clock.loadImage("/ui/work_icon.png");
        headBoxImg = Clock.loadImage("/ui/headBox.png");
        quickBarDecImg = Clock.loadImage("/ui/quickbardec.png");
        quickBarDec2Img = Clock.loadImage("/ui/quickbardec2.png");
        teamLeaderImg = Clock.loadImage("/ui/teamleader.png");
        rBaojiImg = Clock.loadImage("/ui/Rbaoji.png");
        rChaizhaoImg = Clock.loadImage("/ui/Rchaizhao.png");
        rXieliImg = Clock.loadImage("/ui/Rxieli.png");
        DataCache.releaseCache();
        coinImg = Clock.loadImage("/ui/coin.png");
        // One sheet of 8x8 icons laid side by side, of which the first four are cut below. The
        // sheet itself is kept only in this local variable.
        final Image emailIcons = Clock.loadImage("/ui/email_icon.png");
        // The x offsets 0, 8, 16 and 24 pick icons 0 to 3 from the top row of the sheet. The final
        // 0 means no transform is applied.
        emailIcon0 = Image.createImage(emailIcons, 0, 0, 8, 8, 0);
        emailIcon1 = Image.createImage(emailIcons, 8, 0, 8, 8, 0);
        emailIcon2 = Image.createImage(emailIcons, 16, 0, 8, 8, 0);
        emailIcon3 = Image.createImage(emailIcons, 24, 0, 8, 8, 0);
        happinessImg = Clock.loadImage("/happiness.png");
        bubbleArrow1Img = Clock.loadImage("/bubble_arrow1.png");
        bubbleArrow2Img = Clock.loadImage("/bubble_arrow2.png");
        bubbleArrow3Img = Clock.loadImage("/bubble_arrow3.png");
        UiSkinRenderer.getInstance().loadBubbleImage();
    }

    /**
     * Besides the battle images, this also clears the images that loadImages1 set: yinchang,
     * loadingBall, selectBg, the three small box tops and yunwen. That is why loadImages1 must run
     * again afterwards. coinImg, the email icons, emoteImgs and dialogTopImg are left in place.
     */
    public static void unloadBattleImages() {
        faceImgs[0] = null;
        numSmallImgs[0] = null;
        numSmallImgs[1] = null;
        numSmallImgs[2] = null;
        yinchangImg = null;
        loadingBallImg = null;
        nineSliceImg = null;
        buttonNineSliceImg = null;
        defaultAttackImg = null;
        levelUpIcon = null;
        rDikangImg = null;
        rXishouImg = null;
        rHuomianImg = null;
        bigNumberImg = null;
        selectDownImg = null;
        EnemyUnit.faceImage = null;
        rBaojiImg = null;
        rMissImg = null;
        rChaizhaoImg = null;
        rXieliImg = null;
        spareImg3 = null;
        spareImg4 = null;
        // The array is dropped, not just emptied, and loadBattleImages builds a new one.
        missionFontImgs = null;
        smapFrameImg = null;
        quickBarDecImg = null;
        selectBgImg = null;
        workIconImg = null;
        headBoxImg = null;
        quickBarDec2Img = null;
        smallBoxTop1Img = null;
        smallBoxTop2Img = null;
        smallBoxTopImg = null;
        yunwenImg = null;
        unusedFlag = false;
        happinessImg = null;
        bubbleArrow1Img = null;
        bubbleArrow2Img = null;
        bubbleArrow3Img = null;
    }

    // ---- Members read by the other files (also named GameConfig, Globals, Layout there) ----

    /** Text line step and the metrics that follow it. */
    public static int lineHeight = fontHeight + 4;
    /**
     * Each of these copies lineHeight's value at class initialization, so a later change to
     * lineHeight does not reach them.
     */
    public static int lineSpacing = lineHeight;
    public static int cmdHeight = lineHeight;
    public static int ROW_HEIGHT = lineHeight;
    public static int tickDelay = lineHeight;
    public static int rowSpacing = lineHeight;
    public static int slotSize = lineHeight;
    public static int softKeyHeight = lineHeight;
    public static int bottomBarHeight = lineHeight;
    /**
     * A fontHeight of 16 gives a lineHeight of 20 and an inputHeight of 24.
     */
    public static int inputHeight = lineHeight + 4;
    public static int glyphSize = charWidth + 2;
    /** Text lines per page of the message and credit pages. */
    public static byte linesPerPage = (byte) (240 / lineHeight);
    /**
     * With lineHeight 20, this gives 268 / 20 - 2 = 11, linesPerPage gives 240 / 20 = 12, and
     * maxVisible gives 13 - 4 = 9.
     */
    public static byte visibleLines = (byte) (268 / lineHeight - 2);
    public static int maxVisible = 268 / lineHeight - 4;
    /** Rows per page the party and member lists ask the server for. */
    public static byte pageSize = 5;
    /**
     * This is the same 28-pixel top offset that the static block adds into centerY.
     */
    public static int contentTop = 28;
    public static int marginX = 10;
    public static int marginY = 34;
    public static int inputWidth = 100;
    public static int textWidth = 110;
    public static int textFieldWidth = 110;
    public static int tileSize = 16;

    /** Graphics anchors passed as the "font size" of Draw.drawText: 20 TOP|LEFT, 17 TOP|HCENTER, 24 TOP|RIGHT. */
    public static int fontSize = 20;
    public static int FONT_SIZE = 20;
    public static int smallFontSize = 20;
    public static int fontSizeSmall = 17;
    public static int dateFontSize = 24;
    public static int textFontSize = 17;
    public static int labelFont = 20;
    public static int fontId = 20;
    public static int boxHeight = 17;
    public static int defaultAnchor = 20;
    public static int textAnchor = 20;
    public static int imageAnchor = 20;
    public static int anchorLeft = 20;
    public static int anchorCenter = 17;
    public static int centerAnchor = 17;
    public static int anchorRight = 24;
    public static int rightAnchor = 24;
    /**
     * In MIDP anchors, 36 is BOTTOM|LEFT (32 + 4) and 40 is BOTTOM|RIGHT (32 + 8).
     */
    public static int bottomLeftAnchor = 36;
    public static int bottomRightAnchor = 40;

    /** Option text colours: 0 normal, 1 red, 2 grey, 3 gold, 4 green, 5 white. */
    // The item detail pages' line colours by index; 7 is the evaluation line of the refine list.
    public static int[] colors = {7590856, 16711680, 8947848, 14327619, 65280, 16777215, 8259019, 16580352, 16711680};
    /**
     * textColors and labelNames are the same array as colors, so changing an entry through any of
     * these names changes it for all of them.
     */
    public static int[] textColors = colors;
    /** Stat colours: 0 normal, 1 raised, 2 lowered, 3 unchanged. */
    public static int[] statColorTable = {7590856, 65280, 16711680, 8947848};
    /**
     * Refers to the same array as statColorTable.
     */
    public static int[] stateColors = statColorTable;
    /**
     * colorTable and accentColors are both the itemColors array from the static block.
     */
    public static int[] colorTable = itemColors;
    public static int[] labelNames = colors;
    public static int[] accentColors = itemColors;
    /**
     * Two entries long, so valid indexes are 0 and 1.
     */
    public static int[] highlightColors = {16776960, 16753920};
    public static int[] rangeValues = {7590856, 14327619, 65280, 16711680, 8947848, 16777215, 10696174};
    public static int primaryColor = 7590856;
    public static int accentColor = 14327619;
    public static int mutedColor = 8947848;
    public static int barColor = 16776960;

    /** Account fields: 0 name, 1 password, 2 account id, 3 quick-account flag, 4-7 quick account id, password and spares. */
    public static String[] values = {"", "", "0", "0", "0", "", "0", ""};
    /**
     * savedCredentials, accountNames and accounts all refer to the values array, so the account
     * fields exist only once.
     */
    public static String[] savedCredentials = values;
    public static String[] accountNames = values;
    public static String[] accounts = values;
    /** The chosen character: fieldValues[0] id, then name, sect, level, map. */
    public static String[] loginFields = fieldValues;
    /**
     * These indexes select the character's fields in fieldValues, through loginFields; for
     * example, fieldValues[levelIndex] starts as "0".
     */
    public static int nameIndex = 1;
    public static int sectIndex = 2;
    public static int levelIndex = 3;
    public static int mapIndex = 4;
    /** The name typed on the character creation screen. */
    public static String[] textFields = {""};
    /** The creation screen's left soft key, which creates the character. */
    public static String[] nameLabels = {actionLabels[0]};
    public static String[] softkeyLabels = actionLabels;
    public static String[] images = actionLabels;
    public static String[] buttonIcons = actionLabels;
    /** Texts replaced in server messages by the player's name, kind and a sex-dependent word. */
    public static String[] placeholders = {"#N", "#K", "#S"};
    public static String defaultSuffix = "";
    public static String serverName = "";
    /** The server address the program ships with (Connection2 puts the Server-Address setting in its place). */
    public static final String shippedAddress = serverAddress;
    /**
     * updateSite copies websiteUrl's reference at initialization, so later assignments to
     * websiteUrl do not change it.
     */
    public static String updateSite = websiteUrl;
    public static String merchantId = "0";
    public static int merchantType = 0;
    public static String primaryNotice = "";
    public static String secondaryNotice = "";
    public static String currentMap = "";
    public static Object defaultKey = "0";

    /** Setting tables: the on/off grid and the option menu rows ({label, value}). */
    public static boolean[][] optionFlags = enabledGrid;
    /**
     * flagTable and optionFlags are enabledGrid itself, so flags written through setOptionEnabled
     * show up under all three names.
     */
    public static boolean[][] flagTable = enabledGrid;
    public static String[][][] valueTable = menuTable;
    public static String[][][] menuRows = menuTable;

    /** Main menu: item images by index for an account and for a guest; icons of the login screen. */
    public static int[] accountMenuItems = {0, 1, 2, 3, 4};
    /**
     * The guest list differs from the account list only in slot 1, which shows menu image 5,
     * loaded from /menu_qucik_regist.png.
     */
    public static int[] guestMenuItems = {0, 5, 2, 3, 4};
    /**
     * These indexes select from the eight loginImgs that initMenu exposes as mainMenuImages.
     */
    public static int[] mainMenuIcons = {0, 1, 2, 3, 4, 5, 6, 7};
    /**
     * initMenu sets this from menuImgs, and it stays null until initMenu runs.
     */
    public static Image[] menuItemImages;
    public static Image[] mainMenuImages;
    public static Image backgroundImage;
    public static Image logoImage;
    public static Image cornerImage;
    public static Image footerImage;
    public static Image ornamentImage;

    /** In-game interface images. */
    public static Image frameImage = Clock.loadImage("/ui/smapframe.png");
    /**
     * These loads run once, when the class initializes after the static block. None of the unload
     * methods clear these fields.
     */
    public static Image statusIcons = Clock.loadImage("/ui/work_icon.png");
    public static Image barCapImage = Clock.loadImage("/ui/quickbardec2.png");
    public static Image barLeftImage = Clock.loadImage("/ui/quickbardec.png");
    /**
     * Left and cap use separate files, while the right end reuses the cap image object.
     */
    public static Image barRightImage = barCapImage;
    public static Image toggleIcon = Clock.loadImage("/ui/dragon.png");
    public static Image iconSheet = Clock.loadImage("/ui/dragonS.png");
    public static Image panelImage = Clock.loadImage("/ui/occupationframe.png");
    public static Image emptyIcon = Clock.loadImage("/ui/box.png");
    /**
     * defaultIcon, emptySkillIcon and iconBackground are all the one image loaded from
     * /ui/box.png.
     */
    public static Image defaultIcon = emptyIcon;
    public static Image emptySkillIcon = emptyIcon;
    public static Image iconBackground = emptyIcon;
    public static Image defaultAttackIcon = Clock.loadImage("/ui/defaulAttack.png");
    public static Image emptyIconPath = Clock.loadImage("/ui/email_icon.png");
    public static Image iconSheetPath = Clock.loadImage("/ui/commandimg.png");
    /**
     * A single slot that loadImages1 fills with the emote strip.
     */
    public static Image[] iconImages = new Image[1];
    public static Image happinessImage;
    /**
     * These copy UiImages' array references at class initialization, so they keep the arrays that
     * existed at that moment.
     */
    public static Image[] firstStateIcons = UiImages.glowOutfits;
    public static Image[] secondStateIcons = UiImages.outfits;
    /** Sprite ids per character class. */
    public static Object[][] classSprites = {{"0"}, {"1"}, {"2"}, {"3"}, {"4"}, {"5"}, {"6"}, {"7"}};
    /**
     * One offset per entry, six entries in all, each starting at 0.
     */
    public static int[] sectOffsets = {0, 0, 0, 0, 0, 0};
    public static int spawnEffect = 0;
    public static int standAnimation = 0;

    /** Sound: one music player under every name; musicId picks /mid/<id>.mid. */
    public static AudioClip audio = new AudioClip();
    /**
     * A single AudioClip serves as music, musicPlayer and soundPlayer, so resetting any of them
     * resets all of them.
     */
    public static AudioClip music = audio;
    public static AudioClip musicPlayer = audio;
    public static AudioClip soundPlayer = audio;
    public static int musicId = 0;
    public static short CURSOR_SOUND = 0;
    public static byte mailChannel = 0;
    public static int maxChannel = 6;

    /** Protocol identity sent at login (cmd 277, 6) and with cmd 472. */
    public static int clientId = 1;
    public static int clientBuild = 1;
    public static int version = 1;
    public static int sessionTimeout = 70000;
    /**
     * A single DataCache, created at class initialization and shared through this field.
     */
    public static DataCache store = new DataCache();
    public static NetworkClient service;

    /** Run state. */
    public static boolean active = true;
    public static boolean paused;
    public static boolean busy;
    public static boolean connected;
    /**
     * Unlike the other run-state flags, remember and showIntro start true.
     */
    public static boolean remember = true;
    public static boolean showIntro = true;
    public static boolean hasAccount;
    public static boolean exitRequested;
    public static boolean resourcesReady;
    public static short lastSync;
    public static Object tableA;
    public static Object tableB;
    /** The hidden property name bytes (see Clock.decode). */
    public static final byte[] propertyKey = keyBytes;

    /** Settings group/option flags (enabledGrid). */
    public static boolean isEnabled(byte group, byte option) {
        return isOptionEnabled(group, option);
    }

    /** Bit test of a flag value: true when bit is set. */
    public static boolean isEnabled(int bit, int flags) {
        // The shift binds tighter than &. For example, bit 2 with flags 6 (binary 110) gives 6 >>
        // 2 = 1, and 1 & 1 = 1, so the result is true.
        return (flags >> bit & 1) != 0;
    }

    /**
     * check, isSetting and isEnabled(byte, byte) all return the same enabledGrid entry.
     */
    public static boolean check(byte group, byte option) {
        return isOptionEnabled(group, option);
    }

    public static boolean isSetting(byte group, byte option) {
        return isOptionEnabled(group, option);
    }

    /**
     * setEnabled and setConfig forward to setOptionEnabled and setOptionValue, with the same
     * bounds behaviour.
     */
    public static void setEnabled(byte group, byte option, boolean enabled) {
        setOptionEnabled(group, option, enabled);
    }

    public static void setConfig(byte group, byte option, byte value) {
        setOptionValue(group, option, value);
    }

    /** Reads the stored settings (record store) into Config. */
    public static void loadSettings() {
        DataCache.loadSettings();
    }

    /** Prepares the title menu: its images and the music. */
    public static void initMenu() {
        // A null gameImg stands for "menu images not loaded", so a second call keeps the images
        // already loaded.
        if (gameImg == null) {
            loadMenuImages();
        }
        // unloadGameImages clears logoImg independently of the menu images, so it is checked
        // separately.
        if (logoImg == null) {
            logoImg = Clock.loadImage("/logo_t4game.png");
        }
        // These assign references only, so clearing menuImgs or loginImgs element by element later
        // also empties menuItemImages and mainMenuImages.
        backgroundImage = gameImg;
        logoImage = menuLogoImg;
        cornerImage = snowImg;
        footerImage = logoImg;
        ornamentImage = backImg;
        menuItemImages = menuImgs;
        mainMenuImages = loginImgs;
    }

    /** Big-endian short and int from a downloaded data record. */
    public static short readShort(byte[] data, int pos) {
        // The high byte comes first, so {1, 2} gives 258 and {0xFF, 0xFE} gives -2 after the cast
        // to short. pos + 1 must lie inside data, or the read throws.
        return (short) (((data[pos] & 0xff) << 8) | (data[pos + 1] & 0xff));
    }

    /**
     * For example, {0, 0, 1, 0} gives 256. Masking each byte with 0xff keeps a negative byte from
     * spreading its sign into the higher bytes.
     */
    public static int readInt(byte[] data, int pos) {
        return ((data[pos] & 0xff) << 24) | ((data[pos + 1] & 0xff) << 16) | ((data[pos + 2] & 0xff) << 8) | (data[pos + 3] & 0xff);
    }

    /** Set while the character creation screen is open. */
    public static void setBusy(boolean b) {
        busy = b;
    }

    /** Marks the interface for a full repaint. */
    public static void refresh() {
        needsRefresh = true;
    }

    /** Clears per-screen drawing state when the view changes. */
    public static void resetView() {
        // Draw's own state is reset first, and then the flag asks for a full repaint of the
        // interface.
        Draw.reset();
        needsRefresh = true;
    }

    /** Releases images and stops the music on exit. */
    public static void release() {
        // The audio is reset before any image is released. The three unload methods then clear the
        // menu, battle and game image groups in turn.
        audio.reset();
        unloadMenuImages();
        unloadBattleImages();
        unloadGameImages();
    }

}
