package unnamed;

/** One action of an object's action list: the action id sent, with its parameter and value. */
public class ActionEntry {
    public int id;
    public byte param;
    public byte value;
}
