/*
 * Acts as the MIDlet entry point. The constructor records the single instance for getInstance and
 * starts the DialogManager engine right away, while the lifecycle callbacks stay empty. quit
 * releases every DataCache entry before telling the platform the MIDlet is destroyed.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMIDlet extends MIDlet {

    private static GameMIDlet instance;
    private DialogManager engine;
    private UiSkinRenderer renderer = new UiSkinRenderer();

    public static GameMIDlet getInstance() {
        return instance;
    }

    public GameMIDlet() {
        System.out.println("Hack KEmulator (Disable memory view)");
        GameMIDlet.instance = this;
        this.engine = DialogManager.getInstance();
        // The engine is started only when DialogManager hands one back.
        if (this.engine != null) {
            this.engine.start();
        }

    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {

    }

    protected void pauseApp() {

    }

    protected void startApp() {

    }

    public final void quit() {
        try {
            DataCache.releaseAll();
            destroyApp(true);
            notifyDestroyed();
        } catch (MIDletStateChangeException e) {
        }
    }
}
