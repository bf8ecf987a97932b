package unnamed;
import java.util.Hashtable;
import java.util.Vector;

public final class GameController {
    private static byte downloadMode = 0;
    public GameData gameData;
    public Connection connection;
    public MessageBox messageBox;
    public Menu menu;
    public Settings settings;
    NetworkClient connection2;
    SessionData sessionData = new SessionData();
    ObjectManager objectManager = new ObjectManager(this);
    public Screen screen;
    Player player = new Player();
    private static int trackedId;
    public static byte secondaryState = 2;
    public int level = 0;
    public byte gameState;
    public static byte initialState = 1;
    public Packet reader = new Packet();
    public Packet outPacket = new Packet();
    public GamePanel panel;
    public boolean waiting = false;
    private int lastActorId;
    private byte lastActionType;
    boolean busy = false;
    public byte menuIndex;
    public String playerName;
    public byte[] dataIds;
    Vector itemList;
    public byte classId;
    public Vector messages;
    byte trackedOption;
    private int cursorIndex;
    public byte status;
    private int receivedBytes;
    private String lastMessage;
    String message;
    public Hashtable friends;
    private int exp;
    public int progress;
    public String guildName;
    private short counter2;
    byte col;
    int[][] grid;
    public byte row;
    boolean extraFlags;
    byte flagBits;
    public byte optionId;
    public Hashtable allyIds;
    private static boolean respawnPending;
    private int lastCommand;
    private long[] timestamps;
    private int clientIndex;
    private ChatMessage pendingEvent;
    public short protocolVersion;
    public Vector[] channels;
    private Vector logs;
    public int mapIndex;
    Request pendingRequest;
    DialogBox dialogBox;
    ChatPanel chatPanel;
    boolean challengeActive;
    public byte avatarId;
    EventLog eventLog;
    public byte soundLevel;
    public byte musicLevel;
    public byte vibrationMode;
    public byte languageId;
    public byte graphicsLevel;
    public byte autoAttack;
    public byte showNames;
    public byte showDamage;
    public byte autoPickup;
    byte chatFilter;
    public byte keyLayout;
    public byte screenMode;

    private void applyUnitUpdates() {
        int id1 = 0;
        Actor en = null;
        byte dataRemaining = reader.readByte();
        boolean dataFlag = (dataRemaining & 1) != 0;

        int id = reader.readInt();
        byte mode = reader.readByte();
        int oldId1 = reader.readInt();
        byte mode2 = reader.readByte();
        reader.readShort();
        byte typeFlags = reader.readByte();
        short[] coords = new short[2];
        // Coordinates are on the wire only for type flags 0 and 1. For any other flag nothing is
        // read and both stay 0, so the read order must match the sender.
        if (typeFlags == 0 || typeFlags == 1) {
            coords[0] = reader.readShort();
            coords[1] = reader.readShort();

        }
        int hp = reader.readInt();
        int mp = reader.readInt();
        byte hpPct = reader.readByte();
        byte mpPct = reader.readByte();
        boolean extraDataFlag;
        if (mode == 3 && ((Creature) player).objectId == id)
            extraDataFlag = Globals.isEnabled((byte) 2, (byte) 5);
        else
            extraDataFlag = Globals.isEnabled((byte) 2, (byte) 4);


        // The attack result is read before any entity lookup so the stream stays aligned even when
        // the attacker is not found.
        AttackResult extra = new AttackResult((byte) 1);
        extra.readFrom(reader);
        extra.hasChanges = extraDataFlag;

        en = (Actor) objectManager.findEntity(id, mode);
        if (en != null) {
            if (typeFlags == 1)
                en.cellCounts = coords;
            else if (typeFlags == 0)
                en.offset = en.computeOffset(coords[0], coords[1], false);
            if (mode == 2) {
                ((Monster) en).refreshEnemy();
            }
            if (en.alive) {
                id1 = 1;
                if (mode == 3 && ((Creature) player).objectId == id) {
                    if (en.state != 1 && en.stateValue != mpPct)
                        en.setFrame(hpPct, mpPct);
                } else {
                    en.setFrame(hpPct, mpPct);
                }

            }
        }

        Actor p2 = (Actor) objectManager
                .findEntity(oldId1, mode2);
        // A slot is added even when the secondary actor is missing or dead, so this entry always
        // keeps its position in the list.
        if (p2 != null && p2.alive) {
            extra.entries.addElement(p2);
        } else {
            extra.entries.addElement(null);
        }

        byte count = reader.readByte();
        boolean bl11 = false;
        for (int j = 0; j < count; j++) {
            byte b5 = 0;
            int j2 = reader.readInt();
            byte mode3 = reader.readByte();
            // Marks that the attacker is also among its own targets. In that case the header hp
            // and mp are not applied at the end.
            if ((id == j2) && (mode == mode3))
                bl11 = true;
            byte effect = reader.readByte();
            int speed = reader.readInt();
            int delay = reader.readInt();
            int mode4 = reader.readInt();
            int type = reader.readInt();
            byte called = reader.readByte();
            String textMsg = "";
            // The text field is present only when the flag is 1 and the attacker mode is 8 or 3.
            // Skipping this condition would misalign every later field.
            if (called == 1) {
                if ((mode == 8) || (mode == 3)) {
                    textMsg = reader.readString();
                }
            }
            if (((j2 == ((Creature) player).objectId) && (mode3 == 3))) {
                // When the local player loses hp to some other unit, the attacker becomes the
                // target, but only while the player is targeting itself and busyCount is 0.
                if ((mode4 < this.player.hp) && ((id != j2) || (mode != mode3))) {
                    if (en != null) {
                        if ((protocolVersion == 0x15) || (protocolVersion == 0x1e)) {
                            messageBox.addLine("Chu\u0301 y\u0301! Ba\u0323n \u0111ang nh\u00e2\u0323n"
                                    + ((Creature) en).nickname + "T\u00e2\u0301n c\u00f4ng");
                        }
                    }
                    if (((objectManager.targetId == ((Creature) player).objectId))
                            && (objectManager.targetMode == 3)) {
                        if (player.busyCount == 0) {
                            objectManager.targetId = id;
                            objectManager.targetMode = mode;
                        }
                    }
                }
            }
            Actor en1 = (Actor) objectManager
                    .findEntity(j2, mode3);
            setEntityState(en1, mode3);
            if (en1 != null) {
                if (en1.alive) {
                    extra.entries.addElement(en1);
                }
                short topY = ((MapObject) en1).topY;
                // Hit effects are shown when the target or the attacker is the local player or an
                // ally, or when a mode 8 attacker's id equals player.dropRate.
                boolean isCurrentPlayer = (mode3 == 3 && (j2 == ((Creature) player).objectId || this.allyIds
                        .containsKey(String.valueOf(j2)))) || (mode == 3 && (id == ((Creature) player).objectId || this.allyIds
                        .containsKey(String.valueOf(id)))) || (mode == 8 && id == this.player.dropRate);
                if (isCurrentPlayer) {
                    b5 = 1;
                    if (mode == 3 && id != ((Creature) player).objectId) {
                        // Hits dealt by an ally other than the player are hidden unless option (2,
                        // 2) is on.
                        if ((this.allyIds.containsKey(String.valueOf(id)))
                                && (!Globals.isEnabled((byte) 2, (byte) 2))) {
                            b5 = 0;
                        }
                    }
                    if (b5 != 0) {
                        if (effect == 0) {
                            en1.applyBasicEffect(((MapObject) en1).posX,
                                    topY, -1, mode);
                        } else if (effect == 4) {

                            // Effect 4 shows speed and delay separately. Positive values are drawn
                            // one tile higher through applyEffectA, and negative ones are negated
                            // and passed to applyEffectB.
                            if (speed > 0) {
                                en1.applyEffectA(speed,
                                        ((MapObject) en1).posX, (short) (topY - Globals.tileSize), -1, mode);
                            } else if (speed < 0) {
                                en1.applyEffectB(-speed,
                                        ((MapObject) en1).posX, topY, (byte) 1, (byte) 2, -1, mode);
                            }
                            if (delay < 0) {
                                en1.applyEffectB(-delay,
                                        ((MapObject) en1).posX, topY, (byte) 1, (byte) 1, -1, mode);
                            } else if (delay > 0) {
                                en1.applyEffectA(delay,
                                        ((MapObject) en1).posX, (short) (topY - Globals.tileSize), -1, mode);
                            }
                        } else if (effect == 1) {
                            en1.applyEffectC(
                                    ((MapObject) en1).posX, topY,
                                    -1, mode);
                        } else if (effect == 2) {
                            en1.applyEffectD(
                                    ((MapObject) en1).posX, topY,
                                    -1, mode);
                        } else if (effect == 3) {
                            en1.applyEffectE(
                                    ((MapObject) en1).posX, topY,
                                    -1, mode);
                        } else if (effect == 6) {
                            en1.applyEffectF(
                                    ((MapObject) en1).posX, topY,
                                    -1, mode);
                        } else if (effect == 8) {
                            en1.applyEffectG(
                                    ((MapObject) en1).posX, topY,
                                    -1, mode);
                        } else if (effect == 7) {
                            en1.applyEffectH(
                                    ((MapObject) en1).posX, topY,
                                    -1, mode);
                        } else if (effect == 9) {
                            en1.applyEffectI(
                                    ((MapObject) en1).posX, topY,
                                    -1, mode);
                        } else if (effect == 10) {
                        } else {
                            if (speed > 0) {
                                en1.applyEffectB(speed,
                                        ((MapObject) en1).posX, topY, (byte) -1, (byte) 0, -1, mode);
                            } else if (speed < 0) {
                                en1.applyEffectB(-speed,
                                        ((MapObject) en1).posX, topY,
                                        (byte) 1, (byte) 2, -1, mode);
                            }
                        }
                        // For the local player, the delay value is also shown with variant 1 when
                        // negative or 3 when positive.
                        if ((mode3 == 3)
                                && (j2 == ((Creature) player).objectId)) {
                            if (delay < 0) {
                                en1.applyEffectB(-delay,
                                        ((MapObject) en1).posX, topY, (byte) 1, (byte) 1, -1, mode);
                            } else if (delay > 0) {
                                en1.applyEffectB(delay,
                                        ((MapObject) en1).posX, topY, (byte) 1, (byte) 3, -1, mode);
                            }
                        }
                    }
                }
                // The new hp is stored whether or not any effect was drawn.
                en1.hp = mode4;
                en1.setSpeed(type);
                updateActorState(en1);
                // Targets still above 0 hp are done here, and the rest of the loop handles a
                // death.
                if (mode4 > 0)
                    continue;
                // Clamps negative hp to 0.
                en1.hp = 0;
                if ((id == trackedId) && Globals.optionFlags[2][5]) {
                    objectManager.trackedKill = true;
                }
                // The local player's death builds the death message from the attacker's name and
                // lastMessage, then clears turn state and reloads the character.
                if ((mode3 == 3)
                        && (j2 == ((Creature) player).objectId)) {
                    Actor actor = (Actor) objectManager
                            .findEntity(id, mode);
                    if (actor != null) {
                        String head = null;
                        if ((mode == 3)
                                || (mode == 8)) {
                            head = "Ba\u0323n bi\u0323" + textMsg
                                    + ((Creature) actor).nickname
                                    + "Ch\u00ea\u0301t r\u00f4\u0300i";
                        } else {
                            head = "Ba\u0323n bi\u0323" + ((Creature) actor).nickname
                                    + "Ch\u00ea\u0301t r\u00f4\u0300i";
                        }
                        message = head + lastMessage;
                    } else
                        message = lastMessage;
                    message += " N\u00ea\u0301u kh\u00f4ng th\u01b0\u0323c hi\u00ea\u0323n thao ta\u0301c na\u0300o, sau 10s h\u00ea\u0323 th\u00f4\u0301ng t\u01b0\u0323 \u0111\u00f4\u0323ng ng\u0103\u0301t li\u00ean k\u00ea\u0301t tro\u0300 ch\u01a1i cu\u0309a ba\u0323n.";
                    resetTurnState();
                    waiting = false;
                    snapshotRound();
                    reloadCharacter();
                } else {
                    // Another unit's death ends the turn if it was the last actor and drops it as
                    // the target if it was targeted.
                    if ((j2 == lastActorId)
                            && (mode3 == lastActionType)) {
                        resetTurnState();
                    }
                    if ((j2 == this.objectManager.targetId)
                            && (mode3 == this.objectManager.targetMode)) {
                        this.objectManager.clearTarget();
                        this.objectManager.targetView.waiting = false;
                    }
                }
                // The bounds are strict. Only a unit inside them plays the death pose on layer 2,
                // and anything else is hidden on layer 0.
                if ((((MapObject) en1).posX > this.objectManager.minX)
                        && (((MapObject) en1).posX < this.objectManager.maxX)
                        && (((MapObject) en1).posY > this.objectManager.minY)
                        && (((MapObject) en1).posY < this.objectManager.maxY)) {
                    en1.setPose((byte) 2);
                    en1.setFrame((byte) 4,
                            ImageLoader.loadImage(
                                    en1, this.objectManager
                                            .findEntity(id, mode)));
                    en1.setLayer((byte) 2);
                } else {
                    en1.setLayer((byte) 0);
                    en1.setFrame((byte) 0,
                            en1.stateValue);
                    en1.visibleFlag = false;
                }
            }
        }
        // The header hp and mp are applied to the attacker only when it was not in the target
        // list.
        if (!bl11) {
            Actor t = (Actor) this.objectManager
                    .findEntity(id, mode);
            if (t != null) {
                t.hp = hp;
                t.mp = mp;
                updateActorState(t);
                if (t.hp > 0) {
                } else {
                    t.hp = 0;
                    // Unlike the death inside the loop, the local player's death here does not
                    // reload the character.
                    if ((mode == 3)
                            && (id == ((Creature) player).objectId)) {
                        resetTurnState();
                        this.waiting = false;
                        snapshotRound();
                    } else {
                        if ((id == lastActorId)
                                && (mode == lastActionType)) {
                            resetTurnState();
                        }
                        if ((id == this.objectManager.targetId)
                                && (mode == this.objectManager.targetMode)) {
                            this.objectManager.clearTarget();
                            this.objectManager.targetView.waiting = false;
                        }
                    }
                    if ((((MapObject) t).posX > this.objectManager.minX)
                            && (((MapObject) t).posX < this.objectManager.maxX)
                            && (((MapObject) t).posY > this.objectManager.minY)
                            && (((MapObject) t).posY < this.objectManager.maxY)) {
                        t.setPose((byte) 2);
                        t.setFrame(
                                (byte) 4, t.stateValue);
                        t
                                .setLayer((byte) 2);
                    } else {
                        t.setLayer((byte) 0);
                        t.setFrame(
                                (byte) 0, t.stateValue);
                        t.visibleFlag = false;
                    }
                }
            }
        }
        // The attack result is attached when the attacker was found alive, or whenever bit 0 of
        // the first byte is set.
        if ((id1 != 0) || (dataFlag)) {
            Actor atk = (Actor) objectManager
                    .findEntity(id, mode);
            if (atk != null) {
                atk.attachBuffer(extra);
            }
        }
        Player p = null;
        if (mode == 3) {
            p = (Player) objectManager.findEntity(
                    id, mode);
            if (p != null) {
                p.applyStatus();
            }
        }
    }

    private void showChallengeRequest() {
        boolean boolType = reader.readBoolean();
        // True carries a challenger id and name and shows a prompt with code 114 holding that id.
        // False carries only a name.
        if (boolType) {
            int duelId = reader.readInt();
            String duelName = reader.readString();
            String msg = duelName;
            msg += "tha\u0301ch \u0111\u00e2\u0301u v\u01a1\u0301i ba\u0323n, ti\u00ea\u0301p nh\u00e2\u0323n kh\u00f4ng?";
            messageBox.showPrompt(msg,
                    114, duelId);
        } else {
            String duelName = reader.readString();
            String msg = duelName + "c\u01b0\u0323 tuy\u00ea\u0323t tha\u0301ch \u0111\u00e2\u0301u cu\u0309a ba\u0323n!";
            messageBox.show(msg);
        }
    }

    private void onPlayerLeft() {
        int expelId = reader.readInt();
        this.objectManager.nameMap
                .get(String.valueOf(expelId));
        // The byte after the id is kept before the status changes to 4.
        trackedOption = reader.readByte();
        setStatus((short) 4);
    }

    private void showTimeLimitWarning() {
        byte seconds = reader.readByte();
        // A positive count shows the countdown warning, and 0 or less shows the returned message.
        if (seconds > 0) {
            String msg = "Ba\u0323n v\u01b0\u01a1\u0323t qua\u0301 pha\u0323m vi quy\u00ea\u0301t \u0111\u00e2\u0301u!";
            msg += seconds + "s sau kh\u00f4ng quay la\u0323i se\u0303 thua!";
            messageBox.show(msg);
        } else {
            messageBox.show("Ba\u0323n \u0111a\u0303 quay la\u0323i pha\u0323m vi quy\u00ea\u0301t \u0111\u00e2\u0301u!");
        }
    }

    private void showDuelResult() {
        String playerName = reader.readString();
        String duelName = reader.readString();
        int playerId = reader.readInt();
        int duelId = reader.readInt();
        this.objectManager.nameMap.get(String
                .valueOf(playerId));
        this.objectManager.nameMap.get(String
                .valueOf(duelId));
        // The trailing boolean chooses which of the two result messages is shown.
        if (reader.readBoolean())
            showMessage(duelName + "v\u01a1\u0301i" + playerName
                    + "nh\u00e2\u0323n thua r\u00f4\u0300i");
        else
            showMessage(playerName + "chi\u00ea\u0301n th\u0103\u0301ng r\u00f4\u0300i"
                    + duelName);
    }

    private void showMessage(String msg) {
        // Messages built here always go out as kind 7 with priority 2 on channel 0.
        ChatMessage ev = new ChatMessage();
        ev.kind = 7;
        ev.title = "";
        ev.setFrom(0);
        ev.setText(msg);
        ev.priority = 2;
        ev.channel = 0;
        dispatchEvent((byte) 7, ev);
    }

    private void updateUnitStates() {
        short count = reader.readShort();
        for (short i = 0; i < count; i++) {
            int id = reader.readInt();
            byte mode = reader.readByte();
            byte type = reader.readByte();
            byte level = reader.readByte();
            byte delay = reader.readByte();

            // Returns at the local player's entry, so entries after it in the list are not read.
            if ((mode == 3)
                    && (id == ((Creature) player).objectId)) {
                return;

            }
            Creature p = (Creature) objectManager
                    .findEntity(id, mode);
            if (p != null) {
                p.statusKind = type;
                p.statusLevel = level;
                p.statusValue = delay;
            }

        }
    }

    private void updateUnitTimer() {
        int id = reader.readInt();
        byte mode = reader.readByte();

        int newHp = reader.readInt();
        int newMp = reader.readInt();
        Actor en = (Actor) objectManager.findEntity(
                id, mode);
        if (en != null) {
            en.hp = newHp;
            en.mp = newMp;
        }
        // The trap level is present only for mode 8 and is read even when the unit is missing, to
        // keep the stream aligned.
        if (mode == 8) {
            byte trapLevel = reader.readByte();
            if (en != null) {
                Trap trapEntity = (Trap) en;
                trapEntity.trapLevel = trapLevel;
            }
        }
    }

    // Each set bit of the first byte announces which player values follow.
    private void applyPlayerUpdate() {
        byte dataRemaining = reader.readByte();
        if ((dataRemaining & 1) > 0) {
            this.player.gold = reader.readLong();
        }
        if ((dataRemaining & 2) > 0) {
            readQuestRewards();

        }
        if ((dataRemaining & 4) > 0) {
            int tmpHp = reader.readInt();
            // When bit 8 is not also set, the stat changes by the max-hp difference before the new
            // max is stored. For example, max 100 becoming 120 gives changeStat(20, 0).
            if ((dataRemaining & 8) <= 0) {
                player.changeStat(tmpHp
                        - this.player.maxHp, 0);
            }
            this.player.maxHp = tmpHp;
        }
        // Fields must be read in this bit order, because each bit adds its own fields to the
        // stream.
        if ((dataRemaining & 8) > 0) {
            ((Creature) player).classId = reader.readShort();
            this.player.maxMp = reader.readInt();
            this.player.hp = this.player.baseHp = reader.readInt();
            this.player.setRank(reader.readInt());
            this.player.speed = ((short) reader.readUnsignedByte());
            this.player.changeStat(reader.readShort(), 0);
            this.player.setClassId(((Creature) player).classId);
        }
        if ((dataRemaining & 0x20) > 0) {
            // This value is read only to skip it.
            reader.readInt();
        }
        if ((dataRemaining & 0x40) > 0) {
            this.player.rank = reader.readInt();
        }
        if ((dataRemaining & 0x80) != 0) {
            this.player.totalExp = reader.readInt();
        }
    }

    // Receives one chunk of a resource download; a first byte of 0 lists resources to drop instead.
    private void handleDownloadUpdate() {
        byte index = reader.readByte();
        if (index == 0) {
            messageBox.show("Phi\u00ean ba\u0309n sai! Ha\u0303y c\u00e2\u0323p nh\u00e2\u0323t tro\u0300 ch\u01a1i!");
            // The drop count is a single byte, so a negative value runs no iterations.
            short x = reader.readByte();
            byte kind;
            short id;
            for (int i = 0; i < x; i++) {
                kind = reader.readByte();
                id = reader.readShort();
                GameObject bl2 = (GameObject) friends.remove(kind + "_" + id);
                if (bl2 != null) {
                    bl2.loadState = 2;
                    GameState.deleteRecord(kind, String.valueOf(id));
                }
                friends.remove(kind + "_" + id);
            }
            return;
        }

        byte kind = reader.readByte();

        short id = reader.readShort();
        String key = String.valueOf(id);
        int totalSize = reader.readInt();
        // The int read just before this is the full buffer size on a resource's first chunk, which
        // allocates the buffer and then writes at offset 0. On later chunks it is the write
        // offset.
        short partSize = reader.readShort();
        // Counted before the key lookup, so chunks for unknown resources still add to
        // receivedBytes.
        this.receivedBytes += partSize;

        String k = kind + "_" + id;


        GameObject bl = (GameObject) friends.get(k);
        if (bl == null) {
            return;
        }

        if (bl.data == (null)) {
            if (totalSize < 0) {
                return;
            }
            bl.data = new byte[totalSize];
            bl.dataLength = totalSize;
            totalSize = 0;
            bl.loadState = 1;
        }

        // Rejects a chunk that would run past the buffer. The check is written as offset > length
        // - part so the sum cannot overflow int.
        if (partSize < 0 || totalSize < 0
                || totalSize > bl.data.length - partSize) {
            return;
        }
        reader.readInto(bl.data, totalSize, partSize);
        // Completion is detected when this chunk ends exactly at the declared length. For example,
        // 1000 bytes sent as 400, 400 and 200 arrive at offsets 0, 400 and 800, and 800 + 200 =
        // 1000 marks the resource loaded.
        if (bl.dataLength == (totalSize + partSize)) {
            bl.loadState = 3;
            EffectBase pl2 = GameState.findRecord(kind, key);
            if (pl2 != null) {
                GameState.saveRecord(pl2, false);
            }
            if (downloadMode == 1) {
                GameState.storeRecord(bl);
                this.status = bl.getKind();
            } else if (downloadMode == 2) {
                GameState.storeRecord(bl);
            } else {
                GameState.cacheRecord(bl);
            }
            friends.remove(k);
            // Only when the last pending resource arrives, and cursorIndex is 2, does the game
            // state reset and loading start.
            if (friends.size() == 0) {
                this.exp = 0;
                if (cursorIndex == 2) {
                    resetGameState();
                    startLoading();
                    cursorIndex = 0;
                } else if (cursorIndex == 1) {
                    cursorIndex = 0;
                } else if (cursorIndex == 0) {
                }
            } else {
                if (cursorIndex == 2) {
                    // Progress runs from 0 to 90 by the number of resources still pending against
                    // the count kept in exp. For example, exp 10 with 4 left gives 90 - 360/10 =
                    // 54.
                    progress = (byte) (90 - friends.size() * 90
                            / this.exp);
                    this.guildName = "C\u00e2\u0323p nh\u00e2\u0323t"
                            + GameState.statusNames[bl.getKind()]
                            + "...";
                }
            }
        }
    }

    private void resetGameState() {
        // The manager is cleared before its slot and key are set, and it is saved only afterwards.
        this.objectManager.clearAll();
        this.objectManager.slot = this.counter2;
        this.objectManager.keyString = String.valueOf(this.counter2);
        GameState.saveRecord(this.objectManager, false);
        this.player.manager = this.objectManager;
        this.player.setLayer((byte) 0);
        this.player.setFrame(
                (byte) 0, this.player.stateValue);
        // Mode 3 with the player's own id makes the local player the target.
        this.objectManager.targetMode = 3;
        this.objectManager.targetId = ((Creature) player).objectId;
        this.objectManager.pendingList = null;
        Globals.currentMap = this.objectManager.mapKey;
        Globals.audio.reset();
        requestMidi();
        this.player.clearEffects();
        // The view is not refreshed when cancelCode is 1.
        if (this.player.cancelCode != 1) {
            this.player.refreshView();
        }
        logs
                .removeAllElements();
    }

    private void beginMatch() {
        byte type = reader.readByte();
        // A type of 0 leaves all state untouched.
        if (type == 0) {
            return;
        } else {
            downloadMode = 0;
            boolean multi = reader.readBoolean();

            if (multi) {
                challengeActive = true;
                this.gameData.menuState = 0;
                this.player.visibleFlag = false;
                byte color = reader.readByte();
                // Color 1 carries an extra name string that becomes the death message.
                if (color == 1) {
                    message = reader.readString();
                    message = "Ba\u0323n bi\u0323" + message
                            + "Ch\u00ea\u0301t r\u00f4\u0300i" + " N\u00ea\u0301u kh\u00f4ng th\u01b0\u0323c hi\u00ea\u0323n thao ta\u0301c na\u0300o, sau 10s h\u00ea\u0323 th\u00f4\u0301ng t\u01b0\u0323 \u0111\u00f4\u0323ng ng\u0103\u0301t li\u00ean k\u00ea\u0301t tro\u0300 ch\u01a1i cu\u0309a ba\u0323n.";
                }
            } else {
                this.player.visibleFlag = true;
                challengeActive = false;
            }
            // Java evaluates arguments left to right, so the first short read is the first
            // coordinate.
            this.player.setPosition(reader.readShort(), reader.readShort(), true);
            ((Creature) player).state = 0;
            this.player.setFrame((byte) 0,
                    (byte) 2);
            readTitleAndCodes();
            // Slots are cleared only for a non-multi start.
            if (!multi) {
                this.player.clearSlots();
            }
            this.objectManager.setPlayer(this.player);
            this.waiting = false;
            this.objectManager.targetMode = 3;
            this.objectManager.targetId = ((Creature) player).objectId;
            this.objectManager.pendingList = null;
            // The match always restarts in the initial state with no respawn pending and mode 0.
            this.gameState = initialState;
            respawnPending = false;
            setMode((byte) 0);
            this.progress = 0;
        }
    }

    public final void sendUpdate(boolean flag, int id, byte mode) {
        // The mode is set before the packet is built.
        setMode(mode);
        outPacket.reset();
        outPacket.writeBoolean(flag);
        outPacket.writeInt(id);
        // The payload is preceded by a one-byte length and sent under the pending request's
        // command, so pendingRequest must be set.
        outPacket.writeByte((byte) pendingRequest.payload.length);
        for (byte i = 0; i < pendingRequest.payload.length; i++) {
            outPacket.writeByte(pendingRequest.payload[i]);
        }
        this.connection2.send(pendingRequest.command, outPacket.toByteArray());

    }

}
