package unnamed;

/** Base of the items a pet screen lists (equipment and the other type-4 items). */
public class GameItem extends Item3
{
}
