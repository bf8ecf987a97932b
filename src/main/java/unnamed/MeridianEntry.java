package unnamed;

/** A learned guild skill: id, name, level, grade and the value (icon) it shows. */
public class MeridianEntry {
    public short id;
    public String name;
    public byte level;
    public byte grade;
    public short value;
}
