package unnamed;
import app.game.data.Colors;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements KeyHandler, Runnable {
    byte subState;
    private final int lineHeight = Config.lineHeight;
    private final int fontSize = Config.smallFontSize;
    public CharacterStats player;
    boolean dialogOpen;
    private InputField textInput;
    ResourceFile menu;
    ChoiceMenu optionMenu;
    GameSession gameState;
    private Cursor cursor;
    private volatile int pendingKey = -1000;
    short pendingAction3;
    boolean visible = true;
    public short mode;
    public byte pageIndex;
    public static byte selectedIndex;
    public byte phase;
    public byte state;
    public String statusText = "";
    private InputForm dialog = null;
    public static int barWidth = 100;
    private boolean paused;
    private byte[] fontSizes = new byte[10];
    private byte cursorHold = 0;
    private byte hasTarget;
    private byte[] hotkeys = {ACTION_CLEAR_ALL, ACTION_CANCEL};
    private short currentTab = 0;
    private byte lastRequest = -1;
    private byte drawFlag;
    private byte stepIndex = 0;
    private String[] monsterLabels = {"\u0110\u00f4\u0309i kinh nghi\u00ea\u0323m", "Xin ch\u01b0\u0301c quan"};
    private int rankIndex;
    PopupMenu menu2;
    private short maxValue = 10;
    private byte actionCount = 0;
    private String hintText = "\u0110\u01a1\u0323i c\u00e2u ho\u0309i...";
    private byte calendarColumns = 4;
    String rumorText = "";
    boolean hintUsed = false;
    private int tickCount = 0;
    private byte armorSlot = 0;
    private byte accessorySlot = 0;

    private void drawOfficeInfo(Graphics officesGfx) {
        int font = 43;
        String[][] officeInfo = new String[][]{
                    {"Ch\u01b0\u0301c quan hi\u00ea\u0323n ta\u0323i:", player.rankTitle},
                    {"Kinh nghi\u00ea\u0323m hi\u00ea\u0323n ta\u0323i:", String.valueOf(player.experience)},
                    {"C\u00f4ng tra\u0323ng hi\u00ea\u0323n ta\u0323i:", String.valueOf(player.merit)},
                    {"Ch\u01b0\u0301c quan ti\u00ea\u0301p theo:", gameState.title},
                    {"C\u00e2\u0300n c\u00e2\u0301p:", String.valueOf(gameState.xPos)},
                    {"C\u00e2\u0300n c\u00f4ng tra\u0323ng:", String.valueOf(gameState.yPos)}
                };
        Draw.drawHeader("\u0110\u00f4\u0309i c\u00f4ng tra\u0323ng", officesGfx);
        Draw.fillBox(0, 28, 240, 180, 0, officesGfx);
        officesGfx.setColor(Palette.textColor);
        // The first four rows use the normal text colour. The last two are drawn in the next loop
        // with a colour that depends on the level check. Columns sit at x 20 and 110, and rows
        // step by lineHeight + 2.
        for (int i = 0; i < officeInfo.length - 2; i++) {
            int fontSp = 20;
            for (int j = 0; j < 2; j++) {
                Draw.drawText(officeInfo[i][j], fontSp, font, fontSize, -1, Palette.textColor, officesGfx);
                fontSp += 90;
            }
            font += lineHeight + 2;
        }
        // This 10 px gap separates the requirement rows from the current values.
        font += 10;
        // requirement rows turn red-brown while the level is still too low
        if (((PlayerCharacter) player).level < gameState.xPos) {
            officesGfx.setColor(9291327);
        } else {
            officesGfx.setColor(14202742);
        }
        for (int i = officeInfo.length - 2; i < officeInfo.length; i++) {
            int fontSp = 20;
            for (int j = 0; j < 2; j++) {
                // Passing the current graphics colour makes the text follow the colour chosen
                // above.
                Draw.drawText(officeInfo[i][j], fontSp, font, fontSize, -1, officesGfx.getColor(), officesGfx);
                fontSp += 90;
            }
            font += lineHeight + 2;
        }
        int expStall = 208;
        Draw.fillBox(0, 208, 240, 88, 0, officesGfx);
        expStall += 20;
        // Rows start at y 228 and are 28 px apart. The selected row gets a 25 px bar starting 4 px
        // above its text.
        for (int i = 0; i < monsterLabels.length; i++) {
            officesGfx.setColor(4934475);
            if (i == rankIndex) {
                officesGfx.fillRect(10, expStall - 4, 220, 25);
            }
            Draw.drawText(monsterLabels[i], 20, expStall, fontSize, -1, Palette.textColor, officesGfx);
            expStall += 28;
        }
        Draw.drawFooter((byte) 4, (byte) 1, officesGfx);
    }

    private void drawOverlay(Graphics g) {
        if (gameState.aiController == null) {
            return;
        }
        gameState.aiController.paint(g);
    }

    private void drawActivityScreen(Graphics g) {
        // States 0 and 2 show the table view. Any other state shows the description list, and
        // state 1 also gets a footer.
        if (0 != state && 2 != state) {
            if (2 != state) {
                Draw.drawHeader("Mi\u00eau ta\u0309 hoa\u0323t \u0111\u00f4\u0323ng", g);
                // The last row drawn is clamped to menu2.size(), so a short list is not read past
                // its end.
                menu2.drawRange(15, 33,
                        menu2.topIndex, menu2.topIndex + Config.visibleRows - 1 > menu2.size() ? menu2.size() : menu2.topIndex + Config.visibleRows - 1, g, -1, false);
            }
            if (1 == state) {
                Draw.drawFooter((byte) 3, (byte) 1, g);
            }
        } else {
            int itemSpilt1 = 2048595;
            int itemSpilt2 = 2239288;
            Candidate candidate = getBaseItem(menu.slot).getChild(0);
            short c2 = ((Widget) candidate).x;
            short screenHeights = (short) (((Widget) candidate).y + candidate.paddingY);
            short s3 = candidate.getRowGap();
            short w1 = candidate.getColumn(0);
            short w2 = candidate.getColumn(1);
            short w3 = candidate.getColumn(2);
            StatusEffect dialogData = gameState.dialogData;
            if (null == dialogData) {
                if (0 == gameState.petState) {
                    Draw.drawHeader("Hoa\u0323t \u0111\u00f4\u0323ng bang", g);
                } else {
                    Draw.drawHeader("Li\u0323ch hoa\u0323t \u0111\u00f4\u0323ng", g);
                }
            } else {
                Draw.drawHeader(dialogData.names[dialogData.nameIndex], g);
            }
            byte count = candidate.visibleRows();
            // Rows alternate between two fills. Each cell is 1 px narrower and shorter than its
            // slot, leaving grid lines. The last column keeps its full width.
            for (byte i = 0; i < count; i++) {
                g.setColor(i % 2 == 0 ? itemSpilt2 : itemSpilt1);
                g.fillRect(c2, screenHeights + i * s3, w1 - 1, s3 - 1);
                g.fillRect(c2 + w1, screenHeights + i * s3, w2 - 1, s3 - 1);
                g.fillRect(c2 + w1 + w2, screenHeights + i * s3, w3, s3 - 1);
            }
            g.setColor(Colors.palette[3]);
            menu.paint(g);
            Draw.drawText("Tinh l\u01b0\u0323c:" + gameState.serverName,
                    5, 296 - lineHeight, fontSize, -1, 7590856, g);
            Draw.drawFooter((byte) 2, (byte) 1, g);
        }
        // The option menu is painted last so it sits above the screen.
        if (optionMenu != null) {
            optionMenu.paint(g);
        }
    }

    private void drawEventScreen(Graphics g) {
        Draw.drawHeader(gameState.dialogData.labelTable[gameState.dialogData.nameIndex][gameState.dialogData.labelIndex], g);
        if (null == menu) {
            return;
        }
        Cell tmp = getAbilityItem(0);
        byte charMode = tmp.listMode;
        String[] playerIconsArray = null;
        if (1 != charMode) {
            playerIconsArray = new String[]{gameState.playerName};
        }
        int selectedTab = 43;
        Graphics fx = g;
        GameScreen mainScreen = this;
        if (1 == charMode) {
            for (byte i = 0; i < 7; i++) {
                fx.setColor(Config.colors[2]);
                fx.drawRect(i * 20 + 5, selectedTab, 15, mainScreen.lineHeight);
                Draw.drawText(playerIconsArray[i], i * 20 + 8 + 5, selectedTab, 17, -1, 65280, fx);
            }
        } else if (0 == charMode) {
            Draw.drawTextWidth(playerIconsArray[0], 5, selectedTab, 7590856, fx);
        }
        menu.paint(g);
        if (1 == state) {
            drawMessageBox("", maxValue, statusText, g);
        }
        // Prompts are drawn only while countdown is 0; promptState picks which one.
        if ((gameState.countdown == 0) && (gameState.promptState != 0)) {
            if (gameState.promptState == 1) {
                Draw.drawOptions(g, "Sai r\u00f4\u0300i ch\u01b0\u0301?", "Cho th\u00eam c\u01a1 h\u00f4\u0323i",
                        "Kh\u00f4ng ch\u01a1i n\u01b0\u0303a");
            } else if (gameState.promptState == 2) {
                Draw.drawPrompt(g,
                        "Ng\u01b0\u01a1i cu\u0303ng \u0111e\u0323p trai, cho th\u00eam l\u00e2\u0300n n\u01b0\u0303a",
                        (byte) 1);
            }
        }
        if ((actionCount != 0) && ((Clock.remaining() >= 0L))) {
            Draw.drawPrompt(g, "Th\u01a1\u0300i gian \u0111a\u0303 h\u00ea\u0301t", (byte) 1);
            // Setting actionCount to 2 locks input: handleAbilityInput then accepts only -7, which
            // sets countdown back to 1 and switches to screen 43.
            actionCount = 2;
        }
    }

    private void handleAbilityInput() {
        if (null == menu) {
            return;
        }
        // In number-entry mode the text field sees the key first, before the menu or the key
        // checks below.
        if (1 == state) {
            textInput.handleKey(pendingKey);
        }
        // While locked after time ran out, every other key is ignored.
        if (actionCount == 2) {
            if (pendingKey == -7) {
                gameState.countdown = 1;
                setScreen((short) 43, true);
            }
            return;
        }
        Cell tmp = getAbilityItem(0);
        if (gameState.countdown == 1) {
            menu.handleKey(pendingKey);
            byte index = Byte.parseByte(null);
            if (pendingKey == -5) {
                byte[] indexs = tmp.getSelectedIndexes();
                if (0 == tmp.listMode) {
                    if (indexs != null && index == 3) {
                        state = 1;
                        // The entry field is limited to as many characters as maxValue has digits;
                        // for 10 that is 2.
                        showTextInput(String.valueOf(maxValue).length(), true);
                    }
                } else {
                    for (int i = 0; i < indexs.length; i++) {
                        if (indexs[i] >= 0) {
                            ((Object[]) null)[i] = tmp.labels[indexs[i]];
                        } else {
                            ((Object[]) null)[i] = "";
                        }
                    }
                }
            } else if (pendingKey == -6) {
                // The first -6 on this entry opens number input and returns. A later -6 submits.
                if (index == 3 && state != 1) {
                    state = 1;
                    showTextInput(String.valueOf(maxValue).length(), true);
                    return;
                }
                byte[] indexs = tmp.getSelectedIndexes();
                for (int i = 0; i < indexs.length; i++) {
                    if (indexs[i] >= 0) {
                        ((Object[]) null)[i] = null;
                    } else {
                        ((Object[]) null)[i] = "";
                    }
                }
                String input = "";
                for (byte i = 0; i < ((Object[]) null).length; i++) {
                    input += (String) null;
                }
                if (state == 1) {
                    input += ",";
                    input += statusText;
                    int x = Integer.parseInt(statusText);
                    // A number above maxValue is rejected with a message. The field is cleared and
                    // state stays 1, so the player can type again.
                    if (x > maxValue) {
                        gameState.messageBox.show("S\u00f4\u0301 c\u01b0\u01a1\u0323c qua\u0301 pha\u0323m vi, nh\u00e2\u0323p la\u0323i!");
                        statusText = "";
                        textInput.clear();
                        return;
                    }
                    // An accepted number closes the field and returns to list mode before the list
                    // is refreshed.
                    textInput.active = false;
                    statusText = "";
                    textInput.clear();
                    state = 0;
                }
                tmp.refresh();
                return;
            } else if (pendingKey == -7) {
                // In number-entry mode -7 only closes the field. Outside it, -7 leaves to screen
                // 43.
                if (state == 1) {
                    state = 0;
                    textInput.active = false;
                    statusText = "";
                    return;
                } else {
                    setScreen((short) 43, true);
                }
            }
        } else if (gameState.promptState == 0) {
            // With no prompt open, any of the three keys resets countdown to 1 and leaves to
            // screen 43.
            if (pendingKey == -6 || pendingKey == -7
                    || pendingKey == -5) {
                gameState.countdown = 1;
                setScreen((short) 43, true);
            }
        } else if (gameState.promptState == 1) {
            // Prompt 1: -6 restarts with countdown 1 and a refreshed list; -7 leaves.
            if (pendingKey == -6) {
                gameState.countdown = 1;
                tmp.refresh();
            } else if (pendingKey == -7) {
                setScreen((short) 43, true);
            }
        } else if (gameState.promptState == 2) {
            // Prompt 2 only acknowledges -7 and stays on this screen.
            if (pendingKey == -7) {
                gameState.countdown = 1;
            }
        }
    }

    private void loadCommList() {
        gameState.buildItemArrays();
        // With no items the current menu is kept and nothing is rebuilt.
        if (null == gameState.itemNames4) {
            return;
        }
        menu = new ResourceFile();
        menu.load("/data/ui/commList2.bin");
        Candidate selectList = getCostItem(menu.slot);
        menu.width = 268;
        ((Widget) selectList).y = (short) (menu.topY + 2);
        selectList.setRowHeight((short) (menu.width - 4));
        // Two columns: 20 px for the level icon, the rest for text.
        selectList.setColumns(new short[]{20, (short) (((Widget) selectList).width - 20)}, ((Widget) selectList).width);
        String[][][] commands = new String[gameState.itemNames4.length][selectList.itemCount()][];
        int[][][] commandsColors = new int[gameState.itemNames4.length][selectList.itemCount()][];
        Image[][] commandsIcons = new Image[gameState.itemNames4.length][selectList.itemCount()];
        Image[] commandIcons = new Image[6];
        // Icons are 10x13 frames cut side by side from the sheet. Craft levels 0 to 5 map to
        // frames 0 to 5; any other level gets no icon.
        for (byte i = 0; i < commandIcons.length; i++) {
            commandIcons[i] = Image.createImage(EnemyUnit.spriteSheet, i * 10, 0, 10, 13, 0);
        }
        for (byte i = 0; i < commands.length; i++) {
            // Only entry 1 of each row gets text and colours, and only entry 0 gets an icon. The
            // other entries stay null.
            commands[i][1] = new String[]{gameState.itemDescs[i],
                gameState.itemNames4[i] + "(" + gameState.craftTable[i][0] + "," + gameState.craftTable[i][1] + ")"
            };
            commandsColors[i][1] = new int[]{Colors.colorAt((byte) 15), 14327619};
            byte level = gameState.craftCounts[i];
            commandsIcons[i][0] = (level >= 0 && level <= 5) ? commandIcons[level] : null;
        }
        boolean[] flag = new boolean[selectList.itemCount()];
        for (byte i = 0; i < flag.length; i++) {
            flag[i] = false;
        }
        selectList.setContent(commandsIcons, commands, commandsColors, flag);
        menu.attachItems(((Widget) selectList).children);
        menu.kind = 3;
    }

    private void setupActivityMenu(String[] items) {
        // The layout is reused only when a menu exists and mode is 130, so that screen keeps its
        // selection. Otherwise it is reloaded with row 0 selected.
        if (menu == null || mode != 130) {
            menu = new ResourceFile();
            menu.load("/data/ui/Activity.bin");
            menu.select((byte) 0);
        }
        menu.kind = 2;
        Cell cell = getAbilityItem(0);
        cell.setItems(items, null);
        // listMode 1 is used when the session has a bonus, 0 otherwise.
        cell.listMode = (byte) (gameState.hasBonus ? 1 : 0);
    }

    private void drawCountdown(Graphics g) {
        Draw.drawHeader(this.gameState.playerName, g);
        int lineHeight = Config.lineHeight;
        if (0 == pageIndex) {
            Graphics fx = g;
            int selectedTab = 28;
            Font font = Config.font;
            byte timer;
            // The display shows maxAnswers while it is positive, else usedAnswers. It turns to the
            // highlight colour above 5 seconds.
            if (this.gameState.maxAnswers > 0) {
                timer = this.gameState.maxAnswers;
            } else {
                timer = this.gameState.usedAnswers;
            }
            int color = timer > 5 ? 14327619 : Colors.palette[4];
            String secondsLabel = "Gi\u00e2y";
            // The header is right-aligned at x 227 and built right to left. width adds up each
            // piece already drawn, so the next piece ends where the last began.
            Draw.drawText("Gi\u00e2y", 227, selectedTab, Config.dateFontSize, -1, color, fx);
            int width = font.stringWidth(secondsLabel);
            Draw.drawText(String.valueOf(timer), 227 - width, selectedTab, Config.dateFontSize, -1, color, fx);
            String remainingLabel = "Th\u01a1\u0300i gian co\u0300n la\u0323i";
            width += font.stringWidth(String.valueOf(timer));
            Draw.drawText(remainingLabel, 227 - width, selectedTab, Config.dateFontSize, -1, color, fx);
            width += font.stringWidth(remainingLabel);
            Draw.drawText(this.gameState.maxAnswers > 0 ? "Th\u01a1\u0300i gian xem \u0111\u00ea\u0300"
                    : "Th\u01a1\u0300i gian tra\u0309 l\u01a1\u0300i", 227 - width, selectedTab, Config.dateFontSize, -1, color, fx);
            int y = lineHeight + 28;
            if (this.gameState.usedAnswers > 0) {
                if (this.gameState.pendingAnswer) {
                    Draw.fillBar(13, y, 214, (short) (296 - lineHeight * 3 - y - 8), -1, g);
                    int textY = y + lineHeight;
                    if (this.gameState.usedAnswers > 3) {
                        Draw.drawText("Ha\u0303y \u0111\u01a1\u0323i k\u00ea\u0301t qua\u0309", 120, textY, Config.textFontSize, -1, 14327619,
                                g);
                    } else {
                        // The shown score is taken from bonusPoints only while the answer is
                        // pending and usedAnswers is 1 to 3.
                        this.gameState.reserved2 = this.gameState.bonusPoints;
                        Draw.drawText(rumorText, 120, textY, Config.textFontSize, -1, 14327619, g);
                        Draw.drawText(hintText.substring(0, calendarColumns), 120, textY + lineHeight * 2, Config.textFontSize, -1, 14327619, g);
                    }
                } else {
                    drawTimedLine(13, y, lineHeight, g, this.gameState.category);
                }
                short scoreY = (short) (296 - lineHeight * 3 - 2);
                fx.setColor(14327619);
                fx.fillRect(13, scoreY - 2, 214, 2);
                fx.fillRect(13, scoreY + lineHeight + 2, 214, 2);
                String scoreLabel = "Ti\u0301ch \u0111i\u00ea\u0309m hi\u00ea\u0323n ta\u0323i:";
                int width2 = font.stringWidth(scoreLabel);
                Draw.drawText(scoreLabel, 13, scoreY, Config.smallFontSize, -1, 14327619, fx);
                Draw.drawText(String.valueOf(this.gameState.reserved2), width2 + 13, scoreY, Config.smallFontSize, -1, 14327619, fx);
                String rankSuffix = "Th\u01b0\u0301";
                Draw.drawText("Th\u01b0\u0301", 227, scoreY, Config.dateFontSize, -1, 14327619, fx);
                int width3 = font.stringWidth(rankSuffix);
                Draw.drawText(this.gameState.scoreText, 227 - width3, scoreY, Config.dateFontSize, -1, 14327619, fx);
                Draw.drawText("X\u00ea\u0301p ha\u0323ng hi\u00ea\u0323n ta\u0323i: th\u01b0\u0301",
                        227 - (width3 + font.stringWidth(this.gameState.scoreText)), scoreY, Config.dateFontSize, -1, 14327619, fx);
                drawBonusInfo(13, scoreY + (lineHeight + 2), lineHeight, g);
            } else {
                drawBonusInfo(13, (short) (296 - lineHeight * 2 - 2), lineHeight, g);
                Draw.drawOptions(g, hintText.substring(0, calendarColumns), null, null);
            }
            // The hint grows by one character per frame, from 4 up to hintText.length() - 1, then
            // wraps back to 4. hintText needs more than 4 characters, or substring(0,
            // calendarColumns) throws.
            calendarColumns = ++calendarColumns >= hintText.length() ? (byte) 4 : calendarColumns;
            Draw.drawNote("Phi\u0301m gi\u01b0\u0303a cho\u0323n phi\u0301m tra\u0301i n\u00f4\u0323p", g);
        } else if (1 == pageIndex) {
            Draw.drawPrompt(g, "Thoa\u0301t hoa\u0323t \u0111\u00f4\u0323ng?", (byte) 3);
        }
        // frame time is summed up so that the active timer drops once per second
        GameScreen mainScreen = this;
        // maxAnswers counts down first. usedAnswers only starts counting once maxAnswers has
        // reached 0.
        if (mainScreen.gameState.maxAnswers > 0) {
            if (mainScreen.tickCount >= 1000) {
                mainScreen.tickCount = 0;
                // The clamp keeps the byte at 0 or above. The branch is only entered while the
                // value is positive.
                mainScreen.gameState.maxAnswers = --mainScreen.gameState.maxAnswers < 0 ? (byte) 0 : mainScreen.gameState.maxAnswers;
                return;
            }
            mainScreen.tickCount += barWidth;
            return;
        }
        if (mainScreen.gameState.usedAnswers > 0) {
            if (mainScreen.tickCount >= 1000) {
                mainScreen.tickCount = 0;
                mainScreen.gameState.usedAnswers = --mainScreen.gameState.usedAnswers < 0 ? (byte) 0 : mainScreen.gameState.usedAnswers;
                return;
            }
            mainScreen.tickCount += barWidth;
        }
    }

    private void drawTimedLine(int col, int screenHeights, int threshold2, Graphics fx2, String threshold3) {
        if (null == threshold3) {
            return;
        }
        int rows = Draw.drawTextWidth(threshold3, 13, screenHeights,
                14327619, fx2);
        Cell tmp = getAbilityItem(0);
        // The list is laid out again only when its y changes, not on every frame.
        if (((Widget) tmp).y != (short) (screenHeights + threshold2 * rows)) {
            ((Widget) tmp).y = (short) (screenHeights + threshold2 * rows);
            tmp.adjustLayout();
        }
        // The body fills the space down to 8 px above the 296 px bottom, minus the text rows'
        // height once more.
        tmp.bodyHeight = (short) (296 - rows * threshold2 - ((Widget) tmp).y - 8);
        menu.paint(fx2);
    }

    private void drawBonusInfo(int col, int screenHeights, int threshold2, Graphics fx2) {
        Font font = Config.font;
        String buffer = hintUsed
                ? "\u0110a\u0303 ki\u0301ch hoa\u0323t ti\u0301ch \u0111i\u00ea\u0309m nh\u00e2n \u0111\u00f4i co\u0300n la\u0323i"
                : "Phi\u0301m 7 ki\u0301ch hoa\u0323t nh\u00e2n \u0111\u00f4i co\u0300n la\u0323i";
        int width = font.stringWidth(buffer);
        // A count above 0 uses the highlight colour, and 0 uses the dimmer palette colour.
        int color = this.gameState.debuffMode > 0 ? 14327619 : Colors.palette[1];
        Draw.drawText(buffer, 13, screenHeights, Config.smallFontSize, -1, color, fx2);
        Draw.drawText(String.valueOf(this.gameState.debuffMode), width + 13, screenHeights, Config.smallFontSize, -1, color, fx2);
        // The suffix is placed one digit-width ('7') after the count, so the layout assumes a
        // one-digit count.
        Draw.drawText("L\u00e2\u0300n", width + font.charWidth('7') + 13, screenHeights, Config.smallFontSize, -1, color, fx2);
        screenHeights += threshold2;
        buffer = "Phi\u0301m 9 ki\u0301ch hoa\u0323t t\u01b0\u0323 \u0111\u00f4\u0323ng tra\u0309 l\u01a1\u0300i co\u0300n la\u0323i";
        width = font.stringWidth(buffer);
        color = this.gameState.buffMode > 0 ? 14327619 : Colors.palette[1];
        Draw.drawText(buffer, 13, screenHeights, Config.smallFontSize, -1, color, fx2);
        Draw.drawText(String.valueOf(this.gameState.buffMode), width + 13, screenHeights, Config.smallFontSize, -1, color, fx2);
        Draw.drawText("L\u00e2\u0300n", width + font.charWidth('7') + 13, screenHeights, Config.smallFontSize, -1, color, fx2);
    }
}
