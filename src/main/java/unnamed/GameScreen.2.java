package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Screen that runs its own frame loop on gameThread. Key presses reach the loop through
 * pendingKey, and each frame handles at most one of them.
 */
public final class GameScreen extends GameCanvas implements InputHandler, Runnable {
   public int frameDelay = 40;
   private byte frameCounter;
   byte phase;
   private final int boxHeight = Config.boxHeight;
   private int currentTick;
   public CharacterStats player;
   boolean dialogOpen;
   private InputField dialog3;
   ResourceFile menu;
   ResourceFile dialog2;
   ChoiceMenu optionMenu;
   private ChoiceMenu confirmMenu;
   GameSession gameState;
   private Cursor cursor;
   Inventory inventory;
   public boolean[] keyStates = new boolean[9];
   boolean active = true;
   /**
    * -1000 means no key is waiting. Every handled branch puts this value back once the key has
    * been dealt with.
    */
   private volatile int pendingKey = -1000;
   private volatile boolean closed = false;
   private volatile boolean running2 = true;
   short screenId = 7;
   short pendingAction3;
   boolean visible = true;
   private byte pendingAction = 0;
   public short mode;
   private short level;
   public byte pageIndex;
   public byte tabIndex;
   public static byte selectedIndex;
   public byte pageIndex2;
   byte hoverIndex;
   public byte state;
   public byte subState;
   public byte pageIndex3;
   public byte itemIndex;
   private static byte defaultTab = 0;
   public String statusText = "";
   private byte pendingAction2 = -1;
   private static byte ACTION_ASSIGN_TO_SLOT = 2;
   private Thread gameThread;
   public byte confirmState2 = 0;
   private byte lastScreen;
   private InputForm dialog = null;
   private Alert alert = null;
   public boolean soundOn = true;
   OptionsForm currentScreen = null;
   private byte refreshTimer = 0;
   /**
    * Starts at 10, the rate a 100 ms frame gives. run() overwrites it with 1000 divided by the
    * measured frame time.
    */
   public static int fps = 10;
   public static int barWidth = 100;
   /**
    * Holds the last computed sleep time. It goes negative when a frame took longer than 100 ms.
    */
   private static int sleepMs = 0;
   private int cursorTick = 0;
   public final String[] mapLabels = new String[]{"Chu\u0309", "Bi\u0323", "Vo\u0300ng sa\u0301ng"};
   private int costValue;
   private boolean dirty = false;
   private boolean backHeld = false;
   private byte[] inputBuffer = new byte[10];
   public static int depth = 1;
   public static int pathIndex = 0;
   public static String commandLog = "";
   public static String basePath = "";
   private byte cursorHold = 0;
   private boolean closing;
   private boolean awaitingDigits = false;
   private String[] craftMenuItems = new String[]{"Ca\u0301 nh\u00e2n va\u0300o", "\u0110\u00f4\u0323i ngu\u0303 va\u0300o"};
   byte pageCount;
   private String pendingName;
   Editor editor;
   private Widget inventoryView;
   private int pendingValue;
   private byte lastRequest = -1;
   private int confirmIndex;
   private byte focusIndex = 0;
   ActionMode dialog2Panel = null;
   private byte columnIndex = 0;
   public int[] counts2;
   private ShopList chatPanel = new ShopList();
   private int pageX = 0;
   private int pageOffsetX = 0;
   public short[] priceTable;
   private byte dialogState2 = 0;
   private int cellPad;
   private final byte[] directionOrder = new byte[]{1, 2, 4, 3};
   public String[] extraValues;
   private String[] tabLabels = new String[]{"Tha\u0301o", "C\u01b0\u01a1\u0300ng hoa\u0301", "Tinh luy\u00ea\u0323n", "Luy\u00ea\u0323n"};
   private String[] mainMenuLabels = new String[]{"C\u01a1\u00a0b\u1ea3n", "Chi\u00ea\u0301n \u0111\u00e2\u0301u", "Danh vo\u0323ng", "Vinh d\u01b0\u0323", "Tra\u0323ng tha\u0301i"};
   private static String[] sortLabels = new String[]{"Chi\u0301nh", "Chi", "Hoa\u0323t \u0111\u00f4\u0323ng"};
   private String[] actionLabels = new String[]{"H\u00ea\u0323 th\u00f4\u0301ng", "Chat", "Hi\u00ea\u0309n thi\u0323"};
   private String[][] answerTable;
   public Record dialogBox;
   private Page[] pageViews;
   private Vector messages = new Vector();
   private boolean batchMode = false;
   int pendingAction4 = 0;
   private byte battleState = 0;
   private String[] battleMenuLabels = new String[]{"1.Ca\u0323nh tranh", "2.M\u00f4\u0323t gia\u0301", "3.Ki\u00ea\u0309m tra", "4.X\u00ea\u0301p theo th\u01a1\u0300i gian", "5.X\u00ea\u0301p theo gia\u0301", "0.Quay la\u0323i"};
   PopupMenu chatPanel2;
   private byte calendarColumns = 4;
   boolean hintUsed = false;
   /**
    * Worked example: with Config.lineSpacing 4 this is (268 - 28) / 20 - 1 = 11.
    */
   public final byte lineHeight2 = (byte)((268 - 7 * Config.lineSpacing) / 20 - 1);
   public Skill[] buttons;
   private byte armorSlot = 0;
   private byte accessorySlot = 0;

   public final void run() {
      Thread thread = Thread.currentThread();

      // The loop ends when gameThread is pointed at another thread or running2 is cleared. Either
      // one stops this thread after its current frame.
      while(thread == this.gameThread && running2) {
         try {
            long frameStart = Clock.now();
            // Both counters are zeroed at the start of each frame, so the redraw flag passed to
            // drawFrame reflects only changes made during this frame.
            frameCounter = 0;
            this.phase = 0;
            // The first clause reduces to screenId == -10, so this branch runs on screen -10 or
            // whenever Connection2.ready is set.
            if (screenId <= 0 && screenId == -10 || Connection2.ready) {
               // The question about the enemy is shown once, because the pending flag is cleared
               // before the prompt opens.
               if (gameState.enemyPromptPending && screenId == 10) {
                  gameState.enemyPromptPending = false;
                  gameState.messageBox.showQuestion("Th\u00eam ?" + gameState.playerName2 + "la\u0300m ke\u0309 thu\u0300?", 52);
               }

               // Counts frames up to 42 and then holds there.
               if (dialogState2 < 42) {
                  ++dialogState2;
               }

               gameState.messageBox.tick();
               // Every handler below leaves through this label. That way exactly one handler
               // consumes the key, and the checks further down act as lower-priority fallbacks.
               keys: {
                  // While Config.paused is set, the key is neither handled nor cleared. It stays
                  // pending and is processed on the first frame after the pause ends.
                  if (pendingKey != -1000 && !Config.paused) {
                     // While gameState.dialog2 is non-zero, only screen 10 receives keys. It gets
                     // them through the session's own handler.
                     if (gameState.dialog2 == 0) {
                        // If closed is false, the key is dropped by the reset at the end of this
                        // block without being handled.
                        if (closed) {
                           if (backHeld) {
                              onBackHeld();
                              pendingKey = -1000;
                              break keys;
                           }

                           // Paged digit entry. Keys -4 and -3 move pageX within 0..2, and digits
                           // 1 to 9 each append a two-digit code to commandLog.
                           if (dirty) {
                              // Key -7 leaves without adding a code. It reopens the dialog at the
                              // current depth and path.
                              if (pendingKey == -7) {
                                 resetFlags();
                                 openDialog(depth, false, basePath, pathIndex);
                                 resetSession();
                                 pageX = 0;
                              }

                              if (pendingKey == -4 && pageX < 2) {
                                 ++pageX;
                              }

                              if (pendingKey == -3 && pageX > 0) {
                                 --pageX;
                              }

                              // KEY_NUM1 to KEY_NUM9 are 49 to 57, so the digit offset is 0 to 8
                              // and code runs from 0 to 26. Examples: pageX 1 with key '3' gives
                              // 11, written as "=11". pageX 0 with key '5' gives 4, written as
                              // "=04". Code 9 is also padded, as "=09".
                              if (pendingKey >= 49 && pendingKey <= 57) {
                                 int code;
                                 if ((code = pageX * 9 + (pendingKey - 49)) > 9) {
                                    commandLog = commandLog + "=" + code;
                                 } else {
                                    commandLog = commandLog + "=0" + code;
                                 }

                                 resetFlags();
                                 openDialog(depth, false, basePath, pathIndex);
                                 resetSession();
                                 pageX = 0;
                              }

                              pendingKey = -1000;
                              break keys;
                           }

                           // This is checked before the modal flags below, so the stop keys on
                           // screen 100 are never swallowed by a dialog that is still flagged as
                           // open.
                           if (screenId == 100 && (pendingKey == -6 || pendingKey == -5 || pendingKey == -7)) {
                              stopGame();
                              break keys;
                           }

                           if (gameState.challengeActive && screenId == 10) {
                              if (gameState.optionLabels.length > 0) {
                                 // The bound passed is the last valid option index.
                                 itemIndex = stepCursor(itemIndex, (byte)(gameState.optionLabels.length - 1));
                                 if (pendingKey != -6 && pendingKey != -5) {
                                    int slot;
                                    // Keys '1' to '9' pick options 0 to 8 directly, but only when
                                    // that option exists.
                                    if (pendingKey >= 49 && pendingKey <= 57 && (slot = pendingKey - 49) < gameState.optionLabels.length) {
                                       gameState.selectName(gameState.itemBuf[slot], (byte)0);
                                    }
                                 } else {
                                    gameState.selectName(gameState.itemBuf[itemIndex], (byte)0);
                                 }
                              }

                              // KEY_POUND opens screen 21 from the challenge list.
                              if (pendingKey == 35) {
                                 setScreen((short)21, true);
                              }

                              pendingKey = -1000;
                              break keys;
                           }

                           // The flag is replaced by tickDialog's result, so it stays set only
                           // while that call keeps returning true. The dirty check below works the
                           // same way.
                           if (gameState.isStunned) {
                              gameState.isStunned = tickDialog();
                              pendingKey = -1000;
                              break keys;
                           }

                           if (gameState.dirty) {
                              gameState.dirty = tickDialog();
                              pendingKey = -1000;
                              break keys;
                           }

                           if (gameState.isRooted) {
                              // A modal flag whose handler object is null clears itself. Without
                              // this, the flag would swallow every key with nothing left to close
                              // it.
                              if (gameState.effectActive != null) {
                                 gameState.effectActive.handleKey(pendingKey);
                              } else {
                                 gameState.isRooted = false;
                              }

                              pendingKey = -1000;
                              break keys;
                           }

                           if (gameState.isDead) {
                              if (gameState.currentStatus != null) {
                                 gameState.currentStatus.handleKey(pendingKey);
                              } else {
                                 gameState.isDead = false;
                              }

                              pendingKey = -1000;
                              break keys;
                           }

                           if (gameState.menuActive) {
                              if (gameState.activeMenu != null) {
                                 gameState.activeMenu.handleKey(pendingKey);
                              } else {
                                 gameState.menuActive = false;
                              }

                              pendingKey = -1000;
                              break keys;
                           }

                           // The AI controller sees the key first. After that, -6, -5 or -7 ends a
                           // type -1 controller, while any other type ends only on -7. Ending it
                           // flushes its handler.
                           if (gameState.aiCheck) {
                              if (gameState.aiController == null) {
                                 gameState.aiCheck = false;
                              } else {
                                 gameState.aiController.handleKey(pendingKey);
                                 DataPacket controller = gameState.aiController;
                                 int key = pendingKey;
                                 boolean done = false;
                                 if (controller.type == -1) {
                                    if (key == -6 || key == -5 || key == -7) {
                                       done = true;
                                    }
                                 } else if (key == -7) {
                                    done = true;
                                 }

                                 if (done) {
                                    controller.handler.flush();
                                 }
                              }

                              pendingKey = -1000;
                              break keys;
                           }

                           if (gameState.buffActive) {
                              if (gameState.currentBuff != null) {
                                 gameState.currentBuff.handleKey(pendingKey);
                              } else {
                                 gameState.buffActive = false;
                              }

                              pendingKey = -1000;
                              break keys;
                           }

                           // In read-only mode every key is consumed. Only -6, -5 or -7 clears the
                           // mode.
                           if (gameState.readOnly) {
                              if (pendingKey == -6 || pendingKey == -5 || pendingKey == -7) {
                                 gameState.readOnly = false;
                              }

                              pendingKey = -1000;
                              break keys;
                           }

                           // While pendingAction2 is positive, screen dispatch is skipped. In that
                           // state, -6, -5 or -7 stops the game only when state is 1.
                           if (pendingAction2 <= 0) {
                              if (screenId == 24) {
                                 gameState.navigator.handleKey(pendingKey);
                              } else if (screenId == -10) {
                                 if (gameState.screen != null) {
                                    gameState.screen.handleKey(pendingKey);
                                 }
                              } else if (screenId == 31) {
                                 // Stopping is allowed only once gameState.cooldownCode has
                                 // reached 0.
                                 if (gameState.cooldownCode == 0 && (pendingKey == -6 || pendingKey == -5 || pendingKey == -7)) {
                                    stopGame();
                                    break keys;
                                 }
                              } else if (screenId != 17 && screenId != 40 && screenId != 22) {
                                 if (screenId == 5) {
                                    if (pendingKey == -6 || pendingKey == -5 || pendingKey == -7) {
                                       setScreen((short)10, true);
                                    }
                                 } else if (screenId == 100) {
                                    if (pendingKey == -6 || pendingKey == -5 || pendingKey == -7) {
                                       stopGame();
                                       break keys;
                                    }
                                 } else if (screenId == -12) {
                                    if (pendingKey == -6 || pendingKey == -5 || pendingKey == -7) {
                                       stopGame();
                                       break keys;
                                    }
                                 } else if (screenId == 23) {
                                    // Keys count only when state is 1. With confirmType 0, only -6
                                    // and -5 leave, and state is reset only then. With any other
                                    // type, state is reset on every key.
                                    if (state == 1) {
                                       if (gameState.confirmType == 0) {
                                          if (pendingKey == -6 || pendingKey == -5) {
                                             setScreen((short)10, true);
                                             state = 0;
                                          }
                                       } else {
                                          if (pendingKey == -7) {
                                             setScreen((short)10, true);
                                          } else if (pendingKey == -6 || pendingKey == -5) {
                                             openDialog(16, true, null, 0);
                                          }

                                          state = 0;
                                       }
                                    }
                                 } else if (screenId == 30) {
                                    // Screen 30 routes keys by mode. Modes not listed fall through
                                    // to the default and ignore the key.
                                    switch(mode) {
                                    case 0:
                                       processInput();
                                       break;
                                    case 3:
                                       handleKey();
                                       break;
                                    case 10:
                                       handleSideKeys();
                                       break;
                                    case 12:
                                       handleScreenKeys();
                                       break;
                                    case 13:
                                       handleListKey2();
                                       break;
                                    case 14:
                                       handleGameKeys();
                                       break;
                                    case 15:
                                       handleInput();
                                       break;
                                    case 16:
                                       handleMenuKeys();
                                       break;
                                    case 17:
                                       handleMoveMenu();
                                       break;
                                    case 20:
                                       handleSellKey();
                                       break;
                                    case 21:
                                       handleFriendKeys();
                                       break;
                                    case 30:
                                       handleActionKey();
                                       break;
                                    case 31:
                                       handleAmountInput();
                                       break;
                                    case 32:
                                       handleSaveLoad();
                                       break;
                                    case 33:
                                       handleListKey();
                                       break;
                                    case 34:
                                       handleQuantityKey();
                                       break;
                                    case 36:
                                       handleKeyInput();
                                       break;
                                    case 40:
                                       handleMenuAction();
                                       break;
                                    case 41:
                                       handleCancelKey();
                                       break;
                                    case 42:
                                       handleTradeKeys();
                                       break;
                                    case 43:
                                       handleGameInput();
                                       break;
                                    case 44:
                                       handleKey2Mode();
                                       break;
                                    case 45:
                                       handleKeyInput2();
                                       break;
                                    case 46:
                                       handleMenuInput();
                                       break;
                                    case 47:
                                       handleListInput2();
                                       break;
                                    case 48:
                                       handleTradeKey2();
                                       break;
                                    case 53:
                                       handleSelect();
                                       break;
                                    case 57:
                                       handleEquipKey();
                                       break;
                                    case 59:
                                       handleMenuKey();
                                       break;
                                    case 63:
                                       handleEquipKey2();
                                       break;
                                    // Three steps. State 0 browses the list, state 1 picks one of
                                    // the two craftMenuItems (only when joinMode is 1), and state
                                    // 2 confirms. An entry with an empty name is sent at once. An
                                    // entry with a name needs the confirm step first.
                                    case 69: {
                                       String[] names = gameState.achievementNames;
                                       int[] values = gameState.intValues;
                                       byte[] kinds = gameState.byteValues;
                                       int rewardId = gameState.rewardId;
                                       if (state == 0) {
                                          if (gameState.eventNames != null) {
                                             selectedIndex = stepCursor(selectedIndex, (byte)(gameState.eventNames.length - 1));
                                             // Moving the cursor also shows that entry's name in
                                             // the message box.
                                             if (!StringUtil.isEmpty(names[selectedIndex])) {
                                                gameState.messageBox.setText(names[selectedIndex]);
                                             }

                                             if (pendingKey == -6 || pendingKey == -5) {
                                                if (gameState.joinMode == 1) {
                                                   optionMenu = new ChoiceMenu(craftMenuItems);
                                                   state = 1;
                                                } else if (StringUtil.isEmpty(names[selectedIndex])) {
                                                   gameState.sendPurchaseAt(values[selectedIndex], kinds[selectedIndex], rewardId, (byte)0);
                                                   gameState.killCount();
                                                   setScreen((short)18, true);
                                                   gameState.messageBox.showMessage("Y\u00eau c\u00e2\u0300u \u0111a\u0303 g\u01b0\u0309i!");
                                                } else {
                                                   pageIndex2 = 0;
                                                   state = 2;
                                                }
                                             }
                                          }

                                          if (pendingKey == -7) {
                                             gameState.killCount();
                                             setScreen((short)18, true);
                                          }
                                          break;
                                       }

                                       // getSelection returns -1 while nothing is chosen yet and
                                       // -2 for back. Any other value is the chosen index, which
                                       // is passed on as the last argument of sendPurchaseAt.
                                       if (state == 1) {
                                          optionMenu.handleKey(pendingKey);
                                          byte choice;
                                          if ((choice = optionMenu.getSelection()) != -1) {
                                             if (choice == -2) {
                                                optionMenu = null;
                                                state = 0;
                                             } else if (StringUtil.isEmpty(names[selectedIndex])) {
                                                gameState.sendPurchaseAt(values[selectedIndex], kinds[selectedIndex], rewardId, choice);
                                                gameState.killCount();
                                                setScreen((short)18, true);
                                                gameState.messageBox.showMessage("Y\u00eau c\u00e2\u0300u \u0111a\u0303 g\u01b0\u0309i!");
                                             } else {
                                                // With joinMode 1, the confirm step sends the craft
                                                // choice. Otherwise it sends the 0 left in
                                                // pageIndex2 by state 0.
                                                pageIndex2 = choice;
                                                state = 2;
                                             }
                                          }
                                          break;
                                       }

                                       if (state == 2) {
                                          if (pendingKey != -6 && pendingKey != -5) {
                                             if (pendingKey == -7) {
                                                state = 0;
                                             }
                                          } else {
                                             gameState.sendPurchaseAt(values[selectedIndex], kinds[selectedIndex], rewardId, pageIndex2);
                                             gameState.killCount();
                                             setScreen((short)18, true);
                                             gameState.messageBox.showMessage("Y\u00eau c\u00e2\u0300u \u0111a\u0303 g\u01b0\u0309i!");
                                          }
                                       }
                                       break;
                                    }
                                    case 70:
                                       handleBoardInput();
                                       break;
                                    case 74:
                                       gameState.editor.onKey(pendingKey);
                                       break;
                                    case 75:
                                       gameState.editor.onScroll(pendingKey);
                                       break;
                                    case 77:
                                       handlePaging();
                                       break;
                                    case 94:
                                       gameState.editor.onSelect(pendingKey);
                                       break;
                                    // Element [0] of each list row is parsed as a short item id. A
                                    // non-numeric id throws NumberFormatException, which the catch
                                    // at the bottom of the loop prints, and then nothing is sent.
                                    // With an empty list, -6, -5 or -7 returns to screen 18.
                                    case 100: {
                                       Vector listItems;
                                       if ((listItems = gameState.listItems).size() > 0) {
                                          selectedIndex = stepCursor(selectedIndex, (byte)(listItems.size() - 1));
                                          if (pendingKey == -6 || pendingKey == -5) {
                                             gameState.sendBuyItem(Short.parseShort(((String[])listItems.elementAt(selectedIndex))[0]), (int)selectedIndex);
                                             break;
                                          }

                                          if (pendingKey != -7) {
                                             break;
                                          }
                                       } else if (pendingKey != -6 && pendingKey != -5 && pendingKey != -7) {
                                          break;
                                       }

                                       setScreen((short)18, true);
                                       break;
                                    }
                                    case 108:
                                       // The challenge view gets every key except -6, -7 and -5.
                                       // Those three drop the view and return to screen 18.
                                       if (pendingKey != -6 && pendingKey != -7 && pendingKey != -5) {
                                          if (gameState.challengeCheck != null) {
                                             gameState.challengeCheck.handleKey(pendingKey);
                                          }
                                          break;
                                       }

                                       gameState.challengeCheck = null;
                                       setScreen((short)18, true);
                                       break;
                                    case 110:
                                       handleTradeKey();
                                       break;
                                    case 111:
                                       gameState.itemPanel.onDetail(pendingKey);
                                       break;
                                    case 112:
                                       gameState.itemPanel.onSelect(pendingKey);
                                       break;
                                    case 113:
                                       gameState.itemPanel.onPage(pendingKey);
                                       break;
                                    case 114:
                                       gameState.itemPanel.onTrade(pendingKey);
                                       break;
                                    // Tabs below 4 are info pages, and tab 4 is the item list. An
                                    // open detail box consumes the first key, which only closes
                                    // it.
                                    case 115: {
                                       if (pageIndex < 4) {
                                          if (dialogOpen) {
                                             dialogOpen = false;
                                             gameState.detailText = null;
                                             break;
                                          }

                                          if (menu != null) {
                                             menu.handleKey(pendingKey);
                                             // pageIndex follows the cursor after the key, while
                                             // the tab test above used the value from before the
                                             // key.
                                             pageIndex = menu.cursor;
                                             Slot2 slot;
                                             ResourceFile resource = (slot = getBaseItem(pageIndex)).resource;
                                             // Tab 0 and the last label index get the expandable
                                             // list handled below. For tabs 1 and 3, KEY_NUM0
                                             // shows the detail of entry 0. For tab 2, it selects
                                             // the skill under the cursor.
                                             if (pageIndex != 0 && pageIndex != mainMenuLabels.length - 1) {
                                                if (slot.collapsed) {
                                                   pageIndex2 = -1;
                                                } else {
                                                   gameState.screenIndex = slot.value;
                                                   if (pageIndex != 1 && pageIndex != 3) {
                                                      if (pageIndex == 2) {
                                                         MenuEntry2 entry = (MenuEntry2)resource.getEntry(resource.cursor);
                                                         // getRow() of -1 means no skill cell is under the
                                                         // cursor, so KEY_NUM0 does nothing.
                                                         if (pendingKey == 48 && entry.getRow() > -1) {
                                                            short skillId = gameState.skillIds[entry.getCol()][entry.getRow()];
                                                            gameState.setSkillId(skillId);
                                                         }
                                                      }
                                                   } else {
                                                      Candidate candidate = (Candidate)resource.getEntry((byte)0);
                                                      if (pendingKey == 48) {
                                                         gameState.showSlotDetail(menu.cursor, (byte)candidate.getIndex());
                                                      }
                                                   }
                                                }
                                             } else if (menu.cursor == 0) {
                                                // last is the final row index across names and
                                                // effects. Example: 3 names and 2 effects give last
                                                // = 4, so rows 0 to 4 exist.
                                                byte last = (byte)(gameState.nameList2.length - 1);
                                                if (gameState.effectTypes[0] != null) {
                                                   last += gameState.effectTypes[0].length;
                                                }

                                                if (slot.collapsed) {
                                                   // From the collapsed state, key -2 expands at row 0
                                                   // and key -1 expands at the last row.
                                                   if (pendingKey == -1 || pendingKey == -2) {
                                                      slot.collapsed = false;
                                                      pageIndex2 = pendingKey == -2 ? 0 : last;
                                                   }
                                                } else if (pendingKey == -1) {
                                                   if (pageIndex2 >= 0) {
                                                      --pageIndex2;
                                                   }

                                                   // Stepping past either end collapses the list again
                                                   // and parks the row at -1.
                                                   if (pageIndex2 < 0) {
                                                      slot.collapsed = true;
                                                      pageIndex2 = -1;
                                                   }
                                                } else if (pendingKey == -2) {
                                                   if (pageIndex2 <= last) {
                                                      ++pageIndex2;
                                                   }

                                                   if (pageIndex2 > last) {
                                                      slot.collapsed = true;
                                                      pageIndex2 = -1;
                                                   }
                                                } else if (pendingKey == 48) {
                                                   gameState.showSlotDetail(menu.cursor, pageIndex2);
                                                }
                                             }

                                             // -7 or -6 leaves the panel and returns to the screen
                                             // saved in pendingAction3.
                                             if (pendingKey == -7 || pendingKey == -6) {
                                                extraValues = null;
                                                setScreen(pendingAction3, false);
                                             }
                                          }
                                          break;
                                       }

                                       // The item tab only reacts while no dialog is being ticked.
                                       if (!tickDialog()) {
                                          menu.handleKey(pendingKey);
                                          pageIndex = menu.cursor;
                                          if (pageIndex == 4) {
                                             Vector items;
                                             if ((items = gameState.items).size() > 0) {
                                                if (menu != null) {
                                                   if (pageIndex3 == 0) {
                                                      Slot2 slot = getBaseItem(menu.cursor);
                                                      Candidate candidate = (Candidate)slot.resource.getEntry(slot.resource.cursor);
                                                      // An index of -1 means no item is under the cursor.
                                                      // In that case only -5 or -7, which leave, do
                                                      // anything.
                                                      if ((selectedIndex = (byte)candidate.getIndex()) == -1) {
                                                         if (pendingKey == -5 || pendingKey == -7) {
                                                            extraValues = null;
                                                            setScreen(pendingAction3, false);
                                                            items.removeAllElements();
                                                         }
                                                      } else {
                                                         AuctionItem item = (AuctionItem)items.elementAt(selectedIndex);
                                                         if (pendingKey == 48) {
                                                            gameState.showItemDetail(item.name, item.id);
                                                            gameState.selectedItemId = item.id;
                                                            gameState.screenIndex = item.group;
                                                            gameState.selectedPrice = item.cost;
                                                            gameState.selectedCount = 0;
                                                         }

                                                         // A locked item first goes to the confirm step
                                                         // (pageIndex3 1), where -6 or -5 sends command 0. An
                                                         // unlocked, selectable item toggles instead, sending
                                                         // command 1 when turned on and 2 when turned off.
                                                         // The command sent is recorded in lastScreen.
                                                         if (item.locked) {
                                                            if (pendingKey != -6 && pendingKey != -5) {
                                                               if (pendingKey == -7) {
                                                                  extraValues = null;
                                                                  setScreen(pendingAction3, false);
                                                                  items.removeAllElements();
                                                               }
                                                            } else {
                                                               pageIndex3 = 1;
                                                            }
                                                         } else {
                                                            // Leaving clears the item list, so it is empty the
                                                            // next time this tab is opened.
                                                            if (pendingKey == -7) {
                                                               extraValues = null;
                                                               setScreen(pendingAction3, false);
                                                               items.removeAllElements();
                                                            }

                                                            if ((pendingKey == -6 || pendingKey == -5) && selectedIndex >= 0 && item.selectable) {
                                                               item.toggled = !item.toggled;
                                                               if (item.toggled) {
                                                                  lastScreen = 1;
                                                                  gameState.sendCommand((byte)1, (short)item.id);
                                                               } else {
                                                                  lastScreen = 2;
                                                                  gameState.sendCommand((byte)2, (short)item.id);
                                                               }
                                                            }
                                                         }
                                                      }
                                                   } else if (pageIndex3 == 1) {
                                                      if (pendingKey != -6 && pendingKey != -5) {
                                                         if (pendingKey == -7) {
                                                            pageIndex3 = 0;
                                                         }
                                                      } else {
                                                         AuctionItem item = (AuctionItem)items.elementAt(selectedIndex);
                                                         gameState.sendCommand((byte)0, (short)item.id);
                                                         pageIndex3 = 0;
                                                      }
                                                   }
                                                }
                                             } else if (pendingKey == -6 || pendingKey == -5 || pendingKey == -7) {
                                                extraValues = null;
                                                setScreen(pendingAction3, false);
                                             }
                                          }
                                       }
                                       break;
                                    }
                                    case 116: {
                                       // An open detail box consumes the first key, which only
                                       // closes it.
                                       if (dialogOpen) {
                                          dialogOpen = false;
                                          gameState.detailText = null;
                                          break;
                                       }

                                       if (pendingKey == -7) {
                                          gameState.messageBox.clear();
                                          setScreen((short)11, true);
                                          break;
                                       }

                                       // A negative regenMode disables this page's keys, apart
                                       // from -7 above.
                                       if (gameState.regenMode >= 0) {
                                          menu.handleKey(pendingKey);
                                          // An option of -1 means no title is selected, so confirm
                                          // and KEY_NUM0 do nothing.
                                          byte option = (byte)getCostItem(0).getOption();
                                          switch(pendingKey) {
                                          case -6:
                                          case -5:
                                             if (option > -1) {
                                                gameState.selectTitle(gameState.titleIds[option]);
                                             }
                                             break;
                                          case -4:
                                          case -3: {
                                             byte step = (byte)(pendingKey == -3 ? -1 : 1);
                                             // regenMode is clamped to 0..titleExtra - 1, and a
                                             // request is sent only when the step stayed inside
                                             // that range. Example: with titleExtra 3 and
                                             // regenMode 2, key -4 clamps back to 2 and sends
                                             // nothing.
                                             gameState.regenMode += step;
                                             if (gameState.regenMode < 0) {
                                                gameState.regenMode = 0;
                                                break;
                                             }

                                             if (gameState.regenMode > gameState.titleExtra - 1) {
                                                gameState.regenMode = (byte)(gameState.titleExtra - 1);
                                                break;
                                             }

                                             gameState.sendRoleRequest();
                                             break;
                                          }
                                          case 48:
                                             if (option > -1) {
                                                gameState.showTitleInfo(gameState.titleIds[option]);
                                             }
                                             break;
                                          default:
                                             break;
                                          }
                                       }
                                       break;
                                    }
                                    case 117:
                                       showMainMenu(pendingKey);
                                       break;
                                    // row and column are taken before the key moves the menu.
                                    // States 1 to 4 use them, while state 0 uses the values after
                                    // the move. State 0 is the list, 1 the detail panel, 2 the
                                    // action menu, 3 the destination list and 4 the travel choice.
                                    case 119: {
                                       byte row = menu.cursor;
                                       byte column = (byte)getBaseItem(menu.cursor).entryAt(0).getIndex();
                                       if (state == 0) {
                                          menu.handleKey(pendingKey);
                                          byte newRow = menu.cursor;
                                          byte newColumn = (byte)getBaseItem(menu.cursor).entryAt(0).getIndex();
                                          switch(pendingKey) {
                                          case -7:
                                             if (gameState.petState == 0) {
                                                setScreen((short)10, true);
                                                break;
                                             }

                                             // When petState is not 0, back also drops the loaded
                                             // activity tables, so they are requested again next
                                             // time.
                                             goBack();
                                             gameState.optionIds2 = null;
                                             gameState.optionNames2 = null;
                                             gameState.optionStates = null;
                                             gameState.skillBuffer = null;
                                             break;
                                          case -6:
                                          case -5:
                                             if (!getBaseItem(menu.cursor).collapsed) {
                                                if (gameState.petState == 0) {
                                                   // The menu has two entries when the flag is 0 and
                                                   // one entry otherwise. In both cases, the info
                                                   // action ends up as the last entry.
                                                   if (gameState.optionFlags2[newRow][newColumn] == 0) {
                                                      optionMenu = new ChoiceMenu(new String[]{"M\u01a1\u0309", "Cu\u0323 th\u00ea\u0309 hoa\u0323t \u0111\u00f4\u0323ng"});
                                                   } else {
                                                      optionMenu = new ChoiceMenu(new String[]{"Cu\u0323 th\u00ea\u0309 hoa\u0323t \u0111\u00f4\u0323ng"});
                                                   }

                                                   state = 2;
                                                   break;
                                                }

                                                gameState.requestActivityInfo(gameState.optionIds2[newRow][newColumn]);
                                             }
                                             break;
                                          case -4:
                                          case -3:
                                          case -2:
                                          case -1: {
                                             if (!getBaseItem(menu.cursor).collapsed) {
                                                gameState.messageBox.clear();
                                                gameState.messageBox.append(gameState.optionNames2[menu.cursor][newColumn]);
                                                break;
                                             }

                                             // Pages are requested only when not yet loaded
                                             // (null). Key -4 also requires a group index below 7.
                                             byte group = menu.cursor;
                                             if (pendingKey == -3) {
                                                if (group >= 0 && gameState.optionIds2[group] == null) {
                                                   gameState.requestActivityPage(gameState.petState, group);
                                                }
                                                break;
                                             }

                                             if (pendingKey == -4 && group < 7 && gameState.optionIds2[group] == null) {
                                                gameState.requestActivityPage(gameState.petState, group);
                                             }
                                             break;
                                          }
                                          default:
                                             break;
                                          }

                                          if (menu != null) {
                                             menu.refresh();
                                          }
                                          break;
                                       }

                                       if (state == 1) {
                                          switch(pendingKey) {
                                          case -7:
                                             chatPanel2 = null;
                                             gameState.clearActivityMap();
                                             if (gameState.petState == 0) {
                                                if (gameState.optionFlags2[row][column] == 0) {
                                                   optionMenu = new ChoiceMenu(new String[]{"M\u01a1\u0309", "Cu\u0323 th\u00ea\u0309 hoa\u0323t \u0111\u00f4\u0323ng"});
                                                } else {
                                                   optionMenu = new ChoiceMenu(new String[]{"Cu\u0323 th\u00ea\u0309 hoa\u0323t \u0111\u00f4\u0323ng"});
                                                }

                                                state = 2;
                                                break;
                                             }

                                             state = 0;
                                             break;
                                          case -6:
                                          case -5:
                                             // Travel options need rewardCounts. Without them, a
                                             // message is shown and the state stays at 1.
                                             if (gameState.rewardCounts == null) {
                                                gameState.messageBox.showMessage("Hoa\u0323t \u0111\u00f4\u0323ng na\u0300y ch\u01b0a m\u01a1\u0309 ho\u0103\u0323c kh\u00f4ng c\u00e2\u0300n d\u00e2\u0303n \u0111\u01b0\u01a1\u0300ng");
                                                break;
                                             }

                                             optionMenu = new ChoiceMenu(gameState.destinationNames);
                                             state = 3;
                                             break;
                                          case -4:
                                          case -2:
                                             // Scrolling stops once the last visible row reaches
                                             // the end. The cursor stays at or below getCount()
                                             // minus Config.visibleRows.
                                             if (chatPanel2.cursor + Config.visibleRows < chatPanel2.getCount()) {
                                                ++chatPanel2.cursor;
                                             }
                                             break;
                                          case -3:
                                          case -1:
                                             if (chatPanel2.cursor > 0) {
                                                --chatPanel2.cursor;
                                             }
                                             break;
                                          default:
                                             break;
                                          }
                                          break;
                                       }

                                       if (state == 2) {
                                          optionMenu.handleKey(pendingKey);
                                          byte choice = optionMenu.getSelection();
                                          byte activityState = gameState.optionStates[row][column];
                                          switch(choice) {
                                          case -2:
                                             optionMenu = null;
                                             state = 0;
                                             break;
                                          case 0:
                                             // With petState 0, choice 0 opens the activity when
                                             // its flag is 0. When the flag is set, choice 0 is
                                             // the single info entry, so it requests info, which
                                             // matches choice 1 in the two-entry menu.
                                             if (gameState.petState == 0) {
                                                if (gameState.optionFlags2[row][column] == 0) {
                                                   gameState.openActivity(gameState.optionIds2[row][column]);
                                                   state = 0;
                                                   optionMenu = null;
                                                   break;
                                                }

                                                gameState.requestActivityInfo(gameState.optionIds2[row][column]);
                                                optionMenu = null;
                                                state = 0;
                                                break;
                                             }

                                             // Activity state 0 and state 3 only show a message
                                             // and keep the menu open. States 1 and 2 join the
                                             // activity.
                                             switch(activityState) {
                                             case 0:
                                                gameState.messageBox.showMessage("Hoa\u0323t \u0111\u00f4\u0323ng ch\u01b0a m\u01a1\u0309");
                                                break;
                                             case 1:
                                             case 2:
                                                gameState.pendingChoice = gameState.optionIds2[row][column];
                                                gameState.joinActivity();
                                                optionMenu = null;
                                                state = 0;
                                                break;
                                             case 3:
                                                gameState.messageBox.showMessage("Ba\u0323n \u0111a\u0303 tham gia hoa\u0323t \u0111\u00f4\u0323ng na\u0300y");
                                                break;
                                             default:
                                                break;
                                             }
                                             break;
                                          case 1:
                                             gameState.requestActivityInfo(gameState.optionIds2[row][column]);
                                             optionMenu = null;
                                             state = 0;
                                             break;
                                          default:
                                             break;
                                          }

                                          if (optionMenu != null) {
                                             optionMenu.show();
                                          }
                                          break;
                                       }

                                       if (state == 3) {
                                          optionMenu.handleKey(pendingKey);
                                          byte choice;
                                          if ((choice = optionMenu.getSelection()) == -2) {
                                             state = 1;
                                             optionMenu = null;
                                          } else if (choice >= 0) {
                                             // The destination index stays in selectedIndex. State
                                             // 4 uses it to read rewardCounts and rewardIds.
                                             selectedIndex = choice;
                                             state = 4;
                                             optionMenu = new ChoiceMenu(new String[]{"D\u00e2\u0303n \u0111\u01b0\u01a1\u0300ng", "Di\u0323ch chuy\u00ea\u0309n"});
                                          }

                                          if (optionMenu != null) {
                                             optionMenu.show();
                                          }
                                          break;
                                       }

                                       if (state == 4) {
                                          optionMenu.handleKey(pendingKey);
                                          byte choice = optionMenu.getSelection();
                                          int count = gameState.rewardCounts[selectedIndex];
                                          short targetId = gameState.rewardIds[selectedIndex];
                                          // Back from the travel choice rebuilds the destination
                                          // list, because optionMenu was replaced when state 4 was
                                          // entered.
                                          if (choice == -2) {
                                             optionMenu = new ChoiceMenu(gameState.destinationNames);
                                             state = 3;
                                          } else if (choice == 0) {
                                             gameState.sendMoveAction((byte)6, -1, count, targetId, (byte)-1);
                                          } else if (choice == 1) {
                                             gameState.sendMoveAction((byte)7, -1, count, targetId, (byte)-1);
                                          }

                                          if (optionMenu != null) {
                                             optionMenu.show();
                                          }
                                       }
                                       break;
                                    }
                                    case 122:
                                       // pendingAction4 selects which page handler gets the key.
                                       // Values outside 0 to 2 ignore it.
                                       switch(pendingAction4) {
                                       case 0:
                                          handleFirstPageKey();
                                          break;
                                       case 1:
                                          handleSecondPageKey();
                                          break;
                                       case 2:
                                          handleThirdPageKey();
                                          break;
                                       default:
                                          break;
                                       }
                                       break;
                                    case 123:
                                       if (battleState == 1) {
                                          handleBattleKey();
                                       }
                                       break;
                                    case 124:
                                       // -7 or -5 returns to the screen saved in pendingAction3.
                                       // All other keys move the menu.
                                       if (pendingKey != -7 && pendingKey != -5) {
                                          menu.handleKey(pendingKey);
                                          break;
                                       }

                                       setScreen(pendingAction3, true);
                                       break;
                                    case 125:
                                       handleBoardInput2();
                                       break;
                                    case 126:
                                       if (!tickDialog()) {
                                          gameState.eventQueue.handleKey(pendingKey);
                                       }
                                       break;
                                    case 127:
                                       if (gameState.gameScene != null) {
                                          gameState.gameScene.handleKey(pendingKey);
                                       }
                                       break;
                                    case 128:
                                       if (!tickDialog()) {
                                          gameState.craftUi.handleKey(pendingKey);
                                       }
                                       break;
                                    case 129:
                                       if (!tickDialog()) {
                                          gameState.itemPanel.onBack(pendingKey);
                                       }
                                       break;
                                    case 130:
                                       handleQuestionKey();
                                       break;
                                    case 131:
                                       handleComposeKey(pendingKey);
                                       break;
                                    case 132:
                                       handleInventoryKey(pendingKey);
                                       break;
                                    case 133:
                                       handleAnswerKey();
                                       break;
                                    case 134:
                                       handleKey2(pendingKey);
                                       break;
                                    case 136:
                                    case 140:
                                       gameState.characterSheet.onField(pendingKey, mode);
                                       break;
                                    case 137:
                                       handleGuildInput();
                                       break;
                                    case 138:
                                       handleSideInput();
                                       break;
                                    case 139:
                                       handleMemberKey();
                                       break;
                                    case 141:
                                       handleItemInput();
                                       break;
                                    case 142:
                                       handleSelectKey();
                                       break;
                                    case 143:
                                       handleSubmitKey();
                                       break;
                                    case 144:
                                       if (gameState.gameScene != null) {
                                          gameState.gameScene.onSceneTap(pendingKey);
                                       }
                                       break;
                                    case 145:
                                       handleActivityInput();
                                       break;
                                    case 146:
                                       handleBackKey2();
                                       break;
                                    case 149:
                                       handleFireAction();
                                       break;
                                    case 150:
                                       handleBackKey();
                                       break;
                                    case 152:
                                       handleKeyAction();
                                       break;
                                    case 153:
                                       handleResultKey();
                                       break;
                                    case 154:
                                       handleCommandKey();
                                       break;
                                    case 155:
                                       handleMenuKey2();
                                       break;
                                    case 156:
                                       handleAnswerSelect();
                                       break;
                                    case 158:
                                       handleBackKey4();
                                       break;
                                    case 159:
                                       handleNavigation();
                                       break;
                                    case 160:
                                    case 161:
                                    case 162:
                                    case 163:
                                       gameState.friendPanel.onFriendAction(pendingKey, mode);
                                       break;
                                    case 164:
                                    case 165:
                                    case 166:
                                       gameState.skillBook.onSkillAction(pendingKey, mode);
                                       break;
                                    case 167:
                                       handleItemAction();
                                       break;
                                    case 168:
                                       handleSkillKey(pendingKey);
                                       break;
                                    case 169:
                                       handleCommand(pendingKey);
                                       break;
                                    case 170:
                                       gameState.guildData.onGuildAction(pendingKey);
                                       break;
                                    case 171:
                                       gameState.shopData.onShopAction(pendingKey);
                                       break;
                                    case 172:
                                       gameState.bankData.onBankAction(pendingKey);
                                       break;
                                    case 173:
                                       gameState.friendList.onListAction(pendingKey);
                                       gameState.boardRenderer.onBoardAction(pendingKey);
                                       break;
                                    case 174:
                                       gameState.mapPanel.onMapAction(pendingKey);
                                       break;
                                    case 175:
                                       gameState.boardRenderer.onBoardAction(pendingKey);
                                       break;
                                    case 177:
                                       gameState.editor.onCancel(pendingKey);
                                       break;
                                    case 178:
                                       gameState.actorLayer.onActorAction(pendingKey);
                                       break;
                                    case 179:
                                       gameState.mailPanel.onMailKey(pendingKey);
                                       break;
                                    default:
                                       break;
                                    }
                                 } else if (screenId == 21) {
                                    handleInput2();
                                 } else if (screenId != 10 && screenId != 4) {
                                    // On screen 11, state 0 passes keys to the session menu.
                                    // States 1 to 3 are confirm steps: -7 always goes back to
                                    // state 0, and confirming in state 3 moves on to state 2.
                                    if (screenId == 11) {
                                       if (state == 0) {
                                          gameState.menu.handleKey(pendingKey);
                                       } else if (state == 1) {
                                          if (pendingKey == -7 || pendingKey == -5 || pendingKey == -6) {
                                             state = 0;
                                          }
                                       } else if (state == 2) {
                                          if (pendingKey != -6 && pendingKey != -5) {
                                             if (pendingKey == -7) {
                                                state = 0;
                                             }
                                          } else {
                                             gameState.setChat(false);
                                          }
                                       } else if (state == 3) {
                                          if (pendingKey != -6 && pendingKey != -5) {
                                             if (pendingKey == -7) {
                                                state = 0;
                                             }
                                          } else {
                                             state = 2;
                                          }
                                       }
                                    } else if (screenId == 3) {
                                       gameState.dialogData.onDialogKey(pendingKey);
                                    } else if (screenId == 9) {
                                       gameState.dialogData.onDialogKey(pendingKey);
                                    } else if (screenId == 43) {
                                       gameState.dialogData.onDialogKey(pendingKey);
                                    } else if (screenId == 16) {
                                       handleRankInput();
                                    } else if (screenId == 18) {
                                       handleStateInput();
                                    } else if (screenId == 20) {
                                       handleBackKey3();
                                    } else if (screenId == 99) {
                                       handleSelect2();
                                    } else if (screenId != 42 && screenId == 12) {
                                       gameState.connection.onConnectionKey(pendingKey);
                                    }
                                 } else {
                                    // Screens 10 and 4 give the key to the session first and then
                                    // to handleKeyCommand.
                                    gameState.handleKey(pendingKey, closed);
                                    handleKeyCommand();
                                 }
                              } else if (state == 1 && (pendingKey == -6 || pendingKey == -5 || pendingKey == -7)) {
                                 stopGame();
                                 break keys;
                              }
                           }
                        } else if (screenId == 10) {
                           gameState.handleKey(pendingKey, closed);
                        }
                     }

                     // Reached after every handler that does not break out itself.
                     pendingKey = -1000;
                  }

                  // This runs every ready frame, even when no key was pending.
                  if (gameState.aiState != null) {
                     gameState.aiState.save();
                  }
               }

               gameState.update();
               if (gameState.cursor != null) {
                  // The frame delay is taken from the session cursor. The cast requires that
                  // cursor to be a Player.
                  frameDelay = ((Player)gameState.cursor).frameDelay;
               }

               // The session drives screen changes. Any difference from nextScreen is applied once
               // per frame, after key handling.
               if (screenId != gameState.nextScreen) {
                  setScreen(gameState.nextScreen, true);
               }

               // Handlers that leave with setScreen(pendingAction3, …) return to this screen.
               pendingAction3 = gameState.statusOld;
               // Screen -11 skips all the checks that follow.
               if (screenId != -11) {
                  if (screenId == 4) {
                     // Counts down once every 10 ticks of difference from cursorTick and returns
                     // to screen 10 when the count reaches 0.
                     if ((currentTick - cursorTick) % 10 == 9) {
                        gameState.lastCommand3--;
                     }

                     if (gameState.lastCommand3 <= 0) {
                        setScreen((short)10, true);
                     }
                  } else if (screenId == 17 || screenId == 40 || screenId == 22) {
                     if (Connection2.isEnabled) {
                        if (gameState.levelTime != GameSession.endState) {
                           if (gameState.levelTime == GameSession.retryState) {
                              state = 1;
                           }
                        } else {
                           DataCache.reset();
                           clearInputState();
                           setScreen((short)10, false);
                        }
                     } else {
                        setScreen((short)10, false);
                     }
                  }

                  // A wait that lasts more than 400 ticks gives up and shows screen 5, where -6,
                  // -5 or -7 returns to screen 10. Example: started at 1000 and now at 1401, 401
                  // ticks have passed, so the timeout fires.
                  int lastTick = gameState.selectedIndex;
                  currentTick = GameSession.currentTime;
                  // the tick counter wraps, so the elapsed time is checked on both sides
                  if (gameState.dialog2 == GameSession.waitingState) {
                     if (currentTick >= lastTick) {
                        if (currentTick - lastTick > 400) {
                           gameState.dialog2 = 0;
                           setScreen((short)5, true);
                        }
                     } else if ((currentTick + lastTick) % 16777215 > 400) {
                        gameState.dialog2 = 0;
                        setScreen((short)5, true);
                     }
                  }

                  // Once the session is inactive, every frame forces screen 100, where -6, -5 or
                  // -7 stops the game.
                  if (!gameState.active) {
                     setScreen((short)100, true);
                  }

                  if (screenId == 10 && !gameState.challengeActive && GameSession.debugMode) {
                     // The debug flag is used once. It is cleared here whether or not the AI check
                     // is switched on.
                     GameSession.debugMode = false;
                     if (gameState.lastTarget() && !gameState.readOnly) {
                        gameState.aiCheck = true;
                     }
                  }
               }
            } else if (Connection2.isEnabled) {
               byte status;
               // A status of 0 counts as not failed.
               if ((status = gameState.link.status) != 0 && status != Connection2.connectedState) {
                  setScreen((short)100, true);
                  gameState.active = false;
                  // Setting ready makes the next frame take the main branch, so the stop keys on
                  // screen 100 are handled there.
                  Connection2.ready = true;
               } else if (Clock.now() - gameState.lastReceiveTime >= 70000L) {
                  // no answer from the server for 70 seconds
                  setScreen((short)100, true);
                  gameState.active = false;
                  Connection2.ready = true;
               }
            }

            // A frame countdown. Input is enabled again on the frame it reaches 0.
            if (refreshTimer > 0) {
               refreshTimer--;
               if (refreshTimer == 0) {
                  enableInput();
               }
            }

            if (running2 && this.soundOn) {
               prepareFrame();
               // Redraws only when frameCounter exceeded 1 or moved away from phase during this
               // frame.
               drawFrame(frameCounter > 1 || frameCounter != this.phase);
               // barWidth is reused to hold the elapsed milliseconds of the frame.
               barWidth = (int)(Clock.now() - frameStart);
               if (this.frameDelay != ClientVersion.defaultFrameDelay) {
                  // Bit 4 of dataFlags marks a frame delay that differs from
                  // ClientVersion.defaultFrameDelay.
                  DataCache.dataFlags |= 4;
               }

               flushGraphics();
            }

            // keep each frame at roughly 100 ms
            barWidth = (int)(Clock.now() - frameStart);
            // Example: a frame that took 30 ms waits the remaining 70. The elapsed time is
            // measured again just before waiting, so time spent after the first check is not
            // waited twice.
            if ((sleepMs = 100 - barWidth) > 0) {
               barWidth = (int)(Clock.now() - frameStart);
               if (100 - barWidth > 0) {
                  // wait() must hold this object's monitor, otherwise it throws
                  // IllegalMonitorStateException. A notify on this object ends the wait early.
                  synchronized(this) {
                     this.wait(100 - barWidth);
                  }
               }

               // 247 clears bit 8, which marks a frame that overran 100 ms. Bit 8 is set again in
               // the branch below.
               DataCache.dataFlags &= 247;
            } else {
               DataCache.dataFlags |= 8;
            }

            Thread.yield();
            // The > 0 check avoids dividing by zero on a frame shorter than 1 ms. Example: 100 ms
            // gives 10 fps.
            if ((barWidth = (int)(Clock.now() - frameStart)) > 0) {
               fps = 1000 / barWidth;
            }

            // focusIndex 1 moves to 2 here, so frame flags start going to the session from the
            // next frame on.
            if (this.gameState.focusIndex == 2) {
               this.gameState.updateFrameFlags(DataCache.dataFlags);
               continue;
            }

            if (this.gameState.focusIndex == 1) {
               this.gameState.focusIndex++;
            }
         } catch (Exception ex) {
            // An exception ends only the current frame, and the loop goes on. If it was thrown
            // before pendingKey was reset, the same key is handled again on the next frame.
            ex.printStackTrace();
         }
      }

   }

}
