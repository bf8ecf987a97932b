package unnamed;

/** A guild member as listed in the member table, with the family the member belongs to. */
public class GuildMemberRow extends GuildMember {
    public String familyName = "";
}
