package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The session's menu (GameSession.menu), drawn by the canvas on screens 3, 9, 11 and 43: the
 * shop's items (ShopItem, from the shop list reply) or function entries (Effect: action id and
 * label). Fire on a shop item buys it (GameSession.sendPurchase, cmd 470).
 */
public final class ItemDatabase {
    private final GameSession session;
    private Object[] items = new Object[0];
    private int selected;
    private boolean replacing;
    private byte state;
    private boolean visible;

    public ItemDatabase(GameSession session) {
        this.session = session;
    }

    public final int getCount() {
        return this.items.length;
    }

    public final void setItems(Object[] entries) {
        this.items = entries == null ? new Object[0] : entries;
        this.replacing = false;
        if (this.selected >= this.items.length) {
            this.selected = 0;
        }
    }

    /** The action entries (the context menu). */
    public final Effect[] getItems() {
        int n = 0;
        for (int i = 0; i < this.items.length; i++) {
            if (this.items[i] instanceof Effect) {
                n++;
            }
        }
        Effect[] out = new Effect[n];
        for (int i = 0, k = 0; i < this.items.length; i++) {
            if (this.items[i] instanceof Effect) {
                out[k++] = (Effect) this.items[i];
            }
        }
        return out;
    }

    /** Marks the next addItem calls as updates of entries already listed. */
    public final void beginUpdate(boolean replace) {
        this.replacing = replace;
    }

    /** Replaces the entry with the same id (while updating) or adds it at the end. */
    public final void addItem(int id, Object entry) {
        if (this.replacing) {
            for (int i = 0; i < this.items.length; i++) {
                if (idOf(this.items[i]) == id) {
                    this.items[i] = entry;
                    return;
                }
            }
        }
        Object[] grown = new Object[this.items.length + 1];
        System.arraycopy(this.items, 0, grown, 0, this.items.length);
        grown[this.items.length] = entry;
        this.items = grown;
    }

    private static int idOf(Object o) {
        if (o instanceof ShopItem) {
            return ((ShopItem) o).getId();
        }
        if (o instanceof EffectBase) {
            return ((EffectBase) o).id;
        }
        return -1;
    }

    private static String labelOf(Object o) {
        if (o instanceof Effect) {
            return ((Effect) o).effectKey;
        }
        if (o instanceof Item3) {
            return ((Item3) o).getName();
        }
        return "";
    }

    public final void setState(byte state, boolean visible) {
        this.state = state;
        this.visible = visible;
    }

    public final void show() {
        this.visible = true;
        this.selected = 0;
    }

    /** Chooses the entry with this id; -1 clears the choice and hides the menu. */
    public final void select(int id) {
        if (id == -1) {
            this.selected = 0;
            this.visible = false;
            return;
        }
        for (int i = 0; i < this.items.length; i++) {
            if (idOf(this.items[i]) == id) {
                this.selected = i;
                this.choose(this.items[i]);
                return;
            }
        }
    }

    private void choose(Object entry) {
        if (entry instanceof ShopItem) {
            this.session.sendPurchase((short) ((ShopItem) entry).getId());
        } else if (entry instanceof Effect) {
            this.visible = false;
            // The chosen function runs as the canvas's menu entry with that action id.
            MenuEntry event = new MenuEntry();
            event.action = ((Effect) entry).id;
            this.session.gameData.handleEvent(event);
        }
    }

    public final void handleKey(int key) {
        int n = this.items.length;
        switch (key) {
            case -1:
            case 50:
                if (n > 0) {
                    this.selected = this.selected > 0 ? this.selected - 1 : n - 1;
                }
                break;
            case -2:
            case 56:
                if (n > 0) {
                    this.selected = this.selected < n - 1 ? this.selected + 1 : 0;
                }
                break;
            case -5:
            case -6:
            case 53:
                if (n > 0) {
                    this.select(idOf(this.items[this.selected]));
                }
                break;
            case -7:
                this.visible = false;
                break;
            default:
                break;
        }
    }

    public final void paint(Graphics g) {
        int n = this.items.length;
        if (n == 0) {
            return;
        }
        int h = Config.rowHeight + 4;
        int rowsShown = this.state == 3 ? (n < 8 ? n : 8) : (264 / h < n ? 264 / h : n);
        int first = this.selected < rowsShown ? 0 : this.selected - rowsShown + 1;
        int w = this.state == 3 ? 120 : 232;
        int x = this.state == 3 ? 116 : 4;
        int y = this.state == 3 ? 296 - h * rowsShown - 4 : 30;
        if (this.state == 3 && !this.visible) {
            return;
        }
        Draw.fillPanel(x, y, w, h * rowsShown + 2, 2048595, g);
        for (int i = first; i < n && i < first + rowsShown; i++) {
            int ry = y + 1 + (i - first) * h;
            if (i == this.selected) {
                Draw.fillPanel(x + 1, ry, w - 2, h, 4934475, g);
            }
            Draw.drawText(labelOf(this.items[i]), x + 4, ry + 2, 20, -1, i == this.selected ? 16777215 : 14327619, g);
        }
    }

    public final void draw(Graphics g) {
        this.paint(g);
    }

    public final void dispose() {
        this.items = new Object[0];
        this.visible = false;
    }
}
