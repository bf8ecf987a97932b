package unnamed;

public final class DataRecord
{
	public int index;
	public String name;
	public byte kind;
	public byte grade;
	public byte rank;
	public byte count;
	public String label;
	
	public DataRecord()
	{
		// rank starts at -1, while the other numeric fields start at 0.
		this.rank = -1;
	}
}
