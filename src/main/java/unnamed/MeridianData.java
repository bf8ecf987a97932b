package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A chart of points read from the server (the meridian chart, the guild skill chart): its key and
 * its points by key, in chart order. Wire order: short key, byte count, then per point short key,
 * str label, byte column, byte row, short level, short baseCost, short costStep, byte maxLevel,
 * short totalLevel, bool special, 4 x short neighbour key (up, right, down, left), byte n and n x
 * short key of points needed first, byte n and n x str text line, byte n and n x int cost.
 */
public class MeridianData {
    public static int lastUpgradedKey = -1;
    public int key;
    public Hashtable nodes = new Hashtable();
    public MeridianNode[] nodeList = new MeridianNode[0];

    public void load(PacketBuffer reader) {
        this.key = reader.readShort();
        int count = reader.readByte();
        this.nodes = new Hashtable();
        this.nodeList = new MeridianNode[Math.max(0, count)];
        short[][] needs = new short[this.nodeList.length][];
        for (int i = 0; i < this.nodeList.length; i++) {
            AcupointNode node = new AcupointNode();
            node.key = String.valueOf(reader.readShort());
            node.label = reader.readString();
            node.column = reader.readByte();
            node.row = reader.readByte();
            node.level = reader.readShort();
            node.baseCost = reader.readShort();
            node.costStep = reader.readShort();
            node.maxLevel = reader.readByte();
            node.totalLevel = reader.readShort();
            node.special = reader.readBoolean();
            for (int d = 0; d < 4; d++) {
                node.slotIds[d] = reader.readShort();
            }
            needs[i] = new short[Math.max(0, (int) reader.readByte())];
            for (int j = 0; j < needs[i].length; j++) {
                needs[i][j] = reader.readShort();
            }
            int n = reader.readByte();
            node.lines = new String[Math.max(1, n)];
            node.lines[0] = "";
            for (int j = 0; j < n; j++) {
                node.lines[j] = reader.readString();
            }
            node.levelFlags = new int[node.lines.length];
            node.costs = new int[Math.max(0, (int) reader.readByte())];
            for (int j = 0; j < node.costs.length; j++) {
                node.costs[j] = reader.readInt();
            }
            this.nodeList[i] = node;
            this.nodes.put(node.key, node);
        }
        for (int i = 0; i < this.nodeList.length; i++) {
            for (int j = 0; j < needs[i].length; j++) {
                Object need = this.nodes.get(String.valueOf(needs[i][j]));
                if (need != null) {
                    this.nodeList[i].children.addElement(need);
                }
            }
        }
    }

    public void read(PacketBuffer reader) {
        load(reader);
    }

    public MeridianNode getNode(String key) {
        return key == null ? null : (MeridianNode) this.nodes.get(key);
    }

    public MeridianNode findNode(String key) {
        return getNode(key);
    }

    public int getKey() {
        return this.key;
    }

    /** The keys of the chart's points, whose icons the session loads into its icon table. */
    public short[] buildPanel() {
        short[] ids = new short[this.nodeList.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = Short.parseShort(this.nodeList[i].key);
        }
        return ids;
    }

    /** The key of the chart's first point, where browsing the chart starts; null for an empty chart. */
    public String getSelectedKey() {
        return this.nodeList.length > 0 ? this.nodeList[0].key : null;
    }

    /**
     * 2 when the point can be opened: every point it needs is learned (in levels) and limit
     * reaches its level; 1 when a needed point is missing; 0 when the level is too low.
     */
    public byte tryUnlock(String key, Hashtable levels, int limit) {
        MeridianNode node = getNode(key);
        if (node == null) {
            return 0;
        }
        Vector needs = node.children;
        for (int i = 0; i < needs.size(); i++) {
            if (!levels.containsKey(((MeridianNode) needs.elementAt(i)).key)) {
                return 1;
            }
        }
        return limit < node.level ? (byte) 0 : (byte) 2;
    }

    private static int px(MeridianNode node) {
        return node.column * 20;
    }

    private static int py(MeridianNode node) {
        return node.row * 20 + 15;
    }

    /**
     * Draws the links to the points needed first, then each point: learned (in levels) light,
     * openable (tryUnlock 2) yellow, others dark, with its icon from images when loaded; the
     * point with selectedKey gets a ring.
     */
    public void drawNode(Graphics g, Hashtable levels, Hashtable images, String selectedKey, int limit) {
        for (int i = 0; i < this.nodeList.length; i++) {
            MeridianNode node = this.nodeList[i];
            for (int j = 0; j < node.children.size(); j++) {
                MeridianNode need = (MeridianNode) node.children.elementAt(j);
                g.setColor(levels.containsKey(need.key) ? 0xE6B422 : 0x555555);
                g.drawLine(px(node), py(node), px(need), py(need));
            }
        }
        for (int i = 0; i < this.nodeList.length; i++) {
            MeridianNode node = this.nodeList[i];
            int color = levels.containsKey(node.key) ? 0x7DF9FF
                    : tryUnlock(node.key, levels, limit) == 2 ? 0xFFD700 : 0x3C3C3C;
            Object icon = images == null ? null : images.get(node.key);
            if (icon instanceof javax.microedition.lcdui.Image) {
                g.drawImage((javax.microedition.lcdui.Image) icon, px(node), py(node), Graphics.HCENTER | Graphics.VCENTER);
            } else {
                g.setColor(color);
                g.fillArc(px(node) - 5, py(node) - 5, 10, 10, 0, 360);
            }
            if (node.key.equals(selectedKey)) {
                drawSelected(g, selectedKey);
            }
        }
    }

    public void draw(Graphics g, Hashtable levels, Hashtable images, String selectedKey, short limit) {
        drawNode(g, levels, images, selectedKey, limit);
    }

    /** The cursor ring around the point with key. */
    public void drawSelected(Graphics g, String key) {
        MeridianNode node = getNode(key);
        if (node != null) {
            g.setColor(0xFFFFFF);
            g.drawArc(px(node) - 8, py(node) - 8, 16, 16, 0, 360);
        }
    }

    public void release() {
        for (int i = 0; i < this.nodeList.length; i++) {
            this.nodeList[i].release();
        }
        this.nodeList = new MeridianNode[0];
        this.nodes.clear();
    }
}
