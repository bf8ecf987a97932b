package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A panel the game view hub forwards to: painting, keys, server replies and release.
 */
public interface Viewport {
    void draw(Graphics g);

    void dispatchKey(byte key);

    void dispatchAction(int action);

    void dispatchText(byte category, String key);

    void dispatchCode(int code);

    void release();

    boolean isActive(int flagId);
}
