package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of the session's sub-screens that run inside the canvas (mode 30): it holds the session's
 * reader, writer and connection, the layout loaded for the screen and its option menu, and the
 * steps every such screen takes: open, read a reply, act on it after the reply, confirm, leave.
 */
public abstract class BaseScreen implements KeyHandler {
    public GameSession session;
    public GameScreen gameScreen;
    public GameScreen cursor;
    public PacketBuffer reader;
    public PacketBuffer packet;
    public PacketBuffer writer;
    public Connection2 net;
    public Connection2 connection;
    public ResourceFile menu;
    public ResourceFile dialog;
    public ChoiceMenu confirm;
    public long countdownSeconds;
    public long countdownStart;

    public BaseScreen(GameSession session) {
        this.session = session;
        this.gameScreen = this.cursor = session.gameData;
        this.reader = session.reader;
        this.packet = this.writer = session.outPacket;
        this.net = this.connection = session.connection2;
    }

    public abstract void paint(Graphics g);

    public abstract void handleKey(int key);

    /** Reads the server's reply to this screen from the session's reader. */
    public abstract void handleCommand(int command);

    /** Runs once the reply has been read, when the canvas takes it up. */
    public abstract void update(int command);

    /** Sends the request again after the player confirmed the server's question. */
    public abstract void reload();

    /** Entered when the canvas opens this screen's mode. */
    public abstract void open();

    public final void onShopAction(int key) {
        this.handleKey(key);
    }

    public final void onMapAction(int key) {
        this.handleKey(key);
    }

    public final void setStatus(byte mode) {
        this.session.setMode(mode);
    }

    public final void showMessage(String text) {
        this.session.messageBox.show(text);
    }

    /** A question whose answer comes back through the dialog code (CommandDispatcher). */
    public final void showPrompt(String text, int code) {
        this.session.messageBox.showDialog(text, code);
    }

    public final void showOptions(String[] options) {
        this.confirm = new ChoiceMenu(options);
        this.gameScreen.optionMenu = this.confirm;
    }

    /** Loads the screen's layout into the canvas, where getItemAt/getCostItem find its widgets. */
    public final void loadPack(String path) {
        if (path.charAt(0) != '/') {
            path = "/" + path;
        }
        ResourceFile layout = new ResourceFile();
        layout.load(path);
        this.gameScreen.menu = this.menu = this.dialog = layout;
    }

    public final void loadResource(String path) {
        this.loadPack(path);
    }

    /** Switches the canvas to this screen's menu mode. */
    public final void openSubScreen(short mode) {
        this.gameScreen.setCursor(mode);
    }

    public final void sendQuery(short mode) {
        this.openSubScreen(mode);
    }

    /** Leaves the screen and returns to the play screen. */
    public final void close() {
        this.resetState();
        this.gameScreen.setScreen((short) 11, true);
    }

    public final void goBack() {
        this.close();
    }

    protected void release() {
        this.menu = null;
        this.dialog = null;
        if (this.gameScreen != null && this.gameScreen.optionMenu == this.confirm) {
            this.gameScreen.optionMenu = null;
        }
        this.confirm = null;
        this.countdownSeconds = 0L;
    }

    protected void resetState() {
        this.release();
    }

    public final void dispose() {
        this.resetState();
    }
}
