package unnamed;

/** A quest (mission) record: header from GameSession.readNpcData/readItemDetails, goals, pages and progress. */
public class ItemData
{
	public int id;
	public byte status;
	public byte kind;
	public byte category;
	public String name = "";
	public String title = "";
	public String subtitle = "";
	public String description = "";
	public short level;
	public byte progress;
	public boolean timed, repeatable, hidden, daily, done, claimed, locked;
	public int timeLimit;
	public int duration;
	public int startTick;
	public long startTime;
	public String[] targetNames;
	public byte[] targetOrder;
	public short[][] targetPositions;
	public String[] goalNames;
	public String[] goalUnits;
	public int[] goalProgress;
	public int[] goalRequired;
	public Object[] conditions;
	public int[] required;
	public Object[] units;
	public Object[] labels;
	public int[] values;
	public int[] counts;
	public String[] args;
	public int[][] argsTable;
	public String[] entryNames;
	public byte[] entryCounts;
	public String reward = "";
	public String[][] pages, introPages, detailPages, finishPages;
	public PopupMenu menu, introPopup, detailPopup, finishPopup;

	/** Time left of a timed quest as h:mm:ss (timeLimit is in 1/10 s, counted from startTime). */
	public String formatRemaining(int frame)
	{
		long left = (this.startTime + (long) this.timeLimit * 100L - System.currentTimeMillis()) / 1000L;
		if (left < 0)
		{
			left = 0;
		}
		long m = left / 60 % 60;
		long s = left % 60;
		return left / 3600 + ":" + (m < 10 ? "0" : "") + m + ":" + (s < 10 ? "0" : "") + s;
	}
}
