package unnamed;

/** Item of type byte 4: the common fields, an enhanced flag and the enhancement bytes. */
public class Equipment extends SpecialItem
{
	public boolean enhanced;
	public byte[] enhancements = new byte[0];
}
