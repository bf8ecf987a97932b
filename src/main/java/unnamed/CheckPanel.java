package unnamed;

import javax.microedition.lcdui.Graphics;

/** On/off options of a layout (kind 9): values[i] is -1 when option i is off. Fire or 5 flips the one under the cursor. */
public class CheckPanel extends Widget {
    public int[] values = new int[]{-1};
    public String[] names = new String[]{""};
    public int row;

    protected void onLoad() {
        focusable = true;
        names = new String[]{caption};
        caption = "";
    }

    public boolean keyEvent(int key) {
        if ((key == -1 || key == 50) && row > 0) {
            row--;
            return true;
        }
        if ((key == -2 || key == 56) && row < values.length - 1) {
            row++;
            return true;
        }
        if (key == 53 || key == -5) {
            values[row] = values[row] == -1 ? row : -1;
            return true;
        }
        return false;
    }

    public void paint(Graphics g) {
        int ty = topY() + 1;
        int lh = lineHeight();
        for (int i = 0; i < values.length; i++) {
            int yy = ty + i * lh;
            g.setColor(i == row && focused ? SELECT_COLOR : FRAME_COLOR);
            g.drawRect(x + 2, yy + 2, 8, 8);
            if (values[i] != -1) g.fillRect(x + 4, yy + 4, 5, 5);
            text(g, i < names.length ? names[i] : "", x + 14, yy, TEXT_COLOR);
        }
    }
}
