package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The statics are the options table of the settings page (Config.menuTable and
 * Config.setOptionValue under the names GameScreen uses). An instance is the guide the server
 * sends with the login (cmd 625): steps [byte n][n x (str quest name, str hint)]; the hint of the
 * current step is drawn over the menu screens until the named quest has been taken.
 */
public final class Settings {
    public static final String[][][] values = Config.menuTable;
    public static final int boxHeight = Config.boxHeight;

    public static void set(byte group, byte option, byte value) {
        Config.setOptionValue(group, option, value);
    }

    private String[] quests;
    private String[] hints;
    private int step;
    private String[] lines;
    private int shown;

    public Settings(GameSession session) {
    }

    public final void load(PacketBuffer in) {
        int n = in.readByte();
        this.quests = new String[n < 0 ? 0 : n];
        this.hints = new String[this.quests.length];
        for (int i = 0; i < this.quests.length; i++) {
            this.quests[i] = in.readString();
            this.hints[i] = in.readString();
        }
        this.step = 0;
        this.refresh();
    }

    /** A quest was taken: the step that waited for it is done. */
    public final void notifyCompleted(String quest) {
        if (this.quests != null && this.step < this.quests.length && quest != null && quest.equals(this.quests[this.step])) {
            this.step++;
            this.refresh();
        }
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
    public final boolean hasPending() { // GAP: which guide steps the canvas hands to screen 12 (no piece shows it)
        return false;
    }

    /** Moves on to the step that hasPending announced. */
    public final void startNext() { // GAP: what starting the pending guide step does (no piece shows it)
    }

    /** Shows the current step's hint again (screen 12 opened): it is drawn for another ten seconds. */
    public final void show() {
        this.shown = 0;
    }

    /** The canvas opened the place numbered n (a screen or menu the guide may point at). */
    public final void trigger(int n) { // GAP: which guide steps the canvas's numbered triggers complete (no piece shows it)
    }

    /** The canvas entered menu mode mode. */
    public final void onModeOpened(int mode) { // GAP: what the guide does when a menu mode opens (no piece shows it)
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

    public final void dispose() {
        this.quests = null;
        this.hints = null;
        this.lines = null;
    }
}
