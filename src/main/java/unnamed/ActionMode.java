package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A chat or event message as the canvas sees it (GameScreen.dialog2, the channel pages and the
 * log): its channel, sender, display lines and attachments. The session builds them as
 * ScriptState, which fills these fields when the message is finished (ScriptState.setText).
 */
public class ActionMode {
    /** Channel (message type); the page the message belongs to. */
    public byte actionType;
    public int typeIndex;
    public int targetId;
    /** Target of the action buttons on the chat screen (21): the sender. */
    public int roomId;
    public String targetName;
    /** A private message: answering needs its sender as the target. */
    public boolean needsTarget;
    /** Number of attachments and the attachment amount. */
    public int cost;
    public int requirement;
    /** Names of the attachments, offered as a menu. */
    public Object subMenu;
    /** Lines of the message drawn in the log: from lineStart up to lineEnd. */
    public byte lineStart;
    public byte lineEnd;
    public String[] lines = new String[0];
    public int[] lineColors;
    public int color = 16777215;
    public int[] ids;

    public final String[] createMenu() {
        Object[] names = (Object[]) this.subMenu;
        String[] out = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            out[i] = names[i] == null ? "" : names[i].toString();
        }
        return out;
    }

    /** The attachments' ids, parallel to createMenu. */
    public final int[] menuArgs() {
        return this.ids;
    }

    /** Draws lines [from, to) with their colours, one line height apart. */
    public final void drawLines(int x, int y, Graphics g, byte from, byte to) {
        for (int i = from; i < to && i < this.lines.length; i++, y += Config.lineHeight) {
            int c = this.lineColors != null && i < this.lineColors.length ? this.lineColors[i] : this.color;
            Draw.drawRich(g, this.lines[i], x, y, 0, c);
        }
    }
}
