package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Gem-setting screen. State 0 lists the equipment to choose from. State 1 shows three slots over
 * the background, where mode 0 moves between slots and mode 1 picks a material from the bag list.
 */
public final class EquipGemScreen extends BaseScreen
{
	private static final int topY = Config2.topOffset, 
	rowHeight = Config.rowHeight;	
	private byte cursor, itemChoice, selectedItem, messageIndex, slotCount;
	private boolean awaitingConfirm;
	private Image background;
	private Image[] slotImages;
	private SlotItem[] slots;
	private byte[] itemIds;
	private String[] descriptions;
	private Image openIcon, closeIcon, selectIcon;
	// x, y pairs of the three slots, relative to the background image
	private int[] slotPositions = {35, 52, 147, 52, 92, 108};
	private int splitY, originX, originY, mode;
	private byte state;
	private static String[] confirmMessages = {
		"Xa\u0301c nh\u00e2\u0323n \u0111u\u0323c l\u00f4\u0303 kh\u00f4ng?", 
		"Xa\u0301c nh\u00e2\u0323n kha\u0309m na\u0323m kh\u00f4ng?", 
		"Xa\u0301c nh\u00e2\u0323n bo\u0309 xu\u00f4\u0301ng kh\u00f4ng?"};
	
	public EquipGemScreen(final GameSession session)
	{
		super(session);
	}

	// BaseScreen's steps: read the 605/606 reply, act on it, resend 606 confirmed, open mode 171.
	public final void handleCommand(final int n) { this.readResponse(n); }
	public final void update(final int n) { this.handleLoadResponse(n); }
	public final void reload() { this.sendSelection(); }
	public final void open() { this.enterScreen(); }
	
	public final void paint(final Graphics graphics)
	{
		// When a detail view is drawn it covers the whole screen, so nothing else is painted.
		if (gameScreen.tryDrawDetail(graphics))
			return;
		final Graphics graphics2 = graphics;
		switch (state)
		{
		case 0:
			Draw.drawTitle("Cho\u0323n trang bi\u0323", graphics2);
			Draw.drawText("Cho\u0323n trang bi\u0323 c\u00e2\u0300n kha\u0309m na\u0323m", 120, 28 + rowHeight, Config.fontSize, -1, 14327619, graphics2);
			this.menu.paint(graphics2);
			break;
		case 1:
			Draw.drawTitle("Kha\u0309m na\u0323m ba\u0309o tha\u0323ch trang bi\u0323", graphics2);
			int n2 = 0;
			// Two panels split at splitY: the background area above it, and the list or text area
			// from splitY down to 296.
			Draw.fillBox(n2, 28, 239, this.splitY - 28, 2048595, graphics2);
			final int splitY = this.splitY;
			Draw.fillBox(n2, splitY, 239, 296 - splitY, 2048595, graphics2);
			// An occupied slot shows the bag list. An empty one shows its description, wrapped at
			// 220 px and cut to the rows that fit below splitY.
			if (this.hasItem(this.cursor))
			{
				this.menu.paint(graphics2);
			}
			else
			{
				if (this.descriptions != null)
				{
					if (this.descriptions[this.cursor] != null)
					{
						Draw.drawWrapped(graphics2, StringUtil.wrapLine(this.descriptions[this.cursor], 220, '|'), 10, splitY + 4, 14327619, 0, (296 - splitY) / rowHeight);
					}
				}
			}
			graphics2.drawImage(this.background, this.originX, this.originY, 20);
			int n3 = 0;
			while (this.slotImages != null && n3 < this.slotImages.length)
			{
				if (this.slotImages[n3] != null)
				{
					// Anchor 3 is HCENTER|VCENTER, so images are centred on the slot point. Slot n
					// uses entries n<<1 and (n<<1)+1.
					graphics2.drawImage(this.slotImages[n3], this.originX + this.slotPositions[n3 << 1], this.originY + this.slotPositions[(n3 << 1) + 1], 3);
				}
				++n3;
			}
			byte b = 0;
			while (b < this.slotPositions.length)
			{
				// b steps over the x entries only, so b>>1 is the slot index.
				graphics2.drawImage(this.hasItem((byte)(b >> 1)) ? this.openIcon : this.closeIcon, 
					this.originX + this.slotPositions[b], this.originY + this.slotPositions[b + 1], 3);
				b += 2;
			}
			// In mode 0 the selection icon blinks, visible 3 ticks out of every 6. In mode 1 it
			// stays on.
			if (this.mode == 1 || GameSession.currentTime % 6 < 3)
			{
				graphics2.drawImage(this.selectIcon, this.originX + this.slotPositions[this.cursor << 1], this.originY + this.slotPositions[(this.cursor << 1) + 1], 3);
			}
			if (this.mode == 0 && this.hasItem(this.cursor))
			{
				final String[] formatLines = Clock.formatLines(this.slots[this.cursor].getDescription(), this.slots[this.cursor].getName(), 0);
				final int[] array = new int[formatLines.length];
				// The first line is drawn in its own colour and the rest in text colour.
				// formatLines must return at least one line.
				array[0] = 7590856;
				for (int i = 1; i < formatLines.length; ++i)
				{
					array[i] = 14327619;
				}
				Draw.drawLines(graphics2, formatLines, this.originX + this.slotPositions[this.cursor << 1], this.originY + this.slotPositions[(this.cursor << 1) + 1] + 20, array);
			}
			if (this.mode != 1)
			{
				if (this.slotImages[this.cursor] == null)
				{
					return;
				}
			}
			break;
		default:
			return;
		}
		Draw.drawHint("Phi\u0301m 0 ki\u00ea\u0309m tra", graphics2);
	}
	
	public final void handleCommand(final short n)
	{
		switch (n)
		{
		case 1:
			this.openSubScreen((short)171);
		}
	}
	
	public final void enterScreen()
	{
		this.showSlotList();
	}
	
	public final void handleKey(final int n)
	{
		// An open dialog takes the key before this screen does.
		if (this.gameScreen.tickDialog())
		{
			return;
		}
		keyHandled:
		{
			switch (this.state)
			{
			case 0:
				// The menu sees the key first, so getItemAt(0) already holds the updated selection
				// below.
				this.menu.handleKey(n);
				switch (n)
				{
				case -7:
				{
					this.goBack();
					break keyHandled;
				}
				case -6:
				case -5:
				{
					final Editor itemAt = this.gameScreen.getItemAt(0);
					if (itemAt.getItem() != null)
					{
						this.itemChoice = itemAt.getIndex();
						this.setStatus(GameSession.stateReady);
						this.packet.reset();
						this.packet.writeByte(this.itemChoice);
						// Request 605 carries only the equipment index. Its reply goes to
						// readResponse, then handleLoadResponse.
						this.net.queuePacket(605, this.packet.toBytes());
						break keyHandled;
					}
					this.showMessage("Cho\u0323n trang bi\u0323");
					break keyHandled;
				}
				case 48:
				{
					final Editor itemAt2 = this.gameScreen.getItemAt(0);
					if (!itemAt2.isLocked(itemAt2.getIndex()))
					{
						this.session.sendSkillWithLevel((byte)0, (byte)0, itemAt2.getIndex(), 0);
					}
					break;
				}
				default:
				{
					break;
				}
				}
				return;
			case 1:
				if (!this.gameScreen.tickDialog())
				{
					switch (mode)
					{
					case 0:
					{
						switch (n)
						{
						case -7:
						{
							this.showSlotList();
							break;
						}
						case -6:
						case -5:
						{
							// Kind 1 slots need a material picked first (mode 1). Every other kind
							// goes straight to confirmation.
							switch (this.slots[this.cursor].getKind())
							{
							case 1:
								this.setMode((byte)1);
								break;
							default:
								this.confirmSelection();
								break;
							}
							break;
						}
						case 48:
						{
							// The request is queued before the session fields are filled from the
							// slot and the selected bag item.
							if (this.slots[this.cursor].getKind() == 2)
							{
								this.session.sendSkillWithLevel((byte)4, (byte)2, this.slots[this.cursor].getId(), 0);
								final Item3 item = this.gameScreen.getItemAt(0).getItem();
								this.session.itemName = this.slots[this.cursor].getName();
								this.session.defaultValue = this.slots[this.cursor].getValue();
								this.session.defaultCount = item.count;
								this.session.defaultFlag = item.flag;
								this.session.buffCount = item.buffs;
							}
							break;
						}
						default:
						{
							break;
						}
						}
						// arrow keys move the cursor between the three slots
						switch (this.cursor)
						{
						case 0:
						{
							if (n == -4)
							{
								this.cursor = 1;
								break keyHandled;
							}
							if (n == -2)
							{
								this.cursor = 2;
								break keyHandled;
							}
							break;
						}
						case 1:
						{
							if (n == -3)
							{
								this.cursor = 0;
								break keyHandled;
							}
							if (n == -2)
							{
								this.cursor = 2;
								break keyHandled;
							}
							break;
						}
						case 2:
						{
							if (n != -1 && n != -4)
							{
								if (n == -3)
								{
									this.cursor = 0;
								}
								break;
							}
							this.cursor = 1;
							break keyHandled;
						}
						default:
						{
							break;
						}
						}
						return;
					}
					case 1:
					{
						this.menu.handleKey(n);
						final Editor itemAt4 = this.gameScreen.getItemAt(0);
						switch (n)
						{
						case -7:
						{
							if (n == -7)
							{
								this.setMode((byte)0);
								return;
							}
							break;
						}
						case -6:
						case -5:
						{
							// A locked entry cannot be taken as material.
							if (!itemAt4.isLocked(itemAt4.getIndex()))
							{
								this.selectedItem = itemAt4.getIndex();
								this.confirmSelection();
								return;
							}
							this.showMessage("Cho\u0323n nguy\u00ean li\u00ea\u0323u");
							return;
						}
						case 48:
						{
							if (!itemAt4.isLocked(itemAt4.getIndex()))
							{
								this.session.sendSkillWithLevel((byte)0, (byte)2, itemAt4.getIndex(), 0);
							}
							break;
						}
						default:
						{
							break;
						}
						}
						break;
					}
					default:
						break;
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Packet 606 is written as: equipment index, slot, prompt kind, material index, then the flag
	 * set when the server asked for a second confirmation. The server reads the fields in this
	 * order.
	 */
	public final void sendSelection()
	{
		this.setStatus(GameSession.stateReady);
		this.packet.reset();
		this.packet.writeByte(this.itemChoice);
		this.packet.writeByte(this.cursor);
		this.packet.writeByte(this.messageIndex);
		this.packet.writeByte(this.selectedItem);
		this.packet.writeBoolean(this.awaitingConfirm);
		this.net.queuePacket(606, this.packet.toBytes());
	}
	
	public final void handleLoadResponse(final int n)
	{
		final EquipGemScreen baseScreen = this;
		switch (n)
		{
		case 605:
			// Runs after the 605 reply. splitY is the background height (0 without one) plus
			// headerGap.
			baseScreen.background = Clock.loadImage("/ui/dragon.png");
			baseScreen.openIcon = Clock.loadImage("/ui/dragonOpen.png");
			baseScreen.closeIcon = Clock.loadImage("/ui/dragonClose.png");
			baseScreen.selectIcon = Clock.loadImage("/ui/dragonS.png");
			baseScreen.splitY = 0;
			if (baseScreen.background != null)
			{
				baseScreen.splitY = baseScreen.background.getHeight();
			}
			baseScreen.splitY += Config2.headerGap;
			// Only the first slot with kind above 0 builds the bag list, 10 px under splitY and
			// reaching down to 296. The loop stops after that slot.
			for (int i = 0; i < baseScreen.slots.length; ++i)
			{
				if (baseScreen.slots[i].getKind() <= 0)
				{
					continue;
				}
				baseScreen.loadPack("data/ui/SinglePack.bin");
				final Editor itemAt = baseScreen.gameScreen.getItemAt(0);
				itemAt.height = (short)(baseScreen.splitY + 10);
				itemAt.width = (short)(296 - itemAt.height);
				itemAt.owner = baseScreen.gameScreen;
				itemAt.bindMenu(baseScreen.gameScreen.inventory.menu);
				itemAt.refresh();
				if (baseScreen.itemIds != null)
				{
					for (int j = 0; baseScreen.itemIds != null && j < baseScreen.itemIds.length; ++j)
					{
						itemAt.addItem(baseScreen.itemIds[j], false);
					}
					// itemIds exists only when the server sent at least one id, so index 0 is
					// present.
					itemAt.selectIndex(baseScreen.itemIds[0]);
				}
				baseScreen.gameScreen.refreshList((byte)2);
				baseScreen.setMode((byte)0);
				break;
			}
			// The array is sized by slotCount only once and then reused on later loads.
			if (baseScreen.slotImages == null)
			{
				baseScreen.slotImages = new Image[baseScreen.slotCount];
			}
			for (int k = 0; k < baseScreen.slotImages.length; ++k)
			{
				baseScreen.slotImages[k] = Clock.loadSlotImage(baseScreen.slots[k].getValue());
			}
			baseScreen.state = (byte)1;
			baseScreen.setMode((byte)0);
			// Centres the background on the 240 px width, e.g. width 200 gives originX 20.
			baseScreen.originX = 240 - baseScreen.background.getWidth() >> 1;
			baseScreen.originY = topY;
		}
	}
	
	public final void readResponse(final int n)
	{
		final EquipGemScreen baseScreen = this;
		switch (n)
		{
		case 605:
			// A true flag means slot data follows: a count, then each slot's data and description,
			// then a count of item ids and the ids. A false flag means an error text follows.
			baseScreen.setStatus(GameSession.MODE_WAIT);
			if (baseScreen.reader.readFlag())
			{
				baseScreen.slotCount = baseScreen.reader.readByte();
				baseScreen.slots = new SlotItem[baseScreen.slotCount];
				baseScreen.descriptions = new String[baseScreen.slotCount];
				for (int i = 0; i < baseScreen.slots.length; ++i)
				{
					baseScreen.slots[i] = new SlotItem();
					baseScreen.slots[i].loadFrom(baseScreen.reader);
					baseScreen.descriptions[i] = baseScreen.reader.readString();
				}
				final byte byte1 = baseScreen.reader.readByte();
				// A count of 0 or less reads no ids and leaves itemIds null.
				baseScreen.itemIds = null;
				if (byte1 > 0)
				{
					baseScreen.itemIds = new byte[byte1];
					for (int j = 0; j < baseScreen.itemIds.length; ++j)
					{
						baseScreen.itemIds[j] = baseScreen.reader.readByte();
					}

				}
			}
			else
			{
				baseScreen.setStatus((byte)0);
				baseScreen.showMessage(baseScreen.reader.readString());
			}
			break;
		case 606:
		{
			baseScreen.setStatus(GameSession.MODE_WAIT);
			final byte byte2 = baseScreen.reader.readByte();
			final String string = baseScreen.reader.readString();
			// Codes -1, 0 and 1 just show the text. Code 2 asks again and marks the next 606 as a
			// confirmed resend. Other codes are ignored.
			switch (byte2)
			{
			default:
				return;
			case -1:
			case 0:
			case 1:
			{
				baseScreen.showMessage(string);
				return;
			}
			case 2:
				baseScreen.showPrompt(string, 606);
				baseScreen.awaitingConfirm = true;
				return;
			}
		}
		default:
			return;
		}
	}
	
	private void confirmSelection()
	{
		// The slot kind picks the prompt text, so kinds reaching here must be 0 to 2.
		this.awaitingConfirm = false;
		this.messageIndex = this.slots[this.cursor].getKind();
		this.showPrompt(confirmMessages[messageIndex], 606);
	}
	
	private void showSlotList()
	{
		this.state = 0;
		this.loadPack("data/ui/SinglePack.bin");
		final Editor itemAt = this.gameScreen.getItemAt(0);
		// The equipment list starts three rows below the title at 28.
		itemAt.height = (short)(28 + rowHeight * 3);
		itemAt.width = (short)(296 - itemAt.height);
		itemAt.owner = this.gameScreen;
		itemAt.bindMenu(this.gameScreen.inventory.phase);
		itemAt.selectIndex(this.itemChoice);
		this.gameScreen.refreshList((byte)0);
	}
	
	private boolean hasItem(final byte b)
	{
		// A slot counts as holding something only when its kind is above 0.
		if (this.slots[b].getKind() > 0)
		{
			return true;
		}
		return false;
	}
	
	private void setMode(final byte mode)
	{
		this.mode = mode;
		// Multi-select is on only while picking material.
		this.gameScreen.getItemAt(0).setMultiSelect(this.mode == 1);
	}
	
	protected final void release()
	{
		super.release();
		// Resetting itemChoice makes the next showSlotList preselect index 0.
		this.itemChoice = 0;
		GameSession.cache.clear();
		this.descriptions = null;
		this.background = null;
		this.openIcon = null;
		this.closeIcon = null;
		this.selectIcon = null;
		this.slotImages = null;
		for (int i = 0; this.slots != null && i < this.slots.length; ++i)
		{
			if (this.slots[i] != null)
			{
				this.slots[i].release();
				this.slots[i] = null;
			}
		}
		this.slots = null;
		this.itemIds = null;
	}
}
