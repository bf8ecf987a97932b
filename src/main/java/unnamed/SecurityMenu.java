/*
 * Runs a single shared menu controller for a 240x320 phone game screen. setScreen switches to a
 * screen and prepares what it needs: menu selection, the help book and its pages, the credits
 * lines, or a security explanation. The draw methods then render that screen once per frame, and
 * the key handlers move selections and page offsets or return the chosen item. Fields such as
 * phase, screenId, pageOffset, selectedIndex and helpMode carry state between drawing and key
 * handling, so setScreen must run before the matching draw method reads its data. While an update
 * is pending, the draw calls poll DataCache and show a timed message through drawMessage.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class SecurityMenu {

   /**
    * Current screen number, written only by setScreen; drawSecurity tells screen 18 from 19 by it,
    * and drawMessage resets phase when it is 6.
    */
   public byte state = 0x10;
   /**
    * Second argument of setScreen; the calls here pass the screen being left (4 from help, 5 from
    * credits, 18 into 19).
    */
   public byte subState = 0x01;
   /**
    * Highlighted row of drawMainMenu's list, which handleKey returns on a fire key; every
    * setScreen call resets it to 0 before any per-screen choice.
    */
   public int selectedIndex = 0;

   /**
    * getOption reads this table for row 0 and optionTableB for any other row.
    */
   private static byte[] optionTableA = { 1, 2, 3, 4, 6 };
   private static byte[] optionTableB = { 0, 1, 3, 4, 6 };

   /**
    * Built on screen 4: item 0 is the HelpPage and items 1 to 4 are TextLabels, and item N's text
    * lives in helpPages[N - 1].
    */
   private ResourceFile helpBook;

   /**
    * Value 4 marks an update in progress on the menu list; drawMessage sets it back to 0 when its
    * message ends.
    */
   public byte phase = 0;
   /**
    * 0 is the normal main screen and 7 the update overlay; handleKey ignores keys unless this is
    * 0.
    */
   byte screenId = 0;
   private String[] credits;
   /**
    * Holds a line offset (a multiple of linesPerPage) in help reading mode, but a page index on
    * the credits screen.
    */
   private int pageOffset = 0;
   private int pageCount;
   public static boolean initialized = true;
   public byte subPhase = 0;
   /**
    * Cycles from 0 to 120 and wraps, one step per drawMainScreen frame, and is handed to
    * drawInputField.
    */
   private int animTick = 0;
   private static SecurityMenu instance = null;
   LoadingBar loadingBar = null;
   /**
    * Frames spent waiting on an update; polling begins once it passes 2, so from the third frame
    * on.
    */
   public int waitFrames = 0;
   public boolean cleared = false;
   /**
    * Index of the highlighted security item, shared by securityItems and warningTexts; reset to 0
    * on screen 18.
    */
   public byte stepCounter = 0x00;

   private SecurityMenu() {
   }

   /**
    * Creates the instance on the first call and returns that same object on every later call,
    * since the constructor is private.
    */
   public static final SecurityMenu getInstance() {
      if( instance == null ) {
         instance = new SecurityMenu();
      }

      return instance;
   }

   /**
    * The bar is built and started on first use: style 1, configure(50, 625 * GameSettings.speed,
    * true), start(0, 1044). Later calls only draw it. The update-success paths restart it by
    * clearing its buffer and calling start again.
    */
   public final void drawLoadingBar(Graphics g) {
      if( loadingBar == null ) {
         loadingBar = new LoadingBar();
         loadingBar.setStyle((byte)1);
         loadingBar.configure(50, 625 * GameSettings.speed, true);
         loadingBar.start((byte)0, 1044);
      }

      loadingBar.draw(g);
   }

   public final void drawMainMenu(Graphics g) {
      // checkAccount gives 0 when a login name is stored, so the account list is used, and 1
      // otherwise for the guest list.
      byte tabIndex = checkAccount();
      int[] menu = getMenuItems(tabIndex);

      // Anchor 17 is HCENTER|TOP in MIDP, and y centres the image on the 320-pixel screen: a
      // 200-pixel image gives (320 - 200) >> 1 = 60, and the logo line below gives (120 - 15) >> 1
      // = 52.
      g.drawImage(Config.backgroundImage, 120, (320 - Config.backgroundImage.getHeight()) >> 1, 17);
      g.drawImage(Config.logoImage, 120, ((320 - Config.backgroundImage.getHeight()) - 15) >> 1, 17);
      // Anchor 24 is RIGHT|TOP, so the image hangs from the top-right corner at x 240.
      g.drawImage(Config.cornerImage, 240, 0, 24);
      drawLoadingBar(g);
      Draw.drawFooter(2, 308, g);
      UiSkinRenderer.getInstance().drawPiece((byte)1, 57, 135, 122, 175);

      // startY is the row index, not a coordinate; rows sit 26 pixels apart from y 165 (row 2 is
      // at 217), with the skin piece drawn 4 pixels above the icon.
      for( int startY = 0; startY < menu.length; ++startY ) {
         int iconIndex = menu[startY];
         boolean highlighted = this.selectedIndex == startY;
         int posX = 120;
         int posY = 145 + startY * 26 + 20;
         if( highlighted ) {
            UiSkinRenderer.getInstance().drawPiece((byte)2, 71, posY - 4, 95, 15);
         } else {
            UiSkinRenderer.getInstance().drawPiece((byte)3, 71, posY - 4, 95, 15);
         }

         g.drawImage(Config.menuItemImages[iconIndex], posX, posY, 17);
      }

      // Status 5 means success: the message is drawn, and the bar restarted, on each frame until
      // drawMessage's counter clears phase. Any other status shows its text and polls for
      // progress.
      if( this.phase == 4 ) {
         if( DataCache.status == 5 ) {
            drawMessage(g, "C\u00e2\u0323p nh\u00e2\u0323t tha\u0300nh c\u00f4ng");
            if( this.loadingBar != null ) {
               this.loadingBar.buffer = null;
               this.loadingBar.start((byte)0, 1044);
            }
         } else {
            Draw.drawStatusBox(g, new StringBuffer().append(DataCache.statusTexts[DataCache.status]).append("\u0110ang s\u01b0\u0309a ...").toString(), null, null);
            ++this.waitFrames;
            if( this.waitFrames > 2 ) {
               DataCache.poll();
            }
         }
      }

   }

   /**
    * Returns selectedIndex for the two fire codes (-6 and -5) and -1 for every other key.
    * Navigation wraps: with 3 items, moving down from row 2 gives 0. Codes 50, 52, 54 and 56 are
    * the number keys 2, 4, 6 and 8. Music stops when the chosen row is above 0.
    */
   public final byte handleKey(int keyCode) {
      byte result = (byte)-1;
      if( this.screenId == 0 ) {
         byte tabIndex = checkAccount();
         int[] menu = getMenuItems(tabIndex);
         switch(keyCode) {
         case -6:
         case -5:
            if( this.selectedIndex > 0 ) {
               Config.music.stop();
            }

            result = (byte)this.selectedIndex;
            break;
         case -4:
         case -2:
         case 54:
         case 56:
            if( this.selectedIndex == menu.length - 1 ) {
               this.selectedIndex = 0;
            } else {
               ++this.selectedIndex;
            }
            break;
         case -3:
         case -1:
         case 50:
         case 52:
            if( this.selectedIndex == 0 ) {
               this.selectedIndex = menu.length - 1;
            } else {
               --this.selectedIndex;
            }
            break;
         default:
            break;
         }
      }

      return result;
   }

   /**
    * Falls back to 1 for any column outside 0..4: getOption(1, 2) gives 3 and getOption(0, 9)
    * gives 1.
    */
   public static int getOption(int row, int column) {
      byte[] table = 0 == row ? optionTableA : optionTableB;
      return column < 0 || column >= table.length ? 1 : table[column];
   }

   /**
    * Returns 1 when the first login field is empty and 0 when it holds text; drawMainMenu,
    * handleKey and setScreen use it as a tab index.
    */
   public static byte checkAccount() {
      byte result = 0;
      if( StringUtil.isEmpty(Config.loginFields[0]) ) {
         result = 1;
      }

      return result;
   }

   private static int[] getMenuItems(byte tabIndex) {
      return 0 == tabIndex ? Config.accountMenuItems : Config.guestMenuItems;
   }

   /**
    * The common resets run before the switch, so the per-screen cases can override selectedIndex.
    * pageOffset is left untouched here except on screen 4, which is why the help and credits key
    * handlers clear it themselves.
    */
   public final void setScreen(byte screen, byte subScreen) {
      this.state = screen;
      this.subState = subScreen;
      this.selectedIndex = 0;
      Draw.scrollOffset = 0;
      this.phase = 0;
      switch(screen) {
      case 1:
         byte tabIndex = checkAccount();
         // With a stored account item 1 starts highlighted, otherwise item 0.
         this.selectedIndex = (byte)(0 == tabIndex ? 1 : 0);
         Config.hasAccount = 0 == tabIndex;
         Config.initMenu();
         Config.music.play("/mid/0.mid");
         break;
      case 3:
         this.screenId = 0;
         if( StringUtil.isEmpty(Config.loginFields[0]) ) {
            // Without a login name the highlight starts on button 3, otherwise on button 2;
            // indices 0 and 1 are the input fields.
            this.selectedMenu = 3;
         } else {
            this.selectedMenu = 2;
         }
         break;
      case 4:
         this.helpBook = new ResourceFile();
         this.helpBook.load("/data/ui/netHelp.bin");
         // getHelpPage ignores its argument and always returns item 0.
         HelpPage page = this.getHelpPage(0);
         String[] pageNames = new String[] { "\u0110i\u00ea\u0300u ki\u00ea\u0323n ma\u0323ng", "Thao ta\u0301c ma\u0323ng", "X\u01b0\u0309 ly\u0301", "Th\u00f4ng tin tro\u0300 ch\u01a1i" };

         // Items 1 to 4 receive pageNames[0] to pageNames[3].
         for( byte pageIndex = 1; pageIndex < 5; ++pageIndex ) {
            ( (TextLabel)this.helpBook.getItem(pageIndex) ).label = pageNames[pageIndex - 1];
         }

         page.setText("Kh\u00f4ng \u0111\u0103ng nh\u00e2\u0323p \u0111\u01b0\u01a1\u0323c r\u00e2\u0301t co\u0301 th\u00ea\u0309 do ma\u0323ng co\u0301 v\u00e2\u0301n \u0111\u00ea\u0300, \u0111o\u0323c th\u00eam h\u01b0\u01a1\u0301ng d\u00e2\u0303n.");
         this.helpBook.select((byte)0);
         // Must follow the book setup, since drawHelp and onHelpKey read helpPages through the
         // book's selectedIndex.
         this.loadHelpFile();
         this.pageOffset = 0;
         break;
      case 5:
         // Lines are split on '/' and wrapped to 240 minus three margins.
         this.credits = StringUtil.splitLines("Ta\u0301c gia\u0309:/member01, member02//Ma\u0301y chu\u0309:/member03, member04, member05, member06, member02, member07, member08, member09//Kha\u0301ch ha\u0300ng:/member10, member11, member12, member13, member14, member15, member16, member17, member09//Bi\u00ean t\u00e2\u0323p:/member18, member19, member20, member09//My\u0303 thu\u00e2\u0323t:/member21, member22, member23, member24, member25, member26, member27, member28, member28, member29, member30, member31, member09//K\u00ea\u0301 hoa\u0323ch:/ member01, member32, member33, member34, member35, member36, member37, member38, member39, member40//QA: /member41, member42, member43, member44, member45, member46, member40//Gia\u0301m sa\u0301t:/ member09, member47, member48, member20,member40//Ca\u0309m \u01a1n:/Ca\u0309m \u01a1n ca\u0301c k\u00eanh TV, ca\u0301c \u0111oa\u0300n \u0111\u00f4\u0323i cu\u0309a ExampleStudio \u0111a\u0303 u\u0309ng h\u00f4\u0323, va\u0300 quan tro\u0323ng la\u0300 toa\u0300n th\u00ea\u0309 ng\u01b0\u01a1\u0300i ch\u01a1i!//\u0110i\u00ea\u0323n thoa\u0323i: 000-00000000/ExampleStudio.", 240 - Config.marginX * 3, '/');
         break;
      case 18:
         this.stepCounter = 0;
         break;
      case 19:
         this.cleared = false;
         this.subPhase = 0;
         // The first text is always wrapped here; showWarning rewraps with stepCounter straight
         // afterwards.
         this.wrappedLines = StringUtil.wrapText(this.warningTexts[0], 200);
      }

   }

   // Splits the help file into pages of wrapped lines
   private void loadHelpFile() {
      InputStream inputStream = this.getClass().getResourceAsStream("/help.bin");

      try {
         // available() is taken as the whole resource length. A missing resource gives a null
         // stream, and the resulting NullPointerException is caught below, leaving helpPages unset.
         this.helpBytes = new byte[inputStream.available()];
         new DataInputStream(inputStream).readFully(this.helpBytes);
         String content = new String(this.helpBytes, "UTF-8");
         // A doubled newline marker separates pages; helpPages[i] belongs to book item i + 1.
         String[] splitPages = StringUtil.split(content, "[$newline$][$newline$]");
         this.helpPages = new String[splitPages.length][];

         for( int i = 0; i < splitPages.length; ++i ) {
            // Each page is split on the blank and newline markers and wrapped to 230 pixels.
            this.helpPages[i] = StringUtil.splitAndWrap(splitPages[i], "[$blank$]", "[$newline$]", 230);
         }

      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         if( inputStream != null ) {
            try {
               inputStream.close();
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }
   }

   public final void drawHelp(Graphics g) {
      g.drawImage(Config.backgroundImage, 120, (320 - Config.backgroundImage.getHeight()) >> 1, 17);
      Draw.drawTitle("Giu\u0301p \u0111\u01a1\u0303", g);
      Draw.drawSoftKeys( (byte)0, (byte)1, g);
      // helpMode 0 shows the book with a frame below item 0's height plus 50; mode 1 shows up to
      // linesPerPage lines of the selected page, starting at pageOffset.
      if( this.helpMode == 0 ) {
         if( this.helpBook != null ) {
            this.helpBook.draw(g);
         }

         Draw.drawFrame(g, 4, this.getHelpPage(0).height + 50, 232, 3, 7187845, 1717786, 1717786);
      } else {
         int i;
         for( i = 0; i < Config.linesPerPage; ++i ) {
            if( i + this.pageOffset < this.helpPages[this.helpBook.selectedIndex - 1].length ) {
               g.drawString(this.helpPages[this.helpBook.selectedIndex - 1][i + this.pageOffset], 5, 38 + Config.lineHeight * i, 0);
            }
         }

         // Ceiling of lines over linesPerPage: 23 lines at 10 per page gives 2 + 1 = 3 pages.
         i = this.helpPages[this.helpBook.selectedIndex - 1].length % Config.linesPerPage != 0 ? this.helpPages[this.helpBook.selectedIndex - 1].length / Config.linesPerPage + 1 : this.helpPages[this.helpBook.selectedIndex - 1].length / Config.linesPerPage;
         // Since pageOffset counts lines, dividing gives the page: offset 20 is page 2.
         Draw.drawPageIndicator(g, this.pageOffset / Config.linesPerPage, i, 120, 296 - Config.lineHeight, false);
         Draw.drawSoftKeys( (byte)-1, (byte)1,g);
      }
   }

   private HelpPage getHelpPage(int index) {
      return (HelpPage)this.helpBook.getItem( (byte)0);
   }

   /**
    * Safe to call with nothing loaded, since only helpBook is dereferenced and it is null-checked.
    */
   public final void release() {
      if( this.helpBook != null ) {
         this.helpBook.release();
      }

      this.helpBook = null;
      this.wrappedLines = null;
      this.helpPages = null;
      this.credits = null;
      this.helpBytes = null;
   }

   /**
    * In list mode, -7 leaves for screen 1 and frees the book, and other non-fire keys move through
    * the book. A fire key opens reading mode only off item 0, which has no helpPages entry.
    */
   public final void onHelpKey(int key) {
      if( this.helpMode == 0 ) {
         if( key == -7 ) {
            this.setScreen((byte)1, (byte)4);
            // setScreen does not clear pageOffset, so it is reset here.
            this.pageOffset = 0;
            this.helpBook.release();
            this.helpBook = null;
            this.helpPages = null;
         } else if( key != -6 && key != -5 ) {
            this.helpBook.handleKey(key);
         } else if( this.helpBook.selectedIndex != 0 ) {
            this.helpMode = 1;
         }
      } else {
         switch(key) {
         case -7:
            this.helpMode = 0;
            this.pageOffset = 0;
            break;
         case -4:
         case -2:
         case 54:
         case 56:
            // Advances a page only if a line exists past it: with 23 lines and 10 per page,
            // offsets go 0, 10, 20 and then stay at 20.
            this.pageOffset = this.pageOffset + Config.linesPerPage < this.helpPages[this.helpBook.selectedIndex - 1].length ? this.pageOffset + Config.linesPerPage : this.pageOffset;
            break;
         case -3:
         case -1:
         case 50:
         case 52:
            // Offsets stay multiples of linesPerPage, so stepping back from any positive offset
            // never goes below 0.
            this.pageOffset = this.pageOffset > 0 ? this.pageOffset - Config.linesPerPage : this.pageOffset;
         }
      }

   }

   public final void drawCredits(Graphics g) {
      Draw.drawCaption("Danh sa\u0301ch ta\u0301c gia\u0309", g);
      Draw.drawSoftKeys( (byte)-1, (byte)1,g);
      g.setFont(Config.font);
      g.setColor(7590856);
      if( this.credits != null ) {
         // pageOffset is a page index here, so drawing starts at line linesPerPage * pageOffset.
         Draw.drawLines(g, this.credits, Config.marginX, Config.marginY, 7590856, Config.linesPerPage * this.pageOffset, Config.linesPerPage);
         // Recomputed every frame as a ceiling: 25 lines at 10 per page gives 3. Without credits
         // it keeps its previous value.
         this.pageCount = (this.credits.length + Config.linesPerPage - 1) / Config.linesPerPage;
      }

      Draw.drawPageIndicator(g, this.pageOffset, this.pageCount, 120, 296 - Config.lineHeight, false);
      Draw.drawScrollBar(this.pageCount, -1, this.pageOffset, 240, 28, 268, g);
   }

   /**
    * Highlighted item on the main screen: 0 and 1 are the login fields, 2 and above are buttons.
    */
   public byte selectedMenu;

   /**
    * Only buttons (index above 1) get a 70x15 frame; the image is centred at half that width, x +
    * 35.
    */
   private void drawMenuItem(Graphics g, int imageIndex, int x, int y, int menuIndex) {
      if( menuIndex > 1 ) {
         if( menuIndex == this.selectedMenu && menuIndex > 1 ) {
            UiSkinRenderer.getInstance().drawPiece((byte)2, x, y, 70, 15);
         } else {
            UiSkinRenderer.getInstance().drawPiece((byte)3, x, y, 70, 15);
         }
      }

      g.drawImage(Config.mainMenuImages[imageIndex], x + 35, y + 7, 17);
   }

   private void drawMessage(Graphics g, String text) {
      // Shows the text for 12 calls. The 13th call resets the counter and ends the overlay:
      // screenId 7 returns to 0, and phase returns to 0 on state 6 or phase 4.
      ++this.hintTicks;
      if( this.hintTicks < 13 ) {
         Draw.fillBox(0, 145, 240, 30, 0, g);
         // The text is centred on x 120 by subtracting half its width in the current font.
         Draw.drawText(text, 120 - Config.font.stringWidth(text) / 2, 149, 20, -1, 16777215, g);
      } else {
         this.hintTicks = 0;
         if( this.screenId == 7 ) {
            this.screenId = 0;
         }

         if( this.state == 6 ) {
            this.phase = 0;
         }

         if( this.phase == 4 ) {
            this.phase = 0;
         }
      }

   }

   /**
    * Pages wrap both ways: with 3 pages, down from 2 gives 0 and up from 0 gives 2. -7 returns to
    * screen 1.
    */
   public final void handleCreditsKey(int keyCode) {
      switch(keyCode) {
      case -7:
         this.setScreen((byte)1, (byte)5);
         return;
      case -4:
      case -2:
      case 56:
         this.pageOffset = this.pageOffset < this.pageCount - 1 ? this.pageOffset + 1 : 0;
         return;
      case -3:
      case -1:
      case 50:
         this.pageOffset = this.pageOffset > 0 ? this.pageOffset - 1 : this.pageCount - 1;
         return;
      default:
      }
   }

   public final void drawMainScreen(Graphics g) {
      if( this.screenId == 0 || this.screenId == 7 ) {
         g.drawImage(Config.backgroundImage, 120, (320 - Config.backgroundImage.getHeight()) >> 1, 17);
         g.drawImage(Config.logoImage, 120, ((320 - Config.backgroundImage.getHeight()) - 15) >> 1, 17);
         g.drawImage(Config.cornerImage, 240, 0, 24);
         this.drawLoadingBar(g);
         UiSkinRenderer.getInstance().drawPiece((byte)1, 1, 142, 238, 177);
         UiSkinRenderer.getInstance().drawPiece((byte)0, 0, 134, 240, 177);
         g.drawImage(Config.footerImage, 239 - Config.footerImage.getWidth(), 319 - (Config.footerImage.getHeight() << 1), 24);
         g.drawImage(Config.ornamentImage, 229, 142 - Config.ornamentImage.getHeight(), 24);
         g.drawImage(Config.ornamentImage, 11, 142 - Config.ornamentImage.getHeight(), 20);
         // Takes 121 distinct values before repeating.
         if( this.animTick < 120 ) {
            ++this.animTick;
         } else {
            this.animTick = 0;
         }

         // Items 0 and 1 stack on the left 30 pixels apart, each with an input field. Items 2 to 4
         // form a row at y 222 (x 15, 85, 155), and items 5 and up a row at y 252.
         for( int index = 0; index < Config.mainMenuIcons.length; ++index ) {
            if( index <= 1 ) {
               this.drawMenuItem(g, Config.mainMenuIcons[index], 11, 162 + index * 30, index);
               Draw.drawInputField(g, Config.loginFields[index], 76, 171 + index * 30 - 5, 105, 25, index, this.selectedMenu, index == 1, this.animTick);
            } else if( index <= 4 ) {
               this.drawMenuItem(g, Config.mainMenuIcons[index], 15 + 70 * (index - 2), 222, index);
            } else {
               this.drawMenuItem(g, Config.mainMenuIcons[index], 15 + 70 * (index - 5), 252, index);
            }
         }

         Draw.drawText("portal.example", 120, 319 - Config.lineHeight - 10, Config.centerAnchor, 0, 16777215, g);
         if( this.screenId == 7 ) {
            if( DataCache.status == 5 ) {
               this.drawMessage(g, "C\u00e2\u0323p nh\u00e2\u0323t tha\u0300nh c\u00f4ng");
               if( this.loadingBar != null ) {
                  this.loadingBar.buffer = null;
                  this.loadingBar.start((byte)0, 1044);
               }

               // After a successful update the highlight moves to the first button.
               this.selectedMenu = 2;
            } else {
               Draw.drawStatusBox(g, new StringBuffer().append(DataCache.statusTexts[DataCache.status]).append("\u0110ang s\u01b0\u0309a ...").toString(), null, null);
               if( DialogManager.getInstance().getCanvas() != null ) {
                  ((GameCanvas)DialogManager.getInstance().getCanvas()).flushGraphics();
               }

               ++this.waitFrames;
               if( this.waitFrames > 2 ) {
                  DataCache.poll();
               }
            }
         }
      }

   }

   public static void drawNotAvailable(Graphics g) {
      Draw.drawTip(g, "Ch\u1ee9c n\u0103ng n\u00e0y ch\u01b0a m\u1edf", (byte)0);
   }

   /** The account-security items of screen 18, in the order of warningTexts. */
   public static final String[] securityItems = { "Ti\u0300m la\u0323i m\u00e2\u0323t kh\u00e2\u0309u", "M\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p", "\u0110\u00f4\u0309i m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p", "Khoa\u0301 di \u0111\u00f4\u0323ng", "M\u01a1\u0309 khoa\u0301 di \u0111\u00f4\u0323ng", "Khoa\u0301 ho\u0300m th\u01b0", "M\u01a1\u0309 khoa\u0301 ho\u0300m th\u01b0", "Khoa\u0301 ch\u01b0\u0301ng nh\u00e2\u0323n", "\u0110o\u0301ng b\u0103ng ta\u0300i khoa\u0309n", "M\u01a1\u0309 \u0111o\u0301ng b\u0103ng" };

   /** Screen 19 shows the explanation of the item chosen on screen 18 (stepCounter, which setScreen(19) keeps). */
   public final void showWarning() {
      this.setScreen((byte)19, (byte)18);
      // Overwrites the first-item text that setScreen(19) wrapped, so this order keeps the
      // explanation matching stepCounter.
      this.wrappedLines = StringUtil.wrapText(this.warningTexts[this.stepCounter], 200);
   }

   /** Screen 18 lists the security items with stepCounter highlighted; screen 19 shows one item's explanation. */
   public final void drawSecurity(Graphics g) {
      g.drawImage(Config.backgroundImage, 120, (320 - Config.backgroundImage.getHeight()) >> 1, 17);
      Draw.drawSoftKeys( (byte)0, (byte)1, g);
      if( this.state == 18 ) {
         Draw.drawTitle("Ca\u0301 nh\u00e2n", g);
         for( int i = 0; i < securityItems.length; ++i ) {
            // Rows sit lineHeight apart from marginY; the highlighted row gets piece 2 and gold
            // text, the others piece 3 and white.
            UiSkinRenderer.getInstance().drawPiece(i == this.stepCounter ? (byte)2 : (byte)3, 30, Config.marginY + i * Config.lineHeight, 180, 15);
            Draw.drawText(securityItems[i], 120, Config.marginY + i * Config.lineHeight, 17, -1, i == this.stepCounter ? Draw.GOLD : 16777215, g);
         }
      } else {
         Draw.drawTitle(securityItems[this.stepCounter], g);
         // Draws every wrapped line with no paging, so wrappedLines must have been set by
         // setScreen(19) or showWarning.
         Draw.drawLines(g, this.wrappedLines, 20, Config.marginY, 7590856, 0, this.wrappedLines.length);
      }
   }

   /**
    * Ten explanations, one per securityItems entry in the same order, indexed by stepCounter.
    */
   private String[] warningTexts = new String[] { "N\u00ea\u0301u ba\u0323n qu\u00ean m\u00e2\u0323t kh\u00e2\u0309u, du\u0300ng \u201cTi\u0300m la\u0323i m\u00e2\u0323t kh\u00e2\u0309u\u201d. Khi ti\u00ea\u0301n ha\u0300nh c\u00e2\u0300n cho\u0323n ca\u0301ch th\u01b0\u0301c l\u00e2\u0301y la\u0323i. N\u00ea\u0301u ba\u0323n kh\u00f4ng thi\u00ea\u0301t l\u00e2\u0323p khoa\u0301 di \u0111\u00f4\u0323ng ho\u0103\u0323c ho\u0300m th\u01b0, ha\u0303y va\u0300o ph\u00e2\u0300n ca\u0301 nh\u00e2n ki\u0301ch hoa\u0323t no\u0301.", "M\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p do 6-16 ch\u01b0\u0303 va\u0300 s\u00f4\u0301 ta\u0323o tha\u0300nh, m\u00e2\u0323t khoa\u0301 cao c\u00e2\u0301p co\u0301 th\u00ea\u0309 khoa\u0301 di \u0111\u00f4\u0323ng, khoa\u0301 ho\u0300m th\u01b0, huy\u0309 khoa\u0301 di \u0111\u00f4\u0323ng, huy\u0309 khoa\u0301 ho\u0300m th\u01b0. Trong tro\u0300 ch\u01a1i va\u0300o ca\u0301 nh\u00e2n m\u01a1\u0309 khoa\u0301 an toa\u0300n.", "Thao ta\u0301c na\u0300y co\u0301 th\u00ea\u0309 s\u01b0\u0309a m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p cu\u0309a ba\u0323n, c\u00e2\u0300n cung c\u00e2\u0301p m\u00e2\u0323t kh\u00e2\u0309u cu\u0303; n\u00ea\u0301u ba\u0323n qu\u00ean co\u0301 th\u00ea\u0309 fax gi\u00e2\u0301y photo ch\u01b0\u0301ng nh\u00e2\u0323n khoa\u0301 ta\u0300i khoa\u0309n \u0111\u00ea\u0301n cho chu\u0301ng t\u00f4i \u0111\u00ea\u0309 thi\u00ea\u0301t l\u00e2\u0323p la\u0323i.", "Sau khi ta\u0300i khoa\u0309n cu\u0309a ba\u0323n khoa\u0301 di \u0111\u00f4\u0323ng, co\u0301 th\u00ea\u0309 s\u01b0\u0309 du\u0323ng s\u00f4\u0301 di \u0111\u00f4\u0323ng ti\u0300m la\u0323i m\u00e2\u0323t kh\u00e2\u0309u, khoa\u0301 di \u0111\u00f4\u0323ng c\u00e2\u0300n nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p, n\u00ea\u0301u ba\u0323n ch\u01b0a thi\u00ea\u0301t l\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p ha\u0303y va\u0300o ca\u0301 nh\u00e2n thi\u00ea\u0301t l\u00e2\u0323p.", "M\u01a1\u0309 khoa\u0301 di \u0111\u00f4\u0323ng co\u0301 th\u00ea\u0309 m\u01a1\u0309 khoa\u0301 di \u0111\u00f4\u0323ng cu\u0309a ba\u0323n, c\u00e2\u0300n nh\u00e2\u0323p ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p.", "Sau khi khoa\u0301 ho\u0300m th\u01b0, du\u0300ng ho\u0300m th\u01b0 ti\u0300m la\u0323i m\u00e2\u0323t kh\u00e2\u0309u. C\u00e2\u0300n ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p, n\u00ea\u0301u ba\u0323n ch\u01b0a thi\u00ea\u0301t l\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p ha\u0303y va\u0300o ca\u0301 nh\u00e2n thi\u00ea\u0301t l\u00e2\u0323p.", "M\u01a1\u0309 khoa\u0301 ho\u0300m th\u01b0 co\u0301 th\u00ea\u0309 m\u01a1\u0309 khoa\u0301 ho\u0300m th\u01b0 cu\u0309a ban, c\u00e2\u0300n cung c\u00e2\u0301p m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p va\u0300 ta\u0300i khoa\u0309n.", "Khoa\u0301 ch\u01b0\u0301ng nh\u00e2\u0323n c\u00e2\u0300n cung c\u00e2\u0301p s\u00f4\u0301 ch\u01b0\u0301ng nh\u00e2\u0323n co\u0300n hi\u00ea\u0323u qua\u0309 va\u0300 c\u00e2\u0300n ta\u0300i khoa\u0309n, m\u00e2\u0323t kh\u00e2\u0309u ta\u0300i khoa\u0309n, m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p, n\u00ea\u0301u ba\u0323n ch\u01b0a thi\u00ea\u0301t l\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p ha\u0303y va\u0300o ca\u0301 nh\u00e2n thi\u00ea\u0301t l\u00e2\u0323p.", "Thao ta\u0301c na\u0300y se\u0303 \u0111o\u0301ng b\u0103ng ta\u0300i khoa\u0309n cu\u0309a ba\u0323n, khi \u0111o\u0301ng b\u0103ng ta\u0300i khoa\u0309n, ba\u0323n se\u0303 kh\u00f4ng th\u00ea\u0309 thao ta\u0301c gi\u0300 v\u01a1\u0301i ta\u0300i khoa\u0309n \u0111o\u0301. Ha\u0303y c\u00e2\u0309n th\u00e2\u0323n; \u0111o\u0301ng b\u0103ng ta\u0300i khoa\u0309n c\u00e2\u0300n ba\u0323n nh\u00e2\u0323p ta\u0300i khoa\u0309n va\u0300 s\u00f4\u0301 ch\u01b0\u0301ng nh\u00e2\u0323n, n\u00ea\u0301u ba\u0323n ch\u01b0a thi\u00ea\u0301t l\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p ha\u0303y va\u0300o ca\u0301 nh\u00e2n thi\u00ea\u0301t l\u00e2\u0323p.", "Khi ta\u0300i khoa\u0309n cu\u0309a ba\u0323n trong tra\u0323ng tha\u0301i \u0111o\u0301ng b\u0103ng, ba\u0323n co\u0301 th\u00ea\u0309 nh\u00e2\u0323p ta\u0300i khoa\u0309n va\u0300 s\u00f4\u0301 ch\u01b0\u0301ng nh\u00e2\u0323n khoa\u0301 cu\u0309a mi\u0300nh \u0111\u00ea\u0309 m\u01a1\u0309." };
   private String[] wrappedLines;
   /**
    * Raw help resource bytes, kept until release.
    */
   private byte[] helpBytes;
   private String[][] helpPages;
   /**
    * 0 while the help book's list is shown, 1 while a page is being read.
    */
   private int helpMode = 0;
   /**
    * Frame counter for drawMessage, running from 1 to 13 before it resets.
    */
   private byte hintTicks = 0;

}
