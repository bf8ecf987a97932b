package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * Map list browsed with the arrow keys (world map): places with positions, the one under the
 * cursor (entry, label), loaded by DataCache from a downloaded record:
 * short count, then per place short slot, short mapId, short x, short y, writeUTF name.
 * busy holds while the record has not arrived or the cursor is still moving.
 */
public class Cursor extends CachedResource {
    public Vector entries = new Vector();
    public CursorEntry entry;
    public String label = "";
    public boolean busy = true;
    public int drawX;
    public int drawY;

    public void setData(byte[] data) {
        super.setData(data);
        entries.removeAllElements();
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            int n = in.readShort();
            for (int i = 0; i < n; i++) {
                CursorEntry e = new CursorEntry();
                e.slot = in.readShort();
                e.mapId = in.readShort();
                e.x = in.readShort();
                e.y = in.readShort();
                e.name = in.readUTF();
                entries.addElement(e);
            }
        } catch (Exception ex) {
        }
        if (entries.size() > 0) choose((CursorEntry) entries.elementAt(0));
    }

    private void choose(CursorEntry e) {
        entry = e;
        label = e == null ? "" : e.name;
    }

    /** Moves to the nearest place in direction dir: 0 up, 1 right, 2 down, 3 left. */
    public void setTab(int dir) {
        if (entry == null) return;
        CursorEntry best = null;
        int bestD = Integer.MAX_VALUE;
        for (int i = 0; i < entries.size(); i++) {
            CursorEntry e = (CursorEntry) entries.elementAt(i);
            int dx = e.x - entry.x;
            int dy = e.y - entry.y;
            boolean ok = dir == 0 ? dy < 0 && Math.abs(dx) <= -dy : dir == 2 ? dy > 0 && Math.abs(dx) <= dy
                    : dir == 1 ? dx > 0 && Math.abs(dy) <= dx : dx < 0 && Math.abs(dy) <= -dx;
            int d = dx * dx + dy * dy;
            if (ok && d < bestD) {
                bestD = d;
                best = e;
            }
        }
        if (best != null) choose(best);
    }

    /** Puts the cursor on the place whose slot (mode 0) or map (mode 1) is id. */
    public void applyChoice(int mode, short id) {
        for (int i = 0; i < entries.size(); i++) {
            CursorEntry e = (CursorEntry) entries.elementAt(i);
            if ((mode == 0 ? e.slot : e.mapId) == id) {
                choose(e);
                return;
            }
        }
    }

    public void setMapId(short mapId) {
        applyChoice(1, mapId);
    }

    /** Per frame: slides the drawn cursor towards the chosen place. */
    public void update() {
        if (!loaded || entry == null) {
            busy = !loaded;
            return;
        }
        int dx = entry.x - drawX;
        int dy = entry.y - drawY;
        drawX += dx / 2 != 0 ? dx / 2 : dx;
        drawY += dy / 2 != 0 ? dy / 2 : dy;
        busy = drawX != entry.x || drawY != entry.y;
    }

    public void paint(Graphics g) {
        g.setColor(2048595);
        g.fillRect(0, 28, 240, 268);
        for (int i = 0; i < entries.size(); i++) {
            CursorEntry e = (CursorEntry) entries.elementAt(i);
            g.setColor(e == entry ? 16776960 : 7590856);
            g.fillRect(e.x - 3, e.y - 3, 7, 7);
            Widget.text(g, e.name, e.x + 6, e.y - 6, e == entry ? 16776960 : 16777215);
        }
        if (entry != null) {
            g.setColor(16711680);
            g.drawRect(drawX - 6, drawY - 6, 12, 12);
        }
    }
}
