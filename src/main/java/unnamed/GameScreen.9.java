package unnamed;

import app.ui.style.theme.Palette;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen  extends GameCanvas  implements KeyHandler, Runnable
{
	private boolean			stopped = false;
	public int				frameDelay = 40;
	byte					screenType;
	public Player			player;
	private TextInput		textInput;
	MenuList				m_Menu;
	private PopupBox		popup;
	GameState				gameState;
	private ScreenController	controller;
	ItemUtil				itemUtil;
	boolean					firstPaint = true;
	/**
	 * volatile so key writes and reads stay visible across threads.
	 */
	private volatile int	pendingKey = -1000;
	short					screenId = 7;
	short					commandSet;
	public short			mode;
	private short			savedMode;
	public byte				selectedTab;
	/**
	 * Static, so the value is shared by every instance and kept between screens.
	 */
	public static byte		selectedIndex;
	public byte				subMode;
	byte					pageIndex;
	public byte				state;
	public String			statusText = "";
	private static byte		stepLevel = 2;
	public byte				listIndex = 0;
	private Graphics		offscreenGraphics;
	public byte				menuIndex = 0;
	private InputForm		dialog = null;
	public boolean			showHud = true;
	// number of items attached to the mail being composed
	private byte			confirmState = 0;
	// source slot index of each attached item
	private byte[]			fontSizes = new byte[10];
	private Item3[]			itemSlots2 = new Item3[10];
	public Item3[]			attachedItems = new Item3[10];
	public byte[]			attachedSources = new byte[10];
	public int				focusIndex2 = 0;
	private byte[]			inputBuffer = new byte[10];
	public static int		depth = 1;
	public static int		pathIndex = 0;
	public static String	commandLog = "";
	public static String	basePath = "";
	private boolean			awaitingDigits = false;
	RoomInfo				currentRoom = null;
	private Portrait		personImg = new Portrait();
	public boolean			closeRequested = false;
	String					nameText = "";
	String					characterName = "";
	String					bodyText = "";
	private byte			battleState = 0;
	public byte				actionType;
	public ActionEntry[]	actionEntries;

	private void		handleActionKey(int key)
	{
		if (active())
			return;
		m_Menu.handleKey(key);
		// The row is read after the menu has handled the key, so it reflects any cursor move from
		// this key press.
		short	row = getCostItem(0).getRow();
		switch (key)
		{
			case -7:
				// Leaving this screen drops the action list before the state for screen 16 or 21
				// is set.
				actionEntries = null;
				switch (screenId)
				{
					case 16:
						state = 0;
						return;
					case 21:
						state = 1;
						return;
					default:
						return;
				}
			case 48:
				if (actionEntries != null && actionEntries[row] != null)
				{
					int		targetId = -1;
					if (gameState.selectedObject != null)
						targetId = ((MapObject)gameState.selectedObject).x;
					// On screen 21 the current room replaces the selected object as the target.
					if (screenId == 21)
						targetId = currentRoom.roomId;
					gameState.sendAction(targetId, (short)actionEntries[row].id);
					gameState.actionParam = actionEntries[row].param;
					gameState.actionValue = actionEntries[row].value;
					gameState.actionStep = 0;
					break;
				}
				return;
			default:
				break;
		}
	}

	private void		buildCommandList(String[] lines)
	{
		if (m_Menu != null)
		{
			// The previous menu is disposed before its reference is dropped.
			m_Menu.dispose();
			m_Menu = null;
		}
		m_Menu = new MenuList();
		m_Menu.load("/data/ui/commList1.bin");
		Candidate	list = getCostItem(0);
		(new int[1])[0] = 16777215;
		for (int i = 0; i < lines.length; i++)
		{
			String[]	text = new String[1];
			TextCell	cell = new TextCell(list);
			text[0] = lines[i];
			// Each line becomes its own cell with the same color in both entries.
			cell.setText(null, new int[]{Palette.colors[3], Palette.colors[3]}, text, null, -1, -1, null, false);
			list.addCells(new TextCell[]{cell});
		}
	}

	private void		handleNavigation()
	{
		if (pendingKey == -1)
		{
			if (selectedIndex > 0)
				selectedIndex--;
		}
		else if (pendingKey == -2)
		{
			// Keeps selectedIndex within 0..rankNames.length-1.
			if (selectedIndex < gameState.rankNames.length - 1)
				selectedIndex++;
		}
		else if (pendingKey == -7)
			setScreen((short)18, true);
	}

	private void		handleBackKey4()
	{
		if (m_Menu != null)
			m_Menu.handleKey(pendingKey);
		if (pendingKey == -6 || pendingKey == -5)
			setScreen((short)18, true);
		else if (pendingKey == -7)
			setScreen((short)18, true);
	}

	private void		handleRankListKey()
	{
		// The rank id is taken before the menu handles this key.
		int		rankId = gameState.rankIds[getCostItem(0).getIndex()];
		if (state == 0)
		{
			m_Menu.handleKey(pendingKey);
			if (pendingKey == -5 || pendingKey == -6)
			{
				gameState.sendRequestItem(rankId);
			}
			else if (pendingKey == -7)
			{
				setScreen((short)11, true);
				gameState.rankIds = null;
			}
		}
		else if (state == 1)
		{
			if (pendingKey == -5 || pendingKey == -6)
			{
				state = 0;
				gameState.sendRequestItem(rankId);
			}
			else if (pendingKey == -7)
			{
				state = 0;
			}
		}
	}

	public final void	clearAttachments()
	{
		for (byte i = 0; null != attachedItems && i < attachedItems.length; i++)
		{
			attachedItems[i] = null;
			// -1 marks a slot with no source.
			attachedSources[i] = -1;
		}
	}

	public final void	clearMailItems()
	{
		confirmState = 0;
		for (byte i = 0; null != itemSlots2 && i < itemSlots2.length; i++)
		{
			itemSlots2[i] = null;
			fontSizes[i] = -1;
		}
	}

	// Copies the item selected in the focused slot into the first free mail attachment.
	private void		transferItem(Editor inv, Editor quick, byte count)
	{
		Editor	source = getSlotEditor(m_Menu.focus, 0);
		Item3	item = source.getSelectedItem();
		if (null == item)
			return;
		if (item.bound)
		{
			// A bound item is refused before any slot is searched, so nothing is copied or counted
			// for it.
			gameState.messageBox.show("V\u00e2\u0323t ph\u00e2\u0309m khoa\u0301 kh\u00f4ng th\u00ea\u0309 g\u01b0\u0309i qua th\u01b0");
			return;
		}
		byte	sourceIndex = source.getIndex();
		Item3[]	slots = inv.getItems();
		byte	i = 0;
		// Fills the first empty attachment slot only. If every slot is taken, i ends equal to the
		// length and the "full" message below is shown.
		while (i < slots.length)
		{
			// An item already marked as used cannot be attached a second time.
			if (source.isUsed(sourceIndex))
				return;
			if (null != slots[i])
			{
				i++;
				continue;
			}
			inv.setItem(i, ItemUtil.copy(item));
			// Records which source slot this attachment came from, so removing it can return the
			// count there and confirming can copy it into fontSizes.
			inputBuffer[i] = sourceIndex;
			// Category 0 items move whole and the source is marked used. Other items move by
			// count; for example, attaching 3 sets amount to 3 and adds -3 to the source.
			if (inv.getItems()[i].category != 0)
			{
				inv.getItems()[i].amount = (short)count;
				inv.addCount(i, count);
				source.addCount(sourceIndex, (byte)(0 - count));
			}
			else
			{
				source.setUsed(sourceIndex, true);
			}
			break;
		}
		if (i == inv.getItems().length)
			gameState.messageBox.show("Phu\u0323 ki\u00ea\u0323n \u0111a\u0303 \u0111\u00e2\u0300y, kh\u00f4ng th\u00ea\u0309 th\u00eam");
	}

	private void		handleInventoryKey(int key)
	{
		if (active())
			return;

		if (state == 0)
		{
			if (-7 == key)
			{
				state = 1;
				gameState.infoText = "Xa\u0301c nh\u00e2\u0323n bo\u0309 thao ta\u0301c l\u00e2\u0300n na\u0300y va\u0300 tr\u01a1\u0309 v\u00ea\u0300 ho\u0300m th\u01b0?";
				return;
			}
			if (null != m_Menu)
			{
				byte	preFocus = m_Menu.focus;
				Widget	back = m_Menu.getWidget(m_Menu.focus);
				m_Menu.handleKey(key);
				// When focus leaves a kind-10 widget upward, all four navigation links of the
				// attachment editor point back to it.
				if (back.kind == 10 && key == -1)
				{
					((Widget)getItemAt(0)).navUp = back.value;
					((Widget)getItemAt(0)).navDown = back.value;
					((Widget)getItemAt(0)).navLeft = back.value;
					((Widget)getItemAt(0)).navRight = back.value;
				}
				if (10 == m_Menu.getWidget(m_Menu.focus).kind)
				{
					if (preFocus != m_Menu.focus)
					{
						// Focus 1..5 are the source slots, and refreshList takes a zero-based
						// index, so focus 3 refreshes list 2.
						if (m_Menu.focus < 6 && m_Menu.focus > 0)
							refreshList((byte)(m_Menu.focus - 1));
					}
					else
					{
						Slot2	slot = getBaseItem(m_Menu.focus);
						if (!slot.locked && key == 48)
						{
							trySelectItem((byte)(slot.slotNumber - 1), slot.getEditor(0).getIndex(), (byte)2, (byte)2, true);
							return;
						}
					}
				}
				switch (m_Menu.selectionType)
				{
					case 0:
					{
						if (key == -6)
						{
							state = 2;
							gameState.infoText = "Xa\u0301c nh\u00e2\u0323n cho va\u0300o s\u00f4\u0301 v\u00e2\u0323t ph\u00e2\u0309m na\u0300y?";
							return;
						}
						if (key != -5)
							return;
						Editor	inv = getItemAt(0);
						Editor	quick = null;
						Item3	item3 = null;
						if (m_Menu.focus > 0 && m_Menu.focus < 6)
						{
							quick = getSlotEditor(m_Menu.focus, 0);
							item3 = quick.getSelectedItem();
						}
						switch (m_Menu.focus)
						{
							case 0:
							{
								Item3	attached = inv.getSelectedItem();
								if (null != attached)
								{
									byte	index = inv.getIndex();
									// The source editor is found from the category, so category 0
									// returns to slot 1. The count goes back to the slot recorded
									// in inputBuffer.
									Editor	target = getSlotEditor((byte)(attached.category + 1), 0);
									target.addCount(inputBuffer[index], (byte)attached.amount);
									inv.removeAt(index);
								}
								m_Menu.update();
								return;
							}
							case 1:case 2:case 3:case 4:case 5:
							{
								if (null == item3)
									return;
								byte	count = quick.getCount();
								// With more than one item in the slot, the quantity is asked for
								// first, preset to the full count, and state 3 finishes the move.
								if (count > 1)
								{
									statusText = Integer.toString(count);
									showTextInput(2, true);
									state = 3;
									return;
								}
								transferItem(inv, quick, (byte)1);
								m_Menu.update();
								return;
							}
							default:
								m_Menu.update();
								return;
						}
					}
					default:
						break;
				}
				m_Menu.update();
				return;
			}
		}
		else if (state == 1)
		{
			if (-6 == key)
			{
				setCursor((short)131);
				return;
			}
			if (-7 == key)
			{
				state = 0;
				return;
			}
		}
		else if (state == 2)
		{
			if (-6 == key)
			{
				// Takes the editor's own array and copies the source index for every filled slot.
				// Entries for empty slots keep their old fontSizes values.
				itemSlots2 = getItemAt(0).getItems();
				confirmState = 0;
				for (byte i = 0; null != itemSlots2 && i < itemSlots2.length; i++)
				{
					if (null != itemSlots2[i])
					{
						fontSizes[i] = inputBuffer[i];
						confirmState++;
					}
				}
				setCursor((short)131);
				state = 0;
				return;
			}
			if (-7 == key)
			{
				state = 0;
				return;
			}
		}
		else if (state == 3)
		{
			Editor	inv = getItemAt(0);
			Editor	quick = (Editor)getBaseItem(m_Menu.focus).content.getWidget((byte)0);
			if (null == quick.getSelectedItem())
				return;
			if (key == -6 || key == -5)
			{
				if (StringUtil.isEmpty(statusText))
				{
					gameState.messageBox.show("Nh\u00e2\u0323p s\u00f4\u0301 l\u01b0\u01a1\u0323ng ta\u0301ch");
					return;
				}
				// The cast keeps only the low byte: 200 becomes -56 and is rejected below, while
				// 300 becomes 44. parseInt throws on text that is not a number.
				byte	count = (byte)Integer.parseInt(statusText);
				if (count > 0)
				{
					transferItem(inv, quick, count);
					state = 0;
					return;
				}
				gameState.messageBox.show("S\u00f4\u0301 l\u01b0\u01a1\u0323ng nh\u00e2\u0323p sai");
				return;
			}
			if (key == -7)
			{
				state = 0;
				return;
			}
			textInput.handleKey(key);
		}
	}

	private void		handleComposeKey(int key)
	{
		if (active())
			return;

		if (state == 0)
		{
			if (-7 == key)
			{
				state = 1;
				gameState.infoText = "Xa\u0301c nh\u00e2\u0323n huy\u0309 th\u01b0 na\u0300y?";
			}
			else if (-6 == key)
			{
				// Subject, recipient and body are checked in that order, and only the first empty
				// one is reported.
				if (StringUtil.isEmpty(nameText))
					gameState.messageBox.show("Nh\u00e2\u0323p ti\u00eau \u0111\u00ea\u0300");
				else if (StringUtil.isEmpty(characterName))
					gameState.messageBox.show("Nh\u00e2\u0323p t\u00ean ng\u01b0\u01a1\u0300i nh\u00e2n");
				else if (StringUtil.isEmpty(bodyText))
					gameState.messageBox.show("Nh\u00e2\u0323p n\u00f4\u0323i dung");
				else
				{
					state = 2;
					gameState.infoText = "Xa\u0301c nh\u00e2\u0323n g\u01b0\u0309i th\u01b0 na\u0300y?";
				}
			}
			else if (null != m_Menu)
			{
				m_Menu.handleKey(key);
				if (m_Menu.focus == 5)
				{
					personImg.reset();
				}

				switch (m_Menu.selectionType)
				{
					case 0:
						Widget	selected = m_Menu.getSelected();
						switch (selected.value)
						{
							case 2:case 3:case 4:
								battleState = 0;
								showTextInput(10, false);
								showInputBox(8, false, null, 0);
								break;
							case 5:
								setCursor((short)132);
								break;
							case 7:
								dialog = new InputForm("Th\u00eam ti\u00ea\u0300n", this, 22);
								DialogManager.getInstance().show(dialog);
								break;
							case 8:
								setCursor((short)123);
								gameState.sendItemAction((byte)0, Config.mailChannel);
								battleState = 1;
								closeRequested = true;
								break;
							default:
								break;
						}
						break;
					default:
						break;
				}
			}
			if (m_Menu != null)
			{
				m_Menu.update();
				return;
			}
		}
		else if (state == 1)
		{
			if (-6 == key)
			{
				battleState = 0;
				// With command set 30 and no close requested, confirming cancels the pending item
				// action and stays on this screen.
				if (commandSet == 30 && !closeRequested)
				{
					gameState.cancelItemAction((byte)0, Config.mailChannel);
					return;
				}
				setScreen((short)99, true);
				return;
			}
			if (-7 == key)
			{
				state = 0;
				return;
			}
		}
		else if (state == 2)
		{
			if (-6 == key)
			{
				// Sends the attachment snapshot made when attachments were confirmed, not the
				// editor's live contents.
				gameState.sendMail(nameText, characterName,
						bodyText, confirmState, itemSlots2, fontSizes,
						focusIndex2, (byte)0);
				state = 0;
				return;
			}
			if (-7 == key)
			{
				state = 0;
			}
		}
	}

	public static void	resetSession()
	{
		pathIndex = 0;
		commandLog = "";
		basePath = "";
		depth = 1;
	}

	public final void	dispatchKeyCommand()
	{
		// Only screen 30 reacts to these modes.
		if (screenId != 30)
			return;
		switch (mode)
		{
			case 12:
				state = 2;
				return;
			case 13:
				loadFriendPage();
				return;
			case 75:
				gameState.actionPanel.reload();
				break;
			case 112:
				gameState.itemPanel.rebuild();
				return;
			default:
				break;
		}
	}

	private void		handleListKey()
	{
		if (gameState.labelGrid != null)
		{
			if (state == 0)
			{
				// The step is bounded by the last labelGrid index.
				selectedIndex = stepCursor(selectedIndex, (byte)(gameState.labelGrid.length - 1));
				if (this.pendingKey == -6 || this.pendingKey == -5)
				{
					gameState.sendSetSlot(gameState.intTable[selectedIndex]);
				}
				else if (this.pendingKey == -7)
				{
					setScreen((short)3, false);
				}
			}
			else if (state == 1)
			{
				if (this.pendingKey == -6 || this.pendingKey == -5)
				{
					gameState.sendClearSlot();
					state = 0;
				}
				else if (this.pendingKey == -7)
				{
					state = 0;
				}
			}
		}
		else if (this.pendingKey == -7)
		{
			setScreen((short)3, true);
		}
	}

	private void		handleQuantityKey()
	{
		if (state == 0)
		{
			if (pendingKey == -6 || pendingKey == -5)
			{
				if (StringUtil.isEmpty(statusText))
				{
					gameState.messageBox.show("Nh\u00e2\u0323p s\u00f4\u0301 l\u01b0\u01a1\u0323ng!");
					return;
				}
				// parseInt throws on text that is not a number. The amount may not exceed the
				// player's stock.
				if (Integer.parseInt(statusText) > player.stock)
				{
					gameState.messageBox.show("S\u00f4\u0301 l\u01b0\u01a1\u0323ng qua\u0301 nhi\u00ea\u0300u!");
					return;
				}
				state = 2;
			}
			else if (pendingKey == -7)
			{
				setScreen((short)10, true);
			}
			else if (!awaitingDigits)
			{
				textInput.handleKey(pendingKey);
			}
			else if (pendingKey >= 48 && pendingKey <= 57)
			{
				// the first digit replaces the preset quantity
				statusText = "";
				textInput.setText("");
				awaitingDigits = false;
				textInput.handleKey(pendingKey);
			}
		}
		else if (state == 1)
		{
			setScreen((short)3, true);
		}
		else if (state == 2)
		{
			if (pendingKey == -6 || pendingKey == -5)
			{
				gameState.navigator.sendQuantity(Integer.parseInt(statusText));
			}
			else if (pendingKey == -7)
			{
				state = 0;
			}
		}
	}
}
