package unnamed;

/** Draw state shared between the session and the screen: the quest mark of the focused unit. */
public final class RenderState
{
	public static int focusMark;
}
