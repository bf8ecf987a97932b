package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements KeyHandler, Runnable {
	ResourceFile menu;
	GameSession gameState;
	private Cursor cursor;
	public short mode;
	private short level;
	public byte state;
	public byte subState;
	public byte num2;
	public byte pageIndex3;
	private int menuPos;
	private boolean dirty = false;
	private boolean backHeld = false;
	private short maxValue = 10;
	private byte accessorySlot = 0;

	// Moves the entries of obj into the order given by basemap and clears the remaining slots.
	private static void reorderByIndex(byte[] basemap, Object[] obj) {
		if (basemap == null || obj == null) {
			return;
		}
		int n = basemap.length;
		int j = obj.length;
		if (n < 1 || j < 1) {
			return;
		}
		// A map longer than the array leaves obj untouched.
		if (n > j) {
			return;
		}
		// Builds into a separate array so each read of obj[basemap[i]] sees the original entries,
		// even where earlier slots have already been overwritten. For example, basemap {2,0} with
		// obj {a,b,c} gives {c,a,null}. Every basemap value must lie in 0..obj.length-1.
		Object[] nobj = new Object[j];

		for (int i = 0; i < n; i++) {
			nobj[i] = obj[basemap[i]];
		}

		System.arraycopy(nobj, 0, obj, 0, n);

		for (int i = n; i < j; i++) {
			obj[i] = null;
		}
	}

	private void buildMenu(String[] row) {
		gameState.sendItemsByType(gameState.skillRecords);
		TabPage tab = getTab(0);
		MenuEntry menuItem = (MenuEntry) tab;
		if (row == null) {
			tab.clear();
		} else {
			if (row.length == 2) {
				short[] nw = new short[2];
				// The last column keeps a fixed 50; a width of 200 splits as 150/50.
				nw[0] = (short) (menuItem.width - 50);
				nw[1] = 50;
				tab.setWidths(nw, menuItem.width);
			}
			tab.setItems(row);
		}
		// skillRecords and playTimes must hold at least redrawNeeded entries.
		Image[] images = new Image[gameState.redrawNeeded];
		for (int i = 0; i < gameState.redrawNeeded; i++) {
			Cell2[] rowData = new Cell2[tab.getColumnCount()];
			int color = Config.colorTable[gameState.skillRecords[i].slotIndex + 21];
			String s = "Trung";
			// Times above 7200 up to 28800 keep the default label.
			if (gameState.playTimes[i] <= 7200) {
				s = "Ng\u0103\u0301n";
			} else if (gameState.playTimes[i] <= 28800) {

			} else {
				s = "Da\u0300i";
			}
			if (tab.getColumnCount() == 2) {
				byte[] skillFlags = gameState.skillFlags;
				if (skillFlags == null || i >= skillFlags.length || skillFlags[i] != 0 && skillFlags[i] != 1 && skillFlags[i] != 4) {
					images[i] = (Image) GameSession.cache.get(String.valueOf(((Item3) gameState.skillRecords[i]).itemId));
				} else {
					images[i] = Clock.createIcon(Config.iconBackground, 12, 12, 0);
				}
			} else {
				images[i] = (Image) GameSession.cache.get(String.valueOf(((Item3) gameState.skillRecords[i]).itemId));
			}
			for (int j = 0; j < tab.getColumnCount(); j++) {
				rowData[j] = new Cell2(tab);
				if (j == 0) {
					rowData[j].setContent(images[i], new int[]{color},
							new String[]{gameState.skillRecords[i].getName()}, null, -1, -1, null, false);
				} else if (j == 1) {
					rowData[j].setContent(null, new int[]{Config.colorTable[2]}, new String[]{gameState.skillRecords[i].count + "Ca\u0301i"}, null, -1, -1, null, true);
				} else {
					rowData[j].setContent(null, new int[]{Config.colorTable[2]}, new String[]{s}, null, -1, -1, null, true);
				}
			}
			tab.setRows(rowData);
		}
		menu.setPage((byte) 0);
	}

	public final void setCursor(short mode) {
		// The previous mode is kept in level before switching.
		this.level = this.mode;
		this.mode = mode;
		setScreen((short) 30, true);
	}

	private static void drawAccountInfo(Graphics g) {
		int width = Config.lineHeight * 10 + 5;
		// Subtraction binds tighter than the shift. With lineHeight 16, x is (240-160)>>1 = 40 and
		// the box is 165 wide.
		int x = 240 - Config.lineHeight * 10 >> 1;
		int height = 8 * Config.lineHeight;
		// With lineHeight 16, height is 128 and y is ((320-128)>>1)-20 = 76.
		int y = (320 - height >> 1) - 20;
		Draw.drawBox(g, x, y, width, height, 1717786, 7187845, 3694161);
		g.setColor(0xffffff);
		g.drawString("Th\u00f4ng tin ta\u0300i khoa\u0309n cu\u0309a ba\u0323n nh\u01b0 sau:", x + 10, y + Config.lineHeight, 20);
		g.drawString("Ma\u0301y chu\u0309:" + Config.serverName, x + 10, y + 2 * (Config.lineHeight + 5), 20);
		g.drawString("Ta\u0300i khoa\u0309n:" + Config.accountNames[0], x + 10, y + 3 * (Config.lineHeight + 5), 20);
		g.drawString("M\u00e2\u0323t kh\u00e2\u0309u:" + Config.accountNames[1], x + 10, y + 4 * (Config.lineHeight + 5), 20);
		Draw.drawLabel(120, (y + height) - Config.lineHeight - 10, "Xa\u0301c nh\u00e2\u0323n", g, (byte) 2);
	}

	public final void activate() {
		backHeld = true;
		menuPos = 2;
	}

	public final void pause() {
		dirty = true;
	}

	private void resetFlags() {
		dirty = false;
		backHeld = false;
	}

	public final void showMainMenu() {
		initPackView((byte) 0);
		gameState.sendTwoFlags(gameState.getSkillIds(), true);
	}
}
