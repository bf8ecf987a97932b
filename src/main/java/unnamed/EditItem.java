package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Edit field of a layout (kind 7). When focused, number keys 0-9 type digits, '*' deletes the
 * last character. flag 1 shows the text masked, flag 0 shows it plain ('#' toggles on screens).
 */
public class EditItem extends Widget {
    public static EditItem editing;
    public String value = "";
    public int flag;
    public int maxLength = 20;

    protected void onLoad() {
        focusable = true;
    }

    /** Ends the typing in progress. */
    public static void clear() {
        editing = null;
    }

    public void setValue(String s, boolean editableField) {
        value = s == null ? "" : s;
        focusable = editableField;
    }

    public boolean keyEvent(int key) {
        if (value == null) value = "";
        if (key >= 48 && key <= 57) {
            editing = this;
            if (value.length() < maxLength) value = value + (char) key;
            return true;
        }
        if (key == 42 || key == -8) {
            editing = this;
            if (value.length() > 0) value = value.substring(0, value.length() - 1);
            return true;
        }
        return false;
    }

    public void paint(Graphics g) {
        int ty = topY();
        g.setColor(focused ? SELECT_COLOR : 2048595);
        g.fillRect(x, ty, width, height);
        drawFrame(g);
        String s = value == null ? "" : value;
        if (flag == 1) {
            StringBuffer b = new StringBuffer();
            for (int i = 0; i < s.length(); i++) b.append('*');
            s = b.toString();
        }
        if (focused && (System.currentTimeMillis() / 500) % 2 == 0) s = s + "|";
        text(g, s, x + 3, ty + 1, TEXT_COLOR);
    }
}
