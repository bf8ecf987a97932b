package unnamed;

/** Base of the pooled effect elements; kind is the DataCache pool they return to. */
public class BaseElement
{
	public int kind;
}
