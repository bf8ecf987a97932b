package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Pop-up option list over the bottom left of the screen. Up/down (and 2/8) move the cursor, fire,
 * the left soft key or another number key 1-9 choose; the right soft key cancels. getSelection gives, for the key
 * just handled, the chosen index, -2 for cancel or -1 for nothing chosen.
 * An entry whose disabled/itemStates slot holds its own index cannot be chosen.
 */
public class ChoiceMenu {
    public String[] options;
    public byte count;
    public byte itemCount;
    public byte selected;
    public byte level;
    public byte[] disabled;
    public byte[] itemStates;
    public byte[] initialSelection;
    private byte result = -1;
    private boolean started;
    private int top;

    public ChoiceMenu(String[] labels) {
        setItems(labels);
    }

    public void setItems(String[] labels) {
        options = labels == null ? new String[0] : labels;
        count = itemCount = (byte) options.length;
        selected = 0;
        result = -1;
        top = 0;
    }

    /** The ids that go with the options (ActionMode.menuArgs: an attachment's id per label). */
    public int[] values;

    public void setItems(int[] values) {
        this.values = values;
    }

    public boolean isDisabled(int i) {
        return (disabled != null && i < disabled.length && disabled[i] == i)
                || (itemStates != null && i < itemStates.length && itemStates[i] == i);
    }

    private void start() {
        if (!started) {
            started = true;
            if (initialSelection != null && initialSelection.length > 0 && initialSelection[0] >= 0 && initialSelection[0] < count) {
                selected = initialSelection[0];
            }
        }
    }

    public void handleKey(int key) {
        start();
        result = -1;
        if (count == 0) {
            if (key == -7) result = -2;
            return;
        }
        if (key == -1 || key == 50) {
            selected = (byte) (selected > 0 ? selected - 1 : count - 1);
        } else if (key == -2 || key == 56) {
            selected = (byte) (selected < count - 1 ? selected + 1 : 0);
        } else if (key == -5 || key == -6) {
            if (!isDisabled(selected)) result = selected;
        } else if (key == -7) {
            result = -2;
        } else if (key >= 49 && key <= 57 && key - 49 < count) {
            selected = (byte) (key - 49);
            if (!isDisabled(selected)) result = selected;
        }
        level = selected;
    }

    public void onKey(int key) { handleKey(key); }
    public void keyPressed(int key) { handleKey(key); }
    public void handleInput(int key) { handleKey(key); }
    public void update(int key) { handleKey(key); }

    public byte getSelection() {
        return result;
    }

    public byte getChoice() { return result; }
    public byte getResult() { return result; }

    /** Drops the choice made, so it is acted on once; every caller resets after each key, so the cursor stays where it is. */
    public void reset() {
        result = -1;
    }

    /** Keeps the cursor in range and on screen. */
    public void refresh() {
        start();
        if (selected >= count) selected = (byte) (count > 0 ? count - 1 : 0);
        int rows = visibleRows();
        if (selected < top) top = selected;
        if (selected >= top + rows) top = selected - rows + 1;
    }

    public void update() { refresh(); }
    public void render() { refresh(); }
    public void draw() { refresh(); }
    public void show() { refresh(); }

    public void dispose() {
        options = new String[0];
        count = itemCount = 0;
        result = -1;
    }

    public void close() { dispose(); }
    /** The family screen's name for reset, which it calls after each key (GuildScreen states 1 and 4). */
    public void release() { reset(); }

    private int visibleRows() {
        return Math.max(1, 240 / (Config.font.getHeight() + 4));
    }

    public void paint(Graphics g) {
        refresh();
        int lh = Config.font.getHeight() + 4;
        int w = 60;
        for (int i = 0; i < count; i++) {
            if (options[i] != null) w = Math.max(w, Config.font.stringWidth(options[i]) + 16);
        }
        w = Math.min(w, 236);
        int rows = Math.min(count, visibleRows());
        int h = rows * lh + 4;
        int x = 2;
        int y = 294 - h;
        g.setColor(Draw.PANEL);
        g.fillRect(x, y, w, h);
        g.setColor(Draw.BORDER);
        g.drawRect(x, y, w - 1, h - 1);
        g.setFont(Config.font);
        for (int r = 0; r < rows; r++) {
            int i = top + r;
            int yy = y + 2 + r * lh;
            if (i == selected) {
                g.setColor(Draw.HL_FILL);
                g.fillRect(x + 2, yy, w - 4, lh);
                g.setColor(Draw.HL_EDGE);
                g.drawRect(x + 2, yy, w - 5, lh - 1);
            }
            g.setColor(isDisabled(i) ? 8421504 : 16777215);
            if (options[i] != null) g.drawString(options[i], x + 8, yy + 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void draw(Graphics g) { paint(g); }
}
