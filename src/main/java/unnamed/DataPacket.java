package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A notice box shown over the game: a title and a text in a colour, with optional soft key texts
 * (label, hint) and server data (kind, value, payload, id). A positive duration (ms) makes it
 * expire; handler.flush() closes it. Type -1 closes on the confirm keys as well as on back.
 */
public class DataPacket {
    public String title;
    public String text;
    public int color;
    public GameSession session;
    public int type;
    public byte kind;
    public String label;
    public String hint;
    public short value;
    public byte[] payload;
    public int id;
    public int duration;
    public int elapsed;
    public int mode;
    public DataPacket handler = this;
    private String[] lines;
    private int firstLine;

    public DataPacket(String title, String text, int color, GameSession session, byte type) {
        this.title = title;
        this.text = text;
        this.color = color;
        this.session = session;
        this.type = type;
    }

    private int visibleLines() {
        return (200 - 3 * Config.fontHeight) / Config.fontHeight;
    }

    public void paint(Graphics g) {
        if (this.lines == null) {
            this.lines = StringUtil.wrap(this.text == null ? "" : this.text, 200);
        }
        int rows = Math.min(this.lines.length, visibleLines());
        int h = (rows + 3) * Config.fontHeight + 8;
        int y = 296 - h;
        Draw.drawTitledBox(g, this.title == null ? "" : this.title, 10, y, 220, h);
        for (int i = 0; i < rows && this.firstLine + i < this.lines.length; i++) {
            Draw.drawText(this.lines[this.firstLine + i], 20, y + 4 + (i + 1) * Config.fontHeight, 0, -1, this.color, g);
        }
        int by = y + h - Config.fontHeight - 4;
        Draw.drawText(this.label, 16, by, 0, -1, Draw.TEXT, g);
        Draw.drawText(this.hint != null ? this.hint : "\u0110o\u0301ng", 224, by, Graphics.RIGHT, -1, Draw.TEXT, g);
    }

    /** Up and down scroll the text; closing is left to the caller, which calls handler.flush(). */
    public void handleKey(int key) {
        if (this.lines == null) {
            return;
        }
        if (key == -1 && this.firstLine > 0) {
            this.firstLine--;
        } else if (key == -2 && this.firstLine + visibleLines() < this.lines.length) {
            this.firstLine++;
        }
    }

    /** Closes this box: the shown notice gives way to the one below it, a check box is dropped. */
    public void flush() {
        if (this.session == null) {
            return;
        }
        if (this.session.aiController == this) {
            this.session.popNotice();
        } else if (this.session.aiState == this) {
            this.session.aiState = null;
        }
    }

    /** Called every frame while the box is up: counts the frame time and closes it once expired. */
    public void save() {
        if (this.duration > 0) {
            this.elapsed += GameScreen.barWidth;
            if (this.elapsed > this.duration) {
                this.handler.flush();
            }
        }
    }
}
