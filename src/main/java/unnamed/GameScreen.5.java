package unnamed;

import java.util.Enumeration;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * A canvas that builds list screens from UI resource files, paints them, and routes the pending
 * key code to the handler of the current screen.
 */
public final class GameScreen extends GameCanvas implements KeyHandler, Runnable {

	public int frameDelay = 40;
	byte subMode;
	private final int lineHeight = Config.lineHeight;
	private final int fontSize = Config.fontHeight;

	public CharacterStats player;
	ResourceFile menu;
	ChoiceMenu optionMenu;
	private ChoiceMenu confirmMenu;
	GameSession gameState;
	private Cursor cursor;
	Inventory inventory;

	/**
	 * Volatile so a key code stored on the key event thread is seen by the game thread. It starts
	 * at -1000, which matches none of the key codes compared here (-3 to -7).
	 */
	private volatile int pendingKey = -1000;

	short screenId = 7;
	public short mode;
	private short level;
	public byte tabIndex;
	public static byte selectedIndex;
	public byte itemSlot;
	public byte state;
	public byte subState;
	public byte confirmState;
	public byte tabIndex3;

	public String inputText = "";

	String[] labels = {"", "", "", "", ""};

	private static byte ACTION_RENAME = 15;
	private static byte ACTION_CANCEL = 16;
	private static byte ACTION_CLEAR_ALL = 17;

	private Graphics graphics;
	private Thread gameThread;
	private byte lastScreen;
	private byte dialogStep = 0;

	public final String[] mapLabels = {"Chu" + '\u0309', "Bi" + '\u0323', "Vo" + '\u0300' + "ng sa" + '\u0301' + "ng"};

	public short selectedRow;
	private boolean dirty = false;
	private byte confirmState2 = 0;
	private byte[] inputBuffer = new byte[10];
	private Item3[] itemSlots2 = new Item3[10];
	private byte[] auctionSellItems = new byte[10];
	private byte cursorHold = 0;
	private byte hasTarget;
	private static int auctionCount;

	private Widget inventoryView;
	private byte lastRequest = -1;
	private byte drawFlag;
	private byte pageIndex = 0;
	private byte focusIndex = 0;
	private byte cursorRow = 0;

	public int[] counts2;
	private byte columnIndex = 0;
	private int focusSlot;

	private String[] helpTexts = {"Phong th\u00e2\u0300n \u0111a\u0300i", "Kh\u01b0\u01a1ng t\u01b0\u0309 nha",
			"Tra\u0323ch \u0111i\u0301ch nghi\u0323ch t\u00e2\u0323p"};

	private String statusText2 = "";
	public boolean busy = false;

	private static String[] sortLabels = {"Chi\u0301nh", "Chi", "Hoa\u0323t \u0111\u00f4\u0323ng"};

	private String[][] answerTable;

	private void initSkillList() {
		this.menu = new ResourceFile();
		this.menu.load("/data/ui/commList2.bin");
		Candidate _table = this.getCostItem(this.menu.cursorId);
		_table.setHeaders(new String[]{"T\u00ean ki\u0303 n\u0103ng", "C\u00e2\u0301p"});
		this.gameState.reloadCharacter();
		if (null != this.gameState.gameCanvas) {

			int _textColor = 14327619;
			int[] textColors = {_textColor};
			GuildInfo minigames = this.gameState.gameCanvas;

			// One row per player item, indexed into the GuildInfo arrays, so names, kinds, iconIds
			// and levels must hold at least itemList.size() entries. kinds values must be 0 to 2
			// to index mapLabels.
			for (int i = 0; i < this.player.itemList.size(); ++i) {
				Cell2[] cells = new Cell2[_table.getColumnCount()];
				String[] label1 = {minigames.names[i] + "[" + mapLabels[minigames.kinds[i]] + "]"};
				for (int j = 0; j < _table.getColumnCount(); ++j) {
					cells[j] = new Cell2(_table);
					if (j == 0) {
						cells[j].setContent((Image) minigames.imageMap.get(String.valueOf(minigames.iconIds[i])), textColors, label1, null, -1, -1, null, false);
					} else {
						cells[j].setContent(null, textColors, new String[]{minigames.levels[i][0] + "/" + minigames.levels[i][1]}, null, -1, -1, null, true);
					}
				}
				_table.setRows(cells);
			}
		}
		this.menu.select(((Widget) _table).focusId);
		this.menu.layoutMode = 2;
	}

	private void resetSelection() {
		this.gameState.awaitingConfirm = this.gameState.confirmed2 = false;
		this.refreshList((byte) 0);
		this.showTextInput(8, true);
		// Clears every label and the shared static count, so a new selection starts empty.
		for (byte i = 0; i < this.labels.length; ++i) {
			this.labels[i] = "";
		}
		auctionCount = 0;
	}

	private void showTargetSelect() {
		this.focusSlot = 0;
		this.state = 3;
		this.gameState.messageBox.setText("Cho\u0323n mu\u0323c ti\u00eau \u00e2\u0301n phi\u0301m gi\u01b0\u0303a c\u00e2\u0323p nh\u00e2\u0323t ba\u0309ng phi\u0301m t\u0103\u0301t");
		this.gameState.copySlots(true);
		this.gameState.rebuildSlotCaches(true);
		// Slot 4 feeds slot 0 of the display only when something is equipped there.
		if (null != this.player.equipped[4]) {
			this.gameState.applyIdValue((byte) 0, ((Item3) this.player.equipped[4]).id);
		}
		// Sized from the item list before it is enumerated, with one id per item in list order.
		short[] _slotIds = new short[this.player.itemList.size()];
		Enumeration _item = this.player.itemList.elements();
		int _k = 0;
		while (_item.hasMoreElements()) {
			_slotIds[_k++] = ((Item2) _item.nextElement()).id;
		}
		this.gameState.applyEffects(_slotIds, true);
	}

	private void openScreen(short screenType) {
		// Tab 0 is refreshed for every screen type, before any case-specific refresh.
		this.refreshList((byte) 0);
		switch (screenType) {

			case 3:
			case 4:
			case 5:
			case 6:
			case 7: {
				// Maps screen types 3..7 onto tabs 0..4; for example, screen type 5 selects tab 2.
				this.tabIndex = (byte) (screenType + 0 - 3);
				this.refreshList(this.tabIndex);
				this.gameState.applyEffects(this.gameState.getSkillIds(), true);
				this.initPackView(this.tabIndex);
				this.mode = 3;
				return;
			}
			case 46: {
				this.menu = new ResourceFile();
				this.menu.load("/data/ui/auctionSale.bin");
				DetailItemPanel form;
				(form = (DetailItemPanel) this.menu.getEntry((byte) 0)).owner = this;
				form.item = null;
				TextLabel label1 = this.getSkillItem(1);
				label1.lines = new String[1];
				label1.lines[0] = "Gia" + '\u0301' + " ca" + '\u0323' + "nh tranh:";
				TextLabel label2 = this.getSkillItem(2);
				label2.lines = new String[1];
				label2.lines[0] = "M\u00f4\u0323t gia\u0301:";
				this.initTabs((byte) 5, (byte) 5);
				// refresh tabs 0-5
				for (byte i = 0; i < 6; ++i) {
					this.refreshList(i);
				}
				TextLabel label3 = this.getSkillItem(11);
				label3.lines = new String[1];
				label3.lines[0] = "";
				InfoPanel label4 = this.getStatItem(10);
				label4.value2 = this.gameState.player.money;
				break;
			}
			case 53:
			case 59:
			case 149: {
				this.initOutfitScreen(this.player.equipped);
				Widget panel = this.menu.getEntry((byte) 0);
				Widget panel2 = this.menu.getEntry((byte) 1);
				panel.spacing = 1;
				panel.anchor = 2;
				panel2.marginY = 0;
				panel2.anchor = 2;
				(this.menu.getEntry((byte) 2)).marginX = 0;
				this.gameState.applyEffects(this.gameState.getSkillIds(), true);
				// An option menu left open is dropped on entering these outfit screens.
				if (null != this.optionMenu) {
					this.optionMenu = null;
					return;
				}
				break;
			}
			case 132: {
				this.menu = new ResourceFile();
				this.menu.load("/data/ui/attachment.bin");
				this.menu.layoutMode = 0;
				Editor editor = this.getItemAt(0);
				editor.owner = this;
				editor.setItems(new Item3[10]);
				this.initTabs((byte) 1, (byte) 1);
				this.getStatItem(6).value2 = this.player.money;
				// Puts the staged items back into the attachment editor. Each item's own slot
				// editor is entry slot+1 and receives the buffered amount with the negated editor
				// quantity, and the same buffered amount is copied into auctionSellItems.
				if (null != this.itemSlots2) {
					for (byte i = 0; i < this.itemSlots2.length; ++i) {
						if (null != this.itemSlots2[i]) {
							editor.setItem(i, Inventory.wrapItem(this.itemSlots2[i]), (byte) this.itemSlots2[i].quantity);
							Editor editor1 = this.getItemSlot((byte) (this.itemSlots2[i].slot + 1), 0);
							editor1.setAmount(this.inputBuffer[i], (byte) (-editor.amounts[i]));
							this.auctionSellItems[i] = this.inputBuffer[i];
						}
					}
				}
				return;
			}
			default:
				break;
		}
	}

	private void initMemberList() {
		this.optionMenu = null;
		this.menu = new ResourceFile();
		this.menu.load("/data/ui/commList2.bin");
		Candidate table2;
		(table2 = this.getCostItem(0)).scrollable = false;
		// The header strip is 57 px and the table starts right below it, taking the rest of the
		// 296 px layout height (296 - 57 = 239).
		this.menu.width = 57;
		this.menu.height = (short) (296 - this.menu.width);
		((Widget) table2).top = this.menu.width;
		table2.height = this.menu.height;
		table2.setHeaders(new String[]{"T" + '\u00ea' + 'n', "Tra" + '\u0323' + "ng tha" + '\u0301' + "i"});
		String[][] titles = new String[this.gameState.titleCount][table2.getColumnCount()];

		for (byte i = 0; i < titles.length; ++i) {
			titles[i][0] = this.gameState.titleNames[i];
			titles[i][1] = this.gameState.titleDescs[i];
		}
		int[][] textColors = new int[this.gameState.titleCount][table2.getColumnCount()];
		for (byte i = 0; i < this.gameState.titleCount; ++i) {
			textColors[i] = new int[]{this.gameState.titleColors[i]};
		}
		table2.setData(null, titles, textColors, null);
	}

	private void initMissionList() {
		this.busy = false;
		this.statusText2 = "";
		this.menu = new ResourceFile();
		this.menu.load("/data/ui/MissionList.bin");
		int[] clrs = {7590856};

		for (byte i = 0; i < sortLabels.length; ++i) {
			TabPanel tab;
			(tab = this.getBaseItem(i)).title = sortLabels[i];
			tab.panel.panelWidth = 240;
			// Each tab's panel fills the space from the bottom of its tab strip down to the 296 px
			// layout height.
			tab.panel.height = (short) (296 - (((Widget) tab).top + tab.height));
			// Only the first tab starts expanded; it is opened explicitly after the loop.
			if (i != 0) {
				tab.expanded = false;
			}
			Candidate _table = (Candidate) tab.panel.getEntry((byte) 0);
			((Widget) _table).top = (short) (((Widget) tab).top + tab.height + 2);
			_table.setWidth((short) (tab.panel.height - 4));
			// Overwritten for every tab, so only the last tab's mission rows stay in answerTable.
			// Each row must have at least five columns (0 to 4).
			this.answerTable = this.gameState.buildMissionList(i);
			if (this.answerTable != null) {
				for (int j = 0; j < this.answerTable.length; ++j) {
					this.helpTexts = this.gameState.getMissionArgs(this.answerTable[j][3]);
					Cell2[] cells = new Cell2[_table.getColumnCount()];
					for (int k = 0; k < _table.getColumnCount(); ++k) {
						cells[k] = new Cell2(_table);
						cells[k].setContent(null, clrs, new String[]{this.answerTable[j][0] + "  " + this.answerTable[j][2]}, this.answerTable[j][1] + this.answerTable[j][4], Palette.selectedColor, 9291327, this.helpTexts, false);
					}
					_table.setRows(cells);
				}
			}
			tab.panel.layout();
		}
		this.menu.select((byte) 0);
		TabPanel firstTab;
		(firstTab = this.getBaseItem(0)).expand((byte) 0);
	}

	private void initItemList() {
		this.menu = new ResourceFile();
		this.menu.load("/data/ui/commList3.bin");
		Candidate table = (Candidate) this.menu.getEntry((byte) 0);
		// Rows come from attrY, so optionNames, optionTexts and optionKinds need at least attrY
		// entries.
		String[][] lines = new String[gameState.attrY][table.getColumnCount()];
		table.setHeaders(new String[]{"T\u00ean", "Mi\u00eau ta\u0309", "id"});
		for (byte i = 0; i < lines.length; ++i) {
			lines[i][0] = gameState.optionNames[i];
			lines[i][1] = gameState.optionTexts[i];
			lines[i][2] = String.valueOf(gameState.optionKinds[i]);
		}
		boolean[] hdr = new boolean[table.getColumnCount()];
		for (byte i = 0; i < table.getColumnCount(); ++i) {
			// Every column except the first gets the flag.
			hdr[i] = i != 0;
		}
		table.setData(null, lines, null, hdr);
		this.menu.select(((Widget) table).focusId);
		this.menu.layoutMode = 2;
	}

	private void paintGuildDetail(Graphics g) {
		Draw.drawTitle("Hoa\u0323t \u0111\u00f4\u0323ng bang pha\u0301i", g);

		// Rows sit one lineHeight apart below y = 28; with a lineHeight of 16 they land at 44, 60
		// and 76.
		Draw.drawText("T" + '\u00ea' + "n:" + gameState.versionText, 5, 28 + lineHeight, fontSize, -1, 7590856, g);

		Draw.drawText("Chi ti" + '\u00ea' + "\u0301" + "t:" + gameState.updateUrl, 5, 28 + (lineHeight << 1), fontSize, -1, 7590856, g);

		Draw.drawText("Th" + '\u01a1' + '\u0300' + "i gian m" + '\u01a1' + '\u0309' + ":" + gameState.versionText, 5, 28 + lineHeight * 3, fontSize, -1, 7590856, g);

		Draw.drawBar((byte) -1, (byte) 1, g);
	}

	private void handleBackKey2() {
		// -7 is the right soft key
		if (this.pendingKey == -7) {
			setCursor((short) 145);
		}
	}

	private void initActivityList() {
		this.menu = new ResourceFile();
		this.menu.load("/data/ui/commList2.bin");
		Candidate table = (Candidate) this.menu.getEntry((byte) 0);
		// Rows come from auctionCount, so giftNames and giftTexts need at least that many entries.
		String[][] data = new String[gameState.auctionCount][table.getColumnCount()];
		table.setHeaders(new String[]{"T\u00ean hoa\u0323t \u0111\u00f4\u0323ng", "Th\u01a1\u0300i gian m\u01a1\u0309"});

		for (byte i = 0; i < data.length; ++i) {
			data[i][0] = gameState.giftNames[i];
			data[i][1] = gameState.giftTexts[i];
		}
		boolean[] sel = new boolean[table.getColumnCount()];
		for (byte i = 0; i < table.getColumnCount(); ++i) {
			sel[i] = i != 0;
		}
		table.setData(null, data, null, sel);
		this.menu.select(((Widget) table).focusId);
		this.menu.layoutMode = 2;
	}

	private void paintActivityList(Graphics g) {
		Draw.drawTitle("Danh sa\u0301ch hoa\u0323t \u0111\u00f4\u0323ng bang", g);

		if (null != this.menu) {
			this.menu.draw(g);
			if (null != this.optionMenu) {
				this.optionMenu.draw(g);
			}
		}

		if (gameState.attrY > 0) {
			Draw.drawBar((byte) 2, (byte) 1, g);
			return;
		}
		Draw.drawBar((byte) -1, (byte) 1, g);
	}

	private void handleActivityInput() {
		if (pendingKey == -7) {
			if (null != optionMenu) {
				optionMenu = null;
				return;
			}
			setScreen((short) 18, true);
			return;
		}
		// With no entries there is nothing to select, but the back key above still leaves the
		// screen.
		if (gameState.auctionCount < 1) {
			return;
		}
		// The list receives the key even while the option menu is open, so both react to the same
		// key.
		this.menu.handleKey(pendingKey);
		if (null != this.optionMenu) {
			this.optionMenu.handleKey(this.pendingKey);
			byte command = this.optionMenu.getResult();
			// The selected row picks the id to send; the command numbers follow the order of the
			// opts array built below.
			byte idx = (byte) this.getCostItem(this.menu.cursorId).getSelectedIndex();
			int id = gameState.slotIds[idx];
			switch (command) {
				// -2 closes the option menu without sending anything.
				case -2: {
					optionMenu = null;
					break;
				}
				case 0: {
					gameState.sendCollect(id);
					break;
				}
				case 1: {
					gameState.sendRemove(id);
					break;
				}
				default:
					break;
			}
		} else if (pendingKey == -6 || pendingKey == -5) {
			String[] opts = {"Chi ti\u00ea\u0301t hoa\u0323t \u0111\u00f4\u0323ng", "M\u01a1\u0309 hoa\u0323t \u0111\u00f4\u0323ng"};
			this.optionMenu = new ChoiceMenu(opts);
		}
		this.menu.finishUpdate();
	}

	private void initCapitalList() {
		this.menu = new ResourceFile();
		this.menu.load("/data/ui/commList2.bin");
		// The header area holds five text lines; with a lineHeight of 16 this is 28 + 80 + 10 =
		// 118, which leaves 296 - 118 = 178 for the list.
		this.menu.width = (short) (28 + 5 * Config.lineHeight + 10);
		this.menu.height = (short) (296 - this.menu.width);
		Candidate table = (Candidate) this.menu.getEntry((byte) 0);
		((Widget) table).top = this.menu.width;
		// 4 px less than the menu area, so the table ends inside it.
		table.height = (short) (this.menu.height - 4);
		String[][] data = new String[gameState.attrY][table.getColumnCount()];
		// The column widths add up to the table width: a fixed 100 px second column, and the first
		// takes the rest.
		table.setColumnWidths(new short[]{(short) (((Widget) table).width - 100), 100}, ((Widget) table).width);
		table.setHeaders(new String[]{"T\u00ean", "V\u00f4\u0301n c\u00e2\u0300n"});
		for (byte i = 0; i < data.length; ++i) {
			data[i][0] = gameState.optionNames[i];
			data[i][1] = "" + gameState.optionIds[i];
		}
		boolean[] sel = new boolean[table.getColumnCount()];
		for (byte i = 0; i < table.getColumnCount(); ++i) {
			sel[i] = i != 0;
		}
		table.setData(null, data, null, sel);
		this.menu.select(((Widget) table).focusId);
		this.menu.layoutMode = 2;
	}

	private void paintSelectionInfo(Graphics g) {
		Draw.drawTitle("Tru" + '\u0323' + " s" + '\u01a1' + '\u0309' + " cho" + '\u0323' + "n", g);
		if (null != this.menu) {
			this.menu.draw(g);
			Candidate candidate = (Candidate) this.menu.getEntry((byte) 0);
			short row = candidate.getSelectedRow();
			// Guards against a selected row beyond the description array.
			if (row < gameState.optionTexts.length) {
				Draw.drawText(gameState.optionTexts[row], 5, 33, 230, Config.fontHeight, -1, 6385235, g);
			}
		}
		if (gameState.attrY > 0) {
			Draw.drawBar((byte) 0, (byte) 1, g);
			return;
		}
		Draw.drawBar((byte) -1, (byte) 1, g);
	}

	private void handleItemInput() {
		// Leaving this list also clears the players held by the session.
		if (pendingKey == -7) {
			this.setScreen((short) 18, true);
			this.gameState.clearPlayers();
			return;
		}
		if (gameState.attrY < 1) {
			return;
		}
		this.menu.handleKey(pendingKey);
		// -6 and -5 are the left soft key and the select key.
		if (pendingKey == -6 || pendingKey == -5) {
			byte idx = (byte) this.getCostItem(this.menu.cursorId).getSelectedIndex();
			this.gameState.sendMove(gameState.optionKinds[idx]);
		}
		this.menu.finishUpdate();
	}

	private void initGuildTable() {
		this.menu = new ResourceFile();
		this.menu.load("/data/ui/commList3.bin");
		Candidate table = (Candidate) this.menu.getEntry((byte) 0);
		String[][] data = new String[gameState.attrX][table.getColumnCount()];
		table.setHeaders(new String[]{"T\u00ean bang", "Bang chu\u0309", "S\u00f4\u0301 l\u01b0\u01a1\u0323ng gia t\u00f4\u0323c"});
		// Fixed 80 and 70 px columns; the first takes the remaining width minus 150.
		table.setColumnWidths(new short[]{(short) (((Widget) table).width - 150), 80, 70}, ((Widget) table).width);

		for (byte i = 0; i < data.length; ++i) {
			data[i][0] = gameState.friendNames[i];
			data[i][1] = gameState.friendTitles[i];
			data[i][2] = String.valueOf(gameState.friendKinds[i]);
		}
		table.setData(null, data, null, null);
		this.menu.select(((Widget) table).focusId);
		this.menu.layoutMode = 2;
	}

	private void paintMemberList(Graphics g) {
		String title = "[" + gameState.profileName + "] Danh sa\u0301ch tr\u01a1\u0323 quy\u00ea\u0300n gia\u0309";
		Draw.drawTitle(title, g);
		if (null != this.menu) {
			this.menu.draw(g);
		}
		Draw.drawBar((byte) -1, (byte) 1, g);
	}

	private void handleMemberKey() {
		if (pendingKey == -7) {
			setCursor((short) 138);
			return;
		}
		if (null != this.menu) {
			this.menu.handleKey(pendingKey);
		}
	}

	private void initSideList() {
		this.menu = new ResourceFile();
		this.menu.load("/data/ui/commList2.bin");
		Candidate table = (Candidate) this.menu.getEntry((byte) 0);
		String[][] data = new String[gameState.areaCount][table.getColumnCount()];
		table.setHeaders(new String[]{"B\u00ean tuy\u00ean chi\u00ea\u0301n", "B\u00ean pho\u0300ng ng\u01b0\u0323"});
		// Fixed 120 px defence column; the first column takes the rest.
		table.setColumnWidths(new short[]{(short) (((Widget) table).width - 120), 120}, ((Widget) table).width);
		for (byte i = 0; i < data.length; ++i) {
			data[i][0] = gameState.areaNames[i];
			data[i][1] = gameState.areaDescriptions[i];
		}
		boolean[] sel = new boolean[table.getColumnCount()];
		for (byte i = 0; i < table.getColumnCount(); ++i) {
			sel[i] = i != 0;
		}
		table.setData(null, data, null, sel);
		table.setFooter(gameState.areaTexts);
		this.menu.select(((Widget) table).focusId);
		this.menu.layoutMode = 2;
	}

	private void paintSideList(Graphics g) {
		String[] titles = {"Danh sa\u0301ch tuy\u00ean chi\u00ea\u0301n", "Danh sa\u0301ch \u01b0\u01a1\u0301c chi\u00ea\u0301n"};
		// serverCode must be 0 or 1, since there are only two titles.
		String title = titles[gameState.serverCode];
		Draw.drawTitle(title, g);
		if (null != this.menu) {
			this.menu.draw(g);
			if (null != this.optionMenu) {
				this.optionMenu.draw(g);
			}
		}
		if (gameState.areaCount > 0) {
			Draw.drawBar((byte) 2, (byte) 1, g);
		} else {
			Draw.drawBar((byte) -1, (byte) 1, g);
		}
		// Passes the current page as a zero-based index along with the page count, so page 1 of 3
		// is drawn as position 0 of 3.
		Draw.drawScroll(g, gameState.maxDamage - 1, gameState.minDamage, 120, 304, false);
	}

	private void handleSideInput() {
		if (pendingKey == -7) {
			if (null != optionMenu) {
				optionMenu = null;
				return;
			}
			this.setScreen(this.selectedRow, true);
			// Resets to the first page so the list opens on page 1 next time.
			this.gameState.maxDamage = 1;
			return;
		}
		// Nothing to select on an empty list; back is handled first so the screen can still be
		// left.
		if (gameState.areaCount < 1) {
			return;
		}
		Candidate table = this.getCostItem(this.menu.cursorId);
		byte idx = (byte) table.getSelectedIndex();
		if (null != optionMenu) {
			optionMenu.handleKey(pendingKey);
			byte command = this.optionMenu.getResult();
			switch (command) {
				case -2: {
					optionMenu = null;
					break;
				}
				case 0: {
					// Commands 0 and 1 send the state or the cost of the selected row; 2 and 3
					// also send serverCode and the row id. Each returns while leaving the option
					// menu open.
					this.gameState.sendDrop(gameState.areaStates[idx]);
					return;
				}
				case 1: {
					this.gameState.sendDrop(gameState.areaCosts[idx]);
					return;
				}
				case 2: {
					this.gameState.sendMoveTo(gameState.serverCode, gameState.areaIds[idx], gameState.areaStates[idx]);
					return;
				}
				case 3: {
					this.gameState.sendMoveTo(gameState.serverCode, gameState.areaIds[idx], gameState.areaCosts[idx]);
					return;
				}
				default:
					break;
			}
			return;
		}
		if (pendingKey == -6 || pendingKey == -5) {
			String[] opts = {"B\u00ean tr\u01a1\u0323 quy\u00ea\u0300n chu\u0309 chi\u00ea\u0301n",
					"B\u00ean tr\u01a1\u0323 quy\u00ea\u0300n pho\u0300ng ng\u01b0\u0323",
					"Chi ti\u00ea\u0301t b\u00ean chu\u0309 chi\u00ea\u0301n",
					"Chi ti\u00ea\u0301t b\u00ean pho\u0300ng ng\u01b0\u0323"};
			this.optionMenu = new ChoiceMenu(opts);
			return;
		}
		// left / right keys page through the list
		if ((pendingKey == -3 || pendingKey == -4) && gameState.minDamage > 1) {
			short currentPage = gameState.maxDamage;
			short targetPage;
			if (pendingKey == -3) {
				if (currentPage > 1) {
					targetPage = (short) (currentPage - 1);
				} else {
					targetPage = gameState.minDamage;
				}
			} else if ((targetPage = (short) (currentPage + 1)) > gameState.minDamage) {
				targetPage = 1;
			}
			// This only requests the target page; maxDamage is not changed here.
			this.gameState.sendSkillUse((byte) 1, targetPage);
			return;
		}
		this.menu.handleKey(pendingKey);
		this.optionMenu = null;
	}
}
