package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Popup list shown under wrapped heading text. keyFlags bits control what confirm and back do.
 */
public final class TextListMenu
{
	int originX;
	int originY;
	private int top;
	private int listHeight;
	private int visibleRows;
	private int itemCount;
	private int selected;
	byte keyFlags;
	private String[] items;
	private String[] wrappedLines;
	private int wrapCount;
	private int firstRow;
	private int lastRow;
	String confirmText;
	String backText;
	byte[] selections;
	int messageId;
	private GameSession owner;

	public TextListMenu(final String text, final GameSession owner, final String[] array)
	{
		this.top = 30;
		this.selected = 0;
		this.confirmText = "Xa\u0301c nh\u00e2\u0323n";
		this.backText = "Tr\u01a1\u0309 v\u00ea\u0300";
		this.keyFlags = 0;
		this.messageId = 0;
		this.wrapCount = 0;
		this.owner = owner;
		this.items =  array;
		this.itemCount = this.items.length;
		this.wrappedLines = StringUtil.wrapText(text, 170);
		this.wrapCount = this.wrappedLines.length;
		// Heading lines take rows away from the list. The box height is capped at maxVisible rows.
		this.visibleRows = Config.maxVisible - this.wrapCount;
		if (this.itemCount + this.wrapCount >= Config.maxVisible)
		{
			this.listHeight = Config.maxVisible * Config.rowHeight;
		}
		else
		{
			this.listHeight = (this.itemCount + this.wrapCount) * Config.rowHeight;
		}
	}
	
	public final void handleKey(final int key)
	{
		int n = key;
		int index;
		// digit keys 1-9 pick a visible row directly and confirm it
		if (key >= 49 && key <= 57 && (index = key - 49) < this.itemCount && index < this.visibleRows)
		{
			this.selected = this.firstRow + index;
			n = -5;
		}
		// Up and down wrap around: up from the first row goes to the last, down from the last goes
		// to the first.
		if (n == -1)
		{
			if (this.selected > 0)
			{
				--this.selected;
				return;
			}
			this.selected = this.itemCount - 1;
		}
		else
		{
			if (n == -2)
			{
				if (this.selected < this.itemCount - 1)
				{
					++this.selected;
					return;
				}
				this.selected = 0;
				return;
			}
			else
			{
				if (n == -6 || n == -5)
				{
					if (this.confirmText != null)
					{
						// On confirm, bit 4 clears effectActive and adds one to gold, bit 2 sends
						// the choice, and bit 0 also switches the session to ready. With
						// confirmText null, confirm does nothing.
						if ((this.keyFlags >> 4 & 0x1) == 0x1)
						{
							this.owner.effectActive = false;
							final GameSession owner = this.owner;
							++owner.gold;
						}
						if ((this.keyFlags >> 2 & 0x1) == 0x1)
						{
							this.sendChoice(true, (this.keyFlags & 0x1) == 0x1);
							return;
						}
						return;
					}
				}
				else if (n == -7 && this.backText != null)
				{
					// On back, bits 5, 3 and 1 play the same roles as bits 4, 2 and 0 on confirm.
					if ((this.keyFlags >> 5 & 0x1) == 0x1)
					{
						this.owner.effectActive = false;
						final GameSession owner2 = this.owner;
						++owner2.gold;
					}
					if ((this.keyFlags >> 3 & 0x1) == 0x1)
					{
						this.sendChoice(false, (this.keyFlags >> 1 & 0x1) == 0x1);
						return;
					}
				}
			}
		}
	}
	
	public final void paint(final Graphics graphics) {
		if (this.itemCount > this.visibleRows) {
			// Scrolls so the selected row is the last one visible.
			if (this.selected + 1 > this.visibleRows) {
				this.firstRow = (byte)(this.selected + 1 - this.visibleRows);
				this.lastRow = (byte)(this.firstRow + this.visibleRows);
			}
			else {
				this.firstRow = 0;
				this.lastRow = this.visibleRows;
			}
		}
		else {
			this.firstRow = 0;
			this.lastRow = this.itemCount;
		}
		// Centres the box on a 320 px height, e.g. a listHeight of 200 gives y 60.
		final int n = (320 - this.listHeight) / 2;
		Draw.fillBox(this.top, n, 180, this.listHeight + 10, 3691870, graphics);
		for (int i = 0; i < this.wrappedLines.length; ++i) {
			Draw.drawText(this.wrappedLines[i], this.top + 5, n + 5 + i * Config.rowHeight, Config.fontId, 0, 7590856, graphics);
		}
		for (int j = this.firstRow; j < this.lastRow; ++j) {
			if (this.selected == j) {
				graphics.setColor(7232059);
				graphics.fillRect(this.top + 5, n + 5 + (j - this.firstRow + this.wrapCount) * Config.rowHeight, 170, Config.rowHeight);
				// Labels count from 1 at firstRow, matching the digit keys in handleKey.
				Draw.drawText(j - this.firstRow + 1 + "." + this.items[j], this.top + 5, n + 5 + (j - this.firstRow + this.wrapCount) * Config.rowHeight, Config.fontId, 0, 16777215, graphics);
			}
			else {
				Draw.drawText(j - this.firstRow + 1 + "." + this.items[j], this.top + 5, n + 5 + (j - this.firstRow + this.wrapCount) * Config.rowHeight, Config.fontId, 0, 14327619, graphics);
			}
		}
		Draw.drawFooter(this.confirmText, this.backText, graphics);
	}
	
	/**
	 * Packet layout: confirm flag, selected index, selection count, then the selections.
	 * selections must be set before sending.
	 */
	private boolean sendChoice(final boolean b, final boolean b2) {
		if (b2) {
			this.owner.setMode(GameSession.stateReady);
		}
		this.owner.outPacket.reset();
		this.owner.outPacket.writeBoolean(b);
		this.owner.outPacket.writeByte((byte)this.selected);
		this.owner.outPacket.writeByte((byte)this.selections.length);
		for (byte b3 = 0; b3 < this.selections.length; ++b3) {
			this.owner.outPacket.writeByte(this.selections[b3]);
		}
		return this.owner.connection2.queuePacket(this.messageId, this.owner.outPacket.toBytes());
	}
}
