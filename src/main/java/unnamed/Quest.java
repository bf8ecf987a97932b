package unnamed;

/**
 * An entry of the quest log: id, name, level, rank, progress and description, the tag text built
 * from its status codes and the icon type the list shows (-1 none, 0..2 by status, 5..8 special).
 */
public class Quest {
    public GameSession session;
    public int id;
    public String name = "";
    public short level;
    public short rank;
    public short progress;
    public String description = "";
    public String tags = "";
    public byte iconType = -1;

    public Quest(GameSession session) {
        this.session = session;
    }
}
