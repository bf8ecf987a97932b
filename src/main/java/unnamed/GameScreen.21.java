package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import app.game.data.Actions;

/**
 * This canvas paints the hotkey setup tab and the skill priority tab. The value of state picks
 * which overlay, cursor or message is drawn on top.
 */
public final class GameScreen extends GameCanvas
  implements unnamed.InputHandler, Runnable
{

    private boolean running = false;
    byte phase;
    private final int rowHeight = Config.rowHeight;
    // anchor used when drawing icons and text
    private final int fontSize = Config.textAnchor;
    private final int boxHeight = Config.lineSpacing;
    public CharacterStats player;
    private OptionMenu confirmMenu;
    GameSession gameState;
    private Cursor cursor;
    Inventory inventory;
    boolean active = true;
    private volatile int pendingKey = -1000;
    short screenId = 7;
    public short mode;

    public byte pageIndex;
    public byte tabIndex;
    public static byte selectedIndex;
    public byte pageIndex2;
    public byte state;
    private int menuPos;
    public int selectedId;
    public byte confirmState2 = 0;
    public boolean soundOn = true;



    OptionsForm currentScreen = null;
    private int cursorTick = 0;

    public Item3 itemSlots[] = new Item3[10];
    public byte currentIndex = -1;

    private byte hasTarget;
    private int bagCount;
    private int gridY;
    private int colX;
    private int lastSelected;
    public int counts2[];
    private byte[] actionsLayoutA = {GameScreen.ACTION_EXIT, GameScreen.ACTION_ASSIGN_TO_SLOT, GameScreen.ACTION_UNEQUIP,
            GameScreen.ACTION_DROP, GameScreen.ACTION_REMOVE_ENTRY, GameScreen.ACTION_CANCEL};
    private byte dialogState2 = 0;
    /**
     * The order matches tabIndex 0 to 3 in the paint branches.
     */
    private String commandLabels[] = {"Ki\u0303 n\u0103ng", "D\u01b0\u01a1\u0323c ph\u00e2\u0309m", "Ch\u01b0\u0301c n\u0103ng",
            "Ba\u0301u v\u00e2\u0323t"};
    private int focusSlot;
    private String message;
    private int cellPad;
    private int cellSize;
    private int listLength;
    private int listCursor;
    private void paintKeyTab(Graphics graphics)
    {


        // When the detail panel draws, it replaces the whole tab, so nothing else is painted.
        if(drawDetailPanel(graphics, hasTarget, true))
            return;
        Draw.drawHeader("\u00c2\u0301n phi\u0301m thi\u00ea\u0301t l\u00e2\u0323p", graphics);
        graphics.setColor(0x5c8699);
        graphics.fillRect(3, 31, 234, 160);
        int zeroA = 0;
        int zeroB = 0;
        colX = 25;
        // This is used as the y of the hotkey-bar cursor, 43, the top edge of the bar cells.
        lastSelected = 28 + 15;
        if(tabIndex != 2)
            Draw.drawNote("Phi\u0301m 0 ki\u00ea\u0309m tra", graphics);
        // hotkey bar
        Draw.drawPanel(20, 40, 199, 27, 0x31343e, graphics);
        if(gameState.visible)
            Draw.drawSprite(Config.iconSheet, 193, 43, 0, 0, 20, 20, graphics);
        else
            Draw.drawSprite(Config.iconSheet, 193, 43, 20, 0, 20, 20, graphics);
        Draw.drawBadge(194, 44, 9, graphics);
        // The bar shows eight slots starting at the offset from getFlags(). The cell column, and
        // so the x position, is measured from that start.
        byte startIndex = gameState.getFlags();
            int endIndex = startIndex + 8;
        for(int slot = startIndex; slot < endIndex; slot++)
        {
            int col = slot - startIndex;
            Draw.drawCell(25 + col * 21, 43, graphics);
            // Each slot kind takes its image from a different place. Kind 2 shows the item in
            // equippedItems[4] with frame / 20, kind 4 uses frame 0, and kinds 1, 3 and 5 use -1.
            if(((Slot)gameState.slotsCopy[slot]).kind == 0)
            {
                Image icon;
                if((icon = (Image)gameState.cacheTable.get(String.valueOf(player.skillInfo(((Slot)gameState.slotsCopy[slot]).index).iconKey))) != null)
                    graphics.drawImage(icon, 27 + col * 21, 45, fontSize);
            } else
            if(((Slot)gameState.slotsCopy[slot]).kind == 1)
            {
                Draw.drawImageAt(graphics, (Image)gameState.cacheTable.get(String.valueOf(gameState.slotsCopy[slot].key)), 27 + col * 21, 45, -1);
            } else
             if(((Slot)gameState.slotsCopy[slot]).kind == 2)
            {
                if(player.equippedItems[4] == null)
                    graphics.drawImage(Config.emptyIcon, 27 + col * 21, 45, fontSize);
                    else
                    Draw.drawImageAt(graphics, (Image)gameState.cacheTable.get(String.valueOf(((Item3)player.equippedItems[4]).iconId)), 27 + col * 21, 45, player.equippedItems[4].frame / 20);
            } else
             if(((Slot)gameState.slotsCopy[slot]).kind == 3 || ((Slot)gameState.slotsCopy[slot]).kind == 5)
                Draw.drawImageAt(graphics, (Image)gameState.cacheTable.get(String.valueOf(gameState.slotsCopy[slot].key)), 27 + col * 21, 45, -1);
             else
            if(((Slot)gameState.slotsCopy[slot]).kind == 4)
                Draw.drawImageAt(graphics, (Image)gameState.cacheTable.get(String.valueOf(gameState.slotsCopy[slot].key)), 27 + col * 21, 45, 0);
            // The badges number the visible cells 1 to 8.
            Draw.drawBadge(25 + col * 21 + 1, 44, col + 1, graphics);
        }

        Draw.drawCenteredText("\u00c2\u0301n phi\u0301m 9 \u0111\u00f4\u0309i ba\u0309ng t\u0103\u0301t s\u00f4\u0301 2", 120, 70, boxHeight, -1, 0, graphics);
        int textY = 70 + rowHeight;
        Draw.drawCenteredText("\u00c2\u0301n # do\u0323n thi\u00ea\u0301t l\u00e2\u0323p phi\u0301m t\u0103\u0301t hi\u00ea\u0323n ta\u0323i", 120, textY, boxHeight, -1, 0, graphics);
        int rowY;
        int listY = (rowY = textY + (rowHeight + 5)) + rowHeight + 2;
        // listLength and listCursor serve here as the x and y origin of the entry grid.
        listLength = 15;
        listCursor = listY + 10;
        zeroA = 0;
        cellPad = 10;
        // Operator precedence makes this ((240 - ((0 + 10) << 1)) >> 2), so 240 - 20 = 220 and 220
        // / 4 = 55. The four tabs are each 55 px wide and start at x = 10.
        cellSize = 240 - (zeroA + cellPad << 1) >> 2;
        for(int tab = 0; tab < commandLabels.length; tab++)
        {
            // The active tab is always marked. It is also highlighted only when state 1 puts focus
            // on the tab row.
            boolean highlight = tabIndex == tab && state == 1;
            Draw.drawTab(graphics, commandLabels[tab], 0, rowY, 240, 268 - rowY, zeroA + cellPad + tab * cellSize, cellSize, Config.rowHeight + 3, tabIndex == tab, highlight, false);
        }
          byte count = 0;
          // This tab's entry count decides how many cells are live and how many rows the pager
          // needs.
          if(tabIndex == 0)
             count = (byte)inventory.slotIds.length;
          else if(tabIndex == 1)
             count = inventory.listSize;
          else if(tabIndex == 2)
             count = (byte)inventory.skillIds.length;
          else if(tabIndex == 3)
             count = inventory.ownedCount;
          // six visible rows, scrolled so the selected row stays in view
          int firstRow;
          int endRow;
          // The grid shows six rows at most. Once the selection passes row 5, the window ends on
          // the selected row. For example, selectedIndex 8 gives rows 3 to 8.
          if(selectedIndex < 6)
          {
             firstRow = 0;
             endRow = 6;
             } else
              {
                  endRow = selectedIndex + 1;
                  firstRow = endRow - 6;
            }
            for(int row = firstRow; row < endRow; row++)
            for(int colIdx = 0; colIdx < 10; colIdx++)
            {
               // Cells at or beyond count are drawn disabled. The index is a byte, just like
               // count.
               byte index = (byte)(row * 10 + colIdx);
               int cellX = listLength + colIdx * 21;
               int cellY = listCursor + (row - firstRow) * 21;
               if(index < count)
               {
                   if(tabIndex == 0)
                   {
                       Draw.drawEmptyCell(cellX, cellY, graphics);
                       // An EMPTY slot shows the item in equippedItems[4], or the empty icon if
                       // there is none. Other ids show a skill icon only when positive.
                       if(inventory.slotIds[index] == Inventory.EMPTY)
                       {
                         if(player.equippedItems[4] == null)
                           graphics.drawImage(Config.emptyIcon, cellX + 2, cellY + 2, fontSize);
                         else
                           Draw.drawImageAt(graphics, (Image)GameSession.cache.get(String.valueOf(((Item3)player.equippedItems[4]).iconId)), cellX + 2, cellY + 2, player.equippedItems[4].frame / 20);
                       }
                       else
                       {
                           Image icon;
                           if(inventory.slotIds[index] > 0 && (icon = (Image)GameSession.cache.get(String.valueOf(player.skillInfo(inventory.slotIds[index]).iconKey))) != null)
                           graphics.drawImage(icon, cellX + 2, cellY + 2, fontSize);
                       }
                   } else
                   if(tabIndex == 1)
                      drawItemSlot(cellX, cellY, graphics, inventory.entries[index], false, false);
                   else
                   if(tabIndex == 2)
                   {
                      Draw.drawEmptyCell(cellX, cellY, graphics);
                      Image icon;
                      if((icon = (Image)GameSession.cache.get(String.valueOf(Actions.iconIds[index]))) != null)
                         Draw.drawImageAt(graphics, icon, cellX + 2, cellY + 2, 0);
                   } else
                      if(tabIndex == 3)
                      {
                         Draw.drawEmptyCell(cellX, cellY, graphics);
                         // Equipment cells stay empty unless the entry exists and is flagged
                         // equipped.
                         if(inventory.equipSlots[index] != null && inventory.equipSlots[index].equipped)
                            drawItemSlot(cellX, cellY, graphics, inventory.equipSlots[index], false, false);
                      }
                } else
                 {
                   Draw.drawDisabledCell(cellX, cellY, graphics);
                 }
            }

           // This is the number of ten-cell rows, rounded up. For example, 23 entries need 3 rows.
           // The pager appears only when there are more rows than the six that fit.
           int pageCount = count / 10;
           if(count % 10 != 0)
               pageCount++;
           if(pageCount > 6)
               Draw.drawPager(pageCount, 6, selectedIndex, 238, listCursor, 126, graphics);
          if(state == 0)
          {
               // Here pageIndex is the column and selectedIndex the row, ten cells per row. For
               // example, column 3 of row 2 is entry 23.
               byte selIndex = (byte)(pageIndex + selectedIndex * 10);
               // selX and selY point one cell past the selection, at its lower-right corner. That
               // corner anchors tooltips, and the cursor below subtracts 21 to get back to the
               // cell itself.
               int selX = listLength + pageIndex * 21 + 21;
               int selY = 21 + (selectedIndex - firstRow) * 21 + listCursor;
               Draw.drawCursor(selX - 21, selY - 21, (byte)1, graphics);
               // The bar cursor is drawn with style 0 while the grid has focus. State 3 draws it
               // with style 1.
               Draw.drawCursor(25 + focusSlot * 21, lastSelected, (byte)0, graphics);
               if(isInputWindowOpen())
               {
                   if(tabIndex == 1)
                   {
                       drawItem(getItem((byte)1, selectedIndex, pageIndex), selX, selY, graphics);
                       return;
                   }
                   if(tabIndex == 0)
                   {
                       // Entry 0 of this tab always gets the fixed label, whatever slotIds[0]
                       // holds.
                       if(selIndex == 0)
                       {
                          drawTooltip("T\u00e2\u0301n c\u00f4ng ph\u00f4\u0309 th\u00f4ng", selX, selY, graphics, 0x73d3c8, null);
                          return;
                       } else
                           if(inventory.slotIds[selIndex] > 0)
                          {
                             drawTooltip(player.skillInfo(inventory.slotIds[selIndex]).displayName, selX, selY, graphics, 0x73d3c8, null);
                             return;
                          }
                   }
                   else
                    if(tabIndex == 2)
                    {
                        drawTooltip(Slot.slotLabels[selIndex], selX, selY, graphics, 0x73d3c8, null);
                        return;
                    } else
                     if(tabIndex == 3 && inventory.equipSlots[selIndex] != null && inventory.equipSlots[selIndex].equipped)
                    {
                        drawItem(getItem((byte)4, selectedIndex, pageIndex), selX, selY, graphics);
                        return;
                    }
               } else
                if(dialogState2 > 1 && dialogState2 < 80)
               {
                    drawTooltip("\u00c2\u0301n phi\u0301m gi\u01b0\u0303a thi\u00ea\u0301t l\u00e2\u0323p phi\u0301m t\u0103\u0301t", selX, selY, graphics, 0x73d3c8,
                            null);
                    dialogState2++;
                    return;
               }
               // While the grid has focus, none of the state messages further down are drawn.
               return;
          }

          if(state == 2)
          {
             Draw.drawMessage(graphics, message, (byte)3);
             return;
          }
          if(state == 4)
          {
              Draw.drawMessage(graphics, "Ba\u0323n ch\u01b0a \u0111\u00ea\u0309 ki\u0303 n\u0103ng l\u00ean ba\u0309ng phi\u0301m t\u0103\u0301t, \u00e2\u0301n xa\u0301c nh\u00e2\u0323n h\u00ea\u0323 th\u00f4\u0301ng se\u0303 t\u01b0\u0323 \u0111\u00f4\u0323ng thi\u00ea\u0301t l\u00e2\u0323p.", (byte)3);
              return;
          }
          if(state == 6)
          {
              Draw.drawMessage(graphics, "Ba\u0323n \u0111\u00f4\u0309i thi\u00ea\u0301t l\u00e2\u0323p phi\u0301m t\u0103\u0301t nh\u01b0ng ch\u01b0a n\u00f4\u0323p, \u0111\u00f4\u0300ng y\u0301 \u0111\u00ea\u0309 h\u00ea\u0323 th\u00f4\u0301ng ba\u0309o l\u01b0u cho ba\u0323n kh\u00f4ng?", (byte)3);
              return;
          }
          if(state == 3)
          {
              Draw.drawCursor(25 + focusSlot * 21, lastSelected, (byte)1, graphics);
              if(isInputWindowOpen())
              {
                // focusSlot only counts within the eight visible hotkey cells, so the bar's start
                // offset is added to reach the real slot.
                int slotIdx = focusSlot + gameState.getFlags();
                int nameX = 25 + focusSlot * 21 + 21;
                String name = "";
                if(gameState.slotsCopy[slotIdx] != null)
                {
                    int kind;
                    if((kind = ((Slot)gameState.slotsCopy[slotIdx]).kind) == 0 || kind == 2)
                    {
                        if(kind == 2)
                            name = "T\u00e2\u0301n c\u00f4ng ph\u00f4\u0309 th\u00f4ng";
                        else
                            name = player.skillInfo(((Slot)gameState.slotsCopy[slotIdx]).index).displayName;
                    } else
                    if(kind == 4)
                        name = Slot.slotLabels[((Slot)gameState.slotsCopy[slotIdx]).index];
                    else
                    if(kind == 1)
                    {
                        Item3 found;
                        // If no item with this index is found, a fixed message string is shown
                        // instead of a name.
                        if((found = (ItemSkill)inventory.findItem((byte)1, ((Slot)gameState.slotsCopy[slotIdx]).index)) == null)
                            name = "V\u00e2\u0323t ph\u00e2\u0309m na\u0300y \u0111a\u0303 du\u0300ng h\u00ea\u0301t";
                        else
                            name = found.name;
                    } else
                    {
                        Item3 found;
                        if((kind == 3 || kind == 5) && (found = (Equipment)inventory.findItem((byte)4, ((Slot)gameState.slotsCopy[slotIdx]).index)) != null)
                            name = found.name;
                    }
                    // A blank name means no tooltip. This happens, for example, with kind 3 or 5
                    // when findItem gives null.
                    if(!StringUtil.isBlank(name))
                       drawTooltip(name, nameX, lastSelected + 21, graphics, 0x73d3c8, null);
                }
              }
          }
    }
     private void paintSkillTab(Graphics graphics)
     {
         // As on the key tab, a detail panel that draws takes over the screen.
         if(drawDetailPanel(graphics, (byte)0, true))
             return;
        Draw.drawHeader("Danh sa\u0301ch t\u00e2\u0301n c\u00f4ng t\u01b0\u0323 thi\u00ea\u0301t l\u00e2\u0323p", graphics);
        Draw.drawNote("Phi\u0301m 0 ki\u00ea\u0309m tra", graphics);
        int zeroA = 0;
        int zeroB = 0;
        int zeroC = 0;
        int zeroD = 0;
        colX = 68;
        gridY = 85;
        // The text panel starts below the two 21 px grid rows plus a gap: 85 + 42 + 5 = 132.
        int panelY = gridY + 42 + 5;

        Draw.drawCenteredText("Chi\u00eau th\u01b0\u0301c", 3, gridY, Config.labelFont, -1, 0xda9f43, graphics);
        Draw.drawPanel(colX - 5, 39, 114, 29, 0x31343e, graphics);
        // Only the first five hotkey slots are shown here, whatever the bar offset is.
        for(int slot = 0; slot < 5; slot++)
        {
           Draw.drawCell(colX + slot * 21, 43, graphics);
           if(((Slot)gameState.slotsCopy[slot]).kind == 0)
           {
               Image icon;
               if((icon = (Image)gameState.cacheTable.get(String.valueOf(player.skillInfo(((Slot)gameState.slotsCopy[slot]).index).iconKey))) != null)
                   graphics.drawImage(icon, colX + 2 + slot * 21, 45, fontSize);
           } else if(((Slot)gameState.slotsCopy[slot]).kind == 1)
                drawCenteredTextAt(String.valueOf(inventory.quantityAt(((Slot)gameState.slotsCopy[slot]).index)), colX + 2 + slot * 21, 45, graphics, inventory.countAt(((Slot)gameState.slotsCopy[slot]).index), inventory.rarityAt(((Slot)gameState.slotsCopy[slot]).index), inventory.levelAt(((Slot)gameState.slotsCopy[slot]).index), true);
           else if(((Slot)gameState.slotsCopy[slot]).kind == 2)
           {
               if(player.equippedItems[4] == null)
                   graphics.drawImage(Config.emptyIcon, colX + 2 + slot * 21, 45, fontSize);
               else
                  Draw.drawImageAt(graphics, (Image)gameState.cacheTable.get(String.valueOf(((Item3)player.equippedItems[4]).iconId)), colX + 2 + slot * 21, 45, player.equippedItems[4].frame / 20);
           }
           Draw.drawBadge(colX + slot * 21 + 1, 44, slot + 1, graphics);
        }
        if(state == 3)
            Draw.drawCursor(colX + focusSlot * 21, 43, (byte)1, graphics);
        // centre the priority grid horizontally
        bagCount = 240 - (inventory.columns * 21 - 1) >> 1;
        byte total = inventory.totalSlots;
        for(int slot = 0; slot < total; slot++)
        {
           int yOff;
           // The first half of the slots go on the top row and the rest on the second row. The
           // column comes from slot % columns.
           if(slot < (total >> 1))
               yOff = 0;
           else
               yOff = 21;
           int xCell = slot % inventory.columns * 21;
           Draw.drawEmptyCell(bagCount + xCell, gridY + yOff, graphics);
           if(inventory.slotIds[slot] == Inventory.EMPTY)
           {
               if(player.equippedItems[4] == null)
                  graphics.drawImage(Config.emptyIcon, bagCount + 2 + xCell, gridY + yOff + 2, fontSize);
               else
                  Draw.drawImageAt(graphics, (Image)GameSession.cache.get(String.valueOf(((Item3)player.equippedItems[4]).iconId)), bagCount + 2 + xCell, gridY + yOff + 2, player.equippedItems[4].frame / 20);
           } else
           {
               Image icon;
               if(inventory.slotIds[slot] > 0 && (icon = (Image)GameSession.cache.get(String.valueOf(player.skillInfo(inventory.slotIds[slot]).iconKey))) != null)
                   graphics.drawImage(icon, bagCount + 2 + xCell, gridY + yOff + 2, fontSize);
           }
        }
        String hint = "\u00c2\u0301n phi\u0301m gi\u01b0\u0303a thi\u00ea\u0301t l\u00e2\u0323p \u0111\u00f4\u0323 \u01b0u ti\u00ean thi tri\u00ea\u0309n ca\u0301c ki\u0303 n\u0103ng t\u00e2\u0301n c\u00f4ng, chi\u0309 khi ki\u0303 n\u0103ng hi\u00ea\u0323n ta\u0323i kh\u00f4ng th\u00ea\u0309 thi tri\u00ea\u0309n m\u01a1\u0301i thi tri\u00ea\u0309n nh\u01b0\u0303ng ki\u0303 n\u0103ng phi\u0301a sau, n\u00ea\u0301u kh\u00f4ng chi\u0309 thi tri\u00ea\u0309n ki\u0303 n\u0103ng phi\u0301a tr\u01b0\u01a1\u0301c, nhi\u00ea\u0300u nh\u00e2\u0301t thi\u00ea\u0301t l\u00e2\u0323p 5 ki\u0303 n\u0103ng, \u0111\u00ea\u0309 tr\u00f4\u0301ng toa\u0300n b\u00f4\u0323 se\u0303 du\u0300ng t\u00e2\u0301n c\u00f4ng ph\u00f4\u0309 th\u00f4ng.";
        // The height leaves room above the bottom of the 320 px screen: 320 - 132 - 24 - 5 = 159.
        Draw.drawFramedArea(graphics, 3, panelY, 234, 320 - panelY - 24 - 5);
        Draw.drawTextBlock(hint, 5, panelY + (rowHeight >> 1) - 10, 230, fontSize, -1, 0x73d3c8, graphics);
        if(state == 0)
        {
            String tip1 = "";
            int rowOff;
            // On this tab pageIndex is a flat index into the priority grid. Indexes below columns
            // are on the top row, the rest on the row 21 px lower.
            if(pageIndex < inventory.columns)
                rowOff = 0;
            else
                rowOff = 21;
            int xOff = pageIndex % inventory.columns * 21;
            Draw.drawCursor(bagCount + xOff, gridY + rowOff , (byte)1, graphics);
            if(isInputWindowOpen())
            {
               if(pageIndex == 0)
                   tip1 = "T\u00e2\u0301n c\u00f4ng ph\u00f4\u0309 th\u00f4ng";
               else
               if(inventory.slotIds[pageIndex] > 0)
                   tip1 = player.skillInfo(inventory.slotIds[pageIndex]).displayName;
            } else
              if(dialogState2 > 1 && dialogState2 < 80)
              {
                  tip1 = "\u00c2\u0301n phi\u0301m gi\u01b0\u0303a thi\u00ea\u0301t l\u00e2\u0323p \u0111\u00f4\u0323 \u01b0u ti\u00ean";
                  dialogState2++;
              }
            if(!StringUtil.isBlank(tip1))
            {
               drawTooltip(tip1, bagCount + xOff + 21, gridY + rowOff + 21, graphics, 0x73d3c8, null);
               return;
            }
          } else
           {
              if(state == 2)
              {
                 Draw.drawMessage(graphics, message, (byte)3);
                 return;
              }
              if(state == 4)
              {
                  Draw.drawMessage(graphics, "Ba\u0323n s\u01b0\u0309a thi\u00ea\u0301t l\u00e2\u0323p t\u01b0\u0323 t\u00e2\u0301n c\u00f4ng nh\u01b0ng ch\u01b0a n\u00f4\u0323p, \u0111\u00f4\u0300ng y\u0301 \u0111\u00ea\u0309 h\u00ea\u0323 th\u00f4\u0301ng ba\u0309o l\u01b0u cho ba\u0323n kh\u00f4ng?", (byte)3);
              }
          }
     }
}
