package unnamed;

import java.util.Enumeration;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import app.game.data.Actions;

/**
 * List screens laid out for a 320-pixel-high area with x = 120 as the horizontal middle. Keys are
 * routed by menuState: 0 is the entry list, 1 the tab bar, 3 the shortcut slot bar, 2 and 6
 * confirmation, and 4 a state in which the left soft key closes the screen.
 */
public final class GameScreen extends GameCanvas implements KeyHandler, Runnable {
    public int stepRate = 40;
    byte screenState;
    private final int lineHeight = Config.lineHeight;
    private final int textAnchor = Config.textAnchor;
    private final int rowSpacing = Config.rowSpacing;
    private int tickCount;
    public CharacterStats player;
    boolean visible;
    ResourceFile listView;
    ResourceFile overlayList;
    ChoiceMenu choiceMenu;
    private ChoiceMenu popupMenu;
    GameSession session;
    private Cursor cursor;
    Inventory inventory;
    boolean initial = true;
    /**
     * -1000 matches no handled code, so no branch acts before a real key arrives. It is volatile
     * so a value stored from another thread is seen.
     */
    private volatile int keyCode = -1000;
    short currentScreen = 7;
    short previousScreen;
    boolean repaintNeeded = true;
    public short selectedId;
    public byte itemIndex;
    public byte tabIndex;
    public static byte pageIndex;
    public byte subState;
    public byte menuState;
    public byte cursorX;
    public byte cursorY;
    public byte selectedRow;
    public static byte detailPage;
    private static byte focusIndex = 0;
    private int scrollY;
    public int targetId;
    private static byte ACTION_REMOVE_ENTRY = 14;
    private Thread thread;
    public static int pageSize = 10;
    public static int maxValue = 100;
    public Item3[] items = new Item3[10];
    public int itemCount = 0;
    private byte detailSource;
    byte pageTotal;
    public int[] values;
    /**
     * Each byte indexes optionLabels, and its position sets the number shown beside it. This list
     * and alternateOptions differ only in the order of DROP and UNEQUIP, chosen by
     * player.layoutType.
     */
    private byte[] defaultOptions = {GameScreen.ACTION_EXIT, GameScreen.ACTION_ASSIGN_TO_SLOT, GameScreen.ACTION_UNEQUIP,
            GameScreen.ACTION_DROP, GameScreen.ACTION_REMOVE_ENTRY, GameScreen.ACTION_RENAME};
    private byte[] alternateOptions = {GameScreen.ACTION_EXIT, GameScreen.ACTION_ASSIGN_TO_SLOT, GameScreen.ACTION_DROP,
            GameScreen.ACTION_UNEQUIP, GameScreen.ACTION_REMOVE_ENTRY, GameScreen.ACTION_RENAME};
    private byte[] basicOptions = {GameScreen.ACTION_EXIT, GameScreen.ACTION_VIEW, GameScreen.ACTION_REMOVE_ENTRY,
            GameScreen.ACTION_RENAME};
    private byte inputTimer = 0;
    private String[] tabNames = {"Ki\u0303 n\u0103ng", "D\u01b0\u01a1\u0323c ph\u00e2\u0309m", "Ch\u01b0\u0301c n\u0103ng",
            "Ba\u0301u v\u00e2\u0323t"};
    private int slotIndex;
    private String confirmText;
    private String[] actionNames = {"Tha\u0301o", "C\u01b0\u01a1\u0300ng hoa\u0301", "Tinh luy\u00ea\u0323n",
            "Luy\u00ea\u0323n"};
    private boolean locked = false;
    /**
     * With lineHeight 20 this is (268 - 140) / 20 - 1 = 6 - 1 = 5 rows.
     */
    public final byte visibleRows = (byte) ((268 - 7 * Config.lineHeight) / 20 - 1);

    private void paintFriendList(Graphics graphics) {
        Painter.drawTitle("Danh sa\u0301ch ba\u0323n", graphics);
        Painter.drawSoftKeys((byte) 2, (byte) 1, graphics);

        // State 100 replaces the whole list with the details view.
        if (menuState == 100) {
            paintDetails(graphics);

            return;
        }

        if (listView != null) {
            listView.paint(graphics);
        }

        Painter.drawPager(graphics, itemIndex, pageTotal, 120, 320 - lineHeight - 1, false);

        switch (menuState) {
            case 2:
            case 3:
            case 4: {
                if (session.pendingList.size() > 0) {
                    Painter.drawSoftKeys((byte) 0, (byte) 1, graphics);
                    // selectedRow must be below pendingList.size(), or elementAt throws
                    // ArrayIndexOutOfBoundsException.
                    DataRecord record = (DataRecord) session.pendingList.elementAt(selectedRow);

                    byte[] options = this.basicOptions;

                    byte mark = -1;

                    // Only grade 1 records get the full option set. Among them, kind 0 and 5 get
                    // no marked option.
                    if (record.grade == 1) {
                        options = player.layoutType == 0 ? defaultOptions : alternateOptions;
                        mark = record.kind != 0 && record.kind != 5 ? ACTION_REMOVE_ENTRY : (byte) -1;
                    }

                    // pageIndex serves as the highlighted row of the popup. The highlight compares
                    // row positions, while the marked colour compares option values.
                    paintOptionList(options, mark, pageIndex, graphics);
                }
            }

            break;
            case 5: {
                choiceMenu.paint(graphics);

                return;
            }
            default:
                break;
        }
    }

    private void paintOptionList(byte[] options, byte current, int highlight, Graphics graphics) {
        int count = options.length;

        int height = count * lineHeight + 20;
        // Shift binds looser than minus, so this is (320 - height) >> 1, which centers the panel
        // vertically. With 6 options and lineHeight 20: height 140, top 90, left 60, width 120.
        int top = 320 - height >> 1;
        int left = 120 - lineHeight * 3;
        int width = lineHeight * 6;

        Painter.drawPanel(left, top, width, height, 3691870, graphics);

        for (int index = 0; index < count; index++) {
            // the last entry is numbered 0
            int num = index + 1;

            if (num == count) {
                num = 0;
            }

            if (highlight == index) {
                graphics.setColor(4934475);

                graphics.fillRect(left + 3, top + 10 + index * lineHeight, width - 6, lineHeight);

                if (options[index] == current) {
                    Painter.drawText(num + "." + optionLabels[options[index]], left + 5, top + 10 + index * lineHeight,
                            textAnchor, -1, Palette.highlightColor, graphics);
                } else {
                    // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 | 4). Marked rows use
                    // Config.textAnchor instead.
                    Painter.drawText(num + "." + optionLabels[options[index]], left + 5, top + 10 + index * lineHeight,
                            20, -1, 16777215, graphics);
                }
            } else {
                if (options[index] == current) {
                    Painter.drawText(num + "." + optionLabels[options[index]], left + 5, top + 10 + index * lineHeight,
                            textAnchor, -1, Palette.highlightColor, graphics);
                } else {
                    Painter.drawText(num + "." + optionLabels[options[index]], left + 5, top + 10 + index * lineHeight,
                            20, -1, 14327619, graphics);
                }
            }
        }
    }

    private void paintInfoPanel(Graphics graphics) {
        if (overlayList != null) {
            overlayList.paint(graphics);
        }
    }

    public final void paintDetails(Graphics graphics) {
        Graphics graphics1 = graphics;
        GameScreen self = this;

        // A true result means the detail panel covered the screen, so nothing else is drawn.
        if (drawDetailPanel(graphics1, (byte) 1, false)) {
            return;
        }

        Painter.drawTitle(((Actor) session.selectedActor).name + "TH\u00f4ng tin", graphics);
        graphics.setColor(7590856);

        if (listView != null) {
            listView.paint(graphics);
        }

        session.selectedActor.paintInfo(graphics, 120, 80, scrollY, 3);

        if (listView.selectedIndex == 0 || listView.selectedIndex == 1) {
            Painter.drawHint("Phi\u0301m 0 ki\u00ea\u0309m tra", graphics);
        }
    }

    private void paintPageList(Graphics graphics) {
        if (drawDetailPanel(graphics, detailSource, false)) {
            return;
        }

        if (menuState != 0 && menuState != 1) {
            if (menuState == 2) {
                Painter.drawTextBox(graphics, session.consumeText, (byte) 3);
            }

            return;
        }

        ListEntry entry = null;

        // The bound check keeps elementAt in range. With an empty bag, entry stays null.
        if (session.bagItems.size() > 0 && session.bagIndex < session.bagItems.size()) {
            entry = (ListEntry) session.bagItems.elementAt(session.bagIndex);
        }

        // The tab page is shown unless element is 3 or the selected bag entry has id -100. Either
        // of those switches to the paged faction text, so pageIndex must be a valid index into
        // factionNames.
        if (session.element != 3 && (entry == null || entry.id != -100)) {
            if (session.element == 2) {
                Painter.drawSoftKeys((byte) 11, (byte) 1, graphics);
            } else if (session.element == 0) {
                Painter.drawSoftKeys((byte) 12, (byte) 1, graphics);
            }

            paintTabPage(detailPage, menuState, graphics);

            return;
        }

        int line = 0;

        Painter.drawTitle(session.factionName, graphics);

        for (int row = 0; row < session.factionNames[pageIndex].length; row++) {
            Painter.drawText(session.factionNames[pageIndex][row], 17, 35 + row * lineHeight, textAnchor, -1, 14327619,
                    graphics);
        }

        // Draws "page / total", with the short diagonal line between the two numbers acting as the
        // slash.
        Painter.drawNumber(110, 286, pageIndex + 1, graphics);
        Painter.drawNumber(130, 286, session.factionNames.length, graphics);

        graphics.setColor(16777215);
        graphics.drawLine(120, 291, 125, 286);

        Painter.drawSoftKeys((byte) -1, (byte) 1, graphics);
    }

    public final void resetIdle() {
        inputTimer = 0;
    }

    /**
     * Zero, the value right after resetIdle, counts as closed. Only 1 through 40 inclusive count
     * as open.
     */
    public final boolean isInputWindowOpen() {
        if (inputTimer >= 1 && inputTimer <= 40) {
            return true;
        }

        return false;
    }

    private void handleKeyInput() {
        // An open popup takes the key first.
        if (consumePopupKey()) {
            return;
        }

        short[] ids = inventory.shortcutIds;

        if (keyCode == -7) {
            switch (menuState) {
                case 0:
                case 1: {
                    menuState = 3;
                    break;
                }
                case 2: {
                    if (this.session.countChangedEquipment() == 0) {
                        setScreen(previousScreen, false);
                        break;
                    }

                    menuState = 0;
                    break;
                }
                // Leaving with unsent equipment changes goes through confirmation state 6 first.
                case 3: {
                    if (this.session.countChangedEquipment() != 0) {
                        menuState = 6;
                        break;
                    }

                    setScreen(previousScreen, true);
                    break;
                }
                case 4: {
                    menuState = 0;
                    break;
                }
                case 6: {
                    setScreen(previousScreen, false);
                    break;
                }
                default:
                    break;
            }
        } else if (keyCode == -6) {
            switch (menuState) {
                case 0:
                case 1:
                case 3: {
                    if (this.session.countChangedEquipment() != 0) {
                        confirmText = "Xa\u0301c nh\u00e2\u0323n n\u00f4\u0323p?";
                    } else {
                        confirmText = "Thi\u00ea\u0301t l\u00e2\u0323p phi\u0301m t\u0103\u0301t kh\u00f4ng s\u01b0\u0309a \u0111\u00f4\u0309i, ti\u00ea\u0301p tu\u0323c kh\u00f4ng?";
                    }
                    menuState = 2;
                    break;
                }
                case 2:
                case 6: {
                    if (this.session.countChangedEquipment() != 0) {
                        this.session.messageBox.dismiss();
                        this.session.sendEquipmentChanges();
                    }
                    menuState = 0;
                    break;
                }
                case 4: {
                    this.session.sendClose();
                    setScreen((short) 10, true);
                    break;
                }
                default:
                    break;
            }
        }

        // This runs after the soft-key switch, so it sees the state that switch just set. The
        // soft-key codes match none of the branches below, so a state change there does nothing
        // more on the same key.
        if (menuState == 0) {
            // Pages hold ten rows. Tabs 1 and 3 count by inventory category 1 and 4, the same
            // categories later passed to requestItemInfo.
            byte pages = 0;

            int total = 0;

            if (tabIndex == 0) {
                pages = pageCount((byte) ids.length, (byte) 10);
                total = ids.length;
            } else if (tabIndex == 1) {
                pages = pageCountOf((byte) 1);
                total = itemCountOf((byte) 1);
            } else if (tabIndex == 2) {
                pages = pageCount((byte) inventory.commands.length, (byte) 10);
                total = inventory.commands.length;
            } else if (tabIndex == 3) {
                pages = pageCountOf((byte) 4);
                total = itemCountOf((byte) 4);
            }

            if (keyCode == -1 || keyCode == -2 || keyCode == -3 || keyCode == -4) {
                GameScreen self = this;
                inputTimer = 0;
            }

            // On the first page, up moves focus to the tab bar and keeps itemIndex.
            if (keyCode == -1) {
                if (pageIndex == 0) {
                    menuState = 1;
                    return;
                }

                pageIndex--;
                return;
            }

            // Moves one page down and keeps the row. It wraps to page 0 on the last page, or when
            // that row on the next page would pass total. With total 23, itemIndex 5 and pageIndex
            // 1: next is 25, so the view wraps to page 0.
            if (keyCode == -2) {
                int next = itemIndex + (pageIndex + 1) * 10;

                if (pageIndex == pages - 1 || next >= total) {
                    pageIndex = 0;
                    return;
                }

                if (next < total) {
                    pageIndex++;
                    return;
                }
            } else if (keyCode == -3) {
                if (itemIndex != 0) {
                    itemIndex--;
                    return;
                }

                if (pageIndex > 0) {
                    pageIndex--;
                    itemIndex = 9;
                    return;
                }
            } else if (keyCode == -4) {
                // Row 9 advances to row 0 of the next page only when that page has entries.
                if (itemIndex == 9) {
                    if ((pageIndex + 1) * 10 < total) {
                        pageIndex++;
                        itemIndex = 0;
                        return;
                    }
                } else if (itemIndex + 1 + pageIndex * 10 < total) {
                    itemIndex++;
                    return;
                }
            } else {
                if (keyCode == -5) {
                    // Rows are grouped ten per page, so page 2 row 3 is entry 23. The slot is the
                    // cursor 0..7 offset by session.getFlags(). Slot types written here are read
                    // back by the 48 key in state 3: 2 for shortcut 0, 0 for other shortcuts, 1
                    // for equip items, 4 for commands (value indexes Actions.iconIds), 5 or 3 for
                    // special or plain usable parcel items, and -1 for empty.
                    int index = pageIndex * 10 + itemIndex;

                    int slot = slotIndex + this.session.getFlags();

                    if (tabIndex == 0) {
                        if (ids[index] != -100) {
                            if (index == 0) {
                                this.session.slotsCopy[slot].state = 1;

                                ((Slot) this.session.slotsCopy[slot]).type = 2;
                                ((Slot) this.session.slotsCopy[slot]).value = ids[index];

                                if (player.equipment[4] != null) {
                                    this.session.slotsCopy[slot].iconId = ((Item3) player.equipment[4]).iconId;

                                    String str = String.valueOf(this.session.slotsCopy[slot].iconId);

                                    // The icon is copied from the shared cache into cacheTable
                                    // only when the key is absent, so existing entries are never
                                    // replaced.
                                    if (!this.session.cacheTable.containsKey(str)) {
                                        this.session.cacheTable.put(str, GameSession.cache.get(str));
                                    }
                                }
                            } else {
                                Item2 equip = player.findItem(ids[index]);

                                this.session.slotsCopy[slot].state = 1;

                                ((Slot) this.session.slotsCopy[slot]).type = 0;
                                ((Slot) this.session.slotsCopy[slot]).value = ids[index];
                                this.session.slotsCopy[slot].iconId = equip.iconId;

                                String str = String.valueOf(this.session.slotsCopy[slot].iconId);

                                if (!this.session.cacheTable.containsKey(str)) {
                                    this.session.cacheTable.put(str, GameSession.cache.get(str));
                                }
                            }
                        } else {
                            ((Slot) this.session.slotsCopy[slot]).type = -1;
                        }
                    } else if (tabIndex == 1) {
                        if (inventory.equipItems[index] != null) {
                            ((Slot) this.session.slotsCopy[slot]).type = 1;
                            ((Slot) this.session.slotsCopy[slot]).value = ((Item3) inventory.equipItems[index]).itemId;
                            this.session.slotsCopy[slot].iconId = ((Item3) inventory.equipItems[index]).iconId;
                            this.session.slotsCopy[slot].state = 1;

                            String str = String.valueOf(this.session.slotsCopy[slot].iconId);

                            if (!this.session.cacheTable.containsKey(str)) {
                                this.session.cacheTable.put(str, GameSession.cache.get(str));
                            }
                        } else {
                            ((Slot) this.session.slotsCopy[slot]).type = -1;
                        }
                    } else if (tabIndex == 2) {
                        ((Slot) this.session.slotsCopy[slot]).type = 4;
                        ((Slot) this.session.slotsCopy[slot]).value = index;
                        this.session.slotsCopy[slot].iconId = Actions.iconIds[index];
                        this.session.slotsCopy[slot].state = 1;

                        String str = String.valueOf(this.session.slotsCopy[slot].iconId);

                        if (!this.session.cacheTable.containsKey(str)) {
                            this.session.cacheTable.put(str, GameSession.cache.get(str));
                        }
                    } else if (tabIndex == 3) {
                        if (inventory.parcelItems[index] != null) {
                            if (inventory.parcelItems[index].usable) {
                                ((Slot) this.session.slotsCopy[slot]).type = inventory.parcelItems[index].special ? 5 : 3;
                                ((Slot) this.session.slotsCopy[slot]).value = ((Item3) inventory.parcelItems[index]).itemId;
                                this.session.slotsCopy[slot].iconId = ((Item3) inventory.parcelItems[index]).iconId;

                                String str = String.valueOf(this.session.slotsCopy[slot].iconId);

                                if (!this.session.cacheTable.containsKey(str)) {
                                    this.session.cacheTable.put(str, GameSession.cache.get(str));
                                }
                            } else {
                                ((Slot) this.session.slotsCopy[slot]).type = -1;
                            }
                        } else {
                            ((Slot) this.session.slotsCopy[slot]).type = -1;
                        }
                    }

                    // After any assignment, focus returns to the slot bar.
                    menuState = 3;
                    return;
                }

                // 48 is Canvas.KEY_NUM0 and requests details for the focused entry. detailSource
                // picks the panel paintPageList draws. Tab 2 has no details.
                if (keyCode == 48) {
                    int index = pageIndex * 10 + itemIndex;

                    if (tabIndex == 0) {
                        detailSource = 0;

                        if (ids[index] != -100) {
                            this.session.sendMoveTo(ids[index]);

                            if (index == 0) {
                                this.session.itemName = "";

                                if (player.equipment[4] == null) {
                                    // -100 stands in for an icon when equipment slot 4 is empty.
                                    this.session.defaultValue = -100;
                                } else {
                                    this.session.defaultValue = ((Item3) player.equipment[4]).iconId;
                                }

                                this.session.detailScroll = 0;

                                return;
                            }

                            Item2 equip;

                            if ((equip = player.findItem(ids[index])) != null) {
                                this.session.itemName = equip.name;
                                this.session.defaultValue = equip.iconId;

                                this.session.detailScroll = 0;

                                return;
                            }

                            Item2 equip2;

                            if ((equip2 = player.findItem(ids[index])) != null) {
                                this.session.itemName = equip2.name;
                                this.session.defaultValue = equip2.iconId;

                                this.session.detailScroll = 0;

                                return;
                            }
                        }
                    } else if (tabIndex == 1) {
                        detailSource = 1;

                        // The index is checked against equipCount as well as null before the
                        // request.
                        if (index < inventory.equipCount && inventory.equipItems[index] != null) {
                            this.session.requestItemInfo((byte) 0, (byte) 1, index);

                            detailPage = 0;

                            return;
                        }
                    } else if (tabIndex != 2 && tabIndex == 3) {
                        detailSource = 1;

                        if (index < inventory.parcelCount && inventory.parcelItems[index] != null
                                && inventory.parcelItems[index].usable) {
                            this.session.requestItemInfo((byte) 0, (byte) 4, index);

                            detailPage = 0;

                            return;
                        }
                    }
                }
            }
        } else if (menuState == 1) {
            if (keyCode == -4) {
                // Tabs wrap in both directions. Going left from 0 gives (-1 + 4) % 4 = 3.
                tabIndex = (byte) (++tabIndex % tabNames.length);

                handleCommand(tabIndex);
                return;
            }

            if (keyCode == -3) {
                tabIndex = (byte) ((--tabIndex + tabNames.length) % tabNames.length);

                handleCommand(tabIndex);
                return;
            }

            if (keyCode == -2) {
                menuState = 0;
                itemIndex = 0;
                pageIndex = 0;
                return;
            }
        } else if (menuState == 3) {
            if (keyCode == -3) {
                // Eight slots, wrapping. Going left from 0 gives (-1 + 8) % 8 = 7.
                slotIndex = (byte) ((--slotIndex + 8) % 8);
                GameScreen self = this;
                inputTimer = 0;
                return;
            }

            if (keyCode == -4) {
                slotIndex = (byte) (++slotIndex % 8);
                GameScreen self = this;
                inputTimer = 0;
                return;
            }

            // Fire here opens the entry list. Fire there writes the chosen entry into this slot.
            if (keyCode == -5) {
                menuState = 0;
                GameScreen self = this;
                inputTimer = 0;
                return;
            }

            if (keyCode == 48) {
                int focus = slotIndex + this.session.getFlags();

                // Empty slots have no details. Type 4 slots fall through every branch below and do
                // nothing.
                if (((Slot) this.session.slotsCopy[focus]).type == -1) {
                    return;
                }

                if (((Slot) this.session.slotsCopy[focus]).type == 0 || ((Slot) this.session.slotsCopy[focus]).type == 2) {
                    this.session.sendMoveTo((short) ((Slot) this.session.slotsCopy[focus]).value);

                    Item2 equip = player.findItem(((Slot) this.session.slotsCopy[focus]).value);

                    if (((Slot) this.session.slotsCopy[focus]).type != 2) {
                        if (equip != null) {
                            this.session.itemName = equip.name;
                            this.session.defaultValue = equip.iconId;

                            this.session.detailScroll = 0;
                        } else {
                            Item2 equip2;

                            if ((equip2 = player.findItem(((Slot) this.session.slotsCopy[focus]).value)) != null) {
                                this.session.itemName = equip2.name;
                                this.session.defaultValue = equip2.iconId;

                                this.session.detailScroll = 0;
                            }
                        }
                    } else {
                        this.session.itemName = "";

                        if (player.equipment[4] == null) {
                            this.session.defaultValue = -100;
                        } else {
                            this.session.defaultValue = ((Item3) player.equipment[4]).iconId;
                        }

                        this.session.detailScroll = 0;
                    }

                    detailSource = 0;

                    tabIndex = 0;

                    return;
                }

                if (((Slot) this.session.slotsCopy[focus]).type != 4) {
                    // page and kind stay -1 unless the type is 1, 3 or 5.
                    int page = -1;

                    short iconId = this.session.slotsCopy[focus].iconId;

                    int kind = -1;

                    if (((Slot) this.session.slotsCopy[focus]).type == 1) {
                        page = 1;

                        kind = 1;
                    } else if (((Slot) this.session.slotsCopy[focus]).type == 3
                            || ((Slot) this.session.slotsCopy[focus]).type == 5) {
                        page = 4;

                        kind = 6;
                    }

                    byte position;

                    // Details need the item still present in the inventory. A negative index means
                    // it is gone.
                    if ((position = inventory.indexOf((byte) page, ((Slot) this.session.slotsCopy[focus]).value)) < 0) {
                        this.session.messageBox.showMessage("Ba\u0323n kh\u00f4ng co\u0301 v\u00e2\u0323t ph\u00e2\u0309m na\u0300y, kh\u00f4ng th\u00ea\u0309 ki\u00ea\u0309m tra!");
                        return;
                    }

                    // Missing icons are requested before the info request.
                    if (!GameSession.cache.containsKey(String.valueOf(iconId))) {
                        this.session.applyIdValue((byte) kind, iconId);
                    }

                    this.session.requestItemInfo((byte) 0, (byte) page, position);

                    detailSource = 1;
                    return;
                }
            } else {
                // 57 is Canvas.KEY_NUM9. It switches the slot set and puts the cursor on its first
                // slot.
                if (keyCode == 57) {
                    slotIndex = 0;
                    this.session.alternateSlots = !this.session.alternateSlots;
                    return;
                }

                // 35 is Canvas.KEY_POUND. It clears the focused slot by type only.
                if (keyCode == 35) {
                    int focus = slotIndex + this.session.getFlags();
                    ((Slot) this.session.slotsCopy[focus]).type = -1;
                }
            }
        }
    }

    /**
     * Resets the slots and loads icons for all skills. It then puts shortcut 1 into the first slot
     * of the current set and sends the change when one is counted.
     */
    public final void initShortcuts(int x, int y) {
        session.resetSlots(true);

        int size;

        // With no skills the slots stay reset and no icons are loaded.
        if ((size = player.skills.size()) == 0) {
            return;
        }

        // The array is sized from size(), so the enumeration must yield exactly that many
        // elements.
        short[] iconIds = new short[size];

        Enumeration enumeration = player.skills.elements();

        int count = 0;

        while (enumeration.hasMoreElements()) {
            iconIds[count++] = ((Item2) enumeration.nextElement()).iconId;
        }

        session.loadIcons(iconIds, true);

        short[] ids = inventory.shortcutIds;

        // the first slot of the current set gets the second shortcut
        int slot = 0 + session.getFlags();

        if (ids[1] != -100) {
            Item2 equip = player.findItem(ids[1]);

            session.slotsCopy[slot].state = 1;

            ((Slot) session.slotsCopy[slot]).type = 0;
            ((Slot) session.slotsCopy[slot]).value = ids[1];
            session.slotsCopy[slot].iconId = equip.iconId;

            String str = String.valueOf(session.slotsCopy[slot].iconId);

            if (!session.cacheTable.containsKey(str)) {
                session.cacheTable.put(str, GameSession.cache.get(str));
            }

            // The change is sent only when countChangedEquipment reports a difference.
            if (session.countChangedEquipment() != 0) {
                session.sendEquipmentChanges();
                return;
            }
        } else {
            ((Slot) session.slotsCopy[slot]).type = -1;
        }
    }
}
