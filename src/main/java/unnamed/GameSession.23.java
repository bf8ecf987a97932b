package unnamed;

import app.game.data.Actions;
import java.util.Hashtable;
import java.util.Vector;

// Packet handlers and request senders for skill details, task entries, pet slots,
// skill lists, titles and header info.
public final class GameSession {
	public GameView gameData;
	public MessageBox messageBox;
	Connection connection2;
	ObjectManager objectManager = new ObjectManager(this);
	Player player = new Player();
	private byte[] pairBuffer = new byte[2];
	public static byte stateReady = 1;
	public static byte STATE_WAIT = 2;
	private boolean chatEnabled = false;
	public byte phase = 0;
	public byte subPhase;
	public static byte defaultFlag = 1;
	public static Hashtable cache = new Hashtable<>();
	public Packet reader = new Packet();
	public Packet outPacket = new Packet();
	public int playerId;
	public TaskPanel taskPanel;
	public BonusPanel bonusPanel;
	private byte[] stepTable = {-1, 0, 1, 1, 0, 2};
	private byte[] extraBytes;
	public byte menuIndex;
	public byte menuCount;
	byte[] buffer;
	byte bufferIndex;
	int counter;
	byte[][] byteGrid;
	public byte posX;
	public byte posY;
	byte extraState;
	byte extraMode;
	byte extraKind;
	public byte optionA;
	public byte optionB;
	public Vector optionLines;
	public Vector optionColors;
	public byte listMode;
	public boolean readOnly;
	public String detailText;
	public byte menuCursor;
	public short protocolVersion;
	public short battleCode;
	public int selectedSkillId;
	public String infoText;
	byte actionType;
	private Vector mapObjects;
	private Vector blockedUsers;
	private Vector overlayQueue;
	Popup popup;
	public boolean dirty;
	boolean challengeActive;
	static int counterA = 1;
	static int counterB = 1;
	boolean pendingFlag;
	GameScene gameScene;
	int selectedId;
	private String pendingName2;
	public String[] skillNames;
	public String[] effectNames;
	public int[] skillIds2;
	public byte[] skillLevels2;
	public byte[] skillFlags2;
	public int[] skillCosts2;
	private int[] goldCosts;
	private int[] skillTimes;
	public short[] itemIds;
	private byte[] itemCounts;
	public int requestValue;
	CraftUi craftUi;
	int bonusValue;
	public byte questCount;
	public int[] questIds;
	public String[] questNames;
	byte titleCount;
	int[] titleIds;
	String[] titleNames;
	String[] titleDescs;
	int[] titleColors;
	byte regenMode;
	byte titleExtra;
	private byte activeTitle;
	int timerValue;
	public byte headerType;
	public String[] guildTitles;
	public byte tailFlag;

	private void parseSkillDetail() {
		if (reader.readFlag()) {
			setMode((byte) 0);
		}
		// The skill detail packet is read strictly in wire order. Any change to a read here shifts
		// every field after it.
		byte skillMode = reader.readByte();
		this.selectedSkillId = reader.readShort();
		applyEffects(new short[] {(short) this.selectedSkillId },  true);

		byte requirementCount = reader.readByte();
		

		this.optionLines.removeAllElements();
		this.optionColors.removeAllElements();
		this.addOption( reader.readString(),Config.colors[0] );
		// Lines are appended in display order. The colors come from Config.colors, and a
		// requirement line uses the color sent with it.
		this.addOption( "C\u00E2\u0301p hi\u00EA\u0323n ta\u0323i:" + reader.readShort(), Config.colors[4]);
		this.addOption( "T\u00F4\u0309ng c\u00E2\u0301p:" + reader.readShort(),Config.colors[4] );
		short requiredLevel = reader.readShort();

		// A player below the required level gets a different label and color.
		if (((PlayerStats) this.player).capacity < requiredLevel) {
			this.addOption(  "C\u00E2\u0301p c\u00E2\u0300n:" + requiredLevel, Config.colors[1] );
		} else {
			this.addOption("C\u00E2\u0300n c\u00E2\u0301p:" + requiredLevel, Config.colors[0]);
		}

		byte index;
		if (requirementCount > 0) {
			// Each requirement is an int color followed by its text, so the count must match the
			// number of pairs sent.
			for (index = 0; index < requirementCount; ++index) {
				int color = reader.readInt();
				this.addOption( "C\u00E2\u0300n:" + reader.readString(), color);
			}
		}

		byte weaponCount;
		byte[] weaponTypes;
		if ((weaponCount = reader.readByte()) > 0) {
			String weaponText = "";
			weaponTypes = new byte[weaponCount];

			for (index = 0; index < weaponCount; ++index) {
				// Each weapon byte is used directly as an index into Actions.categoryNames.
				weaponTypes[index] = reader.readByte();
				weaponText = weaponText + " " + Actions.categoryNames[weaponTypes[index]];
			}

			this.addOption(  "C\u00E2\u0301p vu\u0303 khi\u0301:" + weaponText, Config.colors[0] );
		}

		int[] stats;
		(stats = new int[4])[0] = reader.readByte() & 255;
		stats[1] = reader.readByte();
		// The short is in tenths and integer division drops the remainder, so 35 shows as 3 and a
		// value of 9 shows as 0, which hides that part.
		stats[2] = reader.readShort() / 10;
		short manaCost = reader.readShort();
		short hpCost = reader.readShort();
		String costText = "";
		// Mana cost takes precedence. The HP cost is shown only when the mana cost is zero or
		// negative.
		if (manaCost > 0) {
			costText = manaCost + "N\u00F4\u0323i l\u01B0\u0323c";
		} else if (hpCost > 0) {
			costText = hpCost + "Sinh m\u00EA\u0323nh";
		}

		if (skillMode == 0) {
			if (!costText.equals("") && stats[0] > 0) {
				this.addOption( costText + "          " + stats[0] + "Th\u01B0\u01A1\u0301c" , Config.colors[0] );
			} else if (!StringUtil.isEmpty(costText)) {
				this.addOption(  costText,Config.colors[0] );
			} else if (stats[0] > 0) {
				this.addOption(  stats[0] + "Th\u01B0\u01A1\u0301c" , Config.colors[0]);
			}

			// A cast time of zero or less shows the short label. The cooldown part is added only
			// when it is positive.
			this.addOption(  (stats[1] > 0 ? StringUtil.formatNumber(stats[1], 1) + "s thi tri\u00EA\u0309n"
					: "Ng\u0103\u0301n") +  (stats[2] > 0 ? "          " + stats[2] + "s h\u00F4\u0300i phu\u0323c"
							: ""), Config.colors[0]);
		} else {
			this.addOption(  "Ki\u0303 n\u0103ng bi\u0323 \u0111\u00F4\u0323ng", Config.colors[2]);
		}

		byte effectCount;
		if ((effectCount = reader.readByte()) > 0) {
			this.addOption("Hi\u00EA\u0323u qua\u0309 ki\u0303 n\u0103ng:", Config.colors[0]);

			for (int effectIndex = 0; effectIndex < effectCount; ++effectIndex) {
				this.addOption( reader.readString(), Config.colors[3]);
			}
		}

		byte nextLevel;
		// A negative byte means no next-level block follows. Zero or more means the whole block
		// below is on the wire and must be read in this exact order.
		if ((nextLevel = reader.readByte()) >= 0) {
			this.addOption("C\u00E2\u0301p ti\u00EA\u0301p theo:" + nextLevel, Config.colors[4]);
			int nextColor = reader.readInt();
			this.addOption( "C\u00E2\u0301p c\u00E2\u0300n:" + reader.readShort(), nextColor );
			// The stats array is reused for the next level. Slot 3 holds whichever cost the next
			// level uses, and mana wins when it is positive.
			stats[0] = reader.readByte() & 255;
			stats[1] = reader.readByte();
			stats[2] = reader.readShort() / 10;
			short nextManaCost = reader.readShort();
			short nextHpCost = reader.readShort();
			String nextCostText;
			if (nextManaCost > 0) {
				stats[3] = nextManaCost;
				nextCostText = nextManaCost + "N\u00F4\u0323i l\u01B0\u0323c";
			} else {
				stats[3] = nextHpCost;
				nextCostText = nextHpCost + "Sinh m\u00EA\u0323nh";
			}

			if (stats[3] > 0) {
				if (!StringUtil.isEmpty(nextCostText) && stats[0] > 0) {
					this.addOption( nextCostText + "          " + stats[0] + "Th\u01B0\u01A1\u0301c", Config.colors[0] );
				} else if (!StringUtil.isEmpty(nextCostText)) {
					this.addOption(  nextCostText, Config.colors[0]);
				} else if (stats[0] > 0) {
					this.addOption( stats[0] + "Th\u01B0\u01A1\u0301c", Config.colors[0] );
				}

				this.addOption(   (stats[1] > 0 ? StringUtil.formatNumber(stats[1], 1) + "s thi tri\u00EA\u0309n"
						: "Ng\u0103\u0301n")
						+   (stats[2] > 0 ? "          " + stats[2] + "s h\u00F4\u0300i phu\u0323c"
								: ""), 14327619);
			}

			byte nextEffectCount;
			if ((nextEffectCount = reader.readByte()) > 0) {
				this.addOption( "Hi\u00EA\u0323u qua\u0309 ki\u0303 n\u0103ng:",  Config.colors[0]);

				for (int nextEffectIndex = 0; nextEffectIndex < nextEffectCount; ++nextEffectIndex) {
					this.addOption( reader.readString(),  Config.colors[3]);
				}
			}
		}

		gameData.dialogOpen = true;
		// The cursor starts on the last line that was added. With no lines added it would be -1,
		// but at least four lines are always added above.
		menuCursor = (byte) (optionLines.size() - 1);
		dirty = true;
	}

	private void parseTaskEntry() {
		if (this.reader.readFlag()) {
			this.setMode((byte) 0);
		}

		String text = reader.readString();
		TimedEvent entry = new TimedEvent(text, this);
		entry.kind = reader.readByte();
		text = reader.readString();
		// Empty label and hint strings are stored as null.
		entry.label = StringUtil.isEmpty(text) ? null : text;
		text = reader.readString();
		entry.hint = StringUtil.isEmpty(text) ? null : text;
		entry.value = reader.readShort();
		entry.payload = this.readByteArray2();
		entry.id = reader.readInt();
		this.blockedUsers.addElement(entry);
	}

	private byte[] readByteArray2() {
		byte count;
		// A negative count byte makes the allocation throw NegativeArraySizeException. Zero gives
		// an empty array and reads nothing.
		byte[] bytes = new byte[count = reader.readByte()];

		for (byte index = 0; index < count; ++index) {
			bytes[index] = reader.readByte();
		}

		return bytes;
	}

	private void parseMapObjectEntry() {
		if (this.reader.readFlag()) {
			this.setMode((byte) 0);
		}

		String name = reader.readString();
		byte kind = reader.readByte();
		String text = reader.readString();
		DataPacket entry = new DataPacket(name, text, reader.readInt(), this, kind);
		entry.kind = reader.readByte();
		text = reader.readString();
		entry.label = StringUtil.isEmpty(text) ? null : text;
		text = reader.readString();
		entry.hint = StringUtil.isEmpty(text) ? null : text;
		entry.value = reader.readShort();
		entry.payload = this.readByteArray2();
		entry.id = reader.readInt();
		// Every field is read even when readOnly is set, so the reader stays aligned for later
		// data. The entry is only left out of mapObjects.
		if (!this.readOnly) {
			this.mapObjects.addElement(entry);
		}

	}

	private void parseShopEntry() {
		if (this.reader.readFlag()) {
			this.setMode((byte) 0);
		}

		String title = reader.readString();
		// The form reads its own part of the packet from the shared reader, so the id int comes
		// after everything the form consumes.
		OptionsForm form = new OptionsForm(title, this.reader, this);
		form.id = reader.readInt();
		this.overlayQueue.addElement(form);
	}

	public final boolean sendIntRequest(int value) {
		outPacket.reset();
		this.outPacket.writeInt(value);
		return this.connection2.send(320, this.outPacket.toBytes());
	}

	private void resetGameState2() {
		// Both shared counters restart at 1. Then stage and points are reset before the
		// coordinates are sent, so the message carries the current totalPoints.
		counterB = 1;
		counterA = 1;
		this.player.applyMode((byte) 0);
		((PlayerStats) this.player).stage = 0;
		this.player.setPoints((byte) 0, this.player.totalPoints);
		sendCoords(0, 0, (int) this.player.totalPoints);
	}

	private boolean sendTaskAction(byte action) {
		outPacket.reset();
		this.outPacket.writeInt(objectManager.channelId);
		this.outPacket.writeInt(objectManager.roomId);
		this.outPacket.writeByte(action);
		return this.connection2.send(322, this.outPacket.toBytes());
	}

	private void parseResetFlag() {
		byte flag;
		// Any value other than 1 resets the local game state.
		if ((flag = reader.readByte()) != 1) {
			this.resetGameState2();
		}

	}

	public final boolean requestLeaveTeam(byte option) {
		this.setMode(GameSession.stateReady);
		outPacket.reset();
		outPacket.writeByte(option);
		// Option 1 drops back to mode 0 right away and shows a notice. The packet is sent for
		// every option.
		if (option == 1) {
			this.setMode((byte) 0);
			messageBox.showMessage("Y\u00EAu c\u00E2\u0300u l\u00E2\u0323p la\u0323i \u0111a\u0303 g\u01B0\u0309i");
		}

		return this.connection2.send(325, this.outPacket.toBytes());
	}

	public final void reloadCharacter() {
		// Pending state is cleared before the reset so that nothing queued runs against the reset
		// character.
		this.clearPending();
		this.resetGameState2();
		this.player.clearSlots((byte) 0);
		this.player.cancelCode = 0;
		this.gameData.clearInputState();
		this.player.resetCounters();
		this.player.resetTimers();
		this.player.resetFlags();
		this.player.resetState();
		((PlayerStats) this.player).stage = 0;
		this.player.setPoints((byte) 0, this.player.totalPoints);
		this.sendPosition(this.player);
		this.chatEnabled = false;
		this.player.levelUpPending = false;
		// The cursor is moved unless the view is in mode 130 on screen 30.
		if (this.gameData.mode != 130 || this.gameData.screenId != 30) {
			this.gameData.setCursor((short) 10, true);
		}

		this.challengeActive = true;
		this.gameData.itemIndex = 0;
	}

	public final boolean sendTwoStrings(String first, String second) {
		outPacket.reset();
		this.outPacket.writeString(first);
		this.outPacket.writeString(second);
		return this.connection2.send(336, this.outPacket.toBytes());
	}

	private void parseNpcMenu() {
		this.setMode((byte) 0);
		byte kind = reader.readByte();
		String text = reader.readString();
		Dialog dialog;
		(dialog = messageBox.openDialog(text, 336)).kind = kind;
		messageBox.showDialog(dialog);
	}

	public final boolean sendCancelQuest() {
		outPacket.reset();
		this.outPacket.writeInt(this.playerId);
		messageBox.showMessage("Y\u00EAu c\u00E2\u0300u m\u01A1\u0309 nhi\u00EA\u0323m vu\u0323 cha\u0323y vo\u0300ng \u0111a\u0303 g\u01B0\u0309i");
		return this.connection2.send(331, this.outPacket.toBytes());
	}

	public final boolean sendRequestCommand() {
		this.setMode(GameSession.stateReady);
		outPacket.reset();
		this.outPacket.writeInt(this.playerId);
		return this.connection2.send(332, this.outPacket.toBytes());
	}

	public final boolean sendSkipQuest(boolean flag) {
		this.setMode(GameSession.stateReady);
		outPacket.reset();
		this.outPacket.writeBoolean(flag);
		this.outPacket.writeInt(this.playerId);
		messageBox.showMessage("Y\u00EAu c\u00E2\u0300u bo\u0309 qua nhi\u00EA\u0323m vu\u0323 cha\u0323y vo\u0300ng \u0111a\u0303 g\u01B0\u0309i");
		return this.connection2.send(333, this.outPacket.toBytes());
	}

	private void parseTaskMessage() {
		byte kind;
		// For kind 1 the int after the text is read and discarded, and the text is shown as a
		// confirm dialog. Other kinds show a plain message.
		if ((kind = reader.readByte()) == 1) {
			this.infoText = reader.readString()
					+ "Chu\u00E2\u0309n bi\u0323 truy\u00EA\u0300n c\u00F4ng cho ba\u0323n! Nh\u00E2\u0323n kh\u00F4ng?";
			reader.readInt();
			this.messageBox.showConfirm(this.infoText, 368);
		} else {
			this.infoText = reader.readString();
			this.messageBox.showMessage(this.infoText);
		}
	}

	public final boolean sendFlagRequest(boolean flag) {
		outPacket.reset();
		this.outPacket.writeBoolean(true);
		this.outPacket.writeByte(((PlayerStats) this.player).rank);
		return this.connection2.send(365, this.outPacket.toBytes());
	}

	private void parseConfirmMessage() {
		this.infoText = reader.readString() + "\u0110\u00F4\u0300ng y\u0301 truy\u00EA\u0300n c\u00F4ng";
		// The trailing int is consumed only to keep the reader aligned.
		reader.readInt();
		this.messageBox.showMessage(this.infoText);
	}

	public final boolean sendBlankRequest() {
		this.setMode(GameSession.stateReady);
		outPacket.reset();
		return this.connection2.send(394, this.outPacket.toBytes());
	}

	private void parseSkillTree() {
		this.setMode(GameSession.STATE_WAIT);
		this.player.rewardId = reader.readInt();
		this.gameScene.tabIndex = reader.readByte();
		// The arrays are rebuilt before the slots are read, and readPetSlots needs the tab index
		// that was just read.
		this.gameScene.initArrays();
		this.gameScene.readPetSlots(this.reader, this.gameScene.tabIndex);
		this.player.equippedId = reader.readInt();
	}

	public final boolean sendSelectTarget(int targetId) {
		this.setMode(GameSession.stateReady);
		outPacket.reset();
		this.outPacket.writeInt(targetId);
		// selectedId is remembered so that the toggle, rename and release replies know which id
		// they refer to.
		this.selectedId = targetId;
		return this.connection2.send(396, this.outPacket.toBytes());
	}

	private void parseToggleWeapon() {
		this.setMode((byte) 0);
		byte result;
		if ((result = reader.readByte()) == 1) {
			// On success, the equipped id toggles: selecting the equipped id clears it to -1, and
			// any other id becomes equipped.
			if (this.selectedId == this.player.equippedId) {
				this.player.equippedId = -1;
			} else {
				this.player.equippedId = this.selectedId;
			}

			this.gameScene.refreshInfo();
		}

	}

	public final boolean sendRenameRequest(String newName) {
		this.setMode(GameSession.stateReady);
		outPacket.reset();
		this.outPacket.writeInt(this.selectedId);
		this.outPacket.writeString(newName);
		// The pending name is applied by parseRename on success and cleared there whatever the
		// result.
		this.pendingName2 = newName;
		return this.connection2.send(400, this.outPacket.toBytes());
	}

	private void parseRename() {
		this.setMode((byte) 0);
		if (reader.readByte() == 1) {
			PlayerStats target;
			// The actor map is keyed by the id as a string. A missing actor is skipped, but the
			// slot update below still runs.
			if ((target = (Combatant) this.objectManager.actors.get(String.valueOf(this.selectedId))) != null) {
				target.name = this.pendingName2;
			}

			// Pet slot titles are updated only in this screen state, and only the first matching
			// slot changes.
			if (this.protocolVersion == 30 && this.battleCode == 127) {
				if (this.gameScene != null) {
					int count = this.gameScene.petIdsInSlots.length;

					for (byte slot = 0; slot < count; ++slot) {
						if (this.selectedId == this.gameScene.petIdsInSlots[slot]) {
							this.gameScene.petTitles[slot] = this.pendingName2;
							break;
						}
					}
				}

				this.gameScene.refreshInfo();
			}
		}

		this.pendingName2 = null;
	}

	public final boolean sendReleaseRequest() {
		this.setMode(GameSession.stateReady);
		outPacket.reset();
		this.outPacket.writeByte((byte) -1);
		this.outPacket.writeInt(this.selectedId);
		return this.connection2.send(397, this.outPacket.toBytes());
	}

	private void parseRemoveItem() {
		this.setMode((byte) 0);
		if (reader.readFlag() && this.gameScene != null && this.gameScene.petIdsInSlots != null) {
			int count = this.gameScene.petIdsInSlots.length;

			// Only the first slot holding the selected id is cleared.
			for (byte slot = 0; slot < count; ++slot) {
				if (this.selectedId == this.gameScene.petIdsInSlots[slot]) {
					this.gameScene.petIdsInSlots[slot] = 0;
					this.gameScene.petTitles[slot] = "";
					this.gameScene.petTypes[slot] = "0";
					this.gameScene.petExps[slot] = 0;
					this.gameScene.petMaxExps[slot] = 0;
					this.gameScene.petLevels[slot] = -1;
					// The sprite is released before its reference is dropped. Each field goes back
					// to its empty marker: 0, "", "0" or -1.
					DataCache.release(this.gameScene.petSprites[slot]);
					this.gameScene.petSprites[slot] = null;
					this.gameScene.petStates[slot] = -1;
					this.gameScene.skillAlive[slot] = 0;
					this.gameScene.petIds[slot] = -1;
					this.gameScene.petLives[slot] = 0;
					this.gameScene.refreshInfo();
					break;
				}
			}

		}
	}

	public final boolean sendCancelRequest() {
		this.setMode(GameSession.stateReady);
		outPacket.reset();
		this.outPacket.writeInt(this.playerId);
		return this.connection2.send(401, this.outPacket.toBytes());
	}

	private void parseSummonList() {
		this.setMode(GameSession.STATE_WAIT);
		byte count;
		if ((count = reader.readByte()) > 0) {
			this.readMonsterArrays(count);
			int unused = 0;

			for (byte index = 0; index < count; ++index) {
				short itemId = this.itemIds[index];
				// The cache is keyed by the item id as a string. Only ids not yet cached are
				// requested with applyIdValue.
				if (!cache.containsKey(String.valueOf(itemId))) {
					this.applyIdValue((byte) 5, itemId);
				}
			}
		} else {
			this.setMode((byte) 0);
			messageBox.showMessage(
					"Ba\u0323n kh\u00F4ng pha\u0301i \u0111\u00EA\u0323 t\u01B0\u0309 ba\u0309n m\u00F4n, kh\u00F4ng th\u00EA\u0309 ho\u0323c ki\u0303 n\u0103ng ba\u0309n m\u00F4n");
		}

	}

	public final boolean sendItemOption(int option) {
		this.setMode(GameSession.stateReady);
		outPacket.reset();
		this.outPacket.writeInt(this.playerId);
		this.outPacket.writeInt(option);
		return this.connection2.send(402, this.outPacket.toBytes());
	}

	private void parseDialogPrompt() {
		this.setMode(GameSession.STATE_WAIT);
		Object unused = null;
		byte result = reader.readByte();
		String message = reader.readString();
		if (result == 1) {
			// The list and the title are sent only when the result is 1. Other results carry just
			// the message.
			this.readMonsterArrays(reader.readByte());
			this.player.title = reader.readValue();
		}

		this.messageBox.showMessage(message);
	}

	private void readMonsterArrays(byte count) {
		// A count of zero or less reads nothing and keeps the previous arrays, so readers of these
		// arrays may see the last list.
		if (count > 0) {
			this.skillIds2 = new int[count];
			this.skillNames = new String[count];
			this.skillLevels2 = new byte[count];
			this.skillFlags2 = new byte[count];
			this.skillCosts2 = new int[count];
			this.goldCosts = new int[count];
			this.skillTimes = new int[count];
			this.itemIds = new short[count];
			this.itemCounts = new byte[count];
			this.effectNames = new String[count];

			for (int index = 0; index < count; ++index) {
				this.skillIds2[index] = reader.readInt();
				this.skillNames[index] = reader.readString();
				this.skillLevels2[index] = reader.readByte();
				this.skillFlags2[index] = reader.readByte();
				this.skillCosts2[index] = reader.readInt();
				this.goldCosts[index] = reader.readInt();
				this.skillTimes[index] = reader.readInt();
				this.itemIds[index] = reader.readShort();
				this.itemCounts[index] = reader.readByte();
				// An effect name is present only when the flag is 1. Other entries leave
				// effectNames null.
				if (this.skillFlags2[index] == 1) {
					this.effectNames[index] = reader.readString();
				}
			}

		}
	}

	public final boolean sendNoArgRequest() {
		this.outPacket.reset();
		this.setMode(GameSession.stateReady);
		return this.connection2.send(405, this.outPacket.toBytes());
	}

	private void parseSkillLearn() {
		this.setMode((byte) 0);
		byte count;
		if ((count = reader.readByte()) > 0) {
			this.craftUi = new CraftUi(this.gameData, this);
			this.craftUi.load(this.reader, count, (byte) 1);
			this.gameData.setCursor((short) 128);
		} else {
			this.messageBox.showMessage(
					"Ch\u01B0a ho\u0323c t\u00E2m pha\u0301p, ha\u0303y ho\u0323c sa\u0301ch ky\u0303 n\u0103ng t\u00E2m pha\u0301p tr\u01B0\u01A1\u0301c.");
			this.setStatus((short) 11);
		}

	}

	public final boolean sendIdRequest393(int id) {
		outPacket.reset();
		this.outPacket.writeInt(id);
		return this.connection2.send(393, this.outPacket.toBytes());
	}

	private void parseTimerMessage() {
		this.setMode(GameSession.STATE_WAIT);
		this.bonusValue = reader.readInt();
		this.messageBox.showConfirm(reader.readString(), 446);
	}

	public final boolean sendRequest392() {
		this.setMode(GameSession.stateReady);
		outPacket.reset();
		return this.connection2.send(392, this.outPacket.toBytes());
	}

	private void parseNameList() {
		this.setMode(GameSession.STATE_WAIT);
		this.questCount = reader.readByte();
		// When the count is zero or less, a message string replaces the list and the old quest
		// arrays stay as they were.
		if (this.questCount > 0) {
			this.questIds = new int[this.questCount];
			this.questNames = new String[this.questCount];

			for (byte index = 0; index < this.questCount; ++index) {
				this.questIds[index] = reader.readInt();
				this.questNames[index] = reader.readString();
			}
		} else {
			this.messageBox.showMessage(reader.readString());
		}

	}

	public final boolean sendRoleRequest() {
		this.setMode(GameSession.stateReady);
		outPacket.reset();
		this.outPacket.writeByte(this.regenMode);
		return this.connection2.send(423, this.outPacket.toBytes());
	}

	private void parseTitleList() {
		// The timer and count are always present. The remaining fields appear only when the count
		// is positive.
		this.timerValue = reader.readInt();
		this.titleCount = reader.readByte();
		if (this.titleCount > 0) {
			this.setMode(GameSession.STATE_WAIT);
			// The regen mode is kept for sendRoleRequest and sendRoleLevelRequest, which echo it
			// back.
			this.regenMode = reader.readByte();
			this.titleExtra = reader.readByte();
			this.activeTitle = reader.readByte();
			this.titleIds = new int[this.titleCount];
			this.titleNames = new String[this.titleCount];
			this.titleDescs = new String[this.titleCount];
			this.titleColors = new int[this.titleCount];

			for (byte index = 0; index < this.titleCount; ++index) {
				this.titleIds[index] = reader.readInt();
				// An id of -1 marks an empty entry that carries no name or grade on the wire. Its
				// name, description and color keep their null or zero defaults.
				if (-1 != this.titleIds[index]) {
					this.titleNames[index] = reader.readString();
					// The grade byte is used directly as an index into Actions.titleLevels.
					this.titleColors[index] = Actions.titleLevels[reader.readByte()];
					this.titleDescs[index] = "Ch\u01B0a v\u00E2\u0323n chuy\u00EA\u0309n";
				}
			}

			// An active index of -1 means no title is active. Any other value indexes the arrays
			// filled above and must be below titleCount.
			if (this.activeTitle > -1) {
				this.player.titleName = this.titleNames[this.activeTitle];
				this.titleDescs[this.activeTitle] = "\u0110a\u0303 v\u00E2\u0323n chuy\u00EA\u0309n";
			}
		} else {
			this.setMode((byte) 0);
			this.messageBox.showMessage("Kh\u00F4ng co\u0301 danh hi\u00EA\u0323u");
		}

	}

	public final boolean sendIntRequest424(int value) {
		this.setMode(GameSession.stateReady);
		outPacket.reset();
		this.outPacket.writeInt(value);
		return this.connection2.send(424, this.outPacket.toBytes());
	}

	private void parseHeaderInfo() {
		this.setMode((byte) 0);
		this.headerType = reader.readByte();
		// guildTitles must already hold at least three slots, or this throws
		// ArrayIndexOutOfBoundsException.
		this.guildTitles[0] = reader.readString();
		this.guildTitles[1] = reader.readString();
		this.guildTitles[2] = reader.readString();
		byte count = reader.readByte();
		this.detailText = "";

		for (byte index = 0; index < count; ++index) {
			// Every entry gets a trailing separator, so "a" and "b" give "a|b|". A count of zero
			// leaves the text empty.
			this.detailText = this.detailText + reader.readString() + "|";
		}

		this.gameData.dialogOpen = true;
	}

	public final boolean sendRoleLevelRequest(int value) {
		this.setMode(GameSession.stateReady);
		outPacket.reset();
		this.outPacket.writeInt(value);
		this.outPacket.writeByte(this.regenMode);
		return this.connection2.send(425, this.outPacket.toBytes());
	}

}
