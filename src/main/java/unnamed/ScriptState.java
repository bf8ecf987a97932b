package unnamed;

/**
 * A chat, system or event message as the session builds it (read from cmd 8-style message
 * replies, or made for notices), queued in GameSession.buckets/events and drawn by the canvas
 * through ActionMode. The statics are the message clock settings the server sends in the header
 * byte and that outgoing actions echo (inputMode, startTime).
 */
public class ScriptState extends ActionMode {
    public static int inputMode;
    public static int headerMode;
    public static long headerTime;
    public static long startTime = Clock.now();
    public static int attachmentColor = 16776960;
    public static int flag;

    public int type;
    public int kind;
    public int senderId;
    public byte senderKind;
    public long timestamp;
    public String senderName;
    public String text = "";
    public String title;
    public String label;
    public byte itemCount;
    public byte extraCount;
    public Item3[] items;
    public int[] itemIds;
    public String[] lineTexts;
    public short attachmentType;
    public int attachmentId;
    public int attachmentAmount;
    public int styleId;
    public byte subType;
    public byte subArg;
    public byte totalLines;
    public byte visibleLines;
    public Object[] names;
    public int[] labels;
    public int priority;
    public int channel;

    /** Draws display lines [from, to) at (x, y) (the canvas's message log). */
    public final void draw(int x, int y, javax.microedition.lcdui.Graphics g, int from, int to) {
        this.drawLines(x, y, g, (byte) from, (byte) to);
    }

    /** Room for n lines shown before the text (attachments, sender). */
    public final void allocLines(int n) {
        this.lineTexts = new String[n];
        this.lineColors = new int[n];
    }

    public final void allocItems(byte n) {
        this.items = new Item3[n];
        this.itemIds = new int[n];
    }

    /** Room for n attachments (items, ids, names, label colours). */
    public final void setSize(int n) {
        this.items = new Item3[n];
        this.ids = new int[n];
        this.names = new Object[n];
        this.labels = new int[n];
        this.lineColors = this.labels;
    }

    public final void setColor(int index) {
        this.color = Config.colors[index];
    }

    public final void setIndex(int index) {
        this.setColor(index);
    }

    public final void setFrom(int index) {
        this.setColor(index);
    }

    public final void setText(String text) {
        this.text = text == null ? "" : text;
        this.finish();
    }

    public final void setValue(String text) {
        this.setText(text);
    }

    /** Adds a line of text to the message. */
    public final void addMessage(String line) {
        this.setText(StringUtil.isEmpty(this.text) ? line : this.text + "\n" + line);
    }

    /** Fills the canvas's view of the message (ActionMode) and its display lines. */
    private void finish() {
        int t = this.type != 0 ? this.type : this.kind;
        this.actionType = (byte) t;
        this.typeIndex = t;
        this.targetId = this.senderId;
        this.roomId = this.senderId;
        this.targetName = this.senderName;
        this.needsTarget = t == 1 && !StringUtil.isEmpty(this.senderName);
        if (this.names != null) {
            this.subMenu = this.names;
            this.cost = this.names.length;
        } else if (this.items != null && this.items.length > 0) {
            Object[] n = new Object[this.items.length];
            for (int i = 0; i < n.length; i++) {
                n[i] = this.items[i] == null ? "" : this.items[i].name;
            }
            this.subMenu = n;
            this.cost = n.length;
            this.ids = this.itemIds;
        }
        this.requirement = this.extraCount > 0 ? this.attachmentAmount : 0;
        String[] wrapped = StringUtil.wrap(this.text, 230);
        int pre = this.lineTexts == null ? 0 : this.lineTexts.length;
        String[] all = new String[pre + wrapped.length];
        for (int i = 0; i < pre; i++) {
            all[i] = this.lineTexts[i] == null ? "" : this.lineTexts[i];
        }
        System.arraycopy(wrapped, 0, all, pre, wrapped.length);
        this.lines = all;
        this.lineStart = 0;
        this.lineEnd = (byte) all.length;
        this.totalLines = this.lineEnd;
        this.visibleLines = 0;
    }
}
