package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A progress bar. Started with a stage and a total, it fills over the configured time (and
 * starts again when looping); animateTo moves it to a value, setValue sets a value (value 0 is
 * also the player's money, read as money). Nothing is drawn until it is started. Style 1 draws a thin bar on the title screen, style 0 a bar above the
 * soft keys.
 */
public class LoadingBar {
    public int money;
    public Object buffer;
    public byte style;
    public byte stage;
    public int y = 300;
    public int period = 1000;
    public boolean loop;
    public int total = 100;
    public int[] values = new int[4];
    public int target;
    public int shown;
    private long startTime;

    public void setStyle(byte s) {
        style = s;
    }

    /** Bar at height y, filling in `ms` milliseconds, looping if asked. */
    public void configure(int y, int ms, boolean loop) {
        this.y = y;
        this.period = Math.max(1, ms);
        this.loop = loop;
    }

    public void start(byte stage, int total) {
        this.stage = stage;
        this.total = Math.max(1, total);
        shown = 0;
        target = this.total;
        startTime = System.currentTimeMillis();
        buffer = this;
    }

    public void setStage(byte s) {
        stage = s;
        shown = 0;
        startTime = System.currentTimeMillis();
        buffer = this;
    }

    public void animateTo(byte s, int value, boolean animate) {
        stage = s;
        target = value;
        if (!animate) shown = value;
        startTime = System.currentTimeMillis();
        buffer = this;
    }

    public void setValue(byte i, int v) {
        if (i >= 0 && i < values.length) values[i] = v;
        if (i == 0) money = v;
    }

    /** Current fill, 0..total. */
    public int progress() {
        if (buffer == null) return 0;
        long t = System.currentTimeMillis() - startTime;
        if (loop) t %= period;
        int timed = (int) Math.min(total, t * total / period);
        if (target < total) {
            if (shown < target) shown += Math.max(1, (target - shown) / 4);
            return Math.min(shown, timed);
        }
        return timed;
    }

    /** Draws the bar while it runs; a bar that does not loop goes away a moment after it fills. */
    public void draw(Graphics g) {
        if (buffer == null) return;
        if (!loop && System.currentTimeMillis() - startTime > period + 1500) {
            buffer = null;
            return;
        }
        int w = style == 1 ? 140 : 200;
        int x = (240 - w) / 2;
        int h = style == 1 ? 4 : 6;
        int by = style == 1 ? 320 - y : y;
        g.setColor(Draw.BAR);
        g.fillRect(x, by, w, h);
        g.setColor(Draw.GOLD);
        g.fillRect(x, by, w * progress() / Math.max(1, total), h);
        g.setColor(Draw.BORDER);
        g.drawRect(x - 1, by - 1, w + 1, h + 1);
    }

    public void paint(Graphics g) {
        draw(g);
    }
}
