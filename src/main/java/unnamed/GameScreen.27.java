package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import app.game.data.Actions;

public final class GameScreen extends GameCanvas implements KeyHandler,
		Runnable {

	public int frameDelay = 40;

	private final int lineHeight = Config.ROW_HEIGHT;

	private final int fontSize = Config.FONT_SIZE;

	public CharacterStats player;

	HelpBook menu;

	HelpBook detailPanel2;

	ChoiceMenu optionMenu;

	GameSession gameState;

	private Cursor cursor;

	boolean active = true;

	/**
	 * -1000 marks "no key pending". The field is volatile because the key callback and the run
	 * loop touch it from different threads.
	 */
	private volatile int pendingKey = -1000;

	short pendingAction3;

	public short mode;

	public byte pageIndex;

	public byte state;

	public byte itemIndex;

	public int selectedId;

	public String statusText = "";

	private static byte ACTION_CLEAR_ALL = 17;

	byte pageCount;

	String currentName = "";

	private byte[] actionsLayoutC = { ACTION_EXIT, ACTION_RENAME,
			ACTION_REMOVE_ENTRY, ACTION_CANCEL };

	private String[] activeLabels = null;

	private String[] actionLabels3 = { "Xa\u0301c nh\u00e2\u0323n giao di\u0323ch", "V\u01b0\u0301t", "Cho va\u0300o" };

	public int itemIndex2;

	public Record dialogBox;

	public boolean needsRedraw;

	private Page[] pageViews;

	private int currentPage = 0;

	private Vector messages = new Vector();

	private boolean batchMode = false;

	int pendingAction4 = 0;

	// number of records shown per page
	private static final byte LEVEL_CAP = (byte) (268 / Config.ROW_HEIGHT - 1);

	String titleText = "Ti\u00eau \u0111\u00ea\u0300 gi\u0300";

	String characterName = "";

	private byte detailIndex;

	private final String[] confirmLabels = { "Tru\u0323c xu\u00e2\u0301t s\u01b0 m\u00f4n" };

	private byte lastAction;

	private void confirmChoice() {
		String s1 = "\u0110a\u0303 gi\u01b0\u0303 kh\u00f4ng th\u00ea\u0309 xoa\u0301, huy\u0309 bo\u0309 c\u00e2\u0301t va\u0300 th\u01b0\u0309 la\u0323i";
		String s2 = "Th\u01b0 gi\u01b0\u0303 la\u0323i se\u0303 ba\u0309o l\u01b0u, nh\u01b0ng th\u01b0 kha\u0301c sau khi xoa\u0301 kh\u00f4ng th\u00ea\u0309 h\u00f4\u0300i phu\u0323c, xa\u0301c nh\u00e2\u0323n xoa\u0301?";
		String s3 = "Th\u01b0 na\u0300y xoa\u0301 se\u0303 kh\u00f4ng th\u00ea\u0309 h\u00f4\u0300i phu\u0323c, xa\u0301c nh\u00e2\u0323n?";
		String s4 = "Nh\u01b0\u0303ng th\u01b0 na\u0300y xoa\u0301 se\u0303 kh\u00f4ng th\u00ea\u0309 h\u00f4\u0300i phu\u0323c, xa\u0301c nh\u00e2\u0323n?";
		Page page = pageViews[currentPage];
		// The record at the page's startIndex is the highlighted one; its id is captured before
		// the menu sees the key.
		dialogBox = page.recordAt(page.startIndex);
		itemIndex2 = dialogBox.id;
		optionMenu.handleKey(pendingKey);
		byte val;
		byte act;
		// positive selections go through the page's action table
		switch (act = (val = optionMenu.getSelection()) > 0 ? page.actionMap[val] : val) {
		case -2:
			pendingAction4 = 0;
			break;
		// Unlike the other branches, this leaves pendingAction4 unchanged and only marks the
		// record pending until the slot info arrives.
		case 0:
			gameState.requestSlotInfo(dialogBox.id);
			titleText = dialogBox.label;
			dialogBox.pending = true;
			break;
		case 1:
		case 4:
			gameState.requestRemoval(itemIndex2);
			pendingAction4 = 0;
			break;
		case 2:
		case 5:
			// Converts the in-page position to a list-wide index: with LEVEL_CAP 12, page 2 and
			// startIndex 3 give 2 * 12 + 3 = 27. Case 2 selects and case 5 clears.
			toggleSelection(currentPage * LEVEL_CAP + page.startIndex,
					dialogBox, act == 2);
			String ch = dialogBox.signed ? "Ky\u0301 hi\u00ea\u0323u tha\u0300nh c\u00f4ng"
					: "Huy\u0309 ky\u0301 hi\u00ea\u0323u tha\u0300nh c\u00f4ng";
			gameState.messageBox.showText(ch);
			pendingAction4 = 0;
			break;
		case 3:
		case 6:
			// Each queued id in messages is looked up in questList; ids with no matching record
			// leave both flags as they were, and later matches overwrite earlier ones.
			int anyOwned = 0;
			int allOwned = 1;
			String msg;
			if (messages.size() > 0) {
				for (int i = 0; i < messages.size(); i++) {
					// parseInt throws NumberFormatException if an element's string is not a
					// decimal integer.
					int k = Integer.parseInt(messages.elementAt(i).toString());
					for (int m = 0; m < gameState.questList.size(); m++) {
						Record r = (Record) gameState.questList.elementAt(m);
						if (r.id == k) {
							anyOwned = r.owned ? 1 : allOwned;
							allOwned = !r.owned ? 0 : allOwned;
						}
					}
				}
				msg = anyOwned != 0 ? allOwned != 0 ? s1 : s2 : s4;
			} else {
				msg = dialogBox.owned ? s1 : s3;
			}
			gameState.messageBox.showTextFor(msg, 213);
			pendingAction4 = 0;
			needsRedraw = true;
			break;
		case 7:
		case 8:
			// Action 7 selects every record on every page and action 8 clears them, using the same
			// page * LEVEL_CAP + row index as a single toggle.
			batchMode = act == 7;
			for (int j = 0; j < pageViews.length; j++) {
				Page pg = pageViews[j];
				for (int k = 0; k < pg.records.size(); k++)
					toggleSelection(j * LEVEL_CAP + k, pg.recordAt(k),
							batchMode);
			}
			String cc = batchMode ? "Ky\u0301 hi\u00ea\u0323u toa\u0300n b\u00f4\u0323 tha\u0300nh c\u00f4ng"
					: "Huy\u0309 ky\u0301 hi\u00ea\u0323u toa\u0300n b\u00f4\u0323 tha\u0300nh c\u00f4ng";
			gameState.messageBox.showText(cc);
			pendingAction4 = 0;
			break;
		}

		// The menu is reset after every key, including keys that chose nothing.
		optionMenu.reset();
	}

	private void handleListKeys() {
		if (-7 == pendingKey) {
			setCursor((short) 131);

			return;
		}

		short itemCount;

		// With an empty pending list, only the confirm keys (-5, -6) get past this point.
		if ((itemCount = (short) gameState.pendingList.size()) > 0) {
			// pageCount is refreshed from the session on every key, so paging bounds follow the
			// latest server count.
			pageCount = gameState.pendingCount;

			// The early return skips all paging until the menu exists.
			if (menu == null) {
				return;
			}

			menu.handleKey(pendingKey);

			if (pendingKey == -3) {
				if (pageIndex > 0) {
					--pageIndex;
					// A page turn re-selects item 1 and asks the session for the new page.
					getCostItem(1).select();
					gameState.sendItemMove(pageIndex, Config.CURSOR_SOUND);
				}

				return;
			}

			if (pendingKey == -4) {
				if (pageIndex < pageCount - 1) {
					++pageIndex;
					getCostItem(1).select();
					gameState.sendItemMove(pageIndex, Config.CURSOR_SOUND);
				}

				return;
			}

			if (pendingKey != -6 && pendingKey != -5) {
				return;
			}

			statusText = characterName = ((DataRecord) gameState.pendingList
					.elementAt(getCostItem(1).getIndex())).name;
		} else if (pendingKey != -6 && pendingKey != -5) {
			return;
		}

		setCursor((short) 131);
	}

	private void paintList(Graphics g) {
		int i;
		int cnt;

		if (state == 0) {
			Draw.drawHeader("Danh sa\u0301ch s\u01b0 phu\u0323", g);
			g.setColor(4934475);

			if (gameState.entryCount2 > 0) {
				int row = 0;

				cnt = gameState.entryCount2;

				// State 0 draws every entry with no paging. Left and right change detailIndex
				// instead, and the scroll bar shows its position out of entryBase.
				for (i = 0; i < cnt; ++i) {
					row = i * lineHeight;

					if (itemIndex == i) {
						g.setColor(4934475);
						g.fillRect(13, row + 29, 214, lineHeight);
					}

					Draw.drawText(gameState.entryNames2[i], 13, row + 29,
							fontSize, -1, 14327619, g);
					Draw.drawText(new StringBuffer()
							.append(gameState.entryValues[i]).append("C\u00e2\u0301p")
							.toString(), 100, row + 29, fontSize, -1, 14327619,
							g);
					Draw.drawText(Actions.ICONS[gameState.entryFlags[i]], 180,
							row + 29, fontSize, -1, 14327619, g);
				}

				Draw.drawButtons("Xa\u0301c nh\u00e2\u0323n", "Tr\u01a1\u0309 v\u00ea\u0300", g);
				Draw.drawButton("Ki\u00ea\u0309m tra", g);
				Draw.drawScrollBar(g, detailIndex, gameState.entryBase, 120,
						320 - (lineHeight << 1) - 4, false);
			}
		}

		if (state == 1) {
			Draw.drawHeader("Tru\u0323c xu\u00e2\u0301t s\u01b0 m\u00f4n", g);
			g.setColor(4934475);

			if (gameState.listCount > 0) {
				// State 1 shows 10 rows per page and itemIndex is list-wide. With listCount 23 and
				// pageIndex 2, rows 20..22 are drawn at y = 29, 29 + lineHeight, and so on.
				short start = (short) (pageIndex * 10);
				int end;

				if ((pageIndex + 1) * 10 > gameState.listCount) {
					end = gameState.listCount;
				} else {
					end = (pageIndex + 1) * 10;
				}

				for (i = start; i < end; ++i) {
					int row = (i - start) * lineHeight;

					if (itemIndex == i) {
						g.setColor(4934475);
						g.fillRect(13, row + 29, 214, lineHeight);
					}

					Draw.drawText(gameState.listNames[i], 13, row + 29,
							fontSize, -1, 16777215, g);
					Draw.drawText(new StringBuffer()
							.append(gameState.listValues[i]).append("C\u00e2\u0301p")
							.toString(), 100, row + 29, fontSize, -1,
							16777215, g);
					Draw.drawText(Actions.ICONS[gameState.listFlags[i]], 180,
							row + 29, fontSize, -1, 16777215, g);
				}
			}
		} else {
			if (state == 2) {
				Draw.drawHeader("Danh sa\u0301ch s\u01b0 \u0111\u00f4\u0300", g);
				detailPanel2.draw(g);

				return;
			}

			if (state == 3) {
				Draw.drawHeader("Danh sa\u0301ch s\u01b0 \u0111\u00f4\u0300", g);
				detailPanel2.draw(g);
				optionMenu.draw(g);

				return;
			}

			if (state == 90) {
				Draw.drawWrapped(g, new StringBuffer()
						.append("Cho\u0323n tru\u0323c xu\u00e2\u0301t s\u01b0 m\u00f4n se\u0303 tr\u01b0\u0300 15 \u0111i\u00ea\u0309m \u0111a\u0300o ly\u0301, xa\u0301c nh\u00e2\u0323n v\u01a1\u0301i")
						.append(gameState.listNames[itemIndex])
						.append("huy\u0309 bo\u0309 quan h\u00ea\u0323 s\u01b0 \u0111\u00f4\u0300?").toString(),
						(byte) 3);

				return;
			}

			if (state == 100) {
				paintDetails(g);

				return;
			}
		}
	}

	private void handleScreenKeys() {
		if (state == 0) {
			// Up and down wrap around the entry list in state 0.
			if (pendingKey == -2) {
				if (itemIndex < gameState.entryCount2 - 1) {
					++itemIndex;
				} else {
					itemIndex = 0;
				}

				return;
			}

			if (pendingKey == -1) {
				if (itemIndex > 0) {
					--itemIndex;
				} else {
					itemIndex = (byte) (gameState.entryCount2 - 1);
				}

				return;
			}

			if (pendingKey == -3) {
				if (detailIndex > 0) {
					--detailIndex;
					// The new detail page is requested from the server right away, and the key is
					// consumed only if the index moved.
					gameState.sendUseItem((byte) 10, detailIndex);

					return;
				}
			} else if (pendingKey == -4) {
				if (detailIndex < gameState.entryBase - 1) {
					++detailIndex;
					gameState.sendUseItem((byte) 10, detailIndex);

					return;
				}
			} else if (pendingKey == -6 || pendingKey == -5) {
				if (gameState.entryCount2 > 0) {
					gameState.comboCount = itemIndex;
					gameState.sendModeChange(gameState.entryIds2[itemIndex],
							false);

					return;
				}
			} else {
				if (pendingKey == -7) {
					detailIndex = 0;
					setScreen((short) 10, false);

					return;
				}

				// 48 is Canvas.KEY_NUM0. lastAction keeps state 0 so a later screen can return to
				// it.
				if (pendingKey == 48) {
					lastAction = state;
					gameState.sendInviteByName(
							gameState.entryNames2[itemIndex],
							gameState.entryIds2[itemIndex]);

					return;
				}
			}
		} else if (state == 1) {
			if (pendingKey == -2) {
				// Down only advances inside the current 10-row window; the row index is not moved
				// to another page here.
				if (gameState.listCount - 10 * (pageIndex + 1) < 0) {
					if (itemIndex < gameState.listCount - 1) {
						++itemIndex;
					} else {
						pageIndex = 0;
					}
				} else if (itemIndex < 10 * (pageIndex + 1) - 1) {
					++itemIndex;
				} else {
					pageIndex = 0;
				}

				return;
			}

			if (pendingKey == -1) {
				if (itemIndex > 10 * pageIndex) {
					--itemIndex;
				} else {
					pageIndex = 0;
				}

				return;
			}

			if (pendingKey == -3) {
				if (pageIndex > 0) {
					--pageIndex;
					// A page turn puts the highlight on the first row of the new page: pageIndex 3
					// gives itemIndex 30.
					itemIndex = (byte) (10 * pageIndex);

					return;
				}
			} else if (pendingKey == -4) {
				if (pageIndex < pageCount - 1) {
					++pageIndex;
					itemIndex = (byte) (10 * pageIndex);

					return;
				}
			} else if (pendingKey == -6 || pendingKey == -5) {
				if (gameState.listCount > 0) {
					lastAction = state;
					state = 90;

					return;
				}
			} else if (pendingKey == -7) {
				setScreen((short) 10, false);

				return;
			}
		} else {
			if (state == 2) {
				if (pendingKey == -7) {
					setScreen(pendingAction3, true);
					mode = 0;

					return;
				}

				detailPanel2.handleKey(pendingKey);

				if (pendingKey == -5 || pendingKey == -6) {
					itemIndex = (byte) ((Candidate) detailPanel2.getItem((byte) 0))
							.getIndex();

					// The player cannot act on their own entry, so the menu is not opened.
					if (((PlayerStats) player).x == gameState.listIds[itemIndex]) {
						gameState.messageBox
								.showText("Kh\u00f4ng th\u00ea\u0309 thao ta\u0301c v\u01a1\u0301i ba\u0309n th\u00e2n!");

						return;
					}

					// The extra confirm option is added only when the player's id is first in the
					// list.
					if (((PlayerStats) player).x == gameState.listIds[0]) {
						activeLabels = StringUtil.concat(defaultLabels,
								confirmLabels);
					} else {
						activeLabels = defaultLabels;
					}

					optionMenu = new ChoiceMenu(activeLabels);
					lastAction = state;
					state = 3;
				}

				detailPanel2.refresh();

				return;
			}

			if (state == 3) {
				currentName = gameState.listNames[itemIndex];

				int selectedPlayerId = gameState.listIds[itemIndex];

				optionMenu.handleKey(pendingKey);

				byte action;

				// Each branch returns at once, so the menu stays in state 3 until -2 leads back to
				// state 2.
				switch (action = optionMenu.getSelection()) {
				case -2:
					state = 2;

					return;
				case 0:

					gameState.sendFriendRequest(true, currentName);

					return;
				case 1:

					gameState.sendInviteResponse(false, false,
							selectedPlayerId);

					return;
				case 2:

					showMessage(currentName);
					selectedId = selectedPlayerId;
					state = 2;

					return;
				case 3:

					gameState.sendTradeOffer(currentName);

					return;
				case 4:

					gameState.sendNewTitle(currentName);

					return;
				case 5:

					lastAction = 2;
					gameState.sendInviteByName(currentName, selectedPlayerId);

					return;
				case 6:

					// Action 6 leads to the state 90 confirmation; lastAction still holds the
					// state that opened the menu.
					state = 90;

					return;
				default:

					return;
				}
			} else if (state == 90) {
				if (pendingKey == -6 || pendingKey == -5) {
					// On confirm, the selection is sent, the screen closes and the option menu is
					// dropped, so state 2 builds a new one next time.
					gameState.comboCount = itemIndex;
					gameState.sendSelectIndex(gameState.listIds[itemIndex]);
					setScreen((short) 10, false);
					optionMenu = null;

					return;
				}

				if (pendingKey == -7) {
					// Back returns to whichever state set lastAction (0, 1 or 2).
					state = lastAction;

					return;
				}
			} else if (state == 100) {
				// The dialog gets the key first; a true result means the key was used there.
				if (tickDialog()) {
					return;
				}

				if (pendingKey == -7 || pendingKey == -6 || pendingKey == -5) {
					state = lastAction;

					return;
				}

				handleTargetKey(false);
			}
		}
	}

	/**
	 * pageIndex chooses the dialog here, and state tells the two variants apart. Pages 0/4, 1/5
	 * and 2/6 send the same request with true and false as the first argument.
	 */
	private void handleSideKeys() {
		if (pageIndex == 0) {
			if (state == 0) {
				if (pendingKey == -6 || pendingKey == -5) {
					setScreen((short) 10, false);

					return;
				}
			} else if (state == 1) {
				if (pendingKey == -6 || pendingKey == -5) {
					gameState.sendToggleHidden(true);
					setScreen((short) 10, false);

					return;
				}

				if (pendingKey == -7) {
					setScreen((short) 10, false);

					return;
				}
			}
		} else if (pageIndex == 1) {
			if (state == 0) {
				if (pendingKey == -6 || pendingKey == -5) {
					gameState.sendTwoFlags(true, false);

					return;
				}

				if (pendingKey == -7) {
					setScreen((short) 10, false);

					return;
				}
			} else if (state == 1) {
				if (pendingKey == -6 || pendingKey == -5) {
					setScreen((short) 10, false);

					return;
				}
			}
		} else if (pageIndex == 2) {
			if (pendingKey == -6 || pendingKey == -5) {
				// Confirm sends flag 1 and back sends flag 0; both close to screen 10.
				gameState.sendFlagByte(true, (byte) 1);
				setScreen((short) 10, false);

				return;
			}

			if (pendingKey == -7) {
				gameState.sendFlagByte(true, (byte) 0);
				setScreen((short) 10, false);

				return;
			}
		} else if (pageIndex == 3) {
			if (state == 1) {
				if (pendingKey == -6 || pendingKey == -5) {
					setScreen((short) 10, false);

					return;
				}
			} else if (state == 0) {
				// In state 0, pages 3 and 7 close on any key.
				setScreen((short) 10, false);

				return;
			}
		} else if (pageIndex == 4) {
			if (state == 0) {
				if (pendingKey == -6 || pendingKey == -5) {
					setScreen((short) 10, false);

					return;
				}
			} else if (state == 1) {
				if (pendingKey == -6 || pendingKey == -5) {
					gameState.sendToggleHidden(false);
					setScreen((short) 10, false);

					return;
				}

				if (pendingKey == -7) {
					setScreen((short) 10, false);

					return;
				}
			}
		} else if (pageIndex == 5) {
			if (state == 0) {
				if (pendingKey == -6 || pendingKey == -5) {
					gameState.sendTwoFlags(false, false);

					return;
				}

				if (pendingKey == -7) {
					setScreen((short) 10, false);

					return;
				}
			} else if (state == 1) {
				if (pendingKey == -6 || pendingKey == -5) {
					setScreen((short) 10, false);

					return;
				}
			}
		} else if (pageIndex == 6) {
			if (pendingKey == -6 || pendingKey == -5) {
				gameState.sendFlagByte(false, (byte) 1);
				setScreen((short) 10, false);

				return;
			}

			if (pendingKey == -7) {
				gameState.sendFlagByte(false, (byte) 0);
				setScreen((short) 10, false);

				return;
			}
		} else if (pageIndex == 7) {
			if (state == 1) {
				if (pendingKey == -6 || pendingKey == -5) {
					setScreen((short) 10, false);

					return;
				}
			} else if (state == 0) {
				setScreen((short) 10, false);

				return;
			}
		}
	}
}
