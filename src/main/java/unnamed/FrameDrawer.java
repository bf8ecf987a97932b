package unnamed;

/** Draws the skinned frames and buttons of the character screens through UiSkinRenderer (style 1 frame, 2 selected button, 3 button). */
public final class FrameDrawer {
    private static FrameDrawer instance;
    private boolean released;

    public static FrameDrawer getInstance() {
        if (instance == null) {
            instance = new FrameDrawer();
        }
        return instance;
    }

    public void drawFrame(byte style, int x, int y, int w, int h) {
        if (this.released) {
            UiSkinRenderer.getInstance().loadMenuImages();
            this.released = false;
        }
        UiSkinRenderer.getInstance().drawPiece(style, x, y, w, h);
    }

    /** Releases the skin images; the next drawFrame loads them again. */
    public void clear() {
        UiSkinRenderer.getInstance().releaseMenuImages();
        this.released = true;
    }
}
