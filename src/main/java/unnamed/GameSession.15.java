package unnamed;

import app.game.data.Actions;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads server packets from reader and applies them to player state, menus and message boxes. Each
 * handler must consume the packet's fields in wire order, even fields it discards.
 */
public final class GameSession {
  public GameScreen gameData;
  public ItemDatabase menu;
  public MessageBox messageBox;
  public ItemBank characterSheet;
  public GuildScreen2 actionPanel;
  ChatController objectManager;
  Inventory inventory2 = new Inventory();
  InputHandler inputHandler = new InputHandler(this);
  PlayerStats player = new PlayerStats();
  String statusText = "";
  public static byte MODE_WAIT = 2;
  public PacketBuffer reader = new PacketBuffer();
  public TaskTracker taskTracker;
  public TextListMenu currentEffect;
  /**
   * Indexed directly by slot bytes from the server, so a valid slot index is 0 to 20.
   */
  public Slot[] slots = new Slot[21];
  public byte flag;
  public byte status2;
  public Hashtable entries;
  public byte count;

  // Skills
  Item3[] skillRecords;
  String[] skillNames3;
  String[] skillDescs;
  int[] skillLevels;
  int[] skillCosts;
  int[] skillCooldowns;
  int[] skillRanges;
  /**
   * Despite its name, this holds the skill count in readSkillList and the received item count in
   * handleItemSuccess.
   */
  byte redrawNeeded;
  byte[] skillFlags;

  // Tasks
  public byte cancelCode;
  public byte detailCode;
  public int[] subtaskIds;
  public String[][] subtaskNames;
  byte columnCode;
  String[] rewardNames;
  byte classCode;

  // Options
  public byte optionCount;
  public byte optionMode;
  public String[][] optionPairs;
  public boolean[] optionFlags;
  public String noticeText;

  private String inviteText;
  short rewardAmount;
  byte rewardEntry;
  int currentSlot;
  public Vector menuItems;
  public Vector dialogItems;
  public Hashtable actorMap;
  private long[] timestamps;
  public byte menuCursor;
  private ActionMode scriptState;
  public short protocolVersion;
  public short battleCode;
  public Vector[] buckets;
  String[][][] textTables;
  SceneState sceneState;
  public DataPacket aiController;
  boolean aiEnabled;
  private int[] goldCosts;
  private int[] skillTimes;
  public int npcId;
  public byte direction2;

  private void handleItemSuccess() {
    setMode(MODE_WAIT);
    byte result;
    // Money and gold are only present when result is 1. Otherwise nothing further is read.
    if ((result = reader.readByte()) == 1) {
      redrawNeeded = reader.readByte();
      byte hasItem;
      // The hasItem byte is only on the wire when the count is nonzero, so the short-circuit also
      // decides whether it is read.
      if (redrawNeeded != 0 && (hasItem = reader.readByte()) == 1) {
        String itemName = reader.readString();
        short quantity = reader.readShort();
        // This trailing byte is consumed to keep the stream aligned. Its value is not used.
        reader.readByte();
        String text = itemName + "\u0110a\u0303 nh\u00e2\u0323n tha\u0300nh c\u00f4ng." + "S\u00f4\u0301 l\u01b0\u01a1\u0323ng:" + quantity + "\u3002";
        messageBox.showWithIcon(text, 237, 1);
      }
      player.money = reader.readLong();
      player.gold = reader.readInt();
      return;
    }
    messageBox.show("Xin l\u00f4\u0303i, ha\u0300nh trang \u0111\u00e2\u0300y.");
  }

  private void readSkillList() {
    setMode(MODE_WAIT);
    redrawNeeded = reader.readByte();
    // With a count of zero, all skill arrays keep their previous contents.
    if (redrawNeeded != 0) {
      skillRecords = new Item3[redrawNeeded];
      skillLevels = new int[redrawNeeded];
      skillNames3 = new String[redrawNeeded];
      skillDescs = new String[redrawNeeded];
      skillCosts = new int[redrawNeeded];
      skillCooldowns = new int[redrawNeeded];
      skillRanges = new int[redrawNeeded];
      skillFlags = new byte[redrawNeeded];
      for (int i = 0; i < redrawNeeded; i++) {
        // Each record begins with a byte that is read and discarded.
        reader.readByte();
        skillRecords[i] = readItemEntry(true);
        skillLevels[i] = reader.readInt();
        skillNames3[i] = reader.readString();
        skillDescs[i] = reader.readString();
        skillCosts[i] = reader.readInt();
        skillCooldowns[i] = reader.readInt();
        skillRanges[i] = reader.readInt();
        skillFlags[i] = reader.readByte();
      }
    }
  }

  public final void clearData() {
    cancelCode = 0;
    detailCode = 0;
    subtaskIds = null;
    subtaskNames = null;
    rewardNames = null;
    // References are dropped before the collection request so the task arrays can be reclaimed.
    System.gc();
  }

  private void readTaskDetails() {
    setMode(MODE_WAIT);
    classCode = reader.readByte();
    cancelCode = reader.readByte();
    // With a count of zero or less, the previous subtask arrays and detailCode are kept.
    if (cancelCode > 0) {
      detailCode = reader.readByte();
      columnCode = reader.readByte();
      byte hasHeaders;
      // columnCode still sizes each subtask row when no header names are sent. rewardNames is null
      // in that case.
      if ((hasHeaders = reader.readByte()) == 1) {
        rewardNames = new String[columnCode];
        for (byte column = 0; column < columnCode; column++)
          rewardNames[column] = reader.readString();
      } else rewardNames = null;
      subtaskIds = new int[cancelCode];
      subtaskNames = new String[cancelCode][columnCode];
      for (int i = 0; i < cancelCode; i++) {
        subtaskIds[i] = reader.readInt();
        for (byte column = 0; column < columnCode; column++)
          subtaskNames[i][column] = reader.readString();
      }
    }
  }

  // Mode 0 carries a single notice text instead of an option list
  private void readOptionList() {
    setMode(MODE_WAIT);
    optionMode = reader.readByte();
    // Mode 0 leaves optionPairs and optionFlags as they were.
    if (optionMode == 0) {
      noticeText = reader.readString();
      return;
    }
    optionCount = reader.readByte();
    optionPairs = new String[optionCount][2];
    optionFlags = new boolean[optionCount];
    for (int i = 0; i < optionCount; i++) {
      optionPairs[i][0] = reader.readString();
      optionFlags[i] = reader.readBoolean();
      // The second column is derived from the flag. setOptionFlag must keep the two in step.
      optionPairs[i][1] = optionFlags[i] ? "M\u01a1\u0309" : "\u0110o\u0301ng";
    }
  }

  public final void setOptionFlag(byte num, boolean flag) {
    // optionFlags has the same length as optionPairs because both are sized by optionCount. This
    // check therefore covers both arrays.
    if (num >= optionPairs.length)
      return;
    optionFlags[num] = flag;
    optionPairs[num][1] = (flag ? "M\u01a1\u0309" : "\u0110o\u0301ng");
  }

  private void handleInviteNotice() {
    setMode(MODE_WAIT);
    inviteText = reader.readString();
    if (inviteText == null) {
      messageBox.showPrompt("G\u01b0\u0309i th\u00e2\u0301t ba\u0323i, th\u01b0\u0309 la\u0323i.", 10000);
      return;
    }
    SmsSender smsSender = new SmsSender();
    smsSender.sendSms("T\u00f4i \u0111ang #T\u00fay giang h\u1ed3online#\uff0cl\u00e0 webgame MMORPG cho di \u0111\u1ed9ng hot v\u00e0 c\u00f3 \u0111\u1ea7u t\u01b0 nh\u1ea5t trong n\u0103m nay!Giao di\u1ec7n \u0111\u1eb9p,v\u00f4 s\u1ed1 MM!H\u00e3y mau tham gia.", inviteText, 1);
    messageBox.showPrompt("Tin t\u1ee9c \u0111\u00e3 \u0111\u01b0\u1ee3c g\u1eedi \u0111i,t\u00ean t\u00e0i kho\u1ea3n l\u00e0 s\u1ed1 di \u0111\u1ed9ng c\u1ee7a b\u1ea1n,pass l\u00e0 6 s\u1ed1 cu\u1ed1i trong d\u00e3y sdt.Sau khi nh\u1eadn tin nh\u1eafn ph\u1ea3n h\u1ed3i th\u00ec c\u00f3 th\u1ec3 ti\u1ebfn h\u00e0nh kh\u00f3a.T\u00fay giang h\u1ed3V\u1edbi m\u1ea1ng Xinlangweibo, n\u1ebfu th\u1eddi gian ch\u1edd h\u01a1i l\u00e2u c\u0169ng xin h\u00e3y nh\u1eabn n\u1ea1i.", 10000);
  }

  private void readRewardInfo() {
    setMode(MODE_WAIT);
    rewardAmount = reader.readShort();
    byte entryCount = reader.readByte();
    // Every entry is read to advance the stream, but only the last one stays in rewardEntry.
    for (int i = 0; i < entryCount; i++) {
      rewardEntry = reader.readByte();
    }
  }

  private void readMoneyChange() {
    long money = reader.readLong();
    int change;
    String text;
    // A change of 0 takes the loss branch.
    if ((change = reader.readInt()) > 0) {
      text = "Ba\u0323n nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c" + ValueFormat.formatMoney((long) change);
    } else {
      text = "Ba\u0323n m\u00e2\u0301t" + ValueFormat.formatMoney((long) -change);
    }
    player.money = money;
    // An open shop window has its own copy of money, which is only refreshed under protocol 30 on
    // screen type 3.
    if (protocolVersion == 30 && gameData.screenType == 3) {
      ((ShopWindow) gameData.windows.getWindow((byte) 7)).money = player.money;
    }
    // Money is already updated above, so the config flag only controls whether the notice is
    // shown.
    if (Config.isEnabled((byte) 1, (byte) 5)) {
      ActionMode notice;
      (notice = new ActionMode()).type = 7;
      notice.title = "";
      notice.setColor(0);
      notice.setText(text);
      showNotice(notice);
    }
  }

  private void readCouponChange() {
    int total = reader.readInt();
    short change;
    String text;
    if ((change = reader.readShort()) > 0) {
      text = "Ba\u0323n nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c:" + ValueFormat.formatCurrency(change, 1);
    } else {
      text = "Ba\u0323n m\u00e2\u0301t:" + ValueFormat.formatCurrency(-change, 1);
    }
    showMessage(text);
    player.coupons = total;
  }

  private void readGoldChange() {
    int total = reader.readInt();
    short change;
    String text;
    if ((change = reader.readShort()) > 0) {
      text = "Ba\u0323n nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c" + ValueFormat.formatCurrency(change, 0);
    } else {
      text = "Ba\u0323n m\u00e2\u0301t" + ValueFormat.formatCurrency(-change, 0);
    }
    player.gold = total;
    showMessage(text);
  }

  private void readMeritChange() {
    int total = reader.readInt();
    short change;
    String text;
    if ((change = reader.readShort()) > 0) {
      text = "Ba\u0323n nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c" + change + "\u0111i\u00ea\u0309m c\u00f4ng tra\u0323ng qu\u00f4\u0301c gia";
    } else {
      text = "Ba\u0323n m\u00e2\u0301t" + (-change) + "\u0111i\u00ea\u0309m c\u00f4ng tra\u0323ng qu\u00f4\u0301c gia";
    }
    player.merit = total;
    showMessage(text);
  }

  private void readContributionChange() {
    // The total is read to keep the stream aligned and then discarded. Only the change is shown.
    reader.readInt();
    short change;
    String text;
    if ((change = reader.readShort()) > 0) {
      text = "Ba\u0323n nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c" + change + "\u0111i\u00ea\u0309m c\u00f4\u0301ng hi\u00ean bang";
    } else {
      text = "Ba\u0323n m\u00e2\u0301t" + (-change) + "\u0111i\u00ea\u0309m c\u00f4\u0301ng hi\u00ean bang";
    }
    showMessage(text);
  }

  private void readLevelInfo() {
    int experience = reader.readInt();
    int currentExp = reader.readInt();
    int nextExp = reader.readInt();
    boolean levelUp;
    // The level-up fields follow only when the flag is true. Without a level-up, only experience
    // progress changes.
    if (!(levelUp = reader.readBoolean())) {
      player.setExpProgress(currentExp, nextExp);
    }
    player.experience = experience;
    if (levelUp) {
      ((Creature) player).level = reader.readShort();
      player.health = reader.readInt();
      player.mana = player.maxMana = reader.readInt();
      player.setMaxHealth(reader.readInt());
      // The cast wraps values above 32767. For example, 40000 becomes -25536.
      player.skillPoints = (short) reader.readUnsignedShort();
      player.setExpProgress(currentExp, nextExp);
      // This is called last so it sees the new level, health, mana and skill points.
      player.onLevelChanged(((Creature) player).level);
    }
  }

  private void handleSubmitResult() {
    if (reader.readByte() == 0) {
      setMode((byte) 0);
      byte slotCount = reader.readByte();
      int offset = 0;
      int index = 0;
      for (byte i = 0; i < slotCount; i++) {
        byte slotIndex = reader.readByte();
        // slotIndex must lie in 0..20.
        slots[slotIndex] = createSlot(slotIndex);
      }
      refreshSlots(false);
    }
    // The screen is reopened and the message shown whatever the result byte was.
    openScreen(gameData.screenId);
    messageBox.show("N\u00f4\u0323p tha\u0300nh c\u00f4ng");
  }

  private void addStatPoint() {
    setMode(MODE_WAIT);
    byte result;
    // Any positive result costs one point. A result of 1 means the skill was just learned, and a
    // larger result is the new level of an existing skill.
    if ((result = reader.readByte()) > 0) {
      player.skillPoints--;
      if (result != 1) {
        player.getSkill(currentSlot).level = result;
        return;
      }
      // The new entry copies icon, type and max level from the current template, so getSkill must
      // return non-null here.
      Item2 current = player.getSkill(currentSlot);
      Item2 item;
      (item = new Item2()).id = (short) currentSlot;
      item.key = String.valueOf(currentSlot);
      item.state = reader.readByte();
      item.iconId = current.iconId;
      item.typeId = current.typeId;
      item.maxLevel = current.maxLevel;
      // A state of 0 also registers the skill id in inventory2.
      if (item.state == 0) inventory2.add(item.id);
      item.level = result;
      player.skills.put(item.key, item);
      if (player.skills.size() == 1 && ((Creature) player).level <= 10) {
        return;
      }
    } else messageBox.show("Kh\u00f4ng th\u00ea\u0309 t\u0103ng \u0111i\u00ea\u0309m!");
  }

  public final void addOption(String option, int color) {
    // menuItems and dialogItems are parallel lists. Index i in one is the colour or text for index
    // i in the other.
    menuItems.addElement(option);
    dialogItems.addElement(new Integer(color));
  }

  private void readBattleReport() {
    setMode((byte) 0);
    byte code;
    if ((code = reader.readByte()) == 1) {
      // Every read below must happen in this exact order. Display branches skip options but never
      // reads.
      byte passive = reader.readByte();
      Item2 item = player.getSkill(currentSlot);
      menuItems.removeAllElements();
      dialogItems.removeAllElements();
      addOption(reader.readString(), Config.colors[0]);
      addOption("C\u00e2\u0301p hi\u00ea\u0323n ta\u0323i:" + reader.readByte(), Config.colors[4]);
      if (item != null) {
        addOption("T\u00f4\u0309ng c\u00e2\u0301p:" + item.maxLevel, Config.colors[4]);
        Item2 prev;
        if ((prev = player.getSkill(item.id)) == null) {
          if (((Creature) player).level < item.requiredLevel)
            addOption("C\u00e2\u0301p c\u00e2\u0300n:" + item.requiredLevel, Config.colors[1]);
          else addOption("C\u00e2\u0300n c\u00e2\u0301p:" + item.requiredLevel, Config.colors[0]);
        }
      } else if (battleCode == 117) {
        // npcId indexes skillTimes and goldCosts, so both arrays must be filled and large enough.
        addOption("T\u00f4\u0309ng c\u00e2\u0301p:" + skillTimes[npcId], Config.colors[4]);
        if (((Creature) player).level < goldCosts[npcId])
          addOption("C\u00e2\u0301p c\u00e2\u0300n:" + goldCosts[npcId], Config.colors[1]);
        else addOption("C\u00e2\u0300n c\u00e2\u0301p:" + goldCosts[npcId], Config.colors[0]);
      }
      int start = 0;
      byte weaponCount;
      if ((weaponCount = reader.readByte()) > 0) {
        String weapons = "";
        byte[] weaponTypes = new byte[weaponCount];
        for (byte i = 0; i < weaponCount; i++) {
          weaponTypes[i] = reader.readByte();
          // Weapon type bytes index Actions.typeNames directly.
          weapons = weapons + " " + Actions.typeNames[weaponTypes[i]];
        }
        addOption("C\u00e2\u0301p vu\u0303 khi\u0301:" + weapons, Config.colors[0]);
      }
      int[] stats;
      (stats = new int[4])[0] = reader.readByte() & 0xFF;
      stats[1] = reader.readByte();
      // Integer division by 10. For example, 35 becomes 3 and 9 becomes 0, which hides the
      // cooldown text.
      stats[2] = reader.readShort() / 10;
      short manaCost = reader.readShort();
      short healthCost = reader.readShort();
      String costText = "";
      if (manaCost > 0) costText = manaCost + "N\u00f4\u0323i l\u01b0\u0323c";
      else if (healthCost > 0) costText = healthCost + "Sinh m\u00ea\u0323nh";
      if (passive == 0) {
        if (!StringUtil.isEmpty(costText) && stats[0] > 0)
          addOption(costText + "          " + stats[0] + "Th\u01b0\u01a1\u0301c", Config.colors[0]);
        else if (!StringUtil.isEmpty(costText)) addOption(costText, Config.colors[0]);
        else if (stats[0] > 0) addOption(stats[0] + "Th\u01b0\u01a1\u0301c", Config.colors[0]);
        addOption((stats[1] > 0 ? StringUtil.formatDecimal(stats[1], 1) + "s thi tri\u00ea\u0309n" : "Ng\u0103\u0301n") + ((stats[2] > 0) ? ("          " + stats[2] + "s h\u00f4\u0300i phu\u0323c") : ""), Config.colors[0]);
      } else addOption("Ki\u0303 n\u0103ng bi\u0323 \u0111\u00f4\u0323ng", Config.colors[2]);
      byte effectCount;
      if ((effectCount = reader.readByte()) > 0) {
        addOption("Hi\u00ea\u0323u qua\u0309 ki\u0303 n\u0103ng:", Config.colors[0]);
        for (int i = 0; i < effectCount; i++)
          addOption(reader.readString(), Config.colors[3]);
      }
      byte nextLevel;
      if ((nextLevel = reader.readByte()) > 0) {
        byte requiredLevel = reader.readByte();
        if (nextLevel >= 0) {
          addOption("C\u00e2\u0301p ti\u00ea\u0301p theo:" + nextLevel, Config.colors[4]);
          if (item != null) {
            Item2 prev;
            if ((prev = player.getSkill(item.id)) != null) {
              // The colour threshold rises by two levels per known level. For example, with
              // requiredLevel 20 and prev.level 3, the player needs level 26.
              int color = (((Creature) player).level < (item.requiredLevel + (prev.level << 1))) ? Config.colors[1] : Config.colors[0];
              addOption("C\u00e2\u0301p c\u00e2\u0300n:" + requiredLevel, color);
            } else {
              int color = (((Creature) player).level < item.requiredLevel) ? Config.colors[1] : Config.colors[0];
              addOption("C\u00e2\u0301p c\u00e2\u0300n:" + requiredLevel, color);
            }
          } else {
            int color = Config.colors[0];
            addOption("C\u00e2\u0301p c\u00e2\u0300n:" + (((Creature) player).level + 1), color);
          }
          stats[0] = reader.readByte() & 0xFF;
          stats[1] = reader.readByte();
          stats[2] = reader.readShort() / 10;
          short nextManaCost = reader.readShort();
          short nextHealthCost = reader.readShort();
          String nextCostText;
          if (nextManaCost > 0) {
            // stats[3] holds the mana cost when positive and otherwise the health cost. The
            // next-level cost lines appear only when it is above 0.
            stats[3] = nextManaCost;
            nextCostText = nextManaCost + "N\u00f4\u0323i l\u01b0\u0323c";
          } else {
            stats[3] = nextHealthCost;
            nextCostText = nextHealthCost + "Sinh m\u00ea\u0323nh";
          }
          if (stats[3] > 0) {
            if (!StringUtil.isEmpty(nextCostText) && stats[0] > 0)
              addOption(nextCostText + "          " + stats[0] + "Th\u01b0\u01a1\u0301c", Config.colors[0]);
            else if (!StringUtil.isEmpty(nextCostText))
              addOption(nextCostText, Config.colors[0]);
            else if (stats[0] > 0)
              addOption(stats[0] + "Th\u01b0\u01a1\u0301c", Config.colors[0]);
            addOption((stats[1] > 0 ? StringUtil.formatDecimal(stats[1], 1) + "s thi tri\u00ea\u0309n" : "Ng\u0103\u0301n") + ((stats[2] > 0) ? ("          " + stats[2] + "s h\u00f4\u0300i phu\u0323c") : ""), 14327619);
          }
          byte nextEffectCount;
          if ((nextEffectCount = reader.readByte()) > 0) {
            addOption("Hi\u00ea\u0323u qua\u0309 ki\u0303 n\u0103ng:", Config.colors[0]);
            for (int i = 0; i < nextEffectCount; i++)
              addOption(reader.readString(), Config.colors[3]);
          }
        }
      }
      gameData.dialogOpen = true;
      // At least two options are always added on this path, so the cursor lands on a valid last
      // index.
      menuCursor = (byte) (menuItems.size() - 1);
      return;
    }
    messageBox.show("Kh\u00f4ng co\u0301 th\u00f4ng tin");
  }

  private void readMessageDialog() {
    byte code;
    if ((code = reader.readByte()) == 1) {
      String msg = reader.readString() + "m\u01a1\u0300i ba\u0323n va\u0300o \u0111\u00f4\u0323i";
      int from = reader.readInt();
      Dialog dialog;
      (dialog = messageBox.createDialog(msg, 58)).senderId = from;
      messageBox.showDialog(dialog);
      return;
    }
    messageBox.show(reader.readString());
  }

  private void readSkillTable2() {
    aiEnabled = reader.readBoolean();
    byte prompt;
    if ((prompt = reader.readByte()) == 1) {
      // The prompt is raised before the member list is parsed.
      messageBox.showPrompt("L\u00e2\u0323p \u0111\u00f4\u0323i ngu\u0303, m\u01a1\u0309 tr\u00e2\u0323n pha\u0301p kh\u00f4ng?", 64);
    }
    byte memberCount = reader.readByte();
    Object previous = null;
    for (byte i = 0; i < memberCount; i++) {
      Actor6 member = new Actor6();
      short position = reader.readShort();
      short state = reader.readShort();
      member.partyMode = reader.readByte();
      member.activeIndex = reader.readByte();
      member.classId = reader.readByte();
      member.name = reader.readString();
      member.id = reader.readInt();
      member.faction = reader.readInt();
      member.level = reader.readInt();
      // Two ints per member are read and discarded to keep alignment.
      reader.readInt();
      reader.readInt();
      member.hp = reader.readShort();
      member.online = reader.readBoolean();
      // classId indexes Config.classSprites directly.
      member.setSprite(Config.classSprites[member.classId][0]);
      member.setAttribute(position, 0);
      member.setAttribute(state, 11);
      // Members are keyed by id string, so a repeated id replaces the earlier entry. The map is
      // not cleared first, so entries from earlier packets remain.
      actorMap.put(String.valueOf(member.id), member);
    }
    // The list is rebuilt once, after every member is in actorMap.
    buildPlayerList();
  }
}
