package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A timed status entry and the choice box built on it. As a status (GameSession.statusEffects) it has a name,
 * icon and countdown; as a choice box (reply of GameSession.16, the dialog table of GameSession.22) it has
 * entries (titles) with options, a selected entry (nameIndex = rowIndex) and option (labelIndex = colIndex).
 */
public class StatusEffect
{
	public byte type;
	public int style;
	public short npcId;
	public int sessionId;
	public byte[] extraData;
	public String name = "";
	public String durationText = "";
	public int iconIndex = -1;
	public boolean timed;
	public int remaining;
	public int duration;
	public int elapsed;
	public String[] titles = new String[0];
	public String[][] options;
	public int[][] optionValues;
	public byte[][] optionStates;
	public byte[] entryFlags, entryIcons, entryStates;
	public byte[] ids, kinds;
	public int[][] optionIds;
	public String[][] optionLabels, optionDescriptions;
	public String[] names = new String[0];
	public String[][] labelTable = new String[0][];
	public int nameIndex, labelIndex, rowIndex, colIndex;
	private GameScreen owner;

	public void attach(GameScreen screen)
	{
		this.owner = screen;
	}

	public void bind(GameScreen screen)
	{
		this.owner = screen;
	}

	/** Resets the selection of a choice box that waits for an answer (it stays until answered). */
	public void prepare()
	{
		this.nameIndex = this.labelIndex = this.rowIndex = this.colIndex = 0;
		this.duration = 0;
		this.elapsed = 0;
		this.names = this.titles;
		this.labelTable = this.options;
	}

	/** Shown on a dialog table screen (3 or 9): the selection starts at the first entry. */
	public void open()
	{
		this.nameIndex = this.labelIndex = this.rowIndex = this.colIndex = 0;
	}

	/** Makes the dialog-table rows (titles, optionLabels) the lists the screens draw. */
	public void build()
	{
		this.names = this.titles;
		this.labelTable = this.optionLabels;
		this.nameIndex = this.labelIndex = this.rowIndex = this.colIndex = 0;
	}

	private int optionCount()
	{
		return this.labelTable == null || this.nameIndex >= this.labelTable.length || this.labelTable[this.nameIndex] == null ? 0 : this.labelTable[this.nameIndex].length;
	}

	/** A box shown without build/prepare (types 0 to 2) lists its titles and options. */
	private void lists()
	{
		if (this.names == null || this.names.length == 0)
		{
			this.names = this.titles;
			this.labelTable = this.optionLabels != null ? this.optionLabels : this.options;
		}
	}

	/** Moves the selection: up/down between entries, left/right between options. True when the key was a move. */
	private boolean move(int key)
	{
		this.lists();
		int n = this.names == null ? 0 : this.names.length;
		if (key == -1 || key == 50)
		{
			if (n > 0)
			{
				this.nameIndex = (this.nameIndex + n - 1) % n;
			}
			this.labelIndex = 0;
		}
		else if (key == -2 || key == 56)
		{
			if (n > 0)
			{
				this.nameIndex = (this.nameIndex + 1) % n;
			}
			this.labelIndex = 0;
		}
		else if (key == -3 || key == 52)
		{
			int m = this.optionCount();
			if (m > 0)
			{
				this.labelIndex = (this.labelIndex + m - 1) % m;
			}
		}
		else if (key == -4 || key == 54)
		{
			int m = this.optionCount();
			if (m > 0)
			{
				this.labelIndex = (this.labelIndex + 1) % m;
			}
		}
		else
		{
			return false;
		}
		this.rowIndex = this.nameIndex;
		this.colIndex = this.labelIndex;
		return true;
	}

	/** Closes the box on the next frame of GameSession's status queue. */
	private void close()
	{
		this.duration = 1;
		this.elapsed = 2;
	}

	/** Keys of the status box (GameSession.currentStatus): fire answers with the chosen option's value, right soft key refuses. */
	public void handleKey(int key)
	{
		if (this.move(key))
		{
			return;
		}
		if (key == -5 || key == -6 || key == 53)
		{
			int value = this.optionValues != null && this.nameIndex < this.optionValues.length && this.optionValues[this.nameIndex] != null && this.labelIndex < this.optionValues[this.nameIndex].length ? this.optionValues[this.nameIndex][this.labelIndex] : this.nameIndex;
			if (this.owner != null)
			{
				this.owner.gameState.sendPair(this.sessionId, value);
			}
			this.close();
		}
		else if (key == -7)
		{
			if (this.owner != null)
			{
				this.owner.gameState.sendPair(this.sessionId, -1);
			}
			this.close();
		}
	}

	/** Keys of the dialog table screens (3, 9, 43): moves the selection, fire sends the chosen option id (240), right soft key leaves to the world. */
	public void onDialogKey(int key)
	{
		GameSession session = this.owner != null ? this.owner.gameState : DataCache.session;
		if (this.move(key) || session == null)
		{
			return;
		}
		if (key == -5 || key == -6 || key == 53)
		{
			int[][] table = this.optionIds != null ? this.optionIds : this.optionValues;
			if (table != null && this.nameIndex < table.length && table[this.nameIndex] != null && this.labelIndex < table[this.nameIndex].length)
			{
				session.sendSelectOption2(table[this.nameIndex][this.labelIndex]);
			}
		}
		else if (key == -7 && session.gameData != null)
		{
			// Back to the world: the table's screen has no other way out (returnToMenu only
			// comes back from a form to this canvas).
			session.gameData.setScreen((short) 10, true);
		}
	}

	/** Draws the box: the selected entry's title and its options, the chosen one marked. */
	public void paint(Graphics g)
	{
		this.lists();
		Font font = Font.getDefaultFont();
		int lh = font.getHeight() + 2;
		String[] opts = this.labelTable != null && this.nameIndex < this.labelTable.length ? this.labelTable[this.nameIndex] : null;
		int rows = 1 + (opts == null ? 0 : opts.length);
		int h = rows * lh + 8;
		int y = 296 - h - 4;
		g.setFont(font);
		g.setColor(0x1c1f26);
		g.fillRect(8, y, 224, h);
		g.setColor(0xda9f43);
		g.drawRect(8, y, 223, h - 1);
		String title = this.names != null && this.nameIndex < this.names.length ? this.names[this.nameIndex] : this.name;
		g.drawString(title == null ? "" : title, 120, y + 4, Graphics.TOP | Graphics.HCENTER);
		for (int i = 0; opts != null && i < opts.length; ++i)
		{
			g.setColor(i == this.labelIndex ? 0xffff00 : 0xffffff);
			g.drawString((i == this.labelIndex ? "> " : "  ") + opts[i], 16, y + 4 + (i + 1) * lh, Graphics.TOP | Graphics.LEFT);
		}
	}
}
