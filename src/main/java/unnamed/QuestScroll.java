package unnamed;

/** A bag item that opens a quest when used; a negative questId marks a scroll that cannot be used. */
public class QuestScroll extends Item3 {
    public int questId = -1;
}
