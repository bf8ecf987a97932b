package unnamed;

import java.io.InputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** The background music: plays a MIDI file from the JAR in a loop while sound is on (ClientVersion.enabled). */
public final class AudioClip {
    private Player player;

    /** Starts path (e.g. "/mid/0.mid") looping; a missing file or no audio support stays silent. */
    public void play(String path) {
        reset();
        if (!ClientVersion.enabled) {
            return;
        }
        try {
            InputStream in = getClass().getResourceAsStream(path);
            if (in == null) {
                return;
            }
            this.player = Manager.createPlayer(in, "audio/midi");
            this.player.setLoopCount(-1);
            this.player.start();
        } catch (Exception e) {
            if (this.player != null) {
                this.player.close();
            }
            this.player = null;
        }
    }

    public void stop() {
        if (this.player != null) {
            try {
                this.player.stop();
            } catch (Exception e) {
            }
        }
    }

    /** Stops and releases the player. */
    public void reset() {
        stop();
        if (this.player != null) {
            this.player.close();
            this.player = null;
        }
    }
}
