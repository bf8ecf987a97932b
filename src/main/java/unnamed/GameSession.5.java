package unnamed;
import java.util.Hashtable;
import java.util.Vector;

public final class GameSession {
    private static byte downloadMode = 0;
    public GameScreen gameData;
    public GameCanvas2 connection;
    public MessageBox messageBox;
    public ItemDatabase menu;
    public Settings settings;
    Connection2 connection2;
    Inventory inventory2 = new Inventory();
    ChatController objectManager = new ChatController(this);
    public CharacterScreen screen;
    CharacterStats player = new CharacterStats();
    private static int sequenceNo;
    public static int currentTime;
    private byte pendingAction = -1;
    public boolean active = true;
    public byte dialog2 = 0;
    public static byte stateReady = 1;
    public static byte MODE_WAIT = 2;
    private boolean chatEnabled = false;
    public boolean busy = false;
    public byte mode2 = 0;
    public byte mode3 = 0;
    public static byte KIND_ONE = 1;
    public long startTime;
    public static Hashtable cache = new Hashtable();
    public PacketBuffer reader = new PacketBuffer();
    public PacketBuffer outPacket = new PacketBuffer();
    public GuildScreen2 actionPanel;
    public CharacterInfo skillBook;
    public boolean visible = true;
    public Slot[] slots = new Slot[21];
    public int cooldown = 20;
    public ActionGauge actionGauge = new ActionGauge();
    private static int DEFAULT_MOVE_DELAY = 1500;
    public int slotCount = 20;
    public boolean waiting = false;
    public byte selectedSlot = -1;
    private short pageIndex;
    private int lastActorId;
    private boolean autoPlay = true;
    boolean actionDone = false;
    public byte lastKey;
    private boolean dialogOpen;
    String[][] partyMembers;
    public byte count;
    private byte flagC;
    public int chatTick;
    public String playerName2;
    public boolean confirmed;
    public byte blackCount;
    private int cursorIndex;
    public byte status;
    private int mpRegen;
    public static boolean debugMode = false;
    private String lastMessage;
    private Vector buffList;
    private int exp;
    byte flagBits2;
    private int defense;
    private int attack;
    public short[][] shortValues2;
    public int gold2;
    public int baseY;
    private int fee;
    public int levelUpCount;
    private static boolean debugEnabled;
    private int lastCommand;
    private Vector partyMembers2;
    private Vector guildMembers;
    private long[] timestamps;
    private boolean busyFlag;
    private byte cursorMode;
    public short protocolVersion;
    public int bonus;
    public String infoText;
    public String[][] itemNames3;
    public int[][] itemCounts2;
    private static byte[][] initTable;
    private Vector effects;
    byte countdown;
    private Vector mapObjects;
    private Vector allies;
    private Vector blockedUsers;
    private Vector buffQueue;
    private Vector overlayQueue;
    private Vector notices;
    public boolean effectActive;
    TextListMenu currentEffect;
    public boolean inGuild;
    DataPacket aiController;
    StatusEffect currentStatus;
    public boolean isDead;
    public boolean isRooted;
    TimedEvent currentTimed;
    public boolean buffActive;
    TimedBuff currentBuff;
    public boolean isProtected;
    static int counterA = 1;
    static int counterB = 1;
    public byte hpBonus;
    public byte attrX;
    public byte attrZ;
    private boolean isCritical;
    
    /**
     * Clears canDrawCharacter even when the list is not sent. Only type 1 carries member rows:
     * four strings each, then a fifth string parsed as a byte id. The member's second field is
     * parsed as a short, so non-numeric text throws NumberFormatException.
     */
    private void handlePartyList() {
		this.gameData.canDrawCharacter = false;	
		
		byte type;
		if((type = this.reader.readByte()) == 1){
			final byte length = this.reader.readByte();
			this.partyMembers = new String[length][4];
			
			for(int i = 0; i < length; i++){
				this.partyMembers[i][0] = this.reader.readString();
				this.partyMembers[i][1] = this.reader.readString();
				this.partyMembers[i][2] = this.reader.readString();
				this.partyMembers[i][3] = this.reader.readString();
				
				this.applyIdValue(Byte.parseByte(this.reader.readString()), Short.parseShort(this.partyMembers[i][1]));
			}
			
			this.messageBox.showWithIcon("C\u00e2\u0300u phu\u0301c tha\u0300nh c\u00f4ng", 631, (short)-1);
			
			this.dialogOpen = true;
		}
	}
    
    /**
     * lastKey stores the opposite of type, so type 0 stores 1 and type 1 stores 0. The request
     * goes out under 634, the same id handleGuildPrompt gives its dialog.
     */
    public final void sendTradeRequest(final byte code, final byte type, final int value){
		this.outPacket.reset();
		this.outPacket.writeByte(code);
		this.outPacket.writeByte(type);
		this.outPacket.writeInt(value);
		this.lastKey = (byte)(1 - type);
		this.connection2.sendPacket(634, this.outPacket.toBytes());
	}
    
    /**
     * The dialog keeps the received chatTick in count, and lastKey keeps the prompt type, for the
     * answer sent later.
     */
    private void handleGuildPrompt() {
		this.setMode((byte)0);
		final byte type = this.reader.readByte();
		final int chatTick = this.reader.readInt();
		 final String playerName = this.reader.readString();
		 final String message = String.valueOf(playerName) + ((type == 0) ? "Xin phe\u0301p" : "M\u01a1\u0300i") + "C\u01b0\u01a1\u0303i chung v\u01a1\u0301i ba\u0323n, co\u0301 \u0111\u00f4\u0300ng y\u0301 kh\u00f4ng?";
		 
		 Dialog dialog = this.messageBox.createDialog(message, 634);
		 dialog.count = chatTick;
		 
		 this.lastKey = type;
		 
		 this.messageBox.openDialog(dialog);
	}
    
    private void handleGuildClear() {
		this.setMode((byte)0);
		this.reader.readInt();

		this.player.selecting = false;
		this.player.pendingTarget = false;
		this.player.target = null;
	}
    
    /**
     * Sends the inverse of selecting along with the selected index.
     */
    public final void sendChatStatus() {
		this.outPacket.reset();
		this.outPacket.writeBoolean(!this.player.selecting);
		this.outPacket.writeInt(this.player.selectedIndex);
		this.connection2.sendPacket(628, this.outPacket.toBytes());
	}
    
    private void handleGuildInfo() {
		this.setMode((byte)0);
		
		this.player.selecting = this.reader.readBoolean();
		
		final byte kind = this.reader.readByte();
		final int targetId = this.reader.readInt();
		final String name = String.valueOf(targetId);
		final byte status = this.reader.readByte();
		
		this.applyTradeWindow(this.player, targetId, name, status, kind);
	}
    
    public final boolean sendSkillUse(final byte kind, final int slotId) {
		this.outPacket.reset();
		this.outPacket.writeByte(kind);
		this.outPacket.writeInt(slotId);
		
		return this.connection2.sendPacket(627, this.outPacket.toBytes());
	}  	
    
    /**
     * Falls back to the player's target when the owner is not found. With neither, it returns
     * before reading the rest of the packet.
     */
    private void handleTradeWindow() {
		final int ownerId = this.reader.readInt();
		Combatant enemy = (Combatant)this.objectManager.findObject(ownerId, (byte)3);
		if(enemy == null) {
			enemy = this.player.target;
		}
		
		if(enemy == null) {
			return;
		}
		
		
		enemy.active = true;		
		
		final int id = this.reader.readInt();
		final String name = String.valueOf(id);
		final byte animState = this.reader.readByte();
		final boolean visible = this.reader.readBoolean();
		
		if(!visible) {
			enemy.ready = false;
			enemy.detail = null;
			
			// The player's targeting is reset only when the hidden id is the player's own object
			// and a target was pending.
			if(id == ((PlayerStats)this.player).objectId && this.player.pendingTarget) {
				this.player.pendingTarget = false;
				this.player.target = null;	
				this.player.resetTarget((byte)0);
				this.player.setActionState((byte)0, (byte)2);
				this.player.setCursor((byte)-1, -1);				
				
			}
			return;
		}
		this.applyTradeWindow(enemy, id, name, animState, enemy.lastStatus);
	}
    
    /**
     * Only animState 3 reads a full character block. Any other kind needs enemy.detail to be set
     * already, because it is dereferenced below.
     */
    private void applyTradeWindow(final Combatant enemy, final int itemId, final String itemName, final byte animState, final byte lastStatus) {
		final byte kind = animState;
		// kind 3: the packet carries the full character data of the target
		if(kind == 3)
		{			
			CharacterStats cs;
			if((cs = new CharacterStats()).running && ((PlayerStats)cs).kind == 2) {
				((PlayerStats)cs).flagged = true;
			}
			else
			{
				cs.running = true;
				((PlayerStats)cs).kind = 0;
			}
			
			((PlayerStats)cs).name = this.reader.readString();
			cs.rank = this.reader.readByte();
			cs.setLevel(this.reader.readByte());
			
			cs.hasStats = true;
			
			final short strength = this.reader.readShort();
			
			cs.setClass(this.reader.readByte());
			cs.gender = this.reader.readByte();
			
			cs.setMaxHp(strength);
			
			final byte size = this.reader.readByte();
			
			for(byte i = 0; i < size; i++){				
				this.readQuestFlags(cs, this.reader.readByte(), this.reader.readByte());
			}	
			final byte length = this.reader.readByte();
			cs.setSlotCount(length);
			int index = 0;
			int damage = 0;
			for(byte count = 0; count < length; count++){
				cs.setSlotItem(this.reader.readShort(), count);
			}
			
			enemy.detail = cs;
		}
		
		enemy.slotId = itemId;		
		
		enemy.detail.setCharState(((PlayerStats)enemy.detail).level);
		enemy.detail.setActionState(enemy.animState, lastStatus);
		enemy.ready = true;
	}
    
    /**
     * Type 0 waits for the personal list; any other type carries a text shown under 626.
     */
    private void handleResultMessage() {
		final byte type = this.reader.readByte();
		if(type == 0) {
					
			this.setMode(MODE_WAIT);
			this.actionPanel.readPersonalList();
		}
		else
		{
			this.setMode((byte)0);
		
			this.messageBox.sendText(this.reader.readString(), 626);
		}
	}
    
    private void handleScriptStart() {
		this.setMode((byte)0);
		
		if(this.reader.readBoolean())
		{
			this.settings = new Settings(this);
			this.settings.load(this.reader);
		}
	}
    
    private void handleLevelUp() {
		this.setMode(MODE_WAIT);
		
		this.count = this.reader.readByte();
		Config.sessionTimeout = this.reader.readInt();
	}
    
    /**
     * Table layout: a short row count, then per row a short length followed by that many bytes.
     * The name and count arrays get one row per table row, two columns each.
     */
    private void loadItemData() {
		GameScreen.lowThreshold = this.reader.readByte();
		GameScreen.highThreshold = this.reader.readByte();
		
		initTable = new byte[this.reader.readShort()][];
		for (int i = 0; i < initTable.length; i++)
        {
			final short length = this.reader.readShort();
            initTable[i] = new byte[length];
			
            for (int count = 0; count < length; count++)
            {	

				initTable[i][count] = this.reader.readByte();
            }
        }
		
		this.itemNames3 = new String[initTable.length][2];
        this.itemCounts2 = new int[initTable.length][2];
		
		this.connection.setServerAddress(this.reader.readString());
		this.connection.setHost(this.reader.readString());
	}	
    
    /**
     * flagC 2 has no result byte or message and only sets confirmed. chatTick and playerName2 are
     * read in every case; sendMoveRequest sends chatTick back.
     */
    private void handleGuildAction() {
		this.setMode((byte)0);		
		
		this.flagC = this.reader.readByte();
		
		if(this.flagC != 2){			
			final byte type;
			if((type = this.reader.readByte()) == 0)
				this.messageBox.show(this.reader.readString());
			else if(this.flagC == 1)
				this.messageBox.show("Th\u00eam ke\u0309 thu\u0300 tha\u0300nh c\u00f4ng");
			else
			{
				// Only this branch also resets the game state and sends the default level.
				this.messageBox.show("Xoa\u0301 ke\u0309 thu\u0300 tha\u0300nh c\u00f4ng");
				this.gameData.state = 0;
				this.sendCountedValue((byte)0, Config.defaultLevel);
			}
		}
		
		this.chatTick = this.reader.readInt();
		this.playerName2 = this.reader.readString();
		
		if(this.flagC == 2)
			this.confirmed = true;
	}
	
    /**
     * Enters stateReady before sending so no other request starts meanwhile.
     */
    public final boolean sendMoveRequest(final byte code){
		this.setMode(stateReady);
		
		this.outPacket.reset();
		this.outPacket.writeByte(code);
		this.outPacket.writeInt(this.chatTick);
		
		return this.connection2.sendPacket(52, this.outPacket.toBytes());
	}
    
    private void handleNoticeText() {
		this.setMode((byte)0);
		
		final String title = this.reader.readString();
		final String text = this.reader.readString();
		// Null or empty text adds nothing.
		if(null != text && !"".equals(text)){
			this.addNotice(new DataPacket(title, text, 16777215, this, (byte)3));
			
			this.aiController = null;
			this.aiController = this.currentNoticeTop();
		}
	}  
	
    private void addNotice(final DataPacket notice) {
		if(null != notice)
			this.mapObjects.addElement(notice);
	}
    
    /**
     * mapObjects works as a stack: the shown notice is the last one added. inGuild is only set
     * while debugMode is false.
     */
    private DataPacket currentNoticeTop() {
	    DataPacket notice = null;
	    final Vector vector = this.mapObjects;
		int size;
	    if((size = vector.size()) > 0) {
			notice = (DataPacket)vector.elementAt(size - 1);
		}
	    
	    if(null != notice && !debugMode) {
	    	this.inGuild = true;
	    }
	    
	    return notice;
	}
    
    /**
     * Removes the top notice and shows the one below it. inGuild is cleared once none remain.
     */
    public final void popNotice() {
	    this.aiController = null;
	    final Vector vector = this.mapObjects;
	    int size;
	    if((size = vector.size()) > 0) {
	    	vector.removeElementAt(size - 1);
	    }
	    
	    this.aiController = this.currentNoticeTop();
	    
	    if(null == this.aiController) {
	    	this.inGuild = false;
	    }
	}
    
    private void handleDeliveryResult() {
		this.setMode((byte)0);
		
		final byte result;
		if((result = this.reader.readByte()) == 1){
			this.isCritical = false;
			
			final String info = this.reader.readString();
			this.addNotice(new DataPacket("Ba\u0309ng c\u00f4ng ca\u0301o", info, 16777215, this, (byte)3));
		}
		else{
			// The no-notice message shows only while isCritical is set, and clearing the flag
			// limits it to one showing.
			if(this.isCritical){
				this.isCritical = false;
				this.messageBox.show("Ta\u0323m th\u01a1\u0300i kh\u00f4ng co\u0301 c\u00f4ng ca\u0301o");
			}
			
			debugMode = false;
		}
	}
    
    private void handleShopList() {
		final byte length;
		// A length of zero or less leaves the menu untouched.
		if((length = this.reader.readByte()) > 0)
		{
			final ShopItem[] items = new ShopItem[length];
			for(byte i = 0; i < length; i++)
			{
				(items[i] = new ShopItem()).read(this.reader);
			}
			// A filled menu is updated entry by entry by id. An empty one takes the whole array.
			if(this.menu.getCount() > 0)
			{
				this.menu.beginUpdate(true);
				
				for(byte count = 0; count < length; count++)
				{
					this.menu.addItem(items[count].getId(), items[count]);
				}
			}
			else
			{
				this.menu.setItems(items);
			}
		}
	}
    
    private void handleTradeStatus() {
		this.setMode((byte)0);
		
		// result and animState are always read. Results other than 0 and 1 leave gameData.state
		// unchanged.
		final byte result = this.reader.readByte();
		
		this.infoText = this.reader.readString();
		
		final byte animState = this.reader.readByte();
		
		if(result == 1){
			this.gameData.state = 3;			
		}
		else if(result == 0){
			this.gameData.state = 2;
			
			if(animState == 1){
				this.applyActorState(this.player, 3);		
			}
		}
	}
    
	/**
	 * Runs once per frame. A watchdog stop returns before anything else updates, so commands,
	 * gauges and queues freeze.
	 */
	public final void updateFrame() {
		// the frame counter wraps around at 0xFFFFFF
		if(currentTime == 16777215) {
			currentTime = 0;
		} else {
			++currentTime;
		}
		// The watchdog applies only when protocolVersion is positive or exactly -10. The 70 s
		// check runs first, so an expired session stops before retrying is touched. From 40 s on,
		// retrying is switched off.
		if((this.protocolVersion > 0 || this.protocolVersion == -10)
				&& this.connection2 != null && Connection2.watching) {
			if(this.connection2.stateCode != Connection2.stateReady
					&& this.connection2.stateCode != 0) {
				this.active = false;
				return;
			}
			if(Clock.now() - this.startTime >= 70000L) {
				this.active = false;
				return;
			}
			if(Clock.now() - this.startTime >= 40000L) {
				Connection2.retrying = false;
			}
		}
		this.executeCommands();
		if(this.objectManager != null) {
			this.objectManager.updateObjects();
		}
		if(this.player != null && this.player.activeTimer != null && !this.player.activeTimer.running) {
			this.player.activeTimer = null;
		}
		// Counts up one per frame and stays at 20.
		if(this.cooldown < 20) {
			++this.cooldown;
		}
		int unusedCount = 0;
		// Advances by barWidth and is clamped to max. Example: max 100, value 95, barWidth 10
		// gives 100, not 105.
		if(this.actionGauge.value < this.actionGauge.max) {
			this.actionGauge.value += GameScreen.barWidth;
			if(this.actionGauge.value >= this.actionGauge.max) {
				this.actionGauge.value = this.actionGauge.max;
			}
		}
		// Only slots that classifySlot returns 0 for are gauges. Phase 1 fills progress toward
		// limit. Phases 0, 2 and 3 refill value and settle at phase 0. Other phases are left
		// alone.
		for(byte itr = 0; itr < this.slots.length; ++itr) {
			if(this.slots[itr] != null && classifySlot(this.slots[itr]) == 0) {
				final ActionGauge actiongauge = (ActionGauge)this.slots[itr];
				// A selected slot with a zero limit cannot charge, so the selection is dropped and
				// the cursor reset.
				if(this.selectedSlot == itr && actiongauge.limit == 0) {
					actiongauge.phase = 0;
					this.selectedSlot = -1;
					this.player.clearSelection();
					this.player.resetTarget((byte)0);
					this.player.setCursor((byte)0, this.player.cursorPos);
				}
				if(actiongauge.phase == 1) {
					if(actiongauge.progress < actiongauge.limit) {
						actiongauge.progress += GameScreen.barWidth;
						if(actiongauge.progress >= actiongauge.limit) {
							actiongauge.progress = actiongauge.limit;
						}
					}
					if(actiongauge.progress >= actiongauge.limit) {
						this.selectedSlot = -1;
						this.resetTurnState();
						actiongauge.phase = 2;
						this.canPerform(itr, false);
					}
					// Skips the refill so a slot that just entered phase 2 does not also refill
					// this frame.
					continue;
				}
				if(actiongauge.phase != 2 && actiongauge.phase != 3 && actiongauge.phase != 0) {
					continue;
				}
				if(actiongauge.value < actiongauge.max) {
					actiongauge.value += GameScreen.barWidth;
				}
				if(actiongauge.value >= actiongauge.max) {
					actiongauge.value = actiongauge.max;
					actiongauge.phase = 0;
				}
			}
		}
		// counterB climbs to counterA in barWidth steps. The task action and reset fire once on
		// arrival, then stay quiet until counterA is raised.
		if(counterB < counterA) {
			counterB += GameScreen.barWidth;
			if(counterB >= counterA) {
				counterB = counterA;
				this.sendTaskAction((byte)1);
				this.resetGameState2();
			}
		}
		// Auto-play needs waiting and positive energy. A pending action is cleared only when it
		// succeeds; otherwise the first five slots are scanned, and those slots must be non-null.
		pendingCheck: {
			if(!this.waiting || this.player.energy <= 0) {
				break pendingCheck;
			}
			if(this.pendingAction != -1 && this.slots[this.pendingAction].kind != 2) {
				if(this.slots[this.pendingAction].kind == 0) {
					if(this.canPerform(this.pendingAction, false)) {
						this.pendingAction = -1;
						break pendingCheck;
					}
				} else if(this.slots[this.pendingAction].kind == 1 && this.attemptAttack(this.pendingAction)) {
					this.pendingAction = -1;
					break pendingCheck;
				}
			}
			if(this.waiting) {
				boolean flag = false;
				for(byte itr2 = 0; itr2 < 5; ++itr2) {
					if(this.slots[itr2].index >= -1 && this.slots[itr2].kind >= 0) {
						flag = true;
						break;
					}
				}
				if(flag) {
					boolean flag2 = false;
					for(byte itr3 = 0; itr3 < 5; ++itr3) {
						if(this.slots[itr3].index >= -1 && this.slots[itr3].kind >= 0
								&& this.slots[itr3].kind == 0 && this.canPerform(itr3, false)) {
							flag2 = true;
							break;
						}
					}
					if(!flag2) {
						// Runs when no slot among the first five is ready.
						this.findTarget(false);
					}
				} else {
					this.findTarget(false);
				}
			}
		}
		int itr4;
		// Sends every queued entry in one packet 11: mode byte, short count, then id and idText
		// per entry. idText must be numeric. Values above 32767 wrap, so "40000" becomes -25536.
		// The list is emptied so each entry goes out once.
		if((itr4 = this.buffList.size()) != 0) {
			final Vector buffList = this.buffList;
			final GameSession gameSession = this;
			this.outPacket.reset();
			this.outPacket.writeByte(downloadMode);
			itr4 = buffList.size();
			this.outPacket.writeShort((short)itr4);
			for(int i = 0; i < itr4; ++i) {
				final GameObject gameobject2 = (GameObject)buffList.elementAt(i);
				this.outPacket.writeString(gameobject2.getId());
				this.outPacket.writeShort((short)Integer.parseInt(gameobject2.idText));
			}
			gameSession.connection2.sendPacket(11, gameSession.outPacket.toBytes());
			this.buffList.removeAllElements();
		}
		// Removes at most one finished effect per frame. Stopping after the removal also avoids
		// skipping the entry that shifts into its index.
		for(byte itr5 = 0; itr5 < this.effects.size(); ++itr5) {
			final Effect effect = (Effect)this.effects.elementAt(itr5);
			final boolean finished = effect.ownerId == effect.expectedId;
			if(finished) {
				DataCache.removeEntry(((EffectBase)effect).cacheKey, effect.effectKey);
			}
			if(finished) {
				this.effects.removeElementAt(itr5);
				break;
			}
		}
		// Only the first priority-0 effect is applied per frame, and its result replaces the
		// shared cache.
		for(byte itr6 = 0; itr6 < this.effects.size(); ++itr6) {
			final Effect effect = (Effect)this.effects.elementAt(itr6);
			if(effect.priority == 0) {
				cache = effect.applyTo(cache);
				break;
			}
		}
		// send the next queued packet once no request is pending
		if(this.dialog2 == 0 && this.partyMembers2.size() > 0 && this.guildMembers.size() > 0) {
			// guildMembers holds {packet id, flag} and partyMembers2 holds the payloads. They pair
			// by position, so both heads are removed together to stay aligned. Flag 1 enters
			// stateReady before sending.
			final int[] array = (int[])this.guildMembers.elementAt(0);
			final byte[] array2 = (byte[])this.partyMembers2.elementAt(0);
			this.guildMembers.removeElementAt(0);
			this.partyMembers2.removeElementAt(0);
			if(array[1] == 1) {
				this.setMode(stateReady);
			}
			this.connection2.sendPacket(array[0], array2);
		}
		// Each of these queues shows one entry at a time. The head is taken when idle, then aged
		// by barWidth while its duration is positive. A duration of zero or less keeps it until
		// cleared elsewhere.
		final GameSession gameSession2 = this;
		if(!gameSession2.effectActive) {
			if(gameSession2.notices.size() > 0) {
				gameSession2.currentEffect = (TextListMenu)gameSession2.notices.elementAt(0);
				gameSession2.effectActive = true;
				gameSession2.notices.removeElementAt(0);
			}
		} else if(gameSession2.currentEffect.originX > 0) {
			gameSession2.currentEffect.originY += GameScreen.barWidth;
			if(gameSession2.currentEffect.originY > gameSession2.currentEffect.originX) {
				gameSession2.effectActive = false;
				gameSession2.currentEffect = null;
			}
		}
		final GameSession gameSession3 = this;
		// Notices are peeked, not removed; popNotice or expiry removes them.
		if(!gameSession3.inGuild) {
			if(gameSession3.mapObjects.size() > 0) {
				gameSession3.aiController = gameSession3.currentNoticeTop();
			}
		} else if(gameSession3.aiController.duration > 0) {
			gameSession3.aiController.elapsed += GameScreen.barWidth;
			if(gameSession3.aiController.elapsed > gameSession3.aiController.duration) {
				gameSession3.inGuild = false;
				gameSession3.aiController = null;
			}
		}
		final GameSession gameSession4 = this;
		if(!gameSession4.isDead) {
			if(gameSession4.allies.size() > 0) {
				gameSession4.currentStatus = (StatusEffect)gameSession4.allies.elementAt(0);
				gameSession4.isDead = true;
				gameSession4.allies.removeElementAt(0);
			}
		} else if(gameSession4.currentStatus.duration > 0) {
			gameSession4.currentStatus.elapsed += GameScreen.barWidth;
			if(gameSession4.currentStatus.elapsed > gameSession4.currentStatus.duration) {
				gameSession4.isDead = false;
				gameSession4.currentStatus = null;
			}
		}
		final GameSession gameSession5 = this;
		if(!gameSession5.isRooted) {
			if(gameSession5.blockedUsers.size() > 0) {
				gameSession5.currentTimed = (TimedEvent)gameSession5.blockedUsers.elementAt(0);
				gameSession5.isRooted = true;
				gameSession5.blockedUsers.removeElementAt(0);
			}
		} else if(gameSession5.currentTimed.duration > 0) {
			gameSession5.currentTimed.elapsed += GameScreen.barWidth;
			if(gameSession5.currentTimed.elapsed > gameSession5.currentTimed.duration) {
				gameSession5.isRooted = false;
				gameSession5.currentTimed = null;
			}
		}
		final GameSession gameSession6 = this;
		if(!gameSession6.buffActive) {
			if(gameSession6.buffQueue.size() > 0) {
				gameSession6.currentBuff = (TimedBuff)gameSession6.buffQueue.elementAt(0);
				gameSession6.buffActive = true;
				gameSession6.buffQueue.removeElementAt(0);
			}
		} else if(gameSession6.currentBuff.duration > 0) {
			gameSession6.currentBuff.elapsed += GameScreen.barWidth;
			if(gameSession6.currentBuff.elapsed > gameSession6.currentBuff.duration) {
				gameSession6.buffActive = false;
				gameSession6.currentBuff = null;
			}
		}
		final GameSession gameSession7 = this;
		if(!gameSession7.isProtected) {
			if(gameSession7.overlayQueue.size() > 0) {
				final OptionsForm optionsForm = (OptionsForm)gameSession7.overlayQueue.elementAt(0);
				gameSession7.gameData.showScreen(optionsForm);
				gameSession7.isProtected = true;
				gameSession7.overlayQueue.removeElementAt(0);
			}
		} else if(gameSession7.gameData.currentScreen.pendingIndex > 0) {
			gameSession7.gameData.currentScreen.pendingCount += GameScreen.barWidth;
			if(gameSession7.gameData.currentScreen.pendingCount > gameSession7.gameData.currentScreen.pendingIndex) {
				gameSession7.isProtected = false;
				gameSession7.gameData.returnToMenu();
				gameSession7.gameData.currentScreen = null;
			}
		}
		int unusedIndex = 0;
		// Waiting entries age as well. The index steps back after a removal so the shifted entry
		// is not skipped. The byte counter limits these queues to 127 entries.
		for(byte k2 = 0; k2 < gameSession7.notices.size(); ++k2) {
			final GameSession gameSession8 = gameSession7;
			final TextListMenu effectEntry;
			if((effectEntry = (TextListMenu)gameSession7.notices.elementAt(k2)).originX > 0) {
				effectEntry.originY += GameScreen.barWidth;
				if(effectEntry.originY > effectEntry.originX) {
					gameSession8.notices.removeElementAt(k2--);
				}
			}
		}
		for(byte l2 = 0; l2 < gameSession7.allies.size(); ++l2) {
			final GameSession gameSession9 = gameSession7;
			final StatusEffect statusEntry;
			if((statusEntry = (StatusEffect)gameSession7.allies.elementAt(l2)).duration > 0) {
				statusEntry.elapsed += GameScreen.barWidth;
				if(statusEntry.elapsed > statusEntry.duration) {
					gameSession9.allies.removeElementAt(l2--);
				}
			}
		}
		for(byte i3 = 0; i3 < gameSession7.mapObjects.size(); ++i3) {
			final GameSession gameSession10 = gameSession7;
			final DataPacket noticeEntry;
			if((noticeEntry = (DataPacket)gameSession7.mapObjects.elementAt(i3)).duration > 0) {
				noticeEntry.elapsed += GameScreen.barWidth;
				if(noticeEntry.elapsed > noticeEntry.duration) {
					gameSession10.mapObjects.removeElementAt(i3--);
				}
			}
		}
		for(byte j3 = 0; j3 < gameSession7.overlayQueue.size(); ++j3) {
			final GameSession gameSession11 = gameSession7;
			final OptionsForm overlayEntry;
			if((overlayEntry = (OptionsForm)gameSession7.overlayQueue.elementAt(j3)).pendingIndex > 0) {
				overlayEntry.pendingCount += GameScreen.barWidth;
				if(overlayEntry.pendingCount > overlayEntry.pendingIndex) {
					gameSession11.overlayQueue.removeElementAt(j3--);
				}
			}
		}
		for(byte k3 = 0; k3 < gameSession7.blockedUsers.size(); ++k3) {
			final GameSession gameSession12 = gameSession7;
			final TimedEvent timedEntry;
			if((timedEntry = (TimedEvent)gameSession7.blockedUsers.elementAt(k3)).duration > 0) {
				timedEntry.elapsed += GameScreen.barWidth;
				if(timedEntry.elapsed > timedEntry.duration) {
					gameSession12.blockedUsers.removeElementAt(k3--);
				}
			}
		}
		for(byte l3 = 0; l3 < gameSession7.buffQueue.size(); ++l3) {
			final GameSession gameSession13 = gameSession7;
			final TimedBuff buffEntry;
			if((buffEntry = (TimedBuff)gameSession7.buffQueue.elementAt(l3)).duration > 0) {
				buffEntry.elapsed += GameScreen.barWidth;
				if(buffEntry.elapsed > buffEntry.duration) {
					gameSession13.buffQueue.removeElementAt(l3--);
				}
			}
		}
		// Repositioning waits until gameData is idle. New Y is targetY - (currentY - offsetY).
		// Example: 200 - (150 - 30) = 80.
		if(this.player != null && this.player.needsReposition && this.gameData.isIdle()) {
			this.player.setPosition(((PlayerStats)this.player).posX, ((Player)this.player).posY,
					(short)(((Player)this.player).targetY - (((PlayerStats)this.player).currentY - this.player.offsetY)));
			this.player.needsReposition = false;
		}
		if(this.settings != null) {
			this.settings.update();
		}
	}	
}
