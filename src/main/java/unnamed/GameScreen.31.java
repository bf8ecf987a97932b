package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements InputHandler, Runnable {
    public int frameDelay = 40;
    byte pageIndex;
    private final int cellSize = GameConfig.lineHeight;
    private final int rowHeight = GameConfig.rowHeight;
    public PlayerState player;
    boolean dialogOpen;
    HelpBook menu;
    HelpBook detailPanel2;
    private HelpBook backupRing;
    OptionMenu optionMenu;
    private OptionMenu confirmMenu;
    GameWorld gameState;
    private MenuController cursor;
    Inventory inventory;
    boolean active = true;
    /**
     * The key starts at -1000, a code that none of the handlers here react to.
     */
    private volatile int pendingKey = -1000;
    private volatile boolean closed = false;
    short screenId = 7;
    short pendingAction3;
    boolean visible = true;
    public short mode;
    private short level;
    public byte phase;
    public static byte selectedIndex;
    public byte state;
    public byte pageIndex3;
    private Graphics graphics;
    private Options dialog = null;
    public static int itemsPerPage = 10;
    public static int barWidth = 100;
    public final String[] mapLabels = {"Chu\u0309", "Bi\u0323", "Vo\u0300ng sa\u0301ng"};
    public short selectedRow;
    public Item2[] itemSlots = new Item2[10];
    BagSlot editor;
    private MenuEntry inventoryView;
    private byte cursorRow = 0;
    ShopListContainer stallSlot = null;
    private byte columnIndex = 0;
    public int[] counts2;
    private ChatPanel chatPanel = new ChatPanel();
    public short[] priceTable;
    private byte dialogState2 = 0;
    private String[][] answerTable;
    private int currentPage = 0;
    private boolean[] checked;
    private Vector messages = new Vector<>();
    private boolean batchMode = false;
    /** 268 像素高的区域内可显示的行数减一 */
    private static final byte LEVEL_CAP = (byte) (268 / GameConfig.lineHeight - 1);
    private String[] hintLabels = {"KH\u00f4ng"};
    private byte battleState = 0;
    private byte actionCount = 0;
    boolean hintUsed = false;
    String[] pendingNames;
    private int groupOffset = 0;
    public byte alignment = 0;
    public byte commandSet;
    public Skill[] buttons;
    private byte armorSlot = 0;
    private byte accessorySlot = 0;
    private boolean firstTime = true;

    private void handleQuestionKey() {
        if (this.phase == 0) {
            // The menu is updated with every key before the switch, so cursor movement still
            // applies on the keys handled below.
            this.menu.update(this.pendingKey);
            byte b = 0;
            final ChoiceItem choice = getAbilityItem(0);
            switch (this.pendingKey) {
                case -7: {
                    this.phase = 1;
                    return;
                }
                case -6: {
                    // While an answer is pending, the submit, hint and automatic-answer keys are
                    // ignored. This keeps a second answer from going out before the first is
                    // settled. The flag is set only when the send reports success.
                    if (this.gameState.pendingAnswer) {
                        return;
                    }
                    final byte[] answers;
                    // 把选中的答案编码成位掩码
                    if ((answers = choice.getAnswers()) != null) {
                        for (byte b2 = 0; b2 < answers.length; ++b2) {
                            if (answers[b2] != -1) {
                                // Each chosen answer index a sets bit 7 - a, so index 0 is the top
                                // bit. For example, answers {0, 2} give 0x80 | 0x20 = 0xA0, which
                                // is -96 as a byte. Entries equal to -1 are unused slots and add
                                // no bit.
                                b |= 1 << 7 - answers[b2];
                            }
                        }
                    }
                    // An empty mask means nothing was chosen, so the message is shown and nothing
                    // is sent.
                    if (b != 0) {
                        // The answer mode is 2 while the hint toggle is on, and 0 otherwise. Mode
                        // 1 is sent only by the automatic-answer key below, with an empty mask.
                        final int n = this.hintUsed ? 2 : 0;
                        if (this.gameState.sendAnswerAction((byte) n, b, this.gameState.usedAnswers)) {
                            this.gameState.pendingAnswer = true;
                            return;
                        }
                        this.gameState.messageBox.show("G\u01b0\u0309i \u0111a\u0301p a\u0301n th\u00e2\u0301t ba\u0323i");
                        return;
                    } else {
                        this.gameState.messageBox.show("Phi\u0301m gi\u01b0\u0303a cho\u0323n \u0111a\u0301p a\u0301n");
                        return;
                    }
                }
                case 55: {
                    if (this.gameState.pendingAnswer) {
                        return;
                    }
                    // Key 55 (KEY_NUM7) toggles the hint only while debuffMode is positive.
                    // Otherwise it does nothing.
                    if (this.gameState.debuffMode > 0) {
                        this.hintUsed = !this.hintUsed;
                        return;
                    }
                    break;
                }
                case 57: {
                    if (this.gameState.pendingAnswer) {
                        return;
                    }
                    // Key 57 (KEY_NUM9) sends an automatic answer only while buffMode is positive.
                    // Otherwise a message is shown.
                    if (this.gameState.buffMode > 0) {
                        if (this.gameState.sendAnswerAction((byte) 1, (byte) 0, this.gameState.usedAnswers)) {
                            this.gameState.pendingAnswer = true;
                            return;
                        }
                        this.gameState.messageBox.show("G\u01b0\u0309i \u0111a\u0301p a\u0301n th\u00e2\u0301t ba\u0323i");
                        return;
                    } else {
                        this.gameState.messageBox.show("C\u01a1 h\u00f4\u0323i t\u01b0\u0323 \u0111\u00f4\u0323ng tra\u0309 l\u01a1\u0300i \u0111a\u0303 h\u00ea\u0301t");
                        break;
                    }
                }
            }
            return;
        }
        if (this.phase == 1) {
            switch (this.pendingKey) {
                case -7: {
                    this.phase = 0;
                    break;
                }
                // In phase 1, either confirm key reports ready and returns to the main screen. -7
                // goes back to answering.
                case -5:
                case -6: {
                    this.gameState.sendReady(true);
                    this.setScreen((short) 10, true);
                }
            }
        }
    }

    private void handleAnswerKey() {
        if (this.menu == null) {
            return;
        }
        this.menu.update(this.pendingKey);
        if (this.pendingKey == -6 || this.pendingKey == -5) {
            // With no answer chosen, a message is shown and nothing is judged.
            if (this.getAbilityItem(0).getAnswers() == null) {
                this.gameState.messageBox.show("Ba\u0323n ch\u01b0a cho\u0323n \u0111a\u0301p a\u0301n");
            } else if (this.menu.errorCount == 0) {
                // The first chosen answer must equal the expected value for the current sub-topic.
                // The static selectedIndex walks through subTopics one step per correct answer.
                if (this.getAbilityItem(0).getAnswers()[0] == this.gameState.subTopicCounts[GameScreen.selectedIndex]) {
                    if (GameScreen.selectedIndex < this.gameState.subTopicCounts.length) {
                        // After the last sub-topic, the screen leaves and the tables are cleared,
                        // but only if sendPing succeeds. On failure the index stays at the end and
                        // the screen stays put.
                        if (++GameScreen.selectedIndex == this.gameState.subTopicCounts.length) {
                            if (this.gameState.sendPing()) {
                                this.setScreen((short) 10, true);
                                this.gameState.clearTables();
                            }
                        } else {
                            this.showDialog(this.gameState.subTopics[GameScreen.selectedIndex]);
                        }
                    }
                } else {
                    this.gameState.messageBox.show("Tra\u0309 l\u01a1\u0300i sai, tra\u0309 l\u01a1\u0300i la\u0323i");
                }
            }
        } else if (this.pendingKey == -7) {
            // Leaving clears the world's question tables along with the screen change.
            this.setScreen((short) 10, true);
            this.gameState.clearTables();
        }
        if (this.menu != null) {
            this.menu.refresh();
        }
    }

    private void drawQuestionTitle() {
        Painter.drawHeader("Nhi\u00ea\u0323m vu\u0323 ho\u0309i \u0111a\u0301p", this.graphics);
        if (this.gameState.topics != null) {
            this.drawTimedLine(13, 28, this.cellSize + 2, this.graphics, this.gameState.topics[GameScreen.selectedIndex]);
        }
    }

    private void drawHint(final Graphics graphics) {
        Painter.drawHeader("Tra ho\u0309i", graphics);
        this.drawTimedLine(13, 28, this.cellSize + 2, graphics, this.gameState.category);
    }

    private void handleSubmitKey() {
        if (this.state == 0) {
            if (this.pendingKey == -6) {
                if (this.getAbilityItem(0).getAnswers() == null) {
                    this.gameState.messageBox.show("Ba\u0323n ch\u01b0a cho\u0323n \u0111a\u0301p a\u0301n");
                } else {
                    final ChoiceItem choice;
                    String substring;
                    // The first two characters of the label are dropped before the text match. If
                    // the option matches, a text-input dialog opens instead of sending the answer.
                    if ((substring = (choice = getAbilityItem(0)).labels[choice.index].substring(2)).equals("Kha\u0301c")) {
                        this.openDialog(32, false, null, 0);
                    } else {
                        byte b = 0;
                        final byte[] answers;
                        if ((answers = choice.getAnswers()) != null) {
                            for (byte b2 = 0; b2 < answers.length; ++b2) {
                                if (answers[b2] != -1) {
                                    b |= 1 << 7 - answers[b2];
                                }
                            }
                        }
                        // The text sent is the choice at the first chosen answer index, together
                        // with the same bit mask as in the question screen.
                        this.gameState.sendTextAction((byte) 0, b, this.gameState.choices[this.getAbilityItem(0).getAnswers()[0]]);
                    }
                }
            } else if (this.pendingKey == -7) {
                this.setScreen((short) 10, true);
                this.gameState.clearTables();
            } else {
                this.menu.update(this.pendingKey);
                String substring2;
                final ChoiceItem choice2;
                if (this.menu.errorCount == 0 && (substring2 = (choice2 = getAbilityItem(0)).labels[choice2.index].substring(2)).equals("Kha\u0301c")) {
                    this.openDialog(32, false, null, 0);
                }
            }
            if (this.menu != null) {
                this.menu.refresh();
            }
        }
    }

    public final boolean isIdle() {
        // Idle means the main screen (10) with none of the world's busy, effect or status flags
        // set.
        if (this.screenId == 10 && !this.gameState.effectActive && !this.gameState.inGuild && !this.gameState.isDead && !this.gameState.isStunned && !this.gameState.dirty && !this.gameState.isRooted && !this.gameState.buffActive
                && !this.gameState.isProtected) {
            return true;
        }
        return false;
    }

    public final boolean isClosed() {
        return this.closed;
    }

    private void initQuestionScreen() {
        (this.menu = new HelpBook()).load("/data/ui/commList1.bin");
        final HelpBook menu = this.menu;
        menu.width = 268;
        menu.layout = HelpBook.MODE_LIST;
        // pendingNames is used once. Each name fills only column 0 of its row, every row starts
        // unchecked, and the list is cleared afterwards even if it was null.
        if (this.pendingNames != null) {
            final TabPage costItem = this.getCostItem(0);
            final String[][] array = new String[this.pendingNames.length][costItem.columnCount()];
            final boolean[] array2 = new boolean[this.pendingNames.length];
            for (int i = 0; i < array.length; ++i) {
                array[i][0] = this.pendingNames[i];
                array2[i] = false;
            }
            costItem.setRows(null, array, null, array2);
            this.menu.setContent(((MenuEntry) costItem).content);
        }
        this.pendingNames = null;
    }

    private void drawLevelUp(final Graphics graphics) {
        Painter.drawHeader("C\u1ea5p \u0111\u1ed9 ph\u1ed3n vinh", graphics);
        Painter.drawBackground((byte) -1, (byte) 1, graphics);
        if (this.dialogOpen) {
            Painter.drawText(this.gameState.detailText, 10, 33, 7590856, graphics);
            return;
        }
        this.menu.paint(graphics);
        Painter.drawNote("Phi\u0301m 0 ki\u00ea\u0309m tra", graphics);
    }

    private void handleResultKey() {
        // While the detail text is shown, every key except -7 is ignored. -7 closes the text and
        // drops it.
        if (this.dialogOpen) {
            if (this.pendingKey == -7) {
                this.dialogOpen = false;
                this.gameState.detailText = null;
            }
        } else if (this.pendingKey == -7) {
            this.setScreen(this.pendingAction3, true);
        } else if (this.pendingKey == 48) {
            final byte headerIndex;
            // Key 48 (KEY_NUM0) sends the selected row's value as the header index instead of
            // moving the menu.
            this.gameState.setHeaderIndex(headerIndex = (byte) this.getCostItem(0).getSelectedValue());
        } else {
            this.menu.update(this.pendingKey);
        }
    }

    private void openMainScreen() {
        if (this.menu != null) {
            // The old book is disposed before the world supplies a new one, so two are never held
            // at once.
            this.menu.dispose();
            this.menu = null;
        }
        this.menu = this.gameState.loadHelpBook();
    }

    private void drawChapter(final Graphics graphics) {
        Painter.drawHeader("Chi\u00ea\u0301n tr\u01b0\u01a1\u0300ng", graphics);
        Painter.drawBackground((byte) -1, (byte) 1, graphics);
        if (this.menu != null) {
            this.menu.paint(graphics);
        }
    }

    private void handleCommandKey() {
        if (this.pendingKey == -7) {
            this.setScreen(this.selectedRow, true);
        } else if (this.menu != null) {
            this.menu.update(this.pendingKey);
        }
    }

    private void drawDetails(final Graphics graphics) {
        if (this.state == 0) {
            String s = "Hoa\u0300";
            if (this.gameState.battleResult == 0) {
                s = "Th\u00e2\u0301t ba\u0323i";
            } else if (this.gameState.battleResult == 1) {
                s = "Th\u0103\u0301ng";
            }
            Painter.drawHeader(s, graphics);
            Painter.drawBackground((byte) 2, (byte) 1, graphics);
            if (this.backupRing != null) {
                this.backupRing.paint(graphics);
            }
            if (this.optionMenu != null) {
                this.optionMenu.paint(graphics);
            }
        } else if (this.state == 1) {
            final String s2 = (this.gameState.detailSide == 0) ? "Chi ti\u00ea\u0301t b\u00ean t\u00f4i" : "Chi ti\u00ea\u0301t b\u00ean \u0111i\u0323ch";
            Painter.drawHeader(s2, graphics);
            Painter.drawBackground((byte) 21, (byte) 1, graphics);
            if (this.detailPanel2 != null) {
                this.detailPanel2.paint(graphics);
            }
            Painter.drawNote(new StringBuffer().append(this.gameState.pageNumber).append("/").append(this.gameState.pageTotal).toString(), graphics);
        } else if (this.state == 2) {
            this.paintDetails(graphics);
        }
    }

    private void handleMenuKey2() {
        if (this.state == 0) {
            if (this.optionMenu != null) {
                this.optionMenu.update(this.pendingKey);
                byte selection;
                // A selection of -1 means nothing was chosen yet, and -2 means the menu was
                // cancelled and is closed. Choices 0 and 1 ask for page 1 of the matching side.
                if ((selection = this.optionMenu.getSelection()) != -1) {
                    if (selection == -2) {
                        this.optionMenu.close();
                        this.optionMenu = null;
                    } else {
                        switch (selection) {
                            case 0: {
                                this.gameState.sendPageChange((byte) 0, GameConfig.pageSize, (short) 1);
                                break;
                            }
                            case 1: {
                                this.gameState.sendPageChange((byte) 1, GameConfig.pageSize, (short) 1);
                                break;
                            }
                        }
                    }
                }
                if (this.optionMenu != null) {
                    this.optionMenu.refresh();
                }
                return;
            }
            if (this.pendingKey == -6) {
                this.optionMenu = new OptionMenu(new String[]{"Chi ti\u00ea\u0301t b\u00ean t\u00f4i", "Chi ti\u00ea\u0301t b\u00ean \u0111i\u0323ch"});
                return;
            }
            if (this.pendingKey == -7) {
                this.setScreen((short) 10, true);
                return;
            }
            if (this.backupRing != null) {
                this.backupRing.update(this.pendingKey);
            }
        } else if (this.state == 1) {
            // Going back frees the detail panel, returns to the summary state and resets the
            // world's selection.
            if (this.pendingKey == -7) {
                if (this.detailPanel2 != null) {
                    this.detailPanel2.dispose();
                    this.detailPanel2 = null;
                }
                this.state = 0;
                this.gameState.resetSelection();
            } else {
                if (this.detailPanel2 == null) {
                    return;
                }
                // Key -6 or key 48 (KEY_NUM0) invites the name on the selected row, with the level
                // stored at the same index.
                if (this.pendingKey == -6 || this.pendingKey == 48) {
                    final TabPage tabPage;
                    final short row = (tabPage = (TabPage) this.detailPanel2.getItem((byte) 0)).getSelectedValue();
                    final int n = this.gameState.levels[row];
                    final String s = this.gameState.labelsByIndex[row];
                    this.gameState.sendInviteByName(s, n);
                } else if (this.pendingKey == -3) {
                    final short pageNumber;
                    // Paging is kept within 1 to pageTotal. A request is sent only when a
                    // neighbouring page exists, and the page number shown changes only when
                    // gameState updates it.
                    if ((pageNumber = this.gameState.pageNumber) > 1) {
                        this.gameState.sendPageChange(this.gameState.detailSide, GameConfig.pageSize, (short) (pageNumber - 1));
                    }
                } else if (this.pendingKey == -4) {
                    final short pageNumber2;
                    if ((pageNumber2 = this.gameState.pageNumber) < this.gameState.pageTotal) {
                        this.gameState.sendPageChange(this.gameState.detailSide, GameConfig.pageSize, (short) (pageNumber2 + 1));
                    }
                } else {
                    this.detailPanel2.update(this.pendingKey);
                }
            }
        } else if (this.state == 2) {
            // An open dialog takes the key first. Only if it does not consume the key do the back
            // and confirm keys return to state 1.
            if (this.tickDialog()) {
                return;
            }
            if (this.pendingKey == -7 || this.pendingKey == -6 || this.pendingKey == -5) {
                this.state = 1;
            } else {
                this.handleTargetKey(false);
            }
        }
    }

    private void drawSeedSelect(Graphics graphics) {
        Painter.drawHeader("Cho\u0323n gi\u00f4\u0301ng", graphics);
        Painter.drawBackground((byte) 0, (byte) 1, graphics);
        if (this.menu != null) {
            this.menu.paint(graphics);
        }
        Painter.drawFrameRect(graphics, 1, 28, 238, this.groupOffset - 5 - 28);
        Painter.drawText("Cho\u0323n gi\u00f4\u0301ng mu\u00f4\u0301n gieo", 8, 36, FontConfig.textColor, graphics);
    }

    private void handleSeedKey() {
        // The menu sees every key first, including back and confirm. The confirm path then reads
        // the cursor after that update.
        this.menu.update(this.pendingKey);
        if (this.pendingKey == -7) {
            this.setScreen(this.pendingAction3, true);
        }
        if (this.pendingKey == -6 || this.pendingKey == -5) {
            final BagSlot slot;
            // The slot under the menu cursor supplies the id that is sent.
            final byte slotId = (slot = getItemAt(this.menu.cursorIndex)).getId();
            this.gameState.sendSetLevel(slotId);
            this.setScreen((short) 10, true);
        }
    }

    public final void goBackToStart() {
        // Returns to screen 11 only when that is where the player came from. Every other origin
        // goes to the main screen 10.
        if (this.pendingAction3 == 11) {
            this.setScreen((short) 11, false);
        } else {
            this.setScreen((short) 10, false);
        }
    }

    private void drawSkillDetail(final Graphics graphics) {
        Painter.drawHeader("Luy\u00ea\u0323n thu\u0301 thu\u00e2\u0323t", graphics);
        GameScreen self;
        if ((self = this).menu != null) {
            self.menu.paint(self.graphics);
        }
        // This is the top of the info panel, 7 lines plus 4 pixels above y = 296. With a line
        // height of 20, n = 152 and the panel is 292 - 152 = 140 pixels tall.
        int n = 296 - 7 * GameConfig.lineHeight - 4;
        Painter.drawItemIcon(self.graphics, self.alignment, self.commandSet, 120, n - GameConfig.lineHeight / 2, false);
        Painter.drawPanel(4, n, 232, 292 - n, 2048595, self.graphics);
        final Image image = (Image) GameWorld.imageCache.get(String.valueOf(self.buttons[self.accessorySlot].iconId));
        n += 2;
        if (image != null) {
            self.graphics.drawImage(image, 8, n, 0);
        }
        Painter.drawTextAt(new StringBuffer().append(self.buttons[self.accessorySlot].name).append("[").append(self.buttons[self.accessorySlot].gender == 0 ? "Chu\u0309" : "Bi\u0323").append("]").toString(), 28, n, 0,
                -1, 7590856, self.graphics);
        n += GameConfig.lineHeight;
        Painter.drawTextAt(new StringBuffer().append("C\u00e2\u0301p hi\u00ea\u0323n ta\u0323i:").append(self.buttons[self.accessorySlot].levelValue).toString(), 8, n, 0, -1, FontConfig.labelColor, self.graphics);
        n += GameConfig.lineHeight;
        final int descHeight = 3 * GameConfig.lineHeight;
        Painter.drawBar(6, n, 228, descHeight, 0, 0, 2239288, -1, self.graphics);
        Painter.drawText(self.buttons[self.accessorySlot].descText, 8, n, FontConfig.descColor, self.graphics);
        String s = "Th\u0103ng c\u00e2\u0301p c\u00e2\u0300n:";
        n += descHeight;
        // Cost type 1 shows the cost as text after the label. Otherwise the cost is drawn as an
        // image, 4 pixels to the right of the label's width.
        if (Skill.costType == 1) {
            s = new StringBuffer().append(s).append(Skill.costText).toString();
        } else {
            final int costX = 8 + GameConfig.font.stringWidth(s) + 4;
            Painter.drawImageAt((Image) null, Skill.cost, costX, n, (byte) 2, 7590856, self.graphics);
        }
        Painter.drawTextAt(s, 8, n, 0, -1, 7590856, self.graphics);
        final String s2 = "\u0110\u00f4\u0323 tha\u0300nh tha\u0323o:";
        n += GameConfig.lineHeight;
        Painter.drawTextAt(s2, 8, n, 0, -1, 7590856, self.graphics);
        final int barX = 8 + GameConfig.font.stringWidth(s2);
        final int barW = 240 - barX - 10;
        final int barH = GameConfig.lineHeight - 4;
        Painter.drawBar(barX, n, barW, barH, 0, 0, FontConfig.barBackColor, -1, self.graphics);
        // Progress is in thousandths of the bar width. For example, progress 250 on a 150-pixel
        // bar fills 37 pixels.
        Painter.drawBar(barX, n, barW * self.buttons[self.accessorySlot].progress / 1000, barH, 0, 0, FontConfig.barFillColor, -1, self.graphics);
        Painter.drawTextAt(StringUtil.format(self.buttons[self.accessorySlot].progress, 1, (byte) 1), barX + barW / 2, n, 17, -1, FontConfig.textColor, self.graphics);
        Painter.drawSoftKeys("Th\u0103ng c\u00e2\u0301p", "Tr\u01a1\u0309 v\u00ea\u0300", graphics);
        // armorSlot 1 means the upgrade-confirm box is open over the detail view.
        if (this.armorSlot == 1) {
            final String s3 = "Th\u0103ng c\u00e2\u0301p c\u00e2\u0300n:";
            final int n2 = 120 - GameConfig.font.stringWidth(s3);
            Painter.drawConfirmBox(graphics, "Xa\u0301c nh\u00e2\u0323n mu\u00f4\u0301n th\u0103ng c\u00e2\u0301p ki\u0303 n\u0103ng na\u0300y?", "Xa\u0301c nh\u00e2\u0323n", "Tr\u01a1\u0309 v\u00ea\u0300", this.cellSize);
            final int n3 = 160 - (this.cellSize >> 1);
            Painter.drawTextAt(s3, n2, n3, 0, -1, 7590856, graphics);
            Painter.drawImageAt((Image) null, Skill.cost, n2 + GameConfig.font.stringWidth(s3) + 4, n3, (byte) 2, 7590856, graphics);
        }
    }

    public final Skill getCurrentSkill() {
        return this.buttons[this.accessorySlot];
    }

    private void handleSkillKey(final int n) {
        // armorSlot is a sub-state here: 0 is the skill list and 1 is the confirm box.
        switch (this.armorSlot) {
            case 0: {
                if (n == -7) {
                    this.firstTime = true;
                    this.accessorySlot = 0;
                    this.setScreen(this.pendingAction3, true);
                }
                if (n == -6 || n == -5) {
                    // With cost type 0, confirmation is asked only before the first upgrade. After
                    // the first confirm, later upgrades send at once until the player leaves with
                    // -7, which resets firstTime.
                    if (Skill.costType == 0 && this.firstTime) {
                        this.armorSlot = 1;
                    } else {
                        this.gameState.selectSkill(this.buttons[this.accessorySlot].skillId);
                    }
                }
                // Left and right move alignment within 0 to commandSet - 1. Each move tells the
                // server the new position and resets the selected skill to the first row.
                if (n == -3 && this.alignment > 0) {
                    --this.alignment;
                    this.gameState.sendHeroPosition();
                    this.accessorySlot = 0;
                }
                if (n == -4 && this.alignment + 1 < this.commandSet) {
                    ++this.alignment;
                    this.gameState.sendHeroPosition();
                    this.accessorySlot = 0;
                }
                if (this.menu != null) {
                    this.menu.update(n);
                    // The selected skill follows the list cursor after every key, so accessorySlot
                    // always indexes buttons through the menu's row index.
                    this.accessorySlot = (byte) this.getCostItem(0).getSelectedIndex();
                    break;
                }
                break;
            }
            case 1: {
                if (n == -7) {
                    this.armorSlot = 0;
                }
                if (n == -6) {
                    this.firstTime = false;
                    this.gameState.selectSkill(this.buttons[this.accessorySlot].skillId);
                    this.armorSlot = 0;
                    break;
                }
                break;
            }
        }
    }

    private void initSkillScreen() {
        (this.menu = new HelpBook()).load("/data/ui/commList2.bin");
        final TabPage costItem;
        (costItem = this.getCostItem(0)).setHeaders(new String[]{"T\u00ean ki\u0303 n\u0103ng", "C\u00e2\u0301p"});
        if (this.buttons != null) {
            final int[] array = {14327619};
            for (int i = 0; i < this.buttons.length; ++i) {
                // Icons not yet in the cache are requested by id. The row below is still built
                // now, so its image may be null until the icon arrives.
                if (this.buttons[i].iconId > -1 && !GameWorld.imageCache.containsKey(String.valueOf(this.buttons[i].iconId))) {
                    this.gameState.applyIdValue((byte) 5, this.buttons[i].iconId);
                }
                final TableRow[] array2 = new TableRow[costItem.columnCount()];
                // mapLabels is indexed by gender, so gender must be 0 to 2 here. The detail view
                // only tells apart 0 and everything else.
                final String[] array3 = {new StringBuffer().append(this.buttons[i].name).append("[").append(this.mapLabels[this.buttons[i].gender]).append("]").toString()};
                for (int j = 0; j < costItem.columnCount(); ++j) {
                    array2[j] = new TableRow(costItem);
                    if (j == 0) {
                        array2[j].set((Image) GameWorld.imageCache.get(String.valueOf(this.buttons[i].iconId)), array, array3, null, -1, -1, null, false);
                    } else {
                        // The second column shows the current level over the maximum level.
                        array2[j].set(null, array, new String[]{new StringBuffer().append(this.buttons[i].levelValue).append("/").append(this.buttons[i].maxLevel).toString()}, null, -1, -1, null, true);
                    }
                }
                costItem.addRow(array2);
            }
        }
        costItem.select(this.accessorySlot);
        this.menu.setContent(((MenuEntry) costItem).content);
        // The layout is set after the content is attached.
        this.menu.layout = 2;
    }

    /**
     * The package-level static accessors below give other classes access to private fields.
     */
    static String[] setHintLabels(final GameScreen gameScreen, final String[] array) {
        return gameScreen.hintLabels = array;
    }

    static Vector getEntries(final GameScreen gameScreen) {
        return gameScreen.messages;
    }

    static boolean isLoaded(final GameScreen gameScreen) {
        return gameScreen.batchMode;
    }

    static String[] getHintLabels(final GameScreen gameScreen) {
        return gameScreen.hintLabels;
    }

    static Graphics getGraphics2(final GameScreen gameScreen) {
        return gameScreen.graphics;
    }

    static boolean[] getChecked(final GameScreen gameScreen) {
        return gameScreen.checked;
    }

    static int getScrollOffset(final GameScreen gameScreen) {
        return gameScreen.currentPage;
    }

    static byte getCardCount() {
        return GameScreen.LEVEL_CAP;
    }
}
