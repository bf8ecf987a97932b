package unnamed;

import app.game.data.Actions;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class GameSession {

    public GameScreen	gameData;
	public MessageBox    messageBox;
    public Settings   settings;
	Inventory   inventory2    = new Inventory();
	ChatController   objectManager = new ChatController(this);
    CharacterStats         player = new CharacterStats();
	public static byte MODE_WAIT = 2;
    public int self;
    public static   byte KIND_ONE = 1;
    public static Hashtable   cache	= new Hashtable();
 	public PacketBuffer    reader    = new PacketBuffer();
    public TradeState bankData;
    public ActorLayer  actorLayer;
    public boolean connected   = true;
    public Hashtable      cacheTable    = new Hashtable();
    public ActionGauge actionGauge = new ActionGauge();
	private static int DEFAULT_MOVE_DELAY	= 1500;
    public byte   characterMode    = -1;
	private int actorId;
	private byte kind;
    public byte status;
    private int value;
    byte[][] blobs;
    public boolean built;
    private Vector[] entryIds;
    private Vector[] entryNames;
    private Vector[] byteList;
    private Vector[] entryExtraA;
    private Vector[] entryExtraB;
    public String[][] buyRequirements;
    public byte[][] flags;
    public int[][] counts;
    private int index;
    private long timestamps[];
    private byte opCode;
    private boolean is14;
    private byte kind2;
    byte itemIndex;
    public byte menuCursor;
	private ActionMode subState;
    public Vector buckets[];
    public byte activeSlot;
    public String[][] infoLines2;
    String[][][]   craftRecipes;
    TextListMenu currentEffect;
    public byte attrX;
    public byte attrY;
    public byte attrZ;
	private void setPlayerFlag() {
		final short flag = this.reader.readShort();
		if (this.player != null) {
			this.player.boosted = (flag >= 10);
		}
	}
	private void processActorPacket() {
		String keyString;
        final int actorId = this.reader.readInt();
		final byte kind = this.reader.readByte();
		if (kind == 11) {
			this.reader.readString();
			Object text = null;
			final short x = this.reader.readShort();
			final short y = this.reader.readShort();
			final byte subKind = this.reader.readByte();
			keyString = String.valueOf(actorId);
			if (subKind == 2) {
                this.objectManager.removeObject(keyString);
                return;
            }
			if (subKind == 0) {
				MapObject mapItem = (MapObject)GameState.createObject((byte)16);
				mapItem.manager = this.objectManager;
				mapItem.key = keyString;
				mapItem.posX = (short)TileCoder.tileToPixelX((int) x);
				mapItem.posY = (short)TileCoder.tileToPixelY((int) y);
				mapItem.read(this.reader, subKind);
				this.objectManager.addMapObject(mapItem);
				return;
			}
			MapObject npcItem = (MapObject)this.objectManager.mapObjects.get(keyString);
			if (npcItem != null) {
                npcItem.read(this.reader, subKind);
			}
            else {
				final byte icon1 = this.reader.readByte();
				final short iv1 = this.reader.readShort();
				final byte iconId = this.reader.readByte();
			}
            return;
		}
		else {
			final byte status = this.reader.readByte();
			final byte type = this.reader.readByte();
			short x2 = 0;
			short y2 = 0;
			if (type == 0) {
				PlayerStats object2 = this.objectManager.findActor(actorId, kind);
				if (kind == 3) {
					CharacterStats other = (CharacterStats)object2;
					if (other == null) {
						other = (CharacterStats)GameState.createObject((byte)3);
						other.manager = this.objectManager;
						((PlayerStats)other).name = String.valueOf(actorId);
						((PlayerStats)other).id = actorId;
						other.visible = true;
						this.objectManager.addActor((PlayerStats)other);
					}
					else if (other.visible && ((PlayerStats)other).syncState == 2) {
                        ((PlayerStats)other).dirty = true;
                    }
					else {
						other.visible = true;
						((PlayerStats)other).syncState = 0;
					}
					if (status == 0) {
						other.playEffect(GameConfig.spawnEffect, 2, 0, 0, 0);
					}
					final int tx2 = this.reader.readShort();
					final int ty2 = this.reader.readShort();
					final byte stateType = this.reader.readByte();
					this.applyActorState(other, stateType);
					other.classId = this.reader.readByte();
					other.setFaction(this.reader.readByte());
					other.guildName = this.reader.readString();
					final int hp2 = this.reader.readUnsignedShort();
					if (other.equals(this.player)) {
                        this.value = (hp2 << 2 & 0xbff0);
						this.gameData.frameDelay = hp2;
                    }
					((PlayerStats)other).level = (short)this.reader.readUnsignedShort();
					other.setPosition((short)tx2, (short)ty2, true);
					final short mp2 = this.reader.readShort();
					other.setFormFlag(this.reader.readByte());
					other.rank = this.reader.readByte();
					if (!other.transformed) {
						other.setBody(mp2);
					}
					final byte len = this.reader.readByte();
					for (byte i = 0; i < len; ++i) {
						this.setSlotLevel(other, this.reader.readByte(), this.reader.readByte());
					}
					this.refreshCharacter(other);
					this.applyStance(other, stateType);
					final byte pkState = this.reader.readByte();
					if (1 == pkState) {
						final String title = this.reader.readString();
						final byte colorId = this.reader.readByte();
						final int colorIndex = (colorId >= 0 && colorId < Actions.titleColors.length) ? Actions.titleColors[colorId] : 0;
						final int user = this.reader.readInt();
						final byte titleId = this.reader.readByte();
						if (null != other) {
							other.title = title;
							other.titleColor = colorIndex;
							other.titleOwner = user;
							other.titleImage = null;
							other.titleId = titleId;
						}
						this.reader.readByte();
					}
                    else {
						if (null != other) {
							other.title = "";
							other.titleId = 0;
							other.titleImage = null;
						}
					}
					final int knockback = this.reader.readInt();
					other.mountId = knockback;
					if (other.mountId > -1) {
						final PlayerStats mounted = this.objectManager.findActor(knockback, (byte)8);
						if (mounted != null) {
							mounted.setPosition((short)tx2, (short)ty2, true);
							other.attachMount();
						}
					}
				}
                else if (kind == 2) {
					Enemy enemy = (Enemy)object2;
					if (enemy == null) {
						enemy = (Enemy)GameState.createObject((byte)2);
						enemy.manager = this.objectManager;
						((PlayerStats)enemy).name = String.valueOf(actorId);
						enemy.id = actorId;
						this.objectManager.addActor(enemy);
						enemy.visible = true;
					}
                    else if (enemy.visible && enemy.syncState == 2) {
                        ((PlayerStats)enemy).dirty = true;
					}
                    else {
						enemy.visible = true;
					}
					final int tx3 = this.reader.readShort();
					final int ty3 = this.reader.readShort();
					enemy.tier = this.reader.readByte();
					final byte stateType = this.reader.readByte();
					this.applyActorState(enemy, stateType);
					this.reader.readByte();
					enemy.setData(this.readByteArray());
					enemy.eliteFlag = this.reader.readByte();
					if (enemy.eliteFlag == 1) {
						enemy.eliteType = this.reader.readByte();
						enemy.eliteSkill = this.reader.readShort();
						if (enemy.eliteSkill != -1) {
							this.reader.readShort();
						}
						enemy.eliteAura = this.reader.readShort();
						if (enemy.eliteAura != -1) {
							this.reader.readShort();
						}
						enemy.eliteName = this.reader.readString();
					}
                    enemy.setSpeed(this.reader.readUnsignedShort(), true, false);
					((PlayerStats)enemy).level = (short)this.reader.readUnsignedShort();
					enemy.setPosition((short)tx3, (short)ty3, true);
					enemy.setBody(this.reader.readShort());
					this.applyStance(enemy, stateType);
					if (enemy.stance == 2 || enemy.hp <= 0) {
                        enemy.visible = false;
                    }
					if (status == 0) {
						enemy.playEffect(GameConfig.spawnEffect, 2, 0, 0, 0);
					}
				}
                else if (kind == 9) {
					GatherPoint gather = (GatherPoint)object2;
					if (gather == null) {
						gather = (GatherPoint)GameState.createObject((byte)14);
						gather.manager = this.objectManager;
						gather.name = String.valueOf(actorId);
						gather.id = actorId;
						this.objectManager.addActor(gather);
						gather.visible = true;
					}
                    else if (gather.visible && gather.syncState == 2) {
                        gather.dirty = true;
					}
                    else {
						gather.visible = true;
					}
					x2 = this.reader.readShort();
					y2 = this.reader.readShort();
					gather.read(this.reader);
					gather.setPosition(x2, y2, true);
				}
                else if (kind == 8) {
					Ward ward = (Ward)object2;
					if (ward == null) {
						ward = (Ward)GameState.createObject((byte)15);
						ward.manager = this.objectManager;
						((PlayerStats)ward).name = String.valueOf(actorId);
						ward.id = actorId;
						ward.visible = true;
						this.objectManager.addActor(ward);
					}
					else {
						ward.visible = true;
					}
					ward.setPosition(this.reader.readShort(), this.reader.readShort(), true);
					ward.action = this.reader.readByte();
					ward.setGrade(this.reader.readByte());
					ward.variant = this.reader.readByte();
					ward.tint = this.reader.readByte();
					ward.scale = this.reader.readByte();
					ward.hp = this.reader.readInt();
					ward.setCurrentHp(this.reader.readInt());
					this.reader.readInt();
					this.reader.readInt();
					((PlayerStats)ward).label = this.reader.readString();
					this.reader.readByte();
					ward.setSpeed(this.reader.readUnsignedShort(), true, false);
					((PlayerStats)ward).level = (short)this.reader.readUnsignedShort();
					ward.mode = this.reader.readByte();
					ward.setBody(this.reader.readShort());
					this.applyStance(ward, ward.stance);
					ward.ownerId = this.reader.readInt();
					if (ward.ownerId > 0) {
						final Position host = this.objectManager.findActor(ward.ownerId, (byte)3);
						if (host != null) {
							final CharacterStats cont = (CharacterStats)host;
							cont.mountId = ward.id;
							ward.setPosition(host.posX, host.posY, true);
							cont.attachMount();
						}
					}
					if (ward.ownerId == ((PlayerStats)this.objectManager.localActor).id) {
						ward.attachToLocal();
					}
				}
			}
            else {
				this.objectManager.detachActor(kind, String.valueOf(actorId));
				this.objectManager.removeActor(kind, String.valueOf(actorId));
				if (this.characterMode != -1 && this.kind == kind && this.actorId == actorId) {
                    this.clearTarget();
                }
			}
            RenderState.focusMark = ((PlayerStats)this.objectManager.focus.target).mark;
		}
	}
	private void processMoveAction() {
        final int actorId = this.reader.readInt();
		final short gridValue1 = this.reader.readShort();
		final short gridValue2 = this.reader.readShort();
		// the top four bits carry the kind or state, the low twelve bits the tile
		byte direction = (byte)(gridValue1 >> 12 & 0xF);
		byte stateIndex = (byte)(gridValue2 >> 12 & 0xF);
		final int tileX = gridValue1 & 0xFFF;
		final int tileY = gridValue2 & 0xFFF;
		final byte slotCount = this.reader.readByte();
		if (stateIndex == 1) {
			this.reader.readByte();
			this.reader.readByte();
			this.reader.readByte();
		}
		Creature dwarf = (Creature)this.objectManager.findActor(actorId, direction);
		if (dwarf == null) {
            return;
        }
		if (direction == 2) {
			((Enemy)dwarf).resetMove();
		}
        else if (direction == 3) {
			if (actorId == ((PlayerStats)this.player).id) {
				switch (stateIndex) {
                    case 0: {
                        this.player.action = 0;
                        break;
                    }
                    case 1: {
                        this.player.action = 7;
                        break;
                    }
                    case 2: {
                        this.player.setPosition(tileX, tileY, true);
                        this.setMode((byte)0);
                        this.player.action = 0;
                        break;
                    }
				}
				if (this.player.action == 0) {
                    if (this.player.autoMode == 1) {
                        this.sendPosition(this.player);
                    }
                    return;
                }
			}
			else {
				dwarf.action = stateIndex;
				((CharacterStats)dwarf).resetPath();
				dwarf.setFrame((byte)0);
				dwarf.setEffect((byte)0, dwarf.effectId);
			}
		}
        else {
			dwarf.action = stateIndex;
		}
		dwarf.moveTo(tileX, tileY);
		dwarf.moveTimer = 0;
	}

	private void skipPairs() {
		final byte count = this.reader.readByte();
		for (int i = 0; i < count; ++i) {
			final String s = String.valueOf(this.reader.readByte());
			final String s2 = String.valueOf(this.reader.readShort());
		}
	}
	private void applyActorState(final Creature dwarf, final int typeVal) {
		final int x = this.reader.readInt();
		final int y = this.reader.readInt();
		final int speed = this.reader.readUnsignedShort();
		byte maxHp = 15;
		byte maxMp = 30;
        byte level = 0;
        long exp = 0L;
        long maxExp = 0L;
        long gold = 0L;
		if (typeVal == 3) {
			maxMp = this.reader.readByte();
            level = this.reader.readByte();
			maxHp = this.reader.readByte();
			exp = this.reader.readLong();
			maxExp = this.reader.readLong();
			gold = this.reader.readLong();
		}
		if (dwarf != null) {
			if (dwarf.equals(this.player)) {
                this.value = (speed << 2 & 0xBFF0);
				this.gameData.frameDelay = speed;
            }
			dwarf.setCurrentHp(x);
			dwarf.setMaxHp(y);
			dwarf.setSpeed(speed, true, false);
			if (typeVal == 3) {
				final CharacterStats other = (CharacterStats)dwarf;
                other.exp = exp;
                other.maxExp = maxExp;
                other.gold = gold;
				other.energy = maxMp;
                if (level > 0) {
                    other.pkEnabled = true;
                }
				else {
                    other.pkEnabled = false;
                }
				if (other == this.player) {
                    this.actionGauge.maxValue = other.energy * 100;
					DEFAULT_MOVE_DELAY = maxHp * 100;
				}
			}
		}
	}
    private void handleItemSwap() {
        this.setMode(GameSession.MODE_WAIT);
        final byte success = this.reader.readByte();
        if (success == 1) {
            final byte sendIdx = this.reader.readByte();
            final byte takeIdx = this.reader.readByte();
            final byte addr = this.reader.readByte();
            if (takeIdx < 0 || takeIdx >= this.player.equipment.length || addr < -1 || addr >= this.inventory2.items.length) {
                return;
            }
            final boolean hasWarning = false;
            if (sendIdx == 0 || sendIdx == 3) {
                final boolean isCursed = this.reader.readBoolean();
                if (takeIdx == 4) {
                    this.player.setTransform(this.reader.readByte());
                    final String key = String.valueOf(((Item3)this.inventory2.items[this.activeSlot]).iconId);
                    if (!this.cacheTable.containsKey(key)) {
                        final Image img = (Image)GameSession.cache.get(key);
                        if (img != null) {
                            this.cacheTable.put(key, img);
                        }
                    }
                }
                final ItemInfo newItem = this.inventory2.items[this.activeSlot];
                this.placeItemInSlot(newItem, takeIdx);
                this.inventory2.clearSlot((byte)0, this.activeSlot);
                if (addr != -1) {
                    this.inventory2.items[addr] = this.player.equipment[takeIdx];
                    this.inventory2.count++;
                }
                this.player.setEquipment((int)takeIdx, newItem);
                newItem.bound = isCursed;
            }
            else if (sendIdx == 1) {
                if (this.activeSlot == 4) {
                    this.player.setTransform((byte)(-1));
                    final String key = String.valueOf(((Item3)this.player.equipment[this.activeSlot]).iconId);
                    if (this.cacheTable.containsKey(key)) {
                        this.cacheTable.remove(key);
                    }
                }
                final ItemInfo newItem = this.player.equipment[takeIdx];
                this.inventory2.addItem(newItem, addr);
                this.player.setEquipment((int)takeIdx, (ItemInfo)null);
                this.placeItemInSlot((ItemInfo)null, takeIdx);
                this.player.slotEffects[takeIdx].removeAllElements();
            }
            this.applyActorState(this.player, 3);
        }
        else {
            String warning2 = null;
            if (success == -1) {
                warning2 = "Kh\u00f4ng co\u0301 trang bi\u0323 na\u0300y";
            }
            else if (success == -2) {
                warning2 = "Ha\u0300nh trang \u0111\u00e2\u0300y";
            }
            else if (success == -3) {
                warning2 = "Kh\u00f4ng th\u00ea\u0309 trang bi\u0323";
            }
            else if (success == -4) {
                warning2 = "\u0110a\u0303 trang bi\u0323";
            }
            if (warning2 != null) {
                this.messageBox.show(warning2);
            }
        }
    }
    private void placeItemInSlot(final ItemInfo equipment, final byte location) {
        if (location > 7) {
            for (byte i = 0; i < this.gameData.keyCodes.length; ++i) {
                if (this.gameData.keyCodes[i] == location) {
                    this.gameData.getItemAt(1).setSlot(i, equipment);
                    break;
                }
            }
        }
        else {
            for (byte i = 0; i < this.gameData.leftMap.length; ++i) {
                if (this.gameData.leftMap[i] == location) {
                    this.gameData.getItemAt(0).setSlot(i, equipment);
                    break;
                }
            }
        }
    }
    private void handleActorUpdate() {
        final byte type = this.reader.readByte();
        final int actorId = this.reader.readInt();
        final byte slotId = this.reader.readByte();
        final short itemId = this.reader.readShort();
        byte extra1 = 0;
        Creature actor = (Creature)this.objectManager.findActor(actorId, type);
        if (type == 3) {
            final CharacterStats other = (CharacterStats)actor;
            if (slotId == 4) {
                extra1 = this.reader.readByte();
                if (other != null) {
                    other.setTransform(extra1);
                }
            }
            final byte level = this.reader.readByte();
            this.setSlotLevel(other, slotId, level);
        }
        if (actor != null) {
            final CharacterStats other = (CharacterStats)actor;
            other.setEquipItem(itemId, slotId);
        }
        this.applyActorState(actor, (int)type);
    }
    private void handleActorStatus() {
        final byte actorType = this.reader.readByte();
        final int actorId = this.reader.readInt();
        final byte itemSlot = this.reader.readByte();
        final short itemId = this.reader.readShort();
        final byte level = 0;
        Creature actor = (Creature)this.objectManager.findActor(actorId, actorType);
        if (actor != null) {
            actor.setEffect(itemSlot, itemId);
            if (((Position)actor).entityType == 3) {
                ((CharacterStats)actor).setCharacterEffect(itemSlot, itemId);
            }
        }
        this.applyActorState(actor, (int)actorType);
    }
    private void handleActorEquip() {
        final byte actionType = this.reader.readByte();
        final int actorId = this.reader.readInt();
        Creature actor = null;
        if (actorId == ((PlayerStats)this.player).id) {
            actor = this.player;
        }
        else {
            actor = (Creature)this.objectManager.findActor(actorId, actionType);
        }
        final byte effectType = this.reader.readByte();
        final short durability = this.reader.readShort();
        actor.setFormFlag(this.reader.readByte());
        if (!actor.transformed) {
            actor.setBody(durability);
        }
        else {
            actor.setTransform(effectType);
        }
        final byte count = this.reader.readByte();
        actor.setBuffCount(count);
        for (byte i = 0; i < count; ++i) {
            actor.setBuff(this.reader.readShort(), (int)i);
        }
    }
    private void handleItemRemove() {
        if (this.opCode != -1) {
            this.setMode(GameSession.MODE_WAIT);
        }
        final byte success = this.reader.readByte();
        if (success == 0) {
            final byte slot = this.reader.readByte();
            final short quantity = this.reader.readShort();
            final short itemId = this.reader.readShort();
            if (slot < 0 || slot >= this.inventory2.stackItems.length) {
                return;
            }
            this.inventory2.setQuantity(((Item3)this.inventory2.stackItems[slot]).itemId, itemId);
            this.inventory2.updateSlot((byte)1, slot, (byte)quantity);
        }
    }
    private void showItemInfo(final String subMenu2, final short levelReq, final boolean locked) {
        this.built = false;
        final String infoString = this.reader.readString();
        final String[] lines = StringUtil.split(infoString, "\n");
        final Vector v = new Vector();
        v.addElement(subMenu2);
        v.addElement(new StringBuffer().append("C\u00e2\u0300n c\u00e2\u0301p:").append(levelReq).toString());
        v.addElement(new StringBuffer().append(locked ? (this.is14 ? "\u0110a\u0303" : "Nh\u0103\u0323t") : "Ch\u01b0a").append("Khoa\u0301").toString());
        final byte reagents = this.reader.readByte();
        if (reagents > 0) {
            final StringBuffer req = new StringBuffer();
            req.append("Pha\u0301i:");
            for (byte i = 0; i < reagents; ++i) {
                final byte sect = this.reader.readByte();
                if (sect >= 0 && sect < Actions.sectNames.length) {
                    req.append(" ");
                    req.append(Actions.sectNames[sect]);
                }
            }
            v.addElement(req.toString());
        }
        final int cost = this.reader.readInt();
        final byte minLevels = this.reader.readByte();
        final String[] levels = new String[minLevels];
        for (byte j = 0; j < minLevels; ++j) {
            levels[j] = this.reader.readString();
        }
        v.addElement("Gia\u0301 ba\u0301n:");
        if (this.kind2 == 11 && this.counts[this.itemIndex] != null) {
            final int numReagents = this.counts[this.itemIndex].length;
            if (numReagents > 0) {
                final byte[] reagentIds = this.flags[this.itemIndex];
                final int[] requirements = this.counts[this.itemIndex];
                for (int k = 0; k < numReagents; ++k) {
                    v.addElement(new StringBuffer().append("$").append(reagentIds[k]).append(",").append(requirements[k]).toString());
                }
            }
        }
        else {
            v.addElement(new StringBuffer().append("$0,").append(cost).toString());
        }
        final byte maxUses = this.reader.readByte();
        final String[] infoLines = new String[maxUses];
        for (byte l = 0; l < maxUses; ++l) {
            infoLines[l] = this.reader.readString();
        }
        final int duration = this.reader.readInt();
        if (duration > 0) {
            v.addElement(new StringBuffer().append("Th\u01a1\u0300i gian duy tri\u0300;").append(Clock.formatDuration(duration)).toString());
        }
        for (byte m = 0; m < maxUses; ++m) {
            v.addElement(infoLines[m]);
        }
        if (levels.length > 0) {
            for (byte n = 0; n < minLevels; ++n) {
                v.addElement(new StringBuffer().append("\u0110i\u00ea\u0300u ki\u00ea\u0323n gi\u01a1\u0301i ha\u0323n s\u01b0\u0309 du\u0323ng:").append(levels[n]).toString());
            }
        }
        if (this.kind2 == 11 && this.buyRequirements[this.itemIndex] != null) {
            final int numReagents = this.buyRequirements[this.itemIndex].length;
            if (numReagents > 0) {
                v.addElement("\u0110i\u00ea\u0300u ki\u00ea\u0323n gi\u01a1\u0301i ha\u0323n mua:");
                for (int k = 0; k < numReagents; ++k) {
                    v.addElement(this.buyRequirements[this.itemIndex][k]);
                }
            }
        }
        final String[] visibleLines = new String[(byte)v.size()];
        for (byte n2 = 0; n2 < visibleLines.length; ++n2) {
            visibleLines[n2] = (String)v.elementAt(n2);
        }
        (this.blobs = new byte[1][visibleLines.length + ((lines == null) ? 1 : lines.length)])[0][1] = ((((PlayerStats)this.player).level >= levelReq) ? (byte)0 : (byte)1);
        this.blobs[0][2] = 2;
        if (visibleLines.length > 4) {
            for (int i2 = 4; i2 < visibleLines.length; ++i2) {
                this.blobs[0][i2] = 2;
            }
        }
        (this.infoLines2 = new String[1][])[0] = StringUtil.concat(visibleLines, lines);
        this.gameData.dialogOpen = true;
        this.menuCursor = this.maxLabelIndex();
    }
    private void addEntry(final byte type, final short itemId, final String name, final byte subType, final int[] arr1, final int[] arr2) {
        this.entryIds[type].addElement(String.valueOf(itemId));
        this.entryNames[type].addElement(name);
        this.byteList[type].addElement(String.valueOf(subType));
        int[] var = null;
        if (arr1 == null) {
            (var = new int[2])[0] = -1;
            var[1] = -1;
        }
        else {
            var = arr1;
        }
        int[] var2 = null;
        if (arr2 == null) {
            (var2 = new int[2])[0] = -1;
            var2[1] = -1;
        }
        else {
            var2 = arr2;
        }
        this.entryExtraA[type].addElement(var);
        this.entryExtraB[type].addElement(var2);
    }
}
