package unnamed;

/** A family of the guild's family list: id, name, level and member count. */
public class Member {
    public int id;
    public String name;
    public byte level;
    public byte memberCount;
}
