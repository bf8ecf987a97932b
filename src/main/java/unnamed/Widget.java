package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base element of a ResourceFile layout: rectangle, kind code (also in type/widgetType),
 * index in its layout (id/focusId/slot/tabIndex), focus flag and navigation links.
 * Kinds: 0 plain, 1 TextLabel, 2 InfoPanel, 3 Candidate, 4 DetailItemPanel, 5 HelpPage,
 * 6 HelpItem, 7 EditItem, 8 Cell, 9 CheckPanel, 10 ActiveSlot, 11 MenuEntry2, 12 Editor,
 * 13 ShopPanel.
 */
public class Widget extends MenuEntry {
    public static final int TEXT_COLOR = 16777215;
    public static final int FRAME_COLOR = 7590856;
    public static final int SELECT_COLOR = 3226458;

    public byte widgetType;
    public short x;
    public short height;
    public short top;
    public byte focusId;
    public byte slot;
    public byte tabIndex;
    public byte selectedTab;
    public byte focusTab;
    public int value;
    public int ownerKind;
    public int position;
    public int lastPosition;
    public int anchor;
    public int marginX = 2;
    public int marginY = 2;
    public int spacing;
    public int cursor;
    public int navUp = -1;
    public int navDown = -1;
    public int navLeft = -1;
    public int navRight = -1;
    public int widgetId;
    public Object children;
    /** Text from the layout file (caption, title or sub-layout path). */
    public String caption = "";
    public boolean focusable;
    public boolean hidden;
    public boolean focused;
    public ResourceFile parent;

    /** Called once after the layout file set the rectangle and caption. */
    protected void onLoad() {
    }

    /** Key for the focused widget; true when the widget used it. */
    public boolean keyEvent(int key) {
        return false;
    }

    public void paint(Graphics g) {
        if (caption != null && caption.length() > 0) {
            text(g, caption, x + marginX, topY() + marginY, TEXT_COLOR);
        }
    }

    private short seenY;
    private short seenTop;

    /** Top edge on screen; callers move a widget by y or by top, and the one changed last counts. */
    public int topY() {
        if (top != seenTop) y = top;
        else if (y != seenY) top = y;
        seenY = y;
        seenTop = top;
        return y;
    }

    /** Puts the top edge at ty. */
    public void place(int ty) {
        y = top = seenY = seenTop = (short) ty;
    }

    public void drawFrame(Graphics g) {
        g.setColor(focused ? SELECT_COLOR : FRAME_COLOR);
        g.drawRect(x, topY(), width - 1, height - 1);
    }

    public static Font font() {
        return Config.font;
    }

    public static int lineHeight() {
        return Config.font.getHeight() + 2;
    }

    public static void text(Graphics g, String s, int x, int y, int color) {
        if (s == null) {
            return;
        }
        g.setFont(Config.font);
        g.setColor(color);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Cuts a string into lines no wider than w pixels. */
    public static String[] wrap(String s, int w) {
        java.util.Vector out = new java.util.Vector();
        if (s == null) {
            s = "";
        }
        int start = 0;
        while (start < s.length()) {
            int nl = s.indexOf('\n', start);
            int end = nl < 0 ? s.length() : nl;
            int cut = start;
            int lastSpace = -1;
            while (cut < end && Draw.drawRich(null, s.substring(start, Draw.markupEnd(s, cut)), 0, 0, 0, 0) <= w) {
                if (s.charAt(cut) == ' ') {
                    lastSpace = cut;
                }
                cut = Draw.markupEnd(s, cut); // a markup element is not cut
            }
            if (cut < end && lastSpace > start) {
                cut = lastSpace;
            }
            if (cut == start) {
                cut = Draw.markupEnd(s, start);
            }
            out.addElement(s.substring(start, cut));
            start = cut;
            if (start < s.length() && (s.charAt(start) == ' ' || s.charAt(start) == '\n')) {
                start++;
            }
        }
        String[] lines = new String[out.size()];
        out.copyInto(lines);
        return lines;
    }
}
