package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import game.data.source.DataSource;

public final class GameScreen extends GameCanvas implements KeyHandler, Runnable {
    byte screenMode;
    public byte pageIndex2;
    private final int lineHeight = Config.lineHeight;
    private final int fontSize = Config.fontSize;
    public CharacterStats player;
    boolean dialogOpen;
    ResourceFile menu;
    ChoiceMenu optionMenu;
    GameSession gameState;
    private Cursor cursor;
    Inventory inventory;
    public byte pageIndex;
    /**
     * This is static, so the selection is shared by every GameScreen.
     */
    public static byte selectedIndex;
    public byte state;
    public byte pageIndex3;
    public String statusText = "";
    private static byte ACTION_UNEQUIP = 1;
    private static byte ACTION_ASSIGN_TO_SLOT = 2;
    private static byte ACTION_DROP = 3;
    private static byte ACTION_EXIT = 6;
    private static byte ACTION_VIEW_STATS = 10;
    private static byte ACTION_REMOVE_ENTRY = 14;
    public Item3[] itemSlots = new Item3[10];
    private String pendingName;
    public static int counter = 0;
    public static byte bonus = 0;
    private byte focusIndex = 0;
    private byte cursorRow = 0;
    public String lastMessage;
    private int scrollY;
    public boolean needsRedraw;

    // Draws the player's two numbers right-aligned, with a red dot between them.
    private void drawStatNumbers(int y, Graphics graphics) {
        // Width is estimated at 5 px per digit. With value 120 and maxValue 300 both widths are
        // 15, so value is drawn at x 191, maxValue at 210 and the dot at 207.
        int leftWidth = String.valueOf(this.player.value).length() * 5;
        int rightWidth = String.valueOf(((Position) this.player).maxValue).length() * 5;
        Draw.draw(221 - leftWidth - rightWidth, y - 7, (int) this.player.value, graphics);
        Draw.draw(225 - rightWidth, y - 7, (int) ((Position) this.player).maxValue, graphics);
        graphics.setColor(16711680);
        graphics.fillRect(225 - rightWidth - 3, y - 2, 2, 2);
    }

    private void drawRegisterHint(Graphics graphics) {
        // The hint box is drawn only in state 1. mode2 0 offers one button; any other value offers
        // two.
        if (this.state == 1) {
            if (this.gameState.mode2 == 0) {
                Draw.drawBox(graphics, this.gameState.infoText, "V\u00ea\u0300 tro\u0300 ch\u01a1i", null);
            } else {
                Draw.drawBox(graphics, this.gameState.infoText, "S\u01b0\u0309a th\u00f4ng tin \u0111\u0103ng ky\u0301",
                        "V\u00ea\u0300 tro\u0300 ch\u01a1i");
            }
        }
    }

    private void drawLevelBar(int y, Graphics graphics) {
        Draw.drawBox(graphics, 198, y, 41, this.lineHeight, 6162, 4287622, 1322312);
        int titleColor = DataSource.shared.lookupInt(Palette.fontKey);
        Draw.draw(graphics, this.gameState.pendingText, -1, titleColor, 201, y + 1, 36, (byte) 100, true);
    }

    private boolean canStep(Slot slot) {
        boolean allowed = false;
        // Slot index 9 never allows a step.
        if (this.gameState.objectManager.slotIndex == 9) {
            return false;
        }
        // Without a slot, the looked-up target decides. A target with range 0 always passes;
        // otherwise it must be within slotCount of the player. No target means the step is not
        // allowed.
        if (slot == null) {
            Combatant target;
            if ((target = (Combatant) this.gameState.objectManager.lookup(this.gameState.objectManager.listId, this.gameState.objectManager.slotIndex)) != null) {
                if (target.range == 0) {
                    allowed = true;
                } else if (Clock.checkRange(((Position) target).x, ((Position) target).y, ((Position) this.player).x, ((Position) this.player).y, this.gameState.slotCount)) {
                    allowed = true;
                }
            }
        } else if (GameSession.classifySlot(slot) == 0) {
            ActionGauge gauge;
            // A gauge of kind 0 needs no target. Otherwise a target must exist. Unless targetKind
            // or the target's range is 0, the player also needs the skill, a level of at least
            // minLevel, and the target within gauge.kind of the player.
            if ((gauge = (ActionGauge) slot).kind == 0) {
                allowed = true;
            } else {
                Combatant target;
                if ((target = (Combatant) this.gameState.objectManager.lookup(this.gameState.objectManager.listId, this.gameState.objectManager.slotIndex)) != null) {
                    if (gauge.targetKind == 0) {
                        allowed = true;
                    } else if (target.range == 0) {
                        allowed = true;
                    } else if (this.player.hasSkill(gauge.skillId) && this.player.level >= gauge.minLevel && Clock.checkRange(((Position) target).x, ((Position) target).y, ((Position) this.player).x, ((Position) this.player).y, gauge.kind)) {
                        allowed = true;
                    }
                }
            }
        }
        return allowed;
    }

    private void drawDialog(Graphics graphics) {
        // With no cursor the whole dialog is skipped, including the overlay box.
        if (this.cursor == null) {
            return;
        }
        // The cursor advances before painting so the drawn frame shows the current step.
        this.cursor.update();
        this.cursor.paint(graphics);
        Draw.drawTitle(this.pendingName, graphics);
        Draw.drawBox(graphics);
        Draw.draw((byte) 2, (byte) 1, graphics);
        if (this.state == 1) {
            this.optionMenu.paint(graphics);
        } else if (this.state == 2) {
            Draw.draw((byte) 10, (byte) 1, graphics);
        }
        if (this.dialogOpen) {
            String[] lines;
            // Height covers three header rows, one gap row, the wrapped body and 20 px of padding.
            // With lineHeight 16 and two body lines it is 116, and top = (320 - 116) >> 1 = 102,
            // because >> binds looser than -.
            int height = ((lines = StringUtil.wrapText(this.gameState.areaNames2[3], 200)).length + 4) * this.lineHeight + 20;
            int top = 320 - height >> 1;
            Draw.drawFrame(10, top, 220, height, graphics);
            for (byte b = 0; b < 3; b++) {
                Draw.draw(this.gameState.areaNames2[b], 20, top + 5 + b * this.lineHeight, 20, -1, 16777215, graphics);
            }
            for (int k = 0; k < lines.length; k++) {
                Draw.draw(lines[k], 20, top + 5 + (k + 4) * this.lineHeight, 20, -1, 16777215, graphics);
            }
        }
    }

    private void drawResult(Graphics graphics) {
        // If the detail panel draws, the rest of the result screen is skipped.
        if (this.drawDetailPanel(graphics, (byte) 1, false)) {
            return;
        }
        Draw.drawBox(this.lastMessage, graphics);
        Draw.draw(3, 148, 234, this.lineHeight, 3691870, graphics);
        graphics.setColor(Palette.highlight);
        graphics.drawLine(118, 10 + this.scrollY, 123, 0 + this.scrollY + 5);
        // counter is shown one-based.
        Draw.draw(112, this.scrollY + 5, counter + 1, graphics);
        Draw.draw(126, this.scrollY + 5, (int)bonus, graphics);
        this.menu.paint(graphics);
        if (this.gameState.currentIndex >= 0 && this.gameState.cardIds != null && this.gameState.cardIds[this.gameState.currentIndex] != null) {
            int total = 0;
            int length = this.gameState.cardIds[this.gameState.currentIndex].length;
            for (int k = 0; k < length; k++) {
                int y = 150 + k * 20;
                Image image = null;
                String text = null;
                byte type;
                // Only cards of type 5 get a cached image, keyed by their value as a string, and a
                // name. Other types are drawn from id and price alone.
                if ((type = this.gameState.cardTypes[this.gameState.currentIndex][k]) == 5) {
                    image = (Image)GameSession.cache.get(String.valueOf(this.gameState.cardValues[this.gameState.currentIndex][k]));
                    text = this.gameState.cardNames[this.gameState.currentIndex][k];
                }
                Draw.draw(image, this.gameState.cardIds[this.gameState.currentIndex][k], 6, y, (byte) type, -1, graphics, text);
                Draw.draw(image, (int)this.gameState.cardPrices[this.gameState.currentIndex][k], 126, y, (byte) type, -1, graphics, text);
            }
        }
        if (this.state == 1) {
            String itemName = ((Item3) this.getItemAt(this.menu.index).getItem()).name;
            drawMessageBox(new StringBuffer().append("Mua").append(itemName).toString(), -1, this.statusText, graphics);
        } else if (this.state != 2) {
            Draw.draw((byte) 2, (byte) 1, graphics);
            // selectedIndex counts pages of ten and pageIndex the row within a page. The note
            // shows only while that position lies inside cards.
            if (selectedIndex * 10 + this.pageIndex < this.gameState.cards.length) {
                Draw.drawNote("Phi\u0301m 0 ki\u00ea\u0309m tra", graphics);
            }
        }
    }

    private void drawByMode(Graphics graphics) {
        switch (this.state) {
            case 0:
                this.gameState.menu.paint(graphics);
                break;
            case 1:
                this.paintDetails(graphics);
                break;
            case 2:
                // In state 2 the detail panel is drawn under the game scene.
                this.drawDetailPanel(graphics, (byte) 0, true);
                this.gameState.gameScene.paint(graphics);
                break;
            case 3:
                this.drawMenuFrame();
        }
    }

    private void drawHelpPage(Graphics graphics) {
        String[] lines = StringUtil.wrapText(this.gameState.chatLines[1], 200);
        // The frame height counts every chat line, the wrapped body and two spare rows, and the
        // frame is centred on a 320-px height.
        int height = (this.gameState.chatLines.length + lines.length + 2) * this.lineHeight;
        Draw.draw(15, (320 - height) / 2, 210, height, 3691870, graphics);
        Draw.draw(this.gameState.chatLines[0], 20, (320 - height) / 2 + 8, this.fontSize, 0, 14327619, graphics);
        for (int k = 0; k < lines.length; k++) {
            Draw.draw(lines[k], 23, (320 - height) / 2 + 8 + (k + 1) * this.lineHeight, this.fontSize, 0, 14327619, graphics);
        }
        Draw.draw(220 - (this.lineHeight << 1) - 14, 160 + height / 2 - this.lineHeight - 8, Config.images[1], graphics, (byte) 1);
    }

    private void drawMenuList(Graphics graphics) {
        String[] lines;
        int listHeight;
        int startY;
        int rowY;
        int code;
        int rows;
        MenuEntry entry;

        if (this.state != 0) {
            return;
        }
        lines = StringUtil.wrapText(this.gameState.chatLines[1], 200);
        // This is the number of rows left for the list after the wrapped text and two rows of
        // framing, in a 268-px area.
        byte visible = (byte) (268 / Config.lineHeight - lines.length - 2);
        // This is the same window as scrollWindow: focusIndex is the first shown row and cursorRow
        // is one past the last.
        if (this.gameState.bagItems.size() > visible) {
            if (this.selectedIndex + 1 > visible) {
                this.focusIndex = (byte) (this.selectedIndex + 1 - visible);
                this.cursorRow = (byte) (this.focusIndex + visible);
            } else {
                this.focusIndex = 0;
                this.cursorRow = visible;
            }
        } else {
            this.focusIndex = 0;
            this.cursorRow = (byte) this.gameState.bagItems.size();
        }
        if (this.gameState.bagItems.size() > visible) {
            rows = visible * this.lineHeight;
        } else {
            rows = this.gameState.bagItems.size() * this.lineHeight;
        }
        listHeight = rows + ((lines.length + 1) * Config.lineHeight + 4);
        // The list box is centred in a 296-px area. startY is kept to place the scroll indicator.
        startY = rowY = (296 - listHeight) / 2;
        Draw.draw(this.gameState.chatLines[0], 13, rowY, 214, listHeight, graphics);
        rowY += this.lineHeight;
        for (int k = 0; k < lines.length; k++) {
            Draw.draw(lines[k], 21, rowY + k * this.lineHeight + 2, this.fontSize, 0, 14202742, graphics);
        }
        rowY += lines.length * this.lineHeight;
        for (byte row = this.focusIndex; row < this.cursorRow; row++) {
            // The last bag item is numbered 0. The others are numbered 1, 2, and so on, by their
            // position in the window.
            if (row == this.gameState.bagItems.size() - 1) {
                code = 0;
            } else {
                code = row - this.focusIndex + 1;
            }
            if (this.selectedIndex == row) {
                Draw.draw(graphics, 15, rowY + 1, 211, this.lineHeight, 2966840, 2966840, 5269370);
            } else {
                Draw.draw(graphics, 15, rowY + 1, 211, this.lineHeight, 4216924, 4216924, 2963525);
                graphics.setColor(4217933);
                graphics.drawLine(16, rowY + 1, 223, rowY + 1);
            }
            entry = (MenuEntry) this.gameState.bagItems.elementAt(row);
            if (this.selectedIndex == row) {
                Draw.draw(new StringBuffer().append(code).append(".").append(entry.text).toString(), 31, rowY + 2, this.fontSize, -1, Palette.accent, graphics);
            } else {
                Draw.draw(new StringBuffer().append(code).append(".").append(entry.text).toString(), 31, rowY + 2, this.fontSize, -1, 14327619, graphics);
            }
            if (entry.kind < 0) {
                // Kind -100 uses the icon frame at x 10. Other negative kinds use (kind + 4) * 10,
                // so -2 takes the frame at 20. Non-negative kinds get no icon.
                if (entry.kind != 3 && entry.kind != -100) {
                    Draw.draw(EnemyUnit.icon, 14, rowY + 5, (entry.kind + 4) * 10, 0, 10, 13, graphics);
                } else {
                    Draw.draw(EnemyUnit.icon, 14, rowY + 5, 10, 0, 10, 13, graphics);
                }
            }
            rowY += Config.lineHeight + 1;
        }
        Draw.draw((byte) 0, (byte) 1, graphics);
        Draw.draw(this.gameState.bagItems.size(), visible, this.selectedIndex, 225, startY + lines.length * this.lineHeight + (this.lineHeight + (this.lineHeight >> 1)), visible * this.lineHeight, graphics);
    }

    /**
     * Returns the [start, end) window of rows to show. current always stays inside it, and the
     * window scrolls only once current passes the last visible row. Example: total 12, visible 5,
     * current 7 gives {3, 8}, and total 3 gives {0, 3}. drawMenuList, drawRows and drawList repeat
     * this calculation inline.
     */
    public static int[] scrollWindow(int total, int visible, int current) {
        int[] result = new int[2];
        if (total > visible) {
            if (current + 1 > visible) {
                result[0] = current + 1 - visible;
                result[1] = result[0] + visible;
            } else {
                result[0] = 0;
                result[1] = visible;
            }
        } else {
            result[0] = 0;
            result[1] = total;
        }
        return result;
    }

    public final void drawRows(Graphics graphics, short x, short y, byte current, byte visibleCount, boolean flag, String[][] rows, int[] ranges, int extra, short[] icons) {
        byte start;
        byte end;
        // start and end are bytes, so this window only holds for lists of up to 127 rows.
        if (rows.length > visibleCount) {
            if (current + 1 > visibleCount) {
                end = (byte) ((start = (byte) (current + 1 - visibleCount)) + visibleCount);
            } else {
                start = 0;
                end = visibleCount;
            }
        } else {
            start = 0;
            end = (byte) rows.length;
        }
        Image image = null;
        // Rows are placed relative to start, so the first visible row always sits at y + 10,
        // however many rows are scrolled off.
        for (int i = start; i < end; i++) {
            if (icons == null) {
                int placeholder = 0;
            } else {
                short iconId;
                if ((iconId = icons[i]) != -1) {
                    image = (Image)GameSession.cache.get(String.valueOf(iconId));
                }
            }
            if (current == i) {
                graphics.setColor(4934475);
                graphics.fillRect(13, y + 10 + (i - start) * this.lineHeight, 220, this.lineHeight);
                if (image != null) {
                    graphics.drawImage(image, 18, y + 10 + (i - start) * this.lineHeight, this.fontSize);
                }
                for (int j = 0; j < rows[i].length; j++) {
                    int textX = 20 + j * 120;
                    int textY = y + 10 + (i - start) * this.lineHeight;
                    if (image != null) {
                        Draw.draw(rows[i][j], textX + image.getWidth(), textY, 20, -1, 16777215, graphics);
                    } else {
                        Draw.draw(rows[i][j], textX, textY, 20, -1, 16777215, graphics);
                    }
                }
            } else {
                if (image != null) {
                    graphics.drawImage(image, 18, y + 10 + (i - start) * this.lineHeight, this.fontSize);
                }
                for (int j = 0; j < rows[i].length; j++) {
                    int textX = 20 + j * 120;
                    int textY = y + 10 + (i - start) * this.lineHeight;
                    if (image != null) {
                        Draw.draw(rows[i][j], textX + image.getWidth(), textY, 20, -1, 16777215, graphics);
                    } else {
                        Draw.draw(rows[i][j], textX, textY, 20, -1, 14327619, graphics);
                    }
                }
            }
        }
    }

    private void drawList(short x, short y, String[] items, byte current, Graphics graphics, byte visibleCount, boolean flag) {
        byte start;
        byte end;
        if (items.length > visibleCount) {
            if (current + 1 > visibleCount) {
                end = (byte) ((start = (byte) (current + 1 - visibleCount)) + visibleCount);
            } else {
                start = 0;
                end = visibleCount;
            }
        } else {
            start = 0;
            end = (byte) items.length;
        }
        for (int i = start; i < end; i++) {
            if (current == i) {
                graphics.setColor(4934475);
                graphics.fillRect(13, y + 10 + (i - start) * this.lineHeight, 220, this.lineHeight);
                Draw.draw(items[i], 20, y + 10 + (i - start) * this.lineHeight, 20, -1, 16777215, graphics);
            } else {
                Draw.draw(items[i], 20, y + 10 + (i - start) * this.lineHeight, 20, -1, 14327619, graphics);
            }
        }
    }

    private void drawWrappedText(short left, short y, short right, short height, String[] lines, Graphics graphics, int color, int selected, int badge, byte[] colorIndexes, byte group) {
        byte maxRows;
        short top = (short)(y + 3);
        short innerHeight = (short)(height - 4);
        int count = lines.length;
        maxRows = (byte)((innerHeight - 10) / this.lineHeight);
        // The selection is clamped to the last entry. With no entries it becomes -1, nothing is
        // drawn and only the scroll indicator at the end runs.
        if (selected >= lines.length) {
            selected = lines.length - 1;
        }
        String[] renderedLines;
        if (count > 0) {
            int first = 0;
            int last = 0;
            // cumulative[p] is the total number of wrapped rows in entries 0 through p. Entries
            // that wrap to 2, 1 and 3 rows give {2, 3, 6}, so cumulative[selected] is the row
            // where the selected entry ends.
            int[] cumulative = new int[count];
            for (int p = 0; p < count; p++) {
                renderedLines = StringUtil.wrapText(lines[p], 210);
                if (p == 0) {
                    cumulative[p] = renderedLines.length;
                } else {
                    cumulative[p] = cumulative[p - 1] + renderedLines.length;
                }
            }
            int setLevel;
            int scrollOffset;
            // Scroll only as far as needed to make the selected entry's last row the bottom
            // visible row. With {2, 3, 6}, maxRows 4 and selected 2, scrollOffset is 2.
            if ((setLevel = cumulative[selected]) > maxRows) {
                scrollOffset = setLevel - maxRows;
            } else {
                scrollOffset = 0;
            }
            Draw.draw(0, top - 3, 240, innerHeight + 4, 2048595, graphics);
            int firstLine = 0;
            int startOffset = 0;
            int maxLines = 0;
            int endLine = 0;
            if (scrollOffset == 0) {
                firstLine = 0;
                startOffset = cumulative[0];
                int visibleCount;
                // When not scrolled, stop at the first entry whose running count reaches the box
                // height or the total. With {2, 3, 6} and maxRows 4, endLine is 2. Its rows past
                // maxRows are dropped by the per-row check below.
                if (cumulative[count - 1] < maxRows) {
                    visibleCount = cumulative[count - 1];
                } else {
                    visibleCount = maxRows;
                }
                for (int endIndex = 0; endIndex < count; endIndex++) {
                    if (visibleCount <= cumulative[endIndex]) {
                        endLine = endIndex;
                        break;
                    }
                }
            } else {
                // Find the first entry that still has rows below the scroll offset. startOffset is
                // how many of its rows stay visible. In the example above this is entry 1, with
                // one row left, and drawing ends at the selected entry.
                int startIndex;
                for (startIndex = 0; startIndex < count; startIndex++) {
                    if (scrollOffset < cumulative[startIndex]) {
                        firstLine = startIndex;
                        startOffset = cumulative[startIndex] - scrollOffset;
                        break;
                    }
                }
                endLine = selected;
            }
            int rowCount = 0;
            for (int idx = firstLine; idx <= endLine; idx++) {
                renderedLines = StringUtil.wrapText(lines[idx], 210);
                if (selected == idx) {
                    Draw.draw(graphics, 11, top + 5 + rowCount * this.lineHeight - 1, 214, renderedLines.length * this.lineHeight + 4);
                    graphics.setColor(16777215);
                } else {
                    graphics.setColor(14327619);
                }
                // Entry 0 is a header. Only its first wrapped row is drawn, next to the optional
                // badge, and it advances the row count by one.
                if (idx == 0) {
                    graphics.setColor(14327619);
                    if (badge != -1) {
                        if (color != -1) {
                            drawLabeledIcon(String.valueOf(badge), 15, top + 6, graphics, color, color, -1, true);
                        } else {
                            drawLabeledIcon(String.valueOf(badge), 15, top + 6, graphics, 0, 0, -1, true);
                        }
                    }
                    if (renderedLines[0].startsWith("C\u00e2\u0301p c\u01b0\u01a1\u0300ng ho\u0301a:")) {
                        drawColorCodes(graphics, renderedLines[0], 15, top + 10);
                    } else {
                        Draw.draw(renderedLines[0], 38, top + 5, 20, -1, color, graphics);
                    }
                    rowCount++;
                } else if (lines[idx].startsWith("$")) {
                    // Entry of the form "$kind,value"
                    int comma = lines[idx].indexOf(44);
                    // The comma is found with indexOf(44), the ASCII comma. A missing comma or a
                    // non-numeric part makes parseInt throw NumberFormatException.
                    int value = Integer.parseInt(lines[idx].substring(comma + 1));
                    byte kind = (byte)Integer.parseInt(lines[idx].substring(1, comma));
                    Draw.draw((Image)null, value, 15, top + 5 + rowCount * this.lineHeight, kind, color, graphics);
                    rowCount++;
                } else {
                    int textX2 = 0;
                    // When built is false, shortValues2, effectTable and buffTable are never read.
                    if (this.gameState.built) {
                        // The entry that is partly scrolled off draws only its last startOffset
                        // rows, starting at the top of the box. rowCount then restarts at
                        // startOffset.
                        if (idx == firstLine) {
                            for (int indexA = renderedLines.length - startOffset; indexA < renderedLines.length; indexA++) {
                                int textX3 = 15;
                                int textY2 = top + 5 + (indexA - (renderedLines.length - startOffset)) * this.lineHeight;
                                // Any shortValues2 value other than -1 shifts the text 20 px right
                                // to make room for a marker.
                                if (this.gameState.shortValues2[group][idx] != -1) {
                                    textX3 += 20;
                                }
                                if (renderedLines[indexA].startsWith("C\u00e2\u0301p c\u01b0\u01a1\u0300ng ho\u0301a:")) {
                                    // Colour-code rows are drawn 5 px lower than plain text rows.
                                    drawColorCodes(graphics, renderedLines[indexA], 15, textY2 + 5);
                                } else {
                                    Draw.draw(renderedLines[indexA], textX3, textY2, 20, -1, Config.colors[colorIndexes[idx]], graphics);
                                    int nextX = textX3 + (Config.font.stringWidth(renderedLines[indexA]) + 3);
                                    if (this.gameState.effectTable[group][idx][0] != -1) {
                                        Draw.draw(String.valueOf(this.gameState.effectTable[group][idx][0]), nextX, textY2, this.fontSize, -1, Config.tierColors[this.gameState.effectTable[group][idx][1]], graphics);
                                        nextX += Config.font.stringWidth(String.valueOf(this.gameState.effectTable[group][idx][0]));
                                    }
                                    if (this.gameState.buffTable[group][idx][0] != -1) {
                                        Draw.draw("/", nextX, textY2, this.fontSize, -1, 14327619, graphics);
                                        int markWidth = nextX + Config.font.stringWidth("/");
                                        Draw.draw(String.valueOf(this.gameState.buffTable[group][idx][0]), markWidth, textY2, this.fontSize, -1, Config.tierColors[this.gameState.buffTable[group][idx][1]], graphics);
                                    }
                                }
                            }
                            rowCount = startOffset;
                        } else {
                            for (int indexA = 0; indexA < renderedLines.length; indexA++) {
                                if (indexA + rowCount < maxRows) {
                                    int textX4 = 15;
                                    int textY3 = top + 5 + (indexA + rowCount) * this.lineHeight;
                                    // -1 means no marker and no indent, -2 means indent only, and
                                    // -10 draws the fixed glyph. Any other value is drawn as a
                                    // numbered label.
                                    if (this.gameState.shortValues2[group][idx] != -1) {
                                        if (this.gameState.shortValues2[group][idx] != -2) {
                                            if (this.gameState.shortValues2[group][idx] != -10) {
                                                drawLabeledIcon(String.valueOf(this.gameState.shortValues2[group][idx]), 15, textY3, graphics, Config.rangeValues[6], Config.rangeValues[6], -1, true);
                                            } else {
                                                Draw.draw(13, textY3, graphics, (byte)6);
                                            }
                                        }
                                        textX4 += 20;
                                    }
                                    if (renderedLines[indexA].startsWith("C\u00e2\u0301p c\u01b0\u01a1\u0300ng ho\u0301a:")) {
                                        drawColorCodes(graphics, renderedLines[indexA], 15, textY3 + 5);
                                    } else {
                                        Draw.draw(renderedLines[indexA], textX4, textY3, 20, -1, Config.colors[colorIndexes[idx]], graphics);
                                        int xPos = textX4 + (Config.font.stringWidth(renderedLines[indexA]) + 3);
                                        // effectTable and buffTable are indexed [group][idx]. A -1
                                        // in column 0 means there is nothing to draw, and column 1
                                        // picks the colour from Config.tierColors. A buff value
                                        // follows the effect after a slash.
                                        if (this.gameState.effectTable[group][idx][0] != -1) {
                                            Draw.draw(String.valueOf(this.gameState.effectTable[group][idx][0]), xPos, textY3, this.fontSize, -1, Config.tierColors[this.gameState.effectTable[group][idx][1]], graphics);
                                            xPos += Config.font.stringWidth(String.valueOf(this.gameState.effectTable[group][idx][0]));
                                        }
                                        if (this.gameState.buffTable[group][idx][0] != -1) {
                                            Draw.draw("/", xPos, textY3, this.fontSize, -1, 14327619, graphics);
                                            int sepWidth = xPos + Config.font.stringWidth("/");
                                            Draw.draw(String.valueOf(this.gameState.buffTable[group][idx][0]), sepWidth, textY3, this.fontSize, -1, Config.tierColors[this.gameState.buffTable[group][idx][1]], graphics);
                                        }
                                    }
                                }
                            }
                            rowCount += renderedLines.length;
                        }
                    } else if (idx == firstLine) {
                        for (int indexA = renderedLines.length - startOffset; indexA < renderedLines.length; indexA++) {
                            Draw.draw(renderedLines[indexA], 15, top + 5 + (indexA - (renderedLines.length - startOffset)) * this.lineHeight, 20, -1, Config.colors[colorIndexes[idx]], graphics);
                        }
                        rowCount = startOffset;
                    } else {
                        for (int indexA = 0; indexA < renderedLines.length; indexA++) {
                            if (indexA + rowCount < maxRows) {
                                if (renderedLines[indexA].startsWith("C\u00e2\u0301p c\u01b0\u01a1\u0300ng ho\u0301a:")) {
                                    drawColorCodes(graphics, renderedLines[indexA], 15, top + 10 + (indexA + rowCount) * this.lineHeight);
                                } else {
                                    Draw.draw(renderedLines[indexA], 15, top + 5 + (indexA + rowCount) * this.lineHeight, 20, -1, Config.colors[colorIndexes[idx]], graphics);
                                }
                            }
                        }
                        rowCount += renderedLines.length;
                    }
                }
            }
        }
        Draw.draw(count, maxRows, selected, 236, top, innerHeight - 1, graphics);
    }

    // Parses "label:count/digits" and draws one mark per digit.
    private static void drawColorCodes(Graphics graphics, String text, int x, int y) {
        // For example, "A:3/120" gives count 3 and values {1, 2, 0}. Each mark takes exactly one
        // character, so fewer digits than count throws StringIndexOutOfBoundsException, and a
        // non-digit throws NumberFormatException.
        int colon = text.indexOf(":");
        int slash = text.indexOf("/");
        int count = Integer.parseInt(text.substring(colon + 1, slash));
        String digits = text.substring(slash + 1);
        byte[] values = new byte[count];
        for (int k = 0; k < count; k++) {
            values[k] = (byte)Integer.parseInt(digits.substring(k, k + 1));
        }
        Draw.draw(graphics, x, y, (byte)count, values);
    }
}
