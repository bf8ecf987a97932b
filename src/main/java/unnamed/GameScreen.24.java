package unnamed;

import app.game.data.Actions;
import java.util.Enumeration;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements KeyHandler, Runnable {
    public int frameDelay = 40;
    byte phase;
    private final int lineHeight = Config.lineHeight;
    private final int fontSize = Config.defaultAnchor;
    private int tick;
    public CharacterStats player;
    ResourceFile dialog2;
    ChoiceMenu optionMenu;
    private ChoiceMenu confirmMenu;
    GameSession gameState;
    private Cursor cursor;
    Inventory inventory;
    private volatile boolean running2 = true;
    short screenId = 7;
    private byte pendingAction = 0;
    public short mode;
    private short level;
    public static byte selectedIndex;
    public byte pageIndex2;
    byte hoverIndex;
    private byte dialogState;
    public byte state;
    public byte subState;
    public byte pageIndex3;
    public byte itemIndex;
    public static byte actionCount2;
    private int menuPos;
    public int selectedId;
    private static byte KIND_NONE = 0;
    /**
     * Eight x,y offset pairs for the status icons drawn around (200,88).
     */
    private short[] bonusTable = {7, -4, 0, 5, 7, 8, 4, 17, 0, 10, 7, 15, 2, 24, 24, 3};
    public byte cursor2 = 0;
    private Graphics graphics;
    private InputForm dialog = null;
    public boolean soundOn = true;
    public static int itemsPerPage = 10;
    public static int barWidth = 100;
    public static int maxLevel = 100;
    private static int animationTick = 0;
    long countdownStart;
    private byte[] fontSizes = new byte[10];
    public byte[] counts = new byte[10];
    public byte currentIndex = -1;
    private byte[] inputBuffer = new byte[10];
    private boolean closing;
    public static byte lowThreshold = 1;
    private boolean awaitingDigits = false;
    private byte[] hotkeys = {ACTION_CLEAR_ALL, ACTION_CANCEL};
    private boolean maxedOut = false;
    private static int subMode = 0;
    public int[] counts2;
    private byte[] keyBuffer;
    public int[] bonusRates;
    private byte[] actionsLayoutA = {ACTION_EXIT, ACTION_ASSIGN_TO_SLOT, ACTION_UNEQUIP, ACTION_DROP, ACTION_REMOVE_ENTRY, ACTION_CANCEL};
    public byte mapIndex = 0;
    public short barDuration = 0;
    private int pageSize = 40;
    public int barPos = 0;
    static byte difficultyLevel = 3;
    private String[] menuLabels = {"Ho\u0300m th\u01b0 nh\u00e2\u0323n", "Vi\u00ea\u0301t th\u01b0"};
    private Page[] pageViews;
    private String anonymousName = "V\u00f4 danh";
    private static final String[] tradeOptions = {"Nh\u00e2\u0323n toa\u0300n b\u00f4\u0323", "Nh\u00e2\u0323n ti\u00ea\u0300n", "Tra\u0309 l\u01a1\u0300i", "Tra\u0309 la\u0323i"};
    private byte lastAction;
    private String chatInput = "";
    public Skill[] buttons;
    private boolean firstTime = true;

    /**
     * Draws the in-game screen in fixed 240x320 coordinates. Nothing is drawn until the session
     * and its objectManager exist. Later sections narrow the clip and restore it themselves.
     */
    private void paintScene(Graphics g) {
        g.setClip(0, 0, 240, 320);
        if(this.gameState != null && this.gameState.objectManager != null) {
            this.gameState.objectManager.paint(g);
            this.gameState.inventory.paint(g);
            if(Config.isSetting((byte)2, (byte)3)) {
                this.gameState.objectManager.paintMiniMap(g, (short)192, (short)0);
                // The minimap may leave a narrower clip, so the full screen is restored before the
                // frame pieces.
                g.setClip(0, 0, 240, 320);
                Draw.drawRegion(g, Config.frameImage, 0, 0, 29, 33, 0, 190, 0, this.fontSize);
                Draw.drawRegion(g, Config.frameImage, 30, 31, 26, 26, 0, 240, 0, Config.rightAnchor);
                Draw.drawRegion(g, Config.frameImage, 56, 31, 12, 23, 0, 190, 33, this.fontSize);
                Draw.drawRegion(g, Config.frameImage, 0, 33, 30, 13, 0, 191, 54, this.fontSize);
                Draw.drawRegion(g, Config.frameImage, 29, 0, 35, 31, 0, 240, 38, Config.rightAnchor);
                this.drawLevelBar(51, g);
                Draw.drawRegion(g, Config.statusIcons, 0, 0, 14, 15, 0, 188, 43, this.fontSize);
                if(this.gameState.isHidden) {
                    // blinking indicator
                    if(this.tick % 6 < 3) {
                        Draw.drawRegion(g, Config.statusIcons, 14, 0, 9, 9, 0, 190, 45, this.fontSize);
                    } else {
                        Draw.drawRegion(g, Config.statusIcons, 14, 9, 9, 9, 0, 190, 45, this.fontSize);
                    }
                } else {
                    Draw.drawRegion(g, Config.statusIcons, 14, 9, 9, 9, 0, 190, 45, this.fontSize);
                }

                this.drawPlayerStats(52, g);
            } else {
                this.drawLevelBar(0, g);
                this.drawPlayerStats(this.lineHeight + 8, g);
            }

            this.player.drawStatus((short)22, (short)7, g);
            int targetId;
            if((targetId = this.player.targetId) != -1) {
                TrapUnit target = (TrapUnit)this.gameState.objectManager.findObject(targetId, (byte)8);
                if(null != target) {
                    Draw.drawHealthBar(15, 37, 47, target.hp, target.maxHp, g);
                    g.setColor(2890519);
                    g.fillArc(2, 30, 15, 15, 0, 360);
                    g.setClip(2, 30, 15, 15);
                    target.sprite.draw(g, 0, 9, 37, false, false, target, (byte)0, null);
                    Draw.resetClip(g);
                    Draw.drawNumber(17, 30, (int)((PlayerStats)target).level, g);
                    // The image is loaded on first need and kept in Config for later paints.
                    if(null == Config.happinessImage) {
                        Config.happinessImage = ImageLoader.loadImage("/happiness.png");
                    }

                    // Each happiness value picks an 8 px column, so happiness 2 starts at x=16.
                    Draw.drawFlipped(g, Config.happinessImage, target.happiness << 3, 0, 8, 8, 28, 29, false, false);
                }
            }

            if(Config.isSetting((byte)2, (byte)1)) {
                if(this.gameState.actorMap.size() > 0) {
                    byte row = 0;
                    Enumeration actors = this.gameState.actorMap.elements();

                    // Up to 9 rows when aiEnabled, else 4. The player's own entry is skipped
                    // without using a row.
                    while(actors.hasMoreElements() && (this.gameState.aiEnabled ? row < 9 : row < 4)) {
                        ActorEntry actor;
                        if((actor = (ActorEntry)actors.nextElement()).id != ((PlayerStats)this.player).objectId) {
                            if(Config.isSetting((byte)2, (byte)1)) {
                                actor.drawEntry(8, 30 + this.lineHeight + row * (7 + this.lineHeight), g);
                            } else {
                                actor.drawEntry(8, 30 + this.lineHeight + row * 15, g);
                            }

                            row++;
                        }
                    }
                }
            }

            ObjectManager objects;
            byte targetKind = (objects = this.gameState.objectManager).targetKind;
            int objectId = objects.targetId;
            TargetInfo targetInfo;
            // Kind 2 targets always show. Kind 3 targets show unless they are the player.
            if((targetKind == 3 && objectId != ((PlayerStats)this.player).objectId || targetKind == 2) && (targetInfo = (TargetInfo)objects.findObject(objectId, targetKind)) != null) {
                targetInfo.drawStatus((short)86, (short)7, g);
            }

            // event log above the bottom bar, newest entry first
            byte progress = this.gameState.getProgress();
            byte usedLines = 0;
            // usedLines stays 0 when the log is skipped. The countdown placement below relies on
            // that.
            if(progress >= 0 && this.screenId != 12) {
                byte eventCount = (byte)this.gameState.events.size();
                int freeLines;
                // The log may take difficultyLevel - progress lines above the bottom bar. The clip
                // keeps older lines from spilling above that band.
                int areaHeight = (freeLines = difficultyLevel - progress) * this.lineHeight;
                g.setClip(0, 296 - areaHeight, 240, areaHeight);
                int hiddenLines = 0;
                for(int index = eventCount - 1; index >= 0; index--) {
                    ActionMode event = (ActionMode)this.gameState.events.elementAt(index);
                    // Scanning stops at the first event whose action name equals this string while
                    // the player's level is 15 or below. Older events are then not drawn at all.
                    if(Actions.names[event.typeIndex].equals("Th\u00ea\u0301") && ((PlayerStats)this.gameState.player).level <= 15) {
                        break;
                    }

                    // usedLines counts log lines from the bottom, newest event first, and offset
                    // is how far above y=296 this event's top edge sits. Once the total passes
                    // freeLines, hiddenLines is how many lines have crossed the top of the clip.
                    // With freeLines 3 and two-line events, the newest fills lines 1-2, the next
                    // shows only its last line, and every older one has firstLine at or past
                    // lineEnd, so it draws nothing.
                    int offset = (usedLines += event.lineEnd - event.lineStart) * this.lineHeight;
                    if(usedLines > freeLines) {
                        hiddenLines = usedLines > freeLines ? usedLines - freeLines : 0;
                    }

                    byte firstLine = (byte)(event.lineStart + hiddenLines);
                    if(event.lineEnd > firstLine) {
                        Draw.fillPanel(0, 296 - offset + hiddenLines * this.lineHeight, 240, (event.lineEnd - firstLine) * this.lineHeight, g);
                        event.drawLines(5, 296 - offset + hiddenLines * this.lineHeight, g, firstLine, event.lineEnd);
                    }
                }

                Draw.resetClip(g);
            }

            g.setColor(1856105);
            g.fillRect(0, 296, 240, 24);
            g.setColor(0);
            g.fillRect(1, 297, 220, 2);
            // The long math keeps currentPoints*220 from overflowing int. For 50 of 200 points the
            // bar is 55 px. maxPoints must not be zero, or the division throws.
            long barLength = (long)this.player.currentPoints * 220 / this.player.maxPoints;
            g.setColor(Config.barColor);
            // The bar starts at x=1, so its end is the length plus one. The two lines make it 2 px
            // tall.
            g.drawLine(1, 297, (int)(barLength + 1L), 297);
            g.setColor(Config.barColor);
            g.drawLine(1, 298, (int)(barLength + 1L), 298);
            g.setColor(1987451);

            // Five 44 px outlines span the same 220 px as the bar.
            for(byte segment = 0; segment < 5; segment++) {
                g.drawRect(0 + segment * 44, 296, 44, 3);
            }

            g.drawImage(Config.barLeftImage, 0, 319, Config.bottomLeftAnchor);
            g.drawImage(Config.barRightImage, 240, 320, Config.bottomRightAnchor);

            // quick slots
            byte firstSlot;
            // getFlags gives the first slot index of the visible row. Eight slots from there are
            // drawn, at x=21, 41, … 161.
            byte lastSlot = (byte)((firstSlot = this.gameState.getFlags()) + 8);
            for(byte slotIndex = firstSlot; slotIndex < lastSlot; slotIndex++) {
                int column = slotIndex - firstSlot;
                int slotX = 21 + column * 20;
                Slot slot = this.gameState.slots[slotIndex];
                int size = 16;
                Draw.drawSlotFrame(slotX, 300, this.graphics);
                if(null != slot) {
                    int iconX = slotX + 2;
                    int iconY = 300 + 2;
                    if(slot.kind == 0) {
                        ActionGauge gauge = (ActionGauge)slot;
                        Image image;
                        if((image = (Image)this.gameState.cacheTable.get(String.valueOf(gauge.iconId))) != null) {
                            ItemInfo[] equipment = this.player.equipment;
                            // A skill icon is in colour only when its cooldown is over, canStep
                            // allows it, class and form match and equipment slot 4 is filled.
                            // Otherwise it is grayed.
                            if(gauge.elapsed >= gauge.cooldown && this.canStep(slot) && gauge.usableByClass(this.player.classType) && gauge.usableInForm(this.player.form) && equipment[4] != null) {
                                this.graphics.drawImage(image, iconX, iconY, this.fontSize);
                            } else {
                                Draw.drawGrayed(image, this.graphics, iconX, iconY, 0, 0, image.getWidth(), image.getHeight());
                            }
                        }
                    } else if(slot.kind == 1) {
                        short inventorySlot = this.inventory.findSlot(slot.itemId);
                        Image image = (Image)this.gameState.cacheTable.get(String.valueOf(slot.iconId));
                        if(inventorySlot != -1) {
                            // Painting also updates the slot: highlighted becomes 1 while the item
                            // is in the inventory and 0 when it is gone.
                            if(slot.highlighted == 0) {
                                slot.highlighted = 1;
                            }

                            if(((ActionGauge)slot).elapsed < ((ActionGauge)slot).cooldown) {
                                Draw.drawGrayed(image, this.graphics, iconX, iconY, 0, 0, image.getWidth(), image.getHeight());
                            } else {
                                int count = this.inventory.getCount(slot.itemId);
                                Draw.drawShaded(this.graphics, image, iconX, iconY, this.inventory.getShade(slot.itemId));
                                // Counts of 100 or more show two small white bars instead of
                                // digits. One digit sits at x+11, two at x+5, so numbers line up
                                // on the right.
                                if(count >= 100) {
                                    this.graphics.setColor(16777215);
                                    this.graphics.fillRect(iconX + 6, iconY + 11, 4, 2);
                                    this.graphics.fillRect(iconX + 11, iconY + 11, 4, 2);
                                } else if(count < 10) {
                                    Draw.drawNumber(iconX + 11, iconY + 10, count, this.graphics);
                                } else {
                                    Draw.drawNumber(iconX + 5, iconY + 10, count, this.graphics);
                                }
                            }
                        } else {
                            slot.highlighted = 0;
                            Draw.drawGrayed(image, this.graphics, iconX, iconY, 0, 0, image.getWidth(), image.getHeight());
                        }
                    } else if(slot.kind == 2) {
                        if(this.player.equipment[4] == null) {
                            if(this.gameState.actionGauge.elapsed >= this.gameState.actionGauge.cooldown && this.canStep((Slot)null)) {
                                Draw.drawImageRegion(Config.defaultAttackIcon, iconX, iconY, 0, 0, Config.defaultAttackIcon.getWidth(), Config.defaultAttackIcon.getHeight(), this.graphics);
                            } else {
                                Draw.drawGrayed(Config.defaultAttackIcon, this.graphics, iconX, iconY, 0, 0, Config.defaultAttackIcon.getWidth(), Config.defaultAttackIcon.getHeight());
                            }
                        } else {
                            Image image;
                            if((image = (Image)this.gameState.cacheTable.get(String.valueOf(((Item3)this.player.equipment[4]).iconId))) != null) {
                                if(this.gameState.actionGauge.elapsed >= this.gameState.actionGauge.cooldown && this.canStep((Slot)null)) {
                                    // Weapon charge / 20 sets the shade.
                                    Draw.drawShaded(this.graphics, image, iconX, iconY, this.player.equipment[4].charge / 20);
                                } else {
                                    Draw.drawGrayed(image, this.graphics, iconX, iconY, 0, 0, image.getWidth(), image.getHeight());
                                }
                            }
                        }
                    } else if(slot.kind != 3 && slot.kind != 5) {
                        if(slot.kind == 4) {
                            Image image = (Image)this.gameState.cacheTable.get(String.valueOf(slot.iconId));
                            Draw.drawShaded(this.graphics, image, iconX, iconY, 0);
                        }
                    } else {
                        short amount = this.inventory.getAmount(slot.itemId);
                        short iconId;
                        // altIconId of -1 means the slot's own iconId is used.
                        if((iconId = slot.altIconId) == -1) {
                            iconId = slot.iconId;
                        }

                        Image image = (Image)this.gameState.cacheTable.get(String.valueOf(iconId));
                        Draw.drawShaded(this.graphics, image, iconX, iconY, 0);
                        if(amount > 0) {
                            if(slot.highlighted == 0) {
                                slot.highlighted = 1;
                            }

                            if(amount >= 100) {
                                this.graphics.setColor(16777215);
                                this.graphics.fillRect(iconX + 6, iconY + 11, 4, 2);
                                this.graphics.fillRect(iconX + 11, iconY + 11, 4, 2);
                            } else if(amount < 10) {
                                Draw.drawNumber(iconX + 11, iconY + 10, (int)amount, this.graphics);
                            } else {
                                Draw.drawNumber(iconX + 5, iconY + 10, (int)amount, this.graphics);
                            }
                        } else {
                            slot.highlighted = 0;
                            Draw.drawGrayed(image, this.graphics, iconX, iconY, 0, 0, image.getWidth(), image.getHeight());
                        }
                    }

                    // cooldown overlay
                    if(slot.kind == 2) {
                        if(this.gameState.actionGauge.elapsed < this.gameState.actionGauge.cooldown) {
                            this.graphics.setColor(253, 155, 11);
                            this.graphics.setClip(iconX, iconY, size, size);
                            // The pie starts at 12 o'clock and its sweep shrinks as the cooldown
                            // runs: at a quarter elapsed it covers 270 degrees. It is drawn 5 px
                            // larger on each side and clipped to the 16x16 icon, so the corners
                            // fill too.
                            this.graphics.fillArc(iconX - 5, iconY - 5, size + 10, size + 9, 90, 360 - this.gameState.actionGauge.elapsed * 360 / this.gameState.actionGauge.cooldown);
                        }
                    } else if(GameSession.slotType(slot) == 0) {
                        ActionGauge gauge;
                        if((gauge = (ActionGauge)slot).elapsed < gauge.cooldown) {
                            this.graphics.setColor(253, 155, 11);
                            this.graphics.setClip(iconX, iconY, size, size);
                            this.graphics.fillArc(iconX - 5, iconY - 5, size + 10, size + 10, 90, 360 - gauge.elapsed * 360 / gauge.cooldown);
                        }
                    } else if(slot.kind == 3) {
                        if(this.gameState.cooldown < 20) {
                            this.graphics.setColor(253, 155, 11);
                            this.graphics.setClip(iconX, iconY, size, size);
                            // Kind 3 uses a fixed 20-step cooldown from the session, not a
                            // per-slot gauge.
                            this.graphics.fillArc(iconX - 5, iconY - 5, size + 10, size + 10, 90, 360 - this.gameState.cooldown * 360 / 20);
                        }

                        this.graphics.setClip(0, 0, 240, 320);
                    }

                    // Each slot may narrow the clip, so it is restored before the next slot and
                    // the label.
                    this.graphics.setClip(0, 0, 240, 320);
                }

                // The key number 1-8 is drawn even on an empty slot.
                Draw.drawNumber(slotX + 1, 301, column + 1, g);
            }

            if(this.gameState.visible) {
                Draw.drawImageRegion(Config.toggleIcon, 183, 300, 0, 0, 20, 20, g);
            } else {
                Draw.drawImageRegion(Config.toggleIcon, 183, 300, 20, 0, 20, 20, g);
            }

            Draw.drawNumber(184, 301, 9, g);
            if(this.gameState.entryCount != -1) {
                g.drawImage(Config.panelImage, 200, 88, Config.defaultAnchor);

                for(int index = 0; index < this.gameState.buffer.length; index++) {
                    if(this.gameState.buffer[index] == 1) {
                        // Icon i is offset by bonusTable[2i] and [2i+1] from (200,88). The 16
                        // entries give 8 pairs, so buffer must hold at most 8 entries. State 1
                        // picks the first icon set, 2 the second, and any other value draws
                        // nothing.
                        g.drawImage(Config.firstStateIcons[index], 200 + this.bonusTable[index << 1], 88 + this.bonusTable[(index << 1) + 1], Config.defaultAnchor);
                    } else if(this.gameState.buffer[index] == 2) {
                        g.drawImage(Config.secondStateIcons[index], 200 + this.bonusTable[index << 1], 88 + this.bonusTable[(index << 1) + 1], Config.defaultAnchor);
                    }
                }
            }

            if(this.gameState.dirty2 && this.gameState.friendList != null) {
                this.gameState.friendList.paint(g, 147, 30);
            }

            // countdown placed above the visible log lines
            int textLines = usedLines;
            if(this.gameState.isFlying) {
                long now = ImageLoader.now();
                int remaining;
                if((remaining = (int)(this.gameState.playTime - now)) <= 0) {
                    this.gameState.updateNextTimer();
                } else if((!this.gameState.timerChanged || now - this.gameState.lastSaveTime >= 5000L) && (remaining > 10000 || GameSession.currentTime % 3 == 0)) {
                    byte currentProgress;
                    // With the log full, the timer goes just above the lines the log may use. A
                    // type-3 message box pushes it one more line up.
                    if((currentProgress = this.gameState.getProgress()) >= 0 && textLines >= difficultyLevel) {
                        textLines = difficultyLevel - currentProgress;
                    }

                    if(this.gameState.messageBox.findByType((byte)3) != null) {
                        textLines++;
                    }

                    // It moves left when no log line is under it.
                    int timerX = textLines < 1 ? 163 : 180;
                    int timerY = 296 - textLines * Config.lineHeight - 14;
                    Draw.drawCountdown(remaining, this.graphics, timerX, timerY);
                }
            }

            boolean showCast = false;
            int castValue = 0;
            int castTotal = 0;
            if(this.gameState.selectedSlot != -1) {
                showCast = true;
                ActionGauge gauge;
                castValue = (gauge = (ActionGauge)this.gameState.slots[this.gameState.selectedSlot]).castProgress;
                castTotal = gauge.castTime;
            }

            // This counter pair overrides the selected slot's cast progress.
            if(GameSession.counterB < GameSession.counterA) {
                showCast = true;
                castValue = GameSession.counterB;
                castTotal = GameSession.counterA;
            }

            // castTotal > 0 keeps the width math from dividing by zero. At 30 of 60 the fill is 40
            // px of 80.
            if(showCast && castTotal > 0) {
                g.setColor(2893873);
                g.fillRect(80, 210, 82, 9);
                g.setColor(227010);
                g.fillRect(80, 211, 82, 7);
                g.setColor(1840132);
                g.fillRect(80, 212, 82, 5);
                g.setColor(225835);
                g.fillRect(80, 212, castValue * 80 / castTotal, 5);
                g.setColor(369210);
                g.fillRect(80, 213, castValue * 80 / castTotal, 3);
                g.setColor(3276179);
                g.fillRect(79, 214, castValue * 82 / castTotal, 1);
                Draw.drawRegion(g, Config.barCapImage, 0, 0, 10, 9, 0, 70, 210, this.fontSize);
                Draw.drawRegion(g, Config.barCapImage, 10, 0, 10, 9, 0, 160, 210, this.fontSize);
            }

            if(this.gameState.objectManager != null) {
                this.gameState.objectManager.paintOverlay(g, true);
            }

            if(this.mapIndex != 0 && this.barDuration != 0) {
                this.graphics.setColor(2893873);
                // The bar blinks red during the first 30 paints, 4 of every 6.
                if(this.barPos < 30 && this.barPos % 6 < 4) {
                    this.graphics.setColor(16711680);
                }

                this.graphics.fillRect(177, 13, 9, this.pageSize - 4);
                this.graphics.setColor(227010);
                this.graphics.fillRect(178, 13, 7, this.pageSize - 4);
                this.graphics.setColor(1840132);
                this.graphics.fillRect(179, 13, 5, this.pageSize - 4);
                if(this.mapIndex == 1) {
                    this.graphics.setColor(3276179);
                    // The bar spans 34 px, from y=13 to 47. barPos counts paints up to
                    // barDuration*10. Mode 1 shows the remainder shrinking from the top, mode 2
                    // fills from the bottom. With barDuration 3 and barPos 15, 15*34/30 = 17 px.
                    this.graphics.fillRect(179, 13 + this.barPos * 34 / (this.barDuration * 10), 5, 34 - this.barPos * 34 / (this.barDuration * 10));
                }

                if(this.mapIndex == 2) {
                    this.graphics.setColor(3276179);
                    this.graphics.fillRect(179, 47 - this.barPos * 34 / (this.barDuration * 10), 5, this.barPos * 34 / (this.barDuration * 10));
                }

                Draw.drawRegion(this.graphics, Config.barCapImage, 0, 0, 10, 9, 4, 177, 5, this.fontSize);
                Draw.drawRegion(this.graphics, Config.barCapImage, 10, 0, 10, 9, 4, 177, 5 + this.pageSize, this.fontSize);
                this.barPos++;
                // The bar ends after barDuration*10 paints, so its real length depends on the
                // paint rate. Resetting mapIndex hides it.
                if(this.barPos >= this.barDuration * 10) {
                    this.mapIndex = 0;
                    this.barPos = 0;
                }
            }

            if(this.gameState.heroRank > 0) {
                long secondsLeft;
                // heroRank is read as seconds counted from lastUpdateTime. Clearing it stops the
                // display from the next paint, but this paint still draws the value, which may be
                // 0 or less.
                if((secondsLeft = this.gameState.heroRank - (ImageLoader.now() - this.gameState.lastUpdateTime) / 1000L) < 1L) {
                    this.gameState.heroRank = 0;
                }

                // Both lines are right-aligned 2 px from the edge, in the band four lines above
                // the bottom bar.
                int textY = 296 - 4 * Config.lineHeight;
                String turnsText = "S\u00f4\u0301 l\u01b0\u01a1\u0323t" + this.gameState.turnCount + "/" + this.gameState.turnLimit;
                Draw.drawText(turnsText, 240 - Config.font.stringWidth(turnsText) - 2, textY - this.lineHeight, Config.defaultAnchor, -1, FontConfig.color, g);
                String remainingText = "Co\u0300n la\u0323i" + secondsLeft + "Gi\u00e2y";
                Draw.drawText(remainingText, 240 - Config.font.stringWidth(remainingText) - 2, textY, Config.defaultAnchor, -1, FontConfig.color, g);
            }

            if(this.gameState.mapPanel.countdownSeconds > 0L) {
                long secondsLeft;
                // Same countdown rule as above, measured from mapPanel.countdownStart.
                if((secondsLeft = this.gameState.mapPanel.countdownSeconds - (ImageLoader.now() - this.gameState.mapPanel.countdownStart) / 1000L) < 1L) {
                    this.gameState.mapPanel.countdownSeconds = 0L;
                }

                int textY = 296 - 4 * Config.lineHeight;
                String titleText = "Ca\u0301ch tr\u00e2\u0323n sau:";
                Draw.drawText(titleText, 240 - Config.font.stringWidth(titleText) - 2, textY - this.lineHeight, Config.defaultAnchor, -1, FontConfig.color, g);
                String remainingText = "Co\u0300n la\u0323i" + secondsLeft + "Gi\u00e2y";
                Draw.drawText(remainingText, 240 - Config.font.stringWidth(remainingText) - 2, textY, Config.defaultAnchor, -1, FontConfig.color, g);
            }
        }
    }

}
