package unnamed;

/** A pet in the depot or pack list: id, name, level and its state flag (0 = free to move). */
public class CandidatePet {
    public int id;
    public String name;
    public byte level;
    public int flag;
}
