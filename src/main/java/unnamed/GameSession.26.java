package unnamed;

import app.game.data.Actions;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Every reader consumes `reader` field by field in the exact order the server wrote them; skipping
 * or reordering a read shifts every later field. The single outPacket is shared by all senders,
 * and each one resets it before writing its own fields.
 */
public final class GameSession {

	public GameScreen gameData;
	public MsgBox messageBox;
	public ItemDatabase menu;
	public Settings settings;
	NetConnection connection2;
	Inventory inventory2 = new Inventory();
	ChatController objectManager = new ChatController(this);
	CharacterStats player = new CharacterStats();
	private static int sharedCounter;

	public static byte stateReady = 1;
	public static byte MODE_WAIT = 2;
	public byte mode2 = 0;
	public byte mode3 = 0;

	public static Hashtable cache = new Hashtable();

	public PacketBuffer reader = new PacketBuffer();
	public PacketBuffer outPacket = new PacketBuffer();
	public int playerId;

	public CharacterInfo skillBook;
	public ItemBank characterSheet;
	public WorldState boardRenderer;
	public PlayerListPanel mapPanel;
	public ActorLayer actorLayer;
	private static int timeoutMillis = 1500;

	private short pageIndex;
	private int lastActorId;
	public byte lastKey;
	private boolean pendingFlag;

	public byte count;
	public byte[] flagBytes;
	public byte dirX;
	public byte dirY;
	public byte stateByte;

	String message;
	private short counter2;
	public Vector menuItems;
	public Vector dialogItems;
	public String[] guildRanks;

	public int[] intTable;
	private static boolean initialized;
	private long[] timestamps;
	private boolean busyFlag;
	public byte menuCursor;
	private StateCache stateCache;

	public String itemName;
	public int defaultValue;
	public int buffCount;
	public short defaultCount;
	public boolean defaultFlag;
	public byte activeSlot2;
	public byte argByte2;
	byte entryCount;
	int gold;
	int extraAmount;
	public boolean visibleFlag;

	PetScreen gameScene;

	private int boundLeft;
	private int boundTop;
	private int boundRight;
	private int boundBottom;
	public byte selectionRow;
	public byte selectionCol;
	private int scrollX;
	private int scrollY;
	private int scrollLimit;

	// Fills the "before" and "after" columns; the int values are hundredths shown with two decimals.
	private void readStatsPanel() {
		gameScene.selectedIndex = reader.readInt();
		gameScene.petName = reader.readString();
		gameScene.petNameText = reader.readString();

		gameScene.depotNames[0] = "Tr\u01b0\u01a1\u0301c khi s\u01b0\u0309 du\u0323ng";
		// The byte is used directly as an index into Actions.actionNames, so it must lie within
		// that array.
		gameScene.depotNames[1] = Actions.actionNames[reader.readByte()];
		int top_base = reader.readInt();
		// Example: 1205 gives "12.05" and 1230 gives "12.30"; the "0" is added only when the
		// remainder is below 10.
		gameScene.depotNames[2] = "" + (top_base / 100) + "." + (top_base % 100 < 10 ? "0" : "") + (top_base % 100);
		int[] top_prices = new int[5];
		for (int i = 0; i < 5; i++) {
			top_prices[i] = reader.readInt();
			gameScene.depotNames[i + 3] = "" + (top_prices[i] / 100) + "." + (top_prices[i] % 100 < 10 ? "0" : "") + (top_prices[i] % 100);
		}
		byte top_gemCost = reader.readByte();
		gameScene.depotNames[8] = "" + top_gemCost;

		gameScene.depotDetails[0] = "Sau khi s\u01b0\u0309 du\u0323ng";
		gameScene.depotDetails[1] = Actions.actionNames[reader.readByte()];
		int bot_base = reader.readInt();
		gameScene.depotDetails[2] = "" + (bot_base / 100) + "." + (bot_base % 100 < 10 ? "0" : "") + (bot_base % 100);
		int[] bot_prices = new int[5];
		for (int i = 0; i < 5; i++) {
			bot_prices[i] = reader.readInt();
			gameScene.depotDetails[i + 3] = "" + (bot_prices[i] / 100) + "." + (bot_prices[i] % 100 < 10 ? "0" : "") + (bot_prices[i] % 100);
		}
		byte bot_gemCost = reader.readByte();
		gameScene.depotDetails[8] = "" + bot_gemCost;

		// The state is switched only after both columns are complete.
		gameScene.state = 8;
		gameScene.detailCursor = 0;
	}

	/**
	 * Unlike most senders, this one leaves the mode unchanged.
	 */
	public final boolean sendQuestAction(int obj_id) {
		outPacket.reset();
		outPacket.writeInt(obj_id);
		outPacket.writeByte((byte) 1);
		return this.connection2.send(548, outPacket.toBytes());
	}

	public final boolean sendPlayerStatus(byte status2) {
		setMode(stateReady);
		outPacket.reset();
		outPacket.writeInt(playerId);
		outPacket.writeByte(status2);
		return connection2.send(544, outPacket.toBytes());
	}

	public final boolean sendHeroInfoRequest() {
		setMode(stateReady);
		outPacket.reset();
		outPacket.writeInt(playerId);
		return this.connection2.send(545, outPacket.toBytes());
	}

	public final boolean sendHeroStatsRequest() {
		setMode(stateReady);
		outPacket.reset();
		outPacket.writeInt(playerId);
		return this.connection2.send(546, outPacket.toBytes());
	}

	private void readTimerReply() {
		setMode((byte) 0);
		reader.readByte();
		// The leading byte is read only to reach the string that follows it.
		messageBox.showCodedMessage(reader.readString(), 221);
	}

	public final boolean sendGlobalRequest() {
		outPacket.reset();
		return this.connection2.send(549, outPacket.toBytes());
	}

	// Reads the route points; the route is dropped if it was meant for another request.
	private void readPasteRoad() {
		int quantity;
		setMode((byte) 0);
		quantity = reader.readInt();
		int objCount;
		// A count of zero or less finishes the current route instead of loading a new one.
		if ((objCount = reader.readShort()) > 0) {
			setRenderLock(true);
			int x, y;
			for (int i = 0; i < objCount; ++i) {
				x = reader.readInt();
				y = reader.readInt();
				// Neither counter2 nor quantity changes inside the loop, so a mismatch stops at
				// the first point, before any pair is added to the player.
				if (counter2 != quantity) {
					messageBox.showMessage("Kh\u00f4ng th\u00ea\u0309 d\u00e2\u0303n \u0111\u01b0\u01a1\u0300ng");
					return;
				}

				player.addPair(x, y);
			}

			player.appendText("\u0110ang d\u00e2\u0303n \u0111\u01b0\u01a1\u0300ng");
			player.setComplete(false);
			player.dataCount = 0;
			return;
		}
		player.finish();
	}

	public final boolean sendPlayerQueryC() {
		setMode(stateReady);
		outPacket.reset();
		outPacket.writeInt(playerId);
		return this.connection2.send(86, outPacket.toBytes());
	}

	private void readSkillMessage() {
		setMode(MODE_WAIT);
		byte requestStatus;
		// Status 1 keeps MODE_WAIT and shows a coded message tagged 86, the same code that
		// sendPlayerQueryC sends. Any other status resets the mode to 0.
		if ((requestStatus = reader.readByte()) == 1) {
			messageBox.showCodedMessage(reader.readString(), 86);
		} else {
			setMode((byte) 0);
			messageBox.showMessage(reader.readString());
			return;
		}
	}

	public final boolean sendPlayerQueryD() {
		setMode(stateReady);
		outPacket.reset();
		outPacket.writeInt(playerId);
		return this.connection2.send(89, outPacket.toBytes());
	}

	private void readSkillPrompt() {
		setMode(MODE_WAIT);
		byte requestStatus;
		if ((requestStatus = reader.readByte()) == 1) {
			showPrompt(reader.readString());
			return;
		} else {
			setMode((byte) 0);
			messageBox.showMessage(reader.readString());
			return;
		}
	}

	public final boolean sendPlayerQueryE() {
		setMode(stateReady);
		outPacket.reset();
		outPacket.writeInt(playerId);
		return this.connection2.send(88, outPacket.toBytes());
	}

	public final boolean sendPlayerQueryF() {
		setMode(stateReady);
		outPacket.reset();
		outPacket.writeInt(playerId);
		return this.connection2.send(87, outPacket.toBytes());
	}

	private void readSkillResult() {
		setMode(MODE_WAIT);
		byte requestStatus;
		if ((requestStatus = reader.readByte()) == 1) {
			// The tag 87 matches the code sent by sendPlayerQueryF.
			messageBox.showCodedMessage(reader.readString(), 87);
		} else {
			setMode((byte) 0);
			messageBox.showMessage(reader.readString());
			return;
		}
	}

	public String[] effectNames2;
	private void readEffectNames() {
		setMode(MODE_WAIT);
		byte count = reader.readByte();
		// A negative count gives an empty array, and the loop does not run.
		effectNames2 = new String[count < 0 ? 0 : count];
		for (int i = 0; i < count; i++) {
			effectNames2[i] = reader.readString();
		}

		guildRanks = null;
		intTable = null;
	}

	public final boolean sendPairBytes(byte b1, byte b2) {
		setMode(stateReady);
		outPacket.reset();
		outPacket.writeByte(b1);
		outPacket.writeByte(b2);
		return this.connection2.send(560, outPacket.toBytes());
	}

	private void readServerText() {
		setMode((byte) 0);
		messageBox.showMessage(reader.readString());
	}

	public final boolean sendQueryA() {
		outPacket.reset();
		outPacket.writeInt(playerId);
		return this.connection2.send(577, outPacket.toBytes());
	}

	public final boolean sendQueryB() {
		outPacket.reset();
		outPacket.writeInt(playerId);
		return this.connection2.send(578, outPacket.toBytes());
	}

	public final boolean sendQueryC() {
		outPacket.reset();
		outPacket.writeInt(playerId);
		return this.connection2.send(585, outPacket.toBytes());
	}

	public final boolean sendByteCommand(byte b) {
		setMode(stateReady);
		outPacket.reset();
		outPacket.writeByte(b);
		return this.connection2.send(626, outPacket.toBytes());
	}

	private void readHeroInfo() {
		// lastUpdateTime is stamped only after all three hero fields are read.
		if (reader.readBoolean()) {
			heroKind = reader.readByte();
			heroGrade = reader.readByte();
			heroRank = reader.readShort();
			lastUpdateTime = Clock.now();
			gameData.setScreen((short) 10, false);
			return;
		}

		messageBox.showMessage(reader.readString());
	}

	public final boolean sendSetSlots(byte slot, byte subSlot) {
		// argByte2 set here is reused by sendSlotByte, sendConfirmFlag and readDescriptionInfo, so
		// this must be sent before those.
		this.activeSlot2 = slot;
		this.argByte2 = subSlot;
		setMode(stateReady);
		outPacket.reset();
		outPacket.writeByte(slot);
		outPacket.writeByte(subSlot);
		return connection2.send(579, outPacket.toBytes());
	}

	public String optionText;
	public byte optionCount;
	public byte[] optionBytes;

	private void readGroupInfo() {
		setMode(MODE_WAIT);
		mode2 = reader.readByte();
		if (mode2 == 1) {
			optionText = reader.readString();
			optionBytes = null;
			optionCount = reader.readByte();
			// With a count of zero or less, optionBytes stays null, so users of it must check for
			// null.
			if (optionCount > 0) {
				optionBytes = new byte[optionCount];

				for (int i = 0; i < optionBytes.length; ++i) {
					optionBytes[i] = reader.readByte();
				}
			}
		} else {
			messageBox.showMessage(reader.readString());
		}
	}

	public final boolean sendSlotByte(byte b) {
		// Stored so that sendConfirmFlag and readDescriptionInfo use the same pair of slots as
		// this request.
		this.lastArgByte = b;
		setMode(stateReady);
		outPacket.reset();
		outPacket.writeByte(argByte2);
		outPacket.writeByte(lastArgByte);
		return connection2.send(580, outPacket.toBytes());
	}

	private byte lastArgByte;
	public String[] descriptionLines;
	public int fixedValue;
	public byte[] bytePatch;
	public SkillGroup[] primaryGroups;

	private void readDescriptionInfo() {
		setMode(MODE_WAIT);
		mode2 = reader.readByte();
		if (mode2 == 1) {
			this.descriptionLines = null;
			byte desc;
			if ((desc = reader.readByte()) > 0) {
				this.descriptionLines = new String[desc];

				for (int i = 0; i < this.descriptionLines.length; ++i) {
					this.descriptionLines[i] = reader.readString();
				}
			}

			this.fixedValue = reader.readInt();
			this.buffCount = reader.readByte();
			// Both lookups use category 0: name, level, durability and stackable come from the
			// argByte2 item, and only the bonus comes from the lastArgByte item. Both slots must
			// hold an item. For example, a name "Blade" with bonus 3 gives "Blade+3"; a bonus of 0
			// or less adds nothing.
			Item3 menuItem2 = inventory2.findItem((byte) 0, this.argByte2);
			Item3 menuItem3 = inventory2.findItem((byte) 0, this.lastArgByte);
			this.itemName = menuItem2.name;
			if (menuItem3.bonus > 0) {
				this.itemName = this.itemName + ("+" + menuItem3.bonus);
			}

			this.defaultValue = menuItem2.level;
			this.defaultCount = menuItem2.durability;
			this.defaultFlag = menuItem2.stackable;
			this.loadRecords((byte) 0);
			return;
		}
		messageBox.showMessage(reader.readString());
	}

	public final void clearTextFields() {
		optionText = null;
		optionBytes = null;
		descriptionLines = null;
	}

	public final boolean sendConfirmFlag(boolean flag) {
		setMode(stateReady);
		outPacket.reset();
		outPacket.writeByte(argByte2);
		outPacket.writeByte(lastArgByte);
		outPacket.writeBoolean(flag);
		return connection2.send(581, outPacket.toBytes());
	}

	private void readErrorText() {
		setMode(MODE_WAIT);
		mode2 = reader.readByte();
		String msg = reader.readString();
		// Codes -1, 0 and 1 show plain text. Code 2 shows a coded message tagged 581, the confirm
		// request. Any other code shows nothing and leaves MODE_WAIT set.
		switch (mode2) {
			case -1:
			case 0:
			case 1: {
				messageBox.showMessage(msg);
				return;
			}
			case 2: {
				messageBox.showMessageCode(msg, 581, 0);
				break;
			}
			default:
				break;
		}
	}

	public final boolean sendIntCommand(int obj_id) {
		setMode(stateReady);
		outPacket.reset();
		outPacket.writeByte((byte) 0);
		outPacket.writeInt(obj_id);
		outPacket.writeInt(0);
		outPacket.writeByte((byte) 0);
		return connection2.send(582, outPacket.toBytes());
	}

	public final boolean sendByteQuery(byte b) {
		setMode(stateReady);
		outPacket.reset();
		outPacket.writeByte((byte) 0);
		outPacket.writeByte(b);
		return connection2.send(583, outPacket.toBytes());
	}

	/**
	 * bytePatch must already hold at least four bytes. releaseGroups sets it to null, so calling
	 * this after a release throws.
	 */
	public final void setPatchBytes(byte a, byte b, byte c, byte d) {
		bytePatch[0] = a;
		bytePatch[1] = b;
		bytePatch[2] = c;
		bytePatch[3] = d;
	}

	// Sends the four stored bytes together with the given one.
	public final void applyPatchBytes(byte arg) {
		sendFiveBytes(this.bytePatch[0], this.bytePatch[1], this.bytePatch[2], this.bytePatch[3], arg);
	}

	public final boolean sendFiveBytes(byte a, byte b, byte c, byte d, byte e) {
		setMode(stateReady);
		outPacket.reset();
		outPacket.writeByte(a);
		outPacket.writeByte(b);
		outPacket.writeByte(c);
		outPacket.writeByte(d);
		outPacket.writeByte(e);
		return connection2.send(584, outPacket.toBytes());
	}

	// Status 2 shows a coded message; status 1 tells whether the slot at the cursor is now filled.
	private void readSkillSlots() {
		setMode((byte) 0);
		byte status = reader.readByte();
		String serverMessage = reader.readString();
		if (status != 2) {
			messageBox.showMessage(serverMessage);
			if (status == 1) {
				// When the slot is not filled, the selection is cleared and a fresh query for
				// GameScreen.selectedItem is sent. When it is filled, the group data follows in
				// this same packet.
				if (!reader.readBoolean()) {
					this.primaryGroups[GameScreen.cursorPos].selected = false;
					sendByteQuery((byte) GameScreen.selectedItem);
					return;
				}
				setMode(MODE_WAIT);
				this.mode2 = 0;
				this.primaryGroups[GameScreen.cursorPos].selected = true;
				this.readSkillGroup(this.primaryGroups[GameScreen.cursorPos]);
				// The cache is keyed by the group id as a decimal string; applyIdValue runs only
				// for ids not cached yet.
				if (!cache.containsKey(String.valueOf(this.primaryGroups[GameScreen.cursorPos].groupId))) {
					applyIdValue((byte) 5, this.primaryGroups[GameScreen.cursorPos].groupId);
					gameData.counts2[GameScreen.cursorPos] = this.primaryGroups[GameScreen.cursorPos].groupId;
					return;
				}
			}
		} else {
			messageBox.showCodedMessage(serverMessage, 584);
		}
	}

	public SkillGroup[] secondaryGroups;
	public byte groupCount;

	public final void initSkillGroups() {
		// primaryGroups must already be allocated with at least three elements.
		for (int i = 0; i < 3; i++) {
			primaryGroups[i] = new SkillGroup();
		}
	}

	private void readSkillGroup(SkillGroup sg) {
		sg.groupId = reader.readShort();
		sg.groupName = reader.readString();
		sg.cost = reader.readInt();
		sg.subCount = reader.readByte();
		if (sg.subCount > 0) {
			sg.subNames = new String[sg.subCount];
			byte n = sg.subCount;
			for (byte i = 0; i < n; i++) {
				sg.subNames[i] = reader.readString();
			}
		}

		// These two values are read and skipped.
		reader.readShort();
		reader.readString();
		sg.price = reader.readInt();
		sg.optionCount = reader.readByte();
		if (sg.optionCount > 0) {
			sg.optionNames = new String[sg.optionCount];

			for (byte i = 0; i < sg.optionCount; ++i) {
				sg.optionNames[i] = reader.readString();
			}
		}

		sg.rank = reader.readInt();
		sg.tier = reader.readByte();
		sg.infoCount = reader.readByte();
		// A negative count gives an empty array, and the loop does not run.
		sg.infoLines = new String[sg.infoCount < 0 ? 0 : sg.infoCount];

		for (int i = 0; i < sg.infoCount; ++i) {
			sg.infoLines[i] = reader.readString();
		}

	}

	public byte mapCode;

	// Fills the primary groups; when one of them is empty, a list of secondary groups follows.
	private void readGroupList() {
		int srcMonsters = 0;
		if (reader.readBoolean()) {
			setMode(MODE_WAIT);
			groupCount = reader.readByte();
			if (groupCount != 0) {
				for (byte i = 0; i < groupCount && i < primaryGroups.length; ++i) {
					primaryGroups[i].selected = reader.readByte() == 1;
					if (primaryGroups[i].selected) {
						readSkillGroup(primaryGroups[i]);
					} else {
						// Any unselected slot means a secondary list follows, after all the
						// primary entries.
						srcMonsters = 1;
					}
				}

				if (srcMonsters != 0) {
					byte secondaryCount = reader.readByte();
					this.secondaryGroups = new SkillGroup[secondaryCount < 0 ? 0 : secondaryCount];

					for (byte i = 0; i < secondaryCount; ++i) {
						this.secondaryGroups[i] = new SkillGroup();
						this.secondaryGroups[i].typeId = reader.readByte();
						this.secondaryGroups[i].groupId = reader.readShort();
						this.secondaryGroups[i].groupName = reader.readString();
						this.secondaryGroups[i].price = reader.readInt();
						this.secondaryGroups[i].subCount = reader.readByte();
						if (this.secondaryGroups[i].subCount > 0) {
							this.secondaryGroups[i].subNames = new String[this.secondaryGroups[i].subCount];

							for (byte j = 0; j < this.secondaryGroups[i].subCount; ++j) {
								this.secondaryGroups[i].subNames[j] = reader.readString();
							}
						}
					}
				}
			}

		} else {
			setMode((byte) 0);
			messageBox.showMessage(reader.readString());
		}
	}

	public final void releaseGroups() {
		if (this.primaryGroups != null) {
			for (int i = this.primaryGroups.length - 1; i >= 0; --i) {
				if (this.primaryGroups[i] != null) {
					this.primaryGroups[i].release();
				}
			}

			// After release, primaryGroups is null, so initSkillGroups needs a new array first.
			this.primaryGroups = null;
		}

		if (this.secondaryGroups != null) {
			for (int i = this.secondaryGroups.length - 1; i >= 0; --i) {
				if (this.secondaryGroups[i] != null) {
					this.secondaryGroups[i].release();
				}
			}

			this.secondaryGroups = null;
		}

		if (this.bytePatch != null) {
			this.bytePatch = null;
		}

	}

	public final boolean sendIntQueryA(int obj_id) {
		setMode(stateReady);
		outPacket.reset();
		outPacket.writeInt(obj_id);
		return connection2.send(591, outPacket.toBytes());
	}

	public final boolean sendIntQueryB(int obj_id) {
		setMode(stateReady);
		outPacket.reset();
		outPacket.writeInt(obj_id);
		return connection2.send(590, outPacket.toBytes());
	}

	public final boolean sendHeroPosition() {
		setMode(stateReady);
		outPacket.reset();
		outPacket.writeInt(gameData.selectX);
		outPacket.writeInt(gameData.selectZ);
		return connection2.send(589, outPacket.toBytes());
	}

	private void readSkillEntry(Skill skill) {
		skill.skillId = reader.readInt();
		skill.skillLevel = reader.readShort();
		skill.skillName = reader.readString();
		skill.kind = reader.readByte();
		skill.maxLevel = reader.readByte();
		skill.cost = reader.readByte();
		skill.description = reader.readString();
		// The value is either text or a number, depending on the type byte.
		if ((Skill.valueType = reader.readByte()) == 1) {
			Skill.textValue = reader.readString();
		} else {
			Skill.intValue = reader.readInt();
		}

		skill.extra = reader.readShort();
	}

	public final boolean sendIntQueryC(int obj_id) {
		setMode(stateReady);
		outPacket.reset();
		outPacket.writeInt(obj_id);
		return connection2.send(594, outPacket.toBytes());
	}

	private void readSkillEntries() {
		byte n;
		if ((n = reader.readByte()) > 0) {
			setMode(MODE_WAIT);
			this.gameData.buttons = new Skill[n];

			for (int i = 0; i < n; ++i) {
				this.gameData.buttons[i] = new Skill();
				Skill dataSkill;
				(dataSkill = this.gameData.buttons[i]).skillId = reader.readInt();
				dataSkill.skillLevel = reader.readShort();
				dataSkill.skillName = reader.readString();
				dataSkill.maxLevel = reader.readByte();
				dataSkill.cost = reader.readByte();
			}
		} else {
			messageBox.showMessage(reader.readString());
			setMode((byte) 0);
		}
	}

	public final boolean sendIndexedShort(int index, short value) {
		// The counter is cleared before the request goes out.
		GameScreen.actionCount2 = 0;
		setMode(stateReady);
		outPacket.reset();
		outPacket.writeInt(index);
		outPacket.writeShort(value);
		return connection2.send(601, outPacket.toBytes());
	}

	public byte heroGrade;
	public byte heroKind;
	public short heroRank;
	public long lastUpdateTime;
	private void readSkillMenu() {
		setMode((byte) 0);
		if (reader.readBoolean()) {
			byte skillType = reader.readByte();
			byte level = reader.readByte();
			byte maxLevel = reader.readByte();
			String effectText = reader.readString();
			String typeLabel = skillType == 0 ? "Ky\u0303 n\u0103ng chu\u0309 \u0111\u00f4\u0323ng"
					: "Ki\u0303 n\u0103ng bi\u0323 \u0111\u00f4\u0323ng";
			menuItems.removeAllElements();
			dialogItems.removeAllElements();
			sendTwoStrings(itemName, Config.colorTable[0]);
			// Level and max level are joined by "/", so 3 and 5 give "3/5" after the label.
			sendTwoStrings("C\u00e2\u0301p:" + level + "/" + maxLevel, Config.colorTable[4]);
			sendTwoStrings(typeLabel, Config.colorTable[2]);
			sendTwoStrings("Hi\u00ea\u0323u qua\u0309 ki\u0303 n\u0103ng:", Config.colorTable[0]);
			sendTwoStrings(effectText, Config.colorTable[3]);

			gameData.dialogOpen = true;
			// Points the cursor at the last row; it becomes -1 if the list is empty.
			menuCursor = (byte) (menuItems.size() - 1);
			return;
		}

		messageBox.showMessage(reader.readString());
	}

	public final boolean sendRefreshQuery() {
		setMode(stateReady);
		outPacket.reset();
		return connection2.send(597, outPacket.toBytes());
	}

	public final boolean sendToggleFlag2(boolean flag) {
		setMode(stateReady);
		outPacket.reset();
		// true is sent as 1 and false as 0.
		int value = flag ? 1 : 0;
		outPacket.writeByte((byte) value);
		return connection2.send(619, outPacket.toBytes());
	}

	private void readObjectList() {
		byte msgType;
		// Only message type 5 carries an object list; any other type is ignored after its first
		// byte.
		if ((msgType = reader.readByte()) != 5) {
			return;
		}

		inventory2.slotCount = reader.readByte();
		// A negative slot count is clamped to 0, which gives an empty entry array.
		if (inventory2.slotCount < 0) {
			inventory2.slotCount = 0;
		}
		inventory2.entries = new ItemEntry[inventory2.slotCount];
		inventory2.initSlots();
		byte itemCount = reader.readByte();
		inventory2.itemCount = (byte) itemCount;

		for (byte i = 0; i < itemCount; ++i) {
			byte slotIndex = reader.readByte();
			// The entry is read even when its slot index is out of range, so the rest of the
			// packet stays aligned; only the store into the array is skipped.
			ItemEntry entry = (ItemEntry) this.readItemEntry(false);
			if (slotIndex >= 0 && slotIndex < inventory2.entries.length) {
				inventory2.entries[slotIndex] = entry;
			}
		}
	}

	public final boolean sendMapCode(byte mapCode) {
		setMode(stateReady);
		outPacket.reset();
		outPacket.writeByte(mapCode);
		// Remembered locally; readMapBytes later overwrites it with the server's value.
		this.mapCode = mapCode;
		return connection2.send(641, outPacket.toBytes());
	}

	private void readMapBytes() {
		if (reader.readBoolean()) {
			setMode(MODE_WAIT);
			mapCode = reader.readByte();
			byte byteCount;
			// A count of zero or less leaves mapBytes as it was. The message below is shown on
			// both paths.
			if ((byteCount = reader.readByte()) > 0) {
				mapBytes = new byte[byteCount];

				for (int i = 0; i < byteCount; ++i) {
					mapBytes[i] = reader.readByte();
				}
			}

		} else {
			setMode((byte) 0);
		}

		messageBox.showMessage(reader.readString());
	}

	public byte[] mapBytes;

	private void readBoardCollection() {
		readCollection(player);
	}

	// Entries with id -1 carry no further data; others are stored as {id, value} pairs.
	private void readCollection(CharacterStats group) {
		// The list is cleared first, so it holds only this packet's entries.
		group.entries.removeAllElements();
		byte entryTotal = reader.readByte();

		for (int i = 0; i < entryTotal; ++i) {
			short id;
			if ((id = reader.readShort()) != -1) {
				short[] pair;
				(pair = new short[2])[0] = id;
				short value = reader.readShort();
				// This trailing byte is read and discarded.
				reader.readByte();
				pair[0] = id;
				pair[1] = value;
				group.entries.addElement(pair);
			}
		}

	}

	public final boolean sendTargetId(int obj_id) {
		setMode(stateReady);
		outPacket.reset();
		outPacket.writeInt(obj_id);
		currentTargetId = obj_id;
		return connection2.send(643, outPacket.toBytes());
	}

	public int currentTargetId;

	private void readBattleResult() {
		setMode((byte) 0);
		// The target id comes from the last sendTargetId, looked up by its decimal string. The
		// lookup gives null when no actor has that id, and that null is passed on to applyBoard.
		CharacterStats group = (CharacterStats) objectManager.actorMap.get(String.valueOf(currentTargetId));
		byte result = reader.readByte();
		WorldState.renderFlag = true;
		// There are always 15 slots. They are read only when the result is 1; otherwise all stay
		// null.
		ItemEntry[] items = new ItemEntry[15];
		if (result == 1) {
			for (int i = 0; i < 15; ++i) {
				boolean present;
				if (present = reader.readBoolean()) {
					items[i] = (ItemEntry) readItemEntry(true);
				} else {
					items[i] = null;
				}
			}
		}

		this.gameData.state = 6;
		boardRenderer.applyBoard(group, items);
	}

}
