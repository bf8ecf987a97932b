package unnamed;

/** A guild member record: identity, school, position, contribution, spouse and online time. */
public class GuildMember {
    public int memberId;
    public String name = "";
    public int level;
    public int classIndex;
    public byte position;
    public int contribution;
    public String spouse = "";
    public int onlineTime;
    public boolean online;
}
