package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import app.game.data.Actions;
import app.game.data.GameLabels;

public final class GameScreen extends GameCanvas implements InputHandler, Runnable {

    public long renderElapsed = 0;
    private final int lineHeight = Layout.lineHeight;

    public PlayerState player;
    
    boolean dialogOpen = false;
    
    HelpBook menu;

    HelpBook detailPanel2;

    private HelpBook backupRing;

    OptionMenu optionMenu;

    private OptionMenu confirmMenu;

    GameWorld gameState;
    
    Inventory inventory;

    boolean active = true;

    /**
     * Marked volatile so a write made on one thread is seen by another without locking.
     */
    private volatile int pendingKey = -1000;
    private volatile boolean running2 = true;
    public short mode;
    public byte pageIndex;
    public byte tabIndex;
    public static byte selectedIndex;
    public byte pageIndex2;
    private byte dialogState;
    
    public byte state;
    
    public static byte actionCount2;

    private static byte defaultTab = 0;

    private byte cursorIndex = 1;
    public String statusText = "";

    private byte pendingAction2 = -1;
    
    private Options dialog = null;
    DialogBox currentScreen = null;

    public final String[] mapLabels = { "Chu\u0309",
            "Bi\u0323", "Vo\u0300ng sa\u0301ng" };
    public Item2[] itemSlots = new Item2[10];

    
    public static int depth = 1;
    public static int pathIndex = 0;
    public static String commandLog = "";
    
    public static String basePath = "";

    public byte[] bonusPercents;

   
    public byte[] leftMap = { 0,5,1,2,6,7,3,4};
    public byte[] keyCodes = { 10,11,13,14, 8,9,12,15};

    private boolean[] checked;

    private Vector messages = new Vector();

    private int tickCount;

    /**
     * With lineHeight 16 this is (268 - 112) / 20 - 1 = 6 rows.
     */
    public final byte listRows = (byte) ((268 - 7 * Layout.lineHeight) / 20 - 1);

    private byte stepIndex = 0;

    private void drawRefine(Graphics g) {
        // While the detail panel is open it replaces this whole screen.
        if (drawDetailPanel(g, (byte) 1, false))
            return;

        Painter.drawTitle("Luy\u00ea\u0323n trang bi\u0323", g);
        // Text starts 4 pixels right of the item slot drawn at x 10, taken as two slotSize units
        // wide.
        int textX = 10 + (Layout.slotSize << 1) + 4;
        int rowHeight = (this.lineHeight << 1) + 8;
        int textTop = rowHeight + 32;
        String[] lines = TextUtil.wrap(gameState.dataText, 220);
        Painter.fillPanel(0, 32, 240,
                rowHeight + lines.length * this.lineHeight,
                2048595, g);
        Painter.drawText("Chu\u0309 th\u00ea\u0309", 10, 32, 0, -1,
                14327619, g);
        Item2 target = 
                this.inventory.findItem((byte) 0, this.gameState.argByte2);
        drawItemSlot(10, 32 + this.lineHeight + 2,
                g, target, false, false);
        this.drawItemEntry(target, textX, 36, g, false);
        
        Painter.drawLines(g, lines, 10, textTop, 7590856,
                0, Layout.visibleLines);
        int rowY = textTop + lines.length * this.lineHeight;
        int listHeight = 296 - rowY;
        Painter.fillPanel(0, rowY, 240, listHeight,
                2048595, g);
        // rowHeight is two text lines plus 8. With lineHeight 16 that is 40, so a 200-pixel list
        // shows 5 rows.
        int visibleRows = listHeight / rowHeight;
        byte materialCount = this.gameState.materialCount;
        int[] range = computeScrollRange(materialCount, visibleRows,
                selectedIndex);
        Painter.drawScrollBar(materialCount, visibleRows, GameScreen.selectedIndex,
                240, 296 - listHeight, listHeight, g);
        // Every visible row gets a label and a divider; an item is drawn only for rows below
        // materialCount.
        for (int i = range[0]; i < range[0] + visibleRows; i++) {
            if (GameScreen.selectedIndex == i) {
                Painter.drawHighlight(g, 6, rowY + 2, 228, rowHeight - 4,
                        3226458, 1788253, 3695209);
            }

            Painter.drawText(new StringBuffer().append("T\u00ea\u0301 ph\u00e2\u0309m").append(i + 1).toString(),
                    10, rowY, 0, -1, 14327619, g);
            if (i < materialCount) {
                Item2 material =
                        this.inventory.findItem(
                                (byte) 0,
                                this.gameState.dataBytes2[i]);
                drawItemSlot(10, rowY + this.lineHeight + 2,
                        g, material, false, false);
                this.drawItemEntry(material, textX, rowY + 4, g,
                        false);
            }

            rowY += rowHeight;
            g.setColor(14327619);
            g.drawLine(10, rowY - 2, 230, rowY - 2);
        }

        if (materialCount > 0) {
            Painter.drawHint("Phi\u0301m 0 ki\u00ea\u0309m tra", g);
        }
    }

    private void drawRefinePreview(Graphics g) {
        Painter.drawHeader("Xem tr\u01b0\u01a1\u0301c trang bi\u0323 luy\u00ea\u0323n", "Luy\u00ea\u0323n",
                "Tr\u01a1\u0309 v\u00ea\u0300", g);
        int textHeight = 0;
        int lineY = 32;
        String[] lines = this.gameState.descriptionLines;
        int moneyX = 0;
        int moneyY = 0;
        int hasMoney = 0;

        if (lines != null) {
            Vector wrapped = new Vector();
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                // dòng bắt đầu bằng "$" có kèm số tiền ở cuối dòng
                if (hasMoney == 0 && moneyX == 0 && line.startsWith("$")) {
                    line = line.substring(1);
                    moneyX = Layout.font.stringWidth(line) + 10;
                    moneyY = lineY;
                    hasMoney = 1;
                }

                String[] parts = TextUtil.wrap(line, 220);
                for (int j = 0; j < parts.length; j++) {
                    wrapped.addElement(parts[j]);
                    lineY += this.lineHeight;
                }
            }

            // textHeight is set only when wrapping yields more than one line. Otherwise it stays
            // 0, the text panel draws no lines and the lower panel starts at y 32.
            if (wrapped.size() > 1) {
                lines = new String[wrapped.size()];
                wrapped.copyInto(lines);
                textHeight = lines.length * this.lineHeight;
            }
        }

        Painter.fillPanel(0, 32, 240, textHeight,
                2048595, g);
        if (lines != null) {
            Painter.drawLines(g, lines, 10, 32, 7590856,
                    0, textHeight / this.lineHeight);
            if (hasMoney != 0) {
                Painter.drawMoney(g, (long) this.gameState.fixedValue, moneyX,
                        moneyY, false);
            }
        }

        int panelY = textHeight + 32;
        int panelHeight = 296 - panelY;
        Painter.fillPanel(0, panelY, 240, panelHeight,
                2048595, g);
        this.drawWrappedText((short) 0, (short) panelY,
                (short) 240, (short) panelHeight,
                this.gameState.infoLines2[0], g,
                GameLabels.colorPalette[this.gameState.coords[0][1]], GameScreen.actionCount2,
                this.gameState.coords[0][0], this.gameState.lineFlags[0], (byte) 0);
    }

    private void handleAction() {
        if (this.tickDialog()) {
            return;
        }

        if(this.menu.hasChildren()){
            this.refreshList((byte)(this.menu.cursor-2));
        }

        // previous and current are read before and after select applies pendingKey, so the checks
        // below compare the cursor move this key caused.
        MenuEntry previous = this.menu.entryAt(this.menu.cursor);
        this.menu.select(this.pendingKey);
        MenuEntry current = this.menu.entryAt(this.menu.cursor);
        byte currentId = current.id;
        byte cursor = this.menu.cursor;
        
        // Moving onto a kind 10 entry from a different entry that is not kind 10 stamps the
        // previous id as parentId on entries 2 to 6. Moves from kind 1 entries are not recorded.
        if (previous.kind != 10 && previous.id != currentId && current.kind == 10) {
            if (previous.kind != 1) {
                byte i;
                for (i = 0; i < 5; ++i) {
                    ((MenuEntry) this.menu.entryAt((byte) (i + 2))).parentId = previous.id;
                }
            }
        }

       if (previous.kind == 10 && current.kind == 1) {
            ((ActiveSlot) previous).action.run();
        }

        if (previous.id != current.id && previous.kind == 10 && current.kind == 10) {
            this.refreshList((byte) (((ActiveSlot) current).id - 2));
            // Only ids up to 6 move the selected flag, copy the id into the rank of items 0 and 1,
            // and run the new entry's action.
            if (currentId <= 6) {
                ((MenuEntry) this
                        .getItemAt(0)).rank = currentId;
                ((MenuEntry) this
                        .getItemAt(1)).rank = currentId;
                ((ActiveSlot) previous).selected = false;
                ((ActiveSlot) current).selected = true;
                ((ActiveSlot) current).action.run();
            }
        }
        
        // phím chọn
        if (this.pendingKey == -6 || this.pendingKey == -5) {
            if (current.kind == 12) {
                BagSlot slot = this.getItemAt(currentId);
                if (slot.getItem() != null) {
                    byte mapped = this.mapIndex(cursor, slot.getIndex());
                    byte slotNumber = (byte) (mapped + 1);
                    StringBuffer buffer = new StringBuffer();
                    // The command is "/eq" plus a two-digit slot number, so mapped index 4 gives
                    // "/eq05". It is appended to commandLog before openDialog runs.
                    buffer.append("/eq");
                    if (slotNumber < 10) {
                        buffer.append("0");
                    }
                    
                    buffer.append(slotNumber);
                    GameScreen.commandLog = new StringBuffer().append(GameScreen.commandLog)
                            .append(buffer.toString()).toString();
                    this.openDialog(depth, false, basePath, pathIndex);
                    this.resetFlags();
                }
            } else {
                BagSlot slot = this.getItemSlot(this.menu.cursor, 0);
                // The bag command is "/bag", then the entry id minus one, then the two-digit slot
                // number; id 3 with slot index 6 gives "/bag207".
                String prefix = Integer.toString(current.id - 1);
                if (slot.getItem() != null) {
                    int slotNumber = slot.getIndex() + 1;
                    String suffix;
                    if (slotNumber < 10) {
                        suffix = new StringBuffer().append(prefix)
                                .append("0")
                                .append(Integer
                                        .toString(slotNumber))
                                .toString();
                    } else {
                            suffix = new StringBuffer().append(prefix).append(
                                    Integer.toString(slotNumber)).toString();
                    }

                    GameScreen.commandLog = new StringBuffer().append(GameScreen.commandLog).append("/bag")
                            .append(suffix).toString();
                    this.openDialog(depth, false, basePath, pathIndex);
                    this.resetFlags();
                }
            }
        } else if (this.pendingKey == -7) {
            this.resetFlags();
            this.openDialog(depth, false, basePath, pathIndex);
        } else if (this.pendingKey == 48) {
            // phím 0
            if (cursor < 2) {
                BagSlot slot = this.getItemAt(cursor);
                byte index = slot.getIndex();
                Item2 item = slot.getItem();
                // The slot index must be 0 to 7 because both tables hold 8 entries. Cursor 0 maps
                // through leftMap and cursor 1 through keyCodes.
                byte mapped = cursor == 0 ? this.leftMap[index] : this.keyCodes[index];
                if (item != null) {
                    this.gameState.sendSkillAt((byte) 1, cursor, mapped);
                }
            } else if (cursor < 6) {
                // Locked base items ignore key 0. Cursors 2 to 5 are sent as 0 to 3.
                if (this.getBaseItem(cursor).locked) {
                    return;
                }

                BagSlot slot = this.getItemSlot(cursor, 0);
                byte index = slot.getIndex();
                if (slot.getItem() != null) {
                    this.gameState.sendSkillAt((byte) 0, (byte) (cursor - 2),
                            index);
                }
            }
        }
    }

    /**
     * 
     * @param cx danh mục
     * @param cy trang, mỗi trang 10 phần tử
     * @param selectedIndex vị trí trong trang
     * @return phần tử, hoặc null nếu không có
     */
    private Item2 getItem(byte cx, byte cy, byte selectedIndex) {
        Item2 item = null;
        int selectedIndex2 = selectedIndex;
        // Each page holds 10 items, so page 2, position 3 is index 23. An unknown category or an
        // index past that category's count yields null.
        int aloha = cy * 10 + selectedIndex2;
        if (cx == 0) {
            if (aloha < inventory.count0 && inventory.items0[aloha] != null) {
                item = inventory.items0[aloha];
            }
        } else if (cx == 1) {
            if (aloha < inventory.count1 && inventory.items1[aloha] != null) {
                item = inventory.items1[aloha];
            }
        } else if (cx == 4) {
            if (aloha < inventory.count4 && inventory.items4[aloha] != null) {
                item = inventory.items4[aloha];
            }
        } else if (cx == 3) {
            if (aloha < inventory.count3 && inventory.items3[aloha] != null) {
                item = inventory.items3[aloha];
            }
        } else if (cx == 2) {
            if (aloha < inventory.count2 && inventory.items2[aloha] != null) {
                item = inventory.items2[aloha];
            }
        }
        return item;
    }

    
    public final boolean tryDrawDetail(Graphics g) { return this.drawDetailPanel(g, (byte) 1, false); }

    public final boolean tryDrawFullscreen(Graphics g) { return this.drawDetailPanel(g, (byte) 0, true); }

    /**
     * Returns true whenever a dialog is open and dialog2 is 0, even when detailState or the number
     * of text blocks matches no branch and nothing is drawn. Callers then skip their own drawing.
     */
    private boolean drawDetailPanel(Graphics g, byte detailState, boolean isFullScreen) {
        if (this.dialogOpen && this.gameState.dialog2 == 0) {
            if (detailState == 0) {
                this.drawItemPage((short) 0, (short) 0,
                        (short) 240,
                        (short) 320,
                        this.gameState.menuItems, g,
                        this.gameState.dialogItems,
                        GameScreen.actionCount2, this.gameState.defaultValue,
                        isFullScreen);
            } else if (detailState == 1) {
                String[][] lines = this.gameState.infoLines2;
                byte scroll = GameScreen.actionCount2;
                int length = lines.length;
                // The screen is split by the number of text blocks. One block fills the area below
                // the caption, two take 160-pixel halves, and three take 106-pixel thirds. Block 0
                // is always at the bottom.
                if (length == 1) {
                    Painter.drawCaption("Chi ti\u00ea\u0301t", g);
                    this.drawWrappedText((short) 0, (short) 28,
                            (short) 240,
                            (short) 268, lines[0],
                            g, GameLabels.colorPalette[this.gameState.coords[0][1]], scroll,
                            this.gameState.coords[0][0], this.gameState.lineFlags[0], (byte) 0);
                    // The check hint appears only while bagSize exceeds actionCount2.
                    if (this.gameState.bagSize > GameScreen.actionCount2) {
                    Painter.drawHint("Phi\u0301m 0 ki\u00ea\u0309m tra", g);
                    }
                } else if (length == 2) {
                    this.drawWrappedText(
                            (short) 0,
                            (short) 0,
                            (short) 240,
                            (short) 160,
                            lines[1],
                            g,
                            GameLabels.colorPalette[this.gameState.coords[1][1]],
                            scroll,
                            this.gameState.coords[1][0],
                            this.gameState.lineFlags[1],
                            (byte) 1);
                    this.drawWrappedText((short) 0, (short) 160,
                            (short) 240, (short) 160,
                            lines[0], g,
                            GameLabels.colorPalette[this.gameState.coords[0][1]], scroll,
                            this.gameState.coords[0][0],
                            this.gameState.lineFlags[0],
                            (byte) 0);
                } else if (length == 3) {
                    this.drawWrappedText((short) 0, (short) 0,
                            (short) 240,
                            (short) 106,
                            lines[1], g,
                            GameLabels.colorPalette[this.gameState.coords[1][1]],
                            scroll,
                            this.gameState.coords[1][0],
                            this.gameState.lineFlags[1],
                            (byte) 1);
                    this.drawWrappedText((short) 0, (short) 212,
                            (short) 240,
                            (short) 106,
                            lines[0], g,
                            GameLabels.colorPalette[this.gameState.coords[0][1]],
                            scroll,
                            this.gameState.coords[0][0],
                            this.gameState.lineFlags[0],
                            (byte) 0);
                    this.drawWrappedText(
                            (short) 0,
                            (short) 106,
                            (short) 240,
                            (short) 106,
                            lines[2],
                            g,
                            GameLabels.colorPalette[this.gameState.coords[2][1]],
                            scroll,
                            this.gameState.coords[2][0],
                            this.gameState.lineFlags[2],
                            (byte) 2);
                }
            }

            return true;
        }

        return false;

    }

    private void drawCheckNote(Graphics g) {
        Painter.drawHint("Phi\u0301m 0 ki\u00ea\u0309m tra", g);
        if (this.drawDetailPanel(g, (byte) 1, false)) {
            return;
        }
    }

    private void drawCheckList(Graphics g) {
        String[] tabs = Actions.chatTabs;
        Painter.drawTitle("Ki\u00ea\u0309m tra chat", g);
        int firstTab;
        int endTab;
        // With more than 8 tabs only a window of 8 is shown, ending at the current page; pageIndex
        // 10 shows tabs 3 to 10.
        if (tabs.length > 8) {
            if (this.pageIndex + 1 > 8) {
                firstTab = this.pageIndex + 1 - 8;
                endTab = this.pageIndex + 1;
            } else {
                firstTab = 0;
                endTab = 8;
            }
        } else {
            firstTab = 0;
            endTab = tabs.length;
        }

        int tabX = 0;
        int contentHeight = 268 - Layout.lineHeight - 4;
        for (int i = firstTab; i < endTab; i++) {
            // The last tab takes the remaining width. With 8 tabs of 30 that is also 30; with
            // fewer tabs it stretches to the right edge.
            int tabWidth = i == endTab - 1 ? 240 - tabX : 30;
            Painter
                    .drawTab(g, tabs[i], 0, 29, 240,
                            contentHeight, tabX, tabWidth, this.lineHeight + 3,
                            this.pageIndex == i, false, false);
            if (this.gameState.categoryOpen[i]) {
                // tab có tin mới thì nhấp nháy
                int color = 11064016;
                // Adding i offsets the blink so neighbouring tabs light on different ticks; each
                // tab lights on one tick in five.
                if ((GameWorld.currentTime + i) % 5 == 0) {
                    color = 13564394;
                }
                Painter
                        .drawOutlinedText(
                                g,
                                tabs[i],
                                tabX + (tabWidth >> 1),
                                28 + this.lineHeight + 3,
                                33,
                                -1,
                                color, 0);
            }

            tabX += 30;
            Painter.drawTabNumber((i - firstTab) * 30 + 2, 30,
                    i + 1, g);
        }

        Painter.drawSoftKey((byte) 0, (byte) 1, g);
        int size = this.gameState.buckets[this.pageIndex]
                .size();
        if (size > 0) {
            int count;
            // At most tabLimits entries of the bucket are shown, counted from index 0.
            if (size < Actions.tabLimits[this.pageIndex]) {
                count = size;
            } else {
                count = Actions.tabLimits[this.pageIndex];
            }

            // số dòng cộng dồn từ cuối danh sách đến mỗi tin
            int[] totals = new int[count];
            // totals[i] is the sum of line counts of entries i through count-1, so totals[0]
            // covers the whole list; line counts 2, 3, 1 give totals 6, 4, 1.
            for (int i = count - 1; i >= 0; i--) {
                int length = ((ChatEntry) this.gameState.buckets[this.pageIndex]
                        .elementAt(i)).entries.length;
                if (i == count - 1) {
                    totals[i] = length;
                } else {
                    totals[i] = totals[i + 1] + length;
                }
            }

            // The view scrolls so the selected entry and every entry after it end at the bottom of
            // the area. With totals 6, 4, 1, three visible lines and selection 0, skipLines is 3.
            // selectedIndex must be below count or totals is indexed out of range.
            int skipLines;
            int selectedTotal = totals[GameScreen.selectedIndex];
            if (selectedTotal > Layout.visibleLines) {
                skipLines = selectedTotal - Layout.visibleLines;
            } else {
                skipLines = 0;
            }

            int firstEntry = 0;
            int partialLines = 0;
            int lastEntry = 0;
            if (skipLines == 0) {
                firstEntry = count - 1;
                partialLines = totals[count - 1];
                byte visibleLines = Layout.visibleLines;
                // With nothing skipped, drawing starts at the last entry and runs down to the
                // highest index whose running total exceeds the visible lines, or down to 0 if
                // everything fits. That last entry may run past the bottom of the area.
                for (int i = totals.length - 1; i >= 0; i--) {
                    if (visibleLines < totals[i]) {
                        lastEntry = i;
                        break;
                    }
                }
            } else {
                // Finds the highest entry still partly visible after skipping. In the example
                // above this is entry 1 with 4 - 3 = 1 line left, and entry 0 then fills the other
                // two lines.
                for (int i = totals.length - 1; i >= 0; i--) {
                    if (skipLines < totals[i]) {
                        firstEntry = i;
                        partialLines = totals[i] - skipLines;
                        break;
                    }
                }
                lastEntry = GameScreen.selectedIndex;
            }

            int drawnLines = 0;
            // Entries are drawn top to bottom from higher to lower index. The first one shows only
            // its last partialLines lines, so it goes at y 60 and drawnLines starts at
            // partialLines.
            for (int i = firstEntry; i >= lastEntry; i--) {
                ChatEntry entry = (ChatEntry) this.gameState.buckets[this.pageIndex]
                        .elementAt(i);
                int length = entry.entries.length;
                if (GameScreen.selectedIndex == i) {
                    g.setColor(4934475);
                    g.fillRect(3, 60 + drawnLines
                            * this.lineHeight,
                            234, length
                                    * this.lineHeight);
                }

                g.setColor(255, 255, 255);
                if (i == firstEntry) {
                    entry.draw(5, 60,
                                    g, length - partialLines, length);
                    drawnLines = partialLines;
                } else {
                    entry.draw(5, 60 + drawnLines
                                    * this.lineHeight,
                                    g, 0, length);
                    drawnLines += length;
                }
            }

            Painter
                    .drawScrollBar(totals[0], Layout.visibleLines,
                            totals[GameScreen.selectedIndex], 236,
                            60, 236, g);
        }

        Painter.drawSoftKey((byte) 2, (byte) 1, g);
        switch (this.state) {
            case 1:
                this.gameState.menu.draw(g);
                return;
            case 2:
                this.paintDetails(g);
                return;
            case 3:
                // In state 3 the menu is drawn only when no detail panel is open.
                if (!this.drawDetailPanel(g, (byte) 1, false)) {
                    this.gameState.menu.draw(g);
                    return;
                }
                break;
            case 4:
                this.drawDetailPanel(g, (byte) 0, false);
                this.gameState.gameScene.draw(g);
                return;
            case 5:
                this.drawMenuFrame();
                return;
            case 6:
                this.gameState.boardRenderer.render(g);
                break;
            default:
                break;
        }
    }

}
