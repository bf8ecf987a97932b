package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import app.game.data.Actions;
import app.game.data.GameLabels;

/**
 * Canvas that draws item, tooltip and list views and turns key codes into state changes and
 * session requests.
 */
public final class GameScreen extends GameCanvas implements KeyHandler, Runnable {
  byte phase;
  private final int lineHeight = Config.lineHeight;
  private final int fontSize = Config.imageAnchor;
  public CharacterStats player;
  private InputField textInput;
  ResourceFile menu;
  ChoiceMenu optionMenu;
  private ChoiceMenu confirmMenu;
  GameSession gameState;
  Inventory inventory;
  boolean active = true;
  /**
   * -1000 matches none of the key codes tested in this class.
   */
  private volatile int pendingKey = -1000;
  short screenId = 7;
  public short mode;
  public byte pageIndex;
  public byte tabIndex;
  public static byte selectedIndex;
  public byte state;
  public byte subState;
  public String statusText = "";
  String[] labels = new String[] {"", "", "", "", ""};
  private byte pendingAction2 = -1;
  private static byte ACTION_RENAME = 15;
  private static byte ACTION_CANCEL = 16;
  public byte cursor2 = 0;
  public byte[] counts = new byte[10];
  public byte currentIndex = -1;
  private String[] helpTexts = new String[] {"Phong th\u00e2\u0300n \u0111a\u0300i",
                                             "Kh\u01b0\u01a1ng t\u01b0\u0309 nha",
                                             "Tra\u0323ch \u0111i\u0301ch nghi\u0323ch t\u00e2\u0323p"};
  private String[][] answerTable;
  public int highlightColor = -1;
  public boolean closeRequested = false;
  public int itemIndex2;
  public Record dialogBox;
  private Page[] pageViews;
  private int currentPage = 0;
  private boolean[] checked;
  private Vector messages = new Vector();
  int pendingAction4 = 0;
  private String anonymousName = "V\u00f4 danh";
  String characterName = "";

  public final void drawItemPage(short spare1, short spare2, short spare3,
                                 short spare4, Vector lines, Graphics graphics,
                                 Vector colors, int index, int extraValue,
                                 boolean showExtra) {
    Draw.drawTitle("Chi ti\u00ea\u0301t", graphics);
    int size = lines.size();
    int total = 0;
    byte perPage = (byte) (253 / lineHeight);
    // An index past the end is clamped to the last entry. With an empty vector nothing is drawn.
    if (index >= size) index = size - 1;
    if (size > 0) {
      int zero1 = 0;
      int zero2 = 0;
      int[] lineEnds = new int[size];
      for (int i = 0; i < size; i++) {
        // lineEnds holds running totals of wrapped rows. Entries wrapping to 2, 3 and 1 rows give
        // {2,5,6}, and lineEnds[i] is the row just past entry i.
        String[] parts = StringUtil.wrap((String) lines.elementAt(i), 220);
        if (i == 0)
          lineEnds[i] = parts.length;
        else
          lineEnds[i] = (lineEnds[i - 1] + parts.length);
        total += parts.length;
      }
      int endLine;
      int startLine;
      // When the selected entry ends below the first page, the view starts so that entry's last
      // row sits on the bottom row. For example, lineEnds {2,5,6} with perPage 4 and index 2 gives
      // endLine 6 and startLine 2.
      if ((endLine = lineEnds[index]) > perPage)
        startLine = endLine - perPage;
      else
        startLine = 0;
      Draw.drawPanel(0, 28, 240, 268, graphics);
      int textX;
      // The text moves 4 px left when the rows overflow one page, which leaves room for the scroll
      // bar.
      if (total > perPage)
        textX = 6;
      else
        textX = 10;
      int firstLine = 0;
      int skipRows = 0;
      int unusedRow = 0;
      int lastLine = 0;
      if (startLine == 0) {
        firstLine = 0;
        skipRows = lineEnds[0];
        int lastCount;
        // On the first page, drawing stops at the first entry whose running total reaches the
        // smaller of the total rows and perPage.
        if (lineEnds[lineEnds.length - 1] < perPage)
          lastCount = lineEnds[lineEnds.length - 1];
        else
          lastCount = perPage;
        for (int j = 0; j < lineEnds.length; j++) {
          if (lastCount <= lineEnds[j]) {
            lastLine = j;
            break;
          }
        }
      } else {
        // Finds the entry that contains row startLine; only its last skipRows rows are visible.
        // With {2,5,6} and startLine 2, this gives firstLine 1 and skipRows 3.
        for (int j = 0; j < lineEnds.length; j++) {
          if (startLine < lineEnds[j]) {
            firstLine = j;
            skipRows = lineEnds[j] - startLine;
            break;
          }
        }
        lastLine = index;
      }
      int rowsDone = 0;
      for (int j = firstLine; j <= lastLine; j++) {
        String[] parts = StringUtil.wrap((String) lines.elementAt(j), 220);
        if (index == j) {
          Draw.drawHighlight(graphics, textX - 2, 38 + rowsDone * lineHeight, 224,
                             parts.length * lineHeight + 2);
          graphics.setColor(16777215);
        } else
          graphics.setColor(14327619);
        // Entry 0 draws only its first wrapped row, next to its icon, and counts as one row. The
        // firstLine branch below runs only when scrolling starts past entry 0.
        if (j == 0) {
          // extraValue -1 means no icon, so showExtra is turned off. With showExtra, a value of 0
          // or more is looked up as a cache key, and -100 also draws an empty frame under the
          // default icon.
          if (extraValue == -1) showExtra = false;
          if (showExtra) {
            if (extraValue > -1)
              drawLabeledIcon(String.valueOf(extraValue), textX + 5, 39,
                              graphics, 0, 0, (-1), true);
            else {
              if (extraValue == -100)
                Draw.drawEmptySlot(textX + 5, 37, graphics);
              graphics.drawImage((Config.defaultIcon), textX + 7, 39, fontSize);
            }
          } else if (extraValue != -1) {
            Draw.drawIcon(textX + 5, 39, (short) extraValue, graphics);
          }
          String s5;
          int labelX;
          int labelY;
          int labelWidth;
          int labelBg;
          int labelColor;
          if (extraValue == -1) {
            s5 = (String) parts[0];
            labelX = textX + 5;
            labelY = 37;
            labelWidth = 20;
            labelBg = -1;
            labelColor = 14327619;
          } else {
            s5 = (String) parts[0];
            labelX = textX + 28;
            labelY = 37;
            labelWidth = 20;
            labelBg = -1;
            labelColor = highlightColor == -1 ? 14327619
                                              : highlightColor;
          }
          Draw.drawText(s5, labelX, labelY, labelWidth, labelBg, labelColor, graphics);
          rowsDone++;
        } else if (j == firstLine) {
          for (int k = parts.length - skipRows; k < parts.length; k++) {
            Draw.drawText((String) parts[k], textX + 5,
                          (39 + (k - (parts.length - skipRows)) * lineHeight), 20,
                          (-1), ((Integer) colors.elementAt(j)).intValue(), graphics);
          }
          rowsDone = skipRows;
        } else {
          for (int k = 0; k < parts.length; k++) {
            // Rows that would fall past perPage are skipped, but they still count in rowsDone.
            if (k + rowsDone < perPage) {
              Draw.drawText((String) parts[k], textX + 5,
                            (39 + (k + rowsDone) * lineHeight), 20, (-1),
                            ((Integer) colors.elementAt(j)).intValue(), graphics);
            }
          }
          rowsDone += parts.length;
        }
      }
      // The scroll position is the running row total after the selected entry, or 0 for the first
      // entry.
      Draw.drawScrollBar(total, perPage, (index == 0 ? 0 : lineEnds[index]),
                         (textX + 240 - 9), 32, 260, graphics);
    }
  }

  // Draws a slot frame and, if cached, the icon image for the given key.
  public final void drawLabeledIcon(String name, int x, int y,
                              Graphics graphics, int w, int h,
                              int spare, boolean framed) {
    Image image = (Image) (GameSession.cache.get(name));
    // The w and h arguments go to drawSlotFrame unchanged; drawItemSlot passes palette colors
    // there. The spare argument is not read.
    Draw.drawSlotFrame(x, y, w, h, framed, graphics);
    if (image != null) {
      graphics.drawImage(image, x + 2, y + 2, fontSize);
    }
  }

  // Draws an item slot, or an empty slot when there is no item.
  public final void drawItemSlot(int x, int y, Graphics graphics, Editor item,
                                 boolean unusedFlag, boolean hideCount) {
    if (item != null) {
      // Kinds 0 and 5 index the palettes by quality directly. Other kinds use Palette.highQuality
      // for any quality above 5.
      if (item.kind == (0)) {
        drawLabeledIcon(String.valueOf(item.iconId), x, y, graphics,
                        (GameLabels.colorPalette[item.quality]),
                        (GameLabels.colorPaletteAlt[item.quality]),
                        item.rank / 20, item.canUse(((PlayerStats) player).level));
        ItemInfo itemInfo;
        // Rarity is shown only for unbound kind-0 items, which are cast to ItemInfo.
        if (!item.isBound
            && (itemInfo = (ItemInfo) item).rarity > 0) {
          Draw.drawNumber(x, y + 10, (int) itemInfo.rarity, graphics);
        }
      } else if (item.kind == (5)) {
        drawLabeledIcon(String.valueOf(item.iconId), x, y, graphics,
                        (GameLabels.colorPalette[item.quality]),
                        (GameLabels.colorPaletteAlt[item.quality]),
                        item.rank / 20, item.canUse(((PlayerStats) player).level));
      } else {
        drawLabeledIcon(String.valueOf(item.iconId), x, y, graphics,
                        (item.quality > 5 ? Palette.highQuality :
                         GameLabels.colorPalette[item.quality]),
                        (item.quality > 5 ? Palette.highQuality :
                         GameLabels.colorPaletteAlt[item.quality]),
                        item.rank / 20, item.canUse(((PlayerStats) player).level));
        if (!hideCount && item.count > 0) {
          // Two-digit counts start 4 px further left so they fit in the slot.
          if (item.count >= 10)
            Draw.drawNumber(x + 7, y + 11, (int) item.count, graphics);
          else Draw.drawNumber(x + 11, y + 11, (int) item.count, graphics);
        }
      }
      // A locked item shows the lock icon instead of the flag icon.
      if (item.locked) {
        graphics.drawImage(Record.lockIcon, x + 11, y, fontSize);
      } else if (item.flagged) {
        graphics.drawImage(Record.flagIcon, x + 11, y, fontSize);
      }
    } else {
      Draw.drawEmptySlot(x, y, graphics);
    }
  }

  public final void drawItem(Editor item, int x, int y, Graphics graphics) {
    drawItemEntry(item, x, y, graphics, true);
  }

  private void drawItemEntry(Editor item, int x, int y, Graphics graphics,
                             boolean flag) {
    if (null != item) {
      drawTooltipBox(item.getName(), x, y, graphics, itemColor(item), item, flag);
    }
  }

  // Draws the item's requirement lines for a row, or its plain tooltip when there are none.
  public final void drawItemColumns(Editor item, int row, int x, int y,
                                    Graphics graphics) {
    String[] cells;
    if ((cells = gameState.buyRequirements[row]) != null) {
      int[] colors;
      (colors = new int[cells.length])[0] = itemColor(item);
      for (int i = 1; i < cells.length; i++) {
        colors[i] = (gameState.isSelected[row][i - 1] ?
                     Palette.selectedColor : Palette.normalColor);
      }
      Draw.drawLines(graphics, cells, x, y, colors);
    } else {
      drawItem(item, x, y, graphics);
    }
  }

  // Color of an item's name.
  private static int itemColor(Editor item) {
    int color = 0;
    // A null item gives 0. Kinds other than 0 and 5 use one fixed color.
    if (item != null) {
      if (item.kind != 0 &&
          item.kind != 5) {
        color = 7590856;
      } else {
        color = GameLabels.colorPalette[item.quality];
      }
    }
    return color;
  }

  public final void drawTooltip(String text, int x, int y,
                                Graphics graphics, int color, Editor item) {
    // The item argument is not passed on, so no attributes are drawn and the box is always framed.
    drawTooltipBox(text, x, y, graphics, color, null, true);
  }

  private void drawTooltipBox(String text, int x, int y, Graphics graphics,
                              int color, Editor item, boolean framed) {
    if (text == null) {
      return;
    }
    String[] lines = StringUtil.wrap(text, 210);
    int width = Config.font.stringWidth(lines[0]) + 4;
    int indexOf;
    // Text containing "+" widens the box to at least ten pixels per unit of the number after it,
    // so "Sword+7" needs 74 px. Text that cannot be parsed gives 0, and text without "+" leaves
    // indexOf at -1, which never wins.
    if ((indexOf = text.indexOf("+")) >= 0) {
      try {
        indexOf = Integer.parseInt(text.substring(indexOf + 1));
      } catch (Exception e) {
        indexOf = 0;
      }
    }
    int widthAlt;
    if ((widthAlt = indexOf * 10 + 4) > width) {
      width = widthAlt;
    }
    int height = lineHeight * lines.length + 4;
    // Items of kind 0 are cast to ItemInfo, so kind 0 must always be an ItemInfo.
    if (item != null && item.kind == 0 && ((ItemInfo) item).flags > 0) {
      byte[] attributes = ( (ItemInfo) item).attributes;
      int idx = 0;
      boolean found = false;
      // This loop finds out whether any attribute is positive. Only then are 10 px added for the
      // attribute row.
      while (true) {
        if (idx < attributes.length) {
          if (attributes[idx] <= 0) {
            idx++; continue;
          }
          found = true;
        }
        break;
      }
      if (found) {
        height += 10;
      }
    }
    // Only framed boxes are pulled left to end at x 220.
    if (framed && x + width > 220) {
      x = 220 - width;
    }
    // The bottom check uses the text height alone, without the extra attribute row.
    if (y + lineHeight * lines.length + 4 > 290) {
      y = 286 - lineHeight * (lines.length + 1);
    }
    Draw.drawBoxBackground(graphics, x, y, width, height + 1);
    if (framed) {
      Draw.drawBorder(x, y, width, height, 3691870, graphics);
    }
    graphics.setColor(color);
    for (byte i = 0; i < lines.length; i++) {
      Draw.drawText(lines[i], x + 2, y + 1 + (i) *
                    lineHeight, fontSize, (-1), color, graphics);
    }
    if (item != null && item.kind == 0) {
      ItemInfo ItemInfo = (ItemInfo) item;
      Draw.drawAttributes(graphics, x + 2, y + (lines.length) * lineHeight,
                          ItemInfo.flags, ItemInfo.attributes);
    }
    Draw.endOverlay(graphics);
  }

  private void drawNotice(Graphics graphics) {
    if (gameState.hasText) {
      Draw.drawText(gameState.currentText,
                    (120 - (Config.font.stringWidth(gameState.currentText) >> 1)),
                    (160 - gameState.textOffset * 7), 20, 0, Palette.noticeColor,
                    graphics);
      // The notice rises 7 px per frame. Once textOffset passes 10, that is after 11 frames, the
      // head of the queue is dropped and the next one is shown.
      gameState.textOffset++;
    }
    if (gameState.textOffset > 10) {
      gameState.hasText = false;
      gameState.textOffset = 0;
      if (gameState.textLines2.size() > 0)
        gameState.textLines2.removeElementAt(0);
      if (gameState.textLines2.size() > 0)
        gameState.setCurrentText( (String) gameState.textLines2.elementAt(0));
    }
  }

  private void loadPanelData(byte group, byte index) {
    // A null table also clears helpTexts. Otherwise column 3 of the chosen row gives the mission
    // arguments.
    answerTable = gameState.buildMissionList(group);
    helpTexts = answerTable != null ?
        gameState.getMissionArgs(answerTable[index][3]) : null;
  }

  // Number of pages of ten entries needed for the given total.
  private static byte pageCount(byte total, byte spare) {
    int unusedInt = 0;
    byte pages;
    // A total of 0 gives 0 pages, 1 to 9 give 1, and 25 gives 3. Only multiples of ten avoid the
    // extra page.
    if (total % 10 == 0) {
      pages = (byte) (total / 10);
    } else if (total / 10 == 0) {
      pages = 1;
    } else {
      pages = (byte) (total / 10 + 1);
    }
    return pages;
  }

  public final void submitInput(String text) {
    // When pendingAction2 is positive, the text is stored with no checks. Otherwise only screen 30
    // checks input, screen 15 stores it as typed, and any other screen ignores it.
    if (pendingAction2 <= 0) {
      short pendingValue = gameState.pendingValue;
      switch (screenId) {
        case 15:
          break;
        case 30:
          if (mode == 110) {
            if (state == 2 || state == 3) {
              if (pendingValue == 8 ||
                  pendingValue == 42 || pendingValue == 43) {
                return;
              }
            } else {
              return;
            }
          } else if (mode == 3) {
            switch (state) {
              case 9:
                if (!StringUtil.isEmpty(text)) {
                  // Quantities above the first slot's count are rejected. The stored value and the
                  // input are then reset to that count.
                  if (Integer.parseInt(text) >
                      ( ( (ItemSlot) getBaseItem(menu.tab).slotList.getEntry( (byte) 0)).
                       getItem()).count) {
                    gameState.messageBox.show("Nh\u00e2\u0323p v\u01b0\u01a1\u0323t qua\u0301 s\u00f4\u0301 l\u01b0\u01a1\u0323ng ba\u0309n th\u00e2n");
                    statusText = "" +
                        ( ( (ItemSlot) getBaseItem(menu.tab).slotList.getEntry( (byte) 0)).
                         getItem()).count;
                    textInput.setText(statusText);
                    return;
                  }
                  statusText = text;
                  return;
                }
                statusText = text;
                return;
              default:
                statusText = text;
                return;
            }
          } else if (mode == 70) {
            switch (pageIndex) {
              case 4:
                if (!StringUtil.isEmpty(text)) {
                  if (Integer.parseInt(text) >
                      ( ( (ItemSlot) getBaseItem(menu.tab).slotList.getEntry( (byte) 0)).
                       getItem()).count) {
                    gameState.messageBox.show("Nh\u00e2\u0323p v\u01b0\u01a1\u0323t qua\u0301 s\u00f4\u0301 l\u01b0\u01a1\u0323ng ba\u0309n th\u00e2n");
                    statusText = "" +
                        ( ( (ItemSlot) getBaseItem(menu.tab).slotList.getEntry( (byte) 0)).
                         getItem()).count;
                    textInput.setText(statusText);
                    return;
                  }
                  statusText = text;
                  return;
                }
                statusText = text;
                return;
              default:
                statusText = text;
                return;
            }
          } else if (mode == 132) {
            switch (state) {
              case 3:
                if (!StringUtil.isEmpty(text)) {
                  ItemSlot editor = refreshRefineText(menu.tab, 0);
                  // Unlike the branches above, an excessive quantity here restores the previous
                  // statusText rather than clamping to the maximum.
                  if (Integer.parseInt(text) > editor.getQuantity()) {
                    gameState.messageBox.show("Nh\u00e2\u0323p v\u01b0\u01a1\u0323t qua\u0301 s\u00f4\u0301 l\u01b0\u01a1\u0323ng ba\u0309n th\u00e2n");
                    textInput.setText(statusText);
                    return;
                  }
                  statusText = text;
                  return;
                }
                statusText = text;
                return;
              default:
                return;
            }
          } else if (mode == 31 ||
                     mode == 123 || mode == 34
                     || mode == 125) {
            // text is accepted as typed
            ;
          } else if (mode == 43) {
            switch (subState) {
              case 2: {
                long typed = 0;
                long extra1 = 0;
                long extra2 = 0;
                long first = 0;
                long second = 0;
                long third = 0;
                if (!StringUtil.isEmpty(labels[0])) {
                  first = (Long.parseLong(labels[0]) * 10000L);
                  if (!StringUtil.isEmpty(text)) {
                    typed = Long.parseLong(text) * 10000L;
                  }
                } else if (!StringUtil.isEmpty(text)) {
                  typed = Long.parseLong(text) * 10000L;
                }
                if (!StringUtil.isEmpty(labels[1])) {
                  second = (Long.parseLong(labels[1]) * 100L);
                  extra1 = (Long.parseLong(labels[1]) * 100L);
                }
                if (!StringUtil.isEmpty(labels[2])) {
                  third = (Long.parseLong(labels[2]));
                  extra2 = (Long.parseLong(labels[2]));
                }
                // An amount is built from three fields as labels[0]*10000 + labels[1]*100 +
                // labels[2], with the typed text replacing labels[0]. Typing "3" with "25" and "7"
                // gives 30000+2500+7 = 32507.
                long totalOffer = typed + extra1 + extra2;
                long totalLabels = first + second + third;
                // An offer above the player's money puts the old first field back into the input
                // and leaves labels unchanged.
                if (totalOffer > player.money) {
                  textInput.setText(labels[0]);
                  gameState.messageBox.show("Ba\u0323n kh\u00f4ng \u0111u\u0309 ti\u00ea\u0300n giao di\u0323ch!");
                  return;
                }
                labels[0] = text;
                gameState.activeTrade.offerAmount = totalOffer;
                // A trade confirm is sent only when the new total differs from the total before
                // this edit.
                if (totalOffer != totalLabels) {
                  gameState.
                      sendTradeConfirm( (byte) 0, (byte) 0, totalOffer,
                                              false, (byte) 0);
                  return;
                }
                return;
              }
              default:
                // Outside subState 2, only a non-empty entry in state 3 is checked; a valid one
                // breaks out to be stored below.
                if (state != 3 || StringUtil.isEmpty(text)) {
                  return;
                }
                ItemSlot editor = refreshRefineText(menu.tab, 0);
                if (Integer.parseInt(text) > editor.getQuantity()) {
                  gameState.messageBox.show("Nh\u00e2\u0323p v\u01b0\u01a1\u0323t qua\u0301 s\u00f4\u0301 l\u01b0\u01a1\u0323ng ba\u0309n th\u00e2n");
                  textInput.setText(statusText);
                  return;
                }
                break;
            }
          } else {
            return;
          }
          break;
        default:
          return;
      }
    }
    statusText = text;
  }

  // Draws the option menu and the soft key bar.
  private void drawSoftKeys(Graphics graphics) {
    optionMenu.paint(graphics);
    Draw.drawCommandBar( (byte) 0, (byte) 1, graphics);
  }

  /**
   * 处理选项
   */
  private void handleSelect2() {
    optionMenu.keyPressed(pendingKey);
    byte choice;
    switch (choice = optionMenu.getChoice()) {
      case -2:
        // Choice -2 goes back to screen 11 when active, or 10 otherwise.
        if (active)
          setScreen( (short) 11, false);
        else setScreen( (short) 10, false);
        break;
      case 0:
        gameState.requestInfo();
        break;
      case 1:
        setCursor( (short) 131);
        closeRequested = true;
    }
  }

  public final Vector getSelectedIds() {
    // This is the live vector; splitPages replaces it with a new one.
    return messages;
  }

  // Splits the items into pages and resets the selection state.
  private Page[] splitPages(Vector items, int perPage) {
    int size;
    // The page count is the ceiling of size/perPage, so 23 items at 10 per page give 3 pages, the
    // last with 3 items. perPage must be positive.
    Page[] pages = new Page[ (size = items.size()) / perPage +
                             ( size % perPage == 0 ? 0 : 1)];
    for (int p = 0; p < pages.length; p++) {
      pages[p] = new Page(this);
    }
    for (int p = 0; p < pages.length; p++) {
      int q = 0;
      while (q < perPage) {
        // Vector.elementAt throws past the end, which stops filling the short last page.
        try {
          pages[p].items.addElement(items.elementAt(p * perPage + q));
          q++;
        }
        catch (Exception e) {
          break;
        }
      }
    }
    // With no items the first clamp gives -1, and the second raises it to 0.
    currentPage = currentPage < pages.length ? currentPage : pages.length - 1;
    currentPage = currentPage > 0 ? currentPage : 0;
    int count = size;
    GameScreen self = this;
    // Rebuilding checked and messages drops every selection made on the old pages.
    self.checked = new boolean[count];
    for (int q = 0; q < count; q++) {
      self.checked[q] = false;
    }
    self.messages = new Vector();
    if (size > 0) {
      gameState.messageBox.showNotice("V\u00e2\u0323t ph\u00e2\u0309m kh\u00f4ng \u0111\u01b0\u01a1\u0323c l\u00e2\u0301y sau 15 nga\u0300y t\u01b0\u0323 \u0111\u00f4\u0323ng tra\u0309 v\u00ea\u0300, th\u01b0 tra\u0309 v\u00ea\u0300 sau 15 nga\u0300y kh\u00f4ng nh\u00e2\u0323n se\u0303 t\u01b0\u0323 \u0111\u00f4\u0323ng xoa\u0301.");
    }
    return pages;
  }

  // Handles paging keys for list screens.
  private void handlePaging() {
    if (pendingKey == -7) {
      // Key -7 leaves to screen 99 and drops the pages, so the paging state is rebuilt next time.
      setScreen( (short) 99, true);
      pageViews = null;
      return;
    }
    if (pageViews != null && pageViews.length > 0) {
      // The current page gets the key first; -3 and -4 then move one page without wrapping.
      pageViews[currentPage].keyPressed(pendingKey);
      if (pendingKey == -3) {
        int newPage;
        if (currentPage > 0) {
          currentPage = newPage = currentPage - 1;
        } else {
          newPage = currentPage;
        }
        currentPage = newPage;
      } else if (pendingKey == -4) {
        int newPage;
        if (currentPage < pageViews.length - 1) {
          currentPage = newPage = currentPage + 1;
        } else {
          newPage = currentPage;
        }
        currentPage = newPage;
      }
    }
  }

  /**
   * 游戏输入
   */
  private void handleGameInput2() {

    // While tickDialog returns true, it consumes the key.
    if (tickDialog())
      return;
    if (0 == state) {
      if (pendingKey == -6) {
        state = 1;
        return;
      }
      if (pendingKey == -7) {
        resetState();
        return;
      }
      menu.keyPressed(pendingKey);
      if (1 == menu.tab) {
        // Slot index values are used to index counts, which has 10 entries.
        if (0 == menu.subMode) {
          if (null != getItemAt(1).getItem()) {
            currentIndex = getItemAt(1).getSlotIndex();
            gameState.sendItemUse(itemIndex2, counts[currentIndex]);
          }
        }
        else if (pendingKey == 48) {
          Editor item = getItemAt(1).getItem();
          if (null != item) {
            byte slot = getItemAt(1).getSlotIndex();
            gameState.sendSkillAt((byte) 10, item.kind, slot);
            gameState.itemName = item.getName();
            gameState.defaultValue = item.iconId;
            gameState.buffCount = item.quality;
            gameState.defaultCount = item.rank;
            gameState.defaultFlag = item.flagged;
          }
        }
      }
      menu.refresh();
    }
    else if (1 == state) {
      optionMenu.keyPressed(pendingKey);
      switch (optionMenu.getChoice()) {
        case -2:
          state = 0;
          break;
        case 1:
          gameState.sendItemUse(itemIndex2, (byte) Actions.selectedId);
          resetState();
          break;
        case 0:
          gameState.sendItemUse(itemIndex2, (byte) - 1);
          resetState();
          break;
        case 2:
          characterName = anonymousName;
          setCursor( (short) 131);
          break;
        case 3:
          state = 2;
          gameState.infoText = "Xa\u0301c nh\u00e2\u0323n tra\u0309 la\u0323i kh\u00f4ng?";
          break;
      }
      // The option menu is reset after every key, so no choice carries over to the next key.
      if (optionMenu != null) optionMenu.reset();
    }
    else if (2 == state) {
      // State 2 is the confirmation for option 3: -6 sends it and -7 returns to the list.
      if (-6 == pendingKey) {
        gameState.sendChoice(itemIndex2);
        resetState();
      }
      else if ( -7 == pendingKey) {
        state = 0;
      }
    }
  }


  /**
   * Reset state
   */
  private void resetState() {
    // A hidden session is restored and its info requested with menu kept. Otherwise menu becomes
    // null, so callers must not use it afterwards.
    if (gameState.isHidden) {
      gameState.isHidden = false;
      gameState.requestInfo();
    }
    else {
      pendingAction4 = 0;
      menu = null;
    }
  }

  // Sets a record's selection and adds or removes its id from the selected ids.
  private void toggleSelection(int index, Record record, boolean selected) {
    record.selected = selected;
    checked[index] = record.selected;
    if (dialogBox.selected) {
      // Ids are stored as decimal strings; adding does not check for duplicates.
      messages.addElement(Integer.toString(record.id));
    }
    else {
      // Only the first matching id is removed.
      for (int i = 0; i < messages.size(); i++) {
        if (Integer.parseInt(messages.elementAt(i).toString()) ==
            record.id) {
          messages.removeElementAt(i);
          return;
        }
      }
    }
  }

}
