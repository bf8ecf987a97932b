package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The canvas's view of the start-up settings and shared resources (GameScreen.setScreen): the
 * font size and line height, the stored account (loginInfo = Config.values: [1] password,
 * [2] account id) and character ids (accountNames = Config.loginFields), a one-off login with a
 * given character id, and the images loaded around the menu, the store and the world.
 */
public final class Engine {
    public static final int fontSize = Config.fontSize;
    public static final int lineHeight = Config.lineHeight;
    public static String[] loginInfo = Config.values;
    public static String[] accountNames = Config.loginFields;
    /** Log in once with accountId as the character id instead of accountNames[0]. */
    public static boolean loginWithId;
    public static int accountId;
    /** Set when the player leaves the game (screen -11). */
    public static boolean quitting;
    public static Image storeIcons;
    /** The 8x8 status icons cut from Config.iconSheetPath, row by row. */
    public static final IconSheet statusIcons = new IconSheet(Config.iconSheetPath, 8, 8);

    public static void enterMenu() {
        Config.loadDialogImage();
    }

    public static void leaveMenu() {
        Config.clearPanelImage(false);
    }

    public static void loadStoreIcons(boolean load) {
        Config.setCoinImage(load);
        storeIcons = Config.coinImg;
    }

    public static void loadEffects(boolean load) {
        Config.loadSelectFontImage(load);
    }

    public static void clearCache() {
        Config.unloadTempImage();
    }

    /** Frames of an image cut into equal cells. */
    public static final class IconSheet {
        public final int columns;
        public final Image[] frames;

        IconSheet(Image sheet, int w, int h) {
            int cols = sheet == null ? 0 : sheet.getWidth() / w;
            int rows = sheet == null ? 0 : sheet.getHeight() / h;
            this.columns = cols;
            this.frames = new Image[cols * rows];
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols; c++) {
                    this.frames[r * cols + c] = Image.createImage(sheet, c * w, r * h, w, h, 0);
                }
            }
        }
    }
}
