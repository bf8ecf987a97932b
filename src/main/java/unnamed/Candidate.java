package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Table widget of a layout (kind 3): optional header row, rows of Cell2 (one per column),
 * a selected row moved by up/down, and scrolling. The layout caption gives the column count.
 */
public class Candidate extends ListComponent {
    public Vector rows = new Vector();
    public Vector entries = rows;
    public String[] headers;
    public String[] footer;
    public short[] widths;
    public int cols = 1;
    public short sel = -1;
    public int selection = -1;
    public int scrollTop;
    public short rowHeight;
    public short rowGap = 2;
    public int paddingY = 2;
    public short innerWidth;
    public short footerY;
    public String source;
    public boolean showBorder = true;
    public boolean hasHeader = true;
    public boolean showHeader = true;
    public boolean scrollable = true;
    public boolean[] rowFlags;

    protected void onLoad() {
        try {
            cols = Integer.parseInt(caption.trim());
        } catch (Exception e) {
            cols = 1;
        }
        source = parent != null ? parent.sourceName() : null;
        layoutId = id;
        focusable = true;
    }

    // ---- columns ----

    public int columnCount() {
        if (widths != null) return widths.length;
        if (headers != null) return headers.length;
        return cols;
    }

    public int getColumnCount() { return columnCount(); }

    public short getColumn(int c) {
        if (widths != null && c >= 0 && c < widths.length) return widths[c];
        return (short) (width / Math.max(1, columnCount()));
    }

    public void setHeaders(String[] h) {
        headers = h;
        if (h != null && widths == null) cols = h.length;
    }

    public void setFooter(String[] f) {
        footer = f;
    }

    public void setColumnWidths(short[] w, int total) {
        widths = w;
        if (total > 0) innerWidth = (short) total;
    }

    public void setWidths(short[] w, int total) { setColumnWidths(w, total); }
    public void setColumns(short[] w, int total) { setColumnWidths(w, total); }
    public void setHeight(int h) { height = (short) h; }
    public void setWidth(short w) { width = w; }
    public void setInnerWidth(short w) { innerWidth = w; }
    /** The list's height in pixels (its rows stay as tall as their lines): "Tìm đường" gives it the page's 268 less 4. */
    public void setRowHeight(short h) { height = h; }
    public short getRowGap() { return rowGap; }

    // ---- rows ----

    public void addRow(Cell2[] cells) {
        rows.addElement(cells);
        if (sel < 0) setSel(0);
    }

    public void addRows(Cell2[] cells) { addRow(cells); }
    public void addCells(Cell2[] cells) { addRow(cells); }
    public void setRows(Cell2[] cells) { addRow(cells); }
    public void setCells(Cell2[] cells) { addRow(cells); }

    /** Puts a row at position pos (replacing the row there), or adds it past the end. */
    public void setRows(Cell2[] cells, byte pos) {
        if (pos >= 0 && pos < rows.size()) rows.setElementAt(cells, pos);
        else addRow(cells);
    }

    public void insertCell(Cell2[] cells, byte pos) {
        if (pos >= 0 && pos <= rows.size()) rows.insertElementAt(cells, pos);
        else rows.addElement(cells);
        if (sel < 0) setSel(0);
    }

    public void removeRow(short r) {
        if (r >= 0 && r < rows.size()) rows.removeElementAt(r);
        if (sel >= rows.size()) setSel(rows.size() - 1);
    }

    public Cell2[] getCells(short r) {
        return r >= 0 && r < rows.size() ? (Cell2[]) rows.elementAt(r) : null;
    }

    public Cell2[] rowCells(int r) { return getCells((short) r); }

    /** Builds all rows from a text matrix [row][column]; icons, colours and row flags optional. */
    public void setData(Object[][] icons, String[][] texts, int[][] colors, boolean[] flags) {
        clear();
        rowFlags = flags;
        if (texts == null) return;
        for (int r = 0; r < texts.length; r++) {
            int n = texts[r] == null ? 0 : texts[r].length;
            Cell2[] row = new Cell2[n];
            for (int c = 0; c < n; c++) {
                row[c] = new Cell2(this);
                Image img = icons != null && icons[r] != null && c < icons[r].length && icons[r][c] instanceof Image ? (Image) icons[r][c] : null;
                int[] col = colors != null && colors[r] != null && c < colors[r].length ? new int[]{colors[r][c]} : null;
                row[c].setContent(img, col, new String[]{texts[r][c]}, null, -1, -1, null, false);
                if (flags != null && r < flags.length && flags[r]) row[c].selectColor = 16776960;
            }
            rows.addElement(row);
        }
        setSel(rows.size() > 0 ? 0 : -1);
    }

    /** Same with several lines per cell: texts [row][column][line]. */
    public void setData(Object[][] icons, String[][][] texts, int[][][] colors, boolean[] flags) {
        clear();
        rowFlags = flags;
        if (texts == null) return;
        for (int r = 0; r < texts.length; r++) {
            int n = texts[r] == null ? 0 : texts[r].length;
            Cell2[] row = new Cell2[n];
            for (int c = 0; c < n; c++) {
                row[c] = new Cell2(this);
                Image img = icons != null && icons[r] != null && c < icons[r].length && icons[r][c] instanceof Image ? (Image) icons[r][c] : null;
                int[] col = colors != null && colors[r] != null && c < colors[r].length ? colors[r][c] : null;
                row[c].setContent(img, col, texts[r][c], null, -1, -1, null, false);
            }
            rows.addElement(row);
        }
        setSel(rows.size() > 0 ? 0 : -1);
    }

    public void setRows(Object[][] i, String[][] t, int[][] c, boolean[] f) { setData(i, t, c, f); }
    public void setRows(Object[][] i, String[][][] t, int[][][] c, boolean[] f) { setData(i, t, c, f); }
    public void setCells(Object[][] i, String[][] t, int[][] c, boolean[] f) { setData(i, t, c, f); }
    public void setContent(Object[][] i, String[][][] t, int[][][] c, boolean[] f) { setData(i, t, c, f); }
    public void fill(Object[][] i, String[][] t, int[][] c, boolean[] f) { setData(i, t, c, f); }

    public void setItems(String[] h) { setHeaders(h); }

    /** Sets the text of cell (row, column). */
    public void setCell(short r, int c, String s) {
        Cell2[] row = getCells(r);
        if (row == null || c < 0 || c >= row.length) return;
        if (row[c] == null) row[c] = new Cell2(this);
        row[c].lines = new String[]{s};
    }

    public void setFields(short r, int c, String s) { setCell(r, c, s); }
    public void setValue(short r, int c, String s) { setCell(r, c, s); }
    public void applyPair(short r, int c, String s) { setCell(r, c, s); }

    public void clear() {
        rows.removeAllElements();
        rowFlags = null;
        scrollTop = 0;
        setSel(-1);
    }

    public void reset() {
        clear();
    }

    public void init() {
        clear();
    }

    // ---- selection ----

    private void setSel(int r) {
        sel = (short) r;
        selection = r;
        value = r;
        if (r >= 0) {
            int vis = visibleRows();
            if (r < scrollTop) scrollTop = r;
            else if (vis > 0 && r >= scrollTop + vis) scrollTop = r - vis + 1;
        }
    }

    public short getIndex() {
        if (selection != sel) setSel(selection);
        return sel;
    }

    public short getSelectedIndex() { return getIndex(); }
    public short selectedIndex() { return getIndex(); }
    public short getSelected() { return getIndex(); }
    public short getSelectedValue() { return getIndex(); }
    public short getRow() { return getIndex(); }
    public int getSelectedRow() { return getIndex(); }
    public int readRowIndex() { return getIndex(); }
    public int getValue() { return getIndex(); }
    public int getOption() { return getIndex(); }
    public int getId() { return getIndex(); }
    public byte readByte2() { return (byte) getIndex(); }

    public void select(int r) {
        setSel(r < rows.size() ? r : rows.size() - 1);
    }

    public void setIndex(short r) { select(r); }

    /** Moves to the next row, wrapping to the first. */
    public void select() {
        if (rows.size() > 0) setSel((getIndex() + 1) % rows.size());
    }

    public void applyChoice(int r) { select(r); }

    public int rowCount() { return rows.size(); }
    public int entryCount() { return rows.size(); }
    public int getCount() { return rows.size(); }
    public int getItemCount() { return rows.size(); }

    /** Cells per row, the same as the column count. */
    public int cellCount() { return columnCount(); }
    public int getCellCount() { return columnCount(); }
    public int itemCount() { return columnCount(); }
    public int count() { return columnCount(); }
    public int size() { return columnCount(); }

    public int rowH() {
        if (rowHeight > 0) return rowHeight;
        int n = 1;
        for (int i = 0; i < rows.size(); i++) {
            Cell2[] r = (Cell2[]) rows.elementAt(i);
            for (int c = 0; r != null && c < r.length; c++) if (r[c] != null && r[c].lineCount() > n) n = r[c].lineCount();
        }
        return n * Widget.lineHeight() + rowGap;
    }

    private int headerH() {
        return headers != null && hasHeader && showHeader ? Widget.lineHeight() + 2 : 0;
    }

    public byte visibleRows() {
        int h = height - headerH() - (footer != null ? Widget.lineHeight() : 0) - paddingY * 2;
        return (byte) Math.max(1, h / rowH());
    }

    public void refresh() {
        if (sel >= rows.size()) setSel(rows.size() - 1);
        if (sel < 0 && rows.size() > 0) setSel(0);
    }

    public void layout() { refresh(); }

    // ---- keys and paint ----

    public boolean keyEvent(int key) {
        int r = getIndex();
        if ((key == -1 || key == 50) && r > 0) {
            setSel(r - 1);
            return true;
        }
        if ((key == -2 || key == 56) && r < rows.size() - 1) {
            setSel(r + 1);
            return true;
        }
        return false;
    }

    public void paint(Graphics g) {
        int ty = topY();
        if (showBorder) drawFrame(g);
        int cx = x + 2;
        int yy = ty + paddingY;
        int n = columnCount();
        if (headerH() > 0) {
            int hx = cx;
            for (int c = 0; c < n && c < headers.length; c++) {
                text(g, headers[c], hx, yy, 16776960);
                hx += getColumn(c);
            }
            yy += headerH();
        }
        int rh = rowH();
        int vis = visibleRows();
        g.setClip(x, ty, width, height);
        for (int r = scrollTop; r < rows.size() && r < scrollTop + vis; r++) {
            boolean on = r == sel && focused;
            if (r == sel) {
                g.setColor(on ? SELECT_COLOR : 2048595);
                g.fillRect(x + 1, yy, width - 2, rh);
            }
            Cell2[] row = (Cell2[]) rows.elementAt(r);
            int rx = cx;
            for (int c = 0; row != null && c < row.length && c < n; c++) {
                int w = getColumn(c);
                if (row[c] != null) row[c].paint(g, rx, yy, w, r == sel);
                rx += w;
            }
            yy += rh;
        }
        g.setClip(0, 0, 240, 320);
        if (footer != null) {
            footerY = (short) (ty + height - Widget.lineHeight());
            for (int c = 0; c < footer.length; c++) text(g, footer[c], cx + c * (width / Math.max(1, footer.length)), footerY, TEXT_COLOR);
        }
        if (rows.size() > vis) {
            int bh = Math.max(4, (height - 4) * vis / rows.size());
            int by = ty + 2 + (height - 4 - bh) * scrollTop / Math.max(1, rows.size() - vis);
            g.setColor(FRAME_COLOR);
            g.fillRect(x + width - 3, by, 2, bh);
        }
    }
}
