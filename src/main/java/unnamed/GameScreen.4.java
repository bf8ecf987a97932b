package unnamed;

import app.game.data.Actions;
import app.game.data.Colors;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * GameCanvas sub-class.
 * 功能说明：游戏屏幕管理和绘制。
 *
 */
public final class GameScreen extends GameCanvas implements KeyHandler, Runnable {
  public int frameDelay = 40;
  private byte phase;
  byte step;
  private final int lineHeight = Config.lineHeight;

  public CharacterStats player;
  ResourceFile menu, detailPanel2;
  ChoiceMenu optionMenu;

  private ChoiceMenu confirmMenu;
  GameSession gameState;
  private Cursor cursor;

  /** User entered key. */
  private volatile int pendingKey = -1000;
  private volatile boolean closed = false,
      running2 = true;
  short pendingAction3;

  private byte pendingAction = 0;

  public short mode;
  public byte pageIndex;
  public static byte selectedIndex;
  public byte pageIndex2;
  private byte dialogState;
  public byte state;

  private static byte defaultTab = 0;
  private byte cursorIndex = 1;
  private int menuPos;

  public String statusText = "";
  String[] labels = new String[] {"", "", "", "", ""};
  private byte pendingAction2 = -1;
  private static byte KIND_NONE = 0, ACTION_UNEQUIP = 1, ACTION_ASSIGN_TO_SLOT = 2,
      ACTION_DROP = 3,
      ACTION_EXIT = 6, ACTION_VIEW_STATS = 10, ACTION_REMOVE_ENTRY = 14;
  public static int barWidth = 100;
  private static int animationTick = 0;
  private int cursorTick = 0;

  private String[] acceptLabels = new String[] {"Loa\u0323i t\u01b0\u0323 \u0111\u00f4\u0323ng g\u01b0\u0309i", "Tra\u0323ng tha\u0301i"};

  private boolean running = false;
  private ItemSlot[] itemSlots2 = new ItemSlot[10];
  byte pageCount;

  private String[] actionLabels = new String[] {"H\u00ea\u0323 th\u00f4\u0301ng", "Chat", "Hi\u00ea\u0309n thi\u0323"};
  public boolean closeRequested = false;

  private CharacterStats detailPanel;

  private String[] numberedLabels;
  private byte actionCount = 0;
  private byte calendarColumns = 4;

  /**
   * hpBonus values 2, 4, 5 and 6 share one layout and 0 has its own; any other value leaves menu
   * untouched. The first load reads an index file whose entry number picks the table, and the
   * second load replaces it with that table's own source.
   */
  private void loadInfoPage() {
    switch (gameState.hpBonus) {
      case 4:
      case 5:
      case 6:
      case 2:
        menu.load("/data/ui/battleFieldInfo.bin");
        Candidate skillTable = getCostItem(menu.readIndex());
        menu.load(skillTable.source);
        menu.viewMode = ResourceFile.MODE_LIST;
        // The first two columns get a third of the width each and the last takes the remainder, so
        // the widths always add up to the table width. For example, width 230 gives 76, 76 and 78.
        short columnWidth1 = (short) (skillTable.width / 3);
        skillTable.setColumnWidths(
            new short[] {columnWidth1, columnWidth1,
                (short) (skillTable.width - columnWidth1 - columnWidth1)},
            skillTable.width);
        // Rows are sized by columnHeaders.length while the inner loop also runs to that length.
        // This requires columnCount() to be at least the header count and cellValues to have at
        // least that many rows.
        String[][] skillData = new String[gameState.columnHeaders.length][skillTable
            .columnCount()];
        for (int i = 0; i < skillData.length; i++) {
          for (int j = 0; j < gameState.columnHeaders.length; j++) {
            skillData[i][j] = gameState.cellValues[i][j];
          }
        }
        skillTable.setHeaders(gameState.columnHeaders);
        skillTable.setCells(null, skillData, null, null);
        // Only this layout carries a help page, as entry 0 of the first category's panel.
        Slot2 skillCategory = getBaseItem(0);
        ((HelpPage) skillCategory.panel.getEntry((byte) 0)).setText(gameState.helpText);
        break;

      case 0:
        menu.load("/data/ui/commList3.bin");
        Candidate statsTable = getCostItem(menu.readIndex());
        menu.load(statsTable.source);
        menu.viewMode = ResourceFile.MODE_LIST;
        short columnWidth2 = (short) (statsTable.width / 3);
        statsTable.setColumnWidths(
            new short[] {columnWidth2, columnWidth2,
                (short) (statsTable.width - columnWidth2 - columnWidth2)},
            statsTable.width);
        String[][] statsData = new String[gameState.columnHeaders.length][statsTable
            .columnCount()];
        for (int i = 0; i < statsData.length; i++) {
          for (int j = 0; j < gameState.columnHeaders.length; j++) {
            statsData[i][j] = gameState.cellValues[i][j];
          }
        }
        statsTable.setHeaders(gameState.columnHeaders);
        statsTable.setCells(null, statsData, null, null);
        break;
    }
  }

  private void buildCommandRows() {
    menu = new ResourceFile();
    menu.load("/data/ui/commList1.bin");
    Candidate rowTable = getCostItem(0);
    // Each rank title becomes a one-line row, and every row uses colour index 11.
    for (byte i = 0; i < gameState.rankTitles.length; i++) {
      Cell2 row = new Cell2(rowTable);
      row.setContent(null, new int[] {
          Colors.values[11],
          Colors.values[11]}, new String[] {gameState.rankTitles[i]},
          null, -1, -1, null, false);
      rowTable.addRows(new Cell2[] {row});
    }
  }

  private void fillNameColumn() {
    menu = new ResourceFile();
    menu.load("/data/ui/commList1.bin");
    Candidate nameTable = (Candidate) menu.getEntry((byte) 0);
    // The row count comes from nameEntries, but the text comes from rowLabels, so rowLabels must
    // be at least as long.
    String[][] cellData = new String[gameState.nameEntries.length][nameTable.columnCount()];
    boolean[] editable = new boolean[nameTable.columnCount()];
    for (byte i = 0; i < cellData.length; i++) {
      cellData[i][0] = gameState.rowLabels[i];
    }
    for (byte j = 0; j < editable.length; j++) {
      editable[j] = false;
    }
    // rowLabels is dropped once copied, so this method needs freshly received labels each time it
    // runs.
    gameState.rowLabels = null;
    nameTable.setCells(null, cellData, null, editable);
    menu.load(nameTable.source);
    menu.viewMode = 2;
  }

  private void handleKeyAction() {
    // select runs first so that currentIndex and the table selection reflect this key before any
    // branch reads them.
    menu.select(pendingKey);
    // Key -7 leaves the screen. It drops the name list and returns to the screen stored in
    // pendingAction3.
    if (pendingKey == -7) {
      gameState.nameEntries = null;
      setScreen(pendingAction3, true);
    } else if (pendingKey == -6 || pendingKey == -5) {
      Candidate nameTable = getCostItem(menu.currentIndex);
      gameState.selectName(gameState.nameEntries[nameTable.getSelectedIndex()]);
    } else if (pendingKey == 48) {
      Candidate skillTable = getCostItem(menu.currentIndex);
      gameState.sendIntCommand(skillTable.getSelectedIndex());
    }
  }


  private void buildCalendar() {
    byte calendarType = gameState.calendarType;
    int[][] activityNameIds = gameState.optionIds2;
    menu = new ResourceFile();
    menu.viewMode = ResourceFile.MODE_LIST;
    menu.load("/data/ui/Activity_Calendar.bin");

    // Row colours, indexed by each activity's status value.
    int[] statusColors =
        new int[] {Config.primaryColor, Config.accentColor, Config.mutedColor, 14327619};

    String[] tableHeaders;
    if (calendarType == 0) {
      tableHeaders = new String[] {"T\u00ean", "Th\u01a1\u0300i gian", "Tra\u0323ng tha\u0301i"};
    } else {
      tableHeaders = new String[] {"T\u00ean", "Th\u01a1\u0300i gian", "Tinh l\u01b0\u0323c"};
    }

    // With no days nothing is built, and the active entry and mode are not updated either.
    int dayCount = activityNameIds.length;
    if (dayCount > 0) {
      // Only calendar types 0 and 1 fill the tables. Other types keep the empty pages but still
      // get the mode set.
      if (gameState.calendarType == 1 || calendarType == 0) {
        // There are seven fixed day labels, so more than seven days would run past this array.
        String[] dayLabels = {"Chu\u0309 nh\u00e2\u0323t", "T2", "T3", "T4", "T5", "T6", "T7"};
        for (byte dayIndex = 0; dayIndex < dayCount; dayIndex++) {
          Slot2 daySlot = getBaseItem(dayIndex);
          daySlot.title = dayLabels[dayIndex];
          // The panel fills the space left below the day header and one text line, with a 2-pixel
          // gap.
          daySlot.panel.height = (short) (268 - daySlot.headerWidth - Config.lineHeight - 2);
          if (activityNameIds[dayIndex] != null && activityNameIds[dayIndex].length != 0) {
            int activityCount = activityNameIds[dayIndex].length;
            if (activityCount > 0) {
              Candidate activityTable = daySlot.getPanel(0);
              activityTable.setInnerWidth((short) (daySlot.panel.height - 4));
              activityTable.setHeaders(tableHeaders);
              byte[] statusIndices = gameState.optionFlags2[dayIndex];

              for (byte actIndex = 0; actIndex < activityCount; actIndex++) {
                Cell2[] cellRow = new Cell2[activityTable.columnCount()];
                for (int col = 0; col < activityTable.columnCount(); col++) {
                  cellRow[col] = new Cell2(activityTable);
                  // In type 0, column 2 shows one of two fixed labels chosen by whether answerGrid
                  // is 1, and cells are not editable. The other type shows recipe text in every
                  // column, and cells are editable.
                  if (this.gameState.calendarType == 0) {
                    cellRow[col].setContent(null, new int[] {
                        statusColors[statusIndices[actIndex]],
                        statusColors[statusIndices[actIndex]],
                        statusColors[statusIndices[actIndex]]}, new String[] {
                        col == 2
                            ? (gameState.answerGrid[dayIndex][actIndex] == 1 ? "M\u01a1\u0309" : "\u0110o\u0301ng") :
                            this.gameState.craftRecipes[dayIndex][actIndex][col]},
                        null, -1, -1, null, false);
                  } else {
                    String[] cellContent =
                        new String[] {this.gameState.craftRecipes[dayIndex][actIndex][col]};
                    cellRow[col].setContent(null, new int[] {
                        statusColors[statusIndices[actIndex]],
                        statusColors[statusIndices[actIndex]],
                        statusColors[statusIndices[actIndex]]}, cellContent, null, -1, -1, null,
                        true);
                  }
                }
                activityTable.addRows(cellRow);
              }
            }
          }
        }
      }
      UiElement activeEntry = menu.getEntry(menu.currentIndex);
      // Type 10 entries are Slot2 categories. The current one starts closed.
      if (activeEntry.type == 10) {
        ((Slot2) activeEntry).open = false;
      }
      menu.setMode(gameState.mode);
    }
  }

  /**
   * Rebuilds the selected row of the current day's calendar table.
   */
  public final void refreshCalendarCell() {
    int[] statusColors =
        new int[] {Config.primaryColor, Config.accentColor, Config.mutedColor, 14327619};

    Slot2 jobSlot = getBaseItem(menu.currentIndex);
    Candidate jobTable = jobSlot.getPanel(0);
    // This is the row picked in the current day's table, and it is also the row that setRows
    // replaces.
    short taskIndex = getBaseItem(menu.currentIndex).getPanel(0).getSelectedIndex();

    Cell2[] cells = new Cell2[jobTable.columnCount()];
    for (int j = 0; j < jobTable.columnCount(); j++) {
      cells[j] = new Cell2(jobTable);
      cells[j].setContent(null, new int[] {
          statusColors[gameState.optionFlags2[menu.currentIndex][taskIndex]],
          statusColors[gameState.optionFlags2[menu.currentIndex][taskIndex]],
          statusColors[gameState.optionFlags2[menu.currentIndex][taskIndex]]}, new String[] {
          j == 2
              ? (gameState.answerGrid[menu.currentIndex][taskIndex] == 1 ? "M\u01a1\u0309" : "\u0110o\u0301ng") :
              gameState.craftRecipes[menu.currentIndex][taskIndex][j]},
          null, -1, -1, null, false);
    }

    jobTable.setRows(cells, (byte) taskIndex);
  }

  private void loadCommandList() {
    menu = new ResourceFile();
    menu.load("/data/ui/commList1.bin");
    menu.height = 320;
    menu.viewMode = ResourceFile.MODE_GRID;
    Candidate noticeList = getCostItem(0);
    // The list shows five text lines at a time.
    noticeList.setHeight(5 * Config.lineHeight);
    // 文本内容
    String[][] cellData = new String[gameState.entryNames.length][noticeList.columnCount()];
    boolean[] editable = new boolean[gameState.entryNames.length];
    for (int i = 0; i < cellData.length; i++) {
      cellData[i][0] = gameState.entryNames[i];
      editable[i] = false;
    }
    noticeList.setCells(null, cellData, null, editable);
    // entryNames is released after copying, so a rebuild needs the data sent again.
    gameState.entryNames = null;
  }

  private void handleBackKey() {
    // The notice data is cleared only when leaving, because paintTitledList reads noticeLines
    // without a null check.
    if (pendingKey == -7) {
      gameState.noticeLines = null;
      gameState.banner = null;
      setScreen(pendingAction3, true);
    } else {
      menu.select(pendingKey);
    }

  }

  private void paintTitledList(Graphics g) {
    String title = "Ky\u0300 ng\u00f4\u0323";
    Draw.drawHeader("Ky\u0300 ng\u00f4\u0323", g);
    // 最外边框
    Draw.drawFrame((byte) -1, (byte) 1, g);
    // Line i is drawn at 28 + i*lineHeight + 4, and the rule goes 10 pixels below the last line's
    // slot. For example, with lineHeight 16 and 3 lines, the text sits at 32, 48 and 64 and the
    // rule at 86.
    int y = 28;
    for (int i = 0; i < gameState.noticeLines.length; i++) {
      // y坐标取标题下n个字符坐标
      Draw.drawLine(gameState.noticeLines[i], 20, y + i * Config.lineHeight + 4, 20, -1, 7590856, g);
    }
    g.setColor(7590856);
    g.fillRect(10, y + gameState.noticeLines.length * Config.lineHeight + 10, 220, 2);

    // 绘制表格
    menu.draw(g);
    // The banner is drawn after the table so it stays on top of it.
    if (gameState.banner != null) {
      gameState.banner.draw(g, 180, 93, 2, 3);
    }
  }

  /**
   * Each reference is nulled after closing, so a second call does nothing.
   */
  private void releaseScreens() {
    if (menu != null) {
      menu.close();
      menu = null;
    }
    if (detailPanel2 != null) {
      detailPanel2.close();
      detailPanel2 = null;
    }
    if (optionMenu != null) {
      optionMenu.dispose();
      optionMenu = null;
    }
    if (confirmMenu != null) {
      confirmMenu.dispose();
      confirmMenu = null;
    }
    if (detailPanel != null) {
      detailPanel.release();
      detailPanel = null;
    }
  }

  private void loadNumberedList() {
    // Each page holds visibleRows - 1 subtasks, and numbering continues across pages. For example,
    // with visibleRows 6 and pageIndex 2, the first row is numbered 11.
    byte subTaskOffset = (byte) (Config.visibleRows - 1);
    pageIndex = pageIndex;
    detailPanel2 = new ResourceFile();
    detailPanel2.load(
        (new StringBuffer().append("/data/ui/commList").append(gameState.columnCode).append(".bin")
            .toString()));
    detailPanel2.viewMode = 2;
    detailPanel2.panelTop = 57;
    // The panel runs from y 57 down to 295 inclusive, which gives a height of 239.
    detailPanel2.height = (short) (295 + 1 - detailPanel2.panelTop);
    Candidate taskList = (Candidate) detailPanel2.getEntry(detailPanel2.currentIndex);
    taskList.y = detailPanel2.panelTop;
    taskList.footerY = detailPanel2.height;
    // The second column is fixed at 100 pixels and the first takes the rest.
    taskList.setColumnWidths(
        new short[] {(short) (taskList.width - 100), 100}, taskList.width);
    taskList.setHeaders(gameState.listHeaders);

    state = 1;
    // cancelCode is used as the subtask count, so subtaskNames needs at least that many rows.
    byte taskCount = gameState.cancelCode;
    numberedLabels = new String[taskCount];

    for (int i = 0; i < taskCount; i++) {
      numberedLabels[i] =
          (new StringBuffer().append(subTaskOffset * pageIndex + i + 1)).append(".")
              .append(gameState.subtaskNames[i][0]).toString();
    }
    // A detailCode of 0 is raised to 1, and other values are kept.
    if (gameState.detailCode == 0) {
      gameState.detailCode++;
    }

    // Layout and mode are set before rows are added, and the panel is reloaded from the table's
    // source afterwards.
    taskList.layout();
    detailPanel2.setMode((byte) 0);
    int[] numberColors = new int[] {14327619};

    for (int i = 0; i < numberedLabels.length; i++) {
      Cell2[] rowCells = new Cell2[taskList.columnCount()];
      for (int j = 0; j < taskList.columnCount(); j++) {
        rowCells[j] = new Cell2(taskList);
        if (j == 0) {
          rowCells[j].setContent(null, numberColors, new String[] {numberedLabels[i]}, null, -1,
              -1, null, false);
        } else {
          rowCells[j].setContent(null, numberColors,
              new String[] {gameState.subtaskNames[i][j]}, null, -1, -1, null, false);
        }
      }
      taskList.addRows(rowCells);
    }
    detailPanel2.load(taskList.source);
  }

  private void loadMemberList() {
    menu = new ResourceFile();
    menu.load("/data/ui/commList2.bin");
    menu.viewMode = 2;
    menu.panelTop = 28;
    // The list runs from y 28 down to 295 inclusive, which gives a height of 268.
    menu.height = (short) (295 + 1 - menu.panelTop);
    Candidate memberList = (Candidate) menu.getEntry(menu.currentIndex);
    memberList.y = menu.panelTop;
    memberList.footerY = menu.height;
    memberList.setColumnWidths(
        new short[] {(short) (memberList.width - 80), 80}, memberList.width);
    memberList.setHeaders(acceptLabels);
    memberList.layout();
    menu.setMode((byte) 0);
    // 显示信息时所需的颜色
    int[] entryColors = new int[] {14327619};
    // flag is used as the row count, so optionPairs needs at least flag rows.
    for (int i = 0; i < gameState.flag; i++) {
      Cell2[] rowCells = new Cell2[memberList.columnCount()];
      for (int j = 0; j < memberList.columnCount(); j++) {
        rowCells[j] = new Cell2(memberList);
        int col = j;
        rowCells[j].setContent(null, entryColors,
            new String[] {gameState.optionPairs[i][col]}, null, -1, -1, null, false);
      }
      memberList.addRows(rowCells);
    }
    menu.load(memberList.source);
  }


  // 黑名单列表
  private void loadBlacklistPage() {
    menu = new ResourceFile();
    menu.load("/data/ui/FriendAndBlack.bin");
    LabelItem aiButton = getSpriteItem(0);
    aiButton.text = " [Th\u00eam danh sa\u0301ch \u0111en]";
    // The button width is measured from its text so that the whole label is selectable.
    aiButton.width =
        (short) Config.font.stringWidth(aiButton.text);
    // 黑名单内容
    Candidate contactTable = getCostItem(1);
    // Set cell values.
    for (int i = 0; i < gameState.pendingList.size(); i++) {
      Cell2[] rowCells = new Cell2[contactTable.columnCount()];
      DataRecord record = (DataRecord) gameState.pendingList.elementAt(i);
      for (int j = 0; j < contactTable.columnCount(); j++) {
        rowCells[j] = new Cell2(contactTable);
        // Grade 1 records are drawn white and others grey. Only the columns after the name are
        // editable.
        rowCells[j].setContent(null,
            new int[] {record.grade == 1 ? 0xffffff : 0x888888},
            new String[] {j == 0 ? record.name : "C\u00e2\u0301m"}, null, -1, -1, null, j != 0);
      }
      contactTable.addRows(rowCells);
    }
    menu.viewMode = 2;
  }

  private void loadFriendPage() {
    pageCount = gameState.friendListState;
    menu = new ResourceFile();
    menu.load("/data/ui/FriendAndBlack.bin");
    LabelItem aiButton = getSpriteItem(0);
    aiButton.text = " [Th\u00eam ba\u0323n]";
    aiButton.width =
        (short) Config.font.stringWidth(aiButton.text);
    Candidate contactTable = getCostItem(1);
    if (contactTable != null) {
      // Set cell values.
      for (int i = 0; i < gameState.pendingList.size(); i++) {
        Cell2[] rowCells = new Cell2[contactTable.columnCount()];
        DataRecord record = (DataRecord) gameState.pendingList.elementAt(i);
        for (int j = 0; j < contactTable.columnCount(); j++) {
          rowCells[j] = new Cell2(contactTable);
          // Map the record's kind and rank to an index into the status labels.
          byte friendIcon = record.kind;
          if (record.kind == 2) {
            friendIcon = (byte) (record.rank == 5 ? 2 : 3);
          } else if (record.kind == 4) {
            friendIcon = (byte) (record.rank == 7 ? 4 : 5);
          } else if (record.kind == 5) {
            friendIcon = (byte) 6;
          }
          rowCells[j].setContent(null,
              new int[] {record.grade == 1 ? 0xffffff : 0x888888},
              new String[] {j == 0 ? record.name : Actions.actionNames[0][friendIcon]}, null, -1,
              -1, null, j != 0);
        }
        contactTable.addRows(rowCells);
      }
    }
    menu.viewMode = 2;

    // In this case the page opens in mode 1 with no row selected, and state becomes 1.
    if (closeRequested) {
      menu.setMode((byte) 1);
      getCostItem(1).selection = -1;

      state = 1;
    }
  }

  private void loadContactTable() {
    menu = new ResourceFile();
    menu.load("/data/ui/commList3.bin");
    Candidate entryTable = (Candidate) menu.getEntry(menu.currentIndex);
    entryTable.setHeaders(new String[] {"T\u00ean ng\u01b0\u01a1\u0300i ch\u01a1i", "C\u00e2\u0301p", "Pha\u0301i"});
    if (gameState.pendingList2 != null) {
      for (int i = 0; i < gameState.pendingList2.size(); i++) {
        DataRecord record = (DataRecord) gameState.pendingList2.elementAt(i);
        Cell2[] rowCells = new Cell2[entryTable.columnCount()];
        String[] cellTexts = new String[] {record.name,
            record.grade == 1 ? (new StringBuffer().append("").append(record.count).toString())
                : "---",
            record.grade == 1 ? (new StringBuffer().append("").append(record.label).toString())
                : "---"};
        for (int j = 0; j < entryTable.columnCount(); j++) {
          rowCells[j] = new Cell2(entryTable);
          rowCells[j].setContent(null, new int[] {7590856},
              new String[] {cellTexts[j]}, null, -1, -1, null, j != 0);
        }
        entryTable.addRows(rowCells);
      }
    }
    menu.load(entryTable.source);
    menu.viewMode = 2;

    state = 0;
  }

  private void loadSkillList() {
    menu = new ResourceFile();
    menu.load("/data/ui/commList2.bin");
    Candidate skillTable = (Candidate) menu.getEntry((byte) 0);
    String[][] skillData = new String[gameState.skillNames.length][skillTable.columnCount()];
    int[][] skillColors = new int[skillData.length][skillTable.columnCount()];
    skillTable.setHeaders(new String[] {"Ki\u0303 n\u0103ng", "Phi\u0301 du\u0300ng"});

    skillTable.setColumnWidths(
        new short[] {(short) (skillTable.width - 100), 100}, skillTable.width);

    Image[][] iconGrid = new Image[skillData.length][skillTable.columnCount()];

    for (byte i = 0; i < skillData.length; i++) {
      int[] colorRow = new int[] {1301831};
      skillData[i][0] =
          new StringBuffer().append(gameState.skillNames[i]).append("(")
              .append(gameState.skillLevels2[i]).append("C\u00e2\u0301p)").toString();

      // Flag 2 and flag 1 each get their own colour, and any other flag keeps the default.
      if (2 == gameState.skillFlags2[i]) {
        colorRow = new int[] {12648102};
      } else if (1 == gameState.skillFlags2[i]) {
        colorRow = new int[] {16711680};
      }
      skillColors[i] = colorRow;
      // The cost is wrapped in the markup the table cell renders, not shown as plain text.
      skillData[i][1] =
          new StringBuffer().append("<$|0*")
              .append(gameState.skillCosts2[i])
              .append("|>").toString();
      // Icons are looked up in the shared cache by item id string and placed in column 0 only.
      Image skillIcon = (Image) GameSession.cache.get(
          String.valueOf(gameState.itemIds[i]));
      iconGrid[i][0] = skillIcon;
    }
    boolean[] editable = new boolean[skillTable.columnCount()];
    for (byte k = 0; k < skillTable.columnCount(); k++) {
      // Only column 0, the skill name, is not editable.
      editable[k] = k != 0;
    }
    // The header row is turned off before the cells are set.
    skillTable.hasHeader = false;
    skillTable.setCells(iconGrid, skillData, skillColors, editable);
    menu.load(skillTable.source);
    menu.viewMode = 2;
  }

  private void loadRankingList() {
    detailPanel2 = new ResourceFile();
    detailPanel2.load("/data/ui/commList3.bin");
    Candidate topplayers =
        (Candidate) detailPanel2.getEntry(detailPanel2.currentIndex);
    topplayers
        .setHeaders(new String[] {"T\u00ean ng\u01b0\u01a1\u0300i ch\u01a1i",
            "C\u00e2\u0301p", "Pha\u0301i"});
    // Rankings are refreshed before nameList is read. A null list leaves the table with headers
    // only.
    gameState.refreshRankings();
    if (gameState.nameList != null) {
      for (int i = 0; i < gameState.nameList.length; i++) {
        Cell2[] rowCells = new Cell2[topplayers.columnCount()];
        String[] cellTexts = new String[] {gameState.nameList[i],
            (new StringBuffer().append(gameState.shortValues[i]).append("")).toString(),
            Actions.factionNames[gameState.dataBytes[i]]};
        for (int j = 0; j < topplayers.columnCount(); j++) {
          rowCells[j] = new Cell2(topplayers);
          rowCells[j].setContent(null, new int[] {7590856},
              new String[] {cellTexts[j]}, null, -1, -1, null, j != 0);
        }
        topplayers.addRows(rowCells);
      }
    }

    detailPanel2.load(topplayers.source);
    detailPanel2.viewMode = 2;
  }

  private void loadSettingsPage() {
    menu = new ResourceFile();
    menu.load("/data/ui/SystemSet_Page.bin");
    int[] itemColors = new int[] {14327619};

    for (byte idx = 0; idx < actionLabels.length; idx++) {
      Slot2 sysSetCat = getBaseItem(idx);
      sysSetCat.title = actionLabels[idx];
      sysSetCat.panel.width = 240;
      sysSetCat.panel.height = (short) (268 - sysSetCat.headerWidth);
      Candidate setupTable1 =
          (Candidate) sysSetCat.panel.getEntry((byte) 0);
      // The table width is the panel width less the left offset on both sides, which keeps the
      // margins equal.
      setupTable1.width = (short) (240 - setupTable1.x * 2);
      setupTable1.setInnerWidth((short) (sysSetCat.panel.height - 4));

      for (int i = 0; i < Config.menuRows[idx].length; i++) {
        // A row whose first or second cell is a single space is treated as a placeholder and
        // skipped.
        if (Config.menuRows[idx][i][0].equals(" ")
            || Config.menuRows[idx][i][1].equals(" ")) {
          continue;
        }
        Cell2[] rowCells = new Cell2[setupTable1.columnCount()];
        for (int j = 0; j < setupTable1.columnCount(); j++) {
          rowCells[j] = new Cell2(setupTable1);
          rowCells[j].setContent(null, itemColors,
              new String[] {Config.menuRows[idx][i][j]}, null, -1, -1, null, j != 0);
        }
        setupTable1.addRows(rowCells);
      }
      // Each category panel is finished before the menu itself, and the first category opens
      // expanded.
      sysSetCat.panel.finish();
      if (idx == 0) {
        sysSetCat.open = true;
      }
    }
    menu.finish();
    menu.setMode((byte) 0);
  }
}
