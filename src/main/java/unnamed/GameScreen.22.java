package unnamed;

import app.game.data.Actions;
import app.game.data.GameLabels;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements KeyHandler, Runnable {
    private byte frameCounter;
    private final int lineHeight = Config.lineHeight;
    private final int fontSize = Config.textAnchor;
    public CharacterStats player;
    boolean dialogOpen;
    ResourceFile menu;
    ChoiceMenu optionMenu;
    private ChoiceMenu confirmMenu;
    GameSession gameState;
    Inventory inventory;
    private volatile boolean running2 = true;
    private byte pendingAction = 0;
    byte phase;
    public short mode;
    public byte pageIndex;
    public byte pageIndex2;
    byte hoverIndex;
    private byte subMode;
    public byte state;
    public byte subState;
    public byte pageIndex3;
    public byte itemIndex;
    private static byte defaultTab = 0;
    private byte cursorIndex = 1;
    private int menuPos;
    public String statusText = "";
    private static int animationTick = 0;
    private int cursorTick;
    private int costValue;
    public static String basePath = "";
    public static int counter = 0;
    private String[] infoLabels = {"T\u00ean:", "Ch\u00e2\u0301t l\u01b0\u01a1\u0323ng:", "Loa\u0323i:", "Mi\u00eau ta\u0309:"};
    public String[] extraValues;
    public byte listMode;

    /**
     * Draws the reward list for a mission. The top panel holds a paged dialog. The bottom panel
     * holds summary rows followed by selectable entries. cursor is the index among the selectable
     * entries only. Entries are highlighted only when highlight is 1.
     */
    private void drawMissionRewards(byte cursor, byte highlight, Graphics graphics) {
        int offset = 0;
        int headerHeight = 5 * Config.lineHeight + 14 - offset;
        Draw.fillPanel(0, 28, 240, headerHeight, 2048595, graphics);
        Draw.drawHeader(this.gameState.factionName == null ? "" : this.gameState.factionName, graphics);
        int bottomY = headerHeight + 28 - 10;
        if (this.gameState.dialog != null) {
            // Shows at most five dialog rows from scrollIndex, with the last index clamped to
            // getCount().
            this.gameState.dialog.draw(17, 30, this.gameState.dialog.scrollIndex, this.gameState.dialog.scrollIndex + 5 - 1 > this.gameState.dialog.getCount() ? this.gameState.dialog.getCount() : this.gameState.dialog.scrollIndex + 5 - 1, graphics, -1, false);
            // Page numbers assume scrollIndex moves in steps of five. The total is ceil(count / 5)
            // with a minimum of one, so a count of 12 shows 3, a count of 10 shows 2, and 0 to 5
            // show 1.
            Draw.drawNumber(110, bottomY, this.gameState.dialog.scrollIndex / 5 + 1, graphics);
            if (this.gameState.dialog.getCount() <= 5) {
                Draw.drawNumber(130, bottomY, 1, graphics);
            } else if (this.gameState.dialog.getCount() % 5 == 0) {
                Draw.drawNumber(130, bottomY, this.gameState.dialog.getCount() / 5, graphics);
            } else {
                Draw.drawNumber(130, bottomY, this.gameState.dialog.getCount() / 5 + 1, graphics);
            }
        }
        graphics.setColor(16777215);
        // The short diagonal between the two page numbers at x 110 and x 130 acts as the
        // separator.
        graphics.drawLine(120, bottomY + 5, 125, bottomY + 0);
        int listTop = headerHeight + 28;
        // The list panel runs down to y 296. With lineHeight 20, headerHeight is 114, listTop is
        // 142 and listHeight is 154.
        int listHeight = 296 - listTop;
        Draw.fillPanel(0, listTop, 240, listHeight, 2048595, graphics);
        if (this.gameState.factionRanks != null) {
            int topPad = Config.lineHeight + 20;
            // cursorIndex is overwritten on every draw with the number of rows that fit. With
            // lineHeight 20 that is (154 - 40 - 4) / 20 = 5. Every other use of cursorIndex in
            // this method means this capacity.
            this.cursorIndex = (byte) ((listHeight - topPad - 4) / Config.lineHeight);
            Draw.drawText("Ph\u00e2\u0300n th\u01b0\u01a1\u0309ng nhi\u00ea\u0323m vu\u0323", 17, listTop + 5, this.fontSize, -1, 14327619, graphics);
            // Pick the range of rows that fits on screen and keeps the cursor row visible.
            int firstRow;
            int endRow;
            // Everything fits, so all rows are shown from the top.
            if (this.gameState.factionRanks.length <= this.cursorIndex) {
                firstRow = 0;
                endRow = this.gameState.factionRanks.length;
            } else if (this.gameState.counts2[0] >= this.cursorIndex) {
                if (defaultTab < this.cursorIndex) {
                    firstRow = 0;
                    endRow = this.cursorIndex;
                } else {
                    // Scrolls so the selected row is the last visible one. endRow is then clamped
                    // to the total of summary and entry rows.
                    firstRow = defaultTab + cursor - (this.cursorIndex - 1);
                    endRow = firstRow + this.cursorIndex;
                    if (endRow > this.gameState.counts2[0] + this.gameState.counts2[1]) {
                        endRow = this.gameState.counts2[0] + this.gameState.counts2[1];
                    }
                }
            } else if (cursor + this.gameState.counts2[0] < this.cursorIndex) {
                firstRow = 0;
                endRow = this.cursorIndex;
            } else {
                // Otherwise the view scrolls so the selected row sits at the bottom, clamped to
                // the row total as above.
                firstRow = cursor + this.gameState.counts2[0] - this.cursorIndex + 1;
                endRow = firstRow + this.cursorIndex;
                if (endRow > this.gameState.counts2[0] + this.gameState.counts2[1]) {
                    endRow = this.gameState.counts2[0] + this.gameState.counts2[1];
                }
            }
            int rowsY = listTop + topPad;
            if (highlight == 1) {
                if (this.gameState.counts2[0] >= this.cursorIndex) {
                    // When summary rows exactly fill the view and there are no entries, nothing is
                    // selectable, so no highlight is drawn.
                    if (this.gameState.counts2[0] != this.cursorIndex || this.gameState.counts2[1] > 0) {
                        Draw.drawHighlight(graphics, 5, rowsY + (defaultTab + cursor - firstRow) * Config.lineHeight - 2, 230, Config.lineHeight + 4);
                    }
                } else if (this.gameState.counts2[1] > 0) {
                    Draw.drawHighlight(graphics, 5, rowsY + (cursor + this.gameState.counts2[0] - firstRow) * Config.lineHeight - 2, 230, Config.lineHeight + 4);
                }
            }
            Draw.drawChoiceLine(graphics, 17, listTop + Config.lineHeight + 5, this.gameState.choiceCode, -1);
            for (int row = firstRow; row < endRow; ++row) {
                int rowY = rowsY + (row - firstRow) * this.lineHeight;
                // Rows below counts2[0] are summary rows and are formatted by label prefix. The
                // first prefix draws levelCaps[row][0] as money. The second draws it as currency
                // type 1. The third appends gameState.emblem. Any other label has the number
                // appended directly.
                if (row < this.gameState.counts2[0]) {
                    if (this.gameState.factionRanks[row].startsWith("Ti\u00ea\u0300n")) {
                        Draw.drawText(this.gameState.factionRanks[row], 17, rowY, this.fontSize, 0, 14327619, graphics);
                        Draw.drawMoney(graphics, (long)this.gameState.levelCaps[row][0], 17 + Config.font.stringWidth(this.gameState.factionRanks[row]), rowY, false);
                        continue;
                    }
                    if (this.gameState.factionRanks[row].startsWith("L\u00ea\u0303 kim")) {
                        Draw.drawText(this.gameState.factionRanks[row], 17, rowY, this.fontSize, 0, 14327619, graphics);
                        Draw.drawCurrency((Image)null, this.gameState.levelCaps[row][0], 17 + Config.font.stringWidth(this.gameState.factionRanks[row]), rowY, (byte)1, -1, graphics);
                        continue;
                    }
                    if (this.gameState.factionRanks[row].startsWith("Danh hi\u00ea\u0323u")) {
                        Draw.drawText(this.gameState.factionRanks[row], 17, rowY, this.fontSize, 0, 14327619, graphics);
                        Draw.drawText(this.gameState.emblem, 17 + Config.font.stringWidth(this.gameState.factionRanks[row]), rowY, this.fontSize, 0, 14327619, graphics);
                        continue;
                    }
                    Draw.drawText(this.gameState.factionRanks[row] + "" + this.gameState.levelCaps[row][0], 17, rowY, this.fontSize, 0, 14327619, graphics);
                    continue;
                }
                // levelCaps columns as read here: [0] is the kind, [2] the item or icon id, [3]
                // the quantity, [4] the palette index, [5] the chosen flag, [6] the marked flag,
                // [7] the level requirement, [8] the requirement flag and [9] the locked flag. A
                // kind of 0 or more is an item, -1 is an icon, -2 is text only, and any other kind
                // is skipped.
                if (this.gameState.levelCaps[row][0] >= 0) {
                    Image icon = (Image)GameSession.imageCache.get(String.valueOf(this.gameState.levelCaps[row][2]));
                    if (icon == null) {
                        // On a cache miss the id is passed to applyItemId. The row is still drawn
                        // this frame with the same cache key.
                        this.gameState.applyItemId((short)this.gameState.levelCaps[row][2]);
                    }
                    // Palette colours are used only for kind 0, and other item kinds are drawn
                    // white. The last flag is true only when column 8 is 1 and the player's level
                    // has reached column 7.
                    this.drawLabeledIcon(String.valueOf(this.gameState.levelCaps[row][2]), 17, rowY + 2, graphics, this.gameState.levelCaps[row][0] == 0 ? GameLabels.colorPalette[this.gameState.levelCaps[row][4]] : 16777215, this.gameState.levelCaps[row][0] == 0 ? GameLabels.colorPaletteAlt[this.gameState.levelCaps[row][4]] : 16777215, 0, this.gameState.levelCaps[row][8] == 1 && ((PlayerStats)this.player).level >= this.gameState.levelCaps[row][7]);
                    // The locked icon takes precedence over the marked icon, and only one of them
                    // is drawn.
                    if (this.gameState.levelCaps[row][9] == 1) {
                        graphics.drawImage(Record.lockedIcon, 27, rowY, this.fontSize);
                    } else if (this.gameState.levelCaps[row][6] == 1) {
                        graphics.drawImage(Record.markedIcon, 27, rowY, this.fontSize);
                    }
                    if (this.gameState.levelCaps[row][5] == 1) {
                        // The quantity suffix " xN" is added only for quantities above 1.
                        Draw.drawText(this.gameState.factionRanks[row] + (this.gameState.levelCaps[row][3] > 1 ? new StringBuffer().append(" x").append(this.gameState.levelCaps[row][3]).toString() : "") + " [Cho\u0323n]", 37, rowY, this.fontSize, 0, 14327619, graphics);
                        Draw.drawHint("Phi\u0301m 0 ki\u00ea\u0309m tra", graphics);
                        continue;
                    }
                    Draw.drawText(this.gameState.factionRanks[row] + (this.gameState.levelCaps[row][3] > 1 ? new StringBuffer().append(" x").append(this.gameState.levelCaps[row][3]).toString() : ""), 37, rowY, this.fontSize, 0, 14327619, graphics);
                    Draw.drawHint("Phi\u0301m 0 ki\u00ea\u0309m tra", graphics);
                    continue;
                }
                if (this.gameState.levelCaps[row][0] == -1) {
                    Draw.drawIcon(17, rowY + 4, (short)this.gameState.levelCaps[row][2], graphics);
                    Draw.drawText(this.gameState.factionRanks[row] + (this.gameState.levelCaps[row][5] == 1 ? " [Cho\u0323n]" : ""), 37, rowY, this.fontSize, 0, 14327619, graphics);
                    Draw.drawHint("Phi\u0301m 0 ki\u00ea\u0309m tra", graphics);
                    continue;
                }
                if (this.gameState.levelCaps[row][0] != -2) continue;
                Draw.drawText(this.gameState.factionRanks[row] + (this.gameState.levelCaps[row][5] == 1 ? " [Cho\u0323n]" : ""), 37, rowY, this.fontSize, 0, 14327619, graphics);
            }
            // The scroll bar appears only when not every row is visible. It takes
            // factionRanks.length as the total and cursor as the position.
            if (this.gameState.counts2[0] + this.gameState.counts2[1] > endRow - firstRow) {
                Draw.drawScrollBar(this.gameState.factionRanks.length, this.cursorIndex, cursor, 238, rowsY, this.cursorIndex * Config.lineHeight, graphics);
            }
        }
    }

    private void drawListScreen(Graphics graphics) {
        Draw.fillBackground(0, 26, 240, 268, 3691870, graphics);
        Draw.drawHeader("Danh sa\u0301ch l\u00ea\u0303 \u0111\u01b0\u01a1\u0300ng", graphics);
        Draw.drawSoftKeys((byte)2, (byte)1, graphics);
        if (null != this.menu) {
            // While the dialog is open, the detail text replaces both the menu and optionMenu.
            if (this.dialogOpen) {
                Draw.drawTitle(this.gameState.itemName, graphics);
                Draw.drawParagraph(this.gameState.detailText, 10, 33, 7590856, graphics);
                return;
            }
            this.menu.draw(graphics);
        }
        if (null != this.optionMenu) {
            this.optionMenu.draw(graphics);
        }
    }

    private void drawTitleScreen(Graphics graphics) {
        Draw.drawTitle("Danh hi\u00ea\u0323u", graphics);
        if (this.dialogOpen) {
            Draw.drawTitle("Chi ti\u00ea\u0301t danh hi\u00ea\u0323u", graphics);
            // The last info label has no matching guildTitles value. Its content is the paragraph
            // drawn below all labels. guildTitles therefore needs one entry fewer than infoLabels.
            byte labelCount = (byte)this.infoLabels.length;
            for (byte index = 0; index < labelCount; ++index) {
                graphics.setColor(16777215);
                graphics.drawString(this.infoLabels[index], 15, 33 + Config.lineHeight * index, 0);
                if (index >= labelCount - 1) continue;
                // The title colour is chosen by gameState.apByte.
                graphics.setColor(Actions.titleColors[this.gameState.apByte]);
                graphics.drawString(this.gameState.guildTitles[index], 15 + graphics.getFont().stringWidth(this.infoLabels[index]), 33 + Config.lineHeight * index, 0);
            }
            Draw.drawParagraph(this.gameState.detailText, 15, 33 + Config.lineHeight * labelCount, 7590856, graphics);
            return;
        }
        Draw.fillPanel(0, 28, 240, 28, 2239288, graphics);
        Draw.drawText("\u0110i\u00ea\u0309m danh hi\u00ea\u0323u:" + this.gameState.timerValue, 120, 32, Config.centerAnchor, 136, 9291327, graphics);
        this.menu.draw(graphics);
        // With titleExtra below 1 there are no pages, so the check hint and the page indicator are
        // left out.
        if (this.gameState.titleExtra < 1) {
            Draw.drawSoftKeys((byte)-1, (byte)1, graphics);
            return;
        }
        Draw.drawSoftKeys((byte)0, (byte)1, graphics);
        Draw.drawHint("Phi\u0301m 0 ki\u00ea\u0309m tra", graphics);
        Draw.drawPageIndicator(graphics, this.gameState.regenMode, this.gameState.titleExtra, 120, 281, false);
    }

    private void drawCharacterStatus(Graphics graphics) {
        int offset = 0;
        // Menu entry 4 hands the screen to drawDetailPanel. The generic detail dialog applies only
        // to the other entries.
        if (this.menu.selectedIndex == 4) {
            if (this.drawDetailPanel(graphics, (byte)0, false)) {
                return;
            }
        } else if (this.dialogOpen) {
            Draw.drawTitle(this.gameState.itemName, graphics);
            Draw.drawParagraph(this.gameState.detailText, 15, 33, 7590856, graphics);
            return;
        }
        Draw.drawTitle("Tra\u0323ng tha\u0301i nh\u00e2n v\u00e2\u0323t", graphics);
        Draw.drawSoftKeys((byte)-1, (byte)1, graphics);
        Draw.drawHint("Phi\u0301m 0 ki\u00ea\u0309m tra", graphics);
        if (this.menu != null) {
            if (this.menu.selectedIndex == 4) {
                if (this.pageIndex3 == 0) {
                    AuctionItem firstItem = null;
                    if (this.gameState.items != null && this.gameState.items.size() > 0) {
                        firstItem = (AuctionItem)this.gameState.items.elementAt(0);
                    }
                    // The extra soft keys appear only when the first listed item is cancellable.
                    if (firstItem != null && firstItem.cancellable) {
                        Draw.drawSoftKeys((byte)17, (byte)1, graphics);
                        Draw.drawHint("Phi\u0301m 0 ki\u00ea\u0309m tra", graphics);
                    }
                } else if (this.pageIndex3 == 1) {
                    Draw.drawConfirm(graphics, "Xa\u0301c nh\u00e2\u0323n huy\u0309 buff?", "Xa\u0301c nh\u00e2\u0323n", "Tr\u01a1\u0309 v\u00ea\u0300");
                }
            }
            this.menu.draw(graphics);
        }
        if (this.menu.selectedIndex == 0) {
            int baseY = 28 + Config.lineHeight + 8 - offset;
            Draw.drawText("T\u00ean:" + ((PlayerStats)this.player).name, 10, baseY, this.fontSize, -1, Config.textColors[3], graphics);
            Draw.drawText("M\u00f4n pha\u0301i:" + Actions.sectNames[this.player.sect], 10, baseY + this.lineHeight, this.fontSize, -1, Config.textColors[3], graphics);
            Draw.drawText("C\u00e2\u0301p:" + ((PlayerStats)this.player).level + "C\u00e2\u0301p", 10, baseY + (this.lineHeight << 1), this.fontSize, -1, Config.textColors[3], graphics);
            this.player.drawFigure(graphics, 180, baseY + this.lineHeight * 3 - 10, 2, ((PlayerStats)this.player).pose);
            graphics.setColor(3363184);
            graphics.fillRect(10, baseY + this.lineHeight * 3, 220, 2);
            // The row count is the fixed stat rows plus the effect rows in effectTypes[0]. If
            // effectTypes is null, only the header lines are drawn.
            int count = this.gameState.nameList2.length;
            if (this.gameState.effectTypes == null) {
                return;
            }
            if (this.gameState.effectTypes[0] != null) {
                count += this.gameState.effectTypes[0].length;
            }
            // With lineHeight 20, baseY is 56, the list starts at 116 and (296 - 116 - 4) / 20
            // gives 8 visible rows.
            byte visibleRows = (byte)((296 - (baseY + this.lineHeight * 3) - 4) / Config.lineHeight);
            int[] range = this.getVisibleRange(count, visibleRows, this.pageIndex2);
            for (int row = range[0]; row < range[1]; ++row) {
                // The +3 keeps list rows below the name, sect and level lines drawn above the
                // divider.
                int rowY = baseY + 5 + this.lineHeight * (row + 3 - range[0]);
                if (this.pageIndex2 == row) {
                    // When every row fits, the highlight is widened by 8.
                    Draw.drawBox(graphics, 6, rowY, 220 + (count < visibleRows ? 8 : 0), this.lineHeight, 4934475, 4934475, 4934475);
                }
                if (row == 0) {
                    // HP turns red at or below a fifth of the maximum, using integer division. A
                    // maximum of 250 puts the threshold at 50. MP follows the same rule.
                    Draw.drawSegments(10, rowY, new String[]{this.gameState.nameList2[row] + "\uff1a", this.player.hp + "", "/", this.player.maxHp + ""}, new int[]{7590856, this.player.hp <= this.player.maxHp / 5 ? 16711680 : 185676, 7590856, 185676}, graphics);
                    continue;
                }
                if (row == 1) {
                    Draw.drawSegments(10, rowY, new String[]{this.gameState.nameList2[row] + "\uff1a", ((Combatant)this.player).mp + "", "/", this.player.maxMp + ""}, new int[]{7590856, ((Combatant)this.player).mp <= this.player.maxMp / 5 ? 16711680 : 2200319, 7590856, 2200319}, graphics);
                    continue;
                }
                if (row == 2) {
                    Draw.drawSegments(10, rowY, new String[]{this.gameState.nameList2[row] + "\uff1a", this.player.power + ""}, new int[]{this.player.powerBoosted ? Config.highlightColors[0] : 7590856, 49828}, graphics);
                    continue;
                }
                if (row == 3) {
                    Draw.drawText(this.gameState.nameList2[row] + "\uff1a" + this.player.defense, 10, rowY, this.fontSize, -1, 7590856, graphics);
                    continue;
                }
                if (row == 4) {
                    Draw.drawText(this.gameState.nameList2[row] + "\uff1a", 10, rowY, this.fontSize, -1, 7590856, graphics);
                    Draw.drawText(this.gameState.serverName, 10 + Config.font.stringWidth(this.gameState.nameList2[row] + "\uff1a"), rowY, this.fontSize, -1, 7590856, graphics);
                    continue;
                }
                if (row == 5) {
                    Draw.drawText(this.gameState.nameList2[row] + "\uff1a" + this.gameState.player.rankValue, 10, rowY, this.fontSize, -1, 7590856, graphics);
                    continue;
                }
                if (row == 6) {
                    Draw.drawText(this.gameState.nameList2[row] + "\uff1a", 10, rowY, this.fontSize, -1, 7590856, graphics);
                    Draw.drawMoney(graphics, this.player.money, 10 + Config.font.stringWidth("Ti\u00ea\u0300n:"), rowY, false);
                    continue;
                }
                if (row == 7) {
                    Draw.drawText(this.gameState.nameList2[row] + "\uff1a", 10, rowY, this.fontSize, -1, 7590856, graphics);
                    Draw.drawCurrency((Image)null, this.player.coins, 10 + Config.font.stringWidth("Xu:"), rowY, (byte)2, 7590856, graphics);
                    continue;
                }
                if (row == 8) {
                    Draw.drawText(this.gameState.nameList2[row] + "\uff1a", 10, rowY, this.fontSize, -1, 7590856, graphics);
                    Draw.drawCurrency((Image)null, this.player.giftCoins, 10 + Config.font.stringWidth("L\u00ea\u0303 kim:"), rowY, (byte)1, 7590856, graphics);
                    continue;
                }
                if (row == 9) {
                    Draw.drawText(this.gameState.nameList2[row] + "\uff1a" + this.gameState.player.honorValue, 10, rowY, this.fontSize, -1, 7590856, graphics);
                    continue;
                }
                // Rows from 10 up to the end of nameList2 take their values from extraValues,
                // offset by 10.
                if (row < this.gameState.nameList2.length) {
                    Draw.drawText(this.gameState.nameList2[row] + "\uff1a" + this.extraValues[row - 10], 10, rowY, this.fontSize, -1, 7590856, graphics);
                    continue;
                }
                if (row < this.gameState.nameList2.length) continue;
                int extraIndex = row - this.gameState.nameList2.length;
                int stringWidth;
                // Effect type 1 draws its name as text. Any other type looks up a cached image
                // keyed by the name, and the image width positions the description.
                if (this.gameState.effectTypes[0][extraIndex] == 1) {
                    Draw.drawText(this.gameState.effectNames3[0][extraIndex], 10, rowY, this.fontSize, -1, 7590856, graphics);
                    stringWidth = Config.font.stringWidth(this.gameState.effectNames3[0][extraIndex]);
                } else {
                    Image icon = (Image)GameSession.imageCache.get(this.gameState.effectNames3[0][extraIndex]);
                    graphics.drawImage(icon, 10, rowY, 0);
                    stringWidth = icon.getWidth();
                }
                // The description colour comes from effectAmounts.
                Draw.drawText(this.gameState.effectDescs[0][extraIndex], stringWidth + 10, rowY, this.fontSize, -1, this.gameState.effectAmounts[0][extraIndex], graphics);
            }
            Draw.drawScrollBar(count, visibleRows, this.pageIndex2, 236, baseY + this.lineHeight * 3 + 5, visibleRows * Config.lineHeight, graphics);
        }
    }

    private void drawInventory(Graphics graphics) {
        Graphics screen = graphics;
        GameScreen self = this;
        // A true result means the detail panel has drawn the whole screen.
        if (this.drawDetailPanel(screen, (byte)1, false)) {
            return;
        }
        Draw.drawTitle("Ha\u0300nh trang", graphics);
        Draw.drawSoftKeys((byte)0, (byte)1, graphics);
        graphics.setColor(6063769);
        graphics.fillRect(3, 31, 234, 160);
        graphics.setColor(1448741);
        // The lower panel ends at 317 - lineHeight, so with lineHeight 20 it spans y 191 to 297.
        graphics.fillRect(3, 191, 234, 126 - Config.lineHeight);
        // costValue is used as the y position of the equipment score.
        Draw.drawText("\u0110a\u0301nh gia\u0301 trang bi\u0323:" + this.player.equipmentScore, 120, this.costValue, 20, 0, Config.accentColors[7], graphics);
        this.player.drawFigure(graphics, 120, 80, this.menuPos, 3);
        this.menu.draw(graphics);
        // state selects the overlay drawn on top of the equipment menu.
        if (this.state == 0) {
            Draw.drawSoftKeys((byte)2, (byte)1, graphics);
            Draw.drawHint("Phi\u0301m 0 ki\u00ea\u0309m tra", graphics);
        } else if (this.state == 1) {
            Editor slot;
            // The action soft keys appear only when the selected slot holds content.
            if ((slot = this.getItemAt(this.menu.selectedIndex)).getContent() != null) {
                Draw.drawSoftKeys((byte)16, (byte)1, graphics);
            }
            Draw.drawHint("Phi\u0301m 0 ki\u00ea\u0309m tra", graphics);
        } else if (this.state == 2) {
            this.optionMenu.draw(graphics);
        } else if (this.state == 3) {
            Draw.drawMessage(graphics, "Tha\u0301o xu\u00f4\u0301ng?", (byte)3);
        } else if (this.state == 4) {
            Draw.drawMessage(graphics, "V\u01b0\u0301t?", (byte)3);
        } else if (this.state == 5) {
            this.optionMenu.draw(graphics);
        } else if (this.state == 8) {
            Draw.drawMessage(graphics, this.gameState.infoText, (byte)3);
        } else if (this.state == 9) {
            Editor slot;
            // The icon shown is that of the first entry of the base item at the menu selection.
            this.drawMessageBox("Ta\u0301ch v\u00e2\u0323t ph\u00e2\u0309m", (slot = this.getBaseItem(this.menu.selectedIndex).getEntry(0)).getContent().iconId, this.statusText, graphics);
        } else if (this.state == 7) {
            // subState doubles as the highlight flag for the reward list. 0 draws without a
            // highlight and 1 highlights the hovered entry.
            if (this.subState == 0 || this.subState == 1) {
                this.drawMissionRewards(this.hoverIndex, this.subState, graphics);
            }
        } else if (this.state == 10) {
            if (this.subState == 0 && this.optionMenu != null) {
                this.optionMenu.draw(graphics);
            }
            this.drawRefineDetail(graphics);
        } else if (this.state == 11) {
            this.drawRefineResult(graphics);
        } else if (this.state == 12) {
            if (this.subState == 1) {
                this.drawMessageBox(this.gameState.infoText, -1, this.statusText, graphics);
            } else if (this.subState == 2) {
                Draw.drawMessage(graphics, this.gameState.infoText, (byte)0);
            }
        } else if (this.state == 13) {
            this.drawRefine(graphics);
        } else if (this.state == 14) {
            this.drawRefinePreview(graphics);
        }
    }
}
