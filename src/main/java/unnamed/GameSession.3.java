package unnamed;
import java.util.Hashtable;
import java.util.Vector;

public final class GameSession {
  public GameScreen gameData;
  public NetworkClient connection;
  public ChatPanel messageBox;
  NetConnection connection2;
  Inventory inventory2 = new Inventory();
  EntityList objectManager = new EntityList(this);
  byte[] buffer = new byte[8];
  PlayerState player = new PlayerState();
  public MainController navigator;
  private byte pendingAction = -1;
  public static byte MODE_WAIT = 2;
  private boolean chatEnabled = false;
  public boolean busy = false;
  public byte mode2 = 0;
  public byte mode3 = 0;
  public byte stateCode;
  public static byte KIND_ONE = 1;
  public OutputPacket outPacket = new OutputPacket();
  public int statusValue;
  public GuildScreen2 actionPanel;
  public ImageCache friendPanel;
  public ItemBank characterSheet;
  public ByteSource[] slots = new ByteSource[21];
  public int cooldown = 20;
  public Hashtable cacheTable = new Hashtable<>();
  public SlotInfo actionGauge = new SlotInfo();
  public int slotCount = 20;
  public boolean waiting = false;
  public byte selectedSlot = -1;
  private byte flagA = 0;
  // One bit per warning already shown, so each message appears once until its cause clears
  private short warningFlags;
  private int lastActorId;
  private byte lastActionType;
  private boolean autoPlay = true;
  boolean actionDone = false;
  public byte level;
  public int level2;
  public String playerName2;
  String title2;
  public byte[] dataBytes;
  Vector pendingList;
  public byte blackCount;
  public byte dirX;
  public Vector pendingList2;
  private int cursorIndex;
  byte flagBits2;
  byte[][] blobs;
  public byte dirZ;
  public byte flag;
  public byte attrX;
  public Hashtable actorMap;
  byte attrZ;
  private byte cursorMode;
  public String[] labels;
  public int friendId;
  public PlayerState targetUnit;
  static int counterA = 1;
  static int counterB = 1;
  public byte actionCode;
  public byte cancelCode;

  public final void handleKey(int n, final boolean b) {
		if (b) {
			// A locked player ignores key presses. Releases still reach the branch below, so a
			// held direction can still stop.
			if (player.isLocked()) {
				return;
			}
			// Number keys 49..56 pick a slot at offset n - 49 + getFlags(). With an offset of 8,
			// key 51 gives slot 10. The result must stay inside the 21 entries of slots.
			if (n >= 49 && n <= 56) {
				final byte b2 = (byte) (n - 49 + getFlags());
        byte classifySlot;
				if ((classifySlot = classifySlot(slots[b2])) <= -1)
					return;
				if (slots[b2].count == 0) {
					messageBox.show("V\u00e2\u0323t ph\u00e2\u0309m \u0111a\u0303 h\u00ea\u0301t");
					return;
				}
				// While waiting, the pressed slot is held in pendingAction. The branches below
				// reset it to -1 once the action actually starts.
				if (waiting) {
					pendingAction = b2;
				}
				if (classifySlot == 0) {
          SlotInfo slotInfo;
					if ((slotInfo = (SlotInfo) slots[b2]).kind == 0) {
						// Holding states 1 and 2 together lets only slots with a nonzero
						// targetMode through. Holding state 1 alone blocks this kind entirely.
						if (player.hasState(1) && player.hasState(2)) {
							if (slotInfo.targetMode == 0) {
								return;
							}
						} else if (player.hasState(1)) {
							return;
						}
						chatEnabled = true;
						// Only slots at index 5 and above clear pendingAction, or set waiting when
						// repeats are allowed.
						if (canPerform(b2, false) && b2 >= 5) {
							if (!slotInfo.noRepeat) {
								waiting = true;
							}
							pendingAction = -1;
						}
					} else if (slotInfo.kind == 5) {
						if (player.hasState(3)) {
							return;
						}
						if (canPerform(b2, false) && b2 >= 5) {
							pendingAction = -1;
						}
					} else if (slotInfo.kind == 1) {
						if (player.hasState(3)) {
							return;
						}
						if (attemptAttack(b2)) {
							pendingAction = -1;
						}
					} else if (slotInfo.kind == 2) {
						if (player.hasState(2)) {
							return;
            }
						chatEnabled = true;
						if (findTarget(false)) {
							waiting = true;
							pendingAction = -1;
						}
          }
				} else if (classifySlot == 1) {
          if (player.hasState(3)) {
						return;
					}
          // cooldown must be exactly 20 before this fires. Setting it to 0 blocks further uses
          // until something raises it back to 20.
          if (cooldown == 20) {
            if (inventory2.canCast(slots[b2].id, ((Actor) player).level)) {
								sendAttack(objectManager.selectedType, objectManager.selectedId, (byte) -1, slots[b2].id);
								setMode((byte) 0);
								cooldown = 0;
              } else {
                messageBox.show("C\u00e2\u0301p kh\u00f4ng \u0111u\u0309");
            }
					}
				} else {
          int executeSkill;
          // Direction features hand back a key code -1..-4. Replacing n lets the movement block at
          // the end treat them like arrow keys.
          if (classifySlot == 2 && (executeSkill = executeSkill(b2)
            ) != 100000) {
            n = executeSkill;
					}
				}
			} else if (n == -5) {
				// The fire key acts only when status is 0 or an auto action is running.
				if (((Actor) player).status == 0 || player.autoAction != 0) {
          // Firing while your own character is selected clears the selection.
          if (objectManager.selectedType == 3 && objectManager.selectedId == ((Actor) player).id) {
						objectManager.select(false);
					} else if (objectManager.selectedType == 2) {
            Player player3;
            if ((player3 = (Player) objectManager.players.get(
              String.valueOf(objectManager.selectedId))) != null && player3.status != 2) {
							// A relation 1 player only starts waiting. Any other player is
							// interacted with only when it has menu options, is within 80 units,
							// and its menu is not option 4 alone.
							if (player3.relation == 1) {
								if (!player.hasState(2)) {
									waiting = true;
								}
              } else if (player3.menuOptions != null && ImageLoader.inRange(
                ((WorldObject) player3).posX,
                ((WorldObject) player3).posY,
                ((WorldObject) player).posX,
                ((WorldObject) player).posY,
                80) && (!ImageLoader.contains(player3.menuOptions, (byte) 4) || player3.menuOptions.length != 1)) {
								interactWith(objectManager.selectedId);
							}
              }
          } else if (objectManager.selectedType == 3)
          {
            PlayerState player4;
            if (objectManager.selectedId != ((Actor) player).id) {
              if ((player4 = (PlayerState) objectManager.characters.get(
                String.valueOf(objectManager.selectedId))
                ) != null)
              {
                // labels needs at least two entries here. Relation 0 characters fill them and open
                // status screen 16.
                if (((Actor) player4).relation == 0) {
                  labels[0] = ((Actor) player4).name;
                  labels[1] = player4.title;
                  targetUnit = player4;
                  gameData.targetId = ((Actor) player4).id;
                  setStatus((short) 16);
                } else if (((Actor) player4).relation == 1 &&
                  ((Actor) player4).stance != 2 &&
                  !player.hasState(2)) {
                  waiting = true;
                  }
                }
              }
          } else if (objectManager.selectedType == 9) {
            SpawnPoint spawnPoint =
              (SpawnPoint) objectManager.spawnPoints.get(String.valueOf(objectManager.selectedId));
            // Spawn points work only outside combat, when enabled is 1 and the player is within
            // slotCount units.
            if (player.combatState == 0 && spawnPoint.enabled == 1) {
              if (ImageLoader.inRange(((WorldObject) spawnPoint).posX,
                  ((WorldObject) spawnPoint).posY,
                  ((WorldObject) player).posX,
                  ((WorldObject) player).posY,
                  slotCount
                  )) {
                  resetGameState2();
                  setRenderLock(false);
                  // The destination goes to counterA and counterB is reset to 0. A later direction
                  // key resets game state whenever counterB is still below counterA.
                  counterA = spawnPoint.destination;
                  counterB = 0;
                  sendTaskAction((byte) 0);
                  player.setMoveState((byte) 4);
                  player.setAnimation((byte) 16, ImageLoader.directionTo(
                    player,
                    spawnPoint
                  ));
                } else {
                  messageBox.show("Qua\u0301 xa, ha\u0303y la\u0323i g\u00e2\u0300n");
                  }
              }
						} else {
            Actor actor;
            if (objectManager.selectedType == 8 &&
              (actor =
              objectManager.find(objectManager.selectedId, (byte) 8)) != null
              && actor.stance != 2 && actor.relation != 0)
            {
              if (actor.relation == 1 && !player.hasState(2)) {
                waiting = true;
              }
            }
          }
				}
			} else if (n == 48) {
				// flagA records the last target group cycled. The cycle restarts only when
				// switching from another group, so repeated presses step through the same list.
				if (flagA != 0) {
					objectManager.resetCycle((byte) 0);
				}
				objectManager.cycleTarget((byte) 0);
				flagA = 0;
      }
		} else if (n >= 49 && n <= 56) {
			final byte b2 = (byte) (n - 49 + getFlags());
      byte classifySlot;
			if ((classifySlot = classifySlot(slots[b2])) == -1) {
				return;
			}
      int executeSkill2;
      if (classifySlot == 2 && slots[b2].id >= 3 &&
        slots[b2].id <= 6 &&
        (executeSkill2 = executeSkill(b2)
        ) != 100000) {
        n = executeSkill2;
			}
		}
    // -1..-4 are directions and -5 is fire. Directions drop waiting and any pending action before
    // the player sees the key. Fire is only forwarded.
    if (n <= -1 && n >= -5) {
      if (n != -5) {
        waiting = false;
				clearPending();
        if (counterB < counterA) {
          resetGameState2();
        }
      }
      player.onKey(n, b);
    }
  }

  // Returns a movement key code (-1..-4) for the direction features, else 100000
  private int executeSkill(int slot) {
    int n2 = 100000;
    // Features flagged in FeatureConfig.disabled are refused before the switch. Out-of-range ids
    // fall to the default and return 100000.
    if (FeatureConfig.disabled[slots[slot].id]) {
      messageBox.show("Ch\u01b0\u0301c n\u0103ng na\u0300y bi\u0323 c\u00e2\u0301m!");
      return n2;
    }
    switch (slots[slot].id) {
      case 0:
        gameData.open((short) 0);
        break;
      case 1:
        gameData.open((short) 16);
        break;
      case 2:
        gameData.open((short) 17);
        return n2;
      case 3:
        n2 = -1;
        break;
      case 4:
        n2 = -2;
        break;
      case 5:
        n2 = -3;
        break;
      case 6:
        n2 = -4;
        break;
      case 7:
        if (player.isAuto()) {
          messageBox.show("Ba\u0323n \u0111ang auto, kh\u00f4ng th\u00ea\u0309 di chuy\u00ea\u0309n");
          return n2;
        }
        if (player.combatState != 0) {
          messageBox.show("Trang tha\u0301i chi\u00ea\u0301n \u0111\u00e2\u0301u kh\u00f4ng th\u00ea\u0309 s\u01b0\u0309 du\u0323ng");
          return n2;
        }
        // This toggles busy. Turning it on sets move state 1 and animation 3 and zeroes restTicks.
        // Turning it off restores state 0 and animation 0. The position is sent in both cases.
        busy = !busy;
        if (busy) {
                      player.setMoveState((byte) 1);
                      player.setAnimation((byte) 3, player.direction);
          player.restTicks = 0;
          sendPosition(player);
        } else {
          player.setMoveState((byte) 0);
          player.setAnimation((byte) 0, player.direction);
          sendPosition(player);
          return n2;
        }
        return n2;
      case 8:
        prepareRest();
        sendRest();
        return n2;
      case 9:
        gameData.open((short) 3);
        gameData.flags[2] = false;
        return n2;
      case 10:
        gameData.open((short) 7);
        return n2;
      case 11:
        // This opens only when actorMap holds at least one entry.
        if (actorMap.size() <= 0) {
          messageBox.show("Ba\u0323n ch\u01b0a va\u0300o \u0111\u00f4\u0323i");
          return n2;
        }
        gameData.open((short) 21);
        return n2;
      case 12:
        gameData.showMenu = false;
              setStatus((short) 99);
        return n2;
      case 13:
        if (flagA != 1) {
          objectManager.resetCycle((byte) 1);
        }
        objectManager.cycleTarget((byte) 1);
        flagA = 1;
        return n2;
      case 14:
        if (flagA != 2) {
          objectManager.resetCycle((byte) 2);
        }
        objectManager.cycleTarget((byte) 2);
        flagA = 2;
        return n2;
      case 15:
        if (player.isAuto()) {
          messageBox.show("Ba\u0323n \u0111ang auto, kh\u00f4ng th\u00ea\u0309 di chuy\u00ea\u0309n");
          return n2;
        }
        if (player.rideState == 0) {
          player.setRiding(true);
        } else {
          player.dismount();
        }
        return n2;
      case 16:
        sendChangeServer();
        return n2;
      case 17:
        sendBlankRequest();
        return n2;
      case 18:
        characterSheet.open();
        return n2;
      case 19:
        gameData.open((short) 126);
        return n2;
      default:
        return n2;
    }
    return n2;
  }

  /**
   * Masking with 0xffff stops the short from sign-extending, so bits 0..15 map directly to warning
   * slots.
   */
  private boolean hasFlag(final byte b) {
    return ImageLoader.hasBit(warningFlags & 0xffff, b);
  }

  private void setFlag(final byte b, final boolean b2) {
    warningFlags = (short) ImageLoader.setBit(warningFlags & 0xffff, b, b2);
  }

  /**
   * This checks, in order, peace-only, mana, hp and weapon type, then sect. Each warning bit
   * remembers the last result, so a message shows only when a check starts failing and is re-armed
   * once it passes. When b2 is true this only probes range: it returns true in range and false out
   * of range without starting anything.
   */
  public final boolean canPerform(final byte b, final boolean b2) {
    if (objectManager.selectedType == 9) {
      return false;
    }
    if (selectedSlot != -1) {
      return false;
    }
    SlotInfo slotInfo = (SlotInfo) slots[b];
    if (slotInfo.kind == 0 && player.equipment[4] == null) return false;

    // beginAction may change both flags. autoPlay left true means nothing started, which triggers
    // the reset at the end.
    autoPlay = true;
    actionDone = false;
    int n2 = 0;
    final boolean b3 = slotInfo.peaceOnly == 1 && player.combatState == 1;
    final boolean hasFlag = this.hasFlag((byte) 1);
    this.setFlag((byte) 1, b3);
    if (b3) {
      if (!hasFlag) {
        messageBox.show("Chi\u00ea\u0301n \u0111\u00e2\u0301u kh\u00f4ng s\u01b0\u0309 du\u0323ng!");
      }
      return false;
    }
    final boolean b4 = ((Entity) player).mana >= slotInfo.manaCost;
    final boolean hasFlag2 = this.hasFlag((byte) 2);
    this.setFlag((byte) 2, !b4);
    if (!b4) {
      if (!hasFlag2) {
        messageBox.show("N\u00f4\u0323i l\u01b0\u0323c kh\u00f4ng \u0111u\u0309");
      }
      return false;
    }
    boolean b5 = player.hp >= slotInfo.hpCost;
    final boolean hasFlag3 = this.hasFlag((byte) 3);
    this.setFlag((byte) 3, !b5);
    if (!b5) {
      if (!hasFlag3) {
        messageBox.show("Ma\u0301u kh\u00f4ng \u0111u\u0309!");
      }
      return false;
    }
    final boolean b6 = slotInfo.fitsWeapon(player.weaponType);
    final boolean hasFlag4 = this.hasFlag((byte) 4);
    this.setFlag((byte) 4, !b6);
    if (!b6) {
      if (!hasFlag4) {
        messageBox.show("Loa\u0323i vu\u0303 khi\u0301 kh\u00f4ng phu\u0300 h\u01a1\u0323p!");
      }
      return false;
    }
    b5 = slotInfo.fitsSect(player.sect);
    this.setFlag((byte) 5, b5);
    if (!b5) {
      if (!hasFlag4) {
        messageBox.show("Pha\u0301i cu\u0309a ba\u0323n kh\u00f4ng th\u00ea\u0309 s\u01b0\u0309 du\u0323ng!");
      }
      return false;
    }

    if (slotInfo.selfCast > 0) {
      beginAction(b, ((WorldObject) player).objectType, ((Actor) player).id, ((WorldObject) player).objectType, ((Actor) player).id);
    }
    else {
      byte e2;
      if ((e2 = slotInfo.targetKind
            ) == 0) {
        beginAction(b,
            objectManager.selectedType,
            objectManager.selectedId,
            lastActionType,
            lastActorId);
      } else {
        Entity object = (Entity)
            objectManager.find(objectManager.selectedId, objectManager.selectedType);
        // A charged slot in state 2 aims at the remembered lastActorId/lastActionType, not the
        // current selection. Type 9 is never accepted as that target.
        if (slotInfo.chargeTime > 0 && slotInfo.chargeState == 2) {
          if (lastActionType == 9) {
            object = null;
          }
          else {
            object = (Entity)
              objectManager.find(lastActorId,
                      lastActionType);
          }
        }

        if (object == null) return false;
        if (object.status == 2) return false;
        if (slotInfo.targetMode == 0) {
          if (object.relation == 0)
 {
              return false;
            }
          }

        if (ImageLoader.inRange(
                ((WorldObject) object).posX,
                ((WorldObject) object).posY,
                ((WorldObject) player).posX,
                ((WorldObject) player).posY,
                slotInfo.range)) {
          if (b2) return true;

          beginAction(b,
              objectManager.selectedType,
              objectManager.selectedId,
              lastActionType,
              lastActorId);
        } else {
          if (b2) return false;

          // Out of range, the player switches to auto action 4. It walks toward the target only if
          // chatEnabled is set and targetKind is not 3. The slot is stored in pendingSkill.
          player.autoAction = 4;
          if (e2 != 3 && chatEnabled) {
            player.moveTo(((WorldObject) object).posX,
                ((WorldObject) object).posY,
                (byte) 3);
          }
          ((Entity) player).pendingSkill = b;
          autoPlay = false;
        }
      }
    }

    // No action was started, so pending input, the charge state and the pose are all reset to
    // idle.
    if (autoPlay) {
      clearPending();
        slotInfo.chargeState = 0;
      player.setMoveState((byte) 0);
      player.setAnimation((byte) 0, player.direction);
    }
    return actionDone;
  }
  
  /**
   * Slots with id 0 do nothing. In state 0, a slot with a charge time starts charging unless the
   * selected slot holds the same skill id. Otherwise it fires once elapsed reaches cooldownTime.
   * State 1 waits. State 2 fires at the remembered target b3/otherId. Kind 5 is sent as a skill
   * use, and every other kind as an interaction.
   */
  private void beginAction(final byte b, final byte b2, final int targetId, final byte b3, final int otherId) {
    if (slots[b].id > 0) {
      autoPlay = false;
      SlotInfo slotInfo;
      if ((slotInfo = (SlotInfo) slots[b]).chargeState == 0) {
        if (slotInfo.chargeTime > 0) {
          if (selectedSlot == -1) {
            clearPending();
            slotInfo.chargeState = 1;
            slotInfo.chargeTimer = 0;
            enterSlot(b);
            actionDone = true;
            return;
          }
          if (slotInfo.id != slots[selectedSlot].id) {
            clearPending();
            slotInfo.chargeState = 1;
            slotInfo.chargeTimer = 0;
            enterSlot(b);
            actionDone = true;
            return;
          }
        } else if (slotInfo.elapsed >= slotInfo.cooldownTime) {
          if (slotInfo.kind == 5) {
            sendSkillUse(b2,
                targetId,
                (int) b,
                slotInfo.id);
          } else {
            assignActor(b, objectManager.find(targetId, b2));
            sendNpcInteract((int) b,
                targetId,
                b2);
          }
          actionDone = true;
          refreshCooldowns(b);
          return;
        }
      } else if (slotInfo.chargeState != 1) {
        if (slotInfo.chargeState == 2) {
          if (slotInfo.kind == 5) {
              sendSkillUse(b2,
                  targetId,
                  (int) b,
                  slotInfo.id);
            } else {
              assignActor(b, objectManager.find(otherId, b3));
              sendNpcInteract((int) b,
                  otherId,
                  b3);
            }
            actionDone = true;
          refreshCooldowns(b);
        }
      }
    }
  }
  
  /**
   * This fires only when the slot id is positive, the slot is off cooldown and the level check
   * passes. On success the player stands idle, pending state is cleared and the slot's cooldowns
   * are refreshed.
   */
  private boolean attemptAttack(final int n) {
    boolean b = false;
    final SlotInfo slotInfo;
    if ((slotInfo = (SlotInfo) slots[n]).id > 0 && slotInfo.elapsed >= slotInfo.cooldownTime) {
      if (inventory2.canUse(slotInfo.id, ((Actor) player).level)) {
        player.setMoveState((byte) 0);
        player.setAnimation((byte) 0, player.direction);
        clearPending();
        resetGameState2();
        useItem((byte) -1, slotInfo.id);
        b = true;
        refreshCooldowns((byte) n);
      } else {
        // Warning bit 0 limits the level message to once. Dropping a matching pendingAction keeps
        // a waiting player from retrying the same slot.
        final boolean b2 = ImageLoader.hasBit(warningFlags, (byte) 0);
        this.setFlag((byte) 0, true);
        if (!b2) {
          messageBox.show("C\u00e2\u0301p kh\u00f4ng \u0111u\u0309!");
        }
        if (waiting && pendingAction == n) {
          pendingAction = -1;
        }
      }
    }
    return b;
  }
  
  /**
   * Only relation 1 targets are considered. When b is true this only reports whether the target is
   * in range, without acting. Interactions are gated by actionGauge and restart it through
   * resetCooldown.
   */
  public final boolean findTarget(final boolean b) {
    if (selectedSlot != -1) {
      return false;
    }
    boolean b2 = false;
    if (objectManager.selectedType == 2) {
      final Player player2;
      if ((player2 = (Player) objectManager.players.get(String.valueOf(objectManager.selectedId))) != null && player2.status != 2 && player2.relation == 1) {
        if (ImageLoader.inRange(
            ((WorldObject) player2).posX,
            ((WorldObject) player2).posY,
          ((WorldObject) player).posX,
          ((WorldObject) player).posY,
                slotCount)) {
          if (b) return true;

        if (actionGauge.elapsed >= actionGauge.cooldownTime) {
          confirmAction();
          sendNpcInteract(-1, objectManager.selectedId, objectManager.selectedType);
          b2 = true;
          resetCooldown();
        }
      } else if (!b) {
          // A pendingSkill of -1 marks the move as carrying no slot action. Traps below use auto
          // action 3 instead of 4.
          player.autoAction = 4;
          if (chatEnabled) {
            player.moveTo(((WorldObject) player2).posX, ((WorldObject) player2).posY, (byte) 3);
          }
          ((Entity) player).pendingSkill = -1;
        } else {
          return false;
        }
      }
    } else if (objectManager.selectedType == 3) {
      final PlayerState player3;
      if (objectManager.selectedId != ((Actor) player).id && (player3 = (PlayerState) objectManager.characters.get(String.valueOf(objectManager.selectedId))) != null) {
        if (((Actor) player3).relation == 1 && ImageLoader.inRange(((WorldObject) player3).posX, ((WorldObject) player3).posY, ((WorldObject) player).posX, ((WorldObject) player).posY, slotCount)) {
          if (b) return true;

          // Characters with stance 2 are in range but never interacted with.
          if (((Actor) player3).stance != 2 && actionGauge.elapsed >= actionGauge.cooldownTime) {
            confirmAction();
            sendNpcInteract(-1, objectManager.selectedId, objectManager.selectedType);
            b2 = true;
            resetCooldown();
          }
        } else {
          if (b) return false;
        }
      }
    } else if (objectManager.selectedType == 8) {
      final TrapUnit trapUnit;
      if ((trapUnit = (TrapUnit) objectManager.traps.get(String.valueOf(objectManager.selectedId))) != null && trapUnit.status != 2 && trapUnit.relation == 1) {
        if (ImageLoader.inRange(
            ((WorldObject) trapUnit).posX,
            ((WorldObject) trapUnit).posY,
            ((WorldObject) player).posX,
          ((WorldObject) player).posY,
          slotCount
          )) {
          if (b) return true;

          if (actionGauge.elapsed >= actionGauge.cooldownTime) {
            confirmAction();
            sendNpcInteract(-1, objectManager.selectedId, objectManager.selectedType);
            b2 = true;
            resetCooldown();
          }
        } else if (!b) {
          player.autoAction = 3;
            if (chatEnabled) {
              player.moveTo(((WorldObject) trapUnit).posX,
                  ((WorldObject) trapUnit).posY,
                  (byte) 3);
            }
            ((Entity) player).pendingSkill = -1;
        }
            else {
          return false;
        }
      }
    }
    return b2;
  }
}
