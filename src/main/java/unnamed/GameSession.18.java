package unnamed;

import app.game.data.ItemTexts;
import app.game.data.QuestTexts;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Client-side session state plus the request builders and a few response handlers. Most senders
 * call setMode(MODE_ACTIVE) and then reuse the shared outPacket, so each one resets it before
 * writing.
 */
public final class GameSession {
    public MoveTarget gameData;
    public ChatPanel messageBox;
    public CharacterScreen screen;
    NetConnection connection2;
    Inventory inventory2 = new Inventory();
    EntityList objectManager = new EntityList(this);
    public SceneView sceneView;
    byte[] buffer = new byte[8];
    PlayerState player = new PlayerState();
    ReadBuffer readBuffer = new ReadBuffer();
    byte maxQuests = 0;
    EventQueue eventQueue;
    Vector pendingItems = new Vector<>();
    public static byte MODE_ACTIVE = 1;
    public static byte MODE_WAIT = 2;
    public int counter = 0;
    public byte mode2 = 0;
    public byte mode3 = 0;
    public static byte activeModeFlag = 1;
    public OutputPacket inPacket = new OutputPacket();
    public OutputPacket outPacket = new OutputPacket();
    public int playerId;
    public GuildInfo guildInfo;
    public ByteSource[] actionGauge3 = new ByteSource[21];
    public ByteSource[] slotsCopy = new ByteSource[21];
    public Hashtable cacheTable = new Hashtable<>();
    public SlotInfo actionGauge = new SlotInfo();
    public int slotCount = 20;
    public byte lastAction = -1;
    public int chatTick;
    public String playerName2;
    String statusText;
    public byte[] dataBytes;
    Vector messageQueue;
    public byte level;
    public static boolean debugMode = false;
    public String serverName;
    public byte faction;
    public PopupMenu dialog;
    public ReadBuffer dialogTree;
    public boolean alive;
    public Item2[] equipped;
    private byte flagE;
    int currentSlot;
    public TradeOffer activeTrade;
    private byte attackSlot;
    private byte attackerType;
    private byte attackCol;
    private byte attackRow;
    public byte sellCategory;
    private short cursorX;
    private short cursorY;
    private byte lastOpCode;
    private boolean busyFlag;
    private byte actionType2;
    public boolean isBoss;
    private boolean invitePending;
    public String[] itemLabels;
    private byte entryCount;
    public Vector menuEntries;
    public byte dialogAction;
    public byte choiceCode;
    public String[][] dialogPages;
    public String factionName;
    public String[] factionRanks;
    public int[][] levelCaps;
    public byte[] factionTiers;
    public byte action;
    public String itemName;
    public int itemId;
    public int quantity;
    public short skillBook;
    public boolean itemBound;
    public byte contactId;
    public byte[] payload;
    public byte lastTarget;
    public byte activeSlot2;
    public byte argByte2;
    private byte lastOption;
    byte outfitLevel;
    public byte level2;
    public byte actionValue;
    public byte currentDialogId;

    public final void sendItemAction(byte tab, byte slot) {
        OutputPacket packet = new OutputPacket();
        packet.reset();
        packet.write((byte) 0);
        packet.write(slot);
        this.send(46, packet.toByteArray());
    }

    public final boolean sendBlacklistAdd(boolean isAdd, String playerName) {
        this.outPacket.reset();
        this.outPacket.write(!isAdd);
        this.outPacket.write(playerName);
        this.messageBox.showMessage("\u0110a\u0303 g\u01b0\u0309i y\u00eau c\u00e2\u0300u cho va\u0300o danh sa\u0301ch \u0111en");
        return this.connection2.send(50, this.outPacket.toByteArray());
    }

    public final void sendBlacklistRemove(boolean isRemove, String playerName) {
        OutputPacket packet = new OutputPacket();
        packet.reset();
        packet.write(false);
        packet.write(playerName);
        this.messageBox.showMessage("\u0110a\u0303 g\u01b0\u0309i y\u00eau c\u00e2\u0300u cho va\u0300o danh sa\u0301ch \u0111en");
        this.send(50, packet.toByteArray());
    }

    public final boolean sendSkillUse() {
        this.setMode(MODE_ACTIVE);

        this.outPacket.reset();

        return this.connection2.send(49, this.outPacket.toByteArray());
    }

    public final byte countChangedEquipment() {
        byte count = 0;
        for (int i = 0; i < this.actionGauge3.length; i++) {

            // A slot counts only when classifySlot does not return -2 and its id or type differs
            // from the same index in slotsCopy. This test must stay identical to the one in
            // sendEquipmentChanges.
            if (classifySlot(this.actionGauge3[i]) != -2
                    && (this.actionGauge3[i].id != this.slotsCopy[i].id
                            || this.actionGauge3[i].type != this.slotsCopy[i].type)) {
                count++;
            }
        }
        return count;
    }

    public final boolean sendEquipmentChanges() {
        this.setMode(MODE_ACTIVE);

        this.outPacket.reset();


        // The count byte comes first and must equal the number of entries written below. With 21
        // slots it always fits in a byte.
        byte eqCount = this.countChangedEquipment();
        this.outPacket.write(eqCount);
        for (int i = 0; i < this.actionGauge3.length; i++) {


            // Each changed slot is sent as its index byte, then the type and id from slotsCopy,
            // not from actionGauge3.
            if (classifySlot(this.actionGauge3[i]) != -2
                    && (this.actionGauge3[i].id != this.slotsCopy[i].id
                            || this.actionGauge3[i].type != this.slotsCopy[i].type)) {
                this.outPacket.write((byte) i);
                this.outPacket.write((byte) this.slotsCopy[i].type);
                this.outPacket.write(this.slotsCopy[i].id);
            }
        }
        return this.connection2.send(34, this.outPacket.toByteArray());
    }

    public final boolean sendMoveTo(short mapId) {
        MoveTarget.actionCount2 = 0;

        this.setMode(MODE_ACTIVE);

        this.outPacket.reset();
        this.outPacket.write(mapId);
        // The second short is always 0 for a map move.
        this.outPacket.write((short) 0);
        this.currentSlot = mapId;
        return this.connection2.send(129, this.outPacket.toByteArray());
    }

    public final boolean sendMoveToXY(short posX, short posY) {
        MoveTarget.actionCount2 = 0;

        this.setMode(MODE_ACTIVE);

        this.outPacket.reset();
        this.outPacket.write(posX);
        this.outPacket.write(posY);
        this.currentSlot = posX;
        return this.connection2.send(129, this.outPacket.toByteArray());
    }

    public final boolean sendTradeOffer(byte param1, byte param2) {
        this.setMode(MODE_ACTIVE);

        this.outPacket.reset();
        // param2 goes out before param1.
        this.outPacket.write(param2);
        this.outPacket.write(param1);
        return this.connection2.send(24, this.outPacket.toByteArray());
    }

    public final boolean sendAttack(byte attackRow, byte attackCol, byte attackSlot, byte attackerType) {
        this.setMode(MODE_ACTIVE);

        this.outPacket.reset();
        this.outPacket.write(attackRow);
        this.outPacket.write(attackCol);
        this.outPacket.write(attackSlot);
        this.outPacket.write(attackerType);
        // The attack arguments are kept after sending.
        this.attackSlot = attackSlot;
        this.attackCol = attackCol;
        this.attackerType = attackerType;
        this.attackRow = attackRow;
        return this.connection2.send(263, this.outPacket.toByteArray());
    }

    public final boolean sendToggle(byte index, boolean flag) {
        this.setMode(MODE_ACTIVE);
        this.outPacket.reset();
        this.outPacket.write(index);
        this.outPacket.write(flag);
        return this.connection2.send(265, this.outPacket.toByteArray());
    }

    private void onSellResult() {
        this.setMode(MODE_WAIT);
        byte result = this.inPacket.readByte();
        this.sellCategory = this.inPacket.readByte();
        if (result == 1) {
            if (!this.inPacket.readBoolean()) {
                // The long is the new total balance. The message shows the gain against the old
                // balance, so player.money must be updated only after it is shown. For example,
                // 1000 going to 1500 shows 500.
                long money = this.inPacket.readLong();
                this.messageBox.showMessage(new StringBuffer().append("Ba\u0323n nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c")
                        .append(GameUtils.formatMoney(money - this.player.money)).toString());
                this.player.money = money;
                return;
            }
            // crafted items need an explicit confirmation before they are sold
            this.messageBox.showConfirm("V\u00e2\u0323t ph\u00e2\u0309m cho\u0323n la\u0300 \u0111a\u0303 co\u0301 ch\u00ea\u0301 ta\u0323o (c\u01b0\u01a1\u0300ng hoa\u0301, kha\u0309m na\u0323m). Xa\u0301c nh\u00e2\u0323n ba\u0301n? ",
                    265);
            return;
        }
        // sellCategory indexes ItemTexts.categoryNames unchecked, so the server must send a valid
        // category.
        this.messageBox.showMessage(new StringBuffer().append("Ba\u0323n kh\u00f4ng co\u0301").append(ItemTexts.categoryNames[this.sellCategory])
                .append("Trang bi\u0323 co\u0301 th\u00ea\u0309 ba\u0301n r\u00f4\u0300i").toString());
    }

    private void onOutfitUpdate() {
        this.outfitLevel = -1;
        // slot must be 0 to 7. slotOrder has eight entries and buffer is eight bytes long.
        byte slot = this.inPacket.readByte();
        byte state = this.inPacket.readByte();
        // maps the received slot number to the local outfit image index
        int[] slotOrder = {0, 2, 3, 6, 7, 1, 4, 5};
        this.buffer[slotOrder[slot]] = state;
        // State 1 loads the glow image and state 2 the plain one. Any other state drops both
        // images. outfitLevel ends at the state of the last active index scanned.
        for (int i = 0; i < this.buffer.length; i++) {
            if (this.buffer[i] == 1) {
                if (UiImages.glowOutfits[i] == null) {
                    UiImages.glowOutfits[i] = GameUtils.loadImage(new StringBuffer().append("/ui/outfit").append(i).append("y.png").toString());
                }
                this.outfitLevel = 1;
            } else if (this.buffer[i] == 2) {
                if (UiImages.outfits[i] == null) {
                    UiImages.outfits[i] = GameUtils.loadImage(new StringBuffer().append("/ui/outfit").append(i).append(".png").toString());
                }
                this.outfitLevel = 2;
            } else {
                UiImages.outfits[i] = null;
                UiImages.glowOutfits[i] = null;
            }
        }
        // The badge is loaded while any outfit index is active and released when none is.
        if (this.outfitLevel != -1) {
            if (UiImages.fullBadge == null) {
                UiImages.fullBadge = GameUtils.loadImage("/ui/b_full.png");
                return;
            }
        } else {
            UiImages.fullBadge = null;
        }
    }

    private void onEntityStateUpdate() {
        byte type = this.inPacket.readByte();
        int entityId = this.inPacket.readInt();
        byte state = this.inPacket.readByte();
        // The own player is matched by id before the entity list is searched. Ids found in neither
        // place are ignored.
        if (entityId == ((Actor) this.player).entityId) {
            ((Actor) this.player).stateFlag = state;
            return;
        }
        Actor actor;
        if ((actor = this.objectManager.find(entityId, type)) != null) {
            actor.stateFlag = state;
        }
    }

    public final boolean sendItemCombine(byte contactId, byte[] payload, byte mode) {
        this.setMode(MODE_ACTIVE);
        // contactId and payload stay set after the send returns.
        this.payload = payload;
        this.contactId = contactId;
        this.outPacket.reset();
        this.outPacket.write(((EntityListBase) this.objectManager).mapId);
        this.outPacket.write(((Actor) this.player).entityId);
        this.outPacket.write(mode);
        this.outPacket.write(contactId);
        // The length goes out as one signed byte, so the payload must be at most 127 bytes. For
        // example, a 200-byte payload casts to -56 and the loop then writes nothing.
        byte length = (byte) payload.length;
        this.outPacket.write(length);
        for (byte index = 0; index < length; index++) {
            this.outPacket.write(payload[index]);
        }
        return this.connection2.send(38, this.outPacket.toByteArray());
    }

    private boolean sendAttackTarget(int slotIndex, int targetId, byte targetType) {
        this.setRenderLock(false);
        this.outPacket.reset();
        this.outPacket.write(targetId);
        this.outPacket.write(targetType);
        Player target;
        if ((target = this.objectManager.find(targetId, targetType)) != null) {
            this.outPacket.write(target.tileX);
            this.outPacket.write(target.tileY);
        } else {
            this.outPacket.write((short) 0);
            this.outPacket.write((short) 0);
        }
        this.outPacket.write((byte) 1);
        this.outPacket.write(((Actor) this.player).areaId);
        this.outPacket.write(this.player.direction);
        // slotIndex -1 sends actionGauge's id with the player's own tile. Any other index sends
        // that slot's id with the stored cursor position.
        if (slotIndex == -1) {
            this.outPacket.write((short) ((ByteSource) this.actionGauge).id);
            this.outPacket.write(((Player) this.player).tileX);
            this.outPacket.write(((Player) this.player).tileY);
        } else {
            this.outPacket.write((short) this.actionGauge3[slotIndex].id);
            this.outPacket.write(this.cursorX);
            this.outPacket.write(this.cursorY);
        }
        // From stage 8 on, -1 is sent in place of the player's stance.
        if (ClientState.stage >= 8) {
            this.outPacket.write((byte) -1);
        } else {
            this.outPacket.write((byte) ((Actor) this.player).stance);
        }
        return this.connection2.send(136, this.outPacket.toByteArray());
    }

    /**
     * Returns the tile offset tiles ahead of the entity in its facing direction: 0 is -Y, 2 is +Y,
     * 3 is -X and 1 is +X. For example, tile (10,5) facing 3 with offset 2 gives (8,5). Any other
     * direction returns {0,0}.
     */
    private static short[] computeSpawnOffset(Entity entity, short offset) {
        short[] pos = new short[2];
        if (entity.direction == 0) {
            pos[1] = (short) (((Player) entity).tileY - offset);
            pos[0] = ((Player) entity).tileX;
        } else if (entity.direction == 2) {
            pos[1] = (short) (((Player) entity).tileY + offset);
            pos[0] = ((Player) entity).tileX;
        } else if (entity.direction == 3) {
            pos[0] = (short) (((Player) entity).tileX - offset);
            pos[1] = ((Player) entity).tileY;
        } else if (entity.direction == 1) {
            pos[0] = (short) (((Player) entity).tileX + offset);
            pos[1] = ((Player) entity).tileY;
        }
        return pos;
    }

    public final boolean sendShopAction(byte param1, byte param2) {
        this.setMode(MODE_ACTIVE);
        this.outPacket.reset();
        this.outPacket.write(param1);
        this.outPacket.write(param2);
        return this.connection2.send(40, this.outPacket.toByteArray());
    }

    public final boolean sendSkillTarget(byte skillIndex, int slot) {
        // Skill index -1 is sent without switching to MODE_ACTIVE.
        if (skillIndex != -1)
            this.setMode(MODE_ACTIVE);
        this.lastOpCode = skillIndex;
        this.outPacket.reset();
        this.outPacket.write(skillIndex);
        this.outPacket.write((short) slot);
        this.outPacket.write(this.objectManager.regionId);
        return this.connection2.send(131, this.outPacket.toByteArray());
    }

    public final boolean sendSkillAt(byte category, byte subCategory, int slotIndex) {
        return sendSkillWithLevel(category, subCategory, slotIndex, 0);
    }

    public final boolean sendSkillWithLevel(byte invTab, byte value, int target, int flags) {
        this.busyFlag = false;
        this.actionType2 = invTab;
        MoveTarget.actionCount2 = 0;
        this.setMode(MODE_ACTIVE);

        this.outPacket.reset();
        // the action type shares its byte with the flags in the high nibble
        this.outPacket.write((byte) (invTab + (flags << 4)));
        // action and the itemName, itemId, quantity, itemBound and skillBook fields keep a copy of
        // what was requested. They stay set after the send returns.
        this.action = value;
        // For invTab 0, value is the inventory tab (0 to 5) and target is the slot within it. The
        // slot counts only when it is below that tab's count and holds an item.
        if (invTab == 0) {
            byte slot = (byte) target;
            byte tab = value;
            GameSession gameSession = this;
            Item2 item1 = null;
            if (tab == 0) {
                if (slot < gameSession.inventory2.tab0Count && gameSession.inventory2.tab0Items[slot] != null) {
                    item1 = gameSession.inventory2.tab0Items[slot];
                }
            } else if (tab == 1) {
                if (slot < gameSession.inventory2.tab1Count && gameSession.inventory2.tab1Items[slot] != null) {
                    item1 = gameSession.inventory2.tab1Items[slot];
                }
            } else if (tab == 4) {
                if (slot < gameSession.inventory2.tab4Count && gameSession.inventory2.tab4Items[slot] != null) {
                    item1 = gameSession.inventory2.tab4Items[slot];
                }
            } else if (tab == 3) {
                if (slot < gameSession.inventory2.tab3Count && gameSession.inventory2.tab3Items[slot] != null) {
                    item1 = gameSession.inventory2.tab3Items[slot];
                }
            } else if (tab == 2) {
                if (slot < gameSession.inventory2.tab2Count && gameSession.inventory2.tab2Items[slot] != null) {
                    item1 = gameSession.inventory2.tab2Items[slot];
                }
            } else if (tab == 5) {
                if (slot < gameSession.inventory2.tab5Count && gameSession.inventory2.tab5Items[slot] != null) {
                    item1 = gameSession.inventory2.tab5Items[slot];
                }
            }
            // item stays null for a tab outside 0 to 5, a slot past the tab's count, or an empty
            // slot.
            Item2 item = item1;
            this.busyFlag = true;

            this.outPacket.write(value);
            this.outPacket.write((byte) target);

            this.itemName = item.getName();
            this.itemId = item.id;
            this.quantity = item.quantity;
            this.itemBound = item.bound;
            this.skillBook = item.skillBook;
        } else if (invTab == 1) {
            this.busyFlag = true;

            this.outPacket.write((byte) target);

            Item2 item2 = this.player.bodyItems[(byte) target];
            this.itemName = item2.getName();
            this.itemId = item2.id;
            this.quantity = item2.quantity;
            this.itemBound = item2.bound;
            this.skillBook = item2.skillBook;
        } else if (invTab == 12) {
            this.busyFlag = true;

            this.outPacket.write(target);
            this.outPacket.write(value);
        } else if (invTab == 2) {
            this.busyFlag = true;

            this.outPacket.write((byte) target);

            Item2 item3 = this.equipped[(byte) target];
            this.itemName = item3.getName();
            this.itemId = item3.id;
            this.quantity = item3.quantity;
            this.itemBound = item3.bound;
            this.skillBook = item3.skillBook;
        } else if (invTab == 3) {
            // sent without a payload
        } else if (invTab == 4) {
            this.action = value;

            this.outPacket.write(value);

            this.outPacket.write(target);
        } else if (invTab == 5) {

            this.outPacket.write(target);
        } else if (invTab == 6) {

            this.outPacket.write(target);
            this.outPacket.write(value);
        } else if (invTab == 7) {
            this.busyFlag = true;
            this.action = 0;

            this.outPacket.write(value);

            this.outPacket.write(target);
        } else if (invTab == 8) {
            this.busyFlag = true;

            // For invTab 8, value 0 picks from myItems and 1 from theirs. Any other value leaves
            // item null, so nothing is cached, but the packet is still sent.
            Item2 item = null;
            if (value == 0)
                item = this.activeTrade.myItems[target];
            else if (value == 1)
                item = this.activeTrade.theirItems[target];
            if (item != null) {
                this.action = item.tab;
                this.itemName = item.getName();
                this.itemId = item.id;
                this.quantity = item.quantity;
                this.itemBound = item.bound;
                this.skillBook = item.skillBook;
            }

            this.outPacket.write(value);

            this.outPacket.write((byte) target);
        } else if (invTab == 9) {
            // sent without a payload
        } else if (invTab == 10) {

            this.outPacket.write(this.gameData.itemIndex2);

            this.outPacket.write((byte) target);
        } else if (invTab == 11) {
            this.outPacket.write(this.playerId);
            this.outPacket.write(this.flagE);
            this.outPacket.write(target);
        }
        return this.connection2.send(43, this.outPacket.toByteArray());
    }

    public final boolean sendSkillWithPos(byte actionType, int slotIndex, int flag) {
        this.busyFlag = true;
        MoveTarget.actionCount2 = 0;
        this.setMode(MODE_ACTIVE);
        this.outPacket.reset();
        this.action = actionType;

        // Shares opcode 43 with sendSkillWithLevel, using action type 9 in the first byte. Here it
        // carries a payload, whereas sendSkillWithLevel sends type 9 with none.
        this.outPacket.write((byte) 9);
        this.outPacket.write(actionType);
        this.outPacket.write(slotIndex);
        this.outPacket.write(flag);
        return this.connection2.send(43, this.outPacket.toByteArray());
    }

    public final boolean sendPair(int sessionId, int slotIndex) {
        this.setMode(MODE_ACTIVE);

        this.outPacket.reset();
        this.outPacket.write(sessionId);

        this.outPacket.write(slotIndex);
        return this.connection2.send(223, this.outPacket.toByteArray());
    }

    public final boolean sendItemSelect(Item2 item) {
        this.busyFlag = false;
        MoveTarget.actionCount2 = 0;
        this.setMode(MODE_ACTIVE);
        this.outPacket.reset();
        // Action type 4 on opcode 43, followed by the item's tab and index.
        this.outPacket.write((byte) 4);
        this.outPacket.write(item.tab);
        this.outPacket.write(item.index);
        this.action = item.tab;
        this.itemName = item.getName();
        this.itemId = item.id;
        this.quantity = item.quantity;
        this.itemBound = item.bound;
        this.skillBook = item.skillBook;

        this.gameData.dialogOpen = true;

        return this.connection2.send(43, this.outPacket.toByteArray());
    }

    public final void setRenderLock(boolean locked) {
        if (locked) {
            this.player.renderLock = 1;
            this.player.updateRender();
            return;
        }
        // On unlock, the render update runs while the lock is still set, and only then is it
        // cleared. If the player was not locked, nothing happens.
        if (this.player.renderLock != 0) {
            this.player.updateRender();
            this.player.renderLock = 0;
        }
    }

    public final boolean sendEnterMap(int playerId) {
        this.alive = true;
        // The render lock is released and the player reset to the idle action and animation before
        // entering the map.
        this.setRenderLock(false);
        this.player.setAction((byte) 0);
        this.player.setAnimation((byte) 0, this.player.direction);

        this.outPacket.reset();
        this.outPacket.write(playerId);
        this.playerId = playerId;
        return this.connection2.send(120, this.outPacket.toByteArray());
    }

    public final boolean sendDialogChoice(int npcId, byte value) {
        this.dialogAction = value;
        if (this.dialogAction != 0) {
            // Any nonzero dialog action clears alive before the dialog is handled.
            this.alive = false;
        }
        // Goes to the server when there is no cached dialog tree, the menu is empty, or this NPC
        // is not cached. Otherwise the dialog is built locally and true is returned without
        // sending anything.
        if (this.dialogTree == null || this.menuEntries.size() <= 0 || !this.dialogTree.contains(npcId)) {

            this.outPacket.reset();
            this.outPacket.write(npcId);
            return this.connection2.send(118, this.outPacket.toByteArray());
        } else {

            NetPacket npcData;
            // MoveTarget.selectedIndex must be a valid index into menuEntries at this point.
            MenuEntry menuItem = (MenuEntry) this.menuEntries
                    .elementAt(MoveTarget.selectedIndex);
            // the cached quest text is chosen by the quest state and the selected menu entry
            if ((npcData = (NetPacket) this.dialogTree.entries.get(String.valueOf(npcId)))
                    .status == 1) {

                this.faction = 0;
                this.dialogPages = npcData.startText;
                this.dialog = npcData.startMenu;
            } else if (menuItem.code == -1) {

                this.faction = 3;
                this.dialogPages = npcData.progressText;
                this.dialog = npcData.progressMenu;
            } else if (menuItem.code == -100) {

                this.faction = -100;
                this.dialogPages = npcData.progressText;
                this.dialog = npcData.progressMenu;
            } else if (menuItem.code == -4) {

                this.faction = 0;
                this.dialogPages = npcData.startText;
                this.dialog = npcData.startMenu;
            } else if (menuItem.code == -2) {

                this.faction = 2;
                this.dialogPages = npcData.finishText;
                this.dialog = npcData.finishMenu;
            }
            this.factionRanks = npcData.rankNames;
            this.levelCaps = npcData.requirements;
            this.factionTiers = npcData.tiers;

            // Actions 0 and -2 only set the cursor. Action -1 opens state 7 from its first page.
            switch (this.dialogAction) {
                case -2:
                case 0: {
                    this.gameData.setCursor((short) 40);
                    MoveTarget.actionCount2 = 0;
                    break;
                }
                case -1: {
                    this.gameData.state = 7;
                    this.gameData.hoverIndex = 0;
                    this.gameData.subState = 0;
                    this.gameData.pageIndex2 = 0;
                    break;
                }
                default:
                    break;
            }
            return true;
        }
    }

    public final boolean sendQuestAccept(int param1) {
        // isBoss is raised before sending, so repeat calls return true without sending another
        // request.
        if (this.isBoss) {
            return true;
        }
        // The request is refused when the number of cached quests has reached maxQuests.
        if (this.readBuffer.entries.size() >= this.maxQuests) {
            this.messageBox.showMessage(
                    "Nhi\u00ea\u0323m vu\u0323 ba\u0323n \u0111\u00e2\u0300y, kh\u00f4ng th\u00ea\u0309 nh\u00e2\u0323n ti\u00ea\u0301p");
            return false;
        }
        // Movement is stopped and the position synced before the request, so the server sees the
        // player standing still.
        this.player.setAction((byte) 0);
        ((Actor) this.player).moveTimer = 0;
        this.player.setAnimation((byte) 0, this.player.direction);
        this.syncPosition(0, 0, (int) this.player.direction);
        this.isBoss = true;

        this.outPacket.reset();
        this.outPacket.write(param1);
        return this.connection2.send(122, this.outPacket.toByteArray());
    }

    public final boolean sendQuestStatus(int param1) {
        this.outPacket.reset();
        this.outPacket.write(this.playerId);
        this.outPacket.write(param1);
        return this.connection2.send(121, this.outPacket.toByteArray());
    }

    public final boolean sendQuestReward(int param1, int param2, byte param3) {
        // invitePending works as the same kind of one-shot guard as isBoss in sendQuestAccept.
        if (this.invitePending) {
            return true;
        }
        this.invitePending = true;
        this.player.setAction((byte) 0);
        ((Actor) this.player).moveTimer = 0;
        this.player.setAnimation((byte) 0, this.player.direction);

        this.syncPosition(0, 0, (int) this.player.direction);

        this.outPacket.reset();
        this.outPacket.write(param1);
        this.outPacket.write(param2);
        this.outPacket.write(param3);
        return this.connection2.send(123, this.outPacket.toByteArray());
    }

    public final boolean sendQuestAbandon(int param1) {
        this.outPacket.reset();
        this.outPacket.write(param1);
        return this.connection2.send(124, this.outPacket.toByteArray());
    }

    public final boolean sendNpcTalk(int msgId) {
        NetPacket npcData;
        // Without a cached entry for msgId, the request goes to the server. Otherwise the dialog
        // opens locally and nothing is sent.
        if (this.dialogTree == null || !this.dialogTree.contains(msgId)) {

            this.outPacket.reset();
            this.outPacket.write(msgId);
            return this.connection2.send(126, this.outPacket.toByteArray());
        } else {
            npcData = (NetPacket) this.dialogTree.entries.get(String.valueOf(msgId));
            this.mode2 = 0;


            this.choiceCode = npcData.category;
            this.dialog = npcData.startMenu;
            // For example, level label 5, title T and task type 0 give "[5]T[" followed by
            // QuestTexts.taskNames[0] and "]".
            this.factionName = new StringBuffer().append("[").append(npcData.levelLabel).append("]").append(npcData.title).append("[")
                    .append(QuestTexts.taskNames[npcData.taskType]).append("]").toString();
            this.factionRanks = npcData.rankNames;
            this.levelCaps = npcData.requirements;
            this.factionTiers = npcData.tiers;

            // mode2 is set to 0 just above, so this block runs whenever a cached entry is used.
            if (this.mode2 == 0) {
                this.gameData.state = 4;
                this.gameData.busy = true;
                MoveTarget.actionCount2 = 0;
                this.gameData.pageIndex2 = 0;
                this.gameData.subState = 0;
                this.gameData.tabIndex = 0;
            }
            return true;
        }
    }

    public final boolean sendTileAction(byte param1, byte param2, byte param3) {
        // activeSlot2 and argByte2 are kept for sendTileActionEx, which sends them again.
        this.activeSlot2 = param1;
        this.argByte2 = param2;
        this.setMode(MODE_ACTIVE);

        this.outPacket.reset();
        this.outPacket.write(param1);
        this.outPacket.write(param2);
        this.outPacket.write(param3);
        MoveTarget.actionCount2 = 0;
        this.lastTarget = param2;
        return this.connection2.send(152, this.outPacket.toByteArray());
    }

    public final boolean sendTileActionEx(byte param1, byte param2, byte param3) {
        this.setMode(MODE_ACTIVE);

        this.outPacket.reset();
        // Relies on the values stored by the latest sendTileAction.
        this.outPacket.write(this.activeSlot2);
        this.outPacket.write(this.argByte2);
        this.outPacket.write((byte) 0);
        this.outPacket.write(param2);
        this.outPacket.write(param3);
        return this.connection2.send(154, this.outPacket.toByteArray());
    }

    public final boolean sendOption(byte param1) {
        this.lastOption = param1;
        this.setMode(MODE_ACTIVE);
        this.outPacket.reset();
        this.outPacket.write(param1);
        return this.connection2.send(155, this.outPacket.toByteArray());
    }

    public final boolean sendItemMove(byte param1, short param2) {
        this.setMode(MODE_ACTIVE);

        this.outPacket.reset();
        this.outPacket.write(param1);
        this.outPacket.write(param2);
        return this.connection2.send(156, this.outPacket.toByteArray());
    }

    public final boolean sendStatsRequest() {
        this.setMode(MODE_ACTIVE);

        this.outPacket.reset();
        this.outPacket.write(this.playerId);
        return this.connection2.send(73, this.outPacket.toByteArray());
    }

    public final boolean sendLogout2() {
        this.setMode(MODE_ACTIVE);

        this.outPacket.reset();
        this.outPacket.write(this.playerId);
        return this.connection2.send(78, this.outPacket.toByteArray());
    }

    public final boolean sendBulkData(byte contactId, byte[] payload) {
        this.setMode(MODE_ACTIVE);

        this.outPacket.reset();
        this.outPacket.write(contactId);
        // Same one-byte length rule as sendItemCombine: payloads over 127 bytes wrap to a negative
        // length.
        byte length = (byte) payload.length;
        this.outPacket.write(length);
        for (byte index = 0; index < length; index++) {
            this.outPacket.write(payload[index]);
        }
        this.contactId = contactId;
        this.payload = payload;
        return this.connection2.send(79, this.outPacket.toByteArray());
    }

    public final boolean sendRawData(byte[] payload) {
        this.payload = payload;
        this.setMode(MODE_ACTIVE);

        this.outPacket.reset();
        // Same one-byte length rule: a payload over 127 bytes wraps to a negative length.
        byte length = (byte) payload.length;
        this.outPacket.write(length);
        for (byte index = 0; index < length; index++) {
            this.outPacket.write(payload[index]);
        }
        return this.connection2.send(80, this.outPacket.toByteArray());
    }
}
