package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * The session's messages: short notices shown one after another in a box (show), a log of
 * recent lines over the soft-key bar (showMessage, addText...), and a queue of dialogs that wait
 * for an answer. The front dialog is drawn and answered through CommandDispatcher; its type is the
 * reply code the caller gave.
 * Log line kinds: 0 notice, 1 message, 2 system text, 3 status line (kept until replaced).
 */
public class MessageBox {
    public static final int NOTICE_MS = 2500;
    public static final int LINE_MS = 6000;
    public static final int MAX_LINES = 3;

    public GameSession session;
    public Vector notices = new Vector();
    public Vector lines = new Vector();
    public Vector dialogs = new Vector();
    public CommandDispatcher dispatcher;
    private long noticeStart;

    public MessageBox(GameSession session) {
        this.session = session;
    }

    // ---- notices and log lines ----

    public void show(String text) {
        if (text == null || text.length() == 0) return;
        if (notices.size() == 0) noticeStart = System.currentTimeMillis();
        notices.addElement(text);
    }

    public void showNotice(String text) { show(text); }
    public void showFormatted(String text) { show(text); }
    public void showHint(String text) { show(text); }
    public void setText(String text) { show(text); }

    public MessageEntry createEntry(String text, int kind) {
        return new MessageEntry(text, kind);
    }

    public void addEntry(MessageEntry e) {
        if (e == null || e.text == null) return;
        e.time = System.currentTimeMillis();
        if (e.kind == 3) {
            MessageEntry old = findByType((byte) 3);
            if (old != null) lines.removeElement(old);
        }
        lines.addElement(e);
        while (lines.size() > 20) lines.removeElementAt(0);
    }

    private void addLine(String text, int kind, int color) {
        MessageEntry e = createEntry(text, kind);
        e.color = color;
        addEntry(e);
    }

    public void showMessage(String text) { addLine(text, 1, 16777215); }
    public void addText(String text) { addLine(text, 2, 16776960); }
    public void addLine(String text) { addText(text); }
    public void append(String text) { addText(text); }
    public void addTip(String text) { addText(text); }
    public void showText(String text) { addLine(text, 3, 16777215); }
    public void addMessage(String text, int color) { addLine(text, 1, color); }
    public void addNotice(String text, int color) { addLine(text, 0, color); }

    /** The log line of a kind still shown, or null. */
    public MessageEntry findByType(byte kind) {
        for (int i = lines.size() - 1; i >= 0; i--) {
            MessageEntry e = (MessageEntry) lines.elementAt(i);
            if (e.kind == kind && (kind == 3 || System.currentTimeMillis() - e.time < LINE_MS)) return e;
        }
        return null;
    }

    // ---- dialogs ----

    public Dialog createDialog(String text, int code) {
        return new Dialog(text, code);
    }

    public void showDialog(Dialog d) {
        if (d != null) dialogs.addElement(d);
    }

    public void openDialog(Dialog d) { showDialog(d); }

    public Dialog openDialog(String text, int code) {
        Dialog d = createDialog(text, code);
        showDialog(d);
        return d;
    }

    /** Queues a dialog whose answer goes back with reply code `code` and value `value`. */
    public void showPrompt(String text, int code, int value) {
        Dialog d = createDialog(text, code);
        d.value = value;
        d.arg1 = value;
        showDialog(d);
    }

    public void showDialog(String text, int code) { openDialog(text, code); }
    public void showConfirm(String text, int code) { openDialog(text, code); }
    public void showPrompt(String text, int code) { openDialog(text, code); }
    public void showPopup(String text, int code) { openDialog(text, code); }
    public void showWithCode(String text, int code) { openDialog(text, code); }
    public void showCodedMessage(String text, int code) { openDialog(text, code); }
    public void writeWithCode(String text, int code) { openDialog(text, code); }
    public void showAlert(String text, int code) { openDialog(text, code); }
    public void alert(String text, int code) { openDialog(text, code); }
    public void showChoice(String text, int code) { openDialog(text, code); }
    public void showQuestion(String text, int code) { openDialog(text, code); }
    public void showTextFor(String text, int code) { openDialog(text, code); }
    public void sendText(String text, int code) { openDialog(text, code); }
    public void show(String text, int code, int value) { showPrompt(text, code, value); }
    public void showQuestion(String text, int code, int value) { showPrompt(text, code, value); }
    public void ask(String text, int code, int value) { showPrompt(text, code, value); }
    public void showWithIcon(String text, int code, int icon) { showPrompt(text, code, icon); }
    public void showPromptWithValue(String text, int code, int value) { showPrompt(text, code, value); }
    public void showMessageCode(String text, int code, int value) { showPrompt(text, code, value); }

    /** A dialog carrying two arguments back with its answer (invitations, requests). */
    public void show(String text, int arg1, int arg2, int code) {
        Dialog d = createDialog(text, code);
        d.arg1 = arg1;
        d.arg2 = arg2;
        showDialog(d);
    }

    public void showInvite(String text, int arg1, int arg2, int code) { show(text, arg1, arg2, code); }

    public Dialog current() {
        return dialogs.size() > 0 ? (Dialog) dialogs.elementAt(0) : null;
    }

    public boolean isOpen() {
        return dialogs.size() > 0;
    }

    /** Closes the front dialog. */
    public void close() {
        if (dialogs.size() > 0) dialogs.removeElementAt(0);
    }

    public void dismiss() { close(); }
    public void hide() { close(); }

    public void clear() {
        dialogs.removeAllElements();
        notices.removeAllElements();
        lines.removeAllElements();
    }

    public void dispose() { clear(); }

    private CommandDispatcher dispatcher() {
        if (dispatcher == null && session != null && session.gameData != null) dispatcher = new CommandDispatcher(session);
        return dispatcher;
    }

    /** Per frame: lets the front dialog take the pending key, and moves the notice queue on. */
    public void tick() {
        long now = System.currentTimeMillis();
        if (notices.size() > 0 && now - noticeStart > NOTICE_MS) {
            notices.removeElementAt(0);
            noticeStart = now;
        }
        Dialog d = current();
        if (d != null && dispatcher() != null && dispatcher.dispatchEvent(d, false)) {
            dialogs.removeElement(d);
        }
    }

    public void paint(Graphics g) {
        long now = System.currentTimeMillis();
        int lh = Config.font.getHeight() + 2;
        int y = 296 - lh;
        int shown = 0;
        g.setFont(Config.font);
        for (int i = lines.size() - 1; i >= 0 && shown < MAX_LINES; i--) {
            MessageEntry e = (MessageEntry) lines.elementAt(i);
            if (e.kind != 3 && now - e.time > LINE_MS) continue;
            g.setColor(0);
            g.drawString(e.text, 3, y + 1, Graphics.TOP | Graphics.LEFT);
            g.setColor(e.color);
            g.drawString(e.text, 2, y, Graphics.TOP | Graphics.LEFT);
            y -= lh;
            shown++;
        }
        if (notices.size() > 0) {
            String[] l = Widget.wrap((String) notices.elementAt(0), 200);
            int h = l.length * lh + 8;
            int top = 150 - h / 2;
            g.setColor(Draw.PANEL);
            g.fillRect(12, top, 216, h);
            g.setColor(Draw.BORDER);
            g.drawRect(12, top, 215, h - 1);
            for (int i = 0; i < l.length; i++) {
                Draw.drawRich(g, l[i], 120, top + 4 + i * lh, Graphics.HCENTER, 16777215);
            }
        }
        Dialog d = current();
        if (d != null && dispatcher() != null) dispatcher.drawDialog(g, d);
    }
}
