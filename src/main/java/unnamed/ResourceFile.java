package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * A screen layout loaded from /data/ui/<name>.bin and the widgets in it, reached by index.
 * File format (big-endian, DataInputStream): short width, short height, then a widget list:
 * byte count, and per widget byte kind (see Widget), short x, y, w, h, byte flags
 * (1 focusable, 2 hidden, 4 expanded), writeUTF caption; a kind 10 widget (ActiveSlot) is
 * followed by short panel height and the widget list of its panel (y counted from the panel top).
 * Caption meaning by kind: Candidate and MenuEntry2 the column count, others their text.
 * The focused widget's index is kept under all the names the screens read it by
 * (selectedIndex, cursor, focus, currentTab, ...); a write to any of them is picked up.
 */
public class ResourceFile extends Widget {
    public static final int MODE_LIST = 1;
    public static final int MODE_GRID = 2;
    public static int defaultMode = MODE_LIST;
    public static int mailStyle = 1;

    /** Layouts by the source name their tables carry (path#n), so a layout can be taken up again. */
    public static java.util.Hashtable sources = new java.util.Hashtable();
    private static int sourceCount;

    public Vector widgets = new Vector();
    public String path;

    public byte selectedIndex;
    public byte cursorIndex;
    public byte focus;
    public byte currentTab;
    public byte cursor;
    public byte currentIndex;
    public byte index;
    public byte selectedTab;
    public byte selected;
    public byte tabIndex;
    public byte selection;
    public byte focusedChild;
    public byte cursorId;
    public byte tab;
    public byte slot;
    private int last;

    public int viewMode = defaultMode;
    public int layoutMode;
    public int mode;
    public int subMode;
    public int selectMode;
    public int focusMode;
    public int format;
    public int style;
    public int layout;
    public int kind;
    public int lastAction = -1;
    public int selectionType;
    public int errorCount;
    public int exitCode;
    public short panelTop;
    public int topY = 28;
    public int tableIndex = -1;
    public int panelWidth = 240;
    public byte pageIndex;

    public ResourceFile() {
        width = 240;
        height = 296;
        place(28);
        kind = 0;
    }

    // ---- focus index kept under every name ----

    private int sync() {
        int v = last;
        if (selectedIndex != (byte) last) v = selectedIndex;
        else if (cursorIndex != (byte) last) v = cursorIndex;
        else if (focus != (byte) last) v = focus;
        else if (currentTab != (byte) last) v = currentTab;
        else if (cursor != (byte) last) v = cursor;
        else if (currentIndex != (byte) last) v = currentIndex;
        else if (index != (byte) last) v = index;
        else if (selectedTab != (byte) last) v = selectedTab;
        else if (selected != (byte) last) v = selected;
        else if (tabIndex != (byte) last) v = tabIndex;
        else if (selection != (byte) last) v = selection;
        else if (focusedChild != (byte) last) v = focusedChild;
        else if (cursorId != (byte) last) v = cursorId;
        else if (tab != (byte) last) v = tab;
        else if (slot != (byte) last) v = slot;
        else if (pageIndex != (byte) last) v = pageIndex;
        setIndexValue(v);
        return v;
    }

    private void setIndexValue(int v) {
        Widget old = getEntry(last);
        if (old != null) old.focused = false;
        last = v;
        selectedIndex = currentTab = index = selectedTab = selected = tabIndex = cursorId = tab = slot = pageIndex = cursorIndex = cursor = selection = focusedChild = focus = currentIndex = (byte) v;
        Widget w = getEntry(v);
        if (w != null) w.focused = true;
    }

    // ---- loading ----

    /** Loads a layout file; a table's source name (path#n) takes up the layout that table is in, contents and all. */
    public void load(String file) {
        if (file == null) return;
        if (!file.startsWith("/")) file = "/" + file;
        if (file.equals(path) && widgets.size() > 0) return;
        ResourceFile from = (ResourceFile) sources.get(file);
        if (from != null) {
            if (from != this) {
                widgets = from.widgets;
                path = from.path;
                width = from.width;
                height = from.height;
                for (int i = 0; i < widgets.size(); i++) getEntry(i).parent = this;
                tableIndex = readIndex();
                setIndexValue(from.last);
            }
            return;
        }
        int cut = file.indexOf('#');
        if (cut > 0) file = file.substring(0, cut);
        clear();
        path = file;
        try {
            InputStream in = getClass().getResourceAsStream(file);
            if (in == null) return;
            DataInputStream din = new DataInputStream(in);
            width = din.readShort();
            height = din.readShort();
            readWidgets(din, this);
            din.close();
        } catch (Exception e) {
        }
        tableIndex = readIndex();
        setIndexValue(firstFocusable());
        refresh();
    }

    private static void readWidgets(DataInputStream in, ResourceFile into) throws java.io.IOException {
        int n = in.readUnsignedByte();
        for (int i = 0; i < n; i++) {
            byte k = in.readByte();
            Widget w = create(k);
            w.kind = w.widgetType = k;
            w.type = k;
            w.x = in.readShort();
            w.place(in.readShort());
            w.width = in.readShort();
            w.height = in.readShort();
            int flags = in.readByte();
            w.focusable = (flags & 1) != 0;
            w.hidden = (flags & 2) != 0;
            w.caption = in.readUTF();
            w.id = w.focusId = w.slot = w.tabIndex = (byte) i;
            w.parent = into;
            w.widgetId = i;
            if (w instanceof ActiveSlot) {
                ActiveSlot s = (ActiveSlot) w;
                s.setExpanded((flags & 4) != 0);
                s.panel.x = w.x;
                s.panel.width = w.width;
                s.panel.height = in.readShort();
                s.panel.place(w.y + w.height + 2);
                s.panel.path = into.path;
                readWidgets(in, s.panel);
                for (int j = 0; j < s.panel.size(); j++) s.panel.getEntry(j).place(s.panel.getEntry(j).y + s.panel.y);
                s.panel.setIndexValue(s.panel.firstFocusable());
            }
            w.onLoad();
            into.widgets.addElement(w);
        }
    }

    /** The widget class for a kind code of the layout file. */
    public static Widget create(int k) {
        switch (k) {
            case 1: return new TextLabel();
            case 2: return new InfoPanel();
            case 3: return new Candidate();
            case 4: return new DetailItemPanel();
            case 5: return new HelpPage();
            case 6: return new HelpItem();
            case 7: return new EditItem();
            case 8: return new Cell();
            case 9: return new CheckPanel();
            case 10: return new ActiveSlot();
            case 11: return new MenuEntry2();
            case 12: return new Editor();
            case 13: return new ShopPanel();
            default: return new Widget();
        }
    }

    /** A name under which load finds this layout again. */
    public String sourceName() {
        if (sources.size() > 16) sources.clear();
        String name = path + "#" + (++sourceCount);
        sources.put(name, this);
        return name;
    }

    public void open(String file) {
        load(file);
    }

    public void open(byte i) {
        select(i);
    }

    // ---- widget access ----

    public Widget getEntry(int i) {
        return i >= 0 && i < widgets.size() ? (Widget) widgets.elementAt(i) : null;
    }

    public Widget getWidget(int i) { return getEntry(i); }
    public Widget getControl(int i) { return getEntry(i); }
    public Widget getChild(int i) { return getEntry(i); }
    public Widget getItem(int i) { return getEntry(i); }
    public Widget get(int i) { return getEntry(i); }
    public Widget getComponent(int i) { return getEntry(i); }
    public Widget findItem(int i) { return getEntry(i); }
    public Widget getTab(int i) { return getEntry(i); }
    public Widget getSlot(int i) { return getEntry(i); }
    public MenuEntry entryAt(int i) { return getEntry(i); }
    public Widget getCell(int i) { return getEntry(i); }
    public Widget getAt(int i) { return getEntry(i); }
    public Widget getSelectedRow(int i) { return getEntry(i); }
    public int selectedIndex() { return sync(); }
    public Widget itemAt(int i) { return getEntry(i); }

    public Widget getSelected() {
        return getEntry(sync());
    }

    public Widget getSelection() { return getSelected(); }

    public int getCurrentIndex() { return sync(); }

    public int size() {
        return widgets.size();
    }

    /** Index of the layout's table (its first Candidate), -1 if none. */
    public int readIndex() {
        for (int i = 0; i < widgets.size(); i++) {
            if (widgets.elementAt(i) instanceof Candidate) return i;
        }
        return -1;
    }

    public boolean hasSubMenu() {
        Widget w = getSelected();
        return w instanceof ActiveSlot && ((ActiveSlot) w).panel.widgets.size() > 0;
    }

    public boolean hasChildren() { return hasSubMenu(); }

    // ---- focus ----

    private int firstFocusable() {
        for (int i = 0; i < widgets.size(); i++) {
            Widget w = getEntry(i);
            if (w.focusable && !w.hidden) return i;
        }
        return widgets.size() > 0 ? 0 : -1;
    }

    /** Next focusable widget index from the focused one in direction dir, or the same index. */
    private int step(int from, int dir) {
        int n = widgets.size();
        for (int i = from + dir; i >= 0 && i < n; i += dir) {
            Widget w = getEntry(i);
            if (w.focusable && !w.hidden) return i;
        }
        return from;
    }

    public void select(byte i) {
        sync();
        setIndexValue(i);
    }

    public void focus(byte i) { select(i); }
    public void focusFirst(byte i) { sync(); setIndexValue(step(i - 1, 1)); }
    public void setFocus(int i) { select((byte) i); }
    public void setIndex(int i) { select((byte) i); }
    public void setPage(byte i) { select(i); }

    /**
     * The guild screen's lists pass each key here (GuildScreen2.handleKey: a key code, negative or a
     * digit, '#' or '*'), which goes to handleKey; any other value focuses widget i (a list given by
     * its layout index) and lays the layout out again.
     */
    public void process(int i) {
        if (i < 0 || i >= 35) {
            handleKey(i);
            return;
        }
        select((byte) i);
        refresh();
    }

    public void setMode(byte m) {
        mode = m;
        subMode = m;
    }

    // ---- keys ----

    /** Passes the key to the focused widget, else moves the focus; lastAction (also selectionType and subMode) and exitCode tell a confirm (0) or a back (1). */
    public void handleKey(int key) {
        int cur = sync();
        lastAction = selectionType = subMode = key == -5 || key == -6 ? 0 : key == -7 ? 1 : -1;
        exitCode = key == -7 ? 1 : 0;
        Widget w = getEntry(cur);
        if (w != null && !w.hidden && w.keyEvent(key)) {
            return;
        }
        if (key == -1 || key == 50 || key == -3 || key == 52) {
            setIndexValue(step(cur, -1));
        } else if (key == -2 || key == 56 || key == -4 || key == 54) {
            setIndexValue(step(cur, 1));
        }
        Widget now = getEntry(last);
        if (w instanceof ActiveSlot && now instanceof ActiveSlot && now != w && ((ActiveSlot) w).isOpen()) {
            ((ActiveSlot) w).setExpanded(false);
            ((ActiveSlot) now).setExpanded(true);
        }
        refresh();
    }

    public boolean keyEvent(int key) {
        int before = sync();
        handleKey(key);
        return before != last || key == -5;
    }

    public void select(int key) { handleKey(key); }
    public void keyPressed(int key) { handleKey(key); }
    public void onKey(int key) { handleKey(key); }
    public void update(int key) { handleKey(key); }

    // ---- layout and paint ----

    /** Places each group's (ActiveSlot) panel right under its tab header. */
    public void refresh() {
        for (int i = 0; i < widgets.size(); i++) {
            Widget w = getEntry(i);
            if (!(w instanceof ActiveSlot)) continue;
            ActiveSlot s = (ActiveSlot) w;
            int py = s.topY() + s.height + 2;
            int d = py - s.panel.topY();
            if (d != 0) {
                for (int j = 0; j < s.panel.size(); j++) {
                    Widget c = s.panel.getEntry(j);
                    c.place(c.topY() + d);
                }
            }
            s.panel.place(py);
            if (s.isOpen()) s.panel.refresh();
        }
    }

    public void update() { refresh(); }
    public void redraw() { refresh(); }
    public void layout() { refresh(); }
    public void finishUpdate() { refresh(); }

    /** Places the list widgets of a detached panel's content into this layout. */
    public void attachItems(Object items) {
        if (items instanceof Vector) {
            Vector v = (Vector) items;
            for (int i = 0; i < v.size(); i++) {
                if (v.elementAt(i) instanceof Widget) addPanel(v.elementAt(i));
            }
        } else if (items instanceof Widget) {
            addPanel(items);
        }
    }

    public void addPanel(Object o) {
        if (!(o instanceof Widget)) return;
        Widget w = (Widget) o;
        w.parent = this;
        w.id = w.focusId = w.slot = w.tabIndex = (byte) widgets.size();
        widgets.addElement(w);
        if (last < 0 || getEntry(last) == null) setIndexValue(firstFocusable());
    }

    /** The list area: its height, and the top it starts at. */
    public void setArea(int h) {
        height = (short) h;
    }

    public void setCandidate(int top) {
        topY = top;
    }

    /** Back to the first focusable widget. */
    public void reset() {
        sync();
        setIndexValue(firstFocusable());
    }

    public void setContent(Object o) {
        content = o;
    }

    public void removeWidget(int i) {
        if (i >= 0 && i < widgets.size()) {
            Widget w = getEntry(i);
            w.hidden = true;
            w.focusable = false;
            if (sync() == i) setIndexValue(step(i, 1) == i ? step(i, -1) : step(i, 1));
        }
    }

    public void paint(Graphics g) {
        int cur = sync();
        for (int i = 0; i < widgets.size(); i++) {
            Widget w = getEntry(i);
            if (w.hidden) continue;
            w.focused = i == cur;
            w.paint(g);
        }
        if (content instanceof Widget && content != this) ((Widget) content).paint(g);
    }

    public void draw(Graphics g) { paint(g); }

    public void clear() {
        widgets.removeAllElements();
        path = null;
        content = null;
        last = 0;
        setIndexValue(-1);
    }

    public void close() { clear(); }
    public void release() { clear(); }
    /** Done adding rows (the settings page, GuildScreen's formation list): the panels are laid out again, nothing is dropped. */
    public void finish() { refresh(); }
    public void dispose() { clear(); }
}
