package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * One page of the mailbox list: its mails (items, also read as records), the highlighted row
 * (startIndex) and, once fire opens the mail menu on the screen, which action each menu entry
 * stands for (actionMap: 0 read, 1 delete, 2 mark, 5 unmark, 3 delete marked, 7 mark all,
 * 8 unmark all).
 */
public class Page {
    public static final String[] MENU = {"\u0110o\u0323c", "Xo\u0301a", "Ky\u0301 hi\u00ea\u0323u", "Xo\u0301a th\u01b0 \u0111a\u0303 ky\u0301 hi\u00ea\u0323u",
            "Ky\u0301 hi\u00ea\u0323u toa\u0300n b\u00f4\u0323", "Huy\u0309 ky\u0301 hi\u00ea\u0323u toa\u0300n b\u00f4\u0323"};
    public static final String UNMARK = "Huy\u0309 ky\u0301 hi\u00ea\u0323u";

    public GameScreen screen;
    public Vector items = new Vector();
    public Vector records = items;
    public int startIndex;
    public byte[] actionMap = {0, 1, 2, 3, 7, 8};

    public Page(GameScreen screen) {
        this.screen = screen;
    }

    public Record recordAt(int i) {
        return i >= 0 && i < items.size() ? (Record) items.elementAt(i) : null;
    }

    public void keyPressed(int key) {
        if ((key == -1 || key == 50) && startIndex > 0) {
            startIndex--;
        } else if ((key == -2 || key == 56) && startIndex < items.size() - 1) {
            startIndex++;
        } else if ((key == -5 || key == -6) && recordAt(startIndex) != null) {
            Record r = recordAt(startIndex);
            String[] labels = new String[MENU.length];
            for (int i = 0; i < labels.length; i++) labels[i] = MENU[i];
            actionMap = new byte[]{0, 1, 2, 3, 7, 8};
            if (r.selected) {
                labels[2] = UNMARK;
                actionMap[2] = 5;
            }
            screen.optionMenu = new ChoiceMenu(labels);
            screen.pendingAction4 = 2;
        }
    }

    public void paint(Graphics g) {
        int lh = Config.lineHeight;
        int y = 30;
        for (int i = 0; i < items.size(); i++) {
            Record r = recordAt(i);
            if (i == startIndex) {
                g.setColor(Draw.HL_FILL);
                g.fillRect(2, y, 236, lh);
            }
            if (r.locked) g.drawImage(Record.lockedIcon, 4, y + (lh - 8) / 2, Graphics.TOP | Graphics.LEFT);
            else if (r.selected) g.drawImage(Record.markedIcon, 4, y + (lh - 8) / 2, Graphics.TOP | Graphics.LEFT);
            Widget.text(g, r.title, 16, y, r.hidden ? 8421504 : 16777215);
            if (r.hasAttachment) g.drawImage(Record.attachmentIcon, 236, y + (lh - 8) / 2, Graphics.TOP | Graphics.RIGHT);
            y += lh;
        }
    }
}
