package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements InputHandler, Runnable {

    public int frameDelay = 40;

    // Game state
    byte phase;

    // Constants
    private final int rowStep = GameConfig.fontHeight;
    private final int fontSize = GameConfig.imageAnchor;

    // Objects
    public PlayerState player;
    private TextInputBox textInput;
    HelpBook menu;
    OptionMenu optionMenu;
    private OptionMenu confirmMenu;
    GameSession gameState;
    private MenuController cursor;

    Inventory inventory;

    // Control flags
    public boolean[] keyStates = new boolean[9];
    boolean active = true;
    /**
     * The starting value -1000 matches no key case, so no command runs before a real key arrives.
     * volatile makes writes from another thread visible to the loop thread.
     */
    private volatile int pendingKey = -1000;
    short screenId = 7;
    short pendingAction3;
    boolean visible = true;

    // Game data
    public short mode;
    public byte pageIndex;
    public static byte selectedIndex;
    public byte pageIndex2;
    public byte state;
    public byte pageIndex3;
    public byte itemIndex;
    public int selectedId;
    public String statusText = "";
    String[] labels = {"", "", "", "", ""};

    // Graphics
    private Graphics graphics;
    private Thread gameThread;

    public byte confirmState2 = 0;
    private Options dialog = null;
    public boolean soundOn = true;
    public static int barWidth = 100;
    private boolean busy2;
    private boolean dirty = false;
    private byte[] fontSizes = new byte[10];
    public Item2[] itemSlots = new Item2[10];
    private int pendingSlot = 0;
    private int currentId;

    private boolean maxedOut = false;

    /**
     * subMode, selectedItem and cursorPos are static, so they are shared by every instance and
     * outlive any one screen.
     */
    private static int subMode = 0;
    public static int selectedItem = 0;
    public static int cursorPos = 0;
    public int[] counts2;
    private byte[] keyBuffer;
    private byte lastAction;
    private byte actionCount = 0;

    public Skill[] buttons;

    private void handleKeyCommand() {
        switch (pendingKey) {
            case -7:
            case -6:
                gameState.clearState();
                // -7 and -6 lead to the same screen. visible is true only for -6.
                visible = pendingKey == -6;
                setScreen((short) 11, true);
                return;
            case 35: // key #
                gameState.clearState();
                setScreen((short) 21, true);
                break;
            case 42: // key *
                // Screen 12 opens only when it is not already current and the connection reports
                // ready. Otherwise the key does nothing.
                if (screenId != 12 && gameState.connection.isReady()) {
                    gameState.clearState();
                    setScreen((short) 12, true);
                    return;
                }
                break;
            case 57: // key 9
                gameState.infoVisible = !gameState.infoVisible;
                return;
            default:
                break;
        }
    }

    /**
     * This always reads entry 0 of the widget at group.
     */
    public final BagSlot getItemSlot(byte group, int slotIdx) {
        return getBaseItem(group).getBagSlot(0);
    }

    public final TabPage getUpgradeSlot(byte group, int slotIdx) {
        return getBaseItem(group).getTabPage(0);
    }

    public final TabPage getCostItem(int idx) {
        return ((TabPage) menu.getWidget((byte) idx));
    }

    public final BagSlot getItemAt(int idx) {
        return ((BagSlot) menu.getWidget((byte) idx));
    }

    private EditItem getEquipSlot(int idx) {
        return ((EditItem) menu.getWidget((byte) idx));
    }

    public final ViewSlot getStatItem(int idx) {
        return ((ViewSlot) menu.getWidget((byte) idx));
    }

    /**
     * Each widget accessor casts the widget at idx, so the index must hold that type or a
     * ClassCastException is thrown. idx is narrowed to byte first.
     */
    public final ActiveSlot getBaseItem(int idx) {
        return ((ActiveSlot) menu.getWidget((byte) idx));
    }

    private HelpItem getSpriteItem(int idx) {
        return ((HelpItem) menu.getWidget((byte) idx));
    }

    private HelpPage getEffectItem(int idx) {
        return ((HelpPage) menu.getWidget((byte) idx));
    }

    private LabelItem getSkillItem(int idx) {
        return ((LabelItem) menu.getWidget((byte) idx));
    }

    private ChoiceItem getAbilityItem(int idx) {
        return ((ChoiceItem) menu.getWidget((byte) idx));
    }

    private void resetUpgradeState() {
        player.stateTimer = 0;
        gameState.running = false;
        if (gameState.friendList != null) {
            gameState.friendList.clear();
        }
        gameState.objectManager.readNpcData();
        ((EffectBaseSession) gameState.objectManager).selection = -1;
        player.reset();
        gameState.menu.select((byte) -1);
        gameState.connection.reset();
        busy2 = true;
        // The new CharacterScreen is assigned before switching to screen -10.
        gameState.screen = new CharacterScreen(gameState);
        GameConfig.soundPlayer.stop();
        setScreen((short) -10, true);
        GameConfig.resetView();
    }

    private void drawMenuFrame() {
        // When drawDetailPanel returns true it has taken the frame, and nothing else is drawn.
        if (drawDetailPanel(graphics, (byte) 0, true))
            return;
        Painter.drawTitle("Luy\u00ea\u0323n thu\u0301 thu\u00e2\u0323t", graphics);
        Painter.drawSoftKeys((byte) -1, (byte) 1, graphics);
        if (menu != null) {
            menu.paint(graphics);
            // The hint appears only when the selected widget, read as a TabPage, has a count above
            // 0.
            if (getCostItem(menu.selectedIndex)
                    .getCount() > 0) {
                Painter.drawHint(
                        "Phi\u0301m 0 ki\u00ea\u0309m tra", graphics);
            }
        }
    }

    /**
     * This starts a new seal session by replacing sealParams and soulSlots, whose 3 entries match
     * the three slot rows of the header's first box. The group and slotIdx arguments are the
     * scroll and cursor saved in keyBuffer.
     */
    private void initUpgradeScreen(byte group, byte slotIdx) {
        maxedOut = true;
        keyBuffer = new byte[2];
        gameState.sealParams = new byte[4];
        gameState.soulSlots = new SoulSlot[3];
        subMode = 0;
        menu = new HelpBook();
        menu.load("data/ui/SinglePack.bin");

        BagSlot item = getItemAt(0);
        item.owner = this;
        item.setItems(inventory.items);
        ((ListPanel) item).y = 70;
        // Null entries are left as they are. Every other item is filtered out unless it is
        // category 2 with subtype 3 or 4.
        for (int i = 0; i < inventory.items.length; i++) {
            if (inventory.items[i] != null) {
                byte slotType = ImageLoader.getCategory(inventory.items[i].typeCode);
                byte itemType = ImageLoader.getSubType(inventory.items[i].typeCode);
                if (slotType == 2 && (itemType == 4 || itemType == 3)) {
                    continue;
                }
                item.setFiltered((byte) i, true);
            }
        }
        refreshList((byte) 0);
        // Scroll and cursor are set only after the list is filtered and refreshed.
        item.scrollTop = group;
        item.cursor = slotIdx;
    }

    private boolean hasItemOfTier(byte tier) {
        // A null secondaryGroups means no tier is present, and the method returns false.
        for (int i = 0; gameState.secondaryGroups != null
                && i < gameState.secondaryGroups.length; i++) {
            if (gameState.secondaryGroups[i].itemId == tier) {
                return true;
            }
        }
        return false;
    }

    private void drawSubState(Graphics g) {
        int lineH = GameConfig.fontHeight + 4;
        switch (subMode) {
            case 0:
                Painter.drawTitle(
                        "Cho\u0323n trang s\u01b0\u0301c l\u01b0ng va\u0300 th\u0103\u0301t l\u01b0ng", g);
                if (menu != null) {
                    menu.paint(g);
                }
                g.setColor(0xffffff);
                g.drawString(
                        "Cho\u0323n trang s\u01b0\u0301c l\u01b0ng va\u0300 th\u0103\u0301t l\u01b0ng c\u00e2\u0300n chu\u0301 h\u00f4\u0300n",
                        120, 40, Graphics.HCENTER | Graphics.TOP);
                Painter.drawSoftKeys((byte) 0, (byte) 1, g);
                Painter.drawHint("Phi\u0301m 0 ki\u00ea\u0309m tra", g);
                break;
            case 1:
                drawItemHeader();
                drawItemList();
                Painter.drawSoftKeys((byte) 0, (byte) 1, g);
                break;
            case 2:
                drawItemHeader();
                drawItemList();

                // drawItemHeader's third box starts at contentTop + 7 * lineH + 6, so this row
                // sits 2 px inside it. With fontHeight 14, lineH is 18 and the row is at
                // contentTop + 134.
                int upgradeY = GameConfig.contentTop + lineH * 3 + lineH * 4 + 8;
                g.setColor(0xffffff);
                String lbl = "Th\u0103ng c\u00e2\u0301p c\u00e2\u0300n:";
                g.drawString(lbl, 10,
                        upgradeY, 0);
                int coinX = GameConfig.font.stringWidth(lbl) + 14;
                String coinLbl = "Xu:";
                g.drawString(coinLbl, coinX, upgradeY, 0);
                int coinW = GameConfig.font.stringWidth(coinLbl);
                Painter.drawAmount((Image) null,
                        gameState.soulSlots[cursorPos].cost, coinW + coinX,
                        upgradeY, (byte) 2, 7590856, g);
                int amt = gameState.soulSlots[cursorPos].currentBonus;
                // The preview swaps the slot's current bonus for the next one. For example, rating
                // 120, ratingBonus 15 and currentBonus 10 show "->125".
                String costTxt = "->" + (inventory.items[selectedItem].rating
                        + gameState.soulSlots[cursorPos].ratingBonus - amt);
                // The x position is the width of the header's rating line, which drawItemHeader
                // draws at x 15, plus 17. This puts the preview about 2 px after the rating on the
                // same row.
                Painter.drawText(costTxt, GameConfig.font.stringWidth(
                                "\u0110a\u0301nh gia\u0301 trang bi\u0323:"
                                + inventory.items[selectedItem].rating) + 17,
                        GameConfig.contentTop + lineH, 0, -1, Constants.valueColor, g);

                upgradeY += rowStep;
                String bonusLbl = "\u0110\u00f4\u0323 tha\u0300nh tha\u0323o:";
                int bonusW = GameConfig.font.stringWidth(bonusLbl);
                Painter.drawText(bonusLbl, 8, upgradeY, 0, -1, 7590856, g);
                int barW = 232 - bonusW - 10;
                Painter.fillBar(bonusW + 8, upgradeY, barW,
                        GameConfig.fontHeight, 0, 0, Constants.barBackColor, -1, g);
                // Multiplying before dividing keeps the integer fill from truncating to 0. With
                // barW 150 and proficiency 37 the fill is 55 px. Proficiency above 100 draws past
                // the background bar.
                Painter.fillBar(bonusW + 8, upgradeY,
                        barW * this.gameState.soulSlots[cursorPos].proficiency / 100,
                        GameConfig.fontHeight, 0, 0, Constants.barFillColor, -1, g);
                Painter.drawText(
                        "" + this.gameState.soulSlots[cursorPos].proficiency + "%",
                        (bonusW + 8) + barW / 2, upgradeY, 17,
                        -1, Constants.oldValueColor, g);
                Painter.drawCommands(
                        "Th\u0103ng c\u00e2\u0301p", "Tr\u01a1\u0309 v\u00ea\u0300", g);
                break;
            case 3:
                drawItemHeader();
                drawItemList();
                BagSlot slot = getItemAt(this.menu.selectedIndex);
                if (slot.getSelectedItem() != null) {
                    if (hasItemOfTier(slot.getSelectedId())) {
                        String msg = ("->"
                                + (inventory.items[selectedItem].rating + gameState.secondaryGroups[indexOfTier(
                                        getItemAt(this.menu.selectedIndex).getSelectedId())].ratingBonus));
                        g.drawString(msg, (GameConfig.font
                                        .stringWidth(
                                                "\u0110a\u0301nh gia\u0301 trang bi\u0323:" +
                                                        inventory.items[selectedItem].rating)
                                + 17),
                                GameConfig.contentTop + lineH, 0);
                    }
                }
                if (menu != null) {
                    menu.paint(g);
                }
                break;
            case 4:
                drawItemHeader();
                drawItemList();
                if (optionMenu != null) {
                    optionMenu.paint(g);
                }
                break;
            case 5:
                drawItemHeader();
                drawItemList();
                Painter.drawConfirm(g,
                        "Sau khi go\u0303 v\u01a1\u0303 m\u00e2\u0301t ba\u0309o tha\u0323ch, xa\u0301c nh\u00e2\u0323n go\u0303 v\u01a1\u0303 kh\u00f4ng?",
                        "Xa\u0301c nh\u00e2\u0323n",
                        "Tr\u01a1\u0309 v\u00ea\u0300");
                break;
            case 6:
                drawDetailPanel(graphics, (byte) (1), false);
                break;

            case 7:
                drawItemHeader();
                drawItemList();
                BagSlot item = getItemAt(this.menu.selectedIndex);
                if (hasItemOfTier(item.getSelectedId())) {
                    String msg = "->"
                            + (inventory.items[selectedItem].rating + gameState.secondaryGroups[indexOfTier(
                                    getItemAt(this.menu.selectedIndex).getSelectedId())].ratingBonus);
                    g.drawString(msg, GameConfig.font.stringWidth(
                                            "\u0110a\u0301nh gia\u0301 trang bi\u0323:"
                                            + inventory.items[selectedItem].rating)
                                    + 17,
                            GameConfig.contentTop + lineH, 0);
                }
                if (menu != null) {
                    menu.paint(g);
                }
                Painter.drawConfirm(g, "Xa\u0301c nh\u00e2\u0323n chu\u0301 h\u00f4\u0300n kh\u00f4ng?",
                        "Xa\u0301c nh\u00e2\u0323n",
                        "Tr\u01a1\u0309 v\u00ea\u0300");
                break;
            case 8:
                Painter.drawConfirm(g, "", "Xa\u0301c nh\u00e2\u0323n", "Tr\u01a1\u0309 v\u00ea\u0300");
                lbl = "Th\u0103ng c\u00e2\u0301p c\u00e2\u0300n";
                Painter.drawText(lbl,
                        60,
                        ((320 - (2 * rowStep + (rowStep >> 1))) >> 1), GameConfig.imageAnchor,
                        -1, Constants.dialogTextColor, g);
                Painter.drawAmount((Image) null, gameState.soulSlots[cursorPos].cost,
                        60 + GameConfig.font.stringWidth(lbl) + 5,
                        ((320 - (2 * rowStep + (rowStep >> 1))) >> 1), (byte) 2, 7590856, g);
                break;
        }
    }

    private byte indexOfTier(byte tier) {
        for (byte i = 0; this.gameState.secondaryGroups != null
                && i < this.gameState.secondaryGroups.length; i++) {
            if (this.gameState.secondaryGroups[i].itemId == tier) {
                return i;
            }
        }
        // The fallback 0 is not reached from this class's callers, because each one checks
        // hasItemOfTier with the same id first.
        return 0;
    }

    private void drawItemHeader() {
        Painter.drawTitle(
                "Chu\u0301 h\u00f4\u0300n trang s\u01b0\u0301c l\u01b0ng, th\u0103\u0301t l\u01b0ng", graphics);
        int lineH = GameConfig.fontHeight + 4;
        int startY = GameConfig.contentTop;
        int pad = 15;

        drawItemSlot(pad, startY, graphics,
                inventory.items[selectedItem], false, true);
        drawItemEntry(
                inventory.items[selectedItem], 40,
                startY, graphics, false);

        startY += lineH;
        graphics.setColor(0xffffff);
        graphics.drawString(
                "\u0110a\u0301nh gia\u0301 trang bi\u0323:"
                        + inventory.items[selectedItem].rating,
                pad, startY, 0);

        startY += lineH + 2;
        int boxH = lineH * 3;
        Painter.drawBox(4, startY, 232, boxH, 0x1f4253,
                graphics);

        startY += boxH + 2;
        boxH = lineH << 1;
        Painter.drawBox(4, startY, 232, boxH, 0x1f4253,
                graphics);

        startY += boxH + 2;
        // The third box stretches to 2 px above y 296 whatever rows precede it.
        boxH = ((296) - startY - 2);
        Painter.drawBox(4, startY, 232, boxH, 0x1f4253,
                graphics);

        if (subMode == 1)
            graphics.setColor(0x808080);
        else
            graphics.setColor(Constants.selectionColor);
        // Rows 2 to 4 are the soul slot rows drawn by drawItemList, so cursorPos picks the
        // highlighted row. The highlight is grey in subMode 1.
        graphics.fillRect(5, GameConfig.contentTop + (2 + cursorPos) * lineH + 2,
                230, lineH - 2);
    }

    private void drawItemList() {
        int lineH = GameConfig.fontHeight + 4;

        for (int i = 0; i < gameState.slotCount; i++) {
            Painter.drawSlotFrame(10, GameConfig.contentTop + (2 + i) * lineH + 2, 0, 0,
                    true, graphics);
            if (!gameState.soulSlots[i].sealed) {
                graphics.setColor(0xffffff);
                graphics.drawString("Ch\u01b0a chu\u0301 h\u00f4\u0300n", 30, GameConfig.contentTop + (i + 2) * lineH + 4, 0);
            } else {
                if (gameState.soulSlots[i].iconId > -1) {
                    Image img = (Image) GameSession.imageCache
                                            .get(String
                                                    .valueOf(gameState.soulSlots[i].iconId));
                    // An icon that is not yet in the cache is skipped for this frame. Only iconId
                    // -1 falls back to emptyIcon.
                    if (img != null) {
                        graphics.drawImage(img, 12, GameConfig.contentTop + (2 + i) * lineH + 4, 0);
                    }
                } else {
                    // fontSize holds GameConfig.imageAnchor and is passed as the anchor.
                    graphics.drawImage(GameConfig.emptyIcon, 10, GameConfig.contentTop + (2 + i) * lineH + 4, fontSize);
                }
                graphics.setColor(Constants.valueColor);
                graphics.drawString(
                        "" + gameState.soulSlots[i].name, 33, GameConfig.contentTop + (2 + i) * lineH + 4,
                        0);
            }
        }

        graphics.setColor(Constants.valueColor);
        String[] descLines;
        int descY;
        switch (subMode) {
            case 1:
            case 4:
                if (gameState.soulSlots[cursorPos].sealed) {
                    for (int i = 0; i < gameState.soulSlots[cursorPos].lineCount; i++) {
                        graphics.drawString(
                                "" + gameState.soulSlots[cursorPos].lines[i],
                                8, GameConfig.contentTop + (5 + i) * lineH + 6, 0);
                    }
                }
                String info = "\u00c2\u0301n xa\u0301c nh\u00e2\u0323n cho\u0323n ti\u00ea\u0301n ha\u0300nh chu\u0301 h\u00f4\u0300n, th\u0103ng c\u00e2\u0301p, go\u0303 v\u01a1\u0303";
                descLines = StringUtil.wrap(info, 224, '|');
                // The text is wrapped only to count its lines, so its bottom ends 2 px above y
                // 296. Two lines with rowStep 16 start at y 262.
                descY = 296 - descLines.length * rowStep - 2;
                Painter.drawWrapped(info, 8, descY, Constants.valueColor, graphics);
                break;
            case 2:
                for (int i2 = 0, i = 0; i < gameState.soulSlots[cursorPos].lineCount; i++) {
                    int lblW = GameConfig.font.stringWidth(gameState.soulSlots[cursorPos].lines[i]);
                    graphics.setColor(Constants.oldValueColor);
                    graphics.drawString(
                            "" + gameState.soulSlots[cursorPos].lines[i],
                            8, GameConfig.contentTop + (5 + i) * lineH + 6, 0);
                    graphics.drawString(
                            "->", 8 + lblW + 5, GameConfig.contentTop + (5 + i) * lineH + 6, 0);
                    graphics.setColor(Constants.valueColor);
                    graphics.drawString(
                            "" + gameState.soulSlots[cursorPos].nextLines[i],
                            20 + lblW + 8, GameConfig.contentTop + (5 + i) * lineH + 6,
                            0);
                }
                break;
            case 3:
                BagSlot slot = getItemAt(this.menu.selectedIndex);
                if (slot.getSelectedItem() != null) {
                    for (int i = 0; i < this.gameState.secondaryGroups.length; i++) {
                        byte tier = this.gameState.secondaryGroups[i].itemId;
                        if (slot.getSelectedId() == tier) {
                            for (int j3 = 0; j3 < this.gameState.secondaryGroups[i].lineCount; j3++) {
                                graphics.drawString(
                                        "" + this.gameState.secondaryGroups[i].lines[j3],
                                        8, GameConfig.contentTop + (5 + j3) * lineH + 6, 0);
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * The cache is keyed by the id's decimal string. The session is asked, with code 5, only when
     * that key is missing.
     */
    public final void ensureImageLoaded(short id) {
        if (!GameSession.imageCache
                .containsKey(String.valueOf(id))) {
            gameState.applyIdValue((byte) 5, id);
        }
    }

    private void updateSubState(int key) {
        int count;
        switch (subMode) {
            case 0:
                // Leaving the screen drops the cached icon of each slot whose counts2 entry is not
                // -1, then releases the list and ends the seal session before switching to
                // pendingAction3.
                if (this.pendingKey == -7) {
                    if (counts2 != null) {
                        for (int i2 = 0; i2 < counts2.length; i2++) {
                            if (counts2[i2] != -1 &&
                                    gameState.soulSlots[i2] != null) {
                                GameSession.imageCache
                                        .remove(String
                                                .valueOf(gameState.soulSlots[i2].iconId));
                            }
                        }
                    }
                    if (menu != null) {
                        menu.release();
                        menu = null;
                    }
                    gameState.endSealSession();
                    counts2 = null;
                    keyBuffer = null;
                    setScreen(pendingAction3, true);
                } else {
                    if (this.pendingKey == -6 || this.pendingKey == -5) {
                        // The list position is saved before anything else, so a later -7 in
                        // subMode 1 can rebuild the list at the same scroll and cursor.
                        BagSlot item = getItemAt(this.menu.selectedIndex);
                        this.keyBuffer[0] = item.scrollTop;
                        this.keyBuffer[1] = item.cursor;
                        selectedItem = item.getSelectedId();
                        gameState.clearSealInfo();
                        if (inventory.items[selectedItem] != null) {
                            byte slotType = ImageLoader
                                    .getCategory(inventory.items[selectedItem].typeCode);
                            byte itemType = ImageLoader
                                    .getSubType(inventory.items[selectedItem].typeCode);
                            // This is the same category 2, subtype 3 or 4 test that
                            // initUpgradeScreen uses to keep items visible. Any other item sends
                            // no request.
                            if (slotType == 2 && (
                                    itemType == 4 || itemType == 3)) {
                                gameState.requestItemSeal((byte) selectedItem);
                            }
                        }
                    } else {
                        if (this.pendingKey == 48) {
                            BagSlot item = getItemAt(this.menu.selectedIndex);
                            gameState.requestItemDetail((byte) 0, (byte) 0,
                                    item.getSelectedId());
                            subMode = 6;
                        }
                    }
                }
                // After -7 above, menu is null, so this check keeps the key from reaching a
                // released menu. Every other key, including confirm, still goes to the list.
                if (menu != null) {
                    menu.handleKey(key);
                }
                break;
            case 1:
                if (this.pendingKey == -7) {
                    subMode = 0;
                    initUpgradeScreen(keyBuffer[0],
                            this.keyBuffer[1]);
                } else if (this.pendingKey == -2) {
                    // cursorPos stays within 0 to slotCount - 1. -2 moves it down a row and -1
                    // moves it up.
                    if (cursorPos < gameState.slotCount - 1) {
                        cursorPos += 1;
                    }
                } else if (this.pendingKey == -1) {
                    if (cursorPos > 0) {
                        cursorPos -= 1;
                    }
                } else if (this.pendingKey == -6 || this.pendingKey == -5) {
                    // subMode 4 is set first and is replaced by 3 below when the slot is not yet
                    // sealed.
                    subMode = 4;
                    if (gameState.soulSlots[cursorPos].sealed) {
                        optionMenu = new OptionMenu(new String[] {
                            "Th\u0103ng c\u00e2\u0301p",
                            "Go\u0303 v\u01a1\u0303"
                        });
                    } else {
                        subMode = 3;
                        menu = new HelpBook();
                        menu.load("data/ui/SinglePack.bin");
                        final BagSlot item = getItemAt(0);
                        ((ListPanel) item).y = ScreenLayout.listTop;
                        item.height = (short) (296 - ((ListPanel) item).y);
                        item.owner = this;
                        item.setItems(inventory.gems);
                        count = inventory.gems.length;
                        // Gem index i is compared against the itemId values of secondaryGroups, so
                        // a gem stays visible only if a group has an itemId equal to its index.
                        for (byte i = 0; i < count; ++i) {
                            if (!this.hasItemOfTier(i)) {
                                item.setFiltered(i, true);
                            }
                        }
                        this.refreshList((byte) (2));
                    }
                }
                break;
            case 2:
                if (this.pendingKey == -7) {
                    subMode = 1;
                } else if (this.pendingKey == -6 || this.pendingKey == -5) {
                    // maxedOut is set by initUpgradeScreen, so the first upgrade on a freshly
                    // opened list goes through the subMode 8 confirm. Only that confirm clears the
                    // flag, so later upgrades on the same list send at once.
                    if (this.maxedOut) {
                        subMode = 8;
                        return;
                    }
                    // The action code is 1 here and from subMode 8. It is 2 from subMode 5, and 0
                    // with a gem id from subMode 7.
                    gameState.sendSealAction((byte) selectedItem,
                            (byte) cursorPos, (byte) 1, (byte) 0,
                            (byte) -1);
                    gameState.previewSealAction((byte) selectedItem,
                            (byte) cursorPos, (byte) 1, (byte) 0);
                }
                break;
            case 3:
                if (this.pendingKey == -7) {
                    subMode = 1;
                } else if (this.pendingKey == -6 || this.pendingKey == -5) {
                    BagSlot slot = getItemAt(0);
                    // Confirm moves on only for a gem left visible by the tier filter. Confirm and
                    // -7 are never passed to the list here, unlike subMode 0.
                    if (!slot.isFiltered(slot.getSelectedId())) {
                        subMode = 7;
                        return;
                    }
                } else if (this.menu != null) {
                    this.menu.handleKey(key);
                }
                break;
            case 4:
                optionMenu.handleKey(pendingKey);
                // Results other than -2, 0 and 1 leave optionMenu open and subMode at 4.
                switch (optionMenu.getResult()) {
                    case -2:
                        subMode = 1;
                        optionMenu = null;
                        break;
                    case 0:
                        subMode = 2;
                        optionMenu = null;
                        break;
                    case 1:
                        optionMenu = null;
                        subMode = 5;
                        break;
                }
                break;
            case 5:
                if (this.pendingKey == -7) {
                    subMode = 1;
                } else if (this.pendingKey == -6 || this.pendingKey == -5) {
                    gameState.sendSealAction((byte) selectedItem,
                            (byte) cursorPos, (byte) 2, (byte) 0,
                            (byte) -1);
                    subMode = 1;
                }
                break;
            case 6:
                // Up and down only scroll the detail dialog, so they return before the back and
                // confirm handling.
                if (this.pendingKey == -1 || this.pendingKey == -2) {
                    tickDialog();
                    return;
                }
                if (this.pendingKey == -7) {
                    subMode = 0;
                } else if (this.pendingKey == -6 || this.pendingKey == -5) {
                    subMode = 0;
                }
                break;
            case 7:
                if (this.pendingKey == -7) {
                    subMode = 3;
                } else if (this.pendingKey == -6 || this.pendingKey == -5) {
                    // The seal is sent only if the gem's tier is still present. Either way the
                    // screen returns to the gem list.
                    if (hasItemOfTier(getItemAt(this.menu.selectedIndex).getSelectedId())) {
                        gameState.sendSealAction((byte) selectedItem,
                                (byte) cursorPos, (byte) 0,
                                getItemAt(this.menu.selectedIndex).getSelectedId(),
                                (byte) -1);
                        gameState.previewSealAction((byte) selectedItem,
                                (byte) cursorPos, (byte) 0,
                                getItemAt(this.menu.selectedIndex).getSelectedId());
                    }
                    subMode = 3;
                    return;
                }
                break;
            case 8:
                if (this.pendingKey == -7) {
                    subMode = 2;
                } else if (this.pendingKey == -6 || this.pendingKey == -5) {
                    // Clearing the flag here is what stops later upgrades from asking again.
                    // Backing out with -7 leaves it set, so the next confirm in subMode 2 shows
                    // this dialog again.
                    this.maxedOut = false;
                    gameState.sendSealAction((byte) selectedItem,
                            (byte) cursorPos, (byte) 1, (byte) 0,
                            (byte) -1);
                    gameState.previewSealAction((byte) selectedItem,
                            (byte) cursorPos, (byte) 1, (byte) 0);
                    subMode = 2;
                }
                break;
        }
    }
}
