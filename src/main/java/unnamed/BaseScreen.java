package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of the session's sub-screens that run inside the canvas (mode 30): it holds the session's
 * reader, writer and connection, the layout loaded for the screen and its option menu, and the
 * steps every such screen takes: open, read a reply, act on it after the reply, confirm, leave.
 * The panels whose pages the server sends whole (ImageCache, CharacterInfo, ItemBank, MapView,
 * TradeState, TextFormatter, WorldState, ActorLayer, StateMachine) read one block per reply:
 * [byte kind] then, for kind 0 (a page) [byte page][str title][short n][n x str row][byte m][m x str option],
 * kind 1 (a message) [str text], kind 2 (a question, answered through the dialog code = the command)
 * [str text], kind 3 (close the page). A choice goes back under the panel's first command as
 * [int row][byte option][boolean confirmed].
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

    public String title;
    public String[] rows;
    public String[] options;
    public int row;
    public byte page;
    public boolean visible;
    /** The panel's first command (its requests) and first menu mode (its pages). */
    protected int baseCommand;
    protected short baseMode;
    private int lastRow;
    private byte lastOption;

    /** For a record that is only read and drawn (CharacterInfo of another player). */
    protected BaseScreen() {
    }

    public BaseScreen(GameSession session) {
        this.session = session;
        this.gameScreen = this.cursor = session.gameData;
        this.reader = session.reader;
        this.packet = this.writer = session.outPacket;
        this.net = this.connection = session.connection2;
    }

    public void paint(Graphics g) {
        this.paintPanel(g);
    }

    public void handleKey(int key) {
        this.panelKey(key);
    }

    /** Reads the server's reply to this screen from the session's reader. */
    public void handleCommand(int command) {
        this.panelReply(command);
    }

    /** Runs once the reply has been read, when the canvas takes it up. */
    public void update(int command) {
        this.showPage();
    }

    /** Sends the request again after the player confirmed the server's question. */
    public void reload() {
        this.resendConfirmed(true);
    }

    /** Entered when the canvas opens this screen's mode: asks the server, unless the mode is its page being shown. */
    public void open() {
        if (!this.visible) {
            this.request();
        }
    }

    /** Entered through one of the panel's modes (baseMode + page). */
    public final void open(int mode) {
        this.page = (byte) (mode - this.baseMode);
        this.open();
    }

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
        this.visible = false;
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
    }

    protected void resetState() {
        this.release();
    }

    public void dispose() {
        this.resetState();
    }

    /** Reads one panel block; a page is shown at once in the panel's mode. Returns the kind. */
    protected final byte readPanel(PacketBuffer in, int command) {
        byte kind = in.readByte();
        switch (kind) {
            case 0:
                this.page = in.readByte();
                this.title = in.readString();
                this.rows = new String[in.readShort()];
                for (int i = 0; i < this.rows.length; i++) {
                    this.rows[i] = in.readString();
                }
                this.options = new String[in.readByte()];
                for (int i = 0; i < this.options.length; i++) {
                    this.options[i] = in.readString();
                }
                if (this.row >= this.rows.length) {
                    this.row = 0;
                }
                this.confirm = null;
                break;
            case 1:
                this.showMessage(in.readString());
                break;
            case 2:
                this.showPrompt(in.readString(), command);
                break;
            default:
                this.rows = null;
                this.options = null;
                break;
        }
        return kind;
    }

    /** Reply handling shared by the panels: read, end the wait, show the page or leave. */
    protected final void panelReply(int command) {
        this.setStatus((byte) 0);
        byte kind = this.readPanel(this.reader, command);
        if (kind == 0) {
            this.showPage();
        } else if (kind == 3 && this.visible) {
            this.close();
        }
    }

    /** Opens the canvas mode of the current page. */
    protected final void showPage() {
        if (this.rows != null && this.baseMode > 0) {
            this.visible = true;
            this.gameScreen.setCursor((short) (this.baseMode + this.page));
        }
    }

    /** Asks the server for the panel (row -1, option 0). */
    protected final void request() {
        this.sendChoice(-1, (byte) 0, false);
    }

    protected final void sendChoice(int r, byte option, boolean confirmed) {
        this.lastRow = r;
        this.lastOption = option;
        this.setStatus(GameSession.stateReady);
        this.packet.reset();
        this.packet.writeInt(r);
        this.packet.writeByte(option);
        this.packet.writeBoolean(confirmed);
        this.net.send(this.baseCommand, this.packet.toBytes());
    }

    /** The last choice again, confirmed (the player said yes to the server's question). */
    protected final void resendConfirmed(boolean yes) {
        if (yes) {
            this.sendChoice(this.lastRow, this.lastOption, true);
        }
    }

    /** Keys of a page: up and down move, fire opens the options (or sends the row), back leaves. */
    protected final void panelKey(int key) {
        if (this.confirm != null) {
            this.confirm.handleKey(key);
            byte choice = this.confirm.getChoice();
            if (choice == -2) {
                this.confirm = null;
            } else if (choice >= 0) {
                this.confirm = null;
                this.sendChoice(this.row, choice, false);
            }
            return;
        }
        int n = this.rows == null ? 0 : this.rows.length;
        switch (key) {
            case -1:
            case 50:
                if (n > 0) {
                    this.row = this.row > 0 ? this.row - 1 : n - 1;
                }
                break;
            case -2:
            case 56:
                if (n > 0) {
                    this.row = this.row < n - 1 ? this.row + 1 : 0;
                }
                break;
            case -5:
            case -6:
            case 53:
                if (n == 0) {
                    break;
                }
                if (this.options != null && this.options.length > 0) {
                    this.confirm = new ChoiceMenu(this.options);
                } else {
                    this.sendChoice(this.row, (byte) 0, false);
                }
                break;
            case -7:
                this.visible = false;
                this.close();
                break;
            default:
                break;
        }
    }

    /** Title, the rows with the selected one marked, and the option menu when open. */
    protected final void paintPanel(Graphics g) {
        Draw.drawTitle(this.title == null ? "" : this.title, g);
        if (this.rows != null) {
            int h = Config.rowHeight + 4;
            int visibleRows = (296 - 32) / h;
            int first = this.row < visibleRows ? 0 : this.row - visibleRows + 1;
            for (int i = first, y = 32; i < this.rows.length && i < first + visibleRows; i++, y += h) {
                if (i == this.row) {
                    Draw.fillPanel(4, y - 1, 232, h, 4934475, g);
                }
                Draw.drawText(this.rows[i], 8, y, 20, -1, i == this.row ? 16777215 : 14327619, g);
            }
        }
        if (this.confirm != null) {
            this.confirm.paint(g);
        }
    }
}
