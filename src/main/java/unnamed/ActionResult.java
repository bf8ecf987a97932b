package unnamed;

/**
 * Kind 0 carries text and a value. Kind 1 carries a point and a value, with text left as "".
 */
public final class ActionResult
{
	private int kind;
	private String text = "";
	private int x;
	private int y;
	private int value;
	
	public final int getKind()
	{
		return kind;
	}
	
	public final String getText()
	{
		return text;
	}
	
	public final int getX()
	{
		return x;
	}
	
	public final int getY()
	{
		return y;
	}
	
	public final int getValue()
	{
		return value;
	}
	
	public ActionResult(final String text, final int value) {
		this.kind = 0;
		this.text = text;
		this.value = value;
	}
	
	public ActionResult(final int x, final int y, final int value) {
		this.kind = 1;
		this.x = x;
		this.y = y;
		this.value = value;
	}
}
