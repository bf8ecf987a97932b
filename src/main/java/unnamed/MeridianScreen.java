/*
 * Shows the meridian screen and lets the player upgrade acupoints on it, with all data coming from
 * server packets. `loadData` reads the tab list and the upgrade options, and `initMeridianData`
 * then builds a `MeridianData` from the same reader. Key presses move through three states: 0
 * picks a tab, 1 moves between points, and 2 shows the option menu. Some presses queue requests
 * with opcodes 364 to 367, and `refreshAfterUpdate`, `applyDetailUpdate` and `showDetail` read the
 * replies. Static arrays hold the tab and option data, and leaving the screen clears most of them.
 */
package unnamed;

import app.ui.style.theme.Palette;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.game.data.Actions;

public final class MeridianScreen {
   private GameScreen mainCanvas;
   private GameSession gameContext;
   private byte selectedIndex = 0;
   /**
    * The tab drawn as highlighted. While a tab change is pending it can differ from
    * `selectedIndex`: `sendSelection` keeps it on the old tab, and `initMeridianData` moves it to
    * the new one.
    */
   private byte cursorIndex;
   /**
    * Holds the tab that was selected before an arrow press, so a failed switch in
    * `refreshAfterUpdate` can restore it.
    */
   private byte previousIndex;
   /**
    * Three (x, y) offset pairs taken from the circle centre. With `panelSize` 100 and
    * `innerRadius` 70 they are (0,103), (73,73) and (103,0). `drawBody` mirrors them to place
    * eight points.
    */
   private int[] nodeOffsets;
   private int panelSize;
   /**
    * 0 means choosing a tab, 1 means moving between points of the open meridian, and 2 means the
    * option menu is open over state 1.
    */
   private byte state = 0;
   private int centerX;
   private int centerY;
   private int circleDiameter;
   private int innerRadius;
   private Image bodyImage;
   private static String[] meridianNames;
   /**
    * Each short is sent in packet 365 to select a tab, and it runs parallel to `meridianNames`.
    */
   private static short[] meridianValues;
   private MeridianData meridianData;
   private String selectedKey;
   /**
    * Indexed by the negated arrow key code, and gives a slot in `slotIds`. -1 maps to 0, -2 to 2,
    * -3 to 3 and -4 to 1. Entry 0 is a filler because key code 0 never reaches the lookup.
    */
   private static final short[] keyActionMap = new short[]{-1, 0, 2, 3, 1};
   private static String[] menuItems;
   private static String[] optionNames;
   public static String[] optionHints;
   private static String[] optionLabels;
   /**
    * Keeps its value across screen loads. `loadData` resets it only when it falls out of range,
    * and exiting the screen sets it to 0.
    */
   public static byte selectedOption = 0;
   private ChoiceMenu optionMenu;

   public MeridianScreen(GameScreen screen) {
      this.mainCanvas = screen;
      this.gameContext = screen.gameState;
      Clock.loadImage("/ui/jingmaihuoyan.png");
      bodyImage = Clock.loadImage("/ui/jingmairenxing.png");
      this.circleDiameter = 200;
      this.panelSize = 100;
      // 100 * 7 / 10 = 70, which gives the diagonal offset used for the in-between points.
      this.innerRadius = this.panelSize * 7 / 10;
      this.nodeOffsets = new int[]{0, this.panelSize + 3, this.innerRadius + 3, this.innerRadius + 3, this.panelSize + 3, 0};
   }

   private void drawBody(Graphics g) {
      Draw.drawHeader("Kinh ma\u0323ch", g);
      // The footer with the menu key appears only in point mode, and only when the server sent
      // upgrade options.
      if ( this.state == 1 && hasMultipleOptions() ) {
         Draw.drawFooter("Kinh ma\u0323ch", "Menu", "Tr\u01a1\u0309 v\u00ea\u0300", g);
      }

      if (meridianNames == null) {
         return;
      }

      int count = meridianNames.length;
      // Tabs share the 240-pixel width equally. For example, 3 tabs are each 80 pixels wide.
      int tabWidth = 240 / count;
      int rowHeight = Config.rowHeight;

      for (int i = 0; i < count; ++i) {
         Draw.drawOptionButton(g, meridianNames[i], 0, 28, 240, 268 - rowHeight, i * tabWidth, tabWidth, rowHeight, i == this.cursorIndex, this.state == 0, false);
      }

      // With `panelSize` 100 and `circleDiameter` 200, the circle's bounding box starts at (20,
      // 70). Its centre is therefore at (120, 170).
      this.centerX = 120 - this.panelSize;
      this.centerY = 160 - (this.circleDiameter >> 1) + 10;
      g.setColor(2114648);
      // The four fills shrink one after another and alternate two colours, which leaves two thin
      // outline rings around the disc. An arc of 365 degrees covers the full circle.
      g.fillArc(this.centerX - 4, this.centerY - 4, this.circleDiameter + 8, this.circleDiameter + 8, 0, 365);
      g.setColor(1856105);
      g.fillArc(this.centerX - 3, this.centerY - 3, this.circleDiameter + 6, this.circleDiameter + 6, 0, 365);
      g.setColor(2114648);
      g.fillArc(this.centerX - 1, this.centerY - 1, this.circleDiameter + 2, this.circleDiameter + 2, 0, 365);
      g.setColor(1856105);
      g.fillArc(this.centerX, this.centerY, this.circleDiameter, this.circleDiameter, 0, 365);
      if (this.bodyImage != null) {
         // Each body part is drawn twice: unflipped to the left of x = 120, and mirrored starting
         // at 120. This makes the figure symmetric about the screen centre.
         Draw.drawImagePart(g, this.bodyImage, 0, 0, 16, 31, 104, 99, false, false);
         Draw.drawImagePart(g, this.bodyImage, 0, 0, 16, 31, 120, 99, true, false);
         Draw.drawImagePart(g, this.bodyImage, 16, 0, 41, 31, 79, 130, false, false);
         Draw.drawImagePart(g, this.bodyImage, 16, 0, 41, 31, 120, 130, true, false);
         Draw.drawImagePart(g, this.bodyImage, 0, 31, 57, 60, 63, 161, false, false);
         Draw.drawImagePart(g, this.bodyImage, 0, 31, 57, 60, 120, 161, true, false);
      }
      int originX = this.centerX + this.panelSize;
      int originY = this.centerY + this.panelSize;

      // eight points around the circle, mirrored from three offset pairs
      for (byte node = 0; node < (byte) 8; ++node) {
         // Nodes 0 to 4 go left of the centre and nodes 2 to 6 go below it, so nodes 0 and 4 sit
         // on the vertical axis, where the x offset is 0.
         boolean onLeft = node >= (byte) 0 && node <= (byte) 4;
         boolean below = node >= (byte) 2 && node <= (byte) 6;
         byte slot = node;
         // Odd nodes from 3 up reuse the diagonal slot 1. Node 4 maps to slot 0 (bottom) and node
         // 6 maps to slot 2 (right). For example, node 6 takes slot 2 = (103,0) at right and
         // below, which gives (223,170).
         if (node > (byte) 2) {
            if (node % 2 != 0) {
               slot = (byte) 1;
            } else {
               slot = (byte) (node % 4);
            }
         }

         int x = onLeft ? originX - this.nodeOffsets[slot << 1] : originX + this.nodeOffsets[slot << 1];
         int y = below ? originY + this.nodeOffsets[(slot << 1) + 1] : originY - this.nodeOffsets[(slot << 1) + 1];
         boolean selected = this.state == 0 && node == this.selectedIndex;
         int dotX = x - 5;
         int dotY = y - 5;
         g.setColor(2048595);
         g.fillArc(dotX, dotY, 12, 12, 0, 365);
      }
   }

   private byte getStudiedLevel(String key) {
      Item3 entry;
      // A point the player has never studied counts as level 0.
      return (entry = this.gameContext.player.findEntry(key)) == null ? 0 : entry.level;
   }

   private int getNextCost(String key) {
      AcupointNode node = (AcupointNode) this.meridianData.getNode(key);
      byte level;
      // A level equal to the number of cost entries means the point is maxed, and 0 is then
      // returned as "no next cost". For example, with 3 costs and level 1 the cost is `costs[1]`.
      if ((level = this.getStudiedLevel(key)) == node.costs.length) {
         return 0;
      } else {
         int cost = node.costs[level];
         return cost;
      }
   }

   public final void paint(Graphics g) {
      switch(this.state) {
      case 0:
         this.drawBody(g);
         this.drawDetail(g);
         // Tab mode shows the player's power, and point mode shows the cost of the next level of
         // the focused point.
         Draw.drawLabel("C\u00f4ng l\u01b0\u0323c:" + this.gameContext.player.power, 235, 296 - Config.rowHeight, Config.rightAnchor, -1, Palette.textColor, g);
         break;
      case 1:
      case 2:
         this.drawBody(g);
         this.drawDetail(g);
         Draw.drawLabel("Th\u0103ng c\u00e2\u0301p ti\u00eau hao:" + this.getNextCost(this.selectedKey), 235, 296 - Config.rowHeight, Config.rightAnchor, -1, 7590856, g);
         Draw.drawNotice("Phi\u0301m 0 ki\u00ea\u0309m tra", g);
         if (this.state == 2) {
            // The option menu is painted last so that it covers the body and the tooltip.
            this.optionMenu.paint(g);
         }
      }

      // Drawn in every state, on the left side of the same row as the right-aligned label.
      Draw.drawLabel("Tu vi:" + this.gameContext.player.cultivation + "/" + this.gameContext.player.maxCultivation, 5, 296 - Config.rowHeight, Config.fontSize, -1, Palette.textColor, g);
   }

   private void drawDetail(Graphics g) {
      if (this.meridianData == null) {
         return;
      }

      // Only point mode draws a tooltip. State 2 takes the else branch, so the tooltip is hidden
      // while the menu is open.
      if (this.state == 1) {
         this.meridianData.drawNode(g, this.gameContext.player.meridianLevels, GameSession.cache, this.selectedKey, ((PlayerStats)this.gameContext.player).points);
         MeridianNode node = this.meridianData.getNode(this.selectedKey);
         String text = node.label;
         // The shown requirement adds one costStep per studied level, as tryBreakthrough does.
         // Base 10, step 5 and level 2 give 10+5*2 = 20.
         int required = node.baseCost + node.costStep * getStudiedLevel(node.key);
         String requiredText = "C\u00e2\u0301p c\u00e2\u0300n:" + required;
         // `levelFlags[0]` picks the colour of the requirement line: 1 when the points meet it and
         // 0 when they do not. The code writes this flag and the line text into the shared node on
         // every paint.
         if (((PlayerStats)this.gameContext.player).points < required) {
            node.levelFlags[0] = 0;
         } else {
            node.levelFlags[0] = 1;
         }
         node.lines[0] = requiredText;
         int width = measureMaxWidth(node.lines);
         // The box is centred on the node's grid cell. For example, column 2 with a width of 100
         // gives 40 - 50 = -10, which the clamp below raises to 5.
         int x = 0 + node.column * 20 - width / 2;
         int y = 0 + node.row * 20 + 25;
         int[] lineColors = new int[20];
         int lineIndex = 0;

         for (int i = 0; i < node.lines.length; ++i) {
            // Builds a '/'-separated string that starts with the label. This string is split again
            // below into the rows that are actually drawn.
            text = text + '/' + node.lines[i];
            String[] wrapped = StringUtil.splitLines(node.lines[i], width);

            for (int j = 0; j < wrapped.length; ++j) {
               if (node.levelFlags[i] == 1) {
                  lineColors[lineIndex] = Config.colors[0];
               } else {
                  lineColors[lineIndex] = Config.colors[1];
               }

               ++lineIndex;
            }
         }

         // Row 0 is the label and uses the highlight colour. Row n uses `lineColors[n-1]`, which
         // was filled per wrapped piece of each line.
         String[] rows = StringUtil.splitLines(text, 210, '/');
         int boxWidth = width + 4;
         int boxHeight = Config.rowHeight * rows.length + 4;
         if (x < 0) {
            x = 5;
         }

         // Keeps the right edge at or left of 220 and the bottom edge at or above 296, so the box
         // stays inside the play area.
         if (boxWidth + x > 220) {
            x = 220 - boxWidth;
         }

         if (y + Config.rowHeight * rows.length + 4 > 296) {
            y = 292 - Config.rowHeight * rows.length;
         }

         Draw.drawPanel(x, y, width, boxHeight, 3691870, g);

         for (byte row = 0; row < rows.length; ++row) {
            if (row == 0) {
               Draw.drawLabel(rows[row], x + 2, y + 1 + row * Config.rowHeight, Config.fontSize, -1, 7590856, g);
            } else {
               Draw.drawLabel(rows[row], x + 2, y + 1 + row * Config.rowHeight, Config.fontSize, -1, lineColors[row - 1], g);
            }
         }
      } else {
         // Passes "-1" in place of a focused key, so the plain map is drawn without a focused
         // point.
         this.meridianData.drawNode(g, this.gameContext.player.meridianLevels, GameSession.cache, "-1", ((PlayerStats)this.gameContext.player).points);
      }
   }

   private static int measureMaxWidth(String[] lines) {
      int width = 0;

      for (int i = 0; i < lines.length; ++i) {
         // The stored width already includes the 4-pixel pad, so a later line replaces it only
         // when that line is more than 4 pixels wider. For example, lines of 50 and 80 give 54 and
         // then 84.
         if (width < Config.font.stringWidth(lines[i])) {
            width = Config.font.stringWidth(lines[i]) + 4;
         }
      }

      // Capped at 210, which is also the wrap width used for the tooltip rows.
      if (width < 210) {
         return width;
      } else {
         return 210;
      }
   }

   private void sendSelection() {
      // The highlight stays on the old tab until the server reply reaches `initMeridianData`.
      this.cursorIndex = this.previousIndex;
      // `selectedIndex` has already been moved by the caller. The chosen tab's value is sent as
      // the only field of packet 365.
      short value = meridianValues[this.selectedIndex];
      this.gameContext.setMode(GameSession.stateReady);
      PacketBuffer packet;
      (packet = this.gameContext.outPacket).reset();
      packet.writeShort(value);
      this.gameContext.connection2.queuePacket(365, packet.toBytes());
   }

   private void tryBreakthrough() {
      boolean handled = false;
      Hashtable levels = this.gameContext.player.meridianLevels;
      short points = ((PlayerStats)this.gameContext.player).points;
      boolean unlockable = false;
      MeridianNode node = this.meridianData.getNode(this.selectedKey);
      // Result 2 means the point can be opened. Even then, the player's points must reach the base
      // cost plus one step per studied level. For example, 15 points against 20 required leaves
      // `unlockable` false.
      if (this.meridianData.tryUnlock(this.selectedKey, levels, points) == 2) {
         Item3 entry;
         int required;
         if ((entry = (Item3) levels.get(node.key)) != null) {
            required = node.baseCost + entry.level * node.costStep;
         } else {
            required = node.baseCost;
         }
         if (points >= required) {
            unlockable = true;
         }
      }

      if (unlockable) {
         // A next cost of 0 means the point is at its cap, so the code shows a message here
         // instead of sending a request.
         if (this.getNextCost(this.selectedKey) == 0) {
            this.gameContext.messageBox.show("\u0110a\u0303 \u0111\u00ea\u0301n gi\u01a1\u0301i ha\u0323n");
            handled = true;
         } else {
            byte option = selectedOption;
            this.gameContext.setMode(GameSession.stateReady);
            PacketBuffer packet;
            (packet = this.gameContext.outPacket).reset();
            // Packet 364 carries the point key as a short and then the chosen option byte. The
            // state stays unchanged until `applyDetailUpdate` handles the reply.
            packet.writeShort(Short.parseShort(this.selectedKey));
            packet.writeByte(option);
            this.gameContext.connection2.queuePacket(364, packet.toBytes());
         }
      } else if (this.meridianData.tryUnlock(this.selectedKey, this.gameContext.player.meridianLevels, ((PlayerStats)this.gameContext.player).points) == 1) {
         this.gameContext.messageBox.show("Huy\u00ea\u0323t vi\u0323 tr\u01b0\u01a1\u0301c ch\u01b0a \u0111a\u0309 th\u00f4ng");
         handled = true;
      } else {
         this.gameContext.messageBox.show("C\u00e2\u0301p nh\u00e2n v\u00e2\u0323t kh\u00f4ng \u0111u\u0309");
         handled = true;
      }

      // Every local outcome returns to point mode and drops the menu. A sent request leaves both
      // as they are.
      if (handled) {
         this.state = 1;
         this.optionMenu = null;
      }
   }

   public final void loadData() {
      this.gameContext.setMode((byte) 0);
      PacketBuffer reader = this.gameContext.reader;
      // Reply layout: a flag byte; if it is 1, two (name, label, hint) string triples; then a tab
      // count and that many (name, short value) pairs; then the current tab's value. After those
      // comes the data that `initMeridianData` reads.
      if (reader.readByte() == 1) {
         menuItems = new String[2];
         menuItems[0] = "\u0110i\u00ea\u0309m huy\u00ea\u0323t";
         optionNames = new String[2];
         optionLabels = new String[2];
         optionHints = new String[2];

         for (byte i = 0; i < 2; ++i) {
            optionNames[i] = reader.readString();
            optionLabels[i] = reader.readString();
            optionHints[i] = reader.readString();
         }

         // Guards the remembered option index against a shorter option list. With two entries,
         // only values of 2 or more are reset.
         if (selectedOption >= optionLabels.length) {
            selectedOption = 0;
         }

         menuItems[1] = optionNames[selectedOption];
      } else {
         menuItems = new String[1];
         menuItems[0] = "\u0110i\u00ea\u0309m huy\u00ea\u0323t";
      }

      byte count = reader.readByte();
      meridianNames = new String[count];
      meridianValues = new short[count];

      for (byte i = 0; i < meridianNames.length; ++i) {
         meridianNames[i] = reader.readString();
         meridianValues[i] = reader.readShort();
      }

      short current = reader.readShort();
      // If the current value matches no tab, the first tab is selected.
      byte found = 0;
      if (meridianValues != null) {
         for (byte i = 0; i < meridianValues.length; ++i) {
            if (meridianValues[i] == current) {
               found = i;
               break;
            }
         }
      }

      this.selectedIndex = found;
      // Must come last, because it continues reading the same packet from where this method
      // stopped.
      this.initMeridianData();
   }

   public final void refreshAfterUpdate() {
      this.gameContext.setMode((byte) 0);
      PacketBuffer reader = this.gameContext.reader;
      // On success the packet continues with fresh meridian data. On failure the code puts the
      // previous tab back and shows the server's text with code 367.
      if (reader.readByte() == 1) {
         this.initMeridianData();
      } else {
         this.selectedIndex = this.previousIndex;
         this.gameContext.messageBox.writeWithCode(reader.readString(), 367);
      }
   }

   private void initMeridianData() {
      this.cursorIndex = this.selectedIndex;
      PacketBuffer reader = this.gameContext.reader;
      this.meridianData = new MeridianData();
      this.meridianData.load(reader);
      // Effects built from the loaded data are applied to the session before the focused key is
      // read.
      this.gameContext.applyEffects(this.meridianData.buildPanel(), true);
      // The key is kept as the decimal text of a short, so later calls to `Short.parseShort` and
      // `Integer.parseInt` on it succeed.
      this.selectedKey = String.valueOf(reader.readShort());
   }

   public final void onKeyAction(int keyCode) {
      switch(this.state) {
      case 0:
         switch(keyCode) {
         case -7:
            // Leaving the screen drops all references, and most static arrays and the option index
            // are reset. The method returns at once, because the object can no longer be used.
            this.mainCanvas.showScreen((short)11, true);
            this.gameContext.eventQueue = null;
            this.gameContext = null;
            this.mainCanvas = null;
            this.meridianData = null;
            this.bodyImage = null;
            this.nodeOffsets = null;
            menuItems = null;
            optionHints = null;
            optionLabels = null;
            optionNames = null;
            meridianValues = null;
            selectedOption = 0;
            return;
         case -6:
         case -5:
         case -2:
         case -1:
            this.state = 1;
            return;
         case -4:
            this.previousIndex = this.selectedIndex;
            // Moves to the next tab with wrap-around. With 3 tabs, index 2 becomes 0, and index 0
            // moving backwards becomes 2.
            ++this.selectedIndex;
            if (this.selectedIndex >= meridianNames.length) {
               this.selectedIndex = 0;
            }

            this.sendSelection();
            return;
         case -3:
            this.previousIndex = this.selectedIndex;
            --this.selectedIndex;
            if (this.selectedIndex < 0) {
               this.selectedIndex = (byte)(meridianNames.length - 1);
            }
            this.sendSelection();
            return;
         default:
            return;
         }
      case 1:
         // Looked up before the key switch, because the arrow keys after the switch need the
         // node's `slotIds`.
         MeridianNode current = (AcupointNode)this.meridianData.nodes.get(this.selectedKey);
         switch(keyCode) {
         case -7:
            this.state = 0;
            return;
         case -6:
            // With options present, the left soft key opens the menu, and its second item shows
            // the current option's name. Without options it upgrades directly.
            if (hasMultipleOptions()) {
               menuItems[1] = optionNames[selectedOption];
               this.mainCanvas.optionMenu = this.optionMenu = new ChoiceMenu(menuItems);
               this.state = 2;
               return;
            }

            this.tryBreakthrough();
            return;
         case -5:
            this.tryBreakthrough();
            return;
         case -4:
         case -3:
         case -2:
            break;
         case -1:
            String focused;
            // Up on the point that `MeridianData` reports as its selected key returns to tab mode.
            // Any other up press moves to a neighbour like the other arrows.
            if ((focused = this.meridianData.getSelectedKey()) != null && this.selectedKey.equals(focused)) {
               this.state = 0;
               return;
            }
            break;
         // Key code 48 is the '0' key. It stores the point's slot, name and maximum level in the
         // session and requests the details with packet 366, which `showDetail` reads.
         case 48:
            byte unlockState;
            if ((unlockState = this.meridianData.tryUnlock(this.selectedKey, this.gameContext.player.meridianLevels, ((PlayerStats)this.gameContext.player).points)) == 2) {
               String nodeKey = this.selectedKey;
               GameScreen.actionCount2 = 0;
               this.gameContext.setMode(GameSession.stateReady);
               this.gameContext.currentSlot = Integer.parseInt(nodeKey);
               MeridianNode info = this.meridianData.getNode(nodeKey);
               this.gameContext.itemName = info.label;
               this.gameContext.defaultValue = info.maxLevel;
               this.gameContext.buffCount = 0;
               PacketBuffer packet;
               (packet = this.gameContext.outPacket).reset();
               packet.writeShort(Short.parseShort(nodeKey));
               this.gameContext.connection2.queuePacket(366, packet.toBytes());
               return;
            }
            // A result of 0 gets one message. Any result other than 0 or 2 gets the other message.
            if (unlockState == 0) {
               this.gameContext.messageBox.show("C\u00e2\u0301p nh\u00e2n v\u00e2\u0323t kh\u00f4ng \u0111u\u0309");
               return;
            }
            this.gameContext.messageBox.show("Huy\u00ea\u0323t vi\u0323 tr\u01b0\u01a1\u0301c ch\u01b0a \u0111a\u0309 th\u00f4ng");
            return;
         default:
            return;
         }

         // arrow keys move to the neighbouring point
         short target = current.slotIds[keyActionMap[-keyCode]];
         this.selectedKey = target == -1 ? this.selectedKey : String.valueOf(target);
         break;
      case 2:
         this.optionMenu.handleKey(keyCode);
         byte result;
         // Result 0 is the first menu item and triggers an upgrade. A positive result is the
         // second item, and -2 cancels. Any other value keeps the menu open for more keys.
         if ((result = this.optionMenu.getResult()) == 0) {
            this.tryBreakthrough();
         } else if (result > 0) {
            // Option 1 shows its hint and falls back to option 0, so only option 0 opens its coded
            // message with 365.
            if (selectedOption == 1) {
               this.gameContext.messageBox.show(optionHints[selectedOption]);
               selectedOption = 0;
            } else if (selectedOption == 0) {
               this.gameContext.messageBox.writeWithCode(optionLabels[selectedOption], 365);
            }

            this.optionMenu = null;
            this.state = 1;
         } else if (result == -2) {
            this.optionMenu = null;
            this.state = 1;
            return;
         }
      }

   }

   public final void applyDetailUpdate() {
      this.gameContext.setMode((byte) 0);
      PacketBuffer reader = this.gameContext.reader;
      boolean codedMessage = false;
      // Reply layout: the new level byte, cultivation and power ints, and, only for a level above
      // 0, rank, coded-message and reselect flags; then a message string. This is the reply to
      // packet 364.
      byte level = reader.readByte();
      this.gameContext.player.cultivation = reader.readInt();
      this.gameContext.player.power = reader.readInt();
      if (level > (byte) 0) {
         byte rank = reader.readByte();
         byte coded = reader.readByte();
         if (coded == 1) {
            codedMessage = true;
         }

         byte reselect = reader.readByte();
         if (reselect == 1) {
            // The server can ask for the tab to be requested again. This resends the tab value
            // through packet 365.
            this.sendSelection();
         }

         // A rank of -1 means the player already owns the point and only its level changes. Any
         // other rank registers a new entry built from the node's data.
         if (rank != -1) {
            MeridianNode node = this.meridianData.getNode(this.selectedKey);
            Item3 entry;
            (entry = new Item3()).id = Short.parseShort(this.selectedKey);
            entry.key = this.selectedKey;
            entry.rank = rank;
            entry.maxLevel = node.maxLevel;
            entry.name = node.label;
            entry.cost = (short)node.totalLevel;
            entry.level = level;
            this.gameContext.registerCommand(entry);
         } else {
            this.gameContext.player.findEntry(this.selectedKey).level = level;
         }

         MeridianData.lastUpgradedKey = Integer.parseInt(this.selectedKey);
      }

      String message = reader.readString();
      GameScreen screen = this.mainCanvas;
      // The menu is closed both here and on the canvas, and the screen returns to point mode
      // before the message is shown.
      this.optionMenu = null;
      screen.optionMenu = null;
      this.state = 1;
      if (codedMessage) {
         this.gameContext.messageBox.writeWithCode(message, 364);
      } else {
         this.gameContext.messageBox.show(message);
      }
   }

   public final void showDetail() {
      PacketBuffer reader = this.gameContext.reader;
      this.gameContext.setMode((byte) 0);
      // Flag byte 1 means the detail follows. The rest of the method reads the fields in a fixed
      // order, so no read can be skipped or reordered.
      if (reader.readByte() == 1) {
         byte skillType = reader.readByte();
         MeridianNode node;
         byte childCount;
         if ((node = this.meridianData.getNode(this.selectedKey)) != null) {
            // A point with children lists one requirement line per child. The line is in the first
            // colour when the player owns that child, and in the second colour otherwise.
            childCount = (byte)(node.children != null ? node.children.size() : 0);
         } else {
            childCount = 0;
         }
         // `menuItems` holds the text and `dialogItems` holds the colours, in parallel. Both are
         // cleared before the new detail lines are added.
         this.gameContext.menuItems.removeAllElements();
         this.gameContext.dialogItems.removeAllElements();
         this.gameContext.addOption(reader.readString(), Config.colors[0]);
         this.gameContext.addOption("C\u00e2\u0301p hi\u00ea\u0323n ta\u0323i:" + reader.readByte(), Config.colors[4]);
         Item3 entry;
         if (node != null) {
            this.gameContext.addOption("T\u00f4\u0309ng c\u00e2\u0301p:" + node.totalLevel, Config.colors[4]);
            if ((entry = this.gameContext.player.findEntry(node.key)) == null) {
               // Only an unowned point shows its base cost, coloured by whether the player's
               // points reach it.
               if (((PlayerStats)this.gameContext.player).points < node.baseCost) {
                  this.gameContext.addOption("C\u00e2\u0301p c\u00e2\u0300n:" + node.baseCost, Config.colors[1]);
               } else {
                  this.gameContext.addOption("C\u00e2\u0300n c\u00e2\u0301p:" + node.baseCost, Config.colors[0]);
               }
            }
         } else if ((entry = this.gameContext.player.findEntry(this.selectedKey)) != null) {
            // Masked with 255 so the stored cost reads as an unsigned value.
            this.gameContext.addOption("T\u00f4\u0309ng c\u00e2\u0301p:" + (entry.cost & 255), Config.colors[4]);
         }

         if (childCount > (byte) 0) {
            for (byte i = 0; i < childCount; ++i) {
               int color = (entry = this.gameContext.player.findEntry(((MeridianNode)node.children.elementAt(i)).key)) != null 
               		? Config.colors[0] : Config.colors[1];
               if (((AcupointNode)node).special) {
                  this.gameContext.addOption("C\u00e2\u0300n: T\u00e2\u0301t ca\u0309 vi\u0323 tri\u0301 huy\u00ea\u0323t \u0111a\u0323o tr\u01b0\u01a1\u0301c c\u00e2\u0300n \u0111i\u00ea\u0309m \u0111\u00e2\u0300y ho\u0103\u0323c s\u01b0\u0309 du\u0323ng kim va\u0300ng", color);
               } else {
                  this.gameContext.addOption("C\u00e2\u0300n:" + ((MeridianNode)node.children.elementAt(i)).label, color);
               }
            }
         }

         byte weaponCount;
         if ((weaponCount = reader.readByte()) > (byte) 0) {
            String weaponText = "";
            byte[] weapons = new byte[weaponCount];

            for (byte i = 0; i < weaponCount; ++i) {
               weapons[i] = reader.readByte();
               // Each byte indexes `Actions.actionNames`, and the names are joined with spaces.
               weaponText = weaponText + " " + Actions.actionNames[weapons[i]];
            }

            this.gameContext.addOption("C\u00e2\u0301p vu\u0303 khi\u0301:" + weaponText, Config.colors[0]);
         }

         int[] stats = new int[4];
         stats[0] = reader.readByte() & 255;
         stats[1] = reader.readByte();
         // The short is divided by 10 using integer division. For example, 35 gives 3.
         stats[2] = reader.readShort() / 10;
         short manaCost = reader.readShort();
         short healthCost = reader.readShort();
         String costText = "";
         // A positive mana cost is shown in preference to a health cost. When neither is positive
         // the cost text stays empty.
         if (manaCost > (short)0) {
            costText = manaCost + "N\u00f4\u0323i l\u01b0\u0323c";
         } else if (healthCost > (short)0) {
            costText = healthCost + "Sinh m\u00ea\u0323nh";
         }

         // Type 0 lists cost, uses and timing. Any other type adds one fixed passive label
         // instead.
         if (skillType == 0) {
            if (!StringUtil.isEmpty(costText) && stats[0] > 0) {
               this.gameContext.addOption(costText + "          " + stats[0] + "Th\u01b0\u01a1\u0301c", Config.colors[0]);
            } else if (!StringUtil.isEmpty(costText)) {
               this.gameContext.addOption(costText, Config.colors[0]);
            } else if (stats[0] > 0) {
               this.gameContext.addOption(stats[0] + "Th\u01b0\u01a1\u0301c", Config.colors[0]);
            }

            String timing = stats[1] > (byte) 0 ? StringUtil.formatNumber(stats[1], 1) + "s thi tri\u00ea\u0309n" : "Ng\u0103\u0301n";
            timing = timing + (stats[2] > 0 ? "          " + stats[2] + "s h\u00f4\u0300i phu\u0323c" : "");
            this.gameContext.addOption(timing, Config.colors[0]);
         } else {
            this.gameContext.addOption("Ki\u0303 n\u0103ng bi\u0323 \u0111\u00f4\u0323ng", Config.colors[2]);
         }

         byte effectCount;
         if ((effectCount = reader.readByte()) > (byte) 0) {
            this.gameContext.addOption("Hi\u00ea\u0323u qua\u0309 ki\u0303 n\u0103ng:", Config.colors[0]);

            for (int i = 0; i < effectCount; ++i) {
               this.gameContext.addOption(reader.readString(), Config.colors[3]);
            }
         }

         byte nextLevel;
         // A negative next level means there is no next level, and that whole block is absent from
         // the packet.
         if ((nextLevel = reader.readByte()) >= (byte) 0) {
            this.gameContext.addOption("C\u00e2\u0301p ti\u00ea\u0301p theo:" + nextLevel, Config.colors[4]);
            if (node != null) {
               entry = this.gameContext.player.findEntry(node.key);
               if (entry != null) {
                  // The next-level requirement counts one step fewer than the owned level. For
                  // example, level 3 with base 10 and step 5 gives 10 + 2 * 5 = 20.
                  int extra = (entry.level - 1) * node.costStep;
                  int requiredColor = ((PlayerStats)this.gameContext.player).points < node.baseCost + extra 
                  		? Config.colors[1] : Config.colors[0];
                  this.gameContext.addOption("C\u00e2\u0301p c\u00e2\u0300n:" + (node.baseCost + extra), requiredColor);
               } else {
                  int requiredColor = ((PlayerStats)this.gameContext.player).points < node.baseCost 
                  		? Config.colors[1] : Config.colors[0];
                  this.gameContext.addOption("C\u00e2\u0301p c\u00e2\u0300n:" + node.baseCost, requiredColor);
               }
            } else {
               int requiredColor = Config.colors[0];
               this.gameContext.addOption("C\u00e2\u0301p c\u00e2\u0300n:" + (((PlayerStats)this.gameContext.player).points + 1), requiredColor);
            }

            // This byte is read and discarded to keep the reader aligned.
            reader.readByte();
            stats[0] = reader.readByte() & 255;
            stats[1] = reader.readByte();
            stats[2] = reader.readShort() / 10;
            short nextManaCost = reader.readShort();
            short nextHealthCost = reader.readShort();
            String nextCostText;
            // The cost block for the next level appears only when the chosen mana or health cost
            // is positive.
            if (nextManaCost > 0) {
               stats[3] = nextManaCost;
               nextCostText = nextManaCost + "N\u00f4\u0323i l\u01b0\u0323c";
            } else {
               stats[3] = nextHealthCost;
               nextCostText = nextHealthCost + "Sinh m\u00ea\u0323nh";
            }

            if (stats[3] > 0) {
               if (!StringUtil.isEmpty(nextCostText) && stats[0] > 0) {
                  this.gameContext.addOption(nextCostText + "          " + stats[0] + "Th\u01b0\u01a1\u0301c", Config.colors[0]);
               } else if (!StringUtil.isEmpty(nextCostText)) {
                  this.gameContext.addOption(nextCostText, Config.colors[0]);
               } else if (stats[0] > 0) {
                  this.gameContext.addOption(stats[0] + "Th\u01b0\u01a1\u0301c", Config.colors[0]);
               }

               String nextTiming = stats[1] > 0 ? StringUtil.formatNumber(stats[1], 1) + "s thi tri\u00ea\u0309n" : "Ng\u0103\u0301n";
               nextTiming = nextTiming + (stats[2] > 0 ? "          " + stats[2] + "s h\u00f4\u0300i phu\u0323c" : "");
               this.gameContext.addOption(nextTiming, 14327619);
            }

            byte nextEffectCount;
            if ((nextEffectCount = reader.readByte()) > 0) {
               this.gameContext.addOption("Hi\u00ea\u0323u qua\u0309 ki\u0303 n\u0103ng:", Config.colors[0]);

               for (int i = 0; i < nextEffectCount; ++i) {
                  String effect = reader.readString();
                  this.gameContext.addOption(effect, Config.colors[3]);
               }
            }
         }

         // Flag byte 1 adds a cultivation cost and an optional item line. A varint of -1 means no
         // item string follows.
         if (reader.readByte() == 1) {
            int cultivationCost = reader.readVarInt();
            reader.readShort();
            this.gameContext.addOption("Tu vi ti\u00eau hao:" + cultivationCost, Config.colors[0]);
            if (-1 != reader.readVarInt()) {
               this.gameContext.addOption("C\u00e2\u0300n v\u00e2\u0323t ph\u00e2\u0309m:" + reader.readString(), Config.colors[0]);
            }
         }

         byte requirementCount;
         if ((requirementCount = reader.readByte()) > (byte) 0) {
            byte[] flags = new byte[requirementCount];
            String[] requirements = new String[requirementCount];

            for (int i = 0; i < requirementCount; ++i) {
               flags[i] = reader.readByte();
               requirements[i] = reader.readString();
               // Each requirement is inserted at index 4, so the text and colour lists stay
               // aligned. Later requirements push earlier ones down, which puts them in reverse
               // order after the first four lines.
               this.gameContext.menuItems.insertElementAt(requirements[i], 4);
               this.gameContext.dialogItems.insertElementAt(new Integer(flags[i] == (byte)1 ? Config.colors[0] : Config.colors[1]), 4);
            }
         }

         this.mainCanvas.dialogOpen = true;
         // The cursor starts on the last detail line.
         this.gameContext.menuCursor = (byte)(this.gameContext.menuItems.size() - (byte) 1);
      } else {
         this.gameContext.messageBox.show("Kh\u00f4ng co\u0301 th\u00f4ng tin");
      }
   }

   public final boolean requestUnlock() {
      this.gameContext.setMode(GameSession.stateReady);
      PacketBuffer packet;
      (packet = this.gameContext.outPacket).reset();
      // Queues an empty packet 367 and returns whatever `queuePacket` reports.
      return this.gameContext.connection2.queuePacket(367, packet.toBytes());
   }

   private static boolean hasMultipleOptions() {
      // True only when `loadData` received the option flag and built the two-item menu.
      return menuItems.length < 2 ? false : true;
   }
}
