/*
 * Runs the guild screens: the member list and its action menus, guild info, guild creation, the
 * guild skill research and learning panels, and the formation list. Key handlers turn key codes
 * into changes of the state or viewMode fields and into packets on session.connection2, each with
 * a fixed command number. Most senders call setMode(GameSession.stateReady) before sending. Each
 * read* method parses one server reply from reader in a fixed field order, updates the fields and
 * shows a message; some then send a follow-up request. The members table, optionRows and the slot
 * arrays are filled by readers and used by painters and senders, and clearState drops them, so
 * painters check for null first.
 */
package unnamed;

import app.ui.style.theme.Palette;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import app.game.data.Actions;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Uses state, page, rank, selectedMember, subMenu, optionRows, memberRows, outPacket, reader and
 * session from EditorCursor; the fields declared here hold the skill panel selection and the
 * formation slot lists.
 */
public final class GuildScreen extends EditorCursor {
   /**
    * Has only one label, so paintCreateGuild draws a single input row.
    */
   private static final String[] infoLabels = new String[]{"T\u00ean"};
   /**
    * Nine member menu items; openMemberMenu disables indexes 0, 6 and 8 by position, and
    * memberMenuActions maps a chosen index to its action.
    */
   private static final String[] memberMenuItems = new String[]{
      "Th\u00eam tha\u0300nh vi\u00ean", "Truy\u00ea\u0300n \u00e2m", "M\u01a1\u0300i t\u00f4\u0309 \u0111\u00f4\u0323i", "Th\u00eam ba\u0323n",
      "Th\u00f4ng tin tha\u0300nh vi\u00ean", "Th\u00f4ng tin gia t\u00f4\u0323c", "Qua\u0309n ly\u0301 gia t\u00f4\u0323c",
      "Tr\u00e2\u0323n pha\u0301p gia t\u00f4\u0323c", "R\u01a1\u0300i gia t\u00f4\u0323c"
   };
   /**
    * Leader menu items; state 4 maps the chosen index through leaderMenuActions.
    */
   private static final String[] leaderMenuItems = new String[]{
      "Thi\u00ea\u0301t l\u00e2\u0323p ch\u01b0\u0301c vi\u0323", "Xoa\u0301 tha\u0300nh vi\u00ean",
      "Thoa\u0301t vi\u0323 nh\u01b0\u01a1\u0300ng ng\u00f4i ", "Gia\u0309i ta\u0301n gia t\u00f4\u0323c"
   };
   /**
    * Identity map from member menu index to the action number switched on in handleStateKey.
    */
   private static final byte[] memberMenuActions = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8};
   /**
    * The first four entries line up with the four leader items; action 6 reopens the member menu.
    */
   private static final byte[] leaderMenuActions = new byte[]{0, 1, 2, 3, 6};
   /**
    * Index of the slot readSlots saw flagged in use, or -1 if none; comparing it with
    * selectedIndex picks command 434 or 433 and the confirm question.
    */
   private byte equippedIndex = -1;
   /**
    * Row in the two-choice main menu, kept at 0 or 1 by handleMenuKey.
    */
   private byte selectedRow = 0;
   /**
    * 0 shows the two-choice menu, 1 shows the research panel; paintMain and handleMenuKey both
    * branch on it.
    */
   private byte viewMode = 0;
   /**
    * Baseline of the cost or contribution line, two pixels above the bottom bar; with a bottom bar
    * of 20 it is 296 - 20 - 2 = 274.
    */
   private short costY = (short)(296 - Config.bottomBarHeight - 2);
   /**
    * Panel node under the cursor; handleSelect finds it again from selectedKey after each move.
    */
   private MeridianNode selectedItem = null;
   private MeridianData panel;
   /**
    * Key of the selected panel node; it is also the key into members and is parsed as an int for
    * packets 388 and 389.
    */
   private String selectedKey;
   /**
    * When set, the next resetToMain moves the cursor to 75 instead of changing screen, and clears
    * the flag.
    */
   private boolean pendingBack;
   /**
    * While true, handleKeyPress only answers the confirm note and paintDisband draws the question.
    */
   private boolean awaitingConfirm;
   /**
    * Skill entries keyed by String.valueOf(entry.id), replaced whole by readMembers.
    */
   private Hashtable members;
   /**
    * Second column text per formation slot, two server numbers joined as "a/b" by readSlots.
    */
   private String[] memberNames;
   /**
    * Icon id per formation slot, used as the image cache key and passed to the session.
    */
   private short[] iconIds;
   private byte selectedIndex = 0;
   private String[] slotNames;
   private byte slotCount = 0;
   /**
    * Server id per slot, written into packets 433, 434 and 435.
    */
   private int[] slotIds;
   private int dailyActivity;
   /**
    * One icon id per info row: -1 for the fixed rows, skill values after them.
    */
   private short[] rowStates;
   private int activity;

   public GuildScreen(GameSession gameSession) {
      super(gameSession);
   }

   /**
    * The confirmed form of leader action 2, which first sends the same transfer with confirm
    * false.
    */
   public final void sendSelectMember() {
      this.sendTransfer(this.findMember(this.selectedMember).memberId, true);
   }

   /**
    * Sends command 374 with the member id; leader action 1 raises an alert with the same code 374.
    */
   public final void sendRemoveMember() {
      int memberId = this.findMember(this.selectedMember).memberId;
      this.outPacket.reset();
      this.outPacket.write(memberId);
      this.session.connection2.send(374, this.outPacket.toBytes());
   }

   /**
    * Key handling for the formation list, in two phases chosen by awaitingConfirm.
    */
   public final void handleKeyPress(int key) {
      // In the confirm phase -7 closes the note, -6 and -5 send the slot id and close it, and
      // other keys are ignored.
      if (this.awaitingConfirm) {
         switch(key) {
            case -7:
               this.awaitingConfirm = false;
               return;
            case -6:
            case -5:
               // Same test as the question in paintDisband: the in-use slot sends 434, any other
               // slot sends 433.
               if (this.equippedIndex == this.selectedIndex) {
                  this.setMode(GameSession.stateReady);
                  this.outPacket.reset();
                  this.outPacket.write(this.slotIds[this.selectedIndex]);
                  this.session.connection2.send(434, this.outPacket.toBytes());
               } else {
                  this.setMode(GameSession.stateReady);
                  this.outPacket.reset();
                  this.outPacket.write(this.slotIds[this.selectedIndex]);
                  this.session.connection2.send(433, this.outPacket.toBytes());
               }

               this.awaitingConfirm = false;
               return;
            default:
               return;
         }
      } else {
         ResourceFile menu;
         (menu = this.gameScreen.menu).handleKey(key);
         this.selectedIndex = (byte)this.gameScreen.getCostItem(0).readByte2();
         switch(menu.lastAction) {
            // lastAction 0 opens the confirm note; 1 leaves the screen.
            case 0:
               this.awaitingConfirm = true;
               break;
            case 1:
               // Dropping the menu makes loadFormations build a new ResourceFile on the next
               // entry.
               this.slotNames = null;
               this.memberNames = null;
               this.slotIds = null;
               this.iconIds = null;
               this.gameScreen.menu = null;
               // The return target depends on static flags: member action 7 sets tutorialShown, so
               // the player comes back to the member menu; otherwise screen 10 or 11 is chosen by
               // listRanks.
               if (GameScreen.tutorialShown) {
                  this.gameScreen.setCursor((short)112);
                  this.openMemberMenu();
                  break;
               }

               if (GameScreen.listRanks) {
                  this.gameScreen.setScreen((short)10, true);
               } else {
                  this.gameScreen.setScreen((short)11, true);
               }
               break;
            default:
               break;
         }

         // Key 48 asks for details of the selected slot with command 435; readFormationDetail
         // shows the reply using the same selectedIndex.
         if (key == 48) {
            this.setMode(GameSession.stateReady);
            this.outPacket.reset();
            this.outPacket.write(this.slotIds[this.selectedIndex]);
            this.session.connection2.send(435, this.outPacket.toBytes());
         }

         menu.finish();
      }
   }

   /**
    * viewMode 0 draws the two choices; viewMode 1 draws the research panel once panel and members
    * are both loaded.
    */
   public final void paintMain(Graphics graphics) {
      if (this.viewMode == 0) {
         this.drawChoices(
            graphics,
            "X\u00e2y d\u01b0\u0323ng gia t\u00f4\u0323c",
            new String[]{"Nghi\u00ean c\u01b0\u0301u ki\u0303 n\u0103ng gia t\u00f4\u0323c", "Th\u0103ng c\u00e2\u0301p gia t\u00f4\u0323c"},
            this.selectedRow
         );
      } else {
         if (this.viewMode == 1 && this.panel != null && this.members != null) {
            // The last argument is guildLevel * 5 + 15, so a level 3 guild passes 30.
            this.panel.draw(graphics, this.members, this.session.cache, this.selectedKey, (short)(this.guildLevel * 5 + 15));
            Draw.drawText("Kinh phi\u0301 gia t\u00f4\u0323c:" + this.guildCost, 13, this.costY, Config.font, -1, 14327619, graphics);
            // Cursor and detail overlays are drawn only when no popup is open.
            if (this.gameScreen.popupLevel == 0) {
               if (this.gameScreen.isCursorVisible()) {
                  this.panel.drawSelected(graphics, this.selectedKey);
               }

               if (this.gameScreen.dialogOpen) {
                  if (this.session.menuItems != null && !this.session.menuItems.isEmpty()) {
                     int row;
                     // Rewrites the dialog's requirement row to the needed guild level, (node
                     // level - 1) / 10, and colors it with Config.colors[1] when the guild is
                     // below it; node level 25 needs guild level 2 and level 1 needs 0.
                     if ((row = this.findRow("C\u00e2\u0301p c\u00e2\u0300n:")) != -1) {
                        int requiredGuildLevel = (this.selectedItem.level - 1) / 10;
                        this.session.menuItems.setElementAt("C\u00e2\u0300n gia t\u00f4\u0323c c\u00e2\u0301p:" + requiredGuildLevel, row);
                        this.session.dialogItems.elementAt(row);
                        Object unused = null;
                        if (this.guildLevel < requiredGuildLevel) {
                           Integer color = new Integer(Config.colors[1]);
                           this.session.dialogItems.setElementAt(color, row);
                        }
                     }
                  }

                  this.gameScreen.tryDrawFullscreen(graphics);
               }

               Draw.drawHint("Phi\u0301m 0 ki\u00ea\u0309m tra", graphics);
            }
         }

      }
   }

   /**
    * Draws the title with the guild name, the list and the page and rank footer, then an overlay
    * chosen by state: 0 the hint, 1, 4 or 7 the open submenu, 3 member info, 5 guild info, 6 the
    * game screen.
    */
   public final void paintMemberList(Graphics graphics) {
      String title = "[" + this.guildName + "] Danh sa\u0301ch tha\u0300nh vi\u00ean gia t\u00f4\u0323c";
      Draw.drawTitle(title, graphics);
      Draw.drawFrame((byte)2, (byte)1, graphics);
      this.gameScreen.menu.paint(graphics);
      // The footer y is 320 - bottomBarHeight - 25.
      Draw.drawList(graphics, this.page, this.rank, 120, 320 - Config.bottomBarHeight - 24 - 1, false);
      switch(this.state) {
         case 0:
            Draw.drawHint("Phi\u0301m 0 ki\u00ea\u0309m tra", graphics);
            return;
         case 1:
         case 4:
         case 7:
            if (this.subMenu != null) {
               this.subMenu.paint(graphics);
               return;
            }
            break;
         case 3:
            this.paintMemberInfo(graphics);
            return;
         case 5:
            this.paintInfo(graphics);
            return;
         case 6:
            this.gameScreen.paint(graphics);
            break;
         default:
            break;
      }

   }

   /**
    * Creation form: one input row showing inputText, then a notice with the fixed cost 1500 built
    * into its text.
    */
   public final void paintCreateGuild(Graphics graphics) {
      Draw.drawTitle("L\u00e2\u0323p gia t\u00f4\u0323c m\u01a1\u0301i", graphics);
      int y = 43;

      for(int i = 0; i < infoLabels.length; ++i) {
         graphics.setColor(4934475);
         if (i == 0) {
            // Only the first row gets the highlight band behind it.
            graphics.fillRect(13, y - 2, 214, Config.rowHeight + 5);
         }

         Draw.drawText(infoLabels[i], 13, y, Config.font, -1, Palette.labelColor, graphics);
         String text = "";
         int width = Config.textWidth - 15;
         if (i == 0) {
            width = Config.textWidth - 15;
            text = super.inputText;
         }

         // The input box starts at x 50 and is Config.textWidth - 15 wide.
         Draw.drawBox(graphics, text, 50, y - 2, width, Config.rowHeight + 4, 0, 3);
         y += Config.rowHeight + 8;
      }

      String notice;
      Draw.drawTextAt(
         notice = "T\u00ean gia t\u00f4\u0323c nhi\u00ea\u0300u nh\u00e2\u0301t 6 ch\u01b0\u0303, l\u00e2\u0323p gia t\u00f4\u0323c c\u00e2\u0300n"
            + 1500
            + "Va\u0300ng, xa\u0301c nh\u00e2\u0323n l\u00e2\u0323p gia t\u00f4\u0323c?",
         20,
         y + 10,
         14202742,
         graphics
      );
      Draw.drawFrame((byte)23, (byte)1, graphics);
      Draw.drawHint("Phi\u0301m # s\u01b0\u0309a", graphics);
   }

   /**
    * Same panel as research view, but the level cap is the player's level and the line shows the
    * player's contribution.
    */
   public final void paintContribution(Graphics graphics) {
      if (this.panel != null && this.members != null) {
         this.panel.draw(graphics, this.members, this.session.cache, this.selectedKey, ((PlayerStats)this.player).level);
         int contribution = this.player.contribution;
         Draw.drawText("C\u00f4\u0301ng hi\u00ea\u0301n gia t\u00f4\u0323c:" + contribution, 13, this.costY, Config.font, -1, 14327619, graphics);
         if (this.gameScreen.popupLevel == 0) {
            if (this.gameScreen.isCursorVisible()) {
               this.panel.drawSelected(graphics, this.selectedKey);
            }

            if (this.gameScreen.dialogOpen) {
               if (this.session.menuItems != null && !this.session.menuItems.isEmpty()) {
                  int row;
                  if ((row = this.findRow("C\u00e2\u0301p c\u00e2\u0300n:")) != -1) {
                     int requiredGuildLevel = (this.selectedItem.level - 1) / 10;
                     this.session.menuItems.setElementAt("C\u00e2\u0300n gia t\u00f4\u0323c c\u00e2\u0301p:" + requiredGuildLevel, row);
                     this.session.dialogItems.elementAt(row);
                     Object unused = null;
                     if (this.guildLevel < requiredGuildLevel) {
                        Integer color = new Integer(Config.colors[1]);
                        this.session.dialogItems.setElementAt(color, row);
                     }

                     // Adds a line with the node's required character level, in Config.colors[1]
                     // when the player is below it and Config.colors[0] otherwise.
                     if (((PlayerStats)this.player).level < this.selectedItem.level) {
                        this.session.addOption("C\u00e2\u0300n nh\u00e2n v\u00e2\u0323t c\u00e2\u0301p:" + this.selectedItem.level, Config.colors[1]);
                     } else {
                        this.session.addOption("C\u00e2\u0300n nh\u00e2n v\u00e2\u0323t c\u00e2\u0301p:" + this.selectedItem.level, Config.colors[0]);
                     }
                  }
               }

               this.gameScreen.tryDrawFullscreen(graphics);
            }
         }
      }

      Draw.drawHint("Phi\u0301m 0 ki\u00ea\u0309m tra", graphics);
   }

   /**
    * Formation screen: title, hint and list, plus the confirm question while awaitingConfirm is
    * set.
    */
   public final void paintDisband(Graphics graphics) {
      Draw.drawTitle("Tr\u00e2\u0323n pha\u0301p gia t\u00f4\u0323c", graphics);
      Draw.drawHint("Phi\u0301m 0 ki\u00ea\u0309m tra", graphics);
      this.gameScreen.menu.paint(graphics);
      if (this.awaitingConfirm) {
         String question = this.equippedIndex == this.selectedIndex
            ? "Di d\u01a1\u0300i tr\u00e2\u0323n pha\u0301p na\u0300y kh\u00f4ng"
            : "Du\u0300ng tr\u00e2\u0323n pha\u0301p na\u0300y kh\u00f4ng";
         Draw.drawNote(graphics, question, (byte)3);
      }

   }

   /**
    * Builds the formation list: it loads commList2.bin into a new ResourceFile if none is present,
    * then fills one row per slot, with column 0 showing slot name and icon and column 1 the "a/b"
    * text.
    */
   public final void loadFormations() {
      if (this.gameScreen.menu == null) {
         this.gameScreen.menu = new ResourceFile();
         this.gameScreen.menu.mode = 2;
         this.gameScreen.menu.load("/data/ui/commList2.bin");
      }

      Candidate list;
      (list = this.gameScreen.getCostItem(0))
         .setHeaders(new String[]{"T\u00ean tr\u00e2\u0323n pha\u0301p", "\u0110\u00f4\u0323 tha\u0300nh tha\u0323o"});

      for(byte row = 0; row < this.slotCount; ++row) {
         Cell2[] cells = new Cell2[list.columnCount()];

         for(byte column = 0; column < list.columnCount(); ++column) {
            cells[column] = new Cell2(list);
            Image icon = null;
            // The image is looked up by String.valueOf(icon id); a cache miss leaves the cell
            // without an icon.
            if (column == 0 && this.iconIds[row] >= -1) {
               icon = (Image)GameSession.cache.get(String.valueOf(this.iconIds[row]));
            }

            cells[column].setContent(
               icon, new int[]{14327619}, new String[]{column == 0 ? this.slotNames[row] : this.memberNames[row]}, null, -1, -1, null, false
            );
         }

         // Rows past the list's current count are appended; existing rows are overwritten in
         // place.
         if (row >= list.rowCount()) {
            list.addRows(cells);
         } else {
            list.setRows(cells, row);
         }
      }

   }

   /**
    * viewMode 0 cycles the two rows and acts on -6 or -5; viewMode 1 routes keys through the open
    * dialog first, then back, confirm or navigation.
    */
   public final void handleMenuKey(int key) {
      if (this.viewMode == 0) {
         if (key == -2) {
            // The row wraps: -2 on row 1 goes to 0, and -1 on row 0 goes to 1.
            if (this.selectedRow < 2 - 1) {
               ++this.selectedRow;
            } else {
               this.selectedRow = 0;
            }
         } else if (key == -1) {
            if (this.selectedRow > 0) {
               --this.selectedRow;
            } else {
               this.selectedRow = (byte)(2 - 1);
            }
         } else if (key != -6 && key != -5) {
            if (key == -7) {
               this.viewMode = 0;
               this.selectedRow = 0;
               this.resetToMain((byte)18);
            }
         } else if (this.selectedRow == 0) {
            // Row 0 requests research data with command 386, shows help 1101 and switches to the
            // panel; readSkillList fills members from the reply.
            this.sendResearch();
            this.session.showHelp((short)1101);
            this.viewMode = 1;
         } else if (this.selectedRow == 1) {
            // Row 1 sends command 387 with confirm false; readRenewResult can raise an alert
            // carrying code 375.
            this.sendRenew(false);
         }
      } else if (this.viewMode == 1) {
         // While a dialog is open tickDialog consumes the key, so nothing else reacts.
         if (this.gameScreen.tickDialog()) {
            return;
         }

         if (key == -7) {
            this.viewMode = 0;
            return;
         }

         if (key == -6 || key == -5) {
            // Sends the selected node id with confirm false as command 388.
            this.sendSetRole(false);
            return;
         }

         this.handleSelect(key);
      }

   }

   /**
    * Routes keys by state: 0 list, 1 member menu, 3 member info, 4 leader menu, 5 guild info, 6
    * game screen, 7 position picker.
    */
   public final void handleStateKey(int key) {
      switch(this.state) {
         case 0:
            this.gameScreen.menu.handleKey(key);
            // The list handles the key first, so selectedMember follows the cursor before any
            // action.
            this.selectedMember = this.gameScreen.getCostItem(0).readRowIndex();
            switch(key) {
               case -7:
                  this.selectedMember = 0;
                  this.page = 0;
                  // Back resets member and page, then leaves to screen 11.
                  this.resetToMain((byte)11);
                  return;
               case -6:
               case -5:
                  if (!this.isBusy()) {
                     this.openMemberMenu();
                  }
                  return;
               case -4:
               case -3:
                  // -4 and -3 request another page with command 373 when canHandleKey allows it.
                  if (this.canHandleKey(key)) {
                     this.sendInvite(this.guildId);
                  }
                  return;
               // Key 48 switches to state 6 and passes the selected member's name and id to the
               // session.
               case 48:
                  this.state = 6;
                  this.session
                     .sendInviteByName(this.findMember(this.selectedMember).name, this.findMember(this.selectedMember).memberId);
                  return;
               default:
                  return;
            }
         case 1:
            if (this.subMenu != null) {
               this.subMenu.handleKey(key);
               // -1 means no choice yet and -2 means back; both skip the actions.
               byte choice = this.subMenu.getChoice();
               if (choice != -1) {
                  if (choice == -2) {
                     this.state = 0;
                  } else {
                     // While busy, the chosen action is dropped and release below is skipped.
                     if (this.isBusy()) {
                        return;
                     }

                     switch(memberMenuActions[choice]) {
                        case 0:
                           this.gameScreen.openDialog(20, false, null, 0);
                           break;
                        case 1:
                           this.openMemberInfo(this.selectedMember);
                           break;
                        case 2:
                           // Refuses when the selected member is the player, compared by name.
                           String name = this.findMember(this.selectedMember).name;
                           if (((PlayerStats)this.player).name.equals(name)) {
                              this.showMessage("Kh\u00f4ng th\u00ea\u0309 m\u01a1\u0300i ba\u0309n th\u00e2n t\u00f4\u0309 \u0111\u00f4\u0323i!");
                           } else {
                              this.session.sendNewTitle(name);
                           }
                           break;
                        case 3:
                           this.session.sendFriendRequest(true, this.findMember(this.selectedMember).name);
                           break;
                        case 4:
                           // Builds seven label and value rows and switches to state 3;
                           // member.position and classIndex index the Actions name tables.
                           this.state = 3;
                           GuildMember member = this.getMember(this.selectedMember);
                           this.optionRows = new String[][]{
                              {"T\u00ean", member.name},
                              {"C\u00e2\u0301p", String.valueOf(member.level)},
                              {"M\u00f4n pha\u0301i", Actions.schoolNames[member.classIndex]},
                              {"Ch\u01b0\u0301c vu\u0323", Actions.positionNames[member.position]},
                              {"C\u00f4\u0301ng hi\u00ea\u0301n", String.valueOf(member.contribution)},
                              {"Ba\u0323n \u0111\u01a1\u0300i", member.spouse},
                              {"Online tu\u00e2\u0300n na\u0300y", member.onlineTime + "Gi\u01a1\u0300"}
                           };
                           break;
                        case 5:
                           // Sends command 381 with an empty body and switches to state 5, which
                           // shows optionRows.
                           this.setMode(GameSession.stateReady);
                           this.outPacket.reset();
                           this.session.connection2.send(381, this.outPacket.toBytes());
                           this.state = 5;
                           break;
                        case 6:
                           this.openLeaderMenu();
                           break;
                        case 7:
                           // Setting tutorialShown makes the formation screen's back path reopen
                           // this menu; command 432 then requests the formation list.
                           GameScreen.listRanks = false;
                           GameScreen.tutorialShown = true;
                           this.sendJoinAccept();
                           break;
                        case 8:
                           // The alert carries code 377, the same number sendSkillPurchase sends.
                           this.showAlert("Ba\u0323n xa\u0301c nh\u00e2\u0323n mu\u00f4\u0301n r\u01a1\u0300i?", 377);
                           break;
                        case 11:
                           this.state = 0;
                           break;
                        default:
                           break;
                     }
                  }
               }

               // Called after each key in this state, whether or not a choice was made.
               this.subMenu.release();
            }
            break;
         case 3:
            switch(key) {
               case -7:
                  this.state = 1;
                  return;
               default:
                  return;
            }
         case 4:
            this.subMenu.handleKey(key);
            byte leaderChoice;
            if ((leaderChoice = this.subMenu.getChoice()) != -1) {
               if (leaderChoice == -2) {
                  this.state = 1;
                  this.subMenu = new ChoiceMenu(memberMenuItems);
               } else {
                  // Reads the highlighted list row again, so the leader action targets the member
                  // under the cursor.
                  this.selectedMember = ((Candidate)this.gameScreen.menu.getSelectedRow(this.gameScreen.menu.selectedIndex())).readRowIndex();
                  switch(leaderMenuActions[leaderChoice]) {
                     case 0:
                        this.openCommandMenu();
                        break;
                     case 1:
                        // Self-checks compare player id with member id; removal goes through an
                        // alert with code 374, which sendRemoveMember sends.
                        if (((PlayerStats)this.player).id == this.findMember(this.selectedMember).memberId) {
                           this.showMessage("Kh\u00f4ng th\u00ea\u0309 xoa\u0301 ba\u0309n th\u00e2n");
                        } else {
                           this.showAlert("Ba\u0323n xa\u0301c nh\u00e2\u0323n mu\u00f4\u0301n tru\u0323c xu\u00e2\u0301t kh\u00f4ng?", 374);
                        }
                        break;
                     case 2:
                        if (((PlayerStats)this.player).id == this.findMember(this.selectedMember).memberId) {
                           this.session.messageBox.show("Kh\u00f4ng th\u00ea\u0309 du\u0300ng cho ba\u0309n th\u00e2n");
                        } else {
                           // Sends transfer command 382 with confirm false; sendSelectMember sends
                           // the confirmed form.
                           this.sendTransfer(this.findMember(this.selectedMember).memberId, false);
                        }
                        break;
                     case 3:
                        // Code 375 matches the command sendDissolve sends.
                        this.session.messageBox.showWithCode("Ba\u0323n xa\u0301c nh\u00e2\u0323n mu\u00f4\u0301n gia\u0309i ta\u0301n gia t\u00f4\u0323c kh\u00f4ng?", 375);
                        break;
                     case 6:
                        this.state = 1;
                        this.subMenu = new ChoiceMenu(memberMenuItems);
                        break;
                     default:
                        break;
                  }
               }
            }

            this.subMenu.release();
            break;
         case 5:
            // With the dialog open, -7 closes it and -2 or -1 move GameScreen.actionCount2 within
            // 0 to size - 1.
            if (this.gameScreen.dialogOpen) {
               switch(key) {
                  case -7:
                     GameScreen.actionCount2 = 0;
                     this.gameScreen.dialogOpen = false;
                     return;
                  case -2:
                     if (GameScreen.actionCount2 < this.session.menuItems.size() - 1) {
                        ++GameScreen.actionCount2;
                        return;
                     }
                     return;
                  case -1:
                     if (GameScreen.actionCount2 > 0) {
                        --GameScreen.actionCount2;
                        return;
                     }

                     return;
                  default:
                     return;
               }
            } else {
               switch(key) {
                  case -7:
                     super.optionIndex = 0;
                     this.optionRows = null;
                     this.state = 1;
                     return;
                  case -6:
                  case -5:
                     // Only position 0 passes canUseSkill(false), so only that member can open
                     // dialog 19.
                     if (this.canUseSkill(false)) {
                        this.gameScreen.openDialog(19, false, null, 0);
                        return;
                     } else {
                        this.showMessage("Ba\u0323n kh\u00f4ng co\u0301 quy\u00ea\u0300n s\u01b0\u0309a tin nh\u0103\u0301n bang");
                        return;
                     }
                  case -2:
                     // Down first walks optionIndex to the last row, then subIndex through
                     // extraRows; up undoes subIndex before optionIndex. With 9 rows, optionIndex
                     // 8 and 3 extra rows, two more presses take subIndex to 2.
                     if (super.optionIndex < this.optionRows.length - 1) {
                        ++super.optionIndex;
                        return;
                     } else if (this.extraRows != null && this.subIndex < this.extraRows.length - 1) {
                        ++this.subIndex;
                        return;
                     }

                     return;
                  case -1:
                     if (this.subIndex > 0) {
                        --this.subIndex;
                        return;
                     } else if (super.optionIndex > 0) {
                        --super.optionIndex;
                        return;
                     }

                     return;
                  default:
                     return;
               }
            }
         case 6:
            this.gameScreen.handleKey(key);
            // After -7, -6 or -5 the cursor goes back to 112.
            if (-7 == key || -6 == key || -5 == key) {
               this.gameScreen.setCursor((short)112);
            }
            break;
         case 7:
            if (this.subMenu != null) {
               this.subMenu.handleKey(key);
               byte positionChoice;
               switch(positionChoice = this.subMenu.getChoice()) {
                  case -2:
                     this.openLeaderMenu();
                     return;
                  case -1:
                     return;
                  default:
                     int memberId = this.findMember(this.selectedMember).memberId;
                     // openCommandMenu left out positionNames[0], so choice 0 means position 1;
                     // command 378 carries the member id and that position.
                     byte position = (byte)(positionChoice + 1);
                     this.setMode(GameSession.stateReady);
                     this.outPacket.reset();
                     this.outPacket.write(memberId);
                     this.outPacket.write(position);
                     this.session.connection2.send(378, this.outPacket.toBytes());
                     break;
               }
            }
            break;
         default:
            break;
      }

   }

   /**
    * Create-guild keys: -7 returns to screen 18; -6 or -5 with a non-empty name send it as command
    * 370.
    */
   public final void handleSimpleKey(int key) {
      switch(key) {
         case -7:
            this.goToScreen((short)18);
            return;
         case -6:
         case -5:
            if (!StringUtil.isEmpty(super.inputText)) {
               String name = super.inputText;
               this.setMode(GameSession.stateReady);
               this.outPacket.reset();
               this.outPacket.write(name);
               this.session.connection2.send(370, this.outPacket.toBytes());
               this.resetToMain((byte)18);
               return;
            }
            // an empty name opens the input dialog
         case 35:
            this.gameScreen.openDialog(18, false, null, 0);
            break;
         default:
            break;
      }

   }

   /**
    * Contribution panel keys: the dialog gets first claim; back goes to screen 18 when
    * pendingAction3 is 18, else to the member menu.
    */
   public final void handleSkillKey(int key) {
      if (!this.gameScreen.tickDialog()) {
         if (key == -7) {
            if (this.gameScreen.pendingAction3 == 18) {
               this.goToScreen((short)18);
               return;
            } else {
               this.gameScreen.setCursor((short)112);
               this.openMemberMenu();
               return;
            }
         } else {
            if (key != -6 && key != -5) {
               this.handleSelect(key);
            } else {
               MeridianEntry entry;
               // Only a node already present in members can be learned; others show a message.
               if ((entry = (MeridianEntry)this.members.get(this.selectedKey)) == null) {
                  this.showMessage("Ki\u0303 n\u0103ng ch\u01b0a nghi\u00ean c\u01b0\u0301u");
               } else {
                  this.sendLearnSkill(false);
               }
            }
         }
      }
   }

   /**
    * Reply with a type byte, two ints, an ignored string and a message. Type 1 also parses one
    * member record that follows and appends it when memberRows is loaded; type 0 only shows the
    * message.
    */
   public final void readMemberEntry() {
      byte type = this.reader.readByte();
      int firstValue = this.reader.readInt();
      int secondValue = this.reader.readInt();
      this.reader.readString();
      String message = this.reader.readString();
      if (type == 1) {
         this.session.messageBox.show(message);
         GuildMember member = this.newMemberEntry();
         if (this.memberRows != null) {
            this.memberRows.addElement(member);
         }
      } else if (type == 0) {
         this.session.messageBox.show(message);
      } else {
         // Any other type opens a box carrying the two ints in reverse order and code 372, the
         // command number sendEquip uses.
         this.session.messageBox.show(message, secondValue, firstValue, 372);
      }
   }

   /**
    * On success reads id, name, level, member count, cost and activity in this order and builds
    * five info rows; on failure resets the status and shows the server text.
    */
   public final void readGuildInfo() {
      if (this.reader.readBoolean()) {
         this.setMode(GameSession.MODE_WAIT);
         this.guildId = this.reader.readInt();
         this.guildName = this.reader.readString();
         this.guildLevel = this.reader.readByte();
         this.memberCount = this.reader.readShort();
         this.guildCost = this.reader.readInt();
         this.activity = this.reader.readInt();
         this.optionRows = new String[][]{
            {"T\u00ean gia t\u00f4\u0323c", this.guildName},
            {"C\u00e2\u0301p gia t\u00f4\u0323c", String.valueOf(this.guildLevel)},
            {"Tha\u0300nh vi\u00ean gia t\u00f4\u0323c", String.valueOf(this.memberCount)},
            {"Kinh phi\u0301 gia t\u00f4\u0323c", String.valueOf(this.guildCost)},
            {"S\u00f4i n\u00f4\u0309i", String.valueOf(this.activity)}
         };
      } else {
         this.setStatus((byte)0);
         String message = this.reader.readString();
         this.showMessage(message);
      }

   }

   /**
    * The first false shows a box with code 382, the transfer command; the second false shows the
    * server text; two trues show a fixed success text.
    */
   public final void readJoinResult() {
      this.setMode(GameSession.MODE_WAIT);
      if (!this.reader.readBoolean()) {
         String message = this.reader.readString();
         this.session.messageBox.showWithCode(message, 382);
      } else {
         if (!this.reader.readBoolean()) {
            String message = this.reader.readString();
            this.showMessage(message);
            return;
         }

         this.showMessage("Chuy\u00ea\u0309n vi\u0323 tha\u0300nh c\u00f4ng");
      }

   }

   /**
    * Both booleans are read before any string. Success without confirmation raises an alert with
    * code 375; success with confirmation clears the player's guild fields and moves to screen 10.
    */
   public final void readRenewResult() {
      this.setMode(GameSession.MODE_WAIT);
      boolean success = this.reader.readBoolean();
      boolean confirmed = this.reader.readBoolean();
      if (success) {
         if (!confirmed) {
            this.showAlert("Ba\u0323n xa\u0301c nh\u00e2\u0323n gia\u0309i ta\u0301n gia t\u00f4\u0323c?", 375);
         } else {
            this.resetGuildFields();
            this.gameScreen.setScreen((short)10, false);
            this.showMessage("Gia t\u00f4\u0323c \u0111a\u0303 gia\u0309i ta\u0301n");
         }
      } else {
         String message = this.reader.readString();
         this.showMessage(message);
      }
   }

   /**
    * Fields arrive in this order, then the skill list is read from session.reader.
    */
   public final void readGuildDetails() {
      this.setStatus((byte)0);
      if (this.reader.readBoolean()) {
         this.guildName = this.reader.readString();
         this.leaderName = this.reader.readString();
         this.memberCount = this.reader.readShort();
         this.notice = this.reader.readString();
         this.guildCost = this.reader.readInt();
         this.dailyCost = this.reader.readInt();
         this.guildLevel = this.reader.readByte();
         this.activity = this.reader.readInt();
         this.dailyActivity = this.reader.readInt();
         this.readMembers(this.session.reader);
         this.optionRows = new String[][]{
            {"T\u00ean gia t\u00f4\u0323c", this.guildName},
            {"T\u00f4\u0323c tr\u01b0\u01a1\u0309ng gia t\u00f4\u0323c", this.leaderName},
            {"C\u00e2\u0301p gia t\u00f4\u0323c", this.guildLevel + "C\u00e2\u0301p"},
            {"Tha\u0300nh vi\u00ean gia t\u00f4\u0323c", this.memberCount + "Ng\u01b0\u01a1\u0300i"},
            {"Kinh phi\u0301 gia t\u00f4\u0323c", String.valueOf(this.guildCost)},
            {"Kinh phi\u0301 h\u0103\u0300ng nga\u0300y", String.valueOf(this.dailyCost)},
            {"S\u00f4i n\u00f4\u0309i", String.valueOf(this.activity)},
            {"\u0110\u00f4\u0323 s\u00f4i n\u00f4\u0309i h\u0103\u0300ng nga\u0300y", String.valueOf(this.dailyActivity)},
            {"---Ki\u0303 n\u0103ng gia t\u00f4\u0323c---", ""}
         };
         // rowStates must be built before optionRows is replaced, because buildSkillIcons offsets
         // skill icons by the nine info rows; with 3 skills it yields 12 entries, with skills at 9
         // to 11.
         this.rowStates = this.buildSkillIcons();
         this.optionRows = this.buildMemberRows();
      } else {
         String message = this.reader.readString();
         this.showMessage(message);
      }

   }

   public final void readMessageSent() {
      if (!this.reader.readBoolean()) {
         String message = this.reader.readString();
         this.showMessage(message);
      } else {
         this.showMessage("Tin m\u01a1\u0300i \u0111a\u0303 g\u01b0\u0309i");
      }

   }

   public final void readDeleteResult() {
      this.setMode(GameSession.MODE_WAIT);
      if (!this.reader.readBoolean()) {
         String message = this.reader.readString();
         this.showMessage(message);
      } else {
         this.showMessage("Xoa\u0301 tha\u0300nh c\u00f4ng");
      }

   }

   /**
    * Success sends command 385 through sendLeave. A false second flag raises an alert with code
    * 387, the command sendRenew sends; otherwise the server text is shown.
    */
   public final void readLevelUpResult() {
      this.setStatus((byte)0);
      if (this.reader.readBoolean()) {
         this.showMessage("Gia t\u00f4\u0323c th\u0103ng c\u00e2\u0301p tha\u0300nh c\u00f4ng!");
         this.sendLeave();
      } else if (!this.reader.readBoolean()) {
         String message = this.reader.readString();
         this.showAlert(message, 387);
      } else {
         String message = this.reader.readString();
         this.showMessage(message);
      }

   }

   public final void readMemberList() {
      // The count is a signed byte, so a list holds at most 127 members, and zero or less means
      // the player has no guild.
      byte count = this.reader.readByte();
      this.setStatus((byte)0);
      if (count > 0) {
         this.memberCount = (short)count;
         // waitingFlag is set by sendInvite, so only a page request changes the mode here.
         if (this.waitingFlag) {
            this.setMode(GameSession.MODE_WAIT);
         }

         this.guildId = this.reader.readInt();
         this.guildName = this.reader.readString();
         // The position byte is present only for the player's own guild, tested after guildId is
         // read.
         if (this.isOwnGuild()) {
            this.player.guildPosition = this.reader.readByte();
         }

         this.rank = this.reader.readByte();
         this.memberRows = null;
         this.memberRows = new Vector(count);

         for(int i = 0; i < count; ++i) {
            this.memberRows.addElement(this.newMemberEntry());
         }
      } else {
         this.showMessage("Ba\u0323n kh\u00f4ng co\u0301 gia t\u00f4\u0323c");
      }

   }

   /**
    * On success the new guild id and name go to the player, and gold is read as a long and cast to
    * int.
    */
   public final void readAddMemberResult() {
      this.setMode(GameSession.MODE_WAIT);
      if (this.reader.readBoolean()) {
         this.guildId = this.reader.readInt();
         this.guildName = this.reader.readString();
         this.player.clanId = this.guildId;
         this.player.clanName = this.guildName;
         this.player.gold = (int)this.reader.readLong();
         this.showMessage("L\u00e2\u0323p tha\u0300nh c\u00f4ng!");
      } else {
         String message = this.reader.readString();
         this.showMessage(message);
      }

   }

   public final void readSetRoleResult() {
      this.setStatus((byte)0);
      if (this.reader.readBoolean()) {
         GuildMember member;
         (member = this.findMember(this.selectedMember)).position = this.reader.readByte();
         this.memberRows.setElementAt(member, this.selectedMember);
         this.gameScreen.setCursor((short)112);
         this.showMessage("Thi\u00ea\u0301t l\u00e2\u0323p tha\u0300nh c\u00f4ng");
      } else {
         String message = this.reader.readString();
         this.showMessage(message);
      }

   }

   /**
    * On success reads the new guild level and sends research again, so the panel reloads.
    * Unconfirmed failure raises an alert with code 388, the command sendSetRole sends.
    */
   public final void readTrainResult() {
      this.setMode(GameSession.MODE_WAIT);
      boolean success = this.reader.readBoolean();
      boolean confirmed = this.reader.readBoolean();
      if (success) {
         this.showMessage("Nghi\u00ean c\u01b0\u0301u tha\u0300nh c\u00f4ng!");
         this.guildLevel = this.reader.readByte();
         this.sendResearch();
      } else if (!confirmed) {
         String message = this.reader.readString();
         this.showAlert(message, 388);
      } else {
         String message = this.reader.readString();
         this.showMessage(message);
      }

   }

   public final void readSkillList() {
      this.setMode(GameSession.MODE_WAIT);
      if (this.reader.readBoolean()) {
         this.readMembers(this.reader);
      } else {
         this.showMessage("Kh\u00f4ng co\u0301 ki\u0303 n\u0103ng gia t\u00f4\u0323c");
      }
   }

   /**
    * On success reads guild level and the player's contribution, then the skill list.
    */
   public final void readContributeResult() {
      if (this.reader.readBoolean()) {
         this.setMode(GameSession.MODE_WAIT);
         this.guildLevel = this.reader.readByte();
         this.player.contribution = this.reader.readInt();
         this.readMembers(this.reader);
      } else {
         this.setStatus((byte)0);
         this.showMessage("Kh\u00f4ng co\u0301 ki\u0303 n\u0103ng gia t\u00f4\u0323c");
      }

   }

   /**
    * On success reads gold, lets the session read the settings that follow, then sends command
    * 384. Unconfirmed failure raises an alert with code 389, the command sendLearnSkill sends.
    */
   public final void readLearnResult() {
      this.setStatus((byte)0);
      boolean success = this.reader.readBoolean();
      boolean confirmed = this.reader.readBoolean();
      if (success) {
         this.player.gold = this.reader.readLong();
         this.session.loadSettings(this.reader);
         this.showMessage("Ho\u0323c tha\u0300nh c\u00f4ng!");
         this.sendUpgrade();
      } else if (!confirmed) {
         String message = this.reader.readString();
         this.showAlert(message, 389);
      } else {
         String message = this.reader.readString();
         this.showMessage(message);
      }

   }

   /**
    * On success clears the player's guild fields and moves to screen 11.
    */
   public final void readLeaveResult() {
      this.setStatus((byte)0);
      if (!this.reader.readBoolean()) {
         String message = this.reader.readString();
         this.showMessage(message);
      } else {
         this.resetGuildFields();
         this.gameScreen.setScreen((short)11, false);
         this.showMessage("Thoa\u0301t gia t\u00f4\u0323c tha\u0300nh c\u00f4ng");
      }

   }

   /**
    * On failure only the status is reset and no message is shown.
    */
   public final void readSaveResult() {
      this.setStatus((byte)0);
      if (this.reader.readBoolean()) {
         this.showMessage("L\u01b0u tin tha\u0300nh c\u00f4ng!");
      }

   }

   /**
    * Rebuilds the dialog lines: the slot name first, then per layer a header with its number and a
    * line count followed by that many lines. All lines of a layer share one color,
    * Config.colors[0] when its flag byte is 1 and Config.colors[5] otherwise.
    */
   public final void readFormationDetail() {
      this.setStatus((byte)0);
      this.session.menuItems.removeAllElements();
      this.session.dialogItems.removeAllElements();
      this.session.addOption(this.slotNames[this.selectedIndex], Config.colors[0]);
      byte layerCount = this.reader.readByte();

      for(byte layer = 0; layer < layerCount; ++layer) {
         int color = Config.colors[0];
         if (this.reader.readByte() != 1) {
            color = Config.colors[5];
         }

         this.session.addOption("Th\u01b0\u0301" + (layer + 1) + "T\u00e2\u0300ng" + this.reader.readString(), color);
         byte lineCount = this.reader.readByte();

         for(byte line = 0; line < lineCount; ++line) {
            this.session.addOption(this.reader.readString(), color);
         }
      }

      this.gameScreen.dialogOpen = true;
      GameScreen.actionCount2 = 0;
      // Points menuCursor at the last line; a title plus two layers of a header and 2 lines each
      // gives 7 lines, so it is 6.
      this.session.menuCursor = (byte)(this.session.menuItems.size() - 1);
      this.session.defaultValue = this.iconIds[this.selectedIndex];
      this.session.applyIdValue((byte)5, this.iconIds[this.selectedIndex]);
   }

   /**
    * Shows the server text, replaces the slot list with the one that follows and closes the
    * confirm note.
    */
   public final void readMessageResult() {
      this.setMode(GameSession.MODE_WAIT);
      this.session.messageBox.show(this.reader.readString());
      this.readSlots(this.reader.readByte());
      this.awaitingConfirm = false;
   }

   public final void readFormationCount() {
      byte count;
      // A positive count loads the slots; zero or less resets the status and shows a message.
      if ((count = this.reader.readByte()) > 0) {
         this.readSlots(count);
         this.setMode(GameSession.MODE_WAIT);
      } else {
         this.setStatus((byte)0);
         this.showMessage("Tr\u00e2\u0323n pha\u0301p th\u01b0\u01a1\u0323ng v\u00f4 kha\u0309 du\u0323ng");
      }

   }

   public final void readFormationAccess() {
      this.setMode(GameSession.MODE_WAIT);
      this.session.messageBox.show(this.reader.readString());
      this.readSlots(this.reader.readByte());
      this.awaitingConfirm = false;
   }

   /**
    * Runs the base exit, then releases this screen's panel and lists.
    */
   protected final void onExit() {
      super.onExit();
      this.clearState();
   }

   /**
    * Writes accept, then inviterId, then guildId, unlike the parameter order; the return value is
    * the send result.
    */
   public final boolean sendEquip(boolean accept, int guildId, int inviterId) {
      this.outPacket.reset();
      this.outPacket.write(accept);
      this.outPacket.write(inviterId);
      this.outPacket.write(guildId);
      // The player's guildId is set before any reply arrives when accept is true.
      if (accept) {
         this.player.clanId = guildId;
      }
      return this.session.connection2.send(372, this.outPacket.toBytes());
   }

   public final boolean sendLeave() {
      this.setMode(GameSession.stateReady);
      this.outPacket.reset();
      return this.session.connection2.send(385, this.outPacket.toBytes());
   }

   /**
    * Command 375 with the confirm flag; readRenewResult raises an alert with code 375 when a
    * confirmation is needed.
    */
   public final boolean sendDissolve(boolean confirm) {
      this.setMode(GameSession.stateReady);
      this.outPacket.reset();
      this.outPacket.write(confirm);
      return this.session.connection2.send(375, this.outPacket.toBytes());
   }

   /**
    * Uses the shared outPacket on connection2 and returns the send result; sendBroadcast uses a
    * fresh buffer through session.send and leaves the mode unchanged.
    */
   public final boolean sendMessage(String text) {
      this.outPacket.reset();
      this.outPacket.write(text);
      return this.session.connection2.send(371, this.outPacket.toBytes());
   }

   public final void sendBroadcast(String text) {
      PacketBuffer packet;
      (packet = new PacketBuffer()).reset();
      packet.write(text);
      this.session.send(371, packet.toBytes());
   }

   public final boolean sendRenew(boolean confirm) {
      this.setMode(GameSession.stateReady);
      this.outPacket.reset();
      this.outPacket.write(confirm);
      return this.session.connection2.send(387, this.outPacket.toBytes());
   }

   /**
    * Sets waitingFlag so readMemberList changes mode; the page is written as one byte ahead of the
    * guild id.
    */
   public final boolean sendInvite(int guildId) {
      this.waitingFlag = true;
      this.setMode(GameSession.stateReady);
      this.outPacket.reset();
      this.outPacket.write((byte)this.page);
      this.outPacket.write(guildId);
      return this.session.connection2.send(373, this.outPacket.toBytes());
   }

   /**
    * Integer.parseInt throws NumberFormatException if selectedKey is not numeric.
    */
   public final boolean sendSetRole(boolean confirm) {
      this.setMode(GameSession.stateReady);
      this.outPacket.reset();
      this.outPacket.write(Integer.parseInt(this.selectedKey));
      this.outPacket.write(confirm);
      return this.session.connection2.send(388, this.outPacket.toBytes());
   }

   public final boolean sendUpgrade() {
      this.setMode(GameSession.stateReady);
      this.outPacket.reset();
      return this.session.connection2.send(384, this.outPacket.toBytes());
   }

   /**
    * Sends id, confirm flag and learned level as a short; handleSkillKey checks that the entry
    * exists before calling this.
    */
   public final boolean sendLearnSkill(boolean confirm) {
      int skillId = Integer.parseInt(this.selectedKey);
      MeridianEntry entry = (MeridianEntry)this.members.get(this.selectedKey);
      this.setMode(GameSession.stateReady);
      this.outPacket.reset();
      this.outPacket.write(skillId);
      this.outPacket.write(confirm);
      this.outPacket.write((short)entry.level);
      return this.session.connection2.send(389, this.outPacket.toBytes());
   }

   public final boolean sendSkillPurchase() {
      this.setMode(GameSession.stateReady);
      this.outPacket.reset();
      return this.session.connection2.send(377, this.outPacket.toBytes());
   }

   /**
    * Sends the current notice text as command 380 in a fresh buffer.
    */
   public final void sendFamilyNotice() {
      PacketBuffer packet;
      (packet = new PacketBuffer()).reset();
      packet.write(this.notice);
      this.session.send(380, packet.toBytes());
   }

   public final boolean sendJoinAccept() {
      this.setMode(GameSession.stateReady);
      this.outPacket.reset();
      return this.session.connection2.send(432, this.outPacket.toBytes());
   }

   public final void markBackPending(boolean pending) {
      this.pendingBack = true;
   }

   /**
    * The panel must have at least one node; the first node becomes the selection.
    */
   public final void setPanel(MeridianData panel) {
      this.panel = panel;
      this.selectedItem = panel.nodeList[0];
      this.selectedKey = ((MeridianNode)this.selectedItem).key;
   }

   /**
    * Arrow keys follow the neighbor ids in slotIds: -1 uses index 0, -4 index 1, -2 index 2, -3
    * index 3, and a -1 id leaves the selection unchanged.
    */
   private void handleSelect(int key) {
      if (key == -1) {
         if (this.selectedItem.slotIds[0] != -1) {
            this.selectedKey = String.valueOf(this.selectedItem.slotIds[0]);
         }
      } else if (key == -2) {
         if (this.selectedItem.slotIds[2] != -1) {
            this.selectedKey = String.valueOf(this.selectedItem.slotIds[2]);
         }
      } else if (key == -3) {
         if (this.selectedItem.slotIds[3] != -1) {
            this.selectedKey = String.valueOf(this.selectedItem.slotIds[3]);
         }
      } else if (key == -4) {
         if (this.selectedItem.slotIds[1] != -1) {
            this.selectedKey = String.valueOf(this.selectedItem.slotIds[1]);
         }
      } else if (key == 48) {
         // Key 48 sends the node id with its learned level, or 1 if not learned, and stores the
         // node's label and max level in the session for the detail dialog.
         MeridianEntry entry = (MeridianEntry)this.members.get(this.selectedKey);
         this.selectedItem = this.panel.findNode(this.selectedKey);
         if (entry != null) {
            // Node key "12" learned at level 3 sends (12, 3).
            this.session.sendMoveToXY(Short.parseShort(this.selectedKey), (short)entry.level);
         } else {
            this.session.sendMoveToXY(Short.parseShort(this.selectedKey), (short)1);
         }

         this.session.currentSlot = Integer.parseInt(this.selectedKey);
         this.session.itemName = this.selectedItem.label;
         this.session.defaultValue = this.selectedItem.maxLevel;
         this.session.buffCount = 0;
         GameScreen.actionCount2 = 0;
      }

      // Every key path re-resolves selectedItem from selectedKey and refreshes the screen.
      this.selectedItem = this.panel.findNode(this.selectedKey);
      this.gameScreen.refresh();
   }

   /**
    * Draws the info section with rowStates icons; the player's own guild also gets the message
    * section and frame 22.
    */
   public final void paintInfo(Graphics graphics) {
      if (this.optionRows != null) {
         this.drawSection(graphics, "Th\u00f4ng tin gia t\u00f4\u0323c", 0, 0, 183, this.rowStates);
         if (this.isOwnGuild()) {
            this.drawSection(graphics, "Tin nh\u0103\u0301n gia t\u00f4\u0323c", 0, 183, 240, 113);
            Draw.drawFrame((byte)22, (byte)1, graphics);
         } else {
            Draw.drawFrame((byte)-1, (byte)1, graphics);
         }

         // The hint appears only when optionIndex points past the last info row.
         if (super.optionIndex > this.optionRows.length - 1) {
            Draw.drawHint("Phi\u0301m 0 ki\u00ea\u0309m tra", graphics);
         }

      }
   }

   private short[] buildSkillIcons() {
      // The array is as long as the combined rows; the first optionRows.length entries are -1.
      short[] icons = new short[this.buildMemberRows().length];

      int row;
      for (row = 0; row < this.optionRows.length; ++row) {
         icons[row] = -1;
      }
      Enumeration entries;
      MeridianEntry entry;
      if (this.members == null) {
         return icons;
      }

      row = 0;

      // one icon per skill row, placed after the info rows
      for(entries = this.members.elements(); entries.hasMoreElements(); ++row) {
         entry = (MeridianEntry)entries.nextElement();
         icons[row + this.optionRows.length] = entry.value;
      }

      return icons;
   }

   /**
    * Appends one row per skill, name and "Lv." plus level, after the info rows; with no skills
    * optionRows is returned as it is. Nine info rows and two skills give 11 rows.
    */
   private String[][] buildMemberRows() {
      int size;
      String[][] skillRows;
      if (this.members != null && (size = this.members.size()) > 0) {
         skillRows = new String[size][2];
         Enumeration entries = this.members.elements();
         int row = 0;
         while (entries.hasMoreElements()) {
            MeridianEntry entry = (MeridianEntry)entries.nextElement();
            skillRows[row][0] = entry.name;
            skillRows[row][1] = "Lv." + entry.level;
            ++row;
         }
      } else {
         skillRows = null;
      }

      if (skillRows == null) {
         return this.optionRows;
      } else {
         String[][] combined = new String[this.optionRows.length + skillRows.length][2];
         System.arraycopy(this.optionRows, 0, combined, 0, this.optionRows.length);
         System.arraycopy(skillRows, 0, combined, this.optionRows.length, skillRows.length);
         return combined;
      }

   }

   private GuildMemberRow getMember(int index) {
      return (GuildMemberRow)this.findMember(index);
   }

   /**
    * Returns the index of the first item that starts with prefix and is longer than it, or -1; an
    * item equal to the prefix does not match.
    */
   private int findRow(String prefix) {
      for(int i = 0; i < this.session.menuItems.size(); ++i) {
         String item = (String)this.session.menuItems.elementAt(i);
         if (item.length() > prefix.length() && item.substring(0, prefix.length()).endsWith(prefix)) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Opens the member menu in state 1. The disabled array holds -1 for enabled items and the
    * item's own index for disabled ones.
    */
   private void openMemberMenu() {
      this.state = 1;
      this.subMenu = null;
      this.subMenu = new ChoiceMenu(memberMenuItems);
      byte[] flags = new byte[this.subMenu.count];

      for(byte i = 0; i < this.subMenu.count; ++i) {
         flags[i] = -1;
      }

      // Item 0 needs a position below 3, item 6 needs position 0, and items 0, 6 and 8 are
      // disabled outside the player's own guild.
      if (!this.canUseSkill(true)) {
         flags[0] = 0;
      }

      if (!this.canUseSkill(false)) {
         flags[6] = 6;
      }

      if (!this.isOwnGuild()) {
         flags[0] = 0;
         flags[6] = 6;
         flags[8] = 8;
      }

      ChoiceMenu menu = this.subMenu;
      byte[] disabledFlags = flags;
      ChoiceMenu sameMenu = menu;
      menu.disabled = disabledFlags;
   }

   private void openLeaderMenu() {
      this.subMenu = null;
      this.subMenu = new ChoiceMenu(leaderMenuItems);
      this.state = 4;
   }

   /**
    * Leaves out positionNames[0] from the choices, so state 7 adds 1 to the chosen index.
    */
   private void openCommandMenu() {
      String[] positions = new String[Actions.positionNames.length - 1];

      for(int i = 0; i < positions.length; ++i) {
         positions[i] = Actions.positionNames[i + 1];
      }

      this.subMenu = null;
      this.subMenu = new ChoiceMenu(positions);
      this.state = 7;
   }

   /**
    * True only in the player's own guild for position 0, or, with allowOfficers, any position
    * below 3; position 2 passes with true and fails with false.
    */
   private boolean canUseSkill(boolean allowOfficers) {
      return this.isOwnGuild() && (0 == this.player.guildPosition || allowOfficers && this.player.guildPosition < 3) ? true : false;
   }

   /**
    * Reads count entries of id, name, level, grade and value; id is narrowed to short and level
    * and grade to byte. Duplicate ids overwrite each other in the table, but values keeps every
    * entry for applyEffects.
    */
   private void readMembers(PacketBuffer packet) {
      byte count = packet.readByte();
      this.members = new Hashtable();
      short[] values = new short[count];

      for(int i = 0; i < count; ++i) {
         MeridianEntry entry;
         (entry = new MeridianEntry()).id = (short)packet.readInt();
         entry.name = packet.readString();
         entry.level = (byte)packet.readShort();
         entry.grade = (byte)packet.readShort();
         entry.value = packet.readShort();
         values[i] = entry.value;
         this.members.put(String.valueOf(entry.id), entry);
      }

      this.session.applyEffects(values, true);
   }

   /**
    * Per slot reads id, icon, a name plus a level byte, an in-use flag and two ints. The last slot
    * flagged in use becomes equippedIndex, and the buffer is cleared between fields.
    */
   private void readSlots(byte count) {
      this.slotCount = count;
      this.slotNames = new String[count];
      this.iconIds = new short[count];
      this.slotIds = new int[count];
      this.memberNames = new String[count];
      this.equippedIndex = -1;
      StringBuffer buffer = new StringBuffer();

      for(byte i = 0; i < count; ++i) {
         this.slotIds[i] = this.reader.readInt();
         this.iconIds[i] = (short)this.reader.readShort();
         buffer.append(this.reader.readString()).append(this.reader.readByte()).append("C\u00e2\u0301p");
         if (this.reader.readBoolean()) {
            this.equippedIndex = i;
            buffer.append(" (S\u01b0\u0309 du\u0323ng)");
         } else {
            buffer.append(" (Ch\u01b0a s\u01b0\u0309 du\u0323ng)");
         }

         this.slotNames[i] = buffer.toString();
         buffer.delete(0, buffer.length());
         buffer.append(this.reader.readInt()).append('/').append(this.reader.readInt());
         this.memberNames[i] = buffer.toString();
         buffer.delete(0, buffer.length());
      }

      this.session.applyEffects(this.iconIds, true);
   }

   /**
    * Command 382 with the member id and confirm flag; readJoinResult handles the reply.
    */
   private boolean sendTransfer(int memberId, boolean confirm) {
      this.setMode(GameSession.stateReady);
      this.outPacket.reset();
      this.outPacket.write(memberId);
      this.outPacket.write(confirm);
      return this.session.connection2.send(382, this.outPacket.toBytes());
   }

   private boolean sendResearch() {
      this.setMode(GameSession.stateReady);
      this.outPacket.reset();
      return this.session.connection2.send(386, this.outPacket.toBytes());
   }

   /**
    * Clears panel state, then either consumes pendingBack or moves to the given screen.
    */
   private void resetToMain(byte screen) {
      this.clearState();
      if (this.pendingBack) {
         this.pendingBack = false;
         this.gameScreen.setCursor((short)75);
      } else {
         this.goToScreen((short)screen);
      }
   }

   /**
    * Releases the node and panel before dropping them, and nulls the lists that painters test for
    * null.
    */
   protected final void clearState() {
      super.clearState();
      if (this.selectedItem != null) {
         this.selectedItem.release();
         this.selectedItem = null;
      }

      if (this.panel != null) {
         this.panel.release();
         this.panel = null;
      }

      this.selectedKey = null;
      this.members = null;
      this.memberNames = null;
      this.iconIds = null;
      this.slotIds = null;
      this.slotNames = null;
   }

   /**
    * Zeroes clanId and sets position to -1, so isOwnGuild turns false and the guild menu items
    * become disabled.
    */
   private void resetGuildFields() {
      this.player.clanId = 0;
      this.player.contribution = 0;
      this.player.guildPosition = -1;
      this.player.clanName = "";
      this.clearState();
   }

   /**
    * Needs memberRows from readMemberList. The first column gets the list width minus 130, so
    * width 240 gives 110, 50 and 80.
    */
   protected final void loadLayout() {
      this.state = 0;
      this.gameScreen.menu = new ResourceFile();
      this.gameScreen.menu.load("/data/ui/commList3.bin");
      Candidate list = this.gameScreen.getCostItem(this.gameScreen.menu.pageIndex);
      short firstWidth = (short)(((Widget)list).width - 50 - 80);
      list.setWidths(new short[]{firstWidth, 50, 80}, ((Widget)list).width);
      Object unused = null;
      String[][] rows = new String[this.memberRows.size()][3];

      for(int i = 0; i < rows.length; ++i) {
         GuildMember member = this.getMember(i);
         rows[i][0] = member.name;
         rows[i][1] = Actions.positionNames[member.position];
         rows[i][2] = member.onlineTime + "Gi\u01a1\u0300";
      }

      String[] headers = new String[]{"Nh\u00e2n v\u00e2\u0323t", "Ch\u01b0\u0301c vu\u0323", "Online"};
      int[][] colors = new int[rows.length][list.columnCount()];

      // Online members get color 14327619 in every column; others keep 8947848.
      for(int i = 0; i < rows.length; ++i) {
         for(int column = 0; column < headers.length; ++column) {
            colors[i][column] = 8947848;
            if (this.findMember(i).online) {
               colors[i][column] = 14327619;
            }
         }
      }

      list.setHeaders(headers);
      list.setData((String[][])null, rows, colors, null);
      this.gameScreen.menu.setArea(((Widget)list).height);
      this.gameScreen.menu.mode = 2;
   }

   /**
    * False when guildId is 0, so a screen with no guild loaded never counts as the player's own.
    */
   private boolean isOwnGuild() {
      return this.guildId != 0 && this.guildId == this.player.clanId ? true : false;
   }

   private GuildMember newMemberEntry() {
      GuildMemberRow member = new GuildMemberRow();
      super.fillMember(member);
      return member;
   }

   /**
    * Same parse as readGuildDetails but without the success flag or status change; the info fields
    * come from packet, while the skill list still comes from session.reader.
    */
   public final void readFullGuildInfo(PacketBuffer packet) {
      this.guildName = packet.readString();
      this.leaderName = packet.readString();
      this.memberCount = packet.readShort();
      this.notice = packet.readString();
      this.guildCost = packet.readInt();
      this.dailyCost = packet.readInt();
      this.guildLevel = packet.readByte();
      this.activity = packet.readInt();
      this.dailyActivity = packet.readInt();
      this.readMembers(this.session.reader);
      this.optionRows = new String[][]{
         {"T\u00ean gia t\u00f4\u0323c", this.guildName},
         {"T\u00f4\u0323c tr\u01b0\u01a1\u0309ng gia t\u00f4\u0323c", this.leaderName},
         {"C\u00e2\u0301p gia t\u00f4\u0323c", this.guildLevel + "C\u00e2\u0301p"},
         {"Tha\u0300nh vi\u00ean gia t\u00f4\u0323c", this.memberCount + "Ng\u01b0\u01a1\u0300i"},
         {"Kinh phi\u0301 gia t\u00f4\u0323c", String.valueOf(this.guildCost)},
         {"Kinh phi\u0301 h\u0103\u0300ng nga\u0300y", String.valueOf(this.dailyCost)},
         {"S\u00f4i n\u00f4\u0309i", String.valueOf(this.activity)},
         {"\u0110\u00f4\u0323 s\u00f4i n\u00f4\u0309i h\u0103\u0300ng nga\u0300y", String.valueOf(this.dailyActivity)},
         {"---Ki\u0303 n\u0103ng gia t\u00f4\u0323c---", ""}
      };
      this.rowStates = this.buildSkillIcons();
      this.optionRows = this.buildMemberRows();
   }
}
