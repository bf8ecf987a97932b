package unnamed;

/** EffectBase with a selected index (the object manager's selection, -1 for none). */
public class EffectBaseSession extends EffectBase
{
	public int selection = -1;
}
