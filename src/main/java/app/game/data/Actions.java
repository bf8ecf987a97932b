package app.game.data;

/**
 * Lookup tables shared by the screens and the session: names, colours, limits and id maps.
 * GameLabels extends it and reads labels through it.
 */
public class Actions {
    public static final byte TYPE_ERROR = 2;
    public static int selectedId = 0;

    /** Pet skill rows: the learned slots, the first and the second trainable row. */
    public static byte totalSlots = 6;
    public static byte countA = 5;
    public static byte countB = 6;

    public static String[] labels = new String[128];
    public static String[] names = {"S\u1ee9c m\u1ea1nh", "Th\u00e2n ph\u00e1p", "Th\u1ec3 l\u1ef1c", "N\u1ed9i l\u1ef1c", "Th\u1ebf", "C\u00f4ng", "Th\u1ee7", "Ch\u00ednh x\u00e1c", "N\u00e9 tr\u00e1nh", "B\u1ea1o k\u00edch", "Sinh l\u1ef1c", "N\u1ed9i n\u0103ng"};
    public static String[] actionNames = {"Thi\u1ebfu L\u00e2m", "V\u00f5 \u0110ang", "Nga My", "C\u00e1i Bang", "\u0110\u01b0\u1eddng M\u00f4n", "Minh Gi\u00e1o"};
    public static String[] schoolNames = actionNames;
    public static Object[] sectNames = actionNames;
    public static Object[] schools = actionNames;
    public static String[] typeNames = {"Ki\u1ebfm", "\u0110ao", "Th\u01b0\u01a1ng", "C\u00f4n", "Ph\u00e1p tr\u01b0\u1ee3ng", "\u00c1m kh\u00ed"};
    public static Object[] weaponTypes = typeNames;
    public static String[] categoryNames = typeNames;
    public static String[] kindNames = {"Nam", "N\u1eef"};
    public static String[] genderNames = kindNames;
    public static String[] sideNames = kindNames;
    // A family's or guild's positions: 0 its head (who alone manages it, GuildScreen.canUseSkill), the
    // officers, and last the plain member; setting a position offers all but the head's.
    public static String[] positionNames = {"Bang ch\u1ee7", "Ph\u00f3 bang ch\u1ee7", "Tr\u01b0\u1edfng l\u00e3o", "\u0110\u01b0\u1eddng ch\u1ee7", "Tinh anh", "Th\u00e0nh vi\u00ean"};
    public static String[] positionShortNames = {"BC", "PBC", "TL", "\u0110C", "TA", "TV"};
    public static String[] qualityNames = {"Th\u01b0\u1eddng", "T\u1ed1t", "Hi\u1ebfm", "Qu\u00fd", "Th\u1ea7n"};
    public static int[] qualityColors = {0xFFFFFF, 0x00FF00, 0x00AEEF, 0xC000FF, 0xFF8000};
    public static String[] factionNames = {"Ch\u00ednh ph\u00e1i", "T\u00e0 ph\u00e1i", "Trung l\u1eadp"};
    public static Object[] equipSlots = {"V\u0169 kh\u00ed", "M\u0169", "\u00c1o", "\u0110ai l\u01b0ng", "Gi\u00e0y", "D\u00e2y chuy\u1ec1n", "Nh\u1eabn", "Ng\u1ecdc b\u1ed9i", "H\u1ed9 uy\u1ec3n", "Th\u00fa c\u01b0\u1ee1i"};
    public static Object[] skillNames = {"Ch\u01b0\u1edfng ph\u00e1p", "Ki\u1ebfm ph\u00e1p", "\u0110ao ph\u00e1p", "Th\u01b0\u01a1ng ph\u00e1p", "N\u1ed9i c\u00f4ng", "Khinh c\u00f4ng", "Y thu\u1eadt", "\u0110\u1ed9c thu\u1eadt"};
    public static String[] statNames = new String[85];
    public static Object[] prefixes = {"", "[M\u1edbi] ", "[Hot] ", "[Ho\u00e0n th\u00e0nh] "};
    public static String[] statusNames = labels;
    /** Friend-list status label of a contact row, by the index its kind and rank give (0-6): friend, blacklist, master or apprentice, husband or wife, sworn sibling. */
    public static String[][] friendLabels = {{"B\u1ea1n b\u00e8", "S\u1ed5 \u0111en", "S\u01b0 ph\u1ee5", "\u0110\u1ed3 \u0111\u1ec7", "Phu qu\u00e2n", "N\u01b0\u01a1ng t\u1eed", "K\u1ebft b\u00e1i"}};
    public static String[] ICONS = {"", "\u2605", "\u2606", "\u25cf", "\u25cb"};

    /** Message buckets, one per chat channel; delays are the per-channel send interval in ms. */
    // Pages 3 and 4 are the family's and the guild's (the chat screen asks for a family on 3, a guild on 4);
    // on 5 a sender is on the same map (readMessage makes him dance there).
    public static String[] bucketNames = {"Th\u1ebf gi\u1edbi", "M\u1eadt", "\u0110\u1ed9i", "Gia t\u1ed9c", "Bang", "L\u00e2n c\u1eadn", "Loa", "H\u1ec7 th\u1ed1ng"};
    public static String[] chatTabs = bucketNames;
    public static String[] channelNames = {"Th\u1ebf gi\u1edbi", "M\u1eadt", "\u0110\u1ed9i", "Gia t\u1ed9c", "Bang", "L\u00e2n c\u1eadn", "Loa", "H\u1ec7 th\u1ed1ng", "L\u00e2n c\u1eadn"};
    public static int[] bucketLimits = {50, 30, 30, 30, 30, 30, 20, 50};
    public static int[] capacities = {50, 30, 30, 30, 30, 30, 20, 50};
    public static int[] maxCounts = capacities;
    public static int[] tabLimits = capacities;
    public static long[] delays = {10000L, 2000L, 2000L, 3000L, 10000L, 3000L, 30000L, 0L, 2000L};

    /** [divisor, decimals] per stat, as StringUtil.format and formatStat take them. */
    public static int[][] ranges = new int[85][];
    public static int[][] statRanges = ranges;
    /**
     * Rows of the pet attribute page (PetScreen.readStatValues): stat index, how its change is
     * sent (1 a short, 2 a byte less one) and how its value is sent (0 a byte, 1 a short, 2 an int).
     */
    public static byte[][] statTable = {{0, 2, 1}, {1, 2, 1}, {2, 2, 1}, {3, 2, 1}, {5, 1, 2}, {6, 1, 2}, {7, 1, 2}, {8, 1, 2}, {9, 1, 2}, {10, 1, 2}, {11, 1, 2}};
    public static int[] titleColors = {0xFFFFFF, 0x00FF00, 0x00AEEF, 0xC000FF, 0xFF8000, 0xFF0000};
    public static int[] titleLevels = titleColors;
    public static int[] codeToId = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
    /** The icons of the functions (Slot.slotLabels) by their id, as the stand-in's bar sends them. */
    public static short[] iconIds = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19};
    /** The icons of the shortcut page's commands tab, asked when the tab is shown (GameSession.canPerform(short[], boolean)). */
    public static short[] ACTION_CLOSE = iconIds;
    public static Object[] effectIds = {"0"};
    public static byte[] slotMap = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
    public static byte[] slotRemap = slotMap;

    /** Option menus of the settings screen: rows of {label, value}, 6, 7 and 9 rows. */
    public static String[][][] actionMenus = {
        {{"\u00c2m thanh", "M\u1edf"}, {"Rung", "M\u1edf"}, {"Hi\u1ec7n t\u00ean", "M\u1edf"}, {"Hi\u1ec7n m\u00e1u", "M\u1edf"}, {"Nh\u1eadn giao d\u1ecbch", "M\u1edf"}, {"Nh\u1eadn t\u1ed5 \u0111\u1ed9i", "\u0110\u00f3ng"}},
        {{"K\u00eanh th\u1ebf gi\u1edbi", "M\u1edf"}, {"K\u00eanh m\u1eadt", "M\u1edf"}, {"K\u00eanh \u0111\u1ed9i", "M\u1edf"}, {"K\u00eanh bang", "M\u1edf"}, {"K\u00eanh qu\u1ed1c gia", "M\u1edf"}, {"K\u00eanh gia t\u1ed9c", "M\u1edf"}, {"\u0110\u1ed9 kh\u00f3", "0"}},
        {{"Hi\u1ec7n ng\u01b0\u1eddi ch\u01a1i", "M\u1edf"}, {"Hi\u1ec7n qu\u00e1i", "M\u1edf"}, {"Hi\u1ec7n NPC", "M\u1edf"}, {"Hi\u1ec7u \u1ee9ng", "M\u1edf"}, {"B\u00f3ng", "M\u1edf"}, {"T\u1ef1 nh\u1eb7t", "M\u1edf"}, {"T\u1ef1 h\u1ed3i", "M\u1edf"}, {"Ch\u1ea5t l\u01b0\u1ee3ng", "Cao"}, {"Ti\u1ebft ki\u1ec7m pin", "\u0110\u00f3ng"}}
    };
    public static Object[] actionCodes = {"1", "2", "3", "4", "5", "6"};

    /** The NPC shop (mode 110) is titled names[action of the row that opened it]; the stand-in's shop row is 96. */
    static {
        String[] all = new String[128];
        for (int i = 0; i < all.length; i++) {
            all[i] = i < names.length ? names[i] : "";
        }
        all[96] = "Ti\u1ec7m t\u1ea1p h\u00f3a";
        names = all;
    }

    static {
        for (int i = 0; i < labels.length; i++) {
            labels[i] = "";
        }
        for (int i = 0; i < ranges.length; i++) {
            ranges[i] = new int[]{1, 0};
            statNames[i] = i < names.length ? names[i] : "";
        }
    }
}
