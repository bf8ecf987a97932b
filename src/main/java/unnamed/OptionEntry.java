package unnamed;

/** A member of the player's party (or an option row): name, level, health, online and leader flags, and its head picture. */
public class OptionEntry {
    public byte kind;
    public int id;
    public short level;
    public String name = "";
    public String label = "";
    public boolean enabled = true;
    public boolean online;
    public boolean selected;
    public int leader;
    public short value;
    public int hp;
    public int maxHp;
    public int classIndex;
    public int genderIndex;
    public short statValue;
    public int trackedState;
    public int trackedValue;
    public short headId = -1;
    public int headPart;

    public void setHead(short id, int part) {
        headId = id;
        headPart = part;
    }

    public void release() {
        headId = -1;
        online = false;
    }
}
