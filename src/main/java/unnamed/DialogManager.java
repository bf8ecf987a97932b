package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The display manager (also called DisplayManager): it starts the program with the title menu
 * (SecurityMenu, drawn on its own canvas), opens the account forms, enters the game canvas
 * (GameScreen) after the login, shows forms and alerts, keeps the canvas text input, and leaves
 * through GameMIDlet.quit().
 */
public final class DialogManager {
    private static DialogManager instance;
    private static InputField inputField;
    public final Display display;
    private GameScreen game;
    private Title title;
    private final AccountService accounts = new AccountService();

    private DialogManager() {
        this.display = Display.getDisplay(GameMIDlet.getInstance());
    }

    public static DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    /** Title menu first; the game canvas is built when the player logs in (enterGame). */
    public final void start() {
        Config.loadSettings();
        this.openTitle();
    }

    /** The title menu on its own canvas (at the start, and again when the game stops). */
    private void openTitle() {
        Config.loadImages1();
        Config.loadMenuImages();
        SecurityMenu.getInstance().setScreen((byte) 1, (byte) 0);
        this.title = new Title();
        this.show(this.title);
        new Thread(this.title).start();
    }

    /** Leaves the title for the game canvas: screen 7 connects, 31 checks the version and logs in. */
    public final void enterGame() {
        if (this.title != null) {
            this.title.running = false;
            this.title = null;
            SecurityMenu.getInstance().release();
            Config.unloadMenuImages();
        }
        if (this.game == null) {
            this.game = new GameScreen();
        }
        this.show(this.game);
    }

    /** Back to the title canvas after an account form, when the game has not started. */
    public final void showTitle() {
        if (this.title != null) {
            this.show(this.title);
        } else if (this.game != null) {
            this.show(this.game);
        }
    }

    /** An alert over the title (or game) canvas, which comes back when it ends. */
    public final void alert(String text) {
        Alert a = new Alert("");
        a.setString(text);
        a.setTimeout(2000);
        Displayable next = this.title != null ? (Displayable) this.title : this.game;
        if (next != null) {
            this.display.setCurrent(a, next);
        } else {
            this.display.setCurrent(a);
        }
    }

    public final void show(Displayable d) {
        this.display.setCurrent(d);
    }

    public final void open(InputForm form) {
        this.show(form);
    }

    public final void showDialog(InputDialog dialog) {
        this.show(dialog);
    }

    /** Closes a form or dialog and returns to the game canvas. */
    public final void closeDialog() {
        this.showTitle();
    }

    /** The canvas on screen: the title while it runs, else the game. */
    public final Object getCanvas() {
        return this.title != null ? (Object) this.title : this.game;
    }

    /** The canvas text input, made once (GameScreen calls this while it is built). */
    public static InputField createInputField() {
        if (inputField == null) {
            inputField = new InputField();
        }
        return inputField;
    }

    public static InputField getInputBox() {
        return createInputField();
    }

    public static InputField current() {
        return createInputField();
    }

    /**
     * The game's stop (GameScreen.stopGame: log out, the network error of screen 100) goes back to
     * the title, where one logs in again; Quit on the title ends the program.
     */
    public final void exit() {
        if (this.game != null) {
            this.game = null;
            this.openTitle();
            return;
        }
        if (this.title != null) {
            this.title.running = false;
        }
        GameMIDlet.getInstance().quit();
    }

    /** Icon numbers of the title menu (Config.loadMenuImages) and of the login screen (Config.mainMenuIcons order). */
    private static final int MENU_START = 0, MENU_QUICK_IN = 1, MENU_FIX_GAME = 2, MENU_HELP = 3, MENU_QUIT = 4, MENU_QUICK_REGISTER = 5;
    private static final int LOGIN_ACCOUNT = 0, LOGIN_PASSWORD = 1, LOGIN_IN = 2, LOGIN_PERSON = 3, LOGIN_REGISTER = 4,
            LOGIN_CHANGE_PASSWORD = 5, LOGIN_NET_HELP = 6, LOGIN_FIX_GAME = 7;

    private void openForm(byte mode, String text) {
        this.show(new AuthForm(this.accounts, SecurityMenu.getInstance(), mode, text));
    }

    /** Title menu keys (SecurityMenu state 1). */
    private void titleMenuKey(SecurityMenu menu, int key) {
        // the checking form (AuthForm 6) leaves the title with screenId 1, where handleKey takes no key
        menu.screenId = 0;
        if (menu.phase == 4) {
            if (DataCache.status == 5) {
                menu.phase = 0;
            }
            return;
        }
        if (key == -7) {
            // the right soft key opens the credits, whose back key returns here (setScreen(1, 5))
            menu.setScreen((byte) 5, (byte) 1);
            return;
        }
        byte chosen = menu.handleKey(key);
        if (chosen < 0) {
            return;
        }
        int[] items = SecurityMenu.checkAccount() == 0 ? Config.accountMenuItems : Config.guestMenuItems;
        switch (items[chosen]) {
            case MENU_START:
                menu.setScreen((byte) 3, (byte) 1);
                break;
            case MENU_QUICK_IN:
                if (!this.accounts.login()) {
                    menu.setScreen((byte) 3, (byte) 1);
                }
                break;
            case MENU_FIX_GAME:
                // the repair steps of DataCache.poll run again from the first
                DataCache.status = 0;
                menu.waitFrames = 0;
                menu.phase = 4;
                break;
            case MENU_HELP:
                menu.setScreen((byte) 4, (byte) 1);
                break;
            case MENU_QUIT:
                this.exit();
                break;
            case MENU_QUICK_REGISTER:
                // a password only: the server makes the account (AccountService.register without a name)
                this.openForm((byte) 18, "\u0110\u0103ng ky\u0301 nhanh");
                break;
        }
    }

    /** Login screen keys (SecurityMenu state 3): fields, then the two rows of buttons. */
    private void loginKey(SecurityMenu menu, int key) {
        if (menu.screenId == 7) {
            if (DataCache.status == 5) {
                menu.screenId = 0;
            }
            return;
        }
        int count = Config.mainMenuIcons.length;
        switch (key) {
            case -7:
                menu.setScreen((byte) 1, (byte) 3);
                return;
            case -1:
            case -3:
            case 50:
            case 52:
                menu.selectedMenu = (byte) (menu.selectedMenu > 0 ? menu.selectedMenu - 1 : count - 1);
                return;
            case -2:
            case -4:
            case 54:
            case 56:
                menu.selectedMenu = (byte) (menu.selectedMenu < count - 1 ? menu.selectedMenu + 1 : 0);
                return;
            case -5:
            case -6:
            case 53:
                break;
            default:
                return;
        }
        switch (menu.selectedMenu) {
            case LOGIN_ACCOUNT:
                this.openForm((byte) 3, "\u0110\u0103ng nh\u00e2\u0323p");
                break;
            case LOGIN_PASSWORD:
                // the account and password checked by the form's rules only; it returns to the title
                this.openForm((byte) 6, "Ki\u00ea\u0309m tra ta\u0300i khoa\u0309n");
                break;
            case LOGIN_IN:
                if (!this.accounts.login()) {
                    this.openForm((byte) 3, "\u0110\u0103ng nh\u00e2\u0323p");
                }
                break;
            case LOGIN_PERSON:
                menu.setScreen((byte) 18, (byte) 3);
                break;
            case LOGIN_REGISTER:
                this.openForm((byte) 4, "\u0110\u0103ng ky\u0301");
                break;
            case LOGIN_CHANGE_PASSWORD:
                this.openForm((byte) 5, "\u0110\u00f4\u0309i m\u00e2\u0323t kh\u00e2\u0309u");
                break;
            case LOGIN_NET_HELP:
                menu.setScreen((byte) 4, (byte) 3);
                break;
            case LOGIN_FIX_GAME:
                DataCache.status = 0;
                menu.waitFrames = 0;
                menu.screenId = 7;
                break;
        }
    }

    /** The AuthForm mode of each SecurityMenu.securityItems entry (the ten explanations of SecurityMenu.warningTexts). */
    private static final byte[] SECURITY_MODES = {21, 28, 29, 22, 23, 24, 25, 26, 27, 30};

    /** Account-security keys: the list (SecurityMenu state 18) and an item's explanation (state 19), whose confirm opens its form. */
    private void securityKey(SecurityMenu menu, int key) {
        int count = SECURITY_MODES.length;
        switch (key) {
            case -7:
                menu.setScreen(menu.state == 19 ? (byte) 18 : (byte) 3, menu.state);
                return;
            case -1:
            case -3:
            case 50:
            case 52:
                if (menu.state == 18) {
                    menu.stepCounter = (byte) (menu.stepCounter > 0 ? menu.stepCounter - 1 : count - 1);
                }
                return;
            case -2:
            case -4:
            case 54:
            case 56:
                if (menu.state == 18) {
                    menu.stepCounter = (byte) (menu.stepCounter < count - 1 ? menu.stepCounter + 1 : 0);
                }
                return;
            case -5:
            case -6:
            case 53:
                if (menu.state == 18) {
                    menu.showWarning();
                } else {
                    this.openForm(SECURITY_MODES[menu.stepCounter], SecurityMenu.securityItems[menu.stepCounter]);
                }
                return;
            default:
                return;
        }
    }

    /** The title canvas: paints SecurityMenu's screen about ten times a second and hands it the keys. */
    private final class Title extends GameCanvas implements Runnable {
        volatile boolean running = true;
        private int pendingKey = -1000;
        private final Object keyLock = new Object();

        Title() {
            super(false);
            this.setFullScreenMode(true);
        }

        protected final void keyPressed(int key) {
            synchronized (this.keyLock) {
                this.pendingKey = key;
            }
        }

        public final void run() {
            Graphics g = this.getGraphics();
            UiSkinRenderer.getInstance().setGraphics(g);
            while (this.running) {
                long t = System.currentTimeMillis();
                SecurityMenu menu = SecurityMenu.getInstance();
                if (Session.dirty && !accounts.isBusy()) {
                    // an account form has closed: the title takes the display back
                    Session.dirty = false;
                    if (display.getCurrent() instanceof AuthForm) {
                        show(this);
                    }
                }
                int key;
                synchronized (this.keyLock) {
                    key = this.pendingKey;
                    this.pendingKey = -1000;
                }
                try {
                    if (key != -1000) {
                        switch (menu.state) {
                            case 1:
                                titleMenuKey(menu, key);
                                break;
                            case 3:
                                loginKey(menu, key);
                                break;
                            case 4:
                                menu.onHelpKey(key);
                                break;
                            case 5:
                                menu.handleCreditsKey(key);
                                break;
                            case 18:
                            case 19:
                                securityKey(menu, key);
                                break;
                            default:
                                break;
                        }
                    }
                    if (!this.running) {
                        return;
                    }
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                    switch (menu.state) {
                        case 1:
                            menu.drawMainMenu(g);
                            break;
                        case 3:
                            menu.drawMainScreen(g);
                            break;
                        case 4:
                            menu.drawHelp(g);
                            break;
                        case 5:
                            menu.drawCredits(g);
                            break;
                        case 18:
                        case 19:
                            menu.drawSecurity(g);
                            break;
                        default:
                            break;
                    }
                    this.flushGraphics();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                long wait = 100L - (System.currentTimeMillis() - t);
                try {
                    Thread.sleep(wait > 10L ? wait : 10L);
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
