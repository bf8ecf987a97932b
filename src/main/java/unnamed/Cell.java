package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Choice list of a layout (kind 8): option labels, a cursor (index) and the chosen options.
 * listMode 0 allows one choice, 1 several. Also the base of table cells (Cell2), which can
 * carry a countdown.
 */
public class Cell extends Widget {
    public String[] labels = new String[0];
    public boolean[] chosen = new boolean[0];
    public byte listMode;
    public int index;
    public short bodyHeight;
    public long countdownEnd;
    public boolean countdown;

    protected void onLoad() {
        focusable = true;
    }

    public void setItems(String[] items, Object unused) {
        labels = items == null ? new String[0] : items;
        chosen = new boolean[labels.length];
        index = 0;
        adjustLayout();
    }

    public void setOptions(String[] items, Object unused) {
        setItems(items, unused);
    }

    /** Chosen option indexes, -1 filling the unused places; null when nothing is chosen. */
    public byte[] getAnswers() {
        byte[] out = new byte[labels.length];
        int n = 0;
        for (int i = 0; i < chosen.length; i++) {
            if (chosen[i]) out[n++] = (byte) i;
        }
        if (n == 0) return null;
        for (int i = n; i < out.length; i++) out[i] = -1;
        return out;
    }

    public byte[] getSelectedIndexes() { return getAnswers(); }
    /** The selector's value (RechargeScreen reads [0]): the chosen options, else the one under the cursor. */
    public byte[] getValues() {
        byte[] chosen = getAnswers();
        return chosen != null ? chosen : new byte[] {(byte) index};
    }

    public void refresh() {
        if (chosen.length != labels.length) chosen = new boolean[labels.length];
        if (index >= labels.length) index = labels.length - 1;
        if (index < 0) index = 0;
    }

    public void adjustLayout() {
        bodyHeight = (short) (labels.length * lineHeight());
        if (height < bodyHeight) height = bodyHeight;
    }

    /** Shows a count of seconds left (timed) from now on. */
    public void setCountdown(int seconds, boolean timed) {
        countdown = timed;
        countdownEnd = System.currentTimeMillis() + seconds * 1000L;
    }

    public int secondsLeft() {
        long ms = countdownEnd - System.currentTimeMillis();
        return ms > 0 ? (int) (ms / 1000) : 0;
    }

    public boolean keyEvent(int key) {
        if (labels.length == 0) return false;
        if ((key == -1 || key == 50) && index > 0) {
            index--;
            return true;
        }
        if ((key == -2 || key == 56) && index < labels.length - 1) {
            index++;
            return true;
        }
        if (key == -5 || key == 53) {
            refresh();
            if (listMode == 0) {
                for (int i = 0; i < chosen.length; i++) chosen[i] = false;
                chosen[index] = true;
            } else {
                chosen[index] = !chosen[index];
            }
            return false;
        }
        return false;
    }

    public void paint(Graphics g) {
        refresh();
        int ty = topY() + 1;
        int lh = lineHeight();
        for (int i = 0; i < labels.length; i++) {
            int yy = ty + i * lh;
            if (i == index && focused) {
                g.setColor(SELECT_COLOR);
                g.fillRect(x, yy, width, lh);
            }
            g.setColor(FRAME_COLOR);
            if (listMode == 0) g.drawArc(x + 2, yy + 2, 8, 8, 0, 360);
            else g.drawRect(x + 2, yy + 2, 8, 8);
            if (chosen[i]) g.fillRect(x + 4, yy + 4, 5, 5);
            text(g, labels[i] == null ? "" : labels[i], x + 14, yy, TEXT_COLOR);
        }
    }
}
