package unnamed;

import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements KeyHandler, Runnable {
  public int tickDelay = 40;
  byte screenMode;
  private final int lineUnit = Config.lineHeight;
  private int scrollOffset;
  public CharacterStats stats;
  boolean active;
  private InputField inputField;
  TabMenu tabMenu;
  ChoiceMenu choiceMenu;
  private ChoiceMenu secondaryMenu;
  GameSession session;
  Inventory inventory;
  boolean enabled = true;
  /**
   * volatile makes a key code written by one thread visible to the thread that reads it here.
   */
  private volatile int keyCode = -1000;
  short returnScreen;
  public short screenId;
  private short pendingScreen;
  public byte subCursor;
  public static byte cursor;
  public byte detailIndex;
  byte listIndex;
  public byte state;
  public byte subState;
  public byte applyPending;
  public static byte refineCursor;
  public String inputText = "";
  String[] infoLines = {"", "", "", "", ""};
  private short[] layoutValues = {7, -4, 0, 5, 7, 8, 4, 17, 0, 10, 7, 15, 2, 24, 24, 3};
  private Thread thread;
  private AudioClip audio = null;
  public boolean drawEnabled = true;
  public static int stepSize = 10;
  private boolean loaded;
  long lastTime;
  public static int speedFactor = 1;
  private byte[] codePair = {GameScreen.firstCode, GameScreen.secondCode};
  private int pressTime;
  private byte pendingOperation = -1;
  private int pendingSlot = 0;
  private int selectedValue;
  private String[] weddingOptions = {"Xin c\u01b0\u01a1\u0303i chung", "M\u01a1\u0300i c\u01b0\u01a1\u0303i chung"};
  private String[] equippedOptions = {"Tha\u0301o", "C\u01b0\u01a1\u0300ng hoa\u0301", "Tinh luy\u00ea\u0323n",
      "Luy\u00ea\u0323n"};
  private String[] equipmentOptions = {"Trang bi\u0323", "C\u01b0\u01a1\u0300ng hoa\u0301", "Tinh luy\u00ea\u0323n",
      "Luy\u00ea\u0323n", "Di chuy\u00ea\u0309n", "V\u01b0\u0301t", "S\u0103\u0301p x\u00ea\u0301p"};
  private String[] materialOptions = {"Di chuy\u00ea\u0309n", "Ta\u0301ch", "H\u01a1\u0323p tha\u0300nh", "V\u01b0\u0301t",
      "S\u0103\u0301p x\u00ea\u0301p"};
  private String[] consumableOptions = {"S\u01b0\u0309 du\u0323ng", "Di chuy\u00ea\u0309n", "Ta\u0301ch", "V\u01b0\u0301t",
      "S\u0103\u0301p x\u00ea\u0301p"};
  public byte[] leftMap = {0, 5, 1, 2, 6, 7, 3, 4};
  public byte[] rightMap = {10, 11, 13, 14, 8, 9, 12, 15};
  private boolean dirty = false;
  private String[] rankOptions = {"\u0110\u00f4\u0309i kinh nghi\u00ea\u0323m", "Xin ch\u01b0\u0301c quan"};
  private byte questionState = 0;
  private String waitingText = "\u0110\u01a1\u0323i c\u00e2u ho\u0309i...";
  /**
   * Example: with lineHeight 16 this gives (268 - 112) / 20 - 1 = 7 - 1 = 6 rows, using integer
   * division.
   */
  public final byte visibleRows = (byte) ((268 - 7 * Config.lineHeight) / 20 - 1);

  // Handles the current key code for the bag, equipment, dialog and refine states.
  private void handleKey() {
    // When the dialog consumes the key, no state handling runs for this key.
    if (tickDialog()) {
      return;
    }
    // States 0 and 1 mean plain tab navigation and are handled in the final else branch. Every
    // other state is a modal step that owns the key until it sets state back.
    if (this.state != 0 && this.state != 1) {
      if (this.state == 2) {
        this.choiceMenu.onKey(this.keyCode);
        byte kind = this.tabMenu.getTab(this.tabMenu.selectedTab).kind;
        byte choice;
        if ((choice = this.choiceMenu.getResult()) != -1) {
          if (choice == -2) {
            this.choiceMenu = null;
            this.state = 0;
          } else {
            Editor slot;
            byte index = (slot = getBaseItem(this.tabMenu.selectedTab).getSlot(0)).getIndex();
            Item item = slot.getItem();
            boolean sort = false;
            // Choice numbers follow the order of the option array that was opened for this tab.
            // Kind 2 uses equipmentOptions (0 to 6), kind 4 uses materialOptions (0 to 4), and
            // other kinds use consumableOptions (0 to 4).
            if (kind == 2) {
              if (choice == 0) {
                ItemInfo info;
                if ((info = (ItemInfo) item) != null) {
                  if (!info.classAllowed) {
                    this.session.messageBox.show("Pha\u0301i cu\u0309a ba\u0323n kh\u00f4ng th\u00ea\u0309 s\u01b0\u0309 du\u0323ng!");
                  } else if (((PlayerStats) this.stats).level < info.requiredLevel) {
                    this.session.messageBox.show("C\u00e2\u0301p kh\u00f4ng \u0111u\u0309!");
                  } else {
                    this.session.equipSlot = index;
                    this.session.activeSlot = index;
                    this.session.sendEquip(index, (byte) 0);
                  }
                }
                this.state = 0;
              } else if (choice == 1) {
                this.state = 10;
                this.choiceMenu = null;
                byte side = isSideMode(this.tabMenu.selectedTab);
                byte target = mapIndex(this.tabMenu.selectedTab, index);
                applyItem((ItemInfo) item, side, target);
              } else if (choice == 2) {
                this.state = 11;
                useItem();
              } else if (choice == 3) {
                updateSelectionView();
              } else if (choice == 4) {
                slot.markMode = 0;
                slot.markIndex = index;
                this.pendingOperation = 0;
                this.pendingSlot = index;
                this.state = 0;
              } else if (choice == 5) {
                this.state = 4;
              } else if (choice == 6) {
                sort = true;
              }
            } else if (kind == 4) {
              if (choice == 0) {
                slot.markMode = 0;
                slot.markIndex = index;
                this.pendingOperation = 0;
                this.pendingSlot = index;
                this.state = 0;
              }
              if (choice == 1) {
                slot.markMode = 1;
                slot.markIndex = index;
                this.pendingOperation = 1;
                this.pendingSlot = index;
                this.state = 9;
                // The input is cleared before the field opens, so state 9 always starts from an
                // empty amount.
                this.inputText = "";
                setInputField(2, true);
              } else if (choice == 2) {
                this.session.sendCombine(index);
              } else if (choice == 3) {
                this.state = 4;
              } else if (choice == 4) {
                sort = true;
              }
            } else if (choice == 0) {
              if (kind == 3) {
                if (((PlayerStats) this.stats).level >= item.requiredLevel && item.classAllowed) {
                  this.session.activeSlot = index;
                  this.session.sendUseItem(index, item.id);
                } else if (!item.classAllowed) {
                  this.session.messageBox.show("Pha\u0301i cu\u0309a ba\u0323n kh\u00f4ng th\u00ea\u0309 s\u01b0\u0309 du\u0323ng!");
                } else {
                  this.session.messageBox.show("C\u00e2\u0301p kh\u00f4ng \u0111u\u0309!");
                }
              } else if (kind == 5) {
                // A negative questId marks a scroll that cannot be used. An already opened quest
                // is not requested again.
                if (((QuestScroll) item).questId >= 0) {
                  if (this.session.questLog.contains(((QuestScroll) item).questId)) {
                    this.session.messageBox.show("\u0110a\u0303 m\u01a1\u0309 nhi\u00ea\u0323m vu\u0323 na\u0300y!");
                  } else {
                    this.session.activeSlot = index;
                    this.session.sendQuestRequest(((QuestScroll) item).questId, (byte) -1);
                    this.session.currentQuest = ((QuestScroll) item).questId;
                    this.state = 0;
                  }
                } else {
                  this.session.messageBox.show("Kh\u00f4ng th\u00ea\u0309 s\u01b0\u0309 du\u0323ng!");
                }
              } else if (kind == 6) {
                Equipment equipment = (Equipment) item;
                this.session.activeSlot = index;
                if (equipment.canUse(((PlayerStats) this.stats).level)) {
                  // An item with typeCode 25 sends nothing, but state still returns to 0 below.
                  if (equipment.typeCode != 25) {
                    this.session.sendMove(this.session.player.tileX, this.session.player.tileY, index, -1);
                  }
                } else if (!item.classAllowed) {
                  this.session.messageBox.show("Kh\u00f4ng th\u00ea\u0309 s\u01b0\u0309 du\u0323ng!");
                } else {
                  this.session.messageBox.show("C\u00e2\u0301p kh\u00f4ng \u0111u\u0309!");
                }
              }
              this.state = 0;
            } else if (choice == 1) {
              slot.markMode = 0;
              slot.markIndex = index;
              this.pendingOperation = 0;
              this.pendingSlot = index;
              this.state = 0;
            } else if (choice == 2) {
              slot.markMode = 1;
              slot.markIndex = index;
              this.pendingOperation = 1;
              this.pendingSlot = index;
              this.state = 9;
              this.inputText = "";
              setInputField(2, true);
            } else if (choice == 3) {
              this.state = 4;
            } else if (choice == 4) {
              sort = true;
            }
            if (sort) {
              this.choiceMenu = null;
              this.state = 0;
              // Bag tabs have kinds 2 to 6, and the server-side bag number is kind - 2, so 0 to 4.
              // The same offset is used for drop, stack and bag commands.
              this.session.sendSort((byte) (kind - 2));
            }
          }
        }
        // While a menu stays open it is updated and the key stops here. Once a menu path clears
        // it, the key falls through.
        if (this.choiceMenu != null) {
          this.choiceMenu.update();
          return;
        }
      } else if (this.state == 3) {
        Editor slot = getItemAt(this.tabMenu.selectedTab);
        byte index = slot.getIndex();
        if (this.keyCode == -6 || this.keyCode == -5) {
          byte target;
          if (slot.kind == 0) {
            this.session.equipSlot = index;
            // leftMap holds 0 to 7 and rightMap holds 8 to 15, so the two equipped panels together
            // address targets 0 to 15. The index must be 0 to 7.
            target = this.leftMap[this.session.equipSlot];
          } else {
            this.session.equipSlot = index;
            target = this.rightMap[index];
          }
          this.session.activeSlot = target;
          this.session.sendEquip(target, (byte) 1);
          this.state = 0;
          return;
        }
        if (this.keyCode == -7) {
          this.state = 0;
          return;
        }
      } else if (this.state == 4) {
        Widget widget = this.tabMenu.getTab(this.tabMenu.selectedTab);
        Editor slot;
        byte index = (slot = getBaseItem(this.tabMenu.selectedTab).getSlot(0)).getIndex();
        if (this.keyCode == -6 || this.keyCode == -5) {
          if (widget.kind == 2) {
            this.session.activeSlot = index;
          }
          this.session.sendDrop((byte) (widget.kind - 2), slot.getPosition(), (byte) 0);
          this.state = 0;
          return;
        }
        if (this.keyCode == -7) {
          this.state = 0;
          return;
        }
      } else if (this.state == 5) {
        this.choiceMenu.onKey(this.keyCode);
        byte choice;
        if ((choice = this.choiceMenu.getResult()) != -1) {
          // -2 is the menu's cancel result and -1 means nothing has been chosen yet.
          if (choice == -2) {
            this.choiceMenu = null;
            this.state = 0;
            return;
          }
          if (choice == 0) {
            this.state = 3;
            return;
          }
          if (choice == 1) {
            this.state = 10;
            this.choiceMenu = null;
            Editor slot;
            byte index = (slot = getItemAt(this.tabMenu.selectedTab)).getIndex();
            byte side = isSideMode(this.tabMenu.selectedTab);
            byte target = mapIndex(this.tabMenu.selectedTab, index);
            applyItem((ItemInfo) slot.getItem(), side, target);
            return;
          }
          if (choice == 2) {
            this.state = 11;
            useItem();
            return;
          }
          if (choice == 3) {
            updateSelectionView();
            return;
          }
        }
      } else if (this.state == 7) {
        if (tickDialog()) {
          return;
        }
        if (this.subState == 0) {
          if (this.keyCode == -1) {
            if (this.session.dialog.scrollY > 0) {
              this.session.dialog.scrollY -= 5;
            }
          } else if (this.keyCode == -2) {
            // Scrolling moves 5 units per key. Pressing down at the bottom moves focus into the
            // list (subState 1), but only when counts2[1] > 0. Pressing up on list entry 0 returns
            // to the text.
            if (this.session.dialog.scrollY + 5 < this.session.dialog.getContentHeight()) {
              this.session.dialog.scrollY += 5;
            } else if (this.session.counts2[1] > 0) {
              this.subState = 1;
            }
          }
        } else if (this.subState == 1) {
          if (this.keyCode == -1) {
            if (this.listIndex > 0) {
              this.listIndex--;
            } else {
              this.subState = 0;
            }
          } else if (this.keyCode == -2) {
            if (this.listIndex < this.session.counts2[1] - 1) {
              this.listIndex++;
            }
          } else if (this.keyCode == 48) {
            // levelCaps rows for this list start after the first counts2[0] rows. For example,
            // counts2[0] = 3 and listIndex 1 read row 4. The row's columns 0, 1, 2, 4, 6 and 7 are
            // copied into the session selection, and column 6 counts as enabled only when it
            // equals 1.
            int row = this.listIndex + this.session.counts2[0];
            int[][] levelCaps = this.session.levelCaps;
            this.session.sendSectionAction((byte) 4, (byte) levelCaps[row][0], levelCaps[row][1]);
            this.session.selectedSection = (byte) levelCaps[row][0];
            this.session.selectedRank = this.session.factionRanks[row];
            this.session.selectedCost = levelCaps[row][4];
            this.session.selectedLevel = levelCaps[row][2];
            this.session.selectedLimit = (short) levelCaps[row][7];
            this.session.selectedEnabled = levelCaps[row][6] == 1;
          }
        }
        if (this.keyCode != -6 && this.keyCode != -5) {
          if (this.keyCode == -7) {
            this.state = 0;
            this.listIndex = 0;
            this.detailIndex = 0;
            this.subState = 0;
            return;
          }
        } else if (this.session.element == 2) {
          this.session.confirmQuest(this.session.currentQuest);
          return;
        }
      } else if (this.state == 8) {
        if (this.keyCode == -6 || this.keyCode == -5) {
          this.session.sendMove(this.session.player.tileX, this.session.player.tileY,
              (byte) (cursor * 10 + this.subCursor), -1);
          this.state = 0;
          this.listIndex = 0;
          this.detailIndex = 0;
          this.subState = 0;
          return;
        }
        if (this.keyCode == -7) {
          this.state = 0;
          this.listIndex = 0;
          this.detailIndex = 0;
          this.subState = 0;
          return;
        }
      } else {
        if (this.state == 9) {
          Slot2 group = getBaseItem(this.tabMenu.selectedTab);
          Editor slot = group.getSlot(0);
          if (this.keyCode != -6 && this.keyCode != -5) {
            if (this.keyCode == -7) {
              this.pendingOperation = -1;
              this.state = 0;
              slot.markMode = -1;
              return;
            }
            this.inputField.onKey(this.keyCode);
            return;
          }
          // An empty field only shows a prompt. The pending split stays active until the user
          // confirms or presses -7.
          if (this.inputText.equals("")) {
            this.session.messageBox.show("Nh\u00e2\u0323p s\u00f4\u0301 l\u01b0\u01a1\u0323ng ta\u0301ch");
            return;
          }
          // Only a positive amount is sent, and it is sent as a byte. Zero or a negative amount
          // shows the error message and keeps state 9 open.
          if (Byte.parseByte(this.inputText) > 0) {
            this.session.sendStackAction((byte) (group.kind - 2), this.pendingOperation, (byte) this.pendingSlot,
                Byte.parseByte(this.inputText));
            this.pendingOperation = -1;
            this.state = 0;
            slot.markMode = -1;
            return;
          }
          this.session.messageBox.show("S\u00f4\u0301 l\u01b0\u01a1\u0323ng nh\u00e2\u0323p sai");
          return;
        }
        if (this.state == 10) {
          Editor slot;
          // Tabs 0 and 1 are the equipped panels read through getItemAt. Other tabs take the first
          // cell of their bag group.
          if (this.tabMenu.selectedTab != 0 && this.tabMenu.selectedTab != 1) {
            slot = getBaseItem(this.tabMenu.selectedTab).getSlot(0);
          } else {
            slot = getItemAt(this.tabMenu.selectedTab);
          }
          byte side = isSideMode(this.tabMenu.selectedTab);
          byte target = mapIndex(this.tabMenu.selectedTab, slot.getIndex());
          // A pending apply takes precedence over held state, the submenu and key handling.
          if (this.applyPending != 0) {
            applyItem(slot.getItem().detail, side, target);
            return;
          }
          if (this.subState != 0) {
            handleHeldState();
            return;
          }
          // When the submenu consumed the key, state goes back to 0 only if the submenu closed
          // itself.
          if (updateSubMenu(side, target)) {
            if (this.choiceMenu == null) {
              this.state = 0;
            }
            return;
          }
          if (this.keyCode != -6 && this.keyCode != -5) {
            if (this.keyCode == -7) {
              this.state = 0;
            }
          } else {
            applyItem((ItemInfo) slot.getItem(), side, target);
          }
          if (this.tabMenu != null) {
            this.tabMenu.refresh();
            return;
          }
        } else if (this.state == 11) {
          if (this.subState != 0) {
            handleRefineAction();
            return;
          }
          if (this.keyCode == -7) {
            this.state = 0;
            return;
          }
        } else {
          if (this.state == 12) {
            byte index = getBaseItem(this.tabMenu.selectedTab).getSlot(0).getIndex();
            if (this.subState == 1) {
              if (this.keyCode != -6 && this.keyCode != -5) {
                if (this.keyCode == -7) {
                  // Only screen 3 leaves state 12 on cancel. Other screens drop back to the first
                  // sub-step.
                  if (this.screenId == 3) {
                    this.state = 0;
                  }
                  this.subState = 0;
                  return;
                }
                this.inputField.onKey(this.keyCode);
                return;
              }
              if (this.inputText == null || this.inputText.equals("")) {
                this.session.messageBox.show("Nh\u00e2\u0323p s\u00f4\u0301 l\u01b0\u01a1\u0323ng");
                return;
              }
              try {
                int amount;
                // An amount above craftTime is refused with a message. Non-numeric input is caught
                // and answered with the same prompt that empty input gets.
                if ((amount = Integer.parseInt(this.inputText)) <= this.session.craftTime) {
                  this.session.sendUseItem(index, (short) amount);
                  return;
                }
                this.session.messageBox.show("S\u00f4\u0301 l\u01b0\u01a1\u0323ng nh\u00e2\u0323p qua\u0301 nhi\u00ea\u0300u!");
              } catch (Exception exception) {
                this.session.messageBox.show("Nh\u00e2\u0323p s\u00f4\u0301 l\u01b0\u01a1\u0323ng");
                return;
              }
            } else if (this.subState == 2 && (this.keyCode == -7 || this.keyCode == -6 || this.keyCode == -5)) {
              if (this.screenId == 3) {
                this.state = 0;
              }
              this.subState = 0;
            }
            return;
          }
          if (this.state == 13) {
            if (!tickDialog()) {
              switch (this.keyCode) {
                case -7:
                  this.state = 0;
                  this.session.closeMaterials();
                  return;
                case -6:
                case -5:
                  // The cursor must be below materialCount before it is used to index dataBytes2.
                  // With no materials, only the message is shown.
                  if (this.session.materialCount > 0 && this.session.materialCount > cursor) {
                    this.session.sendSlotByte(this.session.dataBytes2[cursor]);
                    return;
                  }
                  this.session.messageBox.show("Kh\u00f4ng co\u0301 t\u00ea\u0301 ph\u00e2\u0309m");
                  return;
                case -4:
                case -2:
                  if (this.session.materialCount > 0) {
                    // The cursor wraps forward. With materialCount 3 and cursor 2 this gives 3 % 3
                    // = 0. The materialCount > 0 guard prevents a division by zero when the list
                    // is empty.
                    cursor = (byte) (++cursor % this.session.materialCount);
                    return;
                  }
                  break;
                case -3:
                case -1:
                  if (this.session.materialCount > 0) {
                    // Adding materialCount before the modulo keeps the left operand from going
                    // negative, because Java's % keeps the sign of the dividend. With
                    // materialCount 3 and cursor 0 this gives (-1 + 3) % 3 = 2, so the cursor
                    // wraps to the last entry.
                    cursor = (byte) ((--cursor + this.session.materialCount) % this.session.materialCount);
                    return;
                  }
                  break;
                case 48:
                  if (this.session.materialCount > 0 && this.session.materialCount > cursor && cursor >= 0) {
                    this.session.sendSectionAction((byte) 0, (byte) 0, this.session.dataBytes2[cursor]);
                  }
                  break;
                default:
                  break;
              }
            }
            return;
          }
          if (this.state == 14) {
            switch (this.keyCode) {
              case -7:
                refineCursor = 0;
                this.state = 13;
                return;
              case -6:
              case -5:
                {
                  Item item;
                  // Nothing is asked when no item is found at forgeSlot in bag 0. Category 2 items
                  // with subtype 3 or 4 get a different confirmation text.
                  if ((item = this.inventory.findItem((byte) 0, this.session.forgeSlot)) != null) {
                    String question = "Sau khi luy\u00ea\u0323n c\u00e2\u0301p tinh luy\u00ea\u0323n c\u01b0\u01a1\u0300ng hoa\u0301 chu\u0309 th\u00ea\u0309 bi\u0323 thay \u0111\u00f4\u0309i, ti\u00ea\u0301p tu\u0323c luy\u00ea\u0323n kh\u00f4ng?";
                    byte category = Clock.getCategory(item.typeCode);
                    byte subType = Clock.getSubType(item.typeCode);
                    if (category == 2 && (subType == 4 || subType == 3)) {
                      question = "Sau khi luy\u00ea\u0323n chu\u0301 h\u00f4\u0300n t\u00ea\u0301 ph\u00e2\u0309m toa\u0300n b\u00f4\u0323 bi\u0323 chuy\u00ea\u0309n l\u00ean chu\u0309 th\u00ea\u0309, ti\u00ea\u0301p tu\u0323c luy\u00ea\u0323n kh\u00f4ng?";
                    }
                    this.session.messageBox.ask(question, 581, 1);
                    return;
                  }
                  break;
                }
              case -2:
                // refineCursor stays within 0 to menuCursor.
                refineCursor = refineCursor < this.session.menuCursor ? ++refineCursor : refineCursor;
                break;
              case -1:
                refineCursor = refineCursor > 0 ? --refineCursor : refineCursor;
                return;
              default:
                break;
            }
          }
        }
      }
    } else {
      Widget previous = this.tabMenu.getTab(this.tabMenu.selectedTab);
      this.tabMenu.onKey(this.keyCode);
      Widget current;
      byte kind = (current = this.tabMenu.getTab(this.tabMenu.selectedTab)).kind;
      byte currentType = current.widgetType;
      byte previousType = previous.widgetType;
      // Moving down off an equipped tab (kind 0 or 1) records that kind as the owner of bag tabs 2
      // to 6.
      if (previous.kind < 2 && this.keyCode == -2) {
        for (byte b1 = 0; b1 < 5; b1++) {
          this.tabMenu.getTab((byte) (b1 + 2)).ownerKind = previous.kind;
        }
      }
      if (previousType == 10 && this.keyCode == -2) {
        ((Widget) getStatusPanel(8)).ownerKind = previous.kind;
        ((Widget) getOptionPanel(9)).ownerKind = previous.kind;
      }
      if (previousType == 10 && currentType == 1) {
        ((Slot2) previous).grid.reset();
      }
      // Only a switch between two bag tabs moves the selection and relinks equipped slots 0 and 1
      // to the new bag kind.
      if (previous.kind != kind && previousType == 10 && currentType == 10) {
        onBagChanged((byte) (((Slot2) current).kind - 2));
        if (kind <= 6) {
          getItemAt(0).linkedKind = kind;
          getItemAt(1).linkedKind = kind;
          ((Slot2) previous).selected = false;
          ((Slot2) current).selected = true;
          ((Slot2) current).grid.reset();
        }
      }
      if (this.keyCode != -6 && this.keyCode != -5 && this.keyCode != 48) {
        if (this.keyCode == -7) {
          // -7 first cancels a pending move or split and clears its mark. Only with nothing
          // pending does it leave the screen, and return screen 30 is sent to 11 instead.
          if (this.pendingOperation != -1) {
            this.pendingOperation = -1;
            ((Editor) ((Slot2) current).grid.getCell((byte) 0)).markMode = -1;
            return;
          }
          if (this.returnScreen == 30) {
            setScreen((short) 11, false);
            return;
          }
          setScreen(this.returnScreen, false);
          return;
        }
      } else {
        // A pending operation completes on the cell confirmed now. Using the same cell as its
        // source is refused.
        if (this.pendingOperation != -1) {
          Editor slot = getBaseItem(kind).getSlot(0);
          if (this.pendingSlot == slot.getIndex()) {
            this.session.messageBox.show("Kh\u00f4ng th\u00ea\u0309 thao ta\u0301c ta\u0323i \u0111\u00e2y");
            return;
          }
          this.session.sendStackAction((byte) (kind - 2), this.pendingOperation, (byte) this.pendingSlot,
              slot.getIndex());
          this.pendingOperation = -1;
          slot.markMode = -1;
          return;
        }
        if (currentType == 10) {
          Slot2 group;
          if (!(group = (Slot2) current).empty) {
            // Key 48 (the character code of '0') selects with the final flag true and opens no
            // menu.
            if (this.keyCode == 48) {
              selectSlot((byte) (group.kind - 2), group.getSlot(0).getIndex(), (byte) 2, (byte) 2, true);
              return;
            }
            selectSlot((byte) (group.kind - 2), group.getSlot(0).getIndex(), (byte) 2, (byte) 2, false);
            // The option menu is built only if selectSlot left the state at 2.
            if (this.state == 2) {
              String[] options;
              if (kind == 2) {
                options = this.equipmentOptions;
              } else if (kind == 4) {
                options = this.materialOptions;
              } else {
                options = this.consumableOptions;
              }
              this.choiceMenu = new ChoiceMenu(options);
              return;
            }
          }
        } else if (currentType == 12) {
          Editor slot;
          if ((slot = getItemAt(kind)).getItem() != null) {
            if (this.keyCode == 48) {
              // Equipped kind 0 maps through leftMap, and every other kind maps through rightMap.
              byte target = kind == 0 ? this.leftMap[slot.getIndex()] : this.rightMap[slot.getIndex()];
              this.session.sendSectionAction((byte) 1, (byte) 0, target);
              refineCursor = 0;
              return;
            }
            this.state = 5;
            this.choiceMenu = new ChoiceMenu(this.equippedOptions);
            return;
          }
        } else if (currentType == 1) {
          if (this.keyCode != -5 && this.keyCode != -6) {
            if (this.keyCode == -7) {
              this.state = 0;
              return;
            }
          } else {
            // The first selected bag tab among kinds 2 to 6 receives the command, numbered 0 to 4.
            for (byte b1 = 2; b1 < 7; b1++) {
              if (getBaseItem(b1).selected) {
                this.session.sendBagCommand((byte) (b1 - 2));
                return;
              }
            }
          }
        } else if (currentType == 9) {
          if (this.keyCode == -5 || this.keyCode == -6) {
            CheckPanel panel = getOptionPanel(9);
            // Option 0 counts as enabled unless its value is -1.
            this.stats.optionEnabled = panel.values[0] != -1;
            this.session.sendOptions();
            return;
          }
          if (this.keyCode == -7) {
            this.state = 0;
            return;
          }
        }
      }
    }
  }
}
