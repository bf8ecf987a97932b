package unnamed;

import app.game.data.Actions;
import app.game.data.GameLabels;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Canvas for the game's menu screens. Each draw method picks what to paint from state and
 * subState, and the key handlers act on pendingKey.
 */
public final class GameScreen extends GameCanvas implements KeyHandler, Runnable {
   private boolean running = false;
   public int frameDelay = 40;
   byte phase;
   private final int lineHeight = Config.lineHeight;
   private final int fontSize = Config.fontSize;
   private int tick;
   public CharacterStats player;
   private InputField textInput;
   ResourceFile menu;
   GameSession gameState;
   private Cursor cursor;
   Inventory inventory;
   boolean active = true;
   /**
    * Starts at -1000, which none of the key codes tested here (-7, -6, -5, -2, -1, 48) uses, so no
    * action fires before a key is stored.
    */
   private volatile int pendingKey = -1000;
   private volatile boolean running2 = true;
   short pendingAction3;
   public short mode;
   public static byte selectedIndex;
   public byte pageIndex2;
   public byte state;
   public byte subState;
   public byte pageIndex3;
   public byte itemIndex;
   public static byte selectedItem;
   private int menuPos;
   public String statusText = "";
   public byte cursor2 = 0;
   private Graphics graphics;
   public byte confirmState2 = 0;
   private Alert alert = null;
   public boolean soundOn = true;
   private boolean busy2;
   private boolean dirty = false;
   private String[] checkLabels = {"Ki\u00ea\u0309m tra ba\u0309n \u0111\u00f4\u0300",
         "Di\u0323ch chuy\u00ea\u0309n ba\u0309n \u0111\u00f4\u0300", "Th\u00ea\u0301 gi\u01a1\u0301i"};
   private short listCursor2 = 0;
   private ShopList chatPanel = new ShopList();
   public String refineText = "";
   public int[] successRates;
   public int[] bonusRates;
   public short[] priceTable;
   public byte[] successPercents;
   public byte[] bonusPercents;
   public String[] itemNames;
   public String[] itemSuffixes;
   public String[] infoLines;
   public String levelLabel;
   public short[] levelCounts;
   /**
    * Rows of infoLines2[0] below this index are header rows. Refine entry i sits at row cursorBase
    * + i, and the evaluation line sits at cursorBase - 1.
    */
   public byte cursorBase = 3;
   private int listLength;
   public String[] extraValues;
   public String lastMessage;
   public byte[] keyCodes = {10, 11, 13, 14, 8, 9, 12, 15};
   private String[] menuLabels = {"Ho\u0300m th\u01b0 nh\u00e2\u0323n", "Vi\u00ea\u0301t th\u01b0"};
   public byte commandSet;

   private void drawTutorialPanel(Graphics graphics) {
      Graphics canvasGraphics = graphics;
      GameScreen self = this;
      // When drawDetailPanel returns true it has taken the screen, and nothing else is painted
      // this frame.
      if (drawDetailPanel(canvasGraphics, (byte)1, false)) {
         ;
      } else if (state == 0) {
         Draw.drawTitle("Th\u00eam phu\u0323 ki\u00ea\u0323n", graphics);
         Draw.drawSoftKeys((byte)0, (byte)1, graphics);
         Draw.drawHint("Phi\u0301m 0 ki\u00ea\u0309m tra", graphics);
         if (menu != null) {
            menu.paint(graphics);
         }
      } else if (state == 1) {
         Draw.drawPopup(graphics, gameState.infoText, (byte)3);
      } else if (state == 2) {
         Draw.drawPopup(graphics, gameState.infoText, (byte)3);
      } else if (state == 3) {
         // The quantity prompt shows the max count of the selected slot's item as its limit.
         drawMessageBox("Ta\u0301ch v\u00e2\u0323t ph\u00e2\u0309m cho va\u0300o phu\u0323 ki\u00ea\u0323n:", getItemSlot(menu.selection, 0).getMaxCount(), statusText, graphics);
      }

   }

   private void drawHelpPanel(Graphics graphics) {
      Graphics canvasGraphics = graphics;
      GameScreen self = this;
      if (drawDetailPanel(canvasGraphics, (byte)1, false)) {
         ;
      } else if (state == 0) {
         Draw.drawTitle(menuLabels[1], graphics);
         Draw.drawSoftKeys((byte)20, (byte)1, graphics);
         menu.paint(graphics);
         if (menu.selection == 5) {
            chatPanel.paint(graphics);
         }
      } else if (state == 1) {
         Draw.drawPopup(graphics, gameState.infoText, (byte)3);
      } else if (state == 2) {
         Draw.drawPopup(graphics, gameState.infoText, (byte)3);
      }

   }

   private void drawNpcSkills(Graphics graphics) {
      Graphics canvasGraphics = graphics;
      GameScreen self = this;
      if (drawDetailPanel(canvasGraphics, (byte)0, true)) {
         ;
      } else {
         Draw.drawTitle("NPC ho\u0323c ki\u0303 n\u0103ng" + Actions.actionNames[gameState.player.profession], graphics);
         if (menu != null) {
            menu.paint(graphics);
            // The key 0 hint appears only while the first list entry has a positive item count.
            if (getCostItem(menu.selection).getItemCount() > 0) {
               Draw.drawHint("Phi\u0301m 0 ki\u00ea\u0309m tra", graphics);
            }
         }

      }
   }

   private void handleCommand(int action) {
      if (!isInputBlocked()) {
         // The menu handles the key first, so the index read next already reflects any cursor move
         // made by this key.
         menu.handleKey(action);
         Candidate tab;
         short index = (tab = getCostItem(0)).getSelectedIndex();
         switch(action) {
         case -7:
            gameState.messageBox.close();
            pendingAction3 = 10;
            setScreen(pendingAction3, true);
            return;
         case -6:
         case -5:
            // A skillFlags2 value of 2 means already learned, and 1 shows the entry's effect name.
            // Any other value sends a request with the entry's skill id.
            if (2 == gameState.skillFlags2[index]) {
               gameState.messageBox.show("\u0110a\u0303 ho\u0323c ki\u0303 n\u0103ng na\u0300y");
               return;
            } else if (1 == gameState.skillFlags2[index]) {
               gameState.messageBox.show(gameState.effectNames[index]);
               return;
            } else {
               int skill = gameState.skillIds2[index];
               gameState.sendRequestInt(skill);
               return;
            }
         // Key 48 records the entry as npcId and sends its skill id. It also resets buffCount and
         // selectedItem so the detail view starts at the top.
         case 48:
            gameState.npcId = index;
            gameState.sendMoveTo((short)gameState.skillIds2[gameState.npcId]);
            gameState.itemName = gameState.skillNames[gameState.npcId];
            gameState.defaultValue = gameState.itemIds[gameState.npcId];
            gameState.buffCount = 0;
            selectedItem = 0;
            break;
         default:
         }
      }
   }

   private void drawItemList(Graphics graphics) {
      int count;
      // The list starts below the title and text lines. With 3 lines and lineHeight 20 that is
      // 3*20 + 28 + 10 = 98.
      int totalHeight = (count = gameState.textLines.length) * lineHeight + 28 + 10;
      // Rows left for the list after the text lines. This is zero or negative when the text
      // already fills the visible rows.
      int spare = Config.visibleRows - gameState.textLines.length;
      Draw.drawTitle(lastMessage, graphics);

      for(int row = 0; row < count; ++row) {
         Draw.drawText(gameState.textLines[row], 10, 36 + row * lineHeight, fontSize, -1, 12648102, graphics);
      }

      if (gameState.listNames != null) {
         drawList((short)10, (short)totalHeight, gameState.listNames, selectedIndex, graphics, (byte)spare, true);
      }

      if (state == 1) {
         Draw.drawPopup(graphics, gameState.infoText, (byte)3);
      }

   }

   private void drawRefineDetail(Graphics graphics) {
      String[] lines;
      if (subState != 0) {
         int count = (lines = StringUtil.wrap(gameState.mapName, 220)).length;
         // One row per wrapped line, plus the rate and cost rows, plus one row per itemNames2
         // entry, plus 12 px padding. For example, 2 lines and 3 names at lineHeight 20 give 20*7
         // + 12 = 152.
         short boxHeight = (short)(lineHeight * (count + 2 + gameState.itemNames2.length) + 12);
         int zero1 = 0;
         Draw.fillBox(0, 28, 240, boxHeight, 2048595, graphics);

         for(byte j = 0; j < count; ++j) {
            Draw.drawText(lines[j], 10, 33 + j * lineHeight, fontSize, -1, 14327619, graphics);
         }

         short hpRate;
         short mpRate;
         Draw.drawText("Ti\u0309 l\u00ea\u0323 tha\u0300nh c\u00f4ng:" + StringUtil.formatNumber(hpRate = gameState.hp, 2, (byte)1) + "\uff0b" + StringUtil.formatNumber(mpRate = gameState.mp, 2, (byte)1), 10, 33 + lineHeight * count, 20, -1, 14327619, graphics);
         int zero2 = 0;
         Draw.drawText("C\u00e2\u0300n:", 10, 33 + lineHeight * (count + 1), 20, -1, 14327619, graphics);
         int costX = 10 + Config.font.stringWidth("C\u00e2\u0300n:");
         int costEnd = costX + Draw.drawMoney(graphics, (long)gameState.gold2, costX, 33 + lineHeight * (count + 1), false);
         // The deduction is drawn only when positive, placed right after the money text.
         if (gameState.baseY > 0) {
            int honor;
            Draw.drawText("Tr\u01b0\u0300 ph\u00f4\u0300n vinh" + StringUtil.formatNumber(honor = gameState.baseY, 2, (byte)1), costEnd, 33 + lineHeight * (count + 1), 20, -1, 14327619, graphics);
         }

         String[] names = gameState.itemNames2;

         // cooldownTable must have at least as many rows as itemNames2.
         for(byte j = 0; j < names.length; ++j) {
            Draw.drawText(names[j] + ": " + gameState.cooldownTable[j][0] + "/" + gameState.cooldownTable[j][1], 10, 33 + lineHeight * (j + count + 2), 20, -1, 14327619, graphics);
         }

         // The remaining height is split between the two item panels
         short panelY = (short)(boxHeight + 28);
         // With boxHeight 152, each panel is (268 - 152) / 2 = 58 px. A box taller than 268 makes
         // this height negative.
         short panelH = (short)((268 - boxHeight) / 2);
         drawWrappedText((short)0, panelY, (short)240, panelH, gameState.infoLines2[0], graphics, GameLabels.colorPalette[gameState.coords[0][1]], selectedItem, gameState.coords[0][0], gameState.blobs[0], (byte)0);
         drawWrappedText((short)0, (short)(panelY + panelH), (short)240, panelH, gameState.infoLines2[1], graphics, GameLabels.colorPalette[gameState.coords[1][1]], selectedItem, gameState.coords[1][0], gameState.blobs[1], (byte)0);
         if (subState == 7) {
            Draw.drawConfirm(graphics, "Tr\u00ean ng\u01b0\u01a1\u0300i co\u0301 v\u00e2\u0323t li\u00ea\u0323u khoa\u0301, s\u01b0\u0309 du\u0323ng v\u00e2\u0323t li\u00ea\u0323u khoa\u0301 trang bi\u0323 se\u0303 khoa\u0301, s\u01b0\u0309 du\u0323ng kh\u00f4ng?", "Xa\u0301c nh\u00e2\u0323n", "Huy\u0309");
         }
      }

      // This popup is drawn whether or not the detail box is open.
      if (pageIndex3 == 3 && !gameState.nextMessage.equals("")) {
         Draw.drawPopup(graphics, gameState.nextMessage, (byte)0);
      }

   }

   private void drawRefineResult(Graphics graphics) {
      if (subState != 0) {
         int idx;
         // Header rows sit above cursorBase, so a cursor on them is clamped to entry 0.
         if ((idx = selectedItem - cursorBase) < 0) {
            idx = 0;
         }

         Object unused = null;
         String text;
         String[] lines;
         int count = (lines = StringUtil.wrap(text = priceTable[idx] > 0 ? refineText : "Tinh luy\u00ea\u0323n \u0111a\u0303 cao nh\u00e2\u0301t", 220)).length;
         // Wrapped lines plus the rate, cost and level rows, plus 12 px padding.
         short boxH = (short)(lineHeight * (count + 3) + 12);
         int pad = 0;
         Draw.fillBox(0, 28, 240, boxH, 2048595, graphics);

         for(byte j = 0; j < count; ++j) {
            Draw.drawText(lines[j], 10, 33 + j * lineHeight, fontSize, -1, 14327619, graphics);
         }

         // A zero success percent shows dashes instead of a rate.
         String rateText = successPercents[idx] == 0 ? "---" : successPercents[idx] + "%\uff0b" + bonusPercents[idx] + "%";
         Draw.drawText("Ti\u0309 l\u00ea\u0323 tha\u0300nh c\u00f4ng:" + rateText, 10, 33 + lineHeight * count, 20, -1, 14327619, graphics);
         int sub = 0;
         if (successRates[idx] == 0) {
            Draw.drawText("C\u00e2\u0300n: ---", 10, 33 + lineHeight * (count + 1), 20, -1, 14327619, graphics);
            Config.font.stringWidth("C\u00e2\u0300n: ---");
         } else {
            Draw.drawText("C\u00e2\u0300n:", 10, 33 + lineHeight * (count + 1), 20, -1, 14327619, graphics);
            int costX = 10 + Config.font.stringWidth("C\u00e2\u0300n:");
            int valueEnd = costX + Draw.drawMoney(graphics, (long)successRates[idx], costX, 33 + lineHeight * (count + 1), false);
            if (bonusRates[idx] > 0) {
               int bonus;
               Draw.drawText("Tr\u01b0\u0300 ph\u00f4\u0300n vinh" + StringUtil.formatNumber(bonus = bonusRates[idx], 2, (byte)1), valueEnd, 33 + lineHeight * (count + 1), 20, -1, 14327619, graphics);
            }
         }

         Draw.drawText(levelLabel + ": " + levelCounts[0] + "/" + levelCounts[1], 10, 33 + lineHeight * (count + 2), 20, -1, 14327619, graphics);
         drawWrappedText((short)0, (short)(boxH + 28), (short)240, (short)(268 - boxH), gameState.infoLines2[0], graphics, GameLabels.colorPalette[gameState.coords[0][1]], selectedItem, gameState.coords[0][0], gameState.blobs[0], (byte)0);
         if (subState == 3) {
            Draw.drawConfirm(graphics, "Tr\u00ean ng\u01b0\u01a1\u0300i co\u0301 v\u00e2\u0323t li\u00ea\u0323u khoa\u0301, s\u01b0\u0309 du\u0323ng v\u00e2\u0323t li\u00ea\u0323u khoa\u0301 trang bi\u0323 se\u0303 khoa\u0301, s\u01b0\u0309 du\u0323ng kh\u00f4ng?", "Xa\u0301c nh\u00e2\u0323n", "Huy\u0309");
         }
      }

   }

   private void handleFireAction() {
      if (!isInputBlocked()) {
         Editor slotEntry;
         byte kind = (slotEntry = getItemAt(menu.selection)).getType();
         if (subState == 0) {
            handleCardKey();
            if (pendingKey == -6 || pendingKey == -5) {
               if (slotEntry.getItem() != null) {
                  selectedItem = 0;
                  gameState.requestItemOperation(isSideMode(menu.selection), mapIndex(menu.selection, kind));
               }
            } else if (pendingKey == -7) {
               setScreen(pendingAction3, true);
            }

            if (menu != null) {
               menu.refresh();
            }
         } else {
            handleRefineAction();
         }
      }
   }

   private void handleRefineAction() {
      if (subState == 1) {
         if (pendingKey == -1) {
            // The cursor stays between cursorBase and gameState.menuCursor. The entry index is
            // selectedItem - cursorBase, and the entry texts are rebuilt after each move.
            if (selectedItem > cursorBase) {
               refreshRefineText(0, (byte)(--selectedItem - cursorBase));
            }
         } else if (pendingKey == -2) {
            if (selectedItem < gameState.menuCursor) {
               refreshRefineText(0, (byte)(++selectedItem - cursorBase));
            }
         } else if (pendingKey != -6 && pendingKey != -5) {
            if (pendingKey == -7) {
               // Leaving the refine list releases its data
               subState = 0;
               refineText = null;
               successRates = bonusRates = null;
               priceTable = null;
               successPercents = bonusPercents = null;
               levelLabel = null;
               itemNames = itemSuffixes = null;
               infoLines = null;
               // In mode 3, leaving the list also returns the screen to state 0.
               if (mode == 3) {
                  state = 0;
               }
            }
         } else {
            byte delta = (byte)(selectedItem - cursorBase);
            // A non-positive price marks an entry that cannot be refined further, so no request is
            // sent.
            if (priceTable[delta] <= 0) {
               gameState.messageBox.show("Kh\u00f4ng th\u00ea\u0309 tinh luy\u00ea\u0323n th\u00eam");
            } else {
               gameState.sendSlotAction(delta, (byte)2);
            }
         }
      } else if (subState == 3) {
         // subState 3 is the confirm prompt drawn by drawRefineResult. Confirm sends action 1 and
         // cancel sends action 0; both go back to the list.
         if (pendingKey == -6 || pendingKey == -5) {
            byte delta = (byte)(selectedItem - cursorBase);
            gameState.sendSlotAction(delta, (byte)1);
            subState = 1;
         } else if (pendingKey == -7) {
            byte delta = (byte)(selectedItem - cursorBase);
            gameState.sendSlotAction(delta, (byte)0);
            subState = 1;
         }
      }

   }

   /**
    * Rewrites the evaluation row and every entry with a non-negative price, and only entry col
    * gets its suffix. infoLines2[0] must hold cursorBase + itemNames.length rows, and cursorBase
    * must be at least 1.
    */
   public final void refreshRefineText(int row, int col) {
      byte base = cursorBase;
      gameState.infoLines2[0][base - 1] = buildEvaluationText();
      if (itemNames != null) {
         Object unused = null;

         for(int i = 0; i < itemNames.length; ++i) {
            if (priceTable[i] >= 0) {
               String label;
               if (i == col) {
                  label = itemNames[i] + itemSuffixes[i] + infoLines[i];
               } else {
                  label = itemNames[i] + infoLines[i];
               }

               gameState.infoLines2[0][cursorBase + i] = label;
            }
         }
      }

   }

   /**
    * The rating comes from equipment when activeSlot2 is 1 and from inventory when it is 0;
    * otherwise it is 0. With rating 120 and price 15 on the selected entry, the text ends
    * "120-->135".
    */
   public final String buildEvaluationText() {
      int value = 0;
      if (gameState.activeSlot2 == 1) {
         value = gameState.player.equipment[gameState.argByte2].rating;
      } else if (gameState.activeSlot2 == 0) {
         value = gameState.inventory2.items[gameState.argByte2].rating;
      }

      String text = "\u0110a\u0301nh gia\u0301 trang bi\u0323:" + value;
      byte diff;
      // diff is negative on header rows, so the sign check comes before indexing. A negative price
      // also drops the projected value.
      if ((diff = (byte)(selectedItem - cursorBase)) >= 0 && priceTable[diff] >= 0) {
         text = text + "-->" + (value + priceTable[diff]);
      }

      return text;
   }

   private void drawMainMenu(Graphics graphics) {
      String[][] rows;
      byte n = (byte)(rows = gameState.descTable).length;
      if (state == 0) {
         Draw.drawTitle("No\u0301i chuy\u00ea\u0323n", graphics);

         for(byte row = 0; row < n; ++row) {
            if (selectedIndex == row) {
               graphics.setColor(4934475);
               graphics.fillRect(20, 50 + row * lineHeight, 200, lineHeight);
            }

            Draw.drawText(rows[row][0], 25, 50 + row * lineHeight, 20, 0, 15980462, graphics);
         }

         Draw.drawSoftKeys((byte)0, (byte)1, graphics);
      } else if (state == 1) {
         Draw.drawTitle(rows[selectedIndex][0], graphics);
         paintInfoList(rows[selectedIndex][0], graphics, pageIndex2);
      }

   }

   private void drawEquipList(int xOffset, int y, byte kind, byte mode) {
      int count = gameState.counts[kind].length;

      for(byte i = 0; i < count; ++i) {
         byte flag = gameState.flags[kind][i];
         // An entry is drawn in the alternate colour when its count is greater than the ids2 value
         // of its flag.
         int color = gameState.counts[kind][i] > gameState.ids2[flag] ? 16711680 : -1;
         if (mode == 0) {
            Draw.drawText("Tu\u0301i ti\u00ea\u0300n cu\u0309a t\u00f4i:", 6, y, Config.fontSize, -1, Palette.textColor, graphics);
            Draw.drawText("Gia\u0301 ba\u0301n:", 126, y, Config.fontSize, -1, Palette.textColor, graphics);
         }

         Image image = null;
         String label = null;
         int price = gameState.ids2[flag];
         byte flag2;
         // Flag 5 entries take their image from the cache keyed by the xPositions value. Their
         // label comes from targetNames and their price from yPositions.
         if ((flag2 = gameState.flags[kind][i]) == 5) {
            image = (Image)GameSession.cache.get(String.valueOf(gameState.xPositions[kind][i]));
            label = gameState.targetNames[kind][i];
            price = gameState.yPositions[kind][i];
         }

         Draw.drawPrice(image, price, 6, y + i * lineHeight + lineHeight, flag, color, graphics, label);
         Draw.drawPrice(image, gameState.counts[kind][i], 126, y + i * lineHeight + lineHeight, flag, color, graphics, label);
      }

   }

   private void drawMessageBox(String message, int max, String answer, Graphics graphics) {
      String[] lines;
      // Shift binds looser than minus, so the next line is (320 - boxH) / 2, which centres the
      // box. For example, 2 lines at lineHeight 20 give boxH 120 and boxY 100.
      int boxH = (lines = StringUtil.wrap(message, 200)).length * lineHeight + 80;
      int boxY = 320 - boxH >> 1;
      Draw.drawFrame(10, boxY, 220, boxH, graphics);

      for(int r = 0; r < lines.length; ++r) {
         Draw.drawText(lines[r], 20, boxY + 10 + r * lineHeight, 20, -1, 14327619, graphics);
      }

      int endY = boxY + 10 + lines.length * lineHeight;
      Draw.drawText("Nh\u00e2\u0323p s\u00f4\u0301 l\u01b0\u01a1\u0323ng", 20, endY, 20, -1, 14327619, graphics);
      graphics.setColor(16777215);
      graphics.setColor(2437423);
      graphics.fillRect(23 + (lineHeight << 2), endY, lineHeight << 2, lineHeight);
      // A max of -1 means no limit is shown.
      if (max != -1) {
         Draw.drawText("/" + max, 23 + (lineHeight << 3) + 5, endY, 20, -1, 14327619, graphics);
      }

      int cursorX = 23 + (lineHeight << 2);
      int rowTop = endY;
      int caretX = cursorX;
      Graphics canvasGraphics = graphics;
      GameScreen self = this;
      // Blinking caret behind the typed text
      if (tick % 10 == 2) {
         int caret = self.textInput.getCaret();
         int caretPx = caretX + canvasGraphics.getFont().stringWidth(self.statusText.substring(0, caret));
         canvasGraphics.setColor(16777215);
         canvasGraphics.drawLine(caretPx + 5, rowTop, caretPx + 5, self.lineHeight + rowTop);
         canvasGraphics.drawLine(caretPx + 5 + 1, rowTop, caretPx + 5 + 1, self.lineHeight + rowTop);
      }

      // Input is updated on every paint of the box.
      textInput.update();
      Draw.drawText(answer, 23 + (lineHeight << 2), endY, 20, -1, Palette.highlightColor, graphics);
      int buttonY = boxY + boxH - 35;
      Draw.drawButton(20, buttonY, Config.buttonIcons[0], graphics, (byte)0);
      Draw.drawButton(180, buttonY, Config.buttonIcons[1], graphics, (byte)1);
   }

   private void drawStatusBars(Graphics graphics) {
      Draw.drawPanel(graphics, 0, 123, 240, 28);
      Draw.drawPanel(graphics, 0, 151, 240, 144);
      player.draw(graphics, 120, 80, menuPos, 3);
   }

   private void drawRankList(Graphics graphics) {
      Draw.drawTitle("Danh sa\u0301ch ph\u00e2\u0300n th\u01b0\u01a1\u0309ng th\u0103ng c\u00e2\u0301p", graphics);
      Vector items;
      int count;
      // Each element is a String[] whose index 1 holds the displayed name.
      if ((count = (items = gameState.listItems).size()) > 0) {
         String[] names = new String[count];

         for(int k = 0; k < count; ++k) {
            names[k] = ((String[])items.elementAt(k))[1];
         }

         drawList((short)10, (short)38, names, selectedIndex, graphics, Config.visibleRows, true);
         Draw.drawScrollBar(count, Config.visibleRows, selectedIndex, 238, 28, 268, graphics);
      }

   }

   private void loadRefineScreen() {
      String[][] ranks = gameState.dialogTable;
      short[][] rates = gameState.fieldTypes;
      menu = new ResourceFile();
      menu.load("/data/ui/commList2.bin");
      Candidate tab = (Candidate)menu.getComponent((byte)0);
      menu.height = 268;
      ((BaseWidget)tab).y = (short)(menu.y + 2);
      tab.setHeight((short)(menu.height - 4));
      // The second column is fixed at 100 px and the first gets the rest of the width.
      tab.setColumns(new short[]{(short)(((BaseWidget)tab).width - 100), 100}, ((BaseWidget)tab).width);
      String[][] rows = null;
      // With null or empty ranks, rows stays null and the table gets no rows.
      if (ranks != null && ranks.length > 0) {
         rows = new String[ranks.length][tab.getColumnCount()];

         for(int r = 0; r < ranks.length; ++r) {
            // fieldTypes and fieldOffsets must have at least as many rows as dialogTable.
            rows[r][0] = ranks[r][0] + "[" + rates[r][1] + "]";
            rows[r][1] = "<$|0*" + gameState.fieldOffsets[r] + "|>";
         }
      }

      // Every column except the first is flagged.
      boolean[] flags = new boolean[tab.getColumnCount()];

      for(byte b = 0; b < tab.getColumnCount(); ++b) {
         flags[b] = b != 0;
      }

      tab.showHeader = false;
      tab.setData(null, rows, null, flags);
      menu.setContent(((BaseWidget)tab).content);
      menu.selectMode = 2;
   }

}
