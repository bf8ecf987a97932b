package unnamed;

import java.util.Vector;

/** Remembers the last texts sent to chat (play) and offers them back as recent names (getRecentNames). */
public final class AudioPlayer {
    private static AudioPlayer instance;
    private final Vector recent = new Vector();

    public static AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    /** Records text as the most recent entry; at most five are kept, without repeats. */
    public void play(String text) {
        if (StringUtil.isEmpty(text)) {
            return;
        }
        this.recent.removeElement(text);
        this.recent.insertElementAt(text, 0);
        if (this.recent.size() > 5) {
            this.recent.removeElementAt(5);
        }
    }

    /** The recent entries, newest first, or null when there are none. */
    public String[] getRecentNames() {
        if (this.recent.size() == 0) {
            return null;
        }
        String[] out = new String[this.recent.size()];
        this.recent.copyInto(out);
        return out;
    }
}
