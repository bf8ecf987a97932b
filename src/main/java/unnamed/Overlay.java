package unnamed;

/** A layer over the play screen, attached to the screen that shows it. */
public class Overlay {
    public GameScreen screen;
    public boolean visible;

    public void attach(GameScreen screen) {
        this.screen = screen;
    }

    public void show() {
        visible = true;
    }

    public void hide() {
        visible = false;
    }
}
