package unnamed;

/**
 * Key input of a screen: the canvas hands each key code to the screen that has the focus.
 */
public interface KeyHandler {
    void handleKey(int key);
}
