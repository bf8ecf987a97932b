package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The statics are the options table of the settings page (Config.menuTable and
 * Config.setOptionValue under the names GameScreen uses). An instance is the guide the server
 * sends with the login (cmd 625): steps [byte n][n x (str quest name, str hint, byte place,
 * short mode)]; the hint of the current step is drawn over the play screen until the step is done:
 * the named quest has been taken, the canvas opened place number place (its trigger calls; 0 for
 * none) or menu mode mode (-1 for none). Each new step is first announced on the full map (screen
 * 12) when the play screen next opens.
 */
public final class Settings {
    public static final String[][][] values = Config.menuTable;
    public static final int boxHeight = Config.boxHeight;

    public static void set(byte group, byte option, byte value) {
        Config.setOptionValue(group, option, value);
    }

    private String[] quests;
    private String[] hints;
    private byte[] places;
    private short[] modes;
    private boolean pending;
    private int step;
    private String[] lines;
    private int shown;

    public Settings(GameSession session) {
    }

    public final void load(PacketBuffer in) {
        int n = in.readByte();
        this.quests = new String[n < 0 ? 0 : n];
        this.hints = new String[this.quests.length];
        this.places = new byte[this.quests.length];
        this.modes = new short[this.quests.length];
        for (int i = 0; i < this.quests.length; i++) {
            this.quests[i] = in.readString();
            this.hints[i] = in.readString();
            this.places[i] = in.readByte();
            this.modes[i] = in.readShort();
        }
        this.step = 0;
        this.pending = this.quests.length > 0;
        this.refresh();
    }

    /** A quest was taken: the step that waited for it is done. */
    public final void notifyCompleted(String quest) {
        if (this.quests != null && this.step < this.quests.length && quest != null && quest.equals(this.quests[this.step])) {
            this.next();
        }
    }

    /** The current step is done: the next one is announced when the play screen next opens. */
    private void next() {
        this.step++;
        this.pending = this.step < this.quests.length;
        this.refresh();
    }

    /** Wraps the current step's hint. */
    public final void refresh() {
        if (this.hints == null || this.step >= this.hints.length) {
            this.lines = null;
            return;
        }
        this.lines = StringUtil.wrap(this.hints[this.step], 220);
        this.shown = 0;
    }

    /** Counts the frames the current hint has been up; it is drawn for ten seconds after each refresh. */
    public final void update() {
        if (this.lines != null) {
            this.shown++;
        }
    }

    /** True when a guide step waits to be shown on its own screen (12) before the play screen. */
    public final boolean hasPending() {
        return this.pending && this.lines != null;
    }

    /** Moves on to the step that hasPending announced. */
    public final void startNext() {
        this.pending = false;
        this.shown = 0;
    }

    /** Shows the current step's hint again (screen 12 opened): it is drawn for another ten seconds. */
    public final void show() {
        this.shown = 0;
    }

    /** The canvas opened the place numbered n (a screen or menu the guide may point at). */
    public final void trigger(int n) {
        if (this.places != null && this.step < this.places.length && this.places[this.step] != 0 && this.places[this.step] == n) {
            this.next();
        }
    }

    /** The canvas entered menu mode mode. */
    public final void onModeOpened(int mode) {
        if (this.modes != null && this.step < this.modes.length && this.modes[this.step] >= 0 && this.modes[this.step] == mode) {
            this.next();
        }
    }

    public final void paint(Graphics g) {
        if (this.lines == null || this.shown > 100) {
            return;
        }
        int h = Config.rowHeight + 2;
        int top = 296 - h * this.lines.length - 8;
        Draw.fillPanel(6, top, 228, h * this.lines.length + 6, 2048595, g);
        for (int i = 0; i < this.lines.length; i++) {
            Draw.drawText(this.lines[i], 12, top + 3 + h * i, 20, -1, 16776960, g);
        }
    }

    /** A new character's intro (GameSession.readOnly, until fire or a soft key): the current step's hint in a box. */
    public final void paintIntro(Graphics g) {
        if (this.hints != null && this.step < this.hints.length) {
            Draw.drawMessageBox(g, this.hints[this.step], "Xa\u0301c nh\u00e2\u0323n", null);
        }
    }

    public final void dispose() {
        this.quests = null;
        this.hints = null;
        this.places = null;
        this.modes = null;
        this.lines = null;
    }
}
