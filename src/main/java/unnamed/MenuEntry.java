package unnamed;

/**
 * One selectable entry: an action code with its target, label and payload (menu rows built from
 * server lists). Also the entry part of every layout widget: id and kind.
 */
public class MenuEntry extends BaseWidget {
    public int action;
    public byte kind;
    public int targetId;
    public byte id;
    public int code;
    public String label;
    public String text;
    public int data;
    public byte rank;
    public byte state;
    public byte group;
    public byte index;
    public byte parentId;
}
