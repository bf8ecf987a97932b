/*
 * Keeps one lazily created hub whose drawing, key, form, text, quantity and command calls all
 * forward to a RechargeScreen delegate that is built with a reference back to the hub. configure
 * and setScreen store the connection, packet buffers and game screen in public fields. showPanel,
 * setFlag and showAlert act on that screen directly, so setScreen must come first. release tears
 * the delegate down and clears the singleton.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameViewHub implements Viewport
{

    private GameViewHub()
    {
        this.delegate = new RechargeScreen(this);
    }

    private static GameViewHub instance = null;

    private Viewport delegate = null;

    /**
     * Creates the hub, and with it a new delegate, on first use or after release.
     */
    public static GameViewHub getInstance()
    {
        if(GameViewHub.instance == null)
            GameViewHub.instance = new GameViewHub();
        return GameViewHub.instance;
    }

    public GameScreen screen;

    public Connection2 session;
    public PacketBuffer input;
    public PacketBuffer output;

    public final void setScreen( GameScreen screen)
    {
        this.screen = screen;
    }

    public final void configure( Connection2 conn,  PacketBuffer pbin,  PacketBuffer pbout)
    {
        this.session = conn; this.input = pbin; this.output = pbout;
    }

    public final void draw(Graphics g)
    {
        this.delegate.draw( g);
    }

    public final void dispatchKey(byte keyCode)
    {
        this.delegate.dispatchKey( keyCode);
    }

    public final void dispatchAction(int action)
    {
        this.delegate.dispatchAction( action);
    }

    public final void dispatchText(byte category,  String key)
    {
        this.delegate.dispatchText( category, key);
    }

    /**
     * Switches the game state's mode to panelId; setScreen must have been called.
     */
    public final void showPanel(byte panelId)
    {
        this.screen.gameState.setMode( panelId);
    }

    /**
     * The id is widened to short for the screen, so a negative byte id keeps its sign.
     */
    public final void setFlag(byte flagId, boolean flagValue) {
        this.screen.setScreen((short)(flagId), flagValue);
    }

    public final void showAlert( String message)
    {
        this.screen.gameState.messageBox.show( message);
    }

    public final void dispatchCode(int code)
    {
        this.delegate.dispatchCode( code);
    }

    /**
     * The delegate is released before the references are dropped; clearing instance makes a later
     * getInstance start over with a new delegate.
     */
    public final void release()
    {
        this.delegate.release();
        GameViewHub.instance = null;
        this.delegate = null;
        this.screen = null;
        this.session = null;
    }

    public final boolean isActive( int flagId)
    {
        return this.delegate.isActive( flagId);
    }

    // The names the canvas and the session call: screen 24 paint and keys, the form chosen by
    // reply mode3 (1 query, 2 channel), the amount typed, a page, each reply command, the close.
    public final void paint(Graphics g) { this.draw(g); }
    public final void handleKey(int key) { this.dispatchAction(key); }
    public final void load(byte form) { this.dispatchKey(form); }
    public final boolean sendQuantity(int amount) { return this.isActive(amount); }
    public final void showPage(byte event, String heading) { this.dispatchText(event, heading); }
    public final void onCommand(int command) { this.dispatchCode(command); }
    public final void dispose() { this.release(); }
}
