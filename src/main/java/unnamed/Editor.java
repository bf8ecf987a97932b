package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Item grid of a layout (kind 12): item slots in rows of 24-pixel cells, a cursor moved with
 * the arrow keys, per-slot flags (filtered, locked, used/marked) and counts, optional prices.
 */
public class Editor extends Widget {
    public static final int CELL = 24;

    public Object owner;
    public Object screen;
    public Item3[] slots = new Item3[0];
    public boolean[] filtered = new boolean[0];
    public boolean[] lockedSlots = new boolean[0];
    public boolean[] used = new boolean[0];
    public byte[] amounts = new byte[0];
    public int[] prices;
    public byte cursor;
    public byte scrollTop;
    public int cursorRow;
    public int markMode = -1;
    public byte markIndex = -1;
    public int mode;
    public int type;
    public int typeCode;
    public int rating;
    public int grade;
    public byte linkedKind;
    public byte slotRef;
    public byte pageSize;
    public String[] titles;
    public int amount;
    public short iconId;
    public short requiredLevel;
    public int rarity;
    public boolean locked;
    public boolean flagged;
    public boolean buyable;
    public boolean showPrices;
    public boolean multiSelect;
    public boolean selectable = true;
    public Object menu;

    protected void onLoad() {
        focusable = true;
    }

    // ---- contents ----

    /** An item array is kept, not copied: what its holder puts in later shows (a trade's offers). */
    public void setItems(Object[] items) {
        int n = items == null ? 0 : items.length;
        if (items instanceof Item3[]) {
            slots = (Item3[]) items;
        } else {
            slots = new Item3[n];
            for (int i = 0; i < n; i++) {
                if (items[i] instanceof Item3) slots[i] = (Item3) items[i];
            }
        }
        filtered = new boolean[n];
        lockedSlots = new boolean[n];
        used = new boolean[n];
        amounts = new byte[n];
        if (cursor >= n) cursor = 0;
        scrollTop = 0;
    }

    public Item3[] getItems() { return slots; }
    public Item3[] items() { return slots; }
    public int size() { return slots.length; }
    /** The chosen slot (the NPC shop lists the chosen good's prices by it). */
    public byte getCapacity() { return cursor; }
    /** The most the amount boxes take: how many of the chosen item there are. */
    public int getMaxCount() { return getItem() == null ? 0 : Math.max(1, getQuantity()); }

    /** How many of the chosen item there are (1 for one that does not stack), 0 on an empty slot: the amount the trade, sale and mail screens start from. */
    public byte getCount() {
        return (byte) (getItem() == null ? 0 : Math.max(1, getQuantity()));
    }

    public void setItem(byte i, Item3 item) {
        if (i >= 0 && i < slots.length) slots[i] = item;
    }

    public void setItem(byte i, Item3 item, byte count) {
        setItem(i, item);
        setAmount(i, count);
    }

    public void setSlot(byte i, ItemInfo item) { setItem(i, item); }
    public void addItem(byte i, boolean usedFlag) { setUsed(i, usedFlag); }

    public void removeAt(byte i) {
        if (i >= 0 && i < slots.length) {
            slots[i] = null;
            amounts[i] = 0;
            used[i] = false;
        }
    }

    public void clearSlot() { removeAt(cursor); }

    /** Empties the marks and counts, keeping the items. */
    public void clear() {
        for (int i = 0; i < slots.length; i++) {
            used[i] = false;
            amounts[i] = 0;
        }
        markMode = -1;
        markIndex = -1;
    }

    public void refresh() {
        if (cursor >= slots.length) cursor = (byte) Math.max(0, slots.length - 1);
    }

    public void setAmount(byte i, byte n) { if (i >= 0 && i < amounts.length) amounts[i] = n; }
    public void addCount(byte i, byte n) { if (i >= 0 && i < amounts.length) amounts[i] += n; }
    public void changeCount(byte i, byte n) { addCount(i, n); }
    public void setFiltered(byte i, boolean v) { if (i >= 0 && i < filtered.length) filtered[i] = v; }
    public boolean isFiltered(byte i) { return i >= 0 && i < filtered.length && filtered[i]; }
    public void setLocked(byte i, boolean v) { if (i >= 0 && i < lockedSlots.length) lockedSlots[i] = v; }
    public boolean isLocked(byte i) { return i >= 0 && i < lockedSlots.length && lockedSlots[i]; }
    public void setUsed(byte i, boolean v) { if (i >= 0 && i < used.length) used[i] = v; }
    public boolean isUsed(byte i) { return i >= 0 && i < used.length && used[i]; }

    /** A slot can be acted on when it holds an item that is neither filtered out nor locked. */
    public boolean isUsable(byte i) {
        return i >= 0 && i < slots.length && slots[i] != null && !filtered[i] && !lockedSlots[i];
    }

    public void setPageSize(byte n) { pageSize = n; }
    public void setPrices(int[] p) { prices = p; }
    public void setMultiSelect(boolean v) { multiSelect = v; }
    public void setSelectable(boolean v) { selectable = v; focusable = v; }
    /** Binds the grid to a bag's array and shows it, so that a selection made next lands on its cells. */
    public void bindMenu(Object m) {
        menu = m;
        if (m instanceof Item3[]) setItems((Item3[]) m);
    }

    /** Marked slot indexes (multi-select), or the cursor slot alone. */
    public byte[] getData() {
        int n = 0;
        for (int i = 0; i < used.length; i++) if (used[i]) n++;
        if (n == 0) return new byte[]{cursor};
        byte[] d = new byte[n];
        n = 0;
        for (int i = 0; i < used.length; i++) if (used[i]) d[n++] = (byte) i;
        return d;
    }

    // ---- cursor ----

    public byte getIndex() { return cursor; }
    public byte getSlotIndex() { return cursor; }
    public byte getSelectedId() { return cursor; }
    public byte slotIndex() { return cursor; }
    public byte getCursor() { return cursor; }
    public byte getId() { return cursor; }
    public int getPosition() { return cursor; }
    /** How many cells are marked (the depot sends them at once; with none it opens the item's menu). */
    public byte getKind() {
        byte n = 0;
        for (int i = 0; i < used.length; i++) if (used[i]) n++;
        return n;
    }
    /** The selected cell (the refine page sends it as the item's slot). */
    public byte getType() { return cursor; }

    public void select(byte i) {
        if (i >= 0 && i < slots.length) cursor = i;
        scrollTo();
    }

    public void selectIndex(byte i) { select(i); }

    public Item3 getItem() {
        return cursor >= 0 && cursor < slots.length ? slots[cursor] : null;
    }

    public Item3 getSelectedItem() { return getItem(); }
    public Item3 currentItem() { return getItem(); }
    public Item3 selectedItem() { return getItem(); }
    public Item3 getContent() { return getItem(); }

    public GameItem getCurrentItem() {
        Item3 it = getItem();
        return it instanceof GameItem ? (GameItem) it : null;
    }

    public String getName() {
        Item3 it = getItem();
        return it == null ? "" : it.name;
    }

    public String getDisplayName() { return getName(); }

    /** How many of the selected item there are. */
    public int getQuantity() {
        Item3 it = getItem();
        return it == null ? 0 : Math.max(it.quantity, it.count);
    }

    public int columns() {
        return Math.max(1, (width - 4) / CELL);
    }

    private int rowsShown() {
        return Math.max(1, (height - 4 - (showPrices ? lineHeight() : 0)) / CELL);
    }

    private void scrollTo() {
        int r = cursor / columns();
        cursorRow = r;
        if (r < scrollTop) scrollTop = (byte) r;
        if (r >= scrollTop + rowsShown()) scrollTop = (byte) (r - rowsShown() + 1);
    }

    public boolean keyEvent(int key) {
        int c = cursor;
        int cols = columns();
        if (key == -1 || key == 50) c -= cols;
        else if (key == -2 || key == 56) c += cols;
        else if (key == -3 || key == 52) c--;
        else if (key == -4 || key == 54) c++;
        else if (multiSelect && (key == -5 || key == 53)) {
            if (isUsable(cursor)) used[cursor] = !used[cursor];
            return true;
        } else return false;
        if (c < 0 || c >= slots.length) return false;
        cursor = (byte) c;
        scrollTo();
        return true;
    }

    public void paint(Graphics g) {
        int ty = topY();
        int cols = columns();
        int rows = rowsShown();
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                int i = (scrollTop + r) * cols + c;
                if (i >= slots.length) break;
                int cx = x + 2 + c * CELL;
                int cy = ty + 2 + r * CELL;
                g.setColor(i == markIndex ? 8388608 : 2048595);
                g.fillRect(cx, cy, CELL - 2, CELL - 2);
                g.setColor(i == cursor && focused ? 16776960 : FRAME_COLOR);
                g.drawRect(cx, cy, CELL - 2, CELL - 2);
                Item3 it = slots[i];
                if (it == null) continue;
                boolean grey = filtered[i] || lockedSlots[i] || used[i];
                if (owner instanceof GameScreen) {
                    ((GameScreen) owner).drawItemSlot(cx + 1, cy + 1, g, it, false, amounts[i] != 0);
                } else {
                    String s = it.name == null || it.name.length() == 0 ? "?" : it.name.substring(0, 1);
                    text(g, s, cx + 6, cy + 3, grey ? 8421504 : TEXT_COLOR);
                }
                if (grey) {
                    g.setColor(8421504);
                    g.drawLine(cx + 2, cy + 2, cx + CELL - 4, cy + CELL - 4);
                }
                // an attachment shows the count it takes; its source (a negative amount) what is left of the stack
                int n = amounts[i] > 0 ? amounts[i] : amounts[i] < 0 ? it.count + amounts[i] : owner instanceof GameScreen ? 0 : it.count;
                if (n > 1) text(g, String.valueOf(n), cx + 1, cy + CELL - 2 - font().getHeight(), 16776960);
            }
        }
        if (showPrices && prices != null && cursor < prices.length) {
            text(g, getName() + ": " + prices[cursor], x + 2, ty + 2 + rows * CELL, 16776960);
        } else if (getItem() != null && focused) {
            text(g, getItem().getDisplayName(), x + 2, ty + 2 + rows * CELL, TEXT_COLOR);
        }
    }
}
