package unnamed;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import app.game.data.Actions;

/**
 * Requests that await a reply set stateReady. Reply handlers set MODE_WAIT, or 0 for plain
 * notices. Each reader consumes the fields of its packet in wire order.
 */
public final class GameSession {

	public GameScreen gameData;

	public MessageBox messageBox;

	public ItemDatabase menu;

	Connection2 connection2;

	Inventory inventory2 = new Inventory();

	ChatController objectManager = new ChatController(this);

	byte[] buffer = new byte[8];

	CharacterStats player = new CharacterStats();

	public byte dialog2 = 0;

	public static byte stateReady = 1;

	public static byte MODE_WAIT = 2;

	public int counter = 0;

	public byte mode2 = 0;

	public static byte KIND_ONE = 1;

	public static byte KIND_TWO = 2;

	public PacketBuffer reader = new PacketBuffer();

	public PacketBuffer outPacket = new PacketBuffer();

	public int playerId;

	public WorldState boardRenderer;

	public Hashtable cacheTable = new Hashtable<>();

	public byte status;

	public String serverName;

	public boolean built;

	public String mapName;

	private String pendingName;

	public short pendingValue;

	private byte flagE;

	private byte[] extraBuffer;

	public byte cancelCode;

	public byte detailCode;

	byte columnCode;

	byte classCode;

	public byte flag;

	public byte optionCount;

	private String inviteText;

	byte bonusLevel;

	public byte phase;

	private long[] timestamps;

	private boolean invitePending;

	private boolean canGive;

	public byte direction;

	private byte[] buffTimers;

	public byte menuCursor;

	private ActionMode scriptState;

	public short protocolVersion;

	public byte achievementState;

	public int currentQuest;

	public byte choiceCode;

	public int bonus;

	public byte activeSlot;

	public byte lastTarget;

	byte[][] answerGrid;

	int slotCount;

	private int questionNo;

	String playerName;

	byte countdown;

	DataPacket aiState;

	String category;

	String[] choices;

	boolean hasBonus;

	byte maxAnswers;

	byte usedAnswers;

	boolean pendingAnswer;

	byte buffMode;

	byte debuffMode;

	String scoreText;

	public int bonusPoints;

	private int extraA;

	private int extraB;

	String[] topics;

	String[][] subTopics;

	byte[] subTopicCounts;

	private int intArg3;

	private int intArg4;

	public int[] itemIds2;

	public String[] itemNames;

	public byte[] itemKinds;

	public byte[] itemLevels;

	public String[] itemDescriptions;

	public short itemCount;

	public short minDamage;

	public short maxDamage;

	public byte serverCode;

	public byte areaCount;

	public int[] areaIds;

	public int[] areaStates;

	public int[] areaCosts;

	public String[] areaNames;

	public String[] areaDescriptions;

	private byte[] areaKinds;

	private byte[] areaLevels;

	public String[] areaTexts;

	public byte areaStatus;

	public String profileName;

	public byte attrX;

	public byte[] friendKinds;

	public String[] friendNames;

	public String[] friendTitles;

	public int[] rankIds;

	private String[] rankNames;

	public String[] shopMenu;

	public byte attrY;

	public byte[] optionKinds;

	public String[] optionNames;

	public String[] optionTexts;

	public int[] optionIds;

	public byte attrZ;

	public byte giftCount;

	public int[] giftIds;

	public String[] giftNames;

	public String[] giftTexts;

	public String versionText;

	public String updateUrl;

	private void showServerText() {
		setMode(MODE_WAIT);
		String s = reader.readString();
		messageBox.show(s);
	}

	/**
	 * Every field of the reply is read even when no matching target exists, so the reader stays
	 * lined up for the next packet. When hasValue is 1, the trailing byte is read and dropped for
	 * the same reason.
	 */
	private void updateSlot() {
		setMode(MODE_WAIT);
		int slot = reader.readInt();
		byte kind = reader.readByte();
		byte hasValue = reader.readByte();
		Combatant target = (CharacterStats) objectManager.find(slot,
				kind);
		if (1 == hasValue) {
			String label = reader.readString();
			// The wire byte is used directly as an index into Actions.codeToId, so it must fall
			// within that table.
			int iconId = Actions.codeToId[reader.readByte()];
			int duration = reader.readInt();
			byte stackCount = reader.readByte();
			if (null != target) {
				target.label = label;
				target.iconId = iconId;
				target.duration = duration;
				target.stackCount = stackCount;
			}
			reader.readByte();
		} else if (null != target) {
			target.label = "";
			target.stackCount = 0;
			target.tooltip = null;
		}
	}

	/**
	 * The buff and debuff counters restart at zero for each new battle.
	 */
	private void showBattleStart() {
		setMode(MODE_WAIT);
		slotCount = reader.readInt();
		playerName = reader.readString();
		int current = reader.readInt();
		int total = reader.readInt();
		String s = new StringBuffer().append("Ba\u0323n tham gia hoa\u0323t \u0111\u00f4\u0323ng [")
				.append(playerName).append("] hoa\u0323t l\u01b0\u0323c:").append(current)
				.append("/").append(total).toString();
		messageBox.showWithCode(s, 428);
		buffMode = 0;
		debuffMode = 0;
	}

	/**
	 * Each new question clears the rumor text and the hint flag. The game screen is brought back
	 * if another screen is showing, and the wait mode is set only after every field has been read.
	 */
	private void readQuestion() {
		slotCount = reader.readInt();
		questionNo = reader.readInt();
		category = reader.readString();
		gameData.rumorText = "";
		gameData.hintUsed = false;
		byte count = reader.readByte(); // answer code count
		choices = new String[count];
		for (byte k = 0; k < count; ++k) {
			choices[k] = reader.readString();
		}
		maxAnswers = reader.readByte();
		usedAnswers = reader.readByte();
		hasBonus = reader.readBoolean();
		pendingAnswer = false;
		if (Display.getDisplay(GameMIDlet.getInstance()).getCurrent() != gameData) {
			gameData.returnToMenu();
		}
		setMode(MODE_WAIT);
	}

	/**
	 * The choices are dropped once the hint arrives. Only protocol version 30 in screen mode 130
	 * also returns to screen 10 and clears both panels.
	 */
	private void showHint() {
		String s = reader.readString();
		messageBox.showWithCode(s, 427);
		choices = null;
		if (protocolVersion == 30 && gameData.mode == 130) {
			gameData.setScreen((short) 10, true);
			gameData.menu = null;
			gameData.detailPanel2 = null;
		}
	}

	private void readScore() {
		slotCount = reader.readInt();
		buffMode = reader.readByte();
		debuffMode = reader.readByte();
	}

	/**
	 * Field order on the wire is slotCount, kind, questionNo, extra, answer. Kind 1 uses up one
	 * buffMode and kind 2 one debuffMode, floored at zero: 0 becomes -1, then is reset to 0. The
	 * count drops before the send, whatever send returns.
	 */
	final boolean sendAnswerAction(byte kind, byte answer, byte extra) {
		outPacket.clear();
		outPacket.write(slotCount);
		outPacket.write(kind);
		outPacket.write(questionNo);
		outPacket.write(extra);
		outPacket.write(answer);

		if (kind == 1) {
			--buffMode;
			if (buffMode < 0) {
				buffMode = 0;
			}
		} else if (kind == 2) {
			--debuffMode;
			if (debuffMode < 0) {
				debuffMode = 0;
			}
		}
		return connection2.send(419, outPacket.toBytes());
	}

	private void showResult() {
		switch (reader.readByte()) {
		case 0:
			gameData.rumorText = "Tra\u0309 l\u01a1\u0300i sai";
			break;
		case 1:
			gameData.rumorText = "Tra\u0309 l\u01a1\u0300i \u0111u\u0301ng";
			break;
		case 2:
			gameData.rumorText = "Qua\u0301 gi\u01a1\u0300";
			break;
		case 3:
			gameData.rumorText = "Tra\u0309 l\u01a1\u0300i la\u0323i";
			break;
		default:
			gameData.rumorText = "Tra\u0309 l\u01a1\u0300i di\u0323 th\u01b0\u01a1\u0300ng";
			break;
		}
		bonusPoints = reader.readInt();
		byte count = reader.readByte();
		// Counts above 100 show as a cap. 101 gives "100＋" and 7 gives "7".
		scoreText = count > 100 ? "100\uff0b" : new StringBuffer().append("")
				.append(count).toString();
	}

	final boolean sendReady(boolean ready) {
		outPacket.clear();
		outPacket.write(slotCount);
		outPacket.write(true);
		return connection2.send(431, outPacket.toBytes());
	}

	/**
	 * Column 0 of each row shows the text and every other column shows the number as a string. A
	 * non-positive count leaves detailPanel2 as it was. The wait mode is set either way.
	 */
	private void loadCommandList() {
		byte count;
		if ((count = reader.readByte()) > 0) {
			String[] firstTexts = new String[count];
			String[] secondTexts = new String[count];
			for (byte k = 0; k < count; k++) {
				firstTexts[k] = reader.readString();
				secondTexts[k] = String.valueOf(reader.readInt());
			}
			gameData.detailPanel2 = new ResourceFile();
			ResourceFile file;
			(file = gameData.detailPanel2)
					.load("/data/ui/commList2.bin");
			file.format = 2;
			Candidate candidate;
			(candidate = (Candidate) file
					.getEntry(file.index)).init();
			file.open((byte) 0);
			int[] colors = { 14327619 };
			Cell2[] cells;
			for (int row = 0; row < count; row++) {
				cells = new Cell2[candidate.size()];
				for (int col = 0; col < candidate.size(); col++) {
					cells[col] = new Cell2(candidate);
					if (col == 0) {
						cells[col].setup(null, colors, new String[] { firstTexts[row]},
								null, -1, -1, null, false);
					} else {
						cells[col].setup(null, colors, new String[] { secondTexts[row]},
								null, -1, -1, null, false);
					}
				}
				candidate.setCells(cells);
			}
			file.setContent(((Widget) candidate).content);
		}
		setMode(MODE_WAIT);
	}

	/**
	 * On success extraA and extraB are kept so that sendPlayerStatus can echo them back under the
	 * same code, 429.
	 */
	private void handleTurnResult() {
		byte result;
		if ((result = reader.readByte()) == 0) {
			extraA = reader.readInt();
			extraB = reader.readInt();
			String s = reader.readString();
			messageBox.showWithCode(s, 429);
		} else {
			String s = reader.readString();
			messageBox.show(s);
		}
	}

	public final boolean sendPlayerStatus(boolean accept) {
		outPacket.clear();
		outPacket.write(accept);
		outPacket.write(extraA);
		outPacket.write(extraB);
		return connection2.send(429, outPacket.toBytes());
	}

	public final boolean sendChoice(int choice) {
		outPacket.clear();
		outPacket.write(choice);
		return connection2.send(437, outPacket.toBytes());
	}

	private void handleStatus() {
		byte result = reader.readByte();
		String s = reader.readString();
		messageBox.show(s);
		if (1 == result) {
			requestInfo();
		}
	}

	public final boolean sendItemUse(int id, byte kind) {
		outPacket.clear();
		outPacket.write(id);
		outPacket.write(kind);
		return connection2.send(436, outPacket.toBytes());
	}

	private void handleTurnEnd() {
		byte result;
		if ((result = reader.readByte()) == 0) {
			String s = reader.readString();
			messageBox.show(s);
		} else {
			int index = 0;
			byte kind = reader.readByte();
			byte rows = reader.readByte();
			if (kind == -1) {
				gameData.clearSlots();
			} else if (kind == Actions.TYPE_ERROR) {
				String s = reader.readString();
				messageBox.show(s);
			} else {
				gameData.getItemAt(1).removeAt(gameData.currentIndex);
				gameData.counts[gameData.currentIndex] = -1;
			}
			// Both loops always run when the result is nonzero, even after a message was shown.
			// The reward lines and item slots must be read to keep the stream in step.
			for (byte k = 0; k < rows; k++) {
				showRewardLine();
			}
			byte count = reader.readByte();
			for (byte k = 0; k < count; k++) {
				readItemSlot();
			}
		}
	}

	public final boolean sendDirectedAction(int targetId) {
		setMode(stateReady);
		outPacket.clear();
		outPacket.write(targetId);
		return connection2.send(444, outPacket.toBytes());
	}

	/**
	 * The leading int and each topic's int are read and dropped. On a zero count the previous
	 * tables stay and only a failure message is shown. Each topic's own count byte follows its
	 * subtopic strings.
	 */
	private void loadTopics() {
		setMode(MODE_WAIT);
		reader.readInt();
		byte count;
		if ((count = reader.readByte()) > 0) {
			topics = new String[count];
			subTopics = new String[count][];
			subTopicCounts = new byte[count];
			for (byte k = 0; k < count; k++) {
				reader.readInt();
				topics[k] = reader.readString();
				byte subCount = reader.readByte();
				subTopics[k] = new String[subCount];
				for (byte j = 0; j < subCount; j++) {
					subTopics[k][j] = reader.readString();
				}
				subTopicCounts[k] = reader.readByte();
			}
		} else {
			messageBox.show("Nh\u00e2\u0323n c\u00e2u ho\u0309i th\u00e2\u0301t ba\u0323i");
		}
	}

	public final boolean sendPing() {
		outPacket.clear();
		outPacket.write(currentQuest);
		return connection2.send(445, outPacket.toBytes());
	}

	/**
	 * intArg3 and intArg4 come from the last loadOptions, so that reply must arrive before this is
	 * sent. Mode 0 carries a chosen answer byte and any other mode carries free text.
	 */
	public final boolean sendTextAction(byte mode, byte answer, String s) {
		setMode(stateReady);
		outPacket.clear();
		outPacket.write(intArg3);
		outPacket.write(mode);
		outPacket.write(intArg4);
		if (mode == 0) {
			outPacket.write(answer);
		} else {
			outPacket.write(s);
		}
		return connection2.send(479, outPacket.toBytes());
	}

	public final void clearTables() {
		topics = null;
		subTopics = null;
		subTopicCounts = null;
	}

	private void loadOptions() {
		setMode(MODE_WAIT);
		intArg3 = reader.readInt();
		intArg4 = reader.readInt();
		category = reader.readString();
		byte count = reader.readByte();
		choices = new String[count];
		for (byte k = 0; k < count; k++) {
			choices[k] = reader.readString();
			// The "INPUT" choice is shown with a local label in its place.
			if (choices[k].equals("INPUT")) {
				choices[k] = "Nh\u00e2\u0323p \u0111a\u0301p a\u0301n";
			}
		}
	}

	/**
	 * Result 1 keeps the current screen and tables. Any other result shows its text, with code 479
	 * for result 0. It then goes back to screen 10 and drops the topic tables.
	 */
	private void handleResultNotice() {
		setMode(MODE_WAIT);
		byte result;
		if ((result = reader.readByte()) != 1) {
			if (result == 0) {
				messageBox.showWithCode(reader.readString(),
						479);
			} else {
				messageBox.show(reader.readString());
			}
			gameData.setScreen((short) 10, true);
			clearTables();
		}
	}

	/**
	 * The title is set to an empty string when absent, so it is never left null by this reply.
	 */
	private void readTitle() {
		byte result;
		if ((result = reader.readByte()) == 1) {
			player.title = reader.readString();
		} else {
			player.title = "";
		}
	}

	public final boolean sendTurnEnd() {
		setMode(stateReady);
		outPacket.clear();
		outPacket.write(slotCount);
		return connection2.send(464, outPacket.toBytes());
	}

	/**
	 * Mode 0 is set first and raised to MODE_WAIT only when the flag byte is 1. serverName holds
	 * the short in decimal form.
	 */
	private void handleTimer() {
		setMode((byte) 0);
		if (reader.readByte() == 1) {
			setMode(MODE_WAIT);
		}
		serverName = String.valueOf(reader.readShort());
		messageBox.show(reader.readString());
	}

	public final boolean sendRequestItem(int id) {
		setMode(stateReady);
		outPacket.clear();
		outPacket.write(id);
		return connection2.send(463, outPacket.toBytes());
	}

	public final boolean sendTrade(int id) {
		setMode(stateReady);
		outPacket.clear();
		outPacket.write(playerId);
		outPacket.write(id);
		return connection2.send(465, outPacket.toBytes());
	}

	private void showNotice2() {
		setMode((byte) 0);
		messageBox.show(reader.readString());
	}

	public final boolean sendMove(byte value) {
		setMode(stateReady);
		outPacket.clear();
		outPacket.write(value);
		return connection2.send(467, outPacket.toBytes());
	}

	private void showError() {
		setMode((byte) 0);
		reader.readByte();
		messageBox.show(reader.readString());
	}

	public final boolean sendRefresh2() {
		outPacket.clear();
		return connection2.send(468, outPacket.toBytes());
	}

	public final boolean sendLeave() {
		setMode(stateReady);
		outPacket.clear();
		outPacket.write(playerId);
		return connection2.send(466, outPacket.toBytes());
	}

	private void showAlert() {
		setMode((byte) 0);
		messageBox.show(reader.readString());
	}

	/**
	 * Slot 4 also clears the equipped slot and drops its cache entry, keyed by the item id in
	 * decimal. slotLists is cleared by the slot index from the wire. Only after that is the index
	 * remapped for dual wield and passed to clearSlot.
	 */
	private void removeSlot() {
		activeSlot = reader.readByte();
		if (activeSlot == 4) {
			player.setEquipSlot((byte) -1);
			String key = String
					.valueOf(((Item3) player.equipped[activeSlot]).id);
			if (cacheTable.containsKey(key)) {
				cacheTable.remove(key);
			}
		}
		player.setItem((int) activeSlot, (ItemInfo) null);
		((Editor) gameData.menu
				.getEntry(gameData.menu.index)).select(lastTarget);
		player.slotLists[activeSlot]
				.removeAllElements();
		if (player.dualWield) {
			activeSlot = Actions.slotRemap[activeSlot];
		}
		player.clearSlot((short) -1,
				activeSlot);
		applyActorState(player, 3);
	}

	public final boolean sendPurchase(short s) {
		setMode(stateReady);
		outPacket.clear();
		outPacket.write(Config.version);
		outPacket.write(s);
		return connection2.send(470, outPacket.toBytes());
	}

	/**
	 * Arrays are replaced only when the count is positive. With a count of 0 the old arrays
	 * remain, and itemCount is what tells callers the list is empty.
	 */
	private void loadRanks() {
		setMode(MODE_WAIT);
		minDamage = reader.readShort();
		maxDamage = reader.readShort();
		itemCount = reader.readShort();
		if (itemCount > 0) {
			itemIds2 = new int[itemCount];
			itemNames = new String[itemCount];
			itemKinds = new byte[itemCount];
			itemLevels = new byte[itemCount];
			itemDescriptions = new String[itemCount];
			for (byte k = 0; k < itemCount; k++) {
				itemIds2[k] = reader.readInt();
				itemNames[k] = reader.readString();
				itemKinds[k] = reader.readByte();
				itemLevels[k] = reader.readByte();
				itemDescriptions[k] = reader.readString();
			}
		}
	}

	public final boolean sendSkillUse(byte kind, short s) {
		setMode(stateReady);
		outPacket.clear();
		outPacket.write(kind);
		outPacket.write(Config.version);
		outPacket.write(s);
		return connection2.send(471, outPacket.toBytes());
	}

	/**
	 * Only status 0 carries the area list. Any other status carries player details. Cost comes
	 * after kind on the wire, which differs from the order of the fields here.
	 */
	private void loadAreas() {
		setMode(MODE_WAIT);
		areaStatus = reader.readByte();
		if (areaStatus == 0) {
			PacketBuffer packet = reader;
			GameSession session = this;
			session.minDamage = packet.readShort();
			session.maxDamage = packet.readShort();
			byte count = packet.readByte();
			session.areaCount = count;
			if (count > 0) {
				session.areaIds = new int[count];
				session.areaStates = new int[count];
				session.areaCosts = new int[count];
				session.areaNames = new String[count];
				session.areaDescriptions = new String[count];
				session.areaKinds = new byte[count];
				session.areaLevels = new byte[count];
				session.areaTexts = new String[count];
				for (byte k = 0; k < count; k++) {
					session.areaIds[k] = packet.readInt();
					session.areaStates[k] = packet.readInt();
					session.areaNames[k] = packet.readString();
					session.areaKinds[k] = packet.readByte();
					session.areaCosts[k] = packet.readInt();
					session.areaDescriptions[k] = packet.readString();
					session.areaLevels[k] = packet.readByte();
					session.areaTexts[k] = packet.readString();
				}
			}
		} else {
			readPlayerDetails(reader);
		}
	}

	public final boolean sendMoveTo(byte kind, int first, int second) {
		setMode(stateReady);
		outPacket.clear();
		outPacket.write(kind);
		outPacket.write(first);
		outPacket.write(second);
		return connection2.send(472, outPacket.toBytes());
	}

	/**
	 * mode2 is 0 on success and 1 on failure. The skipped and discarded reads keep the following
	 * fields aligned. Friend arrays are only replaced when attrX is positive.
	 */
	private void handleLogin() {
		setMode(MODE_WAIT);
		if (reader.readBoolean()) {
			mode2 = 0;
			serverCode = reader.readByte();
			reader.skip();
			profileName = reader.readString();
			reader.readString();
			reader.readByte();
			attrX = reader.readByte();
			if (attrX > 0) {
				friendNames = new String[attrX];
				friendTitles = new String[attrX];
				friendKinds = new byte[attrX];
				for (byte k = 0; k < attrX; k++) {
					friendNames[k] = reader.readString();
					friendTitles[k] = reader.readString();
					friendKinds[k] = reader.readByte();
				}
			}
		} else {
			mode2 = 1;
			messageBox.show(reader.readString());
		}
	}

	public final boolean sendDrop(int id) {
		outPacket.clear();
		outPacket.write(id);
		return connection2.send(473, outPacket.toBytes());
	}

	private void showMessage() {
		messageBox.show(reader.readString());
	}

	private void showErrorMessage() {
		reader.readByte();
		messageBox.show(reader.readString());
	}

	public final boolean sendTradeOffer(byte kind, byte value, int id) {
		outPacket.clear();
		outPacket.write((byte) 0);
		outPacket.write(value);
		outPacket.write(id);
		return connection2.send(475, outPacket.toBytes());
	}

	private void showWarning() {
		messageBox.show(reader.readString());
	}

	private void loadFriends() {
		setMode(MODE_WAIT);
		byte count;
		if ((count = reader.readByte()) > 0) {
			rankIds = new int[count];
			rankNames = new String[count];
			shopMenu = new String[count];
			for (byte k = 0; k < count; k++) {
				rankIds[k] = reader.readInt();
				String s = reader.readString();
				rankNames[k] = s;
				shopMenu[k] = s;
			}
		}
	}

	public final boolean sendAcceptAll() {
		outPacket.clear();
		return connection2.send(476, outPacket.toBytes());
	}

	private void showInfo() {
		messageBox.show(reader.readString());
	}

	public final boolean sendSkip() {
		setMode(stateReady);
		outPacket.clear();
		return connection2.send(477, outPacket.toBytes());
	}

	private void loadPlayers() {
		setMode(MODE_WAIT);
		byte count = reader.readByte();
		attrY = count;
		if (count > 0) {
			optionKinds = new byte[count];
			optionNames = new String[count];
			optionTexts = new String[count];
			optionIds = new int[count];
			for (byte k = 0; k < count; k++) {
				optionKinds[k] = reader.readByte();
				optionNames[k] = reader.readString();
				optionTexts[k] = reader.readString();
				optionIds[k] = reader.readInt();
			}
		}
	}

	/**
	 * The count is reset along with the arrays so that callers reading attrY see no entries.
	 */
	public final void clearPlayers() {
		attrY = 0;
		optionKinds = null;
		optionNames = null;
		optionTexts = null;
		optionIds = null;
	}

	public final boolean sendRefreshAll() {
		outPacket.clear();
		return connection2.send(490, outPacket.toBytes());
	}

	private void showVersion() {
		attrZ = reader.readByte();
		messageBox.showWithCode(reader.readString(), 490);
	}

	public final boolean sendPayment(byte value) {
		outPacket.clear();
		outPacket.write(value);
		return connection2.send(482, outPacket.toBytes());
	}

	private void showLine() {
		reader.readByte();
		messageBox.show(reader.readString());
	}

	/**
	 * The value is not sent. It is kept with the flag in pendingValue and flagE for later use.
	 */
	public final boolean sendBuy(byte flagValue, short value) {
		setMode(stateReady);
		outPacket.clear();
		outPacket.write(playerId);
		outPacket.write(flagValue);
		pendingValue = value;
		flagE = flagValue;
		return connection2.send(478, outPacket.toBytes());
	}

	public final boolean sendDefaultMove() {
		return sendPairAction2((byte) 0, (byte) -1);
	}

	private void loadGifts() {
		setMode(MODE_WAIT);
		giftCount = reader.readByte();
		if (giftCount > 0) {
			giftIds = new int[giftCount];
			giftNames = new String[giftCount];
			giftTexts = new String[giftCount];
			for (byte k = 0; k < giftCount; k++) {
				giftIds[k] = reader.readInt();
				giftNames[k] = reader.readString();
				giftTexts[k] = reader.readString();
			}
		}
	}

	public final boolean sendCollect(int id) {
		setMode(stateReady);
		outPacket.clear();
		outPacket.write(id);
		return connection2.send(488, outPacket.toBytes());
	}

	private void loadProfile() {
		setMode(MODE_WAIT);
		reader.readInt();
		versionText = reader.readString();
		updateUrl = reader.readString();
		reader.readString();
	}

	public final boolean sendRemove(int id) {
		setMode(stateReady);
		outPacket.clear();
		outPacket.write(id);
		return connection2.send(489, outPacket.toBytes());
	}

	/**
	 * On success the grid cell at the current menu index, column given by the first base item's
	 * id, is set to 1 before the cell is redrawn.
	 */
	private void handleFormation() {
		setMode((byte) 0);
		if (reader.readByte() == 1) {
			answerGrid[gameData.menu.index][gameData.getBaseItem(
					gameData.menu.index).get(0).getId()] = 1;
			gameData.refreshCalendarCell();
		}
		messageBox.show(reader.readString());
	}

	/**
	 * Only objects of kind 8 are looked up here.
	 */
	private void handleEffect() {
		int slot = reader.readInt();
		byte kind = reader.readByte();
		TrapUnit unit = (TrapUnit) objectManager.find(
				slot, (byte) 8);
		if (null != unit) {
			unit.setValue(kind);
		}
	}

	/**
	 * Builds its own buffer and queues it, so outPacket is left as it was.
	 */
	public final void sendChat(String text) {
		PacketBuffer packet;
		(packet = new PacketBuffer()).clear();
		packet.write(text);
		queuePacket(293, packet.toBytes());
	}

	public final void sendWhisper(String name, String text) {
		PacketBuffer packet;
		(packet = new PacketBuffer()).clear();
		packet.write(name);
		packet.write(text);
		queuePacket(570, packet.toBytes());
	}

	private void showLineText() {
		messageBox.show(reader.readString());
	}

	/**
	 * The caller picks the command code, and the payload is always the current actionCode.
	 */
	public final boolean sendAction(int command) {
		setMode(stateReady);
		outPacket.clear();
		outPacket.write(objectManager.actionCode);
		return connection2.send(command, outPacket.toBytes());
	}

	/**
	 * When counter is 486 the text opens a dialog, and any other value shows a plain message.
	 */
	private void showCheck() {
		setMode(MODE_WAIT);
		String s = reader.readString();
		if (counter == 486) {
			aiState = new DataPacket("Ki\u00ea\u0309m tra", s, 14202742,
					this, (byte) 1);
		} else {
			messageBox.show(s);
		}
	}

}
