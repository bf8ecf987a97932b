/*
 * Runs the character select and character creation screen of a MIDP game client. It lists up to
 * four characters on the account and lets the player enter the game with one, delete one by typing
 * a word, rename one, or build a new one from server-sent sect templates with hair and face
 * choices. Key input in handleKey and server replies in onServerMessage drive a small state
 * machine held in mode, previousMode, listState and resultCode. paint draws whichever state is
 * current, and it also makes some transitions once a reply has set resultCode. Requests go out on
 * the session's shared writer and connection as commands 16, 18, 20 and 22, and replies under
 * those numbers and 303 are read from the shared reader. Entering the game copies the chosen
 * character into Config.fieldValues and the session player, then leaveScreen frees the loaded
 * parts, images and animations and hands control back to the session.
 */
package unnamed;

import app.ui.style.theme.Palette;
import java.util.Vector;

import app.game.data.Actions;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CharacterScreen implements KeyHandler {
   private Animation counterAnimation;
   private Animation overlayAnimation;
   /**
    * Both frame counters advance once per creation-screen paint and wrap to 0 when they reach the
    * frame count of frame set 0 of their animation.
    */
   private int counterFrame;
   private int overlayFrame;
   private Image createBottomImage;
   private Image[] sectNameImages;
   private InputField inputBox;
   /**
    * 0 means no reply yet, because setMode and every send reset it. Positive values are set by
    * onServerMessage, and -1 means the roster request answered -2. It is volatile, so a write made
    * on any thread is seen at once by readers on other threads.
    */
   private volatile int resultCode = 0;
   private Graphics currentGraphics;
   private ChoiceMenu optionMenu;
   private volatile int lastKey = -1000;
   private String[] sectNames = {"Hoa s\u01a1n", "Thanh th\u00e0nh", "Thi\u00ean v\u01b0\u01a1ng",
         "Nh\u1eadt nguy\u1ec7t th\u1ea7n gi\u00e1o", "Ti\u00eau dao", "Ng\u0169 \u0111\u1ed9c"};
   /**
    * Counts 0..10 in paint. Focused arrows use frame 0 while tick % 10 is below 4, and carets are
    * drawn only when the tick is exactly 2.
    */
   private byte blinkTick = 0;
   private String nameLabel = "Hi\u00ea\u0323p danh";
   private Vector auxList = new Vector(3);
   private int characterCount = 0;
   /**
    * Modes used here: 7 is the list, 8 is creation, 9 is waiting for or showing a server result,
    * 11 is a banner and 12 is typing the delete word. previousMode records where modes 9, 11 and
    * 12 were entered from, so keys and replies can return there. Starting at 9 with resultCode 0
    * shows the backdrop until the first reply.
    */
   private byte mode = 9;
   private byte previousMode = 9;
   private int modeTimer = 0;
   private PacketBuffer reader;
   private PacketBuffer writer;
   private Connection2 connection;
   GameSession world;
   /**
    * Templates from the command 18 reply, indexed sect * 2 + gender. visibleSlots holds five of
    * them for the carousel, and index 2 is the current choice.
    */
   private SkillData[] previewCharacters;
   private SkillData[] visibleSlots;
   /**
    * Actions played once, in order, on the centre preview. An actionIndex of -1 means not started,
    * and a value equal to the array length means finished.
    */
   private byte[] actionSequence = {0, 9, 10, 11, 12, 7};
   private byte actionIndex = -1;
   private Image mapImage;
   /**
    * Set to 1 when the typed word does not match; drawDeleteDialog then shows a hint for seven
    * paints, timed by hintTimer.
    */
   private int deleteHintState = 0;
   int selectedId = 0;
   private boolean visible = true;
   private String message = "";
   /**
    * In creation, rows are 0 sect, 1 gender, 2 hair, 3 name and 5 face. The up and down keys keep
    * it within 0..4.
    */
   private byte focusRow = 0;
   private byte sect;
   private byte gender = 1;
   private byte faceIndex;
   private byte hairIndex;
   String characterName = "";
   private String[][] wrappedDescriptions;
   private int slotY;
   private int slotStartX;
   private String[] sectDescriptions = {"Sa\u0301t th\u01b0\u01a1ng ngoa\u0323i c\u00f4ng, t\u00e2\u0301n c\u00f4n va\u0300 pho\u0300ng thu\u0309 t\u00f4\u0301t, co\u0301 n\u0103ng l\u01b0\u0323c t\u01b0\u0323 tri\u0323 li\u00ea\u0323u.",
         "Sa\u0301t th\u01b0\u01a1ng ngoa\u0323i c\u00f4ng, n\u0103ng l\u01b0\u0323c ba\u0323o pha\u0301t va\u0300 ti\u0301nh linh hoa\u0323t si\u00eau cao, pho\u0300ng thu\u0309 t\u01b0\u01a1ng \u0111\u00f4\u0301i y\u00ea\u0301u.",
         "Sa\u0301t th\u01b0\u01a1ng ngoa\u0323i c\u00f4ng, c\u00f4ng thu\u0309 ve\u0323n toa\u0300n, co\u0301 n\u0103ng l\u01b0\u0323c pho\u0300ng thu\u0309 c\u01b0\u0323c ma\u0323nh va\u0300 n\u0103ng l\u01b0\u0323c chi\u00ea\u0301n \u0111\u00e2\u0301u l\u00e2u da\u0300i.",
         "Sa\u0301t th\u01b0\u01a1ng n\u00f4\u0323i c\u00f4ng, giu\u0301p \u0111\u01a1\u0303 \u0111oa\u0300n \u0111\u00f4\u0323i t\u00f4\u0301t nh\u00e2\u0301t, sa\u0301t th\u01b0\u01a1ng t\u01b0\u01a1ng \u0111\u00f4\u0301i t\u00f4\u0301t, co\u0301 n\u0103ng l\u01b0\u0323c tri\u0323 li\u00ea\u0323u nh\u00e2\u0301t \u0111i\u0323nh.",
         "Sa\u0301t th\u01b0\u01a1ng n\u00f4\u0323i c\u00f4ng, co\u0301 n\u0103ng l\u01b0\u0323c tri\u0323 li\u00ea\u0323u t\u00f4\u0301t nh\u00e2\u0301t, sa\u0301t th\u01b0\u01a1ng nh\u00e2\u0301t \u0111i\u0323nh.",
         "Sa\u0301t th\u01b0\u01a1ng n\u00f4\u0323i c\u00f4ng, n\u0103ng l\u01b0\u0323c ba\u0323o pha\u0301t va\u0300 duy tri\u0300 sa\u0301t th\u01b0\u01a1ng si\u00eau cao, pho\u0300ng thu\u0309 t\u01b0\u01a1ng \u0111\u00f4\u0301i th\u00e2\u0301p."};
   /**
    * Kept in half pixels: paint subtracts 2 per frame and draws at offset >> 1, so the description
    * scrolls one pixel per frame.
    */
   private int scrollOffset = 0;
   /**
    * Roster slots; the command 20 reply pads them to four. A null entry is an empty slot, and
    * characterCount counts the non-null ones.
    */
   private Vector characters = new Vector();
   private byte selectedIndex = 0;
   /**
    * Only meaningful in mode 7: 0 browse, 1 option menu open, 2 and 3 message overlays that stay
    * until a soft key returns to the menu.
    */
   byte listState = 0;
   private int rowHeight;
   private int listBottom;
   private int mapId = 0;
   private String[] menuOptions = {"Va\u0300o tro\u0300 ch\u01a1i", "Xoa\u0301 nh\u00e2n v\u00e2\u0323t",
         "Ta\u0323o nh\u00e2n v\u00e2\u0323t"};
   private String[] menuOptionsRename = {"S\u01b0\u0309a t\u00ean", "Va\u0300o tro\u0300 ch\u01a1i",
         "Xoa\u0301 nh\u00e2n v\u00e2\u0323t", "Ta\u0323o nh\u00e2n v\u00e2\u0323t"};
   /**
    * Set true by a successful creation reply; being static, it outlives this screen instance.
    */
   static boolean characterCreated;
   /**
    * Each gender has three parallel lists for hair and three for face. Ids are what the creation
    * request sends, parts are applied to preview attributes and preloaded in DataCache, and names
    * are shown on the option rows.
    */
   private short[] hairPartsGender0;
   private short[] hairPartsGender1;
   private short[] hairIdsGender0;
   private short[] hairIdsGender1;
   private String[] hairNamesGender0;
   private String[] hairNamesGender1;
   private short[] facePartsGender0;
   private short[] facePartsGender1;
   private short[] faceIdsGender0;
   private short[] faceIdsGender1;
   private String[] faceNamesGender0;
   private String[] faceNamesGender1;
   private byte hintTimer = 0;
   private String typedText = "";
   private String deletePrompt = "";
   private InputDialog inputDialog = null;
   private Alert alert = null;
   /**
    * Number of paints left while hidden before the screen shows again; returnToMap sets it to 4.
    */
   private byte resumeDelay = 0;

   /**
    * The connection, reader and writer are the session's own, so each request resets the shared
    * writer before filling it. The input box is the shared one from DialogManager.
    */
   public CharacterScreen(GameSession world) {
      this.world = world;
      this.connection = world.connection2;
      this.reader = world.reader;
      this.writer = world.outPacket;
      this.inputBox = DialogManager.getInputBox();
      Clock.loadImage("/ui/occupationframe.png");
      Clock.loadImage("/ui/occupationstr.png");
   }

   /**
    * Frees everything loaded for the list and for creation. The part caches are unloaded first
    * because the part arrays hold their cache keys, and those arrays are nulled just after. Once
    * this has run, paint skips mode 8 because previewCharacters is null, and the command 20 reply
    * rebuilds auxList if it is needed again.
    */
   public final void releaseResources() {
      releaseResources(this.facePartsGender0);
      releaseResources(this.facePartsGender1);
      releaseResources(this.hairPartsGender0);
      releaseResources(this.hairPartsGender1);
      this.hairPartsGender0 = null;
      this.hairPartsGender1 = null;
      this.hairIdsGender0 = null;
      this.hairIdsGender1 = null;
      this.hairNamesGender0 = null;
      this.hairNamesGender1 = null;
      this.facePartsGender0 = null;
      this.facePartsGender1 = null;
      this.faceIdsGender0 = null;
      this.faceIdsGender1 = null;
      this.faceNamesGender0 = null;
      this.faceNamesGender1 = null;
      Config.tableA = null;
      Config.tableB = null;
      FrameDrawer.getInstance().clear();

      // Roster entries can be null (empty slots), so each one is checked before release.
      for(byte i = 0; i < this.characters.size(); ++i) {
         SkillData character;
         if((character = (SkillData)this.characters.elementAt(i)) != null) {
            character.release();
         }
      }

      this.characters.removeAllElements();
      if(this.previewCharacters != null) {
         for(byte i = 0; i < this.previewCharacters.length; ++i) {
            if(this.previewCharacters[i] != null) {
               this.previewCharacters[i].release();
            }

            this.previewCharacters[i] = null;
         }
      }

      this.previewCharacters = null;
      if(this.visibleSlots != null) {
         for(byte i = 0; i < this.visibleSlots.length; ++i) {
            if(this.visibleSlots[i] != null) {
               this.visibleSlots[i].release();
            }

            this.visibleSlots[i] = null;
         }
      }

      this.visibleSlots = null;
      this.createBottomImage = null;
      this.sectNameImages = null;
      if(this.auxList != null) {
         this.auxList.removeAllElements();
      }

      this.auxList = null;
      this.wrappedDescriptions = null;
      this.mapImage = null;
      Draw.cache = null;
   }

   /**
    * Unloads each preloaded part from DataCache kind 0, keyed by its decimal string; this is the
    * same key loadRosterFromPacket loaded it under. The loop condition makes a null array a no-op.
    */
   private static void releaseResources(short[] parts) {
      for(byte i = 0; parts != null && i < parts.length; ++i) {
         DataCache.unload((byte)0, String.valueOf(parts[i]));
      }
   }

   /**
    * Copies the selected character's attribute array into the session player: the count first,
    * then the dirty flag, then the values. Callers must have a non-null character at
    * selectedIndex, because selected stays null otherwise and its attributes are read unguarded.
    */
   private void showSelectedPose() {
      SkillData selected = null;
      if(this.characters != null && this.characters.size() > 0 && this.selectedIndex >= 0 && this.selectedIndex < this.characters.size()) {
         selected = (SkillData)this.characters.elementAt(this.selectedIndex);
      }

      int length = selected.attributes.length;
      this.world.player.setCount(length);
      this.world.player.dirty = true;
      this.world.player.setValues(selected.attributes);
   }

   /**
    * Order matters: resources go first, then both animations go back to DataCache. After that the
    * session is reset and the player is kept only if it has something pending, and finally status
    * 17 is set and the busy flag cleared.
    */
   private void leaveScreen() {
      this.releaseResources();
      if(this.counterAnimation != null) {
         DataCache.release(this.counterAnimation);
      }

      if(this.overlayAnimation != null) {
         DataCache.release(this.overlayAnimation);
      }

      this.counterAnimation = null;
      this.overlayAnimation = null;
      this.world.reset();
      if(this.world.player.pending == null) {
         this.world.player = null;
      }

      this.world.setStatus((short)17);
      Config.setBusy(false);
      Config.refresh();
   }

   /**
    * Because this zeroes resultCode, any code that needs a result after switching mode must set it
    * after the call, as the command 18 failure path does.
    */
   public final void setMode(byte mode, byte previousMode) {
      this.mode = mode;
      this.previousMode = previousMode;
      this.modeTimer = 0;
      Draw.mode = 0;
      this.resultCode = 0;
      switch(mode) {
      // Needs loadRosterFromPacket to have succeeded, because applyPartToAllSlots indexes the hair
      // and face arrays and every template.
      case 8: {
         GameScreen gameData = this.world.gameData;
         Config.setBusy(true);
         if(gameData.menu == null) {
            gameData.menu = new ResourceFile();
         }

         this.createBottomImage = Clock.loadImage("/create_bottom.png");
         this.sectNameImages = new Image[6];

         for(int i = 0; i < this.sectNameImages.length; ++i) {
            this.sectNameImages[i] = Clock.loadImage("/bottom_name_" + i + ".png");
         }

         this.counterAnimation = (Animation)DataCache.load(DataCache.animKind, "2013", false);
         this.overlayAnimation = (Animation)DataCache.load(DataCache.animKind, "2014", false);
         this.refreshSlots();
         // paint adds sectOffsets[0..4] to x in turn, so subtracting the first three here makes x
         // equal 120 at slot 2. That slot is skipped by the loop, and the centre preview is drawn
         // at x 120 instead.
         this.slotStartX = 120;

         for(int i = 0; i < 3; ++i) {
            this.slotStartX -= Config.sectOffsets[i];
         }

         this.wrappedDescriptions = new String[6][];

         for(int i = 0; i < 6; ++i) {
            this.wrappedDescriptions[i] = StringUtil.wrap(this.sectDescriptions[i], 210);
         }

         this.actionIndex = -1;
         this.applyPartToAllSlots();
         this.focusRow = 0;
         return;
      }
      case 9:
         this.blinkTick = 0;
         return;
      case 12:
         // Maximum length 6 is exactly the length of the word "delete" that this mode checks for.
         this.inputBox.focused = true;
         this.inputBox.listener = this;
         this.inputBox.setText(this.typedText);
         this.inputBox.setMaxLength(6);
         break;
      default:
         break;
      }
   }

   /**
    * Soft keys -6 and -5 confirm and -7 goes back. The keys -1 and -2 move up and down, and -3 and
    * -4 step a value back and forward.
    */
   public final void handleKey(int key) {
      // Hidden (a name box is up or has just closed), the screen takes no key: the release of the
      // soft key that chose the box's command reaches the canvas and would act here.
      if(!this.visible) {
         return;
      }
      this.lastKey = key;
      switch(this.mode) {
      case 7:
         if(this.listState == 0) {
            switch(key) {
            // Back while browsing leaves the client: status -11, an exit request, and every
            // resource released.
            case -7:
               this.world.setStatus((short)-11);
               Config.exitRequested = true;
               this.releaseResources();
               break;
            case -6:
            // A real character opens the option menu. The create row (a null slot) instead sends
            // command 18 and waits in mode 9; that reply then opens creation.
            case -5: {
               SkillData selected;
               if((selected = (SkillData)this.characters.elementAt(this.selectedIndex)) != null) {
                  if(selected.main) {
                     this.optionMenu = this.world.gameData.optionMenu = new ChoiceMenu(this.menuOptionsRename);
                  } else {
                     this.optionMenu = this.world.gameData.optionMenu = new ChoiceMenu(this.menuOptions);
                  }

                  this.listState = 1;
                  break;
               }

               this.sendCancel();
               this.setMode((byte)9, (byte)8);
               break;
            }
            case -2:
            case -1:
               this.mapImage = null;
               // The row count includes the create row while there is room. For example, with 2
               // characters, indices 0..2 cycle and index 2 is the empty slot; with 4 characters,
               // only 0..3 cycle.
               this.selectedIndex = (byte)Clock.cycleIndex(this.selectedIndex, this.characterCount < 4 ? this.characterCount + 1 : 4, key);
               break;
            default:
               break;
            }
         } else if(this.listState == 1) {
            SkillData selected = (SkillData)this.characters.elementAt(this.selectedIndex);
            this.optionMenu.handleKey(key);
            byte choice;
            // -1 means nothing has been chosen yet and -2 means the menu was cancelled.
            if((choice = this.optionMenu.getSelection()) != -1) {
               if(choice == -2) {
                  this.optionMenu = null;
                  this.listState = 0;
               } else if(selected.main) {
                  if(choice == 0) {
                     this.showNameInput(null, true);
                  } else if(choice == 1) {
                     // For these characters the enter choice opens overlay state 3 rather than
                     // entering the game.
                     this.listState = 3;
                  } else if(choice == 2) {
                     if(selected != null) {
                        this.selectedId = selected.id;
                        this.inputBox.reset();
                        this.resetTypingState();
                        this.typedText = "";
                        // A nonzero cursor2 asks through a confirmation dialog; otherwise mode 12
                        // asks for the word "delete" to be typed.
                        if(this.world.gameData.cursor2 != 0) {
                           this.showDeleteConfirm();
                        } else {
                           this.setMode((byte)12, (byte)7);
                        }

                        this.deletePrompt = "Xoa\u0301 nh\u00e2n v\u00e2\u0323t se\u0303 kh\u00f4ng th\u00ea\u0309 ti\u0300m la\u0323i, nh\u00e2\u0323p delete va\u0300 xa\u0301c nh\u00e2\u0323n.";
                     }
                  } else if(choice == 3) {
                     // Create needs an empty slot. If the creation lists are already loaded, it
                     // opens mode 8 at once; either way command 18 is sent. With no empty slot
                     // nothing changes.
                     for(int i = 0; i < this.characters.size(); ++i) {
                        if(this.characters.elementAt(i) == null) {
                           if(null != this.faceIdsGender0) {
                              this.setMode((byte)8, (byte)7);
                           } else {
                              this.setMode((byte)7, (byte)6);
                           }

                           this.sendCancel();
                           this.characterName = "";
                           return;
                        }
                     }
                  }
               } else if(choice == 0) {
                  if(selected != null) {
                     // Copies id, title, tier, slot and power into these Config.fieldValues
                     // indexes; the same five copies appear in mode 9 and in the creation reply.
                     Config.fieldValues[0] = Integer.toString(selected.id);
                     Config.fieldValues[Config.nameIndex] = selected.title;
                     Config.fieldValues[Config.levelIndex] = String.valueOf(selected.tier);
                     Config.fieldValues[Config.sectIndex] = String.valueOf(selected.slot);
                     Config.fieldValues[Config.mapIndex] = String.valueOf(selected.power);
                     this.listState = 0;
                     this.showSelectedPose();
                     this.leaveScreen();
                  }
               } else if(choice == 1) {
                  if(selected != null) {
                     this.selectedId = selected.id;
                     this.inputBox.reset();
                     this.resetTypingState();
                     this.typedText = "";
                     if(this.world.gameData.cursor2 != 0) {
                        this.showDeleteConfirm();
                     } else {
                        this.setMode((byte)12, (byte)7);
                     }

                     this.deletePrompt = "Xoa\u0301 nh\u00e2n v\u00e2\u0323t se\u0303 kh\u00f4ng th\u00ea\u0309 ti\u0300m la\u0323i, nh\u00e2\u0323p delete va\u0300 xa\u0301c nh\u00e2\u0323n.";
                  }
               } else if(choice == 2) {
                  for(int i = 0; i < this.characters.size(); ++i) {
                     if(this.characters.elementAt(i) == null) {
                        this.sendCancel();
                        // nextInt() % 4 lies in -3..3, and the sign flip maps it to 0..3; for
                        // example, -7 % 4 is -3, giving sect 3. No mode switch happens here,
                        // because the command 18 reply does it.
                        int randomSect = Config.random.nextInt() % 4;
                        this.sect = (byte)(randomSect > 0 ? randomSect : -randomSect);
                        this.characterName = "";
                        return;
                     }
                  }

                  // Reached only when every slot is filled, so overlay 2 is shown.
                  this.listState = 2;
               }
            }

            // The menu is updated after the key, unless the cancel just cleared it.
            if(this.optionMenu != null) {
               this.optionMenu.update();
            }
         } else if(this.listState == 2) {
            if(key == -6 || key == -5 || key == -7) {
               this.listState = 1;
            }
         } else if(this.listState == 3 && (key == -6 || key == -5 || key == -7)) {
            this.listState = 1;
         }
         return;
      case 8:
         switch(key) {
         case -7:
            // With no characters there is no list to go back to, so back opens the name input
            // instead.
            if(this.characterCount != 0) {
               this.setMode((byte)7, (byte)8);
               break;
            }

            this.showNameInput(this.characterName, false);
            break;
         case -6:
            // With an empty name, confirm only opens the input when the name row has focus.
            if(StringUtil.isEmpty(this.characterName)) {
               if(this.focusRow == 3) {
                  this.showNameInput(this.characterName, false);
               }
            } else {
               // Creation request, command 16: name string, sect byte, gender byte, then the hair
               // id and face id as shorts. The screen then waits in mode 9 with previous mode 8.
               this.resultCode = 0;
               this.writer.reset();
               this.writer.writeString(this.characterName);
               this.writer.writeByte(this.sect);
               this.writer.writeByte(this.gender);
               this.writer.writeShort(this.gender == 0 ? this.hairIdsGender0[this.hairIndex] : this.hairIdsGender1[this.hairIndex]);
               this.writer.writeShort(this.gender == 0 ? this.faceIdsGender0[this.faceIndex] : this.faceIdsGender1[this.faceIndex]);
               this.connection.send(16, this.writer.toBytes());
               this.setMode((byte)9, (byte)8);
               this.listState = 0;
            }

            // Runs even after the request is sent, so the preview stays in step with sect and
            // gender.
            this.refreshSlots();
            break;
         case -5:
            if(this.focusRow != 3) {
               ++this.focusRow;
               break;
            }
            // on the name row, fire opens the name input like '#'
         case 35:
            this.showNameInput(this.characterName, false);
            break;
         case -4:
         case -3:
            this.mapImage = null;
            if(this.focusRow == 0) {
               // A sect change restarts the description scroll and reapplies hair and face to
               // every template, so neighbouring sects show the same look.
               this.sect = cycleIndex(key, 6, this.sect);
               this.scrollOffset = 0;
               this.applyPartToAllSlots();
            } else if(this.focusRow == 1) {
               // Hair and face indexes go back to 0 because the other gender's lists may be
               // shorter.
               this.gender = cycleIndex(key, Actions.sideNames.length, this.gender);
               this.hairIndex = 0;
               this.faceIndex = 0;
               this.applyPartToAllSlots();
            } else if(this.focusRow == 5) {
               // Face and hair changes touch only the current sect and gender template.
               this.faceIndex = cycleIndex(key, this.gender == 0 ? this.faceIdsGender0.length : this.faceIdsGender1.length, this.faceIndex);
               this.applyPartToSlot();
            } else if(this.focusRow == 2) {
               this.hairIndex = cycleIndex(key, this.gender == 0 ? this.hairIdsGender0.length : this.hairIdsGender1.length, this.hairIndex);
               this.applyPartToSlot();
            }

            // Re-picks the five carousel templates and restarts the action sequence, so each
            // change replays the preview animation.
            this.refreshSlots();
            break;
         case -2:
            this.mapImage = null;
            if(this.focusRow < 4) {
               ++this.focusRow;
            }
            break;
         case -1:
            this.mapImage = null;
            if(this.focusRow > 0) {
               --this.focusRow;
            }
            break;
         default:
            break;
         }
         return;
      case 9:
         // Keys act only after a positive result; 0 (waiting) and -1 ignore them.
         if(this.resultCode > 0) {
            if(key != -6 && key != -5) {
               // Back after a rename rejection (3 to 5) returns to the list.
               if(key == -7 && this.previousMode == 7) {
                  if(this.resultCode == 3 || this.resultCode == 4 || this.resultCode == 5) {
                     this.setMode(this.previousMode, (byte)9);
                     break;
                  }

                  // After a rename succeeds, back drops the previews and sends command 20 with
                  // false. It then waits as if coming from mode 6, so paint rebuilds the list when
                  // the roster reply lands.
                  if(this.resultCode == 6) {
                     this.listState = 0;
                     this.previewCharacters = null;
                     this.setTextEntry(false);
                     this.setMode((byte)9, (byte)6);
                  }
               }
            } else {
               // From mode 6, confirm hides the screen and closes the dialog; returnToMap later
               // shows it again.
               if(this.previousMode == 6) {
                  this.visible = false;
                  DialogManager.getInstance().closeDialog();
                  break;
               }

               if(this.previousMode != 7) {
                  this.setMode(this.previousMode, (byte)9);
                  break;
               }

               // From the list, confirm after result 6 enters the game with the selected
               // character, and results 3 to 5 reopen the rename input.
               if(this.resultCode == 6) {
                  SkillData selected;
                  if((selected = this.getSelectedCharacter()) != null) {
                     Config.fieldValues[0] = Integer.toString(selected.id);
                     Config.fieldValues[Config.nameIndex] = selected.title;
                     Config.fieldValues[Config.levelIndex] = String.valueOf(selected.tier);
                     Config.fieldValues[Config.sectIndex] = String.valueOf(selected.slot);
                     Config.fieldValues[Config.mapIndex] = String.valueOf(selected.power);
                     this.listState = 0;
                     this.showSelectedPose();
                     this.leaveScreen();
                     break;
                  }
               } else if(this.resultCode == 3 || this.resultCode == 4 || this.resultCode == 5) {
                  this.showNameInput(null, true);
                  break;
               }
            }
         }
         return;
      case 11:
         if(key != -6 && key != -5) {
            if(key == -7) {
               if(this.previousMode == 7) {
                  this.setMode(this.previousMode, (byte)11);
                  break;
               }

               if(this.previousMode == 8) {
                  this.setMode((byte)8, (byte)11);
               }
            }
         } else {
            // Confirm from the list sends the delete with an empty password and waits in mode 9.
            if(this.previousMode == 7) {
               this.sendDeleteRequest(this.selectedId, "");
               this.setMode((byte)9, (byte)7);
               break;
            }

            if(this.previousMode == 8) {
               this.setMode((byte)8, (byte)11);
               break;
            }
         }
         return;
      case 12:
         // The confirm and back checks run only once the input box reports done.
         if(this.inputBox.done) {
            if(key != -6 && key != -5) {
               if(key == -7 && this.previousMode == 7) {
                  this.setMode(this.previousMode, (byte)12);
                  this.resetTypingState();
                  this.typedText = "";
               }
            } else if(this.previousMode == 7) {
               // String.equals is exact and case-sensitive, so only lowercase "delete" passes.
               if(this.typedText.equals("delete")) {
                  this.sendDeleteRequest(this.selectedId, "");
                  this.setMode((byte)9, (byte)7);
                  this.resetTypingState();
                  this.typedText = "";
                  this.listState = 0;
               } else {
                  this.deleteHintState = 1;
               }
            }
         }

         // Every key is still forwarded to the input box, including one that just changed mode.
         this.inputBox.handleKey(key);
         break;
      default:
         break;
      }
   }

   /**
    * Hides the screen and shows input dialog kind 1 through DialogManager, whereas showNameInput
    * sets the display directly.
    */
   private void showDeleteConfirm() {
      this.visible = false;
      this.inputDialog = null;
      this.inputDialog = new InputDialog(this, this.characterName, false, (byte)1,
            "Nghi\u00ea\u0323m ch\u01b0\u0301ng m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p");
      DialogManager.getInstance().showDialog(this.inputDialog);
   }

   /** The roster as an array (empty slots are null). */
   public final SkillData[] getCharacters() {
      // The array keeps the null padding, so its length is the slot count, not characterCount.
      SkillData[] list = new SkillData[this.characters.size()];
      this.characters.copyInto(list);
      return list;
   }

   public final SkillData getSelectedCharacter() {
      return (SkillData)this.characters.elementAt(this.selectedIndex);
   }

   /**
    * Wraps within 0..count-1. For example, with count 6, -3 on 0 gives 5 and -4 on 5 gives 0.
    * Other keys return the value unchanged.
    */
   private static byte cycleIndex(int key, int count, byte value) {
      if(key == -3) {
         if(--value < 0) {
            value = (byte)(count - 1);
         }
      } else if(key == -4 && ++value >= count) {
         value = 0;
      }

      return value;
   }

   public final void paint(Graphics graphics) {
      if(this.visible) {
         // The tick runs 0..10 and wraps after 10.
         ++this.blinkTick;
         if(this.blinkTick > 10) {
            this.blinkTick = 0;
         }

         graphics.setFont(Config.font);
         this.currentGraphics = graphics;
         switch(this.mode) {
         case 7:
            if(this.listState == 0) {
               this.drawCharacterList(graphics);
               break;
            }

            if(this.listState == 1) {
               this.drawListWithMenu(graphics);
               break;
            }

            if(this.listState == 2) {
               this.drawListWithMenu(graphics);
               Draw.drawBanner(graphics, "Nh\u00e2n v\u00e2\u0323t \u0111\u00e2\u0300y!", (byte)3);
               break;
            }

            if(this.listState == 3) {
               this.drawListWithMenu(graphics);
               drawMessageBox(graphics, "T\u00ean kh\u00f4ng phu\u0300 h\u01a1\u0323p!", (byte)3);
            }
            return;
         case 8:
            // Mode 8 draws only while templates are loaded, so nothing is drawn after
            // releaseResources.
            if(this.previewCharacters != null) {
               int x = this.slotStartX;
               this.slotY = 114;
               int startX = x;
               // The map is clipped to the band from y 20 to 131, and the full screen clip is
               // restored right after.
               this.currentGraphics.setClip(0, 20, 240, 111);
               if(this.mapImage == null) {
                  // The map file is chosen by the centre template's tier plus one. It is cached
                  // until a key clears mapImage.
                  this.mapImage = Clock.loadImage("/loginmap_" + (this.visibleSlots[2].tier + 1) + ".png");
               }

               this.currentGraphics.drawImage(this.mapImage, 0, 0, 20);
               this.currentGraphics.setClip(0, 0, 240, 320);

               // The side slots 0, 1, 3 and 4 are drawn at the running x; slot 2 is left for the
               // animated centre preview.
               for(int i = 0; i < this.visibleSlots.length; ++i) {
                  x += Config.sectOffsets[i];
                  if(i != 2) {
                     drawCharacterSlot(this.currentGraphics, x, this.slotY, this.visibleSlots[i], (byte)0);
                  }
               }

               int endX = x;
               Draw.drawFrame(0, 28, 240, 98, this.currentGraphics);
               if(this.characterCount == 0) {
                  Draw.drawTitleWithHint("Ta\u0323o nh\u00e2n v\u00e2\u0323t", 123, Config.nameLabels[0], "Nh\u1eadp t\u00ean",
                        this.currentGraphics);
               } else {
                  Draw.drawTitle("Ta\u0323o nh\u00e2n v\u00e2\u0323t", 123, this.currentGraphics);
                  String hint = "Ph\u00edm # nh\u1eadp t\u00ean";
                  // Shift binds looser than subtraction, so this is (240 - width) >> 1, which
                  // centres the hint.
                  this.currentGraphics.drawString(hint, 240 - this.currentGraphics.getFont().stringWidth(hint) >> 1, 296, 20);
               }

               if(this.overlayAnimation.isRunning()) {
                  this.overlayAnimation.paint(this.currentGraphics, 0, this.overlayFrame, 120, 110, false, false, null, (byte)0);
               }

               ++this.counterFrame;
               if(this.counterFrame >= this.counterAnimation.frameCount(0)) {
                  this.counterFrame = 0;
               }

               ++this.overlayFrame;
               if(this.overlayFrame >= this.overlayAnimation.frameCount(0)) {
                  this.overlayFrame = 0;
               }

               int nameX = (240 - this.currentGraphics.getFont().stringWidth(this.sectNames[this.sect])) / 2;
               Draw.drawText(this.sectNames[this.sect], nameX, 44, 0, 0, 16777215, this.currentGraphics);

               // play the action sequence once, then fall back to the still pose
               SkillData preview = this.visibleSlots[2];
               int played;
               if(preview != null) {
                  // paintStep returns -1 when the current action ends; the index then moves on and
                  // the preview resets for the next action.
                  if(this.actionIndex >= this.actionSequence.length) {
                     played = -1;
                  } else {
                     if(this.actionIndex == -1) {
                        this.actionIndex = 0;
                     }

                     if(preview.paintStep(this.currentGraphics, 120, 110, 2, this.actionSequence[this.actionIndex]) == -1) {
                        ++this.actionIndex;
                        preview.reset();
                     }

                     played = 1;
                  }
               } else {
                  played = 1;
               }

               // Once all six actions have played, the still pose 1 is drawn instead.
               if(played == -1) {
                  drawCharacterSlot(this.currentGraphics, 120, 110, this.visibleSlots[2], (byte)1);
               }

               // The arrows sit 25 px outside the first and last slot positions and blink only
               // while the sect row has focus.
               int arrowY = this.slotY - 20;
               if(this.focusRow == 0) {
                  int frame = this.blinkTick % 10 < 4 ? 0 : 3;
                  Draw.drawCorner(this.currentGraphics, startX - 25, arrowY, (byte)2, frame, Palette.textColor);
                  Draw.drawCorner(this.currentGraphics, endX + 25, arrowY, (byte)3, frame, Palette.textColor);
               } else {
                  Draw.drawCorner(this.currentGraphics, startX - 25, arrowY, (byte)2, 0, 7590856);
                  Draw.drawCorner(this.currentGraphics, endX + 25, arrowY, (byte)3, 0, 7590856);
               }

               // labelX leaves half of six glyphs plus 28 px left of centre; for example,
               // glyphSize 12 gives 120 - 50 = 70. The next line reads (labelX - width) >> 1,
               // because shift binds last.
               int labelX = 120 - (Config.glyphSize * 6 + 28) / 2;
               int bottomX = labelX - this.createBottomImage.getWidth() >> 1;
               Draw.drawSprite(this.currentGraphics, this.createBottomImage, bottomX, 133, false, false);
               Draw.drawSprite(this.currentGraphics, this.sectNameImages[this.sect], bottomX + 2, 137, false, false);
               int rowY = 139 + (Config.lineHeight >> 1);
               this.drawLabeledText("Gi\u01a1\u0301i ti\u0301nh:", labelX, rowY);
               rowY += Config.lineHeight;
               this.drawLabeledText("Ki\u00ea\u0309u to\u0301c:", labelX, rowY);
               rowY += Config.lineHeight;
               // The name box is sized for six glyphs plus 4 px, and it is offset by the width of
               // nameLabel.
               Draw.drawFieldBox(this.currentGraphics, this.characterName, labelX + this.currentGraphics.getFont().stringWidth(this.nameLabel) + 5, rowY,
                     Config.glyphSize * 6 + 4, Config.boxHeight + 1, this.focusRow, 3);
               Draw.drawText(this.nameLabel, labelX, rowY, Config.fontSize, -1, this.focusRow == 3 ? 16711680 : 7590856, this.currentGraphics);
               // The description fills from below the name box down to y 296, less a 10 px margin.
               int descriptionY = rowY + (Config.boxHeight + 5);
               this.drawScrollingLines(this.currentGraphics, this.sect, 10, descriptionY, 220, 296 - descriptionY - 10);
            }
            return;
         case 9: {
            // Result 0 means waiting, so only the backdrop is drawn; -1 shows the help dialog.
            if(this.resultCode == 0) {
               Draw.drawBackdrop(graphics);
               break;
            }

            if(this.resultCode == -1) {
               Draw.drawHelpDialog("H\u01a1\u0323p phu\u0323c", "", "", graphics);
               Draw.drawHelpButtons(null, null, graphics);
               break;
            }

            graphics.setColor(16777215);
            String text = "";
            boolean showText = false;
            if(this.resultCode == 10) {
               text = "Ma\u0323ng l\u00f4\u0303i";
               showText = true;
            }

            // Some results switch mode right here during paint. Because setMode clears resultCode,
            // each switch happens only once.
            switch(this.previousMode) {
            case 6:
               // Coming from mode 6, a loaded roster (1) opens the list. An empty roster (5) sends
               // command 18, so creation data is requested automatically.
               if(this.resultCode == 1) {
                  this.setMode((byte)7, (byte)6);
                  break;
               }

               if(this.resultCode == 5) {
                  this.sendCancel();
                  this.setMode((byte)9, (byte)8);
                  break;
               }

               if(this.resultCode == 2) {
                  text = "Nh\u00e2\u0323n th\u00e2\u0301t ba\u0323i";
                  showText = true;
                  break;
               }

               if(this.resultCode == 3) {
                  text = "Phi\u00ean ba\u0309n qua\u0301 cu\u0303";
                  showText = true;
               }
               break;
            case 7:
               // A delete success returns to the list at once.
               if(this.resultCode == 1) {
                  this.setMode((byte)7, (byte)9);
                  text = "Xoa\u0301 tha\u0300nh c\u00f4ng";
                  break;
               }

               if(this.resultCode == 2) {
                  text = "Xoa\u0301 th\u00e2\u0301t ba\u0323i";
                  showText = true;
                  break;
               }

               if(this.resultCode == 3) {
                  text = "T\u00ean nh\u00e2n v\u00e2\u0323t tr\u00f4\u0301ng ho\u0103\u0323c qua\u0301 gi\u01a1\u0301i ha\u0323n, s\u01b0\u0309a la\u0323i kh\u00f4ng";
                  showText = true;
                  break;
               }

               if(this.resultCode == 4) {
                  text = "T\u00ean nh\u00e2n v\u00e2\u0323t kh\u00f4ng h\u01a1\u0323p pha\u0301p, s\u01b0\u0309a la\u0323i kh\u00f4ng";
                  showText = true;
                  break;
               }

               if(this.resultCode == 5) {
                  text = "T\u00ean nh\u00e2n v\u00e2\u0323t \u0111a\u0303 t\u00f4\u0300n ta\u0323i, s\u01b0\u0309a la\u0323i kh\u00f4ng";
                  showText = true;
                  break;
               }

               if(this.resultCode == 6) {
                  text = "S\u01b0\u0309a t\u00ean nh\u00e2n v\u00e2\u0323t tha\u0300nh c\u00f4ng, \u0111\u0103ng nh\u00e2\u0323p kh\u00f4ng";
                  showText = true;
               }
               break;
            case 8:
               if(this.resultCode != 1) {
                  if(this.resultCode == 2) {
                     text = "T\u00ean nh\u00e2n v\u00e2\u0323t \u0111a\u0303 t\u00f4\u0300n ta\u0323i.";
                     showText = true;
                     break;
                  }

                  if(this.resultCode == 3) {
                     text = "Ta\u0323o th\u00e2\u0301t ba\u0323i";
                     showText = true;
                     break;
                  }

                  if(this.resultCode == 4) {
                     text = "T\u00ean nh\u00e2n v\u00e2\u0323t na\u0300y kh\u00f4ng th\u00ea\u0309 \u0111\u0103ng ky\u0301";
                     showText = true;
                  }
               }
               break;
            default:
               break;
            }

            if(showText) {
               // Rename outcomes from the list get both buttons; every other message gets confirm
               // only.
               if(this.previousMode == 7 && (this.resultCode == 6 || this.resultCode == 5 || this.resultCode == 4 || this.resultCode == 3)) {
                  drawMessageBox(graphics, text, (byte)3);
                  break;
               }

               drawMessageBox(graphics, text, (byte)0);
            }
            return;
         }
         case 11:
            Draw.drawBanner(graphics, this.message, (byte)3);
            return;
         case 12:
            this.drawDeleteDialog(graphics);
            break;
         default:
            break;
         }
         return;
      }

      // Runs only while hidden; after resumeDelay paints the screen shows again and takes keys.
      if(this.resumeDelay > 0) {
         --this.resumeDelay;
         if(this.resumeDelay == 0) {
            this.visible = true;
         }
      }
   }

   /**
    * For example, sect 1 and gender 0 put template 2 in the middle, 4 and 6 on the right, and 0
    * and 10 on the left (-2 wraps to 10). The modulo 12 expects six sects of two genders.
    */
   private void refreshSlots() {
      if(this.visibleSlots == null) {
         this.visibleSlots = new SkillData[5];
      }

      if(this.previewCharacters == null) {
         return;
      }

      // the current sect/gender sits in the middle, neighbouring sects of the same gender wrap around the 12 templates
      this.visibleSlots[2] = this.previewCharacters[(this.sect << 1) + this.gender];
      // The right-hand neighbours step forward by two to keep the same gender.
      int next = (this.sect << 1) + this.gender + 2;

      for(int i = 3; i < 5; ++i) {
         this.visibleSlots[i] = this.previewCharacters[next % 12];
         next += 2;
      }

      // The left-hand neighbours step back by two, and a negative index is wrapped by adding 12.
      int previous = (this.sect << 1) + this.gender - 2;

      for(int i = 1; i >= 0; --i) {
         if(previous < 0) {
            previous = (previous + 12) % 12;
         }

         this.visibleSlots[i] = this.previewCharacters[previous];
         previous -= 2;
      }

      // Restarting the sequence makes the new centre preview play its actions from the start.
      this.actionIndex = -1;
      this.visibleSlots[2].reset();
   }

   /**
    * The option row is chosen by exact label text, so the label strings here must match those
    * passed from paint.
    */
   private void drawLabeledText(String label, int x, int y) {
      Draw.drawText(label, x, y, Config.fontSize, -1, 7590856, this.currentGraphics);
      if(label.equals("Gi\u01a1\u0301i ti\u0301nh:")) {
         this.drawOptionRow(x + Config.font.stringWidth(label), y, Actions.sideNames[this.gender], this.focusRow == 1);
         return;
      }

      if(label.equals("M\u0103\u0323t:")) {
         this.drawOptionRow(x + Config.font.stringWidth(label), y,
               this.gender == 0 ? this.faceNamesGender0[this.faceIndex] : this.faceNamesGender1[this.faceIndex], this.focusRow == 5);
         return;
      }

      if(label.equals("Ki\u00ea\u0309u to\u0301c:")) {
         this.drawOptionRow(x + Config.font.stringWidth(label), y,
               this.gender == 0 ? this.hairNamesGender0[this.hairIndex] : this.hairNamesGender1[this.hairIndex], this.focusRow == 2);
      }
   }

   private void drawOptionRow(int x, int y, String text, boolean focused) {
      int width = Config.font.stringWidth(text) + 14;
      // The arrows are centred vertically on a line, using 5 as the arrow height: (lineHeight - 5)
      // >> 1.
      int arrowY = y + (Config.lineHeight - 5 >> 1);
      if(focused) {
         // A focused row blinks and uses the palette text colour; an unfocused row is drawn in the
         // fixed grey-green colour.
         int frame = this.blinkTick % 10 < 4 ? 0 : 3;
         Draw.drawCorner(this.currentGraphics, x, arrowY, (byte)2, frame, Palette.textColor);
         Draw.drawText(text, x + (width >> 1), y, Config.fontSizeSmall, -1, Palette.textColor, this.currentGraphics);
         Draw.drawCorner(this.currentGraphics, x + width, arrowY, (byte)3, frame, Palette.textColor);
         return;
      }

      Draw.drawCorner(this.currentGraphics, x, arrowY, (byte)2, 0, 7590856);
      Draw.drawText(text, x + (width >> 1), y, Config.fontSizeSmall, -1, 7590856, this.currentGraphics);
      Draw.drawCorner(this.currentGraphics, x + width, arrowY, (byte)3, 0, 7590856);
   }

   /**
    * Attribute 0 holds the hair part and attribute 11 the face part. Each is set only when it
    * differs, which avoids redundant setAttribute calls.
    */
   private void applyPartToSlot() {
      short hairPart = this.gender == 0 ? this.hairPartsGender0[this.hairIndex] : this.hairPartsGender1[this.hairIndex];
      short facePart = this.gender == 0 ? this.facePartsGender0[this.faceIndex] : this.facePartsGender1[this.faceIndex];
      SkillData slot;
      if((slot = this.previewCharacters[(this.sect << 1) + this.gender]).attributes[0] != hairPart) {
         slot.setAttribute(hairPart, 0);
      }

      if(slot.attributes[11] != facePart) {
         slot.setAttribute(facePart, 11);
      }
   }

   /**
    * Same as applyPartToSlot, but over every template, so all sects and both genders show the
    * chosen parts.
    */
   private void applyPartToAllSlots() {
      short hairPart = this.gender == 0 ? this.hairPartsGender0[this.hairIndex] : this.hairPartsGender1[this.hairIndex];
      short facePart = this.gender == 0 ? this.facePartsGender0[this.faceIndex] : this.facePartsGender1[this.faceIndex];

      for(int i = 0; i < this.previewCharacters.length; ++i) {
         SkillData slot;
         if((slot = this.previewCharacters[i]).attributes[0] != hairPart) {
            slot.setAttribute(hairPart, 0);
         }

         if(slot.attributes[11] != facePart) {
            slot.setAttribute(facePart, 11);
         }
      }
   }

   /**
    * For example, with lineHeight 16, 5 lines and a height of 64, only 4 lines fit. The offset
    * falls from 0 until it passes -160, then resets to 128, so the text re-enters 64 px below the
    * top.
    */
   private void drawScrollingLines(Graphics graphics, byte sectIndex, int x, int y, int width, int height) {
      int visibleLines = height / Config.lineHeight;
      int length = this.wrappedDescriptions[sectIndex].length;
      if(visibleLines < length) {
         this.scrollOffset -= 2;
         if(this.scrollOffset < -length * Config.lineHeight << 1) {
            this.scrollOffset = visibleLines * Config.lineHeight << 1;
         }
      }

      // The clip is inset 4 px at the top and bottom of the area and reset to the full 240x320
      // screen afterwards.
      graphics.setClip(10, y + 4, 220, height - 8);

      for(int i = 0; i < length; ++i) {
         Draw.drawText(this.wrappedDescriptions[sectIndex][i], 18, y + 5 + (this.scrollOffset >> 1) + i * Config.lineHeight + 2, 20, -1, 12648102, graphics);
      }

      graphics.setClip(0, 0, 240, 320);
   }

   private static void drawCharacterSlot(Graphics graphics, int x, int y, SkillData character, byte pose) {
      if(character != null) {
         character.paint(graphics, x, y, 2, pose);
      }
   }

   /**
    * With rowHeight 29, listBottom is 48 + 116 + 8 = 172. Rows sit at y 51 + i * 29, and the
    * selected character's details start at y 203.
    */
   private void drawCharacterList(Graphics graphics) {
      int boxWidth = Config.font.stringWidth("Nh\u00e2n v\u00e2\u0323t 1") + 15;
      this.rowHeight = 29;
      this.listBottom = 48 + (this.rowHeight << 2) + 8;
      graphics.setClip(0, 0, 240, 320);
      GameScreen.scrollWindow(4, 228 / this.rowHeight, this.selectedIndex);
      // On the create row there is no character, so the map of the last shown character stays.
      if(this.selectedIndex < this.characterCount) {
         this.mapId = ((SkillData)this.characters.elementAt(this.selectedIndex)).tier;
      }

      if(this.mapImage == null) {
         this.mapImage = Clock.loadImage("/loginmap_" + (this.mapId + 1) + ".png");
      }

      graphics.setColor(942674);
      graphics.drawImage(this.mapImage, 0, 25, 20);
      graphics.fillRect(4, this.listBottom + this.rowHeight - 16, 232, 200);
      Draw.drawTitle("Danh sa\u0301ch nh\u00e2n v\u00e2\u0323t", this.listBottom + this.rowHeight - 20, graphics);
      if(this.characterCount != 0) {
         // The frame grows to five rows when all four slots are filled.
         FrameDrawer.getInstance().drawFrame((byte)1, 4, 33, boxWidth + 4, this.rowHeight * (this.characterCount == 4 ? 5 : 4));

         for(int i = 0; i < this.characterCount; ++i) {
            if(this.selectedIndex == i) {
               Draw.drawSelection(graphics, 14, 51 + i * this.rowHeight, Config.font.stringWidth("Nh\u00e2n v\u00e2\u0323t 1"), Config.lineHeight, 3226458,
                     1788253, 3695209);
            }

            Draw.drawText("Nh\u00e2n v\u00e2\u0323t" + (i + 1), 4 + (boxWidth >> 1), 51 + i * this.rowHeight, 17, -1, Palette.textColor, graphics);
            if(this.selectedIndex == i) {
               SkillData character = (SkillData)this.characters.elementAt(i);
               int infoY = this.listBottom + this.rowHeight + 2;
               int color = Palette.textColor;
               Draw.drawWrapped(graphics, "Hi\u00ea\u0323p danh:" + character.title, -1, color, 8, infoY, 216, (byte)100, false);
               infoY += Config.lineHeight;
               Draw.drawText("C\u00e2\u0301p:" + character.power + "C\u00e2\u0301p", 8, infoY, Config.fontSize, -1, color, graphics);
               infoY += Config.lineHeight;
               Draw.drawWrapped(graphics, "Vi\u0323 tri\u0301:" + character.location, -1, color, 8, infoY, 216, (byte)100, false);
               SkillData.drawEmblem(graphics, 150, 148);
               character.paint(graphics, 150, 145, 2, 3);
            }
         }
      }

      // The create entry appears only while a slot is free, and its frame style marks whether it
      // is selected.
      if(this.characterCount < 4) {
         String label = "Ta\u0323o nh\u00e2n v\u00e2\u0323t";
         int labelWidth = graphics.getFont().stringWidth(label);
         if(this.characterCount == this.selectedIndex) {
            FrameDrawer.getInstance().drawFrame((byte)2, 7, this.listBottom - 20, labelWidth + 10, 15);
         } else {
            FrameDrawer.getInstance().drawFrame((byte)3, 7, this.listBottom - 20, labelWidth + 10, 15);
         }

         Draw.drawText(label, 12, this.listBottom - 17, 20, -1, Palette.textColor, graphics);
      }
   }

   private void drawListWithMenu(Graphics graphics) {
      this.drawCharacterList(graphics);
      if(this.optionMenu != null) {
         this.optionMenu.paint(graphics);
      }
   }

   /**
    * Typed text is routed by mode: in mode 3 it goes into Config.textFields, and in mode 12 it
    * becomes the delete word. Other modes drop it.
    */
   public final void setTypedName(String text) {
      if(this.mode == 3) {
         Config.textFields[0] = text;
         return;
      }

      if(this.mode == 12) {
         this.typedText = text;
      }
   }

   /**
    * Command 18 with an empty body; its reply carries the creation templates and lists.
    */
   private void sendCancel() {
      this.writer.reset();
      this.connection.send(18, this.writer.toBytes());
   }

   /**
    * Command 22 body: the character id as an int, then the password string. resultCode is cleared
    * so paint shows waiting.
    */
   private void sendDeleteRequest(int id, String password) {
      this.resultCode = 0;
      this.writer.reset();
      this.writer.writeInt(id);
      this.writer.writeString(password);
      this.connection.send(22, this.writer.toBytes());
   }

   /**
    * Command 20 with a single boolean; its reply carries the roster.
    */
   final void setTextEntry(boolean flag) {
      this.resultCode = 0;
      this.writer.reset();
      this.writer.writeBoolean(flag);
      this.connection.send(20, this.writer.toBytes());
   }

   /** The session hands every reply command to the character screen (screen -10) under this name. */
   public final void onCommand(int command) {
      this.onServerMessage(command);
   }

   public final void onServerMessage(int command) {
      switch(command) {
      // Creation reply: 1 means created, followed by the new character.
      case 16: {
         byte result;
         if((result = this.reader.readByte()) == 1) {
            characterCreated = true;
            ++this.characterCount;
            SkillData created = readCharacter(this.reader);
            int i = 0;
            // The new character takes the first empty slot; it is selected and the game is entered
            // right away.
            while(i < this.characters.size()) {
               if(this.characters.elementAt(i) != null) {
                  ++i;
                  continue;
               }

               this.characters.setElementAt(created, i);
               this.selectedIndex = (byte)i;
               SkillData selected = (SkillData)this.characters.elementAt(this.selectedIndex);
               Config.fieldValues[0] = Integer.toString(selected.id);
               Config.fieldValues[Config.nameIndex] = selected.title;
               Config.fieldValues[Config.levelIndex] = String.valueOf(selected.tier);
               Config.fieldValues[Config.sectIndex] = String.valueOf(selected.slot);
               Config.fieldValues[Config.mapIndex] = String.valueOf(selected.power);
               this.listState = 0;
               this.showSelectedPose();
               this.leaveScreen();
               this.world.onEnterGame();
               break;
            }

            // With no empty slot the screen stays here, with resultCode 1.
            this.resultCode = 1;
            break;
         }

         // Reply 4 maps to resultCode 2, 5 maps to 4, and anything else to 3. These choose the
         // messages paint shows under previous mode 8.
         if(result == 4) {
            this.resultCode = 2;
            break;
         }

         if(result != 2 && result == 5) {
            this.resultCode = 4;
            break;
         }

         this.resultCode = 3;
         return;
      }
      case 18:
         this.loadRosterFromPacket();
         // loadRosterFromPacket has already set resultCode, so it is checked before setMode clears
         // it. On failure, resultCode 2 is written after the switch so that it survives.
         if(this.resultCode != 1) {
            this.setMode((byte)9, (byte)6);
            this.resultCode = 2;
            return;
         }

         this.setMode((byte)8, (byte)7);
         return;
      // Roster reply: 1 means a list follows. On success, resultCode 1 means characters were found
      // and 5 means none.
      case 20: {
         byte result;
         if((result = this.reader.readByte()) == 1) {
            if(this.auxList == null) {
               this.auxList = new Vector(3, 1);
            }

            this.auxList.removeAllElements();
            this.characters.removeAllElements();

            // The list is padded to four nulls first, so setElementAt can fill slots by index.
            for(int i = 0; i < 4; ++i) {
               this.characters.addElement(null);
            }

            SkillData[] roster = this.readRoster(this.reader);
            this.characterCount = roster.length;

            for(int i = 0; i < roster.length; ++i) {
               this.characters.setElementAt(roster[i], i);
            }

            if(roster.length > 0) {
               this.resultCode = 1;
               break;
            }

            this.resultCode = 5;
            break;
         }

         // Reply 0 maps to resultCode 2, -1 to 3, and -2 to -1 (the help dialog).
         if(result == 0) {
            this.resultCode = 2;
            break;
         }

         if(result == -1) {
            this.resultCode = 3;
            break;
         }

         if(result == -2) {
            this.resultCode = -1;
         }
         return;
      }
      case 22:
         if(this.reader.readByte() == 1) {
            // The reply acts on the slot selected now, so the selection must not change while the
            // delete is pending.
            DataCache.deleteCharacter(((SkillData)this.characters.elementAt(this.selectedIndex)).id);
            ((SkillData)this.characters.elementAt(this.selectedIndex)).release();
            this.characters.setElementAt(null, this.selectedIndex);
            --this.characterCount;
            // Compaction keeps order. For example, deleting A from [A, B, null, null] gives [null,
            // B, null, null], which becomes [B] and is padded to [B, null, null, null].
            Vector compacted = new Vector();
            int size = this.characters.size();

            for(int i = 0; i < size; ++i) {
               if(this.characters.elementAt(i) != null) {
                  compacted.addElement(this.characters.elementAt(i));
               }
            }

            // pad the compacted list back to the original slot count
            for(int i = 0; i < size; ++i) {
               // elementAt throws for an index past the end, so each missing position is filled
               // with null.
               try {
                  compacted.elementAt(i);
               } catch (Exception e) {
                  compacted.addElement(null);
               }
            }

            this.characters = compacted;
            this.listState = 0;
            this.optionMenu = null;
            this.selectedIndex = 0;
            this.world.messageBox.showMessage("Xoa\u0301 tha\u0300nh c\u00f4ng");
         } else {
            this.world.messageBox.showMessage(this.reader.readString());
         }

         // Success and failure both return to the list, with previous mode 11.
         this.setMode((byte)7, (byte)11);
         return;
      // Rename reply: 1 maps to resultCode 6 (success), -1 to 3, -2 to 4 and -3 to 5. Mode 9 with
      // previous mode 7 reads these values.
      case 303: {
         byte result;
         if((result = this.reader.readByte()) == 1) {
            this.resultCode = 6;
            return;
         }

         if(result == -1) {
            this.resultCode = 3;
            return;
         }

         if(result == -2) {
            this.resultCode = 4;
            return;
         }

         if(result == -3) {
            this.resultCode = 5;
         }
         break;
      }
      default:
         break;
      }
   }

   /**
    * Layout: status byte, then sect count. Each sect has a shown flag and two templates (gender 0
    * and 1). Then come the default sect, four lists (hair for gender 0, hair for gender 1, face
    * for gender 0, face for gender 1) and a suggested name.
    */
   private void loadRosterFromPacket() {
      if(this.reader.readByte() == 1) {
         PacketBuffer packet = this.reader;
         byte sectCount = packet.readByte();
         // Templates are stored at sect * 2 + gender. Tier holds the sect, slot holds the gender,
         // and power is fixed at 1.
         SkillData[] templates = new SkillData[sectCount << 1];

         for(byte sectIndex = 0; sectIndex < sectCount; ++sectIndex) {
            boolean shown = packet.readBoolean();

            for(byte genderIndex = 0; genderIndex < 2; ++genderIndex) {
               SkillData template;
               (template = new SkillData()).setTier(sectIndex);
               template.slot = genderIndex;
               template.shown = shown;
               template.readFrom(packet);
               template.power = 1;
               templates[(sectIndex << 1) + genderIndex] = template;
            }
         }

         this.previewCharacters = templates;
         this.sect = this.reader.readByte();
         byte count = this.reader.readByte();
         this.hairPartsGender0 = new short[count];
         this.hairIdsGender0 = new short[count];
         this.hairNamesGender0 = new String[count];

         // Each entry is an id short, a part short and a name string. Each part is preloaded into
         // DataCache kind 0, and releaseResources later unloads it.
         for(byte i = 0; i < count; ++i) {
            this.hairIdsGender0[i] = this.reader.readShort();
            this.hairPartsGender0[i] = this.reader.readShort();
            this.hairNamesGender0[i] = this.reader.readString();
            DataCache.load((byte)0, String.valueOf(this.hairPartsGender0[i]), false);
         }

         count = this.reader.readByte();
         this.hairPartsGender1 = new short[count];
         this.hairIdsGender1 = new short[count];
         this.hairNamesGender1 = new String[count];

         for(byte i = 0; i < count; ++i) {
            this.hairIdsGender1[i] = this.reader.readShort();
            this.hairPartsGender1[i] = this.reader.readShort();
            this.hairNamesGender1[i] = this.reader.readString();
            DataCache.load((byte)0, String.valueOf(this.hairPartsGender1[i]), false);
         }

         count = this.reader.readByte();
         this.facePartsGender0 = new short[count];
         this.faceIdsGender0 = new short[count];
         this.faceNamesGender0 = new String[count];

         for(byte i = 0; i < count; ++i) {
            this.faceIdsGender0[i] = this.reader.readShort();
            this.facePartsGender0[i] = this.reader.readShort();
            this.faceNamesGender0[i] = this.reader.readString();
            DataCache.load((byte)0, String.valueOf(this.facePartsGender0[i]), false);
         }

         count = this.reader.readByte();
         this.facePartsGender1 = new short[count];
         this.faceIdsGender1 = new short[count];
         this.faceNamesGender1 = new String[count];

         for(byte i = 0; i < count; ++i) {
            this.faceIdsGender1[i] = this.reader.readShort();
            this.facePartsGender1[i] = this.reader.readShort();
            this.faceNamesGender1[i] = this.reader.readString();
            DataCache.load((byte)0, String.valueOf(this.facePartsGender1[i]), false);
         }

         this.resultCode = 1;
         this.characterName = this.reader.readString();
         return;
      }

      this.resultCode = 2;
   }

   /**
    * Clears the shared input box and drops its focus, so later keys are not typed into it.
    */
   private void resetTypingState() {
      this.inputBox.clear();
      this.inputBox.focused = false;
   }

   /**
    * For example, lineHeight 16 puts the frame at y 78 with height 114, the input field at y 137
    * and the buttons at y 163. The prompt starts 55 px above the field.
    */
   private void drawDeleteDialog(Graphics graphics) {
      int frameY = 160 - (Config.lineHeight << 1) - 50;
      int frameHeight = (Config.lineHeight << 2) + 50;
      int fieldY = frameY + Config.lineHeight + 3 + 40;
      int buttonY = fieldY + Config.lineHeight + 10;
      Draw.drawDialogFrame(20, frameY, 200, frameHeight, graphics);
      Draw.drawColoredFrame(30, fieldY, 180, Config.lineHeight + 2, Palette.accentColor, graphics);
      String[] lines = StringUtil.wrap(this.deletePrompt, 180);

      for(int i = 0; i < lines.length; ++i) {
         Draw.drawText(lines[i], 32, fieldY - 55 + i * Config.lineHeight, Config.fontSize, -1, 14202742, graphics);
      }

      Draw.drawText(this.typedText, 32, fieldY + 1, Config.fontSize, -1, 16777215, graphics);
      int caretY = fieldY + 1;
      if(this.mode == 3) {
         if(this.blinkTick == 2) {
            // The caret x is the pixel width of the text before the caret position, so it follows
            // the input box cursor.
            int caretX = graphics.getFont().stringWidth(Config.textFields[0].substring(0, this.inputBox.getCaret())) + 2;
            graphics.setColor(16777215);
            graphics.drawLine(caretX + 90, caretY, caretX + 90, caretY + Config.lineHeight);
            graphics.drawLine(caretX + 90 + 1, caretY, caretX + 90 + 1, caretY + Config.lineHeight);
         }
      } else if(this.mode == 12 && this.blinkTick == 2) {
         int caretX = graphics.getFont().stringWidth(this.typedText.substring(0, this.inputBox.getCaret())) + 5;
         graphics.setColor(16777215);
         graphics.drawLine(caretX + 32, caretY, caretX + 32, caretY + 20);
         graphics.drawLine(caretX + 32 + 1, caretY, caretX + 32 + 1, caretY + 20);
      }

      Draw.drawButton(30, buttonY, "Xa\u0301c nh\u00e2\u0323n", graphics, (byte)0);
      Draw.drawButton(220 - Config.lineHeight * 3, buttonY, "Tr\u01a1\u0309 v\u00ea\u0300", graphics, (byte)0);
      // The input box is updated once per paint while this dialog is shown.
      this.inputBox.update();
      // hintTimer runs 1 to 7 while the hint is drawn; on the eighth paint both counters reset and
      // the hint disappears.
      if(this.deleteHintState == 1) {
         String hint = "Nh\u00e2\u0323p delete!";
         ++this.hintTimer;
         if(this.hintTimer < 8) {
            graphics.setColor(3932168);
            graphics.fillRect(20, 140, 200, 40);
            Draw.drawText(hint, 120 - Config.font.stringWidth(hint) / 2, 150, 20, -1, 16777215, graphics);
            return;
         }

         this.hintTimer = 0;
         this.deleteHintState = 0;
      }
   }

   /**
    * The box is centred vertically on a 320 px screen and is 50 px taller than its text. buttons 0
    * gives confirm, 1 gives back, and 3 gives both.
    */
   private static void drawMessageBox(Graphics graphics, String text, byte buttons) {
      String[] lines = StringUtil.wrap(text, 210);
      int height = lines.length * Config.lineHeight + 50;
      int top = 320 - height >> 1;
      Draw.drawPanel(10, top, 220, height, 3691870, graphics);

      for(int i = 0; i < lines.length; ++i) {
         Draw.drawText(lines[i], 15, top + 10 + i * Config.lineHeight, 20, -1, 14327619, graphics);
      }

      if(buttons == 1 || buttons == 3) {
         Draw.drawButton(220 - Config.lineHeight * 3, top + height - 30, "Tr\u01a1\u0309 v\u00ea\u0300", graphics, (byte)0);
      }

      if(buttons == 0 || buttons == 3) {
         Draw.drawButton(20, top + height - 30, "Xa\u0301c nh\u00e2\u0323n", graphics, (byte)0);
      }
   }

   /**
    * The count is read as a signed byte, then that many characters are read in order.
    */
   private SkillData[] readRoster(PacketBuffer packet) {
      byte count = packet.readByte();
      SkillData[] roster = new SkillData[count];

      for(int i = 0; i < count; ++i) {
         roster[i] = readCharacter(packet);
      }

      return roster;
   }

   /**
    * The field order must match the server: int id, location, title, tier byte, slot byte, power
    * short, shown flag, the appearance data, then the main flag.
    */
   private static SkillData readCharacter(PacketBuffer packet) {
      SkillData character;
      (character = new SkillData()).id = packet.readInt();
      character.location = packet.readString();
      character.title = packet.readString();
      character.setTier(packet.readByte());
      character.slot = packet.readByte();
      character.power = packet.readShort();
      character.shown = packet.readBoolean();
      character.readFrom(packet);
      character.main = packet.readBoolean();
      return character;
   }

   /**
    * A single Alert is created lazily, reused and shown for 2000 ms.
    */
   public final void showAlert(String text, int type) {
      if(this.alert == null) {
         this.alert = new Alert("");
      }

      this.alert.setString(text);
      this.alert.setTimeout(2000);
      Display.getDisplay(GameMIDlet.getInstance()).setCurrent(this.alert);
   }

   /**
    * Hides this screen and sends a key release of -1000 to the game canvas before putting up the
    * name dialog. Renaming passes a null name.
    */
   private void showNameInput(String name, boolean renaming) {
      this.visible = false;
      this.inputDialog = null;
      this.world.gameData.keyReleased(-1000);
      this.inputDialog = new InputDialog(this, name, renaming, (byte)0, "Nh\u00e2\u0323p t\u00ean nh\u00e2n v\u00e2\u0323t");
      Display.getDisplay(GameMIDlet.getInstance()).setCurrent(this.inputDialog);
   }

   /**
    * The four-paint delay keeps the screen hidden for a few frames after the game canvas becomes
    * current.
    */
   public final void returnToMap() {
      this.resumeDelay = 4;
      Display.getDisplay(GameMIDlet.getInstance()).setCurrent(this.world.gameData);
   }

   /**
    * Lets code outside this class send a delete request (command 22) that carries a password.
    */
   static void forwardSendDelete(CharacterScreen screen, int id, String password) {
      screen.sendDeleteRequest(id, password);
   }
}
