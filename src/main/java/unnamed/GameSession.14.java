package unnamed;
import java.util.Vector;

/**
 * Session state filled in from server replies. Each handler reads its fields from reader in the
 * exact order they arrive, so a read can't be skipped, reordered or made conditional without
 * shifting every later field of the same packet.
 */
public final class GameSession {
	public GameScreen gameData;
	public MessageBox messageBox;
	public ItemDatabase menu;
	Connection2 connection2;
	Inventory inventory2 = new Inventory();
	CharacterStats player = new CharacterStats();
    /**
     * Mode set while a reply is being handled; handlers that end an exchange outright use 0
     * instead.
     */
    public static byte MODE_WAIT = 2;
    public byte mode2 = 0;
    public PacketBuffer reader = new PacketBuffer();

	public ItemBank characterSheet;
	public boolean waiting = false;

    public byte lastKey;

	public boolean confirmed;

    String title2;
    public byte status;

    int[] ids2;


    public String[][] dialogTable;
    public short[][] fieldTypes;
    public int[] fieldOffsets;

    public byte direction2;
    boolean busy2;
	boolean extraFlags;

    boolean hasAgreed;

    String headerText;
	int entryCount2;
	int[] entryIds2;
	String[] entryNames2;
	short[] entryValues;
	byte[] entryFlags;
	short entryBase;
	boolean needsConfirm;

	byte listCount;
	int[] listIds;
	String[] listNames;
	short[] listValues;
	byte[] listFlags;
	byte[] listLevels;
	int penalty;
	int pendingMode;
	int comboCount;
	byte[] listRanks;
	public int busy3;
	private byte flagF;
	private Item3[] items2;
    private byte[] extraBuffer;
    byte sequence;

    Item3[] skillRecords;
    String[] skillNames3;
    String[] skillDescs;
    int[] skillLevels;
    int[] skillCosts;
    int[] skillCooldowns;
    int[] skillRanges;


    byte redrawNeeded;

    public int levelUpCount;
    public int extraValueA;
    public int extraValueB;


    private long[] timestamps;

    public String[] itemLabels;
    private ActionMode scriptState;
    public Vector[] buckets;
    public byte activeSlot2;
    public byte actionType;

    public String infoText;
    public byte attrZ;



    /**
     * Reply code 1 means accepted; any other code sets mode2 to 1 and shows the text sent with it.
     */
    private void handlePurchaseResult() {

        setMode(MODE_WAIT);
        byte code;
        if((code = reader.readByte()) == 1){
            mode2 = 0;
            byte subCode;
            // Subcode -1 carries a price and a flag; a flag of 1 asks for confirmation through
            // dialog 76, with actionType reset to 0.
            if((subCode = reader.readByte()) == -1){
                infoText = Clock.format(reader.readLong());
                if(reader.readByte() == 1){
                    actionType = 0;
                    messageBox.showDialog("V\u00e2\u0323t ph\u00e2\u0309m cho\u0323n la\u0300 \u0111a\u0303 co\u0301 ch\u00ea\u0301 ta\u0323o (c\u01b0\u01a1\u0300ng hoa\u0301, kha\u0309m na\u0323m). Xa\u0301c nh\u00e2\u0323n ba\u0301n? ", 76);
                    return;
                }
            }else if(subCode == 1){
                // Subcode 1 carries the new balance, then a byte-counted list of entries added to
                // the slot named by activeSlot2.
                long value = reader.readLong();
                player.amount = value;
                byte count = reader.readByte();
                for(int i=0;i<count;i++){
                    byte entry = reader.readByte();
                    inventory2.addSlotEntry(activeSlot2, entry);
                }
                InfoPanel info;
                if((info = gameData.getStatItem(2)) != null){
                    gameData.getStatItem(2).value = player.amount;
                }

                // ids2 must already be allocated. The long balance is narrowed to int here, so
                // values above Integer.MAX_VALUE wrap.
                ids2[0] = (int) player.amount;

                return;
            }
        }else{
            mode2 = 1;
            messageBox.show(reader.readString());
        }
    }

    /**
     * Code -1 is a quote: subcode 0 gives the cost as an int, -1 and -2 show fixed texts, and any
     * nonzero subcode resets gameData.subState. Any other code is the repair itself, where only
     * subcode 0 carries more data.
     */
    private void handleRepairResult() {

        setMode(MODE_WAIT);
        byte code;
        if((code = reader.readByte()) == -1){
            byte subCode;
            if((subCode = reader.readByte()) == 0){
                mode2 = 0;
                int amount = reader.readInt();
                infoText = new StringBuffer().append("S\u01b0\u0309a c\u00e2\u0300n phi\u0301").append(Clock.format(amount)).toString();
                return;
            }
            mode2 = 1;
            if(subCode == -1){
                messageBox.show("Kh\u00f4ng c\u00e2\u0300n s\u01b0\u0309a");
            }else if(subCode == -2){
                messageBox.show("Ti\u00ea\u0300n kh\u00f4ng \u0111u\u0309");
            }
            gameData.subState = 0;
            return;
        }
        byte subCode;
        if((subCode = reader.readByte()) == 0){
            mode2 = 0;
            // The same long becomes both the stat panel value and player.amount. Stat item 3 must
            // exist, as there is no null check here.
            gameData.getStatItem(3).value = player.amount = reader.readLong();
            messageBox.show("S\u01b0\u0309a tha\u0300nh c\u00f4ng");
            readQuestFlags(player, 3);
        }
    }

    public final void clearFieldTables() {
        dialogTable = null;
        fieldTypes = null;
        fieldOffsets = null;
    }

    /**
     * Reads count rows of (type byte, label, offset int, sort key short) and stores them ordered
     * by ascending key. direction2 keeps the raw count, including zero or a negative value, even
     * though the tables then stay null.
     */
    private void readFieldTable() {
        setMode(MODE_WAIT);
        clearFieldTables();
        byte count = reader.readByte();
        direction2 = count;
        if(count > 0){
            // clearFieldTables ran first, so an empty list leaves all three tables null rather
            // than holding the previous list.
            fieldTypes = new short[count][2];
            fieldOffsets = new int[count];
            dialogTable =new String[count][2];
            int[][] keys = new int[count][2];
            String[][] texts = new String[count][2];
            short[][] types = new short[count][2];
            int[] offsets = new int[count];
            int index = 0;
            for(byte row=0;row<count;row++){
                types[row][0] = reader.readByte();
                texts[row][0] = reader.readString();
                offsets[row] = reader.readInt();
                // The second text column is the offset formatted for display, so it moves with its
                // row during the sort.
                texts[row][1] = Clock.format((long)offsets[row]);
                types[row][1] = reader.readShort();
                // keys[row] holds (sort key, original row). Only these pairs are sorted; the three
                // tables are then filled through the row index.
                keys[row][1] = row;
                keys[row][0] = types[row][1];
            }
            // insertion sort of the row indexes by their key
            for(byte row=1;row<count;row++){
                int key = keys[row][0];
                int idx = keys[row][1];
                int pos = row;
                // Strict > keeps rows with equal keys in arrival order: keys 5, 3, 5 give the row
                // order 1, 0, 2. The break at pos 0 stops before keys[-1] would be read.
                while(keys[pos - 1][0] > key){
                    keys[pos][0] = keys[pos - 1][0];
                    keys[pos][1] = keys[pos - 1][1];
                    if(--pos <= 0) break;
                }
                keys[pos][0] = key;
                keys[pos][1] = idx;
            }
            for(byte row=0;row<count;row++){
                // The row arrays from types and texts are shared, not copied.
                fieldTypes[row] = types[keys[row][1]];
                fieldOffsets[row] = offsets[keys[row][1]];
                dialogTable[row] = texts[keys[row][1]];
            }
        }else{
            messageBox.show("Danh sa\u0301ch di\u0323ch chuy\u00ea\u0309n tr\u00f4\u0301ng");
        }
    }

    private void handleReviveResult() {
        setMode((byte) 0);
        byte code;
        if((code = reader.readByte()) == 0){
            messageBox.show("Kho\u0301a \u0111i\u00ea\u0309m h\u00f4\u0300i sinh tha\u0300nh c\u00f4ng");
            return;
        }
        messageBox.show("Kho\u0301a \u0111i\u00ea\u0309m h\u00f4\u0300i sinh kh\u00f4ng tha\u0300nh c\u00f4ng");
    }

    /**
     * Codes 0 and 1 set infoText and busy2; any other code sets mode2 to 1 and leaves infoText as
     * it was.
     */
    private void handleStatusMessage() {
        setMode(MODE_WAIT);
        extraFlags = reader.readBoolean();
        byte code;
        if((code = reader.readByte()) == 0){
            infoText = reader.readString();
            busy2 = false;
            return;
        }
        if(code == 1){
            infoText = reader.readString();
            busy2 = true;
            return;
        }
        mode2 = 1;
    }

    private void handleNoticeText2() {
        setMode(MODE_WAIT);
        extraFlags = reader.readBoolean();
        infoText = reader.readString();
    }

    private void handleChatMessage2() {
        setMode(MODE_WAIT);
        hasAgreed = reader.readBoolean();
        extraFlags = reader.readBoolean();
        byte code = reader.readByte();
        String text = reader.readString();
        // Only code 1 with extraFlags false opens dialog 192; every other combination just sets
        // infoText.
        if(1 == code && !extraFlags){
            messageBox.showDialog(text, 192);
            return;
        }
        infoText = text;
    }

    private void handleSimpleNotice() {
        setMode(MODE_WAIT);
        extraFlags = reader.readBoolean();
        // Byte read only to keep the stream aligned.
        reader.readByte();
        infoText = reader.readString();
    }

    private void handleHeaderNotice() {
        // Sets no mode, unlike the neighbouring handlers. The int read next is passed through to
        // the prompt.
        needsConfirm = reader.readBoolean();
        int code = reader.readInt();
        headerText = reader.readString();
        String text = reader.readString();
        messageBox.showPrompt(text, 194, code);
    }

    private void handleWarningMessage() {
        setMode(MODE_WAIT);
        messageBox.showDialog(reader.readString(), 193);
    }

    private void handleInfoMessage() {
        setMode(MODE_WAIT);
        messageBox.showDialog(reader.readString(), 195);
    }

    private void handleNameNotice() {
        setMode(MODE_WAIT);
        byte code;
        String text;
        // Code 1 has no string after it, so the string is read only in the other branch.
        if((code = reader.readByte()) == 1){
            text = "Ba\u0323n \u0111a\u0303 \u01a1\u0309 trong danh sa\u0301ch ng\u01b0\u01a1\u0300i nh\u00e2\u0323n \u0111\u00ea\u0323!";
        }else{
            text = reader.readString();
        }
        messageBox.showDialog(text, 198);
    }

    private void readEntryTable() {
        setMode(MODE_WAIT);
        // entryBase is present only when the count is positive.
        entryCount2 = reader.readInt();
        gameData.confirmState2 = 0;
        if(entryCount2 > 0){
            entryBase = reader.readShort();
            entryIds2 = new int[entryCount2];
            entryNames2 = new String[entryCount2];
            entryValues = new short[entryCount2];
            entryFlags = new byte[entryCount2];
            for(int i=0;i<entryCount2;i++){
                entryIds2[i] = reader.readInt();
                entryNames2[i] = reader.readString();
                entryValues[i] = reader.readShort();
                entryFlags[i] = reader.readByte();
            }
        }else{
            // Overrides the wait mode set above, since an empty list ends the exchange.
            setMode((byte) 0);
            messageBox.show("Danh sa\u0301ch s\u01b0 phu\u0323 tr\u00f4\u0301ng");
        }
    }

    private void handleAlertMessage() {
        setMode(MODE_WAIT);
        reader.readByte();
        String text = reader.readString();
        messageBox.showDialog(text, 197);
    }

    private void handleChoiceRequest() {
        // This flag picks between a list reply and a single-message reply, so it is read before
        // anything else.
        needsConfirm = reader.readBoolean();
        setMode(MODE_WAIT);
        if(needsConfirm){
            listCount = reader.readByte();
            if(listCount <= 0){
                messageBox.show("Ba\u0323n ch\u01b0a nh\u00e2\u0323n \u0111\u00ea\u0323.");
                return;
            }
            listIds = new int[listCount];
            listNames = new String[listCount];
            listValues = new short[listCount];
            listFlags = new byte[listCount];
            for(int i=0;i<listCount;i++){
                listIds[i] = reader.readInt();
                listNames[i] = reader.readString();
                listValues[i] = reader.readShort();
                listFlags[i] = reader.readByte();
            }
        }else{
            byte code;
            String text;
            if((code = reader.readByte()) == 1){
                // The string is inserted into the fixed text and the penalty int follows it.
                // pendingMode 0 marks this branch; 1 marks the plain-text branch, which has no
                // penalty.
                text = new StringBuffer().append("Cho\u0323n pha\u0309n s\u01b0 ba\u0323n va\u0300 s\u01b0 phu\u0323 cu\u0309a ba\u0323n se\u0303 kh\u00f4ng nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c th\u01b0\u01a1\u0309ng, ba\u0323n xa\u0301c nh\u00e2\u0323n v\u01a1\u0301i").append(reader.readString()).append("huy\u0309 bo\u0309 quan h\u00ea\u0323 s\u01b0 \u0111\u00f4\u0300?").toString();
                penalty = reader.readInt();
                pendingMode = 0;
            }else{
                text = reader.readString();
                penalty = 0;
                pendingMode = 1;
            }
            messageBox.showDialog(text, 200);
        }
    }

    private void readListTable() {
        setMode(MODE_WAIT);
        // Reset first so a failure reply (code 0) leaves an empty list behind. confirmState2 is
        // set to 2 either way.
        listCount = 0;
        gameData.confirmState2 = 2;
        byte code;
        if((code = reader.readByte()) == 0){
            messageBox.show(reader.readString());
            return;
        }
        listCount = reader.readByte();
        if(listCount > 0){
            listIds = new int[listCount];
            listNames = new String[listCount];
            listLevels = new byte[listCount];
            listRanks = new byte[listCount];
            for(byte i=0;i<listCount;i++){
                listIds[i] = reader.readInt();
                listNames[i] = reader.readString();
                listLevels[i] = reader.readByte();
                listRanks[i] = reader.readByte();
            }
        }
    }

    private void handleBonusResult() {
        setMode((byte) 0);
        // Each test reads a fresh byte, so the checks follow wire order: a first byte of 0 means a
        // message; otherwise a second byte of 1 is followed by a third byte, and any other second
        // byte by an int stored in busy3 and a dialog text.
        if(0 == reader.readByte()){
            messageBox.show(reader.readString());
            return;
        }
        if(1 == reader.readByte()){
            if(0 == reader.readByte()){
                messageBox.show(reader.readString());
                return;
            }
        }else{
            busy3 = reader.readInt();
            messageBox.showDialog(reader.readString(), 452);
        }
    }

    /**
     * comboCount must be a valid index into listIds, and listIds must still have the old listCount
     * length, or the copy loop runs past the new arrays. Only listIds and listNames are shrunk;
     * the other list arrays keep their previous length.
     */
    private void removeListEntry() {
        setMode((byte) 0);
        String text = reader.readByte() == 1 ? "Tru\u0323c xu\u00e2\u0301t tha\u0300nh c\u00f4ng!" : "Pha\u0309n s\u01b0 tha\u0300nh c\u00f4ng!";
        messageBox.showDialog(text, 196);
        listCount--;
        int[] ids = new int[listCount];
        String[] names = new String[listCount];
        byte j = 0;
        for(byte i=0;i<listIds.length;i++){
            if(i != comboCount){
                ids[j] = listIds[i];
                names[j] = listNames[i];
                j++;
            }
        }
        listIds = ids;
        listNames = names;
    }

    private void readItemTable() {
        setMode(MODE_WAIT);
        byte code = reader.readByte();
        // Cleared before the code check, so a failed reply leaves items2 null.
        items2 = null;
        if(code == 1){
            flagF = reader.readByte();
            if(flagF > 0){
                items2 = new Item3[flagF];
                extraBuffer = new byte[flagF];
                for(int i=0;i<flagF;i++){
                    // Each entry is preceded by its own byte, which is passed with the item to
                    // inventory2.
                    extraBuffer[i] = reader.readByte();
                    items2[i] = readItemEntry(false);
                    inventory2.addItem(items2[i], extraBuffer[i]);
                }
            }
            return;
        }
        new StringBuffer().append("Ch\u00ea\u0301 ta\u0323o th\u00e2\u0301t ba\u0323i,").append(reader.readString()).append("\u3002").toString();
    }

    public final void clearSkillTables() {
        skillRecords = null;
        skillNames3 = null;
        skillCosts = null;
        skillCooldowns = null;
        skillRanges = null;
        skillLevels = null;
        skillDescs = null;
        sequence = 0;
        redrawNeeded = 0;
        // -1 is the same "no data" value readExtraStats uses.
        levelUpCount = -1;
        System.gc();
    }

    private void handleAuctionContinue() {
        setMode(MODE_WAIT);
        // itemLabels needs at least seven entries.
        String item = itemLabels[6];
        String message = new StringBuffer().append("\u0110\u00e2\u0301u gia\u0301 v\u00e2\u0323t ph\u00e2\u0309m na\u0300y").append(item).append("C\u00e2\u0300n phi\u0301").append(Clock.format(reader.readInt())).append("Ti\u00ea\u0301p tu\u0323c?").toString();
        messageBox.showPrompt(message, 232, 1);
    }

    private void readTargetTable() {
        setMode(MODE_WAIT);
        sequence = reader.readByte();
        // Clamps the selection into the new list: with sequence 3 and selectedIndex 5 it becomes
        // 2. A sequence of 0 or less leaves it untouched.
        if(sequence >= 1 && GameScreen.selectedIndex >= sequence){
            GameScreen.selectedIndex = (byte) (sequence - 1);
        }
        redrawNeeded = reader.readByte();
        // redrawNeeded is the record count and must not be negative, or the allocation throws
        // NegativeArraySizeException. A count of 0 keeps the previous tables.
        if(redrawNeeded != 0){
            skillRecords = new Item3[redrawNeeded];
            skillLevels = new int[redrawNeeded];
            skillNames3 = new String[redrawNeeded];
            skillDescs = new String[redrawNeeded];
            skillCosts = new int[redrawNeeded];
            skillCooldowns = new int[redrawNeeded];
            skillRanges = new int[redrawNeeded];
            for(int i=0;i<redrawNeeded;i++){
                // The leading byte of each record is read and discarded.
                reader.readByte();
                skillRecords[i] = readItemEntry(true);
                skillLevels[i] = reader.readInt();
                skillNames3[i] = reader.readString();
                skillDescs[i] = reader.readString();
                skillCosts[i] = reader.readInt();
                skillCooldowns[i] = reader.readInt();
                skillRanges[i] = reader.readInt();
            }
        }
    }

    private void readTargetTableAndApply() {
        setMode(MODE_WAIT);
        sequence = reader.readByte();
        // Works on a local copy so the clamp is stored only after deciding whether to send.
        byte selection = GameScreen.selectedIndex;
        if(sequence >= 1 && GameScreen.selectedIndex >= sequence){
            selection = (byte) (sequence - 1);
        }
        redrawNeeded = reader.readByte();
        if(redrawNeeded != 0){
            skillRecords = new Item3[redrawNeeded];
            skillLevels = new int[redrawNeeded];
            skillNames3 = new String[redrawNeeded];
            skillDescs = new String[redrawNeeded];
            skillCosts = new int[redrawNeeded];
            skillCooldowns = new int[redrawNeeded];
            skillRanges = new int[redrawNeeded];
            for(int i=0;i<redrawNeeded;i++){
                reader.readByte();
                skillRecords[i] = readItemEntry(true);
                skillLevels[i] = reader.readInt();
                skillNames3[i] = reader.readString();
                skillDescs[i] = reader.readString();
                skillCosts[i] = reader.readInt();
                skillCooldowns[i] = reader.readInt();
                skillRanges[i] = reader.readInt();
            }
        }else if(GameScreen.selectedIndex != 0 && selection >= 0){
            sendWithdraw(selection);
            return;
        }
        GameScreen.selectedIndex = selection;
    }

    private void handleBidResult() {
        setMode(MODE_WAIT);
        byte code = reader.readByte();
        // The name comes before any code-specific data, so it is consumed for every code.
        String name = reader.readString();
        if(code == 1){
            player.amount = reader.readLong();
            messageBox.show(new StringBuffer().append("Ca\u0323nh tranh").append(name).append("tha\u0300nh c\u00f4ng. N\u00ea\u0301u gia\u0301 cu\u0309a ba\u0323n bi\u0323 v\u01b0\u01a1\u0323t qua ho\u0103\u0323c mua tha\u0300nh c\u00f4ng \u0111\u00ea\u0300u nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c th\u01b0 va\u0300 phu\u0323 ki\u00ea\u0323n.").toString());
            gameData.state = 0;
            sendWithdraw(GameScreen.selectedIndex);
            return;
        }
        if(code == -1){
            messageBox.show("Xin l\u00f4\u0303i, kh\u00f4ng th\u00ea\u0309 ca\u0323nh tranh v\u00e2\u0323t ph\u00e2\u0309m ba\u0309n th\u00e2n!");
            return;
        }
        if(code == -2){
            messageBox.show("Xin l\u00f4\u0303i, kh\u00f4ng th\u00ea\u0309 ca\u0323nh tranh v\u00e2\u0323t ph\u00e2\u0309m ba\u0309n th\u00e2n!");
            return;
        }
        if(code == -3){
            messageBox.show("Ti\u00ea\u0300n kh\u00f4ng \u0111u\u0309!");
            return;
        }
        messageBox.show("Xin l\u00f4\u0303i, v\u00e2\u0323t ph\u00e2\u0309m na\u0300y \u0111a\u0303 bi\u0323 mua ho\u0103\u0323c g\u01a1\u0303 bo\u0309.");
    }

    private void handleSaleResult() {
        setMode(MODE_WAIT);
        byte code;
        if((code = reader.readByte()) == 1){
            byte subCode;
            // Subcode 1 carries a name; any other subcode carries one skipped byte instead. Both
            // are followed by the new balance and score.
            if((subCode = reader.readByte()) == 1){
                String name = reader.readString();
                messageBox.show(new StringBuffer().append("M\u00f4\u0323t gia\u0301").append(name).append("tha\u0300nh c\u00f4ng. Ki\u00ea\u0309m tra ho\u0300m th\u01b0.").toString());
                gameData.state = 0;
                sendWithdraw(GameScreen.selectedIndex);
            }else{
                reader.readByte();
            }
            player.amount = reader.readLong();
            player.score = reader.readInt();
            return;
        }
        messageBox.show(reader.readString());
    }

    private void readTargetTableQuiet() {
        setMode(MODE_WAIT);
        sequence = reader.readByte();
        if(sequence >= 1 && GameScreen.selectedIndex >= sequence){
            GameScreen.selectedIndex = (byte) (sequence - 1);
        }
        redrawNeeded = reader.readByte();
        if(redrawNeeded != 0){
            skillRecords = new Item3[redrawNeeded];
            skillLevels = new int[redrawNeeded];
            skillNames3 = new String[redrawNeeded];
            skillDescs = new String[redrawNeeded];
            skillCosts = new int[redrawNeeded];
            skillCooldowns = new int[redrawNeeded];
            skillRanges = new int[redrawNeeded];
            for(int i=0;i<redrawNeeded;i++){
                reader.readByte();
                skillRecords[i] = readItemEntry(true);
                skillLevels[i] = reader.readInt();
                skillNames3[i] = reader.readString();
                skillDescs[i] = reader.readString();
                skillCosts[i] = reader.readInt();
                skillCooldowns[i] = reader.readInt();
                skillRanges[i] = reader.readInt();
            }
        }
    }

    private void handleCancelSale() {
        setMode((byte) 0);
        byte code = reader.readByte();
        // Stored in title2 for either outcome.
        title2 = reader.readString();
        if(code == 1){
            messageBox.show(new StringBuffer().append("G\u01a1\u0303 bo\u0309 \u0111\u00e2\u0301u gia\u0301").append(title2).append("tha\u0300nh c\u00f4ng. Ki\u00ea\u0309m tra ho\u0300m th\u01b0.").toString());
            gameData.state = 0;
            sendEquipSlot((byte) 0);
            return;
        }
        messageBox.show(new StringBuffer().append("Ba\u0323n \u0111\u00e2\u0301u gia\u0301").append(title2).append("\u0111a\u0303 bi\u0323 ca\u0323nh tranh, kh\u00f4ng th\u00ea\u0309 g\u01a1\u0303 bo\u0309.").toString());
    }

    private void readTargetTableAlt() {
        setMode(MODE_WAIT);
        sequence = reader.readByte();
        if(sequence >= 1 && GameScreen.selectedIndex >= sequence){
            GameScreen.selectedIndex = (byte) (sequence - 1);
        }
        redrawNeeded = reader.readByte();
        if(redrawNeeded != 0){
            skillRecords = new Item3[redrawNeeded];
            skillLevels = new int[redrawNeeded];
            skillNames3 = new String[redrawNeeded];
            skillDescs = new String[redrawNeeded];
            skillCosts = new int[redrawNeeded];
            skillCooldowns = new int[redrawNeeded];
            skillRanges = new int[redrawNeeded];
            for(int i=0;i<redrawNeeded;i++){
                reader.readByte();
                skillRecords[i] = readItemEntry(true);
                skillLevels[i] = reader.readInt();
                skillNames3[i] = reader.readString();
                skillDescs[i] = reader.readString();
                skillCosts[i] = reader.readInt();
                skillCooldowns[i] = reader.readInt();
                skillRanges[i] = reader.readInt();
            }
        }
    }

    private void handleCraftResult() {
        setMode(MODE_WAIT);
        byte code;
        String text;
        if((code = reader.readByte()) == 1){
            text = "N\u00f4\u0323p ha\u0300ng tha\u0300nh c\u00f4ng! V\u00e2\u0323t ph\u00e2\u0309m ba\u0301n \u0111\u01b0\u01a1\u0323c ho\u0103\u0323c h\u00ea\u0301t ha\u0323n \u0111\u00ea\u0300u nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c th\u01b0 va\u0300 phu\u0323 ki\u00ea\u0323n.";
            // Stat item 10 must exist. It is set from the current player.amount, as this reply
            // carries no new balance.
            InfoPanel info;
            (info = gameData.getStatItem(10)).value = player.amount;
        }else if(code == 101){
            // Code 101 carries its own text; every other code shows a fixed failure text.
            text = reader.readString();
        }else{
            text = "Xin l\u00f4\u0303i, n\u00f4\u0323p ha\u0300ng th\u00e2\u0301t ba\u0323i!";
        }
        messageBox.show(text);
    }

    private void readExtraStats() {
        setMode(MODE_WAIT);
        // Defaults apply unless the code is 1, so values from an earlier reply never survive a
        // reply without data.
        levelUpCount = -1;
        extraValueA = 0;
        extraValueB = 0;
        byte code;
        if((code = reader.readByte()) == 1){
            levelUpCount = reader.readInt();
            extraValueA = reader.readInt();
            extraValueB = reader.readInt();
        }
    }


}
