package unnamed;
import java.util.Hashtable;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements KeyHandler, Runnable {

	private boolean running = false;

	public int frameDelay = 40;

	byte phase;

	private final int boxHeight = Config.boxHeight;

	public CharacterStats player;

	boolean dialogOpen;

	ResourceFile menu;

	ChoiceMenu optionMenu;

	private ChoiceMenu confirmMenu;

	GameSession gameState;

	private Cursor cursor;

	Inventory inventory;

	boolean active = true;

	private  volatile int pendingKey = -1000;

	short screenId = 7;

	/** The screen to return to when leaving this one. */
	short pendingAction3;

	boolean visible = true;

	public byte pageIndex;

	public byte tabIndex;

	public static byte selectedIndex;

	public byte state;

	public byte subState;

	/** Cursor inside the open dialog list. */
	public static byte actionCount2;

	public int selectedId;

	public byte confirmState2 = 0;

	public static int maxLevel = 100;

	public Item3[] itemSlots = new Item3[10];

	public int focusIndex2 = 0;

	/** Set while a request from the dialog list is pending. */
	private boolean isLoading = false;

	public int[] counts2;

	private byte dialogState2 = 0;

	/** Selected slot (0..4) of the shortcut bar. */
	private int focusSlot;

	private String message;

	private String[] actionLabels2 = { "Xa\u0301c nh\u00e2\u0323n giao di\u0323ch", "Xoa\u0301",
			"Xoa\u0301 toa\u0300n b\u00f4\u0323" };

	private String[] tabLabels = { "Tha\u0301o", "C\u01b0\u01a1\u0300ng hoa\u0301", "Tinh luy\u00ea\u0323n",
			"Luy\u00ea\u0323n" };

	public int highlightColor = -1;

	private boolean batchMode = false;

	/**
	 * Integer division is applied before the -1. With cmdHeight 20: (268 - 140) / 20 = 6, so the
	 * result is 5.
	 */
	public final byte lineHeight2 = (byte) ((268 - 7 * Config.cmdHeight)
			/ 20 - 1);

	private void handleInput() {
		// While the dialog is open it takes every key, because tickDialog returns true whenever
		// dialogOpen is set.
		if (tickDialog()) {
			return;
		}

		// get reused arrays/objects
		short[] items = inventory.itemIds;
		Slot[] slot3 = gameState.slotsCopy;
		BaseItem[] eqp = player.equipment;
		Hashtable cache = gameState.cacheTable;

		// soft keys first
		if (pendingKey == -7) {
			// Key -7: from the list (0) it goes to the slot bar (3). From 2 it goes back to the
			// list if equipment changed, otherwise it leaves the screen. From 3 it asks again (4)
			// if there are changes.
			switch (state) {
			case 0:
				state = 3;
				break;
			case 2:
				if (gameState.countChangedEquipment() != 0) {
					state = 0;
					break;
				}
				setScreen(pendingAction3, true);
				break;
			case 3:
				if (gameState.countChangedEquipment() == 0) {
					gameState.messageBox.close();
					goBack();
					break;
				}
				state = 4;
				break;
			case 4:
				setScreen(pendingAction3, false);
				break;
			default:
				break;
			}
		} else if (pendingKey == -6) {
			switch (state) {
			case 0:
				if (gameState.countChangedEquipment() != 0) {
					message = "N\u00f4\u0323p kh\u00f4ng";
				} else {
					message = "Thi\u00ea\u0301t l\u00e2\u0323p phi\u0301m t\u0103\u0301t kh\u00f4ng thay \u0111\u00f4\u0309i, ti\u00ea\u0301p tu\u0323c thi\u00ea\u0301t l\u00e2\u0323p?";
				}
				state = 2;
				pageIndex = 0;
				break;
			case 2:
				// While actionDone is set, a message is shown and the state stays 2.
				if (!gameState.actionDone) {
					if (gameState.countChangedEquipment() != 0) {
						gameState.messageBox.close();
						gameState.sendEquipmentChanges();
					}
					state = 0;
					break;
				}
				gameState.messageBox.show("Trang tha\u0301i chi\u00ea\u0301n \u0111\u00e2\u0301u kh\u00f4ng th\u00ea\u0309 s\u01b0\u0309 du\u0323ng");
				break;
			case 3:
				state = 4;
				break;
			case 4:
				gameState.messageBox.close();
				gameState.sendEquipmentChanges();
				break;
			default:
				break;
			}
		}

		// item list
		if (state == 0) {
			byte num = inventory.itemCount;
			byte cols = inventory.columns;
			if (num != 0) {
				if (pendingKey == -3) {
					// Left from the first entry wraps to the last one. With 12 entries, index 0
					// becomes 11.
					pageIndex = pageIndex == 0 ? (byte) (num - 1)
							: (byte) (pageIndex - 1);
					dialogState2 = 0;
				} else if (pendingKey == -4) {
					pageIndex = pageIndex == num - 1 ? 0
							: (byte) (pageIndex + 1);
					dialogState2 = 0;
				} else if (pendingKey == -2) {
					// Down moves a whole row only if the target entry exists. With 4 columns and
					// 10 entries, index 7 stays, since 11 is not below 10.
					if (pageIndex + cols < num) {
						pageIndex = (byte) (pageIndex + cols);
						dialogState2 = 0;
					}
				} else if (pendingKey == -1) {
					// Up moves only when the entry is not in the first row.
					if (pageIndex >= cols) {
						pageIndex = (byte) (pageIndex - cols);
						dialogState2 = 0;
					}
				}
			}

			if (pendingKey == -5) {
				// put the selected item into the focused slot
				dialogState2 = 0;
				int slot = focusSlot;
				// An id of -100 marks an empty entry in the list.
				if (items[pageIndex] != -100) {
					// Entry 0 is stored as type 2, and its icon comes from equipment[4] rather
					// than from player.getItem.
					if (pageIndex == 0) {
						slot3[slot].type = 2;
						slot3[slot].itemId = items[pageIndex];

						if (eqp[4] != null) {
							slot3[slot].iconId = ((Item3) eqp[4]).iconId;
							String k = String
									.valueOf(slot3[slot].iconId);
							// The icon is copied from the static GameSession.cache only when
							// absent, so an entry already in the session table is kept.
							if (!cache.containsKey(k)) {
								cache.put(k, GameSession.cache.get(k));
							}
						}
					} else {
						Item2 record = player
								.getItem(items[pageIndex]);
						slot3[slot].type = 0;
						slot3[slot].itemId = items[pageIndex];
						slot3[slot].iconId = record.iconId;
						String k = String
								.valueOf(slot3[slot].iconId);
						if (!cache.containsKey(k)) {
							cache
									.put(k, GameSession.cache.get(k));
						}
					}
				} else {
					// empty entry clears the slot
					slot3[slot].type = -1;
				}

				// After a slot is filled or cleared, focus moves to the slot bar.
				state = 3;
				return;
			}

			// Only key 48 (Canvas.KEY_NUM0) on a non-empty entry sends the move request; any other
			// key ends here.
			if (pendingKey != 48 || items[pageIndex] == -100) {
				return;
			}
			gameState.sendMoveTo(items[pageIndex]);
			if (pageIndex == 0) {
				gameState.itemName = "";
				if (eqp[4] == null)
					gameState.defaultValue = -100;
				else
					gameState.defaultValue = ((Item3) eqp[4]).iconId;
				gameState.buffCount = 0;
				return;
			}
			Item2 item = player.getItem(items[pageIndex]);
			gameState.itemName = item.name;
			gameState.defaultValue = item.iconId;
		}
		// slot bar
		else {
			// States other than 0 and 3 take no navigation keys.
			if (state != 3) {
				return;
			}
			if (pendingKey == -3) {
				// Steps left with wrap-around: 0 becomes 4 and 3 becomes 2. Adding 5 keeps the
				// operand non-negative, because Java's % keeps the sign of the dividend.
				focusSlot = (byte) ((--focusSlot + 5) % 5);
				dialogState2 = 0;
				return;
			}
			if (pendingKey == -4) {
				// Steps right with wrap-around over the five slots, so 4 becomes 0.
				focusSlot = (byte) (++focusSlot % 5);
				dialogState2 = 0;
				return;
			}
			if (pendingKey == -5) {
				state = 0;
				return;
			}
			if (pendingKey == 35) {
				// clear slot
				int slot = focusSlot;
				gameState.slotsCopy[slot].type = -1;
				return;
			}
			if (pendingKey != 48) {
				return;
			}
			int slot = focusSlot;
			// The cast compares only the low 16 bits of the id against -1.
			if ((short) gameState.slotsCopy[slot].itemId == -1) {
				return;
			}

			gameState.sendMoveTo((short) gameState.slotsCopy[slot].itemId);

			Item2 item = player.getItem(gameState.slotsCopy[slot].itemId);

			if (gameState.slotsCopy[slot].type != 2) {
				if (item != null) {
					this.gameState.itemName = item.name;
					gameState.defaultValue = item.iconId;
				} else {
					Item2 retry;
					if ((retry = player.getItem(gameState.slotsCopy[slot].itemId)) == null) {
						return;
					}
					this.gameState.itemName = retry.name;
					gameState.defaultValue = retry.iconId;
				}
			} else {
				this.gameState.itemName = "";
				if (player.equipment[4] == null)
					gameState.defaultValue = -100;
				else
					gameState.defaultValue = ((Item3) player.equipment[4]).iconId;
			}
		}
		// Reached after a send from the slot bar or from a list entry other than 0; entry 0 resets
		// the count before it returns.
		gameState.buffCount = 0;
	}

	/**
	 * Handles keys while the dialog list is open.
	 *
	 * @return true if the dialog consumed the key
	 */
	public final boolean tickDialog() {
		if (dialogOpen) {
			if (pendingKey == -1) {
				// The cursor stops at 0 and does not wrap.
				actionCount2 = actionCount2 > 0 ? --actionCount2
						: actionCount2;
			} else if (pendingKey == -2) {
				// The cursor stops at menuCursor, which is itself a reachable position.
				actionCount2 = actionCount2 < gameState.menuCursor ? ++actionCount2
						: actionCount2;
			} else if (pendingKey == -6 || pendingKey == -7) {
				// return to prev
				if (isLoading) {
					isLoading = false;
					gameState.sendSkillAt((byte) 4,
							gameState.secondaryType, gameState.bonus);
				} else {
					actionCount2 = 0;
					highlightColor = -1;
					dialogOpen = false;
				}
			}

			// select item
			else if (pendingKey == 48
					&& gameState.bagSize > actionCount2) {
				isLoading = true;
				gameState
						.sendSkillAt((byte) 4, gameState.listTypes[actionCount2],
								gameState.listValues2[actionCount2]);
			}
			return true;
		}
		return dialogOpen;
	}

	/**
	 * Handle key.
	 *
	 * @param key_state the key state
	 */
	private void handleKey2(int key_state) {
		// handle dialog key pressed first
		if (dialogOpen) {
			// Any key while the dialog is open only closes it and drops the detail text.
			dialogOpen = false;
			this.gameState.detailText = null;
			return;
		}

		if (key_state == -7) {
			// The right soft key first closes the option menu; the screen is left only when no
			// menu is open.
			if (null != this.optionMenu) {
				optionMenu = null;
				return;
			}
			gameState.messageBox.close();
			this.setScreen(pendingAction3, true);
			return;
		}

		if (null == menu) {
			return;
		}

		MenuEntry2 entry;
		// The request uses the entry selected before menu.handleKey moves the selection. An index
		// below 0 sends nothing.
		if ((key_state == -6 || key_state == -5)
				&& (entry = (MenuEntry2) this.menu.getItem(menu.selectedIndex)).getIndex() > -1) {
			this.gameState.sendIdRequest393(gameState.questIds[entry
					.getIndex()]);
		}
		menu.handleKey(key_state);
	}

	/**
	 * Acts on an item of a tab if it exists: sends the request, or switches state.
	 *
	 * @param cursorIndex the tab (0..4)
	 * @param maxIndex    the item index in the tab
	 * @param itemIndex   the state for tabs other than 2
	 * @param returnState the state for tab 2
	 * @param externalAction whether to send the request instead of switching state
	 */
	private void trySelectItem(byte cursorIndex, int maxIndex, byte itemIndex,
			byte returnState, boolean externalAction) {
		// Tab 2 switches to returnState, while every other tab uses itemIndex. A tab outside 0..4
		// does nothing.
		if (cursorIndex == 0) {
			if (maxIndex < inventory.tab0Count
					&& inventory.tab0Items[maxIndex] != null) {
				if (externalAction) {
					gameState.sendSkillAt((byte) 0, (byte) 0,
							maxIndex);
					this.actionCount2 = 0;
				} else {
					state = itemIndex;
				}
			}
		} else if (cursorIndex == 1) {
			if (maxIndex < inventory.tab1Count
					&& inventory.tab1Items[maxIndex] != null) {
				if (externalAction) {
					gameState
							.sendSkillAt((byte) 0, (byte) 1, maxIndex);
					this.actionCount2 = 0;
				} else {
					state = itemIndex;
				}
			}
		} else if (cursorIndex == 2) {
			if (maxIndex < inventory.tab2Count
					&& inventory.tab2Items[maxIndex] != null) {
				if (externalAction) {
					gameState
							.sendSkillAt((byte) 0, (byte) 2, maxIndex);
					this.actionCount2 = 0;
				} else {
					state = returnState;
				}
			}
		} else if (cursorIndex == 3) {
			if (maxIndex < inventory.tab3Count
					&& inventory.tab3Items[maxIndex] != null) {
				if (externalAction) {
					gameState
							.sendSkillAt((byte) 0, (byte) 3, maxIndex);
					this.actionCount2 = 0;
				} else {
					state = itemIndex;
				}
			}
		} else if (cursorIndex == 4) {
			if (maxIndex < inventory.tab4Count
					&& inventory.tab4Items[maxIndex] != null) {
				if (externalAction) {
					gameState
							.sendSkillAt((byte) 0, (byte) 4, maxIndex);
					this.actionCount2 = 0;
				} else {
					state = itemIndex;
				}
			}
		}
	}

	/**
	 * Gets the num visible record.
	 *
	 * @param cursorIndex the cursor index
	 * @return the num visible record
	 */
	private byte getVisibleCount(byte cursorIndex) {
		// Every tab is measured with the same size of 10. A tab outside 0..4 gives 0.
		byte maxIndex = 0;
		if (cursorIndex == 0) {
			maxIndex = this.pageCount(inventory.tab0Count,
					(byte) 10);
		} else if (cursorIndex == 1) {
			maxIndex = this.pageCount(inventory.tab1Count,
					(byte) 10);
		} else if (cursorIndex == 2) {
			maxIndex = this.pageCount(inventory.tab2Count,
					(byte) 10);
		} else if (cursorIndex == 3) {
			maxIndex = this.pageCount(inventory.tab3Count,
					(byte) 10);
		} else if (cursorIndex == 4) {
			maxIndex = this.pageCount(inventory.tab4Count,
					(byte) 10);
		}

		return maxIndex;
	}

	/**
	 * Gets the len visible record.
	 *
	 * @param cursorIndex the cursor index
	 * @return the len visible record
	 */
	private byte getSlotCount(byte cursorIndex) {
		// A tab outside 0..4 gives 0.
		byte maxIndex = 0;

		if (cursorIndex == 0) {
			maxIndex = inventory.tab0Count;
		} else if (cursorIndex == 1) {
			maxIndex = inventory.tab1Count;
		} else if (cursorIndex == 2) {
			maxIndex = inventory.tab2Count;
		} else if (cursorIndex == 3) {
			maxIndex = inventory.tab3Count;
		} else if (cursorIndex == 4) {
			maxIndex = inventory.tab4Count;
		}
		return maxIndex;
	}

}
