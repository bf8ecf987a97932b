package unnamed;

import java.util.Vector;

/**
 * A point of a meridian or skill chart: its key and name, grid place (column, row), the
 * character level it needs (level), the level requirement baseCost + steps of costStep, its top
 * level, the neighbour keys per direction (slotIds: up, right, down, left; -1 none), the points
 * that must be opened first (children) and the detail text lines with one colour flag each.
 */
public class MeridianNode {
    public String key;
    public String label = "";
    public byte column;
    public byte row;
    public short level;
    public int baseCost;
    public int costStep;
    public int maxLevel;
    public int totalLevel;
    public short[] slotIds = {-1, -1, -1, -1};
    public Vector children = new Vector();
    public String[] lines = {""};
    public int[] levelFlags = {0};

    public void release() {
        this.children.removeAllElements();
        this.lines = new String[]{""};
        this.levelFlags = new int[]{0};
    }
}
