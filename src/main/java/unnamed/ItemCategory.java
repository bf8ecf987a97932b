package unnamed;

/** An entry of bag 3; the type-3 item of the server is a ValuedItem. */
public class ItemCategory extends Buff
{
}
