package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The meridian screen as the session holds it (GameSession.eventQueue, menu mode 126): opening it
 * asks for the chart (367), and each reply goes to MeridianScreen: 367 the chart, 364 a point
 * raised, 365 another tab, 366 a point's details.
 */
public class EventQueue {
    private final MeridianScreen meridian;

    public EventQueue(GameScreen screen) {
        this.meridian = new MeridianScreen(screen);
    }

    public final void open() {
        this.meridian.requestUnlock();
    }

    public final void handleCommand364() {
        this.meridian.applyDetailUpdate();
    }

    public final void handleCommand365() {
        this.meridian.refreshAfterUpdate();
    }

    public final void handleCommand366() {
        this.meridian.showDetail();
    }

    public final void handleCommand367() {
        this.meridian.loadData();
    }

    /** After the server's note 364 is acknowledged, the chart is asked for again. */
    public final void clear() {
        this.meridian.requestUnlock();
    }

    public final void handleKey(int key) {
        this.meridian.onKeyAction(key);
    }

    public final void paint(Graphics g) {
        this.meridian.paint(g);
    }
}
