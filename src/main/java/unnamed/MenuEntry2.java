package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Title grid of a layout (kind 11): names in a grid of cells with a value and colour each,
 * a cursor moved with the arrow keys (getRow/getCol/getIndex).
 */
public class MenuEntry2 extends Widget {
    public String[] names = new String[0];
    public int[] values;
    public int[] colors;
    public int columns = 2;
    public int cur;
    public int topRow;

    protected void onLoad() {
        focusable = true;
        try {
            columns = Math.max(1, Integer.parseInt(caption.trim()));
        } catch (Exception e) {
            columns = 2;
        }
        caption = "";
    }

    public void setTable(String[] names, int[] values, Object unused, int[] colors) {
        this.names = names == null ? new String[0] : names;
        this.values = values;
        this.colors = colors;
        cur = 0;
        topRow = 0;
    }

    public int getIndex() { return names.length == 0 ? -1 : cur; }
    public int getRow() { return cur / columns; }
    public int getCol() { return cur % columns; }

    private int rowsShown() {
        return Math.max(1, (height - 2) / lineHeight());
    }

    public boolean keyEvent(int key) {
        int n = names.length;
        int c = cur;
        if (key == -1 || key == 50) c -= columns;
        else if (key == -2 || key == 56) c += columns;
        else if (key == -3 || key == 52) c--;
        else if (key == -4 || key == 54) c++;
        else return false;
        if (c < 0 || c >= n) return false;
        cur = c;
        int r = getRow();
        if (r < topRow) topRow = r;
        if (r >= topRow + rowsShown()) topRow = r - rowsShown() + 1;
        return true;
    }

    public void paint(Graphics g) {
        int ty = topY() + 1;
        int lh = lineHeight();
        int cw = width / columns;
        for (int i = topRow * columns; i < names.length && i / columns < topRow + rowsShown(); i++) {
            int cx = x + (i % columns) * cw;
            int cy = ty + (i / columns - topRow) * lh;
            if (i == cur && focused) {
                g.setColor(SELECT_COLOR);
                g.fillRect(cx, cy, cw, lh);
            }
            int color = colors != null && i < colors.length ? colors[i] : TEXT_COLOR;
            String s = names[i] == null ? "" : names[i];
            if (values != null && i < values.length) s = s + " " + values[i];
            text(g, s, cx + 2, cy, color);
        }
    }
}
