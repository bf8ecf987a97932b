package unnamed;

/**
 * Inline keypad text entry. Number keys type digits (digitsOnly) or cycle through letters when the
 * same key is pressed again within a short time (multi-tap); '*' or the clear key deletes before
 * the caret, left/right move it, fire or the left soft key finish (done).
 * Each change goes to the listener screen (setTypedName), else to the game screen's statusText.
 */
public class InputField {
    public static final String[] KEYS = {" 0", ".,?!1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};
    public static final int TAP_MS = 800;

    public String text = "";
    public int caret;
    public int maxLength = 20;
    public boolean digitsOnly;
    public boolean active;
    public boolean focused;
    public boolean done;
    public CharacterScreen listener;
    private int lastKey = -1000;
    private long lastTime;
    private int tapIndex;

    public void setText(String s) {
        text = s == null ? "" : s;
        caret = text.length();
        lastKey = -1000;
        done = false;
    }

    public String getText() {
        return text;
    }

    public void setMaxLength(int n) {
        maxLength = n;
        if (text.length() > n) setText(text.substring(0, n));
    }

    public int getCaret() {
        if (caret > text.length()) caret = text.length();
        return caret;
    }

    public void handleKey(int key) {
        long now = System.currentTimeMillis();
        getCaret();
        if (key >= 48 && key <= 57) {
            String set = KEYS[key - 48];
            if (!digitsOnly && key == lastKey && now - lastTime < TAP_MS && caret > 0) {
                tapIndex = (tapIndex + 1) % set.length();
                text = text.substring(0, caret - 1) + set.charAt(tapIndex) + text.substring(caret);
            } else if (text.length() < maxLength) {
                tapIndex = 0;
                char c = digitsOnly ? (char) key : set.charAt(0);
                text = text.substring(0, caret) + c + text.substring(caret);
                caret++;
            } else {
                lastKey = -1000;
                return;
            }
            lastKey = key;
            lastTime = now;
            changed();
            return;
        }
        lastKey = -1000;
        if (key == 42 || key == -8) {
            if (caret > 0) {
                text = text.substring(0, caret - 1) + text.substring(caret);
                caret--;
                changed();
            }
        } else if (key == -3) {
            if (caret > 0) caret--;
        } else if (key == -4) {
            if (caret < text.length()) caret++;
        } else if (key == -5 || key == -6) {
            done = true;
        }
    }

    public void onKey(int key) { handleKey(key); }
    public void typeKey(int key) { handleKey(key); }

    /** Per frame: ends a multi-tap pause so the next press starts a new character. */
    public void update() {
        if (lastKey != -1000 && System.currentTimeMillis() - lastTime >= TAP_MS) lastKey = -1000;
    }

    public void show() {
        active = true;
    }

    public void hide() {
        active = false;
    }

    public void clear() {
        text = "";
        caret = 0;
        lastKey = -1000;
        changed();
    }

    public void reset() {
        clear();
        done = false;
    }

    private void changed() {
        if (listener != null) {
            listener.setTypedName(text);
            return;
        }
        Object c = DialogManager.getInstance().getCanvas();
        if (c instanceof GameScreen) ((GameScreen) c).statusText = text;
    }
}
